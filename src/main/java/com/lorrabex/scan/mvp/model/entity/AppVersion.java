package com.lorrabex.scan.mvp.model.entity;

/**
 * 服务器上的 App 版本信息
 */
public class AppVersion {
}
