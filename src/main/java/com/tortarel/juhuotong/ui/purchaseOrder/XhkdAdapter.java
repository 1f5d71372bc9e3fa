/*
 * Binds each SkuCheckModel to an order row: its name, spec, style and SKU codes, checked quantity
 * and price go into text views, and its picture is loaded through the hosting BaseActivity. The
 * quantity field and the plus, minus, edit and price views are tagged with the row's model. Click
 * handlers reached through the adapter can then read and change the row's item without looking up
 * its position.
 */
package com.tortarel.juhuotong.ui.purchaseOrder;

import android.view.View;
import android.widget.ImageView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.tortarel.JustErp.lib.logic.BaseActivity;
import com.tortarel.JustErp.lib.logic.util.CurrencyUtil;
import com.tortarel.JustErp.lib.style.view.MEditText;
import com.tortarel.JustErp.lib.style.view.SwipeMenuLayout;
import com.tortarel.JustErp.lib.utils.StringUtil;
import com.tortarel.juhuotong.R;
import com.tortarel.juhuotong.model.sku.SkuCheckModel;

public class XhkdAdapter extends BaseQuickAdapter<SkuCheckModel, BaseViewHolder> {
    public XhkdAdapter() {
        super(R.layout.item_order_child);
    }

    @Override
    protected void convert(BaseViewHolder helper, SkuCheckModel item) {
        helper.setVisible(R.id.layout_xuqiushu,false);
        helper.setText(R.id.tv_xuqiushu,item.checked_qty+"");
        helper.setText(R.id.tv_goods_name,item.name );
        helper.setText(R.id.tv_spec, item.properties_value);
        helper.setText(R.id.tv_i_id,"款号："+item.i_id );
        helper.setText(R.id.tv_sku,"编号："+item.sku_id );
        helper.setText(R.id.ed_qty, item.checked_qty+"");
        helper.setVisible(R.id.btn_edit,false);
        if(StringUtil.isEmpty(item.sale_price)){
            // Writes the default back into the model itself, so later reads of this item also see
            // "0.00" instead of an empty price.
            item.sale_price = "0.00";
        }
        helper.setText(R.id.tv_price, "¥ "+CurrencyUtil.div(item.sale_price, "1", 2));
        helper.setTag(R.id.ed_qty,item);
        helper.setText(R.id.ed_qty, item.checked_qty + "");
        helper.setTag(R.id.btn_del,item);
        helper.setTag(R.id.btn_add,item);
        // The keyed tag under R.id.ed_qty sits beside the plain model tag set above, so each
        // button carries both the item and its own row's quantity field.
        helper.setTag(R.id.btn_del,R.id.ed_qty,helper.getView(R.id.ed_qty));
        helper.setTag(R.id.btn_add,R.id.ed_qty,helper.getView(R.id.ed_qty));
        helper.addOnClickListener(R.id.btn_add);
        helper.addOnClickListener(R.id.btn_del);
        helper.setTag(R.id.btn_edit,item);
        ((BaseActivity)this.mContext).gotoShowImgActUrl(item.pic,(ImageView) helper.getView(R.id.iv_goods));
        ((SwipeMenuLayout) helper.getView(R.id.swipe)).setSwipeEnable(true);
        helper.addOnClickListener(R.id.btn_delete);
        helper.setTag(R.id.tv_price,item);
        helper.getView(R.id.iv_statu).setVisibility(View.INVISIBLE);
    }

    public MEditText.OnTextChangedListener textChangedListener;

    /**
     * Replaces any listener stored before.
     */
    public void setTextChangedListener(MEditText.OnTextChangedListener listener) {
        this.textChangedListener = listener;
    }

}
