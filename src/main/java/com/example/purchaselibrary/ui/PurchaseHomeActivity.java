/*
 * Runs the purchasing home screen: a drawer, a home page with four summary counters, a mine page,
 * and links to the order, suggestion and purchase-order screens. The counters come from a
 * SearchTotalTakeInfo POST whose type depends on isPoOrderReport. They refresh on pull-to-refresh,
 * when the report type changes, and through a runnable that repeats every minute while the
 * activity is resumed. onResume starts that loop, onPause halts it through mStopCycle, and
 * onDestroy ends it by clearing the runnable field. Menu clicks go through onItemClick by each
 * view's tag, and Back needs a double press to close all activities.
 */
package com.example.purchaselibrary.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import androidx.drawerlayout.widget.DrawerLayout;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.example.purchaselibrary.BaseActivity;
import com.example.purchaselibrary.R;
import com.example.purchaselibrary.model.HomeReportModel;
import com.example.purchaselibrary.model.SuggestRequestModel;
import com.example.purchaselibrary.ui.order.OrderListActivity;
import com.example.purchaselibrary.ui.purchaseOrder.PurchaseOrdersActivity;
import com.example.purchaselibrary.ui.suggest.SuggestListActivity;
import com.tortarel.JustErp.lib.logic.model.CompanyType;
import com.tortarel.JustErp.lib.logic.storage.internet.okhttp.JustRequestUtil;
import com.tortarel.JustErp.lib.logic.storage.internet.okhttp.RequestCallBack;
import com.tortarel.JustErp.lib.logic.storage.sharedpreference.JustSP;
import com.tortarel.JustErp.lib.style.view.JhtDialog;
import com.tortarel.JustErp.lib.utils.ActivityManagerTool;

import java.util.ArrayList;
import java.util.List;

public class PurchaseHomeActivity extends BaseActivity {
    /**
     * True selects the purchase-order report and false the purchase-suggestion report; it is
     * toggled by the report-type item and read by getHomeMsg.
     */
    private boolean isPoOrderReport = true;
    /**
     * Reused for every summary request; only its type field is changed before each send.
     */
    SuggestRequestModel mRequestModel = new SuggestRequestModel();
    private View mHomeLayout;
    private View mMineLayout;
    private View mMineBtn;

