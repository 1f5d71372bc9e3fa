/*
 * Shows each SKU as a row with a size or spec label, an editable quantity, an editable cost price
 * and the SKU id. The quantity and price fields are tagged with their SkuModel and driven by a
 * shared custom KeyBordView instead of the soft keyboard. The two focus listeners attach the one
 * shared MWatcher to whichever field gains focus and record it in curFocusEdit. MWatcher then
 * writes typed text back into the tagged model. setKeyBordView must be called before any row field
 * can take focus.
 */
package com.example.purchaselibrary.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.text.Editable;
import android.text.Selection;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.example.purchaselibrary.R;
import com.example.purchaselibrary.model.SkuModel;
import com.tortarel.JustErp.lib.logic.util.CurrencyUtil;
import com.tortarel.JustErp.lib.logic.util.ViewUtil;
import com.tortarel.JustErp.lib.style.view.numkeyboard.KeyBordView;
import com.tortarel.JustErp.lib.utils.StringUtil;

public class SkusAdapter extends BaseQuickAdapter<SkuModel, BaseViewHolder> {
    private boolean mHasSize = true;
    private boolean mShowAllSkus = true;

    public SkusAdapter() {
        super(R.layout.item_purchase_skus);
    }

    public void setHasSize(boolean hasSize) {
        this.mHasSize = hasSize;
    }

    public void setShowAllSkus(boolean showAllSkus) {
        this.mShowAllSkus = showAllSkus;
    }

    @Override
    protected void convert(BaseViewHolder holder, SkuModel item) {
        // item.size is shown only when mHasSize is true and mShowAllSkus is false. With both
        // defaults true, properties_value is shown.
        holder.setText(R.id.tv_size, mHasSize && !mShowAllSkus ? item.size : item.properties_value);
        // Tags carry the model so the owning screen's child-click handler can tell which SKU the
        // minus or add button belongs to.
        holder.setTag(R.id.tv_qty_color, item);
        holder.setText(R.id.tv_qty_color, item.qty + "");
        holder.addOnClickListener(R.id.btn_minus);
        holder.addOnClickListener(R.id.btn_add);
        holder.setTag(R.id.btn_minus, item);
        holder.setTag(R.id.btn_add, item);
        // The minus button is dimmed to 0.3 alpha when qty parses to 0, for example "0"; otherwise
        // it is fully opaque.
        holder.setAlpha(R.id.btn_minus, StringUtil.toInt(item.qty) == 0 ? 0.3f : 1f);
        final EditText editQty = (EditText) holder.getView(R.id.tv_qty_color);
        // The focus listeners and MWatcher read the SKU from this tag, so it is reset on every
        // bind as the row view is recycled for other items.
        editQty.setTag(item);
        // The listener is shared by every row, so a recycled view that already has one keeps a
        // correct listener and is skipped.
        if (editQty.getOnFocusChangeListener() == null)
            editQty.setOnFocusChangeListener(mQtyFoucsChangeListener);

        final EditText salePrice = (EditText) holder.getView(R.id.tv_sale_price);
        if (salePrice.getOnFocusChangeListener() == null) {
            salePrice.setOnFocusChangeListener(mPriceFoucsChangeListener);
            // The soft keyboard is suppressed only on the first setup of a price field, using the
            // Activity found by unwrapping mContext.
            ViewUtil.forbidSoft(salePrice, scanForActivity(mContext));
        }
        // The tag is set before setText so that the model is current for this bind.
        salePrice.setTag(item);
        holder.setText(R.id.tv_sale_price, CurrencyUtil.getPurchasePriceFormat(item.cost_price));
        holder.setText(R.id.tv_sku_id, item.sku_id);

    }

    /**
     * Walks ContextWrapper base contexts until an Activity is found. A null context, or a chain
     * with no Activity, returns null.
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

    private KeyBordView mKeyBordView;
    /**
     * The field whose focus listener last gained focus; MWatcher only writes when this is the
     * RecyclerView's focused view.
     */
    private EditText curFocusEdit;

