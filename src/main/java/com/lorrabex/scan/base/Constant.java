/*
 * Plain Serializable record with public fields and no logic; pageSize is the only field with a
 * default value.
 */
package com.lorrabex.scan.base;

import java.io.Serializable;

/**
 * 上次登录的用户（"USER"），登录成功时保存
 */
public class Constant implements Serializable {
    public String telephone;
    public String password;
    public long userId;
    public String userName;
    public long companyId;
    public String companyName;
    // 列表每页的工程数
    public int pageSize = 20;
}
