/*
 * Part of the stand-in for the ERP web API (see ErpServer; it is not the real server): the methods of the
 * buyers, reports, Mine tab, settings and subscription screens (ui/home jobs H31–H53).
 * Reports are sums over what the company's tables hold:
 *  - "order"      sale orders as CheckoutMethods saves them {o_id, order_date, drp_co_id, drp_co_name,
 *                 owner_name (or creator_name), shop_id, shop_name, status (Cancelled ones are left out),
 *                 items:[{sku_id, i_id, name, pic, properties_value, qty / checked_qty (below 0: returned),
 *                 price / checked_price (checked values first), cost_price (else the sku's in "item"),
 *                 sent_qty (shipped, as OrderMethods keeps it; else all of qty once the order is Sent)}]}
 *  - "fund"       money moves as CheckoutMethods writes them {id, drp_co_id, payment, amount (received above
 *                 0, paid out below 0), pay_date, remark (the order for 收款), kind 充值 | 收款 | 提现 | 退款}
 *  - "partner_a"  buyers {id, name, alias, co_name, level, mobile, max_ar, ar (debt), amount (balance),
 *                 category_id, status, enabled, created}; their addresses go to "receiver" (see AppMethods)
 *  - "rsetting"   the settings these screens save, one row per setting name
 *  - "payment"    the company's payment methods {key, payment, name, is_sys, is_add, is_change}; the
 *                 system ones (CheckoutMethods.PAYMENTS) are there from the start
 *  - "itemlabel"  goods labels {id, label} (GoodsMethods lists them); "category" buyer categories {id, name, parent_id}
 *  - "payorder"   subscription payments asked for; none is ever paid here, so no contract is recorded
 * Money is summed with BigDecimal and answered as plain text with two decimals.
 */
package server;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.time.LocalDate;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;

public class ReportMethods {

    static final String RPT = "/jht/webapi/reportnew.aspx#";
    static final String USER = "/jht/webapi/user.aspx#";
    static final String FUND = "/jht/webapi/Fund.aspx#";
    static final String ADMIN = "/jht/webapi/admin.aspx#";

    /** kind of a money move → {type code, type name} as the balance screen filters and shows them */
    private static final Map<String, Object[]> FUND_TYPES = new LinkedHashMap<>();

    static {
        FUND_TYPES.put("充值", new Object[]{1, "账户充值"});
        FUND_TYPES.put("提现", new Object[]{2, "账户提现"});
        FUND_TYPES.put("收款", new Object[]{3, "订单支付"});
        FUND_TYPES.put("退款", new Object[]{8, "订单退款"});
    }

    static int typeCode(JSONObject f) {
        Object[] t = FUND_TYPES.get(f.getString("kind"));
        return t == null ? 0 : (Integer) t[0];
    }

    static String typeName(JSONObject f) {
        Object[] t = FUND_TYPES.get(f.getString("kind"));
        return t == null ? f.getString("kind") : (String) t[1];
    }

    static String orderOf(JSONObject f) {
        return "收款".equals(f.getString("kind")) || "退款".equals(f.getString("kind")) ? f.getString("remark") : null;
    }

    /** The subscription catalogue offered for sale (the vendor's price list). */
    private static final String CATALOG = "[{version:'专业版',vipTitle:'专业版',buyUserCount:'1',"
            + "fee:[{name:'专业版',period:1,periodType:'d',periodName:'天',freePrice:'3.00',originalPrice:'5.00',sort:1,autoId:'1',spareDay:'0',buyUserCount:'1'},"
            + "{name:'专业版',period:1,periodType:'y',periodName:'年',freePrice:'998.00',originalPrice:'1200.00',sort:2,autoId:'2',spareDay:'0',buyUserCount:'1'}],"
            + "vip:[],vipBlock:[],message:[],ad:[]},"
            + "{version:'高阶版',vipTitle:'高阶版',buyUserCount:'1',"
            + "fee:[{name:'高阶版',period:1,periodType:'d',periodName:'天',freePrice:'5.00',originalPrice:'8.00',sort:1,autoId:'3',spareDay:'0',buyUserCount:'1'},"
            + "{name:'高阶版',period:1,periodType:'y',periodName:'年',freePrice:'1698.00',originalPrice:'2000.00',sort:2,autoId:'4',spareDay:'0',buyUserCount:'1'}],"
            + "vip:[],vipBlock:[],message:[],ad:[]}]";

