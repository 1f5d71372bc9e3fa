/*
 * Edits the filter for a report request: goods (shown text plus iId and skuId), distributor, shop
 * and warehouse. bindData(InoutReportRequestModel) must run first; it copies the request into the
 * views and into mDrpModel, mShopModel and mWmsModel. The pickers change only those fields and
 * their views. Reset or commit writes them back into the same request object, hands it to
 * onCommitListener and dismisses the popup. Goods and distributor are picked in other activities
 * whose results reach the host activity, and setGoodsText and setDrpModel are the entry points for
 * handing them back.
 */
package com.tortarel.juhuotong.ui.home.popu;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.example.purchaselibrary.model.OnCommitListener;
import com.tortarel.JustErp.lib.logic.BaseActivity;
import com.tortarel.JustErp.lib.logic.storage.internet.okhttp.NetHelper;
import com.tortarel.JustErp.lib.logic.storage.internet.okhttp.RequestCallBack;
import com.tortarel.JustErp.lib.style.ClearTextView;
import com.tortarel.JustErp.lib.style.view.JhtDialog;
import com.tortarel.JustErp.lib.utils.StringUtil;
import com.tortarel.juhuotong.R;
import com.tortarel.juhuotong.address.Lists;
import com.tortarel.juhuotong.constants.ReuqestConstant;
import com.tortarel.juhuotong.model.DrpModel;
import com.tortarel.juhuotong.model.InoutReportRequestModel;
import com.tortarel.juhuotong.ui.ShopGroupManager;
import com.tortarel.juhuotong.ui.goods.activity.ChooseGoodsOrSkuActivity;
import com.tortarel.juhuotong.ui.home.activity.ChooseDrpActivity;
import com.tortarel.juhuotong.ui.mine.bean.ShopModel;
import com.tortarel.juhuotong.warehouse.WarehouseUtils;
import com.tortarel.juhuotong.warehouse.model.WareHouseEntity;
import com.tortarel.juhuotong.warehouse.widget.ShopSelector;

import java.util.ArrayList;
import java.util.List;

/**
 * 进销存 筛选
 */

public class InoutReportFilterPopu extends BasePopu implements View.OnClickListener {
    /**
     * Ids of the chosen goods; they travel with the goods text but are not shown. Both are cleared
     * with that text and copied into the request on commit or reset.
     */
    public String iId = "";
    public String skuId = "";
    private View mChooseShopBtn;
    private TextView mShopText;
    private ClearTextView mGoodsText;
    private View mChooseGoodsBtn;
    private View mChooseDrpBtn;
    private View mClearDrpBtn;
    private View mChooseWmsBtn;
    private View mClearWmsBtn;
    private TextView mDrpText;
    private TextView mWmsText;
    private View mResetBtn;
    private View mCommitBtn;
    private InoutReportRequestModel mReportRequestModel;
    private DrpModel mDrpModel;
    private ShopModel mShopModel;
    private ArrayList<ShopModel> mShopModels;
    /**
     * Refilled from WarehouseUtils each time the warehouse dialog opens, so the list is never
     * older than the last opening.
     */
    private List<WareHouseEntity> mWareHouseEntities = new ArrayList<>();
    private WareHouseEntity mWmsModel;
    private View mClearShopBtn;
    /**
     * Stays null until setOnCommitListener is called; while null, the reset and commit buttons do
     * nothing and the popup stays open.
     */
    OnCommitListener onCommitListener;

    public InoutReportFilterPopu(Activity activity) {
        super(activity);
    }

