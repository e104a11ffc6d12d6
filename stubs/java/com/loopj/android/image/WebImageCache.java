package com.loopj.android.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.ref.SoftReference;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Replacement for the loopj web image cache (com.loopj.android.image.WebImageCache): bitmaps by
 * URL (or any other key), kept in memory and as PNG files under the context's cache dir
 * ("web_image_cache"). get looks in memory, then on disk; put keeps the bitmap in both.
 */
public class WebImageCache {
	private Map<String, SoftReference<Bitmap>> memory =
			new ConcurrentHashMap<String, SoftReference<Bitmap>>();
	private File dir;

	public WebImageCache(Context context) {
		dir = new File(context.getCacheDir(), "web_image_cache");
	}

	/** Returns null when the bitmap is in neither cache. */
	public Bitmap get(String url) {
		SoftReference<Bitmap> ref = memory.get(url);
		Bitmap bitmap = ref == null ? null : ref.get();
		if (bitmap == null) {
			File file = file(url);
			if (file.exists()) {
				bitmap = BitmapFactory.decodeFile(file.getPath());
			}
			if (bitmap != null) {
				memory.put(url, new SoftReference<Bitmap>(bitmap));
			}
		}
		return bitmap;
	}

	/**
	 * Writes the PNG file on the calling thread before returning; loopj's cache hands its disk
	 * writes to a background executor instead.
	 */
	public void put(String url, Bitmap bitmap) {
		memory.put(url, new SoftReference<Bitmap>(bitmap));
		dir.mkdirs();
		try {
			FileOutputStream out = new FileOutputStream(file(url));
			try {
				bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
			} finally {
				out.close();
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	private File file(String url) {
		return new File(dir, url.replaceAll("[^\\w.-]", "_"));
	}
}
