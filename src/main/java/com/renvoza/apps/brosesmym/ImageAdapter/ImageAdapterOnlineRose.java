package com.renvoza.apps.brosesmym.ImageAdapter;

import android.content.Context;

import java.util.ArrayList;

/**
 * The remote rose images, one per URL.
 */
public class ImageAdapterOnlineRose
{
	ArrayList<String> urls;

	public ImageAdapterOnlineRose(Context c, ArrayList<String> urls)
	{
		// Kept by reference: adding a URL to the caller's list raises getCount.
		this.urls = urls;
	}

	public int getCount()
	{
		return urls.size();
	}
}
