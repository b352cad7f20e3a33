/*
 * Mutable holder for one point cloud image placed on a floor plan. It keeps the owning project and
 * scan identifiers, local and remote paths, the placement matrix, original size, the offset and
 * center points used while moving it, four corner points, an outline path and region, and the
 * flags that drive its row in the bottom list.
 */
package com.lorrabex.scan.mvp.model.entity;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.Region;

import com.lorrabex.scan.greendao.entity.PictureMatrix;

/**
 * 平面图上的一张faro点云图(ply生成的png): 图片、它的矩阵、轮廓, 以及在底部列表中的状态
 */
public class PlyMatrixBitmap {
    public Long floorPlanPictureId;
    public Long projectId;
    public String projectName;
    public String standUuid;
    public String faroName;
    public String originalFileName;
    public String filePath;
    public String ossPath;
    // 服务器上的记录id, 没有上传过时为null
    public Long faroPlyPicId;
    public PictureMatrix pictureMatrix;
    // 图片坐标 -> 画布坐标
    public Matrix leftTopMatrix;
    public Matrix reverseMatrix;
    public float originWidth;
    public float originHeight;
    // 点云画进图片时的平移
    public PointF moveXy;
    // 放入时和移动后的中心点
    public PointF intoCenter;
    public PointF endCenter;
    public Bitmap bitmap;
    /**
     * path starts as an empty Path so it can be filled without a null check; region and every
     * PointF stay null until assigned.
     */
    public Path path = new Path();
    public Region region;
    /**
     * The four corners of the placed image, null until set.
     */
    public PointF leftTopPoint;
    public PointF rightTopPoint;
    public PointF rightBottomPoint;
    public PointF leftBottomPoint;
    // 是否已画到平面图上
    public boolean complete;
    // 列表状态: 正在下载或读取、在视图中、被选中
    public boolean isDowning;
    public boolean atView;
    public boolean backChoose;
}
