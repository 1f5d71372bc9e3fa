/*
 * TextView that scrolls its own text vertically and takes its size, padding and text size from
 * fractions of the screen width, or of the screen height for its height in height mode. init
 * converts the JST attributes to pixels once. onMeasure forces the computed size and reports
 * line-count changes to an optional listener. onTouchEvent tints the background while a clickable
 * view is pressed, with no tap lock, unlike MTextView.
 */
package com.tortarel.JustErp.lib.style.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.ColorFilter;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.text.method.ScrollingMovementMethod;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.MotionEvent;

import androidx.appcompat.widget.AppCompatTextView;

import com.tortarel.JustErp.lib.style.R;

/**
 * 竖向滚动条的TextView
 */
public class MScrollTextView extends AppCompatTextView {
    /**
     * Zero means no forced size along that axis.
     */
    private int mWidth, mHeight;
    public int mPadding, mPaddingLeft, mPaddingTop, mPaddingRight, mPaddingBottom;
    /**
     * Last line count reported to the listener; it is updated only while a listener is set.
     */
    private int mLineCount = 0;
    private OnLineChangedListener mOnLineChangedListener;

    public MScrollTextView(Context context) {
        super(context);
        init(context, null);
    }

    public MScrollTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public MScrollTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }


    /**
     * Shared by all constructors, so each one reads the same attributes after the base TextView is
     * built.
     */
    private void init(Context context, AttributeSet attrs) {
        DisplayMetrics dm = getResources().getDisplayMetrics();
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.JST);
        float widthWeight = a.getFloat(R.styleable.JST_widthWeight, 0);
        float heightWeight = a.getFloat(R.styleable.JST_heightWeight, 0);
        float paddingLeftWeight = a.getFloat(R.styleable.JST_paddingLeftWeight, 0);
        float paddingTopWeight = a.getFloat(R.styleable.JST_paddingTopWeight, 0);
        float paddingRightWeight = a.getFloat(R.styleable.JST_paddingRightWeight, 0);
        float paddingBottomWeight = a.getFloat(R.styleable.JST_paddingBottomWeight, 0);
        float textSizeWeight = a.getFloat(R.styleable.JST_textSizeWeight, 0);
        float paddingWeight = a.getFloat(R.styleable.JST_paddingWeight, 0);
        boolean isHeightMode = a.getBoolean(R.styleable.JST_isHeightMode, false);

        a.recycle();

        float w = dm.widthPixels;//取屏幕宽度作为基数
        float h = dm.heightPixels;//屏幕高度
        //高度模式下，高度以屏幕高度为基数
        float heightBase = isHeightMode ? h : w;
        // A screen width of 1080 and a widthWeight of 0.5 give 540px.
        mWidth = (int) (w * widthWeight);
        mHeight = (int) (heightBase * heightWeight);
        //padding
        mPadding = (int) (w * paddingWeight);
        mPaddingLeft = mPaddingTop = mPaddingRight = mPaddingBottom = mPadding;
        if (paddingLeftWeight != 0)
            mPaddingLeft = (int) (paddingLeftWeight * w);
        if (paddingTopWeight != 0)
            mPaddingTop = (int) (paddingTopWeight * w);
        if (paddingRightWeight != 0)
            mPaddingRight = (int) (paddingRightWeight * w);
        if (paddingBottomWeight != 0)
            mPaddingBottom = (int) (paddingBottomWeight * w);

        //dp px转换
        final float scale = dm.density;
        // Text size also follows screen width: 1080 * 0.04 = 43.2, truncated to 43px. It is passed
        // as pixels, so density is not applied a second time.
        int textSize = (int) (w * textSizeWeight);

        if (textSizeWeight != 0)
            setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);

        // Leaves XML padding untouched when no weight produced a non-zero side.
        if (mPaddingBottom != 0 || mPaddingLeft != 0 || mPaddingRight != 0 || mPaddingTop != 0)
            setPadding(mPaddingLeft, mPaddingTop, mPaddingRight, mPaddingBottom);
        // The movement method lets the text scroll inside a fixed height, such as one forced by
        // heightWeight.
        setMovementMethod(ScrollingMovementMethod.getInstance());//变成可滚动
    }

    /**
     * 行数变化就会调用
     */
    public interface OnLineChangedListener {
        /**
         * Receives the new count after a measure pass in which it changed.
         */
        void onLineChanged(int currentLineCount);
    }

    public void setOnLineChangedListener(OnLineChangedListener onLineChangedListener) {
        this.mOnLineChangedListener = onLineChangedListener;
    }


    /**
     * The forced exact sizes win over the parent's constraints. The line count is read after
     * super.onMeasure because the text is laid out there. The listener fires only on a change, so
     * the first call comes once the count differs from 0.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        widthMeasureSpec = mWidth == 0 ? widthMeasureSpec : MeasureSpec.makeMeasureSpec(mWidth, MeasureSpec.EXACTLY);
        heightMeasureSpec = mHeight == 0 ? heightMeasureSpec : MeasureSpec.makeMeasureSpec(mHeight, MeasureSpec.EXACTLY);
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // 监听 TextView 的行数改变
        if (mOnLineChangedListener != null) {
            int lineCount = getLineCount();
            if (lineCount != mLineCount) {
                mLineCount = lineCount;
                mOnLineChangedListener.onLineChanged(mLineCount);
            }
        }
    }

    /**
     * 本元素按下变色
     */
    private final ColorFilter PRESSED = new PorterDuffColorFilter(0xffe8e8e8,
            PorterDuff.Mode.MULTIPLY);

    /**
     * Sets the tint on DOWN and clears it on UP, on CANCEL, or on a move onto or past an edge,
     * then returns the base result so scrolling and clicks work as usual. This runs only when a
     * click listener is set, the view is clickable and enabled, and a background exists.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // hasOnClickListeners requires API 15.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
            if (this.hasOnClickListeners() && this.isClickable()) {
                Drawable background = this.getBackground();
                if (background != null && this.isEnabled()) {
                    float x = event.getX();
                    float y = event.getY();
                    final int action = event.getAction();
                    if (action == MotionEvent.ACTION_DOWN) {
                        background.setColorFilter(PRESSED);
                    } else if (action == MotionEvent.ACTION_MOVE && (x <= 0 || x >= getWidth() || y <= 0 || y >= getHeight())) {
                        background.setColorFilter(null);
                    } else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
                        background.setColorFilter(null);
                    }
                    // Setting the same drawable again and invalidating redraws it with the new
                    // filter.
                    this.setBackgroundDrawable(background);
                    this.invalidate();
                }
            }
        }
        return super.onTouchEvent(event);
    }


}
