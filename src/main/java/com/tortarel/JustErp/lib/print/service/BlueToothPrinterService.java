/*
 * Queues print jobs through an IntentService and sends them to a Bluetooth printer over one static
 * BlueToothChatService connection. The static startPrint and printImg methods save a
 * PrintInfoModel row under an id from nextId, keep any File or Bitmap in a static temp map under
 * that id, and start the service with the id; rePrint restarts an existing id. onHandleIntent
 * prints at once when already connected to the stored MAC; otherwise it starts a connection and
 * leaves printing to the MESSAGE_DEVICE_NAME branch of mHandler, which prints the id stored last
 * in the static field. doPrint turns the row into text or image commands and sets state 1 only
 * when the send succeeds. Connection progress goes to the static listener, which must be set
 * before jobs are handled.
 */
package com.tortarel.JustErp.lib.print.service;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.tortarel.JustErp.lib.print.model.BlueToothPrinterModel;
import com.tortarel.JustErp.lib.print.model.PrintInfoModel;
import com.tortarel.JustErp.lib.print.utils.PrintCommands;
import com.tortarel.JustErp.lib.print.utils.PrinterWriter80mm;
import com.tortarel.JustErp.lib.utils.DbHelper;
import com.tortarel.JustErp.lib.utils.DebugLog;
import com.tortarel.JustErp.lib.utils.StringUtil;
import com.tortarel.JustErp.lib.utils.com.ToastUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.nio.IntBuffer;
import java.util.Arrays;
import java.util.HashMap;

import net.jaltador.small.Small;

import org.xutils.ex.DbException;

/**
 * 使用 intentservice 的队列性质的蓝牙打印服务，目前只能实现蓝牙打印机，不能实现usb打印机
 *
 */
public class BlueToothPrinterService extends IntentService {
    /**
     * Only intents with this action reach the print logic; other intents still cause the printer
     * row to be saved in onHandleIntent.
     */
    public final static String ACTION_PRINT = "action_print";
    public static final String PRINT_RESULT = "PRINT_RESULT";

    /**
     * Shared by every instance and called without a null check in onHandleIntent and mHandler, so
     * setOnBlueToothConnectListener must run before the first job reaches a connect branch.
     */
    static OnBlueToothConnectListener onBlueToothConnectListener;
    /**
     * Static like mChatService, whose messages may reach the handler of an earlier, destroyed
     * instance: the print on connect must take the job handled last, whichever instance got it.
     */
    private static String id;

    /**
     * MAC read from preferences at the start of each onHandleIntent; the delayed reconnect after a
     * device switch reads this field when it runs.
     */
    private String curDeviceMac;
    /**
     * MAC of the last connect request, compared with curDeviceMac to detect that the stored
     * printer changed while a connection stayed open. Static so it survives the service being
     * recreated between jobs.
     */
    private static String lastDeviceMac;
    /**
     * Delay in ms (2 s) before reconnecting after MESSAGE_CONNECTION_FAILED.
     */
    private static final int RECONNECT_DELAY = 1000 * 2;
    /**
     * Read by the delayed reconnect in mHandler; set true again whenever the state changes to
     * connected.
     */
    private boolean mReconnectFlag = true;//打印过程中是否需要重连


    @Override
    public void onCreate() {
        super.onCreate();
        // Must be loaded here, because onHandleIntent, setupChat and mHandler all read the MAC and
        // printer name from these preferences.
        sharedPreferences = getSharedPreferences(JUST_SYSTEM_CONFIG, Context.MODE_PRIVATE);
        DebugLog.e("onCreate");
    }

    public BlueToothPrinterService() {
        // Names the worker thread; IntentService runs onHandleIntent calls on it one at a time, in
        // arrival order.
        super("ServicesPrint");
    }

    protected SharedPreferences sharedPreferences;
    public static final String JUST_SYSTEM_CONFIG = "JUST_SYSTEM_CONFIG";
    public static final String BLUETH_PRINTER_MAC_ADDRESS = "BLUETH_PRINTER_MAC_ADDRESS";// 蓝牙地址
    /**
     * Written with the connected device's name in mHandler and used by getPrintPictureCmd(Bitmap)
     * to look up the command set.
     */
    public static final String BLUETH_PRINTER_NAME = "BLUETH_PRINTER_NAME";// 蓝牙打印机型号
    /**
     * Static so that a connection made by one service instance is reused by later ones; it stays
     * null until the first setupChat.
     */
    private static BlueToothChatService mChatService;

