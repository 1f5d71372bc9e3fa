/*
 * Shows suggested SKUs with spec, ids, formatted price, name, supplier, quantity, a picture and a
 * delivery-date label. isEditStatu switches every row between a read-only mode and an edit mode.
 * Edit mode shows the selection mark and quantity input, enables left swipe and registers the edit
 * click targets. setEditStatu only changes rows when they are next bound.
 */
package com.example.purchaselibrary.adapter;

import android.graphics.Color;
import android.view.View;
import android.widget.ImageView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.example.purchaselibrary.BaseActivity;
import com.example.purchaselibrary.R;
import com.example.purchaselibrary.model.SkuModel;
import com.guanaj.easyswipemenulibrary.EasySwipeMenuLayout;
import com.tortarel.JustErp.lib.logic.util.CurrencyUtil;
import com.tortarel.JustErp.lib.logic.util.DateUtil;
import com.tortarel.JustErp.lib.utils.StringUtil;

public class SuggestSkuAdapter extends BaseQuickAdapter<SkuModel, BaseViewHolder> {
    public SuggestSkuAdapter() {
        super(R.layout.item_suggset_list);
    }

    @Override
    protected void convert(BaseViewHolder helper, SkuModel item) {
        helper.setText(R.id.tv_spec, item.properties_value);
        helper.setText(R.id.tv_sku_id, item.sku_id);
        // The item id and formatted cost price are joined with " | ¥".
        helper.setText(R.id.tv_i_id, item.i_id + " | ¥" + CurrencyUtil.getPurchasePriceFormat(item.cost_price));
        helper.setText(R.id.tv_name, item.name);
        helper.setText(R.id.tv_supplier_name, item.supplier_name);
        helper.setText(R.id.tv_take_qty, item.take_qty);
        // take_qty fills both the read-only and the input field; only one of their containers is
        // visible in each mode.
        helper.setText(R.id.tv_qty_input, item.take_qty);
        ImageView ivGoods = helper.getView(R.id.iv_goods);
        ((BaseActivity) mContext).gotoShowRoundImgActUrl(item.pic, ivGoods, 2);
        View ivStatu = helper.getView(R.id.iv_statu);
        ivStatu.setSelected(item.isSelected);
        helper.setVisible(R.id.iv_statu, isEditStatu);
        helper.setVisible(R.id.view_0, isEditStatu);
        helper.setVisible(R.id.view_1, isEditStatu);
        // In read-only mode the edit controls register no clicks, but tv_mark_date is registered
        // in both modes below.
        if (isEditStatu) {
            helper.addOnClickListener(R.id.layout_content);
            helper.addOnClickListener(R.id.btn_add);
            helper.addOnClickListener(R.id.btn_minus);
            helper.addOnClickListener(R.id.tv_qty_input);
            helper.addOnClickListener(R.id.btn_change_price);
            ((EasySwipeMenuLayout) helper.getView(R.id.swipe_group)).setCanLeftSwipe(true);
        } else {
            EasySwipeMenuLayout swipeMenu = helper.getView(R.id.swipe_group);
            swipeMenu.setCanLeftSwipe(false);
        }
        helper.addOnClickListener(R.id.tv_mark_date);
        helper.setVisible(R.id.layout_input, isEditStatu);
        // In edit mode the read-only quantity block is made INVISIBLE rather than GONE, so it
        // keeps its space in the layout.
        helper.getView(R.id.layout_qty).setVisibility(isEditStatu ? View.INVISIBLE : View.VISIBLE);

        String deliveryDate = item.delivery_date;
        if (deliveryDate != null) {
            try {
                // The date is reformatted, then its first five characters (the year and its
                // separator) are dropped. Any exception keeps whatever value deliveryDate had
                // reached.
                deliveryDate = DateUtil.transForm(deliveryDate,"yyyy-MM-dd HH:mm");
                deliveryDate = deliveryDate.substring(5, deliveryDate.length());
            } catch (Exception e) {
            }
        }
        // An empty delivery_date shows a fixed normal-supply label in the default text colour.
        // Otherwise an arrival prefix and the shortened date are shown in the highlight colour.
        helper.setText(R.id.tv_mark_date, StringUtil.isEmpty(item.delivery_date) ? "正常供货" : "到货 " + deliveryDate);
        helper.setTextColor(R.id.tv_mark_date, Color.parseColor(StringUtil.isEmpty(item.delivery_date) ? "#333333" : "#F95757"));

    }

    /**
     * False by default, so rows start in read-only mode.
     */
    private boolean isEditStatu;

    public void setEditStatu(boolean editStatu) {
        isEditStatu = editStatu;
    }
}
