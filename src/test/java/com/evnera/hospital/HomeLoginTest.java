/*
 * Drives the home and sign-in screens under Robolectric, using the inherited ServerTestSupport
 * helpers to set up accounts. Home buttons are clicked and the intent each one starts is checked,
 * with the static HomeActivity.loginFlag switched on to open the gated screens. The sign-in tests
 * register an account with post and type credentials into a fresh LoginActivity. They then wait
 * for the asynchronous result and read the shared UserEntity singleton and the latest toast.
 */
package com.evnera.hospital;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import com.evnera.hospital.entity.UserEntity;
import com.evnera.hospital.util.Base64Util;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class HomeLoginTest extends ServerTestSupport {

	/**
	 * Clicks the view and returns the intent its click started, taken from the activity's queue of
	 * started intents.
	 */
	private Intent click(Activity activity, int id) {
		activity.findViewById(id).performClick();
		return shadowOf(activity).getNextStartedActivity();
	}

	@Test
	public void homeStartsFromLauncherAndOpensEachScreen() {
		// The intent comes from the package manager, so this checks that the manifest's launcher
		// entry is HomeActivity.
		Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage("com.evnera.hospital");
		assertEquals(HomeActivity.class.getName(), launch.getComponent().getClassName());
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class, launch).setup().get();

		assertEquals(RegisterNoActivity.class.getName(), click(home, R.id.iv_make_appointment_register).getComponent().getClassName());
		assertEquals(HospitalDynamicActivity.class.getName(), click(home, R.id.iv_hospital_dynamic_state).getComponent().getClassName());
		// All three guide buttons open HospitalGuideActivity and differ only by the "index" extra,
		// which must equal their position (0, 1, 2); the default of -1 makes a missing extra fail.
		int[] guide = { R.id.ibtn_hp_introduce, R.id.ibtn_hp_rooms, R.id.ibtn_hp_traffic };
		for (int page = 0; page < 3; page++) {
			Intent intent = click(home, guide[page]);
			assertEquals(HospitalGuideActivity.class.getName(), intent.getComponent().getClassName());
			assertEquals(page, intent.getIntExtra("index", -1));
		}
		// needUser and screens are parallel arrays: entry i of needUser must open entry i of
		// screens once signed in.
		int[] needUser = { R.id.ibtn_queue_treatment, R.id.ibtn_queue_test, R.id.iv_pay_record, R.id.tv_personal_centre };
		Class<?>[] screens = { QueueCallActivity.class, TestReportActivity.class, WaitPaymentOrderActivity.class, PersonalCenterActivity.class };
		for (int id : needUser) {
			assertEquals(LoginActivity.class.getName(), click(home, id).getComponent().getClassName());
		}
		// The flag is set directly rather than by signing in, so only the gating is exercised.
		HomeActivity.loginFlag = true;
		for (int i = 0; i < needUser.length; i++) {
			assertEquals(screens[i].getName(), click(home, needUser[i]).getComponent().getClassName());
		}
	}

	/**
	 * Returns the screen so callers can wait for it to finish or read its toast.
	 */
	private LoginActivity typeAndLogin(String phone, String password) {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		((EditText) login.findViewById(R.id.et_phone)).setText(phone);
		((EditText) login.findViewById(R.id.et_pwd)).setText(password);
		login.findViewById(R.id.ibtn_login).performClick();
		return login;
	}

	@Test
	public void accountMadeByRegisterSignsIn() throws Exception {
		// The password is sent as the MD5 of the plain text, the form later expected in
		// UserEntity; the code comes from textedCode for the same number.
		post(101, "username", "13900000001", "password", Base64Util.MD5("secret1"), "mobile", "13900000001",
				"idcard", "", "actualname", "", "creditcard", "", "code", textedCode("13900000001"));
		LoginActivity login = typeAndLogin("13900000001", "secret1");
		// Sign-in completes asynchronously, so the test polls until the screen finishes before
		// reading shared state.
		waitFor(login::isFinishing);

		assertTrue(HomeActivity.loginFlag);
		assertEquals("13900000001", UserEntity.getInstance().getUsername());
		assertEquals(Base64Util.MD5("secret1"), UserEntity.getInstance().getPassword());
		assertFalse(UserEntity.getInstance().getInfo().getAccId().isEmpty());
	}

	@Test
	public void wrongPasswordShowsServerMessage() throws Exception {
		post(101, "username", "13900000002", "password", Base64Util.MD5("secret2"), "mobile", "13900000002",
				"idcard", "", "actualname", "", "creditcard", "", "code", textedCode("13900000002"));
		// The expected text is fetched by posting the same wrong credentials directly, so the test
		// compares against the server's answer rather than fixed text.
		String expected = post(100, "username", "13900000002", "password", Base64Util.MD5("wrong")).getJSONObject("res").getString("msg");
		LoginActivity login = typeAndLogin("13900000002", "wrong");
		waitFor(() -> ShadowToast.getTextOfLatestToast() != null);

		assertEquals(expected, ShadowToast.getTextOfLatestToast());
		assertFalse(login.isFinishing());
		assertFalse(HomeActivity.loginFlag);
		assertNull(UserEntity.getInstance().getInfo());
	}

	@Test
	public void emptyFieldsAreRefusedBeforeAnyRequest() {
		// No waiting here: each prompt is expected at once, before any request, with the phone
		// field checked before the password.
		LoginActivity login = typeAndLogin("", "secret");
		assertEquals(login.getString(R.string.phone_null_prompt), ShadowToast.getTextOfLatestToast());
		login = typeAndLogin("13900000003", "");
		assertEquals(login.getString(R.string.pwd_null_prompt), ShadowToast.getTextOfLatestToast());
		assertFalse(login.isFinishing());
	}

	@Test
	public void registerAndForgotLinksOpenTheirScreens() {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		login.findViewById(R.id.tv_login_register).performClick();
		// The register link is expected to start for a result, while the forgotten-password link
		// is a plain start read through click.
		Intent register = shadowOf(login).getNextStartedActivityForResult().intent;
		assertEquals(RegisterActivity.class.getName(), register.getComponent().getClassName());
		assertEquals(ForgetPwdActivity.class.getName(), click(login, R.id.tv_forget_pwd).getComponent().getClassName());

		// registering (or leaving the register screen) answers 1 and closes the sign-in screen
		shadowOf(login).receiveResult(register, 1, new Intent());
		assertTrue(login.isFinishing());
	}
}
