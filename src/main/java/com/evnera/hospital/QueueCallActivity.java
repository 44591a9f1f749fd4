/*
 * Shows a four-page pager of queue fragments (visit, check, test, take medicine) whose tab header
 * is kept highlighted in step with the current page, plus a refresh button that fetches the user's
 * queue records. The button sends request 504 with the singleton user's id; the response arrives
 * through refreshFragment, which hands it to loadData. On a non-empty result the records go into
 * VisFragment's static recordList, VisFragment.visHandler is signalled, the button is locked for a
 * 180-second countdown, and a notification is raised for each record whose waiting count equals
 * the saved alert value. initViewId must run before initViewPager, because the pager setup
 * highlights the header through the view fields.
 */
package com.evnera.hospital;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.evnera.hospital.adapter.QueueCallFragmentPagerAdapter;
import com.evnera.hospital.base.BaseRequestFragmentActivity;
import com.evnera.hospital.entity.QueueCallVisEntity;
import com.evnera.hospital.entity.UserEntity;
import com.evnera.hospital.parameter.UriParameter;
import com.evnera.hospital.request.RequestTask;
import com.evnera.hospital.util.ClientLogUtil;
import com.evnera.hospital.util.Notifier;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

public class QueueCallActivity extends BaseRequestFragmentActivity implements
		OnClickListener {
	private static final String TAG = "QCActivity";
	private Button iv_return_home;
	private Button tv_fresh;
	private TextView tv_vis;
	private TextView tv_check;
	private TextView tv_test;
	private TextView tv_take_medicine;
	private ImageView iv_vis;
	private ImageView iv_check;
	private ImageView iv_test;
	private ImageView iv_take_medicine;
	/**
	 * Taken from the "index" intent extra (0 when absent); when it is 1 the home button loses its
	 * text and shows the back drawable instead.
	 */
	private int currentIndex = 0;
	public ViewPager mPager;//页卡内容
	/**
	 * Last page reported by MyOnPageChangeListener.
	 */
	private int currIndex = 0;// 当前页卡编号
	public ArrayList<Fragment> fragmentsList;
	/**
	 * Message code the countdown handler reacts to; other codes are ignored.
	 */
	private static final int COUNT_DOWN = 0x00;
	private SharedPreferences sharedPrefs;
	private ProgressDialog pDialog;
	/**
	 * Created on each non-empty refresh result and cancelled either when the countdown reaches
	 * zero or in onDestroy.
	 */
	private Timer timer;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ClientLogUtil.v(TAG, "onCreate()");
		 // Read in loadData for the "treat_is_alert" switch and the "treat_setting_alert" waiting
		 // count.
		 sharedPrefs = getSharedPreferences("razzilhq",
				Activity.MODE_PRIVATE);
		Intent intent = getIntent();
		if (intent != null) {
			currentIndex = intent.getIntExtra("index", 0);
		}
		setContentView(R.layout.queue_call);
		// Order matters: initViewPager calls switchImage(0), which dereferences the tv_ and iv_
		// fields, so they must already be bound.
		initViewId();
		initViewPager();
		initClickListener();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (timer != null) {
			// Stops the countdown so its task no longer posts button updates after the activity is
			// gone.
			timer.cancel();
		}
	}

	@Override
	public void initViewId() {
		iv_return_home = (Button) findViewById(R.id.iv_return_home);
		tv_fresh = (Button) findViewById(R.id.tv_fresh);
		tv_vis = (TextView) findViewById(R.id.tv_vis);
		tv_check = (TextView) findViewById(R.id.tv_check);
		tv_test = (TextView) findViewById(R.id.tv_test);
		tv_take_medicine = (TextView) findViewById(R.id.tv_take_medicine);
		iv_vis = (ImageView) findViewById(R.id.iv_vis);
		iv_check = (ImageView) findViewById(R.id.iv_check);
		iv_test = (ImageView) findViewById(R.id.iv_test);
		iv_take_medicine = (ImageView) findViewById(R.id.iv_take_medicine);
		if (currentIndex == 1) {
			iv_return_home.setText("");
			iv_return_home
					.setBackgroundResource(R.drawable.back_selector);
		}
	}

	@Override
	public void initClickListener() {
		iv_return_home.setOnClickListener(this);
		tv_fresh.setOnClickListener(this);
		// Tab indices 0 to 3 must match the order fragments are added in initViewPager.
		tv_vis.setOnClickListener(new MyOnClickListener(0));
		tv_check.setOnClickListener(new MyOnClickListener(1));
		tv_test.setOnClickListener(new MyOnClickListener(2));
		tv_take_medicine.setOnClickListener(new MyOnClickListener(3));
	}

	private void initViewPager() {
		mPager = (ViewPager) findViewById(R.id.vPager);
		fragmentsList = new ArrayList<Fragment>();
		// Adding order fixes the page positions 0 to 3 that switchImage and MyOnClickListener rely
		// on.
		Fragment fragmentVis = new VisFragment();
		Fragment fragmentCheck = new CheckFragment();
		Fragment fragmentTest = new TestFragment();
		Fragment fragementTakeMedicine = new TakeMedicineFragment();
		fragmentsList.add(fragmentVis);
		fragmentsList.add(fragmentCheck);
		fragmentsList.add(fragmentTest);
		fragmentsList.add(fragementTakeMedicine);
		QueueCallFragmentPagerAdapter mAdapter = new QueueCallFragmentPagerAdapter(
				getSupportFragmentManager(), fragmentsList);
		mPager.setAdapter(mAdapter);
		mPager.setCurrentItem(0);// 显示第一个页面
		mPager.setOnPageChangeListener(new MyOnPageChangeListener());// 页面变化时的监听器
		// The page listener is registered after setCurrentItem(0), so it cannot report that first
		// page; the header is highlighted here directly.
		switchImage(0);
	}

	/**
	 * Gives the selected tab white text and its blue numbered background, and every other tab
	 * black text with its lined background; an index outside 0 to 3 leaves the header unchanged.
	 */
	private void switchImage(int index) {
		switch (index) {
		case 0:
			tv_vis.setTextColor(getResources().getColor(R.color.white));
			tv_check.setTextColor(getResources().getColor(R.color.black));
			tv_test.setTextColor(getResources().getColor(R.color.black));
			tv_take_medicine.setTextColor(getResources().getColor(R.color.black));
			iv_vis.setBackgroundResource(R.drawable.ygkz_number_blank_blue_1);
			iv_check.setBackgroundResource(R.drawable.ygkz_number_blank_withline_2);
			iv_test.setBackgroundResource(R.drawable.ygkz_number_blank_withline_2);
			iv_take_medicine.setBackgroundResource(R.drawable.ygkz_number_blank_withline_3);
			break;
		case 1:
			tv_vis.setTextColor(getResources().getColor(R.color.black));
			tv_check.setTextColor(getResources().getColor(R.color.white));
			tv_test.setTextColor(getResources().getColor(R.color.black));
			tv_take_medicine.setTextColor(getResources().getColor(R.color.black));
			iv_vis.setBackgroundResource(R.drawable.ygkz_number_blank_withline_1);
			iv_check.setBackgroundResource(R.drawable.ygkz_number_blank_blue_2);
			iv_test.setBackgroundResource(R.drawable.ygkz_number_blank_withline_2);
			iv_take_medicine.setBackgroundResource(R.drawable.ygkz_number_blank_withline_3);
			break;
		case 2:
			tv_vis.setTextColor(getResources().getColor(R.color.black));
			tv_check.setTextColor(getResources().getColor(R.color.black));
			tv_test.setTextColor(getResources().getColor(R.color.white));
			tv_take_medicine.setTextColor(getResources().getColor(R.color.black));
			iv_vis.setBackgroundResource(R.drawable.ygkz_number_blank_withline_1);
			iv_check.setBackgroundResource(R.drawable.ygkz_number_blank_withline_2);
			iv_test.setBackgroundResource(R.drawable.ygkz_number_blank_blue_2);
			iv_take_medicine.setBackgroundResource(R.drawable.ygkz_number_blank_withline_3);
			break;
		case 3:
			tv_vis.setTextColor(getResources().getColor(R.color.black));
			tv_check.setTextColor(getResources().getColor(R.color.black));
			tv_test.setTextColor(getResources().getColor(R.color.black));
			tv_take_medicine.setTextColor(getResources().getColor(R.color.white));
			iv_vis.setBackgroundResource(R.drawable.ygkz_number_blank_withline_1);
			iv_check.setBackgroundResource(R.drawable.ygkz_number_blank_withline_2);
			iv_test.setBackgroundResource(R.drawable.ygkz_number_blank_withline_2);
			iv_take_medicine.setBackgroundResource(R.drawable.ygkz_number_blank_blue_3);
			break;
		}
	}

	/**
	 * Binds one tab to a page index; a click moves the pager and highlights the tab, and the
	 * resulting page change calls switchImage again through MyOnPageChangeListener.
	 */
	public class MyOnClickListener implements OnClickListener {
		private int index = 0;

		public MyOnClickListener(int i) {
			index = i;
		}

		@Override
		public void onClick(View v) {
			mPager.setCurrentItem(index);
			switchImage(index);
		}
	}

	/**
	 * 页卡切换监听
	 */
	public class MyOnPageChangeListener implements OnPageChangeListener {

		@Override
		public void onPageSelected(int position) {
			// Keeps the header in step when the user swipes rather than taps a tab.
			currIndex = position;
			switchImage(currIndex);
		}

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

		}

		@Override
		public void onPageScrollStateChanged(int state) {

		}

	}

	@Override
	public void onClick(View v) {
		if (iv_return_home == v) {
			Intent mainIntent = new Intent(this, HomeActivity.class);
			// CLEAR_TOP reuses an existing HomeActivity in the task and removes the activities
			// above it; this one also finishes.
			mainIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(mainIntent);
			finish();
		} else if (v == tv_fresh) {// 底部刷新
			// Disabled until a response is handled; every failure path in refreshFragment and
			// loadData re-enables it, while success keeps it off until the countdown ends.
			tv_fresh.setEnabled(false);
			String userId = UserEntity.getInstance().getInfo()
					.getUserid();
			ClientLogUtil.i(TAG, "userId:" + userId);
			// The same 504 code selects the branch in loadData.
			sendHttpRequest(504,
					userId);
		} else if (v == tv_vis || v == tv_check || v == tv_test) {
			
		}
	}

	@Override
	protected void initViewId(View view) {

	}

	@Override
	protected void initUIData() {

	}

	@Override
	public void loadData(int requestType, Object data) {
		// Success requires a "res" object whose "st" is 0; otherwise the toast shows res.msg, or
		// the network-failure text when "res" is missing.
		JSONObject jsonObj = (JSONObject) data;
		JSONObject res = jsonObj.optJSONObject("res");
		try {
			if (res != null && res.getInt("st") == 0) {
				switch (requestType) {
				case 504:
					// Stored in VisFragment's static field so the fragment can read the records.
					VisFragment.recordList = QueueCallVisEntity.getList(jsonObj);
					if (VisFragment.recordList != null && VisFragment.recordList.size() > 0) {
						timer = new Timer();
						// Counts the refresh button down from 180 seconds before re-enabling it
						TimerTask task = new TimerTask() {
							// Each tick decrements before posting, so the first update, one second
							// in, shows "179s"; after 180 ticks time is 0, the timer is cancelled
							// and the normal label returns.
							int time = 180;
							@SuppressLint("HandlerLeak")
							Handler mHandler = new Handler() {
								@Override
								public void handleMessage(Message msg) {
									switch (msg.what) {
									case COUNT_DOWN:
										tv_fresh
												.setText(time + "s");
										tv_fresh
												.setBackgroundResource(R.drawable.ibtn_home_selector);
										tv_fresh.setTextColor(Color.WHITE);
										tv_fresh.setEnabled(false);
										if (time <= 0) {
											timer.cancel();
											tv_fresh.setText(getResources()
											.getString(R.string.refurbish));
											tv_fresh.setEnabled(true);
										}
										break;
									}
								}
							};
							
							@Override
							public void run() {
								time--;
								Message message = mHandler
										.obtainMessage(COUNT_DOWN);
								mHandler.sendMessage(message);
							}
						};
						// First tick after one second, then one per second.
						timer.schedule(task, 1000, 1000);
						Message msg = new Message();
						msg.what = 0;
						// Posted after recordList is assigned, so the handler sees the new
						// records.
						VisFragment.visHandler.sendMessage(msg);
						if (sharedPrefs.getBoolean("treat_is_alert", false)) {
							// Alerts fire only when the switch is on; with no stored value, -1 is
							// compared against each record's waiting count.
							int alertTreat = sharedPrefs.getInt("treat_setting_alert", -1);
							int i = 0;
							for (QueueCallVisEntity entity : VisFragment.recordList) {
								if (Integer.valueOf(entity.getFrontWaiting()) == alertTreat) {
									Notifier notifier = new Notifier(QueueCallActivity.this);
									// The notification id is the record's position in the list,
									// e.g. matches at positions 0 and 2 get ids 0 and 2, so each
									// matching record has its own notification.
									notifier.notify(i, null, "您预约了" + entity.getDoctorname() + "医生", 
											"您前面还有" + alertTreat + "位,请提前15分钟到达诊室门口等候，谢谢", null);
								}
								i++;
							}
						}
					} else {
						// A null or empty list starts no countdown and unlocks the button at once.
						tv_fresh.setEnabled(true);
					}
					break;
				}
			} else {
				tv_fresh.setEnabled(true);
				Toast.makeText(QueueCallActivity.this, res != null ? res.getString("msg")
						: getString(R.string.network_connect_failed_prompt), Toast.LENGTH_SHORT).show();
			}
		} catch (JSONException e) {
			// A missing or non-numeric "st" lands here; the button is unlocked so the user can
			// retry.
			e.printStackTrace();
			tv_fresh.setEnabled(true);
			Toast.makeText(this, R.string.network_connect_failed_prompt, Toast.LENGTH_SHORT).show();
		}
	}

	public void sendHttpRequest(int requsetType, String userId) {
		// Kept in pDialog so refreshFragment can dismiss it; a new dialog is created for each
		// request.
		pDialog = new ProgressDialog(this);
		pDialog.setMessage(getResources().getString(
				R.string.loading_data));
		pDialog.show();
		RequestTask.getInstance().sendHttpRequest(QueueCallActivity.this, String.valueOf(requsetType),
				initRequestParams(userId));
	}

	public UriParameter initRequestParams(String userId) {
		UriParameter parameters = new UriParameter();
		parameters.add("userid", userId);
		parameters.add("hospitalid", 2000002);//固定的
		return parameters;
	}

	@Override
	protected UriParameter initRequestParameter(Object requestCode) {
		// Returns null; request parameters for this screen are built by initRequestParams instead.
		return null;
	}

	@Override
	public void refreshFragment(Object... params) {
		// params holds the request type (Integer), a success flag (Boolean) and, on success, the
		// JSONObject response.
		pDialog.dismiss();
		int requestType = (Integer) params[0];
		boolean status = (Boolean) params[1];
	
		if (status) {
			JSONObject result = (JSONObject) params[2];
			loadData(requestType, result);
		}else {
			// Transport failure: the button is unlocked without touching recordList.
			Toast.makeText(this, R.string.network_connect_failed_prompt, Toast.LENGTH_SHORT).show();
			tv_fresh.setEnabled(true);
		}
	}
	

}
