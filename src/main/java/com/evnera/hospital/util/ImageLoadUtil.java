/*
 * Downloads one image on a background thread and sets it on the given ImageView on the main
 * thread. Start it with execute(url).
 */
package com.evnera.hospital.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.widget.ImageView;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 后台下载图片，完成后显示在 ImageView 上
 */
public class ImageLoadUtil extends AsyncTask<String, Void, Bitmap> {
	private static final String TAG = "ImageLoadUtil";
	private ImageView imageView;

	public ImageLoadUtil(ImageView imageView) {
		this.imageView = imageView;
	}

	@Override
	protected Bitmap doInBackground(String... urls) {
		try {
			// Only the first URL is used, and any others passed to execute are ignored.
			HttpURLConnection connection = (HttpURLConnection) new URL(urls[0]).openConnection();
			connection.setConnectTimeout(10000);
			connection.setReadTimeout(20000);
			InputStream in = connection.getInputStream();
			// decodeStream returns null for data it cannot decode, which ends up on the same path
			// as a failed download.
			Bitmap bitmap = BitmapFactory.decodeStream(in);
			in.close();
			connection.disconnect();
			return bitmap;
		} catch (Exception e) {
			ClientLogUtil.e(TAG, "load " + urls[0] + " failed: " + e);
			return null;
		}
	}

	@Override
	protected void onPostExecute(Bitmap bitmap) {
		// On any failure the view keeps its current image.
		if (bitmap != null) {
			imageView.setImageBitmap(bitmap);
		}
	}
}
