/*
 * Shows the signed-in user's locally stored messages in a pull-to-refresh list and lets the user
 * open them, mark them read, delete them, or work on many at once in a batch mode. msgData is the
 * in-memory list that every action edits. It is filled from the database by loadMessageData, and
 * each edit also changes the database. listViewFresh then hands msgData, the two mode flags and
 * the selected gids to the adapter and recounts unread items. Reloads come from pull-to-refresh
 * after a server fetch, from a broadcast, and from Msg events on the EventBus.
 */
package com.tortarel.juhuotong.ui.msg.activity;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import cn.bingoogolapple.refreshlayout.BGARefreshLayout;
import cn.bingoogolapple.refreshlayout.BGAStickinessRefreshViewHolder;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.tortarel.JustErp.lib.logic.BaseActivity;
import com.tortarel.JustErp.lib.logic.model.Msg;
import com.tortarel.JustErp.lib.utils.DbHelper;
import com.tortarel.JustErp.lib.utils.DebugLog;
import com.tortarel.JustErp.lib.utils.StringUtil;
import com.tortarel.juhuotong.R;
import com.tortarel.juhuotong.jpush.PushController;
import com.tortarel.juhuotong.ui.msg.MsgController;
import com.tortarel.juhuotong.ui.msg.adapter.MsgAdapter;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import net.jaltador.small.Small;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.xutils.common.util.KeyValue;
import org.xutils.db.sqlite.WhereBuilder;
import org.xutils.ex.DbException;

public class MsgActivity extends BaseActivity implements BGARefreshLayout.BGARefreshLayoutDelegate {
    private BGARefreshLayout mRefreshLayout;
    private ListView mListView;
    private MsgAdapter mAdapter;

    private TextView tv_unread;
    private TextView right_title_text_view;

