/*
 * Loads the doctors of the intent's deptid with request 502 and shows them through
 * DoctorPlanAdatper. A favourite reply, request 509, arrives in the same loadData and uses the
 * static favPosition and doctorName, which must be set before that request. It marks that doctor
 * with favdoctor 0, refreshes the list and toasts the name. The static pDialog is created in
 * initViewId, so it always refers to the newest instance's dialog.
 */
package com.evnera.hospital;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Toast;

import com.evnera.hospital.adapter.DoctorPlanAdatper;
import com.evnera.hospital.base.BaseRequestActivity;
import com.evnera.hospital.entity.UserEntity;
import com.evnera.hospital.parameter.UriParameter;
import com.evnera.hospital.util.ClientLogUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 选择医生：科室的医生及七天排班（502）；收藏（509）由 DoctorPlanAdatper 经本界面发出
 */
public class SelectDoctorActivity extends BaseRequestActivity implements View.OnClickListener {

	private static final String TAG = "SelectDoctorActivity";
	/** 正在收藏的医生在列表中的位置 */
	public static int favPosition;
	/** 正在收藏的医生姓名 */
	public static String doctorName;
	/** 收藏时由适配器显示 */
	public static ProgressDialog pDialog;

	private Button ibtnReturn;
	private ListView lvDoctorPlan;
	private int deptid;
	private JSONArray doctors;
	private DoctorPlanAdatper adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.select_doctor);
		// deptid is 0 when the extra is missing.
		deptid = getIntent().getIntExtra("deptid", 0);
		initViewId();
		initClickListener();
		initData();
	}

	@Override
	protected void initViewId() {
		ibtnReturn = (Button) findViewById(R.id.ibtn_return);
		lvDoctorPlan = (ListView) findViewById(R.id.lv_doctor_plan);
		// The dialog is created here, before initData shows it; because the field is static, a
		// newer instance of this screen replaces it.
		pDialog = new ProgressDialog(this);
		pDialog.setMessage(getResources().getString(R.string.loading_data));
	}

	@Override
	protected void initClickListener() {
		ibtnReturn.setOnClickListener(this);
	}

	@Override
	protected void initData() {
		pDialog.show();
		sendHttpRequest(502, initRequestParameter(502));
	}

	@Override
	public void onClick(View v) {
		if (v == ibtnReturn) {
			finish();
		}
	}

	@Override
	protected UriParameter initRequestParameter(Object requestCode) {
		UriParameter parameters = new UriParameter();
		parameters.add("deptid", deptid);
		// 未登录时不带用户，列表不显示收藏按钮
		parameters.add("userid", HomeActivity.loginFlag ? UserEntity.getInstance().getInfo().getAccId() : "");
		return parameters;
	}

	@Override
	public void refreshActivity(Object... params) {
		// The same dialog serves both the 502 and 509 replies.
		pDialog.dismiss();
		if ((Boolean) params[1]) {
			loadData((Integer) params[0], params[2]);
		} else {
			Toast.makeText(this, R.string.network_connect_failed_prompt, Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	protected void loadData(int requestCode, Object data) {
		JSONObject result = (JSONObject) data;
		// A non-zero st toasts msg and leaves the list and the favourite fields unchanged.
		if (result.optJSONObject("res").optInt("st") != 0) {
			Toast.makeText(this, result.optJSONObject("res").optString("msg"), Toast.LENGTH_SHORT).show();
			return;
		}
		switch (requestCode) {
		case 502:
			doctors = result.optJSONArray("inf");
			adapter = new DoctorPlanAdatper(this, doctors);
			lvDoctorPlan.setAdapter(adapter);
			break;
		case 509:
			// 标为已收藏（favdoctor 0），收藏按钮随之变为“已收藏”
			try {
				// This edits the entry at favPosition in doctors, the array the adapter was built
				// with, and then tells the adapter to redraw.
				doctors.optJSONObject(favPosition).put("favdoctor", 0);
			} catch (JSONException e) {
				ClientLogUtil.e(TAG, e.toString());
			}
			adapter.notifyDataSetChanged();
			Toast.makeText(this, doctorName + getResources().getString(R.string.add_collect), Toast.LENGTH_SHORT).show();
			break;
		}
	}
}
