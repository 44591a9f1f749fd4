/*
 * Runs the pay-or-defer step of booking an appointment: it shows the chosen order and fee, then,
 * on "pay now", asks the server about the price (request 611). Depending on the reply it either
 * submits the appointment at once (602) or creates a payment order (604), signs it and hands it to
 * the payment plugin. The plugin's XML reply, read in onActivityResult, decides whether the
 * appointment is submitted or a failure dialog appears. orderId and opcorderid are shared across
 * these steps. Server replies arrive through refreshActivity.
 */
package com.evnera.hospital;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Xml;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.ralmelix.pay.Star_Ralmelix_Pay;
import com.ralmelix.pay.help.CreateOriginal;
import com.ralmelix.pay.help.Create_MerchantX;
import com.ralmelix.pay.help.GetValue;
import com.ralmelix.pay.help.Xmlpar;
import com.ralmelix.pay.httpservice.XmlHttpConnection;
import com.ralmelix.pay.info.Ralmelix_Pay_Info;
import com.ralmelix.pay.info.XmlDefinition;
import com.evnera.hospital.base.BaseRequestActivity;
import com.evnera.hospital.entity.UserEntity;
import com.evnera.hospital.parameter.AppParameters;
import com.evnera.hospital.parameter.UriParameter;
import com.evnera.hospital.util.ClientLogUtil;

import java.io.ByteArrayInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;

import org.json.JSONException;
import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParser;

