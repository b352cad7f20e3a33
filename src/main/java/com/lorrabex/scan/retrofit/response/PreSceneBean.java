package com.lorrabex.scan.retrofit.response;

/**
 * 模型的预览场景
 */
public class PreSceneBean {
}
