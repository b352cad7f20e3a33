/*
 * Bundles an image row, site, plan, project and camera connection details in public fields with no
 * constructor, so unset references stay null and unset ids stay zero.
 */
package com.lorrabex.scan.event;

import com.jalnevo.bean.ImageRow;

import java.util.List;

/**
 * 让 GetThetaService 从 theta 相机取回一张拍摄的图片(type 11)
 */
public class GetThetaEvent {
    public int type;
    public ImageRow mImageRow;
    public String standUuid;
    public long floorPlanPictureId;
    public long locationId;
    public long projectId;
    public String projectName;
    public String height;
    public String thetaVersion;
    public List<String> settings;
    public String thetaHeader;
    public String thetaIp;
    public String thetaUserName;
    public String thetaPassword;
}
