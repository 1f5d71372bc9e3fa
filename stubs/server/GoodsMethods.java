/*
 * Part of the stand-in for the ERP web API (see ErpServer; it is not the real server): the methods of the
 * goods screens (ui/goods) and of the purchase receipts and returns (ui/purchaseOrder), and the billing
 * page's purchase save (SaveInoutNew), which makes the receipts these screens list. Tables of the company:
 *  - "item"       goods, shared with PurchaseMethods (GetItem, GetSkus): {i_id, name, pic, sale_price,
 *                 cost_price, supplier_id, supplier_name, item_labels:[..], labels ("红色标,绿色标"), remark,
 *                 c_id, onsale (1, or -1 stopped), created, autoid, skus:[{sku_id, properties_value,
 *                 sale_price, cost_price, qty, pic, autoid, bin}]}
 *  - "itemcolor"  the company's colours {id, color}; "itemsize" its sizes {id, size}; "sizegroup" its size
 *                 groups {id, item:"S,M,L"}; "itemlabel" its goods labels {id, label}
 *  - "inout"      purchase receipts (type 采购进仓) and returns (采购退货) {io_id, type, status WaitConfirm |
 *                 Confirmed | Cancelled, io_date, created, creator, creator_name, seller_id, seller,
 *                 receiver_name_en, wms_co_id, wms_co_name, remark, items:[{ioi_id, sku_id, i_id, name, pic,
 *                 properties_value, qty, cost_price, sale_price}]}; confirming adds a receipt's pieces to the
 *                 goods' stock (a return takes them off).
 * SKU code rule: a SKU saved without a code gets the style number followed by its colour and size
 * ("A001" + "红色" + "XL" → "A001红色XL"; no colour → the style number itself).
 */
package server;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicLong;

import static server.PurchaseMethods.contains;
import static server.PurchaseMethods.dec;
import static server.PurchaseMethods.empty;
import static server.PurchaseMethods.inDates;
import static server.PurchaseMethods.now;
import static server.PurchaseMethods.or;
import static server.PurchaseMethods.split;

public class GoodsMethods {

    static final String ITEM = "/jht/webapi/item.aspx#";
    static final String PO = "/jht/webapi/purchaseorder.aspx#";
    static final String IO = "/app/storefront/wms/Inout.aspx#";
    private static final AtomicLong nextId = new AtomicLong(700000);

