/*
 * Lets the user pick goods from a locally cached product table and send the chosen SKU quantities
 * and prices to update an existing purchase order. A keyword search pages through the local
 * database ten rows at a time into a two-column grid. Tapping a product fetches its SKUs from the
 * server, merges in quantities already chosen, and opens a bottom popup for editing. Committed
 * products collect in mSelectedProductModels, which drives the summary counts, the detail popup
 * and the commit payload. Pull-to-refresh re-downloads the goods and reruns the current search.
 */
package com.example.purchaselibrary.ui.purchaseOrder;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSONObject;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.example.purchaselibrary.BaseActivity;
import com.example.purchaselibrary.DBManager;
import com.example.purchaselibrary.R;
import com.example.purchaselibrary.model.ProductModel;
import com.example.purchaselibrary.model.SkuModel;
import com.example.purchaselibrary.popu.AddGoodsDetialPopu;
import com.example.purchaselibrary.popu.AddGoodsPopu;
import com.tortarel.JustErp.lib.logic.storage.internet.okhttp.JustRequestUtil;
import com.tortarel.JustErp.lib.logic.storage.internet.okhttp.NetHelper;
import com.tortarel.JustErp.lib.logic.storage.internet.okhttp.RequestCallBack;
import com.tortarel.JustErp.lib.logic.util.CurrencyUtil;
import com.tortarel.JustErp.lib.style.view.JhtDialog;
import com.tortarel.JustErp.lib.utils.DbHelper;
import com.tortarel.JustErp.lib.utils.FloatTextWatcher;
import com.tortarel.JustErp.lib.utils.StringUtil;
import com.tortarel.JustErp.lib.utils.com.ToastUtil;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.xutils.ex.DbException;

public class AddGoodsActivity extends BaseActivity {

