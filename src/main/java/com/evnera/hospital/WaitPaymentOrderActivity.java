package com.evnera.hospital;

import android.os.Bundle;
import com.evnera.hospital.entity.AutoPaymentEntity;

public class WaitPaymentOrderActivity extends android.app.Activity {
	public static AutoPaymentEntity autoPayment;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
}
