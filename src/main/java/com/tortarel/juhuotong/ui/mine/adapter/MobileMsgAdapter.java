/*
 * Lists message records with mobile, time, text and status, and lets a tap on the text switch it
 * between one line and full length. The fold state lives in each MobileMsgBean, so convert
 * reapplies it whenever a recycled row is rebound.
 */
package com.tortarel.juhuotong.ui.mine.adapter;

import android.graphics.Color;
import android.view.View;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.tortarel.juhuotong.R;
import com.tortarel.juhuotong.ui.mine.bean.MobileMsgBean;

public class MobileMsgAdapter extends BaseQuickAdapter<MobileMsgBean, BaseViewHolder> {

    public MobileMsgAdapter() {
        super(R.layout.item_mobile_msg);

        // Flips the bean's flag and sets the view directly, so the tapped row changes without a
        // rebind; 100 lines stands for showing the whole text.
        setOnItemChildClickListener(new OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                TextView itemView = (TextView) view;
                MobileMsgBean bean = (MobileMsgBean) getData().get(position);
                bean.isSingleLine = !bean.isSingleLine;
                itemView.setMaxLines(bean.isSingleLine ? 1 : 100);
            }
        });
    }

    @Override
    protected void convert(BaseViewHolder helper, MobileMsgBean item) {
        helper.setText(R.id.tv_mobile, item.mobile);
        helper.setText(R.id.tv_date, item.created);
        helper.setText(R.id.tv_msg, item.msg);
        helper.setText(R.id.tv_statu, item.status);

        // Only the exact status text 已发送 gets the first color; every other status gets the second.
        helper.setTextColor(R.id.tv_statu, Color.parseColor(item.status.equals("已发送") ? "#036DFF" : "#D0021B"));

        // Registers tv_msg for the child-click listener set in the constructor; without this, taps
        // on the text never reach it.
        helper.addOnClickListener(R.id.tv_msg);
        TextView itemView = helper.getView(R.id.tv_msg);
        itemView.setMaxLines(item.isSingleLine ? 1 : 100);
    }
}
