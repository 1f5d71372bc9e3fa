package com.tortarel.juhuotong.ui.home;

import static com.tortarel.juhuotong.TestStand.allText;
import static com.tortarel.juhuotong.TestStand.await;
import static com.tortarel.juhuotong.TestStand.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.tortarel.JustErp.lib.logic.storage.sharedpreference.JustSP;
import com.tortarel.JustErp.lib.logic.model.erp.MenuModel;
import com.tortarel.juhuotong.R;
import com.tortarel.juhuotong.TestStand;
import com.tortarel.juhuotong.SmallApp;
import com.tortarel.juhuotong.model.BillType;
import com.tortarel.juhuotong.model.OrderType;
import com.tortarel.juhuotong.warehouse.activity.WarehouseListActivity;
import com.tortarel.juhuotong.ui.BillingDataManager;
import com.tortarel.juhuotong.ui.EmptyActivity;
import com.tortarel.juhuotong.ui.order.activity.PurchaseOrderPaySuccessActivity;
import com.tortarel.juhuotong.ui.home.activity.ChooseDrpActivity;
import com.tortarel.juhuotong.ui.home.activity.ChooseSupplierActivity;
import com.tortarel.juhuotong.ui.home.activity.CheckStockActivity;
import com.tortarel.juhuotong.ui.home.activity.ChooseNhkdGoodsActivity;
import com.tortarel.juhuotong.ui.home.activity.HangListActivity;
import com.tortarel.juhuotong.ui.home.activity.MainActivity;
import com.tortarel.juhuotong.ui.home.fragment.BillingPageFragment;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import androidx.viewpager.widget.ViewPager;
import com.tortarel.common_base.manager.DataControllerManager;
import com.tortarel.juhuotong.model.sku.OrderModel;
import com.tortarel.juhuotong.ui.home.activity.CustomerListActivity;
import com.tortarel.juhuotong.ui.home.activity.MainOldActivity;
import com.tortarel.juhuotong.ui.home.fragment.BillingFragment;
import com.tortarel.juhuotong.ui.home.fragment.GoodsSearchFragment;
import com.tortarel.juhuotong.ui.home.fragment.MineNewFragment;
import com.tortarel.juhuotong.ui.home.fragment.ScanBillingFragment;
import com.tortarel.juhuotong.ui.home.fragment.SearchFragment;
import com.tortarel.juhuotong.ui.home.popu.GoodsPopu;
import com.tortarel.juhuotong.ui.order.activity.pay.NewOrderPayActivity;

import java.nio.file.Files;
import java.util.Arrays;
import java.nio.file.Path;
import java.util.Map;

import server.CheckoutMethods;
import server.PurchaseMethods;

/**
 * Main screens, billing and goods picking (H1–H12) against the server stand-in, and the rules they rest on
 * (sums, a sale against a return, the same warehouse on both sides, a held bill reloaded whole: h6).
 * H13–H15: parcels received at the stall, handed to a carrier in a batch, and signed for by the buyer.
 */
@RunWith(RobolectricTestRunner.class)
public class BillingJobsTest {

    @Rule
    public TestStand stand = new TestStand();

    private JSONObject account;

    @Before
    public void logIn() throws Exception {
        // xUtils (the app's local database) is set up by InitUtil once the privacy prompt was accepted
        try {
            com.tortarel.JustErp.lib.utils.DbHelper.getDb().close();
        } catch (Exception none) {
        }
        org.xutils.x.Ext.init(RuntimeEnvironment.getApplication());
        account = stand.server.addAccount(JSON.parseObject("{login_id:'13900000010',password:'Abc12345',u_name:'小周',co_name:'星星服饰'}"));
        assertTrue(stand.login("13900000010", "Abc12345").IsSuccess);
        JustSP sp = JustSP.getInstance();
        sp.updateLoginFlag();
        sp.updateUserInfo("13900000010", account.getString("u_id"), "星星服饰", "小周");
        sp.addJustSetting("ucoid", account.getString("co_id")); // as LoginActivity keeps it
        JSONArray menus = JSON.parseObject(Files.readString(Path.of("stubs/server/data.json"))).getJSONArray("menus");
        for (int i = 0; i < menus.size(); i++) menus.getJSONObject(i).put("has", true);
        sp.MenuModels = JSON.parseArray(menus.toJSONString(), MenuModel.class);
        BillingDataManager.getInstance().clear();
        BillingDataManager.getInstance().orderType = OrderType.SALE_ORDER; // the app starts on a sale bill
        put("item", "i_id", "{i_id:'A001',name:'连衣裙',skus:[{sku_id:'A001-RM',properties_value:'红色;M',sale_price:'100',cost_price:'40',qty:10},"
                + "{sku_id:'A001-RL',properties_value:'红色;L',sale_price:'100',cost_price:'40',qty:6}]}");
        put("item", "i_id", "{i_id:'B002',name:'衬衫',skus:[{sku_id:'B002-WF',properties_value:'白色;F',sale_price:'50',cost_price:'20',qty:3}]}");
        put("partner_a", "id", "{id:'D1',name:'张三',status:'Confirmed',enabled:'true',ar:'0',amount:'0'}");
        put("partner_a", "id", "{id:'D2',name:'李四',status:'Confirmed',enabled:'true',ar:'0',amount:'0'}");
        put("supplier", "id", "{id:'S1',name:'华强服装',flag:'H',status:'Confirmed',enabled:'true'}");
    }

    // ---- A. main screens ----

