package com.jalnevo.listener;

/**
 * AccessPointsTask 的结果回调（主线程）。tag 为 "set"、"get" 或 "delete"：
 * set、delete 的 obj 为回复的 state（成功为 "done"），get 的 obj 为 AccessPoint，失败为 null。
 */
public interface AccessPointListener {
    void accessPointInfo(String tag, Object obj);
}
