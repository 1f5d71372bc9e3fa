package com.tortarel.juhuotong;

import static com.tortarel.juhuotong.TestStand.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.tortarel.JustErp.lib.logic.model.Msg;
import com.tortarel.JustErp.lib.logic.storage.sharedpreference.JustSP;
import com.tortarel.JustErp.lib.utils.DbHelper;
import com.tortarel.juhuotong.address.activity.AddressListActivity;
import com.tortarel.juhuotong.address.activity.ModifyAddressActivity;
import com.tortarel.juhuotong.service.AlarmReceiver;
import com.tortarel.juhuotong.service.MessageLoadService;
import com.tortarel.juhuotong.ui.MuchPicsActivity;
import com.tortarel.juhuotong.ui.msg.MsgController;
import com.tortarel.juhuotong.ui.stock.StockKuanDetailActivity;
import com.tortarel.juhuotong.ui.stock.StockListNewActivity;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import server.PurchaseMethods;

/** Jobs of the app parts outside the big cycle (K1, W2, C7, U2) against the server stand-in, and their rules. */
@RunWith(RobolectricTestRunner.class)
public class AppPartsJobsTest {

    @Rule
    public TestStand stand = new TestStand();

    private JSONObject account;

    @Before
    public void logIn() {
        account = stand.server.addAccount(JSON.parseObject("{login_id:'13900000003',password:'Abc12345',u_name:'小李',co_name:'星星服饰'}"));
        assertTrue(stand.login("13900000003", "Abc12345").IsSuccess);
    }

    @Test
    public void K1_stockByStyleSumsItsSkusAndTheStyleDetailListsThem() {
        goods();
        StockListNewActivity list = Robolectric.buildActivity(StockListNewActivity.class).setup().get();
        ListView lv = list.findViewById(R.id.listview);
        await(() -> rows(lv).getCount() == 3);
        View a = rows(lv).getView(0, null, lv);
        assertEquals(Arrays.asList("A", "实际库存：15", "一可用数：13", "订单占有：2", "采购在途：4", "库存金额：300", "安全下限：11"),
                texts(a, R.id.tv_code, R.id.tv_stock_actual, R.id.tv_stock_uasble, R.id.tv_order_own, R.id.tv_purchase_online, R.id.tv_amount_stock, R.id.tv_limit_safe));

        lv.performItemClick(a, 0, 0);
        Intent open = shadowOf(list).getNextStartedActivity();
        assertEquals("A", open.getStringExtra("id"));
        StockKuanDetailActivity style = Robolectric.buildActivity(StockKuanDetailActivity.class, open).setup().get();
        ListView skus = style.findViewById(R.id.listview);
        await(() -> rows(skus).getCount() == 2);
        assertEquals(Arrays.asList("A-R-M", "实际库存：5"), texts(rows(skus).getView(1, null, skus), R.id.tv_code, R.id.tv_stock_actual));
        assertEquals("实际库存：15", ((TextView) skus.findViewById(R.id.tv_stock_actual)).getText().toString());
    }

    /** By sku each row has its own figures; the quick filters keep what is oversold (available below 0) or below the safety level. */
    @Test
    public void stockSumsPerSkuAndTheQuickFilters() {
        goods();
        StockListNewActivity list = Robolectric.buildActivity(StockListNewActivity.class).setup().get();
        ListView lv = list.findViewById(R.id.listview);
        await(() -> rows(lv).getCount() == 3);
        ((RadioButton) list.findViewById(R.id.btn_sku)).setChecked(true);
        await(() -> rows(lv).getCount() == 4);
        assertEquals(Arrays.asList("A-R-S", "实际库存：10", "一可用数：8", "库存金额：200"),
                texts(rows(lv).getView(0, null, lv), R.id.tv_code, R.id.tv_stock_actual, R.id.tv_stock_uasble, R.id.tv_amount_stock));

        String[][] filters = {{"btn_oversold", "B-W-L"}, {"btn_safeqty", "A-R-M,C-B-F"}};
        for (String[] f : filters) {
            list.findViewById(R.id.layout_quicksearch).performClick();
            popup().getContentView().findViewById(f[0].equals("btn_oversold") ? R.id.btn_oversold : R.id.btn_safeqty).performClick();
            await(() -> codes(lv).equals(f[1]));
        }
    }

