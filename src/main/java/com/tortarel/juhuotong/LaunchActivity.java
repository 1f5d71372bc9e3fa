/*
 * Launch screen that starts the app, sets up server and login state, then hands off to the login
 * page or the right home page. In onCreate it resets the billing singleton, picks the server root
 * URL from saved settings and may show a permission-tips panel. It then asks for storage
 * permission and reaches executeWorkFlow, guarded by hasExecute. The first run shows a four-page
 * intro gallery whose start button leads on; later runs go on after 100 ms. goToInfo finishes
 * Small setup, then a logged-in user passes through the global config, warehouse, role menu and
 * user menu requests before opening the home page, with retry counters or logout on failure.
 */
package com.tortarel.juhuotong;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.alibaba.fastjson.JSONObject;
import com.example.purchaselibrary.ui.PurchaseHomeActivity;
import com.tortarel.JustErp.lib.logic.config.AppConfig;
import com.tortarel.JustErp.lib.logic.config.MapiConfig;
import com.tortarel.JustErp.lib.logic.model.CallResponse;
import com.tortarel.JustErp.lib.logic.model.CompanyType;
import com.tortarel.JustErp.lib.logic.model.CookieDomain;
import com.tortarel.JustErp.lib.logic.model.erp.MenuModel;
import com.tortarel.JustErp.lib.logic.storage.internet.okhttp.JustRequestUtil;
import com.tortarel.JustErp.lib.logic.storage.internet.okhttp.NetHelper;
import com.tortarel.JustErp.lib.logic.storage.internet.okhttp.RequestCallBack;
import com.tortarel.JustErp.lib.logic.storage.sharedpreference.JustSP;
import com.tortarel.JustErp.lib.logic.storage.sqlitedb.HashHelp;
import com.tortarel.JustErp.lib.logic.util.PermissionsUtil;
import com.tortarel.JustErp.lib.logic.util.bar.BarUtils;
import com.tortarel.JustErp.lib.style.view.JhtDialog;
import com.tortarel.JustErp.lib.utils.ACache;
import com.tortarel.JustErp.lib.utils.DbHelper;
import com.tortarel.JustErp.lib.utils.StringUtil;
import com.tortarel.JustErp.lib.utils.ToastUtil;
import com.tortarel.common_base.base.JHTAPICallback;
import com.tortarel.jht.basemodule.utils.StatUtils;
import com.tortarel.juhuotong.globalconfig.model.GlobalConfig;
import com.tortarel.juhuotong.model.OnCommitListener;
import com.tortarel.juhuotong.model.OrderType;
import com.tortarel.juhuotong.receiver.MyGallery;
import com.tortarel.juhuotong.ui.BillingDataManager;
import com.tortarel.juhuotong.ui.ShopGroupManager;
import com.tortarel.juhuotong.ui.home.activity.MainActivity;
import com.tortarel.juhuotong.ui.home.activity.MainOldActivity;
import com.tortarel.juhuotong.ui.loginNew.LoginActivity;
import com.tortarel.juhuotong.ui.mine.PermissionTipsView;
import com.tortarel.juhuotong.util.GlobalConfigUtil;
import com.tortarel.juhuotong.util.LoginUtil;
import com.tortarel.juhuotong.util.UMengEvent;
import com.tortarel.juhuotong.warehouse.WarehouseUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import net.jaltador.small.Small;

import okhttp3.Response;

import org.xutils.ex.DbException;

/**
 * Holds the launch flow state; mSp is the shared settings store that almost every step reads or
 * writes, so it must be set in init before anything else uses it.
 */
