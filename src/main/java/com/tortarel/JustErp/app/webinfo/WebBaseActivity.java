/*
 * Base activity for the web screens: after every setContentView(int) it applies the status bar and
 * HideUtil setup, and it offers one-shot AMap location plus helpers that launch other apps through
 * VIEW intents. startLocation rebuilds the client and option, registers this activity as listener
 * and starts a single high-accuracy fix; onLocationChanged turns the result into an object-literal
 * string and hands it to sendLocation, which subclasses can override. onPause detaches the
 * listener and stops locating, and onDestroy releases the client. checkPackage gates each app
 * launch and, when the target is missing, offers a store download or a browser fallback.
 */
package com.tortarel.JustErp.app.webinfo;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.tortarel.JustErp.lib.logic.BaseActivity;
import com.tortarel.JustErp.lib.logic.util.DialogJst;
import com.tortarel.JustErp.lib.logic.util.WebUtils;
import com.tortarel.JustErp.lib.utils.DebugLog;
import com.tortarel.JustErp.lib.utils.HideUtil;
import com.tortarel.JustErp.lib.utils.StringUtil;

public class WebBaseActivity extends BaseActivity implements AMapLocationListener {
    //声明AMapLocationClient类对象
    private AMapLocationClient mLocationClient = null;
    //声明AMapLocationClientOption对象
    private AMapLocationClientOption mLocationOption = new AMapLocationClientOption();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // Only the layout-resource overload is overridden, so these two steps run for subclasses
        // that set a layout by resource ID and not for the View overloads.
        setStatusBar();
        HideUtil.init(this);
    }

    public void initLocation() {
        //初始化client
        if (mLocationClient != null) {
            mLocationClient.onDestroy();
        }
        mLocationClient = new AMapLocationClient(getApplicationContext());
        //设置定位参数
        mLocationOption = new AMapLocationClientOption();
        // 设置定位模式为高精度模式
        mLocationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
        // 设置返回地址信息
        mLocationOption.setNeedAddress(true);
        // 设置只定位一次
        mLocationOption.setOnceLocation(true);
        // 设置强制刷新WIFI
        mLocationOption.setWifiActiveScan(true);
        // 设置不允许模拟位置
        mLocationOption.setMockEnable(false);
        // 设置定位间隔,单位毫秒
        mLocationOption.setInterval(2000);
        mLocationClient.setLocationOption(mLocationOption);
    }

    public void listenerLocation() {
        // Requires initLocation to have created the client first; startLocation keeps that order.
        mLocationClient.setLocationListener(this);
    }

    /**
     * 开始定位
     */
    public void startLocation() {
        initLocation();
        listenerLocation();
        // Stops any run still marked as started before starting again.
        if (mLocationClient.isStarted()) {
            mLocationClient.stopLocation();
            DebugLog.e("do stop");
        }
        // 启动定位
        mLocationClient.startLocation();
        DebugLog.e("do start");
    }

    public void sendLocation(String result) {
        // Base behaviour only logs the result string.
        DebugLog.e(result);
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (mLocationClient != null) {
            // The listener is removed before stopping, so no fix reaches this activity while
            // paused; startLocation registers it again.
            mLocationClient.unRegisterLocationListener(this);
            mLocationClient.stopLocation();
        }
    }

    @Override
    protected void onDestroy() {
        if (mLocationClient != null) {
            mLocationClient.onDestroy();
            // Nulled so onPause and a later initLocation find no client to stop or destroy.
            mLocationClient = null;
        }
        super.onDestroy();
    }

    @Override
    public void onLocationChanged(AMapLocation location) {
        // Default result, kept when location is null.
        String result = "{err_code:401, err_message:'未知的错误'}";
        if (location != null) {
            if (location.getErrorCode() == 0) {
                // x carries the longitude and y the latitude, e.g. longitude 116.3 and latitude
                // 39.9 give {err_code:0, x:116.3, y:39.9, ...}; each text field passes through
                // WebUtils.escapeQuoted before being placed inside single quotes.
                result = String.format("{err_code:0, x:%s, y:%s, state:'%S', city:'%s',  district:'%s', address:'%s'}", location.getLongitude(), location.getLatitude(), WebUtils.escapeQuoted(location.getProvince()), WebUtils.escapeQuoted(location.getCity()), WebUtils.escapeQuoted(location.getDistrict()), WebUtils.escapeQuoted(location.getAddress()));
            } else {
                Log.e("AmapError", "定位失败, 错误信息:" + location.getErrorCode() + ", errInfo:" + location.getErrorInfo());
                // Code and info are joined with no separator, e.g. code 12 with info "x" gives
                // err_message:'12x'.
                result = String.format("{err_code:401, err_message:'%s'}", location.getErrorCode() + location.getErrorInfo());
            }
        }
        sendLocation(result);
    }

    public void openTaobao(String url) {
        // Launches only when checkPackage finds the package; otherwise checkPackage has already
        // shown the download or browser choice.
        if (checkPackage("com.taobao.taobao", url)) {
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_VIEW);
            Uri content_url = Uri.parse(url);
            intent.setData(content_url);
            // Targets an explicit activity inside that package, so the system does not choose a
            // handler for the URL.
            intent.setClassName("com.taobao.taobao", "com.taobao.tao.detail.activity.DetailActivity");
            startActivity(intent);
        }
    }

    public void openJD(String id) {
        // The id is spliced as-is into the fixed percent-encoded parameter string of the deep
        // link.
        String url = "openapp.jdmobile://virtual?params=%7B%22sourceValue%22:%220_productDetail_97%22,%22des%22:%22productDetail%22,%22skuId%22:%22"
                + id + "%22,%22category%22:%22jump%22,%22sourceType%22:%22PCUBE_CHANNEL%22%7D";
        if (checkPackage("com.jingdong.app.mall", url)) {
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_VIEW);
            Uri content_url = Uri.parse(url);
            intent.setData(content_url);
            // No explicit component here; the system resolves the deep-link scheme.
            startActivity(intent);
        }
    }

    /**
     * 判断是否安装目标应用，未安装时弹框提示下载或跳转网页
     *
     * @param packageName 目标应用包名
     * @param url 未安装时用浏览器打开的地址
     * @return 是否已安装目标应用
     */
    public boolean checkPackage(final String packageName, final String url) {
        // Null or empty package names return false without showing any dialog.
        if (packageName == null || "".equals(packageName)) {
            return false;
        }

        try {
            // GET_UNINSTALLED_PACKAGES also matches packages removed with their data kept, so
            // those count as installed.
            getPackageManager().getApplicationInfo(packageName, PackageManager.GET_UNINSTALLED_PACKAGES);

            return true;
        } catch (PackageManager.NameNotFoundException e) {
            // Returns false right after asking DialogJst for the choice; the first Handler starts
            // the store download and the second opens url only when it is not empty.
            DialogJst.sendConfrimOpenMessage(this, "", new Handler() {
                @Override
                public void handleMessage(Message msg) {
                    super.handleMessage(msg);
                    downloadApp(packageName);
                }
            }, new Handler() {
                @Override
                public void handleMessage(Message msg) {
                    super.handleMessage(msg);
                    if (!StringUtil.isEmpty(url)) {
                        doOnBrowser(url);
                    }
                }
            }, "下载app", "跳转网页");
            return false;
        }
    }

    private void downloadApp(String packageName) {
        try {
            // Any exception, such as no app handling the market scheme, is turned into a toast.
            Uri uri = Uri.parse("market://details?id=" + packageName);
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            startActivity(intent);
        } catch (Exception e) {
            showToast("下载失败，请检查设备是否有相关应用商店");
        }

    }

    private void doOnBrowser(String url) {
        Uri uri = Uri.parse(url);
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        // Unlike downloadApp, no exception is caught here, so a URL no app can open propagates
        // from startActivity.
        startActivity(intent);
    }
}
