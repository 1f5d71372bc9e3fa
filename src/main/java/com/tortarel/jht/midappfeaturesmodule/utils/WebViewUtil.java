/*
 * Builds an intent that opens JstWebViewActivity on a url. A non-empty title turns on a fixed
 * title bar. A context that is not an Activity gets FLAG_ACTIVITY_NEW_TASK, so the intent can
 * still be started.
 */
package com.tortarel.jht.midappfeaturesmodule.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.tortarel.JustErp.app.webinfo.JstWebViewActivity;

public class WebViewUtil {
    public static Intent getWebIntent(Context context, String url) {
        // An empty title means no title extras are added at all.
        return getWebIntent(context, "", url);
    }

    public static Intent getWebIntent(Context context, String title, String url) {
        Intent i_webview = new Intent(context, JstWebViewActivity.class);
        i_webview.putExtra("url", url);
        if (title != null && !title.isEmpty()) {
            i_webview.putExtra("hideTitleLayout", false);
            i_webview.putExtra("title", title);
            i_webview.putExtra("titleCanGetWeb", false);
        }

        if (!(context instanceof Activity)) {
            i_webview.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        return i_webview;
    }
}
