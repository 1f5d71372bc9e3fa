/*
 * Binds search results grouped by colour into rows, each showing a colour's summed selected
 * quantity, optional stock, image and supplier, plus a nested grid of sizes. convert reads the
 * shared BillingDataManager singleton for the party type, order type, display flags and the full
 * list of checked SKUs. When a colour has several SKUs, the inner SizeSkuAdapter lists them.
 * Otherwise the row shows the single SKU's bin and its sale/return selection totals. Touches on
 * the inner grid go to the listener passed to setChildOnTouchListener, so it should be set before
 * rows are bound.
 */
package com.tortarel.juhuotong.ui.home.adapter;

import android.graphics.Color;
import android.graphics.Typeface;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.tortarel.JustErp.lib.utils.StringUtil;
import com.tortarel.common_base.basemvp.baseabstract.BaseActivity;
import com.tortarel.juhuotong.R;
import com.tortarel.juhuotong.model.BillType;
import com.tortarel.juhuotong.model.OrderType;
import com.tortarel.juhuotong.model.Type;
import com.tortarel.juhuotong.model.sku.ColorSkusModel;
import com.tortarel.juhuotong.model.sku.SkuCheckModel;
import com.tortarel.juhuotong.ui.BillingDataManager;

import java.util.ArrayList;

public class SkusSearchAdapter extends BaseQuickAdapter<ColorSkusModel, BaseViewHolder> {


    public SkusSearchAdapter() {
        super(R.layout.item_search_color_skus);
    }

    /// Item下子View（尺码列表）的触摸监听
    private View.OnTouchListener onTouchListener;

