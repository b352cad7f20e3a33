/*
 * Drives the factory project editing screen: it keeps the project's local panorama rows in a list
 * that is shared with the list adapter, tracks which row is the working image shown in
 * PictureOperationView and which is the attached image used for marks, and saves notes, scene
 * names, marks and labels through the local database helpers. Publishing runs as a chain of
 * callbacks, marklist.txt or regular.config, then poi.txt, then label.txt to OssService,
 * optionally followed by solver activation. For master projects a payment dialog can come first,
 * and it polls order status until payment succeeds. Bluetooth discovery and Theta Wi-Fi connection
 * checks sit beside this. setActivity, setWorkingProject and setPictureOperationView must be
 * called before initAdapter, getOperationImgList or any click handling, because those read the
 * fields the setters fill.
 */
package com.lorrabex.scan.mvp.presenter;

import android.app.Activity;
import android.app.Application;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.content.DialogInterface;
import android.os.Environment;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.v4.util.LongSparseArray;
import android.support.v7.widget.PopupMenu;
import android.text.InputFilter;
import android.text.InputType;
import android.text.Spanned;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.lorrabex.scan.R;
import com.lorrabex.scan.base.FactoryConstant;
import com.lorrabex.scan.custom.MyAlertDialog;
import com.lorrabex.scan.event.AutoUpPicEvent;
import com.lorrabex.scan.event.FactoryAutoUploadEvent;
import com.lorrabex.scan.event.StandEvent;
import com.lorrabex.scan.greendao.FactoryProjectDb;
import com.lorrabex.scan.greendao.LabelDb;
import com.lorrabex.scan.greendao.ThetaDao;
import com.lorrabex.scan.greendao.entity.FactoryProject;
import com.lorrabex.scan.greendao.entity.Label;
import com.lorrabex.scan.listen.OSSDeleteCallback;
import com.lorrabex.scan.listen.OSSUploadCallback;
import com.lorrabex.scan.mvp.contract.FactoryOperationContract;
import com.lorrabex.scan.mvp.model.entity.DeviceInfo;
import com.lorrabex.scan.mvp.model.entity.PopupWindowAdapterData;
import com.lorrabex.scan.mvp.model.entity.ProjectType;
import com.lorrabex.scan.mvp.ui.adapter.FactoryOperationListAdapter;
import com.lorrabex.scan.oss.OssService;
import com.lorrabex.scan.retrofit.ScanApi;
import com.lorrabex.scan.retrofit.response.GetTradedSitesInteractor;
import com.lorrabex.scan.retrofit.response.ManufactureUnifiedOrderInteractor;
import com.lorrabex.scan.retrofit.response.OrderStateInteractor;
import com.lorrabex.scan.retrofit.response.SceneBean;
import com.lorrabex.scan.service.FactoryAutoUploadService;
import com.lorrabex.scan.service.UploadService;
import com.lorrabex.scan.utils.DeviceStateManager;
import com.lorrabex.scan.utils.DeviceUtils;
import com.lorrabex.scan.utils.ServiceUtil;
import com.lorrabex.scan.utils.SpfManager;
import com.lorrabex.scan.utils.Util;
import com.lorrabex.scan.utils.WiFiUtil;
import com.lorrabex.scan.widget.PictureOperationView;
import com.jess.arms.di.scope.ActivityScope;
import com.jess.arms.integration.AppManager;
import com.jess.arms.mvp.BasePresenter;
import com.jess.arms.utils.NetworkType;
import com.jess.arms.utils.WifiUtils;
import com.jess.arms.widget.imageloader.ImageLoader;
import com.socks.library.KLog;
import com.jalnevo.bean.ImageRow;
import com.jalnevo.listener.DialogListener;
import com.jalnevo.mvp.ui.activity.GLPhotoActivity;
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
import java.io.RandomAccessFile;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.inject.Inject;

import me.jessyan.rxerrorhandler.core.RxErrorHandler;

import org.simple.eventbus.EventBus;

/**
 * Presenter that also acts as the adapter's click, long-click and checkbox listener and as the
 * picture view's label listener, so list rows and label gestures all end up in the handlers below.
 */
@ActivityScope
public class FactoryOperationPresenter extends BasePresenter<FactoryOperationContract.Model, FactoryOperationContract.View> implements FactoryOperationListAdapter.OnItemClickListener, FactoryOperationListAdapter.OnItemLongClickListener, FactoryOperationListAdapter.OnCheckedChangedListener, PictureOperationView.OnLabelChangedListener, PictureOperationView.OnLabelClickedListener {

    private RxErrorHandler mErrorHandler;
    private Application mApplication;
    private ImageLoader mImageLoader;
    private AppManager mAppManager;
    private ScanApi mScanApi;

    private LabelDb mLabelDb;
    private FactoryProjectDb mFactoryProjectDb;
    /**
     * Created lazily by checkOrderStatus and used only to post the 3-second order-status re-poll.
     */
    private Handler mMainHandler;

    /**
     * The same list instance is passed to the adapter in initAdapter, so every change here must be
     * followed by a notify call on mAdapter or the screen shows stale rows.
     */
    private List<ImageRow> mList = new ArrayList<>();
    /**
     * Maps a row's database id to its index in mList so upload callbacks can find the row without
     * scanning. Only getOperationImgList rebuilds it; addThumb appends to mList without adding an
     * entry.
     */
    private LongSparseArray<Integer> mListMap = new LongSparseArray<>();        // imgId - list index map
    private FactoryOperationListAdapter mAdapter;

    private PictureOperationView mPictureOperationView;

    /**
     * Row chosen as the target of a mark in clickMark; saveMarkMessage records its save file name
     * on the working image.
     */
    private ImageRow mAttachedImg = null;
    /**
     * Row currently loaded into the picture view; it is null until a thumbnail is tapped or
     * setWorkImgToNewestImg runs, and it is reset to null when that image is deleted.
     */
    private ImageRow mWorkingImg = null;

    private ThetaDao mThetaDao;
    /**
     * Most methods dereference this without a null check, so setWorkingProject must run before
     * them.
     */
    private FactoryProject factoryProject = null;

    private Activity mActivity;

    /**
     * Set from outside through setIsBluetoothDeviceOnline; clickMark and addLabel refuse to work
     * while it is false.
     */
    private boolean isBluetoothDeviceOnline = false;
    private MaterialDialog mPaymentDialog;
    /**
     * Lowest unit price the order button accepts; the error message appends this value to the
     * floor-price text.
     */
    private static final float BOTTOM_PRICE = 0.01f;
    /**
     * Unit price entered in the payment dialog. showPaymentDialog resets it to 0 on every open, so
     * the order button is rejected until a price is typed.
     */
    private float mUnitPrices;

    public void setPictureOperationView(PictureOperationView pictureView) {
        mPictureOperationView = pictureView;
    }

    public void setActivity(Activity activity) {
        mActivity = activity;
    }

    /**
     * Parallel lists filled by getNoteDataList: entry i of mNoteDatasMap is the mList index of the
     * row behind note i in mNoteDatas.
     */
    private List<PopupWindowAdapterData> mNoteDatas = new ArrayList<>();
    private List<Integer> mNoteDatasMap = new ArrayList<>();
    /**
     * Filled by initLabelOptionsData; the options list feeds the label picker and the map turns an
     * option key into the image file name used on the server.
     */
    private List<PopupWindowAdapterData> mLabelOptionDatas = new ArrayList<>();
    private Map<String, String> mLabelImagesMap = new HashMap<>();          // key: label option key, value: image file name in server
    /**
     * Ids of the working image's labels already known to this presenter. onLabelAdded finds a new
     * label's id by looking for the one id missing from this set, so it must be reseeded whenever
     * the working image changes.
     */
    private HashSet<Long> mWorkingLabelIdSet = new HashSet<>();
    /**
     * Holds only the most recently started request; several methods overwrite it, so
     * terminateRunningTask and onDestroy can dispose only the latest one (all are also registered
     * through addDispose or a dialog's CompositeDisposable).
     */
    private Disposable mDisposable;

