/*
 * Bottom-sheet product picker used while building an order: it lists goods from the local database
 * or from a hot-sale list, filters them as the user types, pages more rows on scroll, and opens a
 * SKU dialog for the tapped product. Each text change queries the local database through getGoods.
 * For sale orders the radio group switches between hot-sale mode and all-goods mode. Load-more
 * either pages the database or requests the next page of a server sales report. Tapping an item
 * checks the order and warehouse state, posts an item request and shows either BillingSkusDialog
 * or a prompt to sync goods. The paging counters and mode flags are shared by all listeners, and
 * the order type, warehouse and customer data come from the BillingDataManager singleton.
 */
package com.tortarel.juhuotong.ui.home.popu;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.text.Editable;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSONObject;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.tortarel.JustErp.lib.logic.BaseActivity;
import com.tortarel.JustErp.lib.logic.storage.internet.okhttp.NetHelper;
import com.tortarel.JustErp.lib.logic.storage.internet.okhttp.RequestCallBack;
import com.tortarel.JustErp.lib.logic.storage.sharedpreference.JustSP;
import com.tortarel.JustErp.lib.logic.util.DateUtil;
import com.tortarel.JustErp.lib.logic.util.DialogJst;
import com.tortarel.JustErp.lib.style.view.JhtDialog;
import com.tortarel.JustErp.lib.style.view.KeyboardLayout;
import com.tortarel.JustErp.lib.style.view.numkeyboard.KeyBordView;
import com.tortarel.JustErp.lib.utils.DbHelper;
import com.tortarel.JustErp.lib.utils.FloatTextWatcher;
import com.tortarel.JustErp.lib.utils.StringUtil;
import com.tortarel.juhuotong.R;
import com.tortarel.juhuotong.address.Lists;
import com.tortarel.juhuotong.model.DrpModel;
import com.tortarel.juhuotong.model.OnCommitListener;
import com.tortarel.juhuotong.model.OrderType;
import com.tortarel.juhuotong.model.Type;
import com.tortarel.juhuotong.model.sku.ColorSkusModel;
import com.tortarel.juhuotong.model.sku.ProductModel;
import com.tortarel.juhuotong.ui.BillingDataManager;
import com.tortarel.juhuotong.ui.GoodsDbHelper;
import com.tortarel.juhuotong.ui.goods.activity.GoodsNewActivity;
import com.tortarel.juhuotong.ui.home.adapter.BillingPageAdapter;
import com.tortarel.juhuotong.ui.home.fragment.BillingPageFragment;
import com.tortarel.juhuotong.ui.order.model.bean.OrderDetailModel;
import com.tortarel.juhuotong.util.GoodsSortUtil;
import com.tortarel.juhuotong.warehouse.WarehouseUtils;
import com.tortarel.juhuotong.warehouse.model.WareHouseEntity;

import java.util.ArrayList;
import java.util.List;

import org.xutils.ex.DbException;

/**
 * Bottom sheet that owns the search field, the custom number keyboard and the result list, and
 * hands a chosen product on to BillingSkusDialog.
 */
public class BillingPageDialog extends BottomSheetDialog {

    /**
     * A new instance is created on every showSkusDialog call, so this holds only the most recent
     * one.
     */
    private BillingSkusDialog skusDialog;
    private RecyclerView mSearchRecyclerView;
    private BillingPageAdapter mSearchAdapter;
    private View mChooseGoodsEmptyView, mHotEmptyView;
    private TextView mAddGoodBtn;
    private KeyboardLayout mKeyboardLayout;
    private EditText mSearchEdit;
    private KeyBordView mKeyBordView;
    /**
     * Page number and size for local database paging; pages are 1-based, so page 3 with size 20
     * reads rows from offset 40.
     */
    private int pageSize = 20;
    private int pageIndex = 1;
    private RadioGroup mRadioGroup;
    private Activity activity;
    View parentContent;
    /**
     * Read once in initView from BillingDataManager; getSkus and the pack-activation check use
     * this value, not a fresh lookup.
     */
    private WareHouseEntity mSelectWareHouseEntity;
    /**
     * Starts in hot-sale mode; initListener turns it off for any order type other than a sale
     * order.
     */
    private boolean mIsShowHotSale = true;
    /**
     * Filled with a copy in setHotsSaleGoodsList, and appended to by getHotSaleGoods when a report
     * page arrives while another mode is on screen.
     */
    public List<ProductModel> mHotsSaleGoodsList;
    /**
     * Page of the server hot-sale report; it is raised before each request and lowered again if
     * the request fails.
     */
    private int mHotPageIndex = 1;
    /**
     * Set once a hot-sale page comes back with fewer than 20 rows, after which load-more requests
     * for hot goods stop at once.
     */
    private boolean mIsLoadHotEnd = false;
    BillingKeyBoardHelper mKeyBoardHelper;

