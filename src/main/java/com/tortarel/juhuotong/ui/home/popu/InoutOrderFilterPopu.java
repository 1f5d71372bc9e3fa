/*
 * A filter popup for in/out orders that edits an OrderSearchRequestModel and hands it to an
 * OnCommitListener. setOrderSearchRequestModel stores the model and bindData copies its fields
 * into the views. The user then edits text fields, picks a date range, a distributor, goods and a
 * warehouse. Commit copies the view values back into that same model instance and passes it on.
 * Reset builds a fresh model for the current tab and passes that on instead. bindData and
 * fillRequestModel use views found in initView and the stored model, so initView and
 * setOrderSearchRequestModel must both run before the popup is shown or committed.
 */
package com.tortarel.juhuotong.ui.home.popu;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.tortarel.JustErp.lib.logic.util.DateUtil;
import com.tortarel.JustErp.lib.logic.util.ViewUtil;
import com.tortarel.JustErp.lib.style.ClearTextView;
import com.tortarel.JustErp.lib.style.view.FlowLayout.FlowLayout;
import com.tortarel.JustErp.lib.style.wheelpicker.DatePickerWindow;
import com.tortarel.JustErp.lib.utils.StringUtil;
import com.tortarel.juhuotong.R;
import com.tortarel.juhuotong.SmallApp;
import com.tortarel.juhuotong.address.Lists;
import com.tortarel.juhuotong.constants.ReuqestConstant;
import com.tortarel.juhuotong.model.DrpModel;
import com.tortarel.juhuotong.model.OrderSearchRequestModel;
import com.tortarel.juhuotong.model.OrderTabEnum;
import com.tortarel.juhuotong.ui.BillingDataManager;
import com.tortarel.juhuotong.ui.goods.activity.ChooseGoodsOrSkuActivity;
import com.tortarel.juhuotong.ui.home.activity.ChooseDrpActivity;
import com.tortarel.juhuotong.ui.home.model.InoutOrderTabEnum;
import com.tortarel.juhuotong.ui.home.model.OrderPropertieModel;
import com.tortarel.juhuotong.warehouse.WarehouseUtils;
import com.tortarel.juhuotong.warehouse.model.WareHouseEntity;
import com.tortarel.juhuotong.warehouse.widget.WareHouseSelector;

import java.util.ArrayList;
import java.util.List;

/**
 * Besides the filter fields it holds label checkbox helpers (addCustomLabel, initCheckStatu,
 * getLabelsArray, setBoxesClickAble) that work on a CheckBox array supplied by the caller.
 */
public class InoutOrderFilterPopu extends BasePopu {

    /**
     * Shown only while a distributor is selected; tapping it clears drpModel.
     */
    private ImageView mClearDrpImg;
    /**
     * Shown only while a warehouse is selected or the bound model carries a wms_co_id.
     */
    private ImageView mClearWmsImg;
    private View mDrpLayout;
    private TextView mDrpText;
    private EditText mOrderIdEdit;
    private ClearTextView mGoodsText;
    private TextView mDateText;
    private EditText mIIdEdit;
    private RadioGroup mDateRadioGroup;
    /**
     * The selected distributor. When it is null, fillRequestModel sends an empty drp_co_id and
     * drp_co_name.
     */
    DrpModel drpModel;
    private Button resetBtn;
    private Button commitBtn;
    /**
     * Commit mutates this instance in place, while doReset replaces it with a new object.
     */
    private OrderSearchRequestModel orderSearchRequestModel;
    private View mPickDateBtn;
    DatePickerWindow datePickerWindow;
    /**
     * Both are written by the quick-range radio buttons, the date picker and bindData, and both
     * are read by fillRequestModel and setDateCheck.
     */
    private String mStartDate, mEndDate;
    OnCommitListener onCommitListener;
    private View mPickGoodsBtn;
    /**
     * These hold the goods picked by the user. fillRequestModel sends skuId but takes i_id from
     * mIIdEdit.
     */
    public String iId = "";
    public String skuId = "";
    private EditText mReceiverEdit;
    private EditText mMobileEdit;
    private View mWareHouseGroup;
    private WareHouseSelector mWareHouseSelector;
    private TextView mWareHouseNameText;
    /**
     * Null means no warehouse filter, which fillRequestModel sends as an empty wms_co_id.
     */
    private WareHouseEntity mSelectWareHouseEntity;
    private List<WareHouseEntity> mWareHouseEntities;
    /**
     * Set while the picker writes a custom range, so that the radio listener does not overwrite
     * mStartDate and mEndDate when setDateCheck checks a button.
     */
    boolean noCheck = false;
    /**
     * Only read by doReset, which uses it to choose the single status it puts into the new model.
     */
    private InoutOrderTabEnum orderTabEnum;
    private EditText mLIdEdit;

