/*
 * Drives real screens of the app under Robolectric and checks what they show and what they store
 * on stand.server. Before each test, logIn registers an account on that server, logs in as it and
 * fills JustSP with the user and a fully granted menu set. Tests then seed server tables directly
 * through put or sales, build an activity, wait with TestStand.await for asynchronous answers, and
 * read list rows with texts, which forces a tall layout first. Stored effects are checked through
 * rows and setting, which read the server tables scoped to the same account. Two process-wide
 * values, the BillingDataManager cost-price flag and the SmallApp cost-rule cache, are changed by
 * some tests and restored or overwritten before the next.
 */
package com.tortarel.juhuotong.ui.home;

import static com.tortarel.juhuotong.TestStand.await;
import static com.tortarel.juhuotong.TestStand.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;
import com.tortarel.JustErp.lib.logic.model.erp.MenuModel;
import com.tortarel.JustErp.lib.logic.storage.internet.okhttp.NetHelper;
import com.tortarel.JustErp.lib.logic.storage.internet.okhttp.RequestCallBack;
import com.tortarel.JustErp.lib.logic.storage.sharedpreference.JustSP;
import com.tortarel.JustErp.lib.utils.DbHelper;
import com.tortarel.JustErp.lib.utils.com.SlideSwitch;
import com.tortarel.juhuotong.R;
import com.tortarel.juhuotong.SmallApp;
import com.tortarel.juhuotong.TestStand;
import com.tortarel.juhuotong.globalconfig.model.GlobalConfig;
import com.tortarel.juhuotong.model.DrpModel;
import com.tortarel.juhuotong.model.GroupItem;
import com.tortarel.juhuotong.ui.BillingDataManager;
import com.tortarel.juhuotong.ui.NormalWebActivity;
import com.tortarel.juhuotong.ui.home.activity.AddDrpsActivity;
import com.tortarel.juhuotong.ui.home.activity.BalanceChangeListActivity;
import com.tortarel.juhuotong.ui.home.activity.BasicSettingActivity;
import com.tortarel.juhuotong.ui.home.activity.ChooseDrp2Activity;
import com.tortarel.juhuotong.ui.home.activity.ClearAccountSetActivity;
import com.tortarel.juhuotong.ui.home.activity.CostPriceSetActivity;
import com.tortarel.juhuotong.ui.home.activity.CustomPaymentActivity;
import com.tortarel.juhuotong.ui.home.activity.CustomerListActivity;
import com.tortarel.juhuotong.ui.home.activity.ExpressSetActivity;
import com.tortarel.juhuotong.ui.home.activity.GoodsChooseSetActivity;
import com.tortarel.juhuotong.ui.home.activity.InoutReportActivity;
import com.tortarel.juhuotong.ui.home.activity.MainActivity;
import com.tortarel.juhuotong.ui.home.activity.NewVersionActivity;
import com.tortarel.juhuotong.ui.home.activity.PaySetActivity;
import com.tortarel.juhuotong.ui.home.activity.PrintSettingActivity;
import com.tortarel.juhuotong.ui.home.activity.QianKuanEDuSettingActivity;
import com.tortarel.juhuotong.ui.home.activity.VersionDetailActivity;
import com.tortarel.juhuotong.ui.home.activity.VersionPayActivity;
import com.tortarel.juhuotong.ui.loginNew.quickuse.QuickUseActivity;
import com.tortarel.juhuotong.ui.home.activity.VersionRecordsActivity;
import com.tortarel.juhuotong.ui.home.activity.report.DrpReportActivity;
import com.tortarel.juhuotong.ui.home.activity.report.DrpReportDetailActivity;
import com.tortarel.juhuotong.ui.home.activity.report.GoodsReportActivity;
import com.tortarel.juhuotong.ui.home.activity.report.GoodsReportDetailActivity;
import com.tortarel.juhuotong.ui.home.activity.report.JyfxActivity;
import com.tortarel.juhuotong.ui.home.activity.report.SellerReportActivity;
import com.tortarel.juhuotong.ui.home.activity.report.WaterFlowActivity;
import com.tortarel.juhuotong.ui.home.adapter.DrpReportDetailAdapter;
import com.tortarel.juhuotong.ui.home.fragment.DrpsHelper;
import com.tortarel.juhuotong.ui.home.fragment.MineNewFragment;
import com.tortarel.juhuotong.ui.home.model.PaymentModel;
import com.tortarel.juhuotong.ui.home.model.report.ReportModel;
import com.tortarel.juhuotong.ui.home.model.report.ReportShowTypeEnum;
import com.tortarel.juhuotong.ui.order.activity.pay.ChargeBalanceActivity;
import com.tortarel.juhuotong.ui.setting.activity.PrintTemplateListActivity;
import com.tortarel.juhuotong.util.GlobalConfigUtil;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.xutils.x;

import java.nio.file.Files;
import java.nio.file.Path;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import server.PurchaseMethods;
import server.ReportMethods;

/** Buyers, reports, the Mine tab, settings and subscription (H31–H53) against the server stand-in, and their rules. */
@RunWith(RobolectricTestRunner.class)
public class ReportSettingJobsTest {

    /**
     * JUnit rule giving each test a fresh TestStand; its server field is the backend every helper
     * reads and writes.
     */
    @Rule
    public TestStand stand = new TestStand();

    /**
     * The account created in logIn; put, setting and rows all pass it so that reads and writes
     * stay in this account's data.
     */
    private JSONObject account;
    /**
     * ISO date such as 2024-05-01, fixed once per test instance; seeds prefix it to a time so
     * orders and funds fall on the day the report screens open by default.
     */
    private final String today = LocalDate.now().toString();

    /**
     * Runs before every test; it must close the old database and re-init xUtils before logging in,
     * because JustSP and the sync helpers write through them.
     */
    @Before
    public void logIn() throws Exception {
        // Closing may throw when no database was opened yet, as on the first test; the empty catch
        // lets that case pass.
        try {
            DbHelper.getDb().close(); // xUtils keeps the last test's database open
        } catch (Exception none) {
        }
        // Binds xUtils to the current Robolectric application; each test gets a new application,
        // so this is repeated every time.
        x.Ext.init(RuntimeEnvironment.getApplication());
        // fastjson accepts this relaxed form with single quotes and bare keys; the returned object
        // carries the server-assigned u_id read two lines below.
        account = stand.server.addAccount(JSON.parseObject("{login_id:'13900000012',password:'Abc12345',u_name:'小王',co_name:'星星服饰'}"));
        // IsSuccess false here would make every later request unauthenticated, so the whole test
        // stops at this point.
        assertTrue(stand.login("13900000012", "Abc12345").IsSuccess);
        // The remaining steps copy what a real login leaves in JustSP, since screens read the user
        // and flags from there rather than from the server.
        JustSP sp = JustSP.getInstance();
        sp.updateLoginFlag();
        sp.updateUserInfo("13900000012", account.getString("u_id"), "星星服饰", "小王");
        // the role's menus as the login stores them: all granted
        JSONArray menus = JSON.parseObject(Files.readString(Path.of("stubs/server/data.json"))).getJSONArray("menus");
        // Setting has to true on every menu grants every permission, so no screen in these tests
        // is hidden or refused by role; only aRefusedProfitTile and the masked-profit test remove
        // a right, and they do it through BillingDataManager instead.
        for (int i = 0; i < menus.size(); i++) menus.getJSONObject(i).put("has", true);
        // Round-trips through a JSON string so fastjson builds typed MenuModel objects from the
        // edited array.
        sp.MenuModels = JSON.parseArray(menus.toJSONString(), MenuModel.class);
    }

