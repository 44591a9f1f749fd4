/*
 * Home screen that routes each of its nine buttons to a feature screen. onCreate registers this
 * activity as the listener for every id in BUTTONS, and onClick maps the clicked id to an intent.
 * The static loginFlag is shared across screens: LoginActivity sets it, and here it diverts the
 * queue, report, payment and personal-centre buttons to LoginActivity while it is false.
 */
package com.evnera.hospital;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

/**
 * 首页
 */
public class HomeActivity extends Activity implements View.OnClickListener {

	/** 是否已登录 */
	public static boolean loginFlag = false;

	/**
	 * Every id here needs a case in onClick; an id without one would reach startActivity with a
	 * null intent.
	 */
	private static final int[] BUTTONS = { R.id.iv_make_appointment_register, R.id.ibtn_queue_treatment,
			R.id.ibtn_queue_test, R.id.ibtn_hp_introduce, R.id.ibtn_hp_rooms, R.id.ibtn_hp_traffic,
			R.id.iv_hospital_dynamic_state, R.id.iv_pay_record, R.id.tv_personal_centre };

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.home);
		for (int id : BUTTONS) {
			findViewById(id).setOnClickListener(this);
		}
	}

	@Override
	public void onClick(View v) {
		Intent intent = null;
		switch (v.getId()) {
		case R.id.iv_make_appointment_register:
			intent = new Intent(this, RegisterNoActivity.class);
			break;
		case R.id.ibtn_queue_treatment:
			intent = new Intent(this, QueueCallActivity.class);
			break;
		case R.id.ibtn_queue_test:
			intent = new Intent(this, TestReportActivity.class);
			break;
		case R.id.ibtn_hp_introduce:
			// The three guide buttons open the same screen and differ only in the index extra, 0,
			// 1 or 2.
			intent = new Intent(this, HospitalGuideActivity.class).putExtra("index", 0);
			break;
		case R.id.ibtn_hp_rooms:
			intent = new Intent(this, HospitalGuideActivity.class).putExtra("index", 1);
			break;
		case R.id.ibtn_hp_traffic:
			intent = new Intent(this, HospitalGuideActivity.class).putExtra("index", 2);
			break;
		case R.id.iv_hospital_dynamic_state:
			intent = new Intent(this, HospitalDynamicActivity.class);
			break;
		case R.id.iv_pay_record:
			intent = new Intent(this, WaitPaymentOrderActivity.class);
			break;
		case R.id.tv_personal_centre:
			intent = new Intent(this, PersonalCenterActivity.class);
			break;
		}
		// 排队、报告、缴费和个人中心需要登录用户
		boolean needsUser = v.getId() != R.id.iv_make_appointment_register && v.getId() != R.id.ibtn_hp_introduce
				&& v.getId() != R.id.ibtn_hp_rooms && v.getId() != R.id.ibtn_hp_traffic
				&& v.getId() != R.id.iv_hospital_dynamic_state;
		// Applied after the switch, so the login screen replaces the chosen target; after logging
		// in the user has to tap the button again.
		if (needsUser && !loginFlag) {
			intent = new Intent(this, LoginActivity.class);
		}
		startActivity(intent);
	}
}
