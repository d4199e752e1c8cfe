package com.renvoza.apps.brosesmym;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;

import com.bumptech.glide.request.Request;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.renvoza.apps.brosesmym.ImagePagerAdapter.PagerAdapterforAll;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.function.BooleanSupplier;

/**
 * The start: does the host's part of Android for one of the three screens, as Android starts it
 * from an Intent, and with -Dtap clicks one of its buttons. Not run by the plain test command.
 * mvn -q test -Dtest=Launch -Dscreen=offline|online|newadded [-Did=N] [-Durls=U1,U2,...]
 * [-Dposition=N] [-Dtap=save1|setWallPaper|share1|openNewApp]
 */
@RunWith(RobolectricTestRunner.class)
public class Launch
{
	/** The string resource that labels the layout's button calling each onClick method. */
	static int label(String tap)
	{
		switch (tap)
		{
			case "save1": return R.string.save;
			case "setWallPaper": return R.string.wallpaper;
			case "share1": return R.string.share;
			case "openNewApp": return R.string.new_app;
			default: throw new IllegalArgumentException("no button for -Dtap=" + tap);
		}
	}

	static Class<? extends Activity> screen(String name)
	{
		switch (name)
		{
			case "offline": return RoseOfflineFullImages.class;
			case "online": return OnlineRoseFullImages.class;
			case "newadded": return OnlineNewAddedFullImages.class;
			default: throw new IllegalArgumentException("-Dscreen is offline, online or newadded");
		}
	}

	/** Builds the activity from the Intent as Android does, and runs it until its shown image has loaded. */
	static <T extends Activity> T start(Class<T> screen, Intent intent)
	{
		// Makes the Intent name the screen, as one that starts it would.
		intent.setClass(RuntimeEnvironment.getApplication(), screen);
		T activity = Robolectric.buildActivity(screen, intent).setup().get();
		ViewPager pager = activity.findViewById(R.id.pager);
		// A screen with no pages has nothing to load. A timeout in run does not fail, so start
		// still returns.
		run(() -> pager.getAdapter().getCount() == 0 || loaded(shownImage(pager)));
		return activity;
	}

	static ImageView shownImage(ViewPager pager)
	{
		return ((PagerAdapterforAll) pager.getAdapter()).getImageView(pager.getCurrentItem());
	}

	/**
	 * Glide tags a view with its request. Universal Image Loader forgets a view's key once it has
	 * loaded it, and keeps the key when it shows a bitmap from its memory cache at once.
	 */
	static boolean loaded(ImageView image)
	{
		// A Glide view is judged by its own request and never reaches the Universal Image Loader
		// check.
		if (image.getTag() instanceof Request)
		{
			return ((Request) image.getTag()).isComplete();
		}
		String key = ImageLoader.getInstance().getLoadingUriForView(image);
		// && binds tighter than ||: with a key still set, the view counts as loaded only if it
		// shows the very bitmap cached under that key.
		return key == null || image.getDrawable() instanceof BitmapDrawable
				&& ((BitmapDrawable) image.getDrawable()).getBitmap() == ImageLoader.getInstance().getMemoryCache().get(key);
	}

	/** Runs the main looper, while background work goes on, until done holds or ten seconds pass. */
	static void run(BooleanSupplier done)
	{
		// Ten seconds in all. Callers assert afterwards, because a timeout returns silently.
		long end = System.currentTimeMillis() + 10000;
		do
		{
			// Background loads post their results to the main looper, so it is idled again on each
			// pass.
			shadowOf(Looper.getMainLooper()).idle();
			if (done.getAsBoolean())
			{
				return;
			}
			try
			{
				// Gives background threads time to finish before the next check.
				Thread.sleep(10);
			}
			catch (InterruptedException e)
			{
				throw new RuntimeException(e);
			}
		}
		while (System.currentTimeMillis() < end);
	}

