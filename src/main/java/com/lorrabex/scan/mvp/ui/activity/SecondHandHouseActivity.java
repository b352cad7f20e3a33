/*
 * Edits the second-hand housing details of one model. It loads them through the presenter, shows
 * them in text fields and pickers, and sends the edited values back. initData builds the floor
 * labels and hooks the text watchers, then asks the presenter for details by the intent's model
 * uid. getSecondHandDetailRet stores the returned bean, which every picker and the confirm button
 * then read and write; until it arrives, picker taps do nothing. Confirm parses price, area and
 * property age into the bean and passes all its fields to the presenter, whose success callback
 * sets the result code and finishes.
 */
package com.lorrabex.scan.mvp.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.BottomSheetDialog;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.lorrabex.scan.R;
import com.lorrabex.scan.di.component.DaggerSecondHandHouseComponent;
import com.lorrabex.scan.di.module.SecondHandHouseModule;
import com.lorrabex.scan.dialog.AlpcerDialogs;
import com.lorrabex.scan.mvp.contract.SecondHandHouseContract;
import com.lorrabex.scan.mvp.model.entity.SecondHandDetailBean;
import com.lorrabex.scan.mvp.presenter.SecondHandHousePresenter;
import com.lorrabex.scan.utils.KeyboardUtils;
import com.lorrabex.scan.utils.Util;
import com.lorrabex.scan.utils.WiFiUtil;
import com.jess.arms.base.BaseActivity;
import com.jess.arms.di.component.AppComponent;
import com.jess.arms.utils.Preconditions;
import com.jess.arms.utils.UiUtils;

import java.math.BigDecimal;
import java.util.Locale;

public class SecondHandHouseActivity extends BaseActivity<SecondHandHousePresenter> implements SecondHandHouseContract.View {

    /**
     * Number of floor choices. Index 0 is used for the basement, so the picker covers -1 and 1
     * through 49 and never offers floor 0.
     */
    private static final int MAX_FLOOR_NUM = 50;
    /**
     * Room labels: index i means i+1 rooms, so onConfirm adds one. The hall and bath arrays below
     * start at 0, so their index is the count itself.
     */
    private final static String[] HOUSE_TYPE_ROOM_ARRAY = new String[]{"1室", "2室", "3室", "4室", "5室"};
    private final static String[] HOUSE_TYPE_HALL_ARRAY = new String[]{"0厅", "1厅", "2厅", "3厅", "4厅"};
    private final static String[] HOUSE_TYPE_BATH_ARRAY = new String[]{"0卫", "1卫", "2卫", "3卫", "4卫"};
    /**
     * The orientation, decoration, property-right and property-type pickers store the chosen label
     * string itself in the bean, not its index.
     */
    private final static String[] ORIENTATION_ARRAY = new String[]{"东", "南", "西", "北", "南北"};
    private final static String[] DECORATION_ARRAY = new String[]{"毛坯", "简单装修", "精装修", "豪华装修"};
    private final static String[] PROPERTY_RIGHT_ARRAY = new String[]{"商品房", "经济适用房", "公房", "其他"};
    private final static String[] PROPERTY_TYPE_ARRAY = new String[]{"普通住宅", "公寓", "别墅", "平房", "新里洋房", "老公房", "四合院", "排屋", "其他"};
    /**
     * Floor labels, filled by initFloorArray in initData before any floor picker can be built from
     * them. The array is static, so every instance rewrites the same one.
     */
    private static String[] FLOOR_ARRAY;
    /**
     * Result code set by setSecondHandDetailRet once the presenter reports a successful save.
     */
    public static final int SECOND_HAND_HOUSE_RESULT_CODE = 858;

