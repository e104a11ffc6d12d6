/*
 * Adapts Volley's ImageLoader cache interface onto a WebImageCache, so every bitmap lookup or
 * store by key goes straight to that cache; one shared instance is created lazily on first
 * request.
 */
package com.loopj.android.image;

import android.content.Context;
import android.graphics.Bitmap;

import com.android.volley.toolbox.ImageLoader;

public class VolleyImageCache implements ImageLoader.ImageCache
{
	static VolleyImageCache imageCache = null;
	WebImageCache wc;
	public static VolleyImageCache getInstance(Context context)
	{
		if (imageCache == null)
		{
			imageCache = new VolleyImageCache(context);
		}
		return imageCache;
	}

	private VolleyImageCache(Context context)
	{
		wc = new WebImageCache(context);
	}

	@Override
	public Bitmap getBitmap(String key)
	{
		return wc.get(key);
	}

	@Override
	public void putBitmap(String key, Bitmap bitmap)
	{
		wc.put(key, bitmap);
	}

}
