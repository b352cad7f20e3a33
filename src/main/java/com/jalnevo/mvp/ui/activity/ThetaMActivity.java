/*
 * Hosts a two-page pager with a device page (DeviceFragment) and a camera page (CameraFragment)
 * under custom tabs. Moving to the camera page and opening TakePhotoActivity both require
 * WifiUtils to report Wi-Fi open and isTheta true. A photo returned from TakePhotoActivity is
 * pushed straight into CameraFragment's public list and adapter. DeviceFragment drives a selection
 * mode through changeTool and fileNum. The delete and select-all buttons in boomLayout call back
 * into DeviceFragment, and the back key or toolbar close leave the mode through hintBoom. The
 * public static photoChange_theta flag is read and cleared by CameraFragment.
 */
package com.jalnevo.mvp.ui.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.Snackbar;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.view.KeyEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.lorrabex.scan.R;
import com.lorrabex.scan.base.BaseActivity;
import com.lorrabex.scan.custom.CustomViewPager;
import com.jess.arms.di.component.AppComponent;
import com.jess.arms.utils.Preconditions;
import com.jess.arms.utils.UiUtils;
import com.jess.arms.utils.WifiUtils;
import com.jalnevo.adapter.FragmentAdapter;
import com.jalnevo.bean.ImageRow;
import com.jalnevo.di.component.DaggerThetaMComponent;
import com.jalnevo.di.module.ThetaMModule;
import com.jalnevo.mvp.contract.ThetaMContract;
import com.jalnevo.mvp.presenter.ThetaMPresenter;
import com.jalnevo.mvp.ui.fragment.CameraFragment;
import com.jalnevo.mvp.ui.fragment.DeviceFragment;
import com.jalnevo.retrofit.ThetaApi;

import java.util.ArrayList;
import java.util.List;

import javax.inject.Inject;

