/*
 * Static helpers that build dialogs for an Activity: a progress dialog returned unshown, an
 * OK/Cancel dialog that forwards each button to one DialogListener method, and a single-choice
 * list that is shown and returned.
 */
package com.lorrabex.scan.custom;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;

import com.lorrabex.scan.R;
import com.jalnevo.listener.DialogListener;

/**
 * 常用对话框
 */
public class MyAlertDialog {

    /**
     * 进度框，由调用者 show
     */
    public static ProgressDialog progressDialog(Activity activity, int style, String message) {
        ProgressDialog progressDialog = new ProgressDialog(activity);
        progressDialog.setProgressStyle(style);
        progressDialog.setMessage(message);
        return progressDialog;
    }

    /**
     * 确定/取消选择框，titleId 为 0 时不显示标题
     */
    public static void chooseDialog(Activity activity, int titleId, String message, DialogListener listener) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity)
                .setMessage(message)
                .setPositiveButton(R.string.dialog_positive_button, (dialog, which) -> listener.okListener())
                .setNegativeButton(R.string.cancel, (dialog, which) -> listener.cancleListener());
        if (titleId != 0) {
            builder.setTitle(titleId);
        }
        // The dialog is not returned, so callers learn the choice only through listener.
        builder.show();
    }

    /**
     * 单选列表框，checkedItem 为 -1 时不选中任何一项
     */
    public static AlertDialog itemDialog(Activity activity, String[] items, int checkedItem,
                                         DialogInterface.OnClickListener listener) {
        // Picking an item does not close a single-choice dialog by itself, so the dialog is
        // returned for the caller to dismiss.
        return new AlertDialog.Builder(activity)
                .setSingleChoiceItems(items, checkedItem, listener)
                .show();
    }
}
