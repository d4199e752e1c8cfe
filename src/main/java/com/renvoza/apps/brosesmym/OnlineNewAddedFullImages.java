/*
 * Shows the image URLs passed in the launching Intent as a full-screen, swipeable pager, and lets
 * the user save, set as wallpaper, or share the page on screen. Each button handler sets one
 * request flag and starts a DownloadFileFromURL task for the current URL. On a worker thread the
 * task streams that URL into a new timestamped JPEG under the public Downloads "Rose" folder and
 * asks the media scanner to index it. Back on the UI thread, onPostExecute reads the flags and the
 * file and dir1 fields the task set, then shows a toast or opens a chooser.
 */
package com.renvoza.apps.brosesmym;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.StrictMode;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.Toast;

import com.ToxicBakery.viewpager.transforms.CubeOutTransformer;
import com.bumptech.glide.Glide;
import com.renvoza.apps.brosesmym.ImageAdapter.ImageAdapterNewAdded;
import com.renvoza.apps.brosesmym.ImagePagerAdapter.PagerAdapterforAll;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.List;

public class OnlineNewAddedFullImages extends AppCompatActivity
{
	/**
	 * Only getCount() is read here; it bounds the loop that builds one ImageView per URL.
	 */
	ImageAdapterNewAdded imageAdapter;
	public DisplayImageOptions options;
	ViewPager viewpager;
	PagerAdapterforAll pageradapter;
	/**
	 * Index of the page to show first, read from the "position" extra.
	 */
	int position;
	ArrayList<String> urls;
	File file;
	ImageView adsImages;
	Animation animAlpha;
	List<ImageView> images = new ArrayList<ImageView>();
	String name;
	/**
	 * Each flag is 1 while its action is pending and is reset to 0 in onPostExecute. Pressing
	 * several buttons before a download ends can leave more than one flag set at once.
	 */
	int saveRequested, wallpaperRequested, shareRequested;
	String d;
	String TAG = "thh";
	File dir1;
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		// Window features must be requested before any content is set, so this comes before
		// setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		super.onCreate(savedInstanceState);
		StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
		StrictMode.setVmPolicy(builder.build());
		setContentView(R.layout.onlineviewpager);

		// getExtras() must not be null here; a missing "position" key reads as 0.
		position = getIntent().getExtras().getInt("position");
		urls = getIntent().getStringArrayListExtra("urls");
		imageAdapter = new ImageAdapterNewAdded(getApplicationContext(),urls);

