/*
 * Part of the stand-in for the ERP web API (see ErpServer; it is not the real server): the methods of the
 * buyer module com.example.purchaselibrary (purchase orders, sold-goods purchase suggestions, take-goods
 * records) and the goods and supplier look-ups it makes. Everything lives in the company's tables:
 *  - "supplier"  {id, name, group, location}
 *  - "item"      goods {i_id, name, pic, skus:[{sku_id, properties_value, cost_price, pic, stock fields}]}
 *  - "purchase"  purchase orders {po_id, created, supplier_id, supplier_name, status, remark, ...,
 *                items:[{poi_id, sku_id, i_id, name, pic, properties_value, cost_price, qty, take_qty
 *                (still to take), delivery_date, first_order_date}]}; status 待审核 → 等待拿货 → 部分拿货 |
 *                全部拿货 → 已完成, or 作废
 *  - "suggest"   sold goods still to buy {id, sku_id, i_id, name, pic, properties_value, cost_price,
 *                supplier_id, supplier_name, take_qty (still to take), order_date, labels, delivery_date}
 *  - "take"      take-goods records {io_id, po_id ("0" for suggestions), take_type, created, creator_name,
 *                supplier_id, supplier_name, remark, freight, status 已入库 | 取消, items:[{ioi_id, poi_id,
 *                sku_id, i_id, name, pic, properties_value, cost_price, qty}]}
 * Purchase orders, suppliers, goods and suggestions come from the supplier's side and the PC pages, which
 * the app does not have: runs and tests put them in with put(...).
 */
package server;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.math.BigDecimal;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicLong;

public class PurchaseMethods {

    static final String PO = "/Jht/WebApi/PurchaseOrder.aspx#";
    private static final AtomicLong nextId = new AtomicLong(500000);

