/*
 * Stand-in for TextJustify-Android (com.bluejamesbond.text); not the real library.
 * Written from the app's callers: only the members they use.
 */
package com.bluejamesbond.text;

import android.animation.TimeInterpolator;
import android.content.Context;
import android.os.Build;
import android.text.Layout;
import android.view.Gravity;
import android.view.View;
import android.widget.ScrollView;
import android.widget.TextView;

/**
 * A scrolling block of text laid out by the settings in getDocumentLayoutParams(). PLAIN_TEXT
 * drops the text's styling; FORMATTED_TEXT keeps it. setText fades the text in when a fade-in
 * duration is set.
 */
public class DocumentView extends ScrollView {

    public static final int PLAIN_TEXT = 0;
    public static final int FORMATTED_TEXT = 1;

    private final int mType;
    private final TextView mTextView;
    private final DocumentLayoutParams mLayoutParams;
    private int mFadeInDuration;
    private int mFadeInStepDelay;
    private ITween mFadeInTween;

    public DocumentView(Context context, int type) {
        super(context);
        mType = type;
        mTextView = new TextView(context);
        addView(mTextView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        mLayoutParams = new DocumentLayoutParams();
    }

    public DocumentLayoutParams getDocumentLayoutParams() {
        return mLayoutParams;
    }

    public void setText(CharSequence text) {
        mTextView.setText(mType == PLAIN_TEXT && text != null ? text.toString() : text);
        if (mFadeInDuration > 0) {
            mTextView.setAlpha(0f);
            mTextView.animate().alpha(1f).setDuration(mFadeInDuration).setStartDelay(mFadeInStepDelay)
                    .setInterpolator(mFadeInTween == null ? null : new TimeInterpolator() {
                        @Override
                        public float getInterpolation(float input) {
                            return mFadeInTween.get(input * mFadeInDuration, 0f, 1f, mFadeInDuration);
                        }
                    }).start();
        }
    }

    public CharSequence getText() {
        return mTextView.getText();
    }

    public void setFadeInDuration(int duration) {
        mFadeInDuration = duration;
    }

    public void setFadeInAnimationStepDelay(int delay) {
        mFadeInStepDelay = delay;
    }

    public void setFadeInTween(ITween tween) {
        mFadeInTween = tween;
    }

    /** An easing curve: value at time t, starting at b, changing by c over duration d. */
    public interface ITween {
        float get(float t, float b, float c, float d);
    }

    /** The text's look; each setter applies at once. */
    public class DocumentLayoutParams {
        private boolean mDebugging;

        public void setTextColor(int color) {
            mTextView.setTextColor(color);
        }

        public void setTextSize(int unit, float size) {
            mTextView.setTextSize(unit, size);
        }

        // named in full: View has a nested TextAlignment of its own
        public void setTextAlignment(com.bluejamesbond.text.style.TextAlignment alignment) {
            switch (alignment) {
                case RIGHT:
                    mTextView.setGravity(Gravity.END);
                    break;
                case CENTER:
                    mTextView.setGravity(Gravity.CENTER_HORIZONTAL);
                    break;
                case JUSTIFIED:
                    mTextView.setGravity(Gravity.START);
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        mTextView.setJustificationMode(Layout.JUSTIFICATION_MODE_INTER_WORD);
                    }
                    return;
                case LEFT:
                default:
                    mTextView.setGravity(Gravity.START);
                    break;
            }
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                mTextView.setJustificationMode(Layout.JUSTIFICATION_MODE_NONE);
            }
        }

        public void setLineHeightMultiplier(float multiplier) {
            mTextView.setLineSpacing(0f, multiplier);
        }

        /** Right-to-left layout of the lines when true. */
        public void setReverse(boolean reverse) {
            mTextView.setTextDirection(reverse ? View.TEXT_DIRECTION_RTL : View.TEXT_DIRECTION_INHERIT);
        }

        public void setDebugging(boolean debugging) {
            mDebugging = debugging;
        }
    }
}
