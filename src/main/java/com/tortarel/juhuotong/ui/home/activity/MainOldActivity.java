/*
 * Runs the app's main home screen: four tab pages (goods search, billing, orders, mine) in a pager
 * that cannot be swiped, bound to a bottom tab bar, plus a side drawer menu whose entries depend
 * on role permissions. Creation wires up the pages, preloads goods, customer and supplier data,
 * registers the push alias and crash-report user data, and records the installed version code.
 * Each resume re-reads permission flags and restyles the drawer entries to match. Other screens
 * steer it through local broadcasts, which close the drawer and then switch pages or refresh the
 * billing badge. Network callbacks write display rules, costs and order labels into the shared
 * BillingDataManager singleton, which the fragments read.
 */
package com.tortarel.juhuotong.ui.home.activity;

import android.app.Notification;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;

import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;

import cn.jpush.android.api.BasicPushNotificationBuilder;
import cn.jpush.android.api.JPushInterface;

import com.alibaba.fastjson.JSONObject;
import com.jpeng.jptabbar.BadgeDismissListener;
import com.jpeng.jptabbar.JPTabBar;
import com.jpeng.jptabbar.OnTabSelectListener;
import com.jpeng.jptabbar.anno.NorIcons;
import com.jpeng.jptabbar.anno.SeleIcons;
import com.jpeng.jptabbar.anno.Titles;
import com.tortarel.JustErp.lib.logic.model.Msg;
import com.tortarel.JustErp.lib.logic.storage.internet.okhttp.NetHelper;
import com.tortarel.JustErp.lib.logic.storage.internet.okhttp.RequestCallBack;
import com.tortarel.JustErp.lib.logic.storage.sharedpreference.JustSP;
import com.tortarel.JustErp.lib.logic.util.LinNotify;
import com.tortarel.JustErp.lib.style.view.NoScrollViewPager;
import com.tortarel.JustErp.lib.utils.ActivityManagerTool;
import com.tortarel.JustErp.lib.utils.DbHelper;
import com.tortarel.JustErp.lib.utils.StringUtil;
import com.tortarel.common_base.base.ActionConstant;
import com.tortarel.common_base.base.LocalBroadcasts;
import com.tortarel.common_base.basemvp.baseabstract.BaseActivity;
import com.tortarel.juhuotong.R;
import com.tortarel.juhuotong.address.Lists;
import com.tortarel.juhuotong.jpush.TagAliasOperatorHelper;
import com.tortarel.juhuotong.model.LOrderModel;
import com.tortarel.juhuotong.model.OrderSearchRequestModel;
import com.tortarel.juhuotong.model.OrderTabEnum;
import com.tortarel.juhuotong.model.OrderType;
import com.tortarel.juhuotong.ui.BillingDataManager;
import com.tortarel.juhuotong.ui.GoodsDbHelper;
import com.tortarel.juhuotong.ui.home.adapter.MainPagerAdapter;
import com.tortarel.juhuotong.ui.home.contract.MainPageContract;
import com.tortarel.juhuotong.ui.home.fragment.BillingFragment;
import com.tortarel.juhuotong.ui.home.fragment.GoodsSearchFragment;
import com.tortarel.juhuotong.ui.home.fragment.MineFragment;
import com.tortarel.juhuotong.ui.home.fragment.OrdersSubFragment;
import com.tortarel.juhuotong.ui.home.model.OrderPropertieModel;
import com.tortarel.juhuotong.ui.home.popu.SelectPopu;
import com.tortarel.juhuotong.ui.home.presenter.MainPagePresenter;
import com.tortarel.juhuotong.util.PermissionUtil;
import com.tencent.bugly.crashreport.CrashReport;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.xutils.ex.DbException;

