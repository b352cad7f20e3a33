/*
 * Connects FactoryOperationActivity to its layout. Each view the activity needs is looked up by id
 * under a root view, cast to the declared widget type and stored in the activity's field. Twelve
 * clickable views are routed to the activity's single OnClick(View) handler, which tells them
 * apart by the view passed in. The binder keeps its own reference to every clickable view so that
 * unbind() can detach each listener, including the three views that have no field in the activity.
 * After unbind() the activity's bound fields are all null, and a second call throws.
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
import com.lorrabex.scan.widget.PictureOperationView;

public class FactoryOperationActivity_ViewBinding implements Unbinder {
  /**
   * The activity whose fields are filled. unbind() clears it and also uses it as the marker that
   * bindings are still live.
   */
  private FactoryOperationActivity target;

  /**
   * These clickable views are held only so unbind() can remove their listeners. The last three
   * have no matching activity field, so this is the binder's only reference to them.
   */
  private View btnOkView;
  private View btnCancelView;
  private View btnLinkMapView;
  private View btnLinkMarkView;
  private View btnLabelSelectView;
  private View btnUploadView;
  private View btnBluetoothView;
  private View btnThetaView;
  private View btnTakePhotoView;
  private View btnProjectSettingView;
  private View btnImportPicturesView;
  private View btnLabelAddView;

  @UiThread
  public FactoryOperationActivity_ViewBinding(FactoryOperationActivity target) {
    // Searches from the window's decor view, so every id below must already exist in the
    // activity's content view when this runs.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public FactoryOperationActivity_ViewBinding(final FactoryOperationActivity target, View source) {
    this.target = target;

    View view;
    // findRequiredViewAsType throws an IllegalStateException naming the quoted field when the id
    // is absent from source, so a layout change fails here at bind time instead of later as a null
    // field.
    target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.recyclerView, "field 'mRecyclerView'", RecyclerView.class);
    // Clickable views are fetched in two steps: first as a plain View for the listener, then cast
    // for the field. The description string is the text used in the exception if the id is
    // missing.
    view = Utils.findRequiredView(source, R.id.btn_ok, "field 'btnOk' and method 'OnClick'");
    target.btnOk = Utils.castView(view, R.id.btn_ok, "field 'btnOk'", ImageView.class);
    btnOkView = view;
    // DebouncingOnClickListener drops a click that arrives while a previous one is still being
    // dispatched, so a rapid double tap reaches OnClick once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        // Every clickable view shares this handler, and the activity distinguishes them by p0's
        // id.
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
    view = Utils.findRequiredView(source, R.id.btn_link_map, "field 'btnLinkMap' and method 'OnClick'");
    target.btnLinkMap = Utils.castView(view, R.id.btn_link_map, "field 'btnLinkMap'", Button.class);
    btnLinkMapView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.OnClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_link_mark, "field 'btnLinkMark' and method 'OnClick'");
    target.btnLinkMark = Utils.castView(view, R.id.btn_link_mark, "field 'btnLinkMark'", ImageView.class);
    btnLinkMarkView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.OnClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_label_select, "field 'btnLabelSelect' and method 'OnClick'");
    target.btnLabelSelect = Utils.castView(view, R.id.btn_label_select, "field 'btnLabelSelect'", ImageView.class);
    btnLabelSelectView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.OnClick(p0);
      }
    });
    // llLabelAdd is bound without a listener; the clickable label-add control is the separate
    // btn_label_add view wired at the end.
    target.llLabelAdd = Utils.findRequiredViewAsType(source, R.id.ll_label_add, "field 'llLabelAdd'", LinearLayout.class);
    view = Utils.findRequiredView(source, R.id.btn_upload, "field 'btnUpload' and method 'OnClick'");
    target.btnUpload = Utils.castView(view, R.id.btn_upload, "field 'btnUpload'", ImageView.class);
    btnUploadView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.OnClick(p0);
      }
    });
    target.tvHeadImg = Utils.findRequiredViewAsType(source, R.id.tv_head_img, "field 'tvHeadImg'", TextView.class);
    target.tvWorkingImg = Utils.findRequiredViewAsType(source, R.id.tv_working_img, "field 'tvWorkingImg'", TextView.class);
    target.tvThetaState = Utils.findRequiredViewAsType(source, R.id.tv_theta_state, "field 'tvThetaState'", TextView.class);
    view = Utils.findRequiredView(source, R.id.btn_bluetooth, "field 'btnBluetooth' and method 'OnClick'");
    target.btnBluetooth = Utils.castView(view, R.id.btn_bluetooth, "field 'btnBluetooth'", ImageView.class);
    btnBluetoothView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.OnClick(p0);
      }
    });
    target.tvBluetoothState = Utils.findRequiredViewAsType(source, R.id.tv_bluetooth_state, "field 'tvBluetoothState'", TextView.class);
    view = Utils.findRequiredView(source, R.id.btn_theta, "field 'btnTheta' and method 'OnClick'");
    target.btnTheta = Utils.castView(view, R.id.btn_theta, "field 'btnTheta'", ImageView.class);
    btnThetaView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.OnClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_take_photo, "field 'btnTakePhoto' and method 'OnClick'");
    target.btnTakePhoto = Utils.castView(view, R.id.btn_take_photo, "field 'btnTakePhoto'", Button.class);
    btnTakePhotoView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.OnClick(p0);
      }
    });
    target.pictureOperationView = Utils.findRequiredViewAsType(source, R.id.picture_operation_view, "field 'pictureOperationView'", PictureOperationView.class);
    target.tvProjectName = Utils.findRequiredViewAsType(source, R.id.tv_project_name, "field 'tvProjectName'", TextView.class);
    target.llBluetoothState = Utils.findRequiredViewAsType(source, R.id.ll_bluetooth_state, "field 'llBluetoothState'", LinearLayout.class);
    // These three ids only trigger OnClick and have no field in the activity, so the description
    // names just the method and no castView step follows.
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
  }

  @Override
  @CallSuper
  public void unbind() {
    // Copying target and nulling the field before any other work makes a second unbind() throw
    // instead of touching the activity again.
    FactoryOperationActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // After this, any activity code that reads these fields sees null.
    target.mRecyclerView = null;
    target.btnOk = null;
    target.btnCancel = null;
    target.btnLinkMap = null;
    target.btnLinkMark = null;
    target.btnLabelSelect = null;
    target.llLabelAdd = null;
    target.btnUpload = null;
    target.tvHeadImg = null;
    target.tvWorkingImg = null;
    target.tvThetaState = null;
    target.btnBluetooth = null;
    target.tvBluetoothState = null;
    target.btnTheta = null;
    target.btnTakePhoto = null;
    target.pictureOperationView = null;
    target.tvProjectName = null;
    target.llBluetoothState = null;

    // Each listener captures the activity, so it is detached from its view before the reference is
    // dropped. Without this, the views would keep calling OnClick on an unbound activity.
    btnOkView.setOnClickListener(null);
    btnOkView = null;
    btnCancelView.setOnClickListener(null);
    btnCancelView = null;
    btnLinkMapView.setOnClickListener(null);
    btnLinkMapView = null;
    btnLinkMarkView.setOnClickListener(null);
    btnLinkMarkView = null;
    btnLabelSelectView.setOnClickListener(null);
    btnLabelSelectView = null;
    btnUploadView.setOnClickListener(null);
    btnUploadView = null;
    btnBluetoothView.setOnClickListener(null);
    btnBluetoothView = null;
    btnThetaView.setOnClickListener(null);
    btnThetaView = null;
    btnTakePhotoView.setOnClickListener(null);
    btnTakePhotoView = null;
    btnProjectSettingView.setOnClickListener(null);
    btnProjectSettingView = null;
    btnImportPicturesView.setOnClickListener(null);
    btnImportPicturesView = null;
    btnLabelAddView.setOnClickListener(null);
    btnLabelAddView = null;
  }
}
