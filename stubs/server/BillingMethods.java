/*
 * Part of the stand-in for the ERP web API (see ErpServer; it is not the real server): the methods of the
 * billing pages (ui/home BillingPageFragment and the old BillingFragment): the goods of the bill by style
 * (SearchItemSku), held bills (HangCheckout, HangList, LoadHang; RemoveHang is in CheckoutMethods) and
 * warehouse allocations (LoadAllocateOut, CreateAllocateOut), the goods pickers' hot goods (GoodSaleReport,
 * GetGoodSaleReportPage: the styles sold, "order" as ReportMethods reads it) and the codes scanned into the bill: a
 * purchase order's QR code (CheckQRCode, "purchase" as in PurchaseMethods), a pack code (GetPackItems, "pack" as in
 * OrderMethods) and a sku code (LoadSkuInfo). GetSkus, GetItem and CustomerList are in PurchaseMethods,
 * SaveInoutNew in GoodsMethods. Tables of the company:
 *  - "hang"      held bills, the bill as the app sent it (OrderDetailModel: hang_id, hang_type, o_id,
 *                drp_co_id, drp_co_name, remark, wms_co_id, wms_co_name, items:[{sku_id, i_id, name,
 *                properties_value, qty, price, ...}]) with hang_created, hang_modified, hang_creator_name,
 *                hang_modifier_name; holding again under a hang_id replaces that bill
 *  - "allocate"  allocations {io_id, type 调拨出, status WaitConfirm, out_co_id, in_co_id, remark, created,
 *                creator_name, items:[{sku_id, qty}]}; the two warehouses must differ and be the company's
 *  - "goodshand" parcel batches {gh_id, type 货运交接 | 档口收货, batch_no, lc_name, created, creator_name, l_ids, remark};
 *                the parcels are the outbound documents ("saleout", OrderMethods) by l_id, which gain gh_id and
 *                lc_name (handed over), stall_status Confirmed (stall received), pickup_status and customer_status
 *  - "logisticshand" SaveLogisticsHand rows {lh_id, l_id, lc_name, type}
 *  - "item", "warehouse" as in PurchaseMethods and ErpServer
 */
package server;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.atomic.AtomicLong;

import static server.PurchaseMethods.dec;
import static server.PurchaseMethods.empty;
import static server.PurchaseMethods.now;
import static server.PurchaseMethods.or;
import static server.PurchaseMethods.qty;
import static server.PurchaseMethods.split;

public class BillingMethods {

    static final String SO = "/jht/webapi/saleorder.aspx#";
    static final String ITEM = "/jht/webapi/item.aspx#";
    static final String ALLOC = "/jht/webapi/allocate.aspx#";
    private static final AtomicLong nextId = new AtomicLong(800000);