    // ---- seeds: what billing and checkout saved ----

    private JSONObject put(String table, String idField, String json) {
        // Writes one row into the named server table under this account, keyed by idField; a
        // second put with the same key targets the same row.
        return PurchaseMethods.put(stand.server, account, table, idField, JSON.parseObject(json));
    }

    /** Goods A (cost 20) and B (cost 30); buyers 张三 (owes 100) and 李四; today: 张三 buys 3 A at 50 and returns 1, 李四 buys 2 B at 80; 收款 of both. */
    private void sales() {
        // Two styles with one SKU each; the cost prices 20 and 30 feed the profit figure checked
        // in h35.
        put("item", "i_id", "{i_id:'A',name:'衬衫',skus:[{sku_id:'A-R',properties_value:'红;M',cost_price:'20',qty:10}]}");
        put("item", "i_id", "{i_id:'B',name:'裤子',skus:[{sku_id:'B-K',properties_value:'黑;L',cost_price:'30',qty:4}]}");
        // Only 张三 has a nonzero ar (100), which is why h31 expects one debtor and a debt sum of
        // 100.
        put("partner_a", "id", "{id:'D1',name:'张三',level:'1',status:'Confirmed',enabled:'true',ar:'100',amount:'0',py:'zhangsan'}");
        put("partner_a", "id", "{id:'D2',name:'李四',level:'2',status:'Confirmed',enabled:'true',ar:'0',amount:'0',py:'lisi'}");
        // Order 1 is Sent and holds a sale of 3 A at 50 (150) and a return line of -1 at 50 (-50);
        // the second line has no properties_value but shares sku A-R.
        put("order", "o_id", "{o_id:'1',order_date:'" + today + " 09:00:00',drp_co_id:'D1',drp_co_name:'张三',owner_name:'小王',status:'Sent',"
                + "items:[{sku_id:'A-R',i_id:'A',name:'衬衫',properties_value:'红;M',qty:3,price:'50'},{sku_id:'A-R',i_id:'A',name:'衬衫',qty:-1,price:'50'}]}");
        // Order 2 is only Confirmed: 2 B at 80 gives 160 in sales, but per h40 nothing of it
        // counts as shipped yet.
        put("order", "o_id", "{o_id:'2',order_date:'" + today + " 10:00:00',drp_co_id:'D2',drp_co_name:'李四',owner_name:'小李',status:'Confirmed',"
                + "items:[{sku_id:'B-K',i_id:'B',name:'裤子',properties_value:'黑;L',qty:2,price:'80'}]}");
        // Dated ten days back, so today's reports must leave it out; its 5 pieces would otherwise
        // raise sale qty from 5 to 10.
        put("order", "o_id", "{o_id:'0',order_date:'" + LocalDate.now().minusDays(10) + " 10:00:00',drp_co_id:'D2',drp_co_name:'李四',owner_name:'小李',status:'Sent',"
                + "items:[{sku_id:'B-K',i_id:'B',name:'裤子',qty:5,price:'80'}]}");
        // Income rows for today: 100 from 张三 and 160 from 李四 sum to the 260 income checked in h34
        // and h39; the later pay_date puts 李四 first in the newest-first cash list.
        put("fund", "id", "{id:'1',drp_co_id:'D1',payment:'现金',amount:'100.00',pay_date:'" + today + " 09:01:00',remark:'1',kind:'收款'}");
        put("fund", "id", "{id:'2',drp_co_id:'D2',payment:'微信',amount:'160.00',pay_date:'" + today + " 10:01:00',remark:'2',kind:'收款'}");
    }

    // ---- E. buyers ----

    @Test
    public void h31_buyerListShowsTheSavedBuyersAndTheirDebt() {
        // a new shop: its first sync finds no buyers; one added through 新增 shows in its list at once
        syncBuyers();
        // First pass on an empty shop: the list is built before anything is seeded, right after a
        // sync that found no buyers.
        CustomerListActivity empty = Robolectric.buildActivity(CustomerListActivity.class).setup().get();
        empty.findViewById(R.id.btn_add).performClick();
        // Robolectric records the started intent rather than opening it, so the form is built by
        // hand from the same intent.
        Intent add = shadowOf(empty).getNextStartedActivity();
        AddDrpsActivity form = Robolectric.buildActivity(AddDrpsActivity.class, add).setup().get();
        ((EditText) form.findViewById(R.id.et_billing_name)).setText("王五");
        form.findViewById(R.id.right_title_text_view).performClick();
        // Saving is asynchronous; waiting for RESULT_OK means the server answered before the
        // result is handed back.
        await(() -> shadowOf(form).getResultCode() == Activity.RESULT_OK);
        // Delivers the form's result to the list as Android would on return; the list must add 王五
        // from it without a new sync.
        shadowOf(empty).receiveResult(add, Activity.RESULT_OK, shadowOf(form).getResultIntent());
        // The list rows live in a RecyclerView inside the ViewPager's current page, hence the
        // two-step lookup.
        RecyclerView first = empty.findViewById(R.id.viewPager).findViewById(R.id.recyclerView);
        await(() -> names(first).contains("王五"));

        // Second pass: seed sales, sync again, and open a fresh list so it reads the new buyers
        // and their ar values.
        sales();
        syncBuyers();
        CustomerListActivity list = Robolectric.buildActivity(CustomerListActivity.class).setup().get();
        RecyclerView rv = list.findViewById(R.id.viewPager).findViewById(R.id.recyclerView);
        await(() -> names(rv).contains("张三") && names(rv).contains("李四"));
        // The assertion message is the text itself, so a failure shows what the tile read; 1
        // matches the single buyer with nonzero ar.
        assertTrue(text(list, R.id.tv_debt_user), text(list, R.id.tv_debt_user).contains("1"));
        assertTrue(text(list, R.id.tv_sum_debt), text(list, R.id.tv_sum_debt).contains("100"));
    }

