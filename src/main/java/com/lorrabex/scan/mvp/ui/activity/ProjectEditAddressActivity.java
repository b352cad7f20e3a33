/*
 * Lets the user pick a place from AMap POI search results and hands the choice back to the caller.
 * The results are either places near the current location or places matching typed text. On start
 * it requests one location fix, and that callback, successful or not, runs the first search with
 * an empty keyword; every later edit of the search box starts a new search from page 1. Replies
 * arrive asynchronously and are applied through setPois, with load-more fetching further pages.
 * currPage, mSearchKeyword and needCityInfo are shared by all requests, and a reply that no longer
 * matches them is dropped. A tapped item is returned directly or passed to
 * ProjectEditAddressCusActivity for editing, depending on the launch mode.
 */
package com.lorrabex.scan.mvp.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.OrientationHelper;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiItem;
import com.amap.api.services.poisearch.PoiResult;
import com.amap.api.services.poisearch.PoiSearch;
import com.lorrabex.scan.R;
import com.lorrabex.scan.di.component.DaggerProjectEditAddressComponent;
import com.lorrabex.scan.di.module.ProjectEditAddressModule;
import com.lorrabex.scan.mvp.contract.ProjectEditAddressContract;
import com.lorrabex.scan.mvp.presenter.ProjectEditAddressPresenter;
import com.lorrabex.scan.mvp.ui.adapter.ProjectEditAddressAdapter;
import com.lorrabex.scan.utils.KeyboardUtils;
import com.lorrabex.scan.utils.LocationHelper;
import com.lorrabex.scan.utils.WiFiUtil;
import com.jess.arms.base.BaseActivity;
import com.jess.arms.di.component.AppComponent;
import com.jess.arms.utils.Preconditions;
import com.jess.arms.utils.UiUtils;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;

import java.util.ArrayList;
import java.util.List;

