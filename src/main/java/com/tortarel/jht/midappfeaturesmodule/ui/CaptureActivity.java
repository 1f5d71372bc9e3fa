/*
 * Portrait scan screen that decodes one code once camera permission is held and routes the text by
 * its content and by the "from" extra. Binding codes go to a server call. Links to the configured
 * server host under /Jht/ are posted back to that server, and any other text returns to the caller
 * under result code 7, 101 or 100 (9998 follows the server post). Extras are read before the
 * permission is handled, and scanning is configured only after the permission is confirmed. Right
 * after a fresh grant the activity is recreated so the scanner starts cleanly.
 */
package com.tortarel.jht.midappfeaturesmodule.ui;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import com.hjq.permissions.OnPermissionCallback;
import com.hjq.permissions.Permission;
import com.hjq.permissions.XXPermissions;
import com.tortarel.JustErp.lib.logic.ScanBaseActivity;
import com.tortarel.JustErp.lib.logic.config.AppConfig;
import com.tortarel.JustErp.lib.logic.config.MapiConfig;
import com.tortarel.JustErp.lib.logic.storage.internet.okhttp.JustRequestUtil;
import com.tortarel.JustErp.lib.logic.storage.internet.okhttp.NetHelper;
import com.tortarel.JustErp.lib.logic.storage.internet.okhttp.RequestCallBack;
import com.tortarel.JustErp.lib.logic.util.DialogJst;
import com.tortarel.JustErp.lib.logic.util.StatusBarUtil;
import com.tortarel.JustErp.lib.logic.util.bar.BarUtils;
import com.tortarel.JustErp.lib.utils.DebugLog;
import com.tortarel.JustErp.lib.utils.StringUtil;
import com.tortarel.JustErp.lib.utils.com.ToastUtil;
import com.tortarel.jht.midappfeaturesmodule.R;
import com.king.zxing.camera.FrontLightMode;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class CaptureActivity extends ScanBaseActivity {

    private String from;
    private String jsFun;

    @Override
    public int getLayoutId() {
        // requestWindowFeature only takes effect before a content view is set, so it must run
        // before this layout is inflated.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);//锁定竖屏
        return R.layout.midm_a_scan2;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // initValues runs before any permission path, so from and jsFun are already set whenever
        // handleDecode runs.
        initValues();
        setBarHeight();

        // If the camera is already allowed, the scanner is configured at once. Otherwise the
        // request callback either recreates the screen after a grant or finishes it with a toast.
        // On a permanent denial it first opens the permission settings screen.
        if (!XXPermissions.isGranted(CaptureActivity.this, Permission.CAMERA)) {
            XXPermissions.with(CaptureActivity.this).permission(Permission.CAMERA).request(new OnPermissionCallback() {
                @Override
                public void onGranted(List<String> permissions, boolean allGranted) {
                    if (allGranted) {
                        initScanCode(false);
                    } else {
                        ToastUtil.getInstance().showToast("App扫码需要用到拍摄权限");
                        CaptureActivity.this.finish();
                    }
                }

                @Override
                public void onDenied(List<String> permissions, boolean doNotAskAgain) {
                    if (doNotAskAgain) {
                        ToastUtil.getInstance().showToast("被永久拒绝授权，请手动授予拍摄权限");
                        XXPermissions.startPermissionActivity(CaptureActivity.this, permissions);

                        CaptureActivity.this.finish();
                    } else {
                        ToastUtil.getInstance().showToast("App扫码需要用到拍摄权限");

                        CaptureActivity.this.finish();
                    }
                }
            });
        } else {
            initScanCode(true);
        }
    }

    /**
     * Called with false from the request callback and with true from onCreate. The false path
     * triggers recreate(), whose new onCreate finds the permission granted and calls back here
     * with true to configure the helper.
     */
    private void initScanCode(Boolean isGranted) {
        // 权限刚刚授予时重建页面，让扫码重新初始化
        if (!isGranted) {
            recreate();
            return;
        }

        // continuousScan(false) makes this a single-shot scan, so each launch delivers one result
        // to onResultCallback.
        getCaptureHelper()
                .playBeep(true)//播放音频
                .vibrate(true)//震动
                .supportVerticalCode(true)//支持扫垂直的条码
                .frontLightMode(FrontLightMode.AUTO)//设置自动灯光模式
                .tooDarkLux(45f)//设置太黑阙值，在FrontLightMode.AUTO模式有效
                .brightEnoughLux(100f)//设置够亮阙值，在FrontLightMode.AUTO模式有效
                .continuousScan(false)//设置是否连扫
                .supportLuminanceInvert(true);//是否支持识别反色码（黑白反色的码）
    }

    /**
     * Either extra may be missing, leaving the field null. handleDecode compares with
     * "js".equals(from), so a null from falls through to the default branch.
     */
    private void initValues() {
        this.from = getIntent().getStringExtra("from");
        this.jsFun = getIntent().getStringExtra("jsFun");

        this.setSerUrl();
    }

    public Handler getHandler() {
        return null;
    }

    @Override
    public boolean onResultCallback(String result) {
        handleDecode(result);
        return true;
    }

    public void handleDecode(String result) {
        // An empty decode only shows a hint and then falls through to the final finish(), closing
        // the screen.
        if (result.equals("")) {
            showToast("未检测到，请把焦点放在有的一维码或二维码位置!");
        } else {
            System.out.println("Result:" + result);

            // Text containing all three markers, sub_type, partner and supplier_co_id, counts as a
            // binding code. The return skips the final finish() because bind closes the screen
            // from its callbacks.
            if (result.contains("sub_type")
                    && result.contains("partner") && result.contains("supplier_co_id")) {
                bind(result);
                return;
            }

            String host = Uri.parse(result).getHost();
            // This branch needs text starting with http, containing /Jht/, and whose host matches
            // the host of MapiConfig.URL_ROOT ignoring case. Plain text parses to a null host and
            // skips it.
            if (result.startsWith("http") && result.contains("/Jht/") && host != null && host.equalsIgnoreCase(Uri.parse(MapiConfig.URL_ROOT).getHost())) {
                String[] strs = result.split("/Jht/");
                if (strs.length > 1) {
                    DialogJst.startLoading(this);
                    NetHelper.post("/Jht/" + strs[1] + "#isAllowReturnValue=true", "Main", new RequestCallBack() {
                        @Override
                        public void onSuccess(Object data, String message) {
                            DialogJst.stopLoading();
                            if (!StringUtil.isEmpty(message)) {
                                showToast(message);
                            }
                            Intent intent = new Intent();
                            intent.putExtra("scanShare", true);
                            // The response data is cast to String and returned as scanOrderId only
                            // when non-empty. scanShare is set on every success.
                            String orderId = (String) data;
                            if (!StringUtil.isEmpty(orderId)) {
                                intent.putExtra("scanOrderId", orderId);
                            }

                            setResult(9998, intent);
                            finish();
                        }

                        @Override
                        public void onFailure(int errorCode, String err) {
                            showToast(err);
                            DialogJst.stopLoading();
                            finish();
                        }
                    });
                }
                // Returning here leaves closing the screen to the request callbacks, so the shared
                // finish() below is skipped.
                return;
            }

            //增加页面js触发相机返回扫码内容
            if ("js".equals(from)) {
                // For the js caller the text is returned with code 7 along with the jsFun extra,
                // and it is also posted on EventBus as a plain String.
                Log.d("orderfragment", "text:" + result);
                Intent resultIntent = new Intent();
                resultIntent.putExtra("text", result);
                resultIntent.putExtra("jsFun", jsFun);
                this.setResult(7, resultIntent);

                EventBus.getDefault().post(result);
            } else if ("stockreport".equals(from)) {
                Log.d("orderfragment", "text:" + result);
                Intent resultIntent = new Intent();
                resultIntent.putExtra("text", result);
                this.setResult(101, resultIntent);
            } else {
                // Text containing LOGIN: anywhere closes the screen without setting any result.
                if (result.indexOf("LOGIN:") >= 0) {
                    finish();
                    return;
                }

                // A leading byte-order mark (U+FEFF) before http is removed so the scheme checks
                // below can recognise the link.
                result = result.replace("\uFEFFhttp", "http");
                if (result.toLowerCase().startsWith("http://")) {
                    DebugLog.e("包含了http://");
                }
                if (result.toLowerCase().startsWith("https://")) {
                    DebugLog.e("包含了https://");
                }

                // 非链接内容当作订单搜索关键字
                if (!result.toLowerCase().startsWith("http://") && !result.toLowerCase().startsWith("https://")) {
                    // For example, scanning "A 1" yields URL_ROOT +
                    // /mobile/h5/erp/order/list.aspx?search=A%201, since Uri.encode escapes the
                    // space.
                    result = MapiConfig.URL_ROOT
                            + "/mobile/h5/erp/order/list.aspx?search=" + Uri.encode(result);
                }

                // Besides the result intent, the URL is stored in static AppConfig state with
                // AT_MAIN_MSG set to 6. That state outlives this activity, and other code reading
                // AppConfig sees it.
                AppConfig.AT_MAIN_MSG = 6;
                AppConfig.data.putExtra("url", result);
                Intent resultIntent = new Intent();
                resultIntent.putExtra("url", result);
                this.setResult(100, resultIntent);
            }
        }
        // Shared exit for the empty, js, stockreport and default branches. Branches that return
        // earlier either finish themselves or leave it to a callback.
        finish();
    }


    /**
     * Sends the scanned text as the single parameter of a ScanCode call. The screen closes in both
     * callbacks, after a success toast or a toast of the server's error text.
     */
    private void bind(String scanCode) {
        List<Object> data = new ArrayList<>();
        data.add(scanCode);
        String function = "/jht/webapi/code.aspx";
        JustRequestUtil.post(function + "#isAllowReturnValue=true", "ScanCode", data, new RequestCallBack() {
            @Override
            public void onSuccess(Object data, String message) {
                CaptureActivity.this.showToast("绑定供分销关系成功");
                CaptureActivity.this.finish();
            }

            @Override
            public void onFailure(int errorCode, String err) {
                CaptureActivity.this.showToast(err);
                CaptureActivity.this.finish();
            }
        });
    }

    public void onClick(View view) {
        finish();
    }

    @Override
    public void setBarHeight() {
        BarUtils.setStatusBar(this, false, false);

        View roomV = findViewById(R.id.room_view);
        if (roomV != null) {
            int statusBarHeight = StatusBarUtil.getStatusBarHeight(this);
            ViewGroup.LayoutParams params = roomV.getLayoutParams();
            params.height = statusBarHeight;
            roomV.setLayoutParams(params);
        }
    }
}
