/*
 * Drives the checkout and settings screens end to end under Robolectric against the server held by
 * the TestStand rule, then checks both what the screens show and the rows the server kept. Each
 * test starts from a freshly logged-in account, usually writes rows through table(), opens a
 * screen with start(), and uses await() to pump the main looper until the server's answers land.
 * Screens that a click starts are not launched by Robolectric, so next() takes their intent and
 * the test builds them itself. List rows are found by the text of the rows the RecyclerView has
 * laid out.
 */
package com.tortarel.juhuotong.ui.order;

import static com.tortarel.juhuotong.TestStand.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.tortarel.JustErp.lib.logic.model.CallResponse;
import com.tortarel.JustErp.lib.logic.storage.sharedpreference.JustSP;
import com.tortarel.JustErp.lib.utils.com.SlideSwitch;
import com.tortarel.juhuotong.R;
import com.tortarel.juhuotong.TestStand;
import com.tortarel.juhuotong.ui.NormalWebActivity;
import com.tortarel.juhuotong.ui.home.model.PaymentModel;
import com.tortarel.juhuotong.ui.order.activity.ClearAccountActivity;
import com.tortarel.juhuotong.ui.order.activity.OrderPayActivity;
import com.tortarel.juhuotong.ui.order.activity.PaySuccessActivity;
import com.tortarel.juhuotong.ui.order.activity.PurchaseOrderPaySuccessActivity;
import com.tortarel.juhuotong.ui.order.activity.SaleOrderPaySuccessActivity;
import com.tortarel.juhuotong.ui.order.activity.SplitOrderSetActivity;
import com.tortarel.juhuotong.ui.order.activity.pay.ChargeBalanceActivity;
import com.tortarel.juhuotong.ui.order.activity.pay.NewOrderPayActivity;
import com.tortarel.juhuotong.ui.order.activity.pay.PayMoneyActivity;
import com.tortarel.juhuotong.ui.order.model.bean.OrderEntity;
import com.tortarel.juhuotong.ui.order.model.bean.ScanPayModel;
import com.tortarel.juhuotong.ui.setting.activity.BaseColorSetActivity;
import com.tortarel.juhuotong.ui.setting.activity.BinSettingActivity;
import com.tortarel.juhuotong.ui.setting.activity.BindBinActivity;
import com.tortarel.juhuotong.ui.setting.activity.BindUserBillTypeActivity;
import com.tortarel.juhuotong.ui.setting.activity.BuyerUserPerSetActivity;
import com.tortarel.juhuotong.ui.setting.activity.DefaultBillingDrpSet2Activity;
import com.tortarel.juhuotong.ui.setting.activity.DrpListActivity;
import com.tortarel.juhuotong.ui.setting.activity.GoodsSaleLimitActivity;
import com.tortarel.juhuotong.ui.setting.activity.MoneyManageActivity;
import com.tortarel.juhuotong.ui.setting.activity.PaymentTypeActivity;
import com.tortarel.juhuotong.ui.setting.activity.PrintFindMachineActivity;
import com.tortarel.juhuotong.ui.setting.activity.PrintMachineSelectListActivity;
import com.tortarel.juhuotong.ui.setting.activity.PrintModelSetActivity;
import com.tortarel.juhuotong.ui.setting.activity.PrintTemplateDetialActivity;
import com.tortarel.juhuotong.ui.setting.activity.PrintTemplateListActivity;
import com.tortarel.juhuotong.ui.setting.activity.SkuRoleSettingActivity;
import com.tortarel.juhuotong.ui.setting.activity.UserDetialActivity;
import com.tortarel.juhuotong.ui.setting.activity.UserListActivity;
import com.tortarel.juhuotong.ui.setting.helper.PrintManager;
import com.tortarel.juhuotong.ui.setting.model.bean.PrintTypeEnum;

import org.java_websocket.WebSocket;
import org.java_websocket.handshake.ClientHandshake;
import org.java_websocket.server.WebSocketServer;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.Map;
import java.util.function.BooleanSupplier;

import server.CheckoutMethods;

/** Checkout (O1–O6) and settings (S1–S13) jobs against the server stand-in, and the rules they rest on. */
@RunWith(RobolectricTestRunner.class)
public class CheckoutSettingJobsTest {

    /**
     * Its server is what logIn, table() and the route overrides talk to, and its login helper is
     * the one logIn calls.
     */
    @Rule
    public TestStand stand = new TestStand();

    /**
     * The account row returned by addAccount; table() passes it along so reads and writes go to
     * this account's data, and S3 edits the user with its u_id.
     */
    private JSONObject account;

    /**
     * Runs before every test: it creates the account, logs in through the client call and stores
     * the returned value under ReturnValue, so the screens start out logged in.
     */
    @Before
    public void logIn() {
        account = stand.server.addAccount(JSON.parseObject("{login_id:'13900000014',password:'Abc12345',u_name:'小陈',co_name:'星星服饰'}"));
        CallResponse in = stand.login("13900000014", "Abc12345");
        // A failed login stops the test here, before any screen runs on a missing session.
        assertTrue(in.IsSuccess);
        JustSP.getInstance().addJustSetting("ReturnValue", (String) in.ReturnValue); // as LoginActivity keeps it
    }

    // ---- checkout ----

    /** O1: an order opened for checkout from its id is checked out on credit; the success page opens and the buyer owes the rest. */
    @Test
    public void O1_checkoutOnCreditOpensTheSuccessPage() {
        // The seeded order 1001 totals 2 × 50 + 1 × 100 = 200; its buyer D1 starts with a balance
        // of 50 and owes 0.
        seedOrder();
        NewOrderPayActivity pay = start(NewOrderPayActivity.class, new Intent(RuntimeEnvironment.getApplication(), NewOrderPayActivity.class).putExtra("order_id", "1001"));
        // The buyer name appears only once the order has loaded from the server, so the button
        // below acts on loaded data.
        await(() -> text(pay, R.id.tv_drp).equals("王记"));
        assertEquals("欠款开单", text(pay, R.id.btn_order_without_money));
        pay.findViewById(R.id.btn_order_without_money).performClick();
        // The success page is only recorded, not launched, so its intent is read back from the
        // queue.
        Intent done = next(pay);
        assertEquals(SaleOrderPaySuccessActivity.class.getName(), done.getComponent().getClassName());
        assertEquals("1001", done.getStringExtra("id"));
        JSONObject o = table("order").get("1001");
        // Nothing was paid on credit, so all 200 stays to be paid and the order is still
        // WaitConfirm.
        assertEquals(Arrays.asList("200.00", "200.00", "WaitConfirm"), Arrays.asList(o.getString("amount"), o.getString("wait_pay_amount"), o.getString("status")));
        // The unpaid 200 becomes the buyer's debt, up from 0.
        assertEquals("200.00", table("partner_a").get("D1").getString("ar"));
    }

