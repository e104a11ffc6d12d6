/*
 * Slides a view for 200 ms. setFillAfter keeps it drawn at the end point, while its layout
 * position and touch area stay where they were.
 */
package com.teltetra.util;

import android.view.View;
import android.view.animation.TranslateAnimation;

public class MoveBgUtil {

	/**
	 * 背景从(startX,startY)平移到(toX,toY)并停在终点
	 */
	public static void moveFrontBg(View v, int startX, int toX, int startY, int toY) {
		TranslateAnimation anim = new TranslateAnimation(startX, toX, startY, toY);
		anim.setDuration(200);
		anim.setFillAfter(true);
		v.startAnimation(anim);
	}
}
