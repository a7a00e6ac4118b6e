package com.android.orca.cgifinance.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.Scroller;

import java.util.ArrayList;
import java.util.List;

/**
 * Vertical wheel over the items of an ArrayWheelAdapter. The current item sits in a highlighted
 * band in the middle; the others fade towards the top and bottom edges.
 *
 * A vertical drag moves the items; a fling goes on by itself, and the wheel always comes to rest
 * with one item centred. Scroll listeners hear the start of a drag and the moment the wheel is at
 * rest again. Change listeners hear every change of the current item, during a drag as well as
 * from setCurrentItem. A tap on another row makes that row current at once, with no scroll
 * events. A disabled wheel is drawn faded and ignores touches.
 */
public class WheelView extends View {

    /** Rows shown when the height is not fixed by the layout. */
    private static final int DEFAULT_VISIBLE_ITEMS = 5;
    private static final int JUSTIFY_DURATION = 200;

    private ArrayWheelAdapter<?> mAdapter;
    private int mCurrentItem;
    private final List<OnWheelChangedListener> mChangingListeners = new ArrayList<>();
    private final List<OnWheelScrollListener> mScrollingListeners = new ArrayList<>();

    private final TextPaint mTextPaint;
    private final TextPaint mCurrentTextPaint;
    private final Paint mBandPaint;
    private final Paint mBandLinePaint;
    private final int mItemHeight;

    /** Scroll position in pixels: 0 centres item 0, mItemHeight centres item 1, and so on. */
    private float mScrollY;
    private final Scroller mScroller;
    private VelocityTracker mVelocityTracker;
    private final int mTouchSlop;
    private final int mMinFlingVelocity;
    private final int mMaxFlingVelocity;
    private float mDownY;
    private float mLastY;
    /** True while a finger drags the items. */
    private boolean mDragging;
    /** True from the start of a drag until the wheel is at rest again. */
    private boolean mScrolling;
    /** True while the scroller brings the nearest item back to the centre. */
    private boolean mJustifying;

