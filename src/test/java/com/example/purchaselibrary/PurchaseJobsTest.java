/*
 * Drives the buyer screens under Robolectric against the server held by TestStand. Each test seeds
 * purchase orders (po) or suggestions (suggest) straight into stand.server, opens activities,
 * clicks views and waits with await for asynchronous loads. It then checks on-screen texts and the
 * server's state, which call reads back through the app's own HTTP layer. The @Before method
 * creates an account, logs in and adds suppliers S1 and S2, which the tests rely on. Popups,
 * dialogs and toasts are read from Robolectric shadows, so the helpers see only the latest one.
 */
package com.example.purchaselibrary;

import static com.tortarel.juhuotong.TestStand.await;
import static com.tortarel.juhuotong.TestStand.row;
import static com.tortarel.juhuotong.TestStand.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.example.purchaselibrary.model.SuggestRequestModel;
import com.example.purchaselibrary.model.SupplierModel;
import com.example.purchaselibrary.ui.PurchaseHomeActivity;
import com.example.purchaselibrary.ui.order.OrderDetailActivity;
import com.example.purchaselibrary.ui.order.OrderListActivity;
import com.example.purchaselibrary.ui.purchaseOrder.OrderCrossShowActivity;
import com.example.purchaselibrary.ui.purchaseOrder.PurchaseOrderDetialActivity;
import com.example.purchaselibrary.ui.purchaseOrder.PurchaseOrdersActivity;
import com.example.purchaselibrary.ui.suggest.OrderPayActivity;
import com.example.purchaselibrary.ui.suggest.PaySuccessActivity;
import com.example.purchaselibrary.ui.suggest.SuggestListActivity;
import com.example.purchaselibrary.ui.suggest.SuggestTakeGoodsActivity;
import com.tortarel.JustErp.lib.logic.storage.internet.okhttp.JustRequestUtil;
import com.tortarel.JustErp.lib.logic.storage.internet.okhttp.RequestCallBack;
import com.tortarel.juhuotong.TestStand;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.Arrays;

import server.PurchaseMethods;

/** Jobs B1–B4 of the buyer module against the server stand-in, and the rules they rest on. */
@RunWith(RobolectricTestRunner.class)
public class PurchaseJobsTest {

    /**
     * The JUnit rule that supplies server and login; tests reach the server only through it.
     */
    @Rule
    public TestStand stand = new TestStand();

    private JSONObject account;
    /**
     * Computed once per class; po stamps orders with NOW and suggest dates suggestions TODAY, so
     * seeded records carry the run's own date and time.
     */
    private static final String NOW = LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss"));
    private static final String TODAY = LocalDate.now().toString();

    @Before
    public void buyerLogsIn() {
        // A fresh account is made before each test; put and po hand it to PurchaseMethods.put with
        // every row they seed.
        account = stand.server.addAccount(JSON.parseObject("{login_id:'13900000002',password:'Abc12345',u_name:'小王',co_name:'星星服饰'}"));
        assertTrue(stand.login("13900000002", "Abc12345").IsSuccess);
        put("supplier", "id", "{id:'S1',name:'四季青甲',group:'杭州',location:'四季青'}");
        put("supplier", "id", "{id:'S2',name:'意法乙',group:'杭州',location:'意法'}");
    }

