/*
 * Lets the user place Faro stand pictures on a project's floor plan picture and then upload the
 * result. initData reads the project values from the launching bundle, then sets up the toolbar,
 * the gesture mode, the direction buttons and the horizontal picture list. It passes those values
 * and the FaroStandPictureView to the presenter, shows a loading dialog, and asks for the Faro
 * data. While a direction button is held, an RxJava interval moves the picture. Confirming an
 * upload may first switch WiFi off on a background thread. showDialog, changeMsg, changeDialog and
 * hideLoading all share one progressDialog.
 */
package com.lorrabex.scan.mvp.ui.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.BindViews;
import butterknife.OnClick;

import com.lorrabex.scan.R;
import com.lorrabex.scan.custom.FaroStandPictureView;
import com.lorrabex.scan.custom.RLoopRecyclerView;
import com.lorrabex.scan.di.component.DaggerPlanFaroStandComponent;
import com.lorrabex.scan.di.module.PlanFaroStandModule;
import com.lorrabex.scan.mvp.contract.PlanFaroStandContract;
import com.lorrabex.scan.mvp.model.entity.PlyMatrixBitmap;
import com.lorrabex.scan.mvp.presenter.PlanFaroStandPresenter;
import com.jess.arms.base.BaseActivity;
import com.jess.arms.di.component.AppComponent;
import com.jess.arms.utils.Preconditions;
import com.jess.arms.utils.UiUtils;
import com.jess.arms.utils.WifiUtils;
import com.trello.rxlifecycle2.LifecycleTransformer;
import com.trello.rxlifecycle2.android.ActivityEvent;

import io.reactivex.Flowable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.concurrent.TimeUnit;

/**
 * 添加Faro站
 */
public class PlanFaroStandActivity extends BaseActivity<PlanFaroStandPresenter> implements PlanFaroStandContract.View, FaroStandPictureView.PictureListener {

    /**
     * Filled from the launching bundle; projectId defaults to 0 and floorPlanPictureId to -1.
     */
    private String projectName;

    private long projectId;

    private long floorPlanPictureId;

    private String intype;


    @BindView(R.id.compositePictureView)
    FaroStandPictureView mCPView;

    @BindView(R.id.tv_canvas)
    TextView canvasTv;

    @BindView(R.id.toolbar)
    Toolbar mToolbar;

    @BindView(R.id.recycler)
    RLoopRecyclerView mLoopRecyclerView;

    /**
     * The order up, left, right, down fixes indexes 0 to 3 used in buttonListen.
     */
    @BindViews({R.id.up_button, R.id.left_button, R.id.right_button, R.id.down_button})
    Button[] mButtons;

    /**
     * Interval subscription for the direction button currently held; move replaces it and a button
     * release disposes of it.
     */
    private Disposable mDisposable;
    private boolean isRecyclerShow;
    private ProgressDialog progressDialog;


    @Override
    public void setupActivityComponent(@NonNull AppComponent appComponent) {
        DaggerPlanFaroStandComponent.builder().appComponent(appComponent).planFaroStandModule(new PlanFaroStandModule(this))
                .build().inject(this);


    }

    @Override
    public int initView(@Nullable Bundle savedInstanceState) {
        return R.layout.activity_plan_faro_stand;
    }

    @Override
    public void initData(@Nullable Bundle savedInstanceState) {
        // Must run first, because it fills the fields passed to the presenter below.
        initData();
        initToolBar();
        // Needs canvasTv already bound, because gesture modes "2" and "3" hide it.
        getGestureSettings();
        buttonListen();
        initRecycler();

        mCPView.setListener(this);

        // 将窗口传递给Presenter
        mPresenter.setInitData(projectName, projectId, floorPlanPictureId, intype);
        mPresenter.setView(mCPView);
        mPresenter.initPop();

        // Opens the shared progressDialog before the presenter starts loading; hideLoading later
        // dismisses it.
        showDialog("加载数据中");

        mPresenter.getFaroDataList();
    }

    private void initData() {
        // All four values come from a Bundle nested under the "bundle" extra rather than from
        // top-level extras.
        Bundle bundle = getIntent().getBundleExtra("bundle");
        projectName = bundle.getString("projectName");
        projectId = bundle.getLong("projectId", 0L);
        floorPlanPictureId = bundle.getLong("floorPlanPictureId", -1L);
        intype = bundle.getString("intype");
    }


