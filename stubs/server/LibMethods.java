/*
 * Part of the stand-in for the ERP web API (see ErpServer; it is not the real server): the methods of the
 * in-house library's own jobs: the app log upload (addAppLogs, /mobile/service/log/log.aspx), the
 * shop's WeChat mini-program QR code (GetMyMpQrCode, /jht/webapi/user.aspx) and the scanner's codes (C3):
 * a supplier's binding code (ScanCode) and a /Jht/ link (Main). A binding puts the supplier company into
 * the scanning company's "supplier" table and the scanning company into the supplier's "partner_a"
 * (buyers), each by its co_id.
 */
package server;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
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
            JSONObject d = new JSONObject();
            d.put("qrcode", qrPng("pages/shop/index?co_id=" + c.user().getString("co_id")));
            return d;
        });
        // Args[0]: the scanned binding code {type: partner, sub_type, supplier_co_id}; the supplier
        // company must be one this server holds. Binding again keeps the rows as they are.
        s.on("/jht/webapi/code.aspx#ScanCode", c -> {
            JSONObject supplier = s.accountOf(c.obj(0).getString("supplier_co_id"));
            if (supplier == null) throw new ErpServer.Fail("二维码无效或供应商不存在");
            c.table("supplier").putIfAbsent(supplier.getString("co_id"), partner(supplier));
            JSONObject buyer = partner(c.user());
            buyer.put("type", "partner_a");
            buyer.put("ar", "0.00");
            buyer.put("amount", "0.00");
            CheckoutMethods.rows(s, supplier, "partner_a").putIfAbsent(buyer.getString("id"), buyer);
            return "true";
        });
        // a scanned link to a page under /Jht/ naming one of the shop's orders (o_id or id in its query):
        // answers that order's id, which the main screen looks up in its orders tab
        s.on("Main", c -> {
            String id = PurchaseMethods.or(c.param("o_id"), c.param("id"));
            if (!c.table("order").containsKey(id)) throw new ErpServer.Fail("订单不存在: " + id);
            return id;
        });
    }

    /** A company as the other side of a binding: {id co_id, name co_name, flag, status, enabled, created}. */
    private static JSONObject partner(JSONObject account) {
        String name = account.getString("co_name");
        JSONObject r = new JSONObject(true);
        r.put("id", account.getString("co_id"));
        r.put("name", name);
        r.put("co_name", name);
        r.put("flag", ReportMethods.flag(name));
        r.put("status", "Confirmed");
        r.put("enabled", "true");
        r.put("created", PurchaseMethods.now());
        return r;
    }

    /** The base64 PNG of a QR code holding text. */
    static String qrPng(String text) throws Exception {
        BitMatrix m = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 240, 240, java.util.Map.of(EncodeHintType.CHARACTER_SET, "UTF-8"));
        BufferedImage img = new BufferedImage(m.getWidth(), m.getHeight(), BufferedImage.TYPE_INT_RGB);
        for (int y = 0; y < m.getHeight(); y++) {
            for (int x = 0; x < m.getWidth(); x++) img.setRGB(x, y, m.get(x, y) ? 0x000000 : 0xFFFFFF);
        }
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(img, "png", png);
        return Base64.getEncoder().encodeToString(png.toByteArray());
    }
}
