/*
 * Checks the screens that do not need the server: the hospital guide's pages and tabs, the queue
 * and report screens' tab-to-page links, and the title and back button of the remaining screens.
 * Every screen is built with Robolectric; where one screen opens another, the recorded intent is
 * turned into the next screen by the open helper, which loads the class named in the intent and
 * checks the title.
 */
package com.evnera.hospital;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.RadioGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** 医院导航与其余界面（不需要服务器） */
@RunWith(RobolectricTestRunner.class)
public class QueueScreensTest {

	@Test
	public void guidePagesFollowIndexAndTabs() {
		// The extra "index" chooses the first page shown; 2 is the traffic page, and its tab must
		// be checked with it.
		HospitalGuideActivity guide = Robolectric.buildActivity(HospitalGuideActivity.class,
				new Intent().putExtra("index", 2)).setup().get();
		ViewPager pager = (ViewPager) guide.findViewById(R.id.viewPager);
		RadioGroup tabs = (RadioGroup) guide.findViewById(R.id.rl_buttom_bar);
		assertEquals(2, pager.getCurrentItem());
		assertEquals(R.id.ibtn_hp_traffic, tabs.getCheckedRadioButtonId());
		guide.findViewById(R.id.ibtn_hp_rooms).performClick();
		assertEquals(1, pager.getCurrentItem());
		guide.findViewById(R.id.ibtn_hp_introduce).performClick();
		assertEquals(0, pager.getCurrentItem());
		// 不带 "index" 时打开第一页
		guide = Robolectric.buildActivity(HospitalGuideActivity.class, new Intent()).setup().get();
		assertEquals(0, ((ViewPager) guide.findViewById(R.id.viewPager)).getCurrentItem());
		assertEquals(R.id.ibtn_hp_introduce, ((RadioGroup) guide.findViewById(R.id.rl_buttom_bar)).getCheckedRadioButtonId());
	}

	private static int page(Activity screen) {
		return ((ViewPager) screen.findViewById(R.id.vPager)).getCurrentItem();
	}

	@Test
	public void tabsMoveTheirOwnScreensPager() {
		QueueCallActivity queue = Robolectric.buildActivity(QueueCallActivity.class).setup().get();
		// Two queue screens are alive at once, so a tab click that moved a shared pager would show
		// up in the wrong screen.
		QueueCallActivity newerQueue = Robolectric.buildActivity(QueueCallActivity.class).setup().get();
		queue.findViewById(R.id.tv_test).performClick();
		assertEquals(2, page(queue));
		// Only the clicked screen's pager moves; the newer one stays on its first page.
		assertEquals(0, page(newerQueue));
		TestReportActivity report = Robolectric.buildActivity(TestReportActivity.class).setup().get();
		TestReportActivity newerReport = Robolectric.buildActivity(TestReportActivity.class).setup().get();
		report.findViewById(R.id.tv_vis).performClick();
		assertEquals(0, page(report));
		// The report screen opens on page 1, and the untouched newer screen is still there after
		// the click on the other one.
		assertEquals(1, page(newerReport));
	}

	/** Opens the screen the intent names and checks its title; the back button closes it. */
	private static Activity open(Intent intent, String title) throws Exception {
		// The class name is only known at run time, so the cast from Class.forName's result is
		// unchecked.
		@SuppressWarnings("unchecked")
		Class<Activity> cls = (Class<Activity>) Class.forName(intent.getComponent().getClassName());
		Activity screen = Robolectric.buildActivity(cls, intent).setup().get();
		assertEquals(title, ((TextView) screen.findViewById(R.id.tv_title)).getText().toString());
		return screen;
	}

	@Test
	public void remainingScreensOpenAndGoBack() throws Exception {
		// These two screens are only set up to show that they start without throwing; nothing on
		// them is checked.
		Robolectric.buildActivity(RazzilHqActivity.class).setup();
		Robolectric.buildActivity(AddPatientActivity.class).setup();
		PersonalCenterActivity center = Robolectric.buildActivity(PersonalCenterActivity.class).setup().get();
		center.findViewById(R.id.ibtn_more).performClick();
		// The more-screen's intent comes from the personal center, so it carries the back flag.
		Activity more = open(shadowOf(center).getNextStartedActivity(), "更多");
		// 从个人中心进入带 backFlag：只显示返回按钮
		assertEquals(View.VISIBLE, more.findViewById(R.id.back_btn).getVisibility());
		// With the back flag the home button is gone, so the back button is the only way out.
		assertEquals(View.GONE, more.findViewById(R.id.ibtn_home).getVisibility());
		more.findViewById(R.id.back_btn).performClick();
		assertTrue(more.isFinishing());

		center.findViewById(R.id.rl_consult_record).performClick();
		Intent consult = shadowOf(center).getNextStartedActivity();
		center.findViewById(R.id.rl_register_record).performClick();
		// The first two intents come from clicks in the personal center; the others are made
		// directly. Each intent is paired by index with a title in the titles array, so both
		// arrays must keep the same order and length.
		Intent[] intents = { consult, shadowOf(center).getNextStartedActivity(),
				new Intent(center, SearchDoctorByOrderedActivity.class), new Intent(center, SearchDoctorByCollectedActivity.class),
				new Intent(center, OrderHelpActivity.class), new Intent(center, HospitalNoticeActivity.class),
				new Intent(center, StopPlanActivity.class) };
		String[] titles = { "咨询记录", "挂号记录", "按余号查找医生", "我收藏的医生", "预约帮助", "医院公告", "停诊信息" };
		for (int i = 0; i < intents.length; i++) {
			Activity screen = open(intents[i], titles[i]);
			// Each of these screens uses iv_back, not back_btn, as its back button, and clicking
			// it must finish the screen.
			screen.findViewById(R.id.iv_back).performClick();
			assertTrue(screen.isFinishing());
		}
	}
}
