/*
 * Displays the SKUs picked for the current bill and lets the user edit them. The goods list and
 * totals come from the shared BillingDataManager singleton and are shown in a RecyclerView through
 * BillingAdapter, with quantity and amount totals in a bottom bar. Taps on row children open
 * remark, price-change, delete, SKU and quantity dialogs. Each of these changes models owned by
 * the data manager and then calls notifyData or calculateQtyAndAmount to redraw the list, totals,
 * header and remark badge. Dialogs need the hosting Activity, found by unwrapping the view's
 * Context. The caller supplies the commit button's text and click handler.
 */
package com.tortarel.juhuotong.ui.home.fragment.billing;

import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.DialogInterface;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSON;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.guanaj.easyswipemenulibrary.EasySwipeMenuLayout;
import com.tortarel.JustErp.lib.logic.BaseActivity;
import com.tortarel.JustErp.lib.logic.util.CurrencyUtil;
import com.tortarel.JustErp.lib.style.view.JhtDialog;
import com.tortarel.JustErp.lib.style.view.MTextView;
import com.tortarel.JustErp.lib.utils.StringUtil;
import com.tortarel.jht.basemodule.utils.kotlin.ViewEKt;
import com.tortarel.juhuotong.R;
import com.tortarel.juhuotong.SmallApp;
import com.tortarel.juhuotong.dialog.DFModifyPrice;
import com.tortarel.juhuotong.model.OnCommitListener;
import com.tortarel.juhuotong.model.OrderType;
import com.tortarel.juhuotong.model.sku.ColorSkusModel;
import com.tortarel.juhuotong.model.sku.GoodsModel;
import com.tortarel.juhuotong.model.sku.SkuCheckModel;
import com.tortarel.juhuotong.ui.BillingDataManager;
import com.tortarel.juhuotong.ui.home.PricePwdCheckHelper;
import com.tortarel.juhuotong.ui.home.adapter.BillingAdapter;
import com.tortarel.juhuotong.ui.home.popu.BillingQtyAndPriceDialog;
import com.tortarel.juhuotong.ui.home.popu.BillingSkusDialog;
import com.tortarel.juhuotong.util.UMengEvent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class BillingContentView extends FrameLayout {
    private View mHeaderLayout;
    private BillingAdapter mAdapter;
    private RecyclerView mRecyclerView;
    private TextView mQtyText;
    private TextView mAmountText;
    /**
     * Rebuilt on every showSkusDialog call, while qtyAndPriceDialog below is created once and
     * reused.
     */
    private BillingSkusDialog skusDialog;
    private BillingQtyAndPriceDialog qtyAndPriceDialog;
    private MTextView mGotoPayBtn;
    private View mRemarkBadgeView;
    /**
     * Same instance that BillingDataManager.getInstance() returns elsewhere in this class, so
     * writes through either path reach the same lists and flags.
     */
    private BillingDataManager dataManager;
    private View mCheckQtyAndPriceDetailBtn;
    private ImageView mCheckDetailPriceArrowImg;
    /**
     * Looked up by the same id as mCheckQtyAndPriceDetailBtn, so hiding the amount for
     * requisitions also hides the detail button.
     */
    private View mAmountView;
    private View mRemarkBtn;

    public BillingContentView(Context context) {
        this(context, null);
    }

    public BillingContentView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Every constructor ends here. The layout must be inflated before initView looks up children
     * by id, and initListener needs the adapter that initView creates.
     */
    public BillingContentView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        LayoutInflater.from(getContext()).inflate(R.layout.layout_billing_content, this);
        initView();
        initListener();
    }

    private void initView() {
        dataManager = BillingDataManager.getInstance();
        mGotoPayBtn = (MTextView)findViewById(R.id.tv_goto_pay);
        mGotoPayBtn.setDoubleClickTime(1500);
        mRemarkBtn = findViewById(R.id.tv_remark);
        mRemarkBadgeView = findViewById(R.id.bageView);
        mHeaderLayout = findViewById(R.id.layout_header);
        mRecyclerView = (RecyclerView)findViewById(R.id.rv_billing);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));

        mAdapter = new BillingAdapter();
        // The layout-id form of setEmptyView inflates against the bound RecyclerView, so binding
        // has to come first.
        mAdapter.bindToRecyclerView(mRecyclerView);
        mAdapter.setEmptyView(R.layout.layout_billing_content_empty);
        mAdapter.setFooterView(LayoutInflater.from(getContext()).inflate(R.layout.footer_room, null));

        mQtyText = (TextView)findViewById(R.id.tv_qty_billing);
        mAmountView = findViewById(R.id.btn_check_qty_price_detail);
        mAmountText = (TextView)findViewById(R.id.tv_amount_billing);

        mCheckDetailPriceArrowImg = (ImageView)findViewById(R.id.iv_arrow_price_detail);
        mCheckQtyAndPriceDetailBtn = findViewById(R.id.btn_check_qty_price_detail);

        // The header shows only when at least one SKU is selected; notifyData applies the same
        // rule after every change.
        mHeaderLayout.setVisibility(dataManager.allSkuArray.isEmpty() ? GONE : VISIBLE);
    }

    private void initListener() {
        mCheckQtyAndPriceDetailBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                showPriceAndQtyDetailDialog();
            }
        });
        mRemarkBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                showAddRemarkDialog();
            }
        });

        mAdapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                // The bounds check drops clicks whose position no longer matches the data, for
                // example after a row was removed.
                List<GoodsModel> goodsModels = mAdapter.getData();
                if (goodsModels == null) {
                    return;
                }
                if (position < 0 || position >= goodsModels.size()) {
                    return;
                }
                GoodsModel goodsModel = goodsModels.get(position);
                switch (view.getId()) {
                    // The row remark button edits only the first SKU of the first color. If the
                    // goods have no colors or no SKUs, nothing opens.
                    case R.id.btn_remark:
                        ArrayList<ColorSkusModel> colorSkus = goodsModel.color_skus;
                        if (colorSkus != null && colorSkus.size() > 0) {
                            ArrayList<SkuCheckModel> skuCheckModels = colorSkus.get(0).skus;
                            if (skuCheckModels != null && skuCheckModels.size() > 0) {
                                showAddSkuRemarkDialog(skuCheckModels.get(0));
                            }
                        }
                        break;
                    case R.id.layout_price_kuan:
                        // The same object as goodsModel, held in a final local for the callback
                        // below.
                        final GoodsModel iIdModel = mAdapter.getData().get(position);

                        //改价，做成权限式
                        PricePwdCheckHelper.getInstance().checkPwd((BaseActivity) scanForActivity(getContext()), null,
                                new PricePwdCheckHelper.OnCheckPwdSuccessListener() {
                            @Override
                            public void onCheckPwdSuccess() {
                                showUpdateGoodsPricePopu(iIdModel);
                            }

                            @Override
                            public void onCheckPwdFail() {

                            }
                        });
                        break;
                    case R.id.btn_del:
                        // Deletion first removes every SKU of the goods from allSkuArray, then
                        // removes the goods from goodsArray. In unique-code billing, each
                        // non-empty skusn that is found in uniqueCodeArray is also removed from
                        // the return and outgoing code lists.
                        JhtDialog.showConfirm((Activity)scanForActivity(getContext()), "确认删除？", new OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                for (ColorSkusModel colorSkusModel : goodsModel.color_skus) {
                                    dataManager.allSkuArray.removeAll(colorSkusModel.skus);
                                }
                                dataManager.goodsArray.remove(goodsModel);

                                //删除唯一码
                                if (dataManager.isUnicodeBilling()) {
                                    for (ColorSkusModel colorSkusModel : goodsModel.color_skus) {
                                        for (SkuCheckModel skuCheckModel : colorSkusModel.skus) {
                                            if (!StringUtil.isEmpty(skuCheckModel.skusn)) {
                                                if (dataManager.uniqueCodeArray.contains(skuCheckModel.skusn)) {
                                                    dataManager.uniqueCodeArray.remove(skuCheckModel.skusn);
                                                    dataManager.return_skusns.remove(skuCheckModel.skusn);
                                                    dataManager.outing_skusns.remove(skuCheckModel.skusn);
                                                    System.out.println("删除了唯一码:" + skuCheckModel.skusn);
                                                }
                                            }
                                        }
                                    }
                                }

                                // Clears the cached open swipe menu before the list is rebuilt.
                                EasySwipeMenuLayout.getViewCache().resetStatus();
                                notifyData();
                                ((BaseActivity)scanForActivity(getContext())).showToast("删除成功");
                            }
                        });
                        break;
                    case R.id.content:
                        showSkusDialog(goodsModel.color_skus, 0);
                        break;
                    case R.id.tv_qty_kuan:
                        // The quantity cell carries its SkuCheckModel as the view tag; without one
                        // the tap is ignored.
                        final SkuCheckModel skuCheckModel = (SkuCheckModel)view.getTag();
                        final TextView textView = (TextView)view;
                        final TextView amountText = (TextView)mAdapter.getViewByPosition(position, R.id.tv_amount_kuan);
                        if (skuCheckModel == null) {
                            break;
                        }

                        JhtDialog dialog = new JhtDialog(scanForActivity(getContext()))
                                .setType(JhtDialog.TYPE.INPUT)
                                .setOnSureClickListener(new OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        // The dialog passes its EditText as the tag of the clicked
                                        // confirm view.
                                        EditText editText = (EditText)view.getTag();
                                        String value = editText.getText().toString();
                                        ((BaseActivity)scanForActivity(getContext())).hideInputSoft(editText);
                                        // The new quantity is stored right away. The animation
                                        // only moves the shown text from old to new over 300 ms.
                                        // With old 2, new 5 and price 10, the quantity counts 2 to
                                        // 5 and the row amount 20 to 50.
                                        final int oldQty = skuCheckModel.checked_qty;
                                        skuCheckModel.checked_qty = StringUtil.toInt(value);

                                        ValueAnimator valueAnimator =
                                            ValueAnimator.ofInt(oldQty, skuCheckModel.checked_qty);
                                        valueAnimator.setDuration(300);
                                        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                                            @Override
                                            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                                                textView.setText(valueAnimator.getAnimatedValue().toString());
                                                // Purchase orders are priced at cost_price and every
                                                // other order type at sale_price, the same rule used
                                                // for the totals.
                                                final String price = dataManager.orderType == OrderType.PURCHASE_ORDER ? skuCheckModel.cost_price : skuCheckModel.sale_price;
                                                amountText.setText(CurrencyUtil.multiplyBigDecimal(price, valueAnimator.getAnimatedValue().toString()));
                                            }
                                        });
                                        valueAnimator.start();

                                        // Totals are recomputed with the final quantity at once,
                                        // without waiting for the animation.
                                        dataManager.calculateQtyAndAmount();
                                        calculateQtyAndAmount();
                                    }
                                })
                                .setTitle("更改数量")
                                .setHint("输入数量");
                        dialog.setSubTitle(skuCheckModel.i_id + "  " + skuCheckModel.properties_value);
                        dialog.showIme(JhtDialog.INPUT_TYPE.TEXT);
                        break;
                    default:
                        break;
                }
            }
        });

        mAdapter.setOnSkuItemClickListener(new OnCommitListener() {
            @Override
            public void onCommit(Object data, String position) {
                // The adapter reports the color list and the tapped color index as a string; the
                // index picks the tab the SKU dialog opens on.
                showSkusDialog((ArrayList<ColorSkusModel>)data, StringUtil.toInt(position));
            }
        });
    }

    private void showUpdateGoodsPricePopu(final GoodsModel iIdModel) {
        DFModifyPrice fragment = DFModifyPrice.newInstance(iIdModel.color_skus, new DFModifyPrice.Callback() {
            @Override
            public void success(boolean resetPrice, String reason, HashMap<String, HashMap<String, String>> prices) {
                if (!resetPrice) {
                    return;
                }
                // New prices are looked up first by color, then by sku_id. Purchase orders
                // overwrite cost_price and log a "return" event; all other orders overwrite
                // sale_price and log a "sale" event.
                for (ColorSkusModel colorSkusModel : iIdModel.color_skus) {
                    HashMap<String, String> priceMap = prices.get(colorSkusModel.color);
                    for (SkuCheckModel checkModel : colorSkusModel.skus) {
                        if (BillingDataManager.getInstance().orderType == OrderType.PURCHASE_ORDER) {
                            checkModel.cost_price = priceMap.get(checkModel.sku_id);
                            addUpdatePriceEvent(checkModel, "return");
                        } else {
                            checkModel.sale_price = priceMap.get(checkModel.sku_id);
                            addUpdatePriceEvent(checkModel, "sale");
                        }
                    }
                }
                mAdapter.notifyDataSetChanged();
                calculateQtyAndAmount();
            }
        });

        // If newInstance gives no fragment, no dialog is shown.
        if (fragment == null) {
            return;
        }

        fragment.showNow(((BaseActivity)scanForActivity(getContext())).getSupportFragmentManager(), "DFModifyPrice");
    }

    /**
     * Builds the analytics string "i_id*properties_value*price". For i_id A1, properties red/M and
     * sale price 99 it gives "A1*red/M*99". The "sale" type takes sale_price and any other type
     * takes cost_price. Exceptions are swallowed, so an analytics failure never stops a price
     * edit.
     */
    private void addUpdatePriceEvent(SkuCheckModel skuCheckModel, String type) {
        String event = "";
        try {
            if (type.equals("sale")) {
                event = skuCheckModel.i_id + "*" + skuCheckModel.properties_value + "*" + skuCheckModel.sale_price;
            } else {
                event = skuCheckModel.i_id + "*" + skuCheckModel.properties_value + "*" + skuCheckModel.cost_price;
            }
            UMengEvent.addUpdatePriceEvent(SmallApp.getAppContext(), event);
        } catch (Exception ex) {

        }
    }

    public void setCommitText(String text) {
        mGotoPayBtn.setText(text);
    }

    /**
     * The dialog edits a deep copy of the colors, so closing without commit leaves the bill
     * unchanged. On commit, quantity and both prices are copied back by matching color index i and
     * SKU index j, which depends on the copy keeping the same order and sizes. A color whose SKUs
     * all end at quantity 0 is removed from the passed list and from the data manager. With two
     * colors where every SKU of the first is 0, only the second stays.
     */
    private void showSkusDialog(final ArrayList<ColorSkusModel> colorSkusModels, int colorPosition) {
        skusDialog = new BillingSkusDialog(scanForActivity(getContext()));
        skusDialog.setOnCommitListener(new OnCommitListener() {
            @Override
            public void onCommit(Object data, String pos) {
                List<ColorSkusModel> editedColorSkus = (List<ColorSkusModel>)data;
                List<ColorSkusModel> removeModels = new ArrayList<>();
                for (int i = 0; i < editedColorSkus.size(); i++) {
                    boolean needRemove = true;
                    for (int j =0; j < editedColorSkus.get(i).skus.size(); j++) {
                        colorSkusModels.get(i).skus.get(j).checked_qty = editedColorSkus.get(i).skus.get(j).checked_qty;
                        colorSkusModels.get(i).skus.get(j).sale_price = editedColorSkus.get(i).skus.get(j).sale_price;
                        colorSkusModels.get(i).skus.get(j).cost_price = editedColorSkus.get(i).skus.get(j).cost_price;

                        if (colorSkusModels.get(i).skus.get(j).checked_qty != 0) {
                            needRemove = false;
                        }
                    }

                    if (needRemove) {
                        removeModels.add(colorSkusModels.get(i));
                    }
                }

                if (removeModels.size() > 0) {
                    colorSkusModels.removeAll(removeModels);
                    for (ColorSkusModel removeModel : removeModels) {
                        BillingDataManager.getInstance().removeColorSku(removeModel);
                    }
                }
                notifyData();
                ((BaseActivity)scanForActivity(getContext())).playEnd();
            }
        });
        skusDialog.show();
        // The copy is made by a fastjson serialize-and-parse round trip. It holds only what
        // survives that round trip.
        ArrayList<ColorSkusModel> colorSkusCopy = (ArrayList<ColorSkusModel>)JSON
            .parseArray(JSON.toJSONString(colorSkusModels), ColorSkusModel.class);
        skusDialog.setColorSkusModels(colorSkusCopy);
        skusDialog.setColorPosition(colorPosition);
        // Dimming starts when the dialog opens and is undone only here on dismiss, so every way of
        // closing the dialog restores full opacity.
        skusDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                setWindowAlpha(1f);
            }
        });

        setWindowAlpha(0.8f);
    }

    public void setWindowAlpha(float alpha) {
        // Alpha applies to the whole Activity window, not just this view.
        WindowManager.LayoutParams layoutParams = scanForActivity(getContext()).getWindow().getAttributes();
        layoutParams.alpha = alpha; // 0.0-1.0
        scanForActivity(getContext()).getWindow().setAttributes(layoutParams);
    }

    public void setOnCommitClickListener(OnClickListener onCommitClickListener) {
        mGotoPayBtn.setOnClickListener(onCommitClickListener);
    }

    /**
     * Call this after any change to the data manager's lists. It hands goodsArray to the adapter,
     * then recomputes totals and refreshes the remark badge and the header.
     */
    public void notifyData() {
        mAdapter.setNewData(BillingDataManager.getInstance().goodsArray);
        calculateQtyAndAmount();
        mRemarkBadgeView.setVisibility(StringUtil.isEmpty(dataManager.remark) ? GONE : VISIBLE);
        mHeaderLayout.setVisibility(dataManager.allSkuArray.isEmpty() ? GONE : VISIBLE);
    }

    /**
     * The data manager recomputes first and the labels then read its totals. The quantity is
     * always shown.
     */
    private void calculateQtyAndAmount() {
        dataManager.calculateQtyAndAmount();

        mQtyText.setText(dataManager.getTotalQty() + "");

        // Requisitions carry no amount, so the amount area is hidden and the price work below is
        // skipped.
        if (dataManager.orderType == OrderType.REQUISITION) {
            ViewEKt.setNewVisibility(mAmountView, GONE);
            return;
        } else {
            ViewEKt.setNewVisibility(mAmountView, VISIBLE);
        }

        // The amount is masked with "***" when the matching price visibility flag is off: the cost
        // flag for purchase orders, the sale flag otherwise. Otherwise the total is divided by "1"
        // at scale 2, which only formats it to two decimal places.
        boolean hidePrice = dataManager.orderType == OrderType.PURCHASE_ORDER ? !dataManager.showCostPrice :
            !dataManager.showSalePrice;
        mAmountText
            .setText(hidePrice ? "***" : CurrencyUtil
                .div(dataManager.getTotalAmount(), "1", 2));

        // The detail arrow shows only when the bill has both sale and return quantities.
        mCheckDetailPriceArrowImg.setVisibility(
            dataManager.getSaleQty() == 0 || dataManager.getReturnQty() == 0 ? GONE : VISIBLE);
    }

    private void showPriceAndQtyDetailDialog() {
        // Built on first use and reused for later taps.
        if (qtyAndPriceDialog == null) {
            qtyAndPriceDialog = new BillingQtyAndPriceDialog(scanForActivity(getContext()));
        }
        qtyAndPriceDialog.show();
    }

    /**
     * Walks down the chain of ContextWrapper base contexts until it reaches an Activity, and
     * returns null if none is found. Callers use the result directly, so this view is expected to
     * sit inside an Activity.
     */
    private static Activity scanForActivity(Context cont) {
        if (cont == null) {
            return null;
        } else if (cont instanceof Activity) {
            return (Activity)cont;
        } else if (cont instanceof ContextWrapper) {
            return scanForActivity(((ContextWrapper)cont).getBaseContext());
        }

        return null;
    }

    private void showAddRemarkDialog() {
        String remark = BillingDataManager.getInstance().remark;
        // The title changes to modify when a bill remark already exists, and that remark fills the
        // input.
        String title = StringUtil.isEmpty(remark) ? "添加备注" : "修改备注";
        JhtDialog.showHighInputText(scanForActivity(getContext()), title, remark, new JhtDialog.OnInputCommitListener() {
            @Override
            public void onInputCommit(String remark) {
                // The remark is written to the data manager and, when an order detail model
                // exists, to it as well, so both stay in step.
                BillingDataManager.getInstance().remark = remark;
                if (BillingDataManager.getInstance().getOrderDetailModel() != null) {
                    BillingDataManager.getInstance().getOrderDetailModel().remark = remark;
                }
                // A toast confirms only a non-empty remark; committing an empty one clears the
                // remark and hides the badge.
                if (!StringUtil.isEmpty(remark)) {
                    ((BaseActivity)scanForActivity(getContext())).showToast("添加成功");
                }
                mRemarkBadgeView.setVisibility(StringUtil.isEmpty(dataManager.remark) ? GONE : VISIBLE);
            }
        });
    }

    /**
     * Edits the remark of one SKU in place; the bill-level remark and its badge are not touched.
     */
    private void showAddSkuRemarkDialog(final SkuCheckModel sku) {
        String remark = sku.remark;
        String title = StringUtil.isEmpty(remark) ? "添加备注" : "修改备注";
        JhtDialog.showHighInputText(scanForActivity(getContext()), title, remark, 100, new JhtDialog.OnInputCommitListener() {
            @Override
            public void onInputCommit(String remark) {
                sku.remark = remark;
                // The toast and the swipe menu reset happen only for a non-empty remark.
                if (!StringUtil.isEmpty(remark)) {
                    ((BaseActivity)scanForActivity(getContext())).showToast("添加成功");
                    EasySwipeMenuLayout.getViewCache().resetStatus();
                }
            }
        });
    }
}
