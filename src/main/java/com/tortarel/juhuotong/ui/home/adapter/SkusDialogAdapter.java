/*
 * Binds one SKU row of the quantity dialog: size text, stock, the typed quantity, the sale and
 * return quantities found in the shared BillingDataManager.allSkuArray, and a price picked by
 * order type. The quantity and price inputs share one MWatcher, which is added when a field gains
 * focus and removed when it loses it, and only writes back for the field held in curFocusEdit. The
 * watcher stores typed values in the SkuCheckModel kept in the view tag and posts a
 * SkuCheckChangeMessage on EventBus. Both focus listeners call bindEdit on mKeyBordView, so
 * setKeyBordView must run before any row's input can take focus.
 */
package com.tortarel.juhuotong.ui.home.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.graphics.Color;
import android.text.Editable;
import android.text.Selection;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.tortarel.JustErp.lib.logic.BaseActivity;
import com.tortarel.JustErp.lib.logic.util.CurrencyUtil;
import com.tortarel.JustErp.lib.logic.util.ViewUtil;
import com.tortarel.JustErp.lib.style.view.numkeyboard.KeyBordView;
import com.tortarel.JustErp.lib.utils.StringUtil;
import com.tortarel.juhuotong.R;
import com.tortarel.juhuotong.SmallApp;
import com.tortarel.juhuotong.model.BillType;
import com.tortarel.juhuotong.model.InOutEnum;
import com.tortarel.juhuotong.model.OrderType;
import com.tortarel.juhuotong.model.Type;
import com.tortarel.juhuotong.model.sku.SkuCheckModel;
import com.tortarel.juhuotong.ui.BillingDataManager;
import com.tortarel.juhuotong.ui.home.PricePwdCheckHelper;
import com.tortarel.juhuotong.ui.home.model.SkuCheckChangeMessage;
import com.tortarel.juhuotong.ui.home.popu.GoodsPopu;
import com.tortarel.juhuotong.util.UMengEvent;
import com.tortarel.juhuotong.util.UpdateOrderUtil;

import org.greenrobot.eventbus.EventBus;

/**
 * Each row is a SkuCheckModel that is changed in place by edits, so the data list and the models
 * in allSkuArray see the new quantities and prices.
 */
public class SkusDialogAdapter extends BaseQuickAdapter<SkuCheckModel, BaseViewHolder> {

    public SkusDialogAdapter() {
        super(R.layout.item_skus);
    }

    /**
     * While true, and unless mShowAllSkus is set, the size column shows item.size; otherwise it
     * shows item.properties_value.
     */
    private boolean mHasSize = true;

    /**
     * When true, the selected layout is hidden, size text is colored by bill type, Enter in a
     * quantity field posts a commit message, and the sign key depends on the row's bill type.
     */
    private boolean mIsFromBillingPage;

    public void setmSwitchSkuId(String mSwitchSkuId) {
        this.mSwitchSkuId = mSwitchSkuId;
    }

    /**
     * Empty means no switch is in progress; otherwise the row whose sku_id matches has its
     * quantity field and +/- buttons disabled and faded to 0.4 alpha.
     */
    private String mSwitchSkuId = "";

    public void setHasSize(boolean hasSize) {
        mHasSize = hasSize;
    }

    private boolean mShowAllSkus = false;

    public void setShowAllSkus(boolean showAllSkus) {
        this.mShowAllSkus = showAllSkus;
    }

    /**
     * Used by both focus listeners without a null check, so it must be set before rows can be
     * focused.
     */
    private KeyBordView mKeyBordView;

    public void setKeyBordView(KeyBordView keyBordView) {
        this.mKeyBordView = keyBordView;
    }

    public void setIsFromBillingPage(boolean fromBillingPage) {
        this.mIsFromBillingPage = fromBillingPage;
    }

