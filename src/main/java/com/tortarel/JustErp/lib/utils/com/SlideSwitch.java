/*
 * A View that keeps the logical state isOpen apart from knobPosition, a float from 0 (left) to 1
 * (right) that drawing uses, so the picture can trail the state while a ValueAnimator moves the
 * knob. Taps go through the standard click path into performClick, which flips the state with
 * animation and then notifies. setState moves the knob but never notifies. onMeasure asks for a
 * dp-based default size, and onDraw scales the track and knob to the size the view actually gets.
 */
package com.tortarel.JustErp.lib.utils.com;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * On/off switch drawn as a rounded track with a round knob. A tap (when enabled and slideable)
 * flips it and tells the listeners; setState(open) changes it silently and setState(open, true)
 * changes it and tells the listeners.
 */
public class SlideSwitch extends View {
    private boolean isOpen = false;
    private boolean slideable = true;
    /**
     * Drawing position from 0 (closed) to 1 (open); it differs from isOpen only while a slide
     * runs.
     */
    private float knobPosition = 0f;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF rect = new RectF();
    private final int openColor = Color.parseColor("#3296fa");
    private final int closeColor = Color.parseColor("#dddddd");
    private SlideListener slideListener;
    private SlideSwitchListener slideSwitchListener;
    /**
     * The last knob animation; it is cancelled before any new position is set, so two animators
     * never write knobPosition at once.
     */
    private ValueAnimator animator;

    public SlideSwitch(Context context) {
        this(context, null);
    }

    public SlideSwitch(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SlideSwitch(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setClickable(true);
    }

    public void setSlideListener(SlideListener listener) {
        this.slideListener = listener;
    }

    public void setSlideSwitchListener(SlideSwitchListener listener) {
        this.slideSwitchListener = listener;
    }

    /**
     * When false, taps do not flip the switch.
     */
    public void setSlideable(boolean slideable) {
        this.slideable = slideable;
    }

    public boolean getState() {
        return isOpen;
    }

    /**
     * Sets the state without telling the listeners.
     */
    public void setState(boolean open) {
        setState(open, false);
    }

    /**
     * Sets the state without telling the listeners (only a touch does); the knob slides when
     * animate is true and jumps to its place otherwise.
     */
    public void setState(boolean open, boolean animate) {
        // isOpen changes at once even when animating, so getState already reports the new value
        // during the slide.
        isOpen = open;
        if (animate) {
            moveKnob(open ? 1f : 0f);
        } else {
            // An instant set stops a running slide; without this, the slide's later updates would
            // move the knob away from the position set here.
            if (animator != null) {
                animator.cancel();
            }
            knobPosition = open ? 1f : 0f;
            invalidate();
        }
    }

    /**
     * The listeners read isOpen after it has changed; each is optional, and slideListener is
     * called before slideSwitchListener.
     */
    private void notifyListeners() {
        if (isOpen) {
            if (slideListener != null) {
                slideListener.open();
            }
            if (slideSwitchListener != null) {
                slideSwitchListener.open(this);
            }
        } else {
            if (slideListener != null) {
                slideListener.close();
            }
            if (slideSwitchListener != null) {
                slideSwitchListener.close(this);
            }
        }
    }

    private void moveKnob(float target) {
        if (animator != null) {
            animator.cancel();
        }
        // A view that is not attached has nothing on screen to animate, so the knob is placed at
        // its target directly.
        if (!isAttachedToWindow()) {
            knobPosition = target;
            invalidate();
            return;
        }
        // The slide starts from the current knobPosition, so a reversal continues from where the
        // knob is; at 0.4 a close runs from 0.4 to 0 over 150 ms.
        animator = ValueAnimator.ofFloat(knobPosition, target);
        animator.setDuration(150);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                knobPosition = (Float) animation.getAnimatedValue();
                invalidate();
            }
        });
        animator.start();
    }

    @Override
    public boolean performClick() {
        super.performClick();
        // A disabled or non-slideable switch still returns true and so consumes the click, but it
        // neither changes nor notifies.
        if (slideable && isEnabled()) {
            setState(!isOpen, true);
            notifyListeners();
        }
        return true;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning false lets a disabled switch leave touches to its parent instead of treating
        // them as clicks.
        if (!isEnabled()) {
            return false;
        }
        return super.onTouchEvent(event);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        float density = getResources().getDisplayMetrics().density;
        // The default is 50x28 dp times the density (150x84 px at density 3); resolveSize lets an
        // exact spec, or a smaller at-most spec, win.
        setMeasuredDimension(resolveSize((int) (50 * density), widthMeasureSpec),
                resolveSize((int) (28 * density), heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float w = getWidth() - getPaddingLeft() - getPaddingRight();
        float h = getHeight() - getPaddingTop() - getPaddingBottom();
        float left = getPaddingLeft();
        float top = getPaddingTop();
        float radius = h / 2;
        // The track colour changes when the knob passes the midpoint, so it switches partway
        // through a slide; the setColor(WHITE) below resets alpha to 255, so only the track is
        // dimmed when disabled.
        paint.setColor(knobPosition > 0.5f ? openColor : closeColor);
        paint.setAlpha(isEnabled() ? 255 : 120);
        rect.set(left, top, left + w, top + h);
        canvas.drawRoundRect(rect, radius, radius, paint);
        paint.setColor(Color.WHITE);
        float gap = h * 0.1f;
        // The knob centre moves from left+radius to left+w-radius. With no padding, w=150 and h=84
        // give radius 42, cx runs from 42 to 108, and the knob radius is 42-8.4=33.6.
        float cx = left + radius + (w - 2 * radius) * knobPosition;
        canvas.drawCircle(cx, top + radius, radius - gap, paint);
    }

    public interface SlideListener {
        void open();

        void close();
    }

    public interface SlideSwitchListener {
        void open(SlideSwitch view);

        void close(SlideSwitch view);
    }
}
