/*
 * Searches goods in a local database by name or style code, lists them page by page, and shows a
 * hot-sale list when the query is empty and hot mode is on. Tapping a style, or a scan result, has
 * the presenter fetch its color and size SKUs, which arrive in refreshSkusList and open a
 * GoodsPopu for picking quantities. The picked quantities and prices are handed to the presenter's
 * cart and announced with local broadcasts. Order type, role type and the selected warehouse are
 * shared through the BillingDataManager singleton, and permissions come from JustSP. Two lists
 * swap visibility: the search grid and the SKU list with its bottom buttons.
 */
package com.tortarel.juhuotong.ui.home.fragment;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.tortarel.JustErp.lib.logic.storage.internet.okhttp.NetHelper;
import com.tortarel.JustErp.lib.logic.storage.internet.okhttp.RequestCallBack;
import com.tortarel.JustErp.lib.logic.storage.sharedpreference.JustSP;
import com.tortarel.JustErp.lib.logic.util.CurrencyUtil;
import com.tortarel.JustErp.lib.logic.util.DateUtil;
import com.tortarel.JustErp.lib.logic.util.DialogJst;
import com.tortarel.JustErp.lib.logic.util.ViewUtil;
import com.tortarel.JustErp.lib.style.view.JhtDialog;
import com.tortarel.JustErp.lib.style.view.KeyFilter;
import com.tortarel.JustErp.lib.style.view.numkeyboard.InputWindow;
import com.tortarel.JustErp.lib.utils.DbHelper;
import com.tortarel.JustErp.lib.utils.FloatTextWatcher;
import com.tortarel.JustErp.lib.utils.StringUtil;
import com.tortarel.common_base.base.ActionConstant;
import com.tortarel.common_base.base.LocalBroadcasts;
import com.tortarel.common_base.basemvp.baseabstract.BaseActivity;
import com.tortarel.common_base.basemvp.baseabstract.BaseFragment;
import com.tortarel.jht.midappfeaturesmodule.ui.CaptureActivity;
import com.tortarel.juhuotong.R;
import com.tortarel.juhuotong.address.Lists;
import com.tortarel.juhuotong.model.DrpModel;
import com.tortarel.juhuotong.model.OrderType;
import com.tortarel.juhuotong.model.Type;
import com.tortarel.juhuotong.model.sku.ColorSkusModel;
import com.tortarel.juhuotong.model.sku.ProductModel;
import com.tortarel.juhuotong.model.sku.SkuCheckModel;
import com.tortarel.juhuotong.ui.BillingDataManager;
import com.tortarel.juhuotong.ui.GoodsDbHelper;
import com.tortarel.juhuotong.ui.goods.activity.GoodsNewActivity;
import com.tortarel.juhuotong.ui.home.PricePwdCheckHelper;
import com.tortarel.juhuotong.ui.home.adapter.SearchAdapter;
import com.tortarel.juhuotong.ui.home.adapter.SkusSearchAdapter;
import com.tortarel.juhuotong.ui.home.contract.SearchContract;
import com.tortarel.juhuotong.ui.home.popu.GoodsPopu;
import com.tortarel.juhuotong.ui.home.popu.SkusPopu;
import com.tortarel.juhuotong.ui.home.presenter.SearchPresenter;
import com.tortarel.juhuotong.util.UpdateOrderUtil;
import com.tortarel.juhuotong.warehouse.WarehouseUtils;
import com.tortarel.juhuotong.warehouse.model.WareHouseEntity;
import com.tortarel.juhuotong.warehouse.widget.WareHouseSelector;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.xutils.ex.DbException;

public class SearchFragment extends BaseFragment<SearchPresenter> implements SearchContract.ISearchView {

    private   View mScanImg;
    /**
     * Empty view of the search adapter while the hot-sale list is shown; doEditSearch swaps it for
     * footerView during a real query.
     */
    View emptyView;
    //款号表头
    private View iidHeaderView;
    private TextView cancelBtn;
    private TextView iidText;
    private TextView priceText;
    private View bottomLayout;
    private Button payBtn;
    private Button goOnChooseGoodsBtn;
    SmartRefreshLayout mRefreshLayout;
    private RecyclerView mSearchRecycleView;
    private RecyclerView mSkuRecycleView;

    private SearchAdapter mSearchAdapter;
    private SkusSearchAdapter mSkusAdapter;
    /**
     * True when the current style came from the scanner, so committing the goods popup reopens the
     * scanner for the next code instead of returning to the keyboard.
     */
    private boolean mIsFromScan = false;
    private EditText mSearchEdit;
    /**
     * Rows per local query page; a page with fewer rows than this ends paging.
     */
    private int pageSize = 20;
    /**
     * One-based page number, reset to 1 by doEditSearch and advanced by mLoadMoreListener.
     */
    private int pageIndex = 1;
    View footerView;
    private View hotHeaderView;
    /**
     * Cached hot-sale result; null means it must be requested again, which also happens when the
     * date window has moved on.
     */
    private ArrayList<ProductModel> hotProducts;
    private View mWareHouseGroup;
    private TextView mWareHouseNameText;
    private WareHouseSelector mWareHouseSelector;
    /**
     * Warehouses from WarehouseUtils.getCurrentWarehouselist, reloaded before each check or dialog
     * so it follows binding changes.
     */
    private List<WareHouseEntity> mWareHouseEntities = new ArrayList<>();
    /**
     * Warehouse this page has chosen; it is kept in step with BillingDataManager through the
     * presenter and sent as wms_co_id in SKU requests.
     */
    private WareHouseEntity mSelectWareHouseEntity;
    /**
     * Request code for CaptureActivity; onActivityResult only handles it when the result code is
     * 7.
     */
    public int REQUEST_SCAN = 99;
    /**
     * Color taken from a sku_id lookup; showGoodsPopu passes it once as the preselected color and
     * then clears it.
     */
    private String mSelectedColor = "";
    private GoodsPopu goodsPopu;
    private SkusPopu skusPopu;
    InputWindow fixAllPricePopu;
    /**
     * Last style code sent to onGoodsItemClick, kept so the SKU view can be reloaded after a
     * warehouse change or from the cancel button.
     */
    private String mSelect_i_id;
    private WareHouseEntity mLastWarehouseEntity;
    /**
     * Once the style-code lookup fails, loadFail retries it as a sku_id and clears it, so the
     * retry happens only once.
     */
    private String mScanStr = "";//用以记录扫描的值

    private View mMainView;
    private View mNoInforView;

    @Override
    protected SearchPresenter createPresenter() {
        return new SearchPresenter();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.d("SearchFragment", "onCreateView");
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Log.d("SearchFragment", "onActivityCreated");
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d("SearchFragment", "onCreate");
    }


    @Override
    protected int provideLayoutResId() {
        Log.d("SearchFragment", "provideLayoutResId");
        return R.layout.fragment_search;
    }

    @Override
    protected String[] provideBroadcastActions() {
        Log.d("SearchFragment", "provideBroadcastActions");
        // Starts from the parent's actions so subscriptions from the base class are kept alongside
        // this page's own.
        String[] mActions = super.provideBroadcastActions();
        List<String> broadcastActions = new ArrayList<String>();
        if (mActions != null && mActions.length > 0) {
            Collections.addAll(broadcastActions, mActions);
        }
        broadcastActions.add(ActionConstant.ACTION_CLEAR_CACHE);
        broadcastActions.add(ActionConstant.ACTION_CLEAR_SEARCHPAGE);
        broadcastActions.add("action_change_warehouse");
        broadcastActions.add("action_change_bind_warehouse");
        broadcastActions.add(ActionConstant.ACTION_ADDGOODS_TOCART);
        broadcastActions.add(ActionConstant.ACTION_SEARCH_SHOW_HOT);
        broadcastActions.add("action_change_warehouse_name");
        broadcastActions.add("action_add_goods_result");
        return broadcastActions.toArray(new String[broadcastActions.size()]);
    }

