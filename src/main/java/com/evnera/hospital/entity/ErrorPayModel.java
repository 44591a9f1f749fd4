package com.evnera.hospital.entity;

import java.io.Serializable;

import org.json.JSONObject;

public class ErrorPayModel implements Serializable {
	public void initModel(JSONObject json) {
	}

	public String getCupsqid() {
		return null;
	}

	public String getYlordernum() {
		return null;
	}
}
