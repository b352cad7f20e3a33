/*
 * Persists one multipart uploadId under a single combined md5 of the upload parameters, so a later
 * upload with identical parameters finds the same key and can resume with the stored id.
 */
package com.lorrabex.scan.greendao.entity;

import org.greenrobot.greendao.annotation.Entity;
import org.greenrobot.greendao.annotation.Id;

/**
 * 分片上传的uploadId，按上传参数的md5保存，用来续传
 */
@Entity
public class UpDataId {
    @Id(autoincrement = true)
    private Long id;
    // oss分片上传的uploadId
    private String upDataId;
    // 文件md5、objectKey、bucket和分片大小合起来的md5
    private String totalMd5;

    /**
     * Pass a null id to let greenDAO assign the autoincrement key on insert.
     */
    public UpDataId(Long id, String upDataId, String totalMd5) {
        this.id = id;
        this.upDataId = upDataId;
        this.totalMd5 = totalMd5;
    }

    public UpDataId() {
    }

    public Long getId() {
        return this.id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    /**
     * This is the value reused on resume; getTotalMd5 is the key it is matched by.
     */
    public String getUpDataId() {
        return this.upDataId;
    }

    public void setUpDataId(String upDataId) {
        this.upDataId = upDataId;
    }

    public String getTotalMd5() {
        return this.totalMd5;
    }

    public void setTotalMd5(String totalMd5) {
        this.totalMd5 = totalMd5;
    }
}
