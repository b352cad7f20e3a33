/*
 * Payment order state as a code plus a readable description.
 */
package com.lorrabex.scan.retrofit.response;

/**
 * 微信订单状态，trade_state 如 SUCCESS、REFUND
 */
public class OrderStateInteractor {
    public String trade_state;
    public String trade_state_desc;
}
