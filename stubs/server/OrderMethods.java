/*
 * Part of the stand-in for the ERP web API (see ErpServer; it is not the real server): the methods of the
 * sale orders once saved (ui/home jobs H16-H30): the order list, an order's detail, picking and shipping,
 * outbound documents, voiding, order labels and list tabs, buyer-goods binding and factory pack scans.
 * Tables of the company:
 *  - "order"    sale orders, as checkout (CheckoutMethods) and billing save them (see CheckoutMethods); this
 *               part adds to each line oi_id and sent_qty (shipped), and to the order confirm_name (who
 *               claimed it for picking) and status PartSent | Cancelled. WaitConfirm, Confirmed and
 *               Delivering all list as 未发货 (filter "Delivering"); an order saved as Sent counts all sent
 *  - "saleout"  outbound documents {io_id, o_id, type 销售出仓, status WaitConfirm (not yet out) | Confirmed
 *               (out) | Cancelled, io_date, drp_co_id, drp_co_name, wms_co_id, wms_co_name, l_id,
 *               confirm_name, items:[{oi_id, sku_id, i_id, name, pic, properties_value, price, qty}]}
 *  - "setting"  rows "orderlabels" (the user's order labels) and "listlabels" (order-list tabs)
 *  - "skubind"  a buyer's sku bound to one of ours {id (buyer co + buyer sku), purchaser_co_id,
 *               purchaser_sku_id, sku_id}
 *  - "pack"     factory packs {pack_id, co_id (the buyer they are packed for), items:[{i_id, sku_id, qty,
 *               properties_value}]}; "packsent" the rows of the packs sent, by pack id, with drp_co_id, po_id
 * Rules: an order ships at most what it still owes on each line (ordered − shipped); a voided order
 * allows nothing but reading; a fully shipped order cannot be picked or shipped again, and cannot be voided
 * while its shipments stand (void the shipments first). Split documents (WaitConfirm outbound documents)
 * come from the PC side; runs and tests make them with split(...).
 */
package server;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicLong;

public class OrderMethods {

    static final String SO = "/jht/webapi/saleorder.aspx#";
    static final String IO = "/jht/webapi/inout.aspx#";
    static final String ITEM = "/jht/webapi/item.aspx#";
    private static final AtomicLong nextId = new AtomicLong(600000);