    public static void register(ErpServer s) {
        s.on(PO + "SearchTotalTakeInfo", PurchaseMethods::totalTakeInfo);
        s.on(PO + "SearchPurchaseList", PurchaseMethods::purchaseList);
        s.on(PO + "PurchaseQtyListByLocation", PurchaseMethods::qtyByLocation);
        s.on(PO + "SearchPurchaseItemList", c -> {
            JSONObject po = po(c, c.obj(0).getString("po_id"));
            JSONObject d = new JSONObject(true);
            d.put("po_id", po.getString("po_id"));
            d.put("supplier_id", po.getString("supplier_id"));
            d.put("supplier_name", po.getString("supplier_name"));
            d.put("status", po.getString("status"));
            d.put("list", products(po.getJSONArray("items"), true));
            return d;
        });
        s.on(PO + "SearchPurchaseDetail", c -> {
            JSONObject po = po(c, c.arg(0));
            JSONObject d = new JSONObject(true);
            d.put("po_id", po.getString("po_id"));
            d.put("seller", po.getString("supplier_name"));
            d.put("total_qty", String.valueOf(qty(po.getJSONArray("items"), "qty")));
            d.put("total_amount", amount(po.getJSONArray("items")).toPlainString());
            d.put("item_type", or(po.getString("item_type"), "成品"));
            d.put("type", or(po.getString("type"), "普通采购"));
            d.put("purchaser_name", or(po.getString("purchaser_name"), c.user().getString("u_name")));
            d.put("confirm_date", or(po.getString("confirm_date"), ""));
            d.put("wms_co_name", or(po.getString("wms_co_name"), c.user().getString("co_name")));
            d.put("receiver_district", or(po.getString("receiver_district"), ""));
            d.put("receiver_address", or(po.getString("receiver_address"), ""));
            d.put("more_rate", or(po.getString("more_rate"), "0"));
            d.put("tax_rate", or(po.getString("tax_rate"), "0"));
            return d;
        });
        s.on(PO + "ConfirmPurchase", c -> {
            JSONObject po = po(c, c.arg(0));
            if (!"待审核".equals(po.getString("status"))) throw new ErpServer.Fail("只有待审核的采购单可以审核");
            if (po.getJSONArray("items").isEmpty()) throw new ErpServer.Fail("采购单没有商品，不能审核");
            po.put("status", "等待拿货");
            po.put("confirm_date", now());
            return "true";
        });
        s.on(PO + "UnConfirm", c -> {
            JSONObject po = po(c, c.arg(0));
            if (!"等待拿货".equals(po.getString("status"))) throw new ErpServer.Fail("已拿货或未审核的采购单不能改为待审核");
            po.put("status", "待审核");
            po.put("confirm_date", "");
            return "true";
        });
        s.on(PO + "FinishPurchase", c -> {
            JSONObject po = po(c, c.arg(0));
            if (!Arrays.asList("等待拿货", "部分拿货", "全部拿货").contains(po.getString("status"))) {
                throw new ErpServer.Fail("状态为" + po.getString("status") + "的采购单不能改为已完成");
            }
            po.put("status", "已完成");
            return "true";
        });
        s.on(PO + "CancelPurchase", c -> {
            JSONObject po = po(c, c.arg(0));
            if (!Arrays.asList("待审核", "等待拿货").contains(po.getString("status"))) {
                throw new ErpServer.Fail("状态为" + po.getString("status") + "的采购单不能作废");
            }
            po.put("status", "作废");
            return "true";
        });
        s.on(PO + "DeletePurchaseItem", c -> {
            JSONObject po = editable(c, c.obj(0).getString("po_id"));
            List<String> ids = Arrays.asList(or(c.obj(0).getString("poi_ids"), "").split(","));
            JSONArray items = po.getJSONArray("items");
            int before = items.size();
            items.removeIf(o -> ids.contains(((JSONObject) o).getString("poi_id")));
            if (items.size() == before) throw new ErpServer.Fail("没有找到要删除的明细");
            return "true";
        });
        s.on(PO + "UpdateItemsAndQtyPrice", PurchaseMethods::updateItems);
        s.on(PO + "SetTakeSkuArrivalTime", c -> {
            JSONObject a = c.obj(0);
            String poId = or(a.getString("po_id"), "0");
            Map<String, JSONObject> lines = new HashMap<>();
            if (poId.equals("0")) {
                for (JSONObject r : c.table("suggest").values()) lines.put(r.getString("id"), r);
            } else {
                for (Object o : po(c, poId).getJSONArray("items")) lines.put(((JSONObject) o).getString("poi_id"), (JSONObject) o);
            }
            JSONArray items = a.getJSONArray("items");
            if (items == null || items.isEmpty()) throw new ErpServer.Fail("请至少选择一条明细");
            for (int i = 0; i < items.size(); i++) {
                JSONObject line = lines.get(items.getJSONObject(i).getString("poi_id"));
                if (line == null) throw new ErpServer.Fail("明细不存在: " + items.getJSONObject(i).getString("sku_id"));
                line.put("delivery_date", items.getJSONObject(i).getString("delivery_date"));
            }
            return "true";
        });
        s.on(PO + "TakeListByPoId", c -> {
            po(c, c.arg(0));
            JSONArray out = new JSONArray();
            for (JSONObject t : c.table("take").values()) {
                if (!c.arg(0).equals(t.getString("po_id"))) continue;
                JSONObject r = new JSONObject(true);
                r.put("created", t.getString("created"));
                r.put("status", "取消".equals(t.getString("status")) ? "作废" : t.getString("status"));
                r.put("qty", String.valueOf(qty(t.getJSONArray("items"), "qty")));
                JSONArray products = products(t.getJSONArray("items"), false);
                r.put("i_id_qty", String.valueOf(products.size()));
                r.put("items", products);
                out.add(r);
            }
            return out;
        });
        s.on(PO + "PurchaseSaleList", c -> {
            JSONArray out = new JSONArray();
            for (JSONObject r : suggestions(c, c.obj(0))) {
                JSONObject sku = new JSONObject(true);
                for (String k : new String[]{"sku_id", "i_id", "name", "pic", "properties_value", "cost_price", "supplier_name", "take_qty", "delivery_date"}) {
                    sku.put(k, r.get(k));
                }
                sku.put("poi_id", r.getString("id"));
                out.add(sku);
            }
            return out;
        });
        s.on(PO + "PurchaseSaleSupplier", c -> {
            Map<String, JSONObject> suppliers = new LinkedHashMap<>();
            for (JSONObject r : suggestions(c, c.obj(0))) {
                JSONObject sup = new JSONObject(true);
                sup.put("id", r.getString("supplier_id"));
                sup.put("name", r.getString("supplier_name"));
                JSONObject saved = c.table("supplier").get(r.getString("supplier_id"));
                sup.put("group", saved != null ? saved.getString("group") : "");
                suppliers.putIfAbsent(r.getString("supplier_id"), sup);
            }
            return new JSONArray(new ArrayList<>(suppliers.values()));
        });
        s.on(PO + "SearchOrderLabels", c -> {
            Set<String> labels = new LinkedHashSet<>();
            for (JSONObject r : c.table("suggest").values()) labels.addAll(split(r.getString("labels")));
            return new JSONArray(new ArrayList<>(labels));
        });
        s.on(PO + "TakeList", PurchaseMethods::takeList);
        s.on(PO + "SearchTakeDetail", c -> {
            JSONObject t = take(c, c.arg(0));
            JSONObject d = new JSONObject(true);
            for (String k : new String[]{"io_id", "po_id", "created", "creator_name", "supplier_id", "supplier_name", "status", "remark"}) {
                d.put(k, or(t.getString(k), ""));
            }
            d.put("freight", or(t.getString("freight"), "0"));
            d.put("qty", String.valueOf(qty(t.getJSONArray("items"), "qty")));
            d.put("amount", total(t).toPlainString());
            d.put("items", products(t.getJSONArray("items"), false));
            return d;
        });
        s.on(PO + "UpdateTakeSkuQty", c -> {
            JSONObject a = c.obj(0);
            JSONObject t = take(c, a.getString("io_id"));
            String qty = or(a.getString("qty"), "").trim();
            if (!qty.matches("\\d+")) throw new ErpServer.Fail("数量必须是不小于0的整数");
            if ("取消".equals(t.getString("status"))) throw new ErpServer.Fail("拿货单已作废，不能修改数量");
            JSONObject line = null;
            for (Object o : t.getJSONArray("items")) {
                if (((JSONObject) o).getString("ioi_id").equals(a.getString("ioi_id"))) line = (JSONObject) o;
            }
            if (line == null) throw new ErpServer.Fail("拿货明细不存在");
            giveBack(c, t, line, line.getIntValue("qty") - Integer.parseInt(qty));
            line.put("qty", qty);
            return "true";
        });
        s.on(PO + "CancelTake", c -> {
            JSONObject t = take(c, c.arg(0));
            if ("取消".equals(t.getString("status"))) throw new ErpServer.Fail("该拿货单已作废");
            for (Object o : t.getJSONArray("items")) giveBack(c, t, (JSONObject) o, ((JSONObject) o).getIntValue("qty"));
            t.put("status", "取消");
            return "true";
        });
        s.on("/Jht/WebApi/Inout.aspx#TakeSkus", PurchaseMethods::takeSkus);
        s.on("/jht/router/share.aspx#LoadShareUrl", c -> {
            JSONObject a = c.obj(0);
            if ("PurchaseItem".equals(a.getString("share_type"))) po(c, a.getString("po_id"));
            StringBuilder url = new StringBuilder(s.url()).append("/jht/share/").append(a.getString("share_type")).append(".aspx?co_id=").append(c.user().getString("co_id"));
            for (String k : a.keySet()) if (!k.equals("share_type")) url.append('&').append(k).append('=').append(a.getString(k));
            JSONObject data = new JSONObject(true);
            data.put("share_url", url.toString());
            JSONObject d = new JSONObject(true);
            d.put("data", data);
            return d;
        });
        s.on("/jht/webapi/user.aspx#CustomerList", c -> {
            String type = or(c.obj(0).getString("type"), "supplier");
            String id = c.obj(0).getString("id"), userId = c.obj(0).getString("userId");
            JSONObject staff = empty(userId) ? null : c.table("user").get(userId);
            JSONArray rows = new JSONArray();
            for (JSONObject r : c.table(type).values()) {
                if (!empty(id) && !id.equals(r.getString("id"))) continue;
                if (staff != null) {
                    r = JSON.parseObject(r.toJSONString());
                    r.put("is_bind", staff.getJSONArray("drps") != null && staff.getJSONArray("drps").contains(r.getString("id")));
                }
                rows.add(r);
            }
            JSONObject d = new JSONObject(true);
            d.put(type, rows);
            // one buyer asked by id (the buyer form): with its default receiving address
            if (!empty(id) && ReportMethods.address(c, id) != null) d.put("address", ReportMethods.address(c, id));
            return d.toJSONString();
        });
        s.on("/jht/webapi/item.aspx#GetItem", c -> {
            JSONObject item = c.table("item").get(c.obj(0).getString("i_id"));
            if (item == null) throw new ErpServer.Fail("商品不存在: " + c.obj(0).getString("i_id"));
            JSONObject d = JSON.parseObject(item.toJSONString());
            JSONArray skus = skus(item);
            Set<String> colors = new LinkedHashSet<>(), sizes = new LinkedHashSet<>();
            for (int i = 0; i < skus.size(); i++) {
                String[] pv = or(skus.getJSONObject(i).getString("properties_value"), "").split(";", 2);
                colors.add(pv[0]);
                if (pv.length > 1 && !pv[1].isEmpty()) sizes.add(pv[1]);
            }
            // is_multiple_warehouse (查库存): each sku's stock by warehouse; the goods' stock is the main warehouse's
            if (c.obj(0).getBooleanValue("is_multiple_warehouse")) {
                for (int i = 0; i < skus.size(); i++) {
                    JSONObject mp = new JSONObject(true);
                    mp.put("wms_co_id", c.user().getString("co_id"));
                    mp.put("stock_qty", String.valueOf(skus.getJSONObject(i).getIntValue("qty")));
                    skus.getJSONObject(i).put("qty_mp", new JSONArray(Collections.singletonList(mp)));
                }
            }
            d.put("skus", skus);
            d.put("colorList", new JSONArray(new ArrayList<>(colors)));
            if (c.obj(0).getBooleanValue("has_size_list") || c.obj(0).getBooleanValue("is_multiple_warehouse")) d.put("sizeList", new JSONArray(new ArrayList<>(sizes)));
            return d;
        });
        // sku_id: one code or a comma list (the bill's refresh); load_same_color_skus: with the scanned
        // sku's colour mates of the same style; stock_qty is the stock
        s.on("/jht/webapi/item.aspx#GetSkus", c -> {
            List<String> ids = split(c.obj(0).getString("sku_id"));
            boolean sameColor = c.obj(0).getBooleanValue("load_same_color_skus");
            JSONArray out = new JSONArray();
            for (JSONObject item : c.table("item").values()) {
                JSONArray skus = skus(item);
                Set<String> colors = new LinkedHashSet<>();
                for (int i = 0; i < skus.size(); i++) {
                    if (ids.contains(skus.getJSONObject(i).getString("sku_id"))) colors.add(or(skus.getJSONObject(i).getString("properties_value"), "").split(";")[0]);
                }
                for (int i = 0; i < skus.size(); i++) {
                    JSONObject sku = skus.getJSONObject(i);
                    sku.put("stock_qty", String.valueOf(sku.getIntValue("qty")));
                    if (ids.contains(sku.getString("sku_id")) || sameColor && colors.contains(or(sku.getString("properties_value"), "").split(";")[0])) out.add(sku);
                }
            }
            return out;
        });
        s.on("/jht/webapi/item.aspx#GetItemSkusNoStock", c -> {
            List<JSONObject> items = new ArrayList<>();
            for (JSONObject item : c.table("item").values()) {
                JSONObject p = JSON.parseObject(item.toJSONString());
                p.put("skus", skus(item));
                items.add(p);
            }
            return new JSONArray(new ArrayList<>(page(items, c.obj(0).getIntValue("page_index"), c.obj(0).getIntValue("page_size"))));
        });
        ErpServer.Method suggestPage = c -> new JSONArray(new ArrayList<>(page(suggestions(c, c.obj(2)), c.args.getIntValue(0), c.args.getIntValue(1))));
        s.on("/app/scm/PurchaseSales/PurchaseSales.aspx#LoadDataToJSON", suggestPage);
        s.on("/app/scm/PurchaseSuggest/PurchaseSuggestNew.aspx#LoadDataToJSON", suggestPage);
    }