    @Override
    protected void convert(BaseViewHolder helper, SkuCheckModel item) {
        // Requisition orders show no price column at all.
        if (BillingDataManager.getInstance().orderType == OrderType.REQUISITION) {
            helper.setVisible(R.id.tv_sale_price, false);
        } else {
            helper.setVisible(R.id.tv_sale_price, true);
        }
        if (mIsFromBillingPage || GoodsPopu.mPopuIndex == GoodsPopu.PEIFAHUO_SWITCH_SKU) {
            helper.setVisible(R.id.layout_selected, false);
        } else {
            helper.setVisible(R.id.layout_selected, true);
        }
        // For example, with mHasSize true and mShowAllSkus false a row shows item.size; setting
        // mShowAllSkus true switches every row to properties_value.
        helper.setText(R.id.tv_size, mHasSize && !mShowAllSkus ? item.size : item.properties_value);
        if (mIsFromBillingPage) {
            // 销售的sku红色，退货的sku绿色
            helper.setTextColor(R.id.tv_size, item.billType == BillType.SALE ? Color.parseColor("#D9353C") : Color.parseColor("#04C56A"));
        }
        helper.setText(R.id.tv_stock, item.stock_qty);
        // An empty stock string is left as plain text; a stock of 0 or less is redrawn through
        // setSignedTxtSpan in red.
        if (!StringUtil.isEmpty(item.stock_qty)) {
            if (StringUtil.toInt(item.stock_qty) <= 0) {
                TextView tv_stock = helper.getView(R.id.tv_stock);
                StringUtil.setSignedTxtSpan(tv_stock, 0, Color.parseColor("#ff0000"), 0, item.stock_qty);
            }
        }
        // The quantity field and both buttons carry the row's model as a tag so that listeners and
        // click handlers can act on the right SKU.
        helper.getView(R.id.tv_qty_color).setTag(item);
        helper.setText(R.id.tv_qty_color, item.checked_qty + "");
        if (item.checked_qty >= 0) {
            helper.setTextColor(R.id.tv_qty_color, Color.parseColor("#333333"));
        } else {
            helper.setTextColor(R.id.tv_qty_color, Color.parseColor("#04C56A"));
        }
        // Stock is visible only for the SUPPLIER type, and hidden on purchase orders.
        helper.setVisible(R.id.tv_stock, BillingDataManager.getInstance().type == Type.SUPPLIER && BillingDataManager.getInstance().orderType != OrderType.PURCHASE_ORDER);
        int qty_sale = 0;
        int qty_return = 0;
        int fetchNumber = 0;
        // Looks up every entry with this sku_id and keeps its SALE and RETURN quantities, stopping
        // once two matches are counted. For example, entries SALE 3 and RETURN -1 give 3 and -1;
        // with none found both stay 0.
        for (SkuCheckModel skuCheckModel : BillingDataManager.getInstance().allSkuArray) {
            if (skuCheckModel.sku_id.equals(item.sku_id)) {
                if (skuCheckModel.billType == BillType.SALE) {
                    qty_sale = skuCheckModel.checked_qty;
                    fetchNumber++;
                }
                if (skuCheckModel.billType == BillType.RETURN) {
                    qty_return = skuCheckModel.checked_qty;
                    fetchNumber++;
                }
                if (fetchNumber == 2) {// 销售和退货数量都拿到后就可以break掉
                    break;
                }
            }
        }
        helper.setText(R.id.tv_qty_sale, qty_sale + "");
        helper.setText(R.id.tv_qty_return, qty_return + "");
        //-
        helper.addOnClickListener(R.id.btn_minus);
        helper.setTag(R.id.btn_minus, item);
        //+
        helper.addOnClickListener(R.id.btn_add);
        helper.setTag(R.id.btn_add, item);
        //数量
        EditText tv_qty = helper.getView(R.id.tv_qty_color);
        tv_qty.setTag(item);
        // Rows are recycled, so the shared listener is attached only once per view; the tag set
        // just above keeps it pointed at the current item.
        if (tv_qty.getOnFocusChangeListener() == null) {
            tv_qty.setOnFocusChangeListener(mQtyFoucsChangeListener);
        }
        if (mIsFromBillingPage) {
            // A new listener replaces the old one on each bind. Enter posts a message with an
            // empty color and doCommit set, and returning false leaves the key for default
            // handling. The cast needs mContext to be a BaseActivity.
            tv_qty.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                @Override
                public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                    if (((BaseActivity) mContext).isKeyEnter(actionId, event)) {
                        SkuCheckChangeMessage message = new SkuCheckChangeMessage("");
                        message.doCommit = true;
                        EventBus.getDefault().post(message);
                    }
                    return false;
                }
            });
        }
        //采购/销售价
        EditText tv_sale_price = helper.getView(R.id.tv_sale_price);
        // The first time a price view is bound it gets the focus listener and a forbidSoft call
        // with the Activity unwrapped from mContext.
        if (tv_sale_price.getOnFocusChangeListener() == null) {
            tv_sale_price.setOnFocusChangeListener(mPriceFoucsChangeListener);
            ViewUtil.forbidSoft(tv_sale_price, scanForActivity(mContext));
        }
        tv_sale_price.setTag(item);
        // Purchase orders show cost_price and other orders sale_price, both passed through
        // CurrencyUtil.div by "1" at scale 2. Without cost-price rights the text is "***" and the
        // field is made unfocusable and unclickable.
        if (BillingDataManager.getInstance().orderType == OrderType.PURCHASE_ORDER) {
            if (BillingDataManager.getInstance().showCostPrice) {
                helper.setText(R.id.tv_sale_price, CurrencyUtil.div(item.cost_price, "1", 2));
            } else {//没有成本价权限时，显示***并禁止编辑
                helper.setText(R.id.tv_sale_price, "***");
                tv_sale_price.setFocusable(false);
                tv_sale_price.setFocusableInTouchMode(false);
                tv_sale_price.setClickable(false);
            }
        } else {
            helper.setText(R.id.tv_sale_price, CurrencyUtil.div(item.sale_price, "1", 2));
        }
        // The quantity color follows the sign: grey for 0, red for positive, green for negative;
        // MWatcher uses the same three colors while typing.
        if (item.checked_qty == 0) {
            tv_qty.setTextColor(Color.parseColor("#999999"));
        } else if (item.checked_qty > 0) {
            tv_qty.setTextColor(Color.parseColor("#D9353C"));
        } else {
            tv_qty.setTextColor(Color.parseColor("#04C56A"));
        }

        //切配发货时
        if (!StringUtil.isEmpty(mSwitchSkuId)) {
            tv_qty.setFocusable(!item.sku_id.equals(mSwitchSkuId));
            tv_qty.setFocusableInTouchMode(!item.sku_id.equals(mSwitchSkuId));
            tv_qty.setAlpha(!item.sku_id.equals(mSwitchSkuId) ? 1.0f : 0.4f);
            helper.getView(R.id.btn_minus).setClickable(!item.sku_id.equals(mSwitchSkuId));
            helper.getView(R.id.btn_minus).setAlpha(!item.sku_id.equals(mSwitchSkuId) ? 1.0f : 0.4f);
            helper.getView(R.id.btn_add).setClickable(!item.sku_id.equals(mSwitchSkuId));
            helper.getView(R.id.btn_add).setAlpha(item.sku_id.equals(mSwitchSkuId) ? 0.4f : 1.0f);
        }
        // While UpdateOrderUtil reports a quantity tip, the whole input area is hidden; the
        // quantity focus listener checks the same tip and returns early.
        helper.setVisible(R.id.layout_input_item, StringUtil.isEmpty(UpdateOrderUtil.getUpdateOrderQtyTipString()));
    }


    /**
     * The watcher is added before the price password check. On success the field becomes
     * curFocusEdit, is bound to the keyboard with a "." key, and its text is fully selected. On
     * failure clearFocus makes this listener run again with hasFocus false, which removes the
     * watcher.
     */
    View.OnFocusChangeListener mPriceFoucsChangeListener = new View.OnFocusChangeListener() {
        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            final EditText editText = (EditText) v;
            if (hasFocus) {
                editText.addTextChangedListener(mWatcher);
                PricePwdCheckHelper.getInstance().checkPwd((BaseActivity) mContext, null, new PricePwdCheckHelper.OnCheckPwdSuccessListener() {
                    @Override
                    public void onCheckPwdSuccess() {
                        curFocusEdit = editText;
                        mKeyBordView.bindEdit(editText);
                        mKeyBordView.setPointText(".");
                        editText.setSelection(0, editText.getText().toString().length());
                    }

                    @Override
                    public void onCheckPwdFail() {
                        editText.clearFocus();
                    }
                });

            } else {
                editText.removeTextChangedListener(mWatcher);
            }
        }
    };

    /**
     * On focus it binds the keyboard and prepares the text for replacement; on blur it restores an
     * empty entry to "0" and detaches the watcher.
     */
    View.OnFocusChangeListener mQtyFoucsChangeListener = new View.OnFocusChangeListener() {
        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            //如果编辑数量限制等错误提示
            if (!StringUtil.isEmpty(UpdateOrderUtil.getUpdateOrderQtyTipString())) {
                return;
            }
            EditText editText = (EditText) v;
            String value = editText.getText().toString();
            SkuCheckModel skuCheckModel = (SkuCheckModel) editText.getTag();
            if (hasFocus) {
                editText.addTextChangedListener(mWatcher);
                curFocusEdit = editText;
                //数量
                BillingDataManager dataManager = BillingDataManager.getInstance();
                // True for a purchase order with an existing order in the IN direction, when not
                // opened from the billing page.
                boolean isPurchaseIn = !mIsFromBillingPage && dataManager.orderType == OrderType.PURCHASE_ORDER && dataManager.hasOrder() && dataManager.inOutEnum == InOutEnum.IN;
                // Sale rows on the billing page, purchase-in orders and the switch-SKU popup get
                // an empty extra key; every other case gets "-" so a negative quantity can be
                // typed.
                if ((mIsFromBillingPage && skuCheckModel.billType == BillType.SALE) || isPurchaseIn || GoodsPopu.mPopuIndex == GoodsPopu.PEIFAHUO_SWITCH_SKU) {
                    mKeyBordView.setPointText("");
                } else {
                    mKeyBordView.setPointText("-");
                }
                mKeyBordView.bindEdit(editText);
                try {
                    // Failures while moving the cursor are ignored so that focus handling still
                    // goes on.
                    editText.setSelection(value.length());//光标移到最后
                } catch (Exception e) {
                    //ignore
                }
                // A zero is cleared so typing replaces it. The watcher is already attached, so the
                // cleared text reaches afterTextChanged, which reads it as 0.
                if (value.equals("0") || value.equals("-0")) {
                    editText.setText("");
                } else {
                    try {
                        Selection.selectAll(editText.getText());//全选
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            } else {
                // On leaving, an empty or lone "-" entry with checked_qty 0 is shown as "0" again
                // before the watcher is removed.
                if ((value.equals("") || value.equals("-")) && skuCheckModel.checked_qty == 0) {
                    editText.setText("0");
                }
                editText.removeTextChangedListener(mWatcher);
            }
        }
    };

    class MWatcher implements TextWatcher {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            // Acts only when the view focused in the RecyclerView is curFocusEdit, so text set by
            // binding other rows is not written into a model.
            View foucusView = getRecyclerView().findFocus();
            if (null != foucusView) {
                if (null != curFocusEdit && curFocusEdit == foucusView) {
                    String value = s.toString();
                    // Empty text counts as "0", so a cleared quantity sets checked_qty to 0 and a
                    // cleared price is stored as "0".
                    if (StringUtil.isEmpty(value)) {
                        value = "0";
                    }
                    SkuCheckModel skuCheckModel = (SkuCheckModel) curFocusEdit.getTag();
                    if (skuCheckModel == null) {
                        return;
                    }
                    if (curFocusEdit.getId() == R.id.tv_qty_color) {
                        int selectionStart = curFocusEdit.getSelectionStart();
                        int selectionEnd = curFocusEdit.getSelectionEnd();
                        // While a range of text is selected the change is ignored and no message
                        // is posted.
                        if (selectionEnd > selectionStart) {//如果选中多个  忽略不做处理
                            return;
                        }
                        skuCheckModel.checked_qty = StringUtil.toInt(value);
                        if (skuCheckModel.checked_qty == 0) {
                            curFocusEdit.setTextColor(Color.parseColor("#999999"));
                        } else if (skuCheckModel.checked_qty > 0) {
                            curFocusEdit.setTextColor(Color.parseColor("#D9353C"));
                        } else {
                            curFocusEdit.setTextColor(Color.parseColor("#04C56A"));
                        }

                        //采购退货单 + - 补全 为负整数
                        BillingDataManager dataManager = BillingDataManager.getInstance();
                        // True for a purchase order with an existing order in the OUT direction,
                        // when not opened from the billing page.
                        boolean isPurchaseOut = !mIsFromBillingPage && dataManager.orderType == OrderType.PURCHASE_ORDER && dataManager.hasOrder() && dataManager.inOutEnum == InOutEnum.OUT;
                        // Positive quantities are forced negative for purchase-out and for
                        // billing-page returns. Typing 5 sets the text to "-5", which runs this
                        // watcher again and stores -5; that value is not positive, so the rewrite
                        // stops. The cursor moves to the end after 100 ms.
                        if ((isPurchaseOut || (mIsFromBillingPage && skuCheckModel.billType == BillType.RETURN)) && skuCheckModel.checked_qty > 0) {
                            curFocusEdit.setText("-" + skuCheckModel.checked_qty);
                            curFocusEdit.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    curFocusEdit.setSelection(curFocusEdit.getText().toString().length());
                                }
                            }, 100);
                        }
                    } else {
                        // The raw text is stored with no formatting: in sale_price on sale orders
                        // and in cost_price on every other order type.
                        String from;
                        if (BillingDataManager.getInstance().orderType == OrderType.SALE_ORDER) {
                            skuCheckModel.sale_price = value;
                            from = "sale";
                        } else {
                            skuCheckModel.cost_price = value;
                            from = "purchase";
                        }
                        addUpdatePriceEvent(skuCheckModel, from);
                    }
                    // Posted after every accepted quantity or price change; the message carries
                    // the SKU's color.
                    SkuCheckChangeMessage message = new SkuCheckChangeMessage(skuCheckModel.color);
                    EventBus.getDefault().post(message);
                }
            }
        }
    }

    MWatcher mWatcher = new MWatcher();

    /**
     * Set by the focus listeners and read by MWatcher; it is not cleared when focus leaves.
     */
    private EditText curFocusEdit;

    /**
     * Builds i_id, properties_value and the new price joined by "*", with a fixed suffix, and
     * sends it as an analytics event. For example "A1", "M" and "9.9" give "A1*M*9.9--款改价". Any
     * exception is swallowed so price editing goes on.
     */
    private void addUpdatePriceEvent(SkuCheckModel skuCheckModel, String from) {
        try {
            String info = "";
            if (from.equals("sale")) {
                info = skuCheckModel.i_id + "*" + skuCheckModel.properties_value + "*" + skuCheckModel.sale_price + "--款改价";
            } else {
                info = skuCheckModel.i_id + "*" + skuCheckModel.properties_value + "*" + skuCheckModel.cost_price + "--款改价";
            }
            UMengEvent.addUpdatePriceEvent(SmallApp.getAppContext(), info);
        } catch (Exception e) {
            //ignore
        }
    }

    /**
     * Walks down the ContextWrapper chain through getBaseContext until it finds an Activity;
     * returns null when the context is null or no Activity is found.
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
