/*
 * Draws a bookshelf image behind the rows of a grid. init decodes the shelf drawable and reads the
 * screen width. dispatchDraw rescales the bitmap to the grid width and one row's height plus 25
 * px. It then tiles the bitmap downward from the first child's top, before the children are drawn
 * over it. setNumber limits how many shelf rows are painted.
 */
package com.allen.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.WindowManager;
import android.widget.GridView;

import com.lorribex.gdxq.activity.R;
import com.teltetra.util.BitmapUtil;

/**
 * MyGridView，用来展示书架效果
 * 
 */
public class MyGridView extends GridView {

	private Bitmap background;
	private int mShelfWidth;
	private int mShelfHeight;

	private int width;

	/**
	 * Number of shelf rows to paint; the default 0 paints none.
	 */
	int count = 0;

	public void setNumber(int count) {
		this.count = count;
	}

	public MyGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public MyGridView(Context context) {
		super(context);
		init(context);
	}

	public MyGridView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	void init(Context context) {
		Bitmap resBg = BitmapFactory.decodeResource(getResources(),
				R.drawable.shujia);

		// The context must be an Activity, because the cast reads its WindowManager.
		WindowManager wm = ((Activity) context).getWindowManager();
		width = wm.getDefaultDisplay().getWidth();
		if (resBg != null) {
			mShelfWidth = width;
			mShelfHeight = resBg.getHeight();
			background = resBg;
		}
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		if (getChildAt(0) == null) {
			super.dispatchDraw(canvas);
			return;
		}
		// Starting from the first visible child's top keeps the shelves lined up with the rows;
		// that top goes negative as the grid scrolls.
		int firstPosition = getChildCount() > 0 ? getChildAt(0).getTop() : 0;
		int shelfHeight = getChildAt(0).getMeasuredHeight() + 25;
		int width = getWidth();
		int height = getHeight();
		background = BitmapUtil.scaleBitMap(background, (float) width
				/ background.getWidth(), (float) shelfHeight
				/ background.getHeight());

		// 每行画一层书架背景，最多画 count 层
		int temp = 0;
		// For example, a height of 800 with 150 px children steps by 175: j is 0, 175, 350, 525,
		// 700, and with count 3 only the first three shelves are drawn.
		for (int j = firstPosition; j < height; j += shelfHeight) {

			if (temp <= count - 1) {
				canvas.drawBitmap(background, 0, j, null);
			}
			temp++;
		}

		// Children are drawn after the shelves, so the items sit on top of them.
		super.dispatchDraw(canvas);

	}

}
