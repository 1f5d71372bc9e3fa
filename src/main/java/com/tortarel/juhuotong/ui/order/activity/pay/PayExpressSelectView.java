/*
 * A compound view that shows and collects the delivery details for paying an order: the receiver
 * address, the express company, the freight and a tracking id. bindData fills every field from an
 * OrderEntity, and the setters refresh single fields after the user picks a new company or
 * freight. The getters hand the current choices back to the caller. Clicks on the three buttons
 * are all sent to one OnCommitListener, and a label string tells the actions apart. Once bindData
 * has seen an order with status "sent", the address and company actions are refused with a toast.
 */
package com.tortarel.juhuotong.ui.order.activity.pay;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.tortarel.JustErp.lib.utils.StringUtil;
import com.tortarel.JustErp.lib.utils.com.ToastUtil;
import com.tortarel.juhuotong.R;
import com.tortarel.juhuotong.address.model.AddressModel;
import com.tortarel.juhuotong.address.model.LogisticsCompanyModel;
import com.tortarel.juhuotong.model.OnCommitListener;
import com.tortarel.juhuotong.ui.order.model.bean.OrderEntity;

public class PayExpressSelectView extends FrameLayout implements View.OnClickListener {
    private View mChooseAddressBtn, mChooseShipmentBtn, mEditFreightBtn;
    private TextView mAddressText, mExpressCompanyText, mFreightText, mLidText;
    public OnCommitListener onChooseAddressListener;

    /**
     * Set by bindData only while it is still null, and replaced by setExpressCompanyText, so a
     * company the user picked survives a later rebind.
     */
    private LogisticsCompanyModel mSelectedExpressCompanyModel;
    /**
     * Stays null until bindAddressData runs with updateSelected true. bindData passes true only
     * while this is null, so the first order address bound becomes the selection and later binds
     * only redraw the text.
     */
    private AddressModel mSelectedAddress = null;

    public PayExpressSelectView(Context context) {
        this(context, null);
    }

