/*
 * Carries a single failure flag that stays false unless the sender sets it.
 */
package com.lorrabex.scan.event;

/**
 * 站点的一张相机照片下载完成或失败
 */
public class CameraDownEvent {
    public boolean failed;
}
