/*
 * Presenter for creating or editing a project and its members. Call setInfo and initAdapter first;
 * member editing then runs changeEditAdapter, the grid toggling ids in mChecked, and
 * changeMemberAdapter or editWorkers to commit. mMembers, mChecked and mColors are the same
 * instances handed to the adapters, so they are changed in place and the adapters see each update.
 * Every create, edit and worker save goes through request, which shows loading and runs its
 * success step only on response code 0.
 */
package com.lorrabex.scan.mvp.presenter;

import android.app.Activity;
import android.app.Application;
import android.graphics.Color;
import android.util.Pair;

import com.lorrabex.scan.R;
import com.lorrabex.scan.base.Constant;
import com.lorrabex.scan.greendao.WorkerDao;
import com.lorrabex.scan.greendao.entity.ProjectWorker;
import com.lorrabex.scan.greendao.entity.User;
import com.lorrabex.scan.greendao.entity.UserColor;
import com.lorrabex.scan.mvp.contract.CreateProjectContract;
import com.lorrabex.scan.mvp.ui.adapter.EditMemberAdapter;
import com.lorrabex.scan.mvp.ui.adapter.LoopAdapter;
import com.lorrabex.scan.retrofit.ScanApi;
import com.lorrabex.scan.retrofit.response.AllProjectResponse;
import com.lorrabex.scan.retrofit.response.BaseResponse;
import com.lorrabex.scan.utils.LocationHelper;
import com.jess.arms.di.scope.ActivityScope;
import com.jess.arms.mvp.BasePresenter;
import com.socks.library.KLog;

import io.reactivex.Flowable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.inject.Inject;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 创建或编辑工程：名称、地点、公开、成员(公司的工作人员)及成员的站点颜色
 */
@ActivityScope
public class CreateProjectPresenter extends BasePresenter<CreateProjectContract.Model, CreateProjectContract.View> {
    // 新成员依次使用的站点颜色
    private static final int[] COLORS = {Color.RED, Color.BLUE, Color.GREEN, Color.MAGENTA, Color.CYAN, Color.YELLOW, Color.BLACK};
    private Application mApplication;
    private ScanApi mScanApi;
    private LocationHelper mLocationHelper;
    /**
     * The literal "create" selects creating a project; any other value edits the project given by
     * projectId.
     */
    private String type;
    private Constant mConstant;
    /**
     * Kept only to resend the original creator when editing.
     */
    private long createUserId;
    private long projectId;
    // 公司的全部工作人员、已选成员、编辑时勾选的成员id、成员颜色
    private List<User> mWorkers = new ArrayList<>();
    /**
     * mMembers and mColors are shared with LoopAdapter and the member grid, so they are cleared
     * and refilled, never reassigned.
     */
    private List<User> mMembers = new ArrayList<>();
    /**
     * Ids checked in the editing grid; changeMemberAdapter(true) turns exactly these into members.
     */
    private Set<Long> mChecked = new HashSet<>();
    /**
     * Colors keyed by user id are never removed here, so a worker unchecked and checked again
     * keeps its earlier color.
     */
    private Map<Long, Integer> mColors = new HashMap<>();
    private LoopAdapter mLoopAdapter;
    // 编辑成员时的格子，工作人员晚到时刷新
    private EditMemberAdapter mEditAdapter;

    @Inject
    public CreateProjectPresenter(CreateProjectContract.Model model, CreateProjectContract.View rootView, Application application, ScanApi scanApi) {
        super(model, rootView);
        this.mApplication = application;
        this.mScanApi = scanApi;
    }

    /**
     * Must run before createProject, editWorkers or getProjectWorkersColor, which read type,
     * mConstant and projectId.
     */
    public void setInfo(String type, Constant constant, long createUserId, long projectId) {
        this.type = type;
        this.mConstant = constant;
        this.createUserId = createUserId;
        this.projectId = projectId;
    }

    /**
     * Call before setHaveWorker or changeMemberAdapter, since showMembers hands mLoopAdapter to
     * the view.
     */
    public void initAdapter() {
        mLoopAdapter = new LoopAdapter(mMembers, mColors);
        showMembers();
    }

