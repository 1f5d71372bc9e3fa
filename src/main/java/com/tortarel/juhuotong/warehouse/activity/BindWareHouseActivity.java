/*
 * Lets an operator choose which warehouses the user named by the "u_id" intent extra is bound to,
 * and which one is that user's default. On start and on pull-to-refresh the presenter loads the
 * list, which arrives in refreshListUI and is kept in both the adapter and mWareHouseEntityList.
 * Taps on a row or its radio flip is_bind, and taps on the default control flip is_default; both
 * change the entities in place and then redraw the list. The bind button posts the bound ids and
 * the default id, and on success the presenter makes a follow-up call. After that call the page
 * broadcasts a change if the edited user is the logged-in one, then closes.
 */
package com.tortarel.juhuotong.warehouse.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.tortarel.JustErp.lib.logic.storage.sharedpreference.JustSP;
import com.tortarel.JustErp.lib.utils.StringUtil;
import com.tortarel.common_base.base.LocalBroadcasts;
import com.tortarel.common_base.basemvp.baseabstract.BaseActivity;
import com.tortarel.common_base.listener.OnMultiClickListener;
import com.tortarel.juhuotong.R;
import com.tortarel.juhuotong.address.Lists;
import com.tortarel.juhuotong.ui.BillingDataManager;
import com.tortarel.juhuotong.warehouse.WarehouseUtils;
import com.tortarel.juhuotong.warehouse.adapter.BindWarehouseListAdapter;
import com.tortarel.juhuotong.warehouse.contract.BindWareHouseContract;
import com.tortarel.juhuotong.warehouse.model.WareHouseEntity;
import com.tortarel.juhuotong.warehouse.presenter.BindWarehousePresenter;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

import java.util.ArrayList;
import java.util.List;

/**
 * 绑定仓库列表页面
 */
public class BindWareHouseActivity extends BaseActivity<BindWarehousePresenter> implements BindWareHouseContract.IBindWareHouseView {