public class LaunchActivity extends Activity {
    private MyGallery gallery;
    private View startBtn;
    private Dialog prosDialog;
    /**
     * Created when the activity is constructed, so its callbacks run on the main thread; onDestroy
     * removes everything posted to it.
     */
    private final Handler mHandle = new Handler();
    private List<View> views;
    /**
     * One indicator dot per intro page; index 0 to 3 matches the gallery position and the four
     * images built in initComponse.
     */
    private final View[] pointViews = new View[4];
    public JustSP mSp;
    /**
     * executeWorkFlow can be reached from the tips commit, the permission result and the denial
     * path, and this flag makes only the first call do anything.
     */
    private boolean hasExecute = false;
    private PermissionTipsView mPermissionTipsView;
    /**
     * Counts storage-permission denials; onRequestPermissionsResult asks again only while this
     * stays below 2.
     */
    int writePremissionTims = 0;
    /**
     * Kept as one instance so the delayed post can be removed by reference in onDestroy.
     */
    Runnable goToInfoRunnable = new Runnable() {
        @Override
        public void run() {
            goToInfo();
        }
    };
    /**
     * Counts failed LoadUserConfig calls; it is never reset, so the limit of three failures covers
     * every call made during this activity's life.
     */
    public int requestConfigErrorCount = 0;
    /**
     * Counts failed warehouse requests for the same three-attempt limit used by
     * requestWareHouseData.
     */
    private int requestWsmErrorCount = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // When the launcher brings an existing task forward, this instance is a duplicate, so it
        // closes at once and skips the whole flow.
        if ((getIntent().getFlags() & Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT) != 0) {
            finish();
            return;
        }
        // A MAIN/LAUNCHER intent arriving while this activity is not the task root means the app
        // is already running beneath it, so finishing returns the user to that task instead of
        // restarting.
        if (!isTaskRoot()) {
            Intent mainIntent = getIntent();
            String action = mainIntent.getAction();
            if (mainIntent.hasCategory(Intent.CATEGORY_LAUNCHER) && action != null && action.equals(Intent.ACTION_MAIN)) {
                finish();
                return;
            }
        }
        setContentView(R.layout.activity_welcome);
        init();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reapplies the saved cookies to the WebView cookie store each time the screen returns
        // while a user is logged in.
        if (mSp.isLogin()) {
            initCookie();
        }
    }

    private void init() {
        // Puts the billing singleton back to a sale-order start, with both current and last order
        // type, before any other screen reads it.
        BillingDataManager.getInstance().orderType = OrderType.SALE_ORDER;
        BillingDataManager.getInstance().lastOrderType = OrderType.SALE_ORDER;
        BillingDataManager.getInstance().resetGlobalAndWarehouse();
        BillingDataManager.getInstance().destory();
        BillingDataManager.getInstance().resetOrderPropertieModels();
        BarUtils.setStatusBar(this, false, false);
        mSp = JustSP.getInstance();
        // Must run after mSp is set, because it reads the test flag and the saved URLs from it.
        setSerUrl();
        initComponse();
        // The Small context is pre-set only when isFirstSetUp reports a first setup; the full
        // Small.setUp happens later in goToInfo.
        if (Small.isFirstSetUp()) {
            // 1.需要为SDK设置运行环境（ApplicationContext）
            Small.preSetUp(getApplication());
        }
        // An empty isLoadedPermissionTip setting shows the tips panel, and the permission check
        // then waits for its commit; otherwise the check runs straight away.
        if (StringUtil.isEmpty(mSp.getJustSetting("isLoadedPermissionTip"))) {
            mPermissionTipsView.setVisibility(View.VISIBLE);
            mPermissionTipsView.setOnCommitListener(new OnCommitListener() {
                @Override
                public void onCommit(Object data, String msg) {
                    if (PermissionsUtil.checkWritePermission(LaunchActivity.this)) {
                        executeWorkFlow();
                    } else {
                        PermissionsUtil.requestWritePremission(LaunchActivity.this);
                    }
                }
            });
        } else {
            if (PermissionsUtil.checkWritePermission(LaunchActivity.this)) {
                executeWorkFlow();
            } else {
                PermissionsUtil.requestWritePremission(LaunchActivity.this);
            }
        }
    }

    private void executeWorkFlow() {
        if (hasExecute) {
            return;
        }
        hasExecute = true;
        // The first launch shows the intro gallery and stores the flag at once, so later launches
        // skip it; leaving the gallery needs the start button on the last page.
        if (StringUtil.isEmpty(mSp.getJustSetting("isLoadedStartAnimation"))) {
            gallery.setVisibility(View.VISIBLE);
            setAdapter();
            mSp.addJustSetting("isLoadedStartAnimation", "true");
            findViewById(R.id.imgWel).setVisibility(View.GONE);
            findViewById(R.id.layout_points).setVisibility(View.VISIBLE);
        } else {
            // Later launches skip the intro and run goToInfo after 100 ms through the handler.
            mHandle.postDelayed(goToInfoRunnable, 100);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String[] permissions, int[] grantResults) {
        // Only the storage request is handled. After the first denial the permission is requested
        // again with a toast. From the second denial on (writePremissionTims reaches 2), the flow
        // continues without the permission.
        if (requestCode == PermissionsUtil.REQUEST_EXTERNAL_STORAGE) {
            if (grantResults.length > 0) {
                if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    executeWorkFlow();
                } else {
                    writePremissionTims++;
                    if (writePremissionTims < 2) {
                        PermissionsUtil.requestWritePremission(LaunchActivity.this);
                        Toast.makeText(this, "为保证程序正常使用，请允许！", Toast.LENGTH_LONG).show();
                    } else {
                        executeWorkFlow();
                    }
                }
            } else {
                // An interrupted request (no results) goes on as before.
                executeWorkFlow();
            }
        }
    }

    private void initComponse() {
        mPermissionTipsView = findViewById(R.id.permission_tip_view);
        gallery = findViewById(R.id.view_pager);
        views = new ArrayList<>();
        // Exactly four images, matching the four dots and the position == 3 check that shows the
        // start button.
        int[] imgs = {R.drawable.logo_start1, R.drawable.logo_start2, R.drawable.logo_start3, R.drawable.logo_start4};
        for (int i : imgs) {
            ImageView iv = new ImageView(this);
            iv.setImageDrawable(getResources().getDrawable(i));
            iv.setLayoutParams(new Gallery.LayoutParams(Gallery.LayoutParams.MATCH_PARENT, Gallery.LayoutParams.MATCH_PARENT));
            iv.setScaleType(ImageView.ScaleType.CENTER_CROP);
            views.add(iv);
        }
        startBtn = findViewById(R.id.start_to_home);
        startBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The start button runs the same delayed goToInfo as a later launch, covers the
                // gallery with start_back_view and shows the loading dialog while setup runs.
                mHandle.postDelayed(goToInfoRunnable, 100);
                findViewById(R.id.start_back_view).setVisibility(View.VISIBLE);
                startLoading();
            }
        });
        pointViews[0] = findViewById(R.id.point0);
        pointViews[1] = findViewById(R.id.point1);
        pointViews[2] = findViewById(R.id.point2);
        pointViews[3] = findViewById(R.id.point3);
    }

    private void goToInfo() {
        // Everything after launch waits for Small.setUp to report completion; the listener decides
        // between logout, the config chain and the login page.
        Small.setUp(this, new Small.OnCompleteListener() {
            @Override
            public void onComplete() {
                StatUtils.instance.onAppLaunch(MapiConfig.URL_ROOT);
                // A saved isTestLogin flag forces a logout on every launch, before the login state
                // is checked.
                if (mSp.getJustSettingBoolean("isTestLogin", false)) {
                    logout();
                    return;
                }
                if (mSp.isLogin()) {
                    // A logged-in user starts the chain requestGlobalConfig, then
                    // requestWareHouseData, getRoleMenu, getUserMenu and gotoMainActivity, each
                    // step started from the previous one's callback.
                    requestGlobalConfig();
                } else {
                    startActivity(new Intent(LaunchActivity.this, LoginActivity.class));
                    finish();
                }
            }
        });
    }

    @Override
    protected void onDestroy() {
        // Dismisses the loading dialog and drops any pending delayed goToInfo, so it cannot run
        // after the activity is gone.
        stopLoading();
        mHandle.removeCallbacks(goToInfoRunnable);
        mHandle.removeCallbacksAndMessages(null);
        super.onDestroy();

    }

    /**
     * Sets the static MapiConfig URLs that later requests and initCookie read, so it must run
     * before any request is sent.
     */
    public void setSerUrl() {
        MapiConfig.isTest(mSp.getIsTest());
        if (mSp.getIsTest()) {
            String ip_text = mSp.getJustSetting("test_ip");
            if (ip_text.equals("") || ip_text.contains("http")) {
                MapiConfig.URL_ROOT_TEST = ip_text;
            } else {
                MapiConfig.URL_ROOT_TEST = StringUtil.urlPlusHttp(ip_text);
            }
            MapiConfig.URL_ROOT = MapiConfig.URL_ROOT_TEST;
        } else {
            // Outside test mode, the saved URL_ROOT setting, or URL_HOME when that is empty, is
            // the value both URL_ROOT and URL_ROOT_PUBLIC hold when the method returns.
            String lastGIURL = mSp.getJustSetting("LAST_UPDATE_GI_URL");
            if (StringUtil.isEmpty(lastGIURL)) {
                MapiConfig.URL_ROOT = MapiConfig.URL_ROOT_PUBLIC;
            } else {
                MapiConfig.URL_ROOT = lastGIURL;
                MapiConfig.URL_ROOT_PUBLIC = lastGIURL;
            }
            String lastServerUrl = mSp.getJustSetting("URL_ROOT");
            if (StringUtil.isEmpty(lastServerUrl)) {
                lastServerUrl = MapiConfig.URL_HOME;
            }
            MapiConfig.URL_ROOT = lastServerUrl;
            MapiConfig.URL_ROOT_PUBLIC = lastServerUrl;
        }
    }

    /**
     * Page 3, the last of four, is the only one that shows the start button; every selection also
     * moves the highlighted dot.
     */
    private void setAdapter() {
        gallery.setAdapter(new ImageAdapter());
        gallery.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view,
                                       int position, long l) {
                if (position == 3) {
                    startBtn.setVisibility(View.VISIBLE);
                } else {
                    startBtn.setVisibility(View.INVISIBLE);
                }
                setPoint(position);
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });
    }

    /**
     * Positions above 3 are ignored; otherwise all four dots turn gray and then the selected one
     * turns blue, e.g. which = 2 highlights point2 only.
     */
    private void setPoint(final int which) {
        if (which > 3) {
            return;
        }
        for (int i = 0; i < 4; i++) {
            pointViews[i].setBackgroundResource(R.drawable.oval_gray);
        }
        pointViews[which].setBackgroundResource(R.drawable.oval_blue);
    }

    /**
     * Builds a full-size dialog from the loading_dialog layout with an animated progress drawable;
     * the caller shows it.
     */
    public Dialog createLoadingDialog(Context context) {
        View v = LayoutInflater.from(context).inflate(R.layout.loading_dialog, null);// 得到加载view
        LinearLayout layout = v.findViewById(R.id.dialog_view);// 加载布局
        Dialog loadingDialog = new Dialog(context, R.style.loading_dialog);// 创建自定义样式dialog
        loadingDialog.setCancelable(false);// 不可以用“返回键”取消
        loadingDialog.setContentView(layout, new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT));// 设置布局
        ProgressBar pro = v.findViewById(R.id.progress);
        pro.setIndeterminateDrawable(context.getResources().getDrawable(
                R.drawable.loading_animation_water));
        return loadingDialog;
    }

    public void startLoading() {
        try {
            if (prosDialog != null) {
                // Any earlier dialog is dismissed first so only one loading dialog is shown at a
                // time.
                prosDialog.dismiss();
            }
            prosDialog = createLoadingDialog(this);
            prosDialog.setCanceledOnTouchOutside(false);
            // Overrides the non-cancelable setting made in createLoadingDialog, so the back key
            // can close this dialog but touches outside cannot.
            prosDialog.setCancelable(true);
            prosDialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void stopLoading() {
        try {
            // Dismisses only a dialog that is showing; exceptions, for example when the window is
            // already gone, are printed and ignored.
            if (prosDialog != null && prosDialog.isShowing()) {
                prosDialog.dismiss();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 获取所有菜单，用于显示权限
     */
    private void getRoleMenu() {
        // Requests the full role menu list with argument 0; the result must land in mSp.MenuModels
        // before getUserMenu runs, since that method iterates it.
        List<Object> pars = new ArrayList<>();
        pars.add(0);
        JustRequestUtil.post("/jht/webapi/user.aspx#isAllowReturnValue=true", "LoadScRoleMenu", pars,
                new RequestCallBack<ArrayList<MenuModel>>() {
                    @Override
                    public void onSuccess(ArrayList<MenuModel> data,
                                          String msg) {
                        mSp.MenuModels = data;
                        getUserMenu();
                    }

                    @Override
                    public void onFailure(int errcode, String msg) {
                        // Any failure here ends the session through logout, so the user never
                        // reaches the home page without a menu list.
                        logout();
                    }
                });
    }

    /**
     * 获取用户的权限 用户可以拥有操作，用户禁止的菜单
     */
    private void getUserMenu() {
        List<Object> pars = new ArrayList<>();
        pars.add(mSp.getUserID());
        JustRequestUtil.post("/jht/webapi/user.aspx#isAllowReturnValue=true", "LoadUserMenu", pars,
                new RequestCallBack<JSONObject>() {
                    @Override
                    public void onSuccess(JSONObject data, String msg) {
                        // Missing or null open and close keys leave empty lists, so no menu
                        // changes through them.
                        List<String> open = new ArrayList<>();
                        List<String> close = new ArrayList<>();
                        if (data.containsKey("open") && data.get("open") != null) {
                            open = data.getJSONArray("open").toJavaList(String.class);
                        }
                        if (data.containsKey("close") && data.get("close") != null) {
                            close = data.getJSONArray("close").toJavaList(String.class);
                        }
                        // Checked in order for each menu: the two named stock-in edit and void
                        // entries become pack-activated when packs are active; an id in open
                        // grants access unless pack-activated; an id in close, or a pack-activated
                        // entry, is denied; an id in neither keeps its current value. Ids are
                        // compared as strings, so menu_id 7 matches "7".
                        for (MenuModel model : mSp.MenuModels) {
                            if ((TextUtils.equals(model.name, "@单据-入库单-修改订单") || TextUtils.equals(model.name, "@单据-入库单-作废订单"))
                                    && BillingDataManager.getInstance().getPackActivated()) {
                                model.isPackActivated = true;
                            }
                            if (open.contains(model.menu_id + "") && !model.isPackActivated) {
                                model.has = true;
                            } else if (close.contains(model.menu_id + "") || model.isPackActivated) {
                                model.has = false;
                            }
                        }
                        // The updated list is saved as JSON under MENUMODELS before leaving, so
                        // later screens can read the permissions.
                        mSp.addJustSetting(JustSP.MENUMODELS, JSONObject.toJSONString(mSp.MenuModels));
                        gotoMainActivity();
                    }

                    @Override
                    public void onFailure(int errcode, String msg) {
                        logout();
                    }
                });
    }

    /**
     * Suppliers go to MainActivity, or MainOldActivity when isNewVersion is stored false (default
     * true); every other company type goes to PurchaseHomeActivity.
     */
    private void gotoMainActivity() {
        Intent in = new Intent();
        if (mSp.getCompanyType() == CompanyType.SUPPLIER) {
            if (mSp.getJustSettingBoolean("isNewVersion", true)) {
                in.setClass(this, MainActivity.class);
            } else {
                in.setClass(this, MainOldActivity.class);
            }
        } else {
            in.setClass(this, PurchaseHomeActivity.class);
        }
        startActivity(in);
        finish();
    }

    /**
     * 获取全局配置
     */
    public void requestGlobalConfig() {
        List<Object> pars = new ArrayList<>();
        // The only argument is an empty fastjson object serialized to "{}".
        pars.add(new JSONObject().toJSONString());
        NetHelper.post("/jht/webapi/user.aspx#isAllowReturnValue=true", "LoadUserConfig", pars, new RequestCallBack<GlobalConfig>() {
            @Override
            public void onSuccess(GlobalConfig data, String msg) {
                // A useCustomer config blocks this client: the download dialog is shown and
                // LoginUtil.logout clears the session, while the activity stays open until the
                // dialog button is pressed.
                if (data.useCustomer) {
                    showForbidUserDialog(data.useCustomerTip, data.downloadUrl);
                    LoginUtil.logout();
                } else {
                    GlobalConfigUtil.setGlobalConfigSuccess(data);
                    // The warehouse request continues the chain toward the home page, while the
                    // shop group request is fired on its own and is not awaited.
                    requestWareHouseData();
                    ShopGroupManager.getInstance().getBindJhtShops();
                }
            }

            @Override
            public void onFailure(int errcode, String msg) {
                // Three attempts in total: failures 1 and 2 retry at once, failure 3 logs out.
                requestConfigErrorCount++;
                if (requestConfigErrorCount < 3) {
                    requestGlobalConfig();
                } else {
                    logout();
                }
            }
        });
    }

    private void showForbidUserDialog(String message, String url) {
        // The dialog has no close button, so the only way out is the button that opens the given
        // URL in a viewer and finishes this activity.
        new JhtDialog(LaunchActivity.this).setType(JhtDialog.TYPE.TIP)
                .setContent(message)
                .setOnSureClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent();
                        intent.setAction(Intent.ACTION_VIEW);
                        Uri content_url = Uri.parse(url);
                        intent.setData(content_url);
                        startActivity(intent);
                        finish();
                    }
                }).hideCloseBtn().setSureText("去下载").show();
    }

    public void requestWareHouseData() {
        WarehouseUtils.requestWareHouseData(new JHTAPICallback() {
            @Override
            public void onSuccess(Object data, String msg) {
                getRoleMenu();
            }

            @Override
            public void onFailed(int code, String msg) {
                // Every failure is reported as an analytics event before the retry decision.
                UMengEvent.addGetWmsErrorEvent(LaunchActivity.this, "LaunchActivity", msg);
                requestWsmErrorCount++;
                // Unlike the config request, a warehouse failure does not block entry: after the
                // third failure the chain goes on to getRoleMenu anyway.
                if (requestWsmErrorCount < 3) {
                    requestWareHouseData();
                } else {
                    getRoleMenu();
                }
            }
        });
    }

    /**
     * 使用保存的密码重新获取 Cookie
     */
    private void getLoginInfo() {
        // Logs in again with the stored account name and password; setReturnResponse(true) makes
        // the callback receive the raw okhttp Response, so the cookies and the body can be read
        // here.
        List<Object> pars = new ArrayList<>();
        String acc_text = mSp.getJustSetting("login_name_text");
        String pwd_text = mSp.getJustSetting("login_pwd_text");
        pars.add(acc_text);
        pars.add(pwd_text);
        JustRequestUtil.post("/app/user/login.aspx", "Login", pars, new RequestCallBack<Response>() {
            @Override
            public void onSuccess(Response data, String msg) {
                try {
                    // Set-Cookie headers are read and stored before the body, so the WebView gets
                    // fresh cookies even if the body turns out to be an error.
                    List<CookieDomain> domains = initDomains(data);
                    saveDomains(domains);
                    initCookie();
                    Log.d("getLoginInfo", "11111");
                    // An okhttp body can be read only once, so this single string is the only copy
                    // parsed below.
                    String json = data.body().string();
                    // A leading "0|" is stripped before parsing, e.g. "0|{...}" becomes "{...}";
                    // any other text is parsed as it is.
                    json = json.startsWith("0|") ? json.substring(2, json.length()) : json;
                    CallResponse response = JSONObject.parseObject(json, CallResponse.class);
                    if (response != null) {
                        String returnValue = (String) response.ReturnValue;
                        // A non-empty ReturnValue counts as success: it is stored, the config
                        // chain starts and the roles are read from the same JSON.
                        if (StringUtil.isNotEmpty(returnValue)) {
                            Log.d("getLoginInfo", "2222");
                            mSp.addJustSetting("ReturnValue", returnValue);
                            requestGlobalConfig();
                            setUserJuse(returnValue);
                        } else {
                            String message;
                            // The message shown falls back from Message to ExceptionMessage to a
                            // fixed default text.
                            if (StringUtil.isEmpty(response.Message)) {
                                message = response.ExceptionMessage;
                            } else {
                                message = response.Message;
                            }
                            if (StringUtil.isEmpty(message)) {
                                message = "数据异常，请稍后再试";
                            }
                            logout();
                            ToastUtil.show(LaunchActivity.this, message);
                        }
                    } else {
                        ToastUtil.show(LaunchActivity.this, "数据异常，请稍后再试");
                        logout();
                    }
                } catch (Exception e) {
                }
            }

            @Override
            public void onFailure(int errcode, String msg) {
                logout();
            }
        }.setReturnResponse(true));
    }


    /**
     * Clears every WebView cookie, then sets each saved Set-Cookie string against the current
     * URL_ROOT, plus owner_co_id when one is saved; with no saved rows the store is simply left
     * empty.
     */
    public void initCookie() {
        try {
            List<CookieDomain> domains = DbHelper.getDb().findAll(CookieDomain.class);
            CookieSyncManager.createInstance(this);
            CookieSyncManager.getInstance().startSync();
            CookieManager.getInstance().setAcceptCookie(true);
            CookieManager.getInstance().removeSessionCookie();
            CookieManager.getInstance().removeAllCookie();
            if (domains != null && domains.size() > 0) {
                for (CookieDomain domain : domains) {
                    CookieManager.getInstance().setCookie(MapiConfig.URL_ROOT, domain.getValue());
                }
                String ownerCoId = mSp.getJustSetting("owner_co_id", "");
                if (!StringUtil.isEmpty(ownerCoId)) {
                    CookieManager.getInstance().setCookie(MapiConfig.URL_ROOT, "owner_co_id=" + ownerCoId);
                }
            }
            // Before Lollipop, cookies are written out through CookieSyncManager.sync; from
            // Lollipop on, CookieManager.flush does it.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                CookieSyncManager.getInstance().sync();
            } else {
                CookieManager.getInstance().flush();
            }
        } catch (DbException e) {
            e.printStackTrace();
        }
    }

    private void saveDomains(List<CookieDomain> domains) {
        try {
            // Deletes the old rows before saving, so the table holds only the cookies from the
            // latest login.
            DbHelper.getDb().delete(CookieDomain.class);
            DbHelper.getDb().save(domains);

        } catch (DbException e) {
            e.printStackTrace();
        }
    }

    private List<CookieDomain> initDomains(Response data) {
        List<CookieDomain> domains = new ArrayList<>();

        // Each Set-Cookie header becomes one CookieDomain that holds the whole header value,
        // attributes included, which initCookie later passes to setCookie unchanged.
        List<String> cookies = data.headers("Set-Cookie");

        for (String cookie : cookies) {
            CookieDomain domain = new CookieDomain();
            domain.setValue(cookie);
            Boolean errorTag = false;
            String[] cookieParts = cookie.trim().split(";");
            if (cookieParts[0].startsWith("u_pwd_valid")) {
                errorTag = cookieParts[0].split("=", -1)[1].equals("0");
            }
            domains.add(domain);
        }

        return domains;
    }

    private void setUserJuse(String data) {
        boolean isManager = false;
        boolean isWeihuyuan = false;

        // Reads the comma-separated role ids in u_r, e.g. "11,15" makes isManager true and
        // isWeihuyuan false.
        JSONObject json = JSONObject.parseObject(data);
        if (json.containsKey("u_r")) {
            String roles = json.getString("u_r");
            if (!StringUtil.isEmpty(roles)) {
                List<String> roleID;
                roleID = StringUtil.stringToList(roles, ",");
                isManager = roleID.contains("11");//11为管理员
                isWeihuyuan = roleID.contains("12");
            } else {
                // A missing or empty u_r shows a confirm dialog that finishes the activity, and
                // both flags are still saved as false below.
                JhtDialog.showTipConfirmNoCloseBtn(this, "当前账号没有设置角色，请联系管理员设置", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        finish();
                    }
                });
            }
        } else {
            JhtDialog.showTipConfirmNoCloseBtn(this,"当前账号没有设置角色，请联系管理员设置",new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });
        }
        BillingDataManager.getInstance().setManagerRole(isManager);
        mSp.addJustSettingBoolean("isWeihuyuan", isWeihuyuan);
    }

    /**
     * 登录过期，清除所有缓存并返回登录页
     */
    private void logout() {
        // finish() only marks the activity to close, so the cleanup and the start of LoginActivity
        // below still run on this instance.
        com.tortarel.JustErp.lib.utils.com.ToastUtil.getInstance().showToast("登录过期，请重新登录");
        finish();

        Set<String> keys = AppConfig.map.keySet();
        HashHelp help = new HashHelp(this);
        if (keys != null) {
            // Clears the in-memory AppConfig map and the HashHelp store together, then the
            // settings, the ACache and the saved cookie table.
            AppConfig.map.clear();
            help.removeAll();
        }
        mSp.removeJustSetting("COMPETENCE_IS_FLAG");
        mSp.setPrintingSetting("");
        AppConfig.DB2Map = false;
        mSp.loginOut();
        mSp.cleanUser();
        ACache.get(this).clear();
        try {
            DbHelper.getDb().delete(CookieDomain.class);
            AppConfig.map.clear();
            CookieSyncManager.createInstance(LaunchActivity.this);
            CookieManager cookieManager = CookieManager.getInstance();
            cookieManager.setAcceptCookie(true);
            // Only session cookies are removed here; the cookie table rows deleted above keep
            // initCookie from restoring the old ones.
            cookieManager.removeSessionCookie();
            CookieSyncManager.getInstance().sync();
        } catch (DbException e) {
            e.printStackTrace();
        }
        Intent in = new Intent();
        in.setClass(this, LoginActivity.class);
        startActivity(in);
        // Opens the login page with a bottom-to-top transition.
        overridePendingTransition(
                R.anim.anim_from_bottom,
                R.anim.anim_to_top);
    }

    /**
     * Serves the prebuilt image views by position; convertView is ignored, so each page is always
     * the same ImageView instance, and getItem returns the position itself.
     */
    public class ImageAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return views.size();
        }

        @Override
        public Object getItem(int i) {
            return i;
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(int i, View convertView, ViewGroup viewGroup) {
            return views.get(i);
        }

    }


}
