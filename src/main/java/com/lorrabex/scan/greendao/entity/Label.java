package com.lorrabex.scan.greendao.entity;

import org.greenrobot.greendao.annotation.Entity;
import org.greenrobot.greendao.annotation.Generated;
import org.greenrobot.greendao.annotation.Id;
import org.greenrobot.greendao.annotation.Property;

@Entity
public class Label {
    @Id(autoincrement = true)
    private Long id;
    // 属于哪个项目
    @Property(nameInDb = "project_id")
    private Long projectUid;
    // 图片名称
    @Property(nameInDb = "image_name")
    private String imageName;
    // label的宽度占整个图片的百分比
    private String widthPercent;
    // label的高度占整个图片的百分比
    private String heightPercent;
    // label的样式名称
    @Property(nameInDb = "label_style")
    private String labelStyle;
    // label的文本描述
    @Property(nameInDb = "description")
    private String description;
    // 功能点的类型
    private int functionType = 0;
    // 功能点的描述
    private String functionDescription;

    // 坐标点的位置x
    private float coordX;
    // 坐标点的位置y
    private float coordY;

    @Generated(hash = 1664434681)
    public Label() {
    }

    @Generated(hash = 78799353)
    public Label(Long id, Long projectUid, String imageName, String widthPercent,
            String heightPercent, String labelStyle, String description, int functionType,
            String functionDescription, float coordX, float coordY) {
        this.id = id;
        this.projectUid = projectUid;
        this.imageName = imageName;
        this.widthPercent = widthPercent;
        this.heightPercent = heightPercent;
        this.labelStyle = labelStyle;
        this.description = description;
        this.functionType = functionType;
        this.functionDescription = functionDescription;
        this.coordX = coordX;
        this.coordY = coordY;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getImageName() {
        return imageName;
    }

    public void setImageName(String imageName) {
        this.imageName = imageName;
    }

    public String getLabelStyle() {
        return labelStyle;
    }

    public void setLabelStyle(String labelStyle) {
        this.labelStyle = labelStyle;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public Long getProjectUid() {
        return projectUid;
    }

    public void setProjectUid(Long projectUid) {
        this.projectUid = projectUid;
    }

    public String getWidthPercent() {
        return widthPercent;
    }

    public void setWidthPercent(String widthPercent) {
        this.widthPercent = widthPercent;
    }

    public String getHeightPercent() {
        return heightPercent;
    }

    public void setHeightPercent(String heightPercent) {
        this.heightPercent = heightPercent;
    }

    public String getFunctionDescription() {
        return functionDescription;
    }

    public void setFunctionDescription(String functionDescription) {
        this.functionDescription = functionDescription;
    }

    public int getFunctionType() {
        return functionType;
    }

    public void setFunctionType(int functionType) {
        this.functionType = functionType;
    }

    public float getCoordX() {
        return coordX;
    }

    public void setCoordX(float coordX) {
        this.coordX = coordX;
    }

    public float getCoordY() {
        return coordY;
    }

    public void setCoordY(float coordY) {
        this.coordY = coordY;
    }
}