    public static void register(ErpServer s) {
        // ---- the order list (H16, H24, H25, H28) ----
        for (String m : new String[]{"SearchOrder", "QueryNoPriorityDeliveryOrder", "QueryPriorityDeliveryOrder", "QueryPickOrder"}) {
            s.on(SO + m, c -> search(c, c.obj(0), m));
        }
        s.on(SO + "GetListLabels", c -> {
            JSONObject d = new JSONObject(true);
            JSONArray sys = new JSONArray();
            for (String t : new String[]{"推送", "待发货单", "欠款单", "已发货", "优先发货", "排除优先发货", "发货中"}) {
                JSONObject tab = new JSONObject(true);
                tab.put("labels", t);
                sys.add(tab);
            }
            JSONObject saved = c.table("setting").get("listlabels");
            d.put("sys_data", sys);
            d.put("user_data", saved != null ? saved.getJSONArray("value") : null);
            return d;
        });
        s.on(SO + "SetListLabels", c -> {
            JSONArray labels = c.obj(0).getJSONArray("labels");
            if (labels == null || labels.isEmpty()) throw new ErpServer.Fail("请至少选择一个标签");
            CheckoutMethods.setting(c, "listlabels", labels);
            return "true";
        });
        // ---- one order (H17, H19) ----
        s.on(SO + "LoadFullOrder", c -> full(c, order(c, c.arg(0))));
        s.on(SO + "LoadFullOrderDetail", c -> {
            JSONObject d = full(c, order(c, c.obj(0).getString("o_id")));
            d.remove("inouts");
            return d;
        });
        s.on(SO + "ModifyOrderRemark", c -> {
            order(c, c.arg(0)).put("remark", c.arg(1));
            return "true";
        });
        s.on(SO + "CancelOrder", c -> {
            JSONObject a = c.obj(0);
            JSONObject o = order(c, PurchaseMethods.or(a.getString("o_id"), c.arg(0)));
            if ("Cancelled".equals(o.getString("status"))) throw new ErpServer.Fail("订单已作废");
            for (JSONObject io : docs(c, o.getString("o_id"))) {
                if ("Confirmed".equals(io.getString("status"))) throw new ErpServer.Fail("订单已有发货记录，请先作废发货单再作废订单");
            }
            for (JSONObject io : docs(c, o.getString("o_id"))) io.put("status", "Cancelled");
            o.put("status", "Cancelled");
            o.put("confirm_name", "");
            JSONObject b = c.table("partner_a").get(o.getString("drp_co_id"));
            if (b != null) {
                b.put("ar", CheckoutMethods.money(PurchaseMethods.dec(b.getString("ar")).subtract(PurchaseMethods.dec(o.getString("wait_pay_amount")))));
            }
            return "true";
        });
        s.on("/jht/webapi/user.aspx#GetModifyOrderSetting", c -> {
            if (c.config().getJSONObject("modify_order") != null) return c.config().getJSONObject("modify_order"); // set by LoginMethods
            JSONObject d = new JSONObject(true);
            d.put("hours", "0");
            d.put("exclude_uids", "");
            return d;
        });
        s.on(SO + "ConfirmCheckOutTackPay", c -> {
            JSONObject o = open(c, c.obj(0).getString("o_id"));
            o.put("take_pay", true);
            return "true";
        });
        s.on(SO + "ConfirmDeliveryByIoQty", c -> {
            JSONObject o = open(c, c.arg(0));
            for (JSONObject line : lines(o)) line.put("qty", line.getIntValue("sent_qty"));
            CheckoutMethods.calc(c, o);
            restate(o);
            return "true";
        });
        // ---- picking and shipping (H16, H17, H20, H21) ----
        s.on(SO + "BeginPickOrder", c -> {
            JSONObject o = open(c, c.arg(0));
            if (owed(o) == 0) throw new ErpServer.Fail("订单已全部发货");
            o.put("confirm_name", c.user().getString("u_name"));
            JSONObject d = pick(o);
            d.put("items", rest(o));
            return d.toJSONString();
        });
        s.on(SO + "UnPickOrder", c -> {
            order(c, c.arg(0)).put("confirm_name", "");
            return "true";
        });
        s.on(SO + "EndPickOrder", OrderMethods::endPick);
        s.on("/jht/api/saleorder.aspx#AutoPartDelivery", c -> {
            JSONObject o = open(c, c.arg(0));
            JSONArray items = new JSONArray();
            for (Object r : rest(o)) {
                JSONObject it = (JSONObject) r;
                it.put("checked_qty", Math.min(it.getIntValue("qty"), stock(c, it.getString("sku_id"))));
                items.add(it);
            }
            JSONObject io = ship(c, o, items, null);
            JSONObject d = new JSONObject(true);
            d.put("oId", o.getString("o_id"));
            d.put("ioId", io.getString("io_id"));
            d.put("lId", PurchaseMethods.or(o.getString("l_id"), ""));
            d.put("curSentQty", String.valueOf(qty(io)));
            d.put("orderQty", String.valueOf(ordered(o)));
            d.put("drpCoName", PurchaseMethods.or(o.getString("drp_co_name"), ""));
            d.put("waitPayAmount", o.getString("wait_pay_amount"));
            d.put("statusText", text(o));
            return d;
        });
        s.on(SO + "CancelPickOrder", c -> {
            for (String id : c.arg(0).split(",")) {
                JSONObject io = doc(c, id.trim());
                if ("Cancelled".equals(io.getString("status"))) throw new ErpServer.Fail("出库单已作废: " + id);
                boolean out = "Confirmed".equals(io.getString("status"));
                io.put("status", "Cancelled");
                JSONObject o = c.table("order").get(io.getString("o_id"));
                if (o == null || !out) continue;
                for (JSONObject line : lines(o)) {
                    for (Object r : io.getJSONArray("items")) {
                        JSONObject it = (JSONObject) r;
                        if (line.getString("oi_id").equals(it.getString("oi_id"))) line.put("sent_qty", line.getIntValue("sent_qty") - it.getIntValue("qty"));
                    }
                }
                restate(o);
            }
            return "true";
        });
        s.on(SO + "DeleteOrderItem", c -> {
            JSONObject a = c.obj(0);
            JSONObject o = open(c, a.getString("o_id"));
            for (JSONObject line : lines(o)) {
                if (line.getString("oi_id").equals(a.getString("oi_id"))) {
                    if (line.getIntValue("sent_qty") > 0) throw new ErpServer.Fail("已发货的商品不能删除");
                    o.getJSONArray("items").remove(line);
                    break;
                }
            }
            CheckoutMethods.calc(c, o);
            restate(o);
            return "true";
        });
        // ---- outbound documents (H18, H22, H23) ----
        s.on(IO + "LoadDeliveryIO", c -> {
            JSONObject o = order(c, c.arg(0));
            JSONArray out = new JSONArray();
            for (JSONObject io : docs(c, o.getString("o_id"))) if ("WaitConfirm".equals(io.getString("status"))) out.add(row(io));
            return out;
        });
        s.on(IO + "BeginPickInout", c -> {
            JSONObject io = doc(c, c.arg(0));
            if (!"WaitConfirm".equals(io.getString("status"))) throw new ErpServer.Fail("出库单不是待出库状态");
            JSONObject o = open(c, io.getString("o_id"));
            io.put("confirm_name", c.user().getString("u_name"));
            JSONObject d = pick(o);
            d.put("io_id", io.getString("io_id"));
            d.put("items", JSON.parseArray(io.getJSONArray("items").toJSONString()));
            return d.toJSONString();
        });
        s.on(IO + "Sends", c -> {
            for (String id : ids(c)) {
                JSONObject io = doc(c, id);
                if (!"WaitConfirm".equals(io.getString("status"))) throw new ErpServer.Fail("出库单不是待出库状态: " + id);
                JSONArray items = JSON.parseArray(io.getJSONArray("items").toJSONString());
                for (Object r : items) ((JSONObject) r).put("checked_qty", ((JSONObject) r).getIntValue("qty"));
                ship(c, open(c, io.getString("o_id")), items, io);
            }
            return "true";
        });
        s.on(IO + "ReleaseSaleOuts", c -> {
            for (String id : ids(c)) doc(c, id).put("confirm_name", "");
            return "true";
        });
        s.on(IO + "ReleaseSaleOut", c -> {
            doc(c, c.arg(0)).put("confirm_name", "");
            return "true";
        });
        s.on(IO + "ReleaseSaleOutByOid", c -> {
            order(c, c.arg(0)).put("confirm_name", "");
            for (JSONObject io : docs(c, c.arg(0))) io.put("confirm_name", "");
            return "true";
        });
        s.on(IO + "LoadInout", c -> inout(c, doc(c, c.arg(0))));
        s.on(IO + "SearchInout", c -> {
            JSONObject a = c.obj(0);
            List<JSONObject> found = new ArrayList<>();
            for (JSONObject io : c.table("saleout").values()) {
                if (!in(a.getJSONArray("statuss"), io.getString("status")) && !(io.getString("status").equals("Cancelled") && in(a.getJSONArray("statuss"), "Delete"))) continue;
                if (!PurchaseMethods.empty(a.getString("drp_co_id")) && !a.getString("drp_co_id").equals(io.getString("drp_co_id"))) continue;
                if (!PurchaseMethods.empty(a.getString("order_id")) && !a.getString("order_id").equals(io.getString("o_id")) && !a.getString("order_id").equals(io.getString("io_id"))) continue;
                if (!inDates(a, io.getString("io_date"))) continue;
                found.add(row(io));
            }
            found.sort(Comparator.comparing((JSONObject r) -> r.getString("io_date")).reversed());
            return page(found, a);
        });
        s.on("/jht/webapi/transfer.aspx#CreateTransfer", c -> {
            JSONObject d = new JSONObject(true);
            d.put("url", s.url() + "/jht/h5/transfer.html?io_ids=" + PurchaseMethods.or(c.obj(0).getString("io_ids"), "") + "&status=unpaid");
            return d;
        });
        // ---- order labels (H27) ----
        s.on(SO + "GetJhtUserOrderLabels", c -> {
            JSONObject saved = c.table("setting").get("orderlabels");
            return saved != null ? saved.getJSONArray("value") : new JSONArray();
        });
        s.on(SO + "SetJhtUserOrderLabels", c -> {
            JSONArray labels = new JSONArray();
            for (String l : c.arg(0).split(",")) {
                if (l.trim().isEmpty() || labels.contains(l.trim())) continue;
                if (l.trim().length() > 10) throw new ErpServer.Fail("标签不能超过10个字");
                labels.add(l.trim());
            }
            CheckoutMethods.setting(c, "orderlabels", labels);
            return "true";
        });
        // ---- buyer goods binding (H20, H29) ----
        // a buyer's skus of one of our styles and the sku of ours each is bound to; a buyer's sku
        // not bound otherwise is our sku of the same code (the goods it bought from us)
        s.on(ITEM + "SearchPurchaseSupplierSkus", c -> {
            JSONObject a = c.obj(0);
            String buyer = PurchaseMethods.or(a.getString("drp_co_id"), "");
            JSONArray out = new JSONArray();
            for (JSONObject item : c.table("item").values()) {
                if (!PurchaseMethods.empty(a.getString("supplier_i_id")) && !a.getString("supplier_i_id").equals(item.getString("i_id"))) continue;
                for (Object k : item.getJSONArray("skus") == null ? new JSONArray() : item.getJSONArray("skus")) {
                    JSONObject sku = (JSONObject) k;
                    List<String> buyerSkus = new ArrayList<>();
                    for (JSONObject b : c.table("skubind").values()) {
                        if (b.getString("purchaser_co_id").equals(buyer) && b.getString("sku_id").equals(sku.getString("sku_id"))) buyerSkus.add(b.getString("purchaser_sku_id"));
                    }
                    if (buyerSkus.isEmpty() && !c.table("skubind").containsKey(buyer + "/" + sku.getString("sku_id"))) buyerSkus.add(sku.getString("sku_id"));
                    for (String mine : buyerSkus) {
                        JSONObject r = new JSONObject(true);
                        r.put("sku_id", mine);
                        r.put("i_id", item.getString("i_id"));
                        r.put("name", item.getString("name"));
                        r.put("properties_value", sku.getString("properties_value"));
                        r.put("supplier_sku_id", sku.getString("sku_id"));
                        r.put("supplier_i_id", item.getString("i_id"));
                        r.put("supplier_properties_value", sku.getString("properties_value"));
                        r.put("supplier_pic", PurchaseMethods.or(sku.getString("pic"), PurchaseMethods.or(item.getString("pic"), "")));
                        r.put("supplier_sale_price", PurchaseMethods.or(sku.getString("sale_price"), PurchaseMethods.or(sku.getString("price"), "0")));
                        r.put("exists", "true");
                        out.add(r);
                    }
                }
            }
            return out;
        });
        s.on(ITEM + "SearchOrderIdsForBindSkus", c -> {
            JSONObject a = c.obj(0);
            JSONArray ids = new JSONArray();
            for (JSONObject o : c.table("order").values()) {
                if (!a.getString("purchaser_co_id").equals(o.getString("drp_co_id")) || "Cancelled".equals(o.getString("status")) || owed(o) == 0) continue;
                for (Object m : a.getJSONArray("map") == null ? new JSONArray() : a.getJSONArray("map")) {
                    String sku = ((JSONObject) m).getString("sku_id");
                    for (JSONObject line : lines(o)) if (sku != null && sku.equals(line.getString("sku_id")) && !ids.contains(o.getString("o_id"))) ids.add(o.getString("o_id"));
                }
            }
            return ids;
        });
        s.on(ITEM + "BindPurchaserSku", c -> {
            bind(c, c.obj(0));
            return "true";
        });
        s.on(ITEM + "BindMulPurchaserSku", c -> {
            JSONObject a = c.obj(0);
            for (Object m : a.getJSONArray("items") == null ? new JSONArray() : a.getJSONArray("items")) {
                JSONObject b = (JSONObject) m;
                b.putIfAbsent("purchaser_co_id", a.getString("purchaser_co_id"));
                bind(c, b);
            }
            return "true";
        });
        // ---- factory packs (H30) ----
        s.on("/app/wms/print/V2/BatchPrintQRcode.aspx#GetPackInfoByPackId", c -> {
            JSONObject a = c.obj(0);
            JSONObject p = c.table("pack").get(a.getString("packId"));
            if (p == null || !p.getString("co_id").equals(a.getString("coId"))) throw new ErpServer.Fail("箱码不存在: " + a.getString("packId"));
            if (c.table("packsent").containsKey(p.getString("pack_id"))) throw new ErpServer.Fail("该箱已出库: " + p.getString("pack_id"));
            JSONArray rows = new JSONArray();
            for (Object x : p.getJSONArray("items")) {
                JSONObject it = (JSONObject) x;
                JSONObject r = new JSONObject(true);
                r.put("PackId", p.getString("pack_id"));
                r.put("PurchaseId", p.getString("co_id"));
                r.put("IId", it.getString("i_id"));
                r.put("SkuId", it.getString("sku_id"));
                r.put("Qty", it.getIntValue("qty"));
                r.put("PropertiesValue", it.getString("properties_value"));
                rows.add(r);
            }
            return rows;
        });
        s.on(SO + "SaveScanDrpPackInfo", c -> {
            JSONObject a = c.obj(0);
            JSONArray packs = a.getJSONArray("packs");
            if (packs == null || packs.isEmpty()) throw new ErpServer.Fail("请扫描箱码");
            if (PurchaseMethods.empty(a.getString("drp_co_id"))) throw new ErpServer.Fail("请选择客户");
            for (Object p : packs) {
                JSONObject pk = p instanceof JSONObject ? (JSONObject) p : JSON.parseObject(p.toString());
                if (!a.getString("drp_co_id").equals(pk.getString("PurchaseId"))) throw new ErpServer.Fail("箱唛不属于该采购商: " + pk.getString("PackId"));
                if (c.table("packsent").containsKey(pk.getString("PackId"))) throw new ErpServer.Fail("该箱已出库: " + pk.getString("PackId"));
            }
            for (Object p : packs) {
                JSONObject pk = p instanceof JSONObject ? (JSONObject) p : JSON.parseObject(p.toString());
                JSONObject r = c.table("packsent").computeIfAbsent(pk.getString("PackId"), k -> new JSONObject(true));
                r.put("pack_id", pk.getString("PackId"));
                r.put("drp_co_id", a.getString("drp_co_id"));
                r.put("po_id", PurchaseMethods.or(a.getString("po_id"), ""));
                if (r.getJSONArray("items") == null) r.put("items", new JSONArray());
                r.getJSONArray("items").add(pk);
            }
            // shipped directly (request_context.checkout_type 直接发货): a sale order, all sent
            JSONObject buyer = c.table("partner_a").get(a.getString("drp_co_id"));
            JSONObject o = new JSONObject(true);
            o.put("o_id", String.valueOf(800000 + c.table("order").size() + 1));
            o.put("so_id", String.valueOf(nextId.incrementAndGet()));
            o.put("drp_co_id", a.getString("drp_co_id"));
            o.put("drp_co_name", buyer == null ? "" : buyer.getString("name"));
            o.put("order_date", PurchaseMethods.now());
            o.put("remark", PurchaseMethods.or(a.getString("po_id"), ""));
            o.put("status", "Sent");
            JSONArray items = new JSONArray();
            for (Object p : packs) {
                JSONObject pk = p instanceof JSONObject ? (JSONObject) p : JSON.parseObject(p.toString());
                JSONObject it = new JSONObject(true);
                it.put("sku_id", pk.getString("SkuId"));
                it.put("i_id", pk.getString("IId"));
                it.put("properties_value", pk.getString("PropertiesValue"));
                it.put("qty", pk.getIntValue("Qty"));
                it.put("price", price(c, pk.getString("SkuId")));
                items.add(it);
            }
            o.put("items", items);
            CheckoutMethods.calc(c, o);
            o.remove("checkout_rule");
            c.table("order").put(o.getString("o_id"), o);
            return "true";
        });
    }

