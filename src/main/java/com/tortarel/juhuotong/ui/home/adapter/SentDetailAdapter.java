/*
 * Binds each shipped product to a row with a header (image, code, name, price or price range) and
 * a color-by-size quantity grid. bindGroupData fills the header; bindChildData inflates
 * item_sku_sent views for a color column and a size header row, gathers every color's SKUs into
 * one flat list and hands it to a nested SkuAdapter in a GridLayoutManager. The alternating row
 * shade is computed per color and stored in each SkuCheckModel's exists field, which SkuAdapter
 * later parses as the cell background.
 */
package com.tortarel.juhuotong.ui.home.adapter;

import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.tortarel.JustErp.lib.logic.BaseActivity;
import com.tortarel.JustErp.lib.logic.util.CurrencyUtil;
import com.tortarel.JustErp.lib.logic.util.ViewUtil;
import com.tortarel.JustErp.lib.utils.StringUtil;
import com.tortarel.juhuotong.R;
import com.tortarel.juhuotong.model.sku.ColorSkusModel;
import com.tortarel.juhuotong.model.sku.ProductModel;
import com.tortarel.juhuotong.model.sku.SkuCheckModel;

import java.util.ArrayList;

/**
 * 已发货订单详情adapter
 */
public class SentDetailAdapter extends BaseQuickAdapter<ProductModel, BaseViewHolder> {

    public SentDetailAdapter() {
        super(R.layout.item_sent_detial);
    }

    @Override
    protected void convert(BaseViewHolder helper, ProductModel item) {

        //设置商品信息
        bindGroupData(helper, item);

        bindChildData(helper, item);
    }

    private void bindGroupData(BaseViewHolder helper, ProductModel item) {

        ImageView goodsImage = helper.getView(R.id.iv_goods);
        ((BaseActivity)mContext).gotoShowRoundImgActUrl(item.pic,goodsImage,8);

        helper.setText(R.id.tv_i_id, item.i_id);
        helper.setText(R.id.tv_name, item.name);
        // Equal min and max prices, compared as floats, show one price; otherwise the text is
        // min-max, e.g. min 10 and max 20 give both formatted joined by "-".
        if (StringUtil.toFloat(item.max_price) == StringUtil.toFloat(item.min_price)) {
            helper.setText(R.id.tv_price, CurrencyUtil.getCurrencyFormat(item.max_price));
        } else
            helper.setText(R.id.tv_price, CurrencyUtil.getCurrencyFormat(item.min_price) + "-" + CurrencyUtil.getCurrencyFormat(item.max_price));
    }

    private void bindChildData(BaseViewHolder helper, ProductModel item) {

        ArrayList<ColorSkusModel> colorList = item.colorSkusModels;

        //颜色列表
        LinearLayout colors = helper.getView(R.id.layout_colors);
        // Every color's SKUs in color order, which becomes the grid's data row by row.
        ArrayList<SkuCheckModel> datas = new ArrayList<>();

        if (colors != null){
            // Children are cleared first because a recycled row still holds the previous product's
            // views.
            colors.removeAllViews();

            // Requires colorSkusModels to be non-null whenever the layout has layout_colors.
            for (ColorSkusModel colorSkusModel : colorList) {

                //添加item
                View colorView = LayoutInflater.from(mContext).inflate(R.layout.item_sku_sent, null);
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewUtil.dp2px(mContext, 80), ViewUtil.dp2px(mContext, 40));
                colorView.setLayoutParams(layoutParams);
                colors.addView(colorView);

                //颜色赋值
                TextView textView = colorView.findViewById(R.id.tv_sku_cross);
                textView.setText(colorSkusModel.color);

                datas.addAll(colorSkusModel.skus);

                //记录每个sku的背景色
                for (SkuCheckModel skuCheckModel : colorSkusModel.skus) {
                    // Even color indexes get #ffffff and odd ones #f9f9f9, e.g. the first color
                    // (index 0) is white and the second light grey; indexOf returns the first
                    // equal entry, so equal colors share its shade.
                    skuCheckModel.exists = colorList.indexOf(colorSkusModel) % 2 == 0 ? "#ffffff" : "#f9f9f9";
                }

                //设置背景色
                colorView.setBackgroundColor(colorList.indexOf(colorSkusModel)%2 == 0 ? Color.parseColor("#ffffff") : Color.parseColor("#f9f9f9"));
            }
        }

        LinearLayout sizes = helper.getView(R.id.layout_sizes);

        if (sizes != null) {
            sizes.removeAllViews();

            ArrayList<String> sizeList = item.sizeList;

            // With no sizes one empty header cell is still added, so the header row is never
            // empty.
            if (sizeList == null || sizeList.isEmpty()) {
                sizeList = new ArrayList<>();
                sizeList.add("");
            }

            for (String size : sizeList) {

                //添加item
                View colorView = LayoutInflater.from(mContext).inflate(R.layout.item_sku_sent, null);
                // Weight 1 with wrap_content width makes the size cells share the row's leftover
                // width equally.
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewUtil.dp2px(mContext, 40), 1);
                colorView.setLayoutParams(layoutParams);
                sizes.addView(colorView);

                //尺码赋值
                TextView textView = colorView.findViewById(R.id.tv_sku_cross);
                textView.setText(size);

                //设置背景色
                colorView.setBackgroundColor(Color.parseColor("#f9f9f9"));
            }
        }

        RecyclerView rvSku = helper.getView(R.id.rv_sku);

        // The column count is the first color's SKU count, so grid rows line up with colors only
        // if every color has that many SKUs.
        if (rvSku != null && datas.size() > 0) {
            rvSku.setLayoutManager(new GridLayoutManager(mContext, colorList.get(0).skus.size()));
            // A new SkuAdapter is created and bound on every bind of the row.
            SkuAdapter skuAdapter = new SkuAdapter();
            skuAdapter.bindToRecyclerView(rvSku);
            skuAdapter.setNewData(datas);
        }
    }

    /**
     * Renders one grid cell per SKU, shaded with the color stored in exists.
     */
    class SkuAdapter extends BaseQuickAdapter<SkuCheckModel,BaseViewHolder>{

        public SkuAdapter() {
            super(R.layout.item_sku_sent);
        }

        @Override
        protected void convert(BaseViewHolder helper, SkuCheckModel item) {
            // exists holds the hex shade set in bindChildData; Color.parseColor throws for any
            // other string.
            helper.setBackgroundColor(R.id.tv_sku_cross, Color.parseColor(item.exists));

            // SKUs with an id show their qty in dark text; those without an id show a grey "0".
            helper.setTextColor(R.id.tv_sku_cross, !StringUtil.isEmpty(item.sku_id) ? Color.parseColor("#333333") : Color.parseColor("#999999"));

            if (!StringUtil.isEmpty(item.sku_id))
                helper.setText(R.id.tv_sku_cross, item.qty);
            else
                helper.setText(R.id.tv_sku_cross, "0");
        }
    }
}
