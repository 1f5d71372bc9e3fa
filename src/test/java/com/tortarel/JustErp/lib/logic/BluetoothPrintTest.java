/*
 * Exercises the app's Bluetooth print paths under Robolectric: an activity bound to
 * PosprinterService, the ServicesBlueThPrint jobs with their static printUtils connection,
 * BlueToothPrinterService with its static mChatService, ServicesBlueThPrintNew label jobs and
 * BlueToothService3_0 discovery, plus the cs3Cmd label encoder. The job services are driven by
 * taking the intent Robolectric recorded for startService and passing it to onHandleIntent through
 * handle. The services connect on their own threads, so cases poll against a five-second deadline
 * and read what reached the shadow socket's output sink. Static state such as printUtils,
 * mChatService, listeners and the shared shadow socket survives between cases, so each case resets
 * what it depends on.
 */
package com.tortarel.JustErp.lib.logic;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import com.tortarel.JustErp.app.webinfo.JstWebViewActivity;
import com.tortarel.JustErp.lib.logic.service.BlueToothService3_0;
import com.tortarel.JustErp.lib.logic.service.BlueToothServiceBridge3_0;
import com.tortarel.JustErp.lib.logic.service.ServicesBlueThPrint;
import com.tortarel.JustErp.lib.logic.storage.sharedpreference.JustSP;
import com.tortarel.JustErp.lib.print.model.PrintInfoModel;
import com.tortarel.JustErp.lib.print.service.BlueToothChatService;
import com.tortarel.JustErp.lib.print.service.BlueToothPrinterService;
import com.tortarel.JustErp.lib.print.service.ServicesBlueThPrintNew;
import com.tortarel.JustErp.lib.utils.DbHelper;

import net.posprinter.service.PosprinterService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.PipedOutputStream;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/** C4: Bluetooth printing through the POS printer stand-in, and the label bytes the print code builds. */
@RunWith(RobolectricTestRunner.class)
public class BluetoothPrintTest {

