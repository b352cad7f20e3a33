package com.lorrabex.scan.retrofit.response;

/**
 * 除 data 外还带有附加数据 extra 的服务器返回
 */
public class DataAndExtraResponse<D, E> extends NetResponse<D> {
    public E extra;
}