    /** Puts a row into a table of account's company, as the supplier's side or the PC pages would; returns the row. */
    public static JSONObject put(ErpServer s, JSONObject account, String table, String idField, JSONObject row) {
        synchronized (s) {
            Map<String, JSONObject> t = s.new Call("", "", new JSONArray(), new HashMap<>(), null, account).table(table);
            if (empty(row.getString(idField))) row.put(idField, String.valueOf(nextId.incrementAndGet()));
            t.put(row.getString(idField), row);
            return row;
        }
    }

    // ---- purchase orders ----

    private static JSONObject po(ErpServer.Call c, String poId) {
        JSONObject po = c.table("purchase").get(poId);
        if (po == null) throw new ErpServer.Fail("采购单不存在: " + poId);
        lines(po);
        return po;
    }

    /** An order's lines; lines put in without poi_id or take_qty get an id and nothing taken yet. */
    private static JSONArray lines(JSONObject po) {
        if (po.getJSONArray("items") == null) po.put("items", new JSONArray());
        for (Object o : po.getJSONArray("items")) {
            JSONObject line = (JSONObject) o;
            if (empty(line.getString("poi_id"))) line.put("poi_id", String.valueOf(nextId.incrementAndGet()));
            if (empty(line.getString("take_qty"))) line.put("take_qty", line.getString("qty"));
        }
        return po.getJSONArray("items");
    }

