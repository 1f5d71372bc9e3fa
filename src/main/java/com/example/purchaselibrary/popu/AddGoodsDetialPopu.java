/*
 * Shows products as expandable group rows with their SKUs as child rows, letting the user change
 * SKU quantities, zero out a SKU or a whole product, and edit cost prices. setData wraps each
 * ProductModel in a GroupItem and each SkuModel in a ChildItem, keeping the caller's list and
 * objects, so every edit is written straight into them. After an edit, refreshParentQty re-sums
 * the product's qty and calucateQtyAndAmount recomputes the footer totals from all SKUs. Quantity
 * text is often set directly on visible row views instead of through a full adapter refresh.
 */
package com.example.purchaselibrary.popu;

import android.app.Activity;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.entity.MultiItemEntity;
import com.example.purchaselibrary.BaseActivity;
import com.example.purchaselibrary.R;
import com.example.purchaselibrary.adapter.PurchaseOrderDetialAdapter;
import com.example.purchaselibrary.model.ProductModel;
import com.example.purchaselibrary.model.SkuModel;
import com.tortarel.JustErp.lib.logic.util.CurrencyUtil;
import com.tortarel.JustErp.lib.style.view.ChildItem;
import com.tortarel.JustErp.lib.style.view.GroupItem;
import com.tortarel.JustErp.lib.style.view.JhtDialog;
import com.tortarel.JustErp.lib.utils.StringUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 添加货号时的明细，可以删除明细
 */
public class AddGoodsDetialPopu extends BasePopu {
    private RecyclerView mRecyclerView;
    private PurchaseOrderDetialAdapter mAdapter;
    /**
     * The list given to setData, edited in place; it stays null until setData runs, so the totals
     * calculation needs setData first.
     */
    private ArrayList<ProductModel> productModels;
    private TextView mKuanQtyText;//款式总数
    private TextView mSkuQtyText;//sku总数
    private TextView mTotalAmountText;//总金额
    private View mCommitBtn;

    public AddGoodsDetialPopu(Activity activity) {
        super(activity);
    }

    /**
     * mCommitBtn is only assigned in initView, so this must be called after the views exist; the
     * listener can read the edited quantities and prices from the models passed to setData.
     */
    public void setOnCommitClickListener(View.OnClickListener onCommitClickListener) {
        mCommitBtn.setOnClickListener(onCommitClickListener);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.popu_add_goods_detial;
    }

    @Override
    protected void initView() {
        mRecyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(activity));
        mAdapter = new PurchaseOrderDetialAdapter();
        mAdapter.setStatus("待审核");
        mAdapter.setShowType(PurchaseOrderDetialAdapter.SHOW_TYPE.ADD_GOODS);
        mAdapter.bindToRecyclerView(mRecyclerView);
        // Fires when the adapter reports a changed SKU quantity, and keeps the product's qty and
        // the footer totals in step with it.
        mAdapter.setOnQtyChangedListener(new PurchaseOrderDetialAdapter.OnQtyChangedListener() {
            @Override
            public void onQtyChanged(ChildItem childItem) {
                refreshParentQty(childItem);
                calucateQtyAndAmount();
            }
        });

        mKuanQtyText = (TextView) findViewById(R.id.tv_qty_kuan);
        mSkuQtyText = (TextView) findViewById(R.id.tv_qty_sku);
        mTotalAmountText = (TextView) findViewById(R.id.tv_amount_total);
        mCommitBtn = findViewById(R.id.btn_commit);

        mAdapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                int id = view.getId();
                // position indexes the adapter's flat list, where expanded SKU rows sit right
                // after their group row.
                MultiItemEntity multiItemEntity = mAdapter.getData().get(position);
                if (multiItemEntity instanceof GroupItem) {
                    GroupItem groupItem = (GroupItem) multiItemEntity;
                    ProductModel productModel = (ProductModel) groupItem.getData();
                    // A product with no SKU rows ignores every button, including delete and change
                    // price.
                    if (!groupItem.hasSubItem()) {
                        return;
                    }
                    if (id == R.id.layout_group) {//展开收起
                        if (groupItem.isExpanded()) {
                            mAdapter.collapse(position);
                        } else {
                            mAdapter.expand(position);
                        }
                    } else if (id == R.id.btn_change_price) {//改价
                        showChangePriceDialog(position, productModel, null);
                    } else if (id == R.id.btn_del) {//删除
                        // Deleting a product keeps its rows and sets each SKU qty and the product
                        // qty to "0", so it stays listed and still counts toward the style total
                        // but adds nothing to the SKU and amount totals; a full refresh redraws
                        // the group and its children.
                        for (SkuModel skuModel : productModel.skus) {
                            skuModel.qty = "0";
                        }
                        productModel.qty = "0";
                        mAdapter.notifyDataSetChanged();
                        calucateQtyAndAmount();
                        ((BaseActivity) activity).playEnd();
                    }
                } else {
                    // Any row that is not a GroupItem is handled as a ChildItem whose data is a
                    // SkuModel.
                    ChildItem childItem = (ChildItem) multiItemEntity;
                    SkuModel skuModel = (SkuModel) childItem.getData();
                    if (id == R.id.btn_del) {//删除
                        skuModel.qty = "0";
                        // Only this SKU is zeroed; the product qty is re-summed and just this row
                        // is rebound.
                        refreshParentQty(childItem);
                        calucateQtyAndAmount();
                        mAdapter.notifyItemChanged(position);
                        ((BaseActivity) activity).playEnd();
                    } else if (id == R.id.btn_change_price) {//改价
                        showChangePriceDialog(position, null, skuModel);
                    } else if (id == R.id.btn_minus) {//减
                        // The clicked button is passed as parentView so addQty can dim it when the
                        // quantity reaches 0.
                        addQty(position, skuModel, false, view, childItem);
                        calucateQtyAndAmount();
                    } else if (id == R.id.btn_add) {//加
                        addQty(position, skuModel, true, view, childItem);
                        calucateQtyAndAmount();
                    }
                }
            }
        });
        findViewById(R.id.btn_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    /**
     * 显示改价弹框
     *
     * @param position
     * @param productModel
     * @param skuModel
     */
    private void showChangePriceDialog(int position, ProductModel productModel, SkuModel skuModel) {
        // Exactly one of productModel and skuModel is expected to be non-null: a product reprices
        // all its SKUs, a SKU reprices only itself.
        JhtDialog jhtDialog = new JhtDialog(activity).setType(JhtDialog.TYPE.INPUT)
                .setInputType(JhtDialog.INPUT_TYPE.FLOAT)
                .setOnSureClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        EditText et = (EditText) v.getTag();
                        String priceStr = et.getText().toString();
                        ((BaseActivity) activity).hideInputSoft(et);
                        // An empty entry changes no price or total.
                        if (StringUtil.isEmpty(priceStr)) {
                            return;
                        }
                        if (productModel != null) {
                            // A product-wide price makes cost, minimum and maximum the same string
                            // and copies it to every SKU; the range notify covers the group row
                            // and the skus.size() rows after it, e.g. 3 SKUs at position 5
                            // refreshes positions 5 to 8 when expanded.
                            productModel.cost_price = priceStr;
                            productModel.min_cost_price = priceStr;
                            productModel.max_cost_price = priceStr;
                            for (SkuModel skuModel : productModel.skus) {
                                skuModel.cost_price = priceStr;
                            }
                            mAdapter.notifyItemRangeChanged(position, productModel.skus.size() + 1);
                        } else {
                            // A single SKU price can widen or narrow its product's range, so
                            // restProductPrice recomputes min and max, the SKU row is rebound at
                            // once, and the whole list, including the group row, is rebound 100 ms
                            // later.
                            skuModel.cost_price = priceStr;
                            restProductPrice(skuModel.i_id);
                            mAdapter.notifyItemChanged(position);
                            //延迟一点刷新
                            mRecyclerView.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    mAdapter.notifyDataSetChanged();
                                }
                            }, 100);
                        }
                        calucateQtyAndAmount();
                        ((BaseActivity) activity).playEnd();
                    }
                })
                .setTitle("更改价格")
                .setHint("输入价格");
        // The subtitle identifies what is being repriced: the product's i_id or the SKU's
        // properties_value.
        jhtDialog.setSubTitle(productModel!=null?productModel.i_id:skuModel.properties_value);
        jhtDialog.showIme(JhtDialog.INPUT_TYPE.FLOAT);
    }

    /**
     * 重新计算货号价格区间
     *
     * @param i_Id
     */
    private void restProductPrice(String i_Id) {
        // Nothing to update before setData has supplied the list.
        if (productModels == null) {
            return;
        }
        for (ProductModel productModel : productModels) {
            // Stops at the first product whose i_id matches; each product's i_id must be non-null
            // because equals is called on it.
            if (productModel.i_id.equals(i_Id)) {
                setMinAndMaxCostPrice(productModel);
                break;
            }
        }
    }

    /**
     * 计算商品中sku的价格区间
     *
     * @param productModel
     */
    private void setMinAndMaxCostPrice(ProductModel productModel) {
        // Both bounds start at "0", so a product without SKUs ends with a 0 to 0 range.
        String maxPrice = "0";
        String minPrice = "0";
        if (productModel != null) {
            // items takes priority over skus when non-null, while this popup edits skus, so a
            // product with items gets its range from that list.
            ArrayList<SkuModel> skuModels = productModel.items == null ? productModel.skus : productModel.items;
            if (skuModels != null && skuModels.size() > 0) {
                // Comparison is by float value but the original strings are kept, e.g. "12.5",
                // "10", "15" gives min "10" and max "15".
                maxPrice = skuModels.get(0).cost_price;
                minPrice = skuModels.get(0).cost_price;
                for (SkuModel skuModel : skuModels) {
                    if (StringUtil.toFloat(maxPrice) < StringUtil.toFloat(skuModel.cost_price)) {
                        maxPrice = skuModel.cost_price;
                    }
                    if (StringUtil.toFloat(minPrice) > StringUtil.toFloat(skuModel.cost_price)) {
                        minPrice = skuModel.cost_price;
                    }
                }
            }
        }
        productModel.min_cost_price = minPrice;
        productModel.max_cost_price = maxPrice;
    }

    /**
     * 添加或减少数量
     *
     * @param childItem
     */
    private void addQty(int position, SkuModel skuModel, boolean isAdd, View parentView, ChildItem childItem) {
        // qty is parsed from the SKU's string and written back as a string after the change.
        int qty = StringUtil.toInt(skuModel.qty);
        if (isAdd) {
            if (qty == 0) {//当0的时候单独设置透明度为1，因为勾股层设置让所有子view是0.3透明度
                View minusView = mAdapter.getViewByPosition(position, R.id.btn_minus);
                if (minusView != null) {
                    minusView.setAlpha(1);
                }
            }
            qty++;
            ((BaseActivity) activity).playAdd();
        } else {
            // Decrementing at 0 does nothing, so quantities never go negative and no sound plays.
            if (qty <= 0) {
                return;
            }
            // Going from 1 to 0 dims the clicked minus button to 0.3; the add branch restores it
            // to 1 when leaving 0.
            if (qty == 1) {
                parentView.setAlpha(0.3f);
            }
            qty--;
            ((BaseActivity) activity).playMul();
        }
        skuModel.qty = qty + "";
        // The count text is updated on the row view instead of rebinding the row, and is skipped
        // when the lookup finds no view, leaving only the model changed.
        TextView qtyText = (TextView) mAdapter.getViewByPosition(position, R.id.tv_qty_color);
        if (qtyText != null) {
            qtyText.setText(skuModel.qty);
        }
        refreshParentQty(childItem);

    }

    /**
     * 刷新父布局的总数量
     *
     * @param childItem
     */
    private void refreshParentQty(ChildItem childItem) {
        // Only acts while the parent group is still in the adapter's data; the product qty becomes
        // the sum of all its SKU quantities, e.g. 2, 0 and 3 give "5".
        GroupItem groupItem = childItem.getParentItem();
        if (mAdapter.getData().contains(groupItem)) {
            ProductModel productModel = (ProductModel) groupItem.getData();
            int total = 0;
            for (SkuModel skuModel : productModel.skus) {
                total += StringUtil.toInt(skuModel.qty);
            }
            productModel.qty = total + "";
            // The group row's index is looked up in the current data because expanding and
            // collapsing shift positions.
            TextView qtyText = (TextView) mAdapter.getViewByPosition(mAdapter.getData().indexOf(groupItem), R.id.tv_qty);
            if (qtyText != null) {
                qtyText.setText(productModel.qty);
            }
        }
    }


    /**
     * 设置数据
     *
     * @param productModels
     */
    public void setData(ArrayList<ProductModel> productModels) {
        // Keeps the caller's list itself, so later edits change the caller's models.
        this.productModels = productModels;
        ArrayList<MultiItemEntity> entities = new ArrayList<>();
        for (ProductModel productModel : productModels) {
            GroupItem groupItem = new GroupItem();
            groupItem.setData(productModel);
            List<ChildItem> childItems = new ArrayList<>();
            int total = 0;
            // Each product needs at least one SKU, since its first SKU supplies the product
            // cost_price below.
            for (SkuModel skuModel : productModel.skus) {
                ChildItem childItem = new ChildItem();
                childItem.setData(skuModel);
                childItem.setParentItem(groupItem);
                childItems.add(childItem);
                total += StringUtil.toInt(skuModel.qty);
            }
            // The product qty is replaced by the SKU sum, whatever value it came with.
            productModel.qty = total + "";
            productModel.cost_price = productModel.skus.get(0).cost_price;
            if (StringUtil.isEmpty(productModel.cost_price)) {
                productModel.cost_price = "0";//商家编码的价格等于sku第一个的成本价格，如果没有编码价格则为0
            }
            groupItem.setSubItems(childItems);
            entities.add(groupItem);
        }
        mAdapter.setNewData(entities);
        // With 1 or 2 products every group is expanded; with 3 or more they are left as built.
        if (productModels.size() < 3) {//如果商品小于3个款就全部展开
            mAdapter.expandAll();
        }
        calucateQtyAndAmount();

    }

    /**
     * 计算数量和金额，并显示
     */
    private void calucateQtyAndAmount() {
        // The style count is the number of products, including ones whose quantities are all 0.
        mKuanQtyText.setText(productModels.size() + "");
        int skuQtyTotal = 0;
        String amountTotal = "0";
        for (ProductModel productModel : productModels) {
            for (SkuModel skuModel : productModel.skus) {
                skuQtyTotal += StringUtil.toInt(skuModel.qty);
                // The amount adds cost_price times qty for every SKU using the BigDecimal helpers,
                // e.g. 2.5 x 4 plus 3 x 2 gives 16.
                amountTotal = CurrencyUtil.addBigDecimal(amountTotal, CurrencyUtil.multiplyBigDecimal(skuModel.cost_price, skuModel.qty));
            }
        }
        mTotalAmountText.setText(amountTotal);
        mSkuQtyText.setText(skuQtyTotal + "");
    }
}
