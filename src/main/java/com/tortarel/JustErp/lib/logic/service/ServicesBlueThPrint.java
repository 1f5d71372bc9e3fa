/*
 * Prints bitmaps or raw byte commands on a Bluetooth printer through one shared TSCJActivity
 * connection. Callers hand a job to the static start methods, which park the bitmap or bytes in a
 * static map under a random key and start the service with only that key. onHandleIntent takes the
 * payload out, reads the printer address from JustSP settings, and then either writes over the
 * open link or (re)opens the port through connectAndPrint. A bitmap job becomes three horizontal
 * strips, and cs3Cmd renders each strip into its own page of text commands with 1-bit image data.
 * Progress and failures go to the static OnPrintEndListener and, for some errors, to a
 * PRINT_RESULT broadcast.
 */
package com.tortarel.JustErp.lib.logic.service;

import android.app.IntentService;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.util.Log;

import com.tortarel.JustErp.lib.logic.model.PrintResult;
import com.tortarel.JustErp.lib.logic.storage.sharedpreference.JustSP;
import com.tortarel.JustErp.lib.logic.util.TSCJActivity;
import com.tortarel.JustErp.lib.utils.DebugLog;
import com.tortarel.JustErp.lib.utils.StringUtil;
import com.tortarel.JustErp.lib.utils.com.ToastUtil;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.nio.IntBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;

public class ServicesBlueThPrint extends IntentService {

    public final static String ACTION_PRINT = "print";
    /**
     * These are setting keys, not addresses: JustSP.getJustSetting reads the bound printer's MAC
     * under MAC_ADDRESS, or under MAC_SKU_ADDRESS while isSkuPrint is true.
     */
    public static String MAC_ADDRESS = "BLUETH_PRINTER_MAC_ADDRESS";
    public static String MAC_SKU_ADDRESS = "BLUETH_SKU_PRINTER_MAC_ADDRESS";

    /**
     * Static, so it applies to every later job until setFinish resets it to false;
     * checkBlueToothUsable and onHandleIntent both read it to choose the key.
     */
    public static boolean isSkuPrint = false;

    /**
     * Filled by startPrint(Context, Bitmap) and startPrintByte before the service starts: each
     * job's bitmap or bytes under the key its intent carries in "bitmap" or "bytes". onHandleIntent
     * takes them out and does nothing without either.
     */
    private static final Map<String, Bitmap> bitmaps = Collections.synchronizedMap(new HashMap<String, Bitmap>());
    private static final Map<String, byte[]> printBytes = Collections.synchronizedMap(new HashMap<String, byte[]>());
    /**
     * Created once by onCreate and kept across service instances, so a port opened for one job can
     * be reused by the next; the static helpers that call it need onCreate to have run first.
     */
    public static TSCJActivity printUtils = null;

    public static void startPrint(Context context, Bitmap bt) {
        if (checkBlueToothUsable(context)) {
            Intent intent = new Intent(context,ServicesBlueThPrint.class);
            intent.setAction(ACTION_PRINT);
            // The intent carries only this random key, not the bitmap, and onHandleIntent removes
            // the entry again; nothing is stored when the Bluetooth or address check fails.
            String job = UUID.randomUUID().toString();
            bitmaps.put(job, bt);
            intent.putExtra("bitmap", job);
            context.startService(intent);
        }
    }

    /**
     * This overload stores no bitmap, so its job does nothing.
     */
    public static void startPrint(Context context, String tempCode) {
        if (checkBlueToothUsable(context)) {
            Intent intent = new Intent(context, ServicesBlueThPrint.class);
            intent.setAction(ACTION_PRINT);
            context.startService(intent);
        }
    }

    public static void startPrint(Context context, ArrayList<String> list) {
        if (checkBlueToothUsable(context)) {
            Intent intent = new Intent(context, ServicesBlueThPrint.class);
            intent.setAction(ACTION_PRINT);
            context.startService(intent);
        }
    }

