/*
 * Shows the add_patient layout; none of its overrides act, and initRequestParameter returns null.
 */
package com.evnera.hospital;

import android.os.Bundle;
import android.view.View;

import com.evnera.hospital.base.BaseRequestActivity;
import com.evnera.hospital.parameter.UriParameter;

public class AddPatientActivity extends BaseRequestActivity implements
		View.OnClickListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.add_patient);
	}

	@Override
	protected void initData() {

	}

	@Override
	public void onClick(View v) {

	}

	@Override
	public void refreshActivity(Object... objects) {

	}

	@Override
	public void initViewId() {

	}

	@Override
	public void initClickListener() {

	}

	@Override
	protected UriParameter initRequestParameter(Object requestCode) {
		return null;
	}

	@Override
	public void loadData(int requestCode, Object data) {

	}

}
