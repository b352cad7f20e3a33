/**
 * Stand-in for HZSystemInfoModel of the Hozo 360 camera library (com.hozo.camera.library),
 * which no registry serves: the camera's state as it reports it.
 */
package com.hozo.camera.library.cameramanager;

public class HZSystemInfoModel {
    /** 电量百分比 0-100 */
    public int mBatteryPercent;
    /** 剩余存储空间百分比 0-100 */
    public int mMemoryFreeSpacePercent;
}
