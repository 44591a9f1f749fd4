/*
 * Shows one payment awaiting refund, taken from the ErrorPayModel passed in under
 * "DETAILERRPAYMODEL", and lets the user ask for its refund. onCreate binds views before initData
 * runs, because initData writes the model's fields straight into those views. Tapping the refund
 * button shows a progress dialog and sends request 613 with the user id, cupsqid and order number.
 * The base class answers through refreshActivity, which hands successful transfers to loadData.
 * loadData always opens the refund result screen, and only when the server status is 0 does it
 * return the model to the caller with result code 107 and close.
 */
package com.evnera.hospital;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.evnera.hospital.base.BaseRequestActivity;
import com.evnera.hospital.entity.ErrorPayModel;
import com.evnera.hospital.entity.UserEntity;
import com.evnera.hospital.parameter.UriParameter;
import com.evnera.hospital.util.ClientLogUtil;

import org.json.JSONObject;

/**
 * 待退款预约支付详情：申请退款（请求码 613）
 */
public class DetailErrorPayActivity extends BaseRequestActivity implements View.OnClickListener {
	private static final String TAG = "DetailErrorPayActivity";
	/** 与 PaymentRecordActivity 约定的结果码 */
	private static final int RESULT_BACK_MONEY = 107;

	private Button btnBack, btnBackMoney;
	private TextView tvOrderNum, tvPrice, tvPayTime, tvName;
	private ProgressDialog pdDialog;
	private ErrorPayModel mErrorPayModel;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.detail_errorpay);
		initViewId();
		initClickListener();
		initData();
	}

	@Override
	protected void initViewId() {
		btnBack = (Button) findViewById(R.id.btn_dep_back);
		btnBackMoney = (Button) findViewById(R.id.btn_dep_backmoney);
		tvOrderNum = (TextView) findViewById(R.id.txt_ylordernum_value);
		tvPrice = (TextView) findViewById(R.id.txt_price_value);
		tvPayTime = (TextView) findViewById(R.id.txt_paytime_value);
		tvName = (TextView) findViewById(R.id.tv_name);
	}

	@Override
	protected void initClickListener() {
		btnBack.setOnClickListener(this);
		btnBackMoney.setOnClickListener(this);
	}

	@Override
	protected void initData() {
		mErrorPayModel = (ErrorPayModel) getIntent().getSerializableExtra("DETAILERRPAYMODEL");
		tvOrderNum.setText(mErrorPayModel.getYlordernum());
		// The price is shown exactly as the model gives it, with 元 appended and no unit
		// conversion.
		tvPrice.setText(mErrorPayModel.getPrice() + "元");
		tvPayTime.setText(mErrorPayModel.getPaytime());
		tvName.setText(mErrorPayModel.getName());
	}

	@Override
	public void onClick(View v) {
		if (v == btnBack) {
			finish();
		} else if (v == btnBackMoney) {
			pdDialog = new ProgressDialog(this);
			pdDialog.setMessage(getResources().getString(R.string.submit_pw));
			pdDialog.show();
			sendHttpRequest(613, initRequestParameter(613));
		}
	}

	@Override
	protected UriParameter initRequestParameter(Object requestCode) {
		UriParameter param = new UriParameter();
		param.add("userid", UserEntity.getInstance().getInfo().getUserid());
		param.add("cupsqid", mErrorPayModel.getCupsqid());
		param.add("ylordernum", mErrorPayModel.getYlordernum());
		return param;
	}

	@Override
	public void refreshActivity(Object... params) {
		// Dismissed before branching, so the dialog closes on a network failure as well as on
		// success; params holds the request code, the success flag and the response body in that
		// order.
		pdDialog.dismiss();
		if ((Boolean) params[1]) {
			loadData((Integer) params[0], params[2]);
		} else {
			Toast.makeText(this, R.string.network_connect_failed_prompt, Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * 退款成功：把该项交回缴费记录界面移除，并显示退款结果；失败只显示结果
	 */
	@Override
	protected void loadData(int requestCode, Object data) {
		JSONObject res = ((JSONObject) data).optJSONObject("res");
		// A missing "res" object counts as failure, the same as any st other than 0; for example
		// st 1 gives status false.
		boolean status = res != null && res.optInt("st") == 0;
		ClientLogUtil.i(TAG, "refund " + mErrorPayModel.getYlordernum() + ": " + status);
		Intent intent = new Intent(this, BackMoneyActivity.class);
		intent.putExtra("status", status);
		startActivity(intent);
		// Only success sets a result; on failure this screen stays open beneath the result screen,
		// so the user can come back and press refund again.
		if (status) {
			setResult(RESULT_BACK_MONEY, new Intent().putExtra("DETAILERRPAYMODEL", mErrorPayModel));
			finish();
		}
	}
}
