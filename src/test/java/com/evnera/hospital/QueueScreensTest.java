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
		Intent intent = new Intent().putExtra("index", 2);
		HospitalGuideActivity guide = Robolectric.buildActivity(HospitalGuideActivity.class, intent).setup().get();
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

	@Test
	public void remainingScreensOpenAndGoBack() {
		Robolectric.buildActivity(RazzilHqActivity.class).setup();
		Robolectric.buildActivity(AddPatientActivity.class).setup();
		Class<?>[] screens = { ConsultActivity.class, MyRegisterNoRecordActivity.class,
				SearchDoctorByOrderedActivity.class, SearchDoctorByCollectedActivity.class,
				OrderHelpActivity.class, HospitalNoticeActivity.class, StopPlanActivity.class };
		String[] titles = { "咨询记录", "挂号记录", "按余号查找医生", "我收藏的医生", "预约帮助", "医院公告", "停诊信息" };
		for (int i = 0; i < screens.length; i++) {
			@SuppressWarnings("unchecked")
			Activity screen = Robolectric.buildActivity((Class<Activity>) screens[i]).setup().get();
			assertEquals(titles[i], ((TextView) screen.findViewById(R.id.tv_title)).getText().toString());
			screen.findViewById(R.id.iv_back).performClick();
			assertTrue(screen.isFinishing());
		}
		// 个人中心的“更多”带 backFlag：只显示返回按钮
		Activity more = Robolectric.buildActivity(MoreActivity.class,
				new Intent().putExtra("backFlag", true)).setup().get();
		assertEquals(View.VISIBLE, more.findViewById(R.id.back_btn).getVisibility());
		assertEquals(View.GONE, more.findViewById(R.id.ibtn_home).getVisibility());
		more.findViewById(R.id.back_btn).performClick();
		assertTrue(more.isFinishing());
		more = Robolectric.buildActivity(MoreActivity.class).setup().get();
		assertEquals(View.GONE, more.findViewById(R.id.back_btn).getVisibility());
	}
}
