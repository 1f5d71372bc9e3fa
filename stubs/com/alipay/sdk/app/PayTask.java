// Stand-in for the Alipay Android SDK (com.alipay.sdk.app.PayTask); it is NOT the real SDK.
// No registry reachable here serves the SDK, and there is no Alipay app or host to pay through,
// so every payment request answers "not paid" (resultStatus 6001, the SDK's code for a payment
// the user did not complete).
package com.alipay.sdk.app;

import android.app.Activity;

import java.util.HashMap;
import java.util.Map;

public class PayTask {

    public PayTask(Activity activity) {
    }

    /**
     * Same signature as the SDK: takes the signed order string and returns the result map with
     * resultStatus, result and memo. Here the order is never paid.
     */
    public Map<String, String> payV2(String orderInfo, boolean isShowPayLoading) {
        Map<String, String> result = new HashMap<>();
        result.put("resultStatus", "6001");
        result.put("result", "");
        result.put("memo", "未支付");
        return result;
    }
}
