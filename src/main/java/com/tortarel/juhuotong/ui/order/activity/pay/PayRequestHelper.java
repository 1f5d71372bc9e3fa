/*
 * Wraps the sales-order and user web calls behind the pay screen: order detail, logistics
 * companies, checkout calculation, order confirmation, hang removal, payment methods and customer
 * balance. Most methods show the activity's progress indicator, post through NetHelper, and on
 * success pass the parsed result to onPayResultLister together with a label string, so a single
 * callback can dispatch on it. Most failures go through showError, which hides the progress
 * indicator before showing a dialog. getCalCheckoutOrder and createOrder change the OrderEntity
 * passed in before it is serialized, so the caller sees those changes too.
 */
package com.tortarel.juhuotong.ui.order.activity.pay;

import android.os.Build;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.tortarel.JustErp.lib.logic.BaseActivity;
import com.tortarel.JustErp.lib.logic.storage.internet.okhttp.NetHelper;
import com.tortarel.JustErp.lib.logic.storage.internet.okhttp.RequestCallBack;
import com.tortarel.JustErp.lib.logic.storage.sharedpreference.JustSP;
import com.tortarel.JustErp.lib.logic.util.DateUtil;
import com.tortarel.JustErp.lib.style.view.JhtDialog;
import com.tortarel.JustErp.lib.utils.StringUtil;
import com.tortarel.juhuotong.SmallApp;
import com.tortarel.juhuotong.address.model.AddressModel;
import com.tortarel.juhuotong.address.model.LogisticsCompanyModel;
import com.tortarel.juhuotong.model.OnCommitListener;
import com.tortarel.juhuotong.model.sku.SkuItems;
import com.tortarel.juhuotong.ui.BillingDataManager;
import com.tortarel.juhuotong.ui.home.model.PaymentListModel;
import com.tortarel.juhuotong.ui.home.model.PaymentModel;
import com.tortarel.juhuotong.ui.order.model.bean.OrderEntity;
import com.tortarel.juhuotong.util.UMengEvent;

import java.util.ArrayList;
import java.util.List;

public class PayRequestHelper {
    /**
     * Label strings handed to onPayResultLister with each result. The confirm, payment and balance
     * calls use the inline labels "ConfirmCheckout", "LoadPayment" and "CustomerList" instead.
     */
    public static final String GET_EXPRESS_COMPANY = "get_express_company";
    public static final String GET_ORDER_DETAIL = "getOrderDetail";
    public static final String CALC_CHECKOUT = "cacl_checkout";
    /**
     * The progress helpers tolerate a null activity, but getOrderDetail's finish call and
     * showError's dialog use it directly.
     */
    public BaseActivity activity;

    /**
     * Raw replies that LoadModifyOrder can send in place of order JSON; either one closes the
     * activity instead of delivering an order.
     */
    private final String ONLY_RETURN = "ONLY_RETURN";
    private final String WAIT_FCONFIRM = "WaitFConfirm";
    public OnCommitListener onPayResultLister;

    public PayRequestHelper(BaseActivity activity, OnCommitListener onPayResultLister) {
        this.activity = activity;
        this.onPayResultLister = onPayResultLister;
    }

    public void getOrderDetail(String orderId) {
        showProgress();
        List<Object> params = new ArrayList<>();
        params.add(orderId);
        NetHelper.post("/jht/webapi/saleorder.aspx", "LoadModifyOrder", params, new RequestCallBack<String>() {
            @Override
            public void onSuccess(String data, String flag) {
                dismissProgress();
                if (TextUtils.equals(data, ONLY_RETURN) || TextUtils.equals(data, WAIT_FCONFIRM)) {
                    activity.finish();
                } else {
                    OrderEntity orderEntity = JSONObject.parseObject(data, OrderEntity.class);
                    if (onPayResultLister != null)
                        onPayResultLister.onCommit(orderEntity, GET_ORDER_DETAIL);
                }
            }

            @Override
            public void onFailure(int errorCode, String msg) {
                showError(msg);
            }
        });
    }

    public void getLogisticsCompany() {
        showProgress();
        NetHelper.getInstance()
                .post("/jht/webapi/saleorder.aspx#isAllowReturnValue=true", "GetLogisticsCompanys", new RequestCallBack<List<LogisticsCompanyModel>>() {
                    @Override
                    public void onSuccess(List<LogisticsCompanyModel> list, String flag) {
                        dismissProgress();
                        if (onPayResultLister != null) {
                            onPayResultLister.onCommit(list, GET_EXPRESS_COMPANY);
                        }
                    }

                    @Override
                    public void onFailure(int errorCode, String msg) {
                        showError(msg);
                        dismissProgress();
                    }
                });
    }

