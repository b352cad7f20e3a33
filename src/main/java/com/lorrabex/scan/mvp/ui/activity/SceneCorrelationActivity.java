/*
 * Lists the scenes linked to one model, whose id arrives as the long "uid" extra, and lets the
 * user add, rename, delete and reorder them. The presenter loads and changes scenes and reports
 * back through getModelScenesRet, deleteModelSceneRet, updateModelSceneRet and
 * updateModelScenesRankRet. Each of these changes mScenes in place and notifies the adapter built
 * over that same list. Dragging a row reorders mScenes directly, and when the drag ends every
 * scene's rank is reset to its list index before the ranks are saved. New links are created in
 * AddCorrelatedSceneActivity, and a RESULT_OK return from it reloads the whole list.
 */
package com.lorrabex.scan.mvp.ui.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.text.InputType;
import android.util.SparseBooleanArray;
import android.view.View;

import com.afollestad.materialdialogs.MaterialDialog;
import com.jalnevo.listener.DialogListener;
import com.lorrabex.scan.R;
import com.lorrabex.scan.custom.MyAlertDialog;
import com.lorrabex.scan.di.component.DaggerSceneCorrelationComponent;
import com.lorrabex.scan.di.module.SceneCorrelationModule;
import com.lorrabex.scan.mvp.contract.SceneCorrelationContract;
import com.lorrabex.scan.mvp.presenter.SceneCorrelationPresenter;
import com.lorrabex.scan.mvp.ui.adapter.SceneCorrelationAdapter;
import com.lorrabex.scan.retrofit.response.SceneBean;
import com.jess.arms.base.BaseActivity;
import com.jess.arms.di.component.AppComponent;
import com.jess.arms.utils.Preconditions;
import com.jess.arms.utils.UiUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 模型的关联场景:列出、添加、改名、删除关联场景,长按拖动调整顺序。
 * 由 FactoryProjectSettingActivity 启动,参数 long "uid" 为模型 uid。
 */
