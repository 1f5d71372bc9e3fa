/*
 * Keeps a static map from receiver to filters, locking on the map itself for every read and write.
 * Registering appends filters to a receiver's entry. Sending matches the intent against each
 * receiver's filters under the lock and copies the matches into a list. It then posts one runnable
 * to the main looper, which calls onReceive with BaseApplication's context on each receiver still
 * registered at that moment.
 */
package com.tortarel.common_base.base;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 进程内的本地广播：只发给本进程里注册过的接收者，不经过系统。
 * 广播在主线程上异步送达（发送之后的下一个消息循环），送达时已注销的接收者不会再收到。
 */
public final class LocalBroadcasts {
    private static final String TAG = "LocalBroadcasts";

    /**
     * 接收者 -> 它注册的过滤器。按注册顺序保存，送达顺序与注册顺序一致。
     */
    private static final Map<BroadcastReceiver, List<IntentFilter>> sReceivers = new LinkedHashMap<>();
    private static final Handler sMainHandler = new Handler(Looper.getMainLooper());

    private LocalBroadcasts() {
    }

    /**
     * 按动作注册；空动作被忽略，一个动作都没有时不注册。
     */
    public static void registerLocalReceiver(BroadcastReceiver receiver, String... actions) {
        if (receiver == null || actions == null) {
            return;
        }
        // Empty actions are dropped one by one, so actions ("a", "", null) give a filter with only
        // "a".
        IntentFilter filter = new IntentFilter();
        for (String action : actions) {
            if (!TextUtils.isEmpty(action)) {
                filter.addAction(action);
            }
        }
        if (filter.countActions() == 0) {
            return;
        }
        registerLocalReceiver(receiver, filter);
    }

    /**
     * 按 IntentFilter 注册；同一个接收者可多次注册，过滤器累加。
     */
    public static void registerLocalReceiver(BroadcastReceiver receiver, IntentFilter... filters) {
        if (receiver == null || filters == null) {
            return;
        }
        synchronized (sReceivers) {
            // Filters are appended and never de-duplicated, so the same filter may appear twice;
            // the send loop still adds the receiver only once because it stops at the first match.
            List<IntentFilter> list = sReceivers.get(receiver);
            if (list == null) {
                list = new ArrayList<>();
                // A receiver is put only on its first registration, so its place in the
                // LinkedHashMap, and so its delivery order, stays fixed when filters are added
                // later.
                sReceivers.put(receiver, list);
            }
            for (IntentFilter filter : filters) {
                if (filter != null) {
                    list.add(filter);
                }
            }
        }
    }

    /**
     * 注销接收者的全部过滤器；null 或未注册的接收者什么也不做。
     */
    public static void unregisterLocalReceiver(BroadcastReceiver receiver) {
        if (receiver == null) {
            return;
        }
        synchronized (sReceivers) {
            // The whole entry goes at once; a single filter cannot be removed on its own.
            sReceivers.remove(receiver);
        }
    }

    public static void sendLocalBroadcast(String action) {
        if (TextUtils.isEmpty(action)) {
            return;
        }
        sendLocalBroadcast(new Intent(action));
    }

    /**
     * @return 有接收者匹配时为 true
     */
    public static boolean sendLocalBroadcast(final Intent intent) {
        if (intent == null || intent.getAction() == null) {
            return false;
        }
        final List<BroadcastReceiver> targets = new ArrayList<>();
        synchronized (sReceivers) {
            for (Map.Entry<BroadcastReceiver, List<IntentFilter>> entry : sReceivers.entrySet()) {
                for (IntentFilter filter : entry.getValue()) {
                    // A negative result is a no-match code, and any non-negative value counts as a
                    // match.
                    int match = filter.match(intent.getAction(), intent.getType(), intent.getScheme(),
                            intent.getData(), intent.getCategories(), TAG);
                    if (match >= 0) {
                        targets.add(entry.getKey());
                        // One matching filter is enough, and break keeps the receiver from being
                        // added twice.
                        break;
                    }
                }
            }
        }
        // The return value reflects matches at send time, not whether onReceive later ran; with no
        // targets nothing is posted.
        if (targets.isEmpty()) {
            return false;
        }
        sMainHandler.post(new Runnable() {
            @Override
            public void run() {
                // The context is read at delivery time and is null if no BaseApplication set it.
                Context context = BaseApplication.getAppContext();
                for (BroadcastReceiver receiver : targets) {
                    boolean registered;
                    // Registration is checked again under the lock for each receiver, so one
                    // unregistered between send and delivery is skipped, even when an earlier
                    // receiver in this same loop unregistered it.
                    synchronized (sReceivers) {
                        registered = sReceivers.containsKey(receiver);
                    }
                    if (registered) {
                        receiver.onReceive(context, intent);
                    }
                }
            }
        });
        return true;
    }
}
