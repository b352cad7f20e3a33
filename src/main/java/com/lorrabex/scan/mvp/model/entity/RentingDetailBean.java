/*
 * Mutable rental listing details: monthly rent, rental mode, layout as text and as separate room,
 * hall and bathroom counts, orientation and renovation, plus a uid that is never written here.
 */
package com.lorrabex.scan.mvp.model.entity;

/**
 * 智能租房信息，未填写的项为 null
 */
public class RentingDetailBean {
    /**
     * uid has only a getter, so this class never changes it and it reads 0 unless set from
     * outside.
     */
    private long uid;
    //月租金
    private Float rentalPrice;
    //出租方式
    private String rentalMode;
    //户型，如 3室1厅1卫
    private String houseType;
    /**
     * The counts are boxed Integer, as rentalPrice is a boxed Float, so an unfilled value is null
     * rather than 0; unboxing one into an int or float throws NullPointerException.
     */
    private Integer roomNum;
    private Integer hallNum;
    private Integer bathroomNum;
    //朝向
    private String orientation;
    //装修
    private String renovation;

    public long getUid() {
        return uid;
    }

    public Float getRentalPrice() {
        return rentalPrice;
    }

    public void setRentalPrice(Float rentalPrice) {
        this.rentalPrice = rentalPrice;
    }

    public String getRentalMode() {
        return rentalMode;
    }

    public void setRentalMode(String rentalMode) {
        this.rentalMode = rentalMode;
    }

    /**
     * houseType has no setter and is not derived from the counts, so setting roomNum, hallNum or
     * bathroomNum leaves it unchanged; the text can read 3室1厅1卫 while roomNum is 2.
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
}
