/*
 * Shows the fixed search_doctor_by_ordered layout and loads no data; tapping iv_back simply
 * finishes the activity.
 */
package com.evnera.hospital;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

/**
 * 按余号查找
 */
public class SearchDoctorByOrderedActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.search_doctor_by_ordered);
		findViewById(R.id.iv_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
}
