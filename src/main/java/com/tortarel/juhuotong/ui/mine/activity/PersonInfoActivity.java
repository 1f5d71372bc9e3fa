/*
 * Shows the signed-in user's profile screen and routes its actions: password change, logout, proxy
 * login, the agreement pages and account cancellation. initView fills the company, user and
 * version labels from stored settings, and initListener wires the click handlers. initListener
 * uses mModifyPwdView and mLoginOut, so it must run after initView has assigned them. A result
 * with code 7 is read as a scanned JSON payload; after the user confirms, bind posts it and logs
 * out on success so the user signs in again under the new company.
 */
package com.tortarel.juhuotong.ui.mine.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.jakewharton.rxbinding4.view.RxView;
import com.braletro.app.lib.utils.platform.DeviceIDUtil;
import com.tortarel.JustErp.lib.logic.config.MapiConfig;
import com.tortarel.JustErp.lib.logic.storage.internet.okhttp.NetHelper;
import com.tortarel.JustErp.lib.logic.storage.internet.okhttp.RequestCallBack;
import com.tortarel.JustErp.lib.logic.storage.sharedpreference.JustSP;
import com.tortarel.JustErp.lib.style.view.JhtDialog;
import com.tortarel.JustErp.lib.utils.StringUtil;
import com.tortarel.common_base.basemvp.baseabstract.BaseActivity;
import com.tortarel.common_base.basemvp.baseabstract.BasePresenter;
import com.tortarel.jht.basemodule.utils.RxJavaCompose;
import com.tortarel.jht.basemodule.utils.kotlin.ViewEKt;
import com.tortarel.jht.midappfeaturesmodule.utils.WebViewUtil;
import com.tortarel.juhuotong.R;
import com.tortarel.juhuotong.ui.login.activity.AppProxyLoginActivity;
import com.tortarel.juhuotong.util.LoginUtil;

import io.reactivex.rxjava3.functions.Consumer;

import java.util.ArrayList;
import java.util.List;

import kotlin.Unit;

public class PersonInfoActivity extends BaseActivity {

    private View mModifyPwdView;
    TextView companyText;
    private TextView mLoginOut;

    /**
     * Counts taps on the title and has no timeout, so taps add up for as long as the screen lives;
     * the eighth tap resets it to 0 and opens EggActivity.
     */
    private int clickCount = 0;

    @Override
    protected int provideLayoutResId() {
        return R.layout.activity_self_msg;
    }

    @Override
    protected BasePresenter createPresenter() {
        // The screen has no presenter and reads settings and calls the network helpers directly.
        return null;
    }

    @Override
    protected void initData(Bundle savedInstanceState) {

    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        barColor = "#FFFFFF";
        initTitleLayout("个人资料");
        mModifyPwdView = findViewById(R.id.modify_pwd);
        companyText = findViewById(R.id.tv_company);
        companyText.setText(JustSP.getInstance().getUserCoName());
        ((TextView) findViewById(R.id.tv_user_name)).setText(JustSP.getInstance().getUserName());
        mLoginOut = findViewById(R.id.login_out);
        // The version label puts the fixed version text on one line and the device ID on the next.
        setText(R.id.tv_version, "版本：3.1.1\n" + DeviceIDUtil.getDeviceId());
        // When both proName and proPwd are non-empty the session counts as a proxy login, so the
        // button is relabelled; the click still goes through showExitDialog.
        String proName = mSp.getJustSetting("proName");
        String proPwd = mSp.getJustSetting("proPwd");
        if (!StringUtil.isEmpty(proName) && !StringUtil.isEmpty(proPwd)) {
            mLoginOut.setText("退出代理登录");
        }

        initProxyLoginView();
    }

    /**
     * 代理登录
     */
    private void initProxyLoginView() {
        // The proxy login row is made visible only for company ID "1"; for any other company it
        // keeps its layout visibility. equals is called on the stored ID, so that value must be
        // non-null.
        if (JustSP.getInstance().getUserCoID().equals("1")) {
            LinearLayout proxyLoginLl = findViewById(R.id.proxy_login_ll);
            ViewEKt.setNewVisibility(proxyLoginLl, View.VISIBLE);
            proxyLoginLl.setOnClickListener(v -> startActivityWithAnim(new Intent(this, AppProxyLoginActivity.class)));
        }
    }

