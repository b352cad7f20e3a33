/*
 * Carries an upload stage code and the image row it concerns, both set by the constructor.
 */
package com.lorrabex.scan.event;

import com.jalnevo.bean.ImageRow;

/**
 * 上传图片：1000 准备上传，1002 更新上传进度，1001 已完成上传
 */
public class UploadThetaEvent {
    public int type;
    public ImageRow mImageRow;

    public UploadThetaEvent(int type, ImageRow mImageRow) {
        this.type = type;
        this.mImageRow = mImageRow;
    }
}
