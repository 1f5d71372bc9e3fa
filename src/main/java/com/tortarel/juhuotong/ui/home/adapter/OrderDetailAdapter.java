/*
 * Shows order details as an expandable two-level list. Type 0 rows are product groups with a
 * picture, id, name, quantities, a price or price range and a summed total; type 1 rows are
 * per-spec children. Both types read an OrderDetailModel.OrderSkuItem from item.getData(). Group
 * rows are also cast to GroupItem for their expanded state, so group entries must be GroupItem.
 * mContext must be a BaseActivity for the image loading.
 */
package com.tortarel.juhuotong.ui.home.adapter;

import android.graphics.Color;
import android.widget.ImageView;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseMultiItemQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.chad.library.adapter.base.entity.MultiItemEntity;
import com.tortarel.JustErp.lib.logic.BaseActivity;
import com.tortarel.JustErp.lib.logic.util.CurrencyUtil;
import com.tortarel.JustErp.lib.utils.StringUtil;
import com.tortarel.jht.basemodule.model.TextMoreStyle;
import com.tortarel.jht.basemodule.utils.kotlin.NumberUtils;
import com.tortarel.jht.basemodule.utils.kotlin.StringEKt;
import com.tortarel.jht.basemodule.utils.kotlin.TextViewEKt;
import com.tortarel.juhuotong.R;
import com.tortarel.juhuotong.model.GroupItem;
import com.tortarel.juhuotong.ui.order.model.bean.OrderDetailModel;

public class OrderDetailAdapter extends BaseMultiItemQuickAdapter<MultiItemEntity, BaseViewHolder> {

    public OrderDetailAdapter() {
        // Starts with no data; items supplied later are mapped by getItemType to the two layouts.
        super(null);
        addItemType(0, R.layout.item_order_detail_group);
        addItemType(1, R.layout.item_order_detail_child);
    }

    @Override
    protected void convert(BaseViewHolder helper, MultiItemEntity item) {
        OrderDetailModel.OrderSkuItem skuItem = (OrderDetailModel.OrderSkuItem) item.getData();
        switch (item.getItemType()) {
            case 0: {
                ((BaseActivity) mContext).gotoShowRoundImgActUrl(skuItem.pic, (ImageView) helper.getView(R.id.iv_goods), 2);

                // The spacer above a group is hidden only for the first data row, with the
                // position counted after header views.
                helper.setVisible(R.id.view_room, helper.getAdapterPosition() - getHeaderLayoutCount() != 0);
                helper.setText(R.id.tv_i_id, skuItem.i_id);
                helper.setText(R.id.tv_name, skuItem.name);
                helper.setText(R.id.tv_total_qty, skuItem.qty + "");
                helper.setText(R.id.tv_total_qty_unsent, skuItem.arrears_qty + "");
                // Min and max prices that compare equal as floats show the single price; otherwise
                // the text reads "min-max".
                if (StringUtil.toFloat(skuItem.max_price) == StringUtil.toFloat(skuItem.min_price))
                    helper.setText(R.id.tv_price, CurrencyUtil.getCurrencyFormat(skuItem.price));
                else
                    helper.setText(R.id.tv_price, CurrencyUtil.getCurrencyFormat(skuItem.min_price) + "-" + CurrencyUtil.getCurrencyFormat(skuItem.max_price));

                // Child amounts are summed as strings through NumberUtils.add, starting from "0"
                // (for example, 10.5 and 4 add to 14.5), then formatted with 2 decimals.
                StringBuilder sb = new StringBuilder();
                sb.append("0");
                for (OrderDetailModel.OrderSkuItem sku : skuItem.skus) {
                    String formatAmount = NumberUtils.add(sb.toString(), sku.amount);
                    sb.setLength(0);
                    sb.append(formatAmount);
                }
                TextView tv_all_price = helper.getView(R.id.tv_all_price);
                TextViewEKt.setMoreStyle(tv_all_price,
                        TextMoreStyle.builder("总价：").setTextColor(Color.parseColor("#7C8598")).build(),
                        TextMoreStyle.builder(StringEKt.formatNumber(sb.toString(), 2, true)).setTextColor(Color.parseColor("#262A2E")).build());

                // Taps on the group layout and the look-price arrow reach the adapter's child
                // click listener.
                helper.addOnClickListener(R.id.layout_group);
                helper.setVisible(R.id.layout_tip, ((GroupItem) item).isExpanded());

                helper.addOnClickListener(R.id.iv_arrow_look_price);

            }
            break;
            default: {
                // Children alternate background by index parity, even indexes getting one colour
                // and odd the other.
                helper.setBackgroundColor(R.id.layout_child, Color.parseColor(skuItem.index % 2 == 0 ? "#ffffff" : "#f9f9f9"));
                helper.setText(R.id.tv_spec, skuItem.properties_value);
                helper.setText(R.id.tv_sku_qty, skuItem.qty + "");
                // The unsent quantity is qty minus io_qty (for example, 10 - 4 = 6) and stays
                // blank when qty is 0 or negative.
                helper.setText(R.id.tv_sku_qty_unsent, skuItem.qty > 0 ? (skuItem.qty - skuItem.io_qty) + "" : "");

            }
            break;
        }
    }
}