    @Test
    public void h1_mainScreenHasItsFourTabs() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        billing(main);
        assertEquals(Arrays.asList("开单", "单据", "报表", "我的"), Arrays.asList(allText(main.findViewById(R.id.tabbar)).trim().split("\\s+")));
        ViewPager pager = main.findViewById(R.id.view_pager);
        pager.setCurrentItem(3, false);
        await(() -> fragment(main, MineNewFragment.class) != null);
        assertEquals(4, pager.getAdapter().getCount());
    }

    @Test
    public void h2_oldMainScreenHasItsTabsAndTheDrawerOpensCustomers() {
        MainOldActivity main = Robolectric.buildActivity(MainOldActivity.class).setup().get();
        await(() -> fragment(main, GoodsSearchFragment.class) != null && fragment(main, BillingFragment.class) != null);
        assertEquals(Arrays.asList("选款", "开单", "单据", "我的"), Arrays.asList(allText(main.findViewById(R.id.tabbar)).trim().split("\\s+")));
        main.findViewById(android.R.id.content).findViewWithTag("客户管理").performClick();
        assertEquals(CustomerListActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    /** Whole-hand billing (the default): a scanned size brings one of each size of its colour. */
    @Test
    public void h3_saleBillScansGoodsForABuyerAndGoesToCheckout() {
        sales();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        BillingPageFragment bill = billing(main);
        // 选款 opens the goods picker on the hot goods of the last seven days, the most pieces sold first
        bill.getView().findViewById(R.id.btn_goto_search).performClick();
        await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.rv_search) != null);
        RecyclerView hot = ShadowDialog.getLatestDialog().findViewById(R.id.rv_search);
        see(() -> allText(hot).contains("连衣裙"), hot);
        assertTrue(allText(hot), allText(hot).indexOf("衬衫") < allText(hot).indexOf("连衣裙"));
        ShadowDialog.getLatestDialog().dismiss();
        chooseBuyer(main, bill, "张三");
        scan(bill, "A001-RM");
        scan(bill, "A001-RM");
        scan(bill, "B002-WF");
        assertEquals("5", text(bill.getView(), R.id.tv_qty_billing));
        assertEquals("450.00", text(bill.getView(), R.id.tv_amount_billing));
        bill.getView().findViewById(R.id.tv_goto_pay).performClick();
        Intent pay = shadowOf(main).getNextStartedActivity();
        assertEquals(NewOrderPayActivity.class.getName(), pay.getComponent().getClassName());
        OrderModel order = (OrderModel) DataControllerManager.getInstance().getPassData();
        assertEquals(Arrays.asList("D1", "5", 3), Arrays.asList(order.drp_co_id, order.totalQty, order.iteminfo.size()));
    }

    @Test
    public void h4_purchaseBillFromASupplierIsSavedAsAReceipt() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        BillingPageFragment bill = billing(main);
        bill.getView().findViewById(R.id.layout_type).performClick();
        menu("进货单");
        Intent open = shadowOf(main).getNextStartedActivity();
        assertEquals(ChooseSupplierActivity.class.getName(), open.getComponent().getClassName());
        ChooseSupplierActivity picker = Robolectric.buildActivity(ChooseSupplierActivity.class, open).setup().get();
        RecyclerView rv = picker.findViewById(R.id.recyclerView);
        await(() -> allText(rv).contains("华强服装"));
        click(rv, "华强服装");
        shadowOf(main).receiveResult(open, Activity.RESULT_OK, shadowOf(picker).getResultIntent());
        await(() -> text(bill.getView(), R.id.tv_type_order).equals("进货单"));
        scan(bill, "A001-RM");
        assertEquals("80.00", text(bill.getView(), R.id.tv_amount_billing));
        bill.getView().findViewById(R.id.tv_goto_pay).performClick();
        await(() -> !table("inout").isEmpty());
        JSONObject io = table("inout").values().iterator().next();
        assertEquals(Arrays.asList("采购进仓", "S1", 2), Arrays.asList(io.getString("type"), io.getString("seller_id"), io.getJSONArray("items").size()));
        Intent done = opened(main, PurchaseOrderPaySuccessActivity.class);
        assertEquals(Arrays.asList("2", "80"), Arrays.asList(done.getStringExtra("totalQty"), done.getStringExtra("totalAmount")));
    }

    /** An allocation made on the web page is opened for editing in the bill (EmptyActivity, web action EditAllocateOrder) and sent again. */
    @Test
    public void h5_anAllocationIsEditedInTheBillAndRequested() {
        put("warehouse", "id", "{id:'W2',name:'二仓',co_id:'" + account.getString("co_id") + "'}");
        put("allocate", "io_id", "{io_id:'T1',type:'调拨出',status:'WaitConfirm',out_co_id:'" + account.getString("co_id") + "',in_co_id:'W2',remark:'',items:[{sku_id:'A001-RM',qty:3}]}");
        // the warehouses are known to the app once its warehouse list was opened
        Robolectric.buildActivity(WarehouseListActivity.class).setup();
        await(() -> SmallApp.instance().getWareHouseList() != null && SmallApp.instance().getWareHouseList().size() == 2);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        BillingPageFragment bill = editAllocation(main, "T1");
        assertEquals("3", text(bill.getView(), R.id.tv_qty_billing));
        assertEquals("二仓", text(bill.getView(), R.id.tv_wms_to));
        bill.getView().findViewById(R.id.tv_goto_pay).performClick();
        await(() -> "申请调拨成功".equals(ShadowToast.getTextOfLatestToast()));
        JSONObject t1 = table("allocate").get("T1");
        assertEquals(Arrays.asList("W2", "A001-RM", 3), Arrays.asList(t1.getString("in_co_id"), t1.getJSONArray("items").getJSONObject(0).getString("sku_id"), t1.getJSONArray("items").getJSONObject(0).getIntValue("qty")));
    }

    @Test
    public void h6_aHeldBillIsListedAndReloadedWhole() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        BillingPageFragment bill = billing(main);
        chooseBuyer(main, bill, "张三");
        scan(bill, "A001-RM");
        scan(bill, "B002-WF");
        bill.getView().findViewById(R.id.iv_more).performClick();
        menu("挂单");
        await(() -> "挂起成功".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("0", text(bill.getView(), R.id.tv_qty_billing));

        bill.getView().findViewById(R.id.iv_more).performClick();
        menu("加载挂单");
        Intent open = shadowOf(main).getNextStartedActivity();
        assertEquals(HangListActivity.class.getName(), open.getComponent().getClassName());
        HangListActivity list = Robolectric.buildActivity(HangListActivity.class, open).setup().get();
        View rows = list.findViewById(android.R.id.content);
        see(() -> allText(rows).contains("张三"), rows);
        assertTrue(allText(rows), allText(rows).contains(" 3 "));
        ListView lv = findList(rows);
        lv.performItemClick(lv.getChildAt(0), 0, 0);
        await(list::isFinishing);
        shadowOf(main).receiveResult(open, Activity.RESULT_OK, shadowOf(list).getResultIntent());
        await(() -> "3".equals(text(bill.getView(), R.id.tv_qty_billing)));
        assertEquals("250.00", text(bill.getView(), R.id.tv_amount_billing));
        assertTrue(text(bill.getView(), R.id.tv_customer).contains("张三"));
    }

    @Test
    public void h7_buyerPickerListsTheBuyersAndHandsOneBack() {
        ChooseDrpActivity a = Robolectric.buildActivity(ChooseDrpActivity.class).setup().get();
        RecyclerView rv = a.findViewById(R.id.recyclerView);
        await(() -> allText(rv).contains("张三") && allText(rv).contains("李四"));
        click(rv, "李四");
        Intent result = shadowOf(a).getResultIntent();
        assertEquals("D2", JSON.parseObject(result.getStringExtra("drpStr")).getString("id"));
    }

    @Test
    public void h8_supplierPickerListsTheSuppliersAndHandsOneBack() {
        ChooseSupplierActivity a = Robolectric.buildActivity(ChooseSupplierActivity.class).setup().get();
        RecyclerView rv = a.findViewById(R.id.recyclerView);
        await(() -> allText(rv).contains("华强服装"));
        click(rv, "华强服装");
        assertEquals("S1", JSON.parseObject(shadowOf(a).getResultIntent().getStringExtra("supplierStr")).getString("id"));
    }

    @Test
    public void h9_stockCheckShowsTheStyleStockByWarehouse() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CheckStockActivity.class).putExtra("i_id", "A001");
        CheckStockActivity a = Robolectric.buildActivity(CheckStockActivity.class, intent).setup().get();
        RecyclerView rv = a.findViewById(R.id.recyclerView);
        see(() -> rv.getAdapter().getItemCount() == 1 && rv.getChildCount() == 1, a.findViewById(android.R.id.content));
        assertEquals(Arrays.asList("主仓", "16"), Arrays.asList(text(rv.getChildAt(0), R.id.tv_wms), text(rv.getChildAt(0), R.id.tv_qty)));
    }

    /** Old UI: the scan page (选款, 扫描选款) fills the cart, 开单 takes it to the old billing tab, which sums it. */
    @Test
    public void h10_h12_oldUiScanPageFillsTheOldBillingTab() {
        MainOldActivity main = Robolectric.buildActivity(MainOldActivity.class).setup().get();
        ScanBillingFragment page = scanPage(main);
        ((TextView) page.getView().findViewById(R.id.edit_qty_view)).setText("1"); // 包装数: pieces a scan brings
        scanOld(page, "A001-RM");
        scanOld(page, "B002-WF");
        page.getView().findViewById(R.id.btn_order).performClick();
        BillingFragment bill = fragment(main, BillingFragment.class);
        // one piece a scan (包装数 1), only the scanned size: A001 红色 M at 100 and B002 at 50
        see(() -> text(bill.getView(), R.id.tv_total_qty).contains("2"), bill.getView());
        assertTrue(allText(bill.getView()), allText(bill.getView()).contains("共(2): 150.00"));
    }

    /** Old UI 选款 screen: while the keyboard is open its button reads 搜索, and tapping it searches for the typed style instead of closing. */
    @Test
    public void h10_theChooseGoodsButtonReadingSearchSearches() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ChooseNhkdGoodsActivity.class)
                .putExtra("drpId", "0").putExtra("billType", BillType.SALE).putExtra("key", "");
        ChooseNhkdGoodsActivity a = Robolectric.buildActivity(ChooseNhkdGoodsActivity.class, intent).setup().get();
        RecyclerView rv = a.findViewById(R.id.rv_product_list);
        await(() -> ((com.chad.library.adapter.base.BaseQuickAdapter<?, ?>) rv.getAdapter()).getData().size() == 2);
        ((EditText) a.findViewById(R.id.edit_kuan)).setText("B002");
        TextView button = a.findViewById(R.id.btn_commit);
        button.setText("搜索"); // as the screen labels it while the keyboard is open
        button.performClick();
        await(() -> ((com.chad.library.adapter.base.BaseQuickAdapter<?, ?>) rv.getAdapter()).getData().size() == 1);
        assertFalse(a.isFinishing());
    }

    /**
     * 扫描开单 on the billing page: a pack code brings the pack's pieces; a purchase order's QR code (po※lines),
     * once the bill may be replaced, makes it a purchase-in of the lines still to take, saved as a receipt.
     */
    @Test
    public void h12_packAndPurchaseOrderCodesFillTheBill() {
        SmallApp.instance().setPackActivated(true); // as the login sets it from the company's config
        put("pack", "pack_id", "{pack_id:'BOX1',co_id:'D1',items:[{i_id:'B002',sku_id:'B002-WF',qty:2},{i_id:'A001',sku_id:'A001-RM',qty:1}]}");
        put("purchase", "po_id", "{po_id:'700001',supplier_id:'S1',supplier_name:'华强服装',status:'部分拿货',items:["
                + "{poi_id:'61',sku_id:'A001-RL',i_id:'A001',name:'连衣裙',properties_value:'红色;L',cost_price:'40',qty:4,take_qty:3},"
                + "{poi_id:'62',sku_id:'B002-WF',i_id:'B002',name:'衬衫',properties_value:'白色;F',cost_price:'20',qty:2,take_qty:2},"
                + "{poi_id:'63',sku_id:'A001-RM',i_id:'A001',name:'连衣裙',properties_value:'红色;M',cost_price:'40',qty:5,take_qty:5}]}");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        BillingPageFragment bill = billing(main);
        scan(bill, "BOX1");
        assertEquals(Arrays.asList("3", "200.00"), Arrays.asList(text(bill.getView(), R.id.tv_qty_billing), text(bill.getView(), R.id.tv_amount_billing)));

        EditText input = bill.getView().findViewById(R.id.ed_input);
        input.setText("PO700001※61,62");
        input.onEditorAction(EditorInfo.IME_ACTION_DONE);
        await(() -> ShadowDialog.getLatestDialog() != null && allText(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("确定覆盖"));
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_sure).performClick(); // 继续
        see(() -> "进货单".equals(text(bill.getView(), R.id.tv_type_order)) && "5".equals(text(bill.getView(), R.id.tv_qty_billing)), bill.getView());
        assertEquals("160.00", text(bill.getView(), R.id.tv_amount_billing));
        bill.getView().findViewById(R.id.tv_goto_pay).performClick();
        await(() -> !table("inout").isEmpty());
        JSONObject io = table("inout").values().iterator().next();
        assertEquals(Arrays.asList("采购进仓", "S1", "A001-RL", 3, "B002-WF", 2), Arrays.asList(io.getString("type"), io.getString("seller_id"),
                io.getJSONArray("items").getJSONObject(0).getString("sku_id"), io.getJSONArray("items").getJSONObject(0).getIntValue("qty"),
                io.getJSONArray("items").getJSONObject(1).getString("sku_id"), io.getJSONArray("items").getJSONObject(1).getIntValue("qty")));
        assertEquals("5", opened(main, PurchaseOrderPaySuccessActivity.class).getStringExtra("totalQty"));
    }

    /** The next screen of this class that the activity opens, passing over others opened meanwhile (a purchase bill's paid screen races a permission request). */
    private static Intent opened(Activity from, Class<? extends Activity> screen) {
        Intent[] got = new Intent[1];
        await(() -> (got[0] = shadowOf(from).getNextStartedActivity()) != null && new ComponentName(from, screen).equals(got[0].getComponent()));
        return got[0];
    }

    /** Old UI 搜索选款: the style is found by its code in the goods kept on the phone (fetched by 刷新商品), and tapping it shows its sizes. */
    @Test
    public void h11_searchFindsAStyleByCodeAndShowsItsSkus() {
        sales();
        MainOldActivity main = Robolectric.buildActivity(MainOldActivity.class).setup().get();
        await(() -> fragment(main, SearchFragment.class) != null && fragment(main, SearchFragment.class).getView() != null);
        SearchFragment page = fragment(main, SearchFragment.class);
        RecyclerView rv = page.getView().findViewById(R.id.recyclerView);
        // before a search: the hot goods of the last seven days, the most pieces sold first
        see(() -> allText(rv).contains("连衣裙"), rv);
        assertTrue(allText(rv), allText(rv).indexOf("衬衫") < allText(rv).indexOf("连衣裙"));
        searchA001(rv, page);
        assertTrue(allText(rv), !allText(rv).contains("衬衫"));
        // the style's pop-up (GoodsPopu) with its colour and sizes to give quantities to
        View popu = openDress(main, rv).getView();
        see(() -> allText(popu).contains("红色") && allText(popu).contains("M") && allText(popu).contains("L"), popu);
    }

    // ---- C. parcels: stall receive, freight handover, customer sign-off (old UI, the bill's type pop-up) ----

    /** 档口收货: a scanned waybill shows its receiver; 收货(并通知) receives it and notifies the buyer. */
    @Test
    public void h13_stallReceiveScansAParcelAndReceivesIt() {
        parcel("IO1", "SF1001", 2);
        MainOldActivity main = Robolectric.buildActivity(MainOldActivity.class).setup().get();
        GoodsSearchFragment page = oldMode(main, R.id.check_goods_group);
        scanParcel(page, "SF1001");
        see(() -> "SF1001".equals(text(page.getView(), R.id.tv_l_id)), page.getView());
        assertEquals(Arrays.asList("IO1", "张三(13800000001)"), Arrays.asList(text(page.getView(), R.id.tv_o_id), text(page.getView(), R.id.tv_receiver)));
        fragment(main, BillingFragment.class).getView().findViewById(R.id.btn_pay).performClick();
        await(() -> "收货完成并已发送通知".equals(ShadowToast.getTextOfLatestToast()));
        JSONObject io = table("saleout").get("IO1");
        assertEquals(Arrays.asList("Confirmed", "Notified"), Arrays.asList(io.getString("stall_status"), io.getString("pickup_status")));
    }

    /** 货运交接: a carrier is picked, two waybills scanned into one batch, and the batch detail lists them. */
    @Test
    public void h14_freightHandoverPutsTheScannedParcelsInOneBatch() {
        parcel("IO1", "SF1001", 2);
        parcel("IO2", "SF1002", 1);
        put("logistics", "name", "{name:'顺丰物流'}");
        MainOldActivity main = Robolectric.buildActivity(MainOldActivity.class).setup().get();
        GoodsSearchFragment page = oldMode(main, R.id.layout_kdjj);
        page.getView().findViewById(R.id.logistic_company_viewgroup).performClick();
        await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.logistic_list_recycle) != null
                && ((RecyclerView) ShadowDialog.getLatestDialog().findViewById(R.id.logistic_list_recycle)).getChildCount() == 1);
        RecyclerView carriers = ShadowDialog.getLatestDialog().findViewById(R.id.logistic_list_recycle);
        carriers.getChildAt(0).findViewById(R.id.content_group).performClick();
        assertEquals("顺丰物流", text(page.getView(), R.id.logistic_company));
        assertEquals("", text(page.getView(), R.id.btn_bacth_no)); // no number typed: the server numbers the batch
        scanParcel(page, "SF1001");
        see(() -> "SF1001".equals(text(page.getView(), R.id.logistic_tv_l_id)), page.getView());
        scanParcel(page, "SF1002");
        see(() -> "SF1002".equals(text(page.getView(), R.id.logistic_tv_l_id)), page.getView());
        assertEquals(1, table("goodshand").size());
        JSONObject batch = table("goodshand").values().iterator().next();
        assertEquals(Arrays.asList("顺丰物流", Arrays.asList("SF1001", "SF1002"), batch.getString("batch_no")),
                Arrays.asList(batch.getString("lc_name"), batch.getJSONArray("l_ids"), text(page.getView(), R.id.btn_bacth_no)));
        // the bill's 添加备注 is the batch's remark
        fragment(main, BillingFragment.class).getView().findViewById(R.id.btn_menu).performClick();
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewWithTag("添加备注").performClick();
        View sure = ShadowDialog.getLatestDialog().findViewById(R.id.btn_sure);
        ((EditText) sure.getTag()).setText("易碎轻放");
        sure.performClick();
        await(() -> "添加成功".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("易碎轻放", batch.getString("remark"));
        assertEquals("P" + batch.getString("gh_id"), batch.getString("batch_no"));
        // the batch exists: its number stays (the page takes one tap in 500 ms)
        await(() -> page.getView().findViewById(R.id.btn_bacth_no).performClick() && "已生成批次，不能更改".equals(ShadowToast.getTextOfLatestToast()));
        Intent detail = new Intent(RuntimeEnvironment.getApplication(), com.tortarel.juhuotong.ui.home.activity.BatchDetialActivity.class)
                .putExtra("gh_id", batch.getString("gh_id")).putExtra("batch_no", batch.getString("batch_no"));
        Activity a = Robolectric.buildActivity(com.tortarel.juhuotong.ui.home.activity.BatchDetialActivity.class, detail).setup().get();
        RecyclerView rows = a.findViewById(R.id.recyclerView);
        see(() -> rows.getChildCount() == 2, rows);
        assertTrue(allText(rows), allText(rows).contains("SF1001") && allText(rows).contains("SF1002"));
    }

    /** 客户签收: a scanned waybill shows its pieces and amount; 欠款签收 signs it on credit, and the buyer's unsettled list shows it signed. */
    @Test
    public void h15_customerSignOffSignsAParcelOnCredit() {
        parcel("IO1", "SF1001", 2);
        parcel("IO2", "SF1002", 1);
        MainOldActivity main = Robolectric.buildActivity(MainOldActivity.class).setup().get();
        GoodsSearchFragment page = oldMode(main, R.id.khqs_goods_group);
        scanParcel(page, "SF1001");
        see(() -> "SF1001".equals(text(page.getView(), R.id.kh_tv_l_id)), page.getView());
        assertEquals("2件", text(page.getView(), R.id.kh_tv_count));
        assertTrue(text(page.getView(), R.id.tv_momey), text(page.getView(), R.id.tv_momey).contains("200"));
        page.getView().findViewById(R.id.debt_btn).performClick();
        await(() -> "已签收".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("欠款签收", table("saleout").get("IO1").getString("customer_status"));
        Intent other = new Intent(RuntimeEnvironment.getApplication(), com.tortarel.juhuotong.ui.home.activity.CheckOtherSignOrderActivity.class)
                .putExtra("drp_id", "D1").putStringArrayListExtra("lIds", new java.util.ArrayList<>(Arrays.asList("SF1002")));
        Activity a = Robolectric.buildActivity(com.tortarel.juhuotong.ui.home.activity.CheckOtherSignOrderActivity.class, other).setup().get();
        see(() -> "2单".equals(text(a.findViewById(android.R.id.content), R.id.tv_qty_total)), a.findViewById(android.R.id.content));
    }

    // ---- rules ----

    /** Sale lines and return lines net off: quantity and amount are the sale minus the return, each shown apart. */
    @Test
    public void saleAgainstAReturnNetsQuantityAndAmount() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        BillingPageFragment bill = billing(main);
        chooseBuyer(main, bill, "张三");
        scan(bill, "A001-RM");
        bill.getView().findViewById(R.id.rbtn_return).performClick();
        scan(bill, "B002-WF");
        // pieces count both ways; the amount nets the return off
        assertEquals("3", text(bill.getView(), R.id.tv_qty_billing));
        assertEquals("150.00", text(bill.getView(), R.id.tv_amount_billing));
        bill.getView().findViewById(R.id.btn_check_qty_price_detail).performClick();
        View detail = ShadowDialog.getLatestDialog().findViewById(R.id.tv_total).getRootView();
        await(() -> text(detail, R.id.tv_total).contains("件"));
        String shown = text(detail, R.id.tv_sale) + "|" + text(detail, R.id.tv_return) + "|" + text(detail, R.id.tv_total);
        assertTrue(shown, shown.matches("销售：2件\\s+200(\\.00)?\\|退货：1件\\s+50(\\.00)?\\|合计：3件\\s+150(\\.00)?"));
    }

    /** With a minimum stock set, a quantity typed past it in the bill's size dialog is refused and the quantity stays as it was. */
    @Test
    public void aQuantityPastTheMinimumStockIsRefusedInTheSizeDialog() {
        SmallApp.instance().setCompany_min_Stock("2");
        BillingDataManager.getInstance().isWholeHandBilling = false; // sizes billed one by one (take_all off)
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        BillingPageFragment bill = billing(main);
        chooseBuyer(main, bill, "张三");
        scan(bill, "A001-RM");
        TestStand.row(bill.getView().findViewById(R.id.rv_billing), 0).findViewById(R.id.content).performClick();
        RecyclerView sizes = ShadowDialog.getLatestDialog().findViewById(R.id.rv_skus_normal);
        await(() -> sizes.getAdapter() != null && sizes.getAdapter().getItemCount() > 0);
        EditText qty = TestStand.row(sizes, 0).findViewById(R.id.ed_checked_qty);
        qty.requestFocus();
        qty.setSelection(qty.length());
        qty.getText().replace(qty.length(), qty.length(), "9"); // 19 of a stock of 10 would leave less than 2
        assertEquals("库存低于最小下单库存【2】，无法加货", ShadowToast.getTextOfLatestToast());
        assertEquals("1", qty.getText().toString());
    }

    /** With one warehouse on both sides the bill refuses the allocation, and so does the server. */
    @Test
    public void allocationWithTheSameWarehouseOnBothSidesIsRefused() {
        String co = account.getString("co_id");
        put("allocate", "io_id", "{io_id:'T2',type:'调拨出',status:'WaitConfirm',out_co_id:'" + co + "',in_co_id:'" + co + "',remark:'',items:[{sku_id:'B002-WF',qty:1}]}");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        BillingPageFragment bill = editAllocation(main, "T2");
        bill.getView().findViewById(R.id.tv_goto_pay).performClick();
        assertEquals("调出仓和调入仓不能相同", ShadowToast.getTextOfLatestToast());
        JSONObject same = JSON.parseObject("{out_co_id:'" + co + "',in_co_id:'" + co + "',items:[{sku_id:'B002-WF',checked_qty:'1'}]}");
        assertEquals("调出仓和调入仓不能相同", callFails("/jht/webapi/allocate.aspx", "CreateAllocateOut", same.toJSONString()));
    }

    /** Old UI, advanced edition: a user without the allocation permission finds no allocation entry in the bill's type pop-up. */
    @Test
    public void theTypePopUpLeavesOutTheAllocationWithoutItsPermission() {
        SmallApp.instance().setAdvancedEdition(true);
        for (MenuModel m : JustSP.getInstance().MenuModels) if (m.name.equals("@开单-调拨单")) m.has = false;
        MainOldActivity main = Robolectric.buildActivity(MainOldActivity.class).setup().get();
        await(() -> fragment(main, BillingFragment.class) != null && fragment(main, BillingFragment.class).getView() != null);
        fragment(main, BillingFragment.class).getView().findViewById(R.id.layout_order_type).performClick();
        View popUp = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        assertEquals(View.VISIBLE, popUp.findViewById(R.id.tv_jinhuodan).getVisibility());
        assertEquals(View.GONE, popUp.findViewById(R.id.requisition_group).getVisibility());
    }

    // ---- helpers ----

    /** Opens an allocation as the web page's 编辑 does (EmptyActivity jht://operating, EditAllocateOrder); the bill takes it. */
    private BillingPageFragment editAllocation(MainActivity main, String ioId) {
        BillingPageFragment bill = billing(main);
        Intent web = new Intent(RuntimeEnvironment.getApplication(), EmptyActivity.class).putExtra("type", "jht://operating")
                .putExtra("json", "{\"type\":\"EditAllocateOrder\",\"io_id\":\"" + ioId + "\"}");
        EmptyActivity empty = Robolectric.buildActivity(EmptyActivity.class, web).setup().get();
        see(() -> "调拨单".equals(text(bill.getView(), R.id.tv_type_order)), empty.findViewById(android.R.id.content));
        return bill;
    }

    /** Sales of the last days (B002 5 pieces, A001 3) and of today (A001 10, after the hot goods' range). */
    private void sales() {
        String[] days = {java.time.LocalDate.now().minusDays(3) + " 10:00:00", java.time.LocalDate.now().minusDays(2) + " 10:00:00", java.time.LocalDate.now() + " 10:00:00"};
        put("order", "o_id", "{o_id:'9001',order_date:'" + days[0] + "',drp_co_id:'D1',status:'Sent',items:[{sku_id:'A001-RM',i_id:'A001',name:'连衣裙',qty:2,price:'100'}]}");
        put("order", "o_id", "{o_id:'9002',order_date:'" + days[1] + "',drp_co_id:'D2',status:'Sent',items:[{sku_id:'B002-WF',i_id:'B002',name:'衬衫',qty:5,price:'50'},"
                + "{sku_id:'A001-RL',i_id:'A001',name:'连衣裙',qty:1,price:'100'}]}");
        put("order", "o_id", "{o_id:'9003',order_date:'" + days[2] + "',drp_co_id:'D1',status:'Sent',items:[{sku_id:'A001-RM',i_id:'A001',name:'连衣裙',qty:10,price:'100'}]}");
    }

    /** A shipped outbound document for 张三 with its waybill (l_id), A001-RM at 100 a piece. */
    private void parcel(String ioId, String lId, int qty) {
        put("saleout", "io_id", "{io_id:'" + ioId + "',o_id:'',l_id:'" + lId + "',status:'Confirmed',io_date:'2026-12-16 10:00:00',drp_co_id:'D1',drp_co_name:'张三',"
                + "receiver_name:'张三',receiver_mobile:'13800000001',items:[{sku_id:'A001-RM',qty:" + qty + ",price:'100'}]}");
    }

    /** Old UI: picks an entry of the bill's type pop-up (KaiDanPopu); the scan page serves that mode. */
    private GoodsSearchFragment oldMode(MainOldActivity main, int entry) {
        await(() -> fragment(main, BillingFragment.class) != null && fragment(main, BillingFragment.class).getView() != null
                && fragment(main, GoodsSearchFragment.class) != null && fragment(main, GoodsSearchFragment.class).getView() != null);
        fragment(main, BillingFragment.class).getView().findViewById(R.id.layout_order_type).performClick();
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(entry).performClick();
        return fragment(main, GoodsSearchFragment.class);
    }

    /** Types a waybill in the scan page's shared field and presses enter. */
    private static void scanParcel(GoodsSearchFragment page, String lId) {
        EditText input = page.getView().findViewById(R.id.scan_edit);
        input.setText(lId);
        input.onEditorAction(EditorInfo.IME_ACTION_DONE);
    }

    /** The message of a call the server refuses. */
    private String callFails(String path, String method, String arg) {
        String[] got = new String[1];
        java.util.List<Object> args = new java.util.ArrayList<>();
        args.add(arg);
        com.tortarel.JustErp.lib.logic.storage.internet.okhttp.NetHelper.post(path, method, args, new com.tortarel.JustErp.lib.logic.storage.internet.okhttp.RequestCallBack<String>() {
            @Override
            public void onSuccess(String data, String msg) {
                got[0] = "accepted";
            }

            @Override
            public void onFailure(int code, String msg) {
                got[0] = msg;
            }
        });
        await(() -> got[0] != null);
        return got[0];
    }

    private JSONObject put(String table, String idField, String json) {
        return PurchaseMethods.put(stand.server, account, table, idField, JSON.parseObject(json));
    }

    private Map<String, JSONObject> table(String name) {
        return CheckoutMethods.rows(stand.server, account, name);
    }

    private BillingPageFragment billing(MainActivity main) {
        await(() -> fragment(main, BillingPageFragment.class) != null && fragment(main, BillingPageFragment.class).getView() != null);
        return fragment(main, BillingPageFragment.class);
    }

    /** Taps 客户, picks the buyer in the picker it opens, and hands the pick back. */
    private void chooseBuyer(Activity main, Fragment bill, String name) {
        bill.getView().findViewById(R.id.layout_customer).performClick();
        Intent open = shadowOf(main).getNextStartedActivity();
        assertEquals(ChooseDrpActivity.class.getName(), open.getComponent().getClassName());
        ChooseDrpActivity picker = Robolectric.buildActivity(ChooseDrpActivity.class, open).setup().get();
        RecyclerView rv = picker.findViewById(R.id.recyclerView);
        await(() -> allText(rv).contains(name));
        click(rv, name);
        shadowOf(main).receiveResult(open, Activity.RESULT_OK, shadowOf(picker).getResultIntent());
        await(() -> text(bill.getView(), R.id.tv_customer).contains(name));
    }

    /** Types a code in the scan box and presses enter, waiting for the line to come in. */
    private void scan(Fragment bill, String code) {
        int before = BillingDataManager.getInstance().getTotalQty();
        EditText input = bill.getView().findViewById(R.id.ed_input);
        input.setText(code);
        input.onEditorAction(EditorInfo.IME_ACTION_DONE);
        await(() -> BillingDataManager.getInstance().getTotalQty() != before);
    }

    private static <T extends Fragment> T fragment(androidx.fragment.app.FragmentActivity a, Class<T> type) {
        return fragment(a.getSupportFragmentManager(), type);
    }

    /** The old scan page: types a code and presses enter, waiting for the sku it found to show. */
    private void scanOld(Fragment page, String code) {
        EditText input = page.getView().findViewById(R.id.ed_input);
        input.setText(code);
        input.onEditorAction(EditorInfo.IME_ACTION_DONE);
        long end = System.currentTimeMillis() + 1500;
        await(() -> System.currentTimeMillis() > end);
    }

    /** Old UI: the scan page (选款, 扫描选款), once shown. */
    private static ScanBillingFragment scanPage(MainOldActivity main) {
        await(() -> fragment(main, GoodsSearchFragment.class) != null && fragment(main, ScanBillingFragment.class) != null
                && fragment(main, ScanBillingFragment.class).getView() != null);
        return fragment(main, ScanBillingFragment.class);
    }

    /** Old UI 搜索选款: searches the style code A001 until 连衣裙 is listed, fetching the goods (刷新商品) if the phone has none yet. */
    private static void searchA001(RecyclerView rv, SearchFragment page) {
        EditText search = page.getView().findViewById(R.id.ed_search);
        search.requestFocus();
        search.setText("A001");
        TestStand.idle();
        if (!allText(rv).contains("连衣裙")) {
            await(() -> rv.findViewById(R.id.btn_refresh_goods) != null);
            rv.findViewById(R.id.btn_refresh_goods).performClick();
        }
        see(() -> allText(rv).contains("连衣裙"), rv);
    }

    /** Taps 连衣裙 in the search list and gives its pop-up once shown. */
    private static GoodsPopu openDress(MainOldActivity main, RecyclerView rv) {
        for (int i = 0; i < rv.getChildCount(); i++) {
            if (allText(rv.getChildAt(i)).contains("连衣裙")) rv.getChildAt(i).performClick();
        }
        await(() -> fragment(main, GoodsPopu.class) != null && fragment(main, GoodsPopu.class).getView() != null);
        return fragment(main, GoodsPopu.class);
    }

    /** The first fragment of this type, children included. */
    @SuppressWarnings("unchecked")
    private static <T extends Fragment> T fragment(androidx.fragment.app.FragmentManager fm, Class<T> type) {
        for (Fragment f : fm.getFragments()) {
            if (type.isInstance(f)) return (T) f;
            T child = f.isAdded() ? fragment(f.getChildFragmentManager(), type) : null;
            if (child != null) return child;
        }
        return null;
    }

    /** Clicks the view (or its nearest clickable parent) showing exactly this text. */
    private static void click(View root, String label) {
        View v = find(root, label);
        assertNotNull("no view shows " + label, v);
        v.performClick();
    }

    private static ListView findList(View v) {
        if (v instanceof ListView) return (ListView) v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                ListView f = findList(((ViewGroup) v).getChildAt(i));
                if (f != null) return f;
            }
        }
        return null;
    }

    private static View find(View v, String label) {
        if (v instanceof TextView && label.equals(((TextView) v).getText().toString())) return v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View f = find(((ViewGroup) v).getChildAt(i), label);
                if (f != null) return f;
            }
        }
        return null;
    }

    /** Clicks a menu item of the pop-up shown last. */
    private static void menu(String label) {
        PopupWindow p = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertNotNull("no pop-up", p);
        click(p.getContentView(), label);
    }

    private static void see(java.util.function.BooleanSupplier done, View v) {
        try {
            await(done);
        } catch (AssertionError e) {
            throw new AssertionError(allText(v) + " / " + ShadowToast.getTextOfLatestToast(), e);
        }
    }

    /** A held bill listing one size at two prices reloads both lines at the higher price. */
    @Test
    public void aHeldBillWithOneSizeAtTwoPricesReloadsAtTheHigherPrice() {
        put("hang", "hang_id", "{hang_id:'H9',hang_type:'SupplierOrder',drp_co_id:'D1',drp_co_name:'张三',remark:'',items:["
                + "{sku_id:'A001-RM',i_id:'A001',name:'连衣裙',properties_value:'红色;M',qty:1,price:'120'},"
                + "{sku_id:'A001-RM',i_id:'A001',name:'连衣裙',properties_value:'红色;M',qty:1,price:'100'}]}");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        BillingPageFragment bill = billing(main);
        bill.getSaveDataByKey("H9");
        see(() -> "2".equals(text(bill.getView(), R.id.tv_qty_billing)), bill.getView());
        assertEquals("240.00", text(bill.getView(), R.id.tv_amount_billing));
    }

    /** 客户签收: a second waybill that is not found leaves the shown parcel on the panel, and 欠款签收 signs that parcel. */
    @Test
    public void aWaybillNotFoundLeavesTheSignOffOnTheShownParcel() {
        parcel("IO1", "SF1001", 2);
        MainOldActivity main = Robolectric.buildActivity(MainOldActivity.class).setup().get();
        GoodsSearchFragment page = oldMode(main, R.id.khqs_goods_group);
        scanParcel(page, "SF1001");
        see(() -> "SF1001".equals(text(page.getView(), R.id.kh_tv_l_id)), page.getView());
        scanParcel(page, "SF9999");
        await(() -> ShadowDialog.getLatestDialog() != null && allText(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("SF9999"));
        ShadowDialog.getLatestDialog().dismiss();
        assertEquals("SF1001", text(page.getView(), R.id.kh_tv_l_id));
        page.getView().findViewById(R.id.debt_btn).performClick();
        await(() -> "已签收".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("欠款签收", table("saleout").get("IO1").getString("customer_status"));
    }

    /** Old UI, 智能扫描: a scanned size still on the scan page goes to the cart when sale is switched to return. */
    @Test
    public void smartScanKeepsTheScannedSizeWhenSaleSwitchesToReturn() {
        MainOldActivity main = Robolectric.buildActivity(MainOldActivity.class).setup().get();
        ScanBillingFragment page = scanPage(main);
        page.getView().findViewById(R.id.check_zhu).performClick();
        page.getView().findViewById(R.id.check_zhu).performClick();
        assertEquals("智能扫描", text(page.getView(), R.id.check_zhu));
        scanOld(page, "A001-RM");
        assertEquals(0, BillingDataManager.getInstance().getTotalQty());
        page.getView().findViewById(R.id.btn_return).performClick();
        assertEquals(1, BillingDataManager.getInstance().getTotalQty());
    }

    /** Old UI 搜索选款: a size added on the style's 全部 page counts in the pop-up's total at once. */
    @Test
    public void aSizeAddedOnTheAllColoursPageCountsInTheTotal() {
        sales();
        MainOldActivity main = Robolectric.buildActivity(MainOldActivity.class).setup().get();
        await(() -> fragment(main, SearchFragment.class) != null && fragment(main, SearchFragment.class).getView() != null);
        SearchFragment page = fragment(main, SearchFragment.class);
        RecyclerView rv = page.getView().findViewById(R.id.recyclerView);
        searchA001(rv, page);
        GoodsPopu popu = openDress(main, rv);
        await(() -> fragment(popu.getChildFragmentManager(), com.tortarel.juhuotong.ui.home.fragment.SkusFragment.class) != null
                && fragment(popu.getChildFragmentManager(), com.tortarel.juhuotong.ui.home.fragment.SkusFragment.class).getView() != null);
        assertEquals(0, ((ViewPager) popu.getView().findViewById(R.id.pager_skus)).getCurrentItem());
        RecyclerView sizes = fragment(popu.getChildFragmentManager(), com.tortarel.juhuotong.ui.home.fragment.SkusFragment.class).getView().findViewById(R.id.recyclerView);
        await(() -> sizes.getAdapter() != null && sizes.getAdapter().getItemCount() > 0);
        TestStand.row(sizes, 0).findViewById(R.id.btn_add).performClick();
        TestStand.idle();
        assertEquals("1", text(popu.getView(), R.id.tv_qty_total));
    }
}
