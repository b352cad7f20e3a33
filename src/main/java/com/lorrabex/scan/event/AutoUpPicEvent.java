/*
 * Carries one integer type code, set by the constructor and publicly writable afterwards.
 */
package com.lorrabex.scan.event;

/**
 * 图片列表有变化，通知自动上传(10)
 */
public class AutoUpPicEvent {
    public int type;

    public AutoUpPicEvent(int type) {
        this.type = type;
    }
}
