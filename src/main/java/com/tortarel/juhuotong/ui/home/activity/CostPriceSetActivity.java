/*
 * Edits, with a two-button radio group, whether the purchase-in cost price keeps history. The
 * group first shows the value cached in SmallApp. LoadSetting then replaces it and updates the
 * cache. SaveSetting sends the choice and, only on success, writes it to the cache and closes the
 * screen.
 */
package com.tortarel.juhuotong.ui.home.activity;

import android.os.Bundle;
import android.widget.RadioGroup;

import com.alibaba.fastjson.JSONObject;
import com.tortarel.JustErp.lib.logic.BaseActivity;
import com.tortarel.JustErp.lib.logic.storage.internet.okhttp.NetHelper;
import com.tortarel.JustErp.lib.logic.storage.internet.okhttp.RequestCallBack;
import com.tortarel.JustErp.lib.style.view.JhtDialog;
import com.tortarel.JustErp.lib.utils.StringUtil;
import com.tortarel.juhuotong.R;
import com.tortarel.juhuotong.SmallApp;

import java.util.ArrayList;
import java.util.List;

public class CostPriceSetActivity extends BaseActivity {
    private RadioGroup mGroup;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setWhiteBarColor();
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cost_price_set);
        initView();
        getSetting();
    }

    private void initView() {
        initTitleLayout("入库成本价更新设置");
        mGroup = findViewById(R.id.group);
        // The cached value is shown at once, so the screen has a choice before the request returns
        // or if it fails.
        mGroup.check(SmallApp.instance().getIsSaveHisCostPrice() ? R.id.rbtn_left : R.id.rbtn_right);
        setRightTextAndClick("保存",v->saveSetting());
    }

    private void getSetting() {
        showProgress();
        List<Object> params = new ArrayList<>();
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("type", "JhtPurchaseInCostPrice");
        params.add(jsonObject.toJSONString());
        NetHelper.post("/jht/webapi/user.aspx", "LoadSetting", params, new RequestCallBack() {
            @Override
            public void onSuccess(Object data, String alert) {
                dismissProgress();
                // The response text is parsed with StringUtil.getJson; when that yields nothing or
                // lacks the key, the cached choice stays on screen and in the cache.
                JSONObject json = StringUtil.getJson((String) data);
                if (json == null || !json.containsKey("is_save_his_cost_price"))
                    return;
                // Only 1 means keep history; 0 or any other number selects the right button.
                boolean isSave = json.getIntValue("is_save_his_cost_price") == 1;
                mGroup.check(isSave ? R.id.rbtn_left : R.id.rbtn_right);
                SmallApp.instance().setIsSaveHisCostPrice(isSave);
            }

            @Override
            public void onFailure(int errCode, String strMsg) {
                dismissProgress();
                JhtDialog.showError(CostPriceSetActivity.this, strMsg);
            }
        });
    }

    private void saveSetting() {
        showProgress();
        List<Object> params = new ArrayList<>();
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("type", "JhtPurchaseInCostPrice");
        // Left button sends 1 and anything else 0, the same mapping that loading uses.
        jsonObject.put("is_save_his_cost_price", mGroup.getCheckedRadioButtonId() == R.id.rbtn_left ? 1 : 0);
        params.add(jsonObject.toJSONString());
        NetHelper.post("/jht/webapi/user.aspx", "SaveSetting", params, new RequestCallBack() {
            @Override
            public void onSuccess(Object data, String alert) {
                // The cache takes the radio state at the time the response arrives, and only after
                // the server has accepted the save.
                boolean isSave = mGroup.getCheckedRadioButtonId() == R.id.rbtn_left;
                SmallApp.instance().setIsSaveHisCostPrice(isSave);
                showToast("保存成功");
                finish();
                dismissProgress();
            }

            @Override
            public void onFailure(int errCode, String strMsg) {
                dismissProgress();
                JhtDialog.showError(CostPriceSetActivity.this, strMsg);
            }
        });
    }
}
