/*
 * Logs a user in with phone number and password and records the session in the shared UserEntity
 * singleton and HomeActivity.loginFlag. Tapping login checks that both fields are non-blank, then
 * sends request 100; initRequestParameter reads the fields again and sends the password as
 * Base64Util.MD5 of the trimmed text. refreshActivity closes the progress dialog and passes
 * successful transfers to loadData, which on st 0 stores the username, the hashed password and the
 * "inf" user info, sets the flag and closes. Registration is started for a result, and a result
 * code of 1 also closes this screen.
 */
package com.evnera.hospital;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.evnera.hospital.base.BaseRequestActivity;
import com.evnera.hospital.entity.UserEntity;
import com.evnera.hospital.entity.UserInfoEntity;
import com.evnera.hospital.parameter.UriParameter;
import com.evnera.hospital.util.Base64Util;

import org.json.JSONObject;

/**
 * 登录界面
 */
public class LoginActivity extends BaseRequestActivity implements View.OnClickListener {

	private Button iv_return_home;
	private Button ibtn_login;
	private EditText et_phone;
	private EditText et_pwd;
	private TextView tv_login_register;
	private TextView tv_forget_pwd;
	private ProgressDialog progressDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.login);
		initViewId();
		initClickListener();
	}

	@Override
	protected void initViewId() {
		iv_return_home = (Button) findViewById(R.id.iv_return_home);
		ibtn_login = (Button) findViewById(R.id.ibtn_login);
		et_phone = (EditText) findViewById(R.id.et_phone);
		et_pwd = (EditText) findViewById(R.id.et_pwd);
		tv_login_register = (TextView) findViewById(R.id.tv_login_register);
		tv_forget_pwd = (TextView) findViewById(R.id.tv_forget_pwd);
		progressDialog = new ProgressDialog(this);
		progressDialog.setMessage(getResources().getString(R.string.loading_data));
	}

	@Override
	protected void initClickListener() {
		iv_return_home.setOnClickListener(this);
		ibtn_login.setOnClickListener(this);
		tv_login_register.setOnClickListener(this);
		tv_forget_pwd.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		if (v == iv_return_home) {
			finish();
		} else if (v == tv_login_register) {
			startActivityForResult(new Intent(this, RegisterActivity.class), 1);
		} else if (v == tv_forget_pwd) {
			startActivity(new Intent(this, ForgetPwdActivity.class));
		} else if (v == ibtn_login) {
			// Both checks use trimmed text, so a field of only spaces counts as empty; the phone
			// is checked first and focus moves to the first empty field.
			if (et_phone.getText().toString().trim().equals("")) {
				Toast.makeText(this, getResources().getString(R.string.phone_null_prompt), Toast.LENGTH_SHORT).show();
				et_phone.requestFocus();
			} else if (et_pwd.getText().toString().trim().equals("")) {
				Toast.makeText(this, getResources().getString(R.string.pwd_null_prompt), Toast.LENGTH_SHORT).show();
				et_pwd.requestFocus();
			} else {
				progressDialog.show();
				sendHttpRequest(100, initRequestParameter(100));
			}
		}
	}

	@Override
	public void refreshActivity(Object... params) {
		progressDialog.dismiss();
		boolean status = (Boolean) params[1];
		if (status) {
			loadData((Integer) params[0], params[2]);
		} else {
			Toast.makeText(this, R.string.network_connect_failed_prompt, Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	protected void loadData(int requestCode, Object data) {
		JSONObject result = (JSONObject) data;
		JSONObject res = result.optJSONObject("res");
		// st defaults to -1 here, so a "res" without st is treated as failure rather than as
		// success.
		if (res != null && res.optInt("st", -1) == 0) {
			UserEntity.getInstance().setUsername(et_phone.getText().toString().trim());
			UserEntity.getInstance().setPassword(Base64Util.MD5(et_pwd.getText().toString().trim()));
			UserEntity.getInstance().setInfo(new UserInfoEntity(result.optJSONObject("inf")));
			// This flag is what HomeActivity and FillInAppointmentInfoActivity read to treat the
			// user as logged in; the latter then shows the info stored just above.
			HomeActivity.loginFlag = true;
			finish();
		} else {
			// A missing "res" shows an empty toast instead of failing.
			Toast.makeText(this, res == null ? "" : res.optString("msg"), Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// 注册界面返回 1（注册完成或返回）时关闭登录界面
		if (resultCode == 1) {
			finish();
		}
	}

	/**
	 * Nothing is loaded when the screen opens; the only request is sent from the login button.
	 */
	@Override
	protected void initData() {
	}

	@Override
	protected UriParameter initRequestParameter(Object requestCode) {
		UriParameter parameters = new UriParameter();
		parameters.add("username", et_phone.getText().toString().trim());
		parameters.add("password", Base64Util.MD5(et_pwd.getText().toString().trim()));
		return parameters;
	}
}
