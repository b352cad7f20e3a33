/*
 * Plain data holder for a background music track's ids, file, checksum and name.
 */
package com.lorrabex.scan.mvp.model.entity;

public class BackgroundMusicEntity {
    public long id;
    public long uid;
    public String bgmFileName;
    public String bgmMd5;
    //BGM资源的下载地址
    public String bgmResourceUrl;
    //BGM歌曲名
    public String bgmSongName;
}
