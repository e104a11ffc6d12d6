/*
 * Configures the title bar inside an activity's layout. The constructor only records which parts
 * to show. init finds the views, applies their visibility and wires the left button to finish the
 * activity. The setters then change text, icon and click handlers. Every setter uses views that
 * init looked up, so init must run first or the setters throw NullPointerException.
 */
package com.allen.view;

import android.app.Activity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorribex.gdxq.activity.R;

/**
 * Binds the title bar (layout titlebar) that the activity's layout includes. The flags say
 * whether the left (back) button, the right button and the icon are shown.
 */
public class TitleBar {
	private boolean showLeft;
	private boolean showRight;
	private boolean showIcon;
	private Button btn_left;
	private Button btn_right;
	private ImageView iv_icon;
	private TextView tv_title;
	/**
	 * Default left-button action, kept so that setLeft can fall back to it.
	 */
	private View.OnClickListener back;

	public TitleBar(Activity activity, boolean showLeft, boolean showRight,
			boolean showIcon) {
		this.showLeft = showLeft;
		this.showRight = showRight;
		this.showIcon = showIcon;
	}

	/**
	 * Looks the title-bar views up in the activity's content view, so it must run after
	 * setContentView.
	 */
	public void init(final Activity activity) {
		btn_left = (Button) activity.findViewById(R.id.btn_back);
		btn_right = (Button) activity.findViewById(R.id.btn_title_bar_right);
		iv_icon = (ImageView) activity.findViewById(R.id.titlebar_icon);
		tv_title = (TextView) activity.findViewById(R.id.tv_title_bar_title);
		// Hidden parts use GONE, so they take no space in the bar.
		btn_left.setVisibility(showLeft ? View.VISIBLE : View.GONE);
		btn_right.setVisibility(showRight ? View.VISIBLE : View.GONE);
		iv_icon.setVisibility(showIcon ? View.VISIBLE : View.GONE);
		back = new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				activity.finish();
			}
		};
		btn_left.setOnClickListener(back);
	}

	public void setTitle(String title) {
		tv_title.setText(title);
	}

	public void setIcon(int drawableResId) {
		iv_icon.setImageResource(drawableResId);
	}

	/**
	 * A null text keeps the button's text; a null listener keeps it going back.
	 */
	public void setLeft(String text, View.OnClickListener l) {
		if (text != null)
			btn_left.setText(text);
		btn_left.setOnClickListener(l != null ? l : back);
	}

	public void setRight(String text, View.OnClickListener l) {
		// Unlike setLeft, null gets no special handling here: null text shows nothing, and a null
		// listener leaves the button doing nothing on click.
		btn_right.setText(text);
		btn_right.setOnClickListener(l);
	}

	public void setRightText(String text) {
		btn_right.setText(text);
	}

	public void setRightIcon(int drawableResId) {
		// The drawable replaces the button's background rather than being added beside its text.
		btn_right.setBackgroundResource(drawableResId);
	}
}
