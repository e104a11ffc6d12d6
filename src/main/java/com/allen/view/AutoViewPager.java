/*
 * Fires a callback when the user, already on the last page, drags further to the left.
 * onTouchEvent stores the x of ACTION_DOWN in lastX. On ACTION_UP it compares the release x with
 * that value. Every event is still passed on to ViewPager.
 */
package com.allen.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * 当用户滑动到最后一页继续往左拖动的时候会回调 onExecute()
 */
public class AutoViewPager extends ViewPager {

	public interface onLastMoveCallBack {
		/**
		 * 执行回调操作
		 */
		public void onExecute();
	}

	public AutoViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public AutoViewPager(Context context) {
		super(context);
	}

	onLastMoveCallBack call;
	double lastX = 0;

	/**
	 * 当前位置如果是数据集合最后一页,所手势往左拉动时候回调 onLastMoveCallBack 接口
	 * 
	 * @param l
	 */
	public void setOnLastMoveCallBack(onLastMoveCallBack l) {
		call = l;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {

		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			lastX = ev.getX(); // 触碰前赋值当前最后的x位置
			break;
		case MotionEvent.ACTION_MOVE:
			break;
		case MotionEvent.ACTION_UP:
			double offset = ev.getX() - lastX; // 新旧x的偏移
			int cItem = this.getCurrentItem();
			// A leftward drag gives a negative offset. For example, pressing at 300 and releasing
			// at 250 gives -50, which fires; -20 does not fire.
			if (offset < -20) { // 只有在偏移-20以上才出发
				if (cItem == this.getAdapter().getCount() - 1 && call != null) {// 用户继续在最后一页往左拉动viewpager
					call.onExecute();
				}
			}
			break;
		}
		return super.onTouchEvent(ev);
	}

}
