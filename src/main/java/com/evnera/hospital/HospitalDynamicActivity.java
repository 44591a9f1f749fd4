/*
 * Shows three hospital notices, each with a title and an optional picture, fetched by request 117
 * as soon as the screen opens. The reply reaches refreshActivity, which dismisses the loading
 * dialog and passes a successful JSON reply to loadData. loadData fills the three title and image
 * slots from inf.notices, making each title and image open DynamicContentActivity for that
 * notice's id. A bottom RadioGroup switches to the notice list or the stop-plan screen, finishing
 * this one each time.
 */
package com.evnera.hospital;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.evnera.hospital.base.BaseRequestActivity;
import com.evnera.hospital.parameter.AppParameters;
import com.evnera.hospital.parameter.UriParameter;
import com.evnera.hospital.util.ClientLogUtil;
import com.evnera.hospital.util.ImageLoadUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HospitalDynamicActivity extends BaseRequestActivity implements
		View.OnClickListener {
	private static final String TAG = "HospitalDynamicActivity";

	private Context mContext = this;
	private Intent intent;
	private ProgressDialog pDialog;

	private Button iv_back;
	private Button btn_dynamic;
	private Button btn_information;
	private Button btn_noticlist;
	private ImageView iv_img_top;
	private JSONArray jsonArray;
	private JSONObject json;
	private TextView tv_img_top_title, tv_img_center_title,
			tv_img_bottom_title;
	private ImageView iv_img_center, iv_img_bottom;
	private RadioGroup gdGroup;
	/**
	 * hotpic paths of the three notices as read by the last loadData.
	 */
	String topString, centerString, buttomString;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.hospital_dynamic);
		initViewId();
		initClickListener();
		pDialog = new ProgressDialog(this);
		pDialog.setMessage(getResources().getString(R.string.loading_data));
		pDialog.show();
		sendHttpRequest(
				117,
				initRequestParameter(117));
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	public void refreshActivity(Object... params) {
		// Dismissed on success and failure alike; onCreate shows it before sending the request.
		pDialog.dismiss();
		int requestType = (Integer) params[0];
		boolean status = (Boolean) params[1];
		if (status) {
			JSONObject result = (JSONObject) params[2];
			loadData(requestType, result);
		} else {
			Toast.makeText(this,
					R.string.network_connect_failed_prompt,
					Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	public void initViewId() {
		iv_back = (Button) findViewById(R.id.iv_back);
		iv_img_top = (ImageView) findViewById(R.id.tv_img_top);
		tv_img_top_title = (TextView) findViewById(R.id.tv_img_top_title);
		iv_img_center = (ImageView) findViewById(R.id.tv_img_center);
		tv_img_center_title = (TextView) findViewById(R.id.tv_img_center_title);
		iv_img_bottom = (ImageView) findViewById(R.id.tv_img_bottom);
		tv_img_bottom_title = (TextView) findViewById(R.id.tv_img_bottom_title);

		gdGroup = (RadioGroup) this.findViewById(R.id.rl_bottom);
		gdGroup.setOnCheckedChangeListener(onCheckedChangeListener);
		// The listener is already attached, but btn_dynamic matches no case in it, so this only
		// marks the current tab.
		gdGroup.check(R.id.btn_dynamic);

	}

	@Override
	public void initClickListener() {
		iv_back.setOnClickListener(this);
		// loadData later replaces the top image's listener with a NoticeClickListener; before
		// that, a tap reaches onClick and does nothing.
		iv_img_top.setOnClickListener(this);
	}

	/**
	 * A path of two or more characters counts as present; optString gives an empty string for a
	 * missing hotpic, so no image load starts for such a notice.
	 */
	private boolean hasPicPath(String str) {
		return str.length() > 1;
	}

	/**
	 * Holds a notice id from creation; a tap opens DynamicContentActivity with it as the "id"
	 * extra.
	 */
	private class NoticeClickListener implements View.OnClickListener {

		private String id;

		public NoticeClickListener(String id) {
			this.id = id;
		}

		@Override
		public void onClick(View v) {
			Intent intent = new Intent(HospitalDynamicActivity.this,
					DynamicContentActivity.class);
			intent.putExtra("id", id);
			startActivity(intent);
		}

	}

	@Override
	public void loadData(int requestType, Object data) {
		json = (JSONObject) data;
		try {
			// Only st 0 fills the slots; any other status leaves the views unchanged and shows no
			// message.
			int resultCode = json.optJSONObject("res").optInt("st");
			if (resultCode == 0) {
				JSONArray notices = json.optJSONObject("inf")
						.getJSONArray("notices");
				// Slots 0, 1 and 2 read notices by position. With fewer than three entries,
				// optJSONObject returns null, the resulting NullPointerException is caught below
				// and later slots stay unfilled; entries after the third are ignored.
				if (notices != null) {
					tv_img_top_title.setText(notices.optJSONObject(0)
							.optString("title"));
					tv_img_top_title
							.setOnClickListener(new NoticeClickListener(notices
									.optJSONObject(0).optString("id")));

					tv_img_center_title.setText(notices.optJSONObject(1)
							.optString("title"));
					tv_img_center_title
							.setOnClickListener(new NoticeClickListener(notices
									.optJSONObject(1).optString("id")));

					tv_img_bottom_title.setText(notices.optJSONObject(2)
							.optString("title"));
					tv_img_bottom_title
							.setOnClickListener(new NoticeClickListener(notices
									.optJSONObject(2).optString("id")));

					topString = notices.optJSONObject(0)
							.optString("hotpic");
					if (hasPicPath(topString)) {
						topString.substring(1);

						// The image URL is SERVER_URL followed by the full hotpic value.
						new ImageLoadUtil(iv_img_top).execute(AppParameters.SERVER_URL + topString);
						ClientLogUtil.i(TAG, topString.substring(1));
					}
					iv_img_top
							.setOnClickListener(new NoticeClickListener(
									notices.optJSONObject(0).optString("id")));

					centerString = notices.optJSONObject(1).optString(
							"hotpic");
					if (hasPicPath(centerString)) {
						centerString.substring(1);
						new ImageLoadUtil(iv_img_center).execute(AppParameters.SERVER_URL + centerString);
					}
					iv_img_center.setOnClickListener(new NoticeClickListener(
							notices.optJSONObject(1).optString("id")));

					buttomString = notices.optJSONObject(2).optString(
							"hotpic");
					if (hasPicPath(buttomString)) {
						buttomString.substring(1);
						new ImageLoadUtil(iv_img_bottom).execute(AppParameters.SERVER_URL + buttomString);
					}
					iv_img_bottom.setOnClickListener(new NoticeClickListener(
							notices.optJSONObject(2).optString("id")));
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
			ClientLogUtil.i(TAG, e.getMessage());
		} catch (NullPointerException e) {
			e.printStackTrace();
			ClientLogUtil.i(TAG, e.getMessage());
		}
	}

	/**
	 * Choosing the list or the information tab replaces this screen: the target activity starts
	 * and this one finishes.
	 */
	RadioGroup.OnCheckedChangeListener onCheckedChangeListener = new RadioGroup.OnCheckedChangeListener() {

		@Override
		public void onCheckedChanged(RadioGroup group, int tabId) {
			switch (tabId) {
			case R.id.btn_noticlist:
				intent = new Intent(mContext, HospitalNoticeActivity.class);
				startActivity(intent);
				finish();
				break;
			case R.id.btn_information:
				intent = new Intent(mContext, StopPlanActivity.class);
				startActivity(intent);
				finish();
				break;
			}
		}
	};

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_back:
			finish();
			break;
		default:
			break;
		}
	}

	@Override
	protected void initData() {

	}

	@Override
	protected UriParameter initRequestParameter(Object requestCode) {
		// Every request code gets the same single parameter, num = 1.
		UriParameter parameters = new UriParameter();
		parameters.add("num", 1);
		return parameters;
	}

}