    public static void register(ErpServer s) {
        // {i_id: {sizeList, skus}} for each style asked (i_id a comma list) that exists
        s.on(ITEM + "SearchItemSku", c -> {
            JSONObject d = new JSONObject(true);
            for (String iid : split(c.obj(0).getString("i_id"))) {
                JSONObject item = c.table("item").get(iid);
                if (item == null) continue;
                JSONArray skus = PurchaseMethods.skus(item);
                Set<String> sizes = new LinkedHashSet<>();
                for (int i = 0; i < skus.size(); i++) {
                    JSONObject sku = skus.getJSONObject(i);
                    String[] pv = or(sku.getString("properties_value"), "").split(";", 2);
                    sizes.add(pv.length > 1 ? pv[1] : "");
                    sku.put("stock_qty", String.valueOf(sku.getIntValue("qty")));
                }
                JSONObject goods = new JSONObject(true);
                goods.put("sizeList", new JSONArray(new ArrayList<>(sizes)));
                goods.put("skus", skus);
                d.put(iid, goods);
            }
            return d.toJSONString();
        });

        s.on(SO + "HangCheckout", c -> {
            JSONObject bill = c.obj(0);
            JSONArray items = bill.getJSONArray("items");
            if (items == null || items.isEmpty()) throw new ErpServer.Fail("请先选择商品");
            if (empty(bill.getString("drp_co_id"))) throw new ErpServer.Fail("请先选择采购商");
            String id = bill.getString("hang_id");
            JSONObject old = empty(id) ? null : c.table("hang").get(id);
            if (old == null) {
                id = String.valueOf(nextId.incrementAndGet());
                bill.put("hang_id", id);
                bill.put("hang_created", now());
                bill.put("hang_creator_name", c.user().getString("u_name"));
            } else {
                bill.put("hang_created", old.getString("hang_created"));
                bill.put("hang_creator_name", old.getString("hang_creator_name"));
                bill.put("hang_modified", now());
                bill.put("hang_modifier_name", c.user().getString("u_name"));
            }
            bill.put("hang_type", or(bill.getString("hang_type"), "SupplierOrder"));
            c.table("hang").put(id, bill);
            return id;
        });
        // the held bills of a type, newest first, with their piece count and a line of goods
        s.on(SO + "HangList", c -> {
            String type = or(c.obj(0).getString("hang_type"), "SupplierOrder");
            List<JSONObject> rows = new ArrayList<>();
            for (JSONObject h : c.table("hang").values()) {
                if (!type.equals(h.getString("hang_type"))) continue;
                JSONObject r = new JSONObject(true);
                for (String k : new String[]{"hang_id", "drp_co_id", "drp_co_name", "remark", "hang_created", "hang_modified", "hang_creator_name", "hang_modifier_name"}) {
                    r.put(k, h.getString(k));
                }
                r.put("type", type);
                JSONArray items = h.getJSONArray("items");
                int qty = 0;
                StringBuilder msg = new StringBuilder();
                JSONArray skus = new JSONArray();
                for (int i = 0; i < items.size(); i++) {
                    JSONObject line = items.getJSONObject(i);
                    qty += line.getIntValue("qty");
                    msg.append(msg.length() > 0 ? "，" : "").append(or(line.getString("i_id"), "")).append(" ").append(or(line.getString("properties_value"), "")).append("×").append(line.getIntValue("qty"));
                    JSONObject sku = new JSONObject(true);
                    sku.put("sku_id", line.getString("sku_id"));
                    sku.put("i_id", line.getString("i_id"));
                    skus.add(sku);
                }
                r.put("sku_qty", String.valueOf(qty));
                r.put("sku_count", String.valueOf(items.size()));
                r.put("sku_msg", msg.toString());
                r.put("items", skus);
                rows.add(0, r);
            }
            return new JSONArray(new ArrayList<>(rows));
        });
        s.on(SO + "LoadHang", c -> {
            JSONObject h = c.table("hang").get(c.obj(0).getString("hang_id"));
            if (h == null) throw new ErpServer.Fail("挂单不存在或已被加载");
            return h.toJSONString();
        });

        // an allocation to edit in the bill (the web page's 编辑): its warehouses and its lines with the goods' fields
        s.on(ALLOC + "LoadAllocateOut", c -> {
            JSONObject a = c.table("allocate").get(c.arg(0));
            if (a == null) throw new ErpServer.Fail("调拨单不存在: " + c.arg(0));
            JSONObject d = new JSONObject(true);
            for (String k : new String[]{"io_id", "type", "status", "created", "creator_name", "remark"}) d.put(k, a.getString(k));
            d.put("wms_co_id", a.getString("out_co_id"));
            d.put("link_co_id", a.getString("in_co_id"));
            JSONObject out = c.table("warehouse").get(a.getString("out_co_id")), in = c.table("warehouse").get(a.getString("in_co_id"));
            d.put("warehouse", out == null ? "" : out.getString("name"));
            d.put("link_warehouse", in == null ? "" : in.getString("name"));
            JSONArray items = new JSONArray();
            int qty = 0;
            for (int i = 0; i < a.getJSONArray("items").size(); i++) {
                JSONObject line = a.getJSONArray("items").getJSONObject(i);
                JSONObject item = GoodsMethods.itemOfSku(c, line.getString("sku_id"));
                JSONObject sku = new JSONObject(true);
                if (item != null) sku.putAll(PurchaseMethods.find(PurchaseMethods.skus(item), "sku_id", line.getString("sku_id")));
                sku.put("sku_id", line.getString("sku_id"));
                sku.put("qty", String.valueOf(line.getIntValue("qty")));
                qty += line.getIntValue("qty");
                items.add(sku);
            }
            d.put("qty", qty);
            d.put("items", items);
            return d;
        });
        s.on(ALLOC + "CreateAllocateOut", c -> {
            JSONObject a = c.obj(0);
            String out = a.getString("out_co_id"), in = a.getString("in_co_id");
            if (empty(out) || empty(in)) throw new ErpServer.Fail("请选择调出仓和调入仓");
            if (out.equals(in)) throw new ErpServer.Fail("调出仓和调入仓不能相同");
            if (!c.table("warehouse").containsKey(out) || !c.table("warehouse").containsKey(in)) throw new ErpServer.Fail("仓库不存在");
            JSONArray items = a.getJSONArray("items");
            if (items == null || items.isEmpty()) throw new ErpServer.Fail("请先选择要调拨的商品");
            JSONArray lines = new JSONArray();
            for (int i = 0; i < items.size(); i++) {
                JSONObject it = items.getJSONObject(i);
                int qty = it.getIntValue("checked_qty");
                if (qty <= 0) throw new ErpServer.Fail("调拨数量必须大于0: " + it.getString("sku_id"));
                JSONObject line = new JSONObject(true);
                line.put("sku_id", it.getString("sku_id"));
                line.put("qty", qty);
                lines.add(line);
            }
            String id = a.getString("io_id");
            JSONObject row = empty(id) ? null : c.table("allocate").get(id);
            if (row == null) {
                row = new JSONObject(true);
                id = String.valueOf(nextId.incrementAndGet());
                row.put("io_id", id);
                row.put("type", "调拨出");
                row.put("status", "WaitConfirm");
                row.put("created", now());
                row.put("creator_name", c.user().getString("u_name"));
                c.table("allocate").put(id, row);
            }
            row.put("out_co_id", out);
            row.put("in_co_id", in);
            row.put("remark", or(a.getString("remark"), ""));
            row.put("items", lines);
            JSONObject d = new JSONObject(true);
            d.put("success", true);
            d.put("msg", id);
            d.put("datas", new JSONArray());
            return d;
        });

        // ---- hot goods and scanned codes (H3, H11, H12) ----
        s.on(RPT + "GoodSaleReport", c -> new JSONArray(new ArrayList<>(hot(c))));
        s.on(RPT + "GetGoodSaleReportPage", c -> {
            List<JSONObject> rows = hot(c);
            JSONObject d = new JSONObject(true);
            d.put("total_count", rows.size());
            d.put("data", new JSONArray(new ArrayList<>(PurchaseMethods.page(rows, c.obj(0).getIntValue("page_index"), c.obj(0).getIntValue("page_size")))));
            return d;
        });
        // a purchase order's QR code "po_id※poi_id,poi_id,…": its supplier and the listed lines still to
        // take, for a purchase-in bill
        s.on("/app/wms/InCount/InCount.aspx#CheckQRCode", c -> {
            String[] code = c.arg(0).split("※", 2);
            JSONObject po = c.table("purchase").get(code[0]);
            if (po == null || "作废".equals(po.getString("status"))) throw new ErpServer.Fail("采购单不存在: " + code[0]);
            List<String> lines = split(code.length > 1 ? code[1] : "");
            JSONArray items = new JSONArray();
            for (Object o : po.getJSONArray("items")) {
                JSONObject line = (JSONObject) o;
                int n = empty(line.getString("take_qty")) ? line.getIntValue("qty") : line.getIntValue("take_qty");
                if (!lines.contains(line.getString("poi_id")) || n <= 0) continue;
                JSONObject it = new JSONObject(true);
                it.put("sku_id", line.getString("sku_id"));
                it.put("IId", line.getString("i_id"));
                it.put("Name", line.getString("name"));
                it.put("PropertiesValue", line.getString("properties_value"));
                it.put("pic", line.getString("pic"));
                it.put("price", line.getString("cost_price"));
                it.put("qty", n);
                items.add(it);
            }
            JSONObject supplier = new JSONObject(true);
            supplier.put("id", po.getString("supplier_id"));
            supplier.put("name", po.getString("supplier_name"));
            JSONObject d = new JSONObject(true);
            d.put("supplier", supplier);
            d.put("items", items);
            return d;
        });
        // a pack's skus and pieces ("pack", see OrderMethods), by its pack code
        s.on(ITEM + "GetPackItems", c -> {
            JSONObject pack = c.table("pack").get(c.arg(0));
            if (pack == null) throw new ErpServer.Fail("箱码不存在: " + c.arg(0));
            return pack.getJSONArray("items");
        });
        // a sku by its code (Args[1], without bin or quantity), as the outbound count reads it (SkuInfo)
        s.on("/app/wms/OutCount/OutCount.aspx#LoadSkuInfo", c -> {
            for (JSONObject item : c.table("item").values()) {
                JSONArray skus = PurchaseMethods.skus(item);
                for (int i = 0; i < skus.size(); i++) {
                    JSONObject sku = skus.getJSONObject(i);
                    if (!sku.getString("sku_id").equalsIgnoreCase(c.arg(1))) continue;
                    JSONObject d = new JSONObject(true);
                    d.put("ScanSkuId", sku.getString("sku_id"));
                    d.put("SkuId", sku.getString("sku_id"));
                    d.put("SkuCode", sku.getString("sku_id"));
                    d.put("IId", sku.getString("i_id"));
                    d.put("name", sku.getString("name"));
                    d.put("PropertiesValue", sku.getString("properties_value"));
                    d.put("pic", or(sku.getString("pic"), ""));
                    d.put("bin", or(sku.getString("bin"), ""));
                    d.put("Qty", sku.getIntValue("qty"));
                    d.put("Enabled", item.getIntValue("onsale") < 0 ? 0 : 1);
                    d.put("SupplierName", or(item.getString("supplier_name"), ""));
                    return d;
                }
            }
            throw new ErpServer.Fail("商品编码不存在: " + c.arg(1));
        });

        // ---- parcels (H13 stall receive, H14 freight handover, H15 customer sign-off) ----
        // a parcel is a sale outbound document ("saleout") found by its waybill or pickup code l_id
        s.on(GH + "ScanGoodsHand", c -> {
            JSONObject a = c.obj(0);
            JSONObject p = parcel(c, a.getString("l_id"));
            String type = or(a.getString("type"), "");
            JSONObject batch = null;
            if (type.equals("档口收货") || type.equals("货运交接")) {
                String ghId = a.getString("gh_id");
                if (empty(ghId) && type.equals("档口收货")) ghId = p.getString("gh_id"); // the handover batch it came in
                batch = empty(ghId) ? null : c.table("goodshand").get(ghId);
                if (batch == null) {
                    batch = new JSONObject(true);
                    batch.put("gh_id", String.valueOf(nextId.incrementAndGet()));
                    batch.put("type", type);
                    batch.put("batch_no", or(a.getString("batch_no"), "P" + batch.getString("gh_id")));
                    batch.put("created", now());
                    batch.put("creator_name", c.user().getString("u_name"));
                    batch.put("l_ids", new JSONArray());
                    c.table("goodshand").put(batch.getString("gh_id"), batch);
                }
                if (!empty(a.getString("lc_name"))) batch.put("lc_name", a.getString("lc_name"));
                if (!batch.getJSONArray("l_ids").contains(p.getString("l_id"))) batch.getJSONArray("l_ids").add(p.getString("l_id"));
                if (type.equals("货运交接")) {
                    p.put("gh_id", batch.getString("gh_id"));
                    p.put("lc_name", batch.getString("lc_name"));
                } else {
                    p.put("stall_status", "Confirmed");
                    p.put("stall_date", now());
                }
            }
            JSONObject d = lorder(c, p);
            if (batch != null) {
                int got = 0;
                for (Object l : batch.getJSONArray("l_ids")) if ("Confirmed".equals(parcel(c, (String) l).getString("stall_status"))) got++;
                d.put("gh_id", batch.getString("gh_id"));
                d.put("batch_no", batch.getString("batch_no"));
                d.put("lc_name", or(batch.getString("lc_name"), ""));
                d.put("stall_receive_qty", String.valueOf(got));
                d.put("stall_un_receive_qty", String.valueOf(batch.getJSONArray("l_ids").size() - got));
            }
            return d;
        });
        // the remark of a handover batch (the bill's 添加备注 in 货运交接)
        s.on(GH + "SaveGoodHandRemark", c -> {
            JSONObject batch = c.table("goodshand").get(c.obj(0).getString("gh_id"));
            if (batch == null) throw new ErpServer.Fail("批次不存在");
            batch.put("remark", or(c.obj(0).getString("remark"), ""));
            return "true";
        });
        s.on(GH + "LoadGoodsHand", c -> {
            JSONObject batch = c.table("goodshand").get(c.obj(0).getString("gh_id"));
            if (batch == null) throw new ErpServer.Fail("批次不存在");
            JSONObject d = new JSONObject(true);
            for (String k : new String[]{"gh_id", "batch_no", "lc_name", "type", "created"}) d.put(k, batch.getString(k));
            JSONArray items = new JSONArray();
            for (Object l : batch.getJSONArray("l_ids")) items.add(lorder(c, parcel(c, (String) l)));
            d.put("items", items);
            return d;
        });
        s.on("/jht/webapi/logisticshand.aspx#SaveLogisticsHand", c -> {
            JSONObject a = c.obj(0);
            if (empty(a.getString("l_id"))) throw new ErpServer.Fail("请输入快递单号");
            JSONObject row = new JSONObject(true);
            row.put("lh_id", String.valueOf(nextId.incrementAndGet()));
            row.put("l_id", a.getString("l_id"));
            row.put("lc_name", or(a.getString("lc_name"), ""));
            row.put("type", or(a.getString("type"), ""));
            row.put("created", now());
            c.table("logisticshand").put(row.getString("lh_id"), row);
            return row.getString("lh_id");
        });
        // received parcels handed to their buyers, with or without a pickup message
        s.on("/jht/webApi/sms.aspx#SendJhtPickUpSms", c -> {
            JSONArray rows = com.alibaba.fastjson.JSON.parseArray(c.arg(0));
            for (int i = 0; i < rows.size(); i++) {
                JSONObject r = rows.getJSONObject(i);
                for (String l : split(r.getString("l_id"))) {
                    JSONObject p = parcel(c, l);
                    p.put("pickup_status", "Notified".equals(p.getString("pickup_status")) || r.getBooleanValue("IsSend") ? "Notified" : "Received");
                }
            }
            return "true";
        });
        s.on(IO + "LoadSignSaleOut", c -> {
            String a = c.arg(0);
            return sign(c, parcel(c, a.startsWith("{") ? c.obj(0).getString("l_id") : a));
        });
        s.on(IO + "WaiverSign", c -> {
            signed(c, c.obj(0).getString("io_id")).put("customer_status", "放弃签收");
            return "true";
        });
        s.on(IO + "SignByAr", c -> {
            signed(c, c.obj(0).getString("io_id")).put("customer_status", "欠款签收");
            return "true";
        });
        // a buyer's outbound documents still to settle
        s.on(GH + "LoadSettle", c -> {
            String drp = c.obj(0).getString("drp_co_id");
            JSONArray items = new JSONArray();
            for (JSONObject p : c.table("saleout").values()) {
                if (!drp.equals(p.getString("drp_co_id")) || "Cancelled".equals(p.getString("status")) || empty(p.getString("l_id"))) continue;
                JSONObject r = sign(c, p);
                if (dec(r.getString("wait_pay")).signum() > 0) items.add(r);
            }
            JSONObject d = new JSONObject(true);
            d.put("items", items);
            return d;
        });
    }

