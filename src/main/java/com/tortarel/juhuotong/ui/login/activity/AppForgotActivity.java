/*
 * Handles the password-reset screen: requests a verification code by SMS for a mobile number, then
 * submits the number, code and new password. Both requests are form POSTs through XUtil with a
 * custom User-Agent built in initValue. Their JSON replies are read for err_code, err_message and
 * succeed. A Timer ticks once a second on the UI thread to show the remaining wait on the code
 * button, and recLen, shared by the timer and the callbacks, decides when the button becomes
 * usable again. Setting recLen to -1 from any callback ends the countdown at the next tick.
 * onDestroy cancels the timer.
 */
package com.tortarel.juhuotong.ui.login.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.tortarel.JustErp.lib.logic.BaseActivity;
import com.tortarel.JustErp.lib.logic.config.MapiConfig;
import com.tortarel.JustErp.lib.logic.util.DialogJst;
import com.tortarel.JustErp.lib.logic.util.ErrorInfoUtil;
import com.tortarel.JustErp.lib.style.view.CountDownButton;
import com.tortarel.JustErp.lib.utils.DebugLog;
import com.tortarel.JustErp.lib.utils.OtherUtils;
import com.tortarel.JustErp.lib.utils.PasswordUtil;
import com.tortarel.JustErp.lib.utils.StringUtil;
import com.tortarel.JustErp.lib.utils.XUtil;
import com.tortarel.juhuotong.R;

import org.xutils.common.Callback;

import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

