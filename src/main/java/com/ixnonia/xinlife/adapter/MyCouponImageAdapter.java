/*
 * Feeds a ViewPager from a list of prebuilt page views, adding a page to the container when it is
 * shown and removing it when it is dropped.
 */
package com.ixnonia.xinlife.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

/**
 * Pager over the prebuilt picture pages of a coupon. The pages are rebuilt when the album
 * arrives, so every page is recreated on notifyDataSetChanged.
 */
public class MyCouponImageAdapter extends PagerAdapter {

	private List<View> pages;

	public MyCouponImageAdapter(Context context, List<View> pages) {
		this.pages = pages;
	}

	@Override
	public int getCount() {
		return pages.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		// instantiateItem returns the page itself as its key, so a page matches only itself.
		return view == object;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		View page = pages.get(position);
		// A view can have only one parent, so a page still attached elsewhere is detached first;
		// otherwise addView throws.
		if (page.getParent() != null)
			((ViewGroup) page.getParent()).removeView(page);
		container.addView(page);
		return page;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}

	@Override
	public int getItemPosition(Object object) {
		return POSITION_NONE;
	}
}
