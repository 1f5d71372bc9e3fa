/*
 * Sends item-related requests through NetHelper's shared instance and relays each result to a
 * JHTAPICallback. Each method posts to a web API path with a method name and a parameter list,
 * then forwards success or failure to the callback when it is not null. getSkuByIId builds its own
 * parameter object from the item id and the shared BillingDataManager state; the other two pass
 * the caller's list through unchanged.
 */
package com.tortarel.juhuotong.ui.home.model;

import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.tortarel.JustErp.lib.logic.storage.internet.okhttp.NetHelper;
import com.tortarel.JustErp.lib.logic.storage.internet.okhttp.RequestCallBack;
import com.tortarel.JustErp.lib.utils.StringUtil;
import com.tortarel.common_base.base.JHTAPICallback;
import com.tortarel.common_base.basemvp.baseabstract.BaseModel;
import com.tortarel.juhuotong.model.OrderType;
import com.tortarel.juhuotong.model.sku.ProductModel;
import com.tortarel.juhuotong.model.sku.SkuCheckModel;
import com.tortarel.juhuotong.ui.BillingDataManager;
import com.tortarel.juhuotong.ui.home.contract.SearchContract;

import java.util.ArrayList;
import java.util.List;

public class SearchModel extends BaseModel implements SearchContract.ISearchModel {

    @Override
    public void requestSkuFavorite(List list, JHTAPICallback jhtapiCallback) {
        // Posts the caller's list as given under GetItemSkus, and the response is parsed as a
        // single ProductModel.
        NetHelper.getInstance().post("/jht/webapi/item.aspx", "GetItemSkus", list, new RequestCallBack<ProductModel>() {
            @Override
            public void onSuccess(ProductModel model, String msg) {
                Log.d("hello-ss", "handleResponse--IsSuccess6666" );
                // A null callback is allowed; the result is then dropped.
                if (jhtapiCallback != null) {
                    jhtapiCallback.onSuccess(model, msg);
                }
            }

            @Override
            public void onFailure(int code, String msg) {
                if (jhtapiCallback != null) {
                    jhtapiCallback.onFailed(code, msg);
                }
            }
        });
    }

    @Override
    public void getSkuByIId(String iId, String wmsCoId, JHTAPICallback jhtapiCallback) {
        // The request list holds one entry, the JSON string built from iidPara below.
        List reqParamList = new ArrayList();
        JSONObject iidPara = new JSONObject();
        iidPara.put("i_id", iId);
        // drp_co_id is always sent as the string "0", and size lists are always requested.
        iidPara.put("drp_co_id", "0");
        iidPara.put("has_size_list", true);
        // The supplier id is added only for purchase orders that already have a supplier; the null
        // check keeps getSupplierModel from being dereferenced when none is set.
        if (BillingDataManager.getInstance().orderType== OrderType.PURCHASE_ORDER&&
                null!=BillingDataManager.getInstance().getSupplierModel()){
            iidPara.put("supplier_id", BillingDataManager.getInstance().getSupplierModel().supplier_id);
        }
        //仓库维度key wms_co_id
        if(BillingDataManager.getInstance().isWareHouseSwitchOpen()&&!StringUtil.isEmpty(wmsCoId)){
            iidPara.put("wms_co_id",wmsCoId);
        }
        // Serialized with toJSONString, so the list carries a string rather than the JSONObject
        // itself.
        reqParamList.add(iidPara.toJSONString());
        NetHelper.getInstance().post("/jht/webapi/item.aspx", "GetItem", reqParamList, new RequestCallBack<ProductModel>() {
            @Override
            public void onSuccess(ProductModel model, String msg) {
                // The callback below runs whether or not the model or its skus are null.
                if (model!=null&&model.skus!=null)
                {
                    List<SkuCheckModel> datas = JSON.parseArray(JSON.toJSONString(model.skus), SkuCheckModel.class);

                }
                if (jhtapiCallback != null) {
                    jhtapiCallback.onSuccess(model, msg);

                }
            }

            @Override
            public void onFailure(int code, String msg) {
                if (jhtapiCallback != null) {
                    jhtapiCallback.onFailed(code, msg);
                }
            }
        });
    }

    @Override
    public void requestHotsSaleGoods(List list, JHTAPICallback jhtapiCallback) {
        // Posts to the report endpoint, and the response is parsed as a list of ProductModel.
        NetHelper.getInstance().post("/jht/webapi/report.aspx#isAllowReturnValue=true", "GoodSaleReport", list, new RequestCallBack<List<ProductModel>>() {
            @Override
            public void onSuccess(List<ProductModel> result, String msg) {
                if (jhtapiCallback != null) {
                    jhtapiCallback.onSuccess(result, msg);
                }
            }

            @Override
            public void onFailure(int code, String msg) {
                if (jhtapiCallback != null) {
                    // On failure the callback gets the method name GoodSaleReport as its message
                    // instead of the server's msg.
                    jhtapiCallback.onFailed(code, "GoodSaleReport");
                }
            }
        });
    }

}
