/*
 * Runs every test once for each online screen, OnlineRoseFullImages and then
 * OnlineNewAddedFullImages, with the screen class given to the constructor by the parameterized
 * runner. Before each test, start launches an HTTP server on a free local port. The server serves
 * files from src/main/res/drawable by request path and answers 404 for anything else. It builds
 * three URLs, of which only the middle one resolves, registers a content provider that records
 * scan calls, and opens the screen at position 1. Each test then clicks buttons through Launch and
 * checks the toasts, the started Intents and the files written under Download/Rose.
 */
package com.renvoza.apps.brosesmym;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.BitmapFactory;
import android.graphics.drawable.TransitionDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;

import com.bumptech.glide.request.Request;
import com.renvoza.apps.brosesmym.ImagePagerAdapter.PagerAdapterforAll;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.ParameterizedRobolectricTestRunner;
import org.robolectric.ParameterizedRobolectricTestRunner.Parameters;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** The two online screens, run over both: images come from an HTTP server on this machine. */
@RunWith(ParameterizedRobolectricTestRunner.class)
public class OnlineFullImagesTest
{
	/** Only the URL at position 1 is served, so only its page can show an image. */
	static final List<String> ROSES = Arrays.asList("missing0.png", "rose2.png", "missing2.png");

	/** Records what the media scanner is asked to scan. */
	public static class MediaProvider extends ContentProvider
	{
		/**
		 * Static so that the provider instance made by Robolectric and the test read one list.
		 * Copy-on-write so it can be added to and read from different threads. start clears it, so
		 * each test sees only its own scans.
		 */
		static List<String> scanned = new CopyOnWriteArrayList<>();

		@Override
		public Bundle call(String authority, String method, String arg, Bundle extras)
		{
			// Only scan-file calls are recorded, with arg taken as the path to scan. Any other
			// method is ignored and returns null.
			if (MediaStore.SCAN_FILE_CALL.equals(method))
			{
				scanned.add(arg);
			}
			return null;
		}

