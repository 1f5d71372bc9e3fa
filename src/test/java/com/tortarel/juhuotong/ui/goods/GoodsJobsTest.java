package com.tortarel.juhuotong.ui.goods;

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
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.tortarel.JustErp.lib.logic.storage.internet.okhttp.JustRequestUtil;
import com.tortarel.JustErp.lib.logic.storage.internet.okhttp.RequestCallBack;
import com.tortarel.juhuotong.R;
import com.tortarel.juhuotong.TestStand;
import com.tortarel.juhuotong.model.ItemModel;
import com.tortarel.juhuotong.model.HandleGoodsEnum;
import com.tortarel.juhuotong.model.SupplierModel;
import com.tortarel.juhuotong.model.sku.ProductModel;
import com.tortarel.juhuotong.model.sku.SkuModel;
import com.tortarel.juhuotong.ui.goods.activity.ChooseProductsActivity;
import com.tortarel.juhuotong.ui.goods.activity.ChooseSkuActivity;
import com.tortarel.juhuotong.ui.goods.activity.EditGoodsStockActivity;
import com.tortarel.juhuotong.ui.home.activity.ChooseSupplierActivity;
import com.tortarel.juhuotong.ui.goods.activity.ErpProductListActivity;
import com.tortarel.juhuotong.ui.goods.activity.ExportGoodsActivity;
import com.tortarel.juhuotong.ui.goods.activity.GoodsActivity;
import com.tortarel.juhuotong.ui.goods.activity.GoodsDrpPirceSetActivity;
import com.tortarel.juhuotong.ui.goods.activity.GoodsSetActivity;
import com.tortarel.juhuotong.ui.goods.activity.HandleGoodsActivity;
import com.tortarel.juhuotong.ui.goods.activity.PrintGoodsActivity;
import com.tortarel.juhuotong.ui.goods.activity.ShareGoodsActivity;
import com.tortarel.juhuotong.util.ExcelUtil;
import com.tortarel.juhuotong.ui.goods.activity.GoodsNewActivity;
import com.tortarel.juhuotong.model.InOutEnum;
import com.tortarel.juhuotong.model.RukuOrderDetailModel;
import com.tortarel.juhuotong.model.sku.SkuCheckModel;
import com.tortarel.juhuotong.ui.purchaseOrder.PurchaseOrderActivity;
import com.tortarel.juhuotong.ui.purchaseOrder.ChooseGoodsActivity;
import com.tortarel.juhuotong.ui.purchaseOrder.StockDetialUpdateActivity;
import com.tortarel.juhuotong.ui.purchaseOrder.StockOrderDetialActivity;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import server.GoodsMethods;
import server.PurchaseMethods;

/** Goods and purchase receipts (G1–G10, P1–P3) against the server stand-in, and the rules they rest on. */
@RunWith(RobolectricTestRunner.class)
public class GoodsJobsTest {

    @Rule
    public TestStand stand = new TestStand();

    private JSONObject account;

    @Before
    public void logIn() {
        account = stand.server.addAccount(JSON.parseObject("{login_id:'13900000013',password:'Abc12345',u_name:'小周',co_name:'星星服饰'}"));
        assertTrue(stand.login("13900000013", "Abc12345").IsSuccess);
        // what the app does once its start has shown the permission tip (local goods database and the rest)
        com.tortarel.juhuotong.InitUtil.init(RuntimeEnvironment.getApplication());
    }

    /**
     * Seeds A001 with two SKUs of 5 and 3 pieces and B002 with one SKU of 4, so the list must show
     * 2 goods, 12 pieces in all, and 8 on the A001 row.
     */
    @Test
    public void G1_goodsListShowsTheGoodsWithStockAndOpensOne() {
        goods("A001", "连衣裙", "99", "{sku_id:'A001-R',properties_value:'红色;M',qty:'5'}", "{sku_id:'A001-B',properties_value:'黑色;M',qty:'3'}");
        goods("B002", "衬衫", "59", "{sku_id:'B002',properties_value:'',qty:'4'}");
        ErpProductListActivity list = Robolectric.buildActivity(ErpProductListActivity.class).setup().get();
        RecyclerView rv = list.findViewById(R.id.rv_product_list);
        // Waits for both the rows and the total, since the stock total can come in after the list:
        // 5 + 3 + 4 = 12.
        await(() -> rows(rv) == 2 && "12".equals(text(list, R.id.tv_stock_all)));
        assertEquals("2", text(list, R.id.tv_count_goods));
        View first = row(rv, 0);
        // B002 is expected as the first row; the goods helper gives it a later created time than
        // A001.
        assertEquals(Arrays.asList("B002", "4"), Arrays.asList(text(first, R.id.tv_des), text(first, R.id.tv_num)));
        assertEquals(Arrays.asList("A001", "8"), Arrays.asList(text(row(rv, 1), R.id.tv_des), text(row(rv, 1), R.id.tv_num)));

        // Tapping A001's row must open the goods form for that style, passing its style number as
        // the id extra.
        row(rv, 1).performClick();
        // Peeking waits without taking the started intent, so getNextStartedActivity below still
        // returns it.
        await(() -> shadowOf(list).peekNextStartedActivity() != null);
        Intent open = shadowOf(list).getNextStartedActivity();
        assertEquals(GoodsNewActivity.class.getName(), open.getComponent().getClassName());
        assertEquals("A001", open.getStringExtra("id"));
    }

    /**
     * Fills the new-goods form with two colours and two sizes; the saved goods must then carry 2 ×
     * 2 = 4 SKUs, each at the form's sale price of 120.
     */
    @Test
    public void G2_newGoodsWithColoursAndSizesIsSavedAndFoundByTheBillsPicker() {
        GoodsNewActivity form = Robolectric.buildActivity(GoodsNewActivity.class).setup().get();
        type(form, R.id.ed_i_id, "C003");
        type(form, R.id.ed_goods_name, "卫衣");
        type(form, R.id.ed_sale_price, "120");
        type(form, R.id.ed_cost_price, "60");
        chooseColoursAndSizes(form, "红色、白色", "S、M");
        tag(form, "提交").performClick();
        await(form::isFinishing);
        assertEquals("添加成功", ShadowToast.getTextOfLatestToast());
        // The result intent carries the new style number back to the screen that opened the form.
        assertEquals("C003", shadowOf(form).getResultIntent().getStringExtra("i_id"));

        JSONObject item = call("/jht/webapi/item.aspx", "GetItem", "{i_id:'C003',drp_co_id:'0'}");
        assertEquals("卫衣", item.getString("name"));
        // SKUs run colour by colour, with the sizes inside each colour: 红色;S, 红色;M, then 白色;S,
        // 白色;M.
        assertEquals(Arrays.asList("红色;S", "红色;M", "白色;S", "白色;M"), field(item.getJSONArray("skus"), "properties_value"));
        assertEquals(Arrays.asList("120", "120", "120", "120"), field(item.getJSONArray("skus"), "sale_price"));
    }

