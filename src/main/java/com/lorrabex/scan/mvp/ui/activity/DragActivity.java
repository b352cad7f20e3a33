/*
 * Lets the user pick images, move the selected one (or the whole canvas in canvas mode) with four
 * arrow buttons, and save the combined result as a JPEG. Picked images are downsampled to about
 * screen width in decodePicture and then handed to DrawingView through addPicture. Saving asks
 * DrawingView for the composed bitmap, writes it under the app's external files directory and then
 * recycles it.
 */
package com.lorrabex.scan.mvp.ui.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.BindViews;
import butterknife.OnClick;

import com.jalnevo.utils.GetFileImg;
import com.jess.arms.di.component.AppComponent;
import com.lorrabex.scan.R;
import com.lorrabex.scan.base.BaseActivity;
import com.lorrabex.scan.custom.DrawingView;
import com.socks.library.KLog;

import java.io.File;
import java.io.InputStream;

/**
 * 拼图：添加图片，用方向键把选中的图片(画布模式下是画布)一步步移到位置，拼接成一张图保存
 */
public class DragActivity extends BaseActivity {
    private static final int PICK_PICTURE = 1;
    // 方向键的顺序：上 左 右 下
    private static final int[][] DIRECTIONS = {{0, -1}, {-1, 0}, {1, 0}, {0, 1}};

    @BindView(R.id.drawing_view)
    DrawingView mDrawingView;
    @BindView(R.id.tv_canvas)
    TextView canvasTv;
    @BindView(R.id.toolbar)
    Toolbar mToolbar;
    /**
     * Bound in the same order as DIRECTIONS, so a button's index in this array picks its row
     * there.
     */
    @BindViews({R.id.up_button, R.id.left_button, R.id.right_button, R.id.down_button})
    Button[] mButtons;

    @Override
    public void setupActivityComponent(AppComponent appComponent) {
    }

    @Override
    public int initView(Bundle savedInstanceState) {
        return R.layout.activity_drag;
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        setToolTitle(R.string.drag_title);
    }

    @OnClick({R.id.tv_canvas, R.id.tv_montage, R.id.up_button, R.id.left_button, R.id.right_button,
            R.id.down_button, R.id.tv_addPicture})
    void clicks(View v) {
        switch (v.getId()) {
            case R.id.tv_canvas:
                // 画布模式：白字关，强调色开
                mDrawingView.setMoveCanvas(!mDrawingView.isMoveCanvas());
                // The mode is read back from the view after the toggle, so the text colour matches
                // the state that the view reports.
                canvasTv.setTextColor(ContextCompat.getColor(this,
                        mDrawingView.isMoveCanvas() ? R.color.colorAccent : R.color.white));
                break;
            case R.id.tv_addPicture:
                startActivityForResult(new Intent(Intent.ACTION_GET_CONTENT).setType("image/*"), PICK_PICTURE);
                break;
            case R.id.tv_montage:
                saveMontage();
                break;
            default:
                // Each press moves 10 dp converted to pixels. At density 3.0 the step is 30 px, so
                // the left button (index 1, {-1, 0}) calls move(-30, 0).
                float step = getResources().getDisplayMetrics().density * 10;
                for (int i = 0; i < mButtons.length; i++) {
                    if (v == mButtons[i]) {
                        mDrawingView.move(DIRECTIONS[i][0] * step, DIRECTIONS[i][1] * step);
                    }
                }
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled picker, another request code or a missing result intent leaves the view
        // unchanged.
        if (requestCode != PICK_PICTURE || resultCode != RESULT_OK || data == null) {
            return;
        }
        Bitmap picture = decodePicture(data);
        if (picture == null) {
            Toast.makeText(this, R.string.drag_picture_fail, Toast.LENGTH_SHORT).show();
            return;
        }
        mDrawingView.addPicture(picture);
    }

    /**
     * 按屏幕宽度缩小采样读入选中的图片，读不到返回null
     */
    private Bitmap decodePicture(Intent data) {
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            // The first pass reads only the image size. The stream is opened again for the real
            // decode because the first stream has been consumed and closed.
            options.inJustDecodeBounds = true;
            try (InputStream in = getContentResolver().openInputStream(data.getData())) {
                BitmapFactory.decodeStream(in, null, options);
            }
            int maxWidth = getResources().getDisplayMetrics().widthPixels;
            options.inSampleSize = 1;
            // Doubles the sample size while the halved width would still be at least the screen
            // width. Example: width 4000 on a 1080 screen gives 2 (4000/2 = 2000 >= 1080, 4000/4 =
            // 1000 < 1080), so the decoded width is about 2000.
            while (options.outWidth / (options.inSampleSize * 2) >= maxWidth) {
                options.inSampleSize *= 2;
            }
            options.inJustDecodeBounds = false;
            try (InputStream in = getContentResolver().openInputStream(data.getData())) {
                return BitmapFactory.decodeStream(in, null, options);
            }
        } catch (Exception e) {
            // Any failure to open or decode is logged and turned into null, which onActivityResult
            // reports with a toast.
            KLog.e(e);
            return null;
        }
    }

    private void saveMontage() {
        Bitmap montage = mDrawingView.getMontage();
        // A null montage gets the no-picture message, and nothing is written.
        if (montage == null) {
            Toast.makeText(this, R.string.drag_no_picture, Toast.LENGTH_SHORT).show();
            return;
        }
        // The millisecond timestamp in the name makes each save a new file in the app's "montage"
        // folder.
        File file = new File(getExternalFilesDir("montage"), "montage_" + System.currentTimeMillis() + ".jpg");
        GetFileImg.saveBitmapToSD(montage, file.getAbsolutePath());
        // The bitmap is recycled right after writing, so it must not be used past this point.
        montage.recycle();
        Toast.makeText(this, getString(R.string.drag_montage_saved, file.getAbsolutePath()), Toast.LENGTH_LONG).show();
    }
}
