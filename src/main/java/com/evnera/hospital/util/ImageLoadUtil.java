package com.evnera.hospital.util;

import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.widget.ImageView;

public class ImageLoadUtil extends AsyncTask<String, Void, Bitmap> {
	public ImageLoadUtil(ImageView imageView) {
	}

	@Override
	protected Bitmap doInBackground(String... urls) {
		return null;
	}
}
