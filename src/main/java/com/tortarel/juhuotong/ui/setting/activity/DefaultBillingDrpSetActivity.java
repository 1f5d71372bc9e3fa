/*
 * Binds one switch to a server-side flag that is also cached in BillingDataManager. On create, the
 * switch first shows the cached value. It then fetches GetAutoChooseAnoner, which overwrites both
 * the switch and the cache. Each toggle posts the switch's current state with SetAutoChooseAnoner.
 * On success the cache is updated and ACTION_NOTIFY_DEFAULTDRP_CHANGE is sent as a local
 * broadcast. On failure the switch is flipped back, so the cache and the switch keep matching the
 * last value the server accepted.
 */
package com.tortarel.juhuotong.ui.setting.activity;

import android.os.Bundle;

import com.tortarel.JustErp.lib.logic.BaseActivity;
import com.tortarel.JustErp.lib.logic.storage.internet.okhttp.NetHelper;
import com.tortarel.JustErp.lib.logic.storage.internet.okhttp.RequestCallBack;
import com.tortarel.JustErp.lib.style.view.JhtDialog;
import com.tortarel.JustErp.lib.utils.com.SlideSwitch;
import com.tortarel.common_base.base.ActionConstant;
import com.tortarel.common_base.base.LocalBroadcasts;
import com.tortarel.juhuotong.R;
import com.tortarel.juhuotong.ui.BillingDataManager;

import java.util.ArrayList;
import java.util.List;

/**
 * 默认填写经销商设置页面
 */
public class DefaultBillingDrpSetActivity extends BaseActivity {

    private SlideSwitch mSlideSwitch;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Assigned before super.onCreate so the value is already set while the base class's
        // onCreate runs.
        barColor = "#ffffff";
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_default_billing_drp_set);
        initTitleLayout("销售单默认客户设置");

        mSlideSwitch = findViewById(R.id.slide);
        // Shows the cached value until getAutoChooseAnoner gets the server's answer.
        mSlideSwitch.setState(BillingDataManager.getInstance().getIsDefaultSanke(), false);
        mSlideSwitch.setSlideListener(new SlideSwitch.SlideListener() {
            // Both directions call the same method because it reads the switch's state itself
            // rather than taking the new value as a parameter.
            @Override
            public void open() {
                setAutoChooseAnoner();
            }

            @Override
            public void close() {
                setAutoChooseAnoner();
            }
        });

        getAutoChooseAnoner();
    }

    //设置默认购买人，
    private void setAutoChooseAnoner() {
        showProgress();
        List<Object> datas = new ArrayList<>();
        // The switch state is the request's only argument.
        datas.add(mSlideSwitch.getState());
        NetHelper.post("/jht/webapi/user.aspx","SetAutoChooseAnoner",datas,new RequestCallBack() {
            @Override
            public void onSuccess(Object data, String url) {
                showToast("设置成功");
                dismissProgress();
                BillingDataManager.getInstance().setDefaultSanke(mSlideSwitch.getState());
                LocalBroadcasts.sendLocalBroadcast(ActionConstant.ACTION_NOTIFY_DEFAULTDRP_CHANGE);
            }

            @Override
            public void onFailure(int code, String msg) {
                JhtDialog.showError(DefaultBillingDrpSetActivity.this,msg);
                dismissProgress();
                // Inverting the current state puts the switch back where it was before the failed
                // toggle.
                mSlideSwitch.setState(!mSlideSwitch.getState(),false);
            }
        });
    }

    //获取设置的默认购买人
    private void getAutoChooseAnoner() {
        showProgress();
        NetHelper.post("/jht/webapi/user.aspx","GetAutoChooseAnoner", new RequestCallBack() {
            @Override
            public void onSuccess(Object data, String url) {
                String result = (String) data;
                // Any reply other than "false", ignoring case, counts as on: "FALSE" gives false,
                // while "true" or "1" give true.
                boolean state = !result.equalsIgnoreCase("false");
                mSlideSwitch.setState(state,false);
                BillingDataManager.getInstance().setDefaultSanke(state);
                dismissProgress();
            }

            @Override
            public void onFailure(int code, String msg) {
                // On failure the switch and the cache keep the cached value set in onCreate.
                JhtDialog.showError(DefaultBillingDrpSetActivity.this,msg);
                dismissProgress();
            }
        });
    }
}
