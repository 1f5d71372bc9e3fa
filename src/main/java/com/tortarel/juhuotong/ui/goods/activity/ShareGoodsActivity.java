/*
 * Lets the user pick products from the locally stored catalogue and share them together as one
 * link. searchData reads one page at a time from the local database through getGoods, using the
 * current pageIndex, and either replaces or appends the adapter's data. The search box and
 * pull-to-refresh reset pageIndex before calling it, and load-more advances it. Tapping a row
 * toggles the product's isSelected flag and keeps mSelectedModels in step by i_id, so choices
 * persist across searches. The commit button opens an input dialog; its text and two checkbox
 * flags are posted to the server, and the returned share_url is passed to the share manager.
 */
package com.tortarel.juhuotong.ui.goods.activity;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSONObject;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.tortarel.JustErp.lib.logic.BaseActivity;
import com.tortarel.JustErp.lib.logic.storage.internet.okhttp.NetHelper;
import com.tortarel.JustErp.lib.logic.storage.internet.okhttp.RequestCallBack;
import com.tortarel.JustErp.lib.logic.util.WechatShareManager;
import com.tortarel.JustErp.lib.style.view.JhtDialog;
import com.tortarel.JustErp.lib.utils.DbHelper;
import com.tortarel.juhuotong.R;
import com.tortarel.juhuotong.model.sku.ProductModel;
import com.tortarel.juhuotong.ui.GoodsDbHelper;
import com.tortarel.juhuotong.ui.goods.adapter.ProductAdapter;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

import java.util.ArrayList;
import java.util.List;

import org.xutils.ex.DbException;

