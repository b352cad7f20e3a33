package com.lorrabex.scan.retrofit.response;

/**
 * 百度地图逆地理编码结果
 */
public class BaiduLocationResult {
}
