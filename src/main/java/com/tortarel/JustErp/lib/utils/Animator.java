/*
 * Static helpers that build a property animation for one view, start it at once and return it, so
 * callers can attach listeners or cancel it.
 */
package com.tortarel.JustErp.lib.utils;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.view.View;

/**
 * 常用属性动画，返回已开始的动画以便添加监听
 */
public class Animator {
    private static final int DEFAULT_DURATION = 300;

    /**
     * 透明度从 from 变到 to
     */
    public static android.animation.Animator alpha(View view, float from, float to, int duration) {
        // "alpha" drives View.setAlpha by property name; values run from 0 (fully transparent) to
        // 1 (opaque).
        ObjectAnimator animator = ObjectAnimator.ofFloat(view, "alpha", from, to);
        animator.setDuration(duration);
        animator.start();
        return animator;
    }

    /**
     * 旋转角度从 from 变到 to（300 毫秒）
     */
    public static android.animation.Animator rotate(View view, float from, float to) {
        return rotate(view, from, to, DEFAULT_DURATION);
    }

    public static android.animation.Animator rotate(View view, float from, float to, int duration) {
        // Angles are in degrees around the view's pivot; rotate(v, 0, 180) turns the view half a
        // circle in 300 ms.
        ObjectAnimator animator = ObjectAnimator.ofFloat(view, "rotation", from, to);
        animator.setDuration(duration);
        animator.start();
        return animator;
    }

    /**
     * Moves the view's position (View.setX / setY, in parent coordinates) from (fromX, fromY) to
     * (toX, toY).
     */
    public static AnimatorSet translate(View view, float fromX, float toX, float fromY, float toY, int duration) {
        AnimatorSet set = new AnimatorSet();
        // Both axes share the set's duration and start together, so the view moves in a straight
        // line.
        set.playTogether(ObjectAnimator.ofFloat(view, "x", fromX, toX), ObjectAnimator.ofFloat(view, "y", fromY, toY));
        set.setDuration(duration);
        set.start();
        return set;
    }
}
