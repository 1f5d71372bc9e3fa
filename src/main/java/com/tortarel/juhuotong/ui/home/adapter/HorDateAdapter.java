/*
 * A horizontal date picker. Each DateModel is shown by its dateStr, and the entry matching
 * DateUtil.getNextDay("MM.dd", 0) reads 今天. convert checks only the box at checkPosition and
 * records it in lastCheckBox. onClickListener keeps a single choice: checking a box unchecks the
 * previous one, and unchecking the current one re-checks it.
 */
package com.tortarel.juhuotong.ui.home.adapter;

import android.view.View;
import android.widget.CheckBox;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.tortarel.JustErp.lib.logic.util.DateUtil;
import com.tortarel.juhuotong.R;
import com.tortarel.juhuotong.ui.home.model.report.DateModel;

/**
 * @description: 首页--选择日期
 */

public class HorDateAdapter extends BaseQuickAdapter<DateModel, BaseViewHolder> {
    /**
     * -1 means no date is checked.
     */
    public int checkPosition = -1;
    /**
     * Used to uncheck the previous choice; it may point at a view that has since been recycled.
     */
    public CheckBox lastCheckBox = null;

    public HorDateAdapter() {
        super(R.layout.item_date_hor);
    }

    /**
     * Doesn't redraw; the new position shows on the next bind.
     */
    public void setCheckPosition(int checkPosition) {
        this.checkPosition = checkPosition;
    }

    @Override
    protected void convert(BaseViewHolder helper, DateModel date) {
        if (date.dateStr.equals(DateUtil.getNextDay("MM.dd", 0))) {
            helper.setText(R.id.tv_date, "今天");
        } else {
            helper.setText(R.id.tv_date, date.dateStr);
        }
        int position = helper.getAdapterPosition();
        if(position == checkPosition) {
            lastCheckBox = helper.getView(R.id.tv_date);
        }
        // Taps also reach the item child click listener set by the host.
        helper.addOnClickListener(R.id.tv_date);
        helper.setChecked(R.id.tv_date, position == checkPosition);


    }

    /**
     * The position comes from the box's tag. For example, with 2 checked, clicking 4 sets
     * checkPosition to 4 and unchecks 2, while clicking 4 again unchecks it and is immediately
     * re-checked.
     */
    View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            CheckBox box = (CheckBox) view;
            int position = (int) box.getTag();
            if (box.isChecked()) {
                checkPosition = position;
                // 互斥，当上一个Button被选中的时候，将上一个Button改为false
                if (lastCheckBox != null && lastCheckBox != box && lastCheckBox.isChecked()) {
                    lastCheckBox.setChecked(false);
                }
                lastCheckBox = box;
            } else {
                // 取消的是当前选中项时，恢复为选中状态
                if (!box.isChecked() && position == checkPosition) {
                    box.setChecked(true);
                }

            }


        }
    };


}
