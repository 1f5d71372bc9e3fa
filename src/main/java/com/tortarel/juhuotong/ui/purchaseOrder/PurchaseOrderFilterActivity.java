/*
 * Edits the filter for purchase inbound or return orders. It takes a PurchaseRequestParamsModel
 * from "requestModel" and an InOutEnum (IN when absent) that picks the title and status labels,
 * and copies the model into the form. Pickers started with request codes 20, 10 and 11 report back
 * through onActivityResult. Supplier and creator ids are kept in TextView tags until commit.
 * Commit writes the fields into the same model object and returns it with RESULT_OK. The warehouse
 * choice lives in mSelectWareHouseEntity and falls back to the model's wms_co_id.
 */
package com.tortarel.juhuotong.ui.purchaseOrder;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tortarel.JustErp.lib.logic.BaseActivity;
import com.tortarel.JustErp.lib.logic.util.DateUtil;
import com.tortarel.JustErp.lib.style.view.MButton;
import com.tortarel.JustErp.lib.utils.StringUtil;
import com.tortarel.JustErp.lib.utils.datepicker.TimeSelector;
import com.tortarel.juhuotong.R;
import com.tortarel.juhuotong.model.InOutEnum;
import com.tortarel.juhuotong.model.PurchaseRequestParamsModel;
import com.tortarel.juhuotong.model.SupplierModel;
import com.tortarel.juhuotong.model.UserModel;
import com.tortarel.juhuotong.model.sku.ProductModel;
import com.tortarel.juhuotong.model.sku.SkuCheckModel;
import com.tortarel.juhuotong.ui.goods.activity.ChooseSkuActivity;
import com.tortarel.juhuotong.ui.home.activity.ChooseSupplierActivity;
import com.tortarel.juhuotong.ui.setting.activity.UserListActivity;
import com.tortarel.juhuotong.warehouse.WarehouseUtils;
import com.tortarel.juhuotong.warehouse.model.WareHouseEntity;

import java.util.List;

/**
 * 采购进货筛选页面（单号筛选，制单人等等）
 */

