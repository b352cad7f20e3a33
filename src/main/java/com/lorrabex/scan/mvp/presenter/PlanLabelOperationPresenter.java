/*
 * Drives a screen where one project's images are listed and a chosen "working" image is shown in a
 * PictureOperationView for placing and editing labels. Rows are loaded off the main thread into
 * mList, with mListMap indexing them by id. Adapter clicks pick the working image, attach another
 * image to it, open a preview, or set the project's head image. The picture view reports label
 * additions, resizes and long presses back here, and those changes are written through LabelDb.
 * The long-press menu deletes, moves or describes a label and sets its function type, choosing
 * targets from server scenes or from other images in mList. setWorkingProject, setActivity and
 * setPictureOperationView must be called before initAdapter, the list load and the click handlers,
 * because those use the fields unguarded.
 */
package com.lorrabex.scan.mvp.presenter;

import android.app.Activity;
import android.app.Application;
import android.support.annotation.NonNull;
import android.support.v4.util.LongSparseArray;
import android.support.v7.widget.PopupMenu;
import android.text.InputFilter;
import android.text.InputType;
import android.text.Spanned;
import android.view.ContextThemeWrapper;
import android.view.View;

import com.afollestad.materialdialogs.MaterialDialog;
import com.lorrabex.scan.R;
import com.lorrabex.scan.custom.MyAlertDialog;
import com.lorrabex.scan.event.AutoUpPicEvent;
import com.lorrabex.scan.greendao.FactoryProjectDb;
import com.lorrabex.scan.greendao.LabelDb;
import com.lorrabex.scan.greendao.ThetaDao;
import com.lorrabex.scan.greendao.entity.FactoryProject;
import com.lorrabex.scan.greendao.entity.Label;
import com.lorrabex.scan.mvp.contract.PlanLabelOperationContract;
import com.lorrabex.scan.mvp.model.entity.PopupWindowAdapterData;
import com.lorrabex.scan.mvp.model.entity.ProjectType;
import com.lorrabex.scan.mvp.ui.adapter.PlanLabelOperationListAdapter;
import com.lorrabex.scan.retrofit.ScanApi;
import com.lorrabex.scan.retrofit.response.SceneBean;
import com.lorrabex.scan.utils.Util;
import com.lorrabex.scan.widget.PictureOperationView;
import com.jess.arms.di.scope.ActivityScope;
import com.jess.arms.integration.AppManager;
import com.jess.arms.mvp.BasePresenter;
import com.jess.arms.widget.imageloader.ImageLoader;
import com.socks.library.KLog;
import com.jalnevo.bean.ImageRow;
import com.jalnevo.listener.DialogListener;
import com.jalnevo.mvp.ui.activity.GLPhotoActivity;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.inject.Inject;

import me.jessyan.rxerrorhandler.core.RxErrorHandler;

import org.simple.eventbus.EventBus;

/**
 * Bound to one activity's lifetime through ActivityScope; it implements the adapter's click
 * listeners and the picture view's label listeners, so all of those callbacks arrive at this
 * instance.
 */
