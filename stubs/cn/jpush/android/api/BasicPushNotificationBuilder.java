// Stand-in for the JPush SDK (cn.jpush.android), not the real library: there is no push service here.
// How the notifications of one builder id look: small icon, flags and defaults.
package cn.jpush.android.api;

import android.content.Context;

public class BasicPushNotificationBuilder {

    public int statusBarDrawable;
    public int notificationFlags = 16;
    public int notificationDefaults = -1;

    protected Context mContext;

    public BasicPushNotificationBuilder(Context context) {
        this.mContext = context;
    }
}