    private AddGoodsAdapter mAdapter;
    private View mCommitBtn;
    private ImageView mAddGoodsImg;
    private TextView mKuanQtyText,mSkuQtyText,mTotalAmountText;
    private EditText mSearchEdit;
    private View mDetialBtn;
    /**
     * Purchase order id from the launching intent; sent as po_id when the items are updated.
     */
    private String poId;
    private RecyclerView mRecycleView;
    /**
     * Products the user has committed, at most one entry per i_id as kept by addSelectModel.
     * initView replaces this list with the intent's "products" extra, so the empty initial list
     * only lasts until then.
     */
    private ArrayList<ProductModel> mSelectedProductModels = new ArrayList<>();
    SmartRefreshLayout mRefreshLayout;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_goods);
        initView();
        initListener();
        // An empty keyword matches every row whose name or i_id is non-null, so the screen opens
        // on the first page of all local goods.
        doEditSearch("");
    }

    private void initView() {
        initTitleLayout("手动添加");
        poId = getIntent().getStringExtra("poId");
        // Products already chosen for this order; their SKU qty, cost_price and poi_id are copied
        // onto freshly fetched SKUs in getSkuByIId.
        mSelectedProductModels = (ArrayList<ProductModel>) getIntent().getSerializableExtra("products");
        mAddGoodsImg = (ImageView) findViewById(R.id.btn_add);
        mAddGoodsImg.setVisibility(View.VISIBLE);
        mSearchEdit = (EditText) findViewById(R.id.ed_search);
        mRecycleView = (RecyclerView) findViewById(R.id.recyclerView);
        mRecycleView.setLayoutManager(new GridLayoutManager(this,2));
        mAdapter = new AddGoodsAdapter();
        mAdapter.bindToRecyclerView(mRecycleView);
        mKuanQtyText = (TextView) findViewById(R.id.tv_qty_kuan);
        mSkuQtyText = (TextView) findViewById(R.id.tv_qty_sku);
        mTotalAmountText = (TextView) findViewById(R.id.tv_amount_total);
        mDetialBtn = findViewById(R.id.btn_detial);
        mCommitBtn = findViewById(R.id.btn_commit);
        mRefreshLayout = (SmartRefreshLayout) findViewById(R.id.refreshlayout);
    }

    private void initListener() {
        mAddGoodsImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // Any RESULT_OK coming back makes onActivityResult refresh the goods, so newly
                    // created goods show up. If the class cannot be found, the click only prints
                    // the stack trace.
                    Intent intent = new Intent(AddGoodsActivity.this, Class.forName("com.tortarel.juhuotong.ui.goods.activity.GoodsActivity"));
                    startActivityForResult(intent,9999);
                } catch (ClassNotFoundException e) {
                    e.printStackTrace();
                }
            }
        });
        mSearchEdit.addTextChangedListener(new FloatTextWatcher(50,50){
            @Override
            public void afterTextChanged(Editable editable) {
                super.afterTextChanged(editable);
                // Only runs a search while the box has focus, so text that changes without focus
                // does not reset the list.
                if (mSearchEdit.isFocused()){
                    doEditSearch(editable.toString());
                }
            }
        });
        mAdapter.setOnLoadMoreListener(mLoadMoreListener,mRecycleView);
        mAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                ProductModel productModel = mAdapter.getData().get(position);
                // Fetches the full product with its SKU list from the server instead of using the
                // local row.
                getSkuByIId(productModel.i_id);
            }
        });
        mDetialBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showDetailPopu();
            }
        });
        mCommitBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                updateItemsAndQtyPrice();
            }
        });
        mRefreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                getAllGoods();
            }
        });
    }

    /**
     * Resets paging to page 1 and replaces the grid contents, so the next load-more continues from
     * page 2 with this keyword.
     */
    private void doEditSearch(String keywrod) {
        pageIndex = 1;
        List<ProductModel> goodss = getGoods(keywrod, pageIndex, pageSize);
        mAdapter.setNewData(goodss);
    }

    /**
     * Matches key as a substring of name or i_id and skips (pageIndex - 1) * pageSize rows; for
     * example, page 3 with size 10 skips 30 rows and returns up to 10. On a DbException it prints
     * the trace and returns null.
     */
    public List<ProductModel> getGoods(String key, int pageIndex, int pageSize) {
        List<ProductModel> goodss = null;
        try {
            goodss = DbHelper.getDb().selector(ProductModel.class).
                    where("name", "like", "%" + key + "%").or("i_id", "like", "%" + key + "%")
                    .limit(pageSize).offset((pageIndex - 1) * pageSize).findAll();
        } catch (DbException e) {
            e.printStackTrace();
        }
        return goodss;
    }

    /**
     * Requests the product with its size list through GetItem and opens the edit popup with it. On
     * failure the progress is dismissed and the server message is shown in an error dialog.
     */
    public void getSkuByIId(String i_id) {
        showProgress();
        JSONObject requestJson = new JSONObject();
        List<Object> param = new ArrayList<>();
        requestJson.put("i_id", i_id);
        requestJson.put("drp_co_id", "");
        requestJson.put("has_size_list", true);
        param.add(requestJson.toJSONString());

        NetHelper.getInstance().post("/jht/webapi/item.aspx", "GetItem", param, new RequestCallBack<ProductModel>() {
            @Override
            public void onSuccess(ProductModel productModel, String message) {
                // Starts every fetched SKU at "0" so only SKUs carried over from the selection
                // below have a quantity.
                for (SkuModel skuModel : productModel.skus) {
                    skuModel.qty = 0 + "";
                }
                // carry over quantities and prices already chosen for this product
                for (ProductModel selectModel : mSelectedProductModels) {
                    if (!selectModel.i_id.equals(productModel.i_id)) {
                        continue;
                    }
                    // SKUs are matched by sku_id, and the inner break stops at the first match.
                    // The outer break means only the first selected product with this i_id is
                    // merged.
                    for (SkuModel selectSkuModel : selectModel.skus) {
                        for (SkuModel skuModel : productModel.skus) {
                            if (skuModel.sku_id.equals(selectSkuModel.sku_id)) {
                                skuModel.qty = selectSkuModel.qty;
                                skuModel.cost_price = selectSkuModel.cost_price;
                                skuModel.poi_id = selectSkuModel.poi_id;
                                break;
                            }
                        }
                    }
                    break;
                }

                dismissProgress();
                showGoodsPopu(productModel);
            }

            @Override
            public void onFailure(int errCode, String message) {
                dismissProgress();
                JhtDialog.showError(AddGoodsActivity.this, message);
            }
        });
    }

    /**
     * Paging state shared by doEditSearch and the load-more listener; pageIndex is 1-based.
     */
    int pageIndex = 1, pageSize = 10;

    BaseQuickAdapter.RequestLoadMoreListener mLoadMoreListener = new BaseQuickAdapter.RequestLoadMoreListener() {
        @Override
        public void onLoadMoreRequested() {
            // Reads the next page with the box's current text. A short page, for example 7 rows
            // when pageSize is 10, ends loading; a full page keeps load-more enabled.
            pageIndex++;
            List<ProductModel> product = getGoods(mSearchEdit.getText().toString(), pageIndex, pageSize);

            if (product.size() < pageSize) {
                mAdapter.loadMoreEnd();
            } else {
                mAdapter.loadMoreComplete();
            }
            mAdapter.addData(product);
        }
    };


    /**
     * Created on first use and reused for every product.
     */
    AddGoodsPopu mAddGoodsPopu;

    /**
     * The commit listener ignores a null product. Otherwise it stores the product, and with
     * commitType 1 it also sends the update at once; any other type only calls playEnd.
     */
    private void showGoodsPopu(ProductModel productModel) {
        if (mAddGoodsPopu == null) {
            mAddGoodsPopu = new AddGoodsPopu(this);
            mAddGoodsPopu.setOnCommitListener(new AddGoodsPopu.OnCommitListener() {
                @Override
                public void onCommit(ProductModel productModel, int commitType) {
                    if (productModel!=null){
                        addSelectModel(productModel);
                        if (commitType==1){
                            updateItemsAndQtyPrice();
                        }else {
                            playEnd();
                        }
                    }
                }
            });
        }
        mAddGoodsPopu.show(Gravity.BOTTOM);
        mAddGoodsPopu.setProductModel(productModel);
    }

    AddGoodsDetialPopu mDetialPopu;

    /**
     * The popup is built once. Its dismiss listener recomputes the summary from
     * mSelectedProductModels, the same list handed to setData. Its commit button dismisses the
     * popup and then sends the update.
     */
    private void showDetailPopu() {
        if (mDetialPopu == null) {
            mDetialPopu = new AddGoodsDetialPopu(this);
            mDetialPopu.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    calucateQtyAndAmount();
                }
            });
            mDetialPopu.setOnCommitClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    mDetialPopu.dismiss();
                    updateItemsAndQtyPrice();
                }
            });
        }
        mDetialPopu.show(Gravity.BOTTOM);
        mDetialPopu.setData(mSelectedProductModels);
    }

    /**
     * Replaces an entry with the same i_id at its current position, or appends if there is none,
     * then refreshes the totals. For example, [A, B, C] with a newly committed B becomes [A, B',
     * C].
     */
    private void addSelectModel(ProductModel selectModel) {
        int index = -1;
        for (int i=0;i<mSelectedProductModels.size();i++){
            if (mSelectedProductModels.get(i).i_id.equals(selectModel.i_id)){
                index = i;
                mSelectedProductModels.remove(i);
                mSelectedProductModels.add(index,selectModel);
                // Breaking right after remove and add keeps the loop from continuing over the list
                // it just modified.
                break;
            }
        }
        if (index == -1){
            mSelectedProductModels.add(selectModel);
        }
        calucateQtyAndAmount();
    }

    /**
     * The product count is the list size. The SKU count sums each qty as an int. The total adds
     * cost_price × qty using the BigDecimal string helpers. For example, SKUs with qty 2 at 3.50
     * and qty 1 at 10 give an SKU count of 3 and a total of 17.
     */
    private void calucateQtyAndAmount() {
        mKuanQtyText.setText(""+mSelectedProductModels.size());
        String totalCost = "0";
        int skuQty = 0;
        for (ProductModel productModel:mSelectedProductModels){
            for (SkuModel skuModel:productModel.skus){
                skuQty+=StringUtil.toInt(skuModel.qty);
                totalCost = CurrencyUtil.addBigDecimal(totalCost,CurrencyUtil.multiplyBigDecimal(skuModel.cost_price,skuModel.qty));
            }
        }
        mTotalAmountText.setText(totalCost);
        mSkuQtyText.setText(""+skuQty);
        // The detail button is shown only while at least one product is selected.
        mDetialBtn.setVisibility(mSelectedProductModels.size()>0?View.VISIBLE:View.GONE);
    }

    /**
     * Sends SKUs that already belong to the order (non-empty poi_id) or have a qty above zero. New
     * SKUs at zero are left out. Order SKUs set to zero are still sent, but the user must first
     * accept a confirmation dialog.
     */
    private void updateItemsAndQtyPrice() {
        // With nothing selected, only a toast is shown and no request is made.
        if (mSelectedProductModels.isEmpty()) {
            showToast("请先选择商品");
            return;
        }
        ArrayList<SkuModel> skusToSend = new ArrayList<>();
        boolean hasZero = false;
        for (ProductModel productModel:mSelectedProductModels){
            for (SkuModel skuModel:productModel.skus){
                if (!StringUtil.isEmpty(skuModel.poi_id)||StringUtil.toInt(skuModel.qty)>0){
                    skusToSend.add(skuModel);
                }
                if (!StringUtil.isEmpty(skuModel.poi_id)&&StringUtil.toInt(skuModel.qty)==0){
                    hasZero = true;
                }
            }
        }
        if (hasZero){
            JhtDialog.showConfirm(this, "原订单商品存在修改后数量为0，修改后将删除该商品", new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    update(skusToSend);
                }
            });
        }else {
            update(skusToSend);
        }
    }

    /**
     * Posts po_id and the SKU list as a single JSON string in the parameter list. On success it
     * returns RESULT_OK to the caller and finishes; on failure it shows the server message.
     */
    private void update(ArrayList<SkuModel> skusToSend) {
        showProgress();
        JSONObject requestJson = new JSONObject();
        requestJson.put("po_id", poId);
        requestJson.put("items", skusToSend);
        List<Object> param = new ArrayList<>();
        param.add(requestJson.toJSONString());
        JustRequestUtil.post("/Jht/WebApi/PurchaseOrder.aspx", "UpdateItemsAndQtyPrice", param, new RequestCallBack() {
            @Override
            public void onSuccess(Object o, String message) {
                setResult(RESULT_OK);
                finish();
                dismissProgress();
                ToastUtil.getInstance().showToast("添加成功");
                playEnd();
            }
            @Override
            public void onFailure(int errCode, String message) {
                dismissProgress();
                JhtDialog.showError(AddGoodsActivity.this, message);
            }
        });
    }



    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The request code is not checked, so any RESULT_OK calls autoRefresh. That runs
        // getAllGoods through the refresh listener.
        if (resultCode==RESULT_OK){
            mRefreshLayout.autoRefresh();
        }
    }

    /**
     * Re-downloads goods into the local database and then reruns the search with the box text,
     * so later pages use the same filter. finishRefresh runs on both paths so the spinner always stops.
     */
    private void getAllGoods() {
        DBManager.getInstance().downloadSelfGoods(this, new DBManager.OnDBLoadSuccessListener() {
            @Override
            public void onSuccess() {
                doEditSearch(mSearchEdit.getText().toString());
                mRefreshLayout.finishRefresh();
            }

            @Override
            public void onFailed() {
                mRefreshLayout.finishRefresh();
            }
        });
    }
}
