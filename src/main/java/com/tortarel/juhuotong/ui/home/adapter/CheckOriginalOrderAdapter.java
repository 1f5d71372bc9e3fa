/*
 * Shows an original order as expandable groups. Type 0 group rows show picture, code, name and a
 * single price or a min-max range. Type 1 child rows show the spec and two quantities, with
 * backgrounds alternating by the item's index parity. Both read an OrderDetailModel.OrderSkuItem
 * from getData. Group items are GroupItem instances whose expanded flag controls the tip area.
 */
package com.tortarel.juhuotong.ui.home.adapter;

import android.graphics.Color;
import android.widget.ImageView;

import com.chad.library.adapter.base.BaseMultiItemQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.chad.library.adapter.base.entity.MultiItemEntity;
import com.tortarel.JustErp.lib.logic.BaseActivity;
import com.tortarel.JustErp.lib.logic.util.CurrencyUtil;
import com.tortarel.JustErp.lib.utils.StringUtil;
import com.tortarel.juhuotong.R;
import com.tortarel.juhuotong.model.GroupItem;
import com.tortarel.juhuotong.ui.order.model.bean.OrderDetailModel;

public class CheckOriginalOrderAdapter extends BaseMultiItemQuickAdapter<MultiItemEntity, BaseViewHolder> {

    public CheckOriginalOrderAdapter() {
        super(null);
        addItemType(0, R.layout.item_order_detail_group_original);
        addItemType(1, R.layout.item_order_detail_child);
    }


    @Override
    protected void convert(BaseViewHolder baseViewHolder, MultiItemEntity multiItemEntity) {
        // Every item's data must be an OrderSkuItem, since the cast happens before the type check.
        OrderDetailModel.OrderSkuItem skuItem = (OrderDetailModel.OrderSkuItem) multiItemEntity.getData();
        if (multiItemEntity.getItemType() == 0) {
            ((BaseActivity) mContext).gotoShowRoundImgActUrl(skuItem.pic, (ImageView) baseViewHolder.getView(R.id.iv_goods), 2);
            // The position is offset by the header count, so only the first data row has no
            // spacer.
            baseViewHolder.setVisible(R.id.view_room, baseViewHolder.getAdapterPosition() - getHeaderLayoutCount() != 0);
            baseViewHolder.setText(R.id.tv_i_id, skuItem.i_id);
            baseViewHolder.setText(R.id.tv_name, skuItem.name);

            // Prices are compared as floats. For example, min 10 and max 15 produce the two
            // formatted prices joined by "-".
            if (StringUtil.toFloat(skuItem.max_price) == StringUtil.toFloat(skuItem.min_price))//最大价=最小价 就只显示价格
                baseViewHolder.setText(R.id.tv_price, CurrencyUtil.getCurrencyFormat(skuItem.price));
            else
                baseViewHolder.setText(R.id.tv_price, CurrencyUtil.getCurrencyFormat(skuItem.min_price) + "-" + CurrencyUtil.getCurrencyFormat(skuItem.max_price));
            baseViewHolder.addOnClickListener(R.id.layout_group);
            // Group rows must be GroupItem instances for this cast to work.
            baseViewHolder.setVisible(R.id.layout_tip, ((GroupItem) multiItemEntity).isExpanded());
        } else {
            //判断下偶数
            baseViewHolder.setBackgroundColor(R.id.layout_child, Color.parseColor(skuItem.index % 2 == 0 ? "#ffffff" : "#f9f9f9"));
            baseViewHolder.setText(R.id.tv_spec, skuItem.properties_value);
            // active_qty fills the first quantity column and qty fills the unsent column.
            baseViewHolder.setText(R.id.tv_sku_qty, skuItem.active_qty + "");
            baseViewHolder.setText(R.id.tv_sku_qty_unsent, skuItem.qty + "");
        }
    }
}
