/*
 * Shows the my_register_no_record layout as a static screen; the only behaviour is closing when
 * the iv_back view is tapped.
 */
package com.evnera.hospital;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

/**
 * 挂号记录
 */
public class MyRegisterNoRecordActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.my_register_no_record);
		findViewById(R.id.iv_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
}
