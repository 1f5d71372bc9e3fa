/*
 * Shows a two-level list of product group rows (type 0, GroupItem wrapping a ProductModel) and SKU
 * child rows (type 1, ChildItem wrapping a SkuModel), each type with its own layout. convert picks
 * the binder by view type, then gives every row delete buttons and a swipe menu. Before each
 * swipe, the menu shifts the second delete button, using the row position stored on the menu.
 * Clicks on check marks, rows, dates and price buttons are registered for the owning screen to
 * handle.
 */
package com.example.purchaselibrary.adapter;

import android.view.View;
import android.widget.ImageView;

import com.chad.library.adapter.base.BaseMultiItemQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.chad.library.adapter.base.entity.MultiItemEntity;
import com.example.purchaselibrary.BaseActivity;
import com.example.purchaselibrary.R;
import com.example.purchaselibrary.model.ProductModel;
import com.example.purchaselibrary.model.SkuModel;
import com.tortarel.JustErp.lib.style.view.ChildItem;
import com.tortarel.JustErp.lib.style.view.GroupItem;
import com.tortarel.JustErp.lib.style.view.MEasySwipeMenuLayout;
import com.tortarel.JustErp.lib.utils.Animator;

public class SuggestDetialAdapter extends BaseMultiItemQuickAdapter<MultiItemEntity, BaseViewHolder> {

    public static final int TYPE_LEVEL_0 = 0;
    public static final int TYPE_LEVEL_1 = 1;

    public SuggestDetialAdapter() {
        super(null);
        // Each item's type must match the class cast in convert: type 0 must be a GroupItem and
        // type 1 a ChildItem.
        addItemType(TYPE_LEVEL_0, R.layout.item_suggest_detial_group, BaseViewHolder.class);
        addItemType(TYPE_LEVEL_1, R.layout.item_suggest_detial_child, BaseViewHolder.class);
    }

    @Override
    protected void convert(BaseViewHolder helper, MultiItemEntity item) {
        // Types other than the two declared get no data binding but still reach the delete and
        // swipe setup below.
        switch (helper.getItemViewType()) {
            case TYPE_LEVEL_0:
                final GroupItem groupItem = (GroupItem) item;
                bindGroupData(helper, groupItem);
                break;
            case TYPE_LEVEL_1:
                final ChildItem childItem = (ChildItem) item;
                bindChildData(helper, childItem);
                break;
        }

        // This setup runs for both levels, so both layouts must contain btn_del, btn_del_twice and
        // swipe_group.
        helper.addOnClickListener(R.id.btn_del_twice);
        helper.addOnClickListener(R.id.btn_del);
        MEasySwipeMenuLayout swipe_child = helper.getView(R.id.swipe_group);
        // The adapter position at bind time is stored on the swipe layout and read back as an
        // Integer in the listener.
        swipe_child.setObject(helper.getAdapterPosition());
        swipe_child.setOnBeforeSwipeTouchListener(new MEasySwipeMenuLayout.OnBeforeSwipeTouchListener() {
            @Override
            public void onBeforeSwipeTouch(Object object) {
                int position = (Integer) object;
                View deleteView = getViewByPosition(position, R.id.btn_del);
                View deleteTwiceView = getViewByPosition(position, R.id.btn_del_twice);
                // Returns when either button's view cannot be found for that position, for example
                // when its row is not currently laid out.
                if (deleteView == null || deleteTwiceView == null) return;
                // Moves the second delete button with Animator.translate, using the first delete
                // button's right edge for two of its arguments.
                Animator.translate(deleteTwiceView, deleteView.getRight(), deleteView.getRight(), 0, 0, 0);
            }
        });
    }


    private void bindGroupData(BaseViewHolder helper, final GroupItem groupItem) {
        helper.addOnClickListener(R.id.layout_group);
        final ProductModel product = (ProductModel) groupItem.getData();
        final ImageView ivIcon = helper.getView(R.id.iv_goods);
        ((BaseActivity) mContext).gotoShowRoundImgActUrl(product.pic, ivIcon, 8);
        helper.setText(R.id.tv_i_id, product.i_id);
        helper.setText(R.id.tv_name, product.name);
        helper.setText(R.id.tv_price, product.cost_price);
        ImageView ivCheck = helper.getView(R.id.iv_check);
        // The check icon's selected state mirrors the group's isSelected flag, which the click
        // handler for iv_check is left to change.
        ivCheck.setSelected(groupItem.isSelected);
        helper.addOnClickListener(R.id.iv_check);
    }

    private void bindChildData(BaseViewHolder helper, final ChildItem item) {

        final SkuModel model = (SkuModel) item.getData();

        helper.setText(R.id.tv_spec, model.properties_value);
        // The SKU id is shown after a fixed label prefix.
        helper.setText(R.id.tv_sku_id,"商品编码   "+model.sku_id);
        ImageView ivCheck = helper.getView(R.id.iv_check);

        ivCheck.setSelected(item.isSelected);
        helper.addOnClickListener(R.id.layout_accept_date);
        helper.addOnClickListener(R.id.iv_check);
        helper.addOnClickListener(R.id.btn_change_price);
        // The change-price button carries its SkuModel so its click handler can find the SKU.
        helper.setTag(R.id.btn_change_price, model);
    }
}
