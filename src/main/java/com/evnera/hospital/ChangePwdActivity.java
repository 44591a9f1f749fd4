/*
 * Changes the logged-in user's password. initData reads the username and the stored password
 * digest from the UserEntity singleton. On submit, a chain of checks runs in order, and the first
 * failure shows a toast and focuses the offending field. Once every check passes, request 102
 * sends MD5 digests of the new and old passwords. On success, validateData stores the new digest
 * back into UserEntity and closes the screen. initViewId must run before any click, because it
 * creates the progress dialog.
 */
package com.evnera.hospital;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.evnera.hospital.base.BaseRequestActivity;
import com.evnera.hospital.entity.UserEntity;
import com.evnera.hospital.parameter.UriParameter;
import com.evnera.hospital.util.Base64Util;
import com.evnera.hospital.util.ClientLogUtil;

import org.json.JSONObject;

public class ChangePwdActivity extends BaseRequestActivity implements
		View.OnClickListener {

	private Button iv_return;
	private TextView tv_submit;
	private EditText et_original_pwd, et_new_pwd, et_confirm_pwd;
	private ProgressDialog progressDialog;

	private String userName;
	/**
	 * Holds the password in Base64Util.MD5 form, the form it is compared against when the original
	 * password is checked.
	 */
	private String pwd;
	/**
	 * oldPwd and newPwd hold the trimmed plain text captured just before sending;
	 * initRequestParameter digests both.
	 */
	private String oldPwd;
	private String newPwd;

	private static final String UPDATE_FLAG = "1";
	private static final String TAG = "CPAct";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.change_pwd);

		initViewId();
		initClickListener();
		initData();
	}

	@Override
	protected void initData() {
		userName = UserEntity.getInstance().getUsername();
		pwd = UserEntity.getInstance().getPassword();
		ClientLogUtil.d(TAG, "initData() UserName:" + userName);
	}

	@Override
	public void onClick(View v) {
		if (iv_return == v) {
			finish();
		} else if (v == tv_submit) {
			// Emptiness is tested on trimmed text, while the length checks below count the raw
			// text. For example, "abcde " (6 chars) passes the length check, yet the trimmed
			// "abcde" is what gets compared and sent.
			if (et_original_pwd.getText().toString().trim().equals("")) {
				Toast.makeText(
						this,
						getResources().getString(
								R.string.original_pwd_null_prompt),
						Toast.LENGTH_SHORT).show();
				et_original_pwd.requestFocus();
			} else if (et_new_pwd.getText().toString().trim().equals("")) {
				Toast.makeText(this,
						getResources()
								.getString(R.string.new_pwd_null_prompt),
						Toast.LENGTH_SHORT).show();
				et_new_pwd.requestFocus();
			} else if (et_new_pwd.getText().toString().length() < 6
					|| et_new_pwd.getText().toString().length() > 16) {
				Toast.makeText(this,
						getResources().getString(R.string.new_pw),
						Toast.LENGTH_SHORT).show();
				et_new_pwd.requestFocus();
			} else if (et_confirm_pwd.getText().toString().trim().equals("")) {
				Toast.makeText(
						this,
						getResources().getString(
								R.string.confirm_pwd_null_prompt),
						Toast.LENGTH_SHORT).show();
				et_confirm_pwd.requestFocus();
			} else if (et_confirm_pwd.getText().toString().length() < 6
					|| et_confirm_pwd.getText().toString().length() > 16) {
				Toast.makeText(this,
						getResources().getString(R.string.confirm_pw),
						Toast.LENGTH_SHORT).show();
				et_confirm_pwd.requestFocus();
			} else if (!et_new_pwd.getText().toString().trim()
					.equals(et_confirm_pwd.getText().toString().trim())) {
				Toast.makeText(
						this,
						getResources().getString(
								R.string.pwd_not_equal_prompt),
						Toast.LENGTH_SHORT).show();
				et_confirm_pwd.requestFocus();
			} else if (!pwd.equals(Base64Util.MD5(et_original_pwd.getText()
					.toString().trim()))) {
				Toast.makeText(
						this,
						getResources().getString(
								R.string.original_pwd_right_prompt),
						Toast.LENGTH_SHORT).show();
				et_original_pwd.requestFocus();
				// Selects the typed text so the user can overwrite it directly.
				et_original_pwd.setSelection(0, et_original_pwd.getText()
						.toString().trim().length());
				et_original_pwd.setSelectAllOnFocus(true);
			} else {
				oldPwd = et_original_pwd.getText().toString().trim();
				newPwd = et_new_pwd.getText().toString().trim();
				// The dialog cannot be cancelled, so input is blocked until refreshActivity
				// dismisses it.
				progressDialog.show();
				sendHttpRequest(102, initRequestParameter(102));
			}
		}

	}

	@Override
	public void refreshActivity(Object... objects) {
		// Dismissed before the response is read, so the dialog closes on both success and failure.
		progressDialog.dismiss();
		int requestType = (Integer) objects[0];
		boolean status = (Boolean) objects[1];
		if (status) {
			JSONObject result = (JSONObject) objects[2];
			ClientLogUtil.i(TAG, "refreshActivity() Request type:"
					+ requestType);
			ClientLogUtil.i(TAG, "refreshActivity() Status:" + status);
			ClientLogUtil.i(TAG, "refreshActivity() Result:" + result);
			switch (requestType) {
			case 102:
				validateData(result);
				break;
			}
		} else {
			Toast.makeText(this, getResources().getString(R.string.network_connect_failed_prompt), Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * The 102 response is handled by validateData instead, so this stays empty.
	 */
	@Override
	public void loadData(int requestCode, Object result) {
	}

	private void validateData(JSONObject result) {
		try {
			// getJSONObject and getString throw when "res", "st" or "msg" is missing; the catch
			// below then only logs, and no toast is shown.
			if ("0".equals(result.getJSONObject("res").getString("st"))) {
				ClientLogUtil.d(TAG, "validateData() Result: "
						+ result.toString());
				Toast.makeText(this,
						result.getJSONObject("res").getString("msg"),
						Toast.LENGTH_SHORT).show();
				// Updating the stored digest means a second change in the same session is checked
				// against the new password.
				pwd = Base64Util.MD5(newPwd);
				UserEntity.getInstance().setUsername(userName);
				UserEntity.getInstance().setPassword(pwd);
				finish();
			} else {
				Toast.makeText(this, result.getJSONObject("res")
						.getString("msg"), Toast.LENGTH_SHORT).show();
			}
		} catch (Exception e) {
			e.printStackTrace();
			ClientLogUtil.e(TAG,
					"Exception:" + e.getMessage() + "," + e.toString());
		}
	}

	@Override
	public void initViewId() {
		iv_return = (Button) findViewById(R.id.iv_return);
		tv_submit = (TextView) findViewById(R.id.tv_submit);
		et_original_pwd = (EditText) findViewById(R.id.et_original_pwd);
		et_new_pwd = (EditText) findViewById(R.id.et_new_pwd);
		et_confirm_pwd = (EditText) findViewById(R.id.et_confirm_pwd);
		progressDialog = new ProgressDialog(this);
		progressDialog.setMessage(getResources().getString(
				R.string.submit_pw));
		// Neither the back key nor an outside touch can dismiss the dialog while the request runs.
		progressDialog.setCancelable(false);
		progressDialog.setCanceledOnTouchOutside(false);
	}

	@Override
	public void initClickListener() {
		iv_return.setOnClickListener(this);
		tv_submit.setOnClickListener(this);
	}

	@Override
	protected UriParameter initRequestParameter(Object requestCode) {
		UriParameter params = new UriParameter();
		switch (Integer.parseInt(String.valueOf(requestCode))) {
		case 102:
			ClientLogUtil.i(TAG, "initRequestParams() 用户名：" + userName
					+ ",修改标志：" + UPDATE_FLAG);
			params.add("username", userName);
			params.add("password", Base64Util.MD5(newPwd));
			params.add("oldpassword", Base64Util.MD5(oldPwd));
			params.add("updateflag", UPDATE_FLAG);
			break;
		default:
			break;
		}
		return params;
	}

}
