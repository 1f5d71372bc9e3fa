/*
 * Drives app screens, services, dialogs and receivers under Robolectric against the test server
 * held by the TestStand rule, covering stock, addresses, warehouses, logistics, messages, web
 * commands, payment, price changes, updates and deep links. Each test seeds server tables through
 * put, builds an activity, service or dialog, acts on its views, then polls with await until
 * asynchronous loads settle before it asserts. logIn runs before every test, so each one starts
 * with a server account and a successful login, and account supplies the u_id that some screens
 * need. The helpers at the end read rows, texts and stored messages back. They also turn callback
 * requests into blocking calls by setting a flag that await watches.
 */
package com.tortarel.juhuotong;

import static com.tortarel.juhuotong.TestStand.await;
import static com.tortarel.juhuotong.TestStand.row;
import static com.tortarel.juhuotong.TestStand.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.MotionEvent;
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
import com.tencent.mm.opensdk.modelpay.PayResp;
import com.tortarel.JustErp.app.webinfo.JstWebViewActivity;
import com.tortarel.JustErp.lib.logic.storage.internet.okhttp.OkNetCore;
import com.tortarel.JustErp.lib.logic.storage.internet.okhttp.RequestCallBack;
import com.tortarel.jht.basemodule.utils.RxBus;
import com.tortarel.jht.midappfeaturesmodule.event.PayCallbackEvent;
import com.tortarel.juhuotong.address.LogisticCompanySelector;
import com.tortarel.juhuotong.address.model.LogisticsCompanyModel;
import com.tortarel.juhuotong.dialog.DFModifyPrice;
import com.tortarel.juhuotong.jpush.MJPushReceiver;
import com.tortarel.juhuotong.model.OrderType;
import com.tortarel.juhuotong.model.sku.ColorSkusModel;
import com.tortarel.juhuotong.model.sku.SkuCheckModel;
import com.tortarel.juhuotong.ui.BillingDataManager;
import com.tortarel.juhuotong.ui.EmptyActivity;
import com.tortarel.juhuotong.ui.home.RequestManager;
import com.tortarel.juhuotong.ui.home.activity.BalanceChangeListActivity;
import com.tortarel.juhuotong.ui.home.activity.BasicSettingActivity;
import com.tortarel.juhuotong.ui.home.activity.MainActivity;
import com.tortarel.juhuotong.ui.loginNew.LoginActivity;
import com.tortarel.juhuotong.ui.msg.activity.MessageTextActivity;
import com.tortarel.juhuotong.ui.msg.activity.MsgActivity;
import com.tortarel.juhuotong.warehouse.activity.AddOrModifyWarehouseActivity;
import com.tortarel.juhuotong.warehouse.activity.BindWareHouseActivity;
import com.tortarel.juhuotong.warehouse.activity.WarehouseListActivity;
import com.tortarel.juhuotong.webview.WebStartActivity;
import com.tortarel.juhuotong.wxapi.WXPayEntryActivity;
import cn.jpush.android.api.CustomMessage;
import cn.jpush.android.api.NotificationMessage;
import com.tortarel.JustErp.lib.logic.storage.sharedpreference.JustSP;
import com.tortarel.JustErp.lib.utils.DbHelper;
import com.tortarel.juhuotong.address.activity.AddressListActivity;
import com.tortarel.juhuotong.address.activity.ModifyAddressActivity;
import com.tortarel.juhuotong.service.MessageLoadService;
import com.tortarel.juhuotong.ui.MuchPicsActivity;
import com.tortarel.juhuotong.ui.msg.MsgController;
import com.tortarel.juhuotong.ui.stock.StockKuanDetailActivity;
import com.tortarel.juhuotong.ui.stock.StockListNewActivity;
import com.liulishuo.filedownloader.services.FileDownloadService;
import com.tortarel.juhuotong.ui.stock.StockSkuDetailActivity;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import server.PurchaseMethods;

/** Jobs of the app parts (K1, W1, W2, W3, C7, M2, U1-U5, L7) against the server stand-in, and their rules. */
@RunWith(RobolectricTestRunner.class)
public class AppPartsJobsTest {

    @Rule
    public TestStand stand = new TestStand();

    /**
     * The record the server returned for the new account; tests read its u_id, and put passes it
     * on so seeded rows belong to this account.
     */
    private JSONObject account;

    @Before
    public void logIn() {
        // The account must exist on the server before login is tried. The assertion makes a failed
        // login stop the test at once.
        account = stand.server.addAccount(JSON.parseObject("{login_id:'13900000003',password:'Abc12345',u_name:'小李',co_name:'星星服饰'}"));
        assertTrue(stand.login("13900000003", "Abc12345").IsSuccess);
    }

    @Test
    public void K1_stockByStyleSumsItsSkusAndTheStyleDetailListsThem() {
        // Seeds styles A, B and C, so the by-style list should settle at three rows.
        goods();
        StockListNewActivity list = Robolectric.buildActivity(StockListNewActivity.class).setup().get();
        ListView lv = list.findViewById(R.id.listview);
        // The list loads asynchronously, so await polls the unwrapped adapter until all three
        // styles are in.
        await(() -> rows(lv).getCount() == 3);
        View a = rows(lv).getView(0, null, lv);
        // Style A sums its two skus: actual 10+5 = 15, available 15 minus order lock 2 = 13, order
        // lock 2, purchase in transit 4, stock amount 15 × cost 20 = 300, safety level 3+8 = 11.
        assertEquals(Arrays.asList("A", "实际库存：15", "一可用数：13", "订单占有：2", "采购在途：4", "库存金额：300", "安全下限：11"),
                texts(a, R.id.tv_code, R.id.tv_stock_actual, R.id.tv_stock_uasble, R.id.tv_order_own, R.id.tv_purchase_online, R.id.tv_amount_stock, R.id.tv_limit_safe));

        // Robolectric records the start instead of launching it, so the intent is read back and
        // its "id" extra must carry the style code.
        lv.performItemClick(a, 0, 0);
        Intent open = shadowOf(list).getNextStartedActivity();
        assertEquals("A", open.getStringExtra("id"));
        // The recorded intent is replayed into a newly built activity to open the style detail as
        // the app would.
        StockKuanDetailActivity style = Robolectric.buildActivity(StockKuanDetailActivity.class, open).setup().get();
        ListView skus = style.findViewById(R.id.listview);
        // Style A has two skus; row 1 is A-R-M with its own 5 in stock.
        await(() -> rows(skus).getCount() == 2);
        assertEquals(Arrays.asList("A-R-M", "实际库存：5"), texts(rows(skus).getView(1, null, skus), R.id.tv_code, R.id.tv_stock_actual));
        // Looked up on the ListView itself, tv_stock_actual shows the style total of 15 rather
        // than a single sku's figure.
        assertEquals("实际库存：15", ((TextView) skus.findViewById(R.id.tv_stock_actual)).getText().toString());

        // a SKU of the style opens its own stock card (as on a device: only a declared screen opens)
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        // The click passes list position 1 with the view of adapter row 0. The card that opens
        // shows A-R-S, the first sku row.
        skus.performItemClick(rows(skus).getView(0, null, skus), 1, 0);
        Intent sku = shadowOf(style).getNextStartedActivity();
        // The card's fields are read from the window's decor view: A-R-S has 10 in stock, 2 locked
        // by orders, 4 in purchase transit and a safety level of 3.
        StockSkuDetailActivity card = Robolectric.buildActivity(StockSkuDetailActivity.class, sku).setup().get();
        assertEquals(Arrays.asList("A-R-S", "实际库存：10", "订单占有：2", "采购在途：4", "安全下限：3"),
                texts(card.getWindow().getDecorView(), R.id.tv_code, R.id.tv_sku_qty, R.id.tv_sku_order_lock, R.id.tv_sku_purchase_qty, R.id.tv_sku_min_qty));
    }

