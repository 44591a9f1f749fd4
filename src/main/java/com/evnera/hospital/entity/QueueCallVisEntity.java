package com.evnera.hospital.entity;

import java.util.List;

import org.json.JSONObject;

public class QueueCallVisEntity {
	public static List<QueueCallVisEntity> getList(JSONObject reply) {
		return null;
	}

	public String getFrontWaiting() {
		return null;
	}

	public String getDoctorname() {
		return null;
	}
}