    private DrawerLayout mDrawerLayout;
    private View mMenuBtn;
    private TextView mCompanyText;
    private TextView mDrawCompanyText;
    private TextView mReportTypeText;
    private TextView mQtyCompanyText;
    private TextView mQtyGoodsText;
    private TextView mQtyAvailableText;
    private TextView mQtyTakedText;
    private SwipeRefreshLayout mSwipeLayout;
    private long mExitTime = 0;//退出程序的时间
    private static final long leaveTimes = 2000;//多少毫秒内连按两次退出客户端
    private View mHomeBtn;
    /**
     * Set in onPause and cleared in onResume; while true the refresh loop stops rescheduling and
     * failure dialogs are not shown.
     */
    private boolean mStopCycle = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_purchase_home);
        setBarHeight();
        initView();
    }

    private void initView() {
        mDrawerLayout = findViewById(R.id.drawer_layout);
        mMenuBtn = findViewById(R.id.iv_menu);
        mHomeLayout = findViewById(R.id.layout_home);
        mMineLayout = findViewById(R.id.layout_mine);
        mHomeBtn = findViewById(R.id.btn_home);
        mHomeBtn.setSelected(true);
        mMineBtn = findViewById(R.id.btn_mine);
        mCompanyText = findViewById(R.id.tv_company);
        mDrawCompanyText = findViewById(R.id.tv_company_drawer);

        mCompanyText.setText(mSp.getUserCoName());
        mDrawCompanyText.setText(mSp.getUserCoName());
        mQtyCompanyText = findViewById(R.id.tv_qty_company);
        mQtyGoodsText = findViewById(R.id.tv_qty_goods);
        mQtyAvailableText = findViewById(R.id.tv_qty_available);
        mQtyTakedText = findViewById(R.id.tv_qty_taked);

        findViewById(R.id.layout_company).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = null;
                try {
                    // The target screen is looked up by class name at run time; if that class is
                    // not on the classpath the exception is printed and nothing opens.
                    intent = new Intent(PurchaseHomeActivity.this, Class.forName("com.tortarel.juhuotong.ui.mine.activity.PersonInfoActivity"));
                    startActivityForResult(intent, 9999);
                } catch (ClassNotFoundException e) {
                    e.printStackTrace();
                }
            }
        });
        mMenuBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mDrawerLayout.openDrawer(Gravity.LEFT);
            }
        });
        findViewById(R.id.tv_type_change).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = null;
                try {
                    // The isNewVersion setting, true when unset, picks which of the two main
                    // screens to open.
                    if (JustSP.getInstance().getJustSettingBoolean("isNewVersion", true)) {
                        intent = new Intent(PurchaseHomeActivity.this, Class.forName("com.tortarel.juhuotong.ui.home.activity.MainActivity"));
                    } else {
                        intent = new Intent(PurchaseHomeActivity.this, Class.forName("com.tortarel.juhuotong.ui.home.activity.MainOldActivity"));
                    }
                    startActivity(intent);
                    // Closing this screen and switching the stored company type to SUPPLIER happen
                    // only if the class lookup succeeded.
                    finish();
                    JustSP.getInstance().setCompanyType(CompanyType.SUPPLIER);
                } catch (ClassNotFoundException e) {
                    e.printStackTrace();
                }
            }
        });
        mSwipeLayout = findViewById(R.id.swipe);
        mSwipeLayout.setColorSchemeResources(R.color.blue_text2);
        mSwipeLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                getHomeMsg();
            }
        });
        // The spinner shows at once; the first data load comes from the refresh loop started in
        // onResume.
        mSwipeLayout.setRefreshing(true);
        mReportTypeText = findViewById(R.id.tv_type_report);
    }

    /**
     * Dispatches on the clicked view's tag string, so each tag in the layout must match a case
     * exactly and be non-null, since switching on a null String throws NullPointerException.
     */
    public void onItemClick(View view) {
        Intent intent = null;
        String name = (String) view.getTag();
        // Cases that open a screen only set intent, and the launch happens once after the switch;
        // cases that leave it null just update this screen.
        switch (name) {
            case "拿货列表":
                intent = new Intent(PurchaseHomeActivity.this, OrderListActivity.class);
                break;
            case "首页":
                showPage(true);
                break;
            case "我的":
                showPage(false);
                break;
            case "按采购建议拿货":
                intent = new Intent(PurchaseHomeActivity.this, SuggestListActivity.class);
                break;
            case "打印设置":
                showToast("功能正在路上,敬请期待...");
                break;
            case "按采购单拿货":
                intent = new Intent(PurchaseHomeActivity.this, PurchaseOrdersActivity.class);
                break;
            case "统计类型":
                // Flipping the report type triggers an immediate reload so the four counters match
                // the new type.
                isPoOrderReport = !isPoOrderReport;
                mReportTypeText.setText(isPoOrderReport ? "采购单拿货统计" : "采购建议拿货统计");
                mSwipeLayout.setRefreshing(true);
                getHomeMsg();
                break;
        }
        if (intent != null) {
            startActivity(intent);
        }
    }

    /**
     * The two buttons and two layouts are always set as a pair, so exactly one page is visible and
     * one button is selected.
     */
    private void showPage(boolean isHome) {
        mHomeBtn.setSelected(isHome);
        mHomeLayout.setVisibility(isHome ? View.VISIBLE : View.GONE);
        mMineBtn.setSelected(!isHome);
        mMineLayout.setVisibility(isHome ? View.GONE : View.VISIBLE);
    }


    private void getHomeMsg() {
        List<Object> params = new ArrayList<>();
        // An empty type requests the purchase-order totals and the suggestion string requests the
        // suggestion totals; the model is serialized to JSON as the only request parameter.
        mRequestModel.type = isPoOrderReport ? "" : "采购建议";
        params.add(JSONObject.toJSONString(mRequestModel));
        JustRequestUtil.post("/Jht/WebApi/PurchaseOrder.aspx", "SearchTotalTakeInfo", params, new RequestCallBack<HomeReportModel>() {
            @Override
            public void onSuccess(HomeReportModel result, String msg) {
                // Fills the four counters straight from the response fields and stops the spinner.
                mQtyCompanyText.setText(result.wait_supplier_count);
                mQtyGoodsText.setText(result.wait_take_qty);
                mQtyAvailableText.setText(result.now_wait_take_qty);
                mQtyTakedText.setText(result.now_taken_qty);
                mSwipeLayout.setRefreshing(false);
            }

            @Override
            public void onFailure(int errCode, String errMsg) {
                // No error dialog is shown while paused, so a failure in the background loop does
                // not pop up over another screen; the counters still reset to dashes.
                if (!mStopCycle) {
                    JhtDialog.showError(PurchaseHomeActivity.this, errMsg);
                }
                mSwipeLayout.setRefreshing(false);
                mQtyCompanyText.setText("--");
                mQtyGoodsText.setText("--");
                mQtyAvailableText.setText("--");
                mQtyTakedText.setText("--");
            }
        });
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back needs two presses within leaveTimes to exit. For example, a press at 10000 ms
        // stores mExitTime 10000; a second press at 11500 ms is 1500 ms later, not over 2000, so
        // all activities finish. A second press at 12500 ms only shows the toast again and
        // restarts the window. With mExitTime at 0, the first press always shows the toast.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if ((System.currentTimeMillis() - mExitTime) > leaveTimes) {
                showToast("再按一次退出聚货通!");
                mExitTime = System.currentTimeMillis();
                return true;
            } else {
                ActivityManagerTool.getActivityManager().finishAllActivity();
                finish();
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    private void getSuggestList() {
        List<Object> params = new ArrayList<>();
        params.add(1);
        params.add(100);
        params.add(JSON.toJSONString(new SuggestRequestModel()));
        params.add(JSON.parseObject("{\"fld\":\"款式编码\",\"type\":\"desc\"}").toJSONString());
        JustRequestUtil.post("/app/scm/PurchaseSales/PurchaseSales.aspx", "LoadDataToJSON", params, new RequestCallBack() {
            @Override
            public void onSuccess(Object result, String msg) {

            }

            @Override
            public void onFailure(int errCode, String errMsg) {

            }
        });
    }

    /**
     * Fetches the summary and reposts itself every 60000 ms on the swipe layout's queue. It stops
     * once paused or after onDestroy nulls the field, because the check then fails and no new post
     * is made.
     */
    Runnable runnable = new Runnable() {
        @Override
        public void run() {
            if (mSwipeLayout != null && runnable != null && !mStopCycle) {
                getHomeMsg();
                mSwipeLayout.postDelayed(runnable, 60000);
            }
        }
    };


    @Override
    protected void onResume() {
        super.onResume();
        mStopCycle = false;
        mSwipeLayout.setRefreshing(true);
        // Removing pending callbacks first keeps a single loop when onResume runs again, and post
        // starts the first fetch right away.
        mSwipeLayout.removeCallbacks(runnable);
        mSwipeLayout.post(runnable);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // With the field null, a run already queued skips its fetch and does not reschedule.
        runnable = null;
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The loop stops on its next tick: the callback already queued still runs once but does
        // nothing.
        mStopCycle = true;
    }
}
