package com.evnera.hospital.entity;

public class PatientInfo {
	public String getPatientname() {
		return null;
	}

	public String getPatientid() {
		return null;
	}
}
