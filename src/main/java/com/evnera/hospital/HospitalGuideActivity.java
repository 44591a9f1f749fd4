/*
 * Hosts three guide pages (introduce, rooms, traffic) in a ViewPager and keeps them in step with a
 * bottom RadioGroup. Swiping to a page checks the matching radio button through switchImage, and
 * checking a button moves the pager to that page. The starting page comes from the intent's
 * "index" extra and is stored in the static currentIndex, which every page change updates. No
 * request is sent from here, and the request and fragment callbacks are empty.
 */
package com.evnera.hospital;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RadioGroup;

import com.evnera.hospital.adapter.HpGuideFragmentPagerAdapter;
import com.evnera.hospital.base.BaseRequestFragmentActivity;
import com.evnera.hospital.parameter.UriParameter;
import com.evnera.hospital.util.ClientLogUtil;

import java.util.ArrayList;

public class HospitalGuideActivity extends BaseRequestFragmentActivity
		implements View.OnClickListener {

	private static final String TAG = "HospitalGuideActivity";
	private Context mContext = this;

	/**
	 * Static, so the last selected page is shared across instances; onCreate overwrites it from
	 * the intent, defaulting to 0.
	 */
	public static int currentIndex = 0;
	private ImageButton ibtnIntroduce;
	private ImageButton ibtnRooms;
	private ImageButton ibtnTraffic;
	private RadioGroup gdGroup;
	private ViewPager viewPager;
	private ArrayList<Fragment> fragmentsList;
	private Resources resources;

	@Override
	public void onAttachFragment(Fragment fragment) {
		super.onAttachFragment(fragment);
		ClientLogUtil.v(TAG, "onAttachFragment()");
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.hospital_guide);

		Intent intent = getIntent();
		if (intent != null) {
			currentIndex = intent.getIntExtra("index", 0);
		}
		// initViewId must run before initViewPager, because switchImage checks gdGroup; the radio
		// listener it triggers needs viewPager, which exists by the time initViewPager calls
		// switchImage.
		initViewId();
		initClickListener();
		initViewPager();

		resources = getResources();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		ClientLogUtil.v(TAG, "onDestroy()");
	}

	@Override
	protected void onPause() {
		super.onPause();
		ClientLogUtil.v(TAG, "onPause()");
	}

	@Override
	protected void onResume() {
		super.onResume();
		ClientLogUtil.v(TAG, "onResume()");
	}

	@Override
	protected void onStart() {
		super.onStart();
		ClientLogUtil.v(TAG, "onStart()");
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		ClientLogUtil.v(TAG, "onRestart()");
	}

	@Override
	protected void onStop() {
		super.onStop();
		ClientLogUtil.v(TAG, "onStop()");
	}

	@Override
	public void initViewId() {
		gdGroup = (RadioGroup) findViewById(R.id.rl_buttom_bar);
		gdGroup.setOnCheckedChangeListener(onCheckedChangeListener);
	}

	@Override
	public void initClickListener() {

	}

	private void initViewPager() {
		viewPager = (ViewPager) findViewById(R.id.viewPager);
		// List order fixes the page indexes 0, 1 and 2 that switchImage and the radio listener
		// both rely on.
		fragmentsList = new ArrayList<Fragment>(3);
		Fragment hpIntroduceFragment = new HospitalIntroduceFragment();
		Fragment hpRoomsFragment = new HospitalRoomsFragment();
		Fragment hpTrafficFragment = new HospitalTrafficFragment();
		fragmentsList.add(hpIntroduceFragment);
		fragmentsList.add(hpRoomsFragment);
		fragmentsList.add(hpTrafficFragment);

		HpGuideFragmentPagerAdapter pagerAdapter = new HpGuideFragmentPagerAdapter(
				getSupportFragmentManager(), fragmentsList);
		viewPager.setAdapter(pagerAdapter);
		viewPager.setCurrentItem(currentIndex);
		viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageScrollStateChanged(int state) {

			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

			}

			@Override
			public void onPageSelected(int position) {
				// Keeps currentIndex current and mirrors the page on the radio bar;
				// RadioGroup.check does not notify when the id is already checked, so the pager
				// and the bar settle after one round.
				currentIndex = position;
				switchImage(currentIndex);
			}
		});
		// The page listener only fires on a change, so the starting page's button is checked here.
		switchImage(currentIndex);
	}

	private void switchImage(int index) {
		// An index outside 0 to 2, such as an "index" extra of 5, checks no button.
		switch (index) {
		case 0:
			gdGroup.check(R.id.ibtn_hp_introduce);
			break;
		case 1:
			gdGroup.check(R.id.ibtn_hp_rooms);
			break;
		case 2:
			gdGroup.check(R.id.ibtn_hp_traffic);
			break;
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		default:
			break;
		}
	}

	RadioGroup.OnCheckedChangeListener onCheckedChangeListener = new RadioGroup.OnCheckedChangeListener() {

		@Override
		public void onCheckedChanged(RadioGroup group, int tabId) {
			switch (tabId) {
			case R.id.ibtn_hp_introduce:
				viewPager.setCurrentItem(0);
				ClientLogUtil.i(TAG, "ibtn_hp_introduce");
				break;
			case R.id.ibtn_hp_rooms:
				viewPager.setCurrentItem(1);
				ClientLogUtil.i(TAG, "ibtn_hp_rooms");
				break;
			case R.id.ibtn_hp_traffic:
				viewPager.setCurrentItem(2);
				ClientLogUtil.i(TAG, "ibtn_hp_traffic");
				break;
			}
		}
	};

	@Override
	public void refreshFragment(Object... objects) {

	}

	@Override
	public void loadData(int requestType, Object data) {

	}

	@Override
	protected void initViewId(View view) {

	}

	@Override
	protected void initUIData() {

	}

	@Override
	protected UriParameter initRequestParameter(Object requestCode) {
		return null;
	}

}
