/*
 * Background IntentService that sets up SDKs off the main thread. start() sends an intent with the
 * init action, and onHandleIntent runs initSDK only for that action, ignoring null or other
 * intents. initSDK picks the upgrade dialog layout and then starts Bugly.
 */
package com.tortarel.juhuotong.service;

import android.app.Application;
import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.tortarel.juhuotong.R;
import com.tortarel.juhuotong.SmallApp;
import com.squareup.leakcanary.LeakCanary;
import com.squareup.leakcanary.RefWatcher;
import com.tencent.bugly.Bugly;
import com.tencent.bugly.beta.Beta;

public class InitializeService extends IntentService {

    private static final String ACTION_INIT = "initApplication";
    private RefWatcher mRefWatcher;

    public InitializeService() {
        super("InitializeService");
    }

    public static void start(Context context) {
        Intent intent = new Intent(context, InitializeService.class);
        intent.setAction(ACTION_INIT);
        context.startService(intent);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent != null) {
            final String action = intent.getAction();
            if (ACTION_INIT.equals(action)) {
                initSDK();
            }
        }
    }

    /**
     * Installs LeakCanary and hands the resulting watcher to the application, so the application
     * object must be a SmallApp or the cast throws.
     */
    private void initLeakCanary(Application application) {
        if (LeakCanary.isInAnalyzerProcess(application)) {
            mRefWatcher = RefWatcher.DISABLED;
        }
        mRefWatcher = LeakCanary.install(application);
        ((SmallApp) application).setRefWatcher(mRefWatcher);
    }

    private void initSDK() {
        Log.d("InitializeService", "initSDK");
        /***** Beta高级设置 *****/
        Beta.upgradeDialogLayoutId = R.layout.upgrade_dialog2;
        Log.d("initSDK", "YOUR_BUGLY_APP_ID");
        Bugly.init(getApplicationContext(), "YOUR_BUGLY_APP_ID", false);
    }

}
