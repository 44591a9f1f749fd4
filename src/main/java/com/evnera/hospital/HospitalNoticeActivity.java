/*
 * Displays the hospital_notice layout as a static screen; its only behaviour is closing when the
 * iv_back view is clicked.
 */
package com.evnera.hospital;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

/**
 * 医院公告
 */
public class HospitalNoticeActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.hospital_notice);
		findViewById(R.id.iv_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
}
