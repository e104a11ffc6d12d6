/*
 * A button with two states that changes its background drawable to match. setState stores a state
 * and applies its look. A listener set through setOnStateChangeListener is told on a click while
 * in the origin state. That click moves state to state_bind and passes it to onBind, but the
 * background changes only through setState.
 */
package com.allen.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;

import com.lorribex.gdxq.activity.R;

public class MyButton extends Button {

	/**
	 * 原始状态
	 */
	public static final int state_origin = 0;
	/**
	 * 已绑定状态
	 */
	public static final int state_bind = 1;
	/**
	 * 当前按钮状态
	 */
	int state = state_origin;

	public MyButton(Context context) {
		super(context);
		init();
	}

	public MyButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public MyButton(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	void init() {
		state = state_origin;
	}

	public void setState(int newstate) {
		state = newstate;
		switch (state) {
		case state_origin:
			setBackgroundResource(R.drawable.bind_btn_normal);
			break;
		case state_bind:
			setBackgroundResource(R.drawable.bind_btn_hasbind);
			// The bound state shows only its drawable, so the text is cleared. Values other than
			// the two constants are stored but change nothing visible.
			setText("");
			break;
		default:
			break;
		}
	}

	public static interface OnStateChangeListener {
		public void onBind(View btn, int state);
	}

	/**
	 * 状态改变处理
	 * 
	 * @param l
	 */
	public void setOnStateChangeListener(final OnStateChangeListener l) {
		// Replaces any click listener set earlier. Clicks outside state_origin are ignored, so
		// onBind fires at most once until setState puts the button back in the origin state.
		setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				switch (state) {
				case state_origin:
					state = state_bind;
					l.onBind(v, state);
					break;
				default:
					break;
				}
			}
		});
	}
}
