package com.evnera.hospital;

import android.os.Bundle;

public class StopPlanActivity extends android.app.Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
}
