/*
 * Shows a menu screen whose buttons open the doctor-search, booking-help and personal-center
 * screens, or close this screen. onCreate reads the "index" and "backFlag" extras before and after
 * the views are bound, and both extras change how the top-left buttons look. initViewId must run
 * before initClickListener, because listeners are attached to the fields it fills. The intent
 * field first holds the incoming intent and is later reused for each outgoing navigation.
 */
package com.evnera.hospital;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.evnera.hospital.base.BaseRequestActivity;
import com.evnera.hospital.parameter.UriParameter;

public class RegisterNoActivity extends BaseRequestActivity implements View.OnClickListener {

	private Intent intent;
	private Button ibtnHome, backBtn, iv_find_doctor_by_rooms, iv_find_doctor_by_remain, iv_find_doctor_by_collection,
			ibtn_register_no_help, ibtn_register_no_personal_center, ibtn_register_no_clinic, iv_find_doctor_by_sick;

	private int currentIndex=0;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.regiter_no);
		intent = getIntent();
		if (intent != null) {
		    // A missing "index" extra gives 0, which leaves the home button in its normal style.
		    currentIndex=intent.getIntExtra("index", 0);
	    }   
		// currentIndex must already be set here, because initViewId reads it to decide whether to
		// restyle the home button.
		initViewId();
		initClickListener();
		// When "backFlag" is true, the separate back button replaces the home button. Both buttons
		// finish the activity, so only their look differs.
		if(getIntent().getBooleanExtra("backFlag", false)){
			backBtn.setVisibility(View.VISIBLE);
			ibtnHome.setVisibility(View.GONE);
		}
	}

	@Override
	public void refreshActivity(Object... params) {

	}

	@Override
	public void initViewId() {
		ibtnHome = (Button) this.findViewById(R.id.ibtn_home);
		backBtn = (Button) this.findViewById(R.id.back_btn);
		iv_find_doctor_by_rooms = (Button) findViewById(R.id.iv_find_doctor_by_rooms);
		iv_find_doctor_by_remain = (Button) findViewById(R.id.iv_find_doctor_by_remain);
		iv_find_doctor_by_collection = (Button) findViewById(R.id.iv_find_doctor_by_collection);

		ibtn_register_no_help = (Button) findViewById(R.id.ibtn_register_no_help);
		ibtn_register_no_personal_center = (Button) findViewById(R.id.ibtn_register_no_personal_center);
		// Index 1: the home button acts as a back button
		if(currentIndex==1){
			// The text is cleared so that only the back drawable shows on the button.
			ibtnHome.setText("");
			ibtnHome.setBackgroundResource(R.drawable.back_selector);
		}
	}

	@Override
	public void initClickListener() {
		this.ibtnHome.setOnClickListener(this);
		this.backBtn.setOnClickListener(this);
		this.iv_find_doctor_by_rooms.setOnClickListener(this);
		this.iv_find_doctor_by_remain.setOnClickListener(this);
		this.iv_find_doctor_by_collection.setOnClickListener(this);
		this.ibtn_register_no_help.setOnClickListener(this);
		this.ibtn_register_no_personal_center.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// Clicks are routed by view id. An id not listed here does nothing.
		switch (v.getId()) {
		case R.id.ibtn_home:
			finish();
			break;
		case R.id.back_btn:
			finish();
			break;
		case R.id.iv_find_doctor_by_rooms:
			// Each navigation case replaces the stored intent with a new one and keeps this
			// activity on the back stack.
			intent = new Intent(RegisterNoActivity.this, FindDoctorByRoomActivity.class);
			startActivity(intent);
			break;
		case R.id.iv_find_doctor_by_remain:
			intent = new Intent(RegisterNoActivity.this, SearchDoctorByOrderedActivity.class);
			startActivity(intent);
			break;
		case R.id.iv_find_doctor_by_collection:
			intent = new Intent(RegisterNoActivity.this, SearchDoctorByCollectedActivity.class);
			startActivity(intent);
			break;
		case R.id.ibtn_register_no_help:
			intent = new Intent(RegisterNoActivity.this, OrderHelpActivity.class);
			startActivity(intent);
			break;
		case R.id.ibtn_register_no_personal_center:
			intent = new Intent(RegisterNoActivity.this, PersonalCenterActivity.class);
			startActivity(intent);
			break;
		}
	}

	@Override
	public void loadData(int requestType, Object data) {

	}

	@Override
	protected void initData() {
		
	}

	@Override
	protected UriParameter initRequestParameter(Object requestCode) {
		return null;
	}
}