    public static void register(ErpServer s) {
        // ---- reports ----
        s.on(RPT + "LoadHomeAnalysisReport", ReportMethods::home);
        s.on(RPT + "BusinessAnalysisReport", ReportMethods::business);
        s.on(RPT + "DrpReport", c -> grouped(c, l -> l.order.getString("drp_co_id")));
        s.on(RPT + "CreatorAnalysisReport", c -> grouped(c, Line::creator));
        s.on(RPT + "ItemAnalysisReport", c -> grouped(c, l -> l.item.getString("i_id")));
        s.on(RPT + "ItemDetailReport", c -> {
            String type = PurchaseMethods.or(c.obj(0).getString("type"), "sku");
            if (type.equals("purchaser")) return grouped(c, l -> l.order.getString("drp_co_id"));
            if (type.equals("shop")) return grouped(c, l -> l.order.getString("shop_id"));
            return grouped(c, l -> l.item.getString("sku_id"));
        });
        s.on(RPT + "PayReport", c -> payReport(c, c.obj(0), false));
        s.on(RPT + "PayAnalysisReport", c -> payReport(c, c.obj(0), true));
        s.on(RPT + "DaliyNetIncome", c -> daily(funds(c, c.obj(0)), c.obj(0), r -> dec(r.getString("amount"))));
        s.on(RPT + "GetPayees", c -> {
            Map<String, JSONObject> by = new LinkedHashMap<>();
            for (JSONObject r : c.table("fund").values()) {
                String name = creator(c, r);
                if (PurchaseMethods.empty(name)) continue;
                JSONObject p = new JSONObject(true);
                p.put("creator", name);
                p.put("creator_name", name);
                by.putIfAbsent(name, p);
            }
            return new JSONArray(new ArrayList<>(by.values()));
        });
        s.on("/jht/webapi/report.aspx#SettlProductReport", c -> settl(c, false));
        s.on("/jht/webapi/report.aspx#SettlCustomerReport", c -> settl(c, true));
        s.on("/jht/webapi/report.aspx#GetSettlCustomerExportData", c -> settl(c, true));

        // ---- buyers and their money ----
        s.on(USER + "SavePurchaser", ReportMethods::savePurchaser);
        s.on("/jht/webapi/basecategory.aspx#LoadCategoryTreeForApp", c -> {
            List<JSONObject> all = new ArrayList<>(c.table("category").values());
            return children(all, null);
        });
        s.on(FUND + "LoadPurchaserBalances", c -> {
            JSONObject q = c.obj(0);
            List<JSONObject> rows = new ArrayList<>();
            // the balance after each move, in date order: 充值 adds, 提现 and payments from the balance (余额支付) take off
            List<JSONObject> moves = new ArrayList<>();
            for (JSONObject r : c.table("fund").values()) if (PurchaseMethods.or(q.getString("drp_co_id"), "").equals(r.getString("drp_co_id"))) moves.add(r);
            moves.sort(Comparator.comparing((JSONObject r) -> PurchaseMethods.or(r.getString("pay_date"), "")));
            Map<JSONObject, BigDecimal> after = new java.util.IdentityHashMap<>();
            BigDecimal balance = BigDecimal.ZERO;
            for (JSONObject r : moves) {
                BigDecimal a = dec(r.getString("amount"));
                if ("充值".equals(r.getString("kind")) || "退款".equals(r.getString("kind")) && "余额支付".equals(r.getString("payment"))) balance = balance.add(a.abs());
                else if ("提现".equals(r.getString("kind")) || "余额支付".equals(r.getString("payment"))) balance = balance.subtract(a.abs());
                after.put(r, balance);
            }
            for (JSONObject r : moves) {
                if (!PurchaseMethods.inDates(r.getString("pay_date"), q.getString("begin_date"), q.getString("end_date"))) continue;
                if (q.getJSONArray("types") != null && !q.getJSONArray("types").isEmpty() && !q.getJSONArray("types").contains(typeCode(r))) continue;
                if (!in(q.getJSONArray("payments"), r.getString("payment"))) continue;
                JSONObject b = new JSONObject(true);
                for (String k : new String[]{"payment", "amount", "pay_date"}) b.put(k, r.getString(k));
                b.put("pay_id", r.getString("id"));
                b.put("o_id", orderOf(r));
                b.put("status", "已审核");
                b.put("type", typeName(r));
                b.put("drp_fund", money(after.get(r)));
                rows.add(b);
            }
            rows.sort(Comparator.comparing((JSONObject r) -> PurchaseMethods.or(r.getString("pay_date"), "")).reversed());
            return new JSONArray(new ArrayList<>(PurchaseMethods.page(rows, q.getIntValue("page_index"), q.getIntValue("page_size"))));
        });
        s.on(FUND + "GetFundRule", c -> setting(c, "fundrule"));
        s.on(FUND + "SetFundRule", c -> {
            JSONObject v = c.obj(0);
            for (int i = 1; i <= 5; i++) {
                String a = v.getString("max_ar_" + i);
                if (!PurchaseMethods.empty(a) && !a.matches("\\d+(\\.\\d+)?")) throw new ErpServer.Fail("请输入正确的金额");
            }
            return save(c, "fundrule", v);
        });

        // ---- payment methods ----
        // as CustomPaymentActivity lists them: without 余额 (the screen adds it first), each custom method under its parent
        s.on(USER + "LoadCompanyPayment", c -> {
            JSONArray out = new JSONArray();
            for (JSONObject p : payments(c).values()) {
                if (!p.getBooleanValue("is_sys") || p.getString("key").equals("余额支付")) continue;
                out.add(p);
                for (JSONObject o : payments(c).values()) if (!o.getBooleanValue("is_sys") && p.getString("payment").equals(o.getString("payment"))) out.add(o);
            }
            return out;
        });
        s.on(USER + "SetPayment", c -> {
            JSONObject p = c.obj(0);
            if (PurchaseMethods.empty(p.getString("name")) || p.getString("name").endsWith("-")) throw new ErpServer.Fail("请输入支付方式名称");
            Map<String, JSONObject> t = payments(c);
            for (JSONObject o : t.values()) {
                if (o.getString("name").equals(p.getString("name")) && !o.getString("key").equals(p.getString("key"))) throw new ErpServer.Fail("支付方式已存在");
            }
            String key = p.getString("key");
            JSONObject row = PurchaseMethods.empty(key) ? null : t.get(key);
            if (row == null && !PurchaseMethods.empty(key)) throw new ErpServer.Fail("支付方式不存在");
            if (row == null) {
                row = new JSONObject(true);
                row.put("key", "P" + System.nanoTime());
                row.put("is_sys", false);
                row.put("is_add", false);
                row.put("is_change", true);
                t.put(row.getString("key"), row);
            }
            row.put("payment", p.getString("payment"));
            row.put("name", p.getString("name"));
            JSONObject d = new JSONObject();
            d.put("key", row.getString("key"));
            return d.toJSONString();
        });
        s.on(USER + "DelPayment", c -> {
            JSONObject row = payments(c).get(c.obj(0).getString("key"));
            if (row == null) throw new ErpServer.Fail("支付方式不存在");
            if (row.getBooleanValue("is_sys")) throw new ErpServer.Fail("系统支付方式不能删除");
            payments(c).remove(row.getString("key"));
            return "true";
        });

        // ---- settings read back as saved ----
        s.on(USER + "LoadSetting", c -> setting(c, "setting:" + c.obj(0).getString("type")));
        s.on(USER + "SaveSetting", c -> save(c, "setting:" + c.obj(0).getString("type"), c.obj(0)));
        s.on("/jht/webapi/goodshand.aspx#LoadGoodsHandSetting", c -> or(setting(c, "goodshand"), "{un_confirm_allow_hand:false}"));
        s.on("/jht/webapi/goodshand.aspx#SetGoodsHandSetting", c -> save(c, "goodshand", c.obj(0)));
        s.on(USER + "GetSettlementCalcArInfo", c -> or(setting(c, "settlement"), "{ar_type:'sale',auto_clear:false}"));
        s.on(USER + "SetSettlementCalcArInfo", c -> {
            String type = c.obj(0).getString("ar_type");
            if (!"sale".equals(type) && !"io".equals(type)) throw new ErpServer.Fail("请选择清账方式");
            return save(c, "settlement", c.obj(0));
        });
        s.on("/jht/webapi/saleorder.aspx#GetEditSentOrder", c -> String.valueOf(setting(c, "editsent").getBooleanValue("value")));
        s.on("/jht/webapi/saleorder.aspx#SetEditSentOrder", c -> {
            JSONObject v = new JSONObject();
            v.put("value", Boolean.parseBoolean(c.arg(0)));
            return save(c, "editsent", v);
        });
        s.on("/jht/webapi/item.aspx#GetSelectItemLabel", c -> setting(c, "itemlabel"));
        s.on("/jht/webapi/item.aspx#SetSelectItemLabel", c -> {
            JSONObject v = c.obj(0);
            for (String k : new String[]{"showLabels", "notShowLabels"}) {
                for (String id : PurchaseMethods.split(v.getString(k))) {
                    if (!c.table("itemlabel").containsKey(id)) throw new ErpServer.Fail("标签不存在: " + id);
                }
            }
            c.table("rsetting").put("itemlabel", v);
            return "true";
        });

        // ---- online payment account (a payment provider's pages; none is ever opened here) ----
        s.on(USER + "CreatePayAccount", c -> "<html><body><h3>开通支付账户</h3><p>" + c.user().getString("co_name")
                + "：请在支付服务商页面提交开户资料（此为替身服务器，不会开通账户）。</p></body></html>");
        s.on(USER + "LaunchWithdraw", c -> {
            if (PurchaseMethods.empty(c.config().getString("bus_no"))) throw new ErpServer.Fail("未开通支付账户，不能提现");
            return "<html><body><p>提现申请已提交</p></body></html>";
        });

        // ---- Mine tab and subscription ----
        s.on("/jht/webapi/menu.aspx#LoadVersionMenu", c -> {
            c.user();
            return s.data.getJSONArray("version_menu");
        });
        s.on(ADMIN + "LoadUserCenterAd", c -> new JSONArray());
        s.on(ADMIN + "GetVersionPrice", c -> {
            c.user();
            return JSON.parseArray(CATALOG);
        });
        s.on(ADMIN + "GetImg", c -> new JSONArray());
        s.on("/jht/webapi/customer.aspx#GetContractRecord", c -> new JSONArray(new ArrayList<>(c.table("contract").values())));
    }