    /** O2: the pay screen fills the rest into the field tapped; cash 80 and bank card the rest 120 are summed into the order's payments. */
    @Test
    @Config(qualifiers = "w480dp-h1800dp")
    public void O2_paymentsOfSeveralMethodsAreSummed() {
        seedOrder();
        NewOrderPayActivity pay = start(NewOrderPayActivity.class, new Intent(RuntimeEnvironment.getApplication(), NewOrderPayActivity.class).putExtra("order_id", "1001"));
        await(() -> text(pay, R.id.tv_drp).equals("王记"));
        // The pay screen is started by the checkout screen; next() returns its intent and the test
        // builds it by hand.
        pay.findViewById(R.id.btn_get_pay).performClick();
        Intent toPay = next(pay);
        PayMoneyActivity money = Robolectric.buildActivity(PayMoneyActivity.class, toPay).setup().get();
        RecyclerView rv = money.findViewById(R.id.layout_content_payment);
        // The tall-screen qualifier gives room for every payment row to be laid out, which
        // amountOf needs because it only searches laid-out rows.
        await(() -> rv.getAdapter() != null && rv.getAdapter().getItemCount() >= 5);
        assertEquals("200.00", text(money, R.id.tv_wait_pay_amount));
        EditText cash = amountOf(rv, "现金");
        // Tapping an empty amount fills in the whole rest to pay, 200.00.
        cash.performClick();
        assertEquals("200.00", cash.getText().toString());
        cash.setText("80");
        EditText bank = amountOf(rv, "银行卡");
        // With 80 already typed as cash, tapping bank card fills in 200 − 80 = 120.00.
        bank.performClick();
        assertEquals("120.00", bank.getText().toString());
        money.findViewById(R.id.btn_pay).performClick();
        // The screen finishes only after the server took the payments.
        await(money::isFinishing);
        JSONObject o = table("order").get("1001");
        // 80 + 120 = 200 paid, 0.00 left, kept as two payment rows with cash first.
        assertEquals("200.00", o.getString("paid_amount"));
        assertEquals("0.00", o.getString("wait_pay_amount"));
        assertEquals(2, o.getJSONArray("pays").size());
        assertEquals("现金支付", o.getJSONArray("pays").getJSONObject(0).getString("payment"));
    }

    /** O2: topping up a buyer's balance from the pay screen writes the fund and raises the balance. */
    @Test
    public void O2_topUpABuyersBalance() {
        seedOrder();
        // The only payment method handed to the screen, so it becomes row 0 of the list.
        PaymentModel cash = JSON.parseObject("{payment:'现金支付',name:'现金',key:'现金支付'}", PaymentModel.class);
        Intent i = new Intent(RuntimeEnvironment.getApplication(), ChargeBalanceActivity.class).putExtra("balance", "50").putExtra("drpId", "D1")
                .putExtra("drpName", "王记").putExtra("payments", new ArrayList<>(Arrays.asList(cash)));
        ChargeBalanceActivity charge = start(ChargeBalanceActivity.class, i);
        RecyclerView rv = charge.findViewById(R.id.recyclerView);
        EditText amount = rv.getChildAt(0).findViewById(R.id.ed_amount);
        // The field is focused before typing, as it would be after a tap.
        amount.requestFocus();
        amount.setText("300");
        // The typed 300 shows as the formatted total 300.00.
        assertEquals("300.00", text(charge, R.id.tv_amount));
        charge.findViewById(R.id.btn_charge).performClick();
        await(charge::isFinishing);
        assertEquals("充值成功", ShadowToast.getTextOfLatestToast());
        // The starting balance 50 plus the 300 top-up gives 350.
        assertEquals("350", table("partner_a").get("D1").getString("amount"));
    }

    /** O3: the legacy checkout loads the order; online scan-to-pay opens the cashier page, which never reports paid here. */
    @Test
    public void O3_legacyCheckoutAndScanPayStaysUnpaid() {
        seedOrder();
        JustSP.getInstance().addJustSetting("bus_no", "B1"); // an online payment account (config bus_no): 现场收银 is offered
        OrderPayActivity pay = start(OrderPayActivity.class, new Intent(RuntimeEnvironment.getApplication(), OrderPayActivity.class).putExtra("order_id", "1001"));
        await(() -> text(pay, R.id.tv_supplier_name).contains("王记"));
        // Picks online scan-to-pay; committing opens the cashier web page instead of recording a
        // payment.
        pay.findViewById(R.id.box_alipay_wechart).performClick();
        pay.findViewById(R.id.btn_commit).performClick();
        Intent web = next(pay);
        assertEquals(NormalWebActivity.class.getName(), web.getComponent().getClassName());
        NormalWebActivity cashier = start(NormalWebActivity.class, web);
        // The cashier page is loaded as an HTML string, read back here through the WebView's
        // shadow.
        String page = shadowOf((android.webkit.WebView) cashier.findViewById(R.id.sobot_view)).getLastLoadDataWithBaseURL().data;
        assertTrue(page, page.startsWith("<html>") && page.contains("收银台") && page.contains("1001") && page.contains("200.00"));
        for (int k = 0; k < 3; k++) { // the page asks the order's pay status every 2 s
            // Each pass moves the looper clock on 2 s, so three passes span three status asks;
            // idle() lets each answer come back.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
            idle();
        }
        // The server never marks the order paid, so no screen opens, the page stays and all 200
        // stays unpaid.
        assertEquals(null, shadowOf(cashier).getNextStartedActivity());
        assertFalse(cashier.isFinishing());
        assertEquals("200.00", table("order").get("1001").getString("wait_pay_amount"));
    }

