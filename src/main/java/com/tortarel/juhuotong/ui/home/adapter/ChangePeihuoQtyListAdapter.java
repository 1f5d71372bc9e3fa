/*
 * Lists SKUs whose allocated quantity is being changed, showing the original initQty struck
 * through beside the current quantity. Which value counts as current depends on the inspection
 * setting stored in JustSP and on the handle type passed to setmHandleType. The setting is re-read
 * from storage on every row bind.
 */
package com.tortarel.juhuotong.ui.home.adapter;

import android.graphics.Paint;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.tortarel.JustErp.lib.logic.storage.sharedpreference.JustSP;
import com.tortarel.JustErp.lib.utils.StringUtil;
import com.tortarel.juhuotong.R;
import com.tortarel.juhuotong.model.PeidanHandleTypeEnum;
import com.tortarel.juhuotong.model.YanhuoTypeEnum;
import com.tortarel.juhuotong.model.sku.SkuCheckModel;
import com.tortarel.juhuotong.ui.home.activity.YanhuoSetActivity;

public class ChangePeihuoQtyListAdapter extends BaseQuickAdapter<SkuCheckModel, BaseViewHolder> {

    /**
     * Stays null until setmHandleType is called. null is treated like any type other than the
     * allocate-order type.
     */
    PeidanHandleTypeEnum mHandleType;

    public void setmHandleType(PeidanHandleTypeEnum handleType) {
        this.mHandleType = handleType;
    }

    public ChangePeihuoQtyListAdapter() {
        super(R.layout.change_peifahuo_qty_item_layout);
    }

    @Override
    protected void convert(BaseViewHolder baseViewHolder, SkuCheckModel item) {

        String itemName = StringUtil.getStringNoEmpty(item.i_id)
                + " " + StringUtil.getStringNoEmpty(item.properties_value);

        // The SKU id is shown instead when the combined code-and-properties name is empty.
        baseViewHolder.setText(R.id.name_tv, StringUtil.isEmpty(itemName) ? item.sku_id : itemName);

        TextView originQtyTV = baseViewHolder.getView(R.id.origin_qty_tv);
        originQtyTV.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
        originQtyTV.setText(item.initQty);

        boolean needYanhuo = needYanhuo();

        //不验货时显示勾选数量，分配发货单仍显示已分配数量
        String qty = StringUtil.isEmpty(item.allocated_qty) ? "0" : item.allocated_qty;
        // With inspection on, allocated_qty is always shown ("0" when empty). Without inspection,
        // FAHUO_ALLOCATE_ORDER still shows allocated_qty, and every other or null type shows
        // checked_qty.
        if (!needYanhuo) {
            if (mHandleType == null || mHandleType != PeidanHandleTypeEnum.FAHUO_ALLOCATE_ORDER) {
                qty = item.checked_qty + "";
            }
        }
        baseViewHolder.setText(R.id.check_qty_tv, qty);
    }

    private boolean needYanhuo() {

        // The stored enum JSON is used when present, and any parse failure falls back to NONE.
        // Without it, the two boolean keys are checked, with unique-code inspection taking
        // precedence over SKU inspection.
        String yhsettingStr = JustSP.getInstance().getJustSetting(YanhuoSetActivity.YH_TYPE_SP);
        YanhuoTypeEnum yanhuoType = YanhuoTypeEnum.NONE;
        if (StringUtil.isNotEmpty(yhsettingStr)) {
            try {
                yanhuoType = JSON.parseObject(yhsettingStr, YanhuoTypeEnum.class);

            } catch (Exception ex) {
                yanhuoType = YanhuoTypeEnum.NONE;
            }

        } else {
            boolean needUniqueCode = JustSP.getInstance().getJustSettingBoolean("uniqueCodeYanhuo", false);
            boolean needSkuYanhuo = JustSP.getInstance().getJustSettingBoolean("needYanhuo", false);
            if (needUniqueCode) {
                yanhuoType = YanhuoTypeEnum.UNICODE;
            } else if (needSkuYanhuo) {
                yanhuoType = YanhuoTypeEnum.SKUID;
            }
        }

        // Any type other than NONE means inspection is required.
        if (yanhuoType == YanhuoTypeEnum.NONE) {
            return false;
        }

        return true;
    }

}
