/*
 * Screen used both to create a project and to edit one, chosen by the "type" string in the intent
 * bundle. Startup reads the bundle, then the cached user, then sets up the views and hands the
 * mode and ids to the presenter. The presenter fills the adapters and reports back through the
 * View callbacks below. Two flags shape navigation. editMember switches the OK, cancel and back
 * actions into member-editing mode. editData makes leaving the screen return
 * MainActivity.CREATE_OK.
 */
package com.lorrabex.scan.mvp.ui.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Switch;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.lorrabex.scan.R;
import com.lorrabex.scan.base.BaseUrl;
import com.lorrabex.scan.base.Constant;
import com.lorrabex.scan.custom.RLoopRecyclerView;
import com.lorrabex.scan.di.component.DaggerCreateProjectComponent;
import com.lorrabex.scan.di.module.CreateProjectModule;
import com.lorrabex.scan.greendao.WorkerDao;
import com.lorrabex.scan.greendao.entity.ProjectWorker;
import com.lorrabex.scan.mvp.contract.CreateProjectContract;
import com.lorrabex.scan.mvp.presenter.CreateProjectPresenter;
import com.lorrabex.scan.mvp.ui.adapter.LoopAdapter;
import com.lorrabex.scan.utils.SpfManager;
import com.jess.arms.base.BaseActivity;
import com.jess.arms.base.DefaultAdapter;
import com.jess.arms.di.component.AppComponent;
import com.jess.arms.utils.DateTimeUtil;
import com.jess.arms.utils.Preconditions;
import com.jess.arms.utils.SpaceItemDecoration;
import com.jess.arms.utils.UiUtils;
import com.socks.library.KLog;
import com.trello.rxlifecycle2.LifecycleTransformer;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;

import java.io.IOException;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;

public class CreateProjectActivity extends BaseActivity<CreateProjectPresenter> implements CreateProjectContract.View {
    @BindView(R.id.toolbar)
    Toolbar mToolbar;
    @BindView(R.id.et_project_name)
    EditText projectNameEdit;
    @BindView(R.id.tv_time)
    TextView timeText;
    @BindView(R.id.tv_location)
    TextView tvLocation;
    @BindView(R.id.switch_view)
    Switch mSwitch;
    @BindView(R.id.company_name)
    TextView companyTv;
    @BindView(R.id.member_recycler)
    RecyclerView memberRecycler;
    @BindView(R.id.ok_button)
    Button okBtn;
    @BindView(R.id.cancel_button)
    Button cancleBtn;
    @BindView(R.id.loop_recycler)
    RLoopRecyclerView loopRecycler;
    @BindView(R.id.create_name)
    TextView createNameTv;
    /**
     * The logged-in user, read from saved preferences under "USER". If it can't be loaded, the
     * activity finishes during startup.
     */
    private Constant mConstant;
    private ProgressDialog progressDialog;
    /**
     * True while the member grid is in edit mode. Back, cancel and navigation then leave that mode
     * first instead of closing the screen.
     */
    private boolean editMember;
    /**
     * Set once the presenter reports a saved change, so closing goes through killMyself and
     * returns CREATE_OK.
     */
    private boolean editData;
    /**
     * Either "create" or "edit". It must not be null, since every branch calls equals on it.
     */
    private String type;
    private String projectName;
    private String companyName;
    private String location;
    /**
     * The fields down to createName are filled only in edit mode, from the bundle and the worker
     * table.
     */
    private long createTime;
    private long projectId;
    private long createUserId;
    private List<ProjectWorker> workers;
    private String createName;
    /**
     * The once-a-second clock shown in create mode. It is disposed in onDestroy so it stops
     * updating the destroyed view.
     */
    Disposable disposable;

    @Override
    public void setupActivityComponent(@NonNull AppComponent appComponent) {
        DaggerCreateProjectComponent
                .builder()
                .appComponent(appComponent)
                .createProjectModule(new CreateProjectModule(this))
                .build()
                .inject(this);
    }