    public WheelView(Context context) {
        this(context, null);
    }

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        float textSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 20,
                getResources().getDisplayMetrics());

        mTextPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
        mTextPaint.setTextSize(textSize);
        mTextPaint.setColor(Color.rgb(90, 90, 90));
        mTextPaint.setTextAlign(Paint.Align.CENTER);

        mCurrentTextPaint = new TextPaint(mTextPaint);
        mCurrentTextPaint.setColor(Color.rgb(0, 51, 102));
        mCurrentTextPaint.setTypeface(Typeface.DEFAULT_BOLD);

        mBandPaint = new Paint();
        mBandPaint.setColor(Color.argb(40, 0, 90, 180));
        mBandLinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mBandLinePaint.setColor(Color.argb(140, 0, 90, 180));
        mBandLinePaint.setStrokeWidth(Math.max(1f, getResources().getDisplayMetrics().density));

        mItemHeight = (int) (textSize * 2.2f);

        ViewConfiguration configuration = ViewConfiguration.get(context);
        mTouchSlop = configuration.getScaledTouchSlop();
        mMinFlingVelocity = configuration.getScaledMinimumFlingVelocity();
        mMaxFlingVelocity = configuration.getScaledMaximumFlingVelocity();
        mScroller = new Scroller(context);
    }

    /**
     * Sets the items. The current item is kept if it is still in range, else the last one
     * becomes current; listeners are not told. Any scroll in progress stops.
     */
    public void setViewAdapter(ArrayWheelAdapter<?> adapter) {
        mAdapter = adapter;
        mScroller.forceFinished(true);
        mDragging = false;
        mScrolling = false;
        mJustifying = false;
        int count = getItemsCount();
        mCurrentItem = count == 0 ? 0 : Math.min(mCurrentItem, count - 1);
        mScrollY = mCurrentItem * mItemHeight;
        requestLayout();
        invalidate();
    }

    public int getCurrentItem() {
        return mCurrentItem;
    }

    /**
     * Makes the item at index current, clamped to the items' range (so a too large index selects
     * the last item). Change listeners are told when the item changes. Without items this does
     * nothing.
     */
    public void setCurrentItem(int index) {
        int count = getItemsCount();
        if (count == 0) {
            return;
        }
        index = Math.max(0, Math.min(index, count - 1));
        mScroller.forceFinished(true);
        mDragging = false;
        mJustifying = false;
        mScrollY = index * mItemHeight;
        changeCurrentItem(index);
        if (mScrolling) {
            finishScrolling();
        }
        invalidate();
    }

    public void addChangingListener(OnWheelChangedListener listener) {
        mChangingListeners.add(listener);
    }

    public void addScrollingListener(OnWheelScrollListener listener) {
        mScrollingListeners.add(listener);
    }

    private int getItemsCount() {
        return mAdapter != null ? mAdapter.getItemsCount() : 0;
    }

    private void changeCurrentItem(int index) {
        if (index == mCurrentItem) {
            return;
        }
        int old = mCurrentItem;
        mCurrentItem = index;
        for (OnWheelChangedListener listener : new ArrayList<>(mChangingListeners)) {
            listener.onChanged(this, old, index);
        }
    }

    /**
     * Moves the items to the given scroll position, clamped to the first and last items, and
     * makes the centred item current.
     */
    private void moveTo(float scrollY) {
        int count = getItemsCount();
        if (count == 0) {
            return;
        }
        mScrollY = Math.max(0, Math.min(scrollY, (count - 1) * mItemHeight));
        changeCurrentItem(Math.round(mScrollY / mItemHeight));
        invalidate();
    }

    private void startScrolling() {
        if (!mScrolling) {
            mScrolling = true;
            for (OnWheelScrollListener listener : new ArrayList<>(mScrollingListeners)) {
                listener.onScrollingStarted(this);
            }
        }
    }

    private void finishScrolling() {
        mScrolling = false;
        mJustifying = false;
        mScrollY = mCurrentItem * mItemHeight;
        invalidate();
        for (OnWheelScrollListener listener : new ArrayList<>(mScrollingListeners)) {
            listener.onScrollingFinished(this);
        }
    }

    /**
     * Brings the current item back to the centre.
     */
    private void justify() {
        mJustifying = true;
        int from = Math.round(mScrollY);
        mScroller.startScroll(0, from, 0, mCurrentItem * mItemHeight - from, JUSTIFY_DURATION);
        invalidate();
    }

    @Override
    public void computeScroll() {
        if (!mScrolling || mDragging) {
            return;
        }
        if (mScroller.computeScrollOffset()) {
            moveTo(mScroller.getCurrY());
            postInvalidateOnAnimation();
        } else if (!mJustifying) {
            justify();
        } else {
            finishScrolling();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled() || getItemsCount() == 0) {
            return false;
        }
        if (mVelocityTracker == null) {
            mVelocityTracker = VelocityTracker.obtain();
        }
        mVelocityTracker.addMovement(event);

        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownY = event.getY();
                mLastY = mDownY;
                mScroller.forceFinished(true);
                if (getParent() != null) {
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (!mDragging && Math.abs(event.getY() - mDownY) > mTouchSlop) {
                    mDragging = true;
                    mLastY = event.getY();
                    startScrolling();
                }
                if (mDragging) {
                    moveTo(mScrollY + mLastY - event.getY());
                    mLastY = event.getY();
                }
                break;
            case MotionEvent.ACTION_UP:
                if (mDragging) {
                    mDragging = false;
                    mVelocityTracker.computeCurrentVelocity(1000, mMaxFlingVelocity);
                    int velocity = (int) mVelocityTracker.getYVelocity();
                    if (Math.abs(velocity) > mMinFlingVelocity) {
                        mJustifying = false;
                        mScroller.fling(0, Math.round(mScrollY), 0, -velocity, 0, 0, 0,
                                (getItemsCount() - 1) * mItemHeight);
                        invalidate();
                    } else {
                        justify();
                    }
                } else if (mScrolling) {
                    // a tap that stopped a fling: settle where the wheel stands
                    justify();
                } else {
                    int centerY = getPaddingTop() + getContentHeight() / 2;
                    int rows = Math.round((event.getY() - centerY) / mItemHeight);
                    if (rows != 0) {
                        setCurrentItem(mCurrentItem + rows);
                    }
                }
                recycleVelocityTracker();
                break;
            case MotionEvent.ACTION_CANCEL:
                if (mDragging || mScrolling) {
                    mDragging = false;
                    justify();
                }
                recycleVelocityTracker();
                break;
        }
        return true;
    }

    private void recycleVelocityTracker() {
        if (mVelocityTracker != null) {
            mVelocityTracker.recycle();
            mVelocityTracker = null;
        }
    }

    private int getContentHeight() {
        return getHeight() - getPaddingTop() - getPaddingBottom();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        float textWidth = 0;
        int count = getItemsCount();
        for (int i = 0; i < count; i++) {
            textWidth = Math.max(textWidth, mCurrentTextPaint.measureText(mAdapter.getItemText(i).toString()));
        }
        int width = (int) textWidth + 2 * mItemHeight + getPaddingLeft() + getPaddingRight();
        int height = DEFAULT_VISIBLE_ITEMS * mItemHeight + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(resolveSize(Math.max(width, getSuggestedMinimumWidth()), widthMeasureSpec),
                resolveSize(Math.max(height, getSuggestedMinimumHeight()), heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int left = getPaddingLeft();
        int right = getWidth() - getPaddingRight();
        int top = getPaddingTop();
        int bottom = getHeight() - getPaddingBottom();
        float centerY = top + (bottom - top) / 2f;
        float halfHeight = (bottom - top) / 2f;

        canvas.save();
        canvas.clipRect(left, top, right, bottom);

        float bandTop = centerY - mItemHeight / 2f;
        float bandBottom = centerY + mItemHeight / 2f;
        canvas.drawRect(left, bandTop, right, bandBottom, mBandPaint);
        canvas.drawLine(left, bandTop, right, bandTop, mBandLinePaint);
        canvas.drawLine(left, bandBottom, right, bandBottom, mBandLinePaint);

        int count = getItemsCount();
        if (count > 0) {
            float baselineShift = -(mTextPaint.ascent() + mTextPaint.descent()) / 2f;
            float textX = left + (right - left) / 2f;
            float availableWidth = Math.max(0, right - left - mItemHeight / 2f);
            int first = Math.max(0, (int) ((mScrollY - halfHeight) / mItemHeight) - 1);
            int last = Math.min(count - 1, (int) ((mScrollY + halfHeight) / mItemHeight) + 1);
            for (int i = first; i <= last; i++) {
                float y = centerY + i * mItemHeight - mScrollY;
                TextPaint paint = i == mCurrentItem ? mCurrentTextPaint : mTextPaint;
                float distance = halfHeight > 0 ? Math.min(1f, Math.abs(y - centerY) / halfHeight) : 0;
                int alpha = (int) (255 * (1f - 0.75f * distance));
                paint.setAlpha(isEnabled() ? alpha : alpha / 3);
                CharSequence text = TextUtils.ellipsize(mAdapter.getItemText(i), paint, availableWidth,
                        TextUtils.TruncateAt.END);
                canvas.drawText(text, 0, text.length(), textX, y + baselineShift, paint);
            }
        }
        canvas.restore();
    }
}
