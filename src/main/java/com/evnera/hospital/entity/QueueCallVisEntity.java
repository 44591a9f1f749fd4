/*
 * Holds one entry of today's visit queue: department, doctor, the patient's own number and the
 * waiting count, all kept as strings. getList turns the reply's inf array into entries, keeping
 * the array's order.
 */
package com.evnera.hospital.entity;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 当天的就诊排队信息（请求码 504）
 */
public class QueueCallVisEntity {
	private String deptname;
	private String doctorname;
	private String mynum;
	private String frontWaiting;

	public QueueCallVisEntity(JSONObject json) {
		deptname = json.optString("deptname");
		doctorname = json.optString("doctorname");
		mynum = json.optString("mynum");
		// frontWaiting is read with a camel-case key, unlike the lower-case keys beside it. It
		// stays a string even when it holds a number.
		frontWaiting = json.optString("frontWaiting");
	}

	/**
	 * 从 504 的返回中取出排队列表，没有 inf 时为空列表
	 */
	public static List<QueueCallVisEntity> getList(JSONObject reply) {
		List<QueueCallVisEntity> list = new ArrayList<QueueCallVisEntity>();
		JSONArray inf = reply.optJSONArray("inf");
		for (int i = 0; inf != null && i < inf.length(); i++) {
			list.add(new QueueCallVisEntity(inf.optJSONObject(i)));
		}
		return list;
	}

	public String getDeptname() {
		return deptname;
	}

	public String getDoctorname() {
		return doctorname;
	}

	public String getMynum() {
		return mynum;
	}

	public String getFrontWaiting() {
		return frontWaiting;
	}
}
