/*
 * Lets the user view and edit their personal and card details, which are held in the info object
 * of the shared UserEntity singleton. On create it fills the form from that cached info, then
 * shows a loading dialog and sends request 118 for the server's copy. Every reply reaches
 * refreshActivity, which dismisses both dialogs; a 118 reply can overwrite the cached info and
 * refill the form, while 104 and 105 replies go to validateData. Submitting stores trimmed field
 * values in fields and sends 104 or 105, and initRequestParameter builds the parameters from those
 * fields. A success status copies the values back into the cached info and closes the screen.
 */
package com.evnera.hospital;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.evnera.hospital.base.BaseRequestActivity;
import com.evnera.hospital.entity.PatientInfo;
import com.evnera.hospital.entity.UserEntity;
import com.evnera.hospital.entity.UserInfoEntity;
import com.evnera.hospital.parameter.UriParameter;
import com.evnera.hospital.request.RequestTask;
import com.evnera.hospital.util.ClientLogUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PersonalDetailEditActivity extends BaseRequestActivity implements
		View.OnClickListener {
	private static final String TAG = "PDEAct";

	/**
	 * Request code passed to startActivityForResult when opening card selection; onActivityResult
	 * acts on a result only when its request code matches this one.
	 */
	public static final int REQUEST_SELECT = 0; // 请求获取默认诊疗卡

	private Button iv_return; // 返回按钮
	private TextView tv_submit; // 提交按钮
	private EditText et_name; // 用户姓名
	private EditText et_phone; // 联系电话
	private EditText et_pid; // 身份证号
	private EditText et_email; // 电子邮箱
	private EditText et_social_security_card; // 社保卡号
	private EditText et_resident_health_card; // 居民健康卡号
	private EditText et_citizen_card; // 市民卡
	private TextView tv_default_diagnosis_card; // 默认诊疗卡
	private Intent intent;
	private UserEntity userEntity;
	private UserInfoEntity userInfoEntity;
	/**
	 * The name, phone, pid, email, card and address fields hold a copy of the form taken on
	 * submit. initRequestParameter sends them and validateData writes them to the cached info, so
	 * onClick must set them before either runs.
	 */
	private String name; // 用户姓名
	private String phone; // 联系电话
	private EditText et_address; // 通讯地址
	private String pid; // 身份证号
	private String email; // 电子邮箱
	private String socialSecurityCard; // 社保卡号
	private String residentHealthCard; // 居民健康卡号
	private String citizenCard; // 市民卡
	private String defaultDiagnosisCard; // 默认诊疗卡
	/**
	 * Copied from the cached info in initData and sent as "userid" with requests 104 and 105.
	 */
	private String userId;
	private String address; // 通讯地址
	/**
	 * Copied from the cached info in initData, passed to card selection, and sent with requests
	 * 104 and 105, where null becomes "".
	 */
	private String patientid;

	private PatientInfo defaultPatient = null;

	/**
	 * Submit dialog, built once in initViewId; it cannot be cancelled, so it stays up until
	 * refreshActivity dismisses it.
	 */
	private ProgressDialog progressDialog;

	/**
	 * Loading dialog, created in getPatientInfo. refreshActivity dismisses it on every reply, so
	 * it must exist before any reply arrives.
	 */
	private ProgressDialog pdDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.personal_detail_edit);
		// Views must be bound before initClickListener attaches listeners and before initData
		// writes into the fields.
		initViewId();
		initClickListener();
		initData();
		/*
		 * 获取个人信息
		 */
		getPatientInfo();
	}

	@Override
	public void initViewId() {
		iv_return = (Button) findViewById(R.id.iv_return);
		tv_submit = (TextView) findViewById(R.id.tv_submit);
		tv_default_diagnosis_card = (TextView) findViewById(R.id.tv_default_diagnosis_card);
		et_name = (EditText) findViewById(R.id.et_name);
		et_phone = (EditText) findViewById(R.id.et_phone);
		et_pid = (EditText) findViewById(R.id.et_pid);
		et_email = (EditText) findViewById(R.id.et_email);
		et_social_security_card = (EditText) findViewById(R.id.et_social_security_card);
		et_resident_health_card = (EditText) findViewById(R.id.et_resident_health_card);
		et_citizen_card = (EditText) findViewById(R.id.et_citizen_card);
		et_address = (EditText) findViewById(R.id.et_address);
		progressDialog = new ProgressDialog(this);
		progressDialog.setMessage(getResources().getString(R.string.submit_pw));
		progressDialog.setCancelable(false);
		progressDialog.setCanceledOnTouchOutside(false);
	}

	@Override
	public void initClickListener() {
		iv_return.setOnClickListener(this);
		tv_submit.setOnClickListener(this);
		tv_default_diagnosis_card.setOnClickListener(this);
	}

	@Override
	public void loadData(int requestType, Object data) {
	}

	@Override
	public void refreshActivity(Object... params) {
		pdDialog.dismiss();
		progressDialog.dismiss();
		int requestType = (Integer) params[0];
		boolean status = (Boolean) params[1];
		if (status) {
			JSONObject result = (JSONObject) params[2];
			ClientLogUtil.i(TAG, "refreshActivity() Request type:" + requestType);
			ClientLogUtil.i(TAG, "refreshActivity() Status:" + status);
			ClientLogUtil.i(TAG, "refreshActivity() Result:" + result);
			switch (requestType) {
			// Add (104) and modify (105) replies are checked the same way.
			case 104:
			case 105:
				validateData(result);
				break;

			case 118:
				this.setUiData(118, result);
				break;

			default:
				break;
			}
		} else {
			Toast.makeText(this, getResources().getString(R.string.network_connect_failed_prompt),
					Toast.LENGTH_SHORT).show();
		}

	}

	private void validateData(JSONObject result) {
		// A "res.st" value of "0" means success, and "res.msg" is shown in both cases. If "res" is
		// missing, the null object throws, and the catch below only logs it, so the screen stays
		// open.
		try {
			if ("0".equals(result.optJSONObject("res").optString("st"))) {
				ClientLogUtil.d(TAG, "validateData() Result: " + result.toString());
				Toast.makeText(this, result.optJSONObject("res").optString("msg"), Toast.LENGTH_SHORT).show();
				// Writes the submitted values into the shared cached info, so it matches what the
				// server accepted.
				userInfoEntity.setName(name);
				userInfoEntity.setMobile(phone);
				userInfoEntity.setSocialSecurity(socialSecurityCard);
				userInfoEntity.setEmail(email);
				userInfoEntity.setIdCard(pid);
				userInfoEntity.setHealthyCard(residentHealthCard);
				userInfoEntity.setCitizenCard(citizenCard);
				userInfoEntity.setDefaultPatientCard(defaultDiagnosisCard);
				userInfoEntity.setAddress(address);
				finish();
			} else {
				Toast.makeText(this, result.optJSONObject("res").optString("msg"), Toast.LENGTH_SHORT).show();
			}
		} catch (Exception ex) {
			ex.printStackTrace();
			ClientLogUtil.e(TAG, "Exception:" + ex.getMessage() + "," + ex.toString());
		}
	}

	@Override
	public void onClick(View v) {
		if (iv_return == v) {
			finish();
		} else if (tv_submit == v) {
			// Only the name is required; an empty or whitespace-only name blocks the submit and
			// moves focus to that field.
			if (et_name.getText().toString().trim().equals("")) {
				Toast.makeText(this, getResources().getString(R.string.name_null_prompt), Toast.LENGTH_SHORT).show();
				et_name.requestFocus();
				return;
			} else {
				// Shown before the request is sent and dismissed in refreshActivity when any reply
				// arrives.
				progressDialog.show();
				name = et_name.getText().toString().trim();
				phone = et_phone.getText().toString().trim();
				socialSecurityCard = et_social_security_card.getText().toString().trim();
				email = et_email.getText().toString().trim();
				pid = et_pid.getText().toString().trim();
				residentHealthCard = et_resident_health_card.getText().toString().trim();
				citizenCard = et_citizen_card.getText().toString().trim();
				defaultDiagnosisCard = tv_default_diagnosis_card.getText().toString().trim();
				address = et_address.getText().toString().trim();
				// 没有就诊人编号则新增（104），否则修改（105）
				if (userInfoEntity.getPatientid() == null || userInfoEntity.getPatientid().equals("")) {
					RequestTask.getInstance().sendHttpRequest(this, String.valueOf(104),
							initRequestParameter(104));
				} else {
					RequestTask.getInstance().sendHttpRequest(this, String.valueOf(105),
							initRequestParameter(105));
				}
			}
		} else if (tv_default_diagnosis_card == v) {
			intent = new Intent(PersonalDetailEditActivity.this, SelDefaultMedicalCardActivity.class);
			intent.putExtra("patientId", patientid);
			// Sends the name as currently typed, untrimmed and possibly unsaved.
			intent.putExtra("patientName", et_name.getText().toString());
			startActivityForResult(intent, REQUEST_SELECT);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Other request codes, cancelled results and non-OK results leave the card text unchanged.
		switch (requestCode) {
		case REQUEST_SELECT:
			if (resultCode == RESULT_OK) {
				// Only the visible text changes; it is saved when onClick reads the text view on
				// the next submit.
				tv_default_diagnosis_card.setText(data.getExtras().getString("defaultPatientCard"));
				return;
			}
			break;

		default:
			break;
		}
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
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		return super.onKeyUp(keyCode, event);
	}

	/**
	 * 获取个人资料
	 */
	public void getPatientInfo() {
		// A new dialog is created on each call, and the pdDialog field is pointed at it.
		pdDialog = new ProgressDialog(this);
		pdDialog.setMessage(getResources().getString(R.string.loading_data));
		pdDialog.show();
		// The reply comes back through refreshActivity with request type 118.
		sendHttpRequest(118, initRequestParameter(118));

	}

	/**
	 * 设置数据
	 * 
	 * @param result
	 */
	public void setUiData(int requestType, JSONObject result) {
		switch (requestType) {
		case 118:
			JSONArray InfArray = null;
			try {
				// If "inf" is missing, InfArray stays null and the cached info and form are left
				// as they are.
				InfArray = result.getJSONArray("inf");
			} catch (JSONException e) {
				e.printStackTrace();
			}
			if (InfArray != null && InfArray.length() > 0) {
				this.setInfoList(InfArray);
			}
			break;

		default:
			break;
		}

	}

	public void setInfoList(JSONArray InfArray) {
		// Only the first element is used, and only when its "defaultnum" is 1. A missing or
		// non-numeric value returns -1, so, for example, a reply of [{"defaultnum":0}] changes
		// nothing.
		if (this.getJsonIntValus(InfArray, 0, "defaultnum") == 1) {
			UserEntity userEntity = UserEntity.getInstance();
			UserInfoEntity userInfoEntity = userEntity.getInfo();
			// The server key is spelled "citizzencard" here and in initRequestParameter, so both
			// must stay the same.
			userInfoEntity.setCitizenCard(this.getJsonValus(InfArray, 0, "citizzencard"));
			userInfoEntity.setDefaultPatientCard(this.getJsonValus(InfArray, 0, "defaultpatientcard"));
			userInfoEntity.setEmail(this.getJsonValus(InfArray, 0, "email"));
			userInfoEntity.setHealthyCard(this.getJsonValus(InfArray, 0, "healthycard"));
			userInfoEntity.setIdCard(this.getJsonValus(InfArray, 0, "idcard"));
			userInfoEntity.setName(this.getJsonValus(InfArray, 0, "patientname"));
			userInfoEntity.setSocialSecurity(this.getJsonValus(InfArray, 0, "socialsecuritycard"));
			userInfoEntity.setMobile(this.getJsonValus(InfArray, 0, "mobile"));
			userInfoEntity.setAddress(this.getJsonValus(InfArray, 0, "address"));
			userInfoEntity.setUserid(this.getJsonValus(InfArray, 0, "userid"));
			userInfoEntity.setPatientid(this.getJsonValus(InfArray, 0, "patientid"));
			userEntity.setInfo(userInfoEntity);
			// Refills the form from the updated cached info; this also resets the userId and
			// patientid fields used by later requests.
			this.initData();
		}
	}

	/**
	 * 解析JSON数据解析
	 * 
	 * @param InfArray
	 * @param index
	 * @param col
	 * @return
	 */
	public String getJsonValus(JSONArray InfArray, int index, String col) {
		// When the index or key is missing, the caught exception leaves "" as the result, so
		// callers get an empty string instead of an error.
		String rtnString = "";
		try {
			JSONObject json = InfArray.getJSONObject(index);
			rtnString = json.getString(col);
		} catch (JSONException e) {
		}

		return rtnString;
	}

	/**
	 * 解析JSON数据解析
	 * 
	 * @param InfArray
	 * @param index
	 * @param col
	 * @return
	 */
	public int getJsonIntValus(JSONArray InfArray, int index, String col) {
		// Returns -1 when the index or key is missing or the value cannot be read as an int.
		int rtnValue = -1;
		try {
			JSONObject json = InfArray.getJSONObject(index);
			rtnValue = json.getInt(col);
		} catch (JSONException e) {
		}

		return rtnValue;
	}

	/**
	 * 
	 * <p>
	 * 初始化用户信息。
	 * </p>
	 */
	@Override
	protected void initData() {
		// Reads the singleton again on each call, so after setInfoList it picks up the updated
		// info object.
		userEntity = UserEntity.getInstance();
		userInfoEntity = userEntity.getInfo();
		et_name.setText(userInfoEntity.getName());
		et_phone.setText(userInfoEntity.getMobile());
		et_pid.setText(userInfoEntity.getIdCard());
		et_email.setText(userInfoEntity.getEmail());
		et_social_security_card.setText(userInfoEntity.getSocialSecurity());
		et_resident_health_card.setText(userInfoEntity.getHealthyCard());
		et_citizen_card.setText(userInfoEntity.getCitizenCard());
		tv_default_diagnosis_card.setText(userInfoEntity.getDefaultPatientCard());
		userId = userInfoEntity.getUserid();
		patientid = userInfoEntity.getPatientid();
		et_address.setText(userInfoEntity.getAddress());
		ClientLogUtil.d(TAG, "initData() UserName:" + userEntity.getUsername());
		ClientLogUtil.v(TAG,
				"initData() Name:" + userInfoEntity.getName() + ",UserID:" + userInfoEntity.getUserid() + ",Mobile:"
						+ userInfoEntity.getMobile() + ",IdCard:" + userInfoEntity.getIdCard() + ",Email:"
						+ userInfoEntity.getEmail() + ",SocialSecurity:" + userInfoEntity.getSocialSecurity()
						+ ",HealthyCard:" + userInfoEntity.getHealthyCard() + ",CitizenCard:"
						+ userInfoEntity.getCitizenCard() + ",DefaultPatientCard:"
						+ userInfoEntity.getDefaultPatientCard() + ",PatientId:" + userInfoEntity.getPatientid());
	}

	@Override
	protected UriParameter initRequestParameter(Object requestCode) {
		UriParameter parameters = new UriParameter();
		// The code is parsed from its string form, so Integer 104 and String "104" both match; a
		// non-numeric code throws NumberFormatException.
		if (Integer.parseInt(String.valueOf(requestCode)) == 105
				|| Integer.parseInt(String.valueOf(requestCode)) == 104) {
			// Null fields are sent as empty strings. Name and address are left as they are,
			// because onClick always sets them before a 104 or 105 request.
			if (patientid == null) {
				patientid = "";
			}
			if (phone == null) {
				phone = "";
			}
			if (socialSecurityCard == null) {
				socialSecurityCard = "";
			}
			if (email == null) {
				email = "";
			}
			if (pid == null) {
				pid = "";
			}
			if (residentHealthCard == null) {
				residentHealthCard = "";
			}
			if (citizenCard == null) {
				citizenCard = "";
			}
			if (defaultDiagnosisCard == null) {
				defaultDiagnosisCard = "";
			}
			parameters.add("userid", userId);
			parameters.add("patientid", patientid);
			parameters.add("patientname", name);
			parameters.add("mobile", phone);
			parameters.add("socialsecuritycard", socialSecurityCard);
			parameters.add("email", email);
			parameters.add("idcard", pid);
			parameters.add("healthycard", residentHealthCard);
			parameters.add("citizzencard", citizenCard);
			// Only an add (104) sends the chosen default card; a modify (105) sends an empty value
			// for it.
			if (Integer.parseInt(String.valueOf(requestCode)) == 104) {
				parameters.add("defaultpatientcard", defaultDiagnosisCard);
			} else {
				parameters.add("defaultpatientcard", "");
			}
			// Gender is always sent as "0", since the form has no gender field.
			parameters.add("gender", "0");
			parameters.add("address", address);

			// Logs each key and value pair in the order they were added.
			for (int i = 0; i < parameters.size(); i++) {
				ClientLogUtil.d(TAG, "initRequestParams() " + parameters.getKey(i) + ":" + parameters.getValue(i));
			}
			return parameters;
		} else if (Integer.parseInt(String.valueOf(requestCode)) == 118) {
			// Reads the user id from the singleton directly, not from the userId field.
			parameters.add("userid", UserEntity.getInstance().getInfo().getUserid());
			return parameters;
		} else {
			// Any other request code gets an empty parameter list.
			return parameters;
		}

	}

}
