/*
 * Lists the patients under the logged-in account, fetched with request 118, and opens an editor
 * for the tapped patient or an empty one from the add button. Request 118 is sent in initData and
 * again from onActivityResult; each time refreshActivity dismisses the dialog and loadData swaps
 * the patients list that PatientAdapter reads, then notifies it. A non-default patient goes to
 * PatientAddActivity with every field as an extra and "is_update" true. The default patient is
 * first copied into the shared UserEntity info and then edited in
 * PersonSeekingMedicalServiceEditActivity. The two request codes decide whether a return reloads
 * the list.
 */
package com.evnera.hospital;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.evnera.hospital.base.BaseRequestActivity;
import com.evnera.hospital.entity.PatientInfo;
import com.evnera.hospital.entity.UserEntity;
import com.evnera.hospital.entity.UserInfoEntity;
import com.evnera.hospital.parameter.UriParameter;
import com.evnera.hospital.util.ClientLogUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * 就诊人管理：列出账号下的就诊人（118），添加或修改就诊人
 */
public class PatientManageActivity extends BaseRequestActivity implements View.OnClickListener,
		AdapterView.OnItemClickListener {
	private static final String TAG = "PatientManageActivity";
	/** 添加或修改就诊人，返回 RESULT_OK 时重新加载 */
	private static final int REQUEST_EDIT = 1;
	/** 修改默认就诊人：该界面不设结果，返回即重新加载 */
	private static final int REQUEST_DEFAULT = 2;

	private Button btn_back;
	private Button btn_add;
	private ListView lv_patientList;
	private ProgressDialog pd;
	/**
	 * Starts empty so the adapter can be set before the first response; loadData replaces this
	 * list object rather than filling it.
	 */
	private List<PatientInfo> patients = new ArrayList<PatientInfo>();
	private PatientAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.patient_manage);
		initViewId();
		initClickListener();
		initData();
	}

	@Override
	protected void initViewId() {
		btn_back = (Button) findViewById(R.id.btn_back);
		btn_add = (Button) findViewById(R.id.btn_add);
		lv_patientList = (ListView) findViewById(R.id.lv_patientList);
	}

	@Override
	protected void initClickListener() {
		btn_back.setOnClickListener(this);
		btn_add.setOnClickListener(this);
		lv_patientList.setOnItemClickListener(this);
	}

	@Override
	protected void initData() {
		pd = new ProgressDialog(this);
		pd.setMessage(getResources().getString(R.string.loading_data));
		adapter = new PatientAdapter();
		lv_patientList.setAdapter(adapter);
		pd.show();
		sendHttpRequest(118, initRequestParameter(118));
	}

	@Override
	protected UriParameter initRequestParameter(Object requestCode) {
		UriParameter parameters = new UriParameter();
		// requestCode arrives as an Object; parsing its text accepts an Integer or a String 118,
		// and any other code gives an empty query.
		if (Integer.parseInt(String.valueOf(requestCode)) == 118) {
			parameters.add("userid", UserEntity.getInstance().getInfo().getUserid());
		}
		return parameters;
	}

	@Override
	public void refreshActivity(Object... params) {
		pd.dismiss();
		int requestType = (Integer) params[0];
		boolean status = (Boolean) params[1];
		if (status) {
			loadData(requestType, params[2]);
		} else {
			Toast.makeText(this, R.string.network_connect_failed_prompt, Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	protected void loadData(int requestCode, Object data) {
		JSONObject result = (JSONObject) data;
		ClientLogUtil.i(TAG, result.toString());
		if (requestCode == 118) {
			// Only st 0 replaces the list; any other status keeps the rows already shown and
			// toasts the server's msg.
			if (result.optJSONObject("res").optInt("st") == 0) {
				patients = PatientInfo.getList(result);
				adapter.notifyDataSetChanged();
			} else {
				Toast.makeText(this, result.optJSONObject("res").optString("msg"), Toast.LENGTH_SHORT).show();
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:
			finish();
			break;
		case R.id.btn_add:
			startActivityForResult(new Intent(this, PatientAddActivity.class), REQUEST_EDIT);
			break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// position is used directly as an index into patients, the same list the adapter draws
		// from.
		PatientInfo patient = patients.get(position);
		Intent intent;
		if (patient.isDefault()) {
			// 默认就诊人在自己的编辑界面修改，该界面读取用户资料：先写入刚列出的默认就诊人
			UserInfoEntity info = UserEntity.getInstance().getInfo();
			info.setPatientid(patient.getPatientid());
			info.setName(patient.getPatientname());
			info.setMobile(patient.getMobile());
			info.setIdCard(patient.getIdcard());
			info.setEmail(patient.getEmail());
			info.setSocialSecurity(patient.getSocialsecuritycard());
			info.setHealthyCard(patient.getHealthycard());
			info.setCitizenCard(patient.getCitizzencard());
			info.setDefaultPatientCard(patient.getDefaultpatientcard());
			info.setAddress(patient.getAddress());
			intent = new Intent(this, PersonSeekingMedicalServiceEditActivity.class);
			startActivityForResult(intent, REQUEST_DEFAULT);
		} else {
			intent = new Intent(this, PatientAddActivity.class);
			// is_update marks an edit rather than an add; the same screen opened from btn_add gets
			// no extras at all.
			intent.putExtra("is_update", true);
			intent.putExtra("patientid", patient.getPatientid());
			intent.putExtra("patientname", patient.getPatientname());
			intent.putExtra("mobile", patient.getMobile());
			intent.putExtra("address", patient.getAddress());
			intent.putExtra("idcard", patient.getIdcard());
			intent.putExtra("gender", patient.getGender());
			intent.putExtra("socialsecuritycard", patient.getSocialsecuritycard());
			intent.putExtra("healthycard", patient.getHealthycard());
			intent.putExtra("citizzencard", patient.getCitizzencard());
			intent.putExtra("email", patient.getEmail());
			intent.putExtra("defaultpatientcard", patient.getDefaultpatientcard());
			startActivityForResult(intent, REQUEST_EDIT);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// For example, an add or edit returning RESULT_OK reloads, a cancelled add or edit does
		// not, and a return from the default-patient editor reloads whatever its result code.
		if (resultCode == RESULT_OK || requestCode == REQUEST_DEFAULT) {
			pd.show();
			sendHttpRequest(118, initRequestParameter(118));
		}
	}

	/**
	 * 就诊人列表（manage_item）
	 */
	private class PatientAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			// Reads the field on each call, so it follows whichever list loadData assigned last.
			return patients.size();
		}

		@Override
		public Object getItem(int position) {
			return patients.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = LayoutInflater.from(PatientManageActivity.this).inflate(R.layout.manage_item, parent, false);
			}
			PatientInfo patient = patients.get(position);
			((TextView) convertView.findViewById(R.id.tv_patient_name)).setText(patient.getPatientname());
			((TextView) convertView.findViewById(R.id.tv_mobile)).setText(patient.getMobile());
			// Set on every bind, both ways, so a recycled row that showed the default patient does
			// not keep its marker.
			convertView.findViewById(R.id.tv_default_patient).setVisibility(patient.isDefault() ? View.VISIBLE : View.GONE);
			return convertView;
		}
	}
}
