/*
 * Renders the settlement part of an order payment screen from an OrderEntity and sends each row
 * tap to an OnCommitListener as a fixed text command. bindData fills in counts, amounts,
 * warehouses, shop, seller, remark, dates and the checkout mode label. It then calls
 * setChildVisible to show or hide rows from the order and the BillingDataManager flags. The host
 * writes later picks back through the set...Text setters and reads the chosen mode through
 * getCheckOutTypeString, which maps the visible label to one of the FAHUO constants. The tip icon
 * opens a dialog that leads to an upgrade page or a settings web page, depending on
 * VersionManager.isFreeVersion.
 */
package com.tortarel.juhuotong.ui.order.activity.pay;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.tortarel.JustErp.app.webinfo.JstWebViewActivity;
import com.tortarel.JustErp.lib.logic.config.MapiConfig;
import com.tortarel.JustErp.lib.logic.util.CurrencyUtil;
import com.tortarel.JustErp.lib.style.view.JhtDialog;
import com.tortarel.JustErp.lib.utils.StringUtil;
import com.tortarel.juhuotong.R;
import com.tortarel.juhuotong.model.OnCommitListener;
import com.tortarel.juhuotong.model.sku.SkuItems;
import com.tortarel.juhuotong.ui.BillingDataManager;
import com.tortarel.juhuotong.ui.VersionManager;
import com.tortarel.juhuotong.ui.home.activity.VersionDetailActivity;
import com.tortarel.juhuotong.ui.order.model.bean.OrderEntity;
import com.tortarel.juhuotong.ui.order.model.bean.OrderPayTypeModel;
import com.tortarel.juhuotong.ui.setting.model.bean.CheckOutTypeModel;

public class PayContentView extends FrameLayout implements View.OnClickListener {

    /**
     * Return values of getCheckOutTypeString: the label 开单并审核 maps to FAHUO_KDPH, 开单并发货 to
     * FAHUO_ZJ and 仅开单 to FAHUO_ZJPH, so the constant names do not follow the order of the labels.
     */
    public static final String FAHUO_KDPH = "直接配货";
    public static final String FAHUO_ZJ = "直接发货";
    public static final String FAHUO_ZJPH = "等待配货";
    private TextView mReturnWmsText;
    private View mChooseReturnWmsBtn;

    /**
     * Only bindData reads this: the free-version default label is written only when the tab is not
     * KUAIDI, so setmCurrentQHTab has to run before bindData to have an effect.
     */
    private NewOrderPayActivity.SELECT_QHTAB_ENUM mCurrentQHTab = NewOrderPayActivity.SELECT_QHTAB_ENUM.XCQH;//默认值

    private TextView mQtyAndAmountText;
    private TextView mFreeAmountText;
    private TextView mPaidAmountText;
    private TextView mWaitPayAmountText;

    private View mEditFreeAmountBtn;
    private View mChooseStatusTypeBtn;
    private View mChooseWmsBtn;
    private View mChooseShopBtn;
    private View mChooseSellerBtn;
    private View mEditRemarkBtn;
    private View mChooseOrderTimeBtn;
    private View mChoosePayTimeBtn;
    private View mCancelPayOrderBtn;
    private View mBillTypeImg;

    private View mAmountAndQtyLayout;

    private TextView mStatusTypeText;
    private TextView mWmsText;
    private TextView mShopNameText;
    private TextView mSellerNameText;
    private TextView mRemarkText;

    private TextView mOrderTimeText;
    private TextView mPayTimeText;

    private View mFreeSetLayout;
    private View mTimeLineView;

    /**
     * Receives onCommit("", action) for every row tap except the tip icon; while it is null those
     * taps do nothing.
     */
    public OnCommitListener onItemClickListener;

    public PayContentView(Context context) {
        this(context, null);
    }

