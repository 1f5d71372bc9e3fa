/*
 * Robolectric tests that drive the order, picking, shipping, outbound, printing, label, SKU-rebind
 * and pack-sending screens against an in-process server, then check both what the screens show and
 * what the server's tables hold afterwards. Before each test, logIn creates an account on the
 * stand's server, stores the session and every stub menu in JustSP, and initialises the app's
 * libraries. Tests seed rows with put or orders, build activities, click their views, await the
 * asynchronous loads, and read rows back with table and order. The post helper sends one argument
 * through NetHelper the way the screens do and turns both answers and refusals into plain text for
 * assertEquals. The device database set up by InitUtil outlives a test, so rows a test writes
 * there are removed in a finally block.
 */
package com.tortarel.juhuotong.ui.home;

import static com.tortarel.juhuotong.TestStand.allText;
import static com.tortarel.juhuotong.TestStand.await;
import static com.tortarel.juhuotong.TestStand.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.ClipboardManager;
import android.content.Context;
import android.graphics.Color;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.inputmethod.EditorInfo;
import com.tortarel.JustErp.lib.utils.DbHelper;
import com.tortarel.jht.basemodule.model.TextMoreStyle;
import com.tortarel.jht.basemodule.utils.kotlin.TextViewEKt;
import com.tortarel.juhuotong.ui.home.activity.CustomWxNotifyBindActivity;
import com.tortarel.juhuotong.ui.home.activity.GoodsBindCheckActivity;
import com.tortarel.juhuotong.ui.home.activity.GoodsReBindActivity;
import com.tortarel.juhuotong.ui.home.activity.InoutOrdersActivity;
import com.tortarel.juhuotong.ui.home.activity.OrderPropertieSetActivity;
import com.tortarel.juhuotong.ui.home.activity.PackSentSuccessActivity;
import com.tortarel.juhuotong.ui.home.activity.ScanXiangMaiActivity;
import org.robolectric.shadows.ShadowDialog;
import com.example.purchaselibrary.model.ProductModel;
import com.tortarel.juhuotong.model.sku.SkuCheckModel;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.tortarel.JustErp.lib.logic.model.erp.MenuModel;
import com.tortarel.JustErp.lib.logic.storage.sharedpreference.JustSP;
import com.tortarel.juhuotong.InitUtil;
import com.tortarel.juhuotong.R;
import com.tortarel.juhuotong.TestStand;
import com.tortarel.juhuotong.ui.BillingDataManager;
import com.tortarel.juhuotong.model.OrderItemModel;
import com.tortarel.juhuotong.model.OrderSearchRequestModel;
import com.tortarel.juhuotong.model.OrderTabEnum;
import com.tortarel.JustErp.lib.logic.storage.internet.okhttp.NetHelper;
import com.tortarel.JustErp.lib.logic.storage.internet.okhttp.RequestCallBack;
import com.tortarel.juhuotong.ui.home.activity.CheckOriginalOrderActivity;
import com.tortarel.juhuotong.ui.home.activity.DrpHistoryOrderActivity;
import com.tortarel.juhuotong.ui.home.activity.MainActivity;
import com.tortarel.juhuotong.ui.home.activity.OrderDetailActivity;
import com.tortarel.juhuotong.ui.home.activity.OrderHandleDetailActivity;
import com.tortarel.juhuotong.ui.home.activity.PeidanActivity;
import com.tortarel.juhuotong.ui.home.activity.YanhuoSetActivity;
import com.tortarel.juhuotong.model.YanhuoTypeEnum;
import com.tortarel.juhuotong.ui.home.activity.OrdersLabelsSetActivity;
import com.tortarel.juhuotong.ui.home.activity.OrdersPrintActivity;
import com.tortarel.juhuotong.ui.home.activity.SentSuccessActivity;
import com.tortarel.juhuotong.ui.home.fragment.DeliveryOrdersActivity;
import com.tortarel.juhuotong.ui.home.fragment.DrpsHelper;
import com.tortarel.juhuotong.ui.home.model.DeliveryOrderItemModel;
import com.tortarel.juhuotong.ui.home.model.SentResultModel;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.nio.file.Files;
import java.nio.file.Path;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;

import server.CheckoutMethods;
import server.ErpServer;
import server.OrderMethods;
import server.PurchaseMethods;

/** Orders, picking and shipping (H16–H30) against the server stand-in, and the rules they rest on. */
@RunWith(RobolectricTestRunner.class)
public class OrderJobsTest {

    /**
     * The rule gives each test its stand, whose server is the one that put, table, post and the
     * screens all talk to.
     */
    @Rule
    public TestStand stand = new TestStand();

    /**
     * The account row made in logIn; every seeding and every table read is scoped to it, and its
     * u_id goes into the stored user info.
     */
    private JSONObject account;
    /**
     * ISO yyyy-MM-dd text, so order_date values built as today plus a time fall inside today's
     * date range in the lists.
     */
    private final String today = LocalDate.now().toString();

    @Before
    public void logIn() throws Exception {
        // addAccount answers the stored account row, which includes the u_id used below.
        account = stand.server.addAccount(JSON.parseObject("{login_id:'13900000011',password:'Abc12345',u_name:'小周',co_name:'星星服饰'}"));
        // Asserting IsSuccess makes a rejected login fail here instead of in some later screen.
        assertTrue(stand.login("13900000011", "Abc12345").IsSuccess);
        JustSP sp = JustSP.getInstance();
        sp.updateLoginFlag();
        sp.updateUserInfo("13900000011", account.getString("u_id"), "星星服饰", "小周");
        // Path.of is relative to the working directory, so the tests must run from the folder that
        // holds stubs/server/data.json.
        JSONArray menus = JSON.parseObject(Files.readString(Path.of("stubs/server/data.json"))).getJSONArray("menus");
        // Each stub menu is marked has=true before it is parsed into MenuModels, so no screen
        // reached by a test is missing from the menus.
        for (int i = 0; i < menus.size(); i++) menus.getJSONObject(i).put("has", true);
        sp.MenuModels = JSON.parseArray(menus.toJSONString(), MenuModel.class);
        // the first-launch permission tip accepted: the app then sets up its libraries (database and all)
        sp.addJustSetting("isLoadedPermissionTip", "true");
        InitUtil.init(RuntimeEnvironment.getApplication());
    }

    // ---- seeds: what checkout saved ----

    private JSONObject put(String table, String idField, String json) {
        // The row is stored under the value of idField, which is the key the tests later look up,
        // as in table("order").get("801").
        return PurchaseMethods.put(stand.server, account, table, idField, JSON.parseObject(json));
    }

