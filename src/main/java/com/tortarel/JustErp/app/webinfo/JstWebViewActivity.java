/*
 * Hosts the app's web pages in a WebView built at runtime and links them to native screens and
 * keyboards. Pages call the WebInterface object registered as "android", which posts numbered
 * messages to JstWebViewHandle; the handler runs them on the main thread and answers by loading
 * javascript: URLs (code 88823 is the common sink), changing the title bar and menu, showing
 * dialogs and keyboards, or starting other activities. Results from those activities come back
 * through onActivityResult, which mostly calls app.callback or a page-named function. Back
 * navigation first asks the page through unloadCheck, and canJump lets one following back or link
 * skip that question. Each resumed instance joins the static webActivityList, which doFinishPages
 * and finishAll use to close stacked web screens.
 */
package com.tortarel.JustErp.app.webinfo;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.StrictMode;
import android.print.PrintAttributes;
import android.print.PrintDocumentAdapter;
import android.print.PrintManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.ContextMenu;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.webkit.CookieManager;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.tortarel.JustErp.lib.logic.activity.ShowImageActivity;
import com.tortarel.JustErp.lib.logic.config.AppConfig;
import com.tortarel.JustErp.lib.logic.config.MapiConfig;
import com.tortarel.JustErp.lib.logic.model.NetWorkEvent;
import com.tortarel.JustErp.lib.logic.storage.internet.okhttp.JustRequestUtil;
import com.tortarel.JustErp.lib.logic.storage.internet.okhttp.NetHelper;
import com.tortarel.JustErp.lib.logic.storage.internet.okhttp.RequestCallBack;
import com.tortarel.JustErp.lib.logic.util.CookieUtil;
import com.tortarel.JustErp.lib.logic.util.CurrencyUtil;
import com.tortarel.JustErp.lib.logic.util.DateUtil;
import com.tortarel.JustErp.lib.logic.util.DialogJst;
import com.tortarel.JustErp.lib.logic.util.ErrorInfoUtil;
import com.tortarel.JustErp.lib.logic.util.WebUtils;
import com.tortarel.JustErp.lib.logic.util.WechatShareManager;
import com.tortarel.JustErp.lib.style.view.JhtDialog;
import com.tortarel.JustErp.lib.style.view.MoneyPopu;
import com.tortarel.JustErp.lib.style.view.numkeyboard.InputWindow;
import com.tortarel.JustErp.lib.utils.ActivityManagerTool;
import com.tortarel.JustErp.lib.utils.DebugLog;
import com.tortarel.JustErp.lib.utils.MyLog;
import com.tortarel.JustErp.lib.utils.PictureSelectorHelper;
import com.tortarel.JustErp.lib.utils.QnUploadHelper;
import com.tortarel.JustErp.lib.utils.StringUtil;
import com.tortarel.JustErp.lib.utils.com.Dialog;
import com.tortarel.JustErp.lib.utils.com.JstKeyboardWebView;
import com.tortarel.JustErp.lib.utils.com.OnKeyboardDownListenter;
import com.tortarel.JustErp.lib.utils.com.ToastUtil;
import com.tortarel.JustErp.lib.utils.model.AddDrpEvent;
import com.tortarel.JustErp.lib.utils.model.AddSupplierEvent;
import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.entity.LocalMedia;
import com.qiniu.android.http.ResponseInfo;

import java.io.File;
import java.lang.ref.SoftReference;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

// 打开网页内容
public class JstWebViewActivity extends WebBaseActivity {
    /**
     * URL of the page that most recently started loading, set in onPageStarted; onActivityResult
     * reopens it in a new window when it contains "refresh".
     */
    public String mUrl;
    /**
     * Created in initComponse instead of being inflated, then detached, destroyed and set to null
     * in onDestroy; several paths null-check it because queued handler messages and network
     * callbacks can arrive after that.
     */
    private WebView mWebView;
    private String title;
    /**
     * Value of the "webUrl" extra, loaded once in initValue after urlAutoFull completes it.
     */
    private String defaultUrl;


    ProgressBar mProgressBar;

    /**
     * Driven by onProgressChanged: visible with the reported value while progress is below 100,
     * hidden at 100.
     */
    private ProgressBar mWebLoadProgress;//自定义进度条
    TextView rightText;
    /**
     * One-shot pass: when true, the next back() or external http(s) link skips the unloadCheck
     * round trip and resets it to false; message 88806 sets it just before navigating.
     */
    public boolean canJump = false;
    private EditText editText;//所有键盘输入isFocusableInTouchMode必须设为true,否则不能自动获取焦点

    /**
     * True while the system soft keyboard is wanted; when false, onGlobalLayoutListener and the
     * HideKeyboard thread hide any system keyboard that appears, so the custom number pad stays
     * the only input.
     */
    private boolean keyboardShow = true;//有弹出的键盘呢。
    /**
     * Set when the title comes from the intent or message 88801 and cleared at each page start;
     * onPageFinished copies the document title only while it is false.
     */
    private boolean titleIsSet;

    private RelativeLayout layoutMain;  //主Viw
    private LinearLayout backBtn;
    private TextView titleTxt;
    private TextView txtLeft;
    private TextView txtRight;
    private ImageView icoLeft;
    private RelativeLayout webHead;

    private Context ctx;
    private Activity act;
    /**
     * Custom number pad created in initValue; its keys edit the focused page element through
     * injected JavaScript rather than through an Android input connection.
     */
    private JstKeyboardWebView mKeyboardView;
    /**
     * While this or dialogCfm is non-null, onKeyDown ignores the hardware back key; both are
     * created by handler messages and reset to null in onDestroy.
     */
    private Dialog dialogAlert = null;
    private Dialog dialogCfm = null;
    /**
     * Item list for the next context menu, set by message 88822 and emptied once
     * onCreateContextMenu has built the menu from it.
     */
    private String selectMenuStr = "";
    /**
     * Format string with one %s that receives the location result; set by message 88812 and
     * cleared after its single use in sendLocation.
     */
    private String LocationJsfun = "";

    /**
     * Filled lazily by loadPriceRule: empty means the rule has not been fetched, "999999999" is
     * used when the server gives no limit, and zero blocks erasing altogether.
     */
    public String max_free_amount;//最大抹零金额

    // 分溜
    private String menuStr = "";
    /**
     * When true, back() closes the activity at once without asking the page through unloadCheck.
     */
    public boolean WebError = false;
    /**
     * JSON text from the "json" extra when "web2" is set; onPageFinished inserts it raw into
     * app.callback('load', ...) and message 88807 substitutes it into a script template, so it
     * must be a valid JavaScript literal.
     */
    private String jsonWeb2 = "";
    /**
     * True only for instances started by go2Web (the "web2" extra); serialFinish reads it to
     * decide whether a chained close stops here.
     */
    private boolean byOpen = false;//是否是新页面打开的

    /**
     * When true, the title back button and hardware back call app.callback('back') so the page
     * handles going back; set by message 88810, cleared by 88811 and at every page start.
     */
    private Boolean doBack = false;//执行js返回
    /**
     * Last menu text passed to showWebMenu; the value "wms" makes the menu button take the WMS
     * branch in webMenu.
     */
    private String menuStyle = "";
    private ImageView webMenu;
    /**
     * Set by keypadShow and cleared by message 88826; decides whether a long press on the title
     * reopens the number pad or the system keyboard.
     */
    private boolean isNumberKeyboard = false;
    /**
     * Pad type passed to mKeyboardView.showKeyboard; message 88828 sets it to 3.
     */
    private int numberTpy = 3;
    private boolean titleOpenKeyboard = false;
    private WebMenuView webMenuView;//弹出菜单
    /**
     * Read from the intent, default true; when true the header is hidden after each load, and
     * go2Web passes the same value to child pages.
     */
    public boolean hideTitleLayout = true;//隐藏标题栏

    /**
     * Static, so it spans all instances: each adds itself in onResume and removes itself in
     * onDestroy, giving doFinishPages and finishAll a list ordered by first resume, newest last.
     */
    public static List<Activity> webActivityList = new ArrayList<>();

    /**
     * Set from the url field of a cloudPrint scan request; when the scan returns with result code
     * 7 only its emptiness is checked before passing the scanned text to setScannedResult.
     */
    private String scanJumpUrl = "";
    /**
     * Root passed in the intent; when non-empty it overwrites the global MapiConfig.URL_ROOT for
     * every later reader and go2Web forwards it to child pages.
     */
    private String URL_ROOT = "";

    /**
     * Holds the name of a page JavaScript function; onActivityResult calls it with the scan text
     * or the chosen item for request codes 9999/101 and 20.
     */
    private String mH5_Method = "";//扫码二级入口的h5回调

    /**
     * Caller tag from the intent; the value "customerList" makes doFinishPages close every web
     * page and finishAll set RESULT_OK on the first one it closes.
     */
    String from = "";

    /**
     * Read with the "title" extra; when false the page's own title never replaces the one set
     * natively.
     */
    public boolean titleCanGetWeb = true;
    /**
     * 判断键盘是不是弹出状态的函数
     */
    ViewTreeObserver.OnGlobalLayoutListener onGlobalLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {

        @Override
        public void onGlobalLayout() {
            // layoutMain is nulled in onDestroy, and a layout pass can still fire after that.
            if (layoutMain == null) {
                return;
            }
            DebugLog.e(layoutMain.getRootView().getHeight() + "     " + layoutMain.getHeight());
            if (layoutMain.getRootView().getHeight() - layoutMain.getHeight() > 5) {
                if (!keyboardShow) {
                    keyboardHide();
                }
            }
        }
    };

    /**
     * The no-argument Handler binds to the looper of the thread running this field initializer,
     * the main thread for an activity; JstWebViewHandle holds the activity through a SoftReference
     * so queued messages are dropped once it is collected.
     */
    Handler mHandler = new JstWebViewHandle(this);

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // barColor is chosen before super.onCreate so it is already set when the base class's
        // onCreate runs; a missing or empty "color" extra gives the default blue.
        String color = getIntent().getStringExtra("color");
        if (!StringUtil.isEmpty(color)) {
            barColor = color;
        } else {
            barColor = "#268DFD";
        }

        super.onCreate(savedInstanceState);

        from = getIntent().getStringExtra("from");

        hideTitleLayout = getIntent().getBooleanExtra("hideTitleLayout", true);

        URL_ROOT = getIntent().getStringExtra("URL_ROOT");
        if (!StringUtil.isEmpty(URL_ROOT)) {
            // MapiConfig.URL_ROOT is static, so this changes the root for every later request and
            // page check in the process, not only for this screen.
            MapiConfig.URL_ROOT = URL_ROOT;
        }

        WindowManager windowManager = (WindowManager) getApplicationContext().getSystemService(WINDOW_SERVICE);
        // Passes the application context's WindowManager into WebView internals through
        // reflection; onDestroy passes null to undo it.
        setConfigCallback(windowManager);