    public PayContentView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PayContentView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // The layout must be inflated into this view before initView, or every findViewById there
        // would return null.
        LayoutInflater.from(getContext()).inflate(R.layout.view_pay_content, this);
        initView();
    }

    private void initView() {
        mQtyAndAmountText = findViewById(R.id.tv_qty_and_amount);
        mFreeAmountText = findViewById(R.id.tv_free_amount);
        mPaidAmountText = findViewById(R.id.tv_amount_paid);
        mWaitPayAmountText = findViewById(R.id.tv_amount_wait_pay);

        mStatusTypeText = findViewById(R.id.tv_status_type);
        mWmsText = findViewById(R.id.tv_wms);
        mReturnWmsText = findViewById(R.id.tv_wms_return);
        mShopNameText = findViewById(R.id.tv_shop_name);
        mSellerNameText = findViewById(R.id.tv_seller_name);
        mRemarkText = findViewById(R.id.tv_remark);

        mOrderTimeText = findViewById(R.id.tv_order_time);
        mPayTimeText = findViewById(R.id.tv_pay_time);

        mFreeSetLayout = findViewById(R.id.layout_free_set);
        //如果是不显示销售价，则不能编辑抹零价
        mEditFreeAmountBtn = findViewById(R.id.btn_edit_free);
        // This visibility is set only at construction, so a later change to showSalePrice does not
        // show or hide the edit button until the view is rebuilt.
        mEditFreeAmountBtn.setVisibility(BillingDataManager.getInstance().showSalePrice ? VISIBLE : GONE);
        mChooseStatusTypeBtn = findViewById(R.id.btn_status_type);
        mChooseWmsBtn = findViewById(R.id.btn_choose_wms);
        mChooseReturnWmsBtn = findViewById(R.id.btn_choose_wms_return);
        mChooseShopBtn = findViewById(R.id.btn_choose_shop);
        mChooseSellerBtn = findViewById(R.id.btn_choose_seller);
        // The seller row appears only when isShowOwner is set; like the line above, it is read
        // once here.
        mChooseSellerBtn.setVisibility(BillingDataManager.getInstance().isShowOwner ? VISIBLE : GONE);
        mEditRemarkBtn = findViewById(R.id.btn_edit_remark);

        mChooseOrderTimeBtn = findViewById(R.id.btn_order_time);
        mChoosePayTimeBtn = findViewById(R.id.btn_pay_time);
        mCancelPayOrderBtn = findViewById(R.id.btn_cancel_paid_amount);
        mAmountAndQtyLayout = findViewById(R.id.layout_amount_and_qty);
        mTimeLineView = findViewById(R.id.line_time);
        //开单结算模式提示
        mBillTypeImg = findViewById(R.id.iv_tip_billing);

        // Every clickable child shares this view as its listener, and onClick tells them apart by
        // reference.
        mEditFreeAmountBtn.setOnClickListener(this);
        mChooseStatusTypeBtn.setOnClickListener(this);
        mChooseWmsBtn.setOnClickListener(this);
        mChooseReturnWmsBtn.setOnClickListener(this);
        mChooseShopBtn.setOnClickListener(this);
        mChooseSellerBtn.setOnClickListener(this);
        mEditRemarkBtn.setOnClickListener(this);

        mChooseOrderTimeBtn.setOnClickListener(this);
        mChoosePayTimeBtn.setOnClickListener(this);
        mCancelPayOrderBtn.setOnClickListener(this);
        mBillTypeImg.setOnClickListener(this);
    }

    public void setmCurrentQHTab(NewOrderPayActivity.SELECT_QHTAB_ENUM selectQhtabEnum) {
        this.mCurrentQHTab = selectQhtabEnum;
    }

    /**
     * A null entity leaves every field as it was; otherwise entity.items must be non-null, since
     * it is iterated without a check.
     */
    public void bindData(OrderEntity entity) {
        if (entity == null) {
            return;
        }

        // The first return warehouse is shown, and its id is also written into entity.wh_id, so
        // binding changes the caller's entity.
        if (entity.return_whs != null && !entity.return_whs.isEmpty()) {
            mChooseReturnWmsBtn.setVisibility(VISIBLE);
            mReturnWmsText.setText(entity.return_whs.get(0).name);
            entity.wh_id = entity.return_whs.get(0).id;
        } else {
            mChooseReturnWmsBtn.setVisibility(GONE);
        }
        // Kept for getCheckOutTypeString, which uses it when the status row is hidden.
        isOtherUserHandle = entity.other_confirm_user;

        // A non-empty checked_qty replaces qty; positive counts add to sales and zero or negative
        // counts add to returns. Example: item A with qty "3" and checked_qty "2", and item B with
        // qty "-1", give saleQty 2 and returnQty -1, so the text is "售2件  退-1件  " followed by the
        // amount.
        int saleQty = 0;
        int returnQty = 0;
        for (SkuItems item : entity.items) {
            int qty = StringUtil.toInt(item.qty);
            if (!StringUtil.isEmpty(item.checked_qty)) {
                qty = StringUtil.toInt(item.checked_qty);
            }
            if (qty > 0) {
                saleQty += qty;
            } else {
                returnQty += qty;
            }
        }
        String tvSellQtyText = saleQty > 0 ? "售" + saleQty + "件  " : "";
        if (returnQty < 0) {
            tvSellQtyText += "退" + returnQty + "件  ";
        }
        // When sale prices are hidden, the amount becomes "***" but the count part stays visible.
        tvSellQtyText += BillingDataManager.getInstance().showSalePrice ? CurrencyUtil.getAmountFormat(entity.item_amount) : "***";
        mQtyAndAmountText.setText(tvSellQtyText);

        // Amount due = amount − paid_amount − free_amount, for example 100 − 30 − 5 = 65 before
        // formatting.
        String waitPayAmount = CurrencyUtil.subtractBigDecimal(CurrencyUtil.subtractBigDecimal(entity.amount, entity.paid_amount), entity.free_amount);
        mWaitPayAmountText.setText(BillingDataManager.getInstance().showSalePrice ? CurrencyUtil.getAmountFormat(waitPayAmount) : "***");

        // The free amount is shown raw, even when sale prices are hidden.
        mFreeAmountText.setText(entity.free_amount);

        // The paid row is shown only for an existing order (non-empty o_id), by toggling its
        // parent view. The cancel-payment button shows if any pay has an outer_pay_id, and keeps
        // its visibility when pays is null.
        if (!StringUtil.isEmpty(entity.o_id)) {
            View paidLayout = (View) mPaidAmountText.getParent();
            paidLayout.setVisibility(VISIBLE);
            mPaidAmountText.setText(entity.paid_amount);

            boolean hasOutOrder = false;
            if (entity.pays != null) {
                for (OrderPayTypeModel model : entity.pays) {
                    if (!StringUtil.isEmpty(model.outer_pay_id)) {
                        hasOutOrder = true;
                        break;
                    }
                }
                mCancelPayOrderBtn.setVisibility(hasOutOrder ? VISIBLE : GONE);
            }
        }

        mWmsText.setText(entity.wms_co_name);
        mShopNameText.setText(entity.shop_name);
        mSellerNameText.setText(entity.owner_name);
        mRemarkText.setText(entity.remark);

        setChildVisible(entity);

        // The order date is cut at the first '.', so a time such as "10:15:30.0" is shown as
        // "10:15:30".
        String orderDate = "";
        if (StringUtil.isNotEmpty(entity.order_date)) {
            orderDate = entity.order_date;
        }
        if (orderDate.contains(".")) {
            orderDate = orderDate.substring(0, orderDate.indexOf("."));
        }
        mOrderTimeText.setText(orderDate);

        // An existing order locks the order-time button, and a known pay date locks the pay-time
        // button (alpha 0.4, not clickable); nothing in this view unlocks them again.
        String payDate = getPayDate(entity);
        if (!StringUtil.isEmpty(entity.o_id)) {
            mChooseOrderTimeBtn.setAlpha(0.4f);
            mChooseOrderTimeBtn.setClickable(false);
        }
        if (!StringUtil.isEmpty(payDate)) {
            mChoosePayTimeBtn.setAlpha(0.4f);
            mChoosePayTimeBtn.setClickable(false);
        }
        mPayTimeText.setText(payDate);

        // Label order: the free-version default comes first, and a saved order's status then
        // overrides it (WaitConfirm → 仅开单, Delivering → 开单并审核, sent → 开单并发货). Only when none of
        // those apply is the checkout rule used: a single checkout type wins outright, otherwise
        // the type whose value equals default_checkout_type. entity.status must be non-null
        // whenever o_id parses above 0.
        if (VersionManager.isFreeVersion() && (mCurrentQHTab != NewOrderPayActivity.SELECT_QHTAB_ENUM.KUAIDI)) {
            mStatusTypeText.setText("开单并发货");
        }
        if (StringUtil.toInt(entity.o_id) > 0 && entity.status.equalsIgnoreCase("WaitConfirm")) {
            mStatusTypeText.setText("仅开单");
        }
        else if (StringUtil.toInt(entity.o_id) > 0 && entity.status.equalsIgnoreCase("Delivering")) {
            mStatusTypeText.setText("开单并审核");
        } else if (StringUtil.toInt(entity.o_id) > 0 && entity.status.equalsIgnoreCase("sent")) {
            mStatusTypeText.setText("开单并发货");
        } else if (entity.checkout_rule != null && !StringUtil.isEmpty(entity.checkout_rule.default_checkout_type)) {
            if (VersionManager.isFreeVersion()) {
                // Ends bindData; since nothing follows the chain, this only skips the checkout
                // type lookup and keeps the free-version label.
                return;
            }
            if (entity.checkout_types != null && entity.checkout_types.size() == 1) {
                mStatusTypeText.setText(entity.checkout_types.get(0).name);
            } else if (entity.checkout_types != null) {
                See_more:
                for (CheckOutTypeModel model : entity.checkout_types) {
                    if (entity.checkout_rule.default_checkout_type.equals(model.value)) {
                        mStatusTypeText.setText(model.name);
                        break See_more;
                    }
                }
            }
        }


    }

    /**
     * Copy of other_confirm_user from the last bindData; it stays false until data is bound.
     */
    boolean isOtherUserHandle;

    /**
     * Scans pays for entries with pay_id > 0 and a pay_date. The first such date that contains '.'
     * is returned cut at the '.'; otherwise the last matching date is returned as is. Example:
     * "10:00:00" and then "11:00:00" give "11:00:00", while a first entry of "10:00:00.0" returns
     * "10:00:00" at once.
     */
    private String getPayDate(OrderEntity entity) {
        String payDate = "";
        if (entity != null && entity.pays != null) {
            for (OrderPayTypeModel model : entity.pays) {
                if (model.pay_id > 0 && StringUtil.isNotEmpty(model.pay_date)) {
                    payDate = model.pay_date;
                    if (payDate.contains(".")) {
                        return payDate.substring(0, payDate.indexOf("."));
                    }
                }
            }
        }
        return payDate;
    }

    /**
     * The free-amount row uses entity.wait_pay_amount, not the amount due computed in bindData. An
     * order counts as return-only when sale_amount is 0 and return_amount is negative. The status
     * row is hidden for return-only, sent or other-user orders, which changes what
     * getCheckOutTypeString returns. The warehouse row gets the top-rounded background when the
     * order is return-only.
     */
    private void setChildVisible(OrderEntity entity) {

        //待付金额或抹零金额不为0时，才显示抹零区域
        mFreeSetLayout.setVisibility(
                StringUtil.toFloat(entity.wait_pay_amount) != 0
                        || StringUtil.toFloat(entity.free_amount) != 0
                        ? VISIBLE
                        : GONE
        );

        boolean isReturnOnly = StringUtil.toDouble(entity.sale_amount) == 0 && StringUtil.toDouble(entity.return_amount) < 0;
        boolean isSent = StringUtil.toInt(entity.o_id) > 0 && entity.status.equalsIgnoreCase("sent");
        boolean isOtherHandlerUser = entity.other_confirm_user;
        mChooseStatusTypeBtn.setVisibility(!isReturnOnly && !isSent && !isOtherHandlerUser ? VISIBLE : GONE);

        mChooseWmsBtn.setBackgroundResource(isReturnOnly ? R.drawable.layer_underline_gray2_topradius : R.drawable.layer_underline_gray2);

        // Each date row follows its own flag, and the divider between them shows only when both
        // rows are visible.
        boolean enableOrderDate = BillingDataManager.getInstance().getEnableOrderDate();
        boolean enablePayDate = BillingDataManager.getInstance().getEnablePayDate();
        mChooseOrderTimeBtn.setVisibility(enableOrderDate ? VISIBLE : GONE);
        mChoosePayTimeBtn.setVisibility(enablePayDate ? VISIBLE : GONE);
        mTimeLineView.setVisibility(enableOrderDate && enablePayDate ? VISIBLE : GONE);
    }

    /**
     * Lets the host pick the top-rounded or the plain underline background for the amount and
     * count row.
     */
    public void setAmountAndQtyLayoutBg(boolean topRounded) {
        mAmountAndQtyLayout.setBackgroundResource(topRounded ? R.drawable.layer_underline_gray2_topradius : R.drawable.layer_underline_gray2);
    }

    /**
     * Host setters like this one only change the shown text; they do not update the bound
     * OrderEntity.
     */
    public void setWmsText(String str) {
        if (mWmsText != null) {
            mWmsText.setText(str);
        }
    }

    public void setReturnWmsText(String str) {
        if (mReturnWmsText != null) {
            mReturnWmsText.setText(str);
        }
    }

    public void setSellerText(String str) {
        if (mSellerNameText != null) {
            mSellerNameText.setText(str);
        }
    }

    public void setShopText(String str) {
        if (mShopNameText != null) {
            mShopNameText.setText(str);
        }
    }

    public void setOrderStatusText(String str) {
        if (mStatusTypeText != null) {
            mStatusTypeText.setText(str);
        }
    }

    public void setOrderDateText(String str) {
        if (mOrderTimeText != null) {
            mOrderTimeText.setText(str);
        }
    }

    public void setPayDateText(String str) {
        if (mPayTimeText != null) {
            mPayTimeText.setText(str);
        }
    }

    /**
     * Shows free as given and waitPay − free, for example "70" and "5" give 65 before formatting.
     * Unlike bindData, this neither subtracts paid_amount nor hides the figure when sale prices
     * are hidden.
     */
    public void setWaitPayAndFreeAmount(String waitPay, String free) {
        mFreeAmountText.setText(free);
        mWaitPayAmountText.setText(CurrencyUtil.getAmountFormat(CurrencyUtil.subtractBigDecimal(waitPay, free)));
    }

    /**
     * Clears the label only when it reads 开单并发货; with the status row visible,
     * getCheckOutTypeString then returns null.
     */
    public void clearStatusType() {
        if (mStatusTypeText.getText().toString().equals("开单并发货"))
            mStatusTypeText.setText("");
    }

    /**
     * Each button sends an empty first argument and a fixed Chinese action name, so these strings
     * are the only thing the listener receives to tell taps apart. The tip icon is handled here
     * without the listener.
     */
    @Override
    public void onClick(View v) {
        if (v == mEditFreeAmountBtn) {
            if (onItemClickListener != null) {
                onItemClickListener.onCommit("", "抹零");
            }
        } else if (v == mChooseStatusTypeBtn) {
            if (onItemClickListener != null) {
                onItemClickListener.onCommit("", "开单模式");
            }
        } else if (v == mChooseWmsBtn) {
            if (onItemClickListener != null) {
                onItemClickListener.onCommit("", "选择分仓");
            }
        } else if (v == mChooseReturnWmsBtn) {
            if (onItemClickListener != null) {
                onItemClickListener.onCommit("", "选择退货仓");
            }
        } else if (v == mChooseShopBtn) {
            if (onItemClickListener != null) {
                onItemClickListener.onCommit("", "选择店铺");
            }
        } else if (v == mChooseSellerBtn) {
            if (onItemClickListener != null) {
                onItemClickListener.onCommit("", "选择业务员");
            }
        } else if (v == mCancelPayOrderBtn) {
            if (onItemClickListener != null) {
                onItemClickListener.onCommit("", "作废支付单");
            }
        } else if (v == mEditRemarkBtn) {
            if (onItemClickListener != null) {
                onItemClickListener.onCommit("", "添加备注");
            }
        } else if (v == mChooseOrderTimeBtn) {
            if (onItemClickListener != null) {
                onItemClickListener.onCommit("", "修改开单时间");
            }
        } else if (v == mChoosePayTimeBtn) {
            if (onItemClickListener != null) {
                onItemClickListener.onCommit("", "修改结算时间");
            }
        } else if (v == mBillTypeImg) {
            String msg;
            if (VersionManager.isFreeVersion()) {
                msg = "请到「系统设置-订单相关设置-开单结算设置」去修改配置(基础版需升级到专业版或高阶版)。";
            } else {
                msg = "请到「系统设置-订单相关设置-开单结算设置」去修改配置";
            }
            showBillTypeTipDialog(msg);
        }
    }

    /*提示弹框*/
    private void showBillTypeTipDialog(String msg) {
        // The dialog needs an Activity unwrapped from the context. Its confirm button opens the
        // version detail page in the free version and the settlement settings web page otherwise,
        // both with request code 11, so results come back to that Activity's onActivityResult.
        new JhtDialog(scanForActivity(getContext()))
                .setType(JhtDialog.TYPE.CONFIRM)
                .setContent(msg)
                .setOnSureClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (VersionManager.isFreeVersion()) {
                            Intent intent = new Intent(scanForActivity(getContext()), VersionDetailActivity.class);
                            intent.putExtra("menuName", "配货验货");
                            // isFreeVersion and isGaojie are always opposite values, both derived
                            // from isGaojieMenu("配货验货").
                            intent.putExtra("isFreeVersion", !VersionManager.isGaojieMenu("配货验货"));
                            intent.putExtra("isGaojie", VersionManager.isGaojieMenu("配货验货"));
                            scanForActivity(getContext()).startActivityForResult(intent, 11);
                        } else {
                            Intent intentItem = new Intent(scanForActivity(getContext()), JstWebViewActivity.class);
                            intentItem.putExtra("url", MapiConfig.URL_ROOT + "/jht/h5/userset/settlement.html");
                            intentItem.putExtra("color", "#ffffff");
                            scanForActivity(getContext()).startActivityForResult(intentItem, 11);
                        }
                    }
                })
                .setSureText(VersionManager.isFreeVersion() ? "去升级" : "去设置")
                .show();
    }

    public void setOnItemClickListener(com.tortarel.juhuotong.model.OnCommitListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    public void setRemarkText(String str) {
        if (mRemarkText != null) {
            mRemarkText.setText(str);
        }
    }

    /**
     * Three kinds of result: null when the visible status label is empty; a FAHUO constant for a
     * known label; and "" for any other label, such as a checkout type name. When the status row
     * is hidden, the result is FAHUO_ZJ unless another user confirms, in which case it is "".
     */
    public String getCheckOutTypeString() {
        String value = "";
        if (mChooseStatusTypeBtn.getVisibility() == VISIBLE) {
            String type = mStatusTypeText.getText().toString();
            if (type.equals("")) {
                return null;
            }
            if (type.equals("开单并发货")) {
                value = FAHUO_ZJ;
            } else if (type.equals("开单并审核")) {
                value = FAHUO_KDPH;
            } else if (type.equals("仅开单")) {
                value = FAHUO_ZJPH;
            }
        } else {
            if (!isOtherUserHandle) {
                value = FAHUO_ZJ;
            }
        }
        return value;
    }

    /**
     * Follows ContextWrapper base contexts down until an Activity is found, and returns null when
     * the chain ends without one.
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

}
