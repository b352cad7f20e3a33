/*
 * Mutable holder for one floor plan placed on the site canvas: the bitmap with its original size,
 * the two matrices converting between picture and canvas coordinates, an outline path and region,
 * and its standing positions.
 */
package com.lorrabex.scan.mvp.model.entity;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.Path;
import android.graphics.Region;

import com.lorrabex.scan.greendao.entity.PictureMatrix;
import com.lorrabex.scan.greendao.entity.StandingEntity;

import java.util.ArrayList;
import java.util.List;

/**
 * 现场页上的一张平面图: 图片、它在合成图中的矩阵、轮廓和站点
 */
public class PictureMatrixBitmap {
    public Long floorPlanPictureId;
    public String originalFileName;
    public PictureMatrix pictureMatrix;
    // 图片坐标 -> 画布坐标
    public Matrix leftTopMatrix;
    // 画布坐标 -> 图片坐标
    public Matrix reverseMatrix;
    public float originWidth;
    public float originHeight;
    public Long uploadId;
    public Bitmap bitmap;
    /**
     * path and standingPositionList start empty, never null, so callers can add to them directly;
     * region, bitmap and the matrices stay null until assigned.
     */
    public Path path = new Path();
    public Region region;
    public List<StandingEntity> standingPositionList = new ArrayList<>();
}
