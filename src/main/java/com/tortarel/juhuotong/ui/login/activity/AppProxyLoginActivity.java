/*
 * Runs a proxy login from a company number and a login id, then loads what the home screen needs
 * before opening it. A click checks both fields and posts ProxyLogin; the raw response's
 * Set-Cookie headers are stored and parsed into user info, and the JSON body's ReturnValue sets
 * the login flag, the app list and the role flags. When the account has roles, a callback chain
 * follows: full config, warehouse data, role menus, then user menus, each started from the
 * previous step's callback. The last step posts runGo, which resets order state, closes all
 * activities and opens a home screen chosen by company type. Steps share state through mSp and the
 * singleton managers.
 */
package com.tortarel.juhuotong.ui.login.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.alibaba.fastjson.JSONObject;
import com.example.purchaselibrary.ui.PurchaseHomeActivity;
import com.tortarel.JustErp.lib.logic.BaseActivity;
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
import com.tortarel.JustErp.lib.logic.util.CookieUtil;
import com.tortarel.JustErp.lib.logic.util.DialogJst;
import com.tortarel.JustErp.lib.style.view.JhtDialog;
import com.tortarel.JustErp.lib.utils.DbHelper;
import com.tortarel.JustErp.lib.utils.StringUtil;
import com.tortarel.JustErp.lib.utils.ToastUtil;
import com.tortarel.common_base.base.JHTAPICallback;
import com.tortarel.juhuotong.R;
import com.tortarel.juhuotong.SmallApp;
import com.tortarel.juhuotong.globalconfig.model.GlobalConfig;
import com.tortarel.juhuotong.model.OrderType;
import com.tortarel.juhuotong.model.sku.ProductModel;
import com.tortarel.juhuotong.ui.BillingDataManager;
import com.tortarel.juhuotong.ui.ShopGroupManager;
import com.tortarel.juhuotong.ui.factory.FactoryDataManager;
import com.tortarel.juhuotong.ui.home.activity.MainActivity;
import com.tortarel.juhuotong.ui.home.activity.MainOldActivity;
import com.tortarel.juhuotong.ui.setting.model.bean.DistributorModel;
import com.tortarel.juhuotong.util.GlobalConfigUtil;
import com.tortarel.juhuotong.warehouse.WarehouseUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Response;

import org.xutils.ex.DbException;

