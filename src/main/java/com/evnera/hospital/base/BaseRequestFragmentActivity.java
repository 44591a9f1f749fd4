/*
 * Gives FragmentActivity screens the same contract as BaseRequestActivity, plus an
 * initViewId(View) overload for fragment layouts. It has no send helper, so callers hand it to
 * RequestTask directly, and the reply comes back through refreshFragment.
 */
package com.evnera.hospital.base;

import android.support.v4.app.FragmentActivity;
import android.view.View;

import com.evnera.hospital.parameter.UriParameter;

/**
 * 含 Fragment 并发送网络请求的界面基类
 */
public abstract class BaseRequestFragmentActivity extends FragmentActivity {

	protected abstract void initViewId();

	protected abstract void initClickListener();

	protected abstract void initViewId(View view);

	protected abstract void initUIData();

	protected abstract UriParameter initRequestParameter(Object requestCode);

	protected abstract void loadData(int requestCode, Object data);

	/**
	 * 请求结果回调：请求码、是否成功、返回的 JSON
	 */
	public abstract void refreshFragment(Object... params);
}
