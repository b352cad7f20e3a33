package com.lorrabex.scan.greendao.entity;

import org.greenrobot.greendao.annotation.Entity;
import org.greenrobot.greendao.annotation.Generated;
import org.greenrobot.greendao.annotation.Id;

/**
 * 两个站点之间的连线
 */
@Entity
public class Line {
    @Id(autoincrement = true)
    private Long id;
    // 服务端id，为空表示还未上传
    private Long lineId;
    private String lineUUID;
    // 所属项目id
    private Long projectId;
    // 起点和终点站点的uuid
    private String fromUUID;
    private String toUUID;
    // 已删除，待同步到服务端
    private boolean deleted;
    // 需要同步到服务端
    private boolean needUpdate;
    // 起点和终点站点，不入库也不发给服务端
    private transient StandingEntity fromStandingEntity;
    private transient StandingEntity toStandingEntity;

    @Generated(hash = 1603798117)
    public Line(Long id, Long lineId, String lineUUID, Long projectId, String fromUUID,
            String toUUID, boolean deleted, boolean needUpdate) {
        this.id = id;
        this.lineId = lineId;
        this.lineUUID = lineUUID;
        this.projectId = projectId;
        this.fromUUID = fromUUID;
        this.toUUID = toUUID;
        this.deleted = deleted;
        this.needUpdate = needUpdate;
    }

    @Generated(hash = 1467007413)
    public Line() {
    }

    public Long getId() {
        return this.id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public Long getLineId() {
        return this.lineId;
    }

    public void setLineId(Long lineId) {
        this.lineId = lineId;
    }

    public String getLineUUID() {
        return this.lineUUID;
    }

    public void setLineUUID(String lineUUID) {
        this.lineUUID = lineUUID;
    }

    public Long getProjectId() {
        return this.projectId;
    }

    public void setProjectId(Long projectId) {
        this.projectId = projectId;
    }

    public String getFromUUID() {
        return this.fromUUID;
    }

    public void setFromUUID(String fromUUID) {
        this.fromUUID = fromUUID;
    }

    public String getToUUID() {
        return this.toUUID;
    }

    public void setToUUID(String toUUID) {
        this.toUUID = toUUID;
    }

    public boolean getDeleted() {
        return this.deleted;
    }

    public void setDeleted(boolean deleted) {
        this.deleted = deleted;
    }

    public boolean getNeedUpdate() {
        return this.needUpdate;
    }

    public void setNeedUpdate(boolean needUpdate) {
        this.needUpdate = needUpdate;
    }

    public StandingEntity getFromStandingEntity() {
        return fromStandingEntity;
    }

    public void setFromStandingEntity(StandingEntity fromStandingEntity) {
        this.fromStandingEntity = fromStandingEntity;
    }

    public StandingEntity getToStandingEntity() {
        return toStandingEntity;
    }

    public void setToStandingEntity(StandingEntity toStandingEntity) {
        this.toStandingEntity = toStandingEntity;
    }
}