public class MainOldActivity extends BaseActivity<MainPagePresenter> implements MainPageContract.IMainPageView,
        BadgeDismissListener, OnTabSelectListener {


    /**
     * 主页各Tab的下标
     */
    public static final int INDEX_SEARCH_GOODS = 0;
    /**
     * Page indexes must match the order in which initComponse adds fragments to mFragmentlist and
     * the order of mTitles and the icon arrays; INDEX_BILLING is also used as a child index of the
     * tab bar in initView.
     */
    public static final int INDEX_BILLING = 1;
    public static final int INDEX_ORDER = 2;
    /**
     * Window in milliseconds within which a second back press exits the app; onKeyDown compares it
     * against mExitTime.
     */
    private final static long leaveTimes = 2000;//退出时间间隔

    @Override
    protected int provideLayoutResId() {
        return R.layout.main_activity_layout;
    }


    /**
     * Drawer menu rows, looked up lazily from mDrawerLayout and cached by refreshRolePermission,
     * which restyles them from the permission flags on each resume.
     */
    private View mTradeAccountView;
    private View mEmployView;
    private View mZHBBView;
    private View mCustomView;
    private View mProductView;
    private View mStockReportView;
    private View mSaleReportView;
    private View mInoutReportView;
    private View mBillView;
    private View mOrderSaleView;
    private View mOrderStockView;
    private View mDiaoBoDankView;
    private View mFacotyPurchaserView;
    private View mChuKuOrderView;


    /**
     * Created once by initFragment and kept for the activity's life; broadcasts and popup clicks
     * call into them directly.
     */
    private MineFragment mMineFragment;
    // 选款Fragment
    private GoodsSearchFragment mGoodsSearchFragment;
    // 开单Fragment
    private BillingFragment mBillingFragment;
    // 单据Fragment
    private OrdersSubFragment mOrdersFragement;


    private DrawerLayout mDrawerLayout;

    private NoScrollViewPager mPager;
    private MainPagerAdapter mPagerAdapter;

    private JPTabBar mTabbar;

    /**
     * Annotated arrays the tab bar reads for its four tab titles and selected and normal icons;
     * all three must have the same length and order as mFragmentlist.
     */
    @Titles
    private final static String[] mTitles = {"选款", "开单", "单据", "我的"};
    @SeleIcons
    private final static int[] mSeleIcons = {R.mipmap.xuanzhuan_select_icon, R.mipmap.kaidan_select_icon,
            R.mipmap.order_select_icon, R.mipmap.mine_select_icon};
    @NorIcons
    private final static int[] mNormalIcons = {R.mipmap.xuanzhuan_icon, R.mipmap.kaidan_icon, R.mipmap.order_icon,
            R.mipmap.mine_icon};

    private List<Fragment> mFragmentlist = new ArrayList<>();
    private boolean mAllShow;

    /**
     * Permission flags filled by refreshRolePermission and checked by onMeunItemClick before a
     * drawer item is forwarded to menuManager.
     */
    private boolean isShowSaleOrder;
    private boolean isShowStockOrder;
    private boolean isShowDiaobo;

    private boolean isShowCustom;
    private boolean isShowProduct;
    private boolean isShowChuKuOrder;
    private boolean isShowInoutReport;
    private boolean isShowZHBB;
    private boolean isShowTrade;
    private boolean isShowBill;
    private boolean isShowStockReport;
    private boolean isShowSaleReport;
    private boolean isShowEmploy;
    private boolean isShowFactoryPurchaser;

    /**
     * Time of the last back press that showed the exit hint; 0 means none yet, so the first press
     * always shows the hint.
     */
    private long mExitTime = 0;


    /**
     * Handles the actual navigation for drawer item clicks once onMeunItemClick has passed the
     * permission check.
     */
    MenuManager menuManager;

    @Override
    protected void initView(Bundle savedInstanceState) {
        // initComponse looks up these two views again; they must be set before the pager and tab
        // bar are wired.
        mPager = findViewById(R.id.view_pager);
        mTabbar = findViewById(R.id.tabbar);
        initComponse(savedInstanceState);
        // Must be set before any broadcast arrives, since onReceiveBroadcast calls closeDraw on
        // every action, and before onResume, where refreshRolePermission looks up drawer views
        // through it.
        mDrawerLayout = findViewById(R.id.drawer_layout);
        menuManager = new MenuManager(this);

        // Starts background loading of goods data and the customer and supplier lists into
        // BillingDataManager so the billing page has them ready.
        new GoodsDbHelper().downloadSelfGoods(this, null);
        BillingDataManager.getInstance().initSankeDrp(null);
        BillingDataManager.getInstance().initSupplier();

        // getChildAt(INDEX_BILLING) assumes the tab bar's children are laid out in tab order;
        // returning false leaves the long click unconsumed, so normal handling continues after the
        // customer-or-supplier chooser opens.
        mTabbar.getChildAt(INDEX_BILLING).setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                if (mBillingFragment != null) {
                    mBillingFragment.chooseDrpOrSupplier();
                }
                return false;
            }
        });

        // Fetches item display rules from the server; the result arrives asynchronously and only
        // updates BillingDataManager flags.
        loadItemRule();

        LinNotify.setNotificationChannel(this);

        // Seeds the stored last-message time before push is resumed and the alias is registered.
        resetLastTime();
        if (JPushInterface.isPushStopped(getApplicationContext())) {
            JPushInterface.resumePush(getApplicationContext());
        }

        setJPushTag();

        // Must run before saveCurVersion, because that call overwrites the stored version code
        // this check compares against.
        isFirstOpenCurVerison();
        saveCurVersion();

        String loginName = mSp.getJustSetting("login_name_text");
        String cookieFw = mSp.getJustSetting("cookie_fw", "");
        // Device description attached to crash reports, e.g. "系统版本:Android 10 | 手机品牌:… | 手机型号:… |
        // SDK版本:29".
        String handSetInfo = "系统版本:" + "Android " + Build.VERSION.RELEASE
                + " | 手机品牌:" + Build.BRAND
                + " | 手机型号:" + Build.MODEL
                + " | SDK版本:" + Build.VERSION.SDK;
        // Attaches login, user and company identity and the service environment to crash reports
        // so reports can be traced to an account.
        CrashReport.putUserData(this, "login", loginName);
        CrashReport.putUserData(this, "uname", mSp.getUserName());
        CrashReport.putUserData(this, "cid", mSp.getUserCoID());
        CrashReport.putUserData(this, "cname", mSp.getUserCoName());
        CrashReport.putUserData(this, "服务环境", cookieFw);
        CrashReport.putUserData(this, "handSetInfo", handSetInfo);
        // For this one company ID only, crash reports matching TransactionTooLargeException are
        // filtered out.
        if (mSp.getUserCoID().equals("10616602")) {
            String regularString = "android.os.TransactionTooLargeException";  // filter rules
            CrashReport.setCrashRegularFilter(regularString);
        }
    }

    /**
     * Popup for choosing between the style and SKU sub-pages of the goods page; built on first use
     * and then reused.
     */
    SelectPopu selectPopu;

    /**
     * Shows the popup centred horizontally above the anchor view; its two buttons call
     * switchChooseGoodsFrament with sub-page 0 or 1 and then dismiss it.
     */
    private void showSelectPopu(View view) {
        // Listeners are attached only when the popup is first created, so later calls reuse the
        // same handlers.
        if (null == selectPopu) {
            selectPopu = new SelectPopu(this);
            selectPopu.getmEasyPopup().findViewById(R.id.btn_kuan).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    switchChooseGoodsFrament(INDEX_SEARCH_GOODS);
                    selectPopu.getmEasyPopup().dismiss();
                }
            });
            selectPopu.getmEasyPopup().findViewById(R.id.btn_sku).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    switchChooseGoodsFrament(INDEX_BILLING);
                     selectPopu.getmEasyPopup().dismiss();
                }
            });
        }

        int[] location = new int[2];
        view.getLocationOnScreen(location);

        // Centres the popup on the anchor: e.g. anchor at x=100 with width 200 and popup width 120
        // gives 100 + 100 − 60 = 140.
        final int totalXOffset = location[0] + view.getWidth() / 2 - selectPopu.getmEasyPopup().getWidth() / 2;
        // The y position is the anchor's top minus the popup height, so the popup's bottom edge
        // sits on the anchor's top.
        selectPopu.getmEasyPopup().showAtLocation(view, Gravity.LEFT | Gravity.TOP,
                totalXOffset, location[1] - selectPopu.getmEasyPopup().getHeight());
    }


    @Override
    protected void initListener() {

    }


    /**
     * Builds the local broadcast actions this screen listens for by adding its own actions to the
     * ones the base class declares.
     */
    @Override
    protected String[] provideBroadcastActions() {
        String[] superActions = super.provideBroadcastActions();
        List<String> actionList = new ArrayList<>();
        // The base class may return null or an empty array; both cases are handled by keeping only
        // this class's actions.
        if (superActions != null && superActions.length > 0) {
            Collections.addAll(actionList, superActions);
        }
        actionList.add(ActionConstant.ACTION_MAIN_JUMP_ORDER);
        actionList.add(ActionConstant.ACTION_MAIN_JUMP_SCANBILLING);
        actionList.add(ActionConstant.ACTION_MAIN_JUMP_BILLINGFRAGMENT_WITH_ORDER);
        actionList.add(ActionConstant.ACTION_MAIN_JUMP_BILLINGFRAGMENT_WITH_GOODS);
        actionList.add(ActionConstant.ACTION_MAIN_JUMP_SEARCH);
        actionList.add(ActionConstant.ACTION_BILLING_MODIFY_QTY);
        actionList.add(ActionConstant.ACTION_BILLING_UPDATE_QTY);
        actionList.add(ActionConstant.ACTION_MAIN_JUMP_BILLINGFRAGMENT_PURCHASE);
        actionList.add(ActionConstant.ACTION_CHECK_KHQS_SWITCH);
        actionList.add(ActionConstant.ACTION_EDITALLOCATE_ORDER);

        return actionList.toArray(new String[actionList.size()]);
    }

    /**
     * Dispatches the broadcasts registered in provideBroadcastActions; each branch switches pages
     * or updates the billing badge.
     */
    @Override
    protected void onReceiveBroadcast(String action, Intent intent) {
        // The base class handles its own actions first; the drawer is then closed for every
        // action, including ones that match no branch here.
        super.onReceiveBroadcast(action, intent);
        closeDraw();
        // Opens the orders page and can preset its search: a scanned order ID searches that order,
        // otherwise the checkDrpOrder flag filters by the customer currently selected in
        // BillingDataManager.
        if (TextUtils.equals(action, ActionConstant.ACTION_MAIN_JUMP_ORDER) && intent != null) {
            OrderTabEnum orderTabEnum = (OrderTabEnum) intent.getSerializableExtra("orderTabEnum");
            boolean checkDrpOrder = intent.getBooleanExtra("checkDrpOrder", false);
            String scanOrderId = intent.getStringExtra("scanOrderId");

            if (mOrdersFragement != null) {
                // Without either flag, the orders fragment keeps its current request model and
                // only the page changes.
                if (checkDrpOrder || !StringUtil.isEmpty(scanOrderId)) {
                    OrderSearchRequestModel requestModel = new OrderSearchRequestModel(OrderTabEnum.ALL);
                    // The customer filter wins only when a customer is selected and no scanned ID
                    // is present; in every other case the scanned ID, which may be null, is used
                    // with searhIndex 1.
                    if (BillingDataManager.getInstance().getDrpModel() != null && StringUtil.isEmpty(scanOrderId)) {
                        requestModel.drp_co_name = BillingDataManager.getInstance().getDrpModel().text;
                        requestModel.drp_co_id = BillingDataManager.getInstance().getDrpModel().value;
                    } else {
                        requestModel.order_id = scanOrderId;
                        requestModel.searhIndex = 1 ;
                    }
                    mOrdersFragement.setRequestModel(requestModel);
                }

                // Switches without animation; this branch does nothing if the orders fragment is
                // null.
                mPager.setCurrentItem(INDEX_ORDER, false);

            }
        } else if (TextUtils.equals(action, ActionConstant.ACTION_MAIN_JUMP_SCANBILLING)) {
            // Scan-billing and search both land on the goods page, on sub-page 1 or 0
            // respectively.
            switchChooseGoodsFrament(INDEX_BILLING);

        } else if (TextUtils.equals(action, ActionConstant.ACTION_MAIN_JUMP_SEARCH)) {
            switchChooseGoodsFrament(INDEX_SEARCH_GOODS);

        } else if (TextUtils.equals(action, ActionConstant.ACTION_BILLING_MODIFY_QTY)) {
            // Recounts the badge from BillingDataManager instead of applying a delta.
            showBillingCount();
        } else if (TextUtils.equals(action, ActionConstant.ACTION_BILLING_UPDATE_QTY) && intent != null) {
            // Applies a signed change to the running badge count; a missing extra defaults to 0
            // and leaves the badge count as it was.
            int qty = intent.getIntExtra("qty", 0);
            updateQty(qty);

        } else if (TextUtils.equals(action, ActionConstant.ACTION_MAIN_JUMP_BILLINGFRAGMENT_WITH_ORDER)
                || TextUtils.equals(action, ActionConstant.ACTION_EDITALLOCATE_ORDER)) {
            // Both the edit-order and edit-allocate actions move the pager and the tab bar to the
            // billing tab without animation.
            mPager.setCurrentItem(INDEX_BILLING, false);
            mTabbar.setSelectTab(INDEX_BILLING);
        } else if (TextUtils.equals(action, ActionConstant.ACTION_MAIN_JUMP_BILLINGFRAGMENT_PURCHASE)) {
            mPager.setCurrentItem(INDEX_BILLING, false);
            mTabbar.setSelectTab(INDEX_BILLING);
        } else if (TextUtils.equals(action, ActionConstant.ACTION_MAIN_JUMP_BILLINGFRAGMENT_WITH_GOODS)) {
            if (intent != null) {
                // The boolean flag is stored under the action string itself as its extra key; only
                // when it is true does the pager scroll (animated) to billing.
                boolean jumpToBilling = intent.getBooleanExtra(ActionConstant.ACTION_MAIN_JUMP_BILLINGFRAGMENT_WITH_GOODS, false);
                if (jumpToBilling) {
                    mPager.setCurrentItem(INDEX_BILLING);
                }
            }
            // The badge is refreshed even when the page does not change, so goods added from
            // another page show up in the count.
            showBillingCount();

        } else if (TextUtils.equals(action, ActionConstant.ACTION_CHECK_KHQS_SWITCH)) {
            // Returns to the goods page unless the intent carries changefromkhqs=true; a null
            // intent also returns to the goods page.
            if (intent != null ? !intent.getBooleanExtra("changefromkhqs", false) : true) {

                mPager.setCurrentItem(INDEX_SEARCH_GOODS, false);
                mTabbar.setSelectTab(INDEX_SEARCH_GOODS);
            }

        }
    }


    /**
     * Moves to the goods page and then selects the given sub-page inside it (0 or 1, the same
     * values as INDEX_SEARCH_GOODS and INDEX_BILLING).
     */
    public void switchChooseGoodsFrament(int index) {
        mPager.setCurrentItem(INDEX_SEARCH_GOODS);
        // The 50 ms delay lets the pager finish the page switch before the goods fragment changes
        // its own page.
        mPager.postDelayed(new Runnable() {
            @Override
            public void run() {
                mGoodsSearchFragment.setPage(index);
            }
        }, 50);
    }


    /**
     * Called at the start of every broadcast so a jump to another page never leaves the side menu
     * open.
     */
    public void closeDraw() {
        mDrawerLayout.closeDrawers();
    }


    /**
     * Logs heap limits in megabytes (e.g. 268435456 bytes / 1048576 = 256) and then loads the
     * order labels.
     */
    @Override
    protected void initData(Bundle savedInstanceState) {
        Runtime rt = Runtime.getRuntime();
        long maxMemory = rt.maxMemory();
        long memory = rt.totalMemory();

        Log.d("xx——Memory", "系统可为APP分配的最大内存:" + Long.toString(maxMemory / (1024 * 1024)));
        Log.d("xx——Memory:", "获取APP当前所分配的内存heap空间大小:" + Long.toString(memory / (1024 * 1024)));


        getOrderLableList();
    }

    @Override
    public void refreshUI() {

    }


    @Override
    protected MainPagePresenter createPresenter() {
        return new MainPagePresenter();
    }


    /**
     * Creates each fragment only if it is missing, so repeated calls never replace an instance
     * that other methods still hold.
     */
    private void initFragment() {

        if (mBillingFragment == null) {
            mBillingFragment = new BillingFragment();
        }
        if (mGoodsSearchFragment == null) {
            mGoodsSearchFragment = new GoodsSearchFragment();
        }
        if (mOrdersFragement == null) {
            mOrdersFragement = new OrdersSubFragment();
        }
        if (mMineFragment == null) {
            mMineFragment = new MineFragment();
        }

    }

    /**
     * Builds the pager: the order in which fragments are added defines the page indexes behind the
     * INDEX_ constants and the tab titles.
     */
    private void initComponse(Bundle savedInstanceState) {
        mPager = findViewById(R.id.view_pager);
        mTabbar = findViewById(R.id.tabbar);
        initFragment();

        mFragmentlist.add(mGoodsSearchFragment);
        mFragmentlist.add(mBillingFragment);
        mFragmentlist.add(mOrdersFragement);
        mFragmentlist.add(mMineFragment);

        // One adapter over the four fragments; the tab bar is bound only if the pager view was
        // found.
        mPagerAdapter = new MainPagerAdapter(getSupportFragmentManager(), mFragmentlist);
        if (mPager != null) {
            mPager.setAdapter(mPagerAdapter);
            // The offscreen limit equals the page count, so the pager keeps all four fragments
            // alive while another tab is shown.
            mPager.setOffscreenPageLimit(mFragmentlist.size());
            mTabbar.setContainer(mPager);
            mTabbar.setDismissListener(this);
            mTabbar.setTabListener(this);
            // The app starts on the goods page.
            mPager.setCurrentItem(INDEX_SEARCH_GOODS);
        }


    }


    /**
     * 两次返回退出软件
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The first back press, or one more than 2000 ms after the last hint, shows the hint and
        // records its time; e.g. a hint at t=10000 and a press at 11500 gives 1500 ≤ 2000, so all
        // activities are finished.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (System.currentTimeMillis() - mExitTime > leaveTimes) {
                showToast("再按一次退出聚货通!");
                // 获取第一次按键时间
                mExitTime = System.currentTimeMillis();
            } else {
                ActivityManagerTool.getActivityManager().finishAllActivity();
                finish();
            }

            // Back is always consumed here, so the base class never handles it; other keys fall
            // through to the default handling.
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }


    @Override
    public void onDismiss(int position) {

    }

    @Override
    public boolean onInterruptSelect(int position) {
        // Returning false lets every tab selection go ahead.
        return false;
    }

    @Override
    public void onTabLongSelect(int position) {

    }

    @Override
    public void onTabSelect(int position) {

    }


    /**
     * Running badge count that updateQty adjusts by deltas; showBillingCount resets it only for
     * order types other than CHECKGOODS, KUAIDIJIAOJIE and KEHUQIANSHOU.
     */
    int badgeQty = 0;

    /**
     * 显示开单数量
     */
    private void showBillingCount() {
        int qty = 0;
        // For these two order types the badge counts order entries in the list rather than item
        // quantities, and badgeQty is left unchanged.
        if (BillingDataManager.getInstance().orderType == OrderType.CHECKGOODS
                || BillingDataManager.getInstance().orderType == OrderType.KUAIDIJIAOJIE) {
            ArrayList<LOrderModel> list = BillingDataManager.getInstance().getlOrderModels();
            if (list != null) {
                qty = list.size();
            }
        } else if (BillingDataManager.getInstance().orderType != OrderType.KEHUQIANSHOU) {
            qty = BillingDataManager.getInstance().getTotalQty();
            badgeQty = qty ;
        }
        // A zero or negative count hides the badge; otherwise its text is the count, with the
        // third argument false.
        if (qty <= 0) {
            mTabbar.hideBadge(INDEX_BILLING);
        } else {
            mTabbar.showBadge(INDEX_BILLING, qty + "", false);
        }

    }

    /**
     * Adds a signed delta to badgeQty; e.g. 5 plus −2 shows "3", and falling to 0 or below hides
     * the badge.
     */
    private void updateQty(int qty) {
        badgeQty = badgeQty+qty ;
        if (badgeQty <= 0) {
            mTabbar.hideBadge(INDEX_BILLING);
        } else {
            mTabbar.showBadge(INDEX_BILLING, badgeQty + "", false);
        }

    }

    /**
     * 是否允许显示成本价
     */
    private void getAllowViewCostPrice() {
        // Asks the server whether cost prices may be shown and stores the answer in
        // BillingDataManager.showCostPrice.
        NetHelper.post("/jht/webapi/item.aspx", "GetShowCostPrice", new ArrayList<String>(),
                new RequestCallBack() {
                    @Override
                    public void onSuccess(Object s, String d) {
                        // A null reply counts as allowed; otherwise only a case-insensitive "true"
                        // allows it and any other text denies it.
                        if (s != null) {
                            if (((String) s).equalsIgnoreCase("true")) {
                                BillingDataManager.getInstance().showCostPrice = true;
                            } else {
                                BillingDataManager.getInstance().showCostPrice = false;

                            }
                        } else {
                            BillingDataManager.getInstance().showCostPrice = true;
                        }
                    }

                    @Override
                    public void onFailure(int errCode, String errMsg) {
                        // On failure cost prices stay visible and the request is retried after
                        // 60000 ms, repeating on each failure.
                        BillingDataManager.getInstance().showCostPrice = true;
                        mPager.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                getAllowViewCostPrice();
                            }
                        }, 1 * 60 * 1000);
                    }
                });
    }

    /**
     * 根据UI返回回来的规则，调制UI加载
     */
    private void loadItemRule() {
        // The response is read as a JSON object of display flags.
        NetHelper.post("/jht/webapi/item.aspx#isAllowReturnValue=true", "GetItemDisplayRule", new ArrayList<String>(), new RequestCallBack<String>() {
            @Override
            public void onSuccess(String str, String d) {
                if (!StringUtil.isEmpty(str)) {
                    JSONObject jsonObject = JSONObject.parseObject(str);
                    // Missing keys fall back to defaults: supplier shown, base price and bin
                    // hidden.
                    BillingDataManager.getInstance().showSupplier = StringUtil.getBooleanValue(jsonObject, "show_supplier", true);
                    BillingDataManager.getInstance().showBasePrice = StringUtil.getBooleanValue(jsonObject, "show_price", false);
                    BillingDataManager.getInstance().showBin = StringUtil.getBooleanValue(jsonObject, "show_bin", false);
                } else {
                    // An empty reply hides only the base price and leaves the supplier and bin
                    // flags as they were; a failed request changes no flag.
                    BillingDataManager.getInstance().showBasePrice = false;
                }
            }

            @Override
            public void onFailure(int errCode, String errMsg) {

            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        Log.d("hello-ss", "onresume");
        // Permissions are re-read on every resume so changes made on other screens apply when the
        // user returns here.
        refreshRolePermission();
    }

    /**
     * 设置推送标签
     */
    private void setJPushTag() {
        // Clears the new-notification count, then registers the notification style and the push
        // alias.
        BillingDataManager.getInstance().setNewNotifyMsgCount(0);
        // Notifications built with builder ID 1 auto-cancel when tapped, and use sound, vibration
        // and lights.
        BasicPushNotificationBuilder builder = new BasicPushNotificationBuilder(this);
        builder.statusBarDrawable = R.mipmap.ic_launcher;
        builder.notificationFlags = Notification.FLAG_AUTO_CANCEL | Notification.FLAG_SHOW_LIGHTS; //设置为点击后自动消失，并显示呼吸灯
        builder.notificationDefaults = Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE | Notification.DEFAULT_LIGHTS;  //设置为铃声、震动、呼吸灯闪烁都要
        JPushInterface.setPushNotificationBuilder(1, builder);
        // The push alias is the user's company ID, so pushes target the whole company account
        // rather than one user.
        TagAliasOperatorHelper.TagAliasBean tagAliasBean = new TagAliasOperatorHelper.TagAliasBean();
        tagAliasBean.action = 2;
        tagAliasBean.alias = mSp.getUserCoID();
        tagAliasBean.isAliasAction = true;
        TagAliasOperatorHelper.getInstance().handleAction(getApplicationContext(), 1, tagAliasBean);
    }

    private void resetLastTime() {
        try {
            // Takes the newest stored message for the current user (time ordered descending) and
            // saves its time as the last-seen message time.
            Msg msg = DbHelper.getDb().selector(Msg.class).where("uid", "=", mSp.getUserID()).orderBy("time", true).findFirst();
            if (msg != null) {
                mSp.setMsgLastTime(msg.getTime());
            } else {
                // Without stored messages, a fixed baseline timestamp is saved instead; a database
                // error leaves the stored value unchanged.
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

    /**
     * Drawer items carry their menu name as a String tag; a tagged item whose permission flag is
     * false shows a no-permission toast and is not forwarded.
     */
    public void onMeunItemClick(View view) {
        // Views without a String tag are ignored entirely.
        if (view != null && view.getTag() instanceof String) {
            String tag = view.getTag().toString();
            // Tags not listed below pass straight through to menuManager without any permission
            // check.
            switch (tag) {
                case "销售单":
                    if (!isShowSaleOrder) {
                        showToast(getString(R.string.no_premisson));
                        return;
                    }
                    break;
                case "入库单":
                    if (!isShowStockOrder) {
                        showToast(getString(R.string.no_premisson));
                        return;
                    }
                    break;

                case "客户管理":
                    if (!isShowCustom) {
                        showToast(getString(R.string.no_premisson));
                        return;
                    }
                    break;
                case "商品管理":
                    if (!isShowProduct) {
                        showToast(getString(R.string.no_premisson));
                        return;
                    }
                    break;
                case "员工管理":
                    if (!isShowEmploy) {
                        showToast(getString(R.string.no_premisson));
                        return;
                    }
                    break;
                case "综合报表":
                    if (!isShowZHBB) {
                        showToast(getString(R.string.no_premisson));
                        return;
                    }

                    break;
                case "交易流水":
                    if (!isShowTrade) {
                        showToast(getString(R.string.no_premisson));
                        return;
                    }
                    break;

                case "账单":
                    if (!isShowBill) {
                        showToast(getString(R.string.no_premisson));
                        return;
                    }
                    break;

                case "库存报表":
                    if (!isShowStockReport) {
                        showToast(getString(R.string.no_premisson));
                        return;
                    }
                    break;
                case "销售主题分析":
                    if (!isShowSaleReport) {
                        showToast(getString(R.string.no_premisson));
                        return;
                    }
                    break;
                case "调拨单": {
                    if (!isShowDiaobo) {
                        showToast(getString(R.string.no_premisson));
                        return;
                    }
                }
                break;
                case "工厂进度":
                    if (!isShowFactoryPurchaser) {
                        showToast(getString(R.string.no_premisson));
                        return;
                    }
                    break;
                case "出库单":
                    if (!isShowChuKuOrder) {
                        showToast(getString(R.string.no_premisson));
                        return;
                    }
                    break;
                case "出库报表":
                    if (!isShowInoutReport) {
                        showToast(getString(R.string.no_premisson));
                        return;
                    }
                    break;

            }
            // Reached only for permitted or unlisted items.
            Log.d("onMeunItemClick", "-------" + tag);
            menuManager.onMeunItemClick(view);
        }


    }


    /**
     * Opens the side menu from the left edge.
     */
    public void onShowMenuClick(View view) {
        mDrawerLayout.openDrawer(Gravity.LEFT);
    }

    /**
     * Result code 9998 together with scanShare=true is turned into an ACTION_MAIN_JUMP_ORDER
     * broadcast carrying scanOrderId, so onReceiveBroadcast opens the orders page on that order.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == 9998) {
            if (data != null) {
                boolean scanShare = data.getBooleanExtra("scanShare", false);
                if (scanShare) {
                    Intent jumpIntent = new Intent();
                    jumpIntent.putExtra("scanOrderId", data.getStringExtra("scanOrderId"));
                    jumpIntent.setAction(ActionConstant.ACTION_MAIN_JUMP_ORDER);
                    LocalBroadcasts.sendLocalBroadcast(jumpIntent);
                }

            }
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        Log.d("SearchFragment", "onNewIntent");
    }

    /**
     * Reads permission flags from JustSP and applies them to the drawer rows; onMeunItemClick
     * depends on these flags being current.
     */
    private void refreshRolePermission() {
        mAllShow = JustSP.getInstance().isShow("@更多");
        // The "@更多" permission gates all eight menu flags; without it they are all false whatever
        // their own settings.
        if (mAllShow) {
            //主菜单
            isShowCustom = JustSP.getInstance().isShow("@更多-客户管理");
            isShowProduct = JustSP.getInstance().isShow("@更多-商品管理");
            isShowInoutReport = JustSP.getInstance().isShow("@更多-出库报表");
            isShowZHBB = JustSP.getInstance().isShow("@更多-综合报表");
            isShowTrade = JustSP.getInstance().isShow("@更多-交易流水");
            isShowBill = JustSP.getInstance().isShow("@更多-账单");
            isShowStockReport = JustSP.getInstance().isShow("@更多-库存报表");
            isShowSaleReport = JustSP.getInstance().isShow("@更多-销售主题分析");
        } else {
            isShowCustom = false;
            isShowProduct = false;
            isShowInoutReport = false;
            isShowZHBB = false;
            isShowTrade = false;
            isShowBill = false;
            isShowStockReport = false;
            isShowSaleReport = false;
        }


        // Managers get the employee flag from its own setting even without "@更多"; other roles also
        // need "@更多".
        if (BillingDataManager.getInstance().isManagerRole()) {
            isShowEmploy = JustSP.getInstance().isShow("@更多-员工管理");
        } else {
            if (!mAllShow) {
                isShowEmploy = false;
            } else {
                isShowEmploy = JustSP.getInstance().isShow("@更多-员工管理");
            }
        }

        // The "@单据" permission gates the five order-type flags the same way "@更多" gates the menu
        // flags.
        if (JustSP.getInstance().isShow("@单据")) {

            isShowSaleOrder = JustSP.getInstance().isShow("@单据-销售单");
            isShowStockOrder = JustSP.getInstance().isShow("@单据-入库单");
            isShowDiaobo = JustSP.getInstance().isShow("@单据-调拨单");
            isShowFactoryPurchaser = JustSP.getInstance().isShow("@单据-工厂进度");
            isShowChuKuOrder = JustSP.getInstance().isShow("@单据-出库单");
        } else {
            isShowSaleOrder = false;
            isShowStockOrder = false;
            isShowDiaobo = false;
            isShowChuKuOrder = false;
            isShowFactoryPurchaser = false;
        }

        // Each row is looked up once and cached, then restyled through PermissionUtil.setAlaph
        // with its flag on every call.
        if (mOrderSaleView == null) {

            mOrderSaleView = mDrawerLayout.findViewById(R.id.order_sale_viewgroup);
        }
        PermissionUtil.setAlaph(mOrderSaleView, isShowSaleOrder);

        if (mChuKuOrderView == null) {
            mChuKuOrderView = mDrawerLayout.findViewById(R.id.order_chuku_viewgroup);
        }
        PermissionUtil.setAlaph(mChuKuOrderView, isShowChuKuOrder);

        if (mOrderStockView == null) {
            mOrderStockView = mDrawerLayout.findViewById(R.id.order_ruku_viewgroup);
        }
        PermissionUtil.setAlaph(mOrderStockView, isShowStockOrder);

        if (mDiaoBoDankView == null) {
            mDiaoBoDankView = mDrawerLayout.findViewById(R.id.diaobodan_viewgroup);
        }
        PermissionUtil.setAlaph(mDiaoBoDankView, isShowDiaobo);
        PermissionUtil.setAlaph(mChuKuOrderView, isShowChuKuOrder);
        // The allocation row is shown only for the advanced edition, whatever its permission flag
        // says.
        mDiaoBoDankView.setVisibility(BillingDataManager.getInstance().getAdvancedEdition() ? View.VISIBLE : View.GONE);


        if (mCustomView == null) {
            mCustomView = mDrawerLayout.findViewById(R.id.custom_group);
        }
        PermissionUtil.setAlaph(mCustomView, isShowCustom);
        if (mProductView == null) {
            mProductView = mDrawerLayout.findViewById(R.id.product_group);
        }
        PermissionUtil.setAlaph(mProductView, isShowProduct);

        if (mInoutReportView == null) {
            mInoutReportView = mDrawerLayout.findViewById(R.id.inout_report_group);
        }
        PermissionUtil.setAlaph(mInoutReportView, isShowInoutReport);

        if (mEmployView == null) {
            mEmployView = mDrawerLayout.findViewById(R.id.employ_viewgroup);
        }
        PermissionUtil.setAlaph(mEmployView, isShowEmploy);

        if (mZHBBView == null) {
            mZHBBView = mDrawerLayout.findViewById(R.id.zhbb_group);
        }
        PermissionUtil.setAlaph(mZHBBView, isShowZHBB);

        if (mTradeAccountView == null) {
            mTradeAccountView = mDrawerLayout.findViewById(R.id.trade_group);
        }
        PermissionUtil.setAlaph(mTradeAccountView, isShowTrade);


        if (mBillView == null) {
            mBillView = mDrawerLayout.findViewById(R.id.bill_group);
        }
        PermissionUtil.setAlaph(mBillView, isShowBill);

        if (mStockReportView == null) {
            mStockReportView = mDrawerLayout.findViewById(R.id.stock_report_group);
        }

        if (mSaleReportView == null) {
            mSaleReportView = mDrawerLayout.findViewById(R.id.layout_sale_report);
        }
        PermissionUtil.setAlaph(mStockReportView, isShowStockReport);
        PermissionUtil.setAlaph(mSaleReportView, isShowSaleReport);

        // The customer row is shown only for main-warehouse accounts; its permission styling above
        // still applies when it is visible.
        boolean isMainWarehouseAccout = BillingDataManager.getInstance().isMainWarehouseAccout();
        mCustomView.setVisibility(isMainWarehouseAccout ? View.VISIBLE : View.GONE);

    }

    /**
     * Stores the installed version code as a string, using the long code on API 28+ and the int
     * field on older versions.
     */
    private void saveCurVersion() {
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                long versionCode = getPackageManager().getPackageInfo(getPackageName(), 0).getLongVersionCode();
                mSp.addJustSetting("versionCode", versionCode + "");
            } else {
                int versionCode = getPackageManager().getPackageInfo(getPackageName(), 0).versionCode;
                mSp.addJustSetting("versionCode", versionCode + "");
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

    }


    /**
     * 第一次打开当前版本
     */
    private boolean isFirstOpenCurVerison() {
        // Compares the installed version code with the stored one: true only when the installed
        // code is strictly greater; lookup errors return false.
        int applicationVersionCode = StringUtil.toInt(mSp.getJustSetting("versionCode"));
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                long versionCode = getPackageManager().getPackageInfo(getPackageName(), 0).getLongVersionCode();
                if (versionCode > applicationVersionCode) {
                    return true;
                }
            } else {
                int versionCode = getPackageManager().getPackageInfo(getPackageName(), 0).versionCode;
                if (versionCode > applicationVersionCode) {
                    return true;
                }

            }

        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Sends the previous and current version names to the printer service's Upgrade call; the
     * reply is ignored.
     */
    private void upgradePrintSetting() {
        String version = "";
        try {
            version = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        List<Object> objects = new ArrayList<>();
        com.alibaba.fastjson.JSONObject jsonObject = new JSONObject();
        // The previous version name is derived from the stored numeric code by getVersionName.
        jsonObject.put("pre_version", getVersionName(StringUtil.toInt(mSp.getJustSetting("versionCode"))));
        jsonObject.put("version", version);
        objects.add(jsonObject.toJSONString());
        NetHelper.post("/jht/webApi/printer.aspx#isAllowReturnValue=true",
                "Upgrade", objects, new RequestCallBack() {
                    @Override
                    public void onSuccess(Object data, String obj) {

                    }

                    @Override
                    public void onFailure(int errCode, String errMsg) {

                    }
                });
    }

    /**
     * Maps a numeric version code to a "2.2.x" name: e.g. 12215 gives 12215 % 12200 = 15, and 15 /
     * 10 = 1, so "2.2.1"; codes up to 12000 give "".
     */
    private String getVersionName(int version) {
        if (version > 12000) {
            int patchVersion = (version % 12200) / 10;
            return "2.2." + patchVersion;

        }
        return "";
    }

    /**
     * Loads the user's order labels and stores them in BillingDataManager as OrderPropertieModel
     * entries, one per label string.
     */
    private void getOrderLableList() {
        List<Object> params = new ArrayList<>();
        NetHelper.getInstance().post("/jht/webapi/saleorder.aspx#isAllowReturnValue=true", "GetJhtUserOrderLabels", params, new RequestCallBack<List<String>>() {
            @Override
            public void onSuccess(List<String> obj, String desc) {
                List<OrderPropertieModel> orderPropertieModels = new ArrayList<>();
                // A null or empty reply stores an empty list.
                if (Lists.notEmpty(obj)) {
                    for (String s : obj) {
                        OrderPropertieModel propertieModel = new OrderPropertieModel();
                        propertieModel.labels = s;
                        orderPropertieModels.add(propertieModel);
                    }

                }
                BillingDataManager.getInstance().setOrderPropertieModels(orderPropertieModels);
            }

            @Override
            public void onFailure(int errCode, String errMsg) {
                // On failure an empty list is stored too, so BillingDataManager always receives a
                // non-null list from this call.
                List<OrderPropertieModel> list = new ArrayList<>();
                BillingDataManager.getInstance().setOrderPropertieModels(list);
            }
        });
    }
}
