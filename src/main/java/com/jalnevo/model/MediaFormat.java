/*
 * Pairs a MediaType with a MediaSize in public, mutable fields set by the constructor.
 */
package com.jalnevo.model;

/**
 * 相机当前的文件格式：类型加尺寸。
 */
public class MediaFormat {
    public MediaType type;
    public MediaSize size;

    public MediaFormat(MediaType type, MediaSize size) {
        this.type = type;
        this.size = size;
    }
}
