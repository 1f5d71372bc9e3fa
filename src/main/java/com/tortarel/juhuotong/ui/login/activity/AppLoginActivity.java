/*
 * Runs the login screen. It signs a user in either with an account and password or with a mobile
 * number and an SMS code, then prepares the session and opens the right home screen. Both login
 * paths pick the server root (a typed test address or the fixed production root), post the
 * request, turn every Set-Cookie header into a stored CookieDomain and copy the user fields into
 * mSp settings. After that, a fixed chain runs: role check, global config, warehouse list, role
 * menus, user menus, and a delayed jump to the home activity chosen by company type. The mode
 * flag, the static MapiConfig roots and the error-count and countdown fields are shared by all of
 * these steps. Views are looked up in initComponse, and everything else reads those fields
 * afterwards.
 */
package com.tortarel.juhuotong.ui.login.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.example.purchaselibrary.ui.PurchaseHomeActivity;
import com.tortarel.JustErp.app.webinfo.JstWebViewActivity;
import com.tortarel.JustErp.lib.logic.config.AppConfig;
import com.tortarel.JustErp.lib.logic.config.MapiConfig;
import com.tortarel.JustErp.lib.logic.model.CallResponse;
import com.tortarel.JustErp.lib.logic.model.CompanyType;
import com.tortarel.JustErp.lib.logic.model.CookieDomain;
import com.tortarel.JustErp.lib.logic.model.erp.MenuModel;
import com.tortarel.JustErp.lib.logic.storage.internet.JsonHrhander;
import com.tortarel.JustErp.lib.logic.storage.internet.okhttp.JustRequestUtil;
import com.tortarel.JustErp.lib.logic.storage.internet.okhttp.NetHelper;
import com.tortarel.JustErp.lib.logic.storage.internet.okhttp.OkNetCore;
import com.tortarel.JustErp.lib.logic.storage.internet.okhttp.RequestCallBack;
import com.tortarel.JustErp.lib.logic.storage.sharedpreference.JustSP;
import com.tortarel.JustErp.lib.logic.storage.sqlitedb.LogDb;
import com.tortarel.JustErp.lib.logic.util.CookieUtil;
import com.tortarel.JustErp.lib.logic.util.DialogJst;
import com.tortarel.JustErp.lib.logic.util.HttpUtil;
import com.tortarel.JustErp.lib.style.view.CountDownButton;
import com.tortarel.JustErp.lib.style.view.JhtDialog;
import com.tortarel.JustErp.lib.utils.ActivityManagerTool;
import com.tortarel.JustErp.lib.utils.Animator;
import com.tortarel.JustErp.lib.utils.DbHelper;
import com.tortarel.JustErp.lib.utils.FloatTextWatcher;
import com.tortarel.JustErp.lib.utils.StringUtil;
import com.tortarel.JustErp.lib.utils.SystemUtil;
import com.tortarel.JustErp.lib.utils.ToastUtil;
import com.tortarel.common_base.base.JHTAPICallback;
import com.tortarel.common_base.base.MainBaseActivity;
import com.tortarel.juhuotong.R;
import com.tortarel.juhuotong.globalconfig.model.GlobalConfig;
import com.tortarel.juhuotong.jpush.TagAliasOperatorHelper;
import com.tortarel.juhuotong.model.DrpModel;
import com.tortarel.juhuotong.model.OrderType;
import com.tortarel.juhuotong.model.UserModel;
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
import com.tortarel.juhuotong.warehouse.WarehouseUtils;
import com.nestia.biometriclib.BiometricPromptManager;

import java.io.IOException;
import java.net.URLDecoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.TreeMap;

import okhttp3.Response;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.xutils.ex.DbException;

/**
 * mSp, showToast, showProgress, dismissProgress, setText, setSerUrl, isKeyEnter, playEnd,
 * stopLoading and logout are not declared here, so they come from the inherited base activity.
 */
public class AppLoginActivity extends MainBaseActivity {
    private EditText userNameEdit, passwordEdit, ipEdit;
    private View loginBtn, registerBtn, findPwdBtn, needOffset;
    private TextView loginText;
    private ImageView headViewImage, footerViewImage, logoImg, forgotActivityImageSee, iv_fingerpring;
    private LinearLayout ipLayout;
    private SharedPreferences mSharedPreferences;
    private View mTestLoginBtn;
    /**
     * Password visibility state: false means masked. Only changeSee flips it.
     */
    private boolean see = false;
    /**
     * Counts taps on the logo or header image. The count is never cleared between taps, so the
     * taps need not be consecutive; the sixth toggles test mode and resets it to 0.
     */
    private int clickCount = 0;
    /**
     * Seconds left in the login lockout. onPause writes it to the jst_cache preferences and
     * onResume reads it back, so a lockout keeps going after the user leaves and returns.
     */
    private int delayValue = 0;
    /**
     * Failed code logins left before a 30-second lockout. It starts at 4 and only loginWithCode
     * lowers it, so after the fourth failure every further failure starts the lockout again.
     */
    private int errorCount = 4;
    /**
     * Taken from the u_pwd_valid cookie by initDomains and passed to the home activity by runGo.
     */
    private boolean isShowReUpdatePwd = false;
    /**
     * Built in initValue; both checkBiometricPrompt and the fingerprint icon click depend on it.
     */
    private BiometricPromptManager mManager;

    /**
     * true means account and password, false means mobile and SMS code. A successful login stores
     * it as the string setting isAccountLoginMode, which onCreate reads back.
     */
    public boolean isAccountLoginMode = true;
    private CountDownButton codeBtn;
    private RadioButton mLeftRbtn, mRightRbtn;
    private RadioGroup loginTypeGroup;
    private ImageView accountImg, lockImg;
    /**
     * getLoginInfo sends these two fields instead of its own arguments whenever it runs as a test
     * login; the test button reassigns them before each test login.
     */
    private String TEST_NAME = "tester@sample.example";
    private String TEST_PWD = "TEST_PASSWORD_PLACEHOLDER";

    private ModifyPwdSelector modifyPwdSelector;
    /**
     * 本地保存的手机号和登录账号
     */
    private String loginMobile = "";
    private String loginAccount = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        isShowStatuBar = false;
        super.onCreate(savedInstanceState);
        if (isBetweentSinglesDay()) {
            setContentView(R.layout.activity_app_login_1111);
        } else {
            setContentView(R.layout.activity_app_login_new);
        }
        setBarHeight();//弹窗适配状态栏高度
        // Must run before initValue and before the listener wiring below, because both use the
        // view fields it assigns.
        initComponse();
        initValue();
        try {
            // An exception from starting the log database is swallowed so the screen still opens.
            LogDb.INSTANCE.Init(getApplicationContext());//初始化logdb
        } catch (Exception e) {
        }

        // 软键盘弹起时，需要微调一下登录界面
        SystemUtil.addOnSoftKeyBoardVisibleListener(this, new SystemUtil.OnSoftKeyBoardVisibleListener() {
            @Override
            public void onSoftKeyBoardVisible(boolean visible) {
                int oldY = needOffset.getTop();
                int oldX = needOffset.getLeft();
                int viewHeight = needOffset.getHeight();
                if (visible) {
                    Animator.translate(needOffset, oldX, oldX, oldY, oldY - viewHeight / 5, 300);
                } else {
                    Animator.translate(needOffset, oldX, oldX, oldY - viewHeight / 5, oldY, 300);
                }
            }
        });