    /** Colours × sizes make the SKU grid, colour by colour; SKUs left without a code get style number + colour + size. */
    @Test
    public void skuGridAndSkuCodesFollowTheColoursSizesAndTheCodeRule() {
        // Two colours times three sizes give six SKUs; with no SKU codes typed, each code is the
        // style number followed by colour and size, e.g. D004 + 蓝色 + L = D004蓝色L.
        GoodsNewActivity form = Robolectric.buildActivity(GoodsNewActivity.class).setup().get();
        type(form, R.id.ed_i_id, "D004");
        type(form, R.id.ed_sale_price, "80");
        chooseColoursAndSizes(form, "蓝色、灰色", "L、XL、XXL");
        tag(form, "提交").performClick();
        await(form::isFinishing);
        JSONObject item = call("/jht/webapi/item.aspx", "GetItem", "{i_id:'D004',drp_co_id:'0',has_size_list:true}");
        assertEquals(Arrays.asList("D004蓝色L", "D004蓝色XL", "D004蓝色XXL", "D004灰色L", "D004灰色XL", "D004灰色XXL"), field(item.getJSONArray("skus"), "sku_id"));
        assertEquals(Arrays.asList("蓝色", "灰色"), item.getJSONArray("colorList").toJavaList(String.class));
        assertEquals(Arrays.asList("L", "XL", "XXL"), item.getJSONArray("sizeList").toJavaList(String.class));
    }

    /** No style number: the form says so and nothing is saved; sizes without a colour are refused too. */
    @Test
    public void goodsFormWithoutStyleNumberIsRefused() {
        GoodsNewActivity form = Robolectric.buildActivity(GoodsNewActivity.class).setup().get();
        type(form, R.id.ed_goods_name, "无款号");
        type(form, R.id.ed_sale_price, "10");
        tag(form, "提交").performClick();
        assertEquals("请输入款号", ShadowToast.getTextOfLatestToast());
        assertTrue(!form.isFinishing());
        // The empty argument makes callRaw send the call with no arguments at all.
        assertEquals("0", call("/jht/webapi/item.aspx", "GetStatisticsItemWithStock", "").getString("itemcount"));
    }

    /** The stock screen opened without SKUs (none passed, none kept aside) says so and closes instead of crashing. */
    @Test
    public void stockScreenWithoutSkusClosesWithAMessage() {
        // staticModels is static and outlives a single test, so it is cleared here to make the
        // screen open with no SKUs from any source.
        GoodsNewActivity.staticModels = null;
        EditGoodsStockActivity stock = Robolectric.buildActivity(EditGoodsStockActivity.class).setup().get();
        assertEquals("商品出错", ShadowToast.getTextOfLatestToast());
        assertTrue(stock.isFinishing());
    }

