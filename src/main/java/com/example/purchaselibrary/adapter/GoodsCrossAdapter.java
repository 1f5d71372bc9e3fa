/*
 * Binds purchase product cards that show a color-by-size quantity grid. Each card shows the image,
 * item id, name, a cost price or price range, and a quantity. It then builds a color column, a
 * size header and a nested grid from the colorSkusModels that GoodsUtil.initProductCross prepares;
 * the nested SkuAdapter fills one cell per SKU.
 */
package com.example.purchaselibrary.adapter;

import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.example.purchaselibrary.BaseActivity;
import com.example.purchaselibrary.R;
import com.example.purchaselibrary.model.ColorSkusModel;
import com.example.purchaselibrary.model.ProductModel;
import com.example.purchaselibrary.model.SkuModel;
import com.tortarel.JustErp.lib.logic.util.CurrencyUtil;
import com.tortarel.JustErp.lib.logic.util.ViewUtil;
import com.tortarel.JustErp.lib.utils.StringUtil;

import java.util.ArrayList;

public class GoodsCrossAdapter extends BaseQuickAdapter<ProductModel, BaseViewHolder> {

    public GoodsCrossAdapter() {
        super(R.layout.item_cross_group);
    }

    @Override
    protected void convert(BaseViewHolder helper, ProductModel item) {
        bindGroupData(helper, item);
        bindChildData(helper, item);
    }

    private void bindGroupData(BaseViewHolder helper, ProductModel item) {
        // Hides the top spacer on the first card only.
        helper.setVisible(R.id.view_room_top, helper.getAdapterPosition() != 0);
        // Cards with status 作废 are drawn at 30% opacity; an empty status or any other value stays
        // fully opaque.
        helper.setAlpha(R.id.layout_group, StringUtil.isEmpty(item.status) ? 1.0f : item.status.equals("作废") ? 0.3f : 1.0f);
        ImageView ivGoods = helper.getView(R.id.iv_goods);
        ((BaseActivity) mContext).gotoShowRoundImgActUrl(item.pic, ivGoods, 9);
        helper.setText(R.id.tv_i_id, item.i_id);
        helper.setText(R.id.tv_name, item.name);

        // The prices are compared as floats: equal minimum and maximum show one price, and
        // different ones show min-max.
        if (StringUtil.toFloat(item.min_cost_price) == StringUtil.toFloat(item.max_cost_price)) {
            helper.setText(R.id.tv_price, CurrencyUtil.getPurchasePriceFormat(item.min_cost_price));
        } else {
            helper.setText(R.id.tv_price, CurrencyUtil.getPurchasePriceFormat(item.min_cost_price) + "-" + CurrencyUtil.getPurchasePriceFormat(item.max_cost_price));
        }
        helper.setText(R.id.tv_qty, item.take_qty);
    }

    /**
     * Expects colorSkusModels to be set, as GoodsUtil.initProductCross does.
     */
    private void bindChildData(BaseViewHolder helper, ProductModel item) {
        //适配颜色和尺码，采购的交叉
        ArrayList<ColorSkusModel> colorSkusModel = item.colorSkusModels;
        ArrayList<SkuModel> crossSkus = new ArrayList<>();
        LinearLayout layoutColor = helper.getView(R.id.layout_colors);
        if (layoutColor != null) {
            // Old labels are removed first because holders are recycled and would otherwise still
            // show a previous product's labels.
            layoutColor.removeAllViews();
            for (ColorSkusModel data : colorSkusModel) {
                View skuView = LayoutInflater.from(mContext).inflate(R.layout.item_sku_cross, null);
                skuView.setLayoutParams(new LinearLayout.LayoutParams(ViewUtil.dp2px(mContext, 65), ViewUtil.dp2px(mContext, 40)));
                layoutColor.addView(skuView);
                TextView tvSku = skuView.findViewById(R.id.tv_sku_cross);
                if (tvSku != null)
                    tvSku.setText(data.color);
                // Each color's cells are appended in turn, which gives a row-major list: 2 colors
                // with 3 sizes give 6 cells, the first color's three and then the second's three.
                crossSkus.addAll(data.skuModels);
            }
        }
        LinearLayout layoutSize = helper.getView(R.id.layout_sizes);
        if (layoutSize != null) {
            layoutSize.removeAllViews();
            ArrayList<String> sizeList = item.sizeList;
            // Falls back to a single 均码 header label when there are no sizes, which matches the
            // single cell each color then has.
            if (sizeList == null || sizeList.isEmpty()) {
                sizeList = new ArrayList<>();
                sizeList.add("均码");
            }
            for (String data : sizeList) {
                View skuView = LayoutInflater.from(mContext).inflate(R.layout.item_sku_cross, null);
                // Weight 1 spreads the spare width of the header row equally among the size
                // labels.
                skuView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, ViewUtil.dp2px(mContext, 40), 1));
                layoutSize.addView(skuView);
                TextView tvSize = skuView.findViewById(R.id.tv_sku_cross);
                if (tvSize != null)
                    tvSize.setText(data);
            }
        }
        RecyclerView rvSkus = helper.getView(R.id.rv_sku);
        if (rvSkus != null && crossSkus.size() > 0) {
            // The span count is the first color's cell count. Every color has one cell per size,
            // so the grid lines up under the headers; the example above gives 3 columns.
            rvSkus.setLayoutManager(new GridLayoutManager(mContext, colorSkusModel.get(0).skuModels.size()));
            // A new SkuAdapter is created and bound each time the card binds.
            SkuAdapter skuAdapter = new SkuAdapter();
            skuAdapter.bindToRecyclerView(rvSkus);
            skuAdapter.setNewData(crossSkus);
        } else if (rvSkus != null) {
            // Clears any grid left over from a recycled holder when there are no cells to show.
            rvSkus.setAdapter(null);
        }


    }

    class SkuAdapter extends BaseQuickAdapter<SkuModel, BaseViewHolder> {

        public SkuAdapter() {
            super(R.layout.item_sku_cross);
        }

        @Override
        protected void convert(BaseViewHolder helper, SkuModel item) {
            helper.setBackgroundColor(R.id.tv_sku_cross, Color.parseColor("#ffffff"));
            // Cells with a sku_id show its take_qty in dark text; cells without one show 0 in
            // grey.
            helper.setTextColor(R.id.tv_sku_cross, item.sku_id != null ? Color.parseColor("#333333") : Color.parseColor("#999999"));
            if (item.sku_id != null) {
                helper.setText(R.id.tv_sku_cross, item.take_qty);
            } else {
                helper.setText(R.id.tv_sku_cross, "0");
            }
        }
    }
}
