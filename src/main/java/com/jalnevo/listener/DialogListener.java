/*
 * Two no-argument callbacks, so any chosen value must be read from the caller's own state.
 */
package com.jalnevo.listener;

/**
 * 选择对话框的确定、取消回调
 */
public interface DialogListener {
    void okListener();

    void cancleListener();
}