    public static  final  String TAG = "BindWareHouseActivity";
    private RecyclerView mRecyclerView;
    private BindWarehouseListAdapter mAdapter;
    private List<WareHouseEntity> mWareHouseEntityList = new ArrayList<>();
    private SmartRefreshLayout mRefreshLayout;
    private TextView mBindBtn;
    /**
     * Starts empty and is replaced in initView by the "u_id" extra; getStringExtra returns null
     * when that extra is absent.
     */
    private String mUid = "";
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Assigned before super.onCreate, so the value is already white when the base class's
        // onCreate runs.
        barColor = "#ffffff";
        super.onCreate(savedInstanceState);
    }

    @Override
    protected int provideLayoutResId() {
        return R.layout.bind_warehouse_list_layout;
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        initView();
        initListener();
        // Views and listeners are wired before mUid is read, so the first load in initData uses
        // whatever mUid holds at that point.
        if(getIntent() != null){
            mUid = getIntent().getStringExtra("u_id");
        }
    }

    private void initView() {
        initTitleLayout("绑定仓库");
        mRefreshLayout = (SmartRefreshLayout)findViewById(R.id.refreshlayout);
        mRecyclerView = (RecyclerView)findViewById(R.id.warehouse_list_recycle);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        mAdapter = new BindWarehouseListAdapter();
        // The whole list comes back in one response and a refresh replaces it, so paging is turned
        // off.
        mAdapter.setEnableLoadMore(false);
        mAdapter.bindToRecyclerView(mRecyclerView);
        mBindBtn = (TextView)findViewById(R.id.bind_btn);
        mRefreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                getBindList();
            }
        });
    }

    @Override
    protected void initListener() {
        mAdapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                int id = view.getId();
                WareHouseEntity wareHouseEntity =null;
                // The entity comes from the clicked view's tag, not from position; a view without
                // a WareHouseEntity tag makes the tap do nothing.
                if(view.getTag() instanceof WareHouseEntity){
                    wareHouseEntity = (WareHouseEntity)view.getTag();
                }
                if(id == R.id.content_group ||
                        id == R.id.radio_check){
                    if(wareHouseEntity == null){
                        return;
                    }
                    // Binding a row means at least one row is bound, so the adapter's "none
                    // selected" state is cleared without scanning; unbinding has to rescan the
                    // whole list.
                    if(!wareHouseEntity.is_bind){
                        wareHouseEntity.is_bind = true;
                        mAdapter.setIsAllNotSelect(false);
                        mAdapter.notifyDataSetChanged();
                    }else{
                        wareHouseEntity.is_bind = false;
                        boolean isAllNotSelect = isAllNotSelect();
                        mAdapter.setIsAllNotSelect(isAllNotSelect);
                        // Example: with A and B bound and A default, unbinding A leaves B bound,
                        // so A loses its default flag; if A was the only bound row, the scan
                        // returns true and A keeps is_default.
                        if(!isAllNotSelect){
                            wareHouseEntity.is_default = false;
                        }
                        mAdapter.notifyDataSetChanged();
                    }
                }
                else if(id == R.id.set_default_view){
                    if(wareHouseEntity == null){
                        return;
                    }
                    // The tag stored under set_default_view holds the row's current default state,
                    // and the entity's flag is set to the opposite of it.
                    boolean isDefaultWareHouse = (Boolean)view.getTag(R.id.set_default_view);
                    if(isDefaultWareHouse){
                        wareHouseEntity.is_default = false;
                    }else {
                        wareHouseEntity.is_default = true;
                    }
                    setDefaultBindWarehouse(wareHouseEntity);
                }
            }
        });
        mBindBtn.setOnClickListener(onMultiClickListener);
    }

    /**
     * Passes the full list and the toggled entity to WarehouseUtils, then redraws every row rather
     * than only the tapped one.
     */
    private void setDefaultBindWarehouse(WareHouseEntity wareHouseEntity) {
        if(wareHouseEntity != null){
            WarehouseUtils.setDefaultWarehouse(mWareHouseEntityList,wareHouseEntity);
            if(mAdapter != null){
                mAdapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        getBindList();
    }

    /**
     * Progress is shown only when a presenter exists; refreshListUI, loadFail or emptyData hides
     * it again.
     */
    private void getBindList() {
        if(mPresenter != null){
            showProgress();
            mPresenter.getBindWareHouseList(mUid);
        }
    }

    @Override
    protected BindWarehousePresenter createPresenter() {
        return new BindWarehousePresenter();
    }


    private OnMultiClickListener onMultiClickListener = new OnMultiClickListener() {
        @Override
        public void onMultiClick(View v) {
            if (v.getId() == R.id.bind_btn) {
                bindWareHouse();
            }
        }
    };

    private void bindWareHouse() {
        if(mPresenter != null){
            // The request is built from the adapter's current rows, whose flags the tap handlers
            // have changed in place.
            List<WareHouseEntity> wareHouseEntityList = mAdapter.getData();
            if(Lists.notEmpty(wareHouseEntityList)){
                showProgress();
                JSONObject jsonObject = new JSONObject();
                String defaultWms = "";
                jsonObject.put("user_id",mUid);
                JSONArray bindWarehouseJsonArray = new JSONArray();
                // Example: {id "3", bound, default}, {id "7", bound}, {id "9", unbound} give
                // wms_co_id [3,7] and default_wms "3". If several rows are default the last one
                // wins; if none is, default_wms stays "".
                for (WareHouseEntity wareHouseEntity:
                        wareHouseEntityList) {
                    if(wareHouseEntity.is_bind){
                        // Bound ids are converted to numbers for the array, while default_wms
                        // keeps the string id.
                        bindWarehouseJsonArray.add(StringUtil.toInt(wareHouseEntity.id));
                    }
                    if(wareHouseEntity.is_default){
                        defaultWms = wareHouseEntity.id;
                    }
                }
                // When the warehouse switch is off, the body carries only user_id.
                if(BillingDataManager.getInstance().isWareHouseSwitchOpen()){
                    jsonObject.put("wms_co_id",bindWarehouseJsonArray);
                    jsonObject.put("default_wms",defaultWms);
                }
                List<String> requestJsonStrList = new ArrayList<>();
                // The presenter takes a list of JSON strings; here it holds a single element with
                // the whole body.
                requestJsonStrList.add(jsonObject.toJSONString());
                mPresenter.bindWareHouse(requestJsonStrList);
            }
        }
    }

    @Override
    public void refreshListUI(List<WareHouseEntity> wareHouseEntityList) {
        if(mRefreshLayout != null){
            mRefreshLayout.finishRefresh(true);
        }
        mWareHouseEntityList = wareHouseEntityList;
        dismissProgress();
        if(Lists.notEmpty(mWareHouseEntityList)){
            mAdapter.setNewData(mWareHouseEntityList);
            mAdapter.setIsAllNotSelect(isAllNotSelect());
            mAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Returns true for a null or empty list, or when no non-null entity has is_bind set.
     */
    private boolean isAllNotSelect(){
        if( Lists.notEmpty(mWareHouseEntityList)){
            for (WareHouseEntity wareHouseEntity:
                    mWareHouseEntityList) {
                if(wareHouseEntity != null){
                    if( wareHouseEntity.is_bind){
                        return false;
                    }
                }
            }
        }
        return true;
    }


    @Override
    public void loadFail(String failCode,String msg) {
        dismissProgress();
        // The "bind_get_fai" code closes the page without a toast; any other failure shows the
        // message and keeps the page open.
        if(TextUtils.equals(failCode, "bind_get_fai")){
            finish();
        }else{
            showToast(msg);
        }
    }

    @Override
    public void bindSuccess() {
        // Progress stays visible during the follow-up call and is hidden in
        // afterBindWareHouseSuccess or loadFail.
        if(mPresenter != null ){
            mPresenter.afterBindWareHouseList(mUid);
        }else{
            dismissProgress();
        }
    }

    @Override
    public void afterBindWareHouseSuccess() {
        dismissProgress();
        String currentUid = JustSP.getInstance().getUserID();
        // Only changes to the logged-in user's own bindings are announced through the local
        // broadcast.
        if(TextUtils.equals(mUid,currentUid)){
            LocalBroadcasts.sendLocalBroadcast("action_change_bind_warehouse");
        }
        showToast("操作成功");
        finish();
    }

    @Override
    public void emptyData() {
        dismissProgress();
        showToast("暂无数据");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
