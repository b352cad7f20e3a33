package com.lorrabex.scan.greendao.entity;

import org.greenrobot.greendao.annotation.Entity;
import org.greenrobot.greendao.annotation.Generated;
import org.greenrobot.greendao.annotation.Id;

/**
 * 站点上的相机文件
 */
@Entity
public class CameraEntity {
    @Id(autoincrement = true)
    private Long id;
    // 所属站点的uuid
    private String standingPositionUUID;
    // 原始文件名
    private String originalFileName;
    // 文件名是否已上传
    private boolean fileNameUpload;
    // 所属平面图图片id
    private long floorPlanOictureId;
    // oss上的路径
    private String osspath;
    // 数据是否已上传
    private boolean isDataUpload;
    // 是否已下载
    private boolean isDownload;
    // 下载和上传的进度
    private Long allDownSize;
    private Long downSize;
    private Long upSize;
    private Long allUpSize;

    @Generated(hash = -1410697834)
    public CameraEntity(Long id, String standingPositionUUID, String originalFileName,
            boolean fileNameUpload, long floorPlanOictureId, String osspath,
            boolean isDataUpload, boolean isDownload, Long allDownSize, Long downSize,
            Long upSize, Long allUpSize) {
        this.id = id;
        this.standingPositionUUID = standingPositionUUID;
        this.originalFileName = originalFileName;
        this.fileNameUpload = fileNameUpload;
        this.floorPlanOictureId = floorPlanOictureId;
        this.osspath = osspath;
        this.isDataUpload = isDataUpload;
        this.isDownload = isDownload;
        this.allDownSize = allDownSize;
        this.downSize = downSize;
        this.upSize = upSize;
        this.allUpSize = allUpSize;
    }

    @Generated(hash = -254528736)
    public CameraEntity() {
    }

    public Long getId() {
        return this.id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getStandingPositionUUID() {
        return this.standingPositionUUID;
    }

    public void setStandingPositionUUID(String standingPositionUUID) {
        this.standingPositionUUID = standingPositionUUID;
    }

    public String getOriginalFileName() {
        return this.originalFileName;
    }

    public void setOriginalFileName(String originalFileName) {
        this.originalFileName = originalFileName;
    }

    public boolean getFileNameUpload() {
        return this.fileNameUpload;
    }

    public void setFileNameUpload(boolean fileNameUpload) {
        this.fileNameUpload = fileNameUpload;
    }

    public long getFloorPlanOictureId() {
        return this.floorPlanOictureId;
    }

    public void setFloorPlanOictureId(long floorPlanOictureId) {
        this.floorPlanOictureId = floorPlanOictureId;
    }

    public String getOsspath() {
        return this.osspath;
    }

    public void setOsspath(String osspath) {
        this.osspath = osspath;
    }

    public boolean getIsDataUpload() {
        return this.isDataUpload;
    }

    public void setIsDataUpload(boolean isDataUpload) {
        this.isDataUpload = isDataUpload;
    }

    public boolean getIsDownload() {
        return this.isDownload;
    }

    public void setIsDownload(boolean isDownload) {
        this.isDownload = isDownload;
    }

    public Long getAllDownSize() {
        return this.allDownSize;
    }

    public void setAllDownSize(Long allDownSize) {
        this.allDownSize = allDownSize;
    }

    public Long getDownSize() {
        return this.downSize;
    }

    public void setDownSize(Long downSize) {
        this.downSize = downSize;
    }

    public Long getUpSize() {
        return this.upSize;
    }

    public void setUpSize(Long upSize) {
        this.upSize = upSize;
    }

    public Long getAllUpSize() {
        return this.allUpSize;
    }

    public void setAllUpSize(Long allUpSize) {
        this.allUpSize = allUpSize;
    }
}
