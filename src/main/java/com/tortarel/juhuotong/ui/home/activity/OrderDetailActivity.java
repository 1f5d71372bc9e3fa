/*
 * Shows one sales order, loaded from the server by the "orderId" intent extra, and offers the
 * actions that can be taken on it. getOrderDetail stores the response in mOrderDetailModel.
 * bindData then fills the header, decides which button groups are visible and hands the item lines
 * to bindAdapterData, which groups them by style into expandable rows and fills the quantity
 * counters and the same-SKU price map. onClick ignores taps until that model exists, then routes
 * to editing, paying, picking and shipping, cancelling, printing or sharing, and most of these
 * call server methods through NetHelper. Screens opened with request code 10 that return RESULT_OK
 * make onActivityResult reload the order and pass RESULT_OK on to this screen's own caller.
 */
package com.tortarel.juhuotong.ui.home.activity;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.entity.MultiItemEntity;
import com.tortarel.JustErp.app.webinfo.JstWebViewActivity;
import com.tortarel.JustErp.lib.logic.BaseActivity;
import com.tortarel.JustErp.lib.logic.storage.internet.okhttp.NetHelper;
import com.tortarel.JustErp.lib.logic.storage.internet.okhttp.RequestCallBack;
import com.tortarel.JustErp.lib.logic.storage.sharedpreference.JustSP;
import com.tortarel.JustErp.lib.logic.util.CurrencyUtil;
import com.tortarel.JustErp.lib.logic.util.DateUtil;
import com.tortarel.JustErp.lib.logic.util.WechatShareManager;
import com.tortarel.JustErp.lib.style.view.BottomItemWindow;
import com.tortarel.JustErp.lib.style.view.JhtDialog;
import com.tortarel.JustErp.lib.style.view.RightSelectWindow;
import com.tortarel.JustErp.lib.utils.FloatTextWatcher;
import com.tortarel.JustErp.lib.utils.StringUtil;
import com.tortarel.JustErp.lib.utils.com.ToastUtil;
import com.tortarel.common_base.base.ActionConstant;
import com.tortarel.common_base.base.LocalBroadcasts;
import com.tortarel.common_base.manager.DataControllerManager;
import com.tortarel.jht.basemodule.dialog.DFIosStyleHint;
import com.tortarel.jht.midappfeaturesmodule.widget.ShareAppletView;
import com.tortarel.juhuotong.R;
import com.tortarel.juhuotong.SmallApp;
import com.tortarel.juhuotong.address.Lists;
import com.tortarel.juhuotong.model.ChildItem;
import com.tortarel.juhuotong.model.GroupItem;
import com.tortarel.juhuotong.model.OrderBillingEnum;
import com.tortarel.juhuotong.model.PeidanHandleTypeEnum;
import com.tortarel.juhuotong.model.sku.ColorSkusModel;
import com.tortarel.juhuotong.model.sku.DrpSkusModel;
import com.tortarel.juhuotong.model.sku.GoodsModel;
import com.tortarel.juhuotong.model.sku.SkuCheckModel;
import com.tortarel.juhuotong.ui.BillingDataManager;
import com.tortarel.juhuotong.ui.VersionManager;
import com.tortarel.juhuotong.ui.home.adapter.OrderDetailAdapter;
import com.tortarel.juhuotong.ui.home.fragment.DeliveryOrdersActivity;
import com.tortarel.juhuotong.ui.home.model.DeliveryOrderItemModel;
import com.tortarel.juhuotong.ui.home.model.SentResultModel;
import com.tortarel.juhuotong.ui.home.model.SentResultModel2;
import com.tortarel.juhuotong.ui.home.popu.SkusPricePopu;
import com.tortarel.juhuotong.ui.order.activity.pay.NewOrderPayActivity;
import com.tortarel.juhuotong.ui.order.model.bean.DeliverIntentModel;
import com.tortarel.juhuotong.ui.order.model.bean.OrderDetailModel;
import com.tortarel.juhuotong.ui.setting.helper.PrintManager;
import com.tortarel.juhuotong.ui.setting.model.bean.PrintTypeEnum;
import com.tortarel.juhuotong.warehouse.WarehouseUtils;
import com.tortarel.juhuotong.warehouse.model.WareHouseEntity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import timber.log.Timber;

/**
 * The activity is its own click listener: each button registered in initListener arrives in
 * onClick, which tells the buttons apart by object identity rather than by id.
 */
public class OrderDetailActivity extends BaseActivity implements View.OnClickListener {
    private String mOrderId;
    private RecyclerView mRecyclerView;
    private TextView mStatusText;
    private TextView mWaitPayText;
    private TextView mOweAmountText;
    private TextView mDrpText;
    private TextView mOrderText;
    private TextView mDateText;
    private TextView mTotalQtyText;
    private TextView mTotalAmountText;
    private TextView mFreightText;
    private TextView mMolingText;
    private TextView mOrderUerText;
    private TextView mHangUserText;
    private TextView mRemarkText;
    private TextView mWmsText;
    /**
     * Filled by bindData from the order's warehouse. When true, the stock-based shipping entry in
     * the more menu is dimmed, and tapping it shows a tip instead of shipping.
     */
    boolean mIspackActivated;//是否开启精细化

    private View mHandleBtn;
    private View mMoreBtn;
    private View mUpdateOrderBtn;
    private View mCustomerBtn;
    private View mEditRemarkBtn;
    private View mGetPayBtn;
    private View mSentBtn;
    private View mConfirmOrderBtn;
    private View mCopyAddressBtn;
    private View mActionBtn;
    private View mPrintSkusBtn;
    private View mCopyBtn;
    private View mPrintSaleOrderBtn;
    private ImageView mShareImg;
    private View mUnBindBtnsLayout;//未绑定按钮的容器
    private View mCancelBtn;//未绑商品，作废
    private View mBindBtn;//未绑商品，绑定
    private View mNormalBtnsLayout;//下面操作按钮的容器
    private View mReceivedOrderBtnsLayout;//推单后，已收单的内容容器
    private View mUnReceivedOrderBtnsLayout;//推单后，未收单的内容容器
    private View mCancelStatusBtnsLayout;//作废后的按钮容器
    /**
     * Holds the amount-owed row; bindData hides it for walk-in ("散客") customers.
     */
    private View oweView;//欠款
    /**
     * Stays null until GetModifyOrderSetting succeeds once; after that, further edit taps reuse
     * this cached copy without another request.
     */
    private JSONObject modifyOrderSettingJson;//修改订单设置 Json
    private TextView mReceiverText;
    private TextView mMobileText;
    private TextView mAddressText;
    private TextView mExpressCompanyText;
    private View mExpressLayout;
    private View mCopyLidBtn;
    private View mConfirmSentOrder;
    private TextView mBuyerMsgText; // 客户留言

    private OrderDetailAdapter mAdapter;
    private WechatShareManager mShareManager;
    /**
     * Built on first use in showShareItemPopu and reused afterwards.
     */
    RightSelectWindow shareItemPopu;

    /**
     * Set only in getShareUrl, in the same step that creates mShareManager, so a non-empty value
     * also means the share manager exists for doShare.
     */
    private String shareUrl;
    /**
     * Maps a SKU key to every price seen for it in the order. Sale lines use the plain sku_id and
     * return lines (negative qty) use "##sku_id##", so the two never share a list. bindData clears
     * the map and bindAdapterData refills it.
     */
    private HashMap<String, ArrayList<String>> sameSkuPriceMap = new HashMap<>();

    /**
     * bindData resets these counters and bindAdapterData accumulates them. totalReturnQty adds up
     * negative quantities, so it is zero or below.
     */
    private int totalSaleQty = 0;
    private int totalReturnQty = 0;
    private int ioQty = 0;//已发数量