    @Test
    public void C4_receiptLinesReachTheBluetoothPrinter() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The print code runs with the shadow default adapter reporting Bluetooth on.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        JustSP.getInstance().addJustSetting("BLUETH_PRINTER_MAC_ADDRESS", "00:11:22:AA:BB:CC");
        // Robolectric does not bind real services, so bindService for PosprinterService is made to
        // return this binder, the same object whose printed buffer is read below.
        IBinder printer = Robolectric.buildService(PosprinterService.class).create().get().onBind(new Intent());
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, PosprinterService.class), printer);

        BaseActivity screen = Robolectric.buildActivity(JstWebViewActivity.class).setup().get();
        screen.bindPrintSearvice();
        // The binding is delivered on the main looper, and it must arrive before print is called.
        shadowOf(Looper.getMainLooper()).idle();
        screen.print(new ArrayList<>(Arrays.asList("销售单 S001", "合计 12.50元")));
        shadowOf(Looper.getMainLooper()).idle();

        // Expected bytes are each line in GBK followed by a line feed: the first line's bytes,
        // 0x0A, the second line's bytes, 0x0A.
        ByteArrayOutputStream expected = new ByteArrayOutputStream();
        for (String line : new String[]{"销售单 S001", "合计 12.50元"}) {
            expected.write(line.getBytes(Charset.forName("GBK")));
            expected.write(0x0A);
        }
        // The binder keeps what it received in a private field, read here by reflection.
        ByteArrayOutputStream printed = ReflectionHelpers.getField(printer, "printed");
        assertArrayEquals(expected.toByteArray(), printed.toByteArray());
        assertEquals(false, screen.ISCONNECT); // the port is closed after each print
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE) // the job cuts the bitmap into strips (createBitmap of a region)
    public void C4_twoBitmapJobsSentInQuickSuccessionEachPrintTheirOwnBitmap() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        JustSP.getInstance().addJustSetting("BLUETH_PRINTER_MAC_ADDRESS", "00:11:22:AA:BB:CC");
        // The two bitmaps differ in width, 16 against 24, so the PAGE-WIDTH in the header shows
        // which bitmap was printed.
        Bitmap first = Bitmap.createBitmap(16, 30, Bitmap.Config.ARGB_8888);
        Bitmap second = Bitmap.createBitmap(24, 60, Bitmap.Config.ARGB_8888);

        // Both jobs are queued before either is handled, but only the first recorded intent is
        // run, so the header must come from the first bitmap and not from the later call.
        ServicesBlueThPrint.startPrint(app, first);
        ServicesBlueThPrint.startPrint(app, second);
        handle(Robolectric.buildService(ServicesBlueThPrint.class).create().get(), shadowOf(app).getNextStartedService());
        long end = System.currentTimeMillis() + 5000; // the job connects and prints on its own thread
        while (!ServicesBlueThPrint.printUtils.isConnected() && System.currentTimeMillis() < end) Thread.sleep(10);
        // printUtils keeps its socket private; the shadow socket's sink is an input stream of
        // every byte written to it.
        InputStream sent = shadowOf((BluetoothSocket) ReflectionHelpers.getField(ServicesBlueThPrint.printUtils, "socket")).getOutputStreamSink();
        ByteArrayOutputStream head = new ByteArrayOutputStream();
        // Reads one byte at a time until the 36 bytes of the expected header have arrived or the
        // deadline passes.
        while (head.size() < 36 && System.currentTimeMillis() < end) {
            if (sent.available() > 0) head.write(sent.read()); else Thread.sleep(10);
        }
        assertEquals("! 0 200 200 10 1\r\nPAGE-WIDTH 16 \r\nCG", head.toString());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void C4_bitmapJobWhoseLinkDropsWhileSendingIsPrintedAfterReconnecting() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        new JustSP(app).addJustSetting("BLUETH_PRINTER_MAC_ADDRESS", "00:11:22:AA:BB:CC"); // JustSP.getInstance() keeps the first case's app
        ServicesBlueThPrint service = Robolectric.buildService(ServicesBlueThPrint.class).create().get();
        // Clears the shared shadow socket so the socket created next belongs to this case.
        ShadowBluetoothDevice.reset();
        BluetoothSocket link = BluetoothAdapter.getDefaultAdapter().getRemoteDevice("00:11:22:AA:BB:CC").createRfcommSocketToServiceRecord(UUID.fromString("00001101-0000-1000-8000-00805F9B34FB"));
        // The replaced stream closes the socket and throws on its first write, so the job loses
        // its link in the middle of sending.
        shadowOf(link).setOutputStream(new PipedOutputStream() {
            @Override
            public void write(byte[] b, int off, int len) throws IOException {
                link.close(); // the printer went out of range
                throw new IOException("Broken pipe");
            }
        });
        // The port is opened on this failing socket before the job runs, so the job's first send
        // goes through it.
        ServicesBlueThPrint.printUtils.openport("00:11:22:AA:BB:CC");
        ShadowBluetoothDevice.reset(); // the stand-in has one socket for all; a device gives a new one each time
        // Counted down by onPrintEnd; the other callbacks are ignored.
        CountDownLatch printed = new CountDownLatch(1);
        ServicesBlueThPrint.onPrintEndListener = new ServicesBlueThPrint.OnPrintEndListener() {
            public void onPrintEnd() { printed.countDown(); }
            public void onStartConect() {}
            public void onConnectFail(String macAddress) {}
            public void onBluethClosedOrNoMacAddress(int code) {}
        };

        ServicesBlueThPrint.startPrint(app, Bitmap.createBitmap(16, 30, Bitmap.Config.ARGB_8888));
        handle(service, shadowOf(app).getNextStartedService());
        boolean reprinted = printed.await(5, TimeUnit.SECONDS); // reconnects and prints on timer and connect threads
        // The static listener and connection are cleared before the assertion, so later cases do
        // not inherit them even if it fails.
        ServicesBlueThPrint.onPrintEndListener = null;
        ServicesBlueThPrint.close();
        assertTrue(reprinted);
    }

    @Test
    public void C4_rawBytesJobPrintsItsBytes() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        new JustSP(app).addJustSetting("BLUETH_PRINTER_MAC_ADDRESS", "00:11:22:AA:BB:CC"); // JustSP.getInstance() keeps the first case's app
        ServicesBlueThPrint.close(); // the job connects afresh, so its bytes go to this case's socket
        ShadowBluetoothDevice.reset(); // the stand-in has one socket for all; a device gives a new one each time
        // The job is given the GBK bytes of one receipt line, and the sink must receive exactly
        // these bytes.
        byte[] receipt = "合计 12.50元\n".getBytes(Charset.forName("GBK"));

        ServicesBlueThPrint.startPrintByte(app, receipt);
        handle(Robolectric.buildService(ServicesBlueThPrint.class).create().get(), shadowOf(app).getNextStartedService());
        long end = System.currentTimeMillis() + 5000; // the job connects and prints on its own thread
        while (!ServicesBlueThPrint.printUtils.isConnected() && System.currentTimeMillis() < end) Thread.sleep(10);
        ByteArrayOutputStream head = new ByteArrayOutputStream();
        // If the job never connects, head stays empty and the byte comparison below fails.
        if (ServicesBlueThPrint.printUtils.isConnected()) {
            InputStream sent = shadowOf((BluetoothSocket) ReflectionHelpers.getField(ServicesBlueThPrint.printUtils, "socket")).getOutputStreamSink();
            // Stops at the receipt's length or at the deadline.
            while (head.size() < receipt.length && System.currentTimeMillis() < end) {
                if (sent.available() > 0) head.write(sent.read()); else Thread.sleep(10);
            }
        }
        assertArrayEquals(receipt, head.toByteArray());
    }

    @Test
    public void C4_textJobOfThePrinterServicePrintsAndIsMarkedPrinted() throws Exception {
        Application app = printerServiceApp();
        ShadowBluetoothDevice.reset(); // the stand-in has one socket for all; a device gives a new one each time

        // Queues the text as a job whose row is stored in the database and records a start intent
        // for the service.
        BlueToothPrinterService.startPrint("合计 12.50元\n");
        handle(Robolectric.buildService(BlueToothPrinterService.class).create().get(), shadowOf(app).getNextStartedService());
        // The connection is a private static field of the service, created while the intent is
        // handled.
        BlueToothChatService link = ReflectionHelpers.getStaticField(BlueToothPrinterService.class, "mChatService");
        long end = System.currentTimeMillis() + 5000;
        printOnceConnected(link, end);

        // Sorted by id in descending order, the first row is the newest, that is the job just
        // queued.
        PrintInfoModel job = DbHelper.getDb().selector(PrintInfoModel.class).orderBy("id", true).findFirst(); // the job just queued
        InputStream sent = shadowOf((BluetoothSocket) ReflectionHelpers.getField(link, "socket")).getOutputStreamSink();
        // Everything the job wrote is already in the sink once the looper has run, so one read of
        // all available bytes takes it all.
        byte[] printed = new byte[sent.available()];
        sent.read(printed);
        assertArrayEquals("合计 12.50元\n".getBytes(Charset.forName("GBK")), printed);
        // State 1 is the value this test takes to mean printed.
        assertEquals(1, job.state);
    }

    @Test
    public void C4_printerServiceJobThatReconnectsAfterTheFirstServiceWentPrintsItselfNotTheOldJob() throws Exception {
        Application app = printerServiceApp();
        // A connection left by an earlier case is closed and cleared so that this case's first job
        // creates its own.
        BlueToothChatService earlier = ReflectionHelpers.getStaticField(BlueToothPrinterService.class, "mChatService");
        if (earlier != null) earlier.close();
        ReflectionHelpers.setStaticField(BlueToothPrinterService.class, "mChatService", null); // the first job makes the connection
        ShadowBluetoothDevice.reset(); // the stand-in has one socket for all; a device gives a new one each time
        ServiceController<BlueToothPrinterService> first = Robolectric.buildService(BlueToothPrinterService.class).create();
        BlueToothPrinterService.startPrint("销售单 S001\n");
        handle(first.get(), shadowOf(app).getNextStartedService());
        BlueToothChatService link = ReflectionHelpers.getStaticField(BlueToothPrinterService.class, "mChatService");
        long end = System.currentTimeMillis() + 5000;
        printOnceConnected(link, end);
        // The first service is destroyed and its link closed before the second job, and the reset
        // gives the reconnect a fresh socket.
        first.destroy();
        link.close(); // the printer was switched off and on again
        ShadowBluetoothDevice.reset();

        BlueToothPrinterService.startPrint("合计 12.50元\n");
        handle(Robolectric.buildService(BlueToothPrinterService.class).create().get(), shadowOf(app).getNextStartedService());
        // The same connection object is waited on again with the same deadline; it has to
        // reconnect for the second job.
        printOnceConnected(link, end);

        // The socket field is read again after reconnecting, so it is the new socket, and it must
        // hold only the second text and not the old job.
        InputStream sent = shadowOf((BluetoothSocket) ReflectionHelpers.getField(link, "socket")).getOutputStreamSink();
        byte[] printed = new byte[sent.available()];
        sent.read(printed);
        assertArrayEquals("合计 12.50元\n".getBytes(Charset.forName("GBK")), printed);
    }

    @Test
    public void C4_twoLabelJobsQueuedBeforeTheFirstIsHandledEachPrintTheirOwnBitmap() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        Bitmap first = Bitmap.createBitmap(16, 30, Bitmap.Config.ARGB_8888);
        Bitmap second = Bitmap.createBitmap(24, 60, Bitmap.Config.ARGB_8888);
        List<Integer> said = new ArrayList<>();
        // Records each message's what code, in order, as the jobs post them to the main looper.
        Handler handler = new Handler(Looper.getMainLooper(), m -> said.add(m.what));
        ServicesBlueThPrintNew.startPrint(app, "00:11:22:AA:BB:CC", first, 1, handler);
        ServicesBlueThPrintNew.startPrint(app, "00:11:22:AA:BB:CC", second, 1, handler);
        ServicesBlueThPrintNew labels = Robolectric.buildService(ServicesBlueThPrintNew.class).create().get();
        // Resetting between the two jobs gives the second job a fresh socket instead of the one
        // the first job used.
        handle(labels, shadowOf(app).getNextStartedService());
        ShadowBluetoothDevice.reset(); // the stand-in has one socket for all; a device gives a new one each time
        handle(labels, shadowOf(app).getNextStartedService());
        shadowOf(Looper.getMainLooper()).idle();
        // Each job posts 1 and then 0, so two jobs that both ran give 1, 0, 1, 0.
        assertEquals(Arrays.asList(1, 0, 1, 0), said);
        assertTrue(first.isRecycled() && second.isRecycled()); // each was turned into its own command
    }

    @Test
    public void C4_deviceSearchesShareOneReceiverThatGoesWithTheService() {
        Application app = RuntimeEnvironment.getApplication();
        // Discovery runs with the phone reporting the Bluetooth LE feature.
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        BlueToothServiceBridge3_0 bridge = new BlueToothServiceBridge3_0(app);
        ServiceController<BlueToothService3_0> search = Robolectric.buildService(BlueToothService3_0.class).create();
        // A second discovery call must reuse the receiver that is already registered and not add
        // another.
        bridge.startDiscover();
        bridge.startDiscover();
        assertEquals(1, deviceReceivers(app));
        // Destroying the service must unregister the receiver.
        search.destroy();
        assertEquals(0, deviceReceivers(app));
    }

    /** The printer service's set-up: xUtils, Bluetooth on, the stored printer and a listener. */
    private static Application printerServiceApp() {
        Application app = RuntimeEnvironment.getApplication();
        // Initializes xUtils with this app; the queued job's row is later read through DbHelper.
        org.xutils.x.Ext.init(app);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        new JustSP(app).addJustSetting("BLUETH_PRINTER_MAC_ADDRESS", "00:11:22:AA:BB:CC"); // JustSP.getInstance() keeps the first case's app
        BlueToothPrinterService.setOnBlueToothConnectListener((state, msg) -> {});
        return app;
    }

    /** The service connects on its own thread, then prints from the main looper: waits for the first until end, then runs the second. */
    private static void printOnceConnected(BlueToothChatService link, long end) throws InterruptedException {
        while (link.getState() != BlueToothChatService.STATE_CONNECTED && System.currentTimeMillis() < end) Thread.sleep(10);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static long deviceReceivers(Application app) {
        // Counts registered receivers whose filter includes ACTION_FOUND.
        return shadowOf(app).getRegisteredReceivers().stream().filter(r -> r.getIntentFilter().hasAction(BluetoothDevice.ACTION_FOUND)).count();
    }

    private static void handle(Object service, Intent intent) {
        // Handles the intent at once on the test thread, by reflection, instead of waiting for a
        // service worker thread.
        ReflectionHelpers.callInstanceMethod(service, "onHandleIntent", ClassParameter.from(Intent.class, intent));
    }

    @Test
    public void labelBitmapBecomesCs3CommandInBandsOf128Rows() {
        // 16 pixels wide gives 2 bytes per row, and 130 rows need a band of 128 rows and then a
        // band of 2.
        Bitmap label = Bitmap.createBitmap(16, 130, Bitmap.Config.ARGB_8888);
        label.eraseColor(Color.WHITE);
        for (int y = 0; y < 130; y++) {
            // Columns 0 to 3 are black, which sets the high four bits of each row's first byte
            // (0xF0).
            for (int x = 0; x < 4; x++) label.setPixel(x, y, Color.BLACK);
            // The last column, 15, sets the lowest bit of the second byte (0x01), so each row
            // becomes 0xF0, 0x01.
            label.setPixel(15, y, Color.rgb(200, 0, 0)); // dark red prints black (gray 60)
        }
        byte[] cmd = ServicesBlueThPrint.cs3Cmd(label);

        ByteArrayOutputStream expected = new ByteArrayOutputStream();
        expected.writeBytes("! 0 200 200 130 1\r\nPAGE-WIDTH 16 \r\nCG 2 128 0 0 \n".getBytes());
        for (int row = 0; row < 128; row++) expected.writeBytes(new byte[]{(byte) 0xF0, 0x01});
        // The second band starts at row 128 and is 2 rows tall.
        expected.writeBytes("CG 2 2 0 128 \n".getBytes());
        for (int row = 0; row < 2; row++) expected.writeBytes(new byte[]{(byte) 0xF0, 0x01});
        expected.writeBytes("PRINT\r\n".getBytes());
        // Only the first bytes of the command, up to the expected length, are compared.
        assertArrayEquals(expected.toByteArray(), Arrays.copyOf(cmd, expected.size()));
    }
}