public class ProjectEditAddressActivity extends BaseActivity<ProjectEditAddressPresenter> implements ProjectEditAddressContract.View
        , ProjectEditAddressAdapter.OnItemClickListener, AMapLocationListener {

    /**
     * Launch modes read from the "mode" extra; they decide what onItemClick does with a tapped
     * row.
     */
    public static final int MODE_NONE = 0;
    public static final int MODE_CHANGE_POS = 1;
    public static final int MODE_EDIT_TEXT = 2;

    public static final int ADDRESS_EDIT_REQUEST_CODE = 1061;
    public static final int ADDRESS_EDIT_RESULT_CODE = 106;

    /**
     * Rows per page; with 16, the second page is appended after row 16.
     */
    private static final int PAGE_SIZE = 16;

    @BindView(R.id.tv_emptynotice)
    TextView tvEmptynotice;
    @BindView(R.id.rl_empty)
    LinearLayout rlEmpty;
    @BindView(R.id.recyclerview)
    RecyclerView mRecyclerView;
    @BindView(R.id.refreshLayout)
    SmartRefreshLayout refreshLayout;
    @BindView(R.id.tv_wifi)
    TextView tvWifi;
    @BindView(R.id.ll_wifi)
    LinearLayout llWifi;
    @BindView(R.id.et_search)
    EditText etSearch;
    @BindView(R.id.iv_search_delete)
    ImageView btnSearchDelete;
    @BindView(R.id.tv_cancel)
    TextView tvCancel;

    private ProjectEditAddressAdapter mAdapter;

    /**
     * The list given to the adapter; setPois changes it in place and then notifies the adapter.
     */
    private List<PoiItem> mList = new ArrayList<>();
    /**
     * 1-based page of the latest request; raised before a load-more request and lowered again if
     * that request fails.
     */
    private int currPage = 1;
    /**
     * Null or empty means a nearby search, bounded around mLocation when a fix exists.
     */
    private String mSearchKeyword;

    private LocationHelper mLocationHelper;

    private int mMode;

    /**
     * Last successful fix; while null, searches have no location bound and the city-scoped search
     * uses a fixed city name.
     */
    private AMapLocation mLocation;

    /**
     * Set when a keyword search found no POIs but suggested cities, so later pages of that search
     * are also city-scoped; cleared whenever page 1 is requested.
     */
    private boolean needCityInfo;


    @Override
    public void setupActivityComponent(AppComponent appComponent) {
        DaggerProjectEditAddressComponent
                .builder()
                .appComponent(appComponent)
                .projectEditAddressModule(new ProjectEditAddressModule(this))
                .build()
                .inject(this);
    }

    @Override
    public int initView(Bundle savedInstanceState) {
        return R.layout.activity_project_edit_address;
    }

    @Override
    public void initData(Bundle savedInstanceState) {

        // Without the extra the mode is MODE_EDIT_TEXT, so a tap opens the detail editor.
        mMode = getIntent().getIntExtra("mode", MODE_EDIT_TEXT);

        tvCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                KeyboardUtils.hideSoftInput(ProjectEditAddressActivity.this);
                onBackPressed();
            }
        });

        initRefreshLayout();
        initRecyclerview();
        initSearch();
        getLocation();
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


    /**
     * 初始化刷新控件
     */
    private void initRefreshLayout() {
        // Only pull-up loading is used: pull-down refresh is off, and a list shorter than the
        // screen cannot trigger load-more.
        refreshLayout.setEnableRefresh(false);
        refreshLayout.setEnableScrollContentWhenLoaded(true);
        refreshLayout.setEnableLoadMoreWhenContentNotFull(false);

        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(@NonNull RefreshLayout refreshlayout) {
                // Offline, the spinner is ended as failed without touching currPage, so the next
                // pull asks for the same page.
                if (WiFiUtil.isOpenNetwork(ProjectEditAddressActivity.this)) {
                    // currPage is raised before the request so that the reply check inside
                    // getPoisByPage matches this page.
                    getPoisByPage(++currPage);
                    llWifi.setVisibility(View.GONE);
                } else {
                    refreshlayout.finishLoadMore(false);
                    showMessage("网络连接超时");
                }
            }
        });

        tvWifi.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Retry from the network notice: re-requests currPage with the keyword stored by
                // the last doSearch that ran online.
                if (WiFiUtil.isOpenNetwork(ProjectEditAddressActivity.this)) {
                    getPoisByPage(currPage);
                    llWifi.setVisibility(View.GONE);
                    refreshLayout.setVisibility(View.VISIBLE);
                } else {
                    showMessage("网络连接超时");
                }
            }
        });

    }

    /**
     * Starts one asynchronous page request. Page 1 clears needCityInfo so each new search starts
     * unscoped; later pages go straight to getPoisByPageWithCity once an earlier page switched to
     * city scope.
     */
    private void getPoisByPage(int page) {
        if (page == 1) {
            needCityInfo = false;
        }
        if (needCityInfo) {
            getPoisByPageWithCity(page);
            return;
        }
        PoiSearch.Query query = new PoiSearch.Query(mSearchKeyword, "", "");
        query.setPageSize(PAGE_SIZE);
        query.setPageNum(page);
        PoiSearch poiSearch = new PoiSearch(this, query);
        // With no keyword and a known fix, results are limited to a circle of radius 1000 around
        // it; a keyword search has no location bound.
        if (TextUtils.isEmpty(mSearchKeyword) && mLocation != null) {
            LatLonPoint point = new LatLonPoint(mLocation.getLatitude(), mLocation.getLongitude());
            PoiSearch.SearchBound bound1 = new PoiSearch.SearchBound(point, 1000);
            poiSearch.setBound(bound1);
        }
        final String keyword = mSearchKeyword;
        poiSearch.setOnPoiSearchListener(new PoiSearch.OnPoiSearchListener() {
            @Override
            public void onPoiSearched(PoiResult poiResult, int i) {
                // Drops stale replies. If the keyword changed or currPage moved since the request,
                // the reply belongs to an older search. For example, typing "a" then "ab" sends
                // two page-1 requests, and the reply for "a" is ignored.
                if (!TextUtils.equals(keyword, mSearchKeyword) || page != currPage) {
                    return;
                }
                // Only status 1000 is handled as a reply with results; any other status is treated
                // as a failed request.
                if (i == 1000) {
                    if (poiResult.getPois() != null && poiResult.getPois().size() > 0) {
                        setPois(poiResult.getPois(), false);
                    } else if (poiResult.getSearchSuggestionCitys() != null && poiResult.getSearchSuggestionCitys().size() > 0) {
                        needCityInfo = true;
                        getPoisByPageWithCity(page);
                    } else {
                        // Nothing found: null plus no-more-data makes page 1 show the empty view
                        // and stops further load-more.
                        setPois(null, true);
                    }
                } else if (currPage > 1) {
                    currPage--;
                    refreshLayout.finishLoadMore(false);
                }
            }

            @Override
            public void onPoiItemSearched(PoiItem poiItem, int i) {

            }
        });
        poiSearch.searchPOIAsyn();
    }

    /**
     * Same page request as getPoisByPage, but restricted to the fix's city or to a fixed city
     * name. It sets no location bound and does not follow suggested cities again, so an empty
     * reply ends the list.
     */
    private void getPoisByPageWithCity(int page) {
        String city;
        if (mLocation != null) {
            city = mLocation.getCity();
        } else {
            city = "广州";
        }
        final String keyword = mSearchKeyword;
        PoiSearch.Query query = new PoiSearch.Query(mSearchKeyword, "", city);
        query.setPageSize(PAGE_SIZE);
        query.setPageNum(page);
        PoiSearch poiSearch = new PoiSearch(this, query);
        poiSearch.setOnPoiSearchListener(new PoiSearch.OnPoiSearchListener() {
            @Override
            public void onPoiSearched(PoiResult poiResult, int i) {
                if (!TextUtils.equals(keyword, mSearchKeyword) || page != currPage) {
                    return;
                }
                if (i == 1000) {
                    if (poiResult.getPois() != null && poiResult.getPois().size() > 0) {
                        setPois(poiResult.getPois(), false);
                    } else {
                        setPois(null, true);
                    }
                } else if (currPage > 1) {
                    currPage--;
                    refreshLayout.finishLoadMore(false);
                }
            }

            @Override
            public void onPoiItemSearched(PoiItem poiItem, int i) {

            }
        });
        poiSearch.searchPOIAsyn();
    }

    /**
     * 初始化 RecyclerView
     */
    private void initRecyclerview() {
        // The adapter is created only once, so mList and the click listener stay attached to the
        // same instance if this runs again.
        if (mAdapter == null) {
            mAdapter = new ProjectEditAddressAdapter(mList);
            mAdapter.setOnItemClickListener(this);
        }
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        linearLayoutManager.setOrientation(OrientationHelper.VERTICAL);
        mRecyclerView.setLayoutManager(linearLayoutManager);
        mRecyclerView.setAdapter(mAdapter);
    }

    private void initSearch() {

        btnSearchDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing the text fires afterTextChanged, which starts a nearby search with an
                // empty keyword.
                etSearch.setText("");
                btnSearchDelete.setVisibility(View.GONE);
            }
        });

        etSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId== EditorInfo.IME_ACTION_SEARCH) {
                    String keyword = etSearch.getText().toString().trim();
                    // An empty search action is refused here. Clearing the box still searches
                    // through the text watcher.
                    if (keyword.isEmpty()) {
                        showMessage("请输入地址名称");
                    } else {
                        KeyboardUtils.hideSoftInput(ProjectEditAddressActivity.this);
                        doSearch(keyword);
                    }
                    return true;
                }

                return false;
            }
        });

        etSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                String keyword = etSearch.getText().toString().trim();
                if (keyword.length() > 0) {
                    btnSearchDelete.setVisibility(View.VISIBLE);
                } else {
                    btnSearchDelete.setVisibility(View.GONE);
                }
                // Runs on every edit, so each keystroke restarts the search from page 1; pressing
                // the search key afterwards runs the same keyword again.
                doSearch(keyword);
            }
        });
    }

    /**
     * Online, it sets the new keyword, clears the no-more-data flag and requests page 1. Offline,
     * it only shows the network notice and leaves mSearchKeyword and currPage unchanged.
     */
    private void doSearch(String keyword) {
        if (WiFiUtil.isOpenNetwork(ProjectEditAddressActivity.this)) {
            mSearchKeyword = keyword;
            refreshLayout.setNoMoreData(false);
            currPage = 1;
            getPoisByPage(currPage);
            llWifi.setVisibility(View.GONE);
        } else {
            llWifi.setVisibility(View.VISIBLE);
        }
    }

    /**
     * currPage chooses the mode. Above 1, the page is appended and the load-more spinner finished.
     * At 1, the list is replaced, or emptied with the empty view shown when datas is null or
     * empty. hasNoMoreData only ever sets the flag; doSearch is what clears it.
     */
    public void setPois(List<PoiItem> datas, boolean hasNoMoreData) {
        if (hasNoMoreData) {
            refreshLayout.setNoMoreData(true);
        }

        //是加载更多
        if (currPage > 1) {
            refreshLayout.finishLoadMore(true);//传入false表示加载失败
            if (datas == null || datas.size() == 0) {
                showMessage("没有数据啦");
            } else {
                // Example: with 16 rows shown and 16 new ones, position is 16, so rows 16 to 31
                // are reported as inserted.
                int position = mList.size();
                mList.addAll(datas);
                mAdapter.notifyItemRangeInserted(position, datas.size());
            }
        } else {
            //是刷新
            if (datas != null && datas.size() > 0) {
                mList.clear();

                //返回顶部
                mRecyclerView.scrollToPosition(0);

                mList.addAll(datas);
                rlEmpty.setVisibility(View.GONE);
                refreshLayout.setVisibility(View.VISIBLE);
                mAdapter.notifyDataSetChanged();
            } else {
                // Empty first page: the list is cleared and hidden, and the empty notice takes its
                // place.
                mList.clear();
                mAdapter.notifyDataSetChanged();
                rlEmpty.setVisibility(View.VISIBLE);
                refreshLayout.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onItemClick(int position) {
        // MODE_NONE returns the tapped PoiItem at once and MODE_CHANGE_POS ignores taps.
        // MODE_EDIT_TEXT and any unknown mode open the editor, whose result comes back through
        // onActivityResult.
        switch (mMode) {
            case MODE_NONE:
                KeyboardUtils.hideSoftInput(this);
                setResult(ADDRESS_EDIT_RESULT_CODE, new Intent().putExtra("poiItem", mList.get(position)));
                this.finish();
                break;
            case MODE_CHANGE_POS:
                break;
            case MODE_EDIT_TEXT:
            default:
                startActivityForResult(new Intent(this, ProjectEditAddressCusActivity.class)
                        .putExtra("poiItem", mList.get(position)), ADDRESS_EDIT_REQUEST_CODE);
                break;
        }
    }

    private void getLocation() {
        // The helper is kept so onDestroy can unregister this listener and recycle it.
        mLocationHelper = new LocationHelper(this).registerListener(this).startLocation();
    }


    @Override
    public void onDestroy() {
        if (mLocationHelper != null) {
            mLocationHelper.unregisterListener(this).recycle();
            mLocationHelper = null;
        }
        super.onDestroy();
    }

    @Override
    public void onLocationChanged(AMapLocation aMapLocation) {
        // A null fix or an error code leaves mLocation unchanged; the search below then has no
        // location bound if no fix was ever stored.
        if (null != aMapLocation) {
            if (aMapLocation.getErrorCode() == 0) {
                mLocation = aMapLocation;
            } else {
                Log.e("AmapError", "location Error, ErrCode:"
                        + aMapLocation.getErrorCode() + ", errInfo:"
                        + aMapLocation.getErrorInfo());
                showMessage("获取定位失败");
            }
        }
        // Only one callback is used: updates stop after the first one, whether it succeeded or
        // failed.
        mLocationHelper.stopLocation();

        // The first search of the screen, a nearby one with an empty keyword; this is what fills
        // the list on open.
        doSearch("");
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwards the editor's data intent unchanged under this screen's result code and closes.
        // Any other result, such as backing out of the editor, keeps this screen open.
        if (requestCode == ADDRESS_EDIT_REQUEST_CODE && resultCode ==ProjectEditAddressCusActivity.ADDRESS_CUSTOM_EDIT_RESULT_CODE) {
            setResult(ADDRESS_EDIT_RESULT_CODE, data);
            finish();
        }
    }

    @Override
    public void hideLoading() {

    }

    @Override
    public void showLoading() {

    }
}
