/*
 * One row of a popup list, either a text row or an image row; each constructor fills only its own
 * pair of fields and leaves the others at null or false.
 */
package com.lorrabex.scan.mvp.model.entity;

/**
 * 弹出窗口列表的一项：文字项(show)或图片项(imgDrawableId 为 R.drawable 的 id 字符串，data 为选项 key)
 */
public class PopupWindowAdapterData {
    public String show;
    public boolean isSelected;
    public String imgDrawableId;
    public String data;

    /**
     * Text row: imgDrawableId and data stay null.
     */
    public PopupWindowAdapterData(String show, boolean isSelected) {
        this.show = show;
        this.isSelected = isSelected;
    }

    /**
     * Image row: show stays null and isSelected false.
     */
    public PopupWindowAdapterData(String imgDrawableId, String data) {
        this.imgDrawableId = imgDrawableId;
        this.data = data;
    }
}
