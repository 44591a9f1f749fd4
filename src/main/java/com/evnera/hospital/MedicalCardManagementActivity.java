package com.evnera.hospital;

import android.os.Bundle;
import com.evnera.hospital.entity.PatientInfo;

import java.util.List;

public class MedicalCardManagementActivity extends android.app.Activity {
	public static List<PatientInfo> list;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
}