    static final String GH = "/jht/webapi/goodshand.aspx#";
    static final String IO = "/jht/webapi/inout.aspx#";
    static final String RPT = "/jht/webapi/report.aspx#";

    /**
     * The styles sold in [begin_date, end_date] (order lines as ReportMethods reads them; the stand-in keeps
     * the order's date for the send date), with their pieces sold (sale_qty), sorted by orderBys.
     */
    private static List<JSONObject> hot(ErpServer.Call c) {
        JSONObject q = c.obj(0);
        java.util.Map<String, JSONObject> rows = new java.util.LinkedHashMap<>();
        for (ReportMethods.Line l : ReportMethods.lines(c, q)) {
            if (l.qty() <= 0) continue;
            JSONObject r = rows.get(l.item.getString("i_id"));
            if (r == null) {
                JSONObject item = c.table("item").get(l.item.getString("i_id"));
                r = new JSONObject(true);
                for (String k : new String[]{"i_id", "name", "pic", "sale_price", "cost_price"}) r.put(k, or(item == null ? null : item.getString(k), or(l.item.getString(k), "")));
                r.put("sale_qty", "0");
                rows.put(r.getString("i_id"), r);
            }
            r.put("sale_qty", String.valueOf(r.getIntValue("sale_qty") + l.qty()));
        }
        List<JSONObject> list = new ArrayList<>(rows.values());
        JSONObject ob = q.getJSONObject("orderBys");
        if (ob != null && !empty(ob.getString("field_name"))) {
            java.util.Comparator<JSONObject> by = java.util.Comparator.comparing(r -> dec(r.getString(ob.getString("field_name"))));
            list.sort("asc".equalsIgnoreCase(ob.getString("sort_type")) ? by : by.reversed());
        }
        return list;
    }