        // Registered with ActivityManagerTool so that go2back with 88824 can close every page
        // except the bottom one.
        ActivityManagerTool.getActivityManager().add(this);
        setContentView(R.layout.activity_web);
        String begin = getIntent().getStringExtra("begin_date");
        String end = getIntent().getStringExtra("end_date");
        String name = getIntent().getStringExtra("name");
        // Default export path in external storage; when begin and end extras are present the file
        // name holds the name extra and both values with dashes removed. onDestroy deletes
        // whichever file this names.
        pdfFilePath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/对账单.pdf";
        if (!StringUtil.isEmpty(begin) && !StringUtil.isEmpty(end)) {
            pdfFilePath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/" + name + "的对账单(" + begin.replace("-", "") + "-" + end.replace("-", "") + ").pdf";
        }

        // Views must exist and the WebView be configured before initValue loads the first URL, so
        // the clients, settings and "android" bridge apply to that load.
        initLoadPregress();
        initComponse();
        initWebView();
        CookieManager cm = CookieManager.getInstance();
        String cookies = cm.getCookie(MapiConfig.URL_ROOT);

        if (mSp.isLogin()) {
            // Cookies are set up only for a logged-in user.
            initCookie();
        }
        initWMSSetting();
        initTitleLayout("");
        initValue();
        if (!StringUtil.isEmpty(begin)) {
            rightText = (TextView) findViewById(R.id.txtRight2);
            rightText.setText("分享");
            rightText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                }
            });
        }

        try {
            // Color.parseColor throws IllegalArgumentException for a malformed string, such as a
            // bad "color" extra, so the default blue is applied instead.
            webHead.setBackgroundColor(Color.parseColor(barColor));
        } catch (Exception e) {
            webHead.setBackgroundColor(Color.parseColor("#268DFD"));
        }

        // The back button is shown only when the header stays visible.
        if (!hideTitleLayout)
            backBtn.setVisibility(View.VISIBLE);
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
    }

    /**
     * Starts the progress bar at 0 and shows the base class's progress indicator;
     * onProgressChanged dismisses it when the page reaches 100.
     */
    private void initLoadPregress() {
        mWebLoadProgress = (ProgressBar) findViewById(R.id.load_progress);
        mWebLoadProgress.setProgress(0);
        showProgress();
    }

    /**
     * Finds the title bar views and adds a new WebView filling web_view_layout; onDestroy removes
     * it from this same parent before destroying it.
     */
    private void initComponse() {
        mProgressBar = (ProgressBar) findViewById(R.id.pb);
        RelativeLayout contentLayout = (RelativeLayout) findViewById(R.id.web_view_layout);// 这里定义一个页面布局，里面会加入
        mWebView = new WebView(this);

        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT);
        contentLayout.addView(mWebView, params);// 用来动态的添加内容用

        backBtn = (LinearLayout) findViewById(R.id.back);
        titleTxt = (TextView) findViewById(R.id.title);
        txtLeft = (TextView) findViewById(R.id.txtLeft);
        txtRight = (TextView) findViewById(R.id.txtRight);
        webMenu = (ImageView) findViewById(R.id.webMenu);
        icoLeft = (ImageView) findViewById(R.id.icoLeft);
        editText = (EditText) findViewById(R.id.editText);//所有键盘输入isFocusableInTouchMode必须设为true,否则不能自动获取焦点
        webHead = (RelativeLayout) findViewById(R.id.webHead);
        layoutMain = (RelativeLayout) findViewById(R.id.layoutMain);

        backBtn.setOnClickListener(btnClick);
        txtRight.setOnClickListener(btnClick);

        // TYPE_NULL keeps the system keyboard from attaching to this hidden field; key events are
        // still delivered to the listener below.
        editText.setInputType(android.text.InputType.TYPE_NULL);//不显示
        //实时监听输入框的按键，把内容传给网页
        editText.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Runs for every key event, down and up alike, and sends the field's whole current
                // text to keypad.input, not just the latest key.
                String currentVal = String.format("javascript:keypad.input('%s');", editText.getText().toString());
                SendMsg(88823, currentVal);
                // Returning false leaves the key unconsumed so the EditText still handles it.
                return false;
            }
        });

        //标题长按，切换键盘显示
        webHead.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // If the number pad is in use, the system keyboard is hidden by the background
                // retries and the pad of type numberTpy is shown; otherwise keyboardShow allows
                // the system keyboard and it is shown.
                titleOpenKeyboard = true;
                if (isNumberKeyboard) {
                    HideKeyboard();
                    mKeyboardView.showKeyboard(numberTpy);
                } else {
                    keyboardShow = true;
                    showKeyboardImm();
                }
                return false;
            }
        });
    }

    //通过页面中的JS加载WMS配置
    private void initWMSSetting() {
        // Builds a jQuery $.get that the current page runs to fetch the settings and pass them to
        // android.mapAdd under 'WMSSetting'; it needs jQuery on the page and the current URL_ROOT.
        String wms_setting_URL = MapiConfig.URL_ROOT + "/mobile/service/base/setting.aspx";
        String getSettingUrl = "$.get('" + wms_setting_URL + "', function(data){android.mapAdd('WMSSetting',data,'false')});";
        mWebView.loadUrl("javascript:" + getSettingUrl);
    }

    //数据初始化
    private void initValue() {
        act = this;
        ctx = this;
        // Built with the act and ctx just assigned, which is why those fields are set first.
        mKeyboardView = new JstKeyboardWebView(act, ctx);
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            // titleIsSet blocks the page title only until the next onPageStarted clears it, so
            // after the first load the page title replaces this one unless titleCanGetWeb is
            // false.
            if (bundle.containsKey("title")) {
                title = bundle.getString("title");
                titleCanGetWeb = bundle.getBoolean("titleCanGetWeb",true);

                titleTxt.setText(title);
                titleIsSet = true;
            }
            if (bundle.containsKey("webUrl")) {
                defaultUrl = bundle.getString("webUrl");
                mWebView.loadUrl(WebUtils.urlAutoFull(defaultUrl));
            }

            // If both "webUrl" and "url" are present both loads are issued, and this one is
            // started last.
            if (bundle.containsKey("url")) {
                String url = bundle.getString("url");
                mWebView.loadUrl(WebUtils.urlAutoFull(url));
                // In debug builds the opened URL is also posted on EventBus as a NetWorkEvent.
                if (AppConfig.SHOW_DEBUG) {
                    EventBus.getDefault().post(new NetWorkEvent(url, "", "", ""));
                }
            }
        }
        // "web2" marks an instance opened by go2Web; its "json" extra becomes jsonWeb2 for the
        // load callback.
        if (getIntent().getBooleanExtra("web2", false)) {
            byOpen = true;
            jsonWeb2 = getIntent().getStringExtra("json");
        }
        // Pad keys edit the focused DOM element by its id through jQuery, so they only work when
        // that element has an id and the page has jQuery.
        mKeyboardView.onKeyDown(new OnKeyboardDownListenter() {
            @Override
            public void onKeyValue(String val) {
                String currentVal = "";
                if (val.equals("sys_imm")) {//显示系统键盘
                    // Empties the focused field, then hands input over to the system keyboard.
                    String showSysKeyboard = "var valstr=document.activeElement.value+'" + val + "';var act = document.activeElement.id;$('#'+act).val('');";
                    mWebView.loadUrl("javascript:" + showSysKeyboard);
                    keyboardShow = true;
                    showKeyboardImm();
                } else if (val.equals("enter")) {//回车

                    //默认情况下点击回车
                    String enterVal = "var e = jQuery.Event( 'keypress', { keyCode: 13 });var act = document.activeElement.id;$('#'+act).trigger(e);";
                    System.out.println(enterVal);
                    mWebView.loadUrl("javascript:" + enterVal);
                } else if (!val.equals("sys_imm")) {//把按键内容追加到当前输入框
                    // Appends the key to the focused field's value, so a field holding "12" plus
                    // key "3" becomes "123".
                    currentVal = "var valstr=document.activeElement.value+'" + val + "';var act = document.activeElement.id;$('#'+act).val(valstr);";

                    mWebView.loadUrl("javascript:" + currentVal);
                }
            }

            @Override
            public void onKeyBack() {
                //删除光标前的一个字符
                String backVal = "var valstr=document.activeElement.value;var i = document.activeElement.selectionStart;if(i>0){" +
                        "\t\tvar resutl = valstr.substring(0,i-1)+valstr.substring(i);" +
                        "\t\tvar act = document.activeElement.id;$('#'+act).val(resutl);}else{var act = document.activeElement.id;$('#'+act).val('');}";

                mWebView.loadUrl("javascript:" + backVal);
            }
        });//加入输入监听
    }

    /**
     * 控件事件监听
     */
    View.OnClickListener btnClick = new View.OnClickListener() {
        @Override
        public void onClick(View arg0) {
            if (arg0 == backBtn) {//标题返回点击
                // While the page has claimed back through message 88810, the press goes to
                // app.callback('back') instead of native navigation.
                if (doBack) {
                    SendMsg(88823, "javascript:app.callback('back');/*android.doBackFinish();*/");
                } else
                    back();
            } else if (arg0 == txtRight) {//标题菜单点击
                // Sends index "0" and the right text as title; message 88815 turns them into
                // app.callback('menu', {...}).
                SendMsg(88815, "0", txtRight.getText().toString());
            }
        }
    };

    private void initWebView() {
        WebSettings webSettings = mWebView.getSettings();
        // File access, JavaScript, DOM storage, database and app cache are switched on because the
        // pages rely on the jQuery calls and app/android bridge used throughout this class.
        webSettings.setAllowFileAccess(true);// 设置允许访问文件数据
        webSettings.setJavaScriptEnabled(true);//可以操作JS了
        webSettings.setDomStorageEnabled(true);

        //开启 database storage API 功能
        webSettings.setDatabaseEnabled(true);
        webSettings.setAppCacheEnabled(true);
        webSettings.setBuiltInZoomControls(false);

        // The user agent gets ";Jht/<versionName>" appended and "Android" replaced by "JustErp
        // Android", so a default agent "... Android ..." is sent as "... JustErp Android
        // ...;Jht/<versionName>". A missing package only skips the suffix.
        String userAgent = webSettings.getUserAgentString();
        mWebView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
        try {
            String versionName = "Jht/" + getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
            userAgent += ";" + versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        //在UserAgent中标识本应用
        mWebView.getSettings().setUserAgentString(userAgent.replace("Android", "JustErp Android"));
        // 设置滚动条的样式
        mWebView.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);
        // 添加WebAPP
        final WebInterface webInterface = new WebInterface(this, mWebView, mHandler);
        // Registered as "android", the name every injected script here calls, such as
        // android.mapAdd and android.unLoadClear.
        mWebView.addJavascriptInterface(webInterface, "android");

        //设置不用系统浏览器打开,直接显示在当前Webview
        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // URLs rejected by WebUtils.urlIsSafe are blocked with an error dialog unless the
                // stored test flag is set.
                if (!WebUtils.urlIsSafe(url) && !mSp.getIsTest()) {
                    DialogJst.showError(JstWebViewActivity.this, "暂不支持站外链接！", ErrorInfoUtil.LEVEL_ERROR);
                    return true;
                }
                // Same-root links: login or logout pages log out and go to the native login
                // screen, a register page not starting "register.aspx?ud" does the same,
                // "appclose=true" loads in place, and any other page opens in a new
                // JstWebViewActivity.
                if (url.startsWith(MapiConfig.URL_ROOT)) {
                    if (url.contains("logout.aspx") || url.contains("login.aspx")) {
                        logout();
                        pageChange("logout", null);
                        return true;
                    }
                    else if (url.toLowerCase().contains("register.aspx") && !url.toLowerCase().contains("register.aspx?ud")) {
                        logout();
                        pageChange("register", null);
                        return true;
                    }
                    if (url.endsWith("appclose=true")) {
                        super.shouldOverrideUrlLoading(view, url);
                        // Returning false lets this WebView load the URL itself.
                        return false;
                    }

                    HashMap<String, String> params = new HashMap<>();
                    params.put("webUrl", WebUtils.urlAutoFull(url));
                    pageChange("web_jst", params);
                    return true;
                } else if (url.startsWith("tel:")) {    //拨打电话
                    // Drops the "tel:" prefix and asks the user before dialing, so "tel:123"
                    // offers 123.
                    WebUtils.showPhoneDialog(url.substring(4), JstWebViewActivity.this);
                    return true;
                } else if (url.contains("http://") || url.contains("https://")) {
                    if (!canJump) {
                        unloadCheck(url);
                        return true;
                    } else {
                        canJump = false;
                    }
                }
                // Upgrades one fixed host from http to https before loading.
                if (url.contains("http://www.erp-main.example")) {
                    url = url.replace("http://www.erp-main.example", "https://www.erp-main.example");
                }
                // Remaining links load in this same view; returning true tells the WebView the
                // load is handled.
                view.loadUrl(url);
                return true;
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                // Records the URL and clears titleIsSet so this page's own title can be taken in
                // onPageFinished.
                mUrl = url;
                titleIsSet = false;
                if (url.contains("http://") || url.contains("https://")) {
                    hideWebMenu();
                    // The "landscape" query parameter picks orientation: empty, 0 or 1 give
                    // portrait, 2 landscape, 3 follows the user setting, and any other value
                    // leaves it unchanged.
                    String landscape = Uri.parse(url).getQueryParameter("landscape");
                    if (StringUtil.isEmpty(landscape) || landscape.equals("0") || landscape.equals("1")) {
                        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                    } else if (landscape.equals("2")) {
                        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                    } else if (landscape.equals("3")) {
                        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_USER);
                    }
                }

                // Title back button and menu return to their defaults on every page start, so each
                // page must set them again through messages 88810 and 88814.
                backReset();
                webMenuReset();
            }


            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
                playAir();
                new JhtDialog(JstWebViewActivity.this)
                        .setType(JhtDialog.TYPE.ERROR)
                        .setContent("网络连接出错，请检查一下网络~~")
                        .setOnSureClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                JstWebViewActivity.this.finish();
                            }
                        }).show();
            }

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                // Cancelling stops the load whenever the certificate check fails; no error page or
                // dialog is shown.
                handler.cancel();// 证书无效时不继续加载
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                // Hidden again here as well as in onProgressChanged, so the header stays hidden
                // whichever callback comes last.
                if (hideTitleLayout && webHead != null)
                    webHead.setVisibility(View.GONE);
                super.onPageFinished(view, url);
                try {
                    layoutMain.getViewTreeObserver().addOnGlobalLayoutListener(onGlobalLayoutListener);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                //WEB VIEW 获取页面index 的 title
                if (titleCanGetWeb && !titleIsSet && !url.contains("data:text/html")) {
                    titleTxt.setText(view.getTitle());
                }

                if (!StringUtil.isEmpty(jsonWeb2)) {
                    // Sets app.version and fires app.callback('load'), adding jsonWeb2 as a second
                    // argument when this page was opened with JSON.
                    mWebView.loadUrl(String.format("javascript:app.version='%s';app.callback('load',%s);", AppConfig.Ver, JstWebViewActivity.this.jsonWeb2));
                } else {
                    mWebView.loadUrl(String.format("javascript:app.version='%s';app.callback('load');", AppConfig.Ver));
                }
                // The page's cookies are handed to CookieUtil together with mSp after every
                // finished load.
                CookieManager cm = CookieManager.getInstance();
                String cookies = cm.getCookie(url);
                CookieUtil.Cookie2SP(cookies, mSp);
                CookieUtil.Cookie2Reg(cookies);
            }
        });

        mWebView.setWebChromeClient(new WebChromeClient() {

            @Override
            public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);
            }

            public void onProgressChanged(WebView view, int newProgress) {
                // Progress below 100 keeps the bar visible with that value; reaching 100 hides it,
                // dismisses the progress indicator and reveals the WebView container.
                if (newProgress < 100) {
                    // 判断并改变ProgressBar的可见性
                    mWebLoadProgress.setVisibility(View.VISIBLE);
                    // 设置ProgressBar的具体进度
                    mWebLoadProgress.setProgress(newProgress);
                } else {
                    // 设置ProgressBar的进度为100%
                    mWebLoadProgress.setProgress(100);
                    // 设置ProgressBar的可见性为隐藏
                    mWebLoadProgress.setVisibility(View.GONE);
                    dismissProgress();
                    if (hideTitleLayout && webHead != null)
                        webHead.setVisibility(View.GONE);
                    //设置通过View显示
                    View webView_layout = findViewById(R.id.web_view_layout);
                    if (webView_layout != null) {
                        webView_layout.setVisibility(View.VISIBLE);
                    }
                }
                super.onProgressChanged(view, newProgress);
            }
        });

        mWebView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                try {
                    // Re-adds the keyboard listener on every touch; returning false leaves the
                    // touch to the WebView.
                    layoutMain.getViewTreeObserver().addOnGlobalLayoutListener(onGlobalLayoutListener);
                } catch (Exception e) {
                    e.printStackTrace();
                    MyLog.e("webview", e);
                }
                return false;
            }
        });
    }

    /**
     * Removes the keyboard layout listener 20 seconds later on the main thread, using the API 16
     * name on newer systems and the older name below it.
     */
    private void stopImmListener() {
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (layoutMain == null) {
                    return;
                }
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    layoutMain.getViewTreeObserver().removeOnGlobalLayoutListener(onGlobalLayoutListener);
                } else {
                    layoutMain.getViewTreeObserver().removeGlobalOnLayoutListener(onGlobalLayoutListener);
                }
            }
        }, 20000);
    }

    /**
     * Queues four removals, all due 20 seconds later, one for each place that adds the listener
     * before keyboard messages call this.
     */
    private void stopFourTimeImm() {
        stopImmListener();
        stopImmListener();
        stopImmListener();
        stopImmListener();
    }

    /**
     * Hides the system keyboard on a background thread at about 0 s, 1 s and 11 s, stopping early
     * as soon as keyboardShow becomes true; an interrupt or other exception ends the retries.
     */
    private void HideKeyboard() {
        new Thread() {
            @Override
            public void run() {
                int i = 0;
                while (i < 3) {
                    try {
                        if (i == 1) {
                            sleep(1000);
                        } else
                            if (i == 2) {
                            sleep(10000);
                        }
                        if (keyboardShow) {
                            return;
                        }
                        keyboardHide();
                        i++;
                    } catch (Exception e) {
                        e.printStackTrace();
                        return;
                    }
                }
            }

        }.start();
    }

    @Override
    public void sendLocation(String result) {
        // The location script runs once: the format string is cleared after use, so later location
        // results are not sent to the page again.
        if (!StringUtil.isEmpty(LocationJsfun)) {
            String locationJs = String.format(LocationJsfun, result);
            DebugLog.e(locationJs);
            if (mWebView != null)
                mWebView.loadUrl(locationJs);
            LocationJsfun = "";
        }

        super.sendLocation(result);
    }

    /**
     * 返回
     */
    public void backClick(View view) {
        if (doBack) {
            SendMsg(88823, "javascript:app.callback('back');/*android.doBackFinish();*/");
            return;
        }
        back();
    }

    /**
     * FINISH_NOW 89101 gives false; 89102 in a page not opened by go2Web resets FINISH_NOW to
     * 89101, clears FINISH_OPEN_URL and gives false; any other case gives true. A chain of go2Web
     * pages under 89102 therefore keeps closing until it reaches the page that was not opened that
     * way.
     */
    private boolean serialFinish() {
        if (AppConfig.FINISH_NOW == 89101) {
            return false;
        } else if (AppConfig.FINISH_NOW == 89102) {
            if (!byOpen) {
                AppConfig.FINISH_NOW = 89101;
                AppConfig.FINISH_OPEN_URL = "";
                return false;
            }
        }
        return true;
    }

    /**
     * 返回（原生判断）
     */
    private void back() {
        // Hides the number pad and the system keyboard before any navigation.
        keypadShow(false, 3);
        if (mWebView == null || this.WebError) {//web内核为空或者出错时直接关闭
            finish();
            overridePendingTransition(R.anim.anim_fade_in, R.anim.anim_fade_out);
            return;
        } else {
            // Without a pending pass the page is asked first through unloadCheck; this call
            // returns and the page's reply drives the next step.
            if (canJump) {
                canJump = false;
            } else {
                unloadCheck("");//先问页面是否允许离开，允许时 unLoadClear 再调 back() 返回一页
                return;
            }
            if (mWebView == null) {
                finish();
                overridePendingTransition(R.anim.anim_fade_in, R.anim.anim_fade_out);
                return;
            }
            // With history, serialFinish true closes this window with result 9 so the opener's
            // case 9 continues the chain; otherwise the WebView goes back one page.
            if (mWebView.canGoBack()) {
                if (serialFinish()) {
                    go2back(9, null);
                    return;
                }
                mWebView.goBack();
            } else {
                // With no history, message 88817 asks the page to send
                // JSON.stringify(window.returnValue) to android.webReturnVal.
                SendMsg(88817);//关闭窗口
            }
        }
    }

    /**
     * Title返回重置
     */
    private void backReset() {
        // Clears the page's claim on back and restores the default back icon with no text.
        doBack = false;
        icoLeft.setImageBitmap(null);
        icoLeft.setBackgroundResource(getIcoID("back"));
        txtLeft.setText("");
    }

    /**
     * Title返回设置文字和图标
     */
    private void backSet(String text, String ico) {
        // Unknown icon names from the page fall back to the back icon instead of an empty one.
        icoLeft.setImageBitmap(null);
        int icoID = getIcoID(ico);
        if (icoID != 0) {
            icoLeft.setBackgroundResource(icoID);
        } else {
            icoLeft.setBackgroundResource(getIcoID("back"));
        }
        txtLeft.setText(text);
    }

    /**
     * Maps a page-supplied icon name to a drawable, returning 0 for unknown names so callers can
     * treat the value as text; a null name throws NullPointerException.
     */
    private int getIcoID(String ico) {
        if (ico.equals("menu")) {
            return R.drawable.menu_96;
        } else if (ico.equals("scan")) {
            return R.drawable.scan_96;
        } else if (ico.equals("add"))
            return R.drawable.add_96;
        else if (ico.equals("del")) {
            return R.drawable.del_96;
        } else if (ico.equals("close")) {
            return R.drawable.close_96;
        } else if (ico.equals("tool")) {
            return R.drawable.tool_96;
        } else if (ico.equals("ok")) {
            return R.drawable.ok_96;
        } else if (ico.equals("set")) {
            return R.drawable.set_96;
        } else if (ico.equals("search")) {
            return R.drawable.search_96;
        } else if (ico.equals("back")) {
            return R.drawable.back_96;
        } else if (ico.equals("dot")) {
            return R.drawable.dot_96;
        } else if (ico.equals("wms")) {
            return R.drawable.wms_96;
        } else if (ico.equals("logo")) {
            return R.drawable.logo_96;
        } else {
            return 0;
        }
    }

    /**
     * WebMenu重置
     */
    private void webMenuReset() {
        // Restores the menu icon and clears the right text; visibility is unchanged, so a menu
        // hidden at page start stays hidden until showWebMenu runs.
        webMenu.setImageBitmap(null);
        webMenu.setBackgroundResource(getIcoID("menu"));
        txtRight.setText("");
    }

    /**
     * WebMenu制作引用
     */
    public void showWebMenu(String menu) {
        // An icon name shows that icon, a single text entry appears as right-hand text with the
        // icon hidden, and several entries are kept in menuStr behind the menu icon; empty input
        // clears menuStr and changes nothing else.
        this.menuStr = "";
        String[] array = StringUtil.splice(menu);
        if (array.length == 0) {
            return;
        }

        menuStyle = menu;
        if (webMenu != null) {
            webMenu.setVisibility(View.VISIBLE);
            webMenu.setImageBitmap(null);
            int ico = getIcoID(menu);
            if (ico != 0) {
                txtRight.setText("");
                webMenu.setBackgroundResource(ico);
            } else {
                if (array.length == 1) {
                    txtRight.setText(menu);
                    this.webMenu.setVisibility(View.GONE);
                } else {
                    this.menuStr = menu;
                    txtRight.setText("");
                    webMenu.setBackgroundResource(getIcoID("menu"));
                }
            }
        }
    }

    public void hideWebMenu() {
        webMenu.setVisibility(View.GONE);
    }

    /**
     * WebMenu点击后事件
     */
    public void webMenu(View view) {
        // WMS style opens the WMS menu page, several items open a drop-down WebMenuView wired to
        // mHandler, one item reports itself through message 88815, and otherwise the right text is
        // reported.
        int[] location = new int[2];
        View target = webMenu;
        target.getLocationOnScreen(location);

        if (menuStyle.equals("wms")) {
            HashMap<String, String> params = new HashMap<>();
            params.put("title", MapiConfig.WMS_MAIN_MENU_TITLE);
            params.put("webUrl", MapiConfig.WMS_MAIN_MENU_URL);
            pageChange("wms", params);
        } else if (StringUtil.splice(menuStr).length > 1) {
            webMenuView = new WebMenuView(this, mHandler, menuStr, webMenu);
            webMenuView.showAsDropDown(target, new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {

                }
            });
        } else if (StringUtil.splice(menuStr).length == 1) {
            SendMsg(88815, "0", menuStr);
        } else {
            SendMsg(88815, "0", txtRight.getText().toString());
        }
    }

    /**
     * 通过Handler发送消息
     */
    protected void SendMsg(int what) {
        // Queues the message on the main-thread handler; even when called on the main thread it
        // runs on a later loop turn, not inside this call.
        Message msg = mHandler.obtainMessage();
        msg.what = what;
        mHandler.sendMessage(msg);
    }

    /**
     * 通过Handler发送消息+消息内容
     */
    protected void SendMsg(int what, String content) {
        // The text travels in the message's data Bundle under "content", where the handler reads
        // it.
        Message msg = mHandler.obtainMessage();
        msg.what = what;
        Bundle data = new Bundle();
        data.putString("content", content);
        msg.setData(data);
        mHandler.sendMessage(msg);
    }

    protected void SendMsg(int what, String content, String content2) {
        // Adds a second string under "content2" for messages that need an index and a title, or a
        // text and an icon.
        Message msg = mHandler.obtainMessage();
        msg.what = what;
        Bundle data = new Bundle();
        data.putString("content", content);
        data.putString("content2", content2);
        msg.setData(data);
        mHandler.sendMessage(msg);
    }

    /**
     * 调整页面跳转
     */
    public void pageChange(String name, HashMap<String, String> params) {
        // Copies the string params into extras; "web_jst" opens another instance without waiting
        // for a result, "logout" and "register" log out, finish and open the login screen found by
        // class name, and other names do nothing.
        Intent intent = new Intent();
        Bundle b = new Bundle();
        if (params != null) {
            for (String key : params.keySet()) {
                b.putString(key, params.get(key));
            }
        }

        if (name.equals("web_jst")) {
            intent.setClass(this, JstWebViewActivity.class);
            intent.putExtras(b);
            startActivity(intent);
            overridePendingTransition(R.anim.anim_fade_in, R.anim.anim_fade_out);
        } else if (name.equals("logout") || name.equals("register")) {
            try {
                logout();
                this.finish();
                Intent loginIntent = new Intent();
                loginIntent.setClass(JstWebViewActivity.this, Class.forName("com.tortarel.juhuotong.ui.loginNew.LoginActivity"));
                startActivity(loginIntent);
                overridePendingTransition(R.anim.anim_from_bottom, R.anim.anim_to_top);
            } catch (ClassNotFoundException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 对请求内容进行操作+关闭窗口
     */
    public void go2back(int go, Intent data) {
        // A null result gets an empty "return" extra so the opener's case 9 reads "" instead of
        // failing on a missing Intent.
        if (data == null) {
            data = new Intent().putExtra("return", "");
        }
        // The code itself becomes the result code, so go2back(9, ...) reaches case 9 of the
        // opener's onActivityResult.
        setResult(go, data);
        if (go == 88824) {
            // Code 88824 closes every tracked page except the bottom one through
            // ActivityManagerTool instead of finishing only this one.
            ActivityManagerTool.getActivityManager().delNotBottomActivity();//多级返回时关闭除底部以外的页面
        } else {
            finish();
        }
        overridePendingTransition(R.anim.anim_fade_in, R.anim.anim_fade_out);
    }

    /**
     * 离开前执行unload事件
     */
    public void unloadCheck(String url) {
        // d() returns false only when app.callback('unload') returns the boolean false; a missing
        // app, a missing callback or any other return value lets the page be left, calling
        // android.unLoadClear(url), otherwise android.unSerialFinsh().
        String unCheck = String.format("javascript:function d(){if(typeof(app) != 'undefined' && typeof(app.callback) == 'function'){var result = app.callback('unload');if(typeof(result) == 'boolean'){if(!result){return false;}}}return true;}d()?android.unLoadClear('%s'):android.unSerialFinsh();", url);
        DebugLog.e(unCheck);
        mWebView.loadUrl(unCheck);
    }

    /**
     * 消息菜单点击事件
     */
    @Override
    public boolean onContextItemSelected(MenuItem item) {
        // Ids of 1000 and up belong to the long-press blank menu and are matched by title; lower
        // ids come from the page's list in message 88822, whose indexes become item ids.
        if (item.getItemId() >= 1000) { // 长按空白菜单
            if (item.getTitle().equals("重新加载")) {
                mWebView.reload();
            } else if (item.getTitle().equals("禁用缓存")) {
                mWebView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE); // 不使用缓存
            } else if (item.getTitle().equals("关闭禁用缓存")) {
                mWebView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT); // 恢复默认缓存
            }
        } else {
            // Index 2 titled "B" becomes app.callback('opt',{err_code:0, index:2, title:'B'}).
            String jsFun = "{err_code:0, index:%s, title:'%s'}";
            jsFun = String.format(jsFun, item.getItemId(), item.getTitle());
            SendMsg(88823, "javascript:app.callback('opt'," + jsFun + ");");
        }
        return super.onContextItemSelected(item);
    }

    // ---------------------------------------
    // 消息队列消息处理
    // ---------------------------------------

    private static class JstWebViewHandle extends Handler {

        private final SoftReference<JstWebViewActivity> softReference;

        public JstWebViewHandle(JstWebViewActivity jstWebViewActivity) {
            softReference = new SoftReference<>(jstWebViewActivity);
        }

        @Override
        public void handleMessage(Message msg) {
            JstWebViewActivity jstWebViewActivity = softReference.get();
            if (jstWebViewActivity == null) {
                return;
            }
            Bundle bundle = msg.getData();
            String jsonStr = "", content = "", content2 = "", content3 = "";
            switch (msg.what) {
                case 88801://处理Web中事件：设置标题
                    jstWebViewActivity.titleIsSet = true;
                    content = bundle.getString("content");
                    jstWebViewActivity.titleTxt.setText(content);
                    break;

                // The content is a javascript: URL, so loading it runs the script in the current
                // page; most other cases end up here.
                case 88823://处理Web中事件：执行JS
                    DebugLog.e("执行JS");
                    content = bundle.getString("content");
                    DebugLog.e("\nevenMethodJS:" + content);
                    if (jstWebViewActivity.mWebView != null)
                        jstWebViewActivity.mWebView.loadUrl(content);
                    break;

                case 88807://处理Web中事件：按模板执行JS
                    // The content is a format string whose single %s receives jsonWeb2.
                    jstWebViewActivity.SendMsg(88823, String.format(bundle.getString("content"), jstWebViewActivity.jsonWeb2));
                    break;

                case 88803:// 处理Web中事件：执行错误
                    content = bundle.getString("content");
                    DebugLog.e("WEB_ERROR:" + content);
                    if (jstWebViewActivity.mWebView != null) {
                        // Replaces the page with an inline error page showing the message, and
                        // also shows an error dialog.
                        jstWebViewActivity.mWebView.loadData(String.format("<br /><br /><center style='font-size:18px;'>服务器连接失败</center><br /><br /><center style='font-size:12px;color:#aaa'>%s</center>", content), "text/html; charset=UTF-8", null);
                        DialogJst.showError(jstWebViewActivity, "服务器连接失败", ErrorInfoUtil.LEVEL_ERROR);

                    }
                    break;

                case 88806:// 处理Web中事件：页面跳转
                    content = bundle.getString("content");
                    // The pass lets the next back() or the href change below skip the unload
                    // question; empty content means plain back.
                    jstWebViewActivity.canJump = true;
                    if (StringUtil.isEmpty(content)) {
                        jstWebViewActivity.back();
                        break;
                    }
                    if (jstWebViewActivity.mWebView != null)
                        jstWebViewActivity.mWebView.loadUrl("javascript:window.location.href='" + content + "';");
                    break;

                case 88809:// 处理Web中事件：执行返回
                    DebugLog.e("执行返回");
                    jstWebViewActivity.back();
                    break;

                case 88808://更新页面
                    content = bundle.getString("content");
                    content2 = bundle.getString("content2");
                    content3 = bundle.getString("content3");

                    // Hides the system keyboard, completes the URL and opens it in a new window
                    // through go2Web.
                    jstWebViewActivity.keyboardHide();
                    content = WebUtils.urlAutoFull(content);
                    jstWebViewActivity.go2Web(content, content2, content3);
                    break;

                case 88810://Title返回设置
                    DebugLog.e("只有点返回的时候触发");
                    // The page supplies the back text and icon and then handles back itself until
                    // message 88811 or the next page start.
                    jstWebViewActivity.backSet(bundle.getString("content"), bundle.getString("content2"));
                    jstWebViewActivity.doBack = true;
                    break;

                case 88811://Title返回清空
                    DebugLog.e("返回回调处理完毕");
                    jstWebViewActivity.doBack = false;
                    // Releasing the claim also runs a native back, which still asks the page
                    // through unloadCheck unless canJump is set.
                    jstWebViewActivity.back();
                    break;

                case 88819:// 处理Web中事件：执行返回
                    DebugLog.e("web窗口返回执行");
                    // Reached from case 9 of onActivityResult: the child's return JSON goes to
                    // app.callback('open', ...), followed by app.back() while serialFinish says
                    // the chain continues.
                    String backJs = jstWebViewActivity.serialFinish() ? "app.back();" : "";
                    jsonStr = bundle.getString("content");
                    jsonStr = String.format("javascript:app.callback('open',%s);%s"
                            , jsonStr, backJs);
                    if (StringUtil.isEmpty(bundle.getString("content"))) {
                        jstWebViewActivity.SendMsg(88823, String.format("javascript:app.callback('open');%s"
                                , backJs));
                    } else {
                        jstWebViewActivity.SendMsg(88823, jsonStr);
                    }
                    break;
                case 88818://分溜web执行返回
                    DebugLog.e("web窗口返回值");
                    // Closes with result 9 and the page's value under "return"; the opener's case
                    // 9 passes it on through message 88819.
                    Intent intent = new Intent();
                    intent.putExtra("return", bundle.getString("content"));
                    jstWebViewActivity.go2back(9, intent);
                    break;
                case 88817://web执行返回值
                    DebugLog.e("web窗口关闭");
                    jstWebViewActivity.SendMsg(88823, String.format("javascript:android.webReturnVal(JSON.stringify(window.returnValue));"));
                    break;

                case 88812://web定位
                    // Keeps the page's script template and starts a location request; sendLocation
                    // fills and runs the template.
                    jstWebViewActivity.LocationJsfun = bundle.getString("content");
                    jstWebViewActivity.startLocation();
                    break;

                case 88814:// 处理Web中事件：加载菜单
                    // showWebMenu clears menuStr first and keeps the text only when it holds
                    // several entries.
                    jstWebViewActivity.menuStr = bundle.getString("content");
                    jstWebViewActivity.showWebMenu(jstWebViewActivity.menuStr);
                    break;
                case 88815://web点击菜单
                    content = bundle.getString("content");
                    content2 = bundle.getString("content2");
                    String menuFun = "javascript:app.callback('menu', %s);";
                    // Index "0" with title "Save" gives
                    // {err_code:0,err_message:"",index:"0",title:"Save"}; an empty title omits the
                    // title field.
                    jsonStr = String.format("{err_code:0,err_message:\"\",index:\"%s\",title:\"%s\"}", content, content2);
                    if (content2.equals("")) {
                        jsonStr = String.format("{err_code:0,err_message:\"\",index:\"%s\"}", content);
                    }
                    menuFun = String.format(menuFun, jsonStr);
                    if (jstWebViewActivity.mWebView != null) {
                        jstWebViewActivity.mWebView.loadUrl(menuFun);
                    }
                    DebugLog.e(menuFun);
                    break;

                case 88820:// 处理Web中事件：消息提示
                    DebugLog.e("提示框 ok");
                    // Every button of the message box reports the same app.callback('msg').
                    jstWebViewActivity.dialogAlert = new Dialog(jstWebViewActivity, jstWebViewActivity.layoutMain, bundle.getString("content"), 1);
                    jstWebViewActivity.dialogAlert.setBack(new Dialog.Back() {
                        @Override
                        public void onClick(int selid) {
                            jstWebViewActivity.SendMsg(88823, "javascript:app.callback('msg');");
                        }
                    });
                    break;
                case 88821:// 处理Web中事件：确认框
                    DebugLog.e("选择框 yes no");
                    jstWebViewActivity.dialogCfm = new Dialog(jstWebViewActivity, jstWebViewActivity.layoutMain, bundle.getString("content"), 2);
                    jstWebViewActivity.dialogCfm.setBack(new Dialog.Back() {
                        @Override
                        public void onClick(int selid) {
                            // Button 1 reports true and button 2 false; any other selection sends
                            // nothing.
                            if (selid == 1) {
                                jstWebViewActivity.SendMsg(88823, "javascript:app.callback('cfm',true);");
                            } else if (selid == 2) {
                                jstWebViewActivity.SendMsg(88823, "javascript:app.callback('cfm',false);");
                            }
                        }
                    });
                    break;
                case 88822://web 多项
                    DebugLog.e("选择框 多项");
                    jstWebViewActivity.selectMenuStr = bundle.getString("content");
                    // The listener is replaced on each request; empty entries are skipped while
                    // later ones keep their original index, and the list is emptied after one use.
                    if (jstWebViewActivity.selectMenuStr.length() > 0) {
                        // 长按链接事件
                        jstWebViewActivity.mWebView.setOnCreateContextMenuListener(new View.OnCreateContextMenuListener() {
                            @Override
                            public void onCreateContextMenu(ContextMenu menu, View v,
                                                            ContextMenu.ContextMenuInfo menuInfo) {
                                menu.clear();
                                String[] array = StringUtil.splice(jstWebViewActivity.selectMenuStr);
                                for (int i = 0; i < array.length; i++) {
                                    if (array[i].length() > 0) {
                                        menu.add(0, i, 0, array[i]);
                                    }
                                }
                                jstWebViewActivity.selectMenuStr = "";
                            }
                        });
                        // 显示菜单
                        jstWebViewActivity.mWebView.showContextMenu();
                    }
                    break;

                case 88824:  // 多级关闭窗口
                    // When the chain should continue, back() runs through message 88809; otherwise
                    // nothing happens.
                    if (jstWebViewActivity.serialFinish()) {
                        jstWebViewActivity.SendMsg(88809);
                    }
                    break;

                case 88825:// 处理Web中事件：EditText输入框获取焦点
                    // Allows the system keyboard for a text field the page has focused.
                    jstWebViewActivity.keyboardShow = true;
                    break;
                case 88826:// 关闭数字键盘
                    jstWebViewActivity.isNumberKeyboard = false;
                    jstWebViewActivity.keyboardShow = false;
                    break;
                case 88827:// 处理Web中事件：EditText输入框失去获取焦点
                    // Hides both keyboards and schedules removal of the layout listener.
                    jstWebViewActivity.keypadShow(false, 3);
                    jstWebViewActivity.stopFourTimeImm();
                    break;
                case 88828:// 处理Web中事件：EditText数字输入框获取焦点
                    //计算确保控件不被遮盖
                    jstWebViewActivity.layoutMain.getViewTreeObserver().addOnGlobalLayoutListener(jstWebViewActivity.onGlobalLayoutListener);
                    jstWebViewActivity.stopFourTimeImm();
                    jstWebViewActivity.keyboardShow = false;
                    jstWebViewActivity.HideKeyboard();
                    jstWebViewActivity.numberTpy = 3;
                    //默认数字键盘
                    jstWebViewActivity.keypadShow(true, 3);
                    break;
                case 88832:// 处理Web中事件：显示系统软键盘
                    // Adds the layout listener, permits the system keyboard and shows it in place
                    // of the pad.
                    jstWebViewActivity.layoutMain.getViewTreeObserver().addOnGlobalLayoutListener(jstWebViewActivity.onGlobalLayoutListener);
                    jstWebViewActivity.stopFourTimeImm();
                    jstWebViewActivity.keyboardShow = true;
                    jstWebViewActivity.showKeyboardImm();
                    break;

                case 88829:// 处理Web中事件：切换横竖屏
                    // Only "true", in any case, gives landscape; any other value gives portrait.
                    if (bundle.getString("content").equalsIgnoreCase("true")) {
                        jstWebViewActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                    } else {
                        jstWebViewActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                    }
                    break;
                case 88838:
                    try {
                        String other = bundle.getString("content");
                        String method = bundle.getString("content2");
                        Intent pageIntent = null;
                        // Show or hide the base class's progress indicator with no navigation.
                        if (other.equals("jht://showLoading"))
                            jstWebViewActivity.showProgress();
                        else if (other.equals("jht://hideLoading"))
                            jstWebViewActivity.dismissProgress();
                        else if (other.equals("jht://success")) {
                            // Marks the result OK; only a JSON payload with "from" and "data" also
                            // opens EmptyActivity, otherwise nothing is started.
                            jstWebViewActivity.setResult(RESULT_OK);
                            if (StringUtil.isJson(method)) {
                                JSONObject json = JSON.parseObject(method);
                                if (json != null && json.containsKey("from") && json.containsKey("data")) {
                                    pageIntent = new Intent(jstWebViewActivity, Class.forName("com.tortarel.juhuotong.ui.EmptyActivity"));
                                    pageIntent.putExtra("type", other);
                                    pageIntent.putExtra("json", method);
                                    jstWebViewActivity.startActivityForResult(pageIntent, 9999);
                                    return;
                                }
                            }
                        } else if (other.equals("jht://inout-list")) {
                            pageIntent = new Intent(jstWebViewActivity, Class.forName("com.tortarel.juhuotong.ui.purchaseOrder.PurchaseOrderActivity"));
                            pageIntent.putExtra("paramsJson", method);
                        } else if (other.equals("jht://bindsku")) {
                            // Opens the binding check only when the payload has drp_co_id.
                            JSONObject json = JSON.parseObject(method);
                            if (json != null && json.containsKey("drp_co_id")) {
                                pageIntent = new Intent(jstWebViewActivity, Class.forName("com.tortarel.juhuotong.ui.home.activity.GoodsBindCheckActivity"));
                                pageIntent.putExtra("drpId", json.getString("drp_co_id"));
                            }
                        } else if (other.equals("jht://pay")) {
                            pageIntent = new Intent(jstWebViewActivity, Class.forName("com.tortarel.JustErp.app.stallssync.huotong.activity.mine.FlowWaterDetialActivity"));
                            pageIntent.putExtra("flowModelStr", method);

                        } else if (other.equals("jht://img")) {//点击大图
                            JSONObject json = JSON.parseObject(method);
                            pageIntent = new Intent(jstWebViewActivity, ShowImageActivity.class);
                            pageIntent.putExtra("imgurl", json.getString("url"));
                        } else if (other.equals("jht://order") || other.equals("jht://return")) {
                            // Order detail opens with both a sale order id and an after-sale id
                            // from the payload.
                            JSONObject json = JSON.parseObject(method);
                            pageIntent = new Intent(jstWebViewActivity, Class.forName("com.tortarel.JustErp.app.stallssync.activity.mine.order.OrderDetialActivity"));
                            pageIntent.putExtra("saleOrderId", json.getString("orderId"));
                            pageIntent.putExtra("ifFromReportPage", true);
                            pageIntent.putExtra("afterSaleOrderId", json.getString("asId"));
                        } else if (other.equals("jht://purchase_in") || other.equals("jht://purchase_out")) {
                            JSONObject json = JSON.parseObject(method);
                            pageIntent = new Intent(jstWebViewActivity, Class.forName("com.tortarel.juhuotong.ui.purchaseOrder.StockOrderDetialActivity"));
                            pageIntent.putExtra("io_id", json.getString("orderId"));
                            // The same screen serves both routes; isIn is true only for
                            // purchase_in.
                            pageIntent.putExtra("isIn", other.equalsIgnoreCase("jht://purchase_in"));
                            pageIntent.putExtra("forBidBtns", true);
                        } else if (other.equalsIgnoreCase("jht://scan")) {
                            JSONObject json = JSON.parseObject(method);
                            pageIntent = new Intent(jstWebViewActivity, Class.forName("com.tortarel.jht.midappfeaturesmodule.ui.CaptureActivity"));
                            // cloudPrint scans come back with result code 7 and reach
                            // setScannedResult; stockreport and self scans come back with 101 and
                            // reach the stored callback.
                            if (json.containsKey("type") && json.getString("type").equals("cloudPrint")) {
                                if (json.containsKey("url"))
                                    jstWebViewActivity.scanJumpUrl = json.getString("url");
                                pageIntent.putExtra("from", "js");
                                pageIntent.putExtra("jsFun", "");
                            } else if (json.containsKey("type") && (json.getString("type").equals("stockreport")||json.getString("type").equals("self"))) {
                                pageIntent.putExtra("from", "stockreport");
                                if (json.containsKey("callback")) {
                                    jstWebViewActivity.mH5_Method = json.getString("callback");
                                }
                            }
                            jstWebViewActivity.startActivityForResult(pageIntent, 9999);
                            jstWebViewActivity.overridePendingTransition(R.anim.anim_from_right, R.anim.anim_to_left);
                            return;
                        } else if (other.equals("jht://erase")) {
                            JSONObject json = JSON.parseObject(method);
                            // The payload's receivable amount is erased only after the rule limit
                            // is known; the first request fetches it, later ones reuse
                            // max_free_amount.
                            if (json != null && json.containsKey("clearaccount")) {
                                final String clearaccount = json.getString("clearaccount"); //应收款金额

                                if (StringUtil.isEmpty(jstWebViewActivity.max_free_amount)) {
                                    jstWebViewActivity.loadPriceRule(clearaccount);//判断是否可以抹零
                                } else {
                                    jstWebViewActivity.showMoingDialog(clearaccount);
                                }
                            }
                        } else if (other.equals("jht://uploadimg")) {
                            PictureSelectorHelper instance = PictureSelectorHelper.getInstance();
                            QnUploadHelper.init();
                            // The picked image returns with
                            // PictureSelectorHelper.REQUEST_CODE_PICK_PIC, and onActivityResult
                            // uploads it.
                            instance.choosePicLowQuality(jstWebViewActivity, 1);
                        } else if (other.equals("jht://operating") || other.equals("jht://ordershare") || other.equals("jht://shareprint") || other.equals("jht://clearaccountsuccess") || other.equals("jht://share-settlement")
                                || other.equals("jht://printType") || other.equals("jht://supplierprint") || other.equals("jht://PcPrint") || other.equals("jht://updatepolicy") || other.equals("jht://msgswitch")
                                || other.equals("jht://purchaseractionshare") || other.equals("jht://purchaseractionshare") || other.equals("jht://order/detail")
                                || other.equals("jht://UpdateCompanyMinStocK") || other.equals("jht://customer/balancedetail")
                                || other.equals("jht://selectitemsku")) {
                            // All these routes go to one EmptyActivity with the route as type and
                            // the payload as json; request 9999 results -2, -3 and -4 are handled
                            // in onActivityResult.
                            pageIntent = new Intent(jstWebViewActivity, Class.forName("com.tortarel.juhuotong.ui.EmptyActivity"));
                            pageIntent.putExtra("type", other);
                            pageIntent.putExtra("json", method);
                            jstWebViewActivity.startActivityForResult(pageIntent, 9999);
                            return;
                        } else if (other.equals("jht://choosePurchaser")) {
                            // Pickers return through request codes 10000 and 10001, which call the
                            // page's choosePurchaser and chooseSupplier.
                            pageIntent = new Intent(jstWebViewActivity, Class.forName("com.tortarel.juhuotong.ui.home.activity.ChooseDrpActivity"));
                            jstWebViewActivity.startActivityForResult(pageIntent, 10000);
                            return;
                        } else if (other.equals("jht://chooseSupplier")) {
                            pageIntent = new Intent(jstWebViewActivity, Class.forName("com.tortarel.juhuotong.ui.home.activity.ChooseSupplierActivity"));
                            jstWebViewActivity.startActivityForResult(pageIntent, 10001);
                            return;
                        } else if (other.equals("jht://Logout")) {
                            pageIntent = new Intent(jstWebViewActivity, Class.forName("com.tortarel.juhuotong.ui.EmptyActivity"));
                            pageIntent.putExtra("type", other);
                            pageIntent.putExtra("json", method);
                            jstWebViewActivity.startActivityForResult(pageIntent, 9999);
                            // Closes every listed web page, this one included, right after
                            // starting the logout screen.
                            jstWebViewActivity.finishAll();
                            return;
                        } else if (other.equals("jht://order-list")) {
                            pageIntent = new Intent(jstWebViewActivity, Class.forName("com.tortarel.juhuotong.ui.home.activity.DrpHistoryOrderActivity"));
                            pageIntent.putExtra("searchJson", method);
                        } else if (other.equals("jht://gohistory")) {
                            JSONObject json = JSON.parseObject(method);
                            // Closes step web pages from the newest, as counted by doFinishPages.
                            if (json != null && json.containsKey("step")) {
                                jstWebViewActivity.doFinishPages(json.getIntValue("step"));
                            }
                        } else if (other.equals("jht://amountowed")) {
                            pageIntent = new Intent(jstWebViewActivity, Class.forName("com.tortarel.juhuotong.ui.home.activity.QianKuanEDuSettingActivity"));
                        } else if (other.equalsIgnoreCase("jht://chooseItemApp")) {
                            JSONObject json = JSON.parseObject(method);
                            Log.d("chooseItemApp", "----jht://chooseItemApp");
                            // The picker starts only when the payload has both type and callback;
                            // "sku_id" asks for SKU-level choice, and the result returns through
                            // request code 20.
                            if (json != null && json.containsKey("type")) {
                                String type = json.getString("type");
                                pageIntent = new Intent(jstWebViewActivity, Class.forName("com.tortarel.juhuotong.ui.goods.activity.ChooseSkuActivity"));
                                if (json.containsKey("callback")) {

                                    boolean checkSku = false;
                                    if (TextUtils.equals(type, "sku_id"))
                                        checkSku = true;
                                    jstWebViewActivity.mH5_Method = json.getString("callback");
                                    pageIntent.putExtra("pageEnum",1);
                                    pageIntent.putExtra("from","h5");
                                    pageIntent.putExtra("checkSku", checkSku);
                                    jstWebViewActivity.startActivityForResultAni(pageIntent, 20);
                                    jstWebViewActivity.overridePendingTransition(R.anim.anim_from_right, R.anim.anim_to_left);
                                }
                            }
                            return;
                        }else if(other.equals("jht://goback")){
                            // An empty payload does nothing; a JSON object with a known type posts
                            // an add-partner event whose id and name are filled only when co_id is
                            // present; a payload that parses to null closes this page.
                            if (TextUtils.isEmpty(method)) {
                                return;
                            }
                            JSONObject json = JSON.parseObject(method);
                            if(json!=null){
                                if(json.containsKey("type")){
                                    String type= json.getString("type");
                                    if(TextUtils.equals(type,"app_addDrp")){
                                        Log.d("jht://goback","app_addDrp");
                                        AddDrpEvent drpEvent = new AddDrpEvent();
                                        if(json.containsKey("co_id")){
                                            drpEvent.id = json.getString("co_id");
                                            drpEvent.name = json.getString("name");
                                        }
                                        EventBus.getDefault().post(drpEvent);
                                    }else if(TextUtils.equals(type,"app_addSupplier")){
                                        Log.d("jht://goback","app_addSupplier");
                                        AddSupplierEvent supplierEvent = new AddSupplierEvent();
                                        if(json.containsKey("co_id")){
                                            supplierEvent.id = json.getString("co_id");
                                            supplierEvent.name = json.getString("name");
                                        }
                                        EventBus.getDefault().post(supplierEvent);
                                    }
                                }
                            }else {
                                jstWebViewActivity.finish();
                            }
                            return;
                        }  else if (other.equalsIgnoreCase("jht://customer/update")) {
                            JSONObject json = JSON.parseObject(method);
                            // The payload must contain drp_co_id, since its toString is called
                            // directly.
                            if (json != null) {
                                pageIntent = new Intent(jstWebViewActivity, Class.forName("com.tortarel.juhuotong.ui.home.activity.AddDrpsActivity"));
                                pageIntent.putExtra("id", json.get("drp_co_id").toString());
                                pageIntent.putExtra("isDefaultAddress", false);
                            }
                        } else if ("jht://share".equals(other)) {
                            JSONObject object = JSON.parseObject(method);
                            // A missing type counts as 1, and any value other than 1 becomes 0
                            // before it is passed to the share call.
                            int type = object.containsKey("type") ? object.getIntValue("type") : 1;
                            JSONObject requestObj = new JSONObject();
                            List<Object> body = new ArrayList<>();
                            if (type != 1) {
                                type = 0;
                            }
                            final int shareType = type;
                            body.add(requestObj.toJSONString());
                            JustRequestUtil.post("/jht/WebApi/Activity.aspx" ,"GetShareURL"
                                    , body, new RequestCallBack<String>() {
                                @Override
                                public void onSuccess(String data, String value) {
                                    JSONObject result = JSON.parseObject(data);
                                    // A response with a url still stops on a non-empty errorMsg;
                                    // otherwise its url, title and content are shared as a web
                                    // page with the launcher icon.
                                    if (result.containsKey("url")) {

                                        String errorMsg = result.getString("errorMsg");
                                        if (errorMsg != null && !errorMsg.isEmpty()) {
                                            ToastUtil.getInstance().showToast(errorMsg);
                                            return;
                                        }

                                        String url = result.getString("url");
                                        String title = result.getString("title");
                                        String content = result.getString("content");

                                        WechatShareManager shareManager = new WechatShareManager(jstWebViewActivity);
                                        WechatShareManager.ShareContentWebpage webPage = (WechatShareManager.ShareContentWebpage) shareManager.getShareContentWebpag(title, content, url, R.mipmap.ic_launcher);
                                        shareManager.shareByWebchat(webPage, shareType);
                                    } else {
                                        ToastUtil.getInstance().showToast("分享链接获取失败，请重试！");
                                    }
                                }

                                @Override
                                public void onFailure(int code, String message) {
                                    ToastUtil.getInstance().showToast(message);
                                }
                            });
                        }
                        // Routes that only fill pageIntent are started here; routes that leave it
                        // null start nothing.
                        if (pageIntent != null) {
                            jstWebViewActivity.startActivity(pageIntent);
                            jstWebViewActivity.overridePendingTransition(R.anim.anim_from_right, R.anim.anim_to_left);
                        }
                    } catch (ClassNotFoundException e) {
                        e.printStackTrace();
                    }
                    break;
            }
        }
    }

    String pdfFilePath;

    /**
     * 获取七牛上传凭证后上传图片，并把图片地址回传给网页
     */
    private void upErpPicToQiniu(final String imagePath) {
        if (StringUtil.isEmpty(imagePath))
            return;
        showProgress();
        ArrayList<Object> body = new ArrayList<>();
        NetHelper.getInstance();
        NetHelper.post("/jht/webapi/user.aspx", "GetQiNiuToken", body, new RequestCallBack<String>() {
            @Override
            public void onSuccess(String token, String errorMsg) {
                QnUploadHelper.uploadPic(imagePath, DateUtil.timeStamp(), token, new QnUploadHelper.UploadCallBack() {
                    @Override
                    public void success(String key) {
                        dismissProgress();
                        String imgUrl = "https://static.image-cdn.example/" + key;
                        mWebView.loadUrl("javascript:uploadcallback('" + imgUrl + "')");
                    }

                    @Override
                    public void fail(String key, ResponseInfo info) {
                        dismissProgress();
                        showToast("上传图片失败");
                    }
                });
            }

            @Override
            public void onFailure(int code, String errorMsg) {
                JhtDialog.showError(JstWebViewActivity.this, errorMsg);
                dismissProgress();
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Checked first: any result while the current URL contains "refresh" reopens that URL in a
        // new window and finishes this one, skipping all handling below.
        if(!StringUtil.isEmpty(mUrl)){
            if(mUrl.contains("refresh")){
                go2Web(mUrl,"","");
                finish();
                return;
            }
        }

        if (resultCode==Activity.RESULT_OK && requestCode == PictureSelectorHelper.REQUEST_CODE_PICK_PIC) {
            List<LocalMedia> selectMedia = PictureSelector.obtainMultipleResult(data);
            // Only the first picked item is uploaded, using the compressed file when one exists.
            final LocalMedia localMedia = selectMedia.get(0);
            if (localMedia.isCompressed())
                upErpPicToQiniu(localMedia.getCompressPath());
            else
                upErpPicToQiniu(localMedia.getPath());
        }

        if(requestCode == 9999){
            // Results from EmptyActivity: -2 shows failMsg, -3 closes this page, -4 passes the
            // returned id to onCallbackAppResult.
            if (resultCode == -2 && data != null){
                String failMsg = data.getStringExtra("failMsg");
                if (!StringUtil.isEmpty(failMsg)){
                    JhtDialog.showError(this,failMsg);
                    return;
                }
            }else if (resultCode == -3){
                finish();
            }else
            if (resultCode == -4 && data != null){
                String id = data.getStringExtra("id");
                mWebView.loadUrl("javascript:onCallbackAppResult('" + id + "')");
            }
        }

        // Scan text is JSON-encoded so quotes in it are escaped; this returns before the general
        // switch, whose case 7 is then not reached for request 9999.
        if(requestCode == 9999 &&resultCode  == 7){//是扫码页返回的消息
            String content = data.getStringExtra("text");

            if (!StringUtil.isEmpty(scanJumpUrl))
                mWebView.loadUrl("javascript:setScannedResult(" + JSON.toJSONString(content) + ")");
            return;
        }


        if (requestCode == 10000 && resultCode == RESULT_OK) {
            String drpStr = data.getStringExtra("drpStr");
            mWebView.loadUrl("javascript:choosePurchaser('" + drpStr + "')");
            return;
        }
        if (requestCode == 10001 && resultCode == RESULT_OK) {
            String supplierStr = data.getStringExtra("supplierStr");
            mWebView.loadUrl("javascript:chooseSupplier('" + supplierStr + "')");
            return;
        }

        // Scan result for a stockreport or self scan goes to the stored page callback as a JSON
        // string.
        if (requestCode == 9999 && resultCode == 101) {//是扫码页返回的消息
            if (!StringUtil.isEmpty(mH5_Method)) {
                String content = data.getStringExtra("text");

                String evalCode = "javascript:" + mH5_Method + "(" + JSON.toJSONString(content) + ");";
                Log.d("orderfragment", "mH5_Method:" + evalCode);

                SendMsg(88823, evalCode);
            }
            return;
        }

        // The chosen item text is placed between single quotes as is and passed to the stored
        // callback.
        if (requestCode == 20) {//是选择单品页返回的消息
            if (data!=null&&data.hasExtra("item_result")) {
                String result = data.getStringExtra("item_result");
                String evalCode = "javascript:" + mH5_Method + "('" + result + "');";
                Log.d("orderfragment", "mH5_Method:" + evalCode);

                SendMsg(88823, evalCode);
            }
            return;
        }

        // Remaining results, such as those of child web windows started by go2Web with request
        // 100, are handled by result code alone.
        switch (resultCode) {
            case 0://成功
                break;
            case 3://失败
                finish();
                break;
            case 4:
            case 5://直接返回到主页
                finish();
                break;
            case 100://返回的时候有内容
                // Calls the named page method with value inserted raw, so method "f" and value "1"
                // run "f(1);".
                String callBackStr = data.getStringExtra("value");
                String str = "javascript:"
                        + ((data.getStringExtra("method")));
                str += "(" + (callBackStr) + ");";
                mWebView.loadUrl(str);
                break;
            case 9://app.back()四级返回
                // A child's return JSON continues as message 88819; without one the page's
                // app.back() runs only while the chain should continue.
                String returnJson = data.getStringExtra("return");
                if (!StringUtil.isEmpty(returnJson))
                    SendMsg(88819, returnJson);
                else if (serialFinish()) {
                    SendMsg(88823, "javascript:app.back();");
                }
                break;
            case 6://返回URL
                String url = data.getStringExtra("url");
                mWebView.loadUrl(WebUtils.urlAutoFull(url));
                DebugLog.e(url);
                break;
            case 7://执行脚本
                // Text "abc" gives {err_code:0,err_message:"",value:"abc"}, which then fills the
                // single %s of jsFun.
                String callbackJs = String.format("{err_code:%s,err_message:\"%s\",value:\"%s\"}", 0, "" ,data.getStringExtra("text"));
                callbackJs = String.format(data.getStringExtra("jsFun"), callbackJs);
                mWebView.loadUrl(callbackJs);
                DebugLog.e(callbackJs);
                break;
        }
    }

    /**
     * 隐藏系统键盘
     */
    public void keyboardHide() {
        // Hides the system keyboard bound to the WebView's window; does nothing after onDestroy
        // has nulled the WebView.
        if (null != mWebView) {
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(mWebView.getWindowToken(), 0);
        }
    }

    /**
     * 显示系统键盘
     */
    public void showKeyboardImm() {
        // The number pad is hidden first so only one keyboard is shown.
        mKeyboardView.hideKeyboard();
        if (null != mWebView) {
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.showSoftInput(mWebView, 0);
        }
    }

    /**
     * 显示键盘
     */
    public void keypadShow(boolean show, int tpy) {
        // Marks the number pad as the active input even when hiding it, and in both cases hides
        // the system keyboard.
        isNumberKeyboard = true;
        if (mKeyboardView != null) {
            if (show) {
                mKeyboardView.showKeyboard(tpy);
            } else {
                mKeyboardView.hideKeyboard();
            }
        }
        keyboardHide();
    }

    @Override
    protected void onResume() {
        // Tells the page it is showing again before the rest of resume; a page without onShowed
        // only gets a script error.
        mWebView.loadUrl("javascript:onShowed()");

        super.onResume();
        // The contains check keeps repeated resumes from adding this instance twice.
        if (!webActivityList.contains(this)) {
            webActivityList.add(this);
        }
    }

    @Override
    protected void onDestroy() {
        if (webActivityList.contains(this)) {
            webActivityList.remove(this);
        }
        // Removes the exported file named by pdfFilePath when this page goes away.
        File file = new File(pdfFilePath);
        if(file.exists())
            file.delete();

        setConfigCallback(null);
        // The listener is removed before layoutMain is nulled below; the WebView is detached from
        // its parent before destroy so the layout no longer references it.
        layoutMain.getViewTreeObserver().removeGlobalOnLayoutListener(onGlobalLayoutListener);
        if (null != mWebView) {
            ViewGroup mViewGroup = null;
            mViewGroup = (ViewGroup) this.mWebView.getParent();
            if (mViewGroup != null)
                mViewGroup.removeView(this.mWebView);
            mWebView.removeAllViews();
            mWebView.destroy();
            mWebView = null;
        }
        backBtn = null;
        titleTxt = null;
        txtLeft = null;
        txtRight = null;
        webMenu = null;
        icoLeft = null;
        editText = null;
        webHead = null;
        layoutMain = null;
        mKeyboardView = null;
        webMenuView = null;
        dialogAlert = null;
        dialogCfm = null;
        editText = null;
        ctx = null;
        act = null;
        // An empty content view releases the old view tree before the base class finishes
        // destroying.
        setContentView(new View(getApplication()));
        super.onDestroy();
    }

    /**
     * 返回监听
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        DebugLog.i("onKeyDown keyCode=" + keyCode);
        switch (keyCode) {
            // Back is routed to backClick unless a message or confirm dialog exists; super is not
            // called for it.
            case KeyEvent.KEYCODE_BACK:
                if (dialogAlert == null && dialogCfm == null) {
                    backClick(null);
                }
                return false;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onStop() {
        super.onStop();
        // The drop-down menu is dismissed when the activity stops.
        if (webMenuView != null) {
            webMenuView.dismiss();
        }
    }

    /**
     * 通过反射替换WebView内部配置回调持有的WindowManager
     */
    public void setConfigCallback(WindowManager windowManager) {
        // Walks WebView's internal mWebViewCore, mBrowserFrame and static sConfigCallback fields
        // and replaces that callback's WindowManager; if any field is absent the exception is
        // swallowed and nothing changes.
        try {
            Field field = WebView.class.getDeclaredField("mWebViewCore");
            field = field.getType().getDeclaredField("mBrowserFrame");
            field = field.getType().getDeclaredField("sConfigCallback");
            field.setAccessible(true);
            Object configCallback = field.get(null);

            if (null == configCallback) {
                return;
            }

            field = field.getType().getDeclaredField("mWindowManager");
            field.setAccessible(true);
            field.set(configCallback, windowManager);
        } catch (Exception e) {
        }
    }

    public void go2Web(String url, String jsonWeb2, String backJs) {
        // With "appclose=true" this page finishes, yet the new window below still opens.
        if (url.endsWith("appclose=true")) {
            finish();
        }
        Intent intent = new Intent(this, JstWebViewActivity.class);//新开一个窗口
        intent.putExtra("url", url);
        String color=getParam(url,"color");
        // A color parameter without "#" gets one, so color=268DFD becomes "#268DFD".
        if(!StringUtil.isEmpty(color))
            intent.putExtra("color", color.startsWith("#") ? color : "#" + color);

        intent.putExtra("json", jsonWeb2);
        intent.putExtra("from", from);
        intent.putExtra("URL_ROOT", URL_ROOT);
        intent.putExtra("web2", true);
        intent.putExtra("hideTitleLayout", hideTitleLayout);
        // Request code 100 brings the child's result back to the general switch in
        // onActivityResult.
        startActivityForResult(intent, 100);
        overridePendingTransition(R.anim.anim_from_right, R.anim.anim_to_left);
    }

    /**
     * Returns the value of the first query pair that contains key and "=", or "" when none does.
     * Matching is by substring, so for "p?bgcolor=ff&color=00" and key "color" the result is "ff";
     * text after a second '?' is ignored and values are not decoded.
     */
    public String getParam(String url, String key) {
        String param = "";
        if (url.contains("?")) {//如果有参数
            String[] array = url.split("\\?");
            if (array.length > 1) {
                String query = array[1];
                //判断参数个数
                String[] queryParams = query.split("&");
                if (queryParams.length > 0) {
                    for (int i = 0; i < queryParams.length; i++) {//循环所有参数
                        if (queryParams[i].contains(key) && queryParams[i].contains("=")) {//如果当前参数包含key,并且有=号
                            String[] keyValue = queryParams[i].split("=");//把参数按等于分开
                            if (keyValue.length > 1) {//返回第一个匹配参数的值
                                return keyValue[1];
                            }
                        }
                    }
                }
            }
        }

        return param;
    }

    /**
     * Opens a web page with only the "url" extra, so defaults apply: default bar color, hidden
     * header, and no web2 data.
     */
    public static void open(Context context, String url) {
        Intent it = new Intent(context, JstWebViewActivity.class);
        it.putExtra("url", url);
        context.startActivity(it);
    }

    public void printPDF(WebView webView) {
        // The print framework exists from API 19; older systems only get a toast.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            PrintManager printManager = (PrintManager) getSystemService(Context.PRINT_SERVICE);
            PrintDocumentAdapter printAdapter = webView.createPrintDocumentAdapter();
            printManager.print(getString(R.string.app_name) + " Document", printAdapter, new PrintAttributes.Builder().build());
        } else {
            Toast.makeText(getApplicationContext(), "当前系统不支持该功能", Toast.LENGTH_SHORT).show();
        }
    }

    public void shareFile(String filePath) {
        if(TextUtils.isEmpty(filePath)){
            return;
        }
        checkFileUriExposure();
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        shareIntent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(filePath)));
        shareIntent.setType("*/*");//此处可发送多种文件
        startActivity(Intent.createChooser(shareIntent, "分享"));
    }

    /**
     * 重置VM策略，以便用file://形式分享文件
     */
    private static void checkFileUriExposure() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
            StrictMode.setVmPolicy(builder.build());
            builder.detectFileUriExposure();
        }
    }

    //    抹零
    private void loadPriceRule(final String mWaitPayAmount) {
        // Fetches the checkout rule and then opens the erase dialog. A missing or empty
        // max_free_amount becomes "999999999", zero shows a tip and stops, and an empty response
        // leaves the limit unset but still opens the dialog.
        ArrayList<Object> body = new ArrayList<>();
        showProgress();
        NetHelper.getInstance();
        NetHelper.post("/jht/webapi/item.aspx#isAllowReturnValue=true", "GetCheckoutRule", body, new RequestCallBack<String>() {
            @Override
            public void onSuccess(String result, String errorMsg) {
                dismissProgress();
                if (!StringUtil.isEmpty(result)) {
                    // Parsing twice accepts both a JSON object and a JSON string whose text is an
                    // object.
                    JSONObject json = JSON.parseObject(JSON.parse(result).toString());
                    if (json.containsKey("max_free_amount")) {
                        max_free_amount = json.getString("max_free_amount");     // 最大抹零金额
                        if (!StringUtil.isEmpty(max_free_amount)) {
                            if (StringUtil.toFloat(max_free_amount) == 0) {
                                JhtDialog.showTip(JstWebViewActivity.this, "当前不允许设置抹零金额");
                                return;
                            }
                        } else {
                            max_free_amount = "999999999";
                        }
                    } else {
                        max_free_amount = "999999999";
                    }
                }
                showMoingDialog(mWaitPayAmount);
            }


            @Override
            public void onFailure(int code, String errorMsg) {
                dismissProgress();
                JhtDialog.showError(JstWebViewActivity.this, errorMsg);
            }

        });
    }

    /**
     * Shows the amount rounded to 2 decimals and erases the difference between it and the amount
     * the user enters, within max_free_amount.
     */
    private void showMoingDialog(String clearaccount) {
        if (StringUtil.isEmpty(clearaccount))
            return;

        if (StringUtil.toFloat(max_free_amount) == 0) {
            JhtDialog.showTip(JstWebViewActivity.this, "当前不允许设置抹零金额");
            return;
        }

        final MoneyPopu moneyPopu = new MoneyPopu(JstWebViewActivity.this);
        String waitPayAmountStr = CurrencyUtil.div(clearaccount, "1", 2); //保留两位小数

        // Keeps only the last 8 characters plus any minus sign: "123456789.00" becomes "56789.00"
        // and "-123456789.00" becomes "-56789.00".
        if (waitPayAmountStr.length() > 8) {
            String start = waitPayAmountStr.substring(0, waitPayAmountStr.length() - 8);
            String end = waitPayAmountStr.substring(waitPayAmountStr.length() - 8, waitPayAmountStr.length());
            waitPayAmountStr = (start.startsWith("-") ? "-" : "") + end;
        }
        final String finalWaitPayAmountStr = waitPayAmountStr;
        moneyPopu.show(StringUtil.toDouble(waitPayAmountStr), new MoneyPopu.OnMoneyEditCommitListener() {
            @Override
            public void onCommit(double value) {
                String valueStr = value + "";
                // Zero is passed as the string "00000.00" instead of "0.0".
                if (value == 0) {
                    valueStr = "00000.00";
                }
                // Amount 105.50 with 100 entered gives 5.50, which is checked against the limit
                // before being sent to the page.
                String difValue = CurrencyUtil.subtractBigDecimal(finalWaitPayAmountStr, valueStr);
                if (StringUtil.toFloat(difValue) > StringUtil.toFloat(max_free_amount)) {
                    showToast("抹零金额不能超过最大抹零金额");
                } else {
                    startMoling(difValue);
                }
            }
        });

        // The custom option closes this popup and asks for the erase amount directly.
        moneyPopu.setOnSkuEditCommitListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                moneyPopu.dismiss();
                customizeMolingDialog();
            }
        });
    }

    //    自定义抹零对话框
    private void customizeMolingDialog() {
        // Here the entered value is the erase amount itself, not a new total; empty input counts
        // as 0.
        final InputWindow inputWindow = new InputWindow(this, null);
        inputWindow.apply();

        inputWindow.init("", "请输入自定义抹零金额");
        inputWindow.setPointText("·");
        inputWindow.setTipViewVisible(false);

        inputWindow.showAtLocation(getWindow().peekDecorView(), Gravity.BOTTOM, 0, 0);
        inputWindow.setOnCommitListener(new InputWindow.OnCommitListener() {
            @Override
            public void onCommit(String value) {
                if (StringUtil.isEmpty(value)) value = "0";
                if (StringUtil.toFloat(value) > StringUtil.toFloat(max_free_amount)) {
                    showToast("抹零金额不能超过最大抹零金额");
                } else {
                    startMoling(value);
                }
            }
        });
    }

    //    开始抹零
    private void startMoling(String molingValue) {
        // The value is inserted unquoted, so receiveErase gets a number.
        SendMsg(88823, "javascript:receiveErase(" + molingValue + ")");
    }

    /**
     * A "customerList" caller closes every web page. Otherwise pages close from the newest, so
     * step 2 with [A, B, C] closes C and B; a step of 0 or less never reaches 0, so every page
     * closes. Entries leave the list only in onDestroy, so the loop works on an unchanged list.
     */
    private void doFinishPages(int step) {
        if (!StringUtil.isEmpty(from) && (from.equalsIgnoreCase("customerList"))) {
            finishAll();
            return;
        }
        for (int i = webActivityList.size() - 1; i >= 0; i--) {
            if (i >= 0) {
                webActivityList.get(i).finish();
                step--;
                if (step == 0) {
                    break;
                }
            }
        }
    }

    /**
     * Removes each page right after finishing it so the loop moves on; the first page closed gets
     * RESULT_OK when this instance came from "customerList".
     */
    public void finishAll() {
        int index = 0;
        while (webActivityList.size() > 0) {
            Activity activity = webActivityList.get(0);
            if (index == 0 && !StringUtil.isEmpty(from) && (from.equalsIgnoreCase("customerList"))) {//先设置返回状态
                activity.setResult(RESULT_OK);
            }
            activity.finish();
            webActivityList.remove(activity);
            index++;
        }
    }

}
