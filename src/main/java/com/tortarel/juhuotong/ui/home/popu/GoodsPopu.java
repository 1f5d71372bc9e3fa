/*
 * Shows a bottom-anchored dialog for entering quantities per SKU of one goods item, grouped by
 * color and size. The caller passes a list of ColorSkusModel in the arguments. onCreateView hands
 * it to setAllData, and initData then builds one SkusFragment page per color label plus, when
 * sizes exist, a color-by-size grid holding the same SkuCheckModel objects. Edits on either view
 * change checked_qty in place. SkuCheckChangeMessage events from the pages and grid refresh the
 * per-color badges and the quantity and amount totals. The BillingDataManager singleton supplies
 * the order type and flags that decide price visibility and which quantity signs are allowed. The
 * caller sets the commit action and reads results back through getAllData or getSelectedData.
 */
package com.tortarel.juhuotong.ui.home.popu;

import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Editable;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.alibaba.fastjson.JSON;
import com.tortarel.JustErp.lib.logic.BaseActivity;
import com.tortarel.JustErp.lib.logic.storage.sharedpreference.JustSP;
import com.tortarel.JustErp.lib.logic.util.CurrencyUtil;
import com.tortarel.JustErp.lib.logic.util.ViewUtil;
import com.tortarel.JustErp.lib.style.view.FlowLayout.FlowLayout;
import com.tortarel.JustErp.lib.style.view.JhtDialog;
import com.tortarel.JustErp.lib.style.view.numkeyboard.KeyBordView;
import com.tortarel.JustErp.lib.style.view.xbanner.OnMultiTouchListener;
import com.tortarel.JustErp.lib.utils.Animator;
import com.tortarel.JustErp.lib.utils.FloatTextWatcher;
import com.tortarel.JustErp.lib.utils.StringUtil;
import com.tortarel.JustErp.lib.utils.com.ToastUtil;
import com.tortarel.JustErp.lib.utils.datepicker.ScreenUtil;
import com.tortarel.juhuotong.R;
import com.tortarel.juhuotong.model.BillType;
import com.tortarel.juhuotong.model.InOutEnum;
import com.tortarel.juhuotong.model.OrderType;
import com.tortarel.juhuotong.model.sku.ColorSkusModel;
import com.tortarel.juhuotong.model.sku.SkuCheckModel;
import com.tortarel.juhuotong.ui.BillingDataManager;
import com.tortarel.juhuotong.ui.home.PricePwdCheckHelper;
import com.tortarel.juhuotong.ui.home.adapter.GoodsCrossSkusAdapter;
import com.tortarel.juhuotong.ui.home.fragment.SkusFragment;
import com.tortarel.juhuotong.ui.home.model.CheckTypeEnum;
import com.tortarel.juhuotong.ui.home.model.SkuCheckChangeMessage;
import com.tortarel.juhuotong.util.UMengEvent;
import com.tortarel.juhuotong.util.UpdateOrderUtil;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * The commit listener must be set through setOnCommitClickListener before the view is created,
 * because initListener hands the field's current value to the commit button once. A later call
 * only reaches the keyboard pay button, which reads the field when the arguments are processed.
 */
