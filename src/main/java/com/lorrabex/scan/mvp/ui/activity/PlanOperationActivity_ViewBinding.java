/*
 * Lookups run against one root view, by default the activity's decor view, and fill fifteen fields
 * of PlanOperationActivity. Eight of the thirteen clickable views are also stored as fields, while
 * five are kept only here. Every listener forwards the tapped view to the same OnClick, so the
 * activity must tell them apart by id.
 */
package com.lorrabex.scan.mvp.ui.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.lorrabex.scan.R;
import com.lorrabex.scan.widget.PlanOperationView;

/**
 * Binds the views of PlanOperationActivity to its fields and sends clicks from thirteen views to
 * target.OnClick. unbind() undoes both, so the activity is not held by the views after teardown.
 */
public class PlanOperationActivity_ViewBinding implements Unbinder {
  /**
   * Set at construction and cleared by unbind; null signals that the bindings are gone.
   */
  private PlanOperationActivity target;

  /**
   * One reference per clickable view, used only by unbind to remove its listener.
   */
  private View btnThetaView;
  private View btnCancelView;
  private View btnOkView;
  private View btnLinkMarkView;
  private View btnTakePhotoView;
  private View tvPreviewView;
  private View btnUploadView;
  private View tvScaleView;
  private View btnProjectSettingView;
  private View btnImportPicturesView;
  private View btnLabelAddView;
  private View tvLabelView;
  private View btnImportPlanView;

