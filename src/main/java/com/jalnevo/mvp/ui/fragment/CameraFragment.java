/*
 * Shows the camera's images in a four-column grid; LoadObjectListTask fills it through the
 * loadFinish callback, which replaces the list. Loading starts from setUserVisibleHint: first when
 * the page is shown with its view created and the Wi-Fi checks passing, and again whenever
 * ThetaMActivity.photoChange_theta is set. init runs from onActivityCreated and must come first,
 * because it builds the adapter and progress dialog those loads use. imgList and imgAdapter are
 * public so ThetaMActivity can insert a returned photo directly.
 */
package com.jalnevo.mvp.ui.fragment;

import android.app.ProgressDialog;
import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.Snackbar;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.BindView;

import com.lorrabex.scan.MyAppclication;
import com.lorrabex.scan.R;
import com.lorrabex.scan.base.BaseFragment;
import com.lorrabex.scan.custom.MyAlertDialog;
import com.jess.arms.utils.SpaceItemDecoration;
import com.jess.arms.utils.WifiUtils;
import com.jess.arms.widget.imageloader.ImageLoader;
import com.socks.library.KLog;
import com.jalnevo.adapter.ImageAdapter;
import com.jalnevo.bean.ImageRow;
import com.jalnevo.listener.DialogListener;
import com.jalnevo.mvp.ui.activity.ThetaMActivity;
import com.jalnevo.task.LoadObjectListTask;

import java.util.ArrayList;
import java.util.List;

