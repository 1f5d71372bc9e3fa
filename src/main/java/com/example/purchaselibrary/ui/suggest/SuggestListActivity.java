/*
 * Shows sold-goods purchase suggestions as a list of SKUs and lets the user narrow it by payment
 * date range and by labels to include or exclude. All filters live in one shared
 * SuggestRequestModel, and every filter change, pull-to-refresh or successful return from the next
 * screen re-posts that model through getSuggestList and replaces the adapter data. A row's mark
 * button posts an arrival date for that SKU and patches the row locally. The commit button loads
 * the suppliers once, caches them, lets the user pick one, and opens SuggestTakeGoodsActivity with
 * that supplier and the current filters.
 */
package com.example.purchaselibrary.ui.suggest;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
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
import com.example.purchaselibrary.model.OnCommitListener;
import com.example.purchaselibrary.model.OnItemChooseListener;
import com.example.purchaselibrary.model.SkuModel;
import com.example.purchaselibrary.model.SuggestRequestModel;
import com.example.purchaselibrary.model.SupplierModel;
import com.example.purchaselibrary.model.ZoneSupplierModel;
import com.example.purchaselibrary.popu.ChangeSupplierPopu;
import com.example.purchaselibrary.popu.LabelsPopu;
import com.example.purchaselibrary.popu.MarkLessGoodsPopu;
import com.example.purchaselibrary.popu.PullDownItemPopu;
import com.tortarel.JustErp.lib.logic.storage.internet.okhttp.JustRequestUtil;
import com.tortarel.JustErp.lib.logic.storage.internet.okhttp.RequestCallBack;
import com.tortarel.JustErp.lib.logic.util.DateUtil;
import com.tortarel.JustErp.lib.style.view.JhtDialog;
import com.tortarel.JustErp.lib.style.wheelpicker.DatePickerWindow;
import com.tortarel.JustErp.lib.utils.StringUtil;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

import java.util.ArrayList;
import java.util.List;

/**
 * Handles clicks for the date, labels, no-labels and commit buttons. onClick tells them apart by
 * comparing view references, not ids.
 */
public class SuggestListActivity extends BaseActivity implements View.OnClickListener{

    private View mLabelsBtn;
    private View mNoLabelsBtn;
    private View mDateBtn;
    private View mCommitBtn;

    private TextView mDateText;
    private TextView mLabelsText;
    private TextView mNoLabelsText;

    private RelativeLayout mContentLayout;
    private SuggestSkuAdapter mAdapter;
    private RecyclerView mRecyclerView;
    private SmartRefreshLayout mRefreshLayout;

    /**
     * Label names loaded once from the server. While this is null or empty, each labels click
     * fetches again instead of opening the popup.
     */
    private ArrayList<String> mAllLabelsArray;

    /**
     * Single source of the query filters. The labels and nolabels fields hold comma-joined label
     * names, and the begin and end order dates are empty when no date range is chosen; the whole
     * object is serialized for each list request and passed to the next screen.
     */
    private SuggestRequestModel mRequestModel = new SuggestRequestModel();

    PullDownItemPopu mPullDownItemPopu;
    LabelsPopu mLabelsPopu;
    private MarkLessGoodsPopu mMarkLessGoodsPopu;
    /**
     * Supplier list cached after the first successful fetch; null or empty makes the commit button
     * fetch it again.
     */
    ArrayList<SupplierModel> mSupplierModels;

