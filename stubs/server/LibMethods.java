/*
 * Part of the stand-in for the ERP web API (see ErpServer; it is not the real server): the methods of the
 * in-house library's own jobs: the app log upload (addAppLogs, /mobile/service/log/log.aspx) and the
 * shop's WeChat mini-program QR code (GetMyMpQrCode, /jht/webapi/user.aspx).
 */
package server;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.util.Base64;

import javax.imageio.ImageIO;

public class LibMethods {

    private static final String[] LOG_LISTS = {"loginLogs", "crashLogs", "requestLogs", "trackingLogs"};

    public static void register(ErpServer s) {
        // Args[0]: the batch {loginLogs, crashLogs, requestLogs, trackingLogs}, each row with its id.
        // Every row is kept (in s.appLogs, with "list" naming its list); the answer is the ids taken.
        s.on("addAppLogs", c -> {
            JSONObject batch = c.obj(0);
            JSONArray ids = new JSONArray();
            for (String name : LOG_LISTS) {
                JSONArray rows = batch.getJSONArray(name);
                if (rows == null) continue;
                for (int i = 0; i < rows.size(); i++) {
                    JSONObject row = rows.getJSONObject(i);
                    row.put("list", name);
                    s.appLogs.add(row);
                    ids.add(row.getIntValue("id"));
                }
            }
            return ids;
        });
        // {qrcode: base64 PNG} of a QR code leading to the user's shop in the mini program.
        s.on("GetMyMpQrCode", c -> {
            BitMatrix m = new QRCodeWriter().encode("pages/shop/index?co_id=" + c.user().getString("co_id"), BarcodeFormat.QR_CODE, 240, 240);
            BufferedImage img = new BufferedImage(m.getWidth(), m.getHeight(), BufferedImage.TYPE_INT_RGB);
            for (int y = 0; y < m.getHeight(); y++) {
                for (int x = 0; x < m.getWidth(); x++) img.setRGB(x, y, m.get(x, y) ? 0x000000 : 0xFFFFFF);
            }
            ByteArrayOutputStream png = new ByteArrayOutputStream();
            ImageIO.write(img, "png", png);
            JSONObject d = new JSONObject();
            d.put("qrcode", Base64.getEncoder().encodeToString(png.toByteArray()));
            return d;
        });
    }
}
