/*
 * Shows a web page inside a WebView that is created at runtime, and connects that page to native
 * screens and controls. A WebInterface is registered under the name "android" and given the
 * handler. The handler reads numbered messages and changes the title bar, menus, dialogs,
 * keyboards, orientation and navigation, or sends script back into the page through
 * loadUrl("javascript:..."). The WebViewClient decides where each link goes: opened in place,
 * opened in a new instance of this activity, handed to the system, or held until the page's unload
 * callback agrees. File inputs on the page, child-activity results, long-press image saving and
 * PDF printing all end in callbacks or fields that this class keeps. onCreate has to run
 * initComponse before initWebView and initValue, because both of those use the views it creates.
 */
package com.tortarel.JustErp.app.webinfo.x5;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ClipData;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.ParcelFileDescriptor;
import android.os.StrictMode;
import android.print.PageRange;
import android.print.PrintAttributes;
import android.print.PrintDocumentAdapter;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.ContextMenu;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;

import com.tortarel.JustErp.app.webinfo.R;
import com.tortarel.JustErp.app.webinfo.WebMenuView;
import com.tortarel.JustErp.lib.logic.activity.TakePhotoActivity;
import com.tortarel.JustErp.lib.logic.config.AppConfig;
import com.tortarel.JustErp.lib.logic.config.MapiConfig;
import com.tortarel.JustErp.lib.logic.storage.internet.okhttp.JustRequestUtil;
import com.tortarel.JustErp.lib.logic.storage.internet.okhttp.RequestCallBack;
import com.tortarel.JustErp.lib.logic.util.CookieUtil;
import com.tortarel.JustErp.lib.logic.util.DateUtil;
import com.tortarel.JustErp.lib.logic.util.DialogJst;
import com.tortarel.JustErp.lib.logic.util.ErrorInfoUtil;
import com.tortarel.JustErp.lib.logic.util.PermissionsUtil;
import com.tortarel.JustErp.lib.logic.util.WebUtils;
import com.tortarel.JustErp.lib.utils.ActivityManagerTool;
import com.tortarel.JustErp.lib.utils.DebugLog;
import com.tortarel.JustErp.lib.utils.MyLog;
import com.tortarel.JustErp.lib.utils.PictureSelectorHelper;
import com.tortarel.JustErp.lib.utils.QnUploadHelper;
import com.tortarel.JustErp.lib.utils.StringUtil;
import com.tortarel.JustErp.lib.utils.com.Dialog;
import com.tortarel.JustErp.lib.utils.com.JstKeyboardWebView;
import com.tortarel.JustErp.lib.utils.com.OnKeyboardDownListenter;
import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.entity.LocalMedia;
import com.qiniu.android.http.ResponseInfo;
import com.tencent.smtt.export.external.interfaces.SslError;
import com.tencent.smtt.export.external.interfaces.SslErrorHandler;
import com.tencent.smtt.sdk.CookieManager;
import com.tencent.smtt.sdk.ValueCallback;
import com.tencent.smtt.sdk.WebChromeClient;
import com.tencent.smtt.sdk.WebSettings;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import net.jaltador.small.Small;

public class MainActivity extends WebBaseActivity {

    ProgressBar mProgressBar;
    /**
     * Callback from openFileChooser, the single-Uri form. Every path that answers it sets it back
     * to null, so the page gets one reply.
     */
    ValueCallback<Uri> uploadMessage;
    /**
     * Callback from onShowFileChooser, the Uri-array form. It is answered once and then cleared,
     * like uploadMessage.
     */
    ValueCallback<Uri[]> uploadMessageAboveL;
    private int FILE_CHOOSER_RESULT_CODE = 100;
    private int PHOTO_REQUEST = 101;
    private int VIDEO_REQUEST = 102;
    private int FILE_REQUEST = 102;
    /**
     * File Uri of the last photo, read from TakePhotoActivity's "imageUrl" extra.
     * onActivityResultAboveL returns it when the result intent carries neither clip data nor a
     * data string.
     */
    private Uri imageUri;

    /**
     * One-shot pass. While it is true, the next http(s) link in shouldOverrideUrlLoading, or the
     * next back(), skips unloadCheck and resets the flag to false.
     */
    public boolean canJump = false;
    private RelativeLayout layoutMain;
    private Activity act;
    /**
     * Read by onGlobalLayoutListener and by the HideKeyboard thread. While it is false, both keep
     * hiding the soft keyboard.
     */
    private boolean keyboardShow = true;//true键盘显示 false键盘隐藏
    private WebView mWebView;
    private JstKeyboardWebView mKeyboardView;
    private LinearLayout backBtn;
    private TextView titleTxt, txtLeft, txtRight;
    private ImageView webMenu, icoLeft;
    private EditText editText;
    private RelativeLayout webHead;
    private WebMenuView webMenuView;
    private Dialog dialogAlert = null;
    private Dialog dialogCfm = null;
    /**
     * Item string for the next context menu. The menu builder sets it back to empty after one use.
     */
    private String selectMenuStr = "";
    private Context ctx;
    /**
     * Format string whose %s receives the location result in sendLocation. It is emptied after one
     * use, so each request gets one reply.
     */
    private String LocationJsfun = "";//网页调用的获取位置的js
    /**
     * Holds the menu string only when it splits into more than one item. webMenu then opens the
     * dropdown from it.
     */
    private String menuStr = "", defaultUrl;//原来菜单
    /**
     * While it is true, back() finishes the activity straight away, with no unload check and no
     * history step.
     */
    public boolean WebError = false;//访问出错就直接退出
    /**
     * JSON handed down by the parent page through the "json" extra. It is spliced into the 'load'
     * callback and into the script of message 88807.
     */
    private String jsonWeb2 = "";
    /**
     * True when this instance was started by go2Web (extra "web2"). serialFinish uses it to decide
     * whether a chain of pages keeps closing.
     */
    private boolean byOpen = false;
    /**
     * Set by message 88810 after the page registers its own back handler. The back button then
     * calls app.callback('back') instead of back().
     */
    private Boolean doBack = false;
    private String menuStyle = "";
    /**
     * After keypadShow has run once, long presses show the custom keypad of type numberTpy instead
     * of the system keyboard.
     */
    private boolean isNumberKeyboard = false;//判断弹起的自定义键盘还是系统键盘
    private int numberTpy = 3;
    private ParcelFileDescriptor descriptor;
    private PrintDocumentAdapter printAdapter;
    private PageRange[] ranges;
    /**
     * Set when the page sets the title through message 88801, so onPageFinished does not overwrite
     * it. onPageStarted clears it for each new page.
     */
    private boolean titleIsSet;
    private String title;
    private String startTime;
    private boolean titleOpenKeyboard = false;//判断是否长按标题弹起键盘
    /**
     * Set by message 88835 so that take() goes on even when no page file-chooser callback is
     * waiting.
     */
    private boolean nativeCall = false;

