/*
 * Exercises patient management, medical cards and default-card selection through the app's
 * screens. It uses post both to set up data and to read back what the screens sent. Each test
 * signs in with its own phone number, adds the account's default patient, and opens screens from a
 * newly built PersonalCenterActivity. A screen started by a tap is rebuilt from its started intent
 * with start. Results flow back to the caller with returnResult, which is what makes the lists
 * reload. Asynchronous loads are awaited with waitFor before any count or text is read.
 */
package com.evnera.hospital;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.evnera.hospital.entity.UserEntity;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** Patients, medical cards and the default-card picker, against the stub server. */
@RunWith(RobolectricTestRunner.class)
public class PatientsTest extends ServerTestSupport {
	/**
	 * ID_1 belongs to the default patient and ID_2 to the patient added later.
	 */
	private static final String ID_1 = "440304199001011233";
	private static final String ID_2 = "310115198506123454";

	/** Signs in and adds the account's default patient (104), with a card when one is given. */
	private String signInWithDefaultPatient(String phone, String card) throws Exception {
		// The userid that signIn leaves in UserEntity is what the 104 request is keyed to.
		signIn(phone, "secret1");
		// The patientid is empty, and defaultpatientcard is either empty or the card passed in.
		post(104, "userid", UserEntity.getInstance().getInfo().getUserid(), "patientid", "", "patientname", "王芳",
				"mobile", phone, "idcard", ID_1, "gender", "0", "address", "", "email", "", "socialsecuritycard", "",
				"healthycard", "", "citizzencard", "", "defaultpatientcard", card, "patientcardtype", "97");
		return phone;
	}

	/** Opens a screen of the personal centre by tapping its row. */
	private <T extends Activity> T openFromCenter(int row, Class<T> type) {
		// A new centre is built on each call, so every screen opens from a fresh
		// PersonalCenterActivity rather than one shared across the test.
		PersonalCenterActivity center = Robolectric.buildActivity(PersonalCenterActivity.class).setup().get();
		center.findViewById(row).performClick();
		Intent intent = shadowOf(center).getNextStartedActivity();
		assertEquals(type.getName(), intent.getComponent().getClassName());
		// The target is built from the captured intent, so any extras the centre put on it reach
		// the new screen.
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	private static <T extends Activity> T start(Activity from, Class<T> type) {
		// Takes the next intent started by from, so the tap that starts the screen must come just
		// before this call.
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertEquals(type.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	private static void returnResult(Activity caller, Activity callee) {
		// Feeds the intent the caller started for a result back to it, with the result code and
		// data the callee set, driving the caller's result handling as the system would.
		Intent sent = shadowOf(caller).getNextStartedActivityForResult().intent;
		shadowOf(caller).receiveResult(sent, shadowOf(callee).getResultCode(), shadowOf(callee).getResultIntent());
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private static void type(Activity a, int id, String value) {
		((EditText) a.findViewById(id)).setText(value);
	}

	@Test
	public void managePatients() throws Exception {
		signInWithDefaultPatient("13900000001", "");
		PatientManageActivity manage = openFromCenter(R.id.rl_patient_management, PatientManageActivity.class);
		ListView list = (ListView) manage.findViewById(R.id.lv_patientList);
		// One row means only the default patient added at sign-in.
		waitFor(() -> list.getAdapter().getCount() == 1);

		manage.findViewById(R.id.btn_add).performClick();
		PatientAddActivity add = start(manage, PatientAddActivity.class);
		type(add, R.id.et_name, "李明");
		// This number differs from ID_2 only in its last character, the check digit, so the submit
		// must stop on the ID field with idcard_error.
		type(add, R.id.et_pid, "310115198506123455");
		add.findViewById(R.id.tv_submit).performClick();
		assertEquals(add.getString(R.string.idcard_error), ((EditText) add.findViewById(R.id.et_pid)).getError().toString());
		type(add, R.id.et_pid, ID_2);
		// A mobile number with 2 as its second digit fails the mobile rule, so the next submit
		// stops on the phone field.
		type(add, R.id.et_phone, "12912345678");
		add.findViewById(R.id.tv_submit).performClick();
		assertEquals(add.getString(R.string.mobile_error), ((EditText) add.findViewById(R.id.et_phone)).getError().toString());
		type(add, R.id.et_phone, "13912345678");

		// the card field asks for the card types (126) and takes the number from the dialog
		add.findViewById(R.id.et_diagnosis_card).requestFocus();
		// The dialog's spinner is filled from the card types, so the wait also requires the
		// spinner to exist before the dialog is used.
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null
				&& ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.spinner_type) != null);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		Spinner types = (Spinner) dialog.findViewById(R.id.spinner_type);
		assertEquals("就诊卡", types.getAdapter().getItem(1));
		types.setSelection(1);
		((EditText) dialog.findViewById(R.id.et_card_num)).setText("30000001");
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Running the main looper's pending tasks lets the dialog's result reach the card field
		// before the field is read.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("30000001", text(add, R.id.et_diagnosis_card));
		// a type whose number is rejected does not replace the type of the number chosen
		ShadowAlertDialog.reset();
		add.findViewById(R.id.et_diagnosis_card).requestFocus();
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null
				&& ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.spinner_type) != null);
		dialog = ShadowAlertDialog.getLatestAlertDialog();
		((Spinner) dialog.findViewById(R.id.spinner_type)).setSelection(2);
		((EditText) dialog.findViewById(R.id.et_card_num)).setText("123");
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();

		// A submit that passes checks finishes with RESULT_OK; returning that result makes the
		// manage screen reload, so two rows are expected.
		add.findViewById(R.id.tv_submit).performClick();
		waitFor(add::isFinishing);
		assertEquals(Activity.RESULT_OK, shadowOf(add).getResultCode());
		returnResult(manage, add);
		waitFor(() -> list.getAdapter().getCount() == 2);

		// a tap on the second patient opens it for editing (107)
		shadowOf(list).performItemClick(1);
		PatientAddActivity edit = start(manage, PatientAddActivity.class);
		assertEquals(ID_2, text(edit, R.id.et_pid));
		assertEquals("30000001", text(edit, R.id.tv_diagnosis_card_num));
		type(edit, R.id.et_name, "李明明");
		edit.findViewById(R.id.tv_submit).performClick();
		waitFor(edit::isFinishing);
		// 118 is read back directly; index 1 is the added patient, whose card number and type
		// still come from the first dialog, not the rejected second one.
		JSONArray patients = post(118, "userid", UserEntity.getInstance().getInfo().getUserid()).getJSONArray("inf");
		assertEquals("李明明", patients.getJSONObject(1).getString("patientname"));
		assertEquals("30000001", patients.getJSONObject(1).getString("defaultpatientcard"));
		assertEquals("97", patients.getJSONObject(1).getString("patientcardtype"));

		// the default patient, added in this sign-in, has its own edit screen, which changes it (105)
		shadowOf(list).performItemClick(0);
		// Index 0, the default patient, opens a different screen class from the other patients.
		PersonSeekingMedicalServiceEditActivity own = start(manage, PersonSeekingMedicalServiceEditActivity.class);
		assertEquals("王芳", text(own, R.id.et_name));
		assertEquals(ID_1, text(own, R.id.et_pid));
		type(own, R.id.et_name, "王芳芳");
		own.findViewById(R.id.tv_submit).performClick();
		waitFor(own::isFinishing);
		patients = post(118, "userid", UserEntity.getInstance().getInfo().getUserid()).getJSONArray("inf");
		// Still two patients after saving, so this screen changed the default patient instead of
		// adding one.
		assertEquals(2, patients.length());
		assertEquals("王芳芳", patients.getJSONObject(0).getString("patientname"));
	}

