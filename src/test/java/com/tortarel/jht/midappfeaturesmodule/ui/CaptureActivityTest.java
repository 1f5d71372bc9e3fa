package com.tortarel.jht.midappfeaturesmodule.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;
import android.webkit.WebView;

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

/** C3: scanning a code with CaptureActivity (the scanner stand-in takes the code from the intent). */
@RunWith(RobolectricTestRunner.class)
public class CaptureActivityTest {

    @Rule
    public TestStand stand = new TestStand();

    @Before
    public void cameraAllowed() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
    }

    private static ShadowActivity scan(Intent intent, String code) {
        intent.putExtra(com.king.zxing.CaptureActivity.KEY_CODE, code);
        return shadowOf(Robolectric.buildActivity(CaptureActivity.class, intent).setup().get());
    }

    @Test
    public void C3_codeScannedForAPageGoesBackToThePage() {
        Intent open = new Intent(RuntimeEnvironment.getApplication(), JstWebViewActivity.class);
        open.putExtra("url", "/mobile/h5/stock.aspx");
        JstWebViewActivity page = Robolectric.buildActivity(JstWebViewActivity.class, open).setup().get();
        WebView web = (WebView) ((ViewGroup) page.findViewById(R.id.web_view_layout)).getChildAt(0);
        WebInterface bridge = (WebInterface) shadowOf(web).getJavascriptInterface("android");

        bridge.openDataGet("jht://scan", "cb", "{\"type\":\"stockreport\",\"callback\":\"onScan\"}", "");
        shadowOf(Looper.getMainLooper()).idle();
        ShadowActivity.IntentForResult asked = shadowOf(page).getNextStartedActivityForResult();
        assertEquals(CaptureActivity.class.getName(), asked.intent.getComponent().getClassName());

        ShadowActivity scanner = scan(asked.intent, "6901234567892");
        assertEquals(101, scanner.getResultCode());
        shadowOf(page).receiveResult(asked.intent, scanner.getResultCode(), scanner.getResultIntent());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("javascript:onScan(\"6901234567892\");", shadowOf(web).getLastLoadedUrl());
    }

    @Test
    public void C3_plainCodeBecomesAnOrderSearch() {
        ShadowActivity scanner = scan(new Intent(RuntimeEnvironment.getApplication(), CaptureActivity.class), "SO 1001");
        assertEquals(100, scanner.getResultCode());
        assertEquals(stand.server.url() + "/mobile/h5/erp/order/list.aspx?search=SO%201001", scanner.getResultIntent().getStringExtra("url"));
    }
}
