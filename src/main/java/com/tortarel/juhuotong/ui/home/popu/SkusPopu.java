/*
 * Shows the size-level SKUs of one colour of a product in a popup and lets the user change each
 * quantity with plus/minus buttons or a number pad, change one SKU's price or the price of the
 * whole colour, and clear a row. allData holds the colour groups and curPosition picks the group
 * whose skus list the adapter shows; the previous/next buttons move through the groups. Every
 * change recomputes the unit-price and total labels from the adapter rows. On the search page,
 * each change is also sent as a local broadcast carrying the change in absolute quantity.
 * setAllData must run before the navigation buttons are used, because onClick and setBtnStatu read
 * allData.
 */
package com.tortarel.juhuotong.ui.home.popu;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.tortarel.JustErp.lib.logic.util.CurrencyUtil;
import com.tortarel.JustErp.lib.style.view.JhtDialog;
import com.tortarel.JustErp.lib.style.view.numkeyboard.InputWindow;
import com.tortarel.JustErp.lib.utils.ImageLoaderManager;
import com.tortarel.JustErp.lib.utils.StringUtil;
import com.tortarel.common_base.base.ActionConstant;
import com.tortarel.common_base.base.LocalBroadcasts;
import com.tortarel.common_base.basemvp.baseabstract.BaseActivity;
import com.tortarel.juhuotong.R;
import com.tortarel.juhuotong.model.BillType;
import com.tortarel.juhuotong.model.OrderType;
import com.tortarel.juhuotong.model.Type;
import com.tortarel.juhuotong.model.sku.ColorSkusModel;
import com.tortarel.juhuotong.model.sku.SkuCheckModel;
import com.tortarel.juhuotong.ui.BillingDataManager;
import com.tortarel.juhuotong.ui.home.PricePwdCheckHelper;
import com.tortarel.juhuotong.ui.home.adapter.SkusPopuAdapter;

import java.util.ArrayList;
import java.util.List;

public class SkusPopu extends BasePopu implements View.OnClickListener {

    private TextView colorText;
    private TextView priceText;
    private TextView totalAmountText;
    private ImageView goodsImg;
    private RecyclerView mRecyclerView;
    private TextView lastBtn;
    private TextView nextBtn;

    /**
     * Colour groups supplied by setAllData; curPosition is an index into this list and is kept in
     * range only by the clickable state set in setBtnStatu.
     */
    private List<ColorSkusModel> allData;
    private int curPosition;

    private SkusPopuAdapter mAdapter;
    private boolean checkQty = false;             //是否校验销售和退货数量
    /**
     * Controls whether quantity changes are broadcast and whether setAllData turns on the
     * adapter's selected-quantity display.
     */
    private boolean isSearchPage = false;

    public SkusPopu(Activity activity) {
        super(activity);
    }

    public void setCheckQty(boolean checkQty) {
        this.checkQty = checkQty;
    }

    public void setSearchPage(boolean searchPage) {
        // The adapter is created in initView, so a call made before that only sets this field and
        // does not reach the adapter.
        isSearchPage = searchPage;
        if (mAdapter != null) {
            mAdapter.setSearchPage(isSearchPage);
        }
    }

