package com.lorrabex.scan.greendao.entity;

import org.greenrobot.greendao.annotation.Entity;
import org.greenrobot.greendao.annotation.Generated;
import org.greenrobot.greendao.annotation.Id;

/**
 * 站点上的激光扫描（faro）文件
 */
@Entity
public class FaroEntity {
    @Id(autoincrement = true)
    private Long id;
    // 所属站点的uuid
    private String standingPositionUUID;
    // 所属平面图图片id
    private Long floorPlanPictureId;
    // 所属项目id
    private Long projectId;
    // 原始文件名
    private String originalFileName;
    // 文件名
    private String fileName;
    // 文件目录名
    private String fileDirName;
    // oss上的路径
    private String osspath;
    // 文件名是否已上传
    private boolean isFileNameUpload;
    // 数据是否已上传
    private boolean isDataUpload;
    // 是否已下载
    private boolean isDownload;
    // 下载和上传的进度
    private Long allDownSize;
    private Long downSize;
    private Long upSize;
    private Long allUpSize;

    @Generated(hash = -974139980)
    public FaroEntity(Long id, String standingPositionUUID, Long floorPlanPictureId,
            Long projectId, String originalFileName, String fileName, String fileDirName,
            String osspath, boolean isFileNameUpload, boolean isDataUpload, boolean isDownload,
            Long allDownSize, Long downSize, Long upSize, Long allUpSize) {
        this.id = id;
        this.standingPositionUUID = standingPositionUUID;
        this.floorPlanPictureId = floorPlanPictureId;
        this.projectId = projectId;
        this.originalFileName = originalFileName;
        this.fileName = fileName;
        this.fileDirName = fileDirName;
        this.osspath = osspath;
        this.isFileNameUpload = isFileNameUpload;
        this.isDataUpload = isDataUpload;
        this.isDownload = isDownload;
        this.allDownSize = allDownSize;
        this.downSize = downSize;
        this.upSize = upSize;
        this.allUpSize = allUpSize;
    }

    @Generated(hash = 1514173791)
    public FaroEntity() {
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

    public Long getFloorPlanPictureId() {
        return this.floorPlanPictureId;
    }

    public void setFloorPlanPictureId(Long floorPlanPictureId) {
        this.floorPlanPictureId = floorPlanPictureId;
    }

    public Long getProjectId() {
        return this.projectId;
    }

    public void setProjectId(Long projectId) {
        this.projectId = projectId;
    }

    public String getOriginalFileName() {
        return this.originalFileName;
    }

    public void setOriginalFileName(String originalFileName) {
        this.originalFileName = originalFileName;
    }

    public String getFileName() {
        return this.fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public String getFileDirName() {
        return this.fileDirName;
    }

    public void setFileDirName(String fileDirName) {
        this.fileDirName = fileDirName;
    }

    public String getOsspath() {
        return this.osspath;
    }

    public void setOsspath(String osspath) {
        this.osspath = osspath;
    }

    public boolean getIsFileNameUpload() {
        return this.isFileNameUpload;
    }

    public void setIsFileNameUpload(boolean isFileNameUpload) {
        this.isFileNameUpload = isFileNameUpload;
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
