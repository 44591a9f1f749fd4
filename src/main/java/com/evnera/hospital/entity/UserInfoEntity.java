/*
 * Holds the user's profile, read once from JSON and then editable through setters. UserEntity
 * hands out this same object, so a setter call changes what every holder sees. Each missing key
 * gives "".
 */
package com.evnera.hospital.entity;

import org.json.JSONObject;

/**
 * 用户资料（默认就诊人）
 */
public class UserInfoEntity {
	private String accId;
	private String userid;
	private String patientid;
	private String name;
	private String mobile;
	private String idCard;
	private String email;
	private String socialSecurity;
	private String healthyCard;
	private String citizenCard;
	private String defaultPatientCard;
	private String address;

	public UserInfoEntity(JSONObject json) {
		// The account id comes from the accid key and has no setter, so it changes only when a new
		// object is built from JSON.
		accId = json.optString("accid");
		userid = json.optString("userid");
		patientid = json.optString("patientid");
		// The name field is read from the patientname key.
		name = json.optString("patientname");
		mobile = json.optString("mobile");
		idCard = json.optString("idcard");
		email = json.optString("email");
		socialSecurity = json.optString("socialsecuritycard");
		healthyCard = json.optString("healthycard");
		// The key is read as citizzencard, spelled exactly so.
		citizenCard = json.optString("citizzencard");
		defaultPatientCard = json.optString("defaultpatientcard");
		address = json.optString("address");
	}

	public String getAccId() {
		return accId;
	}

	public String getUserid() {
		return userid;
	}

	public void setUserid(String userid) {
		this.userid = userid;
	}

	public String getPatientid() {
		return patientid;
	}

	public void setPatientid(String patientid) {
		this.patientid = patientid;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getMobile() {
		return mobile;
	}

	public void setMobile(String mobile) {
		this.mobile = mobile;
	}

	public String getIdCard() {
		return idCard;
	}

	public void setIdCard(String idCard) {
		this.idCard = idCard;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public String getSocialSecurity() {
		return socialSecurity;
	}

	public void setSocialSecurity(String socialSecurity) {
		this.socialSecurity = socialSecurity;
	}

	public String getHealthyCard() {
		return healthyCard;
	}

	public void setHealthyCard(String healthyCard) {
		this.healthyCard = healthyCard;
	}

	public String getCitizenCard() {
		return citizenCard;
	}

	public void setCitizenCard(String citizenCard) {
		this.citizenCard = citizenCard;
	}

	public String getDefaultPatientCard() {
		return defaultPatientCard;
	}

	public void setDefaultPatientCard(String defaultPatientCard) {
		this.defaultPatientCard = defaultPatientCard;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}
}
