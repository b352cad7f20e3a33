/*
 * Id and name of a model that can be linked as a scene.
 */
package com.lorrabex.scan.retrofit.response;

/**
 * 可关联为场景的模型（用户的其他模型）
 */
public class PreSceneBean {
    public long modelUid;
    public String modelName;
}