    public static boolean checkBlueToothUsable(Context context) {
        // Bluetooth state is checked before the address, so when both are missing the listener
        // gets code 0 only.
        if (!BluetoothAdapter.getDefaultAdapter().isEnabled()) {// 判断蓝牙是否打开
            ToastUtil.getInstance().showToast("蓝牙没有开启，不能打印");
            if (onPrintEndListener != null){
                onPrintEndListener.onBluethClosedOrNoMacAddress(0);//0表示没有打开蓝牙
            }
            return false;
        }
        JustSP justSP = new JustSP(context);
        // This uses the same key choice as onHandleIntent, so a job accepted here finds the same
        // address there unless the setting or isSkuPrint changes in between.
        if (StringUtil.isEmpty(justSP.getJustSetting(isSkuPrint ? MAC_SKU_ADDRESS : MAC_ADDRESS))) {// 判断蓝牙打印机MAC地址
            ToastUtil.getInstance().showToast("没有绑定蓝牙打印机，不能打印");
            if (onPrintEndListener != null){
                onPrintEndListener.onBluethClosedOrNoMacAddress(1);//1表示MAC地址为空
            }
            return false;
        }
        return true;
    }


    public static void startPrintByte(Context context, byte[] bytes) {
        // Unlike startPrint, this runs no Bluetooth or address check; onHandleIntent still returns
        // silently when the address is empty.
        Intent intent = new Intent(context,ServicesBlueThPrint.class);
        intent.setAction(ACTION_PRINT);
        String job = UUID.randomUUID().toString();
        printBytes.put(job, bytes);
        intent.putExtra("bytes", job);
        context.startService(intent);
    }


    public static boolean connectionPrint(String adress) {
        boolean result = false;
        // The result depends only on printUtils.isConnected(), so printUtils must already exist,
        // which requires onCreate to have run.
        if (printUtils.isConnected()) {
            result = true;
        }
        return result;
    }

    public static void closeport() {
        if (printUtils.isConnected()) {
            printUtils.closeport();
        }
    }


    @Override
    protected void onHandleIntent(Intent intent) {

        DebugLog.e("onHandleIntent");
        JustSP justSP = new JustSP(getApplicationContext());

        String macAddress = "";
        // Both payloads are removed before any check, so a handled intent's map entries are gone
        // even when one of the early returns below fires.
        Bitmap bitmap = intent == null ? null : bitmaps.remove(intent.getStringExtra("bitmap"));
        byte[] bytes = intent == null ? null : printBytes.remove(intent.getStringExtra("bytes"));
        if (intent == null || bitmap == null && bytes == null) {
            return;
        }
        // 打印
        if (ACTION_PRINT.equals(intent.getAction())) {
            // When StringUtil.isEmpty reports this address empty, the job ends at the next line
            // with no broadcast and no listener call.
            macAddress = justSP.getJustSetting(isSkuPrint ? MAC_SKU_ADDRESS : MAC_ADDRESS);
            if (StringUtil.isEmpty(macAddress)) {
                return;
            }

            if (!printUtils.isConnected() && StringUtil.isEmpty(macAddress)) {
                PrintResult result = new PrintResult();
                result.setStatus(0);
                result.setMessage("蓝牙打印机尚未设置，请到设置中去选择蓝牙打印机，或者先去配对。");
                this.SendMsg(result);

                if (onPrintEndListener != null){
                    onPrintEndListener.onBluethClosedOrNoMacAddress(1);//1表示MAC地址为空

                }
                return;
            }

            int count = 0;// 重试次数
            // One pass decides the job. A disconnected port goes to connectAndPrint, and a port
            // open to another printer is closed and reopened for macAddress. A port already open
            // to macAddress is written directly, and on success the break after the try ends the
            // loop.
            while (count < 3) {
                try {
                    if (!printUtils.isConnected()) {//打印机是否已经连接，若未连接则去连接打印机
                        connectAndPrint(macAddress, bitmap, bytes);
                        return;
                    }
                    if (!printUtils.isConnected()) {
                        count++;
                        Thread.sleep(500);
                        continue;
                    }
                    if (!printUtils.getDeviceAddress().equals(macAddress)) {//已经连接的蓝牙打印机是否为要求的打印机
                        printUtils.closeport();
                        connectAndPrint(macAddress, bitmap, bytes);
                        return;
                    }
                    boolean isPrintEnd = true;
                    // isPrintEnd keeps only the last sendcommand result; for a bitmap job that is
                    // the third strip.
                    ArrayList<byte[]> bs = jobCommands(bitmap, bytes);
                    for (byte[] b : bs) {
                        isPrintEnd = printUtils.sendcommand(b);
                    }

                    if (!isPrintEnd) {
                        // reConnect closes the port and reprints the whole job from a Timer
                        // thread, so this worker returns before that print finishes.
                        reConnect(macAddress, bitmap, bytes);
                        return;
                    }
                    printUtils.clearbuffer();
                    if (onPrintEndListener != null) {
                        onPrintEndListener.onPrintEnd();
                    }
                    count = 0;
                } catch (Exception ex) {
                    ex.printStackTrace();
                    StringWriter sw = new StringWriter();
                    ex.printStackTrace(new PrintWriter(sw, true));
                    PrintResult result = new PrintResult();
                    result.setStatus(0);
                    result.setMessage("蓝牙打印机连接错误：" + sw.toString());
                    this.SendMsg(result);
                    if (onPrintEndListener != null) {
                        onPrintEndListener.onConnectFail(macAddress);
                    }
                    return;
                }
                break;
            }
            if (count == 3) {
                DebugLog.e("无法连接到打印机");
                PrintResult result = new PrintResult();
                result.setStatus(0);
                result.setMessage("无法连接到蓝牙打印机");
                this.SendMsg(result);
                if (onPrintEndListener != null) {
                    onPrintEndListener.onConnectFail(macAddress);
                }
            }
        }
    }