public class SelectPayActivity extends BaseRequestActivity implements
		View.OnClickListener
{
	private Button ibtnReturn;
	private Button btnNotPayNow;
	private Button btnPayNow;
	private TextView tvDept;
	private TextView tvDoctor;
	private TextView tvMoney;
	private TextView tvMobile;
	private TextView tvPatient;
	/**
	 * Fee from the plan's "fee" field, in hundredths of the displayed unit.
	 */
	private int money;
	private Intent intent;
	private ProgressDialog progressDialog;
	/**
	 * Order number sent as "ordercode" in 602 and "ordernum" in 604. It starts as a freshly
	 * generated merchant id and is replaced by the 611 reply's "yloldordernum" when that reply has
	 * st 0.
	 */
	private String orderId = null;
	/**
	 * Set only by a successful 602 reply; null until then, and passed as-is by the "not pay now"
	 * button.
	 */
	private String opcorderid;
	private JSONObject json;
	private Dialog mDialog;
	/**
	 * Created with the activity, so its messages are handled on the thread that constructed the
	 * activity.
	 */
	private MyHandler mMyHandler = new MyHandler();

	/**************************** 银联支付相关 ******************************/
	InputStream PrivateSign;
	XmlHttpConnection httpConnection;
	Star_Ralmelix_Pay star;
	Xmlpar xmlpar;
	GetValue values;

	/**
	 * Views must be bound before listeners and data are set, because initData writes into the
	 * TextViews.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.select_pay_way);
		initViewId();
		initClickListener();
		initData();
	}

	@Override
	protected void initViewId()
	{
		ibtnReturn = (Button) this.findViewById(R.id.ibtn_return);
		btnNotPayNow = (Button) this.findViewById(R.id.btn_not_pay_now);
		btnPayNow = (Button) this.findViewById(R.id.btn_pay_now);
		tvDept = (TextView) this.findViewById(R.id.tv_dept);
		tvDoctor = (TextView) this.findViewById(R.id.tv_doctor);
		tvMobile = (TextView) this.findViewById(R.id.tv_mobile);
		tvMoney = (TextView) this.findViewById(R.id.tv_money);
		tvPatient = (TextView) this.findViewById(R.id.tv_patient);
		/******************************** 当预约的结果没返回之前，显示的动画效果 ********************************/
		progressDialog = new ProgressDialog(this);
		progressDialog.setMessage("正在提交订单，请稍候...");
	}

	@Override
	protected void initData()
	{
		// 银联支付的pay_orderId
		orderId = Create_MerchantX.createMerchantOrderId();

		try
		{
			// For example, a fee of 1500 is shown as "15.0元" because of the division by 100.0. Any
			// JSON error leaves money at 0 and json possibly null.
			money = (new JSONObject(getIntent().getStringExtra("plan")))
					.optInt("fee");
			json = new JSONObject(getIntent().getStringExtra("order"));

			tvDept.setText(json.optString("deptname"));
			tvDoctor.setText(json.optString("doctorname"));
			tvMobile.setText(json.optString("mobile"));
			tvMoney.setText((money / 100.0) + "元");
			tvPatient.setText(json.optString("name"));
		} catch (JSONException e)
		{
			e.printStackTrace();
		}
	}

	@Override
	protected void initClickListener()
	{
		ibtnReturn.setOnClickListener(this);
		btnNotPayNow.setOnClickListener(this);
		btnPayNow.setOnClickListener(this);
	}

	@Override
	protected UriParameter initRequestParameter(Object requestCode)
	{
		UriParameter uriParameter = null;
		// The request code arrives as an Object and is parsed through its string form. Codes other
		// than 602, 604 and 611 return null.
		switch (Integer.parseInt(String.valueOf(requestCode)))
		{
			// 判断订单并提交预约信息
			case 602:
				// Depends on the static order entity filled by the appointment form screen; the
				// order number and member id are added on top of its fields.
				uriParameter = FillInAppointmentInfoActivity.orderEntity
						.createParameters();
				uriParameter.add("ordercode", orderId);
				// The member id joins the app id and the account id with an underscore, e.g. "A"
				// and "7" give "A_7".
				uriParameter.add("memberid", AppParameters.getAPPID() + "_"
						+ UserEntity.getInstance().getInfo().getAccId());
				break;
			// 生成银联订单号之后
			case 604:
				uriParameter = new UriParameter();
				uriParameter.add("userid", UserEntity.getInstance().getInfo()
						.getAccId());
				uriParameter.add("ordernum", orderId);
				uriParameter.add("ordertime",
						Create_MerchantX.createMerchantOrderTime());
				// Order time uses the helper's default format, while pay time uses an explicit
				// minute-precision pattern.
				uriParameter.add("paytime",
						Create_MerchantX.createMerchantOrderTime("yyyy-MM-dd kk:mm"));
				uriParameter.add("orderamt", money);
				uriParameter.add("name", json.optString("name"));
				break;
			// 得到金额
			case 611:
				uriParameter = new UriParameter();
				uriParameter.add("userid", UserEntity.getInstance().getInfo()
						.getUserid());
				uriParameter.add("price", money);
				break;
		}
		return uriParameter;
	}

	@Override
	protected void loadData(int requestType, Object data)
	{
	}

	@Override
	public void refreshActivity(Object... params)
	{
		// params holds the request type, whether the response passed validation, and the response
		// JSON. The local json here is the server reply, not the order field.
		int requestType = (Integer) params[0];
		boolean isVerifyValidateStatus = (Boolean) params[1];
		JSONObject json = (JSONObject) params[2];
		if (isVerifyValidateStatus)
		{
			// Only a "res.st" of 0 counts as success. A missing "res" object would make this call
			// throw.
			if (json.optJSONObject("res").optInt("st") == 0)
			{
				switch (requestType)
				{
					case 602:
						if (progressDialog.isShowing())
							progressDialog.dismiss();
						ClientLogUtil.i(this.getClass().getSimpleName(),
								json.optJSONObject("inf").toString());
						// 待支付
						opcorderid = json.optJSONObject("inf").optString(
								"opcorderid");
						Intent intent = new Intent(this,
								RegisterNoSuccessActivity.class);
						intent.putExtra("ordernum", orderId);
						intent.putExtra("opcorderid", opcorderid);
						intent.putExtra("order", json.optJSONObject("inf")
								.toString());
						// Status 0 marks the order as awaiting payment on the next screen.
						intent.putExtra("status", 0);
						startActivity(intent);
						break;
					case 604:
						// 签名
						verifyOrder(json.optJSONObject("inf"));
						break;
					// A price check returning st 0 reuses the server's earlier payment order
					// number and submits the appointment directly, skipping the payment plugin.
					case 611:
						orderId = json.optJSONObject("inf").optString(
								"yloldordernum");
						sendHttpRequest(602, initRequestParameter(602));
						break;
				}
			} else
			{
				switch (requestType)
				{
					case 602:
						Toast.makeText(SelectPayActivity.this, "预约失败，支付详情请查看支付记录", Toast.LENGTH_LONG).show();
						break;
					case 604:
						Toast.makeText(SelectPayActivity.this, "预约失败，请重试", Toast.LENGTH_LONG).show();
						break;
					case 611:
						// A price check with st 17 is the path that creates a new payment order
						// (604). Any other code shows the server's message.
						if (17 == json.optJSONObject("res").optInt("st"))
						{
							sendHttpRequest(604, initRequestParameter(604));
						} else
						{
							Toast.makeText(getApplicationContext(),
									json.optJSONObject("res").optString("msg"),
									Toast.LENGTH_LONG).show();
						}
						break;
				}
				if (progressDialog.isShowing())
					progressDialog.dismiss();
			}
		} else
		{
			// 加载借口返回错误
			switch (requestType)
			{
				case 602:
					Toast.makeText(this, "预约失败，支付详情请查看支付记录", Toast.LENGTH_LONG).show();
					break;
				case 604:
					Toast.makeText(this, "网络连接异常或服务器无法连接，请重试", Toast.LENGTH_SHORT).show();
					break;
				case 611:
					Toast.makeText(getApplicationContext(),
							"网络连接异常或服务器无法连接，请重试", Toast.LENGTH_LONG).show();
					break;
			}
			if (progressDialog.isShowing())
				progressDialog.dismiss();
		}
	}

	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
			// 返回
			case R.id.ibtn_return:
				finish();
				break;
			// 暂不购票
			case R.id.btn_not_pay_now:
				// Defers payment: forwards the displayed order and whatever opcorderid is
				// currently held.
				intent = new Intent(this, RegisterNoSuccessActivity.class);
				intent.putExtra("order", json.toString());
				intent.putExtra("opcorderid", opcorderid);
				startActivity(intent);
				break;
			// 立即购票
			case R.id.btn_pay_now:
				progressDialog.show();
				sendHttpRequest(611, initRequestParameter(611));
				break;
		}
	}

	/****************************************************************** 银联支付相关 ******************************************************************/

	private void verifyOrder(JSONObject json)
	{
		values = new GetValue();
		xmlpar = new Xmlpar();

		try
		{
			// 获取相关字段值，填写到预前定义的XML报文中
			Ralmelix_Pay_Info.merchantId = json.optString("merchantid");
			Ralmelix_Pay_Info.merchantOrderId = json.optString("merchantorderid");
			Ralmelix_Pay_Info.merchantOrderTime = json
					.optString("merchantordertime");
			Ralmelix_Pay_Info.originalsign = CreateOriginal.CreateOriginal_Sign(3);
			ClientLogUtil.d(Ralmelix_Pay_Info.tag, "这是订单验证的3位原串===" + "\n"
					+ Ralmelix_Pay_Info.originalsign);

			try
			{
				// Also stores the opened stream in the PrivateSign field, since getFromAssets
				// assigns it there as well.
				PrivateSign = SelectPayActivity.this
						.getFromAssets("898000000000002.p12");
			} catch (FileNotFoundException e)
			{
				ClientLogUtil.d(Ralmelix_Pay_Info.tag, "Exception is " + e);
			}
			Ralmelix_Pay_Info.xmlSign = json.optString("sign");

			ClientLogUtil.d(Ralmelix_Pay_Info.tag, "这是订单验证的3位签名===" + "\n"
					+ Ralmelix_Pay_Info.xmlSign);

			String LanchPay = XmlDefinition.ReturnXml(Ralmelix_Pay_Info.xmlSign,
					3);

			ClientLogUtil.d(Ralmelix_Pay_Info.tag, "这是订单验证报文===" + "\n" + LanchPay);
			star = new Star_Ralmelix_Pay();
			star.start_ralmelix_pay(SelectPayActivity.this, LanchPay);
		} catch (Exception e)
		{
			ClientLogUtil.d(Ralmelix_Pay_Info.tag, "**Exception is " + e);
		}
	}

	/**
	 * Opens a file from the app's assets and keeps it in PrivateSign. If opening fails, the error
	 * is logged and the previous field value is returned.
	 */
	public InputStream getFromAssets(String fileName)
			throws FileNotFoundException
	{
		try
		{
			PrivateSign = getResources().getAssets().open(fileName);
		} catch (Exception e)
		{
			ClientLogUtil.d(Ralmelix_Pay_Info.tag, "Exception is " + e);
		}
		return PrivateSign;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		// 分析数据
		if (data != null)
		{
			Bundle b = data.getExtras();
			byte[] xml = b.getByteArray("xml");
			String respCode = null, respDesc = null;
			try
			{
				// 开源的Pull解析工具
				XmlPullParser parser = Xml.newPullParser();
				ByteArrayInputStream inputStream = new ByteArrayInputStream(xml);
				parser.setInput(inputStream, "UTF-8");
				// 产生第一个事件
				int eventCode = parser.getEventType();
				// Walks every pull-parser event. Only respCode and respDesc text is kept, and a
				// later element of the same name overwrites an earlier one.
				while (eventCode != XmlPullParser.END_DOCUMENT)
				{
					// 通知事件类型
					switch (eventCode)
					{
						// 判断当前事件是否为文档开始事件
						case XmlPullParser.START_DOCUMENT:
							break;
						// 判断当前事件是否为标签元素开始事件
						case XmlPullParser.START_TAG:
							String name = parser.getName();
							if (name.equalsIgnoreCase("respCode"))
							{
								respCode = parser.nextText();
							} else if (name.equalsIgnoreCase("respDesc"))
							{
								respDesc = parser.nextText();
							}
							break;
						case XmlPullParser.END_TAG:
							break;
					}
					// 进入下一个元素
					eventCode = parser.next();
				}
				ClientLogUtil.d(Ralmelix_Pay_Info.tag, "解析中:" + respCode + "->"
						+ respDesc);
				// "0000" is treated as payment success, which triggers the appointment submission
				// (602). Any other code, or a missing one, shows the failure dialog.
				if (null != respCode && "0000".equals(respCode))
				{
					if (!progressDialog.isShowing())
					{
						// The dialog is reshown with an empty message only if it is not already
						// visible.
						progressDialog.setMessage("");
						progressDialog.show();
					}
					sendHttpRequest(602, initRequestParameter(602));
				} else
				{
					// Posted through the handler rather than shown directly, so the dialog is
					// built in handleMessage.
					Message msg = mMyHandler.obtainMessage(mMyHandler.SHOWDIALOGPAYFAIL);
					mMyHandler.sendMessage(msg);
				}
			} catch (Exception e)
			{
			}
		}
	}

	private class MyHandler extends Handler
	{
		public final int SHOWDIALOGPAYFAIL = 11;

		@Override
		public void handleMessage(Message msg)
		{
			switch (msg.what)
			{
				case SHOWDIALOGPAYFAIL:
					showDialogPayFail();
					break;
				default:
					break;
			}
			super.handleMessage(msg);
		}

	}

	private void showDialogPayFail()
	{
		// "Exit" returns to HomeActivity, clearing activities above it, and closes this one.
		// "Retry" only dismisses the dialog, so the user can press "pay now" again.
		mDialog = new AlertDialog.Builder(this).setTitle("挂号失败").setMessage("挂号失败，请选择重试或退出本次预约")
				.setPositiveButton("退出预约", new DialogInterface.OnClickListener()
				{

					@Override
					public void onClick(DialogInterface dialog, int which)
					{
						mDialog.dismiss();
						Intent intent = new Intent(SelectPayActivity.this, HomeActivity.class);
						intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						startActivity(intent);
						finish();
					}
				}).setNegativeButton("重试", new DialogInterface.OnClickListener()
				{

					@Override
					public void onClick(DialogInterface dialog, int which)
					{
						mDialog.dismiss();
					}
				}).create();
		mDialog.show();
	}
}
