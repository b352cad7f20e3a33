package com.lorrabex.scan.event;

/**
 * 平面图已更新，刷新图片
 */
public class RefreshImgEvent {
}
