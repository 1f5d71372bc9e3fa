/*
 * Renders the billing list from GroupItem rows of three view types. Type 0 is a goods header that
 * totals all of its colour and size SKUs. Type 1 is a colour row whose sizes are laid out in a
 * nested one-row grid. Type 2 is a linked order card. Every choice of which prices, totals and
 * markers appear reads the shared BillingDataManager singleton (order type, show flags, role), so
 * rows show new settings only when they are rebound. Price, amount, delete and receiver views are
 * registered as child click targets for the host. Touches on colour grids go to the listener given
 * through setChildOnTouchListener.
 */
package com.tortarel.juhuotong.ui.home.adapter;

import android.annotation.SuppressLint;
import android.graphics.Color;
import android.graphics.Paint;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseMultiItemQuickAdapter;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.tortarel.JustErp.lib.logic.BaseActivity;
import com.tortarel.JustErp.lib.logic.util.CurrencyUtil;
import com.tortarel.JustErp.lib.utils.StringUtil;
import com.tortarel.juhuotong.R;
import com.tortarel.juhuotong.model.BillType;
import com.tortarel.juhuotong.model.GroupItem;
import com.tortarel.juhuotong.model.LOrderModel;
import com.tortarel.juhuotong.model.OrderType;
import com.tortarel.juhuotong.model.Type;
import com.tortarel.juhuotong.model.sku.ColorSkusModel;
import com.tortarel.juhuotong.model.sku.GoodsModel;
import com.tortarel.juhuotong.model.sku.SkuCheckModel;
import com.tortarel.juhuotong.ui.BillingDataManager;
import com.tortarel.juhuotong.util.UpdateOrderUtil;

import java.util.ArrayList;

public class BillingNewAdapter extends BaseMultiItemQuickAdapter<GroupItem, BaseViewHolder> {

