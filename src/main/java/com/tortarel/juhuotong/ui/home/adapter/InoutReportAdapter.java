/*
 * Binds the rows of a stock in/out report list, with three row types all read from an
 * InoutGoodsModel: a product row (type 0), a SKU row (type 1) and a distributor row (type 2).
 * Product and SKU rows show distributor and stock quantities, and the distributor row shows the
 * distributor name. Product and distributor rows alternate between white and a second background
 * color. Every row type ends with the lack and out quantities. setHideDrpQty and setIoDateSort
 * only change fields that convert reads, so they take effect on rows bound after the call.
 */
package com.tortarel.juhuotong.ui.home.adapter;

import android.graphics.Color;
import android.widget.ImageView;

import com.chad.library.adapter.base.BaseMultiItemQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.chad.library.adapter.base.entity.MultiItemEntity;
import com.tortarel.JustErp.lib.logic.BaseActivity;
import com.tortarel.JustErp.lib.logic.util.CurrencyUtil;
import com.tortarel.JustErp.lib.style.view.GroupItem;
import com.tortarel.juhuotong.R;
import com.tortarel.juhuotong.model.InoutGoodsModel;

/**
 * 进销存报表adapter
 */

public class InoutReportAdapter extends BaseMultiItemQuickAdapter<MultiItemEntity, BaseViewHolder> {

    /**
     * When true, every row shows "0" as its lack quantity instead of model.lack_qty.
     */
    private boolean isIoDateSort;
    /**
     * When true, the distributor quantity text is hidden on product and SKU rows; distributor rows
     * have no such view.
     */
    private boolean hideDrpQty = false;

    public void setHideDrpQty(boolean hideDrpQty) {
        this.hideDrpQty = hideDrpQty;
    }

    public InoutReportAdapter() {
        // Passing null starts the adapter with no data; each addItemType pairs a type number
        // returned by the item's getItemType with the layout used for it.
        super(null);
        addItemType(0, R.layout.item_inout_report_goods);
        addItemType(1, R.layout.item_inout_report_sku);
        addItemType(2, R.layout.item_inout_report_drp);
    }

    @Override
    protected void convert(BaseViewHolder helper, MultiItemEntity item) {
        // Every item type is expected to carry an InoutGoodsModel, so all three branches read
        // fields from the same model.
        InoutGoodsModel model = (InoutGoodsModel) item.getData();
        if (item.getItemType() == 0) {
            ((BaseActivity) mContext).gotoShowImgActUrl(model.pic,
                    (ImageView) helper.getView(R.id.iv_goods));
            helper.addOnClickListener(R.id.layout_item);
            GroupItem groupItem = (GroupItem) item;
            // Product rows take their stripe from the GroupItem's own position field, so the casts
            // require type-0 items to be GroupItem instances.
            helper.getView(R.id.layout_item).setBackgroundColor(groupItem.position % 2 == 0 ? Color.parseColor("#ffffff") : Color.parseColor("#F2F3F6"));
            helper.setText(R.id.tv_i_id, "款号:" + model.i_id);
            helper.setText(R.id.tv_drp_co_id_qty, model.drp_co_id_qty);
            helper.setText(R.id.tv_stock_qty, CurrencyUtil.getScaleQty(model.stock_qty));
            helper.setVisible(R.id.tv_drp_co_id_qty, !hideDrpQty);

        } else if (item.getItemType() == 1) {
            helper.addOnClickListener(R.id.layout_sku);
            helper.setText(R.id.tv_drp_co_id_qty, model.drp_co_id_qty);
            helper.setVisible(R.id.tv_drp_co_id_qty, !hideDrpQty);
            helper.setText(R.id.tv_stock_qty, CurrencyUtil.getScaleQty(model.stock_qty));
            helper.setText(R.id.tv_spec, model.properties_value);

        } else if (item.getItemType() == 2) {
            helper.addOnClickListener(R.id.layout_drp);
            helper.setText(R.id.tv_drp_name, model.drp_co_name);
            // Distributor rows take their stripe from the adapter position, so row 0 is white, row
            // 1 gets the second color, row 2 is white again.
            helper.getView(R.id.layout_drp).setBackgroundColor(helper.getAdapterPosition() % 2 == 0 ? Color.parseColor("#ffffff") : Color.parseColor("#F2F3F6"));

        }
        // These two views are set after the type branch, so every layout must contain tv_lack_qty
        // and tv_out_qty.
        helper.setText(R.id.tv_lack_qty, isIoDateSort ? "0" : model.lack_qty);
        helper.setText(R.id.tv_out_qty, model.out_qty);
    }

    /**
     * Affects only the lack-quantity text in convert.
     */
    public void setIoDateSort(boolean ioDateSort) {
        isIoDateSort = ioDateSort;
    }
}
