/*
 * Shows one bill item passed in the "itemDetail" extra as a JSON string. Text fields are copied as
 * they are. Fee fields are divided by 100 and followed by the price_rmb string.
 */
package com.evnera.hospital;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 账单详细信息
 * 
 */
public class BillDetailActivity extends Activity {
	private Button ivBack;

	private TextView tvItemName;
	private TextView tvItemTotalFee;
	private TextView tvNumber;
	private TextView tvUnit;
	private TextView tvUnitPrice;
	private TextView tvUseMethod;
	private TextView tvSelfFee;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.bill_detail);
		ivBack = (Button) findViewById(R.id.ibtn_back);
		tvItemName = (TextView) findViewById(R.id.tv_item_name);
		tvItemTotalFee = (TextView) findViewById(R.id.tv_itemTotalFee_name);
		tvNumber = (TextView) findViewById(R.id.tv_number_name);
		tvUnit = (TextView) findViewById(R.id.tv_unit_name);
		tvUnitPrice = (TextView) findViewById(R.id.tv_unitPrice_name);
		tvUseMethod = (TextView) findViewById(R.id.tv_useMethod_name);
		tvSelfFee = (TextView) findViewById(R.id.tv_itemSelfFee_name);
		// Declared outside the try; if parsing fails, every field stays blank.
		JSONObject jsItem = null;
		try {
			jsItem = new JSONObject(getIntent().getStringExtra("itemDetail"));
			if (jsItem != null) {
				tvItemName.setText(jsItem.optString("itemName"));
				tvNumber.setText(jsItem.optString("number"));
				tvUnit.setText(jsItem.optString("unit"));
				// Example: unitPrice 1250 shows as 12.5 followed by the currency string; optDouble
				// yields NaN for a missing key, which prints as "NaN".
				tvUnitPrice.setText(jsItem.optDouble("unitPrice") / 100
						+ getResources().getString(R.string.price_rmb));
				tvItemTotalFee.setText(jsItem.optDouble("itemTotalFee") / 100
						+ getResources().getString(R.string.price_rmb));
				tvSelfFee.setText(jsItem.optDouble("itemSelfFee") / 100
						+ getResources().getString(R.string.price_rmb));
				tvUseMethod.setText(jsItem.optString("useMethod"));
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

		// Set after the try block, so the back button works even when the JSON could not be
		// parsed.
		ivBack.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				BillDetailActivity.this.finish();
			}
		});

	}
}
