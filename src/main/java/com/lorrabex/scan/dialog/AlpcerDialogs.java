/*
 * Builds bottom-sheet dialogs that let the user pick from one list or from three side-by-side
 * lists of strings, and reports back the chosen positions. Each method inflates its layout and
 * sets up every picker the same way: no wrap-around, blocked focus, index range 0 to length-1,
 * starting at 0, and a light-grey 1dp divider. Cancel and confirm both dismiss the dialog and then
 * call the optional callback. The dialog is shown before it is returned. Callbacks receive
 * positions in the supplied arrays, not the strings.
 */
package com.lorrabex.scan.dialog;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.support.design.widget.BottomSheetDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.lorrabex.scan.R;
import com.lorrabex.scan.utils.DensityUtil;
import com.lorrabex.scan.widget.AlpcerNumberPicker;

public class AlpcerDialogs {
    //单滚动窗弹框
    public static BottomSheetDialog showSinglePicker(Context context, NumberPicker.OnValueChangeListener listener, PickerCallback callback, String... value) {
        if (value.length == 0) return null;
        final BottomSheetDialog dialog = new BottomSheetDialog(context);
        View dialogView = LayoutInflater.from(context).inflate(R.layout.dialog_alpcer_single_picker, null);
        final AlpcerNumberPicker picker = (AlpcerNumberPicker) dialogView.findViewById(R.id.picker);
        final TextView tvCancel = (TextView) dialogView.findViewById(R.id.tv_cancel);
        final TextView tvConfirm = (TextView) dialogView.findViewById(R.id.tv_confirm);
        picker.setWrapSelectorWheel(false);
        // Blocking descendant focus keeps the picker's inner text field from taking focus, so
        // tapping it does not start keyboard editing.
        picker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
        picker.setDisplayedValues(value);
        picker.setMinValue(0);
        // The range is tied to the array length, so position i always shows value[i].
        picker.setMaxValue(value.length - 1);
        picker.setValue(0);
        picker.setOnValueChangedListener(listener);
        picker.setDividerColor(new ColorDrawable(Color.parseColor("#E6E6E6")));
        picker.setDividerWidth(DensityUtil.dip2px(context, 1));
        dialog.setContentView(dialogView);
        tvCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                if (callback != null) {
                    callback.onCancel();
                }
            }
        });
        tvConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismissing first means the callback runs while the sheet is already closing. A
                // null callback just closes the dialog.
                dialog.dismiss();
                if (callback != null) {
                    // Passes the index, not the string, so callers must map it back into their own
                    // array.
                    callback.onConfirm(picker.getValue());
                }

            }
        });
        dialog.show();
        return dialog;
    }

    //三滚动窗弹框
    public static BottomSheetDialog showTriplePicker(Context context, TriplePickerCallback callback, String[] year, String[] month, String[] day) {
        // Returns null without building anything if any of the three arrays is null.
        if(year == null || month == null || day == null) return null;
        final BottomSheetDialog dialog = new BottomSheetDialog(context);
        View dialogView = LayoutInflater.from(context).inflate(R.layout.dialog_alpcer_triple_picker, null);
        final TextView tvCancel = (TextView) dialogView.findViewById(R.id.tv_cancel);
        final TextView tvConfirm = (TextView) dialogView.findViewById(R.id.tv_confirm);
        // The three pickers are configured separately and get no value listener, so their
        // positions are read only when confirm is tapped.
        final AlpcerNumberPicker picker1 = (AlpcerNumberPicker) dialogView.findViewById(R.id.picker1);
        final AlpcerNumberPicker picker2 = (AlpcerNumberPicker) dialogView.findViewById(R.id.picker2);
        final AlpcerNumberPicker picker3 = (AlpcerNumberPicker) dialogView.findViewById(R.id.picker3);
        picker1.setWrapSelectorWheel(false);
        picker1.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
        picker1.setDisplayedValues(year);
        picker1.setMinValue(0);
        picker1.setMaxValue(year.length - 1);
        picker1.setValue(0);
        picker1.setDividerColor(new ColorDrawable(Color.parseColor("#E6E6E6")));
        picker1.setDividerWidth(DensityUtil.dip2px(context, 1));
        picker2.setWrapSelectorWheel(false);
        picker2.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
        picker2.setDisplayedValues(month);
        picker2.setMinValue(0);
        picker2.setMaxValue(month.length - 1);
        picker2.setValue(0);
        picker2.setDividerColor(new ColorDrawable(Color.parseColor("#E6E6E6")));
        picker2.setDividerWidth(DensityUtil.dip2px(context, 1));
        picker3.setWrapSelectorWheel(false);
        picker3.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
        picker3.setDisplayedValues(day);
        picker3.setMinValue(0);
        picker3.setMaxValue(day.length - 1);
        picker3.setValue(0);
        picker3.setDividerColor(new ColorDrawable(Color.parseColor("#E6E6E6")));
        picker3.setDividerWidth(DensityUtil.dip2px(context, 1));
        dialog.setContentView(dialogView);
        tvCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                if (callback != null) {
                    callback.onCancel();
                }
            }
        });
        tvConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                if (callback != null) {
                    // Indexes go out in picker order. For example, picking the second year, the
                    // first month and the tenth day passes (1, 0, 9).
                    callback.onConfirm(picker1.getValue(), picker2.getValue(), picker3.getValue());
                }

            }
        });
        dialog.show();
        return dialog;
    }

    /**
     * Callback for the single picker; onConfirm gets the selected index into the value array.
     */
    public interface PickerCallback{
        void onConfirm(int value);
        void onCancel();

    }
    /**
     * Callback for the triple picker; each argument is an index into the matching array, not a
     * parsed year, month or day.
     */
    public interface TriplePickerCallback{
        void onConfirm(int year, int month, int day);
        void onCancel();
    }
}