    /**
     * Number of distinct styles (i_id) and distinct sku_ids, set at the end of bindAdapterData.
     */
    private int IIDQty = 0;
    private int skuQty = 0;
    private OrderDetailModel mOrderDetailModel;
    PrintManager printManager = null;
    /**
     * Set to true in doCancelOrder when a payment line contains "销退抵冲", and sent as is_force with
     * the cancel request for non-walk-in customers.
     */
    private boolean is_force;
    /**
     * "deficit" asks the server to move the paid amount to the customer's balance on cancellation;
     * an empty string sends no such request.
     */
    private String cancel_pay_type = "deficit";
    /**
     * Computed in doCancelOrder; when true, cancelOrder leaves out the payment options and the
     * dialog shows no "转到余额" button.
     */
    private boolean isGuest;
    /**
     * Raw answer of GetEditSentOrder. Only a value equal to "false" (ignoring case) blocks editing
     * of shipped orders, so the initial empty string allows it until the answer arrives.
     */
    private String editSentOrderString = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The detail permission is checked before any layout is set; without it the screen closes
        // at once and nothing is loaded.
        if (!JustSP.getInstance().isShow("@单据-销售单-单据详情")) {
            showToast("您没有该项权限，可以联系管理员开通");
            finish();
            return;
        }
        setWhiteBarColor();
        setContentView(R.layout.activity_order_detial2);
        // initView must run before initListener, because the listeners are attached to the views
        // it looks up.
        initView();
        initListener();
        // Both requests run at the same time. Each callback calls setEditBtnStatu, and
        // getCanEditOrder returns false until the order model has arrived, so the edit button ends
        // up right whichever response comes last.
        getOrderDetail();
        getEditSentOrder();
    }

    private void initView() {
        initTitleLayout("订单详情");

        mOrderId = getIntent().getStringExtra("orderId");
        mMoreBtn = findViewById(R.id.layout_more);
        mUpdateOrderBtn = findViewById(R.id.layout_edit);
        mGetPayBtn = findViewById(R.id.btn_get_pay);
        mSentBtn = findViewById(R.id.btn_sent);
        mConfirmOrderBtn = findViewById(R.id.btn_confirm_order);
        mConfirmSentOrder = findViewById(R.id.btn_confirm_sent);
        mActionBtn = findViewById(R.id.btn_action);
        mPrintSkusBtn = findViewById(R.id.btn_print_tag);
        mCopyBtn = findViewById(R.id.btn_copy);
        mPrintSaleOrderBtn = findViewById(R.id.btn_print_sale);
        mRecyclerView = (RecyclerView) findViewById(R.id.recyclerView);

        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        mAdapter = new OrderDetailAdapter();
        // Binding the adapter to the RecyclerView lets the header and footer set below, and the
        // expand and collapse calls, work on this list.
        mAdapter.bindToRecyclerView(mRecyclerView);

        // The order header is inflated without a parent and added as the adapter's header, so its
        // views must be found on headerView, not on the activity.
        View headerView = getLayoutInflater().inflate(R.layout.layout_order_msg, null);
        mAdapter.setHeaderView(headerView);
        mAdapter.setFooterView(getLayoutInflater().inflate(R.layout.footer_room, null));

        // Header views are looked up here before initListener attaches click listeners to several
        // of them.
        initHeaderView(headerView);

        mShareImg = (ImageView) findViewById(R.id.btn_add);
        mShareImg.setVisibility(View.VISIBLE);
        mShareImg.setImageResource(R.drawable.icon_share_black);
        mShareImg.setOnClickListener(this);

        mUnBindBtnsLayout = findViewById(R.id.layout_btns_unbind);
        mCancelBtn = findViewById(R.id.btn_cancel);
        mBindBtn = findViewById(R.id.btn_bind);
        mNormalBtnsLayout = findViewById(R.id.layout_bottom);
        mReceivedOrderBtnsLayout = findViewById(R.id.layout_btn_order_received);
        mUnReceivedOrderBtnsLayout = findViewById(R.id.layout_btn_order_unreceive);
        mCancelStatusBtnsLayout = findViewById(R.id.layout_btns);
        // The edit button starts dimmed; setEditBtnStatu brightens it once getCanEditOrder allows
        // editing.
        mUpdateOrderBtn.setAlpha(0.4f);
    }

    private void initHeaderView(View headerView) {
        oweView = headerView.findViewById(R.id.layout_owe);
        // mUnSentQtyText is declared further down the class, next to setUnSentQtyAndPayAmount, but
        // it is assigned here with the other header views.
        mUnSentQtyText = (TextView) headerView.findViewById(R.id.tv_qty_unsent);
        mStatusText = (TextView) headerView.findViewById(R.id.tv_status);
        mWaitPayText = (TextView) headerView.findViewById(R.id.tv_amount_wait_pay);

        mDrpText = (TextView) headerView.findViewById(R.id.tv_drp);
        mOweAmountText = (TextView) headerView.findViewById(R.id.tv_amount_owe);
        mOrderText = (TextView) headerView.findViewById(R.id.tv_order_id);
        mDateText = (TextView) headerView.findViewById(R.id.tv_date);
        mTotalQtyText = (TextView) headerView.findViewById(R.id.tv_qty_total);
        mTotalAmountText = (TextView) headerView.findViewById(R.id.tv_amount_total);
        mFreightText = (TextView) headerView.findViewById(R.id.tv_frieght);
        mMolingText = (TextView) headerView.findViewById(R.id.tv_amount_moling);
        mOrderUerText = (TextView) headerView.findViewById(R.id.tv_order_user);
        mHangUserText = (TextView) headerView.findViewById(R.id.tv_hang_user);
        mRemarkText = (TextView) headerView.findViewById(R.id.tv_remark);


        mHandleBtn = headerView.findViewById(R.id.layout_handle);
        mCustomerBtn = headerView.findViewById(R.id.layout_customer);
        mEditRemarkBtn = headerView.findViewById(R.id.btn_remark_edit);
        mCopyAddressBtn = headerView.findViewById(R.id.tv_copy);

        mExpressLayout = headerView.findViewById(R.id.layout_express);
        mCopyLidBtn = headerView.findViewById(R.id.btn_copy_lid);
        mReceiverText = (TextView) headerView.findViewById(R.id.tv_receiver);
        mMobileText = (TextView) headerView.findViewById(R.id.tv_mobile);
        mAddressText = (TextView) headerView.findViewById(R.id.tv_address);
        mExpressCompanyText = (TextView) headerView.findViewById(R.id.tv_express_company);
        mWmsText = (TextView) headerView.findViewById(R.id.tv_wms);
        mBuyerMsgText = (TextView) headerView.findViewById(R.id.tv_buyer_message);
    }

    private void initListener() {
        mAdapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                // The price arrow on a style row collects the OrderSkuItem behind each child row
                // and shows those SKUs in a bottom price popup.
                if (view.getId() == R.id.iv_arrow_look_price) {
                    MultiItemEntity data = mAdapter.getData().get(position);
                    if (data instanceof GroupItem) {
                        List<ChildItem> skus = ((GroupItem) data).getSubItems();
                        ArrayList<OrderDetailModel.OrderSkuItem> skuDatas = new ArrayList<>();
                        for (ChildItem skuItem : skus) {
                            skuDatas.add((OrderDetailModel.OrderSkuItem) skuItem.getData());
                        }
                        SkusPricePopu popu = new SkusPricePopu(OrderDetailActivity.this);
                        popu.show(Gravity.BOTTOM);
                        popu.setSkus(skuDatas);

                    }
                } else if (view.getId() == R.id.layout_group) {
                    MultiItemEntity data = mAdapter.getData().get(position);
                    if (data instanceof GroupItem) {
                        if (((GroupItem) data).isExpanded()) {
                            // The click position counts only data rows, while expand and collapse
                            // take adapter positions that include the header, so the header count
                            // is added. With one header, the style at data position 2 is adapter
                            // position 3.
                            mAdapter.collapse(position + mAdapter.getHeaderLayoutCount());
                        } else {
                            mAdapter.expand(position + mAdapter.getHeaderLayoutCount());
                        }
                    }
                }
            }
        });
        mMoreBtn.setOnClickListener(this);
        mUpdateOrderBtn.setOnClickListener(this);
        mGetPayBtn.setOnClickListener(this);
        mSentBtn.setOnClickListener(this);
        mHandleBtn.setOnClickListener(this);
        mCustomerBtn.setOnClickListener(this);
        mEditRemarkBtn.setOnClickListener(this);
        mRemarkText.setOnClickListener(this);
        mCancelBtn.setOnClickListener(this);
        mBindBtn.setOnClickListener(this);
        mConfirmOrderBtn.setOnClickListener(this);
        mConfirmSentOrder.setOnClickListener(this);
        mCopyAddressBtn.setOnClickListener(this);
        mActionBtn.setOnClickListener(this);
        mPrintSkusBtn.setOnClickListener(this);
        mCopyBtn.setOnClickListener(this);
        mPrintSaleOrderBtn.setOnClickListener(this);
        mExpressCompanyText.setOnClickListener(this);
        mCopyLidBtn.setOnClickListener(this);


        mPrintSkusBtn.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                showPrinters(PrintTypeEnum.TAGS);
                return true;
            }
        });

        mPrintSaleOrderBtn.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                showPrinters(PrintTypeEnum.SALE);
                return true;
            }
        });

        // The edit pencil is shown only while the remark has text. An empty remark is edited by
        // tapping the remark text itself, which is handled in onClick.
        mRemarkText.addTextChangedListener(new FloatTextWatcher(500, 500) {
            @Override
            public void afterTextChanged(Editable editable) {
                super.afterTextChanged(editable);
                mEditRemarkBtn.setVisibility(mRemarkText.getText().toString().equals("") ? View.GONE : View.VISIBLE);
            }
        });

    }

    @Override
    public void onClick(View view) {
        // Every action needs the loaded order, so taps before the first successful getOrderDetail
        // do nothing.
        if (mOrderDetailModel == null) {
            return;
        }
        if (view == mHandleBtn) {
            // Only stock movements whose status is "Confirmed" are passed to the handling detail
            // screen, together with all payments and pictures.
            ArrayList<OrderDetailModel.InoutBean> inouts = new ArrayList<>();
            if (mOrderDetailModel.inouts != null) {
                for (OrderDetailModel.InoutBean inoutBean : mOrderDetailModel.inouts) {
                    if (inoutBean.status.equalsIgnoreCase("Confirmed")) {
                        inouts.add(inoutBean);
                    }
                }
            }
            Intent intent = new Intent(this, OrderHandleDetailActivity.class);
            intent.putExtra("inouts", inouts);
            intent.putExtra("pays", mOrderDetailModel.pays);
            intent.putExtra("pics", mOrderDetailModel.pics);
            startActivityForResultAni(intent, 10);
        } else if (view == mEditRemarkBtn) {
            showAddRemarkDialog();
        } else if (view == mCustomerBtn) {
            gotoCustomerDetailPage();
        } else if (view == mUpdateOrderBtn || view == mConfirmOrderBtn) {//修改或确认订单
            // Modifying and confirming share the shipped-order check, but only modifying also
            // needs the modify permission.
            if (!getCanEditOrder()) {
                showToast("已发货或部分发货订单，不允许修改");
                return;
            }
            if (view == mUpdateOrderBtn) {
                if (!JustSP.getInstance().isShow("@单据-销售单-修改订单")) {
                    showToast("您没有修改订单的权限，可以联系管理员开通");
                    return;
                }
            }
            if (view == mUpdateOrderBtn) {//修改订单
                // With the edit settings cached, the time limit is checked at once; otherwise they
                // are fetched first, and the check runs in that request's callback.
                if (modifyOrderSettingJson != null) {
                    updateOrderByModifyOrderSetting();
                } else {
                    getModifyOrderSetting();
                }
            } else {// 确认订单
                // Confirming an order opens it in the billing screen in JIEDAN mode without
                // checking the time limit.
                doUpDataOrder(mOrderDetailModel, OrderBillingEnum.JIEDAN);
            }
        } else if (view == mCopyAddressBtn) { //复制快递信息
            String info = "收件人:" + mOrderDetailModel.receiver_name + "\n" + "手机号码:" + mOrderDetailModel.receiver_mobile + "\n" +
                    "详细地址:" + mOrderDetailModel.receiver_state + mOrderDetailModel.receiver_city +
                    mOrderDetailModel.receiver_district + mOrderDetailModel.receiver_address;
            ClipboardManager cmb = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
            cmb.setPrimaryClip(ClipData.newPlainText("Label", info));
            showToast("已复制快递信息到剪切板");
        } else if (view == mGetPayBtn) {
            if (!JustSP.getInstance().isShow("@单据-销售单-收款")) {
                ToastUtil.getInstance().showToast("您没有收款的权限，可以联系管理员开通");
                return;
            }
            // Payment is opened only when every SKU is bound to a product; otherwise
            // checkBindsGoodsOK opens the binding screen instead.
            if (checkBindsGoodsOK(mOrderDetailModel, getDrpSkusModel(mOrderDetailModel, OrderBillingEnum.UPDATE))) {
                gotoPayActivity();
            }
        } else if (view == mSentBtn || view == mConfirmSentOrder) {
            // The confirm-shipping button does nothing more than re-dim itself and show a toast
            // when the order is already fully shipped.
            if (view == mConfirmSentOrder && mOrderDetailModel != null && mOrderDetailModel.status_text.equals("已发货")) {
                mConfirmSentOrder.setAlpha(mOrderDetailModel.status_text.equals("已发货") ? 0.4f : 1f);
                showToast("该单据已全部发货");
                return;
            }
            if (!JustSP.getInstance().isShow("@单据-销售单-配发货")) {
                showToast("您没有配发货的权限，可以联系管理员开通");
                return;
            }
            // When another user has claimed the order (confirm_name), picking is refused until
            // that claim is released; an empty claim or the current user's own name passes.
            if (!StringUtil.isEmpty(mOrderDetailModel.confirm_name)) {
                if (!mOrderDetailModel.confirm_name.equals(JustSP.getInstance().getUserName())) {
                    JhtDialog.showError(this, "该订单已被【" + mOrderDetailModel.confirm_name + "】领取，取消领取后方可再次领取");
                    return;
                }
            }

            // With more than one stock-out record and at least one still waiting for confirmation,
            // picking goes through the split stock-outs in getSplitOrders instead of the whole
            // order.
            if (mOrderDetailModel.inouts != null && mOrderDetailModel.inouts.size() > 1) {
                for (OrderDetailModel.InoutBean inoutBean : mOrderDetailModel.inouts) {
                    if (inoutBean.status.equalsIgnoreCase("WaitConfirm")) {
                        getSplitOrders(mOrderDetailModel.o_id);
                        return;
                    }
                }
            }
            // The binding check comes before any picking request. The confirm button runs the
            // server-side confirmation first, and the plain ship button starts picking directly.
            if (checkBindsGoodsOK(mOrderDetailModel, getDrpSkusModel(mOrderDetailModel, OrderBillingEnum.UPDATE))) {
                if (view == mConfirmSentOrder) {//确认发货
                    requestConfirmPeihuo(mOrderId);
                } else {
                    beginPickOrder(mOrderId);
                }
            }
        } else if (view == mMoreBtn) {
            showMorePopu();
        } else if (view == mActionBtn) {
            gotoActionPage();
        } else if (view == mPrintSkusBtn) {
            printSkus();
        } else if (view == mCopyBtn) {
            doUpDataOrder(mOrderDetailModel, OrderBillingEnum.COPY);
        } else if (view == mPrintSaleOrderBtn) {
            printOrder();
        } else if (view == mShareImg) {
            showShareItemPopu();
        } else if (view == mCancelBtn) {//未绑商品，点击作废
            doCancelOrder();
        } else if (view == mRemarkText) {
            if (mRemarkText.getText().toString().equals("")) {
                showAddRemarkDialog();
            }
        } else if (view == mBindBtn) {
            // Only the side effect is wanted here: with unbound SKUs, checkBindsGoodsOK opens the
            // binding screen.
            checkBindsGoodsOK(mOrderDetailModel, getDrpSkusModel(mOrderDetailModel, OrderBillingEnum.UPDATE));
        } else if (view == mExpressCompanyText) {
            // The tracking page opens only when a carrier is set, the carrier is not on-site
            // pickup ("现场取货") and a tracking number exists. Carrier and number go into the query
            // string of a parcel-tracking web page.
            if (StringUtil.isNotEmpty(mOrderDetailModel.logistics_company) && !mOrderDetailModel.logistics_company.equals("现场取货") && StringUtil.isNotEmpty(mOrderDetailModel.l_id)) {
                String url = "https://m.kuaidi100.com/app/query/?com=" + mOrderDetailModel.logistics_company + "&nu=" + mOrderDetailModel.l_id + "&coname=juhuotong";
                Intent intent = new Intent(this, JstWebViewActivity.class);
                intent.putExtra("url", url);
                intent.putExtra("hideTitleLayout", false);
                startActivityForResult(intent, 10);
            }
        } else if (view == mCopyLidBtn) {
            ClipboardManager cmb = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
            cmb.setPrimaryClip(ClipData.newPlainText("Label", mOrderDetailModel.l_id));
            showToast("已复制快递信息到剪切板");
        }
    }

    private void showShareItemPopu() {
        if (shareItemPopu == null) {
            // Any entry other than "分享订单" is the receipt entry. Sharing the order fetches the
            // share link the first time and reuses it after that.
            shareItemPopu = new RightSelectWindow(this, null, new RightSelectWindow.OnItemClickListener() {
                @Override
                public void onItemClick(String itemName) {
                    if (itemName.equals("分享订单")) {
                        if (StringUtil.isEmpty(shareUrl)) {
                            getShareUrl();
                        } else {
                            doShare();
                        }
                    } else {
                        shareReceiptPdf();
                    }
                }
            }, null, "分享订单", "分享电子小票");
        }
        shareItemPopu.show(mShareImg);
    }

    private void getSplitOrders(String orderId) {
        showProgress();
        List<Object> params = new ArrayList<>();
        params.add(orderId);
        // Loads the stock-out records of the order. A single record goes straight to picking that
        // record; several are listed on DeliveryOrdersActivity so the user can choose one.
        NetHelper.post("/jht/webapi/inout.aspx", "LoadDeliveryIO", params, new RequestCallBack<ArrayList<DeliveryOrderItemModel>>() {
            @Override
            public void onSuccess(ArrayList<DeliveryOrderItemModel> datas, String responseStr) {
                if (datas == null || datas.isEmpty()) {
                    showToast("未找到出库单");
                } else {
                    if (datas.size() == 1) {
                        DeliveryOrderItemModel data = datas.get(0);
                        beginPickInout(data.io_id);
                    } else {
                        Intent intent = new Intent(OrderDetailActivity.this, DeliveryOrdersActivity.class);
                        intent.putExtra("models", datas);
                        startActivity(intent);
                    }
                }
                dismissProgress();
            }

            @Override
            public void onFailure(int code, String msg) {
                dismissProgress();
                JhtDialog.showError(OrderDetailActivity.this, msg);
            }
        });
    }

    private void beginPickInout(String ioId) {
        showProgress();
        List<Object> params = new ArrayList<>();
        params.add(ioId);
        NetHelper.post("/jht/webapi/inout.aspx", "BeginPickInout", params, new RequestCallBack() {
            @Override
            public void onSuccess(Object result, String responseStr) {
                dismissProgress();
                if (result != null) {
                    // The response names its line list "items", but DrpSkusModel expects "skus",
                    // so the key is renamed in the raw JSON text before parsing.
                    String resultJson = ((String) result).replace("\"items\"", "\"skus\"");
                    DrpSkusModel drpSkusModel = JSON.parseObject(resultJson, DrpSkusModel.class);
                    // The picking screen reads order_id, so the server's o_id is copied into it
                    // when present.
                    if (!StringUtil.isEmpty(drpSkusModel.o_id)) {
                        drpSkusModel.order_id = drpSkusModel.o_id;
                    }
                    // Each line starts with its checked quantity equal to its ordered quantity, so
                    // the picking screen opens fully checked.
                    for (SkuCheckModel model : drpSkusModel.skus) {
                        model.checked_qty = StringUtil.toInt(model.qty);
                    }
                    WareHouseEntity wareHouseEntity = new WareHouseEntity();
                    wareHouseEntity.id = drpSkusModel.wms_co_id;
                    wareHouseEntity.name = drpSkusModel.wms_co_name;
                    DeliverIntentModel data = new DeliverIntentModel(drpSkusModel, wareHouseEntity);
                    // This path passes the picking data as an intent extra, while beginPickOrder
                    // passes it through DataControllerManager.
                    Intent intent = new Intent(OrderDetailActivity.this, PeidanActivity.class).putExtra("PeidanActivity", data);
                    startActivityForResult(intent, 10);
                }
            }

            @Override
            public void onFailure(int errorCode, String msg) {
                dismissProgress();
                JhtDialog.showError(OrderDetailActivity.this, msg);
            }
        });
    }

    private void getShareUrl() {
        showProgress();
        JSONObject shareData = new JSONObject();
        // The server builds a mini-program share link for this order from the share type and order
        // id.
        shareData.put("share_type", "OrderToMP");
        shareData.put("share_id", mOrderId);

        ArrayList<Object> params = new ArrayList<>();
        params.add(shareData.toJSONString());
        NetHelper.post("/jht/webapi/shareproxy.aspx", "LoadShareUrl", params, new RequestCallBack<JSONObject>() {
            @Override
            public void onSuccess(JSONObject result, String responseStr) {
                dismissProgress();
                // Without "share_url" in the response nothing is shared and shareUrl stays empty,
                // so the next tap asks the server again.
                if (result.containsKey("share_url")) {
                    mShareManager = new WechatShareManager(OrderDetailActivity.this);
                    shareUrl = result.getString("share_url");
                    doShare();
                } else {
                    showToast("获取链接失败");
                }
            }

            @Override
            public void onFailure(int errorCode, String msg) {
                dismissProgress();
                JhtDialog.showError(OrderDetailActivity.this, msg);
            }
        });
    }

    /**
     * 获取销售单的电子小票 PDF 并分享
     */
    private void shareReceiptPdf() {
        showProgress();
        JSONObject params = new JSONObject();
        JSONArray orderIds = new JSONArray();
        orderIds.add(mOrderId);
        params.put("ids", orderIds);
        params.put("type", "SaleOrder");
        ArrayList<Object> param = new ArrayList<>();
        param.add(params.toJSONString());

        NetHelper.post("/jht/webApi/printer.aspx#isAllowReturnValue=true", "GetPdf", param, new RequestCallBack<JSONObject>() {
            @Override
            public void onSuccess(JSONObject json, String responseStr) {
                dismissProgress();
                // A "faild-config-print" status means the printing configuration could not be
                // loaded. The server's "msg" is shown when present, a fixed tip otherwise, and no
                // file is written.
                if (json.containsKey("status") && json.getString("status").equals("faild-config-print")) {
                    if (json.containsKey("msg")) {
                        JhtDialog.showTip(OrderDetailActivity.this, json.getString("msg"));
                    } else {
                        JhtDialog.showTip(OrderDetailActivity.this, "获取打印配置失败");
                    }
                    return;
                }
                String pdfTitle = json.getString("filename");
                String base64Str = json.getString("base64");
                // The base64 PDF from the server is written to a file named after the returned
                // filename in a fixed external-storage folder, and that file is then shared
                // through the chat share manager.
                String path = "/sdcard/0聚货通Pdf/" + pdfTitle;
                boolean isSuccess = StringUtil.base64toPdfFile(base64Str, path);
                if (isSuccess) {
                    // 分享pdf 到微信
                    WechatShareManager shareManager = new WechatShareManager(getApplicationContext());
                    shareManager.shareFile(path, 0, pdfTitle);
                } else {
                    showToast("分享失败");
                }
            }

            @Override
            public void onFailure(int code, String msg) {
                JhtDialog.showError(OrderDetailActivity.this, msg);
                dismissProgress();
            }
        });
    }

    private void doShare() {
        // The same title is used as both title and description of the mini-program card. The card
        // image is built from the order amount, order date and tracking number.
        String title = "(订单号:" + mOrderDetailModel.o_id + ")" + mOrderDetailModel.drp_co_name + "的销售单";
        if (!StringUtil.isEmpty(shareUrl)) {
            // Relies on mShareManager having been created in getShareUrl; the shareUrl check keeps
            // this from running before that has happened.
            WechatShareManager.ShareContentApplet shareContentApplet = (WechatShareManager.ShareContentApplet) mShareManager.getShareContentApplet(title, title, shareUrl, ShareAppletView.createOrder(this, mOrderDetailModel.amount, mOrderDetailModel.order_date, mOrderDetailModel.l_id));
            mShareManager.shareByWebchat(shareContentApplet, 0);
        }
    }

    public void getOrderDetail() {
        showProgress();
        List<Object> param = new ArrayList<>();
        param.add(mOrderId);
        NetHelper.post("/jht/webapi/saleorder.aspx#isAllowReturnValue=true", "LoadFullOrder", param, new RequestCallBack<OrderDetailModel>() {
            @Override
            public void onSuccess(OrderDetailModel result, String msg) {
                dismissProgress();
                // The model is stored before bindData because bindData reads mOrderDetailModel as
                // well as its argument.
                mOrderDetailModel = result;
                bindData(result);
                setEditBtnStatu();
            }

            @Override
            public void onFailure(int code, String msg) {
                dismissProgress();
                JhtDialog.showError(OrderDetailActivity.this, msg);
            }
        });
    }

    private void bindData(OrderDetailModel result) {
        mIspackActivated = WarehouseUtils.findWarehousePackActivated(result.wms_co_id, result.wms_co_name);
        sameSkuPriceMap.clear();
        totalSaleQty = 0;
        totalReturnQty = 0;
        ioQty = 0;
        IIDQty = 0;
        skuQty = 0;
        //判断是否包含未绑定的商品
        DrpSkusModel drpSkusModel = getDrpSkusModel(result, OrderBillingEnum.UPDATE);
        boolean hasUnBindSku = hasUnbindSku(drpSkusModel.skus);//包含未绑sku
        // The normal action bar is hidden when any SKU is unbound or the order is cancelled;
        // unbound orders get the bind/cancel bar shown below instead.
        mNormalBtnsLayout.setVisibility(hasUnBindSku || result.status.equalsIgnoreCase("Cancelled") ? View.GONE : View.VISIBLE);

        ArrayList<String> labels_map = result.labels_map != null ? result.labels_map : new ArrayList<String>();
        // Orders from self-service or pushed ordering, or with unbound goods, count as received
        // orders until they carry the "订单确认" label. For those, the confirm-order buttons replace
        // the usual buttons and the edit button is hidden.
        boolean isReceivedOrder = labels_map.contains("自助") || labels_map.contains("推单") || labels_map.contains("未绑定");
        isReceivedOrder = isReceivedOrder && !labels_map.contains("订单确认");

        mConfirmSentOrder.setAlpha(mOrderDetailModel.status_text.equals("已发货") ? 0.4f : 1f);

        mReceivedOrderBtnsLayout.setVisibility(isReceivedOrder ? View.GONE : View.VISIBLE);
        mUnReceivedOrderBtnsLayout.setVisibility(isReceivedOrder ? View.VISIBLE : View.GONE);
        mUpdateOrderBtn.setVisibility(isReceivedOrder ? View.GONE : View.VISIBLE);

        mUnBindBtnsLayout.setVisibility(hasUnBindSku && !result.status.equalsIgnoreCase("Cancelled") ? View.VISIBLE : View.GONE);
        mCancelStatusBtnsLayout.setVisibility(mOrderDetailModel.status.equalsIgnoreCase("Cancelled") ? View.VISIBLE : View.GONE);

        boolean isHasShow = JustSP.getInstance().isShow("@单据-销售单-收款");
        // Payment is clickable only while something is owed. Its brightness also needs the payment
        // permission, so a dimmed button can still be tapped and then shows the permission toast.
        boolean isUnPay = StringUtil.toFloat(result.wait_pay_amount) != 0;
        mGetPayBtn.setAlpha(isHasShow && isUnPay ? 1.0f : 0.4f);
        mGetPayBtn.setClickable(isUnPay);

        // A walk-in customer is recognised by the name "散客" or by the company id followed by "散客".
        // For company id 1001 the second form is "1001散客".
        boolean isSanke = mOrderDetailModel.drp_co_name.equals("散客") || mOrderDetailModel.drp_co_name.equals(mOrderDetailModel.co_id + "散客");
        oweView.setVisibility(isSanke ? View.GONE : View.VISIBLE);
        mOweAmountText.setText(CurrencyUtil.getCurrencyFormat2(result.total_ar));
        mStatusText.setText(result.status_text);
        mDrpText.setText(result.drp_co_name);
        mOrderText.setText(result.o_id);
        // Removes the first dot followed by three digits, so a time part such as "10:20:30.456" is
        // shown as "10:20:30".
        mDateText.setText(result.order_date.replaceFirst("\\.\\d{3}", ""));
        String amountStr = CurrencyUtil.getCurrencyFormat2(result.amount);

        // The sale and return split is appended only when both amounts are non-zero; a pure sale
        // or a pure return shows the total alone.
        if (StringUtil.toFloat(result.sale_amount) != 0 && StringUtil.toFloat(result.return_amount) != 0) {
            amountStr += " (销:" + CurrencyUtil.getCurrencyFormat2(result.sale_amount) + "  退:" + CurrencyUtil.getCurrencyFormat2(result.return_amount) + ")";
        }
        mTotalAmountText.setText(amountStr);
        mFreightText.setText(CurrencyUtil.getCurrencyFormat(result.freight));
        mMolingText.setText(CurrencyUtil.getCurrencyFormat(result.free_amount));

        // The buyer-message row is shown only when a message exists; this method never hides it
        // again.
        if (!StringUtil.isEmpty(result.buyer_message)) {
            mBuyerMsgText.setText(result.buyer_message);
            ((View) mBuyerMsgText.getParent()).setVisibility(View.VISIBLE);
        }

        mOrderUerText.setText(result.creator_name);
        mHangUserText.setText(result.confirm_name);
        mRemarkText.setText(result.remark);
        mEditRemarkBtn.setVisibility(mRemarkText.getText().toString().equals("") ? View.GONE : View.VISIBLE);
        // Only the advanced edition shows the order's warehouse name; other editions show "主仓".
        if (SmallApp.instance().getAdvancedEdition()) {
            mWmsText.setText(mOrderDetailModel.wms_co_name);
        } else {
            mWmsText.setText("主仓");
        }

        // The carrier line reads carrier plus tracking number, or "暂无单号" when there is no number.
        // On-site pickup is drawn in grey and other carriers in the link colour that marks them as
        // tappable.
        String lid = !StringUtil.isEmpty(mOrderDetailModel.l_id) ? mOrderDetailModel.l_id : "暂无单号";
        String logisticsCompany;
        if (mOrderDetailModel.logistics_company != null) {
            logisticsCompany = mOrderDetailModel.logistics_company;
            logisticsCompany += "  " + lid;
            mExpressCompanyText.setTextColor(Color.parseColor(mOrderDetailModel.logistics_company.equals("现场取货") ? "#333333" : "#507CF7"));
        } else {
            logisticsCompany = "暂无数据";
        }

        // Copying the tracking number is offered only after shipping has started and when a number
        // exists.
        if ("未发货".equals(result.status_text) || TextUtils.isEmpty(result.l_id)) {
            mCopyLidBtn.setVisibility(View.GONE);
        } else {
            mCopyLidBtn.setVisibility(View.VISIBLE);
        }

        mExpressCompanyText.setText(logisticsCompany);
        // bindAdapterData fills the quantity counters, so it must run before
        // setUnSentQtyAndPayAmount reads them.
        if (result.items != null) {
            bindAdapterData(result.items);
        }
        setUnSentQtyAndPayAmount();

        // Orders of type "初始欠款" hold no goods, so the action bar, goods title, unshipped row and
        // remark pencil are all hidden.
        if (mOrderDetailModel.type.equals("初始欠款")) {//初始欠款都不显示
            mNormalBtnsLayout.setVisibility(View.GONE);
            findViewById(R.id.tv_goods_msg).setVisibility(View.GONE);
            findViewById(R.id.layout_unsent).setVisibility(View.GONE);
            mEditRemarkBtn.setVisibility(View.GONE);
        }

        // The address block is shown only when a receiver name exists. Null address parts are
        // turned into empty strings before they are joined.
        if (mOrderDetailModel != null && !StringUtil.isEmpty(mOrderDetailModel.receiver_name)) {
            mExpressLayout.setVisibility(View.VISIBLE);
            mReceiverText.setText(mOrderDetailModel.receiver_name);
            mMobileText.setText(mOrderDetailModel.receiver_mobile);
            mAddressText.setText(StringUtil.nullToEmpty(mOrderDetailModel.receiver_state) +
                    StringUtil.nullToEmpty(mOrderDetailModel.receiver_city) +
                    StringUtil.nullToEmpty(mOrderDetailModel.receiver_district) +
                    StringUtil.nullToEmpty(mOrderDetailModel.receiver_address));
        }
    }

    public void setEditBtnStatu() {
        mUpdateOrderBtn.setAlpha(getCanEditOrder() ? 1f : 0.4f);
    }

    /**
     * Orders not yet shipped, or only partly shipped, are always editable. Shipped or partly
     * shipped ones are editable unless GetEditSentOrder answered "false". Example: status "已发货"
     * with answer "true" gives true, and with "false" gives false.
     */
    public boolean getCanEditOrder() {
        if (mOrderDetailModel == null) return false;//默认为不可点
        boolean isListNotSend = !mOrderDetailModel.status_text.equals("已发货") && !mOrderDetailModel.status_text.equals("部分发货");
        boolean hasSent = mOrderDetailModel.status_text.equals("已发货") || mOrderDetailModel.status_text.equals("部分发货");//传了false的话说明当前不允许编辑已发货订单
        boolean isHasEditTrue = !(editSentOrderString.equalsIgnoreCase("false"));
        return isListNotSend || (hasSent && isHasEditTrue);
    }

    private TextView mUnSentQtyText;

    private void setUnSentQtyAndPayAmount() {
        if (mOrderDetailModel.status.equalsIgnoreCase("Cancelled")) {
            mUnSentQtyText.setText("已作废");
            mWaitPayText.setText("");
        } else {
            // The amount still owed picks the label: zero shows "已结清", a positive amount shows
            // "待收" plus the amount, and a negative one shows "待退" with the minus sign removed. For
            // example -30 is shown as 待退 with the amount 30.
            if (StringUtil.toFloat(mOrderDetailModel.wait_pay_amount) == 0) {
                mWaitPayText.setText("已结清");
            } else if (StringUtil.toFloat(mOrderDetailModel.wait_pay_amount) > 0) {
                mWaitPayText.setText("待收" + CurrencyUtil.getCurrencyFormat(mOrderDetailModel.wait_pay_amount));
            } else {
                mWaitPayText.setText("待退" + CurrencyUtil.getCurrencyFormat(mOrderDetailModel.wait_pay_amount).replace("-", ""));
            }
            String qtySaleAndReturn = ")";
            // The sale/return breakdown closes the parenthesis of the quantity line and appears
            // only when both counts are non-zero.
            if (!(totalSaleQty == 0 || totalReturnQty == 0)) {
                qtySaleAndReturn = "  销:" + totalSaleQty + "  退:" + totalReturnQty + ")";
            }

            int totalQty = totalSaleQty;
            // Return quantities are negative, so subtracting them adds their size. Sales 5 and
            // returns -2 show 7 in total; with no sales the negative return total is shown as it
            // is.
            if (totalSaleQty > 0 && totalReturnQty < 0) {
                totalQty = totalSaleQty - totalReturnQty;
            } else if (totalSaleQty == 0 && totalReturnQty < 0) {
                totalQty = totalReturnQty;
            }
            // Unshipped pieces are sale quantity minus already shipped (io_qty) quantity; return
            // lines are left out. Sales 5 with 3 shipped shows "未发2件" and keeps the ship button
            // active.
            int unSentQty = totalSaleQty - ioQty;
            mUnSentQtyText.setText("未发" + unSentQty + "件");
            mTotalQtyText.setText(totalQty + "件" + "(" + IIDQty + "款," + skuQty + "种SKU" + qtySaleAndReturn);

            boolean hasSent = JustSP.getInstance().isShow("@单据-销售单-配发货");
            mSentBtn.setAlpha(unSentQty > 0 && hasSent ? 1.0f : 0.4f);
            mSentBtn.setClickable(unSentQty > 0);
        }
    }

    private void gotoCustomerDetailPage() {
        // The customer detail page is a web page addressed by the customer id and needs the
        // customer-view permission.
        if (!JustSP.getInstance().isShow("@更多-客户管理-采购商查看")) {
            showToast("您没有查看采购商的权限，可以联系管理员开通");
            return;
        }

        String drpCoId = mOrderDetailModel.drp_co_id;
        String url = "/jht/h5/customer/detail.html?id=" + drpCoId;
        Intent intent = new Intent(this, JstWebViewActivity.class);
        intent.putExtra("url", url);
        intent.putExtra("from", "customerList");
        intent.putExtra("color", "#ffffff");
        startActivityForResult(intent, 10);
    }

    /**
     * 跳转到订单日志
     */
    private void gotoActionPage() {
        // The order log is a web page addressed by the order id; it is started without a request
        // code, so returning from it does not reload the order.
        String url = "/jht/h5/order/log.html?oid=" + mOrderId;
        Intent intent = new Intent(this, JstWebViewActivity.class);
        intent.putExtra("url", url);
        intent.putExtra("color", "#ffffff");
        startActivity(intent);
    }

    /**
     * 跳转到单据首页
     *
     * @param model
     * @param orderBillingEnum
     */
    private void doUpDataOrder(OrderDetailModel model, OrderBillingEnum orderBillingEnum) {
        // Hands the order to the billing screen in MainActivity: it builds the billing data, stops
        // with the binding screen if any SKU is unbound, fills BillingDataManager, broadcasts the
        // billing mode, opens the main screen and closes this one.
        if (model == null) return;
        DrpSkusModel drpSkusModel = getDrpSkusModel(model, orderBillingEnum);
        if (!checkBindsGoodsOK(model, drpSkusModel)) return;
        BillingDataManager billingDataManager = BillingDataManager.getInstance();
        // The shared billing state is cleared first so that no lines from an earlier bill mix with
        // this order.
        billingDataManager.clear();
        billingDataManager.parseHangOrder("", JSON.toJSONString(drpSkusModel));
        // For cross-warehouse items, each SKU's stock and checked quantity are copied from its
        // stock and qty fields; null entries and empty lists are skipped.
        if (model != null && Lists.notEmpty(model.cross_items)) {
            for (GoodsModel crossItem : model.cross_items) {
                if (crossItem == null || !Lists.notEmpty(crossItem.color_skus)) continue;
                for (ColorSkusModel colorSkus : crossItem.color_skus) {
                    if (colorSkus == null || !Lists.notEmpty(colorSkus.skus)) continue;
                    for (SkuCheckModel sku : colorSkus.skus) {
                        if (sku == null) continue;
                        sku.stock_qty = sku.stock;
                        sku.checked_qty = StringUtil.toInt(sku.qty);
                    }
                }
            }
        }

        // Update and confirm keep a link to the order being edited. A copy instead clears the
        // remark and only keeps the warehouse, so the new bill starts from the same warehouse
        // without the old remark.
        if (orderBillingEnum != OrderBillingEnum.COPY) {
            billingDataManager.setOrderDetailModel(model);
        } else {
            model.remark = "";
            billingDataManager.remark = "";
            WareHouseEntity wareHouseEntity = new WareHouseEntity(model.wms_co_id, model.wms_co_name);
            BillingDataManager.getInstance().setCopyTempWarehouse(wareHouseEntity);
        }
        Intent i = new Intent();
        // The broadcast carries the billing mode to the main screen's billing page; the main
        // screen is then started in the new or old layout depending on the "isNewVersion" setting,
        // which defaults to new.
        i.setAction(ActionConstant.ACTION_MAIN_JUMP_BILLINGFRAGMENT_WITH_ORDER);//跳转到MainActivity的开单页
        i.putExtra("orderBillingEnum", orderBillingEnum);
        LocalBroadcasts.sendLocalBroadcast(i);
        if (mSp.getJustSettingBoolean("isNewVersion", true)) {
            startActivity(new Intent(this, MainActivity.class));
        } else {
            startActivity(new Intent(this, MainOldActivity.class));
        }
        // Closing here keeps the user from coming back to an order detail that is being edited
        // elsewhere.
        finish();
    }

    /**
     * 获取DrpSkusModel
     *
     * @return
     */
    private DrpSkusModel getDrpSkusModel(OrderDetailModel model, OrderBillingEnum orderBillingEnum) {
        // Converts the order into the billing model: the customer id from drp_co_id_from is used
        // when set, otherwise drp_co_id, and each item line becomes a SkuCheckModel.
        DrpSkusModel drpSkusModel = new DrpSkusModel();
        drpSkusModel.skus = new ArrayList<>();
        if (!StringUtil.isEmpty(model.drp_co_id_from)) {
            drpSkusModel.drp_co_id = model.drp_co_id_from;
        } else {
            drpSkusModel.drp_co_id = model.drp_co_id;
        }
        drpSkusModel.drp_co_name = model.drp_co_name;
        drpSkusModel.remark = model.remark;
        // A copy gets no order_id, so billing creates a new order instead of updating this one.
        if (orderBillingEnum != OrderBillingEnum.COPY) {
            drpSkusModel.order_id = model.o_id;
        }

        for (OrderDetailModel.OrderSkuItem sku : model.items != null ? model.items : new ArrayList<OrderDetailModel.OrderSkuItem>()) {
            // Each line is copied field by field through a JSON round trip into a new
            // SkuCheckModel, so changing it does not touch the order's own items.
            SkuCheckModel skuCheckModel = JSONObject.parseObject(JSON.toJSONString(sku), SkuCheckModel.class);
            skuCheckModel.checked_qty = sku.qty;
            String sameSkuSuffix = sku.sku_id;
            // Return lines are looked up under "##sku_id##", so a SKU that is both sold and
            // returned keeps separate highest prices for the two directions.
            if (sku.qty < 0) {
                sameSkuSuffix = "##" + sku.sku_id + "##";
            }
            // When the SKU appears more than once with the same direction, every such line takes
            // the highest of its prices; a single line keeps its own. Lines at 8 and 12 for one
            // SKU both get 12.
            String sameSkuPrice = getSameSkuMaxPrice(sameSkuSuffix);
            if (StringUtil.isEmpty(sameSkuPrice)) {
                sameSkuPrice = sku.price;
            }
            skuCheckModel.sale_price = sameSkuPrice;
            skuCheckModel.drp_price = skuCheckModel.sale_price;
            // The price goes into sale_price and drp_price, and price itself is cleared.
            skuCheckModel.price = "";

            // Line ids are cleared for a copy so that every line is saved as a new line.
            if (orderBillingEnum == OrderBillingEnum.COPY) {
                skuCheckModel.oi_id = null;
                skuCheckModel.ioi_id = null;
            }
            drpSkusModel.skus.add(skuCheckModel);
        }
        return drpSkusModel;
    }

    //判断是否包含未绑定的商品
    private boolean hasUnbindSku(ArrayList<SkuCheckModel> skus) {
        // A SKU counts as unbound when its exists field reads "false" (ignoring case); an empty
        // list is treated as fully bound.
        for (SkuCheckModel skuItem : skus) {
            if (skuItem.exists.equalsIgnoreCase("false")) {
                return true;
            }
        }
        return false;
    }

    private boolean checkBindsGoodsOK(OrderDetailModel model, DrpSkusModel drpSkusModel) {
        // Returns false after opening the binding screen, so callers can simply skip their own
        // action when any SKU is unbound.
        if (hasUnbindSku(drpSkusModel.skus)) {
            gotoBindsGoodsPage(model, drpSkusModel);
            return false;
        }
        return true;
    }

    private void gotoBindsGoodsPage(OrderDetailModel model, DrpSkusModel drpSkusModel) {
        Intent intent = new Intent(this, PeidanActivity.class);
        WareHouseEntity wareHouseEntity = new WareHouseEntity();
        wareHouseEntity.id = model.wms_co_id;
        wareHouseEntity.name = model.wms_co_name;
        // The binding screen opens in update-order mode with the order's warehouse. The data goes
        // through DataControllerManager rather than the intent, and the "供销+" label turns on its
        // supply-chain flag.
        DeliverIntentModel intentModel = new DeliverIntentModel(drpSkusModel, PeidanHandleTypeEnum.UPDATE_ORDER, wareHouseEntity);
        if (Lists.notEmpty(model.labels_map)) {
            intentModel.setGongxiaoPlus(model.labels_map.contains("供销+"));
        }
        DataControllerManager.getInstance().setPassData(intentModel);
        startActivityForResult(intent, 10);
    }

    private void gotoPayActivity() {
        Intent intent = new Intent(this, NewOrderPayActivity.class);
        intent.putExtra("order_id", mOrderId);
        startActivityForResultAni(intent, 10);
    }

    /**
     * 确认配货，校验通过后开始配货
     */
    private void requestConfirmPeihuo(final String order_id) {
        // gotoVersionDetailActivity returning true stops the flow. Orders labelled "快递" are also
        // refused here, because they must be shipped from the ERP.
        if (VersionManager.gotoVersionDetailActivity(this, "配货验货")) return;
        if (mOrderDetailModel != null
                && mOrderDetailModel.labels_map != null
                && mOrderDetailModel.labels_map.contains("快递")) {
            showToast("请使用ERP进行配发货");
            return;
        }
        List<Object> params = new ArrayList<>();
        JSONObject o_id = new JSONObject();
        o_id.put("o_id", order_id);
        o_id.put("wms_co_id", mOrderDetailModel.wms_co_id);
        params.add(o_id.toJSONString());
        showProgress();
        // Sends the order id and warehouse id as one JSON string. Only a reply of "true" goes on
        // to picking; any other reply shows the response text as a toast.
        NetHelper.post("/jht/webapi/saleorder.aspx#isAllowReturnValue=true", "ConfirmCheckOutTackPay", params, new RequestCallBack() {
            @Override
            public void onSuccess(Object result, String responseStr) {
                dismissProgress();
                if (result != null) {
                    if (result.toString().equalsIgnoreCase("true")) {
                        beginPickOrder(order_id);
                    } else {
                        showToast(responseStr);
                    }
                }
            }

            @Override
            public void onFailure(int errorCode, String msg) {
                dismissProgress();
                showToast(msg);
            }
        });
    }

    private void beginPickOrder(final String orderId) {
        if (VersionManager.gotoVersionDetailActivity(this, "配货验货")) return;
        if (mOrderDetailModel != null
                && mOrderDetailModel.labels_map != null
                && mOrderDetailModel.labels_map.contains("快递")) {
            showToast("请使用ERP进行配发货");
            return;
        }
        List<Object> params = new ArrayList<>();
        params.add(orderId);
        showProgress();
        NetHelper.post("/jht/webapi/saleorder.aspx#isAllowReturnValue=true", "BeginPickOrder", params, new RequestCallBack() {
            @Override
            public void onSuccess(Object result, String responseStr) {
                // The result is set before the reply is checked, so the calling list refreshes
                // even when the reply turns out to be a notice.
                setResult(RESULT_OK);
                dismissProgress();
                if (result != null) {
                    String resultStr = (String) result;
                    // "ONLY_RETURN" means the order holds only returned goods, which need no
                    // picking; "WaitFConfirm" means finance review has to finish first. Any other
                    // reply is parsed as picking data.
                    if (resultStr.equalsIgnoreCase("ONLY_RETURN")) {//包含退货商品
                        JhtDialog.showConfirm(OrderDetailActivity.this, "单据中包含退货商品，退货商品不需要配发货！", new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {

                            }
                        });
                    } else if (resultStr.equalsIgnoreCase("WaitFConfirm")) {
                        JhtDialog.showWarmTip(OrderDetailActivity.this, "订单处于财务审核中，审核通过后，才可进行【配发货】。");
                    } else {
                        // Same key rename and checked-quantity setup as in beginPickInout, so
                        // PeidanActivity gets the same shape of data from both paths.
                        String resultJson = resultStr.replace("\"items\"", "\"skus\"");
                        DrpSkusModel drpSkusModel = JSON.parseObject(resultJson, DrpSkusModel.class);
                        if (!StringUtil.isEmpty(drpSkusModel.o_id)) {
                            drpSkusModel.order_id = drpSkusModel.o_id;
                        }
                        for (SkuCheckModel model : drpSkusModel.skus) {
                            model.checked_qty = StringUtil.toInt(model.qty);
                        }
                        WareHouseEntity wareHouseEntity = new WareHouseEntity();
                        wareHouseEntity.id = drpSkusModel.wms_co_id;
                        wareHouseEntity.name = drpSkusModel.wms_co_name;
                        DeliverIntentModel data = new DeliverIntentModel(drpSkusModel, wareHouseEntity);
                        DataControllerManager.getInstance().setPassData(data);
                        startActivityForResultAni(new Intent(OrderDetailActivity.this, PeidanActivity.class), 10);
                    }
                }
            }

            @Override
            public void onFailure(int errorCode, String msg) {
                dismissProgress();
                JhtDialog.showError(OrderDetailActivity.this, msg);
            }
        });
    }

    private void showMorePopu() {
        final ArrayList<String> strings = new ArrayList<>();
        String orderFrom = mOrderDetailModel.order_from;
        // Pushed or self-service orders still labelled "订单未确认" only get printing and cancelling;
        // all other orders get the full menu.
        if (("采购推单".equals(orderFrom) || "自助下单".equals(orderFrom)) && mOrderDetailModel.labels_map != null && mOrderDetailModel.labels_map.contains("订单未确认")) {
            strings.add("打印销售单");
            strings.add("作废");
        } else {
            if (isShowSentHasStockBtn()) {
                strings.add("按库存安排发货");
            }
            ArrayList<OrderDetailModel.OrderSkuItem> items = mOrderDetailModel.items;
            // "剩余部分不发货" is offered only on batch-delivery orders that have items, and only while
            // at least one item still owes quantity (arrears_qty > 0); the loop stops at the first
            // such item.
            boolean isShowLeftSentQty = mOrderDetailModel.labels != null && mOrderDetailModel.labels.contains("分批发货") && items != null && !items.isEmpty();
            if (isShowLeftSentQty) {//获取订单标签查看是否有"分批发货"标签
                for (OrderDetailModel.OrderSkuItem item : items) {
                    if (item.arrears_qty > 0) {
                        isShowLeftSentQty = true;
                        break;
                    }
                    isShowLeftSentQty = false;
                }
            }

            if (isShowLeftSentQty) {
                strings.add("剩余部分不发货");
            }
            strings.add("打印销售单");
            strings.add("复制订单");
            strings.add("打印条码");
            strings.add("订单日志");
            strings.add("作废");
        }

        String[] stringArrays = new String[strings.size()];
        for (int i = 0; i < strings.size(); i++) {
            stringArrays[i] = strings.get(i);
        }

        BottomItemWindow bottomItemWindow = new BottomItemWindow(this, new BottomItemWindow.OnItemClickListener() {
            @Override
            public void onItemClick(String itemTitle) {
                // The menu reports the tapped entry by its text, so each case must match the
                // strings added above.
                switch (itemTitle) {
                    case "复制订单":
                        doUpDataOrder(mOrderDetailModel, OrderBillingEnum.COPY);
                        break;
                    case "打印条码":
                        printSkus();
                        break;
                    case "打印销售单":
                        printOrder();
                        break;
                    case "按库存安排发货":
                        if (JustSP.getInstance().isShow("@单据-销售单-按库存安排配发货")) {
                            // With fine-grained packing enabled, stock-based shipping is refused
                            // with a tip pointing to the ERP; the entry is also dimmed further
                            // down.
                            if (!mIspackActivated) {//判断是否开启精细化
                                doSentHasStockGoods();
                            } else {
                                JhtDialog.showTip(OrderDetailActivity.this, "开通精细化，请到ERP进行配发货");
                            }
                        } else {
                            showToast("您无访问该页面权限，请联系管理员开通");
                        }
                        break;
                    case "剩余部分不发货":
                        if (JustSP.getInstance().isShow("@单据-销售单-剩余部分不发货")) {
                            JhtDialog.showConfirm(OrderDetailActivity.this, "确认剩余部分不发货", new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // The remaining quantity is written off only after the user
                                    // confirms the dialog.
                                    confirmDeliveryByIoQty();
                                }
                            });
                        } else {
                            showToast("您没有该项权限，可以联系管理员开通");
                        }
                        break;
                    case "作废":
                        if (mOrderDetailModel != null) {
                            doCancelOrder();
                        }
                        break;
                    case "订单日志":
                        gotoActionPage();
                        break;
                }
            }

            @Override
            public boolean onItemLongClick(String itemTitle) {
                // A long press on either print entry opens the printer selection for that print
                // type; other entries let the long press go through.
                if (itemTitle.equals("打印销售单") || itemTitle.equals("打印条码")) {
                    showPrinters(itemTitle.equals("打印销售单") ? PrintTypeEnum.SALE : PrintTypeEnum.TAGS);
                    return true;
                }
                return false;
            }
        }, stringArrays);
        //如果是开启精细化,按库存安排配发货不可用
        if (mIspackActivated) {
            // getItemTextView can return null, for example when the order's status kept the entry
            // out of the menu.
            TextView itemTextView = bottomItemWindow.getItemTextView("按库存安排发货");
            if (itemTextView != null) {
                itemTextView.setAlpha(0.4f);
            }
        }
        bottomItemWindow.show();
    }

    private boolean isShowSentHasStockBtn() {
        //如果不是专业版，不显示按库存
        if (!BillingDataManager.getInstance().getAdvancedEdition()) {
            return false;
        }
        //未发货，部分发货显示该按钮
        String orderStatus = mOrderDetailModel.status_text;
        // Stock-based shipping is offered only in the advanced edition and only while the status
        // is "未发货" or "部分发货".
        return orderStatus.equalsIgnoreCase("未发货") || orderStatus.equalsIgnoreCase("部分发货");
    }

    private void printSkus() {
        if (mOrderDetailModel != null) {
            JSONObject skusPrintJson = getSkusPrintJson();
            // Each print creates a new PrintManager for tag printing and keeps it in the field,
            // replacing the previous one.
            printManager = new PrintManager(this, PrintTypeEnum.TAGS);
            printManager.print(skusPrintJson);
        }
    }

    private void printOrder() {
        printManager = new PrintManager(this, PrintTypeEnum.SALE);
        printManager.printOrder(mOrderId);
    }

    private void showPrinters(PrintTypeEnum printTypeEnum) {
        PrintManager printManager = new PrintManager(this, printTypeEnum);
        printManager.showPrintersDialog(-1);
    }

    private JSONObject getSkusPrintJson() {
        // Each order line asks for as many tag copies as its quantity. When items is null the
        // result is an empty object without a "skus" key.
        JSONObject jsonObject = new JSONObject();
        if (mOrderDetailModel.items != null) {
            JSONArray jsonArray = new JSONArray();
            for (OrderDetailModel.OrderSkuItem skuItem : mOrderDetailModel.items) {
                JSONObject obj = new JSONObject();
                obj.put("sku_id", skuItem.sku_id);
                obj.put("copies", skuItem.qty);
                jsonArray.add(obj);
            }
            jsonObject.put("skus", jsonArray);
        }
        return jsonObject;
    }

    private void doCancelOrder() {
        if (!JustSP.getInstance().isShow("@单据-销售单-作废订单")) {
            showToast("您没有作废订单的权限，可以联系管理员开通");
            return;
        }
        // The walk-in check is repeated here because cancelOrder reads isGuest after the dialog is
        // confirmed.
        isGuest = mOrderDetailModel.drp_co_name.equals("散客") || mOrderDetailModel.drp_co_name.equals(mOrderDetailModel.co_id + "散客");
        ArrayList<OrderDetailModel.PaysBean> pays = mOrderDetailModel.pays;
        if (null != pays) {
            // A single payment that is not balance, supply or return offset, on a paid order,
            // makes "转到余额" available. With several payments, any such payment makes it available,
            // and any return-offset payment forces the payments to be cancelled together.
            if (pays.size() == 1 &&
                    (!pays.get(0).payment.contains("余额")) &&
                    (!pays.get(0).payment.contains("供销")) &&
                    (!pays.get(0).payment.contains("销退抵冲")) &&
                    StringUtil.toFloat(mOrderDetailModel.paid_amount) > 0) {
                cancel_pay_type = "deficit";
            } else {
                cancel_pay_type = "";
                for (OrderDetailModel.PaysBean paysBean : pays) {
                    if (paysBean.payment.contains("销退抵冲")) {
                        is_force = true;
                    }
                    if ((!paysBean.payment.contains("销退抵冲")) &&
                            (!paysBean.payment.contains("余额")) &&
                            (!paysBean.payment.contains("供销"))
                            && StringUtil.toFloat(mOrderDetailModel.paid_amount) > 0) {
                        cancel_pay_type = "deficit";
                    }
                }
            }

        }
        ArrayList<String> labelsMap = mOrderDetailModel.labels_map != null ? mOrderDetailModel.labels_map : new ArrayList<String>();
        // The question is chosen from the paid amount and the shipping label: unpaid and unshipped
        // only asks to confirm, paid and unshipped mentions voiding the payment, and unpaid
        // shipped or partly shipped mentions restoring stock. The default mentions both.
        String str = "支付单直接作废,库存数量还原,确认作废?";
        if (StringUtil.toFloat(mOrderDetailModel.paid_amount) == 0
                && labelsMap.contains("未发货")) {
            str = "确认作废?";
        } else if (StringUtil.toFloat(mOrderDetailModel.paid_amount) > 0
                && labelsMap.contains("未发货")) {
            str = "支付单直接作废,确认作废?";
        } else if (StringUtil.toFloat(mOrderDetailModel.paid_amount) == 0
                && labelsMap.contains("已发货")) {
            str = "库存数量还原,确认作废?";
        } else if (StringUtil.toFloat(mOrderDetailModel.paid_amount) == 0
                && labelsMap.contains("部分发货")) {
            str = "库存数量还原,确认作废?";
        } else if (StringUtil.toFloat(mOrderDetailModel.paid_amount) > 0
                && !labelsMap.contains("已发货")) {
            if (labelsMap.contains("部分发货")) {
                str = "支付单直接作废,库存数量还原,确认作废?";
            }
        }
        // With a return-offset payment, the question always says the payments are voided with the
        // order, whatever was chosen above.
        str = is_force ? "该订单中的支付金额会同步作废，库存数量还原，确认作废?" : str;
        final JhtDialog jhtDialog = new JhtDialog(this).setType(JhtDialog.TYPE.CONFIRM).setOnSureClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The plain confirm button clears cancel_pay_type, so this path never moves paid
                // money to the balance; only the "转到余额" button below sends "deficit".
                cancel_pay_type = "";
                cancelOrder();
            }
        }).setContent(str);

        // The extra button is added only when moving money to the balance was found possible and
        // the customer is not a walk-in one.
        if (!StringUtil.isEmpty(cancel_pay_type) && !isGuest) {
            TextView centerBtn = jhtDialog.getCenterBtn();
            jhtDialog.showCenterBtn();
            centerBtn.setText("转到余额");
            centerBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    cancel_pay_type = "deficit";
                    cancelOrder();
                    jhtDialog.dismiss();
                }
            });
        }
        jhtDialog.show();
    }


    private void cancelOrder() {
        List<Object> params = new ArrayList<>();
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("o_id", mOrderId);
        // Walk-in orders send only the order id; the payment options are left out for them.
        if (!isGuest) {
            jsonObject.put("cancel_pay_type", cancel_pay_type);
            jsonObject.put("is_force", is_force);
        }
        params.add(jsonObject.toJSONString());
        showProgress();
        NetHelper.post("/jht/webapi/saleorder.aspx", "CancelOrder", params, new RequestCallBack() {
            @Override
            public void onSuccess(Object result, String responseStr) {
                // After a successful cancel the order is reloaded, so the screen shows the
                // cancelled state, and the caller is told to refresh.
                setResult(RESULT_OK);
                getOrderDetail();
                dismissProgress();
            }

            @Override
            public void onFailure(int errorCode, String msg) {
                dismissProgress();
                JhtDialog.showError(OrderDetailActivity.this, msg);
            }
        });
    }

    private void doSentHasStockGoods() {
        List<Object> params = new ArrayList<>();
        params.add(mOrderId);
        showProgress();

        // The server ships whatever stock allows. Its counts are repacked into a SentResultModel
        // for SentSuccessActivity, marked "sent".
        NetHelper.post("/jht/api/saleorder.aspx#isNewApi=true", "AutoPartDelivery", params, new RequestCallBack<SentResultModel2>() {
            @Override
            public void onSuccess(SentResultModel2 result, String responseStr) {
                setResult(RESULT_OK);
                getOrderDetail();
                dismissProgress();
                showToast("发货完成");

                SentResultModel model = new SentResultModel();
                model.wms_co_id = mOrderDetailModel.wms_co_id;
                model.total_items_qty = result.orderQty;
                model.cur_sent_qty = result.curSentQty;
                model.o_id = result.oId;
                model.io_id = result.ioId;
                model.l_id = result.lId;
                model.drp_co_name = result.drpCoName;
                model.status = "sent";
                // getOrderDetail has only started its request at this point, so mOrderDetailModel
                // still holds the order as it was before shipping; paid means nothing is left
                // owed.
                model.is_paid = StringUtil.toFloat(mOrderDetailModel.wait_pay_amount) == 0;
                Intent sentSuccessIntent = new Intent(OrderDetailActivity.this, SentSuccessActivity.class);
                sentSuccessIntent.putExtra("SentResultModel", model);
                startActivityAni(sentSuccessIntent);
            }

            @Override
            public void onFailure(int errorCode, String msg) {
                dismissProgress();
                JhtDialog.showError(OrderDetailActivity.this, msg);
            }
        });
    }

    private void showAddRemarkDialog() {
        String remarkContent = mRemarkText.getText().toString();
        // The dialog title says add when there is no remark yet and modify otherwise, and the
        // current remark is filled in for editing.
        JhtDialog.showHighInputText(this, StringUtil.isEmpty(remarkContent) ? "添加备注" : "修改备注", remarkContent, new JhtDialog.OnInputCommitListener() {
            @Override
            public void onInputCommit(String content) {
                addRemark(content);
            }
        });
    }

    //添加备注
    private void addRemark(final String remark) {
        showProgress();
        List<Object> param = new ArrayList<>();
        // This server method takes the order id as a number, so the text id is converted first,
        // followed by the new remark.
        param.add(StringUtil.toInt(mOrderId));
        param.add(remark);

        NetHelper.post("/jht/webapi/saleorder.aspx", "ModifyOrderRemark", param, new RequestCallBack() {
            @Override
            public void onSuccess(Object result, String responseStr) {
                dismissProgress();
                getOrderDetail();
            }

            @Override
            public void onFailure(int errorCode, String msg) {
                dismissProgress();
                JhtDialog.showError(OrderDetailActivity.this, msg);
            }
        });
    }

    /**
     * 剩余部分不发货
     */
    private void confirmDeliveryByIoQty() {
        // Writing off the rest is refused while any stock-out record is still "WaitConfirm"; the
        // user has to cancel that picking on the stock-out list first.
        boolean isValid = true;//是否有待出库单点击时判断
        if (mOrderDetailModel != null && mOrderDetailModel.inouts != null) {
            for (OrderDetailModel.InoutBean inoutBean : mOrderDetailModel.inouts) {
                if ("WaitConfirm".equalsIgnoreCase(inoutBean.status)) {
                    isValid = false;
                    break;
                }
            }
        }
        if (!isValid) {
            showDFIosHint("订单存在待出库的出库单，请到【我的】-【出库单-待出库】页签中操作【取消配货】");
            return;
        }
        showProgress();
        List<Object> params = new ArrayList<>();
        params.add(mOrderId);
        // On success the order is reloaded, so the unshipped count and the menu entries match the
        // new state.
        NetHelper.post("/jht/webapi/saleorder.aspx", "ConfirmDeliveryByIoQty", params, new RequestCallBack() {
            @Override
            public void onSuccess(Object result, String responseStr) {
                showToast("剩余部分不发货成功");
                setResult(RESULT_OK);
                dismissProgress();
                getOrderDetail();
            }

            @Override
            public void onFailure(int errorCode, String msg) {
                dismissProgress();
                JhtDialog.showError(OrderDetailActivity.this, msg);
            }
        });
    }

    private void showDFIosHint(String msg) {
        DFIosStyleHint.showNow(this,
                msg,
                /*title*/
                "" ,
                /* btnText*/
                "确认"
        );
    }

    /**
     * 获取修改订单设置并检测是否可修改，获取失败时直接打开修改订单
     */
    private void getModifyOrderSetting() {
        showProgress();
        // Fetches the time limit for editing orders. If the request fails, the order is opened for
        // editing without any limit check.
        NetHelper.post("/jht/webapi/user.aspx", "GetModifyOrderSetting", new RequestCallBack<JSONObject>() {
            @Override
            public void onSuccess(JSONObject result, String message) {
                dismissProgress();
                modifyOrderSettingJson = result;
                updateOrderByModifyOrderSetting();
            }

            @Override
            public void onFailure(int reson, String message) {
                doUpDataOrder(mOrderDetailModel, OrderBillingEnum.UPDATE);
                dismissProgress();
            }
        });
    }

    private void updateOrderByModifyOrderSetting() {
        boolean isExcludeUid = false;
        String hours = "";
        // "hours" is the allowed editing window after the order date. "exclude_uids" is an object
        // whose values are user ids; when the current user's id is among them, that user has no
        // limit.
        if (modifyOrderSettingJson != null) {
            if (modifyOrderSettingJson.containsKey("hours")) {
                hours = modifyOrderSettingJson.getString("hours");
            }
            if (modifyOrderSettingJson.containsKey("exclude_uids")) {
                JSONObject excludeUids = modifyOrderSettingJson.getJSONObject("exclude_uids");
                if (excludeUids != null) {
                    Set<String> keys = excludeUids.keySet();
                    for (String key : keys) {
                        String userId = excludeUids.getString(key);
                        if (userId.equals(JustSP.getInstance().getUserID())) {//不受修改时间限制
                            isExcludeUid = true;
                            break;
                        }
                    }
                }
            }
        }
        boolean canUpdate = true;
        // The limit applies only when hours is set and the user is not excluded. Example: with
        // hours "24", the order can be edited until 24 hours after its order date, and after that
        // an error dialog names the deadline.
        if (!StringUtil.isEmpty(hours) && !isExcludeUid) {
            String orderTime = mOrderDetailModel.order_date;
            try {
                if (!StringUtil.isEmpty(orderTime)) {
                    // Any exception while parsing or comparing dates is swallowed, and the order
                    // is then opened for editing as if there were no limit.
                    String newDate = DateUtil.getNextHour(orderTime, DateUtil.YMDHMS, StringUtil.toInt(hours));
                    String nowDate = DateUtil.getNowTime(DateUtil.YMDHMS);
                    canUpdate = !DateUtil.compareDate(nowDate, newDate, DateUtil.YMDHMS);//当前时间超过限定修改时间则不能修改
                    if (!canUpdate) {
                        JhtDialog.showError(this, "订单【" + mOrderDetailModel.o_id + "】超过限定修改时间【" + newDate + "】，不能修改");
                        return;
                    }
                }
            } catch (Exception e) {

            }
        }
        doUpDataOrder(mOrderDetailModel, OrderBillingEnum.UPDATE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every screen started from here with code 10 can report a change. RESULT_OK reloads the
        // order and passes the result on to this screen's caller.
        if (requestCode == 10) {
            if (resultCode == RESULT_OK) {
                setResult(RESULT_OK);
                getOrderDetail(); // 更新订单货品信息
            }
        }
    }

    private void getEditSentOrder() {
        NetHelper.getInstance().post("/jht/webapi/saleorder.aspx", "GetEditSentOrder", new RequestCallBack<String>() {
            @Override
            public void onSuccess(String result, String message) {
                // Stored as the raw string and read by getCanEditOrder. On failure the button
                // state is still recomputed, with the default that allows editing.
                editSentOrderString = result;
                setEditBtnStatu();
            }

            @Override
            public void onFailure(int code, String msg) {
                setEditBtnStatu();
            }
        });
    }

    public String getSameSkuMaxPrice(ArrayList<OrderDetailModel.OrderSkuItem> items) {
        return "";
    }

    /**
     * sku_id##sku_id##价格从大到小，取最大的
     *
     * @param s
     * @return
     */
    private String getSameSkuMaxPrice(String s) {
        // Returns a price only when the key holds two or more prices; with one or none it returns
        // an empty string, and getDrpSkusModel then uses the line's own price.
        if (sameSkuPriceMap.containsKey(s)) {
            ArrayList<String> strings = sameSkuPriceMap.get(s);
            if (strings != null && strings.size() > 1) {
                Collections.sort(strings, new Comparator<String>() {
                    @Override
                    public int compare(String s, String s1) {
                        // Sorts the prices as numbers from highest to lowest, so the first entry
                        // is the highest. For "12.5", "20" and "8" it returns "20".
                        return StringUtil.toFloat(s) - StringUtil.toFloat(s1) > 0 ? -1 : 1;
                    }
                });

                Timber.d("^^^^%s", strings);
                return strings.get(0);
            }
        }
        return "";
    }

    public void putSkuPriceToSameSkuPriceMap(OrderDetailModel.OrderSkuItem sku) {
        String sameSkuId = sku.sku_id;
        // Uses the same key rule as getDrpSkusModel: return lines (negative qty) are stored under
        // "##sku_id##".
        if (sku.qty < 0) {
            sameSkuId = "##" + sku.sku_id + "##";
        }
        ArrayList<String> prices;
        if (sameSkuPriceMap.containsKey(sameSkuId)) {
            prices = sameSkuPriceMap.get(sameSkuId);
        } else {
            prices = new ArrayList<>();
        }
        // Prices are appended as they come, duplicates included; only the highest value is read
        // later.
        prices.add(sku.price);
        sameSkuPriceMap.put(sameSkuId, prices);
    }

    private void bindAdapterData(ArrayList<OrderDetailModel.OrderSkuItem> items) {
        // Groups lines by style (i_id) while iIds keeps the order in which styles first appear, so
        // the rows follow the server's line order.
        Map<String, OrderDetailModel.OrderSkuItem> groupMap = new HashMap<>();//按款号分组
        ArrayList<String> iIds = new ArrayList<>();
        ArrayList<String> skuIds = new ArrayList<>();

        for (OrderDetailModel.OrderSkuItem sku : items) {
            putSkuPriceToSameSkuPriceMap(sku);
            String iId = sku.i_id;
            OrderDetailModel.OrderSkuItem orderSkuItem;
            if (!groupMap.containsKey(iId)) {
                // A style's group row is a separate JSON copy of its first line, with its own skus
                // list holding the original lines of that style.
                orderSkuItem = JSON.parseObject(JSON.toJSONString(sku), OrderDetailModel.OrderSkuItem.class);
                orderSkuItem.skus = new ArrayList<>();
                groupMap.put(iId, orderSkuItem);
                iIds.add(iId);
            } else {
                orderSkuItem = groupMap.get(iId);
            }
            orderSkuItem.skus.add(sku);
        }

        ArrayList<MultiItemEntity> list = new ArrayList<>();
        for (String iId : iIds) {
            OrderDetailModel.OrderSkuItem group = groupMap.get(iId);
            GroupItem groupItem = new GroupItem();
            groupItem.setType(0);
            groupItem.setData(group);
            list.add(groupItem);

            //子节点
            ArrayList<OrderDetailModel.OrderSkuItem> skus = group.skus;
            ArrayList<ChildItem> childItems = new ArrayList<>();

            // The price range starts from the first line of the style, so each group has at least
            // one line to read.
            String maxPrice = skus.get(0).price;
            String minPrice = skus.get(0).price;

            int qty = 0;
            int arrearsQty = 0;
            for (int i = 0; i < skus.size(); i++) {
                OrderDetailModel.OrderSkuItem skuItem = skus.get(i);//order_sku
                // The group quantity adds absolute values, so a style with lines +3 and -1 shows 4
                // on its row, while the order totals below keep sales and returns apart.
                qty += Math.abs(skuItem.qty);
                if (skuItem.arrears_qty > 0) {
                    arrearsQty += skuItem.arrears_qty;
                }

                if (StringUtil.toFloat(maxPrice) < StringUtil.toFloat(skuItem.price)) {
                    maxPrice = skuItem.price;
                }

                if (StringUtil.toFloat(minPrice) > StringUtil.toFloat(skuItem.price)) {
                    minPrice = skuItem.price;
                }
                if (!skuIds.contains(skuItem.sku_id)) {
                    skuIds.add(skuItem.sku_id);
                }

                // Lines with positive qty count as sales and add their shipped io_qty; zero or
                // negative lines are added to totalReturnQty.
                if (skuItem.qty > 0) {
                    totalSaleQty = totalSaleQty + skuItem.qty;//统计数据
                    ioQty += skuItem.io_qty; //统计已发货数量
                } else {
                    totalReturnQty = totalReturnQty + skuItem.qty;
                }

                // index is the line's place within its style, set on the original line object that
                // the child row holds.
                skuItem.index = i;
                ChildItem childItem = new ChildItem();
                childItem.setType(1);
                childItem.setData(skuItem);
                childItem.setParentItem(groupItem);//parentId 关联
                childItems.add(childItem);
            }

            // The group row shows the price range, summed quantity and owed quantity worked out in
            // the loop above.
            group.max_price = maxPrice;
            group.min_price = minPrice;
            group.qty = qty;
            group.arrears_qty = arrearsQty;

            groupItem.setSubItems(childItems);
        }

        mAdapter.setNewData(list);

        // Adapter positions of the style rows run from the header count up to total. Expanding
        // from the last one backwards keeps each earlier row's position unchanged. With one header
        // and three styles, positions 3, 2 and 1 are expanded in that order.
        int total = list.size() + mAdapter.getHeaderLayoutCount() - 1;
        for (int i = total; i > 0; i--) {
            mAdapter.expandAll(i, false, false);
        }

        // Counted after the loop so that setUnSentQtyAndPayAmount, which bindData calls next, can
        // show the style and SKU counts.
        IIDQty = iIds.size();
        skuQty = skuIds.size();
    }
}