    /** The rows of a table of account's company, as saved (for runs and tests to look at what the app sent). */
    public static List<JSONObject> rows(ErpServer s, JSONObject account, String table) {
        synchronized (s) {
            return new ArrayList<>(s.new Call("", "", new JSONArray(), new java.util.HashMap<>(), null, account).table(table).values());
        }
    }

    /** A setting these screens saved (empty when none), for runs and tests to look at. */
    public static JSONObject setting(ErpServer s, JSONObject account, String name) {
        synchronized (s) {
            return setting(s.new Call("", "", new JSONArray(), new java.util.HashMap<>(), null, account), name);
        }
    }

    // ---- subscription ----

    /** The fee standards of the catalogue of one period type (d: per user and day); with showSpareDay, the days left of the contract, refused without one. */
    static Object feeStandard(ErpServer.Call c) {
        JSONArray out = new JSONArray();
        String period = c.obj(0).getString("periodType");
        if (c.obj(0).getBooleanValue("showSpareDay") && c.table("contract").isEmpty()) throw new ErpServer.Fail("无有效合同");
        JSONArray versions = JSON.parseArray(CATALOG);
        for (int i = 0; i < versions.size(); i++) {
            JSONArray fee = versions.getJSONObject(i).getJSONArray("fee");
            for (int j = 0; j < fee.size(); j++) {
                if (PurchaseMethods.empty(period) || period.equals(fee.getJSONObject(j).getString("periodType"))) out.add(fee.get(j));
            }
        }
        return out;
    }