    // ---- seeding ----

    /** Splits an order into outbound documents not yet out (as the PC side does): qtys[d][i] of line i in document d. */
    public static List<JSONObject> split(ErpServer s, JSONObject account, String oId, int[][] qtys) {
        synchronized (s) {
            ErpServer.Call c = s.new Call("", "", new JSONArray(), new HashMap<>(), null, account);
            JSONObject o = order(c, oId);
            List<JSONObject> made = new ArrayList<>();
            for (int[] q : qtys) {
                JSONArray items = new JSONArray();
                List<JSONObject> ls = lines(o);
                for (int i = 0; i < q.length && i < ls.size(); i++) {
                    if (q[i] <= 0) continue;
                    JSONObject it = line(ls.get(i), q[i]);
                    items.add(it);
                }
                JSONObject io = newDoc(c, o, items, "WaitConfirm");
                made.add(io);
            }
            return made;
        }
    }

    // ---- the list ----

    private static Object search(ErpServer.Call c, JSONObject a, String method) {
        List<JSONObject> found = new ArrayList<>();
        for (JSONObject o : c.table("order").values()) {
            lines(o);
            String st = code(o);
            if (method.equals("QueryPickOrder") && (PurchaseMethods.empty(o.getString("confirm_name")) || owed(o) == 0 || st.equals("Cancelled"))) continue;
            if (method.startsWith("Query") && !method.equals("QueryPickOrder") && (owed(o) == 0 || st.equals("Cancelled"))) continue;
            if (!in(a.getJSONArray("statuss"), st)) continue;
            JSONArray pay = a.getJSONArray("pay_labels");
            if (pay != null && !pay.isEmpty() && !pay.contains(PurchaseMethods.dec(o.getString("wait_pay_amount")).signum() > 0 ? "Arrears" : "Paid")) continue;
            if (!PurchaseMethods.empty(a.getString("drp_co_id")) && !a.getString("drp_co_id").equals(o.getString("drp_co_id"))) continue;
            String id = a.getString("order_id");
            if (!PurchaseMethods.empty(id) && !id.equals(o.getString("o_id")) && !id.equals(o.getString("so_id"))) continue;
            if (!PurchaseMethods.empty(a.getString("sku_id")) && !has(o, "sku_id", a.getString("sku_id"))) continue;
            if (!PurchaseMethods.empty(a.getString("i_id")) && !has(o, "i_id", a.getString("i_id"))) continue;
            if (!PurchaseMethods.empty(a.getString("wms_co_id")) && !a.getString("wms_co_id").equals(o.getString("wms_co_id"))) continue;
            if (!PurchaseMethods.empty(a.getString("creator")) && !a.getString("creator").equals(o.getString("owner_id"))) continue;
            JSONArray labels = a.getJSONArray("order_labels");
            if (labels != null && !labels.isEmpty()) {
                boolean any = false;
                for (Object l : labels) any |= Arrays.asList(PurchaseMethods.or(o.getString("labels"), "").split(",")).contains(l.toString());
                if (!any) continue;
            }
            if ((PurchaseMethods.empty(id) || a.getBooleanValue("force_filter_date")) && !inDates(a, o.getString("order_date"))) continue;
            found.add(listRow(c, o));
        }
        JSONObject by = a.getJSONObject("orderBy");
        String field = by == null ? "order_date" : PurchaseMethods.or(by.getString("field_name"), "order_date");
        Comparator<JSONObject> cmp = field.equals("pay_amount")
                ? Comparator.comparing((JSONObject r) -> PurchaseMethods.dec(r.getString("pay_amount")))
                : Comparator.comparing((JSONObject r) -> r.getString("order_date") + r.getString("o_id"));
        found.sort(by != null && "asc".equalsIgnoreCase(by.getString("sort_type")) ? cmp : cmp.reversed());
        return page(found, a);
    }

