/*
 * Binds each AddressModel to one row of the address list. The row shows a shortened receiver name,
 * the mobile number, the joined address and a default marker. The row group and the edit control
 * both report clicks, and the row group carries the model as its tag so the host can read it back.
 */
package com.tortarel.juhuotong.address.adapter;

import android.text.TextUtils;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.tortarel.JustErp.lib.utils.StringUtil;
import com.tortarel.juhuotong.R;
import com.tortarel.juhuotong.address.model.AddressModel;

public class AddressListAdapter extends BaseQuickAdapter<AddressModel, BaseViewHolder> {
    public AddressListAdapter() {
        super(R.layout.address_item_layout);
    }

    @Override
    protected void convert(BaseViewHolder helper, AddressModel item) {
        helper.setTag(R.id.content_group, item);
        String name = item.receiver_name;
        // A name longer than three characters becomes its first three characters plus "...", so a
        // five-character name shows as three characters and an ellipsis. Null and short names are
        // shown unchanged.
        if (!TextUtils.isEmpty(name) && name.length() > 3) {
            name = name.substring(0, 3) + "...";
        }
        helper.setText(R.id.name_tv, name);
        helper.setText(R.id.phone_tv, item.receiver_mobile);
        String province = StringUtil.isEmpty(item.receiver_state) ? "" : item.receiver_state;
        String city = StringUtil.isEmpty(item.receiver_city) ? "" : item.receiver_city;
        String country = StringUtil.isEmpty(item.receiver_district) ? "" : item.receiver_district;
        String strAddress = StringUtil.isEmpty(item.receiver_address) ? "" : item.receiver_address;
        // The parts are joined with no separator, and a missing part adds nothing. For example, a
        // null district gives province + city + detail.
        String text = province + city + country + strAddress;
        helper.setText(R.id.address_tv, text);
        helper.setVisible(R.id.default_tv, item.is_default);
        helper.addOnClickListener(R.id.content_group);
        helper.addOnClickListener(R.id.edit);
    }
}