    private void initToolBar() {
        setSupportActionBar(mToolbar);
        setTitle(R.string.plan_faro);
        mToolbar.setNavigationIcon(R.drawable.ic_arrow_back_black_24dp);
        mToolbar.setNavigationOnClickListener(v -> onBackPressed());
    }

    private void initRecycler() {
        LinearLayoutManager layoutManager =
                new LinearLayoutManager(this , RecyclerView.HORIZONTAL, false);
        mLoopRecyclerView.addItemDecoration(
                new DividerItemDecoration(this , RecyclerView.HORIZONTAL));
        mLoopRecyclerView.setLayoutManager(layoutManager);
        mLoopRecyclerView.setHasFixedSize(true);
    }


    /**
     * 获得手势
     */
    private void getGestureSettings() {

        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
        // With no stored value the default "3" selects THREE and hides the canvas toggle; "1" or
        // any unknown string selects DEFAULT and leaves it visible.
        String gestureMode = preferences.getString("gesture_list_preference", "3");

        CompositePictureActivity.GESTURE_MODE mode;
        switch (gestureMode) {
            case "1":
                mode = CompositePictureActivity.GESTURE_MODE.DEFAULT;
                break;
            case "2":
                mode = CompositePictureActivity.GESTURE_MODE.TWO;

                canvasTv.setVisibility(View.GONE);
                break;
            case "3":
                mode = CompositePictureActivity.GESTURE_MODE.THREE;

                canvasTv.setVisibility(View.GONE);
                break;
            default:
                mode = CompositePictureActivity.GESTURE_MODE.DEFAULT;
                break;
        }

        mCPView.setGestureMode(mode);
    }

