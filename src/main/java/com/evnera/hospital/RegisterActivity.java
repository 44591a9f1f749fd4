/*
 * Registers a user by phone number, password and SMS code. The code button checks the phone field
 * and sends request 103; when the server accepts, a 60-second countdown keeps the button disabled,
 * and at zero it re-enables the button and clears regiserPass. The register button validates the
 * code, regiserPass, phone and both passwords, then sends request 101 with an MD5-hashed password.
 * refreshActivity routes both responses. A successful registration fills the UserEntity singleton,
 * sets HomeActivity.loginFlag and opens RegisterSuccessActivity, whose result code 1 makes this
 * activity finish with the same code.
 */
package com.evnera.hospital;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.evnera.hospital.base.BaseRequestActivity;
import com.evnera.hospital.entity.UserEntity;
import com.evnera.hospital.entity.UserInfoEntity;
import com.evnera.hospital.parameter.UriParameter;
import com.evnera.hospital.request.RequestTask;
import com.evnera.hospital.util.Base64Util;
import com.evnera.hospital.util.ClientLogUtil;

import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

/**
 * 
 * @Description: 注册界面
 */
public class RegisterActivity extends BaseRequestActivity implements
		OnClickListener {
	private static final String TAG = "RActivity";
	private Button iv_return_home;
	private EditText et_phone;
	private EditText et_pwd;
	private EditText et_pwd_again;
	private EditText et_msg_identifying_code;
	private TextView tv_receive_msg_identifying_code;
	private Button btn_register;
	/**
	 * Set when a code is requested, before the countdown reads it, then formatted with the
	 * remaining seconds.
	 */
	private String sFormat;
	/**
	 * Sent as "mobile" in request 103; oldUserName keeps that number so registration can check the
	 * phone field still matches it.
	 */
	private String userName;
	private String oldUserName;
	private Intent intent;
	/**
	 * Starts true, is set true when a code is sent and false when the countdown hits zero;
	 * registration is refused while it is false.
	 */
	boolean regiserPass = true;
	private ProgressDialog progressDialog;
	private final int COUNT_DOWN = 0;
	private Timer timer;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.register);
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
		if (timer != null) {
			timer.cancel();
		}
	}

	@Override
	public void refreshActivity(Object... params) {
		// The dialog was created in onClick just before the request; params hold the request type,
		// a success flag and, on success, the JSONObject response.
		progressDialog.dismiss();
		int requestType = (Integer) params[0];
		boolean status = (Boolean) params[1];
		if (status) {
			JSONObject result = (JSONObject) params[2];
			ClientLogUtil.i(TAG, "refreshActivity() Request type:" + requestType);
			ClientLogUtil.i(TAG, "refreshActivity() Status:" + status);
			ClientLogUtil.i(TAG, "refreshActivity() Result:" + result);
			switch (requestType) {
			case 101:
				validateData(result);
				break;
			case 103:
				// st 0 means the code was sent, 1 and 99 show the server message, and any other
				// value leaves the code button disabled.
				int resultCode = result.optJSONObject("res").optInt("st");
				String msg = result.optJSONObject("res").optString("msg");
				switch (resultCode) {
				case 0:
					regiserPass = true;
					timer = new Timer();
					// Counts down 60 seconds before the code can be requested again
					TimerTask task = new TimerTask() {

						// Decremented before each post, so the first tick shows 59 seconds and the
						// 60th tick reaches zero.
						int time = 60;
						@SuppressLint("HandlerLeak")
						Handler mHandler = new Handler() {
							@Override
							public void handleMessage(Message msg) {
								switch (msg.what) {
								case COUNT_DOWN:
									String restTime = String.format(sFormat, time);
									tv_receive_msg_identifying_code
											.setText(restTime);
									tv_receive_msg_identifying_code
											.setBackgroundResource(R.drawable.box_shape_blue);
									tv_receive_msg_identifying_code
											.setTextColor(Color.WHITE);
									// At zero the button returns to its normal label, background
									// and colour and is enabled again, and regiserPass is cleared
									// so a fresh code must be requested.
									if (time <= 0) {
										timer.cancel();
										tv_receive_msg_identifying_code
												.setText(R.string.tips_get_auth_code);
										tv_receive_msg_identifying_code
												.setBackgroundResource(0);
										tv_receive_msg_identifying_code
												.setEnabled(true);
										tv_receive_msg_identifying_code
												.setTextColor(getResources()
														.getColor(
																R.color.light_blue));
										regiserPass = false;
									}
									break;
								}
							}
						};

						@Override
						public void run() {
							time--;
							Message message = mHandler.obtainMessage(COUNT_DOWN);
							mHandler.sendMessage(message);
						}
					};
					timer.schedule(task, 1000, 1000);
					break;
				case 1:
					Toast.makeText(RegisterActivity.this, msg, Toast.LENGTH_SHORT)
							.show();
					// Re-enabled so the user can ask for a code again.
					tv_receive_msg_identifying_code.setEnabled(true);
					break;
				case 99:
					Toast.makeText(RegisterActivity.this, msg, Toast.LENGTH_SHORT)
							.show();
					tv_receive_msg_identifying_code.setEnabled(true);
					break;

				default:
					break;
				}
				break;

			default:
				break;
			}
		} else {
			Toast.makeText(RegisterActivity.this,
					getResources().getString(R.string.network_connect_failed_prompt),
					Toast.LENGTH_SHORT).show();
			// Only request 103 disabled a control before sending, so only that case needs
			// re-enabling here.
			if (requestType == 103) {
				tv_receive_msg_identifying_code.setEnabled(true);
			}
		}

	}

	/**
	 * "st" is read with getString and compared to "0", so both a numeric 0 and a string "0" count
	 * as success. Any missing key or other exception is only logged, with no toast.
	 */
	private void validateData(JSONObject result) {
		try {
			if ("0".equals(result.getJSONObject("res").getString("st"))) {
				Toast.makeText(RegisterActivity.this,
						result.getJSONObject("res").getString("msg"),
						Toast.LENGTH_SHORT).show();
				UserEntity.getInstance().setUsername(
						et_phone.getText().toString().trim());
				// Stores the same MD5 form that request 101 sent, not the plain password.
				UserEntity.getInstance().setPassword(
						Base64Util.MD5(et_pwd.getText().toString().trim()));
				UserInfoEntity entity = new UserInfoEntity(
						result.getJSONObject("inf"));
				UserEntity.getInstance().setInfo(entity);
				HomeActivity.loginFlag=true;
				intent = new Intent(RegisterActivity.this, RegisterSuccessActivity.class);
				// Request code 1; onActivityResult finishes this screen when the success screen
				// returns result 1.
				startActivityForResult(intent, 1);
			} else {
				et_phone.requestFocus();
				Toast.makeText(RegisterActivity.this,
						result.getJSONObject("res").getString("msg"),
						Toast.LENGTH_SHORT).show();
			}
		} catch (Exception e) {
			ClientLogUtil.e(TAG, "Exception:" + e.toString());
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
			// Result 1 tells the caller that this screen closed.
			setResult(1, getIntent());
			finish();
		} else if (tv_receive_msg_identifying_code == v) {
			boolean idCodeValidate = true;
			// The empty check uses the raw text, but the length check needs exactly 11 characters,
			// so a 12-character entry is rejected.
			if ("".equals(et_phone.getText().toString())) {
				et_phone.setError(getResources().getString(R.string.not_null));
				idCodeValidate = false;
				et_phone.requestFocus();
			} else if (et_phone.getText().toString().length() != 11) {
				et_phone.setError(getResources().getString(R.string.ip_phone));
				idCodeValidate = false;
				et_phone.requestFocus();
			}
			if (idCodeValidate) {
				sFormat = getString(R.string.tips_get_auth_code_again);
				userName = et_phone.getText().toString().trim();
				oldUserName = userName;
				// Disabled to block duplicate requests; re-enabled by the failure paths or when
				// the countdown ends.
				tv_receive_msg_identifying_code.setEnabled(false);
				progressDialog = new ProgressDialog(RegisterActivity.this);
				progressDialog.setMessage(getResources().getString(
						R.string.identifying));
				progressDialog.setCancelable(true);
				progressDialog.setCanceledOnTouchOutside(false);
				progressDialog.show();
				sendHttpRequest(103,
						initRequestParameter(103));
			}
		} else if (btn_register == v) {// 注册
			String code = et_msg_identifying_code.getText().toString();
			if (code.length() <= 0) {
				Toast.makeText(RegisterActivity.this,
						getResources().getString(R.string.ip_identifying),
						Toast.LENGTH_SHORT).show();
				et_msg_identifying_code.requestFocus();
			} else if (!regiserPass) {
				Toast.makeText(RegisterActivity.this,
						getResources().getString(R.string.ip_identifying_ov),
						Toast.LENGTH_SHORT).show();
				et_msg_identifying_code.requestFocus();
			} else {
				if (et_phone.getText().toString().trim().equals("")) {
					Toast.makeText(
							this,
							getResources().getString(R.string.phone_null_prompt),
							Toast.LENGTH_SHORT).show();
					et_phone.requestFocus();
				} else if (et_pwd.getText().toString().trim().equals("")) {
					Toast.makeText(this,
							getResources().getString(R.string.pwd_null_prompt),
							Toast.LENGTH_SHORT).show();
					et_pwd.requestFocus();
				} else if (et_pwd.getText().toString().trim().length() < 6
						|| et_pwd.getText().toString().trim().length() > 16) {
					Toast.makeText(this,
							getResources().getString(R.string.pw_length), Toast.LENGTH_SHORT)
							.show();
					et_pwd.requestFocus();
				} else if (et_pwd_again.getText().toString().trim().equals("")
						|| !et_pwd.getText().toString().trim()
								.equals(et_pwd_again.getText().toString().trim())) {
					Toast.makeText(this,
							getResources().getString(R.string.pwd_not_equal_prompt),
							Toast.LENGTH_SHORT).show();
					et_pwd_again.requestFocus();
				} else if (et_pwd_again.getText().toString().trim().length() < 6
						|| et_pwd_again.getText().toString().trim().length() > 16) {
					Toast.makeText(this,
							getResources().getString(R.string.ok_pw_length),
							Toast.LENGTH_SHORT).show();
					et_pwd_again.requestFocus();
				} else if (!et_phone.getText().toString().trim()
						.equalsIgnoreCase(oldUserName)) {
					Toast.makeText(this,
							getResources().getString(R.string.tips_same_code_and_phone), Toast.LENGTH_SHORT)
							.show();
					et_phone.requestFocus();
				} else {
					progressDialog = new ProgressDialog(RegisterActivity.this);
					progressDialog.setMessage(getResources().getString(
							R.string.ok_reg));
					progressDialog.setCancelable(true);
					progressDialog.setCanceledOnTouchOutside(false);
					progressDialog.show();
					// Sends request 101 directly; its reply is handled by validateData through
					// refreshActivity.
					RequestTask
							.getInstance()
							.sendHttpRequest(
									RegisterActivity.this,
									String.valueOf(101),
									initRequestParameter(101));
					
				}
			}
		}

	}

	@Override
	protected void initData() {
		
	}

	@Override
	protected UriParameter initRequestParameter(Object requestCode) {
		UriParameter parameters = new UriParameter();
		
		// Converting via String.valueOf then parseInt accepts the code as an Integer or as a
		// numeric String.
		switch (Integer.parseInt(String.valueOf(requestCode))) {
		case 103:
			parameters.add("mobile", userName);
			break;
		case 101:
			parameters.add("username", et_phone.getText().toString().trim());
			parameters.add("password", Base64Util.MD5(et_pwd.getText().toString().trim()));
			parameters.add("mobile", et_phone.getText().toString().trim());
			// Identity and card fields are sent empty at registration.
			parameters.add("idcard", "");
			parameters.add("actualname", "");
			parameters.add("creditcard", "");
			parameters.add("code", et_msg_identifying_code.getText().toString());
			break;
		default:
			break;
		}
	
		return parameters;
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		ClientLogUtil.i(TAG, "onActivityResult() requestCode:" + requestCode + ",resultCode:" + resultCode);
		// Passes result 1 on to this screen's caller and closes it.
		if (resultCode == 1) {
			setResult(resultCode, getIntent());
			finish();
		}
	}

	/**
	 * Left empty because responses for this screen are handled in refreshActivity.
	 */
	@Override
	public void loadData(int requestType, Object data) {
		
	}

}
