/*
 * Vertical index strip that draws a list of short labels, one per row, and reports the label under
 * the finger while it is touched. onMeasure asks for 20 dp per label. onDraw and onHit both divide
 * the actual height by the label count and cap the result at 20 dp, so drawing and hit testing use
 * the same row height. Touch events set hit and clickIndex, and onDraw highlights that row with a
 * filled circle.
 */
package com.tortarel.JustErp.lib.style.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

public class LetterIndexView extends View {
    private String[] letters = {"↑", "A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K", "L",
            "M", "N", "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z", "#"};
    private Paint paint;
    private int clickIndex = -1;
    private OnTouchingLetterChangedListener touchingLetterChangedListener;
    private boolean hit;

    /**
     * Replacing the labels changes the measured height, so both a new layout pass and a redraw are
     * needed.
     */
    public void setLetters(String[] letters) {
        this.letters = letters;
        requestLayout();
        invalidate();
    }

    private final int DEFAULT_WIDTH;

    public LetterIndexView(Context context) {
        this(context, null);
    }

    public LetterIndexView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LetterIndexView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setColor(Color.parseColor("#999999"));
        DEFAULT_WIDTH = dpToPx(context,24);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int height = dpToPx(getContext(),20) * letters.length;
        // A single label gives zero height, matching onDraw, which draws nothing in that case.
        height = (letters.length == 1) ? 0 : height;
        setMeasuredDimension(getWidthSize(widthMeasureSpec), height);
    }
    private int getWidthSize(int spec) {
        int result;

        int mode = MeasureSpec.getMode(spec);
        int size = MeasureSpec.getSize(spec);
        switch (mode) {
            case MeasureSpec.UNSPECIFIED:
                result = DEFAULT_WIDTH;
                break;
            case MeasureSpec.AT_MOST:
                // AT_MOST takes the smaller of the offered size and 24 dp; UNSPECIFIED falls back
                // to 24 dp.
                result = size >= DEFAULT_WIDTH ? DEFAULT_WIDTH : size;
                break;
            case MeasureSpec.EXACTLY:
                result = size;
                break;
            default:
                result = DEFAULT_WIDTH;
                break;
        }
        return result;
    }
    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                hit = true;
                onHit(event.getY());
                break;
            // ACTION_UP has no break and falls through to the cancel handling, so lifting the
            // finger also clears hit and calls onCancel.
            case MotionEvent.ACTION_UP:
                clickIndex = -1;
            case MotionEvent.ACTION_CANCEL:
                hit = false;
                clickIndex = -1;
                if (null != touchingLetterChangedListener) {
                    touchingLetterChangedListener.onCancel();
                }
                break;

            case MotionEvent.ACTION_MOVE:
                onHit(event.getY());
                break;
        }
        invalidate();
        // Every event is consumed, so the view keeps receiving the rest of the gesture after
        // ACTION_DOWN.
        return true;

    }

    @Override
    protected void onDraw(Canvas canvas) {
        //绘制字母
        if (letters.length == 1) {
            return;
        }

        float height = (float) getHeight() / letters.length;
        if (height > dpToPx(getContext(),20)) {
            height = dpToPx(getContext(),20);
        }
        float width = getWidth();

        paint.setTextSize(height*4/6);
        // 如果手指触摸了，则绘制背景
        paint.setColor(Color.parseColor("#036dff"));
        if (clickIndex > -1) {
            float radis = height / 2f;
            canvas.drawCircle((width / 2f), radis + height * clickIndex, radis, paint);
        }

        Paint.FontMetricsInt fontMetrics = paint.getFontMetricsInt();
        for (int i = 0; i < letters.length; i++) {
            if (i == clickIndex) {
                paint.setColor(Color.parseColor("#ffffff"));
            } else {
                paint.setColor(Color.parseColor("#036dff"));
            }
            // Centres the text in its row: the text block (bottom minus top) is offset by half the
            // spare row height, then shifted down by -top to reach the baseline.
            int baseline = (int) (i * height + (height - fontMetrics.bottom + fontMetrics.top) / 2f - fontMetrics.top);
            canvas.drawText(letters[i], width / 2f, baseline, paint);
        }
    }

    private void onHit(float y) {
        if (!hit) {
            return;
        }
        if (null != touchingLetterChangedListener) {


            float unitHeight = (float) getHeight() / letters.length;

            if (unitHeight > dpToPx(getContext(),20)){
                unitHeight = dpToPx(getContext(),20);
            }

            // Example: with rows of 20 px, y = 65 gives index 3, the fourth label; a y at or below
            // the end of the last row returns without changing clickIndex or calling the listener.
            int index = (int) (y / unitHeight);

           if(index >= letters.length) return;


            // A touch above the view gives a negative y; truncation maps -5 / 20 to 0, and more
            // negative values such as -25 give -1, which is clamped to the first label.
            index = Math.min(Math.max(index, 0), letters.length - 1);

            clickIndex = index;

            if (null != letters && index < letters.length && index > -1) {
                touchingLetterChangedListener.onHit(letters[index]);
            }
        }
    }

    public void setOnTouchingLetterChangedListener(OnTouchingLetterChangedListener m) {
        touchingLetterChangedListener = m;
    }

    public interface OnTouchingLetterChangedListener {

        void onHit(String letter);

        void onCancel();
    }

    /**
     * Adds 0.5 before truncating, so the result is rounded: 20 dp at density 2.625 gives 52.5 +
     * 0.5, so 53 px.
     */
    private int dpToPx(Context context, float dipValue) {
        float scale = context.getResources().getDisplayMetrics().density;
        return (int)(dipValue * scale + 0.5f);
    }

}