    public void getCalCheckoutOrder(OrderEntity orderModel, NewOrderPayActivity.SELECT_QHTAB_ENUM selectTag, AddressModel addressModel) {
        showProgress();
        // Items are normalized before sending. A price of 0 is filled from a non-zero
        // checked_price, and a checked_price equal to drp_price is cleared. For example, price
        // "0", checked_price "10" and drp_price "10" end up as price "10" and checked_price "".
        // The first step must run before the second, because the second can blank the value the
        // first reads.
        if (orderModel.items != null) {
            for (SkuItems item : orderModel.items) {
                if (StringUtil.toFloat(item.price) == 0 && StringUtil.toFloat(item.checked_price) != 0) {
                    item.price = item.checked_price;
                }
                if (StringUtil.toFloat(item.checked_price) == StringUtil.toFloat(item.drp_price))
                    item.checked_price = "";

            }
        }
        // The address is copied only for the KUAIDI tab with a non-empty receiver_address. Any
        // other case blanks all six receiver fields on the order before it is sent.
        if (selectTag == NewOrderPayActivity.SELECT_QHTAB_ENUM.KUAIDI && addressModel != null
                && !StringUtil.isEmpty(addressModel.receiver_address)) {
            orderModel.receiver_state = addressModel.receiver_state;
            orderModel.receiver_city = addressModel.receiver_city;
            orderModel.receiver_district = addressModel.receiver_district;
            orderModel.receiver_address = addressModel.receiver_address;
            orderModel.receiver_name = addressModel.receiver_name;
            orderModel.receiver_mobile = addressModel.receiver_mobile;
        } else {
            orderModel.receiver_state = "";
            orderModel.receiver_city = "";
            orderModel.receiver_district = "";
            orderModel.receiver_address = "";
            orderModel.receiver_name = "";
            orderModel.receiver_mobile = "";
        }
        List<Object> params = new ArrayList<>();
        params.add(JSON.toJSONString(orderModel));
        NetHelper.post("/jht/webapi/saleorder.aspx#isAllowReturnValue=true", "CalcCheckout", params, new RequestCallBack<OrderEntity>() {
            @Override
            public void onSuccess(OrderEntity orderEntity, String flag) {
                dismissProgress();
                if (onPayResultLister != null)
                    onPayResultLister.onCommit(orderEntity, CALC_CHECKOUT);
            }

            @Override
            public void onFailure(int errorCode, String msg) {
                // A failure is also reported as a null result under CALC_CHECKOUT, so the listener
                // must handle null here.
                if (onPayResultLister != null)
                    onPayResultLister.onCommit(null, CALC_CHECKOUT);
                showError(msg);
            }
        });
    }

    public void createOrder(OrderEntity orderModel) {
        showProgress();
        //统计使用零售价
        List<SkuItems> list = orderModel.items;
        // For new orders (empty o_id), an item with no checked_price whose price differs from a
        // non-zero drp_price is logged as an event and reset to drp_price. For example, price 8
        // with drp 10 becomes 10, while drp 0 leaves the item untouched. Any exception, such as a
        // null items list, is swallowed and the order is still submitted.
        try {
            for (SkuItems item : list) {
                if (StringUtil.isEmpty(orderModel.o_id)) {
                    if (StringUtil.isEmpty(item.checked_price) && (StringUtil.toFloat(item.price) != StringUtil.toFloat(item.drp_price))
                            && StringUtil.toFloat(item.drp_price) != 0) {
                        UMengEvent.addSalePriceErrorEvent(SmallApp.getAppContext(), BillingDataManager.getInstance().getDrpModel().text + "*" + item.i_id + " * " + item.properties_value + " * " + item.price + " * " + item.drp_price + "  " + DateUtil.getNowTimeStr());
                        item.price = item.drp_price;
                    }
                }
            }
        } catch (Exception ex) {

        }
        List<Object> params = new ArrayList<>();
        //新建订单时生成 so_id
        if (StringUtil.isEmpty(orderModel.o_id)) {
            // The 17-digit timestamp id is created once and kept in the static
            // BillingDataManager.so_id. Later confirmations reuse it for as long as it stays
            // non-empty.
            if (StringUtil.isEmpty(BillingDataManager.so_id))
                BillingDataManager.so_id = DateUtil.getNowTime("yyyyMMddHHmmssSSS");

            // original_so_id must be built before the next line overwrites so_id. It keeps the
            // device model and the order's previous so_id.
            orderModel.original_so_id = android.os.Build.MODEL + "  " + orderModel.so_id;
            orderModel.so_id = BillingDataManager.so_id;
        }
        params.add(JSON.toJSONString(orderModel));

        NetHelper.post("/jht/webapi/saleorder.aspx#isAllowReturnValue=true", "ConfirmCheckout", params, new RequestCallBack<String>() {
            @Override
            public void onSuccess(String result, String flag) {
                dismissProgress();
                if (onPayResultLister != null)
                    onPayResultLister.onCommit(result, "ConfirmCheckout");
            }

            // On failure the listener is not called, so the caller only learns about an error
            // through the dialog.
            @Override
            public void onFailure(int errorCode, String msg) {
                showError(msg);

            }
        });
    }

