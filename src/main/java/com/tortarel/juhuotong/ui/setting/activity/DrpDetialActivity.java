/*
 * Form that creates a new record from a phone number, a name and a level picked in a radio group.
 * All three are packed into one JSON string and posted as SaveDrp. A reply of "1" returns
 * RESULT_OK and closes the screen, which DrpListActivity takes as its cue to reload. Other replies
 * keep the form open.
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
import com.tortarel.juhuotong.R;

import java.util.ArrayList;
import java.util.List;

public class DrpDetialActivity extends MainBaseActivity {
    private EditText edPhone;
    private EditText edDrpName;
    private RadioGroup levelGroup;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_drp_detial);
        isShowInputBtn = false;
        initTitleLayout("新建分销商");
        edPhone = findViewById(R.id.ed_phone);
        edDrpName = findViewById(R.id.ed_drp_name);
        levelGroup = findViewById(R.id.group_level);
        findViewById(R.id.btn_save).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                addDrp();
            }
        });
    }

    //添加分销商
    private void addDrp(){
        // Level is the 1-based position of the checked button among the group's first five
        // children, so the third button gives "3". If no button is checked, "" is sent.
        String level = "";
        for (int i = 0; i < 5; i++) {
            RadioButton b = (RadioButton)levelGroup.getChildAt(i);
            if(b.isChecked()){
                level = (i + 1) + "";
                break;
            }
        }
        JSONObject obj = new JSONObject();
        obj.put("mobile",edPhone.getText().toString());
        obj.put("co_name",edDrpName.getText().toString());
        obj.put("level",level);
        List<Object> datas = new ArrayList<>();
        // The whole object goes as one serialized JSON string, the request's only argument.
        datas.add(obj.toJSONString());
        NetHelper.getInstance().post("/app/storefront/bill/sale_new.aspx","SaveDrp",datas,new RequestCallBack<String>() {
            @Override
            public void onSuccess(String data,String url) {
                // Only "1" counts as saved. Any other successful reply leaves the form open and
                // shows nothing.
                if(data.equals("1")){
                    setResult(Activity.RESULT_OK);
                    finish();
                }
            }


            @Override
            public void onFailure(int code, String msg) {
                if (msg.contains("已被注册")){
                }

                // The error is shown in a dialog and the form stays filled so the user can retry.
                DialogJst.showError(DrpDetialActivity.this, msg,ErrorInfoUtil.LEVEL_ERROR);
            }
        });
    }
}
