/*
 * Edits a DistributorModel passed in the intent under "drpModel". Its level, remark and status are
 * prefilled into a radio group, a text field and a switch. Saving posts EditDrp with the record's
 * id, level, remark and status as one JSON string. Success returns RESULT_OK, which makes
 * DrpListActivity reload its list. Without a model the form starts empty and saving does nothing.
 */
package com.tortarel.juhuotong.ui.setting.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.alibaba.fastjson.JSONObject;
import com.tortarel.JustErp.lib.logic.MainBaseActivity;
import com.tortarel.JustErp.lib.logic.storage.internet.okhttp.NetHelper;
import com.tortarel.JustErp.lib.logic.storage.internet.okhttp.RequestCallBack;
import com.tortarel.JustErp.lib.logic.util.DialogJst;
import com.tortarel.JustErp.lib.logic.util.ErrorInfoUtil;
import com.tortarel.JustErp.lib.utils.StringUtil;
import com.tortarel.JustErp.lib.utils.com.SlideSwitch;
import com.tortarel.juhuotong.R;
import com.tortarel.juhuotong.ui.setting.model.bean.DistributorModel;

import java.util.ArrayList;
import java.util.List;

public class DrpEditActivity extends MainBaseActivity {
    private SlideSwitch statuSwitch;
    private RadioGroup levelGroup;
    private EditText remarkEdit;
    private DistributorModel drpModel;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_drp_edit);
        levelGroup = findViewById(R.id.group_level);
        drpModel = (DistributorModel) getIntent().getSerializableExtra("drpModel");
        remarkEdit = findViewById(R.id.ed_remark);
        statuSwitch = findViewById(R.id.switch_statu);

        if (drpModel != null) {
            // The stored level is a 1-based string, so subtracting one gives the child index: "2"
            // gives 1, the second button.
            int level = StringUtil.toInt(drpModel.level) - 1;
            // A negative index, for example from a level of "0", leaves every button unchecked.
            if (level > -1) {
                RadioButton b = (RadioButton) levelGroup.getChildAt(level);
                levelGroup.check(b.getId());
            }
            remarkEdit.setText(drpModel.remark);
            // The switch is on only for a status equal to "Confirmed", ignoring case.
            statuSwitch.setState(drpModel.status.equalsIgnoreCase("Confirmed"));
        }

        findViewById(R.id.btn_save).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                updateDrp();
            }
        });
        isShowInputBtn = false;
        initTitleLayout("编辑分销商");
    }

    private void updateDrp() {
        // Without the passed-in model there is no id to send, so saving is skipped.
        if (drpModel == null) {
            return;
        }
        String level = "";
        // The reverse of the mapping in onCreate: the checked child at index i is sent as level
        // i+1, and no checked button sends "".
        for (int i = 0; i < 5; i++) {
            RadioButton b = (RadioButton) levelGroup.getChildAt(i);
            if (b.isChecked()) {
                level = (i + 1) + "";
                break;
            }
        }
        List<Object> datas = new ArrayList<>();
        JSONObject obj = new JSONObject();
        obj.put("drp_co_id", drpModel.id);
        obj.put("level", level);
        obj.put("remark", remarkEdit.getText().toString());
        // On is sent as "Confirmed", the value onCreate and DrpListActivity.doSearch read as
        // enabled; off is sent as "cancel".
        obj.put("status", statuSwitch.getState() ? "Confirmed" : "cancel");
        datas.add(obj.toJSONString());
        NetHelper.getInstance().post("/app/storefront/bill/sale_new.aspx", "EditDrp", datas, new RequestCallBack() {
            @Override
            public void onSuccess(Object data, String url) {
                // Any successful reply counts here, unlike DrpDetialActivity, which requires "1".
                showToast("修改成功");
                setResult(Activity.RESULT_OK);
                finish();
            }

            @Override
            public void onFailure(int code, String msg) {
                DialogJst.showError(DrpEditActivity.this,msg,ErrorInfoUtil.LEVEL_ERROR);
            }
        });
    }
}