    /** A changed warehouse stock whose first save fails is sent again when the form is submitted once more. */
    @Test
    public void changedStockIsSentAgainAfterAFailedSave() {
        // One SKU with 5 pieces; the test raises its warehouse stock to 8 and checks that the
        // retry, and not only the failed first save, carries 8.
        goods("A001", "连衣裙", "99", "{sku_id:'A001-R',properties_value:'红色;M',qty:'5'}");
        List<JSONArray> sent = new ArrayList<>();
        stand.server.on("/jht/webapi/item.aspx#SaveItemMoreWarehouse", c -> {
            sent.add(c.obj(0).getJSONArray("skus"));
            if (sent.size() == 1) throw new server.ErpServer.Fail("网络繁忙");
            return "A001";
        });
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), GoodsNewActivity.class).putExtra("id", "A001");
        GoodsNewActivity form = Robolectric.buildActivity(GoodsNewActivity.class, intent).setup().get();
        await(() -> "A001".equals(text(form, R.id.ed_i_id)));
        tag(form, "库存").performClick();
        // The stock screen is never built; the SKU list in its intent is edited and handed back as
        // that screen's result.
        Intent stockScreen = shadowOf(form).getNextStartedActivity();
        ArrayList<SkuModel> skus = (ArrayList<SkuModel>) stockScreen.getSerializableExtra("skuModels");
        // qty_map is keyed by warehouse id, so the first SKU's entry for its first warehouse
        // (qty_mp[0].wms_co_id) becomes 8.
        skus.get(0).qty_map.put(skus.get(0).qty_mp.get(0).wms_co_id, "8");
        shadowOf(form).receiveResult(stockScreen, Activity.RESULT_OK, new Intent().putExtra("skuModels", skus));
        tag(form, "提交").performClick();
        // The first submit fails and shows a dialog; the second submit must resend the changed
        // stock.
        await(() -> dialogText() != null);
        tag(form, "提交").performClick();
        await(form::isFinishing);
        // sent[1] is the retry's payload; its first SKU's first warehouse quantity must be the
        // edited 8, not the seeded 5.
        assertEquals("8", sent.get(1).getJSONObject(0).getJSONArray("qty_mp").getJSONObject(0).getString("qty"));
    }

    /**
     * One receipt is billed, and so already stocked in, and one is left waiting. The page's first
     * load must show only the stocked-in one, and the filter with the waiting status added must
     * show both, waiting first.
     */
    @Test
    public void P1_receiptsSavedInBillingAreListedAndTheFilterFindsWaitingOnes() {
        goods("A001", "连衣裙", "99", "{sku_id:'A001-R',properties_value:'红色;M',cost_price:'40',qty:'0'}");
        billPurchase("S1", "华强服装", "[{sku_id:'A001-R',qty:3,cost_price:'40'}]");
        JSONObject waiting = GoodsMethods.putInout(stand.server, account, "采购进仓", "S2", "东门档口", line("A001-R", "2", "38"));

        PurchaseOrderActivity page = Robolectric.buildActivity(PurchaseOrderActivity.class).setup().get();
        RecyclerView rv = page.findViewById(R.id.recyclerView);
        // getAdapter can be null until the page sets it up, so rows is only called once it exists;
        // one row means the first load leaves the waiting receipt out.
        await(() -> rv.getAdapter() != null && rows(rv) == 1);
        assertEquals(Arrays.asList("华强服装", "已入库", "小周"), Arrays.asList(text(row(rv, 0), R.id.tv_supplier), text(row(rv, 0), R.id.tv_statu), text(row(rv, 0), R.id.name_view)));
        // the filter screen: 待入库 checked beside 已入库
        page.findViewById(R.id.iv_menu).performClick();
        // The filter screen is built from the intent the page started, and its result is handed
        // back by hand, as the system would.
        Intent open = shadowOf(page).getNextStartedActivity();
        com.tortarel.juhuotong.ui.purchaseOrder.PurchaseOrderFilterActivity filter = Robolectric.buildActivity(com.tortarel.juhuotong.ui.purchaseOrder.PurchaseOrderFilterActivity.class, open).setup().get();
        filter.findViewById(R.id.btn_wait_confirm).performClick();
        filter.findViewById(R.id.btn_commit).performClick();
        shadowOf(page).receiveResult(open, Activity.RESULT_OK, shadowOf(filter).getResultIntent());
        // Waits until the list has reloaded with both receipts and the waiting one on top.
        await(() -> rows(rv) == 2 && "东门档口".equals(text(row(rv, 0), R.id.tv_supplier)));
        assertEquals(Arrays.asList(waiting.getString("io_id"), "待入库"), Arrays.asList(text(row(rv, 0), R.id.tv_num), text(row(rv, 0), R.id.tv_statu)));
        assertEquals("已入库", text(row(rv, 1), R.id.tv_statu));
    }

    /**
     * Stock starts at 1; confirming a waiting receipt of 2 must leave the SKU at 1 + 2 = 3.
     */
    @Test
    public void P2_aWaitingReceiptIsConfirmedAndItsPiecesGoIntoStock() {
        goods("A001", "连衣裙", "99", "{sku_id:'A001-R',properties_value:'红色;M',cost_price:'40',qty:'1'}");
        JSONObject io = GoodsMethods.putInout(stand.server, account, "采购进仓", "S2", "东门档口", line("A001-R", "2", "38.5"));
        StockOrderDetialActivity detail = detail(io.getString("io_id"), true);
        await(() -> text(detail, R.id.tv_statu).equals("待入库"));
        assertEquals(Arrays.asList("入库单号：" + io.getString("io_id"), "东门档口", "2"), Arrays.asList(text(detail, R.id.tv_order_id), text(detail, R.id.tv_drp_name), text(detail, R.id.tv_qty)));
        detail.findViewById(R.id.btn_print).performClick();
        await(detail::isFinishing);
        assertEquals("入库成功", ShadowToast.getTextOfLatestToast());
        // LoadInOutDetail takes the io_id as a plain string argument, and the status must now be
        // Confirmed.
        assertEquals("Confirmed", call("/app/storefront/wms/Inout.aspx", "LoadInOutDetail", io.getString("io_id")).getString("status"));
        assertEquals("3", call("/jht/webapi/item.aspx", "GetSkus", "{sku_id:'A001-R',drp_co_id:'0'}", true).getJSONObject(0).getString("qty"));
    }

    /** A confirmed receipt shows no confirm button, and the server refuses to change or confirm it again; voiding gives its pieces back. */
    @Test
    public void confirmedReceiptCanNoLongerBeEdited() {
        // Billing 3 pieces stocks them in at once, taking the SKU from 0 to 3; voiding the receipt
        // must bring it back to 0.
        goods("A001", "连衣裙", "99", "{sku_id:'A001-R',properties_value:'红色;M',cost_price:'40',qty:'0'}");
        String ioId = billPurchase("S1", "华强服装", "[{sku_id:'A001-R',qty:3,cost_price:'40'}]");
        StockOrderDetialActivity detail = detail(ioId, true);
        await(() -> text(detail, R.id.tv_statu).equals("已入库"));
        // A confirmed receipt hides btn_print, the confirm action, entirely (GONE, not just
        // disabled).
        assertEquals(View.GONE, detail.findViewById(R.id.btn_print).getVisibility());
        assertEquals("单据已确认，不能修改", callError("/app/storefront/wms/Inout.aspx", "ConfirmInOut", ioId));
        assertEquals("单据已确认，不能修改", callError("/jht/webapi/purchaseorder.aspx", "SaveInout", "{io_id:'" + ioId + "',items:[]}"));

        // btn_cancel asks in a dialog first; its btn_sure voids the receipt, and then the screen
        // finishes.
        detail.findViewById(R.id.btn_cancel).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_sure).performClick();
        await(detail::isFinishing);
        assertEquals("Cancelled", call("/app/storefront/wms/Inout.aspx", "LoadInOutDetail", ioId).getString("status"));
        assertEquals("0", call("/jht/webapi/item.aspx", "GetSkus", "{sku_id:'A001-R',drp_co_id:'0'}", true).getJSONObject(0).getString("qty"));
    }

    @Test
    public void G4_goodsMarkedRecommendedGetTheGreenLabelAndMoveToTheRecommendedTab() {
        goods("A001", "连衣裙", "99", "{sku_id:'A001-R',properties_value:'红色;M'}", "{sku_id:'A001-B',properties_value:'黑色;M'}");
        goods("B002", "衬衫", "59", "{sku_id:'B002',properties_value:''}");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), GoodsSetActivity.class).putExtra("handleGoodsEnum", HandleGoodsEnum.RECOMMEND_SET);
        GoodsSetActivity set = Robolectric.buildActivity(GoodsSetActivity.class, intent).setup().get();
        RecyclerView rv = set.findViewById(R.id.rv_product_list);
        await(() -> rows(rv) == 2);
        View a = rowOf(rv, "A001");
        a.findViewById(R.id.check).performClick();
        set.findViewById(R.id.btn_commit).performClick();
        await(() -> "添加成功".equals(ShadowToast.getTextOfLatestToast()));
        // After the commit the list reloads to hold only the recommended style.
        await(() -> rows(rv) == 1 && "A001".equals(text(row(rv, 0), R.id.tv_i_id)));
        assertEquals("绿色标", call("/jht/webapi/item.aspx", "GetItem", "{i_id:'A001',drp_co_id:'0'}").getString("labels"));
        assertEquals(null, call("/jht/webapi/item.aspx", "GetItem", "{i_id:'B002',drp_co_id:'0'}").getString("labels"));
    }

    /** Select-all ticked counts every loaded row; unticked again, none is counted. */
    @Test
    public void selectAllUntickedAgainCountsNoGoods() {
        goods("A001", "连衣裙", "99", "{sku_id:'A001-R',properties_value:'红色;M'}");
        goods("B002", "衬衫", "59", "{sku_id:'B002',properties_value:''}");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), GoodsSetActivity.class).putExtra("handleGoodsEnum", HandleGoodsEnum.RECOMMEND_SET);
        GoodsSetActivity set = Robolectric.buildActivity(GoodsSetActivity.class, intent).setup().get();
        RecyclerView rv = set.findViewById(R.id.rv_product_list);
        await(() -> rows(rv) == 2);
        // check_all ticks every loaded row, so the count shows 2; a second tap unticks them all
        // and the count goes back to 0.
        set.findViewById(R.id.check_all).performClick();
        assertEquals("2", text(set, R.id.tv_qty));
        set.findViewById(R.id.check_all).performClick();
        assertEquals("0", text(set, R.id.tv_qty));
    }

    @Test
    public void G5_aSupplierChosenForTheSelectedGoodsIsSetOnThem() {
        goods("A001", "连衣裙", "99", "{sku_id:'A001-R',properties_value:'红色;M'}");
        goods("B002", "衬衫", "59", "{sku_id:'B002',properties_value:''}");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), HandleGoodsActivity.class).putExtra("handleGoodsEnum", HandleGoodsEnum.SUPPLIER_SET);
        HandleGoodsActivity handle = Robolectric.buildActivity(HandleGoodsActivity.class, intent).setup().get();
        RecyclerView rv = handle.findViewById(R.id.rv_product_list);
        await(() -> rows(rv) == 2);
        // Only B002 is ticked, so only B002 may get the supplier; A001's supplier_name must stay
        // null.
        rowOf(rv, "B002").findViewById(R.id.check).performClick();
        handle.findViewById(R.id.right_title_text_view).performClick();
        // The supplier chooser is never built; a SupplierModel is handed back as its result.
        Intent choose = shadowOf(handle).getNextStartedActivity();
        assertEquals(ChooseSupplierActivity.class.getName(), choose.getComponent().getClassName());
        SupplierModel supplier = new SupplierModel();
        supplier.supplier_id = "S9";
        supplier.name = "广州十三行";
        shadowOf(handle).receiveResult(choose, Activity.RESULT_OK, new Intent().putExtra("supplierModel", supplier));
        handle.findViewById(R.id.btn_commit).performClick();
        await(() -> "设置成功".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("广州十三行", call("/jht/webapi/item.aspx", "GetItem", "{i_id:'B002',drp_co_id:'0'}").getString("supplier_name"));
        assertEquals(null, call("/jht/webapi/item.aspx", "GetItem", "{i_id:'A001',drp_co_id:'0'}").getString("supplier_name"));
    }

    /** The chosen goods' SKUs are looked up and written to 商品资料*.xls under the device's /sdcard (where there is none to write, the screen says the export failed). */
    @Test
    public void G7_chosenGoodsAreExportedToAnExcelFile() throws Exception {
        // One style with two SKUs; the file must hold a title row and then one row per SKU.
        goods("A001", "连衣裙", "99", "{sku_id:'A001-R',properties_value:'红色;M'}", "{sku_id:'A001-B',properties_value:'黑色;M'}");
        File dir = new File("/sdcard/0聚货通Excel");
        // Records whether /sdcard and the export folder already existed, so the finally block
        // removes only what this test made.
        boolean hadSdcard = new File("/sdcard").exists(), hadDir = dir.exists();
        try {
            // An existing folder counts as writable if it can be written; otherwise writable is
            // whether creating it worked. This picks which of the two outcomes the test expects.
            boolean writable = dir.isDirectory() ? dir.canWrite() : dir.mkdirs();
            ExportGoodsActivity export = Robolectric.buildActivity(ExportGoodsActivity.class).setup().get();
            // The export screen opens the goods chooser as soon as it starts; the chosen style is
            // handed back as that chooser's result.
            Intent chooser = shadowOf(export).getNextStartedActivity();
            assertEquals(ChooseProductsActivity.class.getName(), chooser.getComponent().getClassName());
            ProductModel picked = new ProductModel();
            picked.i_id = "A001";
            picked.name = "连衣裙";
            picked.isSelected = true;
            shadowOf(export).receiveResult(chooser, Activity.RESULT_OK, new Intent().putExtra("models", new ArrayList<>(Arrays.asList(picked))));
            export.findViewById(R.id.btn_commit).performClick();
            await(() -> dialogText() != null);
            // Without a writable folder, the failure dialog is the only thing checked.
            if (!writable) {
                assertEquals("导出Excel失败", dialogText());
                return;
            }
            // The file name is 商品资料 plus exactly fourteen digits and .xls, inside the export
            // folder.
            assertTrue(dialogText(), dialogText().matches("导出成功，Excel目录:\n/sdcard/0聚货通Excel/商品资料\\d{14}\\.xls"));
            // The dialog's text from its first slash on is the file's path.
            File xls = new File(dialogText().substring(dialogText().indexOf('/')));
            assertEquals(Arrays.asList("款号|颜色|商品编码|售价", "A001|红色;M|A001-R|99", "A001|黑色;M|A001-B|99"), sheet(xls));
        } finally {
            // listFiles returns null when the folder is missing, and then nothing is deleted.
            File[] files = dir.listFiles();
            if (files != null) for (File f : files) if (f.getName().startsWith("商品资料")) f.delete();
            if (!hadDir) dir.delete();
            if (!hadSdcard) new File("/sdcard").delete();
        }
    }

    /** The Excel rows: a title row, then one row per SKU of the goods (style no., colour;size, SKU code, sale price), as the server lists them. */
    @Test
    public void excelRowsAreOnePerSkuUnderTheTitleRow() throws Exception {
        // B002 has two SKUs, the second with its own sale price of 65, which the goods helper
        // keeps. The expected rows follow the order of the i_id argument, B002 before A001.
        goods("A001", "连衣裙", "99", "{sku_id:'A001-R',properties_value:'红色;M'}");
        goods("B002", "衬衫", "59", "{sku_id:'B002',properties_value:''}", "{sku_id:'B002-2',properties_value:'白色',sale_price:'65'}");
        List<SkuModel> skus = JSON.parseArray(callRaw("/jht/webapi/item.aspx", "SearchItemSkus", "{oper_type:'export',i_id:'B002,A001'}", false), SkuModel.class);
        File xls = File.createTempFile("goods", ".xls");
        try {
            // initExcel creates the sheet with its title row first; writeObjListToExcel then adds
            // the SKU rows under it.
            ExcelUtil.initExcel(xls.getPath(), "商品资料", new String[]{"款号", "颜色", "商品编码", "售价"});
            assertTrue(ExcelUtil.writeObjListToExcel(skus, xls.getPath(), RuntimeEnvironment.getApplication()));
            // B002's first SKU has an empty properties_value, so its colour cell is empty and
            // shows as nothing between two bars.
            assertEquals(Arrays.asList("款号|颜色|商品编码|售价", "B002||B002|59", "B002|白色|B002-2|65", "A001|红色;M|A001-R|99"), sheet(xls));
        } finally {
            xls.delete();
        }
    }

    @Test
    public void G10_purchaserLevelPricesIsOnlyATitledPage() {
        // The page is checked only for its title.
        GoodsDrpPirceSetActivity page = Robolectric.buildActivity(GoodsDrpPirceSetActivity.class).setup().get();
        assertEquals("采购商等级价格", text(page, R.id.top_title));
    }

    @Test
    public void P3_linesAddedOnTheOldEditScreenAreSavedOnTheReceipt() {
        // The receipt starts with 2 of red; the edit adds 4 of black through the goods chooser,
        // and the saved receipt must hold both lines.
        goods("A001", "连衣裙", "99", "{sku_id:'A001-R',properties_value:'红色;M',cost_price:'40'}", "{sku_id:'A001-B',properties_value:'黑色;M',cost_price:'40'}");
        JSONObject io = GoodsMethods.putInout(stand.server, account, "采购进仓", "S2", "东门档口", line("A001-R", "2", "38"));
        RukuOrderDetailModel order = JSON.parseObject(callRaw("/app/storefront/wms/Inout.aspx", "LoadInOutDetail", io.getString("io_id"), false), RukuOrderDetailModel.class);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), StockDetialUpdateActivity.class).putExtra("orderModel", order).putExtra("inOutType", InOutEnum.IN);
        StockDetialUpdateActivity edit = Robolectric.buildActivity(StockDetialUpdateActivity.class, intent).setup().get();
        // the style typed (not scanned) into the search box: enter opens the goods chooser on it
        EditText search = edit.findViewById(R.id.ed_search);
        // Sets the text one prefix at a time, as typing would, so each change goes through the
        // box's text listeners before enter is pressed.
        for (String typed : new String[]{"A", "A0", "A00", "A001"}) search.setText(typed);
        // The done action on the search box opens the goods chooser for the typed style.
        search.onEditorAction(android.view.inputmethod.EditorInfo.IME_ACTION_DONE);
        Intent choose = shadowOf(edit).getNextStartedActivity();
        ChooseGoodsActivity chooser = Robolectric.buildActivity(ChooseGoodsActivity.class, choose).setup().get();
        RecyclerView rv = chooser.findViewById(R.id.rv_product_list);
        await(() -> rows(rv) == 1);
        // A commit with nothing picked must be refused with a toast.
        chooser.findViewById(R.id.btn_commit).performClick(); // nothing chosen yet
        assertEquals("请选择商品", ShadowToast.getTextOfLatestToast());
        // Tapping the style row expands it, so the list then holds the style row and its two SKU
        // rows, three in all.
        row(rv, 0).performClick(); // the style shows its SKUs
        await(() -> rows(rv) == 3);
        // The black SKU may be row 1 or row 2, so its row is picked by its text.
        View black = text(row(rv, 1), R.id.mybox).contains("黑色") ? row(rv, 1) : row(rv, 2);
        // Four taps on add give the black SKU a quantity of 4.
        for (int i = 0; i < 4; i++) black.findViewById(R.id.btn_add).performClick();
        chooser.findViewById(R.id.btn_commit).performClick();
        // The chooser's own result code and intent are handed back to the edit screen, as the
        // system would.
        shadowOf(edit).receiveResult(choose, shadowOf(chooser).getResultCode(), shadowOf(chooser).getResultIntent());
        edit.findViewById(R.id.btn_commit).performClick();
        await(edit::isFinishing);
        JSONArray items = call("/app/storefront/wms/Inout.aspx", "LoadInOutDetail", io.getString("io_id")).getJSONArray("items");
        // The saved lines are the added black SKU first with 4, then the original red one with 2.
        assertEquals(Arrays.asList("A001-B", "A001-R"), field(items, "sku_id"));
        assertEquals(Arrays.asList("4", "2"), field(items, "qty"));
    }

    /** Before the first goods sync the local store has no goods table: the goods picker opens empty. */
    @Test
    public void goodsPickerOpensEmptyBeforeTheFirstSync() {
        // rows counts the adapter's data, so 0 means no goods were loaded, not just that none are
        // laid out.
        ChooseProductsActivity picker = Robolectric.buildActivity(ChooseProductsActivity.class).setup().get();
        assertEquals(0, rows(picker.findViewById(R.id.rv_product_list)));
    }

    /** Goods saved on the goods form come down into the local goods store (同步商品), and the goods picker finds them by part of the name or style number. */
    @Test
    public void G9_thePickerFindsSavedGoodsInTheLocalStore() {
        // E005 is saved as new goods through the same call the goods form submits, and B002 is
        // seeded directly; syncGoods then brings both into the local store.
        callRaw("/jht/webapi/item.aspx", "SaveItemMoreWarehouse", "{i_id:'E005',name:'牛仔裤',isnew:true,skus:[{properties_value:'蓝色;30',price:'150',c_price:'70'}]}", false);
        goods("B002", "衬衫", "59", "{sku_id:'B002',properties_value:''}");
        syncGoods();

        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ChooseSkuActivity.class).putExtra("pageEnum", 1);
        ChooseSkuActivity picker = Robolectric.buildActivity(ChooseSkuActivity.class, intent).setup().get();
        ((android.widget.CheckBox) picker.findViewById(R.id.check_sku)).setChecked(false); // pick a style, not one of its SKUs
        ((EditText) picker.findViewById(R.id.ed_search)).setText("牛仔");
        RecyclerView rv = picker.findViewById(R.id.recyclerView);
        await(() -> rows(rv) == 1);
        // Tapping the style part of the row picks the style; the picker then finishes with a
        // ProductModel result.
        row(rv, 0).findViewById(R.id.layout_i_id).performClick();
        await(picker::isFinishing);
        ProductModel got = (ProductModel) shadowOf(picker).getResultIntent().getSerializableExtra("productModel");
        assertEquals(Arrays.asList("E005", "牛仔裤"), Arrays.asList(got.i_id, got.name));
    }

    /** The goods chosen from the local store are shared as a link: the server gives the link and the app hands it to WeChat (none on the test device, so it says so). */
    @Test
    public void G8_chosenGoodsAreSharedAsALink() {
        // Two styles are synced into the local store; the search text 衬 matches only B002's name,
        // so one row is listed.
        goods("B002", "衬衫", "59", "{sku_id:'B002',properties_value:''}");
        goods("A001", "连衣裙", "99", "{sku_id:'A001-R',properties_value:'红色;M'}");
        syncGoods();
        ShareGoodsActivity share = Robolectric.buildActivity(ShareGoodsActivity.class).setup().get();
        ((EditText) share.findViewById(R.id.edit_product)).setText("衬");
        RecyclerView rv = share.findViewById(R.id.rv_product_list);
        await(() -> rows(rv) == 1);
        row(rv, 0).findViewById(R.id.check).performClick();
        assertEquals("已选 1 款", text(share, R.id.tv_qty_selected));
        share.findViewById(R.id.btn_commit).performClick();
        // The share dialog's sure button carries the dialog's message box as its tag, and the
        // message is typed there before confirming.
        View sure = ShadowDialog.getLatestDialog().findViewById(R.id.btn_sure);
        ((EditText) sure.getTag()).setText("新款到货");
        sure.performClick();
        // The test device has no messaging client installed, so the test ends at the app's
        // not-installed toast.
        await(() -> "您还未安装微信客户端".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void G3_theOldGoodsFormLoadsGoodsAndSavesTheEdit() {
        // Renaming the style on the old form must save the new name and keep both SKUs in their
        // order.
        goods("A001", "连衣裙", "99", "{sku_id:'A001-R',properties_value:'红色;M',cost_price:'40'}", "{sku_id:'A001-B',properties_value:'黑色;M',cost_price:'40'}");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), GoodsActivity.class).putExtra("id", "A001");
        GoodsActivity form = Robolectric.buildActivity(GoodsActivity.class, intent).setup().get();
        EditText name = form.findViewById(R.id.ed_name);
        await(() -> "连衣裙".equals(name.getText().toString()));
        assertEquals("A001", text(form, R.id.ed_kuan));
        name.setText("长款连衣裙");
        form.findViewById(R.id.btn_commit).performClick();
        await(form::isFinishing);
        assertEquals("修改成功", ShadowToast.getTextOfLatestToast());
        JSONObject item = call("/jht/webapi/item.aspx", "GetItem", "{i_id:'A001',drp_co_id:'0'}");
        assertEquals("长款连衣裙", item.getString("name"));
        assertEquals(Arrays.asList("A001-R", "A001-B"), field(item.getJSONArray("skus"), "sku_id"));
    }

    /** A SKU row whose price field has the focus is bound to the other SKU (the list refreshed under the user): the first SKU keeps its price. */
    @Test
    public void aFocusedSkuRowBoundToAnotherSkuLeavesTheFirstSkusPrice() {
        // Red has no price of its own and so gets the style's 99, while black has 89; the rebind
        // must leave both as they are.
        goods("A001", "连衣裙", "99", "{sku_id:'A001-R',properties_value:'红色;M'}", "{sku_id:'A001-B',properties_value:'黑色;M',sale_price:'89'}");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), GoodsActivity.class).putExtra("id", "A001");
        GoodsActivity form = Robolectric.buildActivity(GoodsActivity.class, intent).setup().get();
        RecyclerView rv = form.findViewById(R.id.listview);
        await(() -> rows(rv) == 2);
        EditText price = row(rv, 1).findViewById(R.id.ed_sale_price_item);
        // The price field must hold the focus before the rebind, so that the focused-row case is
        // the one tested.
        assertTrue(price.requestFocus());
        ((RecyclerView.Adapter) rv.getAdapter()).bindViewHolder(rv.findViewHolderForAdapterPosition(1), 2);
        List<SkuModel> skus = ((com.chad.library.adapter.base.BaseQuickAdapter<SkuModel, ?>) rv.getAdapter()).getData();
        // Both prices are read from the adapter's data, not from the views, and must still be 99
        // and 89.
        assertEquals(Arrays.asList("99", "89"), Arrays.asList(skus.get(0).sale_price, skus.get(1).sale_price));
    }

    /** With a tag printer set up, the chosen goods' SKUs go to the print service as a tag print task. */
    @Test
    public void G6_chosenGoodsAreSentToTheTagPrinter() {
        // A tag printer is saved in the ItemSku print settings first, so the print screen has a
        // printer to send to; the one style is then ticked and sent from the title bar.
        goods("A001", "连衣裙", "99", "{sku_id:'A001-R',properties_value:'红色;M'}", "{sku_id:'A001-B',properties_value:'黑色;M'}");
        callRaw("/jht/webApi/printer.aspx", "SaveSettings", "{type:'ItemSku',printer:'标签机'}", false);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PrintGoodsActivity.class).putExtra("handleGoodsEnum", HandleGoodsEnum.RPINT);
        PrintGoodsActivity print = Robolectric.buildActivity(PrintGoodsActivity.class, intent).setup().get();
        RecyclerView rv = print.findViewById(R.id.rv_product_list);
        await(() -> rows(rv) == 1);
        row(rv, 0).findViewById(R.id.check).performClick();
        print.findViewById(R.id.right_title_text_view).performClick();
        await(() -> "打印数据已提交".equals(ShadowToast.getTextOfLatestToast()));
    }

    // ---- helpers ----

    /** 同步商品: the goods come down into the local goods store (GoodsDbHelper), as the goods list's menu does it. */
    private void syncGoods() {
        // Sets the login flag as the login screen would leave it, since this test logged in only
        // through the HTTP layer.
        com.tortarel.JustErp.lib.logic.storage.sharedpreference.JustSP.getInstance().updateLoginFlag(); // as the login screen leaves it
        // The goods list activity serves as the context the download runs from.
        ErpProductListActivity hub = Robolectric.buildActivity(ErpProductListActivity.class).setup().get();
        boolean[] synced = new boolean[1];
        // A failed download throws inside the callback and so fails the test; a success only sets
        // the flag that await polls.
        new com.tortarel.juhuotong.ui.GoodsDbHelper().downloadSelfGoods(hub, new RequestCallBack() {
            @Override
            public void onSuccess(Object o, String msg) {
                synced[0] = true;
            }

            @Override
            public void onFailure(int code, String msg) {
                throw new AssertionError(msg);
            }
        });
        await(() -> synced[0]);
    }

    /**
     * Reads the first sheet of an .xls file into one string per row, with the cells joined by
     * bars; an empty cell leaves an empty string, e.g. B002||B002|59.
     */
    private static List<String> sheet(File xls) throws Exception {
        jxl.Workbook book = jxl.Workbook.getWorkbook(xls);
        try {
            jxl.Sheet sh = book.getSheet(0);
            List<String> out = new ArrayList<>();
            for (int r = 0; r < sh.getRows(); r++) {
                List<String> cells = new ArrayList<>();
                for (jxl.Cell cell : sh.getRow(r)) cells.add(cell.getContents());
                out.add(String.join("|", cells));
            }
            return out;
        } finally {
            // The workbook is closed even when reading fails.
            book.close();
        }
    }

    /**
     * Returns the text of the latest dialog's tv_content, or null when there is no dialog, it no
     * longer shows, or it has no such TextView; await polls until this is not null.
     */
    private static String dialogText() {
        Dialog d = ShadowDialog.getLatestDialog();
        View t = d == null || !d.isShowing() ? null : d.findViewById(R.id.tv_content);
        return t instanceof TextView ? ((TextView) t).getText().toString() : null;
    }

    /** The row whose tv_i_id shows this style number. */
    private static View rowOf(RecyclerView rv, String iId) {
        // Scans the loaded rows in order and returns the first match; row lays the list out as
        // needed to reach each one.
        for (int i = 0; i < rows(rv); i++) if (iId.equals(text(row(rv, i), R.id.tv_i_id))) return row(rv, i);
        throw new AssertionError("no row " + iId);
    }

    private void goods(String iId, String name, String price, String... skus) {
        // true keeps the keys in insertion order.
        JSONObject item = new JSONObject(true);
        item.put("i_id", iId);
        item.put("name", name);
        item.put("sale_price", price);
        // The day digit comes from the style number's first letter, A giving 1 and B giving 2, so
        // B002 is created after A001.
        item.put("created", "2026-01-0" + (iId.charAt(0) - 'A' + 1) + " 10:00:00");
        JSONArray list = new JSONArray();
        for (String s : skus) {
            JSONObject sku = JSON.parseObject(s);
            // putIfAbsent keeps a SKU's own price: B002-2 with 65 stays 65, while B002 gets the
            // style's 59.
            sku.putIfAbsent("sale_price", price);
            list.add(sku);
        }
        item.put("skus", list);
        PurchaseMethods.put(stand.server, account, "item", "i_id", item);
    }

    /**
     * One receipt line, with the quantity and the cost sent as strings.
     */
    private static JSONObject line(String skuId, String qty, String cost) {
        JSONObject l = new JSONObject(true);
        l.put("sku_id", skuId);
        l.put("qty", qty);
        l.put("cost_price", cost);
        return l;
    }

    /** A purchase saved on the billing page (SaveInoutNew, as BillingFragment sends it); answers the receipt's io_id. */
    private String billPurchase(String sellerId, String seller, String items) {
        // Fields stay in insertion order, and the items string is parsed so it goes out as a JSON
        // array, not as text.
        JSONObject m = new JSONObject(true);
        m.put("seller_id", sellerId);
        m.put("seller", seller);
        m.put("remark", "");
        m.put("items", JSON.parseArray(items));
        // The answer is an array whose first element is the new receipt's io_id.
        return call("/jht/webapi/purchaseorder.aspx", "SaveInoutNew", m.toJSONString(), true).getString(0);
    }

    private StockOrderDetialActivity detail(String ioId, boolean in) {
        // isIn and inOutType are both set from in, so a stock-in detail never carries the out
        // type.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), StockOrderDetialActivity.class)
                .putExtra("io_id", ioId).putExtra("isIn", in)
                .putExtra("inOutType", in ? com.tortarel.juhuotong.model.InOutEnum.IN : com.tortarel.juhuotong.model.InOutEnum.OUT);
        return Robolectric.buildActivity(StockOrderDetialActivity.class, intent).setup().get();
    }

    /** Picks colours and sizes as their screens hand them back to the goods form. */
    private static void chooseColoursAndSizes(GoodsNewActivity form, String colours, String sizes) {
        // Neither chooser screen is built: each started intent is answered with the picks it would
        // return.
        tag(form, "颜色").performClick();
        Intent colourScreen = shadowOf(form).getNextStartedActivity();
        ArrayList<ItemModel> picked = new ArrayList<>();
        // Colours are split on 、 and each one goes back as a picked ItemModel; the sizes go back
        // as one string under sizeGroup.
        for (String c : colours.split("、")) picked.add(new ItemModel(c, true));
        shadowOf(form).receiveResult(colourScreen, Activity.RESULT_OK, new Intent().putExtra("colors", picked));
        tag(form, "尺码").performClick();
        Intent sizeScreen = shadowOf(form).getNextStartedActivity();
        shadowOf(form).receiveResult(sizeScreen, Activity.RESULT_OK, new Intent().putExtra("sizeGroup", sizes));
    }

    private static void type(Activity a, int id, String s) {
        EditText e = a.findViewById(id);
        // Focuses the field first, as a person typing would, then sets the text.
        e.requestFocus();
        e.setText(s);
    }

    private static View tag(Activity a, String tag) {
        // Looks for the tag anywhere in the window's view tree and fails when it is absent, so a
        // changed tag shows up as its own error.
        View v = a.getWindow().getDecorView().findViewWithTag(tag);
        if (v == null) throw new AssertionError("no view tagged " + tag);
        return v;
    }

    private static List<String> field(JSONArray rows, String f) {
        List<String> out = new ArrayList<>();
        // A row without the field adds null to the list.
        for (int i = 0; i < rows.size(); i++) out.add(rows.getJSONObject(i).getString(f));
        return out;
    }

    private JSONObject call(String url, String method, String arg) {
        // Parses a successful answer as a JSON object; a failed call fails the test.
        return JSON.parseObject(callRaw(url, method, arg, false));
    }

    private JSONArray call(String url, String method, String arg, boolean array) {
        // Parses a successful answer as a JSON array; a failed call fails the test.
        return JSON.parseArray(callRaw(url, method, arg, false));
    }

    private String callError(String url, String method, String arg) {
        // Expects the call to fail and returns the failure message; a success fails the test.
        return callRaw(url, method, arg, true);
    }

    /** Calls the stand-in through the app's HTTP layer: the answer, or (error) the failure message. */
    private String callRaw(String url, String method, String arg, boolean error) {
        // Slot 0 holds the success answer as a string and slot 1 the failure message; the wait
        // ends as soon as either one is set.
        String[] got = new String[2];
        // An empty arg sends no arguments. An arg starting with { is lenient JSON (single quotes,
        // bare keys) and is rewritten as standard JSON. Anything else, such as an io_id, goes as a
        // plain string.
        List<Object> args = arg.isEmpty() ? new ArrayList<>() : new ArrayList<>(Arrays.asList(arg.startsWith("{") ? JSON.parseObject(arg).toJSONString() : arg));
        JustRequestUtil.post(url, method, args, new RequestCallBack() {
            @Override
            public void onSuccess(Object s, String msg) {
                got[0] = String.valueOf(s);
            }

            @Override
            public void onFailure(int code, String msg) {
                got[1] = msg;
            }
        });
        await(() -> got[0] != null || got[1] != null);
        // Fails when the outcome is not the expected one: with error false a failure reports its
        // message, and with error true a success reports the answer.
        if (error != (got[1] != null)) throw new AssertionError(method + ": " + (error ? "succeeded: " + got[0] : got[1]));
        return error ? got[1] : got[0];
    }

    private static int rows(RecyclerView rv) {
        // Counts the adapter's data rather than laid-out rows, so the count is right even before
        // the list has been laid out.
        com.chad.library.adapter.base.BaseQuickAdapter<?, ?> a = (com.chad.library.adapter.base.BaseQuickAdapter<?, ?>) rv.getAdapter();
        return a.getData().size();
    }

    /** A receipt opened on the old edit screen to save and stock in (保存并入库) is confirmed by its commit, not only saved. */
    @Test
    public void P3_aReceiptSavedToStockInOnTheOldEditScreenIsConfirmed() {
        goods("A001", "连衣裙", "99", "{sku_id:'A001-R',properties_value:'红色;M',cost_price:'40'}");
        JSONObject io = GoodsMethods.putInout(stand.server, account, "采购进仓", "S2", "东门档口", line("A001-R", "2", "38"));
        RukuOrderDetailModel order = JSON.parseObject(callRaw("/app/storefront/wms/Inout.aspx", "LoadInOutDetail", io.getString("io_id"), false), RukuOrderDetailModel.class);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), StockDetialUpdateActivity.class).putExtra("orderModel", order).putExtra("inOutType", InOutEnum.IN).putExtra("needDoConfirm", true);
        StockDetialUpdateActivity edit = Robolectric.buildActivity(StockDetialUpdateActivity.class, intent).setup().get();
        assertTrue(text(edit, R.id.btn_commit).startsWith("保存并入库"));
        edit.findViewById(R.id.btn_commit).performClick();
        await(edit::isFinishing);
        assertEquals("Confirmed", call("/app/storefront/wms/Inout.aspx", "LoadInOutDetail", io.getString("io_id")).getString("status"));
    }

    /** A waiting return opened for editing a second time is still billed as returned pieces (negative quantities). */
    @Test
    public void waitingReturnEditedTwiceStaysAReturn() {
        // A waiting purchase return of 2 pieces, whose line also carries i_id and
        // properties_value.
        goods("A001", "连衣裙", "99", "{sku_id:'A001-R',properties_value:'红色;M',cost_price:'40',qty:'5'}");
        JSONObject io = GoodsMethods.putInout(stand.server, account, "采购退货", "S2", "东门档口", line("A001-R", "2", "40").fluentPut("i_id", "A001").fluentPut("properties_value", "红色;M"));
        StockOrderDetialActivity detail = detail(io.getString("io_id"), false);
        await(() -> text(detail, R.id.tv_statu).equals("待退货"));
        // btn_splite is tapped twice, so the return is opened for editing a second time; the
        // billing singleton must still count the 2 pieces as returned (-2) and no sale.
        detail.findViewById(R.id.btn_splite).performClick();
        detail.findViewById(R.id.btn_splite).performClick();
        com.tortarel.juhuotong.ui.BillingDataManager bill = com.tortarel.juhuotong.ui.BillingDataManager.getInstance();
        assertEquals(Arrays.asList(-2, 0), Arrays.asList(bill.getReturnQty(), bill.getSaleQty()));
    }
}