    /**
     * Replaced by a fresh query result on each loadMessageData. The edits below change this list
     * and the database separately, so the two must be kept in step.
     */
    private List<Msg> msgData = new ArrayList<Msg>();
    /**
     * Gids chosen while a batch mode is active. The list is cleared whenever a batch mode starts
     * or is cancelled.
     */
    private List<String> selectGid = new ArrayList<String>();
    /**
     * These two flags pick the mode passed to the adapter: batchDel sets only ckDel, batchRead
     * sets only ckRead, batch sets both, and cancelling clears both.
     */
    private boolean ckDel = false, ckRead = false;
    /**
     * Recomputed from msgData on every listViewFresh.
     */
    private int unRead = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_msg);
        initView();
        processLogic(savedInstanceState);
        // Registered after the first load and unregistered in onDestroy, so Msg events reach this
        // activity only between those two calls.
        EventBus.getDefault().register(this);
    }

    private void initView() {
        initTitleLayout("消息");
        mListView = (ListView) findViewById(R.id.msg_list_view);
        mRefreshLayout = (BGARefreshLayout) findViewById(R.id.mini_refresh);
        // The delegate routes a pull-down to onBGARefreshLayoutBeginRefreshing, which fetches from
        // the server.
        mRefreshLayout.setDelegate(this);
        BGAStickinessRefreshViewHolder stickinessRefreshViewHolder = new BGAStickinessRefreshViewHolder(this, true);
        stickinessRefreshViewHolder.setStickinessColor(R.color.top_bg);
        stickinessRefreshViewHolder.setRotateImage(R.drawable.bga_refresh_stickiness);
        mRefreshLayout.setRefreshViewHolder(stickinessRefreshViewHolder);

        tv_unread = (TextView) findViewById(R.id.tv_unread);
        right_title_text_view = (TextView) findViewById(R.id.right_title_text_view);
        right_title_text_view.setText("全部已读");
        right_title_text_view.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                new AlertDialog.Builder(MsgActivity.this).setTitle("确认都标记成已读？").setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        try {
                            // Marks every stored message of the current user read in one update.
                            // It then reloads from the database instead of patching each in-memory
                            // item. A failed update is only logged, and the reload still runs.
                            DbHelper.getDb().update(Msg.class, WhereBuilder.b("uid", "=", mSp.getUserID()),
                                    new KeyValue("read", true));
                        } catch (DbException e) {
                            DebugLog.i(e.toString());
                        }
                        loadMessageData();
                    }
                }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {

                    }
                }).show();
            }
        });
    }

    protected void processLogic(Bundle savedInstanceState) {

        mAdapter = new MsgAdapter(this);
        mListView.setAdapter(mAdapter);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // The row id is used as an index into msgData, so the adapter's row ids must match
                // positions in msgData.
                Msg msg = msgData.get((int) id);
                // The message is marked read before routing, so it counts as read even if parsing
                // below throws.
                isRead(msg.getGid());
                try {
                    if (msg != null) {
                        // A non-empty JSON data payload routes by its integer "type" through
                        // PushController and then returns. A payload without "type" opens nothing.
                        if (!StringUtil.isEmpty(msg.getData())) {
                            JSONObject data = JSON.parseObject(msg.getData());
                            if (data != null && data.containsKey("type")) {
                                int type = data.getInteger("type");
                                PushController.goPage(MsgActivity.this, type, data);
                            }
                            return;
                        }
                        // Purchase-type messages are shown as plain text
                        if (!msg.getType().equals("purchase")) {
                            String url = msg.getUrl();
                            int poIdIndex = url.indexOf("po_id=");
                            // Only a "po_id=" found after the first character counts. Example:
                            // "a?po_id=42&x=1" gives "po_id=42&x=1", then "po_id=42", then "42",
                            // which opens the purchase page with poId 42.
                            if (poIdIndex > 0) {
                                url = url.substring(url.indexOf("po_id"));
                                String[] poArr = url.split("&");
                                if (poArr.length > 0) {
                                    poArr = poArr[0].split("=");
                                    if (poArr.length > 1) {
                                        String _po_id = poArr[1];
                                        HashMap<String, String> params = new HashMap<>();
                                        params.put("poId", _po_id);
                                        pageChange("purchase", params);
                                        return;
                                    }
                                }
                            }
                        }

                        // Fallback for any message not routed above: the text page receives its
                        // body and time.
                        HashMap<String, String> params = new HashMap<>();
                        params.put("txt", msg.getBody());
                        params.put("time", msg.getTime());
                        pageChange("text", params);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    // Refreshing in finally makes the read state set by isRead visible even when
                    // routing throws.
                    listViewFresh();
                }
            }
        });

        loadMessageData();
        registerPrintBroadcast();
    }

    /**
     * 从数据库加载消息数据
     */
    private void loadMessageData() {
        try {
            // Loads only the current user's messages, ordered by time with the descending flag
            // set, so the newest come first. findAll can yield null when there are no rows; an
            // empty list replaces it so later size() calls and loops work.
            msgData = DbHelper.getDb().selector(Msg.class).where("uid", "=", mSp.getUserID()).orderBy("time", true)
                    .findAll();
            if (msgData == null) {
                msgData = new ArrayList<Msg>();
            }
            // The list refresh and the end of the refresh animation run 100 ms later, on the
            // looper of the thread that called this method.
            Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    listViewFresh();
                    mRefreshLayout.endRefreshing();
                }
            }, 100);
        } catch (DbException e) {
            // On a query failure the spinner stops at once and msgData keeps its previous
            // contents.
            mRefreshLayout.endRefreshing();
            DebugLog.i(e.toString());
        }
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        // Menu item 0 marks the pressed row read and item 1 deletes it. The gid is read from the
        // MsgView holder stored as the row's tag, not from the row position.
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
        MsgAdapter.MsgView view = (MsgAdapter.MsgView) info.targetView.getTag();
        switch (item.getItemId()) {
            case 0:
                isRead(view.gid);
                break;
            case 1:
                deleteMsg(view.gid);
                break;
        }
        return super.onContextItemSelected(item);
    }

    /**
     * 批量操作视图
     */
    public void batchDel() {
        DebugLog.e("batchDel()");
        // Entering delete mode needs a non-empty list with at least one read message; otherwise a
        // toast is shown and the flags stay unchanged.
        if (msgData.size() == 0) {
            showToast("空的消息列表，无法执行批量操作！");
            return;
        }
        boolean hasMsg = false;
        // Scanning continues after a match; the only result is whether any read message exists.
        for (Msg m : msgData) {
            if (m.getRead()) {
                hasMsg = true;
            }
        }
        if (!hasMsg) {
            showToast("无可删除的消息（未读消息不可批量删除）！");
            return;
        }
        ckDel = true;
        ckRead = false;
        selectGid.clear();
        listViewFresh();
    }

    public void batchRead() {
        DebugLog.e("batchRead()");
        if (msgData.size() == 0) {
            showToast("空的消息列表，无法执行批量操作！");
            return;
        }
        // Read mode needs at least one unread message, checked the same way.
        boolean hasMsg = false;
        for (Msg m : msgData) {
            if (!m.getRead()) {
                hasMsg = true;
            }
        }
        if (!hasMsg) {
            showToast("暂无可以设为已读的消息（所有消息均为已读）！");
            return;
        }
        ckDel = false;
        ckRead = true;
        selectGid.clear();
        listViewFresh();
    }

    /**
     * The combined mode sets both flags and checks only that the list is not empty.
     */
    public void batch() {
        DebugLog.e("batch()");
        if (msgData.size() == 0) {
            showToast("空的消息列表，无法执行批量操作！");
            return;
        }
        ckDel = true;
        ckRead = true;
        selectGid.clear();
        listViewFresh();
    }

    public void batchCanel() {
        batchCanelNoFresh();
        listViewFresh();
    }

    /**
     * Resets the mode and selection without touching the adapter, for callers that refresh the
     * list themselves.
     */
    public void batchCanelNoFresh() {
        ckDel = false;
        ckRead = false;
        selectGid.clear();
    }

    /**
     * Dispatches on action codes. 88902 cancels batch mode, 88903 deletes the selection after a
     * confirmation, 88904 marks the selection read, 88905 inverts the selection, and 88906 selects
     * all.
     */
    public void msgDo(int WHAT) {
        switch (WHAT) {
            case 88903:
                // With nothing selected, a delete simply leaves batch mode.
                if (selectGid.size() == 0) {
                    batchCanel();
                    return;
                }
                new AlertDialog.Builder(MsgActivity.this).setTitle("删除后不可恢复，确认删除？").setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // For each selected gid, removes every matching item from memory through
                        // the iterator, which avoids a concurrent-modification error, then deletes
                        // the rows with that gid. A failed database delete is only logged, and the
                        // item is already gone from the list.
                        for (int i = 0; i < selectGid.size(); i++) {

                            for (Iterator<Msg> iterator = msgData.iterator(); iterator.hasNext(); ) {
                                Msg s = iterator.next();
                                if (s.getGid().equals(selectGid.get(i))) {
                                    iterator.remove();
                                }
                            }

                            try {
                                DbHelper.getDb().delete(Msg.class, WhereBuilder.b("gid", "=", selectGid.get(i)));
                            } catch (DbException e) {
                                DebugLog.i(e.toString());
                            }
                        }
                        // batchCanel clears the mode and selection and refreshes again.
                        listViewFresh();
                        batchCanel();
                    }
                }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {

                    }
                }).show();
                break;
            case 88904:
                try {
                    // Each match is saved to the database one at a time. The try wraps both loops,
                    // so a DbException stops the remaining updates, while items already changed
                    // stay read.
                    for (int i = 0; i < selectGid.size(); i++) {
                        for (int j = msgData.size() - 1; j >= 0; j--) {
                            if (msgData.get(j).getGid().equals(selectGid.get(i))) {
                                msgData.get(j).setRead(true);
                                DbHelper.getDb().update(msgData.get(j));
                            }
                        }
                    }
                } catch (DbException e) {
                    DebugLog.i(e.toString());
                }
                listViewFresh();
                batchCanel();
                break;
            case 88906:
                // Select-all replaces the selection with every gid currently in msgData.
                selectGid.clear();
                for (Msg m : msgData) {
                    selectGid.add(m.getGid());
                }
                listViewFresh();
                break;
            case 88905:
                // Each message's membership is toggled. Example: with messages A, B and C and only
                // A selected, the selection becomes B and C.
                for (Msg m : msgData) {
                    boolean isSelected = false;
                    for (int i = 0; i < selectGid.size(); i++) {
                        if (selectGid.get(i).equals(m.getGid())) {
                            isSelected = true;
                        }
                    }
                    if (isSelected) {
                        // 已存在，移除
                        selectGid.remove(m.getGid());
                    } else {
                        // 不存在，增加
                        selectGid.add(m.getGid());
                    }
                }
                listViewFresh();
                break;
            case 88902:
                batchCanel();
                break;
            default:
                break;
        }
    }

    /**
     * 刷新消息列表
     */
    public void listViewFresh() {

        // Unread messages are counted by MsgController from the same msgData passed to the
        // adapter.
        mAdapter.updateAdapter(msgData, ckDel, ckRead, selectGid);
        unRead = 0;
        unRead = MsgController.getLocalUnRedMsgCount(msgData);
        tv_unread.setText("未读" + unRead + "条");
    }

    /**
     * Searches from the end and updates only the first match found there. An unknown gid changes
     * nothing but still refreshes the list.
     */
    public void isRead(String gid) {
        for (int i = msgData.size() - 1; i >= 0; i--) {
            if (msgData.get(i).getGid().equals(gid)) {
                msgData.get(i).setRead(true);
                try {
                    DbHelper.getDb().update(msgData.get(i));
                } catch (DbException e) {
                    e.printStackTrace();
                }
                break;
            }
        }
        listViewFresh();
    }

    /**
     * The database delete is attempted first. The item is removed from the list even if that
     * delete fails.
     */
    public void deleteMsg(String gid) {
        for (int i = msgData.size() - 1; i >= 0; i--) {
            if (msgData.get(i).getGid().equals(gid)) {
                try {
                    DbHelper.getDb().delete(msgData.get(i));
                } catch (DbException e) {
                    e.printStackTrace();
                }
                msgData.remove(i);
                break;
            }
        }
        listViewFresh();
    }

    /**
     * The receiver stays registered until onDestroy and reloads the list from the database on each
     * matching broadcast.
     */
    private void registerPrintBroadcast() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("MESSAGE_NEW_NOTIFILE_RESULT");
        registerReceiver(msgChangeReceiver, filter);
    }

    /**
     * 接受推送消息刷新界面
     */
    private BroadcastReceiver msgChangeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction() == "MESSAGE_NEW_NOTIFILE_RESULT") {
                loadMessageData();
            }
        }

    };

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with registerReceiver in processLogic and with the EventBus registration in
        // onCreate.
        unregisterReceiver(msgChangeReceiver);
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onBGARefreshLayoutBeginRefreshing(BGARefreshLayout refreshLayout) {
        // A pull-down first fetches from the server; the list is reloaded from the database only
        // on success.
        updateMessage();
    }

    @Override
    public boolean onBGARefreshLayoutBeginLoadingMore(BGARefreshLayout refreshLayout) {
        // There is no paging: load-more is stopped at once and false is returned.
        mRefreshLayout.endLoadingMore();
        return false;
    }

    /**
     * Copies every parameter into a bundle. "web_ex" and "purchase" open Small URIs and return
     * before the intent is used, "text" starts MessageTextActivity, and any other name starts the
     * intent with no target class set.
     */
    public void pageChange(String name, HashMap<String, String> parm) {

        Intent intent = new Intent();
        Bundle bundle = new Bundle();
        if (parm != null) {
            for (Iterator<?> itr = parm.keySet().iterator(); itr.hasNext(); ) {
                String k = (String) itr.next();
                bundle.putString(k, parm.get(k));
            }
        }

        if (name.equals("web_ex")) {
            String url = parm.get("webUrl");
            String noTitle = parm.get("notitle");
            if (StringUtil.isEmpty(url)) {
                url = parm.get("url");
            }
            // Uses webUrl if it is non-empty, otherwise url, and URL-encodes it, so "a b" becomes
            // "webinfo?url=a+b". "&notitle=true" is added when notitle is non-empty.
            String newUri = "webinfo?url=";
            newUri += URLEncoder.encode(url);
            if (!StringUtil.isEmpty(noTitle)) {
                newUri += "&notitle=true";
            }
            Small.openUri(newUri, this);
            overridePendingTransition(R.anim.anim_from_right, R.anim.anim_to_left);
            return;
        } else if (name.equals("text")) {
            intent.setClass(this, MessageTextActivity.class);
        } else if (name.equals("purchase")) {
            // The poId taken from the message URL is appended as-is.
            Small.openUri("mobile?from=purchseinfo&poId=" + parm.get("poId"), this);
            overridePendingTransition(R.anim.anim_from_right, R.anim.anim_to_left);
            return;
        }
        intent.putExtras(bundle);
        startActivity(intent);
        overridePendingTransition(R.anim.anim_from_right, R.anim.anim_to_left);
    }


    /**
     * Any Msg posted on the EventBus triggers a reload on the main thread; the event's own content
     * is not read.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(Msg msg) {
        loadMessageData();
    }

    private void updateMessage() {
        // onSuccess moves to the UI thread before it stops the spinner and reloads the list.
        MsgController.getMsg(new MsgController.IGetMsgListener() {
            @Override
            public void onSuccess() {
                Log.d("updateMessage", "success");
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        mRefreshLayout.endRefreshing();
                        loadMessageData();
                    }
                });
            }

            @Override
            public void onFailure() {
                mRefreshLayout.endRefreshing();
            }
        });
    }


}
