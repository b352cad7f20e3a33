package com.lorrabex.scan.retrofit.response;

/**
 * 工程列表
 */
public class AllProjectResponse {

    /**
     * 单个工程，创建或编辑工程时作为请求体
     */
    public static class DataBean {
    }
}