    private void buttonListen() {
        //采用Rxjava做图片的移动
        mButtons[0].setOnTouchListener((v, event) -> {
            // Pressing starts the repeating move and releasing or cancelling stops it; returning
            // true consumes the press so this listener also receives the release.
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                move(FaroStandPictureView.TYPE.UP);
            } else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
                mDisposable.dispose();
            }
            return true;
        });
        mButtons[1].setOnTouchListener((v, event) -> {
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                move(FaroStandPictureView.TYPE.LEFT);
            } else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
                mDisposable.dispose();
            }
            return true;
        });
        mButtons[2].setOnTouchListener((v, event) -> {
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                move(FaroStandPictureView.TYPE.RIGHT);
            } else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
                mDisposable.dispose();
            }
            return true;
        });
        mButtons[3].setOnTouchListener((v, event) -> {
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                move(FaroStandPictureView.TYPE.DOWN);
            } else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
                mDisposable.dispose();
            }
            return true;
        });
    }


    @Override
    public void showDialog(String msg) {

        // A missing or dismissed dialog is replaced by a new cancelable, indeterminate one with an
        // empty title; a showing dialog only gets a new message.
        if (progressDialog == null || !progressDialog.isShowing()) { //如果为null或已关闭,就创建一个对象并且显示对话框
            progressDialog = ProgressDialog.show(this, "", msg, true, true, null);
        } else if (progressDialog.isShowing()) { //如果已经显示了，就设置当前的提示消息
            changeDialog(msg);
        }
    }

    @Override
    public void changeMsg(String msg) {
        // Sets the message without the null or showing checks that changeDialog makes, so
        // showDialog must have created the dialog first.
        progressDialog.setMessage(msg);
    }


    /**
     * Rxjava处理图片的移动
     *
     * @param type 移动的方向
     */
    private void move(FaroStandPictureView.TYPE type) {
        // Ending the previous interval keeps at most one move stream running.
        if (mDisposable != null) {
            mDisposable.dispose();
        }
        // The first tick comes after 100 ms and then one every 50 ms, so a 300 ms hold moves the
        // picture at about 100, 150, 200 and 250 ms. It ends at the latest when the activity is
        // destroyed and runs on the main thread because setOffset touches the view.
        mDisposable = Flowable.interval(100, 50, TimeUnit.MILLISECONDS)
                .compose(bindUntilEvent(ActivityEvent.DESTROY))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(aLong -> mCPView.setOffset(type));
    }

    /**
     * @param msg 改变当前的提示消息
     */
    private void changeDialog(String msg) {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.setMessage(msg);
        }
    }

    @Override
    public <T> LifecycleTransformer<T> life() {
        return this.bindToLifecycle();
    }

    @Override
    public void removePictureMatrix(PlyMatrixBitmap plyMatixBitmap, boolean isSucess) {
        // Removes the picture by its stand UUID and passes on whether the operation succeeded.
        mCPView.removePictureMatrixBitmap(plyMatixBitmap.standUuid, isSucess);
    }

    @Override
    public void dissMissPop() {
        // After 300 ms, on the main thread, hides the picture list and clears the view's show
        // flag.
        Flowable.timer(300, TimeUnit.MILLISECONDS)
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(aLong -> {
                    mLoopRecyclerView.setVisibility(View.GONE);
                    mCPView.setShow(false);
                });
    }

    @Override
    public void setAdapter(RecyclerView.Adapter adapter) {
        mLoopRecyclerView.setAdapter(adapter);
    }

    @OnClick({R.id.tv_montage, R.id.tv_addPicture, R.id.tv_canvas})
    void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_montage:
                showConfirmDialog();
                break;
            case R.id.tv_canvas:
                // Toggles the view's scale flag and marks the toggle in colorAccent when it is on
                // and in white when it is off.
                if (mCPView.isScale()) {
                    mCPView.setScale(false);
                    canvasTv.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.white));
                } else {
                    mCPView.setScale(true);
                    canvasTv.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.colorAccent));
                }
                break;
            case R.id.tv_addPicture:
                // 切换底部列表的显示与隐藏
                if (mLoopRecyclerView.getVisibility() == View.VISIBLE) {
                    mLoopRecyclerView.setVisibility(View.GONE);
                    mCPView.setShow(false);
                } else {
                    // The view's show flag follows the list's visibility, as in dissMissPop.
                    mCPView.setShow(true);
                    mLoopRecyclerView.setVisibility(View.VISIBLE);
                }
                break;
            default:
                break;

        }
    }


    private void showConfirmDialog() {
        new AlertDialog.Builder(this)
                .setTitle(R.string.tip)
                .setMessage(R.string.sure_plan_faro_up)
                .setPositiveButton(R.string.define, (dialog, which) -> {
                    // Reuses the progress dialog with a network-check message before the upload
                    // starts.
                    showDialog(getString(R.string.check_net));
                    Flowable.fromCallable(() -> {
                        // Only on a network that WifiUtils treats as special: WiFi is turned off
                        // and the thread waits 1.5 s before the upload. The empty string only
                        // signals that this step has finished.
                        if (WifiUtils.isSpecialWifi(getApplicationContext())) {
                            WifiUtils.toggleWiFi(getApplicationContext(), false);
                            SystemClock.sleep(1500);
                        }
                        return "";
                    }).subscribeOn(Schedulers.newThread())
                            .observeOn(Schedulers.newThread())
                            .compose(bindToLifecycle())
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe(s -> {
                                // Back on the main thread, updates the dialog text and starts the
                                // presenter's upload.
                                changeDialog("正在上传中");
                                mPresenter.toPostData();
                            });
                })
                .setNegativeButton(R.string.cancel, null).show();
    }


    /**
     * Intentionally empty; loading is shown through showDialog.
     */
    @Override
    public void showLoading() {
    }

    @Override
    public void hideLoading() {
        // Dismisses whenever the dialog exists, whether it is showing or not.
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
    }

    @Override
    public void showMessage(@NonNull String message) {
        Preconditions.checkNotNull(message);
        UiUtils.snackbarText(message);
    }

    @Override
    public void launchActivity(@NonNull Intent intent) {
        Preconditions.checkNotNull(intent);
        UiUtils.startActivity(intent);
    }

    @Override
    public void killMyself() {
        finish();
    }

    @Override
    public void addRemoveLinkBit(PlyMatrixBitmap linkForeignBit) {
        // A null bitmap is ignored, and the presenter is never called.
        if (linkForeignBit == null) {
            return;
        }

        mPresenter.getPicIndex(linkForeignBit);

    }

    /**
     * Left empty.
     */
    @Override
    public void showFrameBitList(FrameLayout frameLayout) {

    }

    /**
     * Hides only the list; the view's show flag is not changed here.
     */
    @Override
    public void dismissRcycler() {
        mLoopRecyclerView.setVisibility(View.GONE);
    }
}
