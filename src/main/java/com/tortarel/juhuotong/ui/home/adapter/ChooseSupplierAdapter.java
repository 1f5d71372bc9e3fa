/*
 * Binds a list of GroupItem rows of two kinds that share one layout. Type 0 shows its data as a
 * plain string. Type 1 treats its data as a DrpModel and shows its text, an owed-amount note when
 * flag is non-zero, and statu, with the appended part passed to a red span. Type 1 rows also get a
 * background based on their place in a group, show isSelected on the text view, and report clicks
 * through the adapter's child-click listener.
 */
package com.tortarel.juhuotong.ui.home.adapter;

import android.graphics.Color;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseMultiItemQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.tortarel.JustErp.lib.utils.StringUtil;
import com.tortarel.juhuotong.R;
import com.tortarel.juhuotong.model.DrpModel;
import com.tortarel.juhuotong.model.GroupItem;

import java.util.List;

public class ChooseSupplierAdapter extends BaseMultiItemQuickAdapter<GroupItem, BaseViewHolder> {

    public ChooseSupplierAdapter(List<GroupItem> data) {
        super(data);
        addItemType(0, R.layout.item_key);
        addItemType(1, R.layout.item_key);
    }

    @Override
    protected void convert(BaseViewHolder helper, GroupItem item) {
        switch (item.getItemType()) {
            case 0:
                helper.setText(R.id.tv_value, (String) item.getData());
                break;
            case 1:

                TextView tv_value = helper.getView(R.id.tv_value);
                DrpModel model = (DrpModel) item.getData();
                String show = model.text;
                String owe = "";
                // The note is added only when StringUtil.toFloat(flag) is non-zero; if flag reads
                // as 50 for text "A", the shown text becomes "A (欠款 50)" followed by statu.
                if (StringUtil.toFloat(model.flag) != 0) {
                    owe = " (欠款 " + model.flag + ")";
                    show += owe;
                }

                tv_value.setText(show + model.statu);
                // Only the appended suffix, owe + statu, is passed with opaque red. When nothing
                // is owed, owe stays empty and only statu is passed.
                StringUtil.setSignedTxtSpan(helper.getView(R.id.tv_value), 0, Color.parseColor("#ffff0000"), 0, owe + model.statu);

                // A row that is only top gets top rounded corners and one that is only bottom gets
                // bottom ones. A row that is both stands alone and is fully rounded. A middle row
                // gets a flat white fill.
                if (item.isTop && !item.isBottom) {
                    tv_value.setBackgroundResource(R.drawable.shape_toproundconer_whitebg_8dp);
                } else if (!item.isTop && item.isBottom) {
                    tv_value.setBackgroundResource(R.drawable.shape_bottomroundconer_whitebg_8px);
                } else if (item.isTop && item.isBottom) {
                    tv_value.setBackgroundResource(R.drawable.shape_roundconer_whitebg_8px);
                } else {
                    tv_value.setBackgroundColor(Color.parseColor("#ffffff"));
                }

                helper.addOnClickListener(R.id.tv_value);
                // Set on every bind because recycled views keep the state of the row they showed
                // before.
                helper.getView(R.id.tv_value).setSelected(item.isSelected);
                break;
        }
    }
}
