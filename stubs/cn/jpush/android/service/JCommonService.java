// Stand-in for the JPush SDK (cn.jpush.android), not the real library: there is no push service here.
// The SDK's service that the app's own service extends; with no push connection it does nothing
// and cannot be bound.
package cn.jpush.android.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class JCommonService extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return START_NOT_STICKY;
    }
}
