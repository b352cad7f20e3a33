/*
 * Bundles downloaded image bytes with pitch and roll; the angles are boxed so null can stand for a
 * missing value, as returned by XMP's getters.
 */
package com.jalnevo.model;

/**
 * 从相机下载的整张图片数据，以及从其 XMP 读出的俯仰角和横滚角。
 */
public class ImageData {
    private byte[] rawData;
    private Double pitch;
    private Double roll;

    public byte[] getRawData() {
        return rawData;
    }

    public void setRawData(byte[] rawData) {
        this.rawData = rawData;
    }

    public Double getPitch() {
        return pitch;
    }

    public void setPitch(Double pitch) {
        this.pitch = pitch;
    }

    public Double getRoll() {
        return roll;
    }

    public void setRoll(Double roll) {
        this.roll = roll;
    }
}