    private List<ZoneSupplierModel> mZoneModels = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_suggest_list);
        // initView must run before initListener because the listeners are attached to the views it
        // looks up. The first list request then runs with the default, empty filters.
        initView();
        initListener();
        getSuggestList();
    }

    private void initView() {
        initTitleLayout("已售采购建议");

        // All view ids come from R.id.
        mContentLayout=findViewById(R.id.layout_content);
        mRecyclerView = findViewById(R.id.recyclerView);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        mAdapter = new SuggestSkuAdapter();
        // The layout-id form of setEmptyView inflates against the bound RecyclerView, so the
        // adapter has to be bound first.
        mAdapter.bindToRecyclerView(mRecyclerView);
        mAdapter.setEmptyView(R.layout.layout_empty_purchase);
        mDateBtn =findViewById(R.id.layout_date);
        mLabelsBtn =findViewById(R.id.layout_labels);
        mNoLabelsBtn =findViewById(R.id.layout_no_labels);
        mCommitBtn=findViewById(R.id.btn_commit);
        mDateText=findViewById(R.id.tv_date);
        mLabelsText=findViewById(R.id.tv_labels);
        mNoLabelsText=findViewById(R.id.tv_no_labels);
        mRefreshLayout=findViewById(R.id.refreshlayout);

    }

    private void initListener(){
        mDateBtn.setOnClickListener(this);
        mLabelsBtn.setOnClickListener(this);
        mNoLabelsBtn.setOnClickListener(this);
        mCommitBtn.setOnClickListener(this);
        // Pull-to-refresh reuses the normal list request, which ends the refresh animation on both
        // success and failure.
        mRefreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                getSuggestList();
            }
        });
        mAdapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                List<SkuModel> data =mAdapter.getData();
                // Ignores clicks whose position no longer matches the adapter data, for example a
                // click that arrives just after setNewData replaced the list.
                if (data==null||position>=data.size()||position<0){
                    return;
                }
                SkuModel model=data.get(position);
                // Only the mark-date child acts. The single row is wrapped in a list because the
                // popup and the request work on any number of SKUs.
                if (view.getId()==R.id.tv_mark_date){
                    ArrayList<SkuModel> skuModels=new ArrayList<>();
                    skuModels.add(model);
                    showMarkLessGoodsPopu(skuModels);
                }
            }
        });
    }

    private void showMarkLessGoodsPopu(ArrayList<SkuModel> selectedSkus) {
        mMarkLessGoodsPopu = new MarkLessGoodsPopu(this);
        // The listener captures selectedSkus, so the chosen date is applied to exactly the rows
        // passed in here.
        mMarkLessGoodsPopu.setOnReceiveDateListener(new MarkLessGoodsPopu.OnReceiveDateListener() {
            @Override
            public void onReceiveDate(String date) {
                mMarkLessGoodsPopu.dismiss();
                markArriveDate(date,selectedSkus);
            }
        });
        // An empty selection shows a toast and never opens the popup.
        if (selectedSkus.isEmpty()) {
            showToast("请至少选择一条明细");
            return;
        }

        mMarkLessGoodsPopu.show(Gravity.BOTTOM);
    }

    private void markArriveDate(final String date, final ArrayList<SkuModel> selectedSkus) {
        List<Object> objects = new ArrayList<>();

        JSONObject object=new JSONObject();
        // The request body is one JSON string: po_id "0" plus one item per SKU carrying poi_id,
        // sku_id and the shared delivery_date. For two SKUs the items array has two entries with
        // the same date.
        object.put("po_id", "0");

        JSONArray array=new JSONArray();
        for (SkuModel model:selectedSkus){
            JSONObject item=new JSONObject();
            item.put("poi_id", model.poi_id);
            item.put("sku_id", model.sku_id);
            item.put("delivery_date", date);
            array.add(item);
        }
        object.put("items", array);

        objects.add(object.toJSONString());

        showProgress();
        JustRequestUtil.post("/Jht/WebApi/PurchaseOrder.aspx", "SetTakeSkuArrivalTime", objects, new RequestCallBack() {
            @Override
            public void onSuccess(Object data, String msg) {
                // On success the same SkuModel objects the adapter holds are updated in place and
                // redrawn, so no list reload is needed to show the new date.
                for (SkuModel sku:selectedSkus){
                    sku.delivery_date=date;
                }

                mAdapter.notifyDataSetChanged();
                dismissProgress();
                showToast("标记成功");
            }

            @Override
            public void onFailure(int code, String msg) {
                dismissProgress();
                JhtDialog.showError(SuggestListActivity.this,msg);
            }
        });

    }

    @Override
    public void onClick(View view) {
        if (view==mDateBtn){
            showDateChoosePopu();
        }else if (view==mLabelsBtn){
            // Type 0 edits the include filter (labels) and type 1 the exclude filter (nolabels).
            // The type travels through getLabels so the popup opens for the right filter once
            // loading finishes.
            if (mAllLabelsArray==null||mAllLabelsArray.isEmpty()){
                getLabels(0);
            }else {
                showLabelsPopu(0);
            }
        }else if (view==mNoLabelsBtn){
            if (mAllLabelsArray==null||mAllLabelsArray.isEmpty()){
                getLabels(1);
            }else {
                showLabelsPopu(1);
            }
        }else if (view==mCommitBtn){
            // The first commit click loads suppliers. Later clicks reuse the cache, so the
            // supplier list is not refreshed while this screen lives.
            if (mSupplierModels==null||mSupplierModels.size()<=0){
                getSuggestSuppliers();
            }else {
                showSupplierPopu(mSupplierModels);
            }
        }
    }

    private void showLabelsPopu(final int type) {
        // The popup is built once and reused for both filter types, anchored below the labels
        // button in both cases.
        if (mLabelsPopu==null){
            mLabelsPopu=new LabelsPopu(this);
            mLabelsPopu.setDimView(mContentLayout);
        }

        // The listeners are replaced on every show so they capture the current type. On dismiss
        // the button stays highlighted only if its filter text is non-empty.
        mLabelsPopu.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                setLabelTextSelected(type,false);

                String text= type==0?mRequestModel.labels:mRequestModel.nolabels;

                setLabelTextSelected(type,!StringUtil.isEmpty(text));
            }
        });
        mLabelsPopu.setOnCommitListener(new OnCommitListener() {
            @Override
            public void onCommit(Object o) {
                // An empty or null selection clears the filter to "", and two chosen labels become
                // "a,b". The list is then reloaded with the new filter.
                ArrayList<String> array= (ArrayList<String>) o;
                String labelsText="";
                if (array!=null&&!array.isEmpty()){
                    labelsText= StringUtil.listToString(array,",");
                }
                setLabelsText(type,labelsText);
                getSuggestList();
            }
        });

        mLabelsPopu.setLabelsArray(mAllLabelsArray);
        mLabelsPopu.showAsDropDown(mLabelsBtn);

        // The popup is preselected with the current filter's text, and the button stays
        // highlighted while it is open.
        mLabelsPopu.setSelectedText(type==0?mRequestModel.labels:mRequestModel.nolabels);
        setLabelTextSelected(type,true);
    }

    private void setLabelsText(int type,String text){
        if (type==0){
            mRequestModel.labels =text;
        }else {
            mRequestModel.nolabels =text;
        }
    }

    private void setLabelTextSelected(int type,boolean select){
        if (type==0){
            mLabelsBtn.setSelected(select);
        }else {
            mNoLabelsBtn.setSelected(select);
        }
    }

    private void showDateChoosePopu() {
        if (mPullDownItemPopu==null){
            mPullDownItemPopu=new PullDownItemPopu(this);
            mPullDownItemPopu.setItemTextArray("全部","自定义");
            mPullDownItemPopu.setDimView(mContentLayout);
            mPullDownItemPopu.setCheckItem("全部");
            mPullDownItemPopu.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    // After the popup closes, the date label stays highlighted unless it still
                    // shows the default placeholder text.
                    mDateText.setSelected(!mDateText.getText().equals("付款时间"));
                }
            });
            mPullDownItemPopu.setOnItemChooseListener(new OnItemChooseListener() {
                @Override
                public void onItemChoose(String item_name) {
                    // Choosing the all option clears both dates and reloads. Any other item, the
                    // custom option, opens the range picker instead.
                    if (item_name.equals("全部")){
                        mDateText.setText("付款时间");
                        mDateText.setSelected(false);
                        mRequestModel.begin_order_date ="";
                        mRequestModel.end_order_date ="";
                        getSuggestList();
                    }else {
                        showDatePickerWindow();
                    }
                }
            });
        }
        mPullDownItemPopu.showAsDropDown(mDateBtn);

        mDateText.setSelected(true);
    }
    DatePickerWindow datePickerWindow;
    private void showDatePickerWindow() {
        // With no range set yet, the picker starts at six days before today through today, a
        // seven-day span. Otherwise it starts at the stored range.
        String beginDate=null;
        String endDate=null;
        if (!StringUtil.isEmpty(mRequestModel.begin_order_date)){
            beginDate= mRequestModel.begin_order_date;
        }else {
            beginDate= DateUtil.getNextDay(DateUtil.YMD,-6);
        }
        if (!StringUtil.isEmpty(mRequestModel.end_order_date)){
            endDate= mRequestModel.end_order_date;
        }else {
            endDate= DateUtil.getNextDay(DateUtil.YMD,0);
        }

        // The window is created only once, so its constructor dates come from the first call. The
        // initDate call after show resets it to the current range each time.
        if (datePickerWindow ==null){
            datePickerWindow =new DatePickerWindow(SuggestListActivity.this,beginDate,endDate,new DatePickerWindow.OnDateSelectedListener() {
                @Override
                public void onDateSelected(String beginDate, String endDate) {
                    mRequestModel.begin_order_date = beginDate;
                    mRequestModel.end_order_date = endDate;
                    getSuggestList();

                    mDateText.setSelected(true);
                    // drop the year and show the range as "MM.dd-MM.dd"
                    String beginText= mRequestModel.begin_order_date.substring(5, mRequestModel.begin_order_date.length()).replace("-", ".");
                    String endText= mRequestModel.end_order_date.substring(5, mRequestModel.end_order_date.length()).replace("-",".");
                    String text= beginText+"-"+ endText;

                    mDateText.setText(text);
                }
            });
        }

        // initDate runs after show, so the picker displays the range computed above rather than
        // whatever it held last time.
        datePickerWindow.show();
        datePickerWindow.initDate(beginDate,endDate);
    }

    private void getSuggestList(){
        showProgress();

        List<Object> params=new ArrayList<>();
        // The whole filter model is sent as one JSON string, so empty fields are sent too rather
        // than left out.
        params.add(JSON.toJSONString(mRequestModel));

        JustRequestUtil.post("/Jht/WebApi/PurchaseOrder.aspx", "PurchaseSaleList", params, new RequestCallBack<ArrayList<SkuModel>>() {
            @Override
            public void onSuccess(ArrayList<SkuModel> list, String msg) {
                mAdapter.setNewData(list);
                dismissProgress();
                // finishRefresh is also called when no pull-to-refresh is running, for example on
                // the first load or after a filter change.
                mRefreshLayout.finishRefresh();
            }

            @Override
            public void onFailure(int code, String msg) {
               dismissProgress();
                JhtDialog.showError(SuggestListActivity.this,msg);
                mRefreshLayout.finishRefresh();
            }
        });
    }

    private void getSuggestSuppliers(){
        showProgress();

        List<Object> params=new ArrayList<>();
        // Suppliers are requested with a fresh default SuggestRequestModel, not mRequestModel, so
        // the current filters do not affect this list.
        params.add(JSON.toJSONString(new SuggestRequestModel()));
        JustRequestUtil.post("/Jht/WebApi/PurchaseOrder.aspx", "PurchaseSaleSupplier", params, new RequestCallBack<ArrayList<SupplierModel>>() {
            @Override
            public void onSuccess(ArrayList<SupplierModel> list, String msg) {
                // The response is cached even when empty. An empty list then triggers another
                // fetch on the next commit click.
                mSupplierModels = list;

                if (mSupplierModels==null||mSupplierModels.size()<=0){
                    showToast("无可用供应商");
                }else {
                    showSupplierPopu(list);
                }


                dismissProgress();
            }

            @Override
            public void onFailure(int code, String msg) {
                dismissProgress();
                JhtDialog.showError(SuggestListActivity.this,msg);
            }
        });
    }

    private void showSupplierPopu(ArrayList<SupplierModel> models) {
        // A new popup is created for each show. Its commit casts the chosen item to SupplierModel,
        // opens the next screen, then dismisses itself.
        final ChangeSupplierPopu supplierPopu=new ChangeSupplierPopu(this, WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN,models);
        supplierPopu.setTitle("选择供应商");
        supplierPopu.setOnCommitListener(new OnCommitListener() {
            @Override
            public void onCommit(Object o) {
                SupplierModel model= (SupplierModel) o;

                gotoTakeGoodsaActivity(model);
                supplierPopu.dismiss();
            }
        });
        supplierPopu.show(Gravity.BOTTOM);
    }

    private void gotoTakeGoodsaActivity(SupplierModel model) {

        Intent intent=new Intent(this, SuggestTakeGoodsActivity.class);
        intent.putExtra("supplierModel",model);
        intent.putExtra("requestModel",mRequestModel);

        // Request code 10 is not checked on return; any RESULT_OK reloads the list.
        startActivityForResultAni(intent,10);
    }


    /**
     * 获取标签列表
     */
    private void getLabels(final int type) {
        showProgress();
        // The popup opens only after a non-empty list arrives. A failure shows the server message
        // and leaves the cache untouched, so the next click retries.
        JustRequestUtil.post("/Jht/WebApi/PurchaseOrder.aspx", "SearchOrderLabels", new RequestCallBack<ArrayList<String>>() {
            @Override
            public void onSuccess(ArrayList<String> list, String msg) {
                dismissProgress();
                mAllLabelsArray=list;
                if (mAllLabelsArray!=null&&!mAllLabelsArray.isEmpty()){
                    showLabelsPopu(type);
                }else {
                    showToast("无可用标签");
                }
            }

            @Override
            public void onFailure(int code, String msg) {
                dismissProgress();
                JhtDialog.showError(SuggestListActivity.this,msg);
            }
        });

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Any result of RESULT_OK, from whatever request code, refetches the suggestions with the
        // current filters; other results leave the list as it is.
        if (resultCode== Activity.RESULT_OK){
            getSuggestList();
        }
    }
}
