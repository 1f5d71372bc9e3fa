// Stand-in for XUpdate (com.xuexiang.xupdate), not the real library:
// the updater's global settings (kept as set; the request parameters for version checks, the
// failure listener, the network service) and newBuild(), which makes an UpdateManager for one
// screen.
package com.xuexiang.xupdate;

import android.app.Application;
import android.content.Context;

import com.xuexiang.xupdate.entity.UpdateError;
import com.xuexiang.xupdate.listener.OnUpdateFailureListener;
import com.xuexiang.xupdate.proxy.IUpdateHttpService;

import java.util.Map;
import java.util.TreeMap;

/**
 * Keeps one shared instance, created on the first get() under a lock on the class, and every
 * setter returns it so the calls can be chained. Parameters are kept in a TreeMap, ordered by key.
 * getContext() gives null until init() has run. onUpdateError passes each error to the failure
 * listener that was set last, if there is one.
 */
public class XUpdate {

    private static volatile XUpdate sInstance;

    private Application mContext;
    private final Map<String, Object> mParams = new TreeMap<>();
    private boolean mIsDebug;
    private boolean mIsWifiOnly = true;
    private boolean mIsGet = true;
    private boolean mIsAutoMode;
    private boolean mSupportSilentInstall;
    private IUpdateHttpService mIUpdateHttpService;
    private OnUpdateFailureListener mOnUpdateFailureListener;

    private XUpdate() {
    }

    public static XUpdate get() {
        if (sInstance == null) {
            synchronized (XUpdate.class) {
                if (sInstance == null) {
                    sInstance = new XUpdate();
                }
            }
        }
        return sInstance;
    }

    public void init(Application application) {
        mContext = application;
    }

    public static Context getContext() {
        return get().mContext;
    }

    public static UpdateManager.Builder newBuild(Context context) {
        return new UpdateManager.Builder(context);
    }

    public XUpdate debug(boolean isDebug) {
        mIsDebug = isDebug;
        return this;
    }

    public XUpdate isWifiOnly(boolean isWifiOnly) {
        mIsWifiOnly = isWifiOnly;
        return this;
    }

    public XUpdate isGet(boolean isGet) {
        mIsGet = isGet;
        return this;
    }

    public XUpdate isAutoMode(boolean isAutoMode) {
        mIsAutoMode = isAutoMode;
        return this;
    }

    /** A request parameter sent with every version check. */
    public XUpdate param(String key, Object value) {
        mParams.put(key, value);
        return this;
    }

    public XUpdate setOnUpdateFailureListener(OnUpdateFailureListener listener) {
        mOnUpdateFailureListener = listener;
        return this;
    }

    public XUpdate supportSilentInstall(boolean supportSilentInstall) {
        mSupportSilentInstall = supportSilentInstall;
        return this;
    }

    public XUpdate setIUpdateHttpService(IUpdateHttpService updateHttpService) {
        mIUpdateHttpService = updateHttpService;
        return this;
    }

    public Map<String, Object> getParams() {
        return mParams;
    }

    public boolean isWifiOnly() {
        return mIsWifiOnly;
    }

    public boolean isGet() {
        return mIsGet;
    }

    public boolean isAutoMode() {
        return mIsAutoMode;
    }

    public boolean isDebug() {
        return mIsDebug;
    }

    public boolean isSupportSilentInstall() {
        return mSupportSilentInstall;
    }

    IUpdateHttpService getIUpdateHttpService() {
        return mIUpdateHttpService;
    }

    /** Hands an error to the failure listener, if one is set. */
    static void onUpdateError(UpdateError error) {
        OnUpdateFailureListener listener = get().mOnUpdateFailureListener;
        if (listener != null) {
            listener.onFailure(error);
        }
    }
}
