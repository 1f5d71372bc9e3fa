/*
 * Network model for the billing screen: refreshes SKU details, submits purchase-in and
 * purchase-return bills, loads held orders and checks them out, and creates allocation-out bills.
 * Each call builds a parameter list, posts it through NetHelper or JustRequestUtil, and forwards
 * the result to the caller's callback. Bill data such as SKU ids, supplier, warehouse and the
 * walk-in customer comes from the BillingDataManager singleton, and getHanglList stores the
 * held-order ids per customer in JustSP under hangData.
 */
package com.tortarel.juhuotong.ui.home.model;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.tortarel.JustErp.lib.logic.storage.internet.okhttp.JustRequestUtil;
import com.tortarel.JustErp.lib.logic.storage.internet.okhttp.NetHelper;
import com.tortarel.JustErp.lib.logic.storage.internet.okhttp.RequestCallBack;
import com.tortarel.JustErp.lib.logic.storage.sharedpreference.JustSP;
import com.tortarel.JustErp.lib.logic.util.CurrencyUtil;
import com.tortarel.JustErp.lib.logic.util.DateUtil;
import com.tortarel.JustErp.lib.utils.StringUtil;
import com.tortarel.common_base.base.JHTAPICallback;
import com.tortarel.common_base.basemvp.baseabstract.BaseModel;
import com.tortarel.juhuotong.model.BillType;
import com.tortarel.juhuotong.model.DrpModel;
import com.tortarel.juhuotong.model.SaveOtherInRequestModel2;
import com.tortarel.juhuotong.model.sku.SkuCheckModel;
import com.tortarel.juhuotong.model.sku.SkuModel;
import com.tortarel.juhuotong.ui.BillingDataManager;
import com.tortarel.juhuotong.ui.home.PricePwdCheckHelper;
import com.tortarel.juhuotong.ui.home.contract.BillingContract;
import com.tortarel.juhuotong.ui.home.model.bean.CreateAllocateResponse;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BillingModel extends BaseModel implements BillingContract.IBillingModel {
    /**
     * Both tokens are created once per BillingModel instance and sent as _noRepeat, so every
     * purchase-in submit from this instance carries inTimeStamp and every return carries
     * outTimeStamp.
     */
    private String inTimeStamp=DateUtil.timeStamp();
    private String outTimeStamp=DateUtil.timeStamp();

    /**
     * 刷新skus信息
     *
     */
    public void refreshSkusMsg(String drpCoID, String wmsCoId, final RequestCallBack callBack) {
        // Without selected SKU ids the callback gets failure code 1 with an empty message and no
        // request is sent.
        String ids = BillingDataManager.getInstance().getSkuIds();
        if (StringUtil.isEmpty(ids)) {
            callBack.onFailure(1, "");
            return;
        }

        List<Object> objectLists = new ArrayList<>();
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("sku_id", ids);
        // An empty drpCoID is sent as "0", while wms_co_id is left out entirely when empty.
        jsonObject.put("drp_co_id", StringUtil.isEmpty(drpCoID) ? "0" : drpCoID);

        if (!StringUtil.isEmpty(wmsCoId)) {
            jsonObject.put("wms_co_id", wmsCoId);
        }

        // The whole filter goes as one JSON string, the sole element of the parameter list.
        objectLists.add(jsonObject.toJSONString());

        NetHelper.post("/jht/webapi/item.aspx", "GetSkus", objectLists, new RequestCallBack<ArrayList<SkuModel>>() {
            @Override
            public void onSuccess(ArrayList<SkuModel> skuModels, String s) {
                if (callBack!=null){
                    callBack.onSuccess(skuModels,s);
                }
            }

            @Override
            public void onFailure(int i, String s) {
                if (callBack!=null){
                    callBack.onFailure(i,s);
                }
            }
        });
    }


    @Override
    public void doPurchaseOut(ArrayList<SkuCheckModel> data, RequestCallBack callBack) {
        // Returns go through the shared saveOtherIn with BillType.RETURN; doPurchaseIn below uses
        // BillType.SALE.
        saveOtherIn(data, BillType.RETURN, callBack);
    }

    @Override
    public void doPurchaseIn(ArrayList<SkuCheckModel> data, RequestCallBack callBack) {
        saveOtherIn(data, BillType.SALE, callBack);
    }

    /**
     * Builds one SaveInout request from the current supplier and warehouse; the callback must be
     * non-null because both results are passed to it unchecked, and a successful save also clears
     * PricePwdCheckHelper.
     */
    private void saveOtherIn(ArrayList<SkuCheckModel> data, BillType buyBillType, final RequestCallBack callBack) {
        List<Object> objectLists = new ArrayList<>();
        SaveOtherInRequestModel2 requestModel = new SaveOtherInRequestModel2();
        requestModel.seller_id= BillingDataManager.getInstance().getSupplierModel().supplier_id;
        requestModel.seller=BillingDataManager.getInstance().getSupplierModel().name;
        requestModel._noRepeat=buyBillType==BillType.SALE?inTimeStamp:outTimeStamp;
        // Serialising data and parsing it back as SkuModel yields new objects, so index i of items
        // matches index i of data and edits to items leave data untouched.
        requestModel.items=JSON.parseArray(JSON.toJSONString(data),SkuModel.class);
        // wms_co_id stays unset when no warehouse is selected.
        if(BillingDataManager.getInstance().getSelectWareHouseEntity()!=null){
            requestModel.wms_co_id=BillingDataManager.getInstance().getSelectWareHouseEntity().id;
        }

        String total = "0";
        for (int i = 0; i < data.size(); i++) {
            // Quantities are sent as absolute values, e.g. a checked_qty of -3 goes out as 3 for
            // both in and return bills.
            requestModel.items.get(i).qty = Math.abs(data.get(i).checked_qty) + "";
            total = CurrencyUtil.addBigDecimal(total, CurrencyUtil.multiplyBigDecimal(data.get(i).cost_price, requestModel.items.get(i).qty));
        }
        // The same absolute quantity is also written back into qty of the caller's own
        // SkuCheckModel objects.
        for (SkuCheckModel item : data) {
            item.qty = Math.abs(item.checked_qty) + "";
        }
        // Only SALE and RETURN set a type text; these are the only two values the callers above
        // pass.
        switch (buyBillType) {
            case SALE:
                requestModel.type = "采购进仓";
                break;
            case RETURN:
                requestModel.type = "采购退货";
                break;
        }

        // The finished request is serialised into a single JSON string parameter.
        objectLists.add(JSONObject.toJSONString(requestModel));
        JustRequestUtil.post("/jht/webapi/purchaseorder.aspx", "SaveInout", objectLists, new RequestCallBack() {
            @Override
            public void onSuccess(Object o, String s) {
                callBack.onSuccess(o, s);
                PricePwdCheckHelper.getInstance().clear();
            }

            @Override
            public void onFailure(int i, String s) {
                callBack.onFailure(i, s);
            }
        });
    }

    @Override
    public void getHanglList(final RequestCallBack callBack) {
        // Asks only for held orders of hang_type SupplierOrder.
        List<Object> objectLists = new ArrayList<>();
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("hang_type", "SupplierOrder");
        objectLists.add(jsonObject.toJSONString());

        NetHelper.post("/jht/webapi/saleorder.aspx#isAllowReturnValue=true", "HangList", objectLists, new RequestCallBack() {
            @Override
            public void onSuccess(Object o, String s) {

                if (callBack != null) {
                    // The response arrives as a raw JSON array string; a non-empty one is parsed,
                    // its ids stored per customer, and the callback receives the count, e.g. three
                    // held orders yield 3. An empty response clears the stored map and reports 0.
                    String json = (String) o;
                    if (!StringUtil.isEmpty(json)) {
                        //将挂单存入本地去
                        List<HangListItemModel> hangList = JSON.parseArray(json, HangListItemModel.class);

                        saveHangId(hangList);

                        callBack.onSuccess(hangList.size(), s);
                        return;
                    }
                    saveHangId(null);
                }
                callBack.onSuccess(0, s);
            }

            @Override
            public void onFailure(int i, String s) {
                callBack.onFailure(i, s);
            }
        });
    }

    /**
     * Rebuilds the hangData setting from scratch: hang ids grouped by drp_co_id, skipping orders
     * named 散客, orders carrying the walk-in customer's id, and orders without a customer id, with
     * a repeated id kept once per customer. For example (A,h1),(A,h2),(A,h1),(B,h3) is stored as
     * {"A":["h1","h2"],"B":["h3"]}.
     */
    private void saveHangId(List<HangListItemModel> hangList) {
        Map<String, ArrayList<String>> map = new HashMap<>();
        if (hangList != null && hangList.size() > 0) {
            for (HangListItemModel item : hangList) {
                String val = item.drp_co_id;
                DrpModel sankeModel = BillingDataManager.getInstance().getSankeModel();

                //跳过散客及没有客户的挂单，其余按客户id归集挂单id
                if (StringUtil.isEmpty(item.drp_co_name) || !item.drp_co_name.equals("散客")) {
                    // When no walk-in model is set, only the name check above filters.
                    if (!(sankeModel != null && sankeModel.value.equals(val))) {
                        if (!StringUtil.isEmpty(val)) {
                            if (map.containsKey(val)) {
                                ArrayList<String> strings = map.get(val);
                                if (!strings.contains(item.hang_id)) {
                                    strings.add(item.hang_id);
                                }
                            } else {
                                ArrayList<String> ids = new ArrayList<>();
                                ids.add(item.hang_id);
                                map.put(val, ids);
                            }
                        }
                    }
                }
            }
        }
        // Written even when nothing was collected, so a null or empty list stores an empty map and
        // replaces ids from an earlier list.
        JustSP.getInstance().addJustSetting("hangData", JSON.toJSONString(map));
    }

    @Override
    public void hangCheckOut(final List list, final RequestCallBack callBack) {
        // The caller's list is posted unchanged as the parameter list.
        NetHelper.post("/jht/webapi/saleorder.aspx#isAllowReturnValue=true", "HangCheckout", list, new RequestCallBack() {
            @Override
            public void onSuccess(Object o, String s) {
                if (callBack!=null){
                    callBack.onSuccess(o, s);
                }
            }

            @Override
            public void onFailure(int i, String s) {
                callBack.onFailure(i, s);
            }
        });
    }

    @Override
    public void createAllocateOut(List list, final JHTAPICallback callback) {
        // Successes carry the parsed CreateAllocateResponse; failures are reported through
        // JHTAPICallback.onFailed.
        NetHelper.post("/jht/webapi/allocate.aspx#isAllowReturnValue=true", "CreateAllocateOut", list, new RequestCallBack<CreateAllocateResponse>() {
            @Override
            public void onSuccess(CreateAllocateResponse createAllocateResponse, String s) {
                if (callback != null) {
                    callback.onSuccess(createAllocateResponse, s);
                }
            }

            @Override
            public void onFailure(int i, String s) {
                callback.onFailed(i, s);
            }
        });
    }
}
