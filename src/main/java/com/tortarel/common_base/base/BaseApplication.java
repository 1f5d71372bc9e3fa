/*
 * Sets the static application context in attachBaseContext and again in onCreate. onCreate also
 * initialises JstUtilManager and then installs this object as the process-wide default uncaught
 * exception handler, keeping the one it replaces. On a crash the exception is logged. It goes on
 * to the previous handler only when no subclass overrides uncaughtException, so an overriding
 * subclass alone decides what happens next.
 */
package com.tortarel.common_base.base;

import android.app.Application;
import android.content.Context;
import android.util.Log;

import com.braletro.app.lib.utils.JstUtilManager;

/**
 * 应用基类：保存全局 Context，并作为默认的未捕获异常处理器。
 * 子类覆盖 uncaughtException 时先调用 super，再做自己的处理（记录、重启等）。
 */
public class BaseApplication extends Application implements Thread.UncaughtExceptionHandler {
    private static final String TAG = "BaseApplication";

    private static Context sAppContext;

    private Thread.UncaughtExceptionHandler mDefaultHandler;

    /**
     * 全局 Application Context。attachBaseContext 之后即可使用。
     */
    public static Context getAppContext() {
        return sAppContext;
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        sAppContext = this;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        sAppContext = this;
        JstUtilManager.init(this);
        // The previous default is read before it is replaced, so it can still be reached from
        // uncaughtException.
        mDefaultHandler = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(this);
    }

    /**
     * 记录未捕获的异常。子类覆盖时不结束进程，由子类决定之后怎么处理；否则交给原默认处理器。
     */
    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        Log.e(TAG, "uncaught exception in thread " + (thread == null ? "" : thread.getName()), ex);
        // Chaining needs a previous handler that is not this object and no subclass override;
        // otherwise only the log line above runs.
        if (mDefaultHandler != null && mDefaultHandler != this && !overridesHandler()) {
            mDefaultHandler.uncaughtException(thread, ex);
        }
    }

    private boolean overridesHandler() {
        try {
            // getMethod finds the most-derived public uncaughtException, and a declaring class
            // other than BaseApplication means a subclass overrides it.
            return getClass().getMethod("uncaughtException", Thread.class, Throwable.class)
                    .getDeclaringClass() != BaseApplication.class;
        } catch (NoSuchMethodException e) {
            return false;
        }
    }
}
