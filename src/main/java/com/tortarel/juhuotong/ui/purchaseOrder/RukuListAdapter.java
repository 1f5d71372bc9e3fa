/*
 * Binds each StockOrderModel row of the order list into the item_ruku layout: supplier, order
 * number, creator, a shortened date, warehouse and a coloured status badge. The badge wording
 * depends on inOutEnum, which the list fragment sets through setInOutEnum before or while data
 * arrives. getTextApperance builds a span that colours a prefix and a number together.
 */
package com.tortarel.juhuotong.ui.purchaseOrder;

import android.graphics.Color;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.tortarel.JustErp.lib.utils.StringUtil;
import com.tortarel.juhuotong.R;
import com.tortarel.juhuotong.model.InOutEnum;
import com.tortarel.juhuotong.model.StockOrderModel;

public class RukuListAdapter extends BaseQuickAdapter<StockOrderModel,BaseViewHolder> {


    /**
     * Null until setInOutEnum is called; any value other than IN produces the return wording.
     */
    InOutEnum inOutEnum;

    public RukuListAdapter() {
        super(R.layout.item_ruku);
    }

    @Override
    protected void convert(BaseViewHolder helper, StockOrderModel item) {
        helper.setText(R.id.tv_supplier, item.receiver_name_en);
        helper.setText(R.id.tv_num, item.io_id); //单据编号
        helper.setText(R.id.name_view, item.creator_name);

        // A string like "YYYY-MM-DD hh:mm:ss" loses everything up to the first '-' and everything
        // from the last ':', becoming "MM-DD hh:mm"; strings lacking either character skip that
        // cut.
        String date = item.io_date;
        if(item.io_date != null && date.contains("-")){
            date = date.substring(date.indexOf("-") +1, date.length());
        }
        if(item.io_date != null && date.contains(":")){
            date = date.substring(0, date.lastIndexOf(":"));
        }

        helper.setText(R.id.tv_date, date);
        helper.setText(R.id.warehouse,!StringUtil.isEmpty(item.wms_co_name) ? item.wms_co_name : "");


        // status must be non-null, and matching ignores case; a status outside these three cases
        // leaves the badge text and background as they were.
        switch (item.status.toLowerCase()){
            case "confirmed":
                if(inOutEnum == InOutEnum.IN) {
                    helper.setText(R.id.tv_statu, "已入库");
                }else{
                    helper.setText(R.id.tv_statu, "已退货");
                }
                helper.setBackgroundRes(R.id.tv_statu, R.drawable.shape_roundconer_bluebg2_4px);

                break;

            case "waitconfirm"://待审核
                if(inOutEnum == InOutEnum.IN) {
                    helper.setText(R.id.tv_statu, "待入库");
                }else{
                    helper.setText(R.id.tv_statu, "待退货");
                }
                helper.setBackgroundRes(R.id.tv_statu, R.drawable.shape_roundconer_orangebg_4px);
                break;

            // A cancelled order shows the same text for both directions, unlike the other two
            // cases.
            case "cancelled"://已作废

                helper.setText(R.id.tv_statu,"已作废");
                helper.setBackgroundRes(R.id.tv_statu, R.drawable.shape_roundconer_graybg3_4px);
                break;


        }




    }

    public void setInOutEnum(InOutEnum inOutEnum) {
        this.inOutEnum = inOutEnum;

    }

    /**
     * Colours the whole of prefix plus num, blue when isIn is true and orange otherwise.
     */
    private SpannableStringBuilder getTextApperance(String prefix, String num,boolean isIn){
        String color = isIn ?"#339EE0": "#FF8F1F";
        SpannableStringBuilder span=new SpannableStringBuilder(prefix+num);
        ForegroundColorSpan colorSpan_IN = new ForegroundColorSpan(Color.parseColor(color));//设置颜色
        span.setSpan(colorSpan_IN, 0,span.toString().length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);

        return span;
    }
}
