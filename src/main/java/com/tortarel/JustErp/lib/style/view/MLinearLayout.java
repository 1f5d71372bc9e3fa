/*
 * Builds a LinearLayout whose size, padding and rounded, stroked background come from custom XML
 * attributes, with sizes given as fractions of the screen. The three-argument constructor reads
 * the attributes once and turns the weights into pixel fields. It installs a GradientDrawable only
 * when a fill or stroke color was given, and onMeasure later forces those pixel sizes.
 * onTouchEvent can refuse a press that comes within a second of the last release, and it tints the
 * background of a clickable instance while pressed. bringChildToFront and getChildDrawingOrder
 * share mFrontIndex, so one child is drawn on top without the child order changing.
 */
package com.tortarel.JustErp.lib.style.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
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
import android.widget.LinearLayout;

import com.tortarel.JustErp.lib.style.R;

public class MLinearLayout extends LinearLayout {

    /**
     * Pixel sizes worked out in the constructor from the weight attributes; 0 means not set, and
     * onMeasure only overrides a spec for a nonzero mWidth or mHeight.
     */
    public int mWidth, mHeight, mPadding, mPaddingLeft, mPaddingTop, mPaddingRight, mPaddingBottom;


    /**
     * When true, onTouchEvent refuses an ACTION_DOWN that arrives less than 1000 ms after the
     * previous ACTION_UP; the XML attribute sets it at construction and the setter can change it
     * later.
     */
    private boolean doubleClickControl = true;

    public MLinearLayout(Context context) {
        this(context, null);
    }

    public void setDoubleClickControl(boolean doubleClickControl) {
        this.doubleClickControl = doubleClickControl;
    }

    public MLinearLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MLinearLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        TypedArray ar = context.obtainStyledAttributes(attrs, R.styleable.JST);

        float widthWeight = ar.getFloat(R.styleable.JST_widthWeight, 0);
        float heightWeight = ar.getFloat(R.styleable.JST_heightWeight, 0);
        float paddingLeftWeight = ar.getFloat(R.styleable.JST_paddingLeftWeight, 0);
        float paddingTopWeight = ar.getFloat(R.styleable.JST_paddingTopWeight, 0);
        float paddingRightWeight = ar.getFloat(R.styleable.JST_paddingRightWeight, 0);
        float paddingBottomWeight = ar.getFloat(R.styleable.JST_paddingBottomWeight, 0);

        float paddingWeight = ar.getFloat(R.styleable.JST_paddingWeight, 0);
        boolean isHeightMode = ar.getBoolean(R.styleable.JST_isHeightMode, false);
        doubleClickControl = ar.getBoolean(R.styleable.JST_doubleClickControl, true);

        // -100000 is the default for both colors and is compared against below as the sign that
        // the attribute was absent, so the background is built only when at least one color
        // attribute is present.
        int fillColor = ar.getColor(R.styleable.JST_fillColor, -100000);
        int strokeColor = ar.getColor(R.styleable.JST_strokeColor, -100000);
        // The uniform radius defaults to 4 dp through dp2px; at density 3 this is (int)(4*3+0.5) =
        // 12 px.
        int radius = ar.getLayoutDimension(R.styleable.JST_radius, dp2px(getContext(), 4));
        int strokeWidth = ar.getLayoutDimension(R.styleable.JST_strokeWidth, 0);

        int leftTopRadius = ar.getLayoutDimension(R.styleable.JST_leftTopRadius, 0);
        int leftBottomRadius = ar.getLayoutDimension(R.styleable.JST_leftBottomRadius, 0);
        int rightTopRadius = ar.getLayoutDimension(R.styleable.JST_rightTopRadius, 0);
        int rightBottomRadius = ar.getLayoutDimension(R.styleable.JST_rightBottomRadius, 0);


        ar.recycle();

        if (fillColor != -100000 || strokeColor != -100000) {
            GradientDrawable shape = new GradientDrawable();
            shape.setShape(GradientDrawable.RECTANGLE);
            shape.setGradientType(GradientDrawable.LINEAR_GRADIENT);
            shape.setColor(fillColor != -100000 ? fillColor : Color.TRANSPARENT);
            // Per-corner radii win as soon as any one of them is nonzero, and the uniform radius
            // is then ignored; a corner left unset in that case stays square.
            if (leftTopRadius == 0 && leftBottomRadius == 0 && rightTopRadius == 0 && rightBottomRadius == 0) {
                shape.setCornerRadius(radius);
            } else {
                // setCornerRadii takes an x and a y radius for each corner, in the order top-left,
                // top-right, bottom-right, bottom-left, so both values of a pair match for round
                // corners.
                float[] radiuss = new float[8];
                radiuss[1] = radiuss[0] = leftTopRadius;
                radiuss[3] = radiuss[2] = rightTopRadius;
                radiuss[5] = radiuss[4] = rightBottomRadius;
                radiuss[7] = radiuss[6] = leftBottomRadius;
                shape.setCornerRadii(radiuss);
            }


            shape.setStroke(strokeWidth, strokeColor);
            setBackground(shape);
        }

        DisplayMetrics dm = getResources().getDisplayMetrics();
        float widthPixels = dm.widthPixels;
        // Only the height weight can scale by the screen height (isHeightMode); the width and
        // every padding weight scale by the screen width.
        float widthOrHeight = isHeightMode ? dm.heightPixels : widthPixels;

