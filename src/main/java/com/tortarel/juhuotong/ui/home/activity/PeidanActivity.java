/*
 * Drives the screen where an order's rows are counted by scan or typed quantity, bound to items
 * through BindPurchaserSku, switched to other sizes, and then shipped with EndPickOrder, or, in
 * FAHUO_ALLOCATE_ORDER mode, completed through the allocate calls. getIntentData fills
 * drpSkusModel and mHandleTypeEnum, initView builds the list, and refreshPageDataView applies
 * stored settings, totals, saved counts and button labels; requestBeginPickOrder reruns that
 * refresh with order data from the server. Each row's checked_qty is the quantity to ship and
 * allocated_qty the quantity counted so far. Counts per order are written to the "yanHuoObjectStr"
 * preference after each change and restored on the next visit. Finishing passes through
 * beginPeiFahuo or the allocate branch of onClick, which may ask how to treat rows shipped short
 * before posting.
 */
package com.tortarel.juhuotong.ui.home.activity;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.guanaj.easyswipemenulibrary.EasySwipeMenuLayout;
import com.tortarel.JustErp.lib.logic.MainBaseActivity;
import com.tortarel.JustErp.lib.logic.storage.internet.okhttp.NetHelper;
import com.tortarel.JustErp.lib.logic.storage.internet.okhttp.RequestCallBack;
import com.tortarel.JustErp.lib.logic.storage.sharedpreference.JustSP;
import com.tortarel.JustErp.lib.logic.util.CurrencyUtil;
import com.tortarel.JustErp.lib.logic.util.DialogJst;
import com.tortarel.JustErp.lib.logic.util.ViewUtil;
import com.tortarel.JustErp.lib.style.view.JhtDialog;
import com.tortarel.JustErp.lib.style.view.numkeyboard.InputWindow;
import com.tortarel.JustErp.lib.utils.StringUtil;
import com.tortarel.JustErp.lib.utils.com.ToastUtil;
import com.tortarel.common_base.base.ActionConstant;
import com.tortarel.common_base.base.JHTAPICallback;
import com.tortarel.common_base.base.LocalBroadcasts;
import com.tortarel.common_base.manager.DataControllerManager;
import com.tortarel.jht.basemodule.utils.kotlin.IntEKt;
import com.tortarel.jht.midappfeaturesmodule.ui.CaptureActivity;
import com.tortarel.juhuotong.R;
import com.tortarel.juhuotong.address.Lists;
import com.tortarel.juhuotong.manager.DeliverManager;
import com.tortarel.juhuotong.model.BillType;
import com.tortarel.juhuotong.model.OrderBillingEnum;
import com.tortarel.juhuotong.model.OrderTabEnum;
import com.tortarel.juhuotong.model.PeidanHandleTypeEnum;
import com.tortarel.juhuotong.model.PeidanSortEnum;
import com.tortarel.juhuotong.model.YanhuoTypeEnum;
import com.tortarel.juhuotong.model.sku.ColorSkusModel;
import com.tortarel.juhuotong.model.sku.DrpSkusModel;
import com.tortarel.juhuotong.model.sku.OrderModel;
import com.tortarel.juhuotong.model.sku.ProductModel;
import com.tortarel.juhuotong.model.sku.SkuCheckModel;
import com.tortarel.juhuotong.ui.BillingDataManager;
import com.tortarel.juhuotong.ui.VersionManager;
import com.tortarel.juhuotong.ui.goods.activity.ChooseSkuActivity;
import com.tortarel.juhuotong.ui.home.PricePwdCheckHelper;
import com.tortarel.juhuotong.ui.home.adapter.DistributeOrderInfoAdapter;
import com.tortarel.juhuotong.ui.home.model.SentResultModel;
import com.tortarel.juhuotong.ui.home.model.bean.CreateAllocateModel;
import com.tortarel.juhuotong.ui.home.model.bean.CreateAllocateResponse;
import com.tortarel.juhuotong.ui.home.popu.GoodsPopu;
import com.tortarel.juhuotong.ui.home.weidget.ChangePeihuoQtySelector;
import com.tortarel.juhuotong.ui.order.activity.OrderPayActivity;
import com.tortarel.juhuotong.ui.order.model.bean.DeliverIntentModel;
import com.tortarel.juhuotong.ui.order.model.bean.OrderDetailModel;
import com.tortarel.juhuotong.ui.setting.helper.PrintManager;
import com.tortarel.juhuotong.ui.setting.model.bean.PrintTypeEnum;
import com.tortarel.juhuotong.util.GoodsSortUtil;
import com.tortarel.juhuotong.util.PermissionUtil;
import com.tortarel.juhuotong.warehouse.WarehouseUtils;
import com.tortarel.juhuotong.warehouse.model.WareHouseEntity;
import com.tortarel.juhuotong.warehouse.widget.WareHouseSelector;
import com.yanzhenjie.recyclerview.swipe.SwipeMenuBridge;
import com.yanzhenjie.recyclerview.swipe.SwipeMenuItemClickListener;
import com.yanzhenjie.recyclerview.swipe.SwipeMenuRecyclerView;

import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.annotations.NonNull;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

import timber.log.Timber;

public class PeidanActivity extends MainBaseActivity implements View.OnClickListener {

    public static final String TAG = "PeidanActivity";
    /**
     * Row whose choose-sku or scan action is in progress; bindSku, notifySku and getSameSku read
     * it when the result returns, so it is set before the chooser or scanner starts.
     */
    private SkuCheckModel curPickSku;
    /**
     * Item most recently sent to BindPurchaserSku by bindSku.
     */
    private SkuCheckModel curSearchSku;
    /**
     * Order being worked on. Its skus list holds every row, while the adapter may hold a filtered
     * and regrouped list of the same row objects, so adapter positions and skus indexes can
     * differ.
     */
    DrpSkusModel drpSkusModel;
    private EditText searchEdit;
    private TextView totalQtyText;
    private CheckBox zhuCheckBox;
    private View mSearchLayout;
    /**
     * Preference keys read by initSp; needYanhuoSp and uniqueCodeYanhuoSp are consulted only when
     * no mode is stored under YanhuoSetActivity.YH_TYPE_SP.
     */
    private String showCompletedGoodsSp = "showCompletedGoods";

    private String needYanhuoSp = "needYanhuo";
    private String zhuYanhuoSp = "zhuYanhuo";
    private String uniqueCodeYanhuoSp = "uniqueCodeYanhuo";

    private boolean showCompletedGoods;             //是否显示配完的商品
    private boolean zhuYanhuo;                      //是否主验货
    private Spinner mSortSpinner;
    private SwipeMenuRecyclerView recyclerView;
    private DistributeOrderInfoAdapter mAdapter;
    /**
     * Set when binding leaves two rows with the same sku_id, or from the bulk chooser's result;
     * while mYanhuoTypeEnum is not NONE it triggers the tip about marking duplicate rows by
     * swiping.
     */
    private boolean hasSameSku;
    /**
     * Unique codes already counted for this order. LoadSkuInfo refuses repeats, doCommit sends
     * them as outing_skusns, and addYanHuoQtyToSp saves them under "#唯一码#". initYanhuoObject may
     * replace this list object, so no other reference to it should be kept.
     */
    public ArrayList<String> uniqueCodeArray = new ArrayList<>();
    /**
     * Mode loaded by initSp. NONE hides the search bar and count display, UNICODE counts one piece
     * per unique code (skusn), and FUZHUMA asks GetSkus to resolve packs as well (load_sku_pack).
     */
    private YanhuoTypeEnum mYanhuoTypeEnum = YanhuoTypeEnum.NONE;

    public final static int REQUEST_CODE = 1011;
    private View mWareHouseGroup;
    private View mWarehouseArrow;
    private TextView mWareHouseNameText;
    private TextView mBindView;
    private View mConfirmPeiHuoBtn;
    private WareHouseSelector mWareHouseSelector;
    private View mOnlyPeihuo;
    private View mPrintMenu;
    private ChangePeihuoQtySelector mPeihuoQtySelector;
    public final int REQUEST_LOTS_CHOOSE_SKU = 110;     //以sku匹配
    public final int REQUEST_LOTS_SCAN_SKU = 111;       //以扫码枪匹配
    private boolean fromWebPage = false;
    /**
     * Adapter position of the row being switched; showGoodsPopu, showIsSwitchSku and
     * postSwitchSkus all index mAdapter.getData() with it, so a rebuilt list would make them
     * address a different row.
     */
    private int mSwitchSkuPosition;
    private View mCancelPeiHuoBtn;
    /**
     * Screen mode, defaulted to FAHUO by getIntentData. UPDATE_ORDER is the binding-only mode,
     * FAHUO_ALLOCATE_ORDER completes allocate orders, and finishConfirmPeihuo switches the mode to
     * FAHUO.
     */
    private PeidanHandleTypeEnum mHandleTypeEnum = null;
    private PrintManager mPrintHelper;
    private String mWareHouseName = "";
    private String mWareHouseCoId = "";
    private List<WareHouseEntity> mWareHouseEntities = new ArrayList<>();
    /**
     * Warehouse whose id doCommit sends as wms_co_id. getIntentData creates it even when the
     * intent carries no warehouse, in which case id and name are empty and wms_co_id is left out.
     */
    private WareHouseEntity mSelectWareHouseEntity;
    /**
     * When true, doCommit and the confirm button only show a tip, and the count text and finish
     * buttons are hidden.
     */
    private boolean mIsGongxiaoPlus;

    /**
     * Sum of allocated_qty over every row in drpSkusModel.skus, rebuilt by setYanhuoqQty.
     * doYanHuoSent and the zero-count dialog set it to totalQty so that doCommit's shortfall check
     * passes on the next call.
     */
    private int yanhuoQty = 0;
    private TextView yanhuoQtyText;
    /**
     * True when mOnlyPeihuo started the commit; it keeps doCommit's success path from opening
     * OrderPayActivity and is reset afterwards or on failure.
     */
    private boolean isOnlyFahuoBtn = false;
    /**
     * Starts from the global BillingDataManager flag but initView replaces it with the value for
     * the order's warehouse. When true, doCommit outside UPDATE_ORDER stops with a tip and returns
     * to the order list without a request.
     */
    private boolean mIsPackActivated = BillingDataManager.getInstance().getPackActivated();

    /**
     * Row order used in FAHUO mode, restored from the "sortEnum" preference by initSp and saved
     * again on each spinner selection.
     */
    private PeidanSortEnum mSortEnum = PeidanSortEnum.SORT_BY_BIN;

    private TextView mSortText;
    private GoodsPopu goodsPopu;

    /**
     * Set by a FUZHUMA pack scan just before doSearch, which adds this many pieces and then resets
     * it to 0, so a pack size applies to one lookup only.
     */
    private int sub_pack_qty = 0; //箱包内商品数量

    //修改数量
    private List<SkuCheckModel> changeQtySkuList = new ArrayList<>();
    /**
     * True when some row ships below its baseline, as worked out by isChangeQty; doCommit then
     * adds the "分批发货" label unless mYanhuoTypeEnum is UNICODE.
     */
    private boolean isPartDistribute;
    /**
     * Set on the first typed quantity; from then on the advanced edition only shows a tip when
     * view_menu is tapped.
     */
    private boolean mIsModifyQty;
    /**
     * Saved counts for the current order: keys are sku_id plus an optional remark tag, values the
     * allocated_qty strings, and "#唯一码#" holds the unique-code list.
     */
    JSONObject yanHuoOrderObject;
    /**
     * All saved counts, keyed by order_id, written to the "yanHuoObjectStr" preference after each
     * change.
     */
    JSONObject yanhuoObject;

    /**
     * Order matters: getIntentData fills drpSkusModel and the mode before initView builds the list
     * from them, and refreshPageDataView needs the views and adapter that initView creates.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        barColor = "#ffffff";
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_distribute_order_info);
        getIntentData();
        initView();
        refreshPageDataView();
    }

    /**
     * Creates the print helper once; both the print tap and the long-press printer dialog call
     * this first, so either can run before the other.
     */
    private void initPrintHelperObj() {
        if (mPrintHelper == null) {
            mPrintHelper = new PrintManager(this, PrintTypeEnum.PRINT_ALLOCATEORDER);
        }
    }


    /**
     * Rebuilds all mode-dependent UI; it runs at start and again after requestBeginPickOrder
     * replaces the order. Listeners are registered again on each run, and the setters replace the
     * previous ones. The title starts as "配发货", becomes "配货" when mIsPackActivated is set, and
     * UPDATE_ORDER overrides both with "商品绑定".
     */
    private void refreshPageDataView() {
        initListener();
        initPrintHelperObj();
        String pageTitle = "配发货";
        if (mIsPackActivated) {
            pageTitle = "配货";
        }
        if (mHandleTypeEnum == PeidanHandleTypeEnum.UPDATE_ORDER) {
            pageTitle = "商品绑定";
        }
        initTitleLayout(pageTitle);
        // Outside UPDATE_ORDER, a true result from the version check closes the screen before any
        // data is shown.
        if (mHandleTypeEnum != PeidanHandleTypeEnum.UPDATE_ORDER && VersionManager.gotoVersionDetailActivity(this, "配货验货")) {
            finish();
            return;
        }
        mSortSpinner.setVisibility(mHandleTypeEnum == PeidanHandleTypeEnum.FAHUO ? View.VISIBLE : View.GONE);
        mCancelPeiHuoBtn.setVisibility(mHandleTypeEnum == PeidanHandleTypeEnum.FAHUO ? View.VISIBLE : View.GONE);
        isShowPrintMenu(mHandleTypeEnum != PeidanHandleTypeEnum.UPDATE_ORDER);
        // initSp runs before the saved counts load, because initYanhuoObject redraws rows only
        // when mYanhuoTypeEnum is not NONE.
        initSp();
        // true means some row is still unbound; calucatePriceAndQty has then already hidden the
        // finish button, and initSubmitBtn leaves its label alone.
        boolean needBindLots = calucatePriceAndQty();
        refreshWarehouse();
        initYanhuoObject();
        //解绑的提交按钮不处理
        initSubmitBtn(needBindLots);
        // The restored sort is pushed to the adapter, spinner and label; setSelection can fire the
        // spinner listener, which then saves the same value again.
        if (mHandleTypeEnum == PeidanHandleTypeEnum.FAHUO) {
            mAdapter.setmSortEnum(mSortEnum);
            mSortSpinner.setSelection(mSortEnum.index);
            mSortText.setText(mSortEnum.tag);
        }
    }

    /**
     * Sets the finish button only when every row is bound. take_pay orders show mOnlyPeihuo and
     * the "发货收款" label, dimmed to 0.4 alpha without the collect permission while onClick still
     * refuses the tap. Otherwise mIsPackActivated outside UPDATE_ORDER, FAHUO_ALLOCATE_ORDER and
     * plain shipping each get their own label.
     */
    private void initSubmitBtn(boolean needBindLots) {
        if (drpSkusModel != null) {
            boolean takePay = drpSkusModel.take_pay;
            if (!needBindLots) {
                if (takePay) {
                    mOnlyPeihuo.setVisibility(View.VISIBLE);
                    boolean billClosingEnabled = JustSP.getInstance().isShow("@单据-销售单-收款");
                    findViewById(R.id.btn_distribute_finish).setAlpha(billClosingEnabled ? 1 : 0.4f);
                    setText(R.id.btn_distribute_finish, "发货收款");
                } else {
                    mOnlyPeihuo.setVisibility(View.GONE);
                    if (mHandleTypeEnum != PeidanHandleTypeEnum.UPDATE_ORDER && mIsPackActivated) {
                        setText(R.id.btn_distribute_finish, "完成配货");
                    } else if (mHandleTypeEnum == PeidanHandleTypeEnum.FAHUO_ALLOCATE_ORDER) {
                        setText(R.id.btn_distribute_finish, "调拨完成");
                        // An allocate order whose status no longer contains "待发货" gets no finish
                        // button.
                        if (!drpSkusModel.status.contains("待发货")) {
                            findViewById(R.id.btn_distribute_finish).setVisibility(View.GONE);
                        }
                    } else {
                        setText(R.id.btn_distribute_finish, "确认发货");
                    }
                }
            }
        }
    }

