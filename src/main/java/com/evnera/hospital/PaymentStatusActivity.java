/*
 * Shows the result of an immediate deduction from the boolean extra "status": false shows fixed
 * failure texts and icon, while true parses the "info" extra as JSON and lists its guideInfo
 * entries as numbered lines. The home button and the back key both return to HomeActivity with
 * FLAG_ACTIVITY_CLEAR_TOP.
 */
package com.evnera.hospital;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.evnera.hospital.util.ClientLogUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 即时扣款 - 付款状态受理 界面
 */
public class PaymentStatusActivity  extends Activity implements View.OnClickListener {
	private Button ibtnHome;
	private TextView tvTitle,tvSuccessTitle,tvPaymentInfo;
	
	private ImageView ivState;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.payment_status);
		tvPaymentInfo = (TextView) findViewById(R.id.tv_payment_info);
		tvSuccessTitle = (TextView) findViewById(R.id.tv_success_title);
		tvTitle = (TextView) findViewById(R.id.tv_title);
		ivState = (ImageView) findViewById(R.id.iv_state);
		
		ibtnHome = (Button) findViewById(R.id.ibtn_home);
		ibtnHome.setOnClickListener(this);
		// A missing "status" extra counts as false.
		if (!getIntent().getBooleanExtra("status", false)) {
			tvTitle.setText(getResources().getString(R.string.not_condition_fail));
			tvSuccessTitle.setText(getResources().getString(R.string.not_condition_fail));
			ivState.setBackgroundResource(R.drawable.ygkz_login_order_icon_error);
			tvPaymentInfo.setText(getResources().getString(R.string.condition_prompt));
		} else {
			tvTitle.setText(getResources().getString(R.string.ok_condition_fail));
			tvSuccessTitle.setText(getResources().getString(R.string.ok_condition_fail));
			ivState.setBackgroundResource(R.drawable.ygkz_login_order_icon_cross);
			StringBuffer stringBuffer = new StringBuffer(); 
			try {
				// Example: guideInfo [{"Info":"a"},{"Info":"b"}] gives "1.a\n2.b\n"; an element
				// without Info still gets its number with empty text. A JSONException is only
				// logged, and the lines appended before it are shown.
				JSONObject object = new JSONObject(getIntent().getStringExtra("info"));
				ClientLogUtil.i("TEST", object.toString());
				JSONArray jsons = object.getJSONArray("guideInfo");
				
				for (int i = 0; i < jsons.length(); i++) {
					
					stringBuffer.append((i+1)+"."+jsons.getJSONObject(i).optString("Info")); 
					stringBuffer.append("\n");
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			
			tvPaymentInfo.setText(stringBuffer);
		
		}
		
	}

	@Override
	public void onClick(View v) {
		Intent intent = new Intent(this, HomeActivity.class);
		// CLEAR_TOP closes screens above an existing HomeActivity in the task, and finish() also
		// removes this one.
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		this.startActivity(intent);
		this.finish();
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			Intent intent = new Intent(this, HomeActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			this.startActivity(intent);
		}
		// Returning true for every key consumes it, so the back key never reaches the default
		// handler and does not finish this screen; other keys are swallowed too.
		return true;
	}

}
