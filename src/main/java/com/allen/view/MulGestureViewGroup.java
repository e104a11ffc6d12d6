/*
 * Turns two-finger swipes into direction callbacks on a MulGestureHandler. When a second finger
 * goes down, onInterceptTouchEvent takes the stroke and stores Utils.midPoint of the event in
 * startP. onTouchEvent compares later results, kept in endP, against startP. Vertical movement is
 * reported on ACTION_MOVE while two fingers are down; horizontal movement is reported only when
 * one of the two lifts. init inflates a header view, hides it above the top with negative padding
 * and adds it as the first child.
 */
package com.allen.view;

import android.content.Context;
import android.graphics.PointF;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.allen.utils.Utils;
import com.lorribex.gdxq.activity.R;

/**
 * 自定义viewgroup 处理纵向和横向的多手势滑动
 */
public class MulGestureViewGroup extends FrameLayout {
	public MulGestureViewGroup(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public MulGestureViewGroup(Context context) {
		super(context);
	}

	public MulGestureViewGroup(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public interface MulGestureHandler {
		void onActionDown();

		void onActionUp();

		void onActionLeft();

		void onActionRight();
	}

	/**
	 * Set only through setGestrueHandler, which ignores null, so once a handler is set it cannot
	 * be cleared.
	 */
	MulGestureHandler gestrueHandler;

	PointF startP = new PointF();
	PointF endP = new PointF();

	int width, height;

	private LinearLayout headView;
	private TextView tv;

	/**
	 * 处理 自定义viewgroup的环境
	 * 
	 * @param context
	 */
	void init(Context context) {

		headView = (LinearLayout) LayoutInflater.from(context).inflate(
				R.layout.refresh_head, null);
		tv = (TextView) headView.findViewById(R.id.head_tv);
		// The header has not been laid out yet, so it is measured by hand here; without this, the
		// measured sizes read below would be 0.
		measureView(headView);

		height = headView.getMeasuredHeight();
		width = headView.getMeasuredWidth();

		// A top padding of minus the measured height pushes the header content fully above the top
		// edge; for example, a 60 px header gets padding -60.
		headView.setPadding(0, -1 * height, 0, 0);
		headView.invalidate();

		addView(headView, 0);
	}

	/**
	 * 测量view的大小
	 * 
	 * @param child
	 */
	private void measureView(View child) {
		// A view inflated with a null parent has no layout params, so MATCH_PARENT width and
		// WRAP_CONTENT height are assumed.
		ViewGroup.LayoutParams p = child.getLayoutParams();
		if (p == null) {
			p = new ViewGroup.LayoutParams(

			ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.WRAP_CONTENT);
		}

		// The width spec uses a parent size and padding of 0, so the result comes from p.width
		// alone. A positive height is measured EXACTLY. MATCH_PARENT and WRAP_CONTENT are negative
		// constants, so they fall through to UNSPECIFIED and the view takes its natural height.
		int childWidthSpec = ViewGroup.getChildMeasureSpec(0, 0, p.width);
		int lpHeight = p.height;
		int childHeightSpec;
		if (lpHeight > 0) {
			childHeightSpec = MeasureSpec.makeMeasureSpec(lpHeight,
					MeasureSpec.EXACTLY);
		} else {

			childHeightSpec = MeasureSpec.makeMeasureSpec(0,
					MeasureSpec.UNSPECIFIED);
		}
		child.measure(childWidthSpec, childHeightSpec);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// Returning true on a second finger takes the stroke from the children, so its later
		// events reach onTouchEvent; every other action uses FrameLayout's own decision.
		boolean result = true;
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_POINTER_DOWN:// 第二个手指按下时拦截并记录起点
			startP = Utils.midPoint(startP, ev);
			break;
		default:
			result = super.onInterceptTouchEvent(ev);
			break;
		}
		return result;

	}

	public void setGestrueHandler(MulGestureHandler handler) {
		if (handler != null) {
			gestrueHandler = handler;
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// 注意不可以有switch(ev.getActionIndex()){ 否则多点触摸无效
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_POINTER_UP:
			final int num0 = ev.getPointerCount();
			// On ACTION_POINTER_UP the count still includes the lifting finger, so 2 means one of
			// two fingers is leaving.
			if (num0 == 2) {
				endP = Utils.midPoint(endP, ev);
				// 如果X轴方向上移动比Y轴大则是水平移动
				if (Math.abs(startP.x - endP.x) > Math.abs(startP.y - endP.y)) {
					// Counts only if x moved more than y. A drop in x of more than 50 px reports
					// left (400 to 320 gives 80). Anything else reports right, including a
					// leftward move of 50 px or less.
					if (startP.x - endP.x > 50) {
						// 左手势
						gestrueHandler.onActionLeft();
					} else {
						// 右手势
						gestrueHandler.onActionRight();
					}
				}
			}

			break;
		case MotionEvent.ACTION_MOVE:
			int num = ev.getPointerCount();
			if (num == 2) {
				endP = Utils.midPoint(endP, ev);
				// Checked on every move event, so up or down can fire many times during one swipe.
				// A y drop of more than 50 px means the fingers went up the screen; anything
				// smaller reports down.
				if (Math.abs(startP.x - endP.x) < Math.abs(startP.y - endP.y)) {
					if (startP.y - endP.y > 50) {
						// 向上谏手势
						gestrueHandler.onActionUp();
					} else {
						// 向下谏手势
						gestrueHandler.onActionDown();
					}
				}

			}
			break;
		}
		return super.onTouchEvent(ev);
	}

}
