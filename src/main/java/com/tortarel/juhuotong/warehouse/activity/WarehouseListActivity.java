/*
 * Lists the logged-in user's warehouses and opens AddOrModifyWarehouseActivity to create a new one
 * or to edit a tapped one. The list is requested through the presenter with one JSON string
 * holding user_id. That request runs on start, on pull-to-refresh, and whenever the add/edit
 * screen returns with REQUESTCODE; results arrive in refreshWareHouseUI, emptyData or loadFail.
 * The "新建" text in the title bar's right group starts a new warehouse, and tapping a row passes
 * that row's entity to the same screen. Row taps are ignored while isShowModofyDialog is true, and
 * the rename dialog's buttons reset it to false.
 */
package com.tortarel.juhuotong.warehouse.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSONObject;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.tortarel.JustErp.lib.logic.storage.sharedpreference.JustSP;
import com.tortarel.JustErp.lib.style.view.JhtDialog;
import com.tortarel.JustErp.lib.utils.StringUtil;
import com.tortarel.common_base.basemvp.baseabstract.BaseActivity;
import com.tortarel.common_base.listener.OnMultiClickListener;
import com.tortarel.juhuotong.R;
import com.tortarel.juhuotong.address.Lists;
import com.tortarel.juhuotong.warehouse.adapter.WarehouseAddListAdapter;
import com.tortarel.juhuotong.warehouse.contract.WareHouseContract;
import com.tortarel.juhuotong.warehouse.model.WareHouseEntity;
import com.tortarel.juhuotong.warehouse.model.WareHouseModifyEntity;
import com.tortarel.juhuotong.warehouse.presenter.WarehousePresenter;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

import java.util.ArrayList;
import java.util.List;

/**
 *移动端创建仓库列表页面
 */
