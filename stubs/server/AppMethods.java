/*
 * Part of the stand-in for the ERP web API (see ErpServer; it is not the real server): the methods of the
 * remaining app parts: messages (GetMsg), buyers' receiving addresses and the parsing of a
 * pasted address (ParseReceiver), the stock inquiry (GetInventoryList, GetWMSInventoryList,
 * GetStockList), an order's payment receipt to share (GetPayOrderImgInfo), and the app-update checks
 * (checkUpdate of the main screen, checkversion of the settings' 软件升级), both from the data file's
 * "app_versions" rows {appId, versionName, versionCode, updateType (1 forced), updateContent, created
 * yyyy-MM-dd, file}: the newest of the app's id, its file served at its /upload/ path (there is no real
 * package: the version's own entry is the file's text). Tables of the company:
 *  - "msg"       messages {gid, time yyyy-MM-dd HH:mm:ss.SSS, type, url, body, data}, made by the server's
 *                other side (runs and tests put them in with PurchaseMethods.put)
 *  - "receiver"  addresses {key, drp_co_id, receiver_name, receiver_mobile, receiver_state, receiver_city,
 *                receiver_district, receiver_address, is_default}
 *  - "item"      goods (see PurchaseMethods); a sku's stock fields: qty, order_lock, purchase_qty, min_qty,
 *                max_qty, return_qty, in_qty, defective_qty, with cost_price for the stock amount
 *  - "warehouse" warehouses {id, name, co_id, mobile, is_default, warehouse_person, warehouse_phone,
 *                warehouse_state, warehouse_city, warehouse_district, warehouse_address} (the main one is
 *                made with the company); branch warehouses are opened with an SMS code (OpenMultipleWarehouse)
 *  - "wmsbind"   a staff member's warehouses {user_id, wms_co_id [ids], default_wms}; without one a user
 *                has the main warehouse
 *  - "logistics" logistics companies added by the shop {name}
 */
