/*
 * Screen for the price-change rule, which holds a password, a maximum round-off amount and an
 * on/off switch. onCreate builds the views and then loads the current rule with GetCheckoutRule,
 * filling the two text views and the switch. The two values are edited only through a text dialog
 * and a numeric input window. The save button posts all three values back with SaveCheckoutRule
 * and closes the screen on success.
 */
package com.tortarel.juhuotong.ui.setting.activity;

import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.GridView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.tortarel.JustErp.lib.logic.MainBaseActivity;
import com.tortarel.JustErp.lib.logic.storage.internet.okhttp.NetHelper;
import com.tortarel.JustErp.lib.logic.storage.internet.okhttp.RequestCallBack;
import com.tortarel.JustErp.lib.logic.util.DialogJst;
import com.tortarel.JustErp.lib.logic.util.ErrorInfoUtil;
import com.tortarel.JustErp.lib.style.view.JhtDialog;
import com.tortarel.JustErp.lib.style.view.numkeyboard.InputWindow;
import com.tortarel.JustErp.lib.utils.StringUtil;
import com.tortarel.JustErp.lib.utils.com.SlideSwitch;
import com.tortarel.juhuotong.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 改价设置
 */

public class ChangePriceSetActivity extends MainBaseActivity implements View.OnClickListener, SlideSwitch.SlideSwitchListener {

    private SlideSwitch switch_enable;
    private TextView et_password;
    private TextView et_maxamount;
    /**
     * Last rule object parsed from the server; it is only read while the fields are being filled.
     */
    private JSONObject passwordMaxamunt;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_price_setting);
        initView();
        isShowInputBtn = false;
        loadPriceRule();
    }

    private void initView() {
        initTitleLayout("改价设置");
        switch_enable = (SlideSwitch) findViewById(R.id.switch_enable);
        et_password = (TextView) findViewById(R.id.et_password);
        et_maxamount = (TextView) findViewById(R.id.ed_maxamount);
        switch_enable.setSlideSwitchListener(this);
        findViewById(R.id.iv_pwd_set).setOnClickListener(this);
        findViewById(R.id.iv_price_set).setOnClickListener(this);
        findViewById(R.id.tv_save).setOnClickListener(this);
    }

    /**
     * 保存规则
     */
    private void savePriceRule() {
        List<Object> params = new ArrayList<>();
        JSONObject priceRule = new JSONObject();
        // Both values are sent as the text views' strings, so an empty field sends "" rather than
        // dropping the key.
        priceRule.put("password", et_password.getText().toString());
        priceRule.put("max_free_amount", et_maxamount.getText().toString());
        priceRule.put("enabled", switch_enable.getState());
        // The whole rule travels as one JSON string parameter.
        params.add(priceRule.toJSONString());
        DialogJst.startLoading(this);

        NetHelper.post("/jht/webapi/item.aspx#isAllowReturnValue=true", "SaveCheckoutRule",
                params, new RequestCallBack<Object>() {
                    @Override
                    public void onSuccess(Object response, String message) {
                        DialogJst.stopLoading();
                        // Any success closes the screen with a fixed toast; the server's message
                        // text is not used.
                        showToast("操作成功");
                        ChangePriceSetActivity.this.finish();
                    }

                    @Override
                    public void onFailure(int status, String message) {
                        DialogJst.stopLoading();
                        DialogJst.showError(ChangePriceSetActivity.this, message, ErrorInfoUtil.LEVEL_ERROR);

                    }
                });
    }

    /**
     * 加载改价设置
     */
    private void loadPriceRule() {
        ArrayList params = new ArrayList<>();
        DialogJst.startLoading(this);

        NetHelper.post("/jht/webapi/item.aspx#isAllowReturnValue=true", "GetCheckoutRule", params, new RequestCallBack<String>() {
            @Override
            public void onSuccess(String response, String message) {
                DialogJst.stopLoading();
                // An empty response leaves the fields at their layout defaults.
                if (!StringUtil.isEmpty(response)) {
                    // The response is parsed, turned back into text and parsed again, so the
                    // result is always a JSONObject.
                    Object o = JSONObject.parse(response);
                    passwordMaxamunt = JSONObject.parseObject(o.toString());
                    // Missing keys fall back to an empty string, or to false for enabled.
                    et_password.setText(StringUtil.getString(passwordMaxamunt, "password", ""));
                    et_maxamount.setText(StringUtil.getString(passwordMaxamunt, "max_free_amount", ""));
                    switch_enable.setState(StringUtil.getBooleanValue(passwordMaxamunt, "enabled", false));
                }
            }

            @Override
            public void onFailure(int status, String message) {
                DialogJst.stopLoading();
                DialogJst.showError(ChangePriceSetActivity.this, message, ErrorInfoUtil.LEVEL_ERROR);
            }

        });

    }

    private void handleData(GridView gv, ArrayList<String> datas) {
        List<Map<String, String>> data = new ArrayList<>();
        for (int i = 0; i < datas.size(); i++) {
            Map<String, String> map = new HashMap<>();
            map.put("spec", datas.get(i));
            data.add(map);
        }
        SimpleAdapter mSimpleAdapter = new SimpleAdapter(this, data, R.layout.item_spec, new String[]{"spec"},
                new int[]{R.id.tv_spec});
        gv.setAdapter(mSimpleAdapter);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.tv_save) {
            savePriceRule();
        } else if (v.getId() == R.id.iv_pwd_set) {
            // The dialog opens prefilled with the current password and writes back only when
            // committed.
            JhtDialog.showInputText(this, "设置改价密码", et_password.getText().toString(), new JhtDialog.OnInputCommitListener() {
                @Override
                public void onInputCommit(String value) {
                    et_password.setText(value);
                }
            });

        } else if (v.getId() == R.id.iv_price_set) {
            InputWindow window = new InputWindow(ChangePriceSetActivity.this, null);
            window.apply();
            window.setPointText("·");
            window.init("金额", "设置最大抹零金额");
            // The numeric window opens at the bottom of the window's decor view; the amount text
            // changes only when a value is committed.
            window.showAtLocation(getWindow().peekDecorView(), Gravity.BOTTOM, 0, 0);
            window.setOnCommitListener(new InputWindow.OnCommitListener() {
                @Override
                public void onCommit(String value) {
                    et_maxamount.setText(value);

                }
            });
        }


    }

    @Override
    public void open(SlideSwitch switchView) {

    }

    @Override
    public void close(SlideSwitch switchView) {

    }
}
