/*
 * Wraps several server calls used by the order and scanning screens. Each method builds a
 * positional parameter list, posts it through NetHelper to an endpoint and method name, parses the
 * JSON reply into model objects and hands them to an OnLoadSuccessListener. Failures and not-found
 * results are shown on the given Activity as error dialogs or toasts and do not reach the
 * listener. Several callbacks cast the Activity to BaseActivity or MainBaseActivity, so callers
 * must pass an activity of that kind. The two SKU-info lookups also clear the scan EditText and
 * give it focus again after 300 ms, so the next code can be scanned.
 */
package com.tortarel.juhuotong.manager;

import android.app.Activity;
import android.widget.EditText;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.tortarel.JustErp.lib.logic.BaseActivity;
import com.tortarel.JustErp.lib.logic.MainBaseActivity;
import com.tortarel.JustErp.lib.logic.storage.internet.okhttp.NetHelper;
import com.tortarel.JustErp.lib.logic.storage.internet.okhttp.RequestCallBack;
import com.tortarel.JustErp.lib.logic.util.DialogJst;
import com.tortarel.JustErp.lib.logic.util.ErrorInfoUtil;
import com.tortarel.JustErp.lib.style.view.JhtDialog;
import com.tortarel.JustErp.lib.utils.StringUtil;
import com.tortarel.juhuotong.model.BillType;
import com.tortarel.juhuotong.model.DrpModel;
import com.tortarel.juhuotong.model.sku.DrpSkusModel;
import com.tortarel.juhuotong.model.sku.SkuCheckModel;

import java.util.ArrayList;
import java.util.List;

public class RequestManager {
    /**
     * Receives the parsed result. Its runtime type depends on the caller: an ArrayList of DrpModel
     * from getDrpList, a DrpSkusModel from loadSkusFromDrp, or a SkuCheckModel from the SKU
     * lookups.
     */
    public interface OnLoadSuccessListener {
        void onLoadSuccess(Object obj);
    }

    /**
     * 获取drp列表
     *
     * @param activity
     * @param successListener
     */
    public static void getDrpList(final Activity activity, final OnLoadSuccessListener successListener) {
        // Uses the NetHelper instance with no parameter list, and the reply arrives as a raw JSON
        // string. If parsing yields null, the listener is not called at all.
        NetHelper.getInstance().post("/app/storefront/bill/sale_new.aspx", "GetDrpListWithFlag", new RequestCallBack<String>() {
            @Override
            public void onSuccess(String obj, String errorInfo) {
                JSONObject resultObj = JSONObject.parseObject(obj);
                if (resultObj != null) {
                    // The list starts with the walk-in customer entry when the reply has a guest
                    // id, then adds every usable entry of each group's v array. For example,
                    // {guest:"g", data:[{v:[{id:"1",name:"A"},{id:"2"}]}]} gives [g/散客, 1/A]; the
                    // second item has no name, so it is skipped.
                    ArrayList<DrpModel> arrayList = new ArrayList<>();
                    if (resultObj.containsKey("guest")) {
                        arrayList.add(new DrpModel(resultObj.getString("guest"), "散客"));
                    }
                    if (resultObj.containsKey("data")) {
                        JSONArray dataArray = resultObj.getJSONArray("data");
                        for (int i = 0; i < dataArray.size(); i++) {
                            JSONObject dataObj = dataArray.getJSONObject(i);
                            // Groups without a v array add nothing to the list.
                            if (dataObj.containsKey("v")) {
                                JSONArray array = dataObj.getJSONArray("v");
                                for (int j = 0; j < array.size(); j++) {
                                    JSONObject itemObj = array.getJSONObject(j);
                                    if (!itemObj.containsKey("id") || !itemObj.containsKey("name")) {
                                        continue;
                                    }
                                    DrpModel item = new DrpModel(itemObj.getString("id"), itemObj.getString("name"));
                                    arrayList.add(item);
                                }
                            }
                        }
                    }

                    if (successListener != null) {
                        successListener.onLoadSuccess(arrayList);
                    }
                }
            }

            @Override
            public void onFailure(int errorCode, String errorInfo) {
                // Shows the server's error text directly. The cast requires activity to be a
                // BaseActivity.
                new JhtDialog((BaseActivity) activity).setType(JhtDialog.TYPE.ERROR).setContent(errorInfo).show();
            }
        });

    }

