package com.evnera.hospital;

import android.os.Bundle;
import com.evnera.hospital.entity.OrderEntity;

public class FillInAppointmentInfoActivity extends android.app.Activity {
	public static OrderEntity orderEntity;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
}
