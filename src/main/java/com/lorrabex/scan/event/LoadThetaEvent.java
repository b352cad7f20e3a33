/*
 * Carries a site UUID, a type code and an image row, all three set together by its only
 * constructor.
 */
package com.lorrabex.scan.event;

import com.jalnevo.bean.ImageRow;

/**
 * 从 theta 相机取图：1、4 传入一张图片，2 刷新列表，3 所有图片传完
 */
public class LoadThetaEvent {
    public String standUuid;
    public int type;
    public ImageRow mImageRow;

    public LoadThetaEvent(String standUuid, int type, ImageRow mImageRow) {
        this.standUuid = standUuid;
        this.type = type;
        this.mImageRow = mImageRow;
    }
}
