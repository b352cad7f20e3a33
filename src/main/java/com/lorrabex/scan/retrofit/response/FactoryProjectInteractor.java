/*
 * Plain fields for one model, mapped by name to and from JSON, covering its location, its opened,
 * online and finished flags, and its panorama addresses.
 */
package com.lorrabex.scan.retrofit.response;

/**
 * 模型(工厂工程)，创建模型时作为请求体，也是模型列表的元素
 */
public class FactoryProjectInteractor {
    public Long uid;
    public long clientUid;
    public String modelName;
    public String desc;
    public double latitude;
    public double longitude;
    public String address;
    public String adCode;
    public String poiName;
    //是否开通
    public boolean opened;
    //是否发布在线
    public boolean onLined;
    //是否解算完成
    public boolean finished;
    public String panoramaUrl;
    public String panoramaOriginOssUrl;
    public String panoramaOssUrl;
}