    public static void register(ErpServer s) {
        // ---- goods ----
        s.on(ITEM + "GetPageItem", c -> {
            int index = c.args.getIntValue(0), size = c.args.getIntValue(1);
            JSONObject q = c.obj(2);
            List<JSONObject> rows = new ArrayList<>();
            for (JSONObject item : c.table("item").values()) {
                String key = q.getString("keyword");
                if (!empty(key) && !contains(item.getString("i_id"), key) && !contains(item.getString("name"), key) && !hasSku(item, key)) continue;
                List<String> labels = split(item.getString("labels"));
                List<String> want = split(q.getString("containsLables"));
                if (!want.isEmpty() && !labels.containsAll(want)) continue;
                boolean skip = false;
                for (String l : split(q.getString("noContainsLables"))) skip |= labels.contains(l);
                if (skip) continue;
                rows.add(product(item));
            }
            String by = or(q.getString("orderByStr"), "created");
            Comparator<JSONObject> cmp = by.equals("qty") ? Comparator.comparingInt(r -> r.getIntValue("qty"))
                    : Comparator.comparing(r -> or(r.getString(by), ""));
            rows.sort("asc".equalsIgnoreCase(q.getString("sortType")) ? cmp : cmp.reversed());
            // the app asks for pageSize and reads a row beyond it as "there is a next page"
            int from = Math.max(0, (Math.max(1, index) - 1) * size);
            List<JSONObject> page = size <= 0 ? rows : from >= rows.size() ? new ArrayList<>() : rows.subList(from, Math.min(rows.size(), from + size + 1));
            JSONObject d = new JSONObject(true);
            d.put("datas", new JSONArray(new ArrayList<>(page)));
            d.put("isnext", size > 0 && rows.size() > from + size);
            return d;
        });
        s.on(ITEM + "GetStatisticsItemWithStock", c -> {
            int qty = 0;
            for (JSONObject item : c.table("item").values()) qty += stock(item);
            JSONObject d = new JSONObject(true);
            d.put("itemcount", String.valueOf(c.table("item").size()));
            d.put("itemqty", String.valueOf(qty));
            return d.toJSONString();
        });
        s.on(ITEM + "GetItemFillWarehouseStock", c -> {
            JSONObject d = detail(c, item(c, c.obj(0).getString("i_id")), true);
            for (Object o : d.getJSONArray("skus")) {
                JSONObject sku = (JSONObject) o;
                JSONObject mp = new JSONObject(true);
                mp.put("wms_co_id", or(c.obj(0).getString("wms_co_id"), c.user().getString("co_id")));
                mp.put("qty", or(sku.getString("qty"), "0"));
                mp.put("stock_qty", or(sku.getString("qty"), "0"));
                sku.put("qty_mp", new JSONArray(Arrays.asList(mp)));
            }
            return d;
        });
        s.on(ITEM + "SaveItemMoreWarehouse", GoodsMethods::saveItem);
        s.on(ITEM + "SaveItem", GoodsMethods::saveItem);
        s.on(ITEM + "RemoveItem", c -> {
            item(c, c.arg(0));
            c.table("item").remove(c.arg(0));
            return "true";
        });
        s.on(ITEM + "SetItemsOnSale", c -> {
            JSONObject a = c.obj(0);
            for (Object id : a.getJSONArray("i_ids")) item(c, String.valueOf(id)).put("onsale", a.getIntValue("type") == -1 ? -1 : 1);
            return "true";
        });
        s.on(ITEM + "GetItemSkus", c -> {
            JSONObject a = c.obj(0);
            JSONObject d = detail(c, item(c, a.getString("i_id")), true);
            return a.getBooleanValue("has_size_list") ? d : d.getJSONArray("skus");
        });
        s.on(ITEM + "GetItemSkuIdsByItemIds", c -> {
            JSONArray out = new JSONArray();
            for (Object id : ids(c)) {
                JSONObject r = new JSONObject(true);
                r.put("iid", String.valueOf(id));
                JSONArray skus = new JSONArray();
                for (Object o : skuList(item(c, String.valueOf(id)))) skus.add(((JSONObject) o).getString("sku_id"));
                r.put("sku", skus);
                out.add(r);
            }
            return out;
        });
        s.on(ITEM + "ItemLabelCommand", c -> {
            JSONArray cmds = JSON.parseArray(c.arg(0));
            for (int i = 0; i < cmds.size(); i++) {
                JSONObject cmd = cmds.getJSONObject(i);
                List<String> skuIds = split(cmd.getString("skuids")), labels = split(cmd.getString("labels"));
                for (int k = 0; k < skuIds.size(); k++) {
                    JSONObject item = itemOfSku(c, skuIds.get(k));
                    if (item == null) throw new ErpServer.Fail("商品编码不存在: " + skuIds.get(k));
                    Set<String> has = new LinkedHashSet<>(split(item.getString("labels")));
                    String label = k < labels.size() ? labels.get(k) : "";
                    if ("add".equals(cmd.getString("set_type"))) has.add(label);
                    else has.remove(label);
                    item.put("labels", String.join(",", has));
                }
            }
            return "true";
        });
        s.on(ITEM + "ItemsBindSupplier", c -> {
            JSONObject a = c.obj(0);
            if (empty(a.getString("supplier_id"))) throw new ErpServer.Fail("请选择供应商");
            JSONArray idds = a.getJSONArray("idds");
            if (idds == null || idds.isEmpty()) throw new ErpServer.Fail("请选择商品");
            for (Object id : idds) {
                JSONObject item = item(c, String.valueOf(id));
                item.put("supplier_id", a.getString("supplier_id"));
                item.put("supplier_name", a.getString("supplier_name"));
            }
            return "true";
        });
        s.on(ITEM + "SearchItemSkus", c -> {
            JSONArray out = new JSONArray();
            Object iids = c.obj(0).get("i_id");
            List<String> ids = iids instanceof JSONArray ? ((JSONArray) iids).toJavaList(String.class) : split(iids == null ? "" : iids.toString());
            for (String id : ids) out.addAll(skuList(item(c, id)));
            return out;
        });
        s.on(ITEM + "GetItemColors", c -> {
            JSONObject d = new JSONObject(true);
            d.put("colors", values(c, "itemcolor", "color"));
            return d;
        });
        s.on(ITEM + "SaveCompanyItemColor", c -> {
            JSONObject a = c.obj(0);
            String color = or(a.getString("color"), "").trim();
            if (color.isEmpty()) throw new ErpServer.Fail("请输入颜色");
            Map<String, JSONObject> t = c.table("itemcolor");
            if ("delete".equals(a.getString("type"))) {
                t.remove(color);
            } else {
                if (t.containsKey(color)) throw new ErpServer.Fail("颜色【" + color + "】已存在");
                JSONObject r = new JSONObject(true);
                r.put("color", color);
                t.put(color, r);
            }
            return "true";
        });
        s.on(ITEM + "GetItemSizes", c -> {
            JSONObject d = new JSONObject(true);
            d.put("sizes", values(c, "itemsize", "size"));
            return d;
        });
        s.on(ITEM + "SaveCompanyItemSize", c -> {
            String size = or(c.obj(0).getString("size"), "").trim();
            if (size.isEmpty()) throw new ErpServer.Fail("请输入尺码");
            for (String one : split(size)) {
                JSONObject r = new JSONObject(true);
                r.put("size", one);
                c.table("itemsize").putIfAbsent(one, r);
            }
            return "true";
        });
        s.on(ITEM + "GetCompanyItemSizeGroup", c -> {
            JSONObject d = new JSONObject(true);
            d.put("size_group", new JSONArray(new ArrayList<>(c.table("sizegroup").values())));
            return d;
        });
        s.on(ITEM + "SaveCompanyItemSizeGroup", c -> {
            JSONObject a = c.obj(0);
            Map<String, JSONObject> t = c.table("sizegroup");
            String type = or(a.getString("type"), "add");
            if (type.equals("delete")) {
                t.remove(a.getString("id"));
                return "true";
            }
            List<String> sizes = split(a.getString("size_group"));
            if (sizes.isEmpty()) throw new ErpServer.Fail("请选择尺码");
            String id = type.equals("add") || empty(a.getString("id")) ? String.valueOf(nextId.incrementAndGet()) : a.getString("id");
            JSONObject g = new JSONObject(true);
            g.put("id", id);
            g.put("item", String.join(",", sizes));
            t.put(id, g);
            JSONObject d = new JSONObject(true);
            d.put("id", id);
            return d;
        });
        s.on(ITEM + "LoadItemLabels", c -> new JSONArray(new ArrayList<>(c.table("itemlabel").values())));
        s.on(ITEM + "SaveItemLabel", c -> {
            JSONObject a = c.obj(0);
            String label = or(a.getString("label"), "").trim();
            if (label.isEmpty()) throw new ErpServer.Fail("请输入标签");
            String id = or(a.getString("id"), String.valueOf(nextId.incrementAndGet()));
            JSONObject r = new JSONObject(true);
            r.put("id", id);
            r.put("label", label);
            c.table("itemlabel").put(id, r);
            return id;
        });
        s.on(ITEM + "RemoveItemLabel", c -> {
            for (Object id : c.obj(0).getJSONArray("ids")) c.table("itemlabel").remove(String.valueOf(id));
            return "true";
        });
        s.on(ITEM + "GetSkuBinPage", c -> {
            List<JSONObject> rows = new ArrayList<>();
            for (JSONObject item : c.table("item").values()) {
                for (Object o : skuList(item)) {
                    JSONObject sku = (JSONObject) o;
                    if (empty(sku.getString("bin"))) continue;
                    JSONObject r = new JSONObject(true);
                    for (String k : new String[]{"sku_id", "i_id", "properties_value", "bin"}) r.put(k, sku.getString(k));
                    rows.add(r);
                }
            }
            JSONObject d = new JSONObject(true);
            d.put("datas", JSON.toJSONString(PurchaseMethods.page(rows, c.args.getIntValue(0), c.args.getIntValue(1))));
            return d;
        });
        s.on("/Jht/webapi/combine.aspx#SetSkuBinding", c -> {
            JSONObject a = c.obj(0);
            JSONObject item = itemOfSku(c, a.getString("sku_id"));
            if (item == null) throw new ErpServer.Fail("商品编码不存在: " + a.getString("sku_id"));
            for (Object o : item.getJSONArray("skus")) {
                if (((JSONObject) o).getString("sku_id").equals(a.getString("sku_id"))) ((JSONObject) o).put("bin", or(a.getString("bin"), ""));
            }
            return "true";
        });
        s.on("/jht/webapi/user.aspx#GetQiNiuToken", c -> "token-" + c.user().getString("co_id"));

        // ---- purchase receipts and returns ----
        s.on(PO + "SaveInoutNew", GoodsMethods::saveInoutNew);
        s.on(PO + "SaveInout", c -> {
            JSONObject a = c.obj(0);
            JSONObject io = inout(c, a.getString("io_id"));
            waiting(io);
            if (a.getJSONArray("items") != null) io.put("items", lines(c, a.getJSONArray("items"), false));
            if (a.containsKey("remark")) io.put("remark", a.getString("remark"));
            return "true";
        });
        s.on(PO + "SearchInout", c -> {
            JSONObject q = c.obj(0);
            List<JSONObject> rows = new ArrayList<>();
            for (JSONObject io : c.table("inout").values()) {
                if (!empty(q.getString("type")) && !q.getString("type").equals(io.getString("type"))) continue;
                if (!empty(q.getString("status")) && split(q.getString("status")).stream().noneMatch(st -> st.equalsIgnoreCase(io.getString("status")))) continue;
                if (!empty(q.getString("io_id")) && !q.getString("io_id").equals(io.getString("io_id"))) continue;
                if (!inDates(io.getString("io_date"), or(q.getString("begin_date"), q.getString("begin_io_date")), or(q.getString("end_date"), q.getString("end_io_date")))) continue;
                if (!empty(q.getString("seller_id")) && !q.getString("seller_id").equals(io.getString("seller_id"))) continue;
                if (!empty(q.getString("wms_co_id")) && !q.getString("wms_co_id").equals(io.getString("wms_co_id"))) continue;
                if (!empty(q.getString("creator")) && !q.getString("creator").equals(io.getString("creator"))) continue;
                if (!empty(q.getString("sku_id")) && PurchaseMethods.find(io.getJSONArray("items"), "sku_id", q.getString("sku_id")) == null) continue;
                if (!empty(q.getString("i_id")) && PurchaseMethods.find(io.getJSONArray("items"), "i_id", q.getString("i_id")) == null) continue;
                rows.add(io);
            }
            java.util.Collections.reverse(rows);
            return new JSONArray(new ArrayList<>(PurchaseMethods.page(rows, q.getIntValue("page_index"), q.getIntValue("page_size"))));
        });
        s.on(IO + "LoadInOutDetail", c -> inout(c, c.arg(0)));
        s.on(PO + "CancelInout", c -> {
            JSONObject io = inout(c, c.arg(0));
            if ("Cancelled".equals(io.getString("status"))) throw new ErpServer.Fail("单据已作废");
            if ("Confirmed".equals(io.getString("status"))) stock(c, io, -1);
            io.put("status", "Cancelled");
            return "true";
        });
        s.on(IO + "ConfirmInOut", c -> {
            JSONObject io = waiting(inout(c, c.arg(0)));
            if (io.getJSONArray("items").isEmpty()) throw new ErpServer.Fail("单据没有商品，不能确认");
            stock(c, io, 1);
            io.put("status", "Confirmed");
            return "true";
        });
        s.on(IO + "EditScPurchaseIn", c -> {
            JSONObject io = inout(c, c.arg(0));
            if (!"Confirmed".equals(io.getString("status"))) throw new ErpServer.Fail("只有已确认的单据可以反审核");
            stock(c, io, -1);
            io.put("status", "WaitConfirm");
            return "true";
        });
        ErpServer.Method saveOther = c -> {
            JSONObject head = c.obj(0);
            JSONObject io = inout(c, head.getString("io_id"));
            waiting(io);
            JSONArray edits = JSON.parseArray(or(c.arg(1), "[]"));
            JSONArray items = io.getJSONArray("items");
            for (int i = 0; i < edits.size(); i++) {
                JSONObject e = edits.getJSONObject(i);
                JSONObject line = PurchaseMethods.find(items, "ioi_id", e.getString("ioi_id"));
                if (e.getBooleanValue("isdelete")) {
                    if (line != null) items.remove(line);
                    continue;
                }
                if (line == null) {
                    items.addAll(lines(c, new JSONArray(Arrays.asList(e)), false));
                    continue;
                }
                line.put("qty", String.valueOf(Math.abs(e.getIntValue("qty"))));
                if (!empty(e.getString("cost_price"))) line.put("cost_price", e.getString("cost_price"));
            }
            for (String k : new String[]{"seller_id", "seller"}) if (!empty(head.getString(k))) io.put(k, head.getString(k));
            if (!empty(head.getString("seller"))) io.put("receiver_name_en", head.getString("seller"));
            if ("Confirmed".equalsIgnoreCase(head.getString("status"))) {
                stock(c, io, 1);
                io.put("status", "Confirmed");
            }
            return "true";
        };
        s.on(IO + "SaveOtherIn", saveOther);
        s.on(IO + "SaveOtherOut", saveOther);
    }