    /**
     * On focus, binds the keyboard with a "." key and selects all of the price text so the first
     * keypress replaces it. On blur, the watcher is detached so later text changes on this field
     * do not reach a model.
     */
    View.OnFocusChangeListener mPriceFoucsChangeListener = new View.OnFocusChangeListener() {
        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            final EditText focusEdit = (EditText) v;
            if (hasFocus) {
                focusEdit.addTextChangedListener(mWatcher);
                curFocusEdit = focusEdit;
                mKeyBordView.bindEdit(focusEdit);
                mKeyBordView.setPointText(".");
                focusEdit.setSelection(0, focusEdit.getText().toString().length());
            } else {
                focusEdit.removeTextChangedListener(mWatcher);
            }
        }
    };

    /**
     * The quantity keyboard gets an empty point key, so no decimal can be entered. A field showing
     * "0" or "-0" is cleared on focus. Because the watcher is already attached, clearing it runs
     * afterTextChanged, which stores "0" and fires the quantity callback.
     */
    View.OnFocusChangeListener mQtyFoucsChangeListener = new View.OnFocusChangeListener() {
        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            final EditText focusEdit = (EditText) v;
            String text = focusEdit.getText().toString();
            SkuModel sku = (SkuModel) focusEdit.getTag();
            if (hasFocus) {
                focusEdit.addTextChangedListener(mWatcher);
                curFocusEdit = focusEdit;
                mKeyBordView.setPointText("");
                mKeyBordView.bindEdit(focusEdit);
                // Any exception from moving the cursor is ignored; the selection steps below still
                // run.
                try {
                    focusEdit.setSelection(text.length());
                } catch (Exception e) {
                }
                if (text.equals("0") || text.equals("-0")) {
                    focusEdit.setText("");
                } else {
                    try {
                        Selection.selectAll(focusEdit.getText());
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            } else {
                // On blur, an empty or "-" field is put back to "0" only while the model's qty
                // also parses to 0. The watcher is removed after this setText.
                if ((text.equals("") || text.equals("-")) && StringUtil.toInt(sku.qty) == 0)
                    focusEdit.setText("0");
                focusEdit.removeTextChangedListener(mWatcher);
            }
        }
    };

    /**
     * One watcher instance serves every row; it is added and removed by the focus listeners rather
     * than being kept on each field.
     */
    MWatcher mWatcher = new MWatcher();

    class MWatcher implements TextWatcher {

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {

            // Returns unless the RecyclerView's focused view is curFocusEdit, so text set on other
            // fields during binding is not written to any model.
            View curView = getRecyclerView().findFocus();
            if (curView == null || curFocusEdit == null) return;

            if (curFocusEdit != curView) return;

            String value = s.toString();
            // An emptied field is stored as "0", not as an empty string.
            if (StringUtil.isEmpty(value)) {
                value = "0";
            }

            SkuModel skuModel = (SkuModel) curFocusEdit.getTag();
            if (skuModel == null) return;

            // The field id picks the target. The quantity field writes qty and notifies the
            // listener, and any other tagged field writes cost_price.
            if (curFocusEdit.getId() == R.id.tv_qty_color) {
                // a selection means the text is only highlighted, not edited yet
                if (curFocusEdit.getSelectionEnd() > curFocusEdit.getSelectionStart()) return;
                // Quantity is kept as the raw typed string, for example "12".
                skuModel.qty = value;


                if (onQtyChangedListener != null)
                    onQtyChangedListener.onQtyChanged();

            } else skuModel.cost_price = value;
        }

    }

    /**
     * Must be set before any quantity or price field gains focus, because both focus listeners
     * call the keyboard directly.
     */
    public void setKeyBordView(KeyBordView mKeyBordView) {
        this.mKeyBordView = mKeyBordView;
    }

    OnQtyChangedListener onQtyChangedListener;

    public void setOnQtyChangedListener(OnQtyChangedListener onQtyChangedListener) {
        this.onQtyChangedListener = onQtyChangedListener;
    }

    /**
     * Called after every quantity written by MWatcher, including the "0" stored when a field is
     * cleared.
     */
    public interface OnQtyChangedListener {
        void onQtyChanged();
    }

}
