/*
 * Styles NumberPicker's selection divider. The color setter, and the width setter before Android
 * 10 (Q), write NumberPicker's private fields by reflection and then invalidate to redraw; from Q
 * on, the width goes through the public setSelectionDividerHeight.
 */
package com.lorrabex.scan.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.NumberPicker;

import java.lang.reflect.Field;

/**
 * 可以设置分割线颜色和粗细的 NumberPicker
 */
public class AlpcerNumberPicker extends NumberPicker {

    public AlpcerNumberPicker(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setDividerColor(Drawable divider) {
        setPickerField("mSelectionDivider", divider);
        invalidate();
    }

    public void setDividerWidth(int width) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            setSelectionDividerHeight(width);
        } else {
            setPickerField("mSelectionDividerHeight", width);
            invalidate();
        }
    }

    private void setPickerField(String name, Object value) {
        try {
            Field field = NumberPicker.class.getDeclaredField(name);
            field.setAccessible(true);
            // The value must match the field's type: a Drawable for mSelectionDivider, an Integer
            // for mSelectionDividerHeight.
            field.set(this, value);
        } catch (NoSuchFieldException | IllegalAccessException e) {
            //系统不允许访问时保留默认分割线
        }
    }
}
