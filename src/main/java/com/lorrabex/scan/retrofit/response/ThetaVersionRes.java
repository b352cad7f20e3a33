/*
 * Device info reply: maker, model, serial number and firmware version.
 */
package com.lorrabex.scan.retrofit.response;

/**
 * 相机 osc/info 的回复
 */
public class ThetaVersionRes {
    public String manufacturer;
    public String model;
    public String serialNumber;
    public String firmwareVersion;
}
