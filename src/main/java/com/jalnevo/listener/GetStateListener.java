package com.jalnevo.listener;

/**
 * GetThetaResultTask 的结果回调（主线程）。type 为创建任务时的请求码，决定 rlt 的类型。
 */
public interface GetStateListener {
    void getState(Object rlt, int type);
}
