/*
 * Lists each patient under the logged-in account with their default card, fetched by request 118,
 * and opens AddMedicalCardActivity for the tapped row. The patients live in the public static
 * list, which CardAdapter reads on every call, so assigning a new list in loadData and calling
 * notifyDataSetChanged is enough to redraw the rows. Each row's add button carries its position as
 * a tag; onClick forwards it as "userno" and starts the add screen for a result. Any return from
 * that screen sends request 118 again, with the progress dialog shown until refreshActivity
 * dismisses it.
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
import com.evnera.hospital.entity.PatientInfo;
import com.evnera.hospital.entity.UserEntity;
import com.evnera.hospital.parameter.UriParameter;
import com.evnera.hospital.util.ClientLogUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * 就诊卡管理：每位就诊人及其默认诊疗卡，可为其添加诊疗卡
 */
public class MedicalCardManagementActivity extends BaseRequestActivity implements View.OnClickListener {
	private static final String TAG = "MedicalCardManagementActivity";
	private static final int REQUEST_ADD = 1;

	/** 账号下的就诊人（118），AddMedicalCardActivity 按 "userno" 取用 */
	public static List<PatientInfo> list = new ArrayList<PatientInfo>();

	private Button btn_back;
	private ListView listview;
	private ProgressDialog pd;
	private CardAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.medical_card_management);
		initViewId();
		initClickListener();
		initData();
	}

	@Override
	protected void initViewId() {
		btn_back = (Button) findViewById(R.id.btn_back);
		listview = (ListView) findViewById(R.id.listview);
	}

	@Override
	protected void initClickListener() {
		btn_back.setOnClickListener(this);
	}

	@Override
	protected void initData() {
		pd = new ProgressDialog(this);
		pd.setMessage(getResources().getString(R.string.loading_data));
		// Reset on each open, so rows from an earlier visit do not show before the response
		// arrives.
		list = new ArrayList<PatientInfo>();
		adapter = new CardAdapter();
		listview.setAdapter(adapter);
		pd.show();
		sendHttpRequest(118, initRequestParameter(118));
	}

	@Override
	protected UriParameter initRequestParameter(Object requestCode) {
		UriParameter parameters = new UriParameter();
		// requestCode arrives as an Object; going through String treats an Integer 118 and the
		// text "118" alike, and any other code gives an empty query.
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
			if (result.optJSONObject("res").optInt("st") == 0) {
				// Replaces the static list rather than filling it; the adapter sees the new list
				// because it reads the field each time.
				list = PatientInfo.getList(result);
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
			// 按钮的 tag 是就诊人在 list 中的序号
			Intent intent = new Intent(this, AddMedicalCardActivity.class);
			// The tag is the Integer set in getView; since getView rebinds it, a recycled row
			// carries the position it was last drawn for.
			intent.putExtra("userno", (Integer) v.getTag());
			startActivityForResult(intent, REQUEST_ADD);
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// 添加界面成功后直接关闭、不设结果，所以返回即重新加载
		if (requestCode == REQUEST_ADD) {
			pd.show();
			sendHttpRequest(118, initRequestParameter(118));
		}
	}

	/**
	 * 就诊人及其默认诊疗卡（card_list_item）
	 */
	private class CardAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			// Reads the static list on each call, so it follows whichever list loadData assigned
			// last.
			return list.size();
		}

		@Override
		public Object getItem(int position) {
			return list.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Rows are recycled, so both texts, the tag and the listener are set on every bind and
			// a reused view never keeps another patient's data.
			if (convertView == null) {
				convertView = LayoutInflater.from(MedicalCardManagementActivity.this).inflate(R.layout.card_list_item, parent, false);
			}
			PatientInfo patient = list.get(position);
			((TextView) convertView.findViewById(R.id.tv_patient_name)).setText(patient.getPatientname());
			((TextView) convertView.findViewById(R.id.tv_card_no)).setText(patient.getDefaultpatientcard());
			Button add = (Button) convertView.findViewById(R.id.btn_add);
			add.setTag(position);
			// Clicks go to the activity's onClick, which picks them out by R.id.btn_add.
			add.setOnClickListener(MedicalCardManagementActivity.this);
			return convertView;
		}
	}
}
