/*
 * Drives a screen that shows one project's captured images in a list beside a floor plan carrying
 * labels, and it saves every edit to the local databases. setWorkingProject must run before
 * setPictureOperationView and initAdapter, because both read factoryProject at once.
 * getOperationImgList fills mList and indexes it in mListMap so that upload events can refresh
 * single rows, while adapter and plan-view callbacks come back here to bind images to labels, edit
 * notes and scene names, or delete images. Finishing a project runs payForNewStations, then the
 * optional payment dialog and order polling, then four chained OSS uploads (regular.config,
 * poi.txt, plan.txt, label.txt), and ends in activateSolver or a plain success message.
 */
package com.lorrabex.scan.mvp.presenter;

import android.app.Activity;
import android.app.Application;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Environment;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.v4.util.LongSparseArray;
import android.support.v7.widget.PopupMenu;
import android.text.InputFilter;
import android.text.InputType;
import android.text.Spanned;
import android.text.TextUtils;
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
import com.lorrabex.scan.mvp.contract.PlanOperationContract;
import com.lorrabex.scan.mvp.model.entity.DeviceInfo;
import com.lorrabex.scan.mvp.model.entity.ProjectType;
import com.lorrabex.scan.mvp.ui.adapter.PlanOperationListAdapter;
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
import com.lorrabex.scan.widget.PlanOperationView;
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
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.inject.Inject;

import me.jessyan.rxerrorhandler.core.RxErrorHandler;

import org.simple.eventbus.EventBus;

