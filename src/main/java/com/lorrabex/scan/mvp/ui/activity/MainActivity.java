/*
 * Runs the project list screen. initData starts the background services, binds to the download
 * service and asks the presenter for the full project list. The presenter then drives the UI
 * through the MainContract.View callbacks (setAdapter, setLoadMore, the onLoadMore* methods and
 * showDialog). The activity keeps three pieces of UI state in step with the presenter: a
 * multi-select check mode held by the presenter, a local searchEd flag for an active keyword
 * search, and a popup for choosing the list filter. Clicks, swipe menu actions, refresh and
 * load-more all become presenter calls, and onDestroy undoes the services, receiver and binding
 * set up in initData.
 */
package com.lorrabex.scan.mvp.ui.activity;

import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.IBinder;
import android.os.SystemClock;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewCompat;
import android.support.v4.view.animation.FastOutSlowInInterpolator;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.lorrabex.scan.R;
import com.lorrabex.scan.base.BaseUrl;
import com.lorrabex.scan.broadcast.NetStateChangeReceiver;
import com.lorrabex.scan.di.component.DaggerMainComponent;
import com.lorrabex.scan.di.module.MainModule;
import com.lorrabex.scan.event.DownApkEvent;
import com.lorrabex.scan.mvp.contract.MainContract;
import com.lorrabex.scan.mvp.presenter.MainPresenter;
import com.lorrabex.scan.service.AutoUpPictureService;
import com.lorrabex.scan.service.AutoUploadService;
import com.lorrabex.scan.service.DownLoadCameraService;
import com.lorrabex.scan.service.DownLoadFaroService;
import com.lorrabex.scan.service.DownloadFlsService;
import com.lorrabex.scan.service.StandPostService;
import com.lorrabex.scan.widget.ScrollAwareFABBehavior;
import com.jess.arms.base.BaseActivity;
import com.jess.arms.base.DefaultAdapter;
import com.jess.arms.di.component.AppComponent;
import com.jess.arms.utils.Preconditions;
import com.jess.arms.utils.SpaceItemDecoration;
import com.jess.arms.utils.UiUtils;
import com.jess.arms.utils.WifiUtils;
import com.socks.library.LogcatHelper;
import com.trello.rxlifecycle2.LifecycleTransformer;
import com.wyt.searchbox.SearchFragment;
import com.wyt.searchbox.custom.IOnSearchClickListener;
import com.yanzhenjie.recyclerview.swipe.SwipeMenuItem;
import com.yanzhenjie.recyclerview.swipe.SwipeMenuRecyclerView;

import io.reactivex.Flowable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import org.simple.eventbus.Subscriber;
import org.simple.eventbus.ThreadMode;

