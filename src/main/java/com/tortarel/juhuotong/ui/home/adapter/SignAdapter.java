/*
 * Binds sales-out sign records to item_customer_sign rows: an optional check mark, logistics id,
 * quantity, order time, receiver, an amount line and a status stamp. The amount line prefixes the
 * paid amount with an owed or to-refund note taken from the ar field and styled with spans.
 * isNeedCheck is shared by all rows and setNeedCheck does not notify the list, so the caller must
 * refresh it for visible rows to change.
 */
package com.tortarel.juhuotong.ui.home.adapter;

import android.graphics.Color;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.talnoto.util.DensityUtil;
import com.tortarel.JustErp.lib.utils.StringUtil;
import com.tortarel.juhuotong.R;
import com.tortarel.juhuotong.ui.home.model.bean.SignSaleOutModel;

public class SignAdapter extends BaseQuickAdapter<SignSaleOutModel, BaseViewHolder> {

    public SignAdapter() {
        super(R.layout.item_customer_sign);
    }

    /**
     * When true every row shows the check icon, selected according to item.isChecked.
     */
    private boolean isNeedCheck;

    public void setNeedCheck(boolean needCheck) {
        isNeedCheck = needCheck;
    }

    @Override
    protected void convert(BaseViewHolder helper, SignSaleOutModel item) {

        helper.setVisible(R.id.iv_check, isNeedCheck);
        helper.getView(R.id.iv_check).setSelected(item.isChecked);
        helper.setText(R.id.kh_tv_l_id, item.l_id);
        helper.setText(R.id.kh_tv_count, item.out_qty + "件");
        helper.setText(R.id.tv_date, "下单时间:" + item.order_date);
        // The date view is hidden when order_date is empty, even though its text is set just
        // above.
        helper.setVisible(R.id.tv_date, !StringUtil.isEmpty(item.order_date));
        helper.setText(R.id.kh_tv_receiver, item.drp_co_name);

        // ar is parsed only to test for zero and sign; the amount shown is the original string
        // with minus signs removed, e.g. "-12.5" gives ar -12.5 and arAmount "12.5".
        double ar = StringUtil.toDouble(item.ar);
        String arAmount = "";
        if (ar != 0) {
            arAmount = item.ar.replace("-", "");
        }

        String arStr = "";
        if (StringUtil.isNotEmpty(arAmount)) {
            // Positive ar gives the owed note (欠), negative gives the to-refund note (待退).
            arStr = ar > 0 ? "(欠" + mContext.getResources().getString(R.string.RMB) + arAmount + ") " :
                    "(待退" + mContext.getResources().getString(R.string.RMB) + arAmount + ") ";
        }

        String payStr = mContext.getResources().getString(R.string.RMB) + item.pay_amount;

        TextView tvMomey = helper.getView(R.id.tv_momey);

        if (StringUtil.isEmpty(arStr)) {
            tvMomey.setText(payStr);
        } else {
            SpannableStringBuilder builder = new SpannableStringBuilder();
            builder.append(arStr).append(payStr);

            //设置颜色
            ForegroundColorSpan foregroundColorSpan = new ForegroundColorSpan(Color.parseColor(ar > 0 ? "#d9353c" : "#FEA82F"));
            // The colour spans the whole text, red when owed and orange when refunding.
            builder.setSpan(foregroundColorSpan, 0, builder.toString().length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);

            //设置字体大小
            AbsoluteSizeSpan sizeSpan = new AbsoluteSizeSpan(DensityUtil.sp2px(mContext,12));
            // The size spans split the text at the end of arStr, so the note is 12sp and the paid
            // amount 15sp.
            builder.setSpan(sizeSpan, 0, arStr.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

            AbsoluteSizeSpan payAmountSizeSpan = new AbsoluteSizeSpan(DensityUtil.sp2px(mContext,15));
            builder.setSpan(payAmountSizeSpan, arStr.length(), builder.toString().length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

            tvMomey.setText(builder);
        }


        helper.setVisible(R.id.iv_statu, true);

        // Labels are tested in this order, so a record holding several sign labels shows the stamp
        // of the first match.
        if (item.labels.contains("月结签收")) {
            helper.setImageResource(R.id.iv_statu, R.drawable.yjqs_img);
        } else if (item.labels.contains("欠款签收")) {
            helper.setImageResource(R.id.iv_statu, R.drawable.qkqh_img);
        } else if (item.labels.contains("放弃签收")) {
            helper.setImageResource(R.id.iv_statu, R.drawable.fqqs_img);
        } else if (item.labels.contains("结清签收")) {
            helper.setImageResource(R.id.iv_statu, R.drawable.khqs_img);
        } else {
            // With no known label the stamp is hidden, though an image is still set.
            helper.setVisible(R.id.iv_statu, false);
            helper.setImageResource(R.id.iv_statu, R.drawable.fqqs_img);
        }
    }
}
