/*
 * Lets the user attach a card number of a chosen card type to a patient. onCreate binds the views
 * and listeners, then initData. initData resolves the patient from the intent, or else from
 * MedicalCardManagementActivity.list by index, and sends request 126 for the card types. Each
 * response comes back through refreshActivity, which hands successful results to loadData: 126
 * fills the spinner and 109 reports the add result. Spinner entry 0 is a prompt, so a selected
 * position maps to cardTypes index position - 1. checkBlankBox must run before the 109 parameters
 * are built, because it is what stores position.
 */
package com.evnera.hospital;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.evnera.hospital.base.BaseRequestActivity;
import com.evnera.hospital.entity.CardType;
import com.evnera.hospital.parameter.UriParameter;
import com.evnera.hospital.util.ClientLogUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class AddMedicalCardActivity extends BaseRequestActivity implements
		View.OnClickListener {

	private EditText et_card_no;
	private Spinner sp_card_type;
	private Button btn_cancle;
	private TextView tv_name;
	private TextView tv_submit;
	private ProgressDialog pd;
	/**
	 * Index into MedicalCardManagementActivity.list, read from the "userno" extra with a default
	 * of 0; used only when no patient id was passed.
	 */
	private int userno;
	private String patientName, patientId;
	private static final String TAG = "AddMedicalCardActivity";

	/**
	 * Spinner selection saved by checkBlankBox; 0 means the prompt entry is still selected.
	 */
	private int position;
	private String cards;

	public static final String PATIENTCARDTYPE = "97";

	/**
	 * Stays null until request 126 succeeds and CardType.getList parses the result.
	 */
	private List<CardType> cardTypes;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.add_medical_card);
		// Views must be bound before initData writes tv_name, and the listeners before the user
		// can press submit.
		initViewId();
		initClickListener();
		initData();
	}

	@Override
	protected void initData() {
		pd = new ProgressDialog(this);
		Intent it = getIntent();
		patientId = it.getStringExtra("patientid");
		patientName = it.getStringExtra("patientname");
		// A null or empty "patientid" extra means the caller passed only a list index, so name and
		// id are looked up there instead.
		if (patientId == null || "".equals(patientId)) {
			userno = it.getIntExtra("userno", 0);
			// 得到的就是所有的信息
			String name = MedicalCardManagementActivity.list.get(userno)
					.getPatientname();
			patientId = MedicalCardManagementActivity.list.get(userno)
					.getPatientid();
			tv_name.setText(name);// 显示名字
		} else {
			tv_name.setText(patientName);
		}

		// 初始化卡的类型的
		sendHttpRequest(126, initRequestParameter(126));
		// initRequestParameter(126) has already set the dialog message; refreshActivity dismisses
		// the dialog whatever the outcome.
		pd.show();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_cancle:
			finish();
			break;
		case R.id.tv_submit:
			// checkBlankBox returns true when a check failed and has already shown its own toast.
			if (!checkBlankBox()) {// 如果false那么就是没错可以添加
				hideSoftInput();
				sendHttpRequest(109, initRequestParameter(109));
			}
			break;

		}

	}

	private void hideSoftInput() {
		InputMethodManager imm = (InputMethodManager) et_card_no.getContext()
				.getSystemService(INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(et_card_no.getWindowToken(), 0);
	}

	@Override
	public void refreshActivity(Object... objects) {
		// The objects array holds the request code at [0] and the success flag at [1]; [2] is read
		// as the JSON result only on success.
		int requesttype = (Integer) objects[0];// 用来判断返回的数据是哪个操作返回的
		boolean status = (Boolean) objects[1];// 来判断请求是否成功
		if (status) {// 成功
			JSONObject result = (JSONObject) objects[2];
			ClientLogUtil.i(TAG, result.toString());
			switch (requesttype) {
			case 109:
				loadData(109, result);
				break;
			case 126:
				loadData(126, result);
				break;
			}
		} else {
			// 对失败的时候的处理
			switch (requesttype) {
			case 126:
				// When loading types fails, the spinner is still filled, so it shows at least the
				// prompt entry.
				ininCardType(cardTypes);
				break;

			}
			Toast.makeText(this,
					getResources().getString(R.string.network_connect_failed_prompt), Toast.LENGTH_SHORT)
					.show();
		}
		// Runs for both success and failure, so the dialog opened for either request is always
		// closed here.
		pd.dismiss();
	}

	@Override
	public void initViewId() {
		btn_cancle = (Button) findViewById(R.id.btn_cancle);
		tv_name = (TextView) findViewById(R.id.tv_name);
		tv_submit = (TextView) findViewById(R.id.tv_submit);
		et_card_no = (EditText) findViewById(R.id.et_card_no);
		sp_card_type = (Spinner) findViewById(R.id.sp_card_type);
	}

	@Override
	public void initClickListener() {
		btn_cancle.setOnClickListener(this);
		tv_submit.setOnClickListener(this);

	}

	@Override
	public UriParameter initRequestParameter(Object requestCode) {
		UriParameter params = new UriParameter();
		// Converting through a string accepts the code as either an Integer or a String.
		switch (Integer.parseInt(String.valueOf(requestCode))) {
		case 109:
			pd.setMessage(getResources().getString(R.string.add_loading));
			String cardid = "";
			// Stored untrimmed, although checkBlankBox validated the trimmed text.
			cards = et_card_no.getText().toString();
			// Example: spinner position 2 gives cardTypes.get(1), the second loaded type, because
			// adapter entry 0 is the prompt.
			String patientcardtype = cardTypes.get(position - 1).getKey();
			params.add("patientid", patientId);
			params.add("cardid", cardid);
			params.add("cards", cards);
			params.add("hospital", getResources().getString(R.string.add_evnera));
			params.add("patientcardtype", patientcardtype);
			break;
		case 126:
			pd.setMessage(getResources().getString(R.string.obtain_type));
			params.add("hospitalid", 2000002);
			break;
		}

		return params;
	}

	@Override
	public void loadData(int requestCode, Object data) {
		JSONObject resultJSON = (JSONObject) data;
		// 返回的
		String st = resultJSON.optJSONObject("res").optString("st");
		String msg = resultJSON.optJSONObject("res").optString("msg");
		ClientLogUtil.i(TAG, resultJSON.toString());
		switch (requestCode) {
		case 109:
			if ("0".equals(st)) {
				Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
				// 如果添加成功那么就移动到就诊人的界面
				finish();
			} else {
				Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
			}
			break;
		case 126:
			if ("0".equals(st)) {
				// 我们需要获得卡类型变量
				cardTypes = CardType.getList(resultJSON);
				ininCardType(cardTypes);
			} else {
				Toast.makeText(this, getResources().getString(R.string.network_connect_failed_prompt),
						Toast.LENGTH_SHORT).show();
			}
			break;
		}

	}

	/**
	 * 加载卡的类型
	 * 
	 * @param cardTypes
	 */
	private void ininCardType(List<CardType> cardTypes) {
		// Adapter index i + 1 holds cardTypes.get(i).getValue(), and the prompt sits at index 0;
		// the +1/-1 mapping in initRequestParameter depends on this order.
		ArrayList<String> categroy = new ArrayList<String>();// 获得卡的类型
		categroy.add(getResources().getString(R.string.choice_loading));
		if (cardTypes != null) {
			for (int i = 0, n = cardTypes.size(); i < n; i++) {
				categroy.add(cardTypes.get(i).getValue());
			}
		}
		ArrayAdapter<String> spinerAdatapter = new ArrayAdapter<String>(this,
				R.layout.spinner_item, categroy);
		spinerAdatapter
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		sp_card_type.setAdapter(spinerAdatapter);
	}

	/*
	 * 检查是否空盒，并且是合法性
	 * 
	 * @return
	 */
	private boolean checkBlankBox() {
		// true means "a problem was found"; only the final branch clears it.
		boolean flag = true;
		String cards = et_card_no.getText().toString().trim();
		position = sp_card_type.getSelectedItemPosition();
		// 首先检查是否选中择
		if (position == 0) {
			Toast.makeText(this, getResources().getString(R.string.choice_loadings),
					Toast.LENGTH_SHORT).show();
		} else if ("".equals(cards)) {// 住院证检查
			Toast.makeText(this, getResources().getString(R.string.choice_ip_num), Toast.LENGTH_SHORT)
					.show();
			et_card_no.requestFocus();
		} else if (cards.length() < 8) {
			Toast.makeText(this, getResources().getString(R.string.ip_unm_maximum),
					Toast.LENGTH_SHORT).show();
			et_card_no.requestFocus();
		} else {
			flag = false;
		}
		return flag;
	}
}
