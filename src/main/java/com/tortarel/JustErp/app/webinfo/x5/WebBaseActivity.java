/*
 * Base activity for web pages that sets up the status bar after every setContentView, runs
 * one-shot AMap positioning, and launches external apps by package name. startLocation rebuilds
 * the location client, registers this activity as its listener and starts it. onLocationChanged
 * turns each result into a JavaScript object literal string and passes it to sendLocation, which
 * here only logs it. onPause unregisters and stops the client, and onDestroy releases it. The two
 * app-opening methods first check that the target package is installed; if it is not, they offer a
 * dialog that opens the store listing or the link in a browser.
 */
package com.tortarel.JustErp.app.webinfo.x5;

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
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
    @Override
    public void setContentView(int layoutResID) {
        // Runs for every layout a subclass sets, after the view hierarchy exists.
        super.setContentView(layoutResID);
        setStatusBar();
        HideUtil.init(this);
    }
    private AMapLocationClient mLocationClient = null;
    /**
     * initLocation replaces this instance with a new option object on every call.
     */
    private AMapLocationClientOption mLocationOption=new AMapLocationClientOption();

    //初始化定位
    public void initLocation(){
        // Each call destroys the previous client, so repeated startLocation calls do not leave an
        // old client running.
        if(null != mLocationClient){
            mLocationClient.onDestroy();
        }
        mLocationClient = new AMapLocationClient(getApplicationContext());
        mLocationOption = new AMapLocationClientOption();
        mLocationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
        mLocationOption.setNeedAddress(true);
        // One fix per start; mock locations are refused and Wi-Fi scanning is actively requested.
        mLocationOption.setOnceLocation(true);
        mLocationOption.setWifiActiveScan(true);
        mLocationOption.setMockEnable(false);
        mLocationOption.setInterval(2000);
        mLocationClient.setLocationOption(mLocationOption);
    }


    //设置定位回调监听
    public void listenerLocation(){
        // Requires initLocation first, because on a null client this call throws.
        mLocationClient.setLocationListener(this);
    }

    /**
     * The order matters: the client must exist before the listener is set, and the listener must
     * be set before startLocation so the first fix is delivered.
     */
    public void startLocation(){
        initLocation();
        listenerLocation();
        if(mLocationClient.isStarted()){
            mLocationClient.stopLocation();
            DebugLog.e("do stop");
        }
        //启动定位
        mLocationClient.startLocation();
        DebugLog.e("do start");
    }

    /**
     * Every location result, success or failure, ends up here. This base version only logs it, so
     * overriding this method is how a subclass receives the string.
     */
    public void sendLocation(String result){
        DebugLog.e(result);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The listener is removed before stopping, so no callback reaches a paused activity; the
        // client object itself lasts until onDestroy or the next initLocation.
        if(null != mLocationClient){
            mLocationClient.unRegisterLocationListener(this);
            mLocationClient.stopLocation();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if(null != mLocationClient){
            mLocationClient.onDestroy();
            // Set to null so a later initLocation does not destroy the released client a second
            // time.
            mLocationClient = null;
        }
    }

    @Override
    public void onLocationChanged(AMapLocation amapLocation) {
        String result="";
        if (amapLocation != null) {
            if (amapLocation.getErrorCode() == 0) {
                // Longitude goes into x and latitude into y; place names pass through
                // WebUtils.escapeQuoted because they are inserted inside single-quoted literals.
                result=String.format("{err_code:0, x:%s, y:%s, state:'%S', city:'%s',  district:'%s', address:'%s'}",
                        amapLocation.getLongitude(),
                        amapLocation.getLatitude(),
                        WebUtils.escapeQuoted(amapLocation.getProvince()),
                        WebUtils.escapeQuoted(amapLocation.getCity()),
                        WebUtils.escapeQuoted(amapLocation.getDistrict()),
                        WebUtils.escapeQuoted(amapLocation.getAddress())
                );
            } else {
                //显示错误信息ErrCode是错误码，errInfo是错误信息
                Log.e("AmapError","定位失败, 错误信息:" + amapLocation.getErrorCode()+ ", errInfo:" + amapLocation.getErrorInfo());
                // The error code and info are joined with no separator, so code 12 with info abc
                // gives err_message '12abc'.
                result=String.format("{err_code:401, err_message:'%s'}", amapLocation.getErrorCode()+amapLocation.getErrorInfo());
            }
        }else{
            // A null location still produces a 401 result, so sendLocation runs in every case.
            result="{err_code:401, err_message:'未知的错误'}";
        }

        sendLocation(result);
    }

    /**
     * 用淘宝打开链接，未安装时提示下载或跳转网页
     */
    public void openTaobao(String url){
        String packageName = "com.taobao.taobao";
        // Launches only when the package is installed; otherwise checkPackage has already shown
        // the fallback dialog.
        if(checkPackage(packageName,url)){
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_VIEW);
            Uri uri = Uri.parse(url);
            intent.setData(uri);
            // Explicit component: the link goes to a named activity of the installed package
            // instead of letting the system choose.
            intent.setClassName(packageName, "com.taobao.tao.detail.activity.DetailActivity");
            startActivity(intent);
        }
    }

    public void openJD(String skuId){
        //拼装具体的待跳转的连接，{"category":"jump","des":"productDetail","skuId":"12345678"} ----> 商品详情页。
        String url="openapp.jdmobile://virtual?params=%7B%22sourceValue%22:%220_productDetail_97%22,%22des%22:%22productDetail%22,%22skuId%22:%22"+skuId+"%22,%22category%22:%22jump%22,%22sourceType%22:%22PCUBE_CHANNEL%22%7D";
        String packageName = "com.jingdong.app.mall";
        if(checkPackage(packageName,url)) {
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_VIEW);
            Uri uri = Uri.parse(url);
            intent.setData(uri);
            startActivity(intent);
        }
    }

    /**
     * Returns true only when the package is installed. A null or empty name returns false without
     * a dialog, and a missing package returns false after the download-or-browser dialog is shown.
     */
    public boolean checkPackage(String packageName,String url) {
        if (packageName == null || "".equals(packageName)) {
            return false;
        }
        try {
            // GET_UNINSTALLED_PACKAGES also matches packages that were removed but kept their
            // data.
            getPackageManager().getApplicationInfo(packageName,
                    PackageManager.GET_UNINSTALLED_PACKAGES);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            // Each choice gets its own Handler: the first opens the store page for the package,
            // and the second opens url in a browser when url is not empty.
            DialogJst.sendConfrimOpenMessage(this,"",new Handler(){
                @Override
                public void handleMessage(Message msg) {
                    super.handleMessage(msg);
                    downloadApp(packageName);
                }
            },new Handler(){
                @Override
                public void handleMessage(Message msg) {
                    super.handleMessage(msg);
                    if (!StringUtil.isEmpty(url)){
                        doOnBrowser(url);
                    }

                }
            },"下载app","跳转网页");
            return false;
        }
    }

    private void downloadApp(String packageName){
        try {
            // The market link is resolved by whatever store app is installed; if none can handle
            // it, startActivity throws and the toast is shown instead.
            Uri uri = Uri.parse("market://details?id="+packageName);
            Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
            startActivity(goToMarket);
        } catch (Exception e) {
            showToast("下载失败，请检查设备是否有相关应用商店");
        }
    }

    private void doOnBrowser(String url){

        // An implicit ACTION_VIEW intent lets the system pick the app that opens the link.
        Uri uri = Uri.parse(url);
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        startActivity(intent);
    }
}
