package com.renvoza.apps.brosesmym.ImageAdapter;

import android.content.Context;

import java.util.ArrayList;

/**
 * The newly added remote images, one per URL.
 */
public class ImageAdapterNewAdded
{
	ArrayList<String> urls;

	public ImageAdapterNewAdded(Context c, ArrayList<String> urls)
	{
		this.urls = urls;
	}

	public int getCount()
	{
		return urls.size();
	}
}