    @Override
    protected void onReceiveBroadcast(final String action, Intent intent) {
        super.onReceiveBroadcast(action, intent);
        // Both cache-clear actions reset the page to an empty search with the hot list.
        if (action.equals(ActionConstant.ACTION_CLEAR_CACHE) || action.equals(ActionConstant.ACTION_CLEAR_SEARCHPAGE)) {
            clear();
        } else if (action.equals("action_change_warehouse")) {
            Log.d("searchfragment", "ACTION_CHANGE_WAREHOUSE");
            refreshWarehouseList(false);
            Log.d("onReceiveBroadcast", "----1");
            changeWarehouseIsNeedRefreshSku();
        } else if (action.equals("action_change_bind_warehouse")) {
            Log.d("searchfragment", "searchfragment");
            resetWarehouseAfterModifyBind();
        } else if (action.equals(ActionConstant.ACTION_ADDGOODS_TOCART)) {
            addDataToCart();
        } else if (action.equals(ActionConstant.ACTION_SEARCH_SHOW_HOT)) {
            if (mIsShowHotSale)
                showHotSaleGoods();
        } else if (TextUtils.equals(action, "action_add_goods_result")) {
            String _i_id = intent.getStringExtra("i_id");
            if (!StringUtil.isEmpty(_i_id)) {
                JustSP.getInstance().addJustSetting("chooseSkuType", "cross");
                onGoodsItemClick(_i_id);
            }
        } else if (TextUtils.equals(action, "action_change_warehouse_name")) {
            updateWareHouseName();
        }
    }

    /**
     * Refreshes the warehouse label from the current selection and writes that selection back into
     * BillingDataManager; nothing happens when the shared warehouse list is empty.
     */
    private void updateWareHouseName() {
        List<WareHouseEntity> lists = BillingDataManager.getInstance().getWareHouseList();
        if (Lists.notEmpty(lists)) {
            WarehouseUtils.findWarehouseModel(mSelectWareHouseEntity);
            if (mSelectWareHouseEntity != null) {
                mWareHouseNameText.setText(mSelectWareHouseEntity.name + "");
                BillingDataManager.getInstance().setSelectWareHouse(mSelectWareHouseEntity);
            }
        }
    }

    /**
     * After warehouse bindings change, drops the current selection if its id is no longer among
     * the bound warehouses, then either shows the selector and picks a default, or hides it and,
     * with the switch on and exactly one warehouse, selects that one. The open SKU view is then
     * reloaded.
     */
    private void resetWarehouseAfterModifyBind() {
        mWareHouseEntities = WarehouseUtils.getCurrentWarehouselist();
        if (Lists.notEmpty(mWareHouseEntities)) {
            boolean isContainSelected = false;
            if (mSelectWareHouseEntity != null) {
                // Matching is by id only, so an entry with the same id but a new name still counts
                // as selected.
                for (WareHouseEntity entity : mWareHouseEntities) {
                    if (TextUtils.equals(mSelectWareHouseEntity.id, entity.id)) {
                        isContainSelected = true;
                        break;
                    }
                }
            }

            if (!isContainSelected) {
                mSelectWareHouseEntity = null;
            }

            boolean isShowWareHouse = WarehouseUtils.isShowWareHouse(mWareHouseEntities);
            if (isShowWareHouse) {
                Log.d("searchfragment", "refreshWarehouse");
                mWareHouseGroup.setVisibility(View.VISIBLE);
                // With the selection cleared above, this falls back to the bind warehouse or the
                // first list entry.
                resetWarehouseTxtAndSelect();
            } else {
                boolean isWareHouseSwitchOpen = BillingDataManager.getInstance().isWareHouseSwitchOpen();
                if ((isWareHouseSwitchOpen) && mWareHouseEntities != null && mWareHouseEntities.size() == 1) {
                    mSelectWareHouseEntity = mWareHouseEntities.get(0);
                    mPresenter.setSelectWareHouseEntity(mSelectWareHouseEntity);
                }
                mWareHouseGroup.setVisibility(View.GONE);
            }
            changeWarehouseIsNeedRefreshSku();
        } else {//没有可用仓库时隐藏仓库选择
            mWareHouseGroup.setVisibility(View.GONE);
        }
    }


    @Override
    protected void initView(View v) {
        mScanImg = findViewById(R.id.iv_scan);
        mRefreshLayout = findViewById(R.id.refreshlayout);
        mSearchEdit = findViewById(R.id.ed_search);
        mSearchEdit.requestFocus();
        mSearchRecycleView = findViewById(R.id.recyclerView);
        // Search results show as a two-column grid.
        mSearchRecycleView.setLayoutManager(new GridLayoutManager(getActivity(), 2));
        mSearchAdapter = new SearchAdapter();
        mSearchAdapter.bindToRecyclerView(mSearchRecycleView);
        emptyView = getLayoutInflater().inflate(R.layout.layout_empty, null);
        emptyView.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        // Keeps the hot-sale header visible even while the empty view is shown.
        mSearchAdapter.setHeaderAndEmpty(true);
        mSearchAdapter.setEmptyView(emptyView);
        mSkuRecycleView = findViewById(R.id.recyclerView_skus);
        mSkuRecycleView.setLayoutManager(new LinearLayoutManager(getActivity()));
        mSkusAdapter = new SkusSearchAdapter();
        // Guards against adding the header twice when the view is rebuilt while this field still
        // holds the inflated header.
        if (iidHeaderView == null) {
            iidHeaderView = getLayoutInflater().inflate(R.layout.item_i_id, null);
            iidHeaderView.setLayoutParams(new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewUtil.dp2px(getActivity(), 40)));
            iidText = iidHeaderView.findViewById(R.id.tv_i_id);
            priceText = iidHeaderView.findViewById(R.id.tv_price);
            mSkusAdapter.addHeaderView(iidHeaderView);
        }
        mSkusAdapter.bindToRecyclerView(mSkuRecycleView);

        cancelBtn = findViewById(R.id.btn_cancel);
        bottomLayout = findViewById(R.id.layout_bottom);
        payBtn = findViewById(R.id.btn_pay);
        goOnChooseGoodsBtn = findViewById(R.id.btn_go_on_choosegoods);

