/*
 * Sends address-related server requests through NetHelper.post and passes each outcome to a
 * JHTAPICallback. Each request takes a page path, a method name and a list of arguments by
 * position. Recognition returns an IntellectAddressModel, and freight returns a raw string. The
 * default-address request receives a string and parses it into an AddressModel.
 */
package com.tortarel.juhuotong.address.controller;

import android.app.Activity;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.tortarel.JustErp.lib.logic.storage.internet.okhttp.NetHelper;
import com.tortarel.JustErp.lib.logic.storage.internet.okhttp.RequestCallBack;
import com.tortarel.common_base.base.JHTAPICallback;
import com.tortarel.juhuotong.address.model.AddressModel;
import com.tortarel.juhuotong.address.model.IntellectAddressModel;
import com.tortarel.juhuotong.model.sku.SkuCheckModel;

import java.util.ArrayList;
import java.util.List;

public class AddressManager {

    private static final AddressManager mManager = new AddressManager();

    public static AddressManager getInstance() {
        return mManager;
    }


    /**
     * 智能识别地址
     */
    public void getIntellectAddress(Activity activity, String text, final JHTAPICallback jhtapiCallback) {
        // The free text is the only argument of ParseReceiver.
        List<Object> list = new ArrayList<>();
        list.add(text);

        NetHelper.getInstance().post("/jht/combine.aspx#isAllowReturnValue=true"
                , "ParseReceiver", list, new RequestCallBack<IntellectAddressModel>() {
                    @Override
                    public void onSuccess(IntellectAddressModel intellectAddressModel, String msg) {
                        jhtapiCallback.onSuccess(intellectAddressModel, msg);
                    }

                    @Override
                    public void onFailure(int errorCode, String msg) {
                        jhtapiCallback.onFailed(errorCode, msg);
                    }
                });
    }

    /**
     * 由地址获取运费等信息
     */
    public void getLogisticsFree(AddressModel addressModel, List<SkuCheckModel> skuCheckModelList, final JHTAPICallback jhtapiCallback) {
        List<Object> list = new ArrayList<>();
        // With a null address, the first argument is the empty JSON object "{}".
        JSONObject jsonObject = new JSONObject();
        if (addressModel != null) {
            jsonObject.put("lc_id", addressModel.lc_id);
            jsonObject.put("lc_name", addressModel.lc_name);
            jsonObject.put("receiver_state", addressModel.receiver_state);
            jsonObject.put("receiver_city", addressModel.receiver_city);
            jsonObject.put("receiver_district", addressModel.receiver_district);
            jsonObject.put("receiver_address", addressModel.receiver_address);
            jsonObject.put("key", addressModel.key);
        }
        // The first argument is the address as a JSON string. The SKU list follows as a JSON array
        // string only when it is non-empty, so an empty cart sends a single argument.
        list.add(jsonObject.toJSONString());

        if (skuCheckModelList != null && skuCheckModelList.size() > 0) {
            list.add(JSON.toJSONString(skuCheckModelList));
        }

        NetHelper.getInstance().post("/app/storefront/bill/Pay.aspx#isAllowReturnValue=true"
                , "CalcDrpFreight", list, new RequestCallBack<String>() {
                    @Override
                    public void onSuccess(String str, String msg) {
                        jhtapiCallback.onSuccess(str, msg);
                    }

                    @Override
                    public void onFailure(int errorCode, String msg) {
                        jhtapiCallback.onFailed(errorCode, msg);
                    }
                });
    }

    /**
     * 获取默认收货地址
     */
    public void getDefaultReceiverAddreses(Activity activity, String owner_co_id, final JHTAPICallback jhtapiCallback) {
        List<Object> list = new ArrayList<>();
        list.add(owner_co_id);

        NetHelper.getInstance().post("/app/storefront/bill/sale_new.aspx#isAllowReturnValue=true"
                , "LoadDefaultAddress", list, new RequestCallBack<String>() {
                    @Override
                    public void onSuccess(String s, String msg) {
                        // The server answers "false", in any letter case, when there is no default
                        // address. In that case, and on failure below, the callback receives no
                        // call.
                        if (!"false".equalsIgnoreCase(s)) {
                            // Any other answer is parsed as an AddressModel JSON object.
                            AddressModel addressModel = JSON.parseObject(s, AddressModel.class);
                            jhtapiCallback.onSuccess(addressModel, msg);
                        }
                    }

                    @Override
                    public void onFailure(int errorCode, String msg) {

                    }
                });
    }

}
