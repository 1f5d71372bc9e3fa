/*
 * Posts the given parameter list to the warehouse web API's BindMultipleWarehouse action. It
 * passes either the string result or the error code and message on to the callback.
 */
package com.tortarel.juhuotong.warehouse.model;

import com.tortarel.JustErp.lib.logic.storage.internet.okhttp.NetHelper;
import com.tortarel.JustErp.lib.logic.storage.internet.okhttp.RequestCallBack;
import com.tortarel.common_base.base.JHTAPICallback;
import com.tortarel.common_base.basemvp.baseabstract.BaseModel;
import com.tortarel.juhuotong.warehouse.contract.BindWareHouseContract;

import java.util.List;

public class BindWareHouseModel extends BaseModel implements BindWareHouseContract.IBindWareHouseModel {

    @Override
    public void bindWareHouse(List param, JHTAPICallback jhtapiCallback) {
        // The "#isAllowReturnValue=true" fragment is part of the path string that NetHelper
        // receives. The warehouse calls in WareHouseModel post to the same path.
        NetHelper.post("/Jht/WebApi/Warehouse.aspx#isAllowReturnValue=true", "BindMultipleWarehouse", param, new RequestCallBack<String>() {
            @Override
            public void onSuccess(String result, String msg) {
                // A null callback is allowed; the response is then dropped.
                if (jhtapiCallback != null) {
                    jhtapiCallback.onSuccess(result, msg);
                }
            }

            @Override
            public void onFailure(int errorCode, String msg) {
                if (jhtapiCallback != null) {
                    jhtapiCallback.onFailed(errorCode, msg);
                }
            }
        });
    }
}
