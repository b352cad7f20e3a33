/*
 * Profile of the logged-in user, held in private fields and exposed only through getters: name,
 * company and permitted menu ids.
 */
package com.lorrabex.scan.retrofit.response;

import java.util.List;

/**
 * 登录用户的个人信息
 */
public class ProfileBean {
    //用户可使用的菜单(分类)权限id
    private List<Integer> menus;
    private String name;
    private long companyId;
    private String company;

    public List<Integer> getMenus() {
        return menus;
    }

    public String getName() {
        return name;
    }

    public long getCompanyId() {
        return companyId;
    }

    public String getCompany() {
        return company;
    }
}