        // Shown as the empty view during a real search, so a query with no match offers adding a
        // new style or re-downloading goods.
        footerView = getLayoutInflater().inflate(R.layout.footer_addgoods, null);
        footerView.findViewById(R.id.btn_addgoods).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both the add-goods permission and its parent menu permission are needed.
                boolean canAdd = (JustSP.getInstance().isShow("@更多-商品管理-新增商品")
                        && JustSP.getInstance().isShow("@更多-商品管理"));
                if (!canAdd) {
                    JhtDialog.showTip(getActivity(), "您没有新增商品的权限，请联系管理员开通");
                    ((com.tortarel.JustErp.lib.logic.BaseActivity) getActivity()).playTip();
                    return;
                }
                Intent intent = new Intent(getActivity(), GoodsNewActivity.class);
                // Request code 11 is handled in onActivityResult, which opens the new style's
                // SKUs.
                startActivityForResult(intent, 11);
            }
        });

        footerView.findViewById(R.id.btn_refresh_goods).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                GoodsDbHelper helper = new GoodsDbHelper();
                showProgress();
                // Re-downloads the goods table into the local database, then reruns the current
                // text against it, but only for sale orders and non-empty text.
                helper.downloadSelfGoods((com.tortarel.JustErp.lib.logic.BaseActivity) getActivity(), new RequestCallBack() {
                    @Override
                    public void onSuccess(Object obj, String order_id) {
                        dismissProgress();
                        String txt = mSearchEdit.getText().toString();
                        if (BillingDataManager.getInstance().orderType == OrderType.SALE_ORDER) {
                            if (!StringUtil.isEmpty(txt))
                                doEditSearch(txt);
                        }
                    }

                    @Override
                    public void onFailure(int code, String message) {
                        dismissProgress();
                        JhtDialog.showError(getActivity(), message);
                    }
                });
            }
        });

        mWareHouseGroup = findViewById(R.id.warehouse_group);
        mWareHouseNameText = findViewById(R.id.warehouse_text);
        mMainView = findViewById(R.id.ll_main);
        mNoInforView = findViewById(R.id.ll_noinfo);
    }

    @Override
    public void refreshSkusList(ArrayList<ColorSkusModel> data, String maxPrice, String msg) {
        DialogJst.stopLoading();
        if (mSkusAdapter != null) {
            if (!isGoodsPopuShowing) {
                showGoodsPopu(data);
            }
        }
    }

    //第二个参数为错误信息
    @Override
    public void loadFail(String type, String msg) {
        // The message is compared against the known message texts.
        if (msg.equals("该款商品已禁用")) {
            JhtDialog.showTip(getActivity(), "该款商品已禁用，请去系统设置里同步商品信息");
            DialogJst.stopLoading();
            return;
        } else if (msg.equals("该款商品不存在或已删除")) {
            DialogJst.stopLoading();
            JhtDialog.showTip(getActivity(), "该款商品不存在或已删除，请去系统设置里同步商品信息");
            return;
        } else {
            //扫码结果按款号没有查到时，再按 sku_id 查一次
            if (!StringUtil.isEmpty(mScanStr)) {
                LoadSkuInfo(mScanStr, "");
                mScanStr = "";
                return;
            }
        }
        DialogJst.stopLoading();
        //如果返回的是特殊标记，那么就不提示错误信息
        if (!msg.equals("GoodSaleReport")) {
            JhtDialog.showError(mFragmentActivity, msg);
        }
    }

    /**
     * Looks a scanned code up as a sku_id via the GetSkus call, sending the selected warehouse
     * when the warehouse switch is on. The first match's color is kept for preselection and its
     * style code goes through onGoodsItemClick; no match gives a toast and a sound.
     */
    public void LoadSkuInfo(String sku_id, String drp_co_id) {
        List<Object> datas = new ArrayList<>();
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("sku_id", sku_id);
        jsonObject.put("drp_co_id", drp_co_id);
        //开启仓库时带上所选仓库 id
        boolean isShowWareHouse = BillingDataManager.getInstance().isWareHouseSwitchOpen();
        if (isShowWareHouse && BillingDataManager.getInstance().getSelectWareHouseEntity() != null)
            jsonObject.put("wms_co_id", BillingDataManager.getInstance()
                    .getSelectWareHouseEntity().id);
        datas.add(jsonObject.toJSONString());
        showProgress();
        NetHelper.post("/jht/webapi/item.aspx#isAllowReturnValue=true", "GetSkus", datas, new RequestCallBack() {
            @Override
            public void onSuccess(Object obj, String order_id) {
                dismissProgress();
                List<SkuCheckModel> dataList = null;
                String repnoseData = (String) obj;
                if (!StringUtil.isEmpty(repnoseData))
                    dataList = JSON.parseArray(repnoseData, SkuCheckModel.class);
                if (dataList != null && dataList.size() > 0) {
                    mSelectedColor = dataList.get(0).color;
                    onGoodsItemClick(dataList.get(0).i_id);
                } else {
                    Toast.makeText(getActivity(), "没查询到相关商品", Toast.LENGTH_SHORT).show();
                    ((com.tortarel.JustErp.lib.logic.BaseActivity) getActivity()).playAir();
                }
            }

            @Override
            public void onFailure(int code, String message) {
                dismissProgress();
                JhtDialog.showError(getActivity(), message);
            }
        });
    }

    @Override
    protected void initListener() {
        // Opens the scanner; its result comes back through onActivityResult with REQUEST_SCAN.
        mScanImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), CaptureActivity.class);
                intent.putExtra("from", "js");
                intent.putExtra("jsFun", "");
                startActivityForResult(intent, REQUEST_SCAN);
                getActivity().overridePendingTransition(R.anim.anim_from_right, R.anim.anim_to_left);
            }
        });

        // Pull to refresh re-downloads goods and, for sale orders outside hot mode, reruns the
        // current query against the refreshed table.
        mRefreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                GoodsDbHelper helper = new GoodsDbHelper();
                helper.downloadSelfGoods((com.tortarel.JustErp.lib.logic.BaseActivity) getActivity(), new RequestCallBack() {
                    @Override
                    public void onSuccess(Object obj, String order_id) {
                        mRefreshLayout.finishRefresh();
                        if (BillingDataManager.getInstance().orderType == OrderType.SALE_ORDER) {
                            if (!mIsShowHotSale)
                                doEditSearch(mSearchEdit.getText().toString());
                        }
                    }

                    @Override
                    public void onFailure(int code, String message) {
                        mRefreshLayout.finishRefresh();
                        JhtDialog.showError(getActivity(), message);
                    }
                });
            }
        });

        // KeyFilter limits what can be typed, and the watcher runs a local search on each change.
        mSearchEdit.setFilters(new InputFilter[]{new KeyFilter(mSearchEdit)});
        mSearchEdit.addTextChangedListener(new FloatTextWatcher(50, 50) {
            @Override
            public void afterTextChanged(Editable s) {
                super.afterTextChanged(s);
                // Only searches when the field has focus, so text set while the field is unfocused
                // does not run a local query.
                if (mSearchEdit.isFocused())
                    doEditSearch(s.toString());
            }
        });

        // Touching the search box returns from the SKU view to the search grid; returning false
        // lets the EditText still handle the touch for cursor and keyboard.
        mSearchEdit.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                int action = motionEvent.getAction();
                switch (action) {
                    case MotionEvent.ACTION_UP:
                        showGoodsLayout();
                        break;
                }
                return false;
            }
        });

        mSearchAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                List<ProductModel> mLists = mSearchAdapter.getData();
                // Guards against taps that do not map to a data row, such as stale positions after
                // the list changed.
                if (mLists == null || mLists.size() <= 0) {
                    return;
                }
                if (position > mLists.size() - 1) {
                    return;
                }
                ProductModel model = mLists.get(position);
                // A tapped style is not a scan, so the goods popup returns to the keyboard on
                // commit.
                mIsFromScan = false;
                onGoodsItemClick(model.i_id);
            }
        });

        mSkusAdapter.setOnItemChildClickListener(listener);
        mSkusAdapter.setChildOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                int action = motionEvent.getAction();
                switch (action) {
                    case MotionEvent.ACTION_UP:
                        // The SKU adapter stores each row's data position as the view tag; the
                        // row's popup opens on finger up, and the event is consumed.
                        int position = (int) view.getTag();
                        showSkusPopu(position);
                        return true;
                }
                return false;
            }
        });

        cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Acts only while the button reads "取消". From the SKU view it goes back to the
                // grid; from the grid it reloads the last style if the warehouse changed, or else
                // shows the SKU list again.
                if (cancelBtn.getText().toString().equals("取消")) {
                    if (mSearchRecycleView.getVisibility() == View.GONE) {
                        mSkusAdapter.getData();
                        showGoodsLayout();
                        mSearchAdapter.notifyDataSetChanged();
                    } else {
                        if (BillingDataManager.getInstance().isChangeWarehouseAction()) {
                            Log.d("refresh_warehouse", "refresh_warehouse");
                            mIsFromScan = false;
                            onGoodsItemClick(mSelect_i_id);
                        } else {
                            Log.d("refresh_warehouse", "only_visible");
                            showSkusLayout();
                        }
                    }
                }
            }
        });

        priceText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Price editing from the header is for sale orders only; suppliers must pass the
                // price password first.
                if (BillingDataManager.getInstance().orderType == OrderType.SALE_ORDER) {
                    if (BillingDataManager.getInstance().type == Type.SUPPLIER) {
                        //价格保护-判断是否需要密码
                        PricePwdCheckHelper.getInstance().checkPwd((BaseActivity) getActivity(), null, new PricePwdCheckHelper.OnCheckPwdSuccessListener() {
                            @Override
                            public void onCheckPwdSuccess() {
                                // The short delay lets the password dialog close before the input
                                // window is shown.
                                priceText.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        showFixAllSkuPriceWindow();
                                    }
                                }, 100);
                            }

                            @Override
                            public void onCheckPwdFail() {
                            }
                        });
                    } else {
                        showFixAllSkuPriceWindow();
                    }
                }
            }
        });

        payBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Pushes the chosen SKUs into the cart and asks the main screen to open billing;
                // the true extra marks a jump with goods.
                mPresenter.addSelectedGoodsToDataShoppingCart((ArrayList<ColorSkusModel>) mSkusAdapter.getData());
                mSkusAdapter.notifyDataSetChanged();
                Intent intent = new Intent();
                intent.setAction(ActionConstant.ACTION_MAIN_JUMP_BILLINGFRAGMENT_WITH_GOODS);
                intent.putExtra(ActionConstant.ACTION_MAIN_JUMP_BILLINGFRAGMENT_WITH_GOODS, true);
                LocalBroadcasts.sendLocalBroadcast(intent);
            }
        });

        goOnChooseGoodsBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Same cart push, but stays on this page: back to an empty, focused search box,
                // and billing is told without the extra.
                mPresenter.addSelectedGoodsToDataShoppingCart((ArrayList<ColorSkusModel>) mSkusAdapter.getData());
                showGoodsLayout();
                mSearchEdit.setText("");
                mSearchEdit.requestFocus();
                ((BaseActivity) getActivity()).showIme(mSearchEdit);
                LocalBroadcasts.sendLocalBroadcast(ActionConstant.ACTION_MAIN_JUMP_BILLINGFRAGMENT_WITH_GOODS);
            }
        });

        mWareHouseGroup.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //修改已有入库单时不允许切换仓库
                if (BillingDataManager.getInstance().orderType == OrderType.PURCHASE_ORDER &&
                        BillingDataManager.getInstance().hasOrder()) {
                    showToast("修改入库单，不支持切换分仓");
                    return;
                }
                showWareHouseDialog();
            }
        });
    }

    //本地按名称或款号模糊分页查询
    public List<ProductModel> getGoods(String str, int index, int offset) {
        try {
            List<ProductModel> lists = DbHelper.getDb().selector(ProductModel.class)
                    .where("name", "like", "%" + str + "%")
                    .or("i_id", "like", "%" + str + "%")
                    .limit(offset)
                    .offset((index - 1) * offset)
                    .findAll();
            return lists;
        } catch (DbException e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        // The change-warehouse flag is cleared on every visibility change, so the cancel button
        // only reloads for a switch made while this page was showing.
        super.setUserVisibleHint(isVisibleToUser);
        Log.d("SearchFragment", "setUserVisibleHint");
        resetChangeWarehouseAction();
        if (isVisibleToUser) {
            showKeyBoard();
            //每次可见时，根据当前权限状态判断是否禁用界面
            refreshRolePermission();
        }
    }

    /**
     * Broadcast path: moves the current SKU list's quantities into the cart and tells the main
     * screen, skipped once the fragment is detached or no SKU data exists.
     */
    public void addDataToCart() {
        if (getActivity() != null) {
            if (mSkusAdapter != null && mSkusAdapter.getData() != null) {
                mPresenter.addSelectedGoodsToDataShoppingCart((ArrayList<ColorSkusModel>) mSkusAdapter.getData());
                mSkusAdapter.notifyDataSetChanged();
                LocalBroadcasts.sendLocalBroadcast(ActionConstant.ACTION_MAIN_JUMP_BILLINGFRAGMENT_WITH_GOODS);
            }
        }
    }

    /**
     * Commit path from the goods popup: also reasserts this page's warehouse in the presenter so
     * the cart lines use it.
     */
    public void addDataToCart(ArrayList<ColorSkusModel> data) {
        if (getActivity() != null) {
            mPresenter.addSelectedGoodsToDataShoppingCart(data);
            if (mSelectWareHouseEntity != null) {
                mPresenter.setSelectWareHouseEntity(mSelectWareHouseEntity);
            }
            mSkusAdapter.notifyDataSetChanged();
            LocalBroadcasts.sendLocalBroadcast(ActionConstant.ACTION_MAIN_JUMP_BILLINGFRAGMENT_WITH_GOODS);
        }
    }

    /**
     * Routes the query. With empty text the hot header is put back if missing; in hot mode paging
     * is turned off and the hot list shown. Otherwise paging restarts at page 1 with the footer as
     * the empty view, and the hot header is removed once text is typed. Empty text with hot mode
     * off lists all goods page by page.
     */
    private void doEditSearch(String text) {
        showGoodsLayout();
        if (text.equals("") && mSearchAdapter.getHeaderLayoutCount() == 0) {
            if (hotHeaderView != null && hotHeaderView.getContext() != null) {
                mSearchAdapter.addHeaderView(hotHeaderView);
            }
        }
        if (text.equals("") && mIsShowHotSale) {
            mSearchAdapter.setEnableLoadMore(false);
            mSearchAdapter.setOnLoadMoreListener(null, mSearchRecycleView);
            mSearchAdapter.setEmptyView(emptyView);//默认为空
            mSearchAdapter.setNewData(null);
            showHotSaleGoods();
        } else {
            mSearchAdapter.setEnableLoadMore(true);
            mSearchAdapter.setOnLoadMoreListener(mLoadMoreListener, mSearchRecycleView);
            emptyView.setVisibility(View.GONE);
            if (mSearchAdapter.getHeaderLayoutCount() > 0 && !text.equals("")) {
                mSearchAdapter.removeHeaderView(hotHeaderView);
            }
            mSearchAdapter.setEmptyView(footerView);
            pageIndex = 1;
            List<ProductModel> lists = getGoods(text, pageIndex, pageSize);
            mSearchAdapter.setNewData(lists);
        }
    }

    /**
     * Loads the next page of the current text and appends it. With 45 matches, pages return 20, 20
     * and 5 rows; the third page is shorter than pageSize, so loadMoreEnd stops further requests.
     */
    BaseQuickAdapter.RequestLoadMoreListener mLoadMoreListener = new BaseQuickAdapter.RequestLoadMoreListener() {
        @Override
        public void onLoadMoreRequested() {
            pageIndex++;
            List<ProductModel> mLists = getGoods(mSearchEdit.getText().toString(), pageIndex, pageSize);
            if (mLists.size() < pageSize) {
                mSearchAdapter.loadMoreEnd();
            } else {
                mSearchAdapter.loadMoreComplete();
            }
            mSearchAdapter.addData(mLists);
        }
    };

    /**
     * Child clicks in a SKU color row: plus and minus step every SKU of the color, price opens a
     * color price window, and the quantity button or the row body opens a quantity keypad.
     */
    BaseQuickAdapter.OnItemChildClickListener listener = new BaseQuickAdapter.OnItemChildClickListener() {
        @Override
        public void onItemChildClick(BaseQuickAdapter adapter, View view, final int position) {
            final ColorSkusModel colorSkusModel = (ColorSkusModel) mSkusAdapter.getData().get(position);
            switch (view.getId()) {
                case R.id.btn_minus:
                case R.id.btn_add:
                    if (view.getId() == R.id.btn_minus) {
                        handleQty(colorSkusModel, -1);
                        ((BaseActivity) getActivity()).playMul();
                    } else if (view.getId() == R.id.btn_add) {
                        handleQty(colorSkusModel, 1);
                        ((BaseActivity) getActivity()).playAdd();
                    }
                    // The adapter counts header rows, so the data position is shifted by the
                    // header count; with one header, data row 0 is adapter row 1.
                    mSkusAdapter.notifyItemChanged(position + mSkusAdapter.getHeaderLayoutCount());
                    break;
                case R.id.btn_price:
                    // For sale orders the price password check runs before the color price window
                    // opens.
                    if (BillingDataManager.getInstance().orderType == OrderType.SALE_ORDER) {
                        PricePwdCheckHelper.getInstance().checkPwd((BaseActivity) getActivity(), null, new PricePwdCheckHelper.OnCheckPwdSuccessListener() {
                            @Override
                            public void onCheckPwdSuccess() {
                                priceText.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        showFixColorPriceWindow(colorSkusModel, position);
                                    }
                                }, 100);
                            }

                            @Override
                            public void onCheckPwdFail() {
                            }
                        });
                    } else {
                        showFixColorPriceWindow(colorSkusModel, position);
                    }
                    break;
                case R.id.btn_qty:
                    showFixColorQtyPopu(colorSkusModel, position);
                    break;
                case R.id.layout_content_color:
                    showFixColorQtyPopu(colorSkusModel, position);
                    break;
            }
        }
    };

    /**
     * Number of hot-sale requests sent for the current date window; getHotSaleGoods stops at 2 and
     * the count is reset when the window rolls over.
     */
    public int hotIndex = 0;

    /**
     * Opens a style's SKUs. A pending order-edit tip blocks it. Only suppliers go further: the
     * current SKU list is first flushed into the cart, a loading dialog starts, and SKUs are
     * requested with the distributor when a DrpModel exists for a sale order, or else with the
     * selected warehouse. The dialog is stopped in refreshSkusList or loadFail.
     */
    private void onGoodsItemClick(final String i_id) {
        //首先看看进入商品细码页面之前，其他的需要拦截的东西
        String tipStr = UpdateOrderUtil.getUpdateOrderQtyTipString();
        if (!StringUtil.isEmpty(tipStr)) {
            JhtDialog.showTip(getActivity(), tipStr);
            return;
        }
        // Stored before the role check so cancel and warehouse reloads reuse this code.
        mSelect_i_id = i_id;
        if (BillingDataManager.getInstance().type == Type.SUPPLIER) {
            mPresenter.addSelectedGoodsToDataShoppingCart((ArrayList<ColorSkusModel>) mSkusAdapter.getData());
            mSkusAdapter.notifyDataSetChanged();
            DialogJst.startLoading(getActivity());
            if (BillingDataManager.getInstance().orderType == OrderType.SALE_ORDER && BillingDataManager.getInstance().getDrpModel() != null) {
                DrpModel model = BillingDataManager.getInstance().getDrpModel();
                if (null == model) {
                    BillingDataManager.getInstance().initSankeDrp(new RequestCallBack<DrpModel>() {
                        @Override
                        public void onSuccess(DrpModel obj, String msg) {
                            getSkus(i_id);
                        }

                        @Override
                        public void onFailure(int code, String message) {
                            DialogJst.stopLoading();
                            JhtDialog.showError(getActivity(), message);
                        }
                    });
                } else {
                    getSkus(i_id);
                }
            } else {
                //按当前选中的仓库查询
                String wms_co_id = (BillingDataManager.getInstance().getSelectWareHouseEntity() == null) ? "" : BillingDataManager.getInstance().getSelectWareHouseEntity().id;
                mPresenter.getSkusByIId(i_id, wms_co_id);
            }
        }
    }

    /**
     * Steps every SKU of a color by num (+1 or -1) and broadcasts the change in the billing total.
     * The change counted per SKU depends on the sign before the update: positive adds num,
     * negative adds -num, zero adds 1. With values 2, -1 and 0 and num -1, the count is -1 + 1 + 1
     * = 1. The count is taken whether or not the rules below apply the change.
     */
    private void handleQty(ColorSkusModel colorSkusModel, int num) {
        ArrayList<SkuCheckModel> mSkus = colorSkusModel.skus;
        int qty = 0;
        for (int i = 0; i < mSkus.size(); i++) {
            SkuCheckModel s = mSkus.get(i);
            if (s.checked_qty > 0) {
                qty += num;
            } else if (s.checked_qty < 0) {
                qty += -num;
            } else if (s.checked_qty == 0) {
                qty += Math.abs(num);
            }
            // Buyers, or orders that are neither sale nor purchase, cannot take a SKU below zero:
            // a decrease applies only to positive values.
            if (BillingDataManager.getInstance().type == Type.BUYER ||
                    !(BillingDataManager.getInstance().orderType == OrderType.SALE_ORDER) && !(BillingDataManager.getInstance().orderType == OrderType.PURCHASE_ORDER)) {
                if (num < 0) {
                    if (s.checked_qty > 0) s.checked_qty += num;
                } else {
                    s.checked_qty += num;
                }
            } else {
                // A supplier with an as_id but no order_id may only decrease, or change a value
                // that is already negative; an increase on a zero or positive value is ignored.
                if (BillingDataManager.getInstance().type == Type.SUPPLIER
                        && !StringUtil.isEmpty(BillingDataManager.getInstance().as_id) && StringUtil.isEmpty(BillingDataManager.getInstance().order_id)) {
                    //有 as_id 且无 order_id 时，只允许减少或修改负数
                    if (num <= 0 || s.checked_qty < 0) {
                        s.checked_qty += num;
                    }
                } else {
                    s.checked_qty += num;
                }
            }

        }
        notifyBillingQty(qty);
    }

    /**
     * Announces a change of qty pieces so the billing page can adjust its total.
     */
    private void notifyBillingQty(int qty) {
        Intent intent = new Intent();
        intent.putExtra("qty", qty);
        intent.setAction(ActionConstant.ACTION_BILLING_UPDATE_QTY);
        LocalBroadcasts.sendLocalBroadcast(intent);
    }

    private String beginDate, endDate;
    /**
     * True shows hot sellers for an empty query; the hot header's radio group switches it.
     */
    public boolean mIsShowHotSale = true;

    @Override
    public void onLazyLoad() {
        Log.d("onNewIntent", "---onLazyLoad");
        showHotSaleGoods();
        refreshWarehouseList(true);
    }

    /**
     * Asks the presenter for goods in the beginDate to endDate window, sorted by sale_qty in
     * descending order and filtered on send_date. At most two requests go out per window; the
     * result comes back in refreshHotsSaleGoods.
     */
    private void getHotSaleGoods() {
        if (hotIndex == 2) return;
        List<Object> list = new ArrayList<>();
        JSONObject queryJO = new JSONObject();
        queryJO.put("begin_date", beginDate);
        queryJO.put("end_date", endDate);
        queryJO.put("time_type", "send_date");
        JSONObject objectOrder = new JSONObject();
        objectOrder.put("field_name", "sale_qty");
        objectOrder.put("sort_type", "desc");
        queryJO.put("orderBys", objectOrder);
        list.add(queryJO.toJSONString());
        mPresenter.getHotSaleGoods(list);
        hotIndex++;
    }

    /**
     * Shows the hot list only while the search box is empty. Buyers and purchase orders get an
     * empty grid without the hot header. Otherwise a cached result is shown, and a missing one is
     * requested for the window from DateUtil.getNextDay offsets -7 to -1.
     */
    public void showHotSaleGoods() {
        if (getActivity() == null) return;
        if (!StringUtil.isEmpty(mSearchEdit.getText().toString())) {
            return;
        }
        if (BillingDataManager.getInstance().type == Type.BUYER ||
                BillingDataManager.getInstance().orderType == OrderType.PURCHASE_ORDER) {
            mSearchAdapter.setNewData(null);
            emptyView.setVisibility(View.GONE);
            if (mSearchAdapter.getHeaderLayoutCount() > 0)
                mSearchAdapter.removeHeaderView(hotHeaderView);
        } else {
            emptyView.setVisibility(View.VISIBLE);
            if (hotProducts == null) {
                beginDate = DateUtil.getNextDay(DateUtil.YMD, -7);
                endDate = DateUtil.getNextDay(DateUtil.YMD, -1);
                getHotSaleGoods();
            } else {
                // When yesterday's date no longer matches endDate, the cache is dropped and the
                // counter reset; the recursive call then takes the null branch and requests the
                // new window once.
                if (!StringUtil.isEmpty(endDate)
                        && !endDate.equals(DateUtil.getNextDay(DateUtil.YMD, -1))) {
                    hotProducts = null;
                    hotIndex = 0;
                    showHotSaleGoods();
                } else {
                    if (hotHeaderView == null) {
                        hotHeaderView = getLayoutInflater().inflate(R.layout.item_hot, null);
                        hotHeaderView.setLayoutParams(new LinearLayout.LayoutParams(
                                ViewGroup.LayoutParams.MATCH_PARENT, com.tortarel.JustErp.lib.utils.ViewUtil.dip2px(getActivity(), 30)));
                        RadioGroup r = hotHeaderView.findViewById(R.id.group);
                        r.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                            @Override
                            public void onCheckedChanged(RadioGroup group, int checkedId) {
                                // Any choice other than the hot button turns hot mode off, and
                                // doEditSearch("") then lists all goods page by page.
                                mIsShowHotSale = checkedId == R.id.btn_hot;
                                doEditSearch("");
                            }
                        });
                    }
                    if (mSearchAdapter.getHeaderLayoutCount() == 0)
                        mSearchAdapter.addHeaderView(hotHeaderView);
                    mSearchAdapter.setNewData(hotProducts);
                }
            }
        }
    }

    @Override
    public void refreshHotsSaleGoods(ArrayList<ProductModel> data) {
        DialogJst.stopLoading();
        hotProducts = data;
        if (hotProducts != null) {
            showHotSaleGoods();
        }
    }

    /**
     * @description:展示仓库
     **/
    @Override
    public void refreshWarehouseList(final boolean isFirstLoad) {
        //在主线程刷新仓库选择控件
        if (null != mFragmentActivity) {
            // Warehouse state is read and the selector updated on the UI thread, since this can be
            // called from a presenter callback. Nothing happens once the fragment has no activity.
            mFragmentActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mWareHouseEntities = WarehouseUtils.getCurrentWarehouselist();
                    if (WarehouseUtils.isShowWareHouse(mWareHouseEntities)) {
                        Log.d("searchfragment", "refreshWarehouse");
                        mWareHouseGroup.setVisibility(View.VISIBLE);
                        // Takes the selection already held in BillingDataManager before choosing a
                        // default.
                        mSelectWareHouseEntity = BillingDataManager.getInstance().getSelectWareHouseEntity();
                        resetWarehouseTxtAndSelect();
                        resetChangeWarehouseAction();
                    } else {
                        //只有一个仓库时直接使用该仓库
                        boolean isWareHouseSwitchOpen = BillingDataManager.getInstance().isWareHouseSwitchOpen();
                        if ((isWareHouseSwitchOpen) && mWareHouseEntities != null && mWareHouseEntities.size() == 1) {
                            setOnlyOneBindWarehouse(mWareHouseEntities.get(0), isFirstLoad);
                        }
                        mWareHouseGroup.setVisibility(View.GONE);
                    }
                }
            });
        }
    }

    /**
     * Used when only one warehouse is bound. On first load it is selected through the presenter;
     * later calls, or calls with no presenter, keep the selection already held in
     * BillingDataManager.
     */
    private void setOnlyOneBindWarehouse(WareHouseEntity warehouseEntity, boolean isFirstLoad) {
        //非首次加载时沿用当前已选中的仓库
        if (!isFirstLoad || null == mPresenter) {
            Log.d("searchfragment", "----------3333333333");
            mSelectWareHouseEntity = BillingDataManager.getInstance().getSelectWareHouseEntity();
            return;
        }
        Log.d("searchfragment", "----------22222222222");
        mPresenter.setSelectWareHouseEntity(warehouseEntity);
        mSelectWareHouseEntity = warehouseEntity;
    }

    /**
     * Sets the warehouse label. Order of choice: current selection, then the bind warehouse, then
     * the first listed warehouse. After a default goes to the presenter, the field is re-read from
     * BillingDataManager so it matches what the shared manager now reports.
     */
    private void resetWarehouseTxtAndSelect() {
        if (mSelectWareHouseEntity != null) {
            Log.d("searchfragment", "1");
            mWareHouseNameText.setText(mSelectWareHouseEntity.name + "");
        } else {
            //未选中时，优先取绑定仓库，否则取列表中第一个
            WareHouseEntity warehouseBySelected = BillingDataManager.getInstance().getBindWareHouse();
            if (warehouseBySelected != null) {
                Log.d("searchfragment", "2");
                mWareHouseNameText.setText(warehouseBySelected.name + "");
                mPresenter.setSelectWareHouseEntity(warehouseBySelected);
                mSelectWareHouseEntity = BillingDataManager.getInstance().getSelectWareHouseEntity();
            } else if (Lists.notEmpty(mWareHouseEntities) && mWareHouseEntities.get(0) != null) {
                Log.d("searchfragment", "3");
                mWareHouseNameText.setText(mWareHouseEntities.get(0).name + "");
                //将其设置成默认选中仓库
                mPresenter.setSelectWareHouseEntity(mWareHouseEntities.get(0));
                mSelectWareHouseEntity = BillingDataManager.getInstance().getSelectWareHouseEntity();
            }
        }
    }

    /**
     * Switches to the search grid and brings up the keyboard; nothing changes when the grid is
     * already visible.
     */
    private void showGoodsLayout() {
        if (mSearchRecycleView.getVisibility() == View.GONE) {
            mSearchRecycleView.setVisibility(View.VISIBLE);
            mSkuRecycleView.setVisibility(View.GONE);
            bottomLayout.setVisibility(View.GONE);
            mSearchEdit.requestFocus();
            ((BaseActivity) getActivity()).showIme(mSearchEdit);
        }
    }

    private void showSkusLayout() {
        // With no SKU data there is nothing to show, so the search grid stays.
        if (mSkusAdapter.getData() == null || mSkusAdapter.getData().size() == 0) return;
        if (mSkuRecycleView.getVisibility() == View.GONE) {
            mSearchRecycleView.setVisibility(View.GONE);
            mSkuRecycleView.setVisibility(View.VISIBLE);
            bottomLayout.setVisibility(View.VISIBLE);
            mSearchEdit.clearFocus();
            Log.d("showSkusLayout", "----refresh");
        }
        // Opening the SKU view ends a pending warehouse-change reload.
        resetChangeWarehouseAction();
    }

    /**
     * Requests a style's SKUs with size lists and last order prices for the current distributor,
     * adding the selected warehouse when the switch is on. It needs a non-null DrpModel; the
     * result arrives in refreshSkusList.
     */
    private void getSkus(String i_id) {
        List<Object> ids = new ArrayList<>();
        JSONObject object = new JSONObject();
        object.put("i_id", i_id);
        object.put("has_size_list", true);
        object.put("has_lastorder_price", true);
        object.put("drp_co_id", BillingDataManager.getInstance().getDrpModel().value);
        //网络请求添加上仓库id
        boolean isShowWareHouse = BillingDataManager.getInstance().isWareHouseSwitchOpen();
        if (isShowWareHouse && mSelectWareHouseEntity != null)
            object.put("wms_co_id", mSelectWareHouseEntity.id);
        ids.add(object.toJSONString());
        if (mPresenter != null)
            mPresenter.requestSkuFavorite(ids);
    }

    /**
     * One SkusPopu is built lazily and reused; it shows all colors starting at the touched row,
     * and the list redraws when it closes so edits made in it appear.
     */
    private void showSkusPopu(int position) {
        if (skusPopu == null) {
            skusPopu = new SkusPopu(getActivity());
            skusPopu.setSearchPage(true);
            skusPopu.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    mSkusAdapter.notifyDataSetChanged();
                }
            });
        }
        skusPopu.setAllData(mSkusAdapter.getData(), position);
        skusPopu.show(Gravity.CENTER);
    }


    /**
     * Set while a GoodsPopu is open and cleared by its dismiss listener; refreshSkusList checks it
     * to avoid a second popup.
     */
    boolean isGoodsPopuShowing = false;

    /**
     * Opens a new goods dialog for a style's SKUs. Commit adds its data to the cart. The pay
     * button needs a non-empty cart and jumps to billing; a scan reopens the scanner; otherwise
     * the search box is cleared and the keyboard shown after 200 ms.
     */
    private void showGoodsPopu(final ArrayList<ColorSkusModel> data) {
        isGoodsPopuShowing = true;
        goodsPopu = new GoodsPopu();
        goodsPopu.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                isGoodsPopuShowing = false;
                goodsPopu = null;
            }
        });
        goodsPopu.setOnCommitClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                addDataToCart((ArrayList<ColorSkusModel>) goodsPopu.getAllData());
                ((BaseActivity) getActivity()).playEnd();
                if (view.getId() == R.id.btn_pay) {
                    // The cart is checked after the add above, so picks from this dialog already
                    // count.
                    if (BillingDataManager.getInstance().allSkuArray.isEmpty()) {
                        showToast("请先选择商品");
                        return;
                    }
                    mSearchEdit.setText("");
                    Intent intent = new Intent();
                    intent.setAction(ActionConstant.ACTION_MAIN_JUMP_BILLINGFRAGMENT_WITH_GOODS);
                    intent.putExtra(ActionConstant.ACTION_MAIN_JUMP_BILLINGFRAGMENT_WITH_GOODS, true);
                    LocalBroadcasts.sendLocalBroadcast(intent);
                } else if (mIsFromScan) {
                    mScanImg.callOnClick();
                } else {
                    mSkuRecycleView.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            mSearchEdit.setText("");
                            showKeyBoard();
                        }
                    }, 200);
                }
                goodsPopu.dismiss();
            }
        });
        Bundle bundle = new Bundle();
        bundle.putSerializable("allData", data);
        bundle.putSerializable("isFromScan", mIsFromScan);
        bundle.putBoolean("isFromSearchPage", true);
        // The preselected color is used once and then cleared, so a later tap on a style does not
        // reuse it.
        if (!StringUtil.isEmpty(mSelectedColor)) {
            bundle.putSerializable("selectedColor", mSelectedColor);
            mSelectedColor = "";
        }
        goodsPopu.setArguments(bundle);
        goodsPopu.show(getChildFragmentManager(), "tag");
    }

    /**
     * Sets one price for every SKU of a color: cost_price on purchase orders, sale_price
     * otherwise. Empty input leaves the prices as they were.
     */
    private void showFixColorPriceWindow(final ColorSkusModel colorSkusModel, final int position) {
        final InputWindow mInputWindow = new InputWindow(mFragmentActivity, null);
        mInputWindow.apply();
        mInputWindow.setPointText("·");
        mInputWindow.init(colorSkusModel.color, "价格");
        mInputWindow.showAtLocation(mFragmentActivity.getWindow().peekDecorView(), Gravity.BOTTOM, 0, 0);
        mInputWindow.setOnCommitListener(new InputWindow.OnCommitListener() {
            @Override
            public void onCommit(String input) {
                if (StringUtil.isEmpty(input)) return;
                for (int i = 0; i < colorSkusModel.skus.size(); i++) {
                    if (BillingDataManager.getInstance().orderType == OrderType.PURCHASE_ORDER) {
                        colorSkusModel.skus.get(i).cost_price = input;
                    } else {
                        colorSkusModel.skus.get(i).sale_price = input;
                    }
                }
                mSkusAdapter.notifyItemChanged(position + mSkusAdapter.getHeaderLayoutCount());
            }
        });
    }

    /**
     * Sets one quantity for every SKU of a color and broadcasts the change in the billing total.
     * For old 3 to new 5 the change is +2; old -2 to new -4 gives 2; old 3 to new -1 gives -2; old
     * -2 to new 3 gives 1; old 0 to new -4 gives 4. A new value of 0 adds nothing.
     */
    private void showFixColorQtyPopu(final ColorSkusModel colorSkusModel, final int position) {
        final InputWindow mInputWindow = new InputWindow(mFragmentActivity, null);
        mInputWindow.apply();
        mInputWindow.setPointText("-");
        mInputWindow.init("数量", "");
        mInputWindow.setTipViewVisible(false);
        mInputWindow.showAtLocation(mFragmentActivity.getWindow().peekDecorView(), Gravity.BOTTOM, 0, 0);
        mInputWindow.setOnCommitListener(new InputWindow.OnCommitListener() {
            @Override
            public void onCommit(String text) {
                if (StringUtil.isEmpty(text)) return;
                int deltaCount = 0;
                for (int i = 0; i < colorSkusModel.skus.size(); i++) {
                    int oldCount = colorSkusModel.skus.get(i).checked_qty;
                    colorSkusModel.skus.get(i).checked_qty = StringUtil.toInt(text);
                    if (oldCount > 0 && colorSkusModel.skus.get(i).checked_qty > 0) { // 原来正的，现在还是正的，差值
                        deltaCount += colorSkusModel.skus.get(i).checked_qty - oldCount;
                    }
                    if (oldCount < 0 && colorSkusModel.skus.get(i).checked_qty < 0) { // 原来负的，现在还是负的，差值
                        deltaCount += oldCount - colorSkusModel.skus.get(i).checked_qty;

                    }
                    if (oldCount > 0 && colorSkusModel.skus.get(i).checked_qty < 0) { //原来正的，现在是负的，用减
                        deltaCount = deltaCount - oldCount - colorSkusModel.skus.get(i).checked_qty;

                    }
                    if (oldCount < 0 && colorSkusModel.skus.get(i).checked_qty > 0) { //原来负的，现在是正的，用加
                        deltaCount = deltaCount + oldCount + colorSkusModel.skus.get(i).checked_qty;
                    }
                    if (oldCount == 0) { //原来是0，按绝对值累加
                        deltaCount += Math.abs(colorSkusModel.skus.get(i).checked_qty);
                    }
                }
                mSkusAdapter.notifyItemChanged(position + mSkusAdapter.getHeaderLayoutCount());
                notifyBillingQty(deltaCount);
            }
        });
    }

    /**
     * Sets one price on every SKU of every color shown, using cost_price on purchase orders and
     * sale_price otherwise, and updates the header price text. The window is built once and
     * reused; its commit listener is attached only when it is first built.
     */
    private void showFixAllSkuPriceWindow() {
        final List<ColorSkusModel> data = mSkusAdapter.getData();
        if (data == null || data.size() <= 0) {
            return;
        }
        if (fixAllPricePopu == null) {
            fixAllPricePopu = new InputWindow(getActivity(), null);
            fixAllPricePopu.apply();
            fixAllPricePopu.setPointText("·");
            fixAllPricePopu.setOnCommitListener(new InputWindow.OnCommitListener() {
                @Override
                public void onCommit(String input) {
                    if (StringUtil.isEmpty(input)) return;
                    setPriceText(input);
                    for (ColorSkusModel csm : data) {
                        for (SkuCheckModel sm : csm.skus) {
                            if (BillingDataManager.getInstance().orderType == OrderType.PURCHASE_ORDER) {
                                sm.cost_price = input;
                            } else {
                                sm.sale_price = input;
                            }
                        }
                    }
                }
            });
        }
        fixAllPricePopu.init("售价", "请输入" + iidText.getText().toString() + "售价");
        fixAllPricePopu.showAtLocation(getActivity().getWindow().peekDecorView(), Gravity.BOTTOM, 0, 0);
    }

    /**
     * Header price display: for suppliers on purchase orders it shows "***" unless cost prices may
     * be shown, otherwise the formatted input; other roles get a blank.
     */
    private void setPriceText(String input) {
        if (BillingDataManager.getInstance().type == Type.SUPPLIER) {
            if (BillingDataManager.getInstance().orderType == OrderType.PURCHASE_ORDER &&
                    !BillingDataManager.getInstance().showCostPrice) {
                priceText.setText("***");
            } else {
                priceText.setText(CurrencyUtil.getCurrencyFormat(input));
            }
        } else {
            priceText.setText("");
        }
    }

    /**
     * Resets the page: empties the SKU list, returns to the grid, clears the query and redraws the
     * hot list. It is skipped once the fragment is detached.
     */
    public void clear() {
        if (getActivity() == null)
            return;
        mSkusAdapter.setNewData(null);
        showGoodsLayout();
        mSearchEdit.setText("");
        doEditSearch("");
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Result code 7 carries the scanned text, which is tried first as a style code; loadFail
        // retries it as a sku_id.
        if (requestCode == REQUEST_SCAN && resultCode == 7) {
            /**
             * 记录扫描值，按款号查不到时再按 sku_id 查询
             * */
            mScanStr = data.getStringExtra("text");
            mIsFromScan = true;
            onGoodsItemClick(mScanStr);
        } else if (requestCode == 11 && resultCode == Activity.RESULT_OK) {
            if (data != null) {
                String _i_id = data.getStringExtra("i_id");
                if (!StringUtil.isEmpty(_i_id)) {
                    /**
                     * 添加商品后，进入商品细码界面，切换为交叉样式
                     * */
                    JustSP.getInstance().addJustSetting("chooseSkuType", "cross");
                    onGoodsItemClick(_i_id);
                }
            }
        }
    }

    /**
     * Reloads the last opened style only while the SKU view is showing, which is when the search
     * grid is hidden.
     */
    private void changeWarehouseIsNeedRefreshSku() {
        //当前处于细码界面时，重新加载选中的款
        Log.d("refresh_warehouse", "changeWarehouseIsNeedRefreshSku111111");
        if (mSearchRecycleView.getVisibility() == View.GONE) {
            Log.d("refresh_warehouse", "changeWarehouseIsNeedRefreshSku222222");
            mIsFromScan = false;
            onGoodsItemClick(mSelect_i_id);
        }
    }

    /**
     * Warehouse picker, blocked by a pending order-edit tip or by a signed order being edited. The
     * current id is passed so the dialog knows the selection; a chosen warehouse with an empty
     * name is ignored.
     */
    private void showWareHouseDialog() {
        String tipStr = UpdateOrderUtil.getUpdateOrderQtyTipString();
        if (!StringUtil.isEmpty(tipStr)) {
            JhtDialog.showTip(getActivity(), tipStr);
            return;
        }

        if (BillingDataManager.getInstance().isUpdatingSignOrder) {
            showToast("客户签收改单，不能切换仓库");
            return;
        }
        final String warehouseId = wareHouseId();
        mWareHouseEntities = WarehouseUtils.getCurrentWarehouselist();
        WarehouseUtils.showWareHouseDialog(warehouseId, mWareHouseEntities, mFragmentActivity, new WarehouseUtils.ISelectWareHouseListener() {
            @Override
            public void selectWarehouse(WareHouseEntity warehouseEntity) {
                if (!TextUtils.isEmpty(warehouseEntity.name)) {
                    mSelectWareHouseEntity = warehouseEntity;
                    mWareHouseNameText.setText(mSelectWareHouseEntity.name);
                    if (mSelectWareHouseEntity != null) {
                        mPresenter.setSelectWareHouseEntity(mSelectWareHouseEntity);
                    }
                    changeWarehouseIsNeedRefreshSku();
                }
            }
        });
    }

    /**
     * An empty string when nothing is selected.
     */
    private String wareHouseId() {
        return mSelectWareHouseEntity != null ? mSelectWareHouseEntity.id : "";
    }

    /**
     * Clears the shared flag that makes the cancel button reload the style for a new warehouse.
     */
    private void resetChangeWarehouseAction() {
        BillingDataManager.getInstance().setIsChangeWarehouseAction(false);
    }


    public void showKeyBoard() {
        if (mSearchEdit != null) {
            mSearchEdit.requestFocus();
            ((BaseActivity) getActivity()).showIme(mSearchEdit);
        }
    }

    @Override
    protected void initData(View rootView, Bundle savedInstanceState) {

    }

    @Override
    public void onResume() {
        super.onResume();
        //每次回到页面时，根据当前权限状态判断是否禁用界面
        refreshRolePermission();
    }

    /**
     * 需同时具有“选款”和“选款-按款搜”权限才显示主界面
     */
    private void refreshRolePermission() {
        boolean isFuncBase = JustSP.getInstance().isShow("@选款");
        boolean currentRoleAvailable = (JustSP.getInstance().isShow("@选款-按款搜"));
        if (currentRoleAvailable && isFuncBase) {
            if (mMainView != null) mMainView.setVisibility(View.VISIBLE);
            if (mNoInforView != null) mNoInforView.setVisibility(View.GONE);
        } else {
            if (mNoInforView != null) mNoInforView.setVisibility(View.VISIBLE);
            if (mMainView != null) mMainView.setVisibility(View.GONE);
        }
    }
}