    @Override
    protected void initView() {

        // The shop list is read once here; when it is empty, showShopDialog fetches it from the
        // server instead.
        mShopModels = ShopGroupManager.getInstance().getShopList();
        mGoodsText = findViewById(R.id.ed_i_id);
        mChooseDrpBtn = findViewById(R.id.layout_drp);
        mChooseShopBtn = findViewById(R.id.layout_shop);
        mChooseWmsBtn = findViewById(R.id.layout_wms);
        mResetBtn = findViewById(R.id.btn_reset);
        mCommitBtn = findViewById(R.id.btn_commit);
        mDrpText = findViewById(R.id.tv_drp);
        mShopText = findViewById(R.id.tv_shop);
        mWmsText = findViewById(R.id.tv_wms);
        mChooseGoodsBtn = findViewById(R.id.btn_choose_goods);
        mClearDrpBtn = findViewById(R.id.iv_clear_drp);
        mClearShopBtn = findViewById(R.id.iv_clear_shop);
        mClearWmsBtn = findViewById(R.id.iv_clear_wms);

        // Clearing the goods text must also drop the ids, otherwise a commit would still filter by
        // goods the user removed.
        mGoodsText.setOnClearClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                iId = "";
                skuId = "";
            }
        });
        mClearDrpBtn.setOnClickListener(this);
        mClearShopBtn.setOnClickListener(this);
        mClearWmsBtn.setOnClickListener(this);
        mChooseGoodsBtn.setOnClickListener(this);
        mChooseDrpBtn.setOnClickListener(this);
        mChooseShopBtn.setOnClickListener(this);
        mChooseWmsBtn.setOnClickListener(this);
        mResetBtn.setOnClickListener(this);
        mCommitBtn.setOnClickListener(this);
    }

    /**
     * Receives a distributor chosen in ChooseDrpActivity. If the views are not built yet, only the
     * field is kept and nothing is shown.
     */
    public void setDrpModel(DrpModel drpModel) {
        mDrpModel = drpModel;
        if (mDrpText != null) {
            mDrpText.setText(drpModel.text);
            mClearDrpBtn.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Loads a request into the popup; the same object is later written back to and committed, so
     * it must be set before reset or commit. View and picker fields are only updated once the
     * views exist (mGoodsText non-null). Each picker has an empty case: a distributor needs both a
     * name and at least one id, and only the first id is kept, so drp_co_ids of two ids becomes
     * one; a shop needs a non-empty shop_id; a warehouse needs wms_co_id above 0.
     */
    public void bindData(InoutReportRequestModel reportRequestModel) {

        mReportRequestModel = reportRequestModel;

        if (mGoodsText != null) {
            mGoodsText.setText(reportRequestModel.goodsText);
            iId = reportRequestModel.i_id;
            skuId = reportRequestModel.sku_id;
            mDrpText.setText(reportRequestModel.drp_name);
            mShopText.setText(reportRequestModel.shop_name);
            mWmsText.setText(reportRequestModel.wms_co_name);

            if (StringUtil.isEmpty(reportRequestModel.drp_name) || reportRequestModel.drp_co_ids.isEmpty()) {
                clearDrp();
            } else {
                mDrpModel = new DrpModel(reportRequestModel.drp_co_ids.get(0), reportRequestModel.drp_name);
                mClearDrpBtn.setVisibility(View.VISIBLE);
            }

            if (StringUtil.isEmpty(reportRequestModel.shop_id)) {
                clearShop();
            } else {
                mShopModel = new ShopModel();
                mShopModel.shop_name = reportRequestModel.shop_name;
                mShopModel.shop_id = reportRequestModel.shop_id;

                mClearShopBtn.setVisibility(View.VISIBLE);
            }

            if (reportRequestModel.wms_co_id <= 0) {
                clearWms();
            } else {
                mWmsModel = new WareHouseEntity();
                // The warehouse id is held as text here and turned back into an int by
                // StringUtil.toInt when committing.
                mWmsModel.id = reportRequestModel.wms_co_id + "";
                mWmsModel.name = reportRequestModel.wms_co_name;
                mClearWmsBtn.setVisibility(View.VISIBLE);
            }

        }

        // Marks the shop whose shop_id equals the loaded one as selected and clears the flag on
        // all others, so the shop dialog shows the current choice.
        if (mShopModels != null) {
            for (ShopModel shopModel : mShopModels) {
                if (mShopModel != null && mShopModel.shop_id.equals(shopModel.shop_id)) {
                    shopModel.isSelect = true;
                } else {
                    shopModel.isSelect = false;
                }
            }
        }
    }

    /**
     * Writes the popup state back into mReportRequestModel, the reverse of
     * bindData(InoutReportRequestModel). A missing distributor, shop or warehouse becomes an empty
     * list, empty strings or id 0, the same values the public bindData treats as no selection, so
     * a round trip keeps the state. The distributor list is cleared first and holds at most one id
     * afterwards.
     */
    private void bindData() {
        mReportRequestModel.goodsText = mGoodsText.getText().toString();
        mReportRequestModel.i_id = iId;
        mReportRequestModel.sku_id = skuId;
        if (mDrpModel != null) {
            mReportRequestModel.drp_co_ids.clear();
            mReportRequestModel.drp_co_ids.add(mDrpModel.value);
            mReportRequestModel.drp_name = mDrpModel.text;
            mClearDrpBtn.setVisibility(View.VISIBLE);
        } else {
            mReportRequestModel.drp_co_ids.clear();
            mReportRequestModel.drp_name = "";
        }

        if (mShopModel != null) {
            mReportRequestModel.shop_name = mShopModel.shop_name;
            mReportRequestModel.shop_id = mShopModel.shop_id;
            mClearShopBtn.setVisibility(View.VISIBLE);
        } else {
            mReportRequestModel.shop_name = "";
            mReportRequestModel.shop_id = "";
        }

        if (mWmsModel != null) {
            mReportRequestModel.wms_co_name = mWmsModel.name;
            mReportRequestModel.wms_co_id = StringUtil.toInt(mWmsModel.id);
            mClearWmsBtn.setVisibility(View.VISIBLE);
        } else {
            mReportRequestModel.wms_co_name = "";
            mReportRequestModel.wms_co_id = 0;
        }
    }

    public void clearShop() {
        mShopModel = null;
        mClearShopBtn.setVisibility(View.GONE);
        mShopText.setText("");
    }

    public void clearWms() {
        mWmsModel = null;
        mClearWmsBtn.setVisibility(View.GONE);
        mWmsText.setText("");
    }

    public void clearDrp() {
        mDrpModel = null;
        mClearDrpBtn.setVisibility(View.GONE);
        mDrpText.setText("");
    }

    /**
     * Clears every filter and then writes the empty state into the request, so a reset commits an
     * unfiltered request rather than only emptying the views.
     */
    private void doReset() {
        mGoodsText.setText("");
        iId = "";
        skuId = "";
        clearShop();
        clearWms();
        clearDrp();
        bindData();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.popu_inout_report_filter;
    }

    @Override
    public void onClick(View v) {
        if (v == mChooseDrpBtn) {
            chooseDrp();
        } else if (v == mChooseGoodsBtn) {
            chooseGoods();
        } else if (v == mChooseShopBtn) {
            showShopDialog();
        } else if (v == mChooseWmsBtn) {
            showWareHouseDialog();
        } else if (v == mResetBtn) {
            // Reset and commit both go through the listener and close the popup; the request
            // passed on is the object given to bindData, updated in place.
            if (onCommitListener != null) {
                doReset();
                onCommitListener.onCommit(mReportRequestModel);
                getmEasyPopup().dismiss();
            }
        } else if (v == mCommitBtn) {
            if (onCommitListener != null) {
                bindData();
                onCommitListener.onCommit(mReportRequestModel);
                getmEasyPopup().dismiss();
            }
        } else if (v == mClearDrpBtn) {
            clearDrp();
        } else if (v == mClearShopBtn) {
            clearShop();
        } else if (v == mClearWmsBtn) {
            clearWms();
        }
    }

    /**
     * The result (request SELECT_GOODS) goes to the host activity, not to this popup. setGoodsText is how the
     * chosen goods get back here.
     */
    private void chooseGoods() {
        Intent intent = new Intent(activity, ChooseGoodsOrSkuActivity.class);
        activity.startActivityForResult(intent, ReuqestConstant.SELECT_GOODS);
    }

    /**
     * Entry point for goods chosen in ChooseGoodsOrSkuActivity; before the views exist the call is
     * ignored entirely, ids included.
     */
    public void setGoodsText(String goodsText, String iId, String skuId) {
        if (mGoodsText != null) {
            mGoodsText.setText(goodsText);
            this.iId =  iId;
            this.skuId = skuId;
        }
    }

    /**
     * With no shops cached it fetches them first; on a non-empty result the fetch calls back into
     * this method, which then takes the dialog branch, so the recursion stops after one round. An
     * empty result shows no dialog.
     */
    private void showShopDialog() {
        if (!Lists.notEmpty(mShopModels)) {
            getBindJhtShops();
            return;
        }
        ShopSelector shopSelector = new ShopSelector(activity, mShopModels);
        shopSelector.showDialog();
        shopSelector.setOnBottomDialogClickListener(new ShopSelector.OnBottomDialogClickListener() {
            @Override
            public void dialogClick(Object data) {
                if (data instanceof ShopModel) {
                    mShopModel = (ShopModel) data;
                    mShopText.setText(mShopModel.shop_name);

                    mClearShopBtn.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    /**
     * Requires the activity to be a BaseActivity for the progress indicator. A non-empty result is
     * also stored in ShopGroupManager via setBindShopList. The progress is dismissed on success
     * and on failure, and a failure shows the error message in a dialog.
     */
    private void getBindJhtShops() {
        ((BaseActivity) activity).showProgress();
        NetHelper.post("/jht/webapi/user.aspx", "GetBindJhtShops", new RequestCallBack<ArrayList<ShopModel>>() {

            @Override
            public void onSuccess(ArrayList<ShopModel> datas, String response) {
                if (datas != null && datas.size() > 0) {
                    mShopModels = datas;
                    ShopGroupManager.getInstance().setBindShopList(mShopModels);
                    showShopDialog();
                }
                ((BaseActivity) activity).dismissProgress();
            }

            @Override
            public void onFailure(int errCode, String errMsg) {
                JhtDialog.showError(activity, errMsg);
                ((BaseActivity) activity).dismissProgress();
            }
        });
    }

    private void showWareHouseDialog() {
        mWareHouseEntities = WarehouseUtils.getCurrentWarehouselist();
        // The current id is passed so the dialog can mark it; with no warehouse chosen an empty id
        // is passed.
        String wmsId = mWmsModel != null ? mWmsModel.id : "";
        WarehouseUtils.showWareHouseDialog(wmsId, mWareHouseEntities, activity, new WarehouseUtils.ISelectWareHouseListener() {
            @Override
            public void selectWarehouse(WareHouseEntity wareHouseEntity) {
                // A picked entry with an empty name is ignored and the previous choice kept.
                if (!TextUtils.isEmpty(wareHouseEntity.name)) {
                    mWmsModel = wareHouseEntity;
                    mWmsText.setText(wareHouseEntity.name);
                    mClearWmsBtn.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    /**
     * Like chooseGoods, the result (request 99) goes to the host activity, not to this popup;
     * ChooseDrpActivity gets the allStatus extra set to true.
     */
    private void chooseDrp() {
        Intent chooseDrp = new Intent(activity, ChooseDrpActivity.class);
        chooseDrp.putExtra("allStatus", true);
        activity.startActivityForResult(chooseDrp, 99);
        activity.overridePendingTransition(R.anim.anim_from_right, R.anim.anim_to_left);
    }

    public void setOnCommitListener(OnCommitListener onCommitListener) {
        this.onCommitListener = onCommitListener;
    }
}
