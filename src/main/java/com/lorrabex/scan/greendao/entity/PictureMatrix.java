package com.lorrabex.scan.greendao.entity;

import org.greenrobot.greendao.annotation.Entity;
import org.greenrobot.greendao.annotation.Generated;
import org.greenrobot.greendao.annotation.Id;
import org.greenrobot.greendao.annotation.Property;

@Entity
public class PictureMatrix {
    @Id(autoincrement = true)
    private Long id;
    @Property(nameInDb = "picture_matrix_id")
    private Long pictureMatrixId; // 服务端表主键
    @Property(nameInDb = "floor_plan_picture_id")
    public Long floorPlanPictureId;

    public String leftTopMatrix;
    public String rightTopMatrix;
    public String rightBottomMatrix;
    public String leftBottomMatrix;

    // 下载的图片名称
    public String downloadName;

    @Property(nameInDb="beforeCategockImageName")
    public String saveFileName;

    @Property(nameInDb="projectName")
    public String projectName;

    @Override
    public String toString() {
        return saveFileName;
    }

    @Property(nameInDb = "composite_picture_id")
    public Long compositePictureId;

    @Generated(hash = 63027660)
    public PictureMatrix() {
    }

    @Generated(hash = 779747389)
    public PictureMatrix(Long id, Long pictureMatrixId, Long compositePictureId,
            Long floorPlanPictureId, String leftTopMatrix, String rightTopMatrix,
            String rightBottomMatrix, String leftBottomMatrix, String downloadName,
            String saveFileName, String projectName) {
        this.id = id;
        this.pictureMatrixId = pictureMatrixId;
        this.compositePictureId = compositePictureId;
        this.floorPlanPictureId = floorPlanPictureId;
        this.leftTopMatrix = leftTopMatrix;
        this.rightTopMatrix = rightTopMatrix;
        this.rightBottomMatrix = rightBottomMatrix;
        this.leftBottomMatrix = leftBottomMatrix;
        this.downloadName = downloadName;
        this.saveFileName = saveFileName;
        this.projectName = projectName;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public Long getPictureMatrixId() {
        return pictureMatrixId;
    }

    public void setPictureMatrixId(Long pictureMatrixId) {
        this.pictureMatrixId = pictureMatrixId;
    }

    public Long getFloorPlanPictureId() {
        return floorPlanPictureId;
    }

    public void setFloorPlanPictureId(Long floorPlanPictureId) {
        this.floorPlanPictureId = floorPlanPictureId;
    }

    public String getLeftTopMatrix() {
        return leftTopMatrix;
    }

    public void setLeftTopMatrix(String leftTopMatrix) {
        this.leftTopMatrix = leftTopMatrix;
    }

    public String getRightTopMatrix() {
        return rightTopMatrix;
    }

    public void setRightTopMatrix(String rightTopMatrix) {
        this.rightTopMatrix = rightTopMatrix;
    }

    public String getRightBottomMatrix() {
        return rightBottomMatrix;
    }

    public void setRightBottomMatrix(String rightBottomMatrix) {
        this.rightBottomMatrix = rightBottomMatrix;
    }

    public String getLeftBottomMatrix() {
        return leftBottomMatrix;
    }

    public void setLeftBottomMatrix(String leftBottomMatrix) {
        this.leftBottomMatrix = leftBottomMatrix;
    }

    public Long getCompositePictureId() {
        return compositePictureId;
    }

    public void setCompositePictureId(Long compositePictureId) {
        this.compositePictureId = compositePictureId;
    }

    public String getDownloadName() {
        return downloadName;
    }

    public void setDownloadName(String downloadName) {
        this.downloadName = downloadName;
    }

    public String getSaveFileName() {
        return saveFileName;
    }

    public void setSaveFileName(String saveFileName) {
        this.saveFileName = saveFileName;
    }

    public String getProjectName() {
        return projectName;
    }

    public void setProjectName(String projectName) {
        this.projectName = projectName;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        PictureMatrix that = (PictureMatrix) o;

        if (floorPlanPictureId != null ? !floorPlanPictureId.equals(that.floorPlanPictureId)
                : that.floorPlanPictureId != null) return false;

        return true;
    }

    @Override
    public int hashCode() {
        return floorPlanPictureId != null ? floorPlanPictureId.hashCode() : 0;
    }

}
