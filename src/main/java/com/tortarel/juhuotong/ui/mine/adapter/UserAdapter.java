/*
 * Shows each UserModel's name in an item_user row and passes taps on iv_del to the adapter's
 * child-click callback, which the owner must set.
 */
package com.tortarel.juhuotong.ui.mine.adapter;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.tortarel.juhuotong.R;
import com.tortarel.juhuotong.model.UserModel;

public class UserAdapter extends BaseQuickAdapter<UserModel, BaseViewHolder> {

    public UserAdapter() {
        super(R.layout.item_user);
    }

    @Override
    protected void convert(BaseViewHolder helper, UserModel item) {
        helper.setText(R.id.tv_name, item.name);
        helper.addOnClickListener(R.id.iv_del);
    }
}
