/*
 * View callbacks for the site screen that draws standing positions on picture bitmaps. It adds
 * point views, draws or scrolls pictures, reports the last added number, removes a stand, confirms
 * updates, and shows an album list, plus an RxLifecycle transformer. The Model is empty.
 */
package com.lorrabex.scan.mvp.contract;

import android.widget.FrameLayout;

import com.jess.arms.mvp.IModel;
import com.jess.arms.mvp.IView;
import com.lorrabex.scan.greendao.entity.StandingEntity;
import com.lorrabex.scan.mvp.model.entity.PictureMatrixBitmap;
import com.lorrabex.scan.retrofit.response.StandingPosition;
import com.trello.rxlifecycle2.LifecycleTransformer;

import java.util.List;
import java.util.Vector;

public interface SiteNewContract {
    interface View extends IView {
        void showDialog(String message);

        <T> LifecycleTransformer<T> life();

        void setPointViewsToPic(Vector<StandingPosition> standingPositions);

        void initDrawPicView(List<PictureMatrixBitmap> pictureMatrixBitmaps, boolean needScroll, boolean isRecyle);

        void getLastAddNum(int lastAddNum);

        /**
         * Takes both the list position and a separate long position into the file name list.
         */
        void deleteStand(int position, long fileNameListPosition);

        void addPointView(StandingEntity standingEntity);

        void updateStandingPositionSuccess();

        void showAlbumPictureList(FrameLayout frameLayout);
    }

    interface Model extends IModel {
    }
}
