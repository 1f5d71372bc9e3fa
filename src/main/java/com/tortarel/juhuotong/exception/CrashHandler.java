/*
 * Installs itself through init as the process's default uncaught-exception handler and keeps the
 * previous one. On a crash it writes a report to the log and to files/crash/crash-<time>.log. The
 * report holds the time, device model, SDK level, thread name and stack trace. It then passes the
 * exception to the previous handler, so normal crash handling still takes place.
 */
package com.tortarel.juhuotong.exception;

import android.content.Context;
import android.os.Build;
import android.util.Log;

import java.io.File;
import java.io.FileWriter;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 异常收集：未捕获的异常写入应用目录下 crash/ 中的日志文件，再交给系统默认的处理器。
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {
    private static final String TAG = "CrashHandler";

    private static final CrashHandler INSTANCE = new CrashHandler();

    private Context mContext;
    private Thread.UncaughtExceptionHandler mDefaultHandler;

    private CrashHandler() {
    }

    public static CrashHandler getInstance() {
        return INSTANCE;
    }

    public void init(Context context) {
        // The application context is kept so the singleton does not hold an Activity; if there is
        // none, the given context is used.
        mContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        // This check keeps a repeated init from storing this handler as its own predecessor, which
        // would make uncaughtException call itself.
        if (Thread.getDefaultUncaughtExceptionHandler() != this) {
            mDefaultHandler = Thread.getDefaultUncaughtExceptionHandler();
            Thread.setDefaultUncaughtExceptionHandler(this);
        }
    }

    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        // The report is written first, because the handler delegated to may end the process.
        saveCrashInfo(thread, ex);
        if (mDefaultHandler != null) {
            mDefaultHandler.uncaughtException(thread, ex);
        }
    }

    /**
     * Writes the device, thread and stack trace to crash/crash-&lt;time&gt;.log; returns the file or
     * null if it could not be written.
     */
    File saveCrashInfo(Thread thread, Throwable ex) {
        StringWriter trace = new StringWriter();
        ex.printStackTrace(new PrintWriter(trace));
        // Times have one-second resolution, so two crashes in the same second share a file name
        // and the later write replaces the file.
        String time = new SimpleDateFormat("yyyyMMdd-HHmmss", Locale.getDefault()).format(new Date());
        StringBuilder sb = new StringBuilder();
        sb.append("time=").append(time).append('\n');
        sb.append("model=").append(Build.MODEL).append('\n');
        sb.append("sdk=").append(Build.VERSION.SDK_INT).append('\n');
        sb.append("thread=").append(thread == null ? "" : thread.getName()).append('\n');
        sb.append(trace);
        Log.e(TAG, sb.toString());
        // Before init there is no context, so the report reaches only the log.
        if (mContext == null) {
            return null;
        }
        File dir = new File(mContext.getFilesDir(), "crash");
        if (!dir.exists() && !dir.mkdirs()) {
            return null;
        }
        File file = new File(dir, "crash-" + time + ".log");
        FileWriter writer = null;
        try {
            writer = new FileWriter(file);
            writer.write(sb.toString());
            return file;
        } catch (Exception e) {
            Log.e(TAG, "saveCrashInfo: " + e.getMessage());
            return null;
        } finally {
            if (writer != null) {
                try {
                    writer.close();
                } catch (Exception ignored) {
                }
            }
        }
    }
}
