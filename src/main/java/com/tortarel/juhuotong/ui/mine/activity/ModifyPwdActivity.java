/*
 * Runs a password change screen that is confirmed by an SMS verification code, and can be opened
 * with or without an already bound phone number. initView finds the views and attaches listeners,
 * and initData reads the phone number and origin page from the Intent. One shared TextWatcher
 * strips spaces and sets whether the submit button is enabled, and a focus listener shows each
 * password's check icon and error text. The submit click validates the fields in a fixed order,
 * posts a ModifyPassword request, and on success may post the new password on EventBus before
 * finishing.
 */
package com.tortarel.juhuotong.ui.mine.activity;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.tortarel.JustErp.lib.logic.storage.internet.okhttp.NetHelper;
import com.tortarel.JustErp.lib.logic.storage.internet.okhttp.RequestCallBack;
import com.tortarel.JustErp.lib.style.view.CountDownButton;
import com.tortarel.JustErp.lib.style.view.JhtDialog;
import com.tortarel.JustErp.lib.utils.PasswordUtil;
import com.tortarel.JustErp.lib.utils.StringUtil;
import com.tortarel.common_base.basemvp.baseabstract.BaseActivity;
import com.tortarel.common_base.basemvp.baseabstract.BasePresenter;
import com.tortarel.common_base.listener.OnMultiClickListener;
import com.tortarel.juhuotong.R;
import com.tortarel.juhuotong.model.UserModel;
import com.tortarel.juhuotong.util.PermissionUtil;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class ModifyPwdActivity extends BaseActivity {

    /**
     * Intent extra key for a phone number that is already bound; when it is non-empty, initData
     * locks the phone field.
     */
    public static final String USER_PHONE = "USER_PHONE";
    /**
     * Intent extra key for a PAGE_OROGIN value; initData reads it into mOrigin.
     */
    public static final String PAGE_ORIGIN = "PAGE_ORIGIN";

    public enum PAGE_OROGIN
    {
        Login,//登录页
        PERSONINFO,//我的页面
    }

    /**
     * initData overwrites this default with the Intent extra, which is null when the extra is
     * absent.
     */
    public PAGE_OROGIN mOrigin = PAGE_OROGIN.PERSONINFO;

    private CountDownButton mobileCode;
    private EditText mPhoneEdit;
    private EditText mValidateCodeEdit;
    private EditText newPwdEdit;
    private EditText newAgainPwdEdit;

    private ImageView mDeletePhoneImg;
    private ImageView mDeleteValidateImg;
    private ImageView newImg;
    private ImageView moreImg;

    private Button mSureBtn;

    private View mPhoneGroup;

    private ModifyPwdActivity.onFocusChangeTask onFocusChangeTask;

    private ImageView mPwdValidateImgOne;
    private ImageView mPwdValidateImgTwo;//密码校验状态

    private TextView mOneErrorTxtView;
    private TextView mTwoErrorTxtView;
    private String mBindUserPhone;//绑定的用户手机号

    /**
     * When true, both the submit click and the send-code click skip validateMobile, because the
     * phone field holds the fixed bound number.
     */
    private boolean mIsBindPhone = false;

    @Override
    protected void onCreate(Bundle savedInstanceStute) {
        // Assigned before super.onCreate so the value is already set when the base class's
        // onCreate runs.
        barColor = "#ffffff";
        super.onCreate(savedInstanceStute);
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        initTitleLayout("密码修改");
        mSureBtn = findViewById(R.id.btn_sure);
        mPhoneGroup = findViewById(R.id.phone_group);

        mPhoneEdit = findViewById(R.id.input_phone_edit);
        mDeletePhoneImg = findViewById(R.id.delete_phone);
        mValidateCodeEdit = findViewById(R.id.validate_edit);
        mDeleteValidateImg = findViewById(R.id.delete_validatecode);
        mobileCode = findViewById(R.id.btn_yzm);
        newPwdEdit = findViewById(R.id.ed_new);
        newAgainPwdEdit = findViewById(R.id.ed_new_again);
        newImg = findViewById(R.id.iv_new);
        moreImg = findViewById(R.id.iv_more);

        mOneErrorTxtView = findViewById(R.id.pwd_one_error_txtview);
        mTwoErrorTxtView = findViewById(R.id.pwd_two_error_txtview);
        // The tag on each eye icon is the EditText it toggles; onMultiClick uses a non-null tag to
        // tell these icons apart from the other clickable views.
        newImg.setTag(newPwdEdit);
        moreImg.setTag(newAgainPwdEdit);

        mPwdValidateImgOne = findViewById(R.id.pwd_tip_icon);
        mPwdValidateImgTwo = findViewById(R.id.confirm_pwd_tip_icon);

        mDeletePhoneImg.setOnClickListener(onMultiClickListener);
        mDeleteValidateImg.setOnClickListener(onMultiClickListener);
        mobileCode.setOnClickListener(onMultiClickListener);
        newImg.setOnClickListener(onMultiClickListener);
        moreImg.setOnClickListener(onMultiClickListener);

        initWatcherListener();
    }

    /**
     * 去除输入中的空格，并刷新提交按钮状态
     */
    TextWatcher  textWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            //s在输入前文本
        }
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            //s在输入后文本

            if(s.toString().contains(" ")){
                // Splitting on single spaces and joining the parts removes every space, including
                // leading or repeated ones.
                String[] parts = s.toString().split(" ");
                StringBuffer sb = new StringBuffer();
                for (int i = 0;i<parts.length;i++){
                    sb.append(parts[i]);
                }
                // 写回发生变化的那个输入框
                EditText target = newPwdEdit;
                // The same watcher serves three fields, so the changed field is found by comparing
                // s by identity with each field's Editable, with newPwdEdit as the fallback.
                if (s == newAgainPwdEdit.getText()) {
                    target = newAgainPwdEdit;
                } else if (s == mValidateCodeEdit.getText()) {
                    target = mValidateCodeEdit;
                }
                // 记录光标位置，去掉其前面的空格后恢复
                int cursor = Math.min(start + count, s.length());
                String beforeCursor = s.subSequence(0, cursor).toString();
                int removed = beforeCursor.length() - beforeCursor.replace(" ", "").length();
                // setText fires this watcher again, but the new text has no spaces, so the branch
                // does not repeat.
                target.setText(sb.toString());
                target.setSelection(cursor - removed);
            }
        }
        @Override
        public void afterTextChanged(Editable s) {
            //s在输入后文本
            isSubmitBtnEnable();
        }
    };

    /**
     * 添加对编辑框的监听，编辑框内容更改后按钮变可用。
     */
    private void initWatcherListener() {

        mValidateCodeEdit.addTextChangedListener(textWatcher);
        newPwdEdit.addTextChangedListener(textWatcher);
        newAgainPwdEdit.addTextChangedListener(textWatcher);
        onFocusChangeTask = new ModifyPwdActivity.onFocusChangeTask();
        newPwdEdit.setOnFocusChangeListener(onFocusChangeTask);
        newAgainPwdEdit.setOnFocusChangeListener(onFocusChangeTask);
    }

    /**
     * 判断按钮是否可点击
     */
    void isSubmitBtnEnable() {
        // The button needs only non-empty code and password fields; length, format and match are
        // checked later, on click.
        if (isEditTextNotEmpty(mValidateCodeEdit)
                && isEditTextNotEmpty(newPwdEdit)
                && isEditTextNotEmpty(newAgainPwdEdit)) {
            mSureBtn.setEnabled(true);
        } else {
            mSureBtn.setEnabled(false);
        }
    }

    //判断输入框有输入内容
    boolean isEditTextNotEmpty(EditText editText) {
        return editText.getText() != null && !StringUtil.isEmpty(editText.getText().toString());
    }

    @Override
    protected void initListener() {
        mSureBtn.setOnClickListener(onMultiClickListener);
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        mBindUserPhone = getIntent().getStringExtra(USER_PHONE);
        // A missing extra gives null here, and nextSetp then posts nothing.
        mOrigin = (PAGE_OROGIN) getIntent().getSerializableExtra(PAGE_ORIGIN);

        if (!StringUtil.isEmpty(mBindUserPhone)) {
            mIsBindPhone = true;
            // A bound number is shown but locked: the field is disabled and its clear icon is
            // removed.
            PermissionUtil.setAlaph(mPhoneGroup, false);
            mPhoneEdit.setText(mBindUserPhone);
            mPhoneEdit.setEnabled(false);
            mDeletePhoneImg.setVisibility(View.GONE);

        }
    }

    @Override
    protected BasePresenter createPresenter() {
        return null;
    }



    @Override
    protected int provideLayoutResId() {
        return R.layout.modify_pwd_layout;
    }

    OnMultiClickListener onMultiClickListener = new OnMultiClickListener() {
        @Override
        public void onMultiClick(View v) {
            // Only the two eye icons carry a tag, so a null tag means the submit, send-code or
            // clear views.
            EditText pwdEdt = (EditText) v.getTag();
            if (pwdEdt == null) {
                if (v.getId() == R.id.btn_sure) {
                    // The checks run in order: phone, a 6-character code, two non-empty passwords,
                    // equal passwords, then the password rules; the first failure shows its
                    // message and stops.
                    if (!mIsBindPhone && !validateMobile()) {
                        showToast("请输入正确的手机号");
                        return;
                    }
                    // If getText returned null, the code check is skipped.
                    if (mValidateCodeEdit.getText() != null) {
                        String code = mValidateCodeEdit.getText().toString();
                        if (StringUtil.isEmpty(code) || code.length() != 6) {
                            showToast("手机验证码错误");
                            return;
                        }
                    }
                    String newPwd = "";
                    String newPwdAgain = "";
                    if (newPwdEdit.getText() != null) {
                        newPwd = newPwdEdit.getText().toString();
                        if (StringUtil.isEmpty(newPwd)) {
                            showToast("请输入新密码");
                            return;
                        }
                    }
                    if (newAgainPwdEdit.getText() != null) {
                        newPwdAgain = newAgainPwdEdit.getText().toString();
                        if (StringUtil.isEmpty(newPwdAgain)) {
                            showToast("请输入确认新密码");
                            return;
                        }
                    }

                    if (!newPwd.equals(newPwdAgain)) {
                        showToast("两次密码输入不一致");
                        return;
                    }

                    // Reached only when both entries are equal, so this mainly checks the password
                    // rules and also updates both fields' icons and error texts.
                    if (!validateAllPwd()) {
                        return;
                    }

                    List<Object> param = new ArrayList<Object>();
                    com.alibaba.fastjson.JSONObject content = new com.alibaba.fastjson.JSONObject();

                    content.put("new_password", newPwd);
                    content.put("verifyCode", mValidateCodeEdit.getText().toString());
                    if (mPhoneEdit.getText() != null) {
                        content.put("mobile", mPhoneEdit.getText().toString());
                    }

                    com.alibaba.fastjson.JSONObject object = new com.alibaba.fastjson.JSONObject();
                    // The fields are encoded twice: the content object becomes a JSON string
                    // stored under "#params#", for example
                    // {"#params#":"{\"new_password\":\"...\",...}"}, and that outer string is the
                    // single request parameter.
                    object.put("#params#", content.toJSONString());
                    String bizContent = object.toJSONString();
                    param.add(bizContent);
                    showProgress();
                    NetHelper.post("/jht/webapi/user.aspx#isAllowReturnValue=true", "ModifyPassword", param, new RequestCallBack() {
                        @Override
                        public void onSuccess(Object object, String msg) {
                            dismissProgress();
                            showToast("修改成功");
                            // Called before finish so it still reads the new password from
                            // newPwdEdit.
                            nextSetp();
                            finish();
                        }

                        @Override
                        public void onFailure(int errno, String msg) {
                            // On failure the activity stays open with the entered values kept.
                            JhtDialog.showError(ModifyPwdActivity.this, msg);
                            dismissProgress();
                        }
                    });

                } else if (v.getId() == R.id.btn_yzm) {
                    if (!mIsBindPhone && !validateMobile()) {
                        showToast("请输入正确的手机号");
                        return;
                    }
                    getMobileCode();
                }else if (v.getId() == R.id.delete_phone) {
                    mPhoneEdit.setText("");
                }else if (v.getId() == R.id.delete_validatecode) {
                    mValidateCodeEdit.setText("");
                }
                return;
            }
            // An unselected icon means the text is masked, so this click shows it in plain text,
            // and the selected state is flipped to match.
            boolean isSelected = v.isSelected();

            if (!isSelected) {
                pwdEdt.setTransformationMethod(HideReturnsTransformationMethod.getInstance());

            } else {
                pwdEdt.setTransformationMethod(PasswordTransformationMethod.getInstance());
            }
            v.setSelected(!isSelected);
            // Places the caret at the end of the text after the display mode changes.
            pwdEdt.setSelection(pwdEdt.getText().toString().length());
        }
    };


    /**
     * The send-code request is a single JSON string with mobile and type, not wrapped under
     * "#params#" like the ModifyPassword request.
     */
    private void getMobileCode() {
        //开始验证码倒计时
        mobileCode.start();
        String mobile = mPhoneEdit.getText().toString();
        List<Object> param = new ArrayList<Object>();
        com.alibaba.fastjson.JSONObject object = new com.alibaba.fastjson.JSONObject();
        object.put("mobile", mobile);
        object.put("type", "ModifyPassword");
        String bizContent = object.toJSONString();
        param.add(bizContent);
        NetHelper.post("/jht/webapi/user.aspx#isAllowReturnValue=true", "SendMobileCode", param, new RequestCallBack() {
            @Override
            public void onSuccess(Object obj, String msg) {
                showToast("验证码发送成功");
            }

            @Override
            public void onFailure(int errno, String msg) {
                JhtDialog.showError(ModifyPwdActivity.this, msg);
                // After the error dialog, the countdown button's time is set to 0.
                mobileCode.setTime(0L);
            }
        });
    }

    private class onFocusChangeTask implements View.OnFocusChangeListener {

        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            // Only focus gain is handled; losing focus changes nothing.
            if (hasFocus == true) {
                switch (v.getId()) {
                    case R.id.ed_new:
                        mPwdValidateImgOne.setVisibility(View.INVISIBLE);
                        break;
                    case R.id.ed_new_again:
                        // Moving to the confirm field checks the first password, so its icon and
                        // error text appear as the user leaves it.
                        validateNewPwdView();
                        mPwdValidateImgTwo.setVisibility(View.INVISIBLE);
                        break;
                }
            }
        }
    }

    private boolean validateNewPwdView() {
        return validateEditPwd(newPwdEdit, mPwdValidateImgOne, mOneErrorTxtView);
    }

    private boolean validateAgainPwdView() {
        return validateEditPwd(newAgainPwdEdit, mPwdValidateImgTwo, mTwoErrorTxtView);
    }

    /**
     * Returns true only when PasswordUtil.volidatePwd returns "OK"; any other string is shown as
     * the error text. A null field or text hides both the icon and the error and returns false.
     */
    private boolean validateEditPwd(EditText editView, ImageView pwdValidateImgView, TextView pwdErrorView) {
        boolean flag = false;
        if (editView != null && editView.getText() != null) {
            String text = PasswordUtil.volidatePwd(editView.getText().toString());
            pwdValidateImgView.setVisibility(View.VISIBLE);
            if (TextUtils.equals("OK", text)) {
                // The icon's selected state marks a valid password, and unselected marks an
                // invalid one.
                pwdValidateImgView.setSelected(true);
                pwdErrorView.setVisibility(View.GONE);
                flag = true;
            } else {
                pwdValidateImgView.setSelected(false);
                pwdErrorView.setVisibility(View.VISIBLE);
                pwdErrorView.setText(text);
            }
        } else {
            pwdValidateImgView.setVisibility(View.INVISIBLE);
            pwdErrorView.setVisibility(View.GONE);
        }
        return flag;
    }

    private boolean validateAllPwd() {
        if (newPwdEdit != null && newAgainPwdEdit != null) {
            // Both results are stored before they are combined, so both fields get their icon and
            // error updated even when the first fails.
            boolean isNewPwdValid = validateNewPwdView();
            boolean isAgainPwdValid = validateAgainPwdView();
            if (isNewPwdValid && isAgainPwdValid) {
                return true;
            }
        }
        return false;
    }

    private boolean validateMobile() {
        // A null Editable counts as an invalid number.
        if (mPhoneEdit.getText() != null && StringUtil.isPhoneNum(mPhoneEdit.getText().toString())) {
            return true;
        }
        return false;
    }

    private void nextSetp() {
        // Only when the screen was opened from Login does it post a UserModel holding just the new
        // password to the default EventBus.
        if (mOrigin == PAGE_OROGIN.Login && newPwdEdit.getText() != null) {
            UserModel userModel = new UserModel();
            userModel.password = newPwdEdit.getText().toString();
            EventBus.getDefault().post(userModel);
        }
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The null check covers a destroy before initView has assigned the countdown button.
        if (mobileCode != null) {
            mobileCode.onDestroyed();
        }
    }
}