    private static JSONObject editable(ErpServer.Call c, String poId) {
        JSONObject po = po(c, poId);
        if (!"待审核".equals(po.getString("status"))) throw new ErpServer.Fail("采购单已" + po.getString("status") + "，不能修改商品");
        return po;
    }

    /** The statuses a tab of the list asks for: 已确认 is still being taken, 已完成 includes fully taken orders. */
    private static List<String> statuses(String status) {
        List<String> out = new ArrayList<>();
        for (String s : split(status)) {
            if (s.equals("已确认")) out.addAll(Arrays.asList("等待拿货", "部分拿货"));
            else if (s.equals("已完成")) out.addAll(Arrays.asList("已完成", "全部拿货"));
            else out.add(s);
        }
        return out;
    }

    private static String location(ErpServer.Call c, JSONObject po) {
        JSONObject sup = c.table("supplier").get(po.getString("supplier_id"));
        return or(sup != null ? sup.getString("location") : null, or(po.getString("location"), ""));
    }

    private static Object purchaseList(ErpServer.Call c) {
        JSONObject q = c.obj(0);
        List<String> statuses = statuses(or(q.getString("status"), ""));
        List<JSONObject> rows = new ArrayList<>();
        for (JSONObject po : c.table("purchase").values()) {
            JSONArray items = lines(po);
            if (!statuses.isEmpty() && !statuses.contains(po.getString("status"))) continue;
            if (!inDates(po.getString("created"), q.getString("start_time"), q.getString("end_time"))) continue;
            if (!empty(q.getString("location")) && !q.getString("location").equals(location(c, po))) continue;
            if (!contains(po.getString("supplier_name"), q.getString("supplier_name"))) continue;
            if (!contains(po.getString("po_id"), q.getString("po_id"))) continue;
            if (!contains(po.getString("remark"), q.getString("remark"))) continue;
            if (!empty(q.getString("i_id")) && items.stream().noneMatch(o -> contains(((JSONObject) o).getString("i_id"), q.getString("i_id")))) continue;
            JSONObject r = new JSONObject(true);
            r.put("po_id", po.getString("po_id"));
            r.put("created", po.getString("created"));
            r.put("supplier_name", po.getString("supplier_name"));
            r.put("qty", String.valueOf(qty(items, "qty")));
            r.put("status", po.getString("status"));
            rows.add(r);
        }
        Collections.reverse(rows);
        JSONObject d = new JSONObject(true);
        d.put("list", new JSONArray(new ArrayList<>(page(rows, q.getIntValue("page_index"), q.getIntValue("page_size")))));
        return d;
    }

