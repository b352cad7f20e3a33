package com.lorrabex.scan.base;

import java.io.Serializable;

/**
 * 上次登录的用户（"USER"）
 */
public class Constant implements Serializable {
    public String telephone;
    public String password;
}
