package com.android.orca.cgifinance.widget;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;

/**
 * ViewPager that reports a tap with the position of its current page. The tap is seen before the
 * pages get the touch, so it is reported wherever it lands, neighbouring pages included; a swipe
 * is not a tap. Nothing is reported without an adapter or with an empty one.
 */
public class ClickableViewPager extends ViewPager {

    private OnItemClickListener mOnItemClickListener;
    private final GestureDetector mTapDetector;

    public interface OnItemClickListener {
        void onItemClick(int position);
    }

    public ClickableViewPager(Context context) {
        this(context, null);
    }

    public ClickableViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        mTapDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                if (mOnItemClickListener != null && getAdapter() != null && getAdapter().getCount() > 0) {
                    mOnItemClickListener.onItemClick(getCurrentItem());
                    return true;
                }
                return false;
            }
        });
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        mOnItemClickListener = onItemClickListener;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        mTapDetector.onTouchEvent(ev);
        return super.dispatchTouchEvent(ev);
    }
}
