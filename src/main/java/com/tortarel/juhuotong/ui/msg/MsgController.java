/*
 * Syncs messages from the server into the local database and counts unread ones. getMsg sends the
 * last stored sync time. It saves the returned messages on a background thread, moves that time
 * forward to the newest message, and prunes messages older than a month. getLocalUnRedMsgCount
 * counts unread rows for the current user, taken from a given list or else from the database.
 */
package com.tortarel.juhuotong.ui.msg;

import android.util.Log;

import com.tortarel.JustErp.lib.logic.model.MessageResponse;
import com.tortarel.JustErp.lib.logic.model.Msg;
import com.tortarel.JustErp.lib.logic.storage.internet.okhttp.NetHelper;
import com.tortarel.JustErp.lib.logic.storage.internet.okhttp.RequestCallBack;
import com.tortarel.JustErp.lib.logic.storage.sharedpreference.JustSP;
import com.tortarel.JustErp.lib.utils.DbHelper;
import com.tortarel.JustErp.lib.utils.StringUtil;
import com.tortarel.juhuotong.address.Lists;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.xutils.db.sqlite.WhereBuilder;

public class MsgController {

    public static void getMsg(final IGetMsgListener listener) {
        // Must match the format setMsgLastTime wrote last time, or the parse below throws and
        // nothing is saved.
        final SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");
        final String finalMsgLastTime = JustSP.getInstance().getMsgLastTime();
        List<Object> paramList = new ArrayList<>();
        paramList.add(finalMsgLastTime);

        NetHelper.getInstance();
        NetHelper.post("/jht/webapi/msg.aspx", "GetMsg", paramList, null, new RequestCallBack<MessageResponse>() {
            @Override
            public void onSuccess(final MessageResponse response, String message) {
                Log.d("updateMessage", "success");
                if (response != null && response.msg != null) {
                    // Saving and pruning run on this new thread, so the success listener is called
                    // from it, not from the thread that delivered the response.
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                Date newDate, nowDate;
                                // Starts from the previous sync time T. If the returned messages
                                // fall both before and after T, nowDate ends at the newest one. If
                                // none is newer, T is stored again unchanged.
                                newDate = sdf.parse(finalMsgLastTime);
                                nowDate = newDate;
                                for (Msg msg : response.msg) {
                                    msg.setUid(JustSP.getInstance().getUserID());
                                    Date sessionDate = StringUtil.Str2Date(msg.getTime());
                                    if (sessionDate.getTime() > nowDate.getTime()) {
                                        nowDate = sessionDate;
                                    }
                                }
                                DbHelper.getDb().save(response.msg);
                                // Reached only after the save succeeds; an earlier exception keeps
                                // the old time, so the next call requests the same messages.
                                JustSP.getInstance().setMsgLastTime(sdf.format(nowDate));
                                Calendar ca = Calendar.getInstance();
                                //得到当前日期
                                ca.setTime(new Date());
                                //往前推一个月，删除更早的消息
                                ca.add(Calendar.MONTH, -1);
                                // The cutoff is one calendar month before now, in the same format
                                // as the stored times.
                                DbHelper.getDb().delete(Msg.class, WhereBuilder.b("time", "<", sdf.format(ca.getTime())));
                            } catch (Exception e) {
                                e.printStackTrace();
                            } finally {
                                // In finally, so onSuccess fires even when parsing, saving or
                                // pruning threw.
                                if (listener != null) {
                                    listener.onSuccess();
                                }
                            }
                        }
                    }).start();

                } else {
                    if (listener != null) {
                        listener.onFailure();
                    }
                }

            }

            @Override
            public void onFailure(final int code, String message) {
                Log.d("updateMessage", "success");
                if (listener != null) {
                    listener.onFailure();
                }
            }
        });
    }


    public interface IGetMsgListener {

        void onSuccess();

        void onFailure();
    }

    /**
     * Counts messages whose read flag is false. A null or empty argument loads the current user's
     * messages from the database instead. Errors are swallowed and the count so far is returned;
     * three messages with one read give 2.
     */
    public static int getLocalUnRedMsgCount(List<Msg> msgList) {
        int unReadMsgCount = 0;
        try {
            if (msgList == null || msgList.size() == 0) {
                msgList = DbHelper.getDb()
                        .selector(Msg.class).where("uid", "=", JustSP.getInstance().getUserID())
                        .orderBy("time", true)
                        .findAll();
            }
            if (msgList == null) {
                msgList = new ArrayList<>();
            }
            if (Lists.notEmpty(msgList)) {
                for (int i = 0; i < msgList.size(); i++) {
                    if (!msgList.get(i).getRead()) {
                        unReadMsgCount++;
                    }
                }
            }

        } catch (Throwable e) {
            // 出错时返回已统计的数量
        }
        return unReadMsgCount;
    }
}
