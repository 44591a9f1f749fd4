/*
 * Exercises the queue, report and hospital-news screens against the stub server, with accounts and
 * bookings made through ServerTestSupport's signIn and post before each screen is built. Replies
 * come back on background threads, so each check waits with waitFor, which idles the main looper
 * until the view shows the expected data. Some tests point the static AppParameters.SERVER_URL at
 * a closed port to force a failed request, and each restores the URL in a finally block so the
 * rest of the class still reaches the server. Started activities are not launched by Robolectric,
 * so each test builds the next screen from the intent it records.
 */
package com.evnera.hospital;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.evnera.hospital.entity.UserInfoEntity;
import com.evnera.hospital.parameter.AppParameters;

import java.time.Duration;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** 排队叫号、检查检验报告、医院动态（桩服务器） */
@RunWith(RobolectricTestRunner.class)
public class QueueReportNewsTest extends ServerTestSupport {

	private static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	/** Books today's plan (half AM or PM) of a doctor who works every day: 3001 张建国 (AM) or 3003 王立. */
	private static void bookToday(UserInfoEntity user, String ordercode, String doctor, String half) throws Exception {
		// The plan id is doctor, today as yyyyMMdd and the half day, for example
		// "3001-20240501-AM", which is the form the server's 602 handler splits on "-" to find the
		// plan.
		String planid = doctor + "-" + LocalDate.now().format(DateTimeFormatter.BASIC_ISO_DATE) + "-" + half;
		// Code 602 books without a prior payment; a "st" of 0 in the "res" part means the booking
		// was accepted.
		assertEquals(0, post(602, "userid", user.getUserid(), "planid", planid, "ordercode", ordercode,
				"patientid", user.getPatientid(), "name", "病人").getJSONObject("res").getInt("st"));
	}

	@Test
	public void queueShowsTodaysBookingsCountsDownAndReminds() throws Exception {
		// Two bookings by another account come first, so this account's booking on the same plan
		// is number 3 with 2 people ahead of it.
		UserInfoEntity other = signIn("13900000001", "123456");
		bookToday(other, "Q-1", "3001", "AM");
		bookToday(other, "Q-2", "3001", "AM");
		UserInfoEntity me = signIn("13900000002", "123456");
		bookToday(me, "Q-3", "3001", "AM");
		// RemindSetActivity 存的提醒：前面还有 2 位时提醒
		RuntimeEnvironment.getApplication().getSharedPreferences("razzilhq", Context.MODE_PRIVATE).edit()
				.putBoolean("treat_is_alert", true).putInt("treat_setting_alert", 2).commit();

		// The reminder flag is committed to the preferences before the screen is built, so its
		// threshold of 2 people ahead is already in place when the first refresh answers.
		QueueCallActivity queue = Robolectric.buildActivity(QueueCallActivity.class).setup().get();
		Button fresh = (Button) queue.findViewById(R.id.tv_fresh);
		ListView list = (ListView) queue.findViewById(R.id.listview);
		fresh.performClick();
		// The button is disabled as soon as it is clicked, before any reply arrives.
		assertFalse(fresh.isEnabled());
		waitFor(() -> list.getAdapter() != null);
		View row = list.getAdapter().getView(0, null, list);
		assertEquals("张建国", text(row, R.id.tv_doctor_name));
		assertEquals("3", text(row, R.id.tv_vis_no));
		// Number 3 with 2 ahead equals the stored threshold of 2, so a reminder notification is
		// expected.
		assertEquals("2", text(row, R.id.tv_front_number));
		Notification n = shadowOf((NotificationManager) queue.getSystemService(Context.NOTIFICATION_SERVICE))
				.getAllNotifications().get(0);
		assertEquals("您预约了张建国医生", n.extras.getString(Notification.EXTRA_TITLE));
		// A notification without a channel is not shown on Android 8 and later, so the test checks
		// that it has one.
		assertNotNull(n.getChannelId());
		// After a reply that has bookings, the button stays disabled and shows a countdown ending
		// in "s".
		waitFor(() -> fresh.getText().toString().endsWith("s"));
		assertFalse(fresh.isEnabled());

		ViewPager pager = (ViewPager) queue.findViewById(R.id.vPager);
		int[] tabs = { R.id.tv_check, R.id.tv_test, R.id.tv_take_medicine, R.id.tv_vis };
		for (int i = 0; i < tabs.length; i++) {
			queue.findViewById(tabs[i]).performClick();
			// The tabs are clicked in the order check, test, take medicine, visit, and they map to
			// pages 1, 2, 3 and 0, hence (i + 1) % 4.
			assertEquals((i + 1) % 4, pager.getCurrentItem());
		}

		// 今天没有预约：按钮立即恢复
		signIn("13900000003", "123456");
		// This account has no booking today, so the reply's list is empty.
		QueueCallActivity empty = Robolectric.buildActivity(QueueCallActivity.class).setup().get();
		Button emptyFresh = (Button) empty.findViewById(R.id.tv_fresh);
		emptyFresh.performClick();
		// With an empty reply the button must come back without a countdown; waitFor fails after
		// 10 seconds if it does not.
		waitFor(emptyFresh::isEnabled);
		// recordList is static, so this also shows that the earlier screen's three-row result was
		// replaced, not added to.
		assertEquals(0, VisFragment.recordList.size());
	}