    // ---- goods ----

    private static JSONObject item(ErpServer.Call c, String iId) {
        JSONObject item = empty(iId) ? null : c.table("item").get(iId);
        if (item == null) throw new ErpServer.Fail("商品不存在: " + iId);
        return item;
    }

    static JSONObject itemOfSku(ErpServer.Call c, String skuId) {
        for (JSONObject item : c.table("item").values()) {
            if (item.getJSONArray("skus") != null && PurchaseMethods.find(item.getJSONArray("skus"), "sku_id", skuId) != null) return item;
        }
        return null;
    }

    private static boolean hasSku(JSONObject item, String key) {
        for (Object o : skuList(item)) if (contains(((JSONObject) o).getString("sku_id"), key)) return true;
        return false;
    }

    /** The item's skus, each with the item's fields and its colour and size. */
    static JSONArray skuList(JSONObject item) {
        JSONArray skus = PurchaseMethods.skus(item);
        for (Object o : skus) {
            JSONObject sku = (JSONObject) o;
            String[] pv = or(sku.getString("properties_value"), "").split(";", 2);
            sku.put("color", pv[0]);
            sku.put("size", pv.length > 1 ? pv[1] : "");
            sku.putIfAbsent("supplier_name", item.getString("supplier_name"));
            sku.putIfAbsent("qty", "0");
        }
        return skus;
    }