    /** Order 1 to 张三: 3 shirts A-R and 2 trousers B-K, 200 owed; order 2 to 李四: 1 shirt, paid. */
    private void orders() {
        // Style A with one SKU, A-R, at qty 10; orders 801 and 802 both use A-R.
        put("item", "i_id", "{i_id:'A',name:'衬衫',skus:[{sku_id:'A-R',properties_value:'红;M',qty:10}]}");
        put("item", "i_id", "{i_id:'B',name:'裤子',skus:[{sku_id:'B-K',properties_value:'黑;L',qty:1}]}");
        // 张三's ar of 200 matches order 801's wait_pay_amount;
        // whatAVoidedOrAShippedOrderStillAllows expects it back at 0.00 once 801 is voided.
        put("partner_a", "id", "{id:'D1',name:'张三',ar:'200',amount:'0'}");
        put("partner_a", "id", "{id:'D2',name:'李四',ar:'0',amount:'0'}");
        // 801 totals 3×50 + 2×40 = 230, with 200 still owed; it is dated 09:00, so newest-first
        // lists put it after 802 at 10:00.
        put("order", "o_id", "{o_id:'801',so_id:'s801',order_date:'" + today + " 09:00:00',drp_co_id:'D1',drp_co_name:'张三',status:'Confirmed',"
                + "amount:'230.00',wait_pay_amount:'200.00',items:[{sku_id:'A-R',i_id:'A',name:'衬衫',properties_value:'红;M',qty:3,price:'50'},"
                + "{sku_id:'B-K',i_id:'B',name:'裤子',properties_value:'黑;L',qty:2,price:'40'}]}");
        // 802 is one shirt at 50 and fully paid, so the Arrears filter in listFiltersAndPaging
        // leaves it out.
        put("order", "o_id", "{o_id:'802',so_id:'s802',order_date:'" + today + " 10:00:00',drp_co_id:'D2',drp_co_name:'李四',status:'Confirmed',"
                + "amount:'50.00',wait_pay_amount:'0.00',items:[{sku_id:'A-R',i_id:'A',name:'衬衫',properties_value:'红;M',qty:1,price:'50'}]}");
    }

    /**
     * Reads the server's row for the given o_id from the order table, so its status, confirm_name
     * and remark can be checked after a screen acts.
     */
    private JSONObject order(String oId) {
        return table("order").get(oId);
    }

    // ---- D. orders ----

    @Test
    public void h16_orderListShowsTheSavedOrdersNewestFirst() {
        // Seeds orders 801 and 802; the checkout below adds a third order.
        orders();
        // a bill checked out now (as billing saves it) is listed with the others
        String saved = post("/jht/webapi/saleorder.aspx#isAllowReturnValue=true", "ConfirmCheckout", "{\"drp_co_id\":\"D2\",\"drp_co_name\":\"李四\",\"receiver_name\":\"李四\","
                + "\"items\":[{\"sku_id\":\"B-K\",\"i_id\":\"B\",\"qty\":1,\"price\":\"40\"}],\"request_context\":{\"checkout_type\":\"开单并审核\"}}");
        // Item 1 of the view pager is the page that holds layout_orders, the order list.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((ViewPager) main.findViewById(R.id.view_pager)).setCurrentItem(1, false);
        // recycler returns the first RecyclerView under layout_orders, searching depth-first.
        RecyclerView rv = recycler(main.findViewById(R.id.layout_orders));
        // Three rows means 801, 802 and the order just checked out have all loaded.
        await(() -> ids(rv).split(",").length == 3);
        List<String> shown = java.util.Arrays.asList(ids(rv).split(","));
        // Where the new order lands depends on the current time compared with 09:00 and 10:00, so
        // only 802-before-801 is a fixed order.
        assertTrue(shown.toString(), shown.containsAll(java.util.Arrays.asList(saved, "801", "802")) && shown.indexOf("802") < shown.indexOf("801"));
        rv.layout(0, 0, 1000, 3000); // all three rows, whatever the hour puts the bill made now among them
        // findViewByPosition finds only views that are laid out, which is why the list was laid
        // out tall enough for three rows.
        View row = rv.getLayoutManager().findViewByPosition(shown.indexOf("801"));
        assertEquals("订单号 801", text(row, R.id.tv_o_id));
        assertEquals("张三", text(row, R.id.tv_drp_name));
        // the order checkout made opens its detail from its row, down to its receiver
        rv.getLayoutManager().findViewByPosition(shown.indexOf(saved)).findViewById(R.id.layout_content).performClick();
        // The row's click started OrderDetailActivity; its intent is replayed to build that
        // screen.
        Intent open = shadowOf(main).getNextStartedActivity();
        OrderDetailActivity detail = Robolectric.buildActivity(OrderDetailActivity.class, open).setup().get();
        // The detail loads asynchronously; the receiver field filled with 李四 shows that it has
        // loaded the checked-out order.
        await(() -> text(detail, R.id.tv_receiver).equals("李四"));
        assertEquals("未发货", text(detail, R.id.tv_status));
    }

    @Test
    public void h17_orderDetailShowsTheOrderAndItsPickButtonClaimsIt() {
        orders();
        // detail waits until tv_status has text, so the status can be read at once.
        OrderDetailActivity detail = detail("801");
        assertEquals("未发货", text(detail, R.id.tv_status));
        // 配发货 opens the pick screen and, as the last assert shows, makes the server record the
        // logged-in user's name (小周 from logIn) as confirm_name.
        detail.findViewById(R.id.btn_sent).performClick();
        await(() -> shadowOf(detail).peekNextStartedActivity() != null);
        assertEquals(PeidanActivity.class.getName(), shadowOf(detail).getNextStartedActivity().getComponent().getClassName());
        assertEquals("小周", order("801").getString("confirm_name"));
    }

    /** A part of a several-styled text (as the order rows' 未发 count) asked in white is white, not the view's own colour. */
    @Test
    public void aTextPartAskedInWhiteIsWhite() {
        // A bare TextView whose own colour is black, so a span in that colour could not be told
        // apart from no span.
        TextView tv = new TextView(RuntimeEnvironment.getApplication());
        tv.setTextColor(Color.BLACK);
        // Two parts, 未发 and 3; only the second asks for a colour.
        TextViewEKt.setMoreStyle(tv, TextMoreStyle.builder("未发").build(), TextMoreStyle.builder("3").setTextColor(Color.WHITE).build());
        Spanned text = (Spanned) tv.getText();
        ForegroundColorSpan[] spans = text.getSpans(0, text.length(), ForegroundColorSpan.class);
        // One span only: the first part, which asks for no colour, gets none.
        assertEquals(1, spans.length);
        assertEquals(Color.WHITE, spans[0].getForegroundColor());
        // The span covers exactly the 3: in 未发3 it starts at 2 and ends at 3.
        assertEquals("3", text.subSequence(text.getSpanStart(spans[0]), text.getSpanEnd(spans[0])).toString());
    }

