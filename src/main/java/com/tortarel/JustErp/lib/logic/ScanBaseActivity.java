package com.tortarel.JustErp.lib.logic;

import android.os.Bundle;

import com.king.zxing.CaptureActivity;
import com.tortarel.JustErp.lib.logic.config.MapiConfig;
import com.tortarel.JustErp.lib.logic.storage.sharedpreference.JustSP;
import com.tortarel.JustErp.lib.logic.util.DialogJst;
import com.tortarel.JustErp.lib.logic.util.ErrorInfoUtil;
import com.tortarel.JustErp.lib.logic.util.bar.BarUtils;
import com.tortarel.JustErp.lib.utils.ActivityManagerTool;
import com.tortarel.JustErp.lib.utils.StringUtil;

/**
 * Base of the scan screens. It is a ZXing capture screen (layout from getLayoutId, results through
 * onResultCallback) that also offers what the scan screens use from BaseActivity: the activity
 * stack, the server URL, the status bar and error toasts.
 */
public class ScanBaseActivity extends CaptureActivity {
    public JustSP mSp;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        mSp = JustSP.getInstance();
        super.onCreate(savedInstanceState);
        ActivityManagerTool.getActivityManager().add(this);
    }

    /**
     * Status bar handling; the scan screens override it to size their own status bar strip.
     */
    public void setBarHeight() {
        BarUtils.setStatusBar(this, false, false);
    }

    /**
     * Sets MapiConfig.URL_ROOT from the stored settings, as BaseActivity.setSerUrl does.
     */
    public void setSerUrl() {
        MapiConfig.isTest(mSp.getIsTest());
        if (mSp.getIsTest()) {
            MapiConfig.URL_ROOT = MapiConfig.URL_ROOT_TEST;
        } else {
            String url = mSp.getJustSetting("LAST_UPDATE_GI_URL");
            if (StringUtil.isEmpty(url)) {
                MapiConfig.URL_ROOT = MapiConfig.URL_ROOT_PUBLIC;
            } else {
                MapiConfig.URL_ROOT = url;
                MapiConfig.URL_ROOT_PUBLIC = url;
            }
            String urlRoot = mSp.getJustSetting("URL_ROOT");
            urlRoot = StringUtil.isEmpty(urlRoot) ? MapiConfig.URL_HOME : urlRoot;
            MapiConfig.URL_ROOT = urlRoot;
            MapiConfig.URL_ROOT_PUBLIC = urlRoot;
        }
    }

    /**
     * Error toast with the error sound, as in BaseActivity.
     */
    public void showToast(String msg) {
        DialogJst.showError(this, msg, ErrorInfoUtil.LEVEL_TOAST);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        ActivityManagerTool.getActivityManager().removeActivity(this);
    }
}