    private static int stock(JSONObject item) {
        return PurchaseMethods.qty(skuList(item), "qty");
    }

    /** A list row: the item with its stock and skus. */
    private static JSONObject product(JSONObject item) {
        JSONObject p = JSON.parseObject(item.toJSONString());
        JSONArray skus = skuList(item);
        p.put("skus", skus);
        p.put("qty", String.valueOf(PurchaseMethods.qty(skus, "qty")));
        p.putIfAbsent("onsale", 1);
        return p;
    }

    /** The item with skus and its colour and size lists. */
    private static JSONObject detail(ErpServer.Call c, JSONObject item, boolean sizes) {
        JSONObject d = product(item);
        Set<String> colors = new LinkedHashSet<>(), sizeSet = new LinkedHashSet<>();
        for (Object o : d.getJSONArray("skus")) {
            JSONObject sku = (JSONObject) o;
            if (!sku.getString("color").isEmpty()) colors.add(sku.getString("color"));
            if (!sku.getString("size").isEmpty()) sizeSet.add(sku.getString("size"));
        }
        d.put("colorList", new JSONArray(new ArrayList<>(colors)));
        if (sizes) d.put("sizeList", new JSONArray(new ArrayList<>(sizeSet)));
        return d;
    }

    /** SaveItemMoreWarehouse / SaveItem: a new item or an edit of old_i_id; answers the i_id. */
    private static Object saveItem(ErpServer.Call c) {
        JSONObject a = c.obj(0);
        String iId = or(a.getString("i_id"), "").trim();
        if (iId.isEmpty()) throw new ErpServer.Fail("请输入款号");
        Map<String, JSONObject> t = c.table("item");
        String oldId = a.getBooleanValue("isnew") ? "" : or(a.getString("old_i_id"), "");
        JSONObject old = oldId.isEmpty() ? null : t.get(oldId);
        if (!oldId.isEmpty() && old == null) throw new ErpServer.Fail("商品不存在: " + oldId);
        if (!iId.equals(oldId) && t.containsKey(iId)) throw new ErpServer.Fail("款号【" + iId + "】已存在");
        JSONArray in = a.getJSONArray("skus") == null ? new JSONArray() : a.getJSONArray("skus");
        if (in.isEmpty()) throw new ErpServer.Fail("请至少添加一个商品编码");
        Map<String, JSONObject> oldSkus = new HashMap<>();
        if (old != null) for (Object o : old.getJSONArray("skus")) oldSkus.put(((JSONObject) o).getString("sku_id"), (JSONObject) o);
        JSONArray skus = new JSONArray();
        Set<String> codes = new LinkedHashSet<>();
        for (int i = 0; i < in.size(); i++) {
            JSONObject x = in.getJSONObject(i);
            String pv = or(x.getString("properties_value"), "");
            String price = or(x.getString("price"), x.getString("sale_price"));
            if (dec(price).signum() <= 0) throw new ErpServer.Fail("请输入销售价：" + pv);
            String code = or(x.getString("sku_id"), "").trim();
            if (code.isEmpty()) code = iId + pv.replace(";", "");
            if (!codes.add(code)) throw new ErpServer.Fail("商品编码【" + code + "】重复");
            JSONObject other = itemOfSku(c, code);
            if (other != null && other != old) throw new ErpServer.Fail("商品编码【" + code + "】已被款号" + other.getString("i_id") + "使用");
            JSONObject was = oldSkus.get(or(x.getString("osku_id"), code));
            JSONObject sku = new JSONObject(true);
            sku.put("sku_id", code);
            sku.put("properties_value", pv);
            sku.put("sale_price", dec(price).stripTrailingZeros().toPlainString());
            sku.put("cost_price", dec(or(x.getString("c_price"), x.getString("cost_price"))).stripTrailingZeros().toPlainString());
            String qty = x.getString("qty");
            JSONArray mp = x.getJSONArray("qty_mp");
            if (mp != null && !mp.isEmpty()) qty = mp.getJSONObject(0).getString("qty");
            sku.put("qty", String.valueOf(empty(qty) ? was != null ? was.getIntValue("qty") : 0 : (int) Double.parseDouble(qty)));
            sku.put("pic", or(x.getString("pic"), ""));
            sku.put("autoid", was != null ? was.getString("autoid") : String.valueOf(nextId.incrementAndGet()));
            sku.put("bin", was != null ? or(was.getString("bin"), "") : "");
            skus.add(sku);
        }
        JSONObject item = old != null ? old : new JSONObject(true);
        item.put("i_id", iId);
        item.put("name", or(a.getString("name"), ""));
        item.put("pic", or(a.getString("pic"), ""));
        item.put("sale_price", skus.getJSONObject(0).getString("sale_price"));
        item.put("cost_price", skus.getJSONObject(0).getString("cost_price"));
        item.put("supplier_id", or(a.getString("supplier_id"), ""));
        item.put("supplier_name", or(a.getString("supplier_name"), ""));
        item.put("item_labels", a.getJSONArray("item_labels") == null ? new JSONArray() : a.getJSONArray("item_labels"));
        item.put("remark", or(a.getString("remark"), ""));
        item.put("c_id", or(a.getString("c_id"), ""));
        item.putIfAbsent("labels", "");
        item.putIfAbsent("onsale", 1);
        item.putIfAbsent("created", now());
        item.putIfAbsent("autoid", String.valueOf(nextId.incrementAndGet()));
        item.put("skus", skus);
        if (old != null) t.remove(oldId);
        t.put(iId, item);
        return iId;
    }