    /** O3: a pay-status answer that arrives after the cashier page was closed asks no more and opens nothing. */
    @Test
    public void O3_aClosedCashierPageStopsAskingThePayStatus() throws InterruptedException {
        AtomicInteger asked = new AtomicInteger();
        // The route is replaced so every status ask is counted and always answered as unpaid.
        stand.server.on("/jht/webapi/saleorder.aspx#LoadFullOrder", c -> {
            asked.incrementAndGet();
            return JSON.parseObject("{o_id:'1001',is_paid:'false'}");
        });
        ScanPayModel scan = new ScanPayModel();
        scan.orderId = "1001";
        ActivityController<NormalWebActivity> page = Robolectric.buildActivity(NormalWebActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), NormalWebActivity.class).putExtra("NormalWebActivity", scan).putExtra("htmlStr", "<html></html>")).setup();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2)); // the first ask goes out
        // The server sees the ask off the main looper, so this polls in real time, for up to 20 s,
        // until the first ask has arrived.
        for (long end = System.currentTimeMillis() + 20000; asked.get() == 0 && System.currentTimeMillis() < end; ) Thread.sleep(10);
        page.pause().stop().destroy(); // closed before its answer is handled
        // Six more seconds of looper time would cover further 2 s asks if the closed page kept
        // polling.
        for (int k = 0; k < 3; k++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
            idle();
        }
        // Only the ask sent before closing reached the server.
        assertEquals(1, asked.get());
        assertEquals(null, shadowOf(page.get()).getNextStartedActivity());
    }

    /** O3: a pay-status ask that fails is asked again, so a payment made meanwhile still opens the success page. */
    @Test
    public void O3_aFailedPayStatusAskIsAskedAgain() {
        AtomicInteger asked = new AtomicInteger();
        stand.server.on("/jht/webapi/saleorder.aspx#LoadFullOrder", c -> {
            // The first ask fails with a server error; every later one reports the order paid.
            if (asked.incrementAndGet() == 1) {
                throw new server.ErpServer.Fail("网络异常");
            }
            return JSON.parseObject("{o_id:'1001',is_paid:'true'}");
        });
        ScanPayModel scan = new ScanPayModel();
        scan.orderId = "1001";
        scan.payRequestModel = new OrderEntity();
        scan.payRequestModel.pays = new ArrayList<>();
        NormalWebActivity page = start(NormalWebActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), NormalWebActivity.class).putExtra("NormalWebActivity", scan).putExtra("htmlStr", "<html></html>"));
        // next() pumps the looper, so the retried ask and its paid answer both happen inside it;
        // exactly two asks were needed.
        assertEquals(PaySuccessActivity.class.getName(), next(page).getComponent().getClassName());
        assertEquals(2, asked.get());
    }

    /** O3: closing one cashier page leaves the web view of another open one alive. */
    @Test
    public void O3_closingOneCashierPageLeavesAnotherOnesWebView() {
        // No ScanPayModel extra is given, so neither page has an order to ask about; both are
        // built from the same intent.
        Intent i = new Intent(RuntimeEnvironment.getApplication(), NormalWebActivity.class).putExtra("htmlStr", "<html></html>");
        ActivityController<NormalWebActivity> first = Robolectric.buildActivity(NormalWebActivity.class, i).setup();
        NormalWebActivity second = start(NormalWebActivity.class, i);
        // Only the first page is destroyed; the second page's web view must still be alive.
        first.pause().stop().destroy();
        assertFalse(shadowOf((android.webkit.WebView) second.findViewById(R.id.sobot_view)).wasDestroyCalled());
    }

    /** O3: when the payment list comes back after the order (here its first load fails and is asked again), a payment picked then still counts. */
    @Test
    public void O3_aPaymentListArrivingAfterTheOrderStillTakesAPick() {
        seedOrder();
        JustSP.getInstance().addJustSetting("bus_no", "B1");
        // An array so the lambda can change the flag; only the first LoadPayment call fails.
        boolean[] failed = {false};
        stand.server.on("/jht/webapi/user.aspx#LoadPayment", c -> {
            if (!failed[0]) {
                failed[0] = true;
                throw new server.ErpServer.Fail("网络异常");
            }
            // The retried call answers with an empty payment list.
            return new com.alibaba.fastjson.JSONArray();
        });
        OrderPayActivity pay = start(OrderPayActivity.class, new Intent(RuntimeEnvironment.getApplication(), OrderPayActivity.class).putExtra("order_id", "1001"));
        // The pay_type tag appears on the option only once the retried list has arrived; waiting
        // for it and the buyer name means the pick below comes after both loads.
        await(() -> text(pay, R.id.tv_supplier_name).contains("王记") && pay.findViewById(R.id.box_alipay_wechart).getTag(R.id.pay_type) != null);
        pay.findViewById(R.id.box_alipay_wechart).performClick();
        pay.findViewById(R.id.btn_commit).performClick();
        assertEquals(NormalWebActivity.class.getName(), next(pay).getComponent().getClassName());
    }

    /** O4: the success page shows the order and prints it with the configured printer; the order's share link comes from the server. */
    @Test
    public void O4_successPagePrintsAndShares() {
        seedOrder();
        // The sale-order print setting names printer HP-01 and template ptid 1.
        table("setting").put("print_SaleOrder", JSON.parseObject("{name:'print_SaleOrder',value:{type:'SaleOrder',printer:'HP-01',ptid:'1'}}"));
        // The stored order row is round-tripped through JSON into an OrderEntity so it can go in
        // as an extra.
        OrderEntity entity = JSON.parseObject(table("order").get("1001").toJSONString(), OrderEntity.class);
        Intent i = new Intent(RuntimeEnvironment.getApplication(), SaleOrderPaySuccessActivity.class).putExtra("id", "1001").putExtra("drpId", "D1")
                .putExtra("payRequestModel", entity).putExtra("printTypeEnum", PrintTypeEnum.SALE).putExtra("totalAmount", "0.00");
        SaleOrderPaySuccessActivity ok = start(SaleOrderPaySuccessActivity.class, i);
        assertEquals("1001", text(ok, R.id.tv_orderid));
        assertEquals("王记", text(ok, R.id.tv_buyer));
        ok.findViewById(R.id.btn_print).performClick();
        // The toast shows only after the server took the print task.
        await(() -> "打印数据已提交".equals(ShadowToast.getTextOfLatestToast()));
        // The one print task holds just this order's id.
        assertEquals("[\"1001\"]", table("printtask").values().iterator().next().getJSONArray("ids").toJSONString());
    }

    /**
     * Opens the purchase success page from extras alone, with no server rows, and checks its
     * title, order id and supplier; only the quantity before the slash, the 6 passed in, is
     * checked.
     */
    @Test
    public void O5_purchaseBillingSuccessShowsTheStockInOrder() {
        Intent i = new Intent(RuntimeEnvironment.getApplication(), PurchaseOrderPaySuccessActivity.class).putExtra("id", "2001")
                .putExtra("totalAmount", "120.00").putExtra("totalQty", "6").putExtra("user", "供应商甲").putExtra("printTypeEnum", PrintTypeEnum.PURCHASE_IN);
        PurchaseOrderPaySuccessActivity ok = start(PurchaseOrderPaySuccessActivity.class, i);
        assertEquals(Arrays.asList("进货入库单提交成功", "2001", "供应商甲"), Arrays.asList(text(ok, R.id.tv_order_title), text(ok, R.id.tv_orderid), text(ok, R.id.tv_buyer)));
        assertTrue(text(ok, R.id.tv_qty).startsWith("6/"));
    }

    /**
     * Only checks that the clear-account screen opens and shows the text 清账 somewhere in its
     * window.
     */
    @Test
    public void O6_clearAccountScreenOpens() {
        ClearAccountActivity a = start(ClearAccountActivity.class, null);
        assertTrue(texts(a).contains("清账"));
    }

    // ---- settings ----

    /** S1: a staff member is created (name, mobile, 开单员) and listed; with the free seats used up the list offers to buy seats. */
    @Test
    public void S1_staffCreatedAndListed() {
        // Only name and mobile are typed; no role is picked, yet the list below must show 开单员 for
        // the new member.
        UserDetialActivity form = start(UserDetialActivity.class, null);
        ((EditText) form.findViewById(R.id.tv_user_name)).setText("小李");
        ((EditText) form.findViewById(R.id.tv_phone)).setText("13911112222");
        form.findViewById(R.id.btn_save).performClick();
        await(form::isFinishing);
        UserListActivity list = start(UserListActivity.class, null);
        RecyclerView rv = list.findViewById(R.id.recyclerView);
        // At least two rows: the logged-in account and the new member.
        await(() -> rv.getAdapter().getItemCount() >= 2);
        assertTrue(texts(list).containsAll(Arrays.asList("小陈", "管理员", "小李", "开单员")));
        // The saved user is looked up by name and its mobile checked.
        JSONObject u = table("user").values().stream().filter(r -> "小李".equals(r.getString("name"))).findFirst().get();
        assertEquals("13911112222", u.getString("mobile"));
    }

    /** S2: switching one menu off for a staff member saves it as closed for that member. */
    @Test
    public void S2_staffPermissionSaved() {
        // A member with role 13 is written straight into the user table, skipping the create
        // screen.
        table("user").put("900002", JSON.parseObject("{u_id:'900002',name:'小李',roles:'13',enabled:true}"));
        Intent i = new Intent(RuntimeEnvironment.getApplication(), BuyerUserPerSetActivity.class).putExtra("u_id", "900002").putExtra("roles", "[\"13\"]").putExtra("title", "小李-开单员");
        BuyerUserPerSetActivity a = start(BuyerUserPerSetActivity.class, i);
        RecyclerView rv = a.findViewById(R.id.recyclerView);
        // Waits until the first switch exists and is on, so the click below turns a loaded setting
        // off rather than racing the load.
        await(() -> rv.getAdapter() != null && rv.getAdapter().getItemCount() > 0 && find(rv, SlideSwitch.class) != null && find(rv, SlideSwitch.class).getState());
        SlideSwitch first = find(rv, SlideSwitch.class);
        first.performClick();
        assertFalse(first.getState());
        a.findViewById(R.id.right_title_text_view).performClick();
        await(a::isFinishing);
        assertEquals("保存成功", ShadowToast.getTextOfLatestToast());
        // Exactly one menu is stored as closed for that member.
        assertEquals(1, table("usermenu").get("900002").getJSONArray("close").size());
    }

    /** S3: a staff member's payment methods (微信 bound) and checkout types (开单并发货 taken away) are saved and read back. */
    @Test
    public void S3_paymentMethodsBoundToStaff() {
        // Payment methods are edited for the logged-in user, so the saved row is that user's.
        PaymentTypeActivity a = start(PaymentTypeActivity.class, new Intent(RuntimeEnvironment.getApplication(), PaymentTypeActivity.class).putExtra("userId", account.getString("u_id")));
        RecyclerView rv = a.findViewById(R.id.recyclerView);
        // Five payment methods are offered.
        await(() -> rv.getAdapter().getItemCount() == 5);
        // Only 微信 is ticked, so it must be the only bound method.
        rowWith(rv, "微信").findViewById(R.id.box).performClick();
        a.findViewById(R.id.btn_commit).performClick();
        await(a::isFinishing);
        assertEquals("[\"微信\"]", table("user").get(account.getString("u_id")).getJSONArray("payments").toJSONString());

        Intent i = new Intent(RuntimeEnvironment.getApplication(), BindUserBillTypeActivity.class).putExtra("userId", account.getString("u_id"));
        BindUserBillTypeActivity types = start(BindUserBillTypeActivity.class, i);
        RecyclerView trv = types.findViewById(R.id.recyclerView);
        // Waits on laid-out rows, three bill types, since rowWith searches children only.
        await(() -> trv.getChildCount() == 3);
        rowWith(trv, "开单并发货").findViewById(R.id.box_bill_type).performClick();
        types.findViewById(R.id.right_title_text_view).performClick();
        await(() -> "设置成功".equals(ShadowToast.getTextOfLatestToast()));
        // A second screen with the same intent reads the saved types back from the server.
        BindUserBillTypeActivity again = start(BindUserBillTypeActivity.class, i);
        RecyclerView arv = again.findViewById(R.id.recyclerView);
        await(() -> arv.getChildCount() == 3);
        // The unticked type stays off and 仅开单 stays on after reload.
        assertFalse(((CheckBox) rowWith(arv, "开单并发货").findViewById(R.id.box_bill_type)).isChecked());
        assertTrue(((CheckBox) rowWith(arv, "仅开单").findViewById(R.id.box_bill_type)).isChecked());
    }

    /** S4: the buyer list shows the debt; funds recorded for a buyer raise the balance shown. */
    @Test
    public void S4_buyerListAndFunds() {
        seedOrder();
        // Set after seeding so the list has a debt of 30 to show.
        table("partner_a").get("D1").put("ar", "30");
        DrpListActivity list = start(DrpListActivity.class, null);
        RecyclerView rv = list.findViewById(R.id.recyclerView);
        await(() -> rv.getAdapter().getItemCount() > 0 && texts(list).contains("王记"));
        rowWith(rv, "王记").findViewById(R.id.btn_money_manage).performClick();
        // The money-manage button opens funds for buyer D1.
        Intent i = next(list);
        assertEquals("D1", i.getStringExtra("id"));
        MoneyManageActivity money = Robolectric.buildActivity(MoneyManageActivity.class, i).setup().get();
        // The seeded balance of 50.
        await(() -> text(money, R.id.tv_balance).contains("50"));
        ((TextView) money.findViewById(R.id.tv_pay_style)).setText("现金支付");
        ((EditText) money.findViewById(R.id.ed_pay_amount)).setText("300");
        // 50 + 300 = 350 once the server has recorded the funds.
        money.findViewById(R.id.btn_commit).performClick();
        await(() -> text(money, R.id.tv_balance).contains("350"));
        assertEquals("350", table("partner_a").get("D1").getString("amount"));
    }

    /** S5: the printer search asks the print client on the LAN over its WebSocket (a loopback peer here) and lists its printers. */
    @Test
    public void S5_printerSearchOverWebSocket() throws Exception {
        // Loopback peer on port 13528 that answers only getPrinters, with two printer names; any
        // other command gets no reply.
        WebSocketServer peer = new WebSocketServer(new InetSocketAddress("127.0.0.1", 13528)) {
            public void onOpen(WebSocket conn, ClientHandshake h) { }
            public void onClose(WebSocket conn, int code, String reason, boolean remote) { }
            public void onMessage(WebSocket conn, String message) {
                if (JSON.parseObject(message).getString("cmd").equals("getPrinters")) conn.send("{\"cmd\":\"getPrinters\",\"printers\":[{\"name\":\"HP-01\"},{\"name\":\"得力-58\"}]}");
            }
            public void onError(WebSocket conn, Exception ex) { }
            public void onStart() { }
        };
        // Lets the port be bound again soon after an earlier test closed it.
        peer.setReuseAddr(true);
        peer.start();
        try {
            Intent i = new Intent(RuntimeEnvironment.getApplication(), PrintFindMachineActivity.class).putExtra("ip", "127.0.0.1");
            PrintFindMachineActivity find = start(PrintFindMachineActivity.class, i);
            RecyclerView rv = find.findViewById(R.id.recyclerView);
            // Each printer is listed as its name followed by the host ip in brackets.
            await(() -> texts(find).contains("得力-58(127.0.0.1)"));
            assertTrue(texts(find).contains("HP-01(127.0.0.1)"));
            rowWith(rv, "HP-01(127.0.0.1)").findViewById(R.id.layout_content).performClick();
            // Picking a row sets the screen's result with the printer name and ip.
            Intent picked = shadowOf(find).getResultIntent();
            assertEquals(Arrays.asList("HP-01", "127.0.0.1"), Arrays.asList(picked.getStringExtra("printer"), picked.getStringExtra("ip")));
        } finally {
            // Stops the peer, waiting up to 1000 ms, so the port is free for the next test.
            peer.stop(1000);
        }
    }

    /** S5: a rescan before any host was found ends at once; its progress dialog does not stay up. */
    @Test
    public void S5_rescanWithNoHostFoundDismissesTheDialog() {
        // No ip extra is passed, so no host is known when rescanning.
        PrintFindMachineActivity find = start(PrintFindMachineActivity.class, null);
        find.findViewById(R.id.btn_rescan).performClick();
        // One second of looper time for the rescan to end and close its dialog.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    /** S5: the printer list of a host opens while the host is slow to answer; the screen does not wait for it. */
    @Test
    public void S5_printerListOpensWhileItsHostIsSlow() throws Exception {
        // A plain socket on the same port, backlog 1, that accepts but never answers.
        try (ServerSocket host = new ServerSocket(13528, 1, InetAddress.getByName("127.0.0.1"))) {
            CountDownLatch opened = new CountDownLatch(1);
            AtomicBoolean waitedFor = new AtomicBoolean();
            Thread slow = new Thread(() -> {
                try (Socket s = host.accept()) {
                    waitedFor.set(!opened.await(3, TimeUnit.SECONDS)); // answers nothing, closes after 3 s at most
                } catch (Exception e) {
                    // the test is over
                }
            });
            slow.start();
            // start() returns once the screen is resumed; the latch is counted right after.
            start(PrintMachineSelectListActivity.class, new Intent(RuntimeEnvironment.getApplication(), PrintMachineSelectListActivity.class).putExtra("ip", "127.0.0.1"));
            // If the screen had blocked on the silent host until it closed after 3 s, the latch
            // wait times out and waitedFor turns true.
            opened.countDown();
            // Bounded so a stuck accept cannot hang the test.
            slow.join(5000);
            assertFalse(waitedFor.get());
        }
    }

    /** S5: a PC print template is created with name, printer and template; it is listed. */
    @Test
    public void S5_printTemplateCreatedAndListed() {
        PrintTemplateListActivity list = start(PrintTemplateListActivity.class, null);
        list.findViewById(R.id.btn_add).performClick();
        Intent add = next(list);
        // The detail screen is started by the list's add button and built from that intent.
        PrintTemplateDetialActivity d = Robolectric.buildActivity(PrintTemplateDetialActivity.class, add).setup().get();
        ((EditText) d.findViewById(R.id.tv_user_name)).setText("前台销售单");
        ((TextView) d.findViewById(R.id.tv_ip)).setText("127.0.0.1");
        ((TextView) d.findViewById(R.id.tv_printer)).setText("HP-01");
        // Lets the screen settle after the fields are set, before the pickers open.
        idle();
        // Each picker dialog is confirmed with its default choice, class first and then mode,
        // which yields 销售单-标准.
        d.findViewById(R.id.ll_printtemplate_class).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_sure).performClick();
        d.findViewById(R.id.ll_printtemplate_mode).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_sure).performClick();
        assertEquals("销售单-标准", text(d, R.id.tv_printtemplate_mode));
        d.findViewById(R.id.btn_save).performClick();
        await(d::isFinishing);
        assertEquals("新建成功", ShadowToast.getTextOfLatestToast());
        JSONObject tpl = table("printtpl").values().iterator().next();
        // ptid 1 comes from the chosen template.
        assertEquals(Arrays.asList("前台销售单", "HP-01", "1"), Arrays.asList(tpl.getString("name"), tpl.getString("printer"), tpl.getString("ptid")));
    }

    /** S6: the receipt template for the Bluetooth printer is saved and loaded again. */
    @Test
    public void S6_receiptTemplateSavedAndReadBack() {
        PrintModelSetActivity a = start(PrintModelSetActivity.class, null);
        EditText title = a.findViewById(R.id.ed_model_name);
        // The default title loads from the server before it is edited.
        await(() -> title.getText().toString().equals("销售单"));
        title.setText("星星服饰销售单");
        a.findViewById(R.id.btn_commit).performClick();
        await(a::isFinishing);
        // A fresh screen must load the saved title.
        PrintModelSetActivity again = start(PrintModelSetActivity.class, null);
        await(() -> text(again, R.id.ed_model_name).equals("星星服饰销售单"));
    }

    /** S7: printing with no printer set for the type asks for one (printers listed from the server); with one set the task is submitted. */
    @Test
    public void S7_printWithoutAndWithAPrinterSet() {
        // Only cloud printer P1 exists, and there is no print setting for sale orders yet.
        table("printer").put("P1", JSON.parseObject("{id:'P1',type:'cloud',sn:'SN1',printer_id:'P1',name:'云打印机',setting:{}}"));
        ClearAccountActivity host = start(ClearAccountActivity.class, null);
        // ClearAccountActivity only hosts the PrintManager; any activity would do.
        PrintManager pm = new PrintManager(host, PrintTypeEnum.SALE);
        pm.printOrder("1001");
        // With no printer set, a popup opens to pick one from the server's list, and nothing is
        // queued.
        await(() -> shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow() != null);
        assertTrue(table("printtask").isEmpty());
        // Now the setting names the cloud printer, so the same call submits one task.
        table("setting").put("print_SaleOrder", JSON.parseObject("{name:'print_SaleOrder',value:{type:'SaleOrder',printer:'云打印机'}}"));
        pm.printOrder("1001");
        await(() -> "打印数据已提交".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(1, table("printtask").size());
    }

    /** S8: a colour added to the company's colours is listed, one deleted is gone. */
    @Test
    public void S8_colourAddedAndDeleted() {
        // Two colours are seeded, in this order.
        table("itemcolor").put("红色", JSON.parseObject("{color:'红色'}"));
        table("itemcolor").put("黑色", JSON.parseObject("{color:'黑色'}"));
        BaseColorSetActivity a = start(BaseColorSetActivity.class, null);
        RecyclerView rv = a.findViewById(R.id.recyclerView);
        await(() -> rv.getAdapter().getItemCount() == 2);
        // The add dialog takes the new colour name.
        a.findViewById(R.id.btn_add).performClick();
        Dialog d = ShadowDialog.getLatestDialog();
        ((EditText) d.findViewById(R.id.ed_input)).setText("藏青");
        d.findViewById(R.id.btn_sure).performClick();
        await(() -> rv.getAdapter().getItemCount() == 3);
        // Edit mode shows the delete icons; idle() lets the rows redraw before one is tapped.
        a.findViewById(R.id.tv_edit).performClick();
        idle();
        rowWith(rv, "红色").findViewById(R.id.iv_delete).performClick();
        await(() -> "删除成功".equals(ShadowToast.getTextOfLatestToast()));
        // The remaining seeded colour followed by the added one.
        assertEquals(Arrays.asList("黑色", "藏青"), new ArrayList<>(table("itemcolor").keySet()));
    }

    /** S10: goods limited to buyer levels 1 and 3 are saved as the rule and shown again. */
    @Test
    public void S10_goodsSaleLimitSaved() {
        GoodsSaleLimitActivity a = start(GoodsSaleLimitActivity.class, null);
        TextView edit = a.findViewById(R.id.right_title_text_view);
        // The edit button turns visible only after the rule has loaded.
        await(() -> edit.getVisibility() == View.VISIBLE);
        edit.performClick();
        a.findViewById(R.id.btn_add_goods).performClick();
        Intent pick = shadowOf(a).getNextStartedActivity();
        // The goods picker's result is delivered by hand with ids A and B.
        shadowOf(a).receiveResult(pick, Activity.RESULT_OK, new Intent().putStringArrayListExtra("iIdList", new ArrayList<>(Arrays.asList("A", "B"))));
        ViewGroup levels = a.findViewById(R.id.grid_drp);
        ((CheckBox) levels.getChildAt(0)).setChecked(true);
        ((CheckBox) levels.getChildAt(2)).setChecked(true);
        edit.performClick();
        await(a::isFinishing);
        JSONObject rule = (JSONObject) setting("drp_item_rule");
        assertEquals("A,B", rule.getString("i_id_list"));
        // The stored levels are the tags of level boxes 0 and 2, comma-joined.
        assertEquals(levels.getChildAt(0).getTag() + "," + levels.getChildAt(2).getTag(), rule.getString("drp_level_list"));
    }

    /** S12: bins made from a zone and ranges (rows 1-2) are listed; a sku found by its code is bound to one of them. */
    @Test
    public void S12_binsCreatedAndASkuBound() {
        BinSettingActivity a = start(BinSettingActivity.class, null);
        // The title button opens the dialog for making bins from ranges.
        a.findViewById(R.id.right_title_text_view).performClick();
        Dialog d = ShadowDialog.getLatestDialog();
        ((EditText) d.findViewById(R.id.ed_zone)).setText("A");
        ((EditText) d.findViewById(R.id.ed_row1)).setText("1");
        ((EditText) d.findViewById(R.id.ed_row2)).setText("2");
        // Every range but rows is 1 to 1, so 2 rows × 1 × 1 × 1 = 2 bins.
        for (int id : new int[]{R.id.ed_co1, R.id.ed_co2, R.id.ed_layer1, R.id.ed_layer2, R.id.ed_cell1, R.id.ed_cell2}) {
            ((EditText) d.findViewById(id)).setText("1");
        }
        d.findViewById(R.id.btn_sure).performClick();
        RecyclerView rv = a.findViewById(R.id.recyclerView);
        await(() -> rv.getAdapter().getItemCount() == 2);
        // Bins are named zone-row-then-the-other-ranges, giving A-1-1-1-1 and A-2-1-1-1.
        assertTrue(texts(a).containsAll(Arrays.asList("A-1-1-1-1", "A-2-1-1-1")));

        // Item A with one sku, A-R-S, to be found by its code.
        table("item").put("A", JSON.parseObject("{i_id:'A',name:'衬衫',skus:[{sku_id:'A-R-S',properties_value:'红;S',qty:5}]}"));
        BindBinActivity bind = start(BindBinActivity.class, null);
        EditText search = bind.findViewById(R.id.ed_search);
        search.setText("A-R-S");
        // The done action on the keyboard runs the search.
        search.onEditorAction(EditorInfo.IME_ACTION_DONE);
        RecyclerView skus = bind.findViewById(R.id.recyclerView);
        await(() -> skus.getChildCount() == 1 && textsOf(skus.getChildAt(0)).contains("A-R-S"));
        ((EditText) skus.getChildAt(0).findViewById(R.id.ed_bin)).setText("A-2-1-1-1");
        skus.getChildAt(0).findViewById(R.id.btn_commit).performClick();
        await(() -> "绑定成功".equals(ShadowToast.getTextOfLatestToast()));
        // The bin is stored on the sku row itself.
        assertEquals("A-2-1-1-1", table("item").get("A").getJSONArray("skus").getJSONObject(0).getString("bin"));
    }

    /**
     * The sku code rule loads with separator 横杠; prefix XX, serial 0001 and separator 下划线 are
     * saved and shown again.
     */
    @Test
    public void S9_skuCodeRuleIsSavedAndShownAgain() {
        SkuRoleSettingActivity a = start(SkuRoleSettingActivity.class, null);
        TextView splite = a.findViewById(R.id.tv_splite);
        await(() -> splite.getText().toString().equals("横杠"));
        ((EditText) a.findViewById(R.id.ed_front)).setText("XX");
        ((EditText) a.findViewById(R.id.ed_flow_water)).setText("0001");
        // The separator text is set directly rather than picked from a list.
        splite.setText("下划线");
        a.findViewById(R.id.btn_commit).performClick();
        await(a::isFinishing);
        // Compares the exact JSON, so field order matters too; 下划线 is stored as "_".
        assertEquals("{\"prefix\":\"XX\",\"serial_number\":\"0001\",\"separator\":\"_\"}", JSON.toJSONString(setting("skuid_rule")));
        SkuRoleSettingActivity again = start(SkuRoleSettingActivity.class, null);
        await(() -> text(again, R.id.tv_splite).equals("下划线"));
        assertEquals("XX", text(again, R.id.ed_front));
    }

    /**
     * The default-buyer choice loads as none; picking keep-before saves keepbefore, and a new
     * screen shows it checked.
     */
    @Test
    public void S11_defaultBuyerForSalesOrders() {
        DefaultBillingDrpSet2Activity a = start(DefaultBillingDrpSet2Activity.class, null);
        RadioButton none = a.findViewById(R.id.btn_null);
        await(none::isChecked);
        a.findViewById(R.id.btn_before).performClick();
        await(() -> "设置成功".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("keepbefore", setting("choose_cus_type"));
        DefaultBillingDrpSet2Activity again = start(DefaultBillingDrpSet2Activity.class, null);
        await(() -> ((RadioButton) again.findViewById(R.id.btn_before)).isChecked());
    }

    /**
     * Order splitting loads switched off; turning it on with option btn_2 is saved and read back
     * by a new screen.
     */
    @Test
    public void S13_splitOrderSetting() {
        SplitOrderSetActivity a = start(SplitOrderSetActivity.class, null);
        SlideSwitch sw = a.findViewById(R.id.switch_enable);
        // Lets the loaded state apply before checking that the switch starts off.
        idle();
        assertFalse(sw.getState());
        sw.performClick();
        ((RadioGroup) a.findViewById(R.id.group)).check(R.id.btn_2);
        a.findViewById(R.id.right_title_text_view).performClick();
        await(a::isFinishing);
        SplitOrderSetActivity again = start(SplitOrderSetActivity.class, null);
        SlideSwitch sw2 = again.findViewById(R.id.switch_enable);
        await(sw2::getState);
        assertEquals(R.id.btn_2, ((RadioGroup) again.findViewById(R.id.group)).getCheckedRadioButtonId());
    }

    // ---- the rules ----

    /** Cash over the rest to pay is change, not a payment; paying less leaves the rest as the buyer's debt. */
    @Test
    @Config(qualifiers = "w480dp-h1800dp")
    public void rules_cashOverTheTotalIsChange_lessIsDebt() {
        seedOrder();
        PayMoneyActivity money = payScreen();
        EditText cash = amountOf(money.findViewById(R.id.layout_content_payment), "现金");
        // Tap first so the row is active, then type 250, over the 200 to pay.
        cash.performClick();
        cash.setText("250");
        money.findViewById(R.id.btn_pay).performClick();
        await(money::isFinishing);
        JSONObject o = table("order").get("1001");
        // 250 cash on 200 gives paid 200, change 50 and nothing left.
        assertEquals(Arrays.asList("200.00", "50.00", "0.00"), Arrays.asList(o.getString("paid_amount"), o.getString("change_amount"), o.getString("wait_pay_amount")));

        // Order 1002 is a copy of 1001 with its own ids, no payments and no change.
        table("order").put("1002", JSON.parseObject(table("order").get("1001").toJSONString()));
        table("order").get("1002").putAll(JSON.parseObject("{o_id:'1002',so_id:'20261217090000002',pays:[],change_amount:'0'}"));
        PayMoneyActivity again = payScreen("1002");
        EditText cash2 = amountOf(again.findViewById(R.id.layout_content_payment), "现金");
        cash2.performClick();
        cash2.setText("50");
        again.findViewById(R.id.btn_pay).performClick();
        await(again::isFinishing);
        // Paying 50 leaves 200 − 50 = 150 unpaid.
        assertEquals("150.00", table("order").get("1002").getString("wait_pay_amount"));
        // 1001 was paid in full, so the buyer's debt goes from 0 to 150.
        assertEquals("150.00", table("partner_a").get("D1").getString("ar"));
    }

    /** A balance payment over the buyer's balance (50) and a card payment over the rest to pay are refused; nothing is paid. */
    @Test
    @Config(qualifiers = "w480dp-h1800dp")
    public void rules_paymentLargerThanAllowedIsRefused() {
        seedOrder();
        PayMoneyActivity money = payScreen();
        RecyclerView rv = money.findViewById(R.id.layout_content_payment);
        EditText balance = amountOf(rv, "余额");
        // The balance row's first text shows the buyer's balance of 50.
        assertTrue(textsOf(rowWith(rv, "余额")).get(0).contains("50"));
        balance.performClick();
        // The fill-in is capped by the balance: the rest is 200, but only 50.00 is filled.
        assertEquals("50.00", balance.getText().toString());
        balance.setText("80");
        money.findViewById(R.id.btn_pay).performClick();
        // 80 over a balance of 50 is refused with a dialog.
        await(() -> ShadowDialog.getLatestDialog() != null && textsOf(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("余额不足，当前余额50.00"));
        // Cleared so only the card amount is checked next.
        balance.setText("");
        EditText bank = amountOf(rv, "银行卡");
        bank.performClick();
        bank.setText("300");
        money.findViewById(R.id.btn_pay).performClick();
        // 300 on card over the 200 still to pay is refused.
        await(() -> textsOf(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("收款金额不能大于待收金额200.00"));
        // Both refusals left the order without payments and the screen open.
        assertTrue(table("order").get("1001").getJSONArray("pays").isEmpty());
        assertFalse(money.isFinishing());
    }

    /** A rounding discount over the checkout rule's limit is refused; within it, it comes off the rest to pay. */
    @Test
    public void rules_discountLimitedByTheCheckoutRule() {
        seedOrder();
        // The checkout rule caps rounding discounts at 5, enabled, with an empty password.
        table("setting").put("checkout_rule", JSON.parseObject("{name:'checkout_rule',value:{max_free_amount:'5',enabled:true,password:''}}"));
        // A discount of 8 is over the cap of 5, so the screen refuses it with a dialog as it
        // opens.
        table("order").get("1001").put("checked_free_amount", "8");
        NewOrderPayActivity pay = start(NewOrderPayActivity.class, new Intent(RuntimeEnvironment.getApplication(), NewOrderPayActivity.class).putExtra("order_id", "1001"));
        await(() -> ShadowDialog.getLatestDialog() != null && textsOf(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("抹零金额不能超过5"));
        table("order").get("1001").put("checked_free_amount", "5");
        NewOrderPayActivity ok = start(NewOrderPayActivity.class, new Intent(RuntimeEnvironment.getApplication(), NewOrderPayActivity.class).putExtra("order_id", "1001"));
        await(() -> text(ok, R.id.tv_drp).equals("王记"));
        ok.findViewById(R.id.btn_order_without_money).performClick();
        next(ok);
        // Within the cap, 200 − 5 = 195 is left to pay on credit.
        assertEquals("195.00", table("order").get("1001").getString("wait_pay_amount"));
    }

    // ---- helpers ----

    private <T extends Activity> T start(Class<T> type, Intent intent) {
        // With no intent given, a plain one for the type is used.
        Intent i = intent != null ? intent : new Intent(RuntimeEnvironment.getApplication(), type);
        // setup() takes the screen through create, start, resume and visible before it is
        // returned.
        return Robolectric.buildActivity(type, i).setup().get();
    }

    /**
     * Buyer D1 has balance 50 and debt 0; order 1001 has three units totalling 200 and no
     * payments.
     */
    private void seedOrder() {
        table("partner_a").put("D1", JSON.parseObject("{id:'D1',name:'王记',amount:'50',ar:'0',max_ar:'0',level:'1',status:'Confirmed',remark:''}"));
        table("order").put("1001", JSON.parseObject("{o_id:'1001',so_id:'20261217090000001',drp_co_id:'D1',drp_co_name:'王记',status:'WaitConfirm',"
                + "items:[{sku_id:'A-R-S',i_id:'A',name:'衬衫',properties_value:'红;S',qty:'2',price:'50',drp_price:'50'},"
                + "{sku_id:'A-R-M',i_id:'A',name:'衬衫',properties_value:'红;M',qty:'1',price:'100',drp_price:'100'}],pays:[]}"));
    }

    /** The pay screen of an order, reached from its checkout screen. */
    private PayMoneyActivity payScreen(String... oId) {
        // Varargs so payScreen() without an argument opens order 1001.
        String id = oId.length > 0 ? oId[0] : "1001";
        NewOrderPayActivity pay = start(NewOrderPayActivity.class, new Intent(RuntimeEnvironment.getApplication(), NewOrderPayActivity.class).putExtra("order_id", id));
        await(() -> text(pay, R.id.tv_drp).equals("王记"));
        pay.findViewById(R.id.btn_get_pay).performClick();
        PayMoneyActivity money = Robolectric.buildActivity(PayMoneyActivity.class, next(pay)).setup().get();
        RecyclerView rv = money.findViewById(R.id.layout_content_payment);
        // At least five payment rows must be in the adapter before the amounts are used.
        await(() -> rv.getAdapter() != null && rv.getAdapter().getItemCount() >= 5);
        return money;
    }

    /** The intent a screen started (the HTTP layer answers on the main looper). */
    private static Intent next(Activity from) {
        // An array so the lambda can keep what it found.
        Intent[] got = new Intent[1];
        // getNextStartedActivity removes the intent it returns, so each call gets the next screen
        // started.
        await(() -> (got[0] = shadowOf(from).getNextStartedActivity()) != null);
        return got[0];
    }

    /**
     * Throws through rowWith when no row shows that payment name.
     */
    private static EditText amountOf(RecyclerView rv, String payment) {
        return rowWith(rv, payment).findViewById(R.id.ed_amount);
    }

    /** The row of a list showing a text. */
    private static View rowWith(RecyclerView rv, String text) {
        // Only the rows the RecyclerView has laid out are searched, not adapter items off screen.
        for (int i = 0; i < rv.getChildCount(); i++) {
            List<String> t = new ArrayList<>();
            collect(rv.getChildAt(i), t);
            // Matches the exact text, or the text followed by a full-width bracket, such as 余额 on
            // a row that reads 余额（…）.
            if (t.contains(text) || t.stream().anyMatch(x -> x.startsWith(text + "（"))) {
                return rv.getChildAt(i);
            }
        }
        // Fails the test at once instead of returning null.
        throw new AssertionError("no row with " + text);
    }

    /**
     * Depth first in child order; returns the first view of the type, or null when there is none.
     */
    private static <V extends View> V find(View v, Class<V> type) {
        if (type.isInstance(v)) {
            return type.cast(v);
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                V found = find(((ViewGroup) v).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static List<String> texts(Activity a) {
        List<String> t = new ArrayList<>();
        // Reads only the activity's own window; dialogs have their own windows and are read
        // through textsOf.
        collect(a.getWindow().getDecorView(), t);
        return t;
    }

    private static void collect(View v, List<String> texts) {
        if (v instanceof TextView) {
            // Trimmed so padding spaces do not break exact matches.
            texts.add(((TextView) v).getText().toString().trim());
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                collect(((ViewGroup) v).getChildAt(i), texts);
            }
        }
    }

    /** Runs the main looper, moving its clock on (screens post delayed work), until done; at most 20 s. */
    private static void await(BooleanSupplier done) {
        // A wall-clock deadline, so the looper's moved clock does not count toward it.
        long end = System.currentTimeMillis() + 20000;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                // The timeout message carries the last toast and the text of any dialog still
                // showing.
                Dialog d = ShadowDialog.getLatestDialog();
                throw new AssertionError("timed out; last toast: " + ShadowToast.getTextOfLatestToast()
                        + (d != null && d.isShowing() ? "; dialog: " + textsOf(d.getWindow().getDecorView()) : ""));
            }
            // Each pass moves the looper clock on 50 ms, so delayed posts fire.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            try {
                // Real sleep lets work on background threads move forward between passes.
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    private static List<String> textsOf(View v) {
        List<String> t = new ArrayList<>();
        collect(v, t);
        return t;
    }

    private static void idle() {
        // Pumps for about 300 ms of wall time with no condition of its own.
        long end = System.currentTimeMillis() + 300;
        await(() -> System.currentTimeMillis() > end);
    }

    private Map<String, JSONObject> table(String name) {
        // The tests write rows into the returned map before opening screens and read it afterwards
        // to check what a screen saved.
        return CheckoutMethods.rows(stand.server, account, name);
    }

    private Object setting(String name) {
        JSONObject row = table("setting").get(name);
        // Returns the value of a setting row, or null when the row is missing.
        return row == null ? null : row.get("value");
    }

    /** S8: the first colour of an empty list is listed once, and a colour whose name is part of another is added too. */
    @Test
    public void S8_firstColourAndAPartOfAnotherNameAdded() {
        // Starts with no colours seeded, so the first add goes into an empty list.
        BaseColorSetActivity a = start(BaseColorSetActivity.class, null);
        RecyclerView rv = a.findViewById(R.id.recyclerView);
        Dialog loading = ShadowDialog.getLatestDialog();
        // Waits for the loading dialog to close so the list load cannot come after the adds.
        await(() -> !loading.isShowing());
        // 红 is part of 红色 and must still be added as its own colour.
        for (String colour : Arrays.asList("红色", "红")) {
            a.findViewById(R.id.btn_add).performClick();
            Dialog d = ShadowDialog.getLatestDialog();
            ((EditText) d.findViewById(R.id.ed_input)).setText(colour);
            d.findViewById(R.id.btn_sure).performClick();
            await(() -> "添加成功".equals(ShadowToast.getTextOfLatestToast()));
            // Cleared so the next add must raise a toast of its own.
            ShadowToast.reset();
        }
        // Both colours are listed, each just once.
        assertEquals(2, rv.getAdapter().getItemCount());
    }
}