    /** A line's price lowered and the order reloaded: its copy is billed at the new price, not the highest one seen. */
    @Test
    public void aReloadedOrderIsCopiedAtItsNewPrice() {
        orders();
        OrderDetailActivity detail = detail("801");
        // The shirt line's price on the server goes from 50 to 40 while the detail is open.
        order("801").getJSONArray("items").getJSONObject(0).put("price", "40");
        // The remark change gives the test a sign that the reload below has finished.
        order("801").put("remark", "改价");
        // Reloads the order from the server into the open detail.
        detail.getOrderDetail();
        await(() -> text(detail, R.id.tv_remark).equals("改价"));
        detail.findViewById(R.id.btn_copy).performClick();
        // Copied at the new price the bill is 3×40 + 2×40 = 200; at the earlier price it would be
        // 230.
        assertEquals(200, Double.parseDouble(BillingDataManager.getInstance().totalAmount), 0.001);
    }

    @Test
    public void h18_shipmentRecordsListTheOrdersShipments() {
        orders();
        // ship picks and sends all of 801, which leaves one shipment record.
        ship(detail("801"));
        // A fresh detail is built so that it loads the order together with its new shipment.
        OrderDetailActivity again = detail("801");
        again.findViewById(R.id.layout_handle).performClick();
        Intent records = shadowOf(again).getNextStartedActivity();
        // The records screen receives the shipments in the intent's inouts extra; there is one per
        // shipment.
        assertEquals(1, ((ArrayList<?>) records.getSerializableExtra("inouts")).size());
        OrderHandleDetailActivity a = Robolectric.buildActivity(OrderHandleDetailActivity.class, records).setup().get();
        // The list sits inside the viewPager, so recycler looks for it there.
        RecyclerView rv = recycler(a.findViewById(R.id.viewPager));
        await(() -> rv.getAdapter() != null && rv.getAdapter().getItemCount() == 1);
    }

    @Test
    public void h20_pickingShipsTheOrderedQuantities() {
        orders();
        ship(detail("801"));
        // ship made exactly one saleout row, so the first value is that shipment.
        JSONObject out = table("saleout").values().iterator().next();
        assertEquals("Confirmed", out.getString("status"));
        // Both lines ship in full: 3 shirts + 2 trousers = 5.
        assertEquals(5, out.getJSONArray("items").getJSONObject(0).getIntValue("qty") + out.getJSONArray("items").getJSONObject(1).getIntValue("qty"));
    }

    /** A unique code scanned for a line already fully verified is refused and not kept to be sent as shipped. */
    @Test
    public void aUniqueCodeForAFullyVerifiedLineIsNotKept() {
        orders();
        // Goods are checked by unique code, and completed lines stay listed, so a fully checked
        // line remains on screen when the third code arrives.
        JustSP.getInstance().addJustSetting(YanhuoSetActivity.YH_TYPE_SP, JSON.toJSONString(YanhuoTypeEnum.UNICODE));
        JustSP.getInstance().addJustSettingBoolean("showCompletedGoods", true);
        // The stub answers every scanned code as a unit of trousers B-K, with skusn set to the
        // code that was asked for.
        stand.server.on("/jht/webapi/item.aspx#GetSkus", c -> JSON.parseArray("[{sku_id:'B-K',i_id:'B',is_inwarehouse:1,skusn:'" + c.obj(0).getString("sku_id") + "'}]"));
        PeidanActivity a = Robolectric.buildActivity(PeidanActivity.class, pickIntent("801")).setup().get();
        android.widget.EditText scan = a.findViewById(R.id.ed_search);
        for (String code : new String[]{"U1", "U2", "U3"}) { // the trousers line orders 2
            scan.setText(code);
            scan.onEditorAction(EditorInfo.IME_ACTION_DONE);
            // Each scan waits until the box is cleared, which shows its handling ended before the
            // next code is typed.
            await(() -> scan.getText().length() == 0);
        }
        // Two checked: U3 is refused because the trousers line orders only 2.
        assertEquals("验货数：2", text(a, R.id.tv_number_yanhuo));
        // Only the accepted codes are kept, in scan order.
        assertEquals("[U1, U2]", a.uniqueCodeArray.toString());
    }

    @Test
    public void h19_originalOrderListsItsLines() {
        orders();
        // The screen is told the order's id and date through the orderId and orderDate extras.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CheckOriginalOrderActivity.class)
                .putExtra("orderId", "801").putExtra("orderDate", today);
        CheckOriginalOrderActivity a = Robolectric.buildActivity(CheckOriginalOrderActivity.class, intent).setup().get();
        RecyclerView rv = a.findViewById(R.id.recyclerView);
        // The lines load asynchronously, so the test waits for at least one row.
        await(() -> rv.getAdapter().getItemCount() > 0);
        assertTrue(allText(rv), allText(rv).contains("衬衫"));
    }

