/*
 * Binds each SKU row of a quantity-picking list. Each row shows colour or size text, stock, the
 * item's checked quantity, the sale and return quantities found in the shared BillingDataManager
 * SKU list, and a price that may be masked. The quantity EditText is driven by a bound
 * KeyBordView. When it gains focus, mWatcher is attached and the field is recorded in
 * curFocusEdit; typing writes checked_qty back into the SkuCheckModel kept in the view tag and
 * notifies onCommitListener; losing focus detaches the watcher. Tapping the price runs a password
 * check and a price dialog, then writes the new price to the model and posts an EventBus event.
 */
package com.tortarel.juhuotong.ui.home.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.graphics.Color;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Selection;
import android.view.View;
import android.widget.EditText;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.tortarel.JustErp.lib.logic.BaseActivity;
import com.tortarel.JustErp.lib.logic.util.CurrencyUtil;
import com.tortarel.JustErp.lib.style.view.LongTouchListener;
import com.tortarel.JustErp.lib.style.view.numkeyboard.KeyBordView;
import com.tortarel.JustErp.lib.utils.FloatTextWatcher;
import com.tortarel.JustErp.lib.utils.StringUtil;
import com.tortarel.jht.midappfeaturesmodule.event.BillingSkusDialogChangePriceEvent;
import com.tortarel.juhuotong.R;
import com.tortarel.juhuotong.SaleStockFilter;
import com.tortarel.juhuotong.SmallApp;
import com.tortarel.juhuotong.dialog.DFModifyPrice;
import com.tortarel.juhuotong.model.BillType;
import com.tortarel.juhuotong.model.InOutEnum;
import com.tortarel.juhuotong.model.OnCommitListener;
import com.tortarel.juhuotong.model.OrderType;
import com.tortarel.juhuotong.model.Type;
import com.tortarel.juhuotong.model.sku.SkuCheckModel;
import com.tortarel.juhuotong.ui.BillingDataManager;
import com.tortarel.juhuotong.ui.MinSaleStockHelper;
import com.tortarel.juhuotong.ui.home.PricePwdCheckHelper;
import com.tortarel.juhuotong.ui.home.model.SkusShowTypeEnum;
import com.tortarel.juhuotong.ui.order.model.bean.OrderDetailModel;
import com.tortarel.juhuotong.util.UMengEvent;
import com.tortarel.juhuotong.util.UpdateOrderUtil;
import com.tortarel.juhuotong.warehouse.WarehouseUtils;
import com.tortarel.juhuotong.warehouse.model.WareHouseEntity;

import java.util.HashMap;

import org.greenrobot.eventbus.EventBus;

/**
 * Single-layout adapter over SkuCheckModel rows. Much of each row depends on the
 * BillingDataManager singleton's order type, flags and SKU list, so a row only reflects changes to
 * that shared state after it is rebound. bindKeyboardView must be called before any quantity field
 * gains focus, because the focus listener calls mKeyboardView directly.
 */
public class NormalSkuAdapter extends BaseQuickAdapter<SkuCheckModel, BaseViewHolder> {

    /**
     * Called with ("", "qty") after each typed quantity change; when null, nobody is notified.
     */
    OnCommitListener onCommitListener;

    /**
     * With SKUS_ALL, the colour label shows only on rows whose item.isFirstUnbind is set.
     */
    private SkusShowTypeEnum showTypeEnum = SkusShowTypeEnum.SKUS_COLOR;
    /**
     * When false, the SKUs have no size spec, so the size cell shows the colour instead.
     */
    private boolean hasSize = true;
    /**
     * Combined with hasSize false, this shows tv_color, hides tv_size and shows view_room in its
     * place.
     */
    private boolean mHasLongLengthColor = false;
    private KeyBordView mKeyboardView;
    /**
     * True when rows sit on the billing page itself. The selected layout is then hidden, size text
     * is coloured by billType, and return rows get a "-" prefix on their quantity.
     */
    private boolean mIsFromBillingPage;

    /**
     * Attached to the add and minus buttons in convert unless whole-hand billing is on, so it must
     * be set before rows bind.
     */
    LongTouchListener mLongTouchListener ;

    /**
     * Quantity field that last gained focus. The single mWatcher is shared by all rows and only
     * acts when the RecyclerView's focused view is this field.
     */
    private EditText curFocusEdit;
    boolean isInit = false;
    public NormalSkuAdapter() {
        super(R.layout.item_normal_skus);
    }

