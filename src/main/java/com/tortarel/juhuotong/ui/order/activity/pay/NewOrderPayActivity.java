/*
 * Settles a sales order on one screen. The working OrderEntity comes from one of two sources: an
 * OrderModel handed over through DataControllerManager (merged with any cached OrderDetailModel),
 * or a fetch by order id. PayRequestHelper then computes checkout, and each detail or non-null
 * checkout result replaces mOrderEntity and goes through refreshPageUI. Taps on the content and
 * express views, dialog results and request results reach the activity as string-keyed
 * OnCommitListener callbacks. Some edits, such as express company, freight, address or voided
 * payments, call calOrder to recompute. Settling needs a computed order (so_id set).
 * getRequestEntity checks and prepares the payload, which goes either straight to createOrder or
 * through PayMoneyActivity, and commitOrderSuccess clears the shared caches and opens the success
 * screen.
 */
package com.tortarel.juhuotong.ui.order.activity.pay;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.tortarel.JustErp.lib.logic.BaseActivity;
import com.tortarel.JustErp.lib.logic.storage.sharedpreference.JustSP;
import com.tortarel.JustErp.lib.logic.util.CurrencyUtil;
import com.tortarel.JustErp.lib.style.view.JhtDialog;
import com.tortarel.JustErp.lib.utils.StringUtil;
import com.tortarel.JustErp.lib.utils.com.ToastUtil;
import com.tortarel.common_base.base.ActionConstant;
import com.tortarel.common_base.base.LocalBroadcasts;
import com.tortarel.common_base.manager.DataControllerManager;
import com.tortarel.juhuotong.R;
import com.tortarel.juhuotong.SmallApp;
import com.tortarel.juhuotong.address.activity.AddressListActivity;
import com.tortarel.juhuotong.address.model.AddressModel;
import com.tortarel.juhuotong.address.model.LogisticsCompanyModel;
import com.tortarel.juhuotong.constants.ReuqestConstant;
import com.tortarel.juhuotong.model.BillType;
import com.tortarel.juhuotong.model.OnCommitListener;
import com.tortarel.juhuotong.model.UserModel;
import com.tortarel.juhuotong.model.sku.OrderModel;
import com.tortarel.juhuotong.model.sku.SkuCheckModel;
import com.tortarel.juhuotong.model.sku.SkuItems;
import com.tortarel.juhuotong.ui.BillingDataManager;
import com.tortarel.juhuotong.ui.ShopGroupManager;
import com.tortarel.juhuotong.ui.mine.bean.ShopModel;
import com.tortarel.juhuotong.ui.order.activity.SaleOrderPaySuccessActivity;
import com.tortarel.juhuotong.ui.order.model.bean.OrderDetailModel;
import com.tortarel.juhuotong.ui.order.model.bean.OrderEntity;
import com.tortarel.juhuotong.ui.order.model.bean.OrderPayTypeModel;
import com.tortarel.juhuotong.ui.setting.activity.UserListActivity;
import com.tortarel.juhuotong.ui.setting.model.bean.CheckOutTypeModel;
import com.tortarel.juhuotong.ui.setting.model.bean.PrintTypeEnum;
import com.tortarel.juhuotong.warehouse.model.WareHouseEntity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Description :支付
 */
public class NewOrderPayActivity extends BaseActivity {

    /**
     * Key for an id read into mKH_io_id in initData and passed back out, unchanged, to the success
     * screen.
     */
    public static final String IO_ID = "io_id";
    /**
     * When this flag is true and FROMSIGNUPDATEORDER is false, commitOrderSuccess keeps the
     * billing cache and skips the clear-cache broadcast.
     */
    public static final String FROMSIGN = "FROMSIGN";
    public static final String FROMSIGNUPDATEORDER = "FROMSIGNUPDATEORDER";
    /**
     * Written into lc_id whenever the XCQH tab is active; getRequestEntity does not ask for an
     * address when lc_id equals this value.
     */
    public static final String XCQH_ID = "OTHER.DOOR";

    /**
     * Starts from the "order_id" extra, is replaced by the cached detail's o_id when one exists,
     * and is used to refetch the order while no computed result is held.
     */
    private String mOrderId;
    /**
     * When true, isUseExpressCheck returns false unless the order already carries logistics data,
     * and initWareHouseFromOrder does nothing.
     */
    private boolean mIsFromPeihuo;

    /**
     * The working order. It is replaced outright by the object that comes with each detail result
     * and each non-null checkout result, so code that reads it must not hold an older reference.
     */
    public OrderEntity mOrderEntity = new OrderEntity();

    private TextView mOrderWithoutMoneyBtn;
    private TextView mGetPayBtn;

    /**
     * Dialog results from this helper arrive in onDialogCommitListener, and request results from
     * mRequestHelper arrive in payRequestListener.
     */
    private PayDialogHelper mDialogHelper;
    private PayRequestHelper mRequestHelper;
    /**
     * Warehouse shown and sent with the order; set from the billing cache or the hand-off model in
     * initData, or from the warehouse dialog.
     */
    private WareHouseEntity mSelectWareHouseEntity;

    //选择地址和快递公司布局
    private PayExpressSelectView mExpressChooseView;
    /**
     * Loaded on the first tap of "选择快递公司" and reused on later taps, so the list is requested only
     * while it is null or empty.
     */
    private List<LogisticsCompanyModel> mExpressCompayList;
    private LogisticsCompanyModel mSelectedExpressCompanyModel;

    //下单请求数据
    private OrderModel mPayRequestModel;

    /**
     * calOrder and getRequestEntity branch on KUAIDI and XCQH: KUAIDI sends the express view's
     * company, freight and address, while XCQH forces lc_id to XCQH_ID and clears the receiver
     * data in the request.
     */
    public enum SELECT_QHTAB_ENUM {
        XCQH,
        KUAIDI,
        NONE,
    }

    /**
     * Set to true in refreshPageUI when max_ar is above zero and above pre_ar; here it only
     * changes the wording of the balance label.
     */
    private boolean mIsAllowDebt;

    private PayContentView mPayContentView;

    private TextView mDrpText;
    private TextView mOweMoneyText;
    private PayExpressCheckView mExpressCheckView;

    /**
     * Starts as XCQH. It switches to KUAIDI when a loaded order already has logistics data, or
     * when the express check view reports "快递".
     */
    private SELECT_QHTAB_ENUM mCurrentQHTab = SELECT_QHTAB_ENUM.XCQH;
    private boolean mEnableDirectSent = true;
    /**
     * Snapshot of the pays list taken at each refresh through a JSON round trip, so later changes
     * to mOrderEntity.pays do not show in it.
     */
    public List<OrderPayTypeModel> mOriginalPays = new ArrayList<>();

