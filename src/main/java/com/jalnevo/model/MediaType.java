package com.jalnevo.model;

/**
 * 拍照文件类型：jpeg，或 raw+（DNG 加 JPEG）。
 */
public enum MediaType {
    IMAGE_TYPE_JPEG,
    IMAGE_TYPE_RAW_PLUS
}
