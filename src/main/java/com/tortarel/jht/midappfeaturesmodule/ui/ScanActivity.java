/*
 * Scan screen that returns the first decoded text to its caller. Callers start it through the
 * static startActivity overloads, which request camera permission first. Only after the grant do
 * they open the screen for result with REQUEST_CODE_SCAN, passing an optional hint that replaces
 * the viewfinder label. The text comes back as the "text" extra with RESULT_OK, and every call to
 * finish() applies the slide-out animation.
 */
package com.tortarel.jht.midappfeaturesmodule.ui;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import com.hjq.permissions.OnPermissionCallback;
import com.hjq.permissions.Permission;
import com.hjq.permissions.XXPermissions;
import com.tortarel.JustErp.lib.logic.BaseActivity;
import com.tortarel.JustErp.lib.logic.ScanBaseActivity;
import com.tortarel.JustErp.lib.logic.util.StatusBarUtil;
import com.tortarel.JustErp.lib.logic.util.bar.BarUtils;
import com.tortarel.JustErp.lib.utils.com.ToastUtil;
import com.tortarel.common_base.basemvp.baseabstract.BaseFragment;
import com.tortarel.jht.midappfeaturesmodule.R;
import com.king.zxing.ViewfinderView;
import com.king.zxing.camera.FrontLightMode;

import java.util.List;

public class ScanActivity extends ScanBaseActivity {

    /**
     * Request code shared by all launchers; callers match it in onActivityResult to pick out the
     * scanned text.
     */
    public static final int REQUEST_CODE_SCAN = 910;

    public static void startActivity(BaseActivity activity) {
        // Passes an empty hint, which initHintTv treats as "keep the default label".
        startActivity(activity, "");
    }

    public static void startActivity(BaseActivity activity, String hintStr) {
        // The permission is requested before launching, so the activity itself assumes camera
        // access. On denial nothing starts, and only a toast is shown, plus the settings screen
        // when the denial is permanent.
        XXPermissions.with(activity).permission(Permission.CAMERA).request(new OnPermissionCallback() {
            @Override
            public void onGranted(List<String> permissions, boolean allGranted) {
                if (allGranted) {
                    Intent intent = new Intent(activity, ScanActivity.class);
                    intent.putExtra("hintStr", hintStr);
                    activity.startActivityForResult(intent, REQUEST_CODE_SCAN);
                    activity.overridePendingTransition(R.anim.in,R.anim.out);
                } else {
                    ToastUtil.getInstance().showToast("App扫码需要用到拍摄权限");
                }
            }

            @Override
            public void onDenied(List<String> permissions, boolean doNotAskAgain) {
                if (doNotAskAgain) {
                    ToastUtil.getInstance().showToast("被永久拒绝授权，请手动授予拍摄权限");
                    XXPermissions.startPermissionActivity(activity, permissions);
                } else {
                    ToastUtil.getInstance().showToast("App扫码需要用到拍摄权限");
                }
            }
        });
    }

    public static void startActivity(BaseFragment fragment) {
        startActivity(fragment, "");
    }

    /**
     * Fragment variant: the fragment calls startActivityForResult itself, so the result reaches
     * the fragment. The transition is applied on the activity returned by getSelfActivity.
     */
    public static void startActivity(BaseFragment fragment, String hintStr) {
        XXPermissions.with(fragment).permission(Permission.CAMERA).request(new OnPermissionCallback() {
            @Override
            public void onGranted(List<String> permissions, boolean allGranted) {
                if (allGranted) {
                    Intent intent = new Intent(fragment.getContext(), ScanActivity.class);
                    intent.putExtra("hintStr", hintStr);
                    fragment.startActivityForResult(intent, REQUEST_CODE_SCAN);
                    fragment.getSelfActivity().overridePendingTransition(R.anim.in,R.anim.out);
                } else {
                    ToastUtil.getInstance().showToast("App扫码需要用到拍摄权限");
                }
            }

            @Override
            public void onDenied(List<String> permissions, boolean doNotAskAgain) {
                if (doNotAskAgain) {
                    ToastUtil.getInstance().showToast("被永久拒绝授权，请手动授予拍摄权限");
                    XXPermissions.startPermissionActivity(fragment, permissions);
                } else {
                    ToastUtil.getInstance().showToast("App扫码需要用到拍摄权限");
                }
            }
        });
    }

    @Override
    public int getLayoutId() {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);//锁定竖屏
        return R.layout.midm_a_scan;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setBarHeight();

        // The scanner is configured directly in onCreate because the launchers open this screen
        // only after the permission is granted. continuousScan(false) means one result per launch.
        getCaptureHelper()
                .playBeep(true)//播放音频
                .vibrate(true)//震动
                .supportVerticalCode(true)//支持扫垂直的条码
                .frontLightMode(FrontLightMode.AUTO)//设置自动灯光模式
                .tooDarkLux(45f)//设置太黑阙值，在FrontLightMode.AUTO模式有效
                .brightEnoughLux(100f)//设置够亮阙值，在FrontLightMode.AUTO模式有效
                .continuousScan(false)//设置是否连扫
                .supportLuminanceInvert(true);//是否支持识别反色码（黑白反色的码）

        initHintTv();
    }

    /**
     * Leaves the label untouched when the extra is missing, null or empty. For example,
     * startActivity(activity) passes "", so the default text stays.
     */
    private void initHintTv() {
        Intent intent = getIntent();
        if(!intent.hasExtra("hintStr")) {
            return;
        }
        String hintStr = intent.getStringExtra("hintStr");
        if(hintStr == null || hintStr.isEmpty()) {
            return;
        }

        ViewfinderView viewfinderView = findViewById(R.id.viewfinderView);
        viewfinderView.setLabelText(hintStr);
    }

    @Override
    public boolean onResultCallback(String result) {
        // Any decoded text, including an empty one, is returned unchanged under the key text with
        // RESULT_OK, and the screen closes.
        Intent successIntent = new Intent();
        successIntent.putExtra("text", result);
        setResult(Activity.RESULT_OK, successIntent);
        finish();
        return true;
    }

    public void onClick(View view) {
        // Only the ivLeft view closes the screen; any other view routed here is ignored.
        if (view.getId() == R.id.ivLeft) {
            finish();
        }
    }

    @Override
    public void finish() {
        super.finish();
        // The transition is set right after super.finish(), so every close through finish() slides
        // out to the bottom.
        overridePendingTransition(R.anim.in, R.anim.slide_out_to_bottom);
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