	@Test
	public void manageMedicalCards() throws Exception {
		signInWithDefaultPatient("13900000002", "");
		MedicalCardManagementActivity cards = openFromCenter(R.id.rl_card_management, MedicalCardManagementActivity.class);
		ListView list = (ListView) cards.findViewById(R.id.listview);
		waitFor(() -> list.getAdapter().getCount() == 1);
		// A row view is created from the adapter and its add button clicked, since the row's
		// button is reachable only through a created view.
		list.getAdapter().getView(0, null, list).findViewById(R.id.btn_add).performClick();
		AddMedicalCardActivity add = start(cards, AddMedicalCardActivity.class);
		assertEquals("王芳", text(add, R.id.tv_name));
		Spinner types = (Spinner) add.findViewById(R.id.sp_card_type);
		// The spinner must hold all four card types before a selection can be made.
		waitFor(() -> types.getAdapter() != null && types.getAdapter().getCount() == 4);

		// no type, no number, a short number: refused before sending
		add.findViewById(R.id.tv_submit).performClick();
		// The checks run in order: type, then an empty number, then length; seven digits are
		// refused here and eight are accepted below.
		assertEquals(add.getString(R.string.choice_loadings), ShadowToast.getTextOfLatestToast());
		types.setSelection(1);
		add.findViewById(R.id.tv_submit).performClick();
		assertEquals(add.getString(R.string.choice_ip_num), ShadowToast.getTextOfLatestToast());
		type(add, R.id.et_card_no, "2024001");
		add.findViewById(R.id.tv_submit).performClick();
		assertEquals(add.getString(R.string.ip_unm_maximum), ShadowToast.getTextOfLatestToast());

		type(add, R.id.et_card_no, "20240001");
		add.findViewById(R.id.tv_submit).performClick();
		waitFor(add::isFinishing);
		returnResult(cards, add);
		// After the result returns, the list reloads and row 0 shows the new card number.
		waitFor(() -> "20240001".equals(((TextView) list.getAdapter().getView(0, null, list)
				.findViewById(R.id.tv_card_no)).getText().toString()));

		// the same number again is refused by the server and the screen stays
		list.getAdapter().getView(0, null, list).findViewById(R.id.btn_add).performClick();
		AddMedicalCardActivity again = start(cards, AddMedicalCardActivity.class);
		Spinner types2 = (Spinner) again.findViewById(R.id.sp_card_type);
		waitFor(() -> types2.getAdapter() != null && types2.getAdapter().getCount() == 4);
		types2.setSelection(1);
		type(again, R.id.et_card_no, "20240001");
		// Earlier toasts are cleared so the wait stops only on the server's refusal of the
		// duplicate.
		ShadowToast.reset();
		again.findViewById(R.id.tv_submit).performClick();
		waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
		assertFalse(again.isFinishing());
	}

