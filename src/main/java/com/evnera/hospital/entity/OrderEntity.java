package com.evnera.hospital.entity;

import com.evnera.hospital.parameter.UriParameter;

public class OrderEntity {
	public UriParameter createParameters() {
		return null;
	}
}
