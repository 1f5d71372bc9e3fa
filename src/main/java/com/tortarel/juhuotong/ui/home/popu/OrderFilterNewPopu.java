/*
 * Edits an OrderSearchRequestModel through a popup form and hands the same model object back
 * through OnCommitListener. setData copies the model into the fields and checkboxes, and bindData
 * copies them back on commit. Reset clears the model itself before reporting it, and both of these
 * actions close the popup. The scan, goods and seller buttons only send a string command, so the
 * host does the picking and returns the result through setScanResult, setGoodsText or
 * setSellerModel. Warehouse and shop are chosen inside this class: the warehouse is held in
 * mWmsModel until bindData, while the shop is written straight into the model's shop_ids.
 */
package com.tortarel.juhuotong.ui.home.popu;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;

import com.example.purchaselibrary.model.OnCommitListener;
import com.tortarel.JustErp.lib.style.ClearEditText;
import com.tortarel.JustErp.lib.style.ClearTextView;
import com.tortarel.JustErp.lib.style.view.BottomItemWindow;
import com.tortarel.JustErp.lib.utils.StringUtil;
import com.tortarel.juhuotong.R;
import com.tortarel.juhuotong.model.OrderSearchRequestModel;
import com.tortarel.juhuotong.model.UserModel;
import com.tortarel.juhuotong.ui.ShopGroupManager;
import com.tortarel.juhuotong.ui.mine.bean.ShopModel;
import com.tortarel.juhuotong.warehouse.WarehouseUtils;
import com.tortarel.juhuotong.warehouse.model.WareHouseEntity;

import java.util.ArrayList;
import java.util.List;

public class OrderFilterNewPopu extends BasePopu implements View.OnClickListener {

    private View mChooseUserBtn;
    private View mChooseGoodsBtn;
    private View mScanBtn;
    private EditText mOIdEdit;
    private EditText mIIdEdit;
    private EditText mSkuIdEdit;
    private ClearTextView mGoodsText;
    private EditText mReceiverEdit;
    private EditText mRemarkEdit;
    private ClearEditText mWmsText;
    private ClearEditText mSellerText;

    private View mResetBtn;
    private View mCommitBtn;
    /**
     * Warehouse chosen since the last setData; bindData writes its id and name into the model, or
     * empty strings when null.
     */
    private WareHouseEntity mWmsModel;
    /**
     * Seller chosen through setSellerModel or rebuilt from creator fields in setData; bindData
     * writes u_id and name into creator and creator_name.
     */
    private UserModel sellerModel;

    private View mChooseWmsBtn;
    private EditText mReceiverMobileEdit;
    OnCommitListener onCommitListener;

    /**
     * Shared with the host: setData stores the caller's object, and reset, commit and the shop
     * picker all mutate it in place.
     */
    private OrderSearchRequestModel mRequestModel;

    /**
     * Stands for two pay labels at once, Arrears and WaitRefund; see setData and bindData.
     */
    private CheckBox mLessMoneyCheckBox;//欠款
    private CheckBox mClearedBox;//已结清
    /**
     * Stands for two other labels at once, OnlyReturn and SaleAndReturn.
     */
    private CheckBox mHasReturnCheckBox;//有退货
    private CheckBox mUnPrintCheckBox;//未打印
    private CheckBox mOrderNoAcceptCheckBox;//订单未审核

    private View mChooseShopBtn;
    private ClearTextView mShopText;
    /**
     * Built on first use and then reused, so its shop names are fixed at that moment.
     */
    private BottomItemWindow mShopsPopu;

    private List<WareHouseEntity> mWareHouseEntities = new ArrayList<>();


    public OrderFilterNewPopu(Activity activity) {
        super(activity);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.popu_order_new_filter;
    }