@ActivityScope
public class PlanOperationPresenter extends BasePresenter<PlanOperationContract.Model, PlanOperationContract.View> implements
        PlanOperationListAdapter.OnItemClickListener, PlanOperationListAdapter.OnItemLongClickListener,
        PlanOperationListAdapter.OnCheckedChangedListener, PlanOperationView.OnLabelChangedListener, PlanOperationView.OnLabelClickedListener
{
    //服务层管理
    private RxErrorHandler mErrorHandler;
    private Application mApplication;
    private ImageLoader mImageLoader;
    private AppManager mAppManager;
    private ScanApi mScanApi; //注入web服务实例
    /**
     * The three database helpers are built here rather than injected, and they are called both
     * from io-scheduler lambdas and from main-thread callbacks.
     */
    private ThetaDao mThetaDao;
    private LabelDb mLabelDb;
    private FactoryProjectDb mFactoryProjectDb;

    private Activity mActivity;
    private PlanOperationListAdapter mAdapter;
    private PlanOperationView mPictureOperationView;
    /**
     * Backing rows for the list; the presenter only changes this list in place (clear, addAll,
     * set, add) and then notifies the adapter that was built with it in initAdapter.
     */
    private List<ImageRow> mList = new ArrayList<>();
    /**
     * Maps an ImageRow id to its index in mList, and only getOperationImgList rebuilds it; a row
     * appended by addThumb is not indexed until the next reload, so the upload-status setters will
     * not find it before then.
     */
    private LongSparseArray<Integer> mListMap = new LongSparseArray<>(); //map<id, list.pos>
    /**
     * Most methods dereference this without a null check, so setWorkingProject must be called
     * before anything that loads, saves or uploads.
     */
    private FactoryProject factoryProject=null;
    /**
     * Holds only the most recently started network subscription (traded-site query, order
     * creation, activation or attribute update); terminateRunningTask and onDestroy can dispose
     * only that one, while each is also registered through addDispose or the payment dialog's
     * composite.
     */
    private Disposable mDisposable; //订阅器（rxJava管理） 可管理每次的请求
    /**
     * The wait-for-connection task from connectToTheta; cancelling the progress dialog disposes
     * it.
     */
    private Disposable disposableThetaConnect;
    /**
     * Created on the first order-status poll that is still pending; that code runs in a subscriber
     * observed on the main thread, so the Handler posts retries back to the main looper.
     */
    private Handler mMainHandler; //主线程控件
    /**
     * Non-null only while the payment dialog exists: it is set in showPaymentDialog and cleared by
     * its dismiss listener, and activateSolver dismisses it if it is still open.
     */
    private MaterialDialog mPaymentDialog; //支付框
    /**
     * Loaded lazily from preferences under the key "FACTORY_USER"; its uid is sent when an order
     * is created.
     */
    private FactoryConstant mConstant; //全局存储类（下载的业务信息），支付时需要uid

    /**
     * Reset to 0 every time the payment dialog is built, so order confirmation is refused until a
     * unit price has been entered.
     */
    private float mUnitPrices; //项目单价
    private static final float BOTTOM_PRICE = 0.01f; //项目最低价格

    /**
     * The row whose mark button started label placement; onLabelAdded binds it to the new label
     * and clears it.
     */
    private ImageRow mWorkingImg; //正在添加标签的图片


    @Inject
    public PlanOperationPresenter(PlanOperationContract.Model model, PlanOperationContract.View rootView,
                                  RxErrorHandler handler, Application application, ImageLoader imageLoader, AppManager appManager, ScanApi scanApi)
    {
        // Stores the injected services; the view, activity, adapter and working project all arrive
        // later through setters.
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
     * Loads the plan and labels as soon as the view is attached, so factoryProject must already be
     * set when this is called.
     */
    public void setPictureOperationView(PlanOperationView pictureOperationView) {
        mPictureOperationView = pictureOperationView;
        initPlanAndLabels();
    }

    /**
     * Used as the context for dialogs and the popup menu, and as the launcher for GLPhotoActivity.
     */
    public void setActivity(Activity activity) {
        mActivity = activity;
    }

    @Override
    public void onDestroy() {
        // mAdapter is dereferenced without a check below, so initAdapter must have run before the
        // presenter is destroyed.
        super.onDestroy();
        this.mErrorHandler = null;
        this.mAppManager = null;
        this.mImageLoader = null;
        this.mApplication = null;
        if (mDisposable != null) {
            mDisposable.dispose(); //结束资源的释放
        }
        this.mDisposable = null; //业务缓存置空
        mAdapter.unDispose();
    }

    /**
     * Only the first call creates the adapter, and it passes the project that is current at that
     * moment. The presenter becomes the item-click, long-click and checked listener, which ties
     * the row buttons to onItemClick, onItemLongClick and onCheckedChanged.
     */
    public void initAdapter() {
        if (mAdapter == null) {
            mAdapter = new PlanOperationListAdapter(mApplication, mList, factoryProject, mImageLoader);
            mAdapter.setOnItemClickListener(this);
            mAdapter.setOnItemLongClickListener(this);
            mAdapter.setOnCheckedChangedListener(this);
            mRootView.setAdapter(mAdapter);
        }
    }

    /**
     * 设置当前操作对象
     *
     * @param factoryProject 当前操作对象
     */
    public void setWorkingProject(FactoryProject factoryProject) {
        this.factoryProject = factoryProject;
    }

    public FactoryProject getWorkingProject()
    {
        return factoryProject;
    }

    public void initPlanAndLabels()
    {
        // The true flag is passed the same way in plan upload, label add and delete;
        // uploadLabelList passes false instead.
        List<Label> labels = mLabelDb.findLabelsByProjectUid(factoryProject.getUid(), true);
        ImageRow planRow = mThetaDao.getPlanByProjectUid(factoryProject.getUid());
        // Re-seeding the id set from the stored labels lets onLabelAdded find a newly saved label
        // later by set difference.
        mWorkingLabelIdSet.clear();
        for (Label l : labels)
        {
            mWorkingLabelIdSet.add(l.getId());
        }
        mPictureOperationView.importPlanAndLabels(planRow, labels);
    }

    public void updatePlan()
    {
        // A project with no stored plan row leaves the view's current plan untouched.
        ImageRow planRow = mThetaDao.getPlanByProjectUid(factoryProject.getUid());
        if (null != planRow)
        {
            mPictureOperationView.importPlan(planRow);
        }
    }

    public void updateNewImgInfo(ImageRow i)
    {
        // On the io scheduler, writes the new image's original file name into the label its
        // locationId points to. If that label already named an image, every other row in mList
        // with the same locationId but a different file name is unbound (set to -1) and saved. For
        // example, label 7 bound to A.jpg plus new row B.jpg with locationId 7 makes the label
        // name B.jpg and sets A's locationId to -1.
        addDispose(Observable.create(emitter ->
                {
                    Label updateLabel = mLabelDb.findLabelById(i.getLocationId());
                    boolean hadBind = false;
                    if (null != updateLabel)
                    {
                        if (null != updateLabel.getImageName())
                        {
                            //绑定图片替换已绑定的图片
                            hadBind = true;
                        }
                        updateLabel.setImageName(i.getOriginalFileName());
                        mLabelDb.saveLabel(updateLabel);
                    }

                    if (hadBind)
                    {
                        // This loop reads mList on the io thread, and the list is reloaded from
                        // the database on the main thread right after.
                        for (ImageRow imgRow : mList)
                        {
                            if (imgRow.getLocationId() == i.getLocationId() && !imgRow.getOriginalFileName().equals(i.getOriginalFileName()))
                            {
                                //已经绑定的其它图片解绑定
                                imgRow.setLocationId(-1L);
                                mThetaDao.updateTheta(imgRow);
                            }
                        }
                    }

                    // The emitted value is ignored; it only signals completion so the list reloads
                    // on the main thread.
                    emitter.onNext(1);
                }
        ).subscribeOn(Schedulers.io()).compose(mRootView.life())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                        data -> {
                            // A full reload is needed because unbound rows were changed directly
                            // in the database as well as in mList.
                            getOperationImgList();
                        },
                        error -> {
                            KLog.e(error);
                            throwableStr(mActivity, error);
                        }
                ));
    }

    public void updatePlanScale(float scale)
    {
        // The scale is saved at once because uploadPlanList multiplies label coordinates by it
        // when it builds plan.txt.
        factoryProject.setPlanScale(scale);
        mFactoryProjectDb.saveProject(factoryProject);
    }

    /**
     * 预览theta
     * @param imgName
     */
    public void previewImgByName(String imgName)
    {
        // An empty name returns at once; a row missing its original name or its file path is
        // logged and not opened.
        if (TextUtils.isEmpty(imgName))
        {
            return;
        }
        ImageRow imgRow = mThetaDao.getThetaByProjectUidAndName(factoryProject.getUid(), imgName);
        if (null != imgRow && !TextUtils.isEmpty(imgRow.getOriginalFileName()) && !TextUtils.isEmpty(imgRow.getFilePath()))
        {
            GLPhotoActivity.startActivity(mActivity, imgRow.getOriginalFileName(), imgRow.getFilePath());
        }
        else
        {
            KLog.e("未找到图片");
        }
    }

    /**
     * 获取本地保存的当前操作的拍摄数据(不包括平面图)
     */
    public void getOperationImgList()
    {
        addDispose(Observable.create(new ObservableOnSubscribe<List<ImageRow>>() {
            @Override
            public void subscribe(ObservableEmitter<List<ImageRow>> e) throws Exception {
                // Runs on the io scheduler; the plan row is excluded, so mList holds only captured
                // images.
                List<ImageRow> tmpRows = mThetaDao.getThetasByProjectUidExceptPlan(factoryProject.getUid());
                e.onNext(tmpRows);
            }
        }).observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(new Consumer<List<ImageRow>>() {
                    @Override
                    public void accept(List<ImageRow> imageRows) throws Exception {
                        // Replacing the contents and rebuilding the id-to-position index in the
                        // same main-thread step keeps mListMap consistent with mList.
                        mList.clear();
                        mList.addAll(imageRows);
                        mListMap.clear();
                        for (int i=0; i<mList.size(); i++)
                        {
                            KLog.d("getLocalProjectThetaData: " + mList.size() + " " + mList.get(i).getOriginalFileName());
                            //记录id在mList中的位置
                            mListMap.put(mList.get(i).getId(), i);
                        }
                        // The event is posted after every reload, so each reload can trigger the
                        // automatic upload of any new rows.
                        mAdapter.notifyDataSetChanged();
                        //列表刷新后通知自动上传
                        EventBus.getDefault().post(new AutoUpPicEvent(10));
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        // Load errors are only printed, and the list keeps its previous contents.
                        throwable.printStackTrace();
                    }
                }));
    }

    /**
     * 开始上传后，将此 ImageRow 的显示状态设为进度条
     *
     * @param row 接收到上传图片的 event
     */
    public void setImageStatusUploadStart(ImageRow row)
    {
        // The default of -1 marks an id that is not indexed. Only the progress value is copied
        // into the displayed row, and the "uploadThetaStart" payload lets the adapter rebind just
        // the status part of that item.
        int pos = mListMap.get(row.getId(), -1);
        if (pos >= 0)
        {
            ImageRow tmp = mList.get(pos);
            tmp.setUploadProgress(row.getUploadProgress());
            mAdapter.notifyItemChanged(pos, "uploadThetaStart");
        }
        else
        {
            KLog.e("img:" + row.getOriginalFileName() + " set upload start display status err! pos in mListMap is not found.");
        }
    }
    /**
     * 设置上传进度条进度
     *
     * @param row 接收到上传图片进度的 event
     */
    public void setImageStatusUploadProgressUpdated(ImageRow row)
    {
        // Same lookup as the start handler, but unknown ids are ignored silently because progress
        // events can arrive many times.
        int pos = mListMap.get(row.getId(), -1);
        if (pos >= 0) {
            ImageRow tmp = mList.get(pos);
            tmp.setUploadProgress(row.getUploadProgress());
            mAdapter.notifyItemChanged(pos, "uploadThetaProgress");
        }
    }

    /**
     * 上传成功后，将此 ImageRow 的显示状态从进度条设为上传完成
     * 从数据库按 id 重新读取该图片，只刷新这一项
     *
     * @param row 接收到上传改变图片状态的 event
     */
    public void  setImageStatusUploadDone(ImageRow row)
    {
        // The row is re-read from the database by id and replaces the list entry, so every stored
        // field, including the upload flag read by getIsImageAllUploaded, is up to date; the item
        // is then fully rebound without a payload.
        int pos = mListMap.get(row.getId(), -1);
        if (pos >= 0)
        {
            ImageRow tmp = mThetaDao.getThetaById(row.getId());
            mList.set(pos, tmp);
            mAdapter.notifyItemChanged(pos);
        }
        else
        {
            KLog.e("img:" + row.getOriginalFileName() + " set upload done display status err! pos in mListMap is not found.");
        }
    }

    /**
     * Rejects the whole inserted chunk if it contains any character in the class, which includes
     * ASCII and full-width punctuation and the space; returning null keeps the input as typed.
     * Pasting "ab!c" inserts nothing, while "abc" is kept. It is used for label descriptions.
     */
    private InputFilter mTextFilter = new InputFilter() {
        @Override
        public CharSequence filter(CharSequence charSequence, int i, int i1, Spanned spanned, int i2, int i3) {
            Pattern pattern = Pattern.compile(
                    "[`~!@#$%^&*()+=|{}':;',\\[\\].<>/?~！@#￥%……&*（）——+|{}【】‘；：”“’。，、？ ]");
            Matcher matcher = pattern.matcher(charSequence.toString());
            if (matcher.find()) {
                return "";
            }
            return null;
        }
    };

    /**
     * Placement is refused while the plan view is already picking a point. Otherwise the view
     * enters add-label mode for the image, and the true return tells the caller to show the
     * confirm menu.
     */
    public boolean addLabel(String imageName)
    {
        if (mPictureOperationView.getIsSelectPointMode())
        {
            return false;
        }
        mPictureOperationView.addLabelStart(imageName);
        return true;
    }

    /**
     * Ids of the project's labels that are known to exist: seeded in initPlanAndLabels, extended
     * in onLabelAdded and reduced when a label is deleted. onLabelAdded depends on it to tell
     * which stored label is new.
     */
    private HashSet<Long> mWorkingLabelIdSet = new HashSet<>();
    @Override
    public void onItemClick(View view, int position) {
        // Rows still loading their image ignore every button, which prevents edits to a row whose
        // data is incomplete.
        if (mList.get(position).getIsLoadingTheta()) {
            KLog.e("item is loading, please wait for finished!");
            return;
        }

        switch (view.getId())
        {
            case R.id.imageView:
                GLPhotoActivity.startActivity(mActivity, mList.get(position).getOriginalFileName(), mList.get(position).getFilePath());
                break;
            case R.id.btn_continue:
                // No network, or an unknown network, counts as offline. A Wi-Fi link to a camera
                // hotspot (isTheta or isFlashAir) is also treated as offline, because that link is
                // the device's own hotspot.
                NetworkType networkType = WifiUtils.getNetworkType(mActivity);
                if (networkType == NetworkType.NETWORK_NO || networkType == NetworkType.NETWORK_UNKNOWN)
                {
                    //通知结束线程，管理工具
                    EventBus.getDefault().post(new StandEvent(11));
                    mRootView.showMessage(mApplication.getString(R.string.no_network_connection)); //跳出通知信息小框框
                } else if (networkType == NetworkType.NETWORK_WIFI) {
                    if (WifiUtils.isTheta(mActivity) || WifiUtils.isFlashAir(mActivity))
                    {
                        EventBus.getDefault().post(new StandEvent(11));
                        mRootView.showMessage(mApplication.getString(R.string.no_network_connection)); //跳出通知信息小框框
                    }
                    else
                    {
                        // Both upload services are started if they are not running, StandEvent(10)
                        // resumes uploading, and the button hides itself; StandEvent(11) in the
                        // offline branches signals that uploading should stop.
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
            case R.id.btn_preview:
                KLog.e("robin test : preview click!!!");
                ImageRow imageRow = mList.get(position);
                GLPhotoActivity.startActivity(mActivity, imageRow.getOriginalFileName(), imageRow.getFilePath());
                break;
            case R.id.btn_delete:
                // Deleting is blocked while a label point is being chosen.
                if (mPictureOperationView.getIsSelectPointMode())
                {
                    return;
                }
                KLog.e("robin test : delete click!!!");
                // The cast requires the view implementation to be an Activity; the row is looked
                // up again by its position when the user confirms.
                MyAlertDialog.chooseDialog((Activity) mRootView, R.string.delete_img,
                        mApplication.getString(R.string.delete_img_tip, mList.get(position).getOriginalFileName()),
                        new DialogListener() {
                            @Override
                            public void okListener() {
                                ImageRow imageRow = mList.get(position);
                                deleteImg(imageRow); //删除OSS和本地theta
                            }

                            @Override
                            public void cancleListener() {
                                KLog.i("Cancel delete!");
                            }
                        });
                break;
            case R.id.btn_note:
                KLog.e("robin test : note click!!!");
                // Edits the row's note: the dialog allows 0 to 20 characters and numeric input,
                // then mNumFilter is applied to its edit text. The empty InputCallback does
                // nothing; the positive button reads the text, saves it to the row and the
                // database, and rebinds only that item.
                new MaterialDialog.Builder(mActivity)
                        .title(mApplication.getString(R.string.edit_note))
                        .input(mApplication.getString(R.string.please_input_note_content), null,
                                false, new MaterialDialog.InputCallback() {
                                    @Override
                                    public void onInput(@NonNull MaterialDialog dialog, CharSequence input) {
                                    }
                                }
                        )
                        .inputRange(0, 20)
                        .inputType(InputType.TYPE_CLASS_NUMBER)
                        .positiveText(mApplication.getString(R.string.dialog_positive_button))
                        .onPositive(new MaterialDialog.SingleButtonCallback() {
                            @Override
                            public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                if (null != dialog.getInputEditText()){
                                    String note = dialog.getInputEditText().getText().toString();
                                    ImageRow imageRowNote = mList.get(position);
                                    imageRowNote.setNote(note);
                                    mThetaDao.updateTheta(imageRowNote);
                                    mAdapter.notifyItemChanged(position);
                                }
                            }
                        })
                        .show()
                        .getInputEditText().setFilters(new InputFilter[]{mNumFilter});
                break;
            case R.id.tv_scene_name:
                KLog.e("robin test : edit scene click!!!");
                // Same character rule as mTextFilter, built locally for the scene-name dialog.
                InputFilter sceneNameFilter = new InputFilter() {
                    @Override
                    public CharSequence filter(CharSequence charSequence, int i, int i1, Spanned spanned, int i2, int i3) {
                        Pattern pattern = Pattern.compile(
                                "[`~!@#$%^&*()+=|{}':;',\\[\\].<>/?~！@#￥%……&*（）——+|{}【】‘；：”“’。，、？ ]");
                        Matcher matcher = pattern.matcher(charSequence.toString());
                        if (matcher.find()) {
                            return "";
                        }
                        return null;
                    }
                };
                // Scene names need 1 to 20 characters. Only rows with a scene name are written to
                // poi.txt, so this dialog decides which images appear there.
                new MaterialDialog.Builder(mActivity)
                        .title(mApplication.getString(R.string.edit_scene_name))
                        .input(mApplication.getString(R.string.please_input_scene_name), null,
                                false, new MaterialDialog.InputCallback() {
                                    @Override
                                    public void onInput(@NonNull MaterialDialog dialog, CharSequence input) {
                                    }
                                }
                        )
                        .inputRange(1, 20)
                        .inputType(InputType.TYPE_CLASS_TEXT)
                        .positiveText(mApplication.getString(R.string.dialog_positive_button))
                        .onPositive(new MaterialDialog.SingleButtonCallback() {
                            @Override
                            public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                if (null != dialog.getInputEditText()) {
                                    String sceneName = dialog.getInputEditText().getText().toString();
                                    ImageRow imageRowSceneName = mList.get(position);
                                    imageRowSceneName.setSceneName(sceneName);
                                    mThetaDao.updateTheta(imageRowSceneName);
                                    mAdapter.notifyItemChanged(position);
                                }
                            }
                        })
                        .show()
                        .getInputEditText().setFilters(new InputFilter[]{sceneNameFilter});
                break;
            case R.id.btn_mark:
                // A locationId of 0 or more means the row is already bound to a label and cannot
                // be marked again; -1 is the unbound value used throughout this class.
                if (mList.get(position).getLocationId() >= 0)
                {
                    mRootView.showMessage("该图片已绑定站点，请删除对应站点后再操作");
                }
                else
                {
                    // The row is remembered before placement starts, so onLabelAdded can bind it
                    // once the view reports the new label; the confirm menu appears only if
                    // placement actually began.
                    mWorkingImg = mList.get(position);
                    if (addLabel(mWorkingImg.getOriginalFileName()))
                    {
                        mRootView.showConfirmMenu(true);
                    }
                }
                break;
            default:
                KLog.e("robin test : item click!!!");
                break;
        }
    }

    @Override
    public void onItemLongClick(View view, int position) {
        KLog.e("robin test : long click!!!");
        if (mList.get(position).getIsLoadingTheta()) {
            KLog.e("item is loading, please wait for finished!");
            return;
        }

        switch (view.getId())
        {
            case R.id.imageView:
                break;
            case R.id.btn_note:
                MyAlertDialog.chooseDialog((Activity) mRootView, R.string.delete_confirmation,
                        null,
                        new DialogListener() {
                            @Override
                            public void okListener() {
                                ImageRow imageRowNote = mList.get(position);
                                imageRowNote.setNote(null);
                                mThetaDao.updateTheta(imageRowNote);
                                mAdapter.notifyItemChanged(position);
                            }

                            @Override
                            public void cancleListener() {
                            }
                        });
                break;
            case R.id.tv_scene_name:
                MyAlertDialog.chooseDialog((Activity) mRootView, R.string.delete_confirmation,
                        null,
                        new DialogListener() {
                            @Override
                            public void okListener() {
                                ImageRow imageRowSceneName = mList.get(position);
                                imageRowSceneName.setSceneName(null);
                                mThetaDao.updateTheta(imageRowSceneName);
                                mAdapter.notifyItemChanged(position);
                            }

                            @Override
                            public void cancleListener() {
                            }
                        });
                break;
            default:
                KLog.e("robin test : no use view long click!!!");
                break;
        }
    }

    /**
     * 删除图片
     *
     * @param img 需要删除的图片对象
     */
    private void deleteImg(ImageRow img)
    {
        mRootView.showLoading();
        OssService.getInstance().asyncDeleteFile(factoryProject.getPanoramaOriginOssUrl() + img.getSaveFileName(),
                new OSSDeleteCallback() {
            @Override
            public void onSuccess() {
                KLog.e("delete image:" + img.getSaveFileName() + " in oss success!");

                // The database row is deleted before the label cleanup, so the later reload no
                // longer returns it.
                mThetaDao.deleteTheta(img);
                Disposable disposable = Observable.create(emitter -> {
                    //修改关联标签
                    List<Label> labels = mLabelDb.findLabelsByProjectUid(factoryProject.getUid(), true);
                    for (Label l : labels)
                    {
                        if (img.getOriginalFileName().equals(l.getImageName()))
                        {
                            l.setImageName(null);
                            mLabelDb.saveLabel(l);
                            mPictureOperationView.unbindImgToLabel(l.getId());
                        }
                    }
                    emitter.onNext(1);
                })
                        .subscribeOn(Schedulers.io())
                        .compose(mRootView.life())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(result -> {
                            // If the deleted image was bound to the label currently checked in the
                            // plan view, the checked image name is cleared.
                            if (img.getLocationId() == mPictureOperationView.getCheckedLabelId())
                            {
                                mRootView.setCheckedImgName(null);
                            }
                            // Rebuilds and uploads the descriptor files so they no longer mention
                            // the image; false ends the chain with a success message instead of
                            // activation, and that final callback hides the loading shown at the
                            // start of deleteImg.
                            uploadMarkList(false);

                            //标记项目资料需要更新（数据库存储）
                            factoryProject.setIsProfileNeedUpdate(true);
                            mFactoryProjectDb.saveProject(factoryProject);
                            EventBus.getDefault().post(new FactoryAutoUploadEvent(6000)); //不在这个类内实现更新，而是交由后台自动执行

                            getOperationImgList();

                            //删除本地theta
                            File file = new File(img.getFilePath());
                            if (file.exists() && file.isFile()) {
                                if (!file.delete()) {
                                    mRootView.showMessage(mActivity.getString(R.string.delete_local_img_fail));
                                }
                            }
                        }, error -> {
                            KLog.e(error);
                            throwableStr(mActivity, error);
                        });
                addDispose(disposable);
            }

            @Override
            public void onFailure(String msg) {
                KLog.e("delete image:" + img.getSaveFileName() + " in oss fail!");
                mRootView.hideLoading();
                mRootView.showMessage(mActivity.getString(R.string.delete_error));
            }
        });
    }

    public void payForNewStations()
    {
        mRootView.showLoading();
        // Only master projects are charged: their traded-site count comes from the server, and new
        // stations are the non-plan rows minus that count. With 12 rows and 9 traded, 3 are new
        // and the payment dialog opens; with 0 or fewer the upload starts directly with
        // activation. A null count is treated as 0.
        if (factoryProject.getProjectType() == ProjectType.PROJECT_TYPE_MASTER.ordinal())
        {
            mDisposable = mScanApi.getNumOfTradedSites(factoryProject.getUid())
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(response -> {
                        if (response.getCode() == 0) {
                            GetTradedSitesInteractor interactor = response.data;
                            if (response.data != null) {
                                int tradedSitesCnt = 0;
                                if (interactor.numOfTradedSites != null) {
                                    tradedSitesCnt = interactor.numOfTradedSites;
                                }
                                //获取已付款站点之外的新站点数量
                                List<ImageRow> tmpRows = mThetaDao.getThetasByProjectUidExceptPlan(factoryProject.getUid());
                                int newStationsCount = tmpRows.size() - tradedSitesCnt;
                                if (newStationsCount > 0) {
                                    mRootView.hideLoading();
                                    showPaymentDialog(newStationsCount);
                                } else {
                                    uploadMarkList(true);
                                }
                            }
                        }
                        else
                        {
                            mRootView.hideLoading();
                            mRootView.showMessage(response.getMsg());
                        }
                    }, error -> {
                        mRootView.hideLoading();
                        KLog.e(error);
                        throwableStr(mActivity, error);
                    });
            addDispose(mDisposable);
        }
        else
        {
            // Other project types skip payment and go straight to the upload chain that ends in
            // activation.
            uploadMarkList(true);
        }
    }

    public void showPaymentDialog(int newStationsCount)
    {
        // Loaded only once per presenter; if deserialization throws, the error is printed and
        // mConstant stays null.
        if (null == mConstant)
        {
            try
            {
                mConstant = (FactoryConstant)SpfManager.deSerialization
                        (SpfManager.getObject(mApplication, "FACTORY_USER"));
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }
        // The custom layout has three panes (order form, waiting for payment with a QR code, and
        // payment success), and the handlers below switch their visibility.
        mPaymentDialog = new MaterialDialog.Builder(mActivity)
                .customView(R.layout.dialog_payment, false)
                .canceledOnTouchOutside(false)
                .cancelable(true)
                .build();
        // Collects the order request and every status poll of this dialog; the dismiss listener
        // disposes it, which stops polling.
        CompositeDisposable dialogDisposable = new CompositeDisposable();

        View view = mPaymentDialog.getCustomView();
        if (null != view)
        {
            LinearLayout llOrder = (LinearLayout) view.findViewById(R.id.ll_order);
            LinearLayout llWaitForPay = (LinearLayout) view.findViewById(R.id.ll_wait_for_pay);
            LinearLayout llPaySuccess = (LinearLayout) view.findViewById(R.id.ll_pay_success);
            DecimalFormat df = new DecimalFormat("0.00");
            TextView payTv = (TextView) view.findViewById(R.id.tv_total_prices);
            TextView unitPriceTv = (TextView) view.findViewById(R.id.tv_unit_price);
            TextView stationCountTv = (TextView) view.findViewById(R.id.tv_station_count);
            TextView moneyPayTv = (TextView) view.findViewById(R.id.tv_money_needed_pay);
            ImageView payIv = (ImageView) view.findViewById(R.id.iv_qr_code);
            View btOrderConfirm = view.findViewById(R.id.btn_order_confirm);
            Button btFinished = (Button) view.findViewById(R.id.btn_finished);

            // The station count is fixed for this dialog; the total starts at 0.00 and the unit
            // price at 0.
            stationCountTv.setText(String.valueOf(newStationsCount));
            payTv.setText(df.format(0));
            mUnitPrices = 0;

            view.findViewById(R.id.tv_unit_price).setOnClickListener(v -> {
                // Decimal input of 1 to 12 characters is parsed, formatted to two places and
                // parsed again, so mUnitPrices matches the displayed text. Entering 3.456 shows
                // 3.46, and with 3 stations the total shows 10.38.
                new MaterialDialog.Builder(mActivity)
                        .input(null, null, false,
                                new MaterialDialog.InputCallback() {
                                    @Override
                                    public void onInput(@NonNull MaterialDialog dialog, CharSequence input)
                                    {
                                    }
                                }
                        )
                        .inputRange(1, 12)
                        .inputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL)
                        .positiveText(mApplication.getString(R.string.dialog_positive_button))
                        .onPositive(new MaterialDialog.SingleButtonCallback() {
                            @Override
                            public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                if (null != dialog.getInputEditText()){
                                    String input = df.format(Float.valueOf(dialog.getInputEditText().getText().toString()));
                                    unitPriceTv.setText(input);
                                    mUnitPrices = Float.valueOf(input);
                                    payTv.setText(df.format(mUnitPrices * newStationsCount));
                                }
                            }
                        })
                        .negativeText(mApplication.getString(R.string.cancel))
                        .show()
                        .getInputEditText().setFilters(new InputFilter[]{mNumFilter});
            });

            btOrderConfirm.setOnClickListener(v -> {
                // Prices below the 0.01 floor are refused with a message that shows the floor
                // value.
                if (mUnitPrices < BOTTOM_PRICE)
                {
                    mRootView.showMessage(mApplication.getString(R.string.floor_price) + BOTTOM_PRICE);
                    return;
                }
                mRootView.showLoading();
                // The unit price is sent in hundredths as an int. For example, 1.50 becomes 150.
                mDisposable = mScanApi.getUnifiedOrder(mConstant.uid, factoryProject.getUid(),
                        Math.round(mUnitPrices * 100), newStationsCount)
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .compose(mRootView.life())
                        .subscribe(response ->
                        {
                            mRootView.hideLoading();
                            if (response.code == 0)
                            {
                                // On success the order pane is swapped for the waiting pane, which
                                // shows the same price-times-count amount.
                                llWaitForPay.setVisibility(View.VISIBLE);
                                llOrder.setVisibility(View.GONE);
                                moneyPayTv.setText(df.format(mUnitPrices * newStationsCount));
                                ManufactureUnifiedOrderInteractor order = response.data;
                                if (null != order && null != order.code_url)
                                {
                                    // The order's code_url is rendered as a square QR bitmap at
                                    // the size of the dp_192 dimension, and polling for payment
                                    // begins; a missing order or URL is only logged.
                                    payIv.setImageBitmap(CodeCreator.createQRCode(order.code_url,
                                            (int) mActivity.getResources().getDimension(R.dimen.dp_192), (int) mActivity.getResources().getDimension(R.dimen.dp_192), null));

                                    //check order status
                                    checkOrderStatus(order.out_trade_no, dialogDisposable, llWaitForPay, llPaySuccess);
                                }
                                else
                                {
                                    KLog.e("acquire order fail!");
                                }
                            }
                            else
                            {
                                mRootView.showMessage(response.getMsg());
                            }
                        }, error -> {
                            mRootView.hideLoading();
                            KLog.e(error);
                            throwableStr(mActivity, error);
                        });
                // The subscription is stored both in mDisposable and in the dialog's composite, so
                // dismissing the dialog cancels it.
                dialogDisposable.add(mDisposable);
            });

            btFinished.setOnClickListener(v -> {
                // Closing the dialog runs the dismiss listener, which disposes its subscriptions
                // and clears mPaymentDialog.
                mPaymentDialog.dismiss();
            });
            mPaymentDialog.setOnDismissListener(dialog -> {
                if (!dialogDisposable.isDisposed())
                {
                    dialogDisposable.dispose();
                }
                mPaymentDialog = null;
            });
            mPaymentDialog.show();

            Window window = mPaymentDialog.getWindow();
            if (null != window)
            {
                // The window background is set after show, when the dialog's window is available.
                window.setBackgroundDrawableResource(R.color.transparent);
            }
        }
    }

    /**
     * 检查订单状态，未完成时3秒后重试
     */
    private void checkOrderStatus(String outTradeNo, CompositeDisposable compositeDisposable, View vWaitForPay, View vPaySuccess)
    {
        // Polls the order state. SUCCESS shows the success pane and starts the upload chain with
        // activation, and activation then dismisses this dialog. REFUND shows the description and
        // stops polling. Any other state polls again after 3000 ms. After the dialog is dismissed
        // the composite is disposed, and RxJava's CompositeDisposable disposes anything added to
        // it then, so a retry that fires late does not keep polling.
        compositeDisposable.add(
                mScanApi.getOrderStatus(outTradeNo)
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .compose(mRootView.life())
                        .subscribe(response -> {
                            if (response.code == 0)
                            {
                                OrderStateInteractor order = response.data;
                                if ("SUCCESS".equals(order.trade_state))
                                {
                                    vWaitForPay.setVisibility(View.GONE);
                                    vPaySuccess.setVisibility(View.VISIBLE);
                                    uploadMarkList(true);
                                }
                                else if ("REFUND".equals(order.trade_state))
                                {
                                    mRootView.showMessage(order.trade_state_desc);
                                }
                                else
                                {
                                    if (null == mMainHandler)
                                    {
                                        mMainHandler = new Handler();
                                    }
                                    mMainHandler.postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            checkOrderStatus(outTradeNo, compositeDisposable, vWaitForPay, vPaySuccess);
                                        }
                                    }, 3000);
                                }
                            }
                            else
                            {
                                mRootView.showMessage(response.getMsg());
                            }
                        }, error -> {
                            KLog.e(error);
                            throwableStr(mActivity, error);
                        })
        );
    }

    private void activateSolver()
    {
        // Asks the server to activate the project's solver; this is the last step of the upload
        // chain when activation is requested.
        mDisposable = mScanApi.activateSolver(factoryProject.getUid())
                .subscribeOn(Schedulers.io()) //为了不阻塞UI线程，可以指定被观察者被订阅时的执行线程(上游的发送事件操作，如初始操作、网络请求等)
                .observeOn(AndroidSchedulers.mainThread()) //再切换到主线程
                .compose(mRootView.life())
                .subscribe(response ->
                {
                    mRootView.hideLoading(); //需要先关闭进度条，再获取信息
                    if (response.code == 0)
                    {
                        // On success the activated flag is saved first, then the project is marked
                        // completed and flagged for a profile update, which the background
                        // uploader sends.
                        factoryProject.setIsActivatedSolver(true);
                        mFactoryProjectDb.saveProject(factoryProject);
                        KLog.e("项目激活成功");
                        if (null != mPaymentDialog)
                        {
                            mPaymentDialog.dismiss();
                        }
                        mRootView.showMessage(mApplication.getString(R.string.project_upload_and_activate_success));

                        //标记项目操作完成，资料需要更新
                        factoryProject.setIsOperationCompleted(true);
                        factoryProject.setIsProfileNeedUpdate(true);
                        mFactoryProjectDb.saveProject(factoryProject);
                        EventBus.getDefault().post(new FactoryAutoUploadEvent(6000));
                    }
                    else
                    {
                        KLog.e("项目激活失败");
                        mRootView.showMessage(response.getMsg());
                    }
                }, error -> {
                    KLog.e("项目激活失败");
                    mRootView.hideLoading();
                    mRootView.showMessage(mApplication.getString(R.string.project_activate_fail));
                    KLog.e(error);
                    throwableStr(mApplication, error);
                });
        addDispose(mDisposable);
    }

    private void uploadMarkList(boolean activateFlag)
    {
        // First step of the upload chain. Each step writes its file under
        // BuildScanData/Projects/<uid>/ on external storage and uploads it to the project's OSS
        // folder, and the next step starts only from the previous upload's success callback; any
        // failure hides loading and ends the chain.
        long projectUid = factoryProject.getUid();
        String projectOSSUrl = factoryProject.getPanoramaOriginOssUrl();
        String lclProjectPath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/BuildScanData/Projects/" + projectUid + "/";
        File fileList = new File(lclProjectPath);
        if (!fileList.exists())
        {
            fileList.mkdirs();
        }
        String regularConfigPath = lclProjectPath + "regular.config";
        File fileRegularConfig = new File(regularConfigPath);
        try
        {
            // regular.config is created empty if it is missing and then uploaded as it is; this
            // method never writes its contents.
            if (!fileRegularConfig.exists())
            {
                fileRegularConfig.createNewFile();
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        String regularConfigOSSPath = projectOSSUrl + "regular.config";
        OssService.getInstance().asyncPutImageByFile(regularConfigOSSPath, regularConfigPath, new OSSUploadCallback() {
            @Override
            public void onSuccess() {
                KLog.e("上传regular.config完成，开始生成并上传poi.txt");
                uploadPoiList(activateFlag);
            }

            @Override
            public void onFailure(String msg) {
                mRootView.hideLoading();
                mRootView.showMessage("上传失败");
            }

            @Override
            public void onProgress(long currentSize, long totalSize, int progress) {

            }

            @Override
            public void onStart() {
                KLog.e("开始上传regular.config");
            }
        });
    }

    private void uploadPoiList(boolean activateFlag)
    {
        // Unlike the list query, this one does not exclude the plan row, so every image row of the
        // project is considered.
        List<ImageRow> imageRows = mThetaDao.getThetasByProjectUid(factoryProject.getUid());
        long projectUid = factoryProject.getUid();
        String projectOSSUrl = factoryProject.getPanoramaOriginOssUrl();
        String lclProjectPath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/BuildScanData/Projects/" + projectUid + "/";
        File fileList = new File(lclProjectPath);
        if (!fileList.exists())
        {
            fileList.mkdirs();
        }
        String poiPath = lclProjectPath + "poi.txt";
        File filePoi = new File(poiPath);
        try
        {
            // Deleting and recreating the file makes sure no bytes from a longer earlier version
            // remain; "rwd" mode writes each line to storage synchronously.
            if (filePoi.exists())
                filePoi.delete();
            filePoi.createNewFile();
            RandomAccessFile mmPoi = new RandomAccessFile(filePoi, "rwd");
            long cursor = 0;
            mmPoi.seek(cursor);

            if (null != imageRows && imageRows.size() > 0)
            {
                for (ImageRow ir : imageRows)
                {
                    // One line per row that has a scene name: saveFileName, scene name, and 1 or 0
                    // for the in-scene checkbox, for example "p01.jpg,Lobby,1". Rows without a
                    // scene name are skipped.
                    if (null != ir.getSceneName())
                    {
                        StringBuilder sb = new StringBuilder();
                        sb.append(ir.getSaveFileName());
                        sb.append(",");
                        sb.append(ir.getSceneName());
                        sb.append(",");
                        sb.append((ir.getIsCheckedInScene() ? 1 : 0));
                        sb.append("\n");
                        // getBytes uses the platform default charset, which is UTF-8 on Android.
                        byte[] data = sb.toString().getBytes();
                        mmPoi.write(data);
                    }
                }
            }
            mmPoi.close();
        }
        catch (Exception e)
        {
            e.printStackTrace();
            mRootView.hideLoading();
            mRootView.showMessage(mApplication.getString(R.string.upload_fail));
            return;
        }
        String poiOSSPath = projectOSSUrl + "poi.txt";
        OssService.getInstance().asyncPutImageByFile(poiOSSPath, poiPath, new OSSUploadCallback() {
            @Override
            public void onSuccess() {
                KLog.e("上传regular.config完成，开始生成并上传plan.txt");
                uploadPlanList(activateFlag);
            }

            @Override
            public void onFailure(String msg) {
                mRootView.hideLoading();
                mRootView.showMessage(mApplication.getString(R.string.upload_fail));
            }

            @Override
            public void onProgress(long currentSize, long totalSize, int progress) {

            }

            @Override
            public void onStart() {
                KLog.e("开始上传poi.txt");
            }
        });
    }

    //每个绑定了图片的标签写一行位姿矩阵，平移量由标签坐标按平面图比例换算
    private void uploadPlanList(boolean activateFlag)
    {
        long projectUid = factoryProject.getUid();
        float planScale = factoryProject.getPlanScale();
        List<Label> labels = mLabelDb.findLabelsByProjectUid(projectUid, true);
        String projectOSSUrl = factoryProject.getPanoramaOriginOssUrl();
        String lclProjectPath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/BuildScanData/Projects/" + projectUid + "/";
        File fileList = new File(lclProjectPath);
        if (!fileList.exists())
        {
            fileList.mkdirs();
        }
        String planPath = lclProjectPath + "plan.txt";
        File filePlan = new File(planPath);
        try
        {
            if (filePlan.exists())
                filePlan.delete();
            filePlan.createNewFile();
            RandomAccessFile mmPlan = new RandomAccessFile(filePlan, "rwd");
            long cursor = 0;
            mmPlan.seek(cursor);

            if (labels.size() > 0)
            {
                for (Label label : labels)
                {
                    // Labels with no bound image produce no line.
                    if (TextUtils.isEmpty(label.getImageName()))
                    {
                        continue;
                    }
                    // The file base name is everything before the first dot, so "IMG_1.jpg"
                    // becomes "IMG_1.fls".
                    String[] mapStrs = label.getImageName().split("\\.");
                    if (mapStrs.length > 0)
                    {
                        // Sixteen values form an identity matrix whose fourth and eighth entries
                        // hold the translation: x = coordX/100 × scale and y = -coordY/100 ×
                        // scale. With coordX 250, coordY 120 and scale 2 the line is
                        // "IMG_1.fls,1,0,0,5.000000,0,1,0,-2.400000,0,0,1,0,0,0,0,1". Locale.CHINA
                        // keeps '.' as the decimal separator whatever the device locale is.
                        byte[] data = String.format(Locale.CHINA,
                                "%s.fls,1,0,0,%f,0,1,0,%f,0,0,1,0,0,0,0,1\n",
                                mapStrs[0], label.getCoordX() / 100d * planScale, (-label.getCoordY() / 100d) * planScale).getBytes();
                        mmPlan.write(data);
                    }
                }
            }
            mmPlan.close();
        }
        catch (Exception e)
        {
            e.printStackTrace();
            mRootView.hideLoading();
            mRootView.showMessage(mApplication.getString(R.string.upload_fail));
            return;
        }
        String planOSSPath = projectOSSUrl + "plan.txt";
        OssService.getInstance().asyncPutImageByFile(planOSSPath, planPath, new OSSUploadCallback() {
            @Override
            public void onSuccess() {
                KLog.e("上传plan.txt完成，开始生成并上传label.txt");
                uploadLabelList(activateFlag);
            }

            @Override
            public void onFailure(String msg) {
                mRootView.hideLoading();
                mRootView.showMessage(mApplication.getString(R.string.upload_fail));
            }

            @Override
            public void onProgress(long currentSize, long totalSize, int progress) {

            }

            @Override
            public void onStart() {
                KLog.e("plan.txt");
            }
        });
    }

    private void uploadLabelList(boolean activateFlag)
    {
        long projectUid = factoryProject.getUid();
        // Passes false, unlike the other label queries in this class.
        List<Label> labels = mLabelDb.findLabelsByProjectUid(projectUid, false);
        String projectOSSUrl = factoryProject.getPanoramaOriginOssUrl();
        String lclProjectPath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/BuildScanData/Projects/" + projectUid + "/";
        File fileList = new File(lclProjectPath);
        if (!fileList.exists())
        {
            fileList.mkdirs();
        }
        String labelPath = lclProjectPath + "label.txt";
        File fileLabel = new File(labelPath);
        try
        {
            if (fileLabel.exists())
                fileLabel.delete();
            fileLabel.createNewFile();
            RandomAccessFile mmLabel = new RandomAccessFile(fileLabel, "rwd");
            long cursor = 0;
            mmLabel.seek(cursor);

            if (null != labels && labels.size() > 0)
            {
                for (Label label : labels)
                {
                    // One line per label: image name, width and height percent, style,
                    // description, function type and function description, with null descriptions
                    // written as empty fields. A null image name is appended by StringBuilder as
                    // the text "null".
                    StringBuilder sb = new StringBuilder();
                    sb.append(label.getImageName());
                    sb.append(",");
                    sb.append(label.getWidthPercent());
                    sb.append(",");
                    sb.append(label.getHeightPercent());
                    sb.append(",");
                    sb.append(label.getLabelStyle());
                    sb.append(",");
                    sb.append(null != label.getDescription() ? label.getDescription() : "");
                    sb.append(",");
                    sb.append(label.getFunctionType());
                    sb.append(",");
                    sb.append(null != label.getFunctionDescription() ? label.getFunctionDescription() : "");
                    sb.append("\n");
                    byte[] data = sb.toString().getBytes();
                    mmLabel.write(data);
                }
            }
            mmLabel.close();
        }
        catch (Exception e)
        {
            e.printStackTrace();
            mRootView.hideLoading();
            mRootView.showMessage(mApplication.getString(R.string.upload_fail));
            return;
        }
        String labelOSSPath = projectOSSUrl + "label.txt";
        OssService.getInstance().asyncPutImageByFile(labelOSSPath, labelPath, new OSSUploadCallback() {
            @Override
            public void onSuccess() {
                // The activate flag chosen at the start of the chain decides whether it ends in
                // activateSolver or in a plain success message.
                if (activateFlag)
                {
                    KLog.e("上传label.txt完成,开始激活项目");
                    activateSolver();
                }
                else
                {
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
            public void onProgress(long currentSize, long totalSize, int progress) {

            }

            @Override
            public void onStart() {
                KLog.e("开始上传label.txt");
            }
        });
    }

    public void updateProjectFinishedStatus()
    {
        // Sends the project uid as text with three null attributes and false. This method only
        // hides the loading indicator, so the caller is expected to have shown it; on success the
        // project is marked completed and flagged for a profile update.
        mDisposable = mScanApi.modifyProjectAttr(String.valueOf(factoryProject.getUid()), null, null, null,
                false)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .compose(mRootView.life())
                .subscribe(response -> {
                    mRootView.hideLoading();
                    if (response.code == 0) {
                        mRootView.showMessage(mApplication.getString(R.string.upload_success));

                        //标记项目操作完成，资料需要更新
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
     * 刷新列表最后一项的获取进度
     */
    public void notifyDatas() {
        // Rebinds only the last item, with a payload for its fetch progress; on an empty list the
        // position passed is -1.
        mAdapter.notifyItemChanged(mList.size() - 1, "getThetaProgress");
    }

    /**
     * 在列表末尾添加一张图片并刷新
     *
     * @param imageRow 目标图片
     */
    public void addThumb(ImageRow imageRow) {
        // Appends without updating mListMap; the upload-status setters find this row only after
        // getOperationImgList rebuilds the index.
        mList.add(imageRow);
        mAdapter.notifyDataSetChanged();
    }

    /**
     * 停止运行任务（后台网络请求）
     */
    public void terminateRunningTask() {
        // Only the subscription last stored in mDisposable is cancelled; others stay active until
        // their own disposal.
        if (mDisposable != null) {
            KLog.e("running task is terminated!");
            mDisposable.dispose();
            mDisposable = null;
        }
    }

    public void connectToTheta(String targetIp) {
        // Connection needs a saved camera device record; without one the user is told and nothing
        // starts.
        if (!DeviceUtils.getInstance().hasThetaDevice()) {
            mRootView.showMessage(mApplication.getString(R.string.none_device_info));
            return;
        }

        ProgressDialog progressDialog = MyAlertDialog.progressDialog((Activity) mRootView, ProgressDialog.STYLE_SPINNER,
                mApplication.getString(R.string.device_connecting));
        progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialogInterface) {
                if (disposableThetaConnect != null) {
                    disposableThetaConnect.dispose();
                }
            }
        });
        // Back cancels the wait and disposes the task, while touching outside does not close the
        // dialog.
        progressDialog.setCancelable(true);
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.show();

        // The hotspot client list is read on the calling thread before the task starts; with no
        // target IP an empty list ends the attempt at once.
        ArrayList<DeviceInfo> deviceInfoList = WiFiUtil.getHotspotInfoList();
        if (targetIp == null) {
            if (deviceInfoList.isEmpty()) {
                progressDialog.dismiss();
                mRootView.showMessage(mApplication.getString(R.string.no_device_connection));
                return;
            }
        }

        disposableThetaConnect = Observable.create(emitter -> {
            boolean isMatch = false;
            DeviceInfo deviceInfo = DeviceUtils.getInstance().getThetaDevice();

            // With no target IP, the saved device's MAC address is looked up among hotspot
            // clients, and the matching client's IP is saved on the device; no match emits 1. A
            // given IP is saved as it is.
            if (targetIp == null) {
                for (DeviceInfo i : deviceInfoList) {
                    if (i.mac.equals(deviceInfo.mac)) {
                        isMatch = true;
                        deviceInfo.ip = i.ip; //使用热点列表中匹配设备的ip
                        DeviceUtils.getInstance().saveThetaDevice(deviceInfo);
                        break;
                    }
                }

                if (!isMatch) {
                    emitter.onNext(1);
                    return;
                }
            }
            else {
                //使用指定的ip连接设备
                deviceInfo.ip = targetIp;
                DeviceUtils.getInstance().saveThetaDevice(deviceInfo);
            }

            // Checks the connection once per second, at most 10 times, so it waits about 10
            // seconds. It emits 0 when connected (no message), or 2 after the last check. An
            // interrupt during the sleep ends the task without emitting.
            for (int i=0; i<10; i++) {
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
                .subscribe(result -> {
                    progressDialog.dismiss();
                    if (result.equals(1)) {
                        mRootView.showMessage(mApplication.getString(R.string.no_device_matched));
                    } else if (result.equals(2)){
                        mRootView.showMessage(mApplication.getString(R.string.device_scan_timeout));
                    }
                }, error -> {
                    progressDialog.dismiss();
                    KLog.e(error);
                    throwableStr(mActivity, error);
                });
        addDispose(disposableThetaConnect);
    }

    /**
     * Keeps an inserted chunk if it contains at least one digit or dot, and drops it entirely
     * otherwise: "5" and "5x" are kept, "x" is dropped. Used by the note dialog and the unit-price
     * dialog.
     */
    public InputFilter mNumFilter = new InputFilter()
    {
        @Override
        public CharSequence filter(CharSequence source, int start, int end, Spanned dest,
                                   int dstart, int dend) {
            Pattern pattern = Pattern.compile(
                    "[0123456789.]");
            Matcher matcher = pattern.matcher(source.toString());
            if (!matcher.find()) {
                return "";
            }
            return null;
        }
    };

    @Override
    public void onCheckedChanged(boolean checked, int pos) {
        // Saves the row's in-scene flag, which uploadPoiList writes as 1 or 0.
        ImageRow imageRow = mList.get(pos);
        imageRow.setIsCheckedInScene(checked);
        mThetaDao.updateTheta(imageRow);
    }

    public boolean getIsImageAllUploaded()
    {
        // Checks only the rows in mList, so the plan is excluded, and an empty list counts as
        // fully uploaded.
        for (ImageRow r : mList)
        {
            if (!r.getIsOssUpdate())
            {
                return false;
            }
        }
        return true;
    }

    @Override
    public long onLabelAdded(Label label) {
        // A fresh Label carries the project uid and the view's fields, so the database assigns the
        // id when it is saved.
        Label saveLabel = new Label();
        saveLabel.setProjectUid(factoryProject.getUid());
        saveLabel.setImageName(label.getImageName());
        saveLabel.setLabelStyle(label.getLabelStyle());
        saveLabel.setDescription(label.getDescription());
        saveLabel.setWidthPercent(label.getWidthPercent());
        saveLabel.setHeightPercent(label.getHeightPercent());
        saveLabel.setCoordX(label.getCoordX());
        saveLabel.setCoordY(label.getCoordY());
        mLabelDb.saveLabel(saveLabel);
        //与已知标签id集合比较，找出新保存标签的id
        List<Label> labels = mLabelDb.findLabelsByProjectUid(factoryProject.getUid(), true);
        for (Label l : labels)
        {
            if (!mWorkingLabelIdSet.contains(l.getId()))
            {
                mWorkingLabelIdSet.add(l.getId());
                //绑定到img，刷新的都是同一项目的，全刷最简单
                if (null != mWorkingImg)
                {
                    mWorkingImg.setLocationId(l.getId());
                    mThetaDao.updateTheta(mWorkingImg);
                    mAdapter.notifyDataSetChanged();
                    mWorkingImg = null;
                }
                return l.getId();
            }
        }
        return Long.MAX_VALUE;
    }

    @Override
    public void onLabelDataChanged(Label label) {
        // Only the coordinates are copied; the label is expected to exist, since the result is
        // used without a null check.
        Label l = mLabelDb.findLabelById(label.getId());
        l.setCoordX(label.getCoordX());
        l.setCoordY(label.getCoordY());
        mLabelDb.saveLabel(l);
    }

    @Override
    public void onLongPress(long labelId)
    {
        // Offers delete, move and description edits for the long-pressed label, with the popup
        // anchored to the view fl_label_menu_anchor.
        Label l = mLabelDb.findLabelById(labelId);
        ContextThemeWrapper ctx = new ContextThemeWrapper(mActivity, R.style.popupMenuStyle);
        PopupMenu popup = new PopupMenu(ctx, mActivity.findViewById(R.id.fl_label_menu_anchor));

        popup.inflate(R.menu.menu_plan_site_edit);
        popup.setOnMenuItemClickListener(item -> {
            switch (item.getItemId()) {
                case R.id.label_delete:
                    new MaterialDialog.Builder(mActivity)
                            .title(mApplication.getString(R.string.delete_label))
                            .content("Attach Img: " + l.getImageName())
                            .positiveText(mApplication.getString(R.string.dialog_positive_button))
                            .negativeText(mApplication.getString(R.string.cancel))
                            .onPositive((dialog, which) -> {
                                //先删除界面
                                if (mPictureOperationView.deleteLabel(labelId))
                                {
                                    //成功删除再修改数据库解除绑定
                                    addDispose(Observable.create(emitter ->
                                    {
                                        // The plan view removes the label first, and only when it
                                        // reports success is the label deleted from the database
                                        // and its id dropped from the set. Every row bound to it
                                        // is set back to -1, and the project is flagged for a
                                        // profile update; a failure asks the user to fix the site
                                        // first.
                                        mLabelDb.deleteLabel(l);
                                        mWorkingLabelIdSet.remove(labelId);

                                        //删除标签就要连图片的位置也清除掉
                                        for (ImageRow r : mList)
                                        {
                                            if (r.getLocationId() == labelId)
                                            {
                                                r.setLocationId(-1L);
                                                mThetaDao.updateTheta(r);
                                            }
                                        }
                                        emitter.onNext(1);
                                    })
                                            .subscribeOn(Schedulers.io()).compose(mRootView.life())
                                            .observeOn(AndroidSchedulers.mainThread())
                                            .subscribe(result ->
                                                    {
                                                        mAdapter.notifyDataSetChanged();
                                                        factoryProject.setIsProfileNeedUpdate(true);
                                                        mFactoryProjectDb.saveProject(factoryProject);
                                                        EventBus.getDefault().post(new FactoryAutoUploadEvent(6000)); //不在这个类内实现更新，而是交由后台自动执行
                                                    },
                                                    error -> {
                                                        KLog.e(error);
                                                        throwableStr(mActivity, error);
                                                    }
                                            )
                                    );
                                }
                                else
                                {
                                    mRootView.showMessage("删除失败，请先固定站点");
                                }
                            })
                            .show()
                    ;
                    return true;
                case R.id.label_move:
                    new MaterialDialog.Builder(mActivity)
                            .title(mApplication.getString(R.string.change_label_position))
                            .content("Attach Img: " + l.getImageName())
                            .positiveText(mApplication.getString(R.string.dialog_positive_button))
                            .negativeText(mApplication.getString(R.string.cancel))
                            .onPositive((dialog, which) -> {
                                // Move enters the view's reposition mode and shows the confirm
                                // menu only if that mode started; the new coordinates are saved
                                // later through onLabelDataChanged.
                                if (mPictureOperationView.changeLabelPositionStart(labelId))
                                {
                                    mRootView.showConfirmMenu(true);
                                }
                            })
                            .show()
                    ;
                    return true;
                case R.id.label_description:
                    // The current description is prefilled, then 1 to 30 characters are allowed
                    // under mTextFilter, and the text is saved on confirm.
                    String desp = l.getDescription();
                    new MaterialDialog.Builder(mActivity)
                            .title(mApplication.getString(R.string.label_description))
                            .input(mApplication.getString(R.string.input_description_content), desp,
                                    false, new MaterialDialog.InputCallback() {
                                        @Override
                                        public void onInput(@NonNull MaterialDialog dialog, CharSequence input) {
                                        }
                                    }
                            )
                            .inputRange(1, 30)
                            .inputType(InputType.TYPE_CLASS_TEXT)
                            .positiveText(mApplication.getString(R.string.dialog_positive_button))
                            .negativeText(mApplication.getString(R.string.cancel))
                            .onPositive((dialog, which) -> {
                                if (null != dialog.getInputEditText())
                                {
                                    l.setDescription(dialog.getInputEditText().getText().toString());
                                    mLabelDb.saveLabel(l);
                                }
                            })
                            .show()
                            .getInputEditText().setFilters(new InputFilter[]{mTextFilter});
                    return true;
                default:
                    break;
            }
            return false;
        });
        popup.show();
    }

    @Override
    public void onCheckedChanged(long labelId)
    {
        // Passes the checked label's image name to the view, or null when the label no longer
        // exists.
        Label l = mLabelDb.findLabelById(labelId);
        if (null != l)
        {
            mRootView.setCheckedImgName(l.getImageName());
        }
        else
        {
            mRootView.setCheckedImgName(null);
        }
    }
}