@ActivityScope
public class PlanLabelOperationPresenter extends BasePresenter<PlanLabelOperationContract.Model, PlanLabelOperationContract.View>
        implements PlanLabelOperationListAdapter.OnItemClickListener, PlanLabelOperationListAdapter.OnItemLongClickListener,
        PictureOperationView.OnLabelChangedListener, PictureOperationView.OnLabelClickedListener {
    /**
     * Handed to the adapter in initAdapter and only changed in place with clear and addAll, never
     * reassigned, so the adapter and this class keep working on the same list object.
     */
    private List<ImageRow> mList = new ArrayList<>();
    /**
     * Keyed by image id, with the position of that row in mList as the value; rebuilt together
     * with mList on each reload.
     */
    private LongSparseArray<Integer> mListMap = new LongSparseArray<>();
    private RxErrorHandler mErrorHandler;
    private PlanLabelOperationListAdapter mAdapter;
    private Application mApplication;
    private ImageLoader mImageLoader;//用于加载图片的管理类
    private AppManager mAppManager;
    private ScanApi mScanApi;
    /**
     * The image picked through clickMark to be attached to the working image; saveMarkMessage
     * reads its save file name.
     */
    private ImageRow mAttachedImg = null;//得到的定位图
    /**
     * Null until an image thumbnail is clicked; clickMark and addLabel refuse to act while it is
     * null.
     */
    private ImageRow mWorkingImg = null;//当前缩略图
    /**
     * Disposed and cleared in both onDestroy and terminateRunningTask.
     */
    private Disposable mDisposable;
    private ThetaDao mThetaDao;
    private LabelDb mLabelDb;
    private FactoryProjectDb mFactoryProjectDb;
    /**
     * Set through setWorkingProject; initAdapter passes it to the adapter and the list load reads
     * its uid, so it must be set before either runs.
     */
    private FactoryProject factoryProject = null;
    private PictureOperationView mPictureOperationView;

    private Activity mActivity;
    /**
     * The click handlers, addLabel and the label callbacks call this view without a null check, so
     * it must be set before the list can be clicked.
     */
    public void setPictureOperationView(PictureOperationView pictureOperationView) {
        mPictureOperationView = pictureOperationView;
    }
    /**
     * Used as the context for the preview launch, the label popup menu and every MaterialDialog
     * here.
     */
    public void setActivity(Activity activity) {
        mActivity = activity;
    }
    /**
     * Injected collaborators are stored, and the three database helpers are created here as plain
     * new instances.
     */
    @Inject
    public PlanLabelOperationPresenter(PlanLabelOperationContract.Model model, PlanLabelOperationContract.View rootView
            , RxErrorHandler handler, Application application
            , ImageLoader imageLoader, AppManager appManager, ScanApi scanApi) {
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
     * Disposes the tracked task, drops the injected references and calls mAdapter.unDispose
     * without a null check, so initAdapter must have run before the presenter is destroyed.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        this.mErrorHandler = null;
        this.mAppManager = null;
        this.mImageLoader = null;
        this.mApplication = null;
        if (null != mDisposable) {
            mDisposable.dispose();
        }
        this.mDisposable = null;
        mAdapter.unDispose();
    }

    /**
     * Builds the adapter only on the first call, and later calls do nothing. The adapter receives
     * the factoryProject current at that moment, so setWorkingProject has to come first.
     */
    public void initAdapter() {
        //核心代码,此处拼装一个adapter
        if (null == mAdapter) {
            mAdapter = new PlanLabelOperationListAdapter(mApplication, mList, factoryProject, mImageLoader);
            mAdapter.setOnItemClickListener(this);
            mAdapter.setOnItemLongClickListener(this);
            mRootView.setAdapter(mAdapter);//设置adapter
        }
    }
    public void setWorkingProject(FactoryProject project) {
        this.factoryProject = project;
    }
    public FactoryProject getWorkingProject() {
        return this.factoryProject;
    }
    
    /**
     * Loads the rows that getThetasByProjectUidExceptPlan returns for the working project's uid.
     * The query runs on the io scheduler and the result is applied on the main thread. Errors are
     * only printed, so the list keeps its previous contents.
     */
    public void getOperationImgList() {
        addDispose(Observable.create(new ObservableOnSubscribe<List<ImageRow>>() {
                    @Override
                    public void subscribe(ObservableEmitter<List<ImageRow>> e) throws Exception {
                        // This runs on the io scheduler and only loads the rows. mList and mListMap
                        // are rebuilt in one pass on the main thread, so mListMap always maps an
                        // image id to its current index in mList.
                        List<ImageRow> tempList = mThetaDao.getThetasByProjectUidExceptPlan(factoryProject.getUid());
                        e.onNext(tempList);
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(new Consumer<List<ImageRow>>() {
                    @Override
                    public void accept(List<ImageRow> rows) throws Exception {
                        // The list is refilled in place instead of replaced, so the adapter keeps
                        // referring to the same object.
                        mList.clear();
                        mList.addAll(rows);
                        mListMap.clear();
                        for (int i = 0; i < mList.size(); i++) {
                            KLog.d("getLocalProjectThetaData: " + mList.size() + " " + mList.get(i).getOriginalFileName());
                            // For example, rows with ids 7, 9 and 12 give the entries 7→0, 9→1 and
                            // 12→2.
                            mListMap.put(mList.get(i).getId(), i);
                        }
                        mAdapter.notifyDataSetChanged();
                        // Posted after every successful reload, once the adapter has been told
                        // about the new rows.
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
     * Attaches a list image to the working image. Outside select-point mode it records the image
     * and asks the view to mark it by original file name. In select-point mode it only swaps the
     * attached image when the view is in just-for-get-position mode and a different id is clicked.
     */
    public void clickMark(int position) {
        if (mWorkingImg == null) {
            mRootView.showMessage(mApplication.getString(R.string.please_choose_base_map));
            return;
        }
        // The match is made by original file name, so clicking the row that is already the working
        // image is refused with the acquire-fail message.
        if (mWorkingImg.getOriginalFileName().equals(mList.get(position).getOriginalFileName())) {
            mRootView.showMessage(mApplication.getString(R.string.acquire_fail));
            return;
        }

        if (!mPictureOperationView.getIsSelectPointMode()) {
            mAttachedImg = mList.get(position);
            mRootView.mark(mAttachedImg.getOriginalFileName());
        } else {
            //选位置，显示拉框
            if (mPictureOperationView.getIsJustForGetPosition()
                    && !mAttachedImg.getId().equals(mList.get(position).getId())/*点不同*/) {
                mAttachedImg = mList.get(position);
                mPictureOperationView.setFlagNameInGetPosMode(mAttachedImg.getOriginalFileName());
            }
        }
    }
    
    /**
     * Returns false without starting anything when the view is in select-point mode or no working
     * image is chosen. Otherwise it hands dObj to addLabelStart and returns true.
     */
    public boolean addLabel(String dObj) {
        if (mPictureOperationView.getIsSelectPointMode()) {
            return false;
        }
        if (mWorkingImg == null) {   //需要先选中一张底图
            mRootView.showMessage(mApplication.getString(R.string.please_choose_base_map));
            return false;
        }
        mPictureOperationView.addLabelStart(dObj, false);
        return true;
    }


    /**
     * Ignores clicks on rows that are still loading, then dispatches on the id of the clicked
     * child view.
     */
    @Override
    public void onItemClick(View view, int position) {
        KLog.e("robin test :  click!!!");
        if (mList.get(position).getIsLoadingTheta()) {
            KLog.e("item is loading, please wait for finished!");
        } else {
            //具体的操作
            switch (view.getId()) {
                case R.id.imageView:
                    //图片编辑：添加标记，类似水印
                    if (!mPictureOperationView.getIsSelectPointMode()) {
                        KLog.e("robin test : imageView click!!!");
                        // Choosing a working image loads its labels by project uid and save file
                        // name and records their ids. onLabelAdded later needs those ids to tell
                        // which stored label is the new one.
                        mWorkingImg = mList.get(position);
                        List<Label> labels = mLabelDb.findLabelsByProjectUidAndImageName(mWorkingImg.getProjectUid(), mWorkingImg.getSaveFileName(), false);
                        // The set is cleared first so that it holds only the ids of labels on the
                        // newly chosen image.
                        mWorkingLabelIdSet.clear();
                        if (labels != null) {
                            for (Label label : labels) {
                                mWorkingLabelIdSet.add(label.getId());
                            }
                        }
                      mPictureOperationView.inputOperationPicture(mWorkingImg, labels);
                        mRootView.setWorkingImgName(mList.get(position).getSaveFileName());
                    }

                    break;
                case R.id.btn_preview:
                    KLog.e("robin test : preview click!!!");
                    ImageRow imageRow = mList.get(position);
                    // Opens the panorama preview with the row's original file name and file path.
                    GLPhotoActivity.startActivity(mActivity,
                            imageRow.getOriginalFileName(),
                            imageRow.getFilePath());
                    break;
                case R.id.btn_mark:
                    KLog.e("robin test : mark click!!!");
                    clickMark(position);
                    break;
                default:
                    KLog.e("robin test : item click!!!");
                    break;
            }
        }
    }

    /**
     * Only thumbnail long clicks on master-type projects do anything. After confirmation the row
     * becomes the head image in the view, in the in-memory project and in the adapter refresh.
     */
    @Override
    public void onItemLongClick(View view, final int position) {
        KLog.e("robin test : long click!!!");
        if (mList.get(position).getIsLoadingTheta()) {
            KLog.e("item is loading, please wait for finished!");
        } else {
            switch (view.getId()) {
                case R.id.imageView:
                    // Compares the stored int with the enum ordinal, so the stored value depends
                    // on the declaration order of ProjectType.
                    if(factoryProject.getProjectType() == ProjectType.PROJECT_TYPE_MASTER.ordinal()){
                        KLog.e("robin test : imageView long click!!!");
                        // Casts the root view to Activity, so this requires the view
                        // implementation to be an Activity.
                        MyAlertDialog.chooseDialog((Activity) mRootView,
                                R.string.set_head_img,
                                mApplication.getString(R.string.current_original_point_will_be_covered),//当前原点将会被覆盖
                                new DialogListener() {
                                    @Override
                                    public void okListener() {
                                        // position is read only when the user confirms, so it
                                        // indexes whatever mList holds at that moment.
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
                default:
                    KLog.e("robin test : no use view long click!!!");
                    break;
            }
        }
    }


    /**
     * Requires both mWorkingImg and mAttachedImg to be set. It stores the attached image's save
     * file name and the two percentage strings on the working image, flags it as tagged and
     * persists it with updateTheta.
     */
    public void saveMarkMessage(String scalePercentageW, String scalePercentageH) {
        mWorkingImg.setAttachImageName(mAttachedImg.getSaveFileName());
        mWorkingImg.setWPercent(scalePercentageW);
        mWorkingImg.setHPercent(scalePercentageH);
        mWorkingImg.setHasTag(true);
        mThetaDao.updateTheta(mWorkingImg);
        KLog.e("robin test workingImg:" + mWorkingImg.getSaveFileName() + ",attrachedImg:" + mAttachedImg.getSaveFileName() + ", wp:" + scalePercentageW + ",hp:" + scalePercentageH);
    }

    public void setHeadImgToAdapter(String saveFileName) {
        mAdapter.setHeadImg(saveFileName);
    }
    public void notifyDatas() {
        // Refreshes only the last row, passing the payload "getThetaProgress" so the adapter can
        // do a partial bind.
        mAdapter.notifyItemChanged(mList.size() - 1, "getThetaProgress");
    }

    /**
     * Clears the field after disposing, so a second call finds nothing and does nothing.
     */
    public void terminateRunningTask() {
        if (mDisposable != null) {
            KLog.e("running task is terminated!");
            mDisposable.dispose();
            mDisposable = null;
        }

    }

    /**
     * Maps a label option id to its image file name; filled by initLabelOptionsData.
     */
    private Map<String, String> mLabelImagesMap = new HashMap<>();
    /**
     * Ids of the labels already stored for the working image; onLabelAdded compares a fresh query
     * against it to find a new id.
     */
    private HashSet<Long> mWorkingLabelIdSet = new HashSet<>();
    /**
     * Rejects an inserted chunk as a whole when it holds any character from the class, which
     * covers ASCII and full-width punctuation and a space. Returning "" drops the chunk, and
     * returning null keeps it unchanged. For example, typing "ab" is accepted, while pasting "a b"
     * inserts nothing.
     */
    private InputFilter mTextFilter = new InputFilter() {
        @Override
        public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
            String speChat="[`~!@#$%^&*()+=|{}':;',\\[\\].<>/?~！@#￥%……&*（）——+|{}【】‘；：”“’。，、？ ]";
            Pattern pattern = Pattern.compile(speChat);
            Matcher matcher = pattern.matcher(source.toString());
            if (matcher.find()) {
                return "";
            }
            return null;
        }
    };
    /**
     * Parallel to mNoteDatasMap: entry i of the note list came from mList at index
     * mNoteDatasMap.get(i).
     */
    private List<PopupWindowAdapterData> mNoteDatas = new ArrayList<>();
    private List<Integer> mNoteDatasMap = new ArrayList<>();
    /**
     * Rebuilds both parallel lists from rows whose note is not null. For example, notes null, "A",
     * "B" at rows 0 to 2 give notes [A, B] and the map [1, 2].
     */
    public List<PopupWindowAdapterData> getNoteDataList() {
        mNoteDatas.clear();
        mNoteDatasMap.clear();
        for (int i = 0; i < mList.size(); i++) {
            String note = mList.get(i).getNote();
            if (note != null) {
                mNoteDatas.add(
                        new PopupWindowAdapterData(
                                mList.get(i).getNote(), false));
                mNoteDatasMap.add(i);
            }

        }
        return  mNoteDatas;
    }
    /**
     * Translates a position in the note popup into an mList index, such as 1 → 2 in the example
     * above. It is only valid after getNoteDataList and before mList changes.
     */
    public int getPositionInImageList(int position) {
        return mNoteDatasMap.get(position);
    }

    /**
     * Appends without clearing, so each call adds five more entries to mLabelOptionDatas, while
     * mLabelImagesMap just overwrites the same five keys.
     */
    public void initLabelOptionsData() {
        // Name, option id, image file name, drawable resource id
        String[][] options = new String[][]{
                {"LabelHotPoint"    , "1", "label_hot_point.png"    , String.valueOf(R.drawable.label_hot_point)},
                {"LabelForward"     , "2", "label_forward.png"      , String.valueOf(R.drawable.label_forward)},
                {"LabelTurnLeft"    , "3", "label_turn_left.png"    , String.valueOf(R.drawable.label_turn_left)},
                {"LabelTurnRight"   , "4", "label_turn_right.png"   , String.valueOf(R.drawable.label_turn_right)},
                {"LabelCircle"      , "5", "label_circle.png"       , String.valueOf(R.drawable.label_circle)}
        };

        for (String[] option : options) {
            // The drawable id string is passed first and the option id second; the option id is
            // also the key into mLabelImagesMap.
            mLabelOptionDatas.add(new PopupWindowAdapterData(option[3], option[1]));
            mLabelImagesMap.put(option[1], option[2]);
        }
    }

    /**
     * All field initializers run at construction, so declaring this list below the method that
     * fills it makes no difference.
     */
    private List<PopupWindowAdapterData> mLabelOptionDatas = new ArrayList<>();
    /**
     * Returns the live list and map, so callers see later additions.
     */
    public List<PopupWindowAdapterData> getLabelOptionDatas() {
        return mLabelOptionDatas;
    }
    public Map<String, String> getLabelImagesMap() {
        return mLabelImagesMap;
    }

    /**
     * Re-reads the stored label by id and copies only the width and height percentages from the
     * reported one. Any other changed fields on the passed label are not written.
     */
    @Override
    public void onLabelDataChanged(Label label) {
        Label dbLabel = mLabelDb.findLabelById(label.getId());
        dbLabel.setWidthPercent(label.getWidthPercent());
        dbLabel.setHeightPercent(label.getHeightPercent());
        mLabelDb.saveLabel(dbLabel);
    }

    /**
     * Saves a fresh Label built from six fields of the reported one, then finds its id by querying
     * the working image's labels for an id not yet in mWorkingLabelIdSet. For example, with the
     * set {4, 5} and a query returning 4, 5 and 8, it adds and returns 8. It returns
     * Long.MAX_VALUE when no new id turns up.
     */
    @Override
    public long onLabelAdded(Label label) {
        Label addedLabel = new Label();
        addedLabel.setProjectUid(label.getProjectUid());
        addedLabel.setImageName(label.getImageName());
        addedLabel.setLabelStyle(label.getLabelStyle());
        addedLabel.setDescription(label.getDescription());
        addedLabel.setWidthPercent(label.getWidthPercent());
        addedLabel.setHeightPercent(label.getHeightPercent());
        mLabelDb.saveLabel(addedLabel);
        // The newly saved label is the one whose id is not yet known
        List<Label> labels = mLabelDb.findLabelsByProjectUidAndImageName(mWorkingImg.getProjectUid(), mWorkingImg.getSaveFileName(), false);
        for (Label l : labels) {
            if (!mWorkingLabelIdSet.contains(l.getId())) {
                mWorkingLabelIdSet.add(l.getId());
                return l.getId();
            }
        }
        return Long.MAX_VALUE;
    }

    /**
     * Int codes stored in a label's function type. The menu here only pre-checks and handles 0 to
     * 2.
     */
    private interface FunctionType {
        int DO_NOTHING = 0;
        int SWITCH_SCENE = 1;
        int SWITCH_HOTSPOT = 2;
        int SWITCH_BGM = 3;
        int JUMP_LINK = 4;
        int POPUP_TEXT = 5;
    }

    @Override
    public void onLabelDeleted(Label label) {
    }

    @Override 
    public void onLongPress(long labelId) {
        final Label label = mLabelDb.findLabelById(labelId);
        ContextThemeWrapper wrapper = new ContextThemeWrapper(mActivity, R.style.popupMenuStyle);
        PopupMenu popupMenu = new PopupMenu(wrapper, mActivity.findViewById(R.id.fl_label_menu_anchor));
        popupMenu.inflate(R.menu.menu_label_edit);
        // Pre-checks the menu item that matches the label's stored function type.
        switch (label.getFunctionType()) {
            case FunctionType.SWITCH_SCENE:
                popupMenu.getMenu().findItem(R.id.function_type_switch_scene).setChecked(true);
                break;

            case FunctionType.SWITCH_HOTSPOT:
                popupMenu.getMenu().findItem(R.id.function_type_switch_hotspot).setChecked(true);
                break;

            // default falls through into DO_NOTHING, so any other stored code, such as 3 to 5,
            // shows "do nothing" as checked.
            default:
                KLog.e("default");
            case FunctionType.DO_NOTHING:
                KLog.e("0");
                popupMenu.getMenu().findItem(R.id.function_type_do_nothing).setChecked(true);
                break; 
        }
        popupMenu.setOnMenuItemClickListener(item -> {
            switch (item.getItemId()) {
                case R.id.label_delete:
                    new MaterialDialog.Builder(mActivity)
                            .title(mApplication.getString(R.string.delete_label))
                            .content("Description: " + label.getDescription())  //描述
                            .positiveText(mApplication.getString(R.string.dialog_positive_button))  //确认
                            .negativeText(mApplication.getString(R.string.cancel))  //取消
                            .onPositive((dialog, which) -> {
                                // The label is removed from the view, then from the database, then
                                // from the id set, which keeps onLabelAdded's id comparison in
                                // step with storage.
                                mPictureOperationView.deleteLabel(labelId);
                                mLabelDb.deleteLabel(label);
                                mWorkingLabelIdSet.remove(labelId);
                            })
                            .show();
                    return true;

                case R.id.label_move:
                    new MaterialDialog.Builder(mActivity)
                            .title(mApplication.getString(R.string.change_label_position))  //更换标签位置
                            .content("Description: " + label.getDescription())  //描述
                            .positiveText(mApplication.getString(R.string.dialog_positive_button))  //确认
                            .negativeText(mApplication.getString(R.string.cancel))  //取消
                            .onPositive((dialog, which) -> {
                                // The confirm menu appears only if the view accepts the start of a
                                // move.
                                if (mPictureOperationView.changeLabelPositionStart(labelId)) {
                                    mRootView.showConfirmMenu(true);  //移动
                                }
                            })
                            .show();
                    return true;

                case R.id.label_description:
                    String description = label.getDescription();
                    // Prefilled with the current description and limited to 1 to 30 characters of
                    // plain text. setFilters on the shown edit text replaces any filters it had
                    // with mTextFilter alone.
                    new MaterialDialog.Builder(mActivity)
                            .title(mApplication.getString(R.string.label_description))  //标签描述
                            .input(mApplication.getString(R.string.input_description_content), description, false,  //输入描述内容
                                    new MaterialDialog.InputCallback() {
                                        @Override
                                        public void onInput(@NonNull MaterialDialog dialog, CharSequence input) {}
                                    })
                            .inputRange(1, 30).inputType(InputType.TYPE_CLASS_TEXT)
                            .positiveText(mApplication.getString(R.string.dialog_positive_button))  //确认
                            .negativeText(mApplication.getString(R.string.cancel))  //取消
                            .onPositive((dialog, which) -> {
                                if (dialog.getInputEditText() != null) {
                                    // The description is saved only on the positive button; the
                                    // per-input callback does nothing.
                                    label.setDescription(dialog.getInputEditText().getText().toString());
                                    mLabelDb.saveLabel(label);
                                }
                            })
                            .show()
                            .getInputEditText()
                            .setFilters(new InputFilter[] {mTextFilter});
                    return true;

                case R.id.function_type_do_nothing:
                    // Each function-type choice is saved at once. The scene and hotspot choices
                    // then open the target picker.
                    label.setFunctionType(FunctionType.DO_NOTHING);
                    mLabelDb.saveLabel(label);
                    return true;

                case R.id.function_type_switch_scene:
                    label.setFunctionType(FunctionType.SWITCH_SCENE);
                    mLabelDb.saveLabel(label);
                    doFunctionDescriptionClicked(label);
                    return true;

                case R.id.function_type_switch_hotspot:
                    label.setFunctionType(FunctionType.SWITCH_HOTSPOT);
                    mLabelDb.saveLabel(label);
                    doFunctionDescriptionClicked(label);
                    return true;

                case R.id.label_function_description:
                    doFunctionDescriptionClicked(label);
                    return true;

                default:
                    return false;
            }
        });
        popupMenu.show();
    }

    @Override
    public void onTrebleTab(long labelId) {
    }

    @Override
    public void onDoubleTab(long labelId) {
    }
    
    /**
     * Lets the user pick the target for a label's function type. Scene labels choose from server
     * scenes and hotspot labels choose from other images in mList. Other types do nothing.
     */
    private void doFunctionDescriptionClicked(Label label) {
        switch (label.getFunctionType()) {
            case FunctionType.SWITCH_SCENE:
                // Without a network it returns silently, leaving the saved type without a new
                // target.
                if (!Util.checkNetwork(mApplication)) { return; }
                mRootView.showLoading();
                addDispose(mScanApi
                .getModelScenes(factoryProject.getUid())
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(response -> {
                    mRootView.hideLoading();
                    // Code 0 means success; any other code shows the server's message.
                    if (response.code == 0) {
                        final List<SceneBean> scenes = response.data;
                        if (scenes != null && scenes.size() > 0) {
                            // A missing or non-numeric stored description leaves -1, so
                            // getScenesCheckedIndex normally finds no match and no scene is
                            // pre-checked. For example, "42" pre-checks the scene whose slave
                            // model uid is 42.
                            long functionDescription = -1;
                            try {
                                functionDescription = Long.valueOf(label.getFunctionDescription());
                            } catch (Exception e) {
                            }
                            new MaterialDialog.Builder(mActivity)
                            .items(response.data)
                            .itemsCallbackSingleChoice(
                            getScenesCheckedIndex(scenes, functionDescription),
                            (dialog, itemView, which, text) -> {
                                // Stores the chosen scene's slave model uid as a decimal string,
                                // the same form the parse above reads back.
                                label.setFunctionDescription(String.valueOf(scenes.get(which).getSlaveModelUid()));
                                mLabelDb.saveLabel(label);
                                return true;
                            })
                            .show();
                        } else {
                            // Shown when the server returns an empty or null scene list.
                            mRootView.showMessage("请先添加关联场景");
                        }
                    } else {
                        mRootView.showMessage(response.getMsg());
                    }
                }, throwable -> {
                    mRootView.hideLoading();
                    throwableStr(mApplication, throwable);
                }));
                break;

            case FunctionType.SWITCH_HOTSPOT:
                // Builds two parallel lists from images other than the label's own that have a
                // scene name: scene names for display and original file names for the saved value.
                List<String> imagesNameList = new ArrayList<>();
                List<String> originalNamesList = new ArrayList<>();
                if (mList.size() > 0 ) {
                    mRootView.showLoading();
                    for (ImageRow image : mList) {
                        if (!image.getSaveFileName().equals(label.getImageName())
                                && image.getSceneName() != null) {
                            imagesNameList.add(image.getSceneName());
                            originalNamesList.add(image.getOriginalFileName());
                        }
                    }
                    mRootView.hideLoading();
                }
                // Shown even when no image qualifies, and -1 pre-checks nothing.
                new MaterialDialog.Builder(mActivity)
                .items(imagesNameList)
                .itemsCallbackSingleChoice(-1,
                (dialog, itemView, position, text) -> {
                    // Saves the original file name without its extension, for example
                    // "room_01.jpg" becomes "room_01".
                    label.setFunctionDescription(originalNamesList.get(position).substring(
                    0, originalNamesList.get(position).lastIndexOf(".")));
                    mLabelDb.saveLabel(label);
                    return true;
                })
                .show();
                break;
        }
    }

    /**
     * Linear scan that returns the index of the first scene whose slave model uid equals the
     * value, or -1 when none does.
     */
    private int getScenesCheckedIndex(List<SceneBean> scenes, long functionDescription) {
        for (int i = 0; i < scenes.size(); i++) {
            if (scenes.get(i).getSlaveModelUid() == functionDescription) {
                return i;
            }
        }
        return -1;
    }
}