    @Override
    protected void initView() {
        mChooseUserBtn = findViewById(R.id.seller_layout);
        mChooseGoodsBtn = findViewById(R.id.goods_layout);
        mGoodsText = (ClearTextView) findViewById(R.id.tv_goods);
        mOIdEdit = (EditText) findViewById(R.id.ed_o_id);
        mIIdEdit = (EditText) findViewById(R.id.ed_i_id);
        mSkuIdEdit = (EditText) findViewById(R.id.ed_sku_id);
        mReceiverEdit = (EditText) findViewById(R.id.ed_receiver);
        mReceiverMobileEdit = (EditText) findViewById(R.id.ed_receiver_mobile);
        mRemarkEdit = (EditText) findViewById(R.id.ed_remark);
        mWmsText = (ClearEditText) findViewById(R.id.tv_wms);
        // The warehouse and seller boxes are made unfocusable so they cannot be typed in; their
        // values come only from the pickers and setData.
        mWmsText.setNeedFocusChange(false);
        mWmsText.setFocusable(false);
        mWmsText.setFocusableInTouchMode(false);
        mWmsText.setOnClearClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing the text also drops the chosen warehouse, so bindData then writes empty
                // wms_co_id and wms_co_name.
                mWmsModel = null;
            }
        });
        mShopText = (ClearTextView) findViewById(R.id.tv_shop);
        mShopText.setOnClearClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Takes effect on the model at once, with no bindData step, so shop_ids becomes
                // null even if the user later cancels.
                mRequestModel.shop_ids=null;
            }
        });
        mSellerText = (ClearEditText) findViewById(R.id.seller_name);
        mSellerText.setNeedFocusChange(false);
        mSellerText.setFocusable(false);
        mSellerText.setFocusableInTouchMode(false);
        mSellerText.setOnClearClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sellerModel = null;
            }
        });

        mScanBtn = findViewById(R.id.iv_scan);
        mResetBtn = findViewById(R.id.btn_reset);
        mCommitBtn = findViewById(R.id.btn_commit);
        mChooseWmsBtn = findViewById(R.id.layout_wms);
        mChooseShopBtn = findViewById(R.id.layout_shop);

        mScanBtn.setOnClickListener(this);
        mResetBtn.setOnClickListener(this);
        mCommitBtn.setOnClickListener(this);
        mChooseWmsBtn.setOnClickListener(this);
        mChooseShopBtn.setOnClickListener(this);
        mChooseUserBtn.setOnClickListener(this);
        mChooseGoodsBtn.setOnClickListener(this);

        mLessMoneyCheckBox = (CheckBox) findViewById(R.id.box_less_money);
        mClearedBox = (CheckBox) findViewById(R.id.box_cleared);
        mHasReturnCheckBox = (CheckBox) findViewById(R.id.box_has_return);
        mUnPrintCheckBox = (CheckBox) findViewById(R.id.box_un_print);
        mOrderNoAcceptCheckBox = (CheckBox) findViewById(R.id.box_order_no_accept);

        mGoodsText.setOnClearClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Goods are identified by the i_id and sku_id fields, so clearing the goods label
                // must empty both.
                mSkuIdEdit.setText("");
                mIIdEdit.setText("");
            }
        });
    }

    /**
     * The host calls this with the result of the "scan" command; it fills the order id field.
     */
    public void setScanResult(String msg) {
        if (mOIdEdit != null) {
            mOIdEdit.setText(msg);
        }
    }

    public void setGoodsText(String name, String i_id, String sku_id) {
        // Only mGoodsText is checked, since all of these views are created together in initView.
        if (mGoodsText != null) {
            mGoodsText.setText(name);
            mSkuIdEdit.setText(sku_id);
            mIIdEdit.setText(i_id);
        }
    }

    /**
     * Stored even when the views do not exist yet, so a later bindData still uses it.
     */
    public void setSellerModel(UserModel model) {
        sellerModel = model;
        if (mSellerText != null && sellerModel != null) {
            mSellerText.setText(sellerModel.name);
        }
    }

    /**
     * Must run after initView, because every view is used without a null check; a null argument
     * keeps the previously set model.
     */
    public void setData(OrderSearchRequestModel requestModel) {
        if (requestModel == null) {
            return;
        }
        this.mRequestModel = requestModel;
        mOIdEdit.setText(mRequestModel.order_id);
        mIIdEdit.setText(mRequestModel.i_id);
        mSkuIdEdit.setText(mRequestModel.sku_id);
        mReceiverEdit.setText(mRequestModel.receiver_name);
        mReceiverMobileEdit.setText(mRequestModel.receiver_mobile);
        mRemarkEdit.setText(mRequestModel.remark);
        // Checked only when both labels are present, matching bindData, which adds both together;
        // a model with only Arrears shows the box unchecked.
        mLessMoneyCheckBox.setChecked(mRequestModel.pay_labels != null && mRequestModel.pay_labels.contains("Arrears")
                && mRequestModel.pay_labels.contains("WaitRefund"));
        mClearedBox.setChecked(mRequestModel.pay_labels != null && mRequestModel.pay_labels.contains("Settled"));
        mHasReturnCheckBox.setChecked(mRequestModel.other_labels != null && mRequestModel.other_labels.contains("OnlyReturn")
                && mRequestModel.other_labels.contains("SaleAndReturn"));
        mUnPrintCheckBox.setChecked(mRequestModel.other_labels != null && mRequestModel.other_labels.contains("noPrint"));
        mOrderNoAcceptCheckBox.setChecked(mRequestModel.other_labels != null && mRequestModel.other_labels.contains("OrderNoAccept"));

        // The warehouse entity is rebuilt from the model's id and name, so a later bindData writes
        // the same pair back.
        if (!StringUtil.isEmpty(mRequestModel.wms_co_id)) {
            mWmsModel = new WareHouseEntity(mRequestModel.wms_co_id, mRequestModel.wms_co_name);
            mWmsText.setText(mRequestModel.wms_co_name);
        } else {
            mWmsModel = null;
            mWmsText.setText("");
        }

        if (!StringUtil.isEmpty(mRequestModel.creator)) {
            sellerModel = new UserModel();
            sellerModel.name = mRequestModel.creator_name;
            sellerModel.u_id = mRequestModel.creator;
            mSellerText.setText(mRequestModel.creator_name);
        } else {
            sellerModel = null;
            mSellerText.setText("");
        }

    }

    /**
     * Does nothing before setData; otherwise expects pay_labels and other_labels to be non-null,
     * because both are cleared and refilled rather than replaced.
     */
    public void bindData() {
        if (mRequestModel == null) {
            return;
        }
        mRequestModel.order_id = mOIdEdit.getText().toString();
        mRequestModel.i_id = mIIdEdit.getText().toString();
        mRequestModel.sku_id = mSkuIdEdit.getText().toString();
        mRequestModel.receiver_name = mReceiverEdit.getText().toString();
        mRequestModel.receiver_mobile = mReceiverMobileEdit.getText().toString();
        mRequestModel.remark = mRemarkEdit.getText().toString();

        // Each list is cleared before being rebuilt, so unchecking a box removes its labels: with
        // only the cleared box checked, pay_labels ends as [Settled].
        mRequestModel.pay_labels.clear();
        if (mLessMoneyCheckBox.isChecked()) {
            mRequestModel.pay_labels.add("Arrears");
            mRequestModel.pay_labels.add("WaitRefund");
        }
        if (mClearedBox.isChecked()) {
            mRequestModel.pay_labels.add("Settled");
        }

        mRequestModel.other_labels.clear();
        if (mHasReturnCheckBox.isChecked()) {
            mRequestModel.other_labels.add("OnlyReturn");
            mRequestModel.other_labels.add("SaleAndReturn");
        }
        if (mUnPrintCheckBox.isChecked()) {
            mRequestModel.other_labels.add("noPrint");
        }
        if (mOrderNoAcceptCheckBox.isChecked()) {
            mRequestModel.other_labels.add("OrderNoAccept");
        }

        if(mWmsModel!=null){
            mRequestModel.wms_co_id=mWmsModel.id;
            mRequestModel.wms_co_name=mWmsModel.name;
        }else{
            mRequestModel.wms_co_id="";
            mRequestModel.wms_co_name="";
        }

        if(sellerModel!=null){
            mRequestModel.creator = sellerModel.u_id;
            mRequestModel.creator_name=sellerModel.name;
        }else{
            mRequestModel.creator ="";
            mRequestModel.creator_name="";
        }
    }

    /**
     * Expects setData to have supplied a model. It empties the model fields and the shop and goods
     * labels, while the other views keep their text until the next setData.
     */
    private void doReset() {
        mRequestModel.order_id = "";
        mRequestModel.i_id = "";
        mRequestModel.sku_id = "";
        mRequestModel.remark = "";
        mRequestModel.receiver_name = "";
        mRequestModel.receiver_mobile = "";
        mRequestModel.wms_co_name = "";
        mRequestModel.wms_co_id = "";
        mRequestModel.other_labels.clear();
        mRequestModel.pay_labels.clear();
        mRequestModel.creator_name="";
        mRequestModel.creator="";
        mRequestModel.shop_ids=null; 
        mShopText.setText("");
        mGoodsText.setText("");
    }

    @Override
    public void onClick(View v) {
        // With no listener set, every button does nothing, including the warehouse and shop
        // pickers, which do not need the listener themselves.
        if (onCommitListener == null) {
            return;
        }
        if (v == mScanBtn) {
            onCommitListener.onCommit("scan");
        } else if (v == mResetBtn) {
            doReset();
            // Reset and commit both pass the same mRequestModel instance the host gave to setData,
            // so the host sees the changes on its own object.
            onCommitListener.onCommit(mRequestModel);
            getmEasyPopup().dismiss();
        } else if (v == mChooseGoodsBtn) {
            onCommitListener.onCommit("chooseGoods");
        } else if (v == mChooseUserBtn) {
            onCommitListener.onCommit("chooseUser");
        } else if (v == mCommitBtn) {
            // The form is copied into the model before it is reported.
            bindData();
            onCommitListener.onCommit(mRequestModel);
            getmEasyPopup().dismiss();
        } else if (v == mChooseWmsBtn) {
            showWareHouseDialog();
        } else if (v == mChooseShopBtn) {
            showShopsPopu();
        }
    }


    public void setOnCommitListener(OnCommitListener onCommitListener) {
        this.onCommitListener = onCommitListener;
    }


    private void showWareHouseDialog() {
        // The warehouse list is fetched again on every open, so it follows the current warehouse
        // set.
        mWareHouseEntities = WarehouseUtils.getCurrentWarehouselist();
        // An empty id is passed when nothing is chosen yet.
        String selectedId = (mWmsModel != null ? mWmsModel.id : "");
        WarehouseUtils.showWareHouseDialog(selectedId, mWareHouseEntities, activity, new WarehouseUtils.ISelectWareHouseListener() {
            @Override
            public void selectWarehouse(WareHouseEntity entity) {
                // A picked warehouse without a name is ignored, leaving the previous choice in
                // place.
                if (!TextUtils.isEmpty(entity.name)) {
                    mWmsModel = entity;
                    mWmsText.setText(entity.name);
                }
            }
        });
    }

    private void showShopsPopu() {
        if (mShopsPopu == null) {
            final ArrayList<ShopModel> shopList = ShopGroupManager.getInstance().getShopList();
            // One extra slot puts the all-shops entry at index 0 ahead of the shop names: for
            // shops X and Y, the array is [全部店铺, X, Y].
            String[] names = new String[shopList.size() + 1];
            names[0] = "全部店铺";
            for (int i = 0; i < shopList.size(); i++) {
                names[i + 1] = (shopList.get(i).shop_name);
            }
            mShopsPopu = new BottomItemWindow(activity, new BottomItemWindow.OnItemClickListener() {
                @Override
                public void onItemClick(String itemName) {
                    // The all-shops entry clears the filter by setting shop_ids to null rather
                    // than listing every shop.
                    if (itemName.equals("全部店铺")) {
                        mShopText.setText("");
                        mRequestModel.shop_ids = null;
                    } else {
                        // Shops are matched by name, and the first match wins; the result is a
                        // one-element shop_ids list with that shop's id.
                        for (ShopModel shopModel : shopList) {
                            if (itemName.equals(shopModel.shop_name)) {
                                mShopText.setText(itemName);
                                mRequestModel.shop_ids = new ArrayList<>();
                                mRequestModel.shop_ids.add(shopModel.shop_id);
                                break;
                            }
                        }
                    }
                }

                @Override
                public boolean onItemLongClick(String itemName) {
                    return false;
                }
            }, names);

            // Dims both this popup's content and the activity window behind the picker.
            mShopsPopu.addDimView((ViewGroup) mEasyPopup.getContentView());
            mShopsPopu.addDimView((ViewGroup) activity.getWindow().getDecorView());
        }
        mShopsPopu.show();
    }


}
