/*
 * Lets the user pick a network printer by asking hosts on port 13528, over a websocket, for their
 * printer list with a getPrinters command. With an "ip" extra only that host is asked. Otherwise
 * discover sends a UDP datagram to each other address that shares the device's address up to its
 * last dot, and 5 s later readArp collects the hosts listed in /proc/net/arp into ipList, and
 * findPrints() queries each one. Replies reach the adapter through mHandler as message 100, and
 * the clients map tracks open queries so that the progress dialog closes when the last one ends.
 * Tapping a row returns the printer's name and ip as the result and finishes.
 */
package com.tortarel.juhuotong.ui.setting.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.tortarel.JstErp.lib.small.JWebSocketClient;
import com.tortarel.JustErp.lib.logic.MainBaseActivity;
import com.tortarel.JustErp.lib.utils.AlertHelper;
import com.tortarel.JustErp.lib.utils.IpUtils;
import com.tortarel.JustErp.lib.utils.StringUtil;
import com.tortarel.juhuotong.R;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketException;
import java.net.URI;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.java_websocket.handshake.ServerHandshake;

public class PrintFindMachineActivity extends MainBaseActivity {

    private RecyclerView mRecyclerView;
    private PrintMachineAdapter mAdapter;
    /**
     * Holds one open client per host ip. An entry is removed when its connection closes or fails,
     * and the progress dialog is dismissed once the map is empty. Synchronized, because the socket
     * threads remove entries while the main thread adds them.
     */
    private Map<String, JWebSocketClient> clients = Collections.synchronizedMap(new HashMap<String, JWebSocketClient>());
    /** Synchronized, because the ARP read adds hosts on its own thread while a rescan may copy the list. */
    private List<String> ipList = Collections.synchronizedList(new ArrayList<String>());