    /** By sku each row has its own figures; the quick filters keep what is oversold (available below 0) or below the safety level. */
    @Test
    public void stockSumsPerSkuAndTheQuickFilters() {
        goods();
        StockListNewActivity list = Robolectric.buildActivity(StockListNewActivity.class).setup().get();
        ListView lv = list.findViewById(R.id.listview);
        // By style there are three rows. After the switch to by-sku, the four skus A-R-S, A-R-M,
        // B-W-L and C-B-F each get a row.
        await(() -> rows(lv).getCount() == 3);
        ((RadioButton) list.findViewById(R.id.btn_sku)).setChecked(true);
        await(() -> rows(lv).getCount() == 4);
        // A-R-S on its own: actual 10, available 10 − 2 = 8, stock amount 10 × 20 = 200.
        assertEquals(Arrays.asList("A-R-S", "实际库存：10", "一可用数：8", "库存金额：200"),
                texts(rows(lv).getView(0, null, lv), R.id.tv_code, R.id.tv_stock_actual, R.id.tv_stock_uasble, R.id.tv_amount_stock));

        // Each pair is a popup button and the codes expected after it. Oversold: B-W-L has 1 in
        // stock and 4 locked, so available is −3. Below safety: A-R-M has 5 < 8 and C-B-F has 2 <
        // 5; A-R-S, with 10 ≥ 3, stays out.
        String[][] filters = {{"btn_oversold", "B-W-L"}, {"btn_safeqty", "A-R-M,C-B-F"}};
        for (String[] f : filters) {
            // Each round the quick-search button opens a popup again, and popup() returns the
            // newest one. The second filter's button therefore comes from the popup that the
            // second click opened.
            list.findViewById(R.id.layout_quicksearch).performClick();
            popup().getContentView().findViewById(f[0].equals("btn_oversold") ? R.id.btn_oversold : R.id.btn_safeqty).performClick();
            // f is a fresh variable each round, so the lambda compares against this round's
            // expected codes.
            await(() -> codes(lv).equals(f[1]));
        }
    }

    @Test
    public void W2_addressesOfABuyerAreListedAndOneIsAddedWithTheAreaPicker() throws Exception {
        // Two receivers of different buyers are seeded. Only the D1 one should appear, because the
        // list is opened with D1 under AddressListActivity.TAG.
        put("receiver", "key", "{key:'K1',drp_co_id:'D1',receiver_name:'王小明',receiver_mobile:'13800000001',receiver_state:'北京市',"
                + "receiver_city:'北京市',receiver_district:'朝阳区',receiver_address:'建国路1号',is_default:true}");
        put("receiver", "key", "{key:'K2',drp_co_id:'D2',receiver_name:'别家',receiver_mobile:'13800000002',receiver_address:'某处'}");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AddressListActivity.class).putExtra(AddressListActivity.TAG, "D1");
        AddressListActivity list = Robolectric.buildActivity(AddressListActivity.class, intent).setup().get();
        RecyclerView rv = list.findViewById(R.id.address_list_recycle);
        await(() -> rv.getAdapter().getItemCount() == 1);
        // The row joins province, city, district and street with no spaces between them.
        assertEquals(Arrays.asList("王小明", "13800000001", "北京市北京市朝阳区建国路1号"), texts(row(rv, 0), R.id.name_tv, R.id.phone_tv, R.id.address_tv));
        // The default badge shows because the seeded receiver has is_default set.
        assertEquals(View.VISIBLE, row(rv, 0).findViewById(R.id.default_tv).getVisibility());

        // The new-address button starts the form. Its intent is kept so the result can be
        // delivered against it later.
        list.findViewById(R.id.new_address).performClick();
        Intent add = shadowOf(list).getNextStartedActivity();
        ModifyAddressActivity form = Robolectric.buildActivity(ModifyAddressActivity.class, add).setup().get();
        ((EditText) form.findViewById(R.id.receiver_name)).setText("张三");
        ((EditText) form.findViewById(R.id.receiver_mobile)).setText("13900001111");
        ((EditText) form.findViewById(R.id.specialic_address)).setText("文三路8号");
        form.findViewById(R.id.address_area).performClick();
        // The same dialog list is clicked three times with different names, so it shows one level
        // at a time. Each name is looked up by position in the current contents, and position
        // throws if the name is absent.
        ListView areas = ShadowDialog.getLatestDialog().findViewById(R.id.address_selector_list);
        for (String name : new String[]{"浙江省", "杭州市", "西湖区"}) {
            areas.performItemClick(null, position(areas, name), 0);
        }
        // The form shows the chosen area with a space between the levels.
        assertEquals("浙江省 杭州市 西湖区", ((TextView) form.findViewById(R.id.address_area)).getText().toString());
        // Pauses 510 ms of wall-clock time, not looper time, before the save tap; the same pause
        // comes before the second paste in the parsing test.
        Thread.sleep(510);
        form.findViewById(R.id.right_title_text_view).performClick();
        // The form finishes once the server accepts the new address.
        await(form::isFinishing);

