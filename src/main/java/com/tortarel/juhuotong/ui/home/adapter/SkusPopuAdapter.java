/*
 * Binds the SKU rows of a popup list: size, optional bin, stock, a price chosen by order type, the
 * checked quantity, and sale/return quantities looked up in BillingDataManager.allSkuArray. It
 * registers child clicks for the minus, add, content, price and delete views and does no editing
 * itself. Two setters choose whether the bin and the sale/return column are shown.
 */
package com.tortarel.juhuotong.ui.home.adapter;

import android.graphics.Color;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.tortarel.JustErp.lib.logic.util.CurrencyUtil;
import com.tortarel.JustErp.lib.utils.StringUtil;
import com.tortarel.juhuotong.R;
import com.tortarel.juhuotong.model.BillType;
import com.tortarel.juhuotong.model.OrderType;
import com.tortarel.juhuotong.model.Type;
import com.tortarel.juhuotong.model.sku.SkuCheckModel;
import com.tortarel.juhuotong.ui.BillingDataManager;

import java.util.List;

public class SkusPopuAdapter extends BaseQuickAdapter<SkuCheckModel, BaseViewHolder> {

    public SkusPopuAdapter() {
        super(R.layout.item_skus_popu);
    }

    /**
     * Controls the "sale/return" quantity column and its label; off by default.
     */
    private boolean showSelectedQty = false;

    /**
     * The bin line appears only when this is true and BillingDataManager.showBin is set.
     */
    private boolean isSearchPage = false;

    @Override
    protected void convert(BaseViewHolder helper, SkuCheckModel item) {
        List<SkuCheckModel> skusList = getData();
        // tv_top is shown only on the row whose model is the same object as the first item in the
        // list.
        helper.setVisible(R.id.tv_top, item == skusList.get(0));
        String bin = "";
        if (!StringUtil.isEmpty(item.bin)) {
            bin = "仓位:" + item.bin;
        }
        helper.setText(R.id.tv_bin, BillingDataManager.getInstance().showBin && isSearchPage ? bin : "");
        helper.setText(R.id.tv_size, item.size);
        helper.setText(R.id.tv_stock, item.stock_qty);
        if (!StringUtil.isEmpty(item.stock_qty)) {
            if (StringUtil.toInt(item.stock_qty) <= 0) {
                TextView tv_stock = helper.getView(R.id.tv_stock);
                // Stock of 0 or less is redrawn through setSignedTxtSpan in green here, not red as
                // in the dialog adapter.
                StringUtil.setSignedTxtSpan(tv_stock, 0, Color.parseColor("#00ff00"), 0, item.stock_qty);
            }
        }
        String price = "";
        // Sale orders show sale_price and every other order type shows cost_price. Purchase orders
        // without cost-price rights show "***" in place of the number.
        if (BillingDataManager.getInstance().orderType == OrderType.SALE_ORDER) {
            price = item.sale_price;
        } else {
            price = item.cost_price;
        }

        if (BillingDataManager.getInstance().orderType == OrderType.PURCHASE_ORDER && !BillingDataManager.getInstance().showCostPrice) {
            helper.setText(R.id.tv_price, "***");
        } else {
            helper.setText(R.id.tv_price, CurrencyUtil.div(price, "1", 2));
        }
        helper.setText(R.id.tv_qty_color, item.checked_qty + "");
        //-
        helper.addOnClickListener(R.id.btn_minus);
        //+
        helper.addOnClickListener(R.id.btn_add);
        //content
        helper.addOnClickListener(R.id.layout_content);
        //采购 销售 价
        helper.addOnClickListener(R.id.btn_price);
        //删除
        helper.addOnClickListener(R.id.btn_del);
        helper.setVisible(R.id.btn_price, BillingDataManager.getInstance().type == Type.SUPPLIER);
        // Stock and its label are shown only for the SUPPLIER type on sale orders.
        helper.setVisible(R.id.tv_stock, BillingDataManager.getInstance().type == Type.SUPPLIER && BillingDataManager.getInstance().orderType == OrderType.SALE_ORDER);
        helper.setVisible(R.id.tv_stock_text, BillingDataManager.getInstance().type == Type.SUPPLIER && BillingDataManager.getInstance().orderType == OrderType.SALE_ORDER);
        int qty_sale = 0;
        int qty_return = 0;
        int fetchNumber = 0;
        // Same lookup as the dialog adapter: entries SALE 3 and RETURN -1 are shown as "3/-1", and
        // "0/0" when nothing matches.
        for (SkuCheckModel skuCheckModel : BillingDataManager.getInstance().allSkuArray) {
            if (skuCheckModel.sku_id.equals(item.sku_id)) {
                if (skuCheckModel.billType == BillType.SALE) {
                    qty_sale = skuCheckModel.checked_qty;
                    fetchNumber++;
                }
                if (skuCheckModel.billType == BillType.RETURN) {
                    qty_return = skuCheckModel.checked_qty;
                    fetchNumber++;
                }
                if (fetchNumber == 2) {// 销售和退货数量都拿到后就可以break掉
                    break;
                }
            }
        }
        helper.setText(R.id.tv_qty_selected, qty_sale + "/" + qty_return);
        helper.setVisible(R.id.tv_qty_selected, showSelectedQty);
        helper.setVisible(R.id.tv_selected_qty_text, showSelectedQty);
    }

    public void setShowSelectedQty(boolean showSelectedQty) {
        this.showSelectedQty = showSelectedQty;
    }

    public void setSearchPage(boolean isSearchPage) {
        this.isSearchPage = isSearchPage;
    }
}