  @UiThread
  public PlanOperationActivity_ViewBinding(PlanOperationActivity target) {
    // Binds against the decor view, so the ids may sit anywhere in the activity's layout.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public PlanOperationActivity_ViewBinding(final PlanOperationActivity target, View source) {
    // target is final so the anonymous listeners can capture it.
    this.target = target;

    View view;
    // The findRequired* calls throw when the id is missing from activity_plan_operation. The
    // debouncing listener drops a second click posted before the first is handled.
    view = Utils.findRequiredView(source, R.id.btn_theta, "field 'btnTheta' and method 'OnClick'");
    // castView throws, naming the field, if the found view is not an ImageView.
    target.btnTheta = Utils.castView(view, R.id.btn_theta, "field 'btnTheta'", ImageView.class);
    btnThetaView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        // The clicked view itself is passed, so OnClick switches on its id.
        target.OnClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_cancel, "field 'btnCancel' and method 'OnClick'");
    target.btnCancel = Utils.castView(view, R.id.btn_cancel, "field 'btnCancel'", ImageView.class);
    btnCancelView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.OnClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_ok, "field 'btnOk' and method 'OnClick'");
    target.btnOk = Utils.castView(view, R.id.btn_ok, "field 'btnOk'", ImageView.class);
    btnOkView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.OnClick(p0);
      }
    });
    // Views with no click handling are bound only as fields, with no listener to remove later.
    target.llLabelAdd = Utils.findRequiredViewAsType(source, R.id.ll_label_add, "field 'llLabelAdd'", LinearLayout.class);
    view = Utils.findRequiredView(source, R.id.btn_link_mark, "field 'btnLinkMark' and method 'OnClick'");
    target.btnLinkMark = Utils.castView(view, R.id.btn_link_mark, "field 'btnLinkMark'", ImageView.class);
    btnLinkMarkView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.OnClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_take_photo, "field 'btnTakePhoto' and method 'OnClick'");
    // Unlike the other clickable fields here, btn_take_photo must be a Button.
    target.btnTakePhoto = Utils.castView(view, R.id.btn_take_photo, "field 'btnTakePhoto'", Button.class);
    btnTakePhotoView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.OnClick(p0);
      }
    });
    target.tvCheckedImg = Utils.findRequiredViewAsType(source, R.id.tv_checked_img, "field 'tvCheckedImg'", TextView.class);
    view = Utils.findRequiredView(source, R.id.tv_preview, "field 'tvPreview' and method 'OnClick'");
    target.tvPreview = Utils.castView(view, R.id.tv_preview, "field 'tvPreview'", TextView.class);
    tvPreviewView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.OnClick(p0);
      }
    });
    target.tvThetaState = Utils.findRequiredViewAsType(source, R.id.tv_theta_state, "field 'tvThetaState'", TextView.class);
    view = Utils.findRequiredView(source, R.id.btn_upload, "field 'btnUpload' and method 'OnClick'");
    target.btnUpload = Utils.castView(view, R.id.btn_upload, "field 'btnUpload'", ImageView.class);
    btnUploadView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.OnClick(p0);
      }
    });
    target.llUpload = Utils.findRequiredViewAsType(source, R.id.ll_upload, "field 'llUpload'", LinearLayout.class);
    view = Utils.findRequiredView(source, R.id.tv_scale, "field 'tvScale' and method 'OnClick'");
    target.tvScale = Utils.castView(view, R.id.tv_scale, "field 'tvScale'", TextView.class);
    tvScaleView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.OnClick(p0);
      }
    });
    target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.recyclerView, "field 'mRecyclerView'", RecyclerView.class);
    // The field named pictureOperationView is filled from plan_operation_view and must be a
    // PlanOperationView.
    target.pictureOperationView = Utils.findRequiredViewAsType(source, R.id.plan_operation_view, "field 'pictureOperationView'", PlanOperationView.class);
    target.tvProjectName = Utils.findRequiredViewAsType(source, R.id.tv_project_name, "field 'tvProjectName'", TextView.class);
    // These views have no field on the target; they are looked up only to attach the click
    // handler, so this reference is their only handle for unbind.
    view = Utils.findRequiredView(source, R.id.btn_project_setting, "method 'OnClick'");
    btnProjectSettingView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.OnClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_import_pictures, "method 'OnClick'");
    btnImportPicturesView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.OnClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_label_add, "method 'OnClick'");
    btnLabelAddView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.OnClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_label, "method 'OnClick'");
    tvLabelView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.OnClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_import_plan, "method 'OnClick'");
    btnImportPlanView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.OnClick(p0);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    PlanOperationActivity target = this.target;
    // A second unbind throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Fields are nulled in the order they were bound; the five listener-only views have no field
    // to clear.
    target.btnTheta = null;
    target.btnCancel = null;
    target.btnOk = null;
    target.llLabelAdd = null;
    target.btnLinkMark = null;
    target.btnTakePhoto = null;
    target.tvCheckedImg = null;
    target.tvPreview = null;
    target.tvThetaState = null;
    target.btnUpload = null;
    target.llUpload = null;
    target.tvScale = null;
    target.mRecyclerView = null;
    target.pictureOperationView = null;
    target.tvProjectName = null;

    // Removing the listeners lets the views stop holding the activity.
    btnThetaView.setOnClickListener(null);
    // Each reference is dropped right after its listener, leaving nothing for a later call to
    // reuse.
    btnThetaView = null;
    btnCancelView.setOnClickListener(null);
    btnCancelView = null;
    btnOkView.setOnClickListener(null);
    btnOkView = null;
    btnLinkMarkView.setOnClickListener(null);
    btnLinkMarkView = null;
    btnTakePhotoView.setOnClickListener(null);
    btnTakePhotoView = null;
    tvPreviewView.setOnClickListener(null);
    tvPreviewView = null;
    btnUploadView.setOnClickListener(null);
    btnUploadView = null;
    tvScaleView.setOnClickListener(null);
    tvScaleView = null;
    btnProjectSettingView.setOnClickListener(null);
    btnProjectSettingView = null;
    btnImportPicturesView.setOnClickListener(null);
    btnImportPicturesView = null;
    btnLabelAddView.setOnClickListener(null);
    btnLabelAddView = null;
    tvLabelView.setOnClickListener(null);
    tvLabelView = null;
    btnImportPlanView.setOnClickListener(null);
    // After this, the binding holds no views and no target.
    btnImportPlanView = null;
  }
}
