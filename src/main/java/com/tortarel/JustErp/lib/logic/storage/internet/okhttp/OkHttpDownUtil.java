/*
 * Sends one form POST to a version-check url on the shared OkNetCore client and gives the answer
 * text to a listener on the main thread. A network failure, a non-2xx answer and a missing body
 * all turn into an empty string, so the listener cannot tell them apart from an answer that really
 * is empty.
 */
package com.tortarel.JustErp.lib.logic.storage.internet.okhttp;

import android.os.Handler;
import android.os.Looper;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.Request;
import okhttp3.Response;

/**
 * 版本检查请求
 */
public class OkHttpDownUtil {

    public interface OnDownloadSuccessListener {
        /**
         * The answer text, on the main thread; "" when the request failed.
         */
        void onDownloadOver(String s);
    }

    /**
     * Tied to the main looper, so deliver runs listeners on the UI thread whichever OkHttp thread
     * finished the call.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());

    /**
     * POSTs packageName and channel as form fields to url and hands back the answer text.
     */
    public void getVersion(String url, String packageName, String channel, final OnDownloadSuccessListener listener) {
        FormBody body = new FormBody.Builder()
                .add("packageName", packageName == null ? "" : packageName)
                .add("channel", channel == null ? "" : channel)
                .build();
        Request request = new Request.Builder().url(url).post(body).build();
        OkNetCore.newInstance().getClient().newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                deliver(listener, "");
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String text;
                try {
                    // string() reads the whole body. The finally closes the response even when
                    // reading throws, and in that case deliver is never reached.
                    text = response.isSuccessful() && response.body() != null ? response.body().string() : "";
                } finally {
                    response.close();
                }
                deliver(listener, text);
            }
        });
    }

    private void deliver(final OnDownloadSuccessListener listener, final String text) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                // Null is checked only here, so the request is still sent and its answer is
                // dropped.
                if (listener != null) {
                    listener.onDownloadOver(text);
                }
            }
        });
    }
}