        // Example: on a 1080-pixel-wide screen a widthWeight of 0.5 gives mWidth = 540; the cast
        // truncates, so a tiny weight can round down to 0 and leave the size unset.
        mWidth = (int) (widthPixels * widthWeight);
        mHeight = (int) (widthOrHeight * heightWeight);


        mPadding = (int) (widthPixels * paddingWeight);

        // paddingWeight gives a shared default, and a side's own weight replaces it only when that
        // weight is nonzero; paddingWeight 0.02 and paddingLeftWeight 0.05 on 1080 px give left 54
        // and the other sides 21.
        mPaddingLeft = mPadding;
        mPaddingTop = mPadding;
        mPaddingRight = mPadding;
        mPaddingBottom = mPadding;

        if (paddingLeftWeight != 0) {
            mPaddingLeft = (int) (widthPixels * paddingLeftWeight);
        }
        if (paddingTopWeight != 0) {
            mPaddingTop = (int) (widthPixels * paddingTopWeight) ;

        }
        if (paddingRightWeight != 0) {
            mPaddingRight =  (int) (widthPixels * paddingRightWeight);
        }

        if (paddingBottomWeight != 0) {
            mPaddingBottom =  (int) (widthPixels * paddingBottomWeight) ;

        }

        // Skipped when all four are 0, so padding from the standard XML padding attributes,
        // already applied by the super constructor, is kept.
        if (mPaddingBottom != 0 || mPaddingLeft != 0 || mPaddingRight != 0 || mPaddingTop != 0) {
            setPadding(mPaddingLeft, mPaddingTop, mPaddingRight, mPaddingBottom);
        }


        setClipChildren(false);
        setClipToPadding(false);

        // Without this flag getChildDrawingOrder is never consulted, and bringChildToFront would
        // have no visible effect.
        setChildrenDrawingOrderEnabled(true);
    }

    /**
     * Index of the child to draw last, or -1 for the normal order; only bringChildToFront sets it.
     */
    private                      int    mFrontIndex = -1;
    private final ColorFilter PRESSED       = new PorterDuffColorFilter(0xffe8e8e8, PorterDuff.Mode.MULTIPLY);

    /**
     * Unlike the base method, this leaves the child list unchanged and only moves the child to the
     * end of the drawing order, then requests a redraw. A view that is not a child leaves the
     * previous index in place.
     */
    @Override
    public void bringChildToFront(View child) {
        int count = getChildCount();
        for (int i = 0; i < count; i++) {
            if (getChildAt(i) == child) {
                mFrontIndex = i;
                break;
            }
        }
        invalidate();
    }

    /**
     * Maps drawing step i to a child index, so mFrontIndex is drawn last and the children after it
     * each move one step earlier. Example with 4 children and mFrontIndex 1: steps 0,1,2,3 draw
     * children 0,2,3,1.
     */
    @Override
    protected int getChildDrawingOrder(int childCount, int i) {
        if (mFrontIndex < 0) {
            return i;
        } else if (i == childCount - 1) {
            return mFrontIndex;
        } else if (i >= mFrontIndex) {
            return i + 1;
        }
        return i;
    }


    /**
     * A nonzero computed size replaces the parent's spec with an EXACTLY spec, so the parent's
     * limit for that dimension is ignored.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (mWidth != 0) {
            widthMeasureSpec = MeasureSpec.makeMeasureSpec(mWidth, MeasureSpec.EXACTLY);

        }
        if (mHeight != 0) {
            heightMeasureSpec = MeasureSpec.makeMeasureSpec(mHeight, MeasureSpec.EXACTLY);

        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getAction();
        if (doubleClickControl) {
            switch (action) {
                case MotionEvent.ACTION_DOWN: {
                    // Returning false refuses the whole gesture, so neither the tint nor a click
                    // sees it; a timeStamp of 0 means no release has happened yet.
                    if (timeStamp > 0 && System.currentTimeMillis() - timeStamp < 1000) {
                        return false;
                    }
                }
                break;
                case MotionEvent.ACTION_UP: {
                    // Only a release starts the one-second window, so it counts from the end of
                    // the previous tap.
                    timeStamp = System.currentTimeMillis();
                }
                break;
            }
        }

        // The tint needs an enabled view with a background and a click listener;
        // hasOnClickListeners requires API 15, hence the version check.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1 && hasOnClickListeners() && isClickable()) {
            Drawable background = getBackground();
            if (background != null && isEnabled()) {
                float x = event.getX();
                float y = event.getY();
                int eventAction = event.getAction();
                if (eventAction == MotionEvent.ACTION_DOWN) {
                    //改变图片亮度
                    background.setColorFilter(PRESSED);
                } else if (eventAction == MotionEvent.ACTION_MOVE) {
                    //判断手指移动范围
                    if (x <= 0 || x >= getWidth() || y <= 0 || y >= getHeight()) {
                        // The tint is dropped once the finger reaches or passes an edge, and it is
                        // not put back if the finger returns inside.
                        background.setColorFilter(null);
                    }
                } else if (eventAction == MotionEvent.ACTION_UP || eventAction == MotionEvent.ACTION_CANCEL) {
                    background.setColorFilter(null);
                }
                setBackgroundDrawable(background);
                invalidate();
            }
        }
        return super.onTouchEvent(event);
    }

    /**
     * Time in milliseconds of the last ACTION_UP, read by the double-click check.
     */
    long timeStamp = 0;

    /**
     * Converts dp to whole pixels, rounding to nearest: 4 dp at density 2.625 gives
     * (int)(10.5+0.5) = 11.
     */
    public int dp2px(Context context, float dip) {
        float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dip * scale + 0.5f);
    }

}
