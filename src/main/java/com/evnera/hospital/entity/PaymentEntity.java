/*
 * Holds one payment record read from JSON: its state, its price in yuan, its two order numbers,
 * its pay date and its fee form. The static parser turns a JSON array into a list of these
 * records.
 */
package com.evnera.hospital.entity;

import android.content.Context;

import com.evnera.hospital.util.ClientLogUtil;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 缴费记录（请求码 114）：state 0 已缴费，1 待缴费，2 已退费
 */
public class PaymentEntity {
	private static final String TAG = "PaymentEntity";

	private int state;
	/** 金额（元） */
	private double price;
	private String ordernum;
	private String realOrderNum;
	private String paydate;
	private String feeForm;

	public PaymentEntity(JSONObject json) {
		// A missing state is read as 0, the same value as a paid record.
		state = json.optInt("state");
		price = json.optDouble("price", 0);
		ordernum = json.optString("ordernum");
		realOrderNum = json.optString("realordernum");
		paydate = json.optString("paydate");
		feeForm = json.optString("feeform");
	}

	public int getState() {
		return state;
	}

	public double getPrice() {
		return price;
	}

	public String getOrdernum() {
		return ordernum;
	}

	public String getRealOrderNum() {
		return realOrderNum;
	}

	public String getPaydate() {
		return paydate;
	}

	public String getFeeForm() {
		return feeForm;
	}

	/**
	 * 解析缴费记录列表，跳过不是对象的元素
	 */
	public static ArrayList<PaymentEntity> setJSONtoPaymentEntityList(Context context, JSONArray array) {
		ArrayList<PaymentEntity> list = new ArrayList<PaymentEntity>();
		// A null array gives an empty list. Elements that are not objects are dropped, so the list
		// can be shorter than the array.
		for (int i = 0; array != null && i < array.length(); i++) {
			JSONObject json = array.optJSONObject(i);
			if (json != null) {
				list.add(new PaymentEntity(json));
			}
		}
		// Logs the parsed count at info level. For example, a 4-element array holding 3 objects
		// logs 3.
		ClientLogUtil.i(TAG, "payment records: " + list.size());
		return list;
	}
}
