/*
 * Mutable second-hand house details: total price, area, layout as text and as room, hall and
 * bathroom counts, orientation, renovation, floor, property right, property type and age, plus a
 * uid that is never written here.
 */
package com.lorrabex.scan.mvp.model.entity;

/**
 * 二手房信息，未填写的项为 null
 */
public class SecondHandDetailBean {
    /**
     * uid only has a getter, so this class never changes it; it reads 0 unless set from outside.
     */
    private long uid;
    //总价
    private Float totalPrice;
    //面积
    private Float area;
    //户型，如 3室1厅1卫
    private String houseType;
    /**
     * Counts are boxed Integer so an unfilled count is null rather than 0; code that unboxes one
     * into int must check for null first or it throws NullPointerException.
     */
    private Integer roomNum;
    private Integer hallNum;
    private Integer bathroomNum;
    //朝向
    private String orientation;
    //装修
    private String renovation;
    //楼层
    private Integer floor;
    //产权
    private String propertyRight;
    //房屋类型
    private String propertyType;
    //房龄
    private Integer propertyAge;

    public long getUid() {
        return uid;
    }

    /**
     * totalPrice and area are boxed Float for the same reason: null means not filled, distinct
     * from a real 0 price or area.
     */
    public Float getTotalPrice() {
        return totalPrice;
    }

    public void setTotalPrice(Float totalPrice) {
        this.totalPrice = totalPrice;
    }

    public Float getArea() {
        return area;
    }

    public void setArea(Float area) {
        this.area = area;
    }

    /**
     * houseType has no setter and is not computed from the three counts, so changing them through
     * the setters leaves this text as it was; the two can disagree.
     */
    public String getHouseType() {
        return houseType;
    }

    public Integer getRoomNum() {
        return roomNum;
    }

    public void setRoomNum(Integer roomNum) {
        this.roomNum = roomNum;
    }

    public Integer getHallNum() {
        return hallNum;
    }

    public void setHallNum(Integer hallNum) {
        this.hallNum = hallNum;
    }

    public Integer getBathroomNum() {
        return bathroomNum;
    }

    public void setBathroomNum(Integer bathroomNum) {
        this.bathroomNum = bathroomNum;
    }

    public String getOrientation() {
        return orientation;
    }

    public void setOrientation(String orientation) {
        this.orientation = orientation;
    }

    public String getRenovation() {
        return renovation;
    }

    public void setRenovation(String renovation) {
        this.renovation = renovation;
    }

    /**
     * floor and propertyAge are boxed like the counts, so a null floor means not filled, not
     * ground level.
     */
    public Integer getFloor() {
        return floor;
    }

    public void setFloor(Integer floor) {
        this.floor = floor;
    }

    public String getPropertyRight() {
        return propertyRight;
    }

    public void setPropertyRight(String propertyRight) {
        this.propertyRight = propertyRight;
    }

    public String getPropertyType() {
        return propertyType;
    }

    public void setPropertyType(String propertyType) {
        this.propertyType = propertyType;
    }

    public Integer getPropertyAge() {
        return propertyAge;
    }

    public void setPropertyAge(Integer propertyAge) {
        this.propertyAge = propertyAge;
    }
}
