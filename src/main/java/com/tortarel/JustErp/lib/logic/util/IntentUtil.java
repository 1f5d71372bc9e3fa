package com.tortarel.JustErp.lib.logic.util;

import android.content.Intent;

/**
 * 页面跳转前对 Intent 的统一处理
 */
public class IntentUtil {
    /**
     * An intent that names its target class is pinned to that class's package, so it can only
     * open that screen. Implicit intents (share, dial, browser) are passed through unchanged.
     */
    public static Intent setLocalIntent(Intent intent) {
        if (intent == null) {
            return null;
        }
        if (intent.getComponent() != null && intent.getPackage() == null) {
            intent.setPackage(intent.getComponent().getPackageName());
        }
        return intent;
    }
}
