/*
 * Binds a two-level expandable goods report: GroupItem rows use the goods layout (type 0) and
 * ChildItem rows use the SKU layout (type 1), both wrapping a ReportModel. mShowTypeEnum chooses
 * whether sale, return or profit figures fill the shared quantity and amount views. Changing it
 * through setShowTypeEnum only stores the value, so rows change once the list is rebound.
 */
package com.tortarel.juhuotong.ui.home.adapter;

import android.graphics.Color;
import android.widget.ImageView;

import com.chad.library.adapter.base.BaseMultiItemQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.chad.library.adapter.base.entity.MultiItemEntity;
import com.tortarel.JustErp.lib.logic.BaseActivity;
import com.tortarel.JustErp.lib.logic.util.CurrencyUtil;
import com.tortarel.JustErp.lib.style.view.ChildItem;
import com.tortarel.JustErp.lib.style.view.GroupItem;
import com.tortarel.JustErp.lib.utils.Animator;
import com.tortarel.JustErp.lib.utils.StringUtil;
import com.tortarel.juhuotong.R;
import com.tortarel.juhuotong.ui.BillingDataManager;
import com.tortarel.juhuotong.ui.home.model.report.ReportModel;
import com.tortarel.juhuotong.ui.home.model.report.ReportShowTypeEnum;

public class DrpGoodsReportAdapter extends BaseMultiItemQuickAdapter<MultiItemEntity, BaseViewHolder> {

    public ReportShowTypeEnum mShowTypeEnum = ReportShowTypeEnum.SALE;

    public DrpGoodsReportAdapter(){
        // The list starts null and both row types are registered here, so later data must use item
        // types 0 and 1 to match these layouts.
        super(null);
        addItemType(0, R.layout.item_goods_report);
        addItemType(1, R.layout.item_sku_report);
    }

    public void setShowTypeEnum(ReportShowTypeEnum showTypeEnum) {
        this.mShowTypeEnum = showTypeEnum;
    }

    public ReportShowTypeEnum getmShowTypeEnum() {
        return mShowTypeEnum;
    }

    @Override
    protected void convert(BaseViewHolder helper, MultiItemEntity item) {
        ReportModel data;
        // Rows are told apart by their class rather than by view type. Anything that is not a
        // GroupItem is cast to ChildItem.
        if(item instanceof GroupItem){
            GroupItem groupItem = (GroupItem)item;
            // Stripes use the item's own position field, not the adapter position, so striping
            // follows the item's own numbering however many rows are expanded.
            helper.setBackgroundColor(R.id.layout_content, groupItem.position % 2 == 0 ? Color.parseColor("#ffffff") : Color.parseColor("#f9f9f9"));
            data = (ReportModel)groupItem.getData();
            helper.setText(R.id.tv_i_id, data.i_id);
            ((BaseActivity)mContext).gotoShowRoundImgActUrl(data.pic, (ImageView) helper.getView(R.id.iv_goods), 2);
            // The arrow is rotated to match the expansion state each time the row binds: up when
            // expanded, down when collapsed.
            if(groupItem.isExpanded()) {
                Animator.rotate(helper.getView(R.id.iv_arrow), 0, 180);
            } else {
                Animator.rotate(helper.getView(R.id.iv_arrow), 180, 0);
            }

        } else {
            ChildItem childItem = (ChildItem)item;
            helper.setBackgroundColor(R.id.layout_content, childItem.position % 2 == 0 ? Color.parseColor("#ffffff") : Color.parseColor("#f9f9f9"));
            data = (ReportModel)childItem.getData();
            helper.setText(R.id.tv_spec, data.properties_value);
        }

        // Profit mode hides the quantity column, though the order quantity is still written into
        // it below.
        helper.setVisible(R.id.tv_qty, mShowTypeEnum != ReportShowTypeEnum.PROFIT);

        switch (mShowTypeEnum) {
            case SALE:
                helper.setText(R.id.tv_qty, data.sale_qty);
                // A zero quantity dims the arrow to 0.4 alpha as a hint that there is little to
                // expand.
                helper.setAlpha(R.id.iv_arrow, StringUtil.toInt(data.sale_qty) != 0 ? 1.0f : 0.4f);
                // Dividing by "1" at scale 2 brings the amount to two decimal places.
                helper.setText(R.id.tv_amount, CurrencyUtil.div(data.sale_amount, "1", 2));
                break;

            case RETURN:
                helper.setText(R.id.tv_qty, data.return_qty);
                helper.setAlpha(R.id.iv_arrow, StringUtil.toInt(data.return_qty) != 0 ? 1.0f : 0.4f);
                helper.setText(R.id.tv_amount, CurrencyUtil.div(data.return_amount, "1", 2));
                break;

            case PROFIT:
                boolean isShowCost = BillingDataManager.getInstance().showCostPrice;
                helper.setText(R.id.tv_qty, data.order_qty);
                helper.setAlpha(R.id.iv_arrow, 1.0f);
                // Profit is shown only when the cost-price setting allows it; otherwise "**" masks
                // the value.
                helper.setText(R.id.tv_amount, isShowCost ? CurrencyUtil.div(data.profit_amount, "1", 2) : "**");
                break;
        }
    }
}