public class WarehouseListActivity extends BaseActivity<WarehousePresenter> implements WareHouseContract.IWareHouseView {
    public static  final  String TAG = "WarehouseListActivity";
    private RecyclerView mRecyclerView;
    private List<WareHouseModifyEntity> mModifyList = new ArrayList<>();
    private WarehouseAddListAdapter mAdapter;
    private ImageView mAddImgView;
    private SmartRefreshLayout mRefreshLayout;
    private boolean isShowModofyDialog = false;
    /**
     * Both the new-warehouse and the edit launches use this code, and onActivityResult reloads the
     * list only for results carrying it.
     */
    public static final int REQUESTCODE = 100;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        barColor = "#ffffff";
        super.onCreate(savedInstanceState);
    }

    @Override
    protected int provideLayoutResId() {
        return R.layout.warehouse_home_list_layout;
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        initTitleLayout("创建仓库");
        mRefreshLayout = (SmartRefreshLayout)findViewById(R.id.refreshlayout);
        mRecyclerView = (RecyclerView)findViewById(R.id.warehouse_list_recycle);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        mAdapter = new WarehouseAddListAdapter();
        // Load-more is turned off because each fetch returns the whole list.
        mAdapter.bindToRecyclerView(mRecyclerView);
        mAdapter.setEnableLoadMore(false);
        mRefreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                getWarehouseList(true);
            }
        });
        // onMultiClickListener is a field initializer, so it is already set when initView attaches
        // it to the title bar here.
        initTitleBar();
    }

    @Override
    protected void initListener() {
        mAdapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                if(isShowModofyDialog){
                    return;
                }
                int id = view.getId();
                if(id == R.id.content_group) {
                    if(!(view.getTag() instanceof WareHouseEntity)){
                        return;
                    }
                    WareHouseEntity wareHouseEntity = (WareHouseEntity)view.getTag();
                    // The row whose id equals the user's company id from JustSP is not opened, so
                    // that warehouse cannot be edited here. Example: with getUserCoID() "12",
                    // tapping a row with id "12" does nothing.
                    String currentCodId = JustSP.getInstance().getUserCoID();
                    if(TextUtils.equals(wareHouseEntity.id,currentCodId)){
                        return;
                    }
                    Intent intent = new Intent(WarehouseListActivity.this, AddOrModifyWarehouseActivity.class);
                    // The extra key is the target class name; putting the entity in an Intent
                    // requires WareHouseEntity to be Serializable or Parcelable.
                    intent.putExtra("AddOrModifyWarehouseActivity",wareHouseEntity);
                    startActivityForResultAni(intent,REQUESTCODE);
                }
            }
        });
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        getWarehouseList(true);
    }

    @Override
    protected WarehousePresenter createPresenter() {
        return new WarehousePresenter();
    }

    void initTitleBar(){
        TextView newAddText = (TextView) findViewById(R.id.right_text_view);
        newAddText.setText("新建");
        View newAddView = (View)findViewById(R.id.right_group);
        newAddView.setOnClickListener(onMultiClickListener);
    }
    /**
     * isFromRefresh is passed to the presenter unchanged. Progress is shown before the request and
     * hidden by the view callbacks.
     */
    private void getWarehouseList(boolean isFromRefresh) {
        showProgress();
        List<String> paramsJsonStrList = new ArrayList<>();
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("user_id", JustSP.getInstance().getUserID());
        paramsJsonStrList.add(jsonObject.toJSONString());
        mPresenter.getWareHouseList(paramsJsonStrList,isFromRefresh);
    }

    /**
     * Only taps on the title bar's right group start a new warehouse.
     */
    private OnMultiClickListener onMultiClickListener = new OnMultiClickListener() {
        @Override
        public void onMultiClick(View v) {
            if (v.getId() == R.id.right_group) {
                addNewWarehouse();
            }
        }

    };

    private void addNewWarehouse() {
        Intent intent = new Intent(WarehouseListActivity.this, AddOrModifyWarehouseActivity.class);
        startActivityForResultAni(intent,REQUESTCODE);
    }

    @Override
    public void emptyData() {
        dismissProgress();
        showToast("暂无数据");
    }
    /**
     * On confirm with a non-empty name, it builds a single modify entry pairing the warehouse id
     * as co_id with the new name, then calls modifyWarehouse. An empty name only resets the dialog
     * flag. Both buttons reset isShowModofyDialog so that row taps work again.
     */
    private void showModifyDialog(WareHouseEntity wareHouseEntity){
            new JhtDialog(this)
                    .setType(JhtDialog.TYPE.INPUT)
                    .setSureText("确认修改")
                    .setInputType(JhtDialog.INPUT_TYPE.TEXT)
                    .setOnSureClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            isShowModofyDialog = false;
                            // The dialog gives the confirm button its EditText as the tag, and the
                            // new name is read from it.
                            EditText editText = (EditText) v.getTag();
                            String title = editText.getText().toString();
                            if (!StringUtil.isEmpty(title)) {
                                hideInputSoft(editText);
                                if(mModifyList !=  null){
                                    // The list is cleared before each add, so it holds exactly one
                                    // entry per confirmation.
                                    mModifyList.clear();
                                }else{
                                    mModifyList = new ArrayList<>();
                                }
                                WareHouseModifyEntity modifyEntity = new WareHouseModifyEntity();
                                modifyEntity.co_id = wareHouseEntity.id;
                                modifyEntity.name = title;
                                mModifyList.add(modifyEntity);
                                modifyWarehouse();
                            }
                        }
                    })
                    .setOnCancelClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            isShowModofyDialog = false;
                        }
                    })
                    .setTitle("修改仓库")
                    .setHint("请输入分仓名")
                    .showIme(JhtDialog.INPUT_TYPE.TEXT);
    }

    private void modifyWarehouse() {
    }

    @Override
    public void refreshWareHouseUI(List<WareHouseEntity> wareHouseEntityList) {
        // Like the bind screen, an empty result keeps the previous rows and only stops the refresh
        // and the progress.
        if(mRefreshLayout != null){
            mRefreshLayout.finishRefresh(true);
        }
        dismissProgress();
        if(Lists.notEmpty(wareHouseEntityList)){
            mAdapter.setNewData(wareHouseEntityList);
            mAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void loadFail(String failCodeStr,String msg) {
        dismissProgress();
        showToast(msg);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any result code for this request, including a cancel, triggers a reload. A missing
        // Intent or a missing "change_warehouse_from" extra counts as a refresh (true).
        if(requestCode == REQUESTCODE){
            boolean isFromRrefresh = true;
            if(data != null){
                isFromRrefresh = data.getBooleanExtra("change_warehouse_from",true);
            }
            getWarehouseList(isFromRrefresh);
        }
    }
}