    private static JSONArray page(List<JSONObject> rows, JSONObject a) {
        int size = a.getIntValue("page_size") > 0 ? a.getIntValue("page_size") : 30;
        int index = Math.max(1, a.getIntValue("page_index"));
        JSONArray out = new JSONArray();
        for (int i = (index - 1) * size; i < rows.size() && i < index * size; i++) out.add(rows.get(i));
        return out;
    }

    private static boolean in(JSONArray filter, String value) {
        return filter == null || filter.isEmpty() || filter.contains(value);
    }

    private static boolean inDates(JSONObject a, String date) {
        String d = date == null ? "" : date.length() > 10 ? date.substring(0, 10) : date;
        String b = a.getString("begin_date"), e = a.getString("end_date");
        return (PurchaseMethods.empty(b) || d.compareTo(b.substring(0, Math.min(10, b.length()))) >= 0)
                && (PurchaseMethods.empty(e) || d.compareTo(e.substring(0, Math.min(10, e.length()))) <= 0);
    }

    private static boolean has(JSONObject o, String field, String value) {
        for (JSONObject line : lines(o)) if (value.equals(line.getString(field))) return true;
        return false;
    }

    private static JSONObject listRow(ErpServer.Call c, JSONObject o) {
        JSONObject r = new JSONObject(true);
        r.put("o_id", o.getString("o_id"));
        r.put("type", PurchaseMethods.or(o.getString("type"), "普通订单"));
        r.put("order_date", o.getString("order_date"));
        r.put("drp_co_id", o.getString("drp_co_id"));
        r.put("drp_co_name", PurchaseMethods.or(o.getString("drp_co_name"), ""));
        r.put("total_qty", String.valueOf(ordered(o)));
        r.put("item_qty", String.valueOf(lines(o).size()));
        r.put("sale_qty", ordered(o));
        r.put("arrears_qty", owed(o));
        r.put("io_qty", String.valueOf(ordered(o) - owed(o)));
        r.put("status", text(o));
        r.put("labels", PurchaseMethods.or(o.getString("labels"), ""));
        r.put("labels_map", labelsMap(o));
        r.put("l_id", PurchaseMethods.or(o.getString("l_id"), ""));
        r.put("lc_id", PurchaseMethods.or(o.getString("lc_id"), ""));
        r.put("logistics_company", PurchaseMethods.or(o.getString("logistics_company"), ""));
        r.put("pay_amount", PurchaseMethods.or(o.getString("amount"), "0.00"));
        r.put("wait_amount", PurchaseMethods.or(o.getString("wait_pay_amount"), "0.00"));
        r.put("confirm_name", PurchaseMethods.or(o.getString("confirm_name"), ""));
        r.put("creator_name", PurchaseMethods.or(o.getString("owner_name"), c.user().getString("u_name")));
        r.put("wms_co_id", PurchaseMethods.or(o.getString("wms_co_id"), c.user().getString("co_id")));
        r.put("wms_co_name", PurchaseMethods.or(o.getString("wms_co_name"), "主仓"));
        return r;
    }

