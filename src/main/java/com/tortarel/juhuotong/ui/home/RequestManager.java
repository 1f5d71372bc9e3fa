/*
 * Thin wrappers for two logistics requests on one endpoint; each forwards the success or failure
 * result unchanged to the caller's callback.
 */
package com.tortarel.juhuotong.ui.home;

import com.alibaba.fastjson.JSONObject;
import com.tortarel.JustErp.lib.logic.storage.internet.okhttp.NetHelper;
import com.tortarel.JustErp.lib.logic.storage.internet.okhttp.RequestCallBack;

import java.util.ArrayList;

public class RequestManager {
    /**
     * Sends no request parameters and passes the returned list of strings straight through.
     */
    public static void getJhtLogistics(final RequestCallBack<ArrayList<String>> requestCallBack) {
        NetHelper.post("/jht/webapi/logisticshand.aspx", "GetJhtLogistics", new RequestCallBack<ArrayList<String>>() {

            @Override
            public void onSuccess(ArrayList<String> resObj, String serverTime) {
                requestCallBack.onSuccess(resObj, serverTime);
            }

            @Override
            public void onFailure(int errorCode, String errorMsg) {
                requestCallBack.onFailure(errorCode, errorMsg);
            }
        });
    }

    /**
     * Packs the three values into one JSON object and sends its JSON text as the single element of
     * the request array.
     */
    public static void saveLogisticsHand(String lcName, String lId, String type, final RequestCallBack<String> requestCallBack) {
        ArrayList<Object> reqArray = new ArrayList<>();
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("lc_name", lcName);
        jsonObject.put("l_id",lId);
        jsonObject.put("type", type);

        reqArray.add(jsonObject.toJSONString());
        // Both methods call the static NetHelper.post, whereas PricePwdCheckHelper goes through
        // NetHelper.getInstance().
        NetHelper.post("/jht/webapi/logisticshand.aspx", "SaveLogisticsHand", reqArray, new RequestCallBack<String>() {

            @Override
            public void onSuccess(String resObj, String serverTime) {
                requestCallBack.onSuccess(resObj, serverTime);
            }

            @Override
            public void onFailure(int errorCode, String errorMsg) {
                requestCallBack.onFailure(errorCode, errorMsg);
            }
        });

    }
}