    /**
     * No progress indicator is shown, and both callbacks are empty, so the result of the removal
     * is never reported.
     */
    public void deleteHangModel(String h_id) {
        List<Object> params = new ArrayList<>();
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("hang_id", h_id);
        jsonObject.put("hang_type", "SupplierOrder");
        params.add(jsonObject.toJSONString());

        NetHelper.post("/jht/webapi/saleorder.aspx#isAllowReturnValue=true", "RemoveHang", params, new RequestCallBack<Object>() {

            @Override
            public void onFailure(int errorCode, String msg) {

            }

            @Override
            public void onSuccess(Object result, String flag) {


            }
        });
    }

    public void getPayment() {
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("uid", JustSP.getInstance().getUserID());
        List<Object> params = new ArrayList<Object>();
        params.add(jsonObject.toJSONString());
        showProgress();
        NetHelper.getInstance().post("/jht/webapi/user.aspx", "GetCompanyPayment", params, new RequestCallBack<PaymentListModel>() {
            @Override
            public void onSuccess(PaymentListModel paymentList, String flag) {
                dismissProgress();
                List<PaymentModel> paymentModelList = new ArrayList<>();
                // Only payment methods with a binding are kept. If none are bound, the full list
                // is passed on, and a null items list yields an empty list. For example, 3 methods
                // with 1 bound give a list of 1, and with 0 bound all 3 are passed.
                if (paymentList.items != null) {
                    for (PaymentModel model : paymentList.items) {
                        if (model.isHas_bind())
                            paymentModelList.add(model);
                    }
                    if (paymentModelList.isEmpty())
                        paymentModelList = paymentList.items;
                }
                if (onPayResultLister != null) {
                    onPayResultLister.onCommit(paymentModelList, "LoadPayment");
                }
            }

            @Override
            public void onFailure(int errorCode, String msg) {
                showError(msg);
            }
        });
    }

    public void getBalance(String partner_id) {

        JSONObject jsonObject = new JSONObject();
        jsonObject.put("type", "partner_a");
        jsonObject.put("id", partner_id);
        List<Object> params = new ArrayList<Object>();
        params.add(jsonObject.toJSONString());
        showProgress();
        NetHelper.getInstance().post("/jht/webapi/user.aspx", "CustomerList", params, new RequestCallBack<String>() {
            @Override
            public void onSuccess(String result, String flag) {
                dismissProgress();
                // The balance is the "amount" of the first entry in the "partner_a" array. If any
                // level is missing, the listener is never called, though the progress indicator is
                // already hidden.
                JSONObject object = JSONObject.parseObject(result);
                if (object != null && object.containsKey("partner_a")) {
                    JSONArray jsonArray = object.getJSONArray("partner_a");
                    if (jsonArray != null && jsonArray.size() > 0) {
                        JSONObject amountobject = jsonArray.getJSONObject(0);
                        if (amountobject.containsKey("amount")) {
                            String amount = amountobject.getString("amount");
                            if (onPayResultLister != null)
                                onPayResultLister.onCommit(amount,"CustomerList");
                        }
                    }
                }
            }

            @Override
            public void onFailure(int errorCode, String msg) {
                showError(msg);
            }
        });
    }


    /**
     * Hides the progress indicator first, so the callers that use it do not need a separate
     * dismiss.
     */
    private void showError(String msg) {
        dismissProgress();
        JhtDialog.showError(activity, msg);
    }

    private void showProgress() {
        if (activity != null) {
            activity.showProgress();
        }
    }

    private void dismissProgress() {
        if (activity != null) {
            activity.dismissProgress();
        }
    }
}
