/*
 * Lets the user view and change whether orders may be split during allocation, and which split
 * type applies. On open, getAllowSplitOrder loads the setting for the current user id and sets the
 * switch and the radio group. The save button in the title bar posts the switch state and the
 * selected type back, and closes the screen on success. Both calls show a loading dialog, stop it
 * on either outcome, and show the error message on failure.
 */
package com.tortarel.juhuotong.ui.order.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.tortarel.JustErp.lib.logic.BaseActivity;
import com.tortarel.JustErp.lib.logic.storage.internet.okhttp.NetHelper;
import com.tortarel.JustErp.lib.logic.storage.internet.okhttp.RequestCallBack;
import com.tortarel.JustErp.lib.logic.util.DialogJst;
import com.tortarel.JustErp.lib.style.view.JhtDialog;
import com.tortarel.JustErp.lib.utils.com.SlideSwitch;
import com.tortarel.juhuotong.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 配货允许拆单
 */
public class SplitOrderSetActivity extends BaseActivity {

    private SlideSwitch mSlideSwitch;
    private TextView saveBtn;
    private RadioGroup mRadioGroup;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_split_order_set);
        initTitleLayout("配货允许拆单");
        mSlideSwitch = (SlideSwitch) findViewById(R.id.switch_enable);
        saveBtn = (TextView) findViewById(R.id.right_title_text_view);
        saveBtn.setText("保存");
        saveBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                setAllowSplitOrder();
            }
        });
        mRadioGroup = (RadioGroup) findViewById(R.id.group);
        getAllowSplitOrder();
    }

    private void getAllowSplitOrder() {
        List<Object> params = new ArrayList<>();
        params.add(mSp.getUserID());
        DialogJst.startLoading(this);
        NetHelper.post("/app/order/order/split.aspx", "GetAllowSplitOrder", params, new RequestCallBack() {
            @Override
            public void onSuccess(Object result, String msg) {
                DialogJst.stopLoading();
                // The result is read as a string. The literal "false" means no stored setting, so
                // the switch goes off and the radio group keeps its current check; any other value
                // is parsed as a JSON object.
                String data = (String) result;
                boolean isAllow = false;
                if (!data.equalsIgnoreCase("false")) {
                    JSONObject jsonObject = JSONObject.parseObject(data);
                    if (jsonObject.containsKey("isAllow")) {
                        isAllow = jsonObject.getBoolean("isAllow");
                    }
                    if (jsonObject.containsKey("splitType")) {
                        // A splitType of "1" checks btn_1; any other value checks btn_2.
                        mRadioGroup.check(jsonObject.getString("splitType").equals("1") ? R.id.btn_1 : R.id.btn_2);
                    }

                }
                mSlideSwitch.setState(isAllow);
            }

            @Override
            public void onFailure(int errorCode, String msg) {
                DialogJst.stopLoading();
                JhtDialog.showError(SplitOrderSetActivity.this, msg);
            }
        });
    }

    private void setAllowSplitOrder() {
        List<Object> list = new ArrayList<>();
        list.add(mSp.getUserID());
        JSONObject o = new JSONObject();
        o.put("isAllow", mSlideSwitch.getState());
        // The inverse mapping: btn_1 saves "1", and anything else, including no checked button,
        // saves "2".
        o.put("splitType",mRadioGroup.getCheckedRadioButtonId() == R.id.btn_1 ? "1" : "2");
        // Parameters are the user id followed by the settings as a JSON string, e.g.
        // {"isAllow":true,"splitType":"1"}.
        list.add(o
                .toJSONString());
        DialogJst.startLoading(this);
        NetHelper.post("/app/order/order/split.aspx#isAllowReturnValue=true", "SetSplitOrder", list, new RequestCallBack() {
            @Override
            public void onSuccess(Object result, String msg) {
                DialogJst.stopLoading();
                showToast("保存成功");
                finish();

            }

            @Override
            public void onFailure(int errorCode, String msg) {
                // On failure the screen stays open with the user's choices, so saving can be
                // retried.
                DialogJst.stopLoading();
                JhtDialog.showError(SplitOrderSetActivity.this, msg);
            }
        });
    }
}