	@Test
	public void queueRefreshComesBackAfterAFailedOrIncompleteReply() throws Exception {
		signIn("13900000005", "123456");
		String url = AppParameters.SERVER_URL;
		// Nothing listens on port 1 of the loopback address, so every request fails to connect.
		AppParameters.SERVER_URL = "http://127.0.0.1:1/";
		try {
			QueueCallActivity queue = Robolectric.buildActivity(QueueCallActivity.class).setup().get();
			Button fresh = (Button) queue.findViewById(R.id.tv_fresh);
			fresh.performClick();
			// The toast shows that the failure reached the screen; the button must be enabled
			// again afterwards, or the user could not retry.
			waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
			assertTrue(fresh.isEnabled());

			ShadowToast.reset();
			// The button is disabled by hand so the next step can show that loadData itself
			// enables it again.
			fresh.setEnabled(false);
			// The reply is handed to the screen's handler directly, so no network is involved.
			queue.loadData(504, new JSONObject()); // a reply without its "res" part
			assertEquals(queue.getString(R.string.network_connect_failed_prompt), ShadowToast.getTextOfLatestToast());
			assertTrue(fresh.isEnabled());
		} finally {
			AppParameters.SERVER_URL = url;
		}
	}

	/** Runs the pager's smooth scroll to its end, as the frames after a tab click would. */
	private static void settle(ViewPager pager) {
		// No frames are drawn in the test, so the clock is moved past the scroll's length and
		// computeScroll is called directly to apply the scroll's end.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		pager.computeScroll();
		pager.computeScroll();
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void queueListShowsAgainAfterSwitchingTwoTabsAway() throws Exception {
		UserInfoEntity me = signIn("13900000004", "123456");
		// Both halves of today's plan for doctor 3003 are booked, so the queue list has two rows.
		bookToday(me, "Q-4", "3003", "AM");
		bookToday(me, "Q-5", "3003", "PM");
		QueueCallActivity queue = Robolectric.buildActivity(QueueCallActivity.class).setup().get();
		ViewPager pager = (ViewPager) queue.findViewById(R.id.vPager);
		queue.findViewById(R.id.tv_fresh).performClick();
		waitFor(() -> ((ListView) queue.findViewById(R.id.listview)).getCount() == 2);
		// The test tab is page 2, two pages from page 0, so the pager drops the view of the visit
		// page.
		queue.findViewById(R.id.tv_test).performClick();
		settle(pager);
		assertNull(queue.findViewById(R.id.listview)); // the pager destroyed the first page's view
		queue.findViewById(R.id.tv_vis).performClick();
		settle(pager);
		// The visit page's view is made again, and it must show the same two rows without another
		// refresh.
		assertEquals(2, ((ListView) queue.findViewById(R.id.listview)).getCount());
	}

	private static void pickDate(TestReportActivity report, int field, int year, int month, int day) {
		report.findViewById(field).performClick();
		DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
		// The month is zero-based here, so 2 is March, which the field shows as "2024-03-01".
		picker.updateDate(year, month, day);
		picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// The date callback posts to the main looper, so it is idled before the field is read.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static ListView query(TestReportActivity report, int type, String action) throws Exception {
		((Spinner) report.findViewById(R.id.sp_test_type)).setSelection(type);
		report.findViewById(R.id.btn_query).performClick();
		// Robolectric records the started intent instead of opening the screen; the intent's
		// action is the report type.
		Intent intent = shadowOf(report).getNextStartedActivity();
		assertEquals(action, intent.getAction());
		// The result screen is built from that same intent, so it queries the type the action
		// names.
		ReportResultActivity result = Robolectric.buildActivity(ReportResultActivity.class, intent).setup().get();
		ListView list = (ListView) result.findViewById(R.id.lv_content);
		waitFor(() -> list.getAdapter() != null);
		return list;
	}

	@Test
	public void reportQueryChecksFieldsAndListsReportsInRange() throws Exception {
		UserInfoEntity me = signIn("13900000011", "123456");
		// Code 104 adds this account's first patient, which the server treats as the default one;
		// its id card selects which reports the server returns.
		post(104, "userid", me.getUserid(), "patientname", "王芳", "idcard", "11010519491231002X");
		TestReportActivity report = Robolectric.buildActivity(TestReportActivity.class).setup().get();
		// The queries are made in this order to see each check in turn: no type, then no start
		// date, then no end date.
		report.findViewById(R.id.btn_query).performClick();
		assertEquals("请选择查询类型", ShadowToast.getTextOfLatestToast());
		((Spinner) report.findViewById(R.id.sp_test_type)).setSelection(1);
		report.findViewById(R.id.btn_query).performClick();
		assertEquals("请选择检查检验起始时间", ShadowToast.getTextOfLatestToast());
		pickDate(report, R.id.tv_start_time, 2024, 2, 1);
		assertEquals("2024-03-01", text(report.getWindow().getDecorView(), R.id.tv_start_time));
		report.findViewById(R.id.btn_query).performClick();
		assertEquals("请选择检查检验结束时间", ShadowToast.getTextOfLatestToast());
		// Day 31 of zero-based month 2 is 31 March, so the range covers the whole month.
		pickDate(report, R.id.tv_end_time, 2024, 2, 31);
		assertEquals("2024-03-31", text(report.getWindow().getDecorView(), R.id.tv_end_time));

		// 三月里：检验只有血常规（肝功能在四月），检查只有胸部X线
		ListView tests = query(report, 1, "TestReport");
		// Only one test report falls in March, so the range filter must leave out the other.
		assertEquals(1, tests.getAdapter().getCount());
		assertEquals("血常规", text(tests.getAdapter().getView(0, null, tests), R.id.tv_first_test_result_name));
		ListView checks = query(report, 2, "CheckReport");
		assertEquals(1, checks.getAdapter().getCount());
		View row = checks.getAdapter().getView(0, null, checks);
		assertEquals("胸部X线", text(row, R.id.tv_first_test_result_name));
		assertEquals("2024-03-12", text(row, R.id.tv_first_test_date));
	}

	@Test
	public void hospitalNewsShowsNoticesPicturesAndContent() throws Exception {
		// The notices load by themselves when the screen is created, so the test waits until the
		// top title has text.
		HospitalDynamicActivity news = Robolectric.buildActivity(HospitalDynamicActivity.class).setup().get();
		View root = news.getWindow().getDecorView();
		waitFor(() -> !text(root, R.id.tv_img_top_title).isEmpty());
		assertEquals("五一劳动节门诊安排", text(root, R.id.tv_img_top_title));
		assertEquals("春季流感预防健康讲座通知", text(root, R.id.tv_img_center_title));
		assertEquals("门诊大厅启用自助挂号缴费机", text(root, R.id.tv_img_bottom_title));
		int[] pictures = { R.id.tv_img_top, R.id.tv_img_center, R.id.tv_img_bottom };
		for (int id : pictures) {
			// Each picture is fetched from the stub server after its notice arrives, so each image
			// view is waited for in turn.
			waitFor(() -> ((ImageView) news.findViewById(id)).getDrawable() != null);
		}

		news.findViewById(R.id.tv_img_center).performClick();
		Intent intent = shadowOf(news).getNextStartedActivity();
		DynamicContentActivity content = Robolectric.buildActivity(DynamicContentActivity.class, intent).setup().get();
		waitFor(() -> !text(content.getWindow().getDecorView(), R.id.tv_content).isEmpty());
		assertEquals("春季流感预防健康讲座通知", text(content.getWindow().getDecorView(), R.id.tv_notice_title));
		assertTrue(text(content.getWindow().getDecorView(), R.id.tv_content).startsWith("本周六上午九点"));
		news.findViewById(R.id.tv_img_bottom_title).performClick();
		// The bottom title opens the same content screen; its intent carries the notice id as the
		// extra "id".
		assertEquals("1", shadowOf(news).getNextStartedActivity().getStringExtra("id"));

		news.findViewById(R.id.btn_noticlist).performClick();
		assertEquals(HospitalNoticeActivity.class.getName(), shadowOf(news).getNextStartedActivity().getComponent().getClassName());
		// The notice-list button starts the list screen and also finishes this one.
		assertTrue(news.isFinishing());
		// A fresh screen is built because the first one is already finishing.
		HospitalDynamicActivity again = Robolectric.buildActivity(HospitalDynamicActivity.class).setup().get();
		again.findViewById(R.id.btn_information).performClick();
		assertEquals(StopPlanActivity.class.getName(), shadowOf(again).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void failedNewsRequestShowsNetworkToast() {
		String url = AppParameters.SERVER_URL;
		AppParameters.SERVER_URL = "http://127.0.0.1:1/";
		try {
			// The news request is sent when the screen is created, so setup alone causes the
			// failed request.
			Robolectric.buildActivity(HospitalDynamicActivity.class).setup();
			waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
			assertEquals(RuntimeEnvironment.getApplication().getString(R.string.network_connect_failed_prompt),
					ShadowToast.getTextOfLatestToast());
		} finally {
			AppParameters.SERVER_URL = url;
		}
	}
}
