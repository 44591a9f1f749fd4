/*
 * Shows a signed-in user's clinic payment records on three tabs: refund reservations (0), paid (1)
 * and cancelled (3). onCreate sends request 612 when user info exists. The overridden response
 * callback refreshActivity passes each successful response to loadData, which fills the refund
 * list from 612 and then sends 114, whose records bindView splits into paid and cancelled lists.
 * switchImage, called from the tab listeners, sets currentIndex, which both list click handlers
 * read to pick the backing list and the next screen. A refund detail screen returning result 107
 * removes the matching entry from the refund list.
 */
package com.evnera.hospital;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.evnera.hospital.adapter.CancelPaymentOrderAdapter;
import com.evnera.hospital.adapter.ErrorPayAdapter;
import com.evnera.hospital.adapter.PaymentAdapter;
import com.evnera.hospital.adapter.PaymentOrderAdapter;
import com.evnera.hospital.base.BaseRequestActivity;
import com.evnera.hospital.entity.AutoPaymentEntity;
import com.evnera.hospital.entity.ErrorPayModel;
import com.evnera.hospital.entity.PaymentEntity;
import com.evnera.hospital.entity.PaymentOrderEntity;
import com.evnera.hospital.entity.UserEntity;
import com.evnera.hospital.parameter.AppParameters;
import com.evnera.hospital.parameter.UriParameter;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 诊间缴费 - 缴费纪录查询 界面
 */
public class PaymentRecordActivity extends BaseRequestActivity implements View.OnClickListener {
	
	private static final String TAG="PaymentRecordActivity";
	private TextView tv_total,tv_submit,tv_vis,tv_check,tv_take_medicine;
	private Button iv_back ;
	private ImageView iv_vis,iv_check,iv_take_medicine;
	private ListView lvPaymentOrderList,lvWaitPaymentOrderList;
	private List<PaymentOrderEntity> orderList;
	private PaymentOrderAdapter orderAdapter;
	private RelativeLayout priceLayout; // 合计格子
	/**
	 * Created in onCreate only when user info exists; refreshActivity dismisses it on every
	 * response, and loadData shows it again while request 114 runs.
	 */
	private ProgressDialog pdDialog;
	private TextView noWaitRecordTv, noPayRecordTv,noCancelRecordTv;
	/**
	 * paymentInfo holds every record from request 114; bindView rebuilds paiedRecordList (state 0)
	 * and cancelRecordList (state 2) from it, and both stay null until the first 114 response.
	 */
	private ArrayList<PaymentEntity> paymentInfo,paiedRecordList,cancelRecordList;
	/**
	 * Set in onCreate from the signed-in user and read by every parameter set built in
	 * initRequestParameter, so requests must not be built before it is assigned.
	 */
	private String userID;
	/**
	 * Refund reservation models parsed from request 612; mErrorPayAdapter shows this list, and
	 * onActivityResult removes entries from it in place.
	 */
	private ArrayList<ErrorPayModel> arrayErrorPayModels ;
	private  ErrorPayAdapter mErrorPayAdapter ;

	/**
	 * 即时扣款返回的数据
	 */
	private ArrayList<AutoPaymentEntity>  autoPaymentEntities;
	
	/**
	 * 合计金额
	 */
	private double totalPrice;


