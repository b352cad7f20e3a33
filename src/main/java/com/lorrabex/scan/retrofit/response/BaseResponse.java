/*
 * Common envelope of server replies, a status code and a message, readable through the public
 * fields or the getters.
 */
package com.lorrabex.scan.retrofit.response;

/**
 * 服务器返回的基础结构，code 为 0 表示成功，否则 msg 为错误信息
 */
public class BaseResponse {
    public int code;
    public String msg;

    public int getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }
}