    @Test
    public void W2_addressesOfABuyerAreListedAndOneIsAddedWithTheAreaPicker() throws Exception {
        put("receiver", "key", "{key:'K1',drp_co_id:'D1',receiver_name:'王小明',receiver_mobile:'13800000001',receiver_state:'北京市',"
                + "receiver_city:'北京市',receiver_district:'朝阳区',receiver_address:'建国路1号',is_default:true}");
        put("receiver", "key", "{key:'K2',drp_co_id:'D2',receiver_name:'别家',receiver_mobile:'13800000002',receiver_address:'某处'}");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AddressListActivity.class).putExtra(AddressListActivity.TAG, "D1");
        AddressListActivity list = Robolectric.buildActivity(AddressListActivity.class, intent).setup().get();
        RecyclerView rv = list.findViewById(R.id.address_list_recycle);
        await(() -> rv.getAdapter().getItemCount() == 1);
        assertEquals(Arrays.asList("王小明", "13800000001", "北京市北京市朝阳区建国路1号"), texts(row(rv, 0), R.id.name_tv, R.id.phone_tv, R.id.address_tv));
        assertEquals(View.VISIBLE, row(rv, 0).findViewById(R.id.default_tv).getVisibility());

        list.findViewById(R.id.new_address).performClick();
        Intent add = shadowOf(list).getNextStartedActivity();
        ModifyAddressActivity form = Robolectric.buildActivity(ModifyAddressActivity.class, add).setup().get();
        ((EditText) form.findViewById(R.id.receiver_name)).setText("张三");
        ((EditText) form.findViewById(R.id.receiver_mobile)).setText("13900001111");
        ((EditText) form.findViewById(R.id.specialic_address)).setText("文三路8号");
        form.findViewById(R.id.address_area).performClick();
        ListView areas = ShadowDialog.getLatestDialog().findViewById(R.id.address_selector_list);
        for (String name : new String[]{"浙江省", "杭州市", "西湖区"}) {
            areas.performItemClick(null, position(areas, name), 0);
        }
        assertEquals("浙江省 杭州市 西湖区", ((TextView) form.findViewById(R.id.address_area)).getText().toString());
        Thread.sleep(510);
        form.findViewById(R.id.right_title_text_view).performClick();
        await(form::isFinishing);