    // ---- one order ----

    static JSONObject order(ErpServer.Call c, String oId) {
        JSONObject o = c.table("order").get(oId);
        if (o == null) throw new ErpServer.Fail("订单不存在: " + oId);
        lines(o);
        return o;
    }

    /** An order that still allows changes: not voided. */
    private static JSONObject open(ErpServer.Call c, String oId) {
        JSONObject o = order(c, oId);
        if ("Cancelled".equals(o.getString("status"))) throw new ErpServer.Fail("订单已作废，不能操作");
        return o;
    }

    /** The order's lines, each given an oi_id and a sent_qty the first time. */
    private static List<JSONObject> lines(JSONObject o) {
        if (o.getJSONArray("items") == null) o.put("items", new JSONArray());
        List<JSONObject> out = new ArrayList<>();
        for (Object x : o.getJSONArray("items")) {
            JSONObject line = (JSONObject) x;
            if (PurchaseMethods.empty(line.getString("oi_id"))) line.put("oi_id", String.valueOf(nextId.incrementAndGet()));
            if (line.get("sent_qty") == null) line.put("sent_qty", "Sent".equals(o.getString("status")) ? qtyOf(line) : 0);
            out.add(line);
        }
        return out;
    }

    private static int qtyOf(JSONObject line) {
        return PurchaseMethods.dec(PurchaseMethods.or(line.getString("checked_qty"), line.getString("qty"))).intValue();
    }

    private static int ordered(JSONObject o) {
        int n = 0;
        for (JSONObject line : lines(o)) if (qtyOf(line) > 0) n += qtyOf(line);
        return n;
    }

    /** What the order still owes: ordered − shipped, over the sale lines. */
    private static int owed(JSONObject o) {
        int n = 0;
        for (JSONObject line : lines(o)) if (qtyOf(line) > 0) n += Math.max(0, qtyOf(line) - line.getIntValue("sent_qty"));
        return n;
    }