public class GoodsPopu extends DialogFragment {
    /**
     * Popup modes compared against mPopuIndex. PEIFAHUO_SWITCH_SKU hides the batch quantity input,
     * shows the allotted count and caps the selection in getSelectedData.
     */
    public static int NORMAL = 0;
    public static int PEIFAHUO_SWITCH_SKU = 1;
    /**
     * Holds one page per entry in colors, in the same order as mAllData and the ViewPager
     * positions. notifyPageData clears and rebuilds it.
     */
    public ArrayList<SkusFragment> fragmentList = new ArrayList<>();
    /**
     * Static, so it is shared by every instance, and each popup created with arguments overwrites
     * it.
     */
    public static int mPopuIndex = 0;
    DialogInterface.OnDismissListener onDismissListener;
    private KeyBordView mKeyBordView;
    private TextView mGoodsNameText;
    private TextView mSpecTipText;
    private RecyclerView mRecycleView;
    private ImageView mIvClose;
    private TextView mIIdText;
    private TextView mGoodsPriceText;
    private TextView mBasePriceText;
    private TextView mLastPriceText;
    private TextView mSupplierText, mMoneyPriceSign;
    private CheckBox mAllCheckBox;
    private CheckBox mGroupCheckBox;
    private EditText mAllQtyEdit;
    private TextView mTotalQtyText;
    private TextView mTotalAmountText;
    private Button mCommitBtn;
    private View mAddBtn;
    private View mMinusBtn;
    private View mNormalLayout, mCrossLayout;
    private ViewPager mViewPager;
    /**
     * When the dialog is opened from the billing page, this is a deep copy made by a JSON round
     * trip, and resourceData keeps the caller's list untouched. Otherwise it is the caller's own
     * list, so quantity edits and the synthetic entry inserted in search mode land directly in it.
     */
    private List<ColorSkusModel> mAllData;
    private List<ColorSkusModel> resourceData;
    private SkusAdapter mPageAdapter;
    private ColorCheckManager colorCheckManager;
    private View parentView;
    private Button mSwitchBtn;
    /**
     * Labels for the color chips, and also the page count returned by SkusAdapter.getCount. The
     * length must therefore equal the sizes of fragmentList and mAllData.
     */
    private String[] colors = new String[0];
    /**
     * False when no SKU has a size. In that case a single page shows all SKUs and the cross grid
     * is not built.
     */
    private boolean mHasSize = true;
    private boolean mIsFromBillingPage;
    private boolean mIsFromSearchPage;
    private TextView mSelectedTipText;
    private TextView mPriceTipText;
    /**
     * The page opened first. With sizes it is a color index, possibly replaced by the position of
     * mSelectedColor. Without sizes it is passed to the single page's showIme as an item index.
     */
    private int colorPosition;
    private ImageView mGoodsImg;
    private LinearLayout mContentLayout;
    TextView mPeiFahuoCountText;
    /**
     * Upper bound for the running sum of checked quantities in getSelectedData. It is also shown
     * as the allotted count in switch mode.
     */
    private int mSwitchSkuQty = 0;
    private String mSwitchedSkuId = "";
    private String mSelectedColor;
    private GoodsCrossSkusAdapter mGoodsCrossSkusAdapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The setup below runs only when the base class supplies no view. In that case the layout
        // is inflated and wired here, and the EventBus registration is paired with the unregister
        // call in onDestroy.
        parentView = super.onCreateView(inflater, container, savedInstanceState);
        if (parentView == null) {
            getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
            parentView = inflater.inflate(
                    R.layout.popu_goods, container, false);
            initView();
            initListener();
            EventBus.getDefault().register(this);
            getDialog().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_UNSPECIFIED);
            Window window = getDialog().getWindow();
            window.getDecorView().setPadding(0, 0, 0, 0);
            WindowManager.LayoutParams attributes = window.getAttributes();
            attributes.width = WindowManager.LayoutParams.MATCH_PARENT;
            window.setAttributes(attributes);
            // onStart later sets a transparent background drawable on the same window and anchors
            // it to the bottom at full width.
            window.getDecorView().setBackgroundColor(Color.GREEN);
        }
        Bundle bundle = getArguments();
        // Without an "allData" argument, nothing below runs, and the dialog shows with empty pages
        // and default labels.
        if (bundle != null && bundle.containsKey("allData")) {
            mPopuIndex = bundle.getInt("popuIndex", NORMAL);
            mSwitchSkuQty = bundle.getInt("switchSkuQty", 0);
            mSwitchedSkuId = bundle.getString("switchedSkuId");
            mSelectedColor = bundle.getString("selectedColor");
            List<ColorSkusModel> allData = (List<ColorSkusModel>) bundle.getSerializable("allData");
            mIsFromBillingPage = bundle.getBoolean("isFromBillingPage");
            mIsFromSearchPage = bundle.getBoolean("isFromSearchPage");
            // The "selected" tip is shown only outside the billing page. initIndex also hides it
            // in switch mode.
            mSelectedTipText.setVisibility(mIsFromBillingPage ? View.GONE : View.VISIBLE);
            mPriceTipText.setVisibility(BillingDataManager.getInstance().orderType != OrderType.REQUISITION ? View.VISIBLE : View.GONE);
            colorPosition = bundle.getInt("colorPosition", 0);

            // This must come after the flags above, because setAllData reads the billing and
            // search flags and the selected color to build mAllData, colors, the pages and the
            // grid.
            setAllData(allData);
            mViewPager.setCurrentItem(0, false);
            if (mIsFromBillingPage) {
                // From the billing page the SKUs already carry quantities, so badges and totals
                // are computed immediately. Outside it, except in switch mode, the keyboard pay
                // key also triggers the commit and the button is relabeled.
                notifyAllColorBage();
            } else if (mPopuIndex != PEIFAHUO_SWITCH_SKU) {
                mKeyBordView.setPayListener(onCommitClickListener);
                mCommitBtn.setText("继续选款");
            }

            // colorPosition may have been changed by setAllData when selectedColor matched a
            // label.
            if (colorPosition > 0) {
                mViewPager.setCurrentItem(colorPosition, false);
            }
            // Scan mode sets its own label on both the keyboard's next key and the commit button,
            // replacing the label set just above.
            if (bundle.getBoolean("isFromScan")) {
                mKeyBordView.setNextBtnStr("继续\n扫描");
                mCommitBtn.setText("继续扫描");
            }

            // Runs last so the mode-specific visibility and keyboard setup apply on top of the
            // data-driven layout.
            initIndex();
        }
        return parentView;
    }

    /**
     * Looks up every view and attaches the page adapter. This must run before setAllData, which
     * uses mViewPager, mPageAdapter and the text views. The keyboard's point key starts as "-",
     * and the focus handler later clears it when only positive quantities are allowed.
     */
    private void initView() {
        mContentLayout = (LinearLayout) parentView.findViewById(R.id.content_skus);
        mBasePriceText = (TextView) parentView.findViewById(R.id.tv_amount_base);
        mLastPriceText = (TextView) parentView.findViewById(R.id.tv_price_last);
        // Draws the base price struck through, so it reads as the reference price next to the
        // selling price.
        mBasePriceText.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
        mBasePriceText.setVisibility(BillingDataManager.getInstance().orderType != OrderType.REQUISITION ? View.VISIBLE : View.GONE);
        mSupplierText = (TextView) parentView.findViewById(R.id.tv_supplier);
        mGoodsNameText = (TextView) parentView.findViewById(R.id.tv_goods_name);
        mNormalLayout = parentView.findViewById(R.id.layout_type_normal);
        mCrossLayout = parentView.findViewById(R.id.layout_type_cross);
        mViewPager = (ViewPager) parentView.findViewById(R.id.pager_skus);
        mSwitchBtn = (Button) parentView.findViewById(R.id.btn_swtich);
        mAllCheckBox = (CheckBox) parentView.findViewById(R.id.btn_left);
        mGroupCheckBox = (CheckBox) parentView.findViewById(R.id.btn_right);
        ViewUtil.setLeftBtnImg(mAllCheckBox, 18);
        ViewUtil.setLeftBtnImg(mGroupCheckBox, 18);
        mAllQtyEdit = (EditText) parentView.findViewById(R.id.ed_qty_all);
        mAddBtn = parentView.findViewById(R.id.btn_add_all);
        mTotalQtyText = (TextView) parentView.findViewById(R.id.tv_qty_total);
        mSpecTipText = (TextView) parentView.findViewById(R.id.tv_spec_tip);
        mTotalAmountText = (TextView) parentView.findViewById(R.id.tv_amount_total);
        mMinusBtn = parentView.findViewById(R.id.btn_minus_all);
        mKeyBordView = (KeyBordView) parentView.findViewById(R.id.keybord);
        mKeyBordView.setPointText("-");
        mKeyBordView.setDismiss();
        mKeyBordView.setMaxNum(6, 2);
        mPriceTipText = (TextView) parentView.findViewById(R.id.tv_price_tip);
        mSelectedTipText = (TextView) parentView.findViewById(R.id.tv_selected_tip);
        mGoodsImg = (ImageView) parentView.findViewById(R.id.iv_goods);
        mIIdText = (TextView) parentView.findViewById(R.id.tv_i_id);
        mMoneyPriceSign = (TextView) parentView.findViewById(R.id.money_sign);
        if (mMoneyPriceSign != null) {
            mMoneyPriceSign.setVisibility(BillingDataManager.getInstance().orderType != OrderType.REQUISITION ? View.VISIBLE : View.GONE);
        }
        mGoodsPriceText = (TextView) parentView.findViewById(R.id.tv_price);
        // The comment here says requisition orders hide the price. The currency sign and base
        // price above follow the same rule.
        mGoodsPriceText.setVisibility(BillingDataManager.getInstance().orderType == OrderType.REQUISITION ? View.GONE : View.VISIBLE);//要货单隐藏价格
        mIvClose = (ImageView) parentView.findViewById(R.id.iv_close);
        mCommitBtn = (Button) parentView.findViewById(R.id.btn_commit);
        mPageAdapter = new SkusAdapter(getChildFragmentManager());
        mViewPager.setAdapter(mPageAdapter);

        // Purchase orders hide the stock tip.
        if (BillingDataManager.getInstance().orderType == OrderType.PURCHASE_ORDER) {
            parentView.findViewById(R.id.tv_stock_tip).setVisibility(View.GONE);
        }

    }

    /**
     * In switch mode, hides the batch input, shows "配货数" with the allotted quantity, removes the
     * keyboard pay keys and clears the point key so no minus can be typed. Otherwise, outside the
     * billing page, it listens for the editor bound to the keyboard. It then shows that SKU's last
     * price, using last_cost_price on purchase orders and last_order_price on others, or hides the
     * label when there is none.
     */
    private void initIndex() {
        if (mPopuIndex == PEIFAHUO_SWITCH_SKU) {
            parentView.findViewById(R.id.layout_intput_all).setVisibility(View.GONE);
            mPeiFahuoCountText = (TextView) parentView.findViewById(R.id.tv_peihuoshu);
            mPeiFahuoCountText.setVisibility(View.VISIBLE);
            mPeiFahuoCountText.setText("配货数  " + mSwitchSkuQty);
            mKeyBordView.hidePayBtns();
            mKeyBordView.setPointText("");
            mSelectedTipText.setVisibility(View.GONE);
        } else {
            if (!mIsFromBillingPage) {
                mKeyBordView.setonBindEditChangedListener(new KeyBordView.OnBindEditChangedListener() {
                    @Override
                    public void onBindEditChanged(EditText bindEdit) {
                        if (bindEdit != null) {
                            // Each quantity editor carries its SkuCheckModel as its view tag, so a
                            // null tag simply hides the last-price label.
                            SkuCheckModel model = (SkuCheckModel) bindEdit.getTag();

                            if (BillingDataManager.getInstance().orderType == OrderType.PURCHASE_ORDER) {
                                if (model != null && !StringUtil.isEmpty(model.last_cost_price)) {
                                    mLastPriceText.setText("上次入库价:" + CurrencyUtil.getCurrencyFormat(model.last_cost_price));
                                    mLastPriceText.setVisibility(View.VISIBLE);
                                } else {
                                    mLastPriceText.setVisibility(View.GONE);
                                }
                            } else {
                                if (model != null && !StringUtil.isEmpty(model.last_order_price)) {
                                    mLastPriceText.setText("上次价格:" + CurrencyUtil.getCurrencyFormat(model.last_order_price));
                                    mLastPriceText.setVisibility(View.VISIBLE);
                                } else {
                                    mLastPriceText.setVisibility(View.GONE);
                                }
                            }

                        }
                    }
                });
            }
        }
    }

    /**
     * Wires the shared click dispatcher, the color chips, the page-change handler, the batch
     * quantity field and the keyboard callbacks. The commit button gets onCommitClickListener as
     * it stands at this moment.
     */
    private void initListener() {
        mAddBtn.setOnClickListener(mClickListener);
        mMinusBtn.setOnClickListener(mClickListener);
        mIvClose.setOnClickListener(mClickListener);
        mSwitchBtn.setOnClickListener(mClickListener);
        mAllCheckBox.setOnClickListener(mClickListener);
        mGroupCheckBox.setOnClickListener(mClickListener);
        mGoodsPriceText.setOnClickListener(mClickListener);
        mCommitBtn.setOnClickListener(onCommitClickListener);
        // Tapping a chip jumps the pager to that position without animation. onPageSelected then
        // checks the chip back, keeping the chips and pages in step in both directions.
        colorCheckManager = new ColorCheckManager(getContext(), (FlowLayout) parentView.findViewById(R.id.layout_colors), new ColorCheckManager.OnCheckChangedListener() {
            @Override
            public void onCheckChanged(int position) {
                mViewPager.setCurrentItem(position, false);
            }
        });
        mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Handles a page index with no matching data entry by logging an error event with
                // the first SKU's i_id, showing a toast and closing the dialog.
                if (position >= mAllData.size()) {
                    UMengEvent.addCatchErrorEvent(getActivity(), "goodsPopu", mAllData.get(0).skus.get(0).i_id);
                    ToastUtil.getInstance().showToast("出现未知异常，请重新选择商品或联系开发人员");
                    dismiss();
                    return;
                }
                colorCheckManager.check(position);
                String pic = "";
                // The "全部" page shows the synthetic entry's goodsPic, which is the goodsPic of the
                // last color copied in setAllData. Other pages use the first SKU's picture, or the
                // first non-empty SKU picture of that color.
                if (position == 0 && colors != null && colors.length > 0 && colors[0].equals("全部")) {
                    pic = mAllData.get(position).goodsPic;
                } else {
                    pic = mAllData.get(position).skus.get(0).pic;
                    if (StringUtil.isEmpty(pic)) {
                        for (SkuCheckModel model : mAllData.get(position).skus) {
                            if (!StringUtil.isEmpty(model.pic)) {
                                pic = model.pic;
                                break;
                            }
                        }
                    }

                }

                ((BaseActivity) getContext()).gotoShowRoundImgActUrl(pic, mGoodsImg, 10);
                if (BillingDataManager.getInstance().orderType == OrderType.SALE_ORDER && BillingDataManager.getInstance().showBasePrice) {
                    mBasePriceText.setText(getMaxBasePrice(mAllData.get(position)));
                }
                // Shows the batch quantity remembered for this color. The field is not focused
                // here, so the text watcher returns before changing any SKU.
                mAllQtyEdit.setText("" + mAllData.get(position).color_checked_qty);

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        // Colors the batch quantity by sign: grey for zero, red for positive and green for
        // negative. It then applies the typed value to the current page, but only while the field
        // has focus, so programmatic setText calls don't write quantities.
        mAllQtyEdit.addTextChangedListener(new FloatTextWatcher(6, 0) {
            @Override
            public void afterTextChanged(Editable s) {
                super.afterTextChanged(s);
                mAllQtyEdit.setTextColor(!mAllQtyEdit.getText().toString().contains("-") ? Color.parseColor("#333333") : Color.parseColor("#04C56A"));
                if (StringUtil.toInt(mAllQtyEdit.getText().toString()) == 0) {
                    mAllQtyEdit.setTextColor(Color.parseColor("#999999"));
                } else if (StringUtil.toInt(mAllQtyEdit.getText().toString()) > 0) {
                    mAllQtyEdit.setTextColor(Color.parseColor("#D9353C"));
                } else {
                    mAllQtyEdit.setTextColor(Color.parseColor("#04C56A"));
                }

                if (!mAllQtyEdit.isFocused()) {
                    return;
                }
                BillingDataManager billingDataManager = BillingDataManager.getInstance();
                boolean onlyNegative = false;
                // Only negative quantities are allowed in two cases. The first is a purchase order
                // opened outside the billing page, with an existing order whose direction is OUT.
                // The second is the billing page when the current page's bill type is RETURN.
                if (!mIsFromBillingPage && billingDataManager.orderType == OrderType.PURCHASE_ORDER && billingDataManager.hasOrder() && billingDataManager.inOutEnum == InOutEnum.OUT) {
                    onlyNegative = true;
                }
                if (mIsFromBillingPage && fragmentList.get(mViewPager.getCurrentItem()).getBillType() == BillType.RETURN) {
                    onlyNegative = true;
                }
                // A positive entry is turned negative, for example "3" becomes "-3". That setText
                // runs this watcher again with "-3", which then reaches doAllQtyChange. The
                // delayed call puts the cursor back at the end after the text is replaced.
                if (onlyNegative && StringUtil.toInt(mAllQtyEdit.getText().toString()) > 0) {
                    mAllQtyEdit.setText("-" + mAllQtyEdit.getText().toString());
                    mAllQtyEdit.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            mAllQtyEdit.setSelection(mAllQtyEdit.getText().toString().length());
                        }
                    }, 100);
                } else {
                    doAllQtyChange(StringUtil.toInt(mAllQtyEdit.getText().toString()), false);
                }
            }
        });
        // The field starts unfocusable, so keyboard navigation between SKU editors cannot land on
        // it. A tap makes it focusable, and the keyboard's onDismiss makes it unfocusable again.
        mAllQtyEdit.setFocusable(false);
        mAllQtyEdit.setFocusableInTouchMode(false);
        mAllQtyEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Mirrors the negative-only rule. A purchase order outside the billing page with
                // an IN order, or a SALE page on the billing page, allows only positive
                // quantities. In those cases the point key is blanked so no minus sign can be
                // typed.
                if (hasFocus) {
                    boolean onlyPositive = false;
                    BillingDataManager billingDataManager = BillingDataManager.getInstance();
                    if (!mIsFromBillingPage && billingDataManager.orderType == OrderType.PURCHASE_ORDER && billingDataManager.hasOrder() && billingDataManager.inOutEnum == InOutEnum.IN) {
                        onlyPositive = true;
                    }
                    if (mIsFromBillingPage && fragmentList.get(mViewPager.getCurrentItem()).getBillType() == BillType.SALE) {
                        onlyPositive = true;
                    }
                    if (!onlyPositive) {
                        mKeyBordView.setPointText("-");
                    } else {
                        mKeyBordView.setPointText("");
                    }
                    mKeyBordView.bindEdit(mAllQtyEdit);
                }
            }
        });
        mAllQtyEdit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mAllQtyEdit.setFocusable(true);
                mAllQtyEdit.setFocusableInTouchMode(true);
                mAllQtyEdit.requestFocus();
                mKeyBordView.bindEdit(mAllQtyEdit);
            }
        });

        // Handles the keyboard's next or commit key. In the cross grid with ALL or GROUP
        // selection, it just closes the keyboard. Otherwise it moves focus to the next editor:
        // downward in the normal layout and rightward in the grid. When no next editor is found,
        // or focus is on the batch field, the keyboard is dismissed.
        mKeyBordView.setOnCommitlClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mCrossLayout.getVisibility() == View.VISIBLE && mGoodsCrossSkusAdapter.getCheckTypeEnum() != CheckTypeEnum.NORMAL) {
                    mKeyBordView.dismiss();
                    return;
                }
                View focusView = parentView.findFocus();
                if (focusView != null && focusView != mAllQtyEdit) {
                    int focusMode = mNormalLayout.getVisibility() == View.VISIBLE ? View.FOCUS_DOWN : View.FOCUS_RIGHT;
                    // For a grid cell, the tag under tv_qty_size holds its adapter index.
                    // Selection moves to the next cell that has a sku_id, skipping placeholders.
                    // For example, from index 2 with cells 3 and 4 empty, it lands on 5. The scan
                    // stops at the last cell, which is taken even if it is empty, and focus on the
                    // last cell falls through to dismiss.
                    if (focusView.getId() == R.id.tv_qty_size && focusMode == View.FOCUS_RIGHT) {
                        int index = (int) focusView.getTag(R.id.tv_qty_size);
                        List<SkuCheckModel> cells = mGoodsCrossSkusAdapter.getData();
                        if (index < cells.size() - 1) {
                            cells.get(index).isSelected = false;
                            int next = index + 1;
                            boolean found = false;
                            while (!found && next < cells.size() - 1) {
                                if (StringUtil.isEmpty(cells.get(next).sku_id)) {
                                    next++;
                                } else {
                                    found = true;
                                }
                            }
                            cells.get(next).isSelected = true;
                            EditText et = (EditText) mGoodsCrossSkusAdapter.getViewByPosition(next, R.id.tv_qty_size);
                            if (et != null) {
                                et.requestFocus();
                            }
                            return;
                        }
                    } else {
                        // The layout root is cast to RelativeLayout for focusSearch. If the next
                        // view is a sale-price field reached from a non-price field, it searches
                        // once more to the right and accepts only a quantity editor. Anything else
                        // ends in dismiss.
                        View next = ((RelativeLayout) parentView).focusSearch(focusView, focusMode);
                        if (next != null) {
                            if (next.getId() == R.id.tv_sale_price && focusView.getId() != R.id.tv_sale_price) //跳到下一个文本框
                            {
                                next = ((RelativeLayout) parentView).focusSearch(next, View.FOCUS_RIGHT);
                                if (next != null && next.getId() == R.id.tv_qty_size) {
                                    next.requestFocus();
                                    return;
                                }
                            } else {

                                next.requestFocus();
                                return;
                            }
                        }
                    }
                }
                mKeyBordView.dismiss();
            }
        });
        mKeyBordView.setOnShowListener(new KeyBordView.OnShowListener() {
            @Override
            public void onShow() {
                // The slide distance is the keyboard height minus twice the commit button height
                // minus 10dp. For example, a 600px keyboard, a 100px button and 10dp of 30px give
                // 370px. On show the dialog slides up from top+370 to its top, and onDismiss
                // reverses it.
                int slideDistance = mKeyBordView.getHeight() - mCommitBtn.getHeight() * 2 - ViewUtil.dp2px(getContext(), 10);
                Animator.translate(parentView, 0, 0, parentView.getTop() + slideDistance, parentView.getTop(), 200);
            }

            @Override
            public void onDismiss() {
                int slideDistance = mKeyBordView.getHeight() - mCommitBtn.getHeight() * 2 - ViewUtil.dp2px(getContext(), 10);
                Animator.translate(parentView, 0, 0, parentView.getTop(), parentView.getTop() + slideDistance, 200);
                mAllQtyEdit.setFocusable(false);
                mAllQtyEdit.setFocusableInTouchMode(false);
            }
        });
    }

    /**
     * Ignores a null or empty list, or one whose first entry has no SKUs, leaving the earlier
     * state in place. Otherwise it fills mAllData and colors and builds everything through
     * initData. With sizes there is one label per color. Without sizes there is a single empty
     * label, so one page shows every SKU.
     */
    public void setAllData(List<ColorSkusModel> allData) {
        if (allData == null || allData.isEmpty()) return;
        if (allData.get(0).skus == null || allData.get(0).skus.isEmpty()) {
            return;
        }
        if (mIsFromBillingPage) {
            this.resourceData = allData;
            // The JSON round trip gives fresh objects, so billing-page edits do not touch the
            // caller's list until the caller reads them back.
            this.mAllData = JSON.parseArray(JSON.toJSONString(allData), ColorSkusModel.class);

        } else {
            this.mAllData = allData;
        }
        mHasSize = hasSize(allData);
        mSpecTipText.setText(mHasSize ? "尺码" : "颜色");
        if (mHasSize) {
            int addSize = 0;
            if (mIsFromSearchPage) {
                addSize = 1;
            }
            // In search mode, a "全部" label and a synthetic entry are put first. The synthetic
            // entry's skus hold the same SkuCheckModel objects as every color, so both arrays keep
            // the same indices. For example, 3 colors give 4 labels and 4 entries, with color i at
            // position i+1.
            colors = new String[allData.size() + addSize];
            if (mIsFromSearchPage) {
                colors[0] = "全部";
            }
            ColorSkusModel colorSkusModel = null;
            if (mIsFromSearchPage) {
                colorSkusModel = new ColorSkusModel();
                colorSkusModel.skus = new ArrayList<SkuCheckModel>();
            }
            for (int i = 0; i < this.mAllData.size(); i++) {
                colors[i + addSize] = this.mAllData.get(i).color;
                if (mIsFromSearchPage) {
                    colorSkusModel.goodsPic = this.mAllData.get(i).goodsPic;
                    colorSkusModel.skus.addAll(this.mAllData.get(i).skus);
                }
            }
            if (mIsFromSearchPage) {
                this.mAllData.add(0, colorSkusModel);
            }
            // Keeps every page alive so each fragment's editors and data stay bound while swiping.
            mViewPager.setOffscreenPageLimit(this.mAllData.size());
            if (!StringUtil.isEmpty(mSelectedColor)) {
                // Matches against colors, which already includes the "全部" offset, so colorPosition
                // is directly a page index.
                for (int i = 0; i < colors.length; i++) {
                    if (colors[i].equals(mSelectedColor)) {
                        colorPosition = i;
                        break;
                    }
                }
            }

            initData();
        } else {
            colors = new String[1];
            colors[0] = "";
            initData();
        }

    }

    /**
     * Builds the chips and pages, then fills the header with i_id, the highest price, the base
     * price, supplier, name and picture. When sizes exist, it also builds the cross grid. It ends
     * by logging the chosen layout for analytics.
     */
    private void initData() {
        colorCheckManager.initData(colors);
        notifyPageData();

        if (mAllData.size() > 0) {
            if (mAllData.get(0).skus.size() > 0) {
                mIIdText.setText(mAllData.get(0).skus.get(0).i_id);
                mGoodsPriceText.setText(getMaxPrice());
            }
        }
        if (BillingDataManager.getInstance().orderType == OrderType.SALE_ORDER && BillingDataManager.getInstance().showBasePrice) {
            mBasePriceText.setText(getMaxBasePrice(mAllData.get(0)));
        }
        RelativeLayout.LayoutParams layoutParams = ((RelativeLayout.LayoutParams) mContentLayout.getLayoutParams());

        //供应商
        if (((BillingDataManager.getInstance().showSupplier || BillingDataManager.getInstance().isManagerRole())) && mAllData.get(0).skus.size() > 0 && !StringUtil.isEmpty(mAllData.get(0).skus.get(0).supplier_name)) {
            mSupplierText.setText(mAllData.get(0).skus.get(0).supplier_name);
            ((View) mSupplierText.getParent()).setVisibility(View.VISIBLE);
            layoutParams.topMargin = ViewUtil.dp2px(getActivity(), 0);
        } else {
            ((View) mSupplierText.getParent()).setVisibility(View.GONE);
            if (ScreenUtil.getInstance(getActivity()).getScreenHeight() > 1000) {
                layoutParams.topMargin = ViewUtil.dp2px(getActivity(), 20);
            } else {
                layoutParams.topMargin = ViewUtil.dp2px(getActivity(), 0);
            }
        }
        mContentLayout.setLayoutParams(layoutParams);


        mGoodsNameText.setText(mAllData.get(0).skus.get(0).name);

        String pic = "";
        pic = mAllData.get(0).goodsPic;
        if (StringUtil.isEmpty(pic)) {
            for (SkuCheckModel model : mAllData.get(0).skus) {
                if (!StringUtil.isEmpty(model.pic)) {
                    pic = model.pic;
                    break;
                }
            }
        }
        ((BaseActivity) getContext()).gotoShowRoundImgActUrl(pic, mGoodsImg, 10);
        // While an update-order quantity tip exists, the batch input is hidden and the cross grid
        // is skipped below.
        boolean hasUpdateOrderTip = !StringUtil.isEmpty(UpdateOrderUtil.getUpdateOrderQtyTipString());

        if (!StringUtil.isEmpty(UpdateOrderUtil.getUpdateOrderQtyTipString())) {
            parentView.findViewById(R.id.layout_intput_all).setVisibility(View.GONE);
        }

        String eventName = "normal";
        // The grid is built only with sizes, outside switch mode and without the update tip. The
        // synthetic entry, which has an empty color, is dropped so each remaining color is one
        // row.
        if (mHasSize && mPopuIndex != PEIFAHUO_SWITCH_SKU && !hasUpdateOrderTip) {
            mRecycleView = (RecyclerView) parentView.findViewById(R.id.recyclerView);
            List<ColorSkusModel> gridColors = new ArrayList<>();
            gridColors.addAll(mAllData);
            if (StringUtil.isEmpty(gridColors.get(0).color)) {
                gridColors.remove(0);
            }
            if (gridColors.isEmpty()) return;
            // The column count is the first color's SKU count, and the flattened cells fill rows
            // in order. For example, 3 colors with 5 SKUs each give 15 cells in 3 rows of 5,
            // aligned only when every color has that count.
            mRecycleView.setLayoutManager(new GridLayoutManager(getContext(), gridColors.get(0).skus.size()));
            mGoodsCrossSkusAdapter = new GoodsCrossSkusAdapter(1);
            mGoodsCrossSkusAdapter.bindToRecyclerView(mRecycleView);
            mGoodsCrossSkusAdapter.setKeyBordView(mKeyBordView);
            mGoodsCrossSkusAdapter.setIsFromBillingPage(mIsFromBillingPage);
            ArrayList<SkuCheckModel> gridSkus = new ArrayList<>();
            ArrayList<SkuCheckModel> colorFirstSkus = new ArrayList<>();
            for (ColorSkusModel model : gridColors) {
                gridSkus.addAll(model.skus);
                if (model.skus != null && !model.skus.isEmpty()) {
                    colorFirstSkus.add(model.skus.get(0));
                }
            }
            mGoodsCrossSkusAdapter.setNewData(gridSkus);
            //加载表头
            LinearLayout sizeLayout = (LinearLayout) parentView.findViewById(R.id.layout_spec);
            sizeLayout.removeAllViews();
            // The header row gets one equally weighted size label per column. In search mode, a
            // double tap on a label fills that whole size column through setMuilQty.
            for (SkuCheckModel model : gridColors.get(0).skus) {
                View sizeView = LayoutInflater.from(getContext()).inflate(R.layout.item_search_sku_size_tipnew, null);
                ((TextView) sizeView.findViewById(R.id.tv_qty_size)).setText(model.size);
                sizeLayout.addView(sizeView);
                sizeView.setLayoutParams(new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1));
                sizeView.setOnTouchListener(new OnMultiTouchListener(new OnMultiTouchListener.DoubleClickCallback() {
                    @Override
                    public void onDoubleClick(View v) {
                        if (mIsFromSearchPage) {
                            setMuilQty("", model.size);
                        }
                    }
                }));
            }
            RecyclerView colorRecycleView = (RecyclerView) parentView.findViewById(R.id.recyclerView_color);
            colorRecycleView.setLayoutManager(new LinearLayoutManager(getContext()));
            GoodsCrossSkusAdapter goodsCrossColorAdapter = new GoodsCrossSkusAdapter(0);
            // The left column lists the first SKU of each color. A double tap on a row in search
            // mode fills that color's row using the view's tag as the color.
            goodsCrossColorAdapter.setOnMultiTouchListener(new OnMultiTouchListener(new OnMultiTouchListener.DoubleClickCallback() {
                @Override
                public void onDoubleClick(View v) {
                    String tag = (String) v.getTag();
                    if (tag != null && mIsFromSearchPage) {
                        setMuilQty(tag, "");
                    }
                }
            }));

            goodsCrossColorAdapter.bindToRecyclerView(colorRecycleView);
            goodsCrossColorAdapter.setIsFromBillingPage(mIsFromBillingPage);
            goodsCrossColorAdapter.setNewData(colorFirstSkus);
            mSwitchBtn.setVisibility(View.VISIBLE);
            //联动
            colorRecycleView.addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                    super.onScrolled(recyclerView, dx, dy);
                    if (recyclerView.getScrollState() != RecyclerView.SCROLL_STATE_IDLE) {
                        mRecycleView.scrollBy(dx, dy);
                    }
                }
            });
            mRecycleView.addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                    super.onScrolled(recyclerView, dx, dy);
                    if (recyclerView.getScrollState() != RecyclerView.SCROLL_STATE_IDLE) {
                        colorRecycleView.scrollBy(dx, dy);
                    }
                }
            });
            // Restores the last layout saved by the switch button. For "cross", the simulated
            // click switches layouts and logs the event itself. Any other value logs nothing below
            // unless it equals "normal".
            eventName = JustSP.getInstance().getJustSetting("chooseSkuType");
            if (eventName.equals("cross")) {
                mSwitchBtn.callOnClick();
            }
        }
        if (eventName.equals("normal")) {
            addEvent(eventName);
        }
    }

    /**
     * Sets every real SKU in one grid row (by color) or one column (by size) to a single quantity.
     * Any ALL or GROUP mode is cleared first. callOnClick runs only the listener, without toggling
     * the box, so setCheckType drops back to NORMAL. Among the matching cells, the first one
     * becomes selected.
     */
    private void setMuilQty(String color, String size) {
        if (mAllData == null) return;
        if (mAllCheckBox.isChecked()) {
            mAllCheckBox.setChecked(false);
            mAllCheckBox.callOnClick();
        }

        if (mGroupCheckBox.isChecked()) {
            mGroupCheckBox.setChecked(false);
            mGroupCheckBox.callOnClick();
        }
        ArrayList<SkuCheckModel> items = new ArrayList<>();
        Map<String, Integer> map = new HashMap<>();
        // keyQty records the quantity of the cell bound to the keyboard when that cell is in the
        // line.
        String keyQty = "";
        //查找当前不为0的最大数量，根据输入优先选择，选择最大那个
        int maxQty = 0;
        boolean hasSelect = false;
        for (ColorSkusModel colorItem : mAllData) {
            if (StringUtil.isEmpty(colorItem.color)) continue;
            for (SkuCheckModel item : colorItem.skus) {
                item.isSelected = false;
                if ((!StringUtil.isEmpty(size) && size.equals(item.size)) || (!StringUtil.isEmpty(color) && color.equals(item.color))) {
                    if (item.checked_qty != 0) {
                        if (map.containsKey("" + item.checked_qty)) {
                            map.put("" + item.checked_qty, map.get("" + item.checked_qty) + 1);
                        } else {
                            map.put("" + item.checked_qty, 1);
                        }
                    }

                    EditText bindEditTxt = mKeyBordView.getInputEdit();
                    if (bindEditTxt != null && bindEditTxt.getTag() != null && ((SkuCheckModel) bindEditTxt.getTag()).sku_id.equals(item.sku_id)) {
                        keyQty = item.checked_qty + "";
                    }
                    if (!hasSelect) {
                        item.isSelected = true;
                        hasSelect = true;
                    }
                    if (maxQty < item.checked_qty) {
                        maxQty = item.checked_qty;
                    }
                    items.add(item);
                }
            }
        }
        //查找所有最大数
        String key = getMaxQtyStr(map);
        if (!StringUtil.isEmpty(key)) {
            maxQty = StringUtil.toInt(key);
        } else if (!StringUtil.isEmpty(keyQty)) {
            maxQty = StringUtil.toInt(keyQty);
        }

        // Placeholder cells without a sku_id stay in the collected list but never receive a
        // quantity.
        for (SkuCheckModel item : items) {
            if (!StringUtil.isEmpty(item.sku_id)) {
                item.checked_qty = maxQty;
            }
        }
        mGoodsCrossSkusAdapter.notifyDataSetChanged();
    }

    /**
     * Only counts above 1 qualify. The highest count wins, and ties go to the larger numeric
     * value: {"2":2,"4":2} yields "4". It returns "" when no value repeats.
     */
    private String getMaxQtyStr(Map<String, Integer> map) {
        String key = "";
        int max = 0;
        for (String str : map.keySet()) {
            int count = map.get(str);
            if (count > 1 && (max < count || (max == count && StringUtil.toInt(key) < StringUtil.toInt(str)))) {
                max = count;
                key = str;
            }
        }
        return key;
    }

    /**
     * Sends a "release-billing" analytics event flagged with the layout name, plus company and
     * user labels that include it.
     */
    private void addEvent(String eventName) {
        Map<String, Object> map = new HashMap<>();
        map.put(eventName, 1);
        map.put("company", JustSP.getInstance().getUserCoName() + "-" + eventName);
        map.put("user", JustSP.getInstance().getUserCoName() + "-" + JustSP.getInstance().getUserName() + "-" + eventName);
        MobclickAgent.onEventObject(getContext(), "release-billing", map);
    }

    public void setOnCommitClickListener(View.OnClickListener onCommitClickListener) {
        this.onCommitClickListener = onCommitClickListener;
    }

    public View.OnClickListener onCommitClickListener;
    /**
     * Dispatches by view identity for close, price, layout switch, the two selection-mode check
     * boxes and the add and minus buttons.
     */
    public View.OnClickListener mClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v == mIvClose) {

                GoodsPopu.this.dismiss();
            } else if (v == mGoodsPriceText) {
                // A price change requires the password check first. A non-empty input becomes
                // sale_price on every SKU of every entry, and the normal pages are refreshed. The
                // header shows the raw input.
                PricePwdCheckHelper.getInstance().checkPwd((BaseActivity) getActivity(), null, new PricePwdCheckHelper.OnCheckPwdSuccessListener() {
                    @Override
                    public void onCheckPwdSuccess() {
                        JhtDialog.showInput(getActivity(), "商品改价", "请输入该商品的价格", new JhtDialog.OnInputCommitListener() {

                            @Override
                            public void onInputCommit(String str) {
                                if (!StringUtil.isEmpty(str)) {//不允许有空的存在

                                    for (ColorSkusModel data : mAllData) {
                                        for (SkuCheckModel skuCheckModel : data.skus) {
                                            skuCheckModel.sale_price = str;
                                        }
                                    }
                                    if (mNormalLayout.getVisibility() == View.VISIBLE) {
                                        for (SkusFragment fragment : fragmentList) {
                                            fragment.notyfyData();
                                        }
                                    }
                                    mGoodsPriceText.setText(str);
                                    ((BaseActivity) getActivity()).playEnd();
                                }
                            }
                        });
                    }

                    @Override
                    public void onCheckPwdFail() {

                    }
                });


            } else if (v == mSwitchBtn) {
                // The keyboard is unbound before switching so no editor from the hidden layout
                // keeps receiving keys. The chosen layout is saved and restored by initData next
                // time.
                mKeyBordView.bindEdit(null);
                mNormalLayout.setVisibility(mNormalLayout.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
                mCrossLayout.setVisibility(mCrossLayout.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
                JustSP.getInstance().addJustSetting("chooseSkuType", mNormalLayout.getVisibility() == View.VISIBLE ? "normal" : "cross");
                addEvent(mNormalLayout.getVisibility() == View.VISIBLE ? "normal" : "cross");
                if (mNormalLayout.getVisibility() == View.VISIBLE) {
                    for (SkusFragment fragment : fragmentList) {
                        fragment.notyfyData();
                    }
                    notifyAllColorBage();
                    if (BillingDataManager.getInstance().orderType == OrderType.SALE_ORDER && BillingDataManager.getInstance().showBasePrice) {
                        mBasePriceText.setText(getMaxBasePrice(mAllData.get(mViewPager.getCurrentItem())));
                    }
                } else {
                    // In NORMAL mode, entering the grid selects the first cell that has a sku_id.
                    // The loop ends by setting next to -1.
                    if (mGoodsCrossSkusAdapter.getCheckTypeEnum() == CheckTypeEnum.NORMAL) {
                        int next = 0;
                        while (next > -1 && next < mGoodsCrossSkusAdapter.getData().size()) {
                            SkuCheckModel data = mGoodsCrossSkusAdapter.getData().get(next);
                            if (!StringUtil.isEmpty(data.sku_id)) {
                                data.isSelected = true;
                                next = -1;
                            } else {
                                next++;
                            }
                        }
                    }

                    mGoodsCrossSkusAdapter.setIsDoingWitch(true);
                    mGoodsCrossSkusAdapter.notifyDataSetChanged();

                    if (BillingDataManager.getInstance().orderType == OrderType.SALE_ORDER && BillingDataManager.getInstance().showBasePrice) {
                        mBasePriceText.setText(getMaxBasePrice(null));
                    }
                }
                // Switching resets the batch field and every color's batch quantity to 0. The
                // individual SKU quantities are left as they are.
                mAllQtyEdit.setText("0");
                for (ColorSkusModel data : mAllData) {
                    data.color_checked_qty = 0;
                }
            } else if (v == mAllCheckBox) {
                // The two check boxes exclude each other, and setCheckType then applies whichever
                // remains checked.
                if (mGroupCheckBox.isChecked()) {
                    mGroupCheckBox.setChecked(false);
                }
                setCheckType();
            } else if (v == mGroupCheckBox) {
                if (mAllCheckBox.isChecked()) {
                    mAllCheckBox.setChecked(false);
                }
                setCheckType();
            } else {
                // The add and minus buttons step the batch quantity by one. The sign rules only
                // block leaving zero in the forbidden direction. For example, in negative-only
                // mode add from 0 shows a toast, while add from -2 gives -1. The labels "销售/退货"
                // are used for sale orders and "进仓/退仓" for other order types.
                int qty = StringUtil.toInt(mAllQtyEdit.getText().toString());
                String positiveStr = "";
                String negativeStr = "";
                if (BillingDataManager.getInstance().orderType == OrderType.SALE_ORDER) {
                    positiveStr = "销售";
                    negativeStr = "退货";
                } else {
                    positiveStr = "进仓";
                    negativeStr = "退仓";
                }

                if (v == mAddBtn) {
                    boolean onlyNegative = false;
                    BillingDataManager billingDataManager = BillingDataManager.getInstance();
                    if (!mIsFromBillingPage && billingDataManager.orderType == OrderType.PURCHASE_ORDER && billingDataManager.hasOrder() && billingDataManager.inOutEnum == InOutEnum.OUT) {
                        onlyNegative = true;
                    }
                    if (mIsFromBillingPage && fragmentList.get(mViewPager.getCurrentItem()).getBillType() == BillType.RETURN) {
                        onlyNegative = true;
                    }
                    if (onlyNegative && qty == 0) {
                        ((BaseActivity) getContext()).showToast(negativeStr + "数量不能为正数");
                        return;
                    }

                    qty++;
                    ((BaseActivity) getContext()).playAdd();
                } else if (v == mMinusBtn) {
                    boolean onlyPositive = false;
                    BillingDataManager billingDataManager = BillingDataManager.getInstance();
                    if (!mIsFromBillingPage && billingDataManager.orderType == OrderType.PURCHASE_ORDER && billingDataManager.hasOrder() && billingDataManager.inOutEnum == InOutEnum.IN) {
                        onlyPositive = true;
                    }
                    if (mIsFromBillingPage && fragmentList.get(mViewPager.getCurrentItem()).getBillType() == BillType.SALE) {
                        onlyPositive = true;
                    }
                    if (onlyPositive && qty == 0) {
                        ((BaseActivity) getContext()).showToast(positiveStr + "数量不能为负数");
                        return;
                    }
                    qty--;
                    ((BaseActivity) getContext()).playMul();
                }
                // Writes the stepped value to the current color and the field, then clears focus
                // so the keyboard's editor binding does not stay on a stale view.
                doAllQtyChange(qty, true);
                View view = parentView.findFocus();
                if (view != null) {
                    view.clearFocus();
                }
            }
        }
    };

    /**
     * Returns true as soon as any SKU in any color has a non-empty size.
     */
    private boolean hasSize(List<ColorSkusModel> colorSkusModels) {
        for (ColorSkusModel data : colorSkusModels) {
            for (SkuCheckModel model : data.skus) {
                if (!StringUtil.isEmpty(model.size)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Shows "***" on purchase orders when cost prices are hidden. Otherwise it returns the highest
     * sale_price on sale orders, or the highest cost_price on other orders, across all SKUs.
     * Values are compared as floats starting from "0", then formatted by CurrencyUtil.div with
     * divisor 1 and scale 2.
     */
    private String getMaxPrice() {
        if (BillingDataManager.getInstance().orderType == OrderType.PURCHASE_ORDER && !BillingDataManager.getInstance().showCostPrice) {
            return "***";
        }
        ArrayList<SkuCheckModel> items = new ArrayList<>();
        for (ColorSkusModel data : mAllData) {
            items.addAll(data.skus);
        }
        String price = "0";
        for (SkuCheckModel item : items) {
            if (BillingDataManager.getInstance().orderType == OrderType.SALE_ORDER) {
                if (StringUtil.toFloat(item.sale_price) > StringUtil.toFloat(price)) {
                    price = item.sale_price;
                }
            } else {
                if (StringUtil.toFloat(item.cost_price) > StringUtil.toFloat(price)) {
                    price = item.cost_price;
                }
            }

        }
        return CurrencyUtil.div(price, "1", 2);
    }

    /**
     * Returns the highest base_price of one color, or of every entry when data is null, as the
     * grid does. It starts from "0" and uses the same scale-2 formatting as getMaxPrice.
     */
    private String getMaxBasePrice(ColorSkusModel data) {
        ArrayList<SkuCheckModel> items = new ArrayList<>();
        if (data != null) {
            items.addAll(data.skus);
        } else {
            for (ColorSkusModel da : mAllData) {
                items.addAll(da.skus);
            }
        }
        String price = "0";
        for (SkuCheckModel item : items) {
            if (StringUtil.toFloat(item.base_price) > StringUtil.toFloat(price)) {
                price = item.base_price;
            }
        }
        return CurrencyUtil.div(price, "1", 2);

    }

    /**
     * Makes the window background transparent and anchors the dialog to the bottom at full width
     * whenever it starts.
     */
    @Override
    public void onStart() {
        super.onStart();
        Window window = getDialog().getWindow();
        if (window != null) {
            window.setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.transparent)));
            DisplayMetrics dm = new DisplayMetrics();
            if (getActivity() != null) {
                WindowManager windowManager = getActivity().getWindowManager();
                if (windowManager != null) {
                    windowManager.getDefaultDisplay().getMetrics(dm);
                    WindowManager.LayoutParams params = window.getAttributes();
                    params.gravity = Gravity.BOTTOM;
                    params.width = WindowManager.LayoutParams.MATCH_PARENT;
                    window.setAttributes(params);
                }
            }
        }
    }

    /**
     * Pages come from fragmentList while the count comes from colors, so notifyPageData must keep
     * both the same length before notifyDataSetChanged.
     */
    class SkusAdapter extends FragmentPagerAdapter {
        public SkusAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            return fragmentList.get(position);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return fragmentList.get(position).toString();
        }

        @Override
        public int getCount() {
            return colors.length;
        }
    }

    /**
     * Flattens every color's SKUs into one list, used as the single page's data when no sizes
     * exist.
     */
    private ArrayList<SkuCheckModel> getAllSkuModels(List<ColorSkusModel> colorSkusModels) {
        ArrayList<SkuCheckModel> list = new ArrayList<>();
        for (ColorSkusModel item : colorSkusModels) {
            for (SkuCheckModel model : item.skus) {
                list.add(model);
            }
        }
        return list;
    }

    /**
     * Recreates one SkusFragment per label. The first page shows all SKUs when the first entry has
     * no color, as with the synthetic search entry. Each page gets its color's SKU list, or every
     * SKU without sizes, plus the shared keyboard.
     */
    private void notifyPageData() {
        fragmentList.clear();
        for (int i = 0; i < colors.length; i++) {
            SkusFragment goodsPopuFragment = new SkusFragment();
            if (i == 0 && StringUtil.isEmpty(this.mAllData.get(0).color)) {
                goodsPopuFragment.setShowAllSkus(true);
            }
            goodsPopuFragment.setHasSize(mHasSize);
            if (mPopuIndex == PEIFAHUO_SWITCH_SKU) {
                goodsPopuFragment.setmSwitchSkuId(mSwitchedSkuId);
            }
            goodsPopuFragment.setKeyBordView(mKeyBordView);
            goodsPopuFragment.setIsFromBillingPage(mIsFromBillingPage);
            if (mHasSize) {
                goodsPopuFragment.setData(this.mAllData.get(i).skus);
            } else {
                goodsPopuFragment.setData(getAllSkuModels(this.mAllData));
            }
            fragmentList.add(goodsPopuFragment);
        }
        mPageAdapter.notifyDataSetChanged();
        // After 300 ms, opens input on the starting position. With sizes this is item 0 of page
        // colorPosition. Without sizes it is item colorPosition of the only page.
        mViewPager.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (mHasSize) {
                    fragmentList.get(colorPosition).showIme(0);
                } else {
                    fragmentList.get(0).showIme(colorPosition);
                }
            }
        }, 300);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    /**
     * A doCommit message acts like tapping the commit button. Other messages refresh badges and
     * totals. On the search "全部" page every badge changes, because its SKUs are the same objects
     * as each color's. On a color page, the "全部" badge is refreshed too.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(SkuCheckChangeMessage message) {
        if (message.doCommit) {
            mCommitBtn.callOnClick();
        } else {
            int curPos = mViewPager.getCurrentItem();
            if (mIsFromSearchPage && StringUtil.isEmpty(this.mAllData.get(0).color) && curPos == 0) {
                for (int i = 0; i < colors.length; i++) {
                    notifyPositionColorBage(i);
                }
                calucateQtyAndAmount();
            } else {
                if (mIsFromSearchPage && StringUtil.isEmpty(this.mAllData.get(0).color) && curPos != 0) {
                    notifyPositionColorBage(0);
                }
                notifyPositionColorBage(curPos);
                calucateQtyAndAmount();
            }
        }
    }

    /**
     * The badge is the sum of absolute quantities in that color: 2, -3 and 0 give 5. An index with
     * no data entry is handled like onPageSelected: error event, toast, then dismiss.
     */
    private void notifyPositionColorBage(int position) {
        if (position >= mAllData.size()) {
            UMengEvent.addCatchErrorEvent(getActivity(), "goodsPopu+notifyPositionColorBage", mAllData.get(0).skus.get(0).i_id);
            ToastUtil.getInstance().showToast("出现未知异常，请重新选择商品");
            dismiss();
            return;
        }
        int qty = 0;
        for (SkuCheckModel skuCheckModel : mAllData.get(position).skus) {
            qty += Math.abs(skuCheckModel.checked_qty);
        }
        colorCheckManager.notifyBage(position, qty);
    }

    private void notifyAllColorBage() {
        for (int i = 0; i < colors.length; i++) {
            notifyPositionColorBage(i);
        }
        calucateQtyAndAmount();
    }

    /**
     * ALL selects every cell that has a sku_id. GROUP and NORMAL keep only the cell at the
     * adapter's focus index selected.
     */
    private void setCheckType() {
        List<SkuCheckModel> cells = mGoodsCrossSkusAdapter.getData();
        if (mAllCheckBox.isChecked()) {//全选
            mGoodsCrossSkusAdapter.setCheckTypeEnum(CheckTypeEnum.ALL);
            for (SkuCheckModel data : cells) {
                if (!StringUtil.isEmpty(data.sku_id)) {
                    data.isSelected = true;
                }
            }
        } else {
            mGoodsCrossSkusAdapter.setCheckTypeEnum(mGroupCheckBox.isChecked() ? CheckTypeEnum.GROUP : CheckTypeEnum.NORMAL);
            for (int i = 0; i < cells.size(); i++) {
                cells.get(i).isSelected = i == mGoodsCrossSkusAdapter.getFoucusIndex();
            }
        }
        mGoodsCrossSkusAdapter.notifyDataSetChanged();
    }

    /**
     * Stores the batch quantity on the current page and applies it to that color's real SKUs.
     * Without sizes it applies to every SKU instead, negated for RETURN items on the billing page.
     * isAll also writes the value back to the field, which button presses need.
     */
    private void doAllQtyChange(int color_checked_qty, boolean isAll) {
        int curPosition = mViewPager.getCurrentItem();
        if (mAllData != null && mAllData.size() >= curPosition + 1) {
            mAllData.get(curPosition).color_checked_qty = color_checked_qty;
            if (isAll) {
                mAllQtyEdit.setText("" + mAllData.get(curPosition).color_checked_qty);
            }
            if (mHasSize) {

                for (SkuCheckModel item : mAllData.get(curPosition).skus) {
                    if (!StringUtil.isEmpty(item.sku_id)) {
                        item.checked_qty = mAllData.get(curPosition).color_checked_qty;
                    }
                }
            } else {
                for (ColorSkusModel data : mAllData) {
                    for (SkuCheckModel item : data.skus) {
                        if (!StringUtil.isEmpty(item.sku_id)) {
                            if (mIsFromBillingPage && item.billType == BillType.RETURN) {
                                item.checked_qty = -mAllData.get(curPosition).color_checked_qty;
                            } else {
                                item.checked_qty = mAllData.get(curPosition).color_checked_qty;
                            }

                        }
                    }
                }
            }
            fragmentList.get(curPosition).notyfyData();
            // The quick badge is |batch quantity × SKU count|: 2 with 5 SKUs gives 10. The
            // recounts below correct the "全部" page and colors that share its SKU objects.
            colorCheckManager.notifyBage(curPosition, Math.abs(mAllData.get(curPosition).color_checked_qty * mAllData.get(curPosition).skus.size()));
            if (mIsFromSearchPage && StringUtil.isEmpty(mAllData.get(0).color)) {
                if (curPosition == 0) {
                    for (int i = 0; i < colors.length; i++) {
                        notifyPositionColorBage(i);
                    }
                } else {
                    notifyPositionColorBage(0);
                }
            }
            calucateQtyAndAmount();
        }
    }

    /**
     * The synthetic "全部" entry is skipped so its shared SKUs are not counted twice. The quantity
     * sums absolute values, while the amount adds price × signed quantity. For example, a price of
     * 10 with quantities 2 and -1 gives quantity 3 and amount 10. Sale orders use sale_price and
     * other orders cost_price, and the amount is masked on purchase orders when cost prices are
     * hidden.
     */
    private void calucateQtyAndAmount() {
        int qty = 0;
        String amount = "0";
        boolean noAll = false;
        if (colors != null && colors.length > 0 && colors[0].equals("全部")) {
            if (mAllData != null && mAllData.size() > 0 && StringUtil.isEmpty(mAllData.get(0).color)) {
                noAll = true;
            }
        }
        for (ColorSkusModel data : mAllData) {
            if (noAll) {
                noAll = false;
                continue;
            }
            for (SkuCheckModel skuCheckModel : data.skus) {
                qty += Math.abs(skuCheckModel.checked_qty);
                amount = CurrencyUtil.addBigDecimal(amount, CurrencyUtil.multiplyBigDecimal(BillingDataManager.getInstance().orderType == OrderType.SALE_ORDER ? skuCheckModel.sale_price : skuCheckModel.cost_price, skuCheckModel.checked_qty + ""));
            }
        }
        mTotalQtyText.setText("" + qty);
        if (BillingDataManager.getInstance().orderType == OrderType.PURCHASE_ORDER && !BillingDataManager.getInstance().showCostPrice) {
            mTotalAmountText.setText("***");
        } else {
            mTotalAmountText.setText(CurrencyUtil.getCurrencyFormat(amount));
        }

    }

    /**
     * Removes the synthetic first entry, recognized by its empty color when there is more than one
     * label, before returning the list. In search mode outside the billing page, this also removes
     * it from the caller's list.
     */
    public List<ColorSkusModel> getAllData() {
        if (mAllData != null && mAllData.size() > 0 && StringUtil.isEmpty(mAllData.get(0).color) && colors.length > 1) {
            mAllData.remove(0);
        }
        return mAllData;
    }

    /**
     * Collects SKUs with non-zero quantities and copies each quantity into initQty. It returns
     * null as soon as the running signed sum exceeds mSwitchSkuQty. For example, with a cap of 5,
     * quantities 3 and 3 give null.
     */
    public List<SkuCheckModel> getSelectedData() {
        List<SkuCheckModel> dataList = new ArrayList<>();
        int totalQty = 0;
        for (ColorSkusModel colorSkusModel : mAllData) {
            for (SkuCheckModel skuCheckModel : colorSkusModel.skus) {
                if (skuCheckModel.checked_qty != 0) {
                    skuCheckModel.initQty = skuCheckModel.checked_qty + "";
                    totalQty += skuCheckModel.checked_qty;
                    if (totalQty > mSwitchSkuQty) {
                        return null;
                    }
                    dataList.add(skuCheckModel);
                }
            }
        }
        return dataList;
    }

    /**
     * Forwards the dismissal to the listener set through setOnDismissListener, when there is one.
     */
    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        if (onDismissListener != null) {
            onDismissListener.onDismiss(dialog);
        }
    }

    public void setOnDismissListener(DialogInterface.OnDismissListener onDismissListener) {
        this.onDismissListener = onDismissListener;
    }
}
