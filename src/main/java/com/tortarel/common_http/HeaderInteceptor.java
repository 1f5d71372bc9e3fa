/*
 * OkHttp interceptor that adds client metadata headers to outgoing requests. A request with no
 * host goes through unchanged. Outside debug mode, only hosts that match MapiConfig's root or API
 * URL get the headers, and other hosts go out bare. Header values come from JstNet, which reads
 * them from the registered InitListener, and from device, screen, network and location helpers.
 * Requests without a positive max-age are forced to the network.
 */
package com.tortarel.common_http;

import android.net.Uri;
import android.text.TextUtils;

import com.braletro.app.lib.utils.platform.DeviceIDUtil;
import com.tortarel.JustErp.lib.logic.config.MapiConfig;
import com.tortarel.common_http.crypto.Rsa;
import com.tortarel.common_http.util.tools.CryptoUtils;
import com.tortarel.common_http.util.tools.Logs;
import com.tortarel.common_http.util.tools.NetUtils;
import com.tortarel.common_http.util.tools.Tools;

import java.io.IOException;

import okhttp3.CacheControl;
import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

/**
 * 请求头部KEY
 */
public class HeaderInteceptor implements Interceptor {
    private static final String TAG = HeaderInteceptor.class.getSimpleName();

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        String host = null;
        // The null checks guard the host lookup, and an empty host leaves host null, so the
        // request is sent unmodified below.
        if (request != null && request.url() != null && !TextUtils.isEmpty(request.url().host())) {
            host = request.url().host();
        }

        if (TextUtils.isEmpty(host)) {
            return chain.proceed(request);
        }

        String requestUrl = request.url().toString();
        final Request.Builder builder = request.newBuilder();

        Logs.d(TAG, "requestUrl: " + requestUrl);
        if (!isHostInWhiteList(host)) {
            return chain.proceed(builder.build());
        }

        // Added only when non-empty, because JstNet returns an empty string when no listener or
        // value exists.
        if (!TextUtils.isEmpty(JstNet.getUserAgent())) {
            builder.addHeader("User-Agent", JstNet.getUserAgent());
        }

        builder.addHeader("jst-pv", JstNet.PROTOCOL_VERSION); // protocol version
        builder.addHeader("jst-sdkv", JstNet.SDK_VERSION); // sdk version

        builder.addHeader("jst-appkey", JstNet.getAppKey());
        // Epoch milliseconds, taken when the request passes through this interceptor.
        builder.addHeader("jst-ts", String.valueOf(System.currentTimeMillis()));
        builder.addHeader("jst-screen", Tools.getScreenDescription());
        builder.addHeader("jst-static", Tools.getStaticDescription());
        builder.addHeader("jst-ssotoken", JstNet.getToken());
        builder.addHeader("jst-appv", JstNet.getAppVersion());
        builder.addHeader("jst-appb", JstNet.getAppBuild());
        builder.addHeader("jst-channel", JstNet.getAppChannel());
        builder.addHeader("jst-devid", DeviceIDUtil.getDeviceId());
        builder.addHeader("jst-devuuid", Tools.getDeviceUUID());
        builder.addHeader("jst-n", NetUtils.getNetWork());
        builder.addHeader("jst-location", Tools.getLocation());
        builder.addHeader("jst-sign", Rsa.decryptN("-"));
        builder.addHeader("version-code", String.valueOf(JstNet.getAppVersionCode()));

        // force-network get
        CacheControl cacheControl = request.cacheControl();
        // A missing or non-positive max-age forces a network fetch that bypasses any cached
        // response. For example, a request with no cache directives has maxAgeSeconds -1 and is
        // forced, while max-age=60 keeps normal cache use.
        if (cacheControl == null || cacheControl.maxAgeSeconds() <= 0) {
            builder.cacheControl(CacheControl.FORCE_NETWORK);
        }
        return chain.proceed(builder.build());
    }

    private String getValidateCode(String appToken) {
        StringBuilder sb = new StringBuilder();
        if (!TextUtils.isEmpty(appToken)) {
            sb.append(appToken);
        }
        return CryptoUtils.md5(sb.toString());
    }

    /**
     * In debug mode every host counts as allowed. Otherwise the host must equal the host parsed
     * from MapiConfig.URL_ROOT or from MapiConfig.URL().
     */
    private boolean isHostInWhiteList(String host) {
        boolean res = true;
        if (!JstNet.isDebug()) {
            res = host.equals(Uri.parse(MapiConfig.URL_ROOT).getHost()) || host.equals(Uri.parse(MapiConfig.URL()).getHost());
        }
        return res;
    }
}