    @Override
    protected void initView() {
        colorText = (TextView) findViewById(R.id.tv_color);
        priceText = (TextView) findViewById(R.id.tv_price);
        goodsImg = (ImageView) findViewById(R.id.iv_goods);

        // The unit-price header sets one price for every SKU of the colour. It works only for the
        // SUPPLIER type and only when rows are loaded. Sale orders must pass the price password
        // check first; other order types open the window directly.
        priceText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (Type.SUPPLIER == BillingDataManager.getInstance().type) {
                    List<SkuCheckModel> list = mAdapter.getData();
                    if (list != null && list.size() > 0) {
                        if (BillingDataManager.getInstance().orderType == OrderType.SALE_ORDER) {
                            PricePwdCheckHelper.getInstance().checkPwd((BaseActivity) activity, (ViewGroup) findViewById(R.id.content_skus), new PricePwdCheckHelper.OnCheckPwdSuccessListener() {
                                @Override
                                public void onCheckPwdSuccess() {
                                    // The window opens 100 ms later through a post on the price
                                    // label, not inside the password callback itself.
                                    priceText.postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            showFixColorPriceWindow(list);
                                        }
                                    }, 100);
                                }

                                @Override
                                public void onCheckPwdFail() {

                                }
                            });
                        } else {
                            showFixColorPriceWindow(list);
                        }
                    }
                }
            }
        });

        totalAmountText = (TextView) findViewById(R.id.tv_amount);
        mRecyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(activity));
        mAdapter = new SkusPopuAdapter();
        mAdapter.bindToRecyclerView(mRecyclerView);

        lastBtn = (TextView) findViewById(R.id.btn_last);
        lastBtn.setOnClickListener(this);
        nextBtn = (TextView) findViewById(R.id.btn_next);
        nextBtn.setOnClickListener(this);

        // One listener handles every child control in a row, told apart by view id; position
        // indexes the adapter's current data.
        mAdapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                SkuCheckModel model = mAdapter.getData().get(position);
                if (view.getId() == R.id.btn_minus) {
                    // Stops a quantity at 0 from going to -1 in two cases: a sale row while
                    // checkQty is on, or any row for the BUYER type.
                    if ((model.billType == BillType.SALE && model.checked_qty == 0 && checkQty) || (model.checked_qty == 0 && BillingDataManager.getInstance().type == Type.BUYER)) {
                        ((BaseActivity) activity).showToast("销售数量不能为负数");
                        return;
                    }

                    handleQty(model, position, -1);

                } else if (view.getId() == R.id.btn_add) {
                    // Stops a return row at 0 from going to +1 while checkQty is on, so return
                    // quantities stay at zero or below.
                    if (model.billType == BillType.RETURN && model.checked_qty == 0 && checkQty) {
                        ((BaseActivity) activity).showToast("退货数量不能为正数");
                        return;
                    }

                    handleQty(model, position, 1);

                } else if (view.getId() == R.id.layout_content) {       //弹框输入数量
                    // NUMBER_SINGLE is used when negative input is not allowed, for the BUYER type
                    // or for a sale row under checkQty. That mode gets an empty extra key, while
                    // NUMBER puts "-" on that key so a negative quantity can be entered.
                    JhtDialog.INPUT_TYPE curType = JhtDialog.INPUT_TYPE.NUMBER;
                    if ( BillingDataManager.getInstance().type == Type.BUYER) {
                        curType = JhtDialog.INPUT_TYPE.NUMBER_SINGLE;
                    } else if (checkQty && model.billType == BillType.SALE) {
                        curType = JhtDialog.INPUT_TYPE.NUMBER_SINGLE;
                    } else {
                        curType = JhtDialog.INPUT_TYPE.NUMBER;
                    }
                    InputWindow window = new InputWindow(activity, (ViewGroup) findViewById(R.id.content_skus));
                    window.apply();
                    window.setPointText(curType == JhtDialog.INPUT_TYPE.NUMBER_SINGLE ? "" : "-");
                    window.setTipViewVisible(false);
                    window.init("数量", model.color + ";" + model.size);
                    window.showAtLocation(activity.getWindow().peekDecorView(), Gravity.BOTTOM, 0, 0);

                    window.setOnCommitListener(new InputWindow.OnCommitListener() {
                        @Override
                        public void onCommit(String commitValue) {
                            // An empty entry is ignored and the old quantity stays.
                            if (StringUtil.isEmpty(commitValue)) {
                                return;
                            }

                            // For supplier return rows under checkQty, a positive entry is made
                            // negative, so typing 3 stores -3; "0" and values that already start
                            // with "-" are kept as typed.
                            if (model.billType == BillType.RETURN && !commitValue.equals("0") && !commitValue.startsWith("-") && checkQty && BillingDataManager.getInstance().type == Type.SUPPLIER) {
                                commitValue = "-" + commitValue;
                            }

                            int oldQty = model.checked_qty;
                            model.checked_qty = StringUtil.toInt(commitValue);
                            mAdapter.notifyItemChanged(position);
                            calautePrice();


                            // The cases below always give |new| - |old|, the change in absolute
                            // quantity. For example, old 2 and new -3 match the "old > 0, new < 0"
                            // case: 0 - 2 - (-3) = 1, and |-3| - |2| = 1. If old is 0, the result
                            // is |new|.
                            int notifyQty = 0;
                            if (oldQty > 0 && model.checked_qty > 0) {
                                notifyQty = notifyQty + (model.checked_qty - oldQty);
                            }

                            if (oldQty <  0 && model.checked_qty < 0) {
                                notifyQty = notifyQty + (oldQty - model.checked_qty);
                            }

                            if (oldQty > 0 && model.checked_qty < 0) {
                                notifyQty = notifyQty - oldQty - model.checked_qty;
                            }

                            if (oldQty < 0 && model.checked_qty > 0) {
                                notifyQty = notifyQty + oldQty + model.checked_qty;
                            }

                            if (model.checked_qty == 0 && oldQty> 0) {
                                notifyQty = -oldQty;
                            }

                            if (model.checked_qty == 0 && oldQty < 0) {
                                notifyQty = oldQty;
                            }

                            if (oldQty == 0) {
                                notifyQty = notifyQty + Math.abs(model.checked_qty);
                            }

                            notifyBillingQty(notifyQty);
                        }
                    });
                } else if (view.getId() == R.id.btn_price) {         //修改价格
                    if (BillingDataManager.getInstance().type == Type.BUYER) {
                        return;
                    }
                    PricePwdCheckHelper.getInstance().checkPwd((BaseActivity) activity, (ViewGroup) findViewById(R.id.content_skus), new PricePwdCheckHelper.OnCheckPwdSuccessListener() {
                        @Override
                        public void onCheckPwdSuccess() {
                            priceText.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    showFixPriceWindow(model, position);
                                }
                            }, 100);
                        }

                        @Override
                        public void onCheckPwdFail() {

                        }
                    });

                } else if (view.getId() == R.id.btn_del) {             //删除
                    // Deleting sets the quantity to 0, so the broadcast change is -|old|; for
                    // example, old -4 sends -4.
                    int oldQty = model.checked_qty;
                    model.checked_qty = 0;
                    mAdapter.notifyItemChanged(position);

                    int notifyQty = 0;
                    if (model.checked_qty == 0 && oldQty < 0) {
                        notifyQty = oldQty;
                    } else if (model.checked_qty == 0 && oldQty > 0) {
                        notifyQty = -oldQty;
                    }

                    notifyBillingQty(notifyQty);
                    mAdapter.notifyItemChanged(position);
                    calautePrice();
                }
            }
        });
    }

    /**
     * Adds value (+1 or -1) to the quantity and broadcasts the change in its absolute size. If the
     * quantity is positive the change is value, if negative it is -value, and at zero it is always
     * +1. For example, qty -2 with value -1 becomes -3, and the broadcast is +1. The add or minus
     * sound follows the sign of value, not the broadcast change.
     */
    private void handleQty(SkuCheckModel model, int position, int value) {
        int notifyQty = 0;
        if (model.checked_qty > 0) {
            notifyQty = notifyQty + value;
        } else if (model.checked_qty < 0) {
            notifyQty = notifyQty - value;
        } else if (model.checked_qty == 0) {
            notifyQty = notifyQty + Math.abs(value);
        }

        model.checked_qty += value;
        mAdapter.notifyItemChanged(position);
        calautePrice();

        if (value > 0) {
            ((BaseActivity)activity).playAdd();
        } else {
            ((BaseActivity)activity).playMul();
        }

        notifyBillingQty(notifyQty);
    }


    /**
     * Sends the change only on the search page, as ACTION_BILLING_UPDATE_QTY with the int extra
     * "qty". On other pages the change stays in the model and is not broadcast.
     */
    private void notifyBillingQty(int qty) {
        if (isSearchPage) {
            Intent intent = new Intent();
            intent.putExtra("qty", qty);
            intent.setAction(ActionConstant.ACTION_BILLING_UPDATE_QTY);
            LocalBroadcasts.sendLocalBroadcast(intent);
        }
    }

    /**
     * Does nothing for a null or empty list or a null first row. The first row's colour is used
     * for the title because all rows belong to one colour.
     */
    private void showFixColorPriceWindow(final List<SkuCheckModel> list) {
        if (list == null || list.size() <= 0 || list.get(0) == null) {
            return;
        }

        InputWindow window = new InputWindow(activity, (ViewGroup) findViewById(R.id.content_skus));
        window.apply();
        window.setPointText("·");
        window.init("请设置" + list.get(0).color + "价格", "价格");
        window.showAtLocation(activity.getWindow().peekDecorView(), Gravity.BOTTOM, 0, 0);

        window.setOnCommitListener(new InputWindow.OnCommitListener() {
            @Override
            public void onCommit(String commitValue) {
                if (StringUtil.isEmpty(commitValue)) {
                    return;
                }

                // Stores the entered string on every row: cost_price for purchase orders,
                // sale_price for other order types. A full refresh then redraws every row.
                for (SkuCheckModel skuModel : list) {
                    if (BillingDataManager.getInstance().orderType == OrderType.PURCHASE_ORDER) {
                        skuModel.cost_price = commitValue;
                    } else {
                        skuModel.sale_price = commitValue;
                    }
                }

                mAdapter.notifyDataSetChanged();
                calautePrice();
            }
        });
    }

    private void showFixPriceWindow(final SkuCheckModel model, final int position) {
        // The number pad is attached to the popup's root content view here, while the other input
        // windows use the content_skus container.
        InputWindow window = new InputWindow(activity, (ViewGroup) mEasyPopup.getContentView());
        window.apply();
        window.setPointText("·");
        window.init(model.color + ";" + model.size, "价格");
        window.showAtLocation(activity.getWindow().peekDecorView(), Gravity.BOTTOM, 0, 0);
        window.setOnCommitListener(new InputWindow.OnCommitListener() {
            @Override
            public void onCommit(String commitValue) {
                if (StringUtil.isEmpty(commitValue)) {
                    return;
                }

                // Only this row's price changes, choosing the field by order type as in the
                // colour-wide window, and only that item is refreshed before the totals are
                // recomputed.
                if (BillingDataManager.getInstance().orderType == OrderType.PURCHASE_ORDER) {
                    model.cost_price = commitValue;
                } else {
                    model.sale_price = commitValue;
                }
                mAdapter.notifyItemChanged(position);
                calautePrice();
            }
        });
    }

    /**
     * Selects colour group index and shows its SKUs. On the search page, the selected-quantity
     * display is turned on if any shown SKU's sku_id matches an entry in the billing manager's
     * allSkuArray. The break leaves only the inner loop, but once the flag is true it stays true.
     * The first row's picture becomes the product image, and setBtnStatu then sets the buttons and
     * totals.
     */
    public void setAllData(List<ColorSkusModel> allData, int index) {
        this.allData = allData;
        curPosition = index;

        ArrayList<SkuCheckModel>  list = getShowSkus();
        boolean showSelectQty = false;
        if (isSearchPage) {
            for (SkuCheckModel orign: BillingDataManager.getInstance().allSkuArray) {
                for (SkuCheckModel cur: list) {
                    if (cur.sku_id.equals(orign.sku_id)) {
                        showSelectQty = true;
                        break;
                    }
                }
            }
        }
        mAdapter.setShowSelectedQty(showSelectQty);
        mAdapter.setNewData(list);
        if (list.size() > 0) {
            ImageLoaderManager.loadRounderCornerImage(activity, list.get(0).pic, goodsImg, 10);
        }
        setBtnStatu();
    }

    /**
     * Also updates the colour label as a side effect, and returns the group's own skus list, not a
     * copy.
     */
    private ArrayList<SkuCheckModel> getShowSkus() {
        ColorSkusModel curModel = allData.get(curPosition);
        colorText.setText(curModel.color);
        return curModel.skus;
    }

    /**
     * The total is the sum of price × checked_qty over all rows, done with the BigDecimal string
     * helpers; cost_price is used for purchase orders and sale_price otherwise. For example, price
     * "10" with qty 2 and price "10" with qty -1 gives "10". The header shows the first row's
     * price. For purchase orders, both labels show "***" when showCostPrice is off.
     */
    private void calautePrice() {
        ArrayList<SkuCheckModel>  list = (ArrayList)mAdapter.getData();
        String totalPrice = "0";
        if (list != null && list.size() > 0) {
            for (SkuCheckModel model:list) {
                totalPrice = CurrencyUtil.addBigDecimal(totalPrice,
                        CurrencyUtil.multiplyBigDecimal(BillingDataManager.getInstance().orderType == OrderType.PURCHASE_ORDER ?
                                model.cost_price : model.sale_price, model.checked_qty + ""));
            }

            if (BillingDataManager.getInstance().orderType == OrderType.PURCHASE_ORDER) {
                if(BillingDataManager.getInstance().showCostPrice) {
                    priceText.setText(CurrencyUtil.getCurrencyFormat(list.get(0).cost_price));
                } else {
                    priceText.setText("***");
                }
            } else {
                priceText.setText(CurrencyUtil.getCurrencyFormat(list.get(0).sale_price));
            }
        }

        if (list.size() > 0) {
            ImageLoaderManager.loadRounderCornerImage(activity, list.get(0).pic, goodsImg, 10);
        }

        if (BillingDataManager.getInstance().orderType == OrderType.PURCHASE_ORDER) {
            if(BillingDataManager.getInstance().showCostPrice) {
                totalAmountText.setText(CurrencyUtil.getCurrencyFormat(totalPrice));
            } else {
                totalAmountText.setText("***");
            }
        } else {
            totalAmountText.setText(CurrencyUtil.getCurrencyFormat(totalPrice));
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.popu_skus;
    }

    /**
     * Enables previous only when curPosition > 0 and next only before the last group. With 3
     * groups at index 2, next is grey and not clickable. Totals are recomputed for the group now
     * shown.
     */
    private void setBtnStatu() {
        lastBtn.setClickable(curPosition > 0);
        nextBtn.setClickable(curPosition < allData.size() -1);

        lastBtn.setTextColor(curPosition > 0 ? Color.parseColor("#0c9af8"):Color.parseColor("#666666"));
        nextBtn.setTextColor(curPosition < allData.size() - 1 ? Color.parseColor("#0c9af8"):Color.parseColor("#666666"));

        calautePrice();
    }

    @Override
    public void onClick(View v) {
        // Any click that is not btn_last counts as next, because only these two buttons use this
        // listener.
        if (v.getId() == R.id.btn_last) {
            curPosition--;
            mAdapter.openLoadAnimation();
            mAdapter.openLoadAnimation(BaseQuickAdapter.SLIDEIN_LEFT);
        } else {
            curPosition++;
            mAdapter.openLoadAnimation(BaseQuickAdapter.SLIDEIN_RIGHT);
        }

        // Replaces the adapter data with the newly selected colour's list; this also updates the
        // colour label.
        mAdapter.setNewData(getShowSkus());
        setBtnStatu();
    }
}
