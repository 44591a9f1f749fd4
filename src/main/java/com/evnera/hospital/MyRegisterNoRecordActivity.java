package com.evnera.hospital;

import android.os.Bundle;

public class MyRegisterNoRecordActivity extends android.app.Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
}
