/*
 * Bottom-sheet dialog for entering quantities for one item's color and size SKUs while billing,
 * with three show types: a per-color list, a list of every color, and a color-by-size grid.
 * setColorSkusModels must be called before the dialog is used. It fills the header (image, item
 * id, name, price range) and hands one shared list to NormalSkusView and CrossSkusView, which edit
 * quantities in place and call back so the total is recomputed. One KeyBordView serves both views:
 * binding an edit slides it open, and its commit key moves focus to the next quantity field. Price
 * edits, stock events from EventBus and the action buttons all work on that same list, and the
 * buttons pass it to the OnCommitListener before closing.
 */
package com.tortarel.juhuotong.ui.home.popu;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.tortarel.JustErp.lib.logic.BaseActivity;
import com.tortarel.JustErp.lib.logic.util.CurrencyUtil;
import com.tortarel.JustErp.lib.style.view.JhtDialog;
import com.tortarel.JustErp.lib.style.view.numkeyboard.KeyBordView;
import com.tortarel.JustErp.lib.utils.ImageLoaderManager;
import com.tortarel.JustErp.lib.utils.StringUtil;
import com.tortarel.JustErp.lib.utils.com.SlideSwitch;
import com.tortarel.common_base.base.ActionConstant;
import com.tortarel.common_base.base.LocalBroadcasts;
import com.tortarel.jht.basemodule.utils.kotlin.NumberUtils;
import com.tortarel.jht.basemodule.utils.kotlin.ViewEKt;
import com.tortarel.jht.midappfeaturesmodule.event.BillingSkusDialogChangePriceEvent;
import com.tortarel.juhuotong.R;
import com.tortarel.juhuotong.dialog.DFModifyPrice;
import com.tortarel.juhuotong.model.OnCommitListener;
import com.tortarel.juhuotong.model.OrderType;
import com.tortarel.juhuotong.model.sku.ColorSkusModel;
import com.tortarel.juhuotong.model.sku.SkuCheckModel;
import com.tortarel.juhuotong.ui.BillingDataManager;
import com.tortarel.juhuotong.ui.MuchPicsActivity;
import com.tortarel.juhuotong.ui.home.PricePwdCheckHelper;
import com.tortarel.juhuotong.ui.home.activity.CheckStockActivity;
import com.tortarel.juhuotong.ui.home.model.CheckTypeEnum;
import com.tortarel.juhuotong.ui.home.model.SkusShowTypeEnum;
import com.tortarel.juhuotong.ui.order.model.bean.OrderDetailModel;
import com.tortarel.juhuotong.util.GoodsSortUtil;
import com.tortarel.juhuotong.util.UpdateOrderUtil;
import com.tortarel.juhuotong.warehouse.WarehouseUtils;
import com.tortarel.juhuotong.warehouse.model.WareHouseEntity;
import com.nineoldandroids.animation.ValueAnimator;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import timber.log.Timber;

public class BillingSkusDialog extends BottomSheetDialog {

    private SlideSwitch mCrossGroupSwitch;
    /**
     * Current show type. It starts as the per-color list and changes only through the show-type
     * icon's click handler, which keeps both views' visibility in step with it.
     */
    private SkusShowTypeEnum showTypeEnum = SkusShowTypeEnum.SKUS_COLOR;
    private CrossSkusView mCrossSkusView;
    private NormalSkusView mNormalSkuView;
    private FrameLayout mParentView;
    private TextView mTotalQtyText;
    private TextView mIIdText;
    private TextView mNameText;
    private TextView mPriceText;
    /**
     * The item's SKUs grouped by color. This list is shared, not copied: both SKU views, price
     * edits, stock events and the commit callback all read or change the same objects.
     */
    private ArrayList<ColorSkusModel> mAllData;
    private ImageView mGoodsImg;
    private String i_id;
    private boolean mHasSize = true;//默认显示尺码
    private boolean mHasLongLengthColor = false;
    /**
     * One picture URL per color, taken from that color's first SKU. Index i matches color position
     * i in mAllData, so the normal view's color position can index it directly.
     */
    private ArrayList<String> colorUrls;
    private SlideSwitch mCrossAllSwitch;
    private View btnsLayout;
    private KeyBordView mKeyboardView;
    /**
     * Natural keyboard height, measured once in initView. showOrHieKeyBoard animates the bottom
     * layout by this amount.
     */
    private int mKeyBoardHeight;
    private LinearLayout mKeyBoardLayout;
    private View mGotoPayBtn;
    private View mGoonChooseBtn;
    private View mCommitUpdateBtn;
    private TextView mSupplierText;
    private TextView mWmsText;

