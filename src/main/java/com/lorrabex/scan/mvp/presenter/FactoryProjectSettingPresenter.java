/*
 * Backs the factory project settings screen by sending each edit to the server through ScanApi
 * and, only when the response code is 0, copying it into the working FactoryProject and saving it
 * with FactoryProjectDb. Edits cover the phone number, the description, the opened and online
 * flags and the chosen background song. It also pages a searchable background music list into
 * mBgmList, which the adapter displays, and previews songs through the shared AudioPlayer.
 * setWorkingProject must run before any edit, and getAdapter must run before getBgmListFirstPage
 * or clearBgmList. Every request subscribes on the io scheduler and delivers on the main thread,
 * and error paths cast the view to Activity, so the view must be one.
 */
package com.lorrabex.scan.mvp.presenter;

import android.app.Activity;
import android.app.Application;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.lorrabex.scan.R;
import com.lorrabex.scan.greendao.FactoryProjectDb;
import com.lorrabex.scan.greendao.entity.FactoryProject;
import com.lorrabex.scan.mvp.contract.FactoryProjectSettingContract;
import com.lorrabex.scan.mvp.model.entity.BackgroundMusicEntity;
import com.lorrabex.scan.mvp.ui.adapter.BackgroundMusicListAdapter;
import com.lorrabex.scan.retrofit.ScanApi;
import com.lorrabex.scan.retrofit.response.GetBgmsInteractor;
import com.lorrabex.scan.utils.MediaPlayUtils.AudioPlayer;
import com.lorrabex.scan.utils.MediaPlayUtils.ManagedMediaPlayer;
import com.jess.arms.di.scope.ActivityScope;
import com.jess.arms.integration.AppManager;
import com.jess.arms.mvp.BasePresenter;
import com.jess.arms.widget.imageloader.ImageLoader;
import com.socks.library.KLog;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.inject.Inject;

import me.jessyan.rxerrorhandler.core.RxErrorHandler;