public class AppForgotActivity extends BaseActivity {
    EditText forgotActivityEditUsername;
    CountDownButton forgotActivityBtnYzm;
    EditText forgotActivityEditPassword;
    ImageView forgotActivityImageSee;
    Button forgotActivityBtnConfirm;
    EditText reg_code;
    private View backBtn;
    private TextView titleTxt;
    /**
     * Whether the password is currently shown as plain text; toggled by the eye icon.
     */
    private boolean see = false;
    /**
     * Created anew for each code request and cancelled when the countdown reaches zero or the
     * activity is destroyed.
     */
    private Timer timer = null;
    /**
     * Seconds left before another code can be requested; a callback sets it to -1 to end the
     * countdown early.
     */
    private int recLen = 300;
    private String userAgent = "";


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_app_forgot);
        initComponse();
        initValue();

    }

    private void initComponse() {
        forgotActivityEditUsername = (EditText) findViewById(R.id.forgot_activity_edit_username);
        forgotActivityBtnYzm = (CountDownButton) findViewById(R.id.forgot_activity_btn_yzm);
        forgotActivityEditPassword = (EditText) findViewById(R.id.forgot_activity_edit_password);
        forgotActivityImageSee = (ImageView) findViewById(R.id.forgot_activity_image_see);
        forgotActivityBtnConfirm = (Button) findViewById(R.id.forgot_activity_btn_confirm);
        reg_code = (EditText) findViewById(R.id.forgot_activity_send_code);

        backBtn = (View)findViewById(R.id.top_back_btn);
        titleTxt = (TextView)findViewById(R.id.top_title);
        // The CountDownButton's own total of 60000 ms applies only when start() is called through
        // sendConfirmcode.
        forgotActivityBtnYzm.setTotalTime(60000);
        forgotActivityBtnYzm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendConfirmcode();
            }
        });

        backBtn.setOnClickListener(btnClick);
        // A View keeps only one click listener, so from here on taps on the code button go to
        // btnClick, replacing the listener set just above.
        forgotActivityBtnYzm.setOnClickListener(btnClick);
        forgotActivityBtnConfirm.setOnClickListener(btnClick);
        forgotActivityImageSee.setOnClickListener(btnClick);
    }

    private void initValue() {
        initTitleLayout("找回密码");
        // Marks the client in the User-Agent: each "Android" becomes "JustErp Android", and if the
        // source string has no "Android" the marker is appended with no separating space.
        userAgent = OtherUtils.getUserAgent(null).replace("Android", "JustErp Android");
        if (userAgent.indexOf("JustErp Android") < 0) {
            userAgent += "JustErp Android";
        }
        forgotActivityEditPassword.setImeOptions(EditorInfo.IME_ACTION_DONE);
        // The keyboard's Done key submits the form like the confirm button; returning false leaves
        // the event unconsumed, so default handling still runs.
        forgotActivityEditPassword.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    forgotActivityBtnConfirmPost();
                }
                return false;
            }
        });

    }

    /**
     * One listener serves all four controls and tells them apart by comparing the clicked view.
     */
    View.OnClickListener btnClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v == forgotActivityBtnYzm) {
                String userName = forgotActivityEditUsername.getText().toString();
                // Only a number that passes the mobile check gets a code request; anything else
                // just shows a toast.
                if (StringUtil.isMobile(userName)) {
                    // Made unclickable until the countdown ends, to stop repeat requests.
                    forgotActivityBtnYzm.setClickable(false);
                    Map<String, String> para = new HashMap<>();
                    para.put("login_id", userName);
                    para.put("type", "reset");
                    Map<String, String> headers = new HashMap<>();
                    headers.put("User-Agent", userAgent);
                    showProgress();
                    XUtil.Post(MapiConfig.URL_ROOT + MapiConfig.URL_CODE, headers, para, new Callback.CommonCallback<String>() {
                        @Override
                        public void onSuccess(String result) {
                            dismissProgress();
                            JSONObject data = JSONObject.parseObject(result);
                            // A positive err_code is a server error shown with its message.
                            // Otherwise succeed is read: 0 means sending failed, 1 means sent, 2
                            // means a repeated request. Setting recLen to -1 in the error cases
                            // unlocks the button on the next tick.
                            if (data.getInteger("err_code") > 0) {
                                String info = data.getString("err_message");
                                DialogJst.showError(AppForgotActivity.this, info, ErrorInfoUtil.LEVEL_ERROR);
                                recLen = -1;
                            } else {
                                int code = data.getInteger("succeed");
                                switch (code) {
                                    case 0:
                                        DialogJst.showError(AppForgotActivity.this, "发送失败！", ErrorInfoUtil.LEVEL_ERROR);
                                        recLen = -1;
                                        break;
                                    case 1:
                                        DialogJst.showError(AppForgotActivity.this, "发送成功！", ErrorInfoUtil.LEVEL_INFO);
                                        break;
                                    case 2:
                                        DialogJst.showError(AppForgotActivity.this, "请不要重复请求！", ErrorInfoUtil.LEVEL_ERROR);
                                        recLen = -1;
                                        break;
                                }
                            }
                        }

                        @Override
                        public void onError(Throwable ex, boolean isOnCallback) {
                            dismissProgress();
                            // A network failure also ends the countdown so the user can retry at
                            // once.
                            recLen = -1;
                            DialogJst.showError(AppForgotActivity.this, ex.getMessage(), ErrorInfoUtil.LEVEL_FATAL);
                        }

                        @Override
                        public void onCancelled(CancelledException cex) {

                        }

                        @Override
                        public void onFinished() {
                            dismissProgress();
                        }
                    });

                    // Runs right after the request is posted, not when it returns, so the
                    // countdown always starts at 300. A callback that sets -1 later still wins,
                    // because the next tick reads the current value.
                    recLen = 300;
                    // Timer threads may not touch views, so each tick posts its work to the UI
                    // thread.
                    final TimerTask task = new TimerTask() {
                        @Override
                        public void run() {
                            AppForgotActivity.this.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    recLen--;
                                    forgotActivityBtnYzm.setText("剩余" + recLen + "秒");
                                    // With recLen at -1 the next tick makes it -2, which passes
                                    // this check, so the timer stops and the button is restored.
                                    if (recLen <= 0) {
                                        timer.cancel();
                                        forgotActivityBtnYzm.setText("获取验证码");
                                        forgotActivityBtnYzm.setClickable(true);
                                    }
                                }
                            });
                        }
                    };

                    timer = new Timer();
                    // The first tick runs with no delay, so the label reads 299 seconds straight
                    // away, then drops by one each second.
                    timer.schedule(task, 0, 1000);
                } else {
                    showToast("请输入正确的手机号！");
                }
            } else if (v == backBtn) {
                finish();
                overridePendingTransition(R.anim.anim_from_left, R.anim.anim_to_right);
            } else if (v == forgotActivityBtnConfirm) {
                forgotActivityBtnConfirmPost();
            } else if (v == forgotActivityImageSee) {
                // HideReturnsTransformationMethod shows the text as typed and
                // PasswordTransformationMethod masks it; the icon is swapped to match.
                see = !see;
                if (see) {
                    forgotActivityEditPassword.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                    forgotActivityImageSee.setImageResource(R.drawable.erp_login_see);
                } else {
                    forgotActivityEditPassword.setTransformationMethod(PasswordTransformationMethod.getInstance());
                    forgotActivityImageSee.setImageResource(R.drawable.erp_login_nosee);
                }
                try {
                    // Puts the cursor back at the end of the text after the display mode changes.
                    forgotActivityEditPassword.setSelection(forgotActivityEditPassword.length());
                } catch (Exception ex) {
                }
            }
        }
    };

    /**
     * Shared by the confirm button and the keyboard Done action.
     */
    private void forgotActivityBtnConfirmPost() {
        String userName = forgotActivityEditUsername.getText().toString();
        String vcode = reg_code.getText().toString();
        String pwd = forgotActivityEditPassword.getText().toString();
        // An empty login id, code or password stops here with a toast and sends nothing.
        if (StringUtil.isEmpty(userName) || StringUtil.isEmpty(vcode) || StringUtil.isEmpty(pwd)) {
            showToast("请填写完整后再提交!");
        } else {
            String volidatePwd = PasswordUtil.volidatePwd(pwd);
            // PasswordUtil returns "OK" for an accepted password and otherwise a message, which is
            // shown as the toast.
            if (!TextUtils.equals("OK", volidatePwd)) {
                showToast(volidatePwd);
                return;
            }
            Map<String, String> para = new HashMap<>();
            para.put("login_id", userName);
            para.put("verify_code", vcode);
            para.put("password", pwd);
            Map<String, String> headers = new HashMap<>();
            headers.put("User-Agent", userAgent);
            showProgress();
            XUtil.Post(MapiConfig.URL_ROOT + "/mobile/api.aspx?from=Android&method=user.resetPwd", headers, para, new Callback.CommonCallback<String>() {
                @Override
                public void onSuccess(String result) {
                    DebugLog.i("result=" + result);
                    dismissProgress();
                    JSONObject data = JSONObject.parseObject(result);
                    // Only a positive err_code is treated as failure; any other value counts as
                    // success and leads to the confirmation dialog.
                    if (data.getInteger("err_code") > 0) {
                        String info = data.getString("err_message");
                        DialogJst.showError(AppForgotActivity.this, info, ErrorInfoUtil.LEVEL_ERROR);
                    } else {
                        new AlertDialog.Builder(AppForgotActivity.this).setTitle("提示").setMessage("修改成功！").setPositiveButton("确定", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                                // The screen closes only when the user presses OK in the dialog.
                                AppForgotActivity.this.finish();
                                overridePendingTransition(R.anim.anim_to_left, R.anim.anim_from_right);
                            }

                        }).show();
                    }
                }

                @Override
                public void onError(Throwable ex, boolean isOnCallback) {
                    dismissProgress();
                    // Also clears recLen, which ends any running code countdown on its next tick.
                    recLen = -1;
                    DialogJst.showError(AppForgotActivity.this, ex.getMessage(), ErrorInfoUtil.LEVEL_FATAL);
                }

                @Override
                public void onCancelled(CancelledException cex) {

                }

                @Override
                public void onFinished() {
                    // onFinished runs after success or error, so the progress view is closed even
                    // where onSuccess did not reach its own dismiss.
                    dismissProgress();
                }
            });
        }
    }

    @Override
    protected void onDestroy() {
        // Stops the countdown so no further ticks post updates to this activity's views.
        if (timer != null) {
            timer.cancel();
        }
        super.onDestroy();
    }

    private void sendConfirmcode() {
        forgotActivityBtnYzm.start();
    }
}
