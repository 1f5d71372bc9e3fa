// Stand-in for the JPush SDK (cn.jpush.android), not the real library: there is no push service here.
// The SDK's entry point. It keeps the stopped state, the alias and the tags on the device (shared
// preferences "jpush_standin"), keeps the notification builders, and answers each alias/tag
// operation as the SDK does: with a broadcast (action RECEIVE_MESSAGE, category = the app's
// package) that the app's JPushMessageReceiver turns into onAliasOperatorResult /
// onTagOperatorResult / onCheckTagOperatorResult. With no push server there is no registration
// id ("") and no message or notification ever arrives.
package cn.jpush.android.api;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

public class JPushInterface {

    /** Stand-in only: the action of the answers to alias/tag operations. */
    public static final String ACTION_RECEIVE_MESSAGE = "cn.jpush.android.intent.RECEIVE_MESSAGE";
    /** Stand-in only: the extras of those answers. */
    public static final String EXTRA_OPERATION = "cn.jpush.standin.OPERATION";
    public static final String EXTRA_SEQUENCE = "cn.jpush.standin.SEQUENCE";
    public static final String EXTRA_ERROR_CODE = "cn.jpush.standin.ERROR_CODE";
    public static final String EXTRA_ALIAS = "cn.jpush.standin.ALIAS";
    public static final String EXTRA_TAGS = "cn.jpush.standin.TAGS";
    public static final String EXTRA_CHECK_TAG = "cn.jpush.standin.CHECK_TAG";
    public static final String EXTRA_CHECK_RESULT = "cn.jpush.standin.CHECK_RESULT";
    public static final String OPERATION_ALIAS = "alias";
    public static final String OPERATION_TAGS = "tags";
    public static final String OPERATION_CHECK_TAG = "check_tag";

    private static final String TAG = "JPushInterface";
    private static final String PREFS = "jpush_standin";
    private static final String KEY_STOPPED = "stopped";
    private static final String KEY_ALIAS = "alias";
    private static final String KEY_TAGS = "tags";

    private static boolean sDebug;
    private static final Map<Integer, BasicPushNotificationBuilder> sBuilders = new HashMap<>();

    public static void setDebugMode(boolean debug) {
        sDebug = debug;
    }

    /**
     * Only logs in this stub; the real init starts the SDK's push service and begins registration
     * with the push server.
     */
    public static void init(Context context) {
        if (sDebug) {
            Log.d(TAG, "init " + context.getPackageName());
        }
    }

    /**
     * Only stores the flag here; the real stopPush also halts the push service until resumePush is
     * called.
     */
    public static void stopPush(Context context) {
        prefs(context).edit().putBoolean(KEY_STOPPED, true).apply();
    }

    public static void resumePush(Context context) {
        prefs(context).edit().putBoolean(KEY_STOPPED, false).apply();
    }

    public static boolean isPushStopped(Context context) {
        return prefs(context).getBoolean(KEY_STOPPED, false);
    }

    public static String getRegistrationID(Context context) {
        // The real SDK returns the id that the push server assigned once registration has
        // succeeded.
        return "";
    }

    public static void setPushNotificationBuilder(Integer notificationBuilderId, BasicPushNotificationBuilder builder) {
        if (notificationBuilderId == null || builder == null) {
            return;
        }
        synchronized (sBuilders) {
            // Stored but never read in this stub; the real SDK styles an incoming notification
            // with the builder whose id the push names.
            sBuilders.put(notificationBuilderId, builder);
        }
    }

    public static void setAlias(Context context, int sequence, String alias) {
        prefs(context).edit().putString(KEY_ALIAS, alias).apply();
        answerAlias(context, sequence, alias);
    }

    public static void deleteAlias(Context context, int sequence) {
        prefs(context).edit().remove(KEY_ALIAS).apply();
        answerAlias(context, sequence, null);
    }

    public static void getAlias(Context context, int sequence) {
        answerAlias(context, sequence, prefs(context).getString(KEY_ALIAS, null));
    }

    public static void setTags(Context context, int sequence, Set<String> tags) {
        Set<String> stored = tags == null ? new LinkedHashSet<String>() : new LinkedHashSet<>(tags);
        saveTags(context, stored);
        answerTags(context, sequence, stored);
    }

    public static void addTags(Context context, int sequence, Set<String> tags) {
        Set<String> stored = loadTags(context);
        if (tags != null) {
            stored.addAll(tags);
        }
        saveTags(context, stored);
        answerTags(context, sequence, tags);
    }

    public static void deleteTags(Context context, int sequence, Set<String> tags) {
        Set<String> stored = loadTags(context);
        if (tags != null) {
            stored.removeAll(tags);
        }
        saveTags(context, stored);
        answerTags(context, sequence, tags);
    }

    public static void cleanTags(Context context, int sequence) {
        saveTags(context, new LinkedHashSet<String>());
        answerTags(context, sequence, null);
    }

    public static void getAllTags(Context context, int sequence) {
        answerTags(context, sequence, loadTags(context));
    }

    public static void checkTagBindState(Context context, int sequence, String tag) {
        Intent intent = answer(context, OPERATION_CHECK_TAG, sequence);
        intent.putExtra(EXTRA_CHECK_TAG, tag);
        intent.putExtra(EXTRA_CHECK_RESULT, loadTags(context).contains(tag));
        context.sendBroadcast(intent);
    }

    private static SharedPreferences prefs(Context context) {
        return context.getApplicationContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    private static Set<String> loadTags(Context context) {
        return new LinkedHashSet<>(prefs(context).getStringSet(KEY_TAGS, new LinkedHashSet<String>()));
    }

    private static void saveTags(Context context, Set<String> tags) {
        prefs(context).edit().putStringSet(KEY_TAGS, tags).apply();
    }

    private static Intent answer(Context context, String operation, int sequence) {
        String pkg = context.getPackageName();
        Intent intent = new Intent(ACTION_RECEIVE_MESSAGE);
        intent.setPackage(pkg);
        intent.addCategory(pkg);
        intent.putExtra(EXTRA_OPERATION, operation);
        intent.putExtra(EXTRA_SEQUENCE, sequence);
        // Every answer reports 0 here; the real SDK answers with a nonzero code when the operation
        // fails on the server.
        intent.putExtra(EXTRA_ERROR_CODE, 0);
        return intent;
    }

    private static void answerAlias(Context context, int sequence, String alias) {
        if (sDebug) {
            Log.d(TAG, "alias operation " + sequence + ": " + alias);
        }
        Intent intent = answer(context, OPERATION_ALIAS, sequence);
        intent.putExtra(EXTRA_ALIAS, alias);
        context.sendBroadcast(intent);
    }

    private static void answerTags(Context context, int sequence, Set<String> tags) {
        if (sDebug) {
            Log.d(TAG, "tag operation " + sequence + ": " + tags);
        }
        Intent intent = answer(context, OPERATION_TAGS, sequence);
        if (tags != null) {
            intent.putStringArrayListExtra(EXTRA_TAGS, new ArrayList<>(tags));
        }
        context.sendBroadcast(intent);
    }
}
