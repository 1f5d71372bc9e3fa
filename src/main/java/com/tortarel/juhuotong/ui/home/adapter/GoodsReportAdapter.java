/*
 * Binds a goods report row. CommonReportAdapter fills the shared columns first, then this class
 * adds the item code, picture and a right arrow, and hides the quantity column when the inherited
 * mShowTypeEnum is PROFIT.
 */
package com.tortarel.juhuotong.ui.home.adapter;

import android.widget.ImageView;

import com.chad.library.adapter.base.BaseViewHolder;
import com.tortarel.JustErp.lib.logic.BaseActivity;
import com.tortarel.JustErp.lib.logic.util.ViewUtil;
import com.tortarel.juhuotong.R;
import com.tortarel.juhuotong.ui.home.model.report.ReportModel;
import com.tortarel.juhuotong.ui.home.model.report.ReportShowTypeEnum;

/**
 * @description: 报表--商品报表行
 */

public class GoodsReportAdapter extends CommonReportAdapter {
    public GoodsReportAdapter(  ) {
        super(R.layout.item_goods_report);
    }

    @Override
    protected void convert( BaseViewHolder helper, ReportModel item) {
        // The parent binds first, so the settings below override any it made to the same views.
        super.convert(helper, item);
        helper.setText(R.id.tv_i_id, item.i_id);
        helper.setVisible(R.id.tv_qty, mShowTypeEnum != ReportShowTypeEnum.PROFIT);
        // mContext must be a BaseActivity, or this cast throws ClassCastException.
        BaseActivity baseActivity = (BaseActivity) mContext;
        baseActivity.gotoShowRoundImgActUrl(item.pic, (ImageView) helper.getView(R.id.iv_goods), 2);
        helper.setImageResource(R.id.iv_arrow, R.drawable.icon_trangle_arrow_toright_gray);
        // A 6.5 dp padding, converted to pixels, shrinks the arrow icon inside its view.
        int padding = ViewUtil.dp2px(mContext, 6.5f);
        helper.getView(R.id.iv_arrow).setPadding(padding, padding, padding, padding);
    }
}
