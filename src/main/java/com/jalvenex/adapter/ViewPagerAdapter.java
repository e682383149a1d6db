/*
 * Pager adapter whose pages are views the caller builds in advance. instantiateItem attaches the
 * listed view and returns it as the page key, destroyItem detaches it, and isViewFromObject
 * compares by identity.
 */
package com.jalvenex.adapter;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

/**
 * Pages of a ViewPager that are ready-made views (the home banners, a group buy's pictures).
 * The list may change: notifyDataSetChanged then rebuilds every page.
 */
public class ViewPagerAdapter extends PagerAdapter {
	/**
	 * Read by size and index only. The caller keeps ownership and may change the list between
	 * notifications.
	 */
	private List<? extends View> pages;

	public ViewPagerAdapter(List<? extends View> pages) {
		this.pages = pages;
	}

	@Override
	public int getCount() {
		return pages.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		// The same view object is reused each time a page is shown, so it must have been removed
		// first; destroyItem does that.
		container.addView(pages.get(position));
		return pages.get(position);
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}

	@Override
	public int getItemPosition(Object object) {
		// POSITION_NONE tells the pager that no page keeps its place, so every page is destroyed
		// and created again from the current list.
		return POSITION_NONE;
	}
}
