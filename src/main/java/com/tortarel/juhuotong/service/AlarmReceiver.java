package com.tortarel.juhuotong.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.tortarel.JustErp.lib.logic.storage.sharedpreference.JustSP;

public class AlarmReceiver extends BroadcastReceiver {
    public JustSP mSp;

    @Override
    public void onReceive(Context context, Intent intent) {
        // Created lazily from the application object, not from the receiver context. (Tinker's
        // application is never installed here: no patch host wraps the app.)
        if (mSp == null) {
            mSp = new JustSP(context.getApplicationContext());
        }
        // Only the alarm action scheduled by MessageLoadService restarts that service; other
        // broadcasts are ignored.
        if (intent.getAction() != null && intent.getAction().equals("arui.alarm.action")) {
            Intent i = new Intent();
            i.setClass(context, MessageLoadService.class);
            context.startService(i);
        }
    }
}
