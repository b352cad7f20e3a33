/*
 * Asks the user to confirm the THETA setup before a capture. OK calls onFragmentOk on the context
 * the dialog is attached to, and Cancel just closes it. The listener is held only between onAttach
 * and onDetach.
 */
package com.lorrabex.scan.mvp.ui.fragment;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;

import com.lorrabex.scan.R;

/**
 * 拍照前的提示: 打开热点、相机开机并连上热点, 确定后交给 OnFragmentInteractionListener
 */
public class ThetaTipFragment extends DialogFragment {

    public interface OnFragmentInteractionListener {
        void onFragmentOk();
    }

    private OnFragmentInteractionListener mListener;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The hosting activity must implement the interface, or attaching throws
        // ClassCastException.
        mListener = (OnFragmentInteractionListener) context;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return new AlertDialog.Builder(getActivity())
                .setTitle(R.string.loc_theta_tip_title)
                .setMessage(R.string.loc_theta_tip)
                .setNegativeButton(R.string.site_cancel, null)
                .setPositiveButton(R.string.site_ok, (dialog, which) -> mListener.onFragmentOk())
                .create();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Drops the activity reference, so the detached dialog fragment no longer holds it.
        mListener = null;
    }
}
