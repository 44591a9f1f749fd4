/*
 * Lists one half-day of slots for a chosen day and opens booking for the tapped slot. The jsons
 * extra holds a day whose planlist is filtered to entries whose timespan equals the type extra.
 * Each kept plan goes into plans and its display row into rows at the same index, so a list
 * position maps straight back to its plan, which is passed on as a JSON string under plan.
 */
package com.evnera.hospital;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.evnera.hospital.util.ClientLogUtil;
import com.evnera.hospital.util.DateUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 选择就诊时间：某天上午或下午的号源，点击进入填写预约信息
 */
public class SelectClinicTimeActivity extends Activity implements View.OnClickListener, AdapterView.OnItemClickListener {

	private static final String TAG = "SelectClinicTimeActivity";
	private Button ibtnReturn;
	private TextView tvDate;
	private ListView lvClinicTime;
	/** 所选半天的号源 */
	private List<JSONObject> plans = new ArrayList<JSONObject>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.select_clinic_time);
		ibtnReturn = (Button) findViewById(R.id.ibtn_return);
		tvDate = (TextView) findViewById(R.id.tv_date);
		lvClinicTime = (ListView) findViewById(R.id.lv_select_clinic_time);
		ibtnReturn.setOnClickListener(this);
		lvClinicTime.setOnItemClickListener(this);
		initData();
	}

	/**
	 * "jsons" 是 daysplan 中的一天，"type" 是上午或下午
	 */
	private void initData() {
		String type = getIntent().getStringExtra("type");
		List<Map<String, String>> rows = new ArrayList<Map<String, String>>();
		try {
			// If jsons is not valid JSON the catch logs it, and the list is still set with
			// whatever rows were built, possibly none.
			JSONObject day = new JSONObject(getIntent().getStringExtra("jsons"));
			tvDate.setText(DateUtil.replaceDate(day.optString("day")) + " " + type);
			JSONArray planlist = day.optJSONArray("planlist");
			// A missing planlist ends the loop at once and leaves the list empty.
			for (int i = 0; planlist != null && i < planlist.length(); i++) {
				JSONObject plan = planlist.optJSONObject(i);
				// If the type extra is absent nothing matches, because equals(null) is false.
				// Skipped plans are added to neither list, which keeps the two lists' indices
				// aligned.
				if (!plan.optString("timespan").equals(type)) {
					continue;
				}
				plans.add(plan);
				Map<String, String> row = new HashMap<String, String>();
				row.put("doctor", plan.optString("deptname") + " " + plan.optString("doctorname"));
				// The row shows the start and stop times, each formatted with kk:mm and joined as
				// start-stop.
				row.put("time", DateUtil.getTimeFromLong(plan.optLong("planstarttime"), "kk:mm") + "-"
						+ DateUtil.getTimeFromLong(plan.optLong("planstoptime"), "kk:mm"));
				row.put("num", getResources().getString(R.string.order_num) + ":" + plan.optInt("availnum"));
				// The fee is divided by 100.0, so 1500 is shown as 15.0 followed by the price_rmb
				// string.
				row.put("fee", (plan.optInt("fee") / 100.0) + getResources().getString(R.string.price_rmb));
				rows.add(row);
			}
		} catch (JSONException e) {
			ClientLogUtil.e(TAG, e.toString());
		}
		lvClinicTime.setAdapter(new SimpleAdapter(this, rows, R.layout.select_clinic_time_listview_item,
				new String[] { "doctor", "time", "num", "fee" },
				new int[] { R.id.tv_doctor_name, R.id.tv_time, R.id.tv_num, R.id.tv_fee }));
	}

	@Override
	public void onClick(View v) {
		if (v == ibtnReturn) {
			finish();
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Intent intent = new Intent(this, FillInAppointmentInfoActivity.class);
		// plans and rows share indices, so the position selects the plan behind the tapped row.
		intent.putExtra("plan", plans.get(position).toString());
		startActivity(intent);
	}
}
