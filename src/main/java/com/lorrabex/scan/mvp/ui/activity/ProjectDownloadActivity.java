/*
 * Lists remote projects page by page through the presenter and, when a pull is confirmed,
 * downloads a project's profile_v2.txt from object storage and rebuilds the local project, image
 * rows and labels from its JSON. mList is shared with RemoteProjectListAdapter: setRemoteProjects
 * replaces it for page 1 or appends to it for later pages, and onItemClick reads it by position.
 * syncProjectFromRemote first loads mConstant from preferences, then runs the existence check and
 * the download inside an Observable subscribed on the io scheduler. Each outcome emits a status
 * code, which the main-thread subscriber turns into a message. processProfileJson does the
 * database work and signals failure by throwing RuntimeException, and the subscription is handed
 * to the presenter.
 */
package com.lorrabex.scan.mvp.ui.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.os.Parcel;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.lorrabex.scan.MyAppclication;
import com.lorrabex.scan.R;
import com.lorrabex.scan.base.FactoryConstant;
import com.lorrabex.scan.custom.MyAlertDialog;
import com.lorrabex.scan.di.component.DaggerProjectDownloadComponent;
import com.lorrabex.scan.di.module.ProjectDownloadModule;
import com.lorrabex.scan.greendao.FactoryProjectDb;
import com.lorrabex.scan.greendao.LabelDb;
import com.lorrabex.scan.greendao.ThetaDao;
import com.lorrabex.scan.greendao.entity.FactoryProject;
import com.lorrabex.scan.greendao.entity.Label;
import com.lorrabex.scan.listen.OSSDownloadCallback;
import com.lorrabex.scan.listen.OSSIsFileExistCallback;
import com.lorrabex.scan.mvp.contract.ProjectDownloadContract;
import com.lorrabex.scan.mvp.model.entity.ProjectType;
import com.lorrabex.scan.mvp.model.entity.RemoteProjectBean;
import com.lorrabex.scan.mvp.presenter.ProjectDownloadPresenter;
import com.lorrabex.scan.mvp.ui.adapter.RemoteProjectListAdapter;
import com.lorrabex.scan.oss.OssService;
import com.lorrabex.scan.utils.PicUtils;
import com.lorrabex.scan.utils.SpfManager;
import com.lorrabex.scan.utils.WiFiUtil;
import com.jess.arms.base.BaseActivity;
import com.jess.arms.di.component.AppComponent;
import com.jess.arms.utils.CustomUtils;
import com.jess.arms.utils.Preconditions;
import com.jess.arms.utils.UiUtils;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.socks.library.KLog;
import com.jalnevo.bean.ImageRow;
import com.jalnevo.utils.GetFileImg;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 作用：     从云端拉取项目详情
 */
public class ProjectDownloadActivity extends BaseActivity<ProjectDownloadPresenter> implements ProjectDownloadContract.View, RemoteProjectListAdapter.OnItemClickListener {

  /**
   * Sent to the presenter as the page size for every request, together with the 1-based page
   * number in currPage.
   */
  private static final int PAGE_SIZE = 16;
  /**
   * Set as the activity result only when a sync reports SUCCESS, so the caller can tell that local
   * data changed.
   */
  public static final int PROJECT_DOWNLOAD_RESULT_CODE = 2001;

  @BindView(R.id.btn_back)
  ImageView btnBack;
  @BindView(R.id.recyclerview)
  RecyclerView mRecyclerView;
  @BindView(R.id.refreshLayout)
  SmartRefreshLayout refreshLayout;
  @BindView(R.id.ll_wifi)
  LinearLayout llWifi;
  @BindView(R.id.tv_wifi)
  TextView tvWifi;
  /**
   * 1-based page counter. Load-more increments it before requesting, the retry label reloads it
   * unchanged, and setRemoteProjects uses currPage > 1 to choose between appending and replacing.
   */
  private int currPage = 1;
  /**
   * The adapter holds this same list instance, so every change to it must be followed by a notify
   * call. onItemClick indexes it with the adapter position.
   */
  private List<RemoteProjectBean> mList = new ArrayList<>();
  private RemoteProjectListAdapter mAdapter;
  /**
   * The three database helpers are created in initData and used only by processProfileJson.
   */
  private FactoryProjectDb mFactoryProjectDb;
  private ThetaDao mThetaDao;
  private LabelDb mLabelDb;
  /**
   * Loaded lazily by syncProjectFromRemote and then reused for later pulls. Its username and uid
   * are written into every image row the sync creates.
   */
  private FactoryConstant mConstant;