@ActivityScope
public class FactoryProjectSettingPresenter extends BasePresenter<FactoryProjectSettingContract.Model, FactoryProjectSettingContract.View>
    implements BackgroundMusicListAdapter.OnLoadMoreListener, BackgroundMusicListAdapter.OnItemClickListener {

  /**
   * Number of songs requested per getBgms page.
   */
  private static final int BGM_PAGE_SIZE = 20;

  /**
   * Paging state from the last successful response: the total page count and the page just
   * received. Their comparison decides whether more pages can be loaded.
   */
  private int mTotalPages = 0;
  private int mCurrentPage = 0;

  private RxErrorHandler mErrorHandler;
  private Application mApplication;
  private ImageLoader mImageLoader;
  private AppManager mAppManager;

  /**
   * Holds the request started most recently, so terminateRunningTask can cancel it. Each new
   * request overwrites it, so only the latest one is reachable here.
   */
  private Disposable mDisposable;

  private FactoryProject factoryProject;
  private ScanApi mScanApi;

  private BackgroundMusicListAdapter mAdapter;
  /**
   * Backing list shared by reference with the adapter, so it must be changed in place (clear and
   * addAll), never replaced.
   */
  private List<BackgroundMusicEntity> mBgmList = new ArrayList<>();

  /**
   * Query of the current search, reused by later pages so they continue the same results.
   */
  private String mSearchSongName;

  // 正则表达式过滤 [`~!@#$%^&*()+=|{}':;',\\[\\].<>/?~！@#￥%……&*（）\u2014\u2014+|{}【】‘；：”“’。，、？ ]"
  private InputFilter mTextFilter = new InputFilter() {
    // Returning "" discards the inserted chunk and returning null keeps it. If any character of
    // the chunk is in the class, the whole chunk is dropped: a pasted "ab!" is rejected as a
    // whole, while "ab" is accepted.
    @Override
    public CharSequence filter(CharSequence charSequence, int i, int i2, Spanned spanned, int i3, int i4) {
      Matcher matcher = Pattern.compile("[`~!@#$%^&*()+=|{}':;',\\[\\].<>/?~！@#￥%……&*（）\u2014\u2014+|{}【】‘；：”“’。，、？ ]")
          .matcher(charSequence.toString());
      if (matcher.find()) {
        return "";
      }
      return null;
    }
  };

  /**
   * Adapter position of the song being previewed, or -1 when none is.
   */
  private int mNowPlayingPos = -1;

  @Inject
  public FactoryProjectSettingPresenter(FactoryProjectSettingContract.Model model, FactoryProjectSettingContract.View rootView, RxErrorHandler handler, Application mApplication,
      ImageLoader mImageLoader, AppManager mAppManager, ScanApi scanApi) {

    super(model, rootView);
    this.mErrorHandler = handler;
    this.mApplication = mApplication;
    this.mImageLoader = mImageLoader;
    this.mAppManager = mAppManager;
    this.mScanApi = scanApi;
    // The database helper is built here rather than injected.
    mFactoryProjectDb = new FactoryProjectDb();
  }

  @Override
  public void onDestroy() {
    super.onDestroy();
    this.mErrorHandler = null;
    this.mAppManager = null;
    this.mImageLoader = null;
    this.mApplication = null;

    // Releases the process-wide player so a preview does not outlive the screen.
    AudioPlayer.getInstance().release();
  }

  /**
   * Cancels only the request held in mDisposable, which is the last one that assigned it.
   */
  public void terminateRunningTask() {
    if (mDisposable != null) {
      KLog.e("running task is terminated!");
      mDisposable.dispose();
      mDisposable = null;
    }
  }

  public void setWorkingProject(FactoryProject project) {
    this.factoryProject = project;
  }

  public FactoryProject getWorkingProject() {
    return factoryProject;
  }

  /**
   * Lazily creates the adapter over mBgmList, with this presenter as both its load-more and
   * item-click listener.
   */
  public BackgroundMusicListAdapter getAdapter() {
    if (mAdapter == null) {
      mAdapter = new BackgroundMusicListAdapter(mBgmList, this);
      mAdapter.setOnItemClickListener(this);
    }
    return mAdapter;
  }

  private FactoryProjectDb mFactoryProjectDb;

  /**
   * An empty string is treated as null, meaning no phone number.
   */
  public void setPhoneNum(String phoneNum) {
    if (TextUtils.isEmpty(phoneNum)) {
      phoneNum = null;
    }
    // Clearing a number that is already absent would change nothing, so no request is sent.
    if (phoneNum == null && factoryProject.getPhoneNum() == null) {
      return;
    }
    mRootView.showLoading();
    // A final copy is needed because phoneNum is reassigned above, so the lambda cannot capture it
    // directly.
    final String savedPhoneNum = phoneNum;
    mDisposable = mScanApi.modifyProjectOssAttr(factoryProject.getUid(), phoneNum)
        .subscribeOn(Schedulers.io())
        .observeOn(AndroidSchedulers.mainThread())//指定 Subscriber 的回调发生在主线程
        .subscribe(scanOpeningPageResponse -> {
          mRootView.hideLoading();
          if (scanOpeningPageResponse.code == 0) {
            factoryProject.setPhoneNum(savedPhoneNum);
            mFactoryProjectDb.saveProject(factoryProject);
            mRootView.setProjectPhoneNum();
          } else {
            mRootView.showMessage(scanOpeningPageResponse.getMsg());
          }
        }, throwable -> {
          mRootView.hideLoading();
          KLog.e(throwable);
          throwableStr((Activity)mRootView, throwable);
        });
  }

  public void setProjectDescription(String description) {
    mRootView.showLoading();
    mDisposable = mScanApi.modifyProjectAttr(String.valueOf(factoryProject.getUid()), null, description, null, null)
        .subscribeOn(Schedulers.io())
        .observeOn(AndroidSchedulers.mainThread())//指定 Subscriber 的回调发生在主线程
        .subscribe(projectTagsRetResponse -> {
          mRootView.hideLoading();
          // Display and local copy change only after the server accepts the new description.
          if (projectTagsRetResponse.code == 0) {
            mRootView.setProjectDescription(description);
            factoryProject.setProjectDescription(description);
            mFactoryProjectDb.saveProject(factoryProject);
          } else {
            mRootView.showMessage(projectTagsRetResponse.getMsg());
          }
        }, throwable -> {
          mRootView.hideLoading();
          KLog.e(throwable);
          throwableStr((Activity)mRootView, throwable);
        });
  }

  /**
   * Starts a new search: clears the list, marks the project's current song as selected, and loads
   * page 1.
   */
  public void getBgmListFirstPage(String songName) {
    KLog.e("zachary test getBgmListFirstPage");
    mRootView.showLoading();
    mBgmList.clear();
    mAdapter.setSelectedSongUid(factoryProject.getBgmUid());
    // Stored so that onLoadMore's later pages request the same song name.
    mSearchSongName = songName;
    mDisposable = mScanApi.getBgms(songName, 1, BGM_PAGE_SIZE)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())//指定 Subscriber 的回调发生在主线程
            .subscribe(getBgmsResponse -> {
              mRootView.hideLoading();
              if (getBgmsResponse.code == 0 ) {
                GetBgmsInteractor interactor = getBgmsResponse.data;
                mTotalPages = interactor.pages;
                mCurrentPage = interactor.pageNum;
                // For example, with pages 3 and pageNum 1 the footer stays normal, so more can
                // load; once pageNum reaches 3 it switches to no-more.
                mAdapter.updateLoadMoreState(mTotalPages > mCurrentPage? BackgroundMusicListAdapter.LoadingState.LOADING_STATE_NORMAL : BackgroundMusicListAdapter.LoadingState.LOADING_STATE_NO_MORE);
                mBgmList.addAll(interactor.list);
                mAdapter.notifyDataSetChanged();
              } else {
                mRootView.showMessage(getBgmsResponse.getMsg());
              }
            }, throwable -> {
              mRootView.hideLoading();
              KLog.e(throwable);
              throwableStr((Activity)mRootView, throwable);
            });
    addDispose(mDisposable);
  }

  /**
   * Appends one page of the current search. Called by onLoadMore without a loading dialog.
   */
  public void getBgmListByPageNum(int pageNum) {
    addDispose(mScanApi.getBgms(mSearchSongName, pageNum, BGM_PAGE_SIZE)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())//指定 Subscriber 的回调发生在主线程
            .subscribe(getBgmsResponse -> {
              if (getBgmsResponse.code == 0 ) {
                GetBgmsInteractor interactor = getBgmsResponse.data;
                // An empty or missing page leaves the list and the paging state untouched.
                if (interactor == null || interactor.list == null || interactor.list.size() <= 0) {
                  return;
                }
                mTotalPages = interactor.pages;
                mCurrentPage = interactor.pageNum;
                mAdapter.updateLoadMoreState(mTotalPages > mCurrentPage? BackgroundMusicListAdapter.LoadingState.LOADING_STATE_NORMAL : BackgroundMusicListAdapter.LoadingState.LOADING_STATE_NO_MORE);
                mBgmList.addAll(interactor.list);
                mAdapter.notifyDataSetChanged();
              } else {
                mRootView.showMessage(getBgmsResponse.getMsg());
                // Marking the footer as errored lets the user see the failed page.
                mAdapter.updateLoadMoreState(BackgroundMusicListAdapter.LoadingState.LOADING_STATE_ERROR);
                mAdapter.notifyDataSetChanged();
              }
            }, throwable -> {
              mRootView.hideLoading();
              KLog.e(throwable);
              mAdapter.updateLoadMoreState(BackgroundMusicListAdapter.LoadingState.LOADING_STATE_ERROR);
              mAdapter.notifyDataSetChanged();
              throwableStr((Activity)mRootView, throwable);
            }));
  }

  /**
   * Stops playback and resets search, selection position and list, so a later search starts fresh.
   */
  public void clearBgmList() {
    AudioPlayer.getInstance().release();
    mSearchSongName = null;
    mNowPlayingPos = -1;
    mBgmList.clear();
    mAdapter.notifyDataSetChanged();
  }

  @Override
  public void onLoadMore() {
    // Requests the next page only while the last received page is below the total. With pages 2
    // and current 2, nothing is requested.
    if (mTotalPages > mCurrentPage) {
      getBgmListByPageNum(mCurrentPage + 1);
    }
  }

  @Override
  public void onItemClick(View itemView, final int pos) {
    switch (itemView.getId()) {
      case R.id.rl_body:{
        // Tapping the row that is already previewing toggles between pause and resume. While the
        // player is still preparing, the tap is refused; in any other status the song is played
        // again below.
        if (pos == mNowPlayingPos) {
          ManagedMediaPlayer.Status status = AudioPlayer.getInstance().getStatus();
          if (status == ManagedMediaPlayer.Status.STARTED) {
            AudioPlayer.getInstance().pause();
            mAdapter.notifyItemChanged(mNowPlayingPos, "pause");
            return;
          } else if (status == ManagedMediaPlayer.Status.PAUSED) {
            AudioPlayer.getInstance().resume();
            mAdapter.notifyItemChanged(mNowPlayingPos, "play");
            return;
          } else if (status == ManagedMediaPlayer.Status.INITIALIZED) {
            mRootView.showMessage("正在准备上一个资源，请稍候");
            return;
          }
        }
        // Tells the previous row to show its stopped state before the new song takes over.
        if (mNowPlayingPos >= 0) {
          mAdapter.notifyItemChanged(mNowPlayingPos, "stop");
        }
        AudioPlayer.getInstance().play(mBgmList.get(pos).bgmResourceUrl);
        mNowPlayingPos = pos;
        mAdapter.notifyItemChanged(pos, "play");
        break;
      }
      case R.id.iv_check: {

        // Rebinds the tapped row, then asks for confirmation before linking the song.
        mAdapter.notifyItemChanged(pos);

        MaterialDialog dialog = new MaterialDialog.Builder((Activity)mRootView)
                .customView(R.layout.dialog_bgm_select, false)
                .build();

        View view = dialog.getCustomView();
        if (view != null) {
          ((TextView)view.findViewById(R.id.name)).setText(mBgmList.get(pos).bgmSongName);
          view.findViewById(R.id.btn_cancel).setOnClickListener(v -> {
            dialog.dismiss();
          });

          view.findViewById(R.id.btn_comfirm).setOnClickListener(v -> {
            mRootView.showLoading();
            // Links the chosen song to the project on the server. On success, five song fields are
            // copied into the project, which is saved and the screen is closed.
            Disposable disposable = mScanApi.correlateModelBgm(factoryProject.getUid(), mBgmList.get(pos).uid)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())//指定 Subscriber 的回调发生在主线程
                    .subscribe(correlateModelBgmResponse -> {
                      mRootView.hideLoading();
                      if (correlateModelBgmResponse.code == 0) {
                        factoryProject.setBgmUid(mBgmList.get(pos).uid);
                        factoryProject.setBgmSongName(mBgmList.get(pos).bgmSongName);
                        factoryProject.setBgmFileName(mBgmList.get(pos).bgmFileName);
                        factoryProject.setBgmResourceUrl(mBgmList.get(pos).bgmResourceUrl);
                        factoryProject.setBgmMd5(mBgmList.get(pos).bgmMd5);
                        mFactoryProjectDb.saveProject(factoryProject);
                        // Updates the adapter's selected mark so it matches the newly saved song.
                        mAdapter.setSelectedSongUid(factoryProject.getBgmUid());
                        dialog.dismiss();
                        ((Activity)mRootView).onBackPressed();
                      } else {
                        mRootView.showMessage(correlateModelBgmResponse.getMsg());
                      }
                    }, throwable -> {
                      mRootView.hideLoading();
                      KLog.e(throwable);
                      throwableStr((Activity)mRootView, throwable);
                    });
            // Set only once confirm is pressed, so any later dismissal, by cancel or after
            // success, disposes the link request.
            dialog.setOnDismissListener(dialogInterface -> {
              disposable.dispose();
            });
            // Also registered with the presenter's disposables, in case the dialog is never
            // dismissed.
            addDispose(disposable);
          });
        }
        dialog.show();
        break;
      }
    }
  }

  /**
   * Loads the project's tags; an empty or missing list is ignored rather than passed to the view.
   */
  public void initProjectTags() {
    mRootView.showLoading();
    mDisposable = mScanApi.getAllProjectTags(String.valueOf(factoryProject.getUid()))
        .subscribeOn(Schedulers.io())
        .observeOn(AndroidSchedulers.mainThread())//指定 Subscriber 的回调发生在主线程
        .subscribe(projectTagsRetResponse -> {
          mRootView.hideLoading();
          if (projectTagsRetResponse.code == 0) {
            if (projectTagsRetResponse.data == null || projectTagsRetResponse.data.size() <= 0) {
              return;
            }
            mRootView.getProjectTagsRet(projectTagsRetResponse.data);
          } else {
            mRootView.showMessage(projectTagsRetResponse.getMsg());
          }
        }, throwable -> {
          mRootView.hideLoading();
          KLog.e(throwable);
          throwableStr((Activity)mRootView, throwable);
        });
    addDispose(mDisposable);
  }

  public InputFilter getTextFilter() {
    return mTextFilter;
  }

  /**
   * Sends only the opened flag; the other attributes are passed as null.
   */
  public void setProjectOpened(boolean isOpen) {
    mRootView.showLoading();
    mDisposable = mScanApi.modifyProjectAttr(String.valueOf(factoryProject.getUid()), null, null, isOpen, null)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())//指定 Subscriber 的回调发生在主线程
            .subscribe(projectTagsRetResponse -> {
              mRootView.hideLoading();
              if (projectTagsRetResponse.code == 0) {
                factoryProject.setIsOpened(isOpen);
                mFactoryProjectDb.saveProject(factoryProject);
              } else {
                // On rejection or failure the view is set back to the opposite of the requested
                // value, matching the unchanged project.
                mRootView.setProjectOpenedViewStatusOnly(!isOpen);
                mRootView.showMessage(projectTagsRetResponse.getMsg());
              }
            }, throwable -> {
              mRootView.hideLoading();
              mRootView.setProjectOpenedViewStatusOnly(!isOpen);
              KLog.e(throwable);
              throwableStr((Activity)mRootView, throwable);
            });
    addDispose(mDisposable);
  }

  public void setProjectOnline(boolean isOnline) {
    mRootView.showLoading();
    // Same pattern as setProjectOpened, applied to the online status through its own endpoint.
    mDisposable = mScanApi.setProjectOnlineStatus(String.valueOf(factoryProject.getUid()), isOnline)
        .subscribeOn(Schedulers.io())
        .observeOn(AndroidSchedulers.mainThread())//指定 Subscriber 的回调发生在主线程
        .subscribe(projectTagsRetResponse -> {
          mRootView.hideLoading();
          if (projectTagsRetResponse.code == 0) {
            factoryProject.setIsOnline(isOnline);
            mFactoryProjectDb.saveProject(factoryProject);
          } else {
            // Rolls the view back to the previous online state, because the project was not
            // changed.
            mRootView.setProjectOnlineViewStatusOnly(!isOnline);
            mRootView.showMessage(projectTagsRetResponse.getMsg());
          }
        }, throwable -> {
          mRootView.hideLoading();
          mRootView.setProjectOnlineViewStatusOnly(!isOnline);
          KLog.e(throwable);
          throwableStr((Activity)mRootView, throwable);
        });
    addDispose(mDisposable);
  }
}