    //抹零最大金额
    private String maxCutAmount; //取自checkout_rule，没有就是0
    /**
     * Settlement date picked in the date dialog; passed to PayMoneyActivity as "payDate".
     */
    public String payDate;
    /**
     * Filled by judgeHasFixPriceAndIsAllReturn. When it is non-empty, the no-money button first
     * shows the pricing-strategy dialog instead of creating the order; it is also sent to
     * PayMoneyActivity.
     */
    private ArrayList<SkuCheckModel> changePriceSkuList = new ArrayList<>();
    /**
     * Copied into the request's enterPageTime by getRequestEntity.
     */
    private String enterPageTime;//入口进来的时间

    /**
     * Read from the FROMSIGN extra; decides, together with isFromSignUpdateOrder, whether the cart
     * is cleared after success.
     */
    private boolean isFromSign = false;
    private boolean isFromSignUpdateOrder = false;
    private String mKH_io_id = "";

    /**
     * The order matters: initView creates the views and helpers, initListener wires them, and
     * initData may fire requests whose callbacks touch those views.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_order_pay);
        initView();
        initListener();
        initData();
    }

    /**
     * Finishes the activity when there is no intent. Otherwise it looks up the views and builds
     * both helpers.
     */
    private void initView() {
        if (getIntent() == null) {
            showToast("数据异常，请重试");
            finish();
            return;
        }
        barColor = "#486BCB";
        initTitleLayout("收款结算");

        mExpressChooseView = findViewById(R.id.view_express_choose);
        mPayContentView = findViewById(R.id.view_content);
        mOrderWithoutMoneyBtn = findViewById(R.id.btn_order_without_money);
        mGetPayBtn = findViewById(R.id.btn_get_pay);

        // The listener fields passed here are instance initializers, so they are already non-null
        // when onCreate runs.
        mDialogHelper = new PayDialogHelper(this, onDialogCommitListener);
        mRequestHelper = new PayRequestHelper(this, payRequestListener);

        mDrpText = findViewById(R.id.tv_drp);
        mOweMoneyText = findViewById(R.id.tv_balance);
        mExpressCheckView = findViewById(R.id.express_check_view);
    }

    @Override
    protected void onDestroy() {
        // Clears the same DataControllerManager hand-off store that initData reads from and
        // gotoPay writes to.
        super.onDestroy();
        DataControllerManager.getInstance().clear();
    }

    /**
     * Has two entry paths. With an OrderModel in pass data, it builds the order locally and
     * computes checkout. With only an order id, it fetches the order detail. With neither, no
     * request is made.
     */
    private void initData() {
        mOrderId = getIntent().getStringExtra("order_id");
        isFromSign = getIntent().getBooleanExtra(FROMSIGN, false);
        isFromSignUpdateOrder = getIntent().getBooleanExtra(FROMSIGNUPDATEORDER, false);
        mKH_io_id = getIntent().getStringExtra(IO_ID);
        mIsFromPeihuo = getIntent().getBooleanExtra("fromPeihuo", false);

        enterPageTime = getIntent().getStringExtra("enterPageTime");

        // instanceof is already false for null, so the cast only happens for a real OrderModel.
        Object object = DataControllerManager.getInstance().getPassData();
        if (object != null && object instanceof OrderModel) {
            mPayRequestModel = (OrderModel) object;
        }
        if (mPayRequestModel != null) {
            BillingDataManager manager = BillingDataManager.getInstance();
            OrderDetailModel orderDetailModel = manager.getOrderDetailModel();

            // A cached detail with an o_id means an existing order that came back from address
            // selection. It is copied through JSON so mOrderEntity is a separate object from the
            // cached detail.
            if (orderDetailModel != null && !StringUtil.isEmpty(orderDetailModel.o_id)) {
                //选择地址过来的
                mOrderEntity = JSON.parseObject(JSON.toJSONString(orderDetailModel), OrderEntity.class);
                if (!StringUtil.isEmpty(mOrderEntity.shop_id)) {//记录最近选择店铺
                    ShopGroupManager.getInstance().saveLastShop(mOrderEntity.shop_id);
                }

                //当前传进来物流公司 店铺
                mOrderEntity.lc_id = orderDetailModel.lc_id;
                mOrderEntity.logistics_company = orderDetailModel.logistics_company;
                // checked_freight is overwritten only when the detail's freight parses to a
                // non-zero value.
                if (StringUtil.toFloat(orderDetailModel.freight) != 0) {
                    mOrderEntity.checked_freight = orderDetailModel.freight;
                }

                mOrderId = mOrderEntity.o_id;
                //接口返回单据时对应的拼接标签
                String labels = mOrderEntity.labels;
                // Joins the two label strings with a comma only when both are non-empty. For
                // example, labels "A" with jht_labels "B" gives "A,B"; if either is empty, labels
                // is kept as it is.
                String saasLabels = StringUtil.isNotEmpty(mOrderEntity.jht_labels) && StringUtil.isNotEmpty(labels) ? labels + "," + mOrderEntity.jht_labels : labels;
                mOrderEntity.labels = saasLabels;
            } else {
                // New order: only the customer and the remark are taken from the hand-off model.
                mOrderEntity.drp_co_id = mPayRequestModel.drp_co_id;
                mOrderEntity.drp_co_name = mPayRequestModel.drp_co_name;
                mOrderEntity.remark = mPayRequestModel.remark;
            }

            // Prefers the cached warehouse selection. Otherwise it builds one from the model's wms
            // fields when both id and name are set, and copies it onto the order only when the
            // warehouse switch is open.
            mSelectWareHouseEntity = manager.getSelectWareHouseEntity();
            if (mSelectWareHouseEntity == null && StringUtil.isNotEmpty(mPayRequestModel.wms_co_id) && StringUtil.isNotEmpty(mPayRequestModel.wms_co_name)) {
                mSelectWareHouseEntity = new WareHouseEntity(mPayRequestModel.wms_co_id, mPayRequestModel.wms_co_name);
            }
            if (mSelectWareHouseEntity != null && BillingDataManager.getInstance().isWareHouseSwitchOpen()) {
                mOrderEntity.wms_co_id = mSelectWareHouseEntity.id;
                mOrderEntity.wms_co_name = mSelectWareHouseEntity.name;
            }

            //判断是否有改过价格的商品
            judgeHasFixPriceAndIsAllReturn();
            // Only an existing order (o_id set) with company and receiver, or with freight above
            // zero, opens on the express tab.
            if (isOrderShowExpressCheck(mOrderEntity)) {//是否开单选地址自动选择快递
                mCurrentQHTab = SELECT_QHTAB_ENUM.KUAIDI;
                mExpressChooseView.setVisibility(View.VISIBLE);
                mExpressChooseView.bindData(mOrderEntity);
                //选中快递
                mExpressCheckView.doCheck(true, false);
            }
            // The first computation sends mOrderEntity itself, not a copy as calOrder does, along
            // with whatever address the express view holds.
            mRequestHelper.getCalCheckoutOrder(mOrderEntity, mCurrentQHTab, mExpressChooseView.getSelectedAddress());
        } else if (!StringUtil.isEmpty(mOrderId)) {
            mOrderEntity.o_id = mOrderId;
            // The detail result arrives as GET_ORDER_DETAIL in payRequestListener, which then
            // refreshes the page.
            mRequestHelper.getOrderDetail(mOrderId);
        }
    }

