/*
 * Runs the login screen, which moves between password login, SMS-code login and registration-code
 * modes that share one account or phone field, with mPageTypeEnum as the mode read by the click
 * handler, the text watcher and the button check. A password login posts the credentials, saves
 * each Set-Cookie header to the database and the user fields to preferences, then checks password
 * strength and user roles. It then chains the global config, warehouse, role menu and user menu
 * requests before runGo opens a home screen chosen by company type. Server roots live in static
 * MapiConfig fields: setSerUrl picks them at start and initIpUrl resets URL_ROOT before clicks and
 * keyboard submits. switchPageType must follow every change of mPageTypeEnum, because it rebuilds
 * hints, filters, labels and the field text for the new mode.
 */
package com.tortarel.juhuotong.ui.loginNew;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.example.purchaselibrary.BaseActivity;
import com.example.purchaselibrary.ui.PurchaseHomeActivity;
import com.tortarel.JustErp.lib.logic.config.AppConfig;
import com.tortarel.JustErp.lib.logic.config.MapiConfig;
import com.tortarel.JustErp.lib.logic.model.CallResponse;
import com.tortarel.JustErp.lib.logic.model.CompanyType;
import com.tortarel.JustErp.lib.logic.model.CookieDomain;
import com.tortarel.JustErp.lib.logic.model.erp.MenuModel;
import com.tortarel.JustErp.lib.logic.storage.internet.okhttp.JustRequestUtil;
import com.tortarel.JustErp.lib.logic.storage.internet.okhttp.NetHelper;
import com.tortarel.JustErp.lib.logic.storage.internet.okhttp.OkNetCore;
import com.tortarel.JustErp.lib.logic.storage.internet.okhttp.RequestCallBack;
import com.tortarel.JustErp.lib.logic.storage.sharedpreference.JustSP;
import com.tortarel.JustErp.lib.logic.util.CookieUtil;
import com.tortarel.JustErp.lib.logic.util.DialogJst;
import com.tortarel.JustErp.lib.style.view.JhtDialog;
import com.tortarel.JustErp.lib.utils.ActivityManagerTool;
import com.tortarel.JustErp.lib.utils.DbHelper;
import com.tortarel.JustErp.lib.utils.DebugLog;
import com.tortarel.JustErp.lib.utils.OtherUtils;
import com.tortarel.JustErp.lib.utils.StringUtil;
import com.tortarel.JustErp.lib.utils.ToastUtil;
import com.tortarel.JustErp.lib.utils.XUtil;
import com.tortarel.common_base.base.JHTAPICallback;
import com.tortarel.jht.basemodule.utils.kotlin.StringEKt;
import com.tortarel.jht.midappfeaturesmodule.utils.WebViewUtil;
import com.tortarel.juhuotong.R;
import com.tortarel.juhuotong.globalconfig.model.GlobalConfig;
import com.tortarel.juhuotong.jpush.TagAliasOperatorHelper;
import com.tortarel.juhuotong.model.OrderType;
import com.tortarel.juhuotong.model.PAGE_TYPE;
import com.tortarel.juhuotong.model.sku.ProductModel;
import com.tortarel.juhuotong.ui.BillingDataManager;
import com.tortarel.juhuotong.ui.ShopGroupManager;
import com.tortarel.juhuotong.ui.factory.FactoryDataManager;
import com.tortarel.juhuotong.ui.home.activity.MainActivity;
import com.tortarel.juhuotong.ui.home.activity.MainOldActivity;
import com.tortarel.juhuotong.ui.login.widget.ModifyPwdSelector;
import com.tortarel.juhuotong.ui.mine.activity.ModifyPwdActivity;
import com.tortarel.juhuotong.ui.setting.model.bean.DistributorModel;
import com.tortarel.juhuotong.util.GlobalConfigUtil;
import com.tortarel.juhuotong.util.LoginUtil;
import com.tortarel.juhuotong.util.UMengEvent;
import com.tortarel.juhuotong.warehouse.WarehouseUtils;
import com.nestia.biometriclib.BiometricPromptManager;

import java.io.IOException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Response;

import org.xutils.ex.DbException;

/**
 * 登录页
 */
public class LoginActivity extends BaseActivity {
    private TextView mCommitBtn;
    private TextView mTypeTitleText;
    private TextView mLeftBtn;
    private TextView mRightBtn;
    private View mPwdLayout;
    private EditText mMobileEdit;
    private EditText mPwdEdit;
    private EditText mIpEdit;
    /**
     * Agreement checkbox; it must be ticked before a submit, and its state is stored under
     * isCheckLoginAgreement and reloaded in initView and onResume.
     */
    private CheckBox mCheckBox;

    private ImageView mShowPwdImg;
    private TextView mForgetPwdBtn;
    private View mFingerLoginBtn;
    private ModifyPwdSelector modifyPwdSelector;
    /**
     * Current screen mode; password login is the default until initData reads the saved mode.
     */
    private PAGE_TYPE mPageTypeEnum = PAGE_TYPE.PWD_LOGIN;
    /**
     * Toggled by the "显示密码" tag and decides which transformation the password field uses.
     */
    private boolean mShowPwd = false;
    /**
     * Account and password sent in place of the typed fields when loginPost is called with true
     * (the "游客体验" tag).
     */
    private String TEST_NAME = "demo@account.example";
    private String TEST_PWD = "YOUR_TEST_PASSWORD";
    //是否需要提示密码简单
    private boolean isShowReUpdatePwd = false;

