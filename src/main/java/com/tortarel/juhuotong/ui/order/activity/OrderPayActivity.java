/*
 * Runs the settlement screen of a sales document: it builds or loads an OrderEntity, lets the user
 * spread the amount due over at most two checked payment boxes, set a rounding-off amount, and
 * pick delivery, shipping mode, warehouse, shop and other fields, then submits the order through
 * OrderPayPresenter. initData requests payment methods and either fills mOrderEntity from billing
 * data or fetches an order by id; refreshPaymentUI builds the payment rows and requests a checkout
 * calculation. Each calculation or order detail arrives in refreshOrderPageUI, which replaces
 * mOrderEntity and resets amounts and views. Submission runs doSubmit, validateQiankuan,
 * validateFixPrice and initCreateOrderData, ending in commitOrderSuccess or loadFail.
 */
package com.tortarel.juhuotong.ui.order.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.talnoto.util.DensityUtil;
import com.tortarel.JustErp.lib.logic.storage.internet.okhttp.NetHelper;
import com.tortarel.JustErp.lib.logic.storage.internet.okhttp.RequestCallBack;
import com.tortarel.JustErp.lib.logic.storage.sharedpreference.JustSP;
import com.tortarel.JustErp.lib.logic.util.CurrencyUtil;
import com.tortarel.JustErp.lib.logic.util.DateUtil;
import com.tortarel.JustErp.lib.logic.util.DialogJst;
import com.tortarel.JustErp.lib.style.view.JhtDialog;
import com.tortarel.JustErp.lib.style.view.MButton;
import com.tortarel.JustErp.lib.style.view.MoneyPopu;
import com.tortarel.JustErp.lib.style.view.numkeyboard.InputWindow;
import com.tortarel.JustErp.lib.style.wheelpicker.DateSinglePickerWindow;
import com.tortarel.JustErp.lib.utils.StringUtil;
import com.tortarel.JustErp.lib.utils.com.ToastUtil;
import com.tortarel.common_base.base.ActionConstant;
import com.tortarel.common_base.base.LocalBroadcasts;
import com.tortarel.common_base.basemvp.baseabstract.BaseActivity;
import com.tortarel.common_base.listener.OnMultiClickListener;
import com.tortarel.common_base.manager.DataControllerManager;
import com.tortarel.juhuotong.R;
import com.tortarel.juhuotong.address.Lists;
import com.tortarel.juhuotong.address.LogisticCompanySelector;
import com.tortarel.juhuotong.address.activity.AddressListActivity;
import com.tortarel.juhuotong.address.model.AddressModel;
import com.tortarel.juhuotong.address.model.LogisticsCompanyModel;
import com.tortarel.juhuotong.constants.ReuqestConstant;
import com.tortarel.juhuotong.model.BillType;
import com.tortarel.juhuotong.model.UserModel;
import com.tortarel.juhuotong.model.sku.OrderModel;
import com.tortarel.juhuotong.model.sku.SkuCheckModel;
import com.tortarel.juhuotong.model.sku.SkuItems;
import com.tortarel.juhuotong.ui.BillingDataManager;
import com.tortarel.juhuotong.ui.NormalWebActivity;
import com.tortarel.juhuotong.ui.ShopGroupManager;
import com.tortarel.juhuotong.ui.home.activity.OrderPropertieSetActivity;
import com.tortarel.juhuotong.ui.home.model.PaymentModel;
import com.tortarel.juhuotong.ui.mine.bean.ShopModel;
import com.tortarel.juhuotong.ui.order.contract.OrderPayContract;
import com.tortarel.juhuotong.ui.order.model.bean.OrderDetailModel;
import com.tortarel.juhuotong.ui.order.model.bean.OrderEntity;
import com.tortarel.juhuotong.ui.order.model.bean.OrderPayTypeModel;
import com.tortarel.juhuotong.ui.order.model.bean.ScanPayModel;
import com.tortarel.juhuotong.ui.order.presenter.OrderPayPresenter;
import com.tortarel.juhuotong.ui.order.widget.OrderPayTypeSelector;
import com.tortarel.juhuotong.ui.order.widget.PriceRuleSelector;
import com.tortarel.juhuotong.ui.setting.activity.UserListActivity;
import com.tortarel.juhuotong.ui.setting.model.bean.PrintTypeEnum;
import com.tortarel.juhuotong.util.UpdateOrderUtil;
import com.tortarel.juhuotong.warehouse.WarehouseUtils;
import com.tortarel.juhuotong.warehouse.model.WareHouseEntity;
import com.tortarel.juhuotong.warehouse.widget.ShopSelector;
import com.tortarel.juhuotong.warehouse.widget.WareHouseSelector;

import java.util.ArrayList;
import java.util.List;

