/*
 * Shows one supplier's suggested SKUs fetched from the server and lets the user pick SKUs, set
 * take quantities and cost prices, filter locally and mark arrival dates before sending a
 * take-goods request. mAllSkuModels holds the last fetched list, and the adapter shows either that
 * list or a filtered copy of the same SkuModel objects. mSelectedMap, keyed by sku_id, is the
 * shared selection that drives both the header totals and the commit payload. Every selection
 * change goes through doAddSku, which sets the model flag, updates the row indicator and the map,
 * and then optionally recomputes totals. After a refetch, selected ids carry their quantity and
 * price over to the fresh objects.
 */
package com.example.purchaselibrary.ui.suggest;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.example.purchaselibrary.BaseActivity;
import com.example.purchaselibrary.R;
import com.example.purchaselibrary.adapter.SuggestSkuAdapter;
import com.example.purchaselibrary.model.SkuModel;
import com.example.purchaselibrary.model.SuggestRequestModel;
import com.example.purchaselibrary.model.SupplierModel;
import com.example.purchaselibrary.popu.MarkLessGoodsPopu;
import com.guanaj.easyswipemenulibrary.EasySwipeMenuLayout;
import com.tortarel.JustErp.lib.logic.storage.internet.okhttp.JustRequestUtil;
import com.tortarel.JustErp.lib.logic.storage.internet.okhttp.RequestCallBack;
import com.tortarel.JustErp.lib.logic.util.CurrencyUtil;
import com.tortarel.JustErp.lib.style.view.JhtDialog;
import com.tortarel.JustErp.lib.utils.Animator;
import com.tortarel.JustErp.lib.utils.FloatTextWatcher;
import com.tortarel.JustErp.lib.utils.StringUtil;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/*
 * 建议清单拿货
 */


public class SuggestTakeGoodsActivity extends BaseActivity {


    private RecyclerView mRecyclerView;
    private SuggestSkuAdapter mAdapter;
    private View mAllCheckBtn;
    private TextView mQtyKuanText;
    private TextView mQtySKuText;
    private TextView mTotalAmountText;
    private View mSearchImg;

    /**
     * Supplier passed in by the caller; its id and name go into the list request, the title and
     * the commit payload.
     */
    private SupplierModel mSupplierModel;

    private View mSearchLayout;
    private EditText mSearchEdit;
    private View mCancelSearchBtn;
    private SmartRefreshLayout mRefreshLayout;
    /**
     * Full result of the last successful fetch and the source that doSearch filters; it stays null
     * until the first fetch succeeds.
     */
    ArrayList<SkuModel> mAllSkuModels;

    /**
     * Request filter from the intent; initView stamps the supplier id and name on it, and it is
     * serialized again on every fetch and refresh.
     */
    private SuggestRequestModel mRequestModel;

    private MarkLessGoodsPopu mMarkLessGoodsPopu;//标记到货弹窗对象