    /**
     * Converts the hand-off lines into SkuItems for mOrderEntity.items and collects lines whose
     * price was changed. A line counts when checked_qty > 0, sale_price is non-zero and differs
     * from drp_price, and the customer is not 散客. For the same sku the higher sale price is kept:
     * lines for sku S priced 12 and then 15 (drp 10) leave the 15 line, and a later 11 line does
     * not replace it.
     */
    private void judgeHasFixPriceAndIsAllReturn() {
        if (mPayRequestModel != null && mPayRequestModel.iteminfo != null && mPayRequestModel.iteminfo.size() > 0) {
            ArrayList<SkuItems> items = (ArrayList) JSONObject.parseArray(JSON.toJSONString(mPayRequestModel.iteminfo), SkuItems.class);

            for (SkuCheckModel model : mPayRequestModel.iteminfo) {
                if (StringUtil.isEmpty(model.sku_id)) {
                    // On a line with no sku_id it shows an error and stops scanning, but
                    // mOrderEntity.items is still assigned below.
                    JhtDialog.showError(this, "选商品出错，请清空重新选择");
                    break;
                }
                if (model.checked_qty > 0 && StringUtil.toFloat(model.sale_price) != StringUtil.toFloat(model.drp_price) && StringUtil.toFloat(model.sale_price) != 0 && !isSanke()) {
                    boolean isContains = false;
                    for (SkuCheckModel item : changePriceSkuList) {
                        // Entries in changePriceSkuList passed the empty-sku check above, so their
                        // sku_id is non-null here.
                        if (item.sku_id.equals(model.sku_id)) {
                            isContains = true;
                            //同一sku保留售价较高的
                            if (StringUtil.toFloat(model.sale_price) > StringUtil.toFloat(item.sale_price)) {
                                // replaceAll only sets elements, so the list can be changed while
                                // the enclosing for-each is still iterating over it.
                                Collections.replaceAll(changePriceSkuList, item, model);
                            }
                        }
                    }
                    if (!isContains) {
                        changePriceSkuList.add(model);
                    }
                }
            }
            mOrderEntity.items = items;

        }
    }

