/*
 * Sends queued print jobs to a network printer over the shared static SocketClient. startPrint
 * copies the job with a normalized IP into the synchronized taskPrint queue and starts the service
 * once per job, and each onHandleIntent serves only the head of the queue. The worker points
 * client at that job's IP and port, connects with up to three attempts 500 ms apart, and sends
 * printCode or, when that is empty, dataList. The job is removed whether or not it was sent. A
 * failed connection is reported on the PRINT_RESULT broadcast, and an open connection is closed
 * when the job ends.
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
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ServicesPrint extends IntentService {

    public final static String ACTION_PRINT = "print";
    public static List<TaskPrint> taskPrint = Collections.synchronizedList(new ArrayList<TaskPrint>());
    public static SocketClient client = new SocketClient();

    public static void startPrint(Context context, TaskPrint print) {
        Intent intent = new Intent(context,
                ServicesPrint.class);
        intent.setAction(ACTION_PRINT);

        String[] ipArray = print.ip.replace(".", "&").split("&");
        StringBuffer ipsb = new StringBuffer();
        for (String ip : ipArray) {
            int i = StringUtil.toInt(ip);
            if (ipsb.length() > 0) {
                ipsb.append(".");
            }
            ipsb.append(i);
        }
        // A fresh TaskPrint holds the job, so the caller's object keeps its original ip; dataList
        // is the same list reference, not a copy.
        TaskPrint taskPrint = new TaskPrint();
        taskPrint.ip = ipsb.toString();
        taskPrint.port = print.port;
        taskPrint.printCode = print.printCode;
        taskPrint.fillQty = print.fillQty;
        taskPrint.dataList = print.dataList;
        ServicesPrint.taskPrint.add(taskPrint);

        context.startService(intent);
    }

    @Override
    protected void onHandleIntent(Intent intent) {

        DebugLog.e("onHandleIntent");

        if (intent != null && taskPrint != null) {

            if (taskPrint.size() < 1) {
                return;
            }

            // 打印
            if (ACTION_PRINT.equals(intent.getAction())) {
                // The queue is read only at index 0; startPrint adds items at the end, and each
                // handled intent removes one head item below.
                String ip = taskPrint.get(0).ip;
                int port = taskPrint.get(0).port;
                String cmd = taskPrint.get(0).printCode;
                int fillQty = taskPrint.get(0).fillQty;
                List<String> list = taskPrint.get(0).dataList;
                // On a new target, the old connection closes first. printPages is set for every
                // job.
                if (!client.IP.equals(ip) || client.Port != port) {
                    if (client.isConnected()) {
                        client.disconnet();
                    }
                    client.IP = ip;
                    client.Port = port;

                }
                client.printPages = fillQty;

                int count = 0;// 重试次数
                // Makes at most three connect attempts, sleeping 500 ms after each failure; the
                // loop ends at count 3 or after one send.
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
                        if (!StringUtil.isEmpty(cmd)) {
                            client.sendData(cmd, getApplicationContext());
                        } else {
                            client.sendDataList(list, getApplicationContext());
                        }
                        taskPrint.remove(0);
                        count = 0;
                    } catch (InterruptedException ex) {
                        ex.printStackTrace();
                        StringWriter sw = new StringWriter();
                        ex.printStackTrace(new PrintWriter(sw, true));
                        DebugLog.e(sw.toString());
                        taskPrint.remove(0);
                        break;
                    }
                    break;
                }
                if (count == 3) {
                    taskPrint.remove(0);
                    DebugLog.e("无法连接到打印机");
                    PrintResult result = new PrintResult();
                    result.setStatus(0);
                    result.setMessage(String.format("无法连接到打印机(%s:%s)", ip, port));
                    this.SendMsg(result);
                }
            }
        }
        if (client.isConnected()) {
            client.disconnet();
        }
    }

    public ServicesPrint() {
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

    public void clear(String ip, int port) {
        // Walks from the end so that removing index i does not shift entries not yet visited.
        for (int i = taskPrint.size() - 1; i >= 0; i--) {
            if (taskPrint.get(i).ip.equals(ip)
                    && taskPrint.get(i).port == port) {
                taskPrint.remove(i);
            }
        }
    }

    public void SendMsg(PrintResult result) {
        // Uses the same action and extras as the Bluetooth service, so a single receiver gets the
        // results of both services.
        Intent intent = new Intent("PRINT_RESULT");
        intent.putExtra("result", result.getMessage());
        intent.putExtra("status", result.getStatus());
        sendBroadcast(intent);
    }
}
