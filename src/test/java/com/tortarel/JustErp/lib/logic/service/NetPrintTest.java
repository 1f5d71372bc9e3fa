/*
 * Tests the TCP print and status services against a printer emulated on a loopback socket.
 * startPrinter opens the socket and a daemon thread that records every byte it receives and
 * answers each read with the current answer, whole or split in two. stopPrinter closes the socket,
 * which ends that thread. Each test sets answer, queues a job with ServicesPrint or
 * ServicesPrintStatus startPrint using a task from task(), then run() handles the started intent
 * synchronously and returns the job's broadcasts as "action|status|result" strings. JUnit makes a
 * new instance per test, so split starts false in each test.
 */
package com.tortarel.JustErp.lib.logic.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import com.tortarel.JustErp.lib.logic.model.TaskPrint;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.locks.LockSupport;

/** C5: network (TCP) printing and printer status against a loopback printer started here. */
@RunWith(RobolectricTestRunner.class)
public class NetPrintTest {

    /** Host status lines (~HS) the printer answers with: paper out, paused, formats waiting, buffer full; head error. */
    private static String status(int paperOut, int paused, int waiting, int bufferFull, int error) {
        // The first line carries paperOut, paused, waiting and bufferFull as its 2nd, 3rd, 5th and
        // 6th fields, and the second line carries error as its 4th field. For example, status(1,
        // 1, 0, 0, 0) starts with "030,1,1,1245,0,0,".
        return "030," + paperOut + "," + paused + ",1245," + waiting + "," + bufferFull + ",0,0,000,0,0,0\r\n"
                + "000,0,0," + error + ",0,2,4,0,00000000,1,000\r\n1234,0\r\n";
    }

    private final Application app = RuntimeEnvironment.getApplication();
    private ServerSocket printer;
    /**
     * Collects the bytes of every connection in one test, so several queries add up. It is guarded
     * by its own lock because the printer thread writes it while the test thread reads it.
     */
    private final ByteArrayOutputStream received = new ByteArrayOutputStream();
    /**
     * Volatile because the test thread sets it between jobs while the printer thread reads it on
     * each request.
     */
    private volatile String answer;
    /** When set, the printer sends its answer's first line alone and the rest 300 ms later. */
    private volatile boolean split;

    @Before
    public void startPrinter() throws IOException {
        shadowOf(app).clearStartedServices(); // what the app's set-up started, when an earlier test accepted its agreement
        // Port 0 lets the system choose a free port, which task() reads back. Binding to loopback
        // keeps the printer local.
        printer = new ServerSocket(0, 5, InetAddress.getByName("127.0.0.1"));
        Thread t = new Thread(() -> {
            try {
                while (true) {
                    // Serves one connection at a time. Once stopPrinter closes the socket, accept
                    // throws IOException, and the outer catch ends the thread.
                    try (Socket s = printer.accept()) {
                        InputStream in = s.getInputStream();
                        byte[] buf = new byte[4096];
                        int n;
                        // Each chunk read is answered at once, so every command the service writes
                        // gets a full answer. A read of -1 means the client closed, and the
                        // connection is closed by try-with-resources.
                        while ((n = in.read(buf)) > 0) {
                            synchronized (received) {
                                received.write(buf, 0, n);
                            }
                            byte[] a = answer.getBytes("GBK");
                            // When split, cut falls just after the first '\n', so only the first
                            // status line goes out first. This relies on the answers being ASCII,
                            // where char and byte indexes are the same.
                            int cut = split ? answer.indexOf('\n') + 1 : a.length;
                            s.getOutputStream().write(a, 0, cut);
                            // The 300 ms gap makes the rest arrive later, so a service that stops
                            // after its first read would miss lines two and three.
                            if (split) LockSupport.parkNanos(300_000_000L);
                            s.getOutputStream().write(a, cut, a.length - cut);
                        }
                    }
                }
            } catch (IOException closed) {
            }
        });
        // Daemon, so the thread blocked in accept can't keep the JVM alive.
        t.setDaemon(true);
        t.start();
    }

    @After
    public void stopPrinter() throws IOException {
        printer.close();
    }

    /**
     * Points the job at this test's printer. An empty code is used for status queries.
     */
    private TaskPrint task(String code) {
        TaskPrint task = new TaskPrint();
        task.ip = "127.0.0.1";
        task.port = printer.getLocalPort();
        task.printCode = code;
        return task;
    }

