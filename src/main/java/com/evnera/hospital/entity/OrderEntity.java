/*
 * Pairs the chosen schedule entry (plan) with a patient and turns the two into booking request
 * parameters.
 */
package com.evnera.hospital.entity;

import com.evnera.hospital.parameter.UriParameter;

import org.json.JSONObject;

/**
 * 正在预约的挂号单：所选号源和就诊人
 */
public class OrderEntity {

	private JSONObject plan;
	private UserInfoEntity patient;

	public OrderEntity(JSONObject plan, UserInfoEntity patient) {
		this.plan = plan;
		this.patient = patient;
	}

	/**
	 * 预约请求（602）的参数
	 */
	public UriParameter createParameters() {
		// The parameters are added in this order, and UriParameter keeps that order, so the form
		// body lists the fields the same way. userid is filled from the account id, not from
		// getUserid. Missing plan keys are sent as empty strings and a missing fee as 0. Both plan
		// and patient must be non-null.
		UriParameter parameters = new UriParameter();
		parameters.add("userid", patient.getAccId());
		parameters.add("patientid", patient.getPatientid());
		parameters.add("name", patient.getName());
		parameters.add("mobile", patient.getMobile());
		parameters.add("planid", plan.optString("planid"));
		parameters.add("deptid", plan.optString("deptid"));
		parameters.add("deptname", plan.optString("deptname"));
		parameters.add("doctorid", plan.optString("doctorid"));
		parameters.add("doctorname", plan.optString("doctorname"));
		parameters.add("planstarttime", plan.optString("planstarttime"));
		parameters.add("planstoptime", plan.optString("planstoptime"));
		parameters.add("fee", plan.optInt("fee"));
		return parameters;
	}
}