    /** The order's status code: Delivering (nothing out), PartSent, Sent or Cancelled. */
    private static String code(JSONObject o) {
        if ("Cancelled".equals(o.getString("status"))) return "Cancelled";
        int owed = owed(o), all = ordered(o);
        return owed == 0 && all > 0 ? "Sent" : owed < all ? "PartSent" : "Delivering";
    }

    private static String text(JSONObject o) {
        switch (code(o)) {
            case "Cancelled":
                return "已作废";
            case "Sent":
                return "已发货";
            case "PartSent":
                return "部分发货";
            default:
                return "未发货";
        }
    }

    private static void restate(JSONObject o) {
        if ("Cancelled".equals(o.getString("status"))) return;
        String code = code(o);
        boolean wasOut = "Sent".equals(o.getString("status")) || "PartSent".equals(o.getString("status"));
        if (!code.equals("Delivering")) o.put("status", code);
        else if (wasOut) o.put("status", "Confirmed");
        if (code.equals("Sent")) o.put("confirm_name", "");
    }

    private static JSONArray labelsMap(JSONObject o) {
        JSONArray m = new JSONArray();
        m.add(text(o));
        m.add(PurchaseMethods.dec(o.getString("wait_pay_amount")).signum() > 0 ? "欠款" : "已结清");
        for (String l : PurchaseMethods.or(o.getString("labels"), "").split(",")) if (!l.isEmpty() && !m.contains(l)) m.add(l);
        return m;
    }

    /** The order as the detail screen reads it (OrderDetailModel). */
    private static JSONObject full(ErpServer.Call c, JSONObject o) {
        JSONObject d = JSON.parseObject(o.toJSONString());
        d.put("type", PurchaseMethods.or(o.getString("type"), "普通订单"));
        d.put("status", code(o));
        d.put("status_text", text(o));
        d.put("labels_map", labelsMap(o));
        d.put("wms_co_id", PurchaseMethods.or(o.getString("wms_co_id"), c.user().getString("co_id")));
        d.put("wms_co_name", PurchaseMethods.or(o.getString("wms_co_name"), "主仓"));
        d.put("all_item_qty", String.valueOf(ordered(o)));
        d.put("creator_name", PurchaseMethods.or(o.getString("owner_name"), c.user().getString("u_name")));
        d.put("pay_amount", PurchaseMethods.or(o.getString("amount"), "0.00"));
        d.put("total_ar", PurchaseMethods.or(o.getString("wait_pay_amount"), "0.00"));
        d.put("remark", PurchaseMethods.or(o.getString("remark"), ""));
        d.put("order_from", PurchaseMethods.or(o.getString("order_from"), "开单"));
        JSONArray items = d.getJSONArray("items");
        for (int i = 0; i < items.size(); i++) {
            JSONObject it = items.getJSONObject(i);
            it.put("qty", qtyOf(it));
            it.put("price", PurchaseMethods.or(it.getString("checked_price"), it.getString("price")));
            it.put("amount", CheckoutMethods.money(PurchaseMethods.dec(it.getString("price")).multiply(BigDecimal.valueOf(qtyOf(it)))));
            it.put("arrears_qty", Math.max(0, qtyOf(it) - it.getIntValue("sent_qty")));
            it.put("active_qty", String.valueOf(it.getIntValue("sent_qty")));
            it.put("item_status", it.getIntValue("sent_qty") == 0 ? "未发货" : it.getIntValue("arrears_qty") == 0 ? "已发货" : "部分发货");
            it.put("o_id", o.getString("o_id"));
        }
        JSONArray inouts = new JSONArray();
        for (JSONObject io : docs(c, o.getString("o_id"))) if (!"Cancelled".equals(io.getString("status"))) inouts.add(inout(c, io));
        d.put("inouts", inouts);
        if (d.getJSONArray("pays") == null) d.put("pays", new JSONArray());
        if (d.getJSONArray("pics") == null) d.put("pics", new JSONArray());
        return d;
    }

    /** The head of a pick (DrpSkusModel): the order, its buyer and warehouse. */
    private static JSONObject pick(JSONObject o) {
        JSONObject d = new JSONObject(true);
        d.put("o_id", o.getString("o_id"));
        d.put("so_id", o.getString("so_id"));
        d.put("drp_co_id", o.getString("drp_co_id"));
        d.put("drp_co_name", o.getString("drp_co_name"));
        d.put("wms_co_id", PurchaseMethods.or(o.getString("wms_co_id"), o.getString("co_id")));
        d.put("wms_co_name", PurchaseMethods.or(o.getString("wms_co_name"), "主仓"));
        d.put("remark", PurchaseMethods.or(o.getString("remark"), ""));
        d.put("take_pay", o.getBooleanValue("take_pay"));
        return d;
    }

    /** The lines still owed, qty = what is owed. */
    private static JSONArray rest(JSONObject o) {
        JSONArray out = new JSONArray();
        for (JSONObject line : lines(o)) {
            int owed = qtyOf(line) - line.getIntValue("sent_qty");
            if (qtyOf(line) > 0 && owed > 0) out.add(line(line, owed));
        }
        return out;
    }

    private static JSONObject line(JSONObject line, int qty) {
        JSONObject it = new JSONObject(true);
        for (String f : new String[]{"oi_id", "sku_id", "i_id", "name", "pic", "properties_value"}) it.put(f, PurchaseMethods.or(line.getString(f), ""));
        it.put("price", PurchaseMethods.or(line.getString("checked_price"), PurchaseMethods.or(line.getString("price"), "0")));
        it.put("sale_price", it.getString("price"));
        it.put("qty", String.valueOf(qty));
        return it;
    }