    /**
     * The content view and the address chooser share onItemClickListener, so the same string keys
     * come from both.
     */
    private void initListener() {
        mExpressCheckView.setOnCheckChangedListener(onExpressCheckChangedListener);
        mExpressChooseView.setOnChooseAddressListener(onItemClickListener);
        mPayContentView.setOnItemClickListener(onItemClickListener);
        mOrderWithoutMoneyBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // When no computed result is held, isCalOrderOk starts a fetch or recompute and
                // the tap is dropped; the user taps again after the result arrives.
                if (isCalOrderOk()) {
                    OrderEntity request = getRequestEntity();
                    if (request != null) {
                        if (changePriceSkuList.size() > 0) {
                            mDialogHelper.showPriceRuleTypeDialog(changePriceSkuList);
                        } else {
                            createOrder(request);
                        }
                    }
                }
            }
        });

        mGetPayBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Returns without a message when sale prices are hidden. A missing 收款 permission
                // shows a toast instead.
                if (!BillingDataManager.getInstance().showSalePrice) return;
                if (!JustSP.getInstance().isShow("@单据-销售单-收款")) {
                    ToastUtil.getInstance().showToast("您没有收款的权限，可以联系管理员开通");
                    return;
                }
                if (isCalOrderOk()) {
                    gotoPay();
                }
            }
        });
    }

    /**
     * Puts the prepared request into DataControllerManager for PayMoneyActivity. The result comes
     * back under request code 10 and is handled in onActivityResult.
     */
    private void gotoPay() {
        OrderEntity request = getRequestEntity();
        if (request != null) {
            DataControllerManager.getInstance().setPassData(request);
            Intent intent = new Intent(this, PayMoneyActivity.class);
            intent.putExtra("payDate", payDate);
            intent.putExtra("changePriceSkuList", changePriceSkuList);
            intent.putExtra("lastPayment", getLastPayment());
            startActivityForResultAni(intent, 10);
        }
    }

    /**
     * An empty so_id means checkout has not been computed yet. If no detail is cached and an order
     * id exists, the order is refetched; otherwise calOrder runs. Both cases return false so the
     * caller stops.
     */
    private boolean isCalOrderOk() {
        if (StringUtil.isEmpty(mOrderEntity.so_id)) {//没有计算过
            if (BillingDataManager.getInstance().getOrderDetailModel() == null && !StringUtil.isEmpty(mOrderId)) {//选地址没返回 重新拉单据
                mRequestHelper.getOrderDetail(mOrderId);
            } else {
                calOrder();
            }
            return false;
        }
        return true;
    }

    /**
     * Works on a JSON copy so that the per-tab overrides (KUAIDI takes company and freight from
     * the view, XCQH clears them) do not touch mOrderEntity until the result replaces it.
     */
    private void calOrder() {
        OrderEntity request = JSON.parseObject(JSON.toJSONString(mOrderEntity), OrderEntity.class);

        AddressModel addressModel = null;
        if (mCurrentQHTab == SELECT_QHTAB_ENUM.KUAIDI) {
            addressModel = mExpressChooseView.getSelectedAddress();
            LogisticsCompanyModel companyModel = mExpressChooseView.getSelectedExpressCompanyModel();
            if (companyModel != null) {
                request.lc_id = companyModel.value;
                request.logistics_company = companyModel.text;
            }
            String freight = mExpressChooseView.getFreight();
            // A freight that parses to zero is sent as null, not as a checked value. For example,
            // "0.00" becomes null and "8" stays "8".
            request.checked_freight = StringUtil.toFloat(freight) == 0 ? null : freight;
            // Adds a ChangeLc context only when none exists; an existing context and its action
            // are kept.
            if (request.request_context == null) {
                request.request_context = new OrderEntity.RequestContext();
                request.request_context.action = "ChangeLc";
            }
        } else if (mCurrentQHTab == SELECT_QHTAB_ENUM.XCQH) {
            // On-site pickup sends XCQH_ID as the company and blanks all freight fields.
            request.lc_id = XCQH_ID;
            request.logistics_company = "";
            request.checked_freight = "";
            request.freight = "";
        }
        // The address argument is non-null only on the KUAIDI tab.
        mRequestHelper.getCalCheckoutOrder(request, mCurrentQHTab, addressModel);
    }

    //选择快递地址

    private void chooseAddress() {
        // Needs a customer id to list addresses; without one, the tap does nothing.
        if (mOrderEntity == null || StringUtil.isEmpty(mOrderEntity.drp_co_id)) {
            return;
        }
        Intent intent = new Intent(this, AddressListActivity.class);
        intent.putExtra("AddressListActivity", mOrderEntity.drp_co_id);
        intent.putExtra("NATIVE_ORIGIN", true);
        // The chosen address comes back under SELECT_ADDRES_LIST_REQUEST_CODE and is handled in
        // onActivityResult.
        startActivityForResultAni(intent, ReuqestConstant.SELECT_ADDRES_LIST_REQUEST_CODE);
    }

    //选择业务员
    private void chooseSeller() {
        // Opens a single-choice user list filtered by the status "Confirmed"; the choice returns
        // under SELECT_USER.
        Intent intent = new Intent(this, UserListActivity.class);
        intent.putExtra("singleChooseUser", true);//单选
        intent.putExtra("status", "Confirmed");
        startActivityForResult(intent, ReuqestConstant.SELECT_USER);
    }

    /**
     * Only RESULT_OK results are handled; a cancelled child screen changes nothing.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            if (requestCode == ReuqestConstant.SELECT_USER) {
                // Sets both owner and creator, because refreshPageUI derives the owner from the
                // creator whenever the creator is non-empty.
                UserModel selleModel = (UserModel) data.getSerializableExtra("userModel");
                mPayContentView.setSellerText(selleModel.name);
                mOrderEntity.owner_id = selleModel.u_id;
                mOrderEntity.owner_name = selleModel.name;
                mOrderEntity.creator = selleModel.u_id;
                mOrderEntity.creator_name = selleModel.name;
            } else if (requestCode == ReuqestConstant.SELECT_ADDRES_LIST_REQUEST_CODE) {//选择完地址返回的数据
                // Copies the picked address into the receiver fields and then recomputes, since
                // the freight can depend on the address.
                AddressModel addressModel = (AddressModel) data.getSerializableExtra("address_select_key");
                mExpressChooseView.bindAddressData(addressModel, true);
                mOrderEntity.receiver_address = addressModel.receiver_address;
                mOrderEntity.receiver_city = addressModel.receiver_city;
                mOrderEntity.receiver_district = addressModel.receiver_district;
                mOrderEntity.receiver_name = addressModel.receiver_name;
                mOrderEntity.receiver_mobile = addressModel.receiver_mobile;
                mOrderEntity.receiver_state = addressModel.receiver_state;
                calOrder();
            } else if (requestCode == 10) {//收款页面返回
                String orderId = data.getStringExtra("orderId");
                // The returned pays are stored before commitOrderSuccess so the success screen's
                // total is summed from them.
                mOrderEntity.pays = (ArrayList<OrderPayTypeModel>) data.getSerializableExtra("pays");
                commitOrderSuccess(orderId);
            } else if (requestCode == 11) {
                // Request code 11 only triggers a recompute.
                calOrder();
            }
        }
    }

    /**
     * Rebuilds the warehouse selection from the order's wms fields, but only when not from 配货 and
     * the warehouse switch is open.
     */
    private void initWareHouseFromOrder() {
        if (!mIsFromPeihuo && mOrderEntity != null && BillingDataManager.getInstance().isWareHouseSwitchOpen()) {
            mSelectWareHouseEntity = new WareHouseEntity();
            mSelectWareHouseEntity.id = mOrderEntity.wms_co_id;
            mSelectWareHouseEntity.name = mOrderEntity.wms_co_name;
        }
    }

    //取出checkouttype的字段开单的字段
    private void setCheckOutType(OrderEntity entity) {
        //只保留选中的checkout_type
        if (entity.checkout_types != null) {
            // Keeps only checked types; if none are checked, the list is left unchanged. For
            // example, [A checked, B] becomes [A], while [A, B] with neither checked stays [A, B].
            ArrayList<CheckOutTypeModel> selectedCheckOutTypes = new ArrayList<>();
            for (CheckOutTypeModel typeModel : entity.checkout_types) {
                if (typeModel.is_checked) {
                    selectedCheckOutTypes.add(typeModel);
                }
            }
            if (!selectedCheckOutTypes.isEmpty()) {
                entity.checkout_types = selectedCheckOutTypes;
            }
        }
    }


    /**
     * Called after each detail result and each non-null checkout result, always with mOrderEntity
     * itself, so the parameter and the field are the same object in every call in this class.
     */
    public void refreshPageUI(OrderEntity orderEntity) {
        setCheckOutType(orderEntity);

        mExpressCheckView.setDrpId(orderEntity.drp_co_id);
        // Marks the order as already sent only when o_id parses above zero and status equals
        // "sent", ignoring case.
        mExpressCheckView.setSentedOrder(StringUtil.toInt(orderEntity.o_id) > 0 && orderEntity.status.equalsIgnoreCase("sent"));

        // When the server asks for confirmation and lists over-return lines, it shows one line per
        // sku (sold, returned, returnable) and leaves the line break off the last one.
        if (orderEntity.need_confirm && orderEntity.msgs != null && !orderEntity.msgs.isEmpty()) {//是否强制退货拦截
            final JhtDialog dialog = new JhtDialog(this);
            dialog.setType(JhtDialog.TYPE.CONFIRM);
            dialog.setTitle("退货超量");
            dialog.setSureText("继续退货");
            dialog.setCancelText("返回修改");
            String content = "";
            for (SkuCheckModel checkModel : orderEntity.msgs) {
                String newLine = "\n";
                // Compares by reference with the last element to decide where the final line break
                // is left off.
                if (checkModel == orderEntity.msgs.get(orderEntity.msgs.size() - 1)) {
                    newLine = "";
                }
                content = content + checkModel.i_id + " " + checkModel.properties_value + " 销" + checkModel.saled_qty + " 退" + checkModel.returned_qty + " 可退" + checkModel.can_return_qty + newLine;
            }
            dialog.setContent("退货数量不允许超过销售数量\n" + content)
                    .setOnCancelClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // "返回修改" writes each sku's returnable quantity back onto the cart's
                            // return lines and then closes this screen.
                            setCanReturnQtyData(orderEntity.msgs);
                            finish();
                        }
                    })
                    .setOnSureClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // "继续退货" only sets force_confirm on the current order; it takes effect
                            // with the next request built from mOrderEntity.
                            mOrderEntity.force_confirm = true;
                        }
                    })
                    .show();

        }

        //设置结算按钮的展示文字
        mOrderWithoutMoneyBtn.setText(StringUtil.toFloat(orderEntity.wait_pay_amount) == 0 ? ("立即结算") : ("欠款开单"));


        // The 抹零 limit comes from the checkout rule's max_free_amount, or "0" when there is no
        // rule.
        if (mOrderEntity.checkout_rule != null) {
            maxCutAmount = mOrderEntity.checkout_rule.max_free_amount;
            mEnableDirectSent = true;
        } else {
            maxCutAmount = "0";
            mEnableDirectSent = true;
        }

        // The snapshot is refreshed only when the order has payments, so an empty pays list keeps
        // the previous snapshot.
        if (mOrderEntity.pays != null && mOrderEntity.pays.size() > 0) {
            mOriginalPays = JSON.parseArray(JSONObject.toJSONString(mOrderEntity.pays), OrderPayTypeModel.class);
        }

        // Shows the express/pickup switch only when isUseExpressCheck allows it; the amount
        // block's background follows the same flag.
        boolean isUseExpressCheck = isUseExpressCheck();
        mExpressCheckView.setVisibility(isUseExpressCheck ? View.VISIBLE : View.GONE);
        mPayContentView.setAmountAndQtyLayoutBg(!isUseExpressCheck);

        // Owner comes from the creator when present; otherwise it is the logged-in user read from
        // mSp.
        if (!StringUtil.isEmpty(mOrderEntity.creator)) {
            mOrderEntity.owner_id = mOrderEntity.creator;
            mOrderEntity.owner_name = mOrderEntity.creator_name;
        } else {
            mOrderEntity.owner_name = mSp.getUserName();
            mOrderEntity.owner_id = mSp.getUserID();
        }


        //客户和余额
        mDrpText.setText(orderEntity.drp_co_name);
        // Debt is allowed when max_ar is positive and above pre_ar. For example, max 1000 with 300
        // owed allows debt, while max 1000 with 1000 owed does not.
        if (StringUtil.toDouble(mOrderEntity.max_ar) > 0 && StringUtil.toDouble(mOrderEntity.max_ar) > StringUtil.toDouble(mOrderEntity.pre_ar)) {
            mIsAllowDebt = true;
        }
        // 散客 means the name is "散客" or the customer id followed by "散客", such as id "123" with
        // name "123散客". This is the same rule as isSanke().
        boolean isSanke = mOrderEntity.drp_co_name.equals("散客") || mOrderEntity.drp_co_name.equals(mOrderEntity.drp_co_id + "散客");

        mOweMoneyText.setVisibility(isSanke ? View.GONE : View.VISIBLE);
        mOweMoneyText.setText("已欠款 " + orderEntity.pre_ar + "(" + (mIsAllowDebt ? "" : "不") + "允许欠款)");

        mPayContentView.bindData(orderEntity);

        if (mCurrentQHTab == SELECT_QHTAB_ENUM.KUAIDI) {
            mExpressChooseView.bindData(orderEntity);
        }

        // For 散客 the no-money button is hidden. The pay button is dimmed when the permission is
        // missing or prices are hidden, but it stays clickable because its click handler checks
        // both again.
        mOrderWithoutMoneyBtn.setVisibility(isSanke ? View.GONE : View.VISIBLE);
        boolean isShow = JustSP.getInstance().isShow("@单据-销售单-收款") && BillingDataManager.getInstance().showSalePrice;
        mGetPayBtn.setAlpha(isShow ? 1.0f : 0.4f);
        // The pay button is shown for 散客, or when the app is not set to arrears-only.
        mGetPayBtn.setVisibility(isSanke || !SmallApp.myApplication.getIsOnlyUseArrears() ? View.VISIBLE : View.GONE);

        // On the first refresh of a new order (no o_id), express is pre-selected when the check
        // view's type is express and express is allowed. isFirstLoad is then cleared so later
        // recomputes keep the user's choice.
        if (StringUtil.isEmpty(mOrderEntity.o_id) && isFirstLoad && mExpressCheckView.getIsExpressCheckType() && !isSanke() && isUseExpressCheck()) {//快递需要默认选中
            mExpressCheckView.doCheck(true, true);
        }
        isFirstLoad = false;
    }

    private boolean isFirstLoad = true;

    /**
     * Requires an o_id. Then either company, company name and receiver are all present, or freight
     * is above zero. For example, o_id "5" with freight "6" is enough even without a company.
     */
    private boolean isOrderShowExpressCheck(OrderEntity entity) {
        if (entity == null || StringUtil.isEmpty(entity.o_id)) return false;
        return (!StringUtil.isEmpty(entity.lc_id) && !StringUtil.isEmpty(entity.logistics_company)
                && !StringUtil.isEmpty(entity.receiver_name)) || StringUtil.toFloat(entity.freight) > 0;
    }

    /**
     * Checks in order: existing logistics data shows the switch; an all-return order, 配货 entry or
     * a sent order hides it. Otherwise the rule's express_enable decides, and a missing rule means
     * show.
     */
    private boolean isUseExpressCheck() {
        if (isOrderShowExpressCheck(mOrderEntity)) return true;
        if (mOrderEntity == null) return false;
        if (isAllReturn()) return false;
        if (mIsFromPeihuo) return false;
        if (!StringUtil.isEmpty(mOrderEntity.status) && mOrderEntity.status.equalsIgnoreCase("sent"))
            return false;
        return mOrderEntity == null || mOrderEntity.checkout_rule == null ? true : mOrderEntity.checkout_rule.express_enable;
    }

    /**
     * True when nothing is sold and the return amount is negative, for example sale_amount 0 and
     * return_amount -50.
     */
    private boolean isAllReturn() {
        return mOrderEntity != null && StringUtil.toDouble(mOrderEntity.sale_amount) == 0 && StringUtil.toDouble(mOrderEntity.return_amount) < 0;
    }

    /**
     * Matches cart lines of type RETURN to the server messages by sku_id and overwrites their
     * returnable quantity.
     */
    private void setCanReturnQtyData(ArrayList<SkuCheckModel> msgs) {
        for (SkuCheckModel tModel : BillingDataManager.getInstance().allSkuArray) {
            if (tModel.billType == BillType.RETURN) {
                for (SkuCheckModel msg : msgs) {
                    if (tModel.sku_id.equals(msg.sku_id)) {
                        tModel.can_return_qty = msg.can_return_qty;
                    }
                }
            }
        }
    }

    /**
     * Checks the tab-specific inputs and returns null after a warning or toast when one is
     * missing. It then either returns a copy with the receiver fields cleared (XCQH with leftover
     * receiver data) or fills in and returns mOrderEntity itself.
     */
    private OrderEntity getRequestEntity() {
        if (mCurrentQHTab == SELECT_QHTAB_ENUM.KUAIDI) {//快递物流
            // In express mode with 直接发货 selected, a tracking number from the express view is
            // required.
            if (mPayContentView.getCheckOutTypeString() != null && mPayContentView.getCheckOutTypeString().equals("直接发货")) {
                if (StringUtil.isEmpty(mExpressChooseView.getLid())) {//未填写快递单号则返回
                    JhtDialog.showWarmTip(this, "当前是快递模式，选择开单直接发货，请填写快递单号！");
                    return null;
                }
            }
        }

        // Tags the order source with "安" plus the app version without dots, so "3.2.1" gives
        // "安321"; if the package lookup fails, it is "安" alone.
        try {
            PackageInfo packageInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
            String version = packageInfo.versionName;
            mOrderEntity.order_from = "安" + version.replace(".", "");
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            mOrderEntity.order_from = "安";
        }

        // The context is created on mOrderEntity before any copy is taken, so commitOrderSuccess
        // can read its checkout_type later.
        if (mOrderEntity.request_context == null) {
            mOrderEntity.request_context = new OrderEntity.RequestContext();
            mOrderEntity.request_context.action = "ChangeLc";
        }

        if (mCurrentQHTab == SELECT_QHTAB_ENUM.KUAIDI) {//快递物流
            // Express mode needs a company with a non-empty value. An address is then required
            // only when lc_id is set and is not XCQH_ID.
            if (mExpressChooseView.getSelectedExpressCompanyModel() == null || StringUtil.isEmpty(mExpressChooseView.getSelectedExpressCompanyModel().value)) {
                showToast("请选快递公司");
                return null;
            } else if (!StringUtil.isEmpty(mOrderEntity.lc_id) && !mOrderEntity.lc_id.equals(XCQH_ID) && StringUtil.isEmpty(mOrderEntity.receiver_address)) {
                showToast("请选地址");
                return null;
            }
        }

        // null means no shipping mode has been chosen and aborts. An empty string means no
        // override, so checkout_type is left as it is.
        String checkOutType = mPayContentView.getCheckOutTypeString();
        if (checkOutType == null) {
            showToast("请选择发货方式");
            return null;//没有选择发货方式时提醒
        }

        if (!"".equals(checkOutType)) {
            mOrderEntity.request_context.checkout_type = checkOutType;
        }

        // For on-site pickup, leftover receiver data is blanked only on a JSON copy, so
        // mOrderEntity keeps the address in case the user switches back to express.
        if (mCurrentQHTab == SELECT_QHTAB_ENUM.XCQH && (!StringUtil.isEmpty(mOrderEntity.receiver_mobile) || !StringUtil.isEmpty(mOrderEntity.receiver_name))) {
            OrderEntity requestEntity = JSON.parseObject(JSON.toJSONString(mOrderEntity), OrderEntity.class);
            //清空收件信息，现场提货
            requestEntity.receiver_address = "";
            requestEntity.receiver_city = "";
            requestEntity.receiver_district = "";
            requestEntity.receiver_name = "";
            requestEntity.receiver_mobile = "";
            requestEntity.receiver_state = "";

            //新增入口进来的时间
            requestEntity.enterPageTime = enterPageTime;

            //调整物流信息
            if (mCurrentQHTab == SELECT_QHTAB_ENUM.XCQH) {
                // Within this branch the tab is XCQH, so the copy's lc_id is set to XCQH_ID.
                requestEntity.lc_id = XCQH_ID;
            } else {
                requestEntity.l_id = mExpressChooseView.getLid();
            }
            if (mPayRequestModel != null) {
                // The serial-number and pack lists from the hand-off model are copied into fresh
                // lists on the request.
                requestEntity.outing_skusns = new ArrayList<>();
                requestEntity.return_skusns = new ArrayList<>();
                requestEntity.packs = new ArrayList<>();
                requestEntity.outing_skusns.addAll(mPayRequestModel.outing_skusns);
                requestEntity.return_skusns.addAll(mPayRequestModel.return_skusns);
                requestEntity.packs.addAll(mPayRequestModel.packs);
            }

            return requestEntity;
        }

        // With no copy needed, mOrderEntity itself carries the page time, the logistics fields and
        // the hand-off lists.
        mOrderEntity.enterPageTime = enterPageTime;
        if (mCurrentQHTab == SELECT_QHTAB_ENUM.XCQH) {
            mOrderEntity.lc_id = XCQH_ID;
        } else {
            mOrderEntity.l_id = mExpressChooseView.getLid();
        }
        if (mPayRequestModel != null) {
            mOrderEntity.outing_skusns = new ArrayList<>();
            mOrderEntity.return_skusns = new ArrayList<>();
            mOrderEntity.packs = new ArrayList<>();
            mOrderEntity.outing_skusns.addAll(mPayRequestModel.outing_skusns);
            mOrderEntity.return_skusns.addAll(mPayRequestModel.return_skusns);
            mOrderEntity.packs.addAll(mPayRequestModel.packs);
        }
        return mOrderEntity;
    }

    /**
     * The server reply comes back as "ConfirmCheckout" in payRequestListener, which calls
     * commitOrderSuccess.
     */
    private void createOrder(OrderEntity request) {
        mRequestHelper.createOrder(request);
    }

    /**
     * Marks success for the caller and deletes the held draft when a hang key exists. It clears
     * the hand-off store, clears the cart unless entered from sign without an update, and always
     * broadcasts a list refresh. It opens the success screen only when an order id came back.
     */
    public void commitOrderSuccess(String orderId) {
        setResult(RESULT_OK);
        if (!StringUtil.isEmpty(BillingDataManager.getInstance().hangKey)) {
            mRequestHelper.deleteHangModel(BillingDataManager.getInstance().hangKey);
        }
        DataControllerManager.getInstance().clear();
        // For example, isFromSign true with isFromSignUpdateOrder false keeps the cart; every
        // other combination clears it.
        if (!isFromSign || isFromSignUpdateOrder) {//结算成功，发送广播，清空购物车
            BillingDataManager.getInstance().clear();
            LocalBroadcasts.sendLocalBroadcast(ActionConstant.ACTION_CLEAR_CACHE);
        }
        LocalBroadcasts.sendLocalBroadcast(ActionConstant.ACTION_ORDER_REFRESH);//发送广播通知刷新列表

        //取第一个有图片的商品图
        String imgUrl = "";
        // Uses the picture of the first item that has one; if no item has a picture, the URL stays
        // empty.
        if (mOrderEntity != null && mOrderEntity.items != null && mOrderEntity.items.size() > 0) {
            for (SkuItems item : mOrderEntity.items) {
                if (item != null && !StringUtil.isEmpty(item.pic)) {
                    imgUrl = item.pic;
                    break;
                }
            }
        }
        // An empty order id leaves this screen open, with RESULT_OK already set.
        if (!StringUtil.isEmpty(orderId)) {//结算成功跳转成功页面
            setResult(RESULT_OK);
            showToast("结算成功");
            Intent intent = new Intent(this, SaleOrderPaySuccessActivity.class);
            intent.putExtra("payRequestModel", mOrderEntity);
            intent.putExtra("imageUrl", imgUrl);
            // The success screen treats the order as sent when the request's checkout_type is
            // "直接发货".
            intent.putExtra("isSented", "直接发货".equals(mOrderEntity.request_context.checkout_type));
            intent.putExtra("drpId", mOrderEntity.drp_co_id);
            intent.putExtra("id", orderId);
            intent.putExtra("printTypeEnum", PrintTypeEnum.SALE);
            // The total passed on is the sum of the order's own payments, not the order amount.
            intent.putExtra("totalAmount", getSelectPayAddMoney());
            intent.putExtra("remark", mOrderEntity.remark);
            intent.putExtra(IO_ID, mKH_io_id);
            intent.putExtra(FROMSIGN, isFromSign);
            startActivityAni(intent);
            finish();
        }
    }

    /**
     * Sums the amounts of the payments that have no outer_pay_id, using BigDecimal addition
     * starting from "0.00". For example, 50 and 20.5 without an outer id plus 30 with one give
     * 70.5.
     */
    private String getSelectPayAddMoney() {
        String amount = "0.00";

        if (mOrderEntity.pays != null) {
            for (final OrderPayTypeModel p : mOrderEntity.pays) {
                if (StringUtil.isEmpty(p.outer_pay_id)) {
                    amount = CurrencyUtil.addBigDecimal(amount, p.amount);
                }
            }
        }
        return amount;
    }

    /**
     * Maps the order's default payment to the label used on the payment screen: 银行转账 becomes 银行卡,
     * 余额支付 becomes 余额, anything else is passed through, and empty gives "".
     */
    private String getLastPayment() {
        if (!StringUtil.isEmpty(mOrderEntity.default_payment)) {
            if (mOrderEntity.default_payment.equals("银行转账")) {
                return "银行卡";
            } else if (mOrderEntity.default_payment.equals("余额支付")) {
                return "余额";
            } else {
                return mOrderEntity.default_payment;
            }
        }
        return "";
    }

    /**
     * Same 散客 rule as in refreshPageUI, read from the current mOrderEntity.
     */
    private boolean isSanke() {
        return mOrderEntity != null && (mOrderEntity.drp_co_name.equals("散客") || mOrderEntity.drp_co_name.equals(mOrderEntity.drp_co_id + "散客"));
    }

    /**
     * Returns true in every case; the value is passed to the shipping-mode dialog.
     */
    public boolean isCanDirectSent() {
        return true;
    }

    /**
     * Fires when the express/pickup switch changes. The value "快递" selects KUAIDI and any other
     * value selects XCQH. Switching to KUAIDI also clears the chosen shipping mode. Each change
     * recomputes so the freight and company are applied or removed.
     */
    OnCommitListener onExpressCheckChangedListener = new OnCommitListener() {
        @Override
        public void onCommit(Object object, String str) {
            String type = (String) object;

            mPayContentView.setAmountAndQtyLayoutBg(type.equals("快递"));

            mExpressChooseView.setVisibility(type.equals("快递") ? View.VISIBLE : View.GONE);

            mCurrentQHTab = type.equals("快递") ? SELECT_QHTAB_ENUM.KUAIDI : SELECT_QHTAB_ENUM.XCQH;
            mPayContentView.setmCurrentQHTab(mCurrentQHTab);
            if (mCurrentQHTab == SELECT_QHTAB_ENUM.KUAIDI) {
                mPayContentView.clearStatusType();
            }
            calOrder();
        }
    };

    /**
     * Every key first requires a computed order; otherwise the tap only starts a computation and
     * is ignored. "开单时间" and "结算时间" store the passed value directly, while the other keys open a
     * dialog or a picker.
     */
    OnCommitListener onItemClickListener = new OnCommitListener() {
        @Override
        public void onCommit(Object object, String key) {

            if (!isCalOrderOk()) {
                return;
            }
            switch (key) {
                case "选择快递公司":
                    // The first tap fetches the company list; the result is shown from
                    // GET_EXPRESS_COMPANY in payRequestListener.
                    if (mExpressCompayList == null || mExpressCompayList.isEmpty()) {
                        mRequestHelper.getLogisticsCompany();
                    } else {
                        mDialogHelper.showExpressCompanyDialog(mExpressCompayList, mExpressChooseView.getSelectedExpressCompanyModel());
                    }
                    break;
                case "选择地址":
                    chooseAddress();
                    break;
                case "编辑运费":
                    mDialogHelper.showEditFreightDialog();
                    break;
                case "修改结算时间":
                    mDialogHelper.showDatePickerWindow(false, payDate);
                    break;
                case "修改开单时间":
                    mDialogHelper.showDatePickerWindow(true, mOrderEntity.order_date);
                    break;
                case "开单时间":
                    mOrderEntity.order_date = (String) object;
                    break;
                case "结算时间":
                    payDate = (String) object;
                    break;
                case "选择店铺":
                    //店铺
                    mDialogHelper.showShopDialog(mOrderEntity.shop_id);
                    break;
                case "开单模式":
                    mDialogHelper.showOrderStatusTypeDialog(mOrderEntity.checkout_types, isCanDirectSent());
                    break;
                case "抹零":
                    mDialogHelper.showFreeDialog(maxCutAmount, mOrderEntity.amount);
                    break;
                case "选择分仓":
                    mDialogHelper.showWareHouseDialog(mSelectWareHouseEntity);
                    break;
                case "添加备注":
                    mDialogHelper.showAddRemarkPopu(mOrderEntity.remark);
                    break;
                case "选择退货仓":
                    mDialogHelper.showReturnWareHouseDialog(mOrderEntity.return_whs, mOrderEntity.wh_id);
                    break;
                case "选择业务员":
                    chooseSeller();
                    break;
                case "作废支付单":
                    mDialogHelper.showCancelPayTypeDialog(mOrderEntity);
                    break;
            }
        }
    };

    /**
     * Applies dialog results to mOrderEntity and to the matching text on the content view. Only
     * company, freight and voided-payment changes recompute, and "分销价格策略" creates the order.
     */
    private OnCommitListener onDialogCommitListener = new OnCommitListener() {
        @Override
        public void onCommit(Object object, String key) {
            switch (key) {
                case "选择快递公司":
                    // A new company updates the view and the order, then recomputes because the
                    // freight may change.
                    mSelectedExpressCompanyModel = (LogisticsCompanyModel) object;
                    //重新计算运费
                    mExpressChooseView.setExpressCompanyText(mSelectedExpressCompanyModel);
                    mOrderEntity.lc_id = mSelectedExpressCompanyModel.value;
                    mOrderEntity.logistics_company = mSelectedExpressCompanyModel.text;
                    calOrder();
                    break;
                case "编辑运费":
                    String freight = (String) object;
                    mExpressChooseView.setFreightText(freight);
                    mOrderEntity.checked_freight = freight;
                    calOrder();
                    break;
                case "选择店铺":
                    ShopModel shopModel = (ShopModel) object;
                    // The clone is used only for the displayed name; the order takes its id and
                    // name from the original model.
                    ShopModel clone = shopModel.clone();
                    mPayContentView.setShopText(clone.shop_name);
                    mOrderEntity.shop_name = shopModel.shop_name;
                    mOrderEntity.shop_id = shopModel.shop_id;
                    break;
                case "开单模式":
                    String statusType = (String) object;
                    mPayContentView.setOrderStatusText(statusType);
                    break;
                case "抹零":
                    String freeAmount = (String) object;
                    // The write-off must not exceed what is still unpaid, compared in absolute
                    // values. For example, amount 100 and paid 30 allow up to 70, so 75 is
                    // rejected.
                    if (Math.abs(StringUtil.toFloat(freeAmount)) > Math.abs(StringUtil.toFloat(mOrderEntity.amount)) - Math.abs(StringUtil.toFloat(mOrderEntity.paid_amount))) {
                        showToast("抹零金额不能超过待收金额");
                        return;
                    }
                    mOrderEntity.checked_free_amount = freeAmount;
                    // The remaining amount shown is amount minus paid, and the write-off is
                    // displayed beside it without a recompute.
                    String waitPayAmount = CurrencyUtil.subtractBigDecimal(mOrderEntity.amount, mOrderEntity.paid_amount);
                    mPayContentView.setWaitPayAndFreeAmount(waitPayAmount, mOrderEntity.checked_free_amount);
                    break;
                case "选择仓库":
                    mSelectWareHouseEntity = (WareHouseEntity) object;
                    mPayContentView.setWmsText(mSelectWareHouseEntity.name);
                    mOrderEntity.wms_co_name = mSelectWareHouseEntity.name;
                    mOrderEntity.wms_co_id = mSelectWareHouseEntity.id;
                    break;
                case "作废支付单":
                    // The dialog returns the new pays list, which goes through a recompute to
                    // refresh the totals.
                    mOrderEntity.pays = (ArrayList<OrderPayTypeModel>) object;
                    calOrder();
                    break;
                case "添加备注":
                    String remark = (String) object;
                    mOrderEntity.remark = remark;
                    mPayContentView.setRemarkText(mOrderEntity.remark);
                    break;
                case "选择退货库":
                    WareHouseEntity entity = (WareHouseEntity) object;
                    mPayContentView.setReturnWmsText(entity.name);
                    mOrderEntity.wh_id = entity.id;
                    break;
                case "修改结算时间":
                    payDate = (String) object;
                    mPayContentView.setPayDateText(payDate);
                    break;
                case "修改开单时间":
                    mOrderEntity.order_date = (String) object;
                    mPayContentView.setOrderDateText(mOrderEntity.order_date);
                    break;
                // Result of the price-changed dialog: builds the request, sets isautosaverule from
                // the choice, and creates the order directly.
                case "分销价格策略":
                    OrderEntity orderEntity = getRequestEntity();
                    if (orderEntity != null) {
                        orderEntity.isautosaverule = (Boolean) object;
                        createOrder(orderEntity);
                    }
                    break;
            }
        }
    };

    /**
     * Maps the request key to a number and dispatches on it; any key not listed gives -1 and is
     * ignored.
     */
    OnCommitListener payRequestListener = new OnCommitListener() {
        @Override
        public void onCommit(Object object, String key) {

            int type = -1;
            switch (key) {
                case PayRequestHelper.GET_ORDER_DETAIL:
                    type = 0;
                    break;
                case PayRequestHelper.CALC_CHECKOUT:
                    type = 1;
                    break;
                case PayRequestHelper.GET_EXPRESS_COMPANY:
                    type = 2;
                    break;
                case "ConfirmCheckout":
                    type = 3;
                    break;
            }
            switch (type) {
                case 0:
                    // A fetched detail replaces the order and remembers its shop. An order that
                    // already has logistics data switches to the express tab before the page
                    // refreshes.
                    mOrderEntity = (OrderEntity) object;
                    if (!StringUtil.isEmpty(mOrderEntity.shop_id)) {//记录最近选择店铺
                        ShopGroupManager.getInstance().saveLastShop(mOrderEntity.shop_id);
                    }
                    if (isOrderShowExpressCheck(mOrderEntity)) {
                        mCurrentQHTab = SELECT_QHTAB_ENUM.KUAIDI;
                        mExpressChooseView.setVisibility(View.VISIBLE);
                        mExpressChooseView.bindData(mOrderEntity);
                        //选中快递
                        mExpressCheckView.doCheck(true, false);
                    }
                    refreshPageUI(mOrderEntity);
                    break;
                case 1:
                    // A null checkout result leaves the order as it is and only rebuilds its pays
                    // list as a fresh list through a JSON round trip.
                    if (object != null) {
                        mOrderEntity = (OrderEntity) object;
                        refreshPageUI(mOrderEntity);
                    } else {
                        mOrderEntity.pays = (ArrayList<OrderPayTypeModel>) JSONObject.parseArray(JSON.toJSONString(mOrderEntity.pays), OrderPayTypeModel.class);
                    }
                    break;
                case 2:
                    // Caches the list so later taps open the dialog without another request.
                    mExpressCompayList = (List<LogisticsCompanyModel>) object;
                    mDialogHelper.showExpressCompanyDialog(mExpressCompayList, mExpressChooseView.getSelectedExpressCompanyModel());
                    break;
                case 3:
                    // The created order's id continues into the same success path that the payment
                    // screen's result uses.
                    String orderId = (String) object;
                    commitOrderSuccess(orderId);
                    break;
            }
        }
    };
}
