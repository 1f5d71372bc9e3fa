/*
 * Builds a read-only diagnostics screen that gathers runtime details and writes each into its own
 * TextView: the API root with stored cookie settings, network type, login mode, stored session
 * value, device and app version, edition and pack flags, bound warehouses and push target.
 * onCreate runs initView, initData and initListener in that order, since the later two write to
 * and attach to the views that initView looks up. The only control that changes state is a switch
 * that sets the global AppConfig.SHOW_DEBUG flag and starts or stops FloatActionController's monk
 * server. Tapping or long-pressing the session line copies its text to the clipboard.
 */
package com.tortarel.juhuotong.ui.mine.activity;

import android.content.pm.PackageInfo;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;

import com.talnoto.FloatActionController;
import com.talnoto.permission.FloatPermissionManager;
import com.tortarel.JustErp.lib.logic.BaseActivity;
import com.tortarel.JustErp.lib.logic.config.AppConfig;
import com.tortarel.JustErp.lib.logic.config.MapiConfig;
import com.tortarel.JustErp.lib.logic.storage.internet.okhttp.JustRequestUtil;
import com.tortarel.JustErp.lib.logic.util.CopyUtil;
import com.tortarel.JustErp.lib.utils.NetWifiUtils;
import com.tortarel.JustErp.lib.utils.StringUtil;
import com.tortarel.juhuotong.R;
import com.tortarel.juhuotong.SmallApp;
import com.tortarel.juhuotong.address.Lists;
import com.tortarel.juhuotong.warehouse.model.WareHouseEntity;

import java.util.ArrayList;

/**
 * 彩蛋
 */
public class EggActivity extends BaseActivity {

    private TextView mServerHostTv;
    private TextView mWifiTv;
    private TextView mLogintTypeTv;
    private TextView mSessionInfoTv;
    private TextView mDeviceInfoTv;
    private TextView mAppVersionInfoTv;
    private TextView mAdvancedEditionTv;
    private TextView mPackActivatedTv;