    public BillingNewAdapter() {
        super(null);
        // The item type numbers here are the values convert switches on. Type 2 reuses the
        // check-goods layout for order cards.
        addItemType(0, R.layout.item_billing_new_0);
        addItemType(1, R.layout.item_billing_new_1);
        addItemType(2, R.layout.item_check_goods);
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    protected void convert(BaseViewHolder baseViewHolder, GroupItem item) {
        switch (item.getItemType()) {
            case 0:
                GoodsModel goods = (GoodsModel) item.getData();
                baseViewHolder.setText(R.id.tv_i_id, goods.i_id);
                // The spacer shows only from adapter position 2 onward, so the first two positions
                // get no top gap.
                baseViewHolder.setVisible(R.id.view_room, baseViewHolder.getAdapterPosition() > 1);

                // The totals span every colour and size. amount sums price × checked_qty. qty sums
                // absolute quantities, so a return line still adds to the count. base_price keeps
                // the largest base price. Example: a SKU at 10 with qty 2 and a SKU at 10 with qty
                // -1 give amount 10 and qty 3.
                int qty = 0;
                String amount = "0";
                String base_price = "0";
                for (ColorSkusModel colorSkusModel : goods.color_skus) {
                    for (SkuCheckModel sku : colorSkusModel.skus) {
                        // Purchase orders price by cost_price and every other order type by
                        // sale_price. The sum is kept as a string through the CurrencyUtil
                        // BigDecimal helpers.
                        amount = CurrencyUtil.addBigDecimal(
                                CurrencyUtil.multiplyBigDecimal((BillingDataManager.getInstance().orderType == OrderType.PURCHASE_ORDER ? sku.cost_price : sku.sale_price), sku.checked_qty + ""), amount);
                        qty += Math.abs(sku.checked_qty);
                        // The comparison parses both sides as floats, but the original string is
                        // kept so it can be formatted later.
                        if (StringUtil.toFloat(sku.base_price) > StringUtil.toFloat(base_price)) {
                            base_price = sku.base_price;
                        }
                    }
                }

                String unitText = "件  ";

                // Requisitions hide the price and amount views below, so the subtotal label is
                // left off for them.
                if (BillingDataManager.getInstance().orderType != OrderType.REQUISITION)
                    unitText += "小计：";
                // For example, qty 12 gives the prefix, then "12" in bold red, then the unit text
                // in grey.
                SpannableStringBuilder ssb = getSpannableStringBuilder("共", qty + "", unitText);
                baseViewHolder.setText(R.id.tv_qty, ssb);

                // Base price is shown only on sale orders with showBasePrice on. Requisitions also
                // hide the price and amount.
                baseViewHolder.setVisible(R.id.tv_base_price, BillingDataManager.getInstance().showBasePrice && BillingDataManager.getInstance().orderType == OrderType.SALE_ORDER);
                baseViewHolder.setVisible(R.id.tv_sale_price, BillingDataManager.getInstance().orderType != OrderType.REQUISITION);
                baseViewHolder.setVisible(R.id.tv_amount, BillingDataManager.getInstance().orderType != OrderType.REQUISITION);
                // Purchase orders with cost hidden mask the amount as "***". In that branch the
                // base price text is not set.
                if (BillingDataManager.getInstance().orderType == OrderType.PURCHASE_ORDER && !BillingDataManager.getInstance().showCostPrice) {
                    baseViewHolder.setText(R.id.tv_amount, "***");
                } else {
                    baseViewHolder.setText(R.id.tv_amount, CurrencyUtil.getCurrencyFormat(amount));
                    if (BillingDataManager.getInstance().showBasePrice) {
                        baseViewHolder.setText(R.id.tv_base_price, CurrencyUtil.getCurrencyFormat(base_price));
                        TextView textView = baseViewHolder.getView(R.id.tv_base_price);
                        textView.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
                    }
                }
                baseViewHolder.addOnClickListener(R.id.tv_amount);

                // Image, name and code come from the first SKU of the first colour, so both lists
                // must be non-empty. A missing picture is searched for only within that first
                // colour's SKUs, taking the first non-empty one.
                SkuCheckModel firstSku = goods.color_skus.get(0).skus.get(0);
                String pic = firstSku.pic;
                if (StringUtil.isEmpty(pic)) {
                    for (SkuCheckModel skuCheckModel : goods.color_skus.get(0).skus) {
                        if (!StringUtil.isEmpty(skuCheckModel.pic)) {
                            pic = skuCheckModel.pic;
                            break;
                        }
                    }
                }
                ((BaseActivity) mContext).gotoShowRoundImgActUrl(pic, baseViewHolder.getView(R.id.iv_goods), 3);
                baseViewHolder.setText(R.id.tv_goods_name, firstSku.name);
                baseViewHolder.setText(R.id.tv_i_id2, firstSku.i_id);

                // getMaxPrice may return the mask "***", which must not be passed to currency
                // formatting.
                String price = getMaxPrice(goods.color_skus);
                if (!price.equals("***"))
                    price = CurrencyUtil.getCurrencyFormat(price);
                baseViewHolder.setText(R.id.tv_sale_price, price);
                baseViewHolder.addOnClickListener(R.id.tv_sale_price);

                // The size tip appears when any SKU has a size. Its grid gets one column per SKU
                // of the first colour, so the labels form a single row.
                boolean showTip = hasSize(goods.color_skus);
                baseViewHolder.setVisible(R.id.layout_spec_tip, showTip);
                if (showTip) {
                    RecyclerView recyclerView = baseViewHolder.getView(R.id.recyclerView_top);
                    recyclerView.setLayoutManager(new GridLayoutManager(mContext, goods.color_skus.get(0).skus.size()));
                    // A new tip-mode adapter is created and bound on every bind of this row.
                    SizeSkuAdapter sizeSkuAdapter = new SizeSkuAdapter(true);
                    sizeSkuAdapter.bindToRecyclerView(recyclerView);
                    sizeSkuAdapter.setNewData(goods.color_skus.get(0).skus);
                }
                // When either condition holds, the supplier name is taken from the first SKU of
                // the first colour.
                if (BillingDataManager.getInstance().showSupplier
                        || BillingDataManager.getInstance().isManagerRole())
                    baseViewHolder.setText(R.id.tv_supplier, goods.color_skus.get(0).skus.get(0).supplier_name);
                break;
            case 1:

                ColorSkusModel colorSkusModel = (ColorSkusModel) item.getData();
                baseViewHolder.setText(R.id.tv_color, colorSkusModel.color);
                // One SKU decides the colour of the whole row: red when the first SKU's billType
                // is SALE, green otherwise.
                baseViewHolder.setTextColor(R.id.tv_color, Color.parseColor(colorSkusModel.skus.get(0).billType != BillType.SALE ? "#04C56A" : "#D9353C"));
                // Binding writes to the model here, resetting the colour-level checked_qty to 0
                // each time the row is drawn.
                colorSkusModel.checked_qty = 0;
                RecyclerView skusRecyclerView = baseViewHolder.getView(R.id.recyclerView_item);
                // One column per SKU keeps all sizes of this colour on one row.
                skusRecyclerView.setLayoutManager(new GridLayoutManager(mContext, colorSkusModel.skus.size()));

                SizeSkuAdapter sizeSkuAdapter = new SizeSkuAdapter();
                sizeSkuAdapter.bindToRecyclerView(skusRecyclerView);
                sizeSkuAdapter.setNewData(colorSkusModel.skus);
                // A touch listener receives only the view, so the row's adapter position is stored
                // on the grid as its tag.
                baseViewHolder.setTag(R.id.recyclerView_item, baseViewHolder.getAdapterPosition());
                baseViewHolder.getView(R.id.recyclerView_item).setOnTouchListener(onTouchListener);
                baseViewHolder.addOnClickListener(R.id.btn_del);
                baseViewHolder.addOnClickListener(R.id.btn_price);
                // The delete button shows only while the UpdateOrderUtil tip string is empty.
                baseViewHolder.setVisible(R.id.btn_del, StringUtil.isEmpty(UpdateOrderUtil.getUpdateOrderQtyTipString()));

                break;
            case 2:
                LOrderModel orderModel = (LOrderModel) item.getData();
                baseViewHolder.setText(R.id.tv_order, orderModel.io_id + "(" + orderModel.drp_co_name + ")");
                baseViewHolder.setText(R.id.tv_l_id, orderModel.l_id);
                baseViewHolder.setText(R.id.tv_io_date, orderModel.io_date);
                baseViewHolder.setText(R.id.tv_qty, orderModel.io_qty + "件");

                // The placeholder is used when there is no receiver_data. Otherwise the text is
                // the receiver name followed by the mobile in parentheses, or by a prompt to add
                // one when the mobile is empty.
                String name = "暂无手机号";
                if (orderModel.receiver_data != null) {
                    name = orderModel.receiver_data.receiver_name;
                    name += StringUtil.isEmpty(orderModel.receiver_data.receiver_mobile) ?
                            "(请点击添加手机号)" : "(" + orderModel.receiver_data.receiver_mobile + ")";
                }
                baseViewHolder.setText(R.id.tv_receiver, name);
                baseViewHolder.addOnClickListener(R.id.tv_receiver);
                baseViewHolder.addOnClickListener(R.id.btn_del);
                break;
        }

    }

    /**
     * This is stored in the shared field and attached to every colour grid at bind time. Rows
     * bound before the call get null.
     */
    public void setChildOnTouchListener(View.OnTouchListener onChildTouchListener) {
        this.onTouchListener = onChildTouchListener;
    }

    private View.OnTouchListener onTouchListener;


    /**
     * Builds "prefix + count + unit" with the count highlighted in bold red.
     */
    private SpannableStringBuilder getSpannableStringBuilder(String prefix, String count, String unit) {
        // The offsets come from the part lengths. For prefix length 1 and count "12": [0,1) is
        // grey, [1,3) is red and bold, and [3,end) is grey.
        int prefix_len = prefix.length();
        SpannableStringBuilder text = new SpannableStringBuilder(prefix + count + unit);
        text.setSpan(new ForegroundColorSpan(Color.parseColor("#999999")), 0, prefix_len, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        text.setSpan(new ForegroundColorSpan(Color.parseColor("#D9353C")), prefix.length(), prefix_len + count.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        text.setSpan(new StyleSpan(android.graphics.Typeface.BOLD), prefix.length(), prefix_len + count.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);//加粗
        text.setSpan(new ForegroundColorSpan(Color.parseColor("#999999")), prefix_len + count.length(), text.toString().length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        return text;
    }


    /**
     * Draws one size cell. The no-arg constructor makes quantity cells with showTip false. The
     * boolean constructor uses the tip layout and shows only the size label.
     */
    public class SizeSkuAdapter extends BaseQuickAdapter<SkuCheckModel, BaseViewHolder> {
        boolean showTip;

        public SizeSkuAdapter() {
            super(R.layout.item_search_sku_size_new2);
        }

        public SizeSkuAdapter(boolean showTip) {
            super(R.layout.item_search_sku_size_tipnew);
            this.showTip = showTip;
        }

        @Override
        protected void convert(BaseViewHolder baseViewHolder, SkuCheckModel item) {
            if (!showTip) {
                // Cells without a sku_id are dimmed to 0.2 alpha. Later checks also treat them as
                // not real SKUs.
                baseViewHolder.setAlpha(R.id.tv_qty_size, StringUtil.isEmpty(item.sku_id) ? 0.2f : 1f);
                baseViewHolder.setText(R.id.tv_qty_size, item.checked_qty + "");
                TextView tvQty = baseViewHolder.getView(R.id.tv_qty_size);
                // Text colour follows the sign of the quantity: zero grey, positive red, negative
                // green.
                if (item.checked_qty == 0)
                    tvQty.setTextColor(Color.parseColor("#999999"));
                else if (item.checked_qty > 0)
                    tvQty.setTextColor(Color.parseColor("#D9353C"));
                else
                    tvQty.setTextColor(Color.parseColor("#04C56A"));

                // Only sale orders get stock warnings. The cell turns translucent red when stock
                // is already negative, and translucent amber when stock is below the quantity
                // (e.g. stock 3, qty 5). Every other case resets to white so recycled cells lose
                // old colours.
                if (BillingDataManager.getInstance().orderType == OrderType.SALE_ORDER) {
                    if (item.checked_qty > 0 && StringUtil.toInt(item.stock_qty) < 0)//销售可用负库存
                        baseViewHolder.setBackgroundColor(R.id.layout_size, Color.parseColor("#66ff0000"));
                    else if (item.checked_qty > 0 && StringUtil.toInt(item.stock_qty) < item.checked_qty)//销售录补后变负库存
                        baseViewHolder.setBackgroundColor(R.id.layout_size, Color.parseColor("#99ffbd21"));
                    else
                        baseViewHolder.setBackgroundColor(R.id.layout_size, Color.parseColor("#ffffffff"));
                } else
                    baseViewHolder.setBackgroundColor(R.id.layout_size, Color.parseColor("#ffffffff"));

                // The loss flag shows only for supplier-type sale orders with cost visible on a
                // real SKU, when the sale price is below cost.
                if (BillingDataManager.getInstance().type == Type.SUPPLIER && BillingDataManager.getInstance().orderType == OrderType.SALE_ORDER) {
                    if (BillingDataManager.getInstance().showCostPrice && !StringUtil.isEmpty(item.sku_id)) {
                        baseViewHolder.setVisible(R.id.iv_flag, StringUtil.toFloat(item.sale_price) < StringUtil.toFloat(item.cost_price));
                    } else
                        baseViewHolder.setVisible(R.id.iv_flag, false);
                } else
                    baseViewHolder.setVisible(R.id.iv_flag, false);
                // On return lines the icon shows when the absolute quantity exceeds the absolute
                // can_return_qty. Example: can_return -2 and checked -3 give 2 - 3 < 0, so it
                // shows.
                baseViewHolder.setVisible(R.id.iv_super_return, item.billType == BillType.RETURN && !StringUtil.isEmpty(item.can_return_qty) && Math.abs(StringUtil.toInt(item.can_return_qty)) - Math.abs(item.checked_qty) < 0);

            } else {
                baseViewHolder.setText(R.id.tv_qty_size, item.size + "");
            }
        }
    }

    private String getMaxPrice(ArrayList<ColorSkusModel> colorSkusModels) {
        // When cost is hidden on purchase orders, the mask is returned before any scan.
        if (BillingDataManager.getInstance().orderType == OrderType.PURCHASE_ORDER && !BillingDataManager.getInstance().showCostPrice)
            return "***";
        // Sale orders take the highest sale_price. All other types, requisitions included, take
        // the highest cost_price. The scan starts at "0", so prices that are never above zero
        // leave "0".
        String price = "0";
        for (ColorSkusModel colorSkusModel : colorSkusModels) {
            for (SkuCheckModel sku : colorSkusModel.skus) {
                if (BillingDataManager.getInstance().orderType == OrderType.SALE_ORDER) {
                    if (StringUtil.toFloat(sku.sale_price) > StringUtil.toFloat(price))
                        price = sku.sale_price;
                } else {
                    if (StringUtil.toFloat(sku.cost_price) > StringUtil.toFloat(price))
                        price = sku.cost_price;
                }
            }
        }
        return price;
    }

    /**
     * check whether have size or not
     */
    private boolean hasSize(ArrayList<ColorSkusModel> colorSkusModels) {
        // Returns true at the first SKU with a non-empty size. No colours or no SKUs give false.
        for (ColorSkusModel colorSkusModel : colorSkusModels) {
            for (SkuCheckModel sku : colorSkusModel.skus) {
                if (!StringUtil.isEmpty(sku.size))
                    return true;
            }
        }
        return false;
    }
}
