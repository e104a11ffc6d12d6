/*
 * Two helpers. One reads only an image file's header and sizes the image to fill the screen width
 * in dp. The other reads a whole stream into a String in a given charset and then closes it.
 */
package com.allen.utils;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.util.DisplayMetrics;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

public class Toolkit {

	/**
	 * 图片按屏幕宽度缩放后的宽高 {width, height}，单位为网页像素（dp）
	 */
	public static int[] getBitmapDimenDisplay(Context context, String imagePath) {
		BitmapFactory.Options opts = new BitmapFactory.Options();
		// Only the bounds are decoded, so outWidth and outHeight are filled without allocating
		// pixel memory; the returned bitmap is null and is ignored.
		opts.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(imagePath, opts);
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		// Screen width in dp: pixels divided by density, truncated to an int.
		int width = (int) (dm.widthPixels / dm.density);
		// The height keeps the image's aspect ratio, and multiplying before dividing keeps integer
		// precision. Example: an 800x600 image on a 1080 px screen at density 3 gives width 360
		// and height 600*360/800 = 270.
		return new int[] { width, opts.outHeight * width / opts.outWidth };
	}

	public static String streamToString(InputStream in, String charset) throws IOException {
		// An unknown charset throws UnsupportedEncodingException here, before the try block, so in
		// that case the stream is left open.
		InputStreamReader reader = new InputStreamReader(in, charset);
		StringBuilder sb = new StringBuilder();
		char[] buf = new char[4096];
		int len;
		// read returns -1 only at the end of the stream, and each pass appends just the len
		// characters actually read, so a short final read adds no stale buffer content.
		try {
			while ((len = reader.read(buf)) != -1) {
				sb.append(buf, 0, len);
			}
		} finally {
			// Closing the reader also closes the underlying stream, and the finally block makes
			// this happen even when a read throws.
			reader.close();
		}
		return sb.toString();
	}
}
