/** Stand-in for AutoFrameLayout of AndroidAutoLayout (com.zhy.autolayout), which no registry here serves: only its LayoutParams, which keep the px sizes written in XML so AutoLayoutHelper can scale them. */
package com.zhy.autolayout;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.FrameLayout;

import com.zhy.autolayout.utils.AutoLayoutHelper;

public class AutoFrameLayout extends FrameLayout {

    /**
     * The library's AutoFrameLayout calls AutoLayoutHelper.adjustChildren() while measuring and
     * builds its own LayoutParams for XML children; this one overrides neither, so it never scales
     * its children, and inflated children get plain FrameLayout.LayoutParams.
     */
    public AutoFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public static class LayoutParams extends FrameLayout.LayoutParams implements AutoLayoutHelper.AutoLayoutParams {
        // 按属性 id 升序排列, obtainStyledAttributes 要求如此
        private static final int[] ATTRS = {android.R.attr.layout_width, android.R.attr.layout_height,
                android.R.attr.layout_marginLeft, android.R.attr.layout_marginTop,
                android.R.attr.layout_marginRight, android.R.attr.layout_marginBottom};
        // XML 里以 px 写的 宽、高、左上右下外边距 (设计稿尺寸)，不是 px 的为 null
        private final Integer[] mDesignPx = new Integer[ATTRS.length];

        public LayoutParams(Context c, AttributeSet attrs) {
            super(c, attrs);
            TypedArray a = c.obtainStyledAttributes(attrs, ATTRS);
            TypedValue value = new TypedValue();
            for (int i = 0; i < ATTRS.length; i++) {
                if (a.getValue(i, value) && value.type == TypedValue.TYPE_DIMENSION
                        && value.getComplexUnit() == TypedValue.COMPLEX_UNIT_PX) {
                    mDesignPx[i] = (int) TypedValue.complexToFloat(value.data);
                }
            }
            a.recycle();
        }

        @Override
        public void adjust(float scaleX, float scaleY) {
            if (mDesignPx[0] != null) width = Math.round(mDesignPx[0] * scaleX);
            if (mDesignPx[1] != null) height = Math.round(mDesignPx[1] * scaleY);
            if (mDesignPx[2] != null) leftMargin = Math.round(mDesignPx[2] * scaleX);
            if (mDesignPx[3] != null) topMargin = Math.round(mDesignPx[3] * scaleY);
            if (mDesignPx[4] != null) rightMargin = Math.round(mDesignPx[4] * scaleX);
            if (mDesignPx[5] != null) bottomMargin = Math.round(mDesignPx[5] * scaleY);
        }
    }
}