    /**
     * Fires onPrintEnd one last time, then drops the listener and goes back to the default address
     * key, so later jobs start fresh.
     */
    public static void setFinish() {
        if (onPrintEndListener != null) {
            onPrintEndListener.onPrintEnd();
            onPrintEndListener = null;
        }
        isSkuPrint = false;
    }

    /**
     * Each pass closes the port and schedules connectAndPrint 200 ms later on a new Timer thread.
     * The first pass runs also when the link has dropped; it repeats while still connected, at
     * most 3 times.
     */
    public static void reConnect(String macAddress, Bitmap bitmap, byte[] bytes) {
        int i = 0;
        while ((i == 0 || printUtils.isConnected()) && i < 3) {
            System.out.println("---------------" + i + "-------------");
            Log.d("count", "---------------" + i + "-------------");
            i++;
            printUtils.closeport();
            new Timer().schedule(new TimerTask() {

                @Override
                public void run() {
                    connectAndPrint(macAddress, bitmap, bytes);
                    this.cancel();
                }
            }, 200);
        }
    }

    /**
     * Runs on the caller's thread, which is the service worker or a Timer thread when reached
     * through reConnect; openport reports the outcome through the two callbacks below.
     */
    public static void connectAndPrint(final String macAddress, final Bitmap bitmap, final byte[] bytes) {
        if (onPrintEndListener != null) {
            onPrintEndListener.onStartConect();
        }
        printUtils.openport(macAddress, new TSCJActivity.OnConnectedListener() {

            @Override
            public void onConnect() {
                ArrayList<byte[]> bs = jobCommands(bitmap, bytes);
                // Unlike the connected path in onHandleIntent, the sendcommand results are not
                // examined here and no reconnect follows.
                for (byte[] b : bs) {
                    printUtils.sendcommand(b);
                }
                printUtils.clearbuffer();
                if (onPrintEndListener != null) {
                    onPrintEndListener.onPrintEnd();
                }
            }

            @Override
            public void connectFail() {
                if (onPrintEndListener != null) {
                    onPrintEndListener.onConnectFail(macAddress);
                }
                // Looper.prepare gives this callback thread a message queue so the toast can be
                // posted, and it throws if the thread already has a looper. Looper.loop then keeps
                // the thread processing messages and does not return unless its looper is quit.
                Looper.prepare();
                ToastUtil.getInstance().showToast("蓝牙连接失败，请检查蓝牙设置是否正确");// 提示蓝牙连接失败
                Looper.loop();
            }
        });
    }

    /**
     * Unlike closeport, this also tolerates printUtils being null, for example before any service
     * instance has been created.
     */
    public static void close() {
        if (printUtils != null && printUtils.isConnected()) {
            printUtils.closeport();
        }
    }

