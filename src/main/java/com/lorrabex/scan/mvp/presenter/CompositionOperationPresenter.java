/*
 * Manages a project's composition screen: six material slots and a list of composite images, both
 * loaded from ThetaDao on the io thread and shown through two adapters on the main thread.
 * Materials in slots 1..6 can be merged into one new composite, and composites can be viewed,
 * renamed or deleted both remotely in OSS and locally. Publishing runs as a chain:
 * payForNewStations may open the payment dialog, which places an order and polls its state until
 * paid; then uploadMarkList uploads regular.config, uploadPoiList writes and uploads poi.txt, and
 * activateSolver activates the project. setActivity and setWorkingProject must run before
 * initAdapter and the list loaders, because those read mActivity and call factoryProject.getUid()
 * without null checks.
 */
package com.lorrabex.scan.mvp.presenter;

import android.app.Activity;
import android.app.Application;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Parcel;
import android.support.annotation.NonNull;
import android.support.media.ExifInterface;
import android.support.v4.util.LongSparseArray;
import android.text.InputFilter;
import android.text.InputType;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.lorrabex.scan.MyAppclication;
import com.lorrabex.scan.R;
import com.lorrabex.scan.base.FactoryConstant;
import com.lorrabex.scan.custom.MyAlertDialog;
import com.lorrabex.scan.event.AutoUpPicEvent;
import com.lorrabex.scan.event.FactoryAutoUploadEvent;
import com.lorrabex.scan.event.StandEvent;
import com.lorrabex.scan.greendao.FactoryProjectDb;
import com.lorrabex.scan.greendao.ThetaDao;
import com.lorrabex.scan.greendao.entity.FactoryProject;
import com.lorrabex.scan.listen.OSSDeleteCallback;
import com.lorrabex.scan.listen.OSSUploadCallback;
import com.lorrabex.scan.mvp.contract.CompositionOperationContract;
import com.lorrabex.scan.mvp.model.entity.DeviceInfo;
import com.lorrabex.scan.mvp.model.entity.ProjectType;
import com.lorrabex.scan.mvp.ui.adapter.CompositionListAdapter;
import com.lorrabex.scan.mvp.ui.adapter.CompositionMaterialListAdapter;
import com.lorrabex.scan.oss.OssService;
import com.lorrabex.scan.retrofit.ScanApi;
import com.lorrabex.scan.retrofit.response.GetTradedSitesInteractor;
import com.lorrabex.scan.retrofit.response.ManufactureUnifiedOrderInteractor;
import com.lorrabex.scan.retrofit.response.OrderStateInteractor;
import com.lorrabex.scan.service.FactoryAutoUploadService;
import com.lorrabex.scan.service.UploadService;
import com.lorrabex.scan.utils.DeviceStateManager;
import com.lorrabex.scan.utils.DeviceUtils;
import com.lorrabex.scan.utils.ServiceUtil;
import com.lorrabex.scan.utils.SpfManager;
import com.lorrabex.scan.utils.WiFiUtil;
import com.jess.arms.di.scope.ActivityScope;
import com.jess.arms.integration.AppManager;
import com.jess.arms.mvp.BasePresenter;
import com.jess.arms.utils.CustomUtils;
import com.jess.arms.utils.ImageDispose;
import com.jess.arms.utils.NetworkType;
import com.jess.arms.utils.WifiUtils;
import com.jess.arms.widget.imageloader.ImageLoader;
import com.socks.library.KLog;
import com.jalnevo.bean.ImageRow;
import com.jalnevo.listener.DialogListener;
import com.jalnevo.mvp.ui.activity.GLPhotoActivity;
import com.jalnevo.utils.GetFileImg;
import com.yzq.zxinglibrary.encode.CodeCreator;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.inject.Inject;

import me.jessyan.rxerrorhandler.core.RxErrorHandler;

import org.simple.eventbus.EventBus;

/**
 * Implements the three adapter listener interfaces, so both adapters send their child-view clicks
 * back to onItemClick, onItemLongClick and onMaterialItemClick here.
 */
