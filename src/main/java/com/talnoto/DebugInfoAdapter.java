/*
 * Lists recorded network events, one row per NetWorkEvent, showing a header of URL and method, the
 * arguments and the response. convert fills each row and registers the arguments and content views
 * for taps and long presses. The listeners set in the constructor then handle those events: a tap
 * caps or lifts the view's line limit, and a long press copies that view's text to the clipboard
 * through copy.
 */
package com.talnoto;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.view.View;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.tortarel.JustErp.lib.logic.model.NetWorkEvent;
import com.tortarel.JustErp.lib.style.R;
import com.tortarel.JustErp.lib.utils.com.ToastUtil;

public class DebugInfoAdapter extends BaseQuickAdapter<NetWorkEvent, BaseViewHolder> {
    public DebugInfoAdapter() {
        super(R.layout.item_debug_info);
        setOnItemChildLongClickListener(new OnItemChildLongClickListener() {
            @Override
            public boolean onItemChildLongClick(BaseQuickAdapter adapter, View view, int position) {
                // The position indexes the adapter's current data list, so the event always
                // matches the row that was pressed.
                NetWorkEvent workEvent = getData().get(position);
                // convert registers long presses only on tv_args and tv_content, so every other id
                // reaching this branch is the content view and copies the response.
                if (view.getId()==R.id.tv_args){
                    copy(workEvent.getArgs());
                }else{
                    copy(workEvent.getResponse());
                }
                // Returning true consumes the long press.
                return true;
            }
        });
        setOnItemChildClickListener(new OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                TextView tv = (TextView) view;
                // A tap caps a long text and otherwise removes the cap. An arguments text laid out
                // on 5 lines is capped at 2; a 1-line text gets an unlimited maximum, which
                // changes nothing visible.
                int lines = tv.getLineCount();
                if (view.getId()==R.id.tv_args) {
                    if (lines>2){
                        tv.setMaxLines(2);
                    }else {
                        tv.setMaxLines(Integer.MAX_VALUE);
                    }
                }else {
                    // The response view uses a larger threshold of 4 lines, because responses tend
                    // to be longer than arguments.
                    if (lines>4){
                        tv.setMaxLines(4);
                    }else {
                        tv.setMaxLines(Integer.MAX_VALUE);
                    }
                }
            }
        });
    }

    private void copy(String text) {
        ClipboardManager clipboard = (ClipboardManager) mContext.getSystemService(mContext.CLIPBOARD_SERVICE);
        ClipData clip = ClipData.newPlainText("Label", text);
        clipboard.setPrimaryClip(clip);
        ToastUtil.getInstance().showToast("已复制到剪切板");
    }

    @Override
    protected void convert(BaseViewHolder helper, NetWorkEvent item) {

        helper.setText(R.id.tv_header, item.getUrl() + "   " + item.getMethod());
        helper.setText(R.id.tv_args, item.getArgs());
        helper.setText(R.id.tv_content, item.getResponse());
        // Without these registrations the child listeners set in the constructor never fire for
        // these two views.
        helper.addOnClickListener(R.id.tv_content);
        helper.addOnClickListener(R.id.tv_args);
        helper.addOnLongClickListener(R.id.tv_content);
        helper.addOnLongClickListener(R.id.tv_args);
    }
}
