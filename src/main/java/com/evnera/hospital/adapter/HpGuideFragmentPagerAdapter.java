/*
 * Reuses QueueCallFragmentPagerAdapter unchanged, so each page is the given fragment at that
 * index, shown in list order.
 */
package com.evnera.hospital.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import java.util.ArrayList;

/**
 * 医院导航页的 Fragment 适配器
 */
public class HpGuideFragmentPagerAdapter extends QueueCallFragmentPagerAdapter {
	public HpGuideFragmentPagerAdapter(FragmentManager fm, ArrayList<Fragment> fragments) {
		super(fm, fragments);
	}
}