	/** Clicks the button of the layout that calls the tap method, and runs until it shows a toast or starts an activity. */
	static IntentForResult tap(Activity activity, String tap)
	{
		// Counted before the click, so toasts shown earlier do not end the wait.
		int toasts = ShadowToast.shownToastCount();
		// A label with no button in the layout makes find return null, and the click then throws.
		find(activity.getWindow().getDecorView(), activity.getString(label(tap))).performClick();
		// An array, so the lambda can store what it finds.
		IntentForResult[] started = new IntentForResult[1];
		// started stays null when the action only toasts.
		run(() -> (started[0] = shadowOf(activity).getNextStartedActivityForResult()) != null
				|| ShadowToast.shownToastCount() > toasts);
		return started[0];
	}

	static Button find(View view, String text)
	{
		// contentEquals also matches styled text, not only a String.
		if (view instanceof Button && text.contentEquals(((Button) view).getText()))
		{
			return (Button) view;
		}
		if (view instanceof ViewGroup)
		{
			// Depth-first, so the first match in child order wins.
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
			{
				Button found = find(((ViewGroup) view).getChildAt(i), text);
				if (found != null)
				{
					return found;
				}
			}
		}
		return null;
	}

	static String describe(Intent intent)
	{
		if (Intent.ACTION_CHOOSER.equals(intent.getAction()))
		{
			Intent inner = intent.getParcelableExtra(Intent.EXTRA_INTENT);
			return "chooser \"" + intent.getCharSequenceExtra(Intent.EXTRA_TITLE) + "\" of " + describe(inner);
		}
		// SEND carries its file in EXTRA_STREAM, ATTACH_DATA carries it in its data.
		Uri uri = intent.getData() != null ? intent.getData() : (Uri) intent.getParcelableExtra(Intent.EXTRA_STREAM);
		return intent.getAction() + " type=" + intent.getType() + " uri=" + uri;
	}

	static void list(File dir, File top)
	{
		// listFiles gives null for a non-directory or an unreadable one.
		File[] files = dir.listFiles();
		if (files == null)
		{
			return;
		}
		// Sorted so the printed order stays the same from run to run.
		Arrays.sort(files);
		for (File f : files)
		{
			if (f.isDirectory())
			{
				list(f, top);
			}
			else
			{
				// Printed relative to top, as in Download/Rose/name.jpg.
				System.out.println("file: " + top.toURI().relativize(f.toURI()) + " (" + f.length() + " bytes)");
			}
		}
	}

	@Test
	public void launch()
	{
		Intent intent = new Intent();
		// Extras are set only for given properties, so the screen falls back to its own defaults
		// otherwise.
		if (System.getProperty("id") != null)
		{
			intent.putExtra("id", Integer.parseInt(System.getProperty("id")));
		}
		if (System.getProperty("urls") != null)
		{
			// Split on commas, so a URL containing a comma cannot be passed.
			intent.putStringArrayListExtra("urls", new ArrayList<>(Arrays.asList(System.getProperty("urls").split(","))));
		}
		if (System.getProperty("position") != null)
		{
			intent.putExtra("position", Integer.parseInt(System.getProperty("position")));
		}
		Activity activity = start(screen(System.getProperty("screen", "offline")), intent);
		ViewPager pager = activity.findViewById(R.id.pager);
		System.out.println(activity.getClass().getSimpleName() + ": page shown " + pager.getCurrentItem()
				+ " (counting from 0) of " + pager.getAdapter().getCount() + " pages");
		String tap = System.getProperty("tap");
		if (tap != null)
		{
			IntentForResult started = tap(activity, tap);
			System.out.println("toast: " + ShadowToast.getTextOfLatestToast());
			// A negative request code marks a plain start, so no request is printed for it.
			System.out.println("started: " + (started == null ? null
					: describe(started.intent) + (started.requestCode >= 0 ? ", request " + started.requestCode : "")));
			// Lists everything under public storage, which shows the files the tap wrote.
			File top = Environment.getExternalStoragePublicDirectory("");
			list(top, top);
		}
	}
}
