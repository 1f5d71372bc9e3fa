/*
 * Stand-in for Small (net.jaltador.small), the plugin framework; not the real library.
 * Written from the app's callers: only the members they use. Here every "bundle" is part of the
 * app, so Small only keeps the Application and routes URIs to activities by the table in
 * src/main/assets/small_routes.json.
 */
package net.jaltador.small;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public final class Small {

    /** Scheme of the data Uri of an activity started by openUri; getUri answers only for it. */
    static final String SCHEME = "small";
    private static final String ROUTES_ASSET = "small_routes.json";

    private static Application sContext;
    private static boolean sFirstSetUp = true;
    private static Map<String, Route> sRoutes;

    private Small() {
    }

    public interface OnCompleteListener {
        void onComplete();
    }

    /** Keeps the Application (it may not be attached yet: it is only stored). */
    public static void preSetUp(Application context) {
        sContext = context;
    }

    public static Context getContext() {
        return sContext;
    }

    /** Bundles are always in the app here; there is nothing to load from assets. */
    public static void setLoadFromAssets(boolean flag) {
    }

    /** True until setUp has run in this process. */
    public static boolean isFirstSetUp() {
        return sFirstSetUp;
    }

    /** Loads the URI table, then calls listener.onComplete() on the main thread. */
    public static void setUp(Context context, final OnCompleteListener listener) {
        if (sContext == null) {
            sContext = (Application) context.getApplicationContext();
        }
        routes(context);
        sFirstSetUp = false;
        if (listener != null) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    listener.onComplete();
                }
            });
        }
    }

    /**
     * Starts the activity that the URI's path names ("path?key=value&..."); the activity reads the
     * URI with getUri, and each query value also comes as a string extra. False for an unknown path.
     */
    public static boolean openUri(String uriString, Context context) {
        if (uriString == null || context == null) {
            return false;
        }
        int q = uriString.indexOf('?');
        String path = q < 0 ? uriString : uriString.substring(0, q);
        Route route = routes(context).get(path);
        if (route == null) {
            return false;
        }
        Uri uri = Uri.parse(SCHEME + "://" + uriString);
        Intent intent = new Intent();
        intent.setClassName(context, route.activity);
        intent.setData(uri);
        for (String key : uri.getQueryParameterNames()) {
            String name = route.extras.containsKey(key) ? route.extras.get(key) : key;
            intent.putExtra(name, uri.getQueryParameter(key));
        }
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
        return true;
    }

    /** The URI the activity was opened with through openUri, or null when it was started otherwise. */
    public static Uri getUri(Activity activity) {
        Intent intent = activity.getIntent();
        if (intent == null) {
            return null;
        }
        Uri uri = intent.getData();
        return uri != null && SCHEME.equals(uri.getScheme()) ? uri : null;
    }

    private static class Route {
        final String activity;
        final Map<String, String> extras = new HashMap<>();

        Route(String activity) {
            this.activity = activity;
        }
    }

    private static synchronized Map<String, Route> routes(Context context) {
        if (sRoutes != null) {
            return sRoutes;
        }
        Map<String, Route> routes = new HashMap<>();
        try (InputStream in = context.getAssets().open(ROUTES_ASSET)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int n;
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
            JSONObject table = new JSONObject(new String(out.toByteArray(), StandardCharsets.UTF_8));
            for (Iterator<String> it = table.keys(); it.hasNext(); ) {
                String path = it.next();
                if (path.startsWith("_")) {
                    continue;
                }
                JSONObject entry = table.getJSONObject(path);
                Route route = new Route(entry.getString("activity"));
                JSONObject extras = entry.optJSONObject("extras");
                if (extras != null) {
                    for (Iterator<String> keys = extras.keys(); keys.hasNext(); ) {
                        String key = keys.next();
                        route.extras.put(key, extras.getString(key));
                    }
                }
                routes.put(path, route);
            }
        } catch (IOException | JSONException e) {
            throw new IllegalStateException("cannot read assets/" + ROUTES_ASSET, e);
        }
        sRoutes = routes;
        return routes;
    }
}
