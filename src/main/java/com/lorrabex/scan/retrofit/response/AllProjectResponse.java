/*
 * Holds the project list types: DataBean is one project with its owner, visibility and members,
 * each member carrying a colour for its sites.
 */
package com.lorrabex.scan.retrofit.response;

import com.lorrabex.scan.greendao.entity.UserColor;

import java.util.List;

/**
 * 工程列表
 */
public class AllProjectResponse {

    /**
     * 单个工程，创建或编辑工程时作为请求体
     */
    public static class DataBean {
        /**
         * A boxed Long, so a request body can leave the id out as null.
         */
        public Long projectId;
        public String projectName;
        public String location;
        public String companyName;
        public long createUserId;
        public String createUserName;
        public boolean isPublic;
        // 成员及其站点颜色
        public List<UserColor> users;
    }
}