        shadowOf(list).receiveResult(add, android.app.Activity.RESULT_OK, null);
        await(() -> rv.getAdapter().getItemCount() == 2);
        assertEquals(Arrays.asList("张三", "浙江省杭州市西湖区文三路8号"), texts(row(rv, 1), R.id.name_tv, R.id.address_tv));
    }

    /** Pasted text: name, mobile, province/city/district and street go to their fields; without a recognisable area the form asks for one and keeps what was typed. */
    @Test
    public void addressParsingFillsTheFormOrAsksForTheArea() throws Exception {
        Intent add = new Intent(RuntimeEnvironment.getApplication(), ModifyAddressActivity.class)
                .putExtra("ADD", true).putExtra("DROP_KEY", "D1").putExtra("mIsFromPayAdd", false);
        ModifyAddressActivity form = Robolectric.buildActivity(ModifyAddressActivity.class, add).setup().get();
        ((EditText) form.findViewById(R.id.intellic_address)).setText("收货人：李雷，13912345678，上海市浦东新区世纪大道100号");
        form.findViewById(R.id.confirm_intellic).performClick();
        await(() -> "世纪大道100号".equals(text(form, R.id.specialic_address)));
        assertEquals(Arrays.asList("李雷", "13912345678", "上海市 上海市 浦东新区"), Arrays.asList(text(form, R.id.receiver_name), text(form, R.id.receiver_mobile), text(form, R.id.address_area)));

        Thread.sleep(510);
        ((EditText) form.findViewById(R.id.intellic_address)).setText("韩梅梅 文三路8号");
        form.findViewById(R.id.confirm_intellic).performClick();
        await(() -> "请输入正确的省市区地址".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(Arrays.asList("韩梅梅", "13912345678", "文三路8号"), Arrays.asList(text(form, R.id.receiver_name), text(form, R.id.receiver_mobile), text(form, R.id.specialic_address)));
    }

    @Test
    public void C7_pollStoresNewMessagesOfThisMonthAdvancesTheLastTimeAndReArms() throws Exception {
        JustSP sp = JustSP.getInstance();
        sp.updateLoginFlag();
        sp.updateUserInfo("13900000003", account.getString("u_id"), "星星服饰", "小李");
        msg("M1", LocalDateTime.now().minusHours(1));
        msg("M2", LocalDateTime.now().minusMinutes(1));
        msg("M0", LocalDateTime.now().minusDays(40));

        Robolectric.buildService(MessageLoadService.class).create().startCommand(0, 1);
        await(() -> stored().equals("M1,M2"));
        assertEquals(time(LocalDateTime.now().minusMinutes(1)).substring(0, 16), sp.getMsgLastTime().substring(0, 16));
        AlarmManager alarms = (AlarmManager) RuntimeEnvironment.getApplication().getSystemService(Context.ALARM_SERVICE);
        Intent alarm = shadowOf(shadowOf(alarms).getNextScheduledAlarm().operation).getSavedIntent();
        new AlarmReceiver().onReceive(RuntimeEnvironment.getApplication(), alarm);
        assertEquals(MessageLoadService.class.getName(), shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService().getComponent().getClassName());

        msg("M3", LocalDateTime.now());
        boolean[] done = new boolean[1];
        MsgController.getMsg(new MsgController.IGetMsgListener() {
            @Override
            public void onSuccess() {
                done[0] = true;
            }

            @Override
            public void onFailure() {
                done[0] = true;
            }
        });
        await(() -> done[0]);
        assertEquals("M1,M2,M3", stored());
        assertEquals(3, MsgController.getLocalUnRedMsgCount(null));
    }

    @Test
    public void U2_picturesOpenAtTheGivenOneAndATapCloses() {
        ArrayList<String> urls = new ArrayList<>(Arrays.asList(stand.server.url() + "/p/1.jpg", stand.server.url() + "/p/2.jpg", stand.server.url() + "/p/3.jpg"));
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MuchPicsActivity.class).putExtra("urls", urls).putExtra("index", 2);
        MuchPicsActivity pics = Robolectric.buildActivity(MuchPicsActivity.class, intent).setup().visible().get();
        ViewPager pager = ((com.tortarel.JustErp.lib.style.view.xbanner.XBanner) pics.findViewById(R.id.banner)).getViewPager();
        assertEquals(3, pager.getAdapter().getCount());
        assertEquals(2, pager.getCurrentItem());
        pager.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        pager.layout(0, 0, 1080, 1920);
        pager.findViewById(R.id.sku_img).performClick();
        assertTrue(pics.isFinishing());
    }

    // ---- helpers ----

    private void put(String table, String idField, String json) {
        PurchaseMethods.put(stand.server, account, table, idField, JSON.parseObject(json));
    }

    /** Style A (two skus), B (oversold) and C (below its safety level). */
    private void goods() {
        put("item", "i_id", "{i_id:'A',name:'连衣裙',skus:[{sku_id:'A-R-S',properties_value:'红;S',cost_price:'20',qty:10,order_lock:2,purchase_qty:4,min_qty:3},"
                + "{sku_id:'A-R-M',properties_value:'红;M',cost_price:'20',qty:5,min_qty:8}]}");
        put("item", "i_id", "{i_id:'B',name:'衬衫',skus:[{sku_id:'B-W-L',properties_value:'白;L',cost_price:'10',qty:1,order_lock:4}]}");
        put("item", "i_id", "{i_id:'C',name:'外套',skus:[{sku_id:'C-B-F',properties_value:'黑;均码',cost_price:'50',qty:2,min_qty:5}]}");
    }

    private void msg(String gid, LocalDateTime t) {
        put("msg", "gid", "{gid:'" + gid + "',time:'" + time(t) + "',type:'text',body:'消息" + gid + "'}");
    }

    private static String time(LocalDateTime t) {
        return t.format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss.SSS"));
    }

    /** The gids of the messages stored on the device, by time. */
    private static String stored() {
        try {
            List<Msg> all = DbHelper.getDb().selector(Msg.class).orderBy("time").findAll();
            List<String> ids = new ArrayList<>();
            if (all != null) for (Msg m : all) ids.add(m.getGid());
            return String.join(",", ids);
        } catch (Exception e) {
            return e.toString();
        }
    }

    /** A stock list's rows, without its footer. */
    private static ListAdapter rows(ListView lv) {
        ListAdapter a = lv.getAdapter();
        return a instanceof HeaderViewListAdapter ? ((HeaderViewListAdapter) a).getWrappedAdapter() : a;
    }

    private static String codes(ListView lv) {
        List<String> out = new ArrayList<>();
        for (int i = 0; i < rows(lv).getCount(); i++) out.add(texts(rows(lv).getView(i, null, lv), R.id.tv_code).get(0));
        return String.join(",", out);
    }

    private static int position(ListView lv, String name) {
        for (int i = 0; i < lv.getAdapter().getCount(); i++) {
            if (texts(lv.getAdapter().getView(i, null, lv), R.id.tv_address_name).get(0).equals(name)) return i;
        }
        throw new AssertionError("no " + name);
    }

    private static List<String> texts(View root, int... ids) {
        List<String> out = new ArrayList<>();
        for (int id : ids) out.add(((TextView) root.findViewById(id)).getText().toString());
        return out;
    }

    private static String text(android.app.Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static View row(RecyclerView rv, int position) {
        rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.AT_MOST));
        rv.layout(0, 0, 1080, rv.getMeasuredHeight());
        return rv.findViewHolderForAdapterPosition(position).itemView;
    }

    private static PopupWindow popup() {
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }
}
