/*
 * Chooses which purchaser a new sales order defaults to, using three radio buttons. On open, it
 * reads the stored choice with GetJhtChooseCusType and checks the matching button. Tapping a
 * button posts that button's tag string with SetJhtChooseCusType. Both paths store the value on
 * SmallApp, and a successful set also sends a local broadcast so other screens can react to the
 * change.
 */
package com.tortarel.juhuotong.ui.setting.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.RadioButton;

import com.tortarel.JustErp.lib.logic.BaseActivity;
import com.tortarel.JustErp.lib.logic.storage.internet.okhttp.NetHelper;
import com.tortarel.JustErp.lib.logic.storage.internet.okhttp.RequestCallBack;
import com.tortarel.JustErp.lib.style.view.JhtDialog;
import com.tortarel.common_base.base.ActionConstant;
import com.tortarel.common_base.base.LocalBroadcasts;
import com.tortarel.juhuotong.R;
import com.tortarel.juhuotong.SmallApp;

import java.util.ArrayList;
import java.util.List;

public class DefaultBillingDrpSet2Activity extends BaseActivity implements View.OnClickListener{

    private RadioButton mNullBtn;
    private RadioButton mDrpBtn;
    private RadioButton mBeforeBtn;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Assigned before super.onCreate, so the value is already in place while the base class
        // runs its setup.
        barColor="#ffffff";
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_default_billing_drp_set2);
        initView();
        GetJhtChooseCusType();
    }

    private void initView() {
        initTitleLayout("销售单默认采购商设置");

        mNullBtn = (RadioButton) findViewById(R.id.btn_null);
        mDrpBtn = (RadioButton) findViewById(R.id.btn_drp);
        mBeforeBtn = (RadioButton) findViewById(R.id.btn_before);

        mNullBtn.setOnClickListener(this);
        mDrpBtn.setOnClickListener(this);
        mBeforeBtn.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Each button's tag is the value sent to the server, and the cast requires it to be a
        // String.
        String type = (String) v.getTag();
        setJhtChooseCusType(type);
    }


    private void setJhtChooseCusType(final String type) {
        showProgress();

        List<Object> param = new ArrayList<>();
        param.add(type);

        NetHelper.post("/jht/webapi/user.aspx", "SetJhtChooseCusType", param, new RequestCallBack() {
            @Override
            public void onSuccess(Object response, String message) {
                showToast("设置成功");
                dismissProgress();
                // The app-wide value changes only after the server accepts the new type.
                SmallApp.instance().setCusType(type);
                LocalBroadcasts.sendLocalBroadcast(ActionConstant.ACTION_NOTIFY_DEFAULTDRP_CHANGE);
            }

            @Override
            public void onFailure(int status, String message) {
                JhtDialog.showError(DefaultBillingDrpSet2Activity.this,message);
                dismissProgress();
            }
        });

    }

    private void GetJhtChooseCusType(){
        showProgress();
        NetHelper.post("/jht/webapi/user.aspx#isAllowReturnValue=true", "GetJhtChooseCusType", new RequestCallBack<String>() {
            @Override
            public void onSuccess(String response, String message) {
                dismissProgress();
                if (response != null) {
                    // An empty string or "null" both select the first button, and a value matching
                    // none of the three leaves every button unchecked.
                    mNullBtn.setChecked(response.equals("null")||response.equals(""));
                    mDrpBtn.setChecked(response.equals("anoner"));
                    mBeforeBtn.setChecked(response.equals("keepbefore"));
                } else {
                    // no type set on the server: same as "null"
                    mNullBtn.setChecked(true);
                    showToast("null");
                }
                // Stored even when the response is null, which overwrites any earlier value.
                SmallApp.instance().setCusType(response);
            }

            @Override
            public void onFailure(int status, String message) {
                JhtDialog.showError(DefaultBillingDrpSet2Activity.this, message);
                dismissProgress();
            }
        });
    }
}
