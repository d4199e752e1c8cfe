package com.renvoza.apps.brosesmym;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.StrictMode;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.ToxicBakery.viewpager.transforms.CubeOutTransformer;
import com.renvoza.apps.brosesmym.ImageAdapter.ImageAdapterOfflineRoses;
import com.renvoza.apps.brosesmym.ImagePagerAdapter.PagerAdapterforAll;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

public class RoseOfflineFullImages extends AppCompatActivity
{
	ImageAdapterOfflineRoses imageAdapter;
	public DisplayImageOptions options;
	ViewPager viewpager;
	PagerAdapterforAll pageradapter;
	int position;
	/**
	 * The bitmap of the page being acted on, replaced by each action.
	 */
	Bitmap mBitmap;
	/**
	 * The last file written, which galleryAddPic later announces to the media scanner.
	 */
	File file;
	List<ImageView> images = new ArrayList<ImageView>();
	ImageView image;
	private ImageLoader imageLoader;
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
		StrictMode.setVmPolicy(builder.build());
		setContentView(R.layout.view_pager);
		// Starting page comes from the "id" extra, not "position"; it defaults to 0 if absent.
		position = getIntent().getExtras().getInt("id");
		imageAdapter = new ImageAdapterOfflineRoses(this);
		imageLoader = ImageLoader.getInstance();
		// init must be called before displayImage; the library keeps one global instance.
		imageLoader.init(ImageLoaderConfiguration.createDefault(this));
		// RGB_565 uses 2 bytes per pixel instead of 4. Images are cached in memory and on disk,
		// and EXIF orientation is applied.
		options = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.place_holder) // resource or drawable
				.showImageForEmptyUri(R.drawable.hand) // resource or drawable
				.showImageOnFail(R.drawable.big_problem) // resource or drawable
				.cacheInMemory(true).cacheOnDisk(true).considerExifParams(true)
				.bitmapConfig(Bitmap.Config.RGB_565).build();

		for(int i = 0;i < imageAdapter.getCount();i++)
		{
			ImageView image = new ImageView(this);

			imageLoader.displayImage("drawable://" + imageAdapter.roseImages[i], image, options);
			images.add(image);
		}

		pageradapter = new PagerAdapterforAll(images);
		viewpager = findViewById(R.id.pager);
		viewpager.setAdapter(pageradapter);
		// After setAdapter, so the index is a valid page.
		viewpager.setCurrentItem(position);
		viewpager.setPageTransformer(true,new CubeOutTransformer());
	}


	public void share1(View v)
	{
		Intent shareIntent = new Intent(Intent.ACTION_SEND);
		shareIntent.setType("image/jpeg");
		int id = viewpager.getCurrentItem();
		ImageView image = pageradapter.getImageView(id);
		// The cast expects the view to hold a BitmapDrawable, i.e. the image as loaded by the
		// image loader.
		mBitmap=((BitmapDrawable)image.getDrawable()).getBitmap();
		// Shared copies go to Pictures/Roses, unlike saves (Downloads/Rose) and wallpapers
		// (Downloads/Roses).
		file = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES + "/Roses"),
				"share_image_" + System.currentTimeMillis() + ".jpg");
		file.getParentFile().mkdirs();

		try
		{
			FileOutputStream fOut = new FileOutputStream(file);
			mBitmap.compress(Bitmap.CompressFormat.JPEG, 60, fOut);
			fOut.close();

		}
		catch (Exception e)
		{
			// On a write failure the method returns before sharing or scanning.
			Toast.makeText(getApplicationContext(), "Image could not be saved", Toast.LENGTH_LONG).show();
			return;
		}

		shareIntent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file));
		startActivity(Intent.createChooser(shareIntent, "Share via"));
		// The scan request is sent after the chooser is started; a failed write never reaches it.
		galleryAddPic();
	}

	public void save1(View v)
	{
		int id = viewpager.getCurrentItem();
		ImageView image = pageradapter.getImageView(id);
		mBitmap=((BitmapDrawable)image.getDrawable()).getBitmap();
		file = new File( Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS+"/Rose"),
				"share_image_" + System.currentTimeMillis() + ".jpg");
		file.getParentFile().mkdirs();

		try
		{
			FileOutputStream fOut = new FileOutputStream(file);
			mBitmap.compress(Bitmap.CompressFormat.JPEG, 60, fOut);
			fOut.close();
			// Shown only once the file is written and closed.
			Toast.makeText(getApplicationContext(), "Image Saved into gallery", Toast.LENGTH_LONG).show();

		}
		catch (Exception e)
		{
			Toast.makeText(getApplicationContext(), "Image could not be saved", Toast.LENGTH_LONG).show();
			return;
		}
		galleryAddPic();
	}


	/**
	 * Writes the current image to Downloads/Roses, then offers it through a "Set As" chooser with
	 * request code 200.
	 */
	public void setWallPaper(View v)
	{


		int id = viewpager.getCurrentItem();
		ImageView image = pageradapter.getImageView(id);
		mBitmap=((BitmapDrawable)image.getDrawable()).getBitmap();
		file = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS+"/Roses"),
				"share_image_" + System.currentTimeMillis() + ".jpg");
		file.getParentFile().mkdirs();

		try
		{
			FileOutputStream fOut = new FileOutputStream(file);
			mBitmap.compress(Bitmap.CompressFormat.JPEG, 60, fOut);
			fOut.close();

		}
		catch (Exception e)
		{
			Toast.makeText(getApplicationContext(), "Image could not be saved", Toast.LENGTH_LONG).show();
			return;
		}

		Uri uri = Uri.fromFile(file);
		Intent intent2 = new Intent(Intent.ACTION_ATTACH_DATA);
		intent2.setDataAndType(uri,"image/jpg");
		intent2.putExtra("mimeType","image/jpg");
		startActivityForResult(Intent.createChooser(intent2,"Set As"),200);
		// Runs only when the write succeeded; the earlier catch returns first.
		galleryAddPic();
	}
	/**
	 * Broadcasts a media-scan request for the most recently written file so gallery apps list it.
	 */
	private void galleryAddPic() {
		Intent mediaScanIntent = new Intent(
				Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
		Uri contentUri = Uri.fromFile(file);
		mediaScanIntent.setData(contentUri);
		getApplicationContext().sendBroadcast(mediaScanIntent);
	}
	}
