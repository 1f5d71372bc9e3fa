/*
 * Edits the account-clearing mode: a radio choice between two ar_type values and an auto-clear
 * flag. The values are loaded from the server on open and posted back on save, after which the
 * screen closes. The auto-clear row is visible only while the "io" option is checked.
 */
package com.tortarel.juhuotong.ui.home.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.RadioGroup;

import com.alibaba.fastjson.JSONObject;
import com.tortarel.JustErp.lib.logic.BaseActivity;
import com.tortarel.JustErp.lib.logic.storage.internet.okhttp.NetHelper;
import com.tortarel.JustErp.lib.logic.storage.internet.okhttp.RequestCallBack;
import com.tortarel.JustErp.lib.style.view.JhtDialog;
import com.tortarel.juhuotong.R;

import java.util.ArrayList;
import java.util.List;

public class ClearAccountSetActivity extends BaseActivity {

    private RadioGroup mRadioGroup;
    private View mAutoClearLayout;
    private CheckBox mAutoClearBox;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_clear_account_set);
        init();
        getSettlementCalcArInfo();
    }

    private void init() {
        setWhiteBarColor();
        initTitleLayout("清账模式设置");
        mRadioGroup = findViewById(R.id.group);
        mAutoClearLayout = findViewById(R.id.layout_auto_clear);
        mAutoClearBox = findViewById(R.id.box_aotu_clear);
        setRightTextAndClick("保存", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setSettlementCalcAr();
            }
        });
        // Programmatic check() calls in getSettlementCalcArInfo also fire this listener, so the
        // loaded setting sets the row's visibility too.
        mRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                mAutoClearLayout.setVisibility(checkedId == R.id.btn_inout_order ? View.VISIBLE : View.GONE);
            }
        });
    }

    private void getSettlementCalcArInfo() {
        showProgress();
        NetHelper.post("/jht/webapi/user.aspx", "GetSettlementCalcArInfo", new RequestCallBack<JSONObject>() {
            @Override
            public void onSuccess(JSONObject data, String alert) {
                dismissProgress();
                // Any ar_type other than "io" (case-insensitive) selects the sale option; a
                // missing key leaves the layout's default choice.
                if (data.containsKey("ar_type")) {
                    int id = data.getString("ar_type").equalsIgnoreCase("io")
                            ? R.id.btn_inout_order
                            : R.id.btn_sale_order;
                    mRadioGroup.check(id);
                }
                if (data.containsKey("auto_clear")) {
                    mAutoClearBox.setChecked(data.getBooleanValue("auto_clear"));
                }
            }

            @Override
            public void onFailure(int errCode, String strMsg) {
                dismissProgress();
                JhtDialog.showError(ClearAccountSetActivity.this, strMsg);
            }
        });
    }

    /**
     * Sends "io" only when the in/out button is checked and "sale" in every other case, including
     * no selection. auto_clear is sent even while its row is hidden, e.g.
     * {"ar_type":"sale","auto_clear":true}.
     */
    private void setSettlementCalcAr() {
        showProgress();
        List<Object> params = new ArrayList<>();
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("ar_type", mRadioGroup.getCheckedRadioButtonId() == R.id.btn_inout_order ? "io" : "sale");
        jsonObject.put("auto_clear", mAutoClearBox.isChecked());
        params.add(jsonObject.toJSONString());
        NetHelper.post("/jht/webapi/user.aspx#isAllowReturnValue=true", "SetSettlementCalcArInfo", params, new RequestCallBack() {
            @Override
            public void onSuccess(Object data, String alert) {
                dismissProgress();
                showToast("保存成功");
                finish();
            }

            @Override
            public void onFailure(int errCode, String strMsg) {
                dismissProgress();
                JhtDialog.showError(ClearAccountSetActivity.this, strMsg);
            }
        });
    }

}