    public void setShowTypeEnum(SkusShowTypeEnum showTypeEnum) {
        this.showTypeEnum = showTypeEnum;
        isInit = true;
    }

    public void bindKeyboardView(KeyBordView keyboardView) {
        mKeyboardView = keyboardView;
    }

    public void setHasSize(boolean hasSize) {
        this.hasSize = hasSize;
    }

    /**
     * 是否有超长款
     */
    public void setHasLongLengthColor(boolean hasLongLengthColor) {
        mHasLongLengthColor = hasLongLengthColor;
    }

    public void setmIsFromBillingPage(boolean mIsFromBillingPage) {
        this.mIsFromBillingPage = mIsFromBillingPage;
    }

    /**
     * Fills one recycled row from item and the shared billing state. Tags are reset to the current
     * item on each bind, so the shared focus, watcher and click listeners act on this row's model.
     */
    @Override
    protected void convert(BaseViewHolder helper, SkuCheckModel item) {
        {
            // The colour label is visible for the first row of a colour in SKUS_ALL mode, or on
            // every row when there is no size and long colour names are used.
            helper.setVisible(R.id.tv_color, (showTypeEnum == SkusShowTypeEnum.SKUS_ALL && item.isFirstUnbind) || !hasSize && mHasLongLengthColor);
            helper.setText(R.id.tv_color, item.color);
            //无规格。size显示颜色
            String sizeText = hasSize ? item.size : item.color;
            // An empty size or colour shows "-" rather than a blank cell.
            if (StringUtil.isEmpty(sizeText)) {
                sizeText = "-";
            }
            helper.setText(R.id.tv_size, sizeText);
            helper.setVisible(R.id.tv_size, hasSize || !mHasLongLengthColor);
            helper.setVisible(R.id.view_room, !hasSize && mHasLongLengthColor);
            // Both buttons carry the adapter position for whoever handles their clicks.
            helper.setTag(R.id.btn_add, helper.getAdapterPosition());
            helper.setTag(R.id.btn_minus, helper.getAdapterPosition());
            // In whole-hand billing the add and minus buttons get no click or touch listeners and
            // are dimmed below, so per-SKU quantities can't be stepped.
            if (!BillingDataManager.getInstance().isWholeHandBilling) {
                helper.addOnClickListener(R.id.btn_minus);
                helper.addOnClickListener(R.id.btn_add);
                helper.getView(R.id.btn_add).setOnTouchListener(mLongTouchListener);
                helper.getView(R.id.btn_minus).setOnTouchListener(mLongTouchListener);
            }
            helper.setVisible(R.id.tv_sale_price, BillingDataManager.getInstance().orderType != OrderType.REQUISITION);
            helper.setVisible(R.id.layout_selected,!mIsFromBillingPage);
            if(mIsFromBillingPage){
                // On the billing page, sale rows and other rows get different size text colours.
                helper.setTextColor(R.id.tv_size,Color.parseColor(item.billType == BillType.SALE?"#D9353C":"#04C56A"));
            }

            helper.setText(R.id.tv_stock, item.stock_qty);
            helper.getView(R.id.ed_checked_qty).setTag(item);
            helper.setText(R.id.ed_checked_qty, item.checked_qty+"");
            // The warning colour applies only when a positive checked quantity exceeds stock. For
            // example, stock "3" with checked 5 gives 3 - 5 = -2 < 0; a checked 0 keeps the normal
            // colour.
            helper.setTextColor(R.id.ed_checked_qty,
                    Color.parseColor(StringUtil.toInt(item.stock_qty) - item.checked_qty < 0 && item.checked_qty > 0 ? "#F95757" : "#262A2E"));
            // Stock is shown only for supplier-type billing that is not a purchase order.
            helper.setVisible(R.id.tv_stock, BillingDataManager.getInstance().type == Type.SUPPLIER && BillingDataManager.getInstance().orderType != OrderType.PURCHASE_ORDER);
            int qty_sale = 0;
            int qty_return = 0;
            int times_each_sku = 0;
            // Scans the shared list for entries with this sku_id, so each entry needs a non-null
            // sku_id. A SALE match sets qty_sale and a RETURN match sets qty_return, later matches
            // overwriting earlier ones. The scan stops after two sale or return matches in total.
            for (SkuCheckModel skuCheckModel : BillingDataManager.getInstance().allSkuArray) {
                if (skuCheckModel.sku_id.equals(item.sku_id)) {
                    if (skuCheckModel.billType == BillType.SALE) {
                        qty_sale = skuCheckModel.checked_qty;
                        times_each_sku++;
                    }
                    if (skuCheckModel.billType == BillType.RETURN) {
                        qty_return = skuCheckModel.checked_qty;
                        times_each_sku++;
                    }
                    if (times_each_sku == 2) {
                        break;
                    }
                }
            }
            helper.setText(R.id.tv_qty_sale, qty_sale+"");
            helper.setText(R.id.tv_qty_return, qty_return+"");
            EditText edit = (EditText) helper.getView(R.id.ed_checked_qty);

            // Replaces the field's whole filter array with a fresh SaleStockFilter on each bind.
            edit.setFilters(new InputFilter[]{new SaleStockFilter(edit,mIsFromBillingPage)});

            edit.setTag(item);

            // The shared focus listener is installed once per recycled EditText; the item tag
            // makes it act on the current row.
            if (edit.getOnFocusChangeListener() == null) {
                edit.setOnFocusChangeListener(mQtyFoucsChangeListener);
            }

            // Whole-hand billing makes the quantity field unfocusable and disabled.
            if(BillingDataManager.getInstance().isWholeHandBilling){
                edit.setEnabled(false);
                edit.setFocusable(false);
                edit.setFocusableInTouchMode(false);
            }

            // The price EditText acts as a button; mPriceClick opens the price dialog instead of
            // accepting typing.
            EditText edPrice = helper.getView(R.id.tv_sale_price);
            if (!edPrice.hasOnClickListeners()) {
                edPrice.setOnClickListener(mPriceClick);
            }
            edPrice.setTag(item);
            // Purchase orders show cost price and other orders show sale price, each rounded to 2
            // decimals by dividing by "1". When the matching show flag is off, the price reads
            // "***" and the field can't be focused or clicked.
            if( BillingDataManager.getInstance().orderType == OrderType.PURCHASE_ORDER){
                if(BillingDataManager.getInstance().showCostPrice){
                    helper.setText(R.id.tv_sale_price, CurrencyUtil.div(item.cost_price, "1",2));
                }
                else {
                    helper.setText(R.id.tv_sale_price, "***");
                    edPrice.setFocusable(false);
                    edPrice.setFocusableInTouchMode(false);
                    edPrice.setClickable(false);
                }
            }
            else {
                if(BillingDataManager.getInstance().showSalePrice){
                    helper.setText(R.id.tv_sale_price, CurrencyUtil.div(item.sale_price, "1",2));
                }
                else {
                    helper.setText(R.id.tv_sale_price, "***");
                    edPrice.setFocusable(false);
                    edPrice.setFocusableInTouchMode(false);
                    edPrice.setClickable(false);
                }
            }
            // Add is dimmed when MinSaleStockHelper.isTheMaxCheckQty is true or in whole-hand
            // billing; minus is dimmed only in whole-hand billing.
            helper.setAlpha(R.id.btn_add, (!MinSaleStockHelper.isTheMaxCheckQty(item,mIsFromBillingPage) && !BillingDataManager.getInstance().isWholeHandBilling) ? 1.0f : 0.3f);
            helper.setAlpha(R.id.btn_minus, BillingDataManager.getInstance().isWholeHandBilling ? 0.3f:1.0f);

            // The quantity field and both buttons are hidden whenever an update-order tip string
            // exists or unicode billing is active.
            helper.setVisible(R.id.ed_checked_qty, StringUtil.isEmpty(UpdateOrderUtil.getUpdateOrderQtyTipString()) && !isUnicodeBilling());
            helper.setVisible(R.id.btn_minus, StringUtil.isEmpty(UpdateOrderUtil.getUpdateOrderQtyTipString()) && !isUnicodeBilling());
            helper.setVisible(R.id.btn_add, StringUtil.isEmpty(UpdateOrderUtil.getUpdateOrderQtyTipString()) && !isUnicodeBilling());
        }

    }

