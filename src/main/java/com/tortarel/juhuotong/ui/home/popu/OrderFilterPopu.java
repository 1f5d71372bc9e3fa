/*
 * Drives a filter popup for order search. setOrderSearchRequestModel stores the caller's model and
 * calls bindData, which builds the label checkboxes from BillingDataManager's label list, restores
 * the checked states, date range, warehouse and receiver fields, and enables or dims each checkbox
 * group according to the model's orderTabEnum. Commit writes the widget state back into that same
 * model through fillRequestModel before handing it to OnCommitListener, while reset swaps in a
 * fresh model that keeps a few search fields. Commit and reset both read orderSearchRequestModel,
 * so setOrderSearchRequestModel is expected to run first. The date fields mStartDate and mEndDate,
 * and the noCheck flag, are shared between the radio group and the date picker.
 */
package com.tortarel.juhuotong.ui.home.popu;

import android.app.Activity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.tortarel.JustErp.lib.logic.util.DateUtil;
import com.tortarel.JustErp.lib.logic.util.ViewUtil;
import com.tortarel.JustErp.lib.style.view.FlowLayout.FlowLayout;
import com.tortarel.JustErp.lib.style.wheelpicker.DatePickerWindow;
import com.tortarel.JustErp.lib.utils.StringUtil;
import com.tortarel.juhuotong.R;
import com.tortarel.juhuotong.SmallApp;
import com.tortarel.juhuotong.address.Lists;
import com.tortarel.juhuotong.model.OrderSearchRequestModel;
import com.tortarel.juhuotong.model.OrderTabEnum;
import com.tortarel.juhuotong.ui.BillingDataManager;
import com.tortarel.juhuotong.ui.home.model.OrderPropertieModel;
import com.tortarel.juhuotong.warehouse.WarehouseUtils;
import com.tortarel.juhuotong.warehouse.model.WareHouseEntity;
import com.tortarel.juhuotong.warehouse.widget.WareHouseSelector;

import java.util.ArrayList;
import java.util.List;

public class OrderFilterPopu extends BasePopu {
    private RadioGroup mDateRadioGroup;//时间赛选框架
    private EditText mIIdEdit;//订单款式编码
    private View mPickDateBtn;//自行选择日期
    private TextView mDateText;//显示时间日期
    private EditText mOrderIdEdit;//搜索订单
    private Button resetBtn;//重置按钮
    private Button commitBtn;//提交按钮
    private FlowLayout labelLayout;//标签区
    private FlowLayout orderStatuLayout;//订单状态区
    private FlowLayout payStatuLayout;//付款状态
    /**
     * Checkbox groups whose tags are collected into the request lists. Slots that are never filled
     * stay null, and every helper skips null entries; payStatuBoxes has four slots but only three
     * are assigned.
     */
    private CheckBox[] orderStatuBoxes = null;
    private CheckBox[] payStatuBoxes = null;
    private CheckBox[] labelBoxes = null;
    private CheckBox[] customBoxes = null;

    private EditText mMobileEdit;
    private EditText mReceiverEdit;


    /**
     * The selected date range in DateUtil.YMD form. It is set by the radio group, the date picker
     * or bindData, and is copied into the model on commit.
     */
    private String mStartDate;
    private String mEndDate;
    OnCommitListener onCommitListener;
    private OrderSearchRequestModel orderSearchRequestModel;
    /**
     * Set by the date picker callback so that the check() call inside setDateCheck does not let
     * the radio listener overwrite the picked dates; setDateCheck clears it again.
     */
    boolean noCheck = false;

    private View mWareHouseGroup;
    private TextView mWareHouseNameText;
    private WareHouseSelector mWareHouseSelector;
    private List<WareHouseEntity> mWareHouseEntities;
    /**
     * When set, this overrides the model's wms_co_id both on commit and when choosing the
     * preselected dialog entry.
     */
    private WareHouseEntity mSelectWareHouseEntity;
    private View mOtherArrow;//更多标签展开
    private View mOtherLabel;//更多标签点击区域

    public OrderFilterPopu(Activity activity) {
        super(activity);
    }