    private static JSONObject parcel(ErpServer.Call c, String lId) {
        if (!empty(lId)) {
            for (JSONObject p : c.table("saleout").values()) {
                if (lId.equals(p.getString("l_id")) && !"Cancelled".equals(p.getString("status"))) return p;
            }
        }
        throw new ErpServer.Fail("快递单号/取件码（" + lId + "）不存在");
    }

    private static JSONObject signed(ErpServer.Call c, String ioId) {
        JSONObject p = c.table("saleout").get(ioId);
        if (p == null) throw new ErpServer.Fail("出库单不存在: " + ioId);
        return p;
    }

    private static BigDecimal outAmount(JSONObject p) {
        BigDecimal sum = BigDecimal.ZERO;
        JSONArray items = p.getJSONArray("items") == null ? new JSONArray() : p.getJSONArray("items");
        for (int i = 0; i < items.size(); i++) sum = sum.add(dec(items.getJSONObject(i).getString("price")).multiply(new BigDecimal(items.getJSONObject(i).getIntValue("qty"))));
        return sum;
    }

    /** The buyer's debt less its balance. */
    private static String buyerAr(ErpServer.Call c, JSONObject p) {
        JSONObject b = c.table("partner_a").get(p.getString("drp_co_id"));
        return b == null ? "0" : dec(b.getString("ar")).subtract(dec(b.getString("amount"))).toPlainString();
    }

