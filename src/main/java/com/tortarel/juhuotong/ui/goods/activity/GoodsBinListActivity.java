/*
 * Shows a paged list of SKU-to-bin bindings and lets the user unbind entries one at a time.
 * loadItemBin requests page pageIndex with a page size of 40. Page 1 replaces the list and later
 * pages are appended. Pull-to-refresh resets pageIndex to 1, load-more increments it, and a failed
 * load-more puts it back. Tapping a row's child view opens a confirmation popup, and confirming
 * calls setSkuBinding, which removes the row once the server answers "true".
 */
package com.tortarel.juhuotong.ui.goods.activity;

import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.tortarel.JustErp.lib.logic.BaseActivity;
import com.tortarel.JustErp.lib.logic.storage.internet.okhttp.NetHelper;
import com.tortarel.JustErp.lib.logic.storage.internet.okhttp.RequestCallBack;
import com.tortarel.JustErp.lib.logic.util.DialogJst;
import com.tortarel.JustErp.lib.style.easypopu.EasyPopup;
import com.tortarel.JustErp.lib.style.view.JhtDialog;
import com.tortarel.juhuotong.R;
import com.tortarel.juhuotong.ui.goods.adapter.GoodsBinAdapter;
import com.tortarel.juhuotong.ui.goods.bean.GoodsBinModel;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

import java.util.ArrayList;
import java.util.List;

public class GoodsBinListActivity extends BaseActivity {

    private GoodsBinAdapter mAdapter;
    private RecyclerView mRecyclerView;
    SmartRefreshLayout refreshLayout;
    private EasyPopup mCancelpopu;
    /**
     * The 1-based page number that the next loadItemBin request sends; callbacks compare it with 1
     * to choose between replacing and appending.
     */
    private int pageIndex = 1;
    /**
     * A page shorter than this is treated as the last page.
     */
    private int pagesize = 40;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setWhiteBarColor();
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_goods_bin_list);
        loadItemBin();
        init();
    }


    private void init() {
        initTitleLayout("仓位商品绑定");
        mRecyclerView = findViewById(R.id.recyclerView);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));


        refreshLayout = findViewById(R.id.refreshlayout);
        mAdapter = new GoodsBinAdapter();
        mAdapter.bindToRecyclerView(mRecyclerView);

        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                // A refresh always starts again from page 1, so the response replaces the whole
                // list.
                pageIndex = 1;
                loadItemBin();
            }
        });

        mAdapter.setOnLoadMoreListener(new BaseQuickAdapter.RequestLoadMoreListener() {
            @Override
            public void onLoadMoreRequested() {
                // The page number is advanced before the request so the callback sees the page
                // being loaded.
                pageIndex += 1;
                loadItemBin();
            }
        }, mRecyclerView);

        mAdapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                showCancelPopu(position);
            }
        });

    }


    private void loadItemBin() {
        List<Object> params = new ArrayList<>();
        params.add(pageIndex);
        params.add(pagesize);

        DialogJst.startLoading(this);
        NetHelper.post("/jht/webapi/item.aspx", "GetSkuBinPage", params, new RequestCallBack<JSONObject>() {
            @Override
            public void onSuccess(JSONObject data, String message) {
                DialogJst.stopLoading();
                // The rows come as a JSON array string under "datas" and are parsed into
                // GoodsBinModel objects.
                if (data != null && data.containsKey("datas")) {
                    String datas = data.getString("datas");
                    ArrayList<GoodsBinModel> resultModels = (ArrayList<GoodsBinModel>) JSON.parseArray(datas, GoodsBinModel.class);
                    if (pageIndex == 1) {
                        refreshLayout.finishRefresh();
                        mAdapter.setNewData(resultModels);
                        // For example, 25 rows on page 1 are fewer than 40, so load-more is
                        // switched off at once.
                        if (resultModels.size() < pagesize) {
                            mAdapter.loadMoreEnd();
                        }
                    } else {
                        // A full page of 40 rows leaves load-more enabled; a shorter page ends it.
                        // Either way the rows are appended.
                        if (resultModels.size() < pagesize) {
                            mAdapter.loadMoreEnd();
                        } else {
                            mAdapter.loadMoreComplete();
                        }
                        mAdapter.addData(resultModels);
                    }
                }


            }

            @Override
            public void onFailure(int code, String message) {
                DialogJst.stopLoading();
                JhtDialog.showError(GoodsBinListActivity.this, message);
                if (pageIndex == 1) {
                    refreshLayout.finishRefresh();
                } else {
                    // Rolling back the page number means the next load-more retries the page that
                    // failed instead of skipping it.
                    pageIndex -= 1;
                    mAdapter.loadMoreFail();
                }

            }
        });
    }

    /**
     * Sends the sku_id with "bin" set to an empty string. On a "true" result the row at the given
     * position is removed from the list.
     */
    private void setSkuBinding(String sku_id, final int position) {
        JSONObject resultJson = new JSONObject();
        resultJson.put("bin", "");
        resultJson.put("sku_id", sku_id);

        List<Object> params = new ArrayList<>();
        params.add(resultJson.toJSONString());
        DialogJst.startLoading(this);
        NetHelper.post("/Jht/webapi/combine.aspx", "SetSkuBinding", params, new RequestCallBack() {
            @Override
            public void onSuccess(Object data, String message) {
                DialogJst.stopLoading();
                // Any result other than "true", compared case-insensitively, leaves the list
                // unchanged and shows nothing.
                String result = (String) data;
                if (result.equalsIgnoreCase("true")) {
                    showToast("解绑成功");
                    mAdapter.remove(position);
                }
            }

            @Override
            public void onFailure(int code, String message) {
                DialogJst.stopLoading();
                JhtDialog.showError(GoodsBinListActivity.this, message);
            }
        });
    }


    /**
     * The popup's listeners are created only once, so they read the current row from this field,
     * which is updated on each show, instead of capturing position.
     */
    int selectedPosition = 0;

    //解绑确认弹窗
    private void showCancelPopu(final int position) {

        selectedPosition = position;
        // The popup and its listeners are built on first use and reused afterwards.
        if (mCancelpopu == null) {
            mCancelpopu = EasyPopup.create()
                    .setDimColor(Color.BLACK)
                    .setDimValue(0.4f)
                    .setBackgroundDimEnable(true)
                    .setContext(this)
                    .setFocusAndOutsideEnable(true)
                    .setContentView(R.layout.popu_purchase_cancel_bind)
                    .apply();
            mCancelpopu.apply();
            mCancelpopu.findViewById(R.id.btn_unbind).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    List<GoodsBinModel> list = mAdapter.getData();
                    // Checks the position against the current size before reading the row.
                    if (list.size() > selectedPosition) {
                        GoodsBinModel model = list.get(selectedPosition);
                        setSkuBinding(model.sku_id, selectedPosition);
                        mCancelpopu.dismiss();
                    }
                }
            });

            mCancelpopu.findViewById(R.id.btn_cancel).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mCancelpopu.dismiss();
                }
            });
        }
        // Each show anchors the popup to the bottom of the window's decor view.
        mCancelpopu.showAtLocation(getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
    }


}
