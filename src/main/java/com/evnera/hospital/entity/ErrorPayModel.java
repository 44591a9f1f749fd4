/*
 * Holds one refund-pending prepayment. It is created empty and then filled by initModel. Because
 * it is Serializable, it can be passed in Intent extras.
 */
package com.evnera.hospital.entity;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * 待退款的预约支付（请求码 612）
 */
public class ErrorPayModel implements Serializable {
	private static final long serialVersionUID = 1L;

	/**
	 * The strings start as "", so the getters return empty text if initModel is never called or is
	 * given null.
	 */
	private String cupsqid = "";
	private String ylordernum = "";
	/** 金额（元） */
	private double price;
	private String paytime = "";
	private String name = "";

	/**
	 * 从 612 返回的一项读取；不是对象的项留空
	 */
	public void initModel(JSONObject json) {
		if (json == null) {
			return;
		}
		cupsqid = json.optString("cupsqid");
		ylordernum = json.optString("ylordernum");
		// A missing or non-numeric price is read as 0.
		price = json.optDouble("price", 0);
		paytime = json.optString("paytime");
		name = json.optString("name");
	}

	public String getCupsqid() {
		return cupsqid;
	}

	public String getYlordernum() {
		return ylordernum;
	}

	public double getPrice() {
		return price;
	}

	public String getPaytime() {
		return paytime;
	}

	public String getName() {
		return name;
	}
}