    private static Object qtyByLocation(ErpServer.Call c) {
        List<String> statuses = statuses(c.arg(0));
        Map<String, Set<String>> suppliers = new LinkedHashMap<>();
        Map<String, Integer> qtys = new HashMap<>();
        for (JSONObject po : c.table("purchase").values()) {
            if (!statuses.contains(po.getString("status"))) continue;
            String loc = location(c, po);
            if (loc.isEmpty()) continue;
            suppliers.computeIfAbsent(loc, k -> new LinkedHashSet<>()).add(po.getString("supplier_id"));
            qtys.merge(loc, qty(lines(po), "take_qty"), Integer::sum);
        }
        JSONArray out = new JSONArray();
        for (String loc : suppliers.keySet()) {
            JSONObject r = new JSONObject(true);
            r.put("location", loc);
            r.put("supplier_qty", suppliers.get(loc).size());
            r.put("purchase_qty", qtys.get(loc));
            out.add(r);
        }
        return out;
    }

    /**
     * Adds or changes lines of an order. A line with poi_id changes its qty and price (qty 0 removes it);
     * a line without one adds its qty to the order's line of the same sku, or becomes a new line. Once the
     * order is confirmed only prices may change.
     */
    private static Object updateItems(ErpServer.Call c) {
        JSONObject a = c.obj(0);
        JSONObject po = po(c, a.getString("po_id"));
        String status = po.getString("status");
        if (!Arrays.asList("待审核", "等待拿货", "部分拿货").contains(status)) throw new ErpServer.Fail("采购单已" + status + "，不能修改");
        JSONArray lines = po.getJSONArray("items");
        JSONArray items = a.getJSONArray("items");
        if (items == null || items.isEmpty()) throw new ErpServer.Fail("请先选择商品");
        for (int i = 0; i < items.size(); i++) {
            JSONObject it = items.getJSONObject(i);
            if (!or(it.getString("qty"), "0").matches("\\d+")) throw new ErpServer.Fail("数量必须是不小于0的整数");
            if (dec(it.getString("cost_price")).signum() < 0) throw new ErpServer.Fail("价格不能小于0");
            JSONObject line = find(lines, "poi_id", it.getString("poi_id"));
            if (line == null && empty(it.getString("poi_id"))) line = find(lines, "sku_id", it.getString("sku_id"));
            int qty = it.getIntValue("qty");
            int newQty = line == null ? qty : empty(it.getString("poi_id")) ? line.getIntValue("qty") + qty : qty;
            if (!status.equals("待审核") && (line == null || newQty != line.getIntValue("qty"))) {
                throw new ErpServer.Fail("采购单已审核，只能修改价格");
            }
            if (line == null && !empty(it.getString("poi_id"))) throw new ErpServer.Fail("明细不存在: " + it.getString("poi_id"));
            if (line == null) {
                if (qty == 0) continue;
                line = new JSONObject(true);
                line.put("poi_id", String.valueOf(nextId.incrementAndGet()));
                JSONObject item = c.table("item").get(it.getString("i_id"));
                for (String k : new String[]{"sku_id", "i_id", "name", "pic", "properties_value"}) {
                    line.put(k, or(it.getString(k), item != null ? item.getString(k) : ""));
                }
                line.put("first_order_date", now());
                lines.add(line);
            }
            if (newQty == 0) {
                lines.remove(line);
                continue;
            }
            line.put("qty", String.valueOf(newQty));
            if (status.equals("待审核")) line.put("take_qty", String.valueOf(newQty));
            if (!empty(it.getString("cost_price"))) line.put("cost_price", it.getString("cost_price"));
        }
        return "true";
    }

