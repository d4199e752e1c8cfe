/*
 * Drives RoseOfflineFullImages opened with id 2, so page 2 is shown. It compares decoded pages and
 * written files with the bundled drawables, within a small per-channel tolerance. It also checks
 * the chooser Intents that share1 and setWallPaper start, the scan broadcast that follows save1,
 * and the toast each action gives when its folder cannot be written. assertColour and
 * assertChooser are static so OnlineFullImagesTest can reuse them.
 */
package com.renvoza.apps.brosesmym;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.support.v4.view.ViewPager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;

@RunWith(RobolectricTestRunner.class)
public class RoseOfflineFullImagesTest
{
	RoseOfflineFullImages activity;

	@Before
	public void start()
	{
		activity = Launch.start(RoseOfflineFullImages.class, new Intent().putExtra("id", 2));
	}

	/** The colour of the bundled rose that page i shows, decoded from the app's resource. */
	int roseColour(int i)
	{
		// Looks the drawable up in the activity's own roseImages, so the expected colour follows
		// that array's order.
		return BitmapFactory.decodeResource(activity.getResources(), activity.imageAdapter.roseImages[i]).getPixel(0, 0);
	}

	static void assertColour(int expected, Bitmap bitmap)
	{
		// Only the centre pixel of the checked bitmap is compared with the expected colour.
		int actual = bitmap.getPixel(bitmap.getWidth() / 2, bitmap.getHeight() / 2);
		for (int shift = 0; shift < 24; shift += 8)
		{
			// Shifts 0, 8 and 16 pick the blue, green and red bytes, and alpha is ignored. Each
			// may differ by up to 12; for example, an expected red of 200 accepts 188 to 212. This
			// allows a JPEG re-encoded copy to match.
			assertEquals(expected >> shift & 0xff, actual >> shift & 0xff, 12);
		}
	}

	/** Checks the chooser's title and its inner Intent's action and type, and gives the inner Intent. */
	static Intent assertChooser(Intent chooser, String title, String action, String type)
	{
		assertEquals(title, chooser.getStringExtra(Intent.EXTRA_TITLE));
		Intent inner = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(action, inner.getAction());
		assertEquals(type, inner.getType());
		return inner;
	}

	/** The file that the chooser's inner Intent hands on decodes as the rose of the shown page. */
	File assertFileOfShownRose(Uri uri, String folder)
	{
		File file = new File(uri.getPath());
		// The file must sit directly in the named public folder, not in a subfolder.
		assertEquals(Environment.getExternalStoragePublicDirectory(folder), file.getParentFile());
		// Page 2 is shown because the activity was opened with id 2.
		assertColour(roseColour(2), BitmapFactory.decodeFile(file.getPath()));
		return file;
	}

	@Test
	public void opensAtIdAndPagesThroughEveryBundledRose()
	{
		ViewPager pager = activity.findViewById(R.id.pager);
		assertEquals(2, pager.getCurrentItem());
		assertEquals(activity.imageAdapter.roseImages.length, pager.getAdapter().getCount());
		// Paging to either end and back removes the far pages and adds them again.
		for (int i : new int[] {0, 3, 1})
		{
			// Passing false changes the current item at once, with no smooth scroll.
			pager.setCurrentItem(i, false);
			Launch.run(() -> Launch.loaded(Launch.shownImage(pager)));
			// The pager being the parent shows that the view was added back after its page had
			// been destroyed.
			assertEquals(pager, Launch.shownImage(pager).getParent());
			assertColour(roseColour(i), ((BitmapDrawable) Launch.shownImage(pager).getDrawable()).getBitmap());
		}
	}

	@Test
	public void save1WritesShownRoseToDownloadRoseAndAsksForAScan()
	{
		Launch.tap(activity, "save1");
		assertEquals("Image Saved into gallery", ShadowToast.getTextOfLatestToast());
		File file = assertFileOfShownRose(Uri.fromFile(activity.file), Environment.DIRECTORY_DOWNLOADS + "/Rose");
		// Only save1 was tapped here, so the first broadcast recorded is its scan request.
		Intent scan = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().get(0);
		assertEquals(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, scan.getAction());
		assertEquals(Uri.fromFile(file), scan.getData());
	}

	@Test
	public void share1SendsShownRoseThroughShareVia()
	{
		Intent send = assertChooser(Launch.tap(activity, "share1").intent, "Share via", Intent.ACTION_SEND, "image/jpeg");
		assertFileOfShownRose(send.getParcelableExtra(Intent.EXTRA_STREAM), Environment.DIRECTORY_PICTURES + "/Roses");
	}

	@Test
	public void setWallPaperAttachesShownRoseThroughSetAs()
	{
		IntentForResult started = Launch.tap(activity, "setWallPaper");
		assertEquals(200, started.requestCode);
		Intent attach = assertChooser(started.intent, "Set As", Intent.ACTION_ATTACH_DATA, "image/jpg");
		// setWallPaper writes to Download/Roses, share1 to Pictures/Roses and save1 to
		// Download/Rose, which is why the folders differ.
		assertFileOfShownRose(attach.getData(), Environment.DIRECTORY_DOWNLOADS + "/Roses");
	}

	@Test
	public void eachActionToastsAndStartsNothingWhenItsFileCannotBeWritten() throws Exception
	{
		for (String folder : new String[] {Environment.DIRECTORY_PICTURES + "/Roses", Environment.DIRECTORY_DOWNLOADS + "/Roses",
				Environment.DIRECTORY_DOWNLOADS + "/Rose"})
		{
			// The folder becomes a link to /proc, where not even root can create a file.
			File blocked = Environment.getExternalStoragePublicDirectory(folder);
			// delete must succeed, so each folder has to exist and be empty at this point.
			assertTrue(blocked.delete());
			Files.createSymbolicLink(blocked.toPath(), Paths.get("/proc"));
		}
		for (String tap : new String[] {"share1", "setWallPaper", "save1"})
		{
			// A failed write starts no activity, so tap stops at the toast and returns null.
			assertNull(Launch.tap(activity, tap));
			assertEquals("Image could not be saved", ShadowToast.getTextOfLatestToast());
		}
		// No scan broadcast is sent, since save1 failed before reaching it.
		assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().isEmpty());
	}
}