    /**
     * Connects asynchronously to the stored MAC; printing waits for MESSAGE_DEVICE_NAME, which
     * calls doPrint with the current id.
     */
    private void setupChat() {
        // Initialize the BluetoothChatService to perform bluetooth connections
        mChatService = new BlueToothChatService(this, mHandler);

        // The empty default cannot reach this call, because onHandleIntent only calls setupChat
        // after checking that the MAC is non-empty.
        mChatService.connectToDevice(sharedPreferences.getString(BLUETH_PRINTER_MAC_ADDRESS, ""));

    }

    @Override
    protected void onHandleIntent(Intent intent) {
        curDeviceMac = sharedPreferences.getString(BLUETH_PRINTER_MAC_ADDRESS, "");

        //初始打印机信息
        BlueToothPrinterModel model = new BlueToothPrinterModel();
        // The printer row is rewritten on every intent with fixed id 2, cmd CS3 and the currently
        // stored printer name, so getPrintPictureCmd(Bitmap) finds CS3 whenever the name it
        // queries matches this row.
        model.factroy = "Gprinter";
        model.id = "2";
        model.cmd = "CS3";
        model.model = sharedPreferences.getString(BLUETH_PRINTER_NAME, "");
        try {
            DbHelper.getDb().saveOrUpdate(model);
        } catch (DbException e) {
            // A failed save is only logged; the job still goes ahead.
            e.printStackTrace();
        }

        DebugLog.e("onHandleIntent");
        if (intent != null && ACTION_PRINT.equals(intent.getAction())) {
            // Stored in the static id before any branch, so a later MESSAGE_DEVICE_NAME prints
            // this job even if it arrives after onHandleIntent has returned.
            id = intent.getStringExtra("id");
            if (!StringUtil.isEmpty(curDeviceMac)) {
                // A closed adapter ends the job with BLUE_CLOSE; the row stays unprinted and can
                // be resent with rePrint.
                if (!BlueToothChatService.isOpen()) {
                    onBlueToothConnectListener.onBlueToothConnect(BlueToothConnectEmum.BLUE_CLOSE, "");
                    return;
                }

                // First request since the process started: the print is not sent here but from
                // MESSAGE_DEVICE_NAME once connected.
                if (mChatService == null) {
                    // Recorded before connecting so the next job can tell whether the stored MAC
                    // changed.
                    lastDeviceMac = curDeviceMac;

                    onBlueToothConnectListener.onBlueToothConnect(BlueToothConnectEmum.ISCONNECTING, "");
                    setupChat();

                } else {

                    if (mChatService.getState() != BlueToothChatService.STATE_CONNECTED) {
                        // Not connected: reconnect, and let MESSAGE_DEVICE_NAME print the job.
                        lastDeviceMac = curDeviceMac;
                        mChatService.connectToDevice(curDeviceMac);
                        onBlueToothConnectListener.onBlueToothConnect(BlueToothConnectEmum.ISCONNECTING, "");

                    } else {


                        // Connected, but to a different MAC than now stored: close, then reconnect
                        // after 500 ms so the close can finish first. The print is again left to
                        // MESSAGE_DEVICE_NAME.
                        if (!StringUtil.isEmpty(lastDeviceMac) && !lastDeviceMac.equals(curDeviceMac)) {
                            onBlueToothConnectListener.onBlueToothConnect(BlueToothConnectEmum.ISCONNECTING, "");
                            mChatService.close();
                            mHandler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    // Runs on mHandler's thread and reads curDeviceMac as it is
                                    // when the delay ends.
                                    mChatService.connectToDevice(curDeviceMac);
                                }
                            }, 500);

                        } else {
                            // Same device and already connected: the job is printed directly on
                            // the worker thread.
                            doPrint(id);
                        }
                    }

                }

            } else {
                // No MAC stored: reports NO_DECICE_SELECT and leaves the job unprinted.
                onBlueToothConnectListener.onBlueToothConnect(BlueToothConnectEmum.NO_DECICE_SELECT, "");
                return;
            }
        }
    }


    /**
     * Looks up the row by id, stamps sendTime, and sends by type: 1 as text through
     * printCharacters, 2 as a file through getPrintPictureCmd(File), 3 as a bitmap through
     * getPrintPictureCmd(Bitmap). state is set to 1 and saved only when the send returns true;
     * other type values send nothing. It runs on the worker thread or on mHandler's thread,
     * depending on the caller.
     */
    private void doPrint(String id) {
        try {

            PrintInfoModel model = DbHelper.getDb()
                    .selector(PrintInfoModel.class).where("id", "=", id)
                    .findFirst();

            // sendTime is saved before the send, so it records the attempt even when printing
            // fails.
            model.sendTime = System.currentTimeMillis();
            DbHelper.getDb().saveOrUpdate(model);
            byte[] data;
            switch (model.type) {
                case 1:
                    if (mChatService.printCharacters(model.content)) {
                        model.state = 1;
                        DbHelper.getDb().saveOrUpdate(model);
                    }
                    break;
                case 2:
                    File file;
                    // Access to the temp maps is synchronized because the static printImg methods
                    // fill them from the caller's thread.
                    synchronized (mFileTempMap) {
                        file = mFileTempMap.get(model.id);
                    }
                    if (file != null) {
                        data = getPrintPictureCmd(file);
                        // An empty command means the file could not be read; the row keeps its old
                        // state and the file stays in the map.
                        if (data.length == 0) {
                            return;
                        } else
                            if (mChatService.print(data)) {
                                // The file is dropped only after a successful send, so a rePrint
                                // of the same id in this process can still find it.
                                synchronized (mFileTempMap) {
                                    mFileTempMap.remove(model.id);
                                }
                                model.state = 1;
                                DbHelper.getDb().saveOrUpdate(model);
                            }
                    }
                    break;
                case 3:
                    Bitmap bitmap;
                    synchronized (mBitmapTempMap) {
                        bitmap = mBitmapTempMap.get(model.id);
                    }
                    if (bitmap != null) {

                        data = getPrintPictureCmd(bitmap);
                        if (data.length == 0) {
                            return;
                        } else {
                            if (mChatService.print(data)) {
                                // Same rule as for files: the bitmap leaves the map only after a
                                // successful send.
                                synchronized (mBitmapTempMap) {
                                    mBitmapTempMap.remove(model.id);
                                }
                                model.state = 1;
                                DbHelper.getDb().saveOrUpdate(model);
                            }
                        }
                    }
                    break;
            }
        } catch (DbException e) {
            e.printStackTrace();
        }
    }

    /**
     * Queues text as a type 1 job if the adapter is on and a printer MAC is stored; otherwise a
     * toast is shown and nothing is saved or started.
     */
    public static void startPrint(String content) {
        SharedPreferences sharedPreferences = Small.getContext().getSharedPreferences(JUST_SYSTEM_CONFIG, Context.MODE_PRIVATE);
        String macAddress = sharedPreferences.getString(BlueToothPrinterService.BLUETH_PRINTER_MAC_ADDRESS, "");
        if (checkBlueToothUsable(macAddress)) {
            PrintInfoModel model = new PrintInfoModel();
            // A unique id derived from the creation time in ms is the key shared by the DB row,
            // the intent extra and the temp maps.
            model.id = nextId();
            model.creatTime = System.currentTimeMillis();
            model.content = content;
            model.type = 1;

            try {
                // The row is saved before the service starts so that doPrint can find it by id; a
                // failed save is only logged.
                DbHelper.getDb().save(model);
            } catch (DbException e) {
                e.printStackTrace();
            }
            Intent intent = new Intent(Small.getContext(), BlueToothPrinterService.class);
            intent.setAction(BlueToothPrinterService.ACTION_PRINT);
            intent.putExtra("id", model.id);
            Small.getContext().startService(intent);
        }
    }

    /**
     * Resends an existing row by id after the same checks as startPrint; the row's type decides
     * how doPrint sends it, and image jobs print only while their file or bitmap is still in a
     * temp map.
     */
    public static void rePrint(String id) {
        SharedPreferences sharedPreferences = Small.getContext().getSharedPreferences(JUST_SYSTEM_CONFIG, Context.MODE_PRIVATE);
        String macAddress = sharedPreferences.getString(BlueToothPrinterService.BLUETH_PRINTER_MAC_ADDRESS, "");
        if (checkBlueToothUsable(macAddress)) {
            Intent intent = new Intent(Small.getContext(), BlueToothPrinterService.class);
            intent.setAction(BlueToothPrinterService.ACTION_PRINT);
            intent.putExtra("id", id);
            Small.getContext().startService(intent);
        }
    }

    /**
     * Hold image jobs by id between the caller and doPrint, since the File or Bitmap is not stored
     * in the database row.
     */
    private static HashMap<String, File> mFileTempMap = new HashMap<>();
    private static HashMap<String, Bitmap> mBitmapTempMap = new HashMap<>();

    /**
     * Last id handed out; only nextId touches it, under the class lock.
     */
    private static long lastId;

    /**
     * Returns the current time in ms, or lastId + 1 when the time is not greater than the last id,
     * so ids strictly increase. Example: two calls in the same millisecond 1000 give 1000 and then
     * 1001.
     */
    private static synchronized String nextId() {
        long now = System.currentTimeMillis();
        lastId = now > lastId ? now : lastId + 1;
        return "" + lastId;
    }

    /**
     * @param file 准备打印的文件
     */
    public static void printImg(File file) {

        PrintInfoModel model = new PrintInfoModel();
        model.id = nextId();
        model.creatTime = System.currentTimeMillis();
        model.content = "[FILE]";
        model.type = 2;

        try {
            DbHelper.getDb().save(model);
        } catch (DbException e) {
            e.printStackTrace();
        }
        // The file is put in the map before startService, so onHandleIntent never runs ahead of
        // it.
        synchronized (mFileTempMap) {
            mFileTempMap.put(model.id, file);
        }
        Intent intent = new Intent(Small.getContext(), BlueToothPrinterService.class);
        intent.setAction(BlueToothPrinterService.ACTION_PRINT);
        intent.putExtra("id", model.id);
        Small.getContext().startService(intent);

    }


    /**
     * 使用内存内的bitmap 打印  慎用，耗内存，
     *
     * @param bitmap 准备打印的bitmp
     */
    public static void printImg(Bitmap bitmap) {
        PrintInfoModel model = new PrintInfoModel();
        model.id = nextId();
        model.creatTime = System.currentTimeMillis();
        model.content = "[IMG]";
        model.type = 3;

        try {
            DbHelper.getDb().save(model);
        } catch (DbException e) {
            e.printStackTrace();
        }
        synchronized (mBitmapTempMap) {
            mBitmapTempMap.put(model.id, bitmap);
        }
        Intent intent = new Intent(Small.getContext(), BlueToothPrinterService.class);
        intent.setAction(BlueToothPrinterService.ACTION_PRINT);
        intent.putExtra("id", model.id);
        Small.getContext().startService(intent);

    }


    /**
     * Checks the adapter first, then the MAC, and shows a toast only for the first check that
     * fails.
     */
    private static boolean checkBlueToothUsable(String macAddress) {


        if (!BlueToothChatService.isOpen()) {
            ToastUtil.getInstance().showToast("蓝牙没有开启，不能打印");
            return false;
        }

        if (StringUtil.isEmpty(macAddress)) {
            ToastUtil.getInstance().showToast("没有绑定蓝牙打印机，不能打印");
            return false;
        }
        return true;
    }


    /**
     * Reads the whole file into memory and wraps it in a bit-image command from
     * PrintCommands.selectBitImageMode. A read failure, or a file longer than Integer.MAX_VALUE
     * bytes, yields an empty array, which doPrint treats as a skip.
     */
    private byte[] getPrintPictureCmd(File file) {


        long fileSize = file.length();

        if (fileSize > Integer.MAX_VALUE) {
            Log.e("BlueTooth", "file too big...");
            return new byte[0];
        }
        FileInputStream fis = null;
        try {
            fis = new FileInputStream(file);
            byte[] buffer = new byte[(int) fileSize];
            int offset = 0;
            int numRead = 0;
            // read may return fewer bytes than asked, so the loop runs until the buffer is full or
            // the end of stream (-1) is hit. Example: a 10-byte file read as 6 and then 4 bytes
            // ends with offset 10.
            while (offset < buffer.length
                    && (numRead = fis.read(buffer, offset, buffer.length - offset)) >= 0) {
                offset += numRead;
            }
            // Ensure all the bytes have been read in
            if (offset != buffer.length) {
                // A file that shrank after length() was taken ends short; the exception is caught
                // below and becomes an empty result.
                throw new IOException("Could not completely read file "
                        + file.getName());
            }
            fis.close();
            return PrintCommands.selectBitImageMode(33,
                    255, 3, buffer);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            return new byte[0];
        } catch (IOException e) {
            e.printStackTrace();
            return new byte[0];
        } finally {
            // On success the stream is already closed; closing it again here covers the exception
            // paths.
            if (fis != null) {
                try {
                    fis.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }


    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        DebugLog.e("onDestroy");
    }

    /**
     * Broadcasts a PRINT_RESULT intent carrying status and result extras to receivers registered
     * for that action.
     */
    public void SendMsg(int status, String result) {
        Intent intent = new Intent(PRINT_RESULT);
        intent.putExtra("result", result);
        intent.putExtra("status", status);
        sendBroadcast(intent);
    }

    /**
     * 每次开始任务，都去数据库查询当前模式
     *
     * @param bitmap
     * @return
     */
    private byte[] getPrintPictureCmd(Bitmap bitmap) {
        try {
            // The printer name saved on connect (MESSAGE_DEVICE_NAME) selects which command set
            // is used for bitmaps.
            BlueToothPrinterModel model = DbHelper.getDb().selector(BlueToothPrinterModel.class).where("model", "=", sharedPreferences.getString(BLUETH_PRINTER_NAME, "")).findFirst();


            // No row for the printer name, or a cmd other than CS3 or ESC, gives an empty array,
            // so doPrint skips the job.
            if (model != null) {
                switch (model.cmd) {
                    case "CS3":
                        return cs3Cmd(bitmap);

                    case "ESC":
                        return escCmd(bitmap);
                    default:
                        break;
                }
            }


        } catch (IOException e) {
            e.printStackTrace();
        }
        return new byte[0];


    }

    /**
     * CS3指令
     *
     * @param bitmap
     * @return
     */
    private byte[] cs3Cmd(Bitmap bitmap) {

        // The band buffer starts at 500 KB and grows as needed; the command buffer is sized to fit.
        int maxLen = 500 * 1024;
        byte[] bmpData = new byte[maxLen];
        byte[] imgCommand;
        int imgCommand_index = 0;
        // The image is sent in bands of at most 128 rows, each led by a CG header giving bytes per
        // row, row count, x 0 and the starting y.
        int line_row_max = 128;
        int width = bitmap.getWidth();
        int heigth = bitmap.getHeight();
        // The page is declared 40 rows taller than the image.
        int pageHeight = heigth + 40;

        int mBitmapWidth = width;//图片宽度

        byte pre_str[] = String.format("! 0 200 200 %d 1\r\nPAGE-WIDTH %d \r\n", pageHeight, mBitmapWidth).getBytes();
        byte print_str[] = String.format("PRINT\r\n").getBytes();


        //计算占用的比特位进位处理
        int width_pos = (width + 7) / 8;

        // width_pos packs 8 pixels per byte, rounded up: 384 pixels give 48 bytes and 385 give 49.
        // The pixels are then copied out of the bitmap, one int per pixel.
        int pixels[] = new int[width * heigth];
        IntBuffer buffer = IntBuffer.wrap(pixels);
        bitmap.copyPixelsToBuffer(buffer);

        for (int line_y = 0; line_y < heigth; line_y += line_row_max) {
            //单个位图的最大长度
            int highlen = line_row_max;
            // The last band takes the remaining rows; a height of 300 gives bands at y 0, 128 and
            // 256 with 128, 128 and 44 rows.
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
                    // A dark pixel sets its bit, leftmost pixel in the high bit. Example: red 200,
                    // green 100, blue 50 gives (6000+5900+550+50)/100 = 125, below 128, so at x =
                    // 10 byte 1 gets mask 0x20.
                    if (gray < 128) {
                        lines[y_high_p * width_pos + x / 8] |= (0x80) >> (x % 8);
                    }

                }
            }
            //  保存准备好的行信息
            String bpm_string_head = String.format("%s %d %d %d %d \n", "CG", width_pos, highlen, 0, line_y);
            byte[] bytestring_head = bpm_string_head.getBytes();
            // Grows the band buffer to double its size or to exactly what this band needs,
            // whichever is larger, so the copies below stay in bounds.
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
        return imgCommand;
    }

    /**
     * ESC指令
     *
     * @param bitmap
     * @return
     */
    private byte[] escCmd(Bitmap bitmap) {

        try {


            PrinterWriter80mm ticketPrinter = new PrinterWriter80mm();
            ticketPrinter.setAlignCenter();
            ticketPrinter.setAlignLeft();
            ticketPrinter.printLine();
            ticketPrinter.printLineFeed();
            ticketPrinter.setLineHeight(80);
            ticketPrinter.print("最时尚的明星餐厅");
            ticketPrinter.printLineFeed();
            ticketPrinter.print("客服电话：400-0000000");
            ticketPrinter.printLineFeed();
            ticketPrinter.feedPaperCutPartial();
            return ticketPrinter.getDataAndClose();

        } catch (Exception e) {
            return new byte[0];
        }


    }


    //蓝牙连接返回状态监听器
    public interface OnBlueToothConnectListener {
        public void onBlueToothConnect(BlueToothConnectEmum state, String msg);
    }


    /**
     * Stores one listener for all instances; a later call replaces the earlier one.
     */
    public static void setOnBlueToothConnectListener(OnBlueToothConnectListener onBlueToothConnectListener) {
        BlueToothPrinterService.onBlueToothConnectListener = onBlueToothConnectListener;
    }

    public enum BlueToothConnectEmum {
        /**
         * 蓝牙关闭 没有选择蓝牙地址 连接蓝牙成功 正在连接蓝牙 连接蓝牙失败
         */
        BLUE_CLOSE, NO_DECICE_SELECT, CONNECT_SUCCESS, ISCONNECTING, CONNECT_FAIL

    }

    /**
     * The Handler that gets information back from the BluetoothChatService
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case BlueToothChatService.MESSAGE_STATE_CHANGE:
                    // A successful connection turns the delayed reconnect back on.
                    if (msg.arg1 == BlueToothChatService.STATE_CONNECTED) {
                        mReconnectFlag = true;
                    }
                    break;
                case BlueToothChatService.MESSAGE_CONNECTION_FAILED:
                    // try to reconnect after a delay
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            // Reads the MAC from preferences when the delay ends, so a printer
                            // changed in the meantime is the one reconnected.
                            if (mReconnectFlag)
                                mChatService.connectToDevice(sharedPreferences.getString(BLUETH_PRINTER_MAC_ADDRESS, ""));
                        }
                    }, RECONNECT_DELAY);

                    break;
                case BlueToothChatService.MESSAGE_DEVICE_NAME:
                    // connected to a device
                    onBlueToothConnectListener.onBlueToothConnect(BlueToothConnectEmum.CONNECT_SUCCESS, "");
                    Bundle bundle = msg.getData();

                    // The name is saved with commit before printing, so the command-set lookup in
                    // getPrintPictureCmd(Bitmap) sees the connected printer's name.
                    sharedPreferences.edit().putString(BLUETH_PRINTER_NAME, bundle.getString("device_name")).commit();

                    if (mChatService != null) {
                        // The state is checked again because the connection may have dropped
                        // between the message being posted and handled.
                        if (mChatService.getState() == BlueToothChatService.STATE_CONNECTED) {
                            doPrint(id);
                        }
                    }

                    break;
            }
        }
    };


}