    /** A payment asked for a fee standard and user count: recorded unpaid ("payorder"), with the pay request the app hands to WeChat or Alipay. */
    static Object createAppPay(ErpServer.Call c) {
        JSONObject a = c.obj(0);
        JSONObject fee = null;
        JSONArray versions = JSON.parseArray(CATALOG);
        for (int i = 0; i < versions.size(); i++) {
            JSONObject f = PurchaseMethods.find(versions.getJSONObject(i).getJSONArray("fee"), "autoId", a.getString("autoId"));
            if (f != null) fee = f;
        }
        if (fee == null) throw new ErpServer.Fail("请选择购买的版本");
        int users = a.getIntValue("userCount");
        if (users <= 0) throw new ErpServer.Fail("请输入开单账号数");
        BigDecimal amount = dec(a.getString("payAmount"));
        if (amount.signum() <= 0) throw new ErpServer.Fail("支付金额不正确");
        JSONObject order = new JSONObject(true);
        order.put("id", "PAY" + System.nanoTime());
        order.put("autoId", fee.getString("autoId"));
        order.put("userCount", users);
        order.put("amount", money(amount));
        order.put("type", a.getString("type"));
        order.put("status", "未支付");
        c.table("payorder").put(order.getString("id"), order);
        // The pay request here carries an empty appId, partnerId and sign, and the Alipay string
        // holds only the order number and amount. A real WeChat or Alipay app payment needs a
        // request signed by the merchant's server with its app id, so the app cannot start an
        // actual payment from either one.
        JSONObject info = new JSONObject(true);
        info.put("appId", "");
        info.put("partnerId", "");
        info.put("prepayId", order.getString("id"));
        info.put("nonceStr", order.getString("id"));
        info.put("packageValue", "Sign=WXPay");
        info.put("sign", "");
        JSONObject d = new JSONObject(true);
        d.put("pay_info", "wxpay".equals(a.getString("type")) ? info.toJSONString() : "out_trade_no=" + order.getString("id") + "&total_amount=" + order.getString("amount"));
        d.put("status", "unpaid");
        return d;
    }

    // ---- order lines in a range ----

    static class Line {
        final JSONObject order;
        final JSONObject item;
        final String costPrice;

        Line(JSONObject order, JSONObject item, String costPrice) {
            this.order = order;
            this.item = item;
            this.costPrice = costPrice;
        }

        int qty() {
            return PurchaseMethods.empty(item.getString("checked_qty")) ? item.getIntValue("qty") : item.getIntValue("checked_qty");
        }

        BigDecimal amount() {
            String price = PurchaseMethods.or(item.getString("checked_price"), PurchaseMethods.or(item.getString("price"), item.getString("sale_price")));
            return dec(price).multiply(new BigDecimal(Math.abs(qty())));
        }

        BigDecimal cost() {
            return dec(costPrice).multiply(new BigDecimal(Math.abs(qty())));
        }

        String creator() {
            return PurchaseMethods.or(order.getString("creator_name"), order.getString("owner_name"));
        }
    }

    static String day(String time) {
        return time == null ? "" : time.length() > 10 ? time.substring(0, 10) : time;
    }

    /** Lines of the orders (not cancelled) dated in [begin_date, end_date], kept by the request's shop, buyer, style and creator filters. */
    static List<Line> lines(ErpServer.Call c, JSONObject q) {
        List<Line> out = new ArrayList<>();
        Map<String, String> costs = new java.util.HashMap<>();
        for (JSONObject sku : AppMethods.stockSkus(c)) costs.put(sku.getString("sku_id"), sku.getString("cost_price"));
        for (JSONObject o : c.table("order").values()) {
            if ("Cancelled".equalsIgnoreCase(o.getString("status")) || "作废".equals(o.getString("status"))) continue;
            if (!PurchaseMethods.inDates(day(PurchaseMethods.or(o.getString("order_date"), o.getString("created"))), q.getString("begin_date"), q.getString("end_date"))) continue;
            if (!in(q.getJSONArray("shop_ids"), o.getString("shop_id"))) continue;
            if (!in(q.getJSONArray("drp_co_ids"), o.getString("drp_co_id"))) continue;
            if (!PurchaseMethods.empty(q.getString("drp_co_id")) && !q.getString("drp_co_id").equals(o.getString("drp_co_id"))) continue;
            if (!in(q.getJSONArray("creators"), PurchaseMethods.or(o.getString("creator_name"), o.getString("owner_name")))) continue;
            JSONArray items = o.getJSONArray("items");
            if (items == null) continue;
            for (int i = 0; i < items.size(); i++) {
                JSONObject it = items.getJSONObject(i);
                if (!PurchaseMethods.empty(q.getString("i_id")) && !PurchaseMethods.contains(it.getString("i_id"), q.getString("i_id"))
                        && !PurchaseMethods.contains(it.getString("name"), q.getString("i_id"))) continue;
                if (!PurchaseMethods.empty(q.getString("sku_id")) && !q.getString("sku_id").equals(it.getString("sku_id"))) continue;
                out.add(new Line(o, it, PurchaseMethods.or(it.getString("cost_price"), costs.get(it.getString("sku_id")))));
            }
        }
        return out;
    }

    private static boolean in(JSONArray filter, String value) {
        return filter == null || filter.isEmpty() || filter.contains(value);
    }

