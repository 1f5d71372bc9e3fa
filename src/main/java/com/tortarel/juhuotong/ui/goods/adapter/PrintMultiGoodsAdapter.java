/*
 * Renders a two-level expandable list for picking goods to print. Level-0 rows are GroupItems
 * wrapping a SkuCheckModel, with an image, checkbox, expand arrow and quantity field. Level-1 rows
 * are ChildItems with a SKU checkbox and quantity field. The adapter never writes quantities
 * itself: it tags each quantity field with its item and hands changes to caller-set listeners,
 * printTextChangedListener for groups and textChangedListener for children. Checkbox and row
 * clicks are registered as child clicks, with the item tagged on the checkbox.
 */
package com.tortarel.juhuotong.ui.goods.adapter;

import android.content.Context;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;

import com.chad.library.adapter.base.BaseMultiItemQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.chad.library.adapter.base.entity.MultiItemEntity;
import com.tortarel.JustErp.lib.logic.BaseActivity;
import com.tortarel.JustErp.lib.style.view.MEditText;
import com.tortarel.juhuotong.R;
import com.tortarel.juhuotong.model.ChildItem;
import com.tortarel.juhuotong.model.GroupItem;
import com.tortarel.juhuotong.model.sku.SkuCheckModel;

//"多层adapter，布局填充"
public class PrintMultiGoodsAdapter extends BaseMultiItemQuickAdapter<MultiItemEntity, BaseViewHolder> {
    /**
     * Item types returned by the entities must match these values. The value decides both the
     * layout and the cast in convert.
     */
    public static final int TYPE_LEVEL_0 = 0;
    public static final int TYPE_LEVEL_1 = 1;

    public PrintMultiGoodsAdapter(Context context) {
        // Starts with no data. Items are supplied later through the base adapter.
        super(null);

        addItemType(TYPE_LEVEL_0, R.layout.multi_product_item_goods, BaseViewHolder.class);
        addItemType(TYPE_LEVEL_1, R.layout.multi_product_print_sub_item_goods, BaseViewHolder.class);
    }

    @Override
    protected void convert(BaseViewHolder helper, MultiItemEntity item) {
        // A level-0 item that is not a GroupItem, or a level-1 item that is not a ChildItem, fails
        // with ClassCastException.
        switch (helper.getItemViewType()) {
            case TYPE_LEVEL_0:
                bindGroupData(helper, (GroupItem) item);
                break;
            case TYPE_LEVEL_1:
                bindChildData(helper, (ChildItem) item);
                break;
        }
    }

    private void bindGroupData(BaseViewHolder helper, final GroupItem groupItem) {
        ImageView ivImg = helper.getView(R.id.iv_pic);
        SkuCheckModel skuCheckModel = (SkuCheckModel) groupItem.getData();

        ((BaseActivity) mContext).gotoShowRoundImgActUrl(skuCheckModel.pic, ivImg, 8);

        CheckBox group_check = helper.getView(R.id.check);
        group_check.setChecked(skuCheckModel.isSelected);

        helper.getView(R.id.iv_arrow).setVisibility(View.VISIBLE);
        // The arrow uses rotation 0 when expanded and 270 when collapsed. Both cases are set
        // because holders are recycled.
        if (groupItem.isExpanded()) {
            helper.getView(R.id.iv_arrow).setRotation(0);
        } else {
            helper.getView(R.id.iv_arrow).setRotation(270);
        }

        helper.setText(R.id.tv_supplier, skuCheckModel.i_id);

        MEditText edit_qty_view = (MEditText) helper.getView(R.id.edit_qty_view);
        // The tag is set before setText below, so a text callback raised by that call already sees
        // this row's group. With no listener set, the field is neither tagged nor wired.
        if (printTextChangedListener != null) {
            edit_qty_view.setTag(groupItem);
            edit_qty_view.setOnTextChangedListener(printTextChangedListener);
        }
        edit_qty_view.setText("" + skuCheckModel.select_qty);
        // Puts the cursor at the end of the text. For example, select_qty 12 becomes "12" with the
        // selection at 2.
        edit_qty_view.setSelection(("" + skuCheckModel.select_qty).length());

        helper.addOnClickListener(R.id.check);
        helper.addOnClickListener(R.id.layout_content);
        // Lets the click handler for the checkbox get back the GroupItem it belongs to.
        helper.setTag(R.id.check, groupItem);
    }

    private void bindChildData(BaseViewHolder helper, final ChildItem childItem) {
        SkuCheckModel skuCheckModel = (SkuCheckModel) childItem.getData();
        CheckBox child_check = (CheckBox) helper.getView(R.id.sub_check);
        child_check.setChecked(skuCheckModel.isSelected);

        helper.setText(R.id.tv_type, skuCheckModel.properties_value);

        MEditText edit_qty_view = (MEditText) helper.getView(R.id.edit_qty_view);
        if (textChangedListener != null) {
            edit_qty_view.setTag(childItem);
            edit_qty_view.setOnTextChangedListener(textChangedListener);
        }

        // Child rows show checked_qty, whereas group rows show select_qty.
        edit_qty_view.setText("" + skuCheckModel.checked_qty);
        edit_qty_view.setSelection(("" + skuCheckModel.checked_qty).length());

        helper.addOnClickListener(R.id.sub_check);
        // Tags the SKU checkbox so its click handler can find the ChildItem.
        helper.setTag(R.id.sub_check, childItem);
    }

    public MEditText.OnTextChangedListener textChangedListener;

    public void setTextChangedListener(MEditText.OnTextChangedListener textChangedListener) {
        this.textChangedListener = textChangedListener;
    }

    public MEditText.OnTextChangedListener printTextChangedListener;

    public void setParentTextChangeListener(MEditText.OnTextChangedListener printTextChangedListener) {
        this.printTextChangedListener = printTextChangedListener;
    }
}