	@Test
	public void chooseDefaultCard() throws Exception {
		// The default patient starts with card 20240001, and a second card is added for it with
		// 109, so the picker should list two.
		String phone = signInWithDefaultPatient("13900000003", "20240001");
		String userid = UserEntity.getInstance().getInfo().getUserid();
		String patientid = post(118, "userid", userid).getJSONArray("inf").getJSONObject(0).getString("patientid");
		post(109, "patientid", patientid, "cardid", "", "cards", "20240002", "hospital", "", "patientcardtype", "98");

		PersonalDetailEditActivity detail = openFromCenter(R.id.rl_personal_info, PersonalDetailEditActivity.class);
		// The detail screen loads the default card asynchronously.
		waitFor(() -> "20240001".equals(text(detail, R.id.tv_default_diagnosis_card)));
		detail.findViewById(R.id.tv_default_diagnosis_card).performClick();
		SelDefaultMedicalCardActivity picker = start(detail, SelDefaultMedicalCardActivity.class);
		ListView cards = (ListView) picker.findViewById(R.id.lv_content);
		waitFor(() -> cards.getAdapter().getCount() == 2);
		// The row is picked by its text, so the order in which the two cards are listed does not
		// matter.
		shadowOf(cards).clickFirstItemContainingText("20240002");
		waitFor(picker::isFinishing);
		returnResult(detail, picker);
		assertEquals("20240002", text(detail, R.id.tv_default_diagnosis_card));
		// The server record changes too, not just the text on screen.
		assertEquals("20240002", post(118, "userid", userid).getJSONArray("inf").getJSONObject(0).getString("defaultpatientcard"));

		// the same picker from a patient being edited
		post(106, "userid", userid, "patientname", "李明", "mobile", phone, "idcard", ID_2, "gender", "1", "address", "",
				"socialsecuritycard", "", "healthycard", "", "citizzencard", "", "email", "", "defaultpatientcard", "30000001",
				"patientcardtype", "97");
		// The patient created with 106 is expected at index 1 of 118, and its second card is added
		// on the next line.
		String other = post(118, "userid", userid).getJSONArray("inf").getJSONObject(1).getString("patientid");
		post(109, "patientid", other, "cardid", "", "cards", "30000002", "hospital", "", "patientcardtype", "97");
		PatientManageActivity manage = openFromCenter(R.id.rl_patient_management, PatientManageActivity.class);
		ListView patients = (ListView) manage.findViewById(R.id.lv_patientList);
		waitFor(() -> patients.getAdapter().getCount() == 2);
		shadowOf(patients).performItemClick(1);
		PatientAddActivity edit = start(manage, PatientAddActivity.class);
		edit.findViewById(R.id.ly_diagnosis_card).performClick();
		SelDefaultMedicalCardActivity picker2 = start(edit, SelDefaultMedicalCardActivity.class);
		// The picker shows the edited patient's name, so it was opened for that patient and not
		// the default one.
		assertEquals("李明", text(picker2, R.id.tv_patient_name));
		ListView cards2 = (ListView) picker2.findViewById(R.id.lv_content);
		waitFor(() -> cards2.getAdapter().getCount() == 2);
		shadowOf(cards2).clickFirstItemContainingText("30000002");
		waitFor(picker2::isFinishing);
		returnResult(edit, picker2);
		assertEquals("30000002", text(edit, R.id.tv_diagnosis_card_num));
		// back from the edited patient tells the list to reload
		edit.findViewById(R.id.tv_back).performClick();
		// Leaving through back still reports RESULT_OK and finishes the screen.
		assertEquals(Activity.RESULT_OK, shadowOf(edit).getResultCode());
		assertTrue(edit.isFinishing());
	}
}
