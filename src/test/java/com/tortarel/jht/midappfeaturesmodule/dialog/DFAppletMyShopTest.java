/*
 * Logs an account in on the test server, fetches the shop's mini-program QR code through
 * NetHelper, shows it in DFAppletMyShop and saves it. It then checks the formatting of an order
 * share card. The fetched QR value is the dialog's input, so the request is awaited before the
 * dialog is built. Image loading and saving finish later, so their results are awaited too rather
 * than read at once.
 */
package com.tortarel.jht.midappfeaturesmodule.dialog;

import static com.tortarel.juhuotong.TestStand.await;
import static org.junit.Assert.assertEquals;

import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.tortarel.JustErp.app.webinfo.JstWebViewActivity;
import com.tortarel.JustErp.lib.logic.storage.internet.okhttp.NetHelper;
import com.tortarel.JustErp.lib.logic.storage.internet.okhttp.RequestCallBack;
import com.tortarel.jht.midappfeaturesmodule.R;
import com.tortarel.jht.midappfeaturesmodule.widget.ShareAppletView;
import com.tortarel.juhuotong.TestStand;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.Collections;

/** C9: the shop's mini-program QR code: fetched (GetMyMpQrCode), shown and saved; and the order share card. */
@RunWith(RobolectricTestRunner.class)
public class DFAppletMyShopTest {

    @Rule
    public TestStand stand = new TestStand();

    @Test
    public void C9_qrCodeIsShownAndSavedAndTheShareCardFilled() {
        stand.account("13800000031", "Abc12345");
        stand.login("13800000031", "Abc12345");
        // Set by whichever callback fires, so await also stops on failure. A failure stores its
        // message here, and the image check below would then not pass.
        String[] qr = {null};
        // as MineNewFragment asks for it
        NetHelper.post("/jht/webapi/user.aspx?mp_app_id=YOUR_MP_APP_ID", "GetMyMpQrCode", Collections.singletonList(""), new RequestCallBack<JSONObject>() {
            @Override
            public void onSuccess(JSONObject content, String message) {
                qr[0] = content.getString("qrcode");
            }

            @Override
            public void onFailure(int code, String message) {
                qr[0] = "failed: " + message;
            }
        });
        await(() -> qr[0] != null);

        JstWebViewActivity host = Robolectric.buildActivity(JstWebViewActivity.class).setup().get();
        DFAppletMyShop dialog = DFAppletMyShop.newInstance(qr[0]);
        dialog.showNow(host.getSupportFragmentManager(), "DFAppletMyShop");
        ImageView image = dialog.requireView().findViewById(R.id.applet_iv);
        await(() -> image.getDrawable() != null);
        // The image must end up as a decoded bitmap 240 pixels wide.
        assertEquals(240, ((BitmapDrawable) image.getDrawable()).getBitmap().getWidth());

        dialog.requireView().findViewById(R.id.save_tv).performClick();
        // Saving ends with a toast saying the picture was saved to the local album. Waiting for
        // that toast covers the save finishing.
        await(() -> "图片保存到本地相册".equals(ShadowToast.getTextOfLatestToast()));

        // The card pads the price to two decimals, so 1234.5 shows 1234.50. It drops the seconds
        // from the time and shows the pickup code unchanged.
        ShareAppletView card = ShareAppletView.createOrder(host, "1234.5", "2024-05-06 10:20:30", "L001");
        assertEquals("1234.50", ((TextView) card.findViewById(R.id.order_price_tv)).getText().toString());
        assertEquals("2024-05-06 10:20", ((TextView) card.findViewById(R.id.order_time_tv)).getText().toString());
        assertEquals("L001", ((TextView) card.findViewById(R.id.order_pikup_code_tv)).getText().toString());
    }
}
