/*
 * A scan input view on the billing screen that turns a typed or scanned code into goods in the
 * shared BillingDataManager cart. On the enter key, scanQRCode sends any code with digits, one "※"
 * and comma-separated numbers to checkQRCode, which posts it to the server and rebuilds the bill
 * as a purchase order through fillPurchaseData; any other text goes to doSearch. doSearch reuses a
 * matching SKU already in the cart, or looks it up through LoadSkuInfo, which can fall back to a
 * pack lookup through getPackItems and refreshSkusMsg. Found SKUs pass through bindData, which
 * sets a quantity signed by bill type or opens ScanQtySetDialog, and then through addSkuToShopcart
 * into the manager. The fields curSkuCheckModel, lastSkuCheckModel, mSameColorSkus and
 * isMuchHandling carry state between these calls, the dialog and the asynchronous server
 * callbacks.
 */
package com.tortarel.juhuotong.ui.home.fragment.billing;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.tortarel.JustErp.lib.logic.BaseActivity;
import com.tortarel.JustErp.lib.logic.storage.internet.okhttp.NetHelper;
import com.tortarel.JustErp.lib.logic.storage.internet.okhttp.RequestCallBack;
import com.tortarel.JustErp.lib.logic.storage.sharedpreference.JustSP;
import com.tortarel.JustErp.lib.style.view.JhtDialog;
import com.tortarel.JustErp.lib.utils.StringUtil;
import com.tortarel.common_base.base.ActionConstant;
import com.tortarel.common_base.base.LocalBroadcasts;
import com.tortarel.juhuotong.R;
import com.tortarel.juhuotong.SmallApp;
import com.tortarel.juhuotong.model.BillType;
import com.tortarel.juhuotong.model.OnCommitListener;
import com.tortarel.juhuotong.model.OrderType;
import com.tortarel.juhuotong.model.SupplierModel;
import com.tortarel.juhuotong.model.sku.ColorSkusModel;
import com.tortarel.juhuotong.model.sku.SkuCheckModel;
import com.tortarel.juhuotong.model.sku.SkuModel;
import com.tortarel.juhuotong.ui.BillingDataManager;
import com.tortarel.juhuotong.ui.MinSaleStockHelper;
import com.tortarel.juhuotong.ui.VersionManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Per-scan state lives in fields rather than locals because server callbacks and the quantity
 * dialog finish later, and they must still find the current SKU and its same-color siblings.
 */
public class BillingScanEdit extends FrameLayout {
    /**
     * Defaults to SALE. It decides the sign of every quantity set here, and whether LoadSkuInfo
     * sends is_purchasein.
     */
    private BillType mBillType = BillType.SALE;
    private EditText inputEdit;
    /**
     * The SKU left by the previous completed bindData. A following scan of the same sku_id and
     * bill type adds its quantity to it. clear() resets it.
     */
    private SkuCheckModel lastSkuCheckModel;
    /**
     * The SKU being handled now. Batch loops overwrite it on each pass, so after a batch it holds
     * the last item.
     */
    private SkuCheckModel curSkuCheckModel;
    /**
     * The drp value seen at the last sale-order search. When the drp value changes, a cart match
     * is discarded so the SKU is fetched again with the new drp_co_id.
     */
    private String mLastDrpId = "";
    private int billIndex = 0;
    private BillingDataManager dataManager;
    /**
     * Quantity applied to each scan. A value of zero or below means bindData and the whole-hand
     * paths ask for the quantity in ScanQtySetDialog.
     */
    private int mFixedScanQty = 1;
    /**
     * True while a loop adds several SKUs. bindData then skips its per-item sound and focus, and
     * the loop plays them once at the end.
     */
    private boolean isMuchHandling;
    /**
     * SKUs sharing the current SKU's color, taken from the cart or the server. LoadSkuInfo and the
     * pack path set it to null so a stale list is not reused.
     */
    private List<SkuCheckModel> mSameColorSkus;
    /**
     * Maps sku_id to the quantity string from the last GetPackItems reply. It is cleared on each
     * pack lookup and read by refreshSkusMsg.
     */
    HashMap<String, String> packSkuQtyMap = new HashMap<String, String>();
    String mKey;

    public BillingScanEdit(Context context) {
        this(context, null);
    }

