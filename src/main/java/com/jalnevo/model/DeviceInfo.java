/*
 * Holds the model, firmware version and serial number set by the parser. TakePhotoActivity treats
 * a null version as a failed connection, and compares the model to decide whether to offer
 * aperture choices.
 */
package com.jalnevo.model;

/**
 * osc/info 返回的相机信息：型号（如 "RICOH THETA V"）、固件版本、序列号。
 */
public class DeviceInfo {
    private String model;
    private String deviceVersion;
    private String serialNumber;

    public String getModel() {
        return model;
    }

    public void setModel(String model) {
        this.model = model;
    }

    public String getDeviceVersion() {
        return deviceVersion;
    }

    public void setDeviceVersion(String deviceVersion) {
        this.deviceVersion = deviceVersion;
    }

    public void setSerialNumber(String serialNumber) {
        this.serialNumber = serialNumber;
    }
}