    @Test
    public void B1_homeShowsTakeTotalsOfOrdersThenOfSuggestionsAndOpensTheLists() {
        // Only P1 waits for taking, so the order totals show 1 supplier and 5 + 3 = 8 pieces; P2,
        // still under review, is left out.
        po("P1", "等待拿货", "S1", "四季青甲", "[{sku_id:'A-R-S',i_id:'A',properties_value:'红;S',cost_price:'20',qty:'5'},"
                + "{sku_id:'A-R-M',i_id:'A',properties_value:'红;M',cost_price:'20',qty:'3',delivery_date:'2099-01-01'}]");
        po("P2", "待审核", "S2", "意法乙", "[{sku_id:'B-L-M',i_id:'B',cost_price:'10',qty:'4'}]");
        suggest("G1", "S1", "四季青甲", "2", "", TODAY);
        suggest("G2", "S2", "意法乙", "7", "", TODAY);

        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PurchaseHomeActivity.class)
                .putExtra("isShowReUpdatePwd", false).putExtra("isFromLogin", true);
        PurchaseHomeActivity home = Robolectric.buildActivity(PurchaseHomeActivity.class, intent).setup().get();
        // The totals arrive asynchronously, so await polls until the expected figure appears
        // instead of reading the view at once.
        await(() -> text(home, R.id.tv_qty_goods).equals("8"));
        assertEquals(Arrays.asList("1", "8", "5", "0"), figures(home));

        // Switching the report to suggestions gives 2 suppliers and 2 + 7 = 9 pieces from G1 and
        // G2.
        home.findViewById(R.id.tv_type_report).performClick();
        await(() -> text(home, R.id.tv_qty_goods).equals("9"));
        assertEquals("采购建议拿货统计", text(home, R.id.tv_type_report));
        assertEquals(Arrays.asList("2", "9", "9", "0"), figures(home));

        // Each tile is found by its tag. getNextStartedActivity removes the intent it returns, so
        // every click is checked against its own start.
        String[][] tiles = {{"按采购单拿货", PurchaseOrdersActivity.class.getName()}, {"按采购建议拿货", SuggestListActivity.class.getName()},
                {"拿货列表", OrderListActivity.class.getName()}};
        for (String[] tile : tiles) {
            home.getWindow().getDecorView().findViewWithTag(tile[0]).performClick();
            assertEquals(tile[1], shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        }
    }

    @Test
    public void B2_orderListShowsTheWaitingOrderWhoseDetailIsConfirmed() {
        // P2 is seeded before P1, yet row 0 shows the waiting P1 until the review tab is chosen.
        po("P2", "待审核", "S2", "意法乙", "[{sku_id:'B-L-M',i_id:'B',name:'衬衫',cost_price:'10',qty:'4'}]");
        po("P1", "等待拿货", "S1", "四季青甲", "[{sku_id:'A-R-S',i_id:'A',cost_price:'20',qty:'5'}]");

        PurchaseOrdersActivity list = Robolectric.buildActivity(PurchaseOrdersActivity.class).setup().get();
        RecyclerView rv = list.findViewById(R.id.recyclerView);
        await(() -> "等待拿货".equals(rowText(rv, 0, R.id.tv_status)));
        list.findViewById(R.id.btn_wait_confirm).performClick();
        await(() -> "待审核".equals(rowText(rv, 0, R.id.tv_status)));
        assertEquals("采购单号 P2", text(row(rv, 0), R.id.tv_no));
        assertEquals("4", text(row(rv, 0), R.id.tv_qty));

        // The click that opens the detail with po_id is on the row's content area.
        row(rv, 0).findViewById(R.id.layout_content).performClick();
        Intent open = shadowOf(list).getNextStartedActivity();
        assertEquals("P2", open.getStringExtra("po_id"));
        PurchaseOrderDetialActivity detail = Robolectric.buildActivity(PurchaseOrderDetialActivity.class, open).setup().get();
        await(() -> text(detail, R.id.tv_status).equals("待审核"));
        assertEquals("确认审核", text(detail, R.id.btn_commit));

        // Confirming review must move P2 to 等待拿货 both on screen and on the server.
        detail.findViewById(R.id.btn_commit).performClick();
        await(() -> text(detail, R.id.tv_status).equals("等待拿货"));
        assertEquals("确认拿货", text(detail, R.id.btn_commit));
        assertEquals("等待拿货", call("/Jht/WebApi/PurchaseOrder.aspx", "SearchPurchaseItemList", "{po_id:'P2'}").getString("status"));

        // The share page totals 4 × 10 = 40.00. No chat client is installed under Robolectric, so
        // sharing ends in the not-installed toast.
        detail.findViewById(R.id.btn_2).performClick();
        clickText(popup().getContentView(), "分享或报货");
        OrderCrossShowActivity share = Robolectric.buildActivity(OrderCrossShowActivity.class, shadowOf(detail).getNextStartedActivity()).setup().get();
        await(() -> text(share, R.id.tv_amount).equals("40.00"));
        share.findViewById(R.id.btn_commit).performClick();
        await(() -> "您还未安装微信客户端".equals(ShadowToast.getTextOfLatestToast()));
    }