    /** A parcel as the scan pages read it (LOrderModel). */
    private static JSONObject lorder(ErpServer.Call c, JSONObject p) {
        JSONObject o = empty(p.getString("o_id")) ? null : c.table("order").get(p.getString("o_id"));
        JSONObject b = c.table("partner_a").get(p.getString("drp_co_id"));
        JSONObject d = new JSONObject(true);
        for (String k : new String[]{"l_id", "io_id", "o_id", "drp_co_id", "drp_co_name", "io_date", "gh_id", "lc_name"}) d.put(k, or(p.getString(k), ""));
        d.put("py", or(p.getString("drp_co_name"), "").isEmpty() ? "" : p.getString("drp_co_name").substring(0, 1));
        d.put("io_qty", String.valueOf(qty(p.getJSONArray("items") == null ? new JSONArray() : p.getJSONArray("items"), "qty")));
        d.put("stall_status", or(p.getString("stall_status"), "WaitConfirm"));
        d.put("calculate_ar", buyerAr(c, p));
        d.put("is_inout_settle", false);
        String name = or(p.getString("receiver_name"), o == null ? null : o.getString("receiver_name"));
        String mobile = or(p.getString("receiver_mobile"), o == null ? null : o.getString("receiver_mobile"));
        if (empty(name) && b != null) name = b.getString("name");
        if (empty(mobile) && b != null) mobile = b.getString("mobile");
        JSONObject r = new JSONObject(true);
        r.put("receiver_name", or(name, ""));
        r.put("receiver_mobile", or(mobile, ""));
        d.put("receiver_data", r);
        return d;
    }

