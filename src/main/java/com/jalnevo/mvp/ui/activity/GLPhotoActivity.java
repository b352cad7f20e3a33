/*
 * Shows one photo file inside a GLPhotoView. A caller uses startActivity to put an object id and a
 * file path into the Intent; initData reads them back, sets up the toolbar and title, decodes the
 * file into a Bitmap, and hands it to the view wrapped in a Photo. onResume and onPause pass the
 * lifecycle on to the view, and onResume gives it the texture again. onDestroy recycles the
 * bitmaps.
 */
package com.jalnevo.mvp.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.widget.TextView;

import butterknife.BindView;

import com.lorrabex.scan.R;
import com.lorrabex.scan.base.BaseUrl;
import com.lorrabex.scan.custom.GLPhotoView;
import com.jess.arms.base.BaseActivity;
import com.jess.arms.di.component.AppComponent;
import com.jess.arms.utils.ImageDispose;
import com.socks.library.KLog;
import com.jalnevo.model.Photo;
import com.jalnevo.model.RotateInertia;

public class GLPhotoActivity extends BaseActivity {

    public final static int DEVICE_INTO = 20;

    /**
     * Intent extra keys. startActivity and initData must use the same constants, or the values
     * read back are null.
     */
    private final static String OBJECT_ID="OBJECT_ID";
    private final static String FILE_PATH_="FILE_PATH";

    @BindView(R.id.photo_image)
    GLPhotoView mGLPhotoView;
    @BindView(R.id.toolbar)
    Toolbar mToolbar;
    @BindView(R.id.tv_retake)
    TextView reTake;

    /**
     * Stays null until initData runs, so onResume and onDestroy check it before use.
     */
    private Photo mTexture = null;
    private RotateInertia mRotateInertia = RotateInertia.INERTIA_0;
    private Bitmap bitmap;

    @Override
    public void initData(Bundle savedInstanceState) {
        // Any APP_STATUS other than 1 makes BaseUrl.changeNet run with this activity before the
        // screen is built.
        if(BaseUrl.APP_STATUS!=1){
            BaseUrl.changeNet(this);
        }
        initData();
    }

    public void initData(){

        setSupportActionBar(mToolbar);
        mToolbar.setNavigationIcon(R.drawable.ic_arrow_back_black_24dp);
        mToolbar.setNavigationOnClickListener(view -> finish());

        Intent intent=getIntent();
        String path=intent.getStringExtra(FILE_PATH_);
        String objectId=intent.getStringExtra(OBJECT_ID);

        // The object id goes three line breaks below the camera label. If the extra is missing,
        // the title shows the text "null".
        setTitle(getString(R.string.standing_camera)+"\n\n\n"+objectId);


        bitmap = ImageDispose.getDiskBitmap(path,true);
        mTexture = new Photo(bitmap);
        mGLPhotoView.setTexture(mTexture);
        mGLPhotoView.setmRotateInertia(mRotateInertia);


    }

    @Override
    protected void onDestroy() {
        //销毁纹理对象，释放内存
        if(mTexture!=null&&mTexture.getPhoto()!=null){
            mTexture.getPhoto().recycle();
        }
        mGLPhotoView.destroyDrawingCache();
        if (bitmap != null && !bitmap.isRecycled()){
            bitmap.recycle();
            bitmap = null;
        }
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
        mGLPhotoView.onResume();
        KLog.e(mTexture+"  "+mGLPhotoView);
        if (mTexture != null && mGLPhotoView != null) {
            // The texture is set again on every resume, not just once in initData. The null check
            // covers a resume that happens before initData has built it.
            mGLPhotoView.setTexture(mTexture);
        }
    }

    @Override
    protected void onPause() {
        // The view is paused before the activity's own onPause runs, the reverse of the order in
        // onResume.
        mGLPhotoView.onPause();
        super.onPause();
    }

    @Override
    public int initView(Bundle savedInstanceState) {
        return R.layout.activity_glphoto;
    }

    @Override
    public void setupActivityComponent(AppComponent appComponent) {

    }


    /**
     * The object id and path are both optional to the Intent, but initData uses the path straight
     * away to decode the bitmap.
     */
    public static void startActivity(Activity activity, String objectId, String path){
        Intent intent = new Intent(activity, GLPhotoActivity.class);
        intent.putExtra(OBJECT_ID,objectId);
        intent.putExtra(FILE_PATH_,path);
        activity.startActivity(intent);
    }

}
