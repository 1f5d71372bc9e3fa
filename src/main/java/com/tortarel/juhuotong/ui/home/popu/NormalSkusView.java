/*
 * A quantity picker for the SKUs of one product, grouped by color, shown inside a popup: a color
 * strip (ColorCheckManager), a row list (NormalSkuAdapter) and an "all quantity" edit with plus
 * and minus buttons. setList loads the color models and setShowTypeEnum picks between the rows of
 * one color or all colors. Every plus, minus or typed change writes checked_qty straight into the
 * shared SkuCheckModel objects, then refreshes the row views, the color badges and the
 * onQtyChangedListener. Sign and stock rules come from BillingDataManager's order type and
 * direction, or from each sku's billType when mIsFromBillingPage is set. bindKeyboardView must be
 * called before the quantity edit can take focus, because the focus listener uses the bound
 * keyboard.
 */
package com.tortarel.juhuotong.ui.home.popu;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.graphics.Color;
import android.text.Editable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.tortarel.JustErp.lib.logic.BaseActivity;
import com.tortarel.JustErp.lib.style.view.FlowLayout.FlowLayout;
import com.tortarel.JustErp.lib.style.view.LongTouchListener;
import com.tortarel.JustErp.lib.style.view.numkeyboard.KeyBordView;
import com.tortarel.JustErp.lib.utils.FloatTextWatcher;
import com.tortarel.JustErp.lib.utils.StringUtil;
import com.tortarel.JustErp.lib.utils.com.ToastUtil;
import com.tortarel.juhuotong.R;
import com.tortarel.juhuotong.model.BillType;
import com.tortarel.juhuotong.model.InOutEnum;
import com.tortarel.juhuotong.model.OnCommitListener;
import com.tortarel.juhuotong.model.OrderType;
import com.tortarel.juhuotong.model.sku.ColorSkusModel;
import com.tortarel.juhuotong.model.sku.SkuCheckModel;
import com.tortarel.juhuotong.ui.BillingDataManager;
import com.tortarel.juhuotong.ui.MinSaleStockHelper;
import com.tortarel.juhuotong.ui.home.adapter.NormalSkuAdapter;
import com.tortarel.juhuotong.ui.home.model.SkuCheckChangeMessage;
import com.tortarel.juhuotong.ui.home.model.SkusShowTypeEnum;
import com.tortarel.juhuotong.ui.order.model.bean.OrderDetailModel;
import com.tortarel.juhuotong.util.UMengEvent;
import com.tortarel.juhuotong.util.UpdateOrderUtil;
import com.tortarel.juhuotong.warehouse.WarehouseUtils;
import com.tortarel.juhuotong.warehouse.model.WareHouseEntity;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class NormalSkusView extends FrameLayout {

    private TextView mStockTipText;
    private TextView mPriceTipText;
    private TextView mSelectedTipText;
    private EditText mAllQtyEdit;
    private View mAllAddBtn;
    private View mAllDelBtn;
    private RecyclerView mRecyclerView;
    private SkusShowTypeEnum mShowTypeEnum = SkusShowTypeEnum.SKUS_COLOR;
    private NormalSkuAdapter mAdapter;
    /**
     * One model per color, in the order the color strip shows them. The adapter rows hold
     * references to these same SkuCheckModel objects, so a change made through either side is seen
     * by both.
     */
    List<ColorSkusModel> mAllData;
    /**
     * Drives the color strip and its per-color badges. Its check callback is the only place,
     * besides setmColorPosition, that swaps the adapter rows to another color.
     */
    private ColorCheckManager colorCheckManager;
    /**
     * Color names passed to ColorCheckManager; index i matches mAllData index i.
     */
    private String[] colors = null;
    private int mColorPosition = 0;//选择颜色的position
    private OnCommitListener onQtyChangedListener;
    /**
     * When true, the all-quantity edit and the per-size plus and minus apply to every color at
     * once instead of only the selected color.
     */
    public boolean mIsAllSkuChooseStatus;
    public ColorCheckManager.OnCheckChangedListener onColorCheckChangeListener;
    /**
     * Custom number keyboard that is bound to the all-quantity edit each time that edit gains
     * focus.
     */
    private KeyBordView mKeyboardView;
    private boolean mHasLongLengthColor = false;
    private View mSpecTipText;

    /**
     * Set only by setmColorPosition. It switches the sign checks from the order-level purchase
     * direction to each sku's own billType, and it is passed to MinSaleStockHelper for stock
     * limits.
     */
    private boolean mIsFromBillingPage;

    public NormalSkusView(Context context) {
        this(context, null);
    }

    public NormalSkusView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public NormalSkusView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
        initListener();
    }

    private void initView() {
        // The callback below fires when the user picks a color. It shows that color's rows and
        // puts the color's remembered color_checked_qty into the all-quantity edit. If the edit
        // has focus, that setText also runs the text watcher, which writes the quantity to the
        // color's skus.
        LayoutInflater.from(getContext()).inflate(R.layout.layout_normal_skus, this);
        colorCheckManager = new ColorCheckManager(getContext(), (FlowLayout) findViewById(R.id.layout_colors), new ColorCheckManager.OnCheckChangedListener() {
            @Override
            public void onCheckChanged(int position) {
                mColorPosition = position;
                if (mAllData != null && position > -1 && position < mAllData.size()) {
                    ArrayList<SkuCheckModel> filterNoSkuIdSkus = getFilterNoSkuIdSkus(mAllData.get(position).skus);
                    mAdapter.setNewData(filterNoSkuIdSkus);
                    mAllQtyEdit.setText("" + mAllData.get(position).color_checked_qty);
                    if (mAllQtyEdit.hasFocus()) {
                        mAllQtyEdit.setSelection(mAllQtyEdit.getText().toString().length());
                    }
                    if (onColorCheckChangeListener != null) {
                        onColorCheckChangeListener.onCheckChanged(position);
                    }
                }
            }
        });
        mStockTipText = findViewById(R.id.tv_stock_tip);
        mPriceTipText = findViewById(R.id.tv_price_tip);
        mSelectedTipText = findViewById(R.id.tv_selected_tip);
        mAllQtyEdit = findViewById(R.id.ed_qty_all);
        // The edit starts unfocusable, so a setText made by code never counts as user input. The
        // text watcher only acts while the edit is focused, and it only gains focus through a
        // touch or the whole-hand path in bindKeyboardView.
        mAllQtyEdit.setFocusableInTouchMode(false);
        mAllQtyEdit.setFocusable(false);
        mAllAddBtn = findViewById(R.id.btn_add_all);
        mAllDelBtn = findViewById(R.id.btn_minus_all);
        mRecyclerView = findViewById(R.id.rv_skus_normal);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        mAdapter = new NormalSkuAdapter();
        mAdapter.bindToRecyclerView(mRecyclerView);

        // The stock hint is hidden for purchase orders and the price hint for requisitions.
        mStockTipText.setVisibility(BillingDataManager.getInstance().orderType == OrderType.PURCHASE_ORDER ? GONE : VISIBLE);
        mPriceTipText.setVisibility(BillingDataManager.getInstance().orderType == OrderType.REQUISITION ? GONE : VISIBLE);

        // All three all-quantity controls are hidden together when unicode billing is on or when
        // UpdateOrderUtil returns a non-empty tip.
        mAllAddBtn.setVisibility(isUnicodeBilling() || !StringUtil.isEmpty(UpdateOrderUtil.getUpdateOrderQtyTipString()) ? GONE : VISIBLE);
        mAllDelBtn.setVisibility(isUnicodeBilling() || !StringUtil.isEmpty(UpdateOrderUtil.getUpdateOrderQtyTipString()) ? GONE : VISIBLE);
        mAllQtyEdit.setVisibility(isUnicodeBilling() || !StringUtil.isEmpty(UpdateOrderUtil.getUpdateOrderQtyTipString()) ? GONE : VISIBLE);

        mSpecTipText = findViewById(R.id.tv_spec_tip);
    }

    public void setOnColorCheckChangeListener(ColorCheckManager.OnCheckChangedListener onColorCheckChangeListener) {
        this.onColorCheckChangeListener = onColorCheckChangeListener;
    }

    /**
     * Returns a new list holding only the skus that have a non-empty sku_id, so rows without an id
     * are never shown. A null or empty input gives an empty list. doColorSkuCheckedQtyChange
     * applies the same filter, so bulk changes only touch skus that can be shown.
     */
    private ArrayList<SkuCheckModel> getFilterNoSkuIdSkus(ArrayList<SkuCheckModel> skus) {
        ArrayList<SkuCheckModel> currentSkus = new ArrayList<>();
        if (skus != null && skus.size() > 0) {
            for (SkuCheckModel skuCheckModel :
                    skus) {
                if (!StringUtil.isEmpty(skuCheckModel.sku_id)) {
                    currentSkus.add(skuCheckModel);
                }
            }
        }
        return currentSkus;
    }

    public EditText getAllQtyEdit() {
        return mAllQtyEdit;
    }

    /**
     * Passes the keyboard on to the adapter for the row edits. In whole-hand billing it also
     * focuses the all-quantity edit after a 200 ms delay. The first sku's nonzero checked_qty is
     * copied into the edit before it gains focus, so the text watcher does not see that text as
     * user input.
     */
    public void bindKeyboardView(KeyBordView keyboardView) {
        this.mKeyboardView = keyboardView;
        if (mAdapter != null) {
            mAdapter.bindKeyboardView(keyboardView);
        }
        if (BillingDataManager.getInstance().isWholeHandBilling) {
            if (mAllQtyEdit != null) {
                mAllQtyEdit.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (mAllData != null && mAllData.size() > mColorPosition) {
                            ColorSkusModel colorSkusModel = mAllData.get(mColorPosition);
                            if (colorSkusModel.skus != null && colorSkusModel.skus.size() > 0 && colorSkusModel.skus.get(0).checked_qty != 0) {
                                mAllQtyEdit.setText("" + colorSkusModel.skus.get(0).checked_qty);
                            }
                        }

                        mAllQtyEdit.setFocusableInTouchMode(true);
                        mAllQtyEdit.setFocusable(true);
                        mAllQtyEdit.setSelection(mAllQtyEdit.getText().toString().length());
                        mAllQtyEdit.requestFocus();
                    }
                }, 200);
            }
        }
    }


    /**
     * Puts the view in billing-page mode: the selected tip is hidden, the adapter is told, and the
     * given color is checked. A null mAllData stops after the mode switch, and an out-of-range
     * position leaves the rows unchanged.
     */
    public void setmColorPosition(int mColorPosition) {
        this.mColorPosition = mColorPosition;
        mIsFromBillingPage = true;
        mSelectedTipText.setVisibility(GONE);
        mAdapter.setmIsFromBillingPage(true);
        colorCheckManager.check(mColorPosition);
        if (mAllData == null) {
            return;
        }
        if (mColorPosition > -1 && mColorPosition < mAllData.size()) {
            ArrayList<SkuCheckModel> filterNoSkuIdSkus = getFilterNoSkuIdSkus(mAllData.get(mColorPosition).skus);
            mAdapter.setNewData(filterNoSkuIdSkus);
        }
    }

    public int getmColorPosition() {
        return mColorPosition;
    }

    /**
     * data:需要全部颜色的数据
     */
    public void setList(List<ColorSkusModel> data) {
        // data must not be null, because data.size() is read at once. The color array is rebuilt
        // from it and the current show type is applied again, which reloads the rows and the
        // badges.
        this.mAllData = data;
        colors = new String[data.size()];
        for (int i = 0; i < data.size(); i++) {
            colors[i] = data.get(i).color;
        }
        colorCheckManager.initData(colors);
        setShowTypeEnum(mShowTypeEnum);

    }

    /**
     * showTypeEnum 展示数据类型
     */
    public void setShowTypeEnum(SkusShowTypeEnum showTypeEnum) {
        // This block reads the show type from before the call, because mShowTypeEnum is assigned
        // only further down. In all mode the edit is refreshed only when every color has the same
        // color_checked_qty. For example, 3,3,3 shows 3, while 3,0,3 leaves the edit text as it
        // was.
        if (mAllQtyEdit != null && mAllData != null && mColorPosition < mAllData.size()) {//重新设置全选数量
            if (mIsAllSkuChooseStatus || mShowTypeEnum == SkusShowTypeEnum.SKUS_ALL) {
                int qty = mAllData.get(0).color_checked_qty;
                int count = 0;
                for (ColorSkusModel colorSkusModel : mAllData) {
                    if (colorSkusModel.color_checked_qty == qty) {
                        count++;
                    }
                }
                if (count == mAllData.size()) {
                    mAllQtyEdit.setText("" + mAllData.get(mColorPosition).color_checked_qty);
                }
            } else {
                mAllQtyEdit.setText("" + mAllData.get(mColorPosition).color_checked_qty);
            }
        }

        this.mShowTypeEnum = showTypeEnum;
        // The color strip is visible only in single-color mode.
        colorCheckManager.setVisible(showTypeEnum == SkusShowTypeEnum.SKUS_COLOR);
        mAdapter.setShowTypeEnum(showTypeEnum);
        if (mAllData == null) {
            return;
        }
        ArrayList<SkuCheckModel> data = new ArrayList<>();

        // Single-color mode loads the skus of the first color, not of mColorPosition; all mode
        // joins the skus of every color in order.
        if (showTypeEnum == SkusShowTypeEnum.SKUS_COLOR) {
            data.addAll(mAllData.get(0).skus);
        } else {
            for (ColorSkusModel colorSkusModel : mAllData) {
                data.addAll(colorSkusModel.skus);
            }
        }
        ArrayList<SkuCheckModel> filterNoSkuIdSkus = getFilterNoSkuIdSkus(data);
        this.mAdapter.setNewData(filterNoSkuIdSkus);

        // Badges belong to the color strip, so they are only recomputed while that strip is shown.
        if (mShowTypeEnum == SkusShowTypeEnum.SKUS_COLOR) {//全部展示的不管
            notifyAllColorBadge();
        }
    }

    private void initListener() {
        mAdapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                doDelOrAddQty(view, position);
            }
        });
        // Long press on a row button repeats the same step as a click. It relies on the adapter
        // storing the row position as the button's Integer tag.
        mAdapter.setLongTouchListener(new LongTouchListener() {
            @Override
            public boolean onSelfGrowth(View view) {
                int position = (int) view.getTag();
                return doDelOrAddQty(view, position);
            }
        });
        // Called when a row edit commits a typed quantity. In color mode, recomputing the current
        // color's badge also fires onQtyChangedListener; in all mode only the listener is fired.
        mAdapter.setOnCommitListener(new OnCommitListener() {
            @Override
            public void onCommit(Object object, String text) {
                if (mShowTypeEnum == SkusShowTypeEnum.SKUS_COLOR) {
                    notifyPositionColorBadge(mColorPosition);
                } else {
                    notifyQtyChanged();
                }
            }
        });
        mAllQtyEdit.setOnFocusChangeListener(new OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                if (hasFocus) {
                    mKeyboardView.setPointText("-");
                    mKeyboardView.bindEdit(mAllQtyEdit);
                } else {
                    mAllQtyEdit.setFocusableInTouchMode(false);
                    mAllQtyEdit.setFocusable(false);
                }
            }
        });
        mAllQtyEdit.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                mAllQtyEdit.setFocusableInTouchMode(true);
                mAllQtyEdit.setFocusable(true);
                mAllQtyEdit.requestFocus();
                return false;
            }
        });
        // Input is filtered through FloatTextWatcher(8, 4) before this override acts, and only
        // while the edit has focus.
        mAllQtyEdit.addTextChangedListener(new FloatTextWatcher(8, 4) {
            @Override
            public void afterTextChanged(Editable s) {
                super.afterTextChanged(s);
                if (mAllQtyEdit.isFocused()) {
                    BillingDataManager instance = BillingDataManager.getInstance();
                    // Out-direction purchase orders outside the billing page, and return lines on
                    // the billing page, need negative quantities.
                    boolean isOutPurchase = !mIsFromBillingPage && instance.orderType == OrderType.PURCHASE_ORDER
                            && instance.hasOrder() && instance.inOutEnum == InOutEnum.OUT;
                    boolean isReturnBilling = mIsFromBillingPage && mAllData.get(mColorPosition).skus.get(0).billType == BillType.RETURN;
                    // A positive entry in these modes is rewritten with a leading minus. That
                    // setText runs this watcher again with the negative text, and the nested call
                    // applies it. For example, typing 5 becomes "-5" and -5 is applied. The
                    // selection is moved to the end 100 ms later.
                    if ((isOutPurchase || isReturnBilling) && StringUtil.toInt(mAllQtyEdit.getText().toString()) > 0) {
                        mAllQtyEdit.setText("-" + mAllQtyEdit.getText().toString());
                        mAllQtyEdit.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                mAllQtyEdit.setSelection(mAllQtyEdit.getText().toString().length());
                            }
                        }, 100);
                    } else {
                        // Whole-set and all-colors modes spread the value over every color;
                        // otherwise only the selected color changes, with a refresh.
                        if (mIsAllSkuChooseStatus || mShowTypeEnum == SkusShowTypeEnum.SKUS_ALL) {
                            doAllSkuCheckedQtyChange(StringUtil.toInt(mAllQtyEdit.getText().toString()));
                        } else {
                            doColorSkuCheckedQtyChange(mColorPosition, StringUtil.toInt(mAllQtyEdit.getText().toString()), true);
                        }
                    }
                    // Runs after either branch and reads the edit's current text. After a minus
                    // was prefixed, that text is the negative value.
                    setColorCheckedQty(mAllQtyEdit.getText().toString());
                }
            }
        });
        mAllAddBtn.setOnClickListener(onAllQtyClickListener);
        mAllDelBtn.setOnClickListener(onAllQtyClickListener);

        mAllAddBtn.setOnTouchListener(longTouchListener);
        mAllDelBtn.setOnTouchListener(longTouchListener);
    }

    /**
     * Stores the all-quantity value as color_checked_qty on every color in all mode, or on the
     * selected color in color mode. The color-check callback later shows this value again.
     * Non-numeric text is stored as whatever StringUtil.toInt returns for it.
     */
    private void setColorCheckedQty(String s) {
        if (mAllQtyEdit == null) {
            return;
        }
        if (mIsAllSkuChooseStatus || mShowTypeEnum == SkusShowTypeEnum.SKUS_ALL) {
            for (ColorSkusModel model :
                    mAllData) {
                model.color_checked_qty = StringUtil.toInt(s);
            }
        } else {
            if (mShowTypeEnum == SkusShowTypeEnum.SKUS_COLOR) {
                if (mColorPosition < mAllData.size()) {
                    mAllData.get(mColorPosition).color_checked_qty = StringUtil.toInt(s);
                }
            }
        }
    }

    /**
     * Rebinds every row, for callers that changed the shared sku objects from outside.
     */
    public void notifyData() {
        if (mAdapter != null) {
            mAdapter.notifyDataSetChanged();
        }
    }

    /**
     * 全部sku累加或者减数量
     */
    private void doAllSkuCheckedQtyChange(int qty) {
        // Each color is changed without its own refresh; the adapter and all badges are refreshed
        // once at the end.
        if (mAllData != null) {
            for (int i = 0; i < mAllData.size(); i++) {
                doColorSkuCheckedQtyChange(i, qty, false);
            }
            mAdapter.notifyDataSetChanged();
            notifyAllColorBadge();
        }
    }

    /**
     * position 颜色的position
     * qty 改变的颜色数量
     */
    private void doColorSkuCheckedQtyChange(int position, int qty, boolean refresh) {
        // Sets each sku's checked_qty to qty when MinSaleStockHelper allows it. Otherwise the sku
        // is capped at its available quantity. For example, with qty 10 and 6 available it gets 6.
        // An sku with no positive availability keeps its old value.
        if (mAllData == null || !(position > -1 && position < mAllData.size())) return;
        for (SkuCheckModel skuCheckModel : mAllData.get(position).skus) {
            if (!StringUtil.isEmpty(skuCheckModel.sku_id)) {
                if (isCheckQtyAvailAble(skuCheckModel, qty)) {
                    skuCheckModel.checked_qty = qty;
                } else {
                    int availAbleQty = MinSaleStockHelper.getAvailAbleQty(skuCheckModel, mIsFromBillingPage);
                    if (availAbleQty > 0) {
                        // Availability above qty means the limit came from the stock rule rather
                        // than the amount, so qty is still written in full.
                        if (availAbleQty > qty) {
                            skuCheckModel.checked_qty = qty;
                        } else {
                            skuCheckModel.checked_qty = availAbleQty;
                        }
                    }
                }
            }
        }
        if (refresh) {
            mAdapter.notifyDataSetChanged();
            notifyPositionColorBadge(position);
        }

        // The edit is only synced when it is not focused, so typing is not overwritten and the
        // text watcher, which checks focus, is not run again.
        if (!mAllQtyEdit.isFocused()) {
            mAllQtyEdit.setText("" + qty);
        }
    }

    View.OnClickListener onAllQtyClickListener = new OnClickListener() {
        @Override
        public void onClick(View view) {
            doMuchDelOrAddQty(view);
        }
    };
    LongTouchListener longTouchListener = new LongTouchListener() {

        @Override
        public boolean onSelfGrowth(View view) {
            return doMuchDelOrAddQty(view);
        }
    };

    /**
     * Steps the all-quantity value by one, then applies it like a typed value. Focus is cleared
     * first, so the setText at the end does not reach the text watcher's focused branch.
     */
    private boolean doMuchDelOrAddQty(View view) {
        View focus = this.findFocus();
        if (null != focus) {
            focus.clearFocus();
        }
        BillingDataManager instance = BillingDataManager.getInstance();
        // Words used in the toasts, chosen by whether the order is a sale order or not.
        String positiveStr = instance.orderType == OrderType.SALE_ORDER ? "销售" : "进仓";
        String negativeStr = instance.orderType == OrderType.SALE_ORDER ? "退货" : "退仓";

        int qty = 0;
        qty = StringUtil.toInt(mAllQtyEdit.getText().toString());
        if (view == mAllAddBtn) {
            boolean isOutPurchase = !mIsFromBillingPage && instance.orderType == OrderType.PURCHASE_ORDER
                    && instance.hasOrder() && instance.inOutEnum == InOutEnum.OUT;
            boolean isReturnBilling = mIsFromBillingPage && mAllData.get(mColorPosition).skus.get(0).billType == BillType.RETURN;
            // In negative-only modes, adding from 0 is refused with a toast and false, which also
            // ends a long-press repeat. From -2 the step gives -1.
            if ((isOutPurchase || isReturnBilling) && qty == 0) {
                ((BaseActivity) scanForActivity(getContext())).showToast(negativeStr + "数量不能为正数");
                return false;
            }
            qty++;
            ((BaseActivity) scanForActivity(getContext())).playAdd();
        } else {
            boolean isInPurchase = !mIsFromBillingPage && instance.orderType == OrderType.PURCHASE_ORDER
                    && instance.hasOrder() && instance.inOutEnum == InOutEnum.IN;
            boolean isSaleBilling = mIsFromBillingPage && mAllData.get(mColorPosition).skus.get(0).billType == BillType.SALE;
            // In positive-only modes, subtracting from 0 is refused.
            if ((isInPurchase || isSaleBilling) && qty == 0) {
                ((BaseActivity) scanForActivity(getContext())).showToast(positiveStr + "数量不能为负数");
                return false;
            }
            qty--;
            ((BaseActivity) scanForActivity(getContext())).playMul();
        }
        // The new value is written to the skus, stored as color_checked_qty, and shown in the
        // edit, in that order.
        if (mIsAllSkuChooseStatus || mShowTypeEnum == SkusShowTypeEnum.SKUS_ALL) {
            doAllSkuCheckedQtyChange(qty);
        } else {
            doColorSkuCheckedQtyChange(mColorPosition, qty, true);
        }
        setColorCheckedQty(qty + "");
        mAllQtyEdit.setText("" + qty);
        return true;
    }

    /**
     * Adds one to the tapped row. In whole-set mode, every sku of the same size in every color is
     * set to the tapped row's quantity plus one. All matching skus are checked before any are
     * changed, so one failure leaves every color untouched.
     */
    private boolean addSku(String negativeStr, SkuCheckModel skuCheckModel) {
        BillingDataManager instance = BillingDataManager.getInstance();
        boolean isOutPurchase = !mIsFromBillingPage && instance.orderType == OrderType.PURCHASE_ORDER
                && instance.hasOrder() && instance.inOutEnum == InOutEnum.OUT;
        boolean isReturnBilling = mIsFromBillingPage && skuCheckModel.billType == BillType.RETURN;
        // 全选
        if (mIsAllSkuChooseStatus) {
            List<SkuCheckModel> selectedSku = new ArrayList<>();
            int qty = skuCheckModel.checked_qty + 1;
            // 根据颜色找，再根据尺码找
            for (ColorSkusModel colorSkusModel : this.mAllData) {
                for (SkuCheckModel skuCheckModel1 : colorSkusModel.skus) {
                    // BillingDataManager sets the color and size on each sku before its size is
                    // compared.
                    instance.setSkuColorAndSize(skuCheckModel1);
                    if (skuCheckModel1.size.equals(skuCheckModel.size)) {
                        // 退仓退货单或者当前加的是退货，sku的qty 为0时不能加。
                        if ((isOutPurchase || isReturnBilling) && skuCheckModel1.checked_qty == 0) {
                            ((BaseActivity) scanForActivity(getContext())).showToast(skuCheckModel1.properties_value + " " + negativeStr + "数量不能为正数");
                            return false;
                        }
                        // 非退仓退货单或者当前加的不是退货，需要判断库存，库存大于最小下单库存
                        if (!isOutPurchase && !isReturnBilling) {
                            if (!isCheckQtyAvailAble(skuCheckModel1, skuCheckModel1.checked_qty + 1)) {
                                ((BaseActivity) scanForActivity(getContext())).showToast(skuCheckModel1.properties_value + " " + "库存低于最小下单库存，无法加货");
                                return false;
                            }
                        }

                        selectedSku.add(skuCheckModel1);
                    }
                }
            }

            // Every match gets the same value, taken from the tapped row. For example, if the
            // tapped M shows 2 and another color's M shows 5, both become 3.
            for (SkuCheckModel model : selectedSku) {
                model.checked_qty = qty;
            }
        } else {
            // 退仓退货单或者当前加的是退货，sku的qty 为0时不能加。
            if ((isOutPurchase || isReturnBilling) && skuCheckModel.checked_qty == 0) {
                ((BaseActivity) scanForActivity(getContext())).showToast(negativeStr + "数量不能为正数");
                return false;
            }
            // 非退仓退货单或者当前加的不是退货，需要判断库存，库存大于最小下单库存
            if (!isOutPurchase && !isReturnBilling) {
                if (!isCheckQtyAvailAble(skuCheckModel, skuCheckModel.checked_qty + 1)) {
                    ((BaseActivity) scanForActivity(getContext())).showToast("库存低于最小下单库存，无法加货");
                    return false;
                }
            }
            skuCheckModel.checked_qty++;
        }
        return true;
    }

    /**
     * Mirror of addSku for minus, without the stock check. Whole-set mode sets every same-size sku
     * to the tapped row's quantity minus one. The minus sound is played here, while the plus sound
     * is played by the caller.
     */
    public boolean delSku(String positiveStr, SkuCheckModel skuCheckModel) {
        BillingDataManager instance = BillingDataManager.getInstance();
        boolean isInPurchase = !mIsFromBillingPage && instance.orderType == OrderType.PURCHASE_ORDER
                && instance.hasOrder() && instance.inOutEnum == InOutEnum.IN;
        boolean isSaleBilling = mIsFromBillingPage && skuCheckModel.billType == BillType.SALE;

        // 全选
        if (mIsAllSkuChooseStatus) {
            List<SkuCheckModel> selectedSku = new ArrayList<>();
            int qty = skuCheckModel.checked_qty - 1;
            // 根据颜色找，再根据尺码找
            for (ColorSkusModel colorSkusModel : this.mAllData) {
                for (SkuCheckModel skuCheckModel1 : colorSkusModel.skus) {
                    if (skuCheckModel1.size.equals(skuCheckModel.size)) {
                        // 进仓进货单或者当前减的是销售，sku的qty 为0时不能减。
                        if ((isInPurchase || isSaleBilling) && skuCheckModel1.checked_qty == 0) {
                            ((BaseActivity) scanForActivity(getContext())).showToast(positiveStr + "数量不能为负数");
                            return false;
                        }
                        selectedSku.add(skuCheckModel1);
                    }
                }
            }

            for (SkuCheckModel model : selectedSku) {
                model.checked_qty = qty;
            }
        } else {

            // 进仓进货单或者当前减的是销售，sku的qty 为0时不能减。
            if ((isInPurchase || isSaleBilling) && skuCheckModel.checked_qty == 0) {
                ((BaseActivity) scanForActivity(getContext())).showToast(positiveStr + "数量不能为负数");
                return false;
            }
            skuCheckModel.checked_qty--;
        }
        ((BaseActivity) scanForActivity(getContext())).playMul();
        return true;
    }

    private boolean doDelOrAddQty(View view, int position) {
        List<SkuCheckModel> data = mAdapter.getData();
        // Positions outside the current adapter data are ignored, for example a stale tag from a
        // long press after the rows were replaced.
        if (data == null || position < 0 || position >= data.size()) {
            return false;
        }
        SkuCheckModel skuCheckModel = data.get(position);

        BillingDataManager instance = BillingDataManager.getInstance();
        int viewId = view.getId();

        String positiveStr = instance.orderType == OrderType.SALE_ORDER ? "销售" : "进仓";
        String negativeStr = instance.orderType == OrderType.SALE_ORDER ? "退货" : "退仓";

        if (viewId == R.id.btn_add) {// 加号
            if (!addSku(negativeStr, skuCheckModel)) {
                return false;
            }
            ((BaseActivity) scanForActivity(getContext())).playAdd();
        } else if (viewId == R.id.btn_minus) {
            if (!delSku(positiveStr, skuCheckModel)) {
                return false;
            }

        }

        View focus = mRecyclerView.findFocus();
        if (null != focus) {
            focus.clearFocus();
        }

        // Updates the visible row directly when it is bound. The add button is dimmed to 0.3 when
        // the sku has reached its maximum quantity. The quantity turns red when it is positive and
        // above stock, for example stock "5" with 7 checked. An unbound row is rebound instead.
        TextView ed_checked_qty = (TextView) mAdapter.getViewByPosition(position, R.id.ed_checked_qty);
        View btn_add = mAdapter.getViewByPosition(position, R.id.btn_add);
        if (ed_checked_qty != null && btn_add != null) {
            ed_checked_qty.setText("" + skuCheckModel.checked_qty);
            btn_add.setAlpha(MinSaleStockHelper.isTheMaxCheckQty(skuCheckModel, mIsFromBillingPage) ? 0.3f : 1);
            ed_checked_qty.setTextColor(Color.parseColor(StringUtil.toInt(skuCheckModel.stock_qty) - skuCheckModel.checked_qty < 0 && skuCheckModel.checked_qty > 0 ? "#F95757" : "#262A2E"));
        } else {
            mAdapter.notifyItemChanged(position);
        }

        // Tells EventBus subscribers which color's selection changed.
        EventBus.getDefault().post(new SkuCheckChangeMessage(skuCheckModel.color));


        if (mIsAllSkuChooseStatus) {
            notifyAllColorBadge();
        } else {
            notifyPositionColorBadge(mColorPosition);
        }
        return true;
    }


    /**
     * 检查该数量是否可选
     */
    private boolean isCheckQtyAvailAble(SkuCheckModel skuCheckModel, int value) {
        // Returns whether value may be set on this sku under the stock rules of
        // MinSaleStockHelper, for the current page mode.
        return MinSaleStockHelper.isTheMaxCheckQty(skuCheckModel, value, mIsFromBillingPage);
    }

    /**
     * 计算该颜色选择数量之和并更新颜色角标
     */
    private void notifyPositionColorBadge(int position) {
        // An out-of-range position logs a catch event with the first sku's i_id, shows a toast and
        // skips the badge. This path assumes the first color has at least one sku.
        if (position >= mAllData.size()) {
            UMengEvent.addCatchErrorEvent(getContext(), "goodsPopu+notifyPositionColorBage", mAllData.get(0).skus.get(0).i_id);
            ToastUtil.getInstance().showToast("出现未知异常，请重新选择商品");
            return;
        }
        int totalQty = 0;
        ColorSkusModel colorSkusModel = mAllData.get(position);
        for (SkuCheckModel skuCheckModel : colorSkusModel.skus) {
            // Absolute values are summed so that negative return quantities still count. For
            // example, -2 and 3 give a badge of 5.
            totalQty += Math.abs(skuCheckModel.checked_qty);
        }
        colorCheckManager.notifyBage(position, totalQty);
        notifyQtyChanged();
    }

    private void notifyAllColorBadge() {
        if (mAllData == null) {
            return;
        }
        // Each per-color call also fires onQtyChangedListener, so the listener runs once per color
        // and once more after the loop.
        for (int i = 0; i < mAllData.size(); i++) {
            notifyPositionColorBadge(i);
        }
        notifyQtyChanged();

    }


    public void setIsAllSkuChooseStatus(boolean value) {
        this.mIsAllSkuChooseStatus = value;
        // The color strip receives the current position along with the new whole-set flag.
        colorCheckManager.setAllChecked(value, mColorPosition);
    }

    public void setOnQtyChangedListener(OnCommitListener onCommitListener) {
        this.onQtyChangedListener = onCommitListener;
    }

    private void notifyQtyChanged() {
        if (this.onQtyChangedListener != null) {
            // Listeners get empty arguments; this call only signals a change and carries no data.
            this.onQtyChangedListener.onCommit("", "");
        }
    }

    /**
     * Unwraps ContextWrapper layers until an Activity is found, or returns null. Callers cast the
     * result to BaseActivity to play sounds and show toasts.
     */
    private static Activity scanForActivity(Context context) {
        if (context == null) {
            return null;
        }

        if (context instanceof Activity) {
            return (Activity) context;
        }

        if (context instanceof ContextWrapper) {
            return scanForActivity(((ContextWrapper) context).getBaseContext());
        }

        return null;
    }

    private boolean hasSize = true;

    /**
     * Call this before setHasLongLengthColor, since the spec tip's visibility reads hasSize.
     */
    public void setHasSize(boolean hasSize) {
        this.hasSize = hasSize;
        mAdapter.setHasSize(hasSize);
    }

    public void setHasLongLengthColor(boolean hasLongLengthColor) {
        this.mHasLongLengthColor = hasLongLengthColor;
        mAdapter.setHasLongLengthColor(mHasLongLengthColor);
        if (mSpecTipText != null) {
            // The spec tip is hidden only when the product has no size and has a long color name.
            mSpecTipText.setVisibility(!hasSize && mHasLongLengthColor ? GONE : VISIBLE);
        }
    }

    private boolean isUpdatingSaleOrderAndCurWmsIsPackActivated() {
        boolean packActivated = BillingDataManager.getInstance().getPackActivated();
        WareHouseEntity wareHouseEntity = BillingDataManager.getInstance().getSelectWareHouseEntity();
        if (wareHouseEntity != null) {
            packActivated = WarehouseUtils.findWarehousePackActivated(wareHouseEntity.id, wareHouseEntity.name);
        }
        OrderDetailModel model = BillingDataManager.getInstance().getOrderDetailModel();
        boolean isSent = false;
        if (model != null && (model.status.equalsIgnoreCase("sent") || model.status.equalsIgnoreCase("Delivering"))) {
            isSent = true;
        }
        return packActivated && BillingDataManager.getInstance().orderType == OrderType.SALE_ORDER && BillingDataManager.getInstance().hasOrder() && isSent;
    }

    private boolean isUnicodeBilling() {
        return BillingDataManager.getInstance().isUnicodeBilling();
    }
}