    /**
     * Clears the shared pass-data holder that getIntentData falls back to, so a later launch
     * without the extra cannot pick up this order.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        DataControllerManager.getInstance().clear();
    }

    /**
     * Reads the mode (FAHUO when absent), mIsGongxiaoPlus, the warehouse and the order. With
     * fromWebPage set, the order comes from a JSON string in which "items" is renamed to "skus" so
     * it maps onto DrpSkusModel.skus; o_id is copied to order_id and each checked_qty starts at
     * the row's qty.
     */
    private void getIntentData() {
        DeliverIntentModel intentModel = (DeliverIntentModel) getIntent().getSerializableExtra(TAG);
        // The serializable extra is tried first; otherwise the model is taken from
        // DataControllerManager.
        if (intentModel == null) {
            //传递参数只能是deliverIntentModel
            intentModel = (DeliverIntentModel) DataControllerManager.getInstance().getPassData();
        }
        mHandleTypeEnum = intentModel.handleTypeEnum;
        if (mHandleTypeEnum == null) {
            mHandleTypeEnum = PeidanHandleTypeEnum.FAHUO;
        }
        mIsGongxiaoPlus = intentModel.isGongxiaoPlus;
        if (intentModel.wareHouseEntity != null) {
            mWareHouseCoId = intentModel.wareHouseEntity.id;
            mWareHouseName = intentModel.wareHouseEntity.name;
        }
        // The selected warehouse object exists in every case, with empty id and name when none was
        // passed.
        mSelectWareHouseEntity = new WareHouseEntity();
        mSelectWareHouseEntity.name = mWareHouseName;
        mSelectWareHouseEntity.id = mWareHouseCoId;
        fromWebPage = getIntent().getBooleanExtra("fromWebPage", false);
        if (fromWebPage) {
            String drpModelStr = getIntent().getStringExtra("drpSkusModelStr");
            String jsonStr = drpModelStr.replace("\"items\"", "\"skus\"");
            drpSkusModel = JSON.parseObject(jsonStr, DrpSkusModel.class);
            if(!StringUtil.isEmpty(drpSkusModel.o_id)) {
                drpSkusModel.order_id = drpSkusModel.o_id;
            }
            for (SkuCheckModel c : drpSkusModel.skus) {
                c.checked_qty = StringUtil.toInt(c.qty);
            }
        } else {
            drpSkusModel = intentModel.drpSkusModel;
        }
        // Rows that carry a purchaser_sku_id get an oldUnBindSku snapshot of that purchaser item
        // (id, i_id, picture, properties, price), which notifySku hands on when the row is bound
        // again.
        for (SkuCheckModel c : drpSkusModel.skus) {
            if (!StringUtil.isEmpty(c.purchaser_sku_id)) {
                SkuCheckModel m = new SkuCheckModel();
                m.sku_id = c.purchaser_sku_id;
                m.i_id = c.purchaser_i_id;
                m.pic = c.purchaser_pic;
                m.properties_value = c.purchaser_properties_value;
                m.sale_price = c.purchaser_sale_price;
                c.oldUnBindSku = m;
            }
        }
        WareHouseEntity logWareHouse = intentModel.wareHouseEntity;
        Timber.d((logWareHouse != null ? logWareHouse.id : null) + "分仓name," + (logWareHouse != null ? logWareHouse.name : null) + ",订单号" + drpSkusModel.o_id + ",size:" + drpSkusModel.skus.size() + ",是否是供销+" + intentModel.isGongxiaoPlus + ",from" + String.valueOf(intentModel.handleTypeEnum));
    }

