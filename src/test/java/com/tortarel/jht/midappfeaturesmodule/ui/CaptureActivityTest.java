/*
 * Checks how CaptureActivity acts on a scanned code, which the test places in the launching intent
 * under KEY_CODE, and what result the activity returns. A scan requested by a web page goes back
 * to that page as a JavaScript call. A supplier binding code links two shops on the test server. A
 * /Jht/ order link on the server's own host returns result 9998 with the order id, while other
 * links and plain text return result 100 with a URL. Camera permission is granted before each
 * test.
 */
package com.tortarel.jht.midappfeaturesmodule.ui;

import static com.tortarel.juhuotong.TestStand.await;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.tortarel.JustErp.app.webinfo.JstWebViewActivity;
import com.tortarel.JustErp.app.webinfo.R;
import com.tortarel.JustErp.app.webinfo.WebInterface;
import com.tortarel.juhuotong.TestStand;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import server.CheckoutMethods;
import server.PurchaseMethods;

/** C3: scanning a code with CaptureActivity (the scanner stand-in takes the code from the intent). */
@RunWith(RobolectricTestRunner.class)
public class CaptureActivityTest {

    @Rule
    public TestStand stand = new TestStand();

    @Before
    public void cameraAllowed() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
    }

    /**
     * Adds the code to the intent and runs the activity through setup, so simple results are
     * already set when the shadow is returned. The binding and order cases wait on the network, so
     * they await their results instead.
     */
    private static ShadowActivity scan(Intent intent, String code) {
        intent.putExtra(com.king.zxing.CaptureActivity.KEY_CODE, code);
        return shadowOf(Robolectric.buildActivity(CaptureActivity.class, intent).setup().get());
    }

    @Test
    public void C3_codeScannedForAPageGoesBackToThePage() {
        Intent open = new Intent(RuntimeEnvironment.getApplication(), JstWebViewActivity.class);
        open.putExtra("url", "/mobile/h5/stock.aspx");
        JstWebViewActivity page = Robolectric.buildActivity(JstWebViewActivity.class, open).setup().get();
        // The page's WebView is the first child of the web view layout, and its JavaScript bridge
        // is the object registered under the name android.
        WebView web = (WebView) ((ViewGroup) page.findViewById(R.id.web_view_layout)).getChildAt(0);
        WebInterface bridge = (WebInterface) shadowOf(web).getJavascriptInterface("android");

        // Asking the bridge for a scan must start CaptureActivity for a result. The callback name
        // in the JSON is the function the page is later called with.
        bridge.openDataGet("jht://scan", "cb", "{\"type\":\"stockreport\",\"callback\":\"onScan\"}", "");
        shadowOf(Looper.getMainLooper()).idle();
        ShadowActivity.IntentForResult asked = shadowOf(page).getNextStartedActivityForResult();
        assertEquals(CaptureActivity.class.getName(), asked.intent.getComponent().getClassName());

        ShadowActivity scanner = scan(asked.intent, "6901234567892");
        // Result code 101 marks a scan made for a page. Feeding that result back makes the page
        // load a javascript: URL that calls onScan with the code as a quoted string.
        assertEquals(101, scanner.getResultCode());
        shadowOf(page).receiveResult(asked.intent, scanner.getResultCode(), scanner.getResultIntent());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("javascript:onScan(\"6901234567892\");", shadowOf(web).getLastLoadedUrl());
    }

    /** A supplier's binding code makes the two shops supplier and buyer; a /Jht/ link to an order hands the order to the main screen. */
    @Test
    public void C3_supplierCodeBindsTheShopsAndAJhtLinkNamesItsOrder() {
        // Two accounts with different company names are created. The binding code carries the
        // supplier's company id, and afterwards each side's rows on the server must name the other
        // company.
        JSONObject me = stand.server.addAccount(JSON.parseObject("{login_id:'13900000041',password:'Abc12345',co_name:'星星服饰'}"));
        JSONObject supplier = stand.server.addAccount(JSON.parseObject("{login_id:'13900000042',password:'Abc12345',co_name:'华强服装'}"));
        stand.login("13900000041", "Abc12345");
        scan(new Intent(RuntimeEnvironment.getApplication(), CaptureActivity.class),
                "{\"type\":\"partner\",\"sub_type\":\"supplier\",\"supplier_co_id\":\"" + supplier.getString("co_id") + "\"}");
        await(() -> "绑定供分销关系成功".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("华强服装", CheckoutMethods.rows(stand.server, me, "supplier").get(supplier.getString("co_id")).getString("name"));
        assertEquals("星星服饰", CheckoutMethods.rows(stand.server, supplier, "partner_a").get(me.getString("co_id")).getString("name"));

        // The order is stored for the scanning account before its link is scanned. Result 9998
        // must carry the order id back under scanOrderId.
        PurchaseMethods.put(stand.server, me, "order", "o_id", JSON.parseObject("{o_id:'1001',status:'WaitConfirm'}"));
        ShadowActivity link = scan(new Intent(RuntimeEnvironment.getApplication(), CaptureActivity.class), stand.server.url() + "/Jht/share/order.aspx?o_id=1001");
        await(() -> link.getResultCode() == 9998);
        assertEquals("1001", link.getResultIntent().getStringExtra("scanOrderId"));
    }

    @Test
    public void C3_aJhtLinkOfAnotherSiteIsHandedOnAsALink() {
        // The same /Jht/ path on another host is not treated as an order. It comes back as result
        // 100 with the scanned text unchanged in the url extra.
        ShadowActivity link = scan(new Intent(RuntimeEnvironment.getApplication(), CaptureActivity.class), "https://shop.example/Jht/share/order.aspx?o_id=1001");
        assertEquals(100, link.getResultCode());
        assertEquals("https://shop.example/Jht/share/order.aspx?o_id=1001", link.getResultIntent().getStringExtra("url"));
    }

    @Test
    public void C3_plainCodeBecomesAnOrderSearch() {
        // Text that is not a link becomes an order-list search on the server. It is
        // percent-encoded, so the space in SO 1001 becomes %20 in the query.
        ShadowActivity scanner = scan(new Intent(RuntimeEnvironment.getApplication(), CaptureActivity.class), "SO 1001");
        assertEquals(100, scanner.getResultCode());
        assertEquals(stand.server.url() + "/mobile/h5/erp/order/list.aspx?search=SO%201001", scanner.getResultIntent().getStringExtra("url"));
    }
}
