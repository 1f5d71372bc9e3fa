/*
 * Shows a web page or an HTML string in a WebView with a title bar, a progress bar and back
 * handling, and, when started with a ScanPayModel, polls the order's payment status. onCreate sets
 * up the WebView, installs the chrome and view clients and a JavaScript bridge named "android",
 * then loads either the "url" extra or the "htmlStr" markup. MyWebViewClient records the last
 * finished URL in mUrl, which goBack reads to choose between web history and finishing. In pay
 * mode, mRunnable, requestPayStatus and the request callback form a loop that reschedules itself
 * every TIMESPAN until the order reports paid or the activity is destroyed, and onDestroy removes
 * any pending run.
 */
package com.tortarel.juhuotong.ui;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.webkit.DownloadListener;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.tortarel.JustErp.app.webinfo.WebBaseActivity;
import com.tortarel.JustErp.app.webinfo.WebInterface;
import com.tortarel.JustErp.lib.logic.storage.internet.okhttp.NetHelper;
import com.tortarel.JustErp.lib.logic.storage.internet.okhttp.RequestCallBack;
import com.tortarel.JustErp.lib.utils.DebugLog;
import com.tortarel.JustErp.lib.utils.StringUtil;
import com.tortarel.juhuotong.R;
import com.tortarel.juhuotong.ui.order.activity.OnLinePayFailedActivity;
import com.tortarel.juhuotong.ui.order.activity.PaySuccessActivity;
import com.tortarel.juhuotong.ui.order.model.bean.OrderDetailModel;
import com.tortarel.juhuotong.ui.order.model.bean.OrderPayTypeModel;
import com.tortarel.juhuotong.ui.order.model.bean.ScanPayModel;
import com.tortarel.juhuotong.ui.setting.model.bean.PrintTypeEnum;

import java.util.ArrayList;
import java.util.List;

public class NormalWebActivity extends WebBaseActivity {
    public static final String TAG = "NormalWebActivity";
    private TextView mTitleTxt;
    private View mBackView;
    private WebView webview;
    private ProgressBar web_progress;   //进度条

    /**
     * Runs mRunnable on the thread that creates the activity; onDestroy clears every callback and
     * message it holds so no poll runs after teardown.
     */
    private Handler mHandler = new Handler();
    private long mStartTime = System.currentTimeMillis();
    /**
     * Delay between payment polls in milliseconds: 2 * 1000 = 2000, used both for the first poll
     * and for every retry.
     */
    private long TIMESPAN = 2 * 1000;
    private ScanPayModel mScanPayModel;
    /**
     * Set only when a poll sees the order paid; mRunnable checks it so a run queued before that
     * moment does not start another request.
     */
    private boolean mIsPaySuccess;
    /**
     * Starts empty rather than null so the contains check in goBack works before any page has
     * finished loading; onPageFinished updates it.
     */
    private String mUrl = "";


    /**
     * One poll step: requests the order's status unless payment was already confirmed;
     * rescheduling happens in the request callback, not here.
     */
    Runnable mRunnable = new Runnable() {
        @Override
        public void run() {
            System.currentTimeMillis();
            if (!mIsPaySuccess) {
                requestPayStatus();
            }
        }
    };
    @Override

