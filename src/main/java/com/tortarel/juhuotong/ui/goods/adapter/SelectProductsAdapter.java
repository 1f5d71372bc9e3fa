/*
 * Shows each ProductModel as one checkbox labelled with its i_id and checked from isSelected. The
 * product is set as the checkbox's tag so a click handler can find it. The adapter never changes
 * isSelected itself.
 */
package com.tortarel.juhuotong.ui.goods.adapter;

import android.widget.CheckBox;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.tortarel.juhuotong.R;
import com.tortarel.juhuotong.model.sku.ProductModel;

// " 商品列表适配器"
public class SelectProductsAdapter extends BaseQuickAdapter<ProductModel, BaseViewHolder> {
    public SelectProductsAdapter() {
        super(R.layout.item_select_product);
    }

    @Override
    protected void convert(BaseViewHolder holder, ProductModel item) {
        holder.setText(R.id.check_product, item.i_id);
        CheckBox checkBox = holder.getView(R.id.check_product);
        checkBox.setChecked(item.isSelected);
        checkBox.setTag(item);
    }
}