    /** A colour-only line is shown on the share sheet under the one-size column with its quantity to take. */
    @Test
    public void colourOnlyLineIsSharedWithItsQuantity() {
        // properties_value has no size part, so the share sheet puts the line under one 均码 column
        // with its 3 pieces.
        po("P7", "等待拿货", "S1", "四季青甲", "[{poi_id:'L1',sku_id:'C-R',i_id:'C',properties_value:'红',cost_price:'10',qty:'3'}]");
        Intent open = new Intent(RuntimeEnvironment.getApplication(), OrderCrossShowActivity.class).putExtra("po_id", "P7").putExtra("supplierName", "四季青甲");
        OrderCrossShowActivity share = Robolectric.buildActivity(OrderCrossShowActivity.class, open).setup().get();
        RecyclerView rv = share.findViewById(R.id.recyclerView);
        await(() -> text(share, R.id.tv_qty_sku).equals("3"));
        assertEquals("均码", TestStand.allText(row(rv, 0).findViewById(R.id.layout_sizes)).trim());
        assertEquals("3", text(row(row(rv, 0).findViewById(R.id.rv_sku), 0), R.id.tv_sku_cross));
    }

    @Test
    public void B3_suggestionsOfAChosenSupplierAreTakenAndThePaidPageNamesIt() {
        // G1 (S1, 2 pieces) lists before G2 (S2, 3 pieces), so G2 in row 1 means both have loaded.
        suggest("G1", "S1", "四季青甲", "2", "", TODAY);
        suggest("G2", "S2", "意法乙", "3", "", TODAY);

        SuggestListActivity list = Robolectric.buildActivity(SuggestListActivity.class).setup().get();
        RecyclerView rv = list.findViewById(R.id.recyclerView);
        await(() -> "G2".equals(rowText(rv, 1, R.id.tv_sku_id)));
        list.findViewById(R.id.btn_commit).performClick();
        await(() -> popup() != null && popup().isShowing());
        RecyclerView suppliers = popup().getContentView().findViewById(R.id.rv_right);
        // Row 1 of the supplier popup is expected to be 意法乙, which the started intent then
        // carries.
        row(suppliers, 1).performClick();
        popup().getContentView().findViewById(R.id.btn_commit).performClick();
        Intent open = shadowOf(list).getNextStartedActivity();
        assertEquals("意法乙", ((SupplierModel) open.getSerializableExtra("supplierModel")).name);

        SuggestTakeGoodsActivity take = Robolectric.buildActivity(SuggestTakeGoodsActivity.class, open).setup().get();
        RecyclerView goods = take.findViewById(R.id.recyclerView);
        await(() -> "G2".equals(rowText(goods, 0, R.id.tv_sku_id)));
        // btn_add raises G2 from 3 to 4 pieces, giving 1 style, 4 pieces and 4 × 15 = 60.00.
        row(goods, 0).findViewById(R.id.btn_add).performClick();
        assertEquals(Arrays.asList("1", "4", "60.00"), Arrays.asList(text(take, R.id.tv_qty_kuan), text(take, R.id.tv_qty_sku), text(take, R.id.tv_amount_total)));
        take.findViewById(R.id.btn_commit).performClick();
        // Committing finishes the take page and opens the paid page; the server's take list must
        // show the same supplier, pieces and amount.
        await(take::isFinishing);
        Intent paid = shadowOf(take).getNextStartedActivity();
        assertEquals(PaySuccessActivity.class.getName(), paid.getComponent().getClassName());
        assertEquals("意法乙", paid.getStringExtra("supplierName"));

        JSONObject record = call("/Jht/WebApi/PurchaseOrder.aspx", "TakeList", "{take_type:'采购建议拿货',page_index:1,page_size:10}").getJSONArray("list").getJSONObject(0);
        assertEquals(Arrays.asList("意法乙", "4", "60.00"), Arrays.asList(record.getString("supplier_name"), record.getString("qty"), record.getString("amount")));
    }

