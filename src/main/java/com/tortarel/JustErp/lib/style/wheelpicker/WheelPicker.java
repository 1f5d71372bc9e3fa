/*
 * Draws a vertical list centred on mSelectedItemPosition and shifted by mScrollOffset pixels, with
 * two lines bracketing the middle slot. Drags change the offset through scrollByOffset, which
 * moves the selected index whenever the offset passes half an item. On release a fling or short
 * snap goes to the Scroller, and computeScroll turns its position back into index and offset each
 * frame. The Scroller uses one total coordinate, offset minus index times item height, so 0 is the
 * first item and -(n-1) item heights is the last. The listener fires when a Scroller run finishes.
 */
package com.tortarel.JustErp.lib.style.wheelpicker;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.Scroller;

import java.util.ArrayList;
import java.util.List;

/**
 * Vertical wheel showing a list of items (their toString()) with the selected one in the middle.
 * Dragging or flinging scrolls it; when it comes to rest it snaps to the nearest item and reports
 * that item to the OnItemSelectedListener.
 */
public class WheelPicker extends View implements IDebug {
    private static final String TAG = "WheelPicker";

    private List mData = new ArrayList();
    private int mVisibleItemCount = 5;
    private int mSelectedItemPosition = 0;
    private int mItemHeight;
    private float mScrollOffset = 0;
    private float mLastY;
    private boolean isDebug = false;
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mLinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final int mTextColor = Color.parseColor("#888888");
    private final int mSelectedTextColor = Color.parseColor("#333333");
    private final Scroller mScroller;
    private VelocityTracker mTracker;
    private final int mMinFlingVelocity, mMaxFlingVelocity;
    private OnItemSelectedListener mOnItemSelectedListener;

    public WheelPicker(Context context) {
        this(context, null);
    }

    public WheelPicker(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        mPaint.setTextSize(16 * getResources().getDisplayMetrics().scaledDensity);
        mPaint.setTextAlign(Paint.Align.CENTER);
        mLinePaint.setColor(Color.parseColor("#dddddd"));
        mLinePaint.setStrokeWidth(density);
        // Item height is 40 dp, e.g. 120 px at density 3.
        mItemHeight = (int) (40 * density);
        mScroller = new Scroller(context);
        ViewConfiguration conf = ViewConfiguration.get(context);
        mMinFlingVelocity = conf.getScaledMinimumFlingVelocity();
        mMaxFlingVelocity = conf.getScaledMaximumFlingVelocity();
    }

    @Override
    public void setDebug(boolean isDebug) {
        this.isDebug = isDebug;
    }

    public void setData(List data) {
        mData = data == null ? new ArrayList() : data;
        // The index is clamped to the new list; an empty list gives 0.
        if (mSelectedItemPosition > mData.size() - 1) {
            mSelectedItemPosition = Math.max(0, mData.size() - 1);
        }
        mScroller.forceFinished(true);
        mScrollOffset = 0;
        requestLayout();
        invalidate();
    }

    public List getData() {
        return mData;
    }

    public void setVisibleItemCount(int count) {
        mVisibleItemCount = count;
        requestLayout();
    }

    /**
     * Moves the wheel to this item at once; the listener is not called.
     */
    public void setSelectedItemPosition(int position) {
        // With empty data the min gives -1 and the max raises it to 0.
        position = Math.min(position, mData.size() - 1);
        position = Math.max(position, 0);
        mScroller.forceFinished(true);
        mSelectedItemPosition = position;
        mScrollOffset = 0;
        invalidate();
    }

    public int getSelectedItemPosition() {
        return mSelectedItemPosition;
    }

    /**
     * The item in the middle of the wheel now.
     */
    public int getCurrentItemPosition() {
        // Same field as getSelectedItemPosition; it is updated while scrolling, so it tracks the
        // middle item.
        return mSelectedItemPosition;
    }