    /** Sums lines into one row: sale_qty/amount (qty above 0), return_qty/amount (below 0), profit = net amount − net cost, order counts. */
    static JSONObject sum(List<Line> lines) {
        int saleQty = 0, returnQty = 0;
        BigDecimal sale = BigDecimal.ZERO, ret = BigDecimal.ZERO, cost = BigDecimal.ZERO;
        java.util.Set<String> orders = new java.util.HashSet<>();
        for (Line l : lines) {
            orders.add(l.order.getString("o_id"));
            if (l.qty() >= 0) {
                saleQty += l.qty();
                sale = sale.add(l.amount());
                cost = cost.add(l.cost());
            } else {
                returnQty -= l.qty();
                ret = ret.add(l.amount());
                cost = cost.subtract(l.cost());
            }
        }
        JSONObject r = new JSONObject(true);
        r.put("sale_qty", String.valueOf(saleQty));
        r.put("sale_amount", money(sale));
        r.put("return_qty", String.valueOf(returnQty));
        r.put("return_amount", money(ret));
        r.put("profit_amount", money(sale.subtract(ret).subtract(cost)));
        r.put("order_qty", String.valueOf(orders.size()));
        r.put("order_count", String.valueOf(orders.size()));
        return r;
    }

    /** Rows grouped by key, each with the names of its group, sorted by sort_by and paged. */
    private static Object grouped(ErpServer.Call c, Function<Line, String> key) {
        JSONObject q = c.obj(0);
        Map<String, List<Line>> groups = new LinkedHashMap<>();
        for (Line l : lines(c, q)) groups.computeIfAbsent(PurchaseMethods.or(key.apply(l), ""), k -> new ArrayList<>()).add(l);
        List<JSONObject> rows = new ArrayList<>();
        for (List<Line> g : groups.values()) {
            JSONObject r = sum(g);
            Line first = g.get(0);
            for (String k : new String[]{"i_id", "sku_id", "properties_value", "name", "pic"}) r.put(k, first.item.getString(k));
            for (String k : new String[]{"drp_co_id", "drp_co_name", "shop_id", "shop_name"}) r.put(k, first.order.getString(k));
            r.put("creator_name", first.creator());
            rows.add(r);
        }
        JSONObject sort = q.getJSONObject("sort_by");
        if (sort != null && !PurchaseMethods.empty(sort.getString("field"))) {
            Comparator<JSONObject> by = Comparator.comparing(r -> dec(r.getString(sort.getString("field"))));
            rows.sort("asc".equalsIgnoreCase(sort.getString("sort")) ? by : by.reversed());
        }
        JSONObject d = sum(lines(c, q));
        d.put("items", new JSONArray(new ArrayList<>(PurchaseMethods.page(rows, q.getIntValue("page_index"), q.getIntValue("page_size")))));
        return d;
    }

    private static Object business(ErpServer.Call c) {
        JSONObject q = c.obj(0);
        List<Line> lines = lines(c, q);
        JSONObject d = sum(lines);
        d.put("sale_amount_items", daily(lines, q, l -> l.qty() >= 0 ? l.amount() : BigDecimal.ZERO));
        d.put("return_amount_items", daily(lines, q, l -> l.qty() < 0 ? l.amount() : BigDecimal.ZERO));
        d.put("profit_amount_items", daily(lines, q, l -> l.qty() >= 0 ? l.amount().subtract(l.cost()) : l.cost().subtract(l.amount())));
        d.put("items", new JSONArray());
        return d;
    }

    /** One point per day of [begin_date, end_date]: {date, amount} summing f over the rows of that day. */
    private static <T> JSONArray daily(List<T> rows, JSONObject q, Function<T, BigDecimal> f) {
        Map<String, BigDecimal> byDay = new LinkedHashMap<>();
        LocalDate b = LocalDate.parse(day(q.getString("begin_date"))), e = LocalDate.parse(day(q.getString("end_date")));
        for (LocalDate d = b; !d.isAfter(e) && byDay.size() < 400; d = d.plusDays(1)) byDay.put(d.toString(), BigDecimal.ZERO);
        for (T r : rows) {
            String dd = r instanceof Line ? day(PurchaseMethods.or(((Line) r).order.getString("order_date"), ((Line) r).order.getString("created")))
                    : day(((JSONObject) r).getString("pay_date"));
            if (byDay.containsKey(dd)) byDay.put(dd, byDay.get(dd).add(f.apply(r)));
        }
        JSONArray out = new JSONArray();
        for (Map.Entry<String, BigDecimal> en : byDay.entrySet()) {
            JSONObject p = new JSONObject(true);
            p.put("date", en.getKey());
            p.put("amount", en.getValue().setScale(2, RoundingMode.HALF_UP));
            out.add(p);
        }
        return out;
    }

    // ---- money records ----

    /** Money records in the range, kept by payment, buyer, type name and payee filters. */
    private static List<JSONObject> funds(ErpServer.Call c, JSONObject q) {
        List<JSONObject> out = new ArrayList<>();
        for (JSONObject r : c.table("fund").values()) {
            if (!PurchaseMethods.inDates(day(r.getString("pay_date")), q.getString("begin_date"), q.getString("end_date"))) continue;
            if (!in(q.getJSONArray("payments"), r.getString("payment"))) continue;
            if (!in(q.getJSONArray("drp_co_ids"), r.getString("drp_co_id"))) continue;
            if (!in(q.getJSONArray("creators"), creator(c, r))) continue;
            out.add(r);
        }
        return out;
    }

