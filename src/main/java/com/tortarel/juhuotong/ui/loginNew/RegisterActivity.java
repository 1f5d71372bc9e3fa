/*
 * Collects a company name, a manager name and a password for a phone number and verification code
 * passed in through the launching intent, then submits all of it to the registration endpoint. The
 * three edit fields share one watcher, which enables the register button only when every field is
 * filled. A tap checks the password locally before anything is posted. On success, the new company
 * id is reported to a second endpoint without waiting for its answer, and a popup appears.
 * Confirming the popup returns the entered password to the caller as the activity result and
 * closes the screen.
 */
package com.tortarel.juhuotong.ui.loginNew;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.example.purchaselibrary.BaseActivity;
import com.tortarel.JustErp.lib.logic.config.AppConfig;
import com.tortarel.JustErp.lib.logic.config.MapiConfig;
import com.tortarel.JustErp.lib.logic.storage.internet.okhttp.NetHelper;
import com.tortarel.JustErp.lib.logic.storage.internet.okhttp.RequestCallBack;
import com.tortarel.JustErp.lib.logic.util.DialogJst;
import com.tortarel.JustErp.lib.logic.util.ErrorInfoUtil;
import com.tortarel.JustErp.lib.style.view.JhtDialog;
import com.tortarel.JustErp.lib.utils.DebugLog;
import com.tortarel.JustErp.lib.utils.FloatTextWatcher;
import com.tortarel.JustErp.lib.utils.OtherUtils;
import com.tortarel.JustErp.lib.utils.PasswordUtil;
import com.tortarel.JustErp.lib.utils.StringUtil;
import com.tortarel.JustErp.lib.utils.XUtil;
import com.tortarel.juhuotong.R;
import com.tortarel.juhuotong.model.OnCommitListener;
import com.tortarel.juhuotong.ui.home.model.MenuGroupModel;

