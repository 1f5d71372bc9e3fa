/*
 * Lets the user pick goods from the local product table and returns their i_id values to the
 * caller. getGoods reads pages of pageSize rows, either all rows or those whose i_id contains the
 * search text, and marks any row already in seletedIIdList as selected. Taps and the select-all
 * box flip rows' isSelected and pass them to addProduct, which keeps seletedIIdList in step, so
 * selections survive new searches and paging. Commit returns the list as the iIdList extra with
 * RESULT_OK.
 */
package com.tortarel.juhuotong.ui.goods.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.tortarel.JustErp.lib.logic.BaseActivity;
import com.tortarel.JustErp.lib.utils.DbHelper;
import com.tortarel.JustErp.lib.utils.FloatTextWatcher;
import com.tortarel.JustErp.lib.utils.StringUtil;
import com.tortarel.juhuotong.R;
import com.tortarel.juhuotong.model.sku.ProductModel;
import com.tortarel.juhuotong.ui.goods.adapter.SelectProductsAdapter;

import java.util.ArrayList;
import java.util.List;

import org.xutils.ex.DbException;

public class SelectProductsActivity extends BaseActivity {

    private RecyclerView mRecyclerView;
    private SelectProductsAdapter mAdapter;
    private EditText mSearchEdit;
    /**
     * Starts from the caller's iIdList extra and holds each chosen i_id once.
     */
    private ArrayList<String> seletedIIdList = new ArrayList<>();
    private CheckBox ckeckAll;
    private TextView selectedQtyText;
    private int pageSize = 20;
    private int pageIndex = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_products);

        initView();
        doSearch("");
    }

    private void initView() {
        initTitleLayout("添加商品");
        // Null when the caller sends no list, hence the fallback below.
        seletedIIdList = getIntent().getStringArrayListExtra("iIdList");
        if (seletedIIdList == null) {
            seletedIIdList = new ArrayList<>();
        }

        selectedQtyText = findViewById(R.id.tv_qty);
        selectedQtyText.setText("已选 " + seletedIIdList.size() + " 款");

        mRecyclerView = findViewById(R.id.recyclerView);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));

        mAdapter = new SelectProductsAdapter();
        mAdapter.bindToRecyclerView(mRecyclerView);
        mAdapter.setOnLoadMoreListener(new BaseQuickAdapter.RequestLoadMoreListener() {
            @Override
            public void onLoadMoreRequested() {
                // Loads the next page for the current search text; an empty or short page ends
                // load-more.
                pageIndex += 1;
                List<ProductModel> list = getGoods(mSearchEdit.getText().toString());
                if (list != null && list.size() > 0) {
                    if (list.size() < pageSize) {
                        mAdapter.loadMoreEnd();
                    } else {
                        mAdapter.loadMoreComplete();
                    }
                    mAdapter.addData(list);
                } else {
                    mAdapter.loadMoreEnd();
                }
            }
        }, mRecyclerView);

        mAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                ProductModel model = mAdapter.getData().get(position);
                model.isSelected = !model.isSelected;
                mAdapter.notifyItemChanged(position);
                // Bring the id list in line with the row's new state.
                addProduct(model);
            }
        });

        mSearchEdit = findViewById(R.id.ed_search);
        mSearchEdit.addTextChangedListener(new FloatTextWatcher(50, 50) {
            @Override
            public void afterTextChanged(Editable s) {
                super.afterTextChanged(s);
                // Every text change restarts the search from page 1.
                doSearch(mSearchEdit.getText().toString());
            }
        });

        ckeckAll = findViewById(R.id.check_all);
        ckeckAll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Applies to loaded rows only; rows not yet paged in keep their state.
                List<ProductModel> data = mAdapter.getData();
                for (ProductModel model : data) {
                    model.isSelected = ckeckAll.isChecked();
                    addProduct(model);
                }
                mAdapter.notifyDataSetChanged();
            }
        });

        findViewById(R.id.btn_commit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An empty selection shows a toast and keeps the screen open.
                if (seletedIIdList.isEmpty()) {
                    showToast("您未选择任何商品");
                    return;
                }
                Intent intent = new Intent();
                intent.putExtra("iIdList", seletedIIdList);
                setResult(RESULT_OK, intent);
                finish();
            }
        });
    }

    private void doSearch(String key) {
        pageIndex = 1;
        List<ProductModel> list = getGoods(key);
        if (list != null && list.size() > 0) {
            mAdapter.setNewData(list);
        } else {
            // No matches clears the list.
            mAdapter.setNewData(null);
        }
    }

    private List<ProductModel> getGoods(String key) {
        List<ProductModel> list = null;
        try {
            if (StringUtil.isEmpty(key)) {
                // The offset is (pageIndex - 1) * pageSize, e.g. page 3 with 20 rows per page
                // skips 40 rows and reads rows 41 to 60.
                list = DbHelper.getDb().selector(ProductModel.class).limit(pageSize).offset((pageIndex - 1) * pageSize).findAll();
            } else {
                // Matches any i_id that contains key anywhere, since key is placed between two %
                // wildcards.
                list = DbHelper.getDb().selector(ProductModel.class).where("i_id", "like", "%" + key + "%")
                        .limit(pageSize).offset((pageIndex - 1) * pageSize).findAll();
            }
            if (list == null) {
                return null;
            }
            // Marks rows chosen earlier as selected, so choices carry across searches and pages.
            for (String iId : seletedIIdList) {
                for (ProductModel model : list) {
                    if (iId.equals(model.i_id)) {
                        model.isSelected = true;
                    }
                }
            }
        } catch (DbException e) {
            // After a DbException the method returns whatever list held before the failure, which
            // is null when the query itself threw.
            e.printStackTrace();
        }
        return list;
    }

    private void addProduct(ProductModel model) {
        boolean isExist = false;
        // Removes the id when its row was unselected; break leaves the for-each straight after the
        // removal, since continuing to iterate a modified ArrayList can throw
        // ConcurrentModificationException.
        for (String iId : seletedIIdList) {
            if (iId.equals(model.i_id)) {
                isExist = true;
                if (!model.isSelected) {
                    seletedIIdList.remove(iId);
                    break;
                }
            }
        }
        // Adds only a selected row whose id is absent, so each id appears at most once.
        if (!isExist && model.isSelected) {
            seletedIIdList.add(model.i_id);
        }
        selectedQtyText.setText("已选 " + seletedIIdList.size() + " 款");
    }
}
