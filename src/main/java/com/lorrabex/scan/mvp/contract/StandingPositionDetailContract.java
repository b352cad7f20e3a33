package com.lorrabex.scan.mvp.contract;

import com.jess.arms.mvp.IView;
import com.lorrabex.scan.mvp.ui.adapter.CardAdapter;
import com.lorrabex.scan.retrofit.response.StandThetaResponse;

public interface StandingPositionDetailContract {
    interface View extends IView {
        void showDialog(String str);

        void dismissDialog();

        void showToast(String str);

        void setAdapter(CardAdapter adapter);

        void getAllStandData(StandThetaResponse standThetaResponse);
    }
}