    private static JSONObject payReport(ErpServer.Call c, JSONObject q, boolean withSeries) {
        List<JSONObject> rows = funds(c, q);
        BigDecimal in = BigDecimal.ZERO, out = BigDecimal.ZERO;
        List<JSONObject> items = new ArrayList<>();
        for (JSONObject r : rows) {
            BigDecimal a = dec(r.getString("amount"));
            if (a.signum() >= 0) in = in.add(a);
            else out = out.add(a.negate());
            JSONObject i = new JSONObject(true);
            for (String k : new String[]{"pay_date", "amount", "payment"}) i.put(k, r.getString(k));
            i.put("pay_id", r.getString("id"));
            i.put("o_id", orderOf(r));
            JSONObject buyer = c.table("partner_a").get(r.getString("drp_co_id"));
            i.put("drp_co_name", buyer == null ? r.getString("drp_co_id") : PurchaseMethods.or(buyer.getString("alias"), buyer.getString("name")));
            i.put("pay_type_name", typeName(r));
            items.add(i);
        }
        JSONObject sort = q.getJSONObject("sort_by");
        String field = sort == null ? "pay_date" : PurchaseMethods.or(sort.getString("field"), "pay_date");
        Comparator<JSONObject> by = field.equals("amount") ? Comparator.comparing(r -> dec(r.getString("amount"))) : Comparator.comparing(r -> PurchaseMethods.or(r.getString(field), ""));
        items.sort(sort != null && "asc".equalsIgnoreCase(sort.getString("sort")) ? by : by.reversed());
        JSONObject d = new JSONObject(true);
        d.put("income", money(in));
        d.put("expend", money(out));
        d.put("net_income", money(in.subtract(out)));
        if (withSeries) {
            d.put("income_items", daily(rows, q, r -> dec(r.getString("amount")).max(BigDecimal.ZERO)));
            d.put("expend_items", daily(rows, q, r -> dec(r.getString("amount")).min(BigDecimal.ZERO).negate()));
            d.put("net_income_items", daily(rows, q, r -> dec(r.getString("amount"))));
        }
        d.put("items", new JSONArray(new ArrayList<>(PurchaseMethods.page(items, q.getIntValue("page_index"), q.getIntValue("page_size")))));
        return d;
    }

    /** Who took a money move: the owner of its order, else the account that saved it. */
    private static String creator(ErpServer.Call c, JSONObject f) {
        String o = orderOf(f);
        JSONObject order = o == null ? null : c.table("order").get(o);
        if (order != null) return PurchaseMethods.or(order.getString("creator_name"), order.getString("owner_name"));
        return f.getString("creator_name");
    }

    // ---- the home report ----

    private static Object home(ErpServer.Call c) {
        JSONObject q = c.obj(0);
        JSONObject prev = JSON.parseObject(q.toJSONString());
        LocalDate b = LocalDate.parse(day(q.getString("begin_date"))), e = LocalDate.parse(day(q.getString("end_date")));
        long n = ChronoUnit.DAYS.between(b, e) + 1;
        prev.put("begin_date", b.minusDays(n).toString());
        prev.put("end_date", b.minusDays(1).toString());

        JSONObject sale = sum(lines(c, q)), before = sum(lines(c, prev));
        sale.put("sale_ring_ratio", ratio(sale.getString("sale_amount"), before.getString("sale_amount")));
        sale.put("return_ring_ratio", ratio(sale.getString("return_amount"), before.getString("return_amount")));
        sale.put("profit_ring_ratio", ratio(sale.getString("profit_amount"), before.getString("profit_amount")));

        JSONObject pay = payReport(c, q, false), payBefore = payReport(c, prev, false);
        JSONObject p = new JSONObject(true);
        int inQty = 0, outQty = 0;
        for (JSONObject r : funds(c, q)) {
            if (dec(r.getString("amount")).signum() >= 0) inQty++;
            else outQty++;
        }
        p.put("income", pay.getString("income"));
        p.put("expend", pay.getString("expend"));
        p.put("net_income", pay.getString("net_income"));
        p.put("income_qty", String.valueOf(inQty));
        p.put("expend_qty", String.valueOf(outQty));
        p.put("income_ring_ratio", ratio(pay.getString("income"), payBefore.getString("income")));
        p.put("expend_ring_ratio", ratio(pay.getString("expend"), payBefore.getString("expend")));
        p.put("net_income_ring_ratio", ratio(pay.getString("net_income"), payBefore.getString("net_income")));

        JSONObject buyers = new JSONObject(true);
        int first = 0;
        for (JSONObject r : c.table("partner_a").values()) {
            if (PurchaseMethods.inDates(day(r.getString("created")), q.getString("begin_date"), q.getString("end_date"))) first++;
        }
        buyers.put("count", String.valueOf(c.table("partner_a").size()));
        buyers.put("first_count", String.valueOf(first));

        int outQ = 0;
        BigDecimal outAmount = BigDecimal.ZERO;
        for (Line l : lines(c, q)) {
            int o = outQty(l);
            if (o <= 0) continue;
            outQ += o;
            outAmount = outAmount.add(l.amount().multiply(new BigDecimal(o)).divide(new BigDecimal(Math.max(1, Math.abs(l.qty()))), 2, RoundingMode.HALF_UP));
        }
        JSONObject inout = new JSONObject(true);
        inout.put("io_amount", money(outAmount));
        inout.put("sale_qty", String.valueOf(outQ));

        int stockQty = 0;
        BigDecimal stockCost = BigDecimal.ZERO;
        for (JSONObject sku : AppMethods.stockSkus(c)) {
            stockQty += sku.getIntValue("qty");
            stockCost = stockCost.add(dec(sku.getString("amount")));
        }
        JSONObject stock = new JSONObject(true);
        stock.put("qty", String.valueOf(stockQty));
        stock.put("cost_amount", money(stockCost));
        stock.put("show_cost_amount", true);

        JSONObject d = new JSONObject(true);
        d.put("sale", sale);
        d.put("pay", p);
        d.put("purchaser", buyers);
        d.put("inout", inout);
        d.put("stock", stock);
        return d;
    }

