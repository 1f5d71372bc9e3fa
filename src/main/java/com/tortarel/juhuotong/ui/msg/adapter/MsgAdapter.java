/*
 * Renders a list of Msg rows with body, time and an unread dot, plus a check box whose presence
 * depends on the two mode flags given to updateAdapter. Selection is kept as gids in a list the
 * caller passes in and reads back; taps on a box add or remove that message's gid directly. Every
 * call to updateAdapter replaces the data, the flags and the selection list together, then
 * redraws.
 */
package com.tortarel.juhuotong.ui.msg.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.tortarel.JustErp.lib.logic.model.Msg;
import com.tortarel.juhuotong.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 消息列表适配器。批量模式下每行显示勾选框：ckDel 单独打开时只有已读消息可选（未读不可批量删除），
 * ckRead 单独打开时只有未读消息可选，两者都打开时全部可选；勾选结果直接写入传入的 selectGid。
 * Item ids equal list positions, which MsgActivity relies on.
 */
public class MsgAdapter extends BaseAdapter {

    private final Context mContext;
    private List<Msg> mData = new ArrayList<>();
    private boolean ckDel;
    private boolean ckRead;
    /**
     * A list shared with the caller rather than a private copy; a later updateAdapter with a new
     * list stops tracking this one.
     */
    private List<String> selectGid = new ArrayList<>();

    public MsgAdapter(Context context) {
        mContext = context;
    }

    public void updateAdapter(List<Msg> data, boolean ckDel, boolean ckRead, List<String> selectGid) {
        // A null list or selection becomes an empty one, so getCount and contains never hit null.
        mData = data == null ? new ArrayList<Msg>() : data;
        this.ckDel = ckDel;
        this.ckRead = ckRead;
        this.selectGid = selectGid == null ? new ArrayList<String>() : selectGid;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mData.size();
    }

    @Override
    public Object getItem(int position) {
        return mData.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        MsgView holder;
        // Rows are inflated once and then recycled; the MsgView stored as the tag avoids repeated
        // findViewById calls.
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.msg_list_item, parent, false);
            holder = new MsgView();
            holder.bodyText = convertView.findViewById(R.id.tv_msg_body);
            holder.timeText = convertView.findViewById(R.id.tv_msg_time);
            holder.unreadView = convertView.findViewById(R.id.iv_msg_unread);
            holder.checkBox = convertView.findViewById(R.id.cb_msg_select);
            convertView.setTag(holder);
        } else {
            holder = (MsgView) convertView.getTag();
        }
        final Msg msg = mData.get(position);
        holder.gid = msg.getGid();
        holder.bodyText.setText(msg.getBody());
        holder.timeText.setText(msg.getTime());
        // INVISIBLE rather than GONE keeps the row layout the same whether the message is read or
        // not.
        holder.unreadView.setVisibility(msg.getRead() ? View.INVISIBLE : View.VISIBLE);

        boolean selectable = isSelectable(msg);
        // A recycled box may hold an older listener, which is cleared before setChecked runs.
        holder.checkBox.setOnCheckedChangeListener(null);
        holder.checkBox.setVisibility(selectable ? View.VISIBLE : View.GONE);
        // A hidden box is always unchecked, even if its gid is still in selectGid.
        holder.checkBox.setChecked(selectable && selectGid.contains(msg.getGid()));
        // A click listener, not a checked-change one, so only user taps change selectGid and the
        // programmatic setChecked above does not.
        holder.checkBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String gid = msg.getGid();
                if (((CheckBox) v).isChecked()) {
                    // The contains test keeps each gid in the list at most once.
                    if (!selectGid.contains(gid)) {
                        selectGid.add(gid);
                    }
                } else {
                    selectGid.remove(gid);
                }
            }
        });
        return convertView;
    }

    /**
     * With both flags off, no row shows a box.
     */
    private boolean isSelectable(Msg msg) {
        if (ckDel && ckRead) {
            return true;
        } else if (ckDel) {
            return msg.getRead();
        } else if (ckRead) {
            return !msg.getRead();
        }
        return false;
    }

    /**
     * 行视图，作为 convertView 的 tag；gid 是该行消息的 gid。
     */
    public static class MsgView {
        public String gid;
        TextView bodyText;
        TextView timeText;
        View unreadView;
        CheckBox checkBox;
    }
}
