/*
 * Holds the scale, skew and translate entries of one matrix as strings, which callers must parse
 * to numbers.
 */
package com.lorrabex.scan.greendao.entity;

/**
 * PictureMatrix 中矩阵的json (leftTopMatrix 等), 各值为字符串
 */
public class MatrixValues {
    public String MSCALE_X;
    public String MSKEW_X;
    public String MTRANS_X;
    public String MSKEW_Y;
    public String MSCALE_Y;
    public String MTRANS_Y;
}