    /** Order lines grouped by style, in first-seen order, with each style's totals. */
    private static JSONArray products(JSONArray lines, boolean withTake) {
        Map<String, JSONObject> byIId = new LinkedHashMap<>();
        for (int i = 0; i < lines.size(); i++) {
            JSONObject line = lines.getJSONObject(i);
            JSONObject p = byIId.computeIfAbsent(or(line.getString("i_id"), ""), k -> {
                JSONObject n = new JSONObject(true);
                n.put("i_id", k);
                n.put("name", line.getString("name"));
                n.put("pic", line.getString("pic"));
                n.put("items", new JSONArray());
                return n;
            });
            p.getJSONArray("items").add(line);
        }
        JSONArray out = new JSONArray();
        for (JSONObject p : byIId.values()) {
            JSONArray items = p.getJSONArray("items");
            BigDecimal min = null, max = null;
            for (int i = 0; i < items.size(); i++) {
                BigDecimal price = dec(items.getJSONObject(i).getString("cost_price"));
                min = min == null || price.compareTo(min) < 0 ? price : min;
                max = max == null || price.compareTo(max) > 0 ? price : max;
            }
            p.put("qty", String.valueOf(qty(items, "qty")));
            if (withTake) p.put("take_qty", String.valueOf(qty(items, "take_qty")));
            p.put("amount", amount(items).toPlainString());
            p.put("min_cost_price", min == null ? "0" : min.toPlainString());
            p.put("max_cost_price", max == null ? "0" : max.toPlainString());
            out.add(p);
        }
        return out;
    }

    // ---- suggestions ----

    /** Suggestions still to take that pass the filters: pay-date range, any of labels, none of nolabels, supplier. */
    private static List<JSONObject> suggestions(ErpServer.Call c, JSONObject q) {
        List<JSONObject> out = new ArrayList<>();
        for (JSONObject r : c.table("suggest").values()) {
            if (r.getIntValue("take_qty") <= 0) continue;
            if (!inDates(r.getString("order_date"), q.getString("begin_order_date"), q.getString("end_order_date"))) continue;
            List<String> labels = split(r.getString("labels"));
            if (!empty(q.getString("labels")) && Collections.disjoint(labels, split(q.getString("labels")))) continue;
            if (!Collections.disjoint(labels, split(q.getString("nolabels")))) continue;
            if (!empty(q.getString("supplier_name_id")) && !q.getString("supplier_name_id").equals(r.getString("supplier_id"))) continue;
            if (!empty(q.getString("supplier")) && !q.getString("supplier").equals(r.getString("supplier_name"))) continue;
            out.add(r);
        }
        return out;
    }

    // ---- take-goods records ----

    private static JSONObject take(ErpServer.Call c, String ioId) {
        JSONObject t = c.table("take").get(ioId);
        if (t == null) throw new ErpServer.Fail("拿货单不存在: " + ioId);
        return t;
    }

    private static BigDecimal total(JSONObject t) {
        return amount(t.getJSONArray("items")).add(dec(t.getString("freight"))).setScale(2, BigDecimal.ROUND_HALF_UP);
    }

