package com.lorrabex.scan.event;

/**
 * 下载新版本 apk
 */
public class DownApkEvent {
}
