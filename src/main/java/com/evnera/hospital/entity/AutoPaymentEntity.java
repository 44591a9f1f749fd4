/*
 * Reads one unpaid bill from JSON. A missing key gives "" for the text fields and 0 for the total.
 */
package com.evnera.hospital.entity;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 一张待缴费的诊间账单（请求码 606），金额单位为分
 */
public class AutoPaymentEntity {
	private String orderid;
	private int totalfee;
	private String billdate;
	private JSONArray bills;

	public AutoPaymentEntity(JSONObject json) {
		orderid = json.optString("orderid");
		totalfee = json.optInt("totalfee");
		billdate = json.optString("billdate");
		bills = json.optJSONArray("bills");
		// A missing or non-array bills value becomes an empty array, so getBills never returns
		// null and callers can loop over it without a check.
		if (bills == null) {
			bills = new JSONArray();
		}
	}

	public String getOrderid() {
		return orderid;
	}

	public int getTotalfee() {
		return totalfee;
	}

	public String getBilldate() {
		return billdate;
	}

	/** 按费用类型分的账单：orderTypeName、billSelfFee、items */
	public JSONArray getBills() {
		return bills;
	}
}
