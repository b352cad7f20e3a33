package com.jalnevo.model;

/**
 * 拍照尺寸：Z1 为 6720x3360，V 为 5376x2688。
 */
public enum MediaSize {
    IMAGE_SIZE_6720x3360,
    IMAGE_SIZE_5376x2688
}