    public void setOnItemSelectedListener(OnItemSelectedListener listener) {
        mOnItemSelectedListener = listener;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        float maxWidth = 0;
        for (Object o : mData) {
            maxWidth = Math.max(maxWidth, mPaint.measureText(String.valueOf(o)));
        }
        // Width is the widest item text plus padding plus half an item; height is item height
        // times the visible count plus padding, e.g. 5 × 120 = 600 px. resolveSize lets the
        // parent's limits win.
        int w = (int) maxWidth + getPaddingLeft() + getPaddingRight() + mItemHeight / 2;
        int h = mItemHeight * mVisibleItemCount + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(resolveSize(w, widthMeasureSpec), resolveSize(h, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int centerY = getHeight() / 2;
        int centerX = getWidth() / 2;
        canvas.drawLine(0, centerY - mItemHeight / 2f, getWidth(), centerY - mItemHeight / 2f, mLinePaint);
        canvas.drawLine(0, centerY + mItemHeight / 2f, getWidth(), centerY + mItemHeight / 2f, mLinePaint);
        if (mData.isEmpty()) {
            return;
        }
        // One extra row is drawn past each edge so rows sliding in are already painted; 5 visible
        // gives i from -3 to 3, 7 rows.
        int half = mVisibleItemCount / 2 + 1;
        Paint.FontMetrics fm = mPaint.getFontMetrics();
        // Shifts the baseline so the glyphs are centred vertically on y.
        float textOffset = -(fm.ascent + fm.descent) / 2;
        for (int i = -half; i <= half; i++) {
            int index = mSelectedItemPosition + i;
            if (index < 0 || index >= mData.size()) {
                continue;
            }
            float y = centerY + i * mItemHeight + mScrollOffset;
            float distance = Math.abs(y - centerY);
            boolean selected = distance < mItemHeight / 2f;
            mPaint.setColor(selected ? mSelectedTextColor : mTextColor);
            // Alpha falls linearly with distance from the centre, floored at 0.2; with half 3 and
            // 120 px items the divisor is 480, so a row 240 px away gets 0.5, about 127.
            mPaint.setAlpha((int) (255 * Math.max(0.2f, 1 - distance / (mItemHeight * (half + 1)))));
            canvas.drawText(String.valueOf(mData.get(index)), centerX, y + textOffset, mPaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (mData.isEmpty() || !isEnabled()) {
            return false;
        }
        if (mTracker == null) {
            mTracker = VelocityTracker.obtain();
        }
        mTracker.addMovement(event);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                if (getParent() != null) {
                    // Keeps the parent from taking the drag; it is allowed again on release.
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                // Stops a running fling at its current frame without calling the listener.
                mScroller.forceFinished(true);
                mLastY = event.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                scrollByOffset(event.getY() - mLastY);
                mLastY = event.getY();
                invalidate();
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (getParent() != null) {
                    getParent().requestDisallowInterceptTouchEvent(false);
                }
                mTracker.computeCurrentVelocity(1000, mMaxFlingVelocity);
                int velocity = (int) mTracker.getYVelocity();
                mTracker.recycle();
                mTracker = null;
                if (Math.abs(velocity) > mMinFlingVelocity) {
                    // Flings within the total range, then rounds the end to a whole item; with 120
                    // px items an end of -250 becomes -240, item 2.
                    int totalOffset = (int) (mScrollOffset - mSelectedItemPosition * mItemHeight);
                    mScroller.fling(0, totalOffset, 0, velocity, 0, 0,
                            -(mData.size() - 1) * mItemHeight, 0);
                    int finalY = Math.round((float) mScroller.getFinalY() / mItemHeight) * mItemHeight;
                    mScroller.setFinalY(finalY);
                } else {
                    int totalOffset = (int) (mScrollOffset - mSelectedItemPosition * mItemHeight);
                    // A slow release snaps to the nearest item in 200 ms; with 80 px items, index
                    // 2 and offset 10 give total -150, rounded to -160.
                    int target = Math.round((float) totalOffset / mItemHeight) * mItemHeight;
                    mScroller.startScroll(0, totalOffset, 0, target - totalOffset, 200);
                }
                invalidate();
                break;
        }
        return true;
    }

    /**
     * Adds dy to the scroll, moving the selected index whenever the offset passes half an item,
     * and stops at both ends.
     */
    private void scrollByOffset(float dy) {
        mScrollOffset += dy;
        // Loops so a large dy can cross several items at once, stopping at either end.
        while (mScrollOffset > mItemHeight / 2f && mSelectedItemPosition > 0) {
            mSelectedItemPosition--;
            mScrollOffset -= mItemHeight;
        }
        while (mScrollOffset < -mItemHeight / 2f && mSelectedItemPosition < mData.size() - 1) {
            mSelectedItemPosition++;
            mScrollOffset += mItemHeight;
        }
        // The offset is capped at half an item past the first and the last item; with one item
        // both caps apply.
        if (mSelectedItemPosition == 0) {
            mScrollOffset = Math.min(mScrollOffset, mItemHeight / 2f);
        }
        if (mSelectedItemPosition == mData.size() - 1) {
            mScrollOffset = Math.max(mScrollOffset, -mItemHeight / 2f);
        }
    }

    @Override
    public void computeScroll() {
        if (mScroller.computeScrollOffset()) {
            int total = mScroller.getCurrY();
            // Converts the total back: with 80 px items, total -150 gives round(1.875) = 2 and
            // offset -150 + 160 = 10.
            int position = Math.round((float) -total / mItemHeight);
            position = Math.max(0, Math.min(mData.size() - 1, position));
            mSelectedItemPosition = position;
            mScrollOffset = total + position * mItemHeight;
            if (mScroller.isFinished()) {
                onScrollEnd();
            }
            // Redrawing calls computeScroll again next frame until the Scroller finishes.
            postInvalidateOnAnimation();
        }
    }

    private void onScrollEnd() {
        // A snap ends on a whole item, so the offset is reset to 0 at rest.
        mScrollOffset = 0;
        if (isDebug) {
            Log.i(TAG, "selected " + mSelectedItemPosition);
        }
        if (mOnItemSelectedListener != null && mSelectedItemPosition < mData.size()) {
            mOnItemSelectedListener.onItemSelected(this, mData.get(mSelectedItemPosition), mSelectedItemPosition);
        }
    }

    public interface OnItemSelectedListener {
        void onItemSelected(WheelPicker picker, Object data, int position);
    }
}
