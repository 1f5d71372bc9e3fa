/*
 * Lets the user pick products from the local product database and returns them as the "models"
 * extra with RESULT_OK. getGoods pages through ProductModel rows whose name or i_id contains the
 * search text, 40 per page, and flags rows already in mSelectedModels. searchData feeds each page
 * to the adapter and sets its load-more state. mSelectedModels starts from the intent and keeps
 * picks across pages and searches, keyed by i_id. Pull-to-refresh downloads goods into the
 * database before searching again, and a separate path fetches SKUs for the selected rows and
 * writes them to an Excel file.
 */
package com.tortarel.juhuotong.ui.goods.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSONObject;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.tortarel.JustErp.lib.logic.BaseActivity;
import com.tortarel.JustErp.lib.logic.storage.internet.okhttp.NetHelper;
import com.tortarel.JustErp.lib.logic.storage.internet.okhttp.RequestCallBack;
import com.tortarel.JustErp.lib.logic.util.DateUtil;
import com.tortarel.JustErp.lib.logic.util.DialogJst;
import com.tortarel.JustErp.lib.style.view.JhtDialog;
import com.tortarel.JustErp.lib.utils.DbHelper;
import com.tortarel.JustErp.lib.utils.StringUtil;
import com.tortarel.juhuotong.R;
import com.tortarel.juhuotong.model.sku.ProductModel;
import com.tortarel.juhuotong.model.sku.SkuModel;
import com.tortarel.juhuotong.ui.GoodsDbHelper;
import com.tortarel.juhuotong.ui.goods.adapter.ProductAdapter;
import com.tortarel.juhuotong.util.ExcelUtil;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.xutils.ex.DbException;

/**
 * 选择商品 界面
 */
public class ChooseProductsActivity extends BaseActivity{

    private EditText mEditText;
    private Button mCommitBtn;
    private RecyclerView mRecyclerView;
    private SmartRefreshLayout mRefreshLayout;

