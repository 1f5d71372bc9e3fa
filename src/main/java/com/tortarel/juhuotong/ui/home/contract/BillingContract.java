/*
 * Declares the MVP contract for the billing screen as three nested interfaces: a view that
 * receives results, a presenter that takes only the business data, and a model that takes the same
 * data plus a callback. The presenter and model methods pair up by purpose: purchase in, purchase
 * out, allocation out, the hang list, and submitting the hang list. Results come back through
 * RequestCallBack in most cases and through JHTAPICallback for allocation. They reach the screen
 * through the view methods below.
 */
package com.tortarel.juhuotong.ui.home.contract;

import com.tortarel.JustErp.lib.logic.storage.internet.okhttp.RequestCallBack;
import com.tortarel.common_base.base.JHTAPICallback;
import com.tortarel.common_base.basemvp.baseinterface.IBaseModel;
import com.tortarel.common_base.basemvp.baseinterface.IBasePresenter;
import com.tortarel.common_base.basemvp.baseinterface.IBaseView;
import com.tortarel.juhuotong.model.SaleOrderType;
import com.tortarel.juhuotong.model.sku.OrderModel;
import com.tortarel.juhuotong.model.sku.SkuCheckModel;
import com.tortarel.juhuotong.model.sku.SkuModel;
import com.tortarel.juhuotong.ui.home.model.bean.CreateAllocateModel;
import com.tortarel.juhuotong.ui.home.model.bean.CreateAllocateResponse;

import java.util.ArrayList;
import java.util.List;

public interface BillingContract {

    /**
     * Screen-side callbacks. Loaded SKUs arrive as a list and failures as plain text. Allocation
     * ends in either createAllocateOutSuccess or stockFailedUI, which receives the full
     * CreateAllocateResponse.
     */
    interface IBillingBaseView extends IBaseView {
        public void onRefreSkusMsgSuccess(ArrayList<SkuModel> list);

        public void onLoadFail(String text);

        void showUpdateDrpPriceDialog(final OrderModel ordersModel);

        void showLessPriceDialog(final OrderModel ordersModel, final String confirmMsg, final SaleOrderType saleOrderType, final boolean isUsePdt);

        void createAllocateOutSuccess();

        void stockFailedUI(CreateAllocateResponse response);

        public void notifyPage();

        //刷新挂单数
        public void notifyHangCount(int count);

        void hangCheckOutSuccess();

        void showForbidSkusDialog(String msg);
    }


    /**
     * Actions the screen triggers. None of them takes a callback, so the results return only
     * through IBillingBaseView methods. Here getHandList pairs with the model's getHanglList.
     */
    interface IBillingPresenter extends IBasePresenter<IBillingBaseView> {

        //新增or修改采购单
        public void doPurchaseIn(ArrayList<SkuCheckModel> list);

        public void doPurchaseOut(ArrayList<SkuCheckModel> list);

        //调拨单
        public void createAllocateOut(CreateAllocateModel model);

        //挂单列表
        public void getHandList();

        //提交挂单列表
        public void hangCheckOut();
    }

    /**
     * Requests with a callback. The presenter's createAllocateOut takes a CreateAllocateModel,
     * while this one takes a raw List and a JHTAPICallback instead of a RequestCallBack.
     */
    interface IBillingModel extends IBaseModel {
        //新增or修改采购单
        public void doPurchaseIn(ArrayList<SkuCheckModel> list, RequestCallBack jhtAPICallback);

        public void doPurchaseOut(ArrayList<SkuCheckModel> list, RequestCallBack jhtAPICallback);

        //调拨单
        public void createAllocateOut(List list, JHTAPICallback jhtAPICallback);

        //挂单列表
        public void getHanglList(RequestCallBack jhtAPICallback);

        //提交挂单列表
        public void hangCheckOut(List list, RequestCallBack jhtAPICallback);

    }
}
