/*
 * Hosts the app's main screen: four tab pages (billing, orders, reports, mine) in a non-swiping
 * pager driven by an annotated tab bar. At creation it builds the pages, then starts background
 * loads of item display rules, goods, distributor and supplier data, and records user and device
 * details for crash reports. Other screens steer it through local broadcasts that switch pages,
 * preset the order search or adjust the billing tab's badge count. Every resume checks for an app
 * update and, at most once a day per instance, whether the account is being cancelled. The back
 * key exits only on a second press within two seconds.
 */
package com.tortarel.juhuotong.ui.home.activity;

import android.app.Notification;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;

import androidx.fragment.app.Fragment;

import cn.jpush.android.api.BasicPushNotificationBuilder;
import cn.jpush.android.api.JPushInterface;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.jpeng.jptabbar.BadgeDismissListener;
import com.jpeng.jptabbar.JPTabBar;
import com.jpeng.jptabbar.OnTabSelectListener;
import com.jpeng.jptabbar.anno.NorIcons;
import com.jpeng.jptabbar.anno.SeleIcons;
import com.jpeng.jptabbar.anno.Titles;
import com.tortarel.JustErp.lib.logic.config.MapiConfig;
import com.tortarel.JustErp.lib.logic.model.Msg;
import com.tortarel.JustErp.lib.logic.storage.internet.okhttp.JustRequestUtil;
import com.tortarel.JustErp.lib.logic.storage.internet.okhttp.NetHelper;
import com.tortarel.JustErp.lib.logic.storage.internet.okhttp.RequestCallBack;
import com.tortarel.JustErp.lib.logic.storage.sharedpreference.JustSP;
import com.tortarel.JustErp.lib.logic.util.LinNotify;
import com.tortarel.JustErp.lib.style.view.JhtDialog;
import com.tortarel.JustErp.lib.style.view.NoScrollViewPager;
import com.tortarel.JustErp.lib.utils.ActivityManagerTool;
import com.tortarel.JustErp.lib.utils.DbHelper;
import com.tortarel.JustErp.lib.utils.StringUtil;
import com.tortarel.common_base.base.ActionConstant;
import com.tortarel.common_base.base.LocalBroadcasts;
import com.tortarel.common_base.basemvp.baseabstract.BaseActivity;
import com.tortarel.jht.basemodule.utils.StatUtils;
import com.tortarel.juhuotong.R;
import com.tortarel.juhuotong.SmallApp;
import com.tortarel.juhuotong.globalconfig.model.GlobalConfig;
import com.tortarel.juhuotong.jpush.TagAliasOperatorHelper;
import com.tortarel.juhuotong.model.DrpModel;
import com.tortarel.juhuotong.model.OrderSearchRequestModel;
import com.tortarel.juhuotong.model.OrderTabEnum;
import com.tortarel.juhuotong.model.sku.ProductModel;
import com.tortarel.juhuotong.ui.BillingDataManager;
import com.tortarel.juhuotong.ui.GoodsDbHelper;
import com.tortarel.juhuotong.ui.home.adapter.MainPagerAdapter;
import com.tortarel.juhuotong.ui.home.contract.MainPageContract;
import com.tortarel.juhuotong.ui.home.fragment.BillingPageFragment;
import com.tortarel.juhuotong.ui.home.fragment.MineFragment;
import com.tortarel.juhuotong.ui.home.fragment.MineNewFragment;
import com.tortarel.juhuotong.ui.home.fragment.OrdersSubFragment;
import com.tortarel.juhuotong.ui.home.fragment.ReportFragment;
import com.tortarel.juhuotong.ui.home.model.bean.ResultModel;
import com.tortarel.juhuotong.ui.home.model.bean.UpdateModel;
import com.tortarel.juhuotong.ui.home.presenter.MainPagePresenter;
import com.tortarel.juhuotong.ui.loginNew.quickuse.QuickUseActivity;
import com.tortarel.juhuotong.ui.mine.activity.AccountCancelingActivity;
import com.tortarel.juhuotong.ui.setting.model.bean.DistributorModel;
import com.tortarel.juhuotong.util.LoginUtil;
import com.tortarel.juhuotong.util.UMengEvent;
import com.tencent.bugly.crashreport.CrashReport;
import com.xuexiang.xupdate.XUpdate;
import com.xuexiang.xupdate.entity.UpdateEntity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.xutils.ex.DbException;

