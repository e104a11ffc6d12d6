/*
 * Two bitmap helpers: one decodes a file at reduced size, the other returns a scaled copy made
 * through a matrix.
 */
package com.teltetra.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;

public class BitmapUtil {

	/**
	 * 按缩小倍数zoom读取图片，文件不存在或无法解码时返回null
	 */
	public static Bitmap readBitmapForBig(String path, int zoom) {
		BitmapFactory.Options opts = new BitmapFactory.Options();
		// The decoder rounds inSampleSize down to a power of two; 4 reads a 2000x1000 image as
		// 500x250.
		opts.inSampleSize = zoom;
		return BitmapFactory.decodeFile(path, opts);
	}

	public static Bitmap scaleBitMap(Bitmap bitmap, float scaleX, float scaleY) {
		Matrix matrix = new Matrix();
		matrix.postScale(scaleX, scaleY);
		return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
	}
}