public class CameraFragment extends BaseFragment implements ImageAdapter.ImgListener, LoadObjectListTask
		.LoadImgListener {
	
	/**
	 * Argument keys written by newInstance and read back in onCreate.
	 */
	private static final String ARG_PARAM1 = "param1";
	private static final String ARG_PARAM2 = "param2";
	
	@BindView(R.id.recycler)
	RecyclerView recyclerView;
	
	private ProgressDialog mProgressDialog;
	
	private LoadObjectListTask loadImgTask = null;
	/**
	 * Public so ThetaMActivity can insert a row at index 0 and notify. The adapter is built over
	 * imgList, so any change to the list must be followed by a notify.
	 */
	public ImageAdapter imgAdapter;
	public List<ImageRow> imgList = new ArrayList<>();
	
	private MyAppclication mApplication;
	
	private String mParam1;
	private String mParam2;
	
	public interface CameraFragmentListener {
		void cameraListen(Uri uri);
	}
	
	protected View rootView;
	/**
	 * Set in onAttach only when the host implements CameraFragmentListener, and cleared in
	 * onDetach.
	 */
	private CameraFragmentListener mListener;
	
	private ImageLoader mImageLoader;
	
	/**
	 * Use this factory method to create a new instance of
	 * this fragment using the provided parameters.
	 *
	 * @param param1 Parameter 1.
	 * @param param2 Parameter 2.
	 * @return A new instance of fragment CameraFragment.
	 */
	public static CameraFragment newInstance(String param1, String param2) {
		CameraFragment fragment = new CameraFragment();
		Bundle args = new Bundle();
		args.putString(ARG_PARAM1, param1);
		args.putString(ARG_PARAM2, param2);
		// The parameters go in the arguments Bundle so onCreate can read them again after the
		// fragment is recreated.
		fragment.setArguments(args);
		return fragment;
	}
	
	/**
	 * Stays true until a first load actually starts, so a visit without a Theta Wi-Fi connection
	 * retries on the next visit.
	 */
	private boolean isFirst = true;
	
	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		// The pager can call this before createView; nothing loads until the root view exists.
		if (rootView == null) {
			return;
		}
		/**相机页加载时判断是否需要加载图片*/
		if (isVisibleToUser && isFirst) {
			mApplication = (MyAppclication) getActivity().getApplicationContext();
			mImageLoader = mApplication.getAppComponent().imageLoader();
			if (WifiUtils.isWiFiOpen(getContext()) && WifiUtils.isTheta(getContext())) {
				isFirst = false;
				// mProgressDialog is created in init, so this path relies on onActivityCreated
				// having run.
				mProgressDialog.show();
				loadImgTask = new LoadObjectListTask(this);
				loadImgTask.execute();
			}
		}
		KLog.e("isVisibleToUser:" + isVisibleToUser + ",photoChange_theta:" + ThetaMActivity.photoChange_theta);
		/**相机拍照后是否再加载图片*/
		if (ThetaMActivity.photoChange_theta) {
			ThetaMActivity.photoChange_theta = false;
			imgList.clear();
			imgAdapter.notifyDataSetChanged();
			mProgressDialog.show();
			loadImgTask = new LoadObjectListTask(this);
			loadImgTask.execute();
		}
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (getArguments() != null) {
			mParam1 = getArguments().getString(ARG_PARAM1);
			mParam2 = getArguments().getString(ARG_PARAM2);
		}
	}
	
	@Override
	public View createView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		// rootView is kept across view teardown, so when the pager recreates the view it reuses
		// the same layout instead of inflating it again.
		if (rootView == null) {
			rootView = inflater.inflate(R.layout.fragment_camera_layout, container, false);
		}
		
		return rootView;
	}
	
	@Override
	public void onActivityCreated(@Nullable Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		init();
	}
	
	private void init() {
		//图片数据加载
		mApplication = (MyAppclication) getActivity().getApplicationContext();
		mImageLoader = mApplication.getAppComponent().imageLoader();
		// Built over imgList; the fragment changes that list and then calls notifyDataSetChanged.
		imgAdapter = new ImageAdapter(getContext(), imgList, this, false, false, -1, mImageLoader);
		GridLayoutManager manager = new GridLayoutManager(getActivity(), 4);
		manager.setOrientation(GridLayoutManager.VERTICAL);
		int space = getResources().getDimensionPixelSize(R.dimen.dp_2);
		// The decoration's 4 matches the grid's span, with a dp_2 gap between cells.
		recyclerView.addItemDecoration(new SpaceItemDecoration(4, space, false));
		recyclerView.setLayoutManager(manager);
		recyclerView.setAdapter(imgAdapter);
		/**相机第一次加载相册时并重置图片监听*/
		ThetaMActivity.photoChange_theta = false;
		mProgressDialog = MyAlertDialog.progressDialog(getActivity(), ProgressDialog.STYLE_SPINNER, getString(R.string.take_photo_later));
	}
	
	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		if (context instanceof CameraFragmentListener) {
			mListener = (CameraFragmentListener) context;
		} else {
			// The host must implement CameraFragmentListener; otherwise attaching fails with this
			// exception.
			throw new RuntimeException(context.toString() + " must implement OnFragmentInteractionListener");
		}
	}
	
	@Override
	public void onResume() {
		super.onResume();
	
	}
	
	
	@Override
	public void onDetach() {
		super.onDetach();
		mListener = null;
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Cancels an in-flight load when the fragment is destroyed.
		if (loadImgTask != null)
			loadImgTask.cancel(true);
	}
	
	
	@Override
	public void loadFinish(List<ImageRow> list) {
		// Empties the grid and hides the dialog, then fills in the new rows. For example, 10 old
		// rows and 6 loaded rows leave 6.
		imgList.clear();
		imgAdapter.notifyDataSetChanged();
		mProgressDialog.dismiss();
		imgList.addAll(list);
		imgAdapter.notifyDataSetChanged();
	}
	
	@Override
	public void imgItemClick(ImageRow row, View v, int position) {
		// Only rows that are not photos react, with a snackbar; taps on photos do nothing here.
		if (!row.isPhoto()) {
			Snackbar.make(v, "This isn't a photo.", Snackbar.LENGTH_LONG)
					.setAction("Action", null).show();
		}
		
	}
	
	@Override
	public void imgItemLongClick(final ImageRow row, int position) {
		row.getFileId();
		String name = row.getFileName();
		// Asks for confirmation with the file name shown. OK only shows the progress dialog, and
		// cancel does nothing.
		MyAlertDialog.chooseDialog(getActivity(), R.string.delete_dialog_message, name, new DialogListener() {
			@Override
			public void okListener() {
				mProgressDialog.show();
			}
			
			@Override
			public void cancleListener() {
			
			}
		});
	}
	
}
