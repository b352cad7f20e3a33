/*
 * Shows an XY plan image in a cropping view and lets the user choose a line colour and a px/m
 * scale, then crop, name and save the result. initData reads the intent extras and shows a
 * progress dialog, wires up the spinners and asks the presenter to read the file. It then applies
 * the gesture mode from preferences. The contract's view methods put the image, the size texts and
 * the progress text on screen. killMyself ends the activity by either posting a refresh event or
 * setting a result code. The toggle handlers keep cut mode and drag-parent mode from being on at
 * the same time.
 */
package com.lorrabex.scan.mvp.ui.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.annotation.NonNull;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckedTextView;
import android.widget.Spinner;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.afollestad.materialdialogs.MaterialDialog;
import com.lorrabex.scan.R;
import com.lorrabex.scan.base.BaseUrl;
import com.lorrabex.scan.di.component.DaggerDrawXyNewComponent;
import com.lorrabex.scan.di.module.DrawXyNewModule;
import com.lorrabex.scan.event.RefreshImgEvent;
import com.lorrabex.scan.mvp.contract.DrawXyNewContract;
import com.lorrabex.scan.mvp.presenter.DrawXyNewPresenter;
import com.lorrabex.scan.widget.CropPicView;
import com.jess.arms.base.BaseActivity;
import com.jess.arms.di.component.AppComponent;
import com.jess.arms.utils.Preconditions;
import com.jess.arms.utils.UiUtils;
import com.trello.rxlifecycle2.LifecycleTransformer;

import org.simple.eventbus.EventBus;

/**
 * 导入XY平面图
 */
public class DrawXyNewActivity extends BaseActivity<DrawXyNewPresenter> implements DrawXyNewContract.View {

    /**
     * These fields are filled by the binding class and are valid only between binding and unbind.
     */
    @BindView(R.id.color_spinner) Spinner colorSpinner;
    @BindView(R.id.px_spinner) Spinner pxSpinner;
    @BindView(R.id.toolbar) Toolbar mToolbar;
    @BindView(R.id.px_num) TextView pxText;
    @BindView(R.id.wh_num) TextView whText;
    @BindView(R.id.ctv_drag_parent) CheckedTextView ctvDragParent;
    @BindView(R.id.ctv_cut_edge) CheckedTextView ctvCutEdge;
    @BindView(R.id.crop_pic_view) CropPicView mCropPicView;

    private ProgressDialog mProgressDialog;
    /**
     * Intent extra key for the file path that initData passes to startRead.
     */
    public static String FILE_URI = "FILE_URI";
    /**
     * Forwarded unchanged to saveLoaclPic when saving.
     */
    private boolean isMerge;
    private String projectName;
    /**
     * killMyself calls equals on this value, so the "type" extra must be supplied.
     */
    private String type;
    /**
     * Defaults to 0 when the extra is missing. Also used to suggest a picture name.
     */
    private long projectId;


    //手势模式
    private GESTURE_MODE mode;


    /**
     * Last colour string chosen in the colour spinner.
     */
    private String color;

    /**
     * Injects this activity's dependencies, including the presenter that initData uses, with this
     * activity passed to the module as the view.
     */
    @Override public void setupActivityComponent(AppComponent appComponent) {
        DaggerDrawXyNewComponent
                .builder()
                .appComponent(appComponent)
                .drawXyNewModule(new DrawXyNewModule(this))
                .build()
                .inject(this);
    }

    @Override public int initView(Bundle savedInstanceState) {
        return R.layout.activity_draw_xy_new;
    }

    @Override public void initData(Bundle savedInstanceState) {
        // When APP_STATUS is anything other than 1, BaseUrl.changeNet runs before any reading
        // starts.
        if (BaseUrl.APP_STATUS != 1) {
            BaseUrl.changeNet(this);
        }
        String filePath = getIntent().getStringExtra(FILE_URI);
        projectName = getIntent().getStringExtra("projectName");
        projectId = getIntent().getLongExtra("projectId", 0);
        isMerge = getIntent().getBooleanExtra("isMerge", false);
        type = getIntent().getStringExtra("type");
        // The order matters. initTitle shows the progress dialog before startRead begins. The
        // spinner listeners are installed before reading so their initial selections reach the
        // presenter.
        initTitle();
        initSpinner();
        mPresenter.setActivity(this);
        // Whatever the FILE_URI extra holds is passed through, including null if it was not
        // supplied.
        mPresenter.startRead(filePath);
        getGestureSettings();

    }

    @Override protected void onResume() {
        super.onResume();
    }

    @Override protected void onPause() {
        super.onPause();
    }