		@Override public boolean onCreate() { return true; }
		@Override public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) { return null; }
		@Override public String getType(Uri uri) { return null; }
		@Override public Uri insert(Uri uri, ContentValues values) { return null; }
		@Override public int delete(Uri uri, String selection, String[] args) { return 0; }
		@Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
	}

	/**
	 * The name pattern labels each run with its screen class.
	 */
	@Parameters(name = "{0}")
	public static List<Object[]> screens()
	{
		return Arrays.asList(new Object[] {OnlineRoseFullImages.class}, new Object[] {OnlineNewAddedFullImages.class});
	}

	final Class<? extends Activity> screen;
	HttpServer server;
	ArrayList<String> urls = new ArrayList<>();
	Activity activity;

	public OnlineFullImagesTest(Class<? extends Activity> screen)
	{
		this.screen = screen;
	}

	static byte[] rose(String name) throws Exception
	{
		return Files.readAllBytes(Paths.get("src/main/res/drawable", name));
	}

	/** The colour of rose2.png, the image of the URL at position 1. */
	static int shownColour() throws Exception
	{
		byte[] bytes = rose("rose2.png");
		return BitmapFactory.decodeByteArray(bytes, 0, bytes.length).getPixel(0, 0);
	}

	@Before
	public void start() throws Exception
	{
		// Port 0 lets the system pick a free port. The URLs below read the chosen port back from
		// getAddress after binding.
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", exchange -> {
			try (OutputStream body = exchange.getResponseBody())
			{
				// The path without its leading slash names a drawable file. rose throws for
				// missing0.png and missing2.png, so those requests fall through to the 404 branch.
				byte[] bytes = rose(exchange.getRequestURI().getPath().substring(1));
				exchange.sendResponseHeaders(200, bytes.length);
				body.write(bytes);
			}
			catch (Exception e)
			{
				// A length of -1 sends the 404 with no body.
				exchange.sendResponseHeaders(404, -1);
			}
		});
		server.start();
		for (String name : ROSES)
		{
			urls.add("http://127.0.0.1:" + server.getAddress().getPort() + "/" + name);
		}
		MediaProvider.scanned.clear();
		// Registered under the media store authority so that scan requests going through it reach
		// call and are recorded.
		Robolectric.setupContentProvider(MediaProvider.class, MediaStore.AUTHORITY);
		// Launch.start returns only once the page at position 1 has loaded, or after ten seconds,
		// so the tests begin with the served image shown.
		activity = Launch.start(screen, new Intent().putExtra("position", 1).putStringArrayListExtra("urls", urls));
	}

	@After
	public void stop()
	{
		server.stop(0);
	}

	/** The downloaded file of the shown URL, in Download/Rose, re-encoded as JPEG where reencoded. */
	File assertDownloadOfShownRose(Uri uri, boolean reencoded) throws Exception
	{
		File file = new File(uri.getPath());
		assertEquals(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS + "/Rose"),
				file.getParentFile());
		byte[] bytes = Files.readAllBytes(file.toPath());
		if (reencoded)
		{
			// The first two bytes must be the JPEG start marker. For example, bytes ff and d8 give
			// (0xff << 8) | 0xd8 = 0xffd8. Masking with 0xff stops a negative byte from
			// sign-extending.
			assertEquals("a JPEG file", 0xffd8, (bytes[0] & 0xff) << 8 | bytes[1] & 0xff);
			RoseOfflineFullImagesTest.assertColour(shownColour(), BitmapFactory.decodeFile(file.getPath()));
		}
		else
		{
			// Without re-encoding, the file must be byte for byte the PNG the server sent.
			assertArrayEquals(rose("rose2.png"), bytes);
		}
		return file;
	}

	@Test
	public void opensAtPositionWithOnePagePerUrl()
	{
		ViewPager pager = activity.findViewById(R.id.pager);
		assertEquals(1, pager.getCurrentItem());
		assertEquals(urls.size(), pager.getAdapter().getCount());
		PagerAdapterforAll pages = (PagerAdapterforAll) pager.getAdapter();
		// Pages 0 and 2 get 404s in the background, so this waits until neither Glide request is
		// still running before their drawables are checked.
		Launch.run(() -> !((Request) pages.getImageView(0).getTag()).isRunning() && !((Request) pages.getImageView(2).getTag()).isRunning());
		for (int i = 0; i < urls.size(); i++)
		{
			// Glide shows a loaded image as a TransitionDrawable; a failed one keeps the placeholder.
			assertEquals(i == 1, pages.getImageView(i).getDrawable() instanceof TransitionDrawable);
		}
	}

	@Test
	public void save1DownloadsShownUrlScansTheFolderAndToastsOnce() throws Exception
	{
		// save1 starts no activity, so tap stops at its toast and returns null.
		assertNull(Launch.tap(activity, "save1"));
		assertEquals("Image Saved in to gallery.", ShadowToast.getTextOfLatestToast());
		// Exactly one file in the folder shows that only the shown URL was downloaded, not one
		// file per page.
		File[] saved = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS + "/Rose").listFiles();
		assertEquals(1, saved.length);
		File file = assertDownloadOfShownRose(Uri.fromFile(saved[0]), false);
		// The scan request comes after the save, so this waits for it. The request names the
		// folder, not the file.
		Launch.run(() -> !MediaProvider.scanned.isEmpty());
		assertEquals(file.getParent(), MediaProvider.scanned.get(0));
		// onPostExecute clears the save flag, so a later share does not toast again.
		Launch.tap(activity, "share1");
		// One toast in total: the share after the save added none.
		assertEquals(1, ShadowToast.shownToastCount());
	}

	@Test
	public void setWallPaperOffersReencodedDownloadToSetAs() throws Exception
	{
		IntentForResult started = Launch.tap(activity, "setWallPaper");
		// setWallPaper starts its chooser for a result with request code 200.
		assertEquals(200, started.requestCode);
		Intent attach = RoseOfflineFullImagesTest.assertChooser(started.intent, "Set As", Intent.ACTION_ATTACH_DATA, "image/jpg");
		assertDownloadOfShownRose(attach.getData(), true);
	}

	@Test
	public void share1OffersReencodedDownloadToShareVia() throws Exception
	{
		Intent send = RoseOfflineFullImagesTest.assertChooser(Launch.tap(activity, "share1").intent, "Share via",
				Intent.ACTION_SEND, "image/jpeg");
		assertDownloadOfShownRose(send.getParcelableExtra(Intent.EXTRA_STREAM), true);
	}

	@Test
	public void aFailedDownloadToastsStartsNothingAndClearsItsFlag()
	{
		ViewPager pager = activity.findViewById(R.id.pager);
		// Page 0's URL answers 404, so the download behind setWallPaper fails. Passing false
		// switches the page at once, without a smooth scroll.
		pager.setCurrentItem(0, false);
		assertNull(Launch.tap(activity, "setWallPaper"));
		assertEquals("Image could not be downloaded.", ShadowToast.getTextOfLatestToast());
		pager.setCurrentItem(1, false);
		// A share on page 1 after the failure still reaches its chooser, so the failed download
		// left nothing blocking later actions.
		RoseOfflineFullImagesTest.assertChooser(Launch.tap(activity, "share1").intent, "Share via", Intent.ACTION_SEND, "image/jpeg");
	}

	@Test
	public void openNewAppViewsItsStorePage()
	{
		Intent view = Launch.tap(activity, "openNewApp").intent;
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		// Checks the store host and the id query parameter of the Intent's data Uri.
		assertEquals("play.google.com", view.getData().getHost());
		assertEquals("lovequotes007.love.justforu.lovequoteshappygirl", view.getData().getQueryParameter("id"));
	}
}
