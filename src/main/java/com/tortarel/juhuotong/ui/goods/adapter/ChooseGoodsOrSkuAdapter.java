/*
 * Binds product rows for choosing either whole products or their color and size SKUs, depending on
 * isSkuTypeChoose. In product mode a check icon reflects isSelected. In SKU mode the check is
 * hidden, an arrow shows, and a selected product with loaded colorSkusModels expands a cross view
 * that reports SKU checks to the listener set on the adapter.
 */
package com.tortarel.juhuotong.ui.goods.adapter;

import android.widget.ImageView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.tortarel.JustErp.lib.logic.BaseActivity;
import com.tortarel.JustErp.lib.logic.util.CurrencyUtil;
import com.tortarel.juhuotong.R;
import com.tortarel.juhuotong.model.GroupItem;
import com.tortarel.juhuotong.model.sku.ProductModel;
import com.tortarel.juhuotong.ui.home.popu.CrossChooseSkuView;

import java.util.List;

public class ChooseGoodsOrSkuAdapter extends BaseQuickAdapter<ProductModel, BaseViewHolder> {

    public ChooseGoodsOrSkuAdapter(List<GroupItem> data) {
        super(R.layout.item_choose_goods);
    }

    /**
     * Read on every bind, so toggling it takes effect only for rows bound afterwards.
     */
    private boolean isSkuTypeChoose; //颜色尺码iId 类型选择

    public void setSkuTypeChoose(boolean skuTypeChoose) {
        isSkuTypeChoose = skuTypeChoose;
    }

    @Override
    protected void convert(final BaseViewHolder helper, final ProductModel product) {
        helper.setText(R.id.tv_name, product.name);
        helper.setText(R.id.tv_i_id, product.i_id);
        helper.setText(R.id.tv_price, CurrencyUtil.getCurrencyFormat(product.sale_price));
        helper.addOnClickListener(R.id.layout_i_id);
        helper.setVisible(R.id.iv_check, !isSkuTypeChoose);
        helper.getView(R.id.iv_check).setSelected(product.isSelected);
        ImageView iv_goods_i = helper.getView(R.id.iv_goods_i);
        BaseActivity activity = (BaseActivity) mContext;
        activity.gotoShowRoundImgActUrl(product.pic, iv_goods_i, 5);
        CrossChooseSkuView crossview = helper.getView(R.id.crossview);
        // The cross view appears only when all three hold: the product is selected, SKU mode is
        // on, and color SKUs are loaded.
        helper.setVisible(R.id.crossview, product.isSelected && isSkuTypeChoose && product.colorSkusModels != null);
        helper.setVisible(R.id.iv_arrow, isSkuTypeChoose);
        if (product.colorSkusModels != null) {
            crossview.setColorSkusModels(product.colorSkusModels);
            // The listener is attached during bind, so it must be set before rows are bound or
            // refreshed to reach their cross views.
            if (onSkuCheckListener != null) {
                crossview.setOnSkuCheckListener(onSkuCheckListener);
            }
        }
    }

    /**
     * Set by the owner and handed to each cross view on bind. It stays unattached while null.
     */
    CrossChooseSkuView.OnSkuCheckListener onSkuCheckListener;

    public void setOnSkuCheckListener(CrossChooseSkuView.OnSkuCheckListener onSkuCheckListener) {
        this.onSkuCheckListener = onSkuCheckListener;
    }

}
