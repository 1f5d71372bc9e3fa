/*
 * Shows and saves the price revise rule as one of four radio choices: "none", "round", "ceiling"
 * or "floor". On create, GetPriceReviseRule fetches the current rule and checks the matching
 * button. Checking a button only updates the shared `type` field. The save button posts whatever
 * `type` holds at that moment and closes the screen on success.
 */
package com.tortarel.juhuotong.ui.setting.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.tortarel.JustErp.lib.logic.BaseActivity;
import com.tortarel.JustErp.lib.logic.storage.internet.okhttp.NetHelper;
import com.tortarel.JustErp.lib.logic.storage.internet.okhttp.RequestCallBack;
import com.tortarel.JustErp.lib.logic.util.DialogJst;
import com.tortarel.JustErp.lib.style.view.JhtDialog;
import com.tortarel.juhuotong.R;

import java.util.ArrayList;
import java.util.List;

public class PriceSettingActivity extends BaseActivity {

    private RadioGroup mRadioGroup;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_price_setting);

        initTitleLayout("价格修正设置");

        mRadioGroup = findViewById(R.id.group);

        // Maps each button to the rule string sent on save. A checked id outside the four buttons
        // leaves `type` unchanged.
        mRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                if (checkedId == R.id.btn_one) {
                    type = "none";
                } else if (checkedId == R.id.btn_two) {
                    type = "round";
                } else if (checkedId == R.id.btn_three) {
                    type = "ceiling";
                } else if (checkedId == R.id.btn_four) {
                    type = "floor";
                }
            }
        });

        TextView view = (TextView) findViewById(R.id.right_title_text_view);
        view.setText("保存");
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // If loading failed and no button was chosen, `type` is still null, and that is
                // the value passed along.
                setReviseType(type);
            }
        });


        getReviseType();
    }

    /**
     * Written by both the load callback and the radio listener. Whichever runs last decides what
     * gets saved.
     */
    private String type;

    private void getReviseType() {

        DialogJst.startLoading(PriceSettingActivity.this);

        NetHelper.post("/jht/webapi/item.aspx", "GetPriceReviseRule", new RequestCallBack<Object>() {

            @Override
            public void onSuccess(Object result, String msg) {
                DialogJst.stopLoading();
                // The result is cast straight to String. An unrecognized value is kept in `type`
                // but checks no button.
                type = (String) result;
                if (type != null) {
                    switch (type) {
                        case "none":
                            // check() also fires the change listener, which sets `type` to this
                            // same value again.
                            mRadioGroup.check(R.id.btn_one);
                            break;
                        case "round":
                            mRadioGroup.check(R.id.btn_two);
                            break;
                        case "ceiling":
                            mRadioGroup.check(R.id.btn_three);
                            break;
                        case "floor":
                            mRadioGroup.check(R.id.btn_four);
                            break;
                    }
                }

            }

            @Override
            public void onFailure(int e, String msg) {
                DialogJst.stopLoading();
                JhtDialog.showError(PriceSettingActivity.this, msg);
            }
        });
    }

    private void setReviseType(String type) {
        List<Object> params = new ArrayList<Object>();
        params.add(type);
        DialogJst.startLoading(PriceSettingActivity.this);
        NetHelper.post("/jht/webapi/item.aspx#isAllowReturnValue=true", "SavePriceReviseRule", params, new RequestCallBack<Object>() {

            @Override
            public void onSuccess(Object result, String msg) {
                // Any successful response counts as saved, whatever the message text, and the
                // screen closes.
                DialogJst.stopLoading();
                showToast("保存成功");
                finish();
            }

            @Override
            public void onFailure(int e, String msg) {
                DialogJst.stopLoading();
                JhtDialog.showError(PriceSettingActivity.this, msg);
            }
        });
    }
}