    /**
     * Page number that starts at 1. Each new search or refresh resets it to 1, and load-more
     * increments it; getGoods uses it to compute the query offset.
     */
    private int pageIndex = 1;
    private int pageSize = 40;
    private ProductAdapter mAdapter;
    /**
     * Picks that survive paging and new searches; initView replaces this list with the caller's
     * list.
     */
    private ArrayList<ProductModel> mSelectedModels = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_choose_goods_2);

        initView();
        initListener();
        searchData("");
    }

    private void initView() {
        initTitleLayout("选择商品");
        mCommitBtn = (Button)findViewById(R.id.btn_commit);
        mEditText = (EditText)findViewById(R.id.edit_product);
        mRecyclerView = (RecyclerView)findViewById(R.id.rv_product_list);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        mRefreshLayout = (SmartRefreshLayout)findViewById(R.id.refreshlayout);

        mAdapter = new ProductAdapter();
        mAdapter.bindToRecyclerView(mRecyclerView);

        // The caller's earlier picks arrive as the "models" extra. A missing extra gives an empty
        // list, so later add and remove calls have a list to work on.
        mSelectedModels = (ArrayList<ProductModel>) getIntent().getSerializableExtra("models");
        if(mSelectedModels == null){
            mSelectedModels = new ArrayList<>();
        }
    }

    /**
     * Loads the current page from the database on the calling thread. A short page with fewer than
     * 40 rows ends load-more, and a full page after the first completes the pending load-more.
     * Page 1 replaces the list and later pages append. For example, 95 matches give pages of 40,
     * 40 and 15, and the third page ends load-more.
     */
    private void searchData(String query) {
        List<ProductModel> items = getGoods(query);

        if (items.size() < pageSize) {
            mAdapter.loadMoreEnd();
        } else if(pageIndex > 1) {
            mAdapter.loadMoreComplete();
        }

        if (pageIndex == 1) {
            mAdapter.setNewData(items);
        } else {
            mAdapter.addData(items);
        }
    }

    private void initListener() {
        mEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Every edit restarts at page 1, so the new result replaces the list instead of
                // appending to it.
                pageIndex = 1;

                searchData(mEditText.getText().toString());
            }
        });

        mRefreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                // Clears the stored goods_begin_date setting before GoodsDbHelper downloads goods.
                // The list is searched again only after the download succeeds.
                mSp.addJustSetting("goods_begin_date", "");
                GoodsDbHelper dbHelper = new GoodsDbHelper();
                dbHelper.downloadSelfGoods(ChooseProductsActivity.this, new RequestCallBack() {
                    @Override
                    public void onSuccess(Object data, String desc) {
                        mRefreshLayout.finishRefresh();
                        showToast("同步成功");
                        pageIndex = 1;
                        searchData(mEditText.getText().toString());
                    }

                    @Override
                    public void onFailure(int errCode, String desc) {
                        mRefreshLayout.finishRefresh();
                        JhtDialog.showError(ChooseProductsActivity.this, desc);
                    }
                });
            }
        });

        mAdapter.setOnLoadMoreListener(new BaseQuickAdapter.RequestLoadMoreListener() {
            @Override
            public void onLoadMoreRequested() {
                // Advances the page and appends the next slice of the same query.
                pageIndex++;
                searchData(mEditText.getText().toString());
            }
        }, mRecyclerView);

        mAdapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener(){

            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                // Toggles the row's flag and keeps mSelectedModels in step by i_id. A newly
                // selected product is added once, and deselecting removes the stored entry, which
                // can be a different object loaded by an earlier search.
                ProductModel model = mAdapter.getData().get(position);
                model.isSelected = !model.isSelected;

                ProductModel memoryModel = getSameIIdModel(model.i_id);
                if(model.isSelected && memoryModel == null) {
                    mSelectedModels.add(model);
                } else if(!model.isSelected && memoryModel != null) {
                    mSelectedModels.remove(memoryModel);
                }
            }
        });

        mCommitBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(mSelectedModels.isEmpty()) {
                    showToast("请至少选择一个商品");
                } else {
                    Intent intent = new Intent();

                    intent.putExtra("models", mSelectedModels);
                    setResult(Activity.RESULT_OK, intent);

                    finish();
                }
            }
        });
    }

    /**
     * Linear search by i_id that returns null when the product is not selected.
     */
    private ProductModel getSameIIdModel(String i_id) {
        for(ProductModel model: mSelectedModels) {
            if(model.i_id.equals(i_id)) {
                return model;
            }
        }

        return null;
    }

    /**
     * Collects i_ids of selected rows among those currently loaded in the adapter, not the whole
     * mSelectedModels list.
     */
    private ArrayList<String> getSelectedIIds(){
        ArrayList<String> ii_ids = new ArrayList<>();
        List<ProductModel> productModels = mAdapter.getData();
        if(productModels != null && productModels.size() > 0){
            for (ProductModel productModel:productModels){
                if (productModel.isSelected){
                    ii_ids.add(productModel.i_id);
                }
            }
        }

        return ii_ids;
    }

    /**
     * Joins the i_ids of the selected loaded rows with commas, so A1 and B2 give "A1,B2," trimmed
     * to "A1,B2". It then asks SearchItemSkus for their SKUs in export mode. An empty result shows
     * the pick-one toast and sends no request.
     */
    private void LoadSkusByIIdss() {
        List<Object> params = new ArrayList<>();
        String iids = "";
        List<ProductModel> productModels = mAdapter.getData();
        if(productModels != null && productModels.size() > 0){
            for (ProductModel productModel:productModels){
                if (productModel.isSelected){
                    iids += productModel.i_id + ",";
                }
            }
        }

        if(iids.endsWith(",")){
            iids = iids.substring(0,iids.length()-1);
        }
        if(StringUtil.isEmpty(iids)){
            showToast("请至少选择一个商品");
            return;
        }
        JSONObject object = new JSONObject();
        object.put("oper_type","export");
        object.put("i_id",iids);
        params.add(object.toJSONString());
        DialogJst.startLoading(this);
        NetHelper.post("/jht/webapi/item.aspx", "SearchItemSkus", params, new RequestCallBack<ArrayList<SkuModel>>() {
            @Override
            public void onSuccess( final ArrayList<SkuModel> data,String desc) {
                DialogJst.stopLoading();
                if(data != null && data.size() > 0){
                    // A non-empty SKU list is exported through mHandler, which was created with
                    // the activity and so runs on the main thread's looper.
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            exportExcel(ChooseProductsActivity.this,data);
                        }
                    });
                }
            }

            @Override
            public void onFailure(int errCode, String desc) {
                DialogJst.stopLoading();
                JhtDialog.showError(ChooseProductsActivity.this, desc);
            }
        });
    }

    /**
     * Writes the SKUs to a new timestamped .xls file under /sdcard/AndroidJhtExcel with four
     * header columns. It reports the outcome to mHandler as message 0 on success or 1 on failure.
     * filePath is set to the directory first and then to the full file path, which the handler
     * displays.
     */
    private void exportExcel(Context context,List<SkuModel> list){
        filePath = "/sdcard/AndroidJhtExcel";//设置要导出的Excel目录
        File file = new File(filePath);
        if (!file.exists())
            file.mkdirs();
        // 创建文件名称
        String fileName = "/商品资料" + DateUtil.getNowTime("yyyyMMddHHmmss") + ".xls";
        //表头
        String headers[] = {"款号", "颜色", "商品编码", "售价"};
        filePath = filePath + fileName;
        ExcelUtil.initExcel(filePath, "demoSheetName", headers);
        boolean result = ExcelUtil.writeObjListToExcel(list, filePath, context);
        mHandler.sendEmptyMessage(result?0:1);
    }

    /**
     * Shared state: exportExcel sets it, and the handler shows it in the success tip.
     */
    String filePath = "";
    /**
     * Dismisses progress and shows the export result. A what value of 0 means success; any other
     * value means failure.
     */
    Handler mHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            dismissProgress();
            if (msg.what == 0) {
                JhtDialog.showTip(ChooseProductsActivity.this, "导出成功，Excel目录"+ filePath);
            }else {
                JhtDialog.showError(ChooseProductsActivity.this, "导出Excel失败");
            }
        }
    };

    /**
     * Reads one page with LIMIT pageSize and OFFSET (pageIndex - 1) * pageSize, so page 3 reads
     * rows 81 to 120. An empty word gives the pattern "%%", which LIKE matches for every non-null
     * name or i_id.
     */
    private List<ProductModel> getGoods(String word) {
        List<ProductModel> itemModelList = null;
        try {
            itemModelList = DbHelper.getDb().selector(ProductModel.class).where("name", "like", "%" + word + "%").
                    or("i_id", "like", "%" + word + "%").limit(pageSize).offset((pageIndex - 1) * pageSize).findAll();
            // Rows whose i_id is already in mSelectedModels get isSelected set, so earlier picks
            // show as checked after a new search or page.
            if(itemModelList != null && mSelectedModels != null) {
                for (ProductModel model: itemModelList) {
                    for (ProductModel selectedModel : mSelectedModels) {
                        if(model.i_id.equals(selectedModel.i_id)) {
                            model.isSelected = true;
                            break;
                        }
                    }
                }
            }
        } catch (DbException e) {
            // A database error is logged and yields an empty list, which searchData treats as the
            // last page.
            e.printStackTrace();
        }
        return itemModelList == null ? new ArrayList<ProductModel>() : itemModelList;
    }
}
