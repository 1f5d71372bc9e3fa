/*
 * Shows and saves the goods display settings as five on/off switches. On create the switches are
 * bound and given starting states. GetItemDisplayRule is then fetched, and its flags are written
 * to the switches and to the shared BillingDataManager. Every switch is wired to this activity, so
 * turning any of them on or off sends all five states to SaveItemDisplayRule. BillingDataManager
 * takes the new values only after the server accepts them, and a loading dialog spans each
 * request, closed on both success and failure.
 */
package com.tortarel.juhuotong.ui.setting.activity;

import android.os.Bundle;

import com.alibaba.fastjson.JSONObject;
import com.tortarel.JustErp.lib.logic.MainBaseActivity;
import com.tortarel.JustErp.lib.logic.storage.internet.okhttp.NetHelper;
import com.tortarel.JustErp.lib.logic.storage.internet.okhttp.RequestCallBack;
import com.tortarel.JustErp.lib.logic.util.DialogJst;
import com.tortarel.JustErp.lib.style.view.JhtDialog;
import com.tortarel.JustErp.lib.utils.StringUtil;
import com.tortarel.JustErp.lib.utils.com.SlideSwitch;
import com.tortarel.juhuotong.R;
import com.tortarel.juhuotong.ui.BillingDataManager;

import java.util.ArrayList;
import java.util.List;

/**  商品设置
 */
public class GoodSettingActivity extends MainBaseActivity implements SlideSwitch.SlideSwitchListener{

    /**
     * Each switch maps to one key of the rule JSON, in field order: show_supplier, show_price,
     * inventorysetting, show_bin and purchaser_show_saleprice.
     */
    private SlideSwitch switch_show_supplier;//单据默认显示供应商
    private SlideSwitch switch_show_price;//单据默认显示价格
    private SlideSwitch switch_stock_manage;//启用下单校验商品库存
    private SlideSwitch switch_show_bin;//开启货位信息
    private SlideSwitch switch_show_base_price_to_drp;//采购是否可见价格

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_goods_setting);
        // initView must run first, because the load callback writes to the switch fields it
        // assigns.
        initView();
        initData();
    }

    private void initData(){
        loadItemRule();
    }

    /**
     * Whichever switch changed, all five states are sent together as one JSON string, the single
     * entry of params.
     */
    private void saveItemRule() {
        List<Object> params = new ArrayList<>();

        JSONObject saveSetting =  new JSONObject();
        saveSetting.put("show_supplier",switch_show_supplier.getState());
        saveSetting.put("show_price",switch_show_price.getState());
        saveSetting.put("inventorysetting",switch_stock_manage.getState());
        saveSetting.put("show_bin",switch_show_bin.getState());
        saveSetting.put("purchaser_show_saleprice",switch_show_base_price_to_drp.getState());
        params.add(saveSetting.toJSONString());

        DialogJst.startLoading(this);
        NetHelper.post("/jht/webapi/item.aspx#isAllowReturnValue=true", "SaveItemDisplayRule", params, new RequestCallBack<Object>() {

            @Override
            public void onSuccess(Object result, String message) {
                DialogJst.stopLoading();
                // 记住设置
                BillingDataManager.getInstance().showSupplier = switch_show_supplier.getState();
                BillingDataManager.getInstance().showBasePrice = switch_show_price.getState();
                BillingDataManager.getInstance().showCheckStock = switch_stock_manage.getState();
                BillingDataManager.getInstance().showBin = switch_show_bin.getState();
                showToast("操作成功");
            }

            @Override
            public void onFailure(int code, String error) {
                DialogJst.stopLoading();
                JhtDialog.showError(GoodSettingActivity.this, error);
            }
        });
    }

    private void loadItemRule() {
        ArrayList<Object> params = new ArrayList<>();
        DialogJst.startLoading(this);
        // The rule is requested with an empty parameter list.
        NetHelper.post("/jht/webapi/item.aspx#isAllowReturnValue=true", "GetItemDisplayRule", params, new RequestCallBack<String>() {

            @Override
            public void onSuccess(String result, String message) {
                DialogJst.stopLoading();
                // A missing key falls back to its default. For example, a reply of
                // {"show_bin":true} leaves supplier on, price off, stock check on, bin on and
                // purchaser price off.
                if (!StringUtil.isEmpty(result)) {
                    JSONObject returnObj = JSONObject.parseObject(result);
                    switch_show_supplier.setState(StringUtil.getBooleanValue(returnObj, "show_supplier", true));
                    switch_show_price.setState(StringUtil.getBooleanValue(returnObj, "show_price", false));
                    switch_stock_manage.setState(StringUtil.getBooleanValue(returnObj, "inventorysetting", true));
                    switch_show_bin.setState(StringUtil.getBooleanValue(returnObj, "show_bin", false));
                    switch_show_base_price_to_drp.setState(StringUtil.getBooleanValue(returnObj,"purchaser_show_saleprice",false));

                    // Unlike the save path, this does not set showCheckStock; only supplier, price
                    // and bin are copied.
                    BillingDataManager.getInstance().showSupplier = StringUtil.getBooleanValue(returnObj, "show_supplier", true);
                    BillingDataManager.getInstance().showBasePrice = StringUtil.getBooleanValue(returnObj, "show_price", false);
                    BillingDataManager.getInstance().showBin = StringUtil.getBooleanValue(returnObj, "show_bin", false);
                } else {
                    // With an empty reply only the price flag is forced off, and the other
                    // switches keep the states set in initView.
                    switch_show_price.setState(false);
                    BillingDataManager.getInstance().showBasePrice = false;
                }
            }

            @Override
            public void onFailure(int code, String error) {
                DialogJst.stopLoading();
                JhtDialog.showError(GoodSettingActivity.this, error);
            }
        });
    }

    private void initView(){
        initTitleLayout("商品信息设置");
        switch_show_supplier = findViewById(R.id.switch_show_supplier);
        switch_show_price = findViewById(R.id.switch_show_price);
        switch_stock_manage = findViewById(R.id.switch_stock_manage);
        switch_show_bin = findViewById(R.id.switch_show_bin);
        switch_show_base_price_to_drp = findViewById(R.id.switch_show_base_price_to_drp);

        // These states show until the load returns; bin and purchaser price are not set here.
        switch_show_supplier.setState(true);
        switch_show_price.setState(true);
        switch_stock_manage.setState(true);

        switch_show_supplier.setSlideSwitchListener(this);
        switch_show_price.setSlideSwitchListener(this);
        switch_stock_manage.setSlideSwitchListener(this);
        switch_show_bin.setSlideSwitchListener(this);
        switch_show_base_price_to_drp.setSlideSwitchListener(this);
    }


    /**
     * Opening and closing a switch both trigger the same full save.
     */
    @Override
    public void open(SlideSwitch slideSwitch) {
        saveItemRule();
    }

    @Override
    public void close(SlideSwitch slideSwitch) {
        saveItemRule();
    }
}