    public InoutOrderFilterPopu(Activity activity) {
        super(activity);
    }

    /**
     * The model is stored even before the views exist. The label and the clear icon change only
     * once mDrpText has been found.
     */
    public void setDrpModel(DrpModel model) {
        this.drpModel = model;
        if (mDrpText != null) {
            mDrpText.setText(model.text);
            mClearDrpImg.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Unlike setDrpModel, nothing is stored at all until the goods view exists. That includes iId
     * and skuId. The style code also goes into the style-code field, which the commit reads.
     */
    public void setGoodsText(String goodName, String iId, String skuId) {
        if (mGoodsText != null) {
            mGoodsText.setText(goodName);
            mIIdEdit.setText(iId);
            this.iId = iId;
            this.skuId = skuId;
        }
    }

    /**
     * Call this before a reset, or doReset adds no status.
     */
    public void setOrderTabEnum(InoutOrderTabEnum orderTabEnum) {
        this.orderTabEnum = orderTabEnum;
    }


    @Override
    protected int getLayoutId() {
        return R.layout.popu_inoutorder_filter;
    }

    @Override
    protected void initView() {
        mClearDrpImg = findViewById(R.id.iv_clear_drp);
        mClearWmsImg = findViewById(R.id.iv_clear_wms);
        mClearDrpImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mDrpText.setText("");
                drpModel = null;
                mClearDrpImg.setVisibility(View.GONE);
            }
        });
        // Clearing resets the name to the 全部 placeholder and hides the icon. The next commit then
        // sends an empty wms_co_id.
        mClearWmsImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mSelectWareHouseEntity = null;
                mWareHouseNameText.setText("全部");
                mClearWmsImg.setVisibility(View.GONE);
            }
        });
        mDrpText = findViewById(R.id.tv_drp);
        mPickDateBtn = findViewById(R.id.layout_date_pick);

        mPickDateBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDatePickerWindow();
            }
        });
        mPickGoodsBtn = findViewById(R.id.layout_goods_pick);
        mPickGoodsBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                chooseGoods();
            }
        });
        mDateText = findViewById(R.id.tv_date);
        mGoodsText = findViewById(R.id.tv_goods);
        // Clearing the goods text must also drop iId, skuId and the style-code field. Otherwise
        // fillRequestModel would still send the old goods.
        mGoodsText.setOnClearClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                iId = "";
                skuId = "";
                mIIdEdit.setText("");
            }
        });
        mOrderIdEdit = findViewById(R.id.ed_order_id);
        mIIdEdit = findViewById(R.id.ed_i_id);
        resetBtn = findViewById(R.id.btn_reset);
        // doReset sends the new model to the listener before the popup closes.
        resetBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                doReset();
                mEasyPopup.dismiss();
            }
        });
        commitBtn = findViewById(R.id.btn_commit);
        // doCommit fills the model from the views and notifies the listener before the popup
        // closes.
        commitBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                doCommit();
                mEasyPopup.dismiss();
            }
        });
        mDateRadioGroup = findViewById(R.id.group);
        // Each quick button sets both ends of the range from today's offset: today is 0..0,
        // yesterday is -1..-1, this week is -6..0 (seven days including today), and month is
        // -29..0 (thirty days).
        mDateRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // skip while the check comes from a date picked in the picker window
                if (noCheck) {
                    return;
                }
                noCheck = false;
                // An id that matches no case leaves the dates unchanged and just rewrites the
                // label. One example is the -1 that comes from clearCheck in setDateCheck.
                switch (checkedId) {
                    case R.id.btn_today:
                        mStartDate = DateUtil.getNextDay(DateUtil.YMD, 0);
                        mEndDate = DateUtil.getNextDay(DateUtil.YMD, 0);
                        break;
                    case R.id.btn_yesterday:
                        mStartDate = DateUtil.getNextDay(DateUtil.YMD, -1);
                        mEndDate = DateUtil.getNextDay(DateUtil.YMD, -1);
                        break;
                    case R.id.btn_curweek:
                        mStartDate = DateUtil.getNextDay(DateUtil.YMD, -6);
                        mEndDate = DateUtil.getNextDay(DateUtil.YMD, 0);
                        break;
                    case R.id.btn_month:
                        mStartDate = DateUtil.getNextDay(DateUtil.YMD, -29);
                        mEndDate = DateUtil.getNextDay(DateUtil.YMD, 0);
                        break;


                }
                mDateText.setText(mStartDate + " ~ " + mEndDate);

            }

        });
        mWareHouseGroup = findViewById(R.id.warehouse_group);

        mWareHouseNameText = findViewById(R.id.warehouse_tv);
        mWareHouseGroup.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showWareHouseDialog();
            }
        });

        mReceiverEdit = findViewById(R.id.receiver_name);
        mMobileEdit = findViewById(R.id.receiver_mobile);
        mLIdEdit = findViewById(R.id.ed_l_id);
        mDrpLayout = findViewById(R.id.layout_drp_pick);
        // Opens the distributor chooser with request code 99. The choice comes back through the
        // host activity's onActivityResult, not through this popup.
        mDrpLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(activity, ChooseDrpActivity.class);
                intent.putExtra("allStatus", true);
                activity.startActivityForResult(intent, 99);
                activity.overridePendingTransition(R.anim.anim_from_right, R.anim.anim_to_left);
            }
        });
    }

    private void chooseGoods() {
        // The result is delivered to the host activity under request code SELECT_GOODS.
        Intent intent = new Intent(activity, ChooseGoodsOrSkuActivity.class);
        activity.startActivityForResult(intent, ReuqestConstant.SELECT_GOODS);
    }

    /**
     * Without a listener nothing is filled and nothing is sent.
     */
    private void doCommit() {
        if (onCommitListener != null) {
            fillRequestModel();
            onCommitListener.onCommit(orderSearchRequestModel);
        }
    }


    /**
     * The style code is taken from what is typed in mIIdEdit, so a manual edit overrides the
     * picked goods. sku_id still comes from the field set by the picker or by bindData.
     */
    private void fillRequestModel() {
        orderSearchRequestModel.i_id = mIIdEdit.getText().toString();
        orderSearchRequestModel.sku_id = skuId;
        orderSearchRequestModel.goodsText = mGoodsText.getText().toString();
        orderSearchRequestModel.begin_date = mStartDate;
        orderSearchRequestModel.end_date = mEndDate;
        orderSearchRequestModel.order_id = mOrderIdEdit.getText().toString();

        if (mSelectWareHouseEntity != null) {
            orderSearchRequestModel.wms_co_id = mSelectWareHouseEntity.id;
        } else {
            orderSearchRequestModel.wms_co_id = "";
        }

        // Blank or missing text becomes an empty string rather than null. The mobile and waybill
        // fields below follow the same rule.
        if (mReceiverEdit != null && mReceiverEdit.getText() != null && StringUtil.isNotEmpty(mReceiverEdit.getText().toString()))
            orderSearchRequestModel.receiver_name = mReceiverEdit.getText().toString();
        else
            orderSearchRequestModel.receiver_name = "";
        if (mMobileEdit != null && mMobileEdit.getText() != null && StringUtil.isNotEmpty(mMobileEdit.getText().toString())) {
            orderSearchRequestModel.receiver_mobile = mMobileEdit.getText().toString();
        } else
            orderSearchRequestModel.receiver_mobile = "";
        // The list is cleared in both branches, so it holds at most one waybill id, which is the
        // typed one.
        if (mLIdEdit != null && mLIdEdit.getText() != null && StringUtil.isNotEmpty(mLIdEdit.getText().toString())) {
            orderSearchRequestModel.l_ids.clear();
            orderSearchRequestModel.l_ids.add(mLIdEdit.getText().toString());
        } else {
            orderSearchRequestModel.l_ids.clear();

        }

        if (drpModel != null) {
            orderSearchRequestModel.drp_co_id = drpModel.value;
            orderSearchRequestModel.drp_co_name = drpModel.text;
        } else {
            orderSearchRequestModel.drp_co_id = "";
            orderSearchRequestModel.drp_co_name = "";
        }

    }

    /**
     * Returns StringUtil.isPhoneNum's verdict on the number.
     */
    private boolean validateMobile(String phoneNum) {
        if (StringUtil.isPhoneNum(phoneNum)) {
            return true;
        }
        return false;
    }


    /**
     * Builds a new model for the same orderTabEnum, keeps the caller's searhIndex, and clears the
     * popup's own selection fields. For example, on the CONFIRMED tab the model ends up with types
     * [销售出仓] and statuss [Confirmed].
     */
    private void doReset() {
        drpModel = null;
        iId = "";
        skuId = "";
        mSelectWareHouseEntity = null;
        mWareHouseNameText.setText("全部");
        // The index is read before the next line replaces the model, because afterwards the old
        // value is gone.
        int searchIndex = orderSearchRequestModel.searhIndex;

        orderSearchRequestModel = new OrderSearchRequestModel(orderSearchRequestModel.orderTabEnum);
        orderSearchRequestModel.types.add("销售出仓");

        // Cleared so that only the tab status added below remains, whatever the constructor put
        // there. Tabs other than the three below leave statuss empty.
        orderSearchRequestModel.statuss.clear();

        if (orderTabEnum == InoutOrderTabEnum.WAIT_CONFIRMED) {
            orderSearchRequestModel.statuss.add("WaitConfirm");
        } else if (orderTabEnum == InoutOrderTabEnum.CONFIRMED) {
            orderSearchRequestModel.statuss.add("Confirmed");
        } else if (orderTabEnum == InoutOrderTabEnum.CANCELLED) {
            orderSearchRequestModel.statuss.add("Cancelled");
        }
        // Apart from the warehouse name, the views are not cleared here. The popup is dismissed right after, and bindData
        // repopulates the views from whatever model is set next.
        if (onCommitListener != null) {
            // The fields are blanked and searhIndex is restored only when a listener exists. The
            // reset model then goes straight to the listener, as a commit would.
            orderSearchRequestModel.drp_co_id = "";
            orderSearchRequestModel.drp_co_name = "";
            orderSearchRequestModel.order_id = "";
            orderSearchRequestModel.i_id = "";
            orderSearchRequestModel.sku_id = "";
            orderSearchRequestModel.goodsText = "";
            orderSearchRequestModel.searhIndex = searchIndex;
            orderSearchRequestModel.l_ids.clear();
            onCommitListener.onCommit(orderSearchRequestModel);
        }

    }

    /**
     * The popup keeps this reference, so a later commit writes into the caller's own object.
     */
    public void setOrderSearchRequestModel(OrderSearchRequestModel model) {
        this.orderSearchRequestModel = model;
        bindData();
    }

    /**
     * A null model changes nothing. An empty drp_co_id leaves drpModel as it was, while the label
     * is still overwritten with drp_co_name.
     */
    private void bindData() {

        List<OrderPropertieModel> list = BillingDataManager.getInstance().getOrderPropertieModels();

        if (Lists.notEmpty(list)) {
            list.size();
        }
        if (orderSearchRequestModel != null) {
            if (!StringUtil.isEmpty(orderSearchRequestModel.drp_co_id)) {
                this.drpModel = new DrpModel(orderSearchRequestModel.drp_co_id, orderSearchRequestModel.drp_co_name);
            }
            mDrpText.setText(orderSearchRequestModel.drp_co_name);
            mOrderIdEdit.setText(orderSearchRequestModel.order_id);
            mIIdEdit.setText(orderSearchRequestModel.i_id);
            mGoodsText.setText(orderSearchRequestModel.goodsText);
            // iId and skuId are taken from the model only when i_id is non-null, so both stay
            // paired with what the model holds.
            if (orderSearchRequestModel.i_id != null) {
                iId = orderSearchRequestModel.i_id;
                skuId = orderSearchRequestModel.sku_id;
            }
            mStartDate = orderSearchRequestModel.begin_date;
            mEndDate = orderSearchRequestModel.end_date;
            // The label and radio selection are only set for a non-empty start date. setDateCheck
            // calls equals on mStartDate and mEndDate, so both must be non-null there.
            if (!(StringUtil.isEmpty(mStartDate))) {
                mDateText.setText(mStartDate + " ~ " + mEndDate);
                setDateCheck();
            }
            mClearDrpImg.setVisibility(StringUtil.isEmpty(orderSearchRequestModel.drp_co_id) ? View.GONE : View.VISIBLE);

            mClearWmsImg.setVisibility(StringUtil.isEmpty(orderSearchRequestModel.wms_co_id) ? View.GONE : View.VISIBLE);

            // refreshWarehouse reads orderTabEnum and wms_co_id from the model, so it runs only
            // after the model is set.
            refreshWarehouse();

            refreshRecevier();
        }
    }

    /**
     * Each label becomes a CheckBox 28dp high with 5dp margins on all sides. Its tag holds the
     * label text that initCheckStatu and getLabelsArray match on.
     */
    private void addCustomLabel(List<OrderPropertieModel> list, FlowLayout flowLayout) {
        if (Lists.notEmpty(list)) {
            for (OrderPropertieModel model : list) {
                LayoutInflater inflater = LayoutInflater.from(SmallApp.getAppContext());
                CheckBox cb = (CheckBox) inflater.inflate(R.layout.checkbtn_label_layout, null);
                cb.setText(model.labels);
                cb.setTag(model.labels);
                ViewGroup.MarginLayoutParams params = new ViewGroup.MarginLayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewUtil.dp2px(activity, 28));
                params.setMargins(ViewUtil.dp2px(activity, 5), ViewUtil.dp2px(activity, 5), ViewUtil.dp2px(activity, 5), ViewUtil.dp2px(activity, 5));
                flowLayout.addView(cb, params);
            }
        }
    }

    /**
     * Each field is set to the model value or to empty text, so nothing from an earlier binding
     * remains. Only the first of l_ids is shown, matching the single id that fillRequestModel
     * writes.
     */
    private void refreshRecevier() {
        if (orderSearchRequestModel != null) {
            if (StringUtil.isNotEmpty(orderSearchRequestModel.receiver_mobile)) {
                mMobileEdit.setText(orderSearchRequestModel.receiver_mobile);
            } else {
                mMobileEdit.setText("");
            }
            if (!orderSearchRequestModel.l_ids.isEmpty()) {
                mLIdEdit.setText(orderSearchRequestModel.l_ids.get(0));
            } else {
                mLIdEdit.setText("");
            }
            if (StringUtil.isNotEmpty(orderSearchRequestModel.receiver_name)) {
                mReceiverEdit.setText(orderSearchRequestModel.receiver_name);
            } else {
                mReceiverEdit.setText("");
            }

        }
    }


    /**
     * The picker is created once and reused. initDate runs after show to seed it with the current
     * range, which may be null before any range is chosen.
     */
    private void showDatePickerWindow() {
        if (datePickerWindow == null) {
            datePickerWindow = new DatePickerWindow(activity, new DatePickerWindow.OnDateSelectedListener() {
                @Override
                public void onDateSelected(String startDate, String endDate) {
                    // This must be set before setDateCheck, or checking a preset button would
                    // rerun the radio listener while the picked range is being applied.
                    noCheck = true;
                    mDateText.setText(startDate + " ~ " + endDate);
                    mStartDate = startDate;
                    mEndDate = endDate;
                    setDateCheck();
                }
            });
        }
        datePickerWindow.show();
        datePickerWindow.initDate(mStartDate, mEndDate);
    }

    /**
     * This maps the current range onto a preset button. For example, a picked range from today-6
     * to today checks btn_curweek, and any other range clears the group.
     */
    private void setDateCheck() {
        if (mStartDate.equals(DateUtil.getNextDay(DateUtil.YMD, 0)) && mEndDate.equals(DateUtil.getNextDay(DateUtil.YMD, 0))) {
            mDateRadioGroup.check(R.id.btn_today);
        } else if (mStartDate.equals(DateUtil.getNextDay(DateUtil.YMD, -1)) && mEndDate.equals(DateUtil.getNextDay(DateUtil.YMD, -1))) {
            mDateRadioGroup.check(R.id.btn_yesterday);
        } else if (mStartDate.equals(DateUtil.getNextDay(DateUtil.YMD, -6)) && mEndDate.equals(DateUtil.getNextDay(DateUtil.YMD, 0))) {
            mDateRadioGroup.check(R.id.btn_curweek);
        } else if (mStartDate.equals(DateUtil.getNextDay(DateUtil.YMD, -29)) && mEndDate.equals(DateUtil.getNextDay(DateUtil.YMD, 0))) {
            mDateRadioGroup.check(R.id.btn_month);
        } else {
            mDateRadioGroup.clearCheck();
        }
        // Cleared here so that later taps on the radio buttons apply their ranges again.
        noCheck = false;
    }

    public void setOnCommitListener(OnCommitListener onCommitListener) {
        this.onCommitListener = onCommitListener;
    }

    /**
     * A null or empty array is ignored and null entries are skipped. The alpha is set on the first
     * box's parent: 1 when enabled, 0.4 when disabled, so the boxes are expected to share one
     * container.
     */
    private void setBoxesClickAble(CheckBox[] boxs, boolean canClick) {
        if (boxs == null || boxs.length == 0) {
            return;
        }
        for (int i = 0; i < boxs.length; i++) {
            if (boxs[i] == null) {
                continue;
            }
            boxs[i].setClickable(canClick);
        }
        if (boxs[0] != null) {
            ((View) boxs[0].getParent()).setAlpha(canClick ? 1 : 0.4f);
        }
    }


    /**
     * Returns 0 as the animation id to BasePopu.
     */
    @Override
    protected int getAniId() {
        return 0;
    }

    /**
     * Called with the model both on commit and on reset.
     */
    public interface OnCommitListener {
        void onCommit(OrderSearchRequestModel orderSearchRequestModel);
    }

    /**
     * Each box is first unchecked, then checked when its tag equals any entry in labels, so the
     * boxes end up matching the list exactly. A box reading 优先发货 is also checked whenever the
     * bound model's tab is SUPER_SENT.
     */
    private void initCheckStatu(CheckBox[] boxs, ArrayList<String> labels) {
        if (boxs == null) {
            return;
        }
        for (int i = 0; i < boxs.length; i++) {
            if (boxs[i] == null) {
                continue;
            }
            boxs[i].setChecked(false);
            String label = (String) boxs[i].getTag();
            for (int j = 0; j < labels.size(); j++) {
                if (label == null) {
                    break;
                }
                if (label.equals(labels.get(j))) {
                    boxs[i].setChecked(true);
                }
            }
            if (boxs[i].getText().toString().equals("优先发货") && orderSearchRequestModel.orderTabEnum == OrderTabEnum.SUPER_SENT) {
                boxs[i].setChecked(true);
            }
        }
    }

    /**
     * Collects the tags of checked boxes in array order and skips null boxes and empty tags. This
     * is the reverse of initCheckStatu, and a null array gives an empty list.
     */
    private ArrayList<String> getLabelsArray(CheckBox[] boxs) {
        if (boxs == null) {
            return new ArrayList<>();
        }
        ArrayList<String> result = new ArrayList<>();
        for (int i = 0; i < boxs.length; i++) {
            if (boxs[i] == null) {
                continue;
            }
            if (boxs[i].isChecked()) {
                String label = (String) boxs[i].getTag();
                if (!StringUtil.isEmpty(label)) {
                    result.add(label);
                }
            }
        }
        return result;
    }

    /**
     * The dialog opens with wareHouseId preselected. A picked warehouse with an empty name is
     * ignored and leaves the current selection and the clear icon unchanged.
     */
    private void showWareHouseDialog() {
        WarehouseUtils.showWareHouseDialog(wareHouseId(), mWareHouseEntities, activity, new WarehouseUtils.ISelectWareHouseListener() {
            @Override
            public void selectWarehouse(WareHouseEntity model) {
                if (!TextUtils.isEmpty(model.name)) {
                    mSelectWareHouseEntity = model;
                    mWareHouseNameText.setText(mSelectWareHouseEntity.name);
                    mClearWmsImg.setVisibility(View.VISIBLE);
                }
            }
        });

    }

    /**
     * The id comes from the user's current selection first, then from the bound model's wms_co_id,
     * and otherwise is "". The bound filter therefore stays preselected until the user picks
     * another warehouse.
     */
    private String wareHouseId() {
        String wms_co_id = "";
        if (mSelectWareHouseEntity != null && !StringUtil.isEmpty(mSelectWareHouseEntity.id)) {
            wms_co_id = mSelectWareHouseEntity.id;
        } else if (orderSearchRequestModel != null && !StringUtil.isEmpty(orderSearchRequestModel.wms_co_id)) {
            wms_co_id = orderSearchRequestModel.wms_co_id;
        }
        return wms_co_id;
    }


    /**
     * The warehouse row is hidden on the SUPER_SENT, EXCLUDE_SENT and DELIVERYING tabs, and
     * whenever WarehouseUtils.isShowWareHouse rejects the list. Otherwise the stored id is looked
     * up in the current list. When nothing matches, the selection and the label stay unchanged.
     */
    private void refreshWarehouse() {
        mWareHouseEntities = WarehouseUtils.getCurrentWarehouselist();
        if (WarehouseUtils.isShowWareHouse(mWareHouseEntities) && orderSearchRequestModel.orderTabEnum != OrderTabEnum.SUPER_SENT
                && orderSearchRequestModel.orderTabEnum != OrderTabEnum.EXCLUDE_SENT
                && orderSearchRequestModel.orderTabEnum != OrderTabEnum.DELIVERYING) {
            mWareHouseGroup.setVisibility(View.VISIBLE);
            String wms_co_id = wareHouseId();
            if (!TextUtils.isEmpty(wms_co_id)) {
                for (WareHouseEntity thisWareHouseEntity : mWareHouseEntities) {
                    if (thisWareHouseEntity != null && TextUtils.equals(wms_co_id, thisWareHouseEntity.id)) {
                        setSelectWareHouseAndSetName(thisWareHouseEntity);
                        break;
                    }
                }
            }

        } else {
            mWareHouseGroup.setVisibility(View.GONE);

        }
    }

    /**
     * A null model is ignored. Otherwise the entity becomes the current selection and its name is
     * shown.
     */
    private void setSelectWareHouseAndSetName(WareHouseEntity model) {
        if (model != null) {
            mSelectWareHouseEntity = model;
            mWareHouseNameText.setText("" + mSelectWareHouseEntity.name);
        }
    }

}