    @Override
    protected void convert(BaseViewHolder helper, ColorSkusModel item) {
        // Totals are rebuilt on every bind, so item.checked_qty always equals the sum over its
        // SKUs. For example, SKUs with checked 2 and 3 give 5. Stock strings are converted with
        // StringUtil.toInt.
        item.checked_qty = 0;
        int stock = 0;
        for (int i = 0; i < item.skus.size(); i++) {
            item.checked_qty = item.checked_qty + item.skus.get(i).checked_qty;
            stock = stock + StringUtil.toInt(item.skus.get(i).stock_qty);
        }
        //库存
        if (BillingDataManager.getInstance().type == Type.SUPPLIER && BillingDataManager.getInstance().orderType == OrderType.SALE_ORDER) {
            helper.setText(R.id.tv_stock, "库存:" + stock);
            // Zero or negative stock gets its number recoloured through a span on top of the plain
            // text set just above.
            if (stock <= 0) {
                StringUtil.setSignedTxtSpan((TextView) helper.getView(R.id.tv_stock), 0, Color.parseColor("#00ff00"), 0, "" + stock);
            }
        } else {
            helper.setText(R.id.tv_stock, "");
        }
        //颜色总款数 sku1 sku 2 sku 3  计算款数
        helper.setText(R.id.tv_qty_color, "" + item.checked_qty);
        //size、sku的recyclerview
        RecyclerView innerRecyclerView = helper.getView(R.id.recyclerView_item);
        // The span count equals the SKU count, so all sizes sit in one row. Every row also reads
        // skus.get(0) further down, so skus must never be empty.
        innerRecyclerView.setLayoutManager(new GridLayoutManager(mContext, item.skus.size()));
        SizeSkuAdapter skuAdapter = new SizeSkuAdapter();
        skuAdapter.bindToRecyclerView(innerRecyclerView);
        // Both labels are cleared first so a recycled holder never keeps the bin or selection text
        // of a previous row.
        helper.setText(R.id.tv_qty_selected, "");
        helper.setText(R.id.tv_bin, "");
        //多个sku时显示尺码列表，否则显示pack和已选
        if (item.skus.size() > 1) {
            //显示颜色
            helper.setText(R.id.tv_color, item.color);
            // Only the multi-SKU branch fills the size grid.
            skuAdapter.setNewData(item.skus);
        } else { //没有size
            //只有一个sku的时候，才显示pack和已选
            String pack = "";
            // The bin is shown only when the global showBin flag is on and the SKU has a non-empty
            // bin.
            if (BillingDataManager.getInstance().showBin && !StringUtil.isEmpty(item.skus.get(0).bin)) {
                pack = item.skus.get(0).bin;
            }
            if (!StringUtil.isEmpty(pack)) {
                helper.setText(R.id.tv_bin, "(" + pack + ")");
            }
            helper.setText(R.id.tv_color, item.skus.get(0).properties_value);
            //已经选择
            ArrayList<SkuCheckModel> selectedSku = item.skus;
            if (selectedSku.size() > 0) {
                int saleQty = 0;
                int returnQty = 0;
                int selectedSkuCount = 0;
                // Scans every checked SKU for entries with this SKU id, taking the SALE quantity
                // and the RETURN quantity separately. The scan stops once two matching entries
                // have been counted.
                for (SkuCheckModel skuModel : BillingDataManager.getInstance().allSkuArray) {
                    if (skuModel.sku_id.equals(selectedSku.get(0).sku_id)) {
                        if (skuModel.billType == BillType.SALE) {
                            saleQty = skuModel.checked_qty;
                            selectedSkuCount++;
                        }
                        if (skuModel.billType == BillType.RETURN) {
                            returnQty = skuModel.checked_qty;
                            selectedSkuCount++;
                        }
                    }
                    if (selectedSkuCount == 2) {
                        break;
                    }
                }
                // Shown as "sale/return", e.g. 3 sold and 1 returned reads "已选:3/1". It stays
                // blank when both are zero.
                if (saleQty != 0 || returnQty != 0) {
                    helper.setText(R.id.tv_qty_selected, "已选:" + saleQty + "/" + returnQty);
                }
            }
            // Empties the inner grid so a recycled row keeps no size cells from an earlier
            // multi-SKU item.
            skuAdapter.setNewData(null);
        }

        helper.setVisible(R.id.btn_qty, true);
        helper.setVisible(R.id.btn_del, false);

        helper.addOnClickListener(R.id.btn_minus);
        helper.addOnClickListener(R.id.btn_add);
        helper.addOnClickListener(R.id.recyclerView_item);
        helper.addOnClickListener(R.id.layout_content_color);
        helper.addOnClickListener(R.id.btn_price);
        helper.addOnClickListener(R.id.btn_qty);

        // Stores the row's data index (adapter position minus header count) on the grid view.
        // Whoever handles its touches can then map it back to an item.
        helper.setTag(R.id.recyclerView_item, helper.getAdapterPosition() - getHeaderLayoutCount());
        helper.getView(R.id.recyclerView_item).setOnTouchListener(onTouchListener);

        ImageView iv_goods = helper.getView(R.id.iv_goods);
        ((BaseActivity) mContext).gotoShowRoundImgActUrl(item.pic, iv_goods, 5);

        // The price button is visible only when the billing party type is SUPPLIER.
        helper.setVisible(R.id.btn_price, BillingDataManager.getInstance().type == Type.SUPPLIER);
        String supplierName = item.skus.get(0).supplier_name;
        if (StringUtil.isEmpty(supplierName)) {
            supplierName = "";
        }
        // The supplier name is shown only if the global showSupplier flag is set or the user has
        // the manager role. A null or empty name becomes blank text.
        if (BillingDataManager.getInstance().showSupplier || BillingDataManager.getInstance().isManagerRole()) {
            helper.setText(R.id.tv_supplier, supplierName);
        } else {
            helper.setText(R.id.tv_supplier, "");
        }
    }

    /**
     * Only rows bound after this call receive the listener, because convert attaches it at bind
     * time.
     */
    public void setChildOnTouchListener(View.OnTouchListener onItemTouchListener) {
        this.onTouchListener = onItemTouchListener;
    }

    //size sku尺码列表
    public class SizeSkuAdapter extends BaseQuickAdapter<SkuCheckModel, BaseViewHolder> {

        public SizeSkuAdapter() {
            super(R.layout.item_search_sku_size);
        }

        @Override
        protected void convert(BaseViewHolder helper, SkuCheckModel item) {
            // Each size cell shows its checked quantity: normal weight and one colour at zero,
            // bold with another colour when positive, and bold with a third colour when negative.
            helper.setText(R.id.tv_size, item.size);
            helper.setText(R.id.tv_qty_size, "" + item.checked_qty);
            TextView qty_size = helper.getView(R.id.tv_qty_size);
            qty_size.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
            if (item.checked_qty == 0) {
                qty_size.setTextColor(Color.parseColor("#666666"));
                qty_size.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
            } else if (item.checked_qty > 0) {
                qty_size.setTextColor(Color.parseColor("#F2852D"));
            } else {
                qty_size.setTextColor(Color.parseColor("#9cd151"));
            }
        }
    }

}
