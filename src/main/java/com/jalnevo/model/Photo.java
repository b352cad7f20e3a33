/*
 * Immutable holder for one panorama: a bitmap for display, or the path of the saved file, plus the
 * camera file id and the pitch and roll from its XMP. The one-argument constructor keeps only the
 * bitmap and leaves every other field null. Callers must therefore check for null before using the
 * id, the angles or the path.
 */
package com.jalnevo.model;

import android.graphics.Bitmap;

/**
 * 一张全景照片：要显示的位图（GLPhotoView 的纹理），或已存到本地的文件路径，外加相机记录的俯仰角和横滚角。
 */
public class Photo {
    private Bitmap mPhoto;
    private String mFileId;
    private Double mPitch;
    private Double mRoll;
    private String mPhotoPath;

    public Photo(Bitmap photo) {
        this(photo, null, null, null, null);
    }

    /**
     * @param fileId    相机上的文件地址
     * @param pitch     XMP 中的 PosePitchDegrees，没有时为 null
     * @param roll      XMP 中的 PoseRollDegrees，没有时为 null
     * @param photoPath 照片保存在本地的路径
     */
    public Photo(Bitmap photo, String fileId, Double pitch, Double roll, String photoPath) {
        mPhoto = photo;
        mFileId = fileId;
        mPitch = pitch;
        mRoll = roll;
        mPhotoPath = photoPath;
    }

    public Bitmap getPhoto() {
        return mPhoto;
    }

    public String getFileId() {
        return mFileId;
    }

    public Double getPitch() {
        return mPitch;
    }

    public Double getRoll() {
        return mRoll;
    }

    public String getPhotoPath() {
        return mPhotoPath;
    }
}