import org.xutils.common.Callback;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class RegisterActivity extends BaseActivity {

    private EditText mCompanyNameEdit, mManagerNameEdit, mPwdEdit;
    private TextView mRegisterBtn;
    private View mErrorMsgLayout;
    private TextView mErrorMsgText;
    private String mobile,code;//手机号验证码-用于注册

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register_msg);
        initView();
    }

    private void initView() {
        initTitleLayout("");
        // Both extras come from the previous step. The mobile is only displayed here and is later
        // sent, with spaces removed, as login_id; the code is sent unchanged as verify_code.
        mobile = getIntent().getStringExtra("mobile");
        code = getIntent().getStringExtra("code");
        setText(R.id.tv_mobile,mobile);//手机号
        mErrorMsgLayout = findViewById(R.id.layout_error_message_2);
        mErrorMsgText = (TextView) findViewById(R.id.tv_error_message_2);

        mRegisterBtn = (TextView) findViewById(R.id.btn_get_code);
        mRegisterBtn.setClickable(false);
        mCompanyNameEdit = (EditText) findViewById(R.id.ed_company_name);
        mManagerNameEdit = (EditText) findViewById(R.id.ed_manager_name);
        mPwdEdit = (EditText) findViewById(R.id.ed_pwd);
        mCompanyNameEdit.addTextChangedListener(watcher);
        mManagerNameEdit.addTextChangedListener(watcher);
        mPwdEdit.addTextChangedListener(watcher);

        mRegisterBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                registerPost();
            }
        });
        mRegisterBtn.setClickable(false);
        // Dimmed to 40% opacity, the same disabled look the watcher uses; it stays this way until
        // the first text change in any field.
        mRegisterBtn.setAlpha(0.4f);

    }


    /**
     * 注册
     */
    private void registerPost() {
        // The company and manager names are sent untrimmed; only the password is trimmed.
        String compnayName = mCompanyNameEdit.getText().toString();
        String manager = mManagerNameEdit.getText().toString();
        String phoneId = mobile.replace(" ", "");
        String password = mPwdEdit.getText().toString().trim();
        // The helper returns the literal "OK" for an acceptable password. Any other string is
        // shown word for word as the error, the password field shakes, and no request is sent.
        String result = PasswordUtil.volidatePwd(password);
        if (!TextUtils.equals("OK", result)) {
            mErrorMsgLayout.setVisibility(View.VISIBLE);
            mErrorMsgText.setText(result);
            Animation shake = AnimationUtils.loadAnimation(this, R.anim.shake);
            mPwdEdit.startAnimation(shake);
            return;
        }

        // INVISIBLE rather than GONE keeps the error row's space, so the layout does not shift
        // when the error clears.
        mErrorMsgLayout.setVisibility(View.INVISIBLE);

        Map<String, String> params = new HashMap<>();
        params.put("company_name", compnayName);
        params.put("user_nick", manager);
        params.put("login_id", phoneId);
        params.put("verify_code", code);
        params.put("password", password);
        // type and coid come from app-wide configuration, not from user input.
        params.put("type", AppConfig.r_type);
        params.put("coid", AppConfig.r_coid);
        params.put("channel", "jht");

        //设置注册UA
        String ua = OtherUtils.getUserAgent(null).replace("Android", "JustErp Android");
        // Every "Android" in the base user agent gets the app prefix. If the text contains no
        // "Android", the fallback suffix is appended directly with no separating space.
        if (ua.indexOf("JustErp Android") < 0) {//如果没有包含则拼接
            ua += "Jht Android";
        }
        Map<String, String> headerMap = new HashMap<>();
        headerMap.put("User-Agent", ua);

        // The progress indicator is also hidden in onFinished, which xUtils calls after success,
        // error or cancellation.
        showProgress();
        XUtil.Post(MapiConfig.URL_ROOT + "/mobile/api.aspx?from=Android&method=user.register", headerMap, params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                DebugLog.i("result=" + result);
                dismissProgress();
                JSONObject json = JSONObject.parseObject(result);
                // An err_code above zero is a rejection and is shown with the server's message;
                // zero or a negative value counts as success.
                int err_code = json.getInteger("err_code");
                if (err_code > 0) {
                    String err_message = json.getString("err_message");
                    JhtDialog.showError(RegisterActivity.this, err_message);
                } else {
                    showToast("注册成功");
                    showRegisterSuccessDialog();
                    // The popup is only scheduled by the line above, so this record is posted
                    // immediately, using the space-stripped phone number and the co_id from the
                    // data object.
                    String coid = json.getJSONObject("data").getString("co_id");
                    recordRegisterInvite(phoneId, coid);
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                DebugLog.i("error=" + ex.getMessage());
                // Transport failures show a fixed connection message instead of the exception
                // text.
                DialogJst.showError(RegisterActivity.this, "连接到服务器失败！", ErrorInfoUtil.LEVEL_FATAL);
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

        // The payload is a one-element list holding the JSON object serialized as a string, not
        // the object itself.
        List<Object> list = new ArrayList<>();
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("coId", coid);
        jsonObject.put("mobile", mobile);
        jsonObject.put("source", "app");
        list.add(jsonObject.toJSONString());

        // Both callbacks are empty, so the result of this record never reaches the user or affects
        // the registration.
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
        // The field is read again rather than reusing the sent value; the two match as long as the
        // field was not edited after the tap.
        String password = mPwdEdit.getText().toString().trim();
        Intent data = new Intent();
        data.putExtra("pwd", password);
        setResult(RESULT_OK, data);
        finish();
    }


    private void showRegisterSuccessDialog() {
        // The keyboard is asked to hide first; the popup is then posted through the button's view
        // and shown on the main thread 300 ms later.
        hideIme();
        mRegisterBtn.postDelayed(new Runnable() {
            @Override
            public void run() {
                RegisterSuccessPopu popu = new RegisterSuccessPopu(RegisterActivity.this, new OnCommitListener() {
                    @Override
                    public void onCommit(Object obj, String values) {
                        // This cast relies on the popup passing itself as obj. The activity
                        // finishes only after the user confirms the popup.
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
     * Each change in any of the three fields re-checks all of them, not just the edited one.
     */
    FloatTextWatcher watcher = new FloatTextWatcher(100, 100) {
        @Override
        public void afterTextChanged(Editable s) {
            super.afterTextChanged(s);
            String companyName = mCompanyNameEdit.getText().toString();
            String managerName = mManagerNameEdit.getText().toString();
            // Only the password is trimmed, so a password made only of spaces keeps the button
            // disabled, while spaces alone still count as a company or manager name.
            String pwd = mPwdEdit.getText().toString().trim();

            boolean canClick = !StringUtil.isEmpty(companyName) && !StringUtil.isEmpty(managerName) && !StringUtil.isEmpty(pwd);
            mRegisterBtn.setClickable(canClick);
            mRegisterBtn.setAlpha(canClick ? 1f : 0.4f);
        }
    };
}
