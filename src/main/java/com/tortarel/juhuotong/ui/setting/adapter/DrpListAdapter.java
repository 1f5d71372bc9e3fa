/*
 * Fills a distributor row with name, remark, level, id, status and balance. Three action buttons
 * are reported as child clicks, and their layout is shown only for confirmed distributors.
 */
package com.tortarel.juhuotong.ui.setting.adapter;

import android.content.Context;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.tortarel.JustErp.lib.logic.util.CurrencyUtil;
import com.tortarel.juhuotong.R;
import com.tortarel.juhuotong.ui.setting.model.bean.DistributorModel;

/**
 * 集销商 adapter
 */

public class DrpListAdapter extends BaseQuickAdapter<DistributorModel, BaseViewHolder> {

    public DrpListAdapter(Context context) {
        super(R.layout.item_drp);
    }

    @Override
    protected void convert(BaseViewHolder helper, DistributorModel item) {
        helper.setText(R.id.tv_name, item.name);
        helper.setText(R.id.tv_remark, item.remark);
        helper.setText(R.id.tv_level, item.level + " 级");
        helper.setText(R.id.tv_num, "(" + item.id + ")");

        // The label needs status to equal Confirmed exactly, while the button row below matches it
        // ignoring case; status must be non-null for both.
        helper.setText(R.id.tv_statu,item.status.equals("Confirmed")?"已启用":"未启用");
        // A zero balance gets the gray icon and gray text, any other value the orange pair; the
        // amount text itself is set after either branch.
        if (Float.valueOf(item.ar) == 0) {
            helper.setImageResource(R.id.icon_qian, R.drawable.icon_qian_gray);
            helper.setTextColor(R.id.tv_moeny,0xFFC6C4C2);
        } else {
            helper.setImageResource(R.id.icon_qian, R.drawable.icon_qian);
            helper.setTextColor(R.id.tv_moeny,0xFFFB7C15);
        }
        helper.setText(R.id.tv_moeny, CurrencyUtil.getCurrencyFormat(item.ar));

        helper.addOnClickListener(R.id.btn_edit);
        helper.addOnClickListener(R.id.btn_money_manage);
        helper.addOnClickListener(R.id.btn_liushui);

        helper.setVisible(R.id.btn_layout,item.status.equalsIgnoreCase("Confirmed"));
    }

}