    /**
     * 获取商品sku
     *
     * @param activity
     * @param successListener
     */
    public static void loadSkusFromDrp(final Activity activity, final String v, final OnLoadSuccessListener successListener) {
        List<Object> params = new ArrayList<>();
        params.add(v);
        // Sends the scanned code v to ScanCode, then parses the reply into a DrpSkusModel for the
        // listener. The listener is called without a null check, so it must be supplied.
        NetHelper.post("/jht/webapi/code.aspx#isAllowReturnValue=true", "ScanCode", params, new RequestCallBack() {
            @Override
            public void onSuccess(Object data, String errorInfo) {
                String resultJson = (String) data;
                // An empty reply together with error text shows a warning and stops. An empty
                // reply with no error text still goes on to parsing.
                if (StringUtil.isEmpty(resultJson) && !StringUtil.isEmpty(errorInfo)) {
                    DialogJst.showError(activity, errorInfo, ErrorInfoUtil.LEVEL_WARN);
                    return;
                }
                DrpSkusModel model = JSON.parseObject(resultJson, DrpSkusModel.class);
                successListener.onLoadSuccess(model);
            }

            @Override
            public void onFailure(int errorCode, String msg) {
                showError(activity, msg);
            }
        });
    }

    /**
     * 获取销售/手动录入 商品sku
     *
     * @param activity
     * @param successListener
     */
    public static void loadSkusFromDrp(final Activity activity, final String v, final BillType billType, final OnLoadSuccessListener successListener) {
        // Makes the same ScanCode request as the two-argument overload, but checks the result
        // against billType before it reaches the listener.
        List<Object> params = new ArrayList<>();
        params.add(v);
        NetHelper.post("/jht/webapi/code.aspx#isAllowReturnValue=true", "ScanCode", params, new RequestCallBack() {
            @Override
            public void onSuccess(Object data, String errorInfo) {
                String resultJson = (String) data;
                if (StringUtil.isEmpty(resultJson) && !StringUtil.isEmpty(errorInfo)) {
                    DialogJst.showError(activity, errorInfo, ErrorInfoUtil.LEVEL_WARN);
                    return;
                }
                DrpSkusModel model = JSON.parseObject(resultJson, DrpSkusModel.class);
                // The scanned bill must match the requested kind. SALE accepts type "sale" or
                // "drppurchase", and RETURN accepts only "return". On a mismatch a toast is shown
                // and the listener is skipped; for example, a "return" bill scanned with
                // BillType.SALE shows 不是拿货单.
                if (billType == BillType.SALE && !model.type.equals("sale") && !model.type.equals("drppurchase")) {
                    DialogJst.showToast(activity, "不是拿货单", 1);
                    return;
                } else if (billType == BillType.RETURN && !model.type.equals("return")) {
                    DialogJst.showToast(activity, "不是退货单", 1);
                    return;
                }

                successListener.onLoadSuccess(model);
            }

            @Override
            public void onFailure(int errorCode, String msg) {
                showError(activity, msg);
            }
        });
    }


    /**
     * 添加常买sku
     *
     * @param activity
     * @param i_id
     * @param drp_co_id
     * @param successListener
     */
    public static void loadSkuFavorite(final Activity activity, String i_id, String drp_co_id, final OnLoadSuccessListener successListener) {
        List<Object> params = new ArrayList<>();
        // The item id and the customer id travel together as one JSON object string, which is the
        // single positional parameter.
        JSONObject jsonParams = new JSONObject();
        jsonParams.put("i_id", i_id);
        jsonParams.put("drp_co_id", drp_co_id);
        params.add(jsonParams.toJSONString());
        NetHelper.post("/jht/webapi/item.aspx#isAllowReturnValue=true", "GetItemSkus", params, new RequestCallBack<ArrayList<SkuCheckModel>>() {
            @Override
            public void onSuccess(ArrayList<SkuCheckModel> skus, String errorInfo) {
                // Only the first SKU of the reply is used. It is prefilled as a selected line with
                // quantity "1", and its cost price is copied from drp_price. An empty list shows a
                // not-found toast instead.
                if (skus.size() > 0) {
                    SkuCheckModel model = skus.get(0);
                    model.cost_price = model.drp_price;
                    model.purchase_qty = "1";
                    model.isSelected = true;
                    successListener.onLoadSuccess(model);
                } else {
                    ((MainBaseActivity) activity).showToast("没查询到相关商品");
                }
            }

            @Override
            public void onFailure(int errorCode, String msg) {
                showError(activity, msg);
            }
        });
    }

