/*
 * Makes RadioButtons nested at any depth act as one exclusive group. Once inflation finishes,
 * every RadioButton under the layout gets one shared listener. That listener records the checked
 * id, unchecks the previously checked button, and then notifies the group listener. mCheckedId and
 * mProtectFromCheckedChange are the state shared between this listener and the binding walk.
 */
package com.allen.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;

/**
 * A radio group whose RadioButtons may sit at any depth inside it (e.g. in a horizontal scroll):
 * checking one unchecks the one checked before and tells the listener.
 */
public class MyRadioGroup extends LinearLayout {
	/**
	 * Id of the checked button, or NO_ID before any is checked. Buttons need distinct ids, because
	 * the previous button is found again by its id.
	 */
	private int mCheckedId = View.NO_ID;
	private boolean mProtectFromCheckedChange = false;
	private OnCheckedChangeListener mOnCheckedChangeListener;

	public interface OnCheckedChangeListener {
		void onCheckedChanged(MyRadioGroup group, int checkedId);
	}

	private CompoundButton.OnCheckedChangeListener mChildListener = new CompoundButton.OnCheckedChangeListener() {

		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			// Unchecking the previous button calls back here too; that call is ignored.
			if (mProtectFromCheckedChange || !isChecked)
				return;
			if (mCheckedId != View.NO_ID && mCheckedId != buttonView.getId()) {
				// findViewById searches the whole subtree, so the old button is found however
				// deeply it is nested; a view with that id that is not a RadioButton is left
				// alone.
				View old = findViewById(mCheckedId);
				if (old instanceof RadioButton) {
					mProtectFromCheckedChange = true;
					((RadioButton) old).setChecked(false);
					mProtectFromCheckedChange = false;
				}
			}
			mCheckedId = buttonView.getId();
			if (mOnCheckedChangeListener != null)
				mOnCheckedChangeListener.onCheckedChanged(MyRadioGroup.this, mCheckedId);
		}
	};

	public MyRadioGroup(Context context) {
		super(context);
	}

	public MyRadioGroup(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		// Only children present when inflation finishes are bound. Buttons added later in code, or
		// a group built without inflation, get no shared listener.
		bindButtons(this);
	}

	private void bindButtons(ViewGroup group) {
		for (int i = 0; i < group.getChildCount(); i++) {
			View child = group.getChildAt(i);
			if (child instanceof RadioButton) {
				RadioButton rb = (RadioButton) child;
				rb.setOnCheckedChangeListener(mChildListener);
				// A button inflated as checked is passed through the listener. If several are
				// checked, the last one in depth-first order stays checked. The group listener
				// cannot have been set yet during inflation, so it is not told of this initial
				// state.
				if (rb.isChecked())
					mChildListener.onCheckedChanged(rb, true);
			} else if (child instanceof ViewGroup) {
				// Recurses into nested containers, such as a scroll view's content, to reach
				// buttons at any depth.
				bindButtons((ViewGroup) child);
			}
		}
	}

	public void setOnCheckedChangeListener(OnCheckedChangeListener l) {
		mOnCheckedChangeListener = l;
	}
}
