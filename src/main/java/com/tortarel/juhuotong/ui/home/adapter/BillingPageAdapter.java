/*
 * Binds each ProductModel to an image, code, name and price in the product picker. Purchase orders
 * show cost_price and all other order types show sale_price. Each is masked as "***" when its
 * BillingDataManager show flag is off. The layout_content area is registered as a child click
 * target.
 */
package com.tortarel.juhuotong.ui.home.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.widget.ImageView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.tortarel.JustErp.lib.logic.BaseActivity;
import com.tortarel.JustErp.lib.logic.util.CurrencyUtil;
import com.tortarel.juhuotong.R;
import com.tortarel.juhuotong.model.OrderType;
import com.tortarel.juhuotong.model.sku.ProductModel;
import com.tortarel.juhuotong.ui.BillingDataManager;

public class BillingPageAdapter extends BaseQuickAdapter<ProductModel, BaseViewHolder> {


    public BillingPageAdapter() {
        super(R.layout.item_sku_billing_page);
    }

    @Override
    protected void convert(BaseViewHolder holder, ProductModel item) {
        ((BaseActivity) scanForActivity(mContext)).gotoShowRoundImgActUrl(item.pic, (ImageView) holder.getView(R.id.iv_goods), 2);
        holder.setText(R.id.tv_i_id, item.i_id);

        if (BillingDataManager.getInstance().orderType == OrderType.PURCHASE_ORDER)
            holder.setText(R.id.tv_price, BillingDataManager.getInstance().showCostPrice ? CurrencyUtil.getAmountFormat(item.cost_price) : "***");
        else
            holder.setText(R.id.tv_price, BillingDataManager.getInstance().showSalePrice ? CurrencyUtil.getAmountFormat(item.sale_price) : "***");
        holder.setText(R.id.tv_name, item.name);
        holder.addOnClickListener(R.id.layout_content);
    }

    /**
     * Unwraps nested ContextWrapper instances through getBaseContext until an Activity is found. A
     * null context, or a chain that ends in a non-wrapper non-Activity, yields null.
     */
    private static Activity scanForActivity(Context context) {
        if (context == null)
            return null;
        else if (context instanceof Activity)
            return (Activity) context;
        else if (context instanceof ContextWrapper)
            return scanForActivity(((ContextWrapper) context).getBaseContext());

        return null;
    }


}
