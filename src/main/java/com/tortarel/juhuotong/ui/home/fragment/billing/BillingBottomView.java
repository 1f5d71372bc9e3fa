/*
 * Shows the bottom bar of the billing page and turns its taps into events for a single
 * OnCommitListener, which receives a value plus a Chinese tag string naming the event kind. The
 * bar switches between scan mode and search mode, saves that choice per user in JustSP, and checks
 * permissions before it opens the camera or the product-picking dialog. Search mode needs the
 * hot-sale list, which is fetched once at construction, or on demand if it is still null when the
 * user taps. Window dimming, the scan-settings dialog and the animated scan-settings row hang off
 * these same taps.
 */
package com.tortarel.juhuotong.ui.home.fragment.billing;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.DialogInterface;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.tortarel.JustErp.lib.logic.BaseActivity;
import com.tortarel.JustErp.lib.logic.storage.internet.okhttp.NetHelper;
import com.tortarel.JustErp.lib.logic.storage.internet.okhttp.RequestCallBack;
import com.tortarel.JustErp.lib.logic.storage.sharedpreference.JustSP;
import com.tortarel.JustErp.lib.logic.util.DateUtil;
import com.tortarel.JustErp.lib.logic.util.ViewUtil;
import com.tortarel.JustErp.lib.style.view.JhtDialog;
import com.tortarel.JustErp.lib.utils.StringUtil;
import com.tortarel.juhuotong.R;
import com.tortarel.juhuotong.globalconfig.model.GlobalConfig;
import com.tortarel.juhuotong.model.BillType;
import com.tortarel.juhuotong.model.OnCommitListener;
import com.tortarel.juhuotong.model.OrderType;
import com.tortarel.juhuotong.model.sku.ProductModel;
import com.tortarel.juhuotong.ui.BillingDataManager;
import com.tortarel.juhuotong.ui.home.popu.BillingPageDialog;
import com.tortarel.juhuotong.ui.home.popu.ScanSetDialog;
import com.tortarel.juhuotong.util.UpdateOrderUtil;
import com.nineoldandroids.animation.ValueAnimator;

import java.util.ArrayList;
import java.util.List;

public class BillingBottomView extends FrameLayout {
    /**
     * Preference keys shared with the scan-settings dialog: the fixed quantity and the quantity
     * mode are read back from JustSP under these names each time that dialog closes.
     */
    public static String FIXED_QTY_KEY = "fixed_qty_key";
    public static String QTY_TYPE_KEY = "qty_type_key";
    BillingPageDialog billingPageDialog;
    OnCommitListener onItemViewClickListener;
    /**
     * True for scan-to-bill mode and false for search mode; it is persisted as "2" or "1" by
     * setSearchModel.
     */
    public boolean mIsScanMode;
    /**
     * Stays null until a hot-sale request succeeds, and the search button uses that null as its
     * cue to load the list before opening the dialog.
     */
    public List<ProductModel> mHotsSaleGoodsList;
    private View mGotoSearchBtn;
    private TextView mSearchTypeText;
    private ImageView mSearchTypeImg;
    private View mSwitchImgBtn;
    private View mLockImg;
    private RadioButton mSaleBtn;
    private RadioButton mReturnBtn;
    private View mScanSetBtn;
    private View mCancelUpdateOrderBtn;
    private ScanSetDialog scanSetDialog;
    private TextView mQtyTpyeText;
    private View mScanSetLayout;
    private View mCancelUpdateOrderLayout;

    public BillingBottomView(Context context) {
        this(context, null);
    }

