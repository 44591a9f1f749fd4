/*
 * Runs a two-step password reset by phone. Tapping the code label checks for an 11-character
 * number and sends request 103 with it as "mobile". The reset button validates the form and sends
 * request 102 with the phone, the hashed new password and the typed code. Both replies come back
 * through refreshActivity, which dismisses the progress dialog and then either starts a 60-second
 * countdown on the code label or hands the reset reply to validateData. The phone captured at code
 * time (userName), the countdown Timer and the regiserPass flag tie the steps together, so a reset
 * is only submitted for that same number and while the countdown has not expired.
 */
package com.evnera.hospital;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.evnera.hospital.base.BaseRequestActivity;
import com.evnera.hospital.parameter.UriParameter;
import com.evnera.hospital.request.RequestTask;
import com.evnera.hospital.util.Base64Util;
import com.evnera.hospital.util.ClientLogUtil;

import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

public class ForgetPwdActivity extends BaseRequestActivity implements
		View.OnClickListener {
	private static final String TAG = "ForgetPwdActivity";
	private ProgressDialog progressDialog;
	private String newPwd;
	/**
	 * Message what-code that the countdown TimerTask posts to its Handler; it is the only case the
	 * Handler handles.
	 */
	private final int COUNT_DOWN = 0;
	/**
	 * Countdown timer for the code label; it is created on each successful 103 reply and cancelled
	 * when the count reaches zero or in onDestroy.
	 */
	private Timer timer;

	private Intent intent;

	private Button iv_return_home;
	private EditText et_phone;
	private TextView tv_receive_msg_identifying_code;
	private EditText et_msg_identifying_code;
	private EditText et_pwd;
	private EditText et_pwd_again;
	private Button btn_register;
	/**
	 * userName is the phone number captured when a code is requested and compared with the field
	 * on submit; sFormat is the countdown label format, loaded at that same moment and filled with
	 * the remaining seconds.
	 */
	private String userName, sFormat;
	/**
	 * True from the start and after each successful code request; set false when a countdown
	 * reaches zero, after which the reset button rejects the entered code as expired.
	 */
	boolean regiserPass = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.forget_pwd);
		initViewId();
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
		// Stops further ticks so the Handler no longer updates views of a destroyed activity.
		if (timer != null) {
			timer.cancel();
		}
	}

	@Override
	public void refreshActivity(Object... params) {
		// Every request in onClick creates and shows a new progressDialog first, and the reply
		// dismisses it here.
		progressDialog.dismiss();
		// params holds the request type, a success flag and, only when the flag is true, the JSON
		// reply.
		int requestType = (Integer) params[0];
		boolean status = (Boolean) params[1];
		JSONObject result = null;
		if (status) {
			result = (JSONObject) params[2];
			ClientLogUtil.i(TAG, "refreshActivity() Request type:"
					+ requestType);
			ClientLogUtil.i(TAG, "refreshActivity() Status:" + status);
			ClientLogUtil.i(TAG, "refreshActivity() Result:" + result.optJSONObject("res"));
		} else {
			Toast.makeText(this,
					getResources().getString(R.string.network_connect_failed_prompt),
					Toast.LENGTH_SHORT).show();
			// A failed code request re-enables the label so the user can tap it again, since
			// onClick disabled it before sending.
			if (requestType == 103) {
				tv_receive_msg_identifying_code.setEnabled(true);
			}
			return;
		}
		int resultCode;
		String msg;
		switch (requestType) {
		case 102:
			validateData(result);
			break;
		case 103:

			// st is the server status: 0 starts the countdown, 1 and 99 show the server's message
			// and re-enable the label, and any other value leaves the label disabled.
			resultCode = result.optJSONObject("res").optInt("st");
			msg = result.optJSONObject("res").optString("msg");
			switch (resultCode) {
			case 0:
				regiserPass = true;
				timer = new Timer();
				// The first tick fires after one second and then every second; run decrements time
				// before posting, so the label shows 59, 58 and so on, and reaches 0 after 60
				// seconds.
				timer.schedule(new TimerTask() {
					int time = 60;
					// The no-argument Handler binds to the looper of the thread that creates this
					// TimerTask, the one running refreshActivity, so label updates run there
					// rather than on the Timer thread.
					Handler mHandler = new Handler() {
						public void handleMessage(Message msg) {
							switch (msg.what) {
							case COUNT_DOWN:
								String restTime = String.format(sFormat, time);
								tv_receive_msg_identifying_code.setText(restTime);
								tv_receive_msg_identifying_code
										.setBackgroundResource(R.drawable.box_shape_blue);
								tv_receive_msg_identifying_code
										.setTextColor(Color.WHITE);
								// At zero the timer stops, the label returns to its initial text,
								// colour and enabled state, and the code counts as expired.
								if (time <= 0) {
									timer.cancel();
									tv_receive_msg_identifying_code
											.setText(R.string.tips_get_auth_code);
									tv_receive_msg_identifying_code
											.setBackgroundResource(0);
									tv_receive_msg_identifying_code
											.setEnabled(true);
									tv_receive_msg_identifying_code
									.setTextColor(getResources().getColor(R.color.light_blue));
									regiserPass = false;
								}
								break;
							}
						}
					};

					@Override
					public void run() {
						time -= 1;
						Message message = mHandler.obtainMessage(COUNT_DOWN);
						mHandler.sendMessage(message);

					}
				}, 1000, 1000);
				break;
			case 1:
				Toast.makeText(ForgetPwdActivity.this, msg, Toast.LENGTH_SHORT)
						.show();
				tv_receive_msg_identifying_code.setEnabled(true);
				break;
			case 99:
				Toast.makeText(ForgetPwdActivity.this, msg, Toast.LENGTH_SHORT)
						.show();
				tv_receive_msg_identifying_code.setEnabled(true);
				break;
			default:
				break;
			}
			break;
		}
	}

	private void validateData(JSONObject result) {
		try {
			// On st "0" the screen closes after a success toast; any other value shows a failure
			// toast and keeps the form open. A missing res or st throws, and the exception is only
			// printed.
			if ("0".equals(result.getJSONObject("res").getString("st"))) {
				Toast.makeText(ForgetPwdActivity.this,
						getResources().getString(R.string.change_password_ok),
						Toast.LENGTH_SHORT).show();
				finish();
			} else {
				Toast.makeText(ForgetPwdActivity.this,
						getResources().getString(R.string.getback_pw_no),
						Toast.LENGTH_SHORT).show();
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	@Override
	public void initViewId() {
		iv_return_home = (Button) findViewById(R.id.iv_return_home);
		et_phone = (EditText) findViewById(R.id.et_phone);
		et_pwd = (EditText) findViewById(R.id.et_pwd);
		et_pwd_again = (EditText) findViewById(R.id.et_pwd_again);
		et_msg_identifying_code = (EditText) findViewById(R.id.et_msg_identifying_code);
		tv_receive_msg_identifying_code = (TextView) findViewById(R.id.tv_receive_msg_identifying_code);
		btn_register = (Button) findViewById(R.id.btn_register);
	}

	@Override
	public void initClickListener() {
		iv_return_home.setOnClickListener(this);
		tv_receive_msg_identifying_code.setOnClickListener(this);
		btn_register.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		if (iv_return_home == v) {
			finish();
		} else if (tv_receive_msg_identifying_code == v) {
			boolean pass = true;
			// The number is checked only for being empty or exactly 11 characters, untrimmed; its
			// content is not checked.
			if ("".equals(et_phone.getText().toString())) {
				et_phone.setError(getResources().getString(R.string.not_null));
				pass = false;
				et_phone.requestFocus();
			} else if (et_phone.getText().toString().length() != 11) {
				et_phone.setError(getResources().getString(R.string.correct_phone));
				pass = false;
				et_phone.requestFocus();
			}
			if (pass) {
				// The phone and the label format are captured now; the reset step later requires
				// the field to still match userName.
				sFormat = getString(R.string.tips_get_auth_code_again);
				userName = et_phone.getText().toString();
				// Stays disabled until the reply either fails or starts the countdown, which
				// re-enables it when it ends.
				tv_receive_msg_identifying_code.setEnabled(false);
				progressDialog = new ProgressDialog(ForgetPwdActivity.this);
				progressDialog.setMessage(getResources().getString(R.string.identifying));
				progressDialog.setCancelable(true);
				progressDialog.setCanceledOnTouchOutside(false);
				progressDialog.show();
				sendHttpRequest(103,
						initRequestParameter(103));

			}
		} else if (btn_register == v) {
			// Checks run in a fixed order and stop at the first failure, focusing the field at
			// fault: code present, code not expired, phone present and equal to the number the
			// code was requested for, password present and 6 to 16 characters after trimming, then
			// a confirmation equal to it and also 6 to 16 characters. For example, a 5-character
			// password fails with pw_length before the confirmation is read.
			String code = et_msg_identifying_code.getText().toString();
			if (code.length() <= 0) {
				Toast.makeText(ForgetPwdActivity.this,
						getResources().getString(R.string.ip_identifying), Toast.LENGTH_SHORT).show();
				et_msg_identifying_code.requestFocus();
			} else if (!regiserPass) {
				Toast.makeText(ForgetPwdActivity.this,
						getResources().getString(R.string.ip_identifying_expire),
						Toast.LENGTH_SHORT).show();
				et_msg_identifying_code.requestFocus();
			} else if (et_phone.getText().toString().trim().equals("")) {
				Toast.makeText(ForgetPwdActivity.this, getResources().getString(R.string.phone_null_prompt),
						Toast.LENGTH_SHORT).show();
				et_phone.requestFocus();
			} else if (!et_phone.getText().toString().trim().equals(userName)) {
				Toast.makeText(ForgetPwdActivity.this, getResources().getString(R.string.ip_identifying_error),
						Toast.LENGTH_SHORT).show();
				et_phone.requestFocus();
			} else if (et_pwd.getText().toString().trim().equals("")) {
				Toast.makeText(ForgetPwdActivity.this, getResources().getString(R.string.pwd_null_prompt),
						Toast.LENGTH_SHORT).show();
				et_pwd.requestFocus();
			} else {
				int length = et_pwd.getText().toString().trim().length();
				if (!(length >= 6 && length <= 16)) {
					Toast.makeText(ForgetPwdActivity.this, getResources().getString(R.string.pw_length),
							Toast.LENGTH_SHORT).show();
					et_pwd.requestFocus();
				} else if (et_pwd_again.getText().toString().trim().equals("")
						|| !et_pwd.getText().toString().trim()
								.equals(et_pwd_again.getText().toString().trim())) {
					Toast.makeText(ForgetPwdActivity.this, getResources().getString(R.string.pwd_not_equal_prompt),
							Toast.LENGTH_SHORT).show();
					et_pwd_again.requestFocus();
				} else {
					length = et_pwd_again.getText().toString().trim().length();
					if (!(length >= 6 && length <= 16)) {
						Toast.makeText(ForgetPwdActivity.this, getResources().getString(R.string.ok_pw_length),
								Toast.LENGTH_SHORT).show();
						et_pwd_again.requestFocus();
					} else {
						// newPwd and userName must be set before initRequestParameter(102) reads
						// them.
						newPwd = et_pwd.getText().toString().trim();
						userName = et_phone.getText().toString().trim();
						progressDialog = new ProgressDialog(
								ForgetPwdActivity.this);
						progressDialog.setMessage(getResources().getString(
								R.string.ok_submit_info));
						progressDialog.setCancelable(true);
						progressDialog.setCanceledOnTouchOutside(false);
						progressDialog.show();
						RequestTask.getInstance().sendHttpRequest(
								ForgetPwdActivity.this,
								String.valueOf(102),
								initRequestParameter(102));
					}
				}
			}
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
		UriParameter parameters = new UriParameter();
		// requestCode is passed through String.valueOf and parsed, so Integer and numeric String
		// codes both work; an unknown code gives an empty parameter set.
		switch (Integer.parseInt(String.valueOf(requestCode))) {
		case 102:
			parameters.add("username", userName);
			// The password goes out as Base64Util.MD5 of the trimmed new password; oldpassword is
			// empty and updateflag is 0 on this path.
			parameters.add("password", Base64Util.MD5(newPwd));
			parameters.add("oldpassword", "");
			parameters.add("updateflag", 0);
			parameters.add("code", et_msg_identifying_code.getText().toString());
			break;
		case 103:
			parameters.add("mobile", userName);
			break;
		}
		return parameters;
	}
}
