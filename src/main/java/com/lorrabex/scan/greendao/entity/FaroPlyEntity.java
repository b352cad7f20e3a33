/*
 * Holds one downloaded station point cloud file, linking its name and local path to the station
 * uuid, floor id and scan name; it has no greenDAO annotations, so it is not stored by the DAO
 * layer.
 */
package com.lorrabex.scan.greendao.entity;

/**
 * 从扫描仪下载到手机的站点点云(ply)文件
 */
public class FaroPlyEntity {
    /**
     * There is no constructor, so every field stays null until its setter runs, and readers must
     * handle null.
     */
    private String standUuid;
    private Long floorId;
    private String faroName;
    private String plyFileName;
    private String plyPath;

    public String getStandUuid() {
        return standUuid;
    }

    public void setStandUuid(String standUuid) {
        this.standUuid = standUuid;
    }

    public Long getFloorId() {
        return floorId;
    }

    public void setFloorId(Long floorId) {
        this.floorId = floorId;
    }

    public String getFaroName() {
        return faroName;
    }

    public void setFaroName(String faroName) {
        this.faroName = faroName;
    }

    public String getPlyFileName() {
        return plyFileName;
    }

    public void setPlyFileName(String plyFileName) {
        this.plyFileName = plyFileName;
    }

    public String getPlyPath() {
        return plyPath;
    }

    public void setPlyPath(String plyPath) {
        this.plyPath = plyPath;
    }
}