    /**
     * Rejects a typed or pasted chunk as a whole if it contains any listed ASCII or full-width
     * punctuation mark or a space: returning "" drops the chunk, returning null keeps it. Because
     * commas are in the set, descriptions typed through the label description dialog cannot add
     * extra comma-separated fields to label.txt.
     */
    private InputFilter mTextFilter = new InputFilter() {
        @Override
        public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
            String speChat = "[`~!@#$%^&*()+=|{}':;',\\[\\].<>/?~！@#￥%……&*（）——+|{}【】‘；：”“’。，、？ ]";
            Pattern pattern = Pattern.compile(speChat);
            Matcher matcher = pattern.matcher(source.toString());
            if (matcher.find()) {
                return "";
            } else {
                return null;
            }
        }
    };

    /**
     * Keeps a chunk if it contains at least one digit or dot anywhere and drops it otherwise. For
     * example, typing "a" alone is dropped, while pasting "12a" is kept whole because it contains
     * a digit.
     */
    private InputFilter mNumFilter = new InputFilter() {
        @Override
        public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {    // source: 当前输入的字符（或粘贴的文本）
            String speChat = "[0123456789.]";
            Pattern pattern = Pattern.compile(speChat);
            Matcher matcher = pattern.matcher(source.toString());
            if (matcher.find()) {
                return null;    // 不过滤
            } else {
                return "";
            }
        }
    };

    /**
     * Injected by Dagger. The three database helpers are created here directly instead of being
     * injected.
     */
    @Inject
    public FactoryOperationPresenter(FactoryOperationContract.Model model, FactoryOperationContract.View rootView, RxErrorHandler handler, Application application,
                                     ImageLoader imageLoader, AppManager appManager, ScanApi scanApi) {
        super(model, rootView);
        this.mErrorHandler = handler;
        this.mApplication = application;
        this.mImageLoader = imageLoader;
        this.mAppManager = appManager;
        this.mScanApi = scanApi;
        mThetaDao = new ThetaDao();
        mLabelDb = new LabelDb();
        mFactoryProjectDb = new FactoryProjectDb();
    }

    /**
     * Stops any Bluetooth discovery started by startBluetoothSearch and disposes the last tracked
     * request. mAdapter is used without a null check, so initAdapter must have run before the
     * screen is destroyed.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        this.mErrorHandler = null;
        this.mAppManager = null;
        this.mImageLoader = null;
        this.mApplication = null;
        //关闭蓝牙搜索
        if (mBluetoothAdapter != null && mBluetoothAdapter.isDiscovering()) {
            mBluetoothAdapter.cancelDiscovery();
        }
        //关闭任务
        if (null != mDisposable) {
            mDisposable.dispose();
        }
        mDisposable = null;
        mAdapter.unDispose();
    }

    /**
     * Creates the adapter only once. It captures mList and the current factoryProject, so
     * setWorkingProject and setActivity must come first. Later calls do nothing.
     */
    public void initAdapter() {
        if (mAdapter == null) {
            mAdapter = new FactoryOperationListAdapter(mApplication, mList, factoryProject, mImageLoader);
            mAdapter.setActivity(mActivity);
            mAdapter.setOnItemClickListener(this);
            mAdapter.setOnItemLongClickListener(this);
            mAdapter.setOnCheckedChangedListener(this);
            mRootView.setAdapter(mAdapter);
        }
    }

    /**
     * Stores the project whose uid, type and OSS path every later query and upload uses.
     */
    public void setWorkingProject(FactoryProject project) {
        factoryProject = project;
    }

    public FactoryProject getWorkingProject() {
        return factoryProject;
    }

    /**
     * Reads the project's rows on the io scheduler and then, on the main thread, replaces mList in
     * place, rebuilds mListMap from scratch and refreshes the whole adapter. Because it clears in
     * place, the adapter's reference stays valid. After the reload it posts AutoUpPicEvent(10).
     * Errors are only printed.
     */
    public void getOperationImgList() {
        addDispose(Observable.create(new ObservableOnSubscribe<List<ImageRow>>() {
            @Override
            public void subscribe(ObservableEmitter<List<ImageRow>> e) throws Exception {
                List<ImageRow> list = mThetaDao.getThetasByProjectUid(factoryProject.getUid());
                e.onNext(list);
            }
        }).observeOn(AndroidSchedulers.mainThread()).subscribeOn(Schedulers.io()).subscribe(new Consumer<List<ImageRow>>() {
            @Override
            public void accept(List<ImageRow> imageThumbnails) throws Exception {
                mList.clear();
                mList.addAll(imageThumbnails);
                mListMap.clear();
                for (int i = 0; i < mList.size(); i++) {
                    KLog.d("getLocalProjectThetaData: " + mList.size() + " " + mList.get(i).getOriginalFileName());
                    // Example: rows with ids 7, 9 and 12 give the map entries 7→0, 9→1 and 12→2,
                    // which the upload status methods use to find a row.
                    mListMap.put(mList.get(i).getId(), i);
                }
                mAdapter.notifyDataSetChanged();
                EventBus.getDefault().post(new AutoUpPicEvent(10));
            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(Throwable throwable) throws Exception {
                throwable.printStackTrace();
            }
        }));
    }

    /**
     * Copies only the progress value onto the displayed row and rebinds it with the
     * "uploadThetaStart" payload, so the adapter can do a partial redraw. -1 is the not-found
     * default, so an unknown id is logged and ignored.
     */
    public void setImageStatusUploadStart(ImageRow uploadImg) {
        int pos = mListMap.get(uploadImg.getId(), -1);
        if (pos >= 0) {
            mList.get(pos).setUploadProgress(uploadImg.getUploadProgress());
            mAdapter.notifyItemChanged(pos, "uploadThetaStart");
        } else {
            KLog.e("img:" + uploadImg.getOriginalFileName() + " set upload start display status err! pos in mListMap is not found.");
        }
    }

    /**
     * Same lookup as the start handler, but an unknown id is dropped silently because progress
     * events arrive often.
     */
    public void setImageStatusUploadProgressUpdated(ImageRow uploadImg) {
        int pos = mListMap.get(uploadImg.getId(), -1);
        if (pos >= 0) {
            mList.get(pos).setUploadProgress(uploadImg.getUploadProgress());
            mAdapter.notifyItemChanged(pos, "uploadThetaProgress");
        }
    }

    /**
     * Replaces the row with a fresh copy from the database so that fields the upload changed show
     * up, then rebinds the row with no payload, which forces a full redraw of that item.
     */
    public void setImageStatusUploadDone(ImageRow uploadImg) {
        int pos = mListMap.get(uploadImg.getId(), -1);
        if (pos >= 0) {
            mList.set(pos, mThetaDao.getThetaById(uploadImg.getId()));
            mAdapter.notifyItemChanged(pos);
        } else {
            KLog.e("img:" + uploadImg.getOriginalFileName() + " set upload done display status err! pos in mListMap is not found.");
        }
    }

    // 标记
    public void clickMark(int position) {
        if (getIsOpenBluetoothCheck()) {
            if (!isBluetoothDeviceOnline) {
                mRootView.showMessage(mApplication.getString(R.string.bluetooth_not_connected));
                return;
            }
        }

        if (mWorkingImg == null) {
            mRootView.showMessage(mApplication.getString(R.string.please_choose_base_map));
            return;
        }

        if (mWorkingImg.getOriginalFileName().equals(mList.get(position).getOriginalFileName())) {
            mRootView.showMessage(mApplication.getString(R.string.acquire_fail));
            return;
        }

        if (!mPictureOperationView.getIsSelectPointMode()) {
            mAttachedImg = mList.get(position);
            mRootView.mark(mAttachedImg.getOriginalFileName());
        } else if (mPictureOperationView.getIsJustForGetPosition()) {  // 获取点
            // Assumes an attached image was already chosen in normal mode, because mAttachedImg is
            // dereferenced here.
            if (!mAttachedImg.getId().equals(mList.get(position).getId())) {
                mAttachedImg = mList.get(position);
                mPictureOperationView.setFlagNameInGetPosMode(mAttachedImg.getOriginalFileName());
            }
        }
    }

    /**
     * Starts placing a new label on the working image and returns whether placement began. It is
     * refused while a point is being selected. Only master projects need the Bluetooth device to
     * be online. The actual save happens later in onLabelAdded.
     */
    public boolean addLabel(String labelName) {
        if (mPictureOperationView.getIsSelectPointMode()) {
            return false;
        }

        if (factoryProject.getProjectType() == ProjectType.PROJECT_TYPE_MASTER.ordinal()) {
            if (getIsOpenBluetoothCheck()) {
                if (!isBluetoothDeviceOnline) {
                    mRootView.showMessage(mApplication.getString(R.string.bluetooth_not_connected));
                    return false;
                }
            }
        }

        if (mWorkingImg == null) {
            mRootView.showMessage(mApplication.getString(R.string.please_choose_base_map));
            return false;
        }

        mPictureOperationView.addLabelStart(labelName, false);
        return true;
    }

    /**
     * Dispatches on the id of the tapped child view inside a row. Rows that are still loading
     * their panorama ignore every tap.
     */
    @Override
    public void onItemClick(View view, int position) {
        KLog.e("robin test :  click!!!");

        if (mList.get(position).getIsLoadingTheta()) {
            KLog.e("item is loading, please wait for finished!");
            return;
        }

        switch (view.getId()) {
            // Makes the tapped row the working image, reseeds mWorkingLabelIdSet with the ids of
            // its saved labels (an empty set when the lookup returns null) and hands the row and
            // labels to the picture view.
            case R.id.imageView: {
                if (mPictureOperationView.getIsSelectPointMode()) {
                    break;
                }
                KLog.e("robin test : imageView click!!!");
                mWorkingImg = mList.get(position);
                List<Label> labels = mLabelDb.findLabelsByProjectUidAndImageName(mWorkingImg.getProjectUid(), mWorkingImg.getSaveFileName());
                mWorkingLabelIdSet.clear();
                if (labels != null) {
                    for (Label label : labels) {
                        mWorkingLabelIdSet.add(label.getId());
                    }
                }
                mPictureOperationView.inputOperationPicture(mWorkingImg, labels);
                mRootView.setWorkingImgName(mList.get(position).getSaveFileName());
                break;
            }
            // Resumes uploading only when a usable connection exists. A Wi-Fi link whose network
            // the WifiUtils Theta or FlashAir checks match is treated like no network and posts
            // StandEvent(11). Otherwise both upload services are kept running, StandEvent(10) is
            // posted and the button hides itself.
            case R.id.btn_continue: {
                NetworkType type = WifiUtils.getNetworkType(mActivity);
                if (type == NetworkType.NETWORK_NO || type == NetworkType.NETWORK_UNKNOWN) {
                    EventBus.getDefault().post(new StandEvent(11));
                    mRootView.showMessage(mApplication.getString(R.string.no_network_connection));
                } else if (type == NetworkType.NETWORK_WIFI) {
                    if (WifiUtils.isTheta(mActivity) || WifiUtils.isFlashAir(mActivity)) {
                        EventBus.getDefault().post(new StandEvent(11));
                        mRootView.showMessage(mApplication.getString(R.string.no_network_connection));
                    } else {
                        ServiceUtil.checkAndKeepServiceRunning(FactoryAutoUploadService.class);
                        ServiceUtil.checkAndKeepServiceRunning(UploadService.class);
                        EventBus.getDefault().post(new StandEvent(10));
                        view.setVisibility(View.GONE);
                        mRootView.showMessage(mApplication.getString(R.string.upload_continue));
                    }
                } else {
                    ServiceUtil.checkAndKeepServiceRunning(FactoryAutoUploadService.class);
                    ServiceUtil.checkAndKeepServiceRunning(UploadService.class);
                    EventBus.getDefault().post(new StandEvent(10));
                    view.setVisibility(View.GONE);
                    mRootView.showMessage(mApplication.getString(R.string.upload_continue));
                }
                break;
            }
            case R.id.btn_mark: {
                KLog.e("robin test : mark click!!!");
                clickMark(position);
                break;
            }
            case R.id.btn_preview: {
                KLog.e("robin test : preview click!!!");
                ImageRow imgRow = mList.get(position);
                GLPhotoActivity.startActivity(mActivity, imgRow.getOriginalFileName(), imgRow.getFilePath());
                break;
            }
            // Ignored in select-point mode. The row is read again inside okListener, so the
            // confirmed position must still point at the same row when the dialog closes.
            case R.id.btn_delete: {
                if (mPictureOperationView.getIsSelectPointMode()) {
                    break;
                }
                KLog.e("robin test : delete click!!!");
                MyAlertDialog.chooseDialog((Activity) mRootView, R.string.delete_img, mApplication.getString(R.string.delete_img_tip, mList.get(position).getOriginalFileName()), new DialogListener() {
                    @Override
                    public void okListener() {
                        ImageRow img = mList.get(position);
                        deleteImg(img);
                    }

                    @Override
                    public void cancleListener() {
                        KLog.i("Cancel delete!");
                    }
                });
                break;
            }
            // The note dialog allows 0 to 20 characters in numeric input mode with mNumFilter
            // applied. On confirm the note is stored on the row, written to the database and that
            // row is rebound.
            case R.id.btn_note: {
                KLog.e("robin test : note click!!!");
                new MaterialDialog.Builder(mActivity)
                        .title(mApplication.getString(R.string.edit_note))
                        .input(mApplication.getString(R.string.please_input_note_content), null, false, new MaterialDialog.InputCallback() {
                            @Override
                            public void onInput(@NonNull MaterialDialog dialog, CharSequence input) {
                            }
                        })
                        .inputRange(0, 20)
                        .inputType(InputType.TYPE_CLASS_NUMBER)
                        .positiveText(mApplication.getString(R.string.dialog_positive_button))
                        .onPositive(new MaterialDialog.SingleButtonCallback() {
                            @Override
                            public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                if (dialog.getInputEditText() != null) {
                                    String content = dialog.getInputEditText().getText().toString();
                                    ImageRow img = mList.get(position);
                                    img.setNote(content);
                                    mThetaDao.updateTheta(img);
                                    mAdapter.notifyItemChanged(position);
                                }
                            }
                        }).show().getInputEditText().setFilters(new InputFilter[]{mNumFilter});
                break;
            }
            case R.id.tv_scene_name: {
                KLog.e("robin test : edit scene click!!!");
                // Same character set as mTextFilter, built locally for the scene-name dialog.
                InputFilter textFilter = new InputFilter() {
                    @Override
                    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
                        String speChat = "[`~!@#$%^&*()+=|{}':;',\\[\\].<>/?~！@#￥%……&*（）——+|{}【】‘；：”“’。，、？ ]";
                        Pattern pattern = Pattern.compile(speChat);
                        Matcher matcher = pattern.matcher(source.toString());
                        if (matcher.find()) {
                            return "";
                        } else {
                            return null;
                        }
                    }
                };
                // Scene names need 1 to 20 characters. A row's scene name decides whether it gets
                // a line in poi.txt and whether it appears in the hotspot picker.
                new MaterialDialog.Builder(mActivity)
                        .title(mApplication.getString(R.string.edit_scene_name))
                        .input(mApplication.getString(R.string.please_input_scene_name), null, false, new MaterialDialog.InputCallback() {
                            @Override
                            public void onInput(@NonNull MaterialDialog dialog, CharSequence input) {
                            }
                        })
                        .inputRange(1, 20)
                        .inputType(InputType.TYPE_CLASS_TEXT)
                        .positiveText(mApplication.getString(R.string.dialog_positive_button))
                        .onPositive(new MaterialDialog.SingleButtonCallback() {
                            @Override
                            public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                if (dialog.getInputEditText() != null) {
                                    String content = dialog.getInputEditText().getText().toString();
                                    ImageRow img = mList.get(position);
                                    img.setSceneName(content);
                                    mThetaDao.updateTheta(img);
                                    mAdapter.notifyItemChanged(position);
                                }
                            }
                        }).show().getInputEditText().setFilters(new InputFilter[]{textFilter});
                break;
            }
            default:
                KLog.e("robin test : item click!!!");
                break;
        }
    }

    /**
     * Long clicks are ignored on rows still loading, like normal clicks.
     */
    @Override
    public void onItemLongClick(View view, int position) {
        KLog.e("robin test : long click!!!");

        if (mList.get(position).getIsLoadingTheta()) {
            KLog.e("item is loading, please wait for finished!");
            return;
        }

        switch (view.getId()) {
            case R.id.imageView: {
                // Only master projects have a head image. Confirming sets it on the in-memory
                // project and the view, then redraws the whole list. uploadMarkList writes this
                // name as the first line of marklist.txt.
                if (factoryProject.getProjectType() == ProjectType.PROJECT_TYPE_MASTER.ordinal()) {
                    KLog.e("robin test : imageView long click!!!");
                    MyAlertDialog.chooseDialog((Activity) mRootView, R.string.set_head_img, mApplication.getString(R.string.current_original_point_will_be_covered), new DialogListener() {
                        @Override
                        public void okListener() {
                            String headImgName = mList.get(position).getSaveFileName();
                            mRootView.setHeadImgName(headImgName);
                            factoryProject.setHeadImgName(headImgName);
                            mAdapter.notifyDataSetChanged();
                        }

                        @Override
                        public void cancleListener() {
                            KLog.i("Operation cancel!");
                        }
                    });
                }
                break;
            }
            // After confirmation the note is cleared to null and saved, so getNoteDataList no
            // longer lists this row.
            case R.id.btn_note: {
                MyAlertDialog.chooseDialog((Activity) mRootView, R.string.delete_confirmation, null, new DialogListener() {
                    @Override
                    public void okListener() {
                        ImageRow img = mList.get(position);
                        img.setNote(null);
                        mThetaDao.updateTheta(img);
                        mAdapter.notifyItemChanged(position);
                    }

                    @Override
                    public void cancleListener() {
                    }
                });
                break;
            }
            // Clearing the scene name removes the row from poi.txt and from the hotspot picker on
            // the next build.
            case R.id.tv_scene_name: {
                MyAlertDialog.chooseDialog((Activity) mRootView, R.string.delete_confirmation, null, new DialogListener() {
                    @Override
                    public void okListener() {
                        ImageRow img = mList.get(position);
                        img.setSceneName(null);
                        mThetaDao.updateTheta(img);
                        mAdapter.notifyItemChanged(position);
                    }

                    @Override
                    public void cancleListener() {
                    }
                });
                break;
            }
            default:
                KLog.e("robin test : no use view long click!!!");
        }
    }

    /**
     * The remote file is deleted first, and local state changes only after OssService reports
     * success. On success it clears the working image if it was the deleted one, removes any mark
     * that points at it, clears the head image if it matches, deletes the row, republishes the
     * project files without activation, flags the profile for upload, reloads the list and finally
     * deletes the local file.
     */
    private void deleteImg(ImageRow img) {
        mRootView.showLoading();
        OssService.getInstance().asyncDeleteFile(factoryProject.getPanoramaOriginOssUrl() + img.getSaveFileName(), new OSSDeleteCallback() {
            @Override
            public void onSuccess() {
                KLog.e("delete image:" + img.getSaveFileName() + " in oss success!");
                if (mWorkingImg != null && img.getSaveFileName().equals(mWorkingImg.getSaveFileName())) {
                    mWorkingImg = null;
                    mRootView.setWorkingImgName(null);
                    mPictureOperationView.inputOperationPicture(null, null);
                }

                // 如果该图片是某张工作图的标记图，则将工作图的标记信息删除
                List<ImageRow> list = mThetaDao.getThetasByProjectUid(factoryProject.getUid());
                for (ImageRow imageRow : list) {
                    if (imageRow.getHasTag()) {
                        if (img.getSaveFileName().equals(imageRow.getAttachImageName())) {
                            //删除数据库标记，
                            KLog.e("robin test mark data clean");
                            imageRow.setHasTag(false);
                            imageRow.setAttachImageName(null);
                            imageRow.setHeight(null);
                            imageRow.setHPercent(null);
                            imageRow.setWPercent(null);
                            mThetaDao.updateTheta(imageRow);
                        }
                    }
                }

                // 如果该图是head image，则将head image信息删除
                FactoryProject factoryProject = new FactoryProjectDb().findProjectByUid(FactoryOperationPresenter.this.factoryProject.getUid());
                if (img.getSaveFileName().equals(factoryProject.getHeadImgName())) {
                    factoryProject.setHeadImgName(null);
                    mFactoryProjectDb.saveProject(factoryProject);
                    mRootView.setHeadImgName(null);
                }

                // The row is deleted before uploadMarkList runs, so the regenerated marklist, poi
                // and label files no longer include it. That upload chain also hides the loading
                // shown at the start.
                mThetaDao.deleteTheta(img);
                uploadMarkList(false);
                FactoryOperationPresenter.this.factoryProject.setIsProfileNeedUpdate(true);
                mFactoryProjectDb.saveProject(FactoryOperationPresenter.this.factoryProject);
                EventBus.getDefault().post(new FactoryAutoUploadEvent(6000));
                getOperationImgList();

                // The local file is removed last; a failure here only shows a message, because the
                // remote and database deletes have already happened.
                File file = new File(img.getFilePath());
                if (file.exists() && file.isFile()) {
                    boolean deleteResult = file.delete();
                    if (!deleteResult) {
                        mRootView.showMessage(mActivity.getString(R.string.delete_local_img_fail));
                    }
                }
            }

            @Override
            public void onFailure(String message) {
                KLog.e("delete image:" + img.getSaveFileName() + " in oss fail!");
                // On a remote failure nothing local is changed, so the image stays listed and can
                // be deleted again.
                mRootView.hideLoading();
                mRootView.showMessage(mActivity.getString(R.string.delete_error));

            }
        });
    }

    /**
     * Records that the working image is marked at the given percentage position and points to the
     * attached image's save file name, then persists it. Both mWorkingImg and mAttachedImg must be
     * set, which clickMark ensures before it starts marking.
     */
    public void saveMarkMessage(String wPercent, String hPercent) {
        mWorkingImg.setAttachImageName(mAttachedImg.getSaveFileName());
        mWorkingImg.setWPercent(wPercent);
        mWorkingImg.setHPercent(hPercent);
        mWorkingImg.setHasTag(true);
        mThetaDao.updateTheta(mWorkingImg);
        KLog.e("robin test workingImg:" + mWorkingImg.getSaveFileName() + "," + "attrachedImg:" + mAttachedImg.getSaveFileName() + ", wp:" + wPercent + ",hp:" + hPercent);
    }

    public boolean getIsProjectHeadImgSet() {
        return factoryProject.getHeadImgName() != null;
    }

    /**
     * Forwards the head image name to the adapter so rows can be drawn relative to it.
     */
    public void setHeadImgToAdapter(String headImgName) {
        mAdapter.setHeadImg(headImgName);
    }

    /**
     * Master projects first ask the server how many sites are already paid for and compare that
     * with the local row count. Example: 12 rows with 10 traded sites opens the payment dialog for
     * 2 new stations; 10 or fewer rows go straight to uploadMarkList(true). Other project types
     * skip payment. A null traded count counts as 0.
     */
    public void payForNewStations() {
        mRootView.showLoading();
        if (factoryProject.getProjectType() == ProjectType.PROJECT_TYPE_MASTER.ordinal()) {
            mDisposable = mScanApi.getNumOfTradedSites(factoryProject.getUid())
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(getTradedSitesInteractorNetResponse -> {
                        {
                            if (getTradedSitesInteractorNetResponse.getCode() == 0) {
                                GetTradedSitesInteractor interactor = getTradedSitesInteractorNetResponse.data;
                                if (getTradedSitesInteractorNetResponse.data != null) {
                                    int numOfTradedSites = 0;
                                    if (interactor.numOfTradedSites != null) {
                                        numOfTradedSites = interactor.numOfTradedSites;
                                    }
                                    int size = mThetaDao.getThetasByProjectUid(factoryProject.getUid()).size();
                                    if (size > numOfTradedSites) {
                                        mRootView.hideLoading();
                                        showPaymentDialog(size - numOfTradedSites);
                                    } else {
                                        uploadMarkList(true);
                                    }
                                }
                            } else {
                                mRootView.hideLoading();
                                mRootView.showMessage(getTradedSitesInteractorNetResponse.getMsg());
                            }
                        }
                    }, throwable -> {
                        mRootView.hideLoading();
                        KLog.e(throwable);
                        throwableStr(mActivity, throwable);
                    });
            addDispose(mDisposable);
        } else {
            uploadMarkList(true);
        }

    }

    /**
     * Deserialized lazily from the "FACTORY_USER" preference on the first payment dialog. If that
     * fails it stays null, and the order button reads its uid.
     */
    private FactoryConstant mConstant;

    /**
     * Builds the payment dialog for newStationCount stations. The user sets a unit price, confirms
     * to create an order, scans the returned QR code, and the order-status polling then triggers
     * upload and activation. The dialog has three panels, order, waiting-for-payment and success,
     * toggled by visibility.
     */
    public void showPaymentDialog(int newStationCount) {
        if (mConstant == null) {
            try {
                mConstant = (FactoryConstant) SpfManager.deSerialization(SpfManager.getObject(mApplication, "FACTORY_USER"));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        mPaymentDialog = new MaterialDialog.Builder(mActivity)
                .customView(R.layout.dialog_payment, false)
                .canceledOnTouchOutside(false)
                .cancelable(true)
                .build();
        // One container per dialog: the order request and every status poll are added to it, and
        // dismissing the dialog disposes it.
        final CompositeDisposable cd = new CompositeDisposable();   // 支付弹窗开启一次，任务仓开启一次，在dismiss弹窗时销毁该仓

        View view = mPaymentDialog.getCustomView();
        if (view != null) {
            LinearLayout llOrder = view.findViewById(R.id.ll_order);
            LinearLayout llWaitForPay = view.findViewById(R.id.ll_wait_for_pay);
            LinearLayout llPaySuccess = view.findViewById(R.id.ll_pay_success);
            DecimalFormat df = new DecimalFormat("0.00");
            TextView tvTotalPrices = view.findViewById(R.id.tv_total_prices);
            TextView tvUnitPrice = view.findViewById(R.id.tv_unit_price);
            TextView tvStationCount = view.findViewById(R.id.tv_station_count);
            TextView tvMoneyNeedPay = view.findViewById(R.id.tv_money_needed_pay);
            ImageView ivQrCode = view.findViewById(R.id.iv_qr_code);
            Button btnFinished = view.findViewById(R.id.btn_finished);

            // Starts with the station count shown and a total of 0.00; mUnitPrices is reset so an
            // old price from a previous dialog cannot be reused.
            tvStationCount.setText(String.valueOf(newStationCount));
            tvTotalPrices.setText(df.format(0));
            mUnitPrices = 0F;

            // The entered price is rounded to two decimals, and the total is that price times the
            // station count. Example: typing 1.5 for 2 stations shows 1.50 and a total of 3.00.
            view.findViewById(R.id.tv_unit_price).setOnClickListener(v -> {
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
                                if (dialog.getInputEditText() != null) {
                                    String price = df.format(Float.valueOf(dialog.getInputEditText().getText().toString()));
                                    tvUnitPrice.setText(price);
                                    mUnitPrices = Float.valueOf(price);
                                    tvTotalPrices.setText(df.format(mUnitPrices * newStationCount));
                                }
                            }
                        })
                        .negativeText(mApplication.getString(R.string.cancel))
                        .show().getInputEditText().setFilters(new InputFilter[]{mNumFilter});
            });

            // Prices below 0.01 are refused. The amount is sent in whole cents, so 1.50 becomes
            // Math.round(150.0) = 150. The request is tied to the view's lifecycle through life()
            // and added to the dialog's container.
            view.findViewById(R.id.btn_order_confirm).setOnClickListener(v -> {
                if (mUnitPrices < BOTTOM_PRICE) {
                    mRootView.showMessage(mApplication.getString(R.string.floor_price) + BOTTOM_PRICE);
                } else {
                    mRootView.showLoading();
                    mDisposable = mScanApi.getUnifiedOrder(mConstant.uid, factoryProject.getUid(), Math.round(mUnitPrices * 100), newStationCount)
                            .subscribeOn(Schedulers.io())
                            .observeOn(AndroidSchedulers.mainThread())
                            .compose(mRootView.life())
                            .subscribe(getUnifiedOrderInteractorNetResponse -> {
                                mRootView.hideLoading();
                                if (getUnifiedOrderInteractorNetResponse.code == 0) {
                                    // On success the order panel is swapped for the waiting panel
                                    // and the amount due is recomputed from the same price and
                                    // count.
                                    llWaitForPay.setVisibility(View.VISIBLE);
                                    llOrder.setVisibility(View.GONE);
                                    tvMoneyNeedPay.setText(df.format(mUnitPrices * newStationCount));
                                    ManufactureUnifiedOrderInteractor interactor = getUnifiedOrderInteractorNetResponse.data;
                                    if (interactor != null && interactor.code_url != null) {
                                        // The QR image is built from code_url at the dp_192 size,
                                        // and polling starts with the order's out_trade_no.
                                        // Without a code_url nothing is polled and the failure is
                                        // only logged.
                                        ivQrCode.setImageBitmap(CodeCreator.createQRCode(interactor.code_url, (int) mActivity.getResources().getDimension(R.dimen.dp_192), (int) mActivity.getResources().getDimension(R.dimen.dp_192), null));
                                        checkOrderStatus(interactor.out_trade_no, cd, llWaitForPay, llPaySuccess);
                                    } else {
                                        KLog.e("acquire order fail!");
                                    }
                                } else {
                                    mRootView.showMessage(getUnifiedOrderInteractorNetResponse.getMsg());
                                }
                            }, throwable -> {
                                mRootView.hideLoading();
                                KLog.e(throwable);
                                throwableStr(mActivity, throwable);
                            });
                    cd.add(mDisposable);
                }
            });

            // The finish button only dismisses the dialog; the dismiss listener does the cleanup.
            btnFinished.setOnClickListener(v -> mPaymentDialog.dismiss());

            // Dismissing by any path disposes the order request and polls in cd and clears
            // mPaymentDialog, so activateSolver does not dismiss an old dialog.
            mPaymentDialog.setOnDismissListener(paymentDialog -> {
                if (!cd.isDisposed()) {
                    cd.dispose();
                }
                mPaymentDialog = null;
            });

            // The window background is made transparent after show(), once the dialog's window
            // exists.
            mPaymentDialog.show();
            Window window = mPaymentDialog.getWindow();
            if (window != null) {
                window.setBackgroundDrawableResource(R.color.transparent);
            }
        }
    }

    /**
     * 轮询，每3s访问一次接口查询订单状态，支付成功后上传并激活项目
     */
    private void checkOrderStatus(final String out_trade_no, final CompositeDisposable cd, View llWaitForPay, View llPaySuccess) {
        cd.add(mScanApi.getOrderStatus(out_trade_no)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .compose(mRootView.life())
                .subscribe(getOrderStateInteractorNetResponse -> {
                    if (getOrderStateInteractorNetResponse.code == 0) {
                        OrderStateInteractor interactor = getOrderStateInteractorNetResponse.data;
                        if ("SUCCESS".equals(interactor.trade_state)) {
                            // 支付成功
                            llWaitForPay.setVisibility(View.GONE);
                            llPaySuccess.setVisibility(View.VISIBLE);

                            // 上传mark, 激活solver

                            uploadMarkList(true);
                        } else if ("REFUND".equals(interactor.trade_state)) {
                            // 转入退款
                            mRootView.showMessage(interactor.trade_state_desc);
                        } else {
                            // The Handler binds to the looper of the thread that creates it; this
                            // runs in the subscriber, which observes on the main thread.
                            if (mMainHandler == null) {
                                mMainHandler = new Handler();
                            }
                            mMainHandler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    checkOrderStatus(out_trade_no, cd, llWaitForPay, llPaySuccess);
                                }
                            }, 3000);
                        }
                    } else {
                        mRootView.showMessage(getOrderStateInteractorNetResponse.getMsg());
                    }
                }, throwable -> {
                    KLog.e(throwable);
                    throwableStr(mActivity, throwable);
                }));
    }

    /**
     * First step of the publish chain: it writes the project's descriptor file locally, uploads it
     * to the project's OSS folder and, on success, continues with uploadPoiList. isActivate is
     * passed down so that label.txt's success either activates the solver or just reports success.
     * A failure at any step hides the loading and shows an error.
     */
    public void uploadMarkList(final boolean isActivate) {
        List<ImageRow> thetas = mThetaDao.getThetasByProjectUid(factoryProject.getUid());
        long projectId = factoryProject.getUid();
        String ossUrl = factoryProject.getPanoramaOriginOssUrl();
        // Every step writes into one folder on external storage named after the project uid, and
        // uploads each file under the same name after the project's OSS prefix.
        String path = Environment.getExternalStorageDirectory().getAbsolutePath() + "/AlpcerFactory/Projects/"
                + projectId + "/";
        File dir = new File(path);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        String fileName;
        if (factoryProject.getProjectType() == ProjectType.PROJECT_TYPE_MASTER.ordinal()) {
            fileName = "marklist.txt";
        } else {
            fileName = "regular.config";
        }
        String filePath = path + fileName;
        File file = new File(filePath);
        if (factoryProject.getProjectType() == ProjectType.PROJECT_TYPE_MASTER.ordinal()) {
            try {
                // The old file is deleted and recreated because RandomAccessFile writing from
                // offset 0 does not truncate; reusing a longer old file would leave stale lines
                // after the new content.
                if (file.exists()) {
                    file.delete();
                }
                file.createNewFile();
                RandomAccessFile raf = new RandomAccessFile(file, "rwd");
                raf.seek(0);
                // The first line is the head image name; when none is set, string concatenation
                // writes the text "null".
                raf.write((factoryProject.getHeadImgName() + "\n").getBytes());
                if (thetas != null && thetas.size() > 0) {
                    for (ImageRow data : thetas) {
                        if (data.getHasTag()) {
                            // One line per marked row: save name, attach name, width percent,
                            // height percent, height. Example: "b.jpg,a.jpg,0.31,0.58,null" when
                            // no height is stored.
                            raf.write((data.getSaveFileName() + "," + data.getAttachImageName() + ","
                                    + data.getWPercent() + "," + data.getHPercent() + "," + (data.getHeight() == null ? "null" : data.getHeight()) + "\n").getBytes());
                        }
                    }
                }
                raf.close();
            } catch (Exception e) {
                e.printStackTrace();
                mRootView.hideLoading();
                mRootView.showMessage(mApplication.getString(R.string.upload_fail));
                return;
            }
        } else if (!file.exists()) {
            try {
                file.createNewFile();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        String realUrl = ossUrl + fileName;
        OssService.getInstance().asyncPutImageByFile(realUrl, filePath, new OSSUploadCallback() {
            @Override
            public void onStart() {
                KLog.e("开始上传marklist.txt");
            }

            @Override
            public void onSuccess() {
                KLog.e("上传marklist.txt完成，开始生成并上传poi.txt");
                uploadPoiList(isActivate);
            }

            @Override
            public void onFailure(String msg) {
                mRootView.hideLoading();
                mRootView.showMessage("上传失败");
            }

            @Override
            public void onProgress(long currentSize, long totalSize, int overwrite) {

            }
        });
    }

    /**
     * Second step: writes poi.txt with one "saveName,sceneName,flag" line per qualifying row,
     * where the flag is 1 when the row's scene checkbox is on and 0 otherwise. On upload success
     * it continues with uploadLabelList.
     */
    private void uploadPoiList(boolean isActivate) {
        List<ImageRow> thetas = mThetaDao.getThetasByProjectUid(factoryProject.getUid());
        long projectId = factoryProject.getUid();
        String ossUrl = factoryProject.getPanoramaOriginOssUrl();
        String path = Environment.getExternalStorageDirectory().getAbsolutePath() + "/AlpcerFactory/Projects/"
                + projectId + "/";
        File dir = new File(path);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        String fileName = "poi.txt";
        String filePath = path + fileName;
        File file = new File(filePath);
        try {
            if (file.exists()) {
                file.delete();
            }
            file.createNewFile();
            RandomAccessFile raf = new RandomAccessFile(file, "rwd");
            raf.seek(0);
            if (thetas != null && thetas.size() > 0) {
                if (factoryProject.getProjectType() == ProjectType.PROJECT_TYPE_MASTER.ordinal()) {
                    // For master projects, a row qualifies only if it is the head image, is
                    // marked, or is the attach target of a marked row. Example: head a.jpg, b.jpg
                    // marked onto c.jpg, d.jpg unmarked gives {a, b, c}, so d.jpg gets no line
                    // even with a scene name.
                    Set<String> qualificationSceneSet = new HashSet<>();     // 原点图或有标记关系的图才能有poi

                    for (ImageRow theta : thetas) {
                        String sceneName = theta.getSaveFileName();
                        if (sceneName.equals(factoryProject.getHeadImgName())) {
                            qualificationSceneSet.add(sceneName);
                        }
                        if (theta.getHasTag()) {
                            qualificationSceneSet.add(sceneName);
                            qualificationSceneSet.add(theta.getAttachImageName());
                        }
                    }

                    for (ImageRow theta : thetas) {
                        // A qualifying row still needs a scene name to get a line.
                        if (theta.getSceneName() != null && qualificationSceneSet.contains(theta.getSaveFileName())) {
                            KLog.e("robin test in poi, img:" + theta.getSaveFileName());
                            raf.write((theta.getSaveFileName() + "," + theta.getSceneName() + "," + (theta.getIsCheckedInScene()?1:0) + "\n").getBytes());
                        }
                    }
                } else {
                    // Non-master projects list every row that has a scene name.
                    for (ImageRow theta : thetas) {
                        if (theta.getSceneName() != null) {
                            raf.write((theta.getSaveFileName() + "," + theta.getSceneName() + "," + (theta.getIsCheckedInScene()?1:0) + "\n").getBytes());
                        }
                    }
                }
            }
            raf.close();
        } catch (Exception e) {
            e.printStackTrace();
            mRootView.hideLoading();
            mRootView.showMessage(mApplication.getString(R.string.upload_fail));
            return;
        }

        String realUrl = ossUrl + fileName;
        OssService.getInstance().asyncPutImageByFile(realUrl, filePath, new OSSUploadCallback() {
            @Override
            public void onStart() {
                KLog.e("开始上传poi.txt");
            }

            @Override
            public void onSuccess() {
                KLog.e("上传poi.txt完成，开始生成并上传label.txt");
                uploadLabelList(isActivate);
            }

            @Override
            public void onFailure(String msg) {
                mRootView.hideLoading();
                mRootView.showMessage(mApplication.getString(R.string.upload_fail));
            }

            @Override
            public void onProgress(long currentSize, long totalSize, int overwrite) {

            }
        });
    }

    /**
     * Last step when activating: asks the server to activate the solver. On success it saves the
     * activated flag, closes the payment dialog if it is open, marks the project completed and its
     * profile as needing upload, saves again, and posts FactoryAutoUploadEvent(6000).
     */
    private void activateSolver() {
        mDisposable = mScanApi.activateSolver(factoryProject.getUid())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .compose(mRootView.life())
                .subscribe(checkSolverExistInteractorNetResponse -> {
                    mRootView.hideLoading();
                    if (checkSolverExistInteractorNetResponse.code == 0) {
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
                        mRootView.showMessage(checkSolverExistInteractorNetResponse.getMsg());
                    }
                }, throwable -> {
                    KLog.e("项目激活失败");
                    mRootView.hideLoading();
                    mRootView.showMessage(mApplication.getString(R.string.project_activate_fail));
                    KLog.e(throwable);
                    throwableStr(mApplication, throwable);
                });
        addDispose(mDisposable);
    }

    /**
     * Third step: writes label.txt with one line per label of the whole project, not just the
     * working image: image name, width percent, height percent, style, description, function type,
     * function description. Null descriptions are written as empty fields. Example:
     * "a.jpg,0.2,0.4,1,,2,b".
     */
    private void uploadLabelList(final boolean isActivate) {
        long projectId = factoryProject.getUid();
        List<Label> labels = mLabelDb.findLabelsByProjectUid(projectId);

        String ossUrl = factoryProject.getPanoramaOriginOssUrl();
        String path = Environment.getExternalStorageDirectory().getAbsolutePath() + "/AlpcerFactory/Projects/"
                + projectId + "/";
        File dir = new File(path);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        String fileName = "label.txt";
        String filePath = path + fileName;
        File file = new File(filePath);
        try {
            if (file.exists()) {
                file.delete();
            }
            file.createNewFile();
            RandomAccessFile raf = new RandomAccessFile(file, "rwd");
            raf.seek(0);
            if (labels != null && labels.size() > 0) {
                for (Label label : labels) {
                    raf.write((label.getImageName() + "," + label.getWidthPercent() + "," +
                            label.getHeightPercent() + "," + label.getLabelStyle() + "," + (label.getDescription() != null ? label.getDescription() : "")
                            + "," + label.getFunctionType() + "," + (label.getFunctionDescription() != null ? label.getFunctionDescription() : "") + "\n").getBytes());
                }
            }
            raf.close();
        } catch (Exception e) {
            e.printStackTrace();
            mRootView.hideLoading();
            mRootView.showMessage(mApplication.getString(R.string.upload_fail));
            return;
        }

        String realUrl = ossUrl + fileName;
        OssService.getInstance().asyncPutImageByFile(realUrl, filePath, new OSSUploadCallback() {
            @Override
            public void onStart() {
                KLog.e("开始上传label.txt");
            }

            @Override
            public void onSuccess() {
                // This is where the chain branches: activation continues to activateSolver, which
                // hides the loading itself; otherwise the chain ends here.
                if (isActivate) {
                    KLog.e("上传label.txt完成,开始激活项目");
                    activateSolver();
                } else {
                    KLog.e("上传label.txt完成");
                    mRootView.hideLoading();
                    mRootView.showMessage(mApplication.getString(R.string.upload_success));
                }

            }

            @Override
            public void onFailure(String msg) {
                mRootView.hideLoading();
                mRootView.showMessage(mApplication.getString(R.string.upload_fail));
            }

            @Override
            public void onProgress(long currentSize, long totalSize, int overwrite) {

            }
        });
    }

    /**
     * Sends a project attribute update with only the uid and the final false argument set; on
     * success it marks the project completed, flags its profile for upload, saves it and posts
     * FactoryAutoUploadEvent(6000).
     */
    public void updateProjectFinishedStatus() {
        mDisposable = mScanApi.modifyProjectAttr(String.valueOf(factoryProject.getUid()), null, null, null, false)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .compose(mRootView.life())
                .subscribe(responseBodyNetResponse -> {
                    mRootView.hideLoading();
                    if (responseBodyNetResponse.code == 0) {
                        mRootView.showMessage(mApplication.getString(R.string.upload_success));
                        factoryProject.setIsOperationCompleted(true);
                        factoryProject.setIsProfileNeedUpdate(true);
                        mFactoryProjectDb.saveProject(factoryProject);
                        EventBus.getDefault().post(new FactoryAutoUploadEvent(6000));
                    } else {
                        mRootView.showMessage(responseBodyNetResponse.getMsg());
                    }
                }, throwable -> {
                    mRootView.hideLoading();
                    KLog.e(throwable);
                    throwableStr(mActivity, throwable);
                });
        addDispose(mDisposable);
    }

    /**
     * Rebinds the last row with the "getThetaProgress" payload. The list must not be empty, since
     * the index would be -1.
     */
    public void notifyDatas() {
        mAdapter.notifyItemChanged(mList.size() - 1, "getThetaProgress");
    }

    /**
     * Appends a new row and redraws everything; mListMap is not updated, so upload status updates
     * for this row are not found until getOperationImgList reloads.
     */
    public void addThumb(ImageRow theta) {
        mList.add(theta);
        mAdapter.notifyDataSetChanged();
    }

    /**
     * Loads the last row into the picture view with its labels. The list must not be empty.
     * mWorkingLabelIdSet is not reseeded here, unlike a thumbnail tap.
     */
    public void setWorkImgToNewestImg() {
        int index = mList.size() - 1;
        mWorkingImg = mList.get(index);
        List<Label> labels = mLabelDb.findLabelsByProjectUidAndImageName(mWorkingImg.getProjectUid(), mWorkingImg.getSaveFileName());
        mPictureOperationView.inputOperationPicture(mWorkingImg, labels);
        mRootView.setWorkingImgName(mList.get(index).getOriginalFileName());
    }


    private BluetoothAdapter mBluetoothAdapter;
    private String bluetoothMac;
    private String spareBluetoothMac;

    /**
     * Needs at least one stored MAC, so getLocalBluetoothDevice must run first. It turns the
     * adapter on if it is off, shows a progress dialog whose cancel stops discovery, and starts
     * discovery; found devices are compared using checkBluetoothDeviceLegality.
     */
    public void startBluetoothSearch() {
        if (bluetoothMac == null && spareBluetoothMac == null) {
            mRootView.showMessage(mApplication.getString(R.string.none_device_info));
            return;
        }
        //第一步,获得蓝牙适配器
        mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        if (mBluetoothAdapter == null) {
            mRootView.showMessage(mApplication.getString(R.string.bluetooth_unsupported));
            return;
        }
        if (!mBluetoothAdapter.isEnabled()) { //第二步,打开蓝牙
            mBluetoothAdapter.enable();
        }
        mRootView.showProgressDialog(mApplication.getString(R.string.device_connecting), 10, new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                if (mBluetoothAdapter.isDiscovering()) {
                    mBluetoothAdapter.cancelDiscovery();
                }
            }
        });
        mBluetoothAdapter.startDiscovery();

    }

    /**
     * Uses mBluetoothAdapter without a null check, so it may only follow a startBluetoothSearch
     * that got an adapter.
     */
    public void cancelBluetoothSearch() {
        if (mBluetoothAdapter.isDiscovering()) {
            mBluetoothAdapter.cancelDiscovery();
        }
        mRootView.hideProgressDialog();
    }

    /**
     * Non-master projects always report online, so callers skip the device requirement for them.
     */
    public boolean getIsBluetoothDeviceOnline() {
        if (factoryProject.getProjectType() == ProjectType.PROJECT_TYPE_MASTER.ordinal()) {
            return isBluetoothDeviceOnline;
        } else {
            return true;
        }
    }

    public void setIsBluetoothDeviceOnline(boolean isOnline) {
        isBluetoothDeviceOnline = isOnline;
    }

    /**
     * A MAC is accepted if it equals the main or the spare device's MAC; a null MAC is refused
     * even if both stored MACs are null.
     */
    public boolean checkBluetoothDeviceLegality(String mac) {
        if (mac != null) {
            if (mac.equals(bluetoothMac)) {
                return true;
            } else return mac.equals(spareBluetoothMac);
        }
        return false;
    }

    /**
     * Copies the stored main and spare device MACs into fields; either may stay null, and
     * startBluetoothSearch refuses only when both are.
     */
    public void getLocalBluetoothDevice() {
        DeviceInfo bluetoothDeviceInfo = DeviceUtils.getInstance().getBluetoothDevice();
        bluetoothMac = bluetoothDeviceInfo.mac;
        DeviceInfo spareBluetoothDeviceInfo = DeviceUtils.getInstance().getSpareBluetoothDevice();
        spareBluetoothMac = spareBluetoothDeviceInfo.mac;
    }

    /**
     * Always true, so the Bluetooth checks in clickMark and addLabel are always applied.
     */
    public boolean getIsOpenBluetoothCheck() {
        return true;
    }

    /**
     * Disposes only the request in mDisposable and clears it, so a second call does nothing.
     */
    public void terminateRunningTask() {
        if (mDisposable != null) {
            KLog.e("running task is terminated!");
            mDisposable.dispose();
            mDisposable = null;
        }
    }

    private Disposable disposableThetaConnect;

    /**
     * Checks that the stored Theta device is reachable. With a null ip, the device's MAC is
     * matched against the hotspot client list to learn its address; otherwise the given ip is
     * stored. Then the connection state is polled up to 10 times at 1-second intervals. Results: 0
     * connected, 1 no MAC match, 2 timeout after about 10 seconds. Cancelling the dialog disposes
     * the work.
     */
    public void connectToTheta(final String ip) {
        if (!DeviceUtils.getInstance().hasThetaDevice()) {
            mRootView.showMessage(mApplication.getString(R.string.none_device_info));
            return;
        }

        final ProgressDialog dialog = MyAlertDialog.progressDialog((Activity) mRootView, ProgressDialog.STYLE_SPINNER, mApplication.getString(R.string.device_connecting));

        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                if (disposableThetaConnect != null) {
                    disposableThetaConnect.dispose();
                }
            }
        });
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();

        final ArrayList<DeviceInfo> list = WiFiUtil.getHotspotInfoList();

        // With no ip and no hotspot clients there is nothing to match, so it stops before starting
        // background work.
        if (ip == null && list.isEmpty()) {
            dialog.dismiss();
            mRootView.showMessage(mApplication.getString(R.string.no_device_connection));
            return;
        }

        disposableThetaConnect = Observable.create(new ObservableOnSubscribe<Integer>() {
            @Override
            public void subscribe(ObservableEmitter<Integer> e) throws Exception {
                DeviceInfo thetaDevice = DeviceUtils.getInstance().getThetaDevice();
                boolean isMacMatched = false;

                if (ip == null) {
                    for (DeviceInfo info : list) {
                        if (info.mac.equals(thetaDevice.mac)) {
                            thetaDevice.ip = info.ip;
                            DeviceUtils.getInstance().saveThetaDevice(thetaDevice);
                            isMacMatched = true;
                            break;
                        }
                    }
                    if (!isMacMatched) {
                        e.onNext(1);
                        return;
                    }
                } else {
                    thetaDevice.ip = ip;
                    DeviceUtils.getInstance().saveThetaDevice(thetaDevice);
                }


                for (int i = 0; i < 10; i++) {
                    if (DeviceStateManager.getInstance().isThetaConnected()) {
                        e.onNext(0);
                        return;
                    } else {
                        try {
                            Thread.sleep(1000);
                        } catch (InterruptedException ie) {
                            // An interrupted sleep, as when the work is disposed, ends the task
                            // without emitting a result.
                            return;
                        }
                    }
                }
                e.onNext(2);
            }
        }).subscribeOn(Schedulers.newThread()).observeOn(AndroidSchedulers.mainThread()).compose(mRootView.life()).subscribe(
                result -> {
                    // The dialog closes for every result; result 0 shows no message.
                    dialog.dismiss();
                    if (result.equals(1)) {
                        mRootView.showMessage(mApplication.getString(R.string.no_device_matched));
                    } else if (result.equals(2)) {
                        mRootView.showMessage(mApplication.getString(R.string.device_scan_timeout));
                    }
                },
                throwable -> {
                    dialog.dismiss();
                    KLog.e(throwable);
                }
        );
        addDispose(disposableThetaConnect);

    }

    /**
     * Persists the row's scene checkbox; uploadPoiList writes it as the third field of poi.txt.
     */
    @Override
    public void onCheckedChanged(boolean isChecked, int position) {
        ImageRow imageRow = mList.get(position);
        imageRow.setIsCheckedInScene(isChecked);
        mThetaDao.updateTheta(imageRow);
    }

    /**
     * Returns true for an empty list, since no row reports a pending upload.
     */
    public boolean getIsImageAllUploaded() {
        for (ImageRow imageRow : mList) {
            if (!imageRow.getIsOssUpdate()) {
                return false;
            }
        }
        return true;
    }

    /**
     * Rebuilds the note list from the rows that have a note. Example: notes on rows 1 and 4 give
     * two items and map [1, 4], so getPositionInImageList(1) returns 4.
     */
    public List<PopupWindowAdapterData> getNoteDataList() {
        mNoteDatas.clear();
        mNoteDatasMap.clear();
        for (int i = 0; i < mList.size(); i++) {
            if (mList.get(i).getNote() != null) {
                mNoteDatas.add(new PopupWindowAdapterData(mList.get(i).getNote(), false));
                mNoteDatasMap.add(i);
            }
        }
        return mNoteDatas;
    }

    public int getPositionInImageList(int pos) {
        return mNoteDatasMap.get(pos);
    }

    /**
     * Function type codes stored on a label and written to label.txt; only 0, 1 and 2 have menu
     * items and handlers here.
     */
    private interface FunctionType {
        int DO_NOTHING = 0;
        int SWITCH_SCENE = 1;
        int SWITCH_HOTSPOT = 2;
        int SWITCH_BGM = 3;
        int JUMP_LINK = 4;
        int POPUP_TEXT = 5;
    }

    /**
     * Each row holds a description, the option key, the server image file name and the drawable id
     * as a string. The picker option gets the drawable id and key, and the map links key to file
     * name. Each call appends to the existing lists.
     */
    public void initLabelOptionsData() {
        // 顺序：描述，key，服务器下载图图名， android R imag
        final String[][] LABEL_OPTIONS_DATA = {
                {"LabelHotPoint", "1", "label_hot_point.png", String.valueOf(R.drawable.label_hot_point)},
                {"LabelForward", "2", "label_forward.png", String.valueOf(R.drawable.label_forward)},
                {"LabelTurnLeft", "3", "label_turn_left.png", String.valueOf(R.drawable.label_turn_left)},
                {"LabelTurnRight", "4", "label_turn_right.png", String.valueOf(R.drawable.label_turn_right)},
                {"LabelCircle", "5", "label_circle.png", String.valueOf(R.drawable.label_circle)},
        };
        for (String[] datum : LABEL_OPTIONS_DATA) {
            mLabelOptionDatas.add(new PopupWindowAdapterData(datum[3], datum[1]));
            mLabelImagesMap.put(datum[1], datum[2]);
        }
    }

    public List<PopupWindowAdapterData> getLabelOptionDatas() {
        return mLabelOptionDatas;
    }

    public Map<String, String> getLabelImagesMap() {
        return mLabelImagesMap;
    }

    /**
     * Saves a copy of the placed label with its project, image, style, description and position;
     * function type and function description are not copied. The new id is found by reloading the
     * working image's labels and taking the first id not yet in mWorkingLabelIdSet. Long.MAX_VALUE
     * is returned if no such id exists. mWorkingImg must be set.
     */
    @Override
    public long onLabelAdded(Label label) {
        Label newLabel = new Label();
        newLabel.setProjectUid(label.getProjectUid());
        newLabel.setImageName(label.getImageName());
        newLabel.setLabelStyle(label.getLabelStyle());
        newLabel.setDescription(label.getDescription());
        newLabel.setWidthPercent(label.getWidthPercent());
        newLabel.setHeightPercent(label.getHeightPercent());
        mLabelDb.saveLabel(newLabel);
        List<Label> labels = mLabelDb.findLabelsByProjectUidAndImageName(mWorkingImg.getProjectUid(), mWorkingImg.getSaveFileName());
        for (Label inLab : labels) {
            if (!mWorkingLabelIdSet.contains(inLab.getId())) {
                mWorkingLabelIdSet.add(inLab.getId());
                return inLab.getId();
            }
        }
        return Long.MAX_VALUE;
    }

    @Override
    public void onLabelDeleted(Label label) {

    }

    /**
     * 标签位置改变时存入
     *
     * @param label
     */
    @Override
    public void onLabelDataChanged(Label label) {
        Label dbLabel = mLabelDb.findLabelById(label.getId());
        dbLabel.setWidthPercent(label.getWidthPercent());
        dbLabel.setHeightPercent(label.getHeightPercent());
        mLabelDb.saveLabel(dbLabel);
    }

    /**
     * Opens the edit menu for a label that is looked up by id and must exist. The current function
     * type is shown as the checked item, and each menu action saves its change straight to the
     * label database.
     */
    @Override
    public void onLongPress(long labelId) {
        final Label label = mLabelDb.findLabelById(labelId);

        ContextThemeWrapper wrapper = new ContextThemeWrapper(mActivity, R.style.popupMenuStyle);
        PopupMenu menu = new PopupMenu(wrapper, mActivity.findViewById(R.id.fl_label_menu_anchor));
        menu.inflate(R.menu.menu_label_edit);

        switch (label.getFunctionType()) {
            case FunctionType.SWITCH_SCENE: {
                menu.getMenu().findItem(R.id.function_type_switch_scene).setChecked(true);
                break;
            }
            case FunctionType.SWITCH_HOTSPOT: {
                menu.getMenu().findItem(R.id.function_type_switch_hotspot).setChecked(true);
                break;
            }
            // This default has no break, so an unrecognised function type logs and then falls
            // through to check the do-nothing item.
            default: {
                KLog.e("default");
            }
            case FunctionType.DO_NOTHING: {
                KLog.e("0");
                menu.getMenu().findItem(R.id.function_type_do_nothing).setChecked(true);
                break;
            }
        }

        menu.setOnMenuItemClickListener(item -> {
            switch (item.getItemId()) {
                // After confirmation the label is removed from the view, the database and
                // mWorkingLabelIdSet, which keeps onLabelAdded's new-id lookup correct.
                case R.id.label_delete: {
                    new MaterialDialog.Builder(mActivity)
                            .title(mApplication.getString(R.string.delete_label))
                            .content("Description: " + label.getDescription())
                            .positiveText(mApplication.getString(R.string.dialog_positive_button))
                            .negativeText(mApplication.getString(R.string.cancel))
                            .onPositive((dialog, which) -> {
                                mPictureOperationView.deleteLabel(labelId);
                                mLabelDb.deleteLabel(label);
                                mWorkingLabelIdSet.remove(labelId);
                            }).show();
                    return true;
                }
                // After confirmation the view enters position-change mode; the confirm menu
                // appears only if the view accepted the label, and the new position is saved
                // through onLabelDataChanged.
                case R.id.label_move: {
                    new MaterialDialog.Builder(mActivity)
                            .title(mApplication.getString(R.string.change_label_position))
                            .content("Description: " + label.getDescription())
                            .positiveText(mApplication.getString(R.string.dialog_positive_button))
                            .negativeText(mApplication.getString(R.string.cancel))
                            .onPositive((dialog, which) -> {
                                boolean result = mPictureOperationView.changeLabelPositionStart(labelId);
                                if (result) {
                                    mRootView.showConfirmMenu(true);
                                }
                            }).show();
                    return true;
                }
                // The description dialog is prefilled, takes 1 to 30 characters and uses
                // mTextFilter, so commas cannot be typed into it.
                case R.id.label_description: {
                    String description = label.getDescription();
                    new MaterialDialog.Builder(mActivity)
                            .title(mApplication.getString(R.string.label_description))
                            .input(mApplication.getString(R.string.input_description_content), description, false, new MaterialDialog.InputCallback() {
                                @Override
                                public void onInput(@NonNull MaterialDialog dialog, CharSequence input) {
                                }
                            })
                            .inputRange(1, 30)
                            .inputType(InputType.TYPE_CLASS_TEXT)
                            .positiveText(mApplication.getString(R.string.dialog_positive_button))
                            .negativeText(mApplication.getString(R.string.cancel))
                            .onPositive((dialog, which) -> {
                                if (dialog.getInputEditText() != null) {
                                    String content = dialog.getInputEditText().getText().toString();
                                    label.setDescription(content);
                                    mLabelDb.saveLabel(label);
                                }
                            }).show().getInputEditText().setFilters(new InputFilter[]{mTextFilter});
                    return true;
                }
                case R.id.function_type_do_nothing: {
                    label.setFunctionType(FunctionType.DO_NOTHING);
                    mLabelDb.saveLabel(label);
                    return true;
                }
                // Saving the new type and then opening the target picker right away means the
                // label keeps the new type even if the picker is dismissed without a choice.
                case R.id.function_type_switch_scene: {
                    label.setFunctionType(FunctionType.SWITCH_SCENE);
                    mLabelDb.saveLabel(label);
                    doFunctionDescriptionClicked(label);
                    return true;
                }
                case R.id.function_type_switch_hotspot: {
                    label.setFunctionType(FunctionType.SWITCH_HOTSPOT);
                    mLabelDb.saveLabel(label);
                    doFunctionDescriptionClicked(label);
                    return true;
                }
                case R.id.label_function_description: {
                    doFunctionDescriptionClicked(label);
                    return true;
                }
                default:
                    return false;
            }
        });
        menu.show();
    }

    /**
     * Lets the user pick the target of a scene-switch or hotspot-switch label and stores it as the
     * function description. Other function types do nothing.
     */
    private void doFunctionDescriptionClicked(Label label) {
        switch (label.getFunctionType()) {
            case FunctionType.SWITCH_SCENE: {
                // Returns quietly without a network connection, leaving the type set but no target
                // chosen.
                if (!Util.checkNetwork(mApplication)) return;
                mRootView.showLoading();
                addDispose(mScanApi.getModelScenes(factoryProject.getUid())
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(modelGetScenesInteractorNetResponse -> {
                            mRootView.hideLoading();
                            if (modelGetScenesInteractorNetResponse.code == 0) {
                                List<SceneBean> list = modelGetScenesInteractorNetResponse.data;
                                if (list != null && list.size() > 0) {
                                    // -1 stands for no current choice when the description is
                                    // missing or not a number; getScenesCheckedIndex then finds no
                                    // match and nothing is preselected.
                                    long checkedSceneUid = -1;
                                    try {
                                        checkedSceneUid = Long.valueOf(label.getFunctionDescription());
                                    } catch (Exception e) {
                                    }
                                    new MaterialDialog.Builder(mActivity)
                                            .items(modelGetScenesInteractorNetResponse.data)
                                            .itemsCallbackSingleChoice(getScenesCheckedIndex(list, checkedSceneUid), (dialog, v, which, text) -> {
                                                // Stores the chosen scene's slave model uid as
                                                // decimal text, which the next call parses back to
                                                // preselect it.
                                                label.setFunctionDescription(String.valueOf(list.get(which).getSlaveModelUid()));
                                                mLabelDb.saveLabel(label);
                                                return true;
                                            }).show();
                                } else {
                                    mRootView.showMessage("请先添加关联场景");
                                }
                            } else {
                                mRootView.showMessage(modelGetScenesInteractorNetResponse.getMsg());
                            }
                        }, throwable -> {
                            mRootView.hideLoading();
                            throwableStr(mApplication, throwable);
                        }));
                break;
            }
            case FunctionType.SWITCH_HOTSPOT: {
                // Parallel lists: displayed scene names and the matching original file names,
                // covering rows other than the label's own image that have a scene name.
                List<String> list = new ArrayList<>();
                List<String> fileNamesList = new ArrayList<>();
                if (mList.size() > 0) {
                    mRootView.showLoading();
                    for (ImageRow row : mList) {
                        if (!row.getSaveFileName().equals(label.getImageName())) {
                            if (row.getSceneName() != null) {
                                list.add(row.getSceneName());
                                fileNamesList.add(row.getOriginalFileName());
                            }
                        }
                    }
                    mRootView.hideLoading();
                }

                new MaterialDialog.Builder(mActivity)
                        .items(list)
                        .itemsCallbackSingleChoice(-1, (dialog, v, which, text) -> {
                            // Stores the chosen file name without its extension; for example
                            // "pano_3.jpg" is stored as "pano_3".
                            label.setFunctionDescription(fileNamesList.get(which).substring(0, fileNamesList.get(which).lastIndexOf(".")));
                            mLabelDb.saveLabel(label);
                            return true;
                        }).show();
                break;
            }
            default:
                break;
        }
    }

    /**
     * Returns the index of the scene whose slave model uid equals sceneUid, or -1 so the
     * single-choice dialog starts with nothing selected.
     */
    private int getScenesCheckedIndex(List<SceneBean> list, long sceneUid) {
        for (int i = 0; i < list.size(); i++) {
            if (list.get(i).getSlaveModelUid() == sceneUid) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Double and triple taps on a label are accepted but do nothing here.
     */
    @Override
    public void onDoubleTab(long labelId) {

    }

    @Override
    public void onTrebleTab(long labelId) {

    }
}
