/*
 * Shows the user's order labels in a four-column grid loaded by the GetJhtUserOrderLabels call,
 * and filters it live by the text in the search box. The boolean intent extra keyed by TAG picks
 * the mode. In settings mode the save, edit and add controls manage the list: deletions are
 * collected in mDeletePropertie, and a save or add posts the whole comma-joined label list through
 * SetJhtUserOrderLabels and then reloads it. Otherwise those controls are hidden, and tapping a
 * label returns it to the caller under "select_order_label". Every reload rebuilds
 * mOrderPropertieModels, marks the preselected label, clears pending deletions and leaves edit
 * mode.
 */
package com.tortarel.juhuotong.ui.home.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.tortarel.JustErp.lib.logic.BaseActivity;
import com.tortarel.JustErp.lib.logic.storage.internet.okhttp.NetHelper;
import com.tortarel.JustErp.lib.logic.storage.internet.okhttp.RequestCallBack;
import com.tortarel.JustErp.lib.logic.util.DialogJst;
import com.tortarel.JustErp.lib.style.view.JhtDialog;
import com.tortarel.JustErp.lib.utils.StringUtil;
import com.tortarel.common_base.listener.OnMultiClickListener;
import com.tortarel.juhuotong.R;
import com.tortarel.juhuotong.address.Lists;
import com.tortarel.juhuotong.ui.BillingDataManager;
import com.tortarel.juhuotong.ui.goods.helper.ItemDragHelperCallback;
import com.tortarel.juhuotong.ui.home.adapter.OrderPropertieAdapter;
import com.tortarel.juhuotong.ui.home.model.OrderPropertieModel;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * 添加标签
 */
public class OrderPropertieSetActivity extends BaseActivity {
    /**
     * Also used as the intent extra key for the boolean that switches the page into settings mode;
     * without that extra the page runs in pick mode.
     */
    public static final String TAG = "OrderPropertieSetActivity";
    /**
     * Intent extra key for the label name to show as selected in pick mode; the match ignores
     * case.
     */
    public static final String SELECT_ORDERLABEL = "select_orderlabel";

    private RecyclerView mRecyclerView;
    private TextView tv_save,tv_edit;
    private ImageView btn_add;
    private EditText mSearchEdit;
    private View mBackView;

