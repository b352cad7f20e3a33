/*
 * Lets the user edit a rental listing's monthly price, room layout, rental mode, orientation and
 * decoration, then submit the result through the presenter. initData reads the "modelUid" extra
 * and, when the network check passes, asks the presenter for the current details.
 * getRentingDetailRet stores the returned bean and fills the fields. The pickers write straight
 * into that shared bean, and the confirm click parses the price and sends the bean's fields to the
 * presenter. setRentingDetailRet then sets RENTING_HOUSE_RESULT_CODE and finishes.
 * updateConfirmState decides whether confirm is enabled, and it runs after each price edit, each
 * house-type or rental-mode pick, and each detail load.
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
import com.lorrabex.scan.di.component.DaggerRentingHouseComponent;
import com.lorrabex.scan.di.module.RentingHouseModule;
import com.lorrabex.scan.dialog.AlpcerDialogs;
import com.lorrabex.scan.mvp.contract.RentingHouseContract;
import com.lorrabex.scan.mvp.model.entity.RentingDetailBean;
import com.lorrabex.scan.mvp.presenter.RentingHousePresenter;
import com.lorrabex.scan.utils.KeyboardUtils;
import com.lorrabex.scan.utils.Util;
import com.lorrabex.scan.utils.WiFiUtil;
import com.jess.arms.base.BaseActivity;
import com.jess.arms.di.component.AppComponent;
import com.jess.arms.utils.Preconditions;
import com.jess.arms.utils.UiUtils;

import java.math.BigDecimal;
import java.util.Locale;

public class RentingHouseActivity extends BaseActivity<RentingHousePresenter> implements RentingHouseContract.View {

    /**
     * Passed to setResult once the save succeeds, so the calling screen can tell that the listing
     * changed.
     */
    public static final int RENTING_HOUSE_RESULT_CODE = 857;

    /* 1 - 5 room */
    private static final String[] HOUSE_TYPE_ROOM_ARRAY = new String[]{"1室", "2室", "3室", "4室", "5室"};

    /* 0 - 4 hall */
    private static final String[] HOUSE_TYPE_HALL_ARRAY = new String[]{"0厅", "1厅", "2厅", "3厅", "4厅"};

    /* 0 - 4 bath */
    private static final String[] HOUSE_TYPE_BATH_ARRAY = new String[]{"0卫", "1卫", "2卫", "3卫", "4卫"};

    /**
     * A picker position indexes into this array, and the chosen string itself, not its index, is
     * stored as the rental mode.
     */
    private static final String[] RENTING_TYPE_ARRAY = new String[]{"单间出租", "整套出租"};

    /**
     * The chosen string is stored as the bean's orientation; a position is never stored.
     */
    private static final String[] ORIENTATION_ARRAY = new String[]{"东", "南", "西", "北", "南北"};

    /**
     * The chosen string is stored as the bean's renovation value.
     */
    private static final String[] DECORATION_ARRAY = new String[]{"毛坯", "简单装修", "精装修", "豪华装修"};

    @BindView(R.id.et_monthly_price)
    EditText etMonthlyPrice;

    @BindView(R.id.tv_house_type)
    TextView tvHouseType;

    @BindView(R.id.tv_renting_type)
    TextView tvRentingType;

    @BindView(R.id.tv_orientation)
    TextView tvOrientation;

    @BindView(R.id.tv_decoration)
    TextView tvDecoration;

    @BindView(R.id.tv_confirm)
    TextView tvConfirm;

    @BindView(R.id.tv_monthly_price_unit)
    TextView tvMonthlyPriceUnit;

    /**
     * Each picker dialog is built on its first click and kept, so later clicks only call show() on
     * the same instance.
     */
    private BottomSheetDialog mHouseTypePicker;

    private BottomSheetDialog mRentingTypePicker;

    private BottomSheetDialog mOrientationPicker;

    private BottomSheetDialog mDecorationPicker;

    /**
     * Set by getRentingDetailRet and shared by all pickers and the confirm click; while it is null
     * the picker rows ignore clicks.
     */
    private RentingDetailBean mRentingDetailBean;

    @Override
    public void setupActivityComponent(@NonNull AppComponent appComponent) {
        // Builds the Dagger component with this activity as the contract view, which injects
        // mPresenter.
        DaggerRentingHouseComponent
                .builder()
                .appComponent(appComponent)
                .rentingHouseModule(new RentingHouseModule(this))
                .build()
                .inject(this);
    }

    @Override
    public int initView( Bundle savedInstanceState) {
        // Returns the layout resource id instead of inflating a view here.
        return R.layout.activity_renting_house;
    }

    @Override
    public void initData( Bundle savedInstanceState) {
        // The watcher is attached before the load, so filling the price in getRentingDetailRet
        // also runs it.
        initEditText();
        // A missing extra falls back to 0, and that 0 is still passed to the presenter.
        long modelUid = getIntent().getLongExtra("modelUid", 0);
        if (WiFiUtil.isOpenNetwork(this)) {
            mPresenter.getRentingDetail(modelUid);
        } else {
            // With no network no load is requested, so the bean stays null and the pickers stay
            // inert.
            showMessage("网络连接错误");
        }
    }

    private void initEditText() {
        etMonthlyPrice.addTextChangedListener(new TextWatcher() {

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }
            public void afterTextChanged(Editable s) {
                // Whitespace-only input counts as empty, so it hides the unit label just as blank
                // input does.
                if (etMonthlyPrice.getText().toString().trim().length() > 0){
                    tvMonthlyPriceUnit.setVisibility(View.VISIBLE);
                } else {
                    tvMonthlyPriceUnit.setVisibility(View.GONE);
                }
                // Rechecked on every edit because a non-blank price is one of the conditions for
                // enabling confirm.
                updateConfirmState();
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


    @OnClick({R.id.btn_back, R.id.ll_house_type, R.id.ll_renting_type, R.id.ll_orientation, R.id.ll_decoration, R.id.tv_confirm})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_back:
                // The keyboard is hidden first so that it does not stay open after the screen
                // closes.
                if (KeyboardUtils.isSoftInputVisible(this)){
                    KeyboardUtils.hideSoftInput(this);
                }
                onBackPressed();
                break;

            case R.id.ll_house_type:
                // Returns before building the dialog, because the picker callback writes into the
                // bean.
                if (mRentingDetailBean == null){
                    return;
                }
                if (mHouseTypePicker == null){
                    // Lists are rooms, halls and baths in that order, matching position0,
                    // position1 and position2 in onConfirm.
                    mHouseTypePicker = AlpcerDialogs.showTriplePicker(this, new AlpcerDialogs.TriplePickerCallback() {

                        @Override
                        public void onConfirm(int position0, int position1, int position2) {
                            // Rooms start at 1, so the position is offset: position 2 gives
                            // roomNum 3. Halls and baths start at 0, so their positions map
                            // directly.
                            mRentingDetailBean.setRoomNum(position0 + 1);
                            mRentingDetailBean.setHallNum(position1);
                            mRentingDetailBean.setBathroomNum(position2);
                            // For example, counts 3, 1 and 2 give "3室1厅2卫". A fixed locale keeps
                            // %d as plain digits.
                            tvHouseType.setText(String.format(Locale.CHINA, "%d室%d厅%d卫", mRentingDetailBean.getRoomNum(), mRentingDetailBean.getHallNum(), mRentingDetailBean.getBathroomNum()));
                            updateConfirmState();
                        }

                        @Override
                        public void onCancel() {
                        }
                    }, HOUSE_TYPE_ROOM_ARRAY, HOUSE_TYPE_HALL_ARRAY, HOUSE_TYPE_BATH_ARRAY);
                } else {
                    mHouseTypePicker.show();
                }
                break;

            case R.id.ll_renting_type:
                if (mRentingDetailBean == null){
                    return;
                }
                if (mRentingTypePicker == null){
                    mRentingTypePicker = AlpcerDialogs.showSinglePicker(this, null, new AlpcerDialogs.PickerCallback() {
                        @Override
                        public void onConfirm(int position0) {
                            // Rental mode is a confirm condition, so updateConfirmState follows
                            // this store.
                            mRentingDetailBean.setRentalMode(RENTING_TYPE_ARRAY[position0]);
                            tvRentingType.setText(mRentingDetailBean.getRentalMode());
                            updateConfirmState();
                        }

                        @Override
                        public void onCancel() {
                        }
                    }, RENTING_TYPE_ARRAY);
                } else {
                    mRentingTypePicker.show();
                }
                break;

            case R.id.ll_orientation:
                if (mRentingDetailBean == null){
                    return;
                }
                if (mOrientationPicker == null){
                    mOrientationPicker = AlpcerDialogs.showSinglePicker(this, null, new AlpcerDialogs.PickerCallback() {
                        @Override
                        public void onConfirm(int position0) {
                            // Orientation and decoration are not confirm conditions, so these
                            // callbacks do not recheck the button.
                            mRentingDetailBean.setOrientation(ORIENTATION_ARRAY[position0]);
                            tvOrientation.setText(mRentingDetailBean.getOrientation());
                        }

                        @Override
                        public void onCancel() {
                        }
                    }, ORIENTATION_ARRAY);
                } else {
                    mOrientationPicker.show();
                }
                break;

            case R.id.ll_decoration:
                if (mRentingDetailBean == null){
                    return;
                }
                if (mDecorationPicker == null){
                    mDecorationPicker = AlpcerDialogs.showSinglePicker(this, null, new AlpcerDialogs.PickerCallback() {
                        @Override
                        public void onConfirm(int position0) {
                            mRentingDetailBean.setRenovation(DECORATION_ARRAY[position0]);
                            tvDecoration.setText(mRentingDetailBean.getRenovation());
                        }
                        @Override
                        public void onCancel() {

                        }
                    }, DECORATION_ARRAY);
                } else {
                    mDecorationPicker.show();
                }
                break;

            case R.id.tv_confirm:
                if (KeyboardUtils.isSoftInputVisible(this)){
                    KeyboardUtils.hideSoftInput(this);
                }

                // The price is read from the field at click time rather than from the bean, so
                // unsaved edits are used.
                String priceStr = etMonthlyPrice.getText().toString().trim();
                // A string this check rejects stops here with a message, and nothing is sent.
                if (!Util.isValidPrice(priceStr)){
                    showMessage("无效的价格，请重新输入");
                    return;
                }

                // Float.valueOf can still throw for a string that passed the check; its message is
                // shown and nothing is sent.
                try {
                    mRentingDetailBean.setRentalPrice(Float.valueOf(priceStr));
                } catch (Exception e){
                    showMessage(e.getMessage());
                    return;
                }

                // Sends the uid and every editable field from the bean; orientation and renovation
                // may still be null here.
                mPresenter.setRentingDetail(mRentingDetailBean.getUid(), mRentingDetailBean.getRentalPrice(), mRentingDetailBean.getRentalMode(), mRentingDetailBean.getRoomNum(), mRentingDetailBean.getHallNum(), mRentingDetailBean.getBathroomNum(), mRentingDetailBean.getOrientation(), mRentingDetailBean.getRenovation());
                break;

            default:
                break;
        }
    }

    @Override
    public void getRentingDetailRet(RentingDetailBean rentingDetailBean) {
        // The stored bean becomes the object that the pickers and the confirm click read and
        // write.
        mRentingDetailBean = rentingDetailBean;
        // The price is shown without trailing zeros, e.g. 1500.0 becomes "1500" and 1500.75 stays
        // "1500.75". Setting the text also fires the watcher.
        etMonthlyPrice.setText(rentingDetailBean.getRentalPrice() == null ? "" : new BigDecimal(String.valueOf(rentingDetailBean.getRentalPrice())).stripTrailingZeros().toPlainString());
        // House type is shown as the server's string, while a pick rebuilds the text from the
        // three counts.
        tvHouseType.setText(rentingDetailBean.getHouseType() == null ? "" : rentingDetailBean.getHouseType());
        tvRentingType.setText(rentingDetailBean.getRentalMode() == null ? "" : rentingDetailBean.getRentalMode());
        tvOrientation.setText(rentingDetailBean.getOrientation() == null ? "" : rentingDetailBean.getOrientation());
        tvDecoration.setText(rentingDetailBean.getRenovation() == null ? "" : rentingDetailBean.getRenovation());
        updateConfirmState();
    }

    /**
     * Confirm is enabled only when the bean is loaded, the trimmed price is non-empty, and room,
     * hall and bath counts plus rental mode are all non-null. The price format is checked later,
     * on click.
     */
    private void updateConfirmState() {
        if (mRentingDetailBean == null){
            tvConfirm.setEnabled(false);
            return;
        }
        if (TextUtils.isEmpty(etMonthlyPrice.getText().toString().trim())
         || mRentingDetailBean.getRoomNum() == null
         || mRentingDetailBean.getHallNum() == null
         || mRentingDetailBean.getBathroomNum() == null
         || mRentingDetailBean.getRentalMode() == null
        ){
            tvConfirm.setEnabled(false);
        } else {
            tvConfirm.setEnabled(true);
        }
    }

    @Override
    public void setRentingDetailRet() {
        // A result code is set with no data intent, then the screen closes.
        setResult(RENTING_HOUSE_RESULT_CODE);
        killMyself();
    }

}
