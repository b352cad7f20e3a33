package com.lorrabex.scan.greendao.entity;

import android.graphics.PointF;

import org.greenrobot.greendao.annotation.Generated;
import org.greenrobot.greendao.annotation.Id;
import org.greenrobot.greendao.annotation.Property;

// 平面图上的激光扫描图片的数据实体
public class FaroPlyPicEntity {

    @Id(autoincrement = true)
    private Long id;    // 自增主键

    // 激光扫描平面图片在平面图图片上的位置信息
    private String picMoveInfo;

    // 这个激光扫描平面图片对应的平面图图片的id
    @Property(nameInDb = "plan_pic_id")
    private Long floorPlanPicId;

    // 这个激光扫描的平面图图片的列表的id
    @Property(nameInDb = "faro_ply_pic_id")
    private Long faroPlyPicId;

    // 平面图上的进入和结束位置的中点
    private PointF intoCenterXy;
    private PointF endCenterXy;

    // oss上的远程路径
    @Property(nameInDb = "oss_path")
    private String ossPath;

    // 左上角移动到平面图完整图片左上角的位置的x和y方向的平移距离
    private float moveX;
    private float moveY;

    // 用来记录移动到平面图完整图片左上角位置的matrix
    private String leftTopMatrix;

    // 上传文件时的原始文件名
    private String originalFileName;

    // 用户选择的平面图所对应的标准图片的uuid
    private String standUuid;

    // 上传者的id、名称，以及所属项目的名称和id
    private Long uploaderId;
    private String uploaderName;
    private String projectName;
    private Long projectId;

    private String filePath;

    // 扫描图片的名称，以及图片的宽度和高度
    private String faroName;
    private float width;
    private float height;

    public String getPicMoveInfo() {
        return picMoveInfo;
    }

    public void setPicMoveInfo(String picMoveInfo) {
        this.picMoveInfo = picMoveInfo;
    }

    public Long getFaroPlyPicId() {
        return faroPlyPicId;
    }

    public void setFaroPlyPicId(Long faroPlyPicId) {
        this.faroPlyPicId = faroPlyPicId;
    }

    public PointF getIntoCenterXy() {

        return intoCenterXy;
    }

    public void setIntoCenterXy(PointF intoCenterXy) {
        this.intoCenterXy = intoCenterXy;
    }

    public PointF getEndCenterXy() {
        return endCenterXy;
    }

    public void setEndCenterXy(PointF endCenterXy) {
        this.endCenterXy = endCenterXy;
    }

    public String getOssPath() {
        return ossPath;
    }

    public void setOssPath(String ossPath) {
        this.ossPath = ossPath;
    }

    public float getMoveX() {
        return moveX;
    }

    public void setMoveX(float moveX) {
        this.moveX = moveX;
    }

    public float getMoveY() {
        return moveY;
    }

    public void setMoveY(float moveY) {
        this.moveY = moveY;
    }

    public String getOriginalFileName() {
        return originalFileName;
    }

    public void setOriginalFileName(String originalFileName) {
        this.originalFileName = originalFileName;
    }

    public String getLeftTopMatrix() {
        return leftTopMatrix;
    }

    public void setLeftTopMatrix(String leftTopMatrix) {
        this.leftTopMatrix = leftTopMatrix;
    }

    public String getStandUuid() {
        return standUuid;
    }

    public void setStandUuid(String standUuid) {
        this.standUuid = standUuid;
    }

    public Long getUploaderId() {
        return uploaderId;
    }

    public void setUploaderId(Long uploaderId) {
        this.uploaderId = uploaderId;
    }

    public String getUploaderName() {
        return uploaderName;
    }

    public void setUploaderName(String uploaderName) {
        this.uploaderName = uploaderName;
    }

    public String getProjectName() {
        return projectName;
    }

    public void setProjectName(String projectName) {
        this.projectName = projectName;
    }

    public Long getProjectId() {
        return projectId;
    }

    public void setProjectId(Long projectId) {
        this.projectId = projectId;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getFilePath() {
        return filePath;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public String getFaroName() {
        return faroName;
    }

    public void setFaroName(String faroName) {
        this.faroName = faroName;
    }

    public Long getFloorPlanPicId() {
        return floorPlanPicId;
    }

    public void setFloorPlanPicId(Long floorPlanPicId) {
        this.floorPlanPicId = floorPlanPicId;
    }

    @Generated(hash = 748704270)
    public FaroPlyPicEntity(Long id, Long faroPlyPicId, String filePath, String faroName,
            Long floorPlanPicId, float width, float height, Long uploaderId,
            String uploaderName, String projectName, Long projectId, String originalFileName,
            String standUuid, float moveX, float moveY, String leftTopMatrix, String ossPath,
            String picMoveInfo) {
        this.id = id;
        this.faroPlyPicId = faroPlyPicId;
        this.filePath = filePath;
        this.faroName = faroName;
        this.floorPlanPicId = floorPlanPicId;
        this.width = width;
        this.height = height;
        this.uploaderId = uploaderId;
        this.uploaderName = uploaderName;
        this.projectName = projectName;
        this.projectId = projectId;
        this.originalFileName = originalFileName;
        this.standUuid = standUuid;
        this.moveX = moveX;
        this.moveY = moveY;
        this.leftTopMatrix = leftTopMatrix;
        this.ossPath = ossPath;
        this.picMoveInfo = picMoveInfo;
    }

    @Generated(hash = 1664522185)
    public FaroPlyPicEntity() {
    }


    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        FaroPlyPicEntity that = (FaroPlyPicEntity) o;

        if (faroName == null || that.faroName == null) {
            return false;
        }

        // 对比名称和平面图图片id
        if (floorPlanPicId == null || !faroName.equals(that.faroName) || !floorPlanPicId.equals(that.floorPlanPicId)) {
            return false;
        }

        return true;
    }

    @Override
    public int hashCode() {
        int result = faroName != null ? faroName.hashCode() : 0;
        result = 31 * result + (floorPlanPicId != null ? floorPlanPicId.hashCode() : 0);
        return result;
    }

    public float getWidth() {
        return width;
    }

    public void setWidth(float width) {
        this.width = width;
    }

    public float getHeight() {
        return height;
    }

    public void setHeight(float height) {
        this.height = height;
    }

    @Override
    public String toString() {
        return "FaroPlyPicEntity{" +
                "id=" + id +
                ", faroPlyPicId=" + faroPlyPicId +
                ", filePath='" + filePath + '\'' +
                ", faroName='" + faroName + '\'' +
                ", floorPlanPicId=" + floorPlanPicId +
                ", width=" + width +
                ", height=" + height +
                ", uploaderId=" + uploaderId +
                ", uploaderName='" + uploaderName + '\'' +
                ", projectName='" + projectName + '\'' +
                ", projectId=" + projectId +
                ", originalFileName='" + originalFileName + '\'' +
                ", standUuid='" + standUuid + '\'' +
                ", moveX=" + moveX +
                ", moveY=" + moveY +
                ", leftTopMatrix='" + leftTopMatrix + '\'' +
                ", ossPath='" + ossPath + '\'' +
                ", intoCenterXy=" + intoCenterXy +
                ", endCenterXy=" + endCenterXy +
                '}';
    }
}
