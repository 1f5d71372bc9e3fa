/*
 * Lists goods with code, supplier, stock and a rounded picture, plus a checkbox or a radio button
 * per row depending on the selection mode. The checked state comes from each item's isSelected.
 * Clicks on either control go to the adapter's child-click listener. lastSelectIndex is only
 * stored and returned for callers.
 */
package com.tortarel.juhuotong.ui.goods.adapter;

import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RadioButton;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.tortarel.JustErp.lib.logic.BaseActivity;
import com.tortarel.JustErp.lib.logic.util.ViewUtil;
import com.tortarel.juhuotong.R;
import com.tortarel.juhuotong.model.sku.SkuCheckModel;

public class GoodsAdapter extends BaseQuickAdapter<SkuCheckModel, BaseViewHolder> {

    public static final int SINGLESELECT = 0;
    public static final int MULTISELECT = 1;
    public int mSelectType = MULTISELECT;
    private int lastSelectIndex = -1;

    public GoodsAdapter() {
        super(R.layout.item_goods);
    }

    public void setSelectType(int type) {
        mSelectType = type;
    }

    public void setLastSelect(int lastSelectIndex) {
        this.lastSelectIndex = lastSelectIndex;
    }

    public int getLastSelectIndex() {
        return this.lastSelectIndex;
    }

    @Override
    protected void convert(BaseViewHolder helper, SkuCheckModel item) {
        helper.setText(R.id.tv_i_id, item.i_id);
        // Replaced in the model itself, because Java string concatenation would otherwise append
        // the word null to the label.
        if (item.supplier_name == null) {
            item.supplier_name = "";
        }
        helper.setText(R.id.tv_supplier, "供应商：" + item.supplier_name);
        helper.setText(R.id.tv_stock, "库存：" + item.qty);

        CheckBox check = helper.getView(R.id.check);
        RadioButton radio_check = helper.getView(R.id.radio_check);
        if (mSelectType == MULTISELECT) {
            check.setVisibility(View.VISIBLE);
            radio_check.setVisibility(View.GONE);
            check.setChecked(item.isSelected);
        } else {
            // INVISIBLE keeps the checkbox's space, so the row layout is the same in both modes.
            check.setVisibility(View.INVISIBLE);
            radio_check.setVisibility(View.VISIBLE);
            radio_check.setChecked(item.isSelected);
        }

        ViewUtil.setLeftBtnImg(check, 18);
        final ImageView iv_goods = helper.getView(R.id.iv_goods);
        ((BaseActivity) mContext).gotoShowRoundImgActUrl(item.pic, iv_goods, 5);
        helper.addOnClickListener(R.id.check);
        helper.addOnClickListener(R.id.radio_check);
    }
}
