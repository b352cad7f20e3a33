/*
 * Server copy of a measuring point, holding its ids, floor plan id, positions on the plan,
 * uploader, times, and the FARO, theta and camera records taken there.
 */
package com.lorrabex.scan.retrofit.response;

import com.jalnevo.bean.ImageRow;
import com.lorrabex.scan.greendao.entity.CameraEntity;
import com.lorrabex.scan.greendao.entity.FaroEntity;

import java.util.List;

/**
 * 服务器上的测量点(站点)
 */
public class StandingPosition {
    public long standingPositionId;
    public String standingPositionUUID;
    /**
     * Boxed, so a point without a floor plan can carry null.
     */
    public Long floorPlanPictureId;
    //测量点创建时间，旧数据为 null 时用 createTime
    public Long standingPositionCreateTime;
    public long createTime;
    public float pointX;
    public float pointY;
    public float picX;
    public float picY;
    public long uploaderId;
    public String uploaderName;
    public String projectName;
    public int standAddIdNum;
    public long editTime;
    public int userSetViewId;
    public List<FaroEntity> faroInfos;
    public List<ImageRow> thetaInfos;
    public List<CameraEntity> cameraInfos;
}