  // 下载文件是否存在的处理
  private static final int SUCCESS = 0;
  /**
   * Status codes emitted by the sync Observable and mapped to messages in its subscriber. Any
   * other value, such as the -1 sent for an empty profile, falls to the default case.
   */
  private static final int CHECK_PROFILE_EXIST_ERROR = 1;
  private static final int GET_PROFILE_ERROR = 2;
  private static final int PROFILE_NOT_EXIST = 3;

  /**
   * Created on the first showLoading call and reused for every later sync.
   */
  private ProgressDialog mProgressDialog;

  @Override
  public void setupActivityComponent(@NonNull AppComponent appComponent) {
    // Builds the Dagger component with this view in the module and injects the presenter that the
    // page requests and the disposable registration use.
    DaggerProjectDownloadComponent.builder()
        .appComponent(appComponent)
        .projectDownloadModule(new ProjectDownloadModule(this))
        .build()
        .inject(this);
  }

  @Override
  public int initView(Bundle savedInstanceState) {
    return R.layout.activity_project_download;
  }

  @Override
  public void initData(Bundle savedInstanceState) {
    // Created before any network call, so a sync started from the list always finds the helpers
    // set.
    mFactoryProjectDb = new FactoryProjectDb();
    mThetaDao = new ThetaDao();
    mLabelDb = new LabelDb();

    initRecyclerview();
    initRefreshLayout();

    // When there is no network, the first page is not requested and llWifi is left as it is, so
    // the retry label can request currPage again.
    if (!WiFiUtil.isOpenNetwork(ProjectDownloadActivity.this)) {
      showMessage("网络连接超时");
      return;
    }
    getRemoteProjectsByPage(currPage);
    llWifi.setVisibility(View.GONE);
  }

  private void initRecyclerview() {
    if (mAdapter == null) {
      // The adapter is created only once and keeps a reference to mList. The layout manager and
      // adapter are still attached on every call.
      mAdapter = new RemoteProjectListAdapter(mList);
      mAdapter.setOnItemClickListener(this);
    }

    LinearLayoutManager manager = new LinearLayoutManager(this);
    manager.setOrientation(LinearLayoutManager.VERTICAL);
    mRecyclerView.setLayoutManager(manager);
    mRecyclerView.setAdapter(mAdapter);
  }