import timber.log.Timber;

public class MainActivity extends BaseActivity<MainPagePresenter> implements MainPageContract.IMainPageView, BadgeDismissListener, OnTabSelectListener {

    /**
     * Page indices; they must match the order in which initComponse adds fragments to
     * mFragmentlist (billing first, orders second).
     */
    public static final int INDEX_BILLING = 0;
    public static final int INDEX_ORDER = 1;

    public static final int INDEX_SEARCH_GOODS = 0;

    /**
     * Window in milliseconds within which a second back press exits instead of showing the
     * reminder toast.
     */
    private static final long leaveTimes = 2000;
    /**
     * The tab bar reads these three annotated arrays to build its tabs; each holds four entries in
     * the same order as the pages added in initComponse, so tab i drives page i.
     */
    @Titles
    private static final String[] mTitles =
            {"开单", "单据", "报表", "我的"};
    @SeleIcons
    private static final int[] mSeleIcons = {R.mipmap.kaidan_select_icon, R.mipmap.order_select_icon, R.mipmap.report_select_icon, R.mipmap.mine_select_icon};
    @NorIcons
    private static final int[] mNormalIcons = {R.mipmap.kaidan_icon, R.mipmap.order_icon, R.mipmap.report_icon, R.mipmap.mine_icon};
    private JPTabBar mTabbar;
    private NoScrollViewPager mPager;
    /**
     * Position in this list is the pager page index, so the INDEX_ constants depend on the add
     * order in initComponse.
     */
    private List<Fragment> mFragmentlist = new ArrayList<>();
    private MainPagerAdapter mPagerAdapter;
    private OrdersSubFragment mOrdersFragement;
    private BillingPageFragment mBillingPageFragment;
    private ReportFragment mReportFragment;
    private MineFragment mMineFragment;
    private MineNewFragment mMineNewFragment;
    /**
     * Guards goToQuickUserActivity so the quick-start screen opens at most once per activity
     * instance, even though the register-login path and both data-download callbacks may call it.
     */
    private boolean hasEnterQuickUseActivity = false;
    private long mExitTime = 0;
    /**
     * Running badge total for the billing tab; updateQty adds signed deltas to it rather than
     * replacing it.
     */
    int badgeQty = 0;

    /**
     * Time of the last account-status request; starting at 0 means the first onResume always sends
     * one.
     */
    private long mAccountStatusTimber = 0;

    @Override
    protected int provideLayoutResId() {
        return R.layout.main_activity_layout_new;
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        // Views are found before anything else because the distributor callback posts through
        // mTabbar and the broadcast handlers use both views.
        mPager = (NoScrollViewPager) findViewById(R.id.view_pager);
        mTabbar = (JPTabBar) findViewById(R.id.tabbar);
        initComponse(savedInstanceState);
        // Asynchronous; the display flags it sets in BillingDataManager stay at their previous
        // values until the response arrives.
        loadItemRule();

        initGoodsAndCustomerData();

        LinNotify.setNotificationChannel(this);
        // 反馈填充缓存数据
        setCashData();


        // Reads the message table synchronously on the main thread before the push setup below.
        resetLastTime();





        // Push is enabled unless the user has stored false under the doPush setting.
        LoginUtil.doPush(this, mSp.getJustSettingBoolean("doPush", true));

        // Overwrites the stored version code with the running build's code on every launch, so
        // later reads of versionCode see the current build.
        saveCurVersion();
        JustSP.getInstance().addJustSettingBoolean("isNewVersion", true);

        // Shows the new-version tip only to users not yet recorded in the loginedAccout list.
        showOldVersionTip();


        UMengEvent.addNewVersionEvent(this, false);

        StatUtils.instance.login(mSp.getUserID(), mSp.getUserName(), mSp.getUserCoID(), mSp.getUserCoName());
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        // Diagnostic only: both figures are logged in whole megabytes, e.g. 268435456 bytes /
        // (1024 * 1024) = 256.
        Runtime info = Runtime.getRuntime();
        //获得系统可为APP分配的最大内存
        long maxMemory = info.maxMemory();
        //获取当前所分配的内存heap空间大小
        long totalMemory = info.totalMemory();
        Timber.d("系统可为APP分配的最大内存:" + Long.toString(maxMemory / (1024 * 1024)));
        Timber.d("获取APP当前所分配的内存heap空间大小:" + Long.toString(totalMemory / (1024 * 1024)));

        // Accounts that just registered go to the quick-start guide; goToQuickUserActivity still
        // applies its own once-only and visibility checks.
        if (getIntent().getBooleanExtra("isRegisterLogin", false)) {
            goToQuickUserActivity();
        }
        showVersionOverTip();
    }

