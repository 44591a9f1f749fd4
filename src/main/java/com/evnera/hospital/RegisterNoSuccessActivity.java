/*
 * Shows the result of a booking and asks the server for its final status. initData fills the visit
 * details from the "order" JSON extra, shows a progress dialog and sends request 603, built by
 * initRequestParameter from the orderNum and state fields. refreshActivity then handles the
 * response: it sets the titles, status icon and messages, then dismisses the dialog. onCreate
 * calls initViewId before initData because the dialog is created there. The home button and the
 * back key both return to HomeActivity and finish this screen.
 */
package com.evnera.hospital;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.evnera.hospital.base.BaseRequestActivity;
import com.evnera.hospital.parameter.UriParameter;
import com.evnera.hospital.util.ClientLogUtil;
import com.evnera.hospital.util.DateUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class RegisterNoSuccessActivity extends BaseRequestActivity implements View.OnClickListener {

	private Button ibtnHome, btnRemind;
	private TextView tv_clinic_room,tv_order_no,tvError,tv_notice_1,tvTitle, tv_clinic_time,tv_register_no_success_doctor,tv_register_no_success,tv_success_title;
	private ImageView iv_state;
	private Intent intent;
	public static String TAG = "CCLog";
	private String orderNum;
	private ProgressDialog pDialog;
	private int state;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.register_no_success);
		initViewId();
		initClickListener();
		initData();
	}

	@Override
	public void refreshActivity(Object... params) {
		// params[1] is read as the success flag and params[2] as the response JSON. When the flag
		// is false, only the state fallback below is used.
		boolean isSuccess = (Boolean) params[1];
		if (isSuccess) {
			JSONObject result = (JSONObject) params[2];
			ClientLogUtil.i("RegisterNoSuccess", result.toString());
			// A response is used only when res.st is 0. Its inf.orderstate then picks the title.
			// For any orderstate other than 0, 1 or 2, the default title stays and the icon keeps
			// whatever background it had, but it is still made visible.
			if (result.optJSONObject("res").optInt("st") == 0) {
				String title = getResources().getString(R.string.ok_reservation);
				switch (result.optJSONObject("inf").optInt("orderstate")) {
				case 0:
					title = getResources().getString(R.string.ok_reservation);
					iv_state.setBackgroundResource(R.drawable.ygkz_login_order_icon_cross);
					break;
				case 1:
					title = getResources().getString(R.string.reservation_ok_data);
					tvError.setText(getResources().getString(R.string.reservation_info));
					iv_state.setBackgroundResource(R.drawable.ygkz_login_order_icon_cross);
					break;
				case 2:
					title = getResources().getString(R.string.not_reservation);
					// Replaces the lead-in label for the failed-booking wording.
					tv_register_no_success.setText("您预约 ");
					// Adds to the "name 医师" text that initData set, so the doctor's name stays in
					// front of the added message.
					tv_register_no_success_doctor.setText(tv_register_no_success_doctor.getText()
							+ getResources().getString(R.string.reservation_info_doctor));
					iv_state.setBackgroundResource(R.drawable.ygkz_login_order_icon_error);
					// For orderstate 2, the server's res.msg is shown as the error text.
					tvError.setText(result.optJSONObject("res").optString("msg"));
					break;
				}
				tvTitle.setText(title);
				tv_success_title.setText(title);
				iv_state.setVisibility(View.VISIBLE);
			} else {
				// When the response gives no usable status, the state passed in by the caller
				// decides. 0 shows the booked look, and any other value shows the not-booked look.
				// For example, a missing "status" extra defaults to 2, which leads to the
				// not-booked branch.
				if(state==0){
					tvTitle.setText(getResources().getString(R.string.ok_reservation));
					tv_success_title.setText(getResources().getString(R.string.ok_reservation));
					iv_state.setBackgroundResource(R.drawable.ygkz_login_order_icon_cross);
					iv_state.setVisibility(View.VISIBLE);
				}else{
					tvTitle.setText(getResources().getString(R.string.not_reservation));
					tv_success_title.setText(getResources().getString(R.string.not_reservation));
					tv_register_no_success.setText(getResources().getString(R.string.reservation_info_order));
					tv_register_no_success_doctor.setText(tv_register_no_success_doctor.getText()
							+ getResources().getString(R.string.reservation_info_doctor));
					iv_state.setBackgroundResource(R.drawable.ygkz_login_order_icon_error);
					iv_state.setVisibility(View.VISIBLE);
				}
				
			}
		} else {
			if(state==0){
				tvTitle.setText(getResources().getString(R.string.ok_reservation));
				tv_success_title.setText(getResources().getString(R.string.ok_reservation));
				iv_state.setBackgroundResource(R.drawable.ygkz_login_order_icon_cross);
				iv_state.setVisibility(View.VISIBLE);
			}else{
				tvTitle.setText(getResources().getString(R.string.not_reservation));
				tv_success_title.setText(getResources().getString(R.string.not_reservation));
				tv_register_no_success.setText(getResources().getString(R.string.reservation_info_order));
				tv_register_no_success_doctor.setText(tv_register_no_success_doctor.getText()
						+ getResources().getString(R.string.reservation_info_doctor));	
				iv_state.setBackgroundResource(R.drawable.ygkz_login_order_icon_error);
				iv_state.setVisibility(View.VISIBLE);
			}
		}
		// Closes the dialog that initData showed. This runs after every branch.
		pDialog.dismiss();
	}

	@Override
	public void initViewId() {
		ibtnHome = (Button) this.findViewById(R.id.ibtn_home);
		btnRemind = (Button) findViewById(R.id.btn_remind);
		tv_clinic_room = (TextView) findViewById(R.id.tv_clinic_room);
		tv_clinic_time = (TextView) findViewById(R.id.tv_clinic_time);
		tv_order_no = (TextView) findViewById(R.id.tv_order_no);
		tv_success_title = (TextView) this.findViewById(R.id.tv_success_title);
		iv_state = (ImageView) findViewById(R.id.iv_state);
		tv_register_no_success_doctor = (TextView) findViewById(R.id.tv_register_no_success_doctor);
		tvTitle = (TextView) this.findViewById(R.id.tv_title);
		tvError = (TextView) this.findViewById(R.id.tv_error);
		tv_notice_1 = (TextView) this.findViewById(R.id.tv_notice_1);
		tv_register_no_success = (TextView) this.findViewById(R.id.tv_register_no_success);
		pDialog = new ProgressDialog(RegisterNoSuccessActivity.this);
		pDialog.setMessage(getResources().getString(R.string.reservation_info_state));
		tv_order_no.setSelected(true);
	}

	@Override
	public void initClickListener() {
		this.ibtnHome.setOnClickListener(this);
		this.btnRemind.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ibtn_home:
			ClientLogUtil.i(TAG, "ibtn_home");
			intent = new Intent(RegisterNoSuccessActivity.this, HomeActivity.class);
			// CLEAR_TOP removes the activities stacked above an existing HomeActivity instead of
			// adding a new copy on top.
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
			finish();
			break;
		case R.id.btn_remind:
			intent = new Intent(RegisterNoSuccessActivity.this, RemindSetActivity.class);
			intent.putExtra("remindtype", 2);
			startActivity(intent);
			break;
		}
	}

	@Override
	public void loadData(int requestType, Object data) {

	}
	
	// Back key returns to the home screen; all keys are consumed
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			intent = new Intent(RegisterNoSuccessActivity.this, HomeActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
			finish();
			break;
		}
		return true;
	}
	
	@Override
	protected void initData() {
		// orderNum and state must be set before the request on the next lines, because
		// initRequestParameter reads both fields.
		orderNum = getIntent().getStringExtra("ordernum");
		state = getIntent().getIntExtra("status", 2);
		// The dialog stays up until refreshActivity dismisses it.
		pDialog.show();
		// The request is sent before the order details are filled in, so the fields below are set
		// while the response is still pending.
		sendHttpRequest(603, initRequestParameter(603));
		String order = getIntent().getStringExtra("order");

		try {
			JSONObject json = new JSONObject(order);
			tv_clinic_room.setText(json.optString("deptname"));
			// The start time uses the default format of getTimeFromLong. The stop time uses
			// "kk:mm", a 24-hour clock in which hours run from 1 to 24.
			tv_clinic_time.setText(DateUtil.getTimeFromLong(json.optLong("planstarttime")) + "-"
					+ DateUtil.getTimeFromLong(json.optLong("planstoptime"), "kk:mm"));
			// The shown order number comes from the separate "opcorderid" extra, not from the
			// order JSON.
			tv_order_no.setText(getIntent().getStringExtra("opcorderid"));
			tv_register_no_success_doctor.setText(json.optString("doctorname") + " 医师");
			String sFormat = this.getResources().getString(R.string.tips_reach_address);
			// The pickup address from the order is put into the tips_reach_address format string.
			String noticeText = String.format(sFormat, json.optString("getorderaddress"));
			tv_notice_1.setText(noticeText);
		} catch (JSONException e) {
			// If parsing fails, the detail fields keep their layout defaults. The status request
			// has already been sent.
			e.printStackTrace();
		}
	}

	@Override
	protected UriParameter initRequestParameter(Object requestCode) {
		// The request carries the order number and the caller's status as "ordernum" and "state".
		UriParameter parameters = new UriParameter();
		parameters.add("ordernum", orderNum);
		parameters.add("state", state);
		return parameters;
	}
}
