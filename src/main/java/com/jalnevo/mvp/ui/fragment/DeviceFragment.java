/*
 * Shows image files found on device storage in a three-column grid and lets the user select and
 * delete them. Each scan runs GetFileImg.getImagePathFromSD on a new thread and posts the rows to
 * PhotoHandler, which refills imgList on the main thread. imgList is the one list instance that
 * every adapter holds. A long press starts selection mode: the adapter is rebuilt and the chosen
 * paths collect in deleteFiles. Each change is reported to the host activity through
 * DeviceFragmentListener, and the host calls hintCheck, chooseAll and deleteImages. The static
 * flag ThetaMActivity.photoChange_loca asks for a rescan on the next resume.
 */
package com.jalnevo.mvp.ui.fragment;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.OrientationHelper;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import butterknife.BindView;

import com.lorrabex.scan.MyAppclication;
import com.lorrabex.scan.R;
import com.lorrabex.scan.base.BaseFragment;
import com.lorrabex.scan.custom.MyAlertDialog;
import com.jess.arms.utils.CustomUtils;
import com.jess.arms.utils.SpaceItemDecoration;
import com.jess.arms.widget.imageloader.ImageLoader;
import com.socks.library.KLog;
import com.tbruyelle.rxpermissions2.RxPermissions;
import com.jalnevo.adapter.ImageAdapter;
import com.jalnevo.bean.ImageRow;
import com.jalnevo.listener.DialogListener;
import com.jalnevo.mvp.ui.activity.ThetaMActivity;
import com.jalnevo.utils.GetFileImg;

import io.reactivex.functions.Consumer;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * A simple {@link Fragment} subclass.
 * Activities that contain this fragment must implement the
 * {@link DeviceFragment.DeviceFragmentListener} interface
 * to handle interaction events.
 * create an instance of this fragment.
 */
public class DeviceFragment extends BaseFragment implements ImageAdapter.ImgListener{
    /**
     * Message code that the background scan posts with the scanned rows for imgList.
     */
    private static final int FILE_FINISH = 10;
    @BindView(R.id.recycler)
    RecyclerView mRecycler;

    /**
     * Replaced by a new ImageAdapter whenever selection mode or select-all changes; every instance
     * is built over the same imgList.
     */
    private ImageAdapter mImageAdapter;
    /**
     * Only ever cleared and refilled in place, never reassigned, so whichever adapter is currently
     * set sees the latest rows.
     */
    private List<ImageRow> imgList = new ArrayList<>();
    /**
     * True while in selection mode; taps then toggle paths in deleteFiles instead of publishing a
     * thumbnail.
     */
    public  boolean isLongClick;
    /**
     * Paths of the selected rows; its size is the count passed to fileNum.
     */
    private List<String> deleteFiles = new ArrayList<>();

    private DeviceFragmentListener mListener;
    /**
     * Created in onCreate on the main thread, so it takes the main looper and handleMessage runs
     * where views may be touched.
     */
    private PhotoHandler photoHandler;

    /**
     * Built in init and not shown there; deleteImages shows it and the next FILE_FINISH message
     * dismisses it.
     */
    private ProgressDialog mProgressDialog;
    /**
     * Decides whether chooseAll selects every row or clears the selection.
     */
    private boolean isAllChoose;

    // TODO: Rename parameter arguments, choose names that match
    // the fragment initialization parameters, e.g. ARG_ITEM_NUMBER
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    // TODO: Rename and change types of parameters
    private String mParam1;
    private String mParam2;

    ImageLoader mImageLoader;

    public DeviceFragment() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param param1 Parameter 1.
     * @param param2 Parameter 2.
     * @return A new instance of fragment DeviceFragment.
     */
    // TODO: Rename and change types and number of parameters
    public static DeviceFragment newInstance(String param1, String param2) {
        DeviceFragment fragment = new DeviceFragment();
        Bundle args = new Bundle();
        // Arguments go in a Bundle so the fragment framework can restore them when it recreates
        // the fragment; onCreate reads them back.
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Null when the fragment was created with the plain constructor instead of newInstance.
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
        // Must exist before getPhoto can run from onActivityCreated or onResume.
        photoHandler = new PhotoHandler(this);
    }