    public PayExpressSelectView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PayExpressSelectView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // The layout must be inflated before initView, because the findViewById lookups there only
        // find children already attached to this view.
        LayoutInflater.from(getContext()).inflate(R.layout.view_pay_express_select, this);
        initView();
    }

    private void initView() {
        mChooseAddressBtn = findViewById(R.id.btn_choose_express);
        mChooseShipmentBtn = findViewById(R.id.btn_choose_shipment);
        mEditFreightBtn = findViewById(R.id.btn_edit_freight);

        mAddressText = (TextView) findViewById(R.id.tv_express);
        mExpressCompanyText = (TextView) findViewById(R.id.tv_express_company);
        mFreightText = (TextView) findViewById(R.id.tv_freight);

        mLidText = (TextView) findViewById(R.id.ed_l_id);

        mChooseAddressBtn.setOnClickListener(this);
        mChooseShipmentBtn.setOnClickListener(this);
        mEditFreightBtn.setOnClickListener(this);
    }

    /**
     * Null parts become empty text, so "null" is never shown. For example, state "A", city "B",
     * district "C", address "D", name "E" and mobile "F" display as "ABC D E F". The address
     * argument itself must not be null.
     */
    public void bindAddressData(AddressModel address, boolean updateSelected) {
        if (updateSelected)
            mSelectedAddress = address;
        String str = getFilterString(address.receiver_state)
                + getFilterString(address.receiver_city)
                + getFilterString(address.receiver_district)
                + " " + getFilterString(address.receiver_address)
                + " " + getFilterString(address.receiver_name)
                + " " + getFilterString(address.receiver_mobile);

        mAddressText.setText(str);
    }

    public String getLid() {
        return mLidText != null ? mLidText.getText().toString() : "";
    }

    ///是否允许物流输入信息改变
    boolean isSentedOrder;

    public void bindData(OrderEntity order) {
        // The logistics block runs when o_id, receiver_address, lc_id and logistics_company are
        // all non-empty, or when freight parses above zero. For example, an order with no o_id and
        // freight "0" skips it, while freight "5" enters it even with blank fields.
        if (!(StringUtil.isEmpty(order.o_id) || StringUtil.isEmpty(order.receiver_address) || StringUtil.isEmpty(order.lc_id) || StringUtil.isEmpty(order.logistics_company))
                || (StringUtil.toFloat(order.freight) > 0)) {
            //填充快递信息
            LogisticsCompanyModel logistics = new LogisticsCompanyModel();
            logistics.text = order.logistics_company;
            logistics.value = order.lc_id;
            // order.status must not be null once this branch is reached.
            isSentedOrder = order.status.equalsIgnoreCase("sent");
            // The tracking field is locked only when the order already has an l_id. An empty l_id
            // leaves the field editable and keeps its current text.
            if (!StringUtil.isEmpty(order.l_id)) {
                mLidText.setText(order.l_id);
                mLidText.setFocusable(!isSentedOrder);
                mLidText.setFocusableInTouchMode(!isSentedOrder);
                mLidText.setEnabled(!isSentedOrder);
            }
            if (StringUtil.isNotEmpty(logistics.value)) {
                mExpressCompanyText.setText(logistics.text);
                // The tag carries the company id next to its displayed name.
                mExpressCompanyText.setTag(logistics.value);
            }
            if (mSelectedExpressCompanyModel == null)
                mSelectedExpressCompanyModel = logistics;
        }
        AddressModel addressModel = getOrderAddressModel(order);
        bindAddressData(addressModel, mSelectedAddress != null ?false: true);
        // A checked_freight value takes precedence over the order's raw freight.
        if (!StringUtil.isEmpty(order.checked_freight)) {
            mFreightText.setText(order.checked_freight);
        } else
            mFreightText.setText(order.freight);
    }

    private AddressModel getOrderAddressModel(OrderEntity orderEntity) {
        AddressModel model = new AddressModel();
        model.receiver_district = orderEntity.receiver_district;
        model.receiver_city = orderEntity.receiver_city;
        model.receiver_address = orderEntity.receiver_address;
        model.receiver_mobile = orderEntity.receiver_mobile;
        model.receiver_name = orderEntity.receiver_name;
        model.receiver_state = orderEntity.receiver_state;
        return model;
    }

    public AddressModel getSelectedAddress() {
        return mSelectedAddress;
    }

    public LogisticsCompanyModel getSelectedExpressCompanyModel() {
        return mSelectedExpressCompanyModel;
    }

    public String getFreight() {
        return mFreightText.getText().toString();
    }

    public void setExpressCompanyText(LogisticsCompanyModel logisticsCompanyModel) {
        if (mExpressCompanyText != null) {
            mExpressCompanyText.setText(logisticsCompanyModel.text);
            mSelectedExpressCompanyModel = logisticsCompanyModel;
            // Clearing the freight means getFreight returns an empty string until setFreightText
            // or bindData fills it again.
            mFreightText.setText("");
        }
    }

    public void setFreightText(String freight) {
        if (mFreightText != null)
            mFreightText.setText(freight);
    }

    @Override
    public void onClick(View v) {
        // Views are matched by identity. Only the address and company actions check isSentedOrder,
        // so editing the freight stays allowed on sent orders.
        if (v == mChooseAddressBtn) {
            if (isSentedOrder) {
                ToastUtil.getInstance().showToast("已发货订单不能切换地址");
                return;
            }
            if (onChooseAddressListener != null)
                onChooseAddressListener.onCommit("", "选择地址");
        } else if (v == mChooseShipmentBtn) {
            if (isSentedOrder) {
                ToastUtil.getInstance().showToast("已发货订单不能快递公司");
                return;
            }
            if (onChooseAddressListener != null)
                onChooseAddressListener.onCommit("", "选择快递公司");
        } else if (v == mEditFreightBtn) {
            if (onChooseAddressListener != null)
                onChooseAddressListener.onCommit("", "编辑运费");
        }

    }

    public void setOnChooseAddressListener(OnCommitListener onChooseAddressListener) {
        this.onChooseAddressListener = onChooseAddressListener;
    }

    private String getFilterString(String str) {
        return str == null ? "" : str;
    }
}