public class AppProxyLoginActivity extends BaseActivity {
    /**
     * Bound in initComponse; the two edit fields are read on each login attempt, and loginBtn is
     * compared by identity in btnClick.
     */
    private EditText loginIdEdit;
    private EditText coIdEdit;
    private View loginBtn;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before initComponse, because findViewById returns views only from
        // the current content view.
        setContentView(R.layout.activity_proxy_login);
        setBarHeight();
        initComponse();
    }

    private void initComponse() {
        setWhiteBarColor();
        initTitleLayout("代理登录");
        // 公司ID
        coIdEdit = (EditText) findViewById(R.id.ed_co_id);
        //姓名
        loginIdEdit = (EditText) findViewById(R.id.ed_co_account);
        //登录按钮
        loginBtn = findViewById(R.id.btn_login);

        // The only click path into the login chain.
        loginBtn.setOnClickListener(btnClick);
    }

    View.OnClickListener btnClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Only the login button starts a request; playEnd runs before loginPost on each click.
            if (v == loginBtn) {
                playEnd();
                loginPost();
            }
        }
    };

    /**
     * Reads u_apps from the parsed ReturnValue JSON, not from the cookie, and gives it to
     * FactoryDataManager even when empty.
     */
    private void set_u_apps(JSONObject data) {
        String u_apps = "";
        if (data != null && data.containsKey("u_apps")) {
            u_apps = data.getString("u_apps");
        }
        FactoryDataManager.getInstance().setAppProperty(u_apps);

        boolean isJhtVersion = false;

        // Items are compared whole after a comma split, so "3,15,20" sets isJhtVersion to true,
        // while "150" leaves it false. The flag is written on every call, which clears a value
        // left by an earlier login.
        if (StringUtil.isNotEmpty(u_apps)) {
            String[] apps = u_apps.split(",");
            // apps中是否包含15 这个产品
            if (apps != null && apps.length > 0) {
                for (int i = 0; i < apps.length; i++) {
                    if (TextUtils.equals(apps[i], "15")) {
                        isJhtVersion = true;
                        break;
                    }
                }
            }
        }
        mSp.addJustSettingBoolean("isJhtVersion", isJhtVersion);
    }

    /**
     * 验证密码时返回的数据
     *
     * @param res
     */
    private void handlerPwdSafeLevel(CallResponse res) {
        if (res == null) return;
        // ReturnValue is stored as raw text under "ReturnValue" before parsing, so the setting is
        // written even when parsing yields no object.
        String json = (String) res.ReturnValue;
        mSp.addJustSetting("ReturnValue", json);
        JSONObject returnJson = JSONObject.parseObject(json);

        // A parsed object counts as a successful login. set_u_apps and setUserJuse then read the
        // same JSON, and setUserJuse starts the config and menu chain.
        if (returnJson != null) {

            mSp.updateLoginFlag();//设置已登录
            set_u_apps(returnJson);
            setUserJuse(json);
        } else {
            DialogJst.stopLoading();

            // 错误信息提示
            if (!StringUtil.isEmpty(res.Message)) {
                ToastUtil.show(this, res.Message);
            }
        }
    }


    /**
     * 登录请求
     */
    private void loginPost() {
        resetLoginInfo();

        // The company number and the login id are sent as coid and loginid.
        String coId = coIdEdit.getText().toString();
        String loginId = loginIdEdit.getText().toString();

        //隐藏软件键盘
        InputMethodManager imm = (InputMethodManager) getSystemService(
                INPUT_METHOD_SERVICE);
        // The keyboard is hidden before validation, so it closes even when a field is empty. Only
        // the first failing check is reported, company number first.
        imm.hideSoftInputFromWindow(loginIdEdit.getWindowToken(), 0);
        if (StringUtil.isEmpty(coId)) {
            showToast("公司号不能为空");
            return;
        }
        if (StringUtil.isEmpty(loginId)) {
            showToast("账号或用户名不能为空");
            return;
        }

        getLoginInfo(coId, loginId);

    }

    private void getLoginInfo(final String coId, String loginId) {
        //代理登录
        JSONObject jsonPara = new JSONObject();
        jsonPara.put("coid", coId);
        jsonPara.put("loginid", loginId);

        List<Object> list = new ArrayList<>();
        // The server takes one parameter: the JSON object serialized to a string.
        list.add(jsonPara.toJSONString());

        // The loading dialog opened here is closed by whichever later step ends the chain: an
        // error branch, or getUserMenu after the menus load.
        DialogJst.startLoading(this);
        JustRequestUtil.post("/Jht/webapi/user.aspx", "ProxyLogin", list,
                new RequestCallBack<Response>() {
                    @Override
                    public void onSuccess(Response data, String reason) {
                        try {
                            // Set before the body is parsed, so it is written even if the body
                            // then turns out to be invalid.
                            mSp.addJustSetting("isAccountLoginMode", "true");

                            // Cookies are stored and parsed before the body is read. saveUsername
                            // fills the user info and URL_ROOT that the later requests depend on.
                            List<CookieDomain> domains = initDomains(data);
                            saveDomains(domains);
                            saveUsername(domains);
                            initCookie();


                            //缓存中保存的登录名
                            String name_text = mSp.getJustSetting("login_name_text");
                            //缓存中保存的密码
                            String pwd_text = mSp.getJustSetting("login_pwd_text");

                            // The cached login name is compared with the company number just
                            // entered. When they differ, the previous account's user cache,
                            // product rows and distributor rows are deleted so that none of its
                            // data appears for the new account.
                            if (!name_text.equals(coId)) {//账号发生了改变
                                mSp.clearLastUserCache();//清除账号缓存数据
                                DbHelper.getDb().delete(ProductModel.class);//清除商品缓存数据
                                DbHelper.getDb().delete(DistributorModel.class);//清除分销商缓存数据
                            }
                            mSp.addJustSetting("proName", name_text);//缓存登录名
                            mSp.addJustSetting("proPwd", pwd_text);//缓存密码


                            // The body can be read only once. An IOException here goes to the
                            // catch below, which closes the loading dialog.
                            String responseStr = data.body().string();

                            if (responseStr.startsWith("0|")) {//去掉前面那个0，否被解析错误
                                // For example, "0|{...}" becomes "{...}", so the JSON check and
                                // parse that follow see only the object.
                                responseStr = responseStr.substring(2, responseStr.length());
                            }

                            //判断返回值是否是json格式
                            if (!StringUtil.isJson(responseStr)) {
                                DialogJst.stopLoading();
                                ToastUtil.show(AppProxyLoginActivity.this, "数据异常，请稍后再试");
                                return;
                            }

                            CallResponse res = JSONObject.parseObject(responseStr, CallResponse.class);
                            if (res != null) {
                                String json = (String) res.ReturnValue;
                                // An empty ReturnValue means failure. The message shown is Message
                                // if present, otherwise ExceptionMessage, otherwise the generic
                                // text.
                                if (StringUtil.isEmpty(json)) {

                                    if (StringUtil.isEmpty(res.Message)) {
                                        json = res.ExceptionMessage;
                                    } else {
                                        json = res.Message;
                                    }

                                    json = StringUtil.isEmpty(json) ? "数据异常，请稍后再试" : json;

                                    DialogJst.stopLoading();
                                    ToastUtil.show(AppProxyLoginActivity.this, json);
                                } else {
                                    handlerPwdSafeLevel(res);
                                }

                            }

                        } catch (IOException e) {
                            e.printStackTrace();
                            DialogJst.stopLoading();
                        }
                    }

                    @Override
                    public void onFailure(int code, String message) {
                        JhtDialog.showError(AppProxyLoginActivity.this, message);
                        DialogJst.stopLoading();
                    }
                }.setReturnResponse(true));
    }

    /**
     * Roles come from "u_r" as a comma-separated list. "11" sets the manager role in
     * BillingDataManager and "12" sets the isWeihuyuan setting. Both default to false.
     */
    private void setUserJuse(String returnValue) {
        // u_r中取处juse
        JSONObject json = JSONObject.parseObject(returnValue);
        boolean ismanager = false;
        boolean iscustomerService = false;
        if (json.containsKey("u_r")) {
            String roles = json.getString("u_r");
            if (!StringUtil.isEmpty(roles)) {
                // The config request is started only when roles are present, and the rest of the
                // login chain hangs off it.
                requestGlobalConfig();
                List<String> roleList = StringUtil.stringToList(roles, ",");
                //判断是否是管理员
                ismanager = roleList.contains("11");
                //判断是否是维护员
                iscustomerService = roleList.contains("12");
            } else {
                // With no roles the chain never starts. The dialog has only a confirm button, and
                // confirming finishes this activity.
                Looper.prepare();
                JhtDialog.showTipConfirmNoCloseBtn(AppProxyLoginActivity.this, "当前账号没有设置角色，请联系管理员设置", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        finish();
                    }
                });
                Looper.loop();
            }
        } else {
            Looper.prepare();
            JhtDialog.showTipConfirmNoCloseBtn(AppProxyLoginActivity.this, "当前账号没有设置角色，请联系管理员设置", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });
            Looper.loop();
        }
        BillingDataManager.getInstance().setManagerRole(ismanager);
        mSp.addJustSettingBoolean("isWeihuyuan", iscustomerService);

    }

    /**
     * Deletes every stored CookieDomain row before saving, so the table holds only this login's
     * cookies. A DbException is printed and the login goes on.
     */
    private void saveDomains(List<CookieDomain> domains) {
        try {
            DbHelper.getDb().delete(CookieDomain.class);
            DbHelper.getDb().save(domains);
        } catch (DbException e) {
            e.printStackTrace();
        }

    }

    private void saveUsername(List<CookieDomain> domains) {
        String u_co_id = "";
        String user_lid = "";
        String user_id = "";
        String u_name = "";
        String co_name = "";
        String gi;
        String u_apps = "";
        gi = "";
        // Keys are found by substring match on the full Set-Cookie text, and one cookie can match
        // several keys. A cookie containing "_gi" is used only as the host value and is skipped
        // for the other keys. Empty cookies are skipped.
        for (CookieDomain cookieDomain : domains) {
            String value = cookieDomain.getValue();

            if (value.contains("_gi")) {
                gi = CookieUtil.urlDeocde(filterValue(value));
                continue;
            }

            if (StringUtil.isEmpty(value)) {
                continue;
            }
            if (value.contains("u_lid")) {
                user_lid = CookieUtil.urlDeocde(filterValue(value));
            }

            // Unlike the other fields, u_id is kept without URL decoding.
            if (value.contains("u_id")) {
                user_id = filterValue(value);
            }
            if (value.contains("u_co_name")) {
                co_name = CookieUtil.urlDeocde(filterValue(value));
            }
            if (value.contains("u_name")) {
                u_name = CookieUtil.urlDeocde(filterValue(value));
            }

            if (value.contains("u_co_id")) {
                u_co_id = CookieUtil.urlDeocde(filterValue(value));
            }

            if (value.contains("u_apps")) {
                u_apps = filterValue(value);
                u_apps = CookieUtil.urlDeocde(u_apps);
            }
        }
        // Fields not found stay as empty strings and are still written, replacing the previous
        // account's values.
        AppConfig.setMapVal("owner_co_id", u_co_id);
        mSp.updateUserInfo(user_lid, user_id, co_name, u_name);
        mSp.addJustSetting("ucoid", u_co_id);
        mSp.addJustSetting("u_apps", u_apps);
        System.out.print("=========================u_apps============" + u_apps);
        // gi is used only to decide whether the root URL changes; its text is never put into the
        // URL.
        restHost(gi);
    }

    private void restHost(String host) {

        // Outside test mode, with a non-null host, URL_ROOT is replaced by the fixed production
        // root. In test mode it is left unchanged. Either way the resulting root is cached under
        // "URL_ROOT".
        if (!mSp.getIsTest() && host != null) {
            //非测试环境使用正式域名
            MapiConfig.URL_ROOT = "https"
                    + "://"
                    + "app.example";
        }
        //缓存配置的域名
        mSp.addJustSetting("URL_ROOT", MapiConfig.URL_ROOT);


    }

    /**
     * Each Set-Cookie header becomes one CookieDomain whose value is the whole header text,
     * attributes included. saveUsername and filterValue parse that text later.
     */
    private List<CookieDomain> initDomains(Response response) {
        List<CookieDomain> list = new ArrayList<>();

        List<String> cookies = response.headers("Set-Cookie");
        for (String cookie : cookies) {
            CookieDomain domain = new CookieDomain();
            domain.setValue(cookie);

            cookie = cookie.trim();
            if (cookie.startsWith("u_pwd_valid")) {
                String[] split = cookie.split(";")[0].split("=");
            }
            list.add(domain);
        }
        return list;
    }

    /**
     * Returns the text after "=" in the first ";" segment. For example, "u_id=123; path=/" gives
     * "123". A segment with no "=" or with more than one, such as "a=b=c", gives "". An empty
     * input also gives "".
     */
    private String filterValue(String value) {
        String tempValue = "";
        if (!StringUtil.isEmpty(value)) {
            // 取形如 key=value; path=/ 中的 value

            String[] datas = value.split(";");
            if (datas == null || datas.length == 0) return tempValue;

            tempValue = datas[0];
            tempValue = tempValue.split("=").length == 2 ? tempValue.split("=")[1] : "";
        }

        return tempValue;
    }

    /**
     * Created with no Looper argument, so it binds to the thread that builds the activity and runs
     * runGo there.
     */
    Handler mhandle = new Handler();

    /**
     * 获取角色菜单
     */
    private void getRoleMenu() {
        // Loads the full role menu list into the shared mSp.MenuModels. getUserMenu reads that
        // list, so it is called only after it has been filled.
        List<Object> params = new ArrayList<>();
        params.add(0);
        JustRequestUtil.post("/jht/webapi/user.aspx#isAllowReturnValue=true", "LoadScRoleMenu", params, new RequestCallBack<ArrayList<MenuModel>>() {
            @Override
            public void onSuccess(ArrayList<MenuModel> menuModels, String msg) {
                mSp.MenuModels = menuModels;
                getUserMenu();
            }

            @Override
            public void onFailure(int code, String msg) {
                DialogJst.stopLoading();
                JhtDialog.showError(AppProxyLoginActivity.this, msg);
            }
        });
    }

    /**
     * 获取已开通功能
     */
    private void getUserMenu() {
        List<Object> params = new ArrayList<>();
        params.add(mSp.getUserID());
        // The user's open and closed menu ids are applied to the role menus already in
        // mSp.MenuModels.
        JustRequestUtil.post("/jht/webapi/user.aspx#isAllowReturnValue=true", "LoadUserMenu", params, new RequestCallBack<JSONObject>() {
            @Override
            public void onSuccess(JSONObject data, String msg) {
                List<String> openlist = new ArrayList();
                List<String> closelist = new ArrayList();
                if (data.containsKey("open") && data.get("open") != null) {
                    openlist = data.getJSONArray("open").toJavaList(String.class);
                }
                if (data.containsKey("close") && data.get("close") != null) {
                    closelist = data.getJSONArray("close").toJavaList(String.class);
                }
                // Two named order menus are marked pack-activated when BillingDataManager reports
                // packs active. A menu in the open list that is not pack-activated gets has =
                // true; a menu in the close list, or one that is pack-activated, gets has = false.
                // A menu in neither list keeps its value. For example, menu_id 7 with open ["7"]
                // becomes true, unless it is pack-activated.
                for (int i = 0; i < mSp.MenuModels.size(); i++) {
                    if (TextUtils.equals(mSp.MenuModels.get(i).name, "@单据-入库单-修改订单") || TextUtils.equals(mSp.MenuModels.get(i).name, "@单据-入库单-作废订单")) {
                        if (BillingDataManager.getInstance().getPackActivated()) {
                            mSp.MenuModels.get(i).isPackActivated = true;
                        }
                    }
                    if (openlist.contains(mSp.MenuModels.get(i).menu_id + "") &&
                            !mSp.MenuModels.get(i).isPackActivated) {
                        mSp.MenuModels.get(i).has = true;
                    } else if (closelist.contains(mSp.MenuModels.get(i).menu_id + "") ||
                            mSp.MenuModels.get(i).isPackActivated) {
                        mSp.MenuModels.get(i).has = false;
                    }
                }
                // Saved as JSON under MENUMODELS so the menu state outlasts this activity.
                mSp.addJustSetting(JustSP.MENUMODELS, JSONObject.toJSONString(mSp.MenuModels));


                // Navigation is delayed by 500 ms, and the loading dialog is closed right away.
                mhandle.postDelayed(runGo, 500);

                DialogJst.stopLoading();
            }

            @Override
            public void onFailure(int code, String msg) {
                DialogJst.stopLoading();
                JhtDialog.showError(AppProxyLoginActivity.this, msg);
            }
        });
    }

    /**
     * 延迟跳转到首页
     */
    Runnable runGo = new Runnable() {
        @Override
        public void run() {

            // Both current and last order type are reset to sale orders, and billing and shop
            // caches are cleared, so no earlier session's state carries over.
            BillingDataManager.getInstance().orderType = OrderType.SALE_ORDER;
            BillingDataManager.getInstance().lastOrderType = OrderType.SALE_ORDER;

            BillingDataManager.getInstance().clearCookieResponseSP();//清除缓存数据
            BillingDataManager.getInstance().resetOrderPropertieModels();//重新设置
            BillingDataManager.getInstance().destory();//清除数据
            ShopGroupManager.getInstance().clear();//清除店铺缓存数据
            // All activities are finished before the home screen starts, including this one, so
            // back does not return to login.
            SmallApp.finishAllActivity();
            Intent intent = new Intent();
            //根据公司类型判断进入的是需求方还是供应商，供应商进入MainActivity或MainOldActivity,需求方进入PurchaseHomeActivity
            if (mSp.getCompanyType() == CompanyType.SUPPLIER) {
                // Suppliers go to MainActivity unless isNewVersion is explicitly false (it
                // defaults to true). Every other company type goes to PurchaseHomeActivity.
                if (mSp.getJustSettingBoolean("isNewVersion", true)) {
                    intent.setClass(AppProxyLoginActivity.this, MainActivity.class);// 进入到MainActivity
                } else {
                    intent.setClass(AppProxyLoginActivity.this, MainOldActivity.class);
                }
            } else {
                intent.setClass(AppProxyLoginActivity.this, PurchaseHomeActivity.class);
            }
            Bundle bundle = new Bundle();
            // Marks the launch as coming from login for the target screen.
            bundle.putBoolean("isFromLogin", true);
            intent.putExtras(bundle);
            startActivity(intent);
        }
    };

    public void requestGlobalConfig() {
        List<Object> params = new ArrayList<>();
        // Sent through NetHelper with no parameters. On success the config is applied first, then
        // warehouse data and bound shops are requested.
        NetHelper.post("/jht/webapi/user.aspx#isAllowReturnValue=true", "LoadUserFullConfig", params, new RequestCallBack<GlobalConfig>() {
            @Override
            public void onSuccess(GlobalConfig globalConfig, String msg) {
                GlobalConfigUtil.setGlobalConfigSuccess(globalConfig);

                //请求仓库数据
                requestWareHouseData();
                ShopGroupManager.getInstance().getBindJhtShops();
            }

            // A failed config request ends the chain here with its message, and no menus or home
            // screen follow.
            @Override
            public void onFailure(int code, String msg) {
                DialogJst.stopLoading();
                JhtDialog.showError(AppProxyLoginActivity.this, msg);
            }
        });
    }


    /**
     * 请求仓库相关数据
     */
    public void requestWareHouseData() {
        // Both outcomes continue to getRoleMenu, so a warehouse failure does not block login; only
        // the config, menu and login requests can end the chain with an error.
        WarehouseUtils.requestWareHouseData(new JHTAPICallback() {
            @Override
            public void onSuccess(Object o, String msg) {
                getRoleMenu();

            }

            @Override
            public void onFailed(int i, String msg) {
                getRoleMenu();
            }
        });
    }

    private void resetLoginInfo() {

    }

}
