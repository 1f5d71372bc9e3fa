package com.tortarel.juhuotong.ui.home.adapter;

import android.graphics.Color;
import android.widget.ImageView;

import com.chad.library.adapter.base.BaseMultiItemQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.chad.library.adapter.base.entity.MultiItemEntity;
import com.tortarel.JustErp.lib.logic.BaseActivity;
import com.tortarel.JustErp.lib.logic.util.CurrencyUtil;
import com.tortarel.juhuotong.R;
import com.tortarel.juhuotong.model.ChildItem;
import com.tortarel.juhuotong.model.GroupItem;
import com.tortarel.juhuotong.ui.BillingDataManager;
import com.tortarel.juhuotong.ui.home.model.report.ReportModel;
import com.tortarel.juhuotong.ui.home.model.report.ReportShowTypeEnum;

/**
 * Binds a two-level report like the goods report, but with the app's own GroupItem and ChildItem
 * and with rows dispatched by view type. Group rows (type 0) show goods code, picture, quantity
 * and amount for the current mShowTypeEnum. Child rows (type 1) get only their stripe background,
 * and every row is striped by the item's own position field. setShowTypeEnum only stores the mode,
 * so rows update once they are rebound.
 */
public class DrpReportDetailAdapter extends BaseMultiItemQuickAdapter<MultiItemEntity, BaseViewHolder> {

    public ReportShowTypeEnum mShowTypeEnum = ReportShowTypeEnum.SALE;

    public DrpReportDetailAdapter(){
        super(null);
        addItemType(0, R.layout.item_goods_report);
        addItemType(1, R.layout.item_sku_report);
    }

    public void setShowTypeEnum(ReportShowTypeEnum showTypeEnum) {
        this.mShowTypeEnum = showTypeEnum;
    }

    public ReportShowTypeEnum getShowTypeEnum() {
        return mShowTypeEnum;
    }

    @Override
    protected void convert(BaseViewHolder helper, MultiItemEntity item) {
        int position;
        // View type 0 matches the goods layout registered in the constructor, so the cast to
        // GroupItem follows that registration.
        if(helper.getItemViewType() == 0){
            GroupItem groupItem = (GroupItem)item;
            position = groupItem.position;
            bindGroupData(helper, groupItem);
        } else {
            ChildItem childItem = (ChildItem)item;
            position = childItem.position;
        }

        // Even positions get white and odd ones light grey, for both groups and children.
        helper.setBackgroundColor(R.id.layout_content, Color.parseColor(position % 2 == 0 ? "#ffffff" : "#f9f9f9"));
    }

    private void bindGroupData(BaseViewHolder helper, GroupItem groupItem){
        ReportModel data = (ReportModel)groupItem.getData();
        helper.setText(R.id.tv_i_id, data.i_id);
        // Profit mode hides the quantity column; the PROFIT case below sets only the amount.
        helper.setVisible(R.id.tv_qty, mShowTypeEnum != ReportShowTypeEnum.PROFIT);
        ((BaseActivity)mContext).gotoShowRoundImgActUrl(data.pic, (ImageView) helper.getView(R.id.iv_goods), 2);
        switch (mShowTypeEnum) {
            case SALE:
                helper.setText(R.id.tv_qty, data.sale_qty);
                // Dividing by "1" at scale 2 brings the amount to two decimal places.
                helper.setText(R.id.tv_amount, CurrencyUtil.div(data.sale_amount, "1", 2));
                break;

            case RETURN:
                helper.setText(R.id.tv_qty, data.return_qty);
                helper.setText(R.id.tv_amount, CurrencyUtil.div(data.return_amount, "1", 2));
                break;

            case PROFIT:
                // The profit amount appears only when cost prices may be shown; otherwise "**" is
                // displayed.
                helper.setText(R.id.tv_amount, BillingDataManager.getInstance().showCostPrice ? CurrencyUtil.div(data.profit_amount, "1", 2) : "**");
                break;


        }
    }
}