    @Override
    @SuppressLint({"SetJavaScriptEnabled"})
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //计时器
        startTime = DateUtil.getNowTime("yyyy-MM-dd HH:mm:ss");
        // Passes the application WindowManager into the reflection hook. onDestroy passes null to
        // undo it.
        setConfigCallback((WindowManager) getApplicationContext().getSystemService(Context.WINDOW_SERVICE));
        ActivityManagerTool.getActivityManager().add(this);
        setContentView(R.layout.activity_web);
        String beginDate = getIntent().getStringExtra("begin_date");
        String endDate = getIntent().getStringExtra("end_date");
        // Default PDF path in the root of external storage. webViewToPdf deletes any file already
        // at this path and recreates it.
        pdfFilePath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/对账单.pdf";
        // When both extras are present, the dashes are removed from each date, and the two
        // compacted dates go into the file name with one dash between them.
        if (!StringUtil.isEmpty(beginDate) && !StringUtil.isEmpty(endDate)) {
            pdfFilePath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/对账单(" + beginDate.replace("-", "") + "-" + endDate.replace("-", "") + ").pdf";
        }
        // Order matters: initWebView and initValue use mWebView and the header views that
        // initComponse creates.
        initComponse();
        initWebView();
        initWMSSetting();
        initValue();
    }

    /**
     * Creates the WebView in code and adds it full-size to web_view_layout. It also looks up the
     * header views and attaches the click, key and long-press listeners.
     */
    private void initComponse() {
        mProgressBar = findViewById(R.id.pb);
        RelativeLayout layout_webView = (RelativeLayout) findViewById(R.id.web_view_layout);
        mWebView = new WebView(MainActivity.this);
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        layout_webView.addView(mWebView, layoutParams);

        backBtn = (LinearLayout) findViewById(R.id.back);
        titleTxt = (TextView) findViewById(R.id.title);
        txtLeft = (TextView) findViewById(R.id.txtLeft);
        txtRight = (TextView) findViewById(R.id.txtRight);

        webMenu = (ImageView) findViewById(R.id.webMenu);
        icoLeft = (ImageView) findViewById(R.id.icoLeft);
        editText = (EditText) findViewById(R.id.editText);
        webHead = (RelativeLayout) findViewById(R.id.webHead);

        layoutMain = (RelativeLayout) findViewById(R.id.layoutMain);

        backBtn.setOnClickListener(btnClick);
        txtRight.setOnClickListener(btnClick);
        // With TYPE_NULL the hidden field gets raw key events, but no text editing through an
        // input method.
        editText.setInputType(android.text.InputType.TYPE_NULL);

        editText.setOnKeyListener(new View.OnKeyListener() {

            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Each key event sends the field's whole current text to the page's keypad.input,
                // running it through message 88823. Returning false lets the field handle the key
                // normally as well.
                String js_body = String.format("javascript:keypad.input('%s');", editText.getText().toString());
                SendMsg(88823, js_body);
                return false;
            }
        });

        //监听长按事件
        mWebView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {

                //判断是否长按标题弹起键盘
                titleOpenKeyboard = true;
                //判断是否判断了数字键盘
                if (isNumberKeyboard) {
                    HideKeyboard();
                    mKeyboardView.showKeyboard(numberTpy);
                } else {
                    keyboardShow = true;
                    showKeyboardImm();
                }
                //获取被长按到内容
                WebView.HitTestResult hitTestResult = mWebView.getHitTestResult();
                //判断如果是图片类型
                if (hitTestResult.getType() == WebView.HitTestResult.IMAGE_TYPE || hitTestResult.getType() == WebView.HitTestResult.SRC_IMAGE_ANCHOR_TYPE) {
                    //创建一个提示框
                    AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);
                    builder.setTitle("提示");
                    builder.setMessage("保存图片到本地");
                    builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            //获取图片的真实地址
                            final String imgUrl = hitTestResult.getExtra();
                            picUrl = imgUrl;
                            // saveImage opens a network connection, which Android does not allow
                            // on the main thread, so the save runs on its own thread.
                            Thread cThread = new Thread(new Runnable() {
                                @Override
                                public void run() {
                                    //保存图片
                                    saveImage(imgUrl);
                                }
                            });
                            cThread.start();
                        }
                    });
                    builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {

                        }
                    });
                    builder.create().show();
                    return true;
                }
                return false;
            }
        });

        //监听长按事件 标题长按
        webHead.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                //判断是否长按标题弹起键盘
                titleOpenKeyboard = true;

                //判断是否判断了数字键盘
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

        QnUploadHelper.init();
        // The picker helper is set up here; message 88835 uses it, and its result comes back with
        // REQUEST_CODE_PICK_PIC.
        picPickHeleper = PictureSelectorHelper.getInstance();
        picPickHeleper.init(this);
        // The button is labelled share, but its click starts printPDF, which checks the write
        // permission and then writes the page to pdfFilePath.
        TextView txtRight2 = (TextView) findViewById(R.id.txtRight2);
        txtRight2.setText("分享");
        txtRight2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                printPDF();
            }
        });

    }

    /**
     * Runs a jQuery $.get in the current page for the setting URL under MapiConfig.URL_ROOT. The
     * response goes to android.mapAdd under the key 'WMSSetting' with the flag 'false'.
     */
    private void initWMSSetting() {
        String url = MapiConfig.URL_ROOT + "/mobile/service/base/setting.aspx";
        String jsStr = "$.get('" + url + "', function(data){" +
                "android.mapAdd('WMSSetting',data,'false')" +
                "});";

        mWebView.loadUrl("javascript:" + jsStr);
    }

    /**
     * Finds the start page in one of two ways. If the activity was opened through a Small route,
     * it reads the route's url, notitle and title query parameters; otherwise it reads the intent
     * extras webUrl, url, notitle, web2 and json. It then attaches the custom keypad callbacks.
     */
    private void initValue() {
        act = this;
        ctx = MainActivity.this;
        mKeyboardView = new JstKeyboardWebView(act, ctx);
        Uri uri = Small.getUri(this);
        if (uri != null) {
            String okUrl = uri.getQueryParameter("url");
            String notitle = uri.getQueryParameter("notitle");
            if (!StringUtil.isEmpty(notitle) && notitle.equals("true")) {
                webHead.setVisibility(View.GONE);
            }
            if (!StringUtil.isEmpty(okUrl)) {
                // The url parameter arrives URL-encoded and is decoded before it is loaded.
                defaultUrl = URLDecoder.decode(okUrl);

                // Switches the scheme to https when the service host string appears after position
                // 0. With any scheme prefix in front, the host always appears after position 0.
                if (defaultUrl.indexOf("erp-service.example") > 0) {
                    defaultUrl = defaultUrl.replace("http://", "https://");
                }
                mWebView.loadUrl(WebUtils.urlAutoFull(defaultUrl));
            }
            String title = uri.getQueryParameter("title");
            // The title parameter is shown only when no url was given. Otherwise the loaded page
            // supplies the title.
            if (StringUtil.isEmpty(okUrl)) {
                titleTxt.setText(title);
            }
        } else {
            Bundle bundle = getIntent().getExtras();
            // If both webUrl and url are present, both loads are issued, in that order.
            if (bundle.containsKey("webUrl")) {
                defaultUrl = bundle.getString("webUrl");
                if (defaultUrl.indexOf("erp-service.example") > 0) {
                    defaultUrl = defaultUrl.replace("http://", "https://");
                }
                mWebView.loadUrl(WebUtils.urlAutoFull(defaultUrl));
            }
            if (bundle.containsKey("notitle")) {
                String notitle = bundle.getString("notitle");
                if (!StringUtil.isEmpty(notitle) && notitle.equals("true")) {
                    webHead.setVisibility(View.GONE);
                }
            }
            //url正常加载
            if (bundle.containsKey("url")) {
                String url = bundle.getString("url");
                if (url.indexOf("erp-service.example") > 0) {
                    url = url.replace("http://", "https://");
                }
                mWebView.loadUrl(WebUtils.urlAutoFull(url));
            }

            // Marks a child page started by go2Web. Its json becomes the second argument of the
            // page's 'load' callback.
            if (getIntent().getBooleanExtra("web2", false)) {
                byOpen = true;
                jsonWeb2 = getIntent().getStringExtra("json");
            }
        }

        //键盘按键回调
        mKeyboardView.onKeyDown(new OnKeyboardDownListenter() {
            @Override
            public void onKeyValue(String value) {
                //点击了显示系统键盘
                if (value.equals("sys_imm")) {
                    // Clears the focused field and switches to the system keyboard. valstr is
                    // built but not used by this branch.
                    String jsbody = "var valstr=document.activeElement.value+'" + value + "';var act = document.activeElement.id;$('#'+act).val('');";
                    mWebView.loadUrl("javascript:" + jsbody);
                    keyboardShow = true;
                    showKeyboardImm();
                } else if (value.equals("enter")) {//回车键
                    // Fires a jQuery keypress with keyCode 13 on the focused element, the same way
                    // the custom keypad's other keys are applied.
                    String jsbody = "var e = jQuery.Event( 'keypress', { keyCode: 13 });var act = document.activeElement.id;$('#'+act).trigger(e);";
                    System.out.println(jsbody);
                    mWebView.loadUrl("javascript:" + jsbody);
                } else {
                    //自定义键盘数字添加
                    String jsbody = "var valstr=document.activeElement.value+'" + value + "';" +
                            "var act = document.activeElement.id;$('#'+act).val(valstr);";
                    mWebView.loadUrl("javascript:" + jsbody);
                }
            }

            @Override
            public void onKeyBack() {
                //自定义键盘数字删除
                String jsbody = "var valstr=document.activeElement.value;var i = " +
                        "document.activeElement.selectionStart;if(i>0){" +
                        "\t\tvar resutl = valstr.substring(0,i-1)+valstr.substring(i);\t\t" +
                        "var act = document.activeElement.id;$('#'+act).val(resutl);}else{var act = document.activeElement.id;$('#'+act).val('');}";


                mWebView.loadUrl("javascript:" + jsbody);
            }
        });
    }

    /**
     * Sets storage, JavaScript and user-agent settings, registers the bridge, and installs the
     * clients that route links, track page loads, answer file choosers and re-arm the keyboard
     * listener on touch.
     */
    private void initWebView() {
        WebSettings mWebSettings = mWebView.getSettings();
        mWebSettings.setAllowFileAccess(true);
        mWebSettings.setJavaScriptEnabled(true);
        mWebSettings.setDomStorageEnabled(true);          // 开启 DOM storage API 功能
        mWebSettings.setDatabaseEnabled(true);           //开启 database storage API 功能
        mWebSettings.setAppCacheEnabled(true);          //开启 Application Caches 功能
        mWebSettings.setBuiltInZoomControls(false);    //不显示缩放按钮
        //重写useragent
        String ua = mWebSettings.getUserAgentString();
        // String.replace changes every occurrence of the platform token, so the page's user agent
        // carries the app prefix wherever "Android" appeared.
        this.mWebView.getSettings().setUserAgentString(ua.replace("Android", "JustErp Android"));
        this.mWebView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
        // Page script reaches native code as window.android, for example in android.mapAdd,
        // android.unLoadClear and android.webReturnVal. The interface gets the handler.
        this.mWebView.addJavascriptInterface(new WebInterface(this, mWebView, handler), "android");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            mWebView.getSettings().setMixedContentMode(0);
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            WebView.setWebContentsDebuggingEnabled(true);
        }
        mWebView.setWebViewClient(new WebViewClient() {

            // Checks run in order. Off-site links are blocked first, unless in test mode. Then
            // come URLs under the service root, then tel: and alipays:, and last any other URL.
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // 非测试环境下拦截站外链接
                if (!WebUtils.urlIsSafe(url) && !mSp.getIsTest()) {
                    DialogJst.showError(MainActivity.this, "暂不支持站外链接！", ErrorInfoUtil.LEVEL_ERROR);
                    return true;
                }
                if (url.startsWith(MapiConfig.URL_ROOT)) {
                    // Login and logout pages never load inside this view. The session is cleared
                    // and the login route opens instead.
                    if (url.contains("logout.aspx") || url.contains("login.aspx")) {
                        logout();
                        pageChange("logout", null);
                        return true;
                    } else if (url.toLowerCase().contains("register.aspx") && !url.toLowerCase().contains("register.aspx?ud")) {
                        logout();
                        pageChange("register", null);
                        return true;
                    } else if (url.endsWith("appclose=true")) {
                        super.shouldOverrideUrlLoading(view, url);
                        return false;
                    } else if (url.indexOf("/mobile/h5/scm/bind/qrcode.aspx") > 0) {
                        super.shouldOverrideUrlLoading(view, url);
                        return false;
                    }
                    // With the header hidden, the link loads in place. Otherwise it opens in a new
                    // MainActivity that gets the URL as webUrl.
                    if (webHead.getVisibility() == View.GONE) {
                        mWebView.loadUrl(WebUtils.urlAutoFull(url));
                    } else {
                        HashMap<String, String> map = new HashMap<>();
                        map.put("webUrl", WebUtils.urlAutoFull(url));
                        pageChange("web_jst", map);
                    }
                    return true;
                } else if (url.startsWith("tel:")) { // 弹框让用户确认是否拨号
                    // substring(4) removes "tel:", so "tel:12345" asks to dial 12345.
                    WebUtils.showPhoneDialog(url.substring(4), MainActivity.this);
                    return true;
                } else if (url.startsWith("alipays:")) {
                    // The alipays scheme goes to whichever installed app handles it, through
                    // ACTION_VIEW.
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    MainActivity.this.startActivity(intent);
                    return true;
                } else {
                    // The first attempt at an http(s) link is held back, and unloadCheck gives the
                    // URL to the page's unload callback. It goes through on a later call after
                    // canJump has been set, as message 88806 does before it navigates.
                    if (url.indexOf("http://") >= 0 || url.indexOf("https://") >= 0) {
                        if (!canJump) {
                            unloadCheck(url);
                            return true;
                        } else {
                            canJump = false;
                        }
                    }
                    // Loads the URL, switching http to https for the service host.
                    view.loadUrl(url.replace("http://www.erp-service.example", "https://www.erp-service.example"));
                }
                return true;
            }

            // Picks the orientation from the landscape query parameter. Missing, "0" or "1" gives
            // portrait, "2" gives landscape, and "3" follows the user's setting. Any other value
            // leaves the orientation as it is, because Integer.MAX_VALUE stays as the marker for
            // no change.
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                titleIsSet = false;
                if (url.indexOf("http://") > -1 || url.indexOf("https://") > -1) {
                    hideWebMenu();
                    int direction = Integer.MAX_VALUE;
                    String landscape = Uri.parse(url).getQueryParameter("landscape");

                    if (StringUtil.isEmpty(landscape) || landscape.equals("0") || landscape.equals("1")) {
                        direction = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
                    } else if (landscape.equals("2")) {
                        direction = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
                    } else if (landscape.equals("3")) {
                        direction = ActivityInfo.SCREEN_ORIENTATION_USER;
                    }
                    if (direction != Integer.MAX_VALUE) {
                        setRequestedOrientation(direction);
                    }
                }
                // Each new page starts with the default back icon and an empty right button. The
                // page has to set its own header buttons again.
                backReset();
                webMenuReset();
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
                // Any load error shows a fatal-level dialog; the page itself is not replaced.
                DialogJst.showError(MainActivity.this, "网络连接出错，请检查一下网络~~", ErrorInfoUtil.LEVEL_FATAL);
            }

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                // Cancelling the handler stops loading any page whose certificate fails.
                handler.cancel();    //证书有误时不继续加载
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                try {
                    // Registered again after each finished load. stopImmListener removes it later.
                    layoutMain.getViewTreeObserver().addOnGlobalLayoutListener(onGlobalLayoutListener);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // The page's own title is used unless the page set one through 88801, or the page
                // was loaded from a data:text/html string such as the 88803 error page.
                if (!titleIsSet && url.indexOf("data:text/html") == -1) {
                    titleTxt.setText(view.getTitle());
                }

                // Tells the page the app version and fires its 'load' callback. A child opened by
                // go2Web also gets the parent's JSON as the second argument.
                if (!StringUtil.isEmpty(jsonWeb2)) {
                    String callBackFun = "javascript:app.version='%s';app.callback('load',%s);";
                    mWebView.loadUrl(String.format(callBackFun, AppConfig.Ver, jsonWeb2));
                } else {
                    String callBackFun = "javascript:app.version='%s';app.callback('load');";
                    mWebView.loadUrl(String.format(callBackFun, AppConfig.Ver));
                }

                // The comparison ignores case, so both http and https pages get the keypad script
                // from assets/js/keypad.js.
                if (url.toUpperCase().indexOf("HTTP://") >= 0 || url.toUpperCase().indexOf("HTTPS://") >= 0) {
                    /* 加入键盘事件 */
                    String jsPath = "js/keypad.js";
                    String jsonstr = StringUtil.getAssetTxt(MainActivity.this, jsPath);
                    mWebView.loadUrl("javascript:" + jsonstr);
                }
                // Copies this URL's cookies into the shared preferences and into CookieUtil, so
                // native requests can use the same session.
                String cookie = CookieManager.getInstance().getCookie(url);
                CookieUtil.Cookie2SP(cookie, mSp);
                CookieUtil.Cookie2Reg(cookie);
            }
        });

        mWebView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);
                // This sets the title directly, without checking titleIsSet.
                titleTxt.setText(title);
            }

            @Override
            public boolean onShowFileChooser(
                    WebView webView, ValueCallback<Uri[]> filePathCallback,
                    com.tencent.smtt.sdk.WebChromeClient.FileChooserParams fileChooserParams) {
                // Only the first accept type is used to choose between the photo, video and file
                // paths. Returning true means the app promises to answer filePathCallback.
                uploadMessageAboveL = filePathCallback;
                mAcceptType = fileChooserParams.getAcceptTypes()[0];
                take();
                return true;
            }

            @Override
            public void openFileChooser(ValueCallback<Uri> uploadMsg, String AcceptType, String capture) {
                uploadMessage = uploadMsg;
                mAcceptType = AcceptType;
                take();
            }
        });

        // Touching the page re-registers the layout listener. Returning false lets the touch still
        // reach the WebView.
        mWebView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                try {
                    layoutMain.getViewTreeObserver().addOnGlobalLayoutListener(onGlobalLayoutListener);
                } catch (Exception e) {
                    e.printStackTrace();
                    MyLog.e("webview", e);
                }
                return false;
            }
        });
    }

    String mAcceptType = "image/*"; // 文件选择模式
    public PictureSelectorHelper picPickHeleper;

    /**
     * Needs the write permission and either a waiting page callback or nativeCall. Without the
     * permission it asks for it and cancels at once, so the page has to open its chooser again. An
     * unknown accept type also cancels, so the page is not left waiting.
     */
    private void take() {
        if (PermissionsUtil.checkWritePermission(this)) {
            if (nativeCall || uploadMessage != null || uploadMessageAboveL != null) {
                String mimeType = mAcceptType;
                if ("image/*".equals(mimeType)) {
                    takePhoto();
                } else if ("video/*".equals(mimeType)) {
                    recordVideo();
                } else if ("file/*".equals(mimeType)) {
                    Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                    intent.addCategory(Intent.CATEGORY_OPENABLE);
                    intent.setType("image/*");//选择图片
                    startActivityForResult(Intent.createChooser(intent, "Image Chooser"), FILE_REQUEST);
                } else {
                    cancelFileChooser();
                }
            }
        } else {
            PermissionsUtil.requestWritePremission(this);
            cancelFileChooser();
        }
    }

    /**
     * Answering null lets the page reset its file input. Clearing the fields stops a second answer
     * later.
     */
    private void cancelFileChooser() {
        if (uploadMessageAboveL != null) {
            uploadMessageAboveL.onReceiveValue(null);
            uploadMessageAboveL = null;
        }
        if (uploadMessage != null) {
            uploadMessage.onReceiveValue(null);
            uploadMessage = null;
        }
    }

    private void takePhoto() {
        Intent intent = new Intent(this, TakePhotoActivity.class);
        startActivityForResult(intent, PHOTO_REQUEST);
    }

    private void recordVideo() {
        // 录制视频
        Intent intent = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
        // 设置视频录制的质量
        intent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 1);
        // 设置视频录制的最长时间
        intent.putExtra(MediaStore.EXTRA_DURATION_LIMIT, 10);
        startActivityForResult(intent, VIDEO_REQUEST);
    }

    // 把选择结果以数组形式回传给网页
    private void onActivityResultAboveL(int requestCode, int resultCode, Intent intent) {
        if (uploadMessageAboveL == null) {
            return;
        }
        Uri[] results = null;
        if (resultCode == Activity.RESULT_OK) {
            if (intent != null) {
                String dataString = intent.getDataString();
                ClipData clipData = intent.getClipData();
                if (clipData != null) {
                    results = new Uri[clipData.getItemCount()];
                    for (int i = 0; i < clipData.getItemCount(); i++) {
                        ClipData.Item item = clipData.getItemAt(i);
                        results[i] = item.getUri();
                    }
                }

                if (dataString != null) {
                    results = new Uri[]{Uri.parse(dataString)};
                }
            }
            if (results == null) {
                results = new Uri[]{imageUri};
            }
        }
        uploadMessageAboveL.onReceiveValue(results);
        uploadMessageAboveL = null;
    }

    /**
     * Shows the root and layout heights in the hidden field. When the root is more than 5 px
     * taller than the layout, for example 1920 against 1100, the keyboard is taking up space, and
     * it is hidden unless keyboardShow allows it.
     */
    ViewTreeObserver.OnGlobalLayoutListener onGlobalLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
        @Override
        public void onGlobalLayout() {
            if (layoutMain != null) {
                editText.setText(String.valueOf(layoutMain.getRootView().getHeight()) + "     " + String.valueOf(layoutMain.getHeight()));
                if (layoutMain.getRootView().getHeight() - layoutMain.getHeight() > 5 && !keyboardShow) {
                    keyboardHide();
                }
            }
        }
    };

    /**
     * Removes the layout listener 20 seconds after the call. The Handler is bound to the calling
     * thread's looper, which is the main thread for the message cases that call this.
     */
    private void stopImmListener() {
        new Handler().postDelayed(new Runnable() {
            public void run() {
                if (layoutMain != null) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                        layoutMain.getViewTreeObserver().removeOnGlobalLayoutListener(onGlobalLayoutListener);
                    } else {
                        layoutMain.getViewTreeObserver().removeGlobalOnLayoutListener(onGlobalLayoutListener);
                    }
                }
            }
        }, 20000L);
    }

    /**
     * Schedules four separate removals, which all fire about 20 seconds later.
     */
    private void stopFourTimeImm() {
        stopImmListener();
        stopImmListener();
        stopImmListener();
        stopImmListener();
    }

    /**
     * Tries to hide the soft keyboard up to three times on a background thread: at once, after 1
     * s, and again after another 10 s. It stops early as soon as keyboardShow turns true.
     */
    private void HideKeyboard() {
        Thread t = new Thread() {
            @Override
            public void run() {
                try {
                    int counter = 0;
                    while (true) {
                        if (counter >= 3) {
                            break;
                        }
                        if (counter == 1) {
                            sleep(1000); // 获取丢失键盘
                        } else if (counter == 2) {
                            sleep(10000);//获取丢失键盘
                        }
                        if (!keyboardShow) {
                            keyboardHide(); //关闭键盘
                            counter++;
                        } else {
                            break;
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };
        t.start();
    }

    /**
     * Answers a pending location request from message 88812 by putting the result into the stored
     * script and running it. The script is then dropped, so a later fix does not call the page
     * again.
     */
    @Override
    public void sendLocation(String result) {
        if (!StringUtil.isEmpty(LocationJsfun)) {
            String jsbody = String.format(LocationJsfun, result);
            DebugLog.e(jsbody);
            if (mWebView != null) {
                mWebView.loadUrl(jsbody);
            }
            LocationJsfun = "";
        }
        super.sendLocation(result);
    }

    /**
     * Runs on the main thread and reads its text arguments from the message Bundle under
     * "content", "content2" and "content3". SendMsg and the registered WebInterface both send into
     * it.
     */
    @SuppressLint("HandlerLeak")
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            Bundle bundle = msg.getData();
            switch (msg.what) {
                case 88801: {
                    // 修改标题
                    titleIsSet = true;
                    String text = bundle.getString("content");
                    titleTxt.setText(text);
                    break;
                }
                case 88802: {
                    mWebView.onResume();
                    mWebView.resumeTimers();
                    mWebView.reload();
                    break;
                }
                case 88803: {
                    String text = bundle.getString("content");
                    DebugLog.e("WEB_ERROR:" + text);
                    if (mWebView != null) {
                        // Replaces the page with an inline error message that includes the given
                        // text, and also shows an error dialog.
                        mWebView.loadData(String.format("<br /><br /><center style='font-size:18px;'>服务器连接失败</center><br /><br /><center style='font-size:12px;color:#aaa'>%s</center>", text), "text/html; charset=UTF-8", null);
                        DialogJst.showError(MainActivity.this, "服务器连接失败", ErrorInfoUtil.LEVEL_ERROR);
                    }
                    break;
                }
                case 88806: {
                    String url = bundle.getString("content");
                    // Setting canJump first makes the navigation below, or the back() call, skip
                    // the unload check once.
                    canJump = true;
                    if (StringUtil.isEmpty(url)) {
                        back();
                    } else {
                        mWebView.loadUrl("javascript:window.location.href='" + url + "';");
                    }
                    break;
                }
                case 88807: {
                    String jsrequest = bundle.getString("content");
                    // The page sends a format string, and its %s receives jsonWeb2 before the
                    // script runs.
                    SendMsg(88823, String.format(jsrequest, jsonWeb2));
                    break;
                }
                case 88808: {
                    String url = bundle.getString("content");
                    String jsonStr = bundle.getString("content2");
                    String title = bundle.getString("content3");
                    keyboardHide();
                    // Opens a child page in a new instance of this activity. Its results come back
                    // to onActivityResult under request code 100.
                    go2Web(WebUtils.urlAutoFull(url), jsonStr, title);
                    break;
                }
                case 88809: {
                    DebugLog.e("执行返回");
                    back();
                    break;
                }
                case 88810: {
                    DebugLog.e("只有点返回的时候触发");
                    String txt = bundle.getString("content");
                    String type = bundle.getString("content2");
                    // From now on the header back button hands control to the page's 'back'
                    // callback. Message 88811 gives it back.
                    backSet(txt, type);
                    doBack = true;
                    break;
                }
                case 88811: {
                    DebugLog.e("返回回调处理完毕");
                    // Clears doBack before calling back(), so the header button behaves normally
                    // again afterwards.
                    doBack = false;
                    back();
                    break;
                }
                case 88812: {
                    LocationJsfun = bundle.getString("content");
                    startLocation();
                    break;
                }
                case 88814: {
                    menuStr = bundle.getString("content");
                    showWebMenu(menuStr);
                    break;
                }
                case 88815: {
                    String index = bundle.getString("content");
                    String title = bundle.getString("content2");
                    // Builds the object passed to the page's 'menu' callback. Index "0" with title
                    // "Save" gives {err_code:0,err_message:"",index:"0",title:"Save"}. An empty
                    // title leaves the title key out.
                    String js_body = String.format("{err_code:0,err_message:\"\",index:\"%s\"}", index);
                    if (!title.equals("")) {
                        js_body = String.format("{err_code:0,err_message:\"\",index:\"%s\",title:\"%s\"}", index, title);
                    }
                    js_body = String.format("javascript:app.callback('menu', %s);", js_body);

                    mWebView.loadUrl(js_body);
                    DebugLog.e(js_body);
                    break;
                }
                case 88817: {
                    DebugLog.e("web窗口关闭");
                    // Asks the page for window.returnValue as JSON and passes it to
                    // android.webReturnVal.
                    String js_body = String.format("javascript:android.webReturnVal(JSON.stringify(window.returnValue));");
                    SendMsg(88823, js_body);
                    break;
                }

                case 88818: {
                    DebugLog.e("web窗口返回值");
                    String jsrequest = bundle.getString("content");
                    // Sends the page's return value to the parent with result code 9. The parent's
                    // onActivityResult then sends it on as message 88819.
                    Intent intent = new Intent();
                    intent.putExtra("return", jsrequest);
                    go2back(9, intent);
                    break;
                }

                case 88819: {
                    DebugLog.e("web窗口返回执行");
                    // When serialFinish says the chain continues, app.back() is added after the
                    // callback, so the parent page closes as well.
                    String cbFun = "";
                    if (serialFinish()) {
                        cbFun = "app.back();";
                    }
                    String text = bundle.getString("content");
                    String js_body = String.format("javascript:app.callback('open',%s);%s", text, cbFun);
                    // An empty return value calls app.callback('open') with no argument.
                    if (StringUtil.isEmpty(text)) {
                        js_body = String.format("javascript:app.callback('open');%s", cbFun);
                    }
                    SendMsg(88823, js_body);
                    break;
                }
                case 88820: {
                    DebugLog.e("提示框 ok");
                    String info = bundle.getString("content");
                    dialogAlert = new Dialog(MainActivity.this, layoutMain, info, 1);
                    dialogAlert.setBack(new Dialog.Back() {
                        @Override
                        public void onClick(int action) {
                            // Whatever button is pressed, the page gets its 'msg' callback.
                            SendMsg(88823, "javascript:app.callback('msg');");
                        }
                    });
                    break;
                }
                case 88821: {
                    DebugLog.e("选择框 yes no");
                    String info = bundle.getString("content");
                    dialogCfm = new Dialog(MainActivity.this, layoutMain, info, 2);
                    dialogCfm.setBack(new Dialog.Back() {
                        @Override
                        public void onClick(int action) {
                            // Action 1 answers true and action 2 answers false. Any other action
                            // sends nothing to the page.
                            switch (action) {
                                case 1: {//是
                                    SendMsg(88823, "javascript:app.callback('cfm',true);");
                                    break;
                                }
                                case 2: {
                                    SendMsg(88823, "javascript:app.callback('cfm',false);");
                                    break;
                                }
                                default:
                                    break;
                            }
                        }
                    });
                    break;
                }

                case 88822: {
                    DebugLog.e("选择框 多项");
                    selectMenuStr = bundle.getString("content");
                    // Empty items are skipped but keep their position as the menu id, so ids match
                    // the original item order. Ids here stay below 1000, so onContextItemSelected
                    // sends them to the page's 'opt' callback.
                    if (selectMenuStr.length() > 0) {
                        mWebView.setOnCreateContextMenuListener(new View.OnCreateContextMenuListener() {
                            @Override
                            public void onCreateContextMenu(ContextMenu menu, View v,
                                                            ContextMenu.ContextMenuInfo menuInfo) {
                                menu.clear();
                                String[] items = StringUtil.splice(selectMenuStr);
                                for (int i = 0; i < items.length; i++) {
                                    if (items[i].length() > 0) {
                                        menu.add(0, i, 0, items[i]);
                                    }
                                }
                                // The item string is used up by the first menu that is built.
                                selectMenuStr = "";
                            }
                        });
                        mWebView.showContextMenu();
                    }
                    break;
                }
                case 88823: {
                    DebugLog.e("执行JS");
                    String jsrequest = bundle.getString("content");
                    DebugLog.e("\nevenMethodJS:" + jsrequest);
                    // Errors from loading the script are printed and ignored, so one bad script
                    // does not stop the handler.
                    try {
                        if (mWebView != null) {
                            mWebView.loadUrl(jsrequest);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                }
                case 88824: {// 正常页面退出
                    // Closes this page only when serialFinish says the chain of pages should keep
                    // closing.
                    if (serialFinish()) {
                        SendMsg(88809);
                    }
                    break;
                }
                case 88825: {
                    keyboardShow = true;
                    break;
                }
                case 88826: {
                    isNumberKeyboard = false;
                    keyboardShow = false;
                    break;
                }
                case 88827: {
                    // Hides the custom keypad and schedules the layout listener's removal.
                    keypadShow(false, 3);
                    stopFourTimeImm();
                    break;
                }
                case 88828: {
                    // Shows keypad type 3 while HideKeyboard keeps the system keyboard down.
                    // keyboardShow has to be false before HideKeyboard starts, or its loop stops
                    // at once.
                    layoutMain.getViewTreeObserver().addOnGlobalLayoutListener(onGlobalLayoutListener);
                    stopFourTimeImm();
                    keyboardShow = false;
                    HideKeyboard();
                    numberTpy = 3;
                    keypadShow(true, numberTpy);
                    break;
                }
                case 88832: {
                    // Switches to the system keyboard. keyboardShow is set first, so the layout
                    // listener does not hide it again.
                    layoutMain.getViewTreeObserver().addOnGlobalLayoutListener(onGlobalLayoutListener);
                    stopFourTimeImm();
                    keyboardShow = true;
                    showKeyboardImm();
                    break;
                }
                case 88829: {
                    String landscape = bundle.getString("content");
                    //切换横竖屏
                    if (landscape.equalsIgnoreCase("true")) {
                        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                    } else {
                        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                    }
                    break;
                }
                case 88833: {
                    // Whether the header is visible also decides how links open and what the
                    // hardware back key does.
                    webHead.setVisibility(View.VISIBLE);
                    break;
                }
                case 88834: {
                    webHead.setVisibility(View.GONE);
                    break;
                }
                case 88835: {
                    //上传图片
                    nativeCall = true;
                    picPickHeleper.choosePic(MainActivity.this, 1);
                    break;
                }
                case 88836: {
                    //保存图片到本地
                    String url = bundle.getString("content");

                    // saveImage does network I/O, so it runs on a new thread.
                    Thread cThread = new Thread(new Runnable() {
                        @Override
                        public void run() {
                            //调用保存
                            saveImage(url);
                        }
                    });

                    cThread.start();
                    break;
                }
                case 88837: {
                    Intent intent = new Intent();
                    String clientId = bundle.getString("content");
                    try {
                        // The detail activity is looked up by class name at runtime. If it is not
                        // present, the error is only printed.
                        intent.setClass(MainActivity.this, Class.forName("com.tortarel.JustErp.app.mobile.crm.activity.ClientDetailManagerActivity"));
                        intent.putExtra("clientId", clientId);
                        MainActivity.this.startActivity(intent);
                    } catch (ClassNotFoundException e) {
                        e.printStackTrace();
                    }
                }
                default:
                    break;
            }
        }
    };

    View.OnClickListener btnClick = new View.OnClickListener() {
        @Override
        @SuppressLint("SetJavaScriptEnabled")
        public void onClick(View arg0) {
            // Same rule as backClick: a page that took over back gets the 'back' callback instead
            // of native navigation.
            if (arg0 == backBtn) {
                if (doBack) {
                    SendMsg(88823, "javascript:app.callback('back');/*android.doBackFinish();*/");
                } else {
                    back();
                }
            } else if (arg0 == txtRight) {
                // Tapping the text button sends index "0" with its label to the page's 'menu'
                // callback.
                SendMsg(88815, "0", txtRight.getText().toString());
            }
        }
    };

    /**
     * onKeyDown calls this with a null view. The view is never read.
     */
    public void backClick(View v) {
        if (doBack) {
            SendMsg(88823, "javascript:app.callback('back');/*android.doBackFinish();*/");
        } else {
            back();
        }
    }

    /**
     * Reports whether this page should close as part of a chain, using the global
     * AppConfig.FINISH_NOW. 89101 answers false. 89102 answers true only for a page opened by
     * go2Web; the first page that was not opened that way resets the global to 89101 and clears
     * FINISH_OPEN_URL, which ends the chain. Any other value answers true.
     */
    private boolean serialFinish() {
        if (AppConfig.FINISH_NOW == 89101) {
            return false;
        } else {
            if (AppConfig.FINISH_NOW == 89102) {//如果是通过js打开新页面则返回
                if (!byOpen) {
                    AppConfig.FINISH_NOW = 89101;
                    AppConfig.FINISH_OPEN_URL = "";
                    return false;
                } else {
                    return true;
                }
            } else {
                return true;
            }
        }
    }

    /**
     * Steps in order: hide the keypad; finish at once if WebError is set; require canJump,
     * otherwise ask the page through unloadCheck and stop. Then, if there is history, either close
     * as part of a chain or go back one page. With no history, message 88817 asks the page for its
     * return value.
     */
    private void back() {

        keypadShow(false, 3);

        if (WebError) {
            finish();
            overridePendingTransition(R.anim.anim_fade_in, R.anim.anim_fade_out);
            return;
        }

        // canJump is used up here. Message 88806 sets it before calling back(), so that call gets
        // past this check.
        if (canJump) {
            canJump = false;
        } else {
            unloadCheck("");
            return;
        }
        if (mWebView.canGoBack()) {
            if (serialFinish()) {
                go2back(9, null);
                return;
            }
            mWebView.goBack();
        } else {
            SendMsg(88817);
        }
    }

    /**
     * Called on every page start, so a back button changed by 88810 does not carry over to the
     * next page.
     */
    private void backReset() {
        doBack = false;
        icoLeft.setImageBitmap(null);
        icoLeft.setBackgroundResource(getIcoID("back"));
        txtLeft.setText("");
    }

    private void backSet(String title, String type) {
        icoLeft.setImageBitmap(null);
        int ico = getIcoID(type);
        // A type with no icon gets the default back icon, and the text is shown next to it.
        if (ico != 0) {
            icoLeft.setBackgroundResource(ico);
        } else {
            icoLeft.setBackgroundResource(getIcoID("back"));
        }
        txtLeft.setText(title);
    }

    /**
     * Returns 0 for any word that is not an icon keyword. Callers use 0 to show the value as text
     * instead.
     */
    private int getIcoID(String type) {
        if (type.equals("menu")) {
            return R.drawable.menu_96;
        } else if (type.equals("scan")) {
            return R.drawable.scan_96;
        } else if (type.equals("add")) {
            return R.drawable.add_96;
        } else if (type.equals("del")) {
            return R.drawable.del_96;
        } else if (type.equals("close")) {
            return R.drawable.close_96;
        } else if (type.equals("tool")) {
            return R.drawable.tool_96;
        } else if (type.equals("ok")) {
            return R.drawable.ok_96;
        } else if (type.equals("set")) {
            return R.drawable.set_96;
        } else if (type.equals("search")) {
            return R.drawable.search_96;
        } else if (type.equals("back")) {
            return R.drawable.back_96;
        } else if (type.equals("dot")) {
            return R.drawable.dot_96;
        } else if (type.equals("wms")) {
            return R.drawable.wms_96;
        } else if (type.equals("logo")) {
            return R.drawable.logo_96;
        }
        return 0;
    }

    private void webMenuReset() {
        webMenu.setImageBitmap(null);
        webMenu.setBackgroundResource(getIcoID("menu"));
        txtRight.setText("");
    }

    /**
     * If the whole string is an icon keyword, the menu shows that icon. Otherwise a string that is
     * one item becomes a text button and hides the icon, and a string of several items shows the
     * menu icon and keeps the string for the dropdown. A string that splits into no items returns
     * early and leaves the header unchanged. menuStyle keeps the raw string so that "wms" can open
     * its own page.
     */
    public void showWebMenu(String type) {//重置右侧按钮
        menuStr = "";
        String[] items = StringUtil.splice(type);
        if (items.length == 0) {
            return;
        }
        menuStyle = type;
        if (webMenu != null) {
            webMenu.setVisibility(View.VISIBLE);
            webMenu.setImageBitmap(null);
            int ico = getIcoID(type);
            if (ico != 0) {
                txtRight.setText("");
                webMenu.setBackgroundResource(ico);
            } else {
                if (items.length == 1) {
                    txtRight.setText(type);
                    webMenu.setVisibility(View.GONE);
                } else {
                    menuStr = type;
                    txtRight.setText("");
                    webMenu.setBackgroundResource(getIcoID("menu"));
                }
            }
        }
    }

    public void hideWebMenu() {
        if (webMenu != null) {
            webMenu.setVisibility(View.GONE);
        }
    }

    /**
     * Style "wms" passes the WMS title and URL to pageChange. With several items a dropdown opens,
     * and it gets the handler. With one item, or none, the page gets index "0" through 88815.
     */
    public void webMenu(View v) {
        int[] position = new int[2];
        webMenu.getLocationOnScreen(position);
        if (menuStyle.equals("wms")) {
            HashMap<String, String> map = new HashMap<>();
            map.put("title", MapiConfig.WMS_MAIN_MENU_TITLE);
            map.put("webUrl", MapiConfig.WMS_MAIN_MENU_URL);
            pageChange("wms", map);
        } else {
            if (StringUtil.splice(menuStr).length > 1) {
                webMenuView = new WebMenuView(this, handler, menuStr, webMenu);
                webMenuView.showAsDropDown(webMenu, new PopupWindow.OnDismissListener() {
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
    }

    /**
     * Every SendMsg queues its message rather than handling it at once, even when called from
     * inside the handler. The message runs after the current call returns.
     */
    protected void SendMsg(int what) {
        Message msg = handler.obtainMessage();
        msg.what = what;
        handler.sendMessage(msg);
    }

    protected void SendMsg(int what, String text) {
        Message msg = handler.obtainMessage();
        msg.what = what;
        Bundle bundle = new Bundle();
        bundle.putString("content", text);
        msg.setData(bundle);
        handler.sendMessage(msg);
    }

    protected void SendMsg(int what, String text, String text2) {
        Message msg = handler.obtainMessage();
        msg.what = what;
        Bundle bundle = new Bundle();
        bundle.putString("content", text);
        bundle.putString("content2", text2);
        msg.setData(bundle);
        handler.sendMessage(msg);
    }

    /**
     * Copies the map into the extras. "web_jst" opens another instance of this activity; "logout"
     * and "register" close every activity except the bottom one and open the login route. This
     * method does nothing else for any other name.
     */
    public void pageChange(String name, HashMap<String, String> map) {
        Intent intent = new Intent();
        Bundle bundle = new Bundle();//该类用于保存所有数据
        if (map != null) {
            for (String key : map.keySet()) {
                bundle.putString(key, map.get(key));
            }
        }
        if (name.equals("web_jst")) {
            intent.setClass(MainActivity.this, MainActivity.class);
            intent.putExtras(bundle);
            MainActivity.this.startActivity(intent);
            overridePendingTransition(R.anim.anim_fade_in, R.anim.anim_fade_out);
        } else if (name.equals("logout") || name.equals("register")) {
            //删除非本界面的activity
            ActivityManagerTool.getActivityManager().delNotBottomActivity();
            Small.openUri("main/login", this);
            overridePendingTransition(R.anim.anim_from_bottom, R.anim.anim_to_top);
        }
    }

    /**
     * Returns the result code and intent to the caller. A missing intent gets an empty "return"
     * string, so the parent's code 9 branch goes to its serialFinish check. Event 88824 clears the
     * activity stack instead of finishing only this activity.
     */
    public void go2back(int event, Intent intent) {
        if (null == intent) {
            intent = new Intent();
            intent.putExtra("return", "");
        }
        setResult(event, intent);
        if (event == 88824) {
            ActivityManagerTool.getActivityManager().delNotBottomActivity();
        } else {
            finish();
        }
        overridePendingTransition(R.anim.anim_from_left, R.anim.anim_to_right);
    }

    public void unloadCheck(String url) {
        // d() returns false only when the page's app.callback('unload') returns the boolean false.
        // A missing app object, or any other return value, counts as true. True calls
        // android.unLoadClear with the URL; false calls android.unSerialFinsh.
        String jbody = "javascript:function d(){" +
                "if(typeof(app) != 'undefined' && typeof(app.callback) == 'function'){" +
                "var result = app.callback('unload');if(typeof(result) == 'boolean'){if(!result){return false;}}" +
                "}return true;}" +
                "d()?android.unLoadClear('%s'):android.unSerialFinsh();";
        // The URL is placed inside a single-quoted script string. back() passes an empty string.
        jbody = String.format(jbody, url);
        DebugLog.e(jbody);
        mWebView.loadUrl(jbody);
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        // Ids from 1000 up are the built-in reload and cache items, told apart by their titles.
        // Lower ids go to the page: id 2 titled "Copy" sends app.callback('opt',{err_code:0,
        // index:2, title:'Copy'}).
        if (item.getItemId() >= 1000) {
            if (item.getTitle().equals("重新加载")) {
                mWebView.reload();
            } else if (item.getTitle().equals("禁用缓存")) {
                mWebView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
            } else if (item.getTitle().equals("关闭禁用缓存")) {
                mWebView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
            }
        } else {
            SendMsg(88823, "javascript:app.callback('opt'," + String.format("{err_code:0, index:%s, title:'%s'}", item.getItemId(), item.getTitle()) + ");");
        }
        return super.onContextItemSelected(item);
    }

    private void uploadPicToQiniu(final String path) {

        // First asks the server for an upload token, then uploads the file under a timestamp from
        // DateUtil. On success the page's uploadImage gets the public URL of the stored key.
        // Either failure shows a toast.
        JustRequestUtil.post("/app/storefront/doucang/doucang.aspx", "GetQiNiuToken", new ArrayList<>(), new RequestCallBack<String>() {
            @Override
            public void onSuccess(String t, String message) {
                QnUploadHelper.uploadPic(path, DateUtil.timeStamp(), t, new QnUploadHelper.UploadCallBack() {
                    @Override
                    public void success(String picKey) {
                        String picUrl = "https://static.files.example/" + picKey;
                        final String js = "javascript:uploadImage(\"" + picUrl + "\")";
                        mWebView.evaluateJavascript(js, new ValueCallback<String>() {
                            @Override
                            public void onReceiveValue(String s) {

                            }
                        });
                    }

                    @Override
                    public void fail(final String message, ResponseInfo info) {
                        showUploadFail();
                    }
                });
            }

            @Override
            public void onFailure(int code, String message) {
                showUploadFail();
            }
        });

    }

    private void showUploadFail() {
        // runOnUiThread makes the toast run on the main thread, wherever the upload callbacks are
        // called from.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(MainActivity.this, "上传失败", Toast.LENGTH_SHORT).show();
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The requestCode picks which flow a result belongs to. Results under any other code are
        // read by their resultCode instead.
        if (requestCode == PictureSelectorHelper.REQUEST_CODE_PICK_PIC) {
            List<LocalMedia> medias = PictureSelector.obtainMultipleResult(data);
            if (medias != null && !medias.isEmpty()) {
                // Only the first chosen picture is uploaded.
                String path = medias.get(0).getPath();
                uploadPicToQiniu(path);
            }
        } else if (requestCode == PHOTO_REQUEST) {
            if (resultCode == RESULT_OK) {

                // A photo taken with no page callback waiting is dropped. imageUri is filled from
                // the "imageUrl" extra before the array path, which falls back to it.
                if (uploadMessage == null && uploadMessageAboveL == null) {
                    return;
                }
                Uri result = data == null ? null : data.getData();
                String dataString = data.getStringExtra("imageUrl");
                imageUri = Uri.fromFile(new File(dataString));
                if (uploadMessageAboveL != null) {
                    onActivityResultAboveL(requestCode, resultCode, data);
                } else if (uploadMessage != null) {
                    uploadMessage.onReceiveValue(result);
                    uploadMessage = null;
                }
            }
        } else if (requestCode == FILE_REQUEST) {
            if (uploadMessage == null && uploadMessageAboveL == null) return;
            // A result that is not OK, or no data, answers the page with null, so its input
            // clears.
            Uri result = data == null || resultCode != RESULT_OK ? null : data.getData();
            if (uploadMessageAboveL != null) {
                onActivityResultAboveL(requestCode, resultCode, data);
            } else if (uploadMessage != null) {
                uploadMessage.onReceiveValue(result);
                uploadMessage = null;
            }
        } else if (requestCode == VIDEO_REQUEST) {
            if (uploadMessage == null && uploadMessageAboveL == null) return;
            Uri result = data == null || resultCode != RESULT_OK ? null : data.getData();
            if (uploadMessageAboveL != null) {
                if (resultCode == RESULT_OK) {
                    uploadMessageAboveL.onReceiveValue(new Uri[]{result});
                    uploadMessageAboveL = null;
                } else {
                    uploadMessageAboveL.onReceiveValue(new Uri[]{});
                    uploadMessageAboveL = null;
                }
            } else if (uploadMessage != null) {
                if (resultCode == RESULT_OK) {
                    uploadMessage.onReceiveValue(result);
                    uploadMessage = null;
                } else {
                    uploadMessage.onReceiveValue(Uri.EMPTY);
                    uploadMessage = null;
                }
            }
        } else {
            // These result codes come from child activities. Code 9 is what go2back sends, and
            // go2Web starts children with request code 100.
            switch (resultCode) {
                case 3://要求退出
                case 4:
                case 5: {
                    this.finish();
                    break;
                }
                case 6: {
                    String url = data.getStringExtra("url");
                    // Loads the child's URL here, switching http to https for the service host.
                    url = url.replace("http://www.erp-service.example", "https://www.erp-service.example");
                    mWebView.loadUrl(WebUtils.urlAutoFull(url));
                    DebugLog.e(url);
                    break;
                }
                case 7: {//原生回调
                    // Puts the child's text into the callback format string. Text "abc" with jsFun
                    // "javascript:cb(%s)" runs
                    // javascript:cb({err_code:0,err_message:"",value:"abc"}).
                    String jsonstr = String.format("{err_code:%s,err_message:\"%s\",value:\"%s\"}", 0, "", data.getStringExtra("text"));
                    String jsbody = String.format(data.getStringExtra("jsFun"), jsonstr);
                    mWebView.loadUrl(jsbody);
                    DebugLog.e(jsbody);
                    break;
                }
                case 9: {
                    String result = data.getStringExtra("return");
                    // A child that returned a value sends it on through 88819. An empty value only
                    // closes this page too when serialFinish says the chain goes on.
                    if (!StringUtil.isEmpty(result)) {
                        //回调的回调 构建回调地址
                        SendMsg(88819, result);
                    } else if (serialFinish()) {
                        SendMsg(88823, "javascript:app.back();");
                    }
                    break;
                }
                case 100: {
                    //js回调
                    String jsstr = data.getStringExtra("value");
                    String fun = data.getStringExtra("method");
                    // Calls the named page function with the value as written. A value of {a:1}
                    // with method cb runs javascript:cb({a:1});.
                    String jsbody = "javascript:" + fun + "(" + jsstr + ");";
                    mWebView.loadUrl(jsbody);
                    break;
                }
                default:
                    break;
            }
        }
    }

    public void keyboardHide() {
        if (mWebView != null) {
            InputMethodManager im = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);//隐藏键盘
            im.hideSoftInputFromWindow(mWebView.getWindowToken(), 0);
        }
    }

    /**
     * Hides the custom keypad before asking for the system keyboard, so the two are never shown
     * together.
     */
    public void showKeyboardImm() {
        mKeyboardView.hideKeyboard();
        if (mWebView != null) {
            InputMethodManager im = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            im.showSoftInput(mWebView, 0);//显示键盘
        }
    }

    /**
     * Marks custom-keypad mode even when hiding, so later long presses use the keypad. The system
     * keyboard is always hidden.
     */
    public void keypadShow(boolean show, int tpy) {
        isNumberKeyboard = true;
        if (show) {
            mKeyboardView.showKeyboard(tpy);
        } else {
            mKeyboardView.hideKeyboard();
        }
        keyboardHide();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Removes the reflection hook and the layout listener, destroys the WebView, drops the view
     * references, and swaps in an empty content view before the base class is destroyed.
     */
    @Override
    protected void onDestroy() {
        setConfigCallback(null);
        layoutMain.getViewTreeObserver().removeGlobalOnLayoutListener(onGlobalLayoutListener);
        mWebView.removeAllViews();
        mWebView.destroy();
        {
            mWebView = null;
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
        }
        setContentView(new View(getApplication()));
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        DebugLog.i("onKeyDown keyCode=" + keyCode);
        // With the header hidden, the back key steps back through page history directly, with no
        // unload check.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && mWebView.canGoBack() && webHead.getVisibility() == View.GONE) {
            mWebView.goBack();
            return true;
        } else if (keyCode == KeyEvent.KEYCODE_BACK) {
            // While either dialog reference is held, the back key does nothing here.
            if (dialogAlert != null) {
            } else if (dialogCfm != null) {
            } else {
                backClick(null);
            }
            return false;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (webMenuView != null) {
            webMenuView.dismiss();
        }
    }

    /**
     * Walks the private fields mWebViewCore, mBrowserFrame, the static sConfigCallback and
     * mWindowManager, and sets the window manager on the callback object. If any field is missing,
     * the exception is ignored; a null callback returns early. Either way nothing changes.
     */
    public void setConfigCallback(WindowManager windowManager) {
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

    /**
     * An address ending in appclose=true finishes this activity but still starts the child. The
     * child's url, json and web2 extras are read by initValue.
     */
    public void go2Web(String url, String jsonStr, String title) {
        if (url.endsWith("appclose=true")) {
            this.finish();
        }
        Intent intent = new Intent(MainActivity.this, MainActivity.class);
        intent.putExtra("url", url);
        intent.putExtra("json", jsonStr);
        intent.putExtra("web2", true);
        startActivityForResult(intent, 100);
        overridePendingTransition(R.anim.anim_from_right, R.anim.anim_to_left);
    }

    /**
     * Writes into a jst folder at the root of external storage. The file name is the last part of
     * picUrl after the final slash, so ".../c.png?x=1" gives "c.png?x=1". The image is always JPEG
     * at quality 100, whatever the extension. If the permission is missing, it is requested with
     * code 111 and file stays null, which leads to the failure toast.
     */
    private void saveToAlbum(Bitmap bitmap) {
        File file = null;
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
            if (checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                //申请WRITE_EXTERNAL_STORAGE权限
                requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                        111);
            } else {
                File sdCard = Environment.getExternalStorageDirectory();
                File dir = new File(sdCard.getAbsolutePath(), "jst");
                if (!dir.exists()) {
                    dir.mkdirs();
                }
                file = dir;
            }
        } else {
            File sdCard = Environment.getExternalStorageDirectory();
            File dir = new File(sdCard.getAbsolutePath(), "jst");
            if (!dir.exists()) {
                dir.mkdirs();
            }
            file = dir;
        }
        String[] split = picUrl.split("/");
        String fileName = split[split.length - 1];
        if (file != null) {
            File file1 = new File(file, fileName);
            try {
                FileOutputStream fileOutputStream = new FileOutputStream(file1);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
                    StrictMode.setVmPolicy(builder.build());
                }
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fileOutputStream);
                fileOutputStream.flush();
                fileOutputStream.close();

                onSaveSuccess(file1);

            } catch (final IOException e) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(MainActivity.this, "保存失败" + e.toString(), Toast.LENGTH_SHORT).show();
                    }
                });
                e.printStackTrace();
            }
        } else {
            Toast.makeText(this, "授权失败！", Toast.LENGTH_SHORT).show();
        }
    }

    private void onSaveSuccess(final File file) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Adds a MediaStore record and sends a media scan broadcast, so the saved file
                // shows up in the gallery.
                ContentValues contentValues = new ContentValues();
                contentValues.put(MediaStore.Images.Media.DATA, file.getAbsolutePath());
                contentValues.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
                getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, contentValues);
                sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(file)));
                Toast.makeText(MainActivity.this, "保存成功", Toast.LENGTH_SHORT).show();
            }
        });
    }


    /**
     * Shared between the long-press dialog and saveImage. saveToAlbum reads the file name from it,
     * and it is emptied after each save.
     */
    private String picUrl;

    /**
     * Blocks the calling thread during the download, so callers run it on a worker thread. If the
     * data does not decode as an image, bitmap is null and nothing is saved, with no message. Any
     * exception shows a failure toast on the main thread.
     */
    public void saveImage(String url) {
        this.picUrl = url;
        try {
            URL url1 = new URL(picUrl);
            URLConnection conn = url1.openConnection();
            // getContentLength is read before connect. A value above 0 sets the buffer size;
            // otherwise the default size is used.
            int contentLength = ((HttpURLConnection) conn).getContentLength();
            conn.connect();
            InputStream in;
            in = conn.getInputStream();
            // 没有 Content-Length 时使用默认缓冲区大小
            BufferedInputStream bis = contentLength > 0
                    ? new BufferedInputStream(in, contentLength)
                    : new BufferedInputStream(in);
            Bitmap bitmap = BitmapFactory.decodeStream(bis);
            bis.close();
            in.close();

            if (bitmap != null) {
                saveToAlbum(bitmap);
            }

            this.picUrl = "";
        } catch (Exception e) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    picUrl = "";
                    Toast.makeText(MainActivity.this, "保存失败", Toast.LENGTH_SHORT).show();
                }
            });
        }
    }

    //---------------打印pdf--------------------------
    String pdfFilePath;//pdf文件路径

    /**
     * With the write permission, the PDF is built at once. Above API 22 the permission is
     * requested with code 101, and onRequestPermissionsResult builds the PDF if it is granted.
     * Older versions only show a toast.
     */
    public void printPDF() {
        boolean granted = ActivityCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
        // 未获取权限
        if (!granted) {
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1) {
                ActivityCompat.requestPermissions(MainActivity.this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 101);
                return;
            } else {
                Toast.makeText(this, "请打开读写权限", Toast.LENGTH_SHORT).show();
                return;
            }
        } else {
            webViewToPdf();
        }
    }

    //webview转pdf
    private void webViewToPdf() {
        // Recreates the file at pdfFilePath, opens it read-write, and describes an A4 page at 500
        // dpi with no margins. It then works out a page range and starts the WebView's print
        // adapter. The descriptor, range and adapter are kept in fields.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            mProgressBar.setVisibility(View.VISIBLE);
            try {
                File file = new File(pdfFilePath);
                if (file.exists()) {
                    file.delete();
                }
                file.createNewFile();
                if (descriptor != null) {
                    descriptor.close();
                }
                descriptor = ParcelFileDescriptor.open(file,
                        ParcelFileDescriptor.MODE_READ_WRITE);
                // 构建写入打印内容的设备(PrintAttributes，打印内容基本属性)
                PrintAttributes.MediaSize mediaSize = PrintAttributes.MediaSize.ISO_A4;
                PrintAttributes attributes = new PrintAttributes.Builder()
                        .setMediaSize(mediaSize)// 打印纸张大小
                        .setResolution(new PrintAttributes.Resolution("id", "print", 500, 500))// 分辨率
                        .setColorMode(PrintAttributes.COLOR_MODE_COLOR)// 颜色模式
                        .setMinMargins(PrintAttributes.Margins.NO_MARGINS)// 最小页边距
                        .build();
                // Page count from content height times 500 over the A4 height of 11690 mils: a
                // content height of 4000 gives 2000000 / 11690 = 171, so the range is pages 0 to
                // 171.
                int max = (mWebView.getContentHeight() * 500) / mediaSize.getHeightMils();
                ranges = new PageRange[]{new PageRange(0, max)};
                printAdapter = (PrintDocumentAdapter) mWebView.createPrintDocumentAdapter("ss");
                printAdapter.onStart();
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
        } else {
            Toast.makeText(getApplicationContext(), "当前系统不支持该功能", Toast.LENGTH_SHORT).show();
        }
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // If the request is cancelled, grantResults is empty and allGranted stays true, so the PDF
        // is still built.
        if (requestCode == 101) {
            boolean allGranted = true;
            // 收集请求权限的结果
            for (int grantResult : grantResults) {
                if (grantResult == PackageManager.PERMISSION_DENIED) {
                    allGranted = false;
                    break;
                }
            }

            if (allGranted) {// 如果结果都同意
                webViewToPdf();
            }
        }
    }

    public void shareFile(String filePath) {
        if (TextUtils.isEmpty(filePath)) {
            return;
        }
        checkFileUriExposure();

        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        Uri share = Uri.fromFile(new File(filePath));
        shareIntent.putExtra(Intent.EXTRA_STREAM, share);
        shareIntent.setType("*/*");//此处可发送多种文件
        startActivity(Intent.createChooser(shareIntent, "分享"));
    }

    /**
     * Replaces the process VM policy with a newly built one before the share intent is made.
     */
    private static void checkFileUriExposure() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
            StrictMode.setVmPolicy(builder.build());
            builder.detectFileUriExposure();
        }
    }
}
