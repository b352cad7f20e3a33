/*
 * Describes one camera file, filled through setters while a file listing is parsed; only name, id,
 * capture date and format can be read back. The two format constants are the codes that
 * getFileFormat() is meant to be compared against.
 */
package com.jalnevo.model;

/**
 * camera._listAll 中的一项：相机上的一个文件。
 */
public class ImageInfo {
    /** 文件格式代码（PTP 对象格式）：EXIF/JPEG 图片与 MPEG 视频 */
    public static final int FILE_FORMAT_CODE_EXIF_JPEG = 0x3801;
    public static final int FILE_FORMAT_CODE_EXIF_MPEG = 0x300B;

    private String fileName;
    private String fileId;
    private long fileSize;
    private String captureDate;
    private int width;
    private int height;
    /**
     * Holds the numeric format code as reported; a file whose code matches neither constant is
     * neither a known image nor a known video.
     */
    private int fileFormat;

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public void setFileId(String fileId) {
        this.fileId = fileId;
    }

    public void setFileSize(long fileSize) {
        this.fileSize = fileSize;
    }

    public void setCaptureDate(String captureDate) {
        this.captureDate = captureDate;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public void setFileFormat(int fileFormat) {
        this.fileFormat = fileFormat;
    }

    public String getFileName() {
        return fileName;
    }

    public String getFileId() {
        return fileId;
    }

    public String getCaptureDate() {
        return captureDate;
    }

    public int getFileFormat() {
        return fileFormat;
    }
}
