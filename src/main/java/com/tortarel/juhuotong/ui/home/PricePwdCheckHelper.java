/*
 * Gates an action behind a modify-price password that is fetched from the server and then asked
 * for in an input dialog. A shared instance keeps a three-step state: noCheckedPwd fetches the
 * rule, needCheckPwd goes straight to the dialog, and hasChecked succeeds at once, so once a check
 * passes later calls are not prompted again. clear() resets that state so the rule is fetched
 * again, and destory() drops the instance so getInstance() builds a fresh one.
 */
package com.tortarel.juhuotong.ui.home;

import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.alibaba.fastjson.JSONObject;
import com.tortarel.JustErp.lib.logic.BaseActivity;
import com.tortarel.JustErp.lib.logic.storage.internet.okhttp.NetHelper;
import com.tortarel.JustErp.lib.logic.storage.internet.okhttp.RequestCallBack;
import com.tortarel.JustErp.lib.logic.util.DialogJst;
import com.tortarel.JustErp.lib.logic.util.ErrorInfoUtil;
import com.tortarel.JustErp.lib.style.view.JhtDialog;
import com.tortarel.JustErp.lib.utils.StringUtil;

import java.util.ArrayList;

public class PricePwdCheckHelper {
    private static PricePwdCheckHelper pricePwdCheckHelper;
    private CheckPwdEnum checkPwdEnum = CheckPwdEnum.noCheckedPwd;
    /**
     * Holds the dialog most recently built by check(); the sure-click listener reads this field at
     * click time to get the input field.
     */
    JhtDialog jhtDialog;
    /**
     * Filled from the server rule in loadPriceRule and compared exactly, case-sensitively, with
     * the typed text.
     */
    private String password;

    enum CheckPwdEnum {
        noCheckedPwd,
        needCheckPwd,
        hasChecked,
    }

    private PricePwdCheckHelper() {
    }

    public static PricePwdCheckHelper getInstance() {
        if (pricePwdCheckHelper == null)
            pricePwdCheckHelper = new PricePwdCheckHelper();
        return pricePwdCheckHelper;
    }

    /**
     * Resets to noCheckedPwd, so the next checkPwd call fetches the rule again instead of reusing
     * a passed check.
     */
    public void clear() {
        checkPwdEnum = CheckPwdEnum.noCheckedPwd;
        password = "";
    }

    public void destory() {
        pricePwdCheckHelper = null;
    }

    public void checkPwd(BaseActivity activity, ViewGroup dimView, final OnCheckPwdSuccessListener onCheckPwdSuccessListener) {
        switch (checkPwdEnum) {
            case noCheckedPwd:
                loadPriceRule(activity, dimView, onCheckPwdSuccessListener);
                break;
            case needCheckPwd:
                check(activity, dimView, onCheckPwdSuccessListener);
                break;
            case hasChecked:
                onCheckPwdSuccessListener.onCheckPwdSuccess();
                break;
        }
    }

    private void loadPriceRule(final BaseActivity activity, final ViewGroup dimView, final OnCheckPwdSuccessListener onCheckPwdSuccessListener) {
        ArrayList<Object> reqArray = new ArrayList<>();

        activity.showProgress();
        // On failure the state stays noCheckedPwd and neither listener method is called, so the
        // caller only sees the error dialog.
        NetHelper.getInstance().post("/jht/webapi/item.aspx#isAllowReturnValue=true", "GetCheckoutRule", reqArray, new RequestCallBack<String>() {
            @Override
            public void onSuccess(String content, String serverTime) {
                activity.dismissProgress();
                // Empty content, an empty password or modify_price_enable false all fall through
                // to a pass and set hasChecked, so the rule is not fetched again until clear().
                if (!StringUtil.isEmpty(content)) {
                    Object object = JSONObject.parse(content);
                    // The content is first parsed generically, and its string form is then parsed
                    // as an object to read the two fields.
                    JSONObject jsonObject = JSONObject.parseObject(object.toString());
                    password = StringUtil.getString(jsonObject, "modify_price_password", "");
                    boolean isEnable = StringUtil.getBooleanValue(jsonObject, "modify_price_enable",
                            false);
                    if (!StringUtil.isEmpty(password) && isEnable) {
                        //提示输入密码
                        check(activity, dimView, onCheckPwdSuccessListener);
                        return;
                    }
                }

                //过
                checkPwdEnum = CheckPwdEnum.hasChecked;
                onCheckPwdSuccessListener.onCheckPwdSuccess();
            }

            @Override
            public void onFailure(int errorCode, String msg) {
                activity.dismissProgress();
                DialogJst.showError(activity, msg, ErrorInfoUtil.LEVEL_ERROR);
            }
        });
    }

    private void check(final BaseActivity activity, ViewGroup dimView, final OnCheckPwdSuccessListener onCheckPwdSuccessListener) {
        jhtDialog = new JhtDialog(activity)
                .setType(JhtDialog.TYPE.INPUT)
                .setInputType(JhtDialog.INPUT_TYPE.TEXT)
                .setOnSureClickListener(new JhtDialog.OnClickListener() {
                    @Override
                    public void onClick(View view, Dialog dialog) {
                        EditText editText = jhtDialog.getInputEdit();

                        String text = editText.getText().toString();
                        // Empty input only shows a toast; neither listener method is called.
                        if (!StringUtil.isEmpty(text)) {
                            // A wrong entry sets needCheckPwd and reports failure but does not
                            // dismiss the dialog here, so the user can retry. Later checkPwd calls
                            // skip the fetch and go straight to a new dialog.
                            if (password.equals(text)) {
                                //密码校验成功,不需要校验了
                                checkPwdEnum = CheckPwdEnum.hasChecked;
                                onCheckPwdSuccessListener.onCheckPwdSuccess();

                                activity.hideInputSoft(editText);
                                jhtDialog.dismiss();
                            } else {
                                checkPwdEnum = CheckPwdEnum.needCheckPwd;
                                activity.showToast("密码错误");
                                onCheckPwdSuccessListener.onCheckPwdFail();
                            }
                        } else {
                            activity.showToast("请输入密码");
                        }
                    }
                }, false)
                .setOnCancelClickListener(new View.OnClickListener() {
                    // Cancelling reports failure without changing the state, so after a cancelled
                    // first check the next call fetches the rule again.
                    @Override
                    public void onClick(View v) {
                        //密码校验失败
                        onCheckPwdSuccessListener.onCheckPwdFail();
                    }
                })
                .setTitle("验证改价密码")
                .setHint("请输入改价密码");
        jhtDialog.showIme(JhtDialog.INPUT_TYPE.TEXT);
    }

    public interface OnCheckPwdSuccessListener {
        void onCheckPwdSuccess();

        void onCheckPwdFail();
    }

}