    @Test
    public void h32_aBuyerAddedFromTheListIsSavedAndListed() {
        // One existing buyer so the list is not empty when the new one is added.
        put("partner_a", "id", "{id:'D1',name:'张三',level:'1',status:'Confirmed',enabled:'true',ar:'0'}");
        syncBuyers();
        CustomerListActivity list = Robolectric.buildActivity(CustomerListActivity.class).setup().get();
        list.findViewById(R.id.btn_add).performClick();
        Intent add = shadowOf(list).getNextStartedActivity();
        AddDrpsActivity form = Robolectric.buildActivity(AddDrpsActivity.class, add).setup().get();
        ((EditText) form.findViewById(R.id.et_billing_name)).setText("王五");
        ((EditText) form.findViewById(R.id.et_phone)).setText("13800000005");
        form.findViewById(R.id.right_title_text_view).performClick();
        await(() -> shadowOf(form).getResultCode() == Activity.RESULT_OK);
        JSONObject saved = null;
        // Scans every stored buyer; the last row named 王五 wins, and saved stays null (failing the
        // next line) if the form stored nothing.
        for (JSONObject r : rows("partner_a")) if ("王五".equals(r.getString("name"))) saved = r;
        assertEquals("王五", saved.getString("name"));
        assertEquals("13800000005", saved.getString("mobile"));

        // Same hand-off as in h31: the list must show the new buyer from the returned intent.
        shadowOf(list).receiveResult(add, Activity.RESULT_OK, shadowOf(form).getResultIntent());
        RecyclerView rv = list.findViewById(R.id.viewPager).findViewById(R.id.recyclerView);
        await(() -> names(rv).contains("王五"));
    }

