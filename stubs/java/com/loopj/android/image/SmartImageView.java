package com.loopj.android.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.widget.ImageView;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * Replacement for the loopj smart image view (com.loopj.android.image.SmartImageView): an
 * ImageView showing an image from a URL. setImageUrl shows the loading drawable, then on a
 * background thread takes the image from the shared WebImageCache or loads it through
 * java.net.HttpURLConnection (so the JVM proxy setting applies) and caches it; on the main
 * thread it shows the image, or the fallback drawable when the load failed. A view given a new
 * URL meanwhile (a reused list row) ignores the older answer.
 */
public class SmartImageView extends ImageView {
	private static final ExecutorService pool = Executors.newFixedThreadPool(4, new ThreadFactory() {
		@Override
		public Thread newThread(Runnable r) {
			Thread thread = new Thread(r, "SmartImageView");
			thread.setDaemon(true);
			return thread;
		}
	});
	private static final Handler mainHandler = new Handler(Looper.getMainLooper());
	private static WebImageCache cache;

	private int request;

	public SmartImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * The callers pass mode 0 or 1; what it chose in the original does not show in the code, and
	 * here every image loads the same way. A null fallback keeps the loading drawable on failure.
	 */
	public void setImageUrl(final String url, final Integer fallbackResource,
			Integer loadingResource, int mode) {
		synchronized (SmartImageView.class) {
			if (cache == null) {
				cache = new WebImageCache(getContext().getApplicationContext());
			}
		}
		final int current = ++request;
		if (loadingResource != null) {
			setImageResource(loadingResource);
		}
		pool.execute(new Runnable() {
			@Override
			public void run() {
				Bitmap bitmap = null;
				try {
					bitmap = cache.get(url);
					if (bitmap == null) {
						bitmap = download(url);
						if (bitmap != null) {
							cache.put(url, bitmap);
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				final Bitmap result = bitmap;
				mainHandler.post(new Runnable() {
					@Override
					public void run() {
						if (current != request) {
							return;
						}
						if (result != null) {
							setImageBitmap(result);
						} else if (fallbackResource != null) {
							setImageResource(fallbackResource);
						}
					}
				});
			}
		});
	}

	private static Bitmap download(String url) throws IOException {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		conn.setConnectTimeout(10000);
		conn.setReadTimeout(10000);
		try {
			InputStream in = conn.getInputStream();
			try {
				return BitmapFactory.decodeStream(in);
			} finally {
				in.close();
			}
		} finally {
			conn.disconnect();
		}
	}
}