    public BillingScanEdit(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * The layout is inflated before init because init looks up R.id.ed_input in it.
     */
    public BillingScanEdit(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        LayoutInflater.from(getContext()).inflate(R.layout.scanedit, this);
        init();
    }

    private void init() {
        dataManager = BillingDataManager.getInstance();
        String value = JustSP.getInstance().getJustSetting(BillingBottomView.QTY_TYPE_KEY);
        // Worked cases: with the quantity-type setting empty or "固定数量", the fixed-quantity setting
        // is used (default "1", giving 1). With any other type the value becomes -1, which sends
        // later scans to the quantity dialog.
        mFixedScanQty = StringUtil.toInt((StringUtil.isEmpty(value) || value.equals("固定数量")) ? JustSP.getInstance().getJustSetting(BillingBottomView.FIXED_QTY_KEY, "1") : "-1");
        inputEdit = findViewById(R.id.ed_input);

        inputEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {

                // The cast assumes the view sits inside a BaseActivity. scanForActivity returns
                // null for any other context, and the call would then fail here.
                if (((BaseActivity) BillingScanEdit.scanForActivity(getContext())).isKeyEnter(actionId, event)) {
                    // When this returns true the scanned text is dropped and the event is not
                    // consumed. Otherwise the code is handled and the action consumed.
                    if (!VersionManager.gotoVersionDetailActivity((Activity)BillingScanEdit.scanForActivity(getContext()),"扫描开单")) {
                        String qrCode = inputEdit.getText().toString();
                        scanQRCode(qrCode);
                        return true;
                    } else {
                        inputEdit.setText("");
                    }

                }
                return false;
            }
        });
    }

    public void setBillType(BillType type) {
        mBillType = type;
    }

    /**
     * Public, so a code can also be fed in without the enter key. Empty input does nothing.
     */
    public void scanQRCode(String code) {
        if (StringUtil.isNotEmpty(code)) {
            // Codes in the QR format go to the server as a purchase code, and the input text is
            // not cleared on that path here.
            if (checkQRCodeFormat(code)) {
                checkQRCode(code);
            } else {
                //普通搜索
                doSearch(code);

                // The field is cleared once doSearch has started, because the key has already been
                // passed on as an argument.
                inputEdit.setText("");
            }
        }
    }

    private void doSearch(String key) {
        addLastSkuToCart();

        mKey = key;
        // Returns the cart SKU that matches the key for this bill type, or null when none does.
        SkuCheckModel model = BillingDataManager.getInstance().getSameSku(key, mBillType);
        // Example: on a sale order, a cart match plus a drp value of A when the last one was B
        // records A and drops the match, so the server is asked with drp A. If the value is
        // unchanged, the match is kept and the value is still recorded.
        if (BillingDataManager.getInstance().orderType == OrderType.SALE_ORDER
                && BillingDataManager.getInstance().getDrpModel() != null
                && model != null
                && !mLastDrpId.equals(BillingDataManager.getInstance().getDrpModel().value)) {
            mLastDrpId = BillingDataManager.getInstance().getDrpModel().value;
            model = null;
        } else if (BillingDataManager.getInstance().orderType == OrderType.SALE_ORDER && BillingDataManager.getInstance().getDrpModel() != null) {
            mLastDrpId = BillingDataManager.getInstance().getDrpModel().value;
        }
        // Unique-code billing always asks the server, because each unique code must pass the
        // duplicate and stock-state checks in LoadSkuInfo.
        if (model == null || dataManager.isUnicodeBilling()) {
            if (BillingDataManager.getInstance().orderType == OrderType.SALE_ORDER
                    && BillingDataManager.getInstance().getDrpModel() != null) {
                LoadSkuInfo(key, BillingDataManager.getInstance().getDrpModel().value);
            } else {
                LoadSkuInfo(key, "");
            }
        } else {
            // A JSON round trip makes a separate copy, so changing checked_qty does not change the
            // cart's own object. Zero marks it as a fresh scan for bindData.
            curSkuCheckModel = JSON.parseObject(JSON.toJSONString(model), SkuCheckModel.class);
            curSkuCheckModel.checked_qty = 0;
            mSameColorSkus = dataManager.getSameColorSkus(curSkuCheckModel.i_id, curSkuCheckModel.color);
            // Whole-hand billing adds every same-color SKU at once. Without a fixed quantity, one
            // quantity entered in the dialog is used for all of them.
            if (dataManager.isWholeHandBilling
                    && (mSameColorSkus != null)) {
                if (mFixedScanQty > 0) {
                    addSameColorSkusToCart(mSameColorSkus, mFixedScanQty);
                } else {
                    showQtyDialog(curSkuCheckModel);
                }
            } else {
                bindData();
            }
        }
    }

    private void addLastSkuToCart() {
        if (lastSkuCheckModel != null) {
            if((billIndex%3)==2) {
                ColorSkusModel colorSkusOddModel = new ColorSkusModel();
                colorSkusOddModel.color = lastSkuCheckModel.color;
                colorSkusOddModel.billType = lastSkuCheckModel.billType;
                colorSkusOddModel.i_id = lastSkuCheckModel.i_id;
                colorSkusOddModel.name = lastSkuCheckModel.name;
                colorSkusOddModel.pic = lastSkuCheckModel.pic;
                colorSkusOddModel.skus = new ArrayList<>();
                lastSkuCheckModel.drp_price = lastSkuCheckModel.sale_price;
                colorSkusOddModel.skus.add(lastSkuCheckModel);
                ArrayList<ColorSkusModel> colorSkusOdds = new ArrayList<>();
                colorSkusOdds.add(colorSkusOddModel);
                BillingDataManager.getInstance().addGoods(colorSkusOdds);
                LocalBroadcasts.sendLocalBroadcast(ActionConstant.ACTION_MAIN_JUMP_BILLINGFRAGMENT_WITH_GOODS);
                clear();
            }
        }
    }

    /**
     * For non-unique sales, a SKU that fails the minimum-stock check gets a toast and is not
     * added. bindData is also skipped, so lastSkuCheckModel stays as it was.
     */
    private void addSkuToShopcart(SkuCheckModel model) {
        if (curSkuCheckModel.billType == BillType.SALE && !dataManager.isUnicodeBilling()) {
            if (!MinSaleStockHelper.isTheMaxCheckQty(curSkuCheckModel, curSkuCheckModel.checked_qty, false)) {
                ((BaseActivity) scanForActivity(getContext())).showToast("库存低于最小下单库存【" + SmallApp.instance().getCompany_min_Stock() + "】，无法加货");
                return;
            }
        }
        // Color and size are filled in before the color comparison below relies on them.
        BillingDataManager.getInstance().setSkuColorAndSize(model);
        // With no known siblings, the SKU forms a one-item color group, so the branch below still
        // adds it.
        if (mSameColorSkus == null) {
            mSameColorSkus = new ArrayList<>();
            mSameColorSkus.add(curSkuCheckModel);
        }
        // If the SKU is already in the cart, only this SKU is passed on. Otherwise its whole color
        // row is built.
        if (BillingDataManager.getInstance().hasSameSku(model.sku_id, mBillType)) {
            ArrayList<SkuCheckModel> skuCheckModels = new ArrayList<>();
            skuCheckModels.add(model);
            addSkusToCart(skuCheckModels);
        } else {
            // Example: scanning red M when red S, M and L are known gives the list [S, copy of M,
            // L]. Siblings keep their own quantities and take the scanned bill type, so the row
            // carries every size of that color.
            String color = model.color;
            ArrayList<SkuCheckModel> skuCheckModels = new ArrayList<>();

            for (SkuCheckModel sameSku : mSameColorSkus) {
                BillingDataManager.getInstance().setSkuColorAndSize(sameSku);
                if (sameSku.color.equals(color)) {
                    // Matches sku_id ignoring case, and adds a copy so later changes to the
                    // current model do not reach the cart entry.
                    if (sameSku.sku_id.equalsIgnoreCase(model.sku_id) ) {
                        skuCheckModels.add(JSON.parseObject(JSON.toJSONString(model), SkuCheckModel.class));
                    } else {
                        sameSku.billType = model.billType;
                        skuCheckModels.add(sameSku);
                    }
                }
            }

            addSkusToCart(skuCheckModels);


        }
        // After the add, checked_qty is normally nonzero, so bindData takes its finishing branch.
        // That branch merges with the last scan, records the SKU and plays the end sound.
        bindData();
    }

    /**
     * Wraps the list into one color row whose header fields come from the first element. The list
     * must not be empty, or get(0) throws. Only the first element's drp_price is set from
     * sale_price. The notify broadcast refreshes the billing page without clearing the input.
     */
    private void addSkusToCart(ArrayList<SkuCheckModel> skuCheckModels) {
        SkuCheckModel firstModel = skuCheckModels.get(0);
        ColorSkusModel colorSkusModel = new ColorSkusModel();
        colorSkusModel.color = firstModel.color;
        colorSkusModel.billType = firstModel.billType;
        colorSkusModel.i_id = firstModel.i_id;
        colorSkusModel.name = firstModel.name;
        colorSkusModel.pic = firstModel.pic;
        colorSkusModel.skus = skuCheckModels;
        firstModel.drp_price = firstModel.sale_price;
        ArrayList<ColorSkusModel> colorSkuses = new ArrayList<>();
        colorSkuses.add(colorSkusModel);
        BillingDataManager.getInstance().addGoods(colorSkuses);
        LocalBroadcasts.sendLocalBroadcast(ActionConstant.ACTION_NOTIFY_BILLING_PAGE);
    }

    /**
     * Builds a one-SKU color row, broadcasts the jump to the billing fragment with goods, and then
     * clear() resets the scan state and input.
     */
    private void addSkuToCart(SkuCheckModel model) {
        ColorSkusModel colorSkusModel = new ColorSkusModel();
        colorSkusModel.color = model.color;
        colorSkusModel.billType = model.billType;
        colorSkusModel.i_id = model.i_id;
        colorSkusModel.name = model.name;
        colorSkusModel.pic = model.pic;
        colorSkusModel.skus = new ArrayList<>();
        model.drp_price = model.sale_price;
        colorSkusModel.skus.add(model);
        ArrayList<ColorSkusModel> colorSkuses = new ArrayList<>();
        colorSkuses.add(colorSkusModel);
        BillingDataManager.getInstance().addGoods(colorSkuses);
        LocalBroadcasts.sendLocalBroadcast(ActionConstant.ACTION_MAIN_JUMP_BILLINGFRAGMENT_WITH_GOODS);
        clear();
    }

    /**
     * Example: "PA081025※63,66" has exactly one ※. It splits into "PA081025" and "63,66". The
     * digits "081025" form an integer, and 63 and 66 are integers, so the result is true. "A※B※C"
     * fails the single-※ test, and "12※" splits into one part (Java drops trailing empty strings),
     * so both return false.
     */
    private boolean checkQRCodeFormat(String code) {
        boolean result = false;
        if (!StringUtil.isEmpty(code)) {
            if (code.indexOf("※") != -1 && code.indexOf("※") == code.lastIndexOf("※")) {

                String[] codes = code.split("※");
                if (codes != null && codes.length > 1) {
                    if (!StringUtil.isInteger(getNumStr(codes[0]))) {
                        return false;
                    }
                    String[] nos = codes[1].split(",");
                    for (int i = 0; i < nos.length; i++) {
                        if (!StringUtil.isInteger(nos[i])) {
                            return false;
                        }
                    }
                    result = true;
                }
            }
        }
        return result;
    }

    /**
     * Keeps only the characters StringUtil.isNumeric accepts, in order. "PA08" gives "08".
     */
    private String getNumStr(String code) {
        String numStr = "";
        for (int i = 0; i < code.length(); i++) {
            String str = code.substring(i, i + 1);
            if (StringUtil.isNumeric(str)) {
                numStr += code.substring(i, i + 1);
            }
        }
        return numStr;
    }

    /**
     * Walks down the ContextWrapper chain until it reaches an Activity, and returns null if the
     * chain ends without one.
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
     * The progress, toast and sound helpers below all go through this cast, so they assume a
     * BaseActivity host.
     */
    private BaseActivity baseActivity() {
        return (BaseActivity) scanForActivity(getContext());
    }


    private void dismissProgress() {
        baseActivity().dismissProgress();
    }

    private void showProgress() {
        baseActivity().showProgress();
    }

    /**
     * 格式 驗證 PA081025※63,66
     **/
    private void checkQRCode(String code) {
        // Only digits, ※ and commas are sent. "PA081025※63,66" becomes "081025※63,66".
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < code.length(); i++) {
            if (StringUtil.isNumeric(code.substring(i, i + 1)) || code.substring(i, i + 1).equals("※") || code.substring(i, i + 1).equals(",")) {
                sb.append(code.substring(i, i + 1));
            }
        }
        code = sb.toString();
        List<Object> params = new ArrayList<Object>();
        params.add(code);
        // Both callbacks dismiss this progress before doing anything else.
        baseActivity().showProgress();
        NetHelper.post("/app/wms/InCount/InCount.aspx", "CheckQRCode", params, new RequestCallBack<JSONObject>() {
            @Override
            public void onSuccess(final JSONObject data, String errorMsg) {
                dismissProgress();
                BillingDataManager manager = BillingDataManager.getInstance();
                // If the cart already holds SKUs, the user confirms first. "去处理" jumps to the
                // billing fragment and keeps the data, and "继续" overwrites it with the purchase
                // data.
                if (manager.allSkuArray != null && manager.allSkuArray.size() > 0) {
                    new JhtDialog(baseActivity()).setType(JhtDialog.TYPE.CONFIRM).setContent("开单页面还有未完成的数据，确定覆盖?")
                            .setSureText("继续").setCancelText("去处理").setOnCancelClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            LocalBroadcasts.sendLocalBroadcast(ActionConstant.ACTION_MAIN_JUMP_BILLINGFRAGMENT_WITH_ORDER);
                        }
                    }).setOnSureClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            fillPurchaseData(data);
                        }
                    }).show();
                } else {
                    fillPurchaseData(data);
                }
            }

            @Override
            public void onFailure(int code, String error) {
                dismissProgress();
                JhtDialog.showError(baseActivity(),error);
            }
        });
    }

    /**
     * Overrides the value read from settings in init. Zero or below makes later scans ask through
     * the dialog.
     */
    public void setFixedScanQty(int qty) {
        mFixedScanQty = qty;
    }

    /**
     * Sets the same field as setFixedScanQty.
     */
    public void setScanQty(int qty){
        mFixedScanQty = qty;
    }

    /**
     * Has two phases. When checked_qty is 0 this is a fresh scan: a quantity is set and the SKU
     * added, or the dialog is opened. When it is nonzero the add is done: the quantity is merged
     * with the previous scan and the scan is finished.
     */
    private void bindData() {
        curSkuCheckModel.billType = mBillType;
        BillingDataManager.getInstance().setSkuColorAndSize(curSkuCheckModel);
        if (curSkuCheckModel.checked_qty == 0) {
            // Unique-code billing takes this path even when quantities are set through the dialog,
            // since each code stands for one piece.
            if (mFixedScanQty  > 0 || dataManager.isUnicodeBilling()) {
                if(mBillType == BillType.SALE){
                    curSkuCheckModel.checked_qty = mFixedScanQty;
                }else{
                    curSkuCheckModel.checked_qty =-mFixedScanQty;
                }
                // A unique code in stock is sold as +1 with type SALE. Any other code counts one
                // piece, signed by the current bill type.
                if (dataManager.isUnicodeBilling()) {
                    if (curSkuCheckModel.is_inwarehouse == 1) {
                        curSkuCheckModel.checked_qty = 1;
                        curSkuCheckModel.billType = BillType.SALE;
                    } else if (curSkuCheckModel.is_inwarehouse == 1) {
                        curSkuCheckModel.checked_qty = -1;
                        curSkuCheckModel.billType = BillType.RETURN;
                    } else {
                        if (mBillType == BillType.SALE) {
                            curSkuCheckModel.checked_qty = 1;
                        } else {
                            curSkuCheckModel.checked_qty = -1;
                        }

                        curSkuCheckModel.billType = mBillType;
                    }

                } else {
                    // Example: with a fixed quantity of 3, SALE gives 3 and RETURN gives -3.
                    if(mBillType == BillType.SALE){
                        curSkuCheckModel.checked_qty = mFixedScanQty;
                    }else{
                        curSkuCheckModel.checked_qty = -mFixedScanQty;
                    }
                }
                addSkuToShopcart(curSkuCheckModel);
            } else {
                // Reached when mFixedScanQty is zero or below outside unique-code billing.
                showQtyDialog(curSkuCheckModel);
            }
        } else {
            // Example: the last scan was SKU X, SALE, quantity 2, and now a different object for
            // X, SALE, quantity 1 arrives, so the current quantity becomes 3. The identity check
            // stops an object from being added to itself.
            if (lastSkuCheckModel != null
                    && lastSkuCheckModel.sku_id.equals(curSkuCheckModel.sku_id)
                    && lastSkuCheckModel.billType == curSkuCheckModel.billType
                    && lastSkuCheckModel != curSkuCheckModel) {
                curSkuCheckModel.checked_qty = curSkuCheckModel.checked_qty + lastSkuCheckModel.checked_qty;
            }
            lastSkuCheckModel = curSkuCheckModel;
            // During batch adds, the sound and refocus wait until the loop ends.
            if(!isMuchHandling){
                baseActivity().playEnd();
                setFocus();
            }
        }
    }

    /**
     * The parameter hides the field of the same name. An empty entry counts as 1. On the
     * whole-hand path the value is signed by bill type in addSameColorSkusToCart. On the
     * single-SKU path it is stored on the field model as typed.
     */
    private void showQtyDialog(SkuCheckModel curSkuCheckModel) {
        ScanQtySetDialog dialog = new ScanQtySetDialog(getContext());
        dialog.setOnCommitListener(new OnCommitListener() {
            @Override
            public void onCommit(Object res, String data) {
                int qty = StringUtil.isEmpty(data) ? 1 : StringUtil.toInt(data);
                if (dataManager.isWholeHandBilling && mSameColorSkus != null) {
                    addSameColorSkusToCart(mSameColorSkus, qty);
                } else {
                    BillingScanEdit.this.curSkuCheckModel.checked_qty = qty;
                    addSkuToShopcart(BillingScanEdit.this.curSkuCheckModel);
                }
            }
        });
        dialog.show();
        dialog.bindData(curSkuCheckModel);
    }

    public void setFocus() {
        // Posting through the view's handler lets network callbacks and dialogs return the cursor
        // to the input for the next scan.
        postDelayed(new Runnable() {
            @Override
            public void run() {
                inputEdit.requestFocus();
            }
        }, 200);
    }

    /**
     * Clears the whole manager and switches to a purchase order before reading the reply. A
     * supplier is set only when the "supplier" object is present and non-null. Without "items", no
     * SKUs are added and no broadcast is sent, but the cart stays cleared.
     */
    private void fillPurchaseData(JSONObject result) {
        BillingDataManager dataManager = BillingDataManager.getInstance();
        dataManager.clear();
        dataManager.orderType = OrderType.PURCHASE_ORDER;
        if (result.containsKey("supplier")) {
            JSONObject suppDTO = result.getJSONObject("supplier");
            SupplierModel supplier = new SupplierModel();
            if (suppDTO != null) {
                if (suppDTO.containsKey("name")) {
                    supplier.name = suppDTO.getString("name");
                }
                if (suppDTO.containsKey("id")) {
                    supplier.supplier_id=suppDTO.getString("id");
                }
                dataManager.setSupplierModel(supplier);
            }
        }

        if (result.containsKey("items")) {
            JSONArray skuJsonArray = result.getJSONArray("items");
            List<SkuCheckModel> skus = new ArrayList<>();
            for (int i=0; i<skuJsonArray.size(); i++) {
                JSONObject skuJson = skuJsonArray.getJSONObject(i);
                SkuCheckModel skuModel = new SkuCheckModel();
                skuModel.sku_id = StringUtil.getJsonStrValue(skuJson, "sku_id");
                skuModel.i_id = StringUtil.getJsonStrValue(skuJson, "IId");
                skuModel.properties_value = StringUtil.getJsonStrValue(skuJson, "PropertiesValue");
                // The server quantity becomes the checked quantity as is, and the price is kept as
                // a cost-price string.
                skuModel.checked_qty = StringUtil.getJsonIntValue(skuJson, "qty");
                skuModel.cost_price = StringUtil.getJsonStrValue(skuJson, "price");
                skuModel.name = StringUtil.getJsonStrValue(skuJson, "Name");
                skuModel.pic = StringUtil.getJsonStrValue(skuJson, "pic");
                skus.add(skuModel);
            }

            dataManager.addSkus(skus);
            // Totals are computed after all SKUs are added and before the purchase billing page is
            // opened.
            dataManager.calculateQtyAndAmount();
            LocalBroadcasts.sendLocalBroadcast(ActionConstant.ACTION_MAIN_JUMP_BILLINGFRAGMENT_PURCHASE);
        }

    }

    /**
     * The key may be a sku_id, a sku_code or a unique code (skusn). A pack code already in packs
     * is refused before any request.
     */
    public void LoadSkuInfo(final String skuid, final String drpCoId) {
        if (BillingDataManager.getInstance().packs.contains(skuid)) {
            JhtDialog.showError(scanForActivity(getContext()),"箱已存在，请勿重复扫描");
            return;
        }
        // Reset so that a failed or empty lookup cannot reuse the previous scan's color list.
        mSameColorSkus = null;
        List<Object> params = new ArrayList<>();
        JSONObject param = new JSONObject();
        param.put("sku_id", skuid);
        param.put("drp_co_id", drpCoId);
        param.put("load_same_color_skus", true);
        // Optional flags: return mode adds is_purchasein, a drp id adds has_lastorder_price, a
        // purchase order with a supplier adds supplier_id, and an open warehouse switch with a
        // selection adds wms_co_id.
        if (mBillType == BillType.RETURN) {
            param.put("is_purchasein", true);
        }

        if (!StringUtil.isEmpty(drpCoId)) {
            param.put("has_lastorder_price", true);
        }

        if (BillingDataManager.getInstance().orderType == OrderType.PURCHASE_ORDER
                && BillingDataManager.getInstance().getSupplierModel() != null) {
            param.put("supplier_id", BillingDataManager.getInstance().getSupplierModel().supplier_id);
        }

        if (BillingDataManager.getInstance().isWareHouseSwitchOpen() && BillingDataManager.getInstance().getSelectWareHouseEntity() != null) {
            param.put("wms_co_id", BillingDataManager.getInstance().getSelectWareHouseEntity().id);
        }

        params.add(param.toJSONString());
        showProgress();
        NetHelper.post("/jht/webapi/item.aspx#isAllowReturnValue=true", "GetSkus", params, new RequestCallBack() {

            @Override
            public void onSuccess(Object data, String errorMsg) {
                dismissProgress();
                List<SkuCheckModel> skus = null;
                // The reply is read as a raw JSON string. An empty one leaves skus null and falls
                // through to the pack or not-found branch.
                String result = (String) data;
                if (!StringUtil.isEmpty(result)) {
                    skus = JSON.parseArray(result, SkuCheckModel.class);
                }

                if ((skus != null) && (skus.size() > 0)) {
                    mSameColorSkus = skus;
                    curSkuCheckModel = null;
                    // The first SKU whose sku_id, sku_code or skusn equals the key, ignoring case,
                    // is chosen and the loop stops. With no match, curSkuCheckModel stays null and
                    // nothing is added, though the list is kept.
                    for (SkuCheckModel sameColorSku : skus) {

                        if (skuid.equalsIgnoreCase(sameColorSku.sku_id) || (StringUtil.isNotEmpty(sameColorSku.sku_code) && skuid.equalsIgnoreCase(sameColorSku.sku_code))
                                || (sameColorSku.skusn != null && skuid.equalsIgnoreCase(sameColorSku.skusn))) {

                            // A unique code cannot join a cart of regular goods, and cannot be
                            // scanned twice. An accepted code is recorded in uniqueCodeArray and
                            // in the outgoing or returning list according to its stock state.
                            if (sameColorSku.skusn != null && skuid.equalsIgnoreCase(sameColorSku.skusn)) {
                                if (!dataManager.isUnicodeBilling() && dataManager.allSkuArray.size() > 0) {
                                    JhtDialog.showError(scanForActivity(getContext()),"不支持唯一码和商品编码同时存在，请先完成当前订单");
                                } else if (dataManager.isUnicodeBilling() && dataManager.uniqueCodeArray.contains(sameColorSku.skusn)) {
                                    JhtDialog.showError(scanForActivity(getContext()),"唯一码信息重复，请勿重复扫描");
                                }else{
                                    if(sameColorSku.is_inwarehouse==1 && mBillType==BillType.RETURN){
                                        JhtDialog.showError(scanForActivity(getContext()),"当前是退货模式，该唯一码已在库");
                                        // This return, like the next one, also skips the setFocus
                                        // call at the end of the callback.
                                        return;
                                    }
                                    if(sameColorSku.is_inwarehouse==0 && mBillType==BillType.SALE){
                                        JhtDialog.showError(scanForActivity(getContext()),"当前是销售模式，该唯一码已出库");
                                        return;
                                    }
                                    dataManager.uniqueCodeArray.add(sameColorSku.skusn);
                                    if (sameColorSku.is_inwarehouse == 1) {   // skus当前库存状态（唯一码）。1 入库，0出库
                                        dataManager.outing_skusns.add(sameColorSku.skusn);
                                    } else  if (sameColorSku.is_inwarehouse == 0) {
                                        dataManager.return_skusns.add(sameColorSku.skusn);
                                    }else{
                                        // Any stock-state value other than 1 or 0 falls back to
                                        // the current bill type.
                                        if (mBillType == BillType.SALE) {
                                            dataManager.outing_skusns.add(sameColorSku.skusn);
                                        } else {
                                            dataManager.return_skusns.add(sameColorSku.skusn);
                                        }
                                    }

                                    curSkuCheckModel = sameColorSku;

                                }
                            } else {
                                // A regular code is refused while unique-code billing is active.
                                if (dataManager.isUnicodeBilling()) {
                                    JhtDialog.showError(scanForActivity(getContext()),"不支持唯一码和商品编码同时存在，请先完成当前订单");
                                } else {
                                    curSkuCheckModel = sameColorSku;
                                }

                            }
                            break;
                        }
                    }

                    // Every refusal above leaves curSkuCheckModel null, so nothing is added.
                    if (curSkuCheckModel != null) {
                        if (dataManager.isWholeHandBilling && mSameColorSkus != null) {
                            if (mFixedScanQty > 0) {
                                addSameColorSkusToCart(mSameColorSkus, mFixedScanQty);
                            } else {
                                showQtyDialog(curSkuCheckModel);
                            }
                        } else {
                            bindData();
                        }
                    }


                } else if (BillingDataManager.getInstance().getPackActivated() && BillingDataManager.getInstance().orderType == OrderType.SALE_ORDER) {
                    getPackItems(skuid);
                } else {
                    Toast.makeText(baseActivity(), "没查询到相关商品", Toast.LENGTH_SHORT).show();
                    baseActivity().playAir();
                }
                setFocus();
            }

            @Override
            public void onFailure(int code, String error) {
                dismissProgress();
                JhtDialog.showError(baseActivity(),error);
                setFocus();
            }
        });
    }

    /**
     * Fetches the items in the pack and remembers each item's quantity by sku_id, then asks for
     * their details in one comma-joined request. No progress is shown until refreshSkusMsg starts
     * it.
     */
    private void getPackItems(String pack) {
        List<Object> params = new ArrayList<>();
        params.add(pack);
        NetHelper.post("/jht/webapi/item.aspx", "GetPackItems", params, new RequestCallBack<ArrayList<SkuCheckModel>>() {
            @Override
            public void onSuccess(ArrayList<SkuCheckModel> models, String msg) {
                packSkuQtyMap.clear();
                ArrayList<String> skuList = new ArrayList<>();
                for (SkuCheckModel model : models) {
                    skuList.add(model.sku_id);
                    packSkuQtyMap.put(model.sku_id, model.qty);
                }
                if (!skuList.isEmpty()) {
                    // Example: items A with qty "2" and B with qty "5" lead to
                    // refreshSkusMsg("A,B", pack).
                    refreshSkusMsg(StringUtil.listToString(skuList, ","), pack);
                } else {
                    Toast.makeText(baseActivity(), "没查询到相关商品", Toast.LENGTH_SHORT).show();
                    baseActivity().playAir();
                }
            }

            @Override
            public void onFailure(int code, String msg) {
                Toast.makeText(baseActivity(), "没查询到相关商品", Toast.LENGTH_SHORT).show();
                baseActivity().playAir();
            }
        });
    }

    /**
     * Loads details for the pack's SKUs and adds each one found in packSkuQtyMap as a SALE with
     * the pack quantity. The drp id comes from the manager at call time.
     */
    public void refreshSkusMsg(String skuid, final String pack) {
        List<Object> params = new ArrayList<>();
        JSONObject param = new JSONObject();
        String drpCoId = BillingDataManager.getInstance().getDrpModel() != null ? BillingDataManager.getInstance().getDrpModel().value : "";
        param.put("sku_id", skuid);
        param.put("drp_co_id", drpCoId);
        if (BillingDataManager.getInstance().isWareHouseSwitchOpen() && BillingDataManager.getInstance().getSelectWareHouseEntity() != null) {
            param.put("wms_co_id", BillingDataManager.getInstance().getSelectWareHouseEntity().id);
        }

        params.add(param.toJSONString());
        showProgress();
        NetHelper.post("/jht/webapi/item.aspx#isAllowReturnValue=true", "GetSkus", params, new RequestCallBack<ArrayList<SkuModel>>() {
            @Override
            public void onSuccess(ArrayList<SkuModel> models, String msg) {
                // The pack is recorded as soon as the reply arrives, so LoadSkuInfo refuses a
                // rescan even if some items fail the stock check.
                BillingDataManager.getInstance().packs.add(pack);
                dismissProgress();
                isMuchHandling=true;
                for (SkuModel sameColorSku : models) {
                    curSkuCheckModel = JSON.parseObject(JSON.toJSONString(sameColorSku), SkuCheckModel.class);
                    if (packSkuQtyMap.containsKey(curSkuCheckModel.sku_id)) {
                        // Pack quantities are used as stored, without a sign change, and the bill
                        // type is forced to SALE.
                        curSkuCheckModel.checked_qty = StringUtil.toInt(packSkuQtyMap.get(curSkuCheckModel.sku_id));
                        curSkuCheckModel.billType = BillType.SALE;
                        // Setting this to null makes addSkuToShopcart treat each pack SKU on its
                        // own instead of pulling in color siblings.
                        mSameColorSkus = null;
                        addSkuToShopcart(curSkuCheckModel);
                    }
                }
                isMuchHandling=false;
                setFocus();
                baseActivity().playEnd();

            }

            @Override
            public void onFailure(int code, String msg) {
                dismissProgress();
                JhtDialog.showError(scanForActivity(getContext()),msg);
            }
        });
    }

    /**
     * Each sibling is copied, given the bill type and a signed quantity, and added one by one.
     * Example: qty 2 in RETURN gives each sibling -2. The parameter hides the field, but
     * addSkuToShopcart still reads the field for each copy.
     */
    private void addSameColorSkusToCart(List<SkuCheckModel> mSameColorSkus, int qty) {
        isMuchHandling=true;
        for (SkuCheckModel sameColorSku : mSameColorSkus) {
            curSkuCheckModel = JSON.parseObject(JSON.toJSONString(sameColorSku), SkuCheckModel.class);
            curSkuCheckModel.billType = mBillType;
            curSkuCheckModel.checked_qty = (mBillType == BillType.SALE )? qty : -qty;
            addSkuToShopcart(curSkuCheckModel);
        }
        isMuchHandling=false;
        setFocus();
        baseActivity().playEnd();
    }

    /**
     * Dropping lastSkuCheckModel ends quantity merging, so the next scan of the same SKU starts a
     * new count.
     */
    public void clear() {
        lastSkuCheckModel = null;
        curSkuCheckModel = null;
        inputEdit.setText("");
    }
}