    /**
     * Finds the views, refines mIsPackActivated for the order's warehouse, and sets up the swipe
     * menu and adapter. Quantities are baselined by initCheckSkuQty(true), and the visible list is
     * filled 200 ms later by showOrHideItem.
     */
    private void initView() {
        mSearchLayout = findViewById(R.id.layout_search);
        mIsPackActivated = WarehouseUtils.findWarehousePackActivated(drpSkusModel.wms_co_id, drpSkusModel.wms_co_name);
        yanhuoQtyText = findViewById(R.id.tv_number_yanhuo);
        recyclerView = (SwipeMenuRecyclerView) findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        totalQtyText = findViewById(R.id.tv_number_total);
        searchEdit = findViewById(R.id.ed_search);
        zhuCheckBox = findViewById(R.id.check_zhu);
        mSortSpinner = findViewById(R.id.spinner);
        mSortText = findViewById(R.id.tv_sort);
        mCancelPeiHuoBtn = findViewById(R.id.cancel_peihuo_btn);
        // Swipe actions index mAdapter.getData(), the filtered list, not drpSkusModel.skus. For
        // direction 1, item 0 counts the row in full and item 1 clears its count to "0". For the
        // other direction, item 0 opens ChooseSkuActivity (request 80), item 1 the scanner
        // (request 40), and item 2 the price dialog once PricePwdCheckHelper accepts.
        SwipeMenuItemClickListener mMenuItemClickListener = new SwipeMenuItemClickListener() {
            @Override
            public void onItemClick(SwipeMenuBridge menuBridge) {
                menuBridge.closeMenu(); // 任何操作必须先关闭菜单，否则可能出现Item菜单打开状态错乱。
                int direction = menuBridge.getDirection(); // 左侧还是右侧菜单。
                int adapterPosition = menuBridge.getAdapterPosition(); // RecyclerView的Item的position。
                int menuPosition = menuBridge.getPosition(); // 菜单在RecyclerView的Item中的Position。
                SkuCheckModel skusBean = mAdapter.getData().get(adapterPosition);
                if (direction == 1) {
                    // For checked_qty 3, item 0 sets allocated_qty to "3"; the count is saved and
                    // the total rebuilt before the row is redrawn.
                    skusBean.allocated_qty = menuPosition == 0 ? skusBean.checked_qty + "" : "0";
                    addYanHuoQtyToSp(skusBean);
                    setYanhuoqQty();
                    mAdapter.notifyItemChanged(adapterPosition);
                    if (menuPosition == 0) {
                        // With completed rows hidden, a row now counted in full is removed from
                        // the adapter only; it stays in drpSkusModel.skus.
                        if (!showCompletedGoods && StringUtil.toInt(skusBean.allocated_qty) >= skusBean.checked_qty) {
                            mAdapter.remove(adapterPosition);
                        }
                        playEnd();
                    }
                } else {
                    if (menuPosition == 0) {
                        curPickSku = skusBean;
                        Intent intent = new Intent(PeidanActivity.this, ChooseSkuActivity.class);
                        intent.putExtra("sku", curPickSku);
                        intent.putExtra("iId", curPickSku.i_id);
                        intent.putExtra("drpId", drpSkusModel.drp_co_id);
                        startActivityForResultAni(intent, 80);
                    } else if (menuPosition == 1) {
                        curPickSku = skusBean;
                        Intent intent = new Intent(PeidanActivity.this, CaptureActivity.class);
                        intent.putExtra("from", "js");
                        intent.putExtra("jsFun", "");
                        startActivityForResult(intent, 40);
                    } else if (menuPosition == 2) {
                        PricePwdCheckHelper.getInstance().checkPwd(PeidanActivity.this, null, new PricePwdCheckHelper.OnCheckPwdSuccessListener() {
                            @Override
                            public void onCheckPwdSuccess() {
                                // The price dialog is opened via postDelayed, 100 ms after the
                                // password check succeeds.
                                searchEdit.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        showFixPrice(skusBean);
                                    }
                                }, 100);
                            }

                            @Override
                            public void onCheckPwdFail() {

                            }
                        });
                    }
                }
            }
        };
        recyclerView.setSwipeMenuItemClickListener(mMenuItemClickListener);
        mAdapter = new DistributeOrderInfoAdapter();
        // In UPDATE_ORDER the adapter draws rows in binding form.
        mAdapter.setIsBind(mHandleTypeEnum == PeidanHandleTypeEnum.UPDATE_ORDER);
        mAdapter.bindToRecyclerView(recyclerView);
        // true keeps the checked_qty that came with the order and only records it as initQty and
        // updateQty.
        initCheckSkuQty(true);

        // The first filtered list is posted with a 200 ms delay; initSp in refreshPageDataView
        // also calls showOrHideItem before that runs.
        recyclerView.postDelayed(new Runnable() {
            @Override
            public void run() {
                showOrHideItem();
            }
        }, 200);
        mWareHouseGroup = findViewById(R.id.warehouse_group);
        mWarehouseArrow = findViewById(R.id.warehouse_arrow);
        mWareHouseNameText = findViewById(R.id.warehouse_text);
        mBindView = findViewById(R.id.bind_tipview);
        mBindView.setVisibility(mHandleTypeEnum == PeidanHandleTypeEnum.UPDATE_ORDER ? View.VISIBLE : View.GONE);
        mConfirmPeiHuoBtn = findViewById(R.id.confirm_peihuo_btn);
        mOnlyPeihuo = findViewById(R.id.only_fahuo_btn);
        mPrintMenu = findViewById(R.id.print_menu);
        if (drpSkusModel != null) {
            String remarkStr = drpSkusModel.remark;
            if (!StringUtil.isEmpty(remarkStr)) {
                findViewById(R.id.layout_remark).setVisibility(View.VISIBLE);
                // Remarks longer than 6 characters are cut to their first 6 plus "..."; the full
                // text appears in a tip when layout_remark is tapped.
                remarkStr = "备注：" + (remarkStr.length() > 6 ? remarkStr.substring(0, 6) + "..." : remarkStr);
                setText(R.id.tv_remark, remarkStr);
            }
        }
    }

    /**
     * Records each row's current checked_qty as its baseline initQty and updateQty strings. With
     * useApi false, checked_qty is first reset from the row's qty, as after requestBeginPickOrder
     * loads fresh data. doAllocate, doUpdateAllocateOrder and the zero-count commit later restore
     * checked_qty from initQty.
     */
    private void initCheckSkuQty(boolean useApi) {
        if (drpSkusModel != null && Lists.notEmpty(drpSkusModel.skus)) {
            for (SkuCheckModel m : drpSkusModel.skus) {
                if (!useApi) {
                    m.checked_qty = StringUtil.toInt(m.qty);
                }
                m.initQty = m.checked_qty + "";
                m.updateQty = m.checked_qty + "";
            }
        }
    }

    /**
     * Registers the click, edit and check listeners; in UPDATE_ORDER, bindSuccess later replaces
     * the finish button's handler set here.
     */
    private void initListener() {

        // Position 0 sorts by bin, 1 by stock, and any other by i_id. The choice is saved, the
        // selected text turns blue, the spinner widens to 115 dp for position 1 and 80 dp
        // otherwise, and the list scrolls to the top.
        mSortSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                if (position == 0) {
                    mSortEnum = PeidanSortEnum.SORT_BY_BIN;
                } else if (position == 1) {
                    mSortEnum = PeidanSortEnum.SORT_BY_STOCK;
                } else {
                    mSortEnum = PeidanSortEnum.SORT_BY_IID;
                }
                mAdapter.setmSortEnum(mSortEnum);
                mSortText.setText(mSortEnum.tag);
                mSp.addJustSetting("sortEnum", JSON.toJSONString(mSortEnum));
                // view can be null, hence the check before recolouring.
                TextView selectTv = ((TextView) view);
                if (selectTv != null) {
                    selectTv.setTextColor(Color.parseColor("#036dff"));
                }
                ViewGroup.LayoutParams layoutParams = mSortSpinner.getLayoutParams();
                layoutParams.width = ViewUtil.dp2px(PeidanActivity.this, position == 1 ? 115f : 80f);
                mSortSpinner.setLayoutParams(layoutParams);
                recyclerView.scrollToPosition(0);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        findViewById(R.id.iv_scan).setOnClickListener(this);
        findViewById(R.id.view_menu).setOnClickListener(this);
        findViewById(R.id.cancel_peihuo_btn).setOnClickListener(this);
        findViewById(R.id.btn_distribute_finish).setOnClickListener(this);
        findViewById(R.id.btn_bind_choose_lots).setOnClickListener(this);
        findViewById(R.id.btn_bind_scan_lots).setOnClickListener(this);
        if (drpSkusModel != null && !StringUtil.isEmpty(drpSkusModel.remark)) {
            findViewById(R.id.layout_remark).setOnClickListener(this);
        }
        mAdapter.setOnItemChildClickListener(mItemClickListener);
        zhuCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                zhuYanhuo = isChecked;
                mSp.addJustSettingBoolean(zhuYanhuoSp, zhuYanhuo);
            }
        });
        // Enter from the keyboard or a scanner starts a lookup: UNICODE and FUZHUMA resolve the
        // code through GetSkus first, while other modes match sku_id in the current list directly.
        // Returning false lets the default editor action still run.
        searchEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (isKeyEnterNew(actionId, event)) {
                    //扫码枪商家码验货
                    if (mYanhuoTypeEnum == YanhuoTypeEnum.UNICODE || mYanhuoTypeEnum == YanhuoTypeEnum.FUZHUMA) {
                        LoadSkuInfo(searchEdit.getText().toString(), true);
                    } else {
                        doSearch(searchEdit.getText().toString());
                    }
                }
                return false;
            }
        });
        mConfirmPeiHuoBtn.setOnClickListener(this);
        mWareHouseGroup.setOnClickListener(this);
        mOnlyPeihuo.setOnClickListener(this);
        mPrintMenu.setOnClickListener(this);
        // A long press opens the printer picker; a short press prints.
        mPrintMenu.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                initPrintHelperObj();
                mPrintHelper.showPrintersDialog(-1);
                return true;
            }
        });
    }

    /**
     * Asks how to treat the rows in changeQtySkuList and shows nothing when the list is empty. The
     * right button either creates and completes the allocation (FAHUO_ALLOCATE_ORDER) or ships
     * with isPartDistribute still true, using typed quantities when mYanhuoTypeEnum is NONE and
     * counted ones otherwise. The left button ships without the partial label, and does nothing in
     * FAHUO_ALLOCATE_ORDER.
     */
    private void showChangeQtyeRuleTypeDialog() {
        if (Lists.notEmpty(changeQtySkuList)) {
            mPeihuoQtySelector = new ChangePeihuoQtySelector(this, changeQtySkuList, mHandleTypeEnum);
            mPeihuoQtySelector.showDialog();
            mPeihuoQtySelector.setOnChangeQtyClickListener(new ChangePeihuoQtySelector.OnChangeQtyClickListener() {
                @Override
                public void rightClick() {
                    if (mHandleTypeEnum == PeidanHandleTypeEnum.FAHUO_ALLOCATE_ORDER) {
                        //修改数量并生成调拨单
                        doUpdateAllocateOrder();
                    } else {
                        if (mYanhuoTypeEnum == YanhuoTypeEnum.NONE) {
                            //修改数量并按配发货完成
                            doCommit();
                        } else {
                            //修改数量并按验货数量完成
                            doYanHuoSent(true);
                        }

                    }
                }

                @Override
                public void leftClick() {
                    if (mHandleTypeEnum != PeidanHandleTypeEnum.FAHUO_ALLOCATE_ORDER) {
                        if (mYanhuoTypeEnum == YanhuoTypeEnum.NONE) {
                            //按配发货数量完成
                            modifyQtyNoPartDistribute();
                        } else {
                            //按验货数量完成
                            doYanHuoSent(false);
                        }
                    }
                }
            });
        }
    }

    /**
     * Turns counted quantities into ship quantities: each row's checked_qty becomes its
     * allocated_qty, and rows counted 0 are removed from the order. yanhuoQty is set to totalQty,
     * which still holds the earlier sum, so doCommit's yanhuoQty < totalQty check is false and the
     * request is sent. Example: rows of 5 and 2 counted 3 and 0 leave one row shipping 3.
     */
    private void doYanHuoSent(boolean partDistribute) {
        isPartDistribute = partDistribute;
        yanhuoQty = totalQty;
        //遍历数据将数量置为验货数量，并移除验货数量为0的商品
        List<SkuCheckModel> skuCheckModels = new ArrayList<>();
        for (SkuCheckModel c : drpSkusModel.skus) {
            c.checked_qty = StringUtil.toInt(c.allocated_qty);
            if (c.checked_qty == 0) {
                skuCheckModels.add(c);
            }
        }
        if (skuCheckModels.size() > 0) {
            drpSkusModel.skus.removeAll(skuCheckModels);
        }
        doCommit();
    }

    /**
     * For take_pay orders, a confirm dialog comes before a commit without the partial label; its
     * text says the order's quantities change to the edited ones.
     */
    private void showTakePayModifyQty() {
        new JhtDialog(this)
                .setType(JhtDialog.TYPE.CONFIRM)
                .setContent("取货收款不允许分批发货，点击[发货]后，修改后同步修改订单中的商品数量。")
                .setCancelText("取消")
                .setSureText("发货")
                .setOnSureClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        modifyQtyNoPartDistribute();
                    }
                })
                .hideCloseBtn()
                .show();
    }

    /**
     * Clears the partial flag set by isChangeQty, so the commit carries no "分批发货" label.
     */
    private void modifyQtyNoPartDistribute() {
        isPartDistribute = false;
        doCommit();
    }

    //重置
    private void foreachResetModifySku() {
        // Resets each row's checked_qty to initQty on an io thread and commits on the main thread
        // once the stream completes. onError is empty, so a failure inside map ends without a
        // commit. With no rows it commits at once.
        if (drpSkusModel != null && Lists.notEmpty(drpSkusModel.skus)) {
            Observable.fromIterable(drpSkusModel.skus)
                    .subscribeOn(Schedulers.io())
                    .map(new Function<SkuCheckModel, SkuCheckModel>() {
                        @Override
                        public SkuCheckModel apply(@NonNull SkuCheckModel skuCheckModel) throws Exception {
                            Timber.d("map-apply: ");
                            if (skuCheckModel != null) {
                                skuCheckModel.checked_qty = StringUtil.toInt(skuCheckModel.initQty);
                            }
                            return skuCheckModel;
                        }
                    }).observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Observer<SkuCheckModel>() {
                        @Override
                        public void onSubscribe(@NonNull Disposable d) {

                        }

                        @Override
                        public void onNext(@NonNull SkuCheckModel skuCheckModel) {

                        }

                        @Override
                        public void onError(@NonNull Throwable e) {

                        }

                        @Override
                        public void onComplete() {
                            Timber.d("onComplete: ");
                            doCommit();
                        }
                    });
        } else {
            doCommit();
        }
    }

    /**
     * Entry point for both ship buttons outside FAHUO_ALLOCATE_ORDER; only the advanced edition
     * checks for changed quantities. With changes and nothing counted, UNICODE and FUZHUMA ask for
     * a scan while other non-NONE modes commit, and doCommit then asks about the zero count.
     * Otherwise take_pay orders, or a missing order, get showTakePayModifyQty and the rest get the
     * shortfall choice dialog.
     */
    private void beginPeiFahuo() {
        isPartDistribute = false;
        if (BillingDataManager.getInstance().getAdvancedEdition()) {
            if (!isChangeQty()) {
                doCommit();
            } else {
                if (mYanhuoTypeEnum != YanhuoTypeEnum.NONE && yanhuoQty == 0) {
                    if (mYanhuoTypeEnum == YanhuoTypeEnum.UNICODE || mYanhuoTypeEnum == YanhuoTypeEnum.FUZHUMA) {
                        showToast("请扫描验货");
                    } else {
                        doCommit();
                    }
                } else {
                    if (drpSkusModel == null || drpSkusModel.take_pay) {
                        showTakePayModifyQty();
                    } else {
                        showChangeQtyeRuleTypeDialog();
                    }
                }
            }
        } else {
            doCommit();
        }
    }

    /**
     * Completes the allocate order with order_id as the only argument: a type containing "出" calls
     * ConfirmAllocateOut, any other ConfirmAllocateIn. On failure each checked_qty goes back to
     * initQty, undoing doUpdateAllocateOrder's overwrite so a retry starts from the original
     * quantities.
     */
    private void doAllocate() {
        showProgress();
        List<Object> args = new ArrayList<>();
        args.add(drpSkusModel.order_id);
        NetHelper.post("/jht/webapi/allocate.aspx#isAllowReturnValue=true",
                drpSkusModel.type.contains("出") ? "ConfirmAllocateOut" : "ConfirmAllocateIn",
                args,
                new RequestCallBack() {
                    @Override
                    public void onSuccess(final Object data, final String msg) {
                        showToast("调拨完成");
                        finish();
                        dismissProgress();
                    }

                    @Override
                    public void onFailure(int code, String errorMsg) {
                        JhtDialog.showError(PeidanActivity.this, errorMsg);
                        dismissProgress();
                        for (SkuCheckModel c : drpSkusModel.skus) {
                            c.checked_qty = StringUtil.toInt(c.initQty);
                        }
                    }
                });
    }

    /**
     * Creates an outbound allocation from wms_co_id to link_co_id with the counted quantities,
     * then completes it with doAllocate. Each row's checked_qty is overwritten with allocated_qty
     * and only rows with a nonzero result are sent; e.g. counts of 4 and 0 send one item of 4.
     */
    private void doUpdateAllocateOrder() {
        CreateAllocateModel createAllocateModel = new CreateAllocateModel();
        createAllocateModel.out_co_id = drpSkusModel.wms_co_id;
        createAllocateModel.in_co_id = drpSkusModel.link_co_id;
        createAllocateModel.io_id = drpSkusModel.io_id;
        createAllocateModel.remark = drpSkusModel.remark;
        List<SkuCheckModel> sub = new ArrayList<>();
        for (SkuCheckModel s : drpSkusModel.skus) {
            s.checked_qty = StringUtil.toInt(s.allocated_qty);
            if (s.checked_qty != 0) {
                sub.add(s);
            }
        }
        // Rows become CreateAllocateParm through a JSON round trip, so only fields whose names
        // match are carried over.
        createAllocateModel.items = JSONObject.parseArray(JSON.toJSONString(sub), CreateAllocateModel.CreateAllocateParm.class);
        List<Object> args = new ArrayList<>();
        args.add(JSON.toJSONString(createAllocateModel));
        NetHelper.post("/jht/webapi/allocate.aspx#isAllowReturnValue=true",
                "CreateAllocateOut",
                args,
                new RequestCallBack<CreateAllocateResponse>() {
                    @Override
                    public void onSuccess(final CreateAllocateResponse response, final String msg) {
                        dismissProgress();
                        doAllocate();
                    }

                    @Override
                    public void onFailure(int code, String errorMsg) {
                        JhtDialog.showError(PeidanActivity.this, errorMsg);
                        dismissProgress();
                        for (SkuCheckModel c : drpSkusModel.skus) {
                            c.checked_qty = StringUtil.toInt(c.initQty);
                        }
                    }
                });
    }


    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.btn_distribute_finish) {
            if (mHandleTypeEnum == PeidanHandleTypeEnum.FAHUO_ALLOCATE_ORDER) {
                if (!JustSP.getInstance().isShow("@单据-调拨单-调拨完成")) {
                    showToast("您没有调拨完成的权限，请联系管理员开通");
                    return;
                }
                if (!isChangeQty()) {
                    doAllocate();
                } else {
                    // yanhuoQty holds the sum last computed by setYanhuoqQty; 0 means nothing has
                    // been counted.
                    if (yanhuoQty == 0) {
                        JhtDialog.showError(this, "验货数量不能为0");
                    } else {
                        showChangeQtyeRuleTypeDialog();
                    }
                }
            } else {
                boolean takePay = drpSkusModel.take_pay;
                if (!JustSP.getInstance().isShow("@单据-销售单-收款") && takePay) {
                    ToastUtil.getInstance().showToast("您没有收款的权限，可以联系管理员开通");
                    return;
                }
                isOnlyFahuoBtn = false;
                beginPeiFahuo();
            }
        } else if (id == R.id.view_menu) {
            // After a typed quantity change the advanced edition refuses to open
            // YanhuoSetActivity, whose RESULT_OK resets every count.
            if (BillingDataManager.getInstance().getAdvancedEdition() && mIsModifyQty) {
                JhtDialog.showTip(this, "当前正在分批发货，如需验货发货，返回后再次点击[配发货]");
            } else {
                // Request 30: onActivityResult reloads the settings on return and resets counts on
                // RESULT_OK.
                Intent intent = new Intent(this, YanhuoSetActivity.class);
                intent.putExtra("orderId", drpSkusModel.order_id);
                intent.putExtra("handleType", mHandleTypeEnum);
                startActivityForResult(intent, 30);
            }
        } else if (id == R.id.iv_scan) {
            Intent intent = new Intent(this, CaptureActivity.class);
            intent.putExtra("from", "js");
            intent.putExtra("jsFun", "");
            // Request 10: the scanned text goes into the search bar and is looked up.
            startActivityForResult(intent, 10);
            overridePendingTransition(R.anim.anim_from_right, R.anim.anim_to_left);
        } else if (id == R.id.btn_bind_choose_lots) {
            if (drpSkusModel != null) {
                Intent intent = new Intent(this, ChooseSkuActivity.class);
                intent.putExtra("skus", drpSkusModel.skus);
                intent.putExtra("drpId", drpSkusModel.drp_co_id);
                startActivityForResultAni(intent, REQUEST_LOTS_CHOOSE_SKU);
            }
        } else if (id == R.id.btn_bind_scan_lots) {
            if (drpSkusModel != null) {
                Intent intent = new Intent(this, ScanBindSkuActivity.class);
                intent.putExtra("skus", drpSkusModel.skus);
                intent.putExtra("drpId", drpSkusModel.drp_co_id);
                // The scan-bind screen shares REQUEST_LOTS_CHOOSE_SKU, so both results go through
                // bindLotsSku.
                startActivityForResultAni(intent, REQUEST_LOTS_CHOOSE_SKU);
            }
        } else if (id == R.id.layout_remark) {
            JhtDialog.showTip(this, drpSkusModel.remark);
        } else if (id == R.id.confirm_peihuo_btn) {
            // The checks run in order: version, then the "@单据-销售单-配发货" permission, then
            // mIsGongxiaoPlus, before ConfirmCheckOutTackPay is posted.
            if (VersionManager.gotoVersionDetailActivity(this, "配货验货")) {
                return;
            }
            if (!JustSP.getInstance().isShow("@单据-销售单-配发货")) {
                showToast("您没有配发货的权限，可以联系管理员开通");
                return;
            }
            if (!mIsGongxiaoPlus) {
                if (drpSkusModel != null) {
                    requestConfirmPeihuo(drpSkusModel.order_id);
                }
            } else {
                showToast(getResources().getString(R.string.gongxiao_tip));
            }
        } else if (id == R.id.only_fahuo_btn) {
            isOnlyFahuoBtn = true;
            beginPeiFahuo();
        } else if (id == R.id.warehouse_group) {
            showWareHouseDialog();
        } else if (id == R.id.print_menu) {
            printSkuTask();
        } else if (id == R.id.cancel_peihuo_btn) {
            cancelPickOrder();
        }
    }

    /**
     * Cancels picking by io_id. On success this order's saved counts are dropped, a local
     * broadcast asks order lists to refresh, and the screen closes with RESULT_OK.
     */
    private void cancelPickOrder() {
        if (drpSkusModel == null) {
            showToast("未获取到待出库单，请退出当前界面重试！");
            return;
        }
        showProgress();
        List<Object> args = new ArrayList<>();
        args.add(drpSkusModel.io_id);
        NetHelper.post("/jht/webapi/saleorder.aspx",
                "CancelPickOrder", args, new RequestCallBack<Object>() {
                    @Override
                    public void onSuccess(Object data, String msg) {
                        removeCurYanhuoObject();
                        LocalBroadcasts.sendLocalBroadcast(ActionConstant.ACTION_ORDER_REFRESH);
                        setResult(Activity.RESULT_OK);
                        dismissProgress();
                        showToast("取消配货成功");
                        finish();
                    }

                    @Override
                    public void onFailure(int code, String errorMsg) {
                        dismissProgress();
                        JhtDialog.showError(PeidanActivity.this, errorMsg);
                    }
                });
    }

    /**
     * Posts the order id and the warehouse id from the intent. Only a returned value whose text is
     * "true", in any case, continues to requestBeginPickOrder; any other value shows the message,
     * and a null value ends here.
     */
    private void requestConfirmPeihuo(String orderId) {
        List<Object> args = new ArrayList<>();
        JSONObject object = new JSONObject();
        object.put("o_id", orderId);
        object.put("wms_co_id", mWareHouseCoId);
        args.add(object.toJSONString());
        showProgress();
        NetHelper.post("/jht/webapi/saleorder.aspx#isAllowReturnValue=true",
                "ConfirmCheckOutTackPay",
                args,
                new RequestCallBack() {
                    @Override
                    public void onSuccess(final Object data, final String msg) {
                        dismissProgress();
                        if (data != null) {
                            String jsonData = data.toString();
                            if (jsonData.equalsIgnoreCase("true")) {
                                requestBeginPickOrder();
                            } else {
                                showToast(msg);
                            }
                        }
                    }

                    @Override
                    public void onFailure(int code, String errorMsg) {
                        dismissProgress();
                        showToast(errorMsg);
                    }
                });
    }

    /**
     * Switches the screen into FAHUO mode after picking has started: hides the confirm button and
     * takes the selected warehouse name. If mIsGongxiaoPlus is false, mIsPackActivated gives
     * "完成配货" without mOnlyPeihuo, and otherwise mOnlyPeihuo is shown with "发货收款". If it is true,
     * both finish buttons are hidden.
     */
    private void finishConfirmPeihuo() {
        if (mConfirmPeiHuoBtn != null) {
            mConfirmPeiHuoBtn.setVisibility(View.GONE);
        }
        if (mSelectWareHouseEntity != null && StringUtil.isNotEmpty(mSelectWareHouseEntity.name)) {
            mWareHouseName = mSelectWareHouseEntity.name;
        }
        mHandleTypeEnum = PeidanHandleTypeEnum.FAHUO;
        fromWebPage = false;
        if (!mIsGongxiaoPlus) {
            if (mHandleTypeEnum != PeidanHandleTypeEnum.UPDATE_ORDER && mIsPackActivated) {
                mOnlyPeihuo.setVisibility(View.GONE);
                setText(R.id.btn_distribute_finish, "完成配货");
            } else {
                mOnlyPeihuo.setVisibility(View.VISIBLE);
                setText(R.id.btn_distribute_finish, "发货收款");
            }
        } else {
            mOnlyPeihuo.setVisibility(View.GONE);
            findViewById(R.id.btn_distribute_finish).setVisibility(View.GONE);
        }
        mBindView.setVisibility(mHandleTypeEnum == PeidanHandleTypeEnum.UPDATE_ORDER ? View.VISIBLE : View.GONE);
        mAdapter.setIsBind(mHandleTypeEnum == PeidanHandleTypeEnum.UPDATE_ORDER);
    }

    /**
     * data is either a status word or the order JSON. "ONLY_RETURN" shows a dialog that closes the
     * screen, and "WaitFConfirm" disables the confirm button. Anything else is parsed as the order
     * (items renamed to skus, o_id copied to order_id), its quantities are reset from qty, and the
     * whole page is rebuilt.
     */
    private void requestBeginPickOrder() {
        if (drpSkusModel != null && StringUtil.isNotEmpty(drpSkusModel.order_id)) {
            DeliverManager.beginPickOrder(drpSkusModel.order_id, new JHTAPICallback() {
                @Override
                public void onSuccess(Object data, String msg) {
                    dismissProgress();
                    if (data != null) {
                        String orderStatus = (String) data;
                        if (orderStatus.equalsIgnoreCase("ONLY_RETURN")) {
                            //纯退货订单不需要走开始配货中
                            JhtDialog.showConfirm(PeidanActivity.this, "单据中包含退货商品，退货商品不需要配发货！", new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    finish();
                                }
                            });
                        } else if (orderStatus.equalsIgnoreCase("WaitFConfirm")) {    //待财务确认
                            JhtDialog.showWarmTip(PeidanActivity.this, "订单处于财务审核中，审核通过后，才可进行【配发货】。");
                            mConfirmPeiHuoBtn.setEnabled(false);
                            PermissionUtil.setAlaph(mConfirmPeiHuoBtn, false);
                        } else {
                            // finishConfirmPeihuo runs before the new model is parsed, so the
                            // refreshPageDataView call below sees mode FAHUO.
                            finishConfirmPeihuo();
                            String jsonStr = orderStatus.replace("\"items\"", "\"skus\"");
                            drpSkusModel = JSON.parseObject(jsonStr, DrpSkusModel.class);
                            if(!StringUtil.isEmpty(drpSkusModel.o_id)) {
                                drpSkusModel.order_id = drpSkusModel.o_id;
                            }
                            initCheckSkuQty(false);
                            refreshPageDataView();
                        }
                    }
                }

                @Override
                public void onFailed(int msgCode, String msg) {
                    dismissProgress();
                }
            });
        }
    }

    /**
     * Collects rows shipping below their baseline into a new changeQtySkuList, stores whether any
     * exist in isPartDistribute, and returns it. While mYanhuoTypeEnum is not NONE, initQty is
     * compared with allocated_qty; with NONE, only rows with a typed check_show_modify_qty count.
     * Example: initQty 5 counted 3 is listed, and initQty 5 typed 5 is not.
     */
    private boolean isChangeQty() {
        isPartDistribute = false;
        changeQtySkuList = new ArrayList<>();
        if (drpSkusModel != null && Lists.notEmpty(drpSkusModel.skus)) {
            for (SkuCheckModel m : drpSkusModel.skus) {
                if (mYanhuoTypeEnum != YanhuoTypeEnum.NONE) {
                    if (StringUtil.toInt(m.initQty) > StringUtil.toInt(m.allocated_qty)) {
                        changeQtySkuList.add(m);
                    }
                } else {
                    if (!StringUtil.isEmpty(m.check_show_modify_qty) && StringUtil.toInt(m.initQty) > StringUtil.toInt(m.check_show_modify_qty)) {
                        changeQtySkuList.add(m);
                    }
                }
            }
        }
        if (changeQtySkuList.size() > 0) {
            isPartDistribute = true;
        }
        return isPartDistribute;
    }

    //------------------------------初始Item点击事件------------------------------------------------
    BaseQuickAdapter.OnItemChildClickListener mItemClickListener = new BaseQuickAdapter.OnItemChildClickListener() {

        // position indexes mAdapter.getData(), the filtered and regrouped list. btn_mark_bind
        // counts the row in full, capped at stock in FAHUO_ALLOCATE_ORDER, and btn_mark_unbind
        // clears it. The choose and scan buttons start binding (requests 80 and 40),
        // btn_swtich_sku starts a sku switch, btn_pick counts or edits the quantity, and the
        // delete buttons remove the line on the server.
        @Override
        public void onItemChildClick(BaseQuickAdapter adapter, View view, final int position) {
            final SkuCheckModel skusBean = mAdapter.getData().get(position);
            if (view.getId() == R.id.btn_mark_bind) {
                int qty = skusBean.checked_qty;
                if (mHandleTypeEnum == PeidanHandleTypeEnum.FAHUO_ALLOCATE_ORDER) {
                    //调拨库存检查
                    if (StringUtil.toInt(skusBean.stock) <= 0) {
                        showToast("没有库存");
                        return;
                    }
                    // Example: stock 2 with checked_qty 5 counts 2.
                    if (StringUtil.toInt(skusBean.stock) < skusBean.checked_qty) {
                        qty = StringUtil.toInt(skusBean.stock);
                    }
                }
                modifyAllocatedQty(skusBean.oi_id, qty + "", position);
            } else if (view.getId() == R.id.btn_mark_unbind) {
                modifyAllocatedQty(skusBean.oi_id, "0", position);
            } else if (view.getId() == R.id.btn_choose_sku_right) {
                curPickSku = skusBean;
                Intent intent = new Intent(PeidanActivity.this, ChooseSkuActivity.class);
                intent.putExtra("sku", curPickSku);
                intent.putExtra("iId", curPickSku.i_id);
                intent.putExtra("drpId", drpSkusModel.drp_co_id);
                startActivityForResultAni(intent, 80);
            } else if (view.getId() == R.id.btn_scan_sku_right) {
                curPickSku = skusBean;
                Intent intent = new Intent(PeidanActivity.this, CaptureActivity.class);
                intent.putExtra("from", "js");
                intent.putExtra("jsFun", "");
                startActivityForResult(intent, 40);
            } else if (view.getId() == R.id.btn_price) {
                PricePwdCheckHelper.getInstance().checkPwd(PeidanActivity.this, null, new PricePwdCheckHelper.OnCheckPwdSuccessListener() {
                    @Override
                    public void onCheckPwdSuccess() {
                        searchEdit.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                showFixPrice(skusBean);
                            }
                        }, 100);
                    }

                    @Override
                    public void onCheckPwdFail() {

                    }
                });
            } else if (view.getId() == R.id.btn_bind_choose) {
                curPickSku = skusBean;
                Intent intent = new Intent(PeidanActivity.this, ChooseSkuActivity.class);
                intent.putExtra("sku", curPickSku);
                intent.putExtra("iId", curPickSku.i_id);
                intent.putExtra("drpId", drpSkusModel.drp_co_id);
                startActivityForResultAni(intent, 80);
            } else if (view.getId() == R.id.btn_bind_scan) {
                curPickSku = skusBean;
                Intent intent = new Intent(PeidanActivity.this, CaptureActivity.class);
                intent.putExtra("from", "js");
                intent.putExtra("jsFun", "");
                startActivityForResult(intent, 40);
            } else if (view.getId() == R.id.btn_swtich_sku) {
                mSwitchSkuPosition = position;
                if (mAdapter.getData().get(mSwitchSkuPosition).checked_qty == 0) {
                    showToast("当前数量为0");
                } else {
                    getSkuByIId(skusBean.i_id, drpSkusModel.drp_co_id, drpSkusModel.wms_co_id);
                }
            } else if (view.getId() == R.id.btn_pick) {
                if (!StringUtil.isEmpty(skusBean.combine_sku_id)) {
                    showToast("组合装商品不能进行此操作");
                    return;
                }
                if (mHandleTypeEnum == PeidanHandleTypeEnum.FAHUO_ALLOCATE_ORDER && StringUtil.toInt(skusBean.stock) <= 0) {
                    showToast("库存不足");
                    return;
                }
                // The branch follows the button's current label. "验货" opens the count dialog,
                // except when the mode is NONE or UNICODE, which must be scanned. Any other label
                // edits the quantity to ship, which is refused when mYanhuoTypeEnum is not NONE or
                // mIsPackActivated is set.
                if (((TextView) view).getText().toString().equals("验货")) {  //变更为验货
                    if (mYanhuoTypeEnum == YanhuoTypeEnum.NONE) {
                        showToast("请先开启验货功能");
                    } else if (mYanhuoTypeEnum == YanhuoTypeEnum.UNICODE) {
                        showToast("请扫描进行唯一码验货");
                    } else {
                        setYanQty(skusBean, position);
                    }
                } else {
                    if (mYanhuoTypeEnum != YanhuoTypeEnum.NONE) {
                        showToast("开启验货功能，不能修改数量");
                    } else if (mIsPackActivated) {
                        showToast("开通精细化，不能修改数量");
                    } else {
                        InputWindow inputWindow = new InputWindow(PeidanActivity.this, null);
                        inputWindow.apply();
                        inputWindow.setPointText("");
                        inputWindow.init("数量", "请输入需配货数量");
                        inputWindow.setTipViewVisible(false);
                        inputWindow.showAtLocation(getWindow().peekDecorView(), Gravity.BOTTOM, 0, 0);
                        inputWindow.setOnCommitListener(new InputWindow.OnCommitListener() {
                            @Override
                            public void onCommit(String val) {
                                if (!StringUtil.isEmpty(val)) {
                                    // The first edit sets mIsModifyQty and, in the advanced
                                    // edition, dims view_menu; tapping it then only shows a tip.
                                    if (!mIsModifyQty) {
                                        mIsModifyQty = true;
                                        if (BillingDataManager.getInstance().getAdvancedEdition()) {
                                            PermissionUtil.setAlaph(findViewById(R.id.view_menu), false);
                                        }
                                    }
                                    modifyCheckQty(skusBean.oi_id, val, position, skusBean);
                                }
                            }
                        });
                    }
                }
            } else if (view.getId() == R.id.btn_delete_goods || view.getId() == R.id.delete_sku_right) {
                if(drpSkusModel != null && skusBean != null) {
                    deleteSkuDialog(skusBean, drpSkusModel.order_id, position);
                }
            }
        }
    };

    /**
     * Applies a typed ship quantity; check_show_modify_qty is what isChangeQty compares with
     * initQty when mYanhuoTypeEnum is NONE. The row stays listed if completed rows are shown, if
     * it is still short of its count, or if it was set to 0; otherwise it is removed from the
     * adapter. Example: typing 2 on a row counted 2, with completed rows hidden, removes the row.
     */
    private void modifyCheckQty(String oiId, String checked_qty, int position, SkuCheckModel skuCheckModel) {

        playEnd();
        skuCheckModel.checked_qty = StringUtil.toInt(checked_qty);
        skuCheckModel.updateQty = checked_qty;
        skuCheckModel.check_show_modify_qty = checked_qty;
        calucatePriceAndQty();
        if (showCompletedGoods || StringUtil.toInt(skuCheckModel.allocated_qty) < skuCheckModel.checked_qty || skuCheckModel.checked_qty == 0) {
            mAdapter.notifyItemChanged(position);
        } else {
            mAdapter.remove(position);
        }
    }

    /**
     * Sum of checked_qty over all rows, rebuilt by calucatePriceAndQty; doCommit compares
     * yanhuoQty with it.
     */
    private int totalQty;
    /**
     * Sum of sale_price times checked_qty, kept as a string by the CurrencyUtil helpers.
     */
    private String totalAmount = "0";

    /**
     * Text and flag read by the supplier-order dialogs below; an empty string means that check
     * shows no warning.
     */
    private String unPickSKuStr = "";
    private String lessPriceSkuStr = "";
    private boolean hasFixPrice = false;

    //获取全部颜色
    private List<SkuCheckModel> getSameColorSkus(SkuCheckModel skusBean) {

        // Returns the listed rows with the same i_id and color as skusBean, including skusBean
        // itself when it is listed. BillingDataManager.setSkuColorAndSize fills color on each row
        // first, and rows with a null i_id or color never match.
        final List<SkuCheckModel> sameColorSkus = new ArrayList<>();
        BillingDataManager.getInstance().setSkuColorAndSize(skusBean);
        List<SkuCheckModel> allSkuDatas = mAdapter.getData();
        if (allSkuDatas != null) {
            for (SkuCheckModel skuCheckModel : allSkuDatas) {
                BillingDataManager.getInstance().setSkuColorAndSize(skuCheckModel);
                if (skuCheckModel.i_id != null && skuCheckModel.color != null) { //判断颜色用
                    if (skusBean.i_id != null && skusBean.color != null && skuCheckModel.i_id.equals(skusBean.i_id) && skuCheckModel.color.equals(skusBean.color)) {
                        sameColorSkus.add(skuCheckModel);
                    }
                }
            }
        }
        return sameColorSkus;
    }

    //修改
    private void modifyAllocatedQty(String oiId, String allocated_qty, int position) {
        // Sets a count and keeps the total and saved counts in step. Position -1 is the reset
        // signal: every row's count goes to "0", the full list is shown, and this order's saved
        // counts and unique codes are dropped. Otherwise isWholeHandBilling applies the count to
        // every same-colour row; else it applies to the one row, and with completed rows hidden
        // the list is rebuilt so a finished row drops out.
        if (position > -1) {
            SkuCheckModel skusBean = mAdapter.getData().get(position);
            // Every same-colour row gets the same value; e.g. 3 on a red S row also sets the red M
            // row to 3.
            if (BillingDataManager.getInstance().isWholeHandBilling) {
                List<SkuCheckModel> sameColorSkus = getSameColorSkus(skusBean);
                for (SkuCheckModel skuCheckModel : sameColorSkus) {  //遍历同款同色的商品
                    skuCheckModel.allocated_qty = allocated_qty;
                    addYanHuoQtyToSp(skuCheckModel);
                }
                mAdapter.notifyDataSetChanged();
            } else {
                skusBean.allocated_qty = allocated_qty;
                if (!showCompletedGoods) {
                    showOrHideItem();
                } else {
                    mAdapter.notifyItemChanged(position);
                }
                addYanHuoQtyToSp(skusBean);
            }
            playEnd();
        } else {
            for (SkuCheckModel m : drpSkusModel.skus) {
                m.allocated_qty = "0";
            }
            mAdapter.setNewData(drpSkusModel.skus);
            removeCurYanhuoObject();
            uniqueCodeArray.clear();
        }
        // The total is rebuilt from all rows in both branches.
        setYanhuoqQty();
    }


    // 设置价格
    private void showFixPrice(final SkuCheckModel skusBean) {
        // Edits the row's sale_price and refreshes the totals; an empty entry leaves the price
        // unchanged. The row is found in the current list by indexOf before redrawing.
        JhtDialog.showInput(PeidanActivity.this, null, JhtDialog.INPUT_TYPE.FLOAT, "价格", "请输入商品价格", new JhtDialog.OnInputCommitListener() {
            @Override
            public void onInputCommit(String sale_price) {
                if (!StringUtil.isEmpty(sale_price)) {
                    skusBean.sale_price = sale_price;
                    mAdapter.notifyItemChanged(mAdapter.getData().indexOf(skusBean));
                    calucatePriceAndQty();
                }
            }
        });
    }

    //查询商品
    private boolean doSearch(String sku_id) {
        // Finds the first listed row whose sku_id equals the code, ignoring case, and counts it. A
        // pending sub_pack_qty adds that many pieces; with zhuCheckBox ticked or in UNICODE mode
        // each scan adds one piece; otherwise a dialog asks how many. Returns whether a row
        // matched, which LoadSkuInfo uses to drop unmatched unique codes. Only mAdapter's list is
        // searched, so hidden completed rows are not found.
        boolean hasSearch = false;
        List<SkuCheckModel> allData = mAdapter.getData();
        for (SkuCheckModel skusBean : allData) {  //遍历skuId
            if (sku_id.equalsIgnoreCase(skusBean.sku_id)) {

                if (!StringUtil.isEmpty(skusBean.combine_sku_id)) {
                    showToast("组合装商品不能进行此操作");
                    break;
                }
                int allocatedQty = StringUtil.toInt(skusBean.allocated_qty);
                int checkedQty = skusBean.checked_qty;
                // A pack scan adds the pack size, capped by setPackYanhuoQty.
                if (sub_pack_qty > 0) {
                    setPackYanhuoQty(skusBean, allData.indexOf(skusBean));
                } else if ((zhuCheckBox.isChecked() || mYanhuoTypeEnum == YanhuoTypeEnum.UNICODE) && sub_pack_qty == 0) {
                    searchEdit.setText("");
                    int needYanhuoQty = checkedQty;
                    boolean isNotEnoughStock = false;
                    // Example: checked_qty 5, stock 2 and 2 counted gives 2 + 1 > 2, so the scan
                    // is refused with "库存不足". With enough stock, the count stops at checked_qty
                    // the same way.
                    if (mHandleTypeEnum == PeidanHandleTypeEnum.FAHUO_ALLOCATE_ORDER && checkedQty > StringUtil.toInt(skusBean.stock)) {
                        //调拨库存检查
                        needYanhuoQty = StringUtil.toInt(skusBean.stock);
                        isNotEnoughStock = true;
                    }
                    if (allocatedQty + 1 > needYanhuoQty) {
                        showToast(isNotEnoughStock ? "库存不足" : "当前商品已配完，无需再扫描");
                    } else {
                        modifyAllocatedQty(skusBean.oi_id, "" + (allocatedQty + 1), allData.indexOf(skusBean));
                    }
                    // Focus returns to the search box after 100 ms, ready for the next scan.
                    searchEdit.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            searchEdit.requestFocus();
                        }
                    }, 100);
                } else {
                    setYanQty(skusBean, allData.indexOf(skusBean));
                }
                hasSearch = true;
                break;
            }

        }
        // The pack size is cleared whatever the outcome, so it never carries into the next scan.
        sub_pack_qty = 0;
        if (!hasSearch) {
            showToast("没有相关商品");
            searchEdit.setText("");
            searchEdit.postDelayed(new Runnable() {
                @Override
                public void run() {
                    searchEdit.requestFocus();
                }
            }, 100);
        }
        return hasSearch;
    }

    /**
     * Adds a pack's pieces, capped at what the row still lacks. Example: checked 10 with 4 counted
     * leaves 6; a pack of 4 makes 8, while a pack of 6 or more makes 10 and shows a tip that the
     * maximum was used.
     */
    private void setPackYanhuoQty(SkuCheckModel skusBean, int position) {
        int qty = StringUtil.toInt(skusBean.allocated_qty);
        int maxQty = skusBean.checked_qty - qty;
        if (maxQty > sub_pack_qty) {
            modifyAllocatedQty(skusBean.oi_id, "" + (qty + sub_pack_qty), position);
        } else {
            modifyAllocatedQty(skusBean.oi_id, "" + (qty + maxQty), position);
            String warnStr = "当前商品最大验货数量" + maxQty + ",当前箱包里商品数量" + sub_pack_qty + ",以最大验货数量为准";
            JhtDialog.showWarmTip(this, warnStr);
        }
    }

    /**
     * Asks how many more pieces to count and adds the entry to the row's count at the time the
     * dialog opened. The limit is what remains: checked_qty minus counted, or in
     * FAHUO_ALLOCATE_ORDER the lower of checked_qty and stock (floored at 0) minus counted.
     * Example: checked 5, stock 3 and 1 counted gives a limit of 2.
     */
    private void setYanQty(final SkuCheckModel skusBean, int position) {
        int allocatedQty = StringUtil.toInt(skusBean.allocated_qty);
        // 当前配货数
        int n = skusBean.checked_qty - allocatedQty;
        if (mHandleTypeEnum == PeidanHandleTypeEnum.FAHUO_ALLOCATE_ORDER) {
            int needYanhuoQty = skusBean.checked_qty > StringUtil.toInt(skusBean.stock) ? (StringUtil.toInt(skusBean.stock) > 0 ? StringUtil.toInt(skusBean.stock) : 0) : skusBean.checked_qty;
            n = needYanhuoQty - allocatedQty;
        }
        final int finalN = n;
        JhtDialog jhtDialog = new JhtDialog(PeidanActivity.this)
                .setType(JhtDialog.TYPE.INPUT)
                .setOnSureClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        EditText editText = (EditText) v.getTag();
                        String text = editText.getText().toString();
                        hideInputSoft(editText);
                        if (!StringUtil.isEmpty(text)) {
                            searchEdit.setText("");
                            modifyAllocatedQty(skusBean.oi_id, (allocatedQty + StringUtil.toInt(text)) + "", position);
                        }
                        searchEdit.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                searchEdit.requestFocus();
                            }
                        }, 100);
                    }
                })
                .setTitle("数量").setHint("请输入验货数量(最大数量" + finalN + ")");
        //指定输入可以输入的最大值
        jhtDialog.getInputEdit().setFilters(new InputFilter[]{new InputFilter() {
            @Override
            public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
                // An edit that inserts more than one character at once, such as a paste, is
                // dropped, so input arrives digit by digit.
                if (end > 1) {
                    return "";
                }
                // The text the field would hold is built by splicing the insert into dest; e.g.
                // with limit 12, dest "1" and "3" typed gives "13", which is refused.
                StringBuilder str = new StringBuilder(dest.toString());
                str.replace(dstart, dend, source.subSequence(start, end).toString());
                // Checks the text as it would read after the edit. Returning "" drops the
                // keystroke, and returning null keeps it.
                if (StringUtil.toInt(str.toString()) > finalN) {
                    showToast("填写数量超过验货数量");
                    return "";
                }
                return null;
            }
        }});

        jhtDialog.showIme(JhtDialog.INPUT_TYPE.TEXT);
    }

    /**
     * When the search bar is shown it takes focus, ready for scanner input.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (mSearchLayout.getVisibility() == View.VISIBLE) {
            searchEdit.requestFocus();
        }
    }

    /**
     * Routes results by code. Request 30 returns from YanhuoSetActivity. Result code 0x07 carries
     * a scanned code in "text": request 40 binds it to curPickSku, and any other request searches
     * or looks it up. Request 80 carries one chosen item to bind, and REQUEST_LOTS_CHOOSE_SKU a
     * bulk binding.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 30) {
            // The settings are reloaded for every result code.
            initSp();
            if (resultCode == Activity.RESULT_OK) {
                if (drpSkusModel != null && drpSkusModel.skus != null) {
                    if (mYanhuoTypeEnum != YanhuoTypeEnum.NONE) {
                        // When mYanhuoTypeEnum is not NONE, the -1 position also clears the saved
                        // counts and unique codes; with NONE only the counts are zeroed.
                        modifyAllocatedQty("", "", -1);
                    } else {
                        for (SkuCheckModel m : drpSkusModel.skus) {
                            m.allocated_qty = "0";
                        }
                        mAdapter.setNewData(drpSkusModel.skus);
                        showToastNoSound("重置成功");
                        playEnd();
                    }
                }
            } else if (resultCode == -2) {
                // -2 closes this screen as well.
                finish();
                return;
            }
            if (mYanhuoTypeEnum != YanhuoTypeEnum.NONE && hasSameSku) {
                JhtDialog.showTip(PeidanActivity.this, "配货单中存在相同商品，重复商品如需验货功能，请右滑【标记已配】");
            }
        }
        //相机返回
        else if (resultCode == 0x07) {
            String code = data.getStringExtra("text");
            if (requestCode == 40) {
                LoadSkuInfo(code, false);
            } else {
                searchEdit.setText(code);
                if (mYanhuoTypeEnum == YanhuoTypeEnum.UNICODE || mYanhuoTypeEnum == YanhuoTypeEnum.FUZHUMA) {
                    LoadSkuInfo(code, true);
                } else {
                    doSearch(code);
                }
            }
        }
        if (requestCode == 80 && resultCode == Activity.RESULT_OK) {
            SkuCheckModel skusBean = (SkuCheckModel) data.getSerializableExtra("sku");
            bindChooseOrScanSku(skusBean);
        } else if (requestCode == REQUEST_LOTS_CHOOSE_SKU && resultCode == Activity.RESULT_OK) {
            hasSameSku = data.getBooleanExtra("hasSameSku", false);
            JSONObject object = JSON.parseObject(data.getStringExtra("needBindSkuJson"));
            // The chooser returns the full updated row list, which bindLotsSku installs only after
            // the server accepts the binding.
            ArrayList<SkuCheckModel> skus = (ArrayList<SkuCheckModel>) data.getSerializableExtra("skus");
            bindLotsSku(object, drpSkusModel.drp_co_id, skus);
        }
    }

    /**
     * Binds a copy made by a JSON round trip, so bindSku's field changes do not reach the object
     * passed in.
     */
    private void bindChooseOrScanSku(SkuCheckModel skusBean) {
        SkuCheckModel bindLotsSku = JSONObject.parseObject(JSON.toJSONString(skusBean), SkuCheckModel.class);
        bindSku(bindLotsSku);
    }

    //根据扫描的码查询商品
    public void LoadSkuInfo(String str, boolean isPickSku) {
        // Looks the code up with GetSkus. isPickSku true is a counting scan: UNICODE needs a
        // result with a skusn that is still in the warehouse, and FUZHUMA may resolve a pack.
        // isPickSku false binds the first result to curPickSku and needs drp_co_id. A code already
        // in uniqueCodeArray is refused before any request.
        if (uniqueCodeArray.contains(str)) {
            showToast("唯一码已扫描");
            searchEdit.setText("");
            searchEdit.requestFocus();
            return;
        }
        if (!isPickSku && (drpSkusModel == null || StringUtil.isEmpty(drpSkusModel.drp_co_id))) {
            DialogJst.showToast(this, "请先选择分销商", 1);
            return;
        }
        List<Object> args = new ArrayList<>();
        JSONObject object = new JSONObject();
        object.put("sku_id", str);
        object.put("drp_co_id", drpSkusModel.drp_co_id);
        if (mYanhuoTypeEnum == YanhuoTypeEnum.FUZHUMA) {
            object.put("load_sku_pack", true);
        }
        args.add(object.toJSONString());
        NetHelper.post("/jht/webapi/item.aspx",
                "GetSkus", args, new RequestCallBack<ArrayList<SkuCheckModel>>() {
                    @Override
                    public void onSuccess(ArrayList<SkuCheckModel> skuCheckModels, String msg) {
                        if (skuCheckModels != null && skuCheckModels.size() > 0) {
                            searchEdit.setText("");
                            SkuCheckModel skuCheckModel = skuCheckModels.get(0);
                            if (isPickSku) {
                                if (mYanhuoTypeEnum == YanhuoTypeEnum.UNICODE) {
                                    if (!StringUtil.isEmpty(skuCheckModel.skusn)) {
                                        if (skuCheckModel.is_inwarehouse == 0) {
                                            showToast("唯一码已出库");
                                            return;
                                        }
                                        // The code is recorded before the match. If no row
                                        // matches, or the row counts no more pieces, it is taken
                                        // out again so that it can be scanned later.
                                        int countedQty = yanhuoQty;
                                        uniqueCodeArray.add(skuCheckModel.skusn);   //添加到数组里
                                        // doSearch recomputes yanhuoQty, through
                                        // modifyAllocatedQty, only when it counts a piece, so an
                                        // unchanged value means the scan was refused, e.g. the row
                                        // was already complete.
                                        if (!doSearch(skuCheckModel.sku_id) || yanhuoQty == countedQty) {    //没查找到相关商品或未计数
                                            if (skuCheckModel.skusn != null && uniqueCodeArray.contains(skuCheckModel.skusn)) { //扫到错误唯一码时移掉
                                                uniqueCodeArray.remove(skuCheckModel.skusn);
                                            }
                                        }
                                    } else {
                                        showToast("请扫描唯一码");
                                    }
                                } else if (mYanhuoTypeEnum == YanhuoTypeEnum.FUZHUMA) {
                                    // If any result is a pack, the first result's sub_pack_qty
                                    // sets the pack size and that pack row's sku_id is searched;
                                    // with no pack result, the first result is searched as a
                                    // single piece.
                                    for (SkuCheckModel checkModel : skuCheckModels) {
                                        if (checkModel.is_sku_pack) {
                                            if (skuCheckModel.sub_pack_qty > 0) {
                                                sub_pack_qty = skuCheckModel.sub_pack_qty;
                                                doSearch(checkModel.sku_id);
                                            } else {
                                                JhtDialog.showWarmTip(PeidanActivity.this, "当前箱包里配置的商品数量为0");
                                            }
                                            return;
                                        }
                                    }
                                    doSearch(skuCheckModel.sku_id);
                                }
                            } else {
                                bindChooseOrScanSku(skuCheckModel);
                            }
                        } else {
                            ToastUtil.getInstance().showToast("没查询到相关商品");
                            playAir();
                        }
                    }

                    @Override
                    public void onFailure(int code, String errorMsg) {
                        JhtDialog.showError(PeidanActivity.this, errorMsg);
                    }
                });
    }

    /**
     * Returns another listed row with skusBean's sku_id, skipping curPickSku by identity, or null.
     */
    private SkuCheckModel getSameSku(SkuCheckModel skusBean) {
        List<SkuCheckModel> allData = mAdapter.getData();
        for (SkuCheckModel m : allData) {
            if (m.sku_id.equalsIgnoreCase(skusBean.sku_id) && m != curPickSku) {
                return m;
            }
        }
        return null;
    }

    /**
     * Puts the newly bound item in place of curPickSku after BindPurchaserSku succeeds. The item
     * takes over the row's quantities, oi_id and billType, and oldUnBindSku keeps the first
     * original, so repeated binding still points at it. It is swapped in at the same adapter
     * position and in drpSkusModel.skus, then the list is regrouped and the totals recomputed; in
     * UPDATE_ORDER, bindSuccess runs once no row is unbound.
     */
    private void notifySku(SkuCheckModel skusBean) {
        if (skusBean != null && !StringUtil.isEmpty(skusBean.sku_id)) {
            //1.在当前ui绑定了一个skuid
            //2.判断和原来的skuId列表是否有相同
            int curPickSkuIndex = mAdapter.getData().indexOf(curPickSku);
            SkuCheckModel sameSku = getSameSku(skusBean);
            hasSameSku = sameSku != null;
            if (hasSameSku && mYanhuoTypeEnum != YanhuoTypeEnum.NONE) {
                JhtDialog.showTip(PeidanActivity.this, "配货单中存在相同商品，重复商品如需验货功能，请右滑【标记已配】");
            }
            skusBean.isFromOrder = curPickSku.isFromOrder;
            skusBean.checked_qty = curPickSku.checked_qty;
            skusBean.initQty = curPickSku.initQty;
            skusBean.updateQty = curPickSku.updateQty;
            skusBean.billType = curPickSku.billType;
            skusBean.oi_id = curPickSku.oi_id;
            if (curPickSku != null) {
                if (curPickSku.oldUnBindSku != null) {
                    skusBean.oldUnBindSku = curPickSku.oldUnBindSku;
                } else {
                    skusBean.oldUnBindSku = curPickSku;
                }
            }
            if (curPickSkuIndex > -1) {
                mAdapter.remove(curPickSkuIndex);
                mAdapter.addData(curPickSkuIndex, skusBean);
            }
            // If curPickSku is not in drpSkusModel.skus by identity, the first row with the same
            // sku_id is replaced instead.
            if (!drpSkusModel.skus.contains(curPickSku)) {
                for (int index = 0; index < drpSkusModel.skus.size(); index++) {
                    if (drpSkusModel.skus.get(index).sku_id.equals(curPickSku.sku_id)) {
                        drpSkusModel.skus.remove(index);
                        drpSkusModel.skus.add(index, skusBean);
                        break;
                    }
                }
            } else {
                int data_index = drpSkusModel.skus.indexOf(curPickSku);
                drpSkusModel.skus.remove(data_index);
                drpSkusModel.skus.add(data_index, skusBean);
            }
            ArrayList<SkuCheckModel> arrSkus = getGroupByIsBind(drpSkusModel.skus);
            mAdapter.setNewData(arrSkus);
            calucatePriceAndQty();
            playEnd();
            if (mHandleTypeEnum == PeidanHandleTypeEnum.UPDATE_ORDER) {
                if (!hasUnbindSku((ArrayList<SkuCheckModel>) mAdapter.getData())) {
                    bindSuccess();
                }
            }
        }
    }

    /**
     * True if any row's exists field is "false", in any case; a null or empty list gives false.
     */
    private boolean hasUnbindSku(ArrayList<SkuCheckModel> data) {
        boolean hasUnbindSku = false;
        if (Lists.notEmpty(data)) {
            for (SkuCheckModel m : data) {
                if (m.exists.equalsIgnoreCase("false")) {
                    hasUnbindSku = true;
                    break;
                }
            }
        }
        return hasUnbindSku;
    }

    /**
     * Loads the stored settings and applies them to the views and adapter, so mAdapter, the views
     * and drpSkusModel must already exist. The mode comes from the YH_TYPE_SP JSON, and a value
     * that fails to parse gives NONE.
     */
    private void initSp() {
        zhuYanhuo = mSp.getJustSettingBoolean(zhuYanhuoSp, false);
        String yanHuoTypeStr = mSp.getJustSetting(YanhuoSetActivity.YH_TYPE_SP);
        if (StringUtil.isNotEmpty(yanHuoTypeStr)) {
            try {
                mYanhuoTypeEnum = JSON.parseObject(yanHuoTypeStr, YanhuoTypeEnum.class);
                // Any mode other than UNICODE drops the collected unique codes.
                if (mYanhuoTypeEnum != YanhuoTypeEnum.UNICODE) {
                    uniqueCodeArray.clear();
                }
            } catch (Exception e) {
                mYanhuoTypeEnum = YanhuoTypeEnum.NONE;
            }
        } else {
            // Reached only when no mode is stored: the unique-code flag wins over the need flag,
            // and with neither set the current mode is kept.
            boolean uniqueCodeYanHuoFlag = mSp.getJustSettingBoolean(uniqueCodeYanhuoSp, false);
            boolean needYanHuoFlag = mSp.getJustSettingBoolean(needYanhuoSp, false);
            if (uniqueCodeYanHuoFlag) {
                mYanhuoTypeEnum = YanhuoTypeEnum.UNICODE;
            } else if (needYanHuoFlag) {
                mYanhuoTypeEnum = YanhuoTypeEnum.SKUID;
            }
        }
        String sortEnum = mSp.getJustSetting("sortEnum");
        if (!StringUtil.isEmpty(sortEnum)) {
            // A saved sort replaces the current one; without it the current value stays.
            mSortEnum = JSON.parseObject(sortEnum, PeidanSortEnum.class);
        }

        showCompletedGoods = mSp.getJustSettingBoolean(showCompletedGoodsSp, false);
        mAdapter.setUniqueCodeYanhuo(mYanhuoTypeEnum == YanhuoTypeEnum.UNICODE);
        YanhuoTypeEnum lastType = JSON.parseObject(JSON.toJSONString(mYanhuoTypeEnum), YanhuoTypeEnum.class);
        zhuYanhuo = mSp.getJustSettingBoolean(zhuYanhuoSp, false);
        if (mYanhuoTypeEnum != YanhuoTypeEnum.NONE && lastType == YanhuoTypeEnum.NONE) {
            //重置数量
            for (SkuCheckModel c : drpSkusModel.skus) {
                c.checked_qty = StringUtil.toInt(c.initQty);
            }
            calucatePriceAndQty();
        }
        //显示搜索条
        mSearchLayout.setVisibility(mHandleTypeEnum == PeidanHandleTypeEnum.UPDATE_ORDER ? View.GONE : ((mYanhuoTypeEnum != YanhuoTypeEnum.NONE) ? View.VISIBLE : View.GONE));
        zhuCheckBox.setChecked(zhuYanhuo);
        zhuCheckBox.setVisibility(mYanhuoTypeEnum == YanhuoTypeEnum.UNICODE ? View.GONE : View.VISIBLE);
        if (mAdapter != null) {
            // Per-row counts are shown when mYanhuoTypeEnum is not NONE or mIsPackActivated is
            // set.
            boolean isShowYanHuoNum = mYanhuoTypeEnum != YanhuoTypeEnum.NONE || mIsPackActivated;
            mAdapter.setShowYanHuoQty(isShowYanHuoNum);
        }
        showOrHideItem();
        if (mIsGongxiaoPlus) {
            yanhuoQtyText.setVisibility(View.GONE);
        } else {
            yanhuoQtyText.setVisibility(mYanhuoTypeEnum == YanhuoTypeEnum.NONE ? View.GONE : View.VISIBLE);
        }
    }

    /**
     * Posts EndPickOrder with the current rows. mIsGongxiaoPlus stops at a tip, and
     * mIsPackActivated outside UPDATE_ORDER returns to the order list without a request. When
     * mYanhuoTypeEnum is not NONE and fewer pieces are counted than totalQty, the user confirms
     * first: with nothing counted the baseline quantities ship, and with a partial count
     * doYanHuoSent ships the counted ones. Example: total 10 with 7 counted leads to the second
     * dialog.
     */
    private void doCommit() {
        if (mIsGongxiaoPlus) {
            showToast(getResources().getString(R.string.gongxiao_tip));
            return;
        }
        if (mHandleTypeEnum != PeidanHandleTypeEnum.UPDATE_ORDER && mIsPackActivated) {
            showToast("配货完成，因开通了库存精细化管理，请到ERP发货");
            gotoOrderList();
            return;
        }
        OrderDetailModel payRequestModel = new OrderDetailModel();
        if (mYanhuoTypeEnum != YanhuoTypeEnum.NONE && yanhuoQty < totalQty) {  //开启验货功能和全部商品未验货时
            if (yanhuoQty == 0) {
                new JhtDialog(this)
                        .setType(JhtDialog.TYPE.CONFIRM)
                        .setContent("当前验货数量为0，是否确认直接发货。")
                        .setCancelText("继续验货")
                        .setSureText("确认发货")
                        .setOnSureClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                isPartDistribute = false;
                                yanhuoQty = totalQty;
                                List<SkuCheckModel> skuCheckModels = new ArrayList<>();
                                for (SkuCheckModel c : drpSkusModel.skus) {
                                    // Baseline quantities are restored and zero rows dropped;
                                    // yanhuoQty equals totalQty, so the repeated doCommit passes
                                    // this check.
                                    c.checked_qty = StringUtil.toInt(c.initQty);
                                    if (c.checked_qty == 0) {
                                        skuCheckModels.add(c);
                                    }
                                }
                                if (skuCheckModels.size() > 0) {
                                    drpSkusModel.skus.removeAll(skuCheckModels);
                                }
                                doCommit();
                            }
                        })
                        .hideCloseBtn()
                        .show();
            } else {
                JhtDialog.showConfirm(this, "验货数量小于开单数量，开单数量将已验货数量为准", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        doYanHuoSent(BillingDataManager.getInstance().getAdvancedEdition());
                    }
                });
            }
            return;
        }
        JSONObject dataForServer = new JSONObject();
        dataForServer.put("o_id", drpSkusModel.o_id);
        dataForServer.put("io_id", drpSkusModel.io_id);
        dataForServer.put("items", drpSkusModel.skus);
        // Unique codes are sent only when any were scanned, and wms_co_id only for a non-empty
        // warehouse id.
        if (uniqueCodeArray.size() > 0) {
            dataForServer.put("outing_skusns", uniqueCodeArray);
        }
        if (mSelectWareHouseEntity != null) {
            String mWareHouseId = mSelectWareHouseEntity.id;
            if (!StringUtil.isEmpty(mWareHouseId)) {
                dataForServer.put("wms_co_id", mWareHouseId);
            }
        }
        if (isPartDistribute && mYanhuoTypeEnum != YanhuoTypeEnum.UNICODE) {
            dataForServer.put("labels", "分批发货");
        }

        List<Object> args = new ArrayList<>();
        args.add(dataForServer.toJSONString());
        showProgress();
        NetHelper.post("/jht/webapi/saleorder.aspx#isAllowReturnValue=true", "EndPickOrder", args, new RequestCallBack<SentResultModel>() {
            @Override
            public void onSuccess(final SentResultModel sentResultModel, String msg) {
                removeCurYanhuoObject();
                LocalBroadcasts.sendLocalBroadcast(ActionConstant.ACTION_ORDER_REFRESH);
                setResult(Activity.RESULT_OK);
                PeidanActivity.this.dismissProgress();
                // A take_pay result opens OrderPayActivity (request 10) unless mOnlyPeihuo started
                // the commit; otherwise SentSuccessActivity gets the result with the order's
                // wms_co_id. The screen closes either way.
                if (!isOnlyFahuoBtn && sentResultModel.take_pay) {
                    showToast("配货完成去结算");
                    Intent intent = new Intent(PeidanActivity.this, OrderPayActivity.class);
                    intent.putExtra("fromPeihuo", true);
                    intent.putExtra("order_id", drpSkusModel.order_id);
                    PeidanActivity.this.startActivityForResultAni(intent, 10);
                } else {
                    isOnlyFahuoBtn = false;
                    showToast("发货完成");
                    sentResultModel.wms_co_id = drpSkusModel.wms_co_id;
                    Intent intent = new Intent(PeidanActivity.this, SentSuccessActivity.class);
                    intent.putExtra("SentResultModel", sentResultModel);
                    startActivityAni(intent);
                }
                finish();
            }

            @Override
            public void onFailure(int msgCode, String strMsg) {
                isOnlyFahuoBtn = false;
                PeidanActivity.this.dismissProgress();
                // On failure the count display is rebuilt from the rows before the error dialog.
                setYanhuoqQty();
                JhtDialog.showError(PeidanActivity.this, strMsg);
            }
        });
    }

    //发货完成返回到订单列表界面
    private void gotoOrderList() {
        // A local broadcast asks the main screen to open the full order tab, then MainActivity or
        // MainOldActivity starts depending on "isNewVersion", which counts as true when unset.
        Intent intent = new Intent();
        intent.setAction(ActionConstant.ACTION_MAIN_JUMP_ORDER);
        intent.putExtra("orderTabEnum", OrderTabEnum.ALL);
        LocalBroadcasts.sendLocalBroadcast(intent);
        if (mSp.getJustSettingBoolean("isNewVersion", true)) {
            startActivityAni(new Intent(this, MainActivity.class));
        } else {
            startActivityAni(new Intent(this, MainOldActivity.class));
        }
        finish();
    }

    /**
     * First of a chain of confirmations before CreateSupplierOrder: a count mismatch note, then a
     * below-cost note when lessPriceSkuStr is set, then, when hasFixPrice is true, a choice about
     * saving the price rule. Nothing is shown unless unPickSKuStr is non-empty and mYanhuoTypeEnum
     * is not NONE.
     */
    private void showQtyCheckPopu(final OrderModel payRequestModel) {
        if (!StringUtil.isEmpty(unPickSKuStr) && mYanhuoTypeEnum != YanhuoTypeEnum.NONE) {
            JhtDialog.showConfirm(this, unPickSKuStr + "验货数量与需求数量不一致，确定完成配货？", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                }
            }, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (StringUtil.isEmpty(lessPriceSkuStr)) {
                        sendOrderToSupplier(payRequestModel); //发送订单
                    } else {
                        showLessPricePopu(payRequestModel);
                    }
                }
            });
        }
    }

    /**
     * Sends the order at once unless hasFixPrice is true, in which case showNeedPriceRulePopu asks
     * first.
     */
    private void showLessPricePopu(final OrderModel payRequestModel) {
        JhtDialog.showConfirm(this, lessPriceSkuStr + "销售价低于成本价，确认继续操作？", new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        }, new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (!hasFixPrice) {
                    //直接发送订单
                    sendOrderToSupplier(payRequestModel);
                } else {
                    showNeedPriceRulePopu(payRequestModel);
                }
            }
        });
    }

    /**
     * Both buttons send the order; the second also sets isautosaverule.
     */
    private void showNeedPriceRulePopu(final OrderModel payRequestModel) {
        JhtDialog.showConfirm(this, getString(R.string.caigoushang), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendOrderToSupplier(payRequestModel);
            }
        }, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                payRequestModel.isautosaverule = true;
                sendOrderToSupplier(payRequestModel);
            }
        });
    }

    /**
     * Both buttons close this screen; the confirm button first opens OrderPayActivity for the
     * order as BillType.SALE.
     */
    private void afterCompletePeihuo(final OrderModel payRequestModel) {
        new JhtDialog(this)
                .setType(JhtDialog.TYPE.CONFIRM)
                .setContent("配货成功，现在去结算?")
                .setCancelText("暂不结算")
                .setSureText("去结算")
                .setOnCancelClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        finish();
                    }
                })
                .setOnSureClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        //付款
                        Intent intent = new Intent(PeidanActivity.this, OrderPayActivity.class);
                        intent.putExtra("billType", BillType.SALE);
                        intent.putExtra("order_id", drpSkusModel.order_id);
                        PeidanActivity.this.startActivityForResultAni(intent, 10);
                        finish();
                    }
                })
                .hideCloseBtn()
                .show();
    }

    /**
     * Posts the order model as JSON; only success leads to afterCompletePeihuo.
     */
    private void sendOrderToSupplier(final OrderModel payRequestModel) {
        ArrayList<Object> args = new ArrayList<>();
        args.add(JSON.toJSONString(payRequestModel));
        NetHelper.post("/app/scm/SC/StoreSc.aspx",
                "CreateSupplierOrder", args, new RequestCallBack() {
                    @Override
                    public void onSuccess(final Object data, final String msg) {
                        afterCompletePeihuo(payRequestModel);
                    }

                    @Override
                    public void onFailure(int msgCode, String strMsg) {
                        JhtDialog.showError(PeidanActivity.this, strMsg);
                    }
                });
    }

    /**
     * Recomputes totalQty and totalAmount over all rows, sets the views that depend on mode and
     * binding state, and returns true if any row is unbound. Unbound rows show the bind bar and
     * hide the finish button; with none, the list is redrawn and bindSuccess runs. Example: rows
     * of 2 at "12.5" and 1 at "3" give a total of 3 and an amount of 28.
     */
    private boolean calucatePriceAndQty() {
        boolean hasUnbind = false;
        if (drpSkusModel != null && drpSkusModel.skus != null) {
            List<SkuCheckModel> skus = drpSkusModel.skus;
            totalQty = 0;
            totalAmount = "0";
            for (SkuCheckModel model : skus) {
                totalQty += model.checked_qty;
                // The price times quantity and the running sum go through CurrencyUtil on strings
                // rather than through float arithmetic.
                String checkedTotalPrice = CurrencyUtil.multiplyBigDecimal(model.sale_price, model.checked_qty + "");
                totalAmount = CurrencyUtil.addBigDecimal(totalAmount, checkedTotalPrice);
                if (model.exists.equalsIgnoreCase("false")) {
                    hasUnbind = true;
                }
            }
            setTotalQtyTextStr(String.valueOf(totalQty));
            findViewById(R.id.layout_btns_unbind_bottom).setVisibility(hasUnbind ? View.VISIBLE : View.GONE);
            findViewById(R.id.btn_distribute_finish).setVisibility(!hasUnbind ? View.VISIBLE : View.GONE);
            if (hasUnbind) {
                mBindView.setVisibility(View.VISIBLE);
                mBindView.setText("下面商品存在未绑定，请先绑定后继续操作");
            } else {
                if (mBindView.getVisibility() == View.VISIBLE) {
                    mBindView.setText(getString(R.string.bind_sku_tip));
                }
            }
            findViewById(R.id.view_menu).setVisibility(mHandleTypeEnum != PeidanHandleTypeEnum.UPDATE_ORDER ? View.VISIBLE : View.GONE);
            mPrintMenu.setVisibility(mHandleTypeEnum == PeidanHandleTypeEnum.FAHUO ? View.VISIBLE : View.GONE);
            findViewById(R.id.layout_search).setVisibility(mHandleTypeEnum != PeidanHandleTypeEnum.UPDATE_ORDER && mYanhuoTypeEnum != YanhuoTypeEnum.NONE ? View.VISIBLE : View.GONE);
            mAdapter.setFromUpdateOrder(mHandleTypeEnum == PeidanHandleTypeEnum.UPDATE_ORDER);
            mAdapter.setPeidanHandleTypeEnum(mHandleTypeEnum);
            if (!hasUnbind) {
                mAdapter.notifyDataSetChanged();
                bindSuccess();
            }
        }
        return hasUnbind;
    }

    /**
     * Shows "总件数：" with the number in a second colour, then checks whether the bottom bar needs
     * the stacked layout.
     */
    private void setTotalQtyTextStr(String qtyStr) {
        setTextApperance(totalQtyText, "总件数：", qtyStr, "#333333", "#D9353C");
        changeNumberInfoLayout(totalQtyText);
    }

    //选择已配的
    private void showOrHideItem() {
        // Fills the adapter from every row, skipping rows whose count has reached checked_qty when
        // completed rows are hidden, then puts bound rows before unbound ones. Example: a row
        // counted "3" of 3 is skipped, and so is a row with checked_qty 0 and no count, since 0 >=
        // 0.
        ArrayList<SkuCheckModel> arrayList = new ArrayList<>();
        if (drpSkusModel != null && drpSkusModel.skus != null) {
            for (SkuCheckModel m : drpSkusModel.skus) {
                if (!showCompletedGoods) {
                    if (StringUtil.toInt(m.allocated_qty) >= m.checked_qty) {
                        continue;
                    }
                }
                arrayList.add(m);
            }
        }
        ArrayList<SkuCheckModel> arrSkus = getGroupByIsBind(arrayList);
        mAdapter.setNewData(arrSkus);
    }

    /**
     * Returns bound rows (exists "true", in any case) followed by the rest, keeping each group's
     * order; when both groups exist, the first unbound row is flagged isFirstUnbind.
     */
    private ArrayList<SkuCheckModel> getGroupByIsBind(ArrayList<SkuCheckModel> arrayList) {
        ArrayList<SkuCheckModel> skuCheckModels = new ArrayList<>();
        ArrayList<SkuCheckModel> listBody = new ArrayList<>();  //已绑定
        ArrayList<SkuCheckModel> listFooter = new ArrayList<>();   //未绑定
        if (Lists.notEmpty(arrayList)) {
            for (SkuCheckModel skuCheckModel : arrayList) {
                if (skuCheckModel.exists.equalsIgnoreCase("true")) {
                    listBody.add(skuCheckModel);
                } else {
                    listFooter.add(skuCheckModel);
                }
            }
        }
        skuCheckModels.addAll(listBody);
        if (Lists.notEmpty(listBody) && Lists.notEmpty(listFooter)) { //选择未绑定的商品
            listFooter.get(0).isFirstUnbind = true;
        }
        skuCheckModels.addAll(listFooter);
        return skuCheckModels;
    }

    /**
     * Binds the chosen item to curPickSku's order line with BindPurchaserSku. The item takes
     * drp_price as both sale_price and price, is marked bound and keeps the row's shop_sku_id.
     * purchaser_sku_id is that shop_sku_id unless it is empty or "0", in which case the row's own
     * sku_id is sent. notifySku swaps the item in only after success.
     */
    private void bindSku(final SkuCheckModel sku) {
        sku.sale_price = sku.drp_price;
        sku.price = sku.sale_price;
        sku.exists = "true";
        sku.shop_sku_id = curPickSku.shop_sku_id;
        curSearchSku = sku;

        List<Object> args = new ArrayList<>();
        JSONObject object = new JSONObject();
        object.put("sku_id", sku.sku_id);
        object.put("purchaser_sku_id", (!StringUtil.isEmpty(curPickSku.shop_sku_id) && !curPickSku.shop_sku_id.equals("0")) ? curPickSku.shop_sku_id : curPickSku.sku_id);
        object.put("purchaser_co_id", drpSkusModel.drp_co_id);
        object.put("oi_id", curPickSku.oi_id);
        args.add(object.toJSONString());
        showProgress();
        NetHelper.post("/jht/webapi/item.aspx#isAllowReturnValue=true",
                "BindPurchaserSku",
                args,
                new RequestCallBack() {
                    @Override
                    public void onSuccess(final Object data, final String msg) {
                        notifySku(sku);
                        showToast("绑定成功");
                        dismissProgress();
                    }

                    @Override
                    public void onFailure(int code, String errorMsg) {
                        JhtDialog.showError(PeidanActivity.this, errorMsg);
                        dismissProgress();
                    }
                });
    }

    /**
     * Sends the chooser's binding JSON with purchaser_co_id added. On success the chooser's row
     * list replaces drpSkusModel.skus entirely and is shown grouped.
     */
    private void bindLotsSku(JSONObject object, String mDrpCoId, final ArrayList<SkuCheckModel> skus) {
        List<Object> args = new ArrayList<>();
        object.put("purchaser_co_id", mDrpCoId);
        args.add(object.toJSONString());
        showProgress();
        NetHelper.post("/jht/webapi/item.aspx#isAllowReturnValue=true",
                "BindMulPurchaserSku",
                args,
                new RequestCallBack() {
                    @Override
                    public void onSuccess(final Object data, final String msg) {
                        drpSkusModel.skus = skus;
                        ArrayList<SkuCheckModel> arrSkus = getGroupByIsBind(drpSkusModel.skus);
                        mAdapter.setNewData(arrSkus);
                        bindSuccess();
                        showToast("绑定成功");
                        dismissProgress();
                    }

                    @Override
                    public void onFailure(int code, String errorMsg) {
                        JhtDialog.showError(PeidanActivity.this, errorMsg);
                        dismissProgress();
                    }
                });
    }

    /**
     * Sets RESULT_OK for the caller. In UPDATE_ORDER it hides the bind bar, shows the finish
     * button as "确认开单" (unless mIsGongxiaoPlus) and replaces its click handler, so a tap loads the
     * order through getOrderDetail instead of going through onClick.
     */
    private void bindSuccess() {
        setResult(Activity.RESULT_OK);
        if (mHandleTypeEnum == PeidanHandleTypeEnum.UPDATE_ORDER) {
            findViewById(R.id.layout_btns_unbind_bottom).setVisibility(View.GONE);
            findViewById(R.id.btn_distribute_finish).setVisibility(!mIsGongxiaoPlus ? View.VISIBLE : View.GONE);
            if (mIsGongxiaoPlus) {
                yanhuoQtyText.setVisibility(View.GONE);
            } else {
                yanhuoQtyText.setVisibility(mYanhuoTypeEnum != YanhuoTypeEnum.NONE ? View.VISIBLE : View.GONE);
            }
            setText(R.id.btn_distribute_finish, "确认开单");
            findViewById(R.id.btn_distribute_finish).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    getOrderDetail(drpSkusModel.order_id);
                }
            });
            if (mBindView.getVisibility() == View.VISIBLE) {
                mBindView.setText(getString(R.string.bind_sku_tip));
            }
            mConfirmPeiHuoBtn.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Loads the order with LoadModifyOrder. Success hands it to doUpDataOrder; failure returns
     * result code -2 with the message in "failMsg". The screen closes either way.
     */
    public void getOrderDetail(String order_id) {
        List<Object> args = new ArrayList<>();
        args.add(order_id);
        showProgress();
        NetHelper.post("/jht/webapi/saleorder.aspx",
                "LoadModifyOrder", args, new RequestCallBack<OrderDetailModel>() {
                    @Override
                    public void onSuccess(final OrderDetailModel data, final String msg) {
                        dismissProgress();
                        doUpDataOrder(data);
                        finish();
                    }

                    @Override
                    public void onFailure(int code, String errorMsg) {
                        dismissProgress();
                        Intent intent = new Intent();
                        intent.putExtra("failMsg", errorMsg);
                        setResult(-2, intent);
                        finish();
                    }
                });
    }

    //把订单详情转成开单数据并跳转到开单页
    private void doUpDataOrder(OrderDetailModel orderDetailModel) {
        // This local DrpSkusModel is separate from the field. drp_co_id_from is preferred over
        // drp_co_id, and each item is copied through a JSON round trip, with qty becoming
        // checked_qty and price becoming both sale_price and drp_price.
        DrpSkusModel drpSkusModel = new DrpSkusModel();
        drpSkusModel.skus = new ArrayList<>();
        if (!StringUtil.isEmpty(orderDetailModel.drp_co_id_from)) {
            drpSkusModel.drp_co_id = orderDetailModel.drp_co_id_from;
        } else {
            drpSkusModel.drp_co_id = orderDetailModel.drp_co_id;
        }
        drpSkusModel.drp_co_name = orderDetailModel.drp_co_name;
        drpSkusModel.remark = orderDetailModel.remark;
        drpSkusModel.order_id = orderDetailModel.o_id;
        for (OrderDetailModel.OrderSkuItem item : orderDetailModel.items) {
            SkuCheckModel checkModel = JSONObject.parseObject(JSON.toJSONString(item), SkuCheckModel.class);
            checkModel.checked_qty = item.qty;
            checkModel.sale_price = item.price;
            checkModel.drp_price = checkModel.sale_price;
            drpSkusModel.skus.add(checkModel);
        }

        // BillingDataManager is cleared and loaded with the order before the broadcast asks the
        // main screen to open billing with it.
        BillingDataManager billingDataManager = BillingDataManager.getInstance();
        billingDataManager.clear();
        billingDataManager.parseHangOrder("", JSON.toJSONString(drpSkusModel));
        billingDataManager.setOrderDetailModel(orderDetailModel);
        Intent intent = new Intent();
        intent.setAction(ActionConstant.ACTION_MAIN_JUMP_BILLINGFRAGMENT_WITH_ORDER);
        intent.putExtra("orderBillingEnum", OrderBillingEnum.JIEDAN);
        LocalBroadcasts.sendLocalBroadcast(intent);

        if (mSp.getJustSettingBoolean("isNewVersion", true)) {
            startActivity(new Intent(this, MainActivity.class));
        } else {
            startActivity(new Intent(this, MainOldActivity.class));
        }
        finish();
    }

    /**
     * Outside UPDATE_ORDER the warehouse row shows the name from the intent, disabled and with its
     * arrow hidden, so a tap does not open the picker.
     */
    private void refreshWarehouse() {
        if (mHandleTypeEnum != PeidanHandleTypeEnum.UPDATE_ORDER) {
            mWareHouseNameText.setText(mWareHouseName);
            mWareHouseGroup.setEnabled(false);
            mWarehouseArrow.setVisibility(View.GONE);
            mWareHouseGroup.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Rebuilds yanhuoQty from every row in drpSkusModel.skus, listed or not, and updates its
     * label; e.g. counts "2", "0" and "5" give 7.
     */
    private void setYanhuoqQty() {
        yanhuoQty = 0;
        for (SkuCheckModel c : drpSkusModel.skus) {
            int qty = StringUtil.toInt(c.allocated_qty);
            yanhuoQty += qty;
        }
        yanhuoQtyText.setText("验货数：" + yanhuoQty);
        changeNumberInfoLayout(yanhuoQtyText);
    }

    /**
     * Runs after the text is laid out and switches the bottom bar between two layouts. If the
     * count text wraps, the info block moves to the top with a 40 dp bottom margin, the count line
     * sits beside the total (50 dp in unless the total is empty), and the buttons share the width
     * equally. Otherwise the side-by-side layout with weight-0 buttons returns. bottomMargin
     * records which layout is active, so a pass that finds the wanted layout already in place
     * returns at once.
     */
    private void changeNumberInfoLayout(TextView tv) {
        tv.post(new Runnable() {
            @Override
            public void run() {
                int lines = tv.getLineCount();
                Timber.tag("123===").d("数文本宽度" + tv.getWidth() + "  ===" + IntEKt.dp2px(90));
                Timber.tag("123===").d("数文本行数" + lines);
                RelativeLayout layoutInfo = findViewById(R.id.layout_number_info);
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) layoutInfo.getLayoutParams();
                Timber.tag("123===").d("数文本距离底部间距" + params.bottomMargin);
                if (lines > 1) {
                    if (params.bottomMargin != 0) {
                        return;
                    }
                    params.addRule(RelativeLayout.LEFT_OF, -1);
                    params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                    params.bottomMargin = IntEKt.dp2px(40);
                    layoutInfo.setLayoutParams(params);

                    String text = totalQtyText.getText().toString();
                    RelativeLayout.LayoutParams yanhuoQtyLp = (RelativeLayout.LayoutParams) yanhuoQtyText.getLayoutParams();
                    yanhuoQtyLp.addRule(RelativeLayout.BELOW, -1);
                    yanhuoQtyLp.addRule(RelativeLayout.END_OF, R.id.tv_number_total);
                    if (text.isEmpty()) {
                        yanhuoQtyLp.leftMargin = 0;
                    } else {
                        yanhuoQtyLp.leftMargin = IntEKt.dp2px(50);
                    }
                    yanhuoQtyText.setLayoutParams(yanhuoQtyLp);

                    View rightLayout = findViewById(R.id.right_layout);
                    ViewGroup.MarginLayoutParams rightLp = (ViewGroup.MarginLayoutParams) rightLayout.getLayoutParams();
                    rightLp.width = -1;
                    rightLp.topMargin = IntEKt.dp2px(20);
                    rightLayout.setLayoutParams(rightLp);

                    LinearLayout.LayoutParams onlyPeihuoLp = (LinearLayout.LayoutParams) mOnlyPeihuo.getLayoutParams();
                    LinearLayout.LayoutParams confirmPeihuoLp = (LinearLayout.LayoutParams) mConfirmPeiHuoBtn.getLayoutParams();
                    LinearLayout.LayoutParams cancelPeihuoLp = (LinearLayout.LayoutParams) mCancelPeiHuoBtn.getLayoutParams();

                    onlyPeihuoLp.weight = 1;
                    mOnlyPeihuo.setLayoutParams(onlyPeihuoLp);
                    confirmPeihuoLp.weight = 1;
                    mConfirmPeiHuoBtn.setLayoutParams(confirmPeihuoLp);
                    cancelPeihuoLp.weight = 1;
                    mCancelPeiHuoBtn.setLayoutParams(cancelPeihuoLp);

                    View finishView = findViewById(R.id.btn_distribute_finish);
                    LinearLayout.LayoutParams finishParams = (LinearLayout.LayoutParams) finishView.getLayoutParams();
                    finishParams.weight = 1;
                    finishView.setLayoutParams(finishParams);
                } else {
                    if (params.bottomMargin == 0) {
                        return;
                    }
                    params.addRule(RelativeLayout.LEFT_OF, R.id.right_layout);
                    params.addRule(RelativeLayout.CENTER_VERTICAL);
                    params.bottomMargin = 0;
                    layoutInfo.setLayoutParams(params);

                    RelativeLayout.LayoutParams yanhuoQtyLp = (RelativeLayout.LayoutParams) yanhuoQtyText.getLayoutParams();
                    yanhuoQtyLp.addRule(RelativeLayout.BELOW, R.id.tv_number_total);
                    yanhuoQtyLp.addRule(RelativeLayout.END_OF, -1);
                    yanhuoQtyLp.leftMargin = 0;

                    View rightLayout = findViewById(R.id.right_layout);
                    ViewGroup.MarginLayoutParams rightLp = (ViewGroup.MarginLayoutParams) rightLayout.getLayoutParams();
                    rightLp.topMargin = 0;
                    rightLp.width = ViewGroup.LayoutParams.WRAP_CONTENT;
                    rightLayout.setLayoutParams(rightLp);

                    yanhuoQtyText.setLayoutParams(yanhuoQtyLp);

                    LinearLayout.LayoutParams onlyPeihuoLp = (LinearLayout.LayoutParams) mOnlyPeihuo.getLayoutParams();
                    LinearLayout.LayoutParams confirmPeihuoLp = (LinearLayout.LayoutParams) mConfirmPeiHuoBtn.getLayoutParams();
                    LinearLayout.LayoutParams cancelPeihuoLp = (LinearLayout.LayoutParams) mCancelPeiHuoBtn.getLayoutParams();

                    onlyPeihuoLp.weight = 0;
                    mOnlyPeihuo.setLayoutParams(onlyPeihuoLp);
                    confirmPeihuoLp.weight = 0;
                    mConfirmPeiHuoBtn.setLayoutParams(confirmPeihuoLp);
                    cancelPeihuoLp.weight = 0;
                    mCancelPeiHuoBtn.setLayoutParams(cancelPeihuoLp);

                    View finishView = findViewById(R.id.btn_distribute_finish);
                    LinearLayout.LayoutParams finishParams = (LinearLayout.LayoutParams) finishView.getLayoutParams();
                    finishParams.weight = 0;
                    finishView.setLayoutParams(finishParams);
                    // After returning to the single-row layout the check is posted again: if the
                    // text now wraps, the next pass stacks it, and if not, that pass stops because
                    // bottomMargin is 0.
                    changeNumberInfoLayout(tv);
                }
            }
        });
    }

    /**
     * Saves one row's count into this order's entry and writes the whole map to the
     * "yanHuoObjectStr" preference. The key is sku_id plus the row's remark when the remark
     * contains "原商品", so such a row is stored apart from a plain row with the same sku_id; e.g.
     * sku "A1" with that remark is stored under "A1" followed by the remark. The current
     * unique-code list is stored with every save. Both JSON objects must first be set up by
     * initYanhuoObject.
     */
    private void addYanHuoQtyToSp(SkuCheckModel skuCheckModel) {
        //已完成的调拨单不记录验货数量
        if (mHandleTypeEnum == PeidanHandleTypeEnum.FAHUO_ALLOCATE_ORDER && drpSkusModel.status.contains("完成")) {
            return;
        }
        String ruleTag = "";
        if (!StringUtil.isEmpty(skuCheckModel.remark) && skuCheckModel.remark.contains("原商品")) {
            ruleTag = skuCheckModel.remark;
        }
        yanHuoOrderObject.put(skuCheckModel.sku_id + ruleTag, skuCheckModel.allocated_qty);
        yanHuoOrderObject.put("#唯一码#", uniqueCodeArray);
        yanhuoObject.put(drpSkusModel.order_id, yanHuoOrderObject);
        mSp.addJustSetting("yanHuoObjectStr", yanhuoObject.toJSONString());
        Timber.d("--------------------------------------------");
        Timber.d(yanhuoObject.toJSONString());
        Timber.d("--------------------------------------------");
    }

    /**
     * Drops this order's saved counts and rewrites the preference; nothing is written when the
     * order has no entry.
     */
    private void removeCurYanhuoObject() {
        if (yanhuoObject != null && drpSkusModel != null && yanhuoObject.containsKey(drpSkusModel.order_id)) {
            yanhuoObject.remove(drpSkusModel.order_id);
            mSp.addJustSetting("yanHuoObjectStr", yanhuoObject.toJSONString());
        }
    }

    /**
     * Restores this order's saved counts from the preference, matching rows by the key
     * addYanHuoQtyToSp writes, along with the unique-code list, then recomputes the count total.
     * UPDATE_ORDER skips it entirely. With nothing saved a new empty map is created, and in other
     * modes yanHuoOrderObject is non-null when the method returns.
     */
    private void initYanhuoObject() {
        if (mHandleTypeEnum == PeidanHandleTypeEnum.UPDATE_ORDER) {
            return;
        }
        String yanHuoObjectStr = mSp.getJustSetting("yanHuoObjectStr");
        if (!StringUtil.isEmpty(yanHuoObjectStr)) {
            yanhuoObject = JSON.parseObject(yanHuoObjectStr);
            if (yanhuoObject.containsKey(drpSkusModel.order_id)) {
                yanHuoOrderObject = yanhuoObject.getJSONObject(drpSkusModel.order_id);
                if (yanHuoOrderObject.containsKey("#唯一码#")) {
                    uniqueCodeArray = (ArrayList) JSON.parseArray(yanHuoOrderObject.getString("#唯一码#"), String.class);

                }
                if (yanHuoOrderObject != null) {
                    for (SkuCheckModel skuCheckModel : drpSkusModel.skus) {
                        String ruleTag = "";
                        if (!StringUtil.isEmpty(skuCheckModel.remark) && skuCheckModel.remark.contains("原商品")) {
                            ruleTag = skuCheckModel.remark;
                        }
                        if (yanHuoOrderObject.containsKey(skuCheckModel.sku_id + ruleTag)) {
                            skuCheckModel.allocated_qty = yanHuoOrderObject.getString(skuCheckModel.sku_id + ruleTag);
                        }
                    }
                    if (mYanhuoTypeEnum != YanhuoTypeEnum.NONE) {
                        mAdapter.notifyDataSetChanged();
                    }
                    setYanhuoqQty();
                }
            }
        } else {
            yanhuoObject = new JSONObject();
        }
        if (yanHuoOrderObject == null) {
            yanHuoOrderObject = new JSONObject();
        }

    }

    /**
     * Opens the warehouse picker when a warehouse id is known; a pick with a non-empty name
     * becomes the warehouse that doCommit sends.
     */
    private void showWareHouseDialog() {
        if (mSelectWareHouseEntity == null || StringUtil.isEmpty(mSelectWareHouseEntity.id)) {
            return;
        }
        WarehouseUtils.showWareHouseDialog(mSelectWareHouseEntity.id, mWareHouseEntities, this, new WarehouseUtils.ISelectWareHouseListener() {
            @Override
            public void selectWarehouse(WareHouseEntity wareHouseEntity) {
                if (!TextUtils.isEmpty(wareHouseEntity.name)) {
                    mSelectWareHouseEntity = wareHouseEntity;
                    if (!StringUtil.isEmpty(mSelectWareHouseEntity.name)) {
                        mWareHouseNameText.setText(mSelectWareHouseEntity.name);
                    }
                }
            }
        });
    }

    private void isShowPrintMenu(boolean isPrintMenuShow) {
        mPrintMenu.setVisibility(isPrintMenuShow ? View.VISIBLE : View.GONE);
    }

    /**
     * Prints by the order's io_id through the print helper; returns at once when io_id is empty.
     */
    private void printSkuTask() {
        new JSONArray();
        new JSONObject();

        if (drpSkusModel == null || StringUtil.isEmpty(drpSkusModel.io_id)) {
            return;
        }
        initPrintHelperObj();
        mPrintHelper.printOrder(drpSkusModel.io_id);
    }

    /**
     * Loads every size of style iId with GetItem, adding wms_co_id only when the warehouse switch
     * is on and an id is given. On success it closes any open swipe menu and shows the items
     * grouped by colour in the switch popup.
     */
    public void getSkuByIId(String iId, String drpCoId, String wmsCoId) {
        showProgress();
        List<Object> args = new ArrayList<>();
        JSONObject object = new JSONObject();
        object.put("i_id", iId);
        object.put("drp_co_id", drpCoId);
        object.put("has_size_list", true);
        if (BillingDataManager.getInstance().isWareHouseSwitchOpen() && !StringUtil.isEmpty(wmsCoId)) {
            object.put("wms_co_id", wmsCoId);
        }
        args.add(object.toJSONString());
        NetHelper.getInstance().post("/jht/webapi/item.aspx",
                "GetItem",
                args,
                new RequestCallBack<ProductModel>() {
                    @Override
                    public void onSuccess(final ProductModel productModel, final String message) {
                        EasySwipeMenuLayout easySwipeMenuLayout = EasySwipeMenuLayout.getViewCache();
                        if (easySwipeMenuLayout != null) {
                            easySwipeMenuLayout.resetStatus();
                        }
                        dismissProgress();
                        if (productModel != null && productModel.skus != null) {
                            showGoodsPopu(GoodsSortUtil.getColorSkusModels(productModel));
                        }
                    }

                    @Override
                    public void onFailure(int msgCode, String message) {
                        dismissProgress();
                        JhtDialog.showError(PeidanActivity.this, message);
                    }
                });
    }

    /**
     * Opens the switch popup for the row at mSwitchSkuPosition, passing the colour groups, the
     * row's sku_id and the quantity available to move: checked_qty, or when mYanhuoTypeEnum is not
     * NONE only the uncounted part, e.g. 5 with 2 counted allows 3. A null selection gets the
     * over-limit toast and an empty one the choose toast; both keep the popup open.
     */
    private void showGoodsPopu(ArrayList<ColorSkusModel> colors) {
        goodsPopu = new GoodsPopu();
        goodsPopu.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                // The field is cleared on dismiss so no closed popup is held.
                goodsPopu = null;
            }
        });
        goodsPopu.setOnCommitClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                List<SkuCheckModel> selectedData = goodsPopu.getSelectedData();
                if (selectedData == null) {
                    showToast("选择的商品数量不能大于配货数");
                } else if (selectedData.isEmpty()) {
                    showToast("请选择改码商品");
                } else {
                    showIsSwitchSku(selectedData);
                    goodsPopu.dismiss();
                }
            }
        });
        SkuCheckModel skuCheckModel = mAdapter.getData().get(mSwitchSkuPosition);
        Bundle bundle = new Bundle();
        bundle.putSerializable("allData", colors);
        bundle.putSerializable("popuIndex", GoodsPopu.PEIFAHUO_SWITCH_SKU);
        bundle.putSerializable("switchedSkuId", skuCheckModel.sku_id);
        int switchQty = skuCheckModel.checked_qty;
        if (mYanhuoTypeEnum != YanhuoTypeEnum.NONE) {
            switchQty = skuCheckModel.checked_qty - StringUtil.toInt(skuCheckModel.allocated_qty);
        }
        bundle.putSerializable("switchSkuQty", switchQty);
        goodsPopu.setArguments(bundle);
        goodsPopu.show(getSupportFragmentManager(), "tag");
    }

    /**
     * Builds the confirm text and the ChangeSku payload from the selected items: each adds its
     * sku_id and checked_qty, and its stock is set from stock_qty. The request names the switched
     * row by io_id and ioi_id.
     */
    private void showIsSwitchSku(final List<SkuCheckModel> selectedData) {
        final JSONArray jsonArray = new JSONArray();
        String msg = "";
        for (SkuCheckModel skusBean : selectedData) {
            msg += skusBean.i_id + "(" + skusBean.properties_value + "):" + skusBean.checked_qty + "\n";
            skusBean.stock = skusBean.stock_qty;
            JSONObject object = new JSONObject();
            object.put("sku_id", skusBean.sku_id);
            object.put("qty", skusBean.checked_qty);
            jsonArray.add(object);
        }
        final SkuCheckModel skuCheckModel = mAdapter.getData().get(mSwitchSkuPosition);
        JhtDialog.showConfirm(this, "确认改码:\n" + skuCheckModel.i_id + "(" + skuCheckModel.properties_value + ")=>\n" + msg, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                JSONObject object = new JSONObject();
                object.put("io_id", drpSkusModel.io_id);
                object.put("ioi_id", skuCheckModel.ioi_id);
                object.put("items", jsonArray);
                postSwitchSkus(object.toJSONString(), selectedData);
            }
        });
    }

    /**
     * After ChangeSku succeeds, each selected quantity is taken from the switched row, and the new
     * items get ioi_id, stock and remark from the response matched by sku_id. They are added to
     * the order and inserted just below that row. The row's initQty becomes its reduced quantity,
     * e.g. 5 minus selections of 2 and 1 leaves 2.
     */
    private void postSwitchSkus(String object, final List<SkuCheckModel> selectedData) {
        showProgress();
        List<Object> args = new ArrayList<>();
        args.add(object);
        NetHelper.post("/jht/webapi/inout.aspx",
                "ChangeSku",
                args,
                new RequestCallBack<ArrayList<SkuCheckModel>>() {
                    @Override
                    public void onSuccess(final ArrayList<SkuCheckModel> data, final String message) {
                        showToast("改码成功");
                        SkuCheckModel switchedSku = mAdapter.getData().get(mSwitchSkuPosition);
                        for (SkuCheckModel c : selectedData) {
                            mAdapter.getData().get(mSwitchSkuPosition).checked_qty -= c.checked_qty;
                            for (SkuCheckModel skusBean : data) {
                                if (skusBean.sku_id.equals(c.sku_id)) {
                                    c.ioi_id = skusBean.ioi_id; //添加后续switch ioi_id
                                    c.stock = skusBean.stock;
                                    c.remark = skusBean.remark;
                                }
                            }
                        }
                        switchedSku.initQty = "" + switchedSku.checked_qty;
                        drpSkusModel.skus.addAll(selectedData);
                        mAdapter.addData(mSwitchSkuPosition + 1, selectedData);
                        mAdapter.notifyItemChanged(mSwitchSkuPosition);
                        dismissProgress();
                    }

                    @Override
                    public void onFailure(int msgCode, String strMsg) {
                        dismissProgress();
                        JhtDialog.showError(PeidanActivity.this, strMsg);
                    }
                });
    }

    /**
     * Confirms before deleteSkuInfo removes the order line on the server.
     */
    private void deleteSkuDialog(SkuCheckModel skusBean, String o_id, int position) {
        new JhtDialog(this)
                .setType(JhtDialog.TYPE.CONFIRM)
                .setContent("删除后商品不可恢复，如果误删，请在商品绑定完成后，前往开单界面重新添加商品")
                .setCancelText("取消")
                .setSureText("确认删除")
                .setOnSureClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        deleteSkuInfo(skusBean,o_id,position);
                    }
                })
                .hideCloseBtn()
                .show();
    }

    /**
     * Deletes the line by o_id and oi_id. Only a returned "true", in any case, removes the row
     * locally and recounts the total from checked_qty, and when no rows remain it hides the
     * confirm and finish buttons. The adapter then holds the full list, including completed rows.
     */
    public void deleteSkuInfo(SkuCheckModel skusBean, String o_id, int position) {
        showProgress();
        List<Object> args = new ArrayList<>();
        JSONObject object = new JSONObject();
        object.put("o_id", o_id);
        object.put("oi_id", skusBean.oi_id);
        args.add(object.toJSONString());
        NetHelper.post("/jht/webapi/saleorder.aspx",
                "DeleteOrderItem", args, new RequestCallBack<Object>() {
                    @Override
                    public void onSuccess(Object data, String msg) {
                        dismissProgress();
                        String result = (String) data;
                        if (result.equalsIgnoreCase("true")) {
                            int totalQty = 0;
                            if (mAdapter != null) {
                                if (drpSkusModel != null) {
                                    // 列表位置与skus下标可能不一致，按对象删除
                                    drpSkusModel.skus.remove(skusBean);
                                    mAdapter.setNewData(drpSkusModel.skus);
                                    for (SkuCheckModel m : drpSkusModel.skus) {
                                        totalQty += m.checked_qty;
                                    }
                                }
                                if (mAdapter.getData() == null || mAdapter.getData().size() == 0) {
                                    mConfirmPeiHuoBtn.setVisibility(View.GONE);
                                    findViewById(R.id.btn_distribute_finish).setVisibility(View.GONE);
                                }
                            }
                            setTotalQtyTextStr(String.valueOf(totalQty));
                        }
                    }

                    @Override
                    public void onFailure(int code, String errorMsg) {
                        dismissProgress();
                        JhtDialog.showError(PeidanActivity.this, errorMsg);
                    }
                });
    }

}
