/*
 * Answers whether an activity, and also a fragment inside it, can still be used when a late
 * callback arrives.
 */
package com.tortarel.JustErp.lib.utils;

import android.app.Activity;

import androidx.fragment.app.Fragment;

/**
 * 判断页面是否仍可操作（异步回调返回时使用）
 */
public class ActivityUtil {

    public static boolean validateActivityAlive(Activity activity) {
        return activity != null && !activity.isFinishing() && !activity.isDestroyed();
    }

    public static boolean isAcitivityAndFragmentALive(Fragment fragment, Activity activity) {
        // The activity checks run first, so a dead activity returns false without the fragment
        // being looked at.
        return validateActivityAlive(activity) && fragment != null && fragment.isAdded()
                && !fragment.isDetached() && !fragment.isRemoving();
    }
}
