/*
 * Eagerly created singleton that holds the logged-in user's ProfileBean in memory only.
 * getPersonalInfo returns null until savePersonalInfo is called, and each save replaces the
 * previous value.
 */
package com.lorrabex.scan.base;

import com.lorrabex.scan.retrofit.response.ProfileBean;

/**
 * 保存登录用户的个人信息
 */
public class AlpcerLoginManager {
    private static final AlpcerLoginManager INSTANCE = new AlpcerLoginManager();
    private ProfileBean mPersonalInfo;

    private AlpcerLoginManager() {
    }

    public static AlpcerLoginManager getInstance() {
        return INSTANCE;
    }

    public void savePersonalInfo(ProfileBean personalInfo) {
        this.mPersonalInfo = personalInfo;
    }

    public ProfileBean getPersonalInfo() {
        return mPersonalInfo;
    }
}
