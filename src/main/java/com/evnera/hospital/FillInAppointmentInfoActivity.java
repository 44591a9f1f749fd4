/*
 * Shows the chosen schedule slot, passed as JSON text in the "plan" extra, with the logged-in user
 * as the patient, and on confirmation hands off to SelectPayActivity. onCreate fills the slot
 * fields and sends the user to login when HomeActivity.loginFlag is false. onResume fills patient
 * name and mobile only once the flag is set, so coming back from the login screen updates them.
 * Submitting stores an OrderEntity in the static orderEntity and forwards the plan plus a summary
 * order JSON as extras.
 */
package com.evnera.hospital;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.evnera.hospital.entity.OrderEntity;
import com.evnera.hospital.entity.UserEntity;
import com.evnera.hospital.entity.UserInfoEntity;
import com.evnera.hospital.util.ClientLogUtil;
import com.evnera.hospital.util.DateUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 填写预约信息：所选号源和登录用户的默认就诊人，确认后进入选择支付方式
 */
public class FillInAppointmentInfoActivity extends Activity implements View.OnClickListener {

	private static final String TAG = "FillInAppointmentInfoActivity";
	/** 确认时生成，SelectPayActivity 用它发出预约请求 */
	public static OrderEntity orderEntity;

	private Button ibtnReturn, btnSubmit;
	private TextView tvDept, tvDoctor, tvTime, tvFee, tvAddress, tvPatient, tvMobile;
	private JSONObject plan;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fill_in_appointment_info);
		ibtnReturn = (Button) findViewById(R.id.ibtn_return);
		btnSubmit = (Button) findViewById(R.id.btn_submit);
		tvDept = (TextView) findViewById(R.id.tv_dept);
		tvDoctor = (TextView) findViewById(R.id.tv_doctor);
		tvTime = (TextView) findViewById(R.id.tv_scheduletime);
		tvFee = (TextView) findViewById(R.id.tv_fee);
		tvAddress = (TextView) findViewById(R.id.tv_address);
		tvPatient = (TextView) findViewById(R.id.tv_patient_name);
		tvMobile = (TextView) findViewById(R.id.tv_mobile);
		ibtnReturn.setOnClickListener(this);
		btnSubmit.setOnClickListener(this);
		try {
			plan = new JSONObject(getIntent().getStringExtra("plan"));
			tvDept.setText(plan.optString("deptname"));
			tvDoctor.setText(plan.optString("doctorname"));
			// Start time uses DateUtil's default format while stop time uses "kk:mm", and the two
			// are joined by a dash.
			tvTime.setText(DateUtil.getTimeFromLong(plan.optLong("planstarttime")) + "-"
					+ DateUtil.getTimeFromLong(plan.optLong("planstoptime"), "kk:mm"));
			// The fee field is divided by 100.0, so 1250 shows as 12.5 before the currency string;
			// a missing fee shows 0.0.
			tvFee.setText((plan.optInt("fee") / 100.0) + getResources().getString(R.string.price_rmb));
			tvAddress.setText(plan.optString("getorderaddress"));
		} catch (JSONException e) {
			ClientLogUtil.e(TAG, e.toString());
		}
		// 预约需要登录用户
		if (!HomeActivity.loginFlag) {
			startActivity(new Intent(this, LoginActivity.class));
		}
	}

	/**
	 * 从登录界面回来时显示就诊人
	 */
	@Override
	protected void onResume() {
		super.onResume();
		if (HomeActivity.loginFlag) {
			tvPatient.setText(UserEntity.getInstance().getInfo().getName());
			tvMobile.setText(UserEntity.getInstance().getInfo().getMobile());
		}
	}

	@Override
	public void onClick(View v) {
		if (v == ibtnReturn) {
			finish();
		} else if (v == btnSubmit) {
			// Checked again because the user may have backed out of the login screen opened in
			// onCreate without logging in.
			if (!HomeActivity.loginFlag) {
				startActivity(new Intent(this, LoginActivity.class));
				return;
			}
			UserInfoEntity patient = UserEntity.getInstance().getInfo();
			// Overwritten on every submit, so it always describes the most recent confirmation.
			orderEntity = new OrderEntity(plan, patient);
			// The summary copies the displayed fields and keeps start and stop times as the raw
			// longs from the plan, not the formatted text.
			JSONObject order = new JSONObject();
			try {
				order.put("deptname", plan.optString("deptname"));
				order.put("doctorname", plan.optString("doctorname"));
				order.put("name", patient.getName());
				order.put("mobile", patient.getMobile());
				order.put("planstarttime", plan.optLong("planstarttime"));
				order.put("planstoptime", plan.optLong("planstoptime"));
				order.put("getorderaddress", plan.optString("getorderaddress"));
			} catch (JSONException e) {
				ClientLogUtil.e(TAG, e.toString());
			}
			Intent intent = new Intent(this, SelectPayActivity.class);
			intent.putExtra("plan", plan.toString());
			intent.putExtra("order", order.toString());
			startActivity(intent);
		}
	}
}
