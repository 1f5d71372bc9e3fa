/*
 * Lets a user request a verification code and register from the same screen. The code button
 * validates the number and posts it. A success answer starts a 60-second countdown that keeps the
 * button disabled. The register button is enabled by a watcher once the mobile and code are
 * filled, and it also requires the agreement checkbox. It fills in defaults for the company name
 * and nickname and posts a freshly generated password. After the user confirms the success popup,
 * that password and the mobile number go back to the caller, and the countdown subscription is
 * disposed when the activity is destroyed.
 */
package com.tortarel.juhuotong.ui.loginNew;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.example.purchaselibrary.BaseActivity;
import com.tortarel.JustErp.lib.logic.config.AppConfig;
import com.tortarel.JustErp.lib.logic.config.MapiConfig;
import com.tortarel.JustErp.lib.logic.storage.internet.okhttp.NetHelper;
import com.tortarel.JustErp.lib.logic.storage.internet.okhttp.RequestCallBack;
import com.tortarel.JustErp.lib.logic.storage.sharedpreference.JustSP;
import com.tortarel.JustErp.lib.logic.util.DialogJst;
import com.tortarel.JustErp.lib.logic.util.ErrorInfoUtil;
import com.tortarel.JustErp.lib.style.view.JhtDialog;
import com.tortarel.JustErp.lib.utils.DebugLog;
import com.tortarel.JustErp.lib.utils.FloatTextWatcher;
import com.tortarel.JustErp.lib.utils.OtherUtils;
import com.tortarel.JustErp.lib.utils.StringUtil;
import com.tortarel.JustErp.lib.utils.XUtil;
import com.tortarel.jht.midappfeaturesmodule.utils.WebViewUtil;
import com.tortarel.juhuotong.R;
import com.tortarel.juhuotong.model.OnCommitListener;
import com.tortarel.juhuotong.ui.home.model.MenuGroupModel;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.disposables.Disposable;
import io.reactivex.rxjava3.schedulers.Schedulers;

import org.xutils.common.Callback;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

/**
 * One-screen registration using mobile, code and an optional company name. The password is generated
 * for each registration, not user input.
 */
public class RegisterNewActivity extends BaseActivity {


    private EditText mCompanyNameEdit, mMobileEdit, mCodeEdit;
    private TextView mRegisterBtn, mCodeBtn;
    private CheckBox mCheckBox;
    /**
     * Written on each register tap and read by doRegisterSuccess; it is null until the first tap.
     */
    private String mPassword;
    /**
     * The current countdown subscription. Each successful code request replaces it, and onDestroy
     * disposes it.
     */
    private Disposable mCountDown;

    private static String generatePassword() {
        // The alphabet has 56 characters: all letters and digits except I, O, l, o, 0 and 1.
        String chars = "ABCDEFGHJKLMNPQRSTUVWXYZabcdefghijkmnpqrstuvwxyz23456789";
        SecureRandom random = new SecureRandom();
        StringBuilder sb = new StringBuilder();
        // Each of the 16 positions is an independent, uniform pick from the 56 characters, giving
        // 56 to the 16th power possible passwords.
        for (int i = 0; i < 16; i++) sb.append(chars.charAt(random.nextInt(chars.length())));
        return sb.toString();
    }