    /**
     * Shared by every row's quantity field. It does nothing while an existing sale order that is
     * sent or delivering is edited in a pack-activated warehouse.
     */
    View.OnFocusChangeListener mQtyFoucsChangeListener = new View.OnFocusChangeListener() {
        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            if(isUpdatingSaleOrderAndCurWmsIsPackActivated()) return;
            EditText edit = (EditText) v;
            String text = edit.getText().toString();
            SkuCheckModel item = (SkuCheckModel) edit.getTag();
            if (hasFocus) {
                edit.addTextChangedListener(mWatcher);
                curFocusEdit = edit;
                BillingDataManager dataManager = BillingDataManager.getInstance();
                // Purchase-in rows (purchase order with an order, direction IN, not on the billing
                // page) and billing-page sale rows give the keyboard's point key empty text; every
                // other case gives it "-".
                boolean isPurchaseIn = !mIsFromBillingPage && dataManager.orderType == OrderType.PURCHASE_ORDER && dataManager.hasOrder() && dataManager.inOutEnum == InOutEnum.IN;
                if ((mIsFromBillingPage && item.billType == BillType.SALE) || isPurchaseIn) {
                    mKeyboardView.setPointText("");
                }else {
                    mKeyboardView.setPointText("-");
                }
                mKeyboardView.bindEdit(edit);
                // Selection errors are swallowed so the rest of the focus handling still runs.
                try {
                    edit.setSelection(text.length());
                } catch (Exception e) {
                }

                // A "0" or "-0" is cleared so the first key replaces it. mWatcher is already
                // attached, so the cleared text is stored as checked_qty 0.
                if (text.equals("0")||text.equals("-0")) {
                    edit.setText("");
                } else {
                    try {
                        // Any other text is fully selected so typing overwrites it.
                        Selection.selectAll(edit.getText());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            } else {
                // An empty or lone "-" field is reset to "0" only when the model already holds 0,
                // so the field doesn't stay blank.
                if ((text.equals("") || text.equals("-")) && item.checked_qty == 0) {
                    edit.setText(0 + "");
                }
                // Detaching on blur keeps the shared watcher on the focused field only.
                edit.removeTextChangedListener(mWatcher);
            }
        }
    };

    /**
     * One shared watcher. For the quantity field it parses the text into checked_qty (empty counts
     * as 0), recolours by stock and notifies the commit listener. For any other focused field it
     * stores the raw text as a price and logs a price-change event.
     */
    FloatTextWatcher mWatcher = new FloatTextWatcher(10, 4) {
        @Override
        public void afterTextChanged(Editable s) {
            View view = getRecyclerView().findFocus();
            String text = "0";
            if (view != null) {
                if (curFocusEdit != null && curFocusEdit == view) {
                    text = s.toString();
                    if (StringUtil.isEmpty(text)) {
                        text = "0";
                    }
                    SkuCheckModel item = (SkuCheckModel) curFocusEdit.getTag();
                    if (item != null) {
                        if (curFocusEdit.getId() == R.id.ed_checked_qty) {
                            // Nothing is stored while a range of text is selected.
                            if (curFocusEdit.getSelectionEnd() > curFocusEdit.getSelectionStart()) {
                                return;
                            }
                            item.checked_qty = (StringUtil.toInt(text));
                            curFocusEdit.setTextColor(Color.parseColor(StringUtil.toInt(item.stock_qty) - item.checked_qty < 0 && item.checked_qty > 0 ? "#F95757" : "#262A2E"));
                            BillingDataManager dataManager = BillingDataManager.getInstance();
                            boolean isPurchaseOut = !mIsFromBillingPage && dataManager.orderType == OrderType.PURCHASE_ORDER && dataManager.hasOrder() && dataManager.inOutEnum == InOutEnum.OUT;
                            // Purchase-out rows and billing-page return rows show a "-" prefix.
                            // For example, typing 5 stores checked_qty 5 and the text becomes
                            // "-5". That setText re-enters this watcher, and the checked_qty > 0
                            // test prevents prefixing again once the value parses as non-positive.
                            if (isPurchaseOut || (mIsFromBillingPage && item.billType == BillType.RETURN)) {
                                if(item.checked_qty>0){
                                    curFocusEdit.setText("-" + item.checked_qty);
                                    // The caret is moved to the end after 100 ms, once the
                                    // rewritten text is in place.
                                    curFocusEdit.postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            curFocusEdit.setSelection(curFocusEdit.getText().toString().length());
                                        }
                                    },100);
                                }
                            }
                            if (onCommitListener != null) {
                                onCommitListener.onCommit("", "qty");
                            }
                        } else {
                            // The raw text is stored unparsed: as sale_price for sale orders and
                            // as cost_price for every other order type.
                            String type = "";
                            //销售单价/售价
                            if (BillingDataManager.getInstance().orderType == OrderType.SALE_ORDER) {
                                item.sale_price = text;
                                type = "sale";
                            } else {
                                item.cost_price = text;
                                type = "purchase";
                            }
                            //友盟改价日志
                            addUpdatePriceEvent(item,type);
                        }
                    }
                }
            }
        }
    };

    //友盟埋点，改价日志
    private void addUpdatePriceEvent(SkuCheckModel item,String type){
        // Builds "i_id*properties_value*price--款改价" using sale_price or cost_price according to
        // type, for example "A1*M*12.5--款改价", and sends it with the app context. Any exception is
        // swallowed so the logging never breaks editing.
        try{
            String info = "";
            if(type.equals("sale")){
                info = item.i_id + "*" + item.properties_value + "*" + item.sale_price+ "--款改价";
            }else{
                info = item.i_id+ "*" + item.properties_value + "*" +item.cost_price+ "--款改价";
            }
            UMengEvent.addUpdatePriceEvent(SmallApp.getAppContext(),info);
        }catch (Exception ex){

        }
    }

    /**
     * Runs a price-password check on the Activity found behind mContext, which must be a
     * BaseActivity for the casts. On success it opens DFModifyPrice for the tagged model. A
     * confirmed price is written to the field and to cost_price for purchase orders or sale_price
     * otherwise, then BillingSkusDialogChangePriceEvent is posted. A cancelled dialog or a failed
     * check changes nothing.
     */
    private final View.OnClickListener mPriceClick = new View.OnClickListener() {
        @Override
        public void onClick(final View v) {
            final EditText editText = (EditText) v;
            PricePwdCheckHelper.getInstance().checkPwd((BaseActivity) scanForActivity(mContext), null, new PricePwdCheckHelper.OnCheckPwdSuccessListener() {
                @Override
                public void onCheckPwdSuccess() {
                    final SkuCheckModel model = (SkuCheckModel) editText.getTag();
                    DFModifyPrice dfModifyPrice = DFModifyPrice.newInstance(model, new DFModifyPrice.Callback() {
                        @Override
                        public void success(boolean isSure, String price, HashMap<String, HashMap<String, String>> skuHashMap) {
                            if (!isSure) return;
                            editText.setText(price);
                            if (BillingDataManager.getInstance().orderType == OrderType.PURCHASE_ORDER) {
                                model.cost_price = price;
                            } else {
                                model.sale_price = price;
                            }
                            EventBus.getDefault().post(new BillingSkusDialogChangePriceEvent());
                        }
                    });
                    // When newInstance gives null, no dialog is shown.
                    if (dfModifyPrice == null) return;
                    // showNow commits the dialog fragment immediately rather than queuing the
                    // transaction.
                    dfModifyPrice.showNow(((BaseActivity) scanForActivity(mContext)).getSupportFragmentManager(), "DFModifyPrice");
                }

                @Override
                public void onCheckPwdFail() {

                }
            });
        }
    };

    public void setOnCommitListener(OnCommitListener onCommitListener) {
        this.onCommitListener = onCommitListener;
    }

    public void setLongTouchListener(LongTouchListener listener){
        mLongTouchListener = listener;
    }


    /**
     * True only for an existing sale order whose status is "sent" or "Delivering"
     * (case-insensitive) in a pack-activated warehouse. The selected warehouse's own setting,
     * looked up by id and name, overrides the manager's default. model.status must be non-null
     * whenever a detail model exists.
     */
    private boolean isUpdatingSaleOrderAndCurWmsIsPackActivated(){
        boolean curWmsIsPackActivated = BillingDataManager.getInstance().getPackActivated();
        WareHouseEntity wareHouseEntity = BillingDataManager.getInstance().getSelectWareHouseEntity();
        if(wareHouseEntity!=null){
            curWmsIsPackActivated = WarehouseUtils.findWarehousePackActivated(wareHouseEntity.id,wareHouseEntity.name);
        }
        OrderDetailModel model = BillingDataManager.getInstance().getOrderDetailModel();
        boolean isOrderSent = model!= null && (model.status.equalsIgnoreCase("sent") || model.status.equalsIgnoreCase("Delivering"));
        return  curWmsIsPackActivated && BillingDataManager.getInstance().orderType == OrderType.SALE_ORDER && BillingDataManager.getInstance().hasOrder() && isOrderSent;
    }
    private boolean isUnicodeBilling(){
        return BillingDataManager.getInstance().isUnicodeBilling();
    }

    /**
     * Unwraps ContextWrapper layers recursively until an Activity is found, returning null if the
     * chain ends first, so a wrapped context still resolves to its Activity.
     */
    private static Activity scanForActivity(Context context) {
        if (context == null)
            return null;
        if (context instanceof Activity) {
            return (Activity) context;
        }
        else if (context instanceof ContextWrapper) {
            return scanForActivity(((ContextWrapper)context).getBaseContext());
        }

        return null;
    }

}