    public void onCreate(Bundle savedInstanceState) {
        // Window features must be requested before content is added, so this call precedes
        // setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.normal_web_activity_layout);
        Intent intent = getIntent();
        if (intent == null) {
            finish();
            return;
        }
        String url = intent.getStringExtra("url");
        // The ScanPayModel extra is keyed by this class's simple name; its presence switches the
        // activity into payment-polling mode and changes back handling.
        if(intent.getSerializableExtra(NormalWebActivity.class.getSimpleName()) != null && intent.getSerializableExtra(NormalWebActivity.class.getSimpleName()) instanceof ScanPayModel){
            mScanPayModel = (ScanPayModel) intent.getSerializableExtra(NormalWebActivity.class.getSimpleName());
        }
        web_progress =  (ProgressBar) findViewById(R.id.tb_pb_bottom);
        web_progress.setProgress(0);
        webview = (WebView) findViewById(R.id.sobot_view);
        webview.getSettings().setJavaScriptEnabled(true);  //开启js
        webview.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        webview.getSettings().setAllowFileAccess(true);//允许访问文件
        webview.getSettings().setNeedInitialFocus(true);
        webview.getSettings().setSupportZoom(true); //支持缩放
        webview.getSettings().setBuiltInZoomControls(true);// 设置显示缩放按钮
        webview.getSettings().setLoadWithOverviewMode(true);
        webview.getSettings().setUseWideViewPort(true);
        webview.getSettings().setDomStorageEnabled(true);

        // Exposes a WebInterface to page scripts under the name "android"; the handler given to it
        // only passes messages to the base implementation.
        webview.addJavascriptInterface(new WebInterface(this, webview, new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
            }
        }), "android");
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.HONEYCOMB) {
            webview.getSettings().setDisplayZoomControls(false);
        }

        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT){
            WebView.setWebContentsDebuggingEnabled(true);
        }
        webview.setWebChromeClient(new myWebClient());

        // webview回调
        webview.setWebViewClient(new MyWebViewClient());

        // htmlStr 不是 JSON 时直接加载 HTML 内容，否则加载 url
        String htmlStr = getIntent().getStringExtra("htmlStr");
        if (StringUtil.isJson(htmlStr)) {
            webview.loadUrl(url);
        } else {
            webview.loadDataWithBaseURL(null, htmlStr, "text/html", "utf-8", null);
        }
        // Downloads are not saved in the app: the URL is handed to another app through an
        // ACTION_VIEW intent with the browsable category.
        webview.setDownloadListener(new DownloadListener()
        {
            @Override
            public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength)
            {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.addCategory(Intent.CATEGORY_BROWSABLE);
                Uri uri = Uri.parse(url);
                intent.setData(uri);
                startActivity(intent);
            }
        });
        mTitleTxt = (TextView) findViewById(R.id.title_text_view);
        mBackView = findViewById(R.id.back_btn);
        mBackView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // In pay mode back always closes the activity; otherwise goBack may step back
                // through web history first.
                if(mScanPayModel == null){
                    goBack();
                }else{
                    finish();
                }
            }
        });
        setBarHeight();


        // Polling starts TIMESPAN after creation and only in pay mode.
        if(mScanPayModel != null){
            mHandler.postDelayed(mRunnable, TIMESPAN);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        DebugLog.i("onKeyDown keyCode=" + keyCode);
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if(mScanPayModel == null){
                goBack();
            }else{
                finish();
            }
            // Back is handled here in both modes, so super.onKeyDown never receives it.
            return false;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }


    private void goBack() {
        // Steps back through web history unless there is none or the last finished page is the pay
        // result page, in which case the activity closes instead.
        if (webview != null && webview.canGoBack() && !mUrl.contains("Jht/h5/system/payresult.html")) {
            webview.goBack();
        } else {
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        // Removing the callbacks first stops a pending poll from calling requestPayStatus after
        // destroy.
        if(mHandler != null){
            mHandler.removeCallbacks(mRunnable);
            mHandler.removeCallbacksAndMessages(null);
        }
        // The clients are detached before destroy so the WebView no longer calls back into this
        // activity while it is torn down.
        if (webview!= null){
            webview.setWebChromeClient(null);
            webview.setWebViewClient(null);
            webview.clearCache(true);
            webview.clearHistory();
            webview.removeAllViews();
            webview.destroy();
        }
        super.onDestroy();
    }

    private void goPayFailedActivity() {
        Intent intent = new Intent(this, OnLinePayFailedActivity.class);
        startActivityAni(intent);
        finish();
    }


    class MyWebViewClient extends WebViewClient {
        /**
         * 返回false
         * 用WebView打开网页
         */
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            Log.d("shouldOverrideUrlLoading", url);
            return super.shouldOverrideUrlLoading(view, url);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            mUrl = url;
            String title = view.getTitle();
            if (!StringUtil.isEmpty(title) && !title.startsWith("http") && !title.contains("about")) {
                mTitleTxt.setText(title);
            }
        }

    }

    public class myWebClient extends WebChromeClient {

        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            // Below 100 the bar shows the percentage; at 100 it is set full and hidden.
            if (newProgress < 100) {
                web_progress.setVisibility(View.VISIBLE);
                web_progress.setProgress(newProgress);
            } else {
                web_progress.setProgress(100);
                web_progress.setVisibility(View.GONE);
            }
            super.onProgressChanged(view, newProgress);
        }
    }

    /**
     * 轮询订单详情，查询支付状态
     */
    private void requestPayStatus(){
        List<Object> requestList = new ArrayList<>();
        requestList.add(mScanPayModel.orderId);
        NetHelper.getInstance();
        // Posts the order id to LoadFullOrder; each outcome either ends polling or schedules the
        // next run after TIMESPAN.
        NetHelper.post("/jht/webapi/saleorder.aspx#isAllowReturnValue=true", "LoadFullOrder", requestList, new RequestCallBack<OrderDetailModel>() {
            @Override
            public void onSuccess(OrderDetailModel orderDetailModel, String msg) {
                // The callback can arrive after the activity is gone; returning here keeps it from
                // opening the success screen or rescheduling.
                if(isDestroyed()){
                    return;
                }
                // is_paid is compared with "true" ignoring case, so "True" also ends polling; any
                // other value, including null, schedules another poll.
                if("true".equalsIgnoreCase(orderDetailModel.is_paid)){
                    mIsPaySuccess = true;
                    paySuccessActivity(orderDetailModel);
                }else{
                    mHandler.postDelayed(mRunnable, TIMESPAN);
                }
            }


            @Override
            public void onFailure(int errCode, String msg) {
                // Network or server failures never stop polling while the activity lives; each one
                // retries after TIMESPAN.
                if(!isDestroyed()){
                    mHandler.postDelayed(mRunnable, TIMESPAN);
                }
            }
        });
    }

    /**
     * Adds a pay-type entry with pay_id 0 to the scan-pay model's own pays list, forwards the
     * model's order and payment fields as extras for PaySuccessActivity with print type SALE, then
     * closes this activity.
     */
    private void paySuccessActivity(OrderDetailModel data) {
        Intent intent = new Intent(this, PaySuccessActivity.class);
        OrderPayTypeModel payType = new OrderPayTypeModel();
        payType.payment = "现场收银";
        payType.pay_id = 0;
        mScanPayModel.payRequestModel.pays.add(payType);
        intent.putExtra("payRequestModel", mScanPayModel.payRequestModel);
        intent.putExtra("imageUrl", mScanPayModel.imageUrl);
        intent.putExtra("drpId", mScanPayModel.drpId);
        intent.putExtra("id", mScanPayModel.orderId);
        intent.putExtra("printTypeEnum", PrintTypeEnum.SALE);
        intent.putExtra("totalAmount", mScanPayModel.totalAmount);
        intent.putExtra("remark", mScanPayModel.remark);
        intent.putExtra("io_id", mScanPayModel.kh_io_id);
        intent.putExtra("FROMSIGN", mScanPayModel.fromsign);
        startActivityAni(intent);
        finish();
    }

}