    @Override
    public View createView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager attaches the returned view itself.
        return inflater.inflate(R.layout.fragment_device_layout, container,false);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Runs before the permission request because a scan result dereferences mImageAdapter and
        // mProgressDialog, which init creates.
        init();
        // Only a granted result starts the first scan; on denial a toast is shown and the grid
        // stays empty until a later rescan.
        new RxPermissions(getActivity())
                .request(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                .subscribe(new Consumer<Boolean>() {
                    @Override
                    public void accept(Boolean granted) throws Exception {
                        if (granted){
                            KLog.e("granted");
                            getPhoto();
                        }else {
                            Toast.makeText(getActivity(), R.string.please_give_permission, Toast.LENGTH_SHORT).show();
                        }
                    }
                });
    }

    private void init() {
        // The cast requires the application object to be a MyAppclication.
        mImageLoader = ((MyAppclication) getActivity().getApplicationContext()).getAppComponent().imageLoader();

        // Starts outside selection mode (isLongClick is false here) with select-all off and -1
        // where imgItemLongClick passes the pressed position.
        mImageAdapter = new ImageAdapter(getContext(),imgList,this, isLongClick,false,-1, mImageLoader);
        final GridLayoutManager manager = new GridLayoutManager(getActivity(),3);
        manager.setOrientation(OrientationHelper.VERTICAL);

        int imageSpacingPixels = getResources().getDimensionPixelSize(R.dimen.dp_2);
        // The 3 must match the span count of the GridLayoutManager above.
        mRecycler.addItemDecoration(new SpaceItemDecoration(3,imageSpacingPixels,false));
        mRecycler.setLayoutManager(manager);
        mRecycler.setAdapter(mImageAdapter);
        // Reset here so the first onResume does not start a second scan next to the
        // permission-driven one.
        ThetaMActivity.photoChange_loca = false;
        mProgressDialog = MyAlertDialog.progressDialog(getActivity(),ProgressDialog.STYLE_SPINNER,getString(R.string.take_photo_later));
    }

