/*
 * Binds StockResultModel rows into one item layout that holds two stat blocks, one for WMS stock
 * and one for the common stock figures, and shows only the block chosen at construction. Each row
 * goes through a StockHolder that caches its views and a fixed array of twelve stat cells.
 * bindView fills the code, name, image and active block, then recolors the cells. Two pieces of
 * adapter state feed every bind: isKuan, changed through setisKuan, picks whether a row shows its
 * i_id or its sku_id with properties, and lightStr picks which cells are highlighted.
 */
package com.tortarel.juhuotong.ui.stock;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tortarel.JustErp.lib.logic.BaseActivity;
import com.tortarel.JustErp.lib.logic.util.CurrencyUtil;
import com.tortarel.JustErp.lib.style.view.MBaseAdapter;
import com.tortarel.JustErp.lib.utils.StringUtil;
import com.tortarel.juhuotong.R;

public class StockListNewAdapter extends MBaseAdapter<StockResultModel> {
    /**
     * Read at every bind by all holders; setisKuan rebinds the visible rows after a change.
     */
    private boolean isKuan = true;
    private boolean isWmsCoid = false;

    /**
     * isWmsCoid fixes WMS mode for the adapter's life. Holders read it only when they are created,
     * so recycled rows would keep the old block visible if it could change later.
     */
    public StockListNewAdapter(Context mContext,boolean isWmsCoid) {
        super(mContext);
        this.isWmsCoid = isWmsCoid;
    }

    public void setisKuan(boolean isKuan) {
        this.isKuan = isKuan;
        notifyDataSetChanged();
    }

