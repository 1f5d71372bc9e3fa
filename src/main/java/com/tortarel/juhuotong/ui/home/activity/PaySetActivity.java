/*
 * Payment settings screen that shows either an account-opening entry or a withdrawal entry, chosen
 * by the stored bus_no setting. Tapping an entry posts the matching API name to the user service
 * and, when a result comes back, opens NormalWebActivity with it as HTML. Each onResume reloads
 * the full user configuration, passes it to GlobalConfigUtil, then re-reads bus_no and reapplies
 * the same visibility rule, so the entries are refreshed every time the screen comes back.
 */
package com.tortarel.juhuotong.ui.home.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.tortarel.JustErp.lib.logic.BaseActivity;
import com.tortarel.JustErp.lib.logic.storage.internet.okhttp.NetHelper;
import com.tortarel.JustErp.lib.logic.storage.internet.okhttp.RequestCallBack;
import com.tortarel.JustErp.lib.style.view.JhtDialog;
import com.tortarel.JustErp.lib.utils.StringUtil;
import com.tortarel.juhuotong.R;
import com.tortarel.juhuotong.globalconfig.model.GlobalConfig;
import com.tortarel.juhuotong.ui.NormalWebActivity;
import com.tortarel.juhuotong.util.GlobalConfigUtil;

import java.util.ArrayList;

public class PaySetActivity extends BaseActivity implements View.OnClickListener {
    private View mPayLayout;
    private View mTixianLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pay_set);
        initTitleLayout("支付");
        mPayLayout = findViewById(R.id.layout_pay);
        mTixianLayout = findViewById(R.id.layout_tixian);
        mPayLayout.setOnClickListener(this);
        mTixianLayout.setOnClickListener(this);
        //控制未开通/已开通显示
        String bus_no = mSp.getJustSetting("bus_no");
        // A bus_no counts as set only when non-empty and not the literal text null; then the
        // account-opening entry hides and the withdrawal entry shows, otherwise the reverse, so
        // exactly one of the two is visible.
        mPayLayout.setVisibility((!StringUtil.isEmpty(bus_no) && !bus_no.equals("null"))?View.GONE:View.VISIBLE);
        mTixianLayout.setVisibility((!StringUtil.isEmpty(bus_no) && !bus_no.equals("null"))?View.VISIBLE:View.GONE);
    }

    @Override
    public void onClick(View v) {
        String apinameStr;
        // Only the two layouts are registered with this listener, so any view other than the pay
        // layout means withdrawal.
        if (v == mPayLayout) {
            apinameStr = "CreatePayAccount";
        } else {
            apinameStr = "LaunchWithdraw";
        }
        createPayAccount(apinameStr);
    }

    private void createPayAccount(String apinameStr) {
        showProgress();
        NetHelper.post("/jht/webapi/user.aspx", apinameStr, new RequestCallBack() {
            @Override
            public void onSuccess(Object result, String message) {
                // The result is treated as an HTML string passed under htmlStr; a null result only
                // closes the progress without navigating.
                if (result != null) {
                    Intent intent = new Intent(PaySetActivity.this, NormalWebActivity.class);
                    intent.putExtra("htmlStr", (String) result);
                    startActivity(intent);
                }
                dismissProgress();
            }

            @Override
            public void onFailure(int resultCode, String message) {
                JhtDialog.showError(PaySetActivity.this, message);
                dismissProgress();
            }
        });
    }
    //每次页面重新加载，更新控件显示
    @Override
    protected void onResume() {
        super.onResume();
        requestGlobalConfig();
    }

    public void requestGlobalConfig() {
        showProgress();
        NetHelper.post("/jht/webapi/user.aspx#isAllowReturnValue=true", "LoadUserFullConfig", new ArrayList(), new RequestCallBack<GlobalConfig>() {
            @Override
            public void onSuccess(GlobalConfig data, String message) {
                //更新全局变量
                GlobalConfigUtil.setGlobalConfigSuccess(data);
                //更新当前页面
                String bus_no = mSp.getJustSetting("bus_no");
                mPayLayout.setVisibility((!StringUtil.isEmpty(bus_no) && !bus_no.equals("null"))?View.GONE:View.VISIBLE);
                mTixianLayout.setVisibility((!StringUtil.isEmpty(bus_no) && !bus_no.equals("null"))?View.VISIBLE:View.GONE);
                dismissProgress();
            }

            @Override
            public void onFailure(int resultCode, String message) {
                // On failure, the visibility last set from the stored value stays in place.
                dismissProgress();

            }
        });
    }
}