    /**
     * 获取手机里的照片
     */
    private void getPhoto() {
        // Each call starts its own thread; if scans overlap, each posts a message and the last one
        // handled decides the grid, because the handler clears before adding.
        new Thread(new Runnable() {
            @Override
            public void run() {
                // The scan fills a separate list. The handler copies it into the list instance the
                // adapter holds and redraws the grid on the UI thread.
                final List<ImageRow> rows = new ArrayList<>(GetFileImg.getImagePathFromSD());
                // FILE_FINISH carries the rows as msg.obj; the message is queued on the handler's
                // main looper.
                photoHandler.obtainMessage(FILE_FINISH, rows).sendToTarget();
            }
        }).start();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Attaching to an activity that does not implement DeviceFragmentListener fails here with
        // a RuntimeException.
        if (context instanceof DeviceFragmentListener) {
            mListener = (DeviceFragmentListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        //检查手机照片有无变化
        if (ThetaMActivity.photoChange_loca){
            ThetaMActivity.photoChange_loca = false;
            getPhoto();
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // After detach mListener is null, so the selection methods below call into it only while
        // attached.
        mListener = null;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Drops queued FILE_FINISH messages so none are handled for a destroyed fragment.
        photoHandler.removeCallbacksAndMessages(null);
    }

    @Override
    public void imgItemClick(ImageRow imageRow, View view,int position) {
        // A tap on a non-photo row only shows a snackbar; the selection is unchanged.
        if (imageRow.isPhoto()){
            if (isLongClick){
                // Toggle: a path that is already selected is removed, otherwise it is added, so
                // two taps on a row leave the count as it was.
                if (deleteFiles.contains(imageRow.getFilePath())){
                    deleteFiles.remove(imageRow.getFilePath());
                }else {
                    deleteFiles.add(imageRow.getFilePath());
                }
            }else {
                // Outside selection mode a tap publishes the row's thumbnail bytes in the static
                // field ThetaMActivity.photoBytes.
                ThetaMActivity.photoBytes = imageRow.getThumbnail();
            }
        }else {
            Snackbar.make(view,"This isn't a photo.",Snackbar.LENGTH_LONG)
                    .setAction("Action",null).show();
        }
        // Reported after every tap, including taps on non-photo rows and taps outside selection
        // mode.
        mListener.fileNum(deleteFiles.size());
    }

    @Override
    public void imgItemLongClick(ImageRow imageRow, int position) {
        // Only the first long press enters selection mode; later long presses are ignored until
        // hintCheck resets it.
        if (!isLongClick){
            isLongClick = true;
            mListener.changeTool(isLongClick);
            // Rebuilds the adapter with selection on and the pressed position, then records that
            // row's path so the host sees at least one selected file.
            mImageAdapter = new ImageAdapter(getContext(),imgList,this, isLongClick,false,position, mImageLoader);
            mRecycler.setAdapter(mImageAdapter);
            deleteFiles.add(imageRow.getFilePath());
            mListener.fileNum(deleteFiles.size());
        }
    }


    /**
     * Leaves selection mode: resets both flags, tells the host, rebuilds a non-selecting adapter
     * and empties the selection.
     */
    public void hintCheck() {
        isLongClick = false;
        isAllChoose = false;
        mListener.changeTool(isLongClick);
        mImageAdapter = new ImageAdapter(getContext(),imgList,this, isLongClick,false,-1, mImageLoader);
        mRecycler.setAdapter(mImageAdapter);
        deleteFiles.clear();
    }

    /**
     * 删除照片
     */
    public void deleteImages() {
        // With nothing selected no dialog appears and nothing happens.
        if (deleteFiles.size() > 0){
            MyAlertDialog.chooseDialog(getActivity(), R.string.delete_dialog_message, null, new DialogListener() {
                @Override
                public void okListener() {
                    // Deletion runs on the main thread inside the dialog callback.
                    mProgressDialog.show();
                    for (int i = 0; i < deleteFiles.size(); i++) {
                        // Stops at the first failure. With three paths where the second fails, the
                        // first file is gone, the third is kept, and deleteFiles still holds all
                        // three with no rescan.
                        if (!CustomUtils.deleteFile(new File(deleteFiles.get(i)))){
                            mProgressDialog.dismiss();
                            Snackbar.make(mRecycler,R.string.are_you_sure_file_right,Snackbar.LENGTH_LONG)
                                    .setAction("Action",null).show();
                            return;
                        }
                    }
                    // Resets selection, then rescans; the progress dialog stays up until that
                    // scan's result is handled.
                    hintCheck();
                    getPhoto();
                }

                @Override
                public void cancleListener() {

                }
            });
        }

    }

    public void chooseAll() {
        // Example with 5 rows: if 2 are selected, the all-selected adapter is set, the 3 missing
        // paths are appended and the count becomes 5. If all 5 were already selected by taps, the
        // else branch runs and clears them.
        if (!isAllChoose && deleteFiles.size() < imgList.size()){
            mImageAdapter = new ImageAdapter(getContext(),imgList,this, isLongClick,true,-1, mImageLoader);
            mRecycler.setAdapter(mImageAdapter);
            mImageAdapter.notifyDataSetChanged();
            for (int i = 0; i < imgList.size(); i++) {
                if (!deleteFiles.contains(imgList.get(i).getFilePath())){
                    deleteFiles.add(imgList.get(i).getFilePath());
                }
            }
            isAllChoose = true;
        }else {
            mImageAdapter = new ImageAdapter(getContext(),imgList,this, isLongClick,false,-1, mImageLoader);
            mRecycler.setAdapter(mImageAdapter);
            mImageAdapter.notifyDataSetChanged();
            deleteFiles.clear();
            isAllChoose = false;
        }
        // Reported after both branches, so the host sees 0 after clearing.
        mListener.fileNum(deleteFiles.size());
    }

    /**
     * This interface must be implemented by activities that contain this
     * fragment to allow an interaction in this fragment to be communicated
     * to the activity and potentially other fragments contained in that
     * activity.
     */
    public interface DeviceFragmentListener {
        //长按事件回调，用于主布局更换完成取消按钮
        void changeTool(boolean isLongClick);
        //点击返回已选择文件的个数
        void fileNum(int num);
    }

    /**
     * Static, with only a weak reference to the fragment, so a pending message does not hold the
     * fragment in memory.
     */
    private static class PhotoHandler extends Handler{
        private WeakReference reference;

        PhotoHandler(Fragment fragment) {
            reference = new WeakReference(fragment);
        }

        @Override
        public void handleMessage(Message msg) {
            DeviceFragment f = (DeviceFragment) reference.get();
            // The fragment has been garbage-collected, so the message is dropped.
            if (f == null) {
                return;
            }
            switch (msg.what){
                case FILE_FINISH:
                    // Cleared before every refill so repeated loads do not append duplicate rows.
                    f.imgList.clear();
                    f.imgList.addAll((List<ImageRow>) msg.obj);
                    // Closes the dialog that deleteImages left open before its rescan.
                    f.mProgressDialog.dismiss();
                    // Notifies the currently set adapter; it shares imgList, so it redraws with
                    // the new rows.
                    f.mImageAdapter.notifyDataSetChanged();
                    break;
            }
        }
    }
}