    public BillingBottomView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * The layout must be inflated before initView looks up children, and initView runs before
     * initListener so the click targets exist when handlers are attached.
     */
    public BillingBottomView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        LayoutInflater.from(getContext()).inflate(R.layout.item_billingpage_bottom, this);
        initView();
        initListener();
    }

    private void initView() {
        mGotoSearchBtn = findViewById(R.id.btn_goto_search);
        mSwitchImgBtn = findViewById(R.id.iv_switch);
        mLockImg = findViewById(R.id.iv_lock);
        mSaleBtn = (RadioButton) findViewById(R.id.rbtn_sale);
        mReturnBtn = (RadioButton) findViewById(R.id.rbtn_return);
        mSaleBtn.bringToFront();
        mScanSetLayout = findViewById(R.id.layout_scan_set);
        mScanSetBtn = findViewById(R.id.btn_scan_set);
        mSearchTypeText = (TextView) findViewById(R.id.tv_type_search);
        mSearchTypeImg = (ImageView) findViewById(R.id.iv_type_search);
        mQtyTpyeText = (TextView) findViewById(R.id.tv_qty_type);
        mCancelUpdateOrderLayout = findViewById(R.id.layout_cancel_update);
        mCancelUpdateOrderBtn = findViewById(R.id.btn_cancel_update);

        bindQTyTypeData();
        // Restores the last mode saved for this user; any stored value other than "2", including
        // an empty one, starts in search mode.
        mIsScanMode = JustSP.getInstance().getJustSetting(JustSP.getInstance().getUserID() + "choose_goods_model").equalsIgnoreCase("2");
        setSearchModel();
        // Prefetches the hot-sale list silently with isShow false, so no progress UI appears and
        // no dialog opens when it returns.
        getHotSaleGoods(false);
        // Runs after the saved mode is restored so that permissions can override it.
        setPermission();
    }

    /**
     * Refreshes the quantity label and reports the quantity to the listener: a fixed count such as
     * 1, or -1 for user-chosen quantity. At construction the listener is not yet set, so only
     * later calls, such as the one after the scan-settings dialog closes, notify it.
     */
    private void bindQTyTypeData() {
        // -1 is the value reported when quantity is user-chosen rather than fixed.
        String qty = "-1";
        String qtyType = JustSP.getInstance().getJustSetting(QTY_TYPE_KEY);
        // An empty mode counts as fixed quantity; with no stored count the default "1" gives the
        // label "固定数量  x1", and the listener gets 1 through StringUtil.toInt.
        if (StringUtil.isEmpty(qtyType) || qtyType.equals("固定数量")) {
            qty = JustSP.getInstance().getJustSetting(FIXED_QTY_KEY, "1");
            mQtyTpyeText.setText("固定数量  x" + qty);
        } else {
            mQtyTpyeText.setText("自选数量");
        }

        if (null != onItemViewClickListener) {
            onItemViewClickListener.onCommit(StringUtil.toInt(qty), "扫描数量类型");
        }
    }

    private void initListener() {
        mGotoSearchBtn.setOnClickListener(onClickListener);
        mSwitchImgBtn.setOnClickListener(onClickListener);
        mSaleBtn.setOnClickListener(onClickListener);
        mReturnBtn.setOnClickListener(onClickListener);
        mScanSetBtn.setOnClickListener(onClickListener);
        mCancelUpdateOrderBtn.setOnClickListener(onClickListener);
    }

    /**
     * One shared handler tells its sources apart by view identity.
     */
    OnClickListener onClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v == mSwitchImgBtn) {
                mIsScanMode = !mIsScanMode;
                setSearchModel();
            } else if (v == mSaleBtn) {
                // The two radio buttons are unchecked by hand, and the chosen one is brought to
                // the front so it draws on top of its overlapping partner.
                mReturnBtn.setChecked(false);
                mSaleBtn.bringToFront();
                if (null != onItemViewClickListener) {
                    onItemViewClickListener.onCommit(BillType.SALE, "销退类型");
                }
            } else if (v == mReturnBtn) {
                mSaleBtn.setChecked(false);
                mReturnBtn.bringToFront();
                if (null != onItemViewClickListener) {
                    onItemViewClickListener.onCommit(BillType.RETURN, "销退类型");
                }
            } else if (v == mGotoSearchBtn) {
                // A non-empty tip means the order being edited blocks picking more goods, unless
                // the bill is in unique-code mode.
                String updateOrderTip = UpdateOrderUtil.getUpdateOrderQtyTipString();
                if (!StringUtil.isEmpty(updateOrderTip) && !BillingDataManager.getInstance().isUnicodeBilling()) {
                    JhtDialog.showTip(scanForActivity(BillingBottomView.this.getContext()), updateOrderTip);
                    return;
                }
                // Scan mode and search mode each need their own permission key, and the key for
                // the current mode is the one checked.
                if ((!JustSP.getInstance().isShow("@选款-按款搜") && !mIsScanMode)
                        || (!JustSP.getInstance().isShow("@选款-扫描开单") && mIsScanMode)) {
                    JhtDialog.showWarmTip(scanForActivity(BillingBottomView.this.getContext()), "您无权限访问，请联系管理员开通");
                    return;
                }

                // Scan mode only asks the listener to start the camera, with an empty value.
                if (mIsScanMode) {
                    if (null != onItemViewClickListener) {
                        onItemViewClickListener.onCommit("", "启用扫描摄像头");
                    }
                } else {
                    // Search-based picking is refused while the current bill is in unique-code
                    // mode.
                    if (BillingDataManager.getInstance().isUnicodeBilling()) {
                        JhtDialog.showWarmTip(scanForActivity(BillingBottomView.this.getContext()), "不支持唯一码和商品编码同时存在，请先完成当前订单");
                        return;
                    }
                    // If the silent prefetch has not filled the list, it is loaded now with isShow
                    // true, and the dialog opens from the callback.
                    if (null == mHotsSaleGoodsList) {
                        getHotSaleGoods(true);
                    } else {
                        showChooseSkusDialog();
                    }

                }
            } else if (v == mCancelUpdateOrderBtn) {
                // The listener is only told to drop the edits after the user confirms.
                JhtDialog.showConfirm(scanForActivity(BillingBottomView.this.getContext()), "放弃后你的所有修改操作将不会保留", new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (null != onItemViewClickListener) {
                            onItemViewClickListener.onCommit("", "取消修改订单");
                        }
                    }
                });
            } else if (v == mScanSetBtn) {
                showScanSetDialog();
            }
        }
    };

    /**
     * Updates the label, icon, lock badge and scan-settings row for the current mode, then saves
     * the mode under the user ID plus "choose_goods_model".
     */
    public void setSearchModel() {
        mSearchTypeText.setText(mIsScanMode ? "扫描选款" : "搜索选款");
        // The lock badge appears only in scan mode on the free version.
        mLockImg.setVisibility(mIsScanMode && GlobalConfig.getVersion().equals(GlobalConfig.VERSION_FREE) ? VISIBLE : GONE);
        mSearchTypeImg.setImageResource(mIsScanMode ? R.drawable.icon_scan_black2 : R.drawable.icon_search_black);
        showOrHieScanSetLayout(mIsScanMode);
        JustSP.getInstance().addJustSetting(JustSP.getInstance().getUserID() + "choose_goods_model", mIsScanMode ? "2" : "1");
    }

    /**
     * When both modes are permitted the saved mode stays. When only one is permitted the bar is
     * forced into it. When neither is permitted, neither branch runs and the saved mode stays.
     */
    public void setPermission() {
        if (JustSP.getInstance().isShow("@选款-按款搜") && JustSP.getInstance().isShow("@选款-扫描开单"))
            return;
        if (JustSP.getInstance().isShow("@选款-按款搜")) {
            mIsScanMode = false;
            setSearchModel();
        }

        if (JustSP.getInstance().isShow("@选款-扫描开单")) {
            mIsScanMode = true;
            setSearchModel();
        }
    }

    public void showOrHideCancelUpdateOrderLayout(boolean show) {
        mCancelUpdateOrderLayout.setVisibility(show ? VISIBLE : GONE);
    }

    /**
     * The dialog is built once and reused; its dismiss hook re-reads the quantity settings each
     * time it closes.
     */
    private void showScanSetDialog() {
        if (scanSetDialog == null) {
            scanSetDialog = new ScanSetDialog(scanForActivity(getContext()));
            scanSetDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    bindQTyTypeData();
                }
            });
        }
        scanSetDialog.show();
    }

    /**
     * Animates the row height between 0 and 36 dp over 150 ms. For example, if 36 dp converts to
     * 72 px, the midpoint value 0.5 sets a height of 36 px. Because it runs on every mode change,
     * including those during construction, the row also animates at startup.
     */
    private void showOrHieScanSetLayout(boolean show) {
        float startHeightPer = show ? 0 : 1;
        float endHeightPer = show ? 1 : 0;
        int sanSetLayoutHeight = ViewUtil.dp2px(scanForActivity(getContext()), 36);
        ValueAnimator heightvAnimator = ValueAnimator.ofFloat(startHeightPer, endHeightPer);
        heightvAnimator.setDuration(150);
        heightvAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                // The cast requires the row's parent to be a LinearLayout.
                LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) mScanSetLayout.getLayoutParams();
                layoutParams.height = (int) (sanSetLayoutHeight * (float) animation.getAnimatedValue());
                mScanSetLayout.setLayoutParams(layoutParams);
            }
        });
        heightvAnimator.start();
    }

    /**
     * Opens a new picking dialog on each call and dims the host window to 0.8 while it is shown;
     * the dismiss hook restores the window to 1.
     */
    private void showChooseSkusDialog() {
        String updateOrderTip = UpdateOrderUtil.getUpdateOrderQtyTipString();
        if (!StringUtil.isEmpty(updateOrderTip)) {
            JhtDialog.showTip(scanForActivity(getContext()), updateOrderTip);
            return;
        }
        billingPageDialog = new BillingPageDialog(scanForActivity(getContext()));
        billingPageDialog.show();
        // Hot-sale suggestions are handed over only for sale orders.
        if (BillingDataManager.getInstance().orderType == OrderType.SALE_ORDER)
            billingPageDialog.setHotsSaleGoodsList(mHotsSaleGoodsList);
        billingPageDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                setWindowAlpha(1);
            }
        });
        setWindowAlpha(0.8f);
    }

    /**
     * 设置页面透明度
     */
    public void setWindowAlpha(float alphas) {
        // Changes the alpha of the whole host activity window, found by unwrapping the view's
        // context.
        WindowManager.LayoutParams lp = scanForActivity(getContext()).getWindow().getAttributes();
        lp.alpha = alphas;
        scanForActivity(getContext()).getWindow().setAttributes(lp);
    }

    /**
     * Passes scanned or typed text into the picking dialog only while it is showing; otherwise the
     * text is ignored.
     */
    public void searchGoods(String text) {
        if (null != billingPageDialog && billingPageDialog.isShowing()) {
            billingPageDialog.clearSearchText();
            billingPageDialog.onGoodsItemClick(text);
        }
    }

    /**
     * 获取前七天销量商品
     */
    private void getHotSaleGoodsOld(final boolean isShow) {
        // When isShow is true, the progress indicator is dismissed in the callback.
        if (isShow) {
            ((BaseActivity) scanForActivity(getContext())).showProgress();
        }
        List<Object> list = new ArrayList<>();
        JSONObject param = new JSONObject();
        param.put("begin_date", DateUtil.getNextDay(DateUtil.YMD, -7));
        param.put("end_date", DateUtil.getNextDay(DateUtil.YMD, -1));
        param.put("time_type", "send_date");

        JSONObject orderBys = new JSONObject();
        orderBys.put("field_name", "sale_qty");
        orderBys.put("sort_type", "desc");

        param.put("orderBys", orderBys);
        list.add(param.toJSONString());
        // This report returns the product list directly as the response body, with no paging and
        // no "data" wrapper.
        NetHelper.getInstance().post("/jht/webapi/report.aspx#isAllowReturnValue=true", "GoodSaleReport", list, new RequestCallBack<List<ProductModel>>() {
            @Override
            public void onSuccess(List<ProductModel> productModels, String msg) {
                mHotsSaleGoodsList = productModels;
                if (isShow) {
                    ((BaseActivity) scanForActivity(getContext())).dismissProgress();
                    showChooseSkusDialog();
                }
            }

            @Override
            public void onFailure(int error, String msg) {
                // On failure the dialog still opens, using whatever list is held, which may be
                // null.
                if (isShow) {
                    showChooseSkusDialog();
                    ((BaseActivity) scanForActivity(getContext())).dismissProgress();
                }
            }
        });

    }

    /**
     * Asks the paged report for page 1 of 20 products, ranked by sale_qty descending, over send
     * dates from day offset -7 to -1. On failure it falls back to getHotSaleGoodsOld with the same
     * isShow flag.
     */
    private void getHotSaleGoods(final boolean isShow) {
        if (isShow) {
            ((BaseActivity) scanForActivity(getContext())).showProgress();
        }
        List<Object> list = new ArrayList<>();
        JSONObject param = new JSONObject();
        param.put("begin_date", DateUtil.getNextDay(DateUtil.YMD, -7));
        param.put("end_date", DateUtil.getNextDay(DateUtil.YMD, -1));
        param.put("time_type", "send_date");
        // page_index counts from 1 here.
        param.put("page_index", 1);
        param.put("page_size", 20);

        JSONObject orderBys = new JSONObject();
        orderBys.put("field_name", "sale_qty");
        orderBys.put("sort_type", "desc");

        param.put("orderBys", orderBys);
        list.add(param.toJSONString());
        // The request list carries the query as a single JSON string.
        NetHelper.getInstance().post("/jht/webapi/report.aspx#isAllowReturnValue=true", "GetGoodSaleReportPage", list, new RequestCallBack<JSONObject>() {
            @Override
            public void onSuccess(JSONObject obj, String msg) {
                // The list is replaced only when the response has a "data" array, which is parsed
                // into ProductModel objects.
                if (obj.containsKey("data")) {
                    mHotsSaleGoodsList = JSONObject.parseArray(obj.getString("data"), ProductModel.class);
                    if (isShow) {
                        ((BaseActivity) scanForActivity(getContext())).dismissProgress();
                        showChooseSkusDialog();
                    }
                }
            }

            @Override
            public void onFailure(int statusCode, String msg) {
                getHotSaleGoodsOld(isShow);
            }
        });
    }


    /**
     * Walks ContextWrapper base contexts recursively until it reaches an Activity, and returns
     * null if the chain ends without one.
     */
    private static Activity scanForActivity(Context cont) {
        if (cont == null)
            return null;
        else if (cont instanceof Activity)
            return (Activity) cont;
        else if (cont instanceof ContextWrapper)
            return scanForActivity(((ContextWrapper) cont).getBaseContext());

        return null;
    }


    /**
     * Only one listener is held; setting a new one replaces the old, and every event waits until
     * one is set.
     */
    public void setOnItemViewClickListener(OnCommitListener onItemViewClickListener) {
        this.onItemViewClickListener = onItemViewClickListener;
    }
}
