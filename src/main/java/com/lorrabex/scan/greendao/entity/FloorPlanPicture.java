package com.lorrabex.scan.greendao.entity;

import com.lorrabex.scan.retrofit.response.StandingPosition;

import org.greenrobot.greendao.annotation.Entity;
import org.greenrobot.greendao.annotation.Generated;
import org.greenrobot.greendao.annotation.Id;
import org.greenrobot.greendao.annotation.Transient;

import java.util.List;

/**
 * 平面图图纸（拼接好的图纸或其中的一张图片）
 */
@Entity
public class FloorPlanPicture {
    @Id(autoincrement = true)
    private Long id;
    // 服务端图纸id
    public Long floorPlanPictureId;
    // 所属项目id
    private Long projectId;
    // 原始文件名
    public String originalFileName;
    // 本地保存的文件名
    private String saveFileName;
    // 下载的图片名称
    private String downloadName;
    // 图片宽高
    public float width;
    public float height;
    // 上传者id
    public Long uploaderId;
    // 上传时间
    private Long uploadTime;
    // true为拼接好的图纸，false为未拼接的图片
    public boolean complete;
    // 是否为本地数据
    private boolean isLocal;
    // 拼接图纸包含的图片
    @Transient
    public List<FloorPlanPicture> floorPlanPictureList;
    // 各图片在拼接图纸中的位置
    @Transient
    public List<PictureMatrix> pictureMatrixList;
    // 图纸上的站点
    @Transient
    public List<StandingPosition> standingPositions;

    @Generated(hash = 266091243)
    public FloorPlanPicture(Long id, Long floorPlanPictureId, Long projectId,
            String originalFileName, String saveFileName, String downloadName, float width,
            float height, Long uploaderId, Long uploadTime, boolean complete, boolean isLocal) {
        this.id = id;
        this.floorPlanPictureId = floorPlanPictureId;
        this.projectId = projectId;
        this.originalFileName = originalFileName;
        this.saveFileName = saveFileName;
        this.downloadName = downloadName;
        this.width = width;
        this.height = height;
        this.uploaderId = uploaderId;
        this.uploadTime = uploadTime;
        this.complete = complete;
        this.isLocal = isLocal;
    }

    @Generated(hash = 1396807667)
    public FloorPlanPicture() {
    }

    public Long getId() {
        return this.id;
    }

    public void setId(Long id) {
        this.id = id;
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

    public String getSaveFileName() {
        return this.saveFileName;
    }

    public void setSaveFileName(String saveFileName) {
        this.saveFileName = saveFileName;
    }

    public String getDownloadName() {
        return this.downloadName;
    }

    public void setDownloadName(String downloadName) {
        this.downloadName = downloadName;
    }

    public float getWidth() {
        return this.width;
    }

    public void setWidth(float width) {
        this.width = width;
    }

    public float getHeight() {
        return this.height;
    }

    public void setHeight(float height) {
        this.height = height;
    }

    public Long getUploaderId() {
        return this.uploaderId;
    }

    public void setUploaderId(Long uploaderId) {
        this.uploaderId = uploaderId;
    }

    public Long getUploadTime() {
        return this.uploadTime;
    }

    public void setUploadTime(Long uploadTime) {
        this.uploadTime = uploadTime;
    }

    public boolean getComplete() {
        return this.complete;
    }

    public void setComplete(boolean complete) {
        this.complete = complete;
    }

    public boolean getIsLocal() {
        return this.isLocal;
    }

    public void setIsLocal(boolean isLocal) {
        this.isLocal = isLocal;
    }
}