	/**
	 * 当前选项的索引
	 */
	private int currentIndex = 0;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.payment_record);
		initViewId();
		initClickListener();
		initData();
		// Runs after initViewId so the views it toggles exist; no data has arrived yet, so tab 0
		// shows its empty-record text until the 612 response fills the list.
		switchImage(currentIndex);

		// Without user info no request is sent and the dialog is never created, so the screen
		// stays on its empty tab.
		if(UserEntity.getInstance().getInfo()!=null){
			// 进去之后立马开始请求 退款预约单查询
			pdDialog = new ProgressDialog(this);
			pdDialog.setMessage(getResources().getString(
					R.string.loading_confirm_condition));
			pdDialog.show();
			userID = UserEntity.getInstance().getInfo().getUserid();
			// Request 612 must come first: request 114 is only sent from loadData once the 612
			// response arrives.
			sendHttpRequest(612,initRequestParameter(612)); // 发送退款查询请求
		}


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
	public void refreshActivity(Object... param) {
		// Dismissed before parsing because loadData may show the same dialog again for the
		// follow-up request 114.
		pdDialog.dismiss();
		// param holds the request type (Integer), the success flag (Boolean) and, on success, the
		// response JSONObject; a failed 612 only toasts, so request 114 is not sent.
		int requestType = (Integer) param[0];
		boolean status = (Boolean) param[1];
		if (status) {
			loadData(requestType, param[2]);
		} else {
			Toast.makeText(this, R.string.network_connect_failed_prompt,
					Toast.LENGTH_SHORT).show();
		}
		
	}

	public void initViewId() {

		tv_total = (TextView)findViewById(R.id.tv_total);
		tv_submit = (TextView)findViewById(R.id.tv_submit);
		iv_back = (Button)findViewById(R.id.iv_back);
		lvPaymentOrderList = (ListView) findViewById(R.id.lv_payment_order_list);
		lvWaitPaymentOrderList = (ListView) findViewById(R.id.lv_wait_payment_order_list);
		
		tv_vis = (TextView)findViewById(R.id.tv_vis);
		tv_check = (TextView)findViewById(R.id.tv_check);
		tv_take_medicine = (TextView)findViewById(R.id.tv_take_medicine);
		
		iv_vis = (ImageView)findViewById(R.id.iv_vis);
		iv_check = (ImageView)findViewById(R.id.iv_check);
		iv_take_medicine = (ImageView)findViewById(R.id.iv_take_medicine);
		priceLayout = (RelativeLayout) findViewById(R.id.layout_main_middle);
		
		noWaitRecordTv = (TextView) findViewById(R.id.tv_no_wait_record);
		noPayRecordTv = (TextView) findViewById(R.id.tv_no_pay_record);
		noCancelRecordTv = (TextView) findViewById(R.id.tv_no_cancel_record);
		
		setOnItemListener();
	}
	public void initClickListener() {
		tv_submit.setOnClickListener(this);
		iv_back.setOnClickListener(this);
		tv_vis.setOnClickListener(new MyOnClickListener(0));
		tv_check.setOnClickListener(new MyOnClickListener(1));
		// The third tab passes 3, not 2, matching the case labels in switchImage; an unknown index
		// falls to its default and changes nothing.
		tv_take_medicine.setOnClickListener(new MyOnClickListener(3));
	}

	@Override
	public void onClick(View v) {
		if(v == tv_submit){
			// The submit button only shows a toast and sends no request.
			Toast.makeText(this, "\u6b64\u529f\u80fd\u6682\u672a\u5f00\u653e", Toast.LENGTH_SHORT).show();
		} else if(iv_back == v){
			finish();
		}
	}
	
	/**
	 * Each instance keeps the tab index it was built with and reselects that tab on click.
	 */
	public class MyOnClickListener implements View.OnClickListener {
		
		private int index = 0;
		
		public MyOnClickListener( int tabIndex) {
			index = tabIndex;
		}
		@Override
		public void onClick(View v) {
			switchImage(index);
		}
	}
	

	@Override
	public void loadData(int type, Object data) {
		JSONObject jsonObject = (JSONObject) data;
		// Both responses wrap a status object "res"; only st == 0 counts as success, and a 114
		// response without it is ignored silently.
		JSONObject res = jsonObject.optJSONObject("res");
		try {
			if(res!=null&&res.getInt("st")==0) {
				JSONArray jsonArray;

				// For 612, request 114 is sent before the array is read, so a 612 body without an
				// "inf" array still leads to the payment-record query even though the
				// JSONException skips the rest.
				if (612 == type) {
					if (pdDialog != null) {
						pdDialog.setMessage(getResources().getString(
								R.string.loading_confirm_refund));
						pdDialog.show();
					} else {
						pdDialog = new ProgressDialog(this);
						pdDialog.setMessage(getResources().getString(
								R.string.loading_confirm_refund));
						pdDialog.show();
					}
					sendHttpRequest(114, initRequestParameter(114)); // 发送缴费记录查询请求
					jsonArray = jsonObject.getJSONArray("inf"); // 退款查询获取的值
				} else {
					//缴费查询获取的值
					jsonArray = jsonObject.optJSONObject("inf").getJSONArray("inf");
				}

				if (612 == type) {
					// An empty 612 array hides the refund list and the total row and resets
					// totalPrice to 0.
					if(jsonArray!=null&&jsonArray.length() > 0) {
						//加载待缴费的界面
						loadWaitPayment(jsonArray);							
						mErrorPayAdapter=new ErrorPayAdapter(PaymentRecordActivity.this,arrayErrorPayModels) ;
						lvWaitPaymentOrderList.setAdapter(mErrorPayAdapter);
					} else {
						noWaitRecordTv.setVisibility(View.VISIBLE);
						lvWaitPaymentOrderList.setVisibility(View.GONE);
						priceLayout.setVisibility(View.GONE);
						totalPrice = 0;
					}

				} else {
					// bindView replaces both split lists, so each 114 response overwrites earlier
					// paid and cancelled data instead of adding to it.
					paymentInfo =PaymentEntity.setJSONtoPaymentEntityList(PaymentRecordActivity.this, jsonArray) ;
					bindView(paymentInfo);
					if (paiedRecordList != null
							&& paiedRecordList.size() > 0) {
						// The adapter is always built on the paid list; visibility follows the
						// tab, since on tab 0 the refund list occupies the screen instead.
						CancelPaymentOrderAdapter adapter = new CancelPaymentOrderAdapter(PaymentRecordActivity.this, paiedRecordList);
						lvPaymentOrderList
								.setAdapter(adapter);
						if (currentIndex != 0) {
							lvPaymentOrderList.setVisibility(View.VISIBLE);
						} else {
							lvPaymentOrderList.setVisibility(View.GONE);
						}
						noPayRecordTv.setVisibility(View.GONE);
						noCancelRecordTv.setVisibility(View.GONE);
					} else {
						if (currentIndex != 0) {
							noPayRecordTv.setVisibility(View.VISIBLE);
						}
						lvPaymentOrderList.setVisibility(View.GONE);
					}
					// On the cancelled tab, switchImage(3) replaces the paid adapter just set with
					// the cancelled list.
					if (currentIndex == 3) { // 已取消选项卡显示已取消记录
						switchImage(currentIndex);
					}
				}

			}else if(612 == type){
				// 退款查询失败时仍继续查询缴费记录
				if(pdDialog!=null){
					pdDialog.setMessage(getResources().getString(
							R.string.loading_confirm_refund));
					pdDialog.show();
				}else{
					pdDialog = new ProgressDialog(this);
					pdDialog.setMessage(getResources().getString(
							R.string.loading_confirm_refund));
					pdDialog.show();
				}
				sendHttpRequest(114,initRequestParameter(114));
			}

		} catch (JSONException e) {
			// Parsing errors are only logged; the lists keep whatever they showed before.
			e.printStackTrace();
		}
		
	}
	/**
	 * 设置图片状态切换
	 * 0 - 待退款
	 * 1 - 已缴费
	 * 3 - 已取消
	 * @param i 选项索引
	 */
	private void switchImage(int i) {
		// Each case sets the chosen tab's text white and its icon to the blue drawable, the others
		// black with line drawables, then shows that tab's list, or its empty-record text when the
		// backing list is null or empty.
		switch (i) {
		case 0:
			currentIndex = 0;
			tv_vis.setTextColor(getResources().getColor(R.color.white));
			tv_check.setTextColor(getResources().getColor(R.color.black));
			tv_take_medicine.setTextColor(getResources().getColor(R.color.black));
			
			iv_vis.setBackgroundResource(R.drawable.ygkz_number_blank_blue_1);
			iv_check.setBackgroundResource(R.drawable.ygkz_number_blank_withline_2);
			iv_take_medicine.setBackgroundResource(R.drawable.ygkz_number_blank_withline_3);
			lvWaitPaymentOrderList.setVisibility(View.VISIBLE);
			lvPaymentOrderList.setVisibility(View.GONE);
			noWaitRecordTv.setVisibility(View.GONE);
			noCancelRecordTv.setVisibility(View.GONE);
			noPayRecordTv.setVisibility(View.GONE);
			// 退款预约单（612）已加载时重新显示
			if (arrayErrorPayModels != null && arrayErrorPayModels.size() > 0 ) {
				// The adapter is reattached rather than rebuilt, so removals made in
				// onActivityResult stay visible.
				lvWaitPaymentOrderList.setAdapter(mErrorPayAdapter);
				noWaitRecordTv.setVisibility(View.GONE);
				
			} else {
				noWaitRecordTv.setVisibility(View.VISIBLE);
				lvWaitPaymentOrderList.setVisibility(View.GONE);
			}
			break;
			
		case 1:
			currentIndex = 1;
			tv_vis.setTextColor(getResources().getColor(R.color.black));
			tv_check.setTextColor(getResources().getColor(R.color.white));
			tv_take_medicine.setTextColor(getResources().getColor(R.color.black));
			
			iv_vis.setBackgroundResource(R.drawable.ygkz_number_blank_withline_1);
			iv_check.setBackgroundResource(R.drawable.ygkz_number_blank_blue_2);
			iv_take_medicine.setBackgroundResource(R.drawable.ygkz_number_blank_withline_3);

			// Tabs 1 and 3 hide the submit button and the total row; switching back to tab 0 does
			// not show them again.
			tv_submit.setVisibility(View.GONE);
			priceLayout.setVisibility(View.GONE);
			
			lvPaymentOrderList.setVisibility(View.VISIBLE);
			lvWaitPaymentOrderList.setVisibility(View.GONE);
			noWaitRecordTv.setVisibility(View.GONE);
			noCancelRecordTv.setVisibility(View.GONE);
			noPayRecordTv.setVisibility(View.GONE);
			if (paiedRecordList != null && paiedRecordList.size() > 0 ) {

				// A new adapter on each switch reflects the latest paid list built by bindView.
				CancelPaymentOrderAdapter adapter = new CancelPaymentOrderAdapter(PaymentRecordActivity.this, paiedRecordList) ;
				lvPaymentOrderList.setAdapter(adapter);
				noPayRecordTv.setVisibility(View.GONE);
				noCancelRecordTv.setVisibility(View.GONE);
			} else {
				noPayRecordTv.setVisibility(View.VISIBLE);
				lvPaymentOrderList.setVisibility(View.GONE);
			}
			break;
		case 3:
			currentIndex = 3;
			tv_vis.setTextColor(getResources().getColor(R.color.black));
			tv_check.setTextColor(getResources().getColor(R.color.black));
			tv_take_medicine.setTextColor(getResources().getColor(R.color.white));
			
			iv_vis.setBackgroundResource(R.drawable.ygkz_number_blank_withline_1);
			iv_check.setBackgroundResource(R.drawable.ygkz_number_blank_withline_2);
			iv_take_medicine.setBackgroundResource(R.drawable.ygkz_number_blank_blue_3);
			tv_submit.setVisibility(View.GONE);
			priceLayout.setVisibility(View.GONE);
			lvPaymentOrderList.setVisibility(View.VISIBLE);
			lvWaitPaymentOrderList.setVisibility(View.GONE);
			noWaitRecordTv.setVisibility(View.GONE);
			noCancelRecordTv.setVisibility(View.GONE);
			noPayRecordTv.setVisibility(View.GONE);
			
			if (cancelRecordList != null && cancelRecordList.size() > 0 ) {
				CancelPaymentOrderAdapter adapter = new CancelPaymentOrderAdapter(PaymentRecordActivity.this, cancelRecordList) ;
				lvPaymentOrderList.setAdapter(adapter);
				noWaitRecordTv.setVisibility(View.GONE);
				noPayRecordTv.setVisibility(View.GONE);
				noCancelRecordTv.setVisibility(View.GONE);
			} else {
				noCancelRecordTv.setVisibility(View.VISIBLE);
				lvPaymentOrderList.setVisibility(View.GONE);
			}
			break;

		default:
			break;
		}
	}
	
	/**
	 * 加载已缴费数据和已取消数据
	 * @param mPayment
	 */
	private void bindView(ArrayList<PaymentEntity> mPayment) {
		
		// Example: states 0, 2, 1, 0 give two paid records and one cancelled; any state other than
		// 0 or 2 appears on no tab. A null input keeps the previous lists.
		if(mPayment!=null){
			paiedRecordList = new ArrayList<PaymentEntity>();
			cancelRecordList = new ArrayList<PaymentEntity>();
			for (int i = 0; i < mPayment.size(); i++) {
				PaymentEntity entity = mPayment.get(i);
				int payState = entity.getState();
				if (payState == 0) {
					paiedRecordList.add(entity);
				} else if(payState ==2) {  // 已取消
					cancelRecordList.add(entity);
				}
			}
		}
		
	}
	
	/**
	 * 设置点击详情ListView监听
	 */
	private void setOnItemListener(){
		// currentIndex, not which list was tapped, chooses the data: position indexes the paid
		// list on tab 1 and the cancelled list on tab 3, and the bundle carries the price, both
		// order numbers and the tab index as status.
		lvPaymentOrderList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if (currentIndex == 0) {
					//待缴费数据
					WaitPaymentOrderActivity.autoPayment = autoPaymentEntities.get(position);
					if (WaitPaymentOrderActivity.autoPayment != null) {
						Intent intent = new Intent(PaymentRecordActivity.this, PaymentOrderActivity.class);
						startActivity(intent);
					}
				} else {
					//已缴费数据
					Intent intent = new Intent(PaymentRecordActivity.this, PaymentDetailActivity.class);
					if (currentIndex == 1) {
						Bundle bundle = new Bundle();
						bundle.putDouble("price", paiedRecordList.get(position).getPrice());
						bundle.putString("orderNum", paiedRecordList.get(position).getOrdernum());
						bundle.putString("realOrderNum", paiedRecordList.get(position).getRealOrderNum());
						bundle.putInt("status", currentIndex);
						intent.putExtras(bundle);
						startActivity(intent);
					} else if (currentIndex == 3) {
						// 已取消数据
						Bundle bundle = new Bundle();
						bundle.putDouble("price", cancelRecordList.get(position).getPrice());
						bundle.putString("orderNum", cancelRecordList.get(position).getOrdernum());
						bundle.putString("realOrderNum", cancelRecordList.get(position).getRealOrderNum());
						bundle.putInt("status", currentIndex);
						intent.putExtras(bundle);
						startActivity(intent);
					}
				}
			}
        });
		
		lvWaitPaymentOrderList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// On tab 0 the model itself goes as the DETAILERRPAYMODEL extra with request code
				// 107, which onActivityResult uses to find and remove it.
				if (currentIndex == 0) {
					//待缴费数据
					ErrorPayModel mErrorPayModel = arrayErrorPayModels.get(position);
					Intent mIntent = new Intent(PaymentRecordActivity.this,DetailErrorPayActivity.class) ;
					mIntent.putExtra("DETAILERRPAYMODEL", mErrorPayModel) ;
					startActivityForResult(mIntent, ACTIVITYREQUESTCODE) ;
				
				} else {
					//已缴费数据
					
					Intent intent = new Intent(PaymentRecordActivity.this, PaymentDetailActivity.class);
					if (currentIndex == 1) {
						Bundle bundle = new Bundle();
						bundle.putDouble("price", paiedRecordList.get(position).getPrice());
						bundle.putString("orderNum", paiedRecordList.get(position).getOrdernum());
						bundle.putString("realOrderNum", paiedRecordList.get(position).getRealOrderNum());
						bundle.putInt("status", currentIndex);
						intent.putExtras(bundle);
						startActivity(intent);
					} else if (currentIndex == 3) {
						Bundle bundle = new Bundle();
						bundle.putDouble("price", cancelRecordList.get(position).getPrice());
						bundle.putString("orderNum", cancelRecordList.get(position).getOrdernum());
						bundle.putString("realOrderNum", cancelRecordList.get(position).getRealOrderNum());
						bundle.putInt("status", currentIndex);
						intent.putExtras(bundle);
						startActivity(intent);
					}
				
				}
			}
        });
	}
	
	/**
	 * 加载待退款预约单
	 * @param jsonArray
	 */
	private void loadWaitPayment(JSONArray jsonArray) {
		// One model per array element; tv_total shows the current totalPrice, and the total row
		// stays hidden in both branches.
		arrayErrorPayModels = analysisErrPayJson(jsonArray) ;
		if (arrayErrorPayModels.size() > 0) {
			tv_total.setText(String.valueOf(totalPrice));
			priceLayout.setVisibility(View.GONE);
			noWaitRecordTv.setVisibility(View.GONE);
			lvWaitPaymentOrderList.setVisibility(View.VISIBLE);
		
		} else {
			noWaitRecordTv.setVisibility(View.VISIBLE);
			priceLayout.setVisibility(View.GONE);
			lvWaitPaymentOrderList.setVisibility(View.GONE);
		}
	}

	@Override
	protected void initData() {
		// Starts the total at "0" before any response arrives.
		tv_total.setText("0");
	}

	@Override
	protected UriParameter initRequestParameter(Object arg) {
		UriParameter param = new UriParameter();
		// Going through String.valueOf accepts an Integer or a numeric String; an unknown type
		// adds nothing and returns empty parameters.
		int type=Integer.parseInt(String.valueOf(arg)) ;
		switch(type){
		
		case 606:
			// 查询即刻扣开单明细
			param.add("hospitalid", 2000002);
			param.add("userid", userID);
			break;
		case 612:
			// 退款预约单查询
			param.add("userid", userID);
			break;
		case 114:
			// 缴费记录查询
			param.add("userid", userID);
			// memberid joins the app ID and the user ID with an underscore, so app ID "X" and
			// userid "7" give "X_7".
			param.add("memberid", AppParameters.getAPPID() + "_" + userID);
			break;
		}
		return param ;
	}

	/**
	 * 解析 待提交错误缴费退款的接口返回
	 * @param jsonArray
	 * @return
	 */
	private ArrayList<ErrorPayModel> analysisErrPayJson(JSONArray jsonArray){
		ArrayList<ErrorPayModel> array = new ArrayList<ErrorPayModel>() ;
		JSONObject mJsonObject;
		// 返回结果集合 
		int len = jsonArray.length() ;
		// 拼装返回对象，写到list集合中 
		for (int i = 0; i < len; i++) {
			// optJSONObject gives null for a non-object element, and that null still goes to
			// initModel, so each element yields one model and positions match list rows.
			mJsonObject = jsonArray.optJSONObject(i);
			ErrorPayModel mErrorPayModel = new ErrorPayModel();
			mErrorPayModel.initModel(mJsonObject);
			array.add(mErrorPayModel);
		}
		
		return array ;
	}
	
	/**
	 * Used both as the request code and as the result code the detail screen must return for a
	 * removal.
	 */
	private final int ACTIVITYREQUESTCODE = 107 ;
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
	
		super.onActivityResult(requestCode, resultCode, data);
		
		// Both codes must equal 107; any other result leaves the list untouched.
		if(requestCode==ACTIVITYREQUESTCODE&&resultCode==ACTIVITYREQUESTCODE){
			ErrorPayModel mErrorPayModel = (ErrorPayModel)data.getSerializableExtra("DETAILERRPAYMODEL") ;
			if(mErrorPayModel!=null){
				// 先找到这个数据，然后移除这个数据，做界面刷新
				for(ErrorPayModel mModel : arrayErrorPayModels){
					// An entry matches only when both cupsqid and ylordernum are equal; only the
					// first match is removed.
					if(mModel.getCupsqid().equals(mErrorPayModel.getCupsqid())&&mModel.getYlordernum().equals(mErrorPayModel.getYlordernum())){
						arrayErrorPayModels.remove(mModel) ;
						// Leaving the for-each right after remove stops the iterator from
						// continuing over the changed list, which would throw
						// ConcurrentModificationException.
						break ;
					}
				}
				if(mErrorPayAdapter!=null){
					// The adapter gets the same list again before notifyDataSetChanged so its rows
					// reflect the removal.
					mErrorPayAdapter.setArrayErrorPayModel(arrayErrorPayModels);
					mErrorPayAdapter.notifyDataSetChanged();
				}
			}
		}
	}
}
