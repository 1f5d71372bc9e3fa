/*
 * Defines the view, model and presenter roles of the confirm-order page. The presenter takes order
 * objects or ids. The model performs the raw requests with parameter lists and reports back
 * through JHTAPICallback. The view receives the results: payment methods, order data, logistics
 * companies, the start of a scan payment, a committed order, or a failure along with the page it
 * concerns.
 */
package com.tortarel.juhuotong.ui.order.contract;

import com.tortarel.common_base.base.JHTAPICallback;
import com.tortarel.common_base.basemvp.baseinterface.IBaseModel;
import com.tortarel.common_base.basemvp.baseinterface.IBasePresenter;
import com.tortarel.common_base.basemvp.baseinterface.IBaseView;
import com.tortarel.juhuotong.address.model.LogisticsCompanyModel;
import com.tortarel.juhuotong.ui.home.model.PaymentModel;
import com.tortarel.juhuotong.ui.order.model.bean.OrderEntity;

import java.util.List;

/**
 * 页面: 确认订单
 */
public interface OrderPayContract {
    interface IOrderPayView extends IBaseView{

        void commitOrderSuccess(String jsonObject);

        void refreshPaymentUI(List<PaymentModel> paymentModels);

        void refreshOrderPageUI(OrderEntity orderModel);


        void startScanPay(String outOrderId, String data);

        void returnPage();

        void loadFail(String page, String message);

        void refreshLogistics(List<LogisticsCompanyModel> logisticsCompanyModels);
    }

    interface IOrderPayModel extends IBaseModel{
        /**
         * Each list carries the request parameters that are posted. The callback gets either the
         * result and a message, or an error code and a message.
         */
        void createOrderRequest(List list, JHTAPICallback callback);

        void getOrderDetail(List list, JHTAPICallback callback);

        void requestOrderInfor(List list, JHTAPICallback callback);

        void requestScanPay(List list, JHTAPICallback callback);

        /**
         * This is the only model call here that takes no parameter list.
         */
        void getPaymentData(JHTAPICallback callback);
    }

    interface IOrderPayPresenter extends IBasePresenter<IOrderPayView> {

        void createOrderRequest(OrderEntity orderEntity);

        void getOrderDetail(String outerOrderId);

        void getOrderPayData(OrderEntity order);

        void requestScanPay(String outOrderId);

        void getLogisticsCompany();

        void getPaymentData();

    }
}