    /**
     * Returns the mode flag for any position; getView reads the rows from beanList instead.
     */
    @Override
    public Object getItem(int position) {
        return isKuan;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        StockHolder holder;
        // A fresh view stores its holder as the tag, so a recycled convertView can always be cast
        // back to StockHolder.
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.layout_stock_item_kuan_new, null);
            holder = new StockHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (StockHolder) convertView.getTag();
        }
        holder.bindView(beanList.get(position), position);
        return convertView;
    }
    /**
     * Matched against each stat cell's full text. Setting it does not notify the adapter, so it
     * takes effect only when rows are next bound.
     */
    private String lightStr = "";
    public void setLightStr(String lightStr){
        this.lightStr = lightStr;
    }

    /**
     * Checks the whole cell text, label included, for a '-': "实际库存：-3" gets 0xFFFF6400 and
     * "实际库存：3" gets 0xFF0C9AF8.
     */
    private void setTextCor(TextView tv) {
        if (tv.getText().toString().contains("-")) {
            tv.setTextColor(0xFFFF6400);
        } else {
            tv.setTextColor(0xFF0C9AF8);
        }
    }

    class StockHolder {
        public LinearLayout ll_common;
        public LinearLayout ll_wms;
        public ImageView icoImg, goodsImg;
        public TextView codeText, nameText, specText, usableStockText, orderOwnText, actualStockText, stockAmountText, purchaseOnLineText, safeLimitText, tv_qty, tv_min_qty, tv_max_qty, tv_return_qty, tv_in_qty, tv_defective_qty;
        //查询结果为新的颜色值
        private TextView[] textArray = new TextView[12];

        public StockHolder(View contextView) {
            ll_common = (LinearLayout) contextView.findViewById(R.id.ll_common);
            ll_wms = (LinearLayout) contextView.findViewById(R.id.ll_wms);
            if (isWmsCoid) {
                ll_wms.setVisibility(View.VISIBLE);
                ll_common.setVisibility(View.GONE);
            } else {
                ll_wms.setVisibility(View.GONE);
                ll_common.setVisibility(View.VISIBLE);
            }
            icoImg = (ImageView) contextView.findViewById(R.id.iv_ico);
            goodsImg = (ImageView) contextView.findViewById(R.id.iv_goods);
            codeText = (TextView) contextView.findViewById(R.id.tv_code);
            nameText = (TextView) contextView.findViewById(R.id.tv_name);
            specText = (TextView) contextView.findViewById(R.id.tv_spec);
            usableStockText = (TextView) contextView.findViewById(R.id.tv_stock_uasble);
            orderOwnText = (TextView) contextView.findViewById(R.id.tv_order_own);
            actualStockText = (TextView) contextView.findViewById(R.id.tv_stock_actual);
            stockAmountText = (TextView) contextView.findViewById(R.id.tv_amount_stock);
            purchaseOnLineText = (TextView) contextView.findViewById(R.id.tv_purchase_online);
            safeLimitText = (TextView) contextView.findViewById(R.id.tv_limit_safe);

            tv_qty = (TextView) contextView.findViewById(R.id.tv_qty);
            tv_min_qty = (TextView) contextView.findViewById(R.id.tv_min_qty);
            tv_max_qty = (TextView) contextView.findViewById(R.id.tv_max_qty);
            tv_return_qty = (TextView) contextView.findViewById(R.id.tv_return_qty);
            tv_in_qty = (TextView) contextView.findViewById(R.id.tv_in_qty);
            tv_defective_qty = (TextView) contextView.findViewById(R.id.tv_defective_qty);
            // Index 0 must stay the usable-stock cell, which bindView colors specially; indexes 6
            // to 11 are the WMS cells, recolored even while their block is hidden.
            textArray[0] = usableStockText;
            textArray[1] = orderOwnText;
            textArray[2] = actualStockText;
            textArray[3] = stockAmountText;
            textArray[4] = purchaseOnLineText;
            textArray[5] = safeLimitText;

            textArray[6] = tv_qty;
            textArray[7] = tv_min_qty;
            textArray[8] = tv_max_qty;
            textArray[9] = tv_return_qty;
            textArray[10] = tv_in_qty;
            textArray[11] = tv_defective_qty;
        }


        /**
         * Runs for fresh and recycled views alike, so every view that differs between rows must be
         * set here, or a recycled row shows the previous item's values.
         */
        public void bindView(StockResultModel model, int position) {
            // A failure in the code and icon step is printed, and binding continues.
            try {
                if (isKuan) {
                    codeText.setText(model.i_id);
                    icoImg.setImageResource(R.drawable.icon_kuan);
                    specText.setVisibility(View.GONE);
                } else {
                    icoImg.setImageResource(R.drawable.icon_sku);
                    specText.setVisibility(View.VISIBLE);
                    specText.setText(model.properties_value);
                    codeText.setText(model.sku_id);
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            // The image load below casts mContext to BaseActivity, so any other context makes
            // binding throw ClassCastException.
            nameText.setText(model.name);
            ((BaseActivity) mContext).gotoShowImgActUrl(model.pic, goodsImg);

            // WMS values are concatenated as received, so a null field shows as the text null.
            if (isWmsCoid) {
                tv_qty.setText("主仓实际库存:" + model.qty);
                tv_min_qty.setText("安全库存:" + model.min_qty);
                tv_max_qty.setText("备货库存:" + model.max_qty);
                tv_return_qty.setText("销退仓库存:" + model.return_qty);
                tv_in_qty.setText("进货仓库存:" + model.in_qty);
                tv_defective_qty.setText("次品库存:" + model.defective_qty);
            } else {
                // The usable figure comes from order_able_setting, not order_able.
                usableStockText.setText("一可用数：" + CurrencyUtil.getScalePrice(model.order_able_setting));
                StringUtil.setSignedTxtSpan(usableStockText, 0, 0xffffff, 0, "一");
                actualStockText.setText("实际库存：" + CurrencyUtil.getScalePrice(model.qty));
                purchaseOnLineText.setText("采购在途：" + CurrencyUtil.getScalePrice(model.purchase_qty));
                orderOwnText.setText("订单占有：" + CurrencyUtil.getScalePrice(model.order_lock));
                stockAmountText.setText("库存金额：" + CurrencyUtil.getScalePrice(model.amount));
                safeLimitText.setText("安全下限：" + CurrencyUtil.getScalePrice(model.min_qty));
            }
            // A cell gets a sign color only when lightStr is non-empty and occurs in its text; the
            // rest turn grey 0xFF999999. With lightStr "采购在途" and a cell reading "采购在途：5", that
            // cell turns 0xFF0C9AF8.
            for(int i=0;i<textArray.length;i++){
                String cellText = textArray[i].getText().toString();
                if(lightStr.equals("") || !cellText.contains(lightStr))
                    textArray[i].setTextColor(0xFF999999);
                else
                    setTextCor(textArray[i]);
            }
            // The loop has already greyed every cell, so for the default or empty key this
            // restores the sign color on the usable-stock cell alone.
            if(lightStr.equals("默认排序") || lightStr.equals("")){
                setTextCor(textArray[0]);
            }
        }
    }
}
