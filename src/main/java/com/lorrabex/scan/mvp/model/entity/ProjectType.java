/*
 * Enum of project types, each carrying a display description that getDescriptionList collects in
 * declaration order.
 */
package com.lorrabex.scan.mvp.model.entity;

/**
 * 工程类型，ordinal() 即保存在本地工程及 profile 中的 type，顺序不能改
 */
public enum ProjectType {
    PROJECT_TYPE_MASTER("标准工程"),
    PROJECT_TYPE_SIMPLIFIED("简易工程"),
    PROJECT_TYPE_SKY("天空工程"),
    PROJECT_TYPE_PLAN("平面图工程"),
    PROJECT_TYPE_COMPOSITION("合成工程");

    private final String description;

    ProjectType(String description) {
        this.description = description;
    }

    /**
     * 与 values() 顺序一致的描述列表
     */
    public static String[] getDescriptionList() {
        // Builds a fresh array on every call; index i holds the description of the constant with
        // ordinal i, so list[2] is PROJECT_TYPE_SKY's.
        ProjectType[] types = values();
        String[] list = new String[types.length];
        for (int i = 0; i < types.length; i++) {
            list[i] = types[i].description;
        }
        return list;
    }
}