    /**
     * Created with the main looper, so handleMessage runs on the main thread, where the adapter
     * may be changed. Message 100 carries a printer list built on a socket thread in onMessage.
     */
    Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 100) {
                List<JSONObject> jsonObjects = (List<JSONObject>) msg.obj;
                mAdapter.addData(jsonObjects);
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_find_machine);
        mAdapter = new PrintMachineAdapter(this);
        mAdapter.addFooterView(getLayoutInflater().inflate(R.layout.footer_room, null));
        mRecyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        mAdapter.bindToRecyclerView(mRecyclerView);
        isShowInputBtn = false;
        initTitleLayout("打印机选择");
        mAdapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                Intent intent = new Intent(PrintFindMachineActivity.this, PrintTemplateDetialActivity.class);
                // The result holds both the printer name and the host it came from. The intent's
                // target class plays no part, because setResult only hands the extras back to the
                // caller.
                intent.putExtra("printer", StringUtil.getString(mAdapter.getData().get(position), "name", ""));
                intent.putExtra("ip", StringUtil.getString(mAdapter.getData().get(position), "ip", ""));
                setResult(Activity.RESULT_OK, intent);
                finish();
                overridePendingTransition(R.anim.anim_from_right, R.anim.anim_to_left);
            }
        });

        // A caller that already knows the host skips discovery and queries that host alone.
        if (getIntent().hasExtra("ip")) {
            findPrints(getIntent().getStringExtra("ip"));
        } else {
            // The dialog shown here stays up through discovery and is later dismissed by the last
            // closing client, by an empty host list, or by a failed ARP read.
            AlertHelper.showProgressDialog(this, "正在扫描网络,请耐心等待...");
            //发现ip
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    String ipAdr = IpUtils.getLocalIPAddress();
                    discover(ipAdr);
                    // The 5 s wait gives the UDP sends time to fill the ARP table before it is
                    // read.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            // The ARP read sleeps between hosts, so it runs off the main thread.
                            new Thread(new Runnable() {
                                @Override
                                public void run() {
                                    readArp();
                                }
                            }).start();
                        }
                    }, 5000);
                }
            }, 500);
        }
        findViewById(R.id.btn_rescan).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Earlier results are dropped before the new search. A rescan without an "ip"
                // extra reuses the hosts from the first ARP read and does not run discover again.
                mAdapter.getData().clear();
                if (getIntent().hasExtra("ip")) {
                    findPrints(getIntent().getStringExtra("ip"));
                } else {
                    findPrints();
                }
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

    }

    /**
     * Registers the client in clients under its ip before connecting, so that every callback can
     * look it up by ip. connectBlocking waits at most 200 ms. If the same ip is queried twice, the
     * newer client replaces the older one in the map.
     */
    private void findPrintMathine(String ip) {
        Log.e("findPrintMathine", "ws://" + ip + ":13528");
        URI uri = URI.create("ws://" + ip + ":13528");
        JWebSocketClient client = new JWebSocketClient(uri) {
            @Override
            public void onOpen(ServerHandshake serverHandshake) {
                Log.e("JWebSocketClient", "onOpen()");
                JSONObject param = new JSONObject();
                // The request id is the current time in milliseconds.
                param.put("requestID", "" + new Date().getTime());
                param.put("version", "1.0");
                param.put("cmd", "getPrinters");
                clients.get(ip).send(param.toJSONString());
            }

            @Override
            public void onMessage(String s) {
                Log.e("JWebSocketClient", "onMessage()");
                // Only one reply is expected, so the client is closed on the first one, and
                // onClose then removes it from the map.
                clients.get(ip).close();
                JSONObject jsonObject = JSON.parseObject(s);
                if (StringUtil.getString(jsonObject, "cmd", "").equalsIgnoreCase("getPrinters")) {
                    // Each printer object gets its host's ip added, so the row can show it and the
                    // click can return it.
                    List<JSONObject> jsonObjects = jsonObject.getJSONArray("printers").toJavaList(JSONObject.class);
                    for (JSONObject obj : jsonObjects) {
                        obj.put("ip", ip);
                    }
                    Message msg = new Message();
                    msg.what = 100;
                    msg.obj = jsonObjects;
                    mHandler.sendMessage(msg);
                }
            }

            @Override
            public void onClose(int code, String reason, boolean remote) {
                Log.e("JWebSocketClient", "onClose()");
                // Removing the entry here and in onError makes the map size the count of queries
                // still pending. At zero, the dialog is dismissed.
                clients.remove(ip);
                if (clients.size() == 0) {
                    AlertHelper.dismissProgressDialog();
                }
            }

            @Override
            public void onError(Exception e) {
                Log.e("JWebSocketClient", "onError()");
                clients.remove(ip);
                if (clients.size() == 0) {
                    AlertHelper.dismissProgressDialog();
                }
            }
        };
        clients.put(ip, client);
        try {
            client.connectBlocking(200, TimeUnit.MILLISECONDS);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }


    private void discover(String ip) {
        if (ip.equals("")) {
            return;
        }
        String prefix = ip.substring(0, ip.lastIndexOf(".") + 1);// 得到IP前缀
        for (int i = 2; i < 255; i++) {
            String ping = prefix + String.valueOf(i);
            if (!ping.equals(ip)) {
                UDPThread mUdp = new UDPThread(ping);
                mUdp.start();
            }
        }
    }

    /**
     * Waits 500 ms on the main thread, shows the dialog, and then queries only the given host.
     */
    private void findPrints(String ip) {
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                AlertHelper.showProgressDialog(PrintFindMachineActivity.this, "正在扫描可用的打印机，此过程需要几分钟,请耐心等待...");
                findPrintMathine(ip);
            }
        }, 500);
    }

    /**
     * Copies ipList first, so hosts added later by a running ARP read do not disturb the loop.
     */
    private void findPrints() {
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                AlertHelper.showProgressDialog(PrintFindMachineActivity.this, "正在扫描可用的打印机，此过程需要几分钟,请耐心等待...");
                final List<String> ips = new ArrayList<>(ipList);
                if (ips.isEmpty()) {
                    // No host means no client, so no onClose or onError would dismiss the dialog.
                    AlertHelper.dismissProgressDialog();
                }
                // Hosts are contacted one after another with 100 ms between them, off the main
                // thread, since each connect waits up to 200 ms.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        for (String ip : ips) {
                            findPrintMathine(ip);
                            try {
                                Thread.sleep(100);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }).start();
            }
        }, 500);
    }

    //获取查询局域网的ip地址
    private void readArp() {
        try {
            BufferedReader bufferedReader = new BufferedReader(new FileReader("/proc/net/arp"));
            String line = "";
            while ((line = bufferedReader.readLine()) != null) {
                try {
                    line = line.trim();
                    // Skips the header line, which contains "IP", and any line too short to hold
                    // every fixed-width column read below.
                    if (line.length() < 63 || line.toUpperCase(Locale.US).contains("IP")) {
                        continue;
                    }
                    // Columns are cut at fixed character positions: the address in 0–17, the flags
                    // in 29–32 and the hardware address in 41–63.
                    String ip = line.substring(0, 17).trim();
                    String flag = line.substring(29, 32).trim();
                    String mac = line.substring(41, 63).trim();
                    // Entries whose hardware column holds the all-zero address are not added.
                    if (mac.contains("00:00:00:00:00:00")) {
                        continue;
                    }

                    //输出结果
                    Log.e("scanner", "readArp: mac= " + mac + " ; ip= " + ip + " ;flag= " + flag);
                    ipList.add(ip);
                    Thread.sleep(100);
                } catch (Exception e) {

                }
            }
            bufferedReader.close();
            // This runs off the main thread, so the search is posted to the main thread's handler.
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    findPrints();
                }
            }, 500);
        } catch (Exception e) {
            // The ARP table could not be read, so no search follows to dismiss the scan dialog.
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    AlertHelper.dismissProgressDialog();
                }
            });
        }
    }

    class UDPThread extends Thread {
        private String target_ip = "";

        public UDPThread(String ip) {
            target_ip = ip;
        }

        @Override
        public synchronized void run() {
            if (target_ip == null || target_ip.equals(""))
                return;
            // Each thread sends one fixed datagram to UDP port 137 of its target and does not read
            // any reply. Failures to resolve or send are ignored.
            final short NBUDPP = 137;
            final byte[] NBREQ = new byte[]
                    {
                            (byte) 0x82, (byte) 0x28, 0, 0, 0, 1, 0, 0, 0, 0,
                            0, 0, 0x20, 0x43, 0x4b, 0x41, 0x41, 0x41, 0x41,
                            0x41, 0x41, 0x41, 0x41, 0x41, 0x41, 0x41, 0x41,
                            0x41, 0x41, 0x41, 0x41, 0x41, 0x41, 0x41, 0x41,
                            0x41, 0x41, 0x41, 0x41, 0x41, 0x41, 0x41, 0x41,
                            0x41, 0x41, 0, 0, 0x21, 0, 0x01
                    };
            DatagramSocket s = null;
            try {
                InetAddress target = InetAddress.getByName(target_ip);
                DatagramPacket p = new DatagramPacket(NBREQ, NBREQ.length, target, NBUDPP);
                s = new DatagramSocket();
                s.setSoTimeout(200);
                s.send(p);
            } catch (SocketException e) {
            } catch (UnknownHostException e1) {
            } catch (IOException e1) {
            } finally {
                // The socket is closed in every case, including after a failed send.
                if (s != null)
                    s.close();

            }
        }

    }


    class PrintMachineAdapter extends BaseQuickAdapter<JSONObject, BaseViewHolder> {

        public PrintMachineAdapter(Context context) {
            super(R.layout.item_printmachine);
        }

        @Override
        protected void convert(BaseViewHolder baseViewHolder, JSONObject data) {
            baseViewHolder.setText(R.id.tv_name, String.format("%s(%s)", StringUtil.getString(data, "name", ""), StringUtil.getString(data, "ip", "")));
            // Registers the row's content view for child clicks, which reach the listener set in
            // onCreate.
            baseViewHolder.addOnClickListener(R.id.layout_content);
        }

    }
}