    @Override
    protected void initView() {
        mIIdEdit = (EditText) findViewById(R.id.ed_i_id);
        mPickDateBtn = findViewById(R.id.layout_date_pick);
        mPickDateBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDatePickerWindow();
            }
        });
        mDateText = (TextView) findViewById(R.id.tv_date);
        mOrderIdEdit = (EditText) findViewById(R.id.ed_order_id);
        resetBtn = (Button) findViewById(R.id.btn_reset);

        // Reset already commits a default model to the listener, so the popup only needs to close
        // afterwards.
        resetBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                doReset();
                mEasyPopup.dismiss();
            }
        });
        commitBtn = (Button) findViewById(R.id.btn_commit);
        commitBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                doCommit();
                mEasyPopup.dismiss();
            }
        });
        labelLayout = (FlowLayout) findViewById(R.id.layout_label);
        orderStatuLayout = (FlowLayout) findViewById(R.id.layout_order_statu);
        payStatuLayout = (FlowLayout) findViewById(R.id.layout_pay_statu);

        mDateRadioGroup = (RadioGroup) findViewById(R.id.group);
        // Preset ranges are counted back from today and include both ends: this week is today-6 to
        // today, 7 days, and this month is today-29 to today, 30 days.
        mDateRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                if (noCheck) {
                    return;
                }
                noCheck = false;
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
                // RadioGroup.clearCheck reports checkedId -1, which matches no case, so the
                // current range is only shown again here.
                mDateText.setText(mStartDate + " ~ " + mEndDate);
            }
        });


        mWareHouseGroup = findViewById(R.id.warehouse_group);
        mWareHouseNameText = (TextView) findViewById(R.id.warehouse_tv);
        mWareHouseGroup.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showWareHouseDialog();
            }
        });

        mReceiverEdit = (EditText) findViewById(R.id.receiver_name);
        mMobileEdit = (EditText) findViewById(R.id.receiver_mobile);

        mOtherLabel = findViewById(R.id.other_label);
        mOtherArrow = findViewById(R.id.iv_other_arrow);
    }

    @Override
    protected int getAniId() {
        return 0;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.popu_order_filter;
    }

    /**
     * Without a listener the model is left untouched; the widget state is read only when someone
     * will receive it.
     */
    private void doCommit() {
        if (onCommitListener != null) {
            fillRequestModel();
            onCommitListener.onCommit(orderSearchRequestModel);
        }
    }

    /**
     * Writes into the same object passed to setOrderSearchRequestModel, or into the one doReset
     * made, so the caller's reference sees these values. Empty receiver fields become "" rather
     * than null.
     */
    private void fillRequestModel() {
        orderSearchRequestModel.begin_date = mStartDate;
        orderSearchRequestModel.end_date = mEndDate;
        orderSearchRequestModel.order_id = mOrderIdEdit.getText().toString();
        orderSearchRequestModel.statuss = getLabelsArray(orderStatuBoxes);
        orderSearchRequestModel.pay_labels = getLabelsArray(payStatuBoxes);
        orderSearchRequestModel.other_labels = getLabelsArray(labelBoxes);
        orderSearchRequestModel.labels = getLabelsArray(customBoxes);

        // No selected warehouse clears wms_co_id, even if the model carried one that
        // refreshWarehouse did not find in the current list.
        if (mSelectWareHouseEntity != null) {
            orderSearchRequestModel.wms_co_id = mSelectWareHouseEntity.id;
        } else {
            orderSearchRequestModel.wms_co_id = "";
        }
        orderSearchRequestModel.i_id = mIIdEdit.getText().toString();
        if (mReceiverEdit != null && mReceiverEdit.getText() != null && StringUtil.isNotEmpty(mReceiverEdit.getText().toString())) {
            orderSearchRequestModel.receiver_name = mReceiverEdit.getText().toString();
        } else {
            orderSearchRequestModel.receiver_name = "";
        }

        if (mMobileEdit != null && mMobileEdit.getText() != null && StringUtil.isNotEmpty(mMobileEdit.getText().toString())) {
            orderSearchRequestModel.receiver_mobile = mMobileEdit.getText().toString();
        } else {
            orderSearchRequestModel.receiver_mobile = "";
        }
    }

    private boolean validateMobile(String mobileNum) {
        if (StringUtil.isPhoneNum(mobileNum)) {
            return true;
        } else {
            return false;
        }
    }

    private void doReset() {
        // Only order_id, drp_co_id, drp_co_name, searhIndex and orderTabEnum survive a reset.
        // Every other filter returns to the model's defaults. Apart from the warehouse selection,
        // the widgets are not refreshed here; the new model reaches the UI only through the listener.
        String order_id = orderSearchRequestModel.order_id;
        String drp_co_id = orderSearchRequestModel.drp_co_id;
        String drp_co_name = orderSearchRequestModel.drp_co_name;
        int searhIndex = orderSearchRequestModel.searhIndex;
        // The new model keeps only the current tab; every other field takes the constructor's
        // defaults.
        orderSearchRequestModel = new OrderSearchRequestModel(orderSearchRequestModel.orderTabEnum);
        mSelectWareHouseEntity = null;
        mWareHouseNameText.setText("");
        // The kept search fields are copied back only when a listener exists; without one the
        // popup holds a fully default model.
        if (onCommitListener != null) {
            //保留搜索相关字段，不随重置清空
            orderSearchRequestModel.order_id = order_id;
            orderSearchRequestModel.drp_co_id = drp_co_id;
            orderSearchRequestModel.drp_co_name = drp_co_name;
            orderSearchRequestModel.searhIndex = searhIndex;
            onCommitListener.onCommit(orderSearchRequestModel);
        }
    }

    /**
     * The reference is stored, not copied, and bindData rebuilds all checkbox arrays and dynamic
     * labels on each call.
     */
    public void setOrderSearchRequestModel(OrderSearchRequestModel orderSearchRequestModel) {
        this.orderSearchRequestModel = orderSearchRequestModel;
        bindData();
    }

    /**
     * Appends to the shared BillingDataManager list only when that list already has entries and
     * none has equal labels text; a null or empty list is left as it is.
     */
    private void addLabelIfMissing(OrderPropertieModel customsModel) {
        List<OrderPropertieModel> labels = BillingDataManager.getInstance().getOrderPropertieModels();
        boolean isMissing = true;
        if (Lists.notEmpty(labels)) {
            for (OrderPropertieModel temp : labels) {
                if (null != temp) {
                    if (TextUtils.equals(temp.labels, customsModel.labels)) {
                        isMissing = false;
                        break;
                    }
                }
            }
            if (isMissing) {
                labels.add(customsModel);
            }
        }
    }

    private void bindData() {
        List<OrderPropertieModel> labels = BillingDataManager.getInstance().getOrderPropertieModels();
        int labelSize = 0;
        if (Lists.notEmpty(labels)) {
            labelSize = labels.size();
        }
        if (orderSearchRequestModel != null) {
            // customBoxes is sized to the full label count, although its first 14 children go to
            // labelBoxes.
            orderStatuBoxes = new CheckBox[6];
            payStatuBoxes = new CheckBox[4];
            labelBoxes = new CheckBox[14];
            customBoxes = new CheckBox[labelSize];

            mOrderIdEdit.setText(orderSearchRequestModel.order_id);

            orderStatuBoxes[0] = (CheckBox) findViewById(R.id.box_unsent);
            orderStatuBoxes[1] = (CheckBox) findViewById(R.id.box_sent);//已发货
            orderStatuBoxes[2] = (CheckBox) findViewById(R.id.box_cancel);
            orderStatuBoxes[3] = (CheckBox) findViewById(R.id.btn_part_sent);
            orderStatuBoxes[4] = (CheckBox) findViewById(R.id.box_split);//已拆分
            orderStatuBoxes[5] = (CheckBox) findViewById(R.id.box_merged);//已合并

            payStatuBoxes[0] = (CheckBox) findViewById(R.id.box_paid_over);//已付全款
            payStatuBoxes[1] = (CheckBox) findViewById(R.id.box_less_money);//金额不足
            payStatuBoxes[2] = (CheckBox) findViewById(R.id.box_wait_return);//待退款
            // Clears labelLayout and inflates one checkbox per label, so the arrays below point at
            // fresh views every time.
            addCustomLabel(labels, labelLayout);

            // The expand arrow and its toggle exist only with more than 10 labels; the toggle also
            // saves the expanded state into the model.
            if (labelLayout.getChildCount() > 10) {
                mOtherLabel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        mOtherArrow.setSelected(!mOtherArrow.isSelected());
                        labelLayout.setVisibility(mOtherArrow.isSelected() ? View.VISIBLE : View.GONE);
                        orderSearchRequestModel.isExpandOtherLabel = mOtherArrow.isSelected();
                    }
                });
                mOtherArrow.setVisibility(View.VISIBLE);
            } else {
                mOtherArrow.setVisibility(View.GONE);
            }

            // The visibility comes from the model flag, so an expanded label area stays expanded
            // across binds.
            mOtherArrow.setSelected(orderSearchRequestModel.isExpandOtherLabel);
            labelLayout.setVisibility(mOtherArrow.isSelected() ? View.VISIBLE : View.GONE);

            // The first 14 children fill labelBoxes and the rest fill customBoxes from index 0.
            // With 20 labels, customBoxes[0..5] take children 14-19 and [6..19] stay null; with 5
            // labels, labelBoxes[5..13] and all of customBoxes stay null.
            int i = 0;
            for (; i < labelBoxes.length; i++) {
                if (i < labelLayout.getChildCount()) {
                    labelBoxes[i] = (CheckBox) labelLayout.getChildAt(i);
                }
            }
            int m = 0;
            for (; m < customBoxes.length; m++) {
                int n = m + labelBoxes.length;
                if (n < labelLayout.getChildCount()) {
                    customBoxes[m] = (CheckBox) labelLayout.getChildAt(n);
                }
            }
            mIIdEdit.setText(orderSearchRequestModel.i_id);
            mStartDate = orderSearchRequestModel.begin_date;
            mEndDate = orderSearchRequestModel.end_date;
            // An empty begin date leaves the date text and radio selection as they were.
            if (!StringUtil.isEmpty(mStartDate)) {
                mDateText.setText(mStartDate + " ~ " + mEndDate);
                setDateCheck();
            }

            initCheckStatu(orderStatuBoxes, orderSearchRequestModel.statuss);
            initCheckStatu(payStatuBoxes, orderSearchRequestModel.pay_labels);
            initCheckStatu(labelBoxes, orderSearchRequestModel.other_labels);
            initCheckStatu(customBoxes, orderSearchRequestModel.labels);

            // The tab decides which groups the user may change; a disabled group keeps its
            // restored checks but is dimmed. Three tabs also hide the receiver section.
            switch (orderSearchRequestModel.orderTabEnum) {
                case ALL:
                    setBoxesClickAble(orderStatuBoxes, true);
                    setBoxesClickAble(payStatuBoxes, true);
                    setBoxesClickAble(labelBoxes, true);
                    setBoxesClickAble(customBoxes, true);
                    break;
                case PUSH:
                    setBoxesClickAble(orderStatuBoxes, true);
                    setBoxesClickAble(payStatuBoxes, true);
                    setBoxesClickAble(labelBoxes, false);
                    setBoxesClickAble(customBoxes, false);
                    break;
                case UNSENT://待发货
                case SENT:
                    setBoxesClickAble(orderStatuBoxes, false);
                    setBoxesClickAble(payStatuBoxes, true);
                    setBoxesClickAble(labelBoxes, true);
                    setBoxesClickAble(customBoxes, true);
                    break;
                case NOPAY://待付款
                    setBoxesClickAble(orderStatuBoxes, true);
                    setBoxesClickAble(payStatuBoxes, false);
                    setBoxesClickAble(labelBoxes, true);
                    setBoxesClickAble(customBoxes, true);
                    break;
                case SUPER_SENT:
                case EXCLUDE_SENT:
                case DELIVERYING:
                    setBoxesClickAble(orderStatuBoxes, false);
                    setBoxesClickAble(payStatuBoxes, false);
                    setBoxesClickAble(labelBoxes, false);
                    setBoxesClickAble(customBoxes, false);
                    findViewById(R.id.layout_receiver).setVisibility(View.GONE);
                    break;
            }
            refreshWarehouse();
            refreshRecevier();
        }
    }

    private void addCustomLabel(List<OrderPropertieModel> labels, FlowLayout labelLayout) {
        labelLayout.removeAllViews();
        if (Lists.notEmpty(labels)) {
            for (OrderPropertieModel o : labels) {
                addCheckBox(o.labels, o.labels);
            }
        }
    }

    private void addCheckBox(String key, String labelKey) {
        // Inflated with no parent, so explicit MarginLayoutParams give each box a 28dp height and
        // 5dp margins on all sides.
        CheckBox box = (CheckBox) LayoutInflater.from(SmallApp.getAppContext()).inflate(R.layout.checkbtn_label_layout, null);
        box.setText(key);
        box.setTag(labelKey);
        ViewGroup.MarginLayoutParams param = new ViewGroup.MarginLayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewUtil.dp2px(activity, 28));
        param.setMargins(ViewUtil.dp2px(activity, 5), ViewUtil.dp2px(activity, 5)
                , ViewUtil.dp2px(activity, 5), ViewUtil.dp2px(activity, 5));
        labelLayout.addView(box, param);
    }

    /**
     * 设置收货人信息
     */
    private void refreshRecevier() {
        if (orderSearchRequestModel != null) {
            if (StringUtil.isNotEmpty(orderSearchRequestModel.receiver_mobile)) {
                mMobileEdit.setText(orderSearchRequestModel.receiver_mobile);
            } else {
                mMobileEdit.setText("");
            }
            if (StringUtil.isNotEmpty(orderSearchRequestModel.receiver_name)) {
                mReceiverEdit.setText(orderSearchRequestModel.receiver_name);
            } else {
                mReceiverEdit.setText("");
            }
        }
    }

    DatePickerWindow datePickerWindow;

    /**
     * The window is built once with the range current at that moment; later openings call initDate
     * after show to sync it with the current range.
     */
    private void showDatePickerWindow() {
        if (datePickerWindow == null) {
            datePickerWindow = new DatePickerWindow(activity, mStartDate, mEndDate,
                    new DatePickerWindow.OnDateSelectedListener() {
                        @Override
                        public void onDateSelected(String startDate, String endDate) {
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
     * Uses the same day offsets as the radio listener. For example, start today-6 and end today
     * selects this week, while any pair matching no preset clears the group. mStartDate must be
     * non-null here.
     */
    private void setDateCheck() {
        if (mStartDate.equals(DateUtil.getNextDay(DateUtil.YMD, 0)) &&
                mEndDate.equals(DateUtil.getNextDay(DateUtil.YMD, 0))) {
            mDateRadioGroup.check(R.id.btn_today);
        } else if (mStartDate.equals(DateUtil.getNextDay(DateUtil.YMD, -1)) &&
                mEndDate.equals(DateUtil.getNextDay(DateUtil.YMD, -1))) {
            mDateRadioGroup.check(R.id.btn_yesterday);
        } else if (mStartDate.equals(DateUtil.getNextDay(DateUtil.YMD, -6)) &&
                mEndDate.equals(DateUtil.getNextDay(DateUtil.YMD, 0))) {
            mDateRadioGroup.check(R.id.btn_curweek);
        } else if (mStartDate.equals(DateUtil.getNextDay(DateUtil.YMD, -29)) &&
                mEndDate.equals(DateUtil.getNextDay(DateUtil.YMD, 0))) {
            mDateRadioGroup.check(R.id.btn_month);
        } else {
            mDateRadioGroup.clearCheck();
        }
        noCheck = false;
    }

    public void setOnCommitListener(OnCommitListener onCommitListener) {
        this.onCommitListener = onCommitListener;
    }

    /**
     * Dims the parent of the first box only, and nothing when that slot is null. labelBoxes and
     * customBoxes share labelLayout, so customBoxes, set later, decides its alpha whenever its
     * first slot is filled.
     */
    private void setBoxesClickAble(CheckBox[] boxs, boolean isClickable) {
        if (boxs == null || boxs.length == 0) {
            return;
        }

        for (int i = 0; i < boxs.length; i++) {
            if (boxs[i] != null) {
                boxs[i].setClickable(isClickable);
            }
        }
        if (boxs[0] != null) {
            View view = (View) boxs[0].getParent();
            view.setAlpha(isClickable ? 1 : 0.4f);
        }

    }

    /**
     * Each box is unchecked first and then checked if its tag equals any entry in lables, which
     * must not be null. On the SUPER_SENT tab a box with the text 优先发货 is always checked.
     */
    private void initCheckStatu(CheckBox[] boxs, ArrayList<String> lables) {
        if (boxs == null) {
            return;
        }
        for (int i = 0; i < boxs.length; i++) {
            if (boxs[i] != null) {
                boxs[i].setChecked(false);//将控件初始化为false
                String tag = (String) boxs[i].getTag();//获取控件的值
                for (int j = 0; j < lables.size(); j++) {
                    if (tag != null && tag.equals(lables.get(j))) {//如果控件的值和传入的值匹配上了，将其选中
                        boxs[i].setChecked(true);
                    }
                }
                if (boxs[i].getText().toString().equals("优先发货") && orderSearchRequestModel.orderTabEnum == OrderTabEnum.SUPER_SENT)
                    boxs[i].setChecked(true);
            }
        }
    }

    /**
     * Tags are collected in array order; null or empty tags are dropped, and two boxes with the
     * same tag add it twice. A null array yields an empty list.
     */
    private ArrayList<String> getLabelsArray(CheckBox[] boxs) {
        if (boxs == null) {
            return new ArrayList<>();
        }
        ArrayList<String> lables = new ArrayList<>();
        for (int i = 0; i < boxs.length; i++) {
            if (boxs[i] != null && boxs[i].isChecked()) {//如果控件不为空，且被选中，取其tag值
                String tag = (String) boxs[i].getTag();
                if (!StringUtil.isEmpty(tag)) {//如果值不为空，把它放入列表
                    lables.add(tag);
                }
            }
        }
        return lables;
    }

    public interface OnCommitListener {
        void onCommit(OrderSearchRequestModel searchRequestModel);
    }

    /**
     * The dialog preselects wareHouseId(). A pick with an empty name is ignored and keeps the
     * previous selection.
     */
    private void showWareHouseDialog() {
        WarehouseUtils.showWareHouseDialog(wareHouseId(), mWareHouseEntities, activity, new WarehouseUtils.ISelectWareHouseListener() {

            @Override
            public void selectWarehouse(WareHouseEntity entity) {
                if (!TextUtils.isEmpty(entity.name)) {
                    mSelectWareHouseEntity = entity;
                    mWareHouseNameText.setText(mSelectWareHouseEntity.name);
                }

            }
        });

    }

    /**
     * An explicit selection wins over the model's wms_co_id; an empty string means neither exists.
     */
    private String wareHouseId() {
        String warehouse = "";
        if (mSelectWareHouseEntity != null && !StringUtil.isEmpty(mSelectWareHouseEntity.id)) {
            warehouse = mSelectWareHouseEntity.id;
        } else {
            if (orderSearchRequestModel != null && !StringUtil.isEmpty(orderSearchRequestModel.wms_co_id)) {
                warehouse = orderSearchRequestModel.wms_co_id;
            }
        }
        return warehouse;
    }

    /**
     * 根据仓库列表和订单页签，设置仓库显示
     */
    private void refreshWarehouse() {

        // For a hidden group or the three excluded tabs, this returns before matching, so an
        // earlier mSelectWareHouseEntity is not cleared and still reaches fillRequestModel.
        mWareHouseEntities = WarehouseUtils.getCurrentWarehouselist();
        if (!WarehouseUtils.isShowWareHouse(mWareHouseEntities)
                || orderSearchRequestModel.orderTabEnum == OrderTabEnum.SUPER_SENT
                || orderSearchRequestModel.orderTabEnum == OrderTabEnum.EXCLUDE_SENT
                || orderSearchRequestModel.orderTabEnum == OrderTabEnum.DELIVERYING) {
            mWareHouseGroup.setVisibility(View.GONE);
            return;
        }
        mWareHouseGroup.setVisibility(View.VISIBLE);
        String wareHouseId = wareHouseId();
        if (TextUtils.isEmpty(wareHouseId)) {
            return;
        }
        // The first entry whose id equals the wanted id becomes the selection; if none matches,
        // the earlier selection and name text remain.
        for (WareHouseEntity entity : mWareHouseEntities) {
            if (entity == null) {
                continue;
            }
            if (TextUtils.equals(wareHouseId, entity.id)) {
                setSelectWareHouseAndSetName(entity);
                break;
            }
        }
    }

    private void setSelectWareHouseAndSetName(WareHouseEntity entity) {
        if (entity != null) {
            mSelectWareHouseEntity = entity;
            // Concatenating with "" shows "null" rather than throwing when the name is null.
            mWareHouseNameText.setText("" + mSelectWareHouseEntity.name);
        }
    }
}