    /** Takes goods off a purchase order (po_id) or off the suggestions (po_id "0") into a new take-goods record; answers its io_id. */
    private static Object takeSkus(ErpServer.Call c) {
        JSONObject a = c.obj(0);
        JSONArray items = a.getJSONArray("items");
        if (items == null || items.isEmpty()) throw new ErpServer.Fail("请选择商品");
        String poId = or(a.getString("po_id"), "0");
        JSONObject po = null;
        if (!poId.equals("0")) {
            po = po(c, poId);
            if (!Arrays.asList("等待拿货", "部分拿货").contains(po.getString("status"))) throw new ErpServer.Fail("采购单" + po.getString("status") + "，不能拿货");
        }
        Map<String, JSONObject> suggest = c.table("suggest");
        JSONArray lines = new JSONArray();
        for (int i = 0; i < items.size(); i++) {
            JSONObject it = items.getJSONObject(i);
            String q = or(it.getString("qty"), "");
            if (!q.matches("\\d+") || Integer.parseInt(q) == 0) throw new ErpServer.Fail("拿货数量必须是正整数: " + it.getString("sku_id"));
            JSONObject from = po != null ? find(po.getJSONArray("items"), "poi_id", it.getString("poi_id")) : suggest.get(it.getString("poi_id"));
            if (from == null) throw new ErpServer.Fail("明细不存在: " + it.getString("sku_id"));
            if (po != null && Integer.parseInt(q) > from.getIntValue("take_qty")) {
                throw new ErpServer.Fail(from.getString("sku_id") + " 拿货数量超过待拿数量" + from.getString("take_qty"));
            }
            JSONObject line = new JSONObject(true);
            line.put("ioi_id", String.valueOf(i + 1));
            line.put("poi_id", it.getString("poi_id"));
            for (String k : new String[]{"sku_id", "i_id", "name", "pic", "properties_value"}) line.put(k, or(from.getString(k), ""));
            line.put("cost_price", or(it.getString("cost_price"), from.getString("cost_price")));
            line.put("qty", q);
            lines.add(line);
        }
        JSONObject t = new JSONObject(true);
        t.put("io_id", String.valueOf(c.table("take").size() + 1001));
        t.put("po_id", poId);
        t.put("take_type", po != null ? "采购单拿货" : "采购建议拿货");
        t.put("created", now());
        t.put("creator_name", c.user().getString("u_name"));
        t.put("supplier_id", a.getString("supplier_id"));
        t.put("supplier_name", a.getString("supplier_name"));
        t.put("remark", or(a.getString("remark"), ""));
        t.put("freight", empty(a.getString("freight")) ? "0" : dec(a.getString("freight")).toPlainString());
        t.put("status", "已入库");
        t.put("items", lines);
        for (int i = 0; i < lines.size(); i++) giveBack(c, t, lines.getJSONObject(i), -lines.getJSONObject(i).getIntValue("qty"));
        c.table("take").put(t.getString("io_id"), t);
        return t.getString("io_id");
    }

    /** Puts n pieces of a take line back to be taken (n < 0 takes them), on its order line or suggestion. */
    private static void giveBack(ErpServer.Call c, JSONObject take, JSONObject line, int n) {
        String poId = take.getString("po_id");
        if (poId.equals("0")) {
            JSONObject r = c.table("suggest").get(line.getString("poi_id"));
            if (r != null) r.put("take_qty", String.valueOf(Math.max(0, r.getIntValue("take_qty") + n)));
            return;
        }
        JSONObject po = po(c, poId);
        JSONObject from = find(po.getJSONArray("items"), "poi_id", line.getString("poi_id"));
        if (from == null) throw new ErpServer.Fail("采购单明细已删除");
        int left = from.getIntValue("take_qty") + n;
        if (left < 0) throw new ErpServer.Fail(from.getString("sku_id") + " 拿货数量超过待拿数量" + from.getString("take_qty"));
        from.put("take_qty", String.valueOf(Math.min(left, from.getIntValue("qty"))));
        if (Arrays.asList("等待拿货", "部分拿货", "全部拿货").contains(po.getString("status"))) {
            int remain = qty(po.getJSONArray("items"), "take_qty");
            po.put("status", remain == 0 ? "全部拿货" : remain == qty(po.getJSONArray("items"), "qty") ? "等待拿货" : "部分拿货");
        }
    }

    private static Object takeList(ErpServer.Call c) {
        JSONObject q = c.obj(0);
        List<JSONObject> rows = new ArrayList<>();
        for (JSONObject t : c.table("take").values()) {
            if (!empty(q.getString("take_type")) && !q.getString("take_type").equals(t.getString("take_type"))) continue;
            if (!inDates(t.getString("created"), q.getString("start_time"), q.getString("end_time"))) continue;
            String key = q.getString("key");
            if (!empty(key) && !contains(t.getString("io_id"), key) && !contains(t.getString("supplier_name"), key) && !contains(t.getString("po_id"), key)) continue;
            JSONObject r = new JSONObject(true);
            for (String k : new String[]{"io_id", "po_id", "created", "supplier_name", "creator_name", "status"}) r.put(k, t.getString(k));
            r.put("qty", String.valueOf(qty(t.getJSONArray("items"), "qty")));
            r.put("amount", total(t).toPlainString());
            rows.add(r);
        }
        Collections.reverse(rows);
        JSONObject d = new JSONObject(true);
        d.put("list", new JSONArray(new ArrayList<>(page(rows, q.getIntValue("page_index"), q.getIntValue("page_size")))));
        return d;
    }

