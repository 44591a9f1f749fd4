/*
 * Lets the logged-in user edit or add the default patient record, starting from the data held in
 * the shared UserEntity singleton. onCreate finds the views, wires the back and submit clicks,
 * then fills the form from the stored UserInfoEntity. On submit, the trimmed field text is copied
 * into fields and a blocking progress dialog is shown. Request 105 (edit) is sent when a patient
 * id already exists, otherwise 104 (add), with parameters from initRequestParameter.
 * refreshActivity receives the response, and validateData writes the submitted values back into
 * the shared entity and closes the screen only when the server reports status "0".
 */
package com.evnera.hospital;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.evnera.hospital.base.BaseRequestActivity;
import com.evnera.hospital.entity.UserEntity;
import com.evnera.hospital.entity.UserInfoEntity;
import com.evnera.hospital.parameter.UriParameter;
import com.evnera.hospital.request.RequestTask;
import com.evnera.hospital.util.ClientLogUtil;

import org.json.JSONObject;

/**
 * 修改默认就诊人信息
 */
public class PersonSeekingMedicalServiceEditActivity extends BaseRequestActivity implements View.OnClickListener
{
	private static final String TAG = "PSMSEAct";

	private ImageView iv_return;
	private TextView tv_submit;
	private EditText et_diagnosis_card;
	private EditText et_name;
	private EditText et_phone;
	private EditText et_pid;
	private EditText et_email;
	private EditText et_social_security_card;
	private EditText et_resident_health_card;
	private EditText et_citizen_card;
	/**
	 * Not cancelable, so the user cannot resubmit while a request is pending; it is shown in
	 * onClick and dismissed in refreshActivity on both success and failure.
	 */
	private ProgressDialog progressDialog;
	private UserEntity userEntity;
	private UserInfoEntity userInfoEntity;

	/**
	 * Snapshot of the form taken at submit time. It is used both to build the request and, on
	 * success, to update the shared entity, so the entity receives exactly the values that were
	 * sent.
	 */
	private String name;
	private String phone;
	private String socialSecurityCard;
	private String email;
	private String pid;
	private String residentHealthCard;
	private String citizenCard;
	private String diagnosisCard;