    @Override
    protected void initListener() {
        findViewById(R.id.tv_nichen).setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                JhtDialog.showTip(PersonInfoActivity.this, MapiConfig.URL_ROOT);
                // Returning false leaves the long press unconsumed.
                return false;
            }
        });
        mModifyPwdView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Phone login is chosen only when isAccountLoginMode equals "false", ignoring
                // case; an empty value or any other value counts as account mode.
                String isAcount = mSp.getJustSetting("isAccountLoginMode");
                String phone = "";
                boolean isPhoneLogin = false; // 非账号登录模式即手机号登录
                if (!StringUtil.isEmpty(isAcount) && isAcount.equalsIgnoreCase("false")) {
                    isPhoneLogin = true;
                }
                if (isPhoneLogin) {
                    phone = mSp.getJustSetting("login_mobile");
                    if (StringUtil.isPhoneNum(phone)) {
                        // Masks the middle digits, e.g. "13812345678" gives "138" + "*****" +
                        // "678"; numbers that isPhoneNum rejects are passed on unmasked.
                        phone = phone.substring(0, 3) + "*****" + phone.substring(8, phone.length());
                    }
                } else {
                    // In account mode the phone comes from the "mobile" key of the stored
                    // ReturnValue JSON; if it is absent or empty, an empty string is sent.
                    String returnValue = mSp.getJustSetting("ReturnValue");
                    if (!StringUtil.isEmpty(returnValue)) {
                        JSONObject mobileObj = JSONObject.parseObject(returnValue);
                        if (mobileObj != null && mobileObj.containsKey("mobile") && !StringUtil.isEmpty(mobileObj.getString("mobile"))) {
                            phone = mobileObj.getString("mobile");
                        }
                    }
                }

                Intent intent = new Intent(PersonInfoActivity.this, com.tortarel.juhuotong.ui.mine.activity.ModifyPwdActivity.class);
                intent.putExtra("PAGE_ORIGIN", ModifyPwdActivity.PAGE_OROGIN.PERSONINFO);
                intent.putExtra("USER_PHONE", phone);
                startActivityWithAnim(intent);
            }
        });
        mLoginOut.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showExitDialog(); // 退出
            }
        });

        findViewById(R.id.top_title).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clickCount++;
                if (clickCount == 8) {
                    clickCount = 0;
                    Intent intent = new Intent(PersonInfoActivity.this, EggActivity.class);
                    startActivityAni(intent);
                }
            }
        });
        findViewById(R.id.user_agreement_tv).setOnClickListener(v -> {
            Intent intent = WebViewUtil.getWebIntent(this, "服务协议", "https://help.example/docs/share/9d55629a-e66a-40e7-87af-eba1cf83a81d");
            startActivityWithAnim(intent);
        });
        findViewById(R.id.privacy_agreement_tv).setOnClickListener(v -> {
            Intent intent = WebViewUtil.getWebIntent(this, "隐私协议", "https://help.example/docs/share/55953200-0c71-4c7b-a702-0f73b5eaf013?# 《隐私保护协议》");
            startActivityWithAnim(intent);
        });
        // preventMultipoint is applied to the click stream, and the subscription is bound to this
        // activity through getAutoDispose.
        RxView.clicks(findViewById(R.id.account_cancel_ll)).compose(RxJavaCompose.preventMultipoint()).to(RxJavaCompose.getAutoDispose(this)).subscribe(new Consumer<Unit>() {
            @Override
            public void accept(Unit unit) throws Throwable {
                AccountCancelActivity.startActivity(PersonInfoActivity.this);
            }
        });

    }

    public void showExitDialog() {
        JhtDialog.showConfirm(this, "是否退出当前账号？", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LoginUtil.loginOut(PersonInfoActivity.this);
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any request with result code 7 is handled as a scan, whatever the request code, and its
        // payload is read from the "text" extra.
        if (resultCode == 7) {
            String text = data.getStringExtra("text");
            JSONObject jsonObj = null;
            // A parse failure is ignored, so jsonObj stays null and the code falls through to the
            // "scan the switch-company QR code" toast.
            try {
                jsonObj = JSONObject.parseObject(text);
            } catch (Exception e) {

            }
            // Only payloads whose type is "bind" go on. The dialog names the current company from
            // mSp and the new one from co_name. Its first listener does nothing, and the second
            // sends the raw scanned text to bind.
            if (jsonObj != null && jsonObj.containsKey("type") && jsonObj.getString("type").equals("bind")) {
                JhtDialog.showConfirm(this, "原公司【" + mSp.getUserCoName() + "】解除绑定，绑定到新公司【" + jsonObj.getString("co_name") + "】，请谨慎操作",
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {

                            }
                        }, new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                bind(text);
                            }
                        });

            } else showToast("请扫描切换公司二维码");
        }
    }

    /**
     * Sends the scanned text unchanged as the only ScanCode argument. On success it closes the
     * progress and logs out; on failure it closes the progress and shows the server message.
     */
    private void bind(String data) {
        List<Object> list = new ArrayList<>();
        list.add(data);
        showProgress();
        NetHelper.post("/app/scm/SC/StoreSc.aspx#isAllowReturnValue=true",
                "ScanCode", list, new RequestCallBack() {
                    @Override
                    public void onSuccess(Object o, String msg) {
                        dismissProgress();
                        showToast("绑定成功，请重新登录");
                        LoginUtil.loginOut(PersonInfoActivity.this);
                    }

                    @Override
                    public void onFailure(int errorCode, String msg) {
                        dismissProgress();
                        JhtDialog.showError(PersonInfoActivity.this, msg);
                    }
                });

    }
}
