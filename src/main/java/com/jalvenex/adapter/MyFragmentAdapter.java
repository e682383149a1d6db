/*
 * Pager adapter for HomeFragment that serves fragments from a fixed list. The page count is the
 * list size, and page i is fragment i.
 */
package com.jalvenex.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.List;

/**
 * HomeFragment's pager: one page per home tab fragment.
 */
public class MyFragmentAdapter extends FragmentPagerAdapter {
	private List<Fragment> fragments;

	public MyFragmentAdapter(FragmentManager fm, List<Fragment> fragments) {
		super(fm);
		this.fragments = fragments;
	}

	@Override
	public Fragment getItem(int position) {
		// The base class calls this only for a page that has no fragment yet, so the listed
		// instance is used once per page.
		return fragments.get(position);
	}

	@Override
	public int getCount() {
		return fragments.size();
	}
}
