/*
 * Holds one patient registered under the account, read field by field from JSON. Each missing key
 * gives "", or 0 for defaultnum. getList turns a reply's inf array into these objects, and
 * isDefault tells whether an entry is the default patient.
 */
package com.evnera.hospital.entity;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 账号下的一位就诊人（请求 118 的 inf 中的一项）
 */
public class PatientInfo {
	private String patientid;
	private String patientname;
	private String mobile;
	private String idcard;
	private String gender;
	private String address;
	private String email;
	private String socialsecuritycard;
	private String healthycard;
	private String citizzencard;
	private String defaultpatientcard;
	/** 1 为默认就诊人 */
	private int defaultnum;

	public PatientInfo(JSONObject json) {
		patientid = json.optString("patientid");
		patientname = json.optString("patientname");
		mobile = json.optString("mobile");
		idcard = json.optString("idcard");
		gender = json.optString("gender");
		address = json.optString("address");
		email = json.optString("email");
		socialsecuritycard = json.optString("socialsecuritycard");
		healthycard = json.optString("healthycard");
		// The JSON key is spelled citizzencard, so the lookup must use it exactly as written.
		citizzencard = json.optString("citizzencard");
		defaultpatientcard = json.optString("defaultpatientcard");
		defaultnum = json.optInt("defaultnum");
	}

	/**
	 * 从 118 的返回中取出就诊人列表（默认就诊人在前）
	 */
	public static List<PatientInfo> getList(JSONObject reply) {
		List<PatientInfo> list = new ArrayList<PatientInfo>();
		JSONArray inf = reply.optJSONArray("inf");
		// Entries keep the order of the inf array. A reply without inf gives an empty list.
		for (int i = 0; inf != null && i < inf.length(); i++) {
			list.add(new PatientInfo(inf.optJSONObject(i)));
		}
		return list;
	}

	public String getPatientid() {
		return patientid;
	}

	public String getPatientname() {
		return patientname;
	}

	public String getMobile() {
		return mobile;
	}

	public String getIdcard() {
		return idcard;
	}

	public String getGender() {
		return gender;
	}

	public String getAddress() {
		return address;
	}

	public String getEmail() {
		return email;
	}

	public String getSocialsecuritycard() {
		return socialsecuritycard;
	}

	public String getHealthycard() {
		return healthycard;
	}

	public String getCitizzencard() {
		return citizzencard;
	}

	public String getDefaultpatientcard() {
		return defaultpatientcard;
	}

	public boolean isDefault() {
		// Only exactly 1 counts as default. A 0, any other number or a missing key means not
		// default.
		return defaultnum == 1;
	}
}
