/*
 * Sends each request as a form POST on a background thread and hands the parsed JSON back to the
 * calling screen. One overload serves BaseRequestActivity and the other
 * BaseRequestFragmentActivity. Each creates a fresh HttpTask, whose doInBackground builds the
 * body, posts it to SERVER_URL plus the request code and parses the reply. onPostExecute then runs
 * on the main thread and calls the screen's callback with the code, a success flag and the JSON.
 */
package com.evnera.hospital.request;

import android.os.AsyncTask;

import com.evnera.hospital.base.BaseRequestActivity;
import com.evnera.hospital.base.BaseRequestFragmentActivity;
import com.evnera.hospital.parameter.AppParameters;
import com.evnera.hospital.parameter.UriParameter;
import com.evnera.hospital.util.ClientLogUtil;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

import org.json.JSONObject;

/**
 * 网络请求：POST 表单参数到 SERVER_URL + 请求码，在主线程回调界面
 */
public class RequestTask {
	private static final String TAG = "RequestTask";
	private static RequestTask instance;

	public static synchronized RequestTask getInstance() {
		if (instance == null) {
			instance = new RequestTask();
		}
		return instance;
	}

	public void sendHttpRequest(final BaseRequestActivity activity, final String requestType, UriParameter parameters) {
		new HttpTask(requestType, parameters) {
			@Override
			protected void onPostExecute(JSONObject result) {
				// The success flag only records whether a JSON object came back, so a failed
				// request gives false and null. requestType is parsed back to an int, so it must
				// be numeric.
				activity.refreshActivity(Integer.parseInt(requestType), result != null, result);
			}
		}.execute();
	}

	public void sendHttpRequest(final BaseRequestFragmentActivity activity, final String requestType, UriParameter parameters) {
		new HttpTask(requestType, parameters) {
			@Override
			protected void onPostExecute(JSONObject result) {
				activity.refreshFragment(Integer.parseInt(requestType), result != null, result);
			}
		}.execute();
	}

	private static class HttpTask extends AsyncTask<Void, Void, JSONObject> {
		private String requestType;
		private UriParameter parameters;

		HttpTask(String requestType, UriParameter parameters) {
			this.requestType = requestType;
			this.parameters = parameters;
		}

		@Override
		protected JSONObject doInBackground(Void... params) {
			try {
				StringBuilder body = new StringBuilder();
				// A null parameter set posts an empty body. Each key and value is URL-encoded as
				// UTF-8 and the pairs are joined with &. For example, name="a b" and fee=0 give
				// name=a+b&fee=0. A null value is sent as an empty string.
				for (int i = 0; parameters != null && i < parameters.size(); i++) {
					if (i > 0) {
						body.append('&');
					}
					Object value = parameters.getValue(i);
					body.append(URLEncoder.encode(parameters.getKey(i), "UTF-8")).append('=')
							.append(URLEncoder.encode(value == null ? "" : String.valueOf(value), "UTF-8"));
				}
				// SERVER_URL is read on every request, so a reassigned value applies to the next
				// call.
				HttpURLConnection connection = (HttpURLConnection) new URL(AppParameters.SERVER_URL + requestType).openConnection();
				connection.setRequestMethod("POST");
				connection.setDoOutput(true);
				connection.setConnectTimeout(10000);
				connection.setReadTimeout(20000);
				connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
				OutputStream out = connection.getOutputStream();
				out.write(body.toString().getBytes("UTF-8"));
				out.close();
				// For HTTP error statuses getInputStream throws an exception, which falls into the
				// catch block and gives null.
				InputStream in = connection.getInputStream();
				ByteArrayOutputStream reply = new ByteArrayOutputStream();
				byte[] buffer = new byte[4096];
				for (int n; (n = in.read(buffer)) != -1;) {
					reply.write(buffer, 0, n);
				}
				in.close();
				connection.disconnect();
				// A reply that is not a JSON object also throws here and gives null.
				return new JSONObject(reply.toString("UTF-8"));
			} catch (Exception e) {
				ClientLogUtil.e(TAG, "request " + requestType + " failed: " + e);
				return null;
			}
		}
	}
}