		// Every view is created up front, and Glide loads each URL into it asynchronously, showing
		// place_holder until then, so the pager holds all pages from the start.
		for(int i = 0;i < imageAdapter.getCount();i++)
		{
			ImageView image = new ImageView(this);
			Glide.with(this).load(urls.get(i).toString()).placeholder(R.drawable.place_holder).into(image);
			image.setScaleType(ImageView.ScaleType.FIT_XY);
			images.add(image);
		}
		// An OutOfMemoryError during pager setup is caught and its message discarded, so onCreate
		// still returns normally.
		try
		{
			pageradapter = new PagerAdapterforAll(images);
			viewpager = findViewById(R.id.pager);
			viewpager.setAdapter(pageradapter);
			// Set after setAdapter so the index refers to an existing page.
			viewpager.setCurrentItem(position);
			viewpager.setPageTransformer(true,new CubeOutTransformer());
		}
		catch(OutOfMemoryError e)
		{
			e.getMessage();
		}
	}


	/**
	 * Opens a fixed store listing URL in whichever app handles ACTION_VIEW.
	 */
	public void openNewApp(View view)
	{
		Intent browserIntent=new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=lovequotes007.love.justforu.lovequoteshappygirl&hl=en"));
		startActivity(browserIntent);
	}

	public void save1(View v)
	{
		int id = viewpager.getCurrentItem();
		// Example: for ".../roses/r12.jpg", lastIndexOf finds the last '/', and substring keeps
		// "/r12.jpg" with the slash. The task only logs this value; the saved file gets its own
		// timestamped name.
		name = urls.get(id).toString();
		int index = name.length();
		name = name.substring(name.lastIndexOf("/",index));
		// The flag is set before execute so that onPostExecute sees it when the download finishes.
		saveRequested = 1;
		new DownloadFileFromURL().execute(urls.get(id).toString());

	}
	public void setWallPaper(View v)
	{
		int id = viewpager.getCurrentItem();
		name = urls.get(id).toString();
		int index = name.length();
		name = name.substring(name.lastIndexOf("/",index));
		wallpaperRequested = 1;
		new DownloadFileFromURL().execute(urls.get(id).toString());

	}
	public void share1(View v)
	{
		int id = viewpager.getCurrentItem();
		name = urls.get(id).toString();
		int index = name.length();
		name = name.substring(name.lastIndexOf("/",index));
		shareRequested = 1;
		new DownloadFileFromURL().execute(urls.get(id).toString());
	}
	/**
	 * A non-static inner task, so it reads and writes the activity's fields directly.
	 * doInBackground runs on a worker thread; onPostExecute runs afterwards on the UI thread.
	 */
	class DownloadFileFromURL extends AsyncTask<String, String, String> {

		@Override
		protected String doInBackground(String... f_url)
		{
			int count;
			try
			{
				URL url = new URL(f_url[0]);
				URLConnection connection = url.openConnection();
				connection.connect();

				// Returns -1 when the server sends no length.
				int lenghtOfFile = connection.getContentLength();
				InputStream input = connection.getInputStream();
				dir1 = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS+"/Rose");
				// The millisecond timestamp gives each download a new file name, e.g.
				// share_image_1700000000000.jpg.
				file = new File(dir1,"share_image_" + System.currentTimeMillis() + ".jpg");
				file.getParentFile().mkdirs();
				new SingleMediaScanner(getApplicationContext(),dir1);

				dir1.mkdirs();

				new SingleMediaScanner(getApplicationContext(),dir1);
				d = name;
				Log.e("TAG",d);

				FileOutputStream output = new FileOutputStream(file);

				// read fills up to 1024 bytes and returns how many it read, or -1 at the end of
				// the stream; only count bytes are written each time.
				byte data[] = new byte[1024];

				long total = 0;

				while ((count = input.read(data)) != -1)
				{
					total += count;

					// Percentage so far, e.g. 512 of 2048 bytes gives "25".
					publishProgress(""+(int)((total*100)/lenghtOfFile));

					output.write(data, 0, count);
				}

				output.flush();
				output.close();
				input.close();
				// Called after both streams are closed, so the scanner sees the complete file.
				galleryAddPic();
			}
			catch (Exception e)
			{
				// A failed download leaves no file, so onPostExecute uses no earlier or partial one.
				file = null;
			}

			return null;
		}

		/**
		 * Broadcasts a media-scan request for the current file, so gallery apps can list it.
		 */
		private void galleryAddPic() {
			Intent mediaScanIntent = new Intent(
					Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
			Uri contentUri = Uri.fromFile(file);
			mediaScanIntent.setData(contentUri);
			getApplicationContext().sendBroadcast(mediaScanIntent);
		}

		@Override
		protected void onPostExecute(String file_url)
		{
			// This runs on the UI thread after the download. A failed download clears every flag;
			// otherwise each flag is checked on its own, and each action clears only its own flag.
			if(file == null)
			{
				Toast.makeText(getApplicationContext(), "Image could not be downloaded.", Toast.LENGTH_SHORT).show();
				saveRequested = 0;
				wallpaperRequested = 0;
				shareRequested = 0;
				return;
			}
			if(saveRequested == 1)
			{
				Toast.makeText(getApplicationContext(), "Image Saved in to gallery.", Toast.LENGTH_SHORT).show();
				saveRequested = 0;
			}
			new SingleMediaScanner(getApplicationContext(),dir1);
			String imageFilePath = file.toString();
			// Decoded once; both the wallpaper and share branches below re-encode this bitmap.
			Bitmap b = BitmapFactory.decodeFile(imageFilePath);
			if(wallpaperRequested == 1)
			{
				Uri uri = Uri.fromFile(file);
				Intent intent2 = new Intent(Intent.ACTION_ATTACH_DATA);
				try
				{
					// Re-encodes the bitmap as JPEG at quality 60 over the same file, replacing
					// the downloaded bytes. Exceptions are ignored, so the intent is still sent
					// with whatever the file holds.
					FileOutputStream fOut = new FileOutputStream(file);
					b.compress(Bitmap.CompressFormat.JPEG, 60, fOut);
					fOut.close();

				}
				catch (Exception e)
				{

				}
				intent2.setDataAndType(uri,"image/jpg");
				intent2.putExtra("mimeType","image/jpg");
				// ACTION_ATTACH_DATA inside a "Set As" chooser lets the user pick the app that
				// uses the image, such as a wallpaper setter; 200 is the request code.
				startActivityForResult(Intent.createChooser(intent2,"Set As"),200);
				wallpaperRequested = 0;
			}
			if(shareRequested == 1)
			{
				Intent shareIntent = new Intent(Intent.ACTION_SEND);
				shareIntent.setType("image/jpeg");
				try
				{
					FileOutputStream fOut = new FileOutputStream(file);
					b.compress(Bitmap.CompressFormat.JPEG, 60, fOut);
					fOut.close();

				}
				catch (Exception e)
				{

				}

				shareIntent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file));
				startActivity(Intent.createChooser(shareIntent, "Share via"));
				shareRequested = 0;
			}

		}

	}
}
