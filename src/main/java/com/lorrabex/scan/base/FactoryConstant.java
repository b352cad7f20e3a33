/*
 * Plain Serializable record with public fields and no logic; a new instance has uid 0 and null
 * strings.
 */
package com.lorrabex.scan.base;

import java.io.Serializable;

/**
 * 登录成功的工厂用户（"FACTORY_USER"）
 */
public class FactoryConstant implements Serializable {
    public long uid;
    public String username;
    public String password;
}
