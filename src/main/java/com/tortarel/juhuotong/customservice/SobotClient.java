package com.tortarel.juhuotong.customservice;

import android.content.Context;
import android.content.Intent;

/**
 * 在线客服：客服会话是 H5 页面，用应用内的网页界面打开。
 */
public class SobotClient {

    private static SobotClient instance;

    private SobotClient() {
    }

    public static synchronized SobotClient getInstance() {
        if (instance == null) {
            instance = new SobotClient();
        }
        return instance;
    }

    /**
     * Intent that opens the chat page at url. Callers pass the application context, so the
     * intent starts a new task.
     */
    public Intent getSobotMainActivity(Context context, String url) {
        Intent intent = new Intent();
        intent.setClassName(context, "com.tortarel.JustErp.app.webinfo.JstWebViewActivity");
        intent.putExtra("url", url);
        intent.putExtra("title", "在线客服");
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        return intent;
    }
}
