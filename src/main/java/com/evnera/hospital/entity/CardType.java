/*
 * Holds one card type as a key/value pair. getList builds the whole list from a reply's inf array.
 */
package com.evnera.hospital.entity;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 诊疗卡类型（请求 126 的 inf：[{key, value}]）
 */
public class CardType {
	private String key;
	private String value;

	public CardType(JSONObject json) {
		key = json.optString("key");
		value = json.optString("value");
	}

	public String getKey() {
		return key;
	}

	public String getValue() {
		return value;
	}

	/**
	 * 从 126 的返回中取出卡类型列表
	 */
	public static List<CardType> getList(JSONObject reply) {
		List<CardType> list = new ArrayList<CardType>();
		JSONArray inf = reply.optJSONArray("inf");
		// A reply without an inf array gives an empty list. Otherwise the entries keep the order
		// of the array.
		for (int i = 0; inf != null && i < inf.length(); i++) {
			list.add(new CardType(inf.optJSONObject(i)));
		}
		return list;
	}
}
