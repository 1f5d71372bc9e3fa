/*
 * Tests the HTTP call layer end to end. Calls go through NetHelper.post or JustRequestUtil.post,
 * are answered either by the TestStand's ErpServer, whose handlers are registered per method or
 * path with on(...), or by a raw HttpServer returning fixed bodies, and the outcome is read from a
 * Got callback. Got records what its callback received, and waitDone polls until a message
 * arrives, because the callback may come after post returns. The tests change static settings that
 * later calls read: JustSP values, JustRequestUtil.UUID and MapiConfig.URL_ROOT.
 */
package com.tortarel.JustErp.lib.logic.storage.internet.okhttp;

import static com.tortarel.juhuotong.TestStand.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpServer;
import com.tortarel.JustErp.lib.logic.config.MapiConfig;
import com.tortarel.JustErp.lib.logic.model.CallResponse;
import com.tortarel.JustErp.lib.logic.model.PostDataArg;
import com.tortarel.JustErp.lib.logic.storage.sharedpreference.JustSP;
import com.tortarel.juhuotong.TestStand;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import server.ErpServer;

/** The page-method HTTP layer (JustRequestUtil/NetHelper → OkNetCore → ResponseHandle) against the server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class JustRequestUtilTest {

    @Rule
    public TestStand stand = new TestStand();

    /** What one call gave its callback: [data, message] on success, [code, message] on failure. */
    private static class Got<T> extends RequestCallBack<T> {
        /**
         * Data is left null on failure and failCode null on success. msg is set in both cases and
         * is what waitDone watches.
         */
        Object data;
        String msg;
        Integer failCode;

        @Override
        public void onSuccess(T t, String m) {
            data = t;
            msg = m;
        }

        @Override
        public void onFailure(int code, String m) {
            failCode = code;
            msg = m;
        }

        /**
         * Depends on every outcome carrying a non-null message. Returns this so a check can chain,
         * as in expired.waitDone().msg.
         */
        Got<T> waitDone() {
            await(() -> msg != null);
            return this;
        }
    }

    @Test
    public void loginOfLoginActivityGivesUserForRegisteredAccountAndErrorForWrongPassword() {
        // Registers the account on the server so the login below can succeed.
        stand.account("13800000001", "Abc12345");

        CallResponse ok = stand.login("13800000001", "Abc12345");
        assertTrue(ok.IsSuccess);
        // ReturnValue arrives as a JSON string that holds the user object.
        JSONObject user = JSON.parseObject((String) ok.ReturnValue);
        assertEquals("11", user.getString("u_r"));
        // A successful login leaves the session token in JustSP.
        assertFalse(JustSP.getInstance().getJustSetting("u_sso_token").isEmpty());

        CallResponse bad = stand.login("13800000001", "wrong-pwd");
        assertFalse(bad.IsSuccess);
        assertEquals("账号或密码错误", bad.Message);
    }

    @Test
    public void requestEnvelopeCarriesMethodArgsAndCommonFields() {
        // A one-element array lets the lambda hand the call back out, since a lambda can't assign
        // a local.
        ErpServer.Call[] seen = new ErpServer.Call[1];
        stand.server.on("Probe", c -> {
            seen[0] = c;
            return "done";
        });
        JustSP.getInstance().addJustSetting("owner_co_id", "777");
        JustRequestUtil.UUID = "dev1";
        // The first argument is a JSON string with #params#, followed by plain values and a
        // PostDataArg. The assertions show how each kind is sent: only "a" and 5 stay in args,
        // page becomes a form parameter and a CallControl of "{page}", and the PostDataArg becomes
        // the parameter extra.
        List<Object> args = new ArrayList<>(Arrays.asList("{\"#params#\":{\"page\":\"2\"}}", "a", 5, new PostDataArg("extra", "x")));

        // Each Got is an anonymous subclass, so its type argument is recorded in the class's
        // generic superclass, where reflection can read it.
        Got<String> got = new Got<>() {
        };
        NetHelper.post("/app/probe.aspx", "Probe", args, got);
        got.waitDone();

        assertEquals("done", got.data);
        ErpServer.Call c = seen[0];
        assertEquals("/app/probe.aspx", c.path);
        assertEquals("[\"a\",5]", c.args.toJSONString());
        assertEquals("{page}", JSON.parseObject(c.param("__CALLBACKPARAM")).getString("CallControl"));
        assertEquals("ACall1", c.param("__CALLBACKID"));
        assertTrue(JSON.parseObject(c.param("__BASEPARAM")).containsKey("opsystem"));
        assertEquals("777", c.param("owner_co_id"));
        assertEquals("sc", c.param("from"));
        // The uuid is the UUID set above followed by a dash and more text.
        assertTrue(c.param("uuid").startsWith("dev1-"));
        assertEquals("2", c.param("page"));
        assertEquals("x", c.param("extra"));
    }

    @Test
    public void releaseFlagPutsRequestsOnHttps() {
        JustSP.getInstance().updateIsTest(false);
        JustSP.getInstance().addJustSetting("RELEASE_IS_FLAG", "true");
        // The builder is given no args or callback, because only the URL is checked.
        String url = new OkRequestBuilder("/app/probe.aspx", "Probe", null, null).getUrl("/app/probe.aspx");
        assertTrue(url, url.startsWith("https://203.0.113.10/app/probe.aspx?"));
    }

    @Test
    public void answersOfTheServerStandInReachTheCallback() {
        stand.account("13800000002", "Abc12345");
        // A null ReturnValue tests the empty case. The NewApi handler is keyed by path and method,
        // and it throws Fail for the argument "bad".
        stand.server.on("Empty", c -> null);
        stand.server.on("/jht/api/probe.aspx#NewApi", c -> {
            if (c.arg(0).equals("bad")) throw new ErpServer.Fail("参数错误");
            JSONObject d = new JSONObject();
            d.put("n", 3);
            return d;
        });

        // a call that needs a session, before logging in: GotoLogin
        Got<JSONObject> expired = new Got<>() {
        };
        // A session call made before login fails with the expired-login message.
        JustRequestUtil.post("/app/user/config.aspx", "LoadUserConfig", expired);
        assertEquals("用户登录信息已失效，请重新登录", expired.waitDone().msg);

        // a refused call: its message
        Got<JSONObject> refused = new Got<>() {
        };
        JustRequestUtil.post("/app/user/login.aspx", "Login", Arrays.asList("13800000002", "nope"), refused);
        assertEquals("账号或密码错误", refused.waitDone().msg);
        // A refusal reported in the response body gives code 0.
        assertEquals(Integer.valueOf(0), refused.failCode);

        // logged in: ReturnValue parsed into the callback's type, the object and the list forms
        stand.login("13800000002", "Abc12345");
        Got<JSONObject> config = new Got<>() {
        };
        JustRequestUtil.post("/app/user/config.aspx", "LoadUserConfig", config);
        assertEquals("基础版", ((JSONObject) config.waitDone().data).getString("jht_v"));
        Got<JSONObject> menus = new Got<>() {
        };
        JustRequestUtil.post("/app/user/menu.aspx", "LoadScRoleMenu", menus);
        // The same callback type gets a list when ReturnValue is an array, so the result is cast
        // to List.
        assertEquals("@业务单据", ((List<JSONObject>) menus.waitDone().data).get(0).getString("name"));

        // an empty ReturnValue fails unless the url allows it
        Got<String> empty = new Got<>() {
        };
        JustRequestUtil.post("/app/x.aspx", "Empty", empty);
        assertEquals("ReturnValue为空，数据非法", empty.waitDone().msg);
        Got<String> allowed = new Got<>() {
        };
        // The #isAllowReturnValue=true fragment turns the empty ReturnValue into success with "".
        JustRequestUtil.post("/app/x.aspx#isAllowReturnValue=true", "Empty", allowed);
        assertEquals("", allowed.waitDone().data);

        // #isNewApi: ReturnValue {code,msg,data}
        Got<JSONObject> newOk = new Got<>() {
        };
        JustRequestUtil.post("/jht/api/probe.aspx#isNewApi=true", "NewApi", Arrays.asList("good"), newOk);
        assertEquals(3, ((JSONObject) newOk.waitDone().data).getIntValue("n"));
        Got<JSONObject> newBad = new Got<>() {
        };
        JustRequestUtil.post("/jht/api/probe.aspx#isNewApi=true", "NewApi", Arrays.asList("bad"), newBad);
        // With #isNewApi, a failing inner result gives its msg with ",code=N" appended, and its
        // code as failCode.
        assertEquals("参数错误,code=1", newBad.waitDone().msg);
        assertEquals(Integer.valueOf(1), newBad.failCode);
    }

    @Test
    public void prefixedDeniedAndLostAnswers() throws Exception {
        String[] body = {""};
        // Port 0 and backlog 0 leave both choices to the system. Each request gets status 200 and
        // whatever body[0] holds at that moment.
        HttpServer raw = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), 0), 0);
        raw.createContext("/", ex -> {
            byte[] out = body[0].getBytes(StandardCharsets.UTF_8);
            ex.sendResponseHeaders(200, out.length);
            try (OutputStream os = ex.getResponseBody()) {
                os.write(out);
            }
        });
        raw.start();
        try {
            MapiConfig.URL_ROOT = "http://127.0.0.1:" + raw.getAddress().getPort();
            // The body has a "0|" prefix before the JSON, and its ReturnValue is an array string.
            // It should still parse into a list, with Message "ok".
            body[0] = "0|{\"IsSuccess\":true,\"ReturnValue\":\"[{\\\"a\\\":1}]\",\"Message\":\"ok\"}";
            Got<JSONObject> prefixed = new Got<>() {
        };
            JustRequestUtil.post("/p.aspx", "P", prefixed);
            assertEquals(1, ((List<JSONObject>) prefixed.waitDone().data).get(0).getIntValue("a"));
            assertEquals("ok", prefixed.msg);

            // A plain-text body, not JSON, is passed to the callback as the failure message.
            body[0] = "您没有访问该页面的权限";
            Got<String> denied = new Got<>() {
        };
            JustRequestUtil.post("/p.aspx", "P", denied);
            assertEquals("您没有访问该页面的权限", denied.waitDone().msg);

            body[0] = "{\"IsSuccess\":false,\"Message\":\"库存不足`请调整\"}";
            Got<String> failed = new Got<>() {
        };
            JustRequestUtil.post("/p.aspx", "P", failed);
            // A backtick in Message becomes a newline.
            assertEquals("库存不足\n请调整", failed.waitDone().msg);
        } finally {
            raw.stop(0);
        }

        // Opening and closing a socket yields a port with no listener, so the call below gets a
        // refused connection and fails with code 0.
        int closedPort;
        try (ServerSocket s = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"))) {
            closedPort = s.getLocalPort();
        }
        MapiConfig.URL_ROOT = "http://127.0.0.1:" + closedPort;
        Got<String> lost = new Got<>() {
        };
        JustRequestUtil.post("/p.aspx", "P", lost);
        assertEquals("服务器请求失败", lost.waitDone().msg);
        assertEquals(Integer.valueOf(0), lost.failCode);
    }
}
