/*
 * Record of one capture device: name, IMEI, main and spare Bluetooth addresses, camera serial
 * number and address, and a disabled flag.
 */
package com.lorrabex.scan.retrofit.response;

/**
 * 拍摄设备参数
 */
public class PhotographicEquipmentInteractor {
    public long uid;
    public long clientUid;
    public String equipmentName;
    public String imei;
    //蓝牙
    public String equipmentMac;
    //备用蓝牙
    public String spareEquipmentMac;
    //theta 编号
    public String cameraSerialNumber;
    public String cameraMac;
    public boolean disabled;
}
