package com.renvoza.apps.brosesmym.ImageAdapter;

import android.content.Context;

import com.renvoza.apps.brosesmym.R;

/**
 * The rose images bundled as drawable resources, in page order.
 */
public class ImageAdapterOfflineRoses
{
	/**
	 * Page i shows roseImages[i]; the tests decode page i's expected colour from this same index.
	 */
	public Integer[] roseImages = {R.drawable.rose1, R.drawable.rose2, R.drawable.rose3, R.drawable.rose4};

	public ImageAdapterOfflineRoses(Context c)
	{
	}

	public int getCount()
	{
		// Four entries give four pages, numbered 0 to 3.
		return roseImages.length;
	}
}
