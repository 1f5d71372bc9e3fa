package com.tortarel.JustErp.app.webinfo;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.tortarel.JustErp.lib.logic.model.TaskPrint;
import com.tortarel.JustErp.lib.logic.service.ServicesPrint;
import com.tortarel.juhuotong.TestStand;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowWebView;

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
    }
}