    @BindView(R.id.et_total_price)
    EditText etTotalPrice;
    @BindView(R.id.tv_total_price_unit)
    TextView tvTotalPriceUnit;
    @BindView(R.id.et_area)
    EditText etArea;
    @BindView(R.id.tv_area_unit)
    TextView tvAreaUnit;
    @BindView(R.id.tv_house_type)
    TextView tvHouseType;
    @BindView(R.id.tv_orientation)
    TextView tvOrientation;
    @BindView(R.id.tv_floor)
    TextView tvFloor;
    @BindView(R.id.tv_property_right)
    TextView tvPropertyRight;
    @BindView(R.id.tv_property_type)
    TextView tvPropertyType;
    @BindView(R.id.tv_decoration)
    TextView tvDecoration;
    @BindView(R.id.et_property_age)
    EditText etPropertyAge;
    @BindView(R.id.tv_property_age_unit)
    TextView tvPropertyAgeUnit;
    @BindView(R.id.tv_confirm)
    TextView tvConfirm;
    /**
     * The loaded details, null until getSecondHandDetailRet runs; each picker tap returns early
     * while it is null. Picker callbacks and confirm write their edits into this same object.
     */
    private SecondHandDetailBean mSecondHandDetailBean;
    /**
     * Each picker dialog is created on its first tap and kept, so later taps reopen the same
     * dialog with show().
     */
    private BottomSheetDialog mHouseTypePicker;
    private BottomSheetDialog mOrientationPicker;
    private BottomSheetDialog mFloorPicker;
    private BottomSheetDialog mPropertyRightPicker;
    private BottomSheetDialog mPropertyTypePicker;
    private BottomSheetDialog mDecorationPicker;

    @Override
    public void setupActivityComponent(AppComponent appComponent) {
        // Builds the Dagger component with this activity as the module's view; injection is what
        // gives mPresenter the value initData uses.
        DaggerSecondHandHouseComponent
                .builder()
                .appComponent(appComponent)
                .secondHandHouseModule(new SecondHandHouseModule(this))
                .build()
                .inject(this);
    }

    @Override
    public int initView(Bundle savedInstanceState) {
        return R.layout.activity_second_hand_house;
    }

    @Override
    public void initData(Bundle savedInstanceState) {

        // Order matters: floor labels and text watchers must exist before the fetch can return,
        // because filling the fields fires the watchers.
        initFloorArray();
        initEditText();

        // A missing extra yields uid 0, which is still sent to the presenter.
        long modelUid = getIntent().getLongExtra("modelUid", 0L);
        // Without an open network the details are never requested. The bean then stays null and
        // every picker tap is ignored.
        if (WiFiUtil.isOpenNetwork(this)) {
            mPresenter.getSecondHandDetail(modelUid);
        } else {
            showMessage("网络连接错误");
        }
    }

    private void initFloorArray() {
        // Example: i=0 gives "-1层", i=1 gives "1层", i=49 gives "49层". No label exists for floor 0.
        FLOOR_ARRAY = new String[MAX_FLOOR_NUM];
        for (int i = 0; i < MAX_FLOOR_NUM; i++) {
            if (i == 0) {
                FLOOR_ARRAY[i] = "-1层";
            } else {
                FLOOR_ARRAY[i] = i + "层";
            }
        }
    }

