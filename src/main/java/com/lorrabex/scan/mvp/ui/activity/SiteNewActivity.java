/*
 * Site screen for one project: draws a floor-plan picture with each member's standing positions
 * and the lines between them in a CrossPicDrawPicView. The project comes from the "bundle" extra;
 * the first local floor picture is shown, or an empty text when there is none. showFloorPicture
 * fetches member colours first and then asks the presenter to load picture tiles, which return
 * through initDrawPicView. mMode tracks an add or move in progress: the confirm bar's OK commits
 * it and Cancel reverts it. After edits to stands, IDs or lines, reloadLocal redraws from the
 * local database.
 */
package com.lorrabex.scan.mvp.ui.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.text.InputType;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jess.arms.base.BaseActivity;
import com.jess.arms.di.component.AppComponent;
import com.jess.arms.utils.DateTimeUtil;
import com.jess.arms.utils.UiUtils;
import com.lorrabex.scan.R;
import com.lorrabex.scan.base.Constant;
import com.lorrabex.scan.di.component.DaggerSiteNewComponent;
import com.lorrabex.scan.di.module.SiteNewModule;
import com.lorrabex.scan.greendao.DbService;
import com.lorrabex.scan.greendao.entity.FloorPlanPicture;
import com.lorrabex.scan.greendao.entity.Line;
import com.lorrabex.scan.greendao.entity.StandingEntity;
import com.lorrabex.scan.greendao.entity.UserColor;
import com.lorrabex.scan.manager.LineManager;
import com.lorrabex.scan.mvp.contract.SiteNewContract;
import com.lorrabex.scan.mvp.model.entity.PictureMatrixBitmap;
import com.lorrabex.scan.mvp.presenter.SiteNewPresenter;
import com.lorrabex.scan.retrofit.ScanApi;
import com.lorrabex.scan.retrofit.response.StandingPosition;
import com.lorrabex.scan.utils.SpfManager;
import com.lorrabex.scan.widget.CrossPicDrawPicView;
import com.socks.library.KLog;
import com.trello.rxlifecycle2.LifecycleTransformer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import javax.inject.Inject;

import butterknife.BindView;
import butterknife.OnClick;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

/**
 * 现场页: 工程的平面图及其上各成员(按颜色)的站点和站点间的连线。
 * 添加、移动、改编号、删除站点, 连线, 切换平面图, 进入工程设置
 */
