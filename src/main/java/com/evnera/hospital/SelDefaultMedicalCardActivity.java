/*
 * Lets the user choose a default medical card for the patient named in the intent. initData loads
 * the cards with request 110 for the patientId extra, and tapping a row stores its card number and
 * sends request 111 with it. Both replies pass through refreshActivity to loadData, which toasts
 * any non-zero st. On 110 it replaces the cards array that CardAdapter reads; on 111 it returns
 * the card under defaultPatientCard with RESULT_OK and finishes. One ProgressDialog serves both
 * requests, with its message switched.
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
import com.evnera.hospital.parameter.UriParameter;
import com.evnera.hospital.util.ClientLogUtil;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 选择默认诊疗卡：列出就诊人的诊疗卡（110），点选后设为默认（111）并带回卡号
 */
public class SelDefaultMedicalCardActivity extends BaseRequestActivity implements View.OnClickListener,
		AdapterView.OnItemClickListener {
	private static final String TAG = "SelDefaultMedicalCardActivity";

	private Button btn_back;
	private TextView tv_patient_name;
	private ListView lv_content;
	private ProgressDialog pd;
	private String patientId;
	/**
	 * Starts empty so the adapter can be attached before the 110 reply. The reply replaces the
	 * whole array, and the adapter reads this field on every call, so it sees the new array.
	 */
	private JSONArray cards = new JSONArray();
	/** 点选的卡号，111 成功后带回 */
	private String selectedCard;
	private CardAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.select_medical_card);
		initViewId();
		initClickListener();
		initData();
	}

	@Override
	protected void initViewId() {
		btn_back = (Button) findViewById(R.id.btn_back);
		tv_patient_name = (TextView) findViewById(R.id.tv_patient_name);
		lv_content = (ListView) findViewById(R.id.lv_content);
	}

	@Override
	protected void initClickListener() {
		btn_back.setOnClickListener(this);
		lv_content.setOnItemClickListener(this);
	}

	@Override
	protected void initData() {
		// Both requests send patientId, so the caller must provide this extra.
		patientId = getIntent().getStringExtra("patientId");
		tv_patient_name.setText(getIntent().getStringExtra("patientName"));
		pd = new ProgressDialog(this);
		pd.setMessage(getResources().getString(R.string.loading_data));
		// The adapter is attached before the request, so the list exists but has no rows while
		// loading.
		adapter = new CardAdapter();
		lv_content.setAdapter(adapter);
		pd.show();
		sendHttpRequest(110, initRequestParameter(110));
	}

	@Override
	protected UriParameter initRequestParameter(Object requestCode) {
		UriParameter parameters = new UriParameter();
		// requestCode arrives as an Object and is converted through its string form. Any code
		// other than 110 or 111 gets empty parameters.
		switch (Integer.parseInt(String.valueOf(requestCode))) {
		case 110:
			parameters.add("patientid", patientId);
			break;
		case 111:
			parameters.add("patientid", patientId);
			parameters.add("cards", selectedCard);
			break;
		}
		return parameters;
	}

	@Override
	public void refreshActivity(Object... params) {
		// The same dialog is shown for both 110 and 111, so either reply dismisses it.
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
		// A non-zero st returns here for both codes; after a failed 111 the screen stays open and
		// selectedCard keeps the tapped card.
		if (result.optJSONObject("res").optInt("st") != 0) {
			Toast.makeText(this, result.optJSONObject("res").optString("msg"), Toast.LENGTH_SHORT).show();
			return;
		}
		switch (requestCode) {
		case 110:
			// A missing inf becomes an empty array, so getCount never reads null.
			cards = result.optJSONArray("inf") == null ? new JSONArray() : result.optJSONArray("inf");
			adapter.notifyDataSetChanged();
			break;
		case 111:
			Intent intent = new Intent();
			intent.putExtra("defaultPatientCard", selectedCard);
			// The caller must have started this screen for a result to receive the card number.
			setResult(RESULT_OK, intent);
			finish();
			break;
		}
	}

	@Override
	public void onClick(View v) {
		// Matches by view id rather than by the field; for btn_back either check gives the same
		// result.
		if (v.getId() == R.id.btn_back) {
			finish();
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The position indexes cards directly because CardAdapter shows that array in order. The
		// card is stored before the 111 parameters are built, since initRequestParameter reads it.
		selectedCard = cards.optJSONObject(position).optString("cards");
		// The loading dialog is reused here with the submit message.
		pd.setMessage(getResources().getString(R.string.submit_pw));
		pd.show();
		sendHttpRequest(111, initRequestParameter(111));
	}

	/**
	 * 诊疗卡列表（sel_default_card_lv_item）
	 */
	private class CardAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return cards.length();
		}

		@Override
		public Object getItem(int position) {
			return cards.optJSONObject(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = LayoutInflater.from(SelDefaultMedicalCardActivity.this).inflate(R.layout.sel_default_card_lv_item, parent, false);
			}
			JSONObject card = cards.optJSONObject(position);
			((TextView) convertView.findViewById(R.id.tv_card_no)).setText(card.optString("cards"));
			((TextView) convertView.findViewById(R.id.tv_card)).setText(card.optString("cardtypename"));
			// The default tag shows only when isdefault is the string "1"; visibility is set both
			// ways because rows are recycled.
			convertView.findViewById(R.id.tv_tip).setVisibility("1".equals(card.optString("isdefault")) ? View.VISIBLE : View.GONE);
			return convertView;
		}
	}
}
