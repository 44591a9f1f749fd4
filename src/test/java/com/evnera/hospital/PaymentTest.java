/*
 * Covers payment records, refunds and clinic bills through the screens, with a signed-in account
 * per test and data set up by post. Registrations are paid and booked with payAndBook. A morning
 * booking goes through, while an afternoon one lands on a full plan and waits for refund.
 * PaymentRecordActivity shows refund-pending, paid and refunded tabs. The paid and refunded tabs
 * share one list view. The clinic-bill tests go from the home screen through an order, its bill
 * groups and payment to the status screen. Row views are built straight from adapters so their
 * texts can be read.
 */
package com.evnera.hospital;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Payment records, refunds and clinic bills. */
@RunWith(RobolectricTestRunner.class)
public class PaymentTest extends ServerTestSupport {

	/** Doctor 3001's plan for today: AM has places, PM has none (capacity 0 in the data). */
	private static String plan(String half) {
		// Joins doctor 3001, today's date as yyyyMMdd and the half day; on a date of 2024-05-01
		// with "AM" it gives 3001-20240501-AM.
		return "3001-" + LocalDate.now().format(DateTimeFormatter.ofPattern("yyyyMMdd")) + "-" + half;
	}

	/** A registration payment (604) and its booking (602), as SelectPayActivity sends them. */
	private static void payAndBook(String userid, String ordernum, String half) throws Exception {
		// The amount is posted as 1400 and shown on the screens as 14.0元, a factor of 100. The
		// same ordernum is sent as the booking's ordercode, which links the two requests.
		post(604, "userid", userid, "ordernum", ordernum, "ordertime", "20240501080000", "paytime", "2024-05-01 08:00",
				"orderamt", "1400", "name", "王芳");
		post(602, "userid", userid, "ordercode", ordernum, "planid", plan(half), "name", "王芳");
	}

	/**
	 * Adds a patient with the given ID number. The clinic-bill screens need a patient before they
	 * list bills, as the empty-state test shows.
	 */
	private static void addPatient(String userid, String idcard) throws Exception {
		post(104, "userid", userid, "patientid", "", "patientname", "王芳", "mobile", "13800000000", "idcard", idcard,
				"gender", "0", "address", "");
	}

