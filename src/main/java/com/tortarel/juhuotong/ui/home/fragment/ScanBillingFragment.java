/*
 * A barcode scan screen for billing: one scan or typed code looks up a SKU, shows it, and puts it
 * into the shared BillingDataManager cart, with local broadcasts telling the billing screen to
 * refresh or open. A typed key or camera result goes through scanQRCode or onActivityResult to
 * either a purchase-code check (checkQRCode, then fillPurchaseData) or a SKU search (doSearch,
 * then LoadSkuInfo or LoadSupplierSkuInfo, then bindData). A mode counter, billIndex % 3, picks
 * how quantities are made: mode 0 adds a fixed package count per scan, mode 1 asks for a count,
 * and mode 2 parks the SKU in lastSkuCheckModel until another action pushes it through
 * addLastSkuToCart. curSkuCheckModel, lastSkuCheckModel and mSameColorSkus are shared between
 * these steps, and clear() resets the two SKU references and the display.
 */
package com.tortarel.juhuotong.ui.home.fragment;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.tortarel.JustErp.lib.logic.BaseActivity;
import com.tortarel.JustErp.lib.logic.storage.internet.okhttp.NetHelper;
import com.tortarel.JustErp.lib.logic.storage.internet.okhttp.RequestCallBack;
import com.tortarel.JustErp.lib.logic.storage.sharedpreference.JustSP;
import com.tortarel.JustErp.lib.logic.util.CurrencyUtil;
import com.tortarel.JustErp.lib.style.view.JhtDialog;
import com.tortarel.JustErp.lib.utils.StringUtil;
import com.tortarel.common_base.base.ActionConstant;
import com.tortarel.common_base.base.LocalBroadcasts;
import com.tortarel.common_base.basemvp.baseabstract.BaseFragment;
import com.tortarel.common_base.basemvp.baseabstract.BasePresenter;
import com.tortarel.jht.midappfeaturesmodule.ui.CaptureActivity;
import com.tortarel.juhuotong.R;
import com.tortarel.juhuotong.manager.RequestManager;
import com.tortarel.juhuotong.model.BillType;
import com.tortarel.juhuotong.model.OrderType;
import com.tortarel.juhuotong.model.SupplierModel;
import com.tortarel.juhuotong.model.Type;
import com.tortarel.juhuotong.model.sku.ColorSkusModel;
import com.tortarel.juhuotong.model.sku.DrpSkusModel;
import com.tortarel.juhuotong.model.sku.SkuCheckModel;
import com.tortarel.juhuotong.ui.BillingDataManager;
import com.tortarel.juhuotong.ui.home.activity.ChooseNhkdGoodsActivity;
import com.tortarel.juhuotong.util.UpdateOrderUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ScanBillingFragment extends BaseFragment<BasePresenter> implements
        View.OnClickListener {
    private View mMainView;
    private View mNoInforView;
    private ImageView scanImg, scanImg2, goodsImg;
    private EditText inputEdit;
    private View scan_view_layout;
    TextView skuInfoText, qtyText, mStockText, mLastPriceText;
    TextView priceText;
    private View scanLayout;
    private View contentLayout;
    private View scanOrderBtn, zhiNengOrderBtn;
    private TextView zhuCheckBox;
    /**
     * Tap counter of the mode toggle; only billIndex % 3 is read, so taps cycle mode 0, 1, 2 and
     * back to 0.
     */
    private int billIndex = 0;

    private RadioGroup saleTypeGroup;
    private RadioButton saleRBtn;
    private RadioButton returnRbtn;
    private View mInputLayout;
    /**
     * SKUs of the scanned item's colour from the last LoadSkuInfo reply; addSkuToShopcart adds
     * them as one colour group. Set to null before each server lookup.
     */
    private List<SkuCheckModel> mSameColorSkus;
    /**
     * SKU last shown by bindData; in mode 2 it is the parked SKU that addLastSkuToCart pushes to
     * the cart, and in other modes it supplies the running total for repeated scans of the same
     * SKU.
     */
    private SkuCheckModel lastSkuCheckModel;
    /**
     * SKU being looked up or shown; set by the lookup callbacks or doSearch before bindData runs,
     * and reset to null by clear().
     */
    private SkuCheckModel curSkuCheckModel;
    private String countTxt;
    /**
     * Sale or return, from the radio group; return quantities are kept negative throughout.
     */
    private BillType billType = BillType.SALE;
    /**
     * Customer id used at the previous sale-order search, so doSearch can tell when the chosen
     * customer has changed.
     */
    private String mLastDrpId = "";

    /**
     * Package count for mode 0: the quantity each sale scan adds.
     */
    private TextView mEditQtyView;
    private ScrollView mScrollView;

    /**
     * Adds the clear-cache action to whatever actions the base fragment already listens for, so
     * onReceiveBroadcast below also receives it.
     */
    @Override
    protected String[] provideBroadcastActions() {
        String[] actions = super.provideBroadcastActions();
        List<String> list = new ArrayList<>();
        if (actions != null && actions.length > 0) {
            Collections.addAll(list, actions);
        }
        list.add(ActionConstant.ACTION_CLEAR_CACHE);
        return list.toArray(new String[list.size()]);
    }

    /**
     * A clear-cache broadcast wipes the shown SKU and resets the scan display.
     */
    @Override
    protected void onReceiveBroadcast(String action, Intent intent) {
        super.onReceiveBroadcast(action, intent);
        if (action.equals(ActionConstant.ACTION_CLEAR_CACHE)) {
            clear();
        }
    }

    @Override
    protected int provideLayoutResId() {
        return R.layout.fragment_scan;
    }

    @Override
    protected BasePresenter createPresenter() {
        return null;
    }

    /**
     * Binds the views, then calls clear() so the screen starts in its empty state; clear() needs
     * scanLayout set, so it must come after that lookup.
     */
    @Override
    protected void initView(View view) {
        scanImg = findViewById(R.id.iv_scan);
        scanImg2 = findViewById(R.id.iv_scan_2);
        goodsImg = findViewById(R.id.iv_goods);
        inputEdit = findViewById(R.id.ed_input);
        setEditFocus();
        skuInfoText = findViewById(R.id.tv_sku);
        qtyText = findViewById(R.id.tv_qty);
        priceText = findViewById(R.id.tv_price);
        mLastPriceText = findViewById(R.id.tv_price_last);
        mStockText = findViewById(R.id.tv_stock);
        scanLayout = findViewById(R.id.layout_scan);
        contentLayout = findViewById(R.id.layout_content);
        scan_view_layout = findViewById(R.id.scan_view_layout);
        saleTypeGroup = findViewById(R.id.group);
        zhuCheckBox = findViewById(R.id.check_zhu);
        scanOrderBtn = findViewById(R.id.btn_scan_order);
        zhiNengOrderBtn = findViewById(R.id.btn_order_zhineng);
        // This button stays hidden, yet onClick still sends it to the camera with request code 30.
        scanOrderBtn.setVisibility(View.GONE);
        mInputLayout = findViewById(R.id.input_layout);
        saleRBtn = findViewById(R.id.btn_sale);
        returnRbtn = findViewById(R.id.btn_return);
        mEditQtyView = findViewById(R.id.edit_qty_view);
        clear();
        mMainView = findViewById(R.id.ll_main);
        mNoInforView = findViewById(R.id.ll_noinfo);
        mScrollView = findViewById(R.id.sc);
    }

    @Override
    public void initListener() {
        scanOrderBtn.setOnClickListener(this);
        scanImg.setOnClickListener(this);
        scanImg2.setOnClickListener(this);
        // A confirm key in the input box counts as a scan of the typed text;
        // BaseActivity.isKeyEnter decides which key events qualify.
        inputEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {

            @Override
            public boolean onEditorAction(TextView v, int actionId,
                                          KeyEvent event) {
                if (((BaseActivity) getActivity()).isKeyEnter(actionId, event)) {
                    String key = inputEdit.getText().toString();
                    scanQRCode(key);
                    return true;
                }
                return false;
            }
        });
        saleTypeGroup
                .setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

                    @Override
                    public void onCheckedChanged(RadioGroup group,
                                                 int checkedId) {
                        // Changing sale/return pushes a parked mode-2 SKU, then discards the shown
                        // SKU, because the running total only joins SKUs of the same bill type.
                        addLastSkuToCart();
                        billType = checkedId == R.id.btn_sale ? BillType.SALE
                                : BillType.RETURN;
                        clear();
                        ((BaseActivity) (getActivity())).playEnd();
                    }
                });
        ((View) findViewById(R.id.btn_choosegoods)).setOnClickListener(
                new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // While UpdateOrderUtil reports a tip, the goods picker does not open and
                        // the tip is shown instead.
                        String tip = UpdateOrderUtil.getUpdateOrderQtyTipString();
                        if (!StringUtil.isEmpty(tip)) {
                            JhtDialog.showTip(getActivity(), tip);
                            return;
                        }
                        Intent intent = new Intent(getActivity(),
                                ChooseNhkdGoodsActivity.class);
                        // Sends the selected customer's id, or "0" when none is chosen, with the
                        // current bill type; the picked SKUs come back in onActivityResult with
                        // request code 100.
                        intent.putExtra("drpId",
                                BillingDataManager.getInstance().getDrpModel() != null ? BillingDataManager
                                        .getInstance().getDrpModel().value : "0");
                        intent.putExtra("billType", billType);
                        intent.putExtra("key", "");
                        intent.putExtra("wms_id", JustSP.getInstance()
                                .getJustSetting("ucoid"));
                        startActivityForResult(intent, 100);

                    }
                });
        ((View) findViewById(R.id.btn_order)).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // A parked mode-2 SKU is pushed first, so it is counted in the emptiness check and
                // goes into the order.
                addLastSkuToCart();
                if (BillingDataManager.getInstance().getSelectedSkus()
                        .isEmpty()) {
                    showToast("请先选择商品");
                    return;
                }
                Intent intent = new Intent();
                intent.setAction(ActionConstant.ACTION_MAIN_JUMP_BILLINGFRAGMENT_WITH_ORDER);
                intent.putExtra("doOrder", true);
                LocalBroadcasts.sendLocalBroadcast(intent);
            }
        });
        // Each tap moves to the next of the three scan modes and sets the label, input row and
        // quantity box to match.
        zhuCheckBox.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                billIndex++;
                if (billIndex % 3 == 0) {
                    // Mode 0 is reached from mode 2, so a SKU parked in mode 2 is added to the
                    // cart before the mode changes; addSkuToCart also clears the display.
                    if (lastSkuCheckModel != null) {
                        addSkuToCart(lastSkuCheckModel);
                    }
                    zhuCheckBox.setText("逐件扫描");
                    mInputLayout.setVisibility(View.VISIBLE);
                    qtyText.setBackgroundColor(Color.parseColor("#ffffff"));
                    clear();
                } else if (billIndex % 3 == 1) {
                    mInputLayout.setVisibility(View.GONE);
                    zhuCheckBox.setText("非逐件扫描");
                    qtyText.setBackgroundColor(Color.parseColor("#ffffff"));
                } else if (billIndex % 3 == 2) {
                    mInputLayout.setVisibility(View.GONE);
                    zhuCheckBox.setText("智能扫描");
                    qtyText.setBackgroundResource(R.drawable.shape_roundconer_frame_gray_2px);
                    clear();
                }
                // The order button for mode 2 is shown only in that mode.
                zhiNengOrderBtn.setVisibility(billIndex % 3 == 2 ? View.VISIBLE : View.GONE);
                ((BaseActivity) (getActivity())).playMul();
            }
        });

        // In mode 2 a tap on the quantity opens a number dialog that overwrites the parked SKU's
        // quantity before it is pushed to the cart.
        qtyText.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (billIndex % 3 == 2) {  // 智能扫描点击可编辑
                    JhtDialog.showInput(getActivity(), "数量", curSkuCheckModel.properties_value, new JhtDialog.OnInputCommitListener() {

                        @Override
                        public void onInputCommit(String value) {
                            if (StringUtil.isEmpty(value)) {
                                return;
                            }
                            // The dialog takes a plain count; for returns a minus sign is added,
                            // so "2" becomes -2.
                            if (billType == BillType.RETURN) {
                                value = "-" + value;
                            }

                            curSkuCheckModel.checked_qty = StringUtil.toInt(value);
                            qtyText.setText(value);

                            ((BaseActivity) (getActivity())).playEnd();
                        }
                    });
                }
            }
        });

        // Pushes a parked mode-2 SKU and then opens the billing screen; unlike the main order
        // button, it skips the empty-cart check and sends no doOrder extra.
        zhiNengOrderBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                addLastSkuToCart();
                LocalBroadcasts.sendLocalBroadcast(ActionConstant.ACTION_MAIN_JUMP_BILLINGFRAGMENT_WITH_ORDER);
            }
        });

        setmEditQtyViewKey();
    }


    /**
     * Lets the package count be edited in a dialog that starts from the current value, or "1" when
     * the text is null.
     */
    private void setmEditQtyViewKey() {
        mEditQtyView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String qtyStr = "1";
                if (mEditQtyView != null && mEditQtyView.getText() != null) {
                    qtyStr = mEditQtyView.getText().toString();
                }
                JhtDialog.showInput(getActivity(), "包装数", qtyStr, new JhtDialog.OnInputCommitListener() {

                    @Override
                    public void onInputCommit(String value) {
                        if (StringUtil.isEmpty(value)) {
                            return;
                        }
                        int iValue = StringUtil.toInt(value);
                        // An entry that StringUtil.toInt reads as 0 is stored as 1, so each mode-0
                        // sale scan adds at least one piece.
                        if (iValue == 0) {
                            iValue = 1;
                        }
                        mEditQtyView.setText(iValue + "");
                    }
                });
            }
        });
    }

    /**
     * 扫码
     *
     * @param key
     */
    private void scanQRCode(String key) {
        // A code in the purchase QR format is checked against the server; any other text is a SKU
        // search, and then the input box is emptied for the next scan.
        if (checkQRCodeFormat(key)) {
            checkQRCode(key);
        } else {
            doSearch(key);
            inputEdit.setText("");
        }

    }

    /**
     * Handles the camera icons and the hidden scan-order button. Request code 10 returns a code to
     * scan or search; 30 returns a code for loadSkusFromDrp.
     */
    @Override
    public void onClick(View v) {
        String tip = UpdateOrderUtil.getUpdateOrderQtyTipString();
        if (!StringUtil.isEmpty(tip)) {
            JhtDialog.showTip(getActivity(), tip);
            return;
        }
        // Mode 0 needs a package count before scanning, because bindData parses it into the
        // quantity.
        if (billIndex % 3 == 0 && TextUtils.isEmpty(mEditQtyView.getText())) {
            showToast("包装数不能为空");
            return;
        }

        Intent intent = new Intent(getActivity(), CaptureActivity.class);
        intent.putExtra("from", "js");
        intent.putExtra("jsFun", "");
        startActivityForResult(intent, v == scanOrderBtn ? 30 : 10);

        getActivity().overridePendingTransition(R.anim.anim_from_right,
                R.anim.anim_to_left);
    }

    /**
     * Puts the shown SKU into the cart and then redraws it. When the cart already holds this SKU
     * for the bill type, only it is added; otherwise the whole colour group is added so the other
     * sizes show in the cart too.
     */
    private void addSkuToShopcart(SkuCheckModel sku) {
        BillingDataManager.getInstance().setSkuColorAndSize(sku);
        // Without a colour list (after a supplier lookup, say) the list starts with just the
        // current SKU.
        if (mSameColorSkus == null) {
            mSameColorSkus = new ArrayList<>();
            mSameColorSkus.add(curSkuCheckModel);
        }
        if (BillingDataManager.getInstance().hasSameSku(sku.sku_id,
                saleRBtn.isChecked() ? BillType.SALE : BillType.RETURN)) {
            ArrayList<SkuCheckModel> skus = new ArrayList<>();
            skus.add(sku);
            addSkusToCart(skus);
            bindData();
            return;
        }
        // 获取商品的款色颜色
        String color = sku.color;
        ArrayList<SkuCheckModel> skus = new ArrayList<>();
        // Keeps only SKUs of the scanned colour. Example: with red S, M, L and blue M loaded and
        // red M scanned, the group holds red S and L as loaded plus a copy of red M with its
        // quantity.
        for (SkuCheckModel skuCheckModel : mSameColorSkus) {
            BillingDataManager.getInstance().setSkuColorAndSize(skuCheckModel);
            if (skuCheckModel.color.equals(color)) {
                if (skuCheckModel.sku_id.equalsIgnoreCase(sku.sku_id)) {
                    // The scanned SKU goes in as a JSON round-trip copy, so later changes to
                    // curSkuCheckModel, such as the running total in bindData, do not reach this
                    // cart entry.
                    SkuCheckModel m = JSON.parseObject(JSON.toJSONString(sku),
                            SkuCheckModel.class);
                    skus.add(m);
                } else {
                    // The sibling sizes take the scanned SKU's bill type so the group is filed
                    // under sale or return with it.
                    skuCheckModel.billType = sku.billType;
                    skus.add(skuCheckModel);
                }
            }
        }
        addSkusToCart(skus);
        bindData();
    }

    /**
     * Wraps the list in one colour group whose header (colour, bill type, item id, name, picture)
     * comes from the first SKU; the list must not be empty. The broadcast then tells the billing
     * screen to refresh its goods.
     */
    private void addSkusToCart(ArrayList<SkuCheckModel> skus) {
        SkuCheckModel skuCheckModel = skus.get(0);
        ColorSkusModel ColorSkusModel = new ColorSkusModel();
        ColorSkusModel.color = skuCheckModel.color;
        ColorSkusModel.billType = skuCheckModel.billType;
        ColorSkusModel.i_id = skuCheckModel.i_id;
        ColorSkusModel.name = skuCheckModel.name;
        ColorSkusModel.pic = skuCheckModel.pic;
        ColorSkusModel.skus = skus;
        // Only the first SKU gets its customer price copied from the sale price.
        skuCheckModel.drp_price = skuCheckModel.sale_price;

        ArrayList<ColorSkusModel> goods = new ArrayList<>();
        goods.add(ColorSkusModel);
        BillingDataManager.getInstance().addGoods(goods);

        LocalBroadcasts
                .sendLocalBroadcast(ActionConstant.ACTION_MAIN_JUMP_BILLINGFRAGMENT_WITH_GOODS);
    }

    /**
     * Gives curSkuCheckModel a quantity, then draws it. When checked_qty is 0 the SKU is new: mode
     * 0 takes the package count and adds to the cart, mode 2 sets ±1 and parks it, and mode 1 asks
     * for a count in a dialog. Each of these branches calls bindData again, or addSkuToShopcart
     * calls it, and with the quantity now non-zero that second call does the drawing.
     */
    private void bindData() {
        // The bill type has to be set before the cart checks and the running-total comparison
        // below.
        curSkuCheckModel.billType = billType;
        BillingDataManager.getInstance().setSkuColorAndSize(
                curSkuCheckModel);
        // 首码开单都是一件一件的扫描
        if (curSkuCheckModel.checked_qty == 0) {
            //首码开单
            if (billIndex % 3 == 0) {
                // Sales take the package count (a count of 3 gives 3); returns always take -1,
                // whatever the count.
                if (mEditQtyView != null && mEditQtyView.getText() != null) {
                    String view = mEditQtyView.getText().toString();
                    curSkuCheckModel.checked_qty = billType == BillType.SALE ? Integer.parseInt(view)
                            : -1;
                } else {
                    curSkuCheckModel.checked_qty = billType == BillType.SALE ? 1
                            : -1;
                }
                addSkuToShopcart(curSkuCheckModel);
                return;
            }

            // 不是首码开单需要弹出框输入数量
            if (billIndex % 3 == 2) { // 智能扫描就不弹框了
                // Mode 2 starts the parked SKU at 1 or -1 and marks it parked; the recursive call
                // draws it and does not add it to the cart.
                curSkuCheckModel.checked_qty = billType == BillType.SALE ? 1 : -1;
                lastSkuCheckModel = curSkuCheckModel;
                bindData();
                return;
            }
            // Mode 1: an empty entry counts as one piece, and a return count is negated, so "4"
            // gives -4.
            JhtDialog.showInput(getActivity(), "数量", "请输入数量", new JhtDialog.OnInputCommitListener() {

                @Override
                public void onInputCommit(String value) {
                    if (curSkuCheckModel != null) {
                        if (StringUtil.isEmpty(value)) {
                            curSkuCheckModel.checked_qty = billType == BillType.SALE ? 1
                                    : -1;
                        } else {
                            curSkuCheckModel.checked_qty = billType == BillType.SALE ? StringUtil
                                    .toInt(value)
                                    : -StringUtil.toInt(value);
                        }
                        addSkuToShopcart(curSkuCheckModel);
                    }
                }
            });
            return;
        }

        // The first drawn SKU swaps the scan placeholder for the detail layout.
        if (scanLayout.getVisibility() == View.VISIBLE) {
            scanLayout.setVisibility(View.GONE);
            contentLayout.setVisibility(View.VISIBLE);
            setAmountTextVisibleWhenZJ(true);
        }

        ((BaseActivity) (getActivity())).gotoShowRoundImgActUrl(
                curSkuCheckModel.pic, goodsImg, 10);
        skuInfoText.setText(curSkuCheckModel.i_id + "\t\t"
                + curSkuCheckModel.properties_value);
        // 数量只累加
        if (lastSkuCheckModel != null
                && lastSkuCheckModel.sku_id
                .equals(curSkuCheckModel.sku_id)
                && lastSkuCheckModel.billType == curSkuCheckModel.billType) {
            // Same SKU and bill type as the previous draw: the shown quantity becomes the running
            // total. Example: with a package count of 2, scanning one SKU twice shows 2 and then
            // 4. The identity check stops a mode-2 SKU, which is already lastSkuCheckModel, from
            // being added to itself.
            if (lastSkuCheckModel != curSkuCheckModel) {
                curSkuCheckModel.checked_qty += lastSkuCheckModel.checked_qty;
            }
        }
        String price = CurrencyUtil.getCurrencyFormat(curSkuCheckModel.sale_price);
        // Purchase orders show the cost price, or "***" when cost prices are hidden; other order
        // types show the sale price.
        if (BillingDataManager.getInstance().orderType == OrderType.PURCHASE_ORDER) {
            price = BillingDataManager.getInstance().showCostPrice ? CurrencyUtil
                    .getCurrencyFormat(curSkuCheckModel.cost_price) : "***";
        }
        priceText.setText(price);
        String bin = StringUtil.isEmpty(curSkuCheckModel.bin) ? "" : curSkuCheckModel.bin;
        mStockText.setText(curSkuCheckModel.stock_qty + "   " + bin);
        // Stock text is red when the stock is empty or contains a minus sign, otherwise dark grey;
        // any bin location is then coloured blue.
        mStockText.setTextColor(StringUtil.isEmpty(curSkuCheckModel.stock_qty) ||
                curSkuCheckModel.stock_qty.contains("-") ?
                Color.parseColor("#ffff0000") : Color.parseColor("#ff333333"));
        if (!StringUtil.isEmpty(bin)) {
            StringUtil.setSignedTxtSpan(mStockText, 0, Color.parseColor("#ff036dff"), 0, bin);
        }

        // A previous price line appears only with a customer on a sale order or a supplier on a
        // purchase order, and only when the server gave a previous price.
        if (BillingDataManager.getInstance().orderType == OrderType.SALE_ORDER
                && BillingDataManager.getInstance().getDrpModel() != null
                && !StringUtil.isEmpty(curSkuCheckModel.last_order_price)) {
            mLastPriceText.setVisibility(View.VISIBLE);
            mLastPriceText.setText("上次价格:" + CurrencyUtil.getCurrencyFormat(curSkuCheckModel.last_order_price));
        } else if (BillingDataManager.getInstance().orderType == OrderType.PURCHASE_ORDER
                && BillingDataManager.getInstance().getSupplierModel() != null
                && !StringUtil.isEmpty(curSkuCheckModel.last_cost_price)) {
            mLastPriceText.setVisibility(View.VISIBLE);
            mLastPriceText.setText("上次入库价:" + CurrencyUtil.getCurrencyFormat(curSkuCheckModel.last_cost_price));
        } else {
            mLastPriceText.setVisibility(View.GONE);
        }

        // Mode-0 sales show the quantity with the "× " styling; other cases show the bare number.
        if (billIndex % 3 == 0 && billType == BillType.SALE) {
            qtyText.setText(setScanTextApperance(curSkuCheckModel.checked_qty + ""));
        } else {
            qtyText.setText(curSkuCheckModel.checked_qty + "");
        }
        // Recorded so the next scan can add to this total, or so a mode-2 SKU can be pushed later.
        lastSkuCheckModel = curSkuCheckModel;
        ((BaseActivity) (getActivity())).playEnd();
        // Focus returns to the input after a short delay so the next hardware scan goes into the
        // box.
        inputEdit.postDelayed(new Runnable() {

            @Override
            public void run() {
                inputEdit.requestFocus();
            }
        }, 50);
    }

    /**
     * Handles results: 10 is a camera scan (result code 7), 20 a chosen supplier, 30 a camera scan
     * to load from a customer code, 100 the goods picker.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Camera codes go the same way as typed ones, except the input box is not emptied here.
        if (requestCode == 10 && resultCode == 7) {
            String key = data.getStringExtra("text");
            if (checkQRCodeFormat(key)) {
                checkQRCode(key);
            } else {
                doSearch(key);
            }
        }
        // After a supplier is chosen, the search for the key saved in mKey runs again, now with
        // that supplier.
        if (requestCode == 20 && resultCode == Activity.RESULT_OK) {
            JSONObject obj = JSON.parseObject(data.getStringExtra("value"));
            SupplierModel model = new SupplierModel();
            model.name = obj.getString("text");
            model.supplier_id = obj.getString("value");
            BillingDataManager.getInstance().setSupplierModel(model);

            doSearch(mKey);
        }
        if (requestCode == 30 && resultCode == 7) {
            String key = data.getStringExtra("text");
            // The "jstcode|" prefix is removed before the code goes to loadSkusFromDrp.
            key = key.replace("jstcode|", "");
            loadSkusFromDrp(key);
        }
        // Picked goods: a parked mode-2 SKU goes in first, then each picked SKU becomes its own
        // colour group. Return quantities are made negative, so 3 becomes -3, and values already
        // negative or zero stay as they are.
        if (requestCode == 100 && resultCode == Activity.RESULT_OK) {
            addLastSkuToCart();
            ArrayList<SkuCheckModel> modelList = (ArrayList<SkuCheckModel>) data
                    .getSerializableExtra("skuModels");
            for (SkuCheckModel sku : modelList) {
                if (sku.billType == BillType.RETURN) {
                    if (sku.checked_qty != 0 && sku.checked_qty > 0) {
                        sku.checked_qty = -sku.checked_qty;
                    }
                }
                ColorSkusModel goods = new ColorSkusModel();
                goods.color = sku.color;
                goods.billType = sku.billType;
                goods.i_id = sku.i_id;
                goods.name = sku.name;
                goods.pic = sku.pic;
                goods.skus = new ArrayList<>();
                sku.drp_price = sku.sale_price;
                goods.skus.add(sku);
                ArrayList<ColorSkusModel> goodsList = new ArrayList<>();
                goodsList.add(goods);
                BillingDataManager.getInstance().addGoods(goodsList);
            }
            LocalBroadcasts
                    .sendLocalBroadcast(ActionConstant.ACTION_MAIN_JUMP_BILLINGFRAGMENT_WITH_GOODS_FROM_SCAN_CHOOSE);
            LocalBroadcasts.sendLocalBroadcast(ActionConstant.ACTION_BILLING_MODIFY_QTY);
            showToast("添加成功");
        }

    }

    /**
     * Last reply of loadSkusFromDrp, stored only when it and its skus list are non-null.
     */
    DrpSkusModel drpSkusModel;

    /**
     * Asks RequestManager for the SKUs behind a scanned code; a null reply or a reply with no skus
     * is ignored.
     */
    public void loadSkusFromDrp(String code) {
        RequestManager.loadSkusFromDrp(getActivity(), code, new RequestManager.OnLoadSuccessListener() {

            @Override
            public void onLoadSuccess(Object data) {
                drpSkusModel = (DrpSkusModel) data;
                if (drpSkusModel == null || drpSkusModel.skus == null) {
                    return;
                }
                initDrpSkuData(true);
            }
        });
    }

    private void initDrpSkuData(boolean isScan) {
    }

    /**
     * 智能扫描下如果以有商品，且切换到首扫的局面需要增加到购物车中
     */
    private void addLastSkuToCart() {
        // Acts only in mode 2 with a parked SKU; the SKU goes in alone as its own colour group,
        // and clear() then drops it so it cannot be pushed twice.
        if (lastSkuCheckModel != null && billIndex % 3 == 2) {
            ColorSkusModel ColorSkusModel = new ColorSkusModel();
            ColorSkusModel.color = lastSkuCheckModel.color;
            ColorSkusModel.billType = lastSkuCheckModel.billType;
            ColorSkusModel.i_id = lastSkuCheckModel.i_id;
            ColorSkusModel.name = lastSkuCheckModel.name;
            ColorSkusModel.pic = lastSkuCheckModel.pic;
            ColorSkusModel.skus = new ArrayList<>();
            lastSkuCheckModel.drp_price = lastSkuCheckModel.sale_price;
            ColorSkusModel.skus.add(lastSkuCheckModel);

            ArrayList<ColorSkusModel> goods = new ArrayList<>();
            goods.add(ColorSkusModel);
            BillingDataManager.getInstance().addGoods(goods);

            LocalBroadcasts.sendLocalBroadcast(ActionConstant.ACTION_MAIN_JUMP_BILLINGFRAGMENT_WITH_GOODS);

            clear();
        }
    }

    @Override
    protected void initData(View view, Bundle savedInstanceState) {
    }

    /**
     * Last searched key, kept so a search can run again after a supplier is chosen (request code
     * 20).
     */
    String mKey;

    /**
     * Adds one SKU as its own colour group with its customer price set from the sale price, tells
     * the billing screen, and clears the display.
     */
    private void addSkuToCart(SkuCheckModel sku) {
        ColorSkusModel ColorSkusModel = new ColorSkusModel();
        ColorSkusModel.color = sku.color;
        ColorSkusModel.billType = sku.billType;
        ColorSkusModel.i_id = sku.i_id;
        ColorSkusModel.name = sku.name;
        ColorSkusModel.pic = sku.pic;
        ColorSkusModel.skus = new ArrayList<>();
        sku.drp_price = sku.sale_price;
        ColorSkusModel.skus.add(sku);

        ArrayList<ColorSkusModel> goods = new ArrayList<>();
        goods.add(ColorSkusModel);
        BillingDataManager.getInstance().addGoods(goods);
        LocalBroadcasts.sendLocalBroadcast(ActionConstant.ACTION_MAIN_JUMP_BILLINGFRAGMENT_WITH_GOODS);
        clear();
    }

    private void chooseSupplier() {
    }

    /**
     * 进销模式查询商品信息
     *
     * @param key
     */
    private void doSearch(String key) {
        addLastSkuToCart();
        mKey = key;
        // For the supplier type, a SKU already in the cart for this bill type is reused without a
        // server call; otherwise the key goes to the SKU lookup.
        if (BillingDataManager.getInstance().type == Type.SUPPLIER) {
            SkuCheckModel sameSku = BillingDataManager.getInstance().getSameSku(
                    key, saleRBtn.isChecked() ? BillType.SALE : BillType.RETURN);
            // On a sale order, a cart SKU is not reused when the customer differs from the one at
            // the previous search, so it is fetched again with the new customer's id. Both
            // branches record the current customer id.
            if (BillingDataManager.getInstance().orderType == OrderType.SALE_ORDER
                    && BillingDataManager.getInstance().getDrpModel() != null
                    && sameSku != null && !mLastDrpId.equals(BillingDataManager.getInstance().getDrpModel().value)) {
                mLastDrpId = BillingDataManager.getInstance().getDrpModel().value;
                sameSku = null;
            } else if (BillingDataManager.getInstance().orderType == OrderType.SALE_ORDER
                    && BillingDataManager.getInstance().getDrpModel() != null) {
                mLastDrpId = BillingDataManager.getInstance().getDrpModel().value;
            }
            if (sameSku != null) {
                // The cart SKU is copied and its quantity reset to 0 so bindData treats it as a
                // new scan and does not change the cart entry.
                curSkuCheckModel = JSON.parseObject(JSON.toJSONString(sameSku),
                        SkuCheckModel.class);
                curSkuCheckModel.checked_qty = 0;
                bindData();
            } else {
                // Sale orders with a customer send that customer's id; all other cases send an
                // empty id.
                if (BillingDataManager.getInstance().orderType == OrderType.SALE_ORDER
                        && BillingDataManager.getInstance().getDrpModel() != null) {
                    LoadSkuInfo(key, BillingDataManager.getInstance().getDrpModel().value);
                } else {
                    LoadSkuInfo(key, "");
                }
            }
        } else {
            // For other types the lookup needs a supplier.
            if (BillingDataManager.getInstance().getSupplierModel() != null) {
                LoadSupplierSkuInfo(key, BillingDataManager
                        .getInstance().getSupplierModel().supplier_id);
            } else {
                chooseSupplier();
            }
        }
    }

    /**
     * Refreshes the permission-based view and sets the radio labels for purchase or sale wording
     * each time the screen returns.
     */
    @Override
    public void onResume() {
        super.onResume();
        refreshRolePermission();
        saleRBtn.setText(BillingDataManager.getInstance().orderType == OrderType.PURCHASE_ORDER ?
                "进货" : "销");
        returnRbtn.setText(BillingDataManager.getInstance().orderType == OrderType.PURCHASE_ORDER ?
                "退货" : "退");
    }

    /**
     * Focuses the input after a delay; does nothing before initView has set inputEdit.
     */
    public void setEditFocus() {
        if (inputEdit != null) {
            inputEdit.postDelayed(new Runnable() {

                @Override
                public void run() {
                    inputEdit.requestFocus();
                }
            }, 200);
        }
    }

    /**
     * Returns to the empty scan state. Dropping both SKU references means the next scan starts a
     * new total and no mode-2 SKU stays parked. Before initView the views are null, so it returns
     * early.
     */
    public void clear() {
        if (scanLayout == null) {
            return;
        }
        lastSkuCheckModel = null;
        curSkuCheckModel = null;
        scanLayout.setVisibility(View.VISIBLE);
        contentLayout.setVisibility(View.GONE);
        inputEdit.setText("");
        setAmountTextVisibleWhenZJ(false);
        skuInfoText.setText("");
        priceText.setText("");
        qtyText.setText("");
    }

    boolean mIsVisibleToUser = false;

    /**
     * Each time the tab becomes visible, with views ready, it refreshes permissions, stores "2"
     * under the user's "choose_goods_model" setting, sets the radio labels, scrolls to the top and
     * focuses the input.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        mIsVisibleToUser = isVisibleToUser;
        if (isVisibleToUser && saleRBtn != null) {
            refreshRolePermission();
            JustSP.getInstance().addJustSetting(JustSP.getInstance()
                            .getUserID() + "choose_goods_model",
                    "2");
            saleRBtn.setText(BillingDataManager.getInstance().orderType == OrderType.SALE_ORDER ?
                    "销" : "进货");
            returnRbtn.setText(BillingDataManager.getInstance().orderType == OrderType.SALE_ORDER ?
                    "退" : "退货");
            if (mScrollView != null) {
                mScrollView.scrollTo(0, 0);
            }
            inputEdit.postDelayed(new Runnable() {

                @Override
                public void run() {
                    inputEdit.requestFocus();
                }
            }, 50);
        }
    }

    /**
     * Looks up a SKU and its same-colour siblings on the server. The request JSON always carries
     * the key, the customer id and load_same_color_skus; it also asks for the previous order price
     * when a customer id is given, the supplier for purchase orders, and the warehouse when the
     * warehouse switch is on.
     */
    public void LoadSkuInfo(final String skuid, String drpId) {
        mSameColorSkus = null;
        List<Object> paramList = new ArrayList<Object>();
        JSONObject obj = new JSONObject();
        obj.put("sku_id", skuid);
        obj.put("drp_co_id", drpId);
        obj.put("load_same_color_skus", true);
        if (!StringUtil.isEmpty(drpId)) {
            obj.put("has_lastorder_price", true);
        }
        if(BillingDataManager.getInstance().orderType == OrderType.PURCHASE_ORDER &&
                BillingDataManager.getInstance().getSupplierModel() != null){
            obj.put("supplier_id",BillingDataManager.getInstance().getSupplierModel().supplier_id);
        }
        if (BillingDataManager.getInstance().isWareHouseSwitchOpen() &&
                BillingDataManager.getInstance().getSelectWareHouseEntity() != null) {
            obj.put("wms_co_id", BillingDataManager.getInstance().getSelectWareHouseEntity().id);
        }
        paramList.add(obj.toJSONString());
        showProgress();

        NetHelper.post("/jht/webapi/item.aspx#isAllowReturnValue=true", "GetSkus", paramList, new RequestCallBack() {

            @Override
            public void onSuccess(Object data, String msg) {
                dismissProgress();
                String result = (String) data;
                List<SkuCheckModel> list = null;
                if (!StringUtil.isEmpty(result)) {
                    list = JSON.parseArray(result, SkuCheckModel.class);
                }
                // The reply list becomes the colour group, and the entry whose sku_id or sku_code
                // matches the key ignoring case becomes curSkuCheckModel, so a scanned code finds
                // its SKU too.
                if (list != null && list.size() > 0) {
                    mSameColorSkus = list;
                    for (SkuCheckModel skuCheckModel : list) {
                        if (skuid.equalsIgnoreCase(skuCheckModel.sku_id) ||
                                (StringUtil.isNotEmpty(skuCheckModel.sku_code) && skuid.equalsIgnoreCase(skuCheckModel.sku_code))) {
                            curSkuCheckModel = skuCheckModel;
                            break;
                        }
                    }
                    bindData();
                } else {
                    Toast.makeText(getActivity(), "没查询到相关商品",
                            Toast.LENGTH_SHORT).show();
                    ((BaseActivity) (getActivity())).playAir();
                }
                // On success and on failure, focus returns to the input once the progress dialog
                // has closed.
                inputEdit.postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        inputEdit.requestFocus();
                    }
                }, 300);
            }

            @Override
            public void onFailure(int code, String msg) {
                dismissProgress();
                JhtDialog.showError(getActivity(), msg);
                inputEdit.postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        inputEdit.requestFocus();
                    }
                }, 300);
            }
        });
    }

    /**
     * Supplier lookup with positional parameters: key, supplier id, then 0. The reply object holds
     * the SKU under "sku"; a reply without that key, or a failed call, only shows a not-found
     * toast.
     */
    public void LoadSupplierSkuInfo(String skuid, String supplierId) {
        mSameColorSkus = null;
        List<Object> paramList = new ArrayList<Object>();
        paramList.add(skuid);
        paramList.add(supplierId);
        paramList.add(0);
        NetHelper.post("/app/storefront/drpbill/sale_new.aspx", "LoadSkuInfo",
                paramList, new RequestCallBack() {

                    @Override
                    public void onSuccess(Object data, String msg) {
                        String result = (String) data;
                        JSONObject obj = JSON.parseObject(result);
                        if (obj.containsKey("sku")) {
                            curSkuCheckModel = JSON.parseObject(
                                    obj.getString("sku"), SkuCheckModel.class);
                            bindData();
                        } else {
                            showToast("没查询到相关商品");
                        }
                    }

                    @Override
                    public void onFailure(int code, String msg) {
                        showToast("没查询到相关商品");
                    }
                });
    }

    /**
     * 检查格式 XXXXXX※XXXXXX,XXXXXX,XXXXXX
     *
     * @param barCode
     * @return
     */
    private boolean checkQRCodeFormat(String barCode) {
        // Accepts only text with exactly one "※". The digits in the part before it must form an
        // integer, and each comma-separated part after it must be an integer. Example: "PO12※3,4"
        // gives "12", "3" and "4", so it passes; "PO12※" splits into one part and fails.
        if (StringUtil.isEmpty(barCode)) {
            return false;
        }
        if (barCode.indexOf("※") == -1
                || barCode.indexOf("※") != barCode.lastIndexOf("※")) {
            return false;
        }
        String[] line = barCode.split("※");
        if (line != null && line.length > 1) {
            if (!StringUtil.isInteger(getNumStr(line[0]))) {
                return false;
            }
            String[] num = line[1].split(",");
            for (int i = 0; i < num.length; i++) {
                if (!StringUtil.isInteger(num[i])) {
                    return false;
                }
            }
            return true;
        }
        return false;
    }

    /**
     * Keeps only the characters StringUtil.isNumeric accepts, in order; "PO12A3" gives "123".
     */
    private String getNumStr(String numStr) {
        String numString = "";
        for (int i = 0; i < numStr.length(); i++) {
            if (StringUtil.isNumeric(numStr.substring(i, i + 1))) {
                numString += numStr.substring(i, i + 1);
            }
        }
        return numString;
    }

    /**
     * Replaces the whole bill with the purchase order from the QR reply: it clears
     * BillingDataManager, sets the purchase order type, takes the supplier when present, and turns
     * each item into a SKU. It sends the purchase broadcast only when "items" is present.
     */
    private void fillPurchaseData(JSONObject obj) {
        BillingDataManager billData = BillingDataManager.getInstance();
        billData.clear();
        billData.orderType = OrderType.PURCHASE_ORDER;
        if (obj.containsKey("supplier")) {
            JSONObject supObj = obj.getJSONObject("supplier");
            SupplierModel esupplier = new SupplierModel();
            if (supObj != null) {
                if (supObj.containsKey("name")) {
                    esupplier.name = supObj.getString("name");
                }
                if (supObj.containsKey("id")) {
                    esupplier.supplier_id = supObj.getString("id");
                }
                billData.setSupplierModel(esupplier);
            }
        }

        if (obj.containsKey("items")) {
            JSONArray itemsObj = obj.getJSONArray("items");
            List<SkuCheckModel> lsku = new ArrayList<SkuCheckModel>();
            for (int i = 0; i < itemsObj.size(); i++) {
                JSONObject itemobj = itemsObj.getJSONObject(i);
                SkuCheckModel sku = new SkuCheckModel();
                // Item fields map from the reply keys: quantity from "qty", cost price from
                // "price"; the other keys give id, item id, properties, name and picture.
                sku.sku_id = StringUtil.getJsonStrValue(itemobj, "sku_id");
                sku.i_id = StringUtil.getJsonStrValue(itemobj, "IId");
                sku.properties_value = StringUtil.getJsonStrValue(itemobj,
                        "PropertiesValue");
                sku.checked_qty = StringUtil.getJsonIntValue(itemobj, "qty");
                sku.cost_price = StringUtil.getJsonStrValue(itemobj, "price");
                sku.name = StringUtil.getJsonStrValue(itemobj, "Name");
                sku.pic = StringUtil.getJsonStrValue(itemobj, "pic");
                lsku.add(sku);
            }
            billData.addSkus(lsku);
            billData.calculateQtyAndAmount();
            LocalBroadcasts.sendLocalBroadcast(ActionConstant.ACTION_MAIN_JUMP_BILLINGFRAGMENT_PURCHASE);
        }
    }

    /**
     * Sends the code to the server with every character dropped except digits, "※" and commas, so
     * "PO12※3,4" is sent as "12※3,4".
     */
    private void checkQRCode(final String code) {
        String po_id = "";
        for (int i = 0; i < code.length(); i++) {
            if (StringUtil.isNumeric(code.substring(i, i + 1))
                    || code.substring(i, i + 1).equals("※")
                    || code.substring(i, i + 1).equals(",")) {
                po_id += code.substring(i, i + 1);
            }
        }
        List<Object> params = new ArrayList<Object>();
        params.add(po_id);
        showProgress();
        NetHelper.post("/app/wms/InCount/InCount.aspx", "CheckQRCode", params,
                new RequestCallBack<JSONObject>() {

                    @Override
                    public void onSuccess(final JSONObject obj, String msg) {
                        dismissProgress();
                        BillingDataManager billData = BillingDataManager
                                .getInstance();
                        // When the cart already holds SKUs, the user must confirm before
                        // fillPurchaseData overwrites them; cancelling opens the billing screen
                        // instead.
                        if (billData.allSkuArray != null
                                && billData.allSkuArray.size() > 0) {
                            new JhtDialog(getActivity())
                                    .setType(JhtDialog.TYPE.CONFIRM)
                                    .setContent("开单页面还有未完成的数据，确定覆盖?")
                                    .setSureText("继续")
                                    .setCancelText("去处理")
                                    .setOnCancelClickListener(
                                            new View.OnClickListener() {

                                                @Override
                                                public void onClick(View v) {
                                                    LocalBroadcasts
                                                            .sendLocalBroadcast(ActionConstant.ACTION_MAIN_JUMP_BILLINGFRAGMENT_WITH_ORDER);
                                                }
                                            })
                                    .setOnSureClickListener(
                                            new View.OnClickListener() {

                                                @Override
                                                public void onClick(View v) {
                                                    fillPurchaseData(obj);
                                                }
                                            }).show();
                        } else {
                            fillPurchaseData(obj);
                        }

                    }

                    @Override
                    public void onFailure(int code, String msg) {
                        dismissProgress();
                        JhtDialog.showError(getActivity(), msg);
                    }
                });
    }

    /**
     * Example: "3" becomes "× 3". The first two characters ("× ") are grey and bold, the rest is
     * orange.
     */
    private SpannableStringBuilder setScanTextApperance(String text) {
        SpannableStringBuilder stringBuilder = new SpannableStringBuilder("× " + text);
        ForegroundColorSpan greySpan = new ForegroundColorSpan(Color.parseColor("#BEBEBE"));
        ForegroundColorSpan orangeSpan = new ForegroundColorSpan(Color.parseColor("#FC8629"));
        stringBuilder.setSpan(greySpan, 0, 2, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        stringBuilder.setSpan(orangeSpan, 2, stringBuilder.toString().length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        StyleSpan boldSpan=new StyleSpan(Typeface.BOLD);
        stringBuilder.setSpan(boldSpan,0,2, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return stringBuilder;
    }

    /**
     * Sets the detail area for the current mode. With true (after a SKU is drawn) the detail and
     * scan icon show, and the package row stays only for mode-0 sales. With false (from clear)
     * mode-0 sales keep the package row on an otherwise empty card, and every other case hides the
     * card. The mode-2 order button is updated either way.
     */
    private void setAmountTextVisibleWhenZJ(boolean include) {
        if (include) {
            if (contentLayout != null && billIndex % 3 == 0) {
                contentLayout.setVisibility(View.VISIBLE);
                scan_view_layout.setVisibility(View.VISIBLE);
                scanImg2.setVisibility(View.VISIBLE);
                if (billType == BillType.SALE) {//首扫
                    mInputLayout.setVisibility(View.VISIBLE);
                } else {
                    mInputLayout.setVisibility(View.GONE);
                }
            } else {
                contentLayout.setVisibility(View.VISIBLE);
                scan_view_layout.setVisibility(View.VISIBLE);
                scanImg2.setVisibility(View.VISIBLE);
                mInputLayout.setVisibility(View.GONE);//隐藏包装数量框
            }
        } else {
            // The second scan icon is made INVISIBLE, not GONE, so it keeps its space in the
            // layout.
            if (billIndex % 3 == 0 && billType == BillType.SALE) {
                contentLayout.setVisibility(View.VISIBLE);
                scan_view_layout.setVisibility(View.GONE);
                scanImg2.setVisibility(View.INVISIBLE);
                mInputLayout.setVisibility(View.VISIBLE);
            } else {
                contentLayout.setVisibility(View.GONE);
            }
        }
        zhiNengOrderBtn.setVisibility(billIndex % 3 == 2 ? View.VISIBLE : View.GONE);
    }

    private void setTypeForView() {
    }

    private void refreshRolePermission() {
        boolean showJH = JustSP.getInstance().isShow("@选款");
        if (JustSP.getInstance().isShow("@选款-扫描开单") && showJH) {
            if (mMainView != null) {
                mMainView.setVisibility(View.VISIBLE);
            }
            if (mNoInforView != null) {
                mNoInforView.setVisibility(View.GONE);
            }
        } else {
            if (mNoInforView != null) {
                mNoInforView.setVisibility(View.VISIBLE);
            }
            if (mMainView != null) {
                mMainView.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onLazyLoad() {

    }

}
