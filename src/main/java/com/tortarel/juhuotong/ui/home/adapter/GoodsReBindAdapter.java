/*
 * Binds a rebind row that pairs the product already bound (item code, sku, cost price, properties)
 * with the supplier product found by search (item code, sku, sale price, properties, picture). The
 * choose and scan buttons report through the adapter's item child click listener, which the host
 * screen sets, along with the row position.
 */
package com.tortarel.juhuotong.ui.home.adapter;

import android.widget.ImageView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.tortarel.JustErp.lib.logic.util.CurrencyUtil;
import com.tortarel.JustErp.lib.utils.ImageLoaderManager;
import com.tortarel.juhuotong.R;
import com.tortarel.juhuotong.model.sku.SkuCheckModel;

//商品重绑
public class GoodsReBindAdapter extends BaseQuickAdapter<SkuCheckModel,BaseViewHolder> {


    public GoodsReBindAdapter(){
        super(R.layout.item_goods_rebind);
    }

    @Override
    protected void convert(BaseViewHolder helper, SkuCheckModel item) {
        //被绑定的商品信息
        helper.setText(R.id.tv_i_id_old,item.i_id);
        helper.setText(R.id.tv_sku_id_old,item.sku_id);
        helper.setText(R.id.tv_price_old, CurrencyUtil.getCurrencyFormat(item.cost_price));
        helper.setText(R.id.tv_color_old,item.properties_value);

        //搜索出来的商品信息
        helper.setText(R.id.tv_i_id,item.supplier_i_id);
        helper.setText(R.id.tv_sku_id,item.supplier_sku_id);
        helper.setText(R.id.tv_price,CurrencyUtil.getCurrencyFormat(item.supplier_sale_price));
        helper.setText(R.id.tv_color,item.supplier_properties_value);

        helper.addOnClickListener(R.id.btn_choose_sku_right);
        helper.addOnClickListener(R.id.btn_scan_sku_right);
        ImageLoaderManager.loadRounderCornerImage(mContext, item.supplier_pic, (ImageView) helper.getView(R.id.iv_goods), 2);
    }


}