    /**
     * 数据缓存 商品 客户
     */
    private void initGoodsAndCustomerData() {
        // After goods download succeeds, an empty ProductModel table means the company has no
        // goods yet, which sends the user to the quick-start guide; download failures are ignored.
        new GoodsDbHelper().downloadSelfGoods(this, new RequestCallBack() {
            @Override
            public void onSuccess(Object result, String msg) {
                try {
                    ProductModel first = DbHelper.getDb().selector(ProductModel.class).findFirst();
                    if (first == null) {
                        goToQuickUserActivity();
                    }
                } catch (DbException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int errCode, String msg) {

            }
        });

        // On success the distributor table is checked 500 ms later on the main thread via the tab
        // bar's handler; an empty table also leads to the quick-start guide.
        BillingDataManager.getInstance().initSankeDrp(new RequestCallBack<DrpModel>() {
            @Override
            public void onSuccess(DrpModel result, String msg) {
                mTabbar.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            DistributorModel first = DbHelper.getDb().selector(DistributorModel.class).findFirst();
                            if (first == null) {
                                goToQuickUserActivity();
                            }
                        } catch (DbException e) {
                            e.printStackTrace();
                        }
                    }
                }, 500);
            }

            @Override
            public void onFailure(int errCode, String msg) {

            }
        });

        // Fire-and-forget: no callback is passed, so nothing here waits for or reacts to the
        // supplier load.
        BillingDataManager.getInstance().initSupplier();
    }

    private void goToQuickUserActivity() {
        // Both conditions must hold: not already opened by this instance, and the setting for the
        // quick-start entry says it is shown.
        if (!hasEnterQuickUseActivity && mSp.isShow("@更多-快速入门")) {
            startActivity(new Intent(this, QuickUseActivity.class));
            hasEnterQuickUseActivity = true;
        }
    }

    /**
     * Attaches login, user, company, environment and device details as key/value user data so
     * every later crash report carries them.
     */
    private void setCashData() {
        String login_name = mSp.getJustSetting("login_name_text");
        String cookieFw = mSp.getJustSetting("cookie_fw", "");
        String handSetInfo = "系统版本:" + "Android " + Build.VERSION.RELEASE + " | 手机品牌:" + Build.BRAND + " | 手机型号:" + Build.MODEL + " | SDK版本:" + Build.VERSION.SDK;
        CrashReport.putUserData(this, "login", login_name);
        CrashReport.putUserData(this, "uname", mSp.getUserName());
        CrashReport.putUserData(this, "cid", mSp.getUserCoID());
        CrashReport.putUserData(this, "cname", mSp.getUserCoName());
        CrashReport.putUserData(this, "服务环境", cookieFw);
        CrashReport.putUserData(this, "handSetInfo", handSetInfo);
        // For this one company ID, crashes matching TransactionTooLargeException are filtered out
        // of crash reporting.
        if (mSp.getUserCoID().equals("10616602")) {
            CrashReport.setCrashRegularFilter("android.os.TransactionTooLargeException");
        }

    }

    @Override
    protected String[] provideBroadcastActions() {
        // Keeps whatever actions the base class registers, skipping a null or empty array, and
        // appends this screen's ten actions.
        String[] superActions = super.provideBroadcastActions();
        List<String> strings = new ArrayList<>();
        if (superActions != null && superActions.length > 0) {
            Collections.addAll(strings, superActions);
        }
        strings.add(ActionConstant.ACTION_MAIN_JUMP_ORDER);
        strings.add(ActionConstant.ACTION_MAIN_JUMP_SCANBILLING);
        strings.add(ActionConstant.ACTION_MAIN_JUMP_BILLINGFRAGMENT_WITH_ORDER);
        strings.add(ActionConstant.ACTION_MAIN_JUMP_BILLINGFRAGMENT_WITH_GOODS);
        strings.add(ActionConstant.ACTION_MAIN_JUMP_SEARCH);
        strings.add(ActionConstant.ACTION_BILLING_MODIFY_QTY);
        strings.add(ActionConstant.ACTION_BILLING_UPDATE_QTY);
        strings.add(ActionConstant.ACTION_MAIN_JUMP_BILLINGFRAGMENT_PURCHASE);
        strings.add(ActionConstant.ACTION_CHECK_KHQS_SWITCH);
        strings.add(ActionConstant.ACTION_EDITALLOCATE_ORDER);
        return strings.toArray(new String[strings.size()]);
    }

    @Override
    protected void onReceiveBroadcast(String action, Intent intent) {
        super.onReceiveBroadcast(action, intent);
        if (TextUtils.equals(action, ActionConstant.ACTION_MAIN_JUMP_ORDER) && intent != null) {
            boolean checkDrpOrder = intent.getBooleanExtra("checkDrpOrder", false);
            String scanOrderId = intent.getStringExtra("scanOrderId");

            // If the orders page has not been created nothing happens, not even the page switch.
            if (mOrdersFragement != null) {
                // The order search is preset only for a distributor check or a scanned order ID;
                // otherwise the orders page keeps its current request.
                if (checkDrpOrder || !StringUtil.isEmpty(scanOrderId)) {
                    OrderSearchRequestModel requestModel = new OrderSearchRequestModel(OrderTabEnum.ALL);
                    // A distributor model with no scanned ID filters by that distributor. Any
                    // other case searches by order ID with searhIndex 1: e.g. scanOrderId "A1"
                    // gives order_id "A1", and checkDrpOrder true with no distributor model gives
                    // an empty or null order_id.
                    if (BillingDataManager.getInstance().getDrpModel() != null && StringUtil.isEmpty(scanOrderId)) {
                        //如果是共享订单查询 且手动点击的
                        requestModel.drp_co_name = BillingDataManager.getInstance().getDrpModel().text;
                        requestModel.drp_co_id = BillingDataManager.getInstance().getDrpModel().value;
                    } else {
                        requestModel.order_id = scanOrderId;
                        requestModel.searhIndex = 1;
                    }
                    mOrdersFragement.setRequestModel(requestModel);
                }
                // Switches without animation; unlike the billing branches below, the tab bar
                // selection is not set explicitly here.
                mPager.setCurrentItem(INDEX_ORDER, false);
            }
        } else if (TextUtils.equals(action, ActionConstant.ACTION_MAIN_JUMP_SCANBILLING)) {
            switchChooseGoodsFrament(1);
        } else if (TextUtils.equals(action, ActionConstant.ACTION_MAIN_JUMP_SEARCH)) {
            switchChooseGoodsFrament(INDEX_SEARCH_GOODS);
        } else if (TextUtils.equals(action, ActionConstant.ACTION_BILLING_MODIFY_QTY)) {
            showBillingCount();
        } else if (TextUtils.equals(action, ActionConstant.ACTION_BILLING_UPDATE_QTY) && intent != null) {
            // qty is a signed change to the badge count, not a new total; a missing extra adds 0.
            int qty = intent.getIntExtra("qty", 0);
            updateQty(qty);
        } else if (TextUtils.equals(action, ActionConstant.ACTION_MAIN_JUMP_BILLINGFRAGMENT_WITH_ORDER) || TextUtils.equals(action, ActionConstant.ACTION_EDITALLOCATE_ORDER)) {
            //如果是从订单开单
            mPager.setCurrentItem(INDEX_BILLING, false);
            mTabbar.setSelectTab(INDEX_BILLING);
        } else if (TextUtils.equals(action, ActionConstant.ACTION_MAIN_JUMP_BILLINGFRAGMENT_PURCHASE)) {
            mPager.setCurrentItem(INDEX_BILLING, false);
            mTabbar.setSelectTab(INDEX_BILLING);
        } else if (TextUtils.equals(action, ActionConstant.ACTION_MAIN_JUMP_BILLINGFRAGMENT_WITH_GOODS)) {
            // The page switches only when the extra under the same action name is true, and uses
            // the animated overload; the count refresh runs in every case.
            if (intent != null && intent.getBooleanExtra(ActionConstant.ACTION_MAIN_JUMP_BILLINGFRAGMENT_WITH_GOODS, false)) {
                mPager.setCurrentItem(INDEX_BILLING);
            }
            showBillingCount();
        } else if (TextUtils.equals(action, ActionConstant.ACTION_CHECK_KHQS_SWITCH)) {
            // A null intent counts as not coming from the khqs switch, so the screen still returns
            // to the billing tab.
            boolean isFromKHQS = intent != null ? intent.getBooleanExtra("changefromkhqs", false) : false;
            if (!isFromKHQS) {
                mPager.setCurrentItem(INDEX_BILLING, false);
                mTabbar.setSelectTab(INDEX_BILLING);
            }
        }
    }

    /**
     * 切换到拣货/找货界面
     */
    public void switchChooseGoodsFrament(int index) {
        mPager.setCurrentItem(INDEX_BILLING);
        mPager.postDelayed(new Runnable() {
            @Override
            public void run() {
            }
        }, 50);
    }

    /**
     * Shows a confirm dialog only when the global config carries a version-over tip with a
     * non-empty message; the title may still be null.
     */
    private void showVersionOverTip() {
        GlobalConfig globalConfig = SmallApp.instance().getGlobalConfig();
        if (globalConfig != null && globalConfig.versionOverTip != null
                && !StringUtil.isEmpty(globalConfig.versionOverTip.msg)) {
            new JhtDialog(this)
                    .setType(JhtDialog.TYPE.CONFIRM)
                    .setTitle(globalConfig.versionOverTip.title)
                    .setContent(globalConfig.versionOverTip.msg)
                    .setCancelText("取消续费/购买")
                    .setSureText("立即续费/购买")
                    .setOnSureClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent(MainActivity.this, VersionPayActivity.class);
                            // The pay screen is told it is a free version whenever the current
                            // version is anything other than VERSION_SUPPER.
                            intent.putExtra("isFreeVersion", !GlobalConfig.getVersion().equals(GlobalConfig.VERSION_SUPPER));
                            startActivity(intent);
                        }
                    })
                    .show();
        }
    }

    @Override
    protected MainPagePresenter createPresenter() {
        return new MainPagePresenter();
    }

    /**
     * Creates each page fragment only if the field is still null, so existing instances are
     * reused.
     */
    private void initFragment() {
        if (mBillingPageFragment == null) { //第一次加载
            mBillingPageFragment = new BillingPageFragment();
        }
        if (mOrdersFragement == null) {
            mOrdersFragement = new OrdersSubFragment();
        }

        if (mMineFragment == null) {
            mMineFragment = new MineFragment();
        }
        if (mMineNewFragment == null) {
            mMineNewFragment = new MineNewFragment();
        }
        if (mReportFragment == null) {
            mReportFragment = new ReportFragment();
        }
    }


    @Override
    protected void initListener() {

    }

    private void initComponse(Bundle state) {
        mPager = (NoScrollViewPager) findViewById(R.id.view_pager);
        mTabbar = (JPTabBar) findViewById(R.id.tabbar);
        // Called once from initView; a second call would append the four pages again, because
        // mFragmentlist is never cleared.
        initFragment();
        mFragmentlist.add(mBillingPageFragment);
        mFragmentlist.add(mOrdersFragement);
        mFragmentlist.add(mReportFragment); // 报表
        mFragmentlist.add(mMineNewFragment); // 我的
        mPagerAdapter = new MainPagerAdapter(getSupportFragmentManager(), mFragmentlist);
        if (null != mPager) {
            mPager.setAdapter(mPagerAdapter);
            // A limit of 4 covers the other three pages, so every page stays alive when the user
            // switches tabs.
            mPager.setOffscreenPageLimit(4);
            // Binding the pager to the tab bar lets tab taps switch pages; the listeners
            // registered next are this activity's callbacks.
            mTabbar.setContainer(mPager);
            mTabbar.setDismissListener(this);
            mTabbar.setTabListener(this);
            mPager.setCurrentItem(INDEX_BILLING);
        }
    }

    @Override
    public void onDismiss(int index) {

    }

    @Override
    public boolean onInterruptSelect(int index) {
        return false;
    }

    @Override
    public void onTabLongSelect(int index) {

    }

    @Override
    public void onTabSelect(int index) {

    }


    @Override
    public void refreshUI() {

    }


    /**
     * Adds the delta and hides the badge at zero or below. E.g. 3 then -5 gives -2, hidden; then
     * +3 gives 1, shown as "1". A negative total carries into later updates.
     */
    private void updateQty(int qtyCount) {
        badgeQty = badgeQty + qtyCount;
        if (badgeQty <= 0) {
            mTabbar.hideBadge(INDEX_BILLING);
        } else {
            mTabbar.showBadge(INDEX_BILLING, badgeQty + "", false);
        }
    }


    private void showBillingCount() {

    }


    /*
     * 是否允许查看成本价
     */
    private void getAllowViewCostPrice() {
        List<Object> list = new ArrayList<Object>();
        NetHelper.post("/jht/webapi/item.aspx", "GetShowCostPrice", list, new RequestCallBack() {
            @Override
            public void onSuccess(Object result, String msg) {
                if (result != null) {
                    if (((String) result).equalsIgnoreCase("true")) {
                        BillingDataManager.getInstance().showCostPrice = true;
                    } else {
                        BillingDataManager.getInstance().showCostPrice = false;
                    }
                } else {
                    BillingDataManager.getInstance().showCostPrice = true;
                }
            }

            @Override
            public void onFailure(int errCode, String msg) {
                BillingDataManager.getInstance().showCostPrice = true;
                mPager.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        getAllowViewCostPrice();
                    }
                }, 60000);
            }
        });
    }

    /**
     * 获取商品展示规则
     */
    private void loadItemRule() {
        List<Object> list = new ArrayList<Object>();
        // Each flag falls back to its default when the key is absent: show_supplier true,
        // show_price and show_bin false.
        NetHelper.post("/jht/webapi/item.aspx#isAllowReturnValue=true", "GetItemDisplayRule", list, new RequestCallBack<String>() {
            @Override
            public void onSuccess(String result, String msg) {
                if (!StringUtil.isEmpty(result)) {
                    JSONObject jsonObject = JSONObject.parseObject(result);
                    BillingDataManager.getInstance().showSupplier = StringUtil.getBooleanValue(jsonObject, "show_supplier", true);
                    BillingDataManager.getInstance().showBasePrice = StringUtil.getBooleanValue(jsonObject, "show_price", false);
                    BillingDataManager.getInstance().showBin = StringUtil.getBooleanValue(jsonObject, "show_bin", false);
                } else {
                    // An empty response resets only showBasePrice; showSupplier and showBin keep
                    // their previous values, and a failure changes nothing.
                    BillingDataManager.getInstance().showBasePrice = false;
                }

            }

            @Override
            public void onFailure(int errCode, String msg) {

            }
        });
    }

    /*
     * 刷新权限
     */
    private void refreshRolePermission() {
    }

    @Override
    protected void onResume() {
        // The update check runs on every resume; getAccountStatus throttles itself to once a day.
        super.onResume();

        // 检测版本升级数据
        getVersion();
        // 检测账号注销状态
        getAccountStatus();
    }


    /**
     * 重新设置极光推送的通知样式和别名
     */
    private void setJPushTag() {
        //清空新消息提示
        BillingDataManager.getInstance().setNewNotifyMsgCount(0);
        BasicPushNotificationBuilder builder = new BasicPushNotificationBuilder(this);
        builder.statusBarDrawable = R.mipmap.ic_launcher;
        builder.notificationFlags = Notification.FLAG_AUTO_CANCEL | Notification.FLAG_SHOW_LIGHTS;  //设置为自动消失和呼吸灯闪烁
        builder.notificationDefaults = Notification.DEFAULT_LIGHTS | Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE;  // 设置为铃声、闪光、震动均打开
        JPushInterface.setPushNotificationBuilder(1, builder);

        //以公司ID作为极光推送的别名
        TagAliasOperatorHelper.TagAliasBean bean = new TagAliasOperatorHelper.TagAliasBean();
        bean.action = 2;
        bean.alias = mSp.getUserCoID();
        bean.isAliasAction = true;
        TagAliasOperatorHelper.getInstance().handleAction(getApplicationContext(), 1, bean);
    }


    /**
     * 重置消息中心的最后一条消息的时间
     */
    private void resetLastTime() {
        try {
            // Takes the newest message for the current user (descending by time) and stores its
            // time as the message centre's last-seen time.
            Msg msg = DbHelper.getDb().selector(Msg.class).where("uid", "=", mSp.getUserID()).orderBy("time", true).findFirst();
            if (msg != null) {
                mSp.setMsgLastTime(msg.getTime());
            } else {
                // With no stored message a fixed default timestamp is stored; a database error
                // leaves the previously stored value untouched.
                mSp.setMsgLastTime("2019-01-01 00:00:00.999");
            }
        } catch (DbException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only result code 9998 with scanShare true is handled; re-broadcasting
        // ACTION_MAIN_JUMP_ORDER reuses onReceiveBroadcast, whose non-empty scanOrderId branch
        // searches orders by that ID.
        if (resultCode == 9998 && data != null && data.getBooleanExtra("scanShare", false)) {
            // 以广播转发到订单页
            Intent mIntent = new Intent();
            mIntent.putExtra("scanOrderId", data.getStringExtra("scanOrderId"));
            mIntent.setAction(ActionConstant.ACTION_MAIN_JUMP_ORDER);
            LocalBroadcasts.sendLocalBroadcast(mIntent);
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        Timber.tag("123===").d("onNewIntent");
    }

    /*
     * 退出程序处理
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {

            // E.g. presses at 10,000 ms and 11,500 ms differ by 1,500 ≤ 2,000, so the app exits; a
            // second press at 12,500 ms would differ by 2,500 and instead toast again and restart
            // the window.
            if ((System.currentTimeMillis() - mExitTime) > leaveTimes) { // System.currentTimeMillis()无论何时调用，肯定大于2000
                showToast("再按一次退出聚货通!");
                mExitTime = System.currentTimeMillis();
                return true;
            } else {
                // Every activity tracked by the activity manager is finished, not just this one;
                // the key is consumed in both branches.
                ActivityManagerTool.getActivityManager().finishAllActivity();
                finish();

                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    private void saveCurVersion() {
        try {
            // From API 28 the long version code is read; older devices use the int field. Either
            // way it is stored as a decimal string.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                PackageInfo pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
                long versionCode = pInfo.getLongVersionCode();

                mSp.addJustSetting("versionCode", versionCode + "");
            } else {
                PackageInfo pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
                int versionCode = pInfo.versionCode;
                mSp.addJustSetting("versionCode", versionCode + "");
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }

    private boolean isFirstOpenCurVerison() {
        int storedVersionCode = StringUtil.toInt(mSp.getJustSetting("versionCode"));

        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                PackageInfo pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
                long versionCode = pInfo.getLongVersionCode();
                if (versionCode > storedVersionCode) {
                    return true;
                }
            } else {
                PackageInfo pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
                int versionCode = pInfo.versionCode;
                if (versionCode > storedVersionCode) {
                    return true;
                }
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return false;
    }

    private void upgradePrintSetting() {
        String versionName = "";
        try {
            PackageInfo pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
            versionName = pInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        List<Object> list = new ArrayList<>();
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("pre_version", getVersionName(StringUtil.toInt(mSp.getJustSetting("versionCode"))));
        jsonObject.put("version", versionName);
        list.add(jsonObject.toJSONString());
        NetHelper.post("/jht/webApi/printer.aspx#isAllowReturnValue=true", "Upgrade", list, new RequestCallBack() {
            @Override
            public void onSuccess(Object result, String msg) {

            }

            @Override
            public void onFailure(int errCode, String msg) {

            }
        });
    }

    private String getVersionName(int versionCode) {
        if (versionCode > 12000) {
            return "2.2." + ((versionCode % 12200) / 10);
        } else {
            return "";
        }
    }

    private void getAccountStatus() {
        long nowTimeMillis = System.currentTimeMillis();
        // 24 * 3600 * 1000 = 86,400,000 ms fits in an int. The timestamp is updated before the
        // request, so even a failed request blocks further checks for a day.
        if ((nowTimeMillis - mAccountStatusTimber) < (24 * 3600 * 1000)) {
            return;
        } else {
            mAccountStatusTimber = nowTimeMillis;
        }
        // The body carries the user and company IDs plus an empty data object.
        JSONObject postJsonObject = new JSONObject();
        postJsonObject.put("uid", JustSP.getInstance().getUserID());
        postJsonObject.put("coid", JustSP.getInstance().getUserCoID());

        JSONObject dataJsonObject = new JSONObject();

        postJsonObject.put("data", dataJsonObject);
        // In test mode the configured root URL itself serves it. Otherwise the host is chosen by
        // whether that root contains the production domain; any other root goes to the development host.
        String url = mSp.getIsTest() ? MapiConfig.URL_ROOT + "/usercenterapi/Passport/GetLogoutStatus" : MapiConfig.URL_ROOT.contains("erp-cloud.example") ? "https://api.erp-cloud.example/usercenterapi/Passport/GetLogoutStatus" : "https://dev-api.trade-cloud.example/usercenterapi/Passport/GetLogoutStatus";
        JustRequestUtil.postJson(url, postJsonObject, new RequestCallBack<Object>() {
            @Override
            public void onSuccess(Object result, String msg) {
                JSONObject jsonRsult = JSONObject.parseObject(result.toString());
                // Only code 0 is acted on: "wait" opens the cancelling screen, "confirm" shows a
                // toast and logs out, and any other status does nothing.
                if (jsonRsult.getIntValue("code") == 0) {
                    String status = jsonRsult.getString("data");
                    if ("wait".equals(status)) {
                        AccountCancelingActivity.startActivity(MainActivity.this);
                    } else if ("confirm".equals(status)) {
                        showToast("账号已注销");
                        LoginUtil.loginOut(MainActivity.this);
                    }
                }
            }

            @Override
            public void onFailure(int errCode, String msg) {

            }
        });

    }

    private void getVersion() {
        JSONObject paramsObject = new JSONObject();
        // Sends the app ID and the current time; the endpoint is chosen the same way as in
        // getAccountStatus, with its own path and fallback host.
        paramsObject.put("appId", "com.tortarel.juhuotong");
        paramsObject.put("lastUpdateTime", System.currentTimeMillis());
        JSONObject postJsonObject = new JSONObject();
        postJsonObject.put("data", paramsObject);
        String url = mSp.getIsTest() ? MapiConfig.URL_ROOT + "/crm/app/checkUpdate" : MapiConfig.URL_ROOT.contains("erp-cloud.example") ? "https://api.erp-cloud.example/crm/app/checkUpdate" : "http://test-api.trade-cloud.example/crm/app/checkUpdate";

        JustRequestUtil.postJson(url, postJsonObject, new RequestCallBack() {
            @Override
            public void onSuccess(Object result, String msg) {
                // The outer result must report success and carry data before the inner update
                // model is parsed from that data's string form.
                ResultModel resultModel = JSON.parseObject((String) result, ResultModel.class);
                if (resultModel.success && resultModel.data != null) {
                    UpdateModel updateModel = JSON.parseObject(resultModel.data.toString(), UpdateModel.class);
                    if (updateModel.hasNewVersion) {
                        UpdateEntity updateEntity = updateModel.parseEntity();

                        // Background update is allowed only when the new version's updateType is
                        // 0; download errors are configured to prompt rather than fail silently.
                        XUpdate.newBuild(MainActivity.this)
                                .supportBackgroundUpdate(updateModel.newVersion.updateType == 0)
                                .promptIgnoreDownloadError(true)
                                .build()
                                .update(updateEntity);
                    }
                }
            }

            @Override
            public void onFailure(int errCode, String msg) {

            }
        });
    }

    private void showOldVersionTip() {
        // The setting holds a JSON array of user IDs that have already seen the tip; a missing or
        // empty value starts an empty list.
        String loginedAccout = mSp.getJustSetting("loginedAccout");
        ArrayList loginedAccoutModel = null;
        if (!StringUtil.isEmpty(loginedAccout)) {
            loginedAccoutModel = JSON.parseObject(loginedAccout, ArrayList.class);
        }
        if (loginedAccoutModel == null) {
            loginedAccoutModel = new ArrayList();
        }
        if (loginedAccoutModel.contains(mSp.getUserID())) {
            return;
        }
        JhtDialog.showTip(this, "已切换新版，如需使用旧版，请点击【更多】-右上角【切回旧版】按钮。");
        loginedAccoutModel.add(mSp.getUserID());
        // Caps the list at ten by dropping the oldest entry: an eleventh user is appended, then
        // index 0 is removed, leaving ten.
        if (loginedAccoutModel.size() > 10) {
            loginedAccoutModel.remove(0);
        }
        mSp.addJustSetting("loginedAccout", JSON.toJSONString(loginedAccoutModel));
    }
}