    @Test
    public void B4_takeRecordOfAnOrderIsListedChangedAndVoided() {
        po("P4", "等待拿货", "S1", "四季青甲", "[{poi_id:'L1',sku_id:'X-R-S',i_id:'X',cost_price:'8',qty:'5'}]");
        // The take record is made on the server: 2 of P4's 5 pieces at 8 plus freight 3. Its id
        // comes back as plain text, which call wraps under "value".
        String ioId = call("/Jht/WebApi/Inout.aspx", "TakeSkus", "{po_id:'P4',supplier_id:'S1',supplier_name:'四季青甲',freight:'3',"
                + "items:[{poi_id:'L1',sku_id:'X-R-S',cost_price:'8',qty:'2'}]}").getString("value");

        OrderListActivity list = Robolectric.buildActivity(OrderListActivity.class).setup().get();
        // The type popup switches the list to take records by purchase order, where the record
        // shows 2 pieces and 2 × 8 + 3 = 19.00.
        list.findViewById(R.id.layout_type).performClick();
        clickText(popup().getContentView(), "按采购单");
        RecyclerView rv = list.findViewById(R.id.recyclerView);
        await(() -> ("待入库单号 " + ioId).equals(rowText(rv, 0, R.id.tv_no)));
        assertEquals(Arrays.asList("2", "19.00"), Arrays.asList(text(row(rv, 0), R.id.tv_qty), text(row(rv, 0), R.id.tv_amount)));
        row(rv, 0).findViewById(R.id.layout_content).performClick();

        OrderDetailActivity detail = Robolectric.buildActivity(OrderDetailActivity.class, shadowOf(list).getNextStartedActivity()).setup().get();
        RecyclerView lines = detail.findViewById(R.id.recyclerView);
        await(() -> text(detail, R.id.tv_amount).equals("¥19.00"));
        // Entering 4 in the row's quantity dialog gives 4 × 8 + 3 = 35.00 and leaves 5 − 4 = 1 to
        // take on P4.
        row(lines, 2).findViewById(R.id.iv_menu).performClick();
        sure("4");
        await(() -> text(detail, R.id.tv_amount).equals("¥35.00"));
        assertEquals("4", text(detail, R.id.tv_qty));
        assertEquals("1", call("/Jht/WebApi/PurchaseOrder.aspx", "SearchPurchaseItemList", "{po_id:'P4'}").getJSONArray("list").getJSONObject(0).getString("take_qty"));

        // Voiding through the action popup and its confirm dialog must return P4 to 等待拿货 on the
        // server.
        detail.findViewById(R.id.btn_2).performClick();
        clickText(popup().getContentView(), "作废");
        sure(null);
        await(() -> "作废成功".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("等待拿货", call("/Jht/WebApi/PurchaseOrder.aspx", "SearchPurchaseItemList", "{po_id:'P4'}").getString("status"));
    }

    /** An order's style, piece and amount sums: all lines while waiting for review (after a price change), the ticked lines while taking, carried to the pay page and taken off the order. */
    @Test
    public void orderSumsFollowPriceChangesAndTheTickedLinesUpToPaying() {
        // Seeded sums: styles A and B make 2, pieces 2 + 1 + 3 = 6, and the amount is 15.5 × 3 +
        // 10 × 3 = 76.5.
        po("P3", "待审核", "S1", "四季青甲", "[{poi_id:'L1',sku_id:'A-R-S',i_id:'A',cost_price:'15.5',qty:'2'},"
                + "{poi_id:'L2',sku_id:'A-R-M',i_id:'A',cost_price:'15.5',qty:'1'},{poi_id:'L3',sku_id:'B-L-M',i_id:'B',cost_price:'10',qty:'3'}]");
        Intent open = new Intent(RuntimeEnvironment.getApplication(), PurchaseOrderDetialActivity.class).putExtra("po_id", "P3").putExtra("supplierName", "四季青甲");
        PurchaseOrderDetialActivity detail = Robolectric.buildActivity(PurchaseOrderDetialActivity.class, open).setup().get();
        await(() -> text(detail, R.id.tv_status).equals("待审核"));
        assertEquals(Arrays.asList("2", "6", "76.5"), sums(detail, R.id.tv_qty_i_id, R.id.tv_qty_sku, R.id.tv_amount));

        RecyclerView rv = detail.findViewById(R.id.recyclerView);
        // Changing the price to 12 must give 82.5, which is 15.5 × 3 + 12 × 3; that fits only B's
        // 3 pieces being repriced.
        row(rv, 4).findViewById(R.id.btn_change_price).performClick();
        sure("12");
        await(() -> text(detail, R.id.tv_amount).equals("82.5"));
        assertEquals("12", call("/Jht/WebApi/PurchaseOrder.aspx", "SearchPurchaseItemList", "{po_id:'P3'}").getJSONArray("list").getJSONObject(1).getString("max_cost_price"));

        detail.findViewById(R.id.btn_commit).performClick();
        await(() -> text(detail, R.id.tv_status).equals("等待拿货"));
        // Once the order waits for taking, nothing is ticked, so the sums start at zero. Ticking
        // row 0 selects style A: 2 + 1 = 3 pieces × 15.5 = 46.50.
        assertEquals(Arrays.asList("0", "0", "0.00"), sums(detail, R.id.tv_qty_i_id, R.id.tv_qty_sku, R.id.tv_amount));
        row(rv, 0).findViewById(R.id.iv_check).performClick();
        assertEquals(Arrays.asList("1", "3", "46.50"), sums(detail, R.id.tv_qty_i_id, R.id.tv_qty_sku, R.id.tv_amount));

        detail.findViewById(R.id.btn_commit).performClick();
        Intent pay = shadowOf(detail).getNextStartedActivity();
        assertEquals(OrderPayActivity.class.getName(), pay.getComponent().getClassName());
        OrderPayActivity payPage = Robolectric.buildActivity(OrderPayActivity.class, pay).setup().get();
        assertEquals(Arrays.asList("1", "3", "46.50"), sums(payPage, R.id.tv_qty_i_id, R.id.tv_qty_sku, R.id.tv_amount));
        // Paying the ticked A lines leaves B untaken, so the order becomes 部分拿货.
        payPage.findViewById(R.id.btn_pay).performClick();
        await(payPage::isFinishing);
        JSONObject order = call("/Jht/WebApi/PurchaseOrder.aspx", "SearchPurchaseItemList", "{po_id:'P3'}");
        assertEquals("部分拿货", order.getString("status"));
        assertEquals(Arrays.asList("0", "3"), Arrays.asList(order.getJSONArray("list").getJSONObject(0).getString("take_qty"),
                order.getJSONArray("list").getJSONObject(1).getString("take_qty")));
    }

    /** A line's taking quantity lowered on the order page stays lowered through a search and is what the pay page gets. */
    @Test
    public void loweredTakingQuantityOutlivesASearch() {
        po("P6", "等待拿货", "S1", "四季青甲", "[{poi_id:'L1',sku_id:'A-R-S',i_id:'A',cost_price:'20',qty:'5'}]");
        Intent open = new Intent(RuntimeEnvironment.getApplication(), PurchaseOrderDetialActivity.class).putExtra("po_id", "P6").putExtra("supplierName", "四季青甲");
        PurchaseOrderDetialActivity detail = Robolectric.buildActivity(PurchaseOrderDetialActivity.class, open).setup().get();
        await(() -> text(detail, R.id.tv_status).equals("等待拿货"));
        // Minus lowers A-R-S from 5 to 4. The search text typed next must not reset it, so the pay
        // page gets 4 × 20 = 80.00.
        row(detail.findViewById(R.id.recyclerView), 1).findViewById(R.id.btn_minus).performClick();
        ((EditText) detail.findViewById(R.id.ed_search)).setText("A");

        detail.findViewById(R.id.btn_commit).performClick();
        OrderPayActivity payPage = Robolectric.buildActivity(OrderPayActivity.class, shadowOf(detail).getNextStartedActivity()).setup().get();
        assertEquals(Arrays.asList("1", "4", "80.00"), sums(payPage, R.id.tv_qty_i_id, R.id.tv_qty_sku, R.id.tv_amount));
    }

    /** Labels to include and labels to leave out narrow the suggestions; reset clears them; the chosen supplier narrows them on the take page. */
    @Test
    public void suggestionFiltersNarrowTheList() {
        suggest("G1", "S1", "四季青甲", "1", "急单", TODAY);
        suggest("G2", "S1", "四季青甲", "1", "特殊单", TODAY);
        suggest("G3", "S2", "意法乙", "1", "", TODAY);

        SuggestListActivity list = Robolectric.buildActivity(SuggestListActivity.class).setup().get();
        RecyclerView rv = list.findViewById(R.id.recyclerView);
        await(() -> "G3".equals(rowText(rv, 2, R.id.tv_sku_id)));

        list.findViewById(R.id.layout_labels).performClick();
        await(() -> popup() != null && popup().isShowing());
        View labels = popup().getContentView();
        // Including the first label leaves only G1, so row 1 disappears.
        row(labels.findViewById(R.id.recyclerView), 0).findViewById(R.id.tv_box).performClick();
        labels.findViewById(R.id.btn_commit).performClick();
        await(() -> rowText(rv, 1, R.id.tv_sku_id) == null && "G1".equals(rowText(rv, 0, R.id.tv_sku_id)));

        list.findViewById(R.id.layout_labels).performClick();
        // labels still points at the first popup's content view, so the same popup view is
        // expected to serve both label choices. Reset brings back all three rows.
        labels.findViewById(R.id.btn_reset).performClick();
        await(() -> "G3".equals(rowText(rv, 2, R.id.tv_sku_id)));
        list.findViewById(R.id.layout_no_labels).performClick();
        // Excluding the second label drops G2, which leaves G1 and G3.
        row(labels.findViewById(R.id.recyclerView), 1).findViewById(R.id.tv_box).performClick();
        labels.findViewById(R.id.btn_commit).performClick();
        await(() -> rowText(rv, 2, R.id.tv_sku_id) == null && "G3".equals(rowText(rv, 1, R.id.tv_sku_id)));
        assertEquals("G1", rowText(rv, 0, R.id.tv_sku_id));

        SupplierModel supplier = new SupplierModel();
        supplier.id = "S1";
        supplier.name = "四季青甲";
        // The exclusion reaches the take page through the requestModel extra. With S1 chosen, only
        // G1 of S1's G1 and G2 remains.
        SuggestRequestModel filters = new SuggestRequestModel();
        filters.nolabels = "特殊单";
        Intent open = new Intent(RuntimeEnvironment.getApplication(), SuggestTakeGoodsActivity.class).putExtra("supplierModel", supplier).putExtra("requestModel", filters);
        SuggestTakeGoodsActivity take = Robolectric.buildActivity(SuggestTakeGoodsActivity.class, open).setup().get();
        RecyclerView goods = take.findViewById(R.id.recyclerView);
        await(() -> "G1".equals(rowText(goods, 0, R.id.tv_sku_id)));
        assertEquals(null, rowText(goods, 1, R.id.tv_sku_id));
    }

    /** A take-goods record refuses a negative quantity or more than the order has left, and any change or void once voided. */
    @Test
    public void takeRecordChangesTheServerRefusesAreShownAsErrors() {
        po("P5", "等待拿货", "S1", "四季青甲", "[{poi_id:'L1',sku_id:'X-R-S',i_id:'X',cost_price:'8',qty:'5'}]");
        String ioId = call("/Jht/WebApi/Inout.aspx", "TakeSkus", "{po_id:'P5',supplier_id:'S1',supplier_name:'四季青甲',"
                + "items:[{poi_id:'L1',sku_id:'X-R-S',cost_price:'8',qty:'2'}]}").getString("value");
        Intent open = new Intent(RuntimeEnvironment.getApplication(), OrderDetailActivity.class)
                .putExtra("io_id", ioId).putExtra("status", "已入库").putExtra("supplier", "四季青甲");
        OrderDetailActivity detail = Robolectric.buildActivity(OrderDetailActivity.class, open).setup().get();
        RecyclerView lines = detail.findViewById(R.id.recyclerView);
        await(() -> text(detail, R.id.tv_qty).equals("2"));

        // Refused inputs: a negative quantity, and 6 when 5 − 2 = 3 are left to take. Each refusal
        // is read from the error dialog.
        String[][] refused = {{"-1", "数量必须是不小于0的整数"}, {"6", "X-R-S 拿货数量超过待拿数量3"}};
        for (String[] r : refused) {
            row(lines, 2).findViewById(R.id.iv_menu).performClick();
            sure(r[0]);
            await(() -> r[1].equals(errorShown()));
        }
        // Voiding directly on the server while the screen still shows the record makes the next
        // change and void fail.
        call("/Jht/WebApi/PurchaseOrder.aspx", "CancelTake", ioId);
        row(lines, 2).findViewById(R.id.iv_menu).performClick();
        sure("1");
        await(() -> "拿货单已作废，不能修改数量".equals(errorShown()));
        detail.findViewById(R.id.btn_2).performClick();
        clickText(popup().getContentView(), "作废");
        sure(null);
        await(() -> "该拿货单已作废".equals(errorShown()));
        // The quantity is still 2, so no refused change reached the screen.
        assertEquals("2", text(detail, R.id.tv_qty));
    }

    // ---- helpers ----

    private JSONObject put(String table, String idField, String json) {
        // Seeds one row into the named server table, keyed by idField, under the test account.
        return PurchaseMethods.put(stand.server, account, table, idField, JSON.parseObject(json));
    }

    private void po(String poId, String status, String supplierId, String supplierName, String lines) {
        // new JSONObject(true) keeps fields in insertion order.
        JSONObject po = new JSONObject(true);
        po.put("po_id", poId);
        po.put("created", NOW);
        po.put("status", status);
        po.put("supplier_id", supplierId);
        po.put("supplier_name", supplierName);
        po.put("items", JSON.parseArray(lines));
        PurchaseMethods.put(stand.server, account, "purchase", "po_id", po);
    }

    private void suggest(String skuId, String supplierId, String supplierName, String qty, String labels, String orderDate) {
        // id and sku_id are the given code and i_id is its first character, so G1 and G2 share
        // i_id G. Each suggestion costs 15 and is dated orderDate at 10:00:00.
        put("suggest", "id", "{id:'" + skuId + "',sku_id:'" + skuId + "',i_id:'" + skuId.charAt(0) + "',name:'款" + skuId + "',properties_value:'黑;L',cost_price:'15',"
                + "supplier_id:'" + supplierId + "',supplier_name:'" + supplierName + "',take_qty:'" + qty + "',labels:'" + labels + "',order_date:'" + orderDate + " 10:00:00'}");
    }

    /** Calls the stand-in through the app's HTTP layer; the answer as JSON ({"value": text} when it is not an object). */
    private JSONObject call(String url, String method, String arg) {
        // Object arguments are reparsed into strict JSON because the literals use single quotes
        // and unquoted keys; a plain string such as an io_id is sent unchanged.
        String raw = callRaw(url, method, arg.startsWith("{") ? JSON.parseObject(arg).toJSONString() : arg);
        if (raw.startsWith("{")) return JSON.parseObject(raw);
        JSONObject v = new JSONObject();
        v.put("value", raw);
        return v;
    }

    private String callRaw(String url, String method, String arg) {
        // Slot 0 takes the success text and slot 1 the failure message; the array lets the
        // anonymous callback write them.
        String[] got = new String[2];
        JustRequestUtil.post(url, method, Arrays.asList(arg), new RequestCallBack() {
            @Override
            public void onSuccess(Object s, String msg) {
                got[0] = (String) s;
            }

            @Override
            public void onFailure(int code, String msg) {
                got[1] = msg;
            }
        });
        // await polls until either slot is set. A failure becomes an AssertionError naming the
        // method.
        await(() -> got[0] != null || got[1] != null);
        if (got[1] != null) throw new AssertionError(method + ": " + got[1]);
        return got[0];
    }

    private static java.util.List<String> figures(Activity a) {
        // Order matters: company, goods, available, then taken counts, matched against B1's lists.
        return sums(a, R.id.tv_qty_company, R.id.tv_qty_goods, R.id.tv_qty_available, R.id.tv_qty_taked);
    }

    private static java.util.List<String> sums(Activity a, int... ids) {
        java.util.List<String> out = new java.util.ArrayList<>();
        for (int id : ids) out.add(text(a, id));
        return out;
    }

    /** A row's text, or null while the row (or the view) is not there. */
    private static String rowText(RecyclerView rv, int position, int id) {
        // row throws AssertionError for a missing position; turning that into null lets await
        // conditions keep polling.
        try {
            View v = row(rv, position).findViewById(id);
            return v instanceof TextView ? ((TextView) v).getText().toString() : null;
        } catch (AssertionError e) {
            return null;
        }
    }

    private static PopupWindow popup() {
        // Only the most recently shown popup is returned.
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }

    private static void clickText(View root, String text) {
        java.util.ArrayList<View> found = new java.util.ArrayList<>();
        // findViewsWithText matches any view whose text contains the label, ignoring case, so the
        // equals check keeps an exact match only.
        root.findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        for (View v : found) {
            if (((TextView) v).getText().toString().equals(text)) {
                v.performClick();
                return;
            }
        }
        throw new AssertionError("no " + text);
    }

    /** Types into the open input dialog (null: a confirm dialog) and presses its sure button. */
    private static void sure(String input) {
        // The sure button's tag holds the input EditText, so typing happens through the button
        // rather than a view id.
        Dialog d = ShadowDialog.getLatestDialog();
        View sureBtn = d.findViewById(R.id.btn_sure);
        if (input != null) ((EditText) sureBtn.getTag()).setText(input);
        sureBtn.performClick();
    }

    /** The text of the error dialog on show, or null. */
    private static String errorShown() {
        Dialog d = ShadowDialog.getLatestDialog();
        // A dialog counts only while it is showing and has tv_content; otherwise null keeps await
        // polling.
        return d != null && d.isShowing() && d.findViewById(R.id.tv_content) != null ? ((TextView) d.findViewById(R.id.tv_content)).getText().toString() : null;
    }
}
