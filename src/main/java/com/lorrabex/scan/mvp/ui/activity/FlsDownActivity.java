/*
 * Polls the scanner connection every 1.5 seconds on the main thread and lists the scanner's files
 * off the main thread each time the state turns to connected. Tapped files are queued on a bound
 * DownloadFlsService. The download list is copied from the service when it connects, when the
 * connection state changes and when a FaroDownEvent arrives. onDestroy stops the poll and the file
 * listing and unbinds the service.
 */
package com.lorrabex.scan.mvp.ui.activity;

import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.widget.TextView;

import butterknife.BindView;

import com.lorrabex.scan.R;
import com.lorrabex.scan.event.FaroDownEvent;
import com.lorrabex.scan.greendao.entity.FaroFile;
import com.lorrabex.scan.mvp.model.entity.SmbFileEntity;
import com.lorrabex.scan.mvp.ui.adapter.DownFaroAdapter;
import com.lorrabex.scan.mvp.ui.adapter.SmbFileAdapter;
import com.lorrabex.scan.service.DownloadFlsService;
import com.lorrabex.scan.utils.DeviceStateManager;
import com.jess.arms.base.BaseActivity;
import com.jess.arms.di.component.AppComponent;
import com.jess.arms.mvp.IPresenter;
import com.socks.library.KLog;

import org.simple.eventbus.Subscriber;
import org.simple.eventbus.ThreadMode;

import java.util.ArrayList;
import java.util.List;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

/**
 * 下载 FARO 扫描仪上的 fls 文件；extra "bundle" 中带 projectId。
 * 扫描仪连上后列出其文件，点一个文件交给 DownloadFlsService 下载，下方列出下载列表。
 */
public class FlsDownActivity extends BaseActivity<IPresenter> {
    @BindView(R.id.toolbar)
    Toolbar mToolbar;
    @BindView(R.id.tv_faro_state)
    TextView mFaroState;
    @BindView(R.id.recycler_fls)
    RecyclerView mFlsRecycler;
    @BindView(R.id.recycler_fls_down)
    RecyclerView mDownRecycler;

    private long projectId;
    /**
     * These are the lists the two adapters show. They are refilled in place and the adapter is
     * notified each time; the list objects themselves are never replaced.
     */
    private final List<SmbFileEntity> mFiles = new ArrayList<>();
    private final List<FaroFile> mDownFiles = new ArrayList<>();
    private SmbFileAdapter mFileAdapter;
    private DownFaroAdapter mDownAdapter;
    /**
     * Null until the bind completes and again after a disconnect. Every use checks for null first.
     */
    private DownloadFlsService mService;
    /**
     * The last state shown. It starts null so that the first poll always writes the label.
     */
    private Boolean faroConnected;
    private Disposable mListDisposable;
    private final Handler mHandler = new Handler();
    /**
     * Kept in a field so showFaroState can post the same Runnable again on each pass.
     */
    private final Runnable mStateLoop = this::showFaroState;

    private final ServiceConnection mConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            mService = ((DownloadFlsService.FlsBinder) service).getService();
            showDownloads();
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            mService = null;
        }
    };

    @Override
    public void setupActivityComponent(@NonNull AppComponent appComponent) {
    }

    @Override
    public int initView(@Nullable Bundle savedInstanceState) {
        return R.layout.activity_fls_down;
    }

    @Override
    public void initData(@Nullable Bundle savedInstanceState) {
        Bundle bundle = getIntent().getBundleExtra("bundle");
        projectId = bundle.getLong("projectId");
        setSupportActionBar(mToolbar);
        setTitle(R.string.fls_down_title);
        mToolbar.setNavigationIcon(R.drawable.ic_arrow_back_black_24dp);
        mToolbar.setNavigationOnClickListener(view -> finish());
        // Taps on directories, and any tap before the service is bound, are ignored.
        mFileAdapter = new SmbFileAdapter(mFiles, file -> {
            if (mService != null && !file.isDirectory) {
                mService.addDownload(file, projectId);
            }
        });
        mFlsRecycler.setLayoutManager(new LinearLayoutManager(this));
        mFlsRecycler.setAdapter(mFileAdapter);
        mDownAdapter = new DownFaroAdapter(mDownFiles);
        mDownRecycler.setLayoutManager(new LinearLayoutManager(this));
        mDownRecycler.setAdapter(mDownAdapter);
        // Binding completes later on the main thread, so the showFaroState call below finds no
        // service yet. onServiceConnected fills the download list once the service arrives.
        bindService(new Intent(this, DownloadFlsService.class), mConnection, BIND_AUTO_CREATE);
        showFaroState();
    }

    /**
     * 每 1.5 秒显示扫描仪是否连上；连上时列出扫描仪上的文件
     */
    private void showFaroState() {
        boolean connected = DeviceStateManager.getInstance().isFaroConnected();
        // Work happens only when the state differs from the last one shown, so a steady connection
        // costs one check per poll.
        if (faroConnected == null || faroConnected != connected) {
            faroConnected = connected;
            mFaroState.setText(connected ? R.string.fls_faro_connected : R.string.fls_faro_not_connected);
            mFaroState.setTextColor(connected ? Color.GREEN : Color.RED);
            if (connected) {
                // A listing still running from an earlier connection is disposed, so its result
                // cannot overwrite the new one.
                if (mListDisposable != null) {
                    mListDisposable.dispose();
                }
                // listFaroScans runs on the io scheduler. Its result replaces mFiles on the main
                // thread, and an error is only logged.
                mListDisposable = Observable.fromCallable(SmbFileEntity::listFaroScans)
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(files -> {
                            mFiles.clear();
                            mFiles.addAll(files);
                            mFileAdapter.notifyDataSetChanged();
                        }, throwable -> KLog.e(throwable));
            }
            showDownloads();
        }
        // Posts itself again on every pass. The loop ends only when onDestroy clears the handler.
        mHandler.postDelayed(mStateLoop, 1500);
    }

    @Subscriber(mode = ThreadMode.MAIN)
    public void onReceive(FaroDownEvent event) {
        showDownloads();
    }

    /**
     * 下载列表(所有工程的)
     */
    private void showDownloads() {
        // There is nothing to copy until the service is bound. onServiceConnected calls this again
        // once it is.
        if (mService == null) {
            return;
        }
        mDownFiles.clear();
        mDownFiles.addAll(mService.getFiles());
        mDownAdapter.notifyDataSetChanged();
    }

    @Override
    protected void onDestroy() {
        // The poll is stopped first so that showFaroState cannot run against a destroyed activity.
        mHandler.removeCallbacksAndMessages(null);
        if (mListDisposable != null) {
            mListDisposable.dispose();
        }
        unbindService(mConnection);
        super.onDestroy();
    }
}
