/*
 * Drives the account screens under Robolectric: registering with a texted code, the profile form
 * shown after registering, password recovery and change, the personal centre and the
 * default-patient editors. Each test fills fields through small view helpers and clicks a control.
 * It then waits for the asynchronous outcome, such as a toast, a closed progress dialog, a
 * finishing activity or the static HomeActivity.loginFlag. Afterwards it checks the server's state
 * with direct post calls: 100 signs in, 101 registers, 102 updates a password, 103 asks for a code
 * and 118 lists a user's patients, and a res.st of 0 marks success. Each test uses its own phone
 * number.
 */
package com.evnera.hospital;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.evnera.hospital.entity.UserEntity;
import com.evnera.hospital.parameter.AppParameters;
import com.evnera.hospital.service.RemindService;
import com.evnera.hospital.util.Base64Util;

import java.lang.reflect.Field;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * post, waitFor, signIn, signOut, textedCode and the server field all come from ServerTestSupport.
 */
@RunWith(RobolectricTestRunner.class)
public class AccountTest extends ServerTestSupport {

	private static void type(Activity activity, int id, String text) {
		((EditText) activity.findViewById(id)).setText(text);
	}

	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	/**
	 * Reads the screen's private progressDialog field by reflection, so no accessor is needed on
	 * the activity.
	 */
	private static ProgressDialog progress(Activity owner) {
		try {
			// getDeclaredField searches only the runtime class itself, so a field declared in a
			// superclass would not be found and the test fails with an AssertionError.
			Field f = owner.getClass().getDeclaredField("progressDialog");
			f.setAccessible(true);
			return (ProgressDialog) f.get(owner);
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
	}

	private static String toastAfterClick(Activity activity, int id) {
		// Clears earlier toasts first, so the wait below can only end on a toast raised by this
		// click.
		ShadowToast.reset();
		activity.findViewById(id).performClick();
		// Only the latest toast is returned, so if one click raised two toasts, the first would
		// not be seen.
		waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
		return ShadowToast.getTextOfLatestToast();
	}

	/** Asks for a code (103) on the screen and returns the one the server texted to the phone. */
	private static String requestCode(Activity activity, String phone) throws Exception {
		type(activity, R.id.et_phone, phone);
		activity.findViewById(R.id.tv_receive_msg_identifying_code).performClick();
		// The request counts as finished once the progress dialog closes. The code is then read on
		// the server side, because the app is not sent it.
		waitFor(() -> !progress(activity).isShowing());
		return server.sentCode(phone);
	}

	/**
	 * Leaves the phone field as it is, so callers set it first, either through requestCode or
	 * through type.
	 */
	private static void typePasswords(Activity activity, String code, String pwd, String again) {
		type(activity, R.id.et_msg_identifying_code, code);
		type(activity, R.id.et_pwd, pwd);
		type(activity, R.id.et_pwd_again, again);
	}

	/**
	 * The success path: ask for a code, see the button disabled while it counts down, register,
	 * and be signed in on the profile screen.
	 */
	@Test
	public void registerGetsCodeCountsDownSignsInAndOpensProfile() throws Exception {
		RegisterActivity register = Robolectric.buildActivity(RegisterActivity.class).setup().get();
		String code = requestCode(register, "13900000011");
		assertFalse(register.findViewById(R.id.tv_receive_msg_identifying_code).isEnabled());
		// Sleeping just over a second lets the countdown tick once. After that tick, the button
		// label is the again-prompt formatted with 59.
		Thread.sleep(1100);
		waitFor(() -> text(register, R.id.tv_receive_msg_identifying_code).equals(register.getString(R.string.tips_get_auth_code_again, 59)));

		typePasswords(register, code, "secret11", "secret11");
		register.findViewById(R.id.btn_register).performClick();
		// Registration finishes in the background, and the static loginFlag turning true shows
		// that the user was signed in as part of it.
		waitFor(() -> HomeActivity.loginFlag);

		// The profile screen must be started for a result, because its result is relayed below.
		Intent next = shadowOf(register).getNextStartedActivityForResult().intent;
		assertEquals(RegisterSuccessActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("13900000011", UserEntity.getInstance().getUsername());
		// Confirms on the server that the account was created with the MD5 of the typed password.
		assertEquals(0, post(100, "username", "13900000011", "password", Base64Util.MD5("secret11")).getJSONObject("res").getInt("st"));

		// the profile screen answers 1 when it closes, and the register screen hands that on
		shadowOf(register).receiveResult(next, 1, new Intent());
		assertTrue(register.isFinishing());
		assertEquals(1, shadowOf(register).getResultCode());
	}

	@Test
	public void registerChecksPhoneCodeAndPasswords() throws Exception {
		RegisterActivity register = Robolectric.buildActivity(RegisterActivity.class).setup().get();
		EditText phone = register.findViewById(R.id.et_phone);
		register.findViewById(R.id.tv_receive_msg_identifying_code).performClick();
		// An empty phone number only sets the not_null error on the field.
		assertEquals(register.getString(R.string.not_null), phone.getError().toString());
		type(register, R.id.et_phone, "1390000");
		register.findViewById(R.id.tv_receive_msg_identifying_code).performClick();
		// Seven digits fail the phone format check, which sets a different error.
		assertEquals(register.getString(R.string.ip_phone), phone.getError().toString());

		// the code is checked by the server, which does not send it back
		assertFalse(post(103, "mobile", "13900000012").getJSONObject("inf").has("code"));
		// A registration request carrying no code field is refused with st 1, so the code is
		// enforced by the server itself.
		assertEquals(1, post(101, "username", "13900000012", "password", "x", "mobile", "13900000012", "idcard", "",
				"actualname", "", "creditcard", "").getJSONObject("res").getInt("st"));
		String code = requestCode(register, "13900000012");
		// Picks a code that is sure to differ from the real one: 111111 when the texted code
		// happens to be 000000, and 000000 otherwise.
		typePasswords(register, "000000".equals(code) ? "111111" : "000000", "secret12", "secret12");
		toastAfterClick(register, R.id.btn_register);
		// The toast text is not checked. What matters is that sign-in still fails (st 1), so the
		// wrong code created no account.
		assertEquals(1, post(100, "username", "13900000012", "password", Base64Util.MD5("secret12")).getJSONObject("res").getInt("st"));
		// Three characters break the length rule and toast pw_length.
		typePasswords(register, code, "abc", "abc");
		assertEquals(register.getString(R.string.pw_length), toastAfterClick(register, R.id.btn_register));
		typePasswords(register, code, "secret12", "secret13");
		assertEquals(register.getString(R.string.pwd_not_equal_prompt), toastAfterClick(register, R.id.btn_register));
		// Changing the phone number after the code went to another number is refused with
		// tips_same_code_and_phone.
		type(register, R.id.et_phone, "13900000013");
		typePasswords(register, code, "secret12", "secret12");
		assertEquals(register.getString(R.string.tips_same_code_and_phone), toastAfterClick(register, R.id.btn_register));
		// None of the refused attempts signed anyone in.
		assertFalse(HomeActivity.loginFlag);
	}

	@Test
	public void registeringATakenPhoneShowsTheServersMessage() throws Exception {
		// Creates the account and then signs out, so the register screen starts with nobody signed
		// in.
		signIn("13900000014", "secret14");
		signOut();
		// Asks the server directly, with a valid texted code, for its message about a taken phone.
		// The screen must show exactly that text rather than a fixed string.
		String expected = post(101, "username", "13900000014", "password", "x", "mobile", "13900000014", "idcard", "",
				"actualname", "", "creditcard", "", "code", textedCode("13900000014")).getJSONObject("res").getString("msg");
		RegisterActivity register = Robolectric.buildActivity(RegisterActivity.class).setup().get();
		String code = requestCode(register, "13900000014");
		typePasswords(register, code, "secret15", "secret15");
		assertEquals(expected, toastAfterClick(register, R.id.btn_register));
		assertFalse(HomeActivity.loginFlag);
	}

	private static AlertDialog openCardDialog(RegisterSuccessActivity screen) {
		// Forgets earlier dialogs, so the wait can only pass on the dialog that this focus opens.
		ShadowAlertDialog.reset();
		// Focusing the card field, rather than clicking it, is what opens the card-type dialog.
		screen.findViewById(R.id.et_diagnosis_card).requestFocus();
		// The dialog must also contain spinner_type, so no other alert can satisfy the wait.
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null
				&& ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.spinner_type) != null);
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	private static void chooseCard(RegisterSuccessActivity screen, int type, String number) {
		AlertDialog dialog = openCardDialog(screen);
		((Spinner) dialog.findViewById(R.id.spinner_type)).setSelection(type);
		((EditText) dialog.findViewById(R.id.et_card_num)).setText(number);
		// The positive button checks the type and the number. A refusal toasts, and an accepted
		// pair fills the card field.
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Runs queued main-looper work, so the toast or field update is in place for the caller's
		// assertions.
		shadowOf(android.os.Looper.getMainLooper()).idle();
	}

	@Test
	public void profileAfterRegisteringChoosesACardAndStoresThePatient() throws Exception {
		String userid = signIn("13900000016", "secret16").getUserid();
		RegisterSuccessActivity screen = Robolectric.buildActivity(RegisterSuccessActivity.class).setup().get();
		// Submitting with empty fields toasts user_null before any card is chosen.
		assertEquals(screen.getString(R.string.user_null), toastAfterClick(screen, R.id.tv_submit));

		// Spinner position 0 is refused with select_medicare_type, even with an eight-digit
		// number.
		chooseCard(screen, 0, "12345678");
		assertEquals(screen.getString(R.string.select_medicare_type), ShadowToast.getTextOfLatestToast());
		// Seven digits at position 1 fail medicare_length, while eight digits at the same position
		// are accepted on the next line.
		chooseCard(screen, 1, "1234567");
		assertEquals(screen.getString(R.string.medicare_length), ShadowToast.getTextOfLatestToast());
		chooseCard(screen, 1, "12345678");
		assertEquals("12345678", text(screen, R.id.et_diagnosis_card));
		// a type with a rejected number is not kept: the number stays with the type it was chosen with
		chooseCard(screen, 2, "123");
		assertEquals(screen.getString(R.string.medicare_length), ShadowToast.getTextOfLatestToast());

		type(screen, R.id.et_name, "王小明");
		// The name and ID number are the only fields typed, and the card comes from the dialog.
		type(screen, R.id.et_pid, "11010519491231002X");
		screen.findViewById(R.id.tv_submit).performClick();
		// Saving is asynchronous, and finishing with result 1 is the signal that the patient was
		// stored.
		waitFor(screen::isFinishing);
		assertEquals(1, shadowOf(screen).getResultCode());
		JSONObject patient = post(118, "userid", userid).getJSONArray("inf").getJSONObject(0);
		assertEquals("王小明", patient.getString("patientname"));
		assertEquals("12345678", patient.getString("defaultpatientcard"));
		// The stored type is 97, which the server records for spinner position 1. This shows that
		// the refused position 2 was not kept.
		assertEquals("97", patient.getString("patientcardtype"));
		// The local UserEntity singleton gets the same name as the server.
		assertEquals("王小明", UserEntity.getInstance().getInfo().getName());
	}

	@Test
	public void forgottenPasswordIsResetAndSignsIn() throws Exception {
		signIn("13900000017", "oldpass17");
		signOut();
		ForgetPwdActivity forget = Robolectric.buildActivity(ForgetPwdActivity.class).setup().get();
		String code = requestCode(forget, "13900000017");
		// A wrong code toasts getback_pw_no.
		typePasswords(forget, "000000".equals(code) ? "111111" : "000000", "newpass17", "newpass17");
		assertEquals(forget.getString(R.string.getback_pw_no), toastAfterClick(forget, R.id.btn_register));
		// A bare 102 request with updateflag 0 is refused (st 1), and the old password still signs
		// in. So neither the wrong code nor that request changed the password.
		assertEquals(1, post(102, "username", "13900000017", "password", Base64Util.MD5("x"), "oldpassword", "",
				"updateflag", "0").getJSONObject("res").getInt("st"));
		assertEquals(0, post(100, "username", "13900000017", "password", Base64Util.MD5("oldpass17")).getJSONObject("res").getInt("st"));
		typePasswords(forget, code, "newpass17", "newpass18");
		assertEquals(forget.getString(R.string.pwd_not_equal_prompt), toastAfterClick(forget, R.id.btn_register));
		typePasswords(forget, code, "newpass17", "newpass17");
		// Matching passwords with the real code reset the password, toast change_password_ok and
		// close the screen.
		assertEquals(forget.getString(R.string.change_password_ok), toastAfterClick(forget, R.id.btn_register));
		assertTrue(forget.isFinishing());

		// Signing in through the login screen with the new password shows that the reset reached
		// the server.
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		type(login, R.id.et_phone, "13900000017");
		type(login, R.id.et_pwd, "newpass17");
		login.findViewById(R.id.ibtn_login).performClick();
		waitFor(login::isFinishing);
		assertTrue(HomeActivity.loginFlag);
	}

	@Test
	public void codeControlsComeBackAfterANetworkFailure() {
		String url = AppParameters.SERVER_URL;
		// Port 1 on the loopback address has nothing listening in this setup, so the code request
		// fails with a connection error.
		AppParameters.SERVER_URL = "http://127.0.0.1:1/";
		try {
			// Both screens share the code-request control and are held to the same behaviour.
			for (Class<? extends Activity> screenType : List.of(RegisterActivity.class, ForgetPwdActivity.class)) {
				Activity screen = Robolectric.buildActivity(screenType).setup().get();
				type(screen, R.id.et_phone, "13900000022");
				assertEquals(screen.getString(R.string.network_connect_failed_prompt),
						toastAfterClick(screen, R.id.tv_receive_msg_identifying_code));
				// After the failure the code button is enabled again, so it can be pressed once
				// more.
				assertTrue(screen.findViewById(R.id.tv_receive_msg_identifying_code).isEnabled());
			}
		} finally {
			// Restoring the static URL in finally keeps the tests that follow on the usual server,
			// even if an assertion here fails.
			AppParameters.SERVER_URL = url;
		}
	}

	/**
	 * Builds a fresh screen for each attempt with all three fields typed, and leaves the submit to
	 * the caller.
	 */
	private static ChangePwdActivity changePassword(String original, String next, String confirm) {
		ChangePwdActivity change = Robolectric.buildActivity(ChangePwdActivity.class).setup().get();
		type(change, R.id.et_original_pwd, original);
		type(change, R.id.et_new_pwd, next);
		type(change, R.id.et_confirm_pwd, confirm);
		return change;
	}

	@Test
	public void changePasswordChecksThenChangesItOnTheServer() throws Exception {
		signIn("13900000018", "oldpass18");
		ChangePwdActivity change = changePassword("oldpass18", "abc", "abc");
		// abc is too short and toasts new_pw.
		assertEquals(change.getString(R.string.new_pw), toastAfterClick(change, R.id.tv_submit));
		change = changePassword("oldpass18", "newpass18", "newpass19");
		assertEquals(change.getString(R.string.pwd_not_equal_prompt), toastAfterClick(change, R.id.tv_submit));
		change = changePassword("wrongpass", "newpass18", "newpass18");
		// A wrong original password toasts original_pwd_right_prompt.
		assertEquals(change.getString(R.string.original_pwd_right_prompt), toastAfterClick(change, R.id.tv_submit));

		change = changePassword("oldpass18", "newpass18", "newpass18");
		change.findViewById(R.id.tv_submit).performClick();
		waitFor(change::isFinishing);
		// The server now accepts the new password.
		assertEquals(0, post(100, "username", "13900000018", "password", Base64Util.MD5("newpass18")).getJSONObject("res").getInt("st"));

		// a second change checks the original against the password just set
		ChangePwdActivity again = changePassword("newpass18", "newpass19", "newpass19");
		// Succeeding here means the screen compared the original against newpass18, not against
		// oldpass18.
		again.findViewById(R.id.tv_submit).performClick();
		waitFor(again::isFinishing);
		assertEquals(0, post(100, "username", "13900000018", "password", Base64Util.MD5("newpass19")).getJSONObject("res").getInt("st"));
	}

	@Test
	public void personalCenterOpensItsScreensSharesAndLogsOut() throws Exception {
		signIn("13900000019", "secret19");
		PersonalCenterActivity center = Robolectric.buildActivity(PersonalCenterActivity.class).setup().get();
		assertEquals("13900000019", text(center, R.id.tv_name));
		// rows and screens are parallel arrays: rows[i] must open screens[i], so they must keep
		// the same length and order.
		int[] rows = { R.id.rl_personal_info, R.id.rl_password, R.id.rl_patient_management, R.id.rl_card_management,
				R.id.rl_consult_record, R.id.rl_register_record, R.id.rl_pay_record, R.id.rl_check_record, R.id.ibtn_more };
		Class<?>[] screens = { PersonalDetailEditActivity.class, ChangePwdActivity.class, PatientManageActivity.class,
				MedicalCardManagementActivity.class, ConsultActivity.class, MyRegisterNoRecordActivity.class,
				PaymentRecordActivity.class, TestReportActivity.class, MoreActivity.class };
		for (int i = 0; i < rows.length; i++) {
			center.findViewById(rows[i]).performClick();
			// getNextStartedActivity takes the intent off the queue, so each loop step sees only
			// what its own click started.
			assertEquals(screens[i].getName(), shadowOf(center).getNextStartedActivity().getComponent().getClassName());
		}
		center.findViewById(R.id.ibtn_share).performClick();
		// Sharing opens a system chooser rather than a fixed app.
		assertEquals(Intent.ACTION_CHOOSER, shadowOf(center).getNextStartedActivity().getAction());

		// The reminder flag is set to true first, so that logging out can be seen to clear it.
		center.getSharedPreferences("razzilhq", Activity.MODE_PRIVATE).edit().putBoolean("treat_is_alert", true).commit();
		center.findViewById(R.id.btn_exit).performClick();
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		// The exit button only opens the question. The user stays signed in until its positive
		// button is pressed.
		assertTrue(HomeActivity.loginFlag);
		ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitFor(() -> !HomeActivity.loginFlag);
		assertNull(UserEntity.getInstance().getInfo());
		// The read's default is true, so this false must have been written by logout rather than
		// come from a missing key.
		assertFalse(center.getSharedPreferences("razzilhq", Activity.MODE_PRIVATE).getBoolean("treat_is_alert", true));
		assertEquals(LoginActivity.class.getName(), shadowOf(center).getNextStartedActivity().getComponent().getClassName());
		// Logout also stops RemindService.
		assertEquals(RemindService.class.getName(),
				shadowOf(RuntimeEnvironment.getApplication()).getNextStoppedService().getComponent().getClassName());
		assertTrue(center.isFinishing());
	}

	@Test
	public void personalDetailsAddThenUpdateTheDefaultPatient() throws Exception {
		String userid = signIn("13900000020", "secret20").getUserid();
		PersonalDetailEditActivity edit = Robolectric.buildActivity(PersonalDetailEditActivity.class).setup().get();
		type(edit, R.id.et_name, "李四");
		type(edit, R.id.et_pid, "440106198507150019");
		// The first submit creates the default patient on the server.
		edit.findViewById(R.id.tv_submit).performClick();
		waitFor(edit::isFinishing);
		JSONObject patient = post(118, "userid", userid).getJSONArray("inf").getJSONObject(0);
		assertEquals("李四", patient.getString("patientname"));

		PersonalDetailEditActivity again = Robolectric.buildActivity(PersonalDetailEditActivity.class).setup().get();
		// The second screen loads the patient id into UserEntity in the background, and the wait
		// ends once that id is non-empty.
		waitFor(() -> !UserEntity.getInstance().getInfo().getPatientid().isEmpty());
		assertEquals(patient.getString("patientid"), UserEntity.getInstance().getInfo().getPatientid());
		assertEquals("李四", text(again, R.id.et_name));
		type(again, R.id.et_name, "李思");
		again.findViewById(R.id.tv_submit).performClick();
		waitFor(again::isFinishing);
		// There is still one patient, so the second submit updated the record instead of adding
		// one.
		assertEquals(1, post(118, "userid", userid).getJSONArray("inf").length());
		assertEquals("李思", post(118, "userid", userid).getJSONArray("inf").getJSONObject(0).getString("patientname"));
	}

	@Test
	public void defaultPatientScreenAddsThenUpdatesAndRefusesABlankName() throws Exception {
		String userid = signIn("13900000021", "secret21").getUserid();
		PersonSeekingMedicalServiceEditActivity edit = Robolectric.buildActivity(PersonSeekingMedicalServiceEditActivity.class).setup().get();
		// A blank name is refused with name_null_prompt.
		assertEquals(edit.getString(R.string.name_null_prompt), toastAfterClick(edit, R.id.tv_submit));
		type(edit, R.id.et_name, "赵六");
		edit.findViewById(R.id.tv_submit).performClick();
		waitFor(edit::isFinishing);
		String patientid = post(118, "userid", userid).getJSONArray("inf").getJSONObject(0).getString("patientid");

		// The patient id is put on the singleton by hand, so the next screen opens on that patient
		// and fills in its name.
		UserEntity.getInstance().getInfo().setPatientid(patientid);
		PersonSeekingMedicalServiceEditActivity again = Robolectric.buildActivity(PersonSeekingMedicalServiceEditActivity.class).setup().get();
		assertEquals("赵六", text(again, R.id.et_name));
		type(again, R.id.et_name, "赵七");
		type(again, R.id.et_diagnosis_card, "55556666");
		again.findViewById(R.id.tv_submit).performClick();
		waitFor(again::isFinishing);
		JSONObject patients = post(118, "userid", userid);
		// There is one patient, now renamed and holding the typed card.
		assertEquals(1, patients.getJSONArray("inf").length());
		assertEquals("赵七", patients.getJSONArray("inf").getJSONObject(0).getString("patientname"));
		assertEquals("55556666", patients.getJSONArray("inf").getJSONObject(0).getString("defaultpatientcard"));
		// The new default card is copied into the local user info as well.
		assertEquals("55556666", UserEntity.getInstance().getInfo().getDefaultPatientCard());
	}
}
