package com.evnera.hospital.entity;

import android.content.Context;

import java.util.ArrayList;

import org.json.JSONArray;

public class PaymentEntity {
	public int getState() {
		return 0;
	}

	public double getPrice() {
		return 0;
	}

	public String getOrdernum() {
		return null;
	}

	public String getRealOrderNum() {
		return null;
	}

	public String getPaydate() {
		return null;
	}

	public String getFeeForm() {
		return null;
	}

	public static ArrayList<PaymentEntity> setJSONtoPaymentEntityList(Context context, JSONArray array) {
		return null;
	}
}
