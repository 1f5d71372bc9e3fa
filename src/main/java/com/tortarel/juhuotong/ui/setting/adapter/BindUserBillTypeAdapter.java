/*
 * Renders each CheckOutTypeModel as a checkbox whose checked state is set from is_checked on every
 * bind, and reports checkbox taps as child clicks.
 */
package com.tortarel.juhuotong.ui.setting.adapter;

import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.tortarel.JustErp.lib.logic.util.ViewUtil;
import com.tortarel.juhuotong.R;
import com.tortarel.juhuotong.ui.setting.model.bean.CheckOutTypeModel;

public class BindUserBillTypeAdapter  extends BaseQuickAdapter<CheckOutTypeModel, BaseViewHolder> {


    public BindUserBillTypeAdapter() {
        super(R.layout.item_bind_user_bill_type);
    }

    @Override
    protected void convert(BaseViewHolder helper, CheckOutTypeModel item) {
        // Two tab characters precede the name, so the shown text is not exactly item.name.
        helper.setText(R.id.box_bill_type, "\t\t"+item.name);
        helper.setChecked(R.id.box_bill_type,item.is_checked);
        helper.addOnClickListener(R.id.box_bill_type);
        ViewUtil.setLeftBtnImg((TextView)helper.getView(R.id.box_bill_type),10,0,28,18);

    }
}
