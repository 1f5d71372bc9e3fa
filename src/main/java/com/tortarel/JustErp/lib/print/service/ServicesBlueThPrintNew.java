/*
 * Prints text or a bitmap on a Bluetooth printer from queued IntentService jobs, connecting afresh
 * for each one. The static startPrint overloads check the adapter, put the MAC, the copy count and
 * either the text or a UUID key for a bitmap held in mBitmaps into an intent, and point the static
 * mHandler at the caller's handler. onHandleIntent reports 1, then connect calls PrintUtil.connect
 * synchronously and retries once after 500 ms. It hands off to printStr or printBitmap, which
 * write qty copies, report 0 or -1 and disconnect.
 */
package com.tortarel.JustErp.lib.print.service;

import android.app.IntentService;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Handler;

import com.tortarel.JustErp.lib.print.utils.PrintUtil;
import com.tortarel.JustErp.lib.utils.DebugLog;
import com.tortarel.JustErp.lib.utils.com.ToastUtil;

import java.io.UnsupportedEncodingException;
import java.nio.IntBuffer;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

/**
 * 使用 intentservice 的队列性质
 */
public class ServicesBlueThPrintNew extends IntentService {
    public final static String ACTION_PRINT = "print";
    public static String MAC_ADDRESS = "BLUETH_PRINTER_MAC_ADDRESS";// 蓝牙地址
    /**
     * The bitmap does not travel in the intent but in this static map, under the key the intent
     * carries in "bitmap". Each queued intent takes out and prints its own bitmap.
     */
    private static final Map<String, Bitmap> mBitmaps = Collections.synchronizedMap(new HashMap<String, Bitmap>());
    /**
     * Receives 1 while connecting, 0 for print success and -1 when both connect attempts or a
     * write fail.
     */
    public static Handler mHandler;
    /**
     * Created in onCreate from the application context and reused for every job this instance
     * handles.
     */
    PrintUtil printUtil;
    /**
     * Text of the intent being handled, or null for a bitmap job.
     */
    String printCode;

    @Override
    public void onCreate() {
        super.onCreate();
        DebugLog.e("onCreate");
        printUtil = new PrintUtil(getApplicationContext());
    }

    public ServicesBlueThPrintNew() {
        super("ServicesPrint");
    }

    /**
     * The bitmap is stored under a fresh UUID before startService, so onHandleIntent can remove it
     * by the key the intent carries.
     */
    public static void startPrint(Context c, String mac, Bitmap bitmap,
                                  int qty, Handler handler) {

        if (checkBlueToothUsable(c)) {
            Intent intent = new Intent(c, ServicesBlueThPrintNew.class);
            intent.setAction(ACTION_PRINT);
            intent.putExtra("mac", mac);
            String job = UUID.randomUUID().toString();
            mBitmaps.put(job, bitmap);
            intent.putExtra("bitmap", job);
            intent.putExtra("qty", qty);
            c.startService(intent);
            // Set after startService; every pending job reports to whichever handler was passed
            // last.
            mHandler = handler;
        }
    }

    /**
     * Text jobs carry the string itself in the intent, so no map entry is made.
     */
    public static void startPrint(Context c, String mac, final String printCode, int qty, final Handler handler) {
        if (checkBlueToothUsable(c)) {
            Intent intent = new Intent(c, ServicesBlueThPrintNew.class);
            intent.setAction(ACTION_PRINT);
            intent.putExtra("mac", mac);
            intent.putExtra("printCode", printCode);
            intent.putExtra("qty", qty);
            c.startService(intent);
            mHandler = handler;

        }
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        DebugLog.e("onHandleIntent");
        if (intent != null) {
            final String mac = intent.getStringExtra("mac");
            // remove takes the bitmap out of the map, so each entry is used once; for a text job
            // the key is null and nothing matches.
            final Bitmap bitmap = mBitmaps.remove(intent.getStringExtra("bitmap"));
            printCode = intent.getStringExtra("printCode");
            // A missing qty means one copy.
            final int qty = intent.getIntExtra("qty", 1);

            final String action = intent.getAction();
            if (ACTION_PRINT.equals(action)) {
                notifyIsConnecting();
                connect(mac, bitmap, qty);
            }
        }
    }