public class ShareGoodsActivity extends BaseActivity {
    /**
     * One-based page number. getGoods turns it into the query offset, so it must be reset to 1
     * before any new search, or the query skips rows.
     */
    private int pageIndex = 1;
    /**
     * Rows per page. A page shorter than this is taken as the last one.
     */
    private int pageSize = 40;
    private Button mCommitBtn;
    private EditText mEditText;
    private RecyclerView mRecyclerView;
    private SmartRefreshLayout mRefreshLayout;
    private ProductAdapter mAdapter;
    private WechatShareManager mShareManager;
    /**
     * Products chosen so far, across searches and pages. A tap never adds a second entry for the
     * same i_id. initView replaces this list with any list passed in the intent.
     */
    private ArrayList<ProductModel> mSelectedModels = new ArrayList<>();
    private TextView mQtyText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_share_goods);
        // initView must run before initListener, which attaches listeners to the views and adapter
        // it creates. It must also run before the first search, which needs mAdapter and
        // mSelectedModels.
        initView();
        initListener();
        // An empty keyword turns both like patterns into a plain wildcard, so the first page shows
        // the whole stored catalogue.
        searchData("");
    }

    private void initView() {
        initTitleLayout("分享商品");
        mCommitBtn = (Button) findViewById(R.id.btn_commit);
        mEditText = (EditText) findViewById(R.id.edit_product);
        mRecyclerView = (RecyclerView) findViewById(R.id.rv_product_list);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        mRefreshLayout = (SmartRefreshLayout) findViewById(R.id.refreshlayout);
        mAdapter = new ProductAdapter();
        mAdapter.bindToRecyclerView(mRecyclerView);
        mQtyText = (TextView) findViewById(R.id.tv_qty_selected);
        // A caller may pass earlier selections under the "models" extra. getGoods uses them to
        // pre-check matching rows.
        mSelectedModels = (ArrayList<ProductModel>) getIntent().getSerializableExtra("models");
        if (null == mSelectedModels) {
            mSelectedModels = new ArrayList<>();
        }
    }

    /**
     * Loads the page given by pageIndex and feeds it to the adapter. With pageSize 40, a full page
     * of 40 rows keeps load-more open, while a page of 12 rows calls loadMoreEnd so no further
     * page is requested. Page 1 replaces the list; later pages are appended.
     */
    private void searchData(String keyword) {
        ArrayList<ProductModel> productModels = (ArrayList<ProductModel>) getGoods(keyword);
        // getGoods returns null when the query throws, so a database error shows up as an empty
        // page.
        if (null == productModels) {
            productModels = new ArrayList<>();
        }
        if (productModels.size() < pageSize) {
            mAdapter.loadMoreEnd();
        } else if (pageIndex > 1) {
            mAdapter.loadMoreComplete();
        }
        if (pageIndex == 1) {
            mAdapter.setNewData(productModels);
        } else {
            mAdapter.addData(productModels);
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
                // Each edit restarts from the first page, so results for the new keyword are not
                // offset by an older page number.
                pageIndex = 1;
                searchData(mEditText.getText().toString());
            }
        });

        mRefreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                // Pull-to-refresh syncs goods from the server into the local store. On success
                // a toast is shown and the list is reloaded from page 1.
                new GoodsDbHelper().downloadSelfGoods(ShareGoodsActivity.this, new RequestCallBack() {
                    @Override
                    public void onSuccess(Object data, String message) {
                        mRefreshLayout.finishRefresh();
                        showToast("同步成功");
                        // The sync may have changed the stored rows, so the list is rebuilt from
                        // page 1 with the current keyword.
                        pageIndex = 1;
                        searchData(mEditText.getText().toString());
                    }

                    @Override
                    public void onFailure(int responseCode, String message) {
                        mRefreshLayout.finishRefresh();
                        JhtDialog.showError(ShareGoodsActivity.this, message);
                    }
                });
            }
        });
        mAdapter.setOnLoadMoreListener(new BaseQuickAdapter.RequestLoadMoreListener() {
            @Override
            public void onLoadMoreRequested() {
                // The page advances before the query so getGoods reads the next offset; for
                // example, page 2 reads rows 40 to 79.
                pageIndex++;
                searchData(mEditText.getText().toString());
            }
        }, mRecyclerView);
        mAdapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                // Flips the tapped row's flag, then looks up the chosen list by i_id rather than
                // by object. Rows are rebuilt from the database on every search, so they are not
                // the same instances as the ones stored earlier.
                ProductModel productModel = mAdapter.getData().get(position);
                productModel.isSelected = !productModel.isSelected;
                ProductModel sameProdcutModel = getSameIIdModel(productModel.i_id);
                // Adds only when the row is newly selected and absent, and removes only when it is
                // unselected and present.
                if (productModel.isSelected && null == sameProdcutModel) {
                    mSelectedModels.add(productModel);
                } else if (!productModel.isSelected && null != sameProdcutModel) {
                    mSelectedModels.remove(sameProdcutModel);
                }
                // The counter shows the size of the whole chosen list, including items picked
                // under earlier searches, not just the visible rows.
                mQtyText.setText("已选 " + mSelectedModels.size() + " 款");
            }
        });
        mCommitBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!mSelectedModels.isEmpty()) {
                    showShareDialog();
                } else {
                    showToast("请至少选择一个商品");
                }
            }
        });
    }

    /**
     * Checkbox states from the share dialog, sent by getShareUrl as show_stock and
     * show_sale_price.
     */
    boolean isShowqty = false;
    boolean isShowBasePrice = false;

    private void showShareDialog() {
        // Both flags are reset for each dialog, so a choice made in an earlier dialog does not
        // carry into this request.
        isShowqty = false;
        isShowBasePrice = false;
        new JhtDialog(ShareGoodsActivity.this)
                .setType(JhtDialog.TYPE.INPUT)
                .setOnSureClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The dialog passes its input field as the tag of the clicked view, and
                        // that field's text becomes the share remark.
                        String content = ((EditText) v.getTag()).getText().toString();
                        getShareUrl(content);
                    }
                }).setTitle("确认分享").setEtCoustomLength(100).setHint("添加分享说明(最多100字)")
                .setCheckBoxText("显示库存给对方")
                .setInputType(JhtDialog.INPUT_TYPE.TEXT)
                .setSureText("确定分享")
                .setCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        isShowqty = isChecked;
                    }
                }).setCheckBoxText2("显示基本售价给对方")
                .setCheckedChangeListener2(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        isShowBasePrice = isChecked;
                    }
                }).show();
    }

    /**
     * Linear search of the chosen list by i_id. Returns the first match, or null if there is none.
     */
    private ProductModel getSameIIdModel(String i_id) {
        for (ProductModel productModel : mSelectedModels) {
            if (productModel.i_id.equals(i_id)) {
                return productModel;
            }
        }
        return null;
    }

    /**
     * Collects, in selection order, the i_ids of chosen entries whose isSelected flag is set.
     * Returns an empty list when none qualify.
     */
    private ArrayList<String> getSelectedIIds() {
        ArrayList<String> iids = new ArrayList<>();
        if (null != mSelectedModels && mSelectedModels.size() > 0) {
            for (ProductModel productModel : mSelectedModels) {
                if (productModel.isSelected) {
                    iids.add(productModel.i_id);
                }
            }
        }
        return iids;
    }

    /**
     * Queries stored products whose name or i_id contains the keyword, one page at a time, with
     * limit pageSize and offset (pageIndex - 1) * pageSize; page 3 starts at row 80. Every row
     * whose i_id matches a chosen product is marked selected, so checks survive new searches and
     * paging. Returns null if the database throws.
     */
    private List<ProductModel> getGoods(String keyword) {
        List<ProductModel> goodsSearchModels = null;
        try {
            goodsSearchModels = DbHelper.getDb().selector(ProductModel.class)
                    .where("name", "like", "%" + keyword + "%")
                    .or("i_id", "like", "%" + keyword + "%")
                    .limit(pageSize)
                    .offset((pageIndex - 1) * pageSize)
                    .findAll();
            if (null != goodsSearchModels) {
                for (ProductModel searchModel : goodsSearchModels) {
                    // Compares every row with every chosen product, so the work grows with page
                    // size times selection size.
                    for (ProductModel productModel : mSelectedModels) {
                        if (searchModel.i_id.equals(productModel.i_id)) {
                            searchModel.isSelected = true;
                        }
                    }
                }
            }
        } catch (DbException e) {
            e.printStackTrace();
        }
        return goodsSearchModels;
    }

    /**
     * Sends a single JSON string argument holding the chosen i_ids, the remark and both display
     * flags. On success it shares the returned share_url as a webpage, using the remark as its
     * description.
     */
    private void getShareUrl(final String content) {
        showProgress();
        List<Object> args = new ArrayList<>();
        JSONObject argObject = new JSONObject();
        argObject.put("share_type", "MulitItem");
        argObject.put("iids", getSelectedIIds());
        argObject.put("remark", content);
        argObject.put("show_stock", isShowqty);
        argObject.put("show_sale_price", isShowBasePrice);
        args.add(argObject.toJSONString());
        NetHelper.post("/jht/router/share.aspx", "LoadShareUrl", args, new RequestCallBack<JSONObject>() {
            @Override
            public void onSuccess(JSONObject data, String message) {
                dismissProgress();
                // If the response lacks data or share_url, nothing is shared, though the progress
                // indicator is still dismissed first.
                if (data.containsKey("data")) {
                    JSONObject dataObject = data.getJSONObject("data");
                    if (dataObject.containsKey("share_url")) {
                        String share_url = dataObject.getString("share_url");
                        WechatShareManager shareManager = new WechatShareManager(ShareGoodsActivity.this);
                        WechatShareManager.ShareContentWebpage shareContent = (WechatShareManager.ShareContentWebpage) shareManager.getShareContentWebpag
                                ("商品分享", content, share_url, R.mipmap.ic_launcher);
                        shareManager.shareByWebchat(shareContent, WechatShareManager.WECHAT_SHARE_TYPE_TALK);
                    }
                }
            }

            @Override
            public void onFailure(int responseCode, String message) {
                dismissProgress();
                JhtDialog.showError(ShareGoodsActivity.this, message);
            }
        });
    }
}