    public ServicesBlueThPrint() {
        super("ServicesPrint");
    }

    @Override
    public void onCreate() {
        super.onCreate();
        if (printUtils == null) {
            printUtils = new TSCJActivity();
        }

        DebugLog.e("onCreate");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        DebugLog.e("onDestroy");
    }

    /**
     * Broadcasts on the PRINT_RESULT action with the message under "result" and the status int
     * under "status"; every call in this class passes status 0.
     */
    public void SendMsg(PrintResult result) {
        Intent intent = new Intent("PRINT_RESULT");
        intent.putExtra("result", result.getMessage());
        intent.putExtra("status", result.getStatus());
        sendBroadcast(intent);
    }


    /**
     * Callbacks run on whatever thread invokes them: the service worker, a Timer thread after
     * reConnect, or the thread openport calls back on.
     */
    public interface OnPrintEndListener {
        void onPrintEnd();

        void onStartConect();

        void onConnectFail(String macAddress);

        /**
         * @param code 0表示没有打开蓝牙，1表示MAC地址为空
         */
        void onBluethClosedOrNoMacAddress(int code);
    }

    /**
     * Static and shared by all jobs; setFinish clears it, and every call site checks it for null
     * first.
     */
    public static OnPrintEndListener onPrintEndListener;

    /**
     * Builds one page: a header with the image height and PAGE-WIDTH, then one CG line per strip
     * of up to 128 rows followed by that strip's packed bits, then PRINT. Each row takes
     * bitmapWidth = (width + 7) / 8 bytes, so 385 pixels need 49 bytes, with the leftmost pixel in
     * the top bit.
     */
    public static byte[] cs3Cmd(Bitmap bitmap) {
        // 500 KB staging buffer for the CG lines and their bitmap data; it grows as needed.
        byte[] temp = new byte[500 * 1024];
        int imageWidth = bitmap.getWidth();
        int imageHeight = bitmap.getHeight();

        String header = String.format("! 0 200 200 %d 1\r\nPAGE-WIDTH %d \r\n", imageHeight, imageWidth);
        String printType = String.format("PRINT\r\n");

        int bitmapWidth = (imageWidth + 7) / 8;

        int[] pixels = new int[imageWidth * imageHeight];
        IntBuffer buf = IntBuffer.wrap(pixels);
        bitmap.copyPixelsToBuffer(buf);

        int index = 0;// Cmd索引
        int nextY;
        for (int y = 0; y < imageHeight; y = nextY) {
            // A 300-row image gives strips of 128, 128 and 44 rows starting at y = 0, 128 and 256.
            int desHeight = imageHeight - y;// 一次描述的高度，最多为128
            if (desHeight > 128) {
                desHeight = 128;
            }
            byte[] data = new byte[bitmapWidth * desHeight];
            nextY = y + desHeight;
            for (int row = y; row < nextY; row++) {
                for (int x = 0; x < imageWidth; x++) {
                    int pixel = pixels[row * imageWidth + x];

                    int R = (pixel >> 16) & 0xff;
                    int G = (pixel >> 8) & 0xff;
                    int B = (pixel >> 0) & 0xff;
                    // The low three bytes of each pixel int are weighted 30/59/11, and the +50
                    // rounds to the nearest integer. For 128,128,128 the result is (12800 + 50) /
                    // 100 = 128, which is not below 128, so that pixel's bit stays unset.
                    int Gray = (R * 30 + G * 59 + B * 11 + 50) / 100;
                    if (Gray < 128) {
                        // Pixel x = 10 lands in byte 1 of its row with mask 128 >> 2 = 0x20.
                        data[(row - y) * bitmapWidth + (x / 8)] |= 128 >> (x % 8);
                    }
                }
            }

            // The CG fields are bytes per row, strip height, x offset 0, and the strip's first row
            // y within the page.
            byte[] comm = String.format("%s %d %d %d %d \n", "CG", bitmapWidth, desHeight, 0, y).getBytes();
            if (index + comm.length + data.length > temp.length) {
                // Grows to double the size, or to exactly what this strip needs if that is larger,
                // so the two copies below fit.
                temp = Arrays.copyOf(temp, Math.max(temp.length * 2, index + comm.length + data.length));
            }
            System.arraycopy(comm, 0, temp, index, comm.length);
            index += comm.length;
            System.arraycopy(data, 0, temp, index, data.length);
            index += data.length;
        }
        // header.length() serves as a byte count; the header is ASCII text and digits, so its
        // characters and bytes match one to one.
        byte[] finalBytes = new byte[header.length() + index + printType.length()];
        System.arraycopy(header.getBytes(), 0, finalBytes, 0, header.length());
        int headerLength = header.length();
        System.arraycopy(temp, 0, finalBytes, headerLength, index);
        System.arraycopy(printType.getBytes(), 0, finalBytes, headerLength + index, printType.length());
        return finalBytes;
    }