public class ThetaMActivity extends BaseActivity<ThetaMPresenter> implements ThetaMContract.View, CameraFragment
		.CameraFragmentListener, DeviceFragment.DeviceFragmentListener {
	
	/**
	 * Request code passed to startActivityForResult in onStart and matched in onActivityResult; it
	 * is a mutable static, so changing it between those calls would stop the result from matching.
	 */
	public static int START_TAKE = 100;
	@BindView(R.id.tabs)
	TabLayout tabLayout;
	@BindView(R.id.view_pager)
	CustomViewPager viewPager;
	@BindView(R.id.fab)
	FloatingActionButton fabutton;
	@BindView(R.id.boom_layout)
	FrameLayout boomLayout;
	@BindView(R.id.file_size_text)
	TextView fileNumText;
	@Inject
	ThetaApi mThetaApi;
	
	/**
	 * Pages and their tab titles are added in the same order by initDate, index 0 the device page
	 * and index 1 the camera page; the tab tags, selector and the tab gate all rely on these
	 * indices.
	 */
	private List<Fragment> fragments = new ArrayList<>();
	private List<String> titles = new ArrayList<>();
	private DeviceFragment deviceFragment;
	private CameraFragment cameraFragment;
	/**
	 * CameraFragment reloads its image list when it finds this set while becoming visible, then
	 * clears it.
	 */
	public static boolean photoChange_theta = false;
	public static boolean photoChange_loca = false;
	public static byte[] photoBytes = null;
	
	@Override
	public void setupActivityComponent(@NonNull AppComponent appComponent) {
		// Builds the Dagger component from the app-wide component and a module holding this view,
		// then fills the @Inject fields such as mThetaApi.
		DaggerThetaMComponent
				.builder()
				.appComponent(appComponent)
				.thetaMModule(new ThetaMModule(this))
				.build()
				.inject(this);
	}
	
	@Override
	public int initView(@Nullable Bundle savedInstanceState) {
		return R.layout.theta_main_layout;
	}
	
	@Override
	public void initData(@Nullable Bundle savedInstanceState) {
		setToolTitle(R.string.app_name_theta);
		initDate();
		
	}
	
	@Override
	public void cameraListen(Uri uri) {
	
	}
	
	private void initDate() {
		deviceFragment = DeviceFragment.newInstance("DeviceFragment", "");
		cameraFragment = CameraFragment.newInstance("CameraFragment", "");
		fragments.add(deviceFragment);
		fragments.add(cameraFragment);
		
		titles.add(getResources().getString(R.string.connection_advice));
		titles.add(getResources().getString(R.string.connection_camera));
		// The adapter's page count drives how many tabs the loop below creates.
		FragmentAdapter adapter = new FragmentAdapter(getSupportFragmentManager(), fragments, titles);
		viewPager.setAdapter(adapter);
		for (int i = 0; i < adapter.getCount(); i++) {
			TabLayout.Tab tab = tabLayout.newTab();
			tab.setCustomView(R.layout.customview);
			if (tab.getCustomView() != null) {
				// The custom view's parent is the tab's own view. Tagging it with the page index
				// and giving it mTabOnClickListener routes each tap through the Wi-Fi gate. The
				// tabs are never attached to the pager, so that listener moves both.
				View OGParent = (View) tab.getCustomView().getParent();
				OGParent.setTag(i);
				OGParent.setOnClickListener(mTabOnClickListener);
			}
			((TextView) tab.getCustomView().findViewById(R.id.custom_text)).setText(titles.get(i));
			((ImageView) tab.getCustomView().findViewById(R.id.custom_image)).setImageDrawable(ContextCompat.getDrawable
					(this, R.mipmap.ic_launcher));
			tabLayout.addTab(tab, i);
		}
		// Paints tab 0 as selected to match the pager's first page.
		selector(0);
		
	}
	
	private View.OnClickListener mTabOnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// The tag is the page index set in initDate; a view without a tag would make this
			// unboxing throw.
			int index = (int) v.getTag();
			
			TabLayout.Tab tab = tabLayout.getTabAt(index);
			// Since & binds tighter than ||, this reads as index 0, or index 1 with Wi-Fi open and
			// isTheta true. Both WifiUtils checks run whenever index is not 0. For example,
			// tapping tab 1 with Wi-Fi off goes to the else branch.
			if (index == 0 || (index == 1) & WifiUtils.isWiFiOpen(getApplicationContext()) & WifiUtils.isTheta
					(getApplicationContext())) {
				if (tab != null) {
					tab.select();
					selector(index);
					viewPager.setCurrentItem(index);
				}
				
			} else {
				// Falls back to page 0, repaints its highlight and prompts for the Wi-Fi
				// connection.
				selector(0);
				viewPager.setCurrentItem(0);
				Snackbar.make(fabutton, R.string.connection_wifi_first, Snackbar.LENGTH_SHORT)
						.setAction("Action", null).show();
			}
			
			
		}
	};
	
	@Override
	protected void onStart() {
		super.onStart();
		// The listener is set again on every onStart. It opens TakePhotoActivity for a result
		// under START_TAKE only when both Wi-Fi checks pass; otherwise it shows the same prompt as
		// the tab gate.
		fabutton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if (WifiUtils.isWiFiOpen(getApplicationContext()) & WifiUtils.isTheta(getApplicationContext())) {
					Intent it = new Intent(ThetaMActivity.this, TakePhotoActivity.class);
					startActivityForResult(it, START_TAKE);
				} else {
					Snackbar.make(view, R.string.connection_wifi_first, Snackbar.LENGTH_SHORT)
							.setAction("Action", null).show();
				}
				
			}
		});
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only the START_TAKE request answered with GLPhotoActivity.DEVICE_INTO is handled. The
		// ImageRow under "IMG_DATA" goes to the front of CameraFragment's list, so that fragment's
		// init must already have built imgAdapter.
		if (requestCode == START_TAKE && resultCode == GLPhotoActivity.DEVICE_INTO) {
			ImageRow imgRow = data.getParcelableExtra("IMG_DATA");
			cameraFragment.imgList.add(0, imgRow);
			cameraFragment.imgAdapter.notifyDataSetChanged();
		}
	}
	
	/**
	 * Highlights one tab and resets the rest. For example, selector(1) with two tabs gives tab 1 a
	 * black_2 background with white text, and tab 0 a white background with black_2 text.
	 */
	private void selector(int index) {
		for (int i = 0; i < tabLayout.getTabCount(); i++) {
			LinearLayout layout = tabLayout.getTabAt(i).getCustomView().findViewById(R.id.custom_layout);
			TextView title = tabLayout.getTabAt(i).getCustomView().findViewById(R.id.custom_text);
			if (index == i) {
				layout.setBackground(ContextCompat.getDrawable(this, R.color.black_2));
				title.setTextColor(ContextCompat.getColor(this, R.color.white));
			} else {
				layout.setBackground(ContextCompat.getDrawable(this, R.color.white));
				title.setTextColor(ContextCompat.getColor(this, R.color.black_2));
			}
		}
	}
	
	
	/**
	 * Both buttons sit in boomLayout and act on the device page's current selection.
	 */
	@OnClick({R.id.delete_img, R.id.all_choose_img})
	void clicks(View v) {
		switch (v.getId()) {
			case R.id.delete_img:
				deviceFragment.deleteImages();
				break;
			case R.id.all_choose_img:
				deviceFragment.chooseAll();
				break;
		}
	}
	
	
	/**
	 * fragment传递的值修改toolbar
	 *
	 * @param isChoose
	 */
	@Override
	public void changeTool(boolean isChoose) {
		// The toolbar's navigation action is replaced on every call. While boomLayout is showing
		// it leaves selection mode; otherwise it finishes the activity.
		setToolbarFinish(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if (boomLayout.getVisibility() == View.VISIBLE) {
					hintBoom();
				} else {
					finish();
				}
			}
		});
		// With isChoose true, boomLayout is shown, the fab is hidden and the close icon is used;
		// with false, each of these is reversed.
		boomLayout.setVisibility(isChoose ? View.VISIBLE : View.GONE);
		fabutton.setVisibility(isChoose ? View.GONE : View.VISIBLE);
		setToolbar(isChoose ? R.drawable.ic_close_white_24dp : R.drawable.ic_arrow_back_black_24dp);
	}
	
	@Override
	public void fileNum(int allchoose) {
		// Puts the count into the already_choose_num format string; for example, 3 is passed as
		// "3".
		fileNumText.setText(getString(R.string.already_choose_num, String.valueOf(allchoose)));
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back while DeviceFragment's isLongClick is set only leaves selection mode and consumes
		// the key; every other key goes to the default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK & deviceFragment.isLongClick) {
			hintBoom();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	
	/**
	 * Undoes the changeTool(true) layout, clears DeviceFragment's isLongClick so back works
	 * normally again, and calls its hintCheck.
	 */
	private void hintBoom() {
		boomLayout.setVisibility(View.GONE);
		setToolbar(R.drawable.ic_arrow_back_black_24dp);
		fabutton.setVisibility(View.VISIBLE);
		deviceFragment.isLongClick = false;
		deviceFragment.hintCheck();
	}
	
	@Override
	public void showLoading() {
		
	}
	
	@Override
	public void hideLoading() {
		
	}
	
	@Override
	public void showMessage(@NonNull String message) {
		// Throws on null before passing the text to UiUtils to show as a snackbar.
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
}
