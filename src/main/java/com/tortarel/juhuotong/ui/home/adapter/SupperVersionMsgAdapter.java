/*
 * Binds message models to a simple list row, putting each title and message body into their two
 * text views.
 */
package com.tortarel.juhuotong.ui.home.adapter;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.tortarel.juhuotong.R;
import com.tortarel.juhuotong.ui.home.model.MessageModel;

public class SupperVersionMsgAdapter extends BaseQuickAdapter<MessageModel, BaseViewHolder> {

    public SupperVersionMsgAdapter() {
        super(R.layout.item_supper_message);
    }

    @Override
    protected void convert(BaseViewHolder helper, MessageModel item) {
        helper.setText(R.id.tv_title_item, item.title);
        helper.setText(R.id.tv_content_item, item.message);
    }
}
