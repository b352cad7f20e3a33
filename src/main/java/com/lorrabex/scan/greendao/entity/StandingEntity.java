package com.lorrabex.scan.greendao.entity;

import android.graphics.Bitmap;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Region;

import org.greenrobot.greendao.annotation.Entity;
import org.greenrobot.greendao.annotation.Generated;
import org.greenrobot.greendao.annotation.Id;
import org.greenrobot.greendao.annotation.Transient;

/**
 * 平面图上的站点
 */
@Entity
public class StandingEntity {
    @Id(autoincrement = true)
    private Long id;
    // 服务端站点id
    private Long standingPositionId;
    private String standingPositionUUID;
    // 所属平面图图片id
    private Long floorPlanPictureId;
    // 所属项目
    private Long projectId;
    private String projectName;
    // 采集人
    private Long uploaderId;
    private String uploaderName;
    // 创建和修改时间
    private Long standingPositionCreateTime;
    private Long editTime;
    // 站点在图片上的坐标
    private float pointX;
    private float pointY;
    // 所在图片的宽高
    private float picX;
    private float picY;
    // 站点在拼接图纸上的坐标
    private float transPointX;
    private float transPointY;
    // 站点编号
    private int standAddIdNum;
    private int userSetViewId;
    public int viewId;
    // 只存在于本地，未上传
    private boolean isLocalOnly;
    // 本地已删除
    private boolean isLocaDelete;
    // 本地有修改
    private boolean localChange;
    // 站点的文件名
    @Transient
    public String originalFileName;
    // 绘制相关，不入库
    @Transient
    public Region matrixRegion = new Region();
    @Transient
    public Region pointRegion = new Region();
    @Transient
    public Path pointPath;
    @Transient
    public Bitmap colorBit;
    @Transient
    public Paint textPaint = new Paint();

    @Generated(hash = -1620255160)
    public StandingEntity(Long id, Long standingPositionId, String standingPositionUUID,
            Long floorPlanPictureId, Long projectId, String projectName, Long uploaderId,
            String uploaderName, Long standingPositionCreateTime, Long editTime, float pointX,
            float pointY, float picX, float picY, float transPointX, float transPointY,
            int standAddIdNum, int userSetViewId, int viewId, boolean isLocalOnly,
            boolean isLocaDelete, boolean localChange) {
        this.id = id;
        this.standingPositionId = standingPositionId;
        this.standingPositionUUID = standingPositionUUID;
        this.floorPlanPictureId = floorPlanPictureId;
        this.projectId = projectId;
        this.projectName = projectName;
        this.uploaderId = uploaderId;
        this.uploaderName = uploaderName;
        this.standingPositionCreateTime = standingPositionCreateTime;
        this.editTime = editTime;
        this.pointX = pointX;
        this.pointY = pointY;
        this.picX = picX;
        this.picY = picY;
        this.transPointX = transPointX;
        this.transPointY = transPointY;
        this.standAddIdNum = standAddIdNum;
        this.userSetViewId = userSetViewId;
        this.viewId = viewId;
        this.isLocalOnly = isLocalOnly;
        this.isLocaDelete = isLocaDelete;
        this.localChange = localChange;
    }

    @Generated(hash = 232514769)
    public StandingEntity() {
    }

    public Long getId() {
        return this.id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public Long getStandingPositionId() {
        return this.standingPositionId;
    }

    public void setStandingPositionId(Long standingPositionId) {
        this.standingPositionId = standingPositionId;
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

    public String getProjectName() {
        return this.projectName;
    }

    public void setProjectName(String projectName) {
        this.projectName = projectName;
    }

    public Long getUploaderId() {
        return this.uploaderId;
    }

    public void setUploaderId(Long uploaderId) {
        this.uploaderId = uploaderId;
    }

    public String getUploaderName() {
        return this.uploaderName;
    }

    public void setUploaderName(String uploaderName) {
        this.uploaderName = uploaderName;
    }

    public Long getStandingPositionCreateTime() {
        return this.standingPositionCreateTime;
    }

    public void setStandingPositionCreateTime(Long standingPositionCreateTime) {
        this.standingPositionCreateTime = standingPositionCreateTime;
    }

    public Long getEditTime() {
        return this.editTime;
    }

    public void setEditTime(Long editTime) {
        this.editTime = editTime;
    }

    public float getPointX() {
        return this.pointX;
    }

    public void setPointX(float pointX) {
        this.pointX = pointX;
    }

    public float getPointY() {
        return this.pointY;
    }

    public void setPointY(float pointY) {
        this.pointY = pointY;
    }

    public float getPicX() {
        return this.picX;
    }

    public void setPicX(float picX) {
        this.picX = picX;
    }

    public float getPicY() {
        return this.picY;
    }

    public void setPicY(float picY) {
        this.picY = picY;
    }

    public float getTransPointX() {
        return this.transPointX;
    }

    public void setTransPointX(float transPointX) {
        this.transPointX = transPointX;
    }

    public float getTransPointY() {
        return this.transPointY;
    }

    public void setTransPointY(float transPointY) {
        this.transPointY = transPointY;
    }

    public int getStandAddIdNum() {
        return this.standAddIdNum;
    }

    public void setStandAddIdNum(int standAddIdNum) {
        this.standAddIdNum = standAddIdNum;
    }

    public int getUserSetViewId() {
        return this.userSetViewId;
    }

    public void setUserSetViewId(int userSetViewId) {
        this.userSetViewId = userSetViewId;
    }

    public int getViewId() {
        return this.viewId;
    }

    public void setViewId(int viewId) {
        this.viewId = viewId;
    }

    public boolean getIsLocalOnly() {
        return this.isLocalOnly;
    }

    public void setIsLocalOnly(boolean isLocalOnly) {
        this.isLocalOnly = isLocalOnly;
    }

    public boolean getIsLocaDelete() {
        return this.isLocaDelete;
    }

    public void setIsLocaDelete(boolean isLocaDelete) {
        this.isLocaDelete = isLocaDelete;
    }

    public boolean getLocalChange() {
        return this.localChange;
    }

    public void setLocalChange(boolean localChange) {
        this.localChange = localChange;
    }
}
