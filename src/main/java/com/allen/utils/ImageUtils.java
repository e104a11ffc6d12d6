/*
 * Wraps a bitmap in a BitmapDrawable, passing no Resources, so the bitmap can be used wherever a
 * Drawable is expected.
 */
package com.allen.utils;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

/**
 * 图片转换工具
 */
public class ImageUtils {

	public static Drawable bitmap2Drawable(Bitmap bitmap) {
		return new BitmapDrawable(null, bitmap);
	}
}