    /** Change against the period before, as "12.50%"; empty when there was nothing before. */
    static String ratio(String now, String before) {
        BigDecimal b = dec(before);
        if (b.signum() == 0) return "";
        return dec(now).subtract(b).multiply(new BigDecimal(100)).divide(b.abs(), 2, RoundingMode.HALF_UP).toPlainString() + "%";
    }

    // ---- outbound / settlement report ----

    static int outQty(Line l) {
        if (l.qty() <= 0) return 0;
        if (!PurchaseMethods.empty(l.item.getString("sent_qty"))) return l.item.getIntValue("sent_qty");
        return "Sent".equalsIgnoreCase(l.order.getString("status")) || "已发货".equals(l.order.getString("status")) ? l.qty() : 0;
    }

    private static Object settl(ErpServer.Call c, boolean byCustomer) {
        JSONObject q = c.obj(0);
        Map<String, JSONObject> stock = new LinkedHashMap<>();
        for (JSONObject sku : AppMethods.stockSkus(c)) stock.put(sku.getString("sku_id"), sku);
        Map<String, JSONObject> rows = new LinkedHashMap<>();
        Map<String, java.util.Set<String>> drps = new LinkedHashMap<>();
        java.util.Set<String> allDrps = new java.util.HashSet<>();
        int sumOut = 0, sumLack = 0, sumSale = 0;
        for (Line l : lines(c, q)) {
            if (l.qty() <= 0) continue;
            String key = byCustomer ? l.order.getString("drp_co_id") : "sku_id".equals(q.getString("group_fld")) ? l.item.getString("sku_id") : l.item.getString("i_id");
            JSONObject r = rows.get(key);
            if (r == null) {
                r = new JSONObject(true);
                for (String k : new String[]{"i_id", "pic", "name"}) r.put(k, byCustomer ? "" : l.item.getString(k));
                if ("sku_id".equals(q.getString("group_fld"))) {
                    r.put("sku_id", l.item.getString("sku_id"));
                    r.put("properties_value", l.item.getString("properties_value"));
                }
                r.put("drp_co_id", byCustomer ? l.order.getString("drp_co_id") : "");
                r.put("drp_co_name", byCustomer ? l.order.getString("drp_co_name") : "");
                r.put("skus", new JSONArray());
                rows.put(key, r);
            }
            int out = outQty(l), lack = l.qty() - out;
            add(r, "out_qty", out);
            add(r, "lack_qty", lack);
            sumOut += out;
            sumLack += lack;
            allDrps.add(l.order.getString("drp_co_id"));
            drps.computeIfAbsent(key, k -> new java.util.HashSet<>()).add(l.order.getString("drp_co_id"));
            if (!byCustomer) {
                JSONObject sku = PurchaseMethods.find(r.getJSONArray("skus"), "sku_id", l.item.getString("sku_id"));
                if (sku == null) {
                    sku = new JSONObject(true);
                    sku.put("sku_id", l.item.getString("sku_id"));
                    sku.put("i_id", l.item.getString("i_id"));
                    sku.put("properties_value", l.item.getString("properties_value"));
                    JSONObject st = stock.get(l.item.getString("sku_id"));
                    sku.put("stock_qty", st == null ? "0" : st.getString("qty"));
                    sku.put("sale_qty", st == null ? "0" : st.getString("order_able"));
                    r.getJSONArray("skus").add(sku);
                    add(r, "stock_qty", sku.getIntValue("stock_qty"));
                    add(r, "sale_qty", sku.getIntValue("sale_qty"));
                    sumSale += sku.getIntValue("sale_qty");
                }
                add(sku, "out_qty", out);
                add(sku, "lack_qty", lack);
            }
        }
        List<JSONObject> list = new ArrayList<>(rows.values());
        for (Map.Entry<String, JSONObject> en : rows.entrySet()) en.getValue().put("drp_co_id_qty", String.valueOf(drps.get(en.getKey()).size()));
        JSONObject ob = q.getJSONObject("orderBy");
        if (ob != null && !PurchaseMethods.empty(ob.getString("field_name"))) {
            Comparator<JSONObject> by = Comparator.comparing(r -> dec(r.getString(ob.getString("field_name"))));
            list.sort("asc".equalsIgnoreCase(ob.getString("sort_type")) ? by : by.reversed());
        }
        JSONObject d = new JSONObject(true);
        d.put("total_count", String.valueOf(list.size()));
        d.put("drp_co_id_qty", String.valueOf(allDrps.size()));
        d.put("sale_qty", String.valueOf(sumSale));
        d.put("out_qty", String.valueOf(sumOut));
        d.put("lack_qty", String.valueOf(sumLack));
        d.put("datas", new JSONArray(new ArrayList<>(PurchaseMethods.page(list, q.getIntValue("page_index"), q.getIntValue("page_size")))));
        return d;
    }

