package com.evnera.hospital;

import android.os.Bundle;

public class DynamicContentActivity extends android.app.Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
}
