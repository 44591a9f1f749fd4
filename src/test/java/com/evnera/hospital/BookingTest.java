/*
 * Walks the booking flow through the app's own screens under Robolectric. The flow runs from home
 * through the department list, the doctor list with three-day pages of morning and afternoon
 * slots, the clinic time and the appointment form, to the payment choice, the payment plug-in and
 * the confirmation screen. Helpers chain the screens by building each next activity from the
 * intent the previous one started, and they lay list views out by hand so that rows exist. The
 * plug-in's answer is switched with PayActivity.setPaidForTest, which is reset after each test.
 * Server state is arranged or checked with direct post calls: 101 registers, 602 takes a place for
 * another user and 612 lists pending refunds.
 */
package com.evnera.hospital;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.MeasureSpec;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.evnera.hospital.entity.UserInfoEntity;
import com.evnera.hospital.util.Base64Util;
import com.evnera.hospital.util.DateUtil;
import com.ralmelix.pay.PayActivity;
import com.ralmelix.pay.info.Ralmelix_Pay_Info;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** Booking an appointment and paying for it (心血管内科: 张建国, 李秀英, 王立 in the stub's data). */
@RunWith(RobolectricTestRunner.class)
public class BookingTest extends ServerTestSupport {

	/**
	 * The paid switch is static, so it is reset here to keep a test that turned it on from
	 * affecting the next one.
	 */
	@After
	public void unpaid() {
		PayActivity.setPaidForTest(false);
	}

	/**
	 * Builds the next screen from the started intent, so its extras carry over.
	 * getNextStartedActivity also consumes that intent.
	 */
	private static <T extends Activity> T next(Activity from, Class<T> type) {
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertEquals(type.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	/** Lays the list out tall enough for all its rows and returns row i. */
	private static View row(ListView list, int i) {
		// getChildAt only covers rows that have been laid out, so without this measure and layout
		// pass the list has no children.
		list.measure(MeasureSpec.makeMeasureSpec(720, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(9000, MeasureSpec.EXACTLY));
		list.layout(0, 0, 720, 9000);
		return list.getChildAt(i);
	}

	private static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	private static String text(Activity activity, int id) {
		return text(activity.getWindow().getDecorView(), id);
	}

	/**
	 * Gives the label the doctor list shows for a day: today plus daysAhead, passed as yyyy-MM-dd
	 * through DateUtil.replaceDate.
	 */
	private static String label(int daysAhead) {
		return DateUtil.replaceDate(LocalDate.now().plusDays(daysAhead).toString());
	}

	/** An account (password "secret") whose default patient is name. */
	private static String account(String phone, String name) throws Exception {
		// Registers straight through request 101 with the texted code, without any screen. The
		// returned accid then serves as the userid in 602 requests.
		return post(101, "username", phone, "password", Base64Util.MD5("secret"), "mobile", phone, "idcard", "",
				"actualname", name, "creditcard", "", "code", textedCode(phone)).getJSONObject("inf").getString("accid");
	}

	/**
	 * Returns the user info that signIn hands back, so callers can read the userid.
	 */
	private static UserInfoEntity signedIn(String phone, String name) throws Exception {
		account(phone, name);
		return signIn(phone, "secret");
	}

	/** Home, booking, departments (内科 opened). */
	private FindDoctorByRoomActivity rooms() {
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
		home.findViewById(R.id.iv_make_appointment_register).performClick();
		RegisterNoActivity registerNo = next(home, RegisterNoActivity.class);
		registerNo.findViewById(R.id.iv_find_doctor_by_rooms).performClick();
		FindDoctorByRoomActivity rooms = next(registerNo, FindDoctorByRoomActivity.class);
		ExpandableListView groups = rooms.findViewById(R.id.elv_find_doctor_by_rooms);
		// Departments load in the background, and the wait makes sure the adapter is set before
		// group 0 is expanded.
		waitFor(() -> groups.getExpandableListAdapter() != null);
		// With group 0 expanded, its departments take rows 1 onward.
		groups.expandGroup(0);
		return rooms;
	}

	/** 心血管内科's doctors. */
	private ListView doctors(FindDoctorByRoomActivity rooms) {
		// Row 1 is 心血管内科, the first department under 内科. Its order button opens the doctor list.
		row(rooms.findViewById(R.id.elv_find_doctor_by_rooms), 1).findViewById(R.id.btn_order).performClick();
		ListView list = next(rooms, SelectDoctorActivity.class).findViewById(R.id.lv_doctor_plan);
		waitFor(() -> list.getAdapter() != null);
		return list;
	}

	/** The appointment screen for a doctor's session (slot button of the first page). */
	private ActivityController<FillInAppointmentInfoActivity> fillIn(int doctor, int slot) {
		ListView list = doctors(rooms());
		// doctor is the row index (0 张建国, 1 李秀英, 2 王立, 3 孙伟). slot is one of btn_order_1 to
		// btn_order_6, where 1–3 are the mornings and 4–6 the afternoons of the three days shown.
		row(list, doctor).findViewById(slot).performClick();
		// The list's context is the SelectDoctorActivity that hosts it, which is what started the
		// time screen.
		SelectClinicTimeActivity times = next((Activity) list.getContext(), SelectClinicTimeActivity.class);
		ListView plans = times.findViewById(R.id.lv_select_clinic_time);
		// Picks the first clinic time on offer.
		plans.performItemClick(row(plans, 0), 0, 0);
		// Returns the controller rather than the activity, so a test can pause and resume the form
		// after signing in.
		return Robolectric.buildActivity(FillInAppointmentInfoActivity.class, shadowOf(times).getNextStartedActivity()).setup();
	}

	private static SelectPayActivity payScreen(Activity fill) {
		fill.findViewById(R.id.btn_submit).performClick();
		return next(fill, SelectPayActivity.class);
	}

	/** Pay now; runs the plug-in stand-in and hands its answer back. */
	private static Intent payNow(SelectPayActivity pay) {
		pay.findViewById(R.id.btn_pay_now).performClick();
		// waitForStart yields the intent that started the plug-in.
		Intent started = waitForStart(pay, PayActivity.class);
		PayActivity plugIn = Robolectric.buildActivity(PayActivity.class, started).setup().get();
		// Hands the plug-in's result code and intent back to the pay screen, as the system would
		// on return.
		shadowOf(pay).receiveResult(started, shadowOf(plugIn).getResultCode(), shadowOf(plugIn).getResultIntent());
		// Runs the main looper, so the pay screen's reaction (a dialog, a toast or a started
		// screen) happens before this returns.
		shadowOf(Looper.getMainLooper()).idle();
		return started;
	}

	@Test
	public void findDoctorListsDepartmentsAndPagesThreeDays() {
		FindDoctorByRoomActivity rooms = rooms();
		ExpandableListView groups = rooms.findViewById(R.id.elv_find_doctor_by_rooms);
		// Rows 1 and 2 are 内科's departments, and row 3 is the next group header, 外科.
		assertEquals("内科", text(row(groups, 0), R.id.tv_find_doctor_by_rooms));
		assertEquals("心血管内科", text(row(groups, 1), R.id.tv_title));
		assertEquals("外科", text(row(groups, 3), R.id.tv_find_doctor_by_rooms));
		// 外科's departments follow their header at rows 4 and 5, while 内科's stay at 1 and 2.
		groups.expandGroup(1); // each group shows its own departments
		assertEquals("心血管内科", text(row(groups, 1), R.id.tv_title));
		assertEquals("消化内科", text(row(groups, 2), R.id.tv_title));
		assertEquals("普通外科", text(row(groups, 4), R.id.tv_title));
		assertEquals("骨科", text(row(groups, 5), R.id.tv_title));
		ListView list = doctors(rooms);
		Button stopped = row(list, 1).findViewById(R.id.btn_order_4); // 李秀英's afternoons are stopped
		assertEquals("停诊", stopped.getText().toString());
		assertFalse(stopped.isEnabled());

		View zhang = row(list, 0);
		assertEquals("张建国", text(zhang, R.id.tv_doctor_name));
		assertEquals("主任医师", text(zhang, R.id.tv_doctor_info));
		assertEquals(View.GONE, zhang.findViewById(R.id.btn_favdoctor).getVisibility()); // signed out
		assertEquals(label(0), text(zhang, R.id.tv_time_1));
		// 余号20 is the count of places left in the first morning.
		assertEquals("余号20", text(zhang, R.id.tv_order_1));
		Button full = zhang.findViewById(R.id.btn_order_4);
		assertEquals("已满", full.getText().toString());
		assertFalse(full.isEnabled());

		Button previousDays = zhang.findViewById(R.id.btn_day_forward), nextDays = zhang.findViewById(R.id.btn_day_next);
		// Each page holds three days, so next moves from days 0–2 to days 3–5: the first column
		// shows day 3 and the third shows day 5.
		nextDays.performClick();
		assertEquals(label(3), text(zhang, R.id.tv_time_1));
		assertEquals(label(5), text(zhang, R.id.tv_time_3));
		assertTrue(previousDays.isEnabled());
		// The third page holds only day 6. Its second column is hidden and next is disabled, which
		// makes seven days in all.
		nextDays.performClick();
		assertEquals(label(6), text(zhang, R.id.tv_time_1));
		assertEquals(View.GONE, zhang.findViewById(R.id.tv_time_2).getVisibility());
		assertFalse(nextDays.isEnabled());
		previousDays.performClick();
		assertEquals(label(3), text(zhang, R.id.tv_time_1));
		// Two steps back restore the first page's labels and counts, and previous is disabled on
		// page one.
		previousDays.performClick();
		assertEquals(label(0), text(zhang, R.id.tv_time_1));
		assertEquals("余号20", text(zhang, R.id.tv_order_1));
		assertFalse(previousDays.isEnabled());
	}

	@Test
	public void pagedSlotsLookAndActAsTheirOwnSessions() throws Exception {
		LocalDate inTwoDays = LocalDate.now().plusDays(2);
		// The planid joins 3003, the date in BASIC_ISO_DATE form and PM. It fills 王立's afternoon
		// two days ahead, which is the third day on page one.
		post(602, "userid", account("13911110010", "孙丽"), "planid", "3003-" + inTwoDays.format(DateTimeFormatter.BASIC_ISO_DATE) + "-PM",
				"ordercode", "OTHER-2", "name", "孙丽"); // 王立's one place
		ListView list = doctors(rooms());
		View wang = row(list, 2);
		// btn_order_6 is the third day's afternoon: two days ahead on page one (full) and five
		// days ahead on page two (open).
		Button slot = wang.findViewById(R.id.btn_order_6);
		assertEquals("已满", slot.getText().toString());
		wang.findViewById(R.id.btn_day_next).performClick();
		assertEquals("预约", slot.getText().toString());
		assertTrue(slot.isEnabled());
		slot.performClick();
		Intent times = shadowOf((Activity) list.getContext()).getNextStartedActivity();
		// The started screen is given the paged day, inTwoDays plus 3, so the button books day 5
		// and not day 2.
		assertEquals(inTwoDays.plusDays(3).toString(), new JSONObject(times.getStringExtra("jsons")).getString("day"));
		assertEquals("下午", times.getStringExtra("type"));
		// Paging back must bring back the full, disabled state instead of keeping page two's.
		wang.findViewById(R.id.btn_day_forward).performClick();
		assertEquals("已满", slot.getText().toString());
		assertFalse(slot.isEnabled());
	}

	@Test
	public void stoppedMorningsLeaveTheirAfternoonsBookable() {
		View sun = row(doctors(rooms()), 3); // 孙伟: every morning stopped, every afternoon open
		int[] afternoons = { R.id.btn_order_4, R.id.btn_order_5, R.id.btn_order_6 };
		// Checks pages one and two, which are both full three-day pages.
		for (int page = 0; page < 2; page++) {
			assertEquals("停诊", text(sun, R.id.btn_order_1));
			for (int slot : afternoons) {
				assertEquals(View.VISIBLE, sun.findViewById(slot).getVisibility());
				assertEquals("预约", text(sun, slot));
			}
			sun.findViewById(R.id.btn_day_next).performClick();
		}
	}

	@Test
	public void favouriteDoctorStaysCollected() throws Exception {
		signIn("13911110002", "secret");
		FindDoctorByRoomActivity rooms = rooms();
		ListView list = doctors(rooms);
		Button fav = row(list, 0).findViewById(R.id.btn_favdoctor);
		assertEquals("收藏", fav.getText().toString());
		fav.performClick();
		waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
		assertEquals("张建国已加入收藏", ShadowToast.getTextOfLatestToast());
		// The static progress dialog on SelectDoctorActivity is closed by the time the toast
		// shows.
		assertFalse(SelectDoctorActivity.pDialog.isShowing());
		// Laying the row out again shows the label updated in place.
		assertEquals("已收藏", ((Button) row(list, 0).findViewById(R.id.btn_favdoctor)).getText().toString());

		// Opening the doctor list again reloads the favourites: 张建国 stays collected and disabled,
		// while 李秀英 can still be collected.
		list = doctors(rooms);
		fav = row(list, 0).findViewById(R.id.btn_favdoctor);
		assertEquals("已收藏", fav.getText().toString());
		assertFalse(fav.isEnabled());
		assertEquals("收藏", ((Button) row(list, 1).findViewById(R.id.btn_favdoctor)).getText().toString());
	}

	@Test
	public void bookSignsInShowsFeeAndPaysThroughThePlugIn() throws Exception {
		// The account exists but nobody is signed in, so the form sends the user to the login
		// screen first.
		account("13911110003", "李明");
		ActivityController<FillInAppointmentInfoActivity> fill = fillIn(0, R.id.btn_order_2); // 张建国, tomorrow morning
		LoginActivity login = next(fill.get(), LoginActivity.class);
		((EditText) login.findViewById(R.id.et_phone)).setText("13911110003");
		((EditText) login.findViewById(R.id.et_pwd)).setText("secret");
		login.findViewById(R.id.ibtn_login).performClick();
		waitFor(login::isFinishing);
		// Pausing and resuming the form makes it pick up the signed-in user, whose default patient
		// is 李明.
		fill.pause().resume();
		assertEquals("李明", text(fill.get(), R.id.tv_patient_name));

		SelectPayActivity pay = payScreen(fill.get());
		assertEquals("心血管内科", text(pay, R.id.tv_dept));
		assertEquals("张建国", text(pay, R.id.tv_doctor));
		assertEquals("李明", text(pay, R.id.tv_patient));
		assertEquals("13911110003", text(pay, R.id.tv_mobile));
		// 14.0元 is the fee shown for this session.
		assertEquals("14.0元", text(pay, R.id.tv_money));
		Intent plugIn = payNow(pay);
		// The plug-in receives the request XML in its xml extra.
		assertTrue(plugIn.getStringExtra("xml").contains("<merchantId>898000000000002</merchantId>"));
		// The signature is the MD5 of originalsign followed by the fixed key string.
		assertEquals(Base64Util.MD5(Ralmelix_Pay_Info.originalsign + "QH2000002PayKey88"), Ralmelix_Pay_Info.xmlSign);
		// The plug-in answers unpaid by default, which leads to the 挂号失败 dialog.
		AlertDialog failed = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("挂号失败", shadowOf(failed).getTitle().toString());

		// retry on the same screen: the waiting order is signed again
		failed.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		PayActivity.setPaidForTest(true);
		payNow(pay);
		RegisterNoSuccessActivity done = Robolectric.buildActivity(RegisterNoSuccessActivity.class,
				waitForStart(pay, RegisterNoSuccessActivity.class)).setup().get();
		assertEquals("张建国 医师", text(done, R.id.tv_register_no_success_doctor));
		// A freshly loaded doctor list shows one place fewer for the booked slot.
		assertEquals("余号:19", text(row(doctors(rooms()), 0), R.id.tv_order_2));
	}

	@Test
	public void confirmationShowsOrderLeadsHomeAndSetsTheReminder() throws Exception {
		signedIn("13911110004", "周芳");
		ActivityController<FillInAppointmentInfoActivity> fill = fillIn(2, R.id.btn_order_1); // 王立, today morning
		SelectPayActivity pay = payScreen(fill.get());
		PayActivity.setPaidForTest(true);
		payNow(pay);
		RegisterNoSuccessActivity done = Robolectric.buildActivity(RegisterNoSuccessActivity.class,
				waitForStart(pay, RegisterNoSuccessActivity.class)).setup().get();
		ImageView state = done.findViewById(R.id.iv_state);
		// The confirmation loads in the background, and the state icon becoming visible marks when
		// it has finished.
		waitFor(() -> state.getVisibility() == View.VISIBLE);
		assertEquals("预约成功", text(done, R.id.tv_title));
		assertEquals(R.drawable.ygkz_login_order_icon_cross, shadowOf(state.getBackground()).getCreatedFromResId());
		assertEquals("心血管内科", text(done, R.id.tv_clinic_room));
		// The clinic time is today's date plus the morning session.
		assertEquals(LocalDate.now() + " 08:00-11:30", text(done, R.id.tv_clinic_time));
		assertTrue(text(done, R.id.tv_order_no).startsWith("OPC"));
		assertEquals("王立 医师", text(done, R.id.tv_register_no_success_doctor));
		assertTrue(text(done, R.id.tv_notice_1).contains("门诊楼二楼A区心血管内科分诊台"));

		done.findViewById(R.id.btn_remind).performClick();
		RemindSetActivity remind = next(done, RemindSetActivity.class);
		((ToggleButton) remind.findViewById(R.id.ibtn_remind_set)).setChecked(true);
		((EditText) remind.findViewById(R.id.tv_vis_remind_differ_time)).setText("0");
		// Saving writes the switch and the lead time into the razzilhq preferences.
		remind.findViewById(R.id.btn_save).performClick();
		SharedPreferences prefs = remind.getSharedPreferences("razzilhq", Context.MODE_PRIVATE);
		assertTrue(prefs.getBoolean("treat_is_alert", false));
		assertEquals(0, prefs.getInt("treat_setting_alert", -1));
		// Refreshing the queue screen raises the appointment notification, whose title names the
		// doctor.
		QueueCallActivity queue = Robolectric.buildActivity(QueueCallActivity.class).setup().get();
		queue.findViewById(R.id.tv_fresh).performClick();
		NotificationManager notes = (NotificationManager) queue.getSystemService(Context.NOTIFICATION_SERVICE);
		waitFor(() -> !shadowOf(notes).getAllNotifications().isEmpty());
		assertEquals("您预约了王立医生", shadowOf(notes).getAllNotifications().get(0).extras.getString(Notification.EXTRA_TITLE));

		done.findViewById(R.id.ibtn_home).performClick();
		Intent home = shadowOf(done).getNextStartedActivity();
		assertEquals(HomeActivity.class.getName(), home.getComponent().getClassName());
		// Home is started with FLAG_ACTIVITY_CLEAR_TOP and the confirmation finishes.
		assertTrue((home.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
		assertTrue(done.isFinishing());
		// A second copy built from the same intent checks that the back key also leads home.
		RegisterNoSuccessActivity again = Robolectric.buildActivity(RegisterNoSuccessActivity.class, done.getIntent()).setup().get();
		again.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals(HomeActivity.class.getName(), shadowOf(again).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void fullSessionAfterPayingLeavesRefundPendingThatTheNextBookingReuses() throws Exception {
		String tomorrow = LocalDate.now().plusDays(1).format(DateTimeFormatter.BASIC_ISO_DATE);
		String other = account("13911110009", "别人");
		UserInfoEntity me = signedIn("13911110005", "吴军");
		SelectPayActivity pay = payScreen(fillIn(2, R.id.btn_order_2).get()); // 王立, tomorrow morning: one place
		// Another user takes the only place after the pay screen has opened, so the payment that
		// follows finds the session full.
		post(602, "userid", other, "planid", "3003-" + tomorrow + "-AM", "ordercode", "OTHER-1", "name", "别人");
		PayActivity.setPaidForTest(true);
		payNow(pay);
		waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
		assertEquals("预约失败，支付详情请查看支付记录", ShadowToast.getTextOfLatestToast());
		JSONArray pending = post(612, "userid", me.getUserid()).getJSONArray("inf");
		assertEquals(1, pending.length());
		// The 5.0 that was paid is recorded as exactly one pending refund.
		assertEquals(5.0, pending.getJSONObject(0).getDouble("price"), 0);

		// With the plug-in unpaid, the next booking can only succeed by reusing the pending
		// payment.
		PayActivity.setPaidForTest(false);
		SelectPayActivity reuse = payScreen(fillIn(2, R.id.btn_order_5).get()); // 王立, tomorrow afternoon, same fee
		// Paying goes straight to confirmation without the plug-in, and afterwards the pending
		// list is empty.
		reuse.findViewById(R.id.btn_pay_now).performClick();
		waitForStart(reuse, RegisterNoSuccessActivity.class);
		assertEquals(0, post(612, "userid", me.getUserid()).getJSONArray("inf").length());
	}

	@Test
	public void notPayingNowShowsNotBooked() throws Exception {
		signedIn("13911110006", "郑红");
		SelectPayActivity pay = payScreen(fillIn(0, R.id.btn_order_1).get());
		// Declining to pay still starts the confirmation screen, shown in its failed state.
		pay.findViewById(R.id.btn_not_pay_now).performClick();
		RegisterNoSuccessActivity done = next(pay, RegisterNoSuccessActivity.class);
		ImageView state = done.findViewById(R.id.iv_state);
		waitFor(() -> state.getVisibility() == View.VISIBLE);
		assertEquals("预约失败", text(done, R.id.tv_title));
		assertEquals(R.drawable.ygkz_login_order_icon_error, shadowOf(state.getBackground()).getCreatedFromResId());
		// The failure line names the doctor whose booking did not go through.
		assertEquals("张建国 医师的号未成功", text(done, R.id.tv_register_no_success_doctor));
	}
}