    /** B1 figures: suppliers and pieces still to take, of them those not marked short past today, and pieces taken today. */
    private static Object totalTakeInfo(ErpServer.Call c) {
        boolean bySuggest = "采购建议".equals(c.obj(0).getString("type"));
        List<JSONObject> lines = new ArrayList<>();
        if (bySuggest) {
            lines.addAll(c.table("suggest").values());
        } else {
            for (JSONObject po : c.table("purchase").values()) {
                if (!Arrays.asList("等待拿货", "部分拿货").contains(po.getString("status"))) continue;
                for (Object o : lines(po)) {
                    JSONObject l = JSON.parseObject(((JSONObject) o).toJSONString());
                    l.put("supplier_id", po.getString("supplier_id"));
                    lines.add(l);
                }
            }
        }
        Set<String> suppliers = new LinkedHashSet<>();
        int wait = 0, now = 0, taken = 0;
        for (JSONObject l : lines) {
            int q = l.getIntValue("take_qty");
            if (q <= 0) continue;
            suppliers.add(l.getString("supplier_id"));
            wait += q;
            if (empty(l.getString("delivery_date")) || l.getString("delivery_date").compareTo(now()) <= 0) now += q;
        }
        for (JSONObject t : c.table("take").values()) {
            if (t.getString("take_type").equals(bySuggest ? "采购建议拿货" : "采购单拿货") && !"取消".equals(t.getString("status"))
                    && t.getString("created").startsWith(now().substring(0, 10))) {
                taken += qty(t.getJSONArray("items"), "qty");
            }
        }
        JSONObject d = new JSONObject(true);
        d.put("wait_supplier_count", String.valueOf(suppliers.size()));
        d.put("wait_take_qty", String.valueOf(wait));
        d.put("now_wait_take_qty", String.valueOf(now));
        d.put("now_taken_qty", String.valueOf(taken));
        return d;
    }

    // ---- goods ----

    /** An item's skus, each carrying the item's i_id, name and (when it has none) pic. */
    static JSONArray skus(JSONObject item) {
        JSONArray out = new JSONArray();
        JSONArray skus = item.getJSONArray("skus") == null ? new JSONArray() : item.getJSONArray("skus");
        for (int i = 0; i < skus.size(); i++) {
            JSONObject sku = JSON.parseObject(skus.getJSONObject(i).toJSONString());
            sku.put("i_id", item.getString("i_id"));
            sku.put("name", item.getString("name"));
            if (empty(sku.getString("pic"))) sku.put("pic", item.getString("pic"));
            out.add(sku);
        }
        return out;
    }

    // ---- small helpers ----

    static String now() {
        return LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss"));
    }

    static boolean empty(String s) {
        return s == null || s.isEmpty();
    }

    static String or(String s, String dflt) {
        return empty(s) ? dflt : s;
    }

    static boolean contains(String value, String key) {
        return empty(key) || (value != null && value.toLowerCase().contains(key.toLowerCase()));
    }

    static List<String> split(String s) {
        List<String> out = new ArrayList<>();
        if (s != null) for (String p : s.split("[,，]")) if (!p.trim().isEmpty()) out.add(p.trim());
        return out;
    }

    /** Whether a time's day lies within [start, end] (days yyyy-MM-dd; an empty bound is open). */
    static boolean inDates(String time, String start, String end) {
        String day = time == null || time.length() < 10 ? "" : time.substring(0, 10);
        return (empty(start) || day.compareTo(start.substring(0, Math.min(10, start.length()))) >= 0)
                && (empty(end) || day.compareTo(end.substring(0, Math.min(10, end.length()))) <= 0);
    }

    static <T> List<T> page(List<T> rows, int index, int size) {
        if (size <= 0) return rows;
        int from = Math.max(0, (Math.max(1, index) - 1) * size);
        return from >= rows.size() ? new ArrayList<>() : rows.subList(from, Math.min(rows.size(), from + size));
    }

    static BigDecimal dec(String s) {
        try {
            return empty(s) ? BigDecimal.ZERO : new BigDecimal(s.trim());
        } catch (NumberFormatException e) {
            throw new ErpServer.Fail("不是数字: " + s);
        }
    }

    static int qty(JSONArray lines, String field) {
        int n = 0;
        for (int i = 0; i < lines.size(); i++) n += lines.getJSONObject(i).getIntValue(field);
        return n;
    }

    static BigDecimal amount(JSONArray lines) {
        BigDecimal sum = BigDecimal.ZERO;
        for (int i = 0; i < lines.size(); i++) {
            sum = sum.add(dec(lines.getJSONObject(i).getString("cost_price")).multiply(new BigDecimal(lines.getJSONObject(i).getIntValue("qty"))));
        }
        return sum;
    }

    static JSONObject find(JSONArray rows, String field, String value) {
        if (empty(value)) return null;
        for (int i = 0; i < rows.size(); i++) {
            if (value.equals(rows.getJSONObject(i).getString(field))) return rows.getJSONObject(i);
        }
        return null;
    }
}
