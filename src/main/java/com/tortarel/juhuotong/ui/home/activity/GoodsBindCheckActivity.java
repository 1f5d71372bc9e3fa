/*
 * Lets the user find a product in the local product table and look up its supplier bindings on the
 * server. Typed text filters rows whose name or i_id contains it, 40 rows per page in a two-column
 * grid. Scrolling to the end appends the next page, and pull-to-refresh downloads goods through
 * DBManager before repeating the current search. Tapping a product posts its i_id with the drpId
 * from the launching intent. The reply either opens GoodsReBindActivity with the returned SKU list
 * or shows a toast and plays a tip. The page counter is shared by the search reset and the
 * load-more listener.
 */
package com.tortarel.juhuotong.ui.home.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.view.View;
import android.widget.EditText;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSONObject;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.example.purchaselibrary.BaseActivity;
import com.example.purchaselibrary.DBManager;
import com.example.purchaselibrary.model.ProductModel;
import com.example.purchaselibrary.ui.purchaseOrder.AddGoodsAdapter;
import com.tortarel.JustErp.lib.logic.storage.internet.okhttp.NetHelper;
import com.tortarel.JustErp.lib.logic.storage.internet.okhttp.RequestCallBack;
import com.tortarel.JustErp.lib.style.view.JhtDialog;
import com.tortarel.JustErp.lib.utils.DbHelper;
import com.tortarel.JustErp.lib.utils.FloatTextWatcher;
import com.tortarel.juhuotong.R;
import com.tortarel.juhuotong.model.sku.SkuCheckModel;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

import java.util.ArrayList;
import java.util.List;

import org.xutils.ex.DbException;

/**
 * @description 商品资料绑定信息
 */
public class GoodsBindCheckActivity extends BaseActivity {

    private EditText mSearchEdit;
    private RecyclerView mRecycleView;
    private AddGoodsAdapter mAdapter;
    private SmartRefreshLayout mRefreshLayout;
    /**
     * Read from the "drpId" intent extra; it is sent in the lookup and forwarded to
     * GoodsReBindActivity unchanged.
     */
    private String drpId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_goods_bind_check);
        initView();
        initListener();
        // An empty key matches every row, so the first page is shown before anything is typed.
        doEditSearch("");
    }


    private void initView() {
        initTitleLayout("商品资料绑定查询");
        drpId = getIntent().getStringExtra("drpId");
        mSearchEdit = findViewById(R.id.ed_search);
        mRecycleView = findViewById(R.id.recyclerView);

        mRecycleView.setLayoutManager(new GridLayoutManager(this,2));
        mAdapter = new AddGoodsAdapter();
        mAdapter.bindToRecyclerView(mRecycleView);

        mRefreshLayout = findViewById(R.id.refreshlayout);
    }

    private void initListener() {
        mSearchEdit.addTextChangedListener(new FloatTextWatcher(50,50) {

            @Override
            public void afterTextChanged(Editable s) {
                super.afterTextChanged(s);
                // Text changes made while the box is not focused are ignored and do not restart
                // the search.
                if (mSearchEdit.isFocused()){
                    doEditSearch(s.toString());
                }
            }
        });
        mAdapter.setOnLoadMoreListener(mLoadMoreListener,mRecycleView);

        mAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                List<ProductModel> data = mAdapter.getData();
                // Guards against a position that no longer exists in the adapter's list.
                if (data ==null || position >= data.size()) return;
                ProductModel item = data.get(position);
                searchPurchaseItemSkus(item.i_id);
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
     * 搜索编辑框搜索
     */
    private void doEditSearch(String key){
        // A new search always starts from page 1 and replaces the list instead of appending to it.
        pageIndex = 1;
        List<ProductModel> goods = getGoods(key, pageIndex, pageSize);
        mAdapter.setNewData(goods);
    }

    /**
     * Returns null when the query throws a DbException, which the load-more listener treats as a
     * failed page.
     */
    public List<ProductModel> getGoods(String key, int pageIndex, int pageSize){
        List<ProductModel> models = null;
        try {
            // The key is wrapped in % on both sides, so a % or _ typed by the user also acts as a
            // LIKE wildcard. Page numbers start at 1: page 3 with size 40 skips 80 rows and
            // returns rows 81 to 120.
            models = DbHelper.getDb().selector(ProductModel.class)
                    .where("name","like", "%" + key + "%")
                    .or("i_id", "like", "%" + key + "%")
                    .limit(pageSize)
                    .offset(((pageIndex - 1) * pageSize))
                    .findAll();
        } catch (DbException e) {
            e.printStackTrace();
        }
        return models;
    }

    private void getAllGoods(){
        //下载商品
        DBManager.getInstance().downloadSelfGoods(this, new DBManager.OnDBLoadSuccessListener() {
            @Override
            public void onSuccess() {
                //重新展示
                doEditSearch(mSearchEdit.getText().toString());
                mRefreshLayout.finishRefresh();
            }

            @Override
            public void onFailed() {
                mRefreshLayout.finishRefresh();
            }
        });
    }

    int pageIndex = 1;
    int pageSize = 40;
    BaseQuickAdapter.RequestLoadMoreListener mLoadMoreListener = new BaseQuickAdapter.RequestLoadMoreListener() {
        @Override
        public void onLoadMoreRequested() {
            // The counter is advanced before querying so that the query asks for the next page.
            pageIndex++;
            List<ProductModel> goods = getGoods(mSearchEdit.getText().toString(), pageIndex, pageSize);
            if (goods == null){
                // Stepping back means the next load-more retries the same page.
                pageIndex--;
                mAdapter.loadMoreFail();
                return;
            }
            // A short page marks the end. 25 rows with a page size of 40 stops further loading. A
            // full page of 40 allows one more request, which may come back empty and then ends
            // loading.
            if (goods.size() < pageSize){
                mAdapter.loadMoreEnd();
            }else {
                mAdapter.loadMoreComplete();
            }
            mAdapter.addData(goods);
        }
    };

    /**********************************网络请求***************************************/
    /*
    * 获取商品绑定供应商信息
    * @param i_id 款号
    */
    private void searchPurchaseItemSkus(String i_id){
        showProgress();
        List<Object> arrayList = new ArrayList<>();
        JSONObject jsonObject = new JSONObject();
        // The body is a one-element list holding JSON text with drp_co_id and supplier_i_id.
        jsonObject.put("drp_co_id", drpId);
        jsonObject.put("supplier_i_id", i_id);
        arrayList.add(jsonObject.toJSONString());
        NetHelper.post("/jht/webapi/item.aspx", "SearchPurchaseSupplierSkus",arrayList, new RequestCallBack<ArrayList<SkuCheckModel>>(){
            @Override
            public void onSuccess(ArrayList<SkuCheckModel> response, String extMsg) {
                dismissProgress();
                // A null or empty result is treated as no bindings for this i_id.
                if (response != null && response.size() > 0){
                    Intent intent = new Intent(GoodsBindCheckActivity.this,GoodsReBindActivity.class);
                    intent.putExtra("skuModels",response);
                    intent.putExtra("drpId", drpId);
                    startActivity(intent);
                }else {
                    showToast("当前款号无商品绑定信息");
                    playTip();
                }
            }

            @Override
            public void onFailure(int error, String msg) {
                dismissProgress();
                JhtDialog.showError(GoodsBindCheckActivity.this,msg);
            }
        });
    }

}
