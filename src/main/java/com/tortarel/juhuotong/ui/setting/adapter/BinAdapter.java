/*
 * Renders each BinModel as a checkbox row that mirrors its name and checked flag, and reports taps
 * on the checkbox and the delete view as child clicks.
 */
package com.tortarel.juhuotong.ui.setting.adapter;

import android.widget.CheckBox;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.tortarel.JustErp.lib.logic.util.ViewUtil;
import com.tortarel.juhuotong.R;
import com.tortarel.juhuotong.ui.setting.model.bean.BinModel;

public class BinAdapter extends BaseQuickAdapter<BinModel, BaseViewHolder> {

    public BinAdapter() {
        super(R.layout.item_bin);
    }

    @Override
    protected void convert(BaseViewHolder helper, BinModel item) {

        helper.setText(R.id.check_bin, item.name);
        CheckBox cb_bin = helper.getView(R.id.check_bin);
        ViewUtil.setLeftBtnImg(cb_bin, 18);

        cb_bin.setChecked(item.isChecked);
        helper.addOnClickListener(R.id.check_bin);
        helper.addOnClickListener(R.id.view_delete);
        // Both tappable views carry the bound model as their tag, so a click handler can read the
        // item straight from the view it receives.
        cb_bin.setTag(item);
        helper.setTag(R.id.view_delete, item);
    }
}
