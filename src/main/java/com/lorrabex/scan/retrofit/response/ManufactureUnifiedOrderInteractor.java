package com.lorrabex.scan.retrofit.response;

/**
 * 微信支付下单结果
 */
public class ManufactureUnifiedOrderInteractor {
    //支付二维码链接
    public String code_url;
    //订单号
    public String out_trade_no;
}
