/*
 * Detects when a horizontal scroll has come to rest after the finger lifts, then tells a listener
 * where the view stopped. On ACTION_UP, onTouchEvent calls startScrollerTask. That method records
 * scrollX and posts scrollerTask. Each run of the task compares scrollX with the last sample and
 * posts itself again until two samples match. Once scrolling has stopped, a set listener gets
 * onScrollStoped and then one of the left-edge, right-edge or middle callbacks. The summed child
 * width is cached in childWidth on the first start and reused after that.
 */
package com.allen.view;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.HorizontalScrollView;

/**
 * 水平滚动视图
 */
public class ArrowHorizontalScrollView extends HorizontalScrollView {

	public ArrowHorizontalScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * 滚动监听
	 */
	public interface OnScrollStopListner {
		/**
		 * 滚动停止
		 */
		void onScrollStoped();
		/**
		 * 滚动条处于最左边
		 */
		void onScrollToLeftEdge();

		/**
		 * 滚动条处于最右边
		 */
		void onScrollToRightEdge();
		/**
		 * 处于中间
		 */
		void onScrollToMiddle();
	}

	/**
	 * Null until setOnScrollStopListner is called. While it is null the task still polls until
	 * scrolling stops, but it reports nothing.
	 */
	private OnScrollStopListner onScrollstopListner;

	/**
	 * 设置滚动监听
	 */
	public void setOnScrollStopListner(
			ArrowHorizontalScrollView.OnScrollStopListner listener) {
		onScrollstopListner = listener;
	}

	private int newCheck = 100;// 检查间隔
	private int intitPosition;// 上次检查时的滚动位置
	/**
	 * Sum of the children's widths, filled lazily by checkTotalWidth; 0 means it has not been
	 * summed yet.
	 */
	private int childWidth = 0;

	/**
	 * 滚动任务
	 */
	private Runnable scrollerTask = new Runnable() {

		public void run() {

			int newPosition = getScrollX();// 获取滚动条的位置
			if (intitPosition - newPosition == 0) {// 位置一样,说明已经停止了
				if (onScrollstopListner != null) {
					onScrollstopListner.onScrollStoped();
					Rect outRect = new Rect();
					// The drawing rect is the visible area in content coordinates, so
					// outRect.right is scrollX plus the view width. For example, children
					// totalling 900 px with no padding, in a 300 px view at scrollX 600, give 900,
					// which counts as the right edge.
					ArrowHorizontalScrollView.this.getDrawingRect(outRect);// 获取可视区域
					if (getScrollX() == 0) { // 表明滚动条在最开始的位置
						onScrollstopListner.onScrollToLeftEdge();
					} else if (childWidth + getPaddingLeft()
							+ getPaddingRight() == outRect.right) { // 表明滚动条在右边的最后一个位置
						onScrollstopListner.onScrollToRightEdge();
					}else{
						onScrollstopListner.onScrollToMiddle();
					}
				}
			} else {
				// Still moving: the new position becomes the baseline, and another sample is taken
				// after newCheck ms.
				intitPosition = getScrollX();
				postDelayed(scrollerTask, newCheck);// 滚动监听
			}

		}
	};

	/**
	 * 开始任务
	 */
	public void startScrollerTask() {
		intitPosition = getScrollX();
		postDelayed(scrollerTask, newCheck);
		// Runs synchronously, before the posted task fires. If no child has a width yet, the sum
		// stays 0 and is tried again on the next start.
		checkTotalWidth();
	}

	/**
	 * 停止任务
	 */
	public void stopScroll() {
		// Resets the baseline and drops any pending sample, so no stop callback comes until
		// startScrollerTask runs again.
		intitPosition = 0;
		removeCallbacks(scrollerTask);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_UP:
			// Polling starts only when the finger lifts. The event still goes to
			// HorizontalScrollView below, so normal scrolling and flinging continue.
			startScrollerTask();
			break;
		}
		return super.onTouchEvent(ev);
	}

	private void checkTotalWidth() {
		if (childWidth <= 0) {
			for (int i = 0; i < getChildCount(); i++) {
				childWidth = childWidth + getChildAt(i).getWidth();
			}
		}
	}
}