    @Override
    public int initView(Bundle savedInstanceState) {
        return R.layout.activity_create_project;
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        if (BaseUrl.APP_STATUS != 1) {
            BaseUrl.changeNet(this);
        }
        // The bundle must be read first, because initToolBar and every later branch depend on
        // type.
        initData();
        initToolBar();
        // A failed read is only printed, which leaves mConstant null. The check below then closes
        // the screen.
        try {
            //获取缓存的用户信息
            mConstant = (Constant)SpfManager.deSerialization(SpfManager.getObject(getApplication(),"USER"));
        } catch (IOException | ClassNotFoundException e) {
            e.printStackTrace();
        }
        // Returning here skips view and presenter setup, which would otherwise dereference the
        // missing user.
        if (mConstant == null) {
            finish();
            return;
        }
        initView();
        // The presenter receives the mode, the user and the ids before the adapters are set up and
        // before the loading calls below.
        mPresenter.setInfo(type,mConstant,createUserId,projectId);
        mPresenter.initAdapter();

        if (type.equals("create")){
            mPresenter.getLocation();
            mPresenter.getCompanyWorkers(mConstant.companyId);
            // interval(0, 1, SECONDS) emits at once and then every second. The time label
            // therefore shows the current time immediately and keeps ticking until disposed.
            disposable = Observable.interval(0,1, TimeUnit.SECONDS)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(aLong -> timeText.setText(DateTimeUtil.getNowTime("yyyy/MM/dd HH:mm:ss")));
            okBtn.setText(R.string.create);

            createNameTv.setText(mConstant.userName);
        }else {
            // In edit mode the stored location and the original creation time are shown, and the
            // clock is not started.
            tvLocation.setHint("");
            tvLocation.setText(location);

            timeText.setText(DateTimeUtil.getTimeFromMillisecond(createTime,"yyyy/MM/dd HH:mm:ss"));
            okBtn.setText(R.string.save);

            // Passes the workers loaded from the local database in initData() for this project.
            mPresenter.setHaveWorker(workers);

            createNameTv.setText(createName);
            mPresenter.getProjectWorkersColor();
        }
    }

    /**
     * 获取创建或者修改项目时的数据
     */
    private void initData(){
        // Edit mode reads every stored project value from the bundle and loads the project's
        // workers by projectId.
        Bundle bundle = getIntent().getBundleExtra("bundle");
        type = bundle.getString("type");
        if (type.equals("edit")){
            projectName = bundle.getString("projectName");
            companyName = bundle.getString("companyName");
            projectId = bundle.getLong("projectId");
            location = bundle.getString("location");
            createTime = bundle.getLong("createTime");
            createUserId = bundle.getLong("createUserId");
            createName = bundle.getString("createUserName");
            WorkerDao workerDao = new WorkerDao();
            workers = workerDao.getWorkersByProjectId(projectId);
        }
    }

    @Override
    protected void onDestroy() {
        if (disposable != null){
            disposable.dispose();
        }
        super.onDestroy();
    }

    /**
     * Sets the title by mode and makes the toolbar arrow act like onBackPressed.
     */
    private void initToolBar(){
        setSupportActionBar(mToolbar);

        if (type.equals("create")){
            setTitle(R.string.creat_project);
        }else {
            setTitle(R.string.edit_project);
        }
        mToolbar.setNavigationIcon(R.drawable.ic_arrow_back_black_24dp);
        mToolbar.setNavigationOnClickListener(view -> {
            // Same three-way rule as onBackPressed: first leave member editing, else return
            // CREATE_OK if data changed, else just finish.
            if (editMember){
                mPresenter.changeMemberAdapter(false);
                editMember = false;
                if (type.equals("create")){
                    okBtn.setText(R.string.create);
                }else {
                    okBtn.setText(R.string.save);
                }
            }else if (editData){
                killMyself();
            } else {
                finish();
            }
        });
    }

    @Override
    public void onBackPressed() {
        // Backing out of member editing restores the OK label ("create" or "save") and keeps the
        // screen open.
        if (editMember){
            mPresenter.changeMemberAdapter(false);
            editMember = false;
            if (type.equals("create")){
                okBtn.setText(R.string.create);
            }else {
                okBtn.setText(R.string.save);
            }
        }else if (editData){
            killMyself();
        }else {
            super.onBackPressed();
        }
    }

    /**
     * The switch starts on. In edit mode the name field is read-only unless the current user is
     * the creator.
     */
    private void initView(){
        mSwitch.setChecked(true);
        if (type.equals("create")){
            companyTv.setText(mConstant.companyName);
        }else {
            companyTv.setText(companyName);
            projectNameEdit.setText(projectName);
            if (mConstant.userId != createUserId){
                projectNameEdit.setEnabled(false);
            }
        }
        KLog.d(companyTv.getText()+"  "+companyName);
        // Members appear in a 3-column vertical grid. The decoration is given the same span count
        // of 3 and dp_5 spacing.
        GridLayoutManager mLayoutManager = new GridLayoutManager(getApplicationContext(), 3);
        mLayoutManager.setOrientation(GridLayoutManager.VERTICAL);
        int space = getResources().getDimensionPixelSize(R.dimen.dp_5);
        memberRecycler.addItemDecoration(new SpaceItemDecoration(3,space,false));
        memberRecycler.setLayoutManager(mLayoutManager);

        // A single-row horizontal grid lays out the loop strip.
        GridLayoutManager mLayoutManager1 = new GridLayoutManager(getApplicationContext(),1);
        mLayoutManager1.setOrientation(GridLayoutManager.HORIZONTAL);
        loopRecycler.setLayoutManager(mLayoutManager1);
    }

