/*
 * Bridges the order payment screen and OrderPayModel, covering loading, creating and reloading an
 * order, logistics companies, scan payment and payment data. Most requests wrap their argument as
 * a JSON string in a one-element list before handing it to the model with a callback. Each
 * callback forwards to the view only while the view's lifecycle is alive, and failures go to
 * loadFail with an empty first argument. createOrderRequest changes the order entity before
 * sending it: it corrects item prices and swaps in the shared BillingDataManager.so_id.
 * getPaymentData retries on failure, using a failure counter that the presenter keeps.
 */
package com.tortarel.juhuotong.ui.order.presenter;

import android.os.Build;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.tortarel.JustErp.lib.logic.util.DateUtil;
import com.tortarel.JustErp.lib.utils.StringUtil;
import com.tortarel.common_base.base.JHTAPICallback;
import com.tortarel.common_base.basemvp.baseabstract.BasePresenter;
import com.tortarel.juhuotong.SmallApp;
import com.tortarel.juhuotong.address.model.LogisticsCompanyModel;
import com.tortarel.juhuotong.model.sku.SkuItems;
import com.tortarel.juhuotong.ui.BillingDataManager;
import com.tortarel.juhuotong.ui.ShopGroupManager;
import com.tortarel.juhuotong.ui.order.contract.OrderPayContract;
import com.tortarel.juhuotong.ui.order.model.OrderPayModel;
import com.tortarel.juhuotong.ui.order.model.bean.OrderEntity;
import com.tortarel.juhuotong.ui.order.model.bean.OrderPayTypeModel;
import com.tortarel.juhuotong.util.UMengEvent;

import java.util.ArrayList;
import java.util.List;

public class OrderPayPresenter extends BasePresenter<OrderPayContract.IOrderPayView> implements OrderPayContract.IOrderPayPresenter {

    /**
     * Created once in the constructor, and every request in this presenter goes through it.
     */
    private OrderPayModel mOrderPayModel;
    /**
     * getOrderDetail checks its result against these two strings, and either one sends the view
     * back instead of rendering the order.
     */
    private final String ONLY_RETURN = "ONLY_RETURN";
    private final String WAIT_FCONFIRM = "WaitFConfirm";

    public OrderPayPresenter() {
        mOrderPayModel = new OrderPayModel();
    }

    @Override
    public void getOrderPayData(OrderEntity order_entity) {
        List<Object> requestList = new ArrayList<>();
        // The whole entity is serialized with fastjson and sent as the single request argument.
        requestList.add(JSON.toJSONString(order_entity));
        mOrderPayModel.requestOrderInfor(requestList, new JHTAPICallback<OrderEntity>() {
            @Override
            public void onSuccess(OrderEntity result, String message) {
                // The response may arrive after the view is gone, so the view is touched only
                // while it is still alive.
                if(isViewLifeRecycleAlive()){
                    getView().refreshOrderPageUI(result);
                }
            }

            @Override
            public void onFailed(int errCode, String errMess) {
                if (isViewLifeRecycleAlive()) {
                    getView().loadFail("", errMess);
                }
            }
        });
    }

    @Override
    public void createOrderRequest(OrderEntity order_entity) {
        List<SkuItems> skuItems = order_entity.items;
        // Any exception inside the loop is swallowed, and the order is still submitted with
        // whatever prices had been corrected by then.
        try {
            for (SkuItems item : skuItems) {
                //单据未创建、未确认价格，且售价与分销价不一致(分销价不为0)时，记录事件并以分销价为准
                if (StringUtil.isEmpty(order_entity.o_id) && StringUtil.isEmpty(item.checked_price) && StringUtil.toFloat(item.price) != StringUtil.toFloat(item.drp_price)
                        && StringUtil.toFloat(item.drp_price) != 0) {
                    // The event text joins the DRP model label, item id, property values, sale
                    // price, distribution price and the current time, with '*' between them.
                    UMengEvent.addSalePriceErrorEvent(SmallApp.getAppContext(), BillingDataManager.getInstance().getDrpModel().text + "*" + item.i_id + " * " + item.properties_value + " * " + item.price + " * " + item.drp_price + "  " + com.tortarel.JustErp.lib.logic.util.DateUtil.getNowTimeStr());
                    // For example, on a new order with no checked_price, price "12.5" and
                    // drp_price "10" give price "10" before serialization. A drp_price of "0"
                    // leaves the price alone.
                    item.price = item.drp_price;
                }
            }
        } catch (Exception e) {
        }
        List<Object> requestList = new ArrayList<>();
        // Only orders not yet created on the server, which have no o_id, get a new so_id; existing
        // orders keep theirs.
        if (StringUtil.isEmpty(order_entity.o_id)) {
            // BillingDataManager.so_id is static and generated only when it is empty, as a
            // 17-digit yyyyMMddHHmmssSSS timestamp. Later submissions reuse it while it stays
            // non-empty.
            if (StringUtil.isEmpty(BillingDataManager.so_id)) {
                BillingDataManager.so_id = DateUtil.getNowTime("yyyyMMddHHmmssSSS");
            }
            // This must run before the next line overwrites so_id, so that the old value is kept
            // with the device model and two spaces in front of it.
            order_entity.original_so_id = android.os.Build.MODEL + "  " + order_entity.so_id;
            order_entity.so_id = BillingDataManager.so_id;
        }

        requestList.add(JSON.toJSONString(order_entity));
        mOrderPayModel.createOrderRequest(requestList, new JHTAPICallback<String>() {
            @Override
            public void onSuccess(String result, String message) {

                if (isViewLifeRecycleAlive()) {
                    getView().commitOrderSuccess(result);
                }
            }

            @Override
            public void onFailed(int errCode, String errMess) {
                if (isViewLifeRecycleAlive()) {
                    getView().loadFail("", errMess);
                }
            }
        });

    }

