package com.evnera.hospital;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.evnera.hospital.util.CardIDUtil;
import com.evnera.hospital.util.DataVerifyUtil;

import org.junit.Test;

/** The ID check digit and mobile number rules PatientAddActivity relies on. */
public class PatientRulesTest {
	@Test
	public void idCheckDigitAndMobileNumber() {
		CardIDUtil ids = new CardIDUtil();
		assertTrue(ids.cardVerification("440304199001011233"));
		assertTrue(ids.cardVerification("11010519491231002X"));
		assertTrue(ids.cardVerification("11010519491231002x"));
		assertFalse(ids.cardVerification("440304199001011234")); // wrong check digit
		assertFalse(ids.cardVerification("4403041990010112"));   // too short
		assertFalse(ids.cardVerification("44030419900101A233")); // letter in the body

		assertTrue(DataVerifyUtil.isMobileNo("13912345678"));
		assertFalse(DataVerifyUtil.isMobileNo("12912345678")); // 1 then 2
		assertFalse(DataVerifyUtil.isMobileNo("1391234567"));  // 10 digits
		assertFalse(DataVerifyUtil.isMobileNo("139123456789"));
	}
}
