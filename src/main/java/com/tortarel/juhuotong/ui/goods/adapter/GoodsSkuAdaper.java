/*
 * Binds each SKU row of a goods-editing list to three fields: sale price, cost price and stock.
 * User edits are written back to the bound SkuModel. The holder listens to text changes in all
 * three fields. bindView tags each field with the current item, so onTextChanged knows which model
 * to update. isMainAccount is read once per adapter and sets whether the fields are enabled when a
 * holder is created. Stock permission and packActivated are set by the caller and read at bind
 * time, so changing them affects only rows bound afterwards.
 */
package com.tortarel.juhuotong.ui.goods.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.tortarel.JustErp.lib.logic.BaseActivity;
import com.tortarel.JustErp.lib.logic.util.ViewUtil;
import com.tortarel.JustErp.lib.style.view.MEditText;
import com.tortarel.juhuotong.R;
import com.tortarel.juhuotong.model.sku.SkuModel;
import com.tortarel.juhuotong.ui.BillingDataManager;

// "编辑商品中，sku规格的适配器"
public class GoodsSkuAdaper extends BaseQuickAdapter<SkuModel, GoodsSkuAdaper.ViewHolder> {
    /**
     * Only the layout is passed on to the base adapter. The context is kept for the toasts on a
     * locked stock field, and is cast to BaseActivity there, so the caller must pass a
     * BaseActivity.
     */
    public GoodsSkuAdaper(Context context) {
        super(R.layout.item_addgoods_price);
        this.context = context;
    }

    Context context;

    //修改库存权限
    private boolean hasUpdateStockPersmision;

    /**
     * Only the value 0 locks the stock field. Any other value, including the default -1, leaves
     * stock editable when the permission is granted.
     */
    private int packActivated = -1;
    //是否为主仓账号
    private boolean isMainAccount;

    {
        // This instance initializer runs before the constructor body and reads the account type
        // once. Holders created by this adapter keep that enabled state even if the account
        // changes later.
        isMainAccount = BillingDataManager.getInstance().isMainWarehouseAccout();
    }

    public void setHasUpdateStockPersmision(boolean hasUpdateStockPersmision) {
        this.hasUpdateStockPersmision = hasUpdateStockPersmision;
    }

    public void setPackActivated(int packActivated) {
        this.packActivated = packActivated;
    }

    @Override
    protected void convert(ViewHolder holder, SkuModel item) {
        holder.bindView(item);
    }

    public class ViewHolder extends BaseViewHolder implements MEditText.OnTextChangedListener {
        public TextView tvSpecItem;
        public MEditText edSalePriceItem, edCostPriceItem, edStockItem;
        public View contentLayout;

        public ViewHolder(View view) {
            super(view);
            tvSpecItem = (TextView) view.findViewById(R.id.tv_spec_item);

            edSalePriceItem = (MEditText) view.findViewById(R.id.ed_sale_price_item);
            edCostPriceItem = (MEditText) view.findViewById(R.id.ed_cost_price_item);
            edStockItem = (MEditText) view.findViewById(R.id.ed_stock_item);

            // Enabled state is set once per holder and bindView never touches it again. A recycled
            // holder keeps the account-based state it was created with.
            edSalePriceItem.setEnabled(isMainAccount);
            edCostPriceItem.setEnabled(isMainAccount);
            edStockItem.setEnabled(isMainAccount);

            contentLayout = view.findViewById(R.id.layout_content_item);

            edSalePriceItem.setOnTextChangedListener(this);
            edCostPriceItem.setOnTextChangedListener(this);
            edStockItem.setOnTextChangedListener(this);

            //是否隐藏进价信息
            edCostPriceItem.setVisibility(BillingDataManager.getInstance().showCostPrice ? View.VISIBLE : View.GONE);
        }

        /**
         * Called from convert on every bind, including for recycled holders. That is why both
         * stock branches set every stock property explicitly: a recycled holder may still show the
         * opposite state.
         */
        public void bindView(SkuModel item) {
            // Tags are set before setText, so a callback raised by setText in a focused field
            // writes to the item now bound, not to the one the holder showed before.
            edSalePriceItem.setTag(item);
            edCostPriceItem.setTag(item);
            edStockItem.setTag(item);

            tvSpecItem.setText(item.properties_value);
            edSalePriceItem.setText(item.sale_price);
            edCostPriceItem.setText(item.cost_price);
            edStockItem.setText(item.qty);

            // Subtracting the header count turns the adapter position into a data index. For
            // example, with three items and no header, position 2 gives 2 == 3 - 1, so that row
            // gets the ViewUtil.setRadius background while the others get plain white.
            if (getAdapterPosition() - getHeaderLayoutCount() == getData().size() - 1) {
                ViewUtil.setRadius(mContext,
                        contentLayout,
                        Color.parseColor("#ffffff"),
                        0,
                        8,
                        0,
                        8);
            } else {
                contentLayout.setBackgroundColor(Color.parseColor("#ffffff"));
            }
            // Stock is editable only if the user has permission and packActivated is not 0.
            // Without permission, the field is locked and the toast says the user cannot modify
            // stock. With permission but packActivated 0, it is locked and the toast says
            // fine-grained stock cannot be saved.
            if (hasUpdateStockPersmision && packActivated != 0) {
                edStockItem.setFocusable(true);
                edStockItem.setFocusableInTouchMode(true);
                edStockItem.setAlpha(1.0f);
                edStockItem.setCursorVisible(true);
                // Clears any toast listener left by an earlier locked bind of this recycled
                // holder.
                edStockItem.setOnClickListener(null);
            } else {
                edStockItem.setFocusable(false);
                edStockItem.setFocusableInTouchMode(false);
                edStockItem.setAlpha(0.4f);
                edStockItem.setCursorVisible(false);
                // Because the field is not focusable, a tap reaches this click listener instead of
                // opening the keyboard, and the user sees why editing is refused.
                edStockItem.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (!hasUpdateStockPersmision) {
                            ((BaseActivity) context).showToast("您没有权限修改库存");
                        } else {
                            ((BaseActivity) context).showToast("精细库存不能保存");
                        }
                    }
                });
            }
        }

        @Override
        public void onTextChanged(EditText editText, String oldValue, String newValue) {
            // Only user edits in the focused field reach the model. Text set programmatically in
            // bindView is ignored, or in a focused field only written back to the item it came from.
            if (!editText.isFocused()) {
                return;
            }
            // The view id picks the model field and the tag picks the model. Text is stored as
            // typed, unparsed, so an empty field stores an empty string.
            int viewId = editText.getId();
            SkuModel skuModel = (SkuModel) editText.getTag();
            if (viewId == R.id.ed_sale_price_item) {
                skuModel.sale_price = editText.getText().toString();
            } else if (viewId == R.id.ed_cost_price_item) {
                skuModel.cost_price = editText.getText().toString();
            } else if (viewId == R.id.ed_stock_item) {
                skuModel.qty = editText.getText().toString();
            }
        }
    }
}
