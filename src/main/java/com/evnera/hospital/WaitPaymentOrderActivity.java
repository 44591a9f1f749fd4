/*
 * Loads the user's unpaid bills with request 606, sent from initData with a fixed hospitalid and
 * the user id while a progress dialog shows. loadData rebuilds orders from inf, sets a new
 * PaymentAdapter and shows the no-record text when no bills are listed. Tapping a bill stores it
 * in the static autoPayment and starts PaymentOrderActivity, which reads that field rather than an
 * intent extra.
 */
package com.evnera.hospital;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.evnera.hospital.adapter.PaymentAdapter;
import com.evnera.hospital.base.BaseRequestActivity;
import com.evnera.hospital.entity.AutoPaymentEntity;
import com.evnera.hospital.entity.UserEntity;
import com.evnera.hospital.parameter.UriParameter;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 诊间缴费 - 待缴费账单 界面（请求码 606）
 */
public class WaitPaymentOrderActivity extends BaseRequestActivity {
	/** 选中的账单，PaymentOrderActivity 读取 */
	public static AutoPaymentEntity autoPayment;

	private Button ibtnBack;
	private ListView lvOrders;
	private TextView tvNoRecord;
	private ProgressDialog pdDialog;
	private ArrayList<AutoPaymentEntity> orders = new ArrayList<AutoPaymentEntity>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.wait_payment_order);
		initViewId();
		initClickListener();
		initData();
	}

	@Override
	protected void initViewId() {
		ibtnBack = (Button) findViewById(R.id.ibtn_back);
		lvOrders = (ListView) findViewById(R.id.lv_wait_payment_order_list);
		tvNoRecord = (TextView) findViewById(R.id.tv_no_record);
	}

	@Override
	protected void initClickListener() {
		ibtnBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		lvOrders.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Set before startActivity because PaymentOrderActivity reads it in its initData;
				// the position indexes orders, the list the adapter was given.
				autoPayment = orders.get(position);
				startActivity(new Intent(WaitPaymentOrderActivity.this, PaymentOrderActivity.class));
			}
		});
	}

	@Override
	protected void initData() {
		pdDialog = new ProgressDialog(this);
		pdDialog.setMessage(getResources().getString(R.string.loading_data));
		pdDialog.show();
		sendHttpRequest(606, initRequestParameter(606));
	}

	@Override
	protected UriParameter initRequestParameter(Object requestCode) {
		UriParameter param = new UriParameter();
		param.add("hospitalid", 2000002);
		param.add("userid", UserEntity.getInstance().getInfo().getUserid());
		return param;
	}

	@Override
	public void refreshActivity(Object... params) {
		// params are the request code, the success flag and the response body, in that order.
		pdDialog.dismiss();
		if ((Boolean) params[1]) {
			loadData((Integer) params[0], params[2]);
		} else {
			Toast.makeText(this, R.string.network_connect_failed_prompt, Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	protected void loadData(int requestCode, Object data) {
		JSONObject json = (JSONObject) data;
		// A non-zero st toasts msg and leaves the list and orders as they were.
		if (json.optJSONObject("res").optInt("st") != 0) {
			Toast.makeText(this, json.optJSONObject("res").optString("msg"), Toast.LENGTH_SHORT).show();
			return;
		}
		JSONArray array = json.optJSONArray("inf");
		// Clearing first means a reload replaces the bills instead of adding to them.
		orders.clear();
		// A missing inf leaves orders empty, so the no-record text is shown.
		for (int i = 0; array != null && i < array.length(); i++) {
			orders.add(new AutoPaymentEntity(array.optJSONObject(i)));
		}
		lvOrders.setAdapter(new PaymentAdapter(this, orders));
		// Visibility is set by hand rather than through setEmptyView, so before the first
		// successful reply the text keeps whatever visibility the layout gives it.
		tvNoRecord.setVisibility(orders.isEmpty() ? View.VISIBLE : View.GONE);
	}
}