    /**
     * Reset after a success or after a second failure, so each call of connect from onHandleIntent
     * gets at most one retry.
     */
    boolean hasReconnect = false;
    /**
     * Set to the MAC of the last successful connection.
     */
    public  static  String lastAddress="";
    private void connect(final String mac, final Bitmap bitmap, final int qty) {

        DebugLog.e("正在连接：" + mac);
        final boolean result = printUtil.connect(mac);
        if (result) {
            lastAddress=mac;
            hasReconnect = false;
            if (printCode != null) {
                printStr(mac, printCode, qty);
            } else {
                printBitmap(mac, bitmap, qty);
            }
        } else {

            // First failure: wait 500 ms on the worker thread and try once more; an interrupted
            // sleep ends the job without a report.
            if (!hasReconnect) {
                hasReconnect = true;
                try {
                    Thread.sleep(500);
                    connect(mac, bitmap, qty);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            } else {
                notifyConnectFail();
                hasReconnect = false;

            }
        }
    }

    private void printStr(String mac, String data, int qty) {
        boolean sent = true;
        for (int i = 0; i < qty; i++) {
            try {
                // Text is sent as GBK bytes; sent stays true only if every copy's write returns
                // true, so one failed copy reports -1. With qty 0 nothing is written and success
                // is reported.
                sent &= printUtil.Write(data.getBytes("GBK"));
                DebugLog.e("打印第：" + (i + 1) + "份：" + mac);
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }

        }
        if (sent) {
            notifyPrintSuccess();
        } else {
            notifyConnectFail();
        }
        printUtil.disconnect();


    }

    private void printBitmap(String mac, Bitmap bitmap, int qty) {

        try {
            // cs3Cmd recycles the bitmap, so the command is built only once
            byte[] data = null;
            boolean sent = true;
            for (int i = 0; i < qty; i++) {
                if (data == null) {
                    data = cs3Cmd(bitmap);
                }
                // The same bytes are written for every copy.
                sent &= printUtil.Write(data);

                DebugLog.e("打印第：" + (i + 1) + "份：" + mac);
            }
            if (sent) {
                notifyPrintSuccess();
            } else {
                notifyConnectFail();
            }
        } finally {
            // Disconnect runs even if building the command throws.
            printUtil.disconnect();
        }
    }

    public static boolean checkBlueToothUsable(Context context) {

        BluetoothAdapter mBluetoothAdapter = null;
        // 获取本地蓝牙适配器，即蓝牙设备
        mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        // A device without Bluetooth has no default adapter and is treated like a disabled one.
        if (mBluetoothAdapter == null || !mBluetoothAdapter.isEnabled()) {
            ToastUtil.getInstance().showToast("蓝牙没有开启，不能打印");
            return false;
        }
        return true;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        DebugLog.e("onDestroy");
    }


    private void notifyConnectFail() {
        if (mHandler != null) {
            mHandler.sendEmptyMessage(-1);
        }
    }

    private void notifyPrintSuccess() {
        if (mHandler != null) {
            mHandler.sendEmptyMessage(0);
        }
    }

    private void notifyIsConnecting() {
        if (mHandler != null) {
            mHandler.sendEmptyMessage(1);
        }
    }



    /**
     * CS3指令
     *
     * @param bitmap
     * @return
     */
    private byte[] cs3Cmd(Bitmap bitmap) {

        // Same layout as BlueToothPrinterService.cs3Cmd: page header, 128-row CG bands, then
        // PRINT. The band buffer starts at 500 KB and grows as needed.
        byte[] bmpData = new byte[500 * 1024];
        byte[] imgCommand;
        int imgCommand_index = 0;
        int line_row_max = 128;
        int width = bitmap.getWidth();
        int heigth = bitmap.getHeight();
        int pageHeight = heigth + 40;
        int mBitmapWidth = width;//图片宽度
        byte pre_str[] = String.format("! 0 200 200 %d 1\r\nPAGE-WIDTH %d \r\n", pageHeight, mBitmapWidth).getBytes();
        byte print_str[] = String.format("PRINT\r\n").getBytes();


        //计算占用的比特位进位处理
        int width_pos = (width + 7) / 8;

        int pixels[] = new int[width * heigth];
        IntBuffer buffer = IntBuffer.wrap(pixels);
        bitmap.copyPixelsToBuffer(buffer);

        for (int line_y = 0; line_y < heigth; line_y += line_row_max) {
            //单个位图的最大长度
            int highlen = line_row_max;
            if (heigth - line_y <= line_row_max) {
                highlen = heigth - line_y;
            }
            byte[] lines = new byte[width_pos * highlen];

            //数据转换
            for (int y_high_p = 0; y_high_p < highlen; y_high_p++) {
                for (int x = 0; x < width; x++) {
                    // 取颜色值
                    int pixel = pixels[x + (y_high_p + line_y) * width];
                    int red = (pixel >> 16) & 0xff;
                    int green = (pixel >> 8) & 0xff;
                    int blue = (pixel >> 0) & 0xff;
                    //计算灰度
                    int gray = (red * 30 + green * 59 + blue * 11 + 50) / 100;
                    // Pixels with gray below 128 become dots, one bit per pixel, with the leftmost
                    // pixel in the high bit.
                    if (gray < 128) {
                        lines[y_high_p * width_pos + x / 8] |= (0x80) >> (x % 8);
                    }

                }
            }
            //  保存准备好的行信息
            String bpm_string_head = String.format("%s %d %d %d %d \n", "CG", width_pos, highlen, 0, line_y);
            byte[] bytestring_head = bpm_string_head.getBytes();
            // Growth rule: double the buffer or fit this band exactly, whichever is larger.
            if (imgCommand_index + bytestring_head.length + lines.length > bmpData.length) {
                bmpData = Arrays.copyOf(bmpData, Math.max(bmpData.length * 2,
                        imgCommand_index + bytestring_head.length + lines.length));
            }
            //添加头部
            System.arraycopy(bytestring_head, 0, bmpData, imgCommand_index, bytestring_head.length);
            imgCommand_index += bytestring_head.length;
            //添加格式编码
            System.arraycopy(lines, 0, bmpData, imgCommand_index, lines.length);
            imgCommand_index += lines.length;
        }
        //添加长度数据 和指令
        imgCommand = new byte[pre_str.length + imgCommand_index + print_str.length];
        System.arraycopy(pre_str, 0, imgCommand, 0, pre_str.length);
        System.arraycopy(bmpData, 0, imgCommand, pre_str.length, imgCommand_index);
        System.arraycopy(print_str, 0, imgCommand, pre_str.length + imgCommand_index, print_str.length);
        // After this the caller's bitmap can no longer be drawn or printed.
        bitmap.recycle();
        return imgCommand;
    }




}