  private void initRefreshLayout() {
    // Pull-to-refresh is off, so new data arrives only through load-more. Load-more also stays off
    // while the list does not fill the screen.
    refreshLayout.setEnableRefresh(false);
    refreshLayout.setEnableScrollContentWhenLoaded(true);
    refreshLayout.setEnableLoadMoreWhenContentNotFull(false);
    refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
      @Override
      public void onLoadMore(@NonNull RefreshLayout refreshLayout) {
        if (!WiFiUtil.isOpenNetwork(ProjectDownloadActivity.this)) {
          // Ends the load-more animation as failed and leaves currPage unchanged, so the next
          // attempt asks for the same page.
          refreshLayout.finishLoadMore(false);
          showMessage("网络连接超时");
          return;
        }
        // The page number advances before the request. For example, after page 1 the next load
        // asks for page 2.
        currPage++;
        getRemoteProjectsByPage(currPage);
        llWifi.setVisibility(View.GONE);
      }
    });

    tvWifi.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        if (!WiFiUtil.isOpenNetwork(ProjectDownloadActivity.this)) {
          showMessage("网络连接超时");
          return;
        }
        // Retries the current page without changing currPage, which is 1 if the initial load was
        // skipped while offline.
        getRemoteProjectsByPage(currPage);
        llWifi.setVisibility(View.GONE);
      }
    });
  }

  private void getRemoteProjectsByPage(int page) {
    mPresenter.getRemoteProjects(null, page, PAGE_SIZE);
  }

  @Override
  public void showLoading() {
    if (mProgressDialog == null) {
      // The dialog cannot be cancelled by back or by an outside touch, so it stays up until
      // hideLoading dismisses it.
      mProgressDialog = MyAlertDialog.progressDialog(this, ProgressDialog.STYLE_SPINNER, "同步过程中请勿操作手机，否则可能导致数据损坏");
      mProgressDialog.setCancelable(false);
      mProgressDialog.setCanceledOnTouchOutside(false);
    }
    mProgressDialog.show();
  }

  @Override
  public void hideLoading() {
    // The isShowing check makes a second call, or a call before showLoading, do nothing.
    if (mProgressDialog != null && mProgressDialog.isShowing()) mProgressDialog.dismiss();
  }

  @Override
  public void showMessage(@NonNull String message) {
    // Throws on a null message before anything is shown.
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
  public void setRemoteProjects(List<RemoteProjectBean> remoteProjectsList, boolean noMore) {
    // Once the presenter reports no more data, load-more stays disabled for the rest of this
    // screen.
    if (noMore) refreshLayout.setEnableLoadMore(false);
    // Append path. With 16 items already listed and 16 new ones, positionStart is 16 and rows 16
    // to 31 are reported as inserted.
    if (currPage > 1) {
      refreshLayout.finishLoadMore(true);
      // An empty later page only shows a message and keeps the current list.
      if (remoteProjectsList == null || remoteProjectsList.size() == 0) {
        showMessage("没有数据啦");
        return;
      }
      int positionStart = mList.size();
      mList.addAll(remoteProjectsList);
      mAdapter.notifyItemRangeInserted(positionStart, remoteProjectsList.size());
    } else {
      // Page 1 replaces the whole list and scrolls back to the top before the full refresh.
      refreshLayout.finishRefresh();
      mList.clear();
      mRecyclerView.scrollToPosition(0);
      mList.addAll(remoteProjectsList);
      mAdapter.notifyDataSetChanged();
    }
  }

  @Override
  public void onItemClick(View view, int position) {
    // Only the pull icon of a row opens the confirmation. Other clicks on the row are ignored.
    if (view.getId() == R.id.iv_pull) {
      new MaterialDialog.Builder(this)
          .title("是否确定从云端拉取项目？")
          .content("本地已有的相同项目将会被覆盖")
          .negativeText("取消")
          .positiveText("确定")
          .onPositive(new MaterialDialog.SingleButtonCallback() {
            @Override
            public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
              // The bean is read from mList when the positive button is pressed, using the
              // position captured at click time.
              syncProjectFromRemote(mList.get(position));
            }
          })
          .cancelable(true)
          .canceledOnTouchOutside(false)
          .show();
    }
  }

  @OnClick({R.id.btn_back})
  public void onClick(View view) {
    if (view.getId() == R.id.btn_back) {
      onBackPressed();
    }
  }

  /**
   * 同步完成项目信息，照片进阿里云下载
   */
  private void syncProjectFromRemote(RemoteProjectBean remoteProjectBean) {
    // The user object is deserialized from the FACTORY_USER preference only once. Either failure
    // shows a message and returns before any loading dialog or network work starts.
    if (mConstant == null) {
      try {
        mConstant = (FactoryConstant) SpfManager.deSerialization(SpfManager.getObject(this, "FACTORY_USER"));
      } catch (IOException e) {
        e.printStackTrace();
        showMessage("获取用户信息失败");
        return;
      } catch (ClassNotFoundException e) {
        e.printStackTrace();
        showMessage("获取用户信息失败");
        return;
      }
    }

    // Shown before subscribing. Both the success and the error subscribers dismiss it.
    showLoading();
    // operator 通过onNext()发射数据，事件可以指定线程，同时可以对线程做精确的控制
    Disposable disposable = Observable.create(new ObservableOnSubscribe<Integer>() {
      @Override
      public void subscribe(ObservableEmitter<Integer> e) {
        // As in processProfileJson, a URL without a final "/" gets one. "a/b" gives "a/b/profile_v2.txt".
        String profileOSSPath = remoteProjectBean.getPanoramaOriginOssUrl() + (remoteProjectBean.getPanoramaOriginOssUrl().endsWith("/") ? "" : "/") + "profile_v2.txt";
        // The profile is downloaded under external storage into a folder named by the project uid.
        String profileLocalPath = Environment.getExternalStorageDirectory()
            .getAbsolutePath() + "/AlpcerFactory/Projects/" + remoteProjectBean
            .getUid() + "/profile_v2.txt";
        // Existence is checked first, and the download is attempted only when the file exists, so
        // a missing profile gives PROFILE_NOT_EXIST instead of a download failure.
        OssService.getInstance()
            .getIsFileExist(profileOSSPath, new OSSIsFileExistCallback() {
              @Override
              public void onSuccess(boolean isExist) {
                if (!isExist) {
                  e.onNext(PROFILE_NOT_EXIST);
                  return;
                }
                OssService.getInstance()
                    .syncGetFile(profileOSSPath, profileLocalPath, new OSSDownloadCallback() {
                      @Override
                      public void onSuccess(String filePath) {
                        // The callback's path is checked again, because a reported success is not
                        // trusted to have left a file on disk.
                        File file = new File(filePath);
                        try {
                          if (!file.exists()) {
                            KLog.e("打开本地profile文件失败，文件不存在");
                            e.onNext(PROFILE_NOT_EXIST);
                            return;
                          }
                        } catch (Exception e1) {
                          e1.printStackTrace();
                        }
                        RandomAccessFile randomFile = null;
                        String line = null;
                        try {
                          // 创建和读取
                          randomFile = new RandomAccessFile(file, "rwd");
                          // readLine returns null for an empty file, which leads to the -1 branch
                          // below.
                          line = randomFile.readLine();
                        } catch (Exception ex) {
                          ex.printStackTrace();
                        } finally {
                          try {
                            if (randomFile != null)
                              randomFile.close();
                          } catch (Exception ex) {
                            ex.printStackTrace();
                          }
                        }
                        if (line != null) {
                          // RandomAccessFile.readLine maps each byte to one char. Re-encoding as
                          // ISO_8859_1 recovers the raw bytes, and decoding them as UTF-8 restores
                          // multi-byte text such as Chinese names.
                          String profileJson = new String(line.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8);
                          try {
                            processProfileJson(remoteProjectBean, profileJson);
                          } catch (RuntimeException ex) {
                            // Parsing or saving stopped partway, so an error is emitted instead
                            // of SUCCESS.
                            ex.printStackTrace();
                            e.onNext(GET_PROFILE_ERROR);
                            return;
                          }
                          // Emitted once processProfileJson returns. For a plan project, the plan
                          // image download it starts may still be running at that point.
                          e.onNext(SUCCESS);
                        } else {
                          // -1 is handled by the default case in the switch, which shows an
                          // error message.
                          e.onNext(-1);
                        }
                      }

                      @Override
                      public void onFailure(String message) {
                        KLog.e("onFailure:" + message);
                        e.onNext(GET_PROFILE_ERROR);
                      }

                      @Override
                      public void onFileNotFound() {
                        e.onNext(PROFILE_NOT_EXIST);
                      }
                    });
              }

              @Override
              public void onFailure(String message) {
                // Covers a failed existence query, as distinct from a file that is reported
                // missing.
                e.onNext(CHECK_PROFILE_EXIST_ERROR);
              }
            });
      }
    })
        .subscribeOn(Schedulers.io())
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe(integer -> {
          hideLoading();
          KLog.e("debug test observe!!");
          // Every code dismisses the dialog first, so the user always gets one message per emitted
          // result.
          switch ((int) integer) {
            case SUCCESS:
              // The result code is set only here. Failed pulls leave the previous result
              // untouched.
              setResult(PROJECT_DOWNLOAD_RESULT_CODE);
              showMessage("同步完成");
              break;
            case CHECK_PROFILE_EXIST_ERROR:
              showMessage("查询profile文件是否存在出错");
              break;
            case GET_PROFILE_ERROR:
              showMessage("获取profile文件出错");
              break;
            case PROFILE_NOT_EXIST:
              showMessage("profile文件不存在");
              break;
            default:
              showMessage("读取profile文件出错");
              break;
          }
        }, e -> {
          // Errors thrown into the stream only dismiss the dialog and are logged, with no message
          // for the user.
          hideLoading();
          e.printStackTrace();
          KLog.e(e);
        });
    // Registered with the presenter through addToDispose, so the subscription is tied to the
    // presenter rather than left running on its own.
    mPresenter.addToDispose(disposable);
  }

  /**
   * 逐张处理profile.json数据，如果本地不存在，就新增
   */
  private void processProfileJson(RemoteProjectBean remoteProjectBean, String profileJson) {
    // Logs the whole profile before parsing, which is useful when the parse fails below.
    KLog.e("profileJson:" + profileJson);
    // An existing local project with the same uid is updated in place and keeps its id. Its labels
    // are removed because the label list is rebuilt from the JSON below.
    FactoryProject factoryProject = mFactoryProjectDb.findProjectByUid(remoteProjectBean.getUid());
    if (factoryProject != null) {
      // 删除原有的label
      mLabelDb.deleteLabelsByProjectUid(remoteProjectBean.getUid());
    } else factoryProject = new FactoryProject();
    // 保存项目、重新获取id
    factoryProject.setProjectName(remoteProjectBean.getModelName());
    // The OSS save name is simply the uid written as a string.
    factoryProject.setProjectOSSSaveName(String.valueOf(remoteProjectBean.getUid()));
    factoryProject.setUid(remoteProjectBean.getUid());
    // An empty URL leaves the stored value unchanged. Otherwise the URL is stored with one
    // trailing "/", so "x/y" becomes "x/y/", which the image download names below rely on.
    if (!TextUtils.isEmpty(remoteProjectBean.getPanoramaOriginOssUrl())) {
      if (remoteProjectBean.getPanoramaOriginOssUrl()
          .substring(remoteProjectBean.getPanoramaOriginOssUrl().length() - 1)
          .equals("/")) {
        factoryProject.setPanoramaOriginOssUrl(remoteProjectBean.getPanoramaOriginOssUrl());
      } else {
        factoryProject.setPanoramaOriginOssUrl(remoteProjectBean.getPanoramaOriginOssUrl() + "/");
      }
    }
    factoryProject.setScanLocation(remoteProjectBean.getAddress());
    // Both flags start as true. The activated flag is overwritten from the "activate" key after
    // parsing.
    factoryProject.setIsGnsskeyUploadedToOss(true);
    factoryProject.setIsActivatedSolver(true);
    factoryProject.setIsSolverFinished(remoteProjectBean.isFinished());
    factoryProject.setPanoramaUrl(remoteProjectBean.getPanoramaUrl());
    // Saved before the JSON is parsed, so a malformed profile still leaves these bean fields
    // written. The profile fields are applied by a second save below.
    mFactoryProjectDb.saveProject(factoryProject);
    try {
      JSONObject jsonObject = new JSONObject(profileJson);
      // Missing keys give these defaults: master type, complete true, activate true, no head image
      // and a counter of 0.
      int projectType = jsonObject.optInt("type", ProjectType.PROJECT_TYPE_MASTER.ordinal());
      boolean isOperationCompleted = jsonObject.optBoolean("complete", true);
      boolean isActivatedSolver = jsonObject.optBoolean("activate", true);
      String headImgName = jsonObject.optString("head", null);
      long counter = jsonObject.optLong("counter", 0);
      // The scale applies only to plan projects and defaults to 1.0. Other types keep whatever
      // scale was stored before.
      if (projectType == ProjectType.PROJECT_TYPE_PLAN.ordinal()) {
        float planScale = (float) jsonObject.optDouble("scale", 1.0);
        factoryProject.setPlanScale(planScale);
      }
      factoryProject.setProjectType(projectType);
      factoryProject.setIsOperationCompleted(isOperationCompleted);
      factoryProject.setIsActivatedSolver(isActivatedSolver);
      factoryProject.setHeadImgName(headImgName);
      factoryProject.setImageCounter(counter);
      // 保存修改
      mFactoryProjectDb.saveProject(factoryProject);
      // isExist runs parallel to imageRowList by index and marks each stored image that the JSON
      // mentions, so unmarked rows can be deleted afterwards.
      List<ImageRow> imageRowList = mThetaDao.getThetasByProjectUid(factoryProject.getUid());
      // 初始化有一个数组表示项目伤的图片在json中有没有出现，并将初始值置为false
      boolean[] isExist = new boolean[imageRowList.size()];
      for (int i = 0; i < isExist.length; i++)
        isExist[i] = false;
      // A missing or null "imgs" key marks nothing, so every stored image of the project is
      // deleted below. With stored A and B and imgs [B, C], B is updated, C is added and A is
      // removed.
      if (!jsonObject.isNull("imgs")) {
        JSONArray thetaJsonArray = jsonObject.getJSONArray("imgs");
        // 挨个遍历出jsonObj并遍历数组并处理
        for (int i = 0; i < thetaJsonArray.length(); i++) {
          JSONObject thetaJson = thetaJsonArray.getJSONObject(i);
          // Json中的数据
          String panoramaName = thetaJson.optString("name", null);
          String panoramaHeight = thetaJson.optString("h", null);
          String note = thetaJson.optString("n", null);
          String sceneName = thetaJson.optString("s", null);
          String attachImageName = thetaJson.optString("a", null);
          String wPercent = thetaJson.optString("wp", null);
          String hPercent = thetaJson.optString("hp", null);
          boolean isCompositeGraph = thetaJson.optBoolean("cg", false);
          boolean isExistInDb = false;
          // 挨个遍历数据库中全景图
          if (!TextUtils.isEmpty(panoramaName)) {
            for (int j = 0; j < imageRowList.size(); j++) {
              ImageRow tempRow = imageRowList.get(j);
              // 如果从json中获取的图片名称和数据库中现有的图片名称一样，就修改
              if (tempRow.getSaveFileName()
                  .equals(panoramaName)) {
                tempRow.setHeight(panoramaHeight);
                tempRow.setNote(note);
                tempRow.setSceneName(sceneName);
                tempRow.setIsCheckedInScene(false);

                // Tag data is overwritten only when "a" is present. Otherwise an existing row
                // keeps its earlier tag fields.
                if (attachImageName != null) {
                  tempRow.setHasTag(true);
                  tempRow.setAttachImageName(attachImageName);
                  tempRow.setWPercent(wPercent);
                  tempRow.setHPercent(hPercent);
                }
                tempRow.setIsCompositeGraph(isCompositeGraph);
                mThetaDao.updateTheta(tempRow);
                isExistInDb = true;
                isExist[j] = true;
                break;
              }
            }
          }
          // 如果该图片在数据库中不存在就新增
          if (!isExistInDb) {
            KLog.e("new img add : " + panoramaName);
            ImageRow newImageRow = new ImageRow(Parcel.obtain());
            newImageRow.setProjectId(factoryProject.getId());
            newImageRow.setHeight(panoramaHeight);
            newImageRow.setNote(note);
            newImageRow.setSceneName(sceneName);
            newImageRow.setIsCheckedInScene(false);

            if (attachImageName != null) {
              newImageRow.setHasTag(true);
              newImageRow.setAttachImageName(attachImageName);
              newImageRow.setWPercent(wPercent);
              newImageRow.setHPercent(hPercent);
            }
            newImageRow.setIsCompositeGraph(isCompositeGraph);
            // New rows are marked as already uploaded and get no local path or thumbnail, so the
            // file is fetched later through the download name.
            newImageRow.setUpload(true);
            // 采集人姓名
            newImageRow.setUploaderName(mConstant.username);
            // 采集人当前ID
            newImageRow.setUploaderId(mConstant.uid);
            // 项目名称
            newImageRow.setProjectName(factoryProject.getProjectName());
            // 项目ID
            newImageRow.setProjectUid(factoryProject.getUid());
            // 采集时间
            newImageRow.setCaptureDate(CustomUtils.getNowTime("yyyyMMddHHmmss"));
            // 添加全景图时的系统时间
            newImageRow.setCreateTime(System.currentTimeMillis());
            // 照片名称
            newImageRow.setFileName(panoramaName);
            // 原始照片名称
            newImageRow.setOriginalFileName(panoramaName);
            // 保存文件名
            newImageRow.setSaveFileName(panoramaName);
            // 是否上传到阿里云
            newImageRow.setIsOssUpdate(true);
            newImageRow.setIsLoadingTheta(false);
            // Combines the stored URL with its trailing slash and the name. For example, "x/y/"
            // and "p1.jpg" give "x/y/p1.jpg".
            newImageRow.setDownloadName(factoryProject.getPanoramaOriginOssUrl() + panoramaName);
            newImageRow.setFilePath(null);
            newImageRow.setThumbnail(null);
            mThetaDao.saveTheta(newImageRow);
          }
        }
      }
      // 删除json中没有出现的本地图片
      for (int i = 0; i < isExist.length; i++) {
        if (!isExist[i]) {
          if (imageRowList.get(i)
              .getFilePath() != null) {
            File originFile = new File(imageRowList.get(i)
                .getFilePath());
            if (originFile.exists()) {
              originFile.delete();
            }
          }
          mThetaDao.deleteTheta(imageRowList.get(i));
        }
      }
      // Labels are added fresh each time. For an existing project, its old labels were already
      // deleted before the project save.
      if (!jsonObject.isNull("labels")) {
        // 添加 label
        JSONArray labelJsonArray = jsonObject.getJSONArray("labels");
        for (int i = 0; i < labelJsonArray.length(); i++) {
          JSONObject labelJsonObj = labelJsonArray.getJSONObject(i);
          String labelWidthPercent = labelJsonObj.optString("wp", null);
          String labelHeightPercent = labelJsonObj.optString("hp", null);
          String labelImageName = labelJsonObj.optString("in", null);
          String labelStyle = labelJsonObj.optString("s", null);
          String labelDescription = labelJsonObj.optString("d", null);
          // A missing function type defaults to 0. Missing text fields are stored as null.
          int labelFunctionType = labelJsonObj.optInt("ft", 0);
          String labelFunctionDescription = labelJsonObj.optString("fd", null);
          Label newLabel = new Label();
          newLabel.setProjectUid(remoteProjectBean.getUid());
          newLabel.setWidthPercent(labelWidthPercent);
          newLabel.setHeightPercent(labelHeightPercent);
          newLabel.setImageName(labelImageName);
          newLabel.setLabelStyle(labelStyle);
          newLabel.setDescription(labelDescription);
          newLabel.setFunctionType(labelFunctionType);
          newLabel.setFunctionDescription(labelFunctionDescription);
          // Plan labels carry x and y coordinates that default to 0. The id returned by saveLabel
          // is written into the image with the same name as its location id.
          if (projectType == ProjectType.PROJECT_TYPE_PLAN.ordinal()) {
            float coordinateX = (float) labelJsonObj.optDouble("x", 0f);
            float coordinateY = (float) labelJsonObj.optDouble("y", 0f);
            newLabel.setCoordX(coordinateX);
            newLabel.setCoordY(coordinateY);
            long labelId = mLabelDb.saveLabel(newLabel);
            // LocationTableId 关联
            if (newLabel.getImageName() != null) {
              // A label whose image name matches no image of the project is saved without any
              // link.
              ImageRow tempImageRow = mThetaDao.getThetaByProjectUidAndName(factoryProject.getUid(), newLabel.getImageName());
              if (tempImageRow != null) {
                tempImageRow.setLocationId(labelId);
                mThetaDao.updateTheta(tempImageRow);
              }
            }
          } else {
            mLabelDb.saveLabel(newLabel);
          }
        }
      }

      // A plan image is downloaded only when its row has a download name but no local file yet, so
      // a second sync skips it once the download has succeeded.
      if (projectType == ProjectType.PROJECT_TYPE_PLAN.ordinal()) {
        // 如果是平面图就需要下载图片
        ImageRow planRow = mThetaDao.getPlanByProjectUid(factoryProject.getUid());
        if (planRow != null && planRow.getFilePath() == null && planRow.getDownloadName() != null) {
          KLog.e("download plan:" + planRow.getDownloadName());
          // The plan file goes into the project's thetas folder under its original file name, and
          // a null name becomes the text "null".
          File thetasDir = new File(GetFileImg.PROJECT_PATH + factoryProject.getUid() + "/thetas");
          File file = new File(thetasDir, String.valueOf(planRow.getOriginalFileName()));
          // Rejects any name whose canonical path leaves the thetas folder, such as one containing
          // "../". The method then returns without a download and without an error.
          if (!file.getCanonicalPath().startsWith(thetasDir.getCanonicalPath() + File.separator)) {
            KLog.e("invalid plan file name:" + planRow.getOriginalFileName());
            return;
          }
          // Makes sure the project's thetas folder exists before the download writes into it.
          GetFileImg.creatFile(String.valueOf(factoryProject.getUid()), "thetas");
          // The result arrives through the callback, so the row update happens outside this
          // method's try block and does not affect the status code that was emitted.
          OssService.getInstance().syncGetFile(planRow.getDownloadName(), file.getAbsolutePath(), new OSSDownloadCallback() {
            @Override
            public void onSuccess(String filePath) {
              // On success the row records the downloaded path, which makes the condition above
              // false on later syncs.
              planRow.setIsLoadingTheta(false);
              planRow.setFilePath(filePath);
              mThetaDao.updateTheta(planRow);
              // 刷新系统相册
              PicUtils.refreshSystemPhotos(MyAppclication.getInstance().getApplicationContext(), file, planRow.getOriginalFileName());
            }

            @Override
            public void onFailure(String message) {
              KLog.e("onFailure:" + message);
            }

            @Override
            public void onFileNotFound() {
              KLog.e("onFileNotFound:" + planRow.getDownloadName());
            }
          });
        }
      }
    } catch (Exception e) {
      e.printStackTrace();
      throw new RuntimeException(e);
    }
  }
}
