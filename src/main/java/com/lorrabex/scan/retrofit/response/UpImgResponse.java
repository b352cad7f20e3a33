package com.lorrabex.scan.retrofit.response;

/**
 * 上传平面图的返回
 */
public class UpImgResponse {
}
