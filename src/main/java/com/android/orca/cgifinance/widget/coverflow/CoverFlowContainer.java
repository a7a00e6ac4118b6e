package com.android.orca.cgifinance.widget.coverflow;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import com.android.orca.cgifinance.widget.ClickableViewPager;

/**
 * Frame around a pager that lets the neighbouring pages show on both sides of the current one.
 * The pager is the ViewPager child given in the layout, or else a ClickableViewPager made here,
 * centred and 60% as wide as the frame. Children are not clipped, touches on the visible
 * neighbours are passed on to the pager, and the frame is redrawn as the pages scroll.
 */
public class CoverFlowContainer extends FrameLayout {

    /** Width of a pager made here, as a share of the frame's width. */
    private static final float PAGER_WIDTH_RATIO = 0.6f;

    private ViewPager mPager;
    private boolean mOwnPager;

    public CoverFlowContainer(Context context) {
        this(context, null);
    }

    public CoverFlowContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
        setClipChildren(false);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        getViewPager();
    }

    /**
     * The pager held by this frame, made on first use when the layout gives none.
     */
    public ViewPager getViewPager() {
        if (mPager == null) {
            for (int i = 0; i < getChildCount(); i++) {
                View child = getChildAt(i);
                if (child instanceof ViewPager) {
                    mPager = (ViewPager) child;
                    break;
                }
            }
            if (mPager == null) {
                mPager = new ClickableViewPager(getContext());
                mOwnPager = true;
                mPager.setPageMargin((int) (16 * getResources().getDisplayMetrics().density));
                addView(mPager, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, Gravity.CENTER));
            }
            mPager.setClipChildren(false);
            mPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                    // neighbours are drawn outside the pager's bounds, in this frame's area
                    invalidate();
                }
            });
        }
        return mPager;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (mOwnPager && MeasureSpec.getMode(widthMeasureSpec) != MeasureSpec.UNSPECIFIED) {
            mPager.getLayoutParams().width = (int) (MeasureSpec.getSize(widthMeasureSpec) * PAGER_WIDTH_RATIO);
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    /**
     * Touches that reach the frame itself land beside the pager, on a neighbour: the pager gets
     * them in its own coordinates, so it can swipe or report the tap.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (mPager == null || mPager.getVisibility() != VISIBLE) {
            return super.onTouchEvent(event);
        }
        MotionEvent forwarded = MotionEvent.obtain(event);
        forwarded.offsetLocation(getScrollX() - mPager.getLeft(), getScrollY() - mPager.getTop());
        boolean handled = mPager.dispatchTouchEvent(forwarded);
        forwarded.recycle();
        return handled;
    }
}
