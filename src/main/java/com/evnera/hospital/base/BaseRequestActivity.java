/*
 * Base class for screens that send requests. Subclasses supply setup, parameter building and
 * result handling, and they receive each reply in refreshActivity.
 */
package com.evnera.hospital.base;

import android.app.Activity;

import com.evnera.hospital.parameter.UriParameter;
import com.evnera.hospital.request.RequestTask;

/**
 * 发送网络请求的界面基类
 */
public abstract class BaseRequestActivity extends Activity {

	protected abstract void initData();

	protected abstract void initViewId();

	protected abstract void initClickListener();

	protected abstract UriParameter initRequestParameter(Object requestCode);

	protected abstract void loadData(int requestCode, Object data);

	/**
	 * 请求结果回调：请求码、是否成功、返回的 JSON
	 */
	public abstract void refreshActivity(Object... params);

	/**
	 * The int code becomes the last URL path segment. RequestTask parses it back and passes it to
	 * refreshActivity with a success flag and the JSON, or null.
	 */
	protected void sendHttpRequest(int requestCode, UriParameter parameters) {
		RequestTask.getInstance().sendHttpRequest(this, String.valueOf(requestCode), parameters);
	}
}