    private static JSONArray ids(ErpServer.Call c) {
        Object o = c.args.isEmpty() ? null : c.args.get(0);
        if (o instanceof JSONArray) return (JSONArray) o;
        String s = c.arg(0).trim();
        if (s.startsWith("[")) return JSON.parseArray(s);
        JSONArray out = new JSONArray();
        out.addAll(split(s));
        return out;
    }

    private static JSONArray values(ErpServer.Call c, String table, String field) {
        JSONArray out = new JSONArray();
        for (JSONObject r : c.table(table).values()) out.add(r.getString(field));
        return out;
    }

    // ---- receipts ----

    private static JSONObject inout(ErpServer.Call c, String ioId) {
        JSONObject io = empty(ioId) ? null : c.table("inout").get(ioId);
        if (io == null) throw new ErpServer.Fail("单据不存在: " + ioId);
        return io;
    }

    /** Only a receipt waiting for confirmation can be changed or confirmed. */
    private static JSONObject waiting(JSONObject io) {
        if ("Confirmed".equals(io.getString("status"))) throw new ErpServer.Fail("单据已确认，不能修改");
        if ("Cancelled".equals(io.getString("status"))) throw new ErpServer.Fail("单据已作废，不能修改");
        return io;
    }

    /** Adds (sign 1) or takes back (sign -1) a receipt's pieces on the goods' stock; a return counts the other way. */
    private static void stock(ErpServer.Call c, JSONObject io, int sign) {
        int dir = "采购退货".equals(io.getString("type")) ? -sign : sign;
        for (Object o : io.getJSONArray("items")) {
            JSONObject line = (JSONObject) o;
            JSONObject item = itemOfSku(c, line.getString("sku_id"));
            if (item == null) continue;
            JSONObject sku = PurchaseMethods.find(item.getJSONArray("skus"), "sku_id", line.getString("sku_id"));
            sku.put("qty", String.valueOf(sku.getIntValue("qty") + dir * line.getIntValue("qty")));
        }
    }