    /**
     * 平时的成员格子和循环列表只显示已选成员
     */
    private void showMembers() {
        // Clearing mEditAdapter stops worker loads from refreshing a grid that is no longer shown.
        mEditAdapter = null;
        mRootView.setAdapter(new EditMemberAdapter(mMembers, mChecked, mColors, false));
        mRootView.setLoopAdapter(mLoopAdapter);
        if (mMembers.isEmpty()) {
            mRootView.dissmissLoop();
        } else {
            mRootView.showLoop();
        }
    }

    /**
     * The helper is created once per presenter; its listener stops locating after the first
     * result, so each call yields one fix, with error code 0 meaning success.
     */
    public void getLocation() {
        if (mLocationHelper == null) {
            mLocationHelper = new LocationHelper((Activity) mRootView);
            mLocationHelper.registerListener(aMapLocation -> {
                mLocationHelper.stopLocation();
                if (aMapLocation.getErrorCode() == 0) {
                    mRootView.setLocationDesc(aMapLocation.getAddress());
                } else {
                    KLog.e(aMapLocation.getErrorInfo());
                }
            });
        }
        mLocationHelper.startLocation();
    }

    /**
     * On success the worker list is replaced in place and an open editing grid is refreshed; on a
     * nonzero code the old list stays.
     */
    public void getCompanyWorkers(long companyId) {
        addDispose(mScanApi.getWorkers(companyId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(response -> {
                    if (response.code == 0 && response.data != null) {
                        mWorkers.clear();
                        mWorkers.addAll(response.data);
                        if (mEditAdapter != null) {
                            mEditAdapter.notifyDataSetChanged();
                        }
                    } else {
                        mRootView.showMessage(response.getMsg());
                    }
                }, e -> throwableStr(mApplication, e)));
    }

    /**
     * 编辑时先显示本地保存的成员
     */
    public void setHaveWorker(List<ProjectWorker> workers) {
        // Members are rebuilt but existing colors are kept, and each given worker's color
        // overwrites its entry.
        mMembers.clear();
        for (ProjectWorker worker : workers) {
            User user = new User(worker.getUserId());
            user.setUserName(worker.getUserName());
            mMembers.add(user);
            mColors.put(worker.getUserId(), worker.getColor());
        }
        showMembers();
    }

    /**
     * 编辑时从服务器取成员及颜色(名字从公司的工作人员中找)，并保存到本地
     */
    public void getProjectWorkersColor() {
        // zip waits for both requests; a nonzero code in either throws, so the error handler shows
        // the worker message first, otherwise the color message.
        addDispose(Flowable.zip(mScanApi.getWorkers(mConstant.companyId), mScanApi.getProjectWorkersColor(projectId),
                (workers, colors) -> {
                    if (workers.code != 0 || colors.code != 0) {
                        throw new IllegalStateException(workers.code != 0 ? workers.getMsg() : colors.getMsg());
                    }
                    return new Pair<>(workers, colors);
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(pair -> {
                    mWorkers.clear();
                    mWorkers.addAll(pair.first.data);
                    if (mEditAdapter != null) {
                        mEditAdapter.notifyDataSetChanged();
                    }
                    // Names come from mWorkers, filled just above, so the refill must come first;
                    // an id with no matching worker gets an empty name.
                    List<ProjectWorker> projectWorkers = new ArrayList<>();
                    for (UserColor color : pair.second.data) {
                        projectWorkers.add(new ProjectWorker(projectId, color.getUserId(), findWorkerName(color.getUserId()), color.getColor()));
                    }
                    // The server list is saved locally before showing, replacing the project's
                    // stored workers.
                    new WorkerDao().saveWorkers(projectId, projectWorkers);
                    setHaveWorker(projectWorkers);
                }, e -> throwableStr(mApplication, e)));
    }

    /**
     * Linear scan of the loaded workers; returns "" when the id is not among them.
     */
    private String findWorkerName(long userId) {
        for (User worker : mWorkers) {
            if (worker.getId() == userId) {
                return worker.getUserName();
            }
        }
        return "";
    }

    /**
     * 编辑成员：列出公司的全部工作人员，已选成员勾上
     */
    public void changeEditAdapter() {
        // Rebuilt from the current members so checks left by a cancelled edit do not carry over.
        mChecked.clear();
        for (User member : mMembers) {
            mChecked.add(member.getId());
        }
        mEditAdapter = new EditMemberAdapter(mWorkers, mChecked, mColors, true);
        mRootView.setAdapter(mEditAdapter);
    }

    /**
     * 结束编辑成员
     *
     * @param save true 勾选的工作人员成为成员，false 放弃勾选
     */
    public void changeMemberAdapter(boolean save) {
        // Members follow mWorkers order, not the order of checking, and only workers in mWorkers
        // can be chosen, so saving while mWorkers is empty leaves no members.
        if (save) {
            mMembers.clear();
            for (User worker : mWorkers) {
                if (mChecked.contains(worker.getId())) {
                    mMembers.add(worker);
                    if (!mColors.containsKey(worker.getId())) {
                        // New members take colors in turn: with 3 colors stored the next is
                        // COLORS[3], MAGENTA; with 7 it wraps to RED. Stored colors of unchecked
                        // workers still count.
                        mColors.put(worker.getId(), COLORS[mColors.size() % COLORS.length]);
                    }
                }
            }
        }
        // Both saving and cancelling return to the members-only view.
        showMembers();
    }

    /**
     * 保存编辑的成员：users 为 [{"userId":..,"color":..}]
     */
    public void editWorkers() throws JSONException {
        // Commits the current checks first, so the JSON and the local save use the new member
        // list.
        changeMemberAdapter(true);
        JSONArray users = new JSONArray();
        for (User member : mMembers) {
            // Gives entries such as {"userId":12,"color":-65536}, the int value of Color.RED.
            users.put(new JSONObject().put("userId", member.getId()).put("color", mColors.get(member.getId())));
        }
        request(mScanApi.editWorks(projectId, users.toString()), () -> {
            List<ProjectWorker> workers = new ArrayList<>();
            for (User member : mMembers) {
                workers.add(new ProjectWorker(projectId, member.getId(), member.getUserName(), mColors.get(member.getId())));
            }
            // Workers are saved locally only after the server accepts the change.
            new WorkerDao().saveWorkers(projectId, workers);
            mRootView.editSuccess();
        });
    }

    /**
     * 创建工程(带成员)或保存编辑的名称、地点和公开；名称不能为空
     */
    public void createProject(String name, String location, String companyName, boolean isPublic) {
        // Only the empty string is rejected; a name of spaces passes.
        if (name.isEmpty()) {
            mRootView.showMessage(mApplication.getString(R.string.project_name_null));
            return;
        }
        AllProjectResponse.DataBean project = new AllProjectResponse.DataBean();
        project.projectName = name;
        project.location = location;
        project.companyName = companyName;
        project.isPublic = isPublic;
        // Creating sends the current user as creator and the members with their colors; editing
        // sends only the ids, name, location and visibility, since members are saved through
        // editWorkers.
        if (type.equals("create")) {
            project.createUserId = mConstant.userId;
            project.createUserName = mConstant.userName;
            project.users = new ArrayList<>();
            for (User member : mMembers) {
                project.users.add(new UserColor(null, member.getId(), mColors.get(member.getId())));
            }
            request(mScanApi.createProject(project), () -> mRootView.killMyself());
        } else {
            project.projectId = projectId;
            project.createUserId = createUserId;
            request(mScanApi.editProject(project), () -> {
                mRootView.editData();
                mRootView.killMyself();
            });
        }
    }

    /**
     * Loading is hidden on both success and error; onSuccess runs on the main thread and only when
     * the response code is 0.
     */
    private void request(Flowable<BaseResponse> call, Runnable onSuccess) {
        mRootView.showLoading();
        addDispose(call.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(response -> {
                    mRootView.hideLoading();
                    if (response.code == 0) {
                        onSuccess.run();
                    } else {
                        mRootView.showMessage(response.getMsg());
                    }
                }, e -> {
                    mRootView.hideLoading();
                    throwableStr(mApplication, e);
                }));
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The location helper exists only if getLocation was called.
        if (mLocationHelper != null) {
            mLocationHelper.recycle();
        }
        this.mApplication = null;
    }
}