    /**
     * Finishes a pick: the picked quantities (checked_qty) of the lines go out, each no more than its line
     * still owes (or, for a document, than the document holds). A document picked is confirmed with them.
     */
    private static Object endPick(ErpServer.Call c) {
        JSONObject a = c.obj(0);
        JSONObject o = open(c, a.getString("o_id"));
        JSONObject io = PurchaseMethods.empty(a.getString("io_id")) ? null : doc(c, a.getString("io_id"));
        if (io != null && !"WaitConfirm".equals(io.getString("status"))) throw new ErpServer.Fail("出库单不是待出库状态");
        if (!PurchaseMethods.empty(a.getString("wms_co_id"))) o.put("wms_co_id", a.getString("wms_co_id"));
        JSONArray items = a.getJSONArray("items") == null ? new JSONArray() : a.getJSONArray("items");
        if (io != null) {
            for (Object r : items) {
                JSONObject it = (JSONObject) r;
                int held = 0;
                for (Object x : io.getJSONArray("items")) if (same((JSONObject) x, it)) held += ((JSONObject) x).getIntValue("qty");
                if (it.getIntValue("checked_qty") > held) throw new ErpServer.Fail("配货数量不能大于出库单数量: " + it.getString("sku_id"));
            }
        }
        JSONObject out = ship(c, o, items, io);
        if ("分批发货".equals(a.getString("labels"))) o.put("labels", add(o.getString("labels"), "分批发货"));
        JSONObject d = new JSONObject(true);
        d.put("o_id", o.getString("o_id"));
        d.put("io_id", out.getString("io_id"));
        d.put("l_id", PurchaseMethods.or(o.getString("l_id"), ""));
        d.put("drp_co_name", PurchaseMethods.or(o.getString("drp_co_name"), ""));
        d.put("status", code(o).equals("Sent") ? "sent" : "part");
        d.put("cur_sent_qty", String.valueOf(qty(out)));
        d.put("total_items_qty", String.valueOf(ordered(o)));
        d.put("wms_co_id", PurchaseMethods.or(o.getString("wms_co_id"), c.user().getString("co_id")));
        d.put("is_paid", PurchaseMethods.dec(o.getString("wait_pay_amount")).signum() <= 0);
        d.put("take_pay", o.getBooleanValue("take_pay"));
        return d;
    }

    private static boolean same(JSONObject line, JSONObject it) {
        return !PurchaseMethods.empty(it.getString("oi_id")) ? it.getString("oi_id").equals(line.getString("oi_id")) : PurchaseMethods.or(it.getString("sku_id"), "").equals(line.getString("sku_id"));
    }

    /** Ships checked_qty of each item against the order's lines; into doc when given, else a new confirmed document. */
    private static JSONObject ship(ErpServer.Call c, JSONObject o, JSONArray items, JSONObject doc) {
        if (owed(o) == 0) throw new ErpServer.Fail("订单已全部发货");
        Map<String, Integer> take = new HashMap<>();
        JSONArray out = new JSONArray();
        for (Object r : items) {
            JSONObject it = (JSONObject) r;
            int n = it.getIntValue("checked_qty");
            if (n < 0) throw new ErpServer.Fail("配货数量不能小于0");
            if (n == 0) continue;
            JSONObject line = null;
            for (JSONObject l : lines(o)) {
                if (same(l, it) && qtyOf(l) - l.getIntValue("sent_qty") - take.getOrDefault(l.getString("oi_id"), 0) > 0) {
                    line = l;
                    break;
                }
            }
            if (line == null) throw new ErpServer.Fail("商品不在订单中或已发完: " + it.getString("sku_id"));
            int owed = qtyOf(line) - line.getIntValue("sent_qty") - take.getOrDefault(line.getString("oi_id"), 0);
            if (n > owed) throw new ErpServer.Fail("发货数量不能大于未发数量: " + line.getString("sku_id") + " 未发" + owed + "，配货" + n);
            take.merge(line.getString("oi_id"), n, Integer::sum);
            out.add(line(line, n));
        }
        if (out.isEmpty()) throw new ErpServer.Fail("请先配货");
        for (JSONObject line : lines(o)) line.put("sent_qty", line.getIntValue("sent_qty") + take.getOrDefault(line.getString("oi_id"), 0));
        JSONObject io = doc;
        if (io == null) {
            io = newDoc(c, o, out, "Confirmed");
        } else {
            // what a document held but was not picked stays owed by the order, outside any document
            io.put("items", out);
            io.put("status", "Confirmed");
            io.put("io_date", PurchaseMethods.now());
        }
        io.put("confirm_name", c.user().getString("u_name"));
        restate(o);
        return io;
    }

    private static JSONObject newDoc(ErpServer.Call c, JSONObject o, JSONArray items, String status) {
        JSONObject io = new JSONObject(true);
        io.put("io_id", String.valueOf(nextId.incrementAndGet()));
        io.put("o_id", o.getString("o_id"));
        io.put("type", "销售出仓");
        io.put("status", status);
        io.put("io_date", PurchaseMethods.now());
        io.put("drp_co_id", o.getString("drp_co_id"));
        io.put("drp_co_name", PurchaseMethods.or(o.getString("drp_co_name"), ""));
        io.put("wms_co_id", PurchaseMethods.or(o.getString("wms_co_id"), c.user().getString("co_id")));
        io.put("wms_co_name", PurchaseMethods.or(o.getString("wms_co_name"), "主仓"));
        io.put("l_id", PurchaseMethods.or(o.getString("l_id"), ""));
        io.put("logistics_company", PurchaseMethods.or(o.getString("logistics_company"), ""));
        io.put("confirm_name", "");
        io.put("items", items);
        c.table("saleout").put(io.getString("io_id"), io);
        return io;
    }

    private static int qty(JSONObject io) {
        int n = 0;
        for (Object r : io.getJSONArray("items")) n += ((JSONObject) r).getIntValue("qty");
        return n;
    }

    private static String add(String labels, String label) {
        if (PurchaseMethods.empty(labels)) return label;
        return Arrays.asList(labels.split(",")).contains(label) ? labels : labels + "," + label;
    }