    /** Runs the job the app started, as the system would hand its intent to the service. */
    private List<String> run(Class<? extends android.app.IntentService> type) {
        // Takes the oldest started-service intent off the shadow's queue. The assertion checks
        // that the job went to the expected service.
        Intent intent = shadowOf(app).getNextStartedService();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        android.app.IntentService service = Robolectric.buildService(type, intent).create().get();
        // Broadcasts from earlier jobs stay in the list, so only those after this index belong to
        // this job.
        int before = shadowOf(app).getBroadcastIntents().size();
        // Calls onHandleIntent directly on the test thread, so the whole job, socket exchange
        // included, is finished when this returns.
        if (service instanceof ServicesPrint) ((ServicesPrint) service).onHandleIntent(intent);
        else ((ServicesPrintStatus) service).onHandleIntent(intent);
        List<String> results = new ArrayList<>();
        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        for (Intent i : sent.subList(before, sent.size())) {
            // A missing status extra reads as -9. For example, a success shows as
            // "PRINT_RESULT|1|打印成功".
            results.add(i.getAction() + "|" + i.getIntExtra("status", -9) + "|" + i.getStringExtra("result"));
        }
        return results;
    }

    @Test
    public void C5_printCodeReachesThePrinterAndTheResultIsBroadcast() throws Exception {
        answer = status(0, 0, 0, 0, 0);
        String code = "^XA^FO50,50^FD货号A001^FS^XZ";
        // The print queue is static and may still hold tasks from earlier tests.
        ServicesPrint.taskPrint.clear();
        ServicesPrint.startPrint(app, task(code));
        List<String> results = run(ServicesPrint.class);
        synchronized (received) {
            assertEquals(code, new String(received.toByteArray(), Charset.forName("GBK")));
        }
        // One progress broadcast with status 100 and a 1/1 count comes first, then the final
        // result.
        assertEquals("PRINT_RESULT|100|正在打印中，已打印(1/1)", results.get(0));
        assertEquals("PRINT_RESULT|1|打印成功", results.get(1));

        // Built before the close, so it keeps the port that nothing will accept on. The job should
        // report status 0 with host and port.
        TaskPrint lost = task(code);
        printer.close();
        ServicesPrint.startPrint(app, lost);
        assertEquals("PRINT_RESULT|0|无法连接到打印机(127.0.0.1:" + lost.port + ")", run(ServicesPrint.class).get(0));
    }

    @Test
    public void C5_printerAnswerInTwoPartsIsReadWhole() {
        // Paper out and paused. Split stays true for the status query below as well, so both
        // services have to read past the first chunk.
        answer = status(1, 1, 0, 0, 0);
        split = true;
        ServicesPrint.taskPrint.clear();
        ServicesPrint.startPrint(app, task("^XA^FDA001^FS^XZ"));
        List<String> printed = run(ServicesPrint.class);
        assertTrue(printed.toString(), printed.get(0).startsWith("PRINT_RESULT|2|打印机：127.0.0.1,打印停止，打印机缺少打印纸张"));

        answer = status(0, 0, 0, 0, 0);
        ServicesPrintStatus.startPrint(app, task(""));
        String checked = run(ServicesPrintStatus.class).get(0);
        assertTrue(checked, checked.startsWith("PRINT_STATUS_RESULT|1|打印机127.0.0.1状态就绪"));
    }

    @Test
    public void C5_statusQueryReadsThePrinterState() {
        // Each row pairs an answer with the expected "status|message" prefix: ready gives 1, paper
        // out gives 2, head error gives 4, and 3 waiting formats give 100 with the count.
        String[][] cases = {
                {status(0, 0, 0, 0, 0), "1|打印机127.0.0.1状态就绪，打印开始！"},
                {status(1, 1, 0, 0, 0), "2|打印机：127.0.0.1,打印停止，打印机缺少打印纸张"},
                {status(0, 0, 0, 0, 1), "4|打印机：127.0.0.1,打印机打印时出错"},
                {status(0, 0, 3, 0, 0), "100|打印机：127.0.0.1,打印机已打印(3)"},
        };
        for (String[] c : cases) {
            answer = c[0];
            ServicesPrintStatus.startPrint(app, task(""));
            String result = run(ServicesPrintStatus.class).get(0);
            assertTrue(result, result.startsWith("PRINT_STATUS_RESULT|" + c[1]));
        }
        synchronized (received) {
            // Each of the four status queries sends only "~HS", and the shared buffer joins them.
            assertEquals("~HS~HS~HS~HS", new String(received.toByteArray(), Charset.forName("GBK")));
        }
    }
}
