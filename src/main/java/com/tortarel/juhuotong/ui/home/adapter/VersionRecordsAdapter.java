/*
 * Binds version purchase records into rows showing the creation time, version, payment method,
 * purchase length in years and contract end date, all trimmed or defaulted for display.
 */
package com.tortarel.juhuotong.ui.home.adapter;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.tortarel.JustErp.lib.utils.StringUtil;
import com.tortarel.juhuotong.R;
import com.tortarel.juhuotong.ui.home.model.VersionRecordModel;

public class VersionRecordsAdapter extends BaseQuickAdapter<VersionRecordModel, BaseViewHolder> {

    public VersionRecordsAdapter() {
        super(R.layout.item_version_records);
    }

    @Override
    protected void convert(BaseViewHolder helper, VersionRecordModel item) {
        String date = item.created;
        // Drops everything from the first dot onward, keeping only the part before the fractional
        // seconds.
        if (!StringUtil.isEmpty(date) && date.contains(".")) {
            date = date.split("\\.")[0];
        }
        helper.setText(R.id.tv_date, date);
        helper.setText(R.id.tv_version, item.version);
        // Null fields are replaced with empty strings on the model itself, so the labels never
        // print "null" and later reads see "".
        if (item.payment == null)
            item.payment = "";
        helper.setText(R.id.tv_payment, "支付方式：" + item.payment);
        if (item.buy_year == null)
            item.buy_year = "";
        helper.setText(R.id.tv_time_long, "订购时长：" + item.buy_year + "年");
        date = item.contract_e_date;
        if (date == null)
            date = "";
        // Keeps only the part before the first space, which is the date without its time.
        if (!StringUtil.isEmpty(date) && date.contains(" ")) {
            date = date.split(" ")[0];
        }
        helper.setText(R.id.tv_order_end_date, "有效期至：" + date);
    }
}