        // The test hands RESULT_OK to the list itself, and the list then reloads and should hold
        // two addresses for D1.
        shadowOf(list).receiveResult(add, android.app.Activity.RESULT_OK, null);
        await(() -> rv.getAdapter().getItemCount() == 2);
        // The new address is row 1, with its area and street joined without spaces.
        assertEquals(Arrays.asList("张三", "浙江省杭州市西湖区文三路8号"), texts(row(rv, 1), R.id.name_tv, R.id.address_tv));
    }

    /** Pasted text: name, mobile, province/city/district and street go to their fields; without a recognisable area the form asks for one and keeps what was typed. */
    @Test
    public void addressParsingFillsTheFormOrAsksForTheArea() throws Exception {
        // ADD and DROP_KEY open the form in add mode for buyer D1 without going through the list.
        Intent add = new Intent(RuntimeEnvironment.getApplication(), ModifyAddressActivity.class)
                .putExtra("ADD", true).putExtra("DROP_KEY", "D1").putExtra("mIsFromPayAdd", false);
        ModifyAddressActivity form = Robolectric.buildActivity(ModifyAddressActivity.class, add).setup().get();
        ((EditText) form.findViewById(R.id.intellic_address)).setText("收货人：李雷，13912345678，上海市浦东新区世纪大道100号");
        form.findViewById(R.id.confirm_intellic).performClick();
        // Parsing ends asynchronously; the street field filling in is the signal that it is done.
        await(() -> "世纪大道100号".equals(text(form, R.id.specialic_address)));
        // The area is shown as three space-separated levels; for this municipality the city
        // repeats the province name.
        assertEquals(Arrays.asList("李雷", "13912345678", "上海市 上海市 浦东新区"), Arrays.asList(text(form, R.id.receiver_name), text(form, R.id.receiver_mobile), text(form, R.id.address_area)));

        // Same wall-clock pause as before the save in the W2 test.
        Thread.sleep(510);
        ((EditText) form.findViewById(R.id.intellic_address)).setText("韩梅梅 文三路8号");
        form.findViewById(R.id.confirm_intellic).performClick();
        // Text with no recognisable province, city and district raises this toast.
        await(() -> "请输入正确的省市区地址".equals(ShadowToast.getTextOfLatestToast()));
        // Name and street come from the new text. The mobile from the earlier paste stays because
        // this text carries none.
        assertEquals(Arrays.asList("韩梅梅", "13912345678", "文三路8号"), Arrays.asList(text(form, R.id.receiver_name), text(form, R.id.receiver_mobile), text(form, R.id.specialic_address)));
    }

    @Test
    public void C7_pollFromTheStartStoresNewMessagesOfThisMonthForTheMessageCentreAndReArms() throws Exception {
        // Marks the user as logged in and stores the account's u_id in JustSP; the poll and the
        // message store both work for that user.
        JustSP sp = JustSP.getInstance();
        sp.updateLoginFlag();
        sp.updateUserInfo("13900000003", account.getString("u_id"), "星星服饰", "小李");
        // M1 and M2 are recent. M0 is forty days old and is expected to be left out, so only M1,M2
        // get stored.
        msg("M1", LocalDateTime.now().minusHours(1));
        LocalDateTime m2 = LocalDateTime.now().minusMinutes(1);
        msg("M2", m2);
        msg("M0", LocalDateTime.now().minusDays(40));

        // the app's set-up (here on accepting the agreement) starts the polling; no push is involved
        Robolectric.buildActivity(LaunchActivity.class).setup().get()
                .findViewById(R.id.permission_tip_view).findViewById(R.id.btn_commit).performClick();
        // Runs the service that the agreement step started, so the poll actually executes.
        TestStand.runStartedService(MessageLoadService.class);
        // stored() lists the gids oldest first, so this shows both which messages were kept and
        // their order.
        await(() -> stored().equals("M1,M2"));
        // The poll records the newest stored time as last-seen. Only the first 16 characters, down
        // to the minute, are compared.
        assertEquals(time(m2).substring(0, 16), sp.getMsgLastTime().substring(0, 16));
        MsgActivity centre = Robolectric.buildActivity(MsgActivity.class).setup().get();
        ListView lv = centre.findViewById(R.id.msg_list_view);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100)); // the list repaints 100 ms after loading
        // The centre lists newest first, so M2 is on top.
        assertEquals("消息M2", texts(lv.getAdapter().getView(0, null, lv), R.id.tv_msg_body).get(0));
        // the alarm the poll armed starts the next one through AlarmReceiver
        AlarmManager alarms = (AlarmManager) RuntimeEnvironment.getApplication().getSystemService(Context.ALARM_SERVICE);
        // Sending the armed alarm's PendingIntent and then idling the main looper lets
        // AlarmReceiver run; it should start the next poll.
        shadowOf(alarms).getNextScheduledAlarm().operation.send();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(MessageLoadService.class.getName(), shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService().getComponent().getClassName());

        msg("M3", LocalDateTime.now());
        // Calls MsgController.getMsg directly, as a poll does, to pick up M3.
        fetchMessages();
        assertEquals("M1,M2,M3", stored());
        // Nothing has been opened, so all three stored messages count as unread.
        assertEquals(3, MsgController.getLocalUnRedMsgCount(null));
    }

    @Test
    public void C7_aPollWhoseMessagesCannotBeSavedKeepsTheLastSeenTime() throws Exception {
        JustSP sp = JustSP.getInstance();
        sp.updateLoginFlag();
        sp.updateUserInfo("13900000003", account.getString("u_id"), "星星服饰", "小李");
        // The device's message table outlives a test, so it is emptied first.
        DbHelper.getDb().delete(Msg.class);
        msg("M1", LocalDateTime.now().minusHours(1));
        msg("M2", LocalDateTime.now().minusMinutes(1));
        // M1 is already on the device, saved for another user of the shop; this user has none yet
        Msg kept = new Msg();
        kept.setGid("M1");
        kept.setUid("another");
        kept.setTime(time(LocalDateTime.now().minusHours(1)));
        DbHelper.getDb().save(kept);
        // A last-seen time well before M1 and M2; the test asserts that neither poll path moves
        // it.
        sp.setMsgLastTime("2019-01-01 00:00:00.999");

        // The service is only created, not started. mSp is set and updateMessage is called through
        // reflection, which runs exactly one poll.
        MessageLoadService poll = Robolectric.buildService(MessageLoadService.class).create().get();
        poll.mSp = sp;
        ReflectionHelpers.callInstanceMethod(poll, "updateMessage");
        // Waits for the poll's HTTP call to leave OkHttp's dispatcher, then idles so its callbacks
        // run on the main looper.
        await(() -> OkNetCore.newInstance().getClient().dispatcher().runningCallsCount() == 0);
        TestStand.idle();
        assertEquals("2019-01-01 00:00:00.999", sp.getMsgLastTime());
        fetchMessages(); // the message centre's fetch
        // The message centre's fetch also leaves the last-seen time as it was.
        assertEquals("2019-01-01 00:00:00.999", sp.getMsgLastTime());
        // Empties the table again so later tests do not see these rows.
        DbHelper.getDb().delete(Msg.class);
    }

    @Test
    public void U2_picturesOpenAtTheGivenOneAndATapCloses() {
        // Three picture URLs, all served by the test server.
        ArrayList<String> urls = new ArrayList<>(Arrays.asList(stand.server.url() + "/p/1.jpg", stand.server.url() + "/p/2.jpg", stand.server.url() + "/p/3.jpg"));
        // index 2 asks the viewer to open at the third picture.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MuchPicsActivity.class).putExtra("urls", urls).putExtra("index", 2);
        MuchPicsActivity pics = Robolectric.buildActivity(MuchPicsActivity.class, intent).setup().visible().get();
        ViewPager pager = ((com.tortarel.JustErp.lib.style.view.xbanner.XBanner) pics.findViewById(R.id.banner)).getViewPager();
        assertEquals(3, pager.getAdapter().getCount());
        assertEquals(2, pager.getCurrentItem());
        // Measuring lets the ViewPager populate its pages; without it the pager has no page views
        // for findViewById to reach.
        pager.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        pager.layout(0, 0, 1080, 1920);
        // A tap on the shown picture closes the viewer.
        pager.findViewById(R.id.sku_img).performClick();
        assertTrue(pics.isFinishing());
    }

    @Test
    public void W1_warehousesAreListedCreatedWithAnSmsCodeEditedAndBoundToStaff() throws Exception {
        WarehouseListActivity list = Robolectric.buildActivity(WarehouseListActivity.class).setup().get();
        RecyclerView rv = list.findViewById(R.id.warehouse_list_recycle);
        // The account starts with a single warehouse, the main one.
        await(() -> rv.getAdapter().getItemCount() == 1);
        assertEquals("主仓", texts(row(rv, 0), R.id.name_tv).get(0));

        // On the list, right_group opens the add form.
        list.findViewById(R.id.right_group).performClick();
        Intent add = shadowOf(list).getNextStartedActivity();
        AddOrModifyWarehouseActivity form = Robolectric.buildActivity(AddOrModifyWarehouseActivity.class, add).setup().get();
        ((EditText) form.findViewById(R.id.warehouse_edit)).setText("二号仓");
        ((EditText) form.findViewById(R.id.input_phone_edit)).setText("13900002222");
        // btn_yzm asks the server for an SMS code. The test waits until the server has issued one,
        // then types it.
        form.findViewById(R.id.btn_yzm).performClick();
        await(() -> stand.server.codeFor("13900002222") != null);
        ((EditText) form.findViewById(R.id.validate_edit)).setText(stand.server.codeFor("13900002222"));
        // On the form, right_group saves. On success the form finishes with the "created" toast.
        form.findViewById(R.id.right_group).performClick();
        await(form::isFinishing);
        assertEquals("创建成功", ShadowToast.getTextOfLatestToast());

        // The form's own result intent goes back to the list, which reloads to two rows.
        shadowOf(list).receiveResult(add, android.app.Activity.RESULT_OK, shadowOf(form).getResultIntent());
        await(() -> rv.getAdapter().getItemCount() == 2);
        // Tapping row 1 opens the edit form for the new warehouse.
        row(rv, 1).findViewById(R.id.content_group).performClick();
        Intent edit = shadowOf(list).getNextStartedActivity();
        AddOrModifyWarehouseActivity modify = Robolectric.buildActivity(AddOrModifyWarehouseActivity.class, edit).setup().get();
        assertEquals(Arrays.asList("二号仓", "13900002222"), Arrays.asList(text(modify, R.id.warehouse_edit), text(modify, R.id.input_phone_edit)));
        // In edit mode the phone field is locked; only the name and contact can change.
        assertTrue(!modify.findViewById(R.id.input_phone_edit).isEnabled());
        ((EditText) modify.findViewById(R.id.warehouse_edit)).setText("南仓");
        ((EditText) modify.findViewById(R.id.receiver_name)).setText("老王");
        modify.findViewById(R.id.right_group).performClick();
        await(modify::isFinishing);
        shadowOf(list).receiveResult(edit, android.app.Activity.RESULT_OK, shadowOf(modify).getResultIntent());
        // Once the result arrives, row 1 shows the new name.
        await(() -> "南仓".equals(texts(row(rv, 1), R.id.name_tv).get(0)));
        row(rv, 1).findViewById(R.id.content_group).performClick();
        // Reopening the edit form shows that the name and the contact were both saved.
        AddOrModifyWarehouseActivity again = Robolectric.buildActivity(AddOrModifyWarehouseActivity.class, shadowOf(list).getNextStartedActivity()).setup().get();
        assertEquals(Arrays.asList("南仓", "老王"), Arrays.asList(text(again, R.id.warehouse_edit), text(again, R.id.receiver_name)));

        // staff binding (UserSetActivity passes the staff member's u_id): the main warehouse is bound, the new one is not;
        // without the paid edition the warehouse switch is off, so the bind request carries the user alone
        Intent bindIntent = new Intent(RuntimeEnvironment.getApplication(), BindWareHouseActivity.class).putExtra("u_id", account.getString("u_id"));
        // Binding works on the staff member's u_id, here the logged-in account's.
        BindWareHouseActivity bind = Robolectric.buildActivity(BindWareHouseActivity.class, bindIntent).setup().get();
        RecyclerView brv = bind.findViewById(R.id.warehouse_list_recycle);
        await(() -> brv.getAdapter().getItemCount() == 2);
        // The main warehouse, row 0, starts bound and the new one, row 1, does not.
        assertTrue(((android.widget.CompoundButton) row(brv, 0).findViewById(R.id.radio_check)).isChecked());
        assertTrue(!((android.widget.CompoundButton) row(brv, 1).findViewById(R.id.radio_check)).isChecked());
        // Tapping row 1 checks it before the bind is sent.
        row(brv, 1).findViewById(R.id.content_group).performClick();
        assertTrue(((android.widget.CompoundButton) row(brv, 1).findViewById(R.id.radio_check)).isChecked());
        // The bind request ends in the "done" toast, and the screen finishes.
        bind.findViewById(R.id.bind_btn).performClick();
        await(bind::isFinishing);
        assertEquals("操作成功", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void W3_aLogisticsCompanyIsAddedInThePickerAndPicked() {
        // Seeds one company, so the picker starts with a single row.
        put("logistics", "name", "{name:'顺丰速运'}");
        // logistics() loads the list the same way billing does and blocks until it is in.
        List<LogisticsCompanyModel> companies = logistics();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        LogisticCompanySelector selector = new LogisticCompanySelector(main, companies, "");
        // A one-slot array, because the listener lambda cannot assign a local variable.
        Object[] picked = new Object[1];
        selector.setOnBottomDialogClickListener(o -> picked[0] = o);
        selector.showDialog();
        android.app.Dialog dialog = ShadowDialog.getLatestDialog();
        RecyclerView rv = dialog.findViewById(R.id.logistic_list_recycle);
        assertEquals(1, rv.getAdapter().getItemCount());

        // btn_add opens a second dialog with a text field for the new name.
        dialog.findViewById(R.id.btn_add).performClick();
        android.app.Dialog input = ShadowDialog.getLatestDialog();
        ((EditText) input.findViewById(R.id.ed_input)).setText("德邦物流");
        input.findViewById(R.id.btn_sure).performClick();
        // The picker's list grows only after the server accepts the new company.
        await(() -> rv.getAdapter().getItemCount() == 2);
        assertEquals("添加成功", ShadowToast.getTextOfLatestToast());
        // Picking row 1 hands its model to the listener and marks it selected, clearing the other
        // entry.
        row(rv, 1).findViewById(R.id.content_group).performClick();
        assertEquals("德邦物流", ((LogisticsCompanyModel) picked[0]).value);
        assertTrue(companies.get(1).isSelect && !companies.get(0).isSelect);
        // Reloading from the server shows both companies, in the order they were added.
        assertEquals(Arrays.asList("顺丰速运", "德邦物流"), names(logistics()));
    }

    @Test
    public void M2_messageCentreListsStoredMessagesOpensATextOneAndRefreshesOnPush() throws Exception {
        JustSP sp = JustSP.getInstance();
        sp.updateLoginFlag();
        sp.updateUserInfo("13900000003", account.getString("u_id"), "星星服饰", "小李");
        DbHelper.getDb().delete(Msg.class); // the device's message table outlives a test
        msg("M1", LocalDateTime.now().minusHours(1));
        msg("M2", LocalDateTime.now().minusMinutes(1));
        // Stores M1 and M2 on the device before the centre opens, since the centre reads from
        // local storage.
        fetchMessages();
        MsgActivity centre = Robolectric.buildActivity(MsgActivity.class).setup().get();
        ListView lv = centre.findViewById(R.id.msg_list_view);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100)); // the list repaints 100 ms after loading
        assertEquals(2, lv.getAdapter().getCount());
        assertEquals("未读2条", text(centre, R.id.tv_unread));
        assertEquals("消息M2", texts(lv.getAdapter().getView(0, null, lv), R.id.tv_msg_body).get(0));

        // Opening the newest message starts MessageTextActivity with the body under "txt" and
        // brings unread down from 2 to 1.
        lv.performItemClick(lv.getAdapter().getView(0, null, lv), 0, 0);
        Intent open = shadowOf(centre).getNextStartedActivity();
        assertEquals(MessageTextActivity.class.getName(), open.getComponent().getClassName());
        assertEquals("消息M2", open.getStringExtra("txt"));
        assertEquals("未读1条", text(centre, R.id.tv_unread));

        msg("M3", LocalDateTime.now());
        fetchMessages();
        // An empty CustomMessage through the push receiver makes the open centre reload. The idle
        // lets its delayed repaint run.
        new MJPushReceiver().onMessage(RuntimeEnvironment.getApplication(), new CustomMessage());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertEquals(3, lv.getAdapter().getCount());
        // M3 is new and M2 has been read, so 2 of the 3 rows are unread.
        assertEquals("未读2条", text(centre, R.id.tv_unread));
        // Leaves the shared table empty for later tests.
        DbHelper.getDb().delete(Msg.class);
    }

    @Test
    public void C7_anOpenedPushNotificationOpensItsPage() {
        NotificationMessage customer = new NotificationMessage();
        // Type 4 with an fid is expected to open the customer detail page for that fid.
        customer.notificationExtras = "{\"type\":4,\"fid\":\"F9\"}";
        new MJPushReceiver().onNotifyMessageOpened(RuntimeEnvironment.getApplication(), customer);
        Intent page = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(JstWebViewActivity.class.getName(), page.getComponent().getClassName());
        // The page URL is built on the server's base URL and carries fid F9 as id.
        assertEquals(stand.server.url() + "/jht/h5/customer/detail.html?id=F9&color=ffffff", page.getStringExtra("url"));

        // A notification with no extras falls back to the message centre.
        new MJPushReceiver().onNotifyMessageOpened(RuntimeEnvironment.getApplication(), new NotificationMessage());
        assertEquals(MsgActivity.class.getName(), shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void U1_h5CommandsChangeSettingsOrOpenTheirScreens() {
        // paramdata is itself a JSON string inside json, so its quotes are escaped twice in Java.
        Intent policy = new Intent(RuntimeEnvironment.getApplication(), EmptyActivity.class).putExtra("type", "jht://updatepolicy")
                .putExtra("json", "{\"paramdata\":\"{\\\"enable_order_date\\\":true}\"}");
        EmptyActivity a = Robolectric.buildActivity(EmptyActivity.class, policy).setup().get();
        // The flag lands in the BillingDataManager singleton, and the command screen finishes at
        // once.
        assertTrue(BillingDataManager.getInstance().getEnableOrderDate());
        assertTrue(a.isFinishing());

        Intent balance = new Intent(RuntimeEnvironment.getApplication(), EmptyActivity.class).putExtra("type", "jht://customer/balancedetail")
                .putExtra("json", "{\"drp_co_id\":\"D7\"}");
        EmptyActivity b = Robolectric.buildActivity(EmptyActivity.class, balance).setup().get();
        Intent open = shadowOf(b).getNextStartedActivity();
        assertEquals(BalanceChangeListActivity.class.getName(), open.getComponent().getClassName());
        assertEquals("D7", open.getStringExtra("drp_co_id"));
        assertTrue(b.isFinishing());

        // an order's payment receipt is fetched as a picture and handed to WeChat (not installed here)
        PurchaseMethods.put(stand.server, account, "order", "o_id", JSON.parseObject("{o_id:'1001',drp_co_name:'张三',amount:'300.00',paid_amount:'100.00',wait_pay_amount:'200.00',"
                + "pays:[{payment:'现金',amount:'100.00',pay_date:'2026-01-05 10:00:00'}]}"));
        Intent receipt = new Intent(RuntimeEnvironment.getApplication(), EmptyActivity.class).putExtra("type", "jht://operating")
                .putExtra("json", "{\"type\":\"Share-SaleOrder-Receipt\",\"o_id\":\"1001\"}");
        Robolectric.buildActivity(EmptyActivity.class, receipt).setup();
        // The toast is awaited because the receipt is fetched before the share is attempted, and
        // WeChat is not present here.
        await(() -> "您还未安装微信客户端".equals(ShadowToast.getTextOfLatestToast()));
    }

    /** A web page's barcode print command without goods (no datas) leaves the screen standing, with nothing to print. */
    @Test
    public void U1_aBarcodePrintWithoutGoodsDoesNotCrash() {
        // PrintBarcode with no datas field at all.
        Intent print = new Intent(RuntimeEnvironment.getApplication(), EmptyActivity.class).putExtra("type", "jht://operating")
                .putExtra("json", "{\"type\":\"PrintBarcode\"}");
        EmptyActivity a = Robolectric.buildActivity(EmptyActivity.class, print).setup().get();
        // The screen must survive setup.
        assertTrue(!a.isDestroyed());
    }

    @Test
    public void U3_aFailedWeChatPaymentIsReportedAndTheScreenCloses() {
        List<Object> events = new ArrayList<>();
        // Subscribes before the payment screen exists, so no PayCallbackEvent posted by it is
        // missed.
        RxBus.get().toObservable(PayCallbackEvent.class).subscribe(events::add);
        WXPayEntryActivity pay = Robolectric.buildActivity(WXPayEntryActivity.class, new Intent(RuntimeEnvironment.getApplication(), WXPayEntryActivity.class)).setup().get();
        PayResp resp = new PayResp();
        // The test uses −1 as the failed payment result.
        resp.errCode = -1;
        pay.onResp(resp);
        assertEquals("支付失败", ShadowToast.getTextOfLatestToast());
        assertTrue(pay.isFinishing());
        // A failed payment posts exactly one event.
        assertEquals(1, events.size());
    }

    @Test
    public void U4_aDiscountOverSkusOfDifferentPricesGivesEachItsOwnPrice() {
        // Two skus at 100 and 200, so the dialog shows a price range.
        ArrayList<ColorSkusModel> colors = colors("100", "200");
        Object[] got = new Object[2];
        // The listener gets the new price text and a map of new prices keyed by colour, then by
        // sku.
        DFModifyPrice df = DFModifyPrice.newInstance(colors, (modify, price, map) -> {
            got[0] = price;
            got[1] = map;
        });
        EditText[] f = show(df);
        assertEquals("100-200", text(df.getView(), R.id.price_tv));
        // Discount starts at 10 and the new price at the full range, so 10 means no change.
        assertEquals(Arrays.asList("10", "100-200"), Arrays.asList(f[0].getText().toString(), f[1].getText().toString()));
        // Focus marks the discount as the field being edited, so typing there recomputes the
        // price; the limits test focuses new_price_et to go the other way.
        f[0].requestFocus();
        f[0].setText("8");
        // Discount 8 gives 100 × 8 / 10 = 80 and 200 × 8 / 10 = 160.
        assertEquals("80-160", f[1].getText().toString());
        df.getView().findViewById(R.id.ensure_tv).performClick();
        await(() -> got[0] != null);
        assertEquals("80-160", got[0]);
        java.util.Map<?, ?> red = (java.util.Map<?, ?>) ((java.util.Map<?, ?>) got[1]).get("红");
        // Each sku gets its own price inside colour 红: R-S becomes 80 and R-M 160.
        assertEquals(Arrays.asList("80", "160"), Arrays.asList(red.get("R-S"), red.get("R-M")));
    }

    /** U4's limits: no price permission, no dialog; a zero original price locks the discount; one dot, two decimals for a price, one for a discount; caps 9999999.99 and 99999.9. */
    @Test
    public void priceChangeLimits() {
        // Without sale-price permission, newInstance returns null and shows the toast. The flag is
        // restored next so the rest of the test can open dialogs.
        BillingDataManager.getInstance().showSalePrice = false;
        assertEquals(null, DFModifyPrice.newInstance(colors("100", "200"), (m, p, map) -> { }));
        assertEquals("您没有查看销售价的权限，可以联系管理员开通", ShadowToast.getTextOfLatestToast());
        BillingDataManager.getInstance().showSalePrice = true;

        // With an original price of 0, the discount shows "-" and is disabled, since no ratio
        // exists.
        DFModifyPrice zero = DFModifyPrice.newInstance(colors("0", "50"), (m, p, map) -> { });
        EditText[] z = show(zero);
        assertEquals("-", z[0].getText().toString());
        assertTrue(!z[0].isEnabled());
        zero.dismiss();

        // Both skus at 100, so a single price drives the ratio.
        DFModifyPrice df = DFModifyPrice.newInstance(colors("100", "100"), (m, p, map) -> { });
        EditText[] f = show(df);
        f[1].requestFocus();
        f[1].setText("12.5");
        // New price 12.5 on 100 gives discount 12.5 / 100 × 10 = 1.25.
        assertEquals("1.25", f[0].getText().toString());
        // A second dot is refused, and the field keeps 12.5.
        f[1].setText("12.5.");
        assertEquals("12.5", f[1].getText().toString());
        // Text with more than two decimals is refused as a whole, so the field stays 12.5 and does
        // not become 12.55.
        f[1].setText("12.555");
        assertEquals("12.5", f[1].getText().toString());
        f[1].setText("123456789");
        // A value above the price cap becomes the cap, 9999999.99.
        assertEquals("9999999.99", f[1].getText().toString());
        f[0].requestFocus();
        f[0].setText("1.2");
        // Discount 1.2 on 100 gives 100 × 1.2 / 10 = 12.
        assertEquals("12", f[1].getText().toString());
        f[0].setText("1.25");
        // A discount allows one decimal, so 1.25 is refused and 1.2 stays.
        assertEquals("1.2", f[0].getText().toString());
        f[0].setText("123456");
        // A discount above the cap becomes 99999.9.
        assertEquals("99999.9", f[0].getText().toString());
    }

    /** The newest version in the data file (3.2.0) is offered to the app as built (3.1.1), and 确定 downloads its file; an app at the newest is offered nothing. */
    @Test
    public void U5_updateOffersTheNewerVersionAndDownloadsItsFile() throws Exception {
        // With the URL_W setting present, the update row is expected to show.
        JustSP.getInstance().addJustSetting("URL_W", "w");
        BasicSettingActivity settings = Robolectric.buildActivity(BasicSettingActivity.class).setup().get();
        View update = settings.findViewById(R.id.layout_update);
        assertEquals(View.VISIBLE, update.getVisibility());
        // The installed package info is changed in place, so the app reports whatever version the
        // test sets.
        android.content.pm.PackageInfo app = shadowOf(settings.getPackageManager()).getInternalMutablePackageInfo(settings.getPackageName());
        app.versionName = "3.2.0";
        // At the newest version, a loading dialog shows and then hides, and no offer dialog
        // follows.
        update.performClick();
        android.app.Dialog loading = ShadowDialog.getLatestDialog();
        assertTrue(loading.isShowing());
        await(() -> !loading.isShowing());
        assertTrue(ShadowDialog.getLatestDialog() == loading);

        // At an older version, the check should open an offer dialog.
        app.versionName = "3.1.1";
        update.performClick();
        await(() -> ShadowDialog.getLatestDialog().isShowing() && ShadowDialog.getLatestDialog().findViewById(R.id.tv_content) != null);
        android.app.Dialog offer = ShadowDialog.getLatestDialog();
        // The offer lists the newest version and its notes from the data file.
        assertEquals("最新版本 3.2.0\n1. 新增库存预警\n2. 修复已知问题\n开始下载", ((TextView) offer.findViewById(R.id.tv_content)).getText().toString());
        // Robolectric binds no service by itself: bind FileDownloader's service as Android would, once the manifest declares it
        Intent bind = new Intent(settings, FileDownloadService.SeparateProcessService.class);
        // resolveService reads the manifest, so this works only while the manifest declares the
        // service.
        android.content.pm.ServiceInfo declared = settings.getPackageManager().resolveService(bind, 0).serviceInfo;
        // With the component registered, Robolectric hands back the real service's binder when the
        // downloader binds.
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindServiceForIntent(bind, new android.content.ComponentName(declared.packageName, declared.name),
                Robolectric.buildService(FileDownloadService.SeparateProcessService.class, bind).create().get().onBind(bind));
        offer.findViewById(R.id.btn_sure).performClick();
        Intent[] install = new Intent[1];
        // Each poll idles the looper so the download callbacks run, and the loop stops once an
        // activity has been started.
        await(() -> { TestStand.idle(); return (install[0] = shadowOf(settings).getNextStartedActivity()) != null; });
        // The started activity is an install request for an APK.
        assertEquals("application/vnd.android.package-archive", install[0].getType());
        java.io.File file = new java.io.File(android.os.Environment.getExternalStorageDirectory(), "聚货通内侧版.apk");
        // The downloaded file on external storage holds the server's data, including versionName
        // 3.2.0.
        assertTrue(new String(java.nio.file.Files.readAllBytes(file.toPath()), java.nio.charset.StandardCharsets.UTF_8).contains("\"versionName\":\"3.2.0\""));
    }

    @Test
    public void L7_aDeepLinkStoresTheAccountAndOpensLogin() {
        // a link tapped in a browser reaches the app's start screen
        Intent link = new Intent(Intent.ACTION_VIEW, android.net.Uri.parse("jht://start?uname=13900000003&upwd=Abc12345")).addCategory(Intent.CATEGORY_BROWSABLE);
        // Resolves through the manifest's intent filters, so this checks that the link actually
        // reaches the start screen.
        android.content.pm.ActivityInfo found = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(link, 0).activityInfo;
        assertEquals(WebStartActivity.class.getName(), found.name);
        // setClassName pins the intent to the resolved activity, keeping the data and category of
        // the link.
        WebStartActivity start = Robolectric.buildActivity(WebStartActivity.class, link.setClassName(found.packageName, found.name)).setup().get();
        // The link's uname and upwd land in JustSP as UNAME and UPWD.
        assertEquals(Arrays.asList("13900000003", "Abc12345"), Arrays.asList(JustSP.getInstance().getJustSetting("UNAME"), JustSP.getInstance().getJustSetting("UPWD")));
        assertEquals(LoginActivity.class.getName(), shadowOf(start).getNextStartedActivity().getComponent().getClassName());
        assertTrue(start.isFinishing());
    }

    // ---- helpers ----

    /** The shop's logistics companies as the billing screen loads them (GetJhtLogistics). */
    private static List<LogisticsCompanyModel> logistics() {
        // Blocks on an asynchronous request by setting a flag that await watches.
        List<LogisticsCompanyModel> out = new ArrayList<>();
        boolean[] loaded = new boolean[1];
        RequestManager.getJhtLogistics(new RequestCallBack<ArrayList<String>>() {
            @Override
            public void onSuccess(ArrayList<String> names, String msg) {
                for (String n : names) {
                    LogisticsCompanyModel m = new LogisticsCompanyModel();
                    // text and value both hold the company name.
                    m.text = n;
                    m.value = n;
                    out.add(m);
                }
                loaded[0] = true;
            }

            @Override
            public void onFailure(int code, String msg) {
                // The flag is also set on failure, so await ends and an empty list is returned
                // rather than hanging.
                loaded[0] = true;
            }
        });
        await(() -> loaded[0]);
        return out;
    }

    /**
     * Returns each company's value, in list order.
     */
    private static List<String> names(List<LogisticsCompanyModel> companies) {
        List<String> out = new ArrayList<>();
        for (LogisticsCompanyModel m : companies) out.add(m.value);
        return out;
    }

    /** Stores the server's new messages on the device (MsgController.getMsg, as the poll does). */
    private static void fetchMessages() {
        // Both callbacks set the flag, so the helper returns whether the fetch succeeds or fails.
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
    }

    /** One colour "红" with skus R-S and R-M at the given original (drp) prices, as billing hands them to the price dialog (sale order). */
    private static ArrayList<ColorSkusModel> colors(String priceS, String priceM) {
        // Sets the order type on the shared BillingDataManager as a side effect, and it stays set
        // for later code in the same test.
        BillingDataManager.getInstance().orderType = OrderType.SALE_ORDER;
        ColorSkusModel red = new ColorSkusModel();
        red.color = "红";
        red.skus = new ArrayList<>();
        String[][] skus = {{"R-S", priceS}, {"R-M", priceM}};
        for (String[] k : skus) {
            SkuCheckModel sku = new SkuCheckModel();
            sku.sku_id = k[0];
            sku.drp_price = k[1];
            // drp and sale price are set equal, so either one can serve as the original price.
            sku.sale_price = k[1];
            red.skus.add(sku);
        }
        return new ArrayList<>(Arrays.asList(red));
    }

    /** Shows the price dialog over an activity and answers its discount and new-price fields once filled. */
    private static EditText[] show(DFModifyPrice df) {
        // DFModifyPrice is shown as a dialog fragment, so it needs a FragmentActivity host.
        androidx.fragment.app.FragmentActivity host = Robolectric.buildActivity(androidx.fragment.app.FragmentActivity.class).setup().get();
        df.show(host.getSupportFragmentManager(), "price");
        // Waits until the view exists and price_tv has text, which shows the dialog has filled its
        // fields.
        await(() -> df.getView() != null && !((TextView) df.getView().findViewById(R.id.price_tv)).getText().toString().isEmpty());
        // Index 0 is the discount field and index 1 the new price, as the price tests expect.
        return new EditText[]{df.getView().findViewById(R.id.discount_et), df.getView().findViewById(R.id.new_price_et)};
    }

    private void put(String table, String idField, String json) {
        // Files the parsed row in the given server table under this account, keyed by idField.
        PurchaseMethods.put(stand.server, account, table, idField, JSON.parseObject(json));
    }

    /** Style A (two skus), B (oversold) and C (below its safety level). */
    private void goods() {
        // Style A: both skus cost 20. A-R-S has 10 in stock with locks, transit and safety 3;
        // A-R-M has 5 with safety 8.
        put("item", "i_id", "{i_id:'A',name:'连衣裙',skus:[{sku_id:'A-R-S',properties_value:'红;S',cost_price:'20',qty:10,order_lock:2,purchase_qty:4,min_qty:3},"
                + "{sku_id:'A-R-M',properties_value:'红;M',cost_price:'20',qty:5,min_qty:8}]}");
        // B-W-L has 4 locked against 1 in stock, so it is oversold.
        put("item", "i_id", "{i_id:'B',name:'衬衫',skus:[{sku_id:'B-W-L',properties_value:'白;L',cost_price:'10',qty:1,order_lock:4}]}");
        // C-B-F has 2 in stock against a safety level of 5.
        put("item", "i_id", "{i_id:'C',name:'外套',skus:[{sku_id:'C-B-F',properties_value:'黑;均码',cost_price:'50',qty:2,min_qty:5}]}");
    }

    private void msg(String gid, LocalDateTime t) {
        // The body is "消息" plus the gid, which is what the centre's rows are checked for.
        put("msg", "gid", "{gid:'" + gid + "',time:'" + time(t) + "',type:'text',body:'消息" + gid + "'}");
    }

    private static String time(LocalDateTime t) {
        // Millisecond format, the same shape as the last-seen time that the C7 tests compare.
        return t.format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss.SSS"));
    }

    /** The gids of the messages stored on the device, by time. */
    private static String stored() {
        try {
            // Ordered by time, so the gids come out oldest first.
            List<Msg> all = DbHelper.getDb().selector(Msg.class).orderBy("time").findAll();
            List<String> ids = new ArrayList<>();
            if (all != null) for (Msg m : all) ids.add(m.getGid());
            return String.join(",", ids);
        } catch (Exception e) {
            // Returns the exception's text instead of throwing, so an await comparing against gids
            // stays false rather than breaking the predicate.
            return e.toString();
        }
    }

    /** A stock list's rows, without its footer. */
    private static ListAdapter rows(ListView lv) {
        ListAdapter a = lv.getAdapter();
        // Stock lists wrap their adapter once a footer is added; counting the wrapped one excludes
        // the footer.
        return a instanceof HeaderViewListAdapter ? ((HeaderViewListAdapter) a).getWrappedAdapter() : a;
    }

    private static String codes(ListView lv) {
        List<String> out = new ArrayList<>();
        // Joins every row's code in list order for comparison with the expected filter result.
        for (int i = 0; i < rows(lv).getCount(); i++) out.add(texts(rows(lv).getView(i, null, lv), R.id.tv_code).get(0));
        return String.join(",", out);
    }

    private static int position(ListView lv, String name) {
        for (int i = 0; i < lv.getAdapter().getCount(); i++) {
            // Matches on tv_address_name in the area list's current rows.
            if (texts(lv.getAdapter().getView(i, null, lv), R.id.tv_address_name).get(0).equals(name)) return i;
        }
        // Fails the test with the missing name instead of clicking a wrong position.
        throw new AssertionError("no " + name);
    }

    private static List<String> texts(View root, int... ids) {
        List<String> out = new ArrayList<>();
        // Each id must name a TextView under root; a missing id makes findViewById return null,
        // and the call then throws.
        for (int id : ids) out.add(((TextView) root.findViewById(id)).getText().toString());
        return out;
    }

    private static PopupWindow popup() {
        // Returns the popup window most recently shown in the application.
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }

    /** A first stock page of exactly pageSize (20) styles is not the end: pulling up at its bottom loads the 21st. */
    @Test
    public void K1_aFullFirstPageOfStockStillLoadsTheNextPage() {
        // i runs from 10 to 30, giving 21 styles, S10 to S30, one sku each.
        for (int i = 10; i < 31; i++) {
            put("item", "i_id", "{i_id:'S" + i + "',name:'款" + i + "',skus:[{sku_id:'S" + i + "-1',properties_value:'红;S',cost_price:'10',qty:1}]}");
        }
        StockListNewActivity list = Robolectric.buildActivity(StockListNewActivity.class).setup().get();
        ListView lv = list.findViewById(R.id.listview);
        // The first page holds 20 styles, exactly the page size.
        await(() -> rows(lv).getCount() == 20);
        // Scrolls to the end so the refresh view treats the drag as a pull-up at the bottom.
        lv.setSelection(rows(lv).getCount());
        TestStand.idle();
        View refresh = list.findViewById(R.id.refresh_view);
        long t = android.os.SystemClock.uptimeMillis();
        // The finger moves up from y 400 to 100 in 20-pixel steps, 15 moves at event times 20 to
        // 300 ms, and lifts at 400 ms.
        refresh.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 400, 0));
        for (int y = 380; y >= 100; y -= 20) {
            refresh.dispatchTouchEvent(MotionEvent.obtain(t, t + 400 - y, MotionEvent.ACTION_MOVE, 10, y, 0));
        }
        refresh.dispatchTouchEvent(MotionEvent.obtain(t, t + 400, MotionEvent.ACTION_UP, 10, 100, 0));
        // The drag loads the second page, which holds the 21st style.
        await(() -> rows(lv).getCount() == 21);
    }
}
