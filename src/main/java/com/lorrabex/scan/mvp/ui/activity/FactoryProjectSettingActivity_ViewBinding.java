/*
 * Butter Knife binding for the settings screen. The constructor finds views in source, stores
 * twelve of them in the activity's fields and puts debounced click listeners on seven. unbind
 * undoes both steps once. Between construction and unbind the activity's bound fields refer to
 * live views; after unbind they are null, and this binding cannot be used again.
 */
package com.lorrabex.scan.mvp.ui.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.lorrabex.scan.R;
import com.mancj.materialsearchbar.MaterialSearchBar;

/**
 * Binds both modes of FactoryProjectSettingActivity (the settings list in ll_main and the background
 * music picker in rl_background_music_select) and sends clicks from seven views to target.OnClick.
 */
public class FactoryProjectSettingActivity_ViewBinding implements Unbinder {
  /**
   * Set by the constructor and cleared by unbind. A null here is how unbind detects that it has
   * already run.
   */
  private FactoryProjectSettingActivity target;

  /**
   * Views that are bound only for clicks are kept here so that unbind can take their listeners
   * off.
   */
  private View btnBackView;
  private View btnCancelView;
  private View llPhoneNumView;
  private View llBackgroundMusicView;
  private View llProjectDescriptionView;
  private View llProjectLabelView;
  private View tvSceneCorrelationSettingView;

  @UiThread
  public FactoryProjectSettingActivity_ViewBinding(FactoryProjectSettingActivity target) {
    // The decor view covers the whole window, so this form only works after the activity's content
    // view has been set.
    this(target, target.getWindow().getDecorView());
  }

  /**
   * source can be any view that contains all the ids. It is searched once for each of the nineteen
   * lookups.
   */
  @UiThread
  public FactoryProjectSettingActivity_ViewBinding(final FactoryProjectSettingActivity target, View source) {
    this.target = target;

    // Reused for each click-only view: the view is looked up, saved into its field and given its
    // listener before the next lookup.
    View view;
    // The findRequired* calls throw when the id is missing, so both modes must be in the layout.
    target.llMain = Utils.findRequiredViewAsType(source, R.id.ll_main, "field 'llMain'", LinearLayout.class);
    // The quoted description is used only in the error thrown when the id is missing or the view
    // has a different type.
    target.rlBackgroundMusicSelect = Utils.findRequiredViewAsType(source, R.id.rl_background_music_select, "field 'rlBackgroundMusicSelect'", RelativeLayout.class);
    target.llSelectedMusic = Utils.findRequiredViewAsType(source, R.id.ll_selected_music, "field 'llSelectedMusic'", LinearLayout.class);
    target.tvPhoneNum = Utils.findRequiredViewAsType(source, R.id.tv_phone_num, "field 'tvPhoneNum'", TextView.class);
    target.tvBackgroundMusic = Utils.findRequiredViewAsType(source, R.id.tv_background_music, "field 'tvBackgroundMusic'", TextView.class);
    target.tvProjectDescription = Utils.findRequiredViewAsType(source, R.id.tv_project_description, "field 'tvProjectDescription'", TextView.class);
    target.switchProjectOpened = Utils.findRequiredViewAsType(source, R.id.switch_project_opened, "field 'switchProjectOpened'", Switch.class);
    target.switchProjectOnline = Utils.findRequiredViewAsType(source, R.id.switch_project_online, "field 'switchProjectOnline'", Switch.class);
    target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.recyclerView, "field 'mRecyclerView'", RecyclerView.class);
    target.searchBar = Utils.findRequiredViewAsType(source, R.id.search_bar, "field 'searchBar'", MaterialSearchBar.class);
    target.tvSelectedMusic = Utils.findRequiredViewAsType(source, R.id.tv_selected_music, "field 'tvSelectedMusic'", TextView.class);
    target.tvTags = Utils.findRequiredViewAsType(source, R.id.tv_tags, "field 'tvTags'", TextView.class);
    // These views have no field on the target; they are looked up only to attach the click
    // handler. The debouncing listener drops a second click posted before the first is handled.
    view = Utils.findRequiredView(source, R.id.btn_back, "method 'OnClick'");
    btnBackView = view;
    // p0 is the clicked view, so target.OnClick can tell the seven sources apart only by the
    // view's id.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.OnClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_cancel, "method 'OnClick'");
    btnCancelView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.OnClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.ll_phone_num, "method 'OnClick'");
    llPhoneNumView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.OnClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.ll_background_music, "method 'OnClick'");
    llBackgroundMusicView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.OnClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.ll_project_description, "method 'OnClick'");
    llProjectDescriptionView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.OnClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.ll_project_label, "method 'OnClick'");
    llProjectLabelView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.OnClick(p0);
      }
    });
    // This is the last click view. Adding another one needs a new field, a listener block like
    // this one and a matching release in unbind.
    view = Utils.findRequiredView(source, R.id.tv_scene_correlation_setting, "method 'OnClick'");
    tvSceneCorrelationSettingView = view;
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
    // A local copy is taken so the field can be nulled before the views are released.
    FactoryProjectSettingActivity target = this.target;
    // A second unbind throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // After this, any activity code that reads these fields gets null, so unbind belongs where the
    // views are no longer used.
    target.llMain = null;
    target.rlBackgroundMusicSelect = null;
    target.llSelectedMusic = null;
    target.tvPhoneNum = null;
    target.tvBackgroundMusic = null;
    target.tvProjectDescription = null;
    target.switchProjectOpened = null;
    target.switchProjectOnline = null;
    target.mRecyclerView = null;
    target.searchBar = null;
    target.tvSelectedMusic = null;
    target.tvTags = null;

    // Removing the listeners lets the views stop holding the activity.
    btnBackView.setOnClickListener(null);
    // Each reference is dropped after its listener is removed, so this binding holds no view once
    // unbind returns.
    btnBackView = null;
    btnCancelView.setOnClickListener(null);
    btnCancelView = null;
    llPhoneNumView.setOnClickListener(null);
    llPhoneNumView = null;
    llBackgroundMusicView.setOnClickListener(null);
    llBackgroundMusicView = null;
    llProjectDescriptionView.setOnClickListener(null);
    llProjectDescriptionView = null;
    llProjectLabelView.setOnClickListener(null);
    llProjectLabelView = null;
    tvSceneCorrelationSettingView.setOnClickListener(null);
    tvSceneCorrelationSettingView = null;
  }
}
