package com.tortarel.juhuotong.util;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.alipay.sdk.app.PayTask;
import com.tortarel.juhuotong.model.OnCommitListener;

import java.util.Map;

/**
 * 支付宝支付
 */
public class AliPayHelper {

    /** 支付宝返回的支付成功状态码 */
    private static final String STATUS_SUCCESS = "9000";

    /**
     * Pays the order string from the server (pay_info) through Alipay. The SDK call blocks, so it
     * runs on a worker thread; the listener is called on the main thread with the SDK's memo and
     * "0" for a successful payment, or the SDK's resultStatus otherwise.
     */
    public void payV(final Activity activity, final String payInfo, final OnCommitListener listener) {
        final Handler handler = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                PayTask alipay = new PayTask(activity);
                final Map<String, String> result = alipay.payV2(payInfo, true);
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        String status = result == null ? "" : result.get("resultStatus");
                        String memo = result == null ? "" : result.get("memo");
                        if (memo == null) {
                            memo = "";
                        }
                        if (listener == null) {
                            return;
                        }
                        if (TextUtils.equals(status, STATUS_SUCCESS)) {
                            listener.onCommit(memo, "0");
                        } else {
                            listener.onCommit(memo, TextUtils.isEmpty(status) ? "-1" : status);
                        }
                    }
                });
            }
        }).start();
    }
}