    @Override
    protected void onDestroy() {
        // Stops the interval so it no longer writes to the button after the activity is destroyed.
        if (mCountDown != null) mCountDown.dispose();
        super.onDestroy();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register_new);
        initView();
    }

    private void initView() {
        initTitleLayout("");
        String mobile = getIntent().getStringExtra("mobile");

        mMobileEdit = (EditText) findViewById(R.id.ed_mobile);
        mCodeEdit = (EditText) findViewById(R.id.ed_code);
        mRegisterBtn = (TextView) findViewById(R.id.btn_get_code);
        mCodeBtn = (TextView) findViewById(R.id.btn_code);
        mCompanyNameEdit = (EditText) findViewById(R.id.ed_company_name);

        // A mobile passed in by the caller fills the field and moves focus straight to the code.
        if (StringUtil.isNotEmpty(mobile)) {
            mMobileEdit.setText(mobile);
            mCodeEdit.requestFocus();
        }


        // The company name has no watcher because it is optional; only the mobile and code gate
        // the register button.
        mMobileEdit.addTextChangedListener(watcher);
        mCodeEdit.addTextChangedListener(watcher);
        // setRawInputType switches the keyboard to digits without adding a numeric filter on what
        // can be entered.
        mCodeEdit.setRawInputType(InputType.TYPE_CLASS_NUMBER);

        mRegisterBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                registerPost();
            }
        });
        mRegisterBtn.setClickable(false);

        mCodeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getRegisterCode();
            }
        });

        mCheckBox = (CheckBox) findViewById(R.id.checkbox);
        // The agreement tick is read from and written back to a persisted setting under
        // isCheckLoginAgreement, so it carries over to later launches.
        mCheckBox.setChecked(JustSP.getInstance().getJustSettingBoolean("isCheckLoginAgreement", false));
        mCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                JustSP.getInstance().addJustSettingBoolean("isCheckLoginAgreement", isChecked);
            }
        });
    }


    /**
     * 注册
     */
    private void registerPost() {
        String phoneId = getMobile();
        String code = mCodeEdit.getText().toString();
        // An empty mobile or code returns without any message; the watcher normally keeps the
        // button from being tapped in that state.
        if (StringUtil.isEmpty(phoneId) || StringUtil.isEmpty(code)) return;

        // Nothing is sent until the agreement box is ticked; a toast prompts the user instead.
        if (!mCheckBox.isChecked()) {
            showToast("请阅读并勾选服务协议和隐私政策");
            return;
        }

        String compnayName = mCompanyNameEdit.getText().toString();
        // An empty company name is replaced by a fixed prefix followed by the phone number.
        if (StringUtil.isEmpty(compnayName))
            compnayName = "聚货通" + phoneId;
        // A number longer than 11 characters is cut to its first 10 for the nickname. For example,
        // the 12-character "861381234567" becomes "8613812345", while an 11-digit number is used
        // whole.
        String manager = phoneId.length() > 11 ? phoneId.substring(0, 10) : phoneId;
        // Kept in mPassword so doRegisterSuccess hands back the password sent here.
        String password = generatePassword();
        // Overwritten on every tap, including taps the server later rejects, so it always holds
        // the most recently sent password.
        mPassword = password;

        Map<String, String> params = new HashMap<>();
        params.put("company_name", compnayName);
        params.put("user_nick", manager);
        params.put("login_id", phoneId);
        params.put("verify_code", code);
        params.put("password", password);
        params.put("type", AppConfig.r_type);
        params.put("coid", AppConfig.r_coid);
        params.put("channel", "jht");

        //设置注册UA
        String ua = OtherUtils.getUserAgent(null).replace("Android", "JustErp Android");
        // This is the same user-agent rewrite as in the code request: every "Android" gets the app
        // prefix, and if there is none, the suffix is appended with no space.
        if (ua.indexOf("JustErp Android") < 0) {//如果没有包含则拼接
            ua += "Jht Android";
        }
        Map<String, String> headerMap = new HashMap<>();
        headerMap.put("User-Agent", ua);

        showProgress();
        // Uses the same registration endpoint and parameters as the detailed registration form;
        // only the password and the defaults differ.
        XUtil.Post(MapiConfig.URL_ROOT + "/mobile/api.aspx?from=Android&method=user.register", headerMap, params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                DebugLog.i("result=" + result);
                dismissProgress();
                JSONObject json = JSONObject.parseObject(result);
                // An err_code above zero is a rejection shown with the server's message; anything
                // else is treated as success.
                int err_code = json.getInteger("err_code");
                if (err_code > 0) {
                    String err_message = json.getString("err_message");
                    JhtDialog.showError(RegisterNewActivity.this, err_message);
                } else {
                    showToast("注册成功");
                    showRegisterSuccessDialog();
                    String coid = json.getJSONObject("data").getString("co_id");
                    // Reports the new co_id with the space-stripped mobile. The popup shown above
                    // is delayed, so this post goes out first.
                    recordRegisterInvite(phoneId, coid);

                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                DebugLog.i("error=" + ex.getMessage());
                // Transport failures show a fixed connection message rather than the exception
                // text.
                DialogJst.showError(RegisterNewActivity.this, "连接到服务器失败！", ErrorInfoUtil.LEVEL_FATAL);
            }

            @Override
            public void onCancelled(CancelledException cex) {

            }

            @Override
            public void onFinished() {
                dismissProgress();
            }
        });
    }

    /**
     * 记录注册成功
     */
    private void recordRegisterInvite(String mobile, String coid) {

        // The single list element is the JSON object serialized as a string.
        List<Object> list = new ArrayList<>();
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("coId", coid);
        jsonObject.put("mobile", mobile);
        jsonObject.put("source", "app");
        list.add(jsonObject.toJSONString());

        // Both callbacks are empty, so a failed record is silent and does not affect registration.
        NetHelper.post("/jht/webapi/login.aspx",
                "RecordRegisterInvite",
                list,
                new RequestCallBack<ArrayList<MenuGroupModel>>() {

                    @Override
                    public void onSuccess(ArrayList<MenuGroupModel> data, String message) {

                    }

                    @Override
                    public void onFailure(int code, String message) {

                    }


                });
    }

    private void doRegisterSuccess() {
        Intent data = new Intent();
        // Hands back the generated password, which the user never saw, together with the mobile
        // read again from the field.
        data.putExtra("pwd", mPassword);
        data.putExtra("mobile", getMobile());
        setResult(RESULT_OK, data);
        finish();
    }


    private void showRegisterSuccessDialog() {
        hideIme();
        // The keyboard is hidden first, and the popup is shown 300 ms later on the main thread.
        // Confirming it dismisses the popup and then finishes with the result.
        mRegisterBtn.postDelayed(new Runnable() {
            @Override
            public void run() {
                RegisterSuccessPopu popu = new RegisterSuccessPopu(RegisterNewActivity.this, new OnCommitListener() {
                    @Override
                    public void onCommit(Object obj, String values) {
                        RegisterSuccessPopu popu = (RegisterSuccessPopu) obj;
                        popu.dismiss();

                        doRegisterSuccess();
                    }
                });
                popu.show();
            }
        }, 300);
    }

    /**
     * Enables the register button only when both the mobile and code fields are non-empty; the
     * company name and checkbox are checked only on tap.
     */
    FloatTextWatcher watcher = new FloatTextWatcher(100, 100) {
        @Override
        public void afterTextChanged(Editable s) {
            super.afterTextChanged(s);
            String mobile = mMobileEdit.getText().toString();
            String code = mCodeEdit.getText().toString();

            boolean canClick = !StringUtil.isEmpty(mobile) && !StringUtil.isEmpty(code);
            mRegisterBtn.setClickable(canClick);
            mRegisterBtn.setAlpha(canClick ? 1f : 0.4f);
        }
    };


    private String getMobile() {
        // Removes spaces only; for example, "138 1234 5678" becomes "13812345678". Other
        // separators stay in place.
        return mMobileEdit.getText().toString().replace(" ", "");
    }

    /**
     * 获取注册验证码
     */
    private void getRegisterCode() {
        String mobile = getMobile();
        if (StringUtil.isEmpty(mobile)) {
            showToast("请输入手机号码");
            return;
        }
        // Empty and badly formed numbers get separate toasts, and no request is sent for either.
        if (!StringUtil.isMobile(mobile)) {
            showToast("请输入正确的手机号码");
            return;
        }

        String ua = OtherUtils.getUserAgent(null).replace("Android", "JustErp Android");
        if (ua.indexOf("JustErp Android") < 0) {//如果没有包含则拼接
            ua += "Jht Android";
        }

        Map<String, String> params = new HashMap<>();
        params.put("login_id", mobile);
        params.put("channel", "jht");
        Map<String, String> headerMap = new HashMap<>();
        headerMap.put("User-Agent", ua);

        showProgress();
        // The code request carries just login_id and channel, with the same rewritten user-agent
        // header as registration.
        XUtil.Post(MapiConfig.URL_ROOT + MapiConfig.URL_CODE, headerMap, params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                DebugLog.i("result=" + result);
                dismissProgress();
                JSONObject json = JSONObject.parseObject(result);
                int err_code = json.getInteger("err_code");
                if (err_code > 0) {
                    String err_message = json.getString("err_message");
                    JhtDialog.showError(RegisterNewActivity.this, err_message);
                } else {
                    // 1 starts the countdown, 0 shows a send failure and 2 reports a repeated
                    // request. Any other value does nothing and leaves the code button usable.
                    int succeed = json.getInteger("succeed");
                    switch (succeed) {
                        case 0: {
                            JhtDialog.showError(RegisterNewActivity.this, "发送失败！");
                            break;
                        }
                        case 1: {
                            showToast("发送成功！");
                            startCountDown();
                            break;
                        }
                        case 2: {
                            showToast("请不要重复请求！");
                            break;
                        }
                    }
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // Unlike registration, a failed code request shows the exception's own message.
                JhtDialog.showError(RegisterNewActivity.this, ex.getMessage());
            }

            @Override
            public void onCancelled(CancelledException cex) {

            }

            @Override
            public void onFinished() {
                dismissProgress();
            }
        });
    }

    /**
     * Length of the countdown in seconds; startCountDown emits TIME + 1 ticks so the display
     * reaches zero.
     */
    long TIME = 60;

    private void startCountDown() {
        mCodeBtn.setClickable(false);
        // Disposing any earlier countdown keeps two intervals from writing to the same button.
        if (mCountDown != null) mCountDown.dispose();
        // Emits 0 through 60, the first one immediately and then one per second, on the io
        // scheduler; results are observed on the main thread so the button can be updated. The
        // button shows "60s" down to "0s".
        mCountDown = Observable.intervalRange(0, TIME + 1, 0, 1000, TimeUnit.MILLISECONDS, Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe((Long s) -> {
                    long dt = TIME - s;
                    mCodeBtn.setText(dt + "s");
                    // At the last tick (s = 60, dt = 0), the "0s" label is replaced by the retry
                    // text and the button becomes clickable again.
                    if (dt == 0) {
                        mCodeBtn.setClickable(true);
                        mCodeBtn.setText("重新获取");
                    }
                });
    }

    public void onCLick(View view) {
        Intent intent = null;
        // The page is chosen by the tapped view's tag, which must be a String.
        switch ((String) view.getTag()) {
            case "服务协议": {
                intent = WebViewUtil.getWebIntent(this, "服务协议", "https://docs.vendor.example/docs/share/9d55629a-e66a-40e7-87af-eba1cf83a81d");
                break;
            }
            case "隐私协议": {
                intent = WebViewUtil.getWebIntent(this, "隐私协议", "https://docs.vendor.example/docs/share/55953200-0c71-4c7b-a702-0f73b5eaf013?# 《隐私保护协议》");
                break;
            }
        }
        // A tag matching neither agreement title starts nothing.
        if (intent != null) startActivity(intent);
    }
}
