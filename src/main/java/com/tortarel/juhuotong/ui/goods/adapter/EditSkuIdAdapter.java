/*
 * Binds each SKU to an editable SKU id field and a scan button, and writes typed ids back to the
 * SkuModel. The focus listener attaches the shared watcher only to the field that gains focus and
 * removes it on focus loss. Text set during binds on other rows therefore does not reach the
 * model. The watcher writes only when the RecyclerView's focused view is the recorded field.
 */
package com.tortarel.juhuotong.ui.goods.adapter;

import android.text.Editable;
import android.view.View;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.tortarel.JustErp.lib.utils.FloatTextWatcher;
import com.tortarel.JustErp.lib.utils.StringUtil;
import com.tortarel.juhuotong.R;
import com.tortarel.juhuotong.model.sku.SkuModel;

public class EditSkuIdAdapter extends BaseQuickAdapter<SkuModel, BaseViewHolder>
{

    public EditSkuIdAdapter()
    {
        super(R.layout.item_edit_sku);
    }

    @Override
    protected void convert(BaseViewHolder helper, SkuModel item)
    {
        // The spec label is hidden when the list holds a single SKU.
        helper.setVisible(R.id.tv_spec, getData().size() > 1);
        helper.setText(R.id.tv_spec, item.properties_value);
        helper.setText(R.id.ed_sku_id, item.sku_id);

        EditText skuEdit = helper.getView(R.id.ed_sku_id);
        skuEdit.setTag(item);
        skuEdit.setOnFocusChangeListener(onFocusChangeListener);
        // Rows with a non-empty autoid are locked and dimmed to 0.6 alpha.
        skuEdit.setEnabled(StringUtil.isEmpty(item.autoid));
        helper.addOnClickListener(R.id.iv_scan);

        helper.setAlpha(R.id.layout_content, StringUtil.isEmpty(item.autoid) ? 1f : 0.6f);
    }

    EditText skuIdEdit;

    View.OnFocusChangeListener onFocusChangeListener = new View.OnFocusChangeListener()
    {
        @Override
        public void onFocusChange(View v, boolean hasFocus)
        {
            skuIdEdit = (EditText) v;
            if (hasFocus)
            {
                skuIdEdit.addTextChangedListener(textWatcher);
            }
            else
            {
                skuIdEdit.removeTextChangedListener(textWatcher);
            }
        }
    };

    FloatTextWatcher textWatcher = new FloatTextWatcher(64, 64)
    {
        @Override
        public void afterTextChanged(Editable s)
        {
            super.afterTextChanged(s);
            RecyclerView rv = getRecyclerView();
            if (rv != null)
            {
                View focusView = rv.findFocus();
                if (focusView != null && focusView == skuIdEdit)
                {
                    SkuModel item = (SkuModel) focusView.getTag();
                    // Stored trimmed, so "  A1 " becomes "A1"; the field's own text keeps the
                    // spaces.
                    item.sku_id = s.toString().trim();

                }
            }
        }
    };

}
