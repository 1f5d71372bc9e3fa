/*
 * Reads the JST attributes once, in the constructor, and turns them into pixels using the screen
 * width: a forced size, padding, text size and, when a fill or stroke colour is given, a rounded
 * GradientDrawable background. onMeasure then applies any forced size. onTouchEvent drops a press
 * that comes too soon after the last release and tints the background grey while a clickable,
 * enabled button with listeners is held down.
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
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.MotionEvent;

import androidx.appcompat.widget.AppCompatButton;

import com.tortarel.JustErp.lib.style.R;

/**
 * Button taking the JST attributes like MTextView: size, padding and text size as fractions of the
 * screen width, an optional rounded stroked background, a grey tint while pressed, and a tap
 * ignored when it follows the previous one within 300 ms (doubleClickControl, on by default).
 */
public class MButton extends AppCompatButton {
    /**
     * A value of 0 means the matching dimension is not forced and the parent's measure spec is
     * used.
     */
    private int mWidth, mHeight;
    private boolean doubleClickControl = true;
    /**
     * The time of the last ACTION_UP, in wall-clock milliseconds; 0 until the first release.
     */
    private long timeStamp = 0;
    /**
     * MULTIPLY with a light grey darkens the background a little and keeps its hue.
     */
    private final ColorFilter PRESSED = new PorterDuffColorFilter(0xffe8e8e8, PorterDuff.Mode.MULTIPLY);

    public MButton(Context context) {
        this(context, null);
    }

    public MButton(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.buttonStyle);
    }

    public MButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.JST);
        float widthWeight = a.getFloat(R.styleable.JST_widthWeight, 0);
        float heightWeight = a.getFloat(R.styleable.JST_heightWeight, 0);
        float paddingWeight = a.getFloat(R.styleable.JST_paddingWeight, 0);
        float paddingLeftWeight = a.getFloat(R.styleable.JST_paddingLeftWeight, 0);
        float paddingTopWeight = a.getFloat(R.styleable.JST_paddingTopWeight, 0);
        float paddingRightWeight = a.getFloat(R.styleable.JST_paddingRightWeight, 0);
        float paddingBottomWeight = a.getFloat(R.styleable.JST_paddingBottomWeight, 0);
        float textSizeWeight = a.getFloat(R.styleable.JST_textSizeWeight, 0);
        boolean isHeightMode = a.getBoolean(R.styleable.JST_isHeightMode, false);
        doubleClickControl = a.getBoolean(R.styleable.JST_doubleClickControl, true);
        int colorFill = a.getColor(R.styleable.JST_fillColor, -100000);
        int colorStroke = a.getColor(R.styleable.JST_strokeColor, -100000);
        // If no radius attribute is given, the corner radius is 4dp rounded to pixels.
        int radius = a.getLayoutDimension(R.styleable.JST_radius, (int) (4 * getResources().getDisplayMetrics().density + 0.5f));
        int stroke = a.getLayoutDimension(R.styleable.JST_strokeWidth, 0);
        a.recycle();

        if (colorFill != -100000 || colorStroke != -100000) {
            GradientDrawable gradientDrawable = new GradientDrawable();
            gradientDrawable.setShape(GradientDrawable.RECTANGLE);
            // When only a stroke colour is set, the fill is transparent, so just the outline
            // shows.
            gradientDrawable.setColor(colorFill != -100000 ? colorFill : Color.TRANSPARENT);
            gradientDrawable.setCornerRadius(radius);
            gradientDrawable.setStroke(stroke, colorStroke);
            setBackground(gradientDrawable);
        }
        DisplayMetrics dm = getResources().getDisplayMetrics();
        float w = dm.widthPixels;
        mWidth = (int) (w * widthWeight);
        // With isHeightMode set, heightWeight is a fraction of the screen height, not the width.
        // Example on a 1080 x 1920 screen with heightWeight 0.1: 108 px normally, 192 px in height
        // mode.
        mHeight = (int) ((isHeightMode ? dm.heightPixels : w) * heightWeight);
        int padding = (int) (w * paddingWeight);
        // A per-side weight overrides the shared padding only when it is non-zero. Example at
        // width 1080: paddingWeight 0.02 gives 21 px on every side, and paddingLeftWeight 0.05
        // then changes only the left side to 54 px.
        int pl = paddingLeftWeight != 0 ? (int) (w * paddingLeftWeight) : padding;
        int pt = paddingTopWeight != 0 ? (int) (w * paddingTopWeight) : padding;
        int pr = paddingRightWeight != 0 ? (int) (w * paddingRightWeight) : padding;
        int pb = paddingBottomWeight != 0 ? (int) (w * paddingBottomWeight) : padding;
        // If every side works out to zero, setPadding is skipped, so padding from XML or the style
        // stays as it is.
        if (pl != 0 || pt != 0 || pr != 0 || pb != 0) {
            setPadding(pl, pt, pr, pb);
        }
        if (textSizeWeight != 0) {
            // The size is already in pixels, so COMPLEX_UNIT_PX stops a second scaling by density.
            setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (w * textSizeWeight));
        }
    }

    public void setDoubleClickControl(boolean doubleClickControl) {
        this.doubleClickControl = doubleClickControl;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // A forced size becomes EXACTLY and fully replaces what the parent asked for.
        widthMeasureSpec = mWidth == 0 ? widthMeasureSpec : MeasureSpec.makeMeasureSpec(mWidth, MeasureSpec.EXACTLY);
        heightMeasureSpec = mHeight == 0 ? heightMeasureSpec : MeasureSpec.makeMeasureSpec(mHeight, MeasureSpec.EXACTLY);
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getAction();
        if (doubleClickControl) {
            // A rejected ACTION_DOWN means the view does not take the gesture, so the later events
            // of that touch, including the click, never reach this button.
            if (action == MotionEvent.ACTION_DOWN && timeStamp > 0 && System.currentTimeMillis() - timeStamp < 300) {
                return false;
            }
            // The timestamp is taken on every release, not only for releases that produced a
            // click.
            if (action == MotionEvent.ACTION_UP) {
                timeStamp = System.currentTimeMillis();
            }
        }
        // The tint applies only when a click could actually happen.
        if (hasOnClickListeners() && isClickable() && isEnabled()) {
            Drawable background = getBackground();
            if (background != null) {
                if (action == MotionEvent.ACTION_DOWN) {
                    background.setColorFilter(PRESSED);
                } else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
                    background.clearColorFilter();
                }
                // invalidate redraws the button, so the change to the colour filter shows at once.
                invalidate();
            }
        }
        return super.onTouchEvent(event);
    }
}
