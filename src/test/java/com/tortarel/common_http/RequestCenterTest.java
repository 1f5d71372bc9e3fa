/*
 * Sends page-method calls through RequestCenter to the test ERP server held by the TestStand rule.
 * It checks how the callbacks turn each reply into onSuccess or onFailure with a code and message.
 * Got records a compact result string plus the data, and each call waits on await until that
 * string is set, so callbacks running on another thread are seen before the assertions. Login
 * state kept between calls decides whether LoadUserConfig succeeds.
 */
package com.tortarel.common_http;

import static com.tortarel.juhuotong.TestStand.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.tortarel.common_http.listener.DataListener;
import com.tortarel.common_http.model.RequestParams;
import com.tortarel.common_http.model.base.BaseResponse;
import com.tortarel.JustErp.lib.style.wheelpicker.model.CityInfo;
import com.tortarel.juhuotong.TestStand;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.List;

import server.ErpServer;

/** C11: the common HTTP client RequestCenter → OkHttpUtils → ReturnValueCallback, against the server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class RequestCenterTest {

    @Rule
    public TestStand stand = new TestStand();

    /** What the listener got: "ok|code" or "fail|code|msg", and the data. */
    private abstract static class Got<T> extends DataListener<T> {
        /**
         * Stays null until a callback fires, which is the condition await polls for. data is set
         * only on success.
         */
        String result;
        Object data;

        @Override
        public void onSuccess(int eventId, BaseResponse<T> response) {
            data = response.data;
            result = "ok|" + response.code;
        }

        @Override
        public void onFailure(int eventId, BaseResponse<T> response) {
            result = "fail|" + response.code + "|" + response.msg;
        }
    }

    /** A page-method call in the ERP envelope, as RequestCenter's callers build it. */
    private <T> Got<T> call(String url, String method, Got<T> got, Object... args) {
        // Wraps the method name and its arguments as a JSON object with Method and Args, sent as
        // the __CALLBACKPARAM field. The event id 7 is passed along but the listener ignores it.
        JSONObject p = new JSONObject();
        p.put("Method", method);
        p.put("Args", new JSONArray(java.util.Arrays.asList(args)));
        RequestCenter.doPostV1(7, url, new RequestParams("__CALLBACKPARAM", p.toJSONString()), got);
        await(() -> got.result != null);
        return got;
    }

    @Test
    public void C11_returnValueCallbackMapsSuccessFailureAndLoginExpired() throws Exception {
        stand.account("13800000011", "Abc12345");
        String root = stand.server.url();

        // Before any login, the config call fails with code -1 and the login-expired message. A
        // wrong password fails with code 1 and the server's message.
        assertEquals("fail|-1|用户登录信息已失效，请重新登录", call(root + "/app/user/config.aspx", "LoadUserConfig", new Got<JSONObject>() {
        }).result);
        assertEquals("fail|1|账号或密码错误", call(root + "/app/user/login.aspx", "Login", new Got<JSONObject>() {
        }, "13800000011", "bad").result);

        // A good login succeeds with code 0, and the login state it sets lets the same config call
        // succeed afterwards.
        Got<JSONObject> login = call(root + "/app/user/login.aspx", "Login", new Got<JSONObject>() {
        }, "13800000011", "Abc12345");
        assertEquals("ok|0", login.result);
        assertEquals("11", ((JSONObject) login.data).getString("u_r"));
        Got<JSONObject> config = call(root + "/app/user/config.aspx", "LoadUserConfig", new Got<JSONObject>() {
        });
        assertEquals("ok|0", config.result);
        assertEquals("基础版", ((JSONObject) config.data).getString("jht_v"));

        // Binding port 0 and then closing the socket leaves a port that nothing listens on. The
        // request therefore cannot connect, and the client reports code -1 with its generic
        // request-failed message.
        int closed;
        try (ServerSocket s = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"))) {
            closed = s.getLocalPort();
        }
        assertEquals("fail|-1|服务器请求失败", call("http://127.0.0.1:" + closed + "/app/x.aspx", "X", new Got<String>() {
        }).result);
    }

    @Test
    public void appHeadersGoOnlyToTheAppsOwnHost() {
        // Each Probe call overwrites seen[0]. The app key header reaches the server under its own
        // URL but not when the same port is reached under the localhost name, so the header
        // follows the host name.
        ErpServer.Call[] seen = new ErpServer.Call[1];
        stand.server.on("Probe", c -> {
            seen[0] = c;
            return "done";
        });
        call(stand.server.url() + "/app/probe.aspx", "Probe", new Got<String>() {
        });
        assertEquals("android-jht", seen[0].headers.getFirst("jst-appkey"));
        call("http://localhost:" + stand.server.port() + "/app/probe.aspx", "Probe", new Got<String>() {
        });
        assertNull(seen[0].headers.getFirst("jst-appkey"));
    }

    @Test
    public void jsonCallbackParsesAListListenersArrayDataAsAList() {
        // The server answers with a JSON array. A listener typed as a list of CityInfo must
        // receive a List whose elements really are CityInfo, and here the second one is named 上海.
        stand.server.on("ListCities", c -> JSON.parseArray("[{\"id\":\"1\",\"name\":\"北京\"},{\"id\":\"2\",\"name\":\"上海\"}]"));
        Got<List<CityInfo>> got = new Got<List<CityInfo>>() {
        };
        RequestCenter.doPost(7, stand.server.url() + "/jht/api/ListCities", "{}", got);
        await(() -> got.result != null);
        assertEquals("ok|0", got.result);
        List<?> cities = (List<?>) got.data;
        assertEquals(2, cities.size());
        assertEquals("上海", ((CityInfo) cities.get(1)).name);
    }
}
