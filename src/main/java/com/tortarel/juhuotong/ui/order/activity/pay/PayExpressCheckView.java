/*
 * A two-option toggle for how goods are collected: the left button means on-site pickup and the
 * right button means express delivery. Taps on a sent order are refused. Otherwise a tap on the
 * unselected button flips the selection through doCheck, notifies the listener and stores the
 * choice. Choices are stored per drpId in one JSON map inside a shared setting, which
 * getIsExpressCheckType reads back. Call setDrpId before reading or tapping, or the entry is keyed
 * by the empty string.
 */
package com.tortarel.juhuotong.ui.order.activity.pay;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import com.alibaba.fastjson.JSONObject;
import com.tortarel.JustErp.lib.logic.storage.sharedpreference.JustSP;
import com.tortarel.JustErp.lib.utils.StringUtil;
import com.tortarel.JustErp.lib.utils.com.ToastUtil;
import com.tortarel.juhuotong.R;
import com.tortarel.juhuotong.model.OnCommitListener;

import java.util.HashMap;
import java.util.Map;

public class PayExpressCheckView extends FrameLayout implements View.OnClickListener {

    /**
     * Each background view is visible only while its button is selected.
     */
    private View              mLeftBgView, mRightBgView;
    private View              mLeftBtn, mRightBtn;
    public OnCommitListener onCheckChangedListener;
    /**
     * Key of this toggle's entry in the stored map. It defaults to "".
     */
    private String            drpId = "";
    private boolean           isSentedOrder;               // 是否是已发货订单

    public PayExpressCheckView(Context context) {
        this(context, null);
    }

    public PayExpressCheckView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PayExpressCheckView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        LayoutInflater.from(getContext()).inflate(R.layout.view_pay_express_check, this);
        initView();
    }

    private void initView() {
        mLeftBgView = findViewById(R.id.view_bg_left);
        mRightBgView = findViewById(R.id.view_bg_right);
        mLeftBtn = findViewById(R.id.btn_left);
        mRightBtn = findViewById(R.id.btn_right);
        mLeftBtn.setSelected(true);

        mLeftBtn.setOnClickListener(this);
        mRightBtn.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // A sent order cannot change its collection method, so every tap only shows a toast.
        if (isSentedOrder) {
            ToastUtil.getInstance().showToast("已发货订单不能切换取货方式");
            return;
        }
        // Tapping the already-selected button does nothing. Only a real change notifies the
        // listener and writes storage.
        if (v == mLeftBtn && !mLeftBtn.isSelected()) {
            doCheck(false, true);
            setDrpExpressCheckType(false);
        } else if (v == mRightBtn && !mRightBtn.isSelected()) {
            doCheck(true, true);
            setDrpExpressCheckType(true);
        }
    }

    public void setSentedOrder(boolean sentedOrder) {
        isSentedOrder = sentedOrder;
    }

    /**
     * Rebuilds the whole map on each call: it reads and parses the stored JSON, puts this drpId's
     * value as "true" or "false", then writes the map back, so the entries for other ids are kept.
     */
    private void setDrpExpressCheckType(boolean isExpress) {
        Map<String, String> map = null;
        String drpsExpressCheckType    = JustSP.getInstance().getJustSetting("drpsExpressCheckType") ;
        if (!StringUtil.isEmpty(drpsExpressCheckType)) {
            map = JSONObject.parseObject(drpsExpressCheckType, HashMap.class);
        }

        if (map == null)
            map = new HashMap<>();
        map.put(drpId, isExpress + "");

        JustSP.getInstance().addJustSetting("drpsExpressCheckType", JSONObject.toJSONString (map));
    }

    public void setDrpId(String drpId) {
        this.drpId = drpId;
    }


    /**
     * Returns false when nothing is stored, drpId is null or empty, the id has no entry, or
     * parsing throws. Otherwise it compares the stored string to "true" ignoring case.
     */
    public boolean getIsExpressCheckType() {
        String drpsExpressCheckType = JustSP.getInstance().getJustSetting("drpsExpressCheckType");

        if (!StringUtil.isEmpty(drpsExpressCheckType)) {
            try {
                Map<String, String> map = JSONObject.parseObject(drpsExpressCheckType, HashMap.class);
                if (drpId != null && !StringUtil.isEmpty(drpId) && map.containsKey(drpId)) {
                    return map.get(drpId).equalsIgnoreCase("true");
                }
            } catch (Exception e) {

            }
        }
        return false;
    }


    /**
     *
     * @param check 选中哪个选项
     * @param notify //是否需要回调
     */
    public void doCheck(boolean check, boolean notify){
        // check true selects the right (express) button, and false selects the left (pickup)
        // button.
        mLeftBtn.setSelected(!check);
        mRightBtn.setSelected(check);

        if(onCheckChangedListener != null && notify){
            // Sends "现场取货" when the left button is selected, otherwise "快递", always with the tag
            // "right". Pass notify false to restore a state without a callback.
            onCheckChangedListener.onCommit(mLeftBtn.isSelected()? "现场取货":"快递", "right");
        }

        mLeftBgView.setVisibility(mLeftBtn.isSelected()? VISIBLE: GONE);
        mRightBgView.setVisibility(mRightBtn.isSelected()? VISIBLE: GONE);
    }

    public void setOnCheckChangedListener(OnCommitListener onCheckChangedListener) {
        this.onCheckChangedListener = onCheckChangedListener;
    }
}
