/*
 * Stores request parameters as two parallel lists, so index i in keys pairs with index i in
 * values.
 */
package com.evnera.hospital.parameter;

import java.util.ArrayList;
import java.util.List;

/**
 * 请求参数：按加入顺序保存的键值对
 */
public class UriParameter {
	private List<String> keys = new ArrayList<String>();
	private List<Object> values = new ArrayList<Object>();

	public void add(String key, Object value) {
		// Duplicates are kept, not replaced, so adding the same key twice sends it twice. Values
		// stay as objects until RequestTask turns them into strings.
		keys.add(key);
		values.add(value);
	}

	public int size() {
		return keys.size();
	}

	public String getKey(int index) {
		return keys.get(index);
	}

	public Object getValue(int index) {
		return values.get(index);
	}
}