    private boolean isEdit;//true编辑
    private boolean isFromSetting = false;
    /**
     * Full list from the last successful load. The grid shows either this list or a new list of
     * its matching models, and saves build their string from this list.
     */
    private List<OrderPropertieModel> mOrderPropertieModels = new ArrayList<>();;
    private OrderPropertieAdapter mPropertieAdapter;
    private  String mSelectLabelName;//选中的标签名称

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setWhiteBarColor();
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order_propertie_set);
        initTitleLayout("订单标签");
        // init must run before getLableList, because the load callback fills the adapter and reads
        // mSearchEdit.
        init();
        getLableList();
    }

    private void init(){

        if(getIntent() != null){
            isFromSetting = getIntent().getBooleanExtra(TAG,false);
            mSelectLabelName = getIntent().getStringExtra(SELECT_ORDERLABEL);
        }

        mRecyclerView = (RecyclerView) findViewById(R.id.rv_selected);
        GridLayoutManager layoutManager = new GridLayoutManager(this, 4);
        mRecyclerView.setLayoutManager(layoutManager);
        // Long-press drag is allowed only in settings mode, while editing, with an empty search
        // box. During a search the grid holds a separate filtered list, so reordering it would not
        // change mOrderPropertieModels, which is what a save sends. mSearchEdit is assigned
        // further down, but this method reads it only when a drag starts.
        ItemTouchHelper.Callback callback = new ItemDragHelperCallback() {
            @Override
            public boolean isLongPressDragEnabled() {
                boolean isSearchEmpty = StringUtil.isEmpty(mSearchEdit.getText().toString());
                return isFromSetting && isEdit && isSearchEmpty;
            }
        };
        ItemTouchHelper helper = new ItemTouchHelper(callback);
        helper.attachToRecyclerView(mRecyclerView);

        mPropertieAdapter = new OrderPropertieAdapter();
        mPropertieAdapter.bindToRecyclerView(mRecyclerView);
        mPropertieAdapter.setOnItemChildClickListener(mItemClickLitener);

        tv_save = (TextView)findViewById(R.id.tv_save);
        tv_edit = (TextView)findViewById(R.id.tv_edit);
        btn_add = (ImageView)findViewById(R.id.btn_add);
        // In pick mode the management controls stay hidden. The click handler is the only other
        // place that changes their visibility, and it runs only on a click on one of them.
        if(!isFromSetting){
            tv_save.setVisibility(View.GONE);
            tv_edit.setVisibility(View.GONE);
            btn_add.setVisibility(View.GONE);
        }
        tv_save.setOnClickListener(onMultiClickListener);
        tv_edit.setOnClickListener(onMultiClickListener);
        btn_add.setOnClickListener(onMultiClickListener);

        mSearchEdit = (EditText)findViewById(R.id.ed_search);
        mSearchEdit.addTextChangedListener(new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Filtering reruns after every edit of the search text.
                refreshListBysearchWord();
            }
        });
    }

    //条件查询
    private void refreshListBysearchWord() {
        // With no labels loaded there is nothing to filter, so the adapter is left unchanged.
        if(mOrderPropertieModels.isEmpty()){
            return;
        }

        List<OrderPropertieModel> matchedModels = new ArrayList<>();
        String seachKey =  mSearchEdit.getText().toString();
        if(!StringUtil.isEmpty(seachKey)){
            for(OrderPropertieModel model : mOrderPropertieModels){
                // The match is a case-sensitive substring test: searching "VI" finds "VIP" but not
                // "vip".
                if(model.labels.contains(seachKey)){
                    matchedModels.add(model);
                }
            }
            mPropertieAdapter.setNewData(matchedModels);
        }else{
            // An empty search term shows the full list again.
            mPropertieAdapter.setNewData(mOrderPropertieModels);
        }
    }

    /**
     * 退出页面
     */
    private void finishPage(){
        // In settings mode nothing is returned to the caller.
        if(isFromSetting) {
            finish();
            return;
        }
        if(mPropertieAdapter != null){
            List<OrderPropertieModel> propertieModels = mPropertieAdapter.getData();
            if(Lists.notEmpty(propertieModels)){
                String labels = "";
                for(OrderPropertieModel model : propertieModels){
                    // If several models are selected the last one wins; if none is selected, an
                    // empty string is returned.
                    if(model != null && model.isSelect){
                        labels = model.labels;
                    }
                }
                Intent intent = new Intent();
                intent.putExtra("select_order_label",labels);
                setResult(Activity.RESULT_OK, intent);
            }
        }
        finish();
    }

    /**
     * 删除重置
     */
    private void resetDeleteView(){
       // Runs after every load, success or failure, so deletions from an earlier edit session are
       // not applied to the next save.
       if(mDeletePropertie != null){
           mDeletePropertie.clear();
       }
    }

    //标记选中的标签并按搜索词刷新列表
    private void initLabelListModels() {
        // Only pick mode highlights the label passed in. Matching ignores case, and every model
        // whose label matches is marked before refreshListBysearchWord hands the list to the
        // adapter.
        if(!isFromSetting && StringUtil.isNotEmpty(mSelectLabelName)) {
            for (OrderPropertieModel model : mOrderPropertieModels) {
                if (model != null && model.labels.equalsIgnoreCase(mSelectLabelName)) {
                    model.isSelect = true;
                }
            }
        }
        String seachKey =  mSearchEdit.getText().toString();
        // Reapplies the current search term so a reload keeps the filter the user typed.
        refreshListBysearchWord();
    }
    /**
     * Pushes the current isEdit flag into the adapter, so callers must set isEdit first.
     */
    private void setEditStatus(){
        if(mPropertieAdapter != null){
            mPropertieAdapter.setEditStatus(isEdit);
        }
    }
    /**
     * 保存数据
     */
    private void saveData(boolean isAppend,String labels) {
        try {
            if (mPropertieAdapter != null) {
                List<OrderPropertieModel> orderPropertieModels = new ArrayList<>();

                if(Lists.notEmpty(mDeletePropertie)){
                    for(OrderPropertieModel model : mOrderPropertieModels){
                            orderPropertieModels.add(model.clone());
                    }
                }
                StringBuilder labelsSB = listToString(Lists.notEmpty(mDeletePropertie) ? listrem(orderPropertieModels, mDeletePropertie) : mOrderPropertieModels);

                if(isAppend){
                    if(StringUtil.isNotEmpty(labelsSB.toString())){
                        labels = labels+","+labelsSB.toString();
                    }
                }else{
                    labels = labelsSB.toString();
                }
                postLabel(labels);
            }
        }catch (Exception e){
            DialogJst.stopLoading();
            JhtDialog.showError(OrderPropertieSetActivity.this, e.getMessage());

        }
    }
    /**
     * Removes in place from lista every model whose label equals, case-sensitively, the label of
     * any model in listb, and returns that same list. Removing through the iterator keeps the loop
     * valid while it deletes.
     */
    public static List<OrderPropertieModel> listrem(List<OrderPropertieModel> lista, List<OrderPropertieModel> listb) {

        for (Iterator it = lista.iterator(); it.hasNext(); ) {
            OrderPropertieModel a = (OrderPropertieModel) it.next();
            for (int i = 0; i < listb.size(); ++i) {
                OrderPropertieModel b = listb.get(i);
                if (a.labels.equals(b.labels)) {
                    it.remove();
                    break;
                }
            }
        }
        return lista;
    }

    /**
     * Joins the labels with commas and no trailing separator: A, B, C gives "A,B,C", and an empty
     * list gives an empty builder.
     */
    public StringBuilder listToString(List<OrderPropertieModel> list){
        final StringBuilder stringBuilder = new StringBuilder("");
        int count = list.size();
        for(int i = 0; i < count; i++) {
            if(i < count - 1) {
                stringBuilder.append(list.get(i).labels + ",");
            }else {
                stringBuilder.append(list.get(i).labels);
            }
        }
        return stringBuilder;
    }
    /**
     * On success the list is reloaded from the server rather than patched locally. getLableList
     * starts the loading dialog again and stops it when the reload finishes.
     */
    private void postLabel(String labels) {
        DialogJst.startLoading(OrderPropertieSetActivity.this);
        List<Object> params = new ArrayList<>();
        params.add(labels);
        com.tortarel.JustErp.lib.logic.storage.internet.okhttp.NetHelper.getInstance().post("/jht/webapi/saleorder.aspx#isAllowReturnValue=true", "SetJhtUserOrderLabels", params, new RequestCallBack<Object>() {
            @Override
            public void onSuccess(Object result, String msg) {
                getLableList();
            }
            @Override
            public void onFailure(int errCode, String msg) {
                DialogJst.stopLoading();
                JhtDialog.showError(OrderPropertieSetActivity.this, msg);
            }
        });
    }
    /**
     * Models deleted in the grid since the last load. Only their labels matter, because listrem
     * compares by label.
     */
    private List<OrderPropertieModel> mDeletePropertie = new ArrayList<>();
    BaseQuickAdapter.OnItemChildClickListener mItemClickLitener = new BaseQuickAdapter.OnItemChildClickListener() {
        @Override
        public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
            // The position indexes the adapter's current data, which may be the filtered list, so
            // the model is read from the adapter and not from mOrderPropertieModels.
            OrderPropertieModel orderTabModel = (OrderPropertieModel) adapter.getData().get(position);

            // Deleting only removes the item from the grid and records it. Nothing is sent until
            // save, and a reload discards the record.
            if (view.getId() == R.id.iv_delete) {
                adapter.remove(position);
                mDeletePropertie.add(orderTabModel);
            } else if(view.getId() == R.id.order_label_view) {
                if(!isFromSetting) { //点击的时候判断是否从设置也过来  从 设置页面不需要做任何操作
                    Intent intent = new Intent();
                    intent.putExtra("select_order_label",orderTabModel.labels);
                    setResult(Activity.RESULT_OK, intent);
                    finish();
                }
            }
        }
    };

    /**
     * 获取用户设置的标签
     */
    private void getLableList(){
        DialogJst.startLoading(OrderPropertieSetActivity.this);
        List<Object> params = new ArrayList<>();
        com.tortarel.JustErp.lib.logic.storage.internet.okhttp.NetHelper.getInstance().post("/jht/webapi/saleorder.aspx#isAllowReturnValue=true", "GetJhtUserOrderLabels", params, new RequestCallBack<List<String>>() {

            @Override
            public void onSuccess(List<String> result, String msg) {
                // Each server string becomes a new model, so selection flags from before the
                // reload start cleared.
                DialogJst.stopLoading();
                if(mOrderPropertieModels == null){
                    mOrderPropertieModels = new ArrayList<>();
                }else{
                    mOrderPropertieModels.clear();
                }
                if(Lists.notEmpty(result)){
                    for(String label : result){
                            OrderPropertieModel model = new OrderPropertieModel();
                            model.labels = label;
                            mOrderPropertieModels.add(model);
                    }
                }

                initLabelListModels();
                resetDeleteView();
                // Every reload ends edit mode; the save click has already switched the buttons
                // back to edit and add.
                isEdit = false;
                setEditStatus();
                BillingDataManager.getInstance().setOrderPropertieModels(mOrderPropertieModels);
            }

            @Override
            public void onFailure(int errCode, String msg) {
                // On failure the list keeps its previous contents, but pending deletions are
                // dropped and edit mode ends, so deletions must be redone before the next save.
                DialogJst.stopLoading();
                resetDeleteView();
                isEdit = false;
                setEditStatus();
                JhtDialog.showError(OrderPropertieSetActivity.this, msg);

            }
        });
    }
    private OnMultiClickListener onMultiClickListener = new OnMultiClickListener() {
        @Override
        public void onMultiClick(View v) {
            switch (v.getId()) {
                case R.id.tv_save:
                    // The buttons switch back to view mode before the request; the reload or the
                    // failure path then resets isEdit.
                    tv_save.setVisibility(View.GONE);
                    tv_edit.setVisibility(View.VISIBLE);
                    btn_add.setVisibility(View.VISIBLE);
                    // A non-append save ignores the label argument and posts the current list
                    // minus the deletions.
                    saveData(false,"");
                    break;
                case R.id.tv_edit:
                    isEdit = true;
                    setEditStatus();
                    tv_save.setVisibility(View.VISIBLE);
                    tv_edit.setVisibility(View.GONE);
                    btn_add.setVisibility(View.GONE);
                    // Redraws every item so the adapter's new edit state shows at once.
                    mPropertieAdapter.notifyDataSetChanged();
                    break;
                case R.id.btn_add:
                    JhtDialog.showInputText(OrderPropertieSetActivity.this, "添加标签", "请输入标签名（10个字以内）", new JhtDialog.OnInputCommitListener() {
                        @Override
                        public void onInputCommit(String text) {
                            // Surrounding spaces are trimmed, and blank input is ignored.
                            text = text.trim();
                            if(StringUtil.isEmpty(text)){
                                return;
                            }
                            boolean isRepeat = false;
                            // Duplicates are checked case-insensitively against the full loaded
                            // list, not the filtered grid: with "VIP" loaded, "vip" is rejected.
                            if(Lists.notEmpty(mOrderPropertieModels)){
                                for (OrderPropertieModel model : mOrderPropertieModels) {
                                    if (model != null && model.labels.equalsIgnoreCase(text)) {
                                        isRepeat = true;
                                        break;

                                    }
                                }
                            }
                            if(isRepeat){
                                showToast("标签重复");
                            }else {
                                saveData(true,text);
                            }
                        }
                    });
                    break;
            }
        }
    };
}
