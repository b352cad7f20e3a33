package com.lorrabex.scan.event;

/**
 * 平面图 id 变化(12)：oldFloorPicId 换成 newFloorPicId
 */
public class RefreshPicDataEvent {
    public int type;
    public long oldFloorPicId;
    public long newFloorPicId;
}
