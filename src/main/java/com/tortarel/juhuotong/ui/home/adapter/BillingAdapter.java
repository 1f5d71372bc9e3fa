/*
 * Renders each goods entry of the billing list as a row that summarises all of its SKUs, with an
 * embedded SKU grid when the goods has several. On every bind, convert calls getMsgModel to fold
 * the colour groups into a MsgModel holding the picture, quantity totals, price range and amount,
 * then writes those into the row and registers its clickable children. Price choice, price masking
 * and several visibilities read shared state from the BillingDataManager singleton, so each row
 * reflects that state as of its last bind.
 */
package com.tortarel.juhuotong.ui.home.adapter;

import android.graphics.Color;
import android.view.View;
import android.widget.ImageView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.tortarel.JustErp.lib.logic.BaseActivity;
import com.tortarel.JustErp.lib.logic.util.CurrencyUtil;
import com.tortarel.JustErp.lib.utils.StringUtil;
import com.tortarel.jht.basemodule.utils.kotlin.ViewEKt;
import com.tortarel.juhuotong.R;
import com.tortarel.juhuotong.model.OnCommitListener;
import com.tortarel.juhuotong.model.OrderType;
import com.tortarel.juhuotong.model.sku.ColorSkusModel;
import com.tortarel.juhuotong.model.sku.GoodsModel;
import com.tortarel.juhuotong.model.sku.SkuCheckModel;
import com.tortarel.juhuotong.ui.BillingDataManager;
import com.tortarel.juhuotong.ui.home.popu.CrossSkusBaseView;

import java.util.ArrayList;

public class BillingAdapter extends BaseQuickAdapter<GoodsModel, BaseViewHolder> {

    /**
     * Handed to each row's cross view during convert, so a listener set after rows are bound
     * reaches only rows that are bound again later.
     */
    OnCommitListener onSkuItemClickListener;

    public BillingAdapter() {
        super(R.layout.item_billingpage_group);
    }

    @Override
    protected void convert(BaseViewHolder helper, GoodsModel item) {
        helper.setText(R.id.tv_name, item.name);
        // The image is loaded through the host activity, so mContext must be a BaseActivity or
        // this cast throws ClassCastException.
        MsgModel msgModel = getMsgModel(item.color_skus);
        ((BaseActivity) mContext).gotoShowRoundImgActUrl(msgModel.pic, (ImageView) helper.getView(R.id.iv_goods), 2);
        String qty = "";
        // Sold and returned totals show as sale/return; for example, checked quantities 5 and -2
        // give "5/-2". With only one kind, that single total is shown, and with neither the text
        // stays empty.
        if (msgModel.totalSaleQty != 0 && msgModel.totalReturnQty != 0)
            qty = msgModel.totalSaleQty + "/" + msgModel.totalReturnQty;
        else if (msgModel.totalSaleQty != 0 && msgModel.totalReturnQty == 0)
            qty = "" + msgModel.totalSaleQty;
        else if (msgModel.totalSaleQty == 0 && msgModel.totalReturnQty != 0)
            qty = "" + msgModel.totalReturnQty;

        helper.setText(R.id.tv_qty_kuan, qty);
        //totalAmount
        helper.setText(R.id.tv_amount_kuan, CurrencyUtil.getAmountFormat(msgModel.totalAmount));
        // theOnlySpec is filled only for single-SKU goods, so goods with several SKUs show just
        // the i_id.
        helper.setText(R.id.tv_i_id, item.i_id + "  " + msgModel.theOnlySpec);
        helper.setText(R.id.tv_price, msgModel.price);
        CrossSkusBaseView crossSkusBaseView = (CrossSkusBaseView) helper.getView(R.id.cross_view);
        crossSkusBaseView.setColorSkusModels(item.color_skus);
        crossSkusBaseView.setOnSkuClickListener(onSkuItemClickListener);
        // The SKU grid is shown only when the goods has more than one SKU; a single SKU is already
        // summarised on the row itself.
        helper.setVisible(R.id.cross_view, !msgModel.hasOnlyOneSku);

        // These child clicks are delivered to the adapter's item-child-click listener, which tells
        // them apart by view id.
        helper.addOnClickListener(R.id.content);
        helper.addOnClickListener(R.id.btn_del);
        helper.addOnClickListener(R.id.btn_remark);//备注
        helper.addOnClickListener(R.id.tv_qty_kuan);//数量

        helper.addOnClickListener(R.id.layout_price_kuan);
        // For REQUISITION orders the quick price-adjust area and the amount are made INVISIBLE,
        // keeping their layout space; for other order types they are VISIBLE.
        ViewEKt.setNewVisibility(helper.getView(R.id.layout_price_kuan), BillingDataManager.getInstance().orderType == OrderType.REQUISITION ? View.INVISIBLE : View.VISIBLE);//快捷调价
        ViewEKt.setNewVisibility(helper.getView(R.id.tv_amount_kuan), BillingDataManager.getInstance().orderType == OrderType.REQUISITION ? View.INVISIBLE : View.VISIBLE);

        // The quantity view carries the sole SKU as its tag only for single-SKU goods, so a click
        // handler can read it from there; otherwise the tag is null.
        helper.setTag(R.id.tv_qty_kuan, msgModel.hasOnlyOneSku ? msgModel.firstSku : null);

        // Red marks a single-SKU sale quantity above stock; for example, stock "3" and quantity
        // "5" give -2. Return-only rows have a negative qty and are excluded by the qty > 0 test.
        if (StringUtil.toInt(msgModel.stock) - StringUtil.toInt(qty) < 0 && StringUtil.toInt(qty) > 0 && msgModel.hasOnlyOneSku) {
            helper.setTextColor(R.id.tv_qty_kuan, Color.parseColor("#F95757"));
        } else {
            helper.setTextColor(R.id.tv_qty_kuan, Color.parseColor("#262A2E"));
        }

        helper.setVisible(R.id.btn_remark, BillingDataManager.getInstance().isSkusSort);

    }

