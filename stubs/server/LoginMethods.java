/*
 * Part of the stand-in for the ERP web API (see ErpServer; it is not the real server): the methods of the
 * start, login and account screens and of the Mine settings: code check and password reset (api
 * user.checkCode, user.resetPwd), register invite record, proxy login, password change by SMS code
 * (SendMobileCode, ModifyPassword), the quick-start counts, collection settings, customer labels, the
 * order-modification time limit (saved here, answered by OrderMethods' GetModifyOrderSetting), SMS records
 * and purchase nodes, the contract time (GetContracts, from the data file's "contracts" rows {co_name,
 * ContractBeginDate, ContractEndDate yyyy-MM-dd} of the user's company) and the account cancellation
 * (ApplyLogout puts the account's "logout" at wait; GetLogoutStatus answers it: wait, confirm once the
 * server's other side confirms it, else none). Company config keys: pay_type, modify_order. Tables of the company:
 *  - "drpfrom"  customer labels {name, enable}
 *  - "sms"      SMS sent {mobile, created yyyy-MM-dd HH:mm:ss, msg, status 已发送/发送失败}, made by the
 *               server's other side (runs and tests put them in with PurchaseMethods.put)
 *  - "node"     purchase nodes {node_id, node_name}, in order
 *  - "invite"   the register invite record {coId, mobile, source} the app sends once the shop is registered
 */