    @Override
    public void getOrderDetail(String o_id) {
        List<Object> requestList = new ArrayList<>();
        requestList.add(o_id);
        mOrderPayModel.getOrderDetail(requestList, new JHTAPICallback<String>() {
            @Override
            public void onSuccess(String result, String message) {
                if (isViewLifeRecycleAlive()) {
                    // An exact match on either sentinel means the order should not be shown, so
                    // the view returns instead.
                    if (TextUtils.equals(result, ONLY_RETURN) || TextUtils.equals(result, WAIT_FCONFIRM)) {
                        getView().returnPage();
                    } else {
                        // Any other result is taken as the order's JSON.
                        OrderEntity order_entity = JSONObject.parseObject(result, OrderEntity.class);
                        // A non-empty shop id is remembered as the last shop before the page is
                        // refreshed.
                        if (!StringUtil.isEmpty(order_entity.shop_id)) {
                            ShopGroupManager.getInstance().saveLastShop(order_entity.shop_id);
                        }
                        getView().refreshOrderPageUI(order_entity);
                    }
                }
            }

            @Override
            public void onFailed(int errCode, String errMess) {
                if (isViewLifeRecycleAlive()) {
                    getView().loadFail("", errMess);
                }
            }
        });
    }

    /**
     * Returns a new list filled with each element's clone() result. A null or empty input gives an
     * empty list, and a Throwable while cloning returns only the clones made before it.
     */
    public ArrayList<OrderPayTypeModel> clonePays(List<OrderPayTypeModel> paysList) {
        ArrayList<OrderPayTypeModel> listClone = new ArrayList<OrderPayTypeModel>();
        try {
            //创建新的对象，将当前orderPayList 数据 copy 进去
            if (paysList != null && paysList.size() > 0) {
                for (OrderPayTypeModel pay : paysList) {
                    listClone.add((OrderPayTypeModel) pay.clone());
                }
            }
        } catch (Throwable e) {
        }
        return listClone;
    }


    @Override
    public void getLogisticsCompany() {
        mOrderPayModel.getLogisticsCompany(new JHTAPICallback<List<LogisticsCompanyModel>>() {
            @Override
            public void onSuccess(List<LogisticsCompanyModel> result, String message) {
                if (isViewLifeRecycleAlive()) {
                    getView().refreshLogistics(result);
                }
            }

            @Override
            public void onFailed(int errCode, String errMess) {
                if (isViewLifeRecycleAlive()) {
                    getView().loadFail("", errMess);
                }
            }
        });
    }

    @Override
    public void requestScanPay(String o_id) {
        List<Object> requestList = new ArrayList<>();
        // The single request argument is the JSON object {"o_id": o_id, "pay_type": "SCAN_PAY"}.
        JSONObject o = new JSONObject();
        o.put("o_id", o_id);
        o.put("pay_type", "SCAN_PAY");
        requestList.add(o.toJSONString());
        if (mOrderPayModel == null) {
            return;
        }
        mOrderPayModel.requestScanPay(requestList, new JHTAPICallback<String>() {
            @Override
            public void onSuccess(String result, String message) {
                if (isViewLifeRecycleAlive()) {
                    // An empty result is ignored, and the view gets no callback at all in that
                    // case.
                    if (StringUtil.isNotEmpty(result)) {
                        getView().startScanPay(o_id, result);

                    }
                }
            }

            @Override
            public void onFailed(int errCode, String errMess) {
                if (isViewLifeRecycleAlive()) {
                    getView().loadFail("", errMess);
                }
            }
        });
    }

    /**
     * Counts failures over this presenter's lifetime, and nothing shown here resets it.
     */
    private int paymentFailures = 0;

    @Override
    public void getPaymentData() {
        mOrderPayModel.getPaymentData(new JHTAPICallback() {
            @Override
            public void onSuccess(Object result, String message) {
                if (isViewLifeRecycleAlive()) {
                    // The callback is a raw type, so the result arrives as an Object and is cast
                    // to List for the view.
                    getView().refreshPaymentUI((List) result);

                }
            }

            @Override
            public void onFailed(int errCode, String errMess) {
                // Worked trace: the first failure makes the count 1 and retries, the second makes
                // it 2 and retries, and the third makes it 3 and reports loadFail. That is at most
                // three requests in total, and retries happen even if the view has died.
                paymentFailures++;
                if (paymentFailures < 3) {
                    getPaymentData();
                } else {
                    if (isViewLifeRecycleAlive()) {
                        getView().loadFail("", errMess);
                    }
                }
            }
        });
    }

}