	/**
	 * Checks the target class of an intent already taken from a queue and builds that screen with
	 * it, so its extras reach the new activity.
	 */
	private static <T extends Activity> T start(Class<T> type, Intent intent) {
		assertEquals(type.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	private static String text(View parent, int id) {
		return ((TextView) parent.findViewById(id)).getText().toString();
	}

	/**
	 * Creates a fresh row from the adapter, passing no recycled view, instead of reading the
	 * list's own children.
	 */
	private static View row(ListView list, int position) {
		return list.getAdapter().getView(position, null, list);
	}

	/**
	 * The position doubles as the row id. The cast requires the list's context to be the activity
	 * that starts the next screen.
	 */
	private static Intent clickRow(ListView list, int position) {
		list.performItemClick(row(list, position), position, position);
		return shadowOf((Activity) list.getContext()).getNextStartedActivity();
	}

	private static PaymentRecordActivity openRecords() {
		PaymentRecordActivity records = Robolectric.buildActivity(PaymentRecordActivity.class).setup().get();
		// the same dialog covers 612 and then 114
		waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
		return records;
	}

	@Test
	public void recordsListRefundPendingPaidAndRefundedPayments() throws Exception {
		String user = signIn("13911110001", "secret1").getUserid();
		payAndBook(user, "YL001", "AM"); // booked: paid
		payAndBook(user, "YL002", "PM"); // plan full: refund pending
		payAndBook(user, "YL003", "PM");
		// Index 1 of the pending list is YL003, refunded here through 613, which leaves only YL002
		// waiting.
		JSONArray pending = post(612, "userid", user).getJSONArray("inf");
		post(613, "userid", user, "cupsqid", pending.getJSONObject(1).getString("cupsqid"), "ylordernum", "YL003");

		PersonalCenterActivity center = Robolectric.buildActivity(PersonalCenterActivity.class).setup().get();
		center.findViewById(R.id.rl_pay_record).performClick();
		PaymentRecordActivity records = start(PaymentRecordActivity.class, shadowOf(center).getNextStartedActivity());
		ListView waiting = records.findViewById(R.id.lv_wait_payment_order_list);
		ListView paid = records.findViewById(R.id.lv_payment_order_list);
		// Waiting for the paid adapter lets the loads finish before either list is read.
		waitFor(() -> paid.getAdapter() != null);
		assertEquals(1, waiting.getCount());
		assertEquals("YL002", text(row(waiting, 0), R.id.txt_ylordernum_value));

		records.findViewById(R.id.tv_check).performClick();
		assertTrue(paid.isShown());
		assertEquals(2, paid.getCount()); // newest first: YL002 is paid too until it is refunded
		// Row 1 is YL001, the booked payment, and its title reads as the paid total.
		assertEquals("已支付总额", text(row(paid, 1), R.id.tv_payment_money_title));
		PaymentDetailActivity detail = start(PaymentDetailActivity.class, clickRow(paid, 1));
		assertEquals("14.0元", text(detail.getWindow().getDecorView(), R.id.tv_price));
		assertEquals("YL001", text(detail.getWindow().getDecorView(), R.id.tv_order_no));
		// Only the OPC prefix of this number is fixed by the test.
		assertTrue(text(detail.getWindow().getDecorView(), R.id.tv_number).startsWith("OPC"));
		assertEquals("已缴费", text(detail.getWindow().getDecorView(), R.id.tv_order_status));

		records.findViewById(R.id.tv_take_medicine).performClick();
		// The third tab reuses the paid list view, now holding refunded payments, with YL003 in
		// row 0 and the refunded-total title.
		assertEquals("退费总额", text(row(paid, 0), R.id.tv_payment_money_title));
		detail = start(PaymentDetailActivity.class, clickRow(paid, 0));
		assertEquals("YL003", text(detail.getWindow().getDecorView(), R.id.tv_order_no));
		assertEquals("已退款", text(detail.getWindow().getDecorView(), R.id.tv_order_status));

		// back on tab 0 the refund-pending list shows again
		records.findViewById(R.id.tv_vis).performClick();
		assertTrue(waiting.isShown());
		assertEquals(1, waiting.getCount());
		// The empty-state text stays hidden while a payment is pending.
		assertFalse(records.findViewById(R.id.tv_no_wait_record).isShown());
	}

	@Test
	public void refundLeavesTheListAndCannotBeRepeated() throws Exception {
		String user = signIn("13911110002", "secret2").getUserid();
		// A single afternoon booking, so exactly one payment waits for refund.
		payAndBook(user, "YL010", "PM");
		PaymentRecordActivity records = openRecords();
		ListView waiting = records.findViewById(R.id.lv_wait_payment_order_list);
		waiting.performItemClick(row(waiting, 0), 0, 0);
		// The detail screen is started for a result, and that intent is kept both to send the
		// result back and to reopen the same payment later.
		ShadowActivity.IntentForResult forResult = shadowOf(records).getNextStartedActivityForResult();
		DetailErrorPayActivity detail = start(DetailErrorPayActivity.class, forResult.intent);
		assertEquals("YL010", text(detail.getWindow().getDecorView(), R.id.txt_ylordernum_value));
		assertEquals("14.0元", text(detail.getWindow().getDecorView(), R.id.txt_price_value));

		detail.findViewById(R.id.btn_dep_backmoney).performClick();
		waitFor(detail::isFinishing);
		BackMoneyActivity done = start(BackMoneyActivity.class, shadowOf(detail).getNextStartedActivity());
		assertEquals(done.getString(R.string.hint_back_money_success), text(done.getWindow().getDecorView(), R.id.tv_error));
		// Returning the detail's result makes the records screen drop the refunded row.
		shadowOf(records).receiveResult(forResult.intent, shadowOf(detail).getResultCode(), shadowOf(detail).getResultIntent());
		assertEquals(0, waiting.getCount());
		// After the refund, the first record returned by 114 has state 2.
		assertEquals(2, post(114, "userid", user).getJSONObject("inf").getJSONArray("inf").getJSONObject(0).getInt("state"));

		// the same payment again: the server refuses, the failure text shows and the screen stays
		DetailErrorPayActivity again = start(DetailErrorPayActivity.class, forResult.intent);
		again.findViewById(R.id.btn_dep_backmoney).performClick();
		// The failure screen starts only after the server answers, so its intent is awaited rather
		// than read at once.
		BackMoneyActivity refused = start(BackMoneyActivity.class, waitForStart(again, BackMoneyActivity.class));
		assertEquals(refused.getString(R.string.title_back_money_fail), text(refused.getWindow().getDecorView(), R.id.tv_success_title));
		assertEquals(refused.getString(R.string.hint_back_money_fail), text(refused.getWindow().getDecorView(), R.id.tv_error));
		// Unlike the success path, the detail screen stays open after a refusal.
		assertFalse(again.isFinishing());
	}

	@Test
	public void clinicBillsArePaidFromHome() throws Exception {
		String user = signIn("13911110003", "secret3").getUserid();
		addPatient(user, "11010519491231002X");
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
		home.findViewById(R.id.iv_pay_record).performClick();
		WaitPaymentOrderActivity wait = start(WaitPaymentOrderActivity.class, shadowOf(home).getNextStartedActivity());
		ListView orders = wait.findViewById(R.id.lv_wait_payment_order_list);
		waitFor(() -> orders.getAdapter() != null);
		// Two unpaid orders. The first totals 63.7元, the sum of its two bill groups below (43.7 +
		// 20.0).
		assertEquals(2, orders.getCount());
		assertEquals("63.7元", text(row(orders, 0), R.id.tv_payment_money));

		PaymentOrderActivity order = start(PaymentOrderActivity.class, clickRow(orders, 0));
		assertEquals("CO20240501001", text(order.getWindow().getDecorView(), R.id.tv_order_no));
		assertEquals("63.7元", text(order.getWindow().getDecorView(), R.id.tv_total));
		ExpandableListView bills = order.findViewById(R.id.elv_order);
		ExpandableListAdapter adapter = bills.getExpandableListAdapter();
		assertEquals(2, adapter.getGroupCount());
		assertEquals("西药费 ¥43.7元", text(adapter.getGroupView(0, false, null, bills), R.id.tv_bill_name));
		assertEquals("检验费 ¥20.0元", text(adapter.getGroupView(1, false, null, bills), R.id.tv_bill_name));
		bills.expandGroup(0);
		bills.expandGroup(1); // each group shows its own items
		// With both groups expanded, the flat positions run: 0 group 0, 1 and 2 its two items, 3
		// group 1, 4 its first item. So position 1 is the first item of group 0 and position 4 the
		// first item of group 1.
		View amoxicillin = row(bills, 1), blood = row(bills, 4);
		assertEquals("阿莫西林胶囊 ¥18.5元", text(amoxicillin, R.id.tv_title));
		assertEquals("血常规 ¥20.0元", text(blood, R.id.tv_title));
		// The second item of group 0 is read through the adapter, and its 25.2元 plus the first
		// item's 18.5元 make the group's 43.7元.
		View item = adapter.getChildView(0, 1, false, null, bills);
		assertEquals("布洛芬缓释胶囊 ¥25.2元", text(item, R.id.tv_title));
		// The item's button opens its bill detail: a quantity of 2 at 12.6元 gives the 25.2元 total.
		item.findViewById(R.id.btn_order).performClick();
		BillDetailActivity bill = start(BillDetailActivity.class, shadowOf(order).getNextStartedActivity());
		assertEquals("2", text(bill.getWindow().getDecorView(), R.id.tv_number_name));
		assertEquals("12.6元", text(bill.getWindow().getDecorView(), R.id.tv_unitPrice_name));
		assertEquals("25.2元", text(bill.getWindow().getDecorView(), R.id.tv_itemTotalFee_name));

		// Paying finishes the order screen and starts the status screen with the outcome.
		order.findViewById(R.id.btn_pay_now).performClick();
		waitFor(order::isFinishing);
		PaymentStatusActivity status = start(PaymentStatusActivity.class, shadowOf(order).getNextStartedActivity());
		assertEquals("缴费成功", text(status.getWindow().getDecorView(), R.id.tv_success_title));
		// The guide lines are numbered from 1 and each one ends with a newline.
		assertEquals("1.请凭就诊卡到门诊一楼西药房取药\n2.检查检验项目请到门诊二楼医技预约台预约\n3.如需发票请到门诊一楼收费处打印\n",
				text(status.getWindow().getDecorView(), R.id.tv_payment_info));

		// A fresh pending-orders screen lists only the second order, so the paid one has left the
		// list.
		WaitPaymentOrderActivity after = Robolectric.buildActivity(WaitPaymentOrderActivity.class).setup().get();
		ListView left = after.findViewById(R.id.lv_wait_payment_order_list);
		waitFor(() -> left.getAdapter() != null);
		assertEquals(1, left.getCount());
		assertEquals("CO20240501002", text(row(left, 0), R.id.tv_order_no));
		PaymentRecordActivity records = openRecords();
		records.findViewById(R.id.tv_check).performClick();
		ListView paid = records.findViewById(R.id.lv_payment_order_list);
		assertEquals("63.7元", text(row(paid, 0), R.id.tv_payment_money));
		// The paid record carries the order's full 63.7元 and is labelled as a clinic payment.
		assertEquals("诊间缴费", text(row(paid, 0), R.id.tv_fee_form));
	}

	@Test
	public void accountWithoutPatientOrRecordsShowsEmptyStates() throws Exception {
		signIn("13911110004", "secret4");
		WaitPaymentOrderActivity wait = Robolectric.buildActivity(WaitPaymentOrderActivity.class).setup().get();
		waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
		// With no patient, the pending list stays empty and a toast asks for a patient to be added
		// first.
		assertEquals("请先添加就诊人", ShadowToast.getTextOfLatestToast());
		assertEquals(0, ((ListView) wait.findViewById(R.id.lv_wait_payment_order_list)).getCount());

		PaymentRecordActivity records = openRecords();
		// Each tab has its own empty-state text, shown while its list has no rows.
		TextView noWait = records.findViewById(R.id.tv_no_wait_record);
		assertTrue(noWait.isShown());
		assertEquals("暂无待退款的支付", noWait.getText().toString());
		records.findViewById(R.id.tv_check).performClick();
		assertTrue(records.findViewById(R.id.tv_no_pay_record).isShown());
		assertEquals("暂无已缴费记录", text(records.getWindow().getDecorView(), R.id.tv_no_pay_record));
		records.findViewById(R.id.tv_take_medicine).performClick();
		assertTrue(records.findViewById(R.id.tv_no_cancel_record).isShown());
		assertEquals("暂无已退款记录", text(records.getWindow().getDecorView(), R.id.tv_no_cancel_record));
	}

	@Test
	public void paidStatusShowsTheGuideLinesItCanRead() {
		// The first info has no guideInfo and yields empty text. The second mixes an object
		// holding Info with a bare number, and only the object becomes a line, "1." plus its text
		// and a newline.
		String[] infos = { "{}", "{\"guideInfo\":[{\"Info\":\"凭就诊卡取药\"},3]}" };
		String[] shown = { "", "1.凭就诊卡取药\n" };
		for (int i = 0; i < infos.length; i++) {
			// The status extra set to true selects the success title, whatever the guide text is.
			PaymentStatusActivity status = Robolectric.buildActivity(PaymentStatusActivity.class,
					new Intent().putExtra("status", true).putExtra("info", infos[i])).setup().get();
			assertEquals("缴费成功", text(status.getWindow().getDecorView(), R.id.tv_success_title));
			assertEquals(shown[i], text(status.getWindow().getDecorView(), R.id.tv_payment_info));
		}
	}

	@Test
	public void orderPaidMeanwhileShowsFailure() throws Exception {
		String user = signIn("13911110005", "secret5").getUserid();
		addPatient(user, "440106198507150019");
		WaitPaymentOrderActivity wait = Robolectric.buildActivity(WaitPaymentOrderActivity.class).setup().get();
		ListView orders = wait.findViewById(R.id.lv_wait_payment_order_list);
		waitFor(() -> orders.getAdapter() != null);
		PaymentOrderActivity order = start(PaymentOrderActivity.class, clickRow(orders, 0));
		// 607 is posted for an order while the order screen is open, so the screen's own payment
		// must then fail.
		post(607, "userid", user, "orderid", "CO20240502001");

		order.findViewById(R.id.btn_pay_now).performClick();
		waitFor(order::isFinishing);
		PaymentStatusActivity status = start(PaymentStatusActivity.class, shadowOf(order).getNextStartedActivity());
		// The extra is read with a default of true, so this holds only if the screen put false
		// explicitly.
		assertFalse(status.getIntent().getBooleanExtra("status", true));
		assertEquals("缴费失败", text(status.getWindow().getDecorView(), R.id.tv_success_title));
		// On failure the info text is condition_prompt instead of guide lines.
		assertEquals(status.getString(R.string.condition_prompt), text(status.getWindow().getDecorView(), R.id.tv_payment_info));
	}
}
