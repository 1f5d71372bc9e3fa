/*
 * Runs a printer status check over the static SocketClientStatus for the most recent task handed
 * to startPrint. Only one task is held: startPrint normalizes the caller's task IP in place,
 * stores the task in the volatile taskPrint field and starts the service. The worker retargets
 * client when the IP or port changed, connects with up to three attempts 500 ms apart, calls
 * sendData and then disconnects. A failed connection is reported on the PRINT_STATUS_RESULT
 * broadcast.
 */
package com.tortarel.JustErp.lib.logic.service;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;

import com.tortarel.JustErp.lib.logic.model.PrintResult;
import com.tortarel.JustErp.lib.logic.model.TaskPrint;
import com.tortarel.JustErp.lib.utils.DebugLog;
import com.tortarel.JustErp.lib.utils.StringUtil;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.List;

/**
 * 检查打印机的服务
 */
public class ServicesPrintStatus extends IntentService {

    public final static String ACTION_PRINT = "print_check";
    /**
     * Each startPrint replaces this task, so if two calls arrive before the worker reads it, both
     * intents check the newer task.
     */
    public static volatile TaskPrint taskPrint = new TaskPrint();
    /**
     * Shared by all instances and checks; its IP and Port hold the current target, compared
     * against each new task.
     */
    public static SocketClientStatus client = new SocketClientStatus();

    public static void startPrint(Context context, TaskPrint task) {
        Intent intent = new Intent(context,
                ServicesPrintStatus.class);
        intent.setAction(ACTION_PRINT);
        // Each dotted part is parsed as an int, so "010" becomes "10". This keeps the comparison
        // with client.IP consistent.
        String[] ipArray = task.ip.replace(".", "&").split("&");
        StringBuffer ipsb = new StringBuffer();
        for (String ip : ipArray) {
            int i = StringUtil.toInt(ip);
            if (ipsb.length() > 0) {
                ipsb.append(".");
            }
            ipsb.append(i);
        }
        String ip = ipsb.toString();

        // The caller's task is changed in place and kept by reference, not copied.
        task.ip = ip;
        ServicesPrintStatus.taskPrint = task;

        context.startService(intent);
    }

    @Override
    protected void onHandleIntent(Intent intent) {

        DebugLog.e("onHandleIntent");

        // 打印
        if (intent != null && taskPrint != null && ACTION_PRINT.equals(intent.getAction())) {
            String ip = taskPrint.ip;
            int port = taskPrint.port;
            String cmd = taskPrint.printCode;
            int fillQty = taskPrint.fillQty;
            List<String> list = taskPrint.dataList;
            // printPages is updated only when the target changes, so a new fillQty for the same IP
            // and port leaves the old value in place.
            if (!client.IP.equals(ip) || client.Port != port) {
                if (client.isConnected()) {
                    client.disconnet();
                }
                client.IP = ip;
                client.Port = port;
                client.printPages = fillQty;

            }

            int count = 0;// 重试次数
            // Makes up to three connect attempts 500 ms apart; once connected, sendData runs once
            // and the break ends the loop.
            while (count < 3) {
                try {
                    if (!client.isConnected()) {
                        client.Connet();
                    }
                    if (!client.isConnected()) {
                        count++;
                        Thread.sleep(500);
                        continue;
                    } else {
                        count = 0;
                    }
                    client.sendData(getApplicationContext());
                    count = 0;
                } catch (InterruptedException ex) {
                    ex.printStackTrace();
                    StringWriter sw = new StringWriter();
                    ex.printStackTrace(new PrintWriter(sw, true));
                    DebugLog.e(sw.toString());
                    continue;
                }
                break;
            }
            if (count == 3) {
                DebugLog.e("无法连接到打印机");
                PrintResult result = new PrintResult();
                result.setStatus(0);
                result.setMessage(String.format("无法连接到打印机(%s:%s)", ip, port));
                this.SendMsg(result);
            }
        }
        // Also reached for a null intent or another action, so no connection stays open between
        // checks.
        if (client.isConnected()) {
            client.disconnet();
        }
    }

    public ServicesPrintStatus() {
        super("ServicesPrint");
    }

    @Override
    public void onCreate() {
        super.onCreate();
        DebugLog.e("onCreate");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        DebugLog.e("onDestroy");
    }

    public void SendMsg(PrintResult result) {
        // This action is separate from PRINT_RESULT, so status checks and print results can be
        // received apart.
        Intent intent = new Intent("PRINT_STATUS_RESULT");
        intent.putExtra("result", result.getMessage());
        intent.putExtra("status", result.getStatus());
        sendBroadcast(intent);
    }
}