    /**
     * 加载商品信息
     *
     * @param activity
     * @param editText
     * @param v        扫码结果
     * @param drp_co_id
     * @param listener
     */
    public static void LoadSkuInfo(final Activity activity, final EditText editText, String v, String drp_co_id, final OnLoadSuccessListener listener) {
        // Parameters are positional: the scanned code, the customer id, then a fixed 0.
        List<Object> params = new ArrayList<>();
        params.add(v);
        params.add(drp_co_id);
        params.add(0);
        NetHelper.post("/app/storefront/bill/sale_new.aspx#isAllowReturnValue=true", "LoadSkuInfo", params, new RequestCallBack() {
            @Override
            public void onSuccess(Object data, String errorInfo) {
                JSONObject resultObj = JSON.parseObject((String) data);
                // A reply without a sku key counts as not found. The toast is shown, the field is
                // cleared, and focus comes back after 300 ms so the scanner can type into it
                // again.
                if (resultObj.containsKey("sku")) {
                    SkuCheckModel model = JSON.parseObject(resultObj.getString("sku"), SkuCheckModel.class);
                    // The sale price is taken from drp_price, and the line starts selected with
                    // quantity "1".
                    model.sale_price = model.drp_price;
                    model.purchase_qty = "1";
                    model.isSelected = true;
                    listener.onLoadSuccess(model);
                } else {
                    ((MainBaseActivity) activity).showToast("没查询到相关商品");
                    editText.setText("");
                    editText.postDelayed(new Runnable() {
                        public void run() {
                            ((MainBaseActivity) activity).setFocus(editText);
                        }
                    }, 300);
                }
            }

            @Override
            public void onFailure(int errorCode, String msg) {
                // On failure the field is cleared before the error dialog is shown, and it is
                // focused again later through the view's posted runnable.
                editText.setText("");
                showError(activity, msg);
                editText.postDelayed(new Runnable() {
                    public void run() {
                        ((MainBaseActivity) activity).setFocus(editText);
                    }
                }, 300);
            }
        });
    }

    /**
     * 加载商品信息
     *
     * @param activity
     * @param editText
     * @param v        扫码结果
     * @param drp_co_id
     * @param listener
     */
    public static void LoadSupplierSkuInfo(final Activity activity, final EditText editText, String v, String drp_co_id, final OnLoadSuccessListener listener) {
        List<Object> params = new ArrayList<>();
        params.add(v);
        params.add(drp_co_id);
        params.add(0);
        // Same positional parameters as LoadSkuInfo, but posted to the drpbill endpoint without
        // the isAllowReturnValue fragment.
        NetHelper.post("/app/storefront/drpbill/sale_new.aspx", "LoadSkuInfo", params, new RequestCallBack() {
            @Override
            public void onSuccess(Object data, String errorInfo) {
                JSONObject resultObj = JSON.parseObject((String) data);
                if (resultObj.containsKey("sku")) {
                    SkuCheckModel model = JSON.parseObject(resultObj.getString("sku"), SkuCheckModel.class);
                    // Here the model only gets checked_qty set to 1. Prices, purchase_qty and
                    // selection stay as parsed.
                    model.checked_qty = 1;
                    listener.onLoadSuccess(model);
                } else {
                    ((MainBaseActivity) activity).showToast("没查询到相关商品");
                    editText.setText("");
                    editText.postDelayed(new Runnable() {
                        public void run() {
                            ((MainBaseActivity) activity).setFocus(editText);
                        }
                    }, 300);
                }
            }

            @Override
            public void onFailure(int errorCode, String msg) {
                ((MainBaseActivity) activity).showToast("没查询到相关商品");
                editText.setText("");
                editText.postDelayed(new Runnable() {
                    public void run() {
                        ((MainBaseActivity) activity).setFocus(editText);
                    }
                }, 300);
                showError(activity, msg);
            }
        });
    }

    /**
     * Shared error display used by the failure callbacks. The activity must be a BaseActivity, or
     * the cast throws ClassCastException.
     */
    public static void showError(Activity activity, String msg) {
        new JhtDialog((BaseActivity) activity).setType(JhtDialog.TYPE.ERROR).setContent(msg).show();
    }

}
