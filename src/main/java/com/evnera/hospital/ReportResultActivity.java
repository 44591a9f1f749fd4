/*
 * Queries reports for the signed-in user between two dates and lists them. The intent action picks
 * the title and is also sent as the type parameter, along with the startdate and enddate extras,
 * in request 119, which initData sends while a progress dialog shows. refreshActivity dismisses
 * the dialog and passes successful responses to loadData, which fills the list from inf or toasts
 * the server message.
 */
package com.evnera.hospital;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.evnera.hospital.base.BaseRequestActivity;
import com.evnera.hospital.entity.UserEntity;
import com.evnera.hospital.parameter.UriParameter;
import com.evnera.hospital.util.ClientLogUtil;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 报告查询结果：TestReportActivity 以动作 TestReport（检验）或 CheckReport（检查）打开，
 * 按起止日期查询报告（请求码 119）并列出
 */
public class ReportResultActivity extends BaseRequestActivity implements
		View.OnClickListener {
	private static final String TAG = "ReportResultActivity";

	private ProgressDialog pDialog;
	private Button iv_back;
	private TextView tv_title;
	private ListView lv_content;
	private String type;
	private String startdate;
	private String enddate;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ClientLogUtil.v(TAG, "onCreate()");
		setContentView(R.layout.report_result);
		Intent intent = getIntent();
		// The raw action string is sent as the type parameter, so callers must pass the value the
		// server expects.
		type = intent.getAction();
		startdate = intent.getStringExtra("startdate");
		enddate = intent.getStringExtra("enddate");
		initViewId();
		initClickListener();
		initData();
	}

	@Override
	protected void initData() {
		// Only the exact action TestReport gets the first title; any other action, including none,
		// gets the second.
		tv_title.setText("TestReport".equals(type) ? "检验结果" : "检查结果");
		pDialog = new ProgressDialog(this);
		pDialog.setMessage(getResources().getString(R.string.loading_data));
		pDialog.show();
		sendHttpRequest(119, initRequestParameter(119));
	}

	@Override
	public void initViewId() {
		iv_back = (Button) findViewById(R.id.iv_back);
		tv_title = (TextView) findViewById(R.id.tv_title);
		lv_content = (ListView) findViewById(R.id.lv_content);
		// tv_tip shows while no adapter is set or the adapter has zero rows: before the reply
		// arrives, and when inf is missing.
		lv_content.setEmptyView(findViewById(R.id.tv_tip));
	}

	@Override
	public void initClickListener() {
		iv_back.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		if (v == iv_back) {
			finish();
		}
	}

	@Override
	protected UriParameter initRequestParameter(Object requestCode) {
		UriParameter parameters = new UriParameter();
		parameters.add("userid", UserEntity.getInstance().getInfo().getUserid());
		parameters.add("type", type);
		parameters.add("startdate", startdate);
		parameters.add("enddate", enddate);
		return parameters;
	}

	@Override
	public void refreshActivity(Object... params) {
		pDialog.dismiss();
		// params are the request code, the success flag and the response body, in that order.
		int requestType = (Integer) params[0];
		boolean status = (Boolean) params[1];
		if (status) {
			loadData(requestType, params[2]);
		} else {
			Toast.makeText(this, R.string.network_connect_failed_prompt,
					Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	public void loadData(int requestType, Object data) {
		JSONObject json = (JSONObject) data;
		JSONObject res = json.optJSONObject("res");
		// With res absent nothing happens at all. With a non-zero st the server's msg is toasted
		// and no adapter is set.
		if (res != null && res.optInt("st") == 0) {
			lv_content.setAdapter(new ReportAdapter(json.optJSONArray("inf")));
		} else if (res != null) {
			Toast.makeText(this, res.optString("msg"), Toast.LENGTH_SHORT).show();
		}
	}

	private class ReportAdapter extends BaseAdapter {
		/**
		 * Null when inf is missing; getCount then returns 0, so getView is never called.
		 */
		private JSONArray reports;

		ReportAdapter(JSONArray reports) {
			this.reports = reports;
		}

		@Override
		public int getCount() {
			return reports == null ? 0 : reports.length();
		}

		@Override
		public Object getItem(int position) {
			return reports.optJSONObject(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Rows are recycled, but all four text fields are set again for each position, so no
			// old values remain.
			if (convertView == null) {
				convertView = LayoutInflater.from(ReportResultActivity.this).inflate(
						R.layout.test_report_result_lv_item, parent, false);
			}
			// optString gives an empty string for a missing key, so a report without that field
			// shows a blank cell.
			JSONObject report = reports.optJSONObject(position);
			((TextView) convertView.findViewById(R.id.tv_first_test_result_name))
					.setText(report.optString("reportname"));
			((TextView) convertView.findViewById(R.id.tv_first_test_date))
					.setText(report.optString("reportdate"));
			((TextView) convertView.findViewById(R.id.tv_dept))
					.setText(report.optString("dept"));
			((TextView) convertView.findViewById(R.id.tv_first_test_result))
					.setText(report.optString("result"));
			return convertView;
		}
	}
}