public class MainActivity extends BaseActivity<MainPresenter> implements
        MainContract.View, View.OnClickListener, SwipeRefreshLayout.OnRefreshListener,
        SwipeMenuRecyclerView.LoadMoreListener, IOnSearchClickListener {
    /**
     * Request and result codes: MAIN_REQUEST pairs with CREATE_OK for project creation and SETTING
     * with SETTING_CHANGE for settings. GET_UNKNOWN_APP_SOURCES only triggers presenter.checkOreo
     * in onActivityResult.
     */
    public final static int MAIN_REQUEST = 10;
    public final static int CREATE_OK = 30;
    public final static int GET_UNKNOWN_APP_SOURCES = 35;
    public final static int SETTING = 40;
    public final static int SETTING_CHANGE = 41;
    @BindView(R.id.toolbar)
    Toolbar mToolbar;
    @BindView(R.id.tv_all_project)
    TextView tvAllProject;
    @BindView(R.id.recyclerView)
    SwipeMenuRecyclerView mRecyclerView;
    @BindView(R.id.swipeRefreshLayout)
    SwipeRefreshLayout mSwipeRefreshLayout;
    @BindView(R.id.search_text)
    TextView tvSearch;
    @BindView(R.id.add_fab)
    FloatingActionButton addFab;
    @BindView(R.id.user_name_text)
    TextView userNameText;
    @BindView(R.id.user_head_img)
    ImageView userHeadImg;
    @BindView(R.id.search_img)
    ImageView searchImg;

    /**
     * Filter popup, built anew by initPopWindow on each tap of the filter label; onClick dismisses
     * it when it is showing before handling any click, so choosing an option also closes it.
     */
    PopupWindow popWindow;
    private SearchFragment searchFragment;
    /**
     * True while a keyword search is displayed; OnSearchClick sets it for a non-empty keyword and
     * resetSearch clears it.
     */
    private boolean searchEd;
    /**
     * Created on first use by showDialog and reused afterwards; hideLoading dismisses it only if
     * it has been created.
     */
    private ProgressDialog progressDialog;
    /**
     * Both callbacks only log. This same instance must be passed to unbindService in onDestroy to
     * release the bind made in initData.
     */
    private ServiceConnection downloadFlsServiceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            Log.e(TAG, "onServiceConnected: " + name);

        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            Log.e(TAG, "onServiceDisconnected: " + name);
        }
    };

    @Override
    public void setSelectNums(String size) {

    }

    /**
     * Builds the Dagger graph from the app component and a MainModule holding this view, then
     * injects this activity, which supplies the mPresenter used by every other method.
     */
    @Override
    public void setupActivityComponent(@NonNull AppComponent appComponent) {
        DaggerMainComponent
                .builder()
                .appComponent(appComponent)
                .mainModule(new MainModule(this))
                .build()
                .inject(this);
    }



    @Override
    public int initView(@Nullable Bundle savedInstanceState) {
        return R.layout.app_bar_main;
    }

    @Override
    public void initData(@Nullable Bundle savedInstanceState) {
        if (BaseUrl.APP_STATUS != 1) {
            BaseUrl.changeNet(this);
        }

        setSupportActionBar(mToolbar);
        searchFragment = SearchFragment.newInstance();
        searchFragment.setOnSearchClickListener(this);
        setTitle("");
        // The first list request uses the ALL filter; picking an option in the filter popup later
        // repeats the request with MY or PUBLIC.
        mPresenter.getProjectList(MainPresenter.ALL);
        mPresenter.setActivity(this);
        mPresenter.checkNotify();
        mPresenter.getAppVersion();
        // The same flsIntent is both started and bound below, so the service keeps running after
        // an unbind; onDestroy therefore both stops it and unbinds it.
        Intent flsIntent = new Intent(this, DownloadFlsService.class);
        startService(flsIntent);
        startService(new Intent(this, StandPostService.class));
        startService(new Intent(this, AutoUploadService.class));
        startService(new Intent(this, DownLoadFaroService.class));
        startService(new Intent(this, AutoUpPictureService.class));

        IntentFilter timeTickFilter = new IntentFilter();
        timeTickFilter.addAction(Intent.ACTION_TIME_TICK);
        // Registered here and unregistered in onDestroy; the two calls must stay paired.
        NetStateChangeReceiver.registerReceiver(this);
        bindService(flsIntent,downloadFlsServiceConnection, BIND_AUTO_CREATE);

    }

    @Override
    public void showLoading() {
        // The refresh spinner is shown only when WifiUtils.isSpecialWifi reports false;
        // hideLoading clears it either way.
        if (!WifiUtils.isSpecialWifi(getApplicationContext())) {
            mSwipeRefreshLayout.setRefreshing(true);
        }

    }

    @Override
    public void hideLoading() {
        // Clears every loading indicator: the pull-to-refresh spinner, the list's load-more footer
        // (reported as not empty with more to load) and the progress dialog if one exists.
        mSwipeRefreshLayout.setRefreshing(false);
        mRecyclerView.loadMoreFinish(false, true);
        if(progressDialog!=null){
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
    public <T> LifecycleTransformer<T> life() {
        return bindToLifecycle();
    }

    @Override
    public void showMyInfo(String name, String headUrl) {
        userNameText.setText(name);
    }

    @Override
    public void setAdapter(DefaultAdapter adapter) {
        // The recycler is configured again each time the presenter supplies an adapter, before the
        // adapter is attached.
        initRecyclerView();
        mRecyclerView.setAdapter(adapter);
    }

    @Override
    public void setLoadMore(boolean hasMore) {
        // Called after a list load. It turns auto load-more on only when the presenter reports
        // more pages, leaves check mode if it is active, and resets the search header if a search
        // was shown.
        mRecyclerView.setAutoLoadMore(hasMore);
        if (mPresenter.getCheckMode()) {
            restoreMain();
        }
        if (searchEd) {
            resetSearch();
        }
    }

    @Override
    public void batchGone() {
        restoreMain();

    }


    /**
     * Leaves multi-select mode by clearing the presenter flag and restoring the search icon. The
     * else branch puts the add icon back on the FAB, resets the ScrollAwareFABBehavior.offDrag
     * flag that a long press sets, and, if a keyword is still shown, calls OnSearchClick with an
     * empty string to reset the header and run an empty search.
     */
    private void restoreMain() {
        mPresenter.setCheckMode(false);
        searchImg.setImageDrawable(ContextCompat.getDrawable(MainActivity.this, R.drawable.search_img));
        if (mPresenter.getCheckMode()) {
            tvAllProject.setVisibility(View.GONE);
            mSwipeRefreshLayout.setEnabled(false);
        } else {
            addFab.setImageResource(R.drawable.ic_add_icon);
            ScrollAwareFABBehavior.offDrag = false;
            if (!tvSearch.getText().toString().isEmpty()) {
                OnSearchClick("");
            }
        }

    }


    /**
     * Sets up pull-to-refresh, a two-column grid, item clicks, long-press selection and the swipe
     * delete menu.
     */
    private void initRecyclerView() {
        mSwipeRefreshLayout.setColorSchemeResources(R.color.colorAccent, R.color.colorPrimary, R.color.colorPrimaryDark);
        mSwipeRefreshLayout.setOnRefreshListener(this);
        mRecyclerView.setLayoutManager(new GridLayoutManager(MainActivity.this, 2));
        mRecyclerView.addItemDecoration(new SpaceItemDecoration(2, 6, false));



        mRecyclerView.setLoadMoreListener(this);
        mRecyclerView.setAutoLoadMore(false);
        // Fetches the next page with getProjectList(false), the same call onLoadMore makes;
        // onRefresh instead resets the page to 0 and passes true.
        mRecyclerView.setLoadMoreListener(() -> {
            mRecyclerView.setAutoLoadMore(true);
            mPresenter.getProjectList(false);
        });

        mRecyclerView.setSwipeItemClickListener((itemView, position) -> {
            mPresenter.onItemClick(position);
        });
        // A long press outside check mode enters it: the FAB becomes a delete button, the search
        // icon becomes a cancel icon and the pressed item is marked checked. An invisible FAB is
        // made visible and slid back to translationY 0, and any shown search keyword is cleared.
        mRecyclerView.setSwipeItemLongClickListener((itemView, position) -> {
            if (!mPresenter.getCheckMode()) {
                addFab.setImageResource(R.drawable.ic_delete_white);
                ScrollAwareFABBehavior.offDrag = true;
                searchImg.setImageDrawable(ContextCompat.getDrawable(MainActivity.this, R.drawable.cancel_img));
                mPresenter.setCheckMode(true);
                mPresenter.setItemCheck(position);
                if (addFab.getVisibility() == View.INVISIBLE) {
                    addFab.setVisibility(View.VISIBLE);
                    ViewCompat.animate(addFab).translationY(0).setInterpolator(new FastOutSlowInInterpolator())
                            .withLayer().setListener(null).start();
                }
                if (!tvSearch.getText().toString().isEmpty()) {
                    OnSearchClick("");
                }
            }
        });
        // 当RecyclerView菜单被创建的时候调用，在这里创建菜单
        mRecyclerView.setSwipeMenuCreator(
                (swipeLeftMenu, swipeRightMenu, viewType) -> {
                    SwipeMenuItem mDeleteItem = new SwipeMenuItem(MainActivity.this)
                            .setImage(R.drawable.delete_black)
                            .setBackground(R.drawable.main_item_click)
                            .setWidth(ViewGroup.LayoutParams.MATCH_PARENT)
                            .setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
                    swipeRightMenu.addMenuItem(mDeleteItem);// 添加一个按钮到右侧菜单。

                });
        // 当菜单被点击的时候调用
        mRecyclerView.setSwipeMenuItemClickListener(menuBridge -> {
            menuBridge.closeMenu();
            int position = menuBridge.getAdapterPosition();
            mPresenter.deleteProject(position);
        });
    }

    @Override
    public void onLoadMoreComplete() {
        mRecyclerView.loadMoreFinish(false, true);
    }

    @Override
    public void onLoadMoreError() {
        mRecyclerView.loadMoreError(0, "error");
    }

    @Override
    public void onLoadMoreEnd() {
        // End of data: the footer is marked finished with no more pages, auto loading stops and
        // the search text is cleared.
        mRecyclerView.loadMoreFinish(false, false);
        mRecyclerView.setAutoLoadMore(false);
        tvSearch.setText("");
    }

    @Override
    public void onRefresh() {
        // Pull-to-refresh restarts from page 0 and keeps auto load-more off until setLoadMore
        // reports more pages.
        mPresenter.setPage(0);
        mPresenter.getProjectList(true);
        mRecyclerView.setAutoLoadMore(false);

    }

    public void onLoadMore() {
        mPresenter.getProjectList(false);
    }

    @OnClick({R.id.tv_all_project, R.id.logout_img, R.id.seetting_img, R.id.search_img, R.id.search_text, R.id.add_fab})
    @Override
    public void onClick(View v) {
        // Reads the clicked view's text first so that a popup option can copy its label into
        // tvAllProject.
        CharSequence text = "";
        if (v instanceof TextView) {
            text = ((TextView) v).getText();
        }

        if (popWindow != null && popWindow.isShowing()) {
            popWindow.dismiss();
        }
        switch (v.getId()) {
            case R.id.tv_all_project:
                initPopWindow(v);
                break;
            case R.id.logout_img:
                startActivity(new Intent(this, LoginActivity.class));
                killMyself();
                break;
            case R.id.seetting_img:
                startActivityForResult(new Intent(this, SettingsActivity.class), SETTING);
                break;
            case R.id.search_img:
                // The search icon's action depends on state: it cancels an active search
                // (resetting the header and searching with an empty keyword), or leaves check
                // mode, or else opens the search dialog.
                if (searchEd) {
                    resetSearch();
                    mPresenter.search("");
                } else if (mPresenter.getCheckMode()) {
                    restoreMain();

                } else {
                    searchFragment.show(getSupportFragmentManager(), "SearchFragment");
                }
                break;
            case R.id.search_text:
                searchFragment.show(getSupportFragmentManager(), "SearchFragment");
                break;
            case R.id.add_fab:
                // In check mode the FAB asks to confirm the deletion. Otherwise it opens
                // CreateProjectActivity with a bundle whose type is "create", and a CREATE_OK
                // result reloads the list from page 0.
                if (mPresenter.getCheckMode()) {
                    showConfirmDialog();

                } else {
                    Intent intent = new Intent(this, CreateProjectActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putString("type", "create");
                    intent.putExtra("bundle", bundle);
                    startActivityForResult(intent, MAIN_REQUEST);
                }
                break;
            // These three ids belong to the popup options that initPopWindow wires to this
            // listener, not to the bound views.
            case R.id.tv_option_all:
                tvAllProject.setText(text);
                mPresenter.getProjectList(MainPresenter.ALL);
                break;
            case R.id.tv_option_my:
                tvAllProject.setText(text);
                mPresenter.getProjectList(MainPresenter.MY);
                break;
            case R.id.tv_option_public:
                tvAllProject.setText(text);
                mPresenter.getProjectList(MainPresenter.PUBLIC);
                break;

            default:
                break;
        }
    }

    /**
     * Shows the dialog only when presenter.isDelete() is true, and the message includes
     * getCheckNum(). On confirm, a progress dialog appears. When isSpecialWifi is true, a new
     * thread turns Wi-Fi off and waits 1500 ms, and then deleteSelectedProjects runs on the main
     * thread. bindToLifecycle disposes the chain if the activity is destroyed first.
     */
    private void showConfirmDialog() {
        if (mPresenter.isDelete()) {
            new AlertDialog.Builder(this)
                    .setTitle(R.string.tip)
                    .setMessage(getString(R.string.is_sure_delete_prohect, String.valueOf(mPresenter.getCheckNum())))
                    .setPositiveButton(R.string.define, (dialog, which) -> {
                        showDialog(getString(R.string.check_net));
                        Flowable.fromCallable(() -> {
                            if (WifiUtils.isSpecialWifi(getApplicationContext())) {
                                WifiUtils.toggleWiFi(getApplicationContext(), false);
                                SystemClock.sleep(1500);
                            }
                            return "";
                        })
                                .subscribeOn(Schedulers.newThread())
                                .observeOn(AndroidSchedulers.mainThread())
                                .compose(bindToLifecycle())
                                .subscribe(s -> {
                                    mPresenter.deleteSelectedProjects();
                                });


                    })
                    .setNegativeButton(R.string.cancel, null)
                    .show();

        }
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A SETTING_CHANGE result recreates the activity so the whole screen is rebuilt with the
        // new settings.
        switch (requestCode) {
            case MAIN_REQUEST:
                if (resultCode == CREATE_OK) {
                    mPresenter.setPage(0);
                    mPresenter.getProjectList(true);
                }
                break;
            case GET_UNKNOWN_APP_SOURCES:
                mPresenter.checkOreo();
                break;
            case SETTING:
                if(resultCode==SETTING_CHANGE){
                    recreate();
                }
                break;
            default:
                break;

        }
    }

    /**
     * Builds a new popup on every call, with this activity as the listener for all three options.
     * Width and height of -2 mean WRAP_CONTENT, and the popup is focusable. The touch interceptor
     * returns false, so touches continue to normal handling.
     */
    private void initPopWindow(View v) {
        View popView = LayoutInflater.from(this).inflate(R.layout.item_popup_project_option, null, false);
        TextView allOption = popView.findViewById(R.id.tv_option_all);
        TextView myOption = popView.findViewById(R.id.tv_option_my);
        TextView publicOption = popView.findViewById(R.id.tv_option_public);
        allOption.setOnClickListener(this);
        myOption.setOnClickListener(this);
        publicOption.setOnClickListener(this);
        popWindow = new PopupWindow(popView, -2, -2, true);
        popWindow.setTouchable(true);
        popWindow.setTouchInterceptor(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {

                return false;
            }
        });
        popWindow.setBackgroundDrawable(new ColorDrawable(0x00000000));

        popWindow.showAsDropDown(v, 0, 0);
    }

    @Override
    public void OnSearchClick(String keyWord) {
        if (keyWord.isEmpty()) {
            resetSearch();
        } else {
            searchEd = true;
            userNameText.setVisibility(View.GONE);
            userHeadImg.setVisibility(View.GONE);
            tvSearch.setVisibility(View.VISIBLE);
            searchImg.setImageDrawable(ContextCompat.getDrawable(MainActivity.this, R.drawable.cancel_img));

        }
        tvSearch.setText(keyWord);
        mPresenter.search(keyWord);
    }


    @Override
    public void showDialog(String message) {
        if (progressDialog == null) {
            progressDialog = ProgressDialog.show(this, "", message, true, false, null);
        } else if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.setMessage(message);
        } else if(progressDialog != null && !progressDialog.isShowing()){
            progressDialog.setMessage(message);
            progressDialog.show();
        }
    }

    /**
     * Restores only the header views and icon; it does not call the presenter, so callers that
     * need an unfiltered list run an empty search themselves.
     */
    private void resetSearch() {
        searchEd = false;
        userNameText.setVisibility(View.VISIBLE);
        userHeadImg.setVisibility(View.VISIBLE);
        tvSearch.setVisibility(View.GONE);
        searchImg.setImageDrawable(ContextCompat.getDrawable(MainActivity.this, R.drawable.search_img));
    }

    /**
     * EventBus delivers DownApkEvent here on the main thread, and the event is forwarded to the
     * presenter's update step.
     */
    @Subscriber(mode = ThreadMode.MAIN)
    public void onReceive(DownApkEvent event) {
        mPresenter.toIntentServiceUpdate();
    }

    @Override
    public void onBackPressed() {
        // Back first leaves check mode. Otherwise the task moves to the background instead of
        // finishing, so the activity and the services it started stay alive.
        if (mPresenter.getCheckMode()) {
            restoreMain();
        } else {
            moveTaskToBack(true);
        }
    }

    @Override
    protected void onDestroy() {
        // Teardown mirrors initData: it stops the started services and DownLoadCameraService,
        // unregisters the network receiver and unbinds the download connection before the
        // superclass runs.
        DefaultAdapter.releaseAllHolder(mRecyclerView);
        stopService(new Intent(this, DownloadFlsService.class));
        stopService(new Intent(this, StandPostService.class));
        stopService(new Intent(this, AutoUploadService.class));
        stopService(new Intent(this, DownLoadFaroService.class));
        stopService(new Intent(this, DownLoadCameraService.class));
        stopService(new Intent(this, AutoUpPictureService.class));
        NetStateChangeReceiver.unregisterReceiver(this);
        unbindService(downloadFlsServiceConnection);
        super.onDestroy();

    }

    @Override
    protected void onResume() {
        super.onResume();
        // LogcatHelper is started again on every resume.
        LogcatHelper.getInstance(this).start();
    }

}
