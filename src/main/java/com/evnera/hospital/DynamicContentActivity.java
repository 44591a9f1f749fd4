/*
 * Loads one hospital news item by the "id" extra and shows its title, time and content. onCreate
 * reads the id before initData runs, because initData sends request 120 at once and
 * initRequestParameter puts that id in the query. refreshActivity dismisses the progress dialog
 * whatever the outcome, and only a successful transfer reaches loadData. loadData fills the three
 * text views from the "inf" object when the status is 0 and otherwise shows the server message.
 */
package com.evnera.hospital;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.evnera.hospital.base.BaseRequestActivity;
import com.evnera.hospital.parameter.UriParameter;
import com.evnera.hospital.util.ClientLogUtil;

import org.json.JSONObject;

/**
 * 医院动态内容：按 "id" 取一条动态（请求码 120）并显示
 */
public class DynamicContentActivity extends BaseRequestActivity implements
		View.OnClickListener {
	private static final String TAG = "DynamicContentActivity";

	private ProgressDialog pDialog;
	private Button iv_back;
	private TextView tv_notice_title;
	private TextView tv_dynamic_time;
	private TextView tv_content;
	private String id;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ClientLogUtil.v(TAG, "onCreate()");
		setContentView(R.layout.dynamic_content);
		id = getIntent().getStringExtra("id");
		initViewId();
		initClickListener();
		initData();
	}

	@Override
	protected void initData() {
		// Built here rather than in initViewId, and shown before the request goes out so it is
		// visible until refreshActivity runs.
		pDialog = new ProgressDialog(this);
		pDialog.setMessage(getResources().getString(R.string.loading_data));
		pDialog.show();
		sendHttpRequest(120, initRequestParameter(120));
	}

	@Override
	public void initViewId() {
		iv_back = (Button) findViewById(R.id.iv_back);
		tv_notice_title = (TextView) findViewById(R.id.tv_notice_title);
		tv_dynamic_time = (TextView) findViewById(R.id.tv_dynamic_time);
		tv_content = (TextView) findViewById(R.id.tv_content);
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
		parameters.add("id", id);
		return parameters;
	}

	@Override
	public void refreshActivity(Object... params) {
		pDialog.dismiss();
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
		// The fields come from "inf", a sibling of "res" at the top level; optString gives an
		// empty string for any missing field.
		if (res != null && res.optInt("st") == 0) {
			JSONObject inf = json.optJSONObject("inf");
			tv_notice_title.setText(inf.optString("title"));
			tv_dynamic_time.setText(inf.optString("time"));
			tv_content.setText(inf.optString("content"));
		} else if (res != null) {
			Toast.makeText(this, res.optString("msg"), Toast.LENGTH_SHORT).show();
		}
	}
}