    @OnClick({R.id.tv_location,R.id.ok_button,R.id.cancel_button,R.id.edit_member})
    public void onClick(View v){
        switch (v.getId()){
            case R.id.cancel_button:
                if (editMember){
                    mPresenter.changeMemberAdapter(false);
                    editMember = false;
                    if (type.equals("create")){
                        okBtn.setText(R.string.create);
                    }else {
                        okBtn.setText(R.string.save);
                    }
                }else {
                    finish();
                }
                break;
            case R.id.ok_button:
                // For an edit, confirming members sends them through editWorkers, and editSuccess
                // later leaves edit mode. For a create, the selection is only committed to the
                // adapter and edit mode ends here.
                if (editMember){
                    try {
                        if (type.equals("edit")){
                            mPresenter.editWorkers();
                        }else {
                            mPresenter.changeMemberAdapter(true);
                            editMember = false;
                            okBtn.setText(R.string.create);
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                        KLog.e(e);
                    }
                }else {
                    // When editing, saving is allowed for the creator or for any worker of the
                    // project. For example, user 7 on a project created by user 3 may save only if
                    // a worker has userId 7.
                    boolean havePermission = false;
                    if (type.equals("edit")){
                        if (mConstant.userId == createUserId){
                            havePermission = true;
                        }else {
                            for (ProjectWorker worker:workers){
                                if (mConstant.userId == worker.getUserId()){
                                    havePermission = true;
                                    break;
                                }
                            }
                        }
                        if (!havePermission){
                            showMessage(getString(R.string.this_user_no));
                            return;
                        }
                    }
                    // Trims, then removes every LF and CR. For example, " Site A\r\nB " becomes
                    // "Site AB".
                    String project_name = projectNameEdit.getText().toString().trim().replaceAll("[\n]","").replaceAll("[\r]","");
                    String location = tvLocation.getText().toString();
                    mPresenter.createProject(project_name,location,mConstant.companyName,mSwitch.isChecked());
                }
                break;
            case R.id.tv_location:
                // The label is cleared while a new location is requested. The result arrives
                // through setLocationDesc.
                tvLocation.setText("");
                mPresenter.getLocation();
                break;
            case R.id.edit_member:
                // In edit mode only the creator may change members. In create mode anyone may.
                if (type.equals("edit") && mConstant.userId != createUserId){
                    showMessage(getString(R.string.create_can_edit));
                    return;
                }
                // Entering member editing hides the loop strip, swaps in the edit adapter and
                // relabels OK. Repeated taps while already editing do nothing.
                if (!editMember){
                    loopRecycler.setVisibility(View.INVISIBLE);
                    mPresenter.changeEditAdapter();
                    editMember = true;
                    okBtn.setText(R.string.define);
                }
                break;
        }
    }

    @Override
    public void editSuccess() {
        showMessage("修改成功");
        editData = true;
        editMember = false;
        if (type.equals("create")){
            okBtn.setText(R.string.create);
        }else {
            okBtn.setText(R.string.save);
        }
    }

    @Override
    public void showLoading() {
        String message = getString(R.string.creating_project) ;
        // Indeterminate and not cancellable, so the user can't dismiss it while the save is
        // running. The message depends on whether this is a create or an edit.
        progressDialog = ProgressDialog.show(this, "",
                type.equals("edit") ? getString(R.string.saving_project):message, true, false, null);
    }

    @Override
    public void hideLoading() {
        // Guards against hideLoading being called before any dialog was shown.
        if (progressDialog != null){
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
        // Sets the result the caller receives as MainActivity.CREATE_OK before closing.
        setResult(MainActivity.CREATE_OK);
        finish();
    }

    @Override
    public void setLocationDesc(String s) {
        tvLocation.setText(s);
    }

    @Override
    public <T> LifecycleTransformer<T> life() {
        // Uses RxLifecycle's bindToLifecycle, so presenter streams end with the activity.
        return this.<T>bindToLifecycle();
    }

    @Override
    public void setAdapter(DefaultAdapter mAdapter) {
        memberRecycler.setAdapter(mAdapter);
    }

    @Override
    public void setLoopAdapter(LoopAdapter loopAdapter) {
        loopRecycler.setAdapter(loopAdapter);
    }

    @Override
    public void showLoop() {
        loopRecycler.setVisibility(View.VISIBLE);
    }

    @Override
    public void dissmissLoop() {
        loopRecycler.setVisibility(View.INVISIBLE);
    }

    @Override
    public void editData() {
        editData = true;
    }

}
