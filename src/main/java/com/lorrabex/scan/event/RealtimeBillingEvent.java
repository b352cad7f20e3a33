/*
 * Carries a billing type code with optional remaining time and order id; the shorter constructors
 * leave omitted fields at zero, so new RealtimeBillingEvent(6101) has balance 0 and orderUid 0.
 */
package com.lorrabex.scan.event;

/**
 * 实时计费：6100 开始计费，6101 停止计费，6102 计费结束(余额不足)，6103 计时更新
 */
public class RealtimeBillingEvent {
    public int type;
    //剩余时间(毫秒)
    public long balance;
    //租赁详情id
    public long orderUid;

    public RealtimeBillingEvent(int type, long balance, long orderUid) {
        this.type = type;
        this.balance = balance;
        this.orderUid = orderUid;
    }

    public RealtimeBillingEvent(int type, long balance) {
        this.type = type;
        this.balance = balance;
    }

    public RealtimeBillingEvent(int type) {
        this.type = type;
    }
}