    private void initEditText() {
        // Each unit label shows only while its field has non-blank text. Price and area also
        // re-evaluate the confirm button, because both are required.
        etTotalPrice.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (etTotalPrice.getText().toString().trim().length() > 0) {
                    tvTotalPriceUnit.setVisibility(View.VISIBLE);
                } else {
                    tvTotalPriceUnit.setVisibility(View.GONE);
                }
                updateConfirmState();
            }
        });

        etArea.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (etArea.getText().toString().trim().length() > 0) {
                    tvAreaUnit.setVisibility(View.VISIBLE);
                } else {
                    tvAreaUnit.setVisibility(View.GONE);
                }
                updateConfirmState();
            }
        });

        etPropertyAge.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Property age is optional, so this watcher only toggles its unit label and does
                // not call updateConfirmState.
                if (etPropertyAge.getText().toString().trim().length() > 0) {
                    tvPropertyAgeUnit.setVisibility(View.VISIBLE);
                } else {
                    tvPropertyAgeUnit.setVisibility(View.GONE);
                }
            }
        });
    }

    @Override
    public void showLoading() {

    }

    @Override
    public void hideLoading() {

    }

    @Override
    public void showMessage(@NonNull String message) {
        // Rejects a null message before handing it to the snackbar helper.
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

    @OnClick({R.id.btn_back, R.id.ll_house_type, R.id.ll_orientation, R.id.ll_floor,
            R.id.ll_property_right, R.id.ll_property_type, R.id.ll_decoration, R.id.tv_confirm})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_back:
                // Hides the soft keyboard, if it is showing, before the back navigation.
                if (KeyboardUtils.isSoftInputVisible(this)) {
                    KeyboardUtils.hideSoftInput(this);
                }
                onBackPressed();
                break;
            case R.id.ll_house_type:
                if (mSecondHandDetailBean == null) {
                    return;
                }
                // The first tap builds the dialog from the three label arrays; later taps reopen
                // the kept one.
                if (mHouseTypePicker == null) {
                    mHouseTypePicker = AlpcerDialogs.showTriplePicker(this, new AlpcerDialogs.TriplePickerCallback() {
                        @Override
                        public void onCancel() {

                        }

                        @Override
                        public void onConfirm(int first, int second, int third) {
                            // Example: picking indexes 2, 1, 1 stores 3 rooms, 1 hall and 1 bath
                            // and shows "3室1厅1卫". This is the only picker that re-evaluates
                            // confirm, because the room, hall and bath counts are required.
                            mSecondHandDetailBean.setRoomNum(first + 1);
                            mSecondHandDetailBean.setHallNum(second);
                            mSecondHandDetailBean.setBathroomNum(third);
                            tvHouseType.setText(String.format(Locale.CHINA,
                                    "%d室%d厅%d卫",
                                    mSecondHandDetailBean.getRoomNum(),
                                    mSecondHandDetailBean.getHallNum(),
                                    mSecondHandDetailBean.getBathroomNum()));
                            updateConfirmState();
                        }
                    }, HOUSE_TYPE_ROOM_ARRAY, HOUSE_TYPE_HALL_ARRAY, HOUSE_TYPE_BATH_ARRAY);
                } else {
                    mHouseTypePicker.show();
                }
                break;
            case R.id.ll_orientation:
                if (mSecondHandDetailBean == null) {
                    return;
                }
                if (mOrientationPicker == null) {
                    mOrientationPicker = AlpcerDialogs.showSinglePicker(this, null, new AlpcerDialogs.PickerCallback() {
                        @Override
                        public void onCancel() {

                        }

                        @Override
                        public void onConfirm(int index) {
                            // The stored value is the label text; for example, index 4 stores
                            // "南北".
                            mSecondHandDetailBean.setOrientation(ORIENTATION_ARRAY[index]);
                            tvOrientation.setText(mSecondHandDetailBean.getOrientation());
                        }
                    }, ORIENTATION_ARRAY);
                } else {
                    mOrientationPicker.show();
                }
                break;
            case R.id.ll_decoration:
                if (mSecondHandDetailBean == null) {
                    return;
                }
                if (mDecorationPicker == null) {
                    mDecorationPicker = AlpcerDialogs.showSinglePicker(this, null, new AlpcerDialogs.PickerCallback() {
                        @Override
                        public void onCancel() {

                        }

                        @Override
                        public void onConfirm(int index) {
                            mSecondHandDetailBean.setRenovation(DECORATION_ARRAY[index]);
                            tvDecoration.setText(mSecondHandDetailBean.getRenovation());
                        }
                    }, DECORATION_ARRAY);
                } else {
                    mDecorationPicker.show();
                }
                break;
            case R.id.tv_confirm:
                // Hides the keyboard before validating, so the snackbar messages below are not
                // covered by it.
                if (KeyboardUtils.isSoftInputVisible(this)) {
                    KeyboardUtils.hideSoftInput(this);
                }
                // Area is checked with the same price validator. Either failure shows a message
                // and returns before anything is written to the bean.
                String tpStr = etTotalPrice.getText().toString().trim();
                if (!Util.isValidPrice(tpStr)) {
                    showMessage("无效的价格，请重新输入");
                    return;
                }
                String areaStr = etArea.getText().toString().trim();
                if (!Util.isValidPrice(areaStr)) {
                    showMessage("无效的面积，请重新输入");
                    return;
                }

                String pasStr = etPropertyAge.getText().toString().trim();

                // Parsing runs only after both checks pass. A parse failure shows the exception
                // message and stops before the presenter call. If area fails, price has already
                // been written to the bean.
                try {
                    mSecondHandDetailBean.setTotalPrice(Float.valueOf(tpStr));
                    mSecondHandDetailBean.setArea(Float.valueOf(areaStr));
                    // A blank property age leaves whatever age the bean already holds.
                    if (!TextUtils.isEmpty(pasStr)) {
                        mSecondHandDetailBean.setPropertyAge(Integer.valueOf(pasStr));
                    }
                } catch (Exception e) {
                    showMessage(e.getMessage());
                    return;
                }

                // Sends every field from the bean, including picker values still as loaded. The
                // presenter reports success through setSecondHandDetailRet.
                mPresenter.setSecondHandDetail(mSecondHandDetailBean.getUid(),
                        mSecondHandDetailBean.getTotalPrice(),
                        mSecondHandDetailBean.getArea(),
                        mSecondHandDetailBean.getRoomNum(),
                        mSecondHandDetailBean.getHallNum(),
                        mSecondHandDetailBean.getBathroomNum(),
                        mSecondHandDetailBean.getOrientation(),
                        mSecondHandDetailBean.getRenovation(),
                        mSecondHandDetailBean.getFloor(),
                        mSecondHandDetailBean.getPropertyRight(),
                        mSecondHandDetailBean.getPropertyType(),
                        mSecondHandDetailBean.getPropertyAge());
                break;
            case R.id.ll_floor:
                if (mSecondHandDetailBean == null) {
                    return;
                }
                if (mFloorPicker == null) {
                    mFloorPicker = AlpcerDialogs.showSinglePicker(this, null, new AlpcerDialogs.PickerCallback() {
                        @Override
                        public void onCancel() {

                        }

                        @Override
                        public void onConfirm(int index) {
                            // Index 0 stands for the basement and is stored as -1; any other index
                            // equals the floor. For example, index 5 stores 5 and shows "5层".
                            mSecondHandDetailBean.setFloor(index == 0 ? -1 : index);
                            tvFloor.setText(FLOOR_ARRAY[index]);
                        }
                    }, FLOOR_ARRAY);
                } else {
                    mFloorPicker.show();
                }
                break;
            case R.id.ll_property_right:
                if (mSecondHandDetailBean == null) {
                    return;
                }
                if (mPropertyRightPicker == null) {
                    mPropertyRightPicker = AlpcerDialogs.showSinglePicker(this, null, new AlpcerDialogs.PickerCallback() {
                        @Override
                        public void onCancel() {

                        }

                        @Override
                        public void onConfirm(int index) {
                            mSecondHandDetailBean.setPropertyRight(PROPERTY_RIGHT_ARRAY[index]);
                            tvPropertyRight.setText(mSecondHandDetailBean.getPropertyRight());
                        }
                    }, PROPERTY_RIGHT_ARRAY);
                } else {
                    mPropertyRightPicker.show();
                }
                break;
            case R.id.ll_property_type:
                if (mSecondHandDetailBean == null) {
                    return;
                }
                if (mPropertyTypePicker == null) {
                    mPropertyTypePicker = AlpcerDialogs.showSinglePicker(this, null, new AlpcerDialogs.PickerCallback() {
                        @Override
                        public void onCancel() {

                        }

                        @Override
                        public void onConfirm(int index) {
                            mSecondHandDetailBean.setPropertyType(PROPERTY_TYPE_ARRAY[index]);
                            tvPropertyType.setText(mSecondHandDetailBean.getPropertyType());
                        }
                    }, PROPERTY_TYPE_ARRAY);
                } else {
                    mPropertyTypePicker.show();
                }
                break;
        }
    }

    /**
     * Enables confirm only when the details are loaded, price and area text are non-blank, and the
     * room, hall and bath counts are all set. Property age and the other pickers do not affect the
     * button.
     */
    private void updateConfirmState() {
        if (mSecondHandDetailBean == null) {
            tvConfirm.setEnabled(false);
        } else {
            if (TextUtils.isEmpty(etTotalPrice.getText().toString().trim())
                    || TextUtils.isEmpty(etArea.getText().toString().trim())
                    || mSecondHandDetailBean.getRoomNum() == null
                    || mSecondHandDetailBean.getHallNum() == null
                    || mSecondHandDetailBean.getBathroomNum() == null) {
                tvConfirm.setEnabled(false);
            } else {
                tvConfirm.setEnabled(true);
            }
        }
    }

    @Override
    public void getSecondHandDetailRet(SecondHandDetailBean secondHandDetailBean) {
        // The bean is stored before any setText, because setting price and area text fires their
        // watchers, which call updateConfirmState and read this field.
        mSecondHandDetailBean = secondHandDetailBean;
        // Price is shown without trailing zeros (125.8 → "125.8", 320.0 → "320"). Area keeps its
        // float text (89.5 → "89.5").
        etTotalPrice.setText(mSecondHandDetailBean.getTotalPrice() == null ?
                "" : new BigDecimal(String.valueOf(mSecondHandDetailBean.getTotalPrice())).stripTrailingZeros().toPlainString());
        etArea.setText(mSecondHandDetailBean.getArea() == null ?
                "" : String.valueOf(mSecondHandDetailBean.getArea()));
        // House type shows the bean's own text rather than being rebuilt from the room, hall and
        // bath counts.
        tvHouseType.setText(mSecondHandDetailBean.getHouseType() == null ?
                "" : mSecondHandDetailBean.getHouseType());
        // A stored floor of -1 shows as "-1层", matching the first floor picker label.
        tvFloor.setText(mSecondHandDetailBean.getFloor() == null ?
                "" : String.format(Locale.CHINA, "%d层", mSecondHandDetailBean.getFloor()));
        tvOrientation.setText(mSecondHandDetailBean.getOrientation() == null ?
                "" : mSecondHandDetailBean.getOrientation());
        tvPropertyRight.setText(mSecondHandDetailBean.getPropertyRight() == null ?
                "" : mSecondHandDetailBean.getPropertyRight());
        tvPropertyType.setText(mSecondHandDetailBean.getPropertyType() == null ?
                "" : mSecondHandDetailBean.getPropertyType());
        tvDecoration.setText(mSecondHandDetailBean.getRenovation() == null ?
                "" : mSecondHandDetailBean.getRenovation());
        // Filling the age also fires its watcher, so the unit label appears whenever an age is
        // loaded.
        etPropertyAge.setText(mSecondHandDetailBean.getPropertyAge() == null ?
                "" : String.valueOf(mSecondHandDetailBean.getPropertyAge()));
        // Recomputes the button once every field holds the loaded values.
        updateConfirmState();
    }

    @Override
    public void setSecondHandDetailRet() {
        // The result code is set before finishing, so it is what the activity returns.
        setResult(SECOND_HAND_HOUSE_RESULT_CODE);
        killMyself();
    }
}
