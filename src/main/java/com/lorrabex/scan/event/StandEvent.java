/*
 * Carries one integer site-status code given to its only constructor.
 */
package com.lorrabex.scan.event;

/**
 * 站点状态：10 更新站点状态(继续上传)，11 网络不可用
 */
public class StandEvent {
    public int type;

    public StandEvent(int type) {
        this.type = type;
    }
}
