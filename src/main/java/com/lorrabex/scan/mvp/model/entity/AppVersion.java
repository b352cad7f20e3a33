package com.lorrabex.scan.mvp.model.entity;

/**
 * 服务器上的 App 版本信息
 */
public class AppVersion {
    public int versionCode;
    public String versionName;
    // 更新内容
    public String content;
    // apk 下载地址
    public String url;
}
