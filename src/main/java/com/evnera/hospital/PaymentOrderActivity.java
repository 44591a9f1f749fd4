/*
 * Shows the bill chosen on the pending-bills screen and submits its payment. The bill comes from
 * WaitPaymentOrderActivity's static field, so that screen must set it before starting this one.
 * Pressing pay shows a progress dialog and sends request 607 with the user id and order id.
 * refreshActivity dismisses the dialog, and on success loadData passes the outcome to
 * PaymentStatusActivity and closes this screen.
 */
package com.evnera.hospital;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.TextView;
import android.widget.Toast;

import com.evnera.hospital.adapter.BillOrderAdapter;
import com.evnera.hospital.base.BaseRequestActivity;
import com.evnera.hospital.entity.AutoPaymentEntity;
import com.evnera.hospital.entity.UserEntity;
import com.evnera.hospital.parameter.UriParameter;

import org.json.JSONObject;

/**
 * 诊间缴费 - 账单明细与缴费 界面（请求码 607）
 */
public class PaymentOrderActivity extends BaseRequestActivity implements View.OnClickListener {
	private Button ibtnBack, btnPayNow;
	private TextView tvOrderNo, tvDate, tvTotal;
	private ExpandableListView elvOrder;
	private ProgressDialog pdDialog;
	private AutoPaymentEntity autoPayment;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.payment_order);
		initViewId();
		initClickListener();
		initData();
	}

	@Override
	protected void initViewId() {
		ibtnBack = (Button) findViewById(R.id.ibtn_back);
		btnPayNow = (Button) findViewById(R.id.btn_pay_now);
		tvOrderNo = (TextView) findViewById(R.id.tv_order_no);
		tvDate = (TextView) findViewById(R.id.tv_date);
		tvTotal = (TextView) findViewById(R.id.tv_total);
		elvOrder = (ExpandableListView) findViewById(R.id.elv_order);
	}

	@Override
	protected void initClickListener() {
		ibtnBack.setOnClickListener(this);
		btnPayNow.setOnClickListener(this);
	}

	@Override
	protected void initData() {
		// No intent extra is read, so the bill shown is whichever one was last tapped in the list.
		autoPayment = WaitPaymentOrderActivity.autoPayment;
		tvOrderNo.setText(autoPayment.getOrderid());
		tvDate.setText(autoPayment.getBilldate());
		// The total is divided by 100.0 before display, so a stored value of 2550 is shown as 25.5
		// followed by the price_rmb string.
		tvTotal.setText(autoPayment.getTotalfee() / 100.0 + getResources().getString(R.string.price_rmb));
		elvOrder.setAdapter(new BillOrderAdapter(this, autoPayment.getBills()));
	}

	@Override
	public void onClick(View v) {
		if (v == ibtnBack) {
			finish();
		} else if (v == btnPayNow) {
			// A new dialog is made on each press and kept in pdDialog so refreshActivity dismisses
			// the one showing.
			pdDialog = new ProgressDialog(this);
			pdDialog.setMessage(getResources().getString(R.string.submit_pw));
			pdDialog.show();
			sendHttpRequest(607, initRequestParameter(607));
		}
	}

	@Override
	protected UriParameter initRequestParameter(Object requestCode) {
		UriParameter param = new UriParameter();
		param.add("userid", UserEntity.getInstance().getInfo().getUserid());
		param.add("orderid", autoPayment.getOrderid());
		return param;
	}

	@Override
	public void refreshActivity(Object... params) {
		// params holds the request code, the success flag and then the response body, in that
		// order.
		pdDialog.dismiss();
		if ((Boolean) params[1]) {
			loadData((Integer) params[0], params[2]);
		} else {
			Toast.makeText(this, R.string.network_connect_failed_prompt, Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * 缴费结果交给 PaymentStatusActivity：成功时带上缴费指引 guideInfo
	 */
	@Override
	protected void loadData(int requestCode, Object data) {
		JSONObject json = (JSONObject) data;
		// st equal to 0 counts as success; only then is the inf object sent as a JSON string under
		// info, otherwise just the false status is sent.
		boolean status = json.optJSONObject("res").optInt("st") == 0;
		Intent intent = new Intent(this, PaymentStatusActivity.class);
		intent.putExtra("status", status);
		if (status) {
			intent.putExtra("info", json.optJSONObject("inf").toString());
		}
		startActivity(intent);
		// Finishing removes this bill screen, so going back from the status screen does not return
		// to it.
		finish();
	}
}
