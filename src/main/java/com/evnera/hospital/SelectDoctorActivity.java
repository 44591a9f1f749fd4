package com.evnera.hospital;

import android.app.ProgressDialog;

import com.evnera.hospital.base.BaseRequestActivity;
import com.evnera.hospital.parameter.UriParameter;

public class SelectDoctorActivity extends BaseRequestActivity {
	public static int favPosition;
	public static String doctorName;
	public static ProgressDialog pDialog;

	@Override
	protected void initData() {
	}

	@Override
	protected void initViewId() {
	}

	@Override
	protected void initClickListener() {
	}

	@Override
	protected UriParameter initRequestParameter(Object requestCode) {
		return null;
	}

	@Override
	protected void loadData(int requestCode, Object data) {
	}

	@Override
	public void refreshActivity(Object... params) {
	}
}
