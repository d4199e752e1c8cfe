package com.renvoza.apps.brosesmym;

import android.content.Context;
import android.media.MediaScannerConnection;
import android.net.Uri;

import java.io.File;

/**
 * Asks the media scanner to scan one file or folder: connects, scans once connected, and
 * disconnects when the scan completes.
 */
public class SingleMediaScanner implements MediaScannerConnection.MediaScannerConnectionClient
{
	private MediaScannerConnection mMs;
	private File mFile;

	public SingleMediaScanner(Context context, File f)
	{
		mFile = f;
		mMs = new MediaScannerConnection(context, this);
		// The scan waits for onMediaScannerConnected, since the connection is not up when connect
		// returns.
		mMs.connect();
	}

	@Override
	public void onMediaScannerConnected()
	{
		// A null MIME type lets the scanner infer the type from the file extension.
		mMs.scanFile(mFile.getAbsolutePath(), null);
	}

	@Override
	public void onScanCompleted(String path, Uri uri)
	{
		// The first completed scan closes the connection, so each instance scans once.
		mMs.disconnect();
	}
}
