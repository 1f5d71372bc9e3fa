/*
 * Binds each SKU cell of the cross grid in one of three display modes chosen by mCrossShowEnum:
 * the checked quantity with an over-stock colour, the stock held by one warehouse identified by
 * wms_co_id, or a selection tick in place of the quantity. CrossSkuAdapter calls this convert
 * first and then overrides the quantity field, and it writes into the cached colour models.
 */
package com.tortarel.juhuotong.ui.home.adapter;

import android.graphics.Color;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.tortarel.JustErp.lib.utils.StringUtil;
import com.tortarel.juhuotong.R;
import com.tortarel.juhuotong.model.StockModel;
import com.tortarel.juhuotong.model.sku.ColorSkusModel;
import com.tortarel.juhuotong.model.sku.SkuCheckModel;
import com.tortarel.juhuotong.ui.home.popu.CrossSkusBaseView.CrossShowEnum;

import java.util.ArrayList;

public class CrossSkuBaseAdapter extends BaseQuickAdapter<SkuCheckModel,BaseViewHolder>
{
    /**
     * The default layout is the billing-page cell; the other constructor lets a subclass supply
     * its own layout, which must contain the ids that convert uses.
     */
    public CrossSkuBaseAdapter(){
        super(R.layout.item_sku_cross_billing_page);
    }
    public CrossSkuBaseAdapter(int layoutResId){
        super(layoutResId);
    }
    private SkuCheckModel checkedSku;
    public void setCheckedSku(SkuCheckModel sku){
        checkedSku=sku;
   }
    private CrossShowEnum mCrossShowEnum=CrossShowEnum.SHOW_CHECKED_QTY;
    public void setCrossShowEnum(CrossShowEnum showEnum){
        mCrossShowEnum=showEnum;
    }
    private String wms_co_id;
    /**
     * The one-argument overload keeps the warehouse id set before.
     */
    public void setCrossShowEnum(CrossShowEnum showEnum,String wmsCoId){
        wms_co_id=wmsCoId;
        mCrossShowEnum=showEnum;
    }
    @Override
    protected void convert(BaseViewHolder helper, SkuCheckModel item) {
        TextView textView=helper.getView(R.id.ed_qty_cross);
        if(mCrossShowEnum==CrossShowEnum.SHOW_CHECKED_QTY ) {
            helper.setText(R.id.ed_qty_cross, item.checked_qty+"");
            helper.setTextColor(R.id.ed_qty_cross, StringUtil.toInt(item.stock_qty)-item.checked_qty<0 && item.checked_qty>0? Color.parseColor("#F95757"):Color.parseColor("#262A2E"));
        }else if(mCrossShowEnum==CrossShowEnum.SHOW_WMS_STOCK){
            helper.setVisible(R.id.view_fill,StringUtil.isEmpty(item.sku_id));
            String qty="0";
            if(!StringUtil.isEmpty(wms_co_id)&&item.qty_mp!=null){
                for(StockModel stockModel:item.qty_mp){
                    if(stockModel.wms_co_id.equals(wms_co_id)){
                        qty=stockModel.stock_qty;
                        break;
                    }
                }
            }
            helper.setTextColor(R.id.ed_qty_cross, Color.parseColor(StringUtil.toInt(qty)<=0 ? "#A7B4CC" : "#262A2E"));
            helper.setText(R.id.ed_qty_cross,StringUtil.isEmpty(item.sku_id)?"0":qty);
            textView.setFocusable(false);
            textView.setFocusableInTouchMode(false);
            textView.setClickable(false);

        }else{
            helper.setVisible(R.id.line1,true);
            helper.setVisible(R.id.line,true);
            helper.setVisible(R.id.ed_qty_cross,false);
            helper.setVisible(R.id.iv_sku_check,true);
            helper.getView(R.id.iv_sku_check).setSelected(item.isSelected);
            helper.setVisible(R.id.view_fill,StringUtil.isEmpty(item.sku_id));
        }
        textView.setAlpha(StringUtil.isEmpty(item.sku_id)?0.2f:1.0f);
    }

    /**
     * Set by the caller; in ALL mode CrossSkuAdapter writes the typed total into these models.
     */
    protected ArrayList<ColorSkusModel> cacheColorSkusModels;
    public void setCacheColorSkusModels(ArrayList<ColorSkusModel> models) {
        this.cacheColorSkusModels = models;
    }
}
