/*
 * Wraps the FactoryUser DAO taken from the application's DaoSession at construction, so that
 * session must exist first.
 */
package com.lorrabex.scan.greendao.gen;

import com.lorrabex.scan.MyAppclication;
import com.lorrabex.scan.greendao.entity.FactoryUser;

/**
 * 工厂版登录用户的数据库操作
 */
public class FactoryUserDb {
    private FactoryUserDao mFactoryUserDao;

    public FactoryUserDb() {
        mFactoryUserDao = MyAppclication.getInstance().getDaoSession().getFactoryUserDao();
    }

    /**
     * 登录成功后保存用户，本地只保留当前登录的用户
     */
    public void initUser(FactoryUser user) {
        // Runs before the insert, so if the insert throws, the table is left empty.
        mFactoryUserDao.deleteAll();
        mFactoryUserDao.insertOrReplace(user);
    }
}