        // This preferences file only holds delayValue for the lockout countdown.
        mSharedPreferences = getSharedPreferences("jst_cache", MODE_PRIVATE);
        loginTypeGroup = findViewById(R.id.group_login_type);
        // Only the right radio button gets a listener. Each click flips the mode and relabels both
        // buttons, so the right one always offers the mode not in use.
        mRightRbtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isAccountLoginMode = !isAccountLoginMode;
                switchLoginLayout();
            }
        });

        accountImg = findViewById(R.id.iv_account);
        lockImg = findViewById(R.id.iv_lock);
        codeBtn = findViewById(R.id.btn_code);
        // Only checks that the field is not empty; the phone number format is not checked before
        // getLoginCode.
        codeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (StringUtil.isEmpty(userNameEdit.getText().toString())) {
                    showToast("请输入手机号");
                    return;
                }
                getLoginCode();
            }
        });

        // Restores the mobile saved by the last successful code login, so code mode opens with it.
        String mobile = mSp.getJustSetting("login_mobile");//本地手机验证码登录默认的手机号
        if (!StringUtil.isEmpty(mobile)) {
            loginMobile = mobile;
        }
        // Copies the field into the cache for the current mode. switchLoginLayout changes the flag
        // before it calls setText, so the text it puts back is written into the new mode's cache.
        userNameEdit.addTextChangedListener(new FloatTextWatcher(50, 50) {
            @Override
            public void afterTextChanged(Editable s) {
                super.afterTextChanged(s);
                if (isAccountLoginMode) {
                    loginAccount = userNameEdit.getText().toString();
                } else {
                    loginMobile = userNameEdit.getText().toString();
                }
            }
        });
        // The mode is stored as text; only "false", in any case, switches to code mode, and an
        // empty or missing value leaves account mode on.
        String mAccountLoginMode = mSp.getJustSetting("isAccountLoginMode");
        if (!StringUtil.isEmpty(mAccountLoginMode) && mAccountLoginMode.equalsIgnoreCase("false")) {
            isAccountLoginMode = false;
            switchLoginLayout();
        }
        // Removes the push alias for the company id still held in settings from the previous
        // session.
        deleteJPushTag();//退出登陆后删除极光推送注册标签(alias)
        // The same watcher class sits on both fields, so an edit in either one re-checks whether
        // the login button may be clicked.
        userNameEdit.addTextChangedListener(new MCheckWatch());
        passwordEdit.addTextChangedListener(new MCheckWatch());
        // Paired with the unregister in onDestroy; onEventMainThread receives UserModel events.
        EventBus.getDefault().register(this);//注册EventBus

        findViewById(R.id.tv_yinsizhengce).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(AppLoginActivity.this, JstWebViewActivity.class);
                // Always uses URL_ROOT_TEST as the base, in both test and production mode.
                intent.putExtra("url", MapiConfig.URL_ROOT_TEST + "/Jht/h5/system/privacyprotection.html");
                intent.putExtra("color", "#036dff");
                startActivity(intent);
            }
        });
        // When both stored values are present, the form is filled and the login listener is
        // invoked directly. runGo clears both values after a successful login, so this automatic
        // login happens once.
        String proName = mSp.getJustSetting("proName");
        String proPwd = mSp.getJustSetting("proPwd");
        if (!StringUtil.isEmpty(proName) && !StringUtil.isEmpty(proPwd)) {
            userNameEdit.setText(proName);
            passwordEdit.setText(proPwd);
            loginBtn.callOnClick();
        }
    }

    /**
     * 删除极光推送注册标签(alias)
     */
    private void deleteJPushTag() {
        // Builds an alias request keyed on the stored company id and hands it to the shared helper
        // along with the numeric codes shown.
        TagAliasOperatorHelper.TagAliasBean tagAliasBean = new TagAliasOperatorHelper.TagAliasBean();
        tagAliasBean.action = 3;
        tagAliasBean.alias = mSp.getUserCoID();
        tagAliasBean.isAliasAction = true;
        TagAliasOperatorHelper.getInstance().handleAction(this, 2, tagAliasBean);
    }

    /**
     * Sets every label, hint, icon, input type and masking for the current mode, then puts back
     * the matching username text.
     */
    private void switchLoginLayout() {
        setText(R.id.tv_account_tip, isAccountLoginMode ? "账号" : "手机号");
        setText(R.id.tv_code_tip, isAccountLoginMode ? "登录密码" : "验证码");
        mLeftRbtn.setText(isAccountLoginMode ? "账号密码登录" : "手机验证码登录");
        mRightRbtn.setText(isAccountLoginMode ? "手机验证码登录" : "账号密码登录");
        accountImg.setVisibility(isAccountLoginMode ? View.VISIBLE : View.GONE);
        lockImg.setVisibility(isAccountLoginMode ? View.VISIBLE : View.GONE);
        forgotActivityImageSee.setVisibility(isAccountLoginMode ? View.VISIBLE : View.GONE);
        codeBtn.setVisibility(isAccountLoginMode ? View.GONE : View.VISIBLE);
        userNameEdit.setHint(isAccountLoginMode ? "请输入聚货通帐号" : "请输入手机号码");
        // Code mode switches to a numeric keyboard for the mobile number.
        userNameEdit.setInputType(isAccountLoginMode ? InputType.TYPE_CLASS_TEXT : InputType.TYPE_CLASS_NUMBER);
        passwordEdit.setHint(isAccountLoginMode ? "请输入登录密码" : "请输入验证码");
        // Code mode shows the SMS code in plain text; account mode masks it again, whatever the
        // eye toggle was set to.
        passwordEdit.setTransformationMethod(isAccountLoginMode ? PasswordTransformationMethod.getInstance() : HideReturnsTransformationMethod.getInstance());

        // Account mode prefers the stored login id, URL-decoded, over the typed account cache; the
        // cache is used only when no id is stored.
        if (isAccountLoginMode) {
            String UserLid = mSp.getUserLid();//账号默认显示退出去账号，登录账号优先
            if (!StringUtil.isEmpty(UserLid) && isAccountLoginMode) {
                UserLid = URLDecoder.decode(UserLid);
                userNameEdit.setText(UserLid);
            } else {
                userNameEdit.setText(loginAccount);
            }
        } else {
            userNameEdit.setText(loginMobile);
        }
        // Refreshes the test address area and MapiConfig's test flag.
        setAlpha();
    }

    /**
     * 获取登录验证码
     */
    private void getLoginCode() {
        if (mSp.getIsTest()) {
            String ip = ipEdit.getText().toString();
            if (!StringUtil.isEmpty(ip)) {
                ip = ip.trim();
                ip = "https://" + ip;
                MapiConfig.URL_ROOT = ip;
                MapiConfig.URL_ROOT_TEST = ip;
            }
        } else {
            MapiConfig.URL_ROOT = "https://api.example";
        }
        showProgress();
        // The mobile number goes unescaped into the query string, and the code is requested
        // without any request body.
        JustRequestUtil.post("/login.aspx?from=Android&method=SendVerificationCode&mobile=" + userNameEdit.getText().toString() + "#isAllowReturnValue=true", "", new RequestCallBack() {
            @Override
            public void onSuccess(Object obj, String content) {
                // The countdown on the code button starts only after the server accepts the
                // request.
                codeBtn.start();
                showToast(content);
                dismissProgress();
            }

            @Override
            public void onFailure(int errorCode, String content) {
                dismissProgress();
                if (content.contains("发送成功")) {
                    content = "错误";
                }
                JhtDialog.showError(AppLoginActivity.this, content);
                // Sets the code button's countdown time back to zero after a failure.
                codeBtn.setTime(0L);
            }
        });
    }

    /**
     * 初始化组建
     */
    private void initComponse() {
        mLeftRbtn = findViewById(R.id.rbtn_account);
        mRightRbtn = findViewById(R.id.rbtn_code);
        mTestLoginBtn = findViewById(R.id.layout_test_login);
        //在最顶层的中间
        needOffset = (View) findViewById(R.id.need_offset);
        needOffset.bringToFront();

        forgotActivityImageSee = (ImageView) findViewById(R.id.forgot_activity_image_see);
        forgotActivityImageSee.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                changeSee();
            }
        });

        userNameEdit = (EditText) findViewById(R.id.login_activity_edit_username);
        passwordEdit = (EditText) findViewById(R.id.login_activity_edit_password);
        ipLayout = (LinearLayout) findViewById(R.id.login_ip_layout);
        ipEdit = (EditText) findViewById(R.id.login_ip);
        loginBtn = findViewById(R.id.login_btn);
        // The login button starts dimmed and unclickable; only MCheckWatch makes it clickable
        // again.
        loginBtn.setClickable(false);
        loginBtn.setAlpha(0.6f);

        loginText = (TextView) findViewById(R.id.login_textView);
        registerBtn = findViewById(R.id.login_activity_textView_register);
        findPwdBtn = findViewById(R.id.login_activity_textView_forgot);
        headViewImage = (ImageView) findViewById(R.id.login_activity_image_topBg);
        footerViewImage = (ImageView) findViewById(R.id.login_activity_image_footer);
        logoImg = (ImageView) findViewById(R.id.login_activity_image_logo);
        iv_fingerpring = (ImageView) findViewById(R.id.iv_fingerpring);

        // All of these views share one listener, which branches on the identity of the clicked
        // view.
        loginBtn.setOnClickListener(btnClick);
        registerBtn.setOnClickListener(btnClick);
        findPwdBtn.setOnClickListener(btnClick);
        headViewImage.setOnClickListener(btnClick);
        footerViewImage.setOnClickListener(btnClick);
        logoImg.setOnClickListener(btnClick);
        mTestLoginBtn.setOnClickListener(btnClick);
        iv_fingerpring.setOnClickListener(btnClick);
    }

    /**
     * 初始化值
     */
    private void initValue() {
        setAlpha();
        // A non-empty UNAME setting takes the autoLogin path. In that case neither the fingerprint
        // icon nor the Done key is set up.
        String name = mSp.getJustSetting("UNAME", "");//先判断是否是测试环境的账号登录
        mManager = BiometricPromptManager.from(this);
        if (!StringUtil.isEmpty(name)) {//测试
            autoLogin();//登录账号
        } else {
            if (!mManager.isBiometricPromptEnable()) {//指纹开关关闭，隐藏指纹图标
                iv_fingerpring.setVisibility(View.GONE);
            }
            // initValue runs before onCreate restores the saved mode, so isAccountLoginMode is
            // still true here. A stored login id is therefore enough to show the biometric prompt.
            String UserLid = mSp.getUserLid();//退出登陆后，登录账号默认显示退出去账号
            if (!StringUtil.isEmpty(UserLid)) {// 判断storage中是否存在该数值。如果存在就拿出来放到editview中显示
                UserLid = URLDecoder.decode(UserLid);
                userNameEdit.setText(UserLid);
                if (isAccountLoginMode) {//指纹登录,登录账号
                    checkBiometricPrompt();//不指定判断是否弹出面容面板
                }
            }
            passwordEdit.setImeOptions(EditorInfo.IME_ACTION_DONE);
            // The Done key calls loginPost directly, skipping the button's clickable gate.
            // Returning true consumes every editor action.
            passwordEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                @Override
                public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                    if (isKeyEnter(actionId, event)) {
                        loginPost();
                    }
                    return true;
                }
            });
        }
    }

    /**
     * 按钮点击事件
     */
    View.OnClickListener btnClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // These resets run on every click, including register, forgot password and the logo
            // taps, not only on login.
            BillingDataManager.getInstance().orderType = OrderType.SALE_ORDER;//默认选择销售订单
            BillingDataManager.getInstance().lastOrderType = OrderType.SALE_ORDER;//来回切换的时候需要 我是用来记录上一次选择的类型
            BillingDataManager.getInstance().clearCookieResponseSP();//重置下Cookie的缓存
            BillingDataManager.getInstance().resetOrderPropertieModels();
            BillingDataManager.getInstance().destory();
            ShopGroupManager.getInstance().clear();

            if (v == loginBtn) {//登录
                playEnd();//停止
                loginPost();//登录
            } else if (v == registerBtn) {//注册
                Intent intent = new Intent();
                intent.setClass(AppLoginActivity.this, AppRegisterActivity.class);
                startActivity(intent);
                overridePendingTransition(R.anim.anim_from_right, R.anim.anim_to_left);
            } else if (v == findPwdBtn) {//忘记密码
                Intent intent = new Intent();
                intent.setClass(AppLoginActivity.this, AppForgotActivity.class);
                startActivity(intent);
                overridePendingTransition(R.anim.anim_from_right, R.anim.anim_to_left);
            } else if (v == logoImg || v == headViewImage) {
                clickCount++;
                if (clickCount == 6) {
                    mSp.updateIsTest(!mSp.getIsTest());
                    setSerUrl();
                    setAlpha();
                    clickCount = 0;
                }
            } else if (v == iv_fingerpring) {//指纹
                checkBiometricPrompt();
            } else if (v == mTestLoginBtn) {//测试账号
                resetLoginInfo();//登录前重置部分数据，避免数据混乱
                if (mSp.getIsTest() && isDebuggable()) {//debug环境测试线
                    String ip = ipEdit.getText().toString();
                    if (!StringUtil.isEmpty(ip)) {
                        if (ip.startsWith("http")) {
                            MapiConfig.URL_ROOT = ip;
                        } else {
                            if (ip.startsWith("19")) {
                                ip = "http://" + ip;
                            } else {
                                ip = "https://" + ip;
                            }
                            MapiConfig.URL_ROOT = ip;
                        }
                    } else {
                        MapiConfig.URL_ROOT = "https://staging.example";

                    }
                    mSp.updateIsTest(true);
                    TEST_NAME = "13800000000";
                    TEST_PWD = "DEBUG_PASSWORD_PLACEHOLDER";
                    // With isTestLogin true, getLoginInfo sends TEST_NAME and TEST_PWD, not these
                    // literals. The name argument is still used in onSuccess when it is compared
                    // with the stored login name.
                    login("debug.user@sample.example", "DEBUG_LOGIN_PASSWORD_PLACEHOLDER", true);//debug环境 账号 密码登录
                } else {//正式服测试账号
                    MapiConfig.URL_ROOT = "https://api.example";
                    mSp.updateIsTest(false);
                    TEST_NAME = "tester@sample.example";
                    TEST_PWD = "TEST_PASSWORD_PLACEHOLDER";
                    login(TEST_NAME, TEST_PWD, true);//测试 账号 密码登录
                }
            }
        }
    };

    /**
     * Clears the previous user's roles, billing and factory state and okhttp cookies, so a new
     * login starts without them; loginPost and the test button both call it first.
     */
    private void resetLoginInfo() {
        BillingDataManager.getInstance().orderType = OrderType.SALE_ORDER;//默认选择销售订单
        BillingDataManager.getInstance().lastOrderType = OrderType.SALE_ORDER;//来回切换的时候需要 我是用来记录上一次选择的类型
        BillingDataManager.getInstance().setManagerRole(false);
        mSp.addJustSettingBoolean("isWeihuyuan", false);
        BillingDataManager.getInstance().resetGlobalAndWarehouse();
        FactoryDataManager.getInstance().resetAppProperty();
        OkNetCore.newInstance().clearCookieStore();
    }

    public boolean isDebuggable() {
        boolean debuggable = false;
        PackageManager pm = getApplicationContext().getPackageManager();
        try {
            ApplicationInfo appinfo = pm.getApplicationInfo(getApplicationContext().getPackageName(), 0);
            // Reads FLAG_DEBUGGABLE from the app's own ApplicationInfo; if the package lookup
            // fails, the result stays false.
            debuggable = (0 != (appinfo.flags & ApplicationInfo.FLAG_DEBUGGABLE));
        } catch (PackageManager.NameNotFoundException e) {
            /*debuggable variable will remain false*/
        }
        return debuggable;
    }

    /**
     * 面容登录
     */
    private void checkBiometricPrompt() {
        // Does nothing when biometric prompts are off.
        if (mManager.isBiometricPromptEnable()) {
            mManager.authenticate(new BiometricPromptManager.OnBiometricIdentifyCallback() {
                @Override
                public void onUsePassword() {

                }

                @Override
                public void onSucceeded() {//验证成功 登录
                    // Fills the form with the credentials saved by the last account login. Code
                    // login saves these as empty strings, so after a code login this success ends
                    // at the empty-account toast in loginPost.
                    mSp.updateLoginFlag();
                    userNameEdit.setText(mSp.getJustSetting("login_name_text"));
                    passwordEdit.setText(mSp.getJustSetting("login_pwd_text"));
                    loginPost();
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

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, so a mode or test flag changed elsewhere is reflected in the
        // address area.
        setAlpha();
        // A saved lockout above zero starts the countdown again from where onPause stopped it.
        delayValue = mSharedPreferences.getInt("delayValue", 0);
        if (delayValue > 0) {
            startTime();
        } else {
            loginText.setVisibility(View.GONE);
        }
        // Repeats the check made in initValue; because autoLogin removes UNAME, this second call
        // does nothing after the first one logs in.
        autoLogin();//先判断是否是测试环境的账号登录
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
    }

    /**
     * 自动登录 测试
     */
    private void autoLogin() {
        // Removes UNAME and UPWD before it logs in, so each stored pair is used once. It forces
        // production by clearing the test flag and the stored URL_ROOT, then logs in in whatever
        // mode is current.
        if (!StringUtil.isEmpty(mSp.getJustSetting("UNAME", ""))) {
            String name = mSp.getJustSetting("UNAME");//不为空即为测试账号
            String pwd = mSp.getJustSetting("UPWD");//测试账号 密码
            mSp.removeJustSetting("UNAME");
            mSp.removeJustSetting("UPWD");
            mSp.updateIsTest(false);
            mSp.addJustSetting("URL_ROOT", "");
            setSerUrl();
            userNameEdit.setText(name);
            passwordEdit.setText(pwd);
            loginPost();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // commit writes synchronously, so the remaining seconds are on disk before the pending
        // tick is removed. The countdown pauses while the screen is hidden.
        SharedPreferences.Editor spe = mSharedPreferences.edit();
        spe.putInt("delayValue", delayValue);
        spe.commit();
        handler.removeCallbacks(runnable);
    }

    /**
     * 倒计时开始
     */
    private void startTime() {
        // The lockout disables the logo and header taps as well as the login button, so test mode
        // cannot be toggled during it.
        logoImg.setEnabled(false);
        headViewImage.setEnabled(false);
        loginText.setVisibility(View.VISIBLE);
        loginBtn.setEnabled(false);
        loginBtn.setAlpha(0.5f);
        showDelayCount();
    }

    /**
     * EventBus 更新用户账号
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(UserModel userModel) {
        // Only a UserModel with a password triggers a login. The username field is left as it is
        // and the current mode decides the path.
        if (userModel != null && !StringUtil.isEmpty(userModel.password)) {
            passwordEdit.setText(userModel.password);
            loginPost();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops any countdown tick still queued so it cannot fire after the activity is gone.
        if (null != handler) {
            handler.removeCallbacksAndMessages(null);
        }
        EventBus.getDefault().unregister(this);
        if (codeBtn != null) {
            codeBtn.onDestroyed();
        }
    }

    /**
     * 倒计时
     */
    private void showDelayCount() {
        // Shows the current value, then decrements it and schedules the next call one second
        // later. Starting from 30, the screen shows 30s down to 1s, and the 31st call re-enables
        // the controls.
        if (delayValue > 0) {
            loginText.setText(delayValue + "s");
            delayValue--;
            handler.postDelayed(runnable, 1000);
        } else {
            logoImg.setEnabled(true);
            headViewImage.setEnabled(true);
            loginText.setVisibility(View.GONE);
            loginBtn.setEnabled(true);
            loginBtn.setAlpha(1f);
        }
    }

    /**
     * The no-argument Handler binds to the looper of the thread that builds the activity, which is
     * the main thread, so the ticks update views there.
     */
    private Handler handler = new Handler();
    Runnable runnable = new Runnable() {
        @Override
        public void run() {
            showDelayCount();
        }
    };
    //////////////////////////////////////////////倒计时///////////////////////////////////////////

    /**
     * 密码是否可见
     */
    private void changeSee() {
        // After the transformation changes, the cursor is put back at the end of the text; any
        // exception from that is ignored.
        see = !see;
        if (see) {
            passwordEdit.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
            forgotActivityImageSee.setImageResource(R.drawable.erp_login_see);
        } else {
            passwordEdit.setTransformationMethod(PasswordTransformationMethod.getInstance());
            forgotActivityImageSee.setImageResource(R.drawable.erp_login_nosee);
        }
        try {
            passwordEdit.setSelection(passwordEdit.length());
        } catch (Exception e) {
        }
    }

    Handler mhandle = new Handler();
    /**
     * Clears proName and proPwd so the auto-fill in onCreate does not repeat. Suppliers go to the
     * new or old main screen by the isNewVersion setting (new when it is unset); every other
     * company type goes to the purchase home. The login screen then finishes.
     */
    Runnable runGo = new Runnable() {
        @Override
        public void run() {
            mSp.addJustSetting("proName", "");
            mSp.addJustSetting("proPwd", "");
            Intent intent = new Intent();
            if (mSp.getCompanyType() == CompanyType.SUPPLIER) {
                if (mSp.getJustSettingBoolean("isNewVersion", true)) {
                    intent.setClass(AppLoginActivity.this, MainActivity.class);
                } else {
                    intent.setClass(AppLoginActivity.this, MainOldActivity.class);
                }
            } else {//采购
                intent.setClass(AppLoginActivity.this, PurchaseHomeActivity.class);
            }
            Bundle bundle = new Bundle();
            bundle.putBoolean("isShowReUpdatePwd", isShowReUpdatePwd);
            bundle.putBoolean("isFromLogin", true);
            intent.putExtras(bundle);
            startActivity(intent);
            finish();
        }
    };

    private void loginWithCode(final String userName, final String pwd) {
        if (mSp.getIsTest()) {
            String ip = ipEdit.getText().toString();
            if (!StringUtil.isEmpty(ip)) {
                ip = ip.trim();
                if (!ip.startsWith("http")) {
                    ip = "https://" + ip;
                }
                MapiConfig.URL_ROOT = ip;
                MapiConfig.URL_ROOT_TEST = ip;
            }
        } else {
            MapiConfig.URL_ROOT = "https://api.example";
        }
        DialogJst.startLoading(AppLoginActivity.this);
        // The mobile number and the code go unescaped into the query, and the parameter map is
        // empty.
        String url = "/login.aspx?from=Android&&method=VerificationCodeLogin&mobile=" + userName + "&verificationCode=" + pwd;
        HttpUtil.post(url, new TreeMap<String, String>(), new JsonHrhander() {
            @Override
            public void onFinish() {
                AppLoginActivity.this.stopLoading();
            }

            @Override
            public void onFailure(String responseCode, String content) {
                // Failures count down from 4. The fourth failure (errorCount 4, 3, 2, 1, 0) sets a
                // 30-second lockout and starts it at once.
                errorCount--;
                if (errorCount <= 0) {
                    delayValue = 30;
                    startTime();
                }
                if (StringUtil.isEmpty(content)) {
                    JhtDialog.showError(AppLoginActivity.this, "验证码错误!");
                } else {
                    JhtDialog.showError(AppLoginActivity.this, content);
                }
                DialogJst.stopLoading();
            }

            @Override
            public void onSuccess(CallResponse callResponse, HttpResponse httpResponse) {
                DialogJst.stopLoading();
                try {
                    // A code login always clears the last user's cache and the local product and
                    // DRP tables. Account login clears them only when the user changes.
                    mSp.clearLastUserCache();
                    DbHelper.getDb().delete(ProductModel.class);
                    DbHelper.getDb().delete(DrpModel.class);
                    mSp.addJustSetting("isAccountLoginMode", "false");//记录什么模式登录
                    mSp.updateLoginFlag();
                    // The cookies are parsed, stored in the database, stored in the okhttp cookie
                    // store, copied into the user settings and then applied by initCookie, in that
                    // order.
                    List<CookieDomain> domains = initDomains(httpResponse);
                    saveDomains(domains);
                    OkNetCore.newInstance().saveCookies(domains);

                    saveUsername(domains);
                    initCookie();
                    mSp.addJustSetting("login_mobile", userName);
                    // Empties the saved account credentials, so a biometric login after a code
                    // login has nothing to fill in.
                    mSp.addJustSetting("login_name_text", "");
                    mSp.addJustSetting("login_pwd_text", "");
                    mSp.addJustSetting("test_ip", StringUtil.urlClearHttp(MapiConfig.URL_ROOT));
                    // A null ReturnValue throws here inside the try and is reported through the
                    // error dialog.
                    String ReturnValueStr = callResponse.ReturnValue.toString();
                    // setUserJuse skips the config request in code mode, so the next line starts
                    // the chain, but only when u_r has roles.
                    setUserJuse(ReturnValueStr);
                    mSp.addJustSetting("ReturnValue", ReturnValueStr);
                    JSONObject object = JSONObject.parseObject(ReturnValueStr);
                    set_u_apps(object);
                    if (StringUtil.isNotEmpty(object.getString("u_r"))) requestGlobalConfig();//登录后获取全局配置（没有角色时只提示）
                } catch (Exception e) {
                    e.printStackTrace();
                    JhtDialog.showError(AppLoginActivity.this, e.toString());
                }
            }
        });
    }

    /**
     * 设置操作权限
     */
    private void set_u_apps(JSONObject object) {
        // u_apps is a comma list taken from the login result; it stays empty when the key or the
        // whole object is missing. isJhtVersion becomes true only if one entry equals "15"
        // exactly: "3,15,22" gives true, and "3, 15" gives false because of the space.
        String u_apps = "";//操作权限
        if (object != null) {
            if (object.containsKey("u_apps")) {
                u_apps = object.getString("u_apps");//多个应用用逗号分隔
            }
        }
        FactoryDataManager.getInstance().setAppProperty(u_apps);
        boolean isJhtVersion = false;
        if (StringUtil.isNotEmpty(u_apps)) {
            String[] m_u_apps = u_apps.split(",");
            if (m_u_apps != null && m_u_apps.length > 0) {
                for (String menuId : m_u_apps) {
                    if (TextUtils.equals(menuId, "15")) {
                        isJhtVersion = true;
                        break;
                    }
                }
            }
        }
        mSp.addJustSettingBoolean("isJhtVersion", isJhtVersion);
    }

    /**
     * The password safety check comes before roles. A safe_level under 2 (for example "1") stops
     * the login flow and offers a password change. A missing safe_level, or a level of 2 or more,
     * carries on to the permission steps and the config chain.
     */
    private void handlerPwdSafeLevel(CallResponse resp) {
        if (resp != null) {
            // ReturnValue is cast to String; this path expects the login result as a JSON string.
            String responseValue = (String) resp.ReturnValue;
            mSp.addJustSetting("ReturnValue", responseValue);
            String TAG = "handlerPwdSafeLevel";
            boolean needChangePwd = false;
            String phone = "";
            JSONObject object = JSONObject.parseObject(responseValue);
            if (object != null) {
                if (object.containsKey("safe_level")) {
                    String safeLevel = object.getString("safe_level");
                    int pswLevel = StringUtil.toInt(safeLevel);

                    if (pswLevel < 2) {
                        Log.d(TAG, "简单密码");
                        needChangePwd = true;
                        if (object.containsKey("mobile")) {//绑定的手机号
                            String mobile = object.getString("mobile");
                            if (!StringUtil.isEmpty(mobile)) {
                                phone = mobile;
                                Log.d(TAG, "绑定有效手机号");
                            }
                        }
                    }
                }
                if (needChangePwd) {
                    String finalPhone = phone;
                    // runOnUiThread shows the dialog on the UI thread whatever thread the callback
                    // runs on. In this path the login flag is not updated and setUserJuse is not
                    // called.
                    runOnUiThread(() -> {
                        DialogJst.stopLoading();
                        modifyPwdSelector = new ModifyPwdSelector(AppLoginActivity.this);
                        modifyPwdSelector.showDialog();
                        modifyPwdSelector.setIClickListener(() -> goModifyPwdPage(finalPhone));
                    });
                } else {
                    mSp.updateLoginFlag();
                    set_u_apps(object);
                    setUserJuse(responseValue);
                }
            } else {
                // An unparsable result ends the flow here, showing the server message if there is
                // one.
                DialogJst.stopLoading();
                if (!StringUtil.isEmpty(resp.Message)) {
                    ToastUtil.show(this, resp.Message);
                }
            }
        }
    }

    private void goModifyPwdPage(String phone) {
        Intent intent = new Intent();//设置密码
        // Passes the bound mobile to the password page; it is empty when none was returned or the
        // level did not need a change.
        intent.putExtra("PAGE_ORIGIN", ModifyPwdActivity.PAGE_OROGIN.Login);
        intent.putExtra("USER_PHONE", phone);
        intent.setClass(this, ModifyPwdActivity.class);
        startActivity(intent);
    }

    public static boolean isLetterDigit(String str) {
        // Matches one or more ASCII letters or digits only: "12ab" passes, "12 34" and the empty
        // string fail.
        String regex = "^[a-z0-9A-Z]+$";
        return str.matches(regex);
    }

    /**
     * 密码客户登录条件
     */
    private void loginPost() {
        // The state reset runs before validation, so even an empty-field attempt clears the
        // previous login state.
        resetLoginInfo();
        String name = userNameEdit.getText().toString();
        String pwd = passwordEdit.getText().toString();
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);//收起键盘
        imm.hideSoftInputFromWindow(passwordEdit.getWindowToken(), 0);

        if (StringUtil.isEmpty(name)) {
            showToast("账号不能为空！");
            return;
        }
        if (StringUtil.isEmpty(pwd)) {
            showToast("密码不能为空！");
            return;
        }

        // Code mode never reaches the server-root logic below, because loginWithCode sets the root
        // itself. A code with any non-alphanumeric character is rejected before sending.
        if (!isAccountLoginMode) {
            if (isLetterDigit(pwd)) {
                loginWithCode(name, pwd);
            } else {
                showToast("验证码错误");
            }
            return;
        }

        if (mSp.getIsTest()) {//测试
            String ip = ipEdit.getText().toString();
            if (!StringUtil.isEmpty(ip)) {
                ip = ip.trim();
                if (ip.startsWith("192") && !ip.startsWith("http")) {
                    ip = "http://" + ip;
                } else if (!ip.startsWith("http")) {
                    ip = "https://" + ip;
                }
                MapiConfig.URL_ROOT = ip;
                MapiConfig.URL_ROOT_TEST = ip;
            }
        } else {
            MapiConfig.URL_ROOT = "https://api.example";
        }

        login(name, pwd, false);
    }

    private void login(String name, String pwd, boolean isTestLogin) {
        getLoginInfo(name, pwd, isTestLogin);
    }

    private void getLoginInfo(final String name, final String pwd, boolean isTestLogin) {
        // The server reads these values by position, name first and password second.
        List<Object> valueList = new ArrayList<>();
        if (!isTestLogin) {
            valueList.add(name);
            valueList.add(pwd);
        } else {
            valueList.add(TEST_NAME);
            valueList.add(TEST_PWD);
        }
        DialogJst.startLoading(this);
        RequestCallBack<Response> requestCallBack = new RequestCallBack<Response>() {
            @Override
            public void onSuccess(Response response, String content) {
                try {
                    mSp.addJustSetting("isAccountLoginMode", "true");//记录什么模式登录
                    List<CookieDomain> domains = initDomains(response);
                    saveDomains(domains);
                    saveUsername(domains);
                    initCookie();
                    // The user caches and the product and distributor tables are cleared only when
                    // no name is stored, the name differs, or the previous login was a test login.
                    // Logging in again as the same account keeps them.
                    String login_name_text = mSp.getJustSetting("login_name_text");//比较之前登录的账号缓存和本次登录的账号
                    if (StringUtil.isEmpty(login_name_text) || !login_name_text.equals(name) || mSp.getJustSettingBoolean("isTestLogin", false)) {//账号为空、测试登录切换为实际账号
                        mSp.clearLastUserCache();
                        DbHelper.getDb().delete(ProductModel.class);//添加的地方不是在使用的地方
                        DbHelper.getDb().delete(DistributorModel.class);//添加的地方不是在使用的地方
                    }
                    // A real login saves its credentials for biometric reuse and its host without
                    // scheme. A test login clears the stored login id and marks itself, so the
                    // next real login clears the caches.
                    if (!isTestLogin) {
                        mSp.addJustSetting("login_name_text", name);
                        mSp.addJustSetting("login_pwd_text", pwd);
                        mSp.addJustSetting("test_ip", StringUtil.urlClearHttp(MapiConfig.URL_ROOT));
                        mSp.addJustSettingBoolean("isTestLogin", false);//本次登录为非测试环境登录
                    } else {//测试登录
                        mSp.addJustSetting("ulid", "");
                        mSp.addJustSettingBoolean("isTestLogin", true);//本次登录为测试环境登录
                    }
                    // The body can be read once. A leading "0|" is cut off, so "0|{...}" becomes
                    // "{...}" before the JSON check.
                    String responseBody = response.body().string();

                    if (responseBody.startsWith("0|")) {
                        responseBody = responseBody.substring(2, responseBody.length());
                    }
                    if (!StringUtil.isJson(responseBody)) {
                        DialogJst.stopLoading();
                        ToastUtil.show(AppLoginActivity.this, "数据异常，请稍后再试");
                        return;
                    }
                    CallResponse callResponse = JSONObject.parseObject(responseBody, CallResponse.class);
                    if (callResponse != null) {
                        String ReturnValueStr = (String) callResponse.ReturnValue;
                        if (StringUtil.isEmpty(ReturnValueStr)) {
                            // The empty-result message falls back from Message to
                            // ExceptionMessage, then to a fixed text.
                            String errMsg = StringUtil.isEmpty(callResponse.Message) ? callResponse.ExceptionMessage : callResponse.Message;
                            if (StringUtil.isEmpty(errMsg)) {
                                errMsg = "数据异常，请稍后再试";
                            }
                            DialogJst.stopLoading();
                            ToastUtil.show(AppLoginActivity.this, errMsg);
                            return;
                        }
                        handlerPwdSafeLevel(callResponse);
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                    DialogJst.stopLoading();
                }
            }

            @Override
            public void onFailure(int errorCode, String content) {
                JhtDialog.showError(AppLoginActivity.this, content);
                DialogJst.stopLoading();
            }
        };
        // onSuccess needs the okhttp Response itself for its Set-Cookie headers and body, which
        // this flag is set for.
        requestCallBack.setReturnResponse(true);
        JustRequestUtil.post("/app/user/login.aspx", "Login", valueList, requestCallBack);
    }

    /**
     * 设置用户 查看权限 采购权限
     */
    private void setUserJuse(String ReturnValueStr) {
        // u_r is a comma list of role ids. "11" grants the manager role and "12" sets isWeihuyuan;
        // for example "11,30" gives a manager without purchase rights. A missing or empty u_r
        // leaves both false and shows a blocking dialog whose button logs out.
        JSONObject object = JSONObject.parseObject(ReturnValueStr);
        boolean hasPermisson = false;//查看权限
        boolean hasPurchasePermisson = false;//采购权限
        // The code login calls this on the main thread, which has its looper already.
        boolean offMainThread = Looper.myLooper() != Looper.getMainLooper();

        if (object.containsKey("u_r")) {
            String u_r = object.getString("u_r");
            if (!StringUtil.isEmpty(u_r)) {

                // Only account mode starts the config chain here; loginWithCode starts it itself
                // after this call returns.
                if (isAccountLoginMode) {
                    requestGlobalConfig();//登录后获取全局配置
                }
                List<String> o_r_list = StringUtil.stringToList(u_r, ",");//用逗号分隔
                hasPermisson = o_r_list.contains("11");
                hasPurchasePermisson = o_r_list.contains("12");
            } else {
                // Off the main thread, a looper is prepared before the dialog is built.
                // Looper.loop does not return until that looper quits, so the role writes at the
                // end wait for it.
                if (offMainThread) Looper.prepare();
                JhtDialog.showTipConfirmNoCloseBtn(this, "当前账号没有设置角色，请联系管理员设置", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        logout();
                        dismissProgress();
                    }
                });
                if (offMainThread) Looper.loop();
            }
        } else {
            if (offMainThread) Looper.prepare();
            JhtDialog.showTipConfirmNoCloseBtn(this, "当前账号没有设置角色，请联系管理员设置", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    logout();
                    dismissProgress();
                }
            });
            if (offMainThread) Looper.loop();
        }

        BillingDataManager.getInstance().setManagerRole(hasPermisson);
        mSp.addJustSettingBoolean("isWeihuyuan", hasPurchasePermisson);
    }

    /**
     * Despite its name, this switches the test address area: in test mode it shows the area,
     * half-fades the logo and fills the saved host without scheme; in production it hides and
     * clears the field. It then syncs MapiConfig's test flag.
     */
    private void setAlpha() {
        if (mSp.getIsTest()) {
            ipLayout.setVisibility(View.VISIBLE);
            logoImg.setAlpha(0.5f);
            String ip = mSp.getJustSetting("test_ip");
            if (!ip.equals("")) {
                ip = ip.replace("http://", "").replace("https://", "");
                ipEdit.setText(ip);
            }
        } else {
            ipLayout.setVisibility(View.GONE);
            ipEdit.setText("");
            logoImg.setAlpha(1f);
        }
        MapiConfig.isTest(mSp.getIsTest());
    }

    /**
     * 保存Cookie 域 的数据;
     */
    private void saveDomains(List<CookieDomain> domainList) {
        try {
            // Every stored cookie row is replaced by the new list. A database error is printed and
            // otherwise ignored.
            DbHelper.getDb().delete(CookieDomain.class);
            DbHelper.getDb().save(domainList);
        } catch (DbException e) {
            e.printStackTrace();
        }
    }

    /**
     * 拿到Cookie 域中的用户信息并保存;
     */
    private void saveUsername(List<CookieDomain> domainList) {
        String u_name = "";
        String u_co_name = "";
        String u_id = "";
        String u_lid = "";
        String u_co_id = "";
        String u_apps = "";
        String url_root = "";
        // The DRP binding flag is reset first, so it is true only if this login's cookies include
        // a u_drp value.
        mSp.addJustSettingBoolean("has_bind_drps", false);
        for (CookieDomain domain : domainList) {
            String value = domain.getValue();
            // Each cookie is matched by substring over the whole Set-Cookie text. A cookie with
            // "_gi" supplies only the host and skips the other keys.
            if (value.contains("_gi")) {
                url_root = CookieUtil.urlDeocde(filterValue(value));
                continue;
            }
            if (StringUtil.isEmpty(value)) {
                continue;
            }
            if (value.contains("u_lid")) {//全局变量
                u_lid = CookieUtil.urlDeocde(filterValue(value));
            }
            // u_id is the one field stored without URL-decoding.
            if (value.contains("u_id")) {//全局变量
                u_id = filterValue(value);
            }
            if (value.contains("u_co_name")) {//全局变量
                u_co_name = CookieUtil.urlDeocde(filterValue(value));
            }
            if (value.contains("u_name")) {//全局变量
                u_name = CookieUtil.urlDeocde(filterValue(value));
            }
            if (value.contains("u_co_id")) {//全局变量
                u_co_id = CookieUtil.urlDeocde(filterValue(value));
            }
            if (value.contains("u_apps")) {//全局变量
                u_apps = CookieUtil.urlDeocde(filterValue(value));
            }
            if (value.contains("u_drp")) {//全局变量

                String u_drp_value = CookieUtil.urlDeocde(filterValue(value));
                // Any u_drp value other than empty or "-1" marks a bound DRP and clears
                // drp_begin_date.
                if (!StringUtil.isEmpty(u_drp_value) && !u_drp_value.equals("-1")) {
                    mSp.addJustSettingBoolean("has_bind_drps", true);
                    mSp.addJustSetting("drp_begin_date", "");
                }
            }
        }
        AppConfig.setMapVal("owner_co_id", u_co_id);
        mSp.updateUserInfo(u_lid, u_id, u_co_name, u_name);//给全局变存储值

        mSp.addJustSetting("ucoid", u_co_id);
        mSp.addJustSetting("u_apps", u_apps);
        System.out.print("=========================u_apps============" + u_apps);

        // url_root starts as an empty string, not null, so in production restHost always sets the
        // fixed root whatever the _gi cookie held.
        restHost(url_root);
    }

    /**
     * In test mode the current root is kept; in both modes the resulting root is saved as
     * URL_ROOT.
     */
    private void restHost(String host) {
        if (!mSp.getIsTest()) {
            if (host != null) {
                MapiConfig.URL_ROOT = "https://api.example";
            }
        }
        mSp.addJustSetting("URL_ROOT", MapiConfig.URL_ROOT);
    }

    private List<CookieDomain> initDomains(HttpResponse response) {
        List<CookieDomain> domains = new ArrayList<CookieDomain>();
        // Each Set-Cookie header is kept whole, attributes included; saveUsername and filterValue
        // later take the name=value part.
        Header[] headers = response.getHeaders("Set-Cookie");
        for (Header h : headers) {
            CookieDomain domain = new CookieDomain();
            domain.setValue(h.getValue());
            String cookie = h.getValue().trim();

            if (cookie.startsWith("u_pwd_valid")) {
                // The limit -1 keeps an empty value, so "u_pwd_valid=" gives "" and counts as
                // valid. "u_pwd_valid=0; path=/" gives "0" and asks for a password reset; if
                // several such headers arrive, the last one wins.
                String flag = cookie.split(";")[0].split("=", -1)[1];
                // cookie 有效值；0：密码无效 1：密码有效
                if (flag.equals("0")) {
                    isShowReUpdatePwd = true;// 显示 重设密码 对话框
                } else {
                    isShowReUpdatePwd = false;
                }
            }
            domains.add(domain);
        }
        return domains;
    }

    /**
     * Same parsing as the overload above, for the okhttp response used by account login.
     */
    private List<CookieDomain> initDomains(Response response) {
        List<CookieDomain> domains = new ArrayList<CookieDomain>();
        List<String> headValues = response.headers("Set-Cookie");
        for (String headValue : headValues) {
            CookieDomain domain = new CookieDomain();
            domain.setValue(headValue);
            String cookie = headValue.trim();
            if (cookie.startsWith("u_pwd_valid")) {
                String flag = cookie.split(";")[0].split("=", -1)[1];
                // cookie 有效值；0：密码无效 1：密码有效
                if (flag.equals("0")) {
                    isShowReUpdatePwd = true;// 显示 重设密码 对话框
                } else {
                    isShowReUpdatePwd = false;
                }
            }
            domains.add(domain);
        }
        return domains;
    }

    /**
     * 获取Cookie的值 上面登录的调用
     */
    private String filterValue(String value) {
        // Returns the value of the first name=value pair, or "" if that pair does not split into
        // exactly two parts. For example "u_name=ab%20c; path=/" gives "ab%20c"; "k=a=b" and "k="
        // both give "" (split drops the trailing empty part).
        String valueStr = "";
        if (StringUtil.isEmpty(value) || value.split(";").length == 0) {
            return valueStr;
        } else {
            String tempStr = value.split(";")[0];
            if (tempStr.split("=").length != 2) {
                return valueStr;
            } else {
                valueStr = tempStr.split("=")[1];
            }
            return valueStr;
        }
    }

    private long exitTime = 0;

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if ((keyCode == KeyEvent.KEYCODE_BACK)) {
            // A second Back press within 2000 ms of the first closes every tracked activity. A
            // press at t+1500 exits, while one at t+2500 shows the toast again and restarts the
            // window.
            if ((System.currentTimeMillis() - exitTime) > 2000) {
                showToast("再按一次退出示例应用!");
                exitTime = System.currentTimeMillis();
                return true;
            } else {
                ActivityManagerTool.getActivityManager().exit();
                finish();
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * 判断当前时间是否处于 2019.11.04-2019.11.18 之间
     */
    private boolean isBetweentSinglesDay() {
        // Both bounds are parsed as midnight in the default time zone and both are inclusive. Any
        // time later on the end day is after l_end and returns false, and a parse failure returns
        // false.
        try {
            SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");
            Date now = new Date();
            Date startDate = df.parse("2019-11-04");
            Date endDate = df.parse("2019-11-18");

            long l_now = now.getTime();
            long l_start = startDate.getTime();
            long l_end = endDate.getTime();

            if (l_now < l_start) {
                return false;
            } else if (l_now > l_end) {
                return false;
            } else {
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    private void getRoleMenu() {
        List<Object> list = new ArrayList<>();
        // The single positional argument is 0. The result replaces mSp.MenuModels, which
        // getUserMenu then updates; a failure ends the login chain with an error dialog.
        list.add(0);
        JustRequestUtil.post("/jht/webapi/user.aspx#isAllowReturnValue=true", "LoadScRoleMenu", list, new RequestCallBack<ArrayList<MenuModel>>() {
            @Override
            public void onSuccess(ArrayList<MenuModel> obj, String content) {
                mSp.MenuModels = obj;
                getUserMenu();
            }

            @Override
            public void onFailure(int errorCode, String content) {
                DialogJst.stopLoading();
                JhtDialog.showError(AppLoginActivity.this, content);
            }
        });
    }

    private void getUserMenu() {
        List<Object> list = new ArrayList<>();
        list.add(mSp.getUserID());
        JustRequestUtil.post("/jht/webapi/user.aspx#isAllowReturnValue=true", "LoadUserMenu", list, new RequestCallBack<JSONObject>() {
            @Override
            public void onSuccess(JSONObject obj, String content) {
                List<String> open = new ArrayList<>();
                List<String> close = new ArrayList<>();
                // Missing or null open and close keys leave empty lists.
                if (obj.containsKey("open") && obj.get("open") != null) {
                    open = obj.getJSONArray("open").toJavaList(String.class);
                }
                if (obj.containsKey("close") && obj.get("close") != null) {
                    close = obj.getJSONArray("close").toJavaList(String.class);
                }
                // For each menu, the two named order menus are flagged when packaging is
                // activated. A flagged menu is always set to not available. An unflagged menu is
                // available if its id is in open, unavailable if it is in close, and left as it
                // was if it is in neither. Ids are compared as strings.
                for (MenuModel menuModel : mSp.MenuModels) {
                    if ((TextUtils.equals(menuModel.name, "@单据-入库单-修改订单") || TextUtils.equals(menuModel.name, "@单据-入库单-作废订单")) && BillingDataManager.getInstance().getPackActivated()) {//包材应用是否已激活
                        menuModel.isPackActivated = true;
                    }
                    if (open.contains("" + menuModel.menu_id) && !menuModel.isPackActivated) {//包材应用是否已激活
                        menuModel.has = true;
                    } else if (close.contains("" + menuModel.menu_id) || menuModel.isPackActivated) {//包材应用是否已激活
                        menuModel.has = false;
                    }
                }
                mSp.addJustSetting(JustSP.MENUMODELS, JSONObject.toJSONString(mSp.MenuModels));
                // The updated menus are saved as JSON first, then the move to the home screen runs
                // 500 ms later.
                mhandle.postDelayed(runGo, 500);
                DialogJst.stopLoading();
            }

            @Override
            public void onFailure(int errorCode, String content) {
                DialogJst.stopLoading();
                JhtDialog.showError(AppLoginActivity.this, content);
            }
        });
    }

    /**
     * 获取大多数模块的上次选择的仓库和店铺
     * 选择仓库
     */
    public void requestGlobalConfig() {
        List<Object> valueList = new ArrayList<>();
        // The only argument is an empty JSON object, serialised as "{}".
        valueList.add(new JSONObject().toJSONString());
        NetHelper.post("/jht/webapi/user.aspx#isAllowReturnValue=true", "LoadUserConfig", valueList, new RequestCallBack<GlobalConfig>() {
            @Override
            public void onSuccess(GlobalConfig obj, String content) {
                GlobalConfigUtil.setGlobalConfigSuccess(obj);
                requestWareHouseData();
                ShopGroupManager.getInstance().getBindJhtShops();
            }

            @Override
            public void onFailure(int errorCode, String content) {
                // Any failure falls back to the older full-config request instead of stopping the
                // login.
                requestGlobalConfigOld();
            }
        });
    }

    public void requestGlobalConfigOld() {
        NetHelper.post("/jht/webapi/user.aspx#isAllowReturnValue=true", "LoadUserFullConfig", new ArrayList(), new RequestCallBack<GlobalConfig>() {
            @Override
            public void onSuccess(GlobalConfig obj, String content) {
                GlobalConfigUtil.setGlobalConfigSuccess(obj);
                requestWareHouseData();
                ShopGroupManager.getInstance().getBindJhtShops();
            }

            @Override
            public void onFailure(int errorCode, String content) {
                // Even when both config requests fail, the config is reset and the chain still
                // goes on, so config errors never block reaching the home screen.
                GlobalConfigUtil.resetGlobalConfig();
                requestWareHouseData();
                ShopGroupManager.getInstance().getBindJhtShops();
            }
        });
    }


    /**
     * 获取可用仓库
     */
    public void requestWareHouseData() {
        // Both outcomes continue to getRoleMenu; only the two menu requests can end the chain.
        WarehouseUtils.requestWareHouseData(new JHTAPICallback() {
            @Override
            public void onSuccess(Object result, String content) {
                getRoleMenu();
            }

            @Override
            public void onFailed(int errorCode, String content) {
                getRoleMenu();
            }
        });
    }

    class MCheckWatch implements TextWatcher {

        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

        }

        @Override
        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

        }

        @Override
        public void afterTextChanged(Editable editable) {
            String username = userNameEdit.getText().toString();
            String password = passwordEdit.getText().toString();

            // 检查用户名、密码格式
            boolean checkUserName = !StringUtil.isEmpty(username) && (isAccountLoginMode || StringUtil.isPhoneNum(username));
            boolean checkPassword = !StringUtil.isEmpty(password) && (!isAccountLoginMode || password.length() >= 8);
            boolean loginEnable = checkUserName && checkPassword;

            // Only clickability and alpha change here. The lockout uses setEnabled separately, and
            // the Done key and callOnClick bypass this gate.
            loginBtn.setClickable(loginEnable);
            loginBtn.setAlpha(loginEnable ? 1f : 0.6f);

        }
    }
}
