/*
 * Binds an expandable product list used while building a sale or return document. Type 0 group
 * rows show a product with its picture, code, expand arrow and the totals of sold and returned
 * quantities. Type 1 child rows show one SKU with its price, a checkbox, add and delete buttons
 * and a quantity editor. billType decides whether child rows show sale or return state. When a
 * text-change listener has been set, it is attached to each child's quantity editor.
 */
package com.tortarel.juhuotong.ui.home.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;

import com.chad.library.adapter.base.BaseMultiItemQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.chad.library.adapter.base.entity.MultiItemEntity;
import com.tortarel.JustErp.lib.logic.BaseActivity;
import com.tortarel.JustErp.lib.logic.util.CurrencyUtil;
import com.tortarel.JustErp.lib.style.view.MEditText;
import com.tortarel.JustErp.lib.utils.StringUtil;
import com.tortarel.juhuotong.R;
import com.tortarel.juhuotong.model.BillType;
import com.tortarel.juhuotong.model.ChildItem;
import com.tortarel.juhuotong.model.GroupItem;
import com.tortarel.juhuotong.model.OrderType;
import com.tortarel.juhuotong.model.sku.ProductModel;
import com.tortarel.juhuotong.model.sku.SkuCheckModel;
import com.tortarel.juhuotong.ui.BillingDataManager;

public class NhkdGoodsAdapter extends BaseMultiItemQuickAdapter<MultiItemEntity, BaseViewHolder>  {
    public static final int TYPE_LEVEL_0 = 0;
    public static final int TYPE_LEVEL_1 = 1;
    /**
     * Set through setTextChangedListener; while null, child quantity editors get no listener and
     * no row tag.
     */
    public MEditText.OnTextChangedListener textChangedListener;

    /**
     * Chooses between sale and return state in child rows; defaults to SALE.
     */
    private BillType billType = BillType.SALE;

    public NhkdGoodsAdapter(Context context) {
        super(null);
        addItemType(TYPE_LEVEL_0, R.layout.item_product_pfkd_list_ht2, BaseViewHolder.class);
        addItemType(TYPE_LEVEL_1, R.layout.item_child_goods_ht, BaseViewHolder.class);
    }

    public void setBillType(BillType billType) {
        this.billType = billType;
    }

    @Override
    protected void convert(BaseViewHolder holder, MultiItemEntity item) {
        // Dispatches on view type, so group items must be GroupItem and child items ChildItem, or
        // the casts fail.
        switch (holder.getItemViewType()) {
            case TYPE_LEVEL_0:
                bindGroupData(holder, (GroupItem) item);
                break;
            case TYPE_LEVEL_1:
                bindChildData(holder, (ChildItem) item);
                break;
            default:
                break;
        }
    }


    private void bindGroupData(final BaseViewHolder holder, GroupItem item) {
        ImageView iv_pic = (ImageView) holder.getView(R.id.iv_pic);
        final ProductModel productModel = (ProductModel) item.getData();
        ((BaseActivity) mContext).gotoShowRoundImgActUrl(productModel.pic, iv_pic, 8);
        holder.setText(R.id.tv_name, productModel.name);
        holder.getView(R.id.iv_arrow).setVisibility(View.VISIBLE);
        // The arrow points down when collapsed and is turned 180 degrees when the group is
        // expanded.
        if (item.isExpanded()) {
            holder.getView(R.id.iv_arrow).setRotation(180);
        } else {
            holder.getView(R.id.iv_arrow).setRotation(0);
        }
        // Shows both totals at once whatever billType is, for example "售：3   退：1".
        holder.setText(R.id.tv_count_selected, "售：" + item.checkQty + "   退：" + item.checkReturnQty);
        holder.setVisible(R.id.tv_count_selected, true);

        holder.setText(R.id.tv_des, productModel.i_id);
        holder.addOnClickListener(R.id.layout_content);


    }

    private void bindChildData(BaseViewHolder holder, ChildItem item) {
        SkuCheckModel child = (SkuCheckModel) item.getData();
        final CheckBox checkBox = (CheckBox) holder.getView(R.id.mybox);
        checkBox.setCompoundDrawables(null, null, null, null);
        // The sale price is passed through CurrencyUtil.div with divisor "1" and scale 2 to get
        // the price text.
        String pricetxt = "   ¥" + CurrencyUtil.div(child.sale_price, "1", 2);

        // Purchase orders show the cost price instead, or "***" when cost prices may not be shown.
        if (BillingDataManager.getInstance().orderType == OrderType.PURCHASE_ORDER) {
            if (BillingDataManager.getInstance().showCostPrice) {
                pricetxt = "   ¥" + CurrencyUtil.div(child.cost_price, "1", 2);
            } else {
                pricetxt = "  " + "***";
            }
        }


        checkBox.setText(child.properties_value + pricetxt);
        // Colors the price part of the checkbox text so it stands apart from the spec text.
        StringUtil.setSignedTxtSpan(checkBox, 0, Color.parseColor("#FC8629"), 0, pricetxt);
        // Each button carries the SKU as its plain tag and the quantity editor under the ed_qty
        // key, so the shared click handler can find both the SKU and the field to update.
        holder.setTag(R.id.btn_add, child);
        holder.setTag(R.id.btn_del, child);
        holder.setTag(R.id.btn_add, R.id.ed_qty, holder.getView(R.id.edit_qty));
        holder.setTag(R.id.btn_del, R.id.ed_qty, holder.getView(R.id.edit_qty));
        holder.addOnClickListener(R.id.btn_add);
        holder.addOnClickListener(R.id.btn_del);
        // Only SALE and RETURN set the checkbox and quantity; for any other bill type they keep
        // what the recycled view last showed.
        switch (billType) {
            case SALE:
                checkBox.setChecked(item.isChecked);
                holder.setText(R.id.edit_qty, "" + child.checked_qty);
                break;
            case RETURN:
                checkBox.setChecked(item.isReturnChecked);
                holder.setText(R.id.edit_qty, "" + child.checked_return_qty);
                break;
        }

        if (textChangedListener != null) {
            ((MEditText) holder.getView(R.id.edit_qty)).setOnTextChangedListener(textChangedListener);
            // Tagging the editor with its ChildItem lets the shared listener tell which row's
            // quantity changed.
            holder.setTag(R.id.edit_qty, item);
        }

        holder.setText(R.id.tv_bin, child.bin);
    }


    /**
     * Set this before the list is bound; rows that are already bound don't get the new listener
     * until they are bound again.
     */
    public void setTextChangedListener(MEditText.OnTextChangedListener textChangedListener) {
        this.textChangedListener = textChangedListener;
    }
}
