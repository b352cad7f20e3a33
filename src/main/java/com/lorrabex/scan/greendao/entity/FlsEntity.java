/*
 * Pairs a station uuid and an fls file name with a flag for whether that file's information has
 * been uploaded; like FaroPlyEntity, it is a plain bean with no greenDAO annotations.
 */
package com.lorrabex.scan.greendao.entity;

/**
 * 站点的一个fls文件及其信息是否已上传
 */
public class FlsEntity {
    private String standingPositionUUID;
    private String fileName;
    /**
     * Defaults to false, so a new instance counts as not uploaded until setUpDataInfoOk(true) is
     * called.
     */
    private boolean upDataInfoOk;

    public String getStandingPositionUUID() {
        return standingPositionUUID;
    }

    public void setStandingPositionUUID(String standingPositionUUID) {
        this.standingPositionUUID = standingPositionUUID;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public boolean getUpDataInfoOk() {
        return upDataInfoOk;
    }

    public void setUpDataInfoOk(boolean upDataInfoOk) {
        this.upDataInfoOk = upDataInfoOk;
    }
}
