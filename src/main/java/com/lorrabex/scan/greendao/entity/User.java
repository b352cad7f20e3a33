package com.lorrabex.scan.greendao.entity;

import org.greenrobot.greendao.annotation.Entity;
import org.greenrobot.greendao.annotation.Generated;
import org.greenrobot.greendao.annotation.Id;
import org.greenrobot.greendao.annotation.Transient;

/**
 * 公司的工作人员
 */
@Entity
public class User {
    @Id(autoincrement = true)
    private Long id;
    // 姓名(接口返回，不存库)
    @Transient
    private String userName;

    @Generated(hash = -1002847052)
    public User(Long id) {
        this.id = id;
    }

    @Generated(hash = 395390769)
    public User() {
    }

    public Long getId() {
        return this.id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getUserName() {
        return this.userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }
}
