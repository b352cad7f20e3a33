/*
 * Read-only cloud project record whose six private fields are exposed only through getters, with
 * no constructor or setters, so the shown code never fills them.
 */
package com.lorrabex.scan.mvp.model.entity;

/**
 * 云端工程(模型)，用于从云端下载工程
 */
public class RemoteProjectBean {
    /**
     * uid and finished are primitives, so they read as 0 and false when never set; the String
     * fields read as null.
     */
    private long uid;
    private String modelName;
    private String address;
    private boolean finished;
    private String panoramaUrl;
    private String panoramaOriginOssUrl;

    public long getUid() {
        return uid;
    }

    public String getModelName() {
        return modelName;
    }

    public String getAddress() {
        return address;
    }

    public boolean isFinished() {
        return finished;
    }

    public String getPanoramaUrl() {
        return panoramaUrl;
    }

    public String getPanoramaOriginOssUrl() {
        return panoramaOriginOssUrl;
    }
}
