package com.renvoza.apps.brosesmym.ImageAdapter;

import android.content.Context;

import java.util.ArrayList;

/**
 * The newly added remote images, one per URL, counted as the online roses are.
 */
public class ImageAdapterNewAdded extends ImageAdapterOnlineRose
{
	/**
	 * The list is kept as given, not copied, so later changes to it change the count.
	 */
	public ImageAdapterNewAdded(Context c, ArrayList<String> urls)
	{
		super(c, urls);
	}
}
