/*
 * Adds pull-to-refresh to a WebView by watching touch events. DOWN decides whether a pull may
 * start, MOVE shifts the view down and consumes the event, and an UP past the threshold fires the
 * listener. The refreshing flag blocks new pulls until the caller calls onRefreshComplete.
 */
package com.allen.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.webkit.WebView;

/**
 * A WebView with pull-down-to-refresh: a one-finger downward drag that starts at the top of the
 * page and goes past the threshold calls the listener once; onRefreshComplete ends that refresh.
 * While dragging, the page follows the finger at half speed (raw coordinates, as it moves).
 */
public class RefreshWebView extends WebView {
	private static final int THRESHOLD_DP = 60;
	private float startY;
	private boolean pulling;
	private boolean refreshing;
	private OnRefreshListener listener;

	public interface OnRefreshListener {
		void onRefresh();
	}

	public RefreshWebView(Context context) {
		super(context);
	}

	public RefreshWebView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setonRefreshListener(OnRefreshListener l) {
		listener = l;
	}

	public void onRefreshComplete() {
		refreshing = false;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// Threshold converted to pixels; at density 2 it is 120 px of finger travel.
		float threshold = THRESHOLD_DP * getResources().getDisplayMetrics().density;
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			startY = ev.getRawY();
			// A pull can begin only when the page is scrolled to the very top and no refresh is
			// running.
			pulling = getScrollY() == 0 && !refreshing;
			break;
		case MotionEvent.ACTION_POINTER_DOWN:
			// A second finger is a gesture of the reader, not a pull.
			pulling = false;
			setTranslationY(0);
			break;
		case MotionEvent.ACTION_MOVE:
			if (pulling && ev.getRawY() > startY) {
				// The drag is capped at twice the threshold and then halved, so the view moves at
				// most one threshold. Example at density 2: a 300 px drag is capped to 240 and
				// shifts the view 120 px. Returning true keeps the WebView from scrolling during
				// the pull.
				setTranslationY(Math.min(ev.getRawY() - startY, threshold * 2) / 2);
				return true;
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			setTranslationY(0);
			// CANCEL always resets without refreshing. Only an UP more than one threshold below
			// the start fires the listener, and that UP is not passed on to the WebView.
			if (pulling && ev.getActionMasked() == MotionEvent.ACTION_UP
					&& ev.getRawY() - startY > threshold && listener != null) {
				pulling = false;
				refreshing = true;
				listener.onRefresh();
				return true;
			}
			pulling = false;
			break;
		}
		return super.onTouchEvent(ev);
	}
}
