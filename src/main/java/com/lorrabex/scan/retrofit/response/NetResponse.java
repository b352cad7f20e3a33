package com.lorrabex.scan.retrofit.response;

/**
 * 带数据的服务器返回，data 在失败时可能为 null
 */
public class NetResponse<T> extends BaseResponse {
    public T data;
}