    /**
     * With null or empty color_skus, the result keeps its defaults: totalAmount "0", an empty
     * spec, null price and pic, and hasOnlyOneSku false.
     */
    private MsgModel getMsgModel(ArrayList<ColorSkusModel> color_skus) {
        MsgModel msgModel = new MsgModel();
        if (color_skus != null && color_skus.size() > 0) {
            // The goods counts as single-SKU only when there is exactly one colour group and it
            // holds exactly one SKU.
            if (color_skus.size() == 1 && color_skus.get(0).skus != null && color_skus.get(0).skus.size() == 1) {
                msgModel.hasOnlyOneSku = true;
                msgModel.theOnlySpec = color_skus.get(0).skus.get(0).properties_value;
                msgModel.stock = color_skus.get(0).skus.get(0).stock_qty;
            }
            if (color_skus.get(0).skus != null && color_skus.get(0).skus.size() > 0) {
                msgModel.firstSku = color_skus.get(0).skus.get(0);
                msgModel.pic = color_skus.get(0).skus.get(0).pic;
                // The price range is seeded from the first SKU of the first group whatever its
                // quantity. Later SKUs widen it only when their checked_qty is nonzero. Purchase
                // orders use cost_price and every other type uses sale_price.
                msgModel.maxPrice = StringUtil.toFloat(BillingDataManager.getInstance().orderType == OrderType.PURCHASE_ORDER ? msgModel.firstSku.cost_price : msgModel.firstSku.sale_price);
                msgModel.minPrice = StringUtil.toFloat(BillingDataManager.getInstance().orderType == OrderType.PURCHASE_ORDER ? msgModel.firstSku.cost_price : msgModel.firstSku.sale_price);
            }
            for (ColorSkusModel colorSkusModel : color_skus) {
                if (colorSkusModel.skus != null && colorSkusModel.skus.size() > 0) {
                    for (SkuCheckModel skuCheckModel : colorSkusModel.skus) {
                        // Once pic is non-empty it is never replaced, so the first SKU with a
                        // picture wins.
                        if (StringUtil.isEmpty(msgModel.pic))
                            msgModel.pic = skuCheckModel.pic;
                        float per_price = StringUtil.toFloat(BillingDataManager.getInstance().orderType == OrderType.PURCHASE_ORDER ? skuCheckModel.cost_price : skuCheckModel.sale_price);

                        if (msgModel.maxPrice < per_price && skuCheckModel.checked_qty != 0) {
                            msgModel.maxPrice = per_price;
                        }
                        if (msgModel.minPrice > per_price && skuCheckModel.checked_qty != 0) {
                            msgModel.minPrice = per_price;
                        }

                        if (!msgModel.hasOnlyOneSku) {
                            msgModel.totalQty += Math.abs(skuCheckModel.checked_qty);
                        } else {
                            msgModel.totalQty += skuCheckModel.checked_qty;
                        }
                        // Zero and negative quantities go into totalReturnQty, so that total is
                        // zero or negative.
                        if (skuCheckModel.checked_qty > 0) {
                            msgModel.totalSaleQty += skuCheckModel.checked_qty;
                        } else {
                            msgModel.totalReturnQty += skuCheckModel.checked_qty;
                        }
                        // The line total is checked_qty times sale_price for sale orders and times
                        // cost_price for every other type, summed as decimal strings.
                        String perTotal = CurrencyUtil.multiplyBigDecimal("" + skuCheckModel.checked_qty, (BillingDataManager.getInstance().orderType == OrderType.SALE_ORDER ? skuCheckModel.sale_price : skuCheckModel.cost_price));
                        msgModel.totalAmount = CurrencyUtil.addBigDecimal(msgModel.totalAmount, perTotal);
                    }
                }
            }

            // When the relevant price is hidden for this order type, both the price and the amount
            // become "***" instead of numbers.
            if ((BillingDataManager.getInstance().orderType == OrderType.PURCHASE_ORDER && !BillingDataManager.getInstance().showCostPrice)
                    || (BillingDataManager.getInstance().orderType != OrderType.PURCHASE_ORDER && !BillingDataManager.getInstance().showSalePrice)) {
                msgModel.price = "***";
                msgModel.totalAmount = "***";
            } else {
                msgModel.totalAmount = CurrencyUtil.div(msgModel.totalAmount, "1", 2);
                // Equal bounds show one price; otherwise the two formatted values are joined by a
                // hyphen, for example min 8 and max 12.5.
                if (msgModel.minPrice == msgModel.maxPrice) {
                    msgModel.price = CurrencyUtil.getAmountFormat("" + msgModel.maxPrice);
                } else {
                    msgModel.price = CurrencyUtil.getAmountFormat("" + msgModel.minPrice) + "-" + CurrencyUtil.getAmountFormat("" + msgModel.maxPrice);
                }
            }

        }
        return msgModel;
    }

    public void setOnSkuItemClickListener(OnCommitListener listener) {
        this.onSkuItemClickListener = listener;
    }

    /**
     * Per-row summary that is rebuilt on every bind and never cached between rows.
     */
    private class MsgModel {
        private float maxPrice;
        private float minPrice;
        public String pic;
        public String price;
        public int totalQty;
        public int totalSaleQty;
        public int totalReturnQty;
        /**
         * Starts at "0" so the first addition has a numeric base and goods without SKUs report
         * zero.
         */
        public String totalAmount = "0";
        public boolean hasOnlyOneSku = false;
        public String theOnlySpec = "";
        public SkuCheckModel firstSku;
        public String stock;
    }
}
