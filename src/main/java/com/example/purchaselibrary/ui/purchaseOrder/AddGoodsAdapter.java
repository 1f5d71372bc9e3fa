/*
 * Binds each ProductModel to a grid cell, showing its name, formatted sale price, i_id and a
 * rounded low-quality picture.
 */
package com.example.purchaselibrary.ui.purchaseOrder;

import android.widget.ImageView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.example.purchaselibrary.BaseActivity;
import com.example.purchaselibrary.R;
import com.example.purchaselibrary.model.ProductModel;
import com.tortarel.JustErp.lib.logic.util.CurrencyUtil;

public class AddGoodsAdapter extends BaseQuickAdapter<ProductModel, BaseViewHolder> {

    public AddGoodsAdapter() {
        super(R.layout.item_add_goods);
    }

    @Override
    protected void convert(BaseViewHolder helper, ProductModel item) {
        helper.setText(R.id.tv_name,item.name);
        helper.setText(R.id.tv_price, CurrencyUtil.getCurrencyFormat(item.sale_price));
        helper.setText(R.id.tv_i_id,item.i_id);
        // mContext is cast to BaseActivity to load the image, so this adapter only works inside a
        // BaseActivity.
        ImageView imageView = helper.getView(R.id.iv_goods_i);
        ((BaseActivity)mContext).gotoShowRoundImgActUrlLowQuality(item.pic,imageView,5);
    }
}
