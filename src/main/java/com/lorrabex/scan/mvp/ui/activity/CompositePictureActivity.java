package com.lorrabex.scan.mvp.ui.activity;

/**
 * 合成图界面; 这里只有它的手势模式(设置 gesture_list_preference 的 1、2、3), 供点云图界面使用
 */
public class CompositePictureActivity {

    public enum GESTURE_MODE {
        DEFAULT, TWO, THREE
    }
}
