package com.evnera.hospital.entity;

import java.util.List;

import org.json.JSONObject;

public class CardType {
	public String getKey() {
		return null;
	}

	public String getValue() {
		return null;
	}

	public static List<CardType> getList(JSONObject reply) {
		return null;
	}
}
