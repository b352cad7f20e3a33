/*
 * Link between a master model and a slave model, with a display name and an optional rank; getters
 * and setters let it be both read from and sent to the server.
 */
package com.lorrabex.scan.retrofit.response;

/**
 * 模型的关联场景：主模型 masterModelUid 关联到模型 slaveModelUid
 */
public class SceneBean {
    private long masterModelUid;
    private long slaveModelUid;
    private String sceneName;
    //排序
    private Integer rank;

    public long getMasterModelUid() {
        return masterModelUid;
    }

    public long getSlaveModelUid() {
        return slaveModelUid;
    }

    /**
     * Boxed, so a link without a rank returns null, and unboxing it without a check throws.
     */
    public Integer getRank() {
        return rank;
    }

    public void setMasterModelUid(long masterModelUid) {
        this.masterModelUid = masterModelUid;
    }

    public void setSlaveModelUid(long slaveModelUid) {
        this.slaveModelUid = slaveModelUid;
    }

    public void setSceneName(String sceneName) {
        this.sceneName = sceneName;
    }

    public void setRank(Integer rank) {
        this.rank = rank;
    }

    /**
     * 列表对话框显示场景名
     */
    @Override
    public String toString() {
        // Returns sceneName as it is, so this is null when no name was set.
        return sceneName;
    }
}