    /**
     * 将一张图分割成多张图
     *
     * @param bitmap
     * @param yPiece 高度被分为yPiece份
     * @param xPiece 宽度被分为xPiece份
     * @return
     */
    public static ArrayList<Bitmap> splitImage(Bitmap bitmap, int yPiece, int xPiece) {
        // Pieces are equal and sized by integer division, so leftover edge pixels are left out: a
        // 100-row image split 3 ways gives three 33-row pieces covering rows 0 to 98. A piece
        // count of 0 throws ArithmeticException, and a piece size of 0 makes Bitmap.createBitmap
        // throw.
        int rawBitmapWidth = bitmap.getWidth();
        int rawBitmapHeight = bitmap.getHeight();
        System.out.println("rawBitmapWidth="+rawBitmapWidth+",rawBitmapHeight="+rawBitmapHeight);
        int perPartWidth = rawBitmapWidth/xPiece;
        int perPartHeight = rawBitmapHeight/yPiece;
        System.out.println("perPartWidth="+perPartWidth+",perPartHeight="+perPartHeight);
        ArrayList<Bitmap> bitmaps = new ArrayList<Bitmap>(xPiece*yPiece);
        for(int i=0;i<yPiece;i++){
            for(int j=0;j<xPiece;j++){
                int x = perPartWidth*j;
                int y = perPartHeight*i;
                System.out.println("i="+i+",j="+j+",x="+x+",y="+y);
             Bitmap bt = Bitmap.createBitmap(bitmap, x, y, perPartWidth, perPartHeight);
             bitmaps.add(bt);
            }

        }
        System.out.println("size="+bitmaps.size());
        return bitmaps;
    }

    /** What a job sends: a raw-byte job's bytes as they are, else its bitmap as three strips. */
    private static ArrayList<byte[]> jobCommands(Bitmap bitmap, byte[] bytes) {
        // If both are non-null, only the bytes are sent.
        return bytes != null ? new ArrayList<>(Arrays.asList(bytes)) : cs3CmdArray(bitmap);
    }

    public static ArrayList<byte[]> cs3CmdArray(Bitmap bitmap) {
        // Splits the image into three full-width strips, each becoming its own page through
        // cs3Cmd; the loop count below must match the yPiece of 3.
        ArrayList<Bitmap> bitmaps = splitImage(bitmap, 3, 1);
        ArrayList<byte[]> bytes = new ArrayList<>();
        for (int i = 0; i < 3; i++) {
            bytes.add(cs3Cmd(bitmaps.get(i)));
        }
        return bytes;
    }

    /**
     * Cuts bytes into ceil(length / limit) chunks of limit bytes each, with a shorter last chunk:
     * 10 bytes with limit 4 give [0,4), [4,8) and [8,10). An empty array gives zero chunks.
     */
    public static byte[][] splitBytes(byte[] bytes, int limit) {
        double limitDouble = limit;
        double bytesDouble = bytes.length;
        int length = (int) Math.ceil(bytesDouble / limitDouble);//数组因该分为几份
        byte[][] bytesArr = new byte[length][];
        for (int i = 0; i < length; i++) {
            int start = (int) (i * limitDouble);
            int end = (int) (start + limitDouble);
            if (end > bytes.length) {
                end = bytes.length;
            }
            bytesArr[i] = Arrays.copyOfRange(bytes, start, end);
        }

        return bytesArr;
    }

}
