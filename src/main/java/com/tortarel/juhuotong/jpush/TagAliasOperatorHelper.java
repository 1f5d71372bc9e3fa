/*
 * Keeps one instance that issues JPush alias set or delete calls and matches their asynchronous
 * results to those calls. handleAction stores the request bean under its sequence number before
 * calling JPushInterface. onAliasAction is called by MJPushReceiver with the result; it looks up
 * the bean by the same sequence, removes it, and logs success or which operation failed.
 */
package com.tortarel.juhuotong.jpush;

import android.content.Context;
import android.util.SparseArray;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.JPushMessage;

/**
 * 极光推送别名操作：以公司ID作为别名，登录后设置、登出时删除。
 * 每次操作以 sequence 记录，结果由 MJPushReceiver 交回 onAliasAction。
 */
public class TagAliasOperatorHelper {
    private static final String TAG = "JIGUANG-TagAliasHelper";

    /** 设置别名 */
    public static final int ACTION_SET = 2;
    /** 删除别名 */
    public static final int ACTION_DELETE = 3;

    private static TagAliasOperatorHelper mInstance;

    /** 进行中的操作，按 sequence 保存 */
    private final SparseArray<TagAliasBean> setActionCache = new SparseArray<>();

    private TagAliasOperatorHelper() {
    }

    public static synchronized TagAliasOperatorHelper getInstance() {
        if (mInstance == null) {
            mInstance = new TagAliasOperatorHelper();
        }
        return mInstance;
    }

    /**
     * Runs the alias action of the bean: ACTION_SET sets bean.alias, ACTION_DELETE removes the
     * alias. Beans that are not alias actions, or with another action, are ignored.
     */
    public void handleAction(Context context, int sequence, TagAliasBean tagAliasBean) {
        if (context == null || tagAliasBean == null || !tagAliasBean.isAliasAction) {
            Logger.w(TAG, "tagAliasBean was null or not an alias action");
            return;
        }
        // The bean is stored before the call so that a result for this sequence can find it;
        // reusing a sequence that is still pending replaces the earlier bean.
        setActionCache.put(sequence, tagAliasBean);
        switch (tagAliasBean.action) {
            case ACTION_SET:
                JPushInterface.setAlias(context, sequence, tagAliasBean.alias);
                break;
            case ACTION_DELETE:
                JPushInterface.deleteAlias(context, sequence);
                break;
            default:
                // An unsupported action is taken back out of the cache, since no call was made and
                // no result will arrive for it.
                setActionCache.remove(sequence);
                Logger.w(TAG, "unsupport alias action type " + tagAliasBean.action);
                break;
        }
    }

    /**
     * 别名操作结果回调（由 MJPushReceiver.onAliasOperatorResult 调用）
     */
    public void onAliasAction(Context context, JPushMessage jPushMessage) {
        int sequence = jPushMessage.getSequence();
        // A sequence that is not in the cache gives a null bean; the entry is removed whatever the
        // outcome.
        TagAliasBean bean = setActionCache.get(sequence);
        setActionCache.remove(sequence);
        // An error code of 0 means the operation succeeded.
        if (jPushMessage.getErrorCode() == 0) {
            Logger.i(TAG, "action - modify alias Success, sequence:" + sequence + ", alias:" + jPushMessage.getAlias());
        } else {
            // The failure text names the operation from the cached bean, or says modify when no
            // bean was found.
            Logger.e(TAG, "Failed to " + (bean == null ? "modify" : bean.action == ACTION_DELETE ? "delete" : "set")
                    + " alias, errorCode:" + jPushMessage.getErrorCode());
        }
    }

    /**
     * handleAction calls JPush only when isAliasAction is true and action is ACTION_SET or
     * ACTION_DELETE; alias is read only for ACTION_SET.
     */
    public static class TagAliasBean {
        public int action;
        public String alias;
        public boolean isAliasAction;

        @Override
        public String toString() {
            return "TagAliasBean{action=" + action + ", alias='" + alias + "', isAliasAction=" + isAliasAction + "}";
        }
    }
}
