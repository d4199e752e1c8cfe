/*
 * Shows the image URLs passed in the launching Intent as a full-screen pager with a scale-in/out
 * swipe effect, and offers save, set-as-wallpaper and share for the page on screen. Each handler
 * records its request in a flag and starts a DownloadFileFromURL task on the current URL. The
 * task's background step writes the download to a new timestamped JPEG in the public Downloads
 * "Rose" folder and requests a media scan. Its UI-thread step then acts on the flags using the
 * file and dir1 fields the background step set. The three flags, name, file and dir1 are activity
 * fields shared by the handlers and the task.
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

import com.ToxicBakery.viewpager.transforms.ScaleInOutTransformer;
import com.bumptech.glide.Glide;
import com.renvoza.apps.brosesmym.ImageAdapter.ImageAdapterOnlineRose;
import com.renvoza.apps.brosesmym.ImagePagerAdapter.PagerAdapterforAll;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.List;

public class OnlineRoseFullImages extends AppCompatActivity
{
	/**
	 * Used here only through getCount(), which sets how many page views are built.
	 */
	ImageAdapterOnlineRose imageAdapter;
	public DisplayImageOptions options;
	ViewPager viewpager;
	PagerAdapterforAll pageradapter;
	/**
	 * Starting page index, taken from the "position" extra.
	 */
	int position;
	ArrayList<String> urls;
	File file;
	ImageView adsImages;
	Animation animAlpha;
	List<ImageView> images = new ArrayList<ImageView>();
	String name;
	/**
	 * Set to 1 by a button handler and cleared in onPostExecute. Several can be 1 together if
	 * buttons are pressed before a download completes.
	 */
	int saveRequested, wallpaperRequested, shareRequested;
	String d;
	String TAG = "thh";
	File dir1;
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		// Requesting a window feature has to happen before content is added, so it precedes
		// setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		super.onCreate(savedInstanceState);
		StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
		StrictMode.setVmPolicy(builder.build());
		setContentView(R.layout.onlineviewpager);

		// Requires non-null extras; when "position" is absent, 0 is used.
		position = getIntent().getExtras().getInt("position");
		urls = getIntent().getStringArrayListExtra("urls");
		imageAdapter = new ImageAdapterOnlineRose(getApplicationContext(),urls);

		// Creates every page view immediately and lets Glide fill each one asynchronously from its
		// URL, with place_holder shown meanwhile.
		for(int i = 0;i < imageAdapter.getCount();i++)
		{
			ImageView image = new ImageView(this);
			Glide.with(this).load(urls.get(i).toString()).placeholder(R.drawable.place_holder).into(image);
			image.setScaleType(ImageView.ScaleType.FIT_XY);
			images.add(image);
		}
		// If building the pager runs out of memory, the error is caught, its message is thrown
		// away, and onCreate carries on.
		try
		{
			pageradapter = new PagerAdapterforAll(images);
			viewpager = findViewById(R.id.pager);
			viewpager.setAdapter(pageradapter);
			// Called after the adapter is attached, so the index maps onto a real page.
			viewpager.setCurrentItem(position);
			viewpager.setPageTransformer(true,new ScaleInOutTransformer());
		}
		catch(OutOfMemoryError e)
		{
			e.getMessage();
		}
	}


	/**
	 * Launches a fixed store listing URL through ACTION_VIEW.
	 */
	public void openNewApp(View view)
	{
		Intent browserIntent=new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=lovequotes007.love.justforu.lovequoteshappygirl&hl=en"));
		startActivity(browserIntent);
	}

	public void save1(View v)
	{
		int id = viewpager.getCurrentItem();
		name = urls.get(id).toString();
		int index = name.length();
		// lastIndexOf from the string's end finds its final '/'. For ".../img/rose5.png" the
		// result is "/rose5.png", slash included. It is only logged; the file written uses a
		// timestamp name.
		name = name.substring(name.lastIndexOf("/",index));
		// Must be set before execute, since onPostExecute decides what to do from this flag.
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
	 * An inner AsyncTask, so it shares the activity's fields. The download runs in doInBackground
	 * off the UI thread, and the result is handled in onPostExecute on it.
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

				// The server-declared size, or -1 if it sent none.
				int lenghtOfFile = connection.getContentLength();
				InputStream input = connection.getInputStream();
				dir1 = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS+"/Rose");
				// The timestamp in the name keeps each download apart, e.g.
				// share_image_1700000000000.jpg in Downloads/Rose.
				file = new File(dir1,"share_image_" + System.currentTimeMillis() + ".jpg");
				file.getParentFile().mkdirs();
				new SingleMediaScanner(getApplicationContext(),dir1);

				dir1.mkdirs();

				new SingleMediaScanner(getApplicationContext(),dir1);
				d = name;
				Log.e("TAG",d);

				FileOutputStream output = new FileOutputStream(file);

				// Each read returns the number of bytes placed in the 1024-byte buffer, or -1 at
				// the end; only that many bytes are written.
				byte data[] = new byte[1024];

				long total = 0;

				while ((count = input.read(data)) != -1)
				{
					total += count;

					// Integer percentage received so far: 300 of 1200 bytes gives "25".
					publishProgress(""+(int)((total*100)/lenghtOfFile));

					output.write(data, 0, count);
				}

				output.flush();
				output.close();
				input.close();
				// Runs only after the output stream is closed, so the indexed file is complete.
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
		 * Sends ACTION_MEDIA_SCANNER_SCAN_FILE for the current file so that it shows up in gallery
		 * apps.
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
			// Runs on the UI thread. A failed download clears every flag; otherwise each flag is
			// tested independently and cleared only by its own branch.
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
			// The bitmap is decoded once and reused by whichever of the wallpaper and share
			// branches run.
			Bitmap b = BitmapFactory.decodeFile(imageFilePath);
			if(wallpaperRequested == 1)
			{
				Uri uri = Uri.fromFile(file);
				Intent intent2 = new Intent(Intent.ACTION_ATTACH_DATA);
				try
				{
					// Overwrites the downloaded file with this bitmap re-encoded as JPEG at
					// quality 60. Failures are swallowed and the intent goes out regardless.
					FileOutputStream fOut = new FileOutputStream(file);
					b.compress(Bitmap.CompressFormat.JPEG, 60, fOut);
					fOut.close();

				}
				catch (Exception e)
				{

				}
				intent2.setDataAndType(uri,"image/jpg");
				intent2.putExtra("mimeType","image/jpg");
				// Shows a "Set As" chooser for ACTION_ATTACH_DATA so the user picks the target
				// app; the request code is 200.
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
