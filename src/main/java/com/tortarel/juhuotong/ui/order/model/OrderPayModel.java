/*
 * Implements the order-payment requests by posting an action name to a server path and forwarding
 * the outcome to the caller's JHTAPICallback. Success passes the parsed data and a message, and
 * failure passes the code and a message. A null callback drops either result silently. The
 * RequestCallBack type in each method sets what the response is parsed into: strings for order
 * creation and pay info, an OrderEntity for checkout calculation, and lists for logistics
 * companies and payment methods.
 */
package com.tortarel.juhuotong.ui.order.model;

import com.tortarel.JustErp.lib.logic.storage.internet.okhttp.NetHelper;
import com.tortarel.JustErp.lib.logic.storage.internet.okhttp.RequestCallBack;
import com.tortarel.common_base.base.JHTAPICallback;
import com.tortarel.common_base.basemvp.baseabstract.BaseModel;
import com.tortarel.juhuotong.address.model.LogisticsCompanyModel;
import com.tortarel.juhuotong.ui.home.model.PaymentModel;
import com.tortarel.juhuotong.ui.order.contract.OrderPayContract;
import com.tortarel.juhuotong.ui.order.model.bean.OrderEntity;

import java.util.List;

public class OrderPayModel extends BaseModel implements OrderPayContract.IOrderPayModel {

    @Override
    public void createOrderRequest(List list, JHTAPICallback jhtapiCallback) {
        NetHelper.post("/jht/webapi/saleorder.aspx#isAllowReturnValue=true","ConfirmCheckout",list, new RequestCallBack<String>() {
            @Override
            public void onSuccess(String data, String msg) {
                if(jhtapiCallback!=null){
                    jhtapiCallback.onSuccess(data,msg);
                }

            }
            @Override
            public void onFailure(int code, String msg) {
                if(jhtapiCallback!=null){
                    jhtapiCallback.onFailed(code,msg);
                }

            }
        });
    }


    @Override
    public void getOrderDetail(List list, final JHTAPICallback jhtapiCallback) {
        // Sends LoadModifyOrder to the path without the isAllowReturnValue fragment that the other
        // saleorder calls carry.
        NetHelper.post("/jht/webapi/saleorder.aspx","LoadModifyOrder",list, new RequestCallBack<String>() {
            @Override
            public void onSuccess(String data, String msg) {
                if(jhtapiCallback!=null){
                    jhtapiCallback.onSuccess(data,msg);
                }
            }
            @Override
            public void onFailure(int code, String msg) {
                if(jhtapiCallback!=null){
                    jhtapiCallback.onFailed(code,msg);
                }
            }
        });
    }

    @Override
    public void requestOrderInfor(List list, final JHTAPICallback jhtapiCallback) {
        // CalcCheckout is parsed directly into an OrderEntity, so the success data the callback
        // gets is that object, not a string.
        NetHelper.post("/jht/webapi/saleorder.aspx#isAllowReturnValue=true","CalcCheckout",list, new RequestCallBack<OrderEntity>() {
            @Override
            public void onSuccess(OrderEntity data, String msg) {
                if(jhtapiCallback!=null){
                    jhtapiCallback.onSuccess(data,msg);
                }
            }
            @Override
            public void onFailure(int code, String msg) {
                if(jhtapiCallback!=null){
                    jhtapiCallback.onFailed(code,msg);
                }

            }
        });

    }

    /**
     * IOrderPayModel does not declare this method, so callers need this concrete class to reach
     * it. It posts no parameters and returns a List of LogisticsCompanyModel.
     */
    public void getLogisticsCompany(final JHTAPICallback jhtapiCallback){
        NetHelper.getInstance().post("/jht/webapi/saleorder.aspx#isAllowReturnValue=true","GetLogisticsCompanys",new RequestCallBack<List<LogisticsCompanyModel>>() {
            @Override
            public void onSuccess(List<LogisticsCompanyModel> data, String msg) {
                if(jhtapiCallback!=null){
                    jhtapiCallback.onSuccess(data,msg);
                }

            }

            @Override
            public void onFailure(int code, String msg) {
                if(jhtapiCallback!=null){
                    jhtapiCallback.onFailed(code,msg);
                }
            }
        });
    }

    @Override
    public void requestScanPay(List list, final JHTAPICallback jhtapiCallback){
        // Sends CreatePayInfo with the given parameters and passes the response back as a string.
        NetHelper.getInstance().post("/jht/webapi/saleorder.aspx#isAllowReturnValue=true","CreatePayInfo",list, new RequestCallBack<String>() {
            @Override
            public void onSuccess(String data, String msg) {
                if(jhtapiCallback!=null){
                    jhtapiCallback.onSuccess(data,msg);
                }

            }

            @Override
            public void onFailure(int code, String msg) {
                if(jhtapiCallback!=null){
                    jhtapiCallback.onFailed(code,msg);
                }

            }
        });
    }

    @Override
    public void getPaymentData(final JHTAPICallback jhtapiCallback) {
        // Calls LoadPayment on the user path instead of saleorder, with no parameters, and returns
        // a List of PaymentModel.
        NetHelper.getInstance().post("/jht/webapi/user.aspx","LoadPayment",new RequestCallBack<List<PaymentModel>>() {
            @Override
            public void onSuccess(List<PaymentModel> data, String msg) {
                if (jhtapiCallback != null) jhtapiCallback.onSuccess(data, msg);
            }

            @Override
            public void onFailure(int code, String msg) {
                if (jhtapiCallback != null) jhtapiCallback.onFailed(code, msg);
            }
        });
    }


}