package server;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.time.LocalDate;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class LoginMethods {

    private static final String USER = "/jht/webapi/user.aspx#";

    public static void register(ErpServer s) {
        s.on("user.checkCode", c -> {
            String sent = s.codeFor(c.param("login_id"));
            if (sent == null || !sent.equals(c.param("verify_code"))) throw new ErpServer.Fail("验证码错误");
            return null;
        });
        s.on("user.resetPwd", c -> {
            JSONObject a = s.find(c.param("login_id"));
            if (a == null) throw new ErpServer.Fail("该手机号码未注册");
            if (c.param("password").isEmpty()) throw new ErpServer.Fail("请输入新密码");
            s.checkCode(c.param("login_id"), c.param("verify_code"));
            a.put("password", c.param("password"));
            return null;
        });
        s.on("/jht/webapi/login.aspx#RecordRegisterInvite", c -> {
            // made right after user.register, before any login: the record names its shop
            JSONObject shop = s.accountOf(c.obj(0).getString("coId"));
            if (shop == null) throw new ErpServer.Fail("公司不存在");
            CheckoutMethods.rows(s, shop, "invite").put(shop.getString("co_id"), c.obj(0));
            return null;
        });
        s.on(USER + "ProxyLogin", c -> {
            JSONObject p = c.obj(0);
            JSONObject a = s.find(p.getString("loginid"));
            if (a == null || !a.getString("co_id").equals(p.getString("coid"))) throw new ErpServer.Fail("账号不存在");
            return s.login(c, a, null);
        });
        s.on(USER + "SendMobileCode", c -> {
            String mobile = c.obj(0).getString("mobile");
            s.sendCode(mobile == null || mobile.isEmpty() ? c.user().getString("mobile") : mobile);
            return "true";
        });
        s.on(USER + "ModifyPassword", c -> {
            // the app's "#params#" fields come as form fields
            String mobile = c.param("mobile").isEmpty() ? c.user().getString("mobile") : c.param("mobile");
            if (c.param("new_password").isEmpty()) throw new ErpServer.Fail("请输入新密码");
            s.checkCode(mobile, c.param("verifyCode"));
            c.user().put("password", c.param("new_password"));
            return "true";
        });
        s.on("/jht/webapi/ReportNew.aspx#LoadBasicVersionQuickEntryReport", c -> {
            Set<String> styles = new HashSet<>();
            for (JSONObject i : c.table("item").values()) styles.add(i.getString("i_id") != null ? i.getString("i_id") : i.toJSONString());
            JSONObject d = new JSONObject(true);
            d.put("itemQty", styles.size());
            d.put("customerQty", c.table("partner_a").size());
            d.put("salesManQty", c.table("user").size());
            return d;
        });

        s.on(USER + "LoadPayTypeSetting", c -> {
            JSONObject d = new JSONObject(true);
            String pay = c.config().getString("pay_type");
            d.put("payType", pay == null ? "none" : pay);
            d.put("online", c.config().getBooleanValue("pay_online"));
            d.put("offline", c.config().getString("company_payment_code") != null && !c.config().getString("company_payment_code").isEmpty());
            return d;
        });
        s.on(USER + "SetPayTypeSetting", c -> {
            c.config().put("pay_type", c.obj(0).getString("payType"));
            return "true";
        });
        s.on(USER + "SetSupplierPaymentCode", c -> {
            c.config().put("company_payment_code", c.arg(0));
            return "true";
        });

        s.on(USER + "GetUserQueryDrpFromPool", c -> new JSONArray(new ArrayList<>(c.table("drpfrom").values())));
        s.on(USER + "SetUserQueryDrpFromEnable", c -> {
            Map<String, JSONObject> t = c.table("drpfrom");
            JSONArray all = JSON.parseArray(c.arg(0));
            t.clear();
            for (int i = 0; i < all.size(); i++) {
                JSONObject l = new JSONObject(true);
                l.put("name", all.getJSONObject(i).getString("name"));
                l.put("enable", all.getJSONObject(i).getBooleanValue("enable"));
                t.put(l.getString("name"), l);
            }
            return "true";
        });
        s.on(USER + "RemoveUserQueryDrpFromPool", c -> {
            if (c.table("drpfrom").remove(c.obj(0).getString("name")) == null) throw new ErpServer.Fail("标签不存在");
            return "true";
        });

        s.on(USER + "SetModifyOrderSetting", c -> {
            JSONObject p = c.obj(0);
            if (!p.getString("hours").matches("\\d+")) throw new ErpServer.Fail("请输入正确的小时数");
            c.config().put("modify_order", p);
            return "true";
        });

        s.on("/jht/webApi/sms.aspx#SearchMessageList", c -> {
            JSONObject f = c.obj(0);
            List<JSONObject> rows = new ArrayList<>();
            for (JSONObject m : c.table("sms").values()) {
                String day = m.getString("created") == null ? "" : m.getString("created").substring(0, Math.min(10, m.getString("created").length()));
                if (!PurchaseMethods.empty(f.getString("begin_date")) && day.compareTo(f.getString("begin_date").substring(0, 10)) < 0) continue;
                if (!PurchaseMethods.empty(f.getString("end_date")) && day.compareTo(f.getString("end_date").substring(0, 10)) > 0) continue;
                if (!PurchaseMethods.contains(m.getString("mobile"), f.getString("mobile"))) continue;
                if (!PurchaseMethods.contains(m.getString("msg"), f.getString("msg"))) continue;
                int status = f.getIntValue("status");
                boolean sent = "已发送".equals(m.getString("status"));
                if ((status == 1 && !sent) || (status == 2 && sent)) continue;
                rows.add(m);
            }
            int size = f.getIntValue("page_size") > 0 ? f.getIntValue("page_size") : 20;
            int from = Math.max(0, (Math.max(1, f.getIntValue("page_index")) - 1) * size);
            return new JSONArray(new ArrayList<>(rows.subList(Math.min(from, rows.size()), Math.min(from + size, rows.size()))));
        });

        s.on("/mobile/service/contract/contract.aspx#GetContracts", c -> {
            LocalDate begin = null, end = null;
            JSONArray rows = s.data.getJSONArray("contracts");
            for (int i = 0; rows != null && i < rows.size(); i++) {
                JSONObject r = rows.getJSONObject(i);
                if (!c.user().getString("co_name").equals(r.getString("co_name"))) continue;
                LocalDate b = LocalDate.parse(r.getString("ContractBeginDate")), e = LocalDate.parse(r.getString("ContractEndDate"));
                if (begin == null || b.isBefore(begin)) begin = b;
                if (end == null || e.isAfter(end)) end = e;
            }
            JSONObject d = new JSONObject(true);
            if (end == null) return d;
            LocalDate today = LocalDate.now();
            d.put("AvailableDays", Math.max(0, ChronoUnit.DAYS.between(today, end)));
            d.put("ContractEndDate", end.toString());
            d.put("UsedDays", Math.max(0, ChronoUnit.DAYS.between(begin, today)));
            return d;
        });
        s.on("ApplyLogout", c -> {
            c.user().put("logout", "wait");
            return null;
        });
        s.on("GetLogoutStatus", c -> PurchaseMethods.or(c.user().getString("logout"), "none"));

        s.on(USER + "GetPurchaseNode", c -> new JSONArray(new ArrayList<>(c.table("node").values())));
        s.on(USER + "SetPurchaseNode", c -> {
            Map<String, JSONObject> t = c.table("node");
            t.clear();
            int id = 1;
            for (String name : c.arg(0).split(",")) {
                if (name.trim().isEmpty()) continue;
                JSONObject n = new JSONObject(true);
                n.put("node_id", id);
                n.put("node_name", name.trim());
                t.put(String.valueOf(id++), n);
            }
            return "true";
        });
    }
}
