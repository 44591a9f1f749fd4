/*
 * Lists hospital departments in an expandable list filled from request 501. onCreate binds views
 * and builds the progress dialog in initViewId before initData shows it and sends the request.
 * refreshActivity dismisses the dialog and passes successful transfers to loadData, which builds a
 * FindDoctorByRoomAdapter from the "inf" array, or shows the server message when the status is not
 * 0.
 */
package com.evnera.hospital;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.Toast;

import com.evnera.hospital.adapter.FindDoctorByRoomAdapter;
import com.evnera.hospital.base.BaseRequestActivity;
import com.evnera.hospital.parameter.UriParameter;

import org.json.JSONObject;

/**
 * 按科室找医生：科室分组列表（501），子项的按钮打开该科室的医生
 */
public class FindDoctorByRoomActivity extends BaseRequestActivity implements View.OnClickListener {

	private Button ibtnReturn;
	private ExpandableListView elvRooms;
	private ProgressDialog pDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.find_doctor_by_room);
		initViewId();
		initClickListener();
		initData();
	}

	@Override
	protected void initViewId() {
		ibtnReturn = (Button) findViewById(R.id.ibtn_return);
		elvRooms = (ExpandableListView) findViewById(R.id.elv_find_doctor_by_rooms);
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
		sendHttpRequest(501, initRequestParameter(501));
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
		// requestCode is ignored, so every call builds the same single-parameter query.
		parameters.add("hospitalid", 2000002);// 固定的
		return parameters;
	}

	@Override
	public void refreshActivity(Object... params) {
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
		// Every response is read as having a "res" object; st 0 replaces the adapter, while any
		// other value leaves the list as it was and toasts msg.
		if (result.optJSONObject("res").optInt("st") == 0) {
			elvRooms.setAdapter(new FindDoctorByRoomAdapter(this, result.optJSONArray("inf")));
		} else {
			Toast.makeText(this, result.optJSONObject("res").optString("msg"), Toast.LENGTH_SHORT).show();
		}
	}
}
