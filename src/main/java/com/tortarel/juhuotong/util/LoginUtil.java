/*
 * Handles sign-out and push registration. loginOut clears billing and factory state and calls
 * logout to wipe the cached config map, the stored user, saved cookie rows and WebView session
 * cookies. It then closes all activities, opens LoginActivity and removes the push alias. doPush
 * and setJPushTag turn JPush on by registering the user's company id as alias. doPush also enables
 * or disables the receiver component and the service and saves the choice under "doPush".
 */
package com.tortarel.juhuotong.util;

import android.app.ActivityManager;
import android.app.Notification;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;

import cn.jpush.android.api.BasicPushNotificationBuilder;
import cn.jpush.android.api.JPushInterface;

import com.tortarel.JustErp.lib.logic.config.AppConfig;
import com.tortarel.JustErp.lib.logic.model.CookieDomain;
import com.tortarel.JustErp.lib.logic.storage.sharedpreference.JustSP;
import com.tortarel.JustErp.lib.logic.storage.sqlitedb.HashHelp;
import com.tortarel.JustErp.lib.utils.DbHelper;
import com.tortarel.common_base.basemvp.baseabstract.BaseActivity;
import com.tortarel.jht.basemodule.utils.StatUtils;
import com.tortarel.juhuotong.R;
import com.tortarel.juhuotong.SmallApp;
import com.tortarel.juhuotong.jpush.MJPushReceiver;
import com.tortarel.juhuotong.jpush.MJPushService;
import com.tortarel.juhuotong.jpush.TagAliasOperatorHelper;
import com.tortarel.juhuotong.ui.BillingDataManager;
import com.tortarel.juhuotong.ui.factory.FactoryDataManager;
import com.tortarel.juhuotong.ui.loginNew.LoginActivity;

import java.util.Set;

import org.xutils.ex.DbException;

public class LoginUtil {
    public static void loginOut(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        am.restartPackage(context.getPackageName());
        BillingDataManager.getInstance().resetGlobalAndWarehouse();
        BillingDataManager.getInstance().clear();
        BillingDataManager.getInstance().clearDrp();
        BillingDataManager.getInstance().clearCookieResponseSP();
        BillingDataManager.getInstance().resetOrderPropertieModels();
        FactoryDataManager.getInstance().resetAppProperty();
        LoginUtil.logout();
        SmallApp.finishAllActivity();
        Intent intent = new Intent();
        intent.setClass(context, LoginActivity.class);
        // startActivityWithAnim is used when the context is a BaseActivity. Any other context
        // needs FLAG_ACTIVITY_NEW_TASK, because Android requires a new task when an activity is
        // started from outside an Activity context.
        if (context instanceof BaseActivity) {
            ((BaseActivity) context).startActivityWithAnim(intent);
        } else {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }
        deleteJPushTag();
        StatUtils.instance.logout();
    }

    /**
     * Stops JPush and asks TagAliasOperatorHelper to delete the alias equal to the current company
     * id, the same alias setJPushTag sets.
     */
    public static void deleteJPushTag() {
        JPushInterface.stopPush(SmallApp.getAppContext());
        TagAliasOperatorHelper.TagAliasBean tagAliasBean = new TagAliasOperatorHelper.TagAliasBean();
        tagAliasBean.action = TagAliasOperatorHelper.ACTION_DELETE;
        tagAliasBean.alias = JustSP.getInstance().getUserCoID();
        tagAliasBean.isAliasAction = true;
        TagAliasOperatorHelper.getInstance().handleAction(SmallApp.getAppContext(), 2, tagAliasBean);
    }

    /**
     * 退出登录
     */
    public static void logout() {
        Set keySet = AppConfig.map.keySet();
        HashHelp hashHelp = new HashHelp(SmallApp.getAppContext());
        if (keySet != null) {
            AppConfig.map.clear();
            hashHelp.removeAll();
        }
        AppConfig.DB2Map = false;
        JustSP.getInstance().loginOut();
        JustSP.getInstance().cleanUser();
        // If deleting the CookieDomain rows throws DbException, the trace is printed and the rest
        // of this block is skipped, including the WebView cookie clearing and the "ck" reset.
        try {
            DbHelper.getDb().delete(CookieDomain.class);
            AppConfig.map.clear();
            DbHelper.getDb().findAll(CookieDomain.class);
            // CookieSyncManager.createInstance must come before the CookieSyncManager.getInstance
            // call below, which throws when no instance exists. removeSessionCookie removes only
            // session cookies, not persistent ones.
            CookieSyncManager.createInstance(SmallApp.getAppContext());
            CookieManager cookieManager = CookieManager.getInstance();
            cookieManager.setAcceptCookie(true);
            cookieManager.removeSessionCookie();
            CookieSyncManager.getInstance().sync();
            JustSP.getInstance().addJustSetting("ck", "");
        } catch (DbException e) {
            e.printStackTrace();
        }
    }

    /**
     * 极光是否推送
     */
    public static void doPush(Context context, boolean open) {
        // When enabling, push is resumed only if it was stopped, and the alias is then set again.
        // Disabling goes through deleteJPushTag, which stops push and deletes the alias.
        if (open) {
            if (JPushInterface.isPushStopped(context)) {
                JPushInterface.resumePush(context);
            }
            setJPushTag(context);
        } else {
            deleteJPushTag();
        }
        JustSP.getInstance().addJustSettingBoolean("doPush", open);
        // The receiver component is enabled or disabled to match. DONT_KILL_APP keeps the running
        // app alive through the change, and the push service is started or stopped the same way.
        final ComponentName componentName = new ComponentName(context, MJPushReceiver.class);
        PackageManager pm = context.getPackageManager();
        pm.setComponentEnabledSetting(componentName, open ? PackageManager.COMPONENT_ENABLED_STATE_ENABLED : PackageManager.COMPONENT_ENABLED_STATE_DISABLED, PackageManager.DONT_KILL_APP);
        Intent service = new Intent(context, MJPushService.class);
        if (open) {
            context.startService(service);
        } else {
            context.stopService(service);
        }
    }

    /**
     * Resets the new-notification count and registers a notification style under builder id 1 that
     * cancels on tap and uses the default sound, vibration and lights. It then sets the alias to
     * the current company id.
     */
    public static void setJPushTag(Context context) {
        BillingDataManager.getInstance().setNewNotifyMsgCount(0);
        BasicPushNotificationBuilder builder = new BasicPushNotificationBuilder(context);
        builder.statusBarDrawable = R.mipmap.ic_launcher;
        builder.notificationFlags = Notification.FLAG_AUTO_CANCEL | Notification.FLAG_SHOW_LIGHTS;
        builder.notificationDefaults = Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE | Notification.DEFAULT_LIGHTS;
        JPushInterface.setPushNotificationBuilder(1, builder);
        TagAliasOperatorHelper.TagAliasBean tagAliasBean = new TagAliasOperatorHelper.TagAliasBean();
        tagAliasBean.action = TagAliasOperatorHelper.ACTION_SET;
        tagAliasBean.alias = JustSP.getInstance().getUserCoID();
        tagAliasBean.isAliasAction = true;
        TagAliasOperatorHelper.getInstance().handleAction(context, 1, tagAliasBean);

    }

}
