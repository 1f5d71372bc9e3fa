/*
 * Text view used as a count badge. setText hides it for null or "0" and shows it otherwise, so
 * setBadgeCount(0) hides it. Gravity and margins are changed through FrameLayout.LayoutParams,
 * which the constructor installs. setTargetView keeps those params valid by placing the badge into
 * a FrameLayout on top of the target.
 */
package com.tortarel.JustErp.lib.style.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.FrameLayout;

import androidx.appcompat.widget.AppCompatTextView;

/**
 * Small red count bubble drawn over a target view. setTargetView wraps the target in a FrameLayout
 * (unless its parent already is one) and lays the badge on top. A count of 0 hides the badge.
 */
public class BadgeView extends AppCompatTextView {
    /**
     * Instance initializers run after super(), so a setText call made from the superclass
     * constructor sees false here; the constructor's final setBadgeCount(0) then applies the
     * hiding.
     */
    private boolean mHideOnNull = true;

    public BadgeView(Context context) {
        this(context, null);
    }

    public BadgeView(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.textViewStyle);
    }

    public BadgeView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // Keeps LayoutParams that are already FrameLayout ones; otherwise it installs wrap-content
        // params pinned to the top right, which setBadgeGravity and setBadgeMargin cast to.
        if (!(getLayoutParams() instanceof FrameLayout.LayoutParams)) {
            FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT,
                    Gravity.RIGHT | Gravity.TOP);
            setLayoutParams(layoutParams);
        }
        setTextColor(Color.WHITE);
        setTypeface(getTypeface(), android.graphics.Typeface.BOLD);
        setTextSize(TypedValue.COMPLEX_UNIT_SP, 11);
        // 5dp of side padding and 1dp of vertical padding, converted to pixels by dip2Px.
        setPadding(dip2Px(5), dip2Px(1), dip2Px(5), dip2Px(1));
        setGravity(Gravity.CENTER);
        GradientDrawable bg = new GradientDrawable();
        bg.setCornerRadius(dip2Px(9));
        bg.setColor(Color.parseColor("#d3321b"));
        setBackground(bg);
        // A new badge starts at count 0 and so starts hidden.
        setBadgeCount(0);
    }

    @Override
    public void setText(CharSequence text, BufferType type) {
        // Only the exact text "0" hides the badge; "00" or "0+" stay visible. Visibility is set
        // before the text itself.
        if (mHideOnNull && (text == null || text.toString().equalsIgnoreCase("0"))) {
            setVisibility(View.GONE);
        } else {
            setVisibility(View.VISIBLE);
        }
        super.setText(text, type);
    }

    public void setBadgeCount(int count) {
        setText(String.valueOf(count));
    }

    /**
     * The count shown, or 0 when the text is not a number.
     */
    public int getBadgeCount() {
        if (getText() == null) {
            return 0;
        }
        try {
            // For example, "99+" fails to parse and returns 0, as does empty text.
            return Integer.parseInt(getText().toString());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    public void setBadgeGravity(int gravity) {
        // The cast needs FrameLayout.LayoutParams; setLayoutParams is called again so the change
        // is laid out.
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) getLayoutParams();
        params.gravity = gravity;
        setLayoutParams(params);
    }

    /**
     * Margins in dp.
     */
    public void setBadgeMargin(int leftDipMargin, int topDipMargin, int rightDipMargin, int bottomDipMargin) {
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) getLayoutParams();
        params.leftMargin = dip2Px(leftDipMargin);
        params.topMargin = dip2Px(topDipMargin);
        params.rightMargin = dip2Px(rightDipMargin);
        params.bottomMargin = dip2Px(bottomDipMargin);
        setLayoutParams(params);
    }

    public void setTargetView(View target) {
        // Detaches from any earlier target first, since a view can have only one parent; a null
        // target just removes the badge.
        if (getParent() != null) {
            ((ViewGroup) getParent()).removeView(this);
        }
        if (target == null) {
            return;
        }
        ViewParent targetParent = target.getParent();
        // A FrameLayout parent already stacks its children, so the badge is only added on top. A
        // target with no ViewGroup parent gets no badge.
        if (targetParent instanceof FrameLayout) {
            ((FrameLayout) targetParent).addView(this);
        } else if (targetParent instanceof ViewGroup) {
            ViewGroup parentContainer = (ViewGroup) targetParent;
            // The index is kept so the wrapper takes the target's old place among its siblings.
            int groupIndex = parentContainer.indexOfChild(target);
            // The target must leave its parent before it can be added to the wrapper.
            parentContainer.removeView(target);
            FrameLayout badgeContainer = new FrameLayout(getContext());
            ViewGroup.LayoutParams parentLayoutParams = target.getLayoutParams();
            badgeContainer.setLayoutParams(parentLayoutParams);
            // The wrapper takes over the target's original params, and the target fills the
            // wrapper.
            target.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            parentContainer.addView(badgeContainer, groupIndex, parentLayoutParams);
            badgeContainer.addView(target);
            // Added last, so it is drawn over the target.
            badgeContainer.addView(this);
        }
    }

    private int dip2Px(float dip) {
        // Rounds to the nearest pixel: 5dp at density 2.75 is 13.75 + 0.5 = 14.25, which gives 14
        // px.
        return (int) (dip * getContext().getResources().getDisplayMetrics().density + 0.5f);
    }
}