    private View mBindHouseInfoLine;
    private TextView mBindHouseInfoTv;
    private TextView mPushTv;
    private SwitchCompat debugSwith;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        barColor = "#ffffff";
        super.onCreate(savedInstanceState);
        setContentView(R.layout.egg_list_layout);
        initView();
        initData();
        initListener();
    }

    private void initView() {
        initTitleLayout("彩蛋信息");
        mServerHostTv = findViewById(R.id.server_host_tv);
        mWifiTv = findViewById(R.id.wifi_tv);
        mLogintTypeTv = findViewById(R.id.login_type_tv);
        mSessionInfoTv = findViewById(R.id.session_tv);
        mDeviceInfoTv = findViewById(R.id.device_tv);
        mAppVersionInfoTv = findViewById(R.id.app_info_tv);
        mAdvancedEditionTv = findViewById(R.id.advanced_edition_tv);
        mPackActivatedTv = findViewById(R.id.pack_activated_tv);
        mBindHouseInfoTv = findViewById(R.id.bind_warehouse_tv);
        mBindHouseInfoLine = findViewById(R.id.bind_warehouse_line);
        mPushTv = findViewById(R.id.tv_push);
        debugSwith = findViewById(R.id.setting_debug_window);
        // The switch starts from the current global flag, so it reflects a value set elsewhere or
        // on an earlier visit.
        debugSwith.setChecked(AppConfig.SHOW_DEBUG);
        debugSwith.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // The flag is written before the permission check, so it stays true even when the
                // server is not started below.
                AppConfig.SHOW_DEBUG = isChecked;
                if (isChecked) {
                    // applyFloatWindow is always evaluated first; the server then starts if it
                    // returned true, or regardless of it on API levels below 24 (N).
                    if (FloatPermissionManager.getInstance().applyFloatWindow(EggActivity.this) || Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
                        FloatActionController.getInstance().startMonkServer(EggActivity.this);
                    }
                } else {
                    FloatActionController.getInstance().stopMonkServer(EggActivity.this);
                }
            }
        });
    }

    private void initData() {
        String cookie_fw = mSp.getJustSetting("cookie_fw", "");
        String cookie_gi = mSp.getJustSetting("cookie_gi", "");
        // cookie_fw is always appended, even when empty, while cookie_gi is appended only when
        // non-empty; with root R, cookie_fw "a" and cookie_gi "" the text is "R | a".
        String str = MapiConfig.URL_ROOT + " | " + cookie_fw;
        if (StringUtil.isNotEmpty(cookie_gi)) {
            str = str + " | " + cookie_gi;
        }
        mServerHostTv.setText(str);
        mWifiTv.setText(NetWifiUtils.getNetWorkType());
        loginType();
        mSessionInfoTv.setText(mSp.getJustSetting("ReturnValue"));
        mDeviceInfoTv.setText(getHandSetInfo());
        try {
            // If the package lookup throws, the exception is swallowed and the version line keeps
            // whatever text it already had.
            PackageInfo packageInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
            mAppVersionInfoTv.setText("Android 聚货通 | V" + packageInfo.versionName);
        } catch (Exception e) {
        }

        mAdvancedEditionTv.setText(SmallApp.instance().getAdvancedEdition() ? "高阶版" : "专业版");
        mPackActivatedTv.setText(SmallApp.instance().getPackActivated() ? "是" : "否");
        // The warehouse row and its divider are shown only while the warehouse switch is open, and
        // are hidden together otherwise.
        if (SmallApp.instance().isWareHouseSwitchOpen()) {
            mBindHouseInfoTv.setVisibility(View.VISIBLE);
            mBindHouseInfoTv.setText(getBindWareHouseListStr());
            mBindHouseInfoLine.setVisibility(View.VISIBLE);
        } else {
            mBindHouseInfoTv.setVisibility(View.GONE);
            mBindHouseInfoLine.setVisibility(View.GONE);
        }
        String pushTarget = mSp.getJustSetting("push");
        // With no stored push target the TextView is left untouched rather than cleared.
        if (!StringUtil.isEmpty(pushTarget)) {
            mPushTv.setText(pushTarget);
        }
    }

    /**
     * Joins the names of the bound warehouses with " | ", or returns "暂无数据" when Lists.notEmpty
     * reports the list empty.
     */
    public String getBindWareHouseListStr() {
        ArrayList<WareHouseEntity> wareHouseList = SmallApp.instance().getBindWareHouseList();
        if (Lists.notEmpty(wareHouseList)) {
            int count = wareHouseList.size();
            StringBuilder stringBuilder = new StringBuilder("");
            for (int i = 0; i < count; i++) {
                WareHouseEntity wareHouseEntity = wareHouseList.get(i);
                if (wareHouseEntity != null) {
                    stringBuilder.append(wareHouseEntity.name);
                }
                // A separator follows every entry but the last, even a null one, so [A, null, B]
                // gives "A |  | B".
                if (i < count - 1) {
                    stringBuilder.append(" | ");
                }
            }
            return stringBuilder.toString();
        }
        return "暂无数据";
    }

    /**
     * Combines OS release, brand, model, the SDK string and JustRequestUtil's UUID into one " |
     * "-separated line.
     */
    private String getHandSetInfo() {
        return "系统版本:Android " + android.os.Build.VERSION.RELEASE + " | 手机品牌:" + android.os.Build.BRAND + " | 手机型号:" + android.os.Build.MODEL + " | SDK版本:" + android.os.Build.VERSION.SDK + " | 设备号:" + JustRequestUtil.UUID;
    }

    public void initListener() {
        mSessionInfoTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CopyUtil.copyToClipboard(EggActivity.this, mSessionInfoTv.getText().toString());
            }
        });
        mSessionInfoTv.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                CopyUtil.copyToClipboard(EggActivity.this, mSessionInfoTv.getText().toString());
                return false;
            }
        });
    }

    private void loginType() {
        String setting = mSp.getJustSetting("isAccountLoginMode");
        // Account login is the default: only a value equal to "false" ignoring case selects code
        // login, so "FALSE" gives 验证码登录 while an empty value or "no" gives 账号密码登录.
        boolean isAccountLogin = StringUtil.isEmpty(setting) || !setting.equalsIgnoreCase("false");
        if (isAccountLogin) {
            mLogintTypeTv.setText("账号密码登录");
        } else {
            mLogintTypeTv.setText("验证码登录");
        }
    }
}
