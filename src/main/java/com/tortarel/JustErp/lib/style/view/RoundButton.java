/*
 * Builds a text view that draws its own rounded background, with an optional dashed border, from
 * the RoundButton XML attributes. The constructor reads the attributes once, then gives a
 * RoundDrawable the corner radius, stroke and fill. A plain fill colour is turned by csl and
 * darker into a two-state list, so the button darkens while pressed; a stateful colour list is
 * used as given. RoundDrawable then swaps its fill on each drawable state change and, in stadium
 * mode, recomputes its radius whenever its bounds change.
 */
package com.tortarel.JustErp.lib.style.view;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.Gravity;

import androidx.appcompat.widget.AppCompatTextView;

import com.tortarel.JustErp.lib.style.R;

/**
 * 圆角按钮
 */
public class RoundButton extends AppCompatTextView {

    public RoundButton(Context context) {
        this(context, null);
    }

    public RoundButton(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RoundButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // The TypedArray must be recycled once every value is read, which happens right after the
        // last stroke attribute.
        final TypedArray tt = context.obtainStyledAttributes(attrs, R.styleable.RoundButton);
        //按下的颜色比例 默认0.8
        final float pressedRatio = tt.getFloat(R.styleable.RoundButton_btnPressedRatio, 0.8f);
        // 圆角半径
        final int cornerRadius = tt.getLayoutDimension(R.styleable.RoundButton_btnCornerRadius, 0);
        ColorStateList solidColor = tt.getColorStateList(R.styleable.RoundButton_btnSolidColor);
        //边框属性
        final int strokeColor = tt.getColor(R.styleable.RoundButton_btnStrokeColor, Color.TRANSPARENT);
        final int strokeWidth = tt.getDimensionPixelSize(R.styleable.RoundButton_btnStrokeWidth, 0);
        final int strokeDashWidth = tt.getDimensionPixelSize(R.styleable.RoundButton_btnStrokeDashWidth, 0);
        final int strokeDashGap = tt.getDimensionPixelSize(R.styleable.RoundButton_btnStrokeDashGap, 0);
        tt.recycle();

        setSingleLine(true);
        setGravity(Gravity.CENTER);

        // getLayoutDimension yields -1 when the radius is given as match_parent, which selects
        // stadium mode. The real radius is unknown until the view is laid out, so 0 is set here
        // and RoundDrawable fills it in from its bounds.
        RoundDrawable gradientDrawable = new RoundDrawable(cornerRadius == -1);
        gradientDrawable.setCornerRadius(cornerRadius == -1 ? 0 : cornerRadius);
        gradientDrawable.setStroke(strokeWidth, strokeColor, strokeDashWidth, strokeDashGap);
        // Without a solid colour attribute the fill is transparent; in the non-stateful branch
        // darker then swaps in a faint grey, so a press is still visible.
        if (solidColor == null) {
            solidColor = ColorStateList.valueOf(Color.TRANSPARENT);
        }
        if (solidColor.isStateful()) {
            gradientDrawable.setSolidColors(solidColor);
        } else {
            // A ratio at or near zero means no pressed effect. For example, the default 0.8 on a
            // colour with HSV value 1.0 gives a pressed value of 0.8.
            if (pressedRatio > 0.0001f) {
                // 压按效果
                gradientDrawable.setSolidColors(csl(solidColor.getDefaultColor(), pressedRatio));
            } else {
                // 固定
                gradientDrawable.setColor(solidColor.getDefaultColor());
            }
        }
        setBackground(gradientDrawable);
    }

    //颜色变为灰度
    int greyer(int color) {
        //(Red * 0.299 + Green * 0.587 + Blue * 0.114)
        int red = (color & 0x00FF0000) >> 16;
        int green = (color & 0x0000FF00) >> 8;
        int blue = (color & 0x000000FF) >> 0;
        int gray = Math.round(red * 0.299f + green * 0.587f + blue * 0.114f);
        // The input's alpha is ignored; the grey result is always fully opaque.
        return Color.argb(0xff, gray, gray, gray);
    }

    //颜色变深 通过hsv模式
    int darker(int color, float ratio) {
        if (color >> 24 == 0) {
            // 全透明时使用预设的半透明灰色
            color = 0x22808080;
        }
        float[] hsv = new float[3];
        Color.colorToHSV(color, hsv);
        // Only brightness is scaled, so hue and saturation stay the same; a ratio above 1 would
        // brighten instead, with Color.HSVToColor pinning the value to its range.
        hsv[2] *= ratio;
        return Color.HSVToColor(color >> 24, hsv);
    }

    //创建一个具有按下态默认态的选择器
    ColorStateList csl(int normal, float ratio) {
        int pressed = darker(normal, ratio);
        int[] colors = new int[]{pressed, normal};
        int[][] states = new int[2][];
        // ColorStateList returns the first entry whose states match, and the empty set at index 1
        // matches anything, so the pressed entry has to come first.
        states[0] = new int[]{android.R.attr.state_pressed};// 选择按下状态
        states[1] = new int[0];// 默认状态
        return new ColorStateList(states, colors);
    }


    private static class RoundDrawable extends GradientDrawable {
        private ColorStateList mSolidColors;
        // 是否是体育场看台样式
        private boolean mIsStadium = false;
        /**
         * Last colour applied through setColor, compared in onStateChange so the drawable reports
         * a change, and so redraws, only when the colour really differs.
         */
        private int mFillColor;

        public RoundDrawable(boolean isStadium) {
            super();
            this.mIsStadium = isStadium;
        }

        public void setSolidColors(ColorStateList colors) {
            this.mSolidColors = colors;
            // Starts with the list's default colour until the first state change picks the
            // matching entry.
            setColor(mSolidColors.getDefaultColor());
        }

        @Override
        protected void onBoundsChange(Rect bounds) {
            super.onBoundsChange(bounds);
            if (mIsStadium) {
                // Runs after super so getBounds already holds the new bounds. The radius is half
                // the shorter side; for example, 200 by 60 pixels gives 30, turning the short ends
                // into semicircles.
                final RectF b = new RectF(getBounds());
                float r = (b.height() > b.width() ? b.width() : b.height()) / 2f;
                setCornerRadius(r);
            }
        }

        @Override
        public void setColor(int argb) {
            this.mFillColor = argb;
            super.setColor(argb);
        }

        @Override
        protected boolean onStateChange(int[] stateSet) {
            if (mSolidColors != null) {
                // States with no matching entry fall back to 0, which is transparent, unless the
                // list has a catch-all entry like the one csl builds.
                int newColor = mSolidColors.getColorForState(stateSet, 0);
                if (mFillColor != newColor) {
                    this.setColor(newColor);
                    return true;
                }
            }
            return false;
        }

        @Override
        public boolean isStateful() {
            // Reporting stateful makes the hosting view pass its pressed and other states to
            // onStateChange; without it the fill would never change on touch.
            return super.isStateful() || (mSolidColors != null && mSolidColors.isStateful());
        }
    }
}
