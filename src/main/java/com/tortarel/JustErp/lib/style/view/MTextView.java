/*
 * TextView that takes its size, padding and text size from fractions of the screen width, or of
 * the screen height for its height in height mode. It can also draw a rounded-rectangle background
 * with fill, stroke and corner radii taken from JST attributes. init resolves all of these to
 * pixels once, and onMeasure imposes the computed size and reports line-count changes to an
 * optional listener. onTouchEvent refuses a new press that comes within doubleClickTime of the
 * last release and tints the background while a clickable view is pressed.
 */
package com.tortarel.JustErp.lib.style.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.ColorFilter;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.MotionEvent;

import androidx.appcompat.widget.AppCompatTextView;

import com.tortarel.JustErp.lib.style.R;

/**
 * 文字
 */
public class MTextView extends AppCompatTextView {
    /**
     * Zero leaves the parent's measure spec unchanged.
     */
    private int mWidth, mHeight;
    public int mPadding, mPaddingLeft, mPaddingTop, mPaddingRight, mPaddingBottom;
    /**
     * Updated only while a listener is registered.
     */
    private int mLineCount = 0;
    private OnLineChangedListener mOnLineChangedListener;

    public MTextView(Context context) {
        super(context);
        init(context, null);
    }

    public MTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public MTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }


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
        // -100000 marks an unset colour; a background is built only if a fill or stroke colour was
        // given.
        int colorFill = a.getColor(R.styleable.JST_fillColor, -100000);
        int colorStroke = a.getColor(R.styleable.JST_strokeColor, -100000);
        // The default radius is 4dp, e.g. 12px at density 3.
        int radius = a.getLayoutDimension(R.styleable.JST_radius, dp2px(getContext(), 4F));
        int stroke = a.getLayoutDimension(R.styleable.JST_strokeWidth, 0);
        int leftTopRadius = a.getLayoutDimension(R.styleable.JST_leftTopRadius, 0);
        int leftBottomRadius = a.getLayoutDimension(R.styleable.JST_leftBottomRadius, 0);
        int rightTopRadius = a.getLayoutDimension(R.styleable.JST_rightTopRadius, 0);
        int rightBottomRadius = a.getLayoutDimension(R.styleable.JST_rightBottomRadius, 0);
        a.recycle();
        if (colorFill != -100000 || colorStroke != -100000) {
            GradientDrawable gradientDrawable = new GradientDrawable();
            gradientDrawable.setShape(GradientDrawable.RECTANGLE);//设置形状
            gradientDrawable.setGradientType(GradientDrawable.RECTANGLE);//设置染色填充形状
            if (colorFill != -100000)
                gradientDrawable.setColor(colorFill);//设置fill色
            //几个角度
            if (leftTopRadius == 0 && leftBottomRadius == 0 && rightTopRadius == 0 && rightBottomRadius == 0) {
                // Used when no corner has its own radius; once any one corner is set, the others
                // are square unless they are set too.
                gradientDrawable.setCornerRadius(radius);
            } else {
                // Two slots per corner, the x radius then the y radius, clockwise from top-left.
                float[] radii = new float[8];
                radii[0] = radii[1] = leftTopRadius;
                radii[2] = radii[3] = rightTopRadius;
                radii[4] = radii[5] = rightBottomRadius;
                radii[6] = radii[7] = leftBottomRadius;
                gradientDrawable.setCornerRadii(radii);
            }
            gradientDrawable.setStroke(stroke, colorStroke);//设置描边宽度色
            this.setBackground(gradientDrawable);
        }
        float w = dm.widthPixels;//取屏幕宽度作为基数
        float h = dm.heightPixels;//屏幕高度
        //高度模式下，高度以屏幕高度为基数
        float heightBase = isHeightMode ? h : w;
        // On a 1080x1920 screen, heightWeight 0.1 gives 108px normally and 192px in height mode.
        mWidth = (int) (w * widthWeight);
        mHeight = (int) (heightBase * heightWeight);
        //padding
        mPadding = (int) (w * paddingWeight);
        // The per-side weights below replace this shared padding, and all of them use screen
        // width.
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
        // For example, 1080 * 0.05 = 54px, applied in pixel units so density is not applied twice;
        // a zero weight keeps the XML text size.
        int textSize = (int) (w * textSizeWeight);

        if (textSizeWeight != 0)
            setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);

        // Zero on every side keeps padding from standard XML attributes.
        if (mPaddingBottom != 0 || mPaddingLeft != 0 || mPaddingRight != 0 || mPaddingTop != 0)
            setPadding(mPaddingLeft, mPaddingTop, mPaddingRight, mPaddingBottom);
    }

    public void setOnLineChangedListener(OnLineChangedListener onLineChangedListener) {
        this.mOnLineChangedListener = onLineChangedListener;
    }

    public interface OnLineChangedListener {
        void onLineChanged(int currentLineCount);
    }

    /**
     * Exact specs from the weights override the parent. The line count is read after
     * super.onMeasure lays out the text, and the listener fires only when the count differs from
     * the last value reported.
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
     * Time of the last ACTION_UP; starting at 0 lets the first press through.
     */
    long timeStamp = 0;

    /**
     * The tap lock always runs here, and its length comes from setDoubleClickTime; a value of 0
     * lets every press through.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        //防连点
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN: {
                // Returning false on DOWN refuses the gesture, so the rest of its events skip this
                // view and no click fires. With the default of 300ms, a press 200ms after a
                // release is dropped.
                if (timeStamp > 0 && System.currentTimeMillis() - timeStamp < doubleClickTime) {
                    return false;
                }
            }
            break;
            case MotionEvent.ACTION_UP: {
                timeStamp = System.currentTimeMillis();
            }
            break;
        }
        // hasOnClickListeners needs API 15.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
            if (this.hasOnClickListeners() && this.isClickable()) {
                Drawable background = this.getBackground();
                if (background != null && this.isEnabled()) {
                    float x = event.getX();
                    float y = event.getY();
                    int action = event.getAction();
                    if (action == MotionEvent.ACTION_DOWN) {
                        background.setColorFilter(PRESSED);
                    } else if (action == MotionEvent.ACTION_MOVE && (x <= 0 || x >= getWidth() || y <= 0 || y >= getHeight())) {
                        // Moving onto or past an edge removes the tint before release.
                        background.setColorFilter(null);
                    } else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
                        background.setColorFilter(null);
                    }
                    // Setting the same drawable again and invalidating shows the filter change
                    // immediately.
                    this.setBackgroundDrawable(background);
                    this.invalidate();
                }
            }
        }
        return super.onTouchEvent(event);
    }

    /**
     * Window in milliseconds after a release during which a new press is refused.
     */
    private long doubleClickTime = 300;

    public void setDoubleClickTime(long doubleClickTime) {
        this.doubleClickTime = doubleClickTime;
    }

    /**
     * Rounds to the nearest pixel: 4dp at density 1.5 gives 6.0 + 0.5, truncated to 6.
     */
    public int dp2px(Context context, float dp) {
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dp * scale + 0.5f);
    }
}
