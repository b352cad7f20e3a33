package com.lorrabex.scan.greendao.entity;

/**
 * 一个要从设备下载的文件：url 是扫描仪共享目录中的 smb 地址或相机上的 http 地址，filePath 是本地保存路径
 */
public class FaroFile {
    public String fileName;
    // 文件大小(字节)
    public String fileSize;
    public String url;
    public String filePath;
    public boolean isDownload;
}
