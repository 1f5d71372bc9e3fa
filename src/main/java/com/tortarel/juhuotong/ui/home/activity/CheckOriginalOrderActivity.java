/*
 * Shows the SKU lines of one order for a chosen bill date as a two-level list, with items grouped
 * by style (i_id). onCreate first runs initView, which reads orderId, and then queries
 * LoadFullOrderDetail with the orderDate from the intent. Picking a date in the picker re-queries
 * at once and enables the search button, which re-queries with the displayed date. Every
 * successful response goes through bindAdapterData. That method groups the rows, computes
 * per-group totals and the price range, and replaces the adapter data fully expanded.
 */
package com.tortarel.juhuotong.ui.home.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.chad.library.adapter.base.entity.MultiItemEntity;
import com.tortarel.JustErp.lib.logic.BaseActivity;
import com.tortarel.JustErp.lib.logic.storage.internet.okhttp.NetHelper;
import com.tortarel.JustErp.lib.logic.storage.internet.okhttp.RequestCallBack;
import com.tortarel.JustErp.lib.style.view.JhtDialog;
import com.tortarel.JustErp.lib.style.wheelpicker.DateSinglePickerWindow;
import com.tortarel.JustErp.lib.utils.StringUtil;
import com.tortarel.juhuotong.R;
import com.tortarel.juhuotong.model.ChildItem;
import com.tortarel.juhuotong.model.GroupItem;
import com.tortarel.juhuotong.ui.home.adapter.CheckOriginalOrderAdapter;
import com.tortarel.juhuotong.ui.order.model.bean.OrderDetailModel;
import com.tortarel.juhuotong.ui.order.model.bean.OrderDetailModel.OrderSkuItem;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class CheckOriginalOrderActivity extends BaseActivity {
    private RecyclerView mRecyclerView;
    private CheckOriginalOrderAdapter mAdapter;
    /**
     * Read from the intent in initView and sent as o_id with every query.
     */
    private String orderId;
    private TextView mDateText;
    private View mSearchBtn;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_check_original_order);
        // Must run before the next lines, because it assigns mDateText and orderId, which those
        // lines use.
        initView();
        String billDate = getIntent().getStringExtra("orderDate");
        mDateText.setText(billDate);
        getFormatFullOrder(billDate);
    }

    private void initView() {
        setWhiteBarColor();
        initTitleLayout("查看原单");
        orderId = getIntent().getStringExtra("orderId");
        mRecyclerView = findViewById(R.id.recyclerView);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        mAdapter = new CheckOriginalOrderAdapter();
        mAdapter.bindToRecyclerView(mRecyclerView);
        mSearchBtn = findViewById(R.id.btn_search);
        // Search stays dimmed and unclickable until a date is picked in the picker; the first
        // query uses the intent's date directly.
        mSearchBtn.setAlpha(0.5f);
        mSearchBtn.setClickable(false);
        mDateText = findViewById(R.id.tv_date);
        findViewById(R.id.btn_choose_date).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDatePickWindow();
            }
        });
        // This is the same view as mSearchBtn; it re-queries with whatever date text is currently
        // displayed.
        findViewById(R.id.btn_search).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getFormatFullOrder(mDateText.getText().toString());
            }
        });
    }

    /**
     * Created lazily on first use and reused for later openings.
     */
    DateSinglePickerWindow dateDialog;
    private void showDatePickWindow() {
        if (dateDialog == null) {
            dateDialog = new DateSinglePickerWindow(CheckOriginalOrderActivity.this, new DateSinglePickerWindow.OnDateSingleSelectedListener() {
                @Override
                public void onDateSelected(String date) {
                    mDateText.setText(date);
                    mSearchBtn.setClickable(true);
                    mSearchBtn.setAlpha(1f);
                    getFormatFullOrder(date);
                }
            });
        }
        dateDialog.show();
        // The currently displayed date is captured, and 100 ms after show is called the picker is
        // preset to that date under the given title.
        final String date = mDateText.getText().toString();
        mDateText.postDelayed(new Runnable() {
            @Override
            public void run() {
                dateDialog.initDate("开单时间", date);
            }
        }, 100);

    }

    private void getFormatFullOrder(final String billDate) {
        showProgress();
        List<Object> param = new ArrayList<>();
        JSONObject object = new JSONObject();
        object.put("o_id", orderId);
        object.put("bill_date", billDate);
        param.add(object.toJSONString());
        NetHelper.post("/jht/webapi/saleorder.aspx", "LoadFullOrderDetail", param, new RequestCallBack<OrderDetailModel>() {
            @Override
            public void onSuccess(OrderDetailModel model, String msg) {
                dismissProgress();
                // The whole items list is regrouped and replaces the previous display.
                bindAdapterData(model.items);
            }

            @Override
            public void onFailure(int statusCode, String error_msg) {
                dismissProgress();
                JhtDialog.showError(CheckOriginalOrderActivity.this, error_msg);
            }
        });
    }


    /**
     * The first row seen for each i_id is copied to become its group header with a fresh skus
     * list, and every row, including that first one, is added as a child. goodsList records the
     * first-seen order, because HashMap iteration order is not that order.
     */
    private void bindAdapterData(ArrayList<OrderSkuItem> list) {
        // 按款归类
        HashMap<String, OrderSkuItem> dataMap = new HashMap<>();
        ArrayList<String> goodsList = new ArrayList<>();
        ArrayList<String> skuList = new ArrayList<>();
        OrderSkuItem goodsModel;
        for (OrderSkuItem model : list) {
            if (!dataMap.containsKey(model.i_id)) {
                // The JSON round trip gives a separate object, so the qty, price range and skus
                // written onto the header later do not change the first row, which is also shown
                // as a child.
                goodsModel = JSON.parseObject(JSON.toJSONString(model), OrderSkuItem.class);
                goodsModel.skus = new ArrayList<>();
                dataMap.put(model.i_id, goodsModel);
                goodsList.add(model.i_id);
            } else {
                goodsModel = dataMap.get(model.i_id);
            }
            goodsModel.skus.add(model);
        }

        // 重新排序， 填充两层视图
        ArrayList<MultiItemEntity> resultList = new ArrayList<>();
        GroupItem groupItem;
        ChildItem childItem;
        for (String iid : goodsList) {
            goodsModel = dataMap.get(iid);
            groupItem = new GroupItem();
            groupItem.setType(0);
            groupItem.setData(goodsModel);
            resultList.add(groupItem);
            //sku 列表
            ArrayList<OrderSkuItem> skus = goodsModel.skus;
            ArrayList<ChildItem> childs = new ArrayList<>();
            // Quantity sums absolute values and arrears sums only positive values. For qty 3, -2,
            // 1 and arrears 2, -1, 0, the header shows qty 6 and arrears 2.
            int qty_sum = 0, arrears_sum = 0;
            // get(0) always finds a row, because a group is created only when its first row
            // arrives.
            String max_price = skus.get(0).price;
            String min_price = skus.get(0).price;
            for (int i = 0; i < skus.size(); i++) {
                OrderSkuItem skuItem = skus.get(i);
                qty_sum += Math.abs(skuItem.qty);
                if (skuItem.arrears_qty > 0)
                    arrears_sum += skuItem.arrears_qty;
                // Prices are compared as floats but kept as their original strings. For "12.5",
                // "9" and "15", min becomes "9" and max becomes "15".
                if (StringUtil.toFloat(max_price) < StringUtil.toFloat(skuItem.price))
                    max_price = skuItem.price;
                if (StringUtil.toFloat(min_price) > StringUtil.toFloat(skuItem.price))
                    min_price = skuItem.price;

                if (!skuList.contains(skuItem.sku_id))
                    skuList.add(skuItem.sku_id);
                // The index restarts at 0 in each group, giving the row's position within its own
                // style.
                skuItem.index = i;

                childItem = new ChildItem();
                childItem.setType(1);
                childItem.setData(skuItem);
                childItem.setParentItem(groupItem);
                childs.add(childItem);
            }
            goodsModel.max_price = max_price;
            goodsModel.min_price = min_price;
            goodsModel.qty = qty_sum;
            goodsModel.arrears_qty = arrears_sum;
            groupItem.setSubItems(childs);//设置多一个层次，groupitem多一个层次
        }
        // expandAll makes every group's SKU rows visible at once, instead of showing only
        // collapsed headers.
        mAdapter.setNewData(resultList);
        mAdapter.expandAll();

    }
}