//单据-结算页面
public class OrderPayActivity extends BaseActivity<OrderPayPresenter> implements View.OnClickListener,
        OrderPayContract.IOrderPayView {
    public static final String TAG = "OrderPayActivity";
    public static final int PAY_XIANJING = 0;
    public static final int PAY_QIANKUAN = 1;
    /**
     * Payment type names. refreshPaymentUI stores them on each payment check box as the
     * R.id.pay_type tag, and initPayStatusView compares that tag, ignoring case, with the cached
     * last payment. PAY_COMBINE_ALI_WECHAT is also compared with check box text, and
     * initCreateOrderData adds it to the order labels.
     */
    public static final String PAY_YUER = "余额支付";
    public static final String PAY_WECHAT = "微信支付";
    public static final String PAY_ALIPAY = "支付宝";
    public static final String PAY_BANK = "银行转账";
    public static final String PAY_CASH = "现金支付";
    public static final String PAY_CUSTOM = "自定义支付";
    public static final String PAY_COMBINE_ALI_WECHAT = "现场收银";
    /**
     * Shipping modes written into request_context.checkout_type by initCreateOrderData and matched
     * against checkout_rule.default_checkout_type in refreshFahuoView. The PaySuccessActivity
     * "isSented" extra is true only when checkout_type equals FAHUO_ZJ.
     */
    public static final String FAHUO_ZJ = "直接发货";
    public static final String FAHUO_ZJPH = "等待配货";
    public static final String FAHUO_KDPH = "直接配货";
    /**
     * lc_id value for on-site pickup. createOrderByLogisticFree writes it whenever the express tab
     * is not selected. checkKuaiDi accepts a company with this value without receiver details, and
     * constrcutLogisticInfo copies only the company fields for it.
     */
    public static final String XCQH = "OTHER.DOOR";
    /**
     * Intent extra keys read in initView and passed on to PaySuccessActivity or ScanPayModel after
     * a successful submit. When FROMSIGN is set and FROMSIGNUPDATEORDER is not, commitOrderSuccess
     * keeps the billing cache.
     */
    public static final String FROMSIGN = "FROMSIGN";
    public static final String FROMSIGNUPDATEORDER = "FROMSIGNUPDATEORDER";
    public static final String IO_ID = "io_id";
    /**
     * Settings key read by confirmQHSK. When it holds true, the take-pay confirmation dialog is
     * skipped and take_pay is set directly.
     */
    public static final String KEY_QUHUOSHOUKUAN = "QUSK";
    public static final String RMB = "¥";

    /**
     * The working order. refreshOrderPageUI replaces it with each object the presenter returns, so
     * a field set on the previous instance survives only if the new object carries it.
     * initCreateOrderData writes the user's choices into it just before the create request.
     */
    public OrderEntity mOrderEntity = new OrderEntity();
    /**
     * Copy of the order's pays as received in refreshOrderPageUI. initCreateOrderData starts from
     * a fresh clone of it before appending the chosen payments, and loadFail restores from it, so
     * a failed submit does not leave appended entries behind for the next attempt.
     */
    public ArrayList<OrderPayTypeModel> mOrginPays = new ArrayList<>();

    /**
     * Every payment check box in display order. Index 0 is the balance box, index 1 is the
     * combined on-site box, and index i + 2 is the i-th PaymentModel. The list runs parallel by
     * index to payAmountTextArray and mPayRouteTxtViewArray, and each box's plain tag is its
     * amount TextView.
     */
    private ArrayList<CheckBox> paymentBoxArray = new ArrayList<>();
    /**
     * Amount labels, one per payment box, sized to the payment model count plus the two fixed
     * boxes. Each label's tag is its check box, set in initPayStatusView.
     */
    private TextView[] payAmountTextArray;
    private TextView[] mPayRouteTxtViewArray;

    /**
     * edNeedPay shows the goods amount. endAmountText shows the sum of the amounts on the checked
     * payment boxes, with a larger font, as set by setNoPayAmount.
     */
    private TextView edNeedPay, endAmountText;

    /**
     * Copied from other_confirm_user in refreshFahuoView. When true, the shipping mode group is
     * hidden and initCreateOrderData does not fall back to FAHUO_ZJ.
     */
    private boolean isRenLing;

    private MButton btnCommit;

    private String imageUrl = "";
    private LinearLayout mLlContent;
    /**
     * OrderModel handed over through DataControllerManager. Non-null means an order built from
     * billing, and only then does refreshPaymentUI request a checkout calculation. When it is
     * null, the order is identified by the "order_id" extra.
     */
    private OrderModel payRequestModel;
    private String mOrderId;
    private TextView tvSupplierName;

    private ImageView expandImg;
    private TextView mYuerTv;
    private String mBalance = "";
    /**
     * Snapshots taken at the start of doSubmit: the amount due after rounding, and the sum of the
     * chosen payments. validateQiankuan and selectpayMoreThanneedPay compare these two values, not
     * the live views.
     */
    String mCreateOrderNeedPay;
    String mCreateOrderSelectPay;
    private String mGoodAmount = "";
    private TextView mYiShuoJingerView;
    /**
     * Order total, already-paid and waiting amounts, normalized to two decimals by
     * refreshOrderPageUI. mWaitPayAmount can later grow by free_amount in resetWaitAmountPrice,
     * and getRealDaiFuMoney derives the amount due from it.
     */
    private String mOrderAmount = "";
    private String mYiShuoAmount = "";
    private String mWaitPayAmount = "0";
    private TextView mDaiShouMoneyView;
    private String mSaleAmout = "";
    private String mBbackAmout = "";
    /**
     * True when an "order_id" extra was given. It hides the order date row in
     * refreshOrderEnableDate, and refreshOrderPageUI then defaults the pay date to the current
     * time instead of the order date.
     */
    private boolean mHasOrder;
    private String lastCachePayment = "";
    /**
     * Set in refreshOrderPageUI for a pure return, where sale_amount is zero and return_amount is
     * negative. It makes isReturnPeiSent true, which hides delivery tabs, shipping modes and the
     * debt row.
     */
    private boolean mReturnGoods = false;
    /**
     * Shows the rounding-off amount with a "¥" prefix. Other methods read the number back with
     * getWithoutRMBText, so any text set here must keep that format.
     */
    private TextView molingText;
    /**
     * Set in doSubmit when the amount due equals the sum of the chosen payments, compared as
     * doubles. In that case validateQiankuan skips the debt and take-pay checks.
     */
    private boolean mIsDengErZhiFu;
    /**
     * Set by getSupplierNameAndDebt. It is true only when max_ar is positive and above pre_ar, and
     * always false for a walk-in customer. checkPaymentOk lets a payable order through without a
     * payment method when it is true.
     */
    private boolean mIsAllowDebt;
    /**
     * After the first rounding edit, mWaitPayAmount includes free_amount again, and
     * getRealDaiFuMoney subtracts the displayed rounding from it. refreshOrderPageUI clears the
     * flag, so the add-back happens at most once per loaded order.
     */
    private boolean mIsMolingAction;
    private LinearLayout mQHTabView, mKDViewGroup, mAmoutViewGroup;
    /**
     * Delivery tab state. NONE is used when delivery selection is disabled, and then
     * createOrderByLogisticFree treats the order like pickup.
     */
    public enum SELECT_QHTAB_ENUM {
        XCQH, KUAIDI, NONE
    }

    private TextView mTabXCQHViw;
    private TextView mTabKudiView;
    /**
     * Checked payment boxes, in the order they were checked. onCheckedChangeListener keeps at most
     * two by evicting index 0 when a third box is checked. Amount calculations treat index 1 as
     * the box that stays.
     */
    private ArrayList<CheckBox> checkedPaymentBoxArray = new ArrayList<>();
    private boolean mIsExitXiaoTui;
    private CheckBox mQhskRadio;
    private RadioButton mFanhuoNoWaitRadio;
    private RadioButton mFanhuoWaitRadio;
    private View mRemarkView;
    private TextView mRemarkTv;
    private TextView mOrderLabel;
    private View mOrderLabelView;
    /**
     * From the "fromPeihuo" extra. It makes isReturnPeiSent true, hides the warehouse row and
     * stops initWareHouseFromOrder.
     */
    private boolean mIsFromPeihuo;
    private View mMolingView;
    private View mMoingLine;
    private LinearLayout mFahuoGroup;
    private List<LogisticsCompanyModel> mLogisticsCompanyModelList;
    private LogisticCompanySelector mLogisticCompanySelector;
    private AddressModel mSelectAddressModel;
    private TextView mKaudiPriceText;
    private TextView mKuadiCompanyText;
    private View mKuaidiPriceGroup;
    private View mKuaidiCompanyGroup;
    private RelativeLayout mReceiverAddressListView;
    private LogisticsCompanyModel mSelectLogisticsCompany;
    private TextView mReceiverAddressView;
    private TextView mReceiverPhoneView;
    /**
     * Set once the user types a freight value. createOrderByLogisticFree then writes
     * mChangelogisticFreight back into checked_freight, because refreshOrderPageUI replaces
     * mOrderEntity between edits.
     */
    private boolean mIsChangeLogisticFreight = false;
    private String mChangelogisticFreight = "";
    private RadioButton mFahuoKaidanShenheRadio;
    private PriceRuleSelector mPriceRuleSelector;
    private boolean mEnableDirectSent = true;//是否支持直接发货
    private boolean isModifyRemark = false;
    /**
     * Kept as text. Empty, zero or negative values mean isMOlingOverMaxFreeAmout never reports an
     * excess, but the rounding popup refuses to open when the value is exactly "0" and the order
     * amount is positive.
     */
    private String  maxCutAmount;//最大允许抹零金额数
    /**
     * Last non-pickup logistics company found on the order in initQuHuoView.
     */
    private LogisticsCompanyModel mTempLastLogisticsCompany;
    private boolean isFromSign = false;
    private boolean isFromSignUpdateOrder = false;
    private String mKH_io_id = "";
    private String mSelectOrderLabelName = "";
    /**
     * True when the "bus_no" setting is non-empty. The combined on-site payment only takes effect
     * when this is set, through isOpenBusPay, isSelectXCSYPay and isUseXCSY.
     */
    private boolean mIsBusNo = false;
    private TextView mOrderDateTv;
    private TextView mPayDateTv;
    /**
     * Order and pay timestamps. They are filled by the date picker, or by refreshOrderPageUI from
     * order_date with any text after the first "." removed. mStartDate is sent as order_date only
     * when non-empty.
     */
    private String mStartDate = "";
    private String mPayDate = "";
    private DateSinglePickerWindow datePickerWindow;
    /**
     * Tells the shared date picker which date it edits. The click handler sets it before
     * showDatePickerWindow, and the picker's callback reads it when a date is chosen.
     */
    boolean isOrderDatePick;
    /**
     * One-shot flag set by autoCalculatePayTypeMoney before it unchecks the combined box, so the
     * unchecked branch of onCheckedChangeListener does not recompute amounts. The listener clears
     * it at the end of every call.
     */
    private boolean isXCSYReset;
    private View mZuifeiView;
    /**
     * 做废订单
     */
    private OrderPayTypeSelector mOrderPayTypeSelector;
    /**
     * Items whose sale price was changed, filled by judgeHasFixPriceAndIsAllReturn. If it is
     * non-empty and the customer is not a walk-in, validateFixPrice shows the PriceRuleSelector
     * before submitting.
     */
    private List<SkuCheckModel> changePriceSkuList = new ArrayList<>();
    private View mCombineAlipayWechartPayView;
    /**
     * Whether the delivery tabs are shown. It comes from checkout_rule.express_enable and is
     * forced to false for return or sent orders.
     */
    private boolean mIsUsePSFS = false;
    private RelativeLayout mShopGroup;
    private ShopModel mSelectShopMode;
    private ArrayList<ShopModel> mShopModels;
    private TextView mShopNameTv;
    /**
     * Shop id of the loaded order. initCreateOrderData sends it when no shop is selected in the
     * shop dialog.
     */
    private String mPreShopId;
    private WareHouseEntity mSelectWareHouseEntity;
    private RelativeLayout mWareHouseGroup;
    private WareHouseSelector mWareHouseSelector;
    private TextView mWarehouseName;
    private List<WareHouseEntity> mWareHouseEntities = new ArrayList<>();
    private View mQhqkTip;
    private View mOrderEnableDateGroup;
    private View mPayDateLayout;
    private boolean mIsSanKe;//订单是否是散客单据
    private View mQiankuanGroup;
    /**
     * Extra read in onCreate and copied into the order passed to createOrderRequest.
     */
    private String enterPageTime;
    private TextView mSellerText;
    private View mSellerLayout;

    /**
     * barColor is assigned before super.onCreate, so it already holds this value while the base
     * class's creation code runs. enterPageTime is read afterwards.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        barColor = "#ffffff";
        super.onCreate(savedInstanceState);
        enterPageTime = getIntent().getStringExtra("enterPageTime");
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        if (getIntent() == null) {
            showToast("数据异常，请重试");
            finish();
        }
        // Read before any data is loaded, because isOpenBusPay and the combined on-site checks
        // depend on it.
        mIsBusNo = StringUtil.isNotEmpty(mSp.getJustSetting("bus_no"));

        // 数据容器中获取数据
        Object obj = DataControllerManager.getInstance().getPassData();
        // Pass data is used only when it is an OrderModel. Otherwise payRequestModel stays null
        // and initData falls back to the order id.
        if (obj != null && obj instanceof OrderModel) {
            payRequestModel = (OrderModel) obj;
        }
        mLlContent = findViewById(R.id.ll_content);
        mOrderId = getIntent().getStringExtra("order_id");
        // An empty or absent "order_id" extra counts as no existing order.
        mHasOrder = !StringUtil.isEmpty(mOrderId);
        mIsFromPeihuo = getIntent().getBooleanExtra("fromPeihuo", false);
        isFromSign = getIntent().getBooleanExtra(FROMSIGN, false);
        isFromSignUpdateOrder = getIntent().getBooleanExtra(FROMSIGNUPDATEORDER, false);
        mKH_io_id = getIntent().getStringExtra(IO_ID);
        expandImg = findViewById(R.id.iv_arrow_expand);
        endAmountText = findViewById(R.id.tv_end_amount);
        tvSupplierName = findViewById(R.id.tv_supplier_name);
        mZuifeiView = findViewById(R.id.zuofei_view);
        mYiShuoJingerView = findViewById(R.id.tv_yishoujinger);
        molingText = findViewById(R.id.tv_moling);
        edNeedPay = findViewById(R.id.ed_need_pay);

        mXiaoTuiView = findViewById(R.id.xiaotui_view);
        mYSJEGroup = findViewById(R.id.yishoujinger_group);
        mYHJELine = findViewById(R.id.ysje_line);
        mDaiShouMoneyView = findViewById(R.id.tv_daishoujinger);

        btnCommit = findViewById(R.id.btn_commit);
        // Without the "@单据-销售单-收款" permission the button is only dimmed and stays clickable.
        // doSubmit checks the same permission again and shows a toast.
        btnCommit.setAlpha(JustSP.getInstance().isShow("@单据-销售单-收款") ? 1f : 0.4f);
        btnCommit.setOnClickListener(onMultiClickListener);
        mYuerTv = findViewById(R.id.yuer_tview);
        mQHTabView = findViewById(R.id.jiesuan_quhuo_tab);
        mAmoutViewGroup = findViewById(R.id.amount_viewgroup);
        mTabXCQHViw = findViewById(R.id.xcqh_tab);
        mTabKudiView = findViewById(R.id.kuaidi_tab);
        mKDViewGroup = findViewById(R.id.kuadi_group);
        mKuaidiPriceGroup = findViewById(R.id.kuaidi_price_viewgroup);
        mKaudiPriceText = findViewById(R.id.kaudi_price_text);
        mKuaidiCompanyGroup = findViewById(R.id.kuaidi_bar);
        mKuadiCompanyText = findViewById(R.id.kuai_company);
        mReceiverAddressListView = findViewById(R.id.receiver_address_list);
        mReceiverAddressView = findViewById(R.id.receiver_address_tv);
        mReceiverPhoneView = findViewById(R.id.receiver_phone_tv);
        mMolingView = findViewById(R.id.quhuo_tab_moling);
        mMoingLine = findViewById(R.id.moling_line);
        mCombineAlipayWechartPayView = findViewById(R.id.combine_alipay_wechat_viewgroup);
        mQiankuanGroup = findViewById(R.id.qiankuan_group);
        mQhskRadio = findViewById(R.id.qhskradio);
        mFahuoGroup = findViewById(R.id.fahuo_type_group);
        mFanhuoNoWaitRadio = findViewById(R.id.fanhuo_nowait_radio);
        mFahuoKaidanShenheRadio = findViewById(R.id.fanhuo_kaidanpeihuo_radio);
        mFanhuoWaitRadio = findViewById(R.id.fanhuo_wait_radio);
        mQhqkTip = findViewById(R.id.qhqk_tip);
        mQhqkTip.setOnClickListener(onMultiClickListener);
        mWareHouseGroup = findViewById(R.id.warehouse_group);
        mWareHouseGroup.setOnClickListener(onMultiClickListener);
        mWarehouseName = findViewById(R.id.warehouse_name);
        mRemarkView = findViewById(R.id.remark_viewgroup);
        mRemarkTv = findViewById(R.id.remark_tv);

        mOrderLabelView = findViewById(R.id.orderlabel_viewgroup);
        mOrderLabel = findViewById(R.id.order_label);

        mShopGroup = findViewById(R.id.shop_layout);
        mShopGroup.setOnClickListener(onMultiClickListener);
        mShopNameTv = findViewById(R.id.shop_name);

        mOrderEnableDateGroup = findViewById(R.id.order_settime_layout);
        mOrderEnableDateGroup.setOnClickListener(onMultiClickListener);
        mOrderDateTv = findViewById(R.id.order_time_tv);
        mPayDateLayout = findViewById(R.id.pay_settime_layout);
        mPayDateLayout.setOnClickListener(onMultiClickListener);
        mPayDateTv = findViewById(R.id.pay_time_tv);
        mSellerLayout = findViewById(R.id.seller_layout);
        // The seller row follows BillingDataManager.isShowOwner. A tap on it opens
        // UserListActivity for one user, and the chosen u_id becomes owner_id in onActivityResult.
        mSellerLayout.setVisibility(BillingDataManager.getInstance().isShowOwner ? View.VISIBLE : View.GONE);
        mSellerText = findViewById(R.id.seller_name);
    }

    private boolean isOpenBusPay() {
        // Example: with bus_no set, a wait amount of "12.50" gives true and "0.00" gives false, so
        // a zero or refund order never offers the combined on-site payment.
        return mIsBusNo && (StringUtil.toDouble(mWaitPayAmount) > 0);
    }

    /**
     * Wires every payment row and decides which amount labels show. It relies on paymentBoxArray
     * and both TextView arrays being built by refreshPaymentUI, and it runs from
     * refreshOrderPageUI and from refreshPaymentUI when an order detail arrived first.
     */
    private void initPayStatusView() {
        if (mOrderEntity.checkout_rule != null) {
            boolean quickPay = mOrderEntity.checkout_rule.quick_pay;
        }
        // Precedence for the cached payment: checkout_used.payment, then the combined on-site type
        // when bus pay is open, then the type tag of the only checked box, or of the second one
        // when two are checked. The checked list here still holds the selection from before the
        // reset below.
        lastCachePayment = getCurDrpPayment();
        if (isOpenBusPay()) {
            lastCachePayment = PAY_COMBINE_ALI_WECHAT;
            mCombineAlipayWechartPayView.setVisibility(View.VISIBLE);
        } else {
            mCombineAlipayWechartPayView.setVisibility(View.GONE);
        }

        if (checkedPaymentBoxArray != null && checkedPaymentBoxArray.size() > 0) {
            if (checkedPaymentBoxArray.size() == 1) {
                if (checkedPaymentBoxArray.get(0) != null && checkedPaymentBoxArray.get(0).getTag(R.id.pay_type) != null) {
                    lastCachePayment = checkedPaymentBoxArray.get(0).getTag(R.id.pay_type).toString();
                }
            } else if (checkedPaymentBoxArray.size() == 2) {
                if (checkedPaymentBoxArray.get(1) != null && checkedPaymentBoxArray.get(1).getTag(R.id.pay_type) != null) {
                    lastCachePayment = checkedPaymentBoxArray.get(1).getTag(R.id.pay_type).toString();
                }
            }
        }
        System.out.println("======================initPayStatusView===========================");
        // Every box is unchecked first. On a repeat call the listener from the earlier call is
        // already attached, so unchecking a checked box runs its unchecked branch and removes it
        // from checkedPaymentBoxArray.
        for (int i = 0; i < paymentBoxArray.size(); i++) {
            paymentBoxArray.get(i).setChecked(false);
            paymentBoxArray.get(i).setOnCheckedChangeListener(onCheckedChangeListener);
            payAmountTextArray[i].setOnClickListener(listener);
            // Two-way link: box to amount label through the plain tag, and label to box. This is
            // separate from the keyed R.id.pay_type tag. getLeftPayAmount, the click listeners and
            // initCreateOrderData all depend on these tags.
            paymentBoxArray.get(i).setTag(payAmountTextArray[i]);
            payAmountTextArray[i].setTag(paymentBoxArray.get(i));

            mPayRouteTxtViewArray[i].setTag(paymentBoxArray.get(i));
            mPayRouteTxtViewArray[i].setOnClickListener(mPayRouteListener);
            // When a cached payment exists, the amount label of each row whose type tag differs
            // from it, ignoring case, is hidden. Matching rows are left visible.
            if (!StringUtil.isEmpty(lastCachePayment)) {
                if (paymentBoxArray.get(i).getTag(R.id.pay_type) != null
                        && !paymentBoxArray.get(i).getTag(R.id.pay_type).toString().equalsIgnoreCase(lastCachePayment)) {
                    payAmountTextArray[i].setVisibility(View.GONE);
                } else {
                    TextView child = (TextView) paymentBoxArray.get(i).getTag();
                    paymentBoxArray.get(i).setVisibility(View.VISIBLE);
                }
            }
        }

        if (paymentBoxArray.size() > 0) {
            //没有余额，禁用
            if ((StringUtil.toDouble(mBalance) <= 0 && isValueMoreThenZero(mWaitPayAmount)) || mIsSanKe) {
                paymentBoxArray.get(0).setEnabled(false);
                paymentBoxArray.get(0).setAlpha(0.4f);
                mYuerTv.setText("(¥0)");
                ((View) paymentBoxArray.get(0).getParent()).setVisibility(View.GONE);
            } else {
                paymentBoxArray.get(0).setEnabled(true);
                paymentBoxArray.get(0).setAlpha(1.0f);
                mYuerTv.setText("(¥" + mBalance + ")");
                ((View) paymentBoxArray.get(0).getParent()).setVisibility(View.VISIBLE);
            }
        }
        // The expand arrow is put in its expanded state and then hidden, so the collapse branch in
        // initListener cannot be reached from the screen.
        expandImg.setRotation(180);
        expandImg.setSelected(true);
        expandImg.setVisibility(View.GONE);


    }

    private TextView mXiaoTuiView;
    private View mYSJEGroup;
    private View mYHJELine;

    /**
     * Fills a balance amount label with the smaller of balance and amount due. Example: balance
     * "100" and wait "80.00" with a rounding of 0.50 active shows ¥79.50, while balance "50" shows
     * ¥50. It returns false without touching the label when the label is null or the balance is
     * empty.
     */
    private boolean setLeaveEnableYuer(TextView child) {
        if (child == null || StringUtil.isEmpty(mBalance)) {
            return false;
        }

        if (StringUtil.toDouble(mBalance) >= StringUtil.toDouble(mWaitPayAmount)) {
            child.setText( getSwitchRMBTextApperance(CurrencyUtil.div(getRealDaiFuMoney(), "1", 2)));
        } else {
            child.setText(getSwitchRMBTextApperance(mBalance));
        }
        return true;
    }


    /**
     * The two string keys choose the styling branch in changePeiSongUI. They are only compared
     * with each other, so their text has no other meaning.
     */
    private SELECT_QHTAB_ENUM mCurrentQHTab = SELECT_QHTAB_ENUM.NONE;
    private final String XCQH_TEXT = "XCPS_TEXT";
    private final String KUAIDI_TEXT = "KUAIDI_TEXT";

    private void switchQuhuoTab(int id) {
        if (id == R.id.xcqh_tab) {
            clickQuhuo(SELECT_QHTAB_ENUM.XCQH);
        } else if (id == R.id.kuaidi_tab) {
            clickQuhuo(SELECT_QHTAB_ENUM.KUAIDI);
        }
    }

    /**
     * Keeps the current rounding in checked_free_amount so the recalculation carries it, adjusts
     * the shipping radios, writes the logistics fields for the new tab, and then asks the
     * presenter for a new calculation. The result arrives in refreshOrderPageUI.
     */
    private void clickQuhuo(SELECT_QHTAB_ENUM tabEnum) {
        mCurrentQHTab = tabEnum;
        mOrderEntity.checked_free_amount = getMolingText();
        setKaiDanFaHuOVisible();
        createOrderByLogisticFree();
        getCalCheckoutOrder();
    }

    /**
     * Single dispatcher for the screen's clickable views, matched by view id. OnMultiClickListener
     * is the base-library click wrapper.
     */
    OnMultiClickListener onMultiClickListener = new OnMultiClickListener() {
        @Override
        public void onMultiClick(View v) {
            int id = v.getId();
            if (id == R.id.xcqh_tab) {
                switchQuhuoTab(id);
            } else if (id == R.id.kuaidi_tab) {
                switchQuhuoTab(id);
            } else if (id == R.id.receiver_address_list) {
                if (mOrderEntity != null) {
                    Intent intent = new Intent(OrderPayActivity.this, AddressListActivity.class);
                    intent.putExtra(AddressListActivity.class.getSimpleName(), mOrderEntity.drp_co_id);
                    intent.putExtra("NATIVE_ORIGIN", true);
                    startActivityForResultAni(intent, ReuqestConstant.SELECT_ADDRES_LIST_REQUEST_CODE);
                }
            } else if (id == R.id.quhuo_tab_moling) {//抹零

                // The rounding popup is refused only when a limit was explicitly given as zero for
                // a positive order. An empty maxCutAmount lets it open.
                float fmaxCutAmout = StringUtil.toFloat(maxCutAmount);
                double orderAmountD = StringUtil.toDouble(mOrderAmount);
                if (!StringUtil.isEmpty(maxCutAmount) && fmaxCutAmout == 0 && orderAmountD > 0){
                    JhtDialog.showTip(OrderPayActivity.this,"当前不允许设置抹零金额");
                    return;
                }

                final MoneyPopu moneyPopu = new MoneyPopu(OrderPayActivity.this);
                // MoneyPopu gets at most the last 8 characters of the two-decimal amount. Example:
                // "123456789.00" becomes "56789.00", and a negative "-1234567.00" becomes
                // "-34567.00". The rounding is later computed against this shortened amount.
                String amount = CurrencyUtil.div(mOrderAmount, "1", 2);
                int textLength = amount.length();
                if (orderAmountD > 0 && textLength > 8) {
                    amount = amount.substring(textLength - 8, textLength);
                }else if (orderAmountD < 0 && textLength > 9){
                    amount = "-" + amount.substring(textLength - 8, textLength);
                }
                final String shownAmount = amount;
                moneyPopu.show(StringUtil.toDouble(shownAmount), new MoneyPopu.OnMoneyEditCommitListener() {
                    @Override
                    public void onCommit(double money) {
                        // Adds free_amount back into mWaitPayAmount once, before the new rounding
                        // replaces the old one.
                        resetWaitAmountPrice();

                        String moneyStr = money + "";
                        // A zero entry is written as "00000.00", so the rounding becomes the whole
                        // shown amount. Example: shown "128.35" with an entry of 0 gives 128.35,
                        // and an entry of 128 gives 0.35.
                        if (money == 0) {
                            moneyStr = "00000.00";
                        }
                        String nMolingMoney = CurrencyUtil.subtractBigDecimal(shownAmount, moneyStr);

                        if (isMOlingOverMaxFreeAmout(nMolingMoney)) {
                            showToast("抹零金额不能超过最大抹零金额");
                        } else {
                            refreshAmountAfterMoling(nMolingMoney);
                        }

                    }
                });
                // The custom option closes the popup and opens a keypad where the rounding amount
                // itself is typed, rather than the amount to keep.
                moneyPopu.setOnSkuEditCommitListener(
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                resetWaitAmountPrice();
                                moneyPopu.dismiss();
                                customizeMolingDialog();
                            }
                        }
                );

            } else if (id == R.id.kuaidi_bar) {
                getLogisticsCompanyList();
            } else if (id == R.id.kaudi_price_text || id == R.id.kuaidi_price_viewgroup) {
                showInputLogisticFree();
            } else if (id == R.id.zuofei_view) {
                zuoFeiDingdan();
            } else if (id == R.id.btn_commit) {
                doSubmit();
            } else if (id == R.id.qhqk_tip) {
                JhtDialog.showTip(OrderPayActivity.this, getString(R.string.qkqh_tip));
            } else if (id == R.id.warehouse_group) {
                // When UpdateOrderUtil returns tip text, the warehouse cannot be changed. The tip
                // is shown instead of the selector.
                String updateOrderQtyTipString = UpdateOrderUtil.getUpdateOrderQtyTipString();
                if (!StringUtil.isEmpty(updateOrderQtyTipString)) {
                    JhtDialog.showTip(OrderPayActivity.this, updateOrderQtyTipString);
                } else {
                    showWareHouseDialog();
                }
            } else if (id == R.id.remark_viewgroup || id == R.id.remark_tv) {
                showAddRemarkPopu();
            } else if (id == R.id.orderlabel_viewgroup || id == R.id.order_label) {
                Intent intent = new Intent(OrderPayActivity.this, OrderPropertieSetActivity.class);
                intent.putExtra(OrderPropertieSetActivity.class.getSimpleName(), false);
                startActivityForResultAni(intent, ReuqestConstant.SELECT_ORDER_LABEL_CODE);
            } else if (id == R.id.shop_layout) {
                showShopDialog();
            } else if (id == R.id.order_settime_layout) {
                isOrderDatePick = true;
                showDatePickerWindow();
            } else if (id == R.id.pay_settime_layout) {
                isOrderDatePick = false;
                showDatePickerWindow();
            } else if (id == R.id.seller_layout) {
                Intent intent = new Intent(OrderPayActivity.this, UserListActivity.class);
                intent.putExtra("singleChooseUser", true);
                intent.putExtra("status", "Confirmed");
                startActivityForResult(intent, ReuqestConstant.SELECT_USER);
            }
        }
    };

    /**
     * One picker is created lazily and reused for both dates. Its callback reads isOrderDatePick
     * when a date is chosen. An empty target date defaults to the current time formatted with
     * DateUtil.YMDHMS.
     */
    private void showDatePickerWindow() {
        if (datePickerWindow == null) {
            datePickerWindow = new DateSinglePickerWindow(this, new DateSinglePickerWindow.OnDateSingleSelectedListener() {
                @Override
                public void onDateSelected(String date) {
                    if (isOrderDatePick) {
                        mOrderDateTv.setText(date);
                        mStartDate = date;
                    } else {
                        mPayDateTv.setText(date);
                        mPayDate = date;
                    }
                }
            });
        }
        datePickerWindow.show();

        if (isOrderDatePick) {
            if (StringUtil.isEmpty(mStartDate)) {
                mStartDate = DateUtil.getNextDay(DateUtil.YMDHMS, 0);
            }
        } else {
            if (StringUtil.isEmpty(mPayDate)) {
                mPayDate = DateUtil.getNextDay(DateUtil.YMDHMS, 0);
            }
        }
        // initDate runs 200 ms after show(), on the order date view's handler, with the title and
        // current value of whichever date is being edited.
        mOrderDateTv.postDelayed(new Runnable() {
            @Override
            public void run() {
                datePickerWindow.initDate(isOrderDatePick ? "开单时间: " : "付款时间: ", isOrderDatePick ? mStartDate : mPayDate);
            }
        }, 200);

    }

    private void showAddRemarkPopu() {
        // Pre-fills the current remark. A commit sets isModifyRemark, so later calls to
        // setRemarkView from refreshOrderPageUI keep the typed text instead of the order's remark.
        JhtDialog.showHighInputText(this, "添加备注",
                mRemarkTv != null && mRemarkTv.getText() != null && StringUtil.isNotEmpty(mRemarkTv.getText().toString())
                        ? mRemarkTv.getText().toString()
                        : "", new JhtDialog.OnInputCommitListener() {
                    @Override
                    public void onInputCommit(String content) {
                        isModifyRemark = true;
                        setRemarkView(content, false);
                    }
                });
    }


    private void refreshAmountAfterMoling(String moling) {
        // Magnitudes are compared so refund orders work too. Example: a wait amount of "50.00"
        // rejects a rounding of 60, and "-50.00" rejects "-60". Accepted values are shown with two
        // decimals, the payment amounts are redistributed and the due label is refreshed.
        if (Math.abs(StringUtil.toDouble(moling)) > Math.abs(StringUtil.toDouble(mWaitPayAmount))) {
            showToast("抹零金额不能超过待收金额");
            return;
        }
        molingText.setText(getSwitchRMBTextApperance(CurrencyUtil.div(moling, "1", 2)));
        refreshChangeMolingOrLogisticFree();
        refreshDaiShouJinger();
    }

    private void resetWaitAmountPrice() {
        // Example: wait "99.50" with free_amount "0.50" becomes "100.00". A rounding of 1.00 then
        // makes getRealDaiFuMoney return 99.00. The flag keeps a second edit from adding
        // free_amount again.
        if (!mIsMolingAction) {
            mIsMolingAction = true;
            mWaitPayAmount = CurrencyUtil.addBigDecimal(mWaitPayAmount, mOrderEntity.free_amount);
        }
    }

    private boolean isMOlingOverMaxFreeAmout(String moling) {
        //当前用户最大允许抹零金额
        if (StringUtil.isEmpty(maxCutAmount) || StringUtil.isEmpty(moling) || StringUtil.toFloat(moling) == 0
                || StringUtil.toFloat(maxCutAmount) < 0) {
            return false;
        }
        if (StringUtil.toFloat(maxCutAmount) == 0){
            return false;
        }
        if (StringUtil.toFloat(moling) > StringUtil.toFloat(maxCutAmount)) {
            return true;
        }
        return false;
    }

    private void customizeMolingDialog() {
        // Keypad for typing the rounding amount itself. For a negative order amount a "-" tip is
        // shown and a "-" is put in front of input without one. Example: order -30 and input "2"
        // gives "-2", which is then checked against the limit and the wait amount.
        InputWindow inputWindow = new InputWindow(OrderPayActivity.this, null);
        inputWindow.apply();
        inputWindow.init("", "请输入自定义抹零金额");
        inputWindow.setPointText("·");
        final double orderAmountD = StringUtil.toDouble(mOrderAmount);
        if (orderAmountD < 0) {
            inputWindow.setTipViewVisibleAndTipStr(true,"-");
        } else {
            inputWindow.setTipViewVisible(false);
        }
        inputWindow.showAtLocation(getWindow().peekDecorView(), Gravity.BOTTOM, 0, 0);
        inputWindow.setOnCommitListener(new InputWindow.OnCommitListener() {
            @Override
            public void onCommit(String value) {
                if (!StringUtil.isEmpty(value)) {
                    if (orderAmountD < 0 && !value.contains("-")) {
                        value = "-" + value;
                    }
                    if (isMOlingOverMaxFreeAmout(value)) {
                        showToast("抹零金额不能超过最大抹零金额");
                    } else {
                        refreshAmountAfterMoling(value);
                    }
                }
            }
        });

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results are handled only with RESULT_OK and data. A new address refreshes the receiver
        // text and recalculates with action CHANGELC. A label is merged into the label text. A
        // chosen seller sets owner_id, which is sent at submit.
        if (resultCode == RESULT_OK && data != null) {
            if (requestCode == ReuqestConstant.SELECT_ADDRES_LIST_REQUEST_CODE) {
                mSelectAddressModel = (AddressModel) data.getSerializableExtra("address_select_key");
                refreshReceiverMsg();
                getLogisticsFree(false);
            } else if (requestCode == ReuqestConstant.SELECT_ORDER_LABEL_CODE) {
                mSelectOrderLabelName = (String) data.getSerializableExtra("select_order_label");
                refreshOrderLables();
            } else if (requestCode == ReuqestConstant.SELECT_USER) {
                UserModel seller = (UserModel) data.getSerializableExtra("userModel");
                mSellerText.setText(seller.name);
                mOrderEntity.owner_id = seller.u_id;
            }
        }
    }

    /**
     * Shows jht_labels plus the label chosen in OrderPropertieSetActivity, dropping that choice if
     * it is already present. Example: "A,B" with "B" chosen shows "A,B" and clears the choice,
     * while "C" shows "A,B,C". With no labels and no choice, the text is left unchanged.
     */
    private void refreshOrderLables() {
        if (mOrderLabel == null) {
            return;
        }
        String labels = mOrderEntity.jht_labels;
        if (StringUtil.isNotEmpty(labels)) {
            String[] split = labels.split(",");
            for (String value : split) {
                if (TextUtils.equals(value, mSelectOrderLabelName)) {
                    mSelectOrderLabelName = "";
                    break;
                }
            }
            if (StringUtil.isNotEmpty(mSelectOrderLabelName)) {
                mOrderLabel.setText(labels + "," + mSelectOrderLabelName);
            } else {
                mOrderLabel.setText(labels);
            }
        } else if (StringUtil.isNotEmpty(mSelectOrderLabelName)) {
            mOrderLabel.setText(mSelectOrderLabelName);
        }
    }

    private String getRealDaiFuMoney() {
        String daishouMoney = mWaitPayAmount;

        // The rounding is subtracted only after a rounding edit and when the wait amount is
        // non-zero. Otherwise mWaitPayAmount is returned as it is. Example: "100.00" with a
        // displayed rounding of "0.35" gives 99.65.
        if (mIsMolingAction && StringUtil.toDouble(daishouMoney)!=0) {
            //待收金额 扣除抹零金额
            daishouMoney = CurrencyUtil.subtractBigDecimal(mWaitPayAmount, getWithoutRMBText(molingText));
        }

        return daishouMoney;
    }

    private String getNeedPayAmount() {
        return getRealDaiFuMoney();
    }

    /**
     * Amount a box should take so the payments add up to the amount due. For a checked box with a
     * partner, it is the due minus the partner. For an unchecked box it is the due minus the only
     * checked box, or minus the box that would stay. Example: due 100 with [cash 60, wechat 40]
     * gives 60 for a new box.
     */
    private String getLeftPayAmount(CheckBox checkBox) {
        String leftPayAmount = getNeedPayAmount();
        if (checkedPaymentBoxArray.contains(checkBox)) {
            if (checkedPaymentBoxArray.size() != 1) {  //存在两个选中，扣除另外一个的金额
                CheckBox otherCheckBox = checkedPaymentBoxArray.get(1);
                if (checkBox == checkedPaymentBoxArray.get(1)) {
                    otherCheckBox = checkedPaymentBoxArray.get(0);
                }
                TextView tvOther = (TextView) otherCheckBox.getTag();
                leftPayAmount = CurrencyUtil.subtractBigDecimal(leftPayAmount, getWithoutRMBText(tvOther));
            }
        } else {
            if (checkedPaymentBoxArray.size() != 0) {
                if (checkedPaymentBoxArray.size() == 1) {
                    TextView textView = (TextView) checkedPaymentBoxArray.get(0).getTag();
                    leftPayAmount = CurrencyUtil.subtractBigDecimal(leftPayAmount, getWithoutRMBText(textView));
                } else if (checkedPaymentBoxArray.size() == 2) {
                    TextView tvOther1 = (TextView) checkedPaymentBoxArray.get(0).getTag();
                    TextView tvOther2 = (TextView) checkedPaymentBoxArray.get(1).getTag();
                    String moneyOne = getWithoutRMBText(tvOther1);
                    String moneyTwo = getWithoutRMBText(tvOther2);
                    // With two boxes checked, a newly checked box evicts index 0, so index 1's
                    // amount is subtracted. Only when index 1 is zero and index 0 is not is index
                    // 0 subtracted, which matches showInputNumDialog unchecking such a zero box
                    // first. Example: [100, 0] leaves 0.
                    if (StringUtil.toFloat(moneyTwo) == 0 && StringUtil.toFloat(moneyOne) != 0) {
                        leftPayAmount = CurrencyUtil.subtractBigDecimal(leftPayAmount, moneyOne);
                    } else {
                        leftPayAmount = CurrencyUtil.subtractBigDecimal(leftPayAmount, moneyTwo);
                    }
                } else {
                    leftPayAmount = "0";
                }
            }
        }
        return leftPayAmount;
    }

    /**
     * Keeps checkedPaymentBoxArray, the visible amount labels and the auto-filled amounts
     * consistent. When a box is checked, the new box gets the remaining amount. When a box is
     * unchecked, the remaining box is refilled with the whole remainder. Programmatic setChecked
     * calls from other methods run through here too.
     */
    private CompoundButton.OnCheckedChangeListener onCheckedChangeListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            if (isChecked) {
                // Eviction unchecks the oldest box, which re-enters this listener. The box is
                // already removed, so only its label and amount are reset to 0.00.
                if (checkedPaymentBoxArray.size() >= 2) {
                    CheckBox checkBox = checkedPaymentBoxArray.remove(0);
                    checkBox.setChecked(false);
                    resetSelectLabel(checkBox);
                }
                checkedPaymentBoxArray.add((CheckBox) buttonView);
                resetSelectLabel(buttonView);
                TextView textView = (TextView) buttonView.getTag();
                String leftPayAmount = getLeftPayAmount((CheckBox) buttonView);
                float leftPayAmountFloat = StringUtil.toFloat(leftPayAmount);
                // Set by showInputNumDialog so the typed amount is not overwritten. This early
                // return also skips the clearing of isXCSYReset and the sum refresh, which the
                // keypad callback performs itself.
                if (fromInputCheck) {
                    fromInputCheck = false;
                    return;
                }
                // Only box: it takes the whole amount due, except the "余额" box, which takes the
                // smaller of balance and due.
                if (checkedPaymentBoxArray.size() == 1) {
                    textView.setText(getSwitchRMBTextApperance("0.00"));
                    if (!StringUtil.isEmpty(leftPayAmount)) {
                        String buttonName = ((CheckBox) buttonView).getText().toString();
                        if (TextUtils.equals(buttonName, "余额")) {
                            setLeaveEnableYuer(textView);
                        } else {
                            textView.setText(getSwitchRMBTextApperance(leftPayAmount));
                        }
                    }
                } else if (checkedPaymentBoxArray.size() == 2) {
                    // Second box: it takes the due minus the first box. Example: cash typed 70
                    // with a due of 100 fills wechat with 30. If the new box is the balance box
                    // and that remainder exceeds the balance, a toast shows and the balance is
                    // used instead.
                    CheckBox checkBox = checkedPaymentBoxArray.get(0);
                    TextView preTextView = (TextView) checkBox.getTag();
                    String moneyStr = checkIsYuePaymentAndBalanceEnough(textView, leftPayAmount) ?
                            leftPayAmount : mBalance;
                    textView.setText(getSwitchRMBTextApperance(moneyStr));
                }
            } else {
                // Skipped when autoCalculatePayTypeMoney removes the combined box itself. In that
                // case the list and the amounts are already handled there.
                if (!isXCSYReset) {
                    if (checkedPaymentBoxArray.contains(buttonView)) {
                        checkedPaymentBoxArray.remove(buttonView);
                        // The remaining box takes the whole remainder again, which for a single
                        // box is the full amount due. Example: due 100 and wechat unchecked
                        // refills cash with 100.
                        if (checkedPaymentBoxArray.size() == 1) {
                            CheckBox checkBox = checkedPaymentBoxArray.get(0);
                            TextView preTextView = (TextView) checkBox.getTag();
                            String leftPayAmount = getLeftPayAmount(checkBox);
                            if (!StringUtil.isEmpty(leftPayAmount)) {
                                String buttonName = checkBox.getText().toString();
                                if (TextUtils.equals(buttonName, "余额")) {
                                    setLeaveEnableYuer(preTextView);
                                } else {
                                    preTextView.setText(getSwitchRMBTextApperance(leftPayAmount));
                                }
                            } else {
                                preTextView.setText(getSwitchRMBTextApperance("0.00"));
                            }

                        }
                    }
                    resetSelectLabel(buttonView);
                    TextView textView = (TextView) buttonView.getTag();
                    textView.setText(getSwitchRMBTextApperance("0.00"));
                }
            }
            // The flag lasts one call. Clearing it here means only the next uncheck is skipped.
            isXCSYReset = false;
            setNoPayAmount();
        }
    };

    /**
     * Shows the amount label of the matching box while it is checked and hides it otherwise. The
     * row is found by object identity in paymentBoxArray.
     */
    private void resetSelectLabel(CompoundButton buttonView) {
        for (int i = 0; i < paymentBoxArray.size(); i++) {
            if (paymentBoxArray.get(i) == buttonView) {
                payAmountTextArray[i].setVisibility(!buttonView.isChecked() ? View.GONE : View.VISIBLE);
                break;
            }
        }
    }

    private boolean fromInputCheck = false;
    /**
     * Keeps the three shipping radios mutually exclusive by unchecking the other two, and enforces
     * that take-pay excludes direct shipping. Checking take-pay while nothing is chosen selects
     * the wait mode. Direct shipping is refused with a toast when mEnableDirectSent is false.
     */
    CompoundButton.OnCheckedChangeListener checkedChangeListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            if (isChecked) {
                switch (buttonView.getId()) {
                    case R.id.qhskradio:
                        if (mFanhuoNoWaitRadio.isChecked()) {
                            showToast("选择取货收款后，发货模式限定为「仅开单」和「开单并审核」");
                            mQhskRadio.setChecked(false);
                        } else if (!mFanhuoWaitRadio.isChecked() && !mFahuoKaidanShenheRadio.isChecked()) {
                            mFanhuoWaitRadio.setChecked(true);
                        }
                        break;
                    case R.id.fanhuo_nowait_radio:
                        if (mEnableDirectSent) {
                            if (mQhskRadio.isChecked()) {
                                showToast("选择取货收款后，发货模式限定为「仅开单」和「开单并审核」");
                                mFanhuoNoWaitRadio.setChecked(false);
                            } else {
                                mFanhuoWaitRadio.setChecked(false);
                                mFahuoKaidanShenheRadio.setChecked(false);
                            }
                        } else {
                            mFanhuoNoWaitRadio.setChecked(false);
                            showToast(getResources().getString(R.string.pack_activated_tip));
                        }
                        break;
                    case R.id.fanhuo_wait_radio:
                        mFanhuoNoWaitRadio.setChecked(false);
                        mFahuoKaidanShenheRadio.setChecked(false);
                        break;
                    case R.id.fanhuo_kaidanpeihuo_radio:
                        mFanhuoNoWaitRadio.setChecked(false);
                        mFanhuoWaitRadio.setChecked(false);
                        break;
                }
            } else {
                switch (buttonView.getId()) {
                    case R.id.qhskradio:
                        break;
                }
            }
        }
    };

    private String getSelectPayAddMoney() {
        // Sums the numbers shown on the checked boxes. Example: ¥60.00 and ¥40.00 give 100. With
        // nothing checked it returns "0.00", which doSubmit uses as the paid amount.
        String totoalMoney = "0.00";
        for (CheckBox checkBox : checkedPaymentBoxArray) {
            totoalMoney = CurrencyUtil.addBigDecimal(totoalMoney, getWithoutRMBText((TextView) checkBox.getTag()));
        }
        return totoalMoney;
    }

    private void validateQiankuan() {
        // Routes after doSubmit. If paid equals due, validateFixPrice runs directly. If paid is at
        // least due (or beyond it for refunds), non-walk-in customers must confirm, and walk-in
        // customers go to take-pay or pricing. Paying less goes to the take-pay confirmation or to
        // calQianKuan. Cancelling re-enables the commit button.
        if (mIsDengErZhiFu) {
            validateFixPrice();
        } else {
            if (selectpayMoreThanneedPay()) {
                if (!mIsSanKe) {  //散客单据不计算欠款
                    // The dialog text uses "开单" for a new order and "结算" otherwise, as decided by
                    // isNewOrder.
                    JhtDialog.showConfirm(OrderPayActivity.this, "实收金额与待收金额不一致，是否确认" + (isNewOrder() ? "开单" : "结算"), new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            btnCommit.setEnabled(true);
                        }
                    }, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            getQKType();
                            validateFixPrice();
                        }
                    });
                } else {
                    if (mQhskRadio.isChecked()) {
                        confirmQHSK();
                    } else {
                        validateFixPrice();
                    }
                }
            } else {
                if (mQhskRadio.isChecked()) {
                    confirmQHSK();
                } else {  //欠款 不选择取货收款，必须进行欠款计算判断
                    calQianKuan();
                }
            }
        }
    }

    private void confirmQHSK() {
        // Without the stored skip setting, showQiankuanDialog decides. With it, take_pay is set
        // and pricing proceeds at once.
        if (!mSp.getJustSettingBoolean(KEY_QUHUOSHOUKUAN, false)) {
            showQiankuanDialog();
        } else {
            mOrderEntity.take_pay = true;
            validateFixPrice();
        }
    }

    private void getQKType() {
        if (mQhskRadio.isChecked()) {
            mOrderEntity.take_pay = true;
        }
    }

    //根据订单金额计算抹零金额
    private void calcaMoney() {
        // Derives a rounding from MoneyPopu.CacalMoney using only the last 8 characters of the
        // order amount, then puts the cut-off prefix back. Example: "128.35" with a result of
        // 128.0 gives a rounding of 0.35. A result of 0 makes the rounding the whole amount, and
        // an unchanged result leaves the text alone. A negative wait amount returns early.
        if (!isValueMoreThenZero(mWaitPayAmount)) {
            return;
        }

        String amount = mOrderAmount;
        String extraPrefix = "";
        if (amount.length() > 8) {
            extraPrefix = amount.substring(0, amount.length() - 8);
            amount = amount.substring(amount.length() - 8, amount.length());
        }
        double money = MoneyPopu.CacalMoney(this, StringUtil.toFloat(amount));
        if (money != StringUtil.toFloat(amount)) {
            if (money == 0) {
                molingText.setText(getSwitchRMBTextApperance(mOrderAmount));
            } else {
                String moneyStr = money + "";
                if (!TextUtils.isEmpty(extraPrefix)) {
                    moneyStr = extraPrefix + moneyStr;
                }

                String nMolingMoney = CurrencyUtil.subtractBigDecimal(mOrderAmount, moneyStr);

                molingText.setText(getSwitchRMBTextApperance(nMolingMoney));
            }

        }
    }

    private boolean checkKuaiDi() {
        // Applies only in the express tab. A company is required, and the pickup company passes at
        // once. Any other company needs an address model with receiver name, mobile and address,
        // and each missing part shows its own toast.
        if (isSelectKuaidDi()) {
            if (mSelectLogisticsCompany == null || StringUtil.isEmpty(mSelectLogisticsCompany.value)) {
                showToast("请选择快递公司");
                return false;
            } else if (mSelectLogisticsCompany != null && TextUtils.equals(XCQH, mSelectLogisticsCompany.value)) {
                return true;
            } else {
                if (mSelectAddressModel == null) {
                    showToast("请完善收货信息");
                    return false;
                }
                if (StringUtil.isEmpty(mSelectAddressModel.receiver_name)) {
                    showToast("请完善收货人姓名");
                    return false;
                }
                if (StringUtil.isEmpty(mSelectAddressModel.receiver_mobile)) {
                    showToast("请完善收货人电话");
                    return false;
                }
                if (StringUtil.isEmpty(mSelectAddressModel.receiver_address)) {
                    showToast("请完善收货地址");
                    return false;
                }
            }

        }

        return true;
    }


    /**
     * @description 检查支付方式是否都ok
     */
    private boolean checkPaymentOk() {
        // 未请求到支付方式时
        if (paymentBoxArray.isEmpty()) {
            // No payment rows have been built yet, so the methods are requested again and this
            // submit stops. doSubmit re-enables the button.
            mPresenter.getPaymentData();
            return false;
        }

        // A payment method is required only when the amount due is non-zero. Walk-in customers
        // need one only with direct shipping. Others need one only when debt is not allowed and
        // take-pay is not checked. The balance and rounding checks below run in every case.
        if (StringUtil.toDouble(getNeedPayAmount()) != 0) { //金额为0 不用一定选支付方式
            if (mIsSanKe) {
                if (mFanhuoNoWaitRadio.isChecked()) {
                    if (checkedPaymentBoxArray == null || checkedPaymentBoxArray.size() == 0) {
                        showToast("请选择支付方式");
                        return false;
                    }
                }
            } else {  //非散客
                if (!mIsAllowDebt) {   //不允许欠款的才判断
                    if (!mQhskRadio.isChecked()) {  //选了取货收款不用判断
                        if (checkedPaymentBoxArray == null || checkedPaymentBoxArray.size() == 0) {
                            showToast("请选择支付方式");
                            return false;
                        }
                    }
                }
            }
        }


        // The balance box's typed amount may not exceed the balance. Example: ¥120 typed against a
        // balance of "100" stops the submit.
        if (checkedPaymentBoxArray.contains(paymentBoxArray.get(0))
                && StringUtil.toFloat(getWithoutRMBText((TextView) paymentBoxArray.get(0).getTag())) > StringUtil.toFloat(mBalance)) {
            showToast("可用余额不足");
            return false;
        }
        // The rounding is checked by magnitude, so a refund order's "-6.00" is tested as 6.00
        // against the limit.
        if (mMolingView.getVisibility() == View.VISIBLE
                && isMOlingOverMaxFreeAmout(getWithoutRMBText(molingText).replace("-", ""))) {
            showToast("抹零金额不能超过最大抹零金额");
            return false;
        }
        return true;
    }

    private String getCurDrpPayment() {
        // Payment last used by this customer, or "" when checkout_used is absent.
        if (mOrderEntity.checkout_used != null) {
            return mOrderEntity.checkout_used.payment;
        }
        return "";
    }

    public void createSupplierOrder() {

        // Logistics fields must be written before initCreateOrderData, which then reads
        // mOrderEntity and sends it.
        createOrderByLogisticFree();

        initCreateOrderData();
    }

    private void createOrderByLogisticFree() {
        // For express, the user's typed freight is applied again and the address and company are
        // copied with action CHANGELC. Pickup and the hidden-tab NONE state both send lc_id XCQH
        // with no company or freight.
        if (isSelectKuaidDi()) {

            //物流费用特殊处理
            if (mIsChangeLogisticFreight) {
                mOrderEntity.checked_freight = mChangelogisticFreight;
            }
            constrcutLogisticInfo(false);
        } else {
            mOrderEntity.lc_id = XCQH;
            mOrderEntity.logistics_company = "";
            mOrderEntity.checked_freight = "";
            if (mOrderEntity.request_context == null) {
                mOrderEntity.request_context = new OrderEntity.RequestContext();
            }
            mOrderEntity.request_context.action = CHANGELC;
        }
    }

    private boolean constrcutLogisticInfo(boolean isRefresh) {
        // Returns whether mOrderEntity received logistics data. The pickup company sets only the
        // company fields and leaves request_context untouched. Another company also needs an
        // address; it copies the receiver fields and sets action to "" for a freight refresh or
        // CHANGELC otherwise. In every other case nothing is written and getLogisticsFree skips
        // the recalculation.
        if (mSelectLogisticsCompany != null && !StringUtil.isEmpty(mSelectLogisticsCompany.value) && TextUtils.equals(mSelectLogisticsCompany.value, XCQH)) {
            mOrderEntity.lc_id = mSelectLogisticsCompany.value;
            mOrderEntity.logistics_company = mSelectLogisticsCompany.text;
            return true;
        } else if (mSelectAddressModel != null && mSelectLogisticsCompany != null && !StringUtil.isEmpty(mSelectLogisticsCompany.value) && !TextUtils.equals(mSelectLogisticsCompany.value, XCQH)) {
            mOrderEntity.receiver_state = mSelectAddressModel.receiver_state;
            mOrderEntity.receiver_city = mSelectAddressModel.receiver_city;
            mOrderEntity.receiver_district = mSelectAddressModel.receiver_district;
            mOrderEntity.receiver_address = mSelectAddressModel.receiver_address;
            mOrderEntity.receiver_name = mSelectAddressModel.receiver_name;
            mOrderEntity.receiver_mobile = mSelectAddressModel.receiver_mobile;

            mOrderEntity.lc_id = mSelectLogisticsCompany.value;
            mOrderEntity.logistics_company = mSelectLogisticsCompany.text;

            if (mOrderEntity.request_context == null) {
                mOrderEntity.request_context = new OrderEntity.RequestContext();
            }
            mOrderEntity.request_context.action = isRefresh ? "" : CHANGELC;
            return true;
        }
        return false;
    }

    private boolean selectpayMoreThanneedPay() {
        // Direction-aware "paid at least due". Example: due 100 with paid 100 gives true and paid
        // 80 gives false. For a refund due of -50, paid -60 gives true and paid -40 gives false.
        boolean isNotLess = StringUtil.toDouble(mCreateOrderNeedPay) <= StringUtil.toDouble(mCreateOrderSelectPay);
        return StringUtil.toDouble(mCreateOrderNeedPay) < 0 ? !isNotLess : isNotLess;
    }


    private void validateFixPrice() {
        // Walk-in orders never get the price rule dialog. Otherwise a non-empty changed-price list
        // asks whether to save price rules before the order is created.
        if (changePriceSkuList != null && changePriceSkuList.size() > 0 && !mIsSanKe) { //散客下单不用展示定价规则
            //改价是否保存
            showPriceRuleTypeDialog();
        } else {
            mOrderEntity.isautosaverule = false;
            createSupplierOrder();
        }
    }

    private void showPriceRuleTypeDialog() {


        // The left button saves rules (isautosaverule true), the right one does not, and both go
        // on to createSupplierOrder. Any dismissal re-enables the commit button.
        if (changePriceSkuList != null && changePriceSkuList.size() > 0) {
            mPriceRuleSelector = new PriceRuleSelector(OrderPayActivity.this, changePriceSkuList);
            mPriceRuleSelector.showDialog();
            mPriceRuleSelector.setOnRuleClickListener(new PriceRuleSelector.OnRuleClickListener() {
                @Override
                public void leftClick() {
                    mOrderEntity.isautosaverule = true;
                    createSupplierOrder();
                }

                @Override
                public void rightClick() {
                    mOrderEntity.isautosaverule = false;
                    createSupplierOrder();
                }
            });
            mPriceRuleSelector.setOnDissmissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialogInterface) {
                    btnCommit.setEnabled(true);
                }
            });
        } else {
            btnCommit.setEnabled(true);
        }
    }

    /**
     * request_context.action value sent whenever the logistics choice changes, set by
     * createOrderByLogisticFree and constrcutLogisticInfo.
     */
    public static final String CHANGELC = "ChangeLc";

    /**
     * 开始交易
     * 用于点击付钱按钮时，创建相应订单，比如现金支付，余额支付，银联支付，微信支付，支付宝支付等
     */
    private void initCreateOrderData() {
        String appVerName = "";

        try {
            // order_from is "安" followed by the version name without dots. Example: "3.2.1" gives
            // "安321". If the package lookup fails, only "安" is sent.
            appVerName = getPackageManager().getPackageInfo(getPackageName(), 0).versionName.replace(".", "");
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        mOrderEntity.order_from = "安" + appVerName;

        DialogJst.startLoading(this);

        // Each checked box adds one pay entry to a fresh clone of the received pays. Display names
        // are mapped to payment names, and custom names pass through unchanged. The combined
        // on-site box adds no entry; it only labels the order and sets take_pay below. pay_date is
        // set only when pay dates are enabled.
        if (checkedPaymentBoxArray != null && checkedPaymentBoxArray.size() > 0) {  //包含余额支付或者其他支付的情况
            List<OrderPayTypeModel> orderPayTypeModels = mPresenter.clonePays(mOrginPays);
            setNewPays(orderPayTypeModels);
            if(mOrderEntity.pays == null){
                mOrderEntity.pays = new ArrayList<>();
            }
            for (CheckBox checkBox : checkedPaymentBoxArray) {
                String amount = getWithoutRMBText((TextView) checkBox.getTag());

                OrderPayTypeModel model = new OrderPayTypeModel();
                if(BillingDataManager.getInstance().getEnablePayDate()) {
                    model.pay_date = mPayDate;
                }
                String payment = checkBox.getText().toString();
                switch (payment) {
                    case "现金":
                        //现金 = > 现金支付
                        model.payment = "现金支付";
                        break;
                    case "余额": //余额支付
                        model.payment = "余额支付";
                        break;
                    case "微信支付": //微信支付
                        model.payment = "微信支付";
                        break;
                    case "支付宝": //支付宝
                        model.payment = "支付宝";
                        break;
                    case "银行卡": //银行转账
                        model.payment = "银行转账";
                        break;
                    case "现场收银": //现场收银
                        model.payment = "现场收银";
                        break;
                    default:
                        //自定义支付 透传
                        model.payment = payment;
                        break;
                }
                if (!payment.equalsIgnoreCase(PAY_COMBINE_ALI_WECHAT)) {
                    model.amount = amount;
                    mOrderEntity.pays.add(model);
                }
            }
        }
        // Rounding is read from the view at submit time, and it is "" when the rounding row is
        // hidden.
        mOrderEntity.checked_free_amount = getMolingText();

        if (mOrderEntity.request_context == null) {
            mOrderEntity.request_context = new OrderEntity.RequestContext();
        }

        // The shipping mode comes from the visible checked radio. If the group is hidden and the
        // order is not a claimed one, direct shipping is sent. A visible group with nothing
        // checked cannot get here, because doSubmit rejects it.
        if (mFahuoGroup.getVisibility() == View.VISIBLE) {
            if (mFanhuoNoWaitRadio.getVisibility() == View.VISIBLE && mFanhuoNoWaitRadio.isChecked()) {
                mOrderEntity.request_context.checkout_type = FAHUO_ZJ;
            } else if (mFanhuoWaitRadio.getVisibility() == View.VISIBLE && mFanhuoWaitRadio.isChecked()) {
                mOrderEntity.request_context.checkout_type = FAHUO_ZJPH;
            } else if (mFahuoKaidanShenheRadio.getVisibility() == View.VISIBLE && mFahuoKaidanShenheRadio.isChecked()) {
                mOrderEntity.request_context.checkout_type = FAHUO_KDPH;
            }
        } else {
            if (!isRenLing) {
                mOrderEntity.request_context.checkout_type = FAHUO_ZJ;
            }
        }

        // The warehouse's own pack setting overrides the global one when a warehouse is selected.
        // When it is active, an order with status "sent" is always sent as FAHUO_ZJPH.
        boolean isActivatedPerfectPack = BillingDataManager.getInstance().getPackActivated();
        if (mSelectWareHouseEntity != null) {
            isActivatedPerfectPack = WarehouseUtils.findWarehousePackActivated(mSelectWareHouseEntity.id, mSelectWareHouseEntity.name);
        }
        if (isActivatedPerfectPack) {
            if (!StringUtil.isEmpty(mOrderEntity.status)
                    && mOrderEntity.status.equalsIgnoreCase("sent")) {
                mOrderEntity.request_context.checkout_type = FAHUO_ZJPH;
            }
        }
        if (mSelectWareHouseEntity != null && BillingDataManager.getInstance().isWareHouseSwitchOpen()) {
            mOrderEntity.wms_co_id = mSelectWareHouseEntity.id;
            mOrderEntity.wms_co_name = mSelectWareHouseEntity.name;
        }
        if (mRemarkTv != null && mRemarkTv.getText() != null && StringUtil.isNotEmpty(mRemarkTv.getText().toString())) {
            mOrderEntity.remark = mRemarkTv.getText().toString();
        } else {
            mOrderEntity.remark = "";
        }

        // Label text is appended to the order's existing labels, or used alone when there are
        // none.
        String currentLabels = mOrderEntity.labels;
        if (mOrderLabel != null && mOrderLabel.getText() != null && StringUtil.isNotEmpty(mOrderLabel.getText().toString())) {
            if (StringUtil.isEmpty(currentLabels)) {
                mOrderEntity.labels = mOrderLabel.getText().toString();
            }else{
                mOrderEntity.labels = currentLabels + "," + mOrderLabel.getText().toString();
            }
        }
        // The combined on-site payment marks the order with the PAY_COMBINE_ALI_WECHAT label,
        // added only if absent, and as already paid through take_pay.
        if(isSelectXCSYPay()) {
            if (StringUtil.isEmpty(currentLabels)) {
                mOrderEntity.labels = PAY_COMBINE_ALI_WECHAT;
            } else {
                if (!mOrderEntity.labels.contains(PAY_COMBINE_ALI_WECHAT)) {
                    mOrderEntity.labels = currentLabels + "," + PAY_COMBINE_ALI_WECHAT;
                }
            }
            mOrderEntity.take_pay = true;  //如果使用了现场收银，那么该单据为已收款的单据
        }
        //选择了取货收款 该单据为已收款的单据
        if (mQhskRadio.isChecked()) {
            mOrderEntity.take_pay = true;
        }

        // A shop picked in the dialog is also remembered as the last shop. Otherwise the loaded
        // order's shop id is kept.
        if (mSelectShopMode != null && mSelectShopMode.isSelect) {
            mOrderEntity.shop_id = mSelectShopMode.shop_id;
            ShopGroupManager.getInstance().saveLastShop(mSelectShopMode.shop_id);
        } else {
            mOrderEntity.shop_id = mPreShopId;
        }

        if (StringUtil.isNotEmpty(mStartDate)) {
            mOrderEntity.order_date = mStartDate;
        }

        // In the pickup tab, a JSON deep copy is sent with every receiver field blanked.
        // mOrderEntity keeps the address, so switching back to express still has it.
        if (mCurrentQHTab == SELECT_QHTAB_ENUM.XCQH
                && (!StringUtil.isEmpty(mOrderEntity.receiver_mobile) || !StringUtil.isEmpty(mOrderEntity.receiver_name))) {
            OrderEntity currentXCQHOrder = JSON.parseObject(JSON.toJSONString(mOrderEntity), OrderEntity.class);
            currentXCQHOrder.receiver_address = "";
            currentXCQHOrder.receiver_city = "";
            currentXCQHOrder.receiver_district = "";
            currentXCQHOrder.receiver_name = "";
            currentXCQHOrder.receiver_mobile = "";
            currentXCQHOrder.receiver_state = "";
            currentXCQHOrder.enterPageTime = enterPageTime;
            mPresenter.createOrderRequest(currentXCQHOrder);
        } else {
            mOrderEntity.enterPageTime = enterPageTime;
            mPresenter.createOrderRequest(mOrderEntity);
        }
    }


    /**
     * Clears state that belongs to the finished order: the record keyed by hangKey, the
     * pass-through data, and, unless this came from the sign flow without an order update, the
     * billing cache. It then broadcasts a refresh and keeps the first item picture for the success
     * page.
     */
    @Override
    public void commitOrderSuccess(String orderID) {
        setResult(RESULT_OK);
        DialogJst.stopLoading();
        if (!StringUtil.isEmpty(BillingDataManager.getInstance().hangKey)) {
            deleteHangModel(BillingDataManager.getInstance().hangKey);
        }
        DataControllerManager.getInstance().clear();
        if (!isFromSign || isFromSignUpdateOrder) {
            BillingDataManager.getInstance().clear();
            LocalBroadcasts.sendLocalBroadcast(ActionConstant.ACTION_CLEAR_CACHE);
        }
        // 发送刷新广播
        LocalBroadcasts.sendLocalBroadcast(ActionConstant.ACTION_ORDER_REFRESH);

        //付款成功
        if (btnCommit != null) {
            btnCommit.setEnabled(false);
        }
        if (mOrderEntity != null && mOrderEntity.items != null && mOrderEntity.items.size() > 0) {
            for (SkuItems item : mOrderEntity.items) {
                if (item != null && !StringUtil.isEmpty(item.pic)) {
                    imageUrl = item.pic;
                    break;
                }
            }
        }
        //成功跳转成功页面
        if (!StringUtil.isEmpty(orderID)) {
            // With an order id, the button is locked. When the combined on-site box carries a
            // positive amount, a scan payment is requested, which continues in startScanPay.
            // Otherwise PaySuccessActivity opens with the order and totals, and this activity
            // finishes.
            setResult(RESULT_OK);
            showToast("结算成功");
            btnCommit.setText("结算成功");
            btnCommit.setEnabled(false);
            btnCommit.setClickable(false);
            btnCommit.setAlpha(0.4f);
            if (isUseXCSY()) {
                mPresenter.requestScanPay(orderID);
            } else {
                Intent intent = new Intent(this, PaySuccessActivity.class);
                intent.putExtra("payRequestModel", mOrderEntity);
                intent.putExtra("imageUrl", imageUrl);
                intent.putExtra("isSented", TextUtils.equals(mOrderEntity.request_context.checkout_type, FAHUO_ZJ));
                intent.putExtra("drpId", mOrderEntity.drp_co_id);
                intent.putExtra("id", orderID);
                intent.putExtra("printTypeEnum", PrintTypeEnum.SALE);
                intent.putExtra("totalAmount", getSelectPayAddMoney());
                intent.putExtra("remark", mOrderEntity.remark);
                intent.putExtra(IO_ID, mKH_io_id);
                intent.putExtra(FROMSIGN, isFromSign);
                startActivityWithAnim(intent);
                finish();
            }
        }
    }

    private boolean isSelectXCSYPay() {
        // True when any checked box is labelled PAY_COMBINE_ALI_WECHAT and bus_no is set, whatever
        // its amount. It controls the label and take_pay at submit, and the auto-calculation
        // between two boxes.
        boolean isSelect = false;
        if (checkedPaymentBoxArray != null && checkedPaymentBoxArray.size() > 0) {
            for (CheckBox checkBox : checkedPaymentBoxArray) {
                if (StringUtil.equalsTwoStr(checkBox.getText().toString(), PAY_COMBINE_ALI_WECHAT)) {
                    isSelect = true;
                    break;
                }
            }
        }
        return isSelect && mIsBusNo;
    }

    private boolean isUseXCSY() {
        // Like isSelectXCSYPay, but the combined box must also carry an amount above zero. Only
        // then does commitOrderSuccess request a scan payment.
        boolean isSelect = false;
        if (checkedPaymentBoxArray != null && checkedPaymentBoxArray.size() > 0) {
            for (CheckBox checkBox : checkedPaymentBoxArray) {
                if (StringUtil.equalsTwoStr(checkBox.getText().toString(), PAY_COMBINE_ALI_WECHAT)) {
                    String money = getWithoutRMBText((TextView) checkBox.getTag());
                    if (StringUtil.toDouble(money) > 0) {
                        isSelect = true;
                    }
                    break;
                }
            }
        }
        return isSelect && mIsBusNo;
    }

    private void deleteHangModel(String hangIdString) {
        // Posts a "RemoveHang" request for the given hang id with type "SupplierOrder". Both
        // callbacks are empty, so the outcome does not affect the screen.
        String UriPath = "/jht/webapi/saleorder.aspx#isAllowReturnValue=true";
        String functionPath = "RemoveHang";
        List<Object> postData = new ArrayList<>();
        JSONObject params = new JSONObject();
        params.put("hang_id", hangIdString);
        params.put("hang_type", "SupplierOrder");
        postData.add(params.toJSONString());

        NetHelper.post(UriPath, functionPath, postData, new RequestCallBack() {
            @Override
            public void onSuccess(Object result, String tag) {
            }

            @Override
            public void onFailure(int code, String message) {
            }
        });
    }

    private boolean isNewOrder() {
        return StringUtil.toDouble(mOrderId) == 0;
    }

    @Override
    protected void onConnectFail(int tag) {
        super.onConnectFail(tag);
    }

    @Override
    protected OrderPayPresenter createPresenter() {
        return new OrderPayPresenter();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }


    @Override
    protected void initData(Bundle savedInstanceState) {
        // Payment methods are requested first. A billing order then builds mOrderEntity locally
        // and waits for refreshPaymentUI to recalculate, while an order id alone is fetched
        // through getOrderDetail. Both paths end in refreshOrderPageUI.
        if (mPresenter != null) {
            showProgress();
            mPresenter.getPaymentData();

            mShopModels = ShopGroupManager.getInstance().getShopList();
            // Clearing the shop selection here means initShopGroupView and refreshOrderPageUI
            // choose the shown shop afresh.
            ShopGroupManager.getInstance().clearSelect();
            if (payRequestModel != null) {

                OrderDetailModel orderDetailModel = BillingDataManager.getInstance().getOrderDetailModel();

                // Editing an existing order from billing. The detail is deep-copied through JSON,
                // then the logistics, non-zero freight and creator fields are set explicitly, and
                // jht_labels is appended to labels when both exist.
                if (orderDetailModel != null && !StringUtil.isEmpty(orderDetailModel.o_id)) {
                    //构建支付金额
                    mOrderEntity = JSON.parseObject(JSON.toJSONString(orderDetailModel), OrderEntity.class);
                    if (!StringUtil.isEmpty(mOrderEntity.shop_id)) {
                        ShopGroupManager.getInstance().saveLastShop(mOrderEntity.shop_id);
                    }
                    mOrderEntity.lc_id = orderDetailModel.lc_id;
                    mOrderEntity.logistics_company = orderDetailModel.logistics_company;

                    if (StringUtil.toFloat(orderDetailModel.freight) != 0) {
                        mOrderEntity.checked_freight = orderDetailModel.freight;
                    }
                    mOrderId = mOrderEntity.o_id;

                    mOrderEntity.owner_id = orderDetailModel.creator;
                    mOrderEntity.owner_name = orderDetailModel.creator_name;

                    String labels = mOrderEntity.labels;
                    //如果已有标签，则合并标签
                    if(StringUtil.isNotEmpty(mOrderEntity.jht_labels) && StringUtil.isNotEmpty(labels)) {
                        labels = labels + "," + mOrderEntity.jht_labels;
                    }
                    mOrderEntity.labels = labels;


                } else {
                    //构建支付金额
                    mOrderEntity.drp_co_id = payRequestModel.drp_co_id;
                    // New order: the supplier and remark come from the billing model, and the
                    // current user is the owner.
                    mOrderEntity.drp_co_name = payRequestModel.drp_co_name;
                    mOrderEntity.remark = payRequestModel.remark;
                    mOrderEntity.owner_name = mSp.getUserName();
                    mOrderEntity.owner_id = mSp.getUserID();

                }

                // Warehouse from the billing selection, or otherwise from the billing model when
                // it names both an id and a name. It is written into the order only when the
                // warehouse switch is on.
                mSelectWareHouseEntity = BillingDataManager.getInstance().getSelectWareHouseEntity();
                if (mSelectWareHouseEntity == null && StringUtil.isNotEmpty(payRequestModel.wms_co_id)
                        && StringUtil.isNotEmpty(payRequestModel.wms_co_name)) {
                    mSelectWareHouseEntity = new WareHouseEntity(payRequestModel.wms_co_id, payRequestModel.wms_co_name);
                }
                if (mSelectWareHouseEntity != null && BillingDataManager.getInstance().isWareHouseSwitchOpen()) {
                    mOrderEntity.wms_co_id = mSelectWareHouseEntity.id;
                    mOrderEntity.wms_co_name = mSelectWareHouseEntity.name;
                }


                // Converts the billing items into order items and collects changed-price items for
                // validateFixPrice.
                judgeHasFixPriceAndIsAllReturn();
            } else if (!StringUtil.isEmpty(mOrderId)) {
                // Only an order id is known: the warehouse is taken from the entity and the detail
                // request fills the rest through refreshOrderPageUI.
                mOrderEntity.o_id = mOrderId;
                showProgress();
                initWareHouseFromOrder();
                mPresenter.getOrderDetail(mOrderId);  //获取订单
            }
            setDirectSent();
        }
        mSellerText.setText(mOrderEntity.owner_name);
        initTitleLayout("收款结算");
        initShopGroupView();
    }

    private void initShopGroupView() {
        // The shop row is shown only with at least two shops. The last selected shop is marked and
        // displayed when it is still in the list.
        if (!Lists.notEmpty(mShopModels) || mShopModels.size() <= 1) {
            mShopGroup.setVisibility(View.GONE);
        } else {
            mShopGroup.setVisibility(View.VISIBLE);
            String lastSelectShop = ShopGroupManager.getInstance().getLastSelectShop();
            if (StringUtil.isNotEmpty(lastSelectShop)) {
                for (ShopModel shopModel : mShopModels) {
                    if (TextUtils.equals(lastSelectShop, shopModel.shop_id)) {
                        shopModel.isSelect = true;
                        setSelectShopView(shopModel);
                        break;
                    }
                }
            }
        }
    }

    private void setDirectSent() {
        // Only ever enables direct shipping, and only when a warehouse is selected.
        if (mSelectWareHouseEntity != null) {
            mEnableDirectSent = true;
        }
    }

    private void initWareHouseFromOrder() {
        // Orders from the "fromPeihuo" flow keep no warehouse selection. Otherwise, with the
        // warehouse switch on, the entity's warehouse becomes the selection.
        if(mIsFromPeihuo) {
            return;
        }

        if (mOrderEntity != null && BillingDataManager.getInstance().isWareHouseSwitchOpen()) {
            mSelectWareHouseEntity = new WareHouseEntity();
            mSelectWareHouseEntity.id = mOrderEntity.wms_co_id;
            mSelectWareHouseEntity.name = mOrderEntity.wms_co_name;
        }
    }

    private boolean isSelectKuaidDi() {
        return mCurrentQHTab == SELECT_QHTAB_ENUM.KUAIDI;
    }

    @Override
    protected void initListener() {
        mZuifeiView.setOnClickListener(onMultiClickListener);

        // Expanding shows every payment row. Collapsing hides the unchecked rows and keeps the
        // balance row visible when nothing is checked. resetSelectLabel keeps each amount label
        // matched to its box state.
        expandImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!expandImg.isSelected()) {  //展开操作
                    for (int i = 0; i < paymentBoxArray.size(); i++) {
                        ((View) paymentBoxArray.get(i).getParent()).setVisibility(View.VISIBLE);
                        resetSelectLabel(paymentBoxArray.get(i));
                    }
                    expandImg.setSelected(true);
                    expandImg.setRotation(180);
                } else {  //折叠操作
                    for (int i = 0; i < paymentBoxArray.size(); i++) {
                        if (!paymentBoxArray.get(i).isChecked()) {
                            ((View) paymentBoxArray.get(i).getParent()).setVisibility(View.GONE);
                            resetSelectLabel(paymentBoxArray.get(i));
                        }
                    }

                    //如果都没有选中，默认露出余额
                    if (checkedPaymentBoxArray == null || checkedPaymentBoxArray.size() == 0) {
                        ((View) paymentBoxArray.get(0).getParent()).setVisibility(View.VISIBLE);
                    }

                    expandImg.setSelected(false);
                    expandImg.setRotation(0);
                }
            }
        });
        mTabXCQHViw.setOnClickListener(onMultiClickListener);
        mTabKudiView.setOnClickListener(onMultiClickListener);
        mReceiverAddressListView.setOnClickListener(onMultiClickListener);
        mKuaidiCompanyGroup.setOnClickListener(onMultiClickListener);
        mMolingView.setOnClickListener(onMultiClickListener);
        mKuaidiPriceGroup.setOnClickListener(onMultiClickListener);
        mKaudiPriceText.setOnClickListener(onMultiClickListener);
        mQhskRadio.setOnCheckedChangeListener(checkedChangeListener);
        mFanhuoNoWaitRadio.setOnCheckedChangeListener(checkedChangeListener);
        mFahuoKaidanShenheRadio.setOnCheckedChangeListener(checkedChangeListener);
        mFanhuoWaitRadio.setOnCheckedChangeListener(checkedChangeListener);

        mRemarkView.setOnClickListener(onMultiClickListener);
        mRemarkTv.setOnClickListener(onMultiClickListener);
        mOrderLabelView.setOnClickListener(onMultiClickListener);
        mOrderLabel.setOnClickListener(onMultiClickListener);
        mSellerLayout.setOnClickListener(onMultiClickListener);
    }


    private View.OnClickListener listener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // A tap on an amount label opens the keypad with the remaining amount as hint. The
            // combined on-site row is excluded, so its amount changes only through the automatic
            // calculations.
            CheckBox payMentCheckBox = (CheckBox) v.getTag();
            String payRouteStr = payMentCheckBox.getText().toString();
            if(!TextUtils.equals(payRouteStr, PAY_COMBINE_ALI_WECHAT)) {
                String maxPayAmount = getLeftPayAmount(payMentCheckBox);
                showInputNumDialog(payRouteStr, (TextView) v, maxPayAmount, payMentCheckBox);
            }
        }
    };

    private View.OnClickListener mPayRouteListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // A tap on a payment title toggles its check box, which goes through
            // onCheckedChangeListener like a direct tap.
            CheckBox checkBox = (CheckBox) v.getTag();
            if (checkBox != null) {
                checkBox.setChecked(!checkBox.isChecked());
            }
        }
    };


    private void judgeHasFixPriceAndIsAllReturn() {
        // Items are copied into SkuItems through JSON. A checked item counts as changed-price when
        // its sale price is non-zero and differs from drp_price. Example: sale 12.00 against drp
        // 10.00 is listed, while a sale of 0 is not.
        if (payRequestModel != null && payRequestModel.iteminfo != null && payRequestModel.iteminfo.size() > 0) {
            List<SkuItems> items = JSONObject.parseArray(JSON.toJSONString(payRequestModel.iteminfo), SkuItems.class);
            for (SkuCheckModel skuCheckModel : payRequestModel.iteminfo) {
                //判断改价单据
                if (skuCheckModel.checked_qty > 0) {
                    if (StringUtil.toFloat(skuCheckModel.sale_price) != StringUtil.toFloat(skuCheckModel.drp_price) && StringUtil.toFloat(skuCheckModel.sale_price) != 0) {
                        changePriceSkuList.add(skuCheckModel);
                    }
                }
            }
            mOrderEntity.items = items;
        }
    }


    private void setNoPayAmount() {
        // Only the sum of the chosen payments is displayed. The due amount computed here does not
        // reach any view.
        String needpay = getNeedPayAmount();

        String selectAddMonet = getSelectPayAddMoney();
        endAmountText.setText(getSwitchRMBTextApperance(selectAddMonet, 12, 18));
    }


    private void doSubmit() {


        // Checked again at tap time because the button stays clickable without the permission.
        if (!JustSP.getInstance().isShow("@单据-销售单-收款")) {
            ToastUtil.getInstance().showToast("您没有收款的权限，可以联系管理员开通");
            return;
        }

        // The button stays disabled while the request is pending. Every early exit below, and each
        // dialog cancel path, must enable it again or the screen locks.
        btnCommit.setEnabled(false);

        mOrderEntity.take_pay = false;
        // take_pay starts false on each attempt and is set only by the take-pay and combined
        // on-site paths. The two amounts are frozen for validateQiankuan.
        mCreateOrderNeedPay = getNeedPayAmount();
        mCreateOrderSelectPay = getSelectPayAddMoney();
        //首先校验物流信息和支付信息是否完整
        if (!checkKuaiDi()) {

            btnCommit.setEnabled(true);
            return;
        }
        if (!checkPaymentOk()) {

            btnCommit.setEnabled(true);
            return;
        }

        // A visible shipping group requires one checked mode. The radios are kept exclusive by
        // checkedChangeListener, so at most one is set.
        if (mFahuoGroup.getVisibility() == View.VISIBLE) {   //需要判断选择发货的必须为某一个的情况
            if (!mFanhuoNoWaitRadio.isChecked() && !mFanhuoWaitRadio.isChecked() && !mFahuoKaidanShenheRadio.isChecked()) {
                btnCommit.setEnabled(true);
                showToast("请选择发货方式");
                return;
            }
        }

        mIsDengErZhiFu = StringUtil.toDouble(mCreateOrderNeedPay) == StringUtil.toDouble(mCreateOrderSelectPay) ? true : false;

        // 散客单据
        if (mIsSanKe) {
            // Walk-in customers who pay a different amount must use the wait or review shipping
            // mode and confirm switching to take-pay. Direct shipping is refused with a toast. For
            // return or sent orders the direct radio is set to mEnableDirectSent before that
            // check.
            if (mQhskRadio.isChecked()) {
                validateQiankuan();
            } else {
                if (!mIsDengErZhiFu) { //不等需要限制为等待配货  或者开单并审核
                    if (isReturnPeiSent()) {
                        mFanhuoNoWaitRadio.setChecked(mEnableDirectSent);
                    }
                    if (mFanhuoNoWaitRadio.isChecked()) {
                        showToast("实收金额与待收金额不一致");
                        btnCommit.setEnabled(true);
                        return;
                    }
                    if (!mFanhuoWaitRadio.isChecked() && !mFahuoKaidanShenheRadio.isChecked()) {
                        btnCommit.setEnabled(true);
                        return;
                    }

                    if (StringUtil.toDouble(mCreateOrderNeedPay) != StringUtil.toDouble(mCreateOrderSelectPay)) {
                        JhtDialog.showConfirm(this, "散客实付和应付不一致，设定为取货收款", new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                btnCommit.setEnabled(true);
                            }
                        }, new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                mQhskRadio.setChecked(true);
                                validateQiankuan();
                            }
                        });
                        return;
                    }


                } else {  //相等
                    if (mIsDengErZhiFu) {
                        validateQiankuan(); //已经校验过了，直接判断
                    } else {
                        return;
                    }
                }
            }
        } else { //非散客单据
            validateQiankuan();
        }

    }


    //计算欠款
    private void calQianKuan() {
        // Any non-empty max_ar lets a short payment continue. The limit itself only affects
        // mIsAllowDebt and the debt text.
        if (StringUtil.isEmpty(mOrderEntity.max_ar)) {
            showToast("您的欠款额度不足，请重新支付");
            btnCommit.setEnabled(true);
            return;
        }
        validateFixPrice();
    }


    @Override
    public void onClick(View v) {

    }


    @Override
    protected int provideLayoutResId() {
        return R.layout.order_pay_layout;
    }


    private SpannableStringBuilder setRMBTextApperance(String moneyStr, int textSize1, int textSize2, String color) {
        // Whole text in one color and bold, with the "¥" at textSize1 and the number at textSize2,
        // both given in sp.
        SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder("¥" + moneyStr);
        ForegroundColorSpan yanseSpan = new ForegroundColorSpan(Color.parseColor(color));  //字体颜色
        ForegroundColorSpan yanseSpan2 = new ForegroundColorSpan(Color.parseColor(color));  //字体颜色
        spannableStringBuilder.setSpan(yanseSpan2, 0, 1, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        spannableStringBuilder.setSpan(yanseSpan, 1, spannableStringBuilder.toString().length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        spannableStringBuilder.setSpan(new AbsoluteSizeSpan(DensityUtil.sp2px(this, textSize1)), 0, 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableStringBuilder.setSpan(new AbsoluteSizeSpan(DensityUtil.sp2px(this, textSize2)), 1, spannableStringBuilder.toString().length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableStringBuilder.setSpan(new StyleSpan(Typeface.BOLD), 0, spannableStringBuilder.toString().length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return spannableStringBuilder;
    }

    private boolean checkIsYuePaymentAndBalanceEnough(View view, String payAmount) {
        // The view's tag is its check box. Only the "余额" box is checked against the balance, with
        // a toast when the amount is larger. Every other box returns true.
        CheckBox child = (CheckBox) view.getTag();
        if (TextUtils.equals(child.getText().toString(), "余额")) {
            if (StringUtil.toFloat(payAmount) > StringUtil.toFloat(mBalance)) {
                showToast("余额不足，请充值");
                return false;
            }
        }
        return true;
    }

    private void showInputNumDialog(String title, final TextView payText, final String maxPayAmount, final CheckBox payMentCheckBox) {
        // Amount keypad for one payment. "·/-" lets decimals and a minus be typed. The hint is the
        // remaining amount, which an empty commit uses as the value.
        InputWindow inputWindow = new InputWindow(this, null);
        inputWindow.apply();
        inputWindow.setPointText("·/-");
        inputWindow.init(title, "金额");
        inputWindow.getInputEdit().setHint(maxPayAmount);
        inputWindow.showAtLocation(getWindow().peekDecorView(), Gravity.BOTTOM, 0, 0);
        inputWindow.setOnCommitListener(new InputWindow.OnCommitListener() {
            @Override
            public void onCommit(String value) {
                // An empty entry takes the hinted remainder, or the whole balance for a balance
                // box that cannot cover it.
                if (StringUtil.isEmpty(value)) {
                    if (!checkIsYuePaymentAndBalanceEnough(payText, maxPayAmount)) {
                        payText.setText(getSwitchRMBTextApperance(mBalance));
                    } else {
                        payText.setText(getSwitchRMBTextApperance(maxPayAmount));
                    }
                } else {
                    // A balance box is capped at the balance. For a negative wait amount the value
                    // gets a leading "-" and is then rounded to two decimals. Example: wait
                    // "-20.00" and input "15" gives -15.00.
                    if (!checkIsYuePaymentAndBalanceEnough(payText, value)) {
                        value = mBalance;
                    }

                    if (!isValueMoreThenZero(mWaitPayAmount) && !value.contains("-")) {
                        value = "-" + value;
                    }

                    value = CurrencyUtil.div(value, "1", 2);
                    payText.setText(getSwitchRMBTextApperance(value));
                }

                // Typing into an unchecked row checks it. When the two checked boxes are
                // [non-zero, zero], the zero one is unchecked first so the non-zero one stays.
                // fromInputCheck keeps the listener from overwriting the typed amount.
                if (!payMentCheckBox.isChecked()) {
                    if (checkedPaymentBoxArray.size() == 2) {
                        TextView textView1 = (TextView) checkedPaymentBoxArray.get(0).getTag();
                        TextView textView2 = (TextView) checkedPaymentBoxArray.get(1).getTag();
                        String moneyOne = getWithoutRMBText(textView1);
                        String moneyTwo = getWithoutRMBText(textView2);
                        if (StringUtil.toFloat(moneyTwo) == 0 && StringUtil.toFloat(moneyOne) != 0) {
                            checkedPaymentBoxArray.get(1).setChecked(false);
                        }
                    }
                    fromInputCheck = true;
                    payMentCheckBox.setChecked(true);
                }
               // With two boxes checked, the partner is recalculated when the combined on-site box
               // is among them, and then the paid sum is redrawn.
               if (checkedPaymentBoxArray.size() == 2) {
                   autoCalculatePayTypeMoney(payMentCheckBox);
               }
                setNoPayAmount();
            }
        });
    }

    /**
     * 两种支付的情况下，选中的是现场收银，那么另外支付方式自动计算，并重置
     */
    private void autoCalculatePayTypeMoney(CheckBox checkBox) {
        // Acts only when the combined on-site box is checked and bus_no is set. The partner of the
        // edited box is zeroed. If that partner is the combined box, it takes the remainder when
        // positive, and otherwise it is unchecked and removed quietly. Example: due 100 with cash
        // 70 gives 30, and cash 100 removes it.
        if(isSelectXCSYPay()) {
            CheckBox otherCheckBox = checkedPaymentBoxArray.get(0);
            if (otherCheckBox == checkBox) {
                otherCheckBox = checkedPaymentBoxArray.get(1);
            }
            TextView otherAmountText = (TextView) otherCheckBox.getTag();
            otherAmountText.setText(getSwitchRMBTextApperance("0.00"));
            String leftPayAmount = getLeftPayAmount(otherCheckBox);
            if (TextUtils.equals(otherCheckBox.getText().toString(), PAY_COMBINE_ALI_WECHAT)) {
                if (!StringUtil.isEmpty(leftPayAmount) && StringUtil.toDouble(leftPayAmount) > 0) {
                    otherAmountText.setText(getSwitchRMBTextApperance(leftPayAmount));
                } else {
                    isXCSYReset = true;
                    otherAmountText.setText(getSwitchRMBTextApperance("0.00"));
                    otherCheckBox.setChecked(false);
                    checkedPaymentBoxArray.remove(otherCheckBox);
                    otherAmountText.setVisibility(View.GONE);
                }
            }
        }
    }

    private SpannableStringBuilder setYuErgRMBTextApperance(String moneyStr) {
        // Builds "(¥" + amount + ")" in gray, bold, with "(" and the number at 16 sp and "¥" at 12
        // sp.
        moneyStr += ")";
        SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder("(¥" + moneyStr);
        ForegroundColorSpan yanseSpan = new ForegroundColorSpan(Color.parseColor("#999999"));
        spannableStringBuilder.setSpan(yanseSpan, 0, spannableStringBuilder.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        spannableStringBuilder.setSpan(new AbsoluteSizeSpan(DensityUtil.sp2px(this, 16)), 0, 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableStringBuilder.setSpan(new AbsoluteSizeSpan(DensityUtil.sp2px(this, 12)), 1, ("(" + "¥").length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableStringBuilder.setSpan(new AbsoluteSizeSpan(DensityUtil.sp2px(this, 16)), ("(" + "¥").length(), spannableStringBuilder.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableStringBuilder.setSpan(new StyleSpan(Typeface.BOLD), 0, spannableStringBuilder.toString().length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return spannableStringBuilder;
    }


    private String getMolingText() {
        // The rounding is sent only while its row is visible, and the row is hidden when the order
        // amount is zero.
        if (mMolingView.getVisibility() == View.VISIBLE) {
            return getWithoutRMBText(molingText);
        }
        return "";
    }

    private String getWithoutRMBText(TextView textView) {
        // Strips the first character whenever the text contains "¥", which matches the "¥" prefix
        // written by getSwitchRMBTextApperance. Example: "¥12.50" gives "12.50". A null or empty
        // text gives "0.00".
        String value = "0.00";
        if (textView != null && textView.getText() !=null && !StringUtil.isEmpty(textView.getText().toString())) {
            value = textView.getText().toString();
            if(textView.getText().toString().contains("¥")) {
                value = textView.getText().toString().substring(1);
            }
        }
        return value;
    }


    private SpannableStringBuilder getSwitchRMBTextApperance(String amount) {
        return getSwitchRMBTextApperance(amount, 12, 16);
    }

    /**
     * Example: "-3.20" shows green (#00C150), "5" red (#D9353C) and "0.00" dark (#333333). An
     * empty amount becomes "0.00", and an existing "¥" is removed before a single one is prefixed.
     * The sign check looks for "-" anywhere in the text.
     */
    private SpannableStringBuilder getSwitchRMBTextApperance(String amount, int textSize1, int textSize2) {
        String retStr = amount;

        if (StringUtil.isEmpty(retStr)) {
            retStr = "0.00";
        }

        if (retStr.contains("¥")) {
            retStr = retStr.replace("¥", "");
        }

        SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder("¥" + retStr);
        if (!StringUtil.isEmpty(retStr)) {
            int flag = 0;
            if (retStr.contains("-")) {
                flag = 2;
            } else if (Double.valueOf(StringUtil.toDouble(retStr)) != 0) {
                flag = 1;
            }

            StyleSpan styleSpan = new StyleSpan(Typeface.BOLD);

            switch (flag) {
                case 0: {
                    //零 灰色
                    ForegroundColorSpan yanseSpan = new ForegroundColorSpan(Color.parseColor("#333333"));  //字体颜色
                    spannableStringBuilder.setSpan(yanseSpan, 0, spannableStringBuilder.toString().length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                    break;
                }
                case 1: {
                    //正 红色
                    ForegroundColorSpan yanseSpan = new ForegroundColorSpan(Color.parseColor("#D9353C"));  //字体颜色
                    spannableStringBuilder.setSpan(yanseSpan, 0, spannableStringBuilder.toString().length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                    break;
                }
                case 2: {
                    //负数 绿色
                    ForegroundColorSpan yanseSpan = new ForegroundColorSpan(Color.parseColor("#00C150"));  //字体颜色
                    spannableStringBuilder.setSpan(yanseSpan, 0, spannableStringBuilder.toString().length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                    break;
                }
            }
            spannableStringBuilder.setSpan(new AbsoluteSizeSpan(DensityUtil.sp2px(this, textSize1)), 0, 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            spannableStringBuilder.setSpan(new AbsoluteSizeSpan(DensityUtil.sp2px(this, textSize2)), 1, spannableStringBuilder.toString().length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            spannableStringBuilder.setSpan(styleSpan, 0, spannableStringBuilder.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return spannableStringBuilder;
    }


    private void setCanReturnQtyData(ArrayList<SkuCheckModel> useSkuCheckModels) {
        // Copies can_return_qty from the presenter's messages into the billing return items with
        // the same sku_id, so the billing page shows the limits when the user goes back to edit.
        for (SkuCheckModel model : BillingDataManager.getInstance().allSkuArray) {
            if (model.billType == BillType.RETURN) {
                for (SkuCheckModel skuCheckModel : useSkuCheckModels) {
                    if (model.sku_id.equals(skuCheckModel.sku_id)) {
                        model.can_return_qty = skuCheckModel.can_return_qty;
                    }
                }
            }
        }
    }

    @Override
    public void refreshOrderPageUI(final OrderEntity orderEntity) {
        // A return over the sold quantity shows one line per item with its code, properties and
        // the sold, returned and returnable quantities. "返回修改" updates billing and closes the
        // screen. "继续退货" runs after this method has replaced mOrderEntity, so force_confirm is set
        // on the new order.
        if (orderEntity.need_confirm) {  //退货超量提示
            if (orderEntity.msgs != null && !orderEntity.msgs.isEmpty()) {
                JhtDialog jhtDialog = new JhtDialog(OrderPayActivity.this);
                jhtDialog.setType(JhtDialog.TYPE.CONFIRM);
                jhtDialog.setTitle("退货超量");
                jhtDialog.setSureText("继续退货");
                jhtDialog.setCancelText("返回修改");


                String msgStr = "";
                for (SkuCheckModel model : orderEntity.msgs) {
                    String skipLine = "\n";
                    if (model == orderEntity.msgs.get(orderEntity.msgs.size() - 1)) {
                        skipLine = "";
                    }
                    msgStr = msgStr + model.i_id + " " + model.properties_value + " " + "销" + model.saled_qty + " " + "退" + model.returned_qty + " " + "可退" + model.can_return_qty + skipLine;
                }

                jhtDialog.setContent("退货数量不允许超过销售数量" + "\n" + msgStr).setOnCancelClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        setCanReturnQtyData(orderEntity.msgs);
                        OrderPayActivity.this.finish();
                    }
                }).setOnSureClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mOrderEntity.force_confirm = true;
                    }
                }).show();
            }
        }
        dismissProgress();

        if (orderEntity == null) {
            return;
        }

        // The order's shop is marked in the shop list and shown.
        if (!StringUtil.isEmpty(orderEntity.shop_id) && mShopModels != null) {
            for (ShopModel shopModel : mShopModels) {
                if (shopModel.shop_id.equals(orderEntity.shop_id)) {
                    shopModel.isSelect = true;
                    setSelectShopView(shopModel);
                    break;
                }
            }
        }

        // The creator becomes the seller when present. Otherwise the current user is used.
        if (!StringUtil.isEmpty(orderEntity.creator)) {
            orderEntity.owner_id = orderEntity.creator;
            orderEntity.owner_name = orderEntity.creator_name;
        } else{
            orderEntity.owner_name = mSp.getUserName();
            orderEntity.owner_id = mSp.getUserID();
        }
        mOrderEntity = orderEntity;

        mSellerText.setText(mOrderEntity.owner_name);

        // Debt permission and the rounding add-back restart for every loaded calculation. Debt
        // permission is recomputed by getSupplierNameAndDebt below.
        mIsAllowDebt = false;
        mIsMolingAction = false;
        mPreShopId = mOrderEntity.shop_id;
        mStartDate = !StringUtil.isEmpty(mOrderEntity.order_date) ? mOrderEntity.order_date : "";
        if (mStartDate.contains(".")) {
            mStartDate = mStartDate.substring(0,mStartDate.indexOf("."));
        }

        mOrderDateTv.setText(mStartDate);
        // A new order pays at its order time, and an existing one defaults to the current time.
        if (!mHasOrder) {
            mPayDate = mStartDate;
        } else {
            mPayDate = DateUtil.getNextDay(DateUtil.YMDHMS, 0);
        }

        mPayDateTv.setText(mPayDate);
        // Must run before anything appends to pays, so initCreateOrderData and loadFail start from
        // the received list.
        saveOriginPays();
        // Two-decimal normalization of each amount. An empty wait amount falls back to "0.00" so
        // later arithmetic has a number.
        mGoodAmount = CurrencyUtil.div(mOrderEntity.item_amount, "1", 2);
        mOrderAmount = CurrencyUtil.div(mOrderEntity.amount, "1", 2);
        mYiShuoAmount = CurrencyUtil.div(mOrderEntity.paid_amount, "1", 2);
        mWaitPayAmount = CurrencyUtil.div(mOrderEntity.wait_pay_amount, "1", 2);
        if (StringUtil.isEmpty(mWaitPayAmount)) {
            mWaitPayAmount = "0.00";
        }
        mOrderId = !StringUtil.isEmpty(mOrderEntity.o_id) ? mOrderEntity.o_id : "0";
        mReturnGoods = (StringUtil.toDouble(mOrderEntity.sale_amount) == 0 && StringUtil.toDouble(mOrderEntity.return_amount) < 0);
        // Balance below or equal to zero, or missing, is stored as "0".
        mBalance = orderEntity.pre_fund;
        if (StringUtil.isEmpty(mBalance) || StringUtil.toDouble(mBalance) <= 0) {
            mBalance = "0";
        }
        // Without a checkout rule there is no delivery choice and the rounding limit is "0", which
        // refuses rounding for a positive order.
        if (orderEntity.checkout_rule != null) {
            maxCutAmount = orderEntity.checkout_rule.max_free_amount;
            mIsUsePSFS = orderEntity.checkout_rule.express_enable;
            if (isReturnPeiSent()) {
                mIsUsePSFS = false;
            }
            mEnableDirectSent = true;
        } else {
            maxCutAmount = "0";
            mIsUsePSFS = false;
            mEnableDirectSent = true;
        }
        if (BillingDataManager.getInstance().getSankeModel() != null) { //判断： 订单的供应商为散客客户
            // Walk-in status must be known before getSupplierNameAndDebt, which reads it to decide
            // whether debt text is shown.
            mIsSanKe = mOrderEntity.drp_co_id.equals(BillingDataManager.getInstance().getSankeModel().value);
        }
        // Also sets mIsAllowDebt as a side effect.
        tvSupplierName.setText(getSupplierNameAndDebt());

        // 配送方式初始
        initQuHuoView(true);

        //抹零和支付方式初始化
        refreshMoLingView();
        // The rounding text must be set before the payment rows are wired and amounts
        // redistributed, because both read the due amount.
        initPayStatusView();

        refreshChangeMolingOrLogisticFree();
        setNoPayAmount();

        refreshSaleAndReturnView();
        refreshYiShuoJinger();
        edNeedPay.setText(getSwitchRMBTextApperance(mGoodAmount));

        // Return and sent orders hide the debt row.
        if(isReturnPeiSent()) {
            refreshQianKuanVisible(false);
        } else {
            refreshQianKuanVisible(true);
        }


        // The paid-amount row is shown when the order has pays, and this call never hides it.
        refreshYSJEView(mOrderEntity.pays != null && mOrderEntity.pays.size() > 0);
        refreshDaiShouJinger();

        refreshFahuoView();
        refreshWarehouse();
        setRemarkView(mOrderEntity.remark, true);
        refreshOrderLables();
        refreshOrderEnableDate();


        // Runs last, so the preselection goes through the wired listener and fills its amount from
        // the final due amount.
        initLastPayment();

    }

    private void initLastPayment() {
        // Preselects the first box whose mapped name equals default_payment. "余额" and "银行卡" are
        // compared under their payment names.
        if (!StringUtil.isEmpty(mOrderEntity.default_payment)) {
            if (paymentBoxArray != null) {
                for (CheckBox checkBox : paymentBoxArray) {
                    String payStr = checkBox.getText().toString();
                    if (payStr.equals("余额")) {
                        payStr = "余额支付";
                    }
                    if (payStr.equals("银行卡")) {
                        payStr = "银行转账";
                    }
                    if (payStr.equals(mOrderEntity.default_payment)) {
                        checkBox.setChecked(true);
                        break;
                    }
                }
            }
        }
    }

    private void refreshOrderEnableDate() {
        // The order date row needs the setting and a new order. The pay date row follows its own
        // setting.
        mOrderEnableDateGroup.setVisibility(BillingDataManager.getInstance().getEnableOrderDate() && !mHasOrder ? View.VISIBLE : View.GONE);
        mPayDateLayout.setVisibility(!BillingDataManager.getInstance().getEnablePayDate() ? View.GONE : View.VISIBLE);
    }

    private void setRemarkView(String remark, boolean isFirst) {
        // Values from refreshOrderPageUI do not overwrite a remark the user has typed. A user
        // commit always replaces the text, with an empty remark clearing it.
        if (isFirst) {
            if (!isModifyRemark) {
                mRemarkTv.setText(remark);
            }
        } else {
            if (StringUtil.isNotEmpty(remark)) {
                mRemarkTv.setText(remark);
            } else {
                mRemarkTv.setText("");
            }
        }
    }

    private void refreshWarehouse() {
        // Hidden for the "fromPeihuo" and sign flows. Otherwise the id follows the wareHouseId
        // fallback chain, with the name looked up when the order has none. Without an id the first
        // listed warehouse is used. The choice is also stored in BillingDataManager.
        if (mIsFromPeihuo || isFromSign) {
            mWareHouseGroup.setVisibility(View.GONE);
            return;
        }
        mWareHouseEntities = WarehouseUtils.getCurrentWarehouselist();
        if (WarehouseUtils.isShowWareHouse(mWareHouseEntities)) {
            mWareHouseGroup.setVisibility(View.VISIBLE);
            String wareHouseId = wareHouseId();
            String wareHouseName = mOrderEntity.wms_co_name;
            if (StringUtil.isEmpty(wareHouseName)) {
                WareHouseEntity wareHouseEntity = WarehouseUtils.findWarehouseModel(wareHouseId);
                if (wareHouseEntity != null && !StringUtil.isEmpty(wareHouseEntity.name)) {
                    wareHouseName = wareHouseEntity.name;
                }
            }
            if (!TextUtils.isEmpty(wareHouseId)) {
                setSelectWareHouseAndSetName(new WareHouseEntity(wareHouseId, wareHouseName));
            } else {
                if (mWareHouseEntities.get(0) != null) {
                    setSelectWareHouseAndSetName(mWareHouseEntities.get(0));
                }
            }
        } else {
            mWareHouseGroup.setVisibility(View.GONE);
        }
    }

    private void setSelectWareHouseAndSetName(WareHouseEntity wareHouseEntity) {
        mSelectWareHouseEntity = wareHouseEntity;
        if (mSelectWareHouseEntity != null && !StringUtil.isEmpty(mSelectWareHouseEntity.name)) {
            mWarehouseName.setText(mSelectWareHouseEntity.name);
        }
        BillingDataManager.getInstance().setSelectWareHouse(mSelectWareHouseEntity);
    }

    @Override
    public void returnPage() {
        finish();
    }

    @Override
    public void loadFail(String code, String msg) {
        dismissProgress();

        //还原
        setNewPays(mPresenter.clonePays(mOrginPays));
        JhtDialog.showError(this, msg);
        if (btnCommit != null) {
            btnCommit.setEnabled(true);
        }
    }


    private void saveOriginPays() {
        mOrginPays = mPresenter.clonePays(mOrderEntity.pays);
    }

    private void setNewPays(List<OrderPayTypeModel> newPays) {
        // The presenter's clone is cast to ArrayList, so clonePays must return one.
        mOrderEntity.pays = (ArrayList<OrderPayTypeModel>) newPays;
    }


    private void zuoFeiDingdan() {
        showZuoFeiePayTypeDialog();
    }

    private void refreshDaiShouJinger() {
        // Shows the due amount after rounding, the same value the payment calculations use.
        mDaiShouMoneyView.setText(getSwitchRMBTextApperance(getRealDaiFuMoney()));
    }

    private void resetCheckedPayType() {
        // Unchecks every box through the listener and blanks each amount label.
        if (paymentBoxArray == null || paymentBoxArray.size() <= 0) {
            return;
        }
        for (CheckBox checkBox : paymentBoxArray) {
            checkBox.setChecked(false);
            TextView textView = (TextView) checkBox.getTag();
            textView.setText("");
            resetSelectLabel(checkBox);
        }
    }


    private void setKaiDanFaHuOVisible() {
        // Express delivery disables direct shipping and switches a checked direct radio to the
        // wait mode. Return and sent orders are left unchanged because their shipping group is
        // hidden.
        if(isReturnPeiSent()) {
            return;
        }

        boolean isSelectSpecial = isSelectKuaidDi();
        if (isSelectSpecial) {
            mFanhuoNoWaitRadio.setEnabled(false);
            mFanhuoNoWaitRadio.setAlpha(0.4f);
            if (mFanhuoNoWaitRadio.isChecked()) { //如果选择了「直接发货」，切换为快递，自动选择为「等待配货」
                mFanhuoWaitRadio.setChecked(true);
            }
        } else {
            mFanhuoNoWaitRadio.setAlpha(1f);
            mFanhuoNoWaitRadio.setEnabled(true);
        }
    }


    private void refreshSaleAndReturnView() {
        // Both amounts must be non-zero. Example: sale "120" and return "-20" show "销：¥120" and
        // "退：¥-20" on two lines.
        mIsExitXiaoTui = !StringUtil.isEmpty(mOrderEntity.sale_amount)
                && !StringUtil.isEmpty(mOrderEntity.return_amount) &&
                StringUtil.toDouble(mOrderEntity.sale_amount) != 0 && StringUtil.toDouble(mOrderEntity.return_amount) != 0;
        if (mIsExitXiaoTui) {
            mXiaoTuiView.setVisibility(View.VISIBLE);
            mXiaoTuiView.setText("销：¥" + mOrderEntity.sale_amount + "\n退：¥" + mOrderEntity.return_amount);
        } else {
            mXiaoTuiView.setVisibility(View.GONE);
        }
    }

    private void refreshQianKuanVisible(boolean bCanShow) {
        mQiankuanGroup.setVisibility(bCanShow ? View.VISIBLE : View.GONE);
    }

    private void refreshYSJEView(boolean isEnable) {
        if (isEnable) {
            mYSJEGroup.setVisibility(View.VISIBLE);
            mYHJELine.setVisibility(View.VISIBLE);
        }
    }

    private void refreshMoLingView() {
        // The rounding row is shown only for a non-zero order amount. It shows the user's
        // rounding, then the order's free_amount, and otherwise 0.00.
        if (StringUtil.toDouble(mOrderAmount) != 0) {
            mMolingView.setVisibility(View.VISIBLE);
            mMoingLine.setVisibility(View.VISIBLE);
            if (!StringUtil.isEmpty(mOrderEntity.checked_free_amount)
                    && StringUtil.toDouble(mOrderEntity.checked_free_amount) != 0) {
                molingText.setText(getSwitchRMBTextApperance(mOrderEntity.checked_free_amount));
            } else if (!StringUtil.isEmpty(mOrderEntity.free_amount)
                    && StringUtil.toDouble(mOrderEntity.free_amount) != 0) {
                molingText.setText(getSwitchRMBTextApperance(mOrderEntity.free_amount));
            } else {
                molingText.setText(getSwitchRMBTextApperance("0.00"));
            }
        } else {
            mMolingView.setVisibility(View.GONE);
            mMoingLine.setVisibility(View.GONE);
        }
    }

    private boolean isValueMoreThenZero(String value) {
        // True for zero or positive text. Example: "0.00" gives true, while "-1" and "" give
        // false.
        if (TextUtils.isEmpty(value)) {
            return false;
        }
        if (value.contains("-")) {
            return false;
        }
        return StringUtil.toDouble(value) >= 0;
    }

    private void refreshYiShuoJinger() {
        if (mYiShuoJingerView != null)
            mYiShuoJingerView.setText(getSwitchRMBTextApperance(mYiShuoAmount));
    }


    private void refreshFahuoView() {
        // Claimed orders and return or sent orders hide the shipping group. Otherwise the rule's
        // default mode is preselected, with direct shipping used only outside the express tab and
        // when enabled.
        isRenLing = mOrderEntity.other_confirm_user;
        if (isReturnPeiSent() || isRenLing) {
            mFahuoGroup.setVisibility(View.GONE);
        } else {
            mFahuoGroup.setVisibility(View.VISIBLE);
            if (mOrderEntity.checkout_rule != null) {
                String checkoutType = mOrderEntity.checkout_rule.default_checkout_type;

                if (!StringUtil.isEmpty(checkoutType)) {
                    if (FAHUO_ZJ.equals(checkoutType) && !isSelectKuaidDi()) {
                        if (mEnableDirectSent) {
                            mFanhuoNoWaitRadio.setChecked(true);
                        }
                    } else if (FAHUO_ZJPH.equals(checkoutType)) {
                        mFanhuoWaitRadio.setChecked(true);
                    } else if (FAHUO_KDPH.equals(checkoutType)) {
                        mFahuoKaidanShenheRadio.setChecked(true);
                    }
                }
                mFanhuoNoWaitRadio.setVisibility(mEnableDirectSent ? View.VISIBLE : View.GONE);

            }
        }
    }

    private boolean isReturnPeiSent() {
        // Pure returns, orders from the "fromPeihuo" flow and orders with status "sent", ignoring
        // case, all count.
        return mReturnGoods || mIsFromPeihuo || ((!StringUtil.isEmpty(mOrderEntity.status)
                && mOrderEntity.status.equalsIgnoreCase("sent")));
    }

    private void showZuoFeiePayTypeDialog() {
        // Payments already settled block this, and their settle ids are listed in brackets in the
        // tip. Otherwise the selector's confirmed list replaces pays and the order is
        // recalculated.
        if (mOrderEntity == null || mOrderEntity.pays.size() == 0) {
            return;
        }
        String settledTip = "该订单已清账，如需作废已收金额，请先作废清账记录";
        boolean isNeedToStop = false;
        for (OrderPayTypeModel model : mOrderEntity.pays) {
            if (model.is_settle) {
                isNeedToStop = true;
                settledTip = settledTip + "【" + model.settle_id + "】 ";
            }
        }
        if (isNeedToStop) {
            JhtDialog.showTip(OrderPayActivity.this, settledTip);
            return;
        }

        mOrderPayTypeSelector = new OrderPayTypeSelector(OrderPayActivity.this, mOrderEntity.pays);
        mOrderPayTypeSelector.showDialog();
        mOrderPayTypeSelector.setOnZuoFeiialogClickListener(new OrderPayTypeSelector.OnZuoFeiialogClickListener() {
            @Override
            public void confirmClick(Object content) {
                if (content instanceof List) {
                    List<OrderPayTypeModel> models = (List<OrderPayTypeModel>) content;
                    setNewPays(models);
                    getCalCheckoutOrder();
                }
            }
        });
    }

    /**
     * Checkbox state in the take-pay dialog, read when the user confirms.
     */
    private boolean mIsRecordQK;

    /**
     * The "下次不再提示" choice is stored under KEY_QUHUOSHOUKUAN only when the user confirms. After
     * that, confirmQHSK skips this dialog and sets take_pay directly.
     */
    private void showQiankuanDialog() {
        // On confirm, take_pay is set and pricing continues before the skip choice is stored.
        // Cancelling re-enables the commit button.
        JhtDialog tipDialog = new JhtDialog(this);
        tipDialog.setType(JhtDialog.TYPE.CONFIRM).setOnSureClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mOrderEntity.take_pay = true;
                validateFixPrice();
                if (mIsRecordQK) {
                    mSp.addJustSettingBoolean(KEY_QUHUOSHOUKUAN, true);
                }
            }
        }).setOnCancelClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                btnCommit.setEnabled(true);
            }
        }).setTitle("取货收款")
                .setEtCoustomLength(100)
                .setCheckBoxText("下次不再提示")
                .setContent("发货操作时会强制跳到结算页面去收款，客户付款后才允许发货")
                .setCancelText("取消")
                .setSureText("确定")
                .setCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        mIsRecordQK = isChecked;
                    }
                })
                .show();
    }

    private void initQuHuoView(boolean isFirst) {
        // With delivery enabled, the order's non-pickup company is remembered and the tabs are
        // shown. Without it, the tab is NONE, which createOrderByLogisticFree treats like pickup.
        if (mIsUsePSFS) {
            if (!TextUtils.equals(XCQH, mOrderEntity.lc_id) && !StringUtil.isEmpty(mOrderEntity.lc_id)) {
                mTempLastLogisticsCompany = new LogisticsCompanyModel();
                mTempLastLogisticsCompany.value = mOrderEntity.lc_id;
                mTempLastLogisticsCompany.text = mOrderEntity.logistics_company;
            }
            mQHTabView.setVisibility(View.VISIBLE);
            initSwitchPeiSong(isFirst);
        } else {
            mCurrentQHTab = SELECT_QHTAB_ENUM.NONE;
            mQHTabView.setVisibility(View.GONE);
            mAmoutViewGroup.setBackgroundResource(R.drawable.shape_roundconer_whitebg_8px);
        }
    }

    private void initSwitchPeiSong(boolean isFirst) {
        //根据情况更新之前的选中项
        if (mCurrentQHTab == SELECT_QHTAB_ENUM.NONE) {
            // The first tab is pickup when lc_id is empty, or when it is the pickup company with
            // zero freight. Otherwise it is express. Later calls keep the current tab.
            String curTab = KUAIDI_TEXT;
            if (StringUtil.isEmpty(mOrderEntity.lc_id) || (TextUtils.equals(XCQH, mOrderEntity.lc_id)
                    && StringUtil.toFloat(mOrderEntity.freight) == 0)) {
                curTab = XCQH_TEXT;
                mCurrentQHTab = SELECT_QHTAB_ENUM.XCQH;
            } else {
                mCurrentQHTab = SELECT_QHTAB_ENUM.KUAIDI;
            }
            changePeiSongUI(curTab, isFirst);
        } else {
            String curTab = KUAIDI_TEXT;
            if (mCurrentQHTab == SELECT_QHTAB_ENUM.XCQH) {
                curTab = XCQH_TEXT;
            }
            changePeiSongUI(curTab, isFirst);
        }
        setKaiDanFaHuOVisible();
    }

    private void changePeiSongUI(String selTab, boolean isFirst) {
        // Pickup hides the express panel. Express shows it and reloads logistics from the order on
        // the first call, but later only while no address text is shown, so a chosen address is
        // not overwritten.
        if (XCQH_TEXT.equalsIgnoreCase(selTab)) {
            mTabXCQHViw.setTextColor(Color.parseColor("#333333"));
            mTabXCQHViw.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
            mTabKudiView.setTextColor(Color.parseColor("#666666"));
            mTabKudiView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
            mQHTabView.setBackgroundResource(R.drawable.tab_select_first);
            mKDViewGroup.setVisibility(View.GONE);
            mAmoutViewGroup.setBackgroundResource(R.drawable.shape_bottomroundconer_whitebg_8px);
        } else if (KUAIDI_TEXT.equalsIgnoreCase(selTab)) {
            mTabKudiView.setTextColor(Color.parseColor("#333333"));
            mTabKudiView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);

            mTabXCQHViw.setTextColor(Color.parseColor("#666666"));
            mTabXCQHViw.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
            mQHTabView.setBackgroundResource(R.drawable.tab_select_second);
            mKDViewGroup.setVisibility(View.VISIBLE);
            mKDViewGroup.setBackgroundResource(R.drawable.shape_bottomroundconer_whitebg_8px);
            int size = DensityUtil.dip2px(this, 12);
            ((LinearLayout.LayoutParams) mKDViewGroup.getLayoutParams()).setMargins(0, 0, 0, size);
            mAmoutViewGroup.setBackgroundResource(R.drawable.shape_roundconer_whitebg_8px);

            if(isFirst) {
                refreshLogistcFright();
            } else {
                if(StringUtil.isEmpty(mReceiverAddressView.getText().toString())) {
                    refreshLogistcFright();
                }
            }
        }
    }

    private void refreshLogistcFright() {
        // Rebuilds the selected address and company from the order. The price shows
        // checked_freight, or freight when it is empty. An empty lc_id clears the company name.
        if (mOrderEntity != null) {
            mKaudiPriceText.setText(getSwitchRMBTextApperance(StringUtil.isEmpty(mOrderEntity.checked_freight) ? mOrderEntity.freight : mOrderEntity.checked_freight));
            mSelectAddressModel = new AddressModel();
            mSelectAddressModel.receiver_state = mOrderEntity.receiver_state;
            mSelectAddressModel.receiver_city = mOrderEntity.receiver_city;
            mSelectAddressModel.receiver_district = mOrderEntity.receiver_district;
            mSelectAddressModel.receiver_address = mOrderEntity.receiver_address;
            mSelectAddressModel.receiver_name = mOrderEntity.receiver_name;
            mSelectAddressModel.receiver_mobile = mOrderEntity.receiver_mobile;
            refreshReceiverMsg();

            mSelectLogisticsCompany = new LogisticsCompanyModel();
            mSelectLogisticsCompany.text = mOrderEntity.logistics_company;
            mSelectLogisticsCompany.value = mOrderEntity.lc_id;

            if (StringUtil.isEmpty(mOrderEntity.lc_id)) {
                mOrderEntity.logistics_company = "";
            }
            mKuadiCompanyText.setText(mOrderEntity.logistics_company);
            mReceiverAddressListView.setVisibility(mCurrentQHTab == SELECT_QHTAB_ENUM.KUAIDI ? View.VISIBLE : View.GONE);
        }
    }

    private void refreshChangeMolingOrLogisticFree() {
        // Every amount is reset and only the first checked box takes the remainder. Example: a due
        // of 99.65 with [cash, wechat] gives cash 99.65 and wechat 0.00.
        for (CheckBox checkBox : paymentBoxArray) {
            TextView textView = (TextView) checkBox.getTag();
            if (textView != null) {
                textView.setText(getSwitchRMBTextApperance("0.00"));
            }
        }
        //只保留第一个选中支付方式的金额
        String leftPayAmount;
        if (checkedPaymentBoxArray.size() > 0) {
            TextView textView = (TextView) checkedPaymentBoxArray.get(0).getTag();
            if (textView != null) {
                leftPayAmount = getLeftPayAmount(checkedPaymentBoxArray.get(0));
                textView.setText(getSwitchRMBTextApperance(leftPayAmount));
            }
        }

        setNoPayAmount();
    }


    private void showInputLogisticFree() {
        // Freight keypad that allows a decimal point only. The value is handled by
        // refreshViewWhenChangeLogisticFree.
        InputWindow inputWindow = new InputWindow(OrderPayActivity.this, null);
        inputWindow.apply();
        inputWindow.setPointText("·");
        inputWindow.init("快递费用", "金额");
        inputWindow.showAtLocation(getWindow().peekDecorView(), Gravity.BOTTOM, 0, 0);
        inputWindow.setOnCommitListener(new InputWindow.OnCommitListener() {
            @Override
            public void onCommit(String value) {
                refreshViewWhenChangeLogisticFree(value);
            }
        });
    }

    //快递请求
    private void getLogisticsFree(boolean isRefresh) {
        // Recalculates only when logistics data was written into the order.
        if (constrcutLogisticInfo(isRefresh)) {
            getCalCheckoutOrder();
        }
    }

    private void getCalCheckoutOrder() {
        // Sends a JSON copy so mOrderEntity stays unchanged. A zero price takes checked_price, and
        // a checked_price equal to drp_price is cleared. Example: drp 10 with checked 10 clears
        // it, and checked 12 is kept. In express with an address, the receiver fields are added.
        // The result arrives in refreshOrderPageUI.
        if (mPresenter != null) {
            showProgress();
            OrderEntity orderEntity = JSON.parseObject(JSON.toJSONString(mOrderEntity), OrderEntity.class);
            for (SkuItems item : orderEntity.items) {
                if (StringUtil.toFloat(item.price) == 0 && StringUtil.toFloat(item.checked_price) != 0) {
                    item.price = item.checked_price;
                }
                if (StringUtil.toFloat(item.checked_price) == StringUtil.toFloat(item.drp_price)) {
                    item.checked_price = "";
                }
            }

            if (mCurrentQHTab == SELECT_QHTAB_ENUM.KUAIDI && mSelectAddressModel != null
                    && !StringUtil.isEmpty(mSelectAddressModel.receiver_address)) {
                orderEntity.receiver_state = mSelectAddressModel.receiver_state;
                orderEntity.receiver_city = mSelectAddressModel.receiver_city;
                orderEntity.receiver_district = mSelectAddressModel.receiver_district;
                orderEntity.receiver_address = mSelectAddressModel.receiver_address;
                orderEntity.receiver_name = mSelectAddressModel.receiver_name;
                orderEntity.receiver_mobile = mSelectAddressModel.receiver_mobile;
            }
            mPresenter.getOrderPayData(orderEntity);
        }
    }

    private void refreshViewWhenChangeLogisticFree(String newValue) {
        // Empty input shows 0.00 without marking the freight as edited. A positive value is kept
        // to two decimals, and zero or negative input becomes 0.00 and counts as an edit. The
        // recalculation then uses action "".
        if (TextUtils.isEmpty(newValue)) {
            mKaudiPriceText.setText(getSwitchRMBTextApperance("0.00"));
        } else {
            if (StringUtil.toFloat(newValue) > 0) {
                newValue = CurrencyUtil.div(newValue, "1", 2);
                mKaudiPriceText.setText(getSwitchRMBTextApperance(newValue));
            } else {
                mKaudiPriceText.setText(getSwitchRMBTextApperance("0.00"));
            }
            mIsChangeLogisticFreight = true;
            mChangelogisticFreight = getWithoutRMBText(mKaudiPriceText);
        }

        mOrderEntity.checked_freight = getWithoutRMBText(mKaudiPriceText);
        getLogisticsFree(true);
    }

    private void getLogisticsCompanyList() {
        // The company list is fetched once, and after that the cached list is reused. The
        // presenter reply goes through refreshLogistics.
        if (mLogisticsCompanyModelList != null && mLogisticsCompanyModelList.size() > 0) {
            showLogisticCompanyDialog(mLogisticsCompanyModelList);
        } else {
            mPresenter.getLogisticsCompany();
        }
    }

    private void setSelectLogisticsCompany(List<LogisticsCompanyModel> logisticsCompanyModelList, LogisticsCompanyModel selectModel) {
        // Marks the company whose value equals the selection. With a null selection, the flags are
        // left as they were.
        if (Lists.notEmpty(logisticsCompanyModelList)) {
            for (LogisticsCompanyModel logisticsCompanyModel : logisticsCompanyModelList) {
                if (logisticsCompanyModel != null && selectModel != null) {
                    if (TextUtils.equals(selectModel.value, logisticsCompanyModel.value)) {
                        logisticsCompanyModel.isSelect = true;
                    } else {
                        logisticsCompanyModel.isSelect = false;
                    }
                }
            }
        }
    }

    private void showLogisticCompanyDialog(List<LogisticsCompanyModel> modelList) {
        // Choosing a company with a name recalculates with CHANGELC. The address row is hidden
        // when the name is "现场取货".
        setSelectLogisticsCompany(modelList, mSelectLogisticsCompany);
        mLogisticCompanySelector = new LogisticCompanySelector(OrderPayActivity.this, modelList);
        mLogisticCompanySelector.showDialog();
        mLogisticCompanySelector.setOnBottomDialogClickListener(new LogisticCompanySelector.OnBottomDialogClickListener() {
            @Override
            public void dialogClick(Object content) {
                if (content instanceof LogisticsCompanyModel) {
                    mSelectLogisticsCompany = (LogisticsCompanyModel) content;
                    if (!TextUtils.isEmpty(mSelectLogisticsCompany.text)) {
                        mKuadiCompanyText.setText(mSelectLogisticsCompany.text);
                        getLogisticsFree(false);
                        mReceiverAddressListView.setVisibility(mSelectLogisticsCompany.text.equals("现场取货") ? View.GONE : View.VISIBLE);
                    }
                }
            }
        });
    }

    private void showShopDialog() {
        // With no shops, they are fetched and the dialog reopens from the fetch callback.
        if (!Lists.notEmpty(mShopModels)) {
            getBindJhtShops();
            return;
        }
        ShopSelector shopSelector = new ShopSelector(this, mShopModels);
        shopSelector.showDialog();
        shopSelector.setOnBottomDialogClickListener(new ShopSelector.OnBottomDialogClickListener() {
            @Override
            public void dialogClick(Object content) {
                if (content instanceof ShopModel) {
                    setSelectShopView((ShopModel) content);
                }
            }
        });
    }

    private void setSelectShopView(ShopModel shopModel) {
        // A clone of a selected shop is kept. An unselected one clears the choice and the name.
        if (shopModel != null) {
            if (shopModel.isSelect) {
                mSelectShopMode = shopModel.clone();
                mShopNameTv.setText(mSelectShopMode.shop_name);
            } else {
                mSelectShopMode = null;
                mShopNameTv.setText("");
            }
        }
    }

    private void showWareHouseDialog() {
        // A chosen warehouse with a name becomes the selection, and the direct shipping radio is
        // shown or unchecked according to mEnableDirectSent.
        WarehouseUtils.showWareHouseDialog(wareHouseId(), mWareHouseEntities, this, new WarehouseUtils.ISelectWareHouseListener() {
            @Override
            public void selectWarehouse(WareHouseEntity warehouse) {
                if (!TextUtils.isEmpty(warehouse.name)) {
                    mSelectWareHouseEntity = warehouse;
                    if (!StringUtil.isEmpty(mSelectWareHouseEntity.name)) {
                        mWarehouseName.setText(mSelectWareHouseEntity.name);
                    }

                    setDirectSent();

                    if (!mEnableDirectSent) {
                        mFanhuoNoWaitRadio.setChecked(false);
                    }
                    mFanhuoNoWaitRadio.setVisibility(mEnableDirectSent ? View.VISIBLE : View.GONE);
                }
            }

        });
    }

    private String wareHouseId() {
        // Fallback chain: the selected warehouse, the order's wms_co_id, the bound warehouse, then
        // the first listed one. The result is "" when all are empty.
        String wareHouseId = "";
        if (mSelectWareHouseEntity != null) {
            wareHouseId = mSelectWareHouseEntity.id;
        }
        if (StringUtil.isEmpty(wareHouseId) && mOrderEntity != null) {
            wareHouseId = mOrderEntity.wms_co_id;
        }
        if (StringUtil.isEmpty(wareHouseId)) {
            WareHouseEntity entity = BillingDataManager.getInstance().getBindWareHouse();
            if (entity == null && Lists.notEmpty(mWareHouseEntities)) {
                entity = mWareHouseEntities.get(0);
            }
            if (entity != null) {
                wareHouseId = entity.id;
            }
        }
        return wareHouseId;
    }

    private void refreshReceiverMsg() {
        // Updates the text only when there is a street address, so an empty address leaves the old
        // text in place.
        if (mSelectAddressModel != null && !TextUtils.isEmpty(mSelectAddressModel.receiver_address)) {
            String receiverState = !StringUtil.isEmpty(mSelectAddressModel.receiver_state) ? mSelectAddressModel.receiver_state : "";
            String receiverCity = !StringUtil.isEmpty(mSelectAddressModel.receiver_city) ? mSelectAddressModel.receiver_city : "";
            String receiverDistrict = !StringUtil.isEmpty(mSelectAddressModel.receiver_district) ? mSelectAddressModel.receiver_district : "";
            String receiverMobile = !StringUtil.isEmpty(mSelectAddressModel.receiver_mobile) ? mSelectAddressModel.receiver_mobile : "";
            String receiverName = !StringUtil.isEmpty(mSelectAddressModel.receiver_name) ? mSelectAddressModel.receiver_name : "";
            mReceiverAddressView.setText(receiverState + receiverCity + receiverDistrict + mSelectAddressModel.receiver_address);
            mReceiverPhoneView.setText(receiverName + "  " + receiverMobile);
            mReceiverPhoneView.setVisibility(View.VISIBLE);
        }
    }

    private SpannableStringBuilder getSupplierNameAndDebt() {
        // Walk-in customers show only the name. Others get the name cut to 10 characters plus
        // "..." and debt text. Example: pre_ar "200" and max_ar "500" add "(已欠¥200,允许欠款)" and set
        // mIsAllowDebt. Spans use the shortened name's length.
        SpannableStringBuilder fromName = new SpannableStringBuilder();
        String supName = mOrderEntity.drp_co_name;
        if (mIsSanKe) {
            mIsAllowDebt = false;
            fromName.append(supName);
        } else {
            if (supName.length() > 10) {
                supName = supName.substring(0, 10) + "...";
            }

            String debtStr = "0";
            if (!StringUtil.isEmpty(mOrderEntity.pre_ar)) {
                debtStr = mOrderEntity.pre_ar;
            }

            StringBuilder sb = new StringBuilder("(已欠¥" + debtStr + ",");
            if (StringUtil.toDouble(mOrderEntity.max_ar) > 0 && StringUtil.toDouble(mOrderEntity.max_ar) > StringUtil.toDouble(mOrderEntity.pre_ar)) {
                mIsAllowDebt = true;
                sb.append("允许欠款)");
            } else {
                mIsAllowDebt = false;
                sb.append("不允许欠款)");
            }
            fromName.append(supName + sb.toString());
        }

        ForegroundColorSpan fromSpan = new ForegroundColorSpan(Color.parseColor("#666666"));  //字体颜色
        ForegroundColorSpan debtSpan = new ForegroundColorSpan(Color.parseColor("#999999"));  //字体颜色
        fromName.setSpan(fromSpan, 0, supName.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        fromName.setSpan(debtSpan, supName.length(), fromName.toString().length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        fromName.setSpan(new AbsoluteSizeSpan(DensityUtil.sp2px(this, 15)), 0, supName.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        fromName.setSpan(new AbsoluteSizeSpan(DensityUtil.sp2px(this, 13)), supName.length(), fromName.toString().length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return fromName;
    }

    @Override
    public void refreshLogistics(List<LogisticsCompanyModel> logisticsCompanyModelList) {
        // Entries whose text contains "清空" are dropped, and the rest are cached for later taps.
        mLogisticsCompanyModelList = new ArrayList<>();
        for (LogisticsCompanyModel companyModel : logisticsCompanyModelList) {
            if (!companyModel.text.contains("清空")) {
                mLogisticsCompanyModelList.add(companyModel);
            }
        }
        showLogisticCompanyDialog(mLogisticsCompanyModelList);
    }

    @Override
    public void startScanPay(String orderId, String htmlStr) {
        // With HTML, the web page opens with a ScanPayModel holding the same data
        // PaySuccessActivity receives, and this activity finishes. Empty HTML leaves the screen
        // open with the button locked.
        if (StringUtil.isNotEmpty(htmlStr)) {
            Intent it = new Intent(this, NormalWebActivity.class);
            it.putExtra("htmlStr", htmlStr);
            ScanPayModel model = new ScanPayModel();
            model.payRequestModel = mOrderEntity;
            model.imageUrl = imageUrl;
            model.drpId = mOrderEntity.drp_co_id;
            model.orderId = orderId;
            model.printTypeEnum = PrintTypeEnum.SALE;
            model.totalAmount = getSelectPayAddMoney();
            model.remark = mOrderEntity.remark;
            model.kh_io_id = mKH_io_id;
            model.fromsign = isFromSign;
            it.putExtra("NormalWebActivity", model);
            startActivityAni(it);
            finish();
        }
    }

    @Override
    public void refreshPaymentUI(List<PaymentModel> paymentModelList) {
        System.out.println("======================refreshPaymentUI===========================");
        dismissProgress();
        if (paymentModelList == null) {
            paymentModelList = new ArrayList<>();
        }
        payAmountTextArray = new TextView[paymentModelList.size() + 2];
        mPayRouteTxtViewArray = new TextView[paymentModelList.size() + 2];
        paymentBoxArray.add((CheckBox) findViewById(R.id.box_balance));
        paymentBoxArray.get(0).setTag(R.id.pay_type, PAY_YUER);
        paymentBoxArray.add((CheckBox)findViewById(R.id.box_alipay_wechart));
        paymentBoxArray.get(1).setTag(R.id.pay_type, PAY_COMBINE_ALI_WECHAT);

        payAmountTextArray[0] = findViewById(R.id.tv_amount_balance);
        payAmountTextArray[1] = findViewById(R.id.tv_amount_alpay_wechart);
        mPayRouteTxtViewArray[0] = findViewById(R.id.yuer_tview);
        mPayRouteTxtViewArray[1] = findViewById(R.id.alpay_wechart_tview);
        for (int i = 0; i < paymentModelList.size(); i++) {
            CheckBox checkBox;
            TextView payAmountTV;
            View view = LayoutInflater.from(mBaseContext).inflate(R.layout.layout_payment_item, mLlContent, false);
            checkBox = view.findViewById(R.id.cbox);
            checkBox.setText(paymentModelList.get(i).getName());
            paymentBoxArray.add(checkBox);

            switch (paymentModelList.get(i).getName()) {
                case "现金":
                    paymentBoxArray.get( i +2).setTag(R.id.pay_type, PAY_CASH);
                    break;
                case "银行卡":
                    paymentBoxArray.get( i+2).setTag(R.id.pay_type, PAY_BANK);
                    break;
                case "微信支付":
                    paymentBoxArray.get( i + 2).setTag(R.id.pay_type, PAY_WECHAT);
                    break;
                case "支付宝":
                    paymentBoxArray.get( i + 2).setTag(R.id.pay_type, PAY_ALIPAY);
                    break;
                default:
                    paymentBoxArray.get( i + 2).setTag(R.id.pay_type, PAY_CUSTOM);
            }

            TextView paymentTV = view.findViewById(R.id.tv_title);
            paymentTV.setText(paymentModelList.get(i).getName());
            mPayRouteTxtViewArray[i + 2] = paymentTV;
            payAmountTV = view.findViewById(R.id.tv_amount);
            payAmountTextArray[i + 2] = payAmountTV;
            mLlContent.addView(view);
        }
        // Only a new order in billing is recalculated once the payment views exist. An existing
        // order is loaded through getOrderDetail instead; when it came back before these views,
        // their listeners and states are set up now.
        if (payRequestModel != null) {
            getCalCheckoutOrder();
        } else if (!StringUtil.isEmpty(mOrderEntity.o_id)) {
            initPayStatusView();
        }
    }

    private void getBindJhtShops() {
        // A non-empty result is cached in ShopGroupManager and the dialog reopens. An empty result
        // only hides the progress indicator.
        showProgress();
        String UriPath = "/jht/webapi/user.aspx";
        String functionName = "GetBindJhtShops";
        NetHelper.post(UriPath, functionName, new RequestCallBack<ArrayList<ShopModel>>() {
            @Override
            public void onSuccess(ArrayList<ShopModel> result, String tag) {
                if (result != null && result.size() > 0) {
                    mShopModels = result;
                    ShopGroupManager.getInstance().setBindShopList(mShopModels);
                    showShopDialog();
                }
                dismissProgress();
            }

            @Override
            public void onFailure(int code, String message) {
                JhtDialog.showError(OrderPayActivity.this, message);
                dismissProgress();
            }

        });
    }

    private void refreshLastShop() {
        if (mSelectShopMode != null) {

        }
    }
}
