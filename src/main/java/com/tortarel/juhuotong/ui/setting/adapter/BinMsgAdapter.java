/*
 * Shows one SkuCheckModel per row with its image, ids, spec, stock and current bin, plus an input
 * for a new bin and a commit button. A per-row TextWatcher keeps the button label in step with the
 * input and the isSkuListModuel flag. An editor-action listener forwards enter or scanner keys to
 * the outer OnEditKeyEnterListener. The hosting context must be a BaseActivity, since both the
 * image loading and the key check cast mContext to it.
 */
package com.tortarel.juhuotong.ui.setting.adapter;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.tortarel.JustErp.lib.logic.BaseActivity;
import com.tortarel.JustErp.lib.utils.StringUtil;
import com.tortarel.juhuotong.R;
import com.tortarel.juhuotong.model.sku.SkuCheckModel;

public class  BinMsgAdapter extends BaseQuickAdapter<SkuCheckModel, BaseViewHolder> {

    public BinMsgAdapter() {
        super(R.layout.item_bin_goods);
    }

    /**
     * Read on every bind and on every text change; when true, an empty input turns the button into
     * 解绑, otherwise it reads 确认.
     */
    private boolean isSkuListModuel = false;

    public boolean isSkuListModuel() {
        return isSkuListModuel;
    }

    public void setIsSkuListModuel(boolean isSkuListModuel) {
        this.isSkuListModuel = isSkuListModuel;
    }
    @Override
    protected void convert(BaseViewHolder helper, SkuCheckModel item) {


        ((BaseActivity) mContext).gotoShowRoundImgActUrl(item.pic, (ImageView) helper.getView(R.id.iv_goods), 3);

        helper.setText(R.id.tv_i_id, item.i_id);
        helper.setText(R.id.tv_sku, item.sku_id);
        helper.setText(R.id.tv_spec, item.properties_value);
        helper.setText(R.id.tv_stock_actual, "库存:" + item.stock_actualqty);
        helper.setText(R.id.tv_bin, StringUtil.isEmpty(item.bin) ? "" : item.bin.toUpperCase());

        // Clears leftover input from a recycled row, so the input always starts empty for the new
        // item.
        helper.setText(R.id.ed_bin, "");
        helper.addOnClickListener(R.id.btn_commit);

        final EditText binEdit = helper.getView(R.id.ed_bin);
        //绑定model
        binEdit.setTag(item);
        // The input was just cleared, so this picks 解绑 whenever isSkuListModuel is true and 确认
        // otherwise.
        helper.setText(R.id.btn_commit, isSkuListModuel && binEdit.getText().toString().length() == 0 ? "解绑" : "确认");
        // The previous watcher is kept under the keyed tag R.id.ed_bin, separate from the plain
        // tag holding the model; removing it first stops a recycled input from stacking watchers
        // bound to earlier rows.
        Object oldWatcher = binEdit.getTag(R.id.ed_bin);
        if (oldWatcher instanceof TextWatcher) {
            binEdit.removeTextChangedListener((TextWatcher) oldWatcher);
        }
        TextWatcher binWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (isSkuListModuel && binEdit.getText().toString().length() == 0) {
                    helper.setText(R.id.btn_commit, "解绑");
                } else {
                    helper.setText(R.id.btn_commit, "确认");
                }
            }
        };
        binEdit.addTextChangedListener(binWatcher);
        binEdit.setTag(R.id.ed_bin, binWatcher);

        //单据扫描枪码事件
        binEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (((BaseActivity) mContext).isKeyEnter(actionId, event)) {
                    if (onEditKeyEnterListener != null) {
                        onEditKeyEnterListener.onEditKeyEnter(binEdit);
                    }
                }
                // Returning false lets the default editor action still run after the listener.
                return false;
            }
        });
    }


    public interface OnEditKeyEnterListener {
        void onEditKeyEnter(EditText editText);
    }

    OnEditKeyEnterListener onEditKeyEnterListener;

    public void setOnEditKeyEnterListener(OnEditKeyEnterListener onEditKeyEnterListener) {
        this.onEditKeyEnterListener = onEditKeyEnterListener;
    }

}