package server;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class AppMethods {

    public static void register(ErpServer s) {
        ErpServer.Method getMsg = c -> {
            String last = msgTime(c.arg(0));
            List<JSONObject> rows = new ArrayList<>();
            for (JSONObject m : c.table("msg").values()) {
                m.putIfAbsent("url", ""); // every message has a url, empty when it links nowhere
                if (msgTime(m.getString("time")).compareTo(last) > 0) rows.add(m);
            }
            rows.sort(Comparator.comparing(m -> msgTime(m.getString("time"))));
            JSONObject d = new JSONObject(true);
            d.put("msg", new JSONArray(new ArrayList<>(rows)));
            return d;
        };
        s.on("/jht/webapi/msg.aspx#GetMsg", getMsg);
        s.on("/mobile/service/msg/msg.aspx#GetMsg", getMsg);
        // U1 (web command Share-SaleOrder-Receipt): the payment receipt of an order ("order", see
        // CheckoutMethods) as a picture to share, the base64 PNG of a QR code holding its lines
        s.on("/Jht/PayOrder/SharePayOrder.aspx#GetPayOrderImgInfo", c -> {
            JSONObject o = c.table("order").get(c.obj(0).getString("id"));
            if (o == null) throw new ErpServer.Fail("订单不存在: " + c.obj(0).getString("id"));
            StringBuilder r = new StringBuilder("收款单 ").append(o.getString("o_id")).append("\n采购商 ").append(PurchaseMethods.or(o.getString("drp_co_name"), ""))
                    .append("\n订单金额 ").append(o.getString("amount"));
            JSONArray pays = o.getJSONArray("pays") == null ? new JSONArray() : o.getJSONArray("pays");
            for (int i = 0; i < pays.size(); i++) {
                JSONObject p = pays.getJSONObject(i);
                r.append("\n").append(p.getString("pay_date")).append(" ").append(p.getString("payment")).append(" ").append(p.getString("amount"));
            }
            r.append("\n已收 ").append(o.getString("paid_amount")).append("\n待收 ").append(o.getString("wait_pay_amount"));
            return LibMethods.qrPng(r.toString());
        });

        s.on("/jht/webapi/user.aspx#LoadDrpReceivers", c -> {
            JSONObject f = c.obj(1);
            JSONArray out = new JSONArray();
            for (JSONObject r : c.table("receiver").values()) {
                if (!c.arg(0).equals(r.getString("drp_co_id"))) continue;
                if (!PurchaseMethods.contains(r.getString("receiver_name"), f.getString("name"))) continue;
                if (!PurchaseMethods.contains(r.getString("receiver_mobile"), f.getString("mobile"))) continue;
                if (!PurchaseMethods.contains(r.getString("receiver_address"), f.getString("address"))) continue;
                out.add(r.getBooleanValue("is_default") ? 0 : out.size(), r);
            }
            return out;
        });
        s.on("/jht/webapi/user.aspx#SaveDrpReceiver", c -> {
            JSONObject a = c.obj(0);
            if (PurchaseMethods.empty(a.getString("receiver_name"))) throw new ErpServer.Fail("请输入收货人姓名");
            if (PurchaseMethods.empty(a.getString("receiver_address"))) throw new ErpServer.Fail("请输入详细地址");
            Map<String, JSONObject> t = c.table("receiver");
            String key = a.getString("key");
            if (!PurchaseMethods.empty(key) && !t.containsKey(key)) throw new ErpServer.Fail("地址不存在");
            if (PurchaseMethods.empty(key)) key = c.arg(1) + "-" + (t.size() + 1) + "-" + System.nanoTime() % 10000;
            a.put("key", key);
            a.put("drp_co_id", c.arg(1));
            if (a.getBooleanValue("is_default")) {
                for (JSONObject r : t.values()) if (c.arg(1).equals(r.getString("drp_co_id"))) r.put("is_default", false);
            }
            if (t.containsKey(key)) t.get(key).putAll(a);
            else t.put(key, a);
            return key;
        });
        s.on("/jht/webapi/user.aspx#RemoveDrpReceiver", c -> {
            JSONObject r = c.table("receiver").get(c.arg(0));
            if (r == null || !c.arg(1).equals(r.getString("drp_co_id"))) throw new ErpServer.Fail("地址不存在");
            c.table("receiver").remove(c.arg(0));
            return "true";
        });
        s.on("/jht/combine.aspx#ParseReceiver", c -> parseReceiver(c.arg(0)));

        String wms = "/Jht/WebApi/Warehouse.aspx#";
        s.on(wms + "GetMultipleWarehouseList", c -> {
            String user = c.obj(0).getString("user_id");
            JSONObject bind = PurchaseMethods.empty(user) ? null : c.table("wmsbind").get(user);
            JSONArray out = new JSONArray();
            for (JSONObject w : c.table("warehouse").values()) {
                JSONObject r = (JSONObject) w.clone();
                if (bind != null) {
                    r.put("is_bind", bind.getJSONArray("wms_co_id").toJavaList(String.class).contains(w.getString("id")));
                    r.put("is_default", w.getString("id").equals(bind.getString("default_wms")));
                } else if (!PurchaseMethods.empty(user)) {
                    r.put("is_bind", w.getBooleanValue("is_default"));
                }
                out.add(r);
            }
            return out;
        });
        s.on(wms + "OpenMultipleWarehouse", c -> {
            JSONObject a = c.obj(0);
            String name = a.getString("name");
            if (PurchaseMethods.empty(name)) throw new ErpServer.Fail("请输入仓库名称");
            for (JSONObject w : c.table("warehouse").values()) {
                if (name.equals(w.getString("name"))) throw new ErpServer.Fail("仓库名称已存在");
            }
            s.checkCode(a.getString("mobile"), a.getString("VerificationCode"));
            JSONObject w = new JSONObject(true);
            String id = s.newId();
            w.put("id", id);
            w.put("co_id", id);
            w.put("name", name);
            w.put("mobile", a.getString("mobile"));
            w.put("is_default", false);
            for (String k : new String[]{"warehouse_person", "warehouse_phone", "warehouse_state", "warehouse_city", "warehouse_district", "warehouse_address"}) {
                w.put(k, PurchaseMethods.or(a.getString(k), ""));
            }
            c.table("warehouse").put(id, w);
            return id;
        });
        s.on(wms + "ModifyMultipleWarehouse", c -> {
            JSONObject a = c.obj(0);
            JSONObject w = c.table("warehouse").get(a.getString("co_id"));
            if (w == null) throw new ErpServer.Fail("仓库不存在");
            if (PurchaseMethods.empty(a.getString("name"))) throw new ErpServer.Fail("请输入仓库名称");
            for (String k : new String[]{"name", "warehouse_person", "warehouse_phone", "warehouse_state", "warehouse_city", "warehouse_district", "warehouse_address"}) {
                if (a.getString(k) != null) w.put(k, a.getString(k));
            }
            return "true";
        });
        s.on(wms + "BindMultipleWarehouse", c -> {
            JSONObject a = c.obj(0);
            if (PurchaseMethods.empty(a.getString("user_id"))) throw new ErpServer.Fail("请选择员工");
            if (a.getJSONArray("wms_co_id") == null) return "true";
            if (a.getJSONArray("wms_co_id").isEmpty()) throw new ErpServer.Fail("请至少绑定一个仓库");
            c.table("wmsbind").put(a.getString("user_id"), a);
            return "true";
        });

        s.on("/jht/webapi/logisticshand.aspx#GetJhtLogistics", c -> {
            JSONArray out = new JSONArray();
            for (JSONObject l : c.table("logistics").values()) out.add(l.getString("name"));
            return out;
        });
        s.on("/jht/webapi/logisticshand.aspx#SaveJhtLogistics", c -> {
            String name = c.arg(0).trim();
            if (name.isEmpty()) throw new ErpServer.Fail("请输入货运公司名称");
            if (c.table("logistics").containsKey(name)) throw new ErpServer.Fail("货运公司已存在");
            JSONObject l = new JSONObject(true);
            l.put("name", name);
            c.table("logistics").put(name, l);
            return "true";
        });

        ErpServer.Method inventory = AppMethods::inventory;
        s.on("/mobile/service/report/report.aspx#GetInventoryList", inventory);
        s.on("/mobile/service/report/report.aspx#GetWMSInventoryList", inventory);
        s.on("/mobile/service/inventory/inventory.aspx#GetStockList", c -> {
            JSONObject q = c.obj(0);
            List<JSONObject> rows = new ArrayList<>();
            for (JSONObject sku : stockSkus(c)) {
                if (!PurchaseMethods.contains(sku.getString("name"), q.getString("sku_name"))) continue;
                if (!PurchaseMethods.contains(sku.getString("sku_id"), q.getString("sku_id"))) continue;
                if (!PurchaseMethods.contains(sku.getString("i_id"), q.getString("i_id"))) continue;
                JSONObject r = new JSONObject(true);
                r.put("SkuId", sku.getString("sku_id"));
                r.put("sku_iid", sku.getString("i_id"));
                r.put("sku_name", sku.getString("name"));
                r.put("sku_pic", sku.getString("pic"));
                r.put("Pv", sku.getString("properties_value"));
                r.put("Qty", sku.getString("qty"));
                r.put("OrderLock", sku.getString("order_lock"));
                r.put("PurchaseQty", sku.getString("purchase_qty"));
                r.put("Orderable", sku.getString("order_able"));
                r.put("MinQty", sku.getString("min_qty"));
                rows.add(r);
            }
            return new JSONArray(new ArrayList<>(PurchaseMethods.page(rows, q.getIntValue("PageIndex"), q.getIntValue("PageSize"))));
        });

        JSONArray versions = s.data.getJSONArray("app_versions") == null ? new JSONArray() : s.data.getJSONArray("app_versions");
        for (int i = 0; i < versions.size(); i++) {
            s.uploads.put(versions.getJSONObject(i).getString("file"), versions.getJSONObject(i).toJSONString().getBytes(StandardCharsets.UTF_8));
        }
        // data {appId}, the app's version in the header jst-appv; answers {hasNewVersion, newVersion}
        s.on("checkUpdate", c -> {
            JSONObject v = newest(versions, c.body.getJSONObject("data").getString("appId"));
            JSONObject d = new JSONObject(true);
            d.put("hasNewVersion", v != null && compareVersions(v.getString("versionName"), PurchaseMethods.or(c.headers.getFirst("jst-appv"), "")) > 0);
            if (!d.getBooleanValue("hasNewVersion")) return d;
            JSONObject n = new JSONObject(true);
            n.put("versionCode", v.getIntValue("versionCode"));
            n.put("versionName", v.getString("versionName"));
            n.put("appSize", String.format("%.2fM", s.uploads.get(v.getString("file")).length / 1048576.0));
            n.put("appId", v.getString("appId"));
            n.put("updateType", v.getIntValue("updateType"));
            n.put("url", s.url() + v.getString("file"));
            n.put("createDateFormat", v.getString("created"));
            n.put("updateContent", v.getString("updateContent"));
            d.put("newVersion", n);
            return d;
        });
        // form fields packageName, channel; answers the newest version, which the app compares with its own
        s.on("checkversion", c -> {
            JSONObject v = newest(versions, c.param("packageName"));
            if (v == null) throw new ErpServer.Fail("没有该应用的版本");
            JSONObject r = new JSONObject(true);
            r.put("PackName", v.getString("appId"));
            r.put("VersionName", v.getString("versionName"));
            r.put("FilePath", s.url() + v.getString("file"));
            r.put("UpdateContent", v.getString("updateContent"));
            r.put("IsOver", v.getIntValue("updateType") == 1);
            r.put("ChangeDate", v.getString("created"));
            return r;
        });
    }

    // ---- app versions ----

    /** The newest of an app's versions, or null. */
    static JSONObject newest(JSONArray versions, String appId) {
        JSONObject best = null;
        for (int i = 0; i < versions.size(); i++) {
            JSONObject v = versions.getJSONObject(i);
            if (v.getString("appId").equals(appId) && (best == null || compareVersions(v.getString("versionName"), best.getString("versionName")) > 0)) best = v;
        }
        return best;
    }

    /** Compares versions such as 3.1.1 part by part, as numbers; a missing part counts 0. */
    static int compareVersions(String a, String b) {
        String[] x = a.split("\\."), y = b.split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            int d = Integer.compare(i < x.length && !x[i].isEmpty() ? Integer.parseInt(x[i]) : 0, i < y.length && !y[i].isEmpty() ? Integer.parseInt(y[i]) : 0);
            if (d != 0) return d;
        }
        return 0;
    }

    // ---- messages ----

    /** A time as yyyy-MM-dd HH:mm:ss.SSS (T allowed), so that times compare as text. */
    static String msgTime(String t) {
        String s = t == null ? "" : t.trim().replace('T', ' ');
        if (s.length() == 10) s += " 00:00:00";
        if (s.length() == 19) s += ".000";
        return s;
    }

    // ---- address parsing ----

    private static final Pattern MOBILE = Pattern.compile("(?<!\\d)1\\d{10}(?!\\d)");
    private static final Pattern LABEL = Pattern.compile("(收货人|联系人|姓名|手机号码|手机号|手机|电话|所在地区|详细地址|收货地址|地址)\\s*[:：]?");
    private static final Pattern STATE = Pattern.compile("^(北京市|上海市|天津市|重庆市|.+?(省|自治区|特别行政区))");
    private static final Pattern CITY = Pattern.compile("^(.+?(自治州|地区|盟|市))");
    private static final Pattern DISTRICT = Pattern.compile("^(.+?(区|县|旗|市))");
    private static final Pattern PLACE = Pattern.compile("[省市区县旗州盟路街道镇乡村号弄巷楼室栋幢\\d]");

    /**
     * Splits pasted text into name, mobile, state, city, district and street address: the mobile is the
     * 11-digit number starting with 1; the name the short piece (at most 4 characters) without place words;
     * the rest is the address, whose leading province, city and district are cut off by their endings
     * (a municipality is both province and city).
     */
    static JSONObject parseReceiver(String text) {
        if (PurchaseMethods.empty(text) || text.trim().isEmpty()) throw new ErpServer.Fail("请输入要识别的内容");
        String rest = LABEL.matcher(text).replaceAll(" ");
        String mobile = "";
        Matcher m = MOBILE.matcher(rest);
        if (m.find()) {
            mobile = m.group();
            rest = rest.substring(0, m.start()) + " " + rest.substring(m.end());
        }
        String name = "";
        StringBuilder address = new StringBuilder();
        for (String part : rest.split("[\\s,，;；、]+")) {
            if (part.isEmpty()) continue;
            if (name.isEmpty() && part.length() <= 4 && !PLACE.matcher(part).find()) name = part;
            else address.append(part);
        }
        String addr = address.toString();
        String state = "", city = "", district = "";
        m = STATE.matcher(addr);
        if (m.find()) {
            state = m.group(1);
            addr = addr.substring(m.end());
            if (state.matches("(北京|上海|天津|重庆)市")) {
                city = state;
                if (addr.startsWith(city)) addr = addr.substring(city.length());
            }
        }
        if (city.isEmpty() && (m = CITY.matcher(addr)).find()) {
            city = m.group(1);
            addr = addr.substring(m.end());
        }
        if ((m = DISTRICT.matcher(addr)).find()) {
            district = m.group(1);
            addr = addr.substring(m.end());
        }
        JSONObject d = new JSONObject(true);
        d.put("name", name);
        d.put("mobile", mobile);
        d.put("state", state);
        d.put("city", city);
        d.put("district", district);
        d.put("address", addr);
        return d;
    }

    // ---- stock ----

    private static final String[] STOCK = {"qty", "order_lock", "purchase_qty", "min_qty", "max_qty", "return_qty", "in_qty", "defective_qty"};

    /** Every sku of the company's goods with its stock: the stored fields, available = qty - order_lock, amount = qty × cost_price. */
    static List<JSONObject> stockSkus(ErpServer.Call c) {
        List<JSONObject> out = new ArrayList<>();
        for (JSONObject item : c.table("item").values()) {
            JSONArray skus = PurchaseMethods.skus(item);
            for (int i = 0; i < skus.size(); i++) {
                JSONObject sku = skus.getJSONObject(i);
                for (String f : STOCK) sku.put(f, String.valueOf(sku.getIntValue(f)));
                int able = sku.getIntValue("qty") - sku.getIntValue("order_lock");
                sku.put("order_able", String.valueOf(able));
                sku.put("order_able_setting", String.valueOf(able));
                sku.put("amount", PurchaseMethods.dec(sku.getString("cost_price")).multiply(new BigDecimal(sku.getIntValue("qty"))).toPlainString());
                out.add(sku);
            }
        }
        return out;
    }

    /**
     * Stock rows by style (Type item: the skus' figures summed per i_id), by sku (sku), or the skus of one
     * style (iid_sku); IId matches i_id, name or sku_id (exactly the i_id for iid_sku); IsOversold keeps
     * available below 0, IsSafe keeps stock below the safety level; X1/X2 bound field X; sorted by
     * OrderFld/OrderType; paged.
     */
    private static Object inventory(ErpServer.Call c) {
        JSONObject f = c.obj(0).getJSONObject("filter") == null ? new JSONObject() : c.obj(0).getJSONObject("filter");
        JSONObject page = c.obj(0).getJSONObject("page") == null ? new JSONObject() : c.obj(0).getJSONObject("page");
        String type = PurchaseMethods.or(f.getString("Type"), "item");
        String key = f.getString("IId");
        List<JSONObject> skus = new ArrayList<>();
        for (JSONObject sku : stockSkus(c)) {
            if (type.equals("iid_sku") ? !sku.getString("i_id").equals(key)
                    : !PurchaseMethods.contains(sku.getString("i_id"), key) && !PurchaseMethods.contains(sku.getString("name"), key)
                    && !PurchaseMethods.contains(sku.getString("sku_id"), key)) continue;
            skus.add(sku);
        }
        List<JSONObject> rows = skus;
        if (type.equals("item")) {
            Map<String, JSONObject> byIId = new LinkedHashMap<>();
            for (JSONObject sku : skus) {
                JSONObject r = byIId.get(sku.getString("i_id"));
                if (r == null) {
                    r = new JSONObject(true);
                    for (String k : new String[]{"i_id", "name", "pic"}) r.put(k, sku.getString(k));
                    byIId.put(sku.getString("i_id"), r);
                }
                for (String k : new String[]{"qty", "order_lock", "purchase_qty", "min_qty", "max_qty", "return_qty", "in_qty", "defective_qty", "order_able", "order_able_setting"}) {
                    r.put(k, String.valueOf(r.getIntValue(k) + sku.getIntValue(k)));
                }
                r.put("amount", PurchaseMethods.dec(r.getString("amount")).add(PurchaseMethods.dec(sku.getString("amount"))).toPlainString());
            }
            rows = new ArrayList<>(byIId.values());
        }
        String[][] ranges = {{"OrderAble", "order_able"}, {"Qty", "qty"}, {"Amount", "amount"}, {"OrderLock", "order_lock"},
                {"PurchaseQty", "purchase_qty"}, {"MinQty", "min_qty"}, {"ReturnQty", "return_qty"}, {"InQty", "in_qty"}, {"DefectiveQty", "defective_qty"}};
        List<JSONObject> kept = new ArrayList<>();
        for (JSONObject r : rows) {
            boolean ok = !"true".equals(f.getString("IsOversold")) || r.getIntValue("order_able") < 0;
            ok &= PurchaseMethods.empty(f.getString("IsSafe")) || r.getIntValue("qty") < r.getIntValue("min_qty");
            for (String[] range : ranges) {
                BigDecimal v = PurchaseMethods.dec(r.getString(range[1]));
                String lo = f.getString(range[0] + "1"), hi = f.getString(range[0] + "2");
                ok &= (PurchaseMethods.empty(lo) || v.compareTo(PurchaseMethods.dec(lo)) >= 0) && (PurchaseMethods.empty(hi) || v.compareTo(PurchaseMethods.dec(hi)) <= 0);
            }
            if (ok) kept.add(r);
        }
        String fld = f.getString("OrderFld");
        if (!PurchaseMethods.empty(fld) && !PurchaseMethods.empty(f.getString("OrderType"))) {
            Comparator<JSONObject> by = Comparator.comparing(r -> PurchaseMethods.dec(r.getString(fld)));
            kept.sort("desc".equals(f.getString("OrderType")) ? by.reversed() : by);
        }
        JSONObject d = new JSONObject(true);
        d.put("viewCostPrice", "true");
        d.put("data", new JSONArray(new ArrayList<>(PurchaseMethods.page(kept, page.getIntValue("pageIndex"), page.getIntValue("pageSize")))));
        return d;
    }
}
