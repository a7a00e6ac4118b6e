/*
 * Stand-in for Android-Image-Cropper (com.theartofdev.edmodo.cropper.CropImageView), which no
 * package registry serves. It is not that library: it is written from the app's calls and has only
 * what the app and this stand-in's CropImageActivity use.
 */
package com.theartofdev.edmodo.cropper;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.MotionEvent;
import android.view.View;

/**
 * Shows a bitmap fitted in the view with a crop frame over it. Dragging a corner moves its two
 * edges, dragging an edge moves that edge, and dragging inside the frame moves the whole frame;
 * the frame stays within the image and keeps a minimum size. Outside the frame the image is
 * dimmed; with guidelines on, the frame is divided in thirds.
 */
public class CropImageView extends View {

    public enum Guidelines {
        ON
    }

    private static final int LEFT = 1;
    private static final int TOP = 2;
    private static final int RIGHT = 4;
    private static final int BOTTOM = 8;
    private static final int MOVE = 16;

    private Bitmap mBitmap;
    /** The frame, in the bitmap's pixels. */
    private final RectF mCrop = new RectF();
    private boolean mGuidelines;

    private final float mDensity;
    private final Paint mBitmapPaint = new Paint(Paint.FILTER_BITMAP_FLAG);
    private final Paint mDimPaint = new Paint();
    private final Paint mFramePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mGuidePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mCornerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    /** Bitmap-to-view scale and the bitmap's place in the view. */
    private float mScale = 1f;
    private float mOffsetX;
    private float mOffsetY;

    private int mGrab;
    private float mLastX;
    private float mLastY;

    public CropImageView(Context context) {
        super(context);
        mDensity = getResources().getDisplayMetrics().density;
        mDimPaint.setColor(Color.argb(150, 0, 0, 0));
        mFramePaint.setColor(Color.WHITE);
        mFramePaint.setStyle(Paint.Style.STROKE);
        mFramePaint.setStrokeWidth(2 * mDensity);
        mGuidePaint.setColor(Color.argb(170, 255, 255, 255));
        mGuidePaint.setStrokeWidth(mDensity);
        mCornerPaint.setColor(Color.WHITE);
        mCornerPaint.setStyle(Paint.Style.STROKE);
        mCornerPaint.setStrokeWidth(4 * mDensity);
    }

    void setGuidelinesShown(boolean shown) {
        mGuidelines = shown;
        invalidate();
    }

    /**
     * Shows the bitmap with the frame inset by paddingRatio of its width and height on each side
     * (0: the whole image).
     */
    void setImageBitmap(Bitmap bitmap, float paddingRatio) {
        mBitmap = bitmap;
        float ratio = Math.max(0f, Math.min(paddingRatio, 0.45f));
        float dx = bitmap.getWidth() * ratio;
        float dy = bitmap.getHeight() * ratio;
        mCrop.set(dx, dy, bitmap.getWidth() - dx, bitmap.getHeight() - dy);
        invalidate();
    }

    /**
     * The part of the bitmap inside the frame.
     */
    Bitmap getCroppedImage() {
        int left = Math.max(0, Math.round(mCrop.left));
        int top = Math.max(0, Math.round(mCrop.top));
        int right = Math.min(mBitmap.getWidth(), Math.round(mCrop.right));
        int bottom = Math.min(mBitmap.getHeight(), Math.round(mCrop.bottom));
        return Bitmap.createBitmap(mBitmap, left, top, Math.max(1, right - left), Math.max(1, bottom - top));
    }