    /** Receipt lines from the app's sku lines (qty taken as pieces, sign dropped). */
    private static JSONArray lines(ErpServer.Call c, JSONArray in, boolean positive) {
        JSONArray out = new JSONArray();
        for (int i = 0; i < in.size(); i++) {
            JSONObject x = in.getJSONObject(i);
            JSONObject item = itemOfSku(c, x.getString("sku_id"));
            if (item == null) throw new ErpServer.Fail("商品编码不存在: " + x.getString("sku_id"));
            JSONObject sku = PurchaseMethods.find(skuList(item), "sku_id", x.getString("sku_id"));
            JSONObject line = new JSONObject(true);
            line.put("ioi_id", or(x.getString("ioi_id"), String.valueOf(nextId.incrementAndGet())));
            for (String k : new String[]{"sku_id", "i_id", "name", "pic", "properties_value", "color", "size", "sale_price"}) line.put(k, sku.getString(k));
            line.put("qty", String.valueOf(Math.abs(x.getIntValue("qty"))));
            line.put("cost_price", dec(or(x.getString("cost_price"), sku.getString("cost_price"))).toPlainString());
            out.add(line);
        }
        return out;
    }

    /** The billing page's purchase: positive lines become a confirmed receipt, negative ones a confirmed return; answers their io ids. */
    private static Object saveInoutNew(ErpServer.Call c) {
        JSONObject a = c.obj(0);
        if (empty(a.getString("seller_id"))) throw new ErpServer.Fail("请选择供应商");
        JSONArray items = a.getJSONArray("items") == null ? new JSONArray() : a.getJSONArray("items");
        JSONArray in = new JSONArray(), out = new JSONArray();
        for (int i = 0; i < items.size(); i++) {
            int q = items.getJSONObject(i).getIntValue("qty");
            if (q > 0) in.add(items.get(i));
            if (q < 0) out.add(items.get(i));
        }
        if (in.isEmpty() && out.isEmpty()) throw new ErpServer.Fail("请选择商品");
        JSONArray ids = new JSONArray();
        String editing = a.getString("io_id");
        for (JSONArray part : Arrays.asList(in, out)) {
            if (part.isEmpty()) continue;
            String type = part == in ? "采购进仓" : "采购退货";
            JSONObject io;
            if (!empty(editing) && c.table("inout").containsKey(editing) && type.equals(c.table("inout").get(editing).getString("type"))) {
                io = waiting(inout(c, editing));
            } else {
                io = new JSONObject(true);
                io.put("io_id", String.valueOf(nextId.incrementAndGet()));
                io.put("o_id", io.getString("io_id"));
                io.put("type", type);
                io.put("io_date", now());
                io.put("created", now());
                io.put("creator", c.user().getString("u_id"));
                io.put("creator_name", c.user().getString("u_name"));
                io.put("wms_co_id", or(a.getString("wms_co_id"), c.user().getString("co_id")));
                io.put("wms_co_name", c.user().getString("co_name"));
                io.put("paymenttype", "");
                io.put("waitpay", "0");
            }
            io.put("seller_id", a.getString("seller_id"));
            io.put("seller", a.getString("seller"));
            io.put("receiver_name_en", a.getString("seller"));
            io.put("remark", or(a.getString("remark"), ""));
            io.put("items", lines(c, part, true));
            io.put("status", "WaitConfirm");
            stock(c, io, 1);
            io.put("status", "Confirmed");
            c.table("inout").put(io.getString("io_id"), io);
            ids.add(Integer.parseInt(io.getString("io_id")));
        }
        return ids;
    }

    /** Puts a receipt (waiting for confirmation) into account's company, as a PC page would; returns it. */
    public static JSONObject putInout(ErpServer s, JSONObject account, String type, String sellerId, String seller, JSONObject... lines) {
        JSONObject io = new JSONObject(true);
        io.put("io_id", String.valueOf(nextId.incrementAndGet()));
        io.put("o_id", io.getString("io_id"));
        io.put("type", type);
        io.put("status", "WaitConfirm");
        io.put("io_date", now());
        io.put("created", now());
        io.put("creator", account.getString("u_id"));
        io.put("creator_name", account.getString("u_name"));
        io.put("seller_id", sellerId);
        io.put("seller", seller);
        io.put("receiver_name_en", seller);
        io.put("wms_co_id", account.getString("co_id"));
        io.put("wms_co_name", account.getString("co_name"));
        io.put("remark", "");
        JSONArray items = new JSONArray();
        for (JSONObject l : lines) {
            l.putIfAbsent("ioi_id", String.valueOf(nextId.incrementAndGet()));
            items.add(l);
        }
        io.put("items", items);
        return PurchaseMethods.put(s, account, "inout", "io_id", io);
    }
}