    /**
     * Registers with EventBus here. The dismiss listener set in initDialog unregisters, so a
     * dialog that is built but never dismissed stays registered.
     */
    public BillingSkusDialog(Activity activity) {
        super(activity, R.style.BottomSheetDialogStyle);
        setContentView(R.layout.popu_billing_page_skus);
        initView();
        initListener();
        initDialog();
        EventBus.getDefault().register(this);
    }

    private void initDialog() {
        mParentView.setBackgroundResource(android.R.color.transparent);
        setOnShowListener(new OnShowListener() {
            @Override
            public void onShow(DialogInterface dialogInterface) {
                BottomSheetDialog d = (BottomSheetDialog) dialogInterface;
                CoordinatorLayout parent = (CoordinatorLayout) mParentView.getParent();
                // Sets the peek height to the sheet's full laid-out height so it opens fully
                // expanded instead of at the default partial height. Then it asks the
                // coordinator's parent to lay out again so the new peek height takes effect.
                BottomSheetBehavior.from(mParentView).setPeekHeight(mParentView.getHeight());
                parent.getParent().requestLayout();
            }
        });
        setOnDismissListener(new OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                // Pairs with the register call in the constructor, so a closed dialog no longer
                // gets price or stock events.
                EventBus.getDefault().unregister(BillingSkusDialog.this);
            }
        });
    }

    private ImageView mShowTypeImg;
    private SlideSwitch mSkusAllSelectSwitch;

    protected void initView() {
        mSupplierText = findViewById(R.id.tv_supplier);
        mWmsText = findViewById(R.id.tv_wms);
        setWms();
        mParentView = findViewById(R.id.design_bottom_sheet);
        mGotoPayBtn = findViewById(R.id.btn_goto_pay);
        mGoonChooseBtn = findViewById(R.id.btn_goon_choose);
        mCommitUpdateBtn = findViewById(R.id.btn_commit);
        mKeyboardView = findViewById(R.id.keyboard_view);
        mKeyboardView.setCommitText("下一个");
        mTotalQtyText = findViewById(R.id.tv_total_qty);
        mIIdText = findViewById(R.id.tv_i_id);
        mNameText = findViewById(R.id.tv_name);
        mPriceText = findViewById(R.id.tv_price);
        mGoodsImg = findViewById(R.id.iv_goods);
        btnsLayout = findViewById(R.id.layout_btns);
        mNormalSkuView = findViewById(R.id.normal_view);
        mNormalSkuView.bindKeyboardView(mKeyboardView);
        mCrossSkusView = findViewById(R.id.cross_view);
        mCrossSkusView.bindKeyboardView(mKeyboardView);
        mShowTypeImg = findViewById(R.id.iv_show_type);
        mSkusAllSelectSwitch = findViewById(R.id.slide_skus_all);
        mCrossAllSwitch = findViewById(R.id.slide_cross_all);
        mCrossGroupSwitch = findViewById(R.id.slide_cross_group);
        mKeyBoardLayout = findViewById(R.id.layout_bottom);
        mKeyboardView.isShowing = false;
        // Measures the keyboard with UNSPECIFIED specs before any layout pass, so its natural
        // height is known while it is still collapsed.
        int w = View.MeasureSpec.makeMeasureSpec(0,
                View.MeasureSpec.UNSPECIFIED);
        int h = View.MeasureSpec.makeMeasureSpec(0,
                View.MeasureSpec.UNSPECIFIED);
        mKeyboardView.measure(w, h);
        mKeyBoardHeight = mKeyboardView.getMeasuredHeight();
        setOnDismissListener(new OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                showOrHieKeyBoard(false);
            }
        });
    }

    private void setWms() {
        WareHouseEntity wareHouseEntity = BillingDataManager.getInstance().getSelectWareHouseEntity();
        if (wareHouseEntity != null && mWmsText != null) {
            mWmsText.setText(wareHouseEntity.name);
        }
    }

    private void initListener() {
        mGoodsImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the picture viewer with every color's picture, starting at the color
                // currently chosen in the normal view.
                if (colorUrls != null && colorUrls.size() > 0) {
                    Intent intent = new Intent(scanForActivity(getContext()), MuchPicsActivity.class);
                    intent.putExtra("urls", colorUrls);
                    intent.putExtra("index", mNormalSkuView.getmColorPosition());
                    scanForActivity(getContext()).startActivity(intent);
                }
            }
        });
        setOnKeyListener(new OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                // Back only closes the keyboard when it is open, and the event is consumed.
                // Otherwise it returns false and the dialog handles back as usual.
                if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
                    if (mKeyboardView.isShowing) {
                        showOrHieKeyBoard(false);
                        return true;
                    }
                }
                return false;
            }
        });
        mNormalSkuView.setOnColorCheckChangeListener(new ColorCheckManager.OnCheckChangedListener() {
            @Override
            public void onCheckChanged(int position) {
                // Swaps the header image to the newly checked color's picture. The bounds check
                // covers a position with no matching URL.
                if (colorUrls != null && mNormalSkuView.getmColorPosition() < colorUrls.size())
                    ImageLoaderManager.loadRounderCornerImage(getContext(), colorUrls.get(mNormalSkuView.getmColorPosition()), mGoodsImg, 10);
            }
        });
        findViewById(R.id.iv_close).setOnClickListener(onClickListener);
        findViewById(R.id.layout_check_stock).setOnClickListener(onClickListener);
        mGotoPayBtn.setOnClickListener(onClickListener);
        mGoonChooseBtn.setOnClickListener(onClickListener);
        mCommitUpdateBtn.setOnClickListener(onClickListener);
        findViewById(R.id.ll_price).setOnClickListener(onClickListener);
        // INVISIBLE rather than GONE, so for requisitions the price area keeps its space but
        // cannot be seen or tapped.
        ViewEKt.setNewVisibility(findViewById(R.id.ll_price), BillingDataManager.getInstance().orderType == OrderType.REQUISITION ? View.INVISIBLE : View.VISIBLE);
        mKeyboardView.setonBindEditChangedListener(new KeyBordView.OnBindEditChangedListener() {
            @Override
            public void onBindEditChanged(EditText editText) {
                // Any edit that binds to the keyboard opens it. The rest appends the last known
                // price of the edited SKU, read from the tag on the EditText, to the header price
                // range.
                showOrHieKeyBoard(true);
                if (editText != null) {
                    SkuCheckModel skuCheckModel = (SkuCheckModel) editText.getTag();
                    if (skuCheckModel != null) {
                        String rangStr = getRangPrice();
                        // Purchase orders show the last cost price and are masked by
                        // showCostPrice. Every other order type shows the last order price and is
                        // masked by showSalePrice. The hint is only added when the stored last
                        // price is non-empty.
                        if (BillingDataManager.getInstance().orderType == OrderType.PURCHASE_ORDER) {
                            if (!StringUtil.isEmpty(skuCheckModel.last_cost_price)) {
                                if (!BillingDataManager.getInstance().showCostPrice) {
                                    rangStr += "(上次入库价 *** )";
                                } else {
                                    rangStr += "(上次入库价" + CurrencyUtil.div(skuCheckModel.last_cost_price, "1", 2) + ")";
                                }
                            }
                        } else {
                            String priceStr = "***";
                            if (BillingDataManager.getInstance().showSalePrice) {
                                priceStr = CurrencyUtil.div(skuCheckModel.last_order_price, "1", 2);
                            }
                            if (!StringUtil.isEmpty(skuCheckModel.last_order_price))
                                rangStr += "(上次价格" + priceStr + ")";
                        }
                        mPriceText.setText(rangStr);
                    }
                }
            }
        });
        mKeyboardView.setDownClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showOrHieKeyBoard(false);
            }
        });
        mKeyboardView.setOnCommitlClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The commit key is labeled as "next" in initView, so it moves focus to the next
                // quantity field rather than committing the order.
                searchNextFocus();
            }
        });
        mSkusAllSelectSwitch.setSlideSwitchListener(new SlideSwitch.SlideSwitchListener() {
            @Override
            public void open(SlideSwitch slideSwitch) {
                mNormalSkuView.setIsAllSkuChooseStatus(true);
            }

            @Override
            public void close(SlideSwitch slideSwitch) {
                mNormalSkuView.setIsAllSkuChooseStatus(false);

            }
        });
        // Every quantity change in either view recomputes the header total over all colors.
        mNormalSkuView.setOnQtyChangedListener(new OnCommitListener() {
            @Override
            public void onCommit(Object data, String action) {
                calculateQty();
            }
        });
        // initListener runs from the constructor, while mHasSize still holds its default of true.
        // So these cross-view listeners are set in every case, even for items without sizes.
        if (mHasSize) {
            mCrossSkusView.setOnQtyChangedListener(new OnCommitListener() {
                @Override
                public void onCommit(Object data, String action) {
                    calculateQty();
                }
            });
            mCrossAllSwitch.setSlideSwitchListener(slideSwitchListener);
            mCrossGroupSwitch.setSlideSwitchListener(slideSwitchListener);
        }
        mShowTypeImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each tap moves to the next show type. With several colors and sizes the cycle is
                // per-color, then all colors, then the grid, then back to per-color. With a single
                // color it skips the all-colors step. The grid is never entered when an
                // update-order quantity tip is active, during tag billing, or when no SKU has a
                // size.
                if (showTypeEnum == SkusShowTypeEnum.SKUS_COLOR) {
                    if (mAllData.size() > 1) {
                        showTypeEnum = SkusShowTypeEnum.SKUS_ALL;
                        mShowTypeImg.setImageResource(R.drawable.icon_skus_un_normal);
                    } else if (StringUtil.isEmpty(UpdateOrderUtil.getUpdateOrderQtyTipString()) && !isUnicodeBilling()) {
                        showTypeEnum = mHasSize ? SkusShowTypeEnum.SKUS_CROSS : SkusShowTypeEnum.SKUS_COLOR;
                        mShowTypeImg.setImageResource(mHasSize ? R.drawable.icon_skus_cross : R.drawable.icon_skus_normal);
                    }
                } else if (showTypeEnum == SkusShowTypeEnum.SKUS_ALL) {
                    if (!StringUtil.isEmpty(UpdateOrderUtil.getUpdateOrderQtyTipString()) || isUnicodeBilling()) {
                        // Leaving for the per-color list resets both grid switches and the grid's
                        // check type, so ALL or GROUP mode does not linger unseen.
                        mCrossAllSwitch.setState(false);
                        mCrossGroupSwitch.setState(false);
                        mCrossSkusView.setCheckTypeEnum(CheckTypeEnum.NORMAL);
                        showTypeEnum = SkusShowTypeEnum.SKUS_COLOR;
                        mShowTypeImg.setImageResource(R.drawable.icon_skus_normal);
                    } else {
                        showTypeEnum = mHasSize ? SkusShowTypeEnum.SKUS_CROSS : SkusShowTypeEnum.SKUS_COLOR;
                        mShowTypeImg.setImageResource(mHasSize ? R.drawable.icon_skus_cross : R.drawable.icon_skus_normal);
                        // The grid is refreshed on entry because quantities may have been changed
                        // in the list view while it was hidden.
                        mCrossSkusView.notifyData();
                    }
                } else if (showTypeEnum == SkusShowTypeEnum.SKUS_CROSS) {
                    mCrossAllSwitch.setState(false);
                    mCrossGroupSwitch.setState(false);
                    mCrossSkusView.setCheckTypeEnum(CheckTypeEnum.NORMAL);
                    showTypeEnum = SkusShowTypeEnum.SKUS_COLOR;
                    mShowTypeImg.setImageResource(R.drawable.icon_skus_normal);
                }
                // After any transition, the visibility of the two views and the two switch rows is
                // derived from the new show type. The all-select row only shows for the per-color
                // list with more than one color.
                mNormalSkuView.setShowTypeEnum(showTypeEnum);
                mNormalSkuView.setVisibility(showTypeEnum == SkusShowTypeEnum.SKUS_CROSS ? View.GONE : View.VISIBLE);
                mCrossSkusView.setVisibility(showTypeEnum == SkusShowTypeEnum.SKUS_CROSS ? View.VISIBLE : View.GONE);
                ((View) mSkusAllSelectSwitch.getParent()).setVisibility((showTypeEnum == SkusShowTypeEnum.SKUS_COLOR && mAllData.size() > 1) ? View.VISIBLE : View.GONE);
                ((View) mCrossAllSwitch.getParent()).setVisibility((showTypeEnum == SkusShowTypeEnum.SKUS_CROSS) ? View.VISIBLE : View.GONE);
            }
        });
    }

    /**
     * Shared by the grid's ALL and GROUP switches. Opening one turns the other off, and the grid's
     * check type follows whichever one was opened. Closing either one returns the grid to NORMAL.
     */
    SlideSwitch.SlideSwitchListener slideSwitchListener = new SlideSwitch.SlideSwitchListener() {
        @Override
        public void open(SlideSwitch slideSwitch) {
            if (slideSwitch == mCrossGroupSwitch)
                mCrossAllSwitch.setState(false, false);
            else
                mCrossGroupSwitch.setState(false, false);
            mCrossSkusView.setCheckTypeEnum(slideSwitch == mCrossGroupSwitch ? CheckTypeEnum.GROUP : CheckTypeEnum.ALL);
        }


        @Override
        public void close(SlideSwitch slideSwitch) {
            mCrossSkusView.setCheckTypeEnum(CheckTypeEnum.NORMAL);

        }
    };

    /**
     * Used when reopening the dialog for SKUs already on the billing page. Only the confirm-edit
     * button stays visible, and the total is recomputed at once from the existing checked
     * quantities.
     */
    public void setColorPosition(int position) {
        mNormalSkuView.setmColorPosition(position);
        if (colorUrls != null && mNormalSkuView.getmColorPosition() < colorUrls.size())
            ImageLoaderManager.loadRounderCornerImage(getContext(), colorUrls.get(mNormalSkuView.getmColorPosition()), mGoodsImg, 10);
        mCommitUpdateBtn.setVisibility(View.VISIBLE);
        mGoonChooseBtn.setVisibility(View.GONE);
        mGotoPayBtn.setVisibility(View.GONE);
        mCrossSkusView.setmIsFromBillingPage(true);
        calculateQty();
    }

    private View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int id = v.getId();
            if (id == R.id.layout_check_stock) {
                // While an update-order quantity tip is active, the stock check is blocked and the
                // tip is shown instead.
                String orderQtyTipString = UpdateOrderUtil.getUpdateOrderQtyTipString();
                if (!StringUtil.isEmpty(orderQtyTipString)) {
                    JhtDialog.showTip(scanForActivity(getContext()), orderQtyTipString);
                    return;
                }
                Intent intent = new Intent(getContext(), CheckStockActivity.class);
                intent.putExtra("i_id", i_id);
                scanForActivity(getContext()).startActivity(intent);

            } else if (id == R.id.ll_price) {
                // Price editing sits behind the price password check. Only when that check passes
                // is the modify-price dialog opened on the shared SKU list.
                PricePwdCheckHelper.getInstance().checkPwd((BaseActivity) scanForActivity(getContext()), null, new PricePwdCheckHelper.OnCheckPwdSuccessListener() {
                    @Override
                    public void onCheckPwdSuccess() {
                        DFModifyPrice dfModifyPrice = DFModifyPrice.newInstance(mAllData, new DFModifyPrice.Callback() {
                            @Override
                            public void success(boolean isSkuModify, String prices, HashMap<String, HashMap<String, String>> map) {
                                // A change that is not per SKU is ignored here and leaves the SKUs
                                // untouched.
                                if (!isSkuModify) return;
                                Timber.tag("123===").d("==============");
                                Timber.tag("123===").d(map.toString());
                                Timber.tag("123===").d("==============");
                                // The returned map is keyed first by color and then by sku_id. New
                                // prices are written into the cost price for purchase orders and
                                // into the sale price otherwise, matching the field that
                                // getRangPrice reads.
                                for (ColorSkusModel colorSkusModel : mAllData) {
                                    HashMap<String, String> colorPrices = map.get(colorSkusModel.color);
                                    for (SkuCheckModel skuCheckModel : colorSkusModel.skus) {
                                        if (BillingDataManager.getInstance().orderType == OrderType.PURCHASE_ORDER) {
                                            skuCheckModel.cost_price = colorPrices.get(skuCheckModel.sku_id);
                                        } else {
                                            skuCheckModel.sale_price = colorPrices.get(skuCheckModel.sku_id);
                                        }
                                    }
                                }
                                // Only the view for the current show type is refreshed. The grid
                                // is also refreshed whenever it is entered from the all-colors
                                // list.
                                if (showTypeEnum == SkusShowTypeEnum.SKUS_CROSS) {
                                    mCrossSkusView.notifyData();
                                } else {
                                    mNormalSkuView.notifyData();
                                }
                                // The header shows the price text returned by the modify-price
                                // dialog rather than a range recomputed with getRangPrice.
                                mPriceText.setText(prices);
                                ((BaseActivity) scanForActivity(getContext())).playEnd();
                            }
                        });
                        if (dfModifyPrice == null) return;
                        dfModifyPrice.showNow(((BaseActivity) scanForActivity(getContext())).getSupportFragmentManager(), "DFModifyPrice");
                    }

                    @Override
                    public void onCheckPwdFail() {

                    }
                });

            } else if (id == R.id.iv_close) {
                dismiss();
            } else if (id == R.id.btn_goto_pay) {//立即结算
                doCommit("立即结算");
            } else if (id == R.id.btn_goon_choose) {//继续选款
                doCommit("继续选款");
            } else if (id == R.id.btn_commit) {//确认修改
                doCommit("确认修改");
            }
        }
    };

    // 是否是吊牌开单
    private boolean isUnicodeBilling() {
        return BillingDataManager.getInstance().isUnicodeBilling();
    }

    /**
     * For the selected warehouse, its own pack-activated flag replaces the global one. The result
     * is true only for a sale order that already exists, has status sent or Delivering (either
     * case), and whose warehouse has packing active.
     */
    private boolean isUpdatingSaleOrderAndCurWmsIsPackActivated() {
        boolean isPackActivated = BillingDataManager.getInstance().getPackActivated();
        WareHouseEntity wareHouseEntity = BillingDataManager.getInstance().getSelectWareHouseEntity();
        if (wareHouseEntity != null) {
            isPackActivated = WarehouseUtils.findWarehousePackActivated(wareHouseEntity.id, wareHouseEntity.name);
        }
        OrderDetailModel orderDetailModel = BillingDataManager.getInstance().getOrderDetailModel();
        boolean isSent = false;
        if (orderDetailModel != null &&
                (orderDetailModel.status.equalsIgnoreCase("sent") || orderDetailModel.status.equalsIgnoreCase("Delivering"))
        ) {
            isSent = true;
        }
        return isPackActivated && BillingDataManager.getInstance().orderType == OrderType.SALE_ORDER && BillingDataManager.getInstance().hasOrder() && isSent;
    }


    OnCommitListener onCommitListener;


    /**
     * The three buttons pass their label as the action. Confirm-edit changes SKUs already on the
     * billing page, so it skips adding to the cart. Without a commit listener, nothing happens
     * beyond the cart step and the dialog stays open.
     */
    private void doCommit(String type) {
        if (!type.equals("确认修改")) { //是否去结算将 sku 添加到购物车
            addDataToCart(mAllData);
        }

        if (onCommitListener != null) {
            onCommitListener.onCommit(mAllData, type);
            // After the listener has handled the SKUs, a local broadcast tells the billing page to
            // refresh, and then the dialog closes.
            LocalBroadcasts.sendLocalBroadcast(ActionConstant.ACTION_NOTIFY_BILLING_PAGE);
            dismiss();
        }
    }

    public void setOnCommitListener(OnCommitListener onCommitListener) {
        this.onCommitListener = onCommitListener;
    }

    /**
     * The null check is on the dialog's own list, but the list that is actually added is the
     * argument.
     */
    public void addDataToCart(ArrayList<ColorSkusModel> colorSkusModels) {
        if (this.mAllData != null) {
            GoodsSortUtil.addSelectedGoodsToDataShoppingCart(colorSkusModels);
        }
    }


    /**
     * Expects a non-empty list whose first color has at least one SKU, because the header is built
     * from mAllData.get(0).skus.get(0). If that SKU has no picture, the first non-empty picture
     * within the first color is used.
     */
    public void setColorSkusModels(ArrayList<ColorSkusModel> colorSkusModels) {
        mAllData = colorSkusModels;
        SkuCheckModel skuCheckModel = mAllData.get(0).skus.get(0);
        this.i_id = skuCheckModel.i_id;
        String pic = skuCheckModel.pic;
        if (StringUtil.isEmpty(pic)) {
            for (SkuCheckModel skuCheckModel1 : mAllData.get(0).skus) {
                if (!StringUtil.isEmpty(skuCheckModel1.pic)) {
                    pic = skuCheckModel1.pic;
                    break;
                }
            }
        }
        if (BillingDataManager.getInstance().showSupplier) {
            if (mAllData.get(0).skus.size() > 0 && !StringUtil.isEmpty(mAllData.get(0).skus.get(0).supplier_name)) {
                mSupplierText.setText(mAllData.get(0).skus.get(0).supplier_name);
                ((View) mSupplierText.getParent()).setVisibility(View.VISIBLE);
            }

        }
        ((View) mSkusAllSelectSwitch.getParent()).setVisibility(mAllData.size() == 1 ? View.GONE : View.VISIBLE);
        ImageLoaderManager.loadRounderCornerImage(getContext(), pic, mGoodsImg, 10);
        mIIdText.setText(skuCheckModel.i_id);
        mNameText.setText(skuCheckModel.name);
        String rangStr = getRangPrice();
        mPriceText.setText(rangStr);
        // Long color names are only checked for items without sizes, since the flag only matters
        // to the normal view's layout in that case.
        mHasSize = hasSize(mAllData);
        if (!mHasSize) {
            mHasLongLengthColor = hasLongLengthColor(mAllData);
        }
        ArrayList<String> colors = new ArrayList<>();
        ArrayList<String> sizes = new ArrayList<>();
        colorUrls = new ArrayList<>();
        ArrayList<SkuCheckModel> skus = new ArrayList<>();
        for (ColorSkusModel colorSkusModel : mAllData) {
            colors.add(colorSkusModel.color);
            if (colorSkusModel.skus != null) {
                boolean first = false;
                for (SkuCheckModel skuCheckModel1 : colorSkusModel.skus) {
                    // Compared by reference, so exactly one picture is added per color, keeping
                    // colorUrls aligned with color positions.
                    if (skuCheckModel1 == colorSkusModel.skus.get(0)) {
                        colorUrls.add(skuCheckModel1.pic);
                    }
                    // Within each color, the first SKU that has a sku_id is flagged isFirstUnbind,
                    // and only for items with sizes.
                    if (mHasSize && !StringUtil.isEmpty(skuCheckModel1.sku_id) && !first) {
                        skuCheckModel1.isFirstUnbind = true;
                        first = true;
                    }
                    skus.add(skuCheckModel1);
                    if (skuCheckModel1.size != null && !sizes.contains(skuCheckModel1.size)) {
                        sizes.add(skuCheckModel1.size);
                    }
                }
            }
        }
        if (mNormalSkuView != null) {
            mNormalSkuView.setHasSize(mHasSize);//有尺码
            mNormalSkuView.setHasLongLengthColor(mHasLongLengthColor);
            mNormalSkuView.setList(mAllData);
            // Items without sizes get one simulated tap on the show-type icon after 100 ms, and
            // then the icon is hidden. With several colors this switches to the all-colors list.
            // With one color it stays on the per-color list. The delay lets the views take the new
            // list before the tap runs.
            if (!mHasSize && !BillingDataManager.getInstance().isWholeHandBilling) {
                mShowTypeImg.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        mShowTypeImg.callOnClick();
                        mShowTypeImg.setVisibility(View.GONE);
                    }
                }, 100);

            }
        }
        if (mHasSize) {
            if (mCrossSkusView != null) mCrossSkusView.setColorSkusModels(mAllData);
        }
        // Whole-hand billing keeps the default show type: the icon is hidden and the delayed tap
        // above is not scheduled.
        if (BillingDataManager.getInstance().isWholeHandBilling) {
            mShowTypeImg.setVisibility(View.GONE);
        }
    }

    /**
     * Returns the header price text. It is "***" when the order type's price is hidden, and ""
     * before any data is set. Otherwise it gives one price, or min-max across all SKUs, read from
     * the cost price for purchase orders and the sale price otherwise, each rounded to two
     * decimals.
     */
    private String getRangPrice() {
        if (BillingDataManager.getInstance().orderType == OrderType.PURCHASE_ORDER) {
            if (!BillingDataManager.getInstance().showCostPrice) {
                return "***";
            }
        } else {
            if (!BillingDataManager.getInstance().showSalePrice) {
                return "***";
            }
        }
        if (mAllData != null) {
            // The scan starts from the extreme int values as numeric strings, so the first SKU's
            // price replaces both. For example, prices 59, 79 and 59 give min 59 and max 79, and
            // the result is the two of them joined by "-". If every price is 59, min equals max
            // and one price is returned.
            String min = String.valueOf(Integer.MAX_VALUE);
            String max = String.valueOf(Integer.MIN_VALUE);
            for (ColorSkusModel colorSkusModel : mAllData) {
                if (colorSkusModel.skus != null) {
                    for (SkuCheckModel skuCheckModel : colorSkusModel.skus) {
                        String price = skuCheckModel.sale_price;
                        if (BillingDataManager.getInstance().orderType == OrderType.PURCHASE_ORDER) {
                            price = skuCheckModel.cost_price;
                        }
                        if (NumberUtils.compareTo(price, max) > 0) {
                            max = price;
                        }
                        if (NumberUtils.compareTo(price, min) < 0) {
                            min = price;
                        }
                    }
                }
            }
            if (NumberUtils.compareTo(max, min) == 0) {
                String price = CurrencyUtil.div(max + "", "1", 2);
                return price + "";
            } else {
                String minPrice = CurrencyUtil.div(min + "", "1", 2);
                String maxPrice = CurrencyUtil.div(max + "", "1", 2);
                return minPrice + "-" + maxPrice;
            }
        }
        return "";
    }

    /**
     * True as soon as any SKU in any color has a non-empty size. This decides whether the grid
     * view is used at all.
     */
    private boolean hasSize(List<ColorSkusModel> data) {
        for (ColorSkusModel colorSkusModel : data) {
            for (SkuCheckModel skuCheckModel : colorSkusModel.skus) {
                if (!StringUtil.isEmpty(skuCheckModel.size)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * True when any SKU's color name is longer than six characters.
     */
    private boolean hasLongLengthColor(List<ColorSkusModel> data) {
        for (ColorSkusModel colorSkusModel : data) {
            for (SkuCheckModel skuCheckModel : colorSkusModel.skus) {
                if (!StringUtil.isEmpty(skuCheckModel.color) && skuCheckModel.color.length() > 6) {
                    return true;
                }
            }
        }
        return false;
    }

    private void showOrHieKeyBoard(boolean isShow) {
        // Returns early when the keyboard is already in the requested state, so no animation is
        // started twice in the same direction.
        if ((isShow && mKeyboardView.isShowing) || (!isShow && !mKeyboardView.isShowing)) return;
        ValueAnimator va = ValueAnimator.ofFloat(isShow ? 0 : 1, isShow ? 1 : 0);
        va.setDuration(300);
        va.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) mKeyBoardLayout.getLayoutParams();
                // The animated value goes from 0 to 1 when opening and from 1 to 0 when closing.
                // The bottom layout's height is the button row plus that fraction of the keyboard
                // height, so the keyboard slides in or out over 300 ms while the buttons stay
                // visible.
                layoutParams.height = (int) (btnsLayout.getHeight() + mKeyBoardHeight * (Float) valueAnimator.getAnimatedValue());
                mKeyBoardLayout.setLayoutParams(layoutParams);
            }
        });
        va.start();
        // The flag is set as soon as the animation starts, not when it ends, so a second call for
        // the same state during the animation is ignored.
        mKeyboardView.isShowing = isShow;
        if (!isShow) {
            // On hide, the keyboard is unbound from its EditText, so later key presses are not
            // written into the last edit.
            mKeyboardView.releaseBindEdit();
        }

    }

    /**
     * The total adds absolute values. For example, checked quantities 3 and -2 show a total of 5,
     * not 1.
     */
    private void calculateQty() {
        int qty = 0;
        for (ColorSkusModel colorSkusModel : mAllData) {
            for (SkuCheckModel skuCheckModel : colorSkusModel.skus) {
                qty = qty + Math.abs(skuCheckModel.checked_qty);
            }
        }
        mTotalQtyText.setText(qty + "");
    }

    /**
     * Walks down the ContextWrapper chain until it reaches an Activity. A dialog's context is
     * usually a theme wrapper around the activity. Returns null if no Activity is found.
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
     * Handles the keyboard's "next" key. It closes the keyboard when the grid is in ALL or GROUP
     * mode, when nothing has focus, when focus is on the all-quantity edit, or when there is no
     * next field to move to.
     */
    private void searchNextFocus() {
        if (showTypeEnum == SkusShowTypeEnum.SKUS_CROSS && mCrossSkusView.getCheckTypeEnum() != CheckTypeEnum.NORMAL) {
            showOrHieKeyBoard(false);
            return;
        }
        View currentFocusView = mParentView.findFocus();
        if (currentFocusView == null || currentFocusView == mNormalSkuView.getAllQtyEdit()) {
            showOrHieKeyBoard(false);
            return;
        }
        int direction = View.FOCUS_DOWN;
        if (showTypeEnum == SkusShowTypeEnum.SKUS_CROSS) {
            direction = View.FOCUS_RIGHT;
        }
        // In the grid, the next field is found through adapter data, not through view focus
        // search. The current position comes from the view's tag. The selection flag moves forward
        // past entries without a sku_id. For example, from position 2, with six entries where 3
        // and 4 have no sku_id, it lands on 5.
        if (currentFocusView.getId() == R.id.ed_qty_cross && direction == View.FOCUS_RIGHT) {
            int position = (int) currentFocusView.getTag(R.id.ed_qty_cross);
            List<SkuCheckModel> data = mCrossSkusView.getSkusAdapter().getData();
            if (position < data.size() - 1) {
                data.get(position).isSelected = false;
                int next = position + 1;
                boolean found = false;
                // The loop stops at the last index, so the last entry can be chosen without its
                // sku_id being checked. If the current position is already the last one, control
                // falls through and the keyboard closes.
                while (!found && next < data.size() - 1) {
                    if (StringUtil.isEmpty(data.get(next).sku_id))
                        next++;
                    else found = true;
                }
                data.get(next).isSelected = true;
                // The target row may not have a view yet. In that case focus is not moved, but the
                // selection flag has still changed.
                EditText editText = (EditText) mCrossSkusView.getSkusAdapter().getViewByPosition(next, R.id.ed_qty_cross);
                if (editText != null) {
                    editText.requestFocus();
                }
                return;
            }
        } else {
            View view = mParentView.focusSearch(currentFocusView, direction);
            if (view != null) {
                // In the list views, focus moves down. The only exception is landing on a price
                // field from a non-price field.
                if (view.getId() != R.id.tv_sale_price || currentFocusView.getId() == R.id.tv_sale_price) {
                    view.requestFocus();
                    return;
                } else {
                    // skip the price field and move on to the size quantity to its right
                    View descend = mParentView.focusSearch(view, View.FOCUS_RIGHT);
                    if (descend != null && descend.getId() == R.id.tv_qty_size) {
                        descend.requestFocus();
                        return;
                    }
                }
            }
        }

        showOrHieKeyBoard(false);
    }

    /**
     * Posted after prices change elsewhere. It recomputes the header range from the shared list.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void changePriceTv(BillingSkusDialogChangePriceEvent event) {
        mPriceText.setText(getRangPrice());
    }

    /**
     * EventBus matches events by class, so any posted HashMap of strings arrives here. Each entry
     * maps a sku_id to its new stock quantity. SKUs without a sku_id, or absent from the map, keep
     * their stock.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(HashMap<String, String> map) {
        if (mAllData != null) {
            for (ColorSkusModel colorSkusModel : mAllData) {
                for (SkuCheckModel skuCheckModel : colorSkusModel.skus) {
                    if (!StringUtil.isEmpty(skuCheckModel.sku_id)) {
                        if (map.containsKey(skuCheckModel.sku_id))
                            skuCheckModel.stock_qty = map.get(skuCheckModel.sku_id);
                    }
                }
            }
            // Only the normal view is refreshed. The grid shows updated stock once it is next
            // refreshed.
            if (showTypeEnum != SkusShowTypeEnum.SKUS_CROSS) {
                mNormalSkuView.notifyData();
            }
        }
        // The selected warehouse may have changed along with the stock, so its name is shown
        // again.
        setWms();

    }
}