@ActivityScope
public class CompositionOperationPresenter
        extends BasePresenter<CompositionOperationContract.Model, CompositionOperationContract.View>
        implements CompositionListAdapter.OnItemClickListener,CompositionListAdapter.OnItemLongClickListener, CompositionMaterialListAdapter.OnItemClickListener
{
    /**
     * mUnitPrices is reset to 0 each time the payment dialog is built, so the order button is
     * rejected until a unit price of at least 0.01 has been entered.
     */
    private static final float BOTTOM_PRICE = 0.01f;//单价最少价格 1分钱
    private RxErrorHandler          mErrorHandler;
    private Application             mApplication;
    private ImageLoader             mImageLoader;
    private AppManager              mAppManager;
    private ScanApi                 mScanApi;
    /**
     * Every image-row query, update and delete in this presenter goes through this one DAO
     * instance, always filtered by factoryProject's uid.
     */
    private ThetaDao mThetaDao;
    private FactoryProjectDb mFactoryProjectDb;
    /**
     * Shared handle overwritten by payForNewStations, the order request, activateSolver,
     * updateProjectFinishedStatus and merge, so terminateRunningTask and onDestroy can dispose
     * only the most recently stored subscription.
     */
    private Disposable mDisposable;
    /**
     * Slot i holds the material whose locationId is i + 1, or null when that slot is empty;
     * mMaterialAdapter holds the same array, so writes here appear once the adapter is notified.
     */
    private ImageRow[] mMaterialList = new ImageRow[6];
    /**
     * mCompositeList is passed to mAdapter by reference and is always refilled in place with clear
     * and addAll, so the adapter never needs a new list.
     */
    private List<ImageRow> mList = new ArrayList<>();
    private Activity mActivity;
    private CompositionListAdapter mAdapter;
    private CompositionMaterialListAdapter mMaterialAdapter;

    /**
     * Stays null until setWorkingProject; DAO queries, OSS paths, API calls and the merged image's
     * file name all derive from it.
     */
    private FactoryProject factoryProject = null;
    /**
     * Kept apart from mDisposable so the connecting progress dialog's cancel listener can stop
     * only the device wait.
     */
    private Disposable disposableThetaConnect;
    /**
     * Read lazily from SpfManager under the key "FACTORY_USER" in showPaymentDialog; its uid is
     * sent with the order request.
     */
    private FactoryConstant mConstant;
    /**
     * Non-null only while the payment dialog exists; the dismiss listener sets it back to null,
     * and activateSolver dismisses it if it is still set.
     */
    private MaterialDialog mPaymentDialog;
    /**
     * Rebuilt on every getOperationImgList reload, so an upload callback can find its row's index
     * by id; an index is only valid until the next reload.
     */
    private LongSparseArray<Integer> mListMap = new LongSparseArray<>();// <ImageRow.id, pos in mList>

    /**
     * Always holds the value parsed back from the two-decimal text shown, so the displayed price,
     * the total and the amount sent agree.
     */
    private float mUnitPrices;//计算后的单价(显示在界面的)
    /**
     * Created on the first order poll that has to be repeated; the no-argument Handler binds to
     * the calling thread's looper, which is the main thread because the poll result is observed
     * there.
     */
    private Handler mMainHandler;

    /**
     * Injected dependencies are kept as fields, while the two database helpers are created here
     * directly, so each presenter instance has its own.
     */
    @Inject
    public CompositionOperationPresenter(CompositionOperationContract.Model model, CompositionOperationContract.View view, RxErrorHandler errorHandler, Application application, ImageLoader imageLoader, AppManager appManager, ScanApi scanApi)
    {
        super(model, view);
        this.mErrorHandler = errorHandler;
        this.mApplication = application;
        this.mImageLoader = imageLoader;
        this.mAppManager = appManager;
        mScanApi = scanApi;

        mThetaDao = new ThetaDao();
        mFactoryProjectDb = new FactoryProjectDb();
    }


    /**
     * The stored Activity is used for dialogs, network checks and starting GLPhotoActivity, and
     * initAdapter hands it to the list adapter, so set it before initAdapter.
     */
    public void setActivity(Activity activity)
    {
        mActivity = activity;
    }

    /**
     * Drops injected references and disposes the last mDisposable; mAdapter is dereferenced
     * without a null check, so initAdapter must have run before destruction.
     */
    @Override
    public void onDestroy()
    {
        super.onDestroy();
        mErrorHandler = null;
        mAppManager = null;
        mImageLoader = null;
        mApplication = null;
        if (mDisposable != null)
        {
            mDisposable.dispose();
        }
        mDisposable = null;
        mAdapter.unDispose();
    }

    /**
     * Creates each adapter only on the first call and reuses it afterwards, but always hands both
     * to the view again; the list adapter keeps the factoryProject present at that first call.
     */
    public void initAdapter(){
        if (mAdapter == null)
        {
            mAdapter = new CompositionListAdapter(mApplication, mList, factoryProject, mImageLoader);
            mAdapter.setActivity(mActivity);
            mAdapter.setOnItemClickListener(this);
            mAdapter.setOnItemLongClickListener(this);
        }

        if (mMaterialAdapter == null)
        {
            mMaterialAdapter = new CompositionMaterialListAdapter(mApplication, mMaterialList, mImageLoader);
            mMaterialAdapter.setOnItemClickListener(this);
        }
        mRootView.setAdapter(mAdapter, mMaterialAdapter);
    }

    public void setWorkingProject(FactoryProject project){
        factoryProject = project;
    }

    public FactoryProject getWorkingProject(){
        return factoryProject;
    }

    /**
     * Locations 1..6 count as materials; any other locationId, for example 0 or 7, is marked as a
     * composite, saved and followed by a composite-list reload, with the database write done on
     * the calling thread.
     */
    public void updateNewImgInfo(ImageRow imageRow){
        KLog.e("newImg:"+imageRow.getOriginalFileName()+",getLocationId"+imageRow.getLocationId());
        if (!isMaterial(imageRow)) {//locationId 0(顶部拍照):和导入一样作为合成图
            imageRow.setIsCompositeGraph(true);
            mThetaDao.updateTheta(imageRow);
            getOperationImgList();
            return;
        }
        // For a material the save, the cleanup and the media-scan broadcast run on the io thread,
        // and the slots are reloaded on the main thread afterwards.
        addDispose(Observable.create(emitter -> {
            // The row is flagged as already uploaded before it is saved.
            imageRow.setIsOssUpdate(true);
            mThetaDao.updateTheta(imageRow);
            // Keeps only the newest row per slot: if location 3 holds rows A and B and B is the
            // new row, A's row and its file are deleted and B stays.
            List<ImageRow> materialThetas=mThetaDao.getMaterialThetasByIndex(factoryProject.getUid(),imageRow.getLocationId());
            for (ImageRow row : materialThetas)
            {
            if(!row.getId().equals(imageRow.getId())) {
                mThetaDao.deleteTheta(row);
                deleteFile(row.getFilePath());
            }
            }
            //更新相册
            File file = new File(imageRow.getFilePath());
            // The gallery scan is requested only when the file is present on disk.
            if (file.exists())
            {
                Uri uri = Uri.fromFile(file);
                MyAppclication.getInstance().sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, uri));
            }
            // The emitted value is ignored; it only triggers the slot reload in the subscriber.
            emitter.onNext(1);
        }).subscribeOn(Schedulers.io())
                .compose(mRootView.life())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(o -> {
                    getMaterialImgList();
                }, throwable -> {
                    KLog.e(throwable);
                    throwableStr(mActivity, throwable);
                }));
    }

    /**
     * Rebuilds the six material slots from the database. Slots with no matching row end up null
     * because the array is cleared first. Rows whose locationId is outside 1..6 are skipped. The
     * rows are read on the io thread; the array is written and the adapter refreshed on the main
     * thread.
     */
    public void getMaterialImgList()
    {
        addDispose(Observable.create(new ObservableOnSubscribe<List<ImageRow>>() {
            @Override
            public void subscribe(ObservableEmitter<List<ImageRow>> emitter) throws Exception
            {
                List<ImageRow> materialImgList = mThetaDao.getMaterialThetasByProjectUid(factoryProject.getUid());
                emitter.onNext(materialImgList);
            }
        }).observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(new Consumer<List<ImageRow>>() {
                    @Override
                    public void accept(List<ImageRow> rows) throws Exception
                    {
                        Arrays.fill(mMaterialList,null);
                        for(ImageRow obtainRow : rows){
                            if(isMaterial(obtainRow)){
                                // Index is locationId minus one, so locationId 4 lands in slot 3;
                                // if two rows share a location, the later one in the query result
                                // wins.
                                mMaterialList[(int)obtainRow.getLocationId()-1]=obtainRow;
                            }
                        }
                        mMaterialAdapter.notifyDataSetChanged();
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception
                    {
                        throwable.printStackTrace();
                    }
                }));
    }
    /**
     * Reads composite rows on the io thread, then on the main thread replaces mList in place and
     * rebuilds mListMap from id to index; for rows with ids 7 and 3 the map becomes {7: 0, 3: 1}.
     */
    public void getOperationImgList()
    {
        addDispose(Observable.create(new ObservableOnSubscribe<List<ImageRow>>() {
            @Override
            public void subscribe(ObservableEmitter<List<ImageRow>> emitter) throws Exception
            {
                List<ImageRow> operationImgList = mThetaDao.getCompositeThetasByProjectUid(factoryProject.getUid());

                emitter.onNext(operationImgList);
            }
        }).observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(new Consumer<List<ImageRow>>() {
                    @Override
                    public void accept(List<ImageRow> rows) throws Exception
                    {
                        mList.clear();
                        mList.addAll(rows);
                        mListMap.clear();
                        for (int i = 0; i < mList.size(); i ++) {
                            KLog.d("getLocalProjectThetaData: " + mList.size() + " " + mList.get(i).getOriginalFileName());
                            mListMap.put(mList.get(i).getId(), i);
                        }
                        mAdapter.notifyDataSetChanged();
                        // Posted after every reload, even when the list came back empty.
                        EventBus.getDefault().post(new AutoUpPicEvent(10));
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception
                    {
                        throwable.printStackTrace();
                    }
                }));
    }

    /**
     * Copies only the progress value into the row held in mList, which may be a different object
     * from img, then sends a partial change with a payload the adapter can use to rebind only part
     * of the item.
     */
    public void setImageStatusUploadStart(ImageRow img)
    {
        // 该项目全景图在列表中序号
        int pos = mListMap.get(img.getId(), -1);
        if (pos >= 0) {
            mList.get(pos).setUploadProgress(img.getUploadProgress());
            mAdapter.notifyItemChanged(pos, "uploadThetaStart");
        } else {
            KLog.e("img:" + img.getOriginalFileName() + " set upload start display status err! pos in mListMap is not found.");
        }
    }

    /**
     * Same lookup as the start handler, but a missing id is ignored without logging because
     * progress events repeat.
     */
    public void setImageStatusUploadProgressUpdated(ImageRow img)
    {
        int pos = mListMap.get(img.getId(), -1);
        if (pos >= 0) {
            mList.get(pos).setUploadProgress(img.getUploadProgress());
            mAdapter.notifyItemChanged(pos, "uploadThetaProgress");
        }
    }

    /**
     * Replaces the entry with a fresh database read so every persisted field, not just progress,
     * is shown, then rebinds the whole item without a payload.
     */
    public void setImageStatusUploadDone(ImageRow img)
    {
        int pos = mListMap.get(img.getId(), -1);
        // 从数据库重新读取该项
        if (pos >= 0) {
            mList.set(pos, mThetaDao.getThetaById(img.getId()));
            mAdapter.notifyItemChanged(pos);
        } else {
            KLog.e("img:" + img.getOriginalFileName() + " set upload done display status err! pos in mListMap is not found.");
        }
    }

    /**
     * position indexes mList; clicks on a row still marked as loading are ignored before the
     * clicked child view is checked.
     */
    @Override
    public void onItemClick(View v, int position)
    {
        if(mList.get(position).getIsLoadingTheta()){
            KLog.e("item is loading, please wait for finished!");
            return;
        }
        switch (v.getId())
        {
            case R.id.imageView:
                GLPhotoActivity.startActivity(mActivity, mList.get(position).getOriginalFileName(), mList.get(position).getFilePath());
                break;
            case R.id.btn_continue:
                // No network, an unknown network, or a Wi-Fi connection for which
                // WifiUtils.isTheta or isFlashAir reports true all post StandEvent(11) and show
                // the no-connection message instead of resuming.
                NetworkType networkType = WifiUtils.getNetworkType(mActivity);
                if(networkType == NetworkType.NETWORK_NO || networkType == NetworkType.NETWORK_UNKNOWN){
                    EventBus.getDefault().post(new StandEvent(11));
                    mRootView.showMessage(mApplication.getString(R.string.no_network_connection));
                }else{
                    if(networkType == NetworkType.NETWORK_WIFI){
                        if(WifiUtils.isTheta(mActivity) || WifiUtils.isFlashAir(mActivity)){
                            EventBus.getDefault().post(new StandEvent(11));
                            mRootView.showMessage(mApplication.getString(R.string.no_network_connection));
                            return;
                        }
                    }
                    // Otherwise both upload services are started if they are not running,
                    // StandEvent(10) is posted and the continue button is hidden.
                    ServiceUtil.checkAndKeepServiceRunning(FactoryAutoUploadService.class);
                    ServiceUtil.checkAndKeepServiceRunning(UploadService.class);
                    EventBus.getDefault().post(new StandEvent(10));
                    v.setVisibility(View.GONE);
                    mRootView.showMessage(mApplication.getString(R.string.upload_continue));
                }
                break;
            case R.id.btn_preview://预览图
            {
                KLog.e("jordan test : preview click!!!");
                ImageRow imageInfo = mList.get(position);
                GLPhotoActivity.startActivity(mActivity, imageInfo.getOriginalFileName(), imageInfo.getFilePath());
                break;
            }

            case R.id.btn_delete://删除图
            {
                KLog.e("jordan test : delete click!!!");
                // Casts mRootView to Activity, so the view must be an Activity; nothing is deleted
                // until OK is pressed.
                MyAlertDialog.chooseDialog((Activity) mRootView, R.string.delete_img,
                        mApplication.getString(R.string.delete_img_tip, mList.get(position).getOriginalFileName()),
                        new DialogListener()
                        {
                            @Override
                            public void okListener()
                            {
                                // The row is looked up by position when OK is pressed, not when
                                // the dialog opened.
                                ImageRow img = mList.get(position);
                                deleteImg(img);
                            }

                            @Override
                            public void cancleListener()
                            {
                                KLog.i("Cancel delete!");
                            }
                        });
                break;
            }
            case R.id.tv_scene_name://编辑场景名
            {
                KLog.e("jordan test : edit scene click!!!");
                // Rejects a whole inserted chunk if it contains any of the listed ASCII or
                // full-width punctuation or a space; returning an empty string drops the chunk and
                // null keeps it, so pasting "a b" inserts nothing.
                InputFilter filter = new InputFilter() {

                    @Override
                    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
                        Pattern pattern = Pattern.compile("[`~!@#$%^&*()+=|{}':;',\\[\\].<>/?~！@#￥%……&*（）——+|{}【】‘；：”“’。，、？ ]");
                        Matcher matcher = pattern.matcher(source.toString());
                        if (matcher.find()) {
                            return "";
                        }
                        return null;
                    }
                };
                // The input is prefilled with the current scene name, must not be empty, and
                // MaterialDialog keeps it between 1 and 20 characters; the input callback does
                // nothing because the positive button reads the text itself.
                new MaterialDialog.Builder(mActivity)
                        .title(R.string.edit_scene_name)
                        .input(mApplication.getString(R.string.please_input_scene_name), mList.get(position).getSceneName(), false, new MaterialDialog.InputCallback()
                        {
                            @Override
                            public void onInput(@NonNull MaterialDialog dialog, CharSequence input)
                            {

                            }
                        })
                        .inputRange(1, 20)
                        .inputType(InputType.TYPE_CLASS_TEXT)
                        .positiveText(R.string.dialog_positive_button)
                        .onPositive(new MaterialDialog.SingleButtonCallback() {
                            @Override
                            public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                // 修改场景名
                                if(dialog.getInputEditText()!=null){
                                    // The new name is saved to the database at once and only this
                                    // row is rebound.
                                    String inputName=dialog.getInputEditText().getText().toString();
                                    ImageRow imageRow=mList.get(position);
                                    imageRow.setSceneName(inputName);
                                    mThetaDao.updateTheta(imageRow);
                                    mAdapter.notifyItemChanged(position);
                                }
                            }
                        })
                        .show()
                        .getInputEditText().setFilters(new InputFilter[]{filter});
                break;
            }
            default:
                KLog.e("jordan test : item click!!!");
                break;
        }
    }

    /**
     * Same loading guard as onItemClick; only a long click on the scene-name view acts.
     */
    @Override
    public void onItemLongClick(View v, int position)
    {
        if(mList.get(position).getIsLoadingTheta()){
            KLog.e("item is loading, please wait for finished!");
            return;
        }
        switch (v.getId()){
            case R.id.tv_scene_name://删除场景名
                MyAlertDialog.chooseDialog((Activity) mRootView, R.string.delete_confirmation, null, new DialogListener() {
                    @Override
                    public void okListener() {
                        ImageRow imageRow=mList.get(position);
                        // A null scene name makes uploadPoiList leave this row out of poi.txt on
                        // the next upload.
                        imageRow.setSceneName(null);
                        mThetaDao.updateTheta(imageRow);
                        mAdapter.notifyItemChanged(position);
                    }
                    @Override
                    public void cancleListener() {

                    }
                });
                break;
        }
    }
    /**
     * The remote object at panoramaOriginOssUrl plus saveFileName is deleted first; only after
     * that succeeds are the database row and local file removed, so a remote failure leaves the
     * image in the list.
     */
    private void deleteImg(ImageRow img)//删除oss上照片
    {
        mRootView.showLoading();
        OssService.getInstance().asyncDeleteFile(factoryProject.getPanoramaOriginOssUrl() + img
                .getSaveFileName(), new OSSDeleteCallback()
        {

            @Override
            public void onSuccess()
            {
                KLog.e("delete image:" + img.getSaveFileName() + " in oss success!");
                // The database row is removed in the OSS callback, before the io-thread file
                // deletion starts.
                mThetaDao.deleteTheta(img);
                Disposable disposable = Observable.create(emitter -> {
                    // A failed local delete is only logged; the rest of the sequence still runs.
                    if(!deleteFile(img.getFilePath())){
                        KLog.e(mActivity.getString(R.string.delete_local_img_fail));
                    }
                    emitter.onNext(1);
                }).subscribeOn(Schedulers.io())
                        .compose(mRootView.life())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(o -> {
                            // Re-uploads regular.config and poi.txt without activation; that chain
                            // hides the loading indicator shown at the start of deleteImg.
                            uploadMarkList(false);
                            factoryProject.setIsProfileNeedUpdate(true);
                            mFactoryProjectDb.saveProject(factoryProject);
                            EventBus.getDefault().post(new FactoryAutoUploadEvent(6000));
                            getOperationImgList();
                        }, throwable -> {
                            KLog.e(throwable);
                            throwableStr(mActivity, throwable);
                        });
                addDispose(disposable);

            }

            @Override
            public void onFailure(String error)
            {
                KLog.e("delete image:" + img.getSaveFileName() + " in oss fail!");
                mRootView.hideLoading();
                mRootView.showMessage(mActivity.getString(R.string.delete_error));
            }
        });
    }

    /**
     * 上传最新项目到oss，需要生成regular.config和poi.txt文件
     */
    public void payForNewStations() {
        mRootView.showLoading();
        // Master projects must have paid for every composite: with 8 local composites and 5 traded
        // sites the dialog asks for 3 stations, while 5 or fewer local composites go straight to
        // upload and activation; a missing count counts as 0.
        if (factoryProject.getProjectType() == ProjectType.PROJECT_TYPE_MASTER.ordinal()) {
            mDisposable = mScanApi.getNumOfTradedSites(factoryProject.getUid()).subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(response -> {
                        if (response.getCode() == 0) {
                            GetTradedSitesInteractor data = response.data;
                            if (response.data != null) {
                                int tradedSites = (data.numOfTradedSites != null ? data.numOfTradedSites : 0);
                                // The local count is read from the database on the main thread
                                // inside the subscriber.
                                int localSites = mThetaDao.getCompositeThetasByProjectUid(factoryProject.getUid()).size();
                                if (localSites > tradedSites) {//本地站点总数大于已交易站点,需要补齐金额
                                    // Loading is hidden before the dialog opens; on the upload
                                    // branch it stays up until the upload chain ends.
                                    mRootView.hideLoading();
                                    showPaymentDialog(localSites - tradedSites);
                                } else {
                                    uploadMarkList(true);
                                }
                            }
                        } else {
                            mRootView.hideLoading();
                            mRootView.showMessage(response.getMsg());
                        }
                    }, throwable -> {
                        mRootView.hideLoading();
                        KLog.e(throwable);
                        throwableStr(mActivity, throwable);
                    });
            addDispose(mDisposable);
        } else {//从控项目可以直接上传
            uploadMarkList(true);
        }
    }

    /**
     * 弹出支付框
     *
     * @param stationCount 站点数量
     */
    public void showPaymentDialog(int stationCount) {
        // The user record is deserialized only once per presenter; if that fails the exception is
        // printed and mConstant stays null.
        if(mConstant == null ) {
            try {
                mConstant = (FactoryConstant)SpfManager.deSerialization(SpfManager.getObject(mApplication,"FACTORY_USER"));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // One layout holds three sections, order, waiting for payment and payment success, and
        // they are switched by visibility rather than by separate dialogs.
        mPaymentDialog = new MaterialDialog.Builder(mActivity)
                .customView(R.layout.dialog_payment, false)
                .canceledOnTouchOutside(false)
                .cancelable(true)
                .build();
        // Owns the order request and every status poll; disposing it on dismiss stops polling,
        // because a poll already posted to the handler is added to a disposed CompositeDisposable,
        // which disposes the new request at once.
        final CompositeDisposable dialogDisposable = new CompositeDisposable();
        View view = mPaymentDialog.getCustomView();

        if (view != null) {
            LinearLayout llOrder = view.findViewById(R.id.ll_order);
            LinearLayout llWaitForPay = view.findViewById(R.id.ll_wait_for_pay);
            LinearLayout llPaySuccess = view.findViewById(R.id.ll_pay_success);
            final DecimalFormat format = new DecimalFormat("0.00");
            TextView tvTotalPrices = view.findViewById(R.id.tv_total_prices);
            TextView tvUnitPrice = view.findViewById(R.id.tv_unit_price);
            TextView tvStationCount = view.findViewById(R.id.tv_station_count);
            TextView tvMoneyNeededPay = view.findViewById(R.id.tv_money_needed_pay);
            ImageView ivQrCode = view.findViewById(R.id.iv_qr_code);
            Button btnFinished = view.findViewById(R.id.btn_finished);
            tvStationCount.setText(String.valueOf(stationCount));
            tvTotalPrices.setText(format.format(0));
            // Each new dialog starts at a price of 0, so a price from an earlier dialog is never
            // reused.
            mUnitPrices = 0.00f;
            view.findViewById(R.id.tv_unit_price).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The price editor accepts 1 to 12 characters of numeric and decimal input,
                    // further narrowed by mNumFilter.
                    new MaterialDialog.Builder(mActivity)
                            .input(null, null, false, new MaterialDialog.InputCallback() {
                                @Override
                                public void onInput(@NonNull MaterialDialog dialog, CharSequence input) {
                                }
                            })
                            .inputRange(1, 12)
                            .inputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL)
                            .positiveText(mApplication.getString(R.string.dialog_positive_button))
                            .onPositive(new MaterialDialog.SingleButtonCallback() {
                                @Override
                                public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                    // 修改单价
                                    if (dialog.getInputEditText() != null) {
                                        // Input is parsed, formatted to two decimals and parsed
                                        // back; "1.237" becomes 1.24, and with 3 stations the
                                        // total reads 3.72.
                                        String price = format.format(Float.valueOf(dialog.getInputEditText().getText().toString()));
                                        tvUnitPrice.setText(price);
                                        mUnitPrices = Float.valueOf(price);
                                        tvTotalPrices.setText(format.format(mUnitPrices * stationCount));
                                    }
                                }
                            })
                            .negativeText(mApplication.getString(R.string.cancel))
                            .show()
                            .getInputEditText().setFilters(new InputFilter[]{mNumFilter});
                }
            });


            view.findViewById(R.id.btn_order_confirm).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Blocks ordering while the price is below 0.01, including the initial 0.
                    if (mUnitPrices < BOTTOM_PRICE) {
                        mRootView.showMessage(mApplication.getString(R.string.floor_price) + BOTTOM_PRICE);
                        return;
                    }

                    mRootView.showLoading();
                    // The unit price is sent in hundredths. For example, 1.50 is sent as 150.
                    mDisposable = mScanApi.getUnifiedOrder(mConstant.uid, factoryProject.getUid(), Math.round(mUnitPrices * 100), stationCount)
                            .subscribeOn(Schedulers.io())
                            .observeOn(AndroidSchedulers.mainThread())
                            .compose(mRootView.life())
                            .subscribe(response -> {
                                mRootView.hideLoading();
                                // On success the dialog switches to the waiting section and shows
                                // the amount due; loading was already hidden for both outcomes.
                                if (response.code == 0) {
                                    llWaitForPay.setVisibility(View.VISIBLE);
                                    llOrder.setVisibility(View.GONE);
                                    tvMoneyNeededPay.setText(format.format(mUnitPrices * stationCount));
                                    ManufactureUnifiedOrderInteractor data = response.data;
                                    // Without code_url no QR code is drawn and no polling starts,
                                    // so the dialog stays on the waiting section.
                                    if (data == null || data.code_url == null) {
                                        KLog.e("acquire order fail!");
                                        return;
                                    }
                                    // The QR code encodes code_url at a square size of dp_192
                                    // pixels.
                                    ivQrCode.setImageBitmap(CodeCreator.createQRCode(data.code_url,
                                            (int) (mActivity.getResources().getDimension(R.dimen.dp_192)),
                                            (int) (mActivity.getResources().getDimension(R.dimen.dp_192)), null));
                                    // Polling uses out_trade_no and switches to the success
                                    // section itself when the order is paid.
                                    checkOrderStatus(data.out_trade_no, dialogDisposable, llWaitForPay,
                                            llPaySuccess);
                                } else {
                                    mRootView.showMessage(response.getMsg());
                                }
                            }, throwable -> {
                                mRootView.hideLoading();
                                KLog.e(throwable);
                                throwableStr(mActivity, throwable);
                            });
                    // The order request is tracked both in mDisposable and in the dialog's own
                    // composite.
                    dialogDisposable.add(mDisposable);
                }
            });
            btnFinished.setOnClickListener(v -> mPaymentDialog.dismiss());
            // Dismissal from any path disposes the dialog's requests and clears mPaymentDialog.
            mPaymentDialog.setOnDismissListener(dialog -> {
                if (!dialogDisposable.isDisposed()) {
                    dialogDisposable.dispose();
                }
                mPaymentDialog = null;
            });
            mPaymentDialog.show();
            // The transparent background is applied after show, when the dialog has its window.
            Window dialogWindow = mPaymentDialog.getWindow();
            if (dialogWindow != null) {
                dialogWindow.setBackgroundDrawableResource(R.color.transparent);
            }
        }
    }

    /**
     * 检查订单状态
     *
     * @param out_trade_no    订单号
     * @param dialogDisposable rxjava请求订阅
     * @param vWaitForPay      waiting付款页面
     * @param vPaySuccess      付款成功页面
     */
    private void checkOrderStatus(String out_trade_no, CompositeDisposable dialogDisposable, View vWaitForPay,
                                  View vPaySuccess) {
        dialogDisposable.add(mScanApi.getOrderStatus(out_trade_no).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .compose(mRootView.life())
                .subscribe(response -> {
                    // SUCCESS shows the success section and starts upload with activation; REFUND
                    // shows the state description and stops; any other state polls again after
                    // 3000 ms. A non-zero code or an error also stops polling.
                    if (response.code == 0) {
                        OrderStateInteractor data = response.data;
                        if ("SUCCESS".equals(data.trade_state)) {
                            vWaitForPay.setVisibility(View.GONE);
                            vPaySuccess.setVisibility(View.VISIBLE);
                            uploadMarkList(true);
                        } else if ("REFUND".equals(data.trade_state)) {//退款
                            mRootView.showMessage(data.trade_state_desc);
                        } else {
                            // Polls run in sequence: each is scheduled only after the previous
                            // response, so with two unpaid replies the third request goes out
                            // about 6 seconds after the first.
                            if (mMainHandler == null) {
                                mMainHandler = new Handler();
                            }
                            mMainHandler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    checkOrderStatus(out_trade_no, dialogDisposable, vWaitForPay,vPaySuccess);
                                }
                            }, 3000L);
                        }
                    } else {
                        mRootView.showMessage(response.getMsg());
                    }
                }, throwable -> {
                    KLog.e(throwable);
                    throwableStr(mActivity, throwable);
                }));
    }

    /**
     * 项目激活
     */
    private void activateSolver() {
        mDisposable = mScanApi.activateSolver(factoryProject.getUid())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .compose(mRootView.life())
                .subscribe(response -> {
                    // Loading is hidden whatever the result, which ends the indicator kept up
                    // since payForNewStations or the order success.
                    mRootView.hideLoading();
                    if (response.code == 0) {
                        // The activated flag is saved first; the completion and profile-update
                        // flags are saved in a second write after the dialog is dismissed.
                        factoryProject.setIsActivatedSolver(true);
                        mFactoryProjectDb.saveProject(factoryProject);
                        KLog.e("项目激活成功");
                        if (mPaymentDialog != null) {
                            mPaymentDialog.dismiss();
                        }
                        mRootView.showMessage(mApplication.getString(R.string.project_upload_and_activate_success));
                        factoryProject.setIsOperationCompleted(true);
                        factoryProject.setIsProfileNeedUpdate(true);
                        mFactoryProjectDb.saveProject(factoryProject);
                        EventBus.getDefault().post(new FactoryAutoUploadEvent(6000));
                    } else {
                        KLog.e("项目激活失败");
                        mRootView.showMessage(response.getMsg());
                    }
                }, throwable -> {
                    KLog.e("项目激活失败");
                    mRootView.hideLoading();
                    mRootView.showMessage(mApplication.getString(R.string.project_activate_fail));
                    KLog.e(throwable);
                    // Errors here are reported with mApplication as context, unlike the other
                    // handlers, which use mActivity.
                    throwableStr(mApplication, throwable);
                });
        addDispose(mDisposable);
    }

    /**
     * 上传标注点队列
     */
    private void uploadMarkList(boolean isActivate) {
        // Ensures the per-project folder under external storage and an empty regular.config exist,
        // uploads that file to the project's origin OSS folder, and on success continues with
        // uploadPoiList, passing isActivate through.
        long uid = factoryProject.getUid();
        String remoteProjectDir = factoryProject.getPanoramaOriginOssUrl();//工厂模式直接上传到origin文件夹
        String storageDir = Environment.getExternalStorageDirectory().getAbsolutePath() +
                "/AcmeFactory/Projects/" + uid + "/";
        File dir = new File(storageDir);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        String regularConfigPath = storageDir + "regular.config";
        File regularConfigFile = new File(regularConfigPath);
        // A failed file creation is only printed; the upload is still attempted.
        try {
            if (!regularConfigFile.exists()) {
                regularConfigFile.createNewFile();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        String regularConfigRemotePath = remoteProjectDir + "regular.config";

        OssService.getInstance().asyncPutImageByFile(regularConfigRemotePath, regularConfigPath, new OSSUploadCallback() {
            @Override
            public void onStart() {
                KLog.e("开始上传regular.config");
            }

            @Override
            public void onSuccess() {
                KLog.e("上传regular.config完成，开始生成并上传poi.txt");
                uploadPoiList(isActivate);
            }

            @Override
            public void onProgress(long currentSize, long totalSize, int percent) {
            }

            @Override
            public void onFailure(String errCode) {
                // An upload failure hides loading and ends the chain before poi.txt and
                // activation.
                mRootView.hideLoading();
                mRootView.showMessage("上传失败");
            }
        });
    }

    /**
     * Rewrites poi.txt from scratch on each call, one line per row as saveFileName,sceneName,flag,
     * where flag is 1 when the row is checked in scene; a row "5.JPG" named "Lobby" and checked
     * gives "5.JPG,Lobby,1".
     */
    private void uploadPoiList(boolean isActivate) {
        final List<ImageRow> imgInfoList = mThetaDao.getThetasByProjectUid(factoryProject.getUid());

        long uid = factoryProject.getUid();
        String remoteProjectDir = factoryProject.getPanoramaOriginOssUrl();//工厂模式直接上传到origin文件夹
        String storageDir = Environment.getExternalStorageDirectory().getAbsolutePath() +
                "/AcmeFactory/Projects/" + uid + "/";
        File dirFile = new File(storageDir);
        if (!dirFile.exists()) {
            dirFile.mkdirs();
        }
        String poiPath = storageDir + "poi.txt";
        File poiFile = new File(poiPath);
        try {
            // Deleting and recreating the file ensures no lines from an earlier, longer write
            // remain.
            if (poiFile.exists()) {
                poiFile.delete();
            }
            poiFile.createNewFile();
            // Mode "rwd" writes each update of the file's content synchronously to storage.
            RandomAccessFile raf = new RandomAccessFile(poiFile, "rwd");
            raf.seek(0);
            // An empty or null row list still produces an empty poi.txt, which is uploaded.
            if (imgInfoList != null && imgInfoList.size() > 0) {
                if (factoryProject.getProjectType() == ProjectType.PROJECT_TYPE_MASTER.ordinal()) {
                    // For master projects only rows in this set are written: the cover image,
                    // tagged rows and the images they are attached to.
                    Set<String> skyboxThetaSet = new HashSet<>();
                    // 找出skyBox上的点
                    for (ImageRow imgInfo : imgInfoList) {
                        String saveFileName = imgInfo.getSaveFileName();
                        if (saveFileName.equals(factoryProject.getHeadImgName())) {//封面图
                            skyboxThetaSet.add(saveFileName);
                        }
                        if (imgInfo.getHasTag()) {
                            skyboxThetaSet.add(saveFileName);
                            // The attached image is added even when it has no scene name of its
                            // own, so that row can be written if it has one.
                            skyboxThetaSet.add(imgInfo.getAttachImageName());//关联图片
                        }
                    }
                    for (ImageRow imgInfo : imgInfoList) {
                        if (imgInfo.getSceneName() != null && skyboxThetaSet.contains(imgInfo.getSaveFileName())) {//如果场景名不为空并且在skybox上的点
                            String poi = imgInfo.getSaveFileName() + "," + imgInfo.getSceneName() + "," + ((imgInfo.getIsCheckedInScene()) ? 1 : 0) + "\n";
                            raf.write(poi.getBytes());
                        }
                    }
                } else {//从控项目关联标注点上传
                    // Other project types write every row that has a scene name.
                    for (ImageRow imgInfo : imgInfoList) {
                        if (imgInfo.getSceneName() != null) {//场景名不为空，上传到服务器
                            String poi = imgInfo.getSaveFileName() + "," + imgInfo.getSceneName() + "," + ((imgInfo.getIsCheckedInScene()) ? 1 : 0) + "\n";
                            raf.write(poi.getBytes());
                        }
                    }
                }
            }
            // On any exception loading is hidden, a failure message is shown and nothing is
            // uploaded.
            raf.close();
        } catch (Exception e) {
            e.printStackTrace();
            mRootView.hideLoading();
            mRootView.showMessage(mApplication.getString(R.string.upload_fail));
            return;
        }
        String poiRemotePath = remoteProjectDir + "poi.txt";

        OssService.getInstance().asyncPutImageByFile(poiRemotePath, poiPath, new OSSUploadCallback() {
            @Override
            public void onStart() {
                KLog.e("开始上传poi.txt");
            }

            @Override
            public void onSuccess() {
                // With activation the loading indicator stays up and activateSolver hides it;
                // otherwise it is hidden here.
                if (isActivate){
                    KLog.e("上传poi.txt完成,开始激活项目");
                    activateSolver();
                } else {
                    KLog.e("上传poi.txt完成");
                    mRootView.hideLoading();
                    mRootView.showMessage(mApplication.getString(R.string.upload_success));
                }
            }

            @Override
            public void onProgress(long currentSize, long totalSize, int percent) {
            }

            @Override
            public void onFailure(String errCode) {
                mRootView.hideLoading();
                mRootView.showMessage(mApplication.getString(R.string.upload_fail));
            }
        });
    }

    /**
     * 构建完成
     */
    public void updateProjectFinishedStatus() {
        // Does not show loading itself but hides it in every outcome, so the caller is expected to
        // have shown it; on code 0 the project is marked completed and due for a profile update.
        mDisposable = mScanApi.modifyProjectAttr(String.valueOf(factoryProject.getUid()), null, null, null, false).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .compose(mRootView.life())
                .subscribe(response -> {
                    mRootView.hideLoading();
                    if (response.code == 0) {
                        mRootView.showMessage(mApplication.getString(R.string.upload_success));
                        factoryProject.setIsOperationCompleted(true);
                        factoryProject.setIsProfileNeedUpdate(true);
                        mFactoryProjectDb.saveProject(factoryProject);
                        EventBus.getDefault().post(new FactoryAutoUploadEvent(6000));
                    } else {
                        mRootView.showMessage(response.getMsg());
                    }
                }, throwable -> {
                    mRootView.hideLoading();
                    KLog.e(throwable);
                    throwableStr(mActivity, throwable);
                });
        addDispose(mDisposable);
    }

    /**
     * Replaces one material slot and rebinds it with a payload, so for locationId 2 only slot 1
     * changes; rows that are not materials are ignored.
     */
    public void notifyDatas(ImageRow row)
    {
        if (!isMaterial(row)) return;
        int index = (int) row.getLocationId()-1;
        mMaterialList[index]=row;
        mMaterialAdapter.notifyItemChanged(index,"getThetaProgress");
    }


    /**
     * Same slot write as notifyDatas, but refreshes the whole material list.
     */
    public void addThumb(ImageRow row)
    {
        if(isMaterial(row)) {
            mMaterialList[(int)row.getLocationId() - 1] = row;
            mMaterialAdapter.notifyDataSetChanged();
        }
    }
    /**
     * Cancels only the subscription last stored in mDisposable; subscriptions kept elsewhere, such
     * as the payment polls or the device wait, keep running.
     */
    public void terminateRunningTask() {
        if (mDisposable != null) {
            KLog.e("running task is terminated!");
            mDisposable.dispose();
            mDisposable = null;
        }
    }

    /**
     * 数字过滤器
     */
    public InputFilter mNumFilter = new InputFilter() {

        // Accepts an inserted chunk that contains at least one digit or dot, so "a" is rejected
        // while a pasted "1a" passes; a deletion has an empty source, and returning "" for it
        // still deletes.
        @Override
        public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
            Pattern pattern = Pattern.compile("[0123456789.]");
            Matcher matcher = pattern.matcher(source.toString());
            if (!matcher.find()) {
                return "";
            }
            return null;
        }
    };

    /**
     * Requires a saved device; without ipAddress the device's address is taken from the hotspot
     * list by matching MAC, then connection state is checked once per second for up to 10 seconds.
     */
    public void connectToTheta(final String ipAddress) {
        boolean isThetaScan = DeviceUtils.getInstance().hasThetaDevice();
        if (!isThetaScan) {
            mRootView.showMessage(mApplication.getString(R.string.none_device_info));
            return;
        }

        // Casts mRootView to Activity for the progress dialog; cancelling it disposes the wait,
        // and an interrupted sleep returns without emitting.
        final ProgressDialog mProgressDialog = MyAlertDialog.progressDialog((Activity) mRootView, ProgressDialog.STYLE_SPINNER, mApplication.getString(R.string.device_connecting));
        mProgressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                if (disposableThetaConnect != null) {
                    disposableThetaConnect.dispose();
                }
            }
        });
        mProgressDialog.setCancelable(true);
        mProgressDialog.setCanceledOnTouchOutside(false);
        mProgressDialog.show();

        List<DeviceInfo> hotspotInfoList = WiFiUtil.getHotspotInfoList();
        // With no ipAddress and no hotspots it fails at once, before any thread is started.
        if (ipAddress == null && hotspotInfoList.isEmpty()) {
            mProgressDialog.dismiss();
            mRootView.showMessage(mApplication.getString(R.string.no_device_connection));
            return;
        }
        //开启新线程连接相机
        disposableThetaConnect = Observable.create(emitter -> {
            DeviceInfo info = DeviceUtils.getInstance().getThetaDevice();

            if (ipAddress == null) {
                boolean isFindDevice = false;
                // Only the first hotspot whose MAC matches the saved device is used; its IP is
                // saved on the device record.
                for (DeviceInfo hotspot : hotspotInfoList) {
                    if (hotspot.mac.equals(info.mac)) {
                        isFindDevice = true;
                        info.ip = hotspot.ip;
                        DeviceUtils.getInstance().saveThetaDevice(info);
                        break;
                    }
                }
                if (!isFindDevice) {
                    // 说明没有找到对应的设备
                    emitter.onNext(1);
                    return;
                }
            } else {
                info.ip = ipAddress;
                DeviceUtils.getInstance().saveThetaDevice(info);
            }

            // Emits 0 as soon as the state manager reports the device connected, or 2 after ten
            // failed checks, shown as a scan timeout.
            for (int i = 0; i < 10; i++) {
                if (DeviceStateManager.getInstance().isThetaConnected()) {
                    emitter.onNext(0);
                    return;
                }
                try {
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                    return;
                }
            }
            emitter.onNext(2);
        }).subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .compose(mRootView.life())
                .subscribe(o -> {
                    mProgressDialog.dismiss();
                    // A result of 0 only closes the dialog and shows no message.
                    if (o.equals(1)) {
                        mRootView.showMessage(mApplication.getString(R.string.no_device_matched));
                    } else if (o.equals(2)) {
                        mRootView.showMessage(mApplication.getString(R.string.device_scan_timeout));
                    }
                }, throwable -> {
                    mProgressDialog.dismiss();
                    KLog.e(throwable);
                    throwableStr(mActivity, throwable);
                });
        addDispose(disposableThetaConnect);
    }
    /**
     * Checks mList as last loaded, not the database; an empty list returns true.
     */
    public boolean getIsImageAllUploaded() {
        for (ImageRow img : mList) {
            if (!img.getIsOssUpdate()) {
                return false;
            }
        }
        return true;
    }

    /**
     * Inclusive bounds of material locationIds; subtracting 1 gives slot indexes 0 to 5, which
     * match the six-element slot array.
     */
    private  static final int MATERIAL_1 = 1;
    private  static final int MATERIAL_6 = 6;

    /**
     * 判断是不是工程模式素材
     *
     * @param imageInfo ImageRow bean
     * @return if true, this ImageRow is material.
     */
    private boolean isMaterial(ImageRow imageInfo)
    {
        // Both bounds are inclusive, so locationIds 0 and 7 are treated as composites.
        return imageInfo.getLocationId() >=MATERIAL_1 && imageInfo.getLocationId() <= MATERIAL_6;
    }

    /**
     * position is a slot index; shoot and import hand position + 1 back to the view as the
     * locationId, so slot 0 becomes location 1.
     */
    @Override
    public void onMaterialItemClick(View v, int position)
    {
        KLog.e("onMaterialItemClick:"+position);
        switch (v.getId())
        {
            case R.id.imageView:
                    GLPhotoActivity.startActivity(mActivity, mMaterialList[position].getOriginalFileName(), mMaterialList[position].getFilePath());
                break;
            case R.id.iv_shooting:
            case R.id.btn_shoot:
                KLog.e("takeMaterial:"+position);
                mRootView.takeMaterial(position+1);
                break;
            case R.id.tv_import:
            case R.id.btn_import:
                KLog.e("importMaterial:"+position);
                mRootView.importMaterial(position+1);
                break;
            case R.id.btn_delete:
                // Deleting a material removes its row and local file at once, without any OSS
                // call, and empties the slot.
                mThetaDao.deleteTheta(mMaterialList[position]);
                deleteFile(mMaterialList[position].getFilePath());
                mMaterialList[position]=null;
                mMaterialAdapter.notifyDataSetChanged();
                break;
        }
    }

       /**
        * Collects filled slots whose files exist, in slot order, then on the io thread joins the
        * centre vertical strip of each into one image the size of the first decodable material.
        */
       public void merge()
    {
        final List<ImageRow> materilImgList=new ArrayList<>();
        for(ImageRow row :mMaterialList)
        {
            if(row!=null&&row.getFilePath()!=null)
            {
                File file = new File(row.getFilePath());
                if (file.exists())
                {
                    materilImgList.add(row);
                }
            }
        }
        // With no usable material a message is shown and nothing starts.
        if (materilImgList.size()<=0) {
             mRootView.showMessage("素材不能为空");
            return;
        }
        mRootView.showLoading();
         mDisposable = Observable.create(new ObservableOnSubscribe<Integer>() {
             @Override
             public void subscribe(@NonNull ObservableEmitter<Integer> emitter) throws Exception {
                 if (materilImgList.size() > 0) {
                     Rect src = new Rect();
                     Rect dst = new Rect();

                     Bitmap retBmp = null;
                     Canvas cv = null;
                     int srcStripWidth = 0; // 需要提取的带宽
                     int imgHeight = 0;

                     for (int i = 0; i < materilImgList.size(); i++) {
                         Bitmap imgSrc = ImageDispose.getDiskBitmapNoInSample(materilImgList.get(i).getFilePath());
                         if (imgSrc == null) {
                             KLog.e("get material bitmap error :" + materilImgList.get(i).getOriginalFileName() + ",filepath:" + materilImgList.get(i).getFilePath());
                         } else {
                             // The output bitmap and strip width are fixed by the first image that
                             // decodes; the count used for the width includes images that later
                             // fail to decode.
                             if (retBmp == null) { // 延迟创建图片资源
                                 KLog.i(String.format(Locale.CHINA, "create retBmp[%d,%d]", imgSrc.getWidth(),
                                         imgSrc.getHeight()));
                                 retBmp = Bitmap.createBitmap(imgSrc.getWidth(), imgSrc.getHeight(), Bitmap.Config
                                         .ARGB_8888);
                                 cv = new Canvas(retBmp);
                                 // 计算需要提取的带宽
                                 srcStripWidth = retBmp.getWidth() / materilImgList.size();
                                 // Every strip uses this first image's height for both source and
                                 // destination.
                                 imgHeight = retBmp.getHeight();
                             }
                             // 源图截取内容
                             src.set(imgSrc.getWidth() / 2 - srcStripWidth / 2, 0, imgSrc.getWidth() / 2 +
                                     srcStripWidth / 2, imgHeight);
                             // 目标源绘制区域
                             dst.set(srcStripWidth * i, 0, srcStripWidth * i + srcStripWidth, imgHeight);
                             cv.drawBitmap(imgSrc, src, dst, null);

                             // Recycling each source right after drawing keeps at most the output
                             // and one source bitmap in memory.
                             imgSrc.recycle(); // 必须手动回收上一张图片
                         }
                     }
                     // The name comes from the project's image counter and is saved into the
                     // project's thetas folder.
                     String path= getProjectSingleOriginalName();
                     GetFileImg.creatFile(factoryProject.getUid()+"","thetas");
                     String filePath = GetFileImg.PROJECT_PATH + factoryProject.getUid() + "/thetas/" + path;
                     // saveImage fails when no material decoded, because retBmp is still null, and
                     // then 0 is emitted.
                     if (saveImage(retBmp,filePath))
                     {
                         ImageRow row = new ImageRow(Parcel.obtain());
                         row.setOriginalFileName(path);
                         ExifInterface exif = new ExifInterface(filePath);
                         exif.setAttribute(ExifInterface.TAG_IMAGE_WIDTH, String.valueOf(retBmp.getWidth()));
                         exif.setAttribute(ExifInterface.TAG_IMAGE_LENGTH, String.valueOf(retBmp.getHeight()));
                         exif.setAttribute(ExifInterface.TAG_ARTIST, "Acme");
                         exif.setAttribute(ExifInterface.TAG_COPYRIGHT, "AcmeVR");
                         exif.saveAttributes();
                         row.setProjectId(factoryProject.getId());
                         row.setProjectName(factoryProject.getProjectName());
                         row.setProjectUid(factoryProject.getUid());
                         row.setUpload(false);
                         row.setCaptureDate(CustomUtils.getNowTime("yyyyMMddHHmmss"));
                         row.setCreateTime(System.currentTimeMillis());
                         row.setIso("0");
                         row.setShutter("0");
                         row.setExposure("0");
                         row.setHdr(true);
                         // The new row is saved as a composite that has not been uploaded.
                         row.setIsCompositeGraph(true);
                         row.setFilePath(filePath);
                         row.setDngFilePath(null);
                         row.setFileName(row.getOriginalFileName());
                         row.setSaveFileName(row.getOriginalFileName());
                         row.setIsLoadingTheta(false);
                         mThetaDao.saveTheta(row);
                         KLog.e("add img: " + row.getOriginalFileName());
                         retBmp.recycle();
                         // Source materials are deleted only after the merged row is saved.
                         for(ImageRow row_mate : materilImgList)
                         {
                             mThetaDao.deleteTheta(row_mate);
                             deleteFile(row_mate.getFilePath());
                         }
                         emitter.onNext(1);
                         return;
                     }
                 }
                 emitter.onNext(0);
                 }
         }).compose(mRootView.life())
                 .subscribeOn(Schedulers.io())
                 .observeOn(AndroidSchedulers.mainThread())
                 .subscribe(o -> {
                     mRootView.hideLoading();
                     // Only a successful merge reloads both lists, marks the profile for update
                     // and posts both events; 0 just clears loading.
                     if (o == 1)
                     {
                         getOperationImgList();
                         getMaterialImgList();
                         factoryProject.setIsProfileNeedUpdate(true);
                         mFactoryProjectDb.saveProject(factoryProject);
                         EventBus.getDefault().post(new FactoryAutoUploadEvent(6000));
                         EventBus.getDefault().post(new StandEvent(10));
                     }
                 }, throwable -> {
                     mRootView.hideLoading();
                     KLog.e(throwable);
                     throwableStr(mActivity, throwable);
                 });
    }


    /**
     * Increments and saves the project's image counter before any file is written, so counter 41
     * yields "42.JPG" and a failed save still uses up that number.
     */
    private String getProjectSingleOriginalName() {
        long counter = factoryProject.getImageCounter() + 1;
        String filename = counter + ".JPG";
        factoryProject.setImageCounter(counter);
        FactoryProjectDb db = new FactoryProjectDb();
        db.saveProject(factoryProject);
        return filename;
    }
    /**
     * Returns false for a null or zero-sized bitmap, a failed compress or an IOException; an
     * existing file at the path is deleted first.
     */
    private boolean saveImage(Bitmap bitmap, String filepath) {
        if (bitmap == null || bitmap.getWidth() == 0 || bitmap.getHeight() == 0) {
            return false;
        }
        File file = new File(filepath);
        if (file.exists()) file.delete();
        try {
            //创建文件
            FileOutputStream fos = new FileOutputStream(file);
            //压缩图片 参数100表示不压缩，参数60表示压缩40%
            boolean isCompressSuccess = bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
            //将位图信息写入到创建文件中
            fos.flush();
            //关闭文件输出流
            fos.close();
            // Only a successful compress is announced to the media scanner.
            if (isCompressSuccess) {
                Uri uri = Uri.fromFile(file);
                MyAppclication.getInstance().sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, uri));
            } else {
                return false;
            }
            return true;
        } catch (IOException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Returns true only when the path is non-empty, names an existing regular file, and that file
     * was deleted; directories and missing files give false.
     */
    private boolean deleteFile(String filepath) {
        if (!TextUtils.isEmpty(filepath)) {
            File file = new File(filepath);
            if (file.exists() && file.isFile()) {
                return file.delete();
            }
        }
        return false;
    }
}