	/**
	 * Captured once in initData; patientid is sent as the "patientid" parameter for both add and
	 * edit.
	 */
	private String userId;
	private String patientid;
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.person_seeking_medical_service_edit);
		initViewId();
		initClickListener();
		initData();
	}

	/**
	 * params arrive as {request type Integer, success Boolean, JSONObject result}; the result is
	 * read only when the success flag is true.
	 */
	@Override
	public void refreshActivity(Object... params)
	{
		// Dismissed first so the dialog closes whatever the outcome, including the network-failure
		// branch below.
		progressDialog.dismiss();
		int requestType = (Integer) params[0];
		boolean status = (Boolean) params[1];
		if (status)
		{
			JSONObject result = (JSONObject) params[2];
			ClientLogUtil.i(TAG, "refreshActivity() Request type:" + requestType);
			ClientLogUtil.i(TAG, "refreshActivity() Status:" + status);
			ClientLogUtil.i(TAG, "refreshActivity() Result:" + result);
			switch (requestType)
			{
				// 修改就诊人
				case 105:

					validateData(result);
					break;
				// 添加就诊人
				case 104:

					validateData(result);
					break;
			}
		}
		else
		{
			// A failed request leaves the form open with its text intact, so the user can submit
			// again.
			Toast.makeText(PersonSeekingMedicalServiceEditActivity.this, getResources().getString(R.string.network_connect_failed_prompt), Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Expects a body like {"res":{"st":"0","msg":"..."}}. With st "0" it toasts msg, updates the
	 * shared entity and finishes; with any other st it toasts msg and stays open. A missing "res",
	 * "st" or "msg" throws a JSONException, which is caught and only logged, so nothing is shown
	 * to the user.
	 */
	private void validateData(JSONObject result)
	{
		try
		{

			String st = result.getJSONObject("res").getString("st");
			if ("0".equals(st))
			{
				ClientLogUtil.d(TAG, "validateData() Result: " + result.toString());
				Toast.makeText(PersonSeekingMedicalServiceEditActivity.this, result.getJSONObject("res").getString("msg"), Toast.LENGTH_SHORT).show();
				// Mutates the singleton's info object in place, so other screens reading
				// UserEntity.getInstance().getInfo() see the new values without a refetch. Address
				// is set to "" to match the empty address sent in the request.
				userInfoEntity.setName(name);
				userInfoEntity.setMobile(phone);
				userInfoEntity.setSocialSecurity(socialSecurityCard);
				userInfoEntity.setEmail(email);
				userInfoEntity.setIdCard(pid);
				userInfoEntity.setHealthyCard(residentHealthCard);
				userInfoEntity.setCitizenCard(citizenCard);
				userInfoEntity.setDefaultPatientCard(diagnosisCard);
				userInfoEntity.setAddress("");
				finish();
			}
			else
			{
				Toast.makeText(PersonSeekingMedicalServiceEditActivity.this, result.getJSONObject("res").getString("msg"), Toast.LENGTH_SHORT).show();
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
			ClientLogUtil.e(TAG, "Exception:" + e.getMessage() + "," + e.toString());
		}
	}

	@Override
	public void initViewId()
	{
		iv_return = (ImageView) findViewById(R.id.iv_return);
		tv_submit = (TextView) findViewById(R.id.tv_submit);
		et_diagnosis_card = (EditText) findViewById(R.id.et_diagnosis_card);
		et_name = (EditText) findViewById(R.id.et_name);
		et_phone = (EditText) findViewById(R.id.et_phone);
		et_pid = (EditText) findViewById(R.id.et_pid);
		et_email = (EditText) findViewById(R.id.et_email);
		et_social_security_card = (EditText) findViewById(R.id.et_social_security_card);
		et_resident_health_card = (EditText) findViewById(R.id.et_resident_health_card);
		et_citizen_card = (EditText) findViewById(R.id.et_citizen_card);

		// Created here rather than in initData, so initViewId must run before any click reaches
		// onClick.
		progressDialog = new ProgressDialog(this);
		progressDialog.setMessage(getResources().getString(R.string.submit_pw));
		progressDialog.setCancelable(false);
		progressDialog.setCanceledOnTouchOutside(false);
	}

	@Override
	public void initClickListener()
	{
		iv_return.setOnClickListener(this);
		tv_submit.setOnClickListener(this);
	}

	@Override
	public void loadData(int what, Object arg)
	{

	}

	@Override
	public void onClick(View v)
	{

		// Compares view identity rather than ids; only the two views registered in
		// initClickListener reach this method.
		if (iv_return == v)
		{
			finish();
		}
		else if (tv_submit == v)
		{
			// Name is the only required field; every other field may be submitted empty.
			if (et_name.getText().toString().trim().equals(""))
			{
				Toast.makeText(this, getResources().getString(R.string.name_null_prompt), Toast.LENGTH_SHORT).show();
				et_name.requestFocus();
			}
			else
			{
				progressDialog.show();
				name = et_name.getText().toString().trim();
				phone = et_phone.getText().toString().trim();
				socialSecurityCard = et_social_security_card.getText().toString().trim();
				email = et_email.getText().toString().trim();
				pid = et_pid.getText().toString().trim();
				residentHealthCard = et_resident_health_card.getText().toString().trim();
				citizenCard = et_citizen_card.getText().toString().trim();
				diagnosisCard = et_diagnosis_card.getText().toString().trim();
				// 已有就诊人则修改，否则添加
				if (!userInfoEntity.getPatientid().equals(""))
				{
					RequestTask.getInstance().sendHttpRequest(PersonSeekingMedicalServiceEditActivity.this, String.valueOf(105), initRequestParameter(105));
				}
				else
				{
					RequestTask.getInstance().sendHttpRequest(PersonSeekingMedicalServiceEditActivity.this, String.valueOf(104), initRequestParameter(104));
				}
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	protected void onPause()
	{
		super.onPause();
	}

	@Override
	protected void onResume()
	{
		super.onResume();
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event)
	{
		return super.onKeyUp(keyCode, event);
	}

	/**
	 * Must run after initViewId, because it writes into the EditTexts found there.
	 */
	@Override
	protected void initData()
	{
		userEntity = UserEntity.getInstance();
		userInfoEntity = userEntity.getInfo();
		et_name.setText(userInfoEntity.getName());
		et_phone.setText(userInfoEntity.getMobile());
		et_pid.setText(userInfoEntity.getIdCard());
		et_email.setText(userInfoEntity.getEmail());
		et_social_security_card.setText(userInfoEntity.getSocialSecurity());
		et_resident_health_card.setText(userInfoEntity.getHealthyCard());
		et_citizen_card.setText(userInfoEntity.getCitizenCard());
		et_diagnosis_card.setText(userInfoEntity.getDefaultPatientCard());
		userId = userInfoEntity.getUserid();
		patientid = userInfoEntity.getPatientid();
		ClientLogUtil.d(TAG, "initData() UserName:" + userEntity.getUsername());
		ClientLogUtil.v(TAG, "initData() Name:" + userInfoEntity.getName() + ",UserID:" + userInfoEntity.getUserid() + ",Mobile:" + userInfoEntity.getMobile() + ",IdCard:" + userInfoEntity.getIdCard() + ",Email:" + userInfoEntity.getEmail() + ",SocialSecurity:" + userInfoEntity.getSocialSecurity() + ",HealthyCard:" + userInfoEntity.getHealthyCard() + ",CitizenCard:" + userInfoEntity.getCitizenCard() + ",DefaultPatientCard:"
				+ userInfoEntity.getDefaultPatientCard() + ",PatientId:" + userInfoEntity.getPatientid());

	}

	/**
	 * Both request codes build the same twelve parameters in the same order; only the code passed
	 * alongside them to sendHttpRequest differs. Gender is always "0" and address always "". Any
	 * other code returns an empty UriParameter.
	 */
	@Override
	protected UriParameter initRequestParameter(Object requestCode)
	{
		UriParameter parameters = new UriParameter();
		switch (Integer.parseInt(String.valueOf(requestCode)))
		{
			case 105:
			{

				// Null values become "" so every optional parameter carries a value. Name is not
				// defaulted, because onClick only gets here after checking that the name text is
				// non-empty.
				if (patientid == null)
				{
					patientid = "";
				}
				if (phone == null)
				{
					phone = "";
				}
				if (socialSecurityCard == null)
				{
					socialSecurityCard = "";
				}
				if (email == null)
				{
					email = "";
				}
				if (pid == null)
				{
					pid = "";
				}
				if (residentHealthCard == null)
				{
					residentHealthCard = "";
				}
				if (citizenCard == null)
				{
					citizenCard = "";
				}
				if (diagnosisCard == null)
				{
					diagnosisCard = "";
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
				parameters.add("defaultpatientcard", diagnosisCard);
				parameters.add("gender", "0");
				parameters.add("address", "");

				// Logs each key/value pair in insertion order, for example "userid:<id>".
				for (int i = 0; i < parameters.size(); i++)
				{
					ClientLogUtil.d(TAG, "initRequestParams() " + parameters.getKey(i) + ":" + parameters.getValue(i));
				}
				return parameters;
			}
			case 104:
			{

				// Same null-to-empty defaulting as the edit branch, applied before the add request
				// is built.
				if (patientid == null)
				{
					patientid = "";
				}
				if (phone == null)
				{
					phone = "";
				}
				if (socialSecurityCard == null)
				{
					socialSecurityCard = "";
				}
				if (email == null)
				{
					email = "";
				}
				if (pid == null)
				{
					pid = "";
				}
				if (residentHealthCard == null)
				{
					residentHealthCard = "";
				}
				if (citizenCard == null)
				{
					citizenCard = "";
				}
				if (diagnosisCard == null)
				{
					diagnosisCard = "";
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
				parameters.add("defaultpatientcard", diagnosisCard);
				parameters.add("gender", "0");
				parameters.add("address", "");

				for (int i = 0; i < parameters.size(); i++)
				{
					ClientLogUtil.d(TAG, "initRequestParams() " + parameters.getKey(i) + ":" + parameters.getValue(i));
				}
				return parameters;
			}

		}
		return parameters;
	}

}
