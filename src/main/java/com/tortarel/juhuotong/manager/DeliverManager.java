/*
 * Asks the server to begin picking one outbound order. The order id is sent as the only positional
 * parameter of the BeginPickOrder call. The network result is forwarded unchanged to the caller's
 * callback: success goes to onSuccess and failure goes to onFailed. If the callback is null, the
 * result is simply dropped.
 */
package com.tortarel.juhuotong.manager;

import com.tortarel.JustErp.lib.logic.storage.internet.okhttp.NetHelper;
import com.tortarel.JustErp.lib.logic.storage.internet.okhttp.RequestCallBack;
import com.tortarel.common_base.base.JHTAPICallback;

import java.util.ArrayList;
import java.util.List;

public class DeliverManager {

    //开始拣货
    public static void beginPickOrder(String io_id,final JHTAPICallback jhtapiCallback){
        List<Object> params = new ArrayList<>();
        params.add(io_id);
        NetHelper.post("/jht/webapi/saleorder.aspx#isAllowReturnValue=true", "BeginPickOrder", params, new RequestCallBack() {
            @Override
            public void onSuccess(Object data, String errorInfo) {
                if (jhtapiCallback!=null){
                    jhtapiCallback.onSuccess(data,errorInfo);
                }
            }

            @Override
            public void onFailure(int errorCode, String msg) {
                if (jhtapiCallback!=null){
                    jhtapiCallback.onFailed(errorCode,msg);
                }
            }
        });
    }

}