    /**
     * Runs after the password-reset screen returns. It acts only on RESULT_OK with a phone-number
     * extra. It switches to password mode first, because switchPageType rewrites the mobile text,
     * and then fills both fields and logs in straight away with the new password.
     */
    private final ActivityResultLauncher<Intent> mPasswordChangeActivityL =
            registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), result -> {
                if (result.getResultCode() != RESULT_OK) {
                    return;
                }
                Intent intent = result.getData();
                if (intent == null) {
                    return;
                }
                if (intent.hasExtra("result_key_phone_number")) {
                    String phoneNumber = intent.getStringExtra("result_key_phone_number");
                    String newPwd = intent.getStringExtra("result_key_pwd");
                    mPageTypeEnum = PAGE_TYPE.PWD_LOGIN;
                    switchPageType();
                    mMobileEdit.setText(phoneNumber);
                    mPwdEdit.setText(newPwd);
                    loginPost(false);
                }
            });

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before initView looks up views, and initView must run before
        // initData, which writes into the edit fields and may start a login.
        setContentView(R.layout.activity_login_new);

        initDisposableHint();
        initView();
        initData();
    }

    /**
     * 新用户/新设备,提示一次新手引导
     */
    private void initDisposableHint(){
        // Both guide flags are set back to true each time this screen is created, so the one-time
        // hints show again after any visit to login.
        JustSP.getInstance().addJustSettingBoolean("disposable_hint_goods_list", true);
        JustSP.getInstance().addJustSettingBoolean("disposable_hint_cus_manager_list", true);
    }

    /**
     * Builds an alias-removal request keyed by the stored company id. The action code 3 and
     * sequence 2 are passed to TagAliasOperatorHelper as they stand. It runs from initData, before
     * any new login replaces that id.
     */
    private void deleteJPushTag() {
        TagAliasOperatorHelper.TagAliasBean tagBean = new TagAliasOperatorHelper.TagAliasBean();
        tagBean.action = 3;
        tagBean.alias = mSp.getUserCoID();
        tagBean.isAliasAction = true;
        TagAliasOperatorHelper.getInstance().handleAction(this, 2, tagBean);
    }

    private void initView() {
        mTypeTitleText = findViewById(R.id.tv_type_title);
        mLeftBtn = findViewById(R.id.btn_left);
        mRightBtn = findViewById(R.id.btn_right);
        mPwdLayout = findViewById(R.id.layout_pwd);

        mShowPwdImg = findViewById(R.id.password_iv);
        mCheckBox = findViewById(R.id.checkbox);
        mCheckBox.setChecked(JustSP.getInstance().getJustSettingBoolean("isCheckLoginAgreement", false));
        mForgetPwdBtn = findViewById(R.id.btn_forget_pwd);
        mCommitBtn = findViewById(R.id.btn_commit);
        // The commit button starts disabled; only checkCommitClickAble enables it once the fields
        // are valid for the current mode.
        mCommitBtn.setClickable(false);
        mPwdEdit = findViewById(R.id.ed_pwd);
        mIpEdit = findViewById(R.id.ed_ip);
        mMobileEdit = findViewById(R.id.ed_mobile);

        // Each field gets its own Watcher, so a change in either one re-checks the button; only
        // the mobile field is ever reformatted.
        mMobileEdit.addTextChangedListener(new Watcher());
        mPwdEdit.addTextChangedListener(new Watcher());
        mPwdEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Keyboard submit on the password field does what the "提交" tag does in password
                // mode: it checks the agreement and calls initIpUrl so URL_ROOT is current. It
                // does not persist the agreement flag, and it returns false so the default editor
                // action still runs.
                if (mCommitBtn.isClickable()) {
                    if (!mCheckBox.isChecked()) {
                        showToast("请阅读并勾选服务协议和隐私政策");
                        return false;
                    }
                    initIpUrl();
                    loginPost(false);
                }
                return false;
            }
        });

        mFingerLoginBtn = findViewById(R.id.iv_fingerpring);
        // mManager must be assigned here, before setFingerViewVisible reads it.
        mManager = BiometricPromptManager.from(this);
        setFingerViewVisible();
        mFingerLoginBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                checkBiometricPrompt();
            }
        });
    }

    /**
     * The fingerprint button shows only when biometrics are usable and the screen is in password
     * mode; switchPageType calls this again after each mode change.
     */
    public void setFingerViewVisible() {
        mFingerLoginBtn.setVisibility(mManager.isBiometricPromptEnable()&&
                mPageTypeEnum==PAGE_TYPE.PWD_LOGIN?View.VISIBLE:View.GONE);
    }

    private void initData() {
        // setSerUrl must run before any login so URL_ROOT points at the chosen server.
        deleteJPushTag();
        setSerUrl();
        String proName = mSp.getJustSetting("proName");
        String proPwd = mSp.getJustSetting("proPwd");
        // When both proName and proPwd are stored, the screen logs in at once and skips restoring
        // the mode; runGo clears both after a successful login, so this auto-login fires only
        // once.
        if (!StringUtil.isEmpty(proName) && !StringUtil.isEmpty(proPwd)) {
            mMobileEdit.setText(proName);
            mPwdEdit.setText(proPwd);
            loginPost(false);
            return;
        }
        String isAccount = mSp.getJustSetting("isAccountLoginMode");//用户名密码登录还是验证码登录
        // A missing flag or "false" opens the code-login mode; a successful password login stores
        // "true".
        if (StringUtil.isEmpty(isAccount) || isAccount.equalsIgnoreCase("false")) {
            mPageTypeEnum = PAGE_TYPE.CODE_LOGIN;
            switchPageType();
        }

        String lid = mSp.getUserLid();
        // The modes are exclusive, so at most one of these two prefills applies: the URL-decoded
        // login id in password mode, or the last mobile in code mode.
        if (!StringUtil.isEmpty(lid) && isPwdLoginMode()) {
            String lidEn = URLDecoder.decode(lid);
            mMobileEdit.setText(lidEn);
        }

        lid = mSp.getJustSetting("login_mobile");
        if (!StringUtil.isEmpty(lid) && isMobileCodeLoginMode()) {
            mMobileEdit.setText(lid);
        }
    }

    /**
     * Inserts spaces after the 3rd and 7th digits while typing. Example: "1381" (length 4) becomes
     * "138 1", and "138 12345" becomes "138 1234 5". A trailing space at length 4 or 9 means the
     * user deleted a digit, so the space is dropped ("138 " becomes "138"). Each setText fires the
     * Watcher again, but the new length is 3, 5, 8 or 10, so it never recurses. A full number is
     * 13 characters, which matches the length filter in switchPageType.
     */
    private void doMobileFormat(String str) {
        int length = str.length();
        if (length == 4) {//可能是填手机号也可能是点删除
            if (str.substring(3).equals(" ")) {
                str = str.substring(0, 3);
                mMobileEdit.setText(str);
                mMobileEdit.setSelection(str.length());
            } else {
                str = str.substring(0, 3) + " " + str.substring(3);
                mMobileEdit.setText(str);
                mMobileEdit.setSelection(str.length());
            }
        } else if (length == 9) {
            if (str.substring(8).equals(" ")) {
                str = str.substring(0, 8);
                mMobileEdit.setText(str);
                mMobileEdit.setSelection(str.length());
            } else {
                str = str.substring(0, 8) + " " + str.substring(8);
                mMobileEdit.setText(str);
                mMobileEdit.setSelection(str.length());
            }
        }
    }
    //检测登录按钮是否可以点击
    private void checkCommitClickAble() {
        String name = mMobileEdit.getText().toString();
        String pwd = mPwdEdit.getText().toString();
        boolean clickAble = false;
        if (isPwdLoginMode()) {
            if (!StringUtil.isEmpty(name) && pwd.length() >= 8) {
                clickAble = true;
            } else {
                clickAble = false;
            }
        } else {
            String phone = mMobileEdit.getText().toString().trim().replace(" ", "");
            //11位的手机号
            if (phone.length() == 11 && phone.startsWith("1"))
                clickAble = true;
            else
                clickAble = false;
        }
        mCommitBtn.setAlpha(clickAble ? 1.0f : 0.4f);
        mCommitBtn.setClickable(clickAble);
    }

    //username pwd code
    private void switchPageType() {
        //添加指纹识别
        setFingerViewVisible();

        // Code and registration modes share the phone settings: a 13-character limit for the
        // spaced number, numeric input and the "get code" label. Password mode allows 64
        // characters of free text.
        mMobileEdit.setHint(isPwdLoginMode() ? "手机号或登录账号" : "请输入手机号");
        mMobileEdit.setFilters(new InputFilter[]{new InputFilter.LengthFilter(isPwdLoginMode() ? 64 : 13)});
        mMobileEdit.setInputType(isPwdLoginMode() ? InputType.TYPE_CLASS_TEXT : InputType.TYPE_CLASS_NUMBER);
        mCommitBtn.setText(isPwdLoginMode() ? "登录" : "获取验证码");
        mForgetPwdBtn.setVisibility(isPwdLoginMode() ? View.VISIBLE : View.GONE);
        mPwdLayout.setVisibility(isPwdLoginMode() ? View.VISIBLE : View.GONE);

        // Carries the typed value across the switch. Password mode keeps it without spaces. The
        // phone modes keep it only if it verifies as a phone number, reformatted with spaces, and
        // otherwise clear it.
        String tempStr = mMobileEdit.getText().toString().replace(" ", "");
        if (isPwdLoginMode()) {
            mMobileEdit.setText(tempStr);
        } else if (StringEKt.verifyPhoneNumber(tempStr)) {
            mMobileEdit.setText(StringEKt.formatPhoneNumber(tempStr));
        } else {
            mMobileEdit.setText("");
        }

        // Moves the cursor to the end only when the field has focus, since setText above reset it.
        if (mMobileEdit.hasFocus()) {
            mMobileEdit.setSelection(mMobileEdit.getText().toString().length());
        }

        // The left and right buttons show the two modes not currently active; the "切换按钮" click
        // reads their text back to choose the next mode.
        switch (mPageTypeEnum) {
            case PWD_LOGIN:
                mTypeTitleText.setText("密码登录");
                mLeftBtn.setText("验证码登录");
                mRightBtn.setText("快速注册");
                break;
            case CODE_LOGIN:
                mTypeTitleText.setText("验证码登录");
                mLeftBtn.setText("密码登录");
                mRightBtn.setText("快速注册");
                break;
            case REGISTER:
                mTypeTitleText.setText("注册");
                mLeftBtn.setText("密码登录");
                mRightBtn.setText("验证码登录");
                break;
            default:
                break;
        }
    }

    private void gotoRegisterActivity() {
        Intent intent = new Intent(LoginActivity.this, RegisterNewActivity.class);
        String tempStr = mMobileEdit.getText().toString();
        // The number is checked without spaces but passed in its displayed, spaced form, and only
        // when it is a valid mobile. Request code 111 is shared with the code page, and
        // onActivityResult logs in when either returns RESULT_OK.
        if (StringUtil.isMobile(getMobile())) {
            intent.putExtra("mobile", tempStr);
        }
        startActivityForResult(intent, 111);
    }
    //点击事件
    public void onCLick(View view) {
        // Every view wired to this handler must carry a String tag that matches one of the cases.
        // initIpUrl runs before any case, so URL_ROOT matches the IP box at the moment of the
        // click.
        initIpUrl();
        String tag = (String) view.getTag();
        Intent intent = null;
        switch (tag) {
            case "finish":
                finish();
                break;
            case "服务协议":
                intent = WebViewUtil.getWebIntent(LoginActivity.this, "服务协议", "https://docs.example/docs/share/9d55629a-e66a-40e7-87af-eba1cf83a81d");
                break;
            case "隐私协议":
                intent = WebViewUtil.getWebIntent(LoginActivity.this, "隐私协议", "https://docs.example/docs/share/55953200-0c71-4c7b-a702-0f73b5eaf013?# 《隐私保护协议》");
                break;
            case "显示ip输入框":
                doIpClick();
                break;
            case "快速注册":
                gotoRegisterActivity();
                break;
            case "游客体验"://登录jht test密码 测试用
                loginPost(true);
                break;
            case "切换按钮":
                // The new mode comes from the pressed button's own text, which switchPageType set
                // for the current mode.
                String strName = ((TextView) view).getText().toString();
                if (strName.equals("验证码登录")) {
                    mPageTypeEnum = PAGE_TYPE.CODE_LOGIN;
                } else if (strName.equals("密码登录")) {
                    mPageTypeEnum = PAGE_TYPE.PWD_LOGIN;
                } else if (strName.equals("快速注册")) {
                    mPageTypeEnum = PAGE_TYPE.REGISTER;
                }
                switchPageType();
                break;
            case "忘记密码":
                Intent passwordChangeIntent = new Intent(this, PasswordChangeActivity.class);
                mPasswordChangeActivityL.launch(passwordChangeIntent);
                break;
            case "显示密码":
                mShowPwd = !mShowPwd;
                mShowPwdImg.setImageResource(mShowPwd ? R.drawable.ic_password_show : R.drawable.ic_password_hint);
                mPwdEdit.setTransformationMethod(mShowPwd ? HideReturnsTransformationMethod.getInstance() : PasswordTransformationMethod.getInstance());
                break;
            case "提交":
                //是否勾选了服务协议或隐私政策
                if (!mCheckBox.isChecked()) {
                    showToast("请阅读并勾选服务协议和隐私政策");
                    return;
                }
                // The agreement flag is persisted once a submit passes the check. The action then
                // depends on the mode: password login, a login SMS code, or a registration code.
                JustSP.getInstance().addJustSettingBoolean("isCheckLoginAgreement", true);
                if (isPwdLoginMode()) {
                    loginPost(false);
                } else {
                    if (mPageTypeEnum == PAGE_TYPE.CODE_LOGIN) {
                        getLoginCode();
                    } else if (mPageTypeEnum == PAGE_TYPE.REGISTER) {
                        getRegisterCode();
                    }
                }
                break;
            default:
                break;
        }

        // Only the two agreement cases set an intent; the other cases act directly.
        if (intent != null) {
            startActivity(intent);
        }
    }

    /**
     * Hidden test-server switch state: time of the last tap and the count of rapid taps.
     */
    private long mIpClickTime;
    int mIpClickCount = 0;

    /**
     * A tap within 1000 ms of the previous one adds to the count, and a slower tap resets it to 0.
     * The switch needs the count to reach 5, so six rapid taps are required, e.g. taps at 0, 300,
     * 600, 900, 1200 and 1500 ms give counts 0 to 5. The IP box is then toggled, the test flag is
     * stored from its new visibility, and setSerUrl applies the matching server.
     */
    private void doIpClick() {
        long time = System.currentTimeMillis();
        if (System.currentTimeMillis() - mIpClickTime < 1000) {
            mIpClickCount++;
        } else {
            mIpClickCount = 0;
        }

        mIpClickTime = time;
        //测试服地址变更
        if (mIpClickCount <5){
            return;
        }

        mIpEdit.setVisibility(mIpEdit.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
        mIpClickCount = 0;
        mSp.updateIsTest(mIpEdit.getVisibility() == View.VISIBLE);
        setSerUrl();
    }

    public boolean isPwdLoginMode() {
        return mPageTypeEnum == PAGE_TYPE.PWD_LOGIN;
    }

    public boolean isMobileCodeLoginMode() {
        return mPageTypeEnum == PAGE_TYPE.CODE_LOGIN;
    }

    /**
     * Outside test mode the root is chosen in this order of precedence: the saved URL_ROOT
     * setting, then LAST_UPDATE_GI_URL, then the built-in public root. Both URL_ROOT and
     * URL_ROOT_PUBLIC end up the same value. In test mode the root is the test root, and the saved
     * test_ip is shown in the box without its scheme.
     */
    @Override
    public void setSerUrl() {
        MapiConfig.isTest(mSp.getIsTest());
        mIpEdit.setVisibility(mSp.getIsTest() ? View.VISIBLE : View.GONE);
        if (!mSp.getIsTest()) {
            String url = mSp.getJustSetting("LAST_UPDATE_GI_URL");
            if (StringUtil.isEmpty(url)) {
                MapiConfig.URL_ROOT = MapiConfig.URL_ROOT_PUBLIC;
            } else {
                MapiConfig.URL_ROOT = url;
                MapiConfig.URL_ROOT_PUBLIC = url;
            }
            url = mSp.getJustSetting("URL_ROOT");
            if (StringUtil.isEmpty(url))
                url = MapiConfig.URL_ROOT_PUBLIC;
            MapiConfig.URL_ROOT = url;
            MapiConfig.URL_ROOT_PUBLIC = url;
        } else {
            MapiConfig.URL_ROOT = MapiConfig.URL_ROOT_TEST;
            String ip = mSp.getJustSetting("test_ip");
            if (!ip.equals("")) {
                ip = ip.replace("http://", "");
                ip = ip.replace("https://", "");
                mIpEdit.setText(ip);
            }
        }
    }

    private void initIpUrl() {
        String ip;
        if (mSp.getIsTest()) {
            ip = mIpEdit.getText().toString();
            if (StringUtil.isEmpty(ip)) {
                ip = "https://demo.example";
                MapiConfig.URL_ROOT = ip;
            } else {
                ip = ip.trim();
                String headers = "";
                if (ip.startsWith("192") && !ip.startsWith("http")) {
                    headers = "http://";
                } else if (!ip.startsWith("http")) {
                    headers = "https://";
                }
                ip = headers + ip;
                MapiConfig.URL_ROOT = ip;
                MapiConfig.URL_ROOT_TEST = ip;
            }
        } else
            MapiConfig.URL_ROOT = MapiConfig.URL_HOME;
    }
    //登录
    private void loginPost(final boolean jhtTest) {
        // Clears the previous user's role, order type, warehouse and app data and the cookie store
        // before sending, so nothing from an earlier session goes with the request.
        resetLoginInfo();
        final String name = mMobileEdit.getText().toString();
        final String pwd = mPwdEdit.getText().toString();
        String url = "/app/user/login.aspx";
        String fun = "Login";
        List<Object> lst = new ArrayList<>();
        if (!jhtTest) {
            lst.add(name);
            lst.add(pwd);
        } else {
            lst.add(TEST_NAME);
            lst.add(TEST_PWD);
        }
        showProgress();
        // setReturnResponse(true) delivers the raw OkHttp Response, which is needed to read the
        // Set-Cookie headers below.
        JustRequestUtil.post(url, fun, lst, new RequestCallBack<Response>() {

            @Override
            public void onSuccess(Response response, String tag) {
                try {
                    String result = response.body().string().toString();
                    // Strips the "0|" status prefix, e.g. "0|{...}" becomes "{...}", before the
                    // JSON check.
                    if (result.startsWith("0|")) {
                        result = result.substring(2, result.length());
                    }
                    if (!StringUtil.isJson(result)) {
                        DialogJst.stopLoading();
                        ToastUtil.show(LoginActivity.this, "数据异常，请稍后再试");
                        return;
                    }

                    CallResponse responseJsonModel = JSONObject.parseObject(result, CallResponse.class);
                    if (responseJsonModel != null) {
                        // An empty ReturnValue means the login was refused. The message shown is
                        // Message, then ExceptionMessage, then a generic data-error text.
                        if (StringUtil.isEmpty((String) responseJsonModel.ReturnValue)) {
                            String msg = "";
                            if (StringUtil.isEmpty(responseJsonModel.Message))
                                msg = responseJsonModel.ExceptionMessage;
                            else
                                msg = responseJsonModel.Message;
                            //如果msg==null则显示数据异常提示
                            if (StringUtil.isEmpty(msg))
                                msg = "数据异常，请稍后再试";
                            DialogJst.stopLoading();
                            ToastUtil.show(LoginActivity.this, msg);
                            return;
                        }
                    }
                    mSp.addJustSetting("isAccountLoginMode", "true");
                    // Order matters here. initDomains also sets isShowReUpdatePwd, the cookies are
                    // saved before saveUsername writes the user fields, and initCookie runs only
                    // after both.
                    List<CookieDomain> domains = initDomains(response);
                    saveDomains(domains);
                    saveUsername(domains);
                    initCookie();
                    String localUserName = mSp.getJustSetting("login_name_text");
                    //用户发生变化，则清除缓存数据
                    if (StringUtil.isEmpty(localUserName) || !localUserName.equals(name) || mSp.getJustSettingBoolean("isTestLogin", false)) {

                        mSp.clearLastUserCache();
                        //清空所有商品数据
                        DbHelper.getDb().delete(ProductModel.class);
                        DbHelper.getDb().delete(DistributorModel.class);
                    }

                    // A real login saves the name, password and server host without scheme, which
                    // fingerprint login and setSerUrl reuse. A test login blanks ulid and sets
                    // isTestLogin, so the next real login clears the cache.
                    if (!jhtTest) {
                        mSp.addJustSetting("login_name_text", name);
                        mSp.addJustSetting("login_pwd_text", pwd);
                        mSp.addJustSetting("test_ip", StringUtil.urlClearHttp(MapiConfig.URL_ROOT));
                        mSp.addJustSettingBoolean("isTestLogin", false);
                    } else {
                        mSp.addJustSetting("ulid", "");
                        mSp.addJustSettingBoolean("isTestLogin", true);
                    }
                    handlerPwdSafeLevel(responseJsonModel);
                } catch (IOException e) {
                    e.printStackTrace();
                    DialogJst.stopLoading();
                }
            }

            @Override
            public void onFailure(int httpStatusCode, final String msg) {
                JhtDialog.showError(LoginActivity.this, msg);
                DialogJst.stopLoading();
            }
        }.setReturnResponse(true));
    }

    /**
     * Returns the value of the first ";"-separated segment of a cookie header. Example: "u_id=123;
     * path=/" gives "123". A segment with no value ("u_id=", since trailing empty parts are
     * dropped) or with more than one "=" ("a=b=c") gives "".
     */
    private String filterValue(String value) {
        if (StringUtil.isEmpty(value) || value.split(";").length == 0) {
            return "";
        }

        String nameValue = value.split(";")[0];
        if (nameValue.split("=").length != 2) {
            return "";
        }

        return nameValue.split("=")[1];
    }

    /**
     * Replaces every stored CookieDomain row with this login's cookies; a database error is
     * printed and otherwise ignored.
     */
    private void saveDomains(List<CookieDomain> domains) {
        try {
            DbHelper.getDb().delete(CookieDomain.class);
            DbHelper.getDb().save(domains);
        } catch (DbException e) {
            e.printStackTrace();
        }
    }

    private void saveUsername(List<CookieDomain> domains) {
        // has_bind_drps is reset first and set again only when a u_drp cookie carries a value
        // other than empty or "-1".
        mSp.addJustSettingBoolean("has_bind_drps", false);
        String u_lid = "";
        String u_co_id = "";
        String u_id = "";
        String u_co_name = "";
        String u_name = "";
        String u_apps ="";
        // Cookies are matched by substring over the whole header, so when two headers match a name
        // the later one wins. Headers containing "_gi" are skipped before any field is read. u_id
        // is stored as is, while the other fields are URL-decoded.
        for (CookieDomain cookieDomain:domains) {
            String value = cookieDomain.getValue();
            if (value.contains("_gi")) {
                CookieUtil.urlDeocde(filterValue(value));
                continue;
            }
            if (StringUtil.isEmpty(value)) {
                continue;
            }
            if (value.contains("u_lid")) {
                u_lid = CookieUtil.urlDeocde(filterValue(value));
            }
            if (value.contains("u_id")) {
                u_id = filterValue(value);
            }
            if (value.contains("u_co_name")) {
                u_co_name = CookieUtil.urlDeocde(filterValue(value));
            }
            if (value.contains("u_name")) {
                u_name = CookieUtil.urlDeocde(filterValue(value));
            }
            if (value.contains("u_co_id")) {
                u_co_id = CookieUtil.urlDeocde(filterValue(value));
            }
            if (value.contains("u_apps")) {
                u_apps = CookieUtil.urlDeocde(filterValue(value));
            }
            if (value.contains("u_drp")) {
                String drp = CookieUtil.urlDeocde(filterValue(value));
                if (StringUtil.isEmpty(drp) || drp.equals("-1")) {
                } else {
                    mSp.addJustSettingBoolean("has_bind_drps", true);
                    mSp.addJustSetting("drp_begin_date", "");
                }
            }
        }
        // owner_co_id is also placed in AppConfig's map so code outside preferences can read the
        // company id.
        AppConfig.setMapVal("owner_co_id", u_co_id);
        mSp.updateUserInfo(u_lid, u_id, u_co_name, u_name);
        mSp.addJustSetting("ucoid", u_co_id);
        mSp.addJustSetting("u_apps",u_apps);//记录下当前用户的支持的app权限包
        System.out.print("=========================u_apps============"+u_apps);
    }

    //获取到cookie
    private List<CookieDomain> initDomains(Response response) {
        List<CookieDomain> domains = new ArrayList<>();
        List<String> strs = response.headers("Set-Cookie");
        for (String cookie : strs) {
            CookieDomain domain = new CookieDomain();
            domain.setValue(cookie);
            String trimmedCookie = cookie.trim();
            if (trimmedCookie.startsWith("u_pwd_valid")) {
                String code = trimmedCookie.split(";")[0].split("=", -1)[1];
                if (code.equals("0")) {
                    //需要修改密码
                    isShowReUpdatePwd = true;
                } else {
                    isShowReUpdatePwd = false;
                }
            }
            domains.add(domain);
        }
        return domains;
    }
    //检查密码强度
    private void handlerPwdSafeLevel(CallResponse response) {
        if (response != null) {
            String str = (String) response.ReturnValue;
            mSp.addJustSetting("ReturnValue", str);
            boolean isShowCommet = false;
            String phone = "";
            JSONObject returnJson = JSONObject.parseObject(str);
            if (returnJson != null) {
                if (returnJson.containsKey("safe_level")) {
                    String levelStr = returnJson.getString("safe_level");
                    int safeLevel = StringUtil.toInt(levelStr);
                    if (safeLevel < 2) {//简单密码
                        Log.d("handlerPwdSafeLevel", "简单密码");
                        isShowCommet = true;
                        if (returnJson.containsKey("mobile") && !StringUtil.isEmpty(returnJson.getString("mobile"))) {
                            Log.d("handlerPwdSafeLevel", "绑定有效手机号");
                            phone = returnJson.getString("mobile");
                        }
                    }
                }
            } else {
                DialogJst.stopLoading();
                if (!StringUtil.isEmpty(response.Message))
                    ToastUtil.show(LoginActivity.this, response.Message);
                return;
            }
            if (isShowCommet) {
                String finalPhone = phone;
                // The dialog and its listener are created on the UI thread; its button opens the
                // change-password page with the mobile, which is "" when none is bound.
                runOnUiThread(() -> {
                    DialogJst.stopLoading();
                    modifyPwdSelector = new ModifyPwdSelector(this);
                    modifyPwdSelector.showDialog();
                    modifyPwdSelector.setIClickListener(() -> {
                        goModifyPwdPage(finalPhone);
                    });
                });
            } else {
                mSp.updateLoginFlag();
               //设置当前用户权限
                set_u_apps(returnJson);
                setUserJuse(str);
            }
        }
    }

    /**
     * u_r is a comma-separated list of role ids, and a missing or empty list blocks login with the
     * no-role dialog. Otherwise the global-config chain starts, and role "11" sets the manager
     * flag and "12" the isWeihuyuan flag, e.g. "11,12" sets both.
     */
    private void setUserJuse(String returnValue) {
        JSONObject u_config = JSONObject.parseObject(returnValue);
        if (u_config.containsKey("u_r")) {
            String roles = u_config.getString("u_r");
            if (StringUtil.isEmpty(roles)) {
                showNoRoleDialog();
            } else {
                /*成功后请求全局配置*/
                requestGlobalConfig();
                //用户角色管理
                List<String> roleList = StringUtil.stringToList(roles, ",");
                boolean isManager = false;
                boolean isWeihuyuan = false;
                isManager = roleList.contains("11");
                isWeihuyuan = roleList.contains("12");
                BillingDataManager.getInstance().setManagerRole(isManager);
                mSp.addJustSettingBoolean("isWeihuyuan", isWeihuyuan);
            }
        } else {
            showNoRoleDialog();
        }
    }

    private void showNoRoleDialog() {
        // The dialog has no close button, so its confirm is the only way out: it logs out and
        // dismisses progress.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                JhtDialog.showTipConfirmNoCloseBtn(LoginActivity.this, "当前账号没有设置角色，请联系管理员设置", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        logout();
                        dismissProgress();
                    }
                });
            }
        });
    }

    /**
     * 保存权限信息
     * @param json
     */
    private void set_u_apps(JSONObject json){
        String appstr="";
        if(json!=null&&json.containsKey("u_apps")){
            appstr = json.getString("u_apps");
        }
        FactoryDataManager.getInstance().setAppProperty(appstr);
        boolean isJhtVersion = false;// 默认 false
        if(StringUtil.isNotEmpty(appstr)){
            String[] appStrArr = appstr.split(",");
            if(appStrArr!=null&&appStrArr.length>0){
                for(String str : appStrArr){
                    if(TextUtils.equals(str, "15")){
                        isJhtVersion =true;
                        break;
                    }
                }
            }
        }
        mSp.addJustSettingBoolean("isJhtVersion", isJhtVersion);
    }

    private void goModifyPwdPage(String phone) {
        Intent intent = new Intent();
        // The origin extra tells the change-password page it was opened from login; the phone may
        // be an empty string.
        intent.putExtra("PAGE_ORIGIN", ModifyPwdActivity.PAGE_OROGIN.Login);
        intent.putExtra("USER_PHONE", phone);
        intent.setClass(LoginActivity.this, ModifyPwdActivity.class);
        startActivity(intent);
    }

    /**
     * 请求全局配置失败的次数,失败后重试
     */
    public int requestConfigErrorCount = 0;

    public void requestGlobalConfig() {
        String functionName = "LoadUserConfig";
        List<Object> argList = new ArrayList<>();
        showProgress();
        JSONObject input = new JSONObject();
        // The single argument is an empty JSON object serialized to a string.
        argList.add(input.toJSONString());

        NetHelper.post("/jht/webapi/user.aspx#isAllowReturnValue=true", functionName, argList, new RequestCallBack<GlobalConfig>() {
            @Override
            public void onSuccess(GlobalConfig data, String msg) {
                // A useCustomer config blocks this account: the dialog asks the user to download
                // another client, LoginUtil logs out, and the chain stops here.
                if (data.useCustomer) {
                    showForbidUserDialog(data.useCustomerTip, data.downloadUrl);
                    LoginUtil.logout();
                    return;
                }
                // The config is stored before the warehouse request, and the bound-shop request is
                // started alongside it.
                GlobalConfigUtil.setGlobalConfigSuccess(data);
                requestWareHouseData();
                ShopGroupManager.getInstance().getBindJhtShops();
            }

            @Override
            public void onFailure(int httpStatusCode, String msg) {
                requestConfigErrorCount++;
                if (requestConfigErrorCount < 3) {
                    requestGlobalConfig();
                } else {
                    logout();
                }
            }
        });
    }
    /**
     *  显示使用客户端tip
     */
    private void showForbidUserDialog(String text, final String url) {
        new JhtDialog(LoginActivity.this)
                .setType(JhtDialog.TYPE.TIP)
                .setContent(text)
                .setOnSureClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (!StringUtil.isEmpty(url)) {
                            Intent intent = new Intent();
                            intent.setAction("android.intent.action.VIEW");
                            Uri content_url = Uri.parse(url);
                            intent.setData(content_url);
                            startActivity(intent);
                        }
                        finish();
                    }
                })
                .hideCloseBtn()
                .setSureText("去下载")
                .show();
    }

    /**
     * Warehouse failures are counted like config failures, but after the third the chain still
     * goes on to the menus, so warehouse data does not block login.
     */
    private int requestWsmErrorCount = 0;

    /**
     * 获取仓库数据
     */
    public void requestWareHouseData() {
        showProgress();
        WarehouseUtils.requestWareHouseData(new JHTAPICallback() {
            @Override
            public void onSuccess(Object data, String msg) {
                getRoleMenu();
            }

            @Override
            public void onFailed(int code, String msg) {
                UMengEvent.addGetWmsErrorEvent(LoginActivity.this, "loginActivity",msg);
                requestWsmErrorCount++;
                if (requestWsmErrorCount < 3) {
                    requestWareHouseData();
                } else {
                    showToast("获取配置失败");
                    getRoleMenu();
                }
            }
        });
    }

    /**
     * Posts runGo after the menus are saved.
     */
    Handler mhandle = new Handler();
    /**
     * Loads the full role menu list into mSp.MenuModels; getUserMenu, called next, edits those
     * same objects, so this must finish first.
     */
    private void getRoleMenu() {
        List<Object> argList = new ArrayList<>();
        argList.add(0);

        String url = "/jht/webapi/user.aspx#isAllowReturnValue=true";
        String action = "LoadScRoleMenu";

        JustRequestUtil.post(url, action, argList, new RequestCallBack<ArrayList<MenuModel>>() {
            @Override
            public void onSuccess(ArrayList<MenuModel> data, String msg) {
                mSp.MenuModels = data;
                getUserMenu();
            }

            @Override
            public void onFailure(int httpStatusCode, String msg) {
                DialogJst.stopLoading();
                JhtDialog.showError(LoginActivity.this, msg);
            }
        });
    }

    /**
     * Applies the user's open and close menu-id lists to the role menu. The two inbound-order edit
     * and void menus are marked pack-activated when the billing pack is active, and a
     * pack-activated menu is never granted. Ids are compared as strings, e.g. menu_id 7 matches
     * "7". A menu in neither list keeps its has value from the role menu.
     */
    private void getUserMenu() {
        List<Object> argList = new ArrayList<>();
        argList.add(mSp.getUserID());

        String url = "/jht/webapi/user.aspx#isAllowReturnValue=true";
        String action = "LoadUserMenu";

        JustRequestUtil.post(url, action, argList, new RequestCallBack<JSONObject>() {
            @Override
            public void onSuccess(JSONObject data, String msg) {
                List<String> allowIds = new ArrayList<>();
                List<String> denyIds = new ArrayList<>();

                if (data.containsKey("open") && data.get("open") != null) {
                    allowIds = data.getJSONArray("open").toJavaList(String.class);
                }

                if (data.containsKey("close") && data.get("close") != null) {
                    denyIds = data.getJSONArray("close").toJavaList(String.class);
                }

                for (MenuModel model : mSp.MenuModels) {
                    if (TextUtils.equals(model.name,"@单据-入库单-修改订单")
                            || TextUtils.equals(model.name,"@单据-入库单-作废订单")){
                        if (BillingDataManager.getInstance().getPackActivated()){
                            model.isPackActivated = true;
                        }
                    }
                    if (allowIds.contains(model.menu_id + "") && !model.isPackActivated) {
                        model.has = true;
                    } else if (denyIds.contains(model.menu_id + "") || model.isPackActivated) {
                        model.has = false;
                    }
                }
                // The final menu list is persisted as JSON, and home navigation waits 100 ms on
                // mhandle.
                mSp.addJustSetting(JustSP.MENUMODELS, JSONObject.toJSONString(mSp.MenuModels));
                mhandle.postDelayed(runGo, 100);
                DialogJst.stopLoading();
            }

            @Override
            public void onFailure(int httpStatusCode, String msg) {
                DialogJst.stopLoading();
                JhtDialog.showError(LoginActivity.this, msg);
            }
        });
    }


    /**
     * Also runs when a login fails, so a failed attempt leaves no role, warehouse, app rights or
     * cookies from the previous user.
     */
    private void resetLoginInfo() {
        BillingDataManager.getInstance().orderType = OrderType.SALE_ORDER;
        BillingDataManager.getInstance().lastOrderType = OrderType.SALE_ORDER;
        BillingDataManager.getInstance().setManagerRole(false);
        mSp.addJustSettingBoolean("isWeihuyuan", false);
        BillingDataManager.getInstance().resetGlobalAndWarehouse();
        FactoryDataManager.getInstance().resetAppProperty();
        OkNetCore.newInstance().clearCookieStore();
    }

    private String getMobile() {
        return mMobileEdit.getText().toString().replace(" ", "");
    }
    //获取登录验证码
    private void getLoginCode() {
        showProgress();
        // The number goes into the query string without spaces; the code page is opened and the
        // send time stored only when the server accepts the request.
        String url = "/login.aspx?from=Android&channel=jht&method=SendVerificationCode&mobile=" + mMobileEdit.getText().toString().replace(" ", "") + "#isAllowReturnValue=true";
        JustRequestUtil.post(url, "", new RequestCallBack() {
            @Override
            public void onSuccess(Object data, String msg) {
                showToast(msg);
                dismissProgress();
                enterCodePage();
                mSp.addJustSetting("loginCodeTime", "" + System.currentTimeMillis());
            }

            @Override
            public void onFailure(int httpStatusCode, String msg) {
                dismissProgress();
                // A failure message containing "发送成功" is read by time. If the last code went out
                // less than 60 s ago (e.g. a retry 30 s after a send) the user is asked to wait.
                // Otherwise the message becomes "not registered", which opens the registration
                // prompt. An unparsable stored time skips the wait check.
                if (msg.contains("发送成功")) {
                    String loginTime = mSp.getJustSetting("loginCodeTime");
                    if (!StringUtil.isEmpty(loginTime)) {
                        long nowTime = System.currentTimeMillis();
                        try {
                            if (nowTime - Long.parseLong(loginTime) < 60 * 1000) {
                                showToast("发送太频繁，请稍后再试");
                                return;
                            }
                        } catch (Exception e) {
                        }
                    }
                    msg = "该手机号码未注册";
                }
                if (msg.equals("该手机号码未注册")) {
                    showNoRegisterDialog();
                } else {
                    JhtDialog.showError(LoginActivity.this, msg);
                }
            }
        });
    }

    /**
     * The confirm button goes to registration, carrying the typed number when it is a valid
     * mobile.
     */
    private void showNoRegisterDialog() {
        new JhtDialog(this)
                .setType(JhtDialog.TYPE.CONFIRM)
                .setOnSureClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        gotoRegisterActivity();
                    }
                })
                .setSureText("立即注册")
                .setContent("手机号未注册或禁用，请先注册账号")
                .show();
    }

    private void getRegisterCode() {
        final String name = getMobile();
        // 配置ua
        String ua = OtherUtils.getUserAgent(null);
        ua = ua.replace("Android", "JustErp Android");
        //判断是否包含JustErp Android字段
        if (ua.indexOf("JustErp Android") < 0) {
            ua = ua + "Jht Android";
        }
        // Sent with xUtils to URL_ROOT plus URL_CODE, so initIpUrl must already have set the root;
        // the form carries login_id without spaces and the channel.
        String url = MapiConfig.URL_ROOT + MapiConfig.URL_CODE;
        HashMap paramsVo = new HashMap();
        paramsVo.put("login_id", name);
        paramsVo.put("channel", "jht");
        Map head = new HashMap();
        head.put("User-Agent", ua);

        showProgress();
        XUtil.Post(url, head, paramsVo, new org.xutils.common.Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                DebugLog.i("result=" + result);
                dismissProgress();
                JSONObject resultJson;
                resultJson = JSONObject.parseObject(result);
                // A positive err_code shows err_message and stops. Otherwise succeed is read: 0 is
                // a failure, 1 means sent, and 2 (a repeated request) still opens the code page.
                // Other values do nothing.
                if (resultJson.getInteger("err_code") > 0) {
                    String err_message = resultJson.getString("err_message");
                    JhtDialog.showError(LoginActivity.this, err_message);
                    return;
                }
                int is_sucess = resultJson.getInteger("succeed");
                switch (is_sucess) {
                    case 0:
                        JhtDialog.showError(LoginActivity.this, "发送失败！");
                        break;
                    case 1:
                        showToast("发送成功！");
                        enterCodePage();
                        break;
                    case 2:
                        showToast("请不要重复请求！");
                        enterCodePage();
                        break;
                    default:
                        break;
                }
            }


            @Override
            public void onCancelled(org.xutils.common.Callback.CancelledException cancelledException) {

            }

            @Override
            public void onError(Throwable throwable, boolean isOnCallback) {
                JhtDialog.showError(LoginActivity.this, throwable.getMessage());
            }

            @Override
            public void onFinished() {
                // Runs after success or error, so progress is dismissed either way.
                dismissProgress();
            }

        });
    }

    /**
     * Passes the displayed number and the current mode. Request code 111 means a RESULT_OK return
     * with mobile and pwd extras logs in through onActivityResult.
     */
    private void enterCodePage() {
        Intent intent = new Intent(LoginActivity.this, LoginCodeActivity.class);
        String mobile = mMobileEdit.getText().toString();
        intent.putExtra("mobile", mobile);
        intent.putExtra("pageEnum", mPageTypeEnum);
        startActivityForResultAni(intent, 111);
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (mCheckBox != null) {
            //协议发生变化后，重新加载协议勾选状态
            mCheckBox.setChecked(JustSP.getInstance().getJustSettingBoolean("isCheckLoginAgreement", false));
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Handles code-page and registration returns. The mobile is set once before
        // switchPageType, which may strip or clear it, and once after to restore the exact
        // returned value. isRegisterLogin is then forwarded by runGo to the new home screen.
        if (requestCode == 111 && resultCode == RESULT_OK) {
            String pwd = data.getStringExtra("pwd");
            String mobile = data.getStringExtra("mobile");
            mMobileEdit.setText(mobile);
            mPageTypeEnum = PAGE_TYPE.PWD_LOGIN;
            isRegisterLogin = true;
            switchPageType();
            mMobileEdit.setText(mobile);
            mPwdEdit.setText(pwd);
            loginPost(false);
        }
    }

    /**
     * Runs after the menus are saved and clears proName and proPwd so initData does not log in
     * again. A user id in the loginedAccout JSON list counts as logged in before. Suppliers go to
     * the old home only when isNewVersion is off and the account has logged in before; otherwise
     * they go to the new home. Every other company type goes to the purchase home.
     */
    Runnable runGo = new Runnable() {
        public void run() {
            mSp.addJustSetting("proName", "");
            mSp.addJustSetting("proPwd", "");

            String accounts = mSp.getJustSetting("loginedAccout");
            boolean isLoged = false;
            if (!StringUtil.isEmpty(accounts)) {
                List<String> list = JSON.parseObject(accounts, ArrayList.class);
                if (list != null && list.contains(mSp.getUserID())) {
                    isLoged = true;
                }
            }
            // 供应商：关闭新版且已登录过的账号进入旧版首页，否则进入新版首页
            Intent intent = new Intent();
            if (mSp.getCompanyType() == CompanyType.SUPPLIER) {
                if (!mSp.getJustSettingBoolean("isNewVersion", true) && isLoged) {
                    intent.setClass(LoginActivity.this, MainOldActivity.class);
                } else {
                    intent.setClass(LoginActivity.this, MainActivity.class);
                    intent.putExtra("isRegisterLogin", isRegisterLogin);
                }
            } else {
                intent.setClass(LoginActivity.this, PurchaseHomeActivity.class);
            }
            Bundle bundle = new Bundle();
            bundle.putBoolean("isShowReUpdatePwd", isShowReUpdatePwd);
            bundle.putBoolean("isFromLogin", true);
            intent.putExtras(bundle);
            startActivity(intent);
            finish();
        }
    };
    private boolean isRegisterLogin = false;

    class Watcher implements TextWatcher {
        @Override
        public void onTextChanged(
                CharSequence s, int start, int before, int count) {
            // Formats only in the phone modes and only while the mobile field has focus, so
            // programmatic setText on an unfocused field is left as is.
            View view = getWindow().peekDecorView().findFocus();
            if (!isPwdLoginMode()) {
                if (view != null && view == mMobileEdit) {
                    doMobileFormat(s.toString());
                }
            }
        }

        @Override
        public void beforeTextChanged(
                CharSequence s, int start, int count, int after) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            // Runs for every change to either field, so the button state always tracks the current
            // text and mode.
            checkCommitClickAble();
        }
    }

    /**
     * Time of the last back press, used by onKeyDown.
     */
    private long exitTime = 0;
    //点击两次退出
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // A first back press shows a toast and records the time. A second press within 2000 ms
        // exits every activity through ActivityManagerTool. The event is consumed either way.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if ((System.currentTimeMillis() - exitTime) > 2000) {
                showToast("再按一次退出应用!");
                exitTime = System.currentTimeMillis();
            } else {
                ActivityManagerTool.getActivityManager().exit();
                finish();
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
    /** 生物识别***************/
    private BiometricPromptManager mManager;

    //开启指纹识别
    private void checkBiometricPrompt() {
        if (!mManager.isBiometricPromptEnable()) {
            return;
        }
        mManager.authenticate(new BiometricPromptManager.OnBiometricIdentifyCallback() {
            @Override
            public void onUsePassword() {

            }

            @Override
            public void onSucceeded() {
                mSp.updateLoginFlag();
                mMobileEdit.setText(mSp.getJustSetting("login_name_text"));
                mPwdEdit.setText(mSp.getJustSetting("login_pwd_text"));
                loginPost(false);
            }

            @Override
            public void onFailed() {

            }

            @Override
            public void onError(int code, String reason) {

            }

            @Override
            public void onCancel() {

            }
        });
    }
}
