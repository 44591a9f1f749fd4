/*
 * Shows the consult_list layout as a static screen whose only behaviour is closing itself when the
 * iv_back view is tapped.
 */
package com.evnera.hospital;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

/**
 * 咨询记录
 */
public class ConsultActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.consult_list);
		findViewById(R.id.iv_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
}