    /** A parcel as the sign-off pages read it (SignSaleOutModel); its label is how it was signed. */
    private static JSONObject sign(ErpServer.Call c, JSONObject p) {
        JSONObject d = new JSONObject(true);
        for (String k : new String[]{"o_id", "io_id", "l_id", "drp_co_name", "remark"}) d.put(k, or(p.getString(k), ""));
        int n = qty(p.getJSONArray("items") == null ? new JSONArray() : p.getJSONArray("items"), "qty");
        BigDecimal out = outAmount(p), paid = dec(p.getString("paid_amount"));
        d.put("total_qty", String.valueOf(n));
        d.put("out_qty", String.valueOf(n));
        d.put("out_amount", out.toPlainString());
        d.put("paid_amount", paid.toPlainString());
        d.put("wait_pay", out.subtract(paid).toPlainString());
        d.put("pay_amount", out.subtract(paid).toPlainString());
        d.put("ar", out.subtract(paid).toPlainString());
        d.put("calculate_ar", buyerAr(c, p));
        d.put("order_date", or(p.getString("io_date"), ""));
        d.put("receiver_name_en", or(p.getString("receiver_name"), or(p.getString("drp_co_name"), "")));
        d.put("drp_co_id_from", or(p.getString("drp_co_id"), ""));
        d.put("labels", or(p.getString("customer_status"), ""));
        d.put("is_inout_settle", false);
        String st = p.getString("customer_status");
        boolean done = !empty(st) && !st.equals("放弃签收");
        d.put("customer_sign", !done);
        d.put("customer_sign_msg", done ? "已" + st : "");
        return d;
    }

}
