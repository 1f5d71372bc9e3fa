/*
 * Part of the stand-in for the ERP web API (see ErpServer; it is not the real server): the methods of the
 * billing pages (ui/home BillingPageFragment and the old BillingFragment): the goods of the bill by style
 * (SearchItemSku), held bills (HangCheckout, HangList, LoadHang; RemoveHang is in CheckoutMethods) and
 * warehouse allocations (CreateAllocateOut). GetSkus, GetItem and CustomerList are in PurchaseMethods,
 * SaveInoutNew in GoodsMethods. Tables of the company:
 *  - "hang"      held bills, the bill as the app sent it (OrderDetailModel: hang_id, hang_type, o_id,
 *                drp_co_id, drp_co_name, remark, wms_co_id, wms_co_name, items:[{sku_id, i_id, name,
 *                properties_value, qty, price, ...}]) with hang_created, hang_modified, hang_creator_name,
 *                hang_modifier_name; holding again under a hang_id replaces that bill
 *  - "allocate"  allocations {io_id, type 调拨出, status WaitConfirm, out_co_id, in_co_id, remark, created,
 *                creator_name, items:[{sku_id, qty}]}; the two warehouses must differ and be the company's
 *  - "item", "warehouse" as in PurchaseMethods and ErpServer
 */
package server;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.atomic.AtomicLong;

import static server.PurchaseMethods.empty;
import static server.PurchaseMethods.now;
import static server.PurchaseMethods.or;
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
    }

}
