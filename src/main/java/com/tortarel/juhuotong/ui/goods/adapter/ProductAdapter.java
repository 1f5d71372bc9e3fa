/*
 * Binds product rows for a picker whose selection control depends on mSelectType. MULTISELECT
 * shows a checkbox, SINGLESELECT shows a radio button, and NONE hides both and enables swipe with
 * a delete button. Selection is read from ProductModel.isSelected and never changed here; clicks
 * on check, radio_check and btn_del are forwarded as child clicks. lastSelectIndex is only stored
 * and returned for the caller, not used in binding.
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
import com.tortarel.JustErp.lib.style.view.SwipeMenuLayout;
import com.tortarel.juhuotong.R;
import com.tortarel.juhuotong.model.sku.ProductModel;

// " 商品选择列表适配器"
public class ProductAdapter extends BaseQuickAdapter<ProductModel, BaseViewHolder> {

    /**
     * Defaults to multi-select. A new type applies to rows bound after setSelectType.
     */
    public int mSelectType = MULTISELECT;

    public static final int MULTISELECT = 1;
    public static final int SINGLESELECT = 0;
    public static final int NONE = 2;

    public void setSelectType(int type) {
        mSelectType = type;
    }

    /**
     * -1 means no selection has been recorded.
     */
    private int lastSelectIndex = -1;

    public void setLastSelect(int last) {
        lastSelectIndex = last;
    }

    public int getLastSelectIndex() {
        return lastSelectIndex;
    }

    public ProductAdapter() {
        super(R.layout.item_goods2);
    }

    @Override
    protected void convert(BaseViewHolder helper, final ProductModel item) {
        helper.setText(R.id.tv_i_id, item.i_id);
        // A null supplier_name is replaced with an empty string on the model itself, not just for
        // display.
        if (item.supplier_name == null) {
            item.supplier_name = "";
        }
        helper.setText(R.id.tv_supplier, item.name);

        CheckBox checkBox = helper.getView(R.id.check);
        checkBox.setTag(item);
        RadioButton radioCheck = helper.getView(R.id.radio_check);
        if (mSelectType == MULTISELECT) {
            checkBox.setVisibility(View.VISIBLE);
            radioCheck.setVisibility(View.GONE);
            checkBox.setChecked(item.isSelected);
        } else if (mSelectType == SINGLESELECT) {
            // INVISIBLE, unlike GONE, keeps the checkbox's space in the row.
            checkBox.setVisibility(View.INVISIBLE);
            radioCheck.setVisibility(View.VISIBLE);
            radioCheck.setChecked(item.isSelected);
        } else if (mSelectType == NONE) {
            radioCheck.setVisibility(View.GONE);
            checkBox.setVisibility(View.GONE);

            helper.setVisible(R.id.view, true);
            SwipeMenuLayout layout = (SwipeMenuLayout) helper.getView(R.id.swipe);
            layout.setSwipeEnable(true);

            helper.addOnClickListener(R.id.btn_del);
        }

        ViewUtil.setLeftBtnImg(checkBox, 18);

        //显示商品图片
        ImageView imageView = helper.getView(R.id.iv_goods);
        ((BaseActivity) mContext).gotoShowRoundImgActUrl(item.pic, imageView, 5);

        helper.addOnClickListener(R.id.check);
        helper.addOnClickListener(R.id.radio_check);
    }
}
