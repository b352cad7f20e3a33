package com.lorrabex.scan.event;

/**
 * 扫描仪文件的下载状态有变化(开始、完成、失败)，界面刷新列表
 */
public class FaroDownEvent {
}
