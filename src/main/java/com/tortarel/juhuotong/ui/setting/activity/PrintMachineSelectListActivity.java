/*
 * Lists the printers of a single host, given by the "ip" extra, by sending one getPrinters request
 * over a websocket to port 13528 once the connection opens. The printers in the reply are added to
 * the list on the main thread. Tapping a row returns that printer's name as the result and
 * finishes. The connection stays open until the activity is destroyed.
 */
package com.tortarel.juhuotong.ui.setting.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.tortarel.JstErp.lib.small.JWebSocketClient;
import com.tortarel.JustErp.lib.logic.MainBaseActivity;
import com.tortarel.JustErp.lib.utils.StringUtil;
import com.tortarel.juhuotong.R;

import java.net.URI;
import java.util.Date;
import java.util.List;

import org.java_websocket.handshake.ServerHandshake;

public class PrintMachineSelectListActivity extends MainBaseActivity {

    private RecyclerView mRecyclerView;
    private PrintMachineAdapter mAdapter;
    private JWebSocketClient client;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_list);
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
                Intent intent = new Intent(PrintMachineSelectListActivity.this, PrintTemplateDetialActivity.class);
                // Only the name is returned here, because the caller already supplied the host.
                intent.putExtra("printer", StringUtil.getString(mAdapter.getData().get(position), "name", ""));
                setResult(Activity.RESULT_OK, intent);
                finish();
                overridePendingTransition(R.anim.anim_from_right, R.anim.anim_to_left);
            }
        });
        // The add button from the shared layout has no use on this screen.
        findViewById(R.id.btn_add).setVisibility(View.GONE);
        URI uri = URI.create("ws://" + getIntent().getStringExtra("ip") + ":13528");
        client = new JWebSocketClient(uri) {
            @Override
            public void onOpen(ServerHandshake serverHandshake) {
                Log.e("JWebSocketClient", "onOpen()");
                // A connection that opens after the screen went away is closed here, as onDestroy could not.
                if (isDestroyed()) {
                    client.close();
                    return;
                }
                JSONObject param = new JSONObject();
                param.put("requestID", "" + new Date().getTime());
                param.put("version", "1.0");
                param.put("cmd", "getPrinters");
                client.send(param.toJSONString());
            }

            @Override
            public void onMessage(String s) {
                Log.e("JWebSocketClient", "onMessage()");
                JSONObject jsonObject = JSON.parseObject(s);
                // Replies with any other cmd are ignored, and a repeated getPrinters reply appends
                // its printers again.
                if (StringUtil.getString(jsonObject, "cmd", "").equalsIgnoreCase("getPrinters")) {
                    JSONArray onlinePrinters = jsonObject.getJSONArray("printers");
                    // This runs on the socket's thread; the list is changed on the main thread.
                    final List<JSONObject> printers = onlinePrinters.toJavaList(JSONObject.class);
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            mAdapter.addData(printers);
                        }
                    });
                }
            }

            @Override
            public void onClose(int i, String s, boolean b) {
                Log.e("JWebSocketClient", "onClose()");
            }

            @Override
            public void onError(Exception e) {
                Log.e("JWebSocketClient", "onError()");

            }
        };
        // Connects on the client's own thread, so the screen does not wait for a slow host.
        client.connect();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Only an open connection is closed here. One still opening when the screen goes is closed
        // in onOpen instead.
        if (client != null && client.isOpen()) {
            client.close();
        }
    }

    class PrintMachineAdapter extends BaseQuickAdapter<JSONObject, BaseViewHolder> {

        public PrintMachineAdapter(Context context) {
            super(R.layout.item_printmachine);
        }

        @Override
        protected void convert(BaseViewHolder baseViewHolder, JSONObject data) {
            // Only the name is shown, because every row comes from the same host.
            baseViewHolder.setText(R.id.tv_name, StringUtil.getString(data, "name", ""));
            baseViewHolder.addOnClickListener(R.id.layout_content);
        }
    }
}
