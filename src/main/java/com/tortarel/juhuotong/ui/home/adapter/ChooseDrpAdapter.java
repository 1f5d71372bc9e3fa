/*
 * Renders the distributor picker from GroupItem rows. Type 0 shows a plain string key and type 1
 * shows a distributor, both in the same layout. Distributor text is the name plus an optional
 * arrears note and disabled marker, passed to a StringUtil helper together with the colour red.
 * The background shape joins adjacent rows into rounded groups using the isTop and isBottom flags,
 * and the selected state mirrors isSelected.
 */
package com.tortarel.juhuotong.ui.home.adapter;

import android.graphics.Color;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseMultiItemQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.tortarel.JustErp.lib.utils.StringUtil;
import com.tortarel.juhuotong.R;
import com.tortarel.juhuotong.model.GroupItem;
import com.tortarel.juhuotong.ui.setting.model.bean.DistributorModel;

import java.util.List;

public class ChooseDrpAdapter extends BaseMultiItemQuickAdapter<GroupItem, BaseViewHolder> {
    public ChooseDrpAdapter(List<GroupItem> data) {
        super(data);
        addItemType(0, R.layout.item_key);
        addItemType(1, R.layout.item_key);
    }

    @Override
    protected void convert(BaseViewHolder helper, GroupItem item) {

        switch (item.getItemType()) {

            case 0:
                helper.setText(R.id.tv_value, (String) item.getData());
                break;

            case 1:
                TextView tvValue = helper.getView(R.id.tv_value);
                DistributorModel model = (DistributorModel) item.getData();
                String text=model.name;
                String ar="";
                String status="";
                // The arrears note is added only when ar parses to non-zero. For example, ar "120"
                // appends the note with 120.
                if( StringUtil.toFloat(model.ar)!=0){
                    ar=" (欠款 "+model.ar+")";
                    text+=ar;
                }

                // A distributor is marked disabled when status is not "Confirmed"
                // (case-insensitive) or enabled equals "false". Both fields must be non-null.
                if(!model.status.equalsIgnoreCase("Confirmed")||model.enabled.equalsIgnoreCase("false")){
                    status="(停用)";
                }
                text+=status;
                tvValue.setText(text);
                StringUtil.setSignedTxtSpan((TextView) helper.getView(R.id.tv_value), 0, Color.parseColor("#ffff0000"), 0, ar+status);

                // Top only rounds the top corners, bottom only rounds the bottom, both round all
                // corners, and neither gets plain white. Every branch sets a background so
                // recycled rows are overwritten.
                if (item.isTop && !item.isBottom)
                    tvValue.setBackgroundResource(R.drawable.shape_toproundconer_whitebg_8dp);
                else if (!item.isTop && item.isBottom)
                    tvValue.setBackgroundResource(R.drawable.shape_bottomroundconer_whitebg_8px);
                else if (item.isTop && item.isBottom)
                    tvValue.setBackgroundResource(R.drawable.shape_roundconer_whitebg_8px);
                else
                    tvValue.setBackgroundColor(Color.parseColor("#ffffff"));
                // The row is a click target, and its selected state follows item.isSelected on
                // every bind.
                helper.addOnClickListener(R.id.tv_value);
                helper.getView(R.id.tv_value).setSelected(item.isSelected);
                break;
        }
    }
}
