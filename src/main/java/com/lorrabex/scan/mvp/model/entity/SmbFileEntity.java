/*
 * Snapshot of one entry in a scanner's SMB shared folder. The constructor copies name, type, size,
 * modification time and full path from a jcifs SmbFile, and listFaroScans builds one per entry of
 * the selected scanner's scan directory over the network.
 */
package com.lorrabex.scan.mvp.model.entity;

import com.lorrabex.scan.utils.DeviceUtils;

import java.net.MalformedURLException;
import java.util.ArrayList;
import java.util.List;

import jcifs.smb.SmbException;
import jcifs.smb.SmbFile;

/**
 * 扫描仪共享目录(SMB)中的一项
 */
public class SmbFileEntity {
    public String name;
    public boolean isDirectory;
    public long length;
    public long lastModifiedTime;
    // smb://... 完整路径
    public String path;

    /**
     * Reads each attribute once here; later changes on the share are not reflected, and any failed
     * read throws SmbException.
     */
    public SmbFileEntity(SmbFile file) throws SmbException {
        name = file.getName();
        isDirectory = file.isDirectory();
        length = file.length();
        lastModifiedTime = file.lastModified();
        path = file.getPath();
    }

    /**
     * 已选扫描仪的扫描目录 Scans/Scans/ 中的文件(访问网络，不在主线程调用)
     */
    public static List<SmbFileEntity> listFaroScans() throws MalformedURLException, SmbException {
        List<SmbFileEntity> files = new ArrayList<>();
        for (SmbFile file : new SmbFile("smb://" + DeviceUtils.getInstance().getFaroDevice().ip + "/Scans/Scans/").listFiles()) {
            files.add(new SmbFileEntity(file));
        }
        return files;
    }
}
