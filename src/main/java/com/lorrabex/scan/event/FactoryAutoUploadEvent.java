/*
 * Carries one start-or-stop type code, given to its only constructor and publicly writable
 * afterwards.
 */
package com.lorrabex.scan.event;

/**
 * 工厂工程自动上传：6000 开始上传，6001 停止上传
 */
public class FactoryAutoUploadEvent {
    public int type;

    public FactoryAutoUploadEvent(int type) {
        this.type = type;
    }
}