    @Test
    public void h33_aBuyersBalanceMovesShowTheBalanceAfterEach() {
        // amount 380 is the stored current balance; the list works the per-row balance back from
        // it.
        put("partner_a", "id", "{id:'D1',name:'张三',amount:'380'}");
        put("fund", "id", "{id:'1',drp_co_id:'D1',payment:'现金',amount:'500.00',pay_date:'" + LocalDate.now().minusDays(1) + " 09:00:00',kind:'充值'}");
        // Newest move: 120 paid from balance today. Trace: after it 380, before it 380 + 120 =
        // 500, which is the balance shown after the older 500 charge.
        put("fund", "id", "{id:'2',drp_co_id:'D1',payment:'余额支付',amount:'120.00',pay_date:'" + today + " 09:00:00',remark:'1',kind:'收款'}");
        // A move of buyer D2; filtering on drp_co_id must drop it, leaving two rows.
        put("fund", "id", "{id:'3',drp_co_id:'D2',payment:'现金',amount:'70.00',pay_date:'" + today + " 09:00:00',kind:'充值'}");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), BalanceChangeListActivity.class).putExtra("drp_co_id", "D1");
        BalanceChangeListActivity a = Robolectric.buildActivity(BalanceChangeListActivity.class, intent).setup().get();
        RecyclerView rv = a.findViewById(R.id.recyclerView);
        // Waits on the row count, since rows arrive after an asynchronous load.
        await(() -> texts(rv, R.id.tv_order_type).size() == 2);
        // Newest first: today's payment above yesterday's charge.
        assertEquals(Arrays.asList("订单支付", "账户充值"), texts(rv, R.id.tv_order_type));
        assertEquals(Arrays.asList("120.00", "500.00"), texts(rv, R.id.tv_amount));
        assertEquals(Arrays.asList("余额：380.00", "余额：500.00"), texts(rv, R.id.tv_balance));
    }

    // ---- F. reports ----

    @Test
    public void h34_reportTabSumsTodaysOrdersAndMoney() {
        sales();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((ViewPager) main.findViewById(R.id.view_pager)).setCurrentItem(2, false);
        // 310 = 3 × 50 for A plus 2 × 80 for B; the return line and the ten-day-old order are not
        // added.
        await(() -> text(main, R.id.tv_sale_amount).contains("310"));
        // 5 sold pieces = 3 A + 2 B; the single returned piece is counted apart.
        assertEquals("销售 5件", text(main, R.id.tv_sale_qty));
        assertEquals("退货 1件", text(main, R.id.tv_return_qty));
        // Income comes from the fund rows (100 + 160 = 260), not from order totals.
        assertTrue(text(main, R.id.tv_income_amount), text(main, R.id.tv_income_amount).contains("260"));
        // Two distinct buyers ordered today.
        assertTrue(text(main, R.id.tv_customer_qty), text(main, R.id.tv_customer_qty).contains("2"));
    }

    @Test
    public void h35_businessAnalysisShowsTodaysSalesReturnsAndProfit() {
        sales();
        JyfxActivity a = Robolectric.buildActivity(JyfxActivity.class).setup().get();
        // Waits for the exact formatted value, which also marks the whole summary as loaded.
        await(() -> "310.00".equals(text(a, R.id.tv_sale_amount)));
        // Expected values from the seeds: returns 1 piece at 50 = 50.00; profit (50−20)×3 +
        // (80−30)×2 − (50−20)×1 = 90 + 100 − 30 = 160.00; two orders today.
        assertEquals(Arrays.asList("5", "50.00", "1", "160.00", "2"),
                Arrays.asList(text(a, R.id.tv_sale_qty), text(a, R.id.tv_return_amount), text(a, R.id.tv_return_qty), text(a, R.id.tv_profit), text(a, R.id.tv_order_qty)));
    }

    @Test
    public void h36_goodsAnalysisListsStylesAndTheDetailItsSkus() {
        sales();
        GoodsReportActivity a = Robolectric.buildActivity(GoodsReportActivity.class).setup().get();
        RecyclerView rv = a.findViewById(R.id.recyclerView);
        await(() -> texts(rv, R.id.tv_i_id).size() == 2);
        // Styles sorted by amount, largest first: B 160 above A 150, where A's amount is its sales
        // only and not net of the return.
        assertEquals(Arrays.asList("B", "A"), texts(rv, R.id.tv_i_id));
        assertEquals(Arrays.asList("160.00", "150.00"), texts(rv, R.id.tv_amount));
        // Second row is style A; its click must start the detail with i_id A.
        rv.getChildAt(1).performClick();
        Intent open = shadowOf(a).getNextStartedActivity();
        assertEquals("A", open.getStringExtra("i_id"));
        GoodsReportDetailActivity d = Robolectric.buildActivity(GoodsReportDetailActivity.class, open).setup().get();
        RecyclerView skus = d.findViewById(R.id.recyclerView);
        // A has one SKU, so the detail shows a single row.
        await(() -> texts(skus, R.id.tv_name).size() == 1);
        assertEquals(Arrays.asList("红;M"), texts(skus, R.id.tv_name));
        // The sale and the return of the same SKU land in one row: 3 sold, 1 returned.
        assertEquals(Arrays.asList("3"), texts(skus, R.id.tv_sale_qty));
        assertEquals(Arrays.asList("1"), texts(skus, R.id.tv_return_qty));
    }

    @Test
    public void h37_buyerAnalysisListsBuyersAndTheDrillDownTheirGoods() {
        sales();
        DrpReportActivity a = Robolectric.buildActivity(DrpReportActivity.class).setup().get();
        RecyclerView rv = a.findViewById(R.id.recyclerView);
        await(() -> texts(rv, R.id.tv_name).size() == 2);
        // Buyers by amount, largest first: 李四 (160) then 张三 (150).
        assertEquals(Arrays.asList("李四", "张三"), texts(rv, R.id.tv_name));
        rv.getChildAt(1).performClick();
        Intent open = shadowOf(a).getNextStartedActivity();
        // The drill-down carries the buyer id, not the name.
        assertEquals("D1", open.getStringExtra("drp_co_id"));
        DrpReportDetailActivity d = Robolectric.buildActivity(DrpReportDetailActivity.class, open).setup().get();
        RecyclerView goods = d.findViewById(R.id.recyclerView);
        await(() -> texts(goods, R.id.tv_i_id).size() == 1);
        assertEquals(Arrays.asList("A"), texts(goods, R.id.tv_i_id));
        // 张三 only bought style A, for 150.00 in sales.
        assertEquals(Arrays.asList("150.00"), texts(goods, R.id.tv_amount));
    }

    @Test
    public void h38_salespersonAnalysisSumsPerCreator() {
        sales();
        SellerReportActivity a = Robolectric.buildActivity(SellerReportActivity.class).setup().get();
        RecyclerView rv = a.findViewById(R.id.recyclerView);
        await(() -> texts(rv, R.id.tv_name).size() == 2);
        // Grouped by owner_name on the order, not by the logged-in user: 小李 owns order 2, 小王 order
        // 1.
        assertEquals(Arrays.asList("小李", "小王"), texts(rv, R.id.tv_name));
        // 小李 sold 2 pieces; 小王 3, with the returned piece not subtracted.
        assertEquals(Arrays.asList("2", "3"), texts(rv, R.id.tv_qty));
    }

    @Test
    public void h39_cashFlowShowsTodaysIncomeAndItsRows() {
        sales();
        WaterFlowActivity a = Robolectric.buildActivity(WaterFlowActivity.class).setup().get();
        // Income 100 + 160 with no payouts seeded, so expenses are 0.00 and net equals income.
        await(() -> "260.00".equals(text(a, R.id.tv_income)));
        assertEquals(Arrays.asList("0.00", "260.00"), Arrays.asList(text(a, R.id.tv_expend), text(a, R.id.tv_net_income)));
        RecyclerView rv = a.findViewById(R.id.recyclerView);
        // Newest first: 李四's payment at 10:01 above 张三's at 09:01.
        assertEquals(Arrays.asList("李四", "张三"), texts(rv, R.id.tv_drp));
        assertEquals(Arrays.asList("160.00", "100.00"), texts(rv, R.id.tv_amount));
        // Both fund rows are kind 收款 and are labelled as order payments.
        assertEquals(Arrays.asList("订单支付", "订单支付"), texts(rv, R.id.tv_label));
    }

    @Test
    public void h40_outboundReportShowsShippedAndOwedPerStyle() {
        sales();
        InoutReportActivity a = Robolectric.buildActivity(InoutReportActivity.class).setup().get();
        RecyclerView rv = a.findViewById(R.id.rv_goods);
        await(() -> texts(rv, R.id.tv_i_id).size() == 2);
        // Rows carry a 款号 prefix; B is listed before A.
        assertEquals(Arrays.asList("款号:B", "款号:A"), texts(rv, R.id.tv_i_id));
        // B's order is only Confirmed, so its 2 pieces are owed and none are out; A's order is
        // Sent, so 3 are out and none owed.
        assertEquals(Arrays.asList("2", "0"), texts(rv, R.id.tv_lack_qty));
        assertEquals(Arrays.asList("0", "3"), texts(rv, R.id.tv_out_qty));
    }

    // ---- G. Mine, settings, subscription ----

    @Test
    public void h41_mineTabShowsTheMenuAndTheFreeVersionCardAndOpensSettings() {
        // The Mine tab reads the version from the global config, so it must be loaded before
        // MainActivity starts.
        loadConfig();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((ViewPager) main.findViewById(R.id.view_pager)).setCurrentItem(3, false);
        RecyclerView rv = mineMenu(main);
        await(() -> texts(rv, R.id.tv_name).contains("系统设置"));
        // With the loaded config the version card offers 去开通, which is the free-version state the
        // later cells depend on.
        assertEquals("去开通", text(main, R.id.tv_version_pay));
        // Rows are located by their name's index in texts, which also lays out the list so
        // getChildAt reaches that row.
        View settings = rv.getChildAt(texts(rv, R.id.tv_name).indexOf("系统设置")).findViewById(R.id.layout_item);
        settings.performClick();
        assertEquals(BasicSettingActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        // the cells the menu holds open their screens (收款设置 is locked to the free version: its version page)
        String[] cells = {"快速入门", "收款设置", "客户签收"};
        // Parallel to cells: each index pairs a menu name with the activity it must start.
        Class<?>[] screens = {QuickUseActivity.class, VersionDetailActivity.class, VersionPayActivity.class};
        for (int i = 0; i < cells.length; i++) {
            rv.getChildAt(texts(rv, R.id.tv_name).indexOf(cells[i])).findViewById(R.id.layout_item).performClick();
            // The cell name is the assertion message, so a failure names the cell that opened the
            // wrong screen.
            assertEquals(cells[i], screens[i].getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        }
        main.findViewById(R.id.layout_version_pay).performClick();
        assertEquals(VersionPayActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void h42_settingsHubEditSentOrdersSwitchIsSavedAndRowsOpenTheirScreens() {
        BasicSettingActivity a = Robolectric.buildActivity(BasicSettingActivity.class).setup().get();
        SlideSwitch sw = a.findViewById(R.id.switch_enable_update_order);
        // A plain pause, not an await, because the expected false is also the switch's starting
        // state and cannot signal that the answer has arrived.
        pause(300); // the switch's state arrives (GetEditSentOrder: false)
        assertTrue(!sw.getState());
        sw.performClick();
        // The toast confirms the server accepted the change; only then is a second screen opened
        // to read it back.
        await(() -> "设置成功".equals(ShadowToast.getTextOfLatestToast()));
        BasicSettingActivity again = Robolectric.buildActivity(BasicSettingActivity.class).setup().get();
        // A new activity has no memory of the first, so a true state here must come from the
        // stored setting.
        await(() -> ((SlideSwitch) again.findViewById(R.id.switch_enable_update_order)).getState());

        // Parallel to screens: each row id must start the activity at the same index; the rows are
        // clicked on the first screen a.
        int[] rows = {R.id.layout_qiankuanerdu_manager, R.id.ll_custom_payment, R.id.layout_cost_price_set, R.id.ll_goods_choose_set, R.id.layout_express_set};
        Class<?>[] screens = {QianKuanEDuSettingActivity.class, CustomPaymentActivity.class, CostPriceSetActivity.class, GoodsChooseSetActivity.class, ExpressSetActivity.class};
        for (int i = 0; i < rows.length; i++) {
            a.findViewById(rows[i]).performClick();
            assertEquals(screens[i].getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        }
    }

    @Test
    public void h43_debtLimitLevelsAreSavedAndReadBack() {
        QianKuanEDuSettingActivity a = Robolectric.buildActivity(QianKuanEDuSettingActivity.class).setup().get();
        // The screen's load is asynchronous; this waits only that it is still open before the
        // fields are edited.
        await(() -> !a.isFinishing());
        ((TextView) a.findViewById(R.id.tv_yiji)).setText("1000");
        ((TextView) a.findViewById(R.id.tv_wuji)).setText("50000");
        a.findViewById(R.id.right_title_text_view).performClick();
        // Saving writes level values into the fundrule setting; max_ar_1 holds the first-level
        // limit typed into tv_yiji.
        await(() -> "1000".equals(setting("fundrule").getString("max_ar_1")));
        QianKuanEDuSettingActivity again = Robolectric.buildActivity(QianKuanEDuSettingActivity.class).setup().get();
        // Waits on the fifth level, then checks the first, so both ends of the range are read
        // back.
        await(() -> "50000".equals(text(again, R.id.tv_wuji)));
        assertEquals("1000", text(again, R.id.tv_yiji));
    }

    @Test
    public void h44_aCustomPaymentMethodIsAddedUnderAMethodAndDeleted() {
        CustomPaymentActivity a = Robolectric.buildActivity(CustomPaymentActivity.class).setup().get();
        RecyclerView rv = a.findViewById(R.id.recyclerView);
        // Waits for the base methods; 微信 is one parent a custom method is added under.
        await(() -> texts(rv, R.id.tv_name).contains("微信"));
        for (String[] add : new String[][]{{"微信", "门店A"}, {"现金", "门店B"}}) {
            // The add icon sits in the parent's row; each press opens an input dialog for the
            // sub-method's name.
            rv.getChildAt(texts(rv, R.id.tv_name).indexOf(add[0])).findViewById(R.id.img_add).performClick();
            // dialogWith skips any newer progress dialog and finds the one that holds the input.
            Dialog input = dialogWith(R.id.ed_input_content);
            ((EditText) input.findViewById(R.id.ed_input_content)).setText(add[1]);
            input.findViewById(R.id.btn_sure).performClick();
            // A new entry shows as parent-name joined with a hyphen, so 微信 + 门店A appears as
            // 微信-门店A.
            await(() -> texts(rv, R.id.tv_name).contains(add[0] + "-" + add[1]));
        }
        JSONObject saved = null;
        for (JSONObject r : rows("payment")) if ("微信-门店A".equals(r.getString("name"))) saved = r;
        // The stored row keeps its parent method in payment apart from the combined display name.
        assertEquals("微信", saved.getString("payment"));

        // opened again: 余额 once, each custom method under its parent
        CustomPaymentActivity again = Robolectric.buildActivity(CustomPaymentActivity.class).setup().get();
        RecyclerView list = again.findViewById(R.id.recyclerView);
        await(() -> texts(list, R.id.tv_name).contains("支付宝"));
        // Full order on reopening: 余额 appears once, and each custom entry sits right after its
        // parent.
        assertEquals(Arrays.asList("余额", "现金", "现金-门店B", "银行卡", "微信", "微信-门店A", "支付宝"), texts(list, R.id.tv_name));
        list.getChildAt(texts(list, R.id.tv_name).indexOf("微信-门店A")).findViewById(R.id.btn_delete).performClick();
        // The delete button asks for confirmation; the dialog holding btn_sure is the
        // confirmation.
        dialogWith(R.id.btn_sure).findViewById(R.id.btn_sure).performClick();
        await(() -> !texts(list, R.id.tv_name).contains("微信-门店A"));
        // Six stored payment rows are expected after removing one of the two added entries.
        assertEquals(6, rows("payment").size());
    }

    @Test
    public void h45_costPriceRuleIsSavedAndCached() {
        CostPriceSetActivity a = Robolectric.buildActivity(CostPriceSetActivity.class).setup().get();
        ((RadioButton) a.findViewById(R.id.rbtn_left)).setChecked(true);
        a.findViewById(R.id.right_title_text_view).performClick();
        // The screen finishes only after the save, so waiting on it orders the reads below after
        // the write.
        await(a::isFinishing);
        assertEquals(1, setting("setting:JhtPurchaseInCostPrice").getIntValue("is_save_his_cost_price"));
        // The app-wide cache is updated as well as the server; other screens read the cache.
        assertTrue(SmallApp.instance().getIsSaveHisCostPrice());
    }

    @Test
    public void h46_goodsSelectionHidesTheCheckedLabels() {
        put("itemlabel", "id", "{id:'1',label:'新款'}");
        put("itemlabel", "id", "{id:'2',label:'特价'}");
        GoodsChooseSetActivity a = Robolectric.buildActivity(GoodsChooseSetActivity.class).setup().get();
        RecyclerView rv = a.findViewById(R.id.recyclerView);
        // Waits on the adapter count because child views are not laid out yet at this point.
        await(() -> rv.getAdapter().getItemCount() == 2);
        // Called only for its layout step, so the second row exists as a child before it is
        // clicked.
        texts(rv, R.id.tv_name);
        // Checks the second label, 特价 (id 2); the stored showLabels then holds its id.
        rv.getChildAt(1).performClick();
        a.findViewById(R.id.btn_commit).performClick();
        await(() -> "设置成功".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("2", setting("itemlabel").getString("showLabels"));
    }

    @Test
    public void h47_freightHandoverSwitchIsSavedAndReadBack() {
        ExpressSetActivity a = Robolectric.buildActivity(ExpressSetActivity.class).setup().get();
        SlideSwitch sw = a.findViewById(R.id.sw);
        // A fresh account has no goodshand setting, and the switch must start off in that case.
        await(() -> setting("goodshand").isEmpty() && !sw.getState());
        sw.performClick();
        // Turning the switch on stores un_confirm_allow_hand true.
        await(() -> setting("goodshand").getBooleanValue("un_confirm_allow_hand"));
        ExpressSetActivity again = Robolectric.buildActivity(ExpressSetActivity.class).setup().get();
        await(() -> ((SlideSwitch) again.findViewById(R.id.sw)).getState());
    }

    @Test
    public void h48_clearAccountModeIsSavedAndReadBack() {
        ClearAccountSetActivity a = Robolectric.buildActivity(ClearAccountSetActivity.class).setup().get();
        // 按销售单 is the default checked when nothing is stored.
        await(() -> ((RadioButton) a.findViewById(R.id.btn_sale_order)).isChecked());
        ((RadioButton) a.findViewById(R.id.btn_inout_order)).setChecked(true);
        // The auto-clear option is shown only once the in/out order mode is chosen.
        assertEquals(View.VISIBLE, a.findViewById(R.id.layout_auto_clear).getVisibility());
        ((CheckBox) a.findViewById(R.id.box_aotu_clear)).setChecked(true);
        a.findViewById(R.id.right_title_text_view).performClick();
        await(a::isFinishing);
        ClearAccountSetActivity again = Robolectric.buildActivity(ClearAccountSetActivity.class).setup().get();
        // Reopening must restore both the mode and the auto-clear box from what was saved.
        await(() -> ((RadioButton) again.findViewById(R.id.btn_inout_order)).isChecked());
        assertTrue(((CheckBox) again.findViewById(R.id.box_aotu_clear)).isChecked());
    }

    @Test
    public void h49_developmentBuildsOpenTheirDownloadPage() {
        NewVersionActivity a = Robolectric.buildActivity(NewVersionActivity.class).setup().get();
        // The build entries are found by their tag; tag 1 is the first entry.
        View first = a.getWindow().getDecorView().findViewWithTag("1");
        first.performClick();
        Intent open = shadowOf(a).getNextStartedActivity();
        // The entry opens its download page in an outside viewer through ACTION_VIEW rather than
        // an app screen.
        assertEquals(Intent.ACTION_VIEW, open.getAction());
        assertEquals("https://apps.vendor.example/sdrms/home/download/50", String.valueOf(open.getData()));
    }

    @Test
    public void h50_payAccountOpensTheProvidersPageAndWithdrawalNeedsAnAccount() {
        PaySetActivity a = Robolectric.buildActivity(PaySetActivity.class).setup().get();
        // The pay row appears only after the screen's asynchronous check, so clicking earlier
        // would find it hidden.
        await(() -> a.findViewById(R.id.layout_pay).getVisibility() == View.VISIBLE);
        a.findViewById(R.id.layout_pay).performClick();
        // The start may follow another answer, so peek waits without consuming the intent that the
        // next line takes.
        await(() -> shadowOf(a).peekNextStartedActivity() != null);
        Intent open = shadowOf(a).getNextStartedActivity();
        assertEquals(NormalWebActivity.class.getName(), open.getComponent().getClassName());
        // The web screen receives its page as an HTML string extra rather than a URL.
        assertTrue(open.getStringExtra("htmlStr").contains("开通支付账户"));
    }

    @Test
    public void h51_printSettingsOpenTheTemplates() {
        PrintSettingActivity a = Robolectric.buildActivity(PrintSettingActivity.class).setup().get();
        // A direct click, no wait: starting the template list does not depend on a server answer.
        a.findViewById(R.id.layout_printtemplate_manager).performClick();
        assertEquals(PrintTemplateListActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void h52_buyingAVersionAsksAPaymentThatStaysUnpaid() {
        VersionPayActivity a = Robolectric.buildActivity(VersionPayActivity.class).setup().get();
        ViewPager pager = a.findViewById(R.id.viewPager);
        // The pager gets its adapter only after the versions load, and two pages are expected.
        await(() -> pager.getAdapter() != null && pager.getAdapter().getCount() == 2);
        // The buy area shows only after loading; both the button and its container are checked
        // before input.
        await(() -> a.findViewById(R.id.btn_pay) != null && a.findViewById(R.id.layout_buy).getVisibility() == View.VISIBLE);
        ((TextView) a.findViewById(R.id.orders_account_et)).setText("2");
        a.findViewById(R.id.btn_pay).performClick();
        // The payment-method dialog appears after pressing pay; Alipay is chosen and then
        // confirmed in the same dialog.
        Dialog choose = dialogWith(R.id.btn_alipay);
        choose.findViewById(R.id.btn_alipay).performClick();
        choose.findViewById(R.id.btn_pay).performClick();
        // A payorder row is written before any payment result, and it stays 未支付.
        await(() -> !rows("payorder").isEmpty());
        JSONObject pay = rows("payorder").get(0);
        assertEquals("未支付", pay.getString("status"));
        assertEquals("6.00", pay.getString("amount"));
        // The failure dialog is a newer dialog than the chooser; comparing with choose keeps the
        // chooser's own text from matching.
        await(() -> ShadowDialog.getLatestDialog() != choose && dialogText(ShadowDialog.getLatestDialog()).contains("支付失败"));
        // 开通记录 (from the page's menu): nothing was paid, so no contract is listed
        VersionRecordsActivity records = Robolectric.buildActivity(VersionRecordsActivity.class).setup().get();
        RecyclerView rv = records.findViewById(R.id.recyclerView);
        // No positive signal marks an empty result, so a fixed pause lets the records answer
        // arrive first.
        pause(300);
        assertTrue(((BaseQuickAdapter<?, ?>) rv.getAdapter()).getData().isEmpty());
    }

    @Test
    public void h53_chooseBuyerV2ListsBuyersAndReturnsThePicked() {
        // py and flag give the buyers their pinyin and index letter, which this picker groups and
        // sorts by.
        put("partner_a", "id", "{id:'D1',name:'张三',py:'zhangsan',flag:'Z',status:'Confirmed',enabled:'true'}");
        put("partner_a", "id", "{id:'D2',name:'李四',py:'lisi',flag:'L',status:'Confirmed',enabled:'true'}");
        ChooseDrp2Activity a = Robolectric.buildActivity(ChooseDrp2Activity.class).setup().get();
        RecyclerView rv = a.findViewById(R.id.recyclerView);
        await(() -> texts(rv, R.id.tv_value).contains("李四"));
        // The click goes to the row's name view, not the row itself.
        rv.getChildAt(texts(rv, R.id.tv_value).indexOf("李四")).findViewById(R.id.tv_value).performClick();
        await(a::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
        // The picked buyer comes back whole as a serialized DrpModel; value holds its id.
        assertEquals("D2", ((DrpModel) shadowOf(a).getResultIntent().getSerializableExtra("drpModel")).value);
    }

    // ---- rules ----

    /** A report sums the orders of the chosen day only: yesterday's order is not in today's figures, and picking yesterday shows it alone. */
    @Test
    public void reportSumsFollowTheChosenDateRange() {
        sales();
        // A yesterday order for 张三: 4 × 75 = 300; it must not touch today's figures.
        put("order", "o_id", "{o_id:'9',order_date:'" + LocalDate.now().minusDays(1) + " 15:00:00',drp_co_id:'D1',drp_co_name:'张三',owner_name:'小王',status:'Sent',"
                + "items:[{sku_id:'B-K',i_id:'B',name:'裤子',qty:4,price:'75'}]}");
        DrpReportActivity a = Robolectric.buildActivity(DrpReportActivity.class).setup().get();
        RecyclerView rv = a.findViewById(R.id.recyclerView);
        // Today alone: 李四 160 and 张三 150; yesterday's 300 would otherwise make 张三 450.
        await(() -> texts(rv, R.id.tv_amount).equals(Arrays.asList("160.00", "150.00")));
        RecyclerView days = a.findViewById(R.id.hor_date).findViewById(R.id.rv_date_hor);
        // Called for its layout step only, so the date cells exist as children before one is
        // clicked.
        texts(days, R.id.tv_date);
        // The second-to-last cell is the day before the last one; the expected 300 for 张三 alone
        // confirms that day is yesterday.
        days.getChildAt(days.getChildCount() - 2).findViewById(R.id.tv_date).performClick();
        await(() -> texts(rv, R.id.tv_amount).equals(Arrays.asList("300.00")));
        assertEquals(Arrays.asList("张三"), texts(rv, R.id.tv_name));
    }

    /** Without the cost-price permission the profit tile is refused, and the next refresh still charts sales, not profit. */
    @Test
    public void aRefusedProfitTileKeepsTheChartOnSales() {
        sales();
        JyfxActivity a = Robolectric.buildActivity(JyfxActivity.class).setup().get();
        await(() -> "310.00".equals(text(a, R.id.tv_sale_amount)));
        // A process-wide singleton flag; the finally block restores it so later tests keep the
        // cost-price right.
        BillingDataManager.getInstance().showCostPrice = false;
        try {
            // A bare view tagged right stands for the profit tile; onFocusClick is driven directly
            // rather than through the layout.
            View profitTile = new View(a);
            profitTile.setTag("right");
            a.onFocusClick(profitTile);
            RecyclerView days = a.findViewById(R.id.hor_date).findViewById(R.id.rv_date_hor);
            texts(days, R.id.tv_date);
            ((TextView) a.findViewById(R.id.tv_sale_amount)).setText("");
            // The last cell is today, reloading the same day's data after the refused switch.
            days.getChildAt(days.getChildCount() - 1).findViewById(R.id.tv_date).performClick();
            await(() -> "310.00".equals(text(a, R.id.tv_sale_amount)));
            ILineDataSet chart = ((LineChart) a.findViewById(R.id.linechart)).getData().getDataSetByIndex(0);
            // The last chart point must be today's sales of 310, not today's profit of 160.
            assertEquals(310f, chart.getEntryForIndex(chart.getEntryCount() - 1).getY(), 0.01f);
        } finally {
            BillingDataManager.getInstance().showCostPrice = true;
        }
    }

    /** Without the cost-price permission a buyer's goods rows in profit mode show "**", not the profit. */
    @Test
    public void aBuyersGoodsRowsMaskTheProfitWithoutTheCostPricePermission() {
        // Only supplies a Context for the view and its layout manager; none of its data is used.
        JyfxActivity a = Robolectric.buildActivity(JyfxActivity.class).setup().get();
        BillingDataManager.getInstance().showCostPrice = false;
        try {
            DrpReportDetailAdapter goods = new DrpReportDetailAdapter();
            RecyclerView rv = new RecyclerView(a);
            rv.setLayoutManager(new LinearLayoutManager(a));
            // Binding to a real RecyclerView makes the adapter create its row views, so texts can
            // read them.
            goods.bindToRecyclerView(rv);
            goods.setShowTypeEnum(ReportShowTypeEnum.PROFIT);
            ReportModel row = new ReportModel();
            row.i_id = "A";
            // A profit of 90 is set so that showing it instead of the mask would fail the
            // assertion.
            row.profit_amount = "90";
            GroupItem group = new GroupItem();
            // The adapter holds GroupItem wrappers, so the report row goes in as the group's data.
            group.setData(row);
            goods.setNewData(new ArrayList<>(Arrays.asList(group)));
            assertEquals(Arrays.asList("**"), texts(rv, R.id.tv_amount));
        } finally {
            BillingDataManager.getInstance().showCostPrice = true;
        }
    }

    /** A charge through the balance screen adds to the buyer's balance, and the balance list shows the balance after it. */
    @Test
    public void aBuyersBalanceAfterACharge() {
        put("partner_a", "id", "{id:'D1',name:'张三',amount:'0'}");
        // A prior charge of 50 gives the starting balance passed in below.
        put("fund", "id", "{id:'1',drp_co_id:'D1',payment:'现金',amount:'50.00',pay_date:'" + LocalDate.now().minusDays(1) + " 08:00:00',kind:'充值'}");
        ArrayList<PaymentModel> payments = new ArrayList<>();
        PaymentModel cash = new PaymentModel();
        cash.setName("现金");
        cash.setPayment("现金支付");
        payments.add(cash);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ChargeBalanceActivity.class)
                .putExtra("drpId", "D1").putExtra("drpName", "张三").putExtra("balance", "50.00").putExtra("payments", payments);
        // visible() attaches the window so requestFocus and the edit field behave as on screen.
        ChargeBalanceActivity charge = Robolectric.buildActivity(ChargeBalanceActivity.class, intent).setup().visible().get();
        RecyclerView prv = charge.findViewById(R.id.recyclerView);
        // Called for layout only, so the first payment row exists before its amount field is read.
        texts(prv, R.id.tv_payment);
        EditText amount = prv.getChildAt(0).findViewById(R.id.ed_amount);
        amount.requestFocus();
        // Charging 200 in cash onto 50 should leave 250.
        amount.setText("200");
        charge.findViewById(R.id.btn_charge).performClick();
        await(charge::isFinishing);

        Intent list = new Intent(RuntimeEnvironment.getApplication(), BalanceChangeListActivity.class).putExtra("drp_co_id", "D1");
        BalanceChangeListActivity a = Robolectric.buildActivity(BalanceChangeListActivity.class, list).setup().get();
        RecyclerView rv = a.findViewById(R.id.recyclerView);
        await(() -> texts(rv, R.id.tv_balance).size() == 2);
        // Newest first: 50 + 200 = 250 after the new charge, 50 after the older one.
        assertEquals(Arrays.asList("余额：250.00", "余额：50.00"), texts(rv, R.id.tv_balance));
    }

    /** A setting saved on one screen is what the screen shows when opened again: the cost rule set back to "not kept". */
    @Test
    public void aSettingSavedIsReadBackFromTheServer() {
        // Seeds the rule as kept (1), so the screen must open with the left button checked.
        put("rsetting", "name", "{name:'setting:JhtPurchaseInCostPrice',type:'JhtPurchaseInCostPrice',is_save_his_cost_price:1}");
        CostPriceSetActivity a = Robolectric.buildActivity(CostPriceSetActivity.class).setup().get();
        await(() -> ((RadioButton) a.findViewById(R.id.rbtn_left)).isChecked());
        ((RadioButton) a.findViewById(R.id.rbtn_right)).setChecked(true);
        a.findViewById(R.id.right_title_text_view).performClick();
        await(a::isFinishing);
        // Sets the cache back to kept after saving not kept; the reopened screen showing not kept
        // can then only come from the server.
        SmallApp.instance().setIsSaveHisCostPrice(true);
        CostPriceSetActivity again = Robolectric.buildActivity(CostPriceSetActivity.class).setup().get();
        await(() -> ((RadioButton) again.findViewById(R.id.rbtn_right)).isChecked());
    }

    /** The buyer form refuses to save without its billing name (开单名称), or with a receiver but no receiver name; nothing reaches the server. */
    @Test
    public void aBuyerFormWithARequiredFieldEmptyIsNotSaved() {
        // isDefaultAddress true makes the form include receiver fields, which the second check
        // needs.
        Intent add = new Intent(RuntimeEnvironment.getApplication(), AddDrpsActivity.class).putExtra("isDefaultAddress", true);
        AddDrpsActivity form = Robolectric.buildActivity(AddDrpsActivity.class, add).setup().get();
        ((EditText) form.findViewById(R.id.et_phone)).setText("13800000005");
        form.findViewById(R.id.right_title_text_view).performClick();
        // First refusal: no billing name, with only a phone filled in.
        assertEquals("请输入开单名称", ShadowToast.getTextOfLatestToast());
        ((EditText) form.findViewById(R.id.et_billing_name)).setText("王五");
        ((EditText) form.findViewById(R.id.receiver_mobile)).setText("13800000006");
        // Waits longer than the half-second guard so the second tap is handled.
        pause(510); // the save button ignores a second tap within half a second
        form.findViewById(R.id.right_title_text_view).performClick();
        assertEquals("请输入收货人姓名", ShadowToast.getTextOfLatestToast());
        pause(200);
        // Gives any stray request time to land before checking that no buyer row was stored.
        assertTrue(rows("partner_a").isEmpty());
    }

    // ---- helpers ----

    /** The buyers' sync the main screen makes at start (BillingDataManager.initSankeDrp): into the app's database. */
    private void syncBuyers() {
        // A one-element array, because the anonymous callback may only capture effectively final
        // locals but must set the flag.
        boolean[] done = new boolean[1];
        new DrpsHelper().getDrpList(new RequestCallBack() {
            @Override
            public void onSuccess(Object data, String msg) {
                done[0] = true;
            }

            @Override
            public void onFailure(int code, String msg) {
                // Thrown inside the callback, so a failed sync surfaces as an error instead of an
                // endless wait.
                throw new AssertionError(msg);
            }
        });
        // Also waits for drp_begin_date to be stored, the sign the sync finished writing locally,
        // not just that the request returned.
        await(() -> done[0] && !JustSP.getInstance().getJustSetting("drp_begin_date").isEmpty());
    }

    private JSONObject setting(String name) {
        // Reads one named setting row from the server for this account; tests expect an empty
        // object when the setting was never saved.
        return ReportMethods.setting(stand.server, account, name);
    }

    /** Idles the main looper for ms milliseconds (answers arrive on it). */
    private static void pause(long ms) {
        // The end time is fixed first; await then keeps being called until the clock passes it.
        long end = System.currentTimeMillis() + ms;
        await(() -> System.currentTimeMillis() > end);
    }

    /** The company's full config, as the login loads it (LoadUserFullConfig): the subscription version among it. */
    private void loadConfig() {
        boolean[] done = new boolean[1];
        // Same request a login makes for the full config; the result is applied through
        // GlobalConfigUtil so screens see it.
        NetHelper.post("/jht/webapi/user.aspx#isAllowReturnValue=true", "LoadUserFullConfig", new ArrayList<>(), new RequestCallBack<GlobalConfig>() {
            @Override
            public void onSuccess(GlobalConfig data, String message) {
                GlobalConfigUtil.setGlobalConfigSuccess(data);
                done[0] = true;
            }

            @Override
            public void onFailure(int code, String message) {
                // Fails the test from within the callback if the config cannot be loaded.
                throw new AssertionError(message);
            }
        });
        await(() -> done[0]);
    }

    /** The Mine tab's menu list (inside MineNewFragment's view). */
    private static RecyclerView mineMenu(MainActivity main) {
        // Fragments are searched because the Mine page is only one of the pager's fragments; one
        // without a view is not yet created.
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof MineNewFragment && f.getView() != null) return f.getView().findViewById(R.id.recyclerView);
        }
        throw new AssertionError("no Mine tab");
    }

    /** The last shown dialog that holds view id (a progress dialog may have come after it). */
    private static Dialog dialogWith(int id) {
        // Newest dialogs are at the end, so the search runs backwards and the first match is the
        // latest.
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        for (int i = shown.size() - 1; i >= 0; i--) {
            // Dismissed dialogs stay in the shown list; isShowing keeps them out.
            if (shown.get(i).isShowing() && shown.get(i).findViewById(id) != null) return shown.get(i);
        }
        throw new AssertionError("no dialog with " + id);
    }

    private static String dialogText(Dialog d) {
        StringBuilder sb = new StringBuilder();
        // Walks the dialog's whole window, so titles and message text are both caught.
        collect(d.getWindow().getDecorView(), sb);
        return sb.toString();
    }

    private static void collect(View v, StringBuilder sb) {
        // Every TextView adds its text and a bar separator; buttons are TextViews, so their labels
        // are included too.
        if (v instanceof TextView) sb.append(((TextView) v).getText()).append('|');
        // Depth-first over children, so the text order follows the view tree.
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) collect(((ViewGroup) v).getChildAt(i), sb);
    }

    private JSONObject only(String table) {
        List<JSONObject> rows = rows(table);
        assertEquals(1, rows.size());
        return rows.get(0);
    }

    private List<JSONObject> rows(String table) {
        // Returns every row of the table for this account; tests read stored results through it.
        return ReportMethods.rows(stand.server, account, table);
    }

    /** The texts of the views id of a list's rows (laid out tall enough to hold them all). */
    private static List<String> texts(RecyclerView rv, int id) {
        // A fixed 1080 × 8000 exact size makes the list lay out enough rows to cover short seeds,
        // since only laid-out rows are children.
        rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(8000, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 1080, 8000);
        List<String> out = new ArrayList<>();
        // Only attached children are read; rows beyond the measured height would be missing.
        for (int i = 0; i < rv.getChildCount(); i++) {
            TextView t = rv.getChildAt(i).findViewById(id);
            // Rows without the view are skipped, and each text is trimmed so padding spaces do not
            // fail equality checks.
            if (t != null) out.add(t.getText().toString().trim());
        }
        return out;
    }

    private static List<String> names(RecyclerView rv) {
        // Buyer lists show each name in tv_value.
        return texts(rv, R.id.tv_value);
    }
}
