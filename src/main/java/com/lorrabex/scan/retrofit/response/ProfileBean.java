package com.lorrabex.scan.retrofit.response;

import java.util.List;

/**
 * 登录用户的个人信息
 */
public class ProfileBean {
    //用户可使用的菜单(分类)权限id
    private List<Integer> menus;

    public List<Integer> getMenus() {
        return menus;
    }
}