    private void computePlacement() {
        // a margin so that the corners can be grabbed at the view's edges
        float margin = 16 * mDensity;
        float width = Math.max(1f, getWidth() - 2 * margin);
        float height = Math.max(1f, getHeight() - 2 * margin);
        mScale = Math.min(width / mBitmap.getWidth(), height / mBitmap.getHeight());
        mOffsetX = (getWidth() - mBitmap.getWidth() * mScale) / 2f;
        mOffsetY = (getHeight() - mBitmap.getHeight() * mScale) / 2f;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (mBitmap == null) {
            return;
        }
        computePlacement();
        RectF image = new RectF(mOffsetX, mOffsetY, mOffsetX + mBitmap.getWidth() * mScale,
                mOffsetY + mBitmap.getHeight() * mScale);
        canvas.drawBitmap(mBitmap, null, image, mBitmapPaint);

        float left = mOffsetX + mCrop.left * mScale;
        float top = mOffsetY + mCrop.top * mScale;
        float right = mOffsetX + mCrop.right * mScale;
        float bottom = mOffsetY + mCrop.bottom * mScale;
        canvas.drawRect(image.left, image.top, image.right, top, mDimPaint);
        canvas.drawRect(image.left, bottom, image.right, image.bottom, mDimPaint);
        canvas.drawRect(image.left, top, left, bottom, mDimPaint);
        canvas.drawRect(right, top, image.right, bottom, mDimPaint);

        if (mGuidelines) {
            float thirdX = (right - left) / 3f;
            float thirdY = (bottom - top) / 3f;
            for (int i = 1; i <= 2; i++) {
                canvas.drawLine(left + i * thirdX, top, left + i * thirdX, bottom, mGuidePaint);
                canvas.drawLine(left, top + i * thirdY, right, top + i * thirdY, mGuidePaint);
            }
        }
        canvas.drawRect(left, top, right, bottom, mFramePaint);

        float arm = Math.min(20 * mDensity, Math.min(right - left, bottom - top) / 2f);
        float[] xs = {left, right};
        float[] ys = {top, bottom};
        for (float x : xs) {
            for (float y : ys) {
                float towardsX = x == left ? arm : -arm;
                float towardsY = y == top ? arm : -arm;
                canvas.drawLine(x, y, x + towardsX, y, mCornerPaint);
                canvas.drawLine(x, y, x, y + towardsY, mCornerPaint);
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (mBitmap == null) {
            return false;
        }
        computePlacement();
        // in the bitmap's pixels
        float x = (event.getX() - mOffsetX) / mScale;
        float y = (event.getY() - mOffsetY) / mScale;
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mGrab = findGrab(x, y);
                mLastX = x;
                mLastY = y;
                if (mGrab != 0 && getParent() != null) {
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                return mGrab != 0;
            case MotionEvent.ACTION_MOVE:
                if (mGrab != 0) {
                    drag(x - mLastX, y - mLastY);
                    mLastX = x;
                    mLastY = y;
                    invalidate();
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                mGrab = 0;
                return true;
        }
        return true;
    }

    /**
     * Which edges a touch at (x, y) takes: those within reach of the finger, else the whole frame
     * when the touch is inside it, else nothing.
     */
    private int findGrab(float x, float y) {
        float reach = 24 * mDensity / mScale;
        int grab = 0;
        boolean withinY = y > mCrop.top - reach && y < mCrop.bottom + reach;
        boolean withinX = x > mCrop.left - reach && x < mCrop.right + reach;
        if (withinY && Math.abs(x - mCrop.left) < reach) {
            grab |= LEFT;
        } else if (withinY && Math.abs(x - mCrop.right) < reach) {
            grab |= RIGHT;
        }
        if (withinX && Math.abs(y - mCrop.top) < reach) {
            grab |= TOP;
        } else if (withinX && Math.abs(y - mCrop.bottom) < reach) {
            grab |= BOTTOM;
        }
        if (grab == 0 && mCrop.contains(x, y)) {
            grab = MOVE;
        }
        return grab;
    }

    private void drag(float dx, float dy) {
        float width = mBitmap.getWidth();
        float height = mBitmap.getHeight();
        if (mGrab == MOVE) {
            dx = Math.max(-mCrop.left, Math.min(dx, width - mCrop.right));
            dy = Math.max(-mCrop.top, Math.min(dy, height - mCrop.bottom));
            mCrop.offset(dx, dy);
            return;
        }
        float minimum = Math.min(48 * mDensity / mScale, Math.min(width, height));
        if ((mGrab & LEFT) != 0) {
            mCrop.left = Math.max(0, Math.min(mCrop.left + dx, mCrop.right - minimum));
        }
        if ((mGrab & RIGHT) != 0) {
            mCrop.right = Math.min(width, Math.max(mCrop.right + dx, mCrop.left + minimum));
        }
        if ((mGrab & TOP) != 0) {
            mCrop.top = Math.max(0, Math.min(mCrop.top + dy, mCrop.bottom - minimum));
        }
        if ((mGrab & BOTTOM) != 0) {
            mCrop.bottom = Math.min(height, Math.max(mCrop.bottom + dy, mCrop.top + minimum));
        }
    }
}
