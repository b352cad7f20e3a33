package com.lorrabex.scan.mvp.model.entity;

/**
 * These are category tag ids. The values are not contiguous, so they cannot be walked as a range.
 */
public interface AlpcerCategories {
    int HOME_RENOVATION_TAG = 6;//家装
    int HOUSE_RENT_TAG = 15;//房屋出租
    int DELICACY_TAG = 5;//美食
    int TRAVEL_VACATION_TAG = 8;//旅游
    int HOTEL_HOMESTAY_TAG = 13;//酒店
    int WHOLESALE_MARKET = 14;//批发市场
    int VR_ARROUND_STORE = 20;//VR展厅门店
    int FLYING_CITY = 4;//航拍城市
}