public class SceneCorrelationActivity extends BaseActivity<SceneCorrelationPresenter> implements SceneCorrelationContract.View,
        SceneCorrelationAdapter.OnItemClickListener {

    /**
     * Sent with the AddCorrelatedSceneActivity launch and matched in onActivityResult to decide
     * whether to reload.
     */
    private static final int ADD_CORRELATED_SCENE_REQUEST_CODE = 201;

    private View tvEmpty;
    private ProgressDialog mProgressDialog;

    /**
     * Model id read from the intent, or 0 when the extra is absent; used for every load and passed
     * on to the add screen.
     */
    private long uid;
    /**
     * The adapter is built over this exact instance, so the list is only ever changed in place
     * (clear, addAll, set, remove, swap) and never reassigned.
     */
    private final List<SceneBean> mScenes = new ArrayList<>();
    private SceneCorrelationAdapter mAdapter;

    @Override
    public void setupActivityComponent(@NonNull AppComponent appComponent) {
        DaggerSceneCorrelationComponent
                .builder()
                .appComponent(appComponent)
                .sceneCorrelationModule(new SceneCorrelationModule(this))
                .build()
                .inject(this);
    }

    @Override
    public int initView(@Nullable Bundle savedInstanceState) {
        return R.layout.activity_scene_correlation;
    }

    @Override
    public void initData(@Nullable Bundle savedInstanceState) {
        uid = getIntent().getLongExtra("uid", 0);

        tvEmpty = findViewById(R.id.tv_empty);
        findViewById(R.id.btn_back).setOnClickListener(v -> onBackPressed());
        findViewById(R.id.tv_add).setOnClickListener(v -> startActivityForResult(
                new Intent(this, AddCorrelatedSceneActivity.class).putExtra("uid", uid), ADD_CORRELATED_SCENE_REQUEST_CODE));

        RecyclerView recyclerView = findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        mAdapter = new SceneCorrelationAdapter(mScenes);
        mAdapter.setOnItemClickListener(this);
        recyclerView.setAdapter(mAdapter);
        // Drag flags are UP and DOWN, and the swipe flags are 0, so rows can be dragged vertically
        // but never swiped and onSwiped is never needed.
        new ItemTouchHelper(new ItemTouchHelper.SimpleCallback(ItemTouchHelper.UP | ItemTouchHelper.DOWN, 0) {
            @Override
            public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
                int from = viewHolder.getAdapterPosition();
                int to = target.getAdapterPosition();
                // onMove runs for each row the held item passes over, so a long drag becomes a
                // series of swaps that together move the item to where it is dropped.
                Collections.swap(mScenes, from, to);
                mAdapter.notifyItemMoved(from, to);
                return true;
            }

            @Override
            public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
            }

            @Override
            public void clearView(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
                // Runs once the interaction on a row ends, so ranks are saved once per drop rather
                // than once per swap.
                super.clearView(recyclerView, viewHolder);
                // 拖动结束:排序即列表位置,只提交位置变了的场景
                SparseBooleanArray changed = new SparseBooleanArray();
                // Rank follows the list index. For example, ranks A=0, B=1, C=2 with C dragged to
                // the top give C, A, B; the loop then sets 0, 1, 2 and marks all three indexes as
                // changed.
                for (int i = 0; i < mScenes.size(); i++) {
                    Integer rank = mScenes.get(i).getRank();
                    // The null check must come first: comparing a null Integer with an int would
                    // unbox it and throw. A scene with no rank always counts as changed.
                    if (rank == null || rank != i) {
                        mScenes.get(i).setRank(i);
                        changed.put(i, true);
                    }
                }
                // Sends the whole list together with the set of changed indexes; the array can be
                // empty when the drop left every row where it was.
                mPresenter.updateModelScenesRank(mScenes, changed);
            }
        }).attachToRecyclerView(recyclerView);

        // First load. Results arrive later through getModelScenesRet, which fills the list and the
        // empty view.
        mPresenter.getModelScenes(uid);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any other result, such as cancelling the add screen, leaves the current list as it is.
        if (requestCode == ADD_CORRELATED_SCENE_REQUEST_CODE && resultCode == RESULT_OK) {
            mPresenter.getModelScenes(uid);
        }
    }

    @Override
    public void onSceneClick(int position) {
        // The scene and its position are captured now. The same position is passed to the
        // presenter so that updateModelSceneRet replaces that index.
        SceneBean scene = mScenes.get(position);
        new MaterialDialog.Builder(this)
                .title(R.string.edit_scene_name)
                .input(getString(R.string.please_input_scene_name), scene.toString(), false, (dialog, input) -> {
                })
                .inputType(InputType.TYPE_CLASS_TEXT)
                .positiveText(getString(R.string.dialog_positive_button))
                .onPositive((dialog, which) -> {
                    // The spinner stays visible until hideLoading is called.
                    if (dialog.getInputEditText() != null) {
                        showLoading();
                        // Sends the new name with the scene's existing master and slave model ids
                        // and its current rank, so only the name changes.
                        mPresenter.updateModelScene(position, scene.getMasterModelUid(), scene.getSlaveModelUid(),
                                dialog.getInputEditText().getText().toString(), scene.getRank());
                    }
                })
                .show();
    }

    @Override
    public void onSceneDeleteClick(int position) {
        SceneBean scene = mScenes.get(position);
        MyAlertDialog.chooseDialog(this, 0, getString(R.string.delete_confirmation), new DialogListener() {
            @Override
            public void okListener() {
                // Deletion uses the index captured when the item was clicked; deleteModelSceneRet
                // later removes that same index.
                mPresenter.deleteModelScene(position, scene.getMasterModelUid(), scene.getSlaveModelUid());
            }

            @Override
            public void cancleListener() {
            }
        });
    }

    @Override
    public void getModelScenesRet(List<SceneBean> scenes) {
        // Clearing and refilling keeps the list instance the adapter holds; a null result is shown
        // as an empty list.
        mScenes.clear();
        if (scenes != null) {
            mScenes.addAll(scenes);
        }
        mAdapter.notifyDataSetChanged();
        updateEmptyView();
    }

    @Override
    public void deleteModelSceneRet(int position) {
        // Removes by the position captured when the delete was requested, then animates only that
        // row away.
        mScenes.remove(position);
        mAdapter.notifyItemRemoved(position);
        updateEmptyView();
    }

    @Override
    public void updateModelSceneRet(int position, SceneBean sceneBean) {
        // Replaces the old bean with the one returned after the rename, so the row shows the saved
        // values.
        mScenes.set(position, sceneBean);
        mAdapter.notifyItemChanged(position);
    }

    @Override
    public void updateModelScenesRankRet() {
        showMessage(getString(R.string.scene_rank_saved));
    }

    private void updateEmptyView() {
        // The "empty" text is visible exactly when the list has no scenes; it is refreshed after
        // each load and each delete.
        tvEmpty.setVisibility(mScenes.isEmpty() ? View.VISIBLE : View.GONE);
    }

    @Override
    public void showLoading() {
        // Created on first use and then reused, so repeated calls do not stack several dialogs.
        if (mProgressDialog == null) {
            mProgressDialog = MyAlertDialog.progressDialog(this, ProgressDialog.STYLE_SPINNER, null);
            mProgressDialog.setCanceledOnTouchOutside(false);
        }
        mProgressDialog.show();
    }

    @Override
    public void hideLoading() {
        // The isShowing check lets this be called when nothing is displayed, including before any
        // dialog was created.
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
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
}