    /**
     * initTitle  init the toolbar.
     */
    private void initTitle() {
        setSupportActionBar(mToolbar);
        // String concatenation yields a title starting with "null" when the projectName extra is
        // absent.
        setTitle(projectName + getString(R.string.xy_plan));
        // The dialog is indeterminate and not cancelable, so it stays until hideLoading dismisses
        // it.
        mProgressDialog = ProgressDialog.show(this,
                "", getString(R.string.read_xy), true, false);
        mToolbar.setNavigationIcon(R.drawable.ic_arrow_back_black_24dp);
        // The toolbar arrow goes through onBackPressed, so it gets the same exit confirmation as
        // the system back key.
        mToolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View view) {
                onBackPressed();
            }
        });
    }

    private void initSpinner() {
        final String[] colors = getResources().getStringArray(R.array.colors);
        ArrayAdapter<String> colorAdapter = new ArrayAdapter<>(this, R.layout.spinner_text , colors);
        colorAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        colorSpinner.setAdapter(colorAdapter);
        colorSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // The adapter position maps straight into the colors array. removeBitmap gets -1
                // here, while the scale spinner passes its own position.
                color = colors[i];
                mPresenter.setColor(color);
                mPresenter.removeBitmap(-1);
            }

            @Override public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        final String[] pxs = getResources().getStringArray(R.array.pxs);
        ArrayAdapter<String> pxAdapter = new ArrayAdapter<>(this, R.layout.spinner_text, pxs);
        pxAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        pxSpinner.setAdapter(pxAdapter);
        pxSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // Resets the crop view's scale before the new px/m value is applied.
                mCropPicView.setScaleY(1);
                mCropPicView.setScaleX(1);
                // Strips the "px/m" suffix before parsing, so an entry such as "50px/m" becomes
                // 50.0. Any other text left in an entry makes Float.valueOf throw
                // NumberFormatException.
                String spx = pxs[i].replace("px/m", "");
                float px = Float.valueOf(spx);
                mPresenter.setPx(px);
                mPresenter.removeBitmap(i);
            }

            @Override public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
    }

    private void getGestureSettings() {
        // Falls back to "3" when the preference was never set.
        String gestureMode = PreferenceManager.getDefaultSharedPreferences(this)
                .getString("gesture_list_preference", "3");
        // A stored value other than "1", "2" or "3" leaves the mode at DEFAULT.
        mode = GESTURE_MODE.DEFAULT;
        switch (gestureMode) {
            case "1":
                mode = GESTURE_MODE.DEFAULT;
                break;
            case "2":
                mode = GESTURE_MODE.TWO;
                break;
            case "3":
                mode = GESTURE_MODE.THREE;
                // In mode THREE the drag-parent toggle is hidden, and onClick ignores it.
                ctvDragParent.setVisibility(View.GONE);
                break;
        }
        mCropPicView.setGestureMode(mode);
    }

    @OnClick({R.id.ok_img, R.id.ctv_cut_edge, R.id.ctv_drag_parent})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.ok_img:
                // A null result means nothing has been cut yet. The user gets a message and no
                // naming dialog opens.
                Bitmap bitmap = mCropPicView.cropBitmap();
                if (bitmap ==  null) {
                    showMessage(getString(R.string.please_cut));
                    return;
                }
                showInputDialog(bitmap);
                break;
            case R.id.ctv_cut_edge:
                // All three mode branches act the same way. Cut mode flips, and drag-parent mode
                // is always turned off in both the checkbox and the crop view.
                if (mode == GESTURE_MODE.DEFAULT) {
                    if (ctvCutEdge.isChecked()) {
                        ctvCutEdge.setChecked(false);
                        ctvDragParent.setChecked(false);
                        mCropPicView.setCutMod(false);
                        mCropPicView.setParentMode(false);
                    } else {
                        ctvCutEdge.setChecked(true);
                        ctvDragParent.setChecked(false);
                        mCropPicView.setCutMod(true);
                        mCropPicView.setParentMode(false);
                    }
                } else if (mode == GESTURE_MODE.TWO) {
                    if (ctvCutEdge.isChecked()) {
                        ctvCutEdge.setChecked(false);
                        ctvDragParent.setChecked(false);
                        mCropPicView.setCutMod(false);
                        mCropPicView.setParentMode(false);
                    } else {
                        ctvCutEdge.setChecked(true);
                        ctvDragParent.setChecked(false);
                        mCropPicView.setCutMod(true);
                        mCropPicView.setParentMode(false);
                    }
                } else {
                    if (ctvCutEdge.isChecked()) {
                        mCropPicView.setCutMod(false);
                        mCropPicView.setParentMode(false);
                        ctvCutEdge.setChecked(false);
                        ctvDragParent.setChecked(false);
                    } else {
                        mCropPicView.setCutMod(true);
                        mCropPicView.setParentMode(false);
                        ctvCutEdge.setChecked(true);
                        ctvDragParent.setChecked(false);
                    }
                }

                break;
            case R.id.ctv_drag_parent:
                // Only DEFAULT and TWO handle this toggle. In THREE a click changes nothing.
                // Turning drag-parent on also turns cut mode off.
                if (mode == GESTURE_MODE.DEFAULT) {
                    if (ctvDragParent.isChecked()) {
                        ctvCutEdge.setChecked(false);
                        ctvDragParent.setChecked(false);
                        mCropPicView.setCutMod(false);
                        mCropPicView.setParentMode(false);
                    } else {
                        ctvCutEdge.setChecked(false);
                        ctvDragParent.setChecked(true);
                        mCropPicView.setCutMod(false);
                        mCropPicView.setParentMode(true);
                    }
                } else if (mode == GESTURE_MODE.TWO) {
                    if (ctvDragParent.isChecked()) {
                        ctvCutEdge.setChecked(false);
                        ctvDragParent.setChecked(false);
                        mCropPicView.setCutMod(false);
                        mCropPicView.setParentMode(false);
                    } else {
                        ctvCutEdge.setChecked(false);
                        ctvDragParent.setChecked(true);
                        mCropPicView.setCutMod(false);
                        mCropPicView.setParentMode(true);
                    }
                }
                break;
        }
    }

    private void showInputDialog(Bitmap bitmap) {
        // The input is prefilled with the presenter's suggested name for projectId, and the false
        // argument disallows empty input. The text is read in onPositive, so the InputCallback is
        // left empty.
        new MaterialDialog.Builder(DrawXyNewActivity.this)
                .title(R.string.picture_name)
                .input(getString(R.string.picture_name_input), mPresenter.getPictureName(projectId),
                    false, new MaterialDialog.InputCallback() {
                            @Override public void onInput(@NonNull MaterialDialog dialog, CharSequence charSequence) {
                            }
                        })
                .positiveText(R.string.define)
                .negativeText(R.string.cancel)
                .canceledOnTouchOutside(false)
                .onPositive((dialog, which) -> {
                    // Shows or reuses the progress dialog before the save starts.
                    setDialogStr(getString(R.string.save_local));
                    // Appending "" turns the Editable into a String.
                    String str = dialog.getInputEditText().getText() + "";
                    mPresenter.saveLoaclPic(projectId, projectName, str,
                            bitmap, isMerge);
                }).show().getWindow()
                .setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
    }

    @Override public void setBitmap(Bitmap bitmap) {
        mCropPicView.setImageBitmap(bitmap);
    }

    @Override public void setPxText(String pxTxt) {
        pxText.setText(pxTxt);
    }

    @Override public void setWhText(String whTxt) {
        whText.setText(whTxt);
    }

    @Override public void showLoading() {
    }

    /**
     * There are three cases. A dialog already showing only gets new text. With no dialog yet, one
     * is created. A dismissed dialog gets new text and is shown again.
     */
    @Override public void setDialogStr(String s) {
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            mProgressDialog.setMessage(s);
        } else if(mProgressDialog == null) {
            mProgressDialog = ProgressDialog.show(this,
                    "", s, true, false);
        } else if (mProgressDialog != null && !mProgressDialog.isShowing()) {
            mProgressDialog.setMessage(s);
            mProgressDialog.show();
        }
    }

    @Override public <T> LifecycleTransformer<T> life() {
        return bindToLifecycle();
    }

    @Override public void hideLoading() {
        // dismiss keeps the instance, so a later setDialogStr shows the same dialog again.
        if (mProgressDialog != null) {
            mProgressDialog.dismiss();
        }
    }

    /**
     * Back always asks for confirmation. Only the positive button finishes the activity, and
     * cancel leaves it open.
     */
    @Override public void onBackPressed() {
        new AlertDialog.Builder(this)
                .setTitle(R.string.tip)
                .setMessage(R.string.not_cut_upload_is_out)
                .setPositiveButton(R.string.define, (dialog, which) -> {
                    finish();
                }).setNegativeButton(R.string.cancel, null).show();
    }

    @Override public void showMessage(@NonNull String message) {
        Preconditions.checkNotNull(message);
        UiUtils.snackbarText(message);
    }

    @Override public void launchActivity(@NonNull Intent intent) {
        Preconditions.checkNotNull(intent);
        UiUtils.startActivity(intent);
    }

    @Override public void killMyself() {
        // When type is "tango", listeners are told through an EventBus RefreshImgEvent. Otherwise
        // result code 20 goes back to the calling activity.
        if (type.equals("tango")) {
            EventBus.getDefault().post(new RefreshImgEvent());
        } else {
            setResult(20);
        }
        finish();
    }
    @Override public void changeUi(int px){
        // Maps a px value to a spinner position: 100→0, 50→1, 20→2, 10→3, 5→4 and 1→5. For
        // example, changeUi(20) selects position 2. Any other value leaves the selection
        // unchanged. A changed selection fires the spinner listener, which calls setPx and
        // removeBitmap again.
        if (px == 100) {
            pxSpinner.setSelection(0);
        } else if(px == 50) {
            pxSpinner.setSelection(1);
        } else if (px == 20) {
            pxSpinner.setSelection(2);

        } else if (px == 10) {
            pxSpinner.setSelection(3);
        } else if (px == 5) {
            pxSpinner.setSelection(4);

        } else if (px == 1) {
            pxSpinner.setSelection(5);
        }
    }

    //手势模式
    public enum GESTURE_MODE {
        /**
         * With DEFAULT and TWO both toggles work. With THREE the drag-parent toggle is hidden and
         * its clicks are ignored.
         */
        DEFAULT, TWO, THREE
    }
}