    private static void add(JSONObject r, String k, int n) {
        r.put(k, String.valueOf(r.getIntValue(k) + n));
    }

    // ---- buyers ----

    private static Object savePurchaser(ErpServer.Call c) {
        return savePurchaser(c, c.obj(0));
    }

    /** The index letter of a name (its list's flag): its first letter in capitals when that is a Latin one, else #. */
    static String flag(String name) {
        char first = name.trim().charAt(0);
        return first < 128 && Character.isLetter(first) ? String.valueOf(Character.toUpperCase(first)) : "#";
    }

    /** Adds or edits the buyer a holds (alias, co_name, …), as SavePurchaser does; also the spreadsheet import's rows. */
    static String savePurchaser(ErpServer.Call c, JSONObject a) {
        if (PurchaseMethods.empty(a.getString("alias")) || a.getString("alias").trim().isEmpty()) throw new ErpServer.Fail("请输入开单名称");
        Map<String, JSONObject> t = c.table("partner_a");
        String id = a.getString("drp_co_id");
        JSONObject row = PurchaseMethods.empty(id) ? null : t.get(id);
        if (row == null && !PurchaseMethods.empty(id)) throw new ErpServer.Fail("采购商不存在");
        for (JSONObject o : t.values()) {
            if (o != row && a.getString("alias").equals(o.getString("name"))) throw new ErpServer.Fail("开单名称已存在");
        }
        if (row == null) {
            row = new JSONObject(true);
            row.put("id", "D" + System.nanoTime() % 100000000);
            row.put("created", PurchaseMethods.now());
            row.put("status", "Confirmed");
            row.put("enabled", "true");
            row.put("type", "partner_a");
            row.put("ar", money(dec(a.getString("amount"))));
            row.put("begin_ar", row.getString("ar"));
            t.put(row.getString("id"), row);
        }
        row.put("name", a.getString("alias"));
        row.put("alias", a.getString("alias"));
        row.put("py", a.getString("alias"));
        row.put("flag", flag(a.getString("alias")));
        row.put("co_name", PurchaseMethods.or(a.getString("co_name"), row.getString("co_name")));
        for (String k : new String[]{"level", "mobile", "max_ar", "category_id", "remark"}) {
            if (a.containsKey(k)) row.put(k, a.getString(k));
        }
        row.put("remark", PurchaseMethods.or(a.getString("remark1"), row.getString("remark")));
        if (!PurchaseMethods.empty(a.getString("receiver_name"))) {
            JSONObject addr = new JSONObject(true);
            String key = PurchaseMethods.or(a.getString("key"), row.getString("id") + "-1");
            addr.put("key", key);
            addr.put("drp_co_id", row.getString("id"));
            for (String k : new String[]{"receiver_name", "receiver_mobile", "receiver_state", "receiver_city", "receiver_district", "receiver_address", "lc_id", "lc_name"}) {
                addr.put(k, a.getString(k));
            }
            addr.put("is_default", true);
            c.table("receiver").put(key, addr);
        }
        JSONObject d = new JSONObject(true);
        d.put("msg", "");
        d.put("drp_co_id", row.getString("id"));
        return d.toJSONString();
    }

    /** The buyer's default receiving address, as CustomerList answers it with an id. */
    static JSONObject address(ErpServer.Call c, String drpId) {
        JSONObject found = null;
        for (JSONObject r : c.table("receiver").values()) {
            if (!drpId.equals(r.getString("drp_co_id"))) continue;
            if (found == null || r.getBooleanValue("is_default")) found = r;
        }
        return found;
    }

    private static JSONArray children(List<JSONObject> all, String parent) {
        JSONArray out = new JSONArray();
        for (JSONObject r : all) {
            if (!PurchaseMethods.or(r.getString("parent_id"), "").equals(PurchaseMethods.or(parent, ""))) continue;
            JSONObject n = JSON.parseObject(r.toJSONString());
            n.put("children", children(all, r.getString("id")));
            out.add(n);
        }
        return out;
    }

    // ---- settings and payment methods ----

    private static JSONObject setting(ErpServer.Call c, String name) {
        JSONObject v = c.table("rsetting").get(name);
        return v == null ? new JSONObject(true) : v;
    }

    private static Object save(ErpServer.Call c, String name, JSONObject v) {
        JSONObject row = c.table("rsetting").computeIfAbsent(name, k -> new JSONObject(true));
        row.putAll(v);
        return "true";
    }

    private static JSONObject or(JSONObject v, String dflt) {
        JSONObject d = JSON.parseObject(dflt);
        d.putAll(v);
        return d;
    }

    private static Map<String, JSONObject> payments(ErpServer.Call c) {
        Map<String, JSONObject> t = c.table("payment");
        if (t.isEmpty()) {
            for (String sys : CheckoutMethods.PAYMENTS) {
                String[] p = sys.split(":");
                JSONObject r = new JSONObject(true);
                r.put("key", p[0]);
                r.put("payment", p[0]);
                r.put("name", p[1]);
                r.put("is_sys", true);
                r.put("is_add", true);
                r.put("is_change", false);
                t.put(p[0], r);
            }
        }
        return t;
    }

    static BigDecimal dec(String s) {
        return PurchaseMethods.dec(s);
    }

    static String money(BigDecimal v) {
        return v.setScale(2, RoundingMode.HALF_UP).toPlainString();
    }
}
