/*
 * Lays the actions view at the left edge and the content over it, both at full height, and moves
 * only the content with translationX animations; layout positions do not change when the menu
 * opens. mActionsShown is the single state flag. showActions, showContent and the fling detector
 * set it, and onLayout re-applies the matching offset after a size change. onInterceptTouchEvent
 * reads it to decide whether a touch closes the menu.
 */
package com.teltetra.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.lorribex.gdxq.activity.R;

/**
 * The slide-out menu container: an actions (menu) view under a content view. Showing the actions
 * slides the content to the right until only a strip of it (the spacing) stays visible; a tap
 * on that strip, or a leftward fling, slides it back. The two views come from the
 * actions_layout/content_layout attributes or are the first and second XML children.
 */
public class ActionsContentView extends ViewGroup {
    /** spacing_type values: spacing is the visible content strip, or the actions' width. */
    private static final int SPACING_RIGHT_OFFSET = 0;
    private static final int SPACING_ACTIONS_WIDTH = 1;
    /**
     * Slide time in milliseconds for both directions.
     */
    private static final int DURATION = 250;

    private View mActions;
    private View mContent;
    private int mSpacingType;
    /**
     * Its meaning depends on mSpacingType; the default is 60dp.
     */
    private int mSpacing;
    /**
     * Left inset of the content. The content is laid out this far from the left and measured this
     * much narrower. The open offset is reduced by the same amount, so when open the content's
     * left edge lands exactly on the actions' right edge.
     */
    private int mActionsSpacing;
    private boolean mActionsShown = false;
    /**
     * Set on each ACTION_DOWN; true means the current gesture started on the visible strip and
     * belongs to this view.
     */
    private boolean mStripTouched = false;
    private OnShowActionsListener mOnShowActionsListener;
    private GestureDetector mDetector;

    public interface OnShowActionsListener {
        void onShowActions();
    }

    public ActionsContentView(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.ActionsContentView);
        mSpacingType = a.getInt(R.styleable.ActionsContentView_spacing_type, SPACING_RIGHT_OFFSET);
        // 60dp in pixels: at density 2 that is 120 px.
        mSpacing = a.getDimensionPixelSize(R.styleable.ActionsContentView_spacing,
                (int) (60 * getResources().getDisplayMetrics().density));
        mActionsSpacing = a.getDimensionPixelSize(R.styleable.ActionsContentView_actions_spacing, 0);
        int actionsLayout = a.getResourceId(R.styleable.ActionsContentView_actions_layout, 0);
        int contentLayout = a.getResourceId(R.styleable.ActionsContentView_content_layout, 0);
        a.recycle();
        if (actionsLayout != 0) {
            // Inflated without a parent, so the root's layout_* attributes are dropped; onMeasure
            // gives exact sizes anyway.
            mActions = LayoutInflater.from(context).inflate(actionsLayout, null);
            addView(mActions);
        }
        if (contentLayout != 0) {
            mContent = LayoutInflater.from(context).inflate(contentLayout, null);
            addView(mContent);
        }
        mDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                // Only mostly horizontal flings count: velocityX 1200 with velocityY 500 opens or
                // closes the menu, but 1200 with 700 does nothing.
                if (Math.abs(velocityX) > 2 * Math.abs(velocityY)) {
                    if (velocityX > 0)
                        showActions();
                    else
                        showContent();
                }
                // The value is ignored by dispatchTouchEvent, so children still receive the
                // gesture.
                return false;
            }
        });
    }

    @Override
    protected void onFinishInflate() {
        // Requires two views in total, from attributes or XML; otherwise mContent or mActions is
        // null and this method or onMeasure throws.
        super.onFinishInflate();
        // XML children fill whichever of the two views the attributes did not give.
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child == mActions || child == mContent)
                continue;
            // Views already set through the attributes are skipped, so an XML child only fills an
            // empty slot. Any further children stay added but are never measured or laid out.
            if (mActions == null)
                mActions = child;
            else if (mContent == null)
                mContent = child;
        }
        // The content is drawn over the actions and must hide them while it covers them.
        bringChildToFront(mContent);
        // Only a missing background is filled, so a background set in the layout is kept.
        if (mContent.getBackground() == null)
            mContent.setBackgroundColor(Color.WHITE);
    }

    /** Sets the width of the content strip left visible while the actions are shown. */
    public void setmSpacing(int px) {
        mSpacing = px;
        // Re-measures both children with the new width.
        requestLayout();
    }

    public void setOnShowActionsListener(OnShowActionsListener l) {
        mOnShowActionsListener = l;
    }

    public boolean isActionsShown() {
        return mActionsShown;
    }

    public void showActions() {
        if (mActionsShown)
            return;
        // Set before the animation starts, so a second call during the slide returns at once.
        mActionsShown = true;
        // Uses the current width. With SPACING_RIGHT_OFFSET, width 1080, spacing 120 and actions
        // spacing 0, the content moves 960 px and leaves a 120 px strip.
        mContent.animate().translationX(openOffset(getWidth())).setDuration(DURATION);
        // Fires when the slide starts, not when it ends, and only on a real change.
        if (mOnShowActionsListener != null)
            mOnShowActionsListener.onShowActions();
    }

    public void showContent() {
        // There is no early return here, so calling it while closed just runs a zero-offset
        // animation again.
        mActionsShown = false;
        mContent.animate().translationX(0).setDuration(DURATION);
    }

    public void toggleActions() {
        if (mActionsShown)
            showContent();
        else
            showActions();
    }

    private int actionsWidth(int width) {
        // Example with width 1080 and spacing 120: SPACING_RIGHT_OFFSET makes the actions 960
        // wide, SPACING_ACTIONS_WIDTH makes them 120.
        return mSpacingType == SPACING_ACTIONS_WIDTH ? mSpacing : width - mSpacing;
    }

    private int openOffset(int width) {
        return actionsWidth(width) - mActionsSpacing;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        setMeasuredDimension(width, height);
        int heightSpec = MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY);
        // Both children get exact sizes taken from the spec sizes whatever the spec mode, so this
        // view fills what it is offered.
        mActions.measure(MeasureSpec.makeMeasureSpec(actionsWidth(width), MeasureSpec.EXACTLY), heightSpec);
        mContent.measure(MeasureSpec.makeMeasureSpec(width - mActionsSpacing, MeasureSpec.EXACTLY), heightSpec);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // The actions sit at left 0 with their measured width; the content sits at mActionsSpacing
        // and reaches the right edge.
        mActions.layout(0, 0, mActions.getMeasuredWidth(), b - t);
        mContent.layout(mActionsSpacing, 0, r - l, b - t);
        // changed is true on a size change such as rotation; the open offset is then recomputed
        // for the new width without animation.
        if (changed)
            mContent.setTranslationX(mActionsShown ? openOffset(r - l) : 0);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Sees every touch, also those the children handle, so a fling anywhere moves the menu.
        mDetector.onTouchEvent(ev);
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // While the actions are shown, a touch that starts on the visible content strip is taken
        // from the content: it closes the menu instead.
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN)
            mStripTouched = mActionsShown && ev.getX() >= mContent.getLeft() + mContent.getTranslationX();
        // Once this returns true, the rest of the gesture goes to onTouchEvent; the choice is made
        // only at ACTION_DOWN.
        return mStripTouched;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // The menu closes on lift, not on down, and only for a gesture that started on the strip.
        if (ev.getActionMasked() == MotionEvent.ACTION_UP && mStripTouched)
            showContent();
        // Keeping the gesture lets dispatchTouchEvent see its fling even where no child takes it.
        return true;
    }
}