public class SiteNewActivity extends BaseActivity<SiteNewPresenter> implements SiteNewContract.View,
        CrossPicDrawPicView.OnPointViewListener {
    /**
     * Operation modes. MODE_NONE shows the menu bar; the other two switch the draw view to point
     * selection and show the confirm bar instead.
     */
    private static final int MODE_NONE = 0;
    private static final int MODE_ADD = 1;
    private static final int MODE_MOVE = 2;
    /**
     * Request code for LocationControlActivity; a result code of 20 means the stand number was
     * changed and triggers a local reload.
     */
    private static final int LOCATION_REQUEST = 40;
    // 选XY点文件(RESULT_OK), 再裁剪保存(DrawXyNewActivity 的 20)
    private static final int REQUEST_XY = 30;

    /**
     * These view fields are filled by SiteNewActivity_ViewBinding.
     */
    @BindView(R.id.toolbar)
    Toolbar toolbar;
    @BindView(R.id.fl_draw)
    FrameLayout flDraw;
    @BindView(R.id.tv_empty)
    TextView tvEmpty;
    @BindView(R.id.ll_confirm)
    LinearLayout llConfirm;
    @BindView(R.id.ll_menu)
    LinearLayout llMenu;

    /**
     * Injected by the Dagger component built in setupActivityComponent.
     */
    @Inject
    ScanApi mScanApi;
    private CrossPicDrawPicView mDrawView;
    private ProgressDialog mProgressDialog;
    private AlertDialog mAlbumDialog;
    private Bundle mProjectBundle;
    /**
     * Logged-in user read from the "USER" preference; it stays null if deserialization fails, and
     * then no stand counts as the user's own.
     */
    private Constant mConstant;
    private long projectId;
    private String projectName;
    /**
     * -1 means no floor picture is shown yet. The add-stand and point-cloud buttons and the second
     * import step all check for this.
     */
    private long floorPlanPictureId = -1;
    /**
     * "merge" when the picture is complete, otherwise "album"; it chooses the reload source and is
     * passed on as "intype".
     */
    private String pictureType;
    /**
     * Left unchanged when the colour request fails or returns a non-zero code, so an earlier list
     * (or the empty one) is still handed to the draw view.
     */
    private List<UserColor> mWorkers = new ArrayList<>();
    private int mMode = MODE_NONE;

    @Override
    public void setupActivityComponent(@NonNull AppComponent appComponent) {
        DaggerSiteNewComponent.builder()
                .appComponent(appComponent)
                .siteNewModule(new SiteNewModule(this))
                .build()
                .inject(this);
    }

    @Override
    public int initView(@Nullable Bundle savedInstanceState) {
        return R.layout.activity_site_new;
    }

    @Override
    public void initData(@Nullable Bundle savedInstanceState) {
        // The starting intent must carry this bundle; projectId and projectName are both read from
        // it.
        mProjectBundle = getIntent().getBundleExtra("bundle");
        projectId = mProjectBundle.getLong("projectId");
        projectName = mProjectBundle.getString("projectName");
        toolbar.setTitle(projectName);
        toolbar.setTitleTextColor(Color.WHITE);
        toolbar.setNavigationIcon(R.drawable.abc_ic_ab_back_material);
        toolbar.setNavigationOnClickListener(v -> finish());
        try {
            // Failures are only logged, leaving mConstant null for the draw view and for ownership
            // checks.
            mConstant = (Constant) SpfManager.deSerialization(SpfManager.getObject(this, "USER"));
        } catch (Exception e) {
            KLog.e(e);
        }
        mDrawView = new CrossPicDrawPicView(this);
        mDrawView.setPointListener(this);
        // Ties the draw view's own requests to this activity's lifecycle.
        mDrawView.setLife(bindToLifecycle());
        mDrawView.setUser(mConstant);
        mDrawView.setProjectId(projectId);
        // Index 0 puts the drawing beneath the other children of flDraw, so the overlays in the
        // layout stay on top.
        flDraw.addView(mDrawView, 0, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        List<FloorPlanPicture> pictures = DbService.getInstance().getFloorPlanPictureListByProjectId(projectId);
        // With no pictures the method stops here, and floorPlanPictureId stays -1.
        if (pictures.isEmpty()) {
            tvEmpty.setVisibility(View.VISIBLE);
            return;
        }
        showFloorPicture(pictures.get(0));
    }

    /**
     * 先取工程成员的颜色, 再取平面图及其站点
     */
    private void showFloorPicture(FloorPlanPicture picture) {
        tvEmpty.setVisibility(View.GONE);
        floorPlanPictureId = picture.floorPlanPictureId;
        pictureType = picture.complete ? "merge" : "album";
        mDrawView.setFloorPlanPictureId(floorPlanPictureId);
        // The presenter has to know the picture, name, project and type before any load call
        // below.
        mPresenter.setExtraParam(floorPlanPictureId, projectName, projectId, pictureType);
        // Colours are fetched first so the draw view has the worker list before stands are drawn.
        // Both the success and error paths then continue to loadPicture.
        mScanApi.getProjectWorkersColor(projectId).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .compose(bindToLifecycle())
                .subscribe(response -> {
                    if (response.code == 0 && response.data != null) {
                        mWorkers = response.data;
                    }
                    mDrawView.setWorkers(mWorkers);
                    loadPicture(picture);
                }, throwable -> {
                    KLog.e(throwable);
                    mDrawView.setWorkers(mWorkers);
                    loadPicture(picture);
                });
    }

    /**
     * 本地导入、还没上传的平面图服务端没有, 从数据库画
     */
    private void loadPicture(FloorPlanPicture picture) {
        // Pictures marked local are drawn from the album matrix list; the others start from
        // getPictureInfo.
        if (picture.getIsLocal()) {
            mPresenter.getAlbumPictureMatrixList(true, true);
        } else {
            mPresenter.getPictureInfo("", true);
        }
    }

    @OnClick({R.id.btn_add_stand, R.id.btn_album, R.id.btn_import_xy, R.id.btn_edit_project, R.id.btn_faro_stand, R.id.btn_ok, R.id.btn_cancel})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.btn_add_stand:
                // A stand can be added only when a picture is shown and the presenter accepts the
                // user as a worker on the project.
                if (floorPlanPictureId < 0) {
                    showMessage(getString(R.string.site_no_floor_picture));
                } else if (!mPresenter.isWorker(mWorkers)) {
                    showMessage(getString(R.string.site_not_worker));
                } else {
                    // The draw view places a new stand and MODE_ADD shows the confirm bar; OK
                    // saves it and Cancel removes it.
                    mDrawView.addStandingEntity();
                    startOperation(MODE_ADD);
                }
                break;
            case R.id.btn_album:
                mPresenter.getAlbumPicList();
                break;
            case R.id.btn_import_xy:
                // Accepts any MIME type; the chosen file comes back under REQUEST_XY.
                startActivityForResult(new Intent(Intent.ACTION_GET_CONTENT).setType("*/*"), REQUEST_XY);
                break;
            case R.id.btn_edit_project:
                // Opens the project editor with the same bundle; its result is handed back to this
                // screen's caller in onActivityResult.
                startActivityForResult(new Intent(this, CreateProjectActivity.class).putExtra("bundle", mProjectBundle), MainActivity.MAIN_REQUEST);
                break;
            case R.id.btn_faro_stand:
                // 当前平面图上各站点的faro点云图
                if (floorPlanPictureId < 0) {
                    showMessage(getString(R.string.site_no_floor_picture));
                    break;
                }
                // Copies the project bundle so the extra keys never touch mProjectBundle.
                Bundle faroBundle = new Bundle(mProjectBundle);
                faroBundle.putLong("floorPlanPictureId", floorPlanPictureId);
                faroBundle.putString("intype", pictureType);
                startActivity(new Intent(this, PlanFaroStandActivity.class).putExtra("bundle", faroBundle));
                break;
            case R.id.btn_ok:
                if (mMode == MODE_ADD) {
                    mPresenter.addLocalStandingEntity(mDrawView.getLastStandingEntity());
                } else if (mMode == MODE_MOVE) {
                    mPresenter.updateStandingPosition(mDrawView.getCurrentStandingEntity());
                }
                // Both confirm and cancel return to MODE_NONE, which restores the menu bar and
                // ends point selection.
                startOperation(MODE_NONE);
                break;
            case R.id.btn_cancel:
                if (mMode == MODE_ADD) {
                    mDrawView.removeLastStandingEntity();
                } else if (mMode == MODE_MOVE) {
                    mDrawView.cancelChangeStandingPosition();
                }
                startOperation(MODE_NONE);
                break;
        }
    }

    /**
     * The single place that switches modes; it keeps mMode, the draw view's selection flag and the
     * visible bar consistent with each other.
     */
    private void startOperation(int mode) {
        mMode = mode;
        mDrawView.setSelectePointMode(mode != MODE_NONE);
        llConfirm.setVisibility(mode == MODE_NONE ? View.GONE : View.VISIBLE);
        llMenu.setVisibility(mode == MODE_NONE ? View.VISIBLE : View.GONE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 工程设置的结果交给工程列表
        if (requestCode == MainActivity.MAIN_REQUEST) {
            // Passes the project editor's result code and data through unchanged.
            setResult(resultCode, data);
        } else if (requestCode == LOCATION_REQUEST && resultCode == 20) {
            // 站点编号已改
            reloadLocal();
        } else if (requestCode == REQUEST_XY && resultCode == RESULT_OK) {
            // REQUEST_XY is used for two steps. RESULT_OK (-1) from the file picker opens
            // DrawXyNewActivity under the same code, and its result 20 is handled by the next
            // branch; the two result codes differ, so the branches never overlap.
            startActivityForResult(new Intent(this, DrawXyNewActivity.class)
                    .putExtra(DrawXyNewActivity.FILE_URI, data.getData().toString())
                    .putExtra("projectName", projectName).putExtra("projectId", projectId)
                    .putExtra("isMerge", false).putExtra("type", "site"), REQUEST_XY);
        } else if (requestCode == REQUEST_XY && resultCode == 20 && floorPlanPictureId < 0) {
            // Reacts only when no picture was shown before, loading the first project picture now
            // in the database; if one was already shown, nothing is redrawn.
            showFloorPicture(DbService.getInstance().getFloorPlanPictureListByProjectId(projectId).get(0));
        }
    }

    @Override
    public void viewFinishDraw() {
    }

    @Override
    public void onPointViewClick(StandingEntity standingEntity) {
        startActivityForResult(pointIntent(LocationControlActivity.class, standingEntity), LOCATION_REQUEST);
    }

    /** 站点详情界面 (LocationControlActivity / StandingPositionDetailActivity) 读取的站点信息 */
    private Intent pointIntent(Class<?> activity, StandingEntity standingEntity) {
        // A stand with no creation time is sent an empty "time" string instead of a formatted
        // date.
        Long createTime = standingEntity.getStandingPositionCreateTime();
        return new Intent(this, activity)
                .putExtra("id", standingEntity.getViewId())
                .putExtra("standId", standingEntity.getStandingPositionId())
                .putExtra("floorPlanPictureId", standingEntity.getFloorPlanPictureId())
                .putExtra("projectName", projectName)
                .putExtra("projectId", projectId)
                .putExtra("standingPositionUUID", standingEntity.getStandingPositionUUID())
                .putExtra("time", createTime == null ? "" : DateTimeUtil.getTimeFromMillisecond(createTime, "yyyy-MM-dd HH:mm"))
                .putExtra("uploadName", standingEntity.getUploaderName())
                .putExtra("new", standingEntity.getIsLocalOnly());
    }

    @Override
    public void onPointViewLongClick(StandingEntity standingEntity) {
        // Long presses are ignored while an add or move is waiting for OK or Cancel.
        if (mMode != MODE_NONE) {
            return;
        }
        // Only stands uploaded by the current user offer move, change-number and delete; every
        // user gets line, delete-lines and photos.
        boolean isMine = mConstant != null && standingEntity.getUploaderId() == mConstant.userId;
        List<String> items = new ArrayList<>();
        if (isMine) {
            items.add(getString(R.string.site_stand_move));
            items.add(getString(R.string.site_stand_change_id));
            items.add(getString(R.string.site_stand_delete));
        }
        items.add(getString(R.string.site_stand_line));
        items.add(getString(R.string.site_stand_delete_lines));
        items.add(getString(R.string.site_stand_photos));
        // The item list changes with ownership, so the handler matches the chosen text instead of
        // its index.
        new AlertDialog.Builder(this)
                .setTitle(String.valueOf(standingEntity.getViewId()))
                .setItems(items.toArray(new String[0]), (dialog, which) -> {
                    String item = items.get(which);
                    if (item.equals(getString(R.string.site_stand_move))) {
                        mDrawView.changeStandingPosition(standingEntity);
                        startOperation(MODE_MOVE);
                    } else if (item.equals(getString(R.string.site_stand_change_id))) {
                        changeStandId(standingEntity);
                    } else if (item.equals(getString(R.string.site_stand_delete))) {
                        deleteStandSure(standingEntity);
                    } else if (item.equals(getString(R.string.site_stand_line))) {
                        addLinePoint(standingEntity);
                    } else if (item.equals(getString(R.string.site_stand_photos))) {
                        startActivity(pointIntent(StandingPositionDetailActivity.class, standingEntity));
                    } else {
                        // The only item left for this branch is delete lines: it marks the stand's
                        // lines deleted, uploads the line changes and redraws.
                        DbService.getInstance().markDeletedLineByStandingPosition(standingEntity);
                        LineManager.getInstance().uploadLines();
                        reloadLocal();
                    }
                }).show();
    }

    private void addLinePoint(StandingEntity standingEntity) {
        // Temp line counts are compared before and after addLine. If the list grew (say from 3 to
        // 4), a line was completed and is redrawn; otherwise the stand became the start point and
        // the user is told to pick the other end.
        int lines = LineManager.getInstance().getTempLineList().size();
        LineManager.getInstance().addLine(standingEntity);
        if (LineManager.getInstance().getTempLineList().size() > lines) {
            reloadLocal();
        } else {
            showMessage(getString(R.string.site_line_from));
            mDrawView.invalidate();
        }
    }

    private void changeStandId(StandingEntity standingEntity) {
        EditText editText = new EditText(this);
        editText.setInputType(InputType.TYPE_CLASS_NUMBER);
        editText.setHint(R.string.site_stand_id_hint);
        new AlertDialog.Builder(this)
                .setTitle(R.string.site_stand_change_id)
                .setView(editText)
                .setNegativeButton(R.string.site_cancel, null)
                .setPositiveButton(R.string.site_ok, (dialog, which) -> {
                    // Empty, non-numeric or non-positive input returns quietly, and the dialog
                    // still closes.
                    String text = editText.getText().toString().trim();
                    if (text.isEmpty()) {
                        return;
                    }
                    int id;
                    try {
                        id = Integer.parseInt(text);
                    } catch (NumberFormatException e) {
                        return;
                    }
                    if (id <= 0) {
                        return;
                    }
                    // The same number is stored in both fields and later sent twice to the server;
                    // the edit time stamps the change.
                    standingEntity.setUserSetViewId(id);
                    standingEntity.setStandAddIdNum(id);
                    standingEntity.setEditTime(System.currentTimeMillis());
                    // Stands that exist only locally are saved straight to the database, with no
                    // server call.
                    if (standingEntity.getIsLocalOnly()) {
                        mPresenter.changeSetLocal(standingEntity);
                        reloadLocal();
                        return;
                    }
                    mScanApi.changeStandAddId(standingEntity.getStandingPositionUUID(), standingEntity.getEditTime(), id, id)
                            .subscribeOn(Schedulers.io())
                            .observeOn(AndroidSchedulers.mainThread())
                            .compose(bindToLifecycle())
                            .subscribe(response -> {
                                // The local copy is updated only after a code 0 reply. Every
                                // outcome reloads from the database, so the drawing shows what was
                                // actually stored.
                                if (response.code == 0) {
                                    mPresenter.changeSetLocal(standingEntity);
                                } else {
                                    showMessage(response.getMsg());
                                }
                                reloadLocal();
                            }, throwable -> {
                                mPresenter.throwableStr(this, throwable);
                                reloadLocal();
                            });
                }).show();
    }

    private void deleteStandSure(StandingEntity standingEntity) {
        new AlertDialog.Builder(this)
                .setMessage(R.string.site_stand_delete_sure)
                .setNegativeButton(R.string.site_cancel, null)
                .setPositiveButton(R.string.site_ok, (dialog, which) -> {
                    // Local-only stands are deleted at once; others are deleted locally only after
                    // the server replies with code 0.
                    if (standingEntity.getIsLocalOnly()) {
                        deleteStand(standingEntity);
                        return;
                    }
                    mScanApi.deleteStandingPosition(standingEntity.getStandingPositionUUID())
                            .subscribeOn(Schedulers.io())
                            .observeOn(AndroidSchedulers.mainThread())
                            .compose(bindToLifecycle())
                            .subscribe(response -> {
                                if (response.code == 0) {
                                    deleteStand(standingEntity);
                                } else {
                                    showMessage(response.getMsg());
                                }
                            }, throwable -> mPresenter.throwableStr(this, throwable));
                }).show();
    }

    private void deleteStand(StandingEntity standingEntity) {
        // Lines touching the stand are marked deleted and uploaded before the presenter removes
        // the stand itself.
        DbService.getInstance().markDeletedLineByStandingPosition(standingEntity);
        LineManager.getInstance().uploadLines();
        mPresenter.deleteStandingPosition(standingEntity.getViewId(), standingEntity.getUploaderId(), standingEntity.getStandingPositionUUID());
    }

    /**
     * 从本地数据库重画
     */
    private void reloadLocal() {
        // The picture type chooses which matrix list the presenter rebuilds from the local data.
        if ("merge".equals(pictureType)) {
            mPresenter.getMergePictureMatrixList(false, false);
        } else {
            mPresenter.getAlbumPictureMatrixList(false, false);
        }
    }

    @Override
    public void showDialog(String message) {
        // Created on first use and reused, with its message replaced on each call.
        if (mProgressDialog == null) {
            mProgressDialog = new ProgressDialog(this);
        }
        mProgressDialog.setMessage(message);
        mProgressDialog.show();
    }

    @Override
    public void hideLoading() {
        if (mProgressDialog != null) {
            mProgressDialog.dismiss();
        }
    }

    @Override
    public <T> LifecycleTransformer<T> life() {
        return bindToLifecycle();
    }

    @Override
    public void setPointViewsToPic(Vector<StandingPosition> standingPositions) {
    }

    @Override
    public void initDrawPicView(List<PictureMatrixBitmap> pictureMatrixBitmaps, boolean needScroll, boolean isRecyle) {
        // Dismisses the progress dialog opened by showDialog before drawing.
        hideLoading();
        // Indexes every stand on all tiles by UUID so line ends can be resolved; a repeated UUID
        // keeps the last stand found.
        Map<String, StandingEntity> stands = new HashMap<>();
        for (PictureMatrixBitmap pictureMatrixBitmap : pictureMatrixBitmaps) {
            for (StandingEntity standingEntity : pictureMatrixBitmap.standingPositionList) {
                stands.put(standingEntity.getStandingPositionUUID(), standingEntity);
            }
        }
        List<Line> lines = new ArrayList<>();
        for (Line line : DbService.getInstance().getNotDeleteLineByProjectId(projectId)) {
            // An endpoint UUID not found on this picture resolves to null, because HashMap.get
            // returns null for a missing key.
            line.setFromStandingEntity(stands.get(line.getFromUUID()));
            line.setToStandingEntity(stands.get(line.getToUUID()));
            lines.add(line);
        }
        mDrawView.addPictureMatrixBitmapList(pictureMatrixBitmaps, needScroll, lines);
    }

    @Override
    public void getLastAddNum(int lastAddNum) {
        mDrawView.setStandAddLessNum(lastAddNum);
    }

    @Override
    public void deleteStand(int position, long fileNameListPosition) {
        mDrawView.removeStandingEntity(position, fileNameListPosition);
    }

    @Override
    public void addPointView(StandingEntity standingEntity) {
        mDrawView.invalidate();
    }

    @Override
    public void updateStandingPositionSuccess() {
        mDrawView.updateStandingPositionSuccess();
    }

    @Override
    public void showAlbumPictureList(FrameLayout frameLayout) {
        // The presenter's layout is reused, and a view can have only one parent, so it is detached
        // before becoming the dialog's content.
        if (frameLayout.getParent() != null) {
            ((ViewGroup) frameLayout.getParent()).removeView(frameLayout);
        }
        LinearLayout container = frameLayout.findViewById(R.id.ll_container);
        // With no other pictures to pick from, only a message is shown and no dialog opens.
        if (container.getChildCount() == 0) {
            showMessage(getString(R.string.site_no_other_picture));
            return;
        }
        for (int i = 0; i < container.getChildCount(); i++) {
            View picView = container.getChildAt(i);
            // Each picture view's tag holds its FloorPlanPicture. A tap closes the dialog, tells
            // the presenter the new floor id and loads that picture.
            picView.setOnClickListener(v -> {
                mAlbumDialog.dismiss();
                FloorPlanPicture picture = (FloorPlanPicture) v.getTag();
                mPresenter.refrshFloorId(picture.floorPlanPictureId);
                showFloorPicture(picture);
            });
        }
        mAlbumDialog = new AlertDialog.Builder(this).setTitle(R.string.site_album).setView(frameLayout).show();
    }

    @Override
    public void showLoading() {
    }

    @Override
    public void showMessage(@NonNull String message) {
        UiUtils.snackbarText(message);
    }

    @Override
    public void launchActivity(@NonNull Intent intent) {
        UiUtils.startActivity(intent);
    }

    @Override
    public void killMyself() {
        finish();
    }
}
