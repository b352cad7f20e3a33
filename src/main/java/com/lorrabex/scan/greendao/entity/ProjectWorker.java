/*
 * Read-only after construction, because all four fields are set in the constructor and there are
 * no setters.
 */
package com.lorrabex.scan.greendao.entity;

/**
 * 工程的成员及其站点颜色，由 WorkerDao 按工程保存在本地
 */
public class ProjectWorker {
    /**
     * This field has no getter, so it is read only inside this class.
     */
    private long projectId;
    private long userId;
    private String userName;
    private int color;

    public ProjectWorker(long projectId, long userId, String userName, int color) {
        this.projectId = projectId;
        this.userId = userId;
        this.userName = userName;
        this.color = color;
    }

    public long getUserId() {
        return userId;
    }

    public String getUserName() {
        return userName;
    }

    public int getColor() {
        return color;
    }
}
