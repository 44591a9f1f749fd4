/*
 * Shows one payment record built only from the launching intent's extras: the price, two order
 * numbers and a status that picks the refunded label when it is 3 and the paid label for any other
 * value.
 */
package com.evnera.hospital;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

/**
 * 缴费记录详情：已缴费（status 1）或已退费（status 3）
 */
public class PaymentDetailActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.payment_detail);
		// The caller must supply price as a double, orderNum and realOrderNum as strings, and
		// status as an int.
		Bundle bundle = getIntent().getExtras();
		((TextView) findViewById(R.id.tv_price)).setText(bundle.getDouble("price") + "元");
		((TextView) findViewById(R.id.tv_order_no)).setText(bundle.getString("orderNum"));
		((TextView) findViewById(R.id.tv_number)).setText(bundle.getString("realOrderNum"));
		((TextView) findViewById(R.id.tv_order_status)).setText(bundle.getInt("status") == 3
				? R.string.test_had_refund : R.string.test_had_pay);
		findViewById(R.id.ibtn_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
}
