/*
 * RelativeLayout that takes its size, padding and an optional rounded-rectangle background from
 * custom JST attributes, with size and padding given as fractions of the screen size. The
 * constructor turns those fractions into pixel fields once, and onMeasure then imposes them as
 * exact sizes. Touch handling adds a switchable one-second lock against repeated taps and tints
 * the background while a clickable view is pressed. bringChildToFront only records an index, which
 * getChildDrawingOrder uses to draw that child last; the child list itself is left unchanged.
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
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;

import com.tortarel.JustErp.lib.style.R;

public class MRelativeLayout extends RelativeLayout {
    /**
     * Pixel sizes computed once in the constructor; zero means the weight was absent or zero, so
     * the normal layout value is kept.
     */
    public int mWidth, mHeight, mPadding, mPaddingLeft, mPaddingTop, mPaddingRight, mPaddingBottom;
    private boolean doubleClickControl = true;//防抖
    /**
     * Index of the child to draw on top; -1 means natural drawing order.
     */
    private int mFrontIndex = -1;
    /**
     * Put on the background while pressed; MULTIPLY mode tints the existing colours instead of
     * replacing them.
     */
    private final ColorFilter PRESSED = new PorterDuffColorFilter(0xffe8e8e8,
            PorterDuff.Mode.MULTIPLY);

    public MRelativeLayout(Context context) {
        this(context, null);
    }

    public MRelativeLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MRelativeLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.JST);

        float widthWeight = typedArray.getFloat(R.styleable.JST_widthWeight, 0);
        float heightWeight = typedArray.getFloat(R.styleable.JST_heightWeight, 0);
        float paddingLeftWeight = typedArray.getFloat(R.styleable.JST_paddingLeftWeight, 0);
        float paddingTopWeight = typedArray.getFloat(R.styleable.JST_paddingTopWeight, 0);
        float paddingRightWeight = typedArray.getFloat(R.styleable.JST_paddingRightWeight, 0);
        float paddingBottomWeight = typedArray.getFloat(R.styleable.JST_paddingBottomWeight, 0);
        float paddingWeight = typedArray.getFloat(R.styleable.JST_paddingWeight, 0);
        boolean isHeightMode = typedArray.getBoolean(R.styleable.JST_isHeightMode, false);
        doubleClickControl = typedArray.getBoolean(R.styleable.JST_doubleClickControl, true);

        // -100000 marks an unset colour, so a background is built only when a fill or stroke
        // colour is given.
        int colorFill = typedArray.getColor(R.styleable.JST_fillColor, -100000);
        int colorStroke = typedArray.getColor(R.styleable.JST_strokeColor, -100000);
        // The default corner radius is 4dp, e.g. 8px at density 2.
        int radius = typedArray.getLayoutDimension(R.styleable.JST_radius, dp2px(getContext(), 4F));
        int stroke = typedArray.getLayoutDimension(R.styleable.JST_strokeWidth, 0);
        int leftTopRadius = typedArray.getLayoutDimension(R.styleable.JST_leftTopRadius, 0);
        int leftBottomRadius = typedArray.getLayoutDimension(R.styleable.JST_leftBottomRadius, 0);
        int rightTopRadius = typedArray.getLayoutDimension(R.styleable.JST_rightTopRadius, 0);
        int rightBottomRadius = typedArray.getLayoutDimension(R.styleable.JST_rightBottomRadius, 0);
        typedArray.recycle();

        if (colorFill != -100000 || colorStroke != -100000) {
            GradientDrawable gradientDrawable = new GradientDrawable();
            gradientDrawable.setShape(GradientDrawable.RECTANGLE);
            gradientDrawable.setGradientType(GradientDrawable.RECTANGLE);
            if (colorFill != -100000)
                gradientDrawable.setColor(colorFill);
            //几个角度
            if (leftTopRadius == 0 && leftBottomRadius == 0 && rightTopRadius == 0 && rightBottomRadius == 0) {
                // Used only when no corner has its own radius; once any corner is non-zero,
                // setCornerRadii takes over and corners left at 0 stay square.
                gradientDrawable.setCornerRadius(radius);
            } else {
                // setCornerRadii takes an x/y pair per corner, clockwise from top-left, so each
                // corner fills two slots.
                float[] radii = new float[8];
                radii[0] = radii[1] = leftTopRadius;
                radii[2] = radii[3] = rightTopRadius;
                radii[4] = radii[5] = rightBottomRadius;
                radii[6] = radii[7] = leftBottomRadius;
                gradientDrawable.setCornerRadii(radii);
            }
            gradientDrawable.setStroke(stroke, colorStroke);
            this.setBackground(gradientDrawable);
        }

        DisplayMetrics dm = getResources().getDisplayMetrics();
        float w = dm.widthPixels;//取屏幕宽度作为基数
        float h = dm.heightPixels;//屏幕高度
        //高度模式下，高度以屏幕高度为基数
        float heightBase = isHeightMode ? h : w;
        mWidth = (int) (w * widthWeight);
        // On a 1080x1920 screen, heightWeight 0.1 gives 108px, or 192px in height mode.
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

        // Skipped when every side is zero, so padding from ordinary XML attributes survives.
        if (mPaddingBottom != 0 || mPaddingLeft != 0 || mPaddingRight != 0 || mPaddingTop != 0)
            setPadding(mPaddingLeft, mPaddingTop, mPaddingRight, mPaddingBottom);

        // Lets a child drawn in front extend past this layout's bounds and padding without being
        // cut off.
        setClipChildren(false);
        setClipToPadding(false);
        // Without this, getChildDrawingOrder is never consulted and bringChildToFront has no
        // visible effect.
        setChildrenDrawingOrderEnabled(true);//关键
    }

    public void setDoubleClickControl(boolean doubleClickControl) {
        this.doubleClickControl = doubleClickControl;
    }

    /**
     * Does not call super, so children keep their index and layout position; only the drawing
     * order changes. If the child is not found, the previous front index stays in place.
     */
    @Override
    public void bringChildToFront(View child) {
        for (int i = 0; i < getChildCount(); i++) {
            View v = getChildAt(i);
            if (v == child) {
                mFrontIndex = i;
                break;
            }
        }
        invalidate();
    }


    /**
     * Maps drawing step i to a child index: the front child is drawn last, and each child after it
     * moves up one step. With 4 children and mFrontIndex 1, steps 0,1,2,3 draw children 0,2,3,1.
     * An out-of-range index, e.g. after children are removed, falls back to natural order.
     */
    @Override
    protected int getChildDrawingOrder(int childCount, int i) {
        if (mFrontIndex < 0 || mFrontIndex >= childCount) {
            return i;
        } else if (i == childCount - 1) {
            return mFrontIndex;
        } else if (i >= mFrontIndex) {
            return i + 1;
        }
        return i;
    }


    /**
     * A non-zero computed width or height becomes an EXACTLY spec, overriding whatever the parent
     * offered.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        widthMeasureSpec = mWidth == 0 ? widthMeasureSpec : MeasureSpec.makeMeasureSpec(mWidth, MeasureSpec.EXACTLY);
        heightMeasureSpec = mHeight == 0 ? heightMeasureSpec : MeasureSpec.makeMeasureSpec(mHeight, MeasureSpec.EXACTLY);
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    /**
     * Time of the last ACTION_UP in milliseconds; 0 means no tap yet, so the first press is never
     * blocked.
     */
    long timeStamp = 0;
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        //防连点
        int action = event.getAction();
        if (doubleClickControl) {
            switch (action) {
                case MotionEvent.ACTION_DOWN: {
                    // Returning false on DOWN declines the whole gesture, so no click fires for a
                    // press within 1000ms of the previous release.
                    if (timeStamp > 0 && System.currentTimeMillis() - timeStamp < 1000) {
                        return false;
                    }
                }
                break;
                case MotionEvent.ACTION_UP: {
                    timeStamp = System.currentTimeMillis();
                }
                break;
            }
        }
        //本元素按下变色
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
            if (this.hasOnClickListeners() && this.isClickable()) {
                Drawable background = this.getBackground();
                if (background != null && this.isEnabled()) {
                    float x = event.getX();
                    float y = event.getY();
                    if (action == MotionEvent.ACTION_DOWN) {
                        background.setColorFilter(PRESSED);
                    } else if (action == MotionEvent.ACTION_MOVE && (x <= 0 || x >= getWidth() || y <= 0 || y >= getHeight())) {
                        background.setColorFilter(null);
                    } else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
                        background.setColorFilter(null);
                    }
                    // Setting the same drawable again and invalidating makes the filter change
                    // show at once.
                    this.setBackgroundDrawable(background);
                    this.invalidate();
                }
            }
        }
        return super.onTouchEvent(event);
    }

    /**
     * Rounds to the nearest pixel: 4dp at density 2.75 gives 11.0 + 0.5, truncated to 11.
     */
    public int dp2px(Context context, float dp) {
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dp * scale + 0.5f);
    }
}