    @Test
    public void h21_afterShipmentContinueOpensThePickOfWhatIsLeft() {
        orders();
        // A hand-built result for a partial shipment of 801: 3 of its 5 pieces sent.
        SentResultModel sent = new SentResultModel();
        sent.o_id = "801";
        sent.drp_co_name = "张三";
        sent.cur_sent_qty = "3";
        sent.total_items_qty = "5";
        sent.status = "part";
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SentSuccessActivity.class).putExtra("SentResultModel", sent);
        SentSuccessActivity a = Robolectric.buildActivity(SentSuccessActivity.class, intent).setup().get();
        assertTrue(text(a, R.id.tv_buyer).contains("张三"));
        // 继续 opens the pick of what is left; the server's confirm_name set to 小周 shows the pick
        // was begun for 801.
        a.findViewById(R.id.btn_sent).performClick();
        await(() -> "小周".equals(order("801").getString("confirm_name")));
    }

    @Test
    public void h22_theDocumentsOfASplitOrderAreSentTogether() {
        orders();
        // Each inner array gives one document's quantity for each of 801's lines, in line order:
        // the first document has A-R 2 and B-K 0, the second A-R 1 and B-K 2.
        OrderMethods.split(stand.server, account, "801", new int[][]{{2, 0}, {1, 2}});
        // Loaded with LoadDeliveryIO, as the app does before opening this list.
        ArrayList<DeliveryOrderItemModel> models = deliveryDocs("801");
        assertEquals(2, models.size());
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DeliveryOrdersActivity.class).putExtra("models", models);
        DeliveryOrdersActivity a = Robolectric.buildActivity(DeliveryOrdersActivity.class, intent).setup().get();
        a.findViewById(R.id.box_all).performClick();
        // With both documents selected the total reads 2 + 0 + 1 + 2 = 5.
        assertTrue(text(a, R.id.tv_qty), text(a, R.id.tv_qty).contains("5"));
        a.findViewById(R.id.btn_send).performClick();
        // Once both documents go out, the order as a whole is Sent.
        await(() -> "Sent".equals(order("801").getString("status")));
    }

    @Test
    public void h23_outboundListShowsTheDocumentsNotYetOut() {
        orders();
        OrderMethods.split(stand.server, account, "801", new int[][]{{2, 0}, {1, 2}});
        // Opened with no extras: it lists every outbound document not yet out, here the two from
        // the split.
        InoutOrdersActivity a = Robolectric.buildActivity(InoutOrdersActivity.class).setup().get();
        RecyclerView rv = a.findViewById(R.id.recyclerView);
        // Two rows means both documents have loaded, so select-all takes both.
        await(() -> ids(rv).split(",").length == 2);
        a.findViewById(R.id.box_all).performClick();
        a.findViewById(R.id.btn_send).performClick();
        await(() -> "Sent".equals(order("801").getString("status")));
    }

    /** The outbound list's 取消 options sheet (DFModelBottom) is put back when the screen is recreated, as on a rotation. */
    @Test
    public void h23_theCancelOptionsSheetComesBackAfterARotation() {
        // The controller is kept so the same activity can be recreated below.
        org.robolectric.android.controller.ActivityController<InoutOrdersActivity> c = Robolectric.buildActivity(InoutOrdersActivity.class).setup();
        c.get().findViewById(R.id.btn_cancel).performClick();
        // Recreation tears the activity down and builds it again, as a configuration change does.
        c.recreate();
        assertTrue(c.get().getSupportFragmentManager().findFragmentByTag("DFModelBottom") != null);
    }

    /** A later page of the outbound list fails to load: the rows already shown stay. */
    @Test
    public void aFailedSecondPageKeepsTheOutboundRowsShown() {
        // Thirty-one documents, io_id 91 up to 931, one more than the first page of 30 the list
        // loads.
        for (int i = 1; i <= 31; i++) {
            put("saleout", "io_id", "{io_id:'9" + i + "',o_id:'801',io_date:'" + today + " 09:00:00',drp_co_id:'D1',drp_co_name:'张三',status:'WaitConfirm',"
                    + "items:[{sku_id:'A-R',qty:1,price:'50'}]}");
        }
        InoutOrdersActivity a = Robolectric.buildActivity(InoutOrdersActivity.class).setup().get();
        RecyclerView rv = a.findViewById(R.id.recyclerView);
        // The first page is in: 30 rows.
        await(() -> ids(rv).split(",").length == 30);
        // From here on every outbound search fails, so the second-page request gets the failure.
        stand.server.on("/jht/webapi/inout.aspx#SearchInout", c -> {
            throw new ErpServer.Fail("网络异常");
        });
        TestStand.row(rv, 29); // lays the list out down to its end: the next page is asked for
        // The failure is shown in a dialog that carries the server's message.
        await(() -> ShadowDialog.getLatestDialog() != null && allText(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("网络异常"));
        // The 30 rows from the first page are still held.
        assertEquals(30, ids(rv).split(",").length);
    }

    @Test
    public void h24_mergePrintListsTheOrdersOfTheRequest() {
        orders();
        // The ALL tab's request, as the print screen receives it in the requestModel extra.
        OrderSearchRequestModel request = new OrderSearchRequestModel(OrderTabEnum.ALL);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), OrdersPrintActivity.class).putExtra("requestModel", request);
        OrdersPrintActivity a = Robolectric.buildActivity(OrdersPrintActivity.class, intent).setup().get();
        RecyclerView rv = a.findViewById(R.id.recyclerView);
        // Newest first: 802 at 10:00 comes before 801 at 09:00.
        await(() -> ids(rv).equals("802,801"));
    }

    /** An order saved while the list is open pushes the last shown one onto the next page: it stays listed once, and the list is told of the rows it really has. */
    @Test
    public void anOrderRepeatedOnTheNextPageIsListedOnce() {
        // o_ids 810 to 840, timed 09:10 to 09:40: newest first, page one holds 840 down to 811 and
        // leaves 810 for page two.
        for (int i = 10; i <= 40; i++) {
            put("order", "o_id", "{o_id:'8" + i + "',order_date:'" + today + " 09:" + i + ":00',drp_co_id:'D1',drp_co_name:'张三',status:'Confirmed',"
                    + "items:[{sku_id:'A-R',i_id:'A',qty:1,price:'50'}]}");
        }
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), OrdersPrintActivity.class).putExtra("requestModel", new OrderSearchRequestModel(OrderTabEnum.ALL));
        OrdersPrintActivity a = Robolectric.buildActivity(OrdersPrintActivity.class, intent).setup().get();
        RecyclerView rv = a.findViewById(R.id.recyclerView);
        await(() -> ids(rv).split(",").length == 30);
        // A one-element array, so the observer's callbacks can change the count.
        int[] announced = {rv.getAdapter().getItemCount()}; // the rows the list was told of
        rv.getAdapter().registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override public void onChanged() { announced[0] = rv.getAdapter().getItemCount(); }
            @Override public void onItemRangeInserted(int start, int count) { announced[0] += count; }
            @Override public void onItemRangeRemoved(int start, int count) { announced[0] -= count; }
        });
        // 899 at 10:00 becomes the newest; page two, starting after 30 rows, now begins with 811,
        // which is already shown, and then 810.
        put("order", "o_id", "{o_id:'899',order_date:'" + today + " 10:00:00',drp_co_id:'D1',drp_co_name:'张三',status:'Confirmed',"
                + "items:[{sku_id:'A-R',i_id:'A',qty:1,price:'50'}]}");
        TestStand.row(rv, 29); // lays the list out down to its end: the next page is asked for
        // Ending in 810 shows that page two was added.
        await(() -> ids(rv).endsWith(",810"));
        // 31 rows: 811 was not added a second time.
        assertEquals(31, ids(rv).split(",").length);
        // The inserts the adapter announced add up to the rows it holds, so the duplicate was not
        // announced either.
        assertEquals(rv.getAdapter().getItemCount(), announced[0]);
    }

    @Test
    public void h25_aBuyersHistoryListsOnlyHisOrders() {
        orders();
        // Buyer D1 with today as both the start and end date.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DrpHistoryOrderActivity.class)
                .putExtra("searchJson", "{\"drp_co_id\":\"D1\",\"begin_date\":\"" + today + "\",\"end_date\":\"" + today + "\"}");
        DrpHistoryOrderActivity a = Robolectric.buildActivity(DrpHistoryOrderActivity.class, intent).setup().get();
        RecyclerView rv = a.findViewById(R.id.recyclerView);
        // Only 张三's order; 802 belongs to 李四.
        await(() -> ids(rv).equals("801"));
    }

    @Test
    public void h26_cashierNotifyGuideCopiesTheBuyerManagementLink() {
        CustomWxNotifyBindActivity a = Robolectric.buildActivity(CustomWxNotifyBindActivity.class).setup().get();
        // copy_tv puts the link on the system clipboard.
        a.findViewById(R.id.copy_tv).performClick();
        ClipboardManager clip = (ClipboardManager) a.getSystemService(Context.CLIPBOARD_SERVICE);
        // Only the scheme is checked, not the whole link.
        assertTrue(clip.getPrimaryClip().getItemAt(0).getText().toString().startsWith("https://"));
    }

    @Test
    public void h27_anOrderLabelAddedIsSaved() {
        // The setting row is keyed by name, orderlabels, and starts with one label.
        put("setting", "name", "{name:'orderlabels',value:['加急']}");
        // The TAG extra set to true opens the screen on order labels.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), OrderPropertieSetActivity.class).putExtra(OrderPropertieSetActivity.TAG, true);
        OrderPropertieSetActivity a = Robolectric.buildActivity(OrderPropertieSetActivity.class, intent).setup().get();
        RecyclerView rv = a.findViewById(R.id.rv_selected);
        // The saved label is listed before a new one is added.
        await(() -> rv.getAdapter() != null && rv.getAdapter().getItemCount() == 1);
        a.findViewById(R.id.btn_add).performClick();
        // The add dialog's confirm button carries its input box as its tag, which is how the test
        // reaches the box.
        View sure = ShadowDialog.getLatestDialog().findViewById(R.id.btn_sure);
        ((android.widget.EditText) sure.getTag()).setText("送货上门");
        sure.performClick();
        // The label list in the server's setting grows from one to two.
        await(() -> table("setting").get("orderlabels").getJSONArray("value").size() == 2);
        assertTrue(table("setting").get("orderlabels").getJSONArray("value").contains("送货上门"));
    }

    @Test
    public void h28_orderListTabsAreSaved() {
        // Nothing is seeded, so the screen starts without a saved tab setting.
        OrdersLabelsSetActivity a = Robolectric.buildActivity(OrdersLabelsSetActivity.class).setup().get();
        RecyclerView selected = a.findViewById(R.id.rv_selected);
        RecyclerView waiting = a.findViewById(R.id.rv_wait_select);
        // Four tabs chosen and three waiting when no tab setting has been saved.
        await(() -> selected.getAdapter().getItemCount() == 4 && waiting.getAdapter().getItemCount() == 3);
        // The title bar's right-hand button saves the tabs.
        a.findViewById(R.id.right_title_text_view).performClick();
        await(() -> table("setting").containsKey("listlabels"));
        // The second saved tab is 待发货单.
        assertEquals("待发货单", table("setting").get("listlabels").getJSONArray("value").getJSONObject(1).getString("labels"));
    }

    @Test
    public void h29_aBuyersSkuIsReboundToAnotherOfOurs() throws Exception {
        orders();
        // Style A again, now with a second SKU, white A-W, to rebind to.
        put("item", "i_id", "{i_id:'A',name:'衬衫',skus:[{sku_id:'A-R',properties_value:'红;M',qty:10},{sku_id:'A-W',properties_value:'白;M',qty:5}]}");
        ProductModel style = new ProductModel();
        style.i_id = "A";
        style.name = "衬衫";
        DbHelper.getDb().replace(style); // the goods downloaded to the device; the database outlives a test
        // finally removes the style from the device database even when an assert fails.
        try {
            Intent intent = new Intent(RuntimeEnvironment.getApplication(), GoodsBindCheckActivity.class).putExtra("drpId", "D1");
            GoodsBindCheckActivity a = Robolectric.buildActivity(GoodsBindCheckActivity.class, intent).setup().get();
            android.widget.EditText search = a.findViewById(R.id.ed_search);
            search.requestFocus();
            // Searching by style code A finds the style stored on the device above.
            search.setText("A");
            RecyclerView rv = a.findViewById(R.id.recyclerView);
            await(() -> rv.getAdapter().getItemCount() > 0);
            // Measure and layout create the view holders that findViewHolderForAdapterPosition
            // returns.
            rv.measure(0, 0);
            rv.layout(0, 0, 1000, 1000);
            rv.findViewHolderForAdapterPosition(0).itemView.performClick();
            await(() -> shadowOf(a).peekNextStartedActivity() != null);
            Intent rebind = shadowOf(a).getNextStartedActivity();
            assertEquals(GoodsReBindActivity.class.getName(), rebind.getComponent().getClassName());
            // The rebind screen gets both of style A's SKUs, A-R and A-W.
            assertEquals(2, ((ArrayList<?>) rebind.getSerializableExtra("skuModels")).size());
            GoodsReBindActivity re = Robolectric.buildActivity(GoodsReBindActivity.class, rebind).setup().get();
            RecyclerView skus = re.findViewById(R.id.recyclerView);
            skus.measure(0, 0);
            skus.layout(0, 0, 1000, 1000);
            // Opens the SKU chooser for the first row, A-R.
            skus.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.btn_choose_sku_right).performClick();
            Intent choose = shadowOf(re).getNextStartedActivity();
            SkuCheckModel white = new SkuCheckModel();
            white.sku_id = "A-W";
            white.i_id = "A";
            // Answers the chooser as if white A-W had been picked.
            shadowOf(re).receiveResult(choose, android.app.Activity.RESULT_OK, new Intent().putExtra("sku", white));
            // order 801 still owes A-R: the warning names it before binding
            await(() -> ShadowDialog.getLatestDialog() != null && allText(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("801"));
            // Confirming the warning goes ahead with the binding.
            ShadowDialog.getLatestDialog().findViewById(R.id.btn_sure).performClick();
            // The binding is stored under buyer and buyer SKU, D1/A-R, and points to our A-W.
            await(() -> table("skubind").containsKey("D1/A-R"));
            assertEquals("A-W", table("skubind").get("D1/A-R").getString("sku_id"));
        } finally {
            DbHelper.getDb().deleteById(ProductModel.class, "A");
        }
    }

    @Test
    public void h30_packsScannedForABuyerAreSent() {
        // 张三 must exist as a buyer before the buyer list is synced.
        put("partner_a", "id", "{id:'D1',name:'张三'}");
        // Pack P1 holds 6 + 4 = 10 pieces; P2 below holds 3.
        put("pack", "pack_id", "{pack_id:'P1',co_id:'D1',items:[{i_id:'A',sku_id:'A-R',qty:6,properties_value:'红;M'},{i_id:'A',sku_id:'A-W',qty:4,properties_value:'白;M'}]}");
        put("pack", "pack_id", "{pack_id:'P2',co_id:'D1',items:[{i_id:'A',sku_id:'A-R',qty:3,properties_value:'红;M'}]}");
        // the buyer list the app keeps on the phone, synced as 客户管理 and 刷新采购商资料 sync it
        boolean[] synced = new boolean[1];
        // The callback only flags success; a failure leaves the flag false and the await below
        // times out.
        new DrpsHelper().getDrpList(new RequestCallBack() {
            @Override public void onSuccess(Object data, String msg) { synced[0] = true; }
            @Override public void onFailure(int code, String msg) { }
        });
        // A non-empty drp_begin_date means the sync has written its data, not just answered.
        await(() -> synced[0] && !JustSP.getInstance().getJustSetting("drp_begin_date").isEmpty());
        ScanXiangMaiActivity a = Robolectric.buildActivity(ScanXiangMaiActivity.class).setup().get();
        scanPack(a, "P1");
        // The scanned pack's buyer is shown once the first pack is taken.
        await(() -> text(a, R.id.tv_drp).contains("张三"));
        scanPack(a, "P1"); // the same pack again: refused
        // The second scan of P1 is refused with a message naming the pack.
        assertTrue(allText(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("重复扫描，当前箱唛【P1】,已入录"));
        scanPack(a, "P2");
        TextView total = ((View) a.findViewById(R.id.btn_send).getParent()).findViewById(R.id.tv_qty); // the bottom bar's (rows have one too)
        // Two packs and 10 + 3 = 13 pieces.
        await(() -> "共 2箱 13件".equals(total.getText().toString()));
        ((android.widget.EditText) a.findViewById(R.id.ed_po_id)).setText("PO-1");
        a.findViewById(R.id.btn_send).performClick();
        // A started activity shows that sending has finished.
        await(() -> shadowOf(a).peekNextStartedActivity() != null);
        // The server's packsent rows are keyed by pack_id, and each records the buyer.
        assertEquals("D1", table("packsent").get("P1").getString("drp_co_id"));
        assertEquals("D1", table("packsent").get("P2").getString("drp_co_id"));
        assertEquals(PackSentSuccessActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
    }

    /** Types a pack's QR code (its pack and buyer) into the scan box and presses enter. */
    private static void scanPack(ScanXiangMaiActivity a, String packId) {
        // The box's editor action is what handles a scan, so the text is typed and then confirmed.
        android.widget.EditText scan = a.findViewById(R.id.ed_Scan);
        // The code is JSON text naming the pack and, as PurchaseId, buyer D1.
        scan.setText("{\"pack_id\":\"" + packId + "\",\"PurchaseId\":\"D1\"}");
        scan.onEditorAction(EditorInfo.IME_ACTION_DONE);
    }

    // ---- rules ----

    /** Status, debt, buyer and date filters pick their orders; pages follow page_index and page_size. */
    @Test
    public void listFiltersAndPaging() {
        // Orders 801 (Confirmed, owing) and 802 (Confirmed, paid), both today.
        orders();
        // 803: thirty days old, Sent, paid.
        put("order", "o_id", "{o_id:'803',order_date:'" + LocalDate.now().minusDays(30) + " 10:00:00',drp_co_id:'D1',drp_co_name:'张三',status:'Sent',"
                + "wait_pay_amount:'0',items:[{sku_id:'A-R',qty:1,price:'50'}]}");
        // 804: today at 11:00, Cancelled, so it is the newest of the four.
        put("order", "o_id", "{o_id:'804',order_date:'" + today + " 11:00:00',drp_co_id:'D2',drp_co_name:'李四',status:'Cancelled',"
                + "wait_pay_amount:'0',items:[{sku_id:'A-R',qty:1,price:'50'}]}");
        // Each case is a field, a value and the o_ids expected, newest first; Delivering keeps the
        // two Confirmed orders; order_id 803 is found despite its date; page 2 with size 1 is the
        // second newest of all four (804, 802, 801, 803), so 802, and page_index counts from 1.
        String[][] cases = {{"statuss", "Delivering", "802,801"}, {"statuss", "Cancelled", "804"}, {"pay_labels", "Arrears", "801"},
                {"drp_co_id", "D2", "804,802"}, {"order_id", "803", "803"}, {"page", "2", "802"}};
        for (String[] k : cases) {
            OrderSearchRequestModel r = new OrderSearchRequestModel();
            // Whatever statuses a new request starts with are dropped, so only the case under test
            // filters.
            r.statuss.clear();
            if (k[0].equals("statuss")) r.statuss.add(k[1]);
            if (k[0].equals("pay_labels")) r.pay_labels.add(k[1]);
            if (k[0].equals("drp_co_id")) r.drp_co_id = k[1];
            if (k[0].equals("order_id")) r.order_id = k[1];
            if (k[0].equals("page")) {
                r.page_size = 1;
                r.page_index = 2;
            }
            Intent intent = new Intent(RuntimeEnvironment.getApplication(), DrpHistoryOrderActivity.class).putExtra("requestModel", r);
            // A fresh screen per case, so one case's rows cannot leak into the next.
            DrpHistoryOrderActivity a = Robolectric.buildActivity(DrpHistoryOrderActivity.class, intent).setup().get();
            RecyclerView rv = a.findViewById(R.id.recyclerView);
            try {
                await(() -> ids(rv).equals(k[2]));
            } catch (AssertionError e) {
                // The failure names the case and the ids that were actually shown.
                throw new AssertionError(k[0] + "=" + k[1] + ": " + ids(rv));
            }
        }
    }

    /** A voided order allows no picking; a shipped one no picking either, and no voiding while its shipment stands. */
    @Test
    public void whatAVoidedOrAShippedOrderStillAllows() {
        orders();
        // Voiding paid 802 is allowed; post turns any successful CancelOrder into ok.
        assertEquals("ok", post("/jht/webapi/saleorder.aspx", "CancelOrder", "{\"o_id\":\"802\"}"));
        // Once voided, the order cannot start a pick.
        assertEquals("订单已作废，不能操作", post("/jht/webapi/saleorder.aspx#isAllowReturnValue=true", "BeginPickOrder", "802"));
        OrderDetailActivity voided = detail("802");
        // A voided detail hides its bottom bar but keeps layout_btns visible.
        assertEquals(View.GONE, voided.findViewById(R.id.layout_bottom).getVisibility());
        assertEquals(View.VISIBLE, voided.findViewById(R.id.layout_btns).getVisibility());

        // Picking every line in full (3 and 2) ships 801 completely.
        assertEquals("ok", post("/jht/webapi/saleorder.aspx#isAllowReturnValue=true", "EndPickOrder",
                "{\"o_id\":\"801\",\"items\":[{\"sku_id\":\"A-R\",\"checked_qty\":3},{\"sku_id\":\"B-K\",\"checked_qty\":2}]}"));
        // A fully shipped order cannot start another pick.
        assertEquals("订单已全部发货", post("/jht/webapi/saleorder.aspx#isAllowReturnValue=true", "BeginPickOrder", "801"));
        // Voiding is refused while the shipment stands.
        assertEquals("订单已有发货记录，请先作废发货单再作废订单", post("/jht/webapi/saleorder.aspx", "CancelOrder", "{\"o_id\":\"801\"}"));
        // The full pick made a single saleout row, so the first key is its io_id.
        String io = table("saleout").keySet().iterator().next();
        // Voiding the shipment puts the order back to Confirmed.
        assertEquals("ok", post("/jht/webapi/saleorder.aspx", "CancelPickOrder", io));
        assertEquals("Confirmed", order("801").getString("status"));
        // With its shipment gone, 801 can be voided.
        assertEquals("ok", post("/jht/webapi/saleorder.aspx", "CancelOrder", "{\"o_id\":\"801\"}"));
        // Voiding 801 removes the 200 it owed: ar goes from 200 to 0.00.
        assertEquals("0.00", table("partner_a").get("D1").getString("ar"));
    }

    /** A line ships at most what it still owes; a part shipped leaves the rest to pick next time. */
    @Test
    public void pickedQuantitiesAgainstOrderedOnes() {
        orders();
        // 4 shirts picked against 3 unshipped is refused, and the message gives both numbers.
        assertEquals("发货数量不能大于未发数量: A-R 未发3，配货4", post("/jht/webapi/saleorder.aspx#isAllowReturnValue=true", "EndPickOrder",
                "{\"o_id\":\"801\",\"items\":[{\"sku_id\":\"A-R\",\"checked_qty\":4}]}"));
        // Shipping 2 of 3 shirts under the 分批发货 label is accepted and leaves the order partly
        // shipped.
        assertEquals("ok", post("/jht/webapi/saleorder.aspx#isAllowReturnValue=true", "EndPickOrder",
                "{\"o_id\":\"801\",\"labels\":\"分批发货\",\"items\":[{\"sku_id\":\"A-R\",\"checked_qty\":2}]}"));
        assertEquals("PartSent", order("801").getString("status"));
        OrderDetailActivity detail = detail("801");
        assertEquals("部分发货", text(detail, R.id.tv_status));
        // ship picks what is left and waits until the order is Sent.
        ship(detail);
        // The second saleout row is taken as the one ship made.
        JSONArray last = new ArrayList<>(table("saleout").values()).get(1).getJSONArray("items");
        // What was left: shirts 3 − 2 = 1, trousers 2.
        assertEquals("[1, 2]", "[" + last.getJSONObject(0).getIntValue("qty") + ", " + last.getJSONObject(1).getIntValue("qty") + "]");
    }

    /** A split order's documents: each picks only its own lines and quantities; one voided is no longer offered. */
    @Test
    public void aSplitOrdersDocuments() {
        orders();
        // Same split as in h22: the first document has A-R 2 and B-K 0, the second A-R 1 and B-K
        // 2.
        List<JSONObject> docs = OrderMethods.split(stand.server, account, "801", new int[][]{{2, 0}, {1, 2}});
        String first = docs.get(0).getString("io_id"), second = docs.get(1).getString("io_id");
        // Picking a document offers only that document's lines.
        String picked = post("/jht/webapi/inout.aspx", "BeginPickInout", first);
        // One line: the first document holds no trousers.
        assertEquals(1, JSON.parseObject(picked).getJSONArray("items").size());
        // 3 shirts picked against the document's 2 is refused.
        assertEquals("配货数量不能大于出库单数量: A-R", post("/jht/webapi/saleorder.aspx#isAllowReturnValue=true", "EndPickOrder",
                "{\"o_id\":\"801\",\"io_id\":\"" + first + "\",\"items\":[{\"sku_id\":\"A-R\",\"checked_qty\":3}]}"));
        // Passing io_id ties this pick to the first document; 2 shirts ship.
        assertEquals("ok", post("/jht/webapi/saleorder.aspx#isAllowReturnValue=true", "EndPickOrder",
                "{\"o_id\":\"801\",\"io_id\":\"" + first + "\",\"items\":[{\"sku_id\":\"A-R\",\"checked_qty\":2}]}"));
        assertEquals("PartSent", order("801").getString("status"));
        // Only the second document is still waiting to go out.
        assertEquals(second, ids(deliveryDocs("801")));
        assertEquals("ok", post("/jht/webapi/saleorder.aspx", "CancelPickOrder", second));
        // A voided document is no longer offered, so ids of the empty list is the empty string.
        assertEquals("", ids(deliveryDocs("801")));
        // The order keeps its partly shipped status; voiding the second document does not reset
        // it.
        assertEquals("部分发货", text(detail("801"), R.id.tv_status));
    }

    // ---- helpers ----

    private OrderDetailActivity detail(String oId) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), OrderDetailActivity.class).putExtra("orderId", oId);
        OrderDetailActivity detail = Robolectric.buildActivity(OrderDetailActivity.class, intent).setup().get();
        // The status field is filled only once the order has loaded, so callers can read the
        // screen right away.
        await(() -> !text(detail, R.id.tv_status).isEmpty());
        return detail;
    }

    /** The pick screen's intent, as the order detail's 配发货 opens it. */
    private Intent pickIntent(String oId) {
        // The detail's 配发货 button starts the pick screen.
        OrderDetailActivity detail = detail(oId);
        detail.findViewById(R.id.btn_sent).performClick();
        await(() -> shadowOf(detail).peekNextStartedActivity() != null);
        // getNextStartedActivity takes the intent off the queue; the await above used peek, which
        // leaves it there.
        return shadowOf(detail).getNextStartedActivity();
    }

    /** The detail's 配发货, then 配货完成 on the pick screen it opens, until the order is sent. */
    private void ship(OrderDetailActivity detail) {
        detail.findViewById(R.id.btn_sent).performClick();
        await(() -> shadowOf(detail).peekNextStartedActivity() != null);
        // The pick screen is built from the intent the detail started, so it picks the same order.
        Robolectric.buildActivity(PeidanActivity.class, shadowOf(detail).getNextStartedActivity()).setup().get()
                .findViewById(R.id.btn_distribute_finish).performClick();
        // The order id comes from the detail's own intent, so ship works for any order.
        String oId = detail.getIntent().getStringExtra("orderId");
        // Waits for Sent, so a partly shipped order is finished here as well.
        await(() -> "Sent".equals(order(oId).getString("status")));
    }

    private java.util.Map<String, JSONObject> table(String name) {
        // Each row of the named table for this account, keyed as it was put.
        return CheckoutMethods.rows(stand.server, account, name);
    }

    /** An order's documents not yet out, as the app loads them (LoadDeliveryIO) before it opens the list of them. */
    private ArrayList<DeliveryOrderItemModel> deliveryDocs(String oId) {
        List<Object> args = new ArrayList<>();
        // LoadDeliveryIO takes the order's o_id as its one argument.
        args.add(oId);
        List<ArrayList<DeliveryOrderItemModel>> got = new ArrayList<>();
        NetHelper.post("/jht/webapi/inout.aspx", "LoadDeliveryIO", args, new RequestCallBack<ArrayList<DeliveryOrderItemModel>>() {
            @Override
            public void onSuccess(ArrayList<DeliveryOrderItemModel> result, String msg) {
                got.add(result);
            }

            @Override
            public void onFailure(int code, String msg) {
                // A failure ends the test with the server's message rather than leaving the await
                // to time out.
                throw new AssertionError(msg);
            }
        });
        // The callback runs later; waiting for the list makes the helper return its answer
        // directly.
        await(() -> !got.isEmpty());
        return got.get(0);
    }

    /** Posts one argument as the screens do; answers the result text, "ok" for an empty one, or the failure message. */
    private String post(String path, String method, String arg) {
        List<Object> args = new ArrayList<>();
        args.add(arg);
        List<String> got = new ArrayList<>();
        NetHelper.post(path, method, args, new RequestCallBack() {
            @Override
            public void onSuccess(Object result, String msg) {
                // Null, empty and "true" answers become ok, and so does every successful
                // EndPickOrder or CancelOrder, whatever they return; any other answer is passed on
                // as text.
                got.add(result == null || result.toString().isEmpty() || result.toString().equals("true") || method.equals("EndPickOrder") || method.equals("CancelOrder") ? "ok" : result.toString());
            }

            @Override
            public void onFailure(int code, String msg) {
                // A refusal answers its message, so tests compare it with the expected text.
                got.add(msg);
            }
        });
        await(() -> !got.isEmpty());
        return got.get(0);
    }

    private static String ids(List<DeliveryOrderItemModel> docs) {
        List<String> out = new ArrayList<>();
        // An empty list gives the empty string.
        for (DeliveryOrderItemModel d : docs) out.add(d.io_id);
        return String.join(",", out);
    }

    private static RecyclerView recycler(View root) {
        // Depth-first: the first RecyclerView found is returned; the search returns null if there
        // is none.
        if (root instanceof RecyclerView) return (RecyclerView) root;
        if (root instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) root).getChildCount(); i++) {
                RecyclerView r = recycler(((android.view.ViewGroup) root).getChildAt(i));
                if (r != null) return r;
            }
        }
        return null;
    }

    /** The o_ids (or io_ids) of the rows a list holds, in order. */
    private static String ids(RecyclerView rv) {
        List<String> out = new ArrayList<>();
        // Only BaseQuickAdapter lists are read; any other adapter gives the empty string.
        if (rv.getAdapter() instanceof com.chad.library.adapter.base.BaseQuickAdapter) {
            for (Object o : ((com.chad.library.adapter.base.BaseQuickAdapter<?, ?>) rv.getAdapter()).getData()) {
                // Rows of any other type are skipped.
                if (o instanceof OrderItemModel) out.add(((OrderItemModel) o).o_id);
                if (o instanceof DeliveryOrderItemModel) out.add(((DeliveryOrderItemModel) o).io_id);
            }
        }
        return String.join(",", out);
    }
    /** The outbound list's filter keeps a picked style: committed again from a reopened filter, the style is still asked for. */
    @Test
    public void theOutboundFilterKeepsItsStyleWhenReopened() {
        // Every outbound search is recorded and then fails, so the screen loads no rows.
        List<String> asked = stylesAsked();
        InoutOrdersActivity a = Robolectric.buildActivity(InoutOrdersActivity.class).setup().get();
        // Filter pop-up opened for the first time.
        View filter = openFilter(a);
        filter.findViewById(R.id.layout_goods_pick).performClick();
        // The style picker the filter started; it is answered below.
        Intent choose = shadowOf(a).getNextStartedActivity();
        com.tortarel.juhuotong.model.sku.ProductModel style = new com.tortarel.juhuotong.model.sku.ProductModel();
        style.i_id = "A";
        // The chosen style arrives in the productModel extra.
        shadowOf(a).receiveResult(choose, 0, new Intent().putExtra("productModel", style));
        filter.findViewById(R.id.btn_commit).performClick();
        await(() -> asked.contains("A"));
        // Cleared so that only the second commit's search is checked.
        asked.clear();
        View again = openFilter(a);
        // The reopened filter still shows the style chosen before.
        assertEquals("A", ((TextView) again.findViewById(R.id.tv_goods)).getText().toString());
        again.findViewById(R.id.btn_commit).performClick();
        // The first search after the second commit is the one checked.
        await(() -> !asked.isEmpty());
        assertEquals("A", asked.get(0));
    }

    /** A style code typed into the outbound list's filter is the style asked for. */
    @Test
    public void theOutboundFilterSendsATypedStyleCode() {
        List<String> asked = stylesAsked();
        InoutOrdersActivity a = Robolectric.buildActivity(InoutOrdersActivity.class).setup().get();
        View filter = openFilter(a);
        ((EditText) filter.findViewById(R.id.ed_i_id)).setText("B");
        filter.findViewById(R.id.btn_commit).performClick();
        await(() -> asked.contains("B"));
    }

    /** The styles (i_id) the outbound list asks for; each ask fails, as the tests need no list. */
    private List<String> stylesAsked() {
        List<String> asked = new ArrayList<>();
        // Records the i_id of each outbound search and then fails it with a network error.
        stand.server.on("/jht/webapi/inout.aspx#SearchInout", c -> {
            asked.add(c.obj(0).getString("i_id"));
            throw new ErpServer.Fail("网络异常");
        });
        // Entries are added as the searches arrive, so tests wait on this list.
        return asked;
    }

    /** Opens the outbound list's filter pop-up. */
    private static View openFilter(InoutOrdersActivity a) {
        a.findViewById(R.id.btn_add).performClick();
        // The filter is the pop-up most recently shown; its content view holds the filter's
        // fields.
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
    }
}
