/*
 * Lists SKU stock in pages from the GetStockList inventory service. All request state is the JSON
 * string requestJson: initSearchCondition and onGoodSearchCommit rebuild it at page 1, onLoadMore
 * patches its PageIndex, and loadData posts it. The type passed to loadData decides whether
 * results replace or extend mStockBeanList and which refresh indicator is closed. The search popup
 * can start a scan whose result fills its SKU id field.
 */
package com.tortarel.juhuotong.ui.stock;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.ListView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.tortarel.JustErp.lib.logic.model.AjaxInfo;
import com.tortarel.JustErp.lib.logic.storage.internet.WMSHttpUtil;
import com.tortarel.JustErp.lib.logic.util.DialogJst;
import com.tortarel.JustErp.lib.logic.util.ErrorInfoUtil;
import com.tortarel.JustErp.lib.style.view.pulltoRefleshView.PullToRefreshLayout;
import com.tortarel.jht.midappfeaturesmodule.ui.CaptureActivity;
import com.tortarel.juhuotong.R;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class StockListActivity extends MobileBaseActivity implements PullToRefreshLayout.OnRefreshListener,GoodSearchPopuWindow.OnGoodSearchCommitListener {

    private String mTitle ="库存列表";
    private PullToRefreshLayout mRefresh_view;

    private ListView mStock_list_listview;
    private StockListAdapter mStockListAdapter;

    /**
     * A one-element array holding the current page number; the load-more path increments it and
     * rolls it back if the load fails.
     */
    private int [] page = new int[]{1};
    private ArrayList<StockBean> mStockBeanList =new ArrayList<>();
    private GoodSearchPopuWindow goodSearchPopuWindow;
    private int pageSize=10;
    private String requestJson;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_stock_list);
        initComponse();
        initSearchCondition();
        loadData(1);
    }
    private void initComponse(){
        initTitleLayout(mTitle);
        mRefresh_view=(PullToRefreshLayout)findViewById(R.id.refresh_view);
        mRefresh_view.setOnRefreshListener(this);
        mStock_list_listview = (ListView) findViewById(R.id.sku_list_listview);

        mStockListAdapter = new StockListAdapter(this,null);
        mStock_list_listview.setAdapter(mStockListAdapter);

        findViewById(R.id.sku_list_open).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (goodSearchPopuWindow == null)
                {
                    View sort_view = getLayoutInflater().inflate(R.layout.view_popupwindow_skulist, null);
                    goodSearchPopuWindow = new GoodSearchPopuWindow(sort_view, StockListActivity.this);
                    goodSearchPopuWindow.setOnGoodSearchCommitListener(StockListActivity.this);
                }
                goodSearchPopuWindow.showAsDropDown(findViewById(R.id.sku_list_open), 0, 0, 0);
            }
        });

    }

    private void initSearchCondition(){
        SkuListRequestBean skuListRequestBean = new SkuListRequestBean();
        page[0] = 1;
        skuListRequestBean.PageIndex = page[0];
        skuListRequestBean.PageSize=pageSize;
        skuListRequestBean.sku_name="";
        skuListRequestBean.sku_id="";
        skuListRequestBean.i_id="";
        skuListRequestBean.sort="";
        // requestJson is the only thing loadData sends. Every page or filter change must rewrite it
        // before calling loadData.
        requestJson = JSONObject.toJSON(skuListRequestBean).toString();
    }

    // type: 1 首次加载，2 搜索，3 下拉刷新，4 加载更多
    private void loadData(final int type){
        // The service takes a single parameter, the request JSON string.
        List<Object> parameters =new LinkedList<>();
        parameters.add(requestJson);
        Log.d("参数：",requestJson+"<<<");
        WMSHttpUtil.postObject("/mobile/service/inventory/inventory.aspx", "GetStockList", parameters, this, new Handler() {
            @Override
            public void handleMessage(Message msg) {
                try {
                    AjaxInfo ajaxInfo = (AjaxInfo) msg.obj;
                    if (ajaxInfo.IsSuccess) {
                        JSONArray lst = (JSONArray) ajaxInfo.Obj;
                        // Types 1 to 3 replace the list; only type 4 appends. Type 1 has no pull
                        // indicator to close.
                        if (type == 1) {
                            handleData(lst, false);
                        } else if (type == 2) {
                            handleData(lst, false);
                            mRefresh_view.refreshFinish(0);
                        } else if (type == 3) {
                            handleData(lst, false);
                            mRefresh_view.refreshFinish(0);
                        } else if (type == 4) {
                            handleData(lst, true);
                            mRefresh_view.loadmoreFinish(0);
                        }
                    } else {
                        // Failures and exceptions both go here so the pull indicator never stays
                        // open.
                        finishLoading(type);
                    }
                } catch (Exception e) {
                    finishLoading(type);
                    DialogJst.showError(StockListActivity.this, e, ErrorInfoUtil.LEVEL_FATAL);
                }
            }
        });
    }

    private void finishLoading(int type){
        if (type == 2 || type == 3) {
            mRefresh_view.refreshFinish(0);
        } else if (type == 4) {
            // A failed load-more undoes onLoadMore's increment, so the next attempt asks for the
            // same page again; e.g. page 3 failing returns the counter to 2.
            page[0]--;
            mRefresh_view.loadmoreFinish(0);
        }
    }

    private void handleData(JSONArray lst,boolean append){
        // Clearing before the size check means a replacing load with no rows leaves the list
        // empty.
        if(append == false)
            mStockBeanList.clear();
         if (lst!=null && lst.size()>0){
             StockBean bean = null;
            for (int i = 0; i< lst.size();i++){
                bean = new StockBean();
                JSONObject object = lst.getJSONObject(i);
                bean.sku_name = object.getString("sku_name");
                bean.sku_pic = object.getString("sku_pic");
                bean.Pv = object.getString("Pv");
                bean.sku_iid = object.getString("sku_iid");
                bean.SkuId = object.getString("SkuId");
                bean.Qty = object.getString("Qty");
                bean.OrderLock = object.getString("OrderLock");
                bean.PurchaseQty = object.getString("PurchaseQty");
                bean.Orderable = object.getString("Orderable");
                bean.MinQty = object.getString("MinQty");
                mStockBeanList.add(bean);
            }
        }else {
             // The empty view is only attached when nothing is listed, so an empty extra page
             // keeps the rows already shown.
             if (mStockBeanList == null || mStockBeanList.isEmpty()) {
                 mStock_list_listview.setEmptyView(findViewById(R.id.layout_empty));
             }
         }

            mStockListAdapter.changeListData(mStockBeanList);

    }

    @Override
    public void onRefresh(PullToRefreshLayout view) {
        // A pull refresh drops any search: the request goes back to page 1 with empty filters and
        // the popup's fields are cleared.
        initSearchCondition();
        if(goodSearchPopuWindow!=null)
            goodSearchPopuWindow.clear();
        loadData(3);
    }

    @Override
    public void onLoadMore(PullToRefreshLayout view) {
        // The existing JSON is parsed and only PageIndex changed, so the active search filters are
        // kept for the next page: with page 2 loaded, the request asks for page 3.
        JSONObject jsonObject = (JSONObject)JSONObject.parse(requestJson);
        page[0]++;
        jsonObject.put("PageIndex",page[0]);
        requestJson = jsonObject.toJSONString();
        loadData(4);
    }

    @Override
    public void onGoodSearchCommit(String skuName,String skuiid,String skuId) {
        page[0] = 1;
        // A new search builds a fresh request at page 1 from the popup's three fields, leaving
        // sort unset.
        SkuListRequestBean skuListRequestBean = new SkuListRequestBean();
        skuListRequestBean.PageIndex = page[0];
        skuListRequestBean.PageSize=pageSize;
        skuListRequestBean.sku_name=skuName;
        skuListRequestBean.sku_id=skuId;
        skuListRequestBean.i_id=skuiid;
        requestJson = JSONObject.toJSON(skuListRequestBean).toString();
        loadData(2);
    }

    @Override
    public void onScan() {
        Intent intent = new Intent(this, CaptureActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("from", "js");
        bundle.putString("jsFun", "js");
        intent.putExtras(bundle);
        // Request code 7 starts the scanner; the returned "text" extra is handed to the search
        // popup as its SKU id.
        startActivityForResult(intent, 7);
        overridePendingTransition(R.anim.anim_from_right, R.anim.anim_to_left);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if(7 == resultCode && 7 == resultCode) {
            String str = data.getStringExtra("text");
            goodSearchPopuWindow.setSkuId(str);
        }
    }
}
