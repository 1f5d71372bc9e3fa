/*
 * Network model for delivery sign-off: loads a sign-sale-out record, and sends a waive-sign or
 * sign request for an order and its outbound document. All three calls post to the same inout
 * endpoint through NetHelper and relay results to a JHTAPICallback, checking it for null first.
 */
package com.tortarel.juhuotong.ui.home.model;

import com.alibaba.fastjson.JSONObject;
import com.tortarel.JustErp.lib.logic.storage.internet.okhttp.NetHelper;
import com.tortarel.JustErp.lib.logic.storage.internet.okhttp.RequestCallBack;
import com.tortarel.common_base.base.JHTAPICallback;
import com.tortarel.common_base.basemvp.baseabstract.BaseModel;
import com.tortarel.juhuotong.ui.home.contract.GoodsSearchContract;
import com.tortarel.juhuotong.ui.home.model.bean.SignSaleOutModel;

import java.util.ArrayList;
import java.util.List;

public class GoodsSearchModel extends BaseModel implements GoodsSearchContract.IGoodsSearchModel {

    /**
     * 请求订货单的详细信息
     * @param lId
     * @param jhtapiCallback
     */
    @Override
    public void loadSignSaleOut(String lId, final JHTAPICallback jhtapiCallback) {
        // lId is sent as given, as the only request parameter.
        List<Object> list=new ArrayList<>();
        list.add(lId);
        // On success the callback fires only when the parsed SignSaleOutModel is non-null, so a
        // null result reaches neither onSuccess nor onFailed.
        NetHelper.getInstance().post("/jht/webapi/inout.aspx", "LoadSignSaleOut", list, new RequestCallBack<SignSaleOutModel>() {
            @Override
            public void onSuccess(SignSaleOutModel signSaleOutModel, String s) {
                if (signSaleOutModel!=null&&jhtapiCallback!=null){
                    jhtapiCallback.onSuccess(signSaleOutModel,s);
                }
            }

            @Override
            public void onFailure(int i, String s) {
                if (jhtapiCallback!=null){
                    jhtapiCallback.onFailed(i,s);
                }
            }
        });
    }

    /**
     * 请求放弃 签收的请求
     * @param o_id
     * @param io_id
     */
    @Override
    public void requestWaiverSign(String o_id,String io_id,final JHTAPICallback jhtapiCallback) {
        // o_id and io_id are packed into one JSON object sent as a single string parameter.
        List<Object> list=new ArrayList<>();
        JSONObject jsonObject=new JSONObject();
        jsonObject.put("o_id", o_id);
        jsonObject.put("io_id", io_id);
        list.add(jsonObject.toJSONString());
        // Waiver and sign requests share this body and differ only in the method name, WaiverSign
        // here.
        NetHelper.getInstance().post("/jht/webapi/inout.aspx", "WaiverSign", list, new RequestCallBack<Object>() {
            @Override
            public void onSuccess(Object o, String s) {
                if (jhtapiCallback!=null){
                    jhtapiCallback.onSuccess(o,s);
                }
            }

            @Override
            public void onFailure(int i, String s) {
                if (jhtapiCallback!=null){
                    jhtapiCallback.onFailed(i,s);
                }
            }
        });
    }

    /**
     *  签收的请求
     * @param o_id
     * @param io_id
     */
    @Override
    public void requestSignByAr(String o_id,String io_id,final JHTAPICallback jhtapiCallback) {
        List<Object> list=new ArrayList<>();
        JSONObject jsonObject=new JSONObject();
        jsonObject.put("o_id", o_id);
        jsonObject.put("io_id", io_id);
        // Same body as requestWaiverSign, posted under the SignByAr method name.
        list.add(jsonObject.toJSONString());
        NetHelper.getInstance().post("/jht/webapi/inout.aspx", "SignByAr", list, new RequestCallBack<Object>() {
            @Override
            public void onSuccess(Object o, String s) {
                if (jhtapiCallback!=null){
                    jhtapiCallback.onSuccess(o,s);
                }
            }

            @Override
            public void onFailure(int i, String s) {
                if (jhtapiCallback!=null){
                    jhtapiCallback.onFailed(i,s);
                }
            }
        });
    }


}
