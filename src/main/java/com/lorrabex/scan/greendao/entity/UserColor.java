package com.lorrabex.scan.greendao.entity;

import org.greenrobot.greendao.annotation.Entity;
import org.greenrobot.greendao.annotation.Generated;
import org.greenrobot.greendao.annotation.Id;

/**
 * 项目中工作人员及其颜色
 */
@Entity
public class UserColor {
    @Id(autoincrement = true)
    private Long id;
    // 工作人员id
    private long userId;
    // 该工作人员站点的颜色
    private int color;

    @Generated(hash = 1437476161)
    public UserColor(Long id, long userId, int color) {
        this.id = id;
        this.userId = userId;
        this.color = color;
    }

    @Generated(hash = 2093844893)
    public UserColor() {
    }

    public Long getId() {
        return this.id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public long getUserId() {
        return this.userId;
    }

    public void setUserId(long userId) {
        this.userId = userId;
    }

    public int getColor() {
        return this.color;
    }

    public void setColor(int color) {
        this.color = color;
    }
}
