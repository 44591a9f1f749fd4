/*
 * Static More screen whose home and back buttons both just close it; the "backFlag" extra only
 * decides which of the two is visible, and without it the layout's own visibility applies.
 */
package com.evnera.hospital;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

/**
 * 更多
 */
public class MoreActivity extends Activity implements View.OnClickListener {
	private Button ibtnHome, backBtn;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.more);
		ibtnHome = (Button) findViewById(R.id.ibtn_home);
		backBtn = (Button) findViewById(R.id.back_btn);
		ibtnHome.setOnClickListener(this);
		backBtn.setOnClickListener(this);
		// 从个人中心进入（backFlag）时显示返回按钮，否则显示首页按钮
		if (getIntent().getBooleanExtra("backFlag", false)) {
			backBtn.setVisibility(View.VISIBLE);
			ibtnHome.setVisibility(View.GONE);
		}
	}

	@Override
	public void onClick(View v) {
		finish();
	}
}