    private static String price(ErpServer.Call c, String skuId) {
        for (JSONObject item : c.table("item").values()) {
            for (Object k : item.getJSONArray("skus") == null ? new JSONArray() : item.getJSONArray("skus")) {
                JSONObject sku = (JSONObject) k;
                if (skuId != null && skuId.equals(sku.getString("sku_id"))) return PurchaseMethods.or(sku.getString("sale_price"), PurchaseMethods.or(sku.getString("price"), "0"));
            }
        }
        return "0";
    }

    private static int stock(ErpServer.Call c, String skuId) {
        for (JSONObject item : c.table("item").values()) {
            for (Object k : item.getJSONArray("skus") == null ? new JSONArray() : item.getJSONArray("skus")) {
                JSONObject sku = (JSONObject) k;
                if (skuId != null && skuId.equals(sku.getString("sku_id"))) return PurchaseMethods.dec(PurchaseMethods.or(sku.getString("qty"), "0")).intValue();
            }
        }
        return 0;
    }

    // ---- documents ----

    private static List<JSONObject> docs(ErpServer.Call c, String oId) {
        List<JSONObject> out = new ArrayList<>();
        for (JSONObject io : c.table("saleout").values()) if (io.getString("o_id").equals(oId)) out.add(io);
        return out;
    }

    private static JSONObject doc(ErpServer.Call c, String ioId) {
        JSONObject io = c.table("saleout").get(ioId);
        if (io == null) throw new ErpServer.Fail("出库单不存在: " + ioId);
        return io;
    }

    private static List<String> ids(ErpServer.Call c) {
        List<String> out = new ArrayList<>();
        Object a = c.args.isEmpty() ? null : c.args.get(0);
        if (a instanceof JSONArray) {
            for (Object x : (JSONArray) a) out.add(x.toString());
        } else {
            String t = c.arg(0).trim();
            if (t.startsWith("[")) for (Object x : JSON.parseArray(t)) out.add(x.toString());
            else for (String x : t.split(",")) if (!x.trim().isEmpty()) out.add(x.trim());
        }
        return out;
    }

    /** A list row of a document (DeliveryOrderItemModel). */
    private static JSONObject row(JSONObject io) {
        JSONObject r = new JSONObject(true);
        for (String f : new String[]{"o_id", "io_id", "io_date", "confirm_name", "wms_co_name", "drp_co_name", "drp_co_id", "l_id", "wms_co_id", "status"}) {
            r.put(f, PurchaseMethods.or(io.getString(f), ""));
        }
        BigDecimal amount = BigDecimal.ZERO;
        for (Object x : io.getJSONArray("items")) {
            JSONObject it = (JSONObject) x;
            amount = amount.add(PurchaseMethods.dec(it.getString("price")).multiply(BigDecimal.valueOf(it.getIntValue("qty"))));
        }
        r.put("qty", String.valueOf(qty(io)));
        r.put("amount", CheckoutMethods.money(amount));
        r.put("pay_amount", CheckoutMethods.money(amount));
        r.put("warehouse", r.getString("wms_co_name"));
        r.put("wait_pay", "0");
        r.put("labels", "WaitConfirm".equals(io.getString("status")) ? "未出库" : "Confirmed".equals(io.getString("status")) ? "已出库" : "作废");
        return r;
    }

    /** A document as the records screens read it (OrderDetailModel.InoutBean). */
    private static JSONObject inout(ErpServer.Call c, JSONObject io) {
        JSONObject r = row(io);
        r.put("logistics_company", PurchaseMethods.or(io.getString("logistics_company"), ""));
        r.put("totalQty", r.getString("qty"));
        r.put("totalAmount", r.getString("amount"));
        r.put("paid_amount", "0.00");
        r.put("freight", "0.00");
        r.put("free_amount", "0.00");
        r.put("modifier_name", PurchaseMethods.or(io.getString("confirm_name"), ""));
        JSONArray items = new JSONArray();
        for (Object x : io.getJSONArray("items")) {
            JSONObject it = JSON.parseObject(((JSONObject) x).toJSONString());
            it.put("checked_qty", it.getIntValue("qty"));
            items.add(it);
        }
        r.put("items", items);
        return r;
    }

    // ---- binding ----

    private static void bind(ErpServer.Call c, JSONObject a) {
        if (PurchaseMethods.empty(a.getString("sku_id")) || PurchaseMethods.empty(a.getString("purchaser_sku_id"))) throw new ErpServer.Fail("请选择要绑定的商品");
        if (stock(c, a.getString("sku_id")) < 0 || !known(c, a.getString("sku_id"))) throw new ErpServer.Fail("商品不存在: " + a.getString("sku_id"));
        JSONObject b = new JSONObject(true);
        b.put("id", a.getString("purchaser_co_id") + "/" + a.getString("purchaser_sku_id"));
        b.put("purchaser_co_id", PurchaseMethods.or(a.getString("purchaser_co_id"), ""));
        b.put("purchaser_sku_id", a.getString("purchaser_sku_id"));
        b.put("sku_id", a.getString("sku_id"));
        c.table("skubind").put(b.getString("id"), b);
        if (!PurchaseMethods.empty(a.getString("oi_id"))) {
            for (JSONObject o : c.table("order").values()) {
                for (JSONObject line : lines(o)) {
                    if (a.getString("oi_id").equals(line.getString("oi_id"))) {
                        line.put("purchaser_sku_id", a.getString("purchaser_sku_id"));
                        line.put("sku_id", a.getString("sku_id"));
                        line.put("exists", "true");
                    }
                }
            }
        }
    }

    private static boolean known(ErpServer.Call c, String skuId) {
        for (JSONObject item : c.table("item").values()) {
            for (Object k : item.getJSONArray("skus") == null ? new JSONArray() : item.getJSONArray("skus")) {
                if (skuId.equals(((JSONObject) k).getString("sku_id"))) return true;
            }
        }
        return false;
    }
}
