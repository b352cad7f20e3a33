package com.lorrabex.scan.greendao.entity;

import org.greenrobot.greendao.annotation.Entity;
import org.greenrobot.greendao.annotation.Generated;
import org.greenrobot.greendao.annotation.Id;

/**
 * 工厂版登录用户，登录接口返回后保存到本地数据库
 */
@Entity
public class FactoryUser {
    @Id(autoincrement = true)
    private Long id;
    // 服务端用户uid
    private Long uid;

    @Generated(hash = 1234358901)
    public FactoryUser(Long id, Long uid) {
        this.id = id;
        this.uid = uid;
    }

    @Generated(hash = -628309690)
    public FactoryUser() {
    }

    public Long getId() {
        return this.id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public Long getUid() {
        return this.uid;
    }

    public void setUid(Long uid) {
        this.uid = uid;
    }
}
