/*
 * Binds grouped function entries. Type 0 rows are group headers that show a title. All other rows
 * show a title and an icon, plus a tip badge when there is one, and are clickable with the model
 * stored as the view's tag. It is built with null data, which the library replaces with an empty
 * list, so entries are supplied later.
 */
package com.tortarel.juhuotong.ui.home.adapter;

import android.graphics.Color;

import com.chad.library.adapter.base.BaseMultiItemQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.tortarel.JustErp.lib.logic.util.ViewUtil;
import com.tortarel.JustErp.lib.utils.StringUtil;
import com.tortarel.juhuotong.R;
import com.tortarel.juhuotong.model.GroupItem;
import com.tortarel.juhuotong.ui.home.model.bean.CommonFucModel;

public class CommonFunEnterAdapter extends BaseMultiItemQuickAdapter<GroupItem, BaseViewHolder> {

    public CommonFunEnterAdapter() {
        super(null);
        addItemType(0, R.layout.item_more_group);
        addItemType(1, R.layout.item_more);

    }

    @Override
    protected void convert(BaseViewHolder helper, GroupItem item) {

        CommonFucModel fucModel = (CommonFucModel) item.getData();
        // A row without a model binds nothing and keeps whatever its recycled view showed.
        if (fucModel == null) return;

        switch (item.getItemType()) {
            case 0:
                helper.setText(R.id.tv_item_group, fucModel.title);
                break;
            // Catches type 1 and any other type value. Only types 0 and 1 have layouts registered.
            default:
                // The tag lets a click handler read the entry from the clicked view.
                helper.setTag(R.id.layout_item, fucModel);
                helper.addOnClickListener(R.id.layout_item);
                helper.setText(R.id.tv_item, fucModel.title);
                helper.setImageResource(R.id.iv_icon, fucModel.icon);

                // The badge is set both ways so a recycled view never keeps an old tip.
                if (!StringUtil.isEmpty(fucModel.tip)) {
                    helper.setText(R.id.msg_count_point, fucModel.tip);
                    helper.setVisible(R.id.msg_count_point, true);
                } else {
                    helper.setVisible(R.id.msg_count_point, false);
                }

                // White fill with radius 8 on each bind of an entry row.
                ViewUtil.setRadius(mContext, helper.getView(R.id.layout_item), Color.parseColor("#ffffff"), 8);
                break;
        }
    }
}
