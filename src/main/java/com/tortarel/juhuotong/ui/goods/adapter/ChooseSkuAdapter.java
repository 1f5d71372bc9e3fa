/*
 * Binds a mixed list for picking a single SKU. Type 0 rows show a product heading, type 1 rows
 * show one color with its sizes, and type 2 uses a text layout that convert leaves unbound. A
 * color with one SKU is itself clickable and carries that SKU as the tag of its content layout,
 * for the child-click handler to read. A color with several SKUs shows a grid of size cells whose
 * taps go straight to onSkuSelectListener.
 */
package com.tortarel.juhuotong.ui.goods.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseMultiItemQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.tortarel.JustErp.lib.logic.BaseActivity;
import com.tortarel.juhuotong.R;
import com.tortarel.juhuotong.model.GroupItem;
import com.tortarel.juhuotong.model.sku.ColorSkusModel;
import com.tortarel.juhuotong.model.sku.ProductModel;
import com.tortarel.juhuotong.model.sku.SkuCheckModel;

import java.util.List;

/**
 * 类描述： 颜色尺码选择
 */
public class ChooseSkuAdapter extends BaseMultiItemQuickAdapter<GroupItem, BaseViewHolder> {

    public ChooseSkuAdapter(List<GroupItem> data) {
        super(data);
        // These type numbers must match what GroupItem.getItemType returns for each row, or the
        // row gets the wrong layout.
        addItemType(0, R.layout.item_search);
        addItemType(1, R.layout.item_search_color_skus_choosesku);
        addItemType(2, R.layout.item_text_search);
    }

    @Override
    protected void convert(BaseViewHolder helper, GroupItem item) {
        switch (item.getItemType()) {
            case 0: {
                final ProductModel product = (ProductModel) item.getData();
                helper.setText(R.id.tv_name, product.name);
                helper.setText(R.id.tv_i_id, product.i_id);
                helper.addOnClickListener(R.id.layout_i_id);
                ImageView iv_goods_i = helper.getView(R.id.iv_goods_i);
                BaseActivity activity = (BaseActivity) mContext;
                activity.gotoShowRoundImgActUrl(product.pic, iv_goods_i, 5);
                helper.setVisible(R.id.tv_price, false);
                break;
            }
            case 1: {
                // The spacer shows only under the last row. indexOf scans the list, so this costs
                // a linear pass on each bind.
                helper.setVisible(R.id.view_room, getData().indexOf(item) == getData().size() - 1);
                final ColorSkusModel colorSkusModel = (ColorSkusModel) item.getData();
                // Several SKUs show the color name. A single SKU shows its properties_value
                // instead. skus must be non-empty here, since get(0) is read when its size is not
                // above 1.
                helper.setText(R.id.tv_color, colorSkusModel.skus.size() > 1 ? colorSkusModel.color : colorSkusModel.skus.get(0).properties_value);
                if (colorSkusModel.skus.size() > 1) { //多尺码才有展开
                    // Clearing the tag matters because row views are recycled. A view last bound
                    // to a single-SKU color would otherwise still carry that SKU.
                    helper.setTag(R.id.layout_content_color, null);
                } else { //单尺码
                    helper.setTag(R.id.layout_content_color, colorSkusModel.skus.get(0));
                    helper.addOnClickListener(R.id.layout_content_color);
                }

                ImageView iv_goods = helper.getView(R.id.iv_goods);
                BaseActivity activity = (BaseActivity) mContext;
                activity.gotoShowRoundImgActUrl(colorSkusModel.pic, iv_goods, 5);
                GridView gridView = helper.getView(R.id.gridview);
                // Columns equal the SKU count, so all sizes sit on one line. With one SKU,
                // getCount returns 0 and the grid stays empty.
                gridView.setNumColumns(colorSkusModel.skus.size());
                gridView.setAdapter(new BaseAdapter() {
                    @Override
                    public int getCount( ) {
                        return colorSkusModel.skus.size() > 1 ? colorSkusModel.skus.size() : 0;
                    }

                    @Override
                    public Object getItem(int position) {
                        return position;
                    }

                    @Override
                    public long getItemId(int position) {
                        return position;
                    }

                    @Override
                    public View getView(final int position, View convertView, ViewGroup parent) {
                        // Each cell is inflated fresh and convertView is not reused. Quantity and
                        // divider are hidden because only the size is picked here.
                        View inflate = LayoutInflater.from(mContext).inflate(R.layout.item_search_sku_size, null);
                        inflate.findViewById(R.id.tv_qty_size).setVisibility(View.GONE);
                        inflate.findViewById(R.id.line_sku).setVisibility(View.GONE);
                        View layoutSize = inflate.findViewById(R.id.layout_size);
                        layoutSize.setBackgroundResource(R.drawable.selector_press_bg_0);
                        layoutSize.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (onSkuSelectListener != null) {
                                    // position indexes skus directly. This is valid because
                                    // getCount equals skus.size() whenever any cells exist.
                                    onSkuSelectListener.onSkuSelected(colorSkusModel.skus.get(position));
                                }
                            }
                        });
                        TextView tv_size = inflate.findViewById(R.id.tv_size);
                        tv_size.setText(colorSkusModel.skus.get(position).size);
                        return inflate;
                    }
                });
                break;
            }

        }
    }

    /**
     * Receives the SKU tapped in a size grid. Single-SKU colors go through the child-click
     * listener instead, and taps are ignored while this is null.
     */
    OnSkuSelectListener onSkuSelectListener;

    public void setOnSkuSelectListener(OnSkuSelectListener onSkuSelectListener) {
        this.onSkuSelectListener = onSkuSelectListener;
    }

    /*
     * 点击选择单个sku 时回调所选 sku
     */
    public interface OnSkuSelectListener {
        void onSkuSelected(SkuCheckModel skuCheckModel);
    }

}