    /**
     * Values are the same SkuModel instances the adapter shows, so edits made in a row change the
     * entry here too. A SKU with a null sku_id can have its flag set but never enters the map, so
     * it is neither counted nor committed.
     */
    private HashMap<String, SkuModel> mSelectedMap = new HashMap<>();//选中的sku，以skuId为键


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_suggest_take_goods);

        // initView must run first because initListener attaches to the views and the adapter it
        // creates; the fetch comes last so the callbacks find a bound adapter.
        initView();
        initListener();

        getSuggestList();
    }

    /**
     * 初始化控件
     */
    private void initView() {
        // Both extras must be present, because their fields are read right away in this method.
        mSupplierModel = (SupplierModel) getIntent().getSerializableExtra("supplierModel");

        mRequestModel = (SuggestRequestModel) getIntent().getSerializableExtra("requestModel");
        mRequestModel.supplier_name_id=mSupplierModel.id;

        initTitleLayout(mSupplierModel.name);


        // The subtitle appears only when both ends of the range are set. substring(5) drops the
        // first five characters and hyphens become dots, so a value shaped yyyy-MM-dd displays as
        // MM.dd.
        if (!StringUtil.isEmpty(mRequestModel.begin_order_date) && !StringUtil.isEmpty(mRequestModel.end_order_date)) {
            String begin = mRequestModel.begin_order_date.substring(5, mRequestModel.begin_order_date.length()).replace("-", ".");
            String end = mRequestModel.end_order_date.substring(5, mRequestModel.end_order_date.length()).replace("-", ".");

            setText(R.id.sub_title_txt, "付款时间：" + begin + "-" + end);
        }
        mRequestModel.supplier = mSupplierModel.name;


        mRecyclerView = findViewById(R.id.recyclerView);

        mAllCheckBtn = findViewById(R.id.layout_all_selected);

        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        mAdapter = new SuggestSkuAdapter();
        mAdapter.setEditStatu(true);
        mAdapter.bindToRecyclerView(mRecyclerView);
        // Shown whenever the adapter's list is empty, whether after a fetch or a search with no
        // matches.
        mAdapter.setEmptyView(R.layout.layout_empty_purchase);

        mQtyKuanText = findViewById(R.id.tv_qty_kuan);
        mQtySKuText = findViewById(R.id.tv_qty_sku);
        mTotalAmountText = findViewById(R.id.tv_amount_total);

        mSearchImg = findViewById(R.id.btn_1);
        mSearchImg.setVisibility(View.VISIBLE);

        mSearchLayout = findViewById(R.id.layout_search);
        mSearchEdit = findViewById(R.id.ed_search);
        mCancelSearchBtn = findViewById(R.id.btn_cancel);

        mRefreshLayout = findViewById(R.id.refreshlayout);
    }


    /**
     * 监听
     */
    private void initListener() {

        // Pull-to-refresh repeats the same request; the selection survives because the fetch
        // callback merges mSelectedMap into the new list.
        mRefreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                getSuggestList();
            }
        });

        mSearchImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showSearchLayout();
            }
        });
        mCancelSearchBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideSearchLayout();
            }
        });

        mAllCheckBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Flips the all-check state and applies it to the rows currently in the adapter,
                // which may be a filtered subset. Passing position -1 and false skips the per-row
                // view update and per-row totals, so one full redraw and one recalculation follow.
                // On an empty list the button still flips, but nothing else changes.
                boolean isSelected = !mAllCheckBtn.isSelected();
                mAllCheckBtn.setSelected(isSelected);

                List<SkuModel> skuModels = mAdapter.getData();
                if (skuModels != null && skuModels.size() > 0) {
                    for (SkuModel skuModel : skuModels) {
                        doAddSku(skuModel, isSelected, -1, false);
                    }
                    mAdapter.notifyDataSetChanged();

                    calucateQtyAndAmount();
                }
            }
        });

        findViewById(R.id.btn_commit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                doCommit();
            }
        });

        mAdapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                List<SkuModel> skuModels = mAdapter.getData();
                // Drops clicks whose position no longer matches the current data, for example
                // after a search has replaced the list.
                if (skuModels == null || position >= skuModels.size() || position < 0) {
                    return;
                }

                int id = view.getId();
                SkuModel skuModel = skuModels.get(position);
                if (id == R.id.layout_content) {
                    //添加或删除sku
                    if (skuModels != null && position < skuModels.size()) {

                        // Tapping the row body toggles its selection and refreshes the totals.
                        doAddSku(skuModel, !skuModel.isSelected, position, true);
                    }

                } else if (id == R.id.btn_add) {
                    //数量加加
                    doAdd(skuModel, true, position);

                } else if (id == R.id.btn_minus) {
                    //数量减减
                    doAdd(skuModel, false, position);

                } else if (id == R.id.tv_qty_input) {
                    //输入数量
                    showQtyDiolag(skuModel, position);

                } else if (id == R.id.tv_mark_date) {
                    //标记日期
                    ArrayList<SkuModel> skuModelsTag = new ArrayList<>();
                    // Marking works on a list, so the single tapped SKU is wrapped in one.
                    skuModelsTag.add(skuModel);
                    showMarkLessGoodsPopu(skuModelsTag);

                } else if (id == R.id.btn_change_price) {
                    //更改价格
                    showChangePriceDialog(position, skuModel);

                }
            }
        });


        //当输入框内容改变时
        mSearchEdit.addTextChangedListener(new FloatTextWatcher(50, 50) {
            @Override
            public void afterTextChanged(Editable s) {
                // Every edit re-filters the list from the current text of the search field.
                super.afterTextChanged(s);

                doSearch(mSearchEdit.getText().toString());
            }
        });
    }

    /**
     * 更改价格dialog
     */
    private void showChangePriceDialog(int position, SkuModel skuModel) {

        JhtDialog dialog = new JhtDialog(this).setType(JhtDialog.TYPE.INPUT)
                .setInputType(JhtDialog.INPUT_TYPE.FLOAT).setOnSureClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The dialog hands over its input field as the tag of the confirm button.
                        EditText tv = (EditText) v.getTag();
                        String s = tv.getText().toString();
                        hideInputSoft(tv);
                        // An empty entry changes nothing; otherwise the raw text becomes the new
                        // cost price.
                        if (!StringUtil.isEmpty(s)) {
                            skuModel.cost_price = s;

                            // Updates the visible row's label in place; when the row is not laid
                            // out, getViewByPosition returns null and the item is rebound instead.
                            TextView tvSkuId = (TextView) mAdapter.getViewByPosition(position, R.id.tv_sku_id);
                            if (tvSkuId != null) {
                                tvSkuId.setText(skuModel.sku_id + " | ¥" + CurrencyUtil.getPurchasePriceFormat(skuModel.cost_price));
                            } else {
                                mAdapter.notifyItemChanged(position);
                            }

                            // A price change selects an unselected SKU, and doAddSku recalculates
                            // the totals. An already selected SKU only needs a recalculation,
                            // because the amount depends on the price.
                            if (!skuModel.isSelected) {
                                doAddSku(skuModel, true, position, true);
                            } else {
                                calucateQtyAndAmount();
                            }

                            playEnd();

                            // Resets the swipe menu that the library has cached, if there is one,
                            // so the row slides closed after the edit.
                            EasySwipeMenuLayout easySwipeMenuLayout = EasySwipeMenuLayout.getViewCache();
                            if (easySwipeMenuLayout != null) {
                                easySwipeMenuLayout.resetStatus();
                            }
                        }
                    }
                }).setTitle("更改价格").setHint("输入价格");

        dialog.setSubTitle(skuModel.properties_value);
        dialog.showIme(JhtDialog.INPUT_TYPE.FLOAT);
    }

    /**
     * 搜索
     */
    private void doSearch(String s) {

        // An empty query restores the full list, which is null if nothing has been fetched yet.
        if (StringUtil.isEmpty(s)) {
            mAdapter.setNewData(mAllSkuModels);
            return;
        }

        // Case-insensitive substring match on name, i_id, sku_id and properties_value, with null
        // or empty fields treated as "". For example, "XL" matches properties_value "Red;xl". An
        // empty or missing full list leaves the adapter as it is.
        if (mAllSkuModels != null && mAllSkuModels.size() > 0) {
            s = s.toLowerCase();
            ArrayList<SkuModel> tempSkuModels = new ArrayList<SkuModel>();
            for (SkuModel skuModel : mAllSkuModels) {
                String name = StringUtil.isEmpty(skuModel.name) ? "" : skuModel.name.toLowerCase();
                String i_id = StringUtil.isEmpty(skuModel.i_id) ? "" : skuModel.i_id.toLowerCase();
                String sku_id = StringUtil.isEmpty(skuModel.sku_id) ? "" : skuModel.sku_id.toLowerCase();
                String value = StringUtil.isEmpty(skuModel.properties_value) ? "" : skuModel.properties_value.toLowerCase();

                if (name.contains(s) || i_id.contains(s) || sku_id.contains(s) || value.contains(s)) {
                    tempSkuModels.add(skuModel);
                }
            }


            // The filtered list is a new list holding the same objects, so a selection or edit
            // made while filtering also shows in the full list and in the map.
            mAdapter.setNewData(tempSkuModels);
        }
    }


    /**
     * 加加减减
     *
     * @param add      true 加  反之减
     */
    private void doAdd(SkuModel skuModel, boolean add, int position) {
        // The quantity never drops below 0: minus at 0 returns before anything changes.
        int qty = StringUtil.toInt(skuModel.take_qty);
        if (add) {
            qty++;
        } else {
            if (qty == 0) {
                return;
            } else {
                qty--;
            }
        }
        skuModel.take_qty = qty + "";

        TextView textView = (TextView) mAdapter.getViewByPosition(position, R.id.tv_qty_input);
        if (textView != null) {
            textView.setText(skuModel.take_qty);
        }
        // Keeps selection tied to quantity. Going from 1 to 0 deselects, going from 0 to 1
        // selects, and any other step only refreshes the totals.
        if (qty == 0 && skuModel.isSelected) {
            doAddSku(skuModel, false, position, true);
        } else if (qty > 0 && !skuModel.isSelected) {
            doAddSku(skuModel, true, position, true);
        } else {
            calucateQtyAndAmount();
        }
    }

    /**
     * 对sku进行选中处理
     */
    private void doAddSku(SkuModel skuModel, boolean isSelected, int position, boolean calulate) {
        // This is the one place a selection change is applied. A position of -1 skips the row
        // indicator, and calulate=false lets callers batch several changes before one
        // recalculation.
        skuModel.isSelected = isSelected;

        if (position > -1 && mAdapter.getData() != null && position < mAdapter.getData().size()) {
            View statuView = mAdapter.getViewByPosition(position, R.id.iv_statu);
            if (statuView != null) {
                statuView.setSelected(skuModel.isSelected);
            }
        }

        if (skuModel.isSelected) {
            addSku(skuModel);
        } else {
            removeSku(skuModel);
        }

        if (calulate) {
            calucateQtyAndAmount();
        }
    }


    /**
     * 输入数量的dialog
     */
    private void showQtyDiolag(SkuModel skuModel, int position) {
        // Any non-empty entry is stored as the raw string and selects the SKU, so an entered 0
        // stays selected. doCommit later drops it because its quantity is not positive.
        JhtDialog.showInput(this, skuModel.properties_value, "请输入拿货数量", new JhtDialog.OnInputCommitListener() {
            @Override
            public void onInputCommit(String t) {
                if (!StringUtil.isEmpty(t)) {
                    skuModel.take_qty = t;

                    TextView textView = (TextView) mAdapter.getViewByPosition(position, R.id.tv_qty_input);
                    if (textView != null) {
                        textView.setText(skuModel.take_qty);
                    }


                    if (skuModel.isSelected) {
                        calucateQtyAndAmount();
                    } else {
                        doAddSku(skuModel, true, position, true);
                    }

                    playEnd();


                }
            }
        });
    }


    /**
     * 拉取建议清单数据
     */
    private void getSuggestList() {
        // Both callbacks dismiss this progress and end the refresh animation.
        showProgress();

        List<Object> params = new ArrayList<>();
        // The whole request model goes as one JSON string parameter.
        params.add(JSON.toJSONString(mRequestModel));
        JustRequestUtil.post("/Jht/WebApi/PurchaseOrder.aspx", "PurchaseSaleList", params, new RequestCallBack<ArrayList<SkuModel>>() {

            @Override
            public void onSuccess(ArrayList<SkuModel> skuModels, String msg) {

                // For each fetched SKU whose id is already selected, the quantity and price are
                // copied from the old object and the map entry is replaced with the new object, so
                // later edits hit the visible row. Selected ids missing from the new list keep
                // their old objects in the map and still count toward the totals and the commit.
                mAllSkuModels = skuModels;
                for (SkuModel skuModel : mAllSkuModels) {
                    if (skuModel.sku_id != null) {
                        if (mSelectedMap.containsKey(skuModel.sku_id)) {
                            SkuModel pickedSku = mSelectedMap.get(skuModel.sku_id);

                            skuModel.take_qty = pickedSku.take_qty;
                            skuModel.cost_price = pickedSku.cost_price;

                            mSelectedMap.put(skuModel.sku_id, skuModel);

                            skuModel.isSelected = true;
                        }
                    }
                }

                // Shows the full fetched list even if search text is still in the field; the
                // filter applies again only on the next text change.
                mAdapter.setNewData(skuModels);


                dismissProgress();
                mRefreshLayout.finishRefresh();
            }

            @Override
            public void onFailure(int errorCode, String msg) {

                dismissProgress();
                JhtDialog.showError(SuggestTakeGoodsActivity.this, msg);
                mRefreshLayout.finishRefresh();
            }
        });
    }

    /**
     * 执行拿货请求
     */
    private void doCommit() {

        // Only map entries with a positive take_qty are sent. take_qty is copied into qty so each
        // serialized item carries it in that field. HashMap iteration leaves the item order
        // unspecified.
        ArrayList<SkuModel> selectedSkus = new ArrayList<>();
        //去掉qty为0的
        for (String skuId : mSelectedMap.keySet()) {
            SkuModel skuModel = mSelectedMap.get(skuId);

            if (StringUtil.toInt(skuModel.take_qty) > 0) {
                skuModel.qty = skuModel.take_qty;
                selectedSkus.add(skuModel);
            }
        }


        // With nothing to send, the user gets a toast and no request is made.
        if (selectedSkus.isEmpty()) {
            showToast("请选择商品");
            return;
        }

        showProgress();


        List<Object> params = new ArrayList<>();
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("po_id", "0");
        jsonObject.put("supplier_id", mSupplierModel.id);
        jsonObject.put("supplier_name", mSupplierModel.name);
        jsonObject.put("remark", "");
        jsonObject.put("freight", "");
        // fastjson serializes the SkuModel objects themselves as the item array.
        jsonObject.put("items", selectedSkus);
        params.add(jsonObject.toJSONString());

        JustRequestUtil.post("/Jht/WebApi/Inout.aspx", "TakeSkus", params, new RequestCallBack() {
            @Override
            public void onSuccess(Object t, String msg) {
                dismissProgress();

                showToast("拿货成功");
                // The caller gets RESULT_OK. finish only schedules the close, so the success
                // screen still starts afterwards and receives the supplier name.
                setResult(RESULT_OK);
                finish();

                //支付成功页面
                Intent intent = new Intent(SuggestTakeGoodsActivity.this, PaySuccessActivity.class);
                intent.putExtra("supplierName", mSupplierModel.name);
                startActivity(intent);

            }

            @Override
            public void onFailure(int errorCode, String msg) {
                dismissProgress();

                JhtDialog.showError(SuggestTakeGoodsActivity.this, msg);
            }
        });
    }


    /**
     * 添加sku
     */
    private void addSku(SkuModel skuModel) {
        // Null ids are ignored, and an existing entry for the id is kept rather than replaced.
        if (skuModel.sku_id != null && !mSelectedMap.containsKey(skuModel.sku_id)) {
            mSelectedMap.put(skuModel.sku_id, skuModel);
        }
    }

    /**
     * 删除sku
     */
    private void removeSku(SkuModel skuModel) {
        if (skuModel.sku_id != null && mSelectedMap.containsKey(skuModel.sku_id)) {
            mSelectedMap.remove(skuModel.sku_id);
        }
    }


    /**
     * 计算顶部 款数，sku数量，总计金额
     */
    private void calucateQtyAndAmount() {

        // The style count is the number of distinct non-null i_id values. Quantity and amount are
        // summed over every selected SKU, with the amount computed in BigDecimal strings. For
        // example, two SKUs of one style at 2×10 and 3×10 give 1 style, quantity 5 and amount 50.
        ArrayList<String> kuanList = new ArrayList<>();
        int qty = 0;
        String amount = "0";
        for (String key : mSelectedMap.keySet()) {
            SkuModel skuModel = mSelectedMap.get(key);


            if (skuModel.i_id != null && !kuanList.contains(skuModel.i_id)) {
                kuanList.add(skuModel.i_id);
            }

            qty += StringUtil.toInt(skuModel.take_qty);
            amount = CurrencyUtil.addBigDecimal(amount, CurrencyUtil.multiplyBigDecimal(skuModel.take_qty, skuModel.cost_price));
        }

        mQtyKuanText.setText("" + kuanList.size());
        mQtySKuText.setText("" + qty);
        mTotalAmountText.setText(CurrencyUtil.getPurchasePriceFormat(amount));

    }


    /**
     * 显示搜索的布局
     */
    private void showSearchLayout() {
        mSearchLayout.setVisibility(View.VISIBLE);
        // Fades in over 300 ms and opens the keyboard on the search field.
        Animator.alpha(mSearchLayout, 0, 1, 300);
        showIme(mSearchEdit);
    }

    /**
     * 隐藏搜索布局
     */
    private void hideSearchLayout() {
        // The layout is set to GONE only when the fade ends, so the fade stays visible.
        Animator.alpha(mSearchLayout, 1, 0, 300).addListener(new android.animation.Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(android.animation.Animator animation) {

            }

            @Override
            public void onAnimationEnd(android.animation.Animator animation) {
                mSearchLayout.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationCancel(android.animation.Animator animation) {

            }

            @Override
            public void onAnimationRepeat(android.animation.Animator animation) {

            }
        });

        mSearchEdit.clearFocus();
        // Clearing the text also fires the watcher; the explicit doSearch("") restores the full
        // list in any case.
        mSearchEdit.setText("");
        doSearch("");
    }

    /**
     * A new popup is built on each call. With an empty list it shows a toast and never opens; the
     * row click always passes one SKU.
     */
    private void showMarkLessGoodsPopu(final ArrayList<SkuModel> selectedSkus) {

        mMarkLessGoodsPopu = new MarkLessGoodsPopu(this);
        mMarkLessGoodsPopu.setOnReceiveDateListener(new MarkLessGoodsPopu.OnReceiveDateListener() {
            @Override
            public void onReceiveDate(String arriveDate) {
                mMarkLessGoodsPopu.dismiss();

                markArriveDate(arriveDate, selectedSkus);
            }
        });

        if (selectedSkus.isEmpty()) {
            showToast("请至少选择一条明细");
            return;
        }

        mMarkLessGoodsPopu.show(Gravity.BOTTOM);

    }

    /**
     * Each item carries poi_id, sku_id and the chosen date. Only on success are the local models
     * given the date and all rows redrawn, so a failure leaves the display unchanged.
     */
    private void markArriveDate(final String arriveDate, final ArrayList<SkuModel> selectedSkus) {
        List<Object> params = new ArrayList<>();
        final JSONObject jsonObject = new JSONObject();
        jsonObject.put("po_id", "0");

        JSONArray items = new JSONArray();
        for (SkuModel skuModel : selectedSkus) {
            JSONObject item = new JSONObject();
            item.put("poi_id", skuModel.poi_id);
            item.put("sku_id", skuModel.sku_id);
            item.put("delivery_date", arriveDate);
            items.add(item);
        }

        jsonObject.put("items", items);

        params.add(jsonObject.toJSONString());

        showProgress();
        JustRequestUtil.post("/Jht/WebApi/PurchaseOrder.aspx", "SetTakeSkuArrivalTime", params, new RequestCallBack() {
            @Override
            public void onSuccess(Object t, String msg) {

                for (SkuModel skuModel : selectedSkus) {
                    skuModel.delivery_date = arriveDate;
                }
                mAdapter.notifyDataSetChanged();

                dismissProgress();
                showToast("标记成功");
            }

            @Override
            public void onFailure(int errorCode, String msg) {
                dismissProgress();
                JhtDialog.showError(SuggestTakeGoodsActivity.this, msg);
            }
        });
    }
}
