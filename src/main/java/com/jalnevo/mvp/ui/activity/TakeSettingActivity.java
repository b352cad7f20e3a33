/*
 * Shows a camera's capture settings and lets the user change them. On start it reads the camera
 * model, version, header and IP from the launching intent and fills two model-keyed tables of
 * display labels and enum values. It then starts three GetThetaResultTask queries for remaining
 * images, battery and media format. Each task reports back through getState with its request code,
 * which updates the views and the cached type, size and list positions. Picking a new entry in the
 * type or size dialog sends a SET_MEDIA_FORMAT task with both cached values, and every started
 * task is kept so that onDestroy can cancel the ones still running.
 */
package com.jalnevo.mvp.ui.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.OnClick;

import com.lorrabex.scan.R;
import com.lorrabex.scan.base.BaseActivity;
import com.lorrabex.scan.custom.MyAlertDialog;
import com.lorrabex.scan.utils.DeviceUtils;
import com.jess.arms.di.component.AppComponent;
import com.jess.arms.widget.imageloader.ImageLoader;
import com.socks.library.KLog;
import com.jalnevo.listener.GetStateListener;
import com.jalnevo.model.MediaFormat;
import com.jalnevo.model.MediaSize;
import com.jalnevo.model.MediaType;
import com.jalnevo.task.GetThetaResultTask;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TakeSettingActivity extends BaseActivity implements GetStateListener{

    /**
     * Request codes given to GetThetaResultTask and passed back to getState as its type argument,
     * which picks the branch that handles the result.
     */
    public static final int SURPLUS_IMAGE = 1;
    public static final int ELECTRITY = 2;
    public static final int GET_MEDIA_FORMAT = 3;
    public static final int SET_MEDIA_FORMAT = 4;

    // media type
    private final Map<String, Object[]> mMediaTypeDispItemsKVMap = new HashMap<>();
    // media size
    private final Map<String, Object[]> mMediaSizeDispItemsKVMap = new HashMap<>();

    //-----------------------------------------------------------------------
    // Z1 : Media Size
    //-----------------------------------------------------------------------
    private final String[] imageSizeItemsZ1Disp = new String[] {
            "6720 x 3360"};
    /**
     * Holds the values matching the display labels above by index, so a position chosen in the
     * dialog selects both the label and the value.
     */
    private final MediaSize[] imageSizeItemsZ1Value = new MediaSize[] {
            MediaSize.IMAGE_SIZE_6720x3360};
    /**
     * Each items pair holds the labels at index 0 and the values at index 1; clicks and getState
     * cast these two slots back to String[] and the enum array.
     */
    private final Object[] imageSizeItemsZ1 = {imageSizeItemsZ1Disp, imageSizeItemsZ1Value};
    //-----------------------------------------------------------------------
    // V : Media Size
    //-----------------------------------------------------------------------
    private final String[] imageSizeItemsVDisp = new String[] {
            "5376 x 2688"};
    private final MediaSize[] imageSizeItemsVValue = new MediaSize[] {
            MediaSize.IMAGE_SIZE_5376x2688};
    private final Object[] imageSizeItemsV = {imageSizeItemsVDisp, imageSizeItemsVValue};

    //-----------------------------------------------------------------------
    // Z1 : Media Type
    //-----------------------------------------------------------------------
    private final String[] imageTypeItemsZ1Disp = new String[] {"jpeg", "raw+jpeg"};
    private final MediaType[] imageTypeItemsZ1Value = new MediaType[] {
            MediaType.IMAGE_TYPE_JPEG, MediaType.IMAGE_TYPE_RAW_PLUS};
    /**
     * Declared as Object[][], but it is stored in the same Object[] map and read through the same
     * two slots as the other pairs.
     */
    private final Object[][] imageTypeItemsZ1 = {
                imageTypeItemsZ1Disp, imageTypeItemsZ1Value};

    //-----------------------------------------------------------------------
    // V : Media Type
    //-----------------------------------------------------------------------
    private final String[] imageTypeItemsVDisp = new String[] {"jpeg"};
    private final MediaType[] imageTypeItemsVValue = new MediaType[] {
            MediaType.IMAGE_TYPE_JPEG};
    private final Object[] imageTypeItemsV = {imageTypeItemsVDisp, imageTypeItemsVValue};

    /**
     * Compared with the part of the battery result before the '#' to choose the battery icon.
     */
    private static final String CHARGING = "charging";
    private static final String DISCONNECT = "disconnect";
    ImageLoader mImageLoader;
    @BindView(R.id.residual_num_text)
    TextView residualText;
    @BindView(R.id.battery_power_img)
    ImageView batteryPowerImg;
    @BindView(R.id.media_type_text)
    TextView mediaTypeText;
    @BindView(R.id.media_size_text)
    TextView mediaSizeText;
    @BindView(R.id.level)
    TextView levelTv;
    @BindView(R.id.switch_camera_preview)
    Switch switchCameraPreview;

    private GetThetaResultTask mGetThetaResultTask;
    private AlertDialog itemDialog;
    /**
     * A value of -1 means the position is not yet known; it is set from a GET_MEDIA_FORMAT result
     * or worked out from the cached value when a dialog first opens.
     */
    private int mediaTypePos = -1;
    private int mediaSizePos = -1;
    private String thetaVersion, thetaModel;
    private String thetaHeader;
    private String thetaIp;
    /**
     * Every task this screen starts is added here so that onDestroy can reach all of them, because
     * mGetThetaResultTask only keeps the most recent one.
     */
    private List<GetThetaResultTask> taskList = new ArrayList<>();
    /**
     * These defaults stand until the camera reports its format, and both are always sent together
     * in a SET_MEDIA_FORMAT request.
     */
    private MediaType cacheMediaType = MediaType.IMAGE_TYPE_JPEG;
    private MediaSize cacheMediaSize = MediaSize.IMAGE_SIZE_5376x2688;

    @Override
    public void setupActivityComponent(AppComponent appComponent) {
        mImageLoader = appComponent.imageLoader();
    }

    /**
     * 初始化视图
     */
    @Override
    public int initView(Bundle savedInstanceState) {
        return R.layout.activity_take_setting_layout;
    }


    @Override
    public void initData(Bundle savedInstanceState) {
        setToolTitle(R.string.take_setting);
        initLocalSettings();
        thetaVersion = getIntent().getStringExtra("thetaVersion");
        thetaModel = getIntent().getStringExtra("thetaModel");
        thetaHeader = getIntent().getStringExtra("thetaHeader");
        thetaIp = getIntent().getStringExtra("thetaIp");
        // The tables are filled before any task starts, because the task callbacks and the click
        // handlers look up thetaModel in them.
        initMediaItemsMap();
        getResult();
    }

    /**
     * init camera live setting
     */
    private void initLocalSettings() {
        // The stored value is applied before the listener is attached, so setting the initial
        // state does not write it back through saveShowLive.
        switchCameraPreview.setChecked(DeviceUtils.getInstance().isShowLive());
        switchCameraPreview.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                DeviceUtils.getInstance().saveShowLive(isChecked);
            }
        });
    }

    private void initMediaItemsMap() {
        // media type
        mMediaTypeDispItemsKVMap.put("RICOH THETA V", imageTypeItemsV);
        mMediaTypeDispItemsKVMap.put("RICOH THETA Z1", imageTypeItemsZ1);

        // media size
        mMediaSizeDispItemsKVMap.put("RICOH THETA V", imageSizeItemsV);
        mMediaSizeDispItemsKVMap.put("RICOH THETA Z1", imageSizeItemsZ1);
    }

    @OnClick({R.id.media_size_layout, R.id.media_type_layout})
    void clicks(View view) {
        // Without a thetaModel extra there is no table to show, so the clicks are ignored.
        if (thetaModel == null) {
            return;
        }
        switch (view.getId()) {
            case R.id.media_type_layout:
                // default if not set
                if (mediaTypePos < 0) {
                    mediaTypePos = 0;
                    for (int i = 0; i <
                            ((MediaType[]) mMediaTypeDispItemsKVMap.get(thetaModel)[1]).length; i ++) {
                        if (((MediaType[]) mMediaTypeDispItemsKVMap.get(thetaModel)[1])[i] ==
                                cacheMediaType) {
                            mediaTypePos = i;
                            break;
                        }
                    }
                }
                itemDialog = MyAlertDialog.itemDialog(this,
                        (String[]) mMediaTypeDispItemsKVMap.get(thetaModel)[0],
                        mediaTypePos,new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Choosing the entry that is already checked only closes the
                                // dialog and sends nothing.
                                if (mediaTypePos != which) {
                                    // The value is taken from the same index as the label the user
                                    // tapped, and the current cached size is sent along with it
                                    // because the set request carries both.
                                    cacheMediaType = ((MediaType[]) mMediaTypeDispItemsKVMap.get(thetaModel)[1])[which];
                                    mediaTypePos = which;
                                    mGetThetaResultTask = new GetThetaResultTask(TakeSettingActivity.this, SET_MEDIA_FORMAT,
                                            cacheMediaType, cacheMediaSize, TakeSettingActivity.this, thetaVersion, thetaHeader);
                                    mGetThetaResultTask.execute(thetaIp);
                                    taskList.add(mGetThetaResultTask);
                                }
                                itemDialog.dismiss();

                            }
                        });
                itemDialog.show();
                break;
            case R.id.media_size_layout:
                // default if not set
                if (mediaSizePos < 0) {
                    mediaSizePos = 0;
                    for (int i = 0; i <
                            ((MediaSize[]) mMediaSizeDispItemsKVMap.get(thetaModel)[1]).length; i ++) {
                        if (((MediaSize[]) mMediaSizeDispItemsKVMap.get(thetaModel)[1])[i] ==
                                cacheMediaSize) {
                            mediaSizePos = i;
                            break;
                        }
                    }
                }
                itemDialog = MyAlertDialog.itemDialog(this,
                        (String[]) mMediaSizeDispItemsKVMap.get(thetaModel)[0],
                        mediaSizePos,new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // The type from cacheMediaType goes with the new size, so the
                                // request keeps the type that was chosen earlier.
                                if (mediaSizePos != which) {
                                    cacheMediaSize = ((MediaSize[]) mMediaSizeDispItemsKVMap.get(thetaModel)[1])[which];
                                    mediaSizePos = which;
                                    mGetThetaResultTask = new GetThetaResultTask(TakeSettingActivity.this, SET_MEDIA_FORMAT,
                                            cacheMediaType, cacheMediaSize, TakeSettingActivity.this, thetaVersion, thetaHeader);
                                    mGetThetaResultTask.execute(thetaIp);
                                    taskList.add(mGetThetaResultTask);
                                }
                                itemDialog.dismiss();
                            }
                        });
                itemDialog.show();
                break;
        }
    }

    /**
     * Starts three independent queries back to back, with no ordering between their callbacks;
     * mGetThetaResultTask ends up pointing at the last one, while taskList keeps all three.
     */
    public void getResult() {
        mGetThetaResultTask = new GetThetaResultTask(this, SURPLUS_IMAGE, null, null, this, thetaVersion, thetaHeader);
        mGetThetaResultTask.execute(thetaIp);
        taskList.add(mGetThetaResultTask);

        mGetThetaResultTask = new GetThetaResultTask(this, ELECTRITY, null, null, this, thetaVersion, thetaHeader);
        mGetThetaResultTask.execute(thetaIp);
        taskList.add(mGetThetaResultTask);

        mGetThetaResultTask = new GetThetaResultTask(this, GET_MEDIA_FORMAT, null, null, this, thetaVersion, thetaHeader);
        mGetThetaResultTask.execute(thetaIp);
        taskList.add(mGetThetaResultTask);
    }

    @Override
    public void getState(Object rlt, int type) {
        // Every result is logged with its request code before it is dispatched.
        KLog.e(type + "," + rlt);
        if (type == SURPLUS_IMAGE) {
            // The cast unboxes the result, so it relies on the task passing an Integer for this
            // code.
            int value = (int) rlt;
            residualText.setText(String.valueOf(value));
        } else if (type == ELECTRITY) {
            String result = (String) rlt;
            if (result == null) {
                return;
            }
            // The battery result has the form "state#level", where level is a fraction; for
            // example, "charging#0.5" shows the charging icon and "50%".
            String electCharging = result.split("#")[0];
            String level = result.split("#")[1];
            int chargingIcon;
            if (electCharging.equals(CHARGING)) {
                chargingIcon = R.drawable.ic_battery_charging_full_black_24dp;
            } else if (electCharging.equals(DISCONNECT)) {
                chargingIcon = R.drawable.ic_battery_full_black_24dp;
            } else {
                chargingIcon = R.drawable.ic_battery_unknown_black_24dp;
            }
            batteryPowerImg.setImageResource(chargingIcon);
            levelTv.setText((int) (Float.parseFloat(level) * 100) + "%");
        } else if (type == GET_MEDIA_FORMAT) {
            MediaFormat mediaFormat = (MediaFormat) rlt;
            if (mediaFormat != null) {
                // The caches are overwritten before the lookups, so later set requests send the
                // values the camera reported.
                cacheMediaType = mediaFormat.type;
                cacheMediaSize = mediaFormat.size;

                // get current media type
                for (int i = 0; i < ((MediaType[]) mMediaTypeDispItemsKVMap.get(thetaModel)[1]).length; i++) {
                    if (((MediaType[]) mMediaTypeDispItemsKVMap.get(thetaModel)[1])[i].equals(cacheMediaType)) {
                        mediaTypePos = i;
                        break;
                    }
                }

                // get current media size
                for (int i = 0; i < ((MediaSize[]) mMediaSizeDispItemsKVMap.get(thetaModel)[1]).length; i++) {
                    if (((MediaSize[]) mMediaSizeDispItemsKVMap.get(thetaModel)[1])[i] == cacheMediaSize) {
                        mediaSizePos = i;
                        break;
                    }
                }

                // media type
                if (mediaTypePos >= 0) {
                    mediaTypeText.setText(((String[]) mMediaTypeDispItemsKVMap.get(thetaModel)[0])[mediaTypePos]);
                } else {
                    mediaTypeText.setText("");
                    Toast.makeText(this, "未知的媒体类型", Toast.LENGTH_LONG).show();
                }

                // media size
                if (mediaSizePos >= 0) {
                    mediaSizeText.setText(((String[]) mMediaSizeDispItemsKVMap.get(thetaModel)[0])[mediaSizePos]);
                } else {
                    mediaSizeText.setText("");
                    Toast.makeText(this, "未知的媒体大小", Toast.LENGTH_LONG).show();
                }
            } else {
                // A null format clears only the size label; the type label keeps whatever it
                // showed before.
                mediaSizeText.setText("");
                Toast.makeText(this, "文件格式信息获取失败", Toast.LENGTH_LONG).show();
            }
        } else if (type == SET_MEDIA_FORMAT) {
            // The labels are refreshed from the positions the dialog set; rlt is not read in this
            // branch.
            if (mediaTypePos >= 0) {
                mediaTypeText.setText(((String[]) mMediaTypeDispItemsKVMap.get(thetaModel)[0])[mediaTypePos]);
            }
            if (mediaSizePos >= 0) {
                mediaSizeText.setText(((String[]) mMediaSizeDispItemsKVMap.get(thetaModel)[0])[mediaSizePos]);
            }
            // 如果设置成raw+jpeg，关闭滤镜
            if (cacheMediaType == MediaType.IMAGE_TYPE_RAW_PLUS) {
                Intent intent = new Intent();
                intent.putExtra("filter", "off");
                setResult(TakePhotoActivity.RESULT_SETTING_FILTER, intent);
            }
            // The remaining-image count is queried again after each set, and that task is tracked
            // like the others.
            mGetThetaResultTask = new GetThetaResultTask(this, SURPLUS_IMAGE, null, null, this, thetaVersion, thetaHeader);
            mGetThetaResultTask.execute(thetaIp);
            taskList.add(mGetThetaResultTask);
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Only tasks in the RUNNING state are cancelled with interruption; pending and finished
        // tasks are left as they are.
        for (int i = 0; i < taskList.size(); i++) {
            if (taskList.get(i) != null && taskList.get(i).getStatus() == AsyncTask.Status.RUNNING) {
                taskList.get(i).cancel(true);
            }
        }
    }
}
