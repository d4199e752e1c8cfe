/*
 * Serves a ViewPager from a fixed list of ImageViews, handing back the same view object whenever
 * the pager creates a page. The page count is the list size, and a page key is its view itself.
 */
package com.renvoza.apps.brosesmym.ImagePagerAdapter;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import java.util.List;

/**
 * Pages over a fixed list of ImageViews: page i shows the i-th view.
 */
public class PagerAdapterforAll extends PagerAdapter
{
	List<ImageView> images;

	public PagerAdapterforAll(List<ImageView> images)
	{
		this.images = images;
	}

	@Override
	public int getCount()
	{
		return images.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object)
	{
		return view == object;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position)
	{
		ImageView image = images.get(position);
		// A view can be added only while it has no parent, so recreating a page relies on
		// destroyItem having removed that same view first.
		container.addView(image);
		return image;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object)
	{
		container.removeView((View) object);
	}

	public ImageView getImageView(int i)
	{
		return images.get(i);
	}
}