    /**
     * The steps must run in this order: setContentView creates the views that initView looks up,
     * and initListener and initDialog use the fields that initView fills.
     */
    public BillingPageDialog(Activity activity) {
        super(activity, R.style.BottomSheetDialogStyle);
        setContentView(R.layout.popu_billing_page);
        initView();
        initListener();
        initDialog();
    }


    /**
     * Finds the views and wires the adapter; the activity is found by unwrapping the dialog
     * context so it can be cast to BaseActivity later.
     */
    protected void initView() {

        mSelectWareHouseEntity = BillingDataManager.getInstance().getSelectWareHouseEntity();
        activity = scanForActivity(getContext());
        mKeyBordView = findViewById(R.id.keyboard_view);
        // The keyboard's point key is relabelled to "-" and number formatting is turned off.
        mKeyBordView.setPointText("-");
        mKeyBordView.setNumberFormat(false);
        mSearchEdit = findViewById(R.id.ed_search);
        mKeyboardLayout = findViewById(R.id.keyboard_layout);
        parentContent =  findViewById(R.id.design_bottom_sheet);
        mRadioGroup = findViewById(R.id.group);
        // The helper receives the keyboard, search field and containers, and both touch listeners
        // call its hideIme.
        mKeyBoardHelper = new BillingKeyBoardHelper(activity,mKeyBordView,mSearchEdit,mKeyboardLayout, parentContent);

        mSearchRecyclerView =  findViewById(R.id.rv_search);
        mSearchRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        mSearchAdapter = new BillingPageAdapter();
        mSearchAdapter.bindToRecyclerView(mSearchRecyclerView);
        // There are two empty views: the add-goods footer, with add and refresh buttons, for
        // search and all-goods mode, and the no-data layout for hot-sale mode. The listeners swap
        // them with setEmptyView.
        mChooseGoodsEmptyView = getLayoutInflater().inflate(R.layout.footer_addgoods, null);
        mHotEmptyView = getLayoutInflater().inflate(R.layout.layout_no_data, null);
        mHotEmptyView.setBackgroundColor(Color.parseColor("#F2F3F6"));
        mSearchAdapter.setEmptyView(mHotEmptyView);
        // The footer stays hidden until the search text is non-empty, so the add button never
        // offers to create a product with a blank code.
        mChooseGoodsEmptyView.setVisibility(View.GONE);
        mAddGoodBtn = mChooseGoodsEmptyView.findViewById(R.id.btn_addgoods);

        mAddGoodBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both permission keys must be shown; if either is missing the user gets a tip and
                // a sound, and no activity is started.
                boolean isAllowed = JustSP.getInstance().isShow("@更多-商品管理-新增商品") && JustSP.getInstance().isShow("@更多-商品管理");
                if (!isAllowed) {
                    JhtDialog.showTip(scanForActivity(getContext()), "您没有新增商品的权限，请联系管理员开通");
                    ((BaseActivity)scanForActivity(getContext())).playTip();
                    return;
                }
                Intent intent = new Intent(scanForActivity(getContext()), GoodsNewActivity.class);
                // The current search text goes to the new-goods screen under i_id_string. The
                // result returns to the hosting activity with REQUEST_ADD_GOODS, not to this
                // dialog.
                intent.putExtra("i_id_string", mSearchEdit.getText().toString());
                scanForActivity(getContext()).startActivityForResult(intent, BillingPageFragment.REQUEST_ADD_GOODS);
            }
        });
        mChooseGoodsEmptyView.findViewById(R.id.btn_refresh_goods).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Refreshes goods without clearing the stored start date, unlike the no-goods
                // prompt, which passes true.
                uploadGoods(false);
            }
        });


    }

    /**
     * Clears the sheet background so the layout's own background shows.
     */
    private void initDialog() {
        parentContent.setBackgroundResource(android.R.color.transparent);
        setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialogInterface) {
                BottomSheetDialog dialog = (BottomSheetDialog)dialogInterface;
                FrameLayout bottomSheet =  dialog.findViewById(R.id.design_bottom_sheet);
                CoordinatorLayout coordinator = (CoordinatorLayout) bottomSheet.getParent();
                BottomSheetBehavior<FrameLayout> behavior = BottomSheetBehavior.from(bottomSheet);
                // The peek height is set in onShow because the sheet's height is known only after
                // layout; peeking at full height makes the sheet open fully instead of partly
                // collapsed.
                behavior.setPeekHeight(bottomSheet.getHeight());
                // Asks for a fresh layout so the new peek height takes effect.
                coordinator.getParent().requestLayout();
            }
        });
    }

    private void initListener() {
        findViewById(R.id.iv_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        // Every change to the search field rebuilds the list from scratch.
        mSearchEdit.addTextChangedListener(new FloatTextWatcher(100, 100) {
            @Override
            public void afterTextChanged(Editable s) {
                super.afterTextChanged(s);
                String content = mSearchEdit.getText().toString();
                // The mode switch is shown only while the search is empty and the order is a sale
                // order, because searching always reads the local database.
                mRadioGroup.setVisibility(StringUtil.isEmpty(content) && BillingDataManager.getInstance().orderType == OrderType.SALE_ORDER ?  View.VISIBLE : View.GONE);
                mChooseGoodsEmptyView.setVisibility(StringUtil.isEmpty(content) ? View.GONE : View.VISIBLE);
                if (!StringUtil.isEmpty(content)) {
                    mSearchAdapter.setEmptyView(mChooseGoodsEmptyView);
                    mAddGoodBtn.setText("新建商品\"" + content + "\"");
                    // A new query resets paging; otherwise a term typed after scrolling would
                    // start at a later offset.
                    pageIndex = 1;
                    List<ProductModel> datas = getGoods(content, pageIndex, pageSize);
                    // A short or null page means nothing more to load. For example, 12 matches
                    // with pageSize 20 gives 12 < 20, so load-more ends at once. Null comes from a
                    // DbException in getGoods.
                    if (datas == null || datas.size() < pageSize) {
                        mSearchAdapter.loadMoreEnd();
                    }
                    mSearchAdapter.setNewData(datas);
                } else {
                    // With the search cleared, hot-sale mode shows the cached hot list again, and
                    // all-goods mode reloads the unfiltered database list.
                    if (mIsShowHotSale) {
                        mSearchAdapter.setEmptyView(mHotEmptyView);
                        showHotData();
                    } else {
                        mSearchAdapter.setEmptyView(mChooseGoodsEmptyView);
                        List<ProductModel> goodModels = getGoods("", pageIndex, pageSize);
                        mSearchAdapter.setNewData(goodModels);
                    }
                }
            }
        });

        mRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // The mode follows the checked button; any id other than btn_hot means all-goods
                // mode.
                mIsShowHotSale = checkedId == R.id.btn_hot;
                if (mIsShowHotSale) {
                    mSearchAdapter.setEmptyView(mHotEmptyView);
                    //展示热销商品
                    showHotData();
                } else {
                    mSearchAdapter.setEmptyView(mChooseGoodsEmptyView);
                    // Switching to all goods restarts paging at the first database page.
                    pageIndex = 1;
                    List<ProductModel> goodModels = getGoods("", pageIndex, pageSize);
                    mSearchAdapter.setNewData(goodModels);
                }
            }
        });
        // Runs after the radio listener is registered, so check(btn_all) fires it and loads the
        // first page of all goods. For non-sale orders the switch is then hidden for good.
        if(BillingDataManager.getInstance().orderType != OrderType.SALE_ORDER){
            mIsShowHotSale = false;
            mRadioGroup.check(R.id.btn_all);
            mRadioGroup.setVisibility(View.GONE);
        }
        // Load-more has three routes: database paging while searching or in all-goods mode, an
        // immediate end in hot mode once the last report page is in, and otherwise a server
        // request for the next hot-sale page.
        mSearchAdapter.setOnLoadMoreListener(new BaseQuickAdapter.RequestLoadMoreListener() {
            @Override
            public void onLoadMoreRequested() {
                String content = mSearchEdit.getText().toString();
                if(!mIsShowHotSale || !StringUtil.isEmpty(content) ){
                    pageIndex++;
                    List<ProductModel> datas = getGoods(content, pageIndex, pageSize);
                    // Rows are appended before the load state is set; a page of exactly pageSize
                    // rows keeps load-more active for one more try.
                    mSearchAdapter.addData(datas);
                    if (datas == null || datas.size() < pageSize) {
                        mSearchAdapter.loadMoreEnd();
                    } else {
                        mSearchAdapter.loadMoreComplete();
                    }
                }else if(mIsLoadHotEnd){
                    mSearchAdapter.loadMoreEnd();
                }else{
                    mHotPageIndex++;
                    getHotSaleGoods();
                }
            }
        }, mSearchRecyclerView);
        mSearchAdapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                List<ProductModel> models = mSearchAdapter.getData();
                // Guards against a stale position after the data was replaced between the touch
                // and the callback.
                if(models==null || position<=-1 || position>=models.size()){ return;}

                ProductModel model = models.get(position);
                onGoodsItemClick(model.i_id);
            }
        });
        /* 点击布局的某处收起键盘 */
        findViewById(R.id.layout_all).setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                // Only ACTION_DOWN hides the keyboard. Returning true consumes every touch on the
                // background so it does not pass through.
                if(motionEvent.getAction() == MotionEvent.ACTION_DOWN){
                    mKeyBoardHelper.hideIme();
                }
                return true;
            }
        });

        // Returns false so the list still scrolls and takes clicks; it only hides the keyboard on
        // any touch.
        mSearchRecyclerView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                mKeyBoardHelper.hideIme();
                return false;
            }
        });

    }

    /**
     * Takes a copy, so later appends from getHotSaleGoods do not touch the caller's list. A null
     * argument leaves the previous list in place.
     */
    public void setHotsSaleGoodsList(List<ProductModel> hotsSaleGoodsList) {
        if (hotsSaleGoodsList != null) {
            mHotsSaleGoodsList = new ArrayList<>();
            mHotsSaleGoodsList.addAll(hotsSaleGoodsList);
            showHotData();
        }
    }
    /**
     * Null checks allow calls before the hot list arrives. A list of fewer than 20 items marks hot
     * paging as finished, so it stops without another server request.
     */
    private void showHotData(){
        if(mSearchAdapter!=null &&  mHotsSaleGoodsList!=null){
            mSearchAdapter.setNewData(mHotsSaleGoodsList);
            if (mHotsSaleGoodsList.size() < 20) {
                mIsLoadHotEnd = true;
                mSearchAdapter.loadMoreEnd();
            }
        }
    }

    /**
     * Matches the text against name or i_id with SQL LIKE, so % or _ typed by the user act as
     * wildcards. The offset is (pageIndex - 1) * pageSize; for example page 2 of 20 gives offset
     * 20, limit 20. On DbException the stack trace is printed and null is returned.
     */
    public List<ProductModel> getGoods(String content, int pageIndex, int pageSize) {
        List<ProductModel> datas = null;
        try {
            datas = DbHelper.getDb().selector(ProductModel.class)
                    .where("name", "like", "%" + content + "%")
                    .or("i_id", "like", "%" + content + "%")
                    .limit(pageSize).offset((pageIndex - 1) * pageSize).findAll();
        } catch (DbException e) {
            e.printStackTrace();
        }
        return datas;
    }

    public void clearSearchText() {
        mSearchEdit.setText("");
    }

    /**
     * A product may not be changed when editing a sent or delivering sale order in a warehouse
     * with pack activation; the user gets a tip and nothing loads.
     */
    public void onGoodsItemClick(final String i_id) {
        if( isUpdatingSaleOrderAndCurWmsIsPackActivated() == true){
            JhtDialog.showTip(activity, "开通精细化库存，修改订单时，不能修改订单商品数量");
            return;
        }

        // Only the supplier type goes on to fetch SKUs. The sale-order branch can reach getSkus
        // through initSankeDrp's success callback, and the other branches call getSkus directly.
        if (BillingDataManager.getInstance().type == Type.SUPPLIER) {
            DialogJst.startLoading(activity);
            if (BillingDataManager.getInstance()  .orderType == OrderType.SALE_ORDER &&BillingDataManager.getInstance().getDrpModel() != null) {

                if (BillingDataManager.getInstance().getDrpModel() == null) {
                    BillingDataManager.getInstance()  .initSankeDrp(new RequestCallBack<DrpModel>() {
                        @Override
                        public void onSuccess(DrpModel o, String msg) {
                            getSkus(i_id);
                        }

                        @Override
                        public void onFailure(int code, String msg) {
                            DialogJst.stopLoading();
                            JhtDialog.showError(activity, msg);
                        }
                    });
                } else {
                    getSkus(i_id);
                }
            } else {
                String warehouseId = "";
                if(BillingDataManager.getInstance().getSelectWareHouseEntity()!=null){
                    warehouseId = BillingDataManager.getInstance().getSelectWareHouseEntity().id;
                }
                getSkus(i_id);

            }
        }
    }


    /**
     * Builds one JSON argument and posts it to the item endpoint: GetItem for purchase orders and
     * GetItemSkus for all others.
     */
    private void getSkus(String iId) {
        List<Object> jsonStrList = new ArrayList<>();
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("i_id", iId);
        // The optional keys depend on the order: a distribution id for sale orders that have a
        // model, a supplier id for purchase orders that have a supplier, and the warehouse id when
        // the warehouse switch is on.
        if (BillingDataManager.getInstance().orderType == OrderType.SALE_ORDER &&BillingDataManager.getInstance().getDrpModel() != null) {
            jsonObject.put("drp_co_id", BillingDataManager.getInstance().getDrpModel().value);
        }
        jsonObject.put("has_size_list", true);
        jsonObject.put("has_lastorder_price", true);
        if (BillingDataManager.getInstance().orderType == OrderType.PURCHASE_ORDER && BillingDataManager.getInstance().getSupplierModel() != null) {
            jsonObject.put("supplier_id", BillingDataManager.getInstance().getSupplierModel().supplier_id);
        }
        if(BillingDataManager.getInstance().isWareHouseSwitchOpen() && mSelectWareHouseEntity !=null ){
            jsonObject.put("wms_co_id",mSelectWareHouseEntity.id);
        }
        jsonStrList.add(jsonObject.toJSONString());
        ((BaseActivity)activity).showProgress();
        NetHelper.getInstance().post("/jht/webapi/item.aspx",BillingDataManager.getInstance().orderType == OrderType.PURCHASE_ORDER ? "GetItem" : "GetItemSkus", jsonStrList, new RequestCallBack<ProductModel>() {
            @Override
            public void onSuccess(final ProductModel productModel, String msg) {
                // The colour/SKU grouping runs on a worker thread; the result goes back through
                // runOnUiThread because dialogs and the progress view must be touched on the main
                // thread.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        // A null product or empty skus yields null, which leads to the no-goods
                        // prompt rather than an empty SKU dialog.
                        final ArrayList<ColorSkusModel> colorSkusModels = (productModel == null || !Lists.notEmpty(productModel.skus)) ? null : GoodsSortUtil.getColorSkusModels(productModel);
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                ((BaseActivity)activity).dismissProgress();
                                if (colorSkusModels != null) {
                                    showSkusDialog(colorSkusModels);
                                } else {
                                    showNoGoodsDialog();
                                }
                            }
                        });
                    }
                }).start();
            }

            @Override
            public void onFailure(int code, String msg) {
                // Two exact server messages get tips that add a hint to sync goods, and any other
                // message is shown as an error. The progress view is dismissed in every case.
                if (msg.equals("该款商品已禁用")) {
                    JhtDialog.showTip(activity, "该款商品已禁用，请去系统设置里同步商品信息");
                } else if (msg.equals("该款商品不存在或已删除")) {
                    JhtDialog.showTip(activity, "该款商品不存在或已删除，请去系统设置里同步商品信息");
                } else {
                    JhtDialog.showError(activity, msg);
                }
                ((BaseActivity)activity).dismissProgress();
            }
        });
    }

    /**
     * Confirming the prompt runs a full resync through uploadGoods(true).
     */
    private void showNoGoodsDialog() {
        JhtDialog dialog = new JhtDialog(activity).setType(JhtDialog.TYPE.CONFIRM);
        dialog.setSureText("同步商品信息");
        dialog.setOnSureClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                uploadGoods(true);
            }
        }).setContent("该款商品不存在或已禁用，请点击同步更新商品信息").show();
    }

    /**
     * With isClear set, the stored goods_begin_date is blanked before the download starts.
     */
    private void uploadGoods(boolean isClear) {
        GoodsDbHelper goodsDbHelper = new GoodsDbHelper();
        DialogJst.startLoading(scanForActivity(getContext()));
        if (isClear) {
            JustSP.getInstance().addJustSetting("goods_begin_date", "");
        }
        goodsDbHelper.downloadSelfGoods((AppCompatActivity) scanForActivity(getContext()), new RequestCallBack() {
            @Override
            public void onSuccess(Object o, String msg) {
                DialogJst.stopLoading();
                String content = mSearchEdit.getText().toString();
                // After a successful download the list is refreshed only for sale orders: the
                // search results when text is present, or the first page of all goods when in
                // all-goods mode. Hot-sale mode is left unchanged.
                boolean isHotSale = BillingDataManager.getInstance()  .orderType == OrderType.SALE_ORDER;
                if (isHotSale) {
                    if (!StringUtil.isEmpty(content)) {
                        List<ProductModel> datas = getGoods(content, pageIndex, pageSize);
                        mSearchAdapter.setNewData(datas);
                    } else {
                        if (!mIsShowHotSale) {
                            pageIndex = 1;
                            List<ProductModel> goodModels = getGoods("", pageIndex, pageSize);
                            mSearchAdapter.setNewData(goodModels);
                        }
                    }
                }
            }

            @Override
            public void onFailure(int code, String msg) {
                DialogJst.stopLoading();
                JhtDialog.showError(scanForActivity(getContext()), msg);
            }
        });
    }

    /**
     * 展示规格dialog
     *
     * @param colorSkusModels
     */
    private void showSkusDialog(ArrayList<ColorSkusModel> colorSkusModels) {
        // The commit text tells the action apart: the checkout label also dismisses this picker,
        // while continue-choosing keeps it open. Both play the end sound.
        skusDialog = new BillingSkusDialog(activity);
        skusDialog.setOnCommitListener(new OnCommitListener() {
            @Override
            public void onCommit(Object object, String text) {
                if (text.equals("立即结算")) {
                    BillingPageDialog.this.dismiss();
                } else if (text.equals("继续选款")) {
                }
                ((BaseActivity)scanForActivity(getContext())).playEnd();
            }
        });
        // The dialog is shown before its models are set.
        skusDialog.show();
        skusDialog.setColorSkusModels(colorSkusModels);

    }

    /**
     * The manager's pack flag is the default; a selected warehouse replaces it with a lookup by
     * that warehouse's id and name. The result is true only when pack is active, the order is a
     * sale order, an order exists, and its status is sent or delivering.
     */
    private boolean isUpdatingSaleOrderAndCurWmsIsPackActivated() {
        boolean isCurWmsPackActivated = BillingDataManager.getInstance().getPackActivated();
        if(mSelectWareHouseEntity !=null){
            isCurWmsPackActivated = WarehouseUtils.findWarehousePackActivated(mSelectWareHouseEntity.id, mSelectWareHouseEntity.name);
        }
        OrderDetailModel orderDetailModel = BillingDataManager.getInstance().getOrderDetailModel();
        // Status is compared ignoring case with "sent" and "Delivering"; a null detail model
        // counts as not sent.
        boolean isSaleOrderSentOrDelivering = (orderDetailModel != null && (orderDetailModel.status.equalsIgnoreCase("sent") || orderDetailModel.status.equalsIgnoreCase("Delivering")));
        return isCurWmsPackActivated && BillingDataManager.getInstance().orderType == OrderType.SALE_ORDER
                && BillingDataManager.getInstance().hasOrder() && isSaleOrderSentOrDelivering;
    }

    /**
     * Walks the ContextWrapper chain through base contexts, which is needed because a themed
     * dialog's context is a wrapper, not the Activity. Returns null if no Activity is found.
     */
    private static Activity scanForActivity(Context context) {
        if (context == null) return null;
        if (context instanceof Activity) {
            return (Activity) context;
        } else if (context instanceof ContextWrapper) {
            return scanForActivity(((ContextWrapper) context).getBaseContext());
        }

        return null;
    }


    /**
     * Asks for one page of 20 rows of the sales report from seven days ago through yesterday, by
     * send date, with the best sellers by quantity first.
     */
    private void getHotSaleGoods() {
        List<Object> jsons = new ArrayList<>();
        JSONObject json = new JSONObject();
        json.put("begin_date", DateUtil.getNextDay(DateUtil.YMD, -7));
        json.put("end_date", DateUtil.getNextDay(DateUtil.YMD, -1));
        json.put("time_type", "send_date");
        json.put("page_index", mHotPageIndex);
        json.put("page_size", 20);
        JSONObject orderBy = new JSONObject();
        orderBy.put("field_name", "sale_qty");
        orderBy.put("sort_type", "desc");
        json.put("orderBys", orderBy);
        jsons.add(json.toJSONString());
        NetHelper.getInstance().post("/jht/webapi/report.aspx#isAllowReturnValue=true", "GetGoodSaleReportPage", jsons, new RequestCallBack<JSONObject>() {
            @Override
            public void onSuccess(JSONObject o, String msg) {
                // A response without a data key changes nothing and leaves the load-more spinner
                // as it is.
                if (o.containsKey("data")) {
                    List<ProductModel> datas = JSONObject.parseArray(o.getString("data"), ProductModel.class);
                    // Rows go to the adapter only if the user is still in hot mode with an empty
                    // search. Exactly 20 rows means more may follow, and any other count ends hot
                    // paging. Otherwise the rows are kept in the cached hot list for next time.
                    if(mIsShowHotSale && StringUtil.isEmpty(mSearchEdit.getText().toString())){
                        if (datas.size() == 20) {
                            mSearchAdapter.loadMoreComplete();
                        } else {
                            mIsLoadHotEnd = true;
                            mSearchAdapter.loadMoreEnd();
                        }
                        mSearchAdapter.addData(datas);
                    }else{
                        mHotsSaleGoodsList.addAll(datas);
                    }
                }
            }

            @Override
            public void onFailure(int code, String msg) {
                // Lowering the page again makes the retry request the same page instead of
                // skipping it.
                mHotPageIndex--;
                mSearchAdapter.loadMoreFail();
            }
        });
    }
}