public class PurchaseOrderFilterActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Set just before showTimeSelector, so the one shared time handler knows which date field to
     * fill.
     */
    private TextView clickTextView;//点击的Textview用于获取点击时的时间
    private TextView tvDateBegin, tvDateEnd,//起止日期
            tv_CName,
            tvDrp, iidText;//供应商选择tv
    private RelativeLayout layoutName, layoutDrp;
    private MButton btnReset, btnCommit;//重置？确定
    /**
     * Created on first use and reused for both date fields.
     */
    private TimeSelector timeSelector;//时间选择器
    /**
     * The same instance that arrived is changed and sent back on commit; bindData fills the form
     * only when it is non-null.
     */
    PurchaseRequestParamsModel requestParamsModel;
    private View chooseIIdLayout;//商品选择器layout
    private CheckBox confirmedBtn, waitConfirmBtn, cancelBtn;//状态选择器
    private EditText edOId;
    private InOutEnum inOutEnum;//是否是退货页

    private List<WareHouseEntity> mWareHouseEntities;
    private View mWareHouseGroup;
    private TextView mWareHouseNameText;
    /**
     * Null means the "全部" choice, which is committed as an empty wms_co_id.
     */
    private WareHouseEntity mSelectWareHouseEntity;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_purchase_order_filter);
        requestParamsModel = (PurchaseRequestParamsModel) getIntent().getSerializableExtra("requestModel");
        inOutEnum = (InOutEnum) getIntent().getSerializableExtra("inOutEnum");
        // A missing extra is treated as the inbound filter.
        if (inOutEnum == null) {
            inOutEnum = InOutEnum.IN;
        }
        initTitleLayout(inOutEnum == InOutEnum.IN ? "进货筛选" : "退货筛选");
        initView();
        bindData();
    }

    private void initView() {
        edOId = (EditText) findViewById(R.id.ed_o_id);
        tv_CName = (TextView) findViewById(R.id.tv_creator_name);
        layoutName = (RelativeLayout) findViewById(R.id.layout_name);
        layoutName.setOnClickListener(this);
        tvDateBegin = (TextView) findViewById(R.id.tv_date_begin);
        tvDateEnd = (TextView) findViewById(R.id.tv_date_end);
        tvDateEnd.setOnClickListener(this);
        tvDateBegin.setOnClickListener(this);
        tvDrp = (TextView) findViewById(R.id.tv_drp);
        layoutDrp = (RelativeLayout) findViewById(R.id.layout_drp);
        layoutDrp.setOnClickListener(this);

        btnReset = (MButton) findViewById(R.id.btn_reset);
        btnReset.setOnClickListener(this);
        btnCommit = (MButton) findViewById(R.id.btn_commit);
        btnCommit.setOnClickListener(this);

        confirmedBtn = (CheckBox) findViewById(R.id.btn_confirmed);
        waitConfirmBtn = (CheckBox) findViewById(R.id.btn_wait_confirm);
        cancelBtn = (CheckBox) findViewById(R.id.btn_cancelled);
        confirmedBtn.setText(inOutEnum == InOutEnum.IN ? "已入库" : "已退货");
        waitConfirmBtn.setText(inOutEnum == InOutEnum.IN ? "待入库" : "待退货");
        //商品筛选
        chooseIIdLayout = findViewById(R.id.layout_choose_i_id);
        iidText = (TextView) findViewById(R.id.tv_i_id);
        chooseIIdLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(PurchaseOrderFilterActivity.this, ChooseSkuActivity.class);
                intent.putExtra("pageEnum", 1);
                // Request code 20 routes the picked SKU or product to the matching branch of
                // onActivityResult.
                startActivityForResultAni(intent, 20);
            }
        });

        mWareHouseGroup = findViewById(R.id.warehouse_group);
        mWareHouseNameText = (TextView) findViewById(R.id.warehouse_tv);
        mWareHouseGroup.setOnClickListener(view -> {
            showWareHouseDialog();
        });
    }

    /**
     * 展示仓库
     */
    private void refreshWarehouse() {
        // Loaded only from bindData, so the list stays unset when no model was passed in.
        mWareHouseEntities = WarehouseUtils.getCurrentWarehouselist();
        if (WarehouseUtils.isShowWareHouse(mWareHouseEntities)) {
            mWareHouseGroup.setVisibility(View.VISIBLE);
            // If the saved id matches an entry, the first non-null entity with that id becomes the
            // selection; with no match, the name text keeps its layout value.
            String cangkuId = wareHouseId();
            if (!TextUtils.isEmpty(cangkuId)) {
                for (WareHouseEntity sWareHouseEntity : mWareHouseEntities) {
                    if (sWareHouseEntity == null) {
                        continue;
                    }
                    if (TextUtils.equals(cangkuId, sWareHouseEntity.id)) {
                        setSelectWareHouseAndSetName(sWareHouseEntity);
                        break;
                    }
                }
            }
        } else {
            mWareHouseGroup.setVisibility(View.GONE);
        }
    }

    /**
     * A null entity resets the selection and shows "全部".
     */
    private void setSelectWareHouseAndSetName(WareHouseEntity wareHouseEntity) {
        if (wareHouseEntity != null) {
            mSelectWareHouseEntity = wareHouseEntity;
            mWareHouseNameText.setText("" + mSelectWareHouseEntity.name);
        } else {
            mSelectWareHouseEntity = null;
            mWareHouseNameText.setText("全部");
        }
    }

    /**
     * 展示仓库dialog
     */
    private void showWareHouseDialog() {
        WarehouseUtils.showWareHouseDialog(wareHouseId(),
                mWareHouseEntities,
                this,
                new WarehouseUtils.ISelectWareHouseListener() {
                    @Override
                    public void selectWarehouse(WareHouseEntity wareHouseEntity) {
                        // An entity with an empty name is ignored, so the previous selection
                        // stays.
                        if (!TextUtils.isEmpty(wareHouseEntity.name)) {
                            mSelectWareHouseEntity = wareHouseEntity;
                            mWareHouseNameText.setText(mSelectWareHouseEntity.name);
                        }
                    }
                });
    }

    /**
     * @return 仓库 id
     */
    private String wareHouseId() {
        // The live selection wins over the model: a selected entity with id "A" returns "A" even
        // when wms_co_id is "B"; with neither set, the result is "".
        if (mSelectWareHouseEntity != null && !StringUtil.isEmpty(mSelectWareHouseEntity.id)) {
            return mSelectWareHouseEntity.id;
        } else {
            if (requestParamsModel != null && !StringUtil.isEmpty(requestParamsModel.wms_co_id)) {
                return requestParamsModel.wms_co_id;
            }
        }
        return "";
    }

    private void bindData() {
        if (requestParamsModel != null) {
            // The creator and supplier ids go into the views' tags next to their display names,
            // and commit reads them back from there.
            edOId.setText(requestParamsModel.io_id);
            tv_CName.setText(requestParamsModel.creator_name);
            tv_CName.setTag(requestParamsModel.creator);
            tvDateBegin.setText(requestParamsModel.begin_io_date);
            tvDateEnd.setText(requestParamsModel.end_io_date);
            tvDrp.setText(requestParamsModel.receiver_name_en);
            tvDrp.setTag(requestParamsModel.seller_id);
            // Status is the comma-joined string built at commit, so "Confirmed,Cancelled" checks
            // two boxes. Since "WaitConfirm" does not contain "Confirmed", the two checks stay
            // distinct.
            if (!StringUtil.isEmpty(requestParamsModel.status)) {
                if (requestParamsModel.status.contains("Confirmed")) {
                    confirmedBtn.setChecked(true);
                }
                if (requestParamsModel.status.contains("WaitConfirm")) {
                    waitConfirmBtn.setChecked(true);
                }
                if (requestParamsModel.status.contains("Cancelled")) {
                    cancelBtn.setChecked(true);
                }
            }
            if (!StringUtil.isEmpty(requestParamsModel.sku_id)) {
                iidText.setText(requestParamsModel.sku_id);
            }
            // Applied after sku_id, so when both are set the product id is what is shown.
            if (!StringUtil.isEmpty(requestParamsModel.i_id)) {
                iidText.setText(requestParamsModel.i_id);
            }
            refreshWarehouse();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            //起始日期选择
            case R.id.tv_date_begin:
                clickTextView = tvDateBegin;
                showTimeSelector();
                break;
            //结束日期
            case R.id.tv_date_end:
                clickTextView = tvDateEnd;
                showTimeSelector();
                break;
            //供应商选择
            case R.id.layout_drp:
                Intent intent = new Intent(this, ChooseSupplierActivity.class);
                startActivityForResult(intent, 10);
                break;
            //选择制单人
            case R.id.layout_name:
                Intent userIntent = new Intent(this, UserListActivity.class);
                userIntent.putExtra("singleChooseUser", true);
                startActivityForResult(userIntent, 11);
                break;
            //重置
            case R.id.btn_reset:
                // The id fields are cleared in the model at once; the other fields are reset only
                // in the views and reach the model on commit.
                requestParamsModel.i_id = "";
                requestParamsModel.sku_id = "";
                iidText.setText("");
                edOId.setText("");
                tv_CName.setText("");
                tv_CName.setTag("");
                // The dates are reset through DateUtil.getNextDay with day offsets -6 and 0.
                tvDateBegin.setText(DateUtil.getNextDay(DateUtil.YMD, -6));
                tvDateEnd.setText(DateUtil.getNextDay(DateUtil.YMD, 0));
                tvDrp.setText("");
                tvDrp.setTag("");
                // After a reset, only the confirmed box stays checked.
                confirmedBtn.setChecked(true);
                waitConfirmBtn.setChecked(false);
                cancelBtn.setChecked(false);

                mSelectWareHouseEntity = null;
                setSelectWareHouseAndSetName(mSelectWareHouseEntity);

                break;
            //确定
            case R.id.btn_commit:
                // When compareDate(end, begin) is false, a toast is shown and nothing is written
                // to the model.
                if (!DateUtil.compareDate(tvDateEnd.getText().toString(), tvDateBegin.getText().toString())) {
                    showToast("开始时间不能大于结束时间");
                    return;
                }
                requestParamsModel.io_id = edOId.getText().toString();
                // The tags hold either the model's ids from bindData, the ids from the pickers, or
                // "" after a reset.
                requestParamsModel.creator = (String) tv_CName.getTag();
                requestParamsModel.creator_name = (tv_CName.getText().toString());
                requestParamsModel.begin_io_date = (tvDateBegin.getText().toString());
                requestParamsModel.end_io_date = (tvDateEnd.getText().toString());
                //供应商
                requestParamsModel.receiver_name_en = (tvDrp.getText().toString());
                requestParamsModel.seller_id = ((String) tvDrp.getTag());

                if (mSelectWareHouseEntity != null) {
                    requestParamsModel.wms_co_id = mSelectWareHouseEntity.id;
                } else {
                    requestParamsModel.wms_co_id = "";
                }
                // Example: with confirmed and waiting checked, the string builds as
                // "Confirmed,WaitConfirm," and the trailing comma is cut off below. With only
                // cancelled checked, it is "Cancelled"; with none, it is "".
                String status = "";
                if (confirmedBtn.isChecked()) {
                    status += "Confirmed,";
                }
                if (waitConfirmBtn.isChecked()) {
                    status += "WaitConfirm,";
                }
                if (cancelBtn.isChecked()) {
                    status += "Cancelled";
                }
                if (status.endsWith(",")) {
                    status = status.substring(0, status.length() - 1);
                }
                requestParamsModel.status = (status);
                Intent intent2 = new Intent();
                intent2.putExtra("requestModel", requestParamsModel);
                // The caller reads the edited model from "requestModel".
                setResult(RESULT_OK, intent2);
                finish();
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // For code 20, null data clears both ids and the text. RESULT_OK carries a SKU under "sku"
        // and sets sku_id. Any other result with data carries a product under "productModel" and
        // sets i_id. The other id is left as it was.
        if (requestCode == 20) {
            if (data != null) {
                if (resultCode == RESULT_OK) {
                    SkuCheckModel skuCheckModel = (SkuCheckModel) data.getSerializableExtra("sku");
                    iidText.setText(skuCheckModel.sku_id);
                    requestParamsModel.sku_id = skuCheckModel.sku_id;
                } else {
                    ProductModel productModel = (ProductModel) data.getSerializableExtra("productModel");
                    iidText.setText(productModel.i_id);
                    requestParamsModel.i_id = productModel.i_id;
                }
            } else {
                requestParamsModel.i_id = "";
                requestParamsModel.sku_id = "";
                iidText.setText("");
            }
        } else if (requestCode == 10 && resultCode == RESULT_OK) {
            SupplierModel supplierModel = (SupplierModel) data.getSerializableExtra("supplierModel");
            tvDrp.setText(supplierModel.name);
            tvDrp.setTag(supplierModel.supplier_id);
        } else if (requestCode == 11 && resultCode == RESULT_OK) {
            if (data == null) {
                return;
            }
            UserModel model = (UserModel) data.getSerializableExtra("userModel");
            // A null name is shown as empty; the user id goes into the tag.
            tv_CName.setText(model.name != null ? model.name : "");
            tv_CName.setTag(model.u_id);
        }
    }

    private void showTimeSelector() {
        if (timeSelector == null) {
            // The handler reads clickTextView when it fires, not when it is created, so one
            // selector serves both fields.
            timeSelector = new TimeSelector(this, new TimeSelector.ResultHandler() {
                @Override
                public void handle(String time) {
                    clickTextView.setText(time);
                    // An out-of-order range only produces a warning here; the chosen date is kept,
                    // and commit is where it is blocked.
                    if (!DateUtil.compareDate(tvDateEnd.getText().toString(), tvDateBegin.getText().toString())) {
                        showToast("开始时间不能大于结束时间");
                    }
                }
            }, "");
            timeSelector.setTitle("请选择自定义时间");
        }
        // The picker opens at the date already shown in the clicked field.
        timeSelector.show(clickTextView.getText().toString());
    }
}
