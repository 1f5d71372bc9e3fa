package com.tortarel.JustErp.app.webinfo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.king.zxing.ViewfinderView;
import com.tortarel.JustErp.lib.logic.model.TaskPrint;
import com.tortarel.JustErp.lib.logic.service.ServicesPrint;
import com.tortarel.jht.midappfeaturesmodule.ui.CaptureActivity;
import com.tortarel.juhuotong.TestStand;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowWebView;

import server.CheckoutMethods;

/** C2: an H5 page's JS bridge ("android") reaching the app, in JstWebViewActivity and the X5 page. */
@RunWith(RobolectricTestRunner.class)
public class JstWebViewActivityTest {

    @Rule
    public TestStand stand = new TestStand();

    /** The page's (system) WebView; the X5 view wraps one. */
    private static WebView webView(View v) {
        if (v instanceof WebView) return (WebView) v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                WebView w = webView(((ViewGroup) v).getChildAt(i));
                if (w != null) return w;
            }
        }
        return null;
    }

    /** Opens the page as the app's callers do (url and title extras). */
    private static <A extends Activity> A open(Class<A> page) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), page);
        intent.putExtra("url", "/mobile/h5/erp.aspx");
        intent.putExtra("title", "首页");
        return Robolectric.buildActivity(page, intent).setup().get();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void C2_bridgeCommandsReachTheAppAndItsAnswersReachThePage() {
        JstWebViewActivity page = open(JstWebViewActivity.class);
        ShadowWebView web = shadowOf(webView(page.getWindow().getDecorView()));
        WebInterface bridge = (WebInterface) web.getJavascriptInterface("android");

        bridge._do("title", "cb", "订单列表", "", "");
        idle();
        assertEquals("订单列表", ((TextView) page.findViewById(R.id.title)).getText().toString());

        bridge.mapSet("drp", "{\"id\":7}");
        bridge._do("get", "cb", "drp", "", "");
        idle();
        assertEquals("javascript:app.callback('cb', {\"id\":7});", web.getLastLoadedUrl());

        ServicesPrint.taskPrint.clear();
        bridge._do("print", "cb", "192.168.001.20:9100", "^XA^FDHello^XZ", "");
        idle();
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(ServicesPrint.class.getName(), started.getComponent().getClassName());
        TaskPrint task = ServicesPrint.taskPrint.get(0);
        assertEquals("192.168.1.20:9100 ^XA^FDHello^XZ", task.ip + ":" + task.port + " " + task.printCode);
        assertEquals("javascript:app.callback('cb', {err_code:0,err_message:\"发送成功！\"});", web.getLastLoadedUrl());

        bridge._do("scan", "cb", "", "", "");
        assertEquals("javascript:app.callback('cb', {err_code:0,err_message:\"\",value:\"6901234567892\"});", scan(page, "6901234567892"));

        // location: AMap's client answers; the user allows location in the phone's settings, which offer what the app declares
        for (String p : declared()) if (p.endsWith("_LOCATION")) shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(p);
        bridge._do("location", "cb", "", "", "");
        TestStand.await(() -> { TestStand.idle(); return web.getLastLoadedUrl().startsWith("javascript:app.callback('cb', {err_code:401"); });
        Intent aps = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals("com.amap.api.location.APSService", page.getPackageManager().resolveService(aps, 0).serviceInfo.name);
        // the test device has no GPS fix, cell or Wi-Fi: AMap's own answer, code 13 (network location failed)
        assertTrue(web.getLastLoadedUrl(), web.getLastLoadedUrl().startsWith("javascript:app.callback('cb', {err_code:401, err_message:'13网络定位失败"));
    }

    /** C2: a plain text the page stored with "set" reaches its "get" callback as a JS string. */
    @Test
    public void C2_aPlainTextStoredBySetIsReadBackByGet() {
        JstWebViewActivity page = open(JstWebViewActivity.class);
        ShadowWebView web = shadowOf(webView(page.getWindow().getDecorView()));
        WebInterface bridge = (WebInterface) web.getJavascriptInterface("android");

        bridge.mapAdd("shop", "星星店", "false"); // what the "set" command's script hands over for a text
        bridge._do("get", "cb", "shop", "", "");
        idle();
        assertEquals("javascript:app.callback('cb', \"星星店\");", web.getLastLoadedUrl());
    }

    /** C2: the page's erase of a negative receivable over 8 characters keeps its sign in the popup and in the erase sent back. */
    @Test
    public void C2_eraseOfALargeNegativeReceivableKeepsItsSign() {
        JSONObject account = stand.server.addAccount(JSON.parseObject("{login_id:'13900000014',password:'Abc12345'}"));
        assertTrue(stand.login("13900000014", "Abc12345").IsSuccess);
        CheckoutMethods.rows(stand.server, account, "setting").put("checkout_rule", JSON.parseObject("{name:'checkout_rule',value:{max_free_amount:'5',enabled:true,password:''}}"));
        JstWebViewActivity page = open(JstWebViewActivity.class);
        ShadowWebView web = shadowOf(webView(page.getWindow().getDecorView()));
        ((WebInterface) web.getJavascriptInterface("android")).openDataGet("jht://erase", "", "{\"clearaccount\":\"-12345.67\"}", "");
        TestStand.await(() -> shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow() != null);
        View popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        popup.findViewById(R.id.cb_num5).performClick(); // keep up to the yuan: -12345.00
        popup.findViewById(R.id.btn_sure).performClick();
        idle();
        assertEquals("javascript:receiveErase(-0.67)", web.getLastLoadedUrl());
    }

    @Test
    public void C2_bridgeOfTheX5PageReachesTheApp() {
        com.tortarel.JustErp.app.webinfo.x5.MainActivity page = open(com.tortarel.JustErp.app.webinfo.x5.MainActivity.class);
        ShadowWebView web = shadowOf(webView(page.getWindow().getDecorView()));
        com.tortarel.JustErp.app.webinfo.x5.WebInterface bridge =
                (com.tortarel.JustErp.app.webinfo.x5.WebInterface) web.getJavascriptInterface("android");

        bridge._do("title", "cb", "库存查询", "", "");
        bridge.mapSet("wh", "{\"id\":3}");
        bridge._do("get", "cb", "wh", "", "");
        idle();
        assertEquals("库存查询", ((TextView) page.findViewById(R.id.title)).getText().toString());
        assertEquals("javascript:app.callback('cb', {\"id\":3});", web.getLastLoadedUrl());

        bridge._do("scan", "cb", "", "", "");
        assertEquals("javascript:app.callback('cb', {err_code:0,err_message:\"\",value:\"SO1001\"});", scan(page, "SO1001"));
    }

    /** Back on the X5 page with three pages in its history: the page is asked first, and once it allows leaving, the view goes back one page; when the page closes itself, the window closes without going back. */
    @Test
    public void C2_backOnTheX5PageGoesBackOnePageOnceThePageAllowsIt() {
        com.tortarel.JustErp.app.webinfo.x5.MainActivity page = open(com.tortarel.JustErp.app.webinfo.x5.MainActivity.class);
        ShadowWebView web = shadowOf(webView(page.getWindow().getDecorView()));
        com.tortarel.JustErp.app.webinfo.x5.WebInterface bridge =
                (com.tortarel.JustErp.app.webinfo.x5.WebInterface) web.getJavascriptInterface("android");
        web.pushEntryToHistory("https://www.erp-service.example/mobile/h5/erp.aspx");
        web.pushEntryToHistory("https://www.erp-service.example/mobile/h5/order.aspx");
        web.pushEntryToHistory("https://www.erp-service.example/mobile/h5/order_detail.aspx");

        page.findViewById(R.id.back).performClick();
        bridge.unLoadClear(""); // the page's unload answer: leaving allowed
        idle();
        assertEquals(1, web.getGoBackInvocations());
        assertEquals("https://www.erp-service.example/mobile/h5/order.aspx", webView(page.getWindow().getDecorView()).getOriginalUrl());
        assertFalse(page.isFinishing());

        // the page then closes itself: the window closes without going back a page
        bridge._do("close", "cb", "true", "", "");
        idle();
        bridge.unLoadClear("");
        idle();
        bridge.unSerialFinsh(); // the close flag is app-wide: cleared as the bridge does, for the tests after
        assertTrue(page.isFinishing());
        assertEquals(1, web.getGoBackInvocations());
    }

    /** The page's scan: the page opens the app's scanner, the user allows the camera and types the code into its viewfinder, and the scanner's answer goes back to the page; the URL the page then loads. */
    private static String scan(Activity page, String code) {
        idle();
        ShadowActivity.IntentForResult asked = shadowOf(page).getNextStartedActivityForResult();
        assertEquals(CaptureActivity.class.getName(), asked.intent.getComponent().getClassName());
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        CaptureActivity scanner = Robolectric.buildActivity(CaptureActivity.class, asked.intent).setup().get();
        ViewfinderView box = scanner.findViewById(com.tortarel.jht.midappfeaturesmodule.R.id.viewfinderView);
        box.getCodeEditText().setText(code);
        box.getChildAt(box.getChildCount() - 1).performClick();
        shadowOf(page).receiveResult(asked.intent, shadowOf(scanner).getResultCode(), shadowOf(scanner).getResultIntent());
        idle();
        return shadowOf(webView(page.getWindow().getDecorView())).getLastLoadedUrl();
    }

    /** The permissions the app's manifest asks for. */
    private static String[] declared() {
        try {
            return RuntimeEnvironment.getApplication().getPackageManager().getPackageInfo(RuntimeEnvironment.getApplication().getPackageName(),
                    android.content.pm.PackageManager.GET_PERMISSIONS).requestedPermissions;
        } catch (android.content.pm.PackageManager.NameNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** The user presses the title's back with three pages in history and the page allows leaving: one step back, the window stays. */
    @Test
    public void C2_backWithThreePagesInHistoryGoesBackOnePageOnceThePageAllowsIt() {
        JstWebViewActivity page = open(JstWebViewActivity.class);
        ShadowWebView web = shadowOf(webView(page.getWindow().getDecorView()));
        for (String url : new String[]{"/mobile/h5/erp.aspx", "/mobile/h5/orders.aspx", "/mobile/h5/order.aspx"}) web.pushEntryToHistory(url);

        page.findViewById(R.id.back).performClick();
        ((WebInterface) web.getJavascriptInterface("android")).unLoadClear(""); // the unload check's answer: the page allows leaving
        idle();
        assertEquals(1, web.getGoBackInvocations());
        assertFalse(page.isFinishing());
    }
}
