/*
 * State of a lease order: its id, whether timing ended, the time left and the device it was taken
 * on.
 */
package com.lorrabex.scan.retrofit.response;

/**
 * 租赁订单
 */
public class LeaseOrderInteractor {
    //租赁详情id
    public long uid;
    //计时是否已结束
    public boolean timingEndSign;
    //剩余时间(毫秒)
    public long remainingTimeMillis;
    //租赁时手机的UUID
    public String mobileDeviceUuid;
    public String startTime;
}
