/*
 * Part of the stand-in for the ERP web API (see ErpServer; it is not the real server): the methods of
 * checkout (ui/order) and of the settings screens (ui/setting). Tables of the company:
 *  - "order"      sale orders {o_id, so_id, drp_co_id, drp_co_name, status WaitConfirm | Delivering
 *                 | Sent (checkout_type 等待配货 | 直接配货 | 直接发货), order_date, remark, labels, items:[{sku_id, i_id, name, pic, properties_value, qty,
 *                 checked_qty, price, checked_price, drp_price}], pays:[{pay_id, payment, amount, pay_date}],
 *                 item_amount, sale_amount, return_amount, freight, free_amount, amount, paid_amount,
 *                 change_amount, wait_pay_amount, checkout_type, lc_id, logistics_company, l_id, receiver_*,
 *                 owner_id, owner_name, wms_co_id, pics}; an order checked out here is the one the order
 *                 list shows (OrderMethods reads this table), with its payments
 *  - "partner_a"  buyers {id, name, mobile, level, status, remark, amount (balance, 余额), ar (debt, 欠款),
 *                 max_ar (credit limit; 0 no limit)}; a checkout's unpaid rest is the buyer's debt
 *  - "fund"       money moves {id, drp_co_id, payment, amount, pay_date, remark, kind 充值 | 收款}
 *  - "user"       staff {u_id, name, mobile, roles, roleArray, enabled, show_cost_price, checkout_types,
 *                 payments, is_only_use_arrears, drps}
 *  - "setting"    the company's settings, one row per name {name, value}
 *  - "printtpl"   PC print templates; "printer" printers {id, type, sn, name, setting}
 *  - "bin"        bins {bin_id, name}; a sku's bin is the field bin on the sku in "item" (bound in GoodsMethods)
 * Staff roles are codes: 11 管理员, 12 维护员, 13 开单员.
 * Checkout rules: amount = goods (qty × price, checked values first) + freight; the rest to pay is
 * amount − free − paid. A discount over the rule's max_free_amount, a balance payment over the buyer's
 * balance, a non-cash payment over the rest, and debt over the buyer's credit limit are refused; cash
 * over the rest is change (change_amount), not a payment. Online payments (CreatePayInfo, CreatAppPay) are
 * never reported paid by this stand-in.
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
import java.util.Map;

public class CheckoutMethods {

    static final String SO = "/jht/webapi/saleorder.aspx#";
    static final String USER = "/jht/webapi/user.aspx#";
    static final String ITEM = "/jht/webapi/item.aspx#";
    static final String PRINT = "/jht/webApi/printer.aspx#";
    static final String SC = "/app/scm/SC/SCPrint.aspx#";
    static final String SALE = "/app/storefront/bill/sale_new.aspx#";
    static final String BINS = "/mobile/service/wms/SetBins.aspx#";
    static final String[] PAYMENTS = {"现金支付:现金", "银行转账:银行卡", "微信:微信", "支付宝:支付宝", "余额支付:余额"};

    public static void register(ErpServer s) {
        // ---- checkout ----
        s.on(SO + "LoadModifyOrder", c -> {
            JSONObject o = c.table("order").get(c.arg(0));
            if (o == null) throw new ErpServer.Fail("订单不存在: " + c.arg(0));
            return withBuyer(c, calc(c, JSON.parseObject(o.toJSONString()))).toJSONString();
        });
        s.on(SO + "CalcCheckout", c -> withBuyer(c, calc(c, c.obj(0))));
        s.on(SO + "ConfirmCheckout", CheckoutMethods::confirm);
        s.on(SO + "RemoveHang", c -> {
            c.table("hang").remove(c.obj(0).getString("hang_id"));
            return "true";
        });
        s.on(SO + "GetLogisticsCompanys", c -> {
            JSONArray out = new JSONArray();
            for (String n : new String[]{"顺丰速运", "中通快递", "圆通速递"}) {
                JSONObject lc = new JSONObject(true);
                lc.put("text", n);
                lc.put("value", String.valueOf(out.size() + 1));
                out.add(lc);
            }
            return out;
        });
        s.on(SO + "CreatePayInfo", c -> {
            // the cashier page (HTML) NormalWebActivity shows: the order and what it owes, waiting for a payment that never comes here
            JSONObject o = order(c, c.obj(0).getString("o_id"));
            return "<html><head><title>收银台</title></head><body><h3>收银台</h3><p>订单号：" + o.getString("o_id") + "</p><p>应付金额：¥"
                    + PurchaseMethods.or(o.getString("wait_pay_amount"), "0.00") + "</p><p>等待付款</p></body></html>";
        });
        s.on("/jht/webapi/goodshand.aspx#SetCustomerStatus", c -> {
            JSONObject a = c.obj(0);
            for (JSONObject o : c.table("order").values()) {
                if (a.getString("l_id") != null && a.getString("l_id").equals(o.getString("l_id"))) o.put("customer_status", a.getString("customer_status"));
            }
            // the parcels (outbound documents) of the waybills signed, one (l_id) or several (l_ids)
            java.util.List<Object> lIds = a.getJSONArray("l_ids") != null ? a.getJSONArray("l_ids") : java.util.Collections.singletonList(a.getString("l_id"));
            for (JSONObject io : c.table("saleout").values()) {
                if (io.getString("l_id") != null && lIds.contains(io.getString("l_id"))) io.put("customer_status", a.getString("customer_status"));
            }
            return "true";
        });
        s.on("/jht/webapi/shareproxy.aspx#LoadShareUrl", c -> {
            JSONObject a = c.obj(0);
            JSONObject d = new JSONObject(true);
            d.put("share_url", s.url() + "/jht/share/" + a.getString("share_type") + ".aspx?id=" + a.getString("share_id"));
            return d;
        });
        s.on(PRINT + "GetPdf", c -> {
            JSONObject d = new JSONObject(true);
            String id = c.obj(0).getJSONArray("ids").getString(0);
            order(c, id);
            d.put("filename", "SaleOrder_" + id + ".pdf");
            d.put("base64", java.util.Base64.getEncoder().encodeToString(("%PDF-1.4 order " + id).getBytes()));
            return d;
        });

        // ---- payments and buyers' money ----
        s.on(USER + "GetCompanyPayment", c -> {
            JSONObject u = user(c, PurchaseMethods.or(c.obj(0).getString("uid"), c.user().getString("u_id")));
            JSONArray bound = u.getJSONArray("payments") == null ? new JSONArray() : u.getJSONArray("payments");
            JSONArray items = new JSONArray();
            for (String p : PAYMENTS) {
                String[] pn = p.split(":");
                JSONObject m = new JSONObject(true);
                m.put("payment", pn[0]);
                m.put("name", pn[1]);
                m.put("key", pn[0]);
                m.put("is_sys", true);
                m.put("has_bind", bound.contains(pn[0]));
                items.add(m);
            }
            JSONObject d = new JSONObject(true);
            d.put("is_only_use_arrears", u.getBooleanValue("is_only_use_arrears"));
            d.put("items", items);
            return d;
        });
        s.on(USER + "BindPayment", c -> {
            JSONObject a = c.obj(0);
            JSONObject u = user(c, a.getString("uid"));
            u.put("payments", a.getJSONArray("key"));
            u.put("is_only_use_arrears", a.getBooleanValue("is_only_use_arrears"));
            return "true";
        });
        s.on(USER + "LoadPayment", c -> {
            JSONArray out = new JSONArray();
            for (String p : PAYMENTS) {
                JSONObject m = new JSONObject(true);
                m.put("payment", p.split(":")[0]);
                m.put("name", p.split(":")[1]);
                out.add(m);
            }
            return out;
        });
        s.on("/jht/webapi/Fund.aspx#WritePurchaseFund", c -> {
            JSONArray rows = JSON.parseArray(c.arg(0));
            for (int i = 0; i < rows.size(); i++) {
                JSONObject r = rows.getJSONObject(i);
                BigDecimal amount = PurchaseMethods.dec(r.getString("amount"));
                if (amount.signum() <= 0) throw new ErpServer.Fail("充值金额必须大于0");
                JSONObject b = buyer(c, r.getString("drp_co_id"));
                b.put("amount", PurchaseMethods.dec(b.getString("amount")).add(amount).toPlainString());
                fund(c, r.getString("drp_co_id"), r.getString("payment"), amount, r.getString("pay_date"), r.getString("remark"), "充值");
            }
            return "true";
        });

        // ---- staff and seats ----
        s.on(USER + "LoadUsers", c -> {
            user(c, c.user().getString("u_id"));
            JSONArray out = new JSONArray();
            for (JSONObject u : c.table("user").values()) {
                if (!"Confirmed".equals(c.obj(0).getString("status")) || u.getBooleanValue("enabled")) out.add(u);
            }
            return out;
        });
        s.on(USER + "SaveUser", c -> {
            JSONObject a = c.obj(1);
            if (PurchaseMethods.empty(a.getString("name"))) throw new ErpServer.Fail("请输入员工姓名");
            String id = PurchaseMethods.empty(c.arg(0)) || "0".equals(c.arg(0)) ? null : c.arg(0);
            if (id == null) {
                if (c.table("user").size() >= seats(c)) throw new ErpServer.Fail("员工数已达上限，请购买账号");
                id = String.valueOf(900000 + c.table("user").size() + 1);
                a.put("enabled", true);
            }
            a.put("u_id", id);
            a.put("co_id", c.user().getString("co_id"));
            if (a.getString("isAllow") != null) a.put("show_cost_price", "true".equals(a.getString("isAllow")));
            for (String k : new String[]{"password", "isAllow", "isSelected", "srcroles"}) a.remove(k);
            Map<String, JSONObject> t = c.table("user");
            if (t.containsKey(id)) t.get(id).putAll(a);
            else t.put(id, a);
            return id;
        });
        s.on(USER + "RemoveScUser", c -> {
            if (c.arg(0).equals(c.user().getString("u_id"))) throw new ErpServer.Fail("不能删除自己");
            c.table("user").remove(c.arg(0));
            return "true";
        });
        s.on("/jht/webapi/admin.aspx#GetBuyUserCountByCoId", c -> String.valueOf(seats(c)));
        // the subscription's fee standards and payments (VersionDetailFragment, DingyuePayFragment, DFBuyAddUser): ReportMethods
        s.on("/jht/webapi/admin.aspx#GetFeeStandard", ReportMethods::feeStandard);
        s.on("/jht/webapi/pay.aspx#CreatAppPay", ReportMethods::createAppPay);
        s.on(ITEM + "GetShowCostPrice", c -> String.valueOf(user(c, c.user().getString("u_id")).getBooleanValue("show_cost_price")));
        s.on("/app/scm/SC/StoreSc.aspx#SetAllowViewCostPrice", c -> {
            user(c, c.obj(0).getString("id")).put("show_cost_price", "true".equals(c.obj(0).getString("isAllow")));
            return "true";
        });
        ErpServer.Method saveUserMenu = c -> {
            JSONObject a = c.obj(0);
            JSONObject m = new JSONObject(true);
            m.put("open", a.getJSONArray("open"));
            m.put("close", a.getJSONArray("close"));
            c.table("usermenu").put(a.getString("u_id"), m);
            c.message = "保存成功";
            return "true";
        };
        s.on(USER + "SaveUserMenu", saveUserMenu);
        s.on("/app/storefront/user/user.aspx#SaveUserMenu", saveUserMenu);
        s.on("/app/storefront/user/user.aspx#SaveRoleMenu", c -> {
            for (String k : c.obj(0).keySet()) setting(c, "role_menu_" + k, c.obj(0).getJSONArray(k));
            return "true";
        });

        // ---- staff bindings ----
        s.on(USER + "SetBindPurchaser", c -> {
            JSONObject a = c.obj(0);
            JSONObject u = user(c, a.getString("userId"));
            JSONArray drps = u.getJSONArray("drps") == null ? new JSONArray() : u.getJSONArray("drps");
            for (Object id : a.getJSONArray("drp")) {
                drps.remove(id.toString());
                if ("bind".equals(a.getString("type"))) drps.add(id.toString());
            }
            u.put("drps", drps);
            return "true";
        });
        s.on(USER + "LoadUserCheckoutTypeSetting", c -> checkoutTypes(c, c.arg(0)));
        s.on(USER + "SetUserCheckoutType", c -> {
            user(c, c.obj(0).getString("uId")).put("checkout_types", c.obj(0).getJSONArray("names"));
            return "true";
        });

        // ---- buyers (distributors) ----
        s.on(SALE + "DrpList", c -> new JSONArray(new ArrayList<>(c.table("partner_a").values())));
        s.on(SALE + "SaveDrp", c -> {
            JSONObject a = c.obj(0);
            if (PurchaseMethods.empty(a.getString("co_name"))) throw new ErpServer.Fail("请输入经销商名称");
            JSONObject b = new JSONObject(true);
            b.put("id", String.valueOf(700000 + c.table("partner_a").size() + 1));
            b.put("name", a.getString("co_name"));
            b.put("mobile", a.getString("mobile"));
            b.put("level", PurchaseMethods.or(a.getString("level"), "1"));
            b.put("status", "Confirmed");
            b.put("enabled", "true");
            b.put("amount", "0");
            b.put("ar", "0");
            c.table("partner_a").put(b.getString("id"), b);
            return b.getString("id");
        });
        s.on(SALE + "EditDrp", c -> {
            JSONObject a = c.obj(0);
            JSONObject b = buyer(c, a.getString("drp_co_id"));
            for (String k : new String[]{"level", "remark", "status"}) if (a.getString(k) != null) b.put(k, a.getString(k));
            return "true";
        });
        s.on(SALE + "GetDrpAmount", c -> {
            JSONObject b = buyer(c, c.arg(0));
            BigDecimal limit = PurchaseMethods.dec(b.getString("max_ar")), ar = PurchaseMethods.dec(b.getString("ar"));
            JSONObject d = new JSONObject(true);
            d.put("drp_amount", PurchaseMethods.dec(b.getString("amount")).toPlainString());
            d.put("credit_amount", limit.toPlainString());
            d.put("usedcredit_amount", ar.toPlainString());
            d.put("nocredit_amount", limit.subtract(ar).max(BigDecimal.ZERO).toPlainString());
            return d;
        });
        s.on(SALE + "SaveDrpPay", c -> {
            JSONObject a = c.obj(0);
            BigDecimal amount = PurchaseMethods.dec(a.getString("amount"));
            if (amount.signum() == 0) throw new ErpServer.Fail("请输入金额");
            JSONObject b = buyer(c, a.getString("drp_co_id"));
            if ("授信额度".equals(a.getString("payment"))) {
                b.put("max_ar", money(amount));
                return "true";
            }
            b.put("amount", PurchaseMethods.dec(b.getString("amount")).add(amount).toPlainString());
            fund(c, a.getString("drp_co_id"), a.getString("payment"), amount, a.getString("pay_date"), a.getString("remark"), "充值");
            return "true";
        });

        // ---- printing ----
        s.on(PRINT + "LoadUserPrintAndConfig", c -> new JSONArray(new ArrayList<>(c.table("printer").values())));
        s.on(PRINT + "LoadPrintConfig", c -> {
            JSONObject d = new JSONObject(true);
            JSONObject tpl = new JSONObject(true);
            tpl.put("ptid", "1");
            tpl.put("name", "销售单模板");
            tpl.put("paper_size", "80");
            tpl.put("template_type", c.obj(0).getString("print_type"));
            d.put("templates", new JSONArray(Arrays.asList(tpl)));
            d.put("cloud_templates", new JSONArray(Arrays.asList(tpl)));
            d.put("admin_templates", new JSONArray());
            d.put("paper_sizes", new JSONArray(Arrays.asList("58", "80")));
            Object sel = setting(c, "print_" + c.obj(0).getString("print_type"), null);
            d.put("selected", sel != null ? sel : new JSONObject());
            return d;
        });
        ErpServer.Method savePrint = c -> {
            JSONObject a = c.obj(0);
            setting(c, "print_" + a.getString("type"), a);
            return "true";
        };
        s.on(PRINT + "SaveSettings", savePrint);
        s.on(PRINT + "SaveFastPrintSettings", savePrint);
        s.on(PRINT + "SubmitPrintTask", c -> {
            JSONObject task = c.obj(0);
            JSONObject d = new JSONObject(true);
            Object set = setting(c, "print_" + task.getString("type"), null);
            if (set == null) {
                d.put("status", "faild-config-print");
                d.put("msg", "请先配置打印机");
                return d;
            }
            task.put("id", String.valueOf(c.table("printtask").size() + 1));
            task.put("setting", set);
            c.table("printtask").put(task.getString("id"), task);
            d.put("status", "success");
            d.put("msg", "打印数据已提交");
            return d;
        });
        s.list(SC + "LoadPrintTemplates", "printtpl");
        s.on(SC + "SaveToNewTemplate", c -> {
            JSONObject a = c.obj(0);
            if (PurchaseMethods.empty(a.getString("name"))) throw new ErpServer.Fail("请输入模板名称");
            a.put("id", String.valueOf(c.table("printtpl").size() + 1 + System.nanoTime() % 1000 * 10));
            c.table("printtpl").put(a.getString("id"), a);
            return "true"; // the screen says 新建成功 on "true" only
        });
        s.on(SC + "EditTemplate", c -> {
            JSONObject a = c.obj(0);
            JSONObject t = c.table("printtpl").get(a.getString("autoid"));
            if (t == null) throw new ErpServer.Fail("模板不存在");
            for (String k : new String[]{"printer", "name", "jht_custom_info"}) if (a.getString(k) != null) t.put(k, a.getString(k));
            return "true";
        });
        s.on(SC + "DelTemplate", c -> {
            c.table("printtpl").remove(c.obj(0).getString("auto_id"));
            return "true";
        });
        s.on(SC + "LoadAdminTemplates", c -> {
            JSONArray out = new JSONArray();
            for (String[] t : new String[][]{{"销售单", "1", "销售单-标准"}, {"商品标签", "2", "标签-40x30"}}) {
                JSONObject tpl = new JSONObject(true);
                tpl.put("ptid", t[1]);
                tpl.put("name", t[2]);
                JSONObject o = new JSONObject(true);
                o.put("name", t[0]);
                o.put("templates", new JSONArray(Arrays.asList(tpl)));
                out.add(o);
            }
            return out;
        });
        s.on(SC + "GetPrinters", c -> {
            JSONArray out = new JSONArray();
            for (JSONObject p : c.table("printer").values()) {
                JSONObject o = new JSONObject(true);
                o.put("name", p.getString("name"));
                out.add(o);
            }
            return out;
        });
        s.on(SALE + "SearchPrintTmp", c -> {
            Object t = setting(c, "print_tmp", null);
            return t != null ? t.toString() : "{\"title\":\"销售单\",\"titlesize\":\"2\",\"copies\":\"1\",\"print_code\":\"esc\",\"print_size\":\"8\",\"remarks\":[],\"qrcodes\":{}}";
        });
        s.on(SALE + "SavePrintTmp", c -> {
            setting(c, "print_tmp", c.obj(0));
            return "true";
        });

        // ---- goods settings ----
        // the company's colours and sizes are GoodsMethods' tables "itemcolor" {color} and "itemsize" {size}
        s.on(ITEM + "GetItemProperties", c -> {
            JSONObject d = new JSONObject(true);
            d.put("color", names(c, "itemcolor", "color"));
            d.put("size", names(c, "itemsize", "size"));
            return d;
        });
        s.on(ITEM + "SaveItemProperties", c -> {
            JSONObject a = c.obj(0);
            for (String[] tf : new String[][]{{"itemcolor", "color"}, {"itemsize", "size"}}) {
                JSONArray l = a.getJSONArray(tf[1]);
                for (int i = 0; l != null && i < l.size(); i++) {
                    JSONObject r = new JSONObject(true);
                    r.put(tf[1], l.getString(i));
                    c.table(tf[0]).putIfAbsent(l.getString(i), r);
                }
            }
            return "true";
        });
        rule(s, ITEM + "GetSkuidRule", ITEM + "SaveSkuidRule", "skuid_rule", "{\"prefix\":\"\",\"serial_number\":\"\",\"separator\":\"-\"}");
        rule(s, ITEM + "GetItemDisplayRule", ITEM + "SaveItemDisplayRule", "display_rule",
                "{\"show_supplier\":false,\"show_price\":true,\"inventorysetting\":false,\"show_bin\":false,\"purchaser_show_saleprice\":false}");
        rule(s, ITEM + "GetCheckoutRule", ITEM + "SaveCheckoutRule", "checkout_rule", "{\"password\":\"\",\"max_free_amount\":\"0\",\"enabled\":false}");
        rule(s, ITEM + "GetDrpItemRule", ITEM + "SaveDrpItemRule", "drp_item_rule", "{}");
        s.on(ITEM + "SaveDrpItemRule", c -> {
            JSONObject a = c.obj(0);
            if (PurchaseMethods.empty(a.getString("i_id_list"))) throw new ErpServer.Fail("请选择商品");
            if (PurchaseMethods.empty(a.getString("rule_id"))) a.put("rule_id", "1");
            setting(c, "drp_item_rule", a);
            return a.getString("rule_id");
        });
        s.on(ITEM + "RemoveDrpItemRule", c -> removeSetting(c, "drp_item_rule"));
        text(s, ITEM + "GetPriceReviseRule", ITEM + "SavePriceReviseRule", "price_revise", "none");
        text(s, USER + "GetJhtChooseCusType", USER + "SetJhtChooseCusType", "choose_cus_type", "null");
        text(s, USER + "GetAutoChooseAnoner", USER + "SetAutoChooseAnoner", "auto_anoner", "false");
        s.on("/app/order/order/split.aspx#GetAllowSplitOrder", c -> {
            Object v = setting(c, "split_" + c.arg(0), null);
            return v == null ? "false" : v.toString();
        });
        s.on("/app/order/order/split.aspx#SetSplitOrder", c -> {
            setting(c, "split_" + c.arg(0), c.obj(1));
            return "true";
        });

        // ---- bins ----
        s.on(BINS + "GetBins", c -> new JSONArray(new ArrayList<>(c.table("bin").values())));
        s.on(BINS + "Save", c -> {
            JSONArray made = new JSONArray();
            for (String name : binNames(c.obj(0))) {
                if (c.table("bin").containsKey(name)) continue;
                JSONObject b = new JSONObject(true);
                b.put("bin_id", name);
                b.put("name", name);
                c.table("bin").put(name, b);
                made.add(name);
            }
            if (made.isEmpty()) throw new ErpServer.Fail("仓位已存在");
            return "新建仓位" + made.size() + "个";
        });
        s.on(BINS + "Deletes", c -> {
            for (String b : PurchaseMethods.split(c.obj(0).getString("bin"))) c.table("bin").remove(b);
            return "true";
        });
        // a sku code answers {sku, bin, qtyInfo}; a bin code answers {skuList} of the skus bound to it
        s.on(ITEM + "LoadBin", c -> {
            String code = c.arg(0).trim();
            JSONArray onBin = new JSONArray();
            for (JSONObject item : c.table("item").values()) {
                JSONArray skus = PurchaseMethods.skus(item);
                for (int i = 0; i < skus.size(); i++) {
                    JSONObject sku = skus.getJSONObject(i);
                    JSONObject m = new JSONObject(true);
                    m.put("skuId", sku.getString("sku_id"));
                    m.put("iId", sku.getString("i_id"));
                    m.put("propertiesValue", sku.getString("properties_value"));
                    m.put("pic", sku.getString("pic"));
                    m.put("qty", String.valueOf(sku.getIntValue("qty")));
                    if (code.equalsIgnoreCase(sku.getString("sku_id"))) {
                        JSONObject d = new JSONObject(true);
                        d.put("sku", m);
                        d.put("bin", PurchaseMethods.or(sku.getString("bin"), ""));
                        JSONObject q = new JSONObject(true);
                        q.put("qty", m.getString("qty"));
                        d.put("qtyInfo", q);
                        return d;
                    }
                    if (code.equalsIgnoreCase(sku.getString("bin"))) onBin.add(m);
                }
            }
            if (onBin.isEmpty() && !c.table("bin").containsKey(code.toUpperCase())) throw new ErpServer.Fail("商品编码或仓位不存在: " + code);
            JSONObject d = new JSONObject(true);
            d.put("skuList", onBin);
            return d;
        });
    }

    /** A table of account's company, live (runs and tests read what the app saved, or put rows in). */
    public static Map<String, JSONObject> rows(ErpServer s, JSONObject account, String table) {
        synchronized (s) {
            return s.new Call("", "", new JSONArray(), new java.util.HashMap<>(), null, account).table(table);
        }
    }

    // ---- checkout ----

    /** Figures an order: goods, freight, discount, payments and the rest; refuses what the rules refuse. */
    static JSONObject calc(ErpServer.Call c, JSONObject o) {
        BigDecimal goods = BigDecimal.ZERO, sale = BigDecimal.ZERO, ret = BigDecimal.ZERO;
        JSONArray items = o.getJSONArray("items") == null ? new JSONArray() : o.getJSONArray("items");
        for (int i = 0; i < items.size(); i++) {
            JSONObject it = items.getJSONObject(i);
            BigDecimal qty = PurchaseMethods.dec(PurchaseMethods.or(it.getString("checked_qty"), it.getString("qty")));
            BigDecimal price = PurchaseMethods.dec(PurchaseMethods.or(it.getString("checked_price"), it.getString("price")));
            BigDecimal line = qty.multiply(price);
            goods = goods.add(line);
            if (line.signum() > 0) sale = sale.add(line);
            else ret = ret.add(line);
        }
        BigDecimal freight = PurchaseMethods.dec(PurchaseMethods.or(o.getString("checked_freight"), o.getString("freight")));
        BigDecimal free = PurchaseMethods.dec(PurchaseMethods.or(o.getString("checked_free_amount"), o.getString("free_amount")));
        JSONObject rule = rule(c);
        if (!PurchaseMethods.empty(o.getString("checked_free_amount")) && free.signum() > 0
                && free.compareTo(PurchaseMethods.dec(rule.getString("max_free_amount"))) > 0) {
            throw new ErpServer.Fail("抹零金额不能超过" + PurchaseMethods.dec(rule.getString("max_free_amount")).toPlainString());
        }
        BigDecimal amount = goods.add(freight);
        BigDecimal paid = BigDecimal.ZERO;
        JSONArray pays = o.getJSONArray("pays") == null ? new JSONArray() : o.getJSONArray("pays");
        for (int i = 0; i < pays.size(); i++) {
            if (!pays.getJSONObject(i).getBooleanValue("is_del")) paid = paid.add(PurchaseMethods.dec(pays.getJSONObject(i).getString("amount")));
        }
        o.put("item_amount", money(goods));
        o.put("sale_amount", money(sale));
        o.put("return_amount", money(ret));
        o.put("freight", money(freight));
        o.put("free_amount", money(free));
        o.put("amount", money(amount));
        o.put("paid_amount", money(paid));
        o.put("wait_pay_amount", money(amount.subtract(free).subtract(paid)));
        if (PurchaseMethods.empty(o.getString("so_id"))) o.put("so_id", LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyyMMddHHmmssSSS")));
        JSONObject cr = new JSONObject(true);
        cr.put("max_free_amount", PurchaseMethods.or(rule.getString("max_free_amount"), "0"));
        cr.put("express_enable", false);
        cr.put("enable_direct_sent", true);
        cr.put("default_checkout_type", "等待配货");
        o.put("checkout_rule", cr);
        o.put("checkout_types", checkoutTypes(c, c.user().getString("u_id")));
        return o;
    }

    /**
     * Creates or updates the order with its payments: the new payments (those without pay_id) are checked
     * against the rest to pay (cash over it is change), the balance payment against the buyer's balance,
     * and the rest left unpaid against the buyer's credit limit; the buyer's balance and debt move.
     */
    private static Object confirm(ErpServer.Call c) {
        JSONObject a = c.obj(0);
        if (a.getJSONArray("items") == null || a.getJSONArray("items").isEmpty()) throw new ErpServer.Fail("请选择商品");
        Map<String, JSONObject> t = c.table("order");
        JSONObject old = PurchaseMethods.empty(a.getString("o_id")) ? null : order(c, a.getString("o_id"));
        if (old == null) {
            for (JSONObject o : t.values()) if (o.getString("so_id").equals(a.getString("so_id"))) return o.getString("o_id");
        }
        JSONArray pays = a.getJSONArray("pays") == null ? new JSONArray() : a.getJSONArray("pays");
        JSONArray kept = new JSONArray(), fresh = new JSONArray();
        for (int i = 0; i < pays.size(); i++) (pays.getJSONObject(i).getIntValue("pay_id") > 0 ? kept : fresh).add(pays.getJSONObject(i));
        a.put("pays", kept);
        calc(c, a);
        BigDecimal rest = PurchaseMethods.dec(a.getString("wait_pay_amount")), cash = BigDecimal.ZERO, other = BigDecimal.ZERO, balance = BigDecimal.ZERO;
        for (int i = 0; i < fresh.size(); i++) {
            JSONObject p = fresh.getJSONObject(i);
            BigDecimal v = PurchaseMethods.dec(p.getString("amount"));
            if ("现金支付".equals(p.getString("payment"))) cash = cash.add(v);
            else if ("余额支付".equals(p.getString("payment"))) balance = balance.add(v);
            else other = other.add(v);
        }
        JSONObject buyer = c.table("partner_a").get(a.getString("drp_co_id"));
        if (balance.signum() > 0 && (buyer == null || balance.compareTo(PurchaseMethods.dec(buyer.getString("amount"))) > 0)) {
            throw new ErpServer.Fail("余额不足，当前余额" + (buyer == null ? "0" : money(PurchaseMethods.dec(buyer.getString("amount")))));
        }
        if (rest.signum() >= 0 && other.add(balance).compareTo(rest) > 0) throw new ErpServer.Fail("收款金额不能大于待收金额" + money(rest));
        BigDecimal change = cash.add(other).add(balance).subtract(rest).max(BigDecimal.ZERO);
        if (rest.signum() < 0) change = BigDecimal.ZERO;
        cash = cash.subtract(change);
        BigDecimal debt = rest.subtract(cash).subtract(other).subtract(balance);
        if (buyer != null && debt.signum() > 0 && PurchaseMethods.dec(buyer.getString("max_ar")).signum() > 0
                && PurchaseMethods.dec(buyer.getString("ar")).add(debt).compareTo(PurchaseMethods.dec(buyer.getString("max_ar"))) > 0) {
            throw new ErpServer.Fail("超出信用额度" + money(PurchaseMethods.dec(buyer.getString("max_ar"))) + "，不允许欠款");
        }
        String oId = old != null ? old.getString("o_id") : String.valueOf(800000 + t.size() + 1);
        for (int i = 0; i < fresh.size(); i++) {
            JSONObject p = fresh.getJSONObject(i);
            if ("现金支付".equals(p.getString("payment")) && change.signum() > 0) p.put("amount", money(PurchaseMethods.dec(p.getString("amount")).subtract(change)));
            if (PurchaseMethods.dec(p.getString("amount")).signum() == 0) continue;
            p.put("pay_id", 1 + kept.size());
            p.put("pay_date", PurchaseMethods.or(p.getString("pay_date"), PurchaseMethods.now()));
            kept.add(p);
            fund(c, a.getString("drp_co_id"), p.getString("payment"), PurchaseMethods.dec(p.getString("amount")), p.getString("pay_date"), oId, "收款");
        }
        calc(c, a);
        a.put("change_amount", money(change));
        a.put("o_id", oId);
        a.put("co_id", c.user().getString("co_id"));
        String type = a.getJSONObject("request_context") == null ? null : a.getJSONObject("request_context").getString("checkout_type");
        a.put("checkout_type", PurchaseMethods.or(type, "等待配货"));
        a.put("status", "直接发货".equals(type) ? "Sent" : "直接配货".equals(type) ? "Delivering" : "WaitConfirm");
        a.put("order_date", PurchaseMethods.or(a.getString("order_date"), PurchaseMethods.now()));
        if (buyer != null) {
            BigDecimal before = old == null ? BigDecimal.ZERO : PurchaseMethods.dec(old.getString("wait_pay_amount"));
            buyer.put("ar", money(PurchaseMethods.dec(buyer.getString("ar")).subtract(before).add(PurchaseMethods.dec(a.getString("wait_pay_amount")))));
            buyer.put("amount", money(PurchaseMethods.dec(buyer.getString("amount")).subtract(balance)));
        }
        a.remove("checkout_rule");
        a.remove("checkout_types");
        if (old != null) old.putAll(a);
        else t.put(oId, a);
        return oId;
    }

    /** The order's buyer figures: pre_ar (debt), max_ar (limit), pre_fund (balance). */
    private static JSONObject withBuyer(ErpServer.Call c, JSONObject o) {
        JSONObject b = c.table("partner_a").get(o.getString("drp_co_id"));
        if (b != null) {
            o.put("pre_ar", money(PurchaseMethods.dec(b.getString("ar"))));
            o.put("max_ar", money(PurchaseMethods.dec(b.getString("max_ar"))));
            o.put("pre_fund", money(PurchaseMethods.dec(b.getString("amount"))));
        }
        if (PurchaseMethods.empty(o.getString("pre_ar"))) o.put("pre_ar", "0.00");
        if (o.getString("labels") == null) o.put("labels", "");
        return o;
    }

    private static JSONObject order(ErpServer.Call c, String oId) {
        JSONObject o = c.table("order").get(oId);
        if (o == null) throw new ErpServer.Fail("订单不存在: " + oId);
        return o;
    }

    private static JSONObject buyer(ErpServer.Call c, String id) {
        JSONObject b = c.table("partner_a").get(id);
        if (b == null) throw new ErpServer.Fail("客户不存在: " + id);
        return b;
    }

    private static void fund(ErpServer.Call c, String drp, String payment, BigDecimal amount, String date, String remark, String kind) {
        JSONObject f = new JSONObject(true);
        f.put("id", String.valueOf(c.table("fund").size() + 1));
        f.put("drp_co_id", drp);
        f.put("payment", payment);
        f.put("amount", money(amount));
        f.put("pay_date", PurchaseMethods.or(date, PurchaseMethods.now()));
        f.put("remark", remark);
        f.put("kind", kind);
        c.table("fund").put(f.getString("id"), f);
    }

    private static JSONObject rule(ErpServer.Call c) {
        Object r = setting(c, "checkout_rule", null);
        return r == null ? new JSONObject() : JSON.parseObject(r.toString());
    }

    static String money(BigDecimal v) {
        return v.setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString();
    }

    // ---- staff ----

    /** A staff row; the logged-in account is the first staff member (管理员). */
    private static JSONObject user(ErpServer.Call c, String uId) {
        Map<String, JSONObject> t = c.table("user");
        JSONObject me = c.user();
        if (!t.containsKey(me.getString("u_id"))) {
            JSONObject u = new JSONObject(true);
            u.put("u_id", me.getString("u_id"));
            u.put("name", me.getString("u_name"));
            u.put("mobile", me.getString("mobile"));
            u.put("co_id", me.getString("co_id"));
            u.put("roles", "11");
            u.put("roleArray", new JSONArray(Arrays.asList("11")));
            u.put("enabled", true);
            u.put("show_cost_price", true);
            t.put(me.getString("u_id"), u);
        }
        JSONObject u = t.get(uId);
        if (u == null) throw new ErpServer.Fail("员工不存在: " + uId);
        return u;
    }

    /** The checkout types (name shown, value sent as request_context.checkout_type), checked as the staff member is allowed (all before any setting). */
    private static JSONArray checkoutTypes(ErpServer.Call c, String uId) {
        JSONArray names = user(c, uId).getJSONArray("checkout_types");
        JSONArray out = new JSONArray();
        for (String[] nv : new String[][]{{"仅开单", "等待配货"}, {"开单并审核", "直接配货"}, {"开单并发货", "直接发货"}}) {
            JSONObject t = new JSONObject(true);
            t.put("name", nv[0]);
            t.put("value", nv[1]);
            t.put("is_checked", names == null || names.contains(nv[0]) || names.contains(nv[1]));
            out.add(t);
        }
        return out;
    }

    /** Seats: 3 free ones and those bought (setting seats_bought; no purchase is ever reported paid). */
    private static int seats(ErpServer.Call c) {
        Object bought = setting(c, "seats_bought", null);
        return 3 + (bought == null ? 0 : Integer.parseInt(bought.toString()));
    }

    // ---- settings ----

    /** Reads (value null) or writes a setting; answers the value held before. */
    static Object setting(ErpServer.Call c, String name, Object value) {
        JSONObject row = c.table("setting").get(name);
        Object before = row == null ? null : row.get("value");
        if (value != null) {
            JSONObject r = new JSONObject(true);
            r.put("name", name);
            r.put("value", value);
            c.table("setting").put(name, r);
        }
        return before;
    }

    private static Object removeSetting(ErpServer.Call c, String name) {
        c.table("setting").remove(name);
        return "true";
    }

    private static JSONArray names(ErpServer.Call c, String table, String field) {
        JSONArray out = new JSONArray();
        for (JSONObject r : c.table(table).values()) out.add(r.getString(field));
        return out;
    }

    /** A rule held as a JSON object: the get answers its JSON text (a default before any save). */
    private static void rule(ErpServer s, String get, String save, String name, String dflt) {
        s.on(get, c -> {
            Object v = setting(c, name, null);
            return v == null ? dflt : JSON.toJSONString(v);
        });
        s.on(save, c -> {
            setting(c, name, c.obj(0));
            return "true";
        });
    }

    /** A setting held as one word. */
    private static void text(ErpServer s, String get, String save, String name, String dflt) {
        s.on(get, c -> {
            Object v = setting(c, name, null);
            return v == null ? dflt : v.toString();
        });
        s.on(save, c -> {
            setting(c, name, c.arg(0));
            return "true";
        });
    }

    /** The bin names a SaveBinArgModel describes: zone-row-col-layer-cell over the ranges given (x1 to x2). */
    private static java.util.List<String> binNames(JSONObject a) {
        java.util.List<String> out = new ArrayList<>();
        out.add(PurchaseMethods.or(a.getString("zone"), "A"));
        for (String f : new String[]{"row", "col", "layer", "cell"}) {
            if (PurchaseMethods.empty(a.getString(f + "1"))) continue;
            int from = a.getIntValue(f + "1"), to = Math.max(from, PurchaseMethods.empty(a.getString(f + "2")) ? from : a.getIntValue(f + "2"));
            java.util.List<String> next = new ArrayList<>();
            for (String p : out) for (int i = from; i <= to; i++) next.add(p + "-" + i);
            out = next;
        }
        return out;
    }
}
