/*
 * Binds ShowExceptionActivity's views. It looks up the cause text and the restart and exit buttons
 * in a source view, which is the activity's decor view by default. Clicks on the buttons go to the
 * activity's handlers, and the button references are kept so unbind can detach their listeners. A
 * lookup throws if a required view is missing from the layout.
 */
package com.lorrabex.scan.exception;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.lorrabex.scan.R;

public class ShowExceptionActivity_ViewBinding implements Unbinder {
    /**
     * Cleared by unbind; a null target means the bindings were already released.
     */
    private ShowExceptionActivity target;

    private View view2131821040;
    private View view2131821041;

    @UiThread
    public ShowExceptionActivity_ViewBinding(ShowExceptionActivity target) {
        this(target, target.getWindow().getDecorView());
    }

    @UiThread
    public ShowExceptionActivity_ViewBinding(final ShowExceptionActivity target, View source) {
        this.target = target;

        View view;
        target.tvCause = Utils.findRequiredViewAsType(source, R.id.tv_cause, "field 'tvCause'", TextView.class);
        view = Utils.findRequiredView(source, R.id.tv_restart, "method 'OnRestartClick'");
        view2131821040 = view;
        // The debouncing listener ignores rapid repeat taps, so a double tap does not run the
        // restart handler twice.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.OnRestartClick();
            }
        });
        view = Utils.findRequiredView(source, R.id.tv_out, "method 'OnOutClick'");
        view2131821041 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.OnOutClick();
            }
        });
    }

    @Override
    @CallSuper
    public void unbind() {
        ShowExceptionActivity target = this.target;
        // A second unbind throws instead of silently doing nothing.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.tvCause = null;

        // Removing the listeners drops the anonymous classes' references back to the activity.
        view2131821040.setOnClickListener(null);
        view2131821040 = null;
        view2131821041.setOnClickListener(null);
        view2131821041 = null;
    }
}
