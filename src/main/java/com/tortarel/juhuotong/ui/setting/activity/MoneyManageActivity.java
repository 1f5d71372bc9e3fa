/*
 * Records a payment or a credit line for the distributor whose id comes in the "id" extra, and
 * shows that distributor's balances. On create it posts GetDrpAmount and formats each returned
 * amount into its label; it also parses role numbers from the stored ReturnValue settings JSON
 * into roles. The user picks a payment method from a bottom menu, which also relabels the amount
 * prompt, and picks a date from a year-month-day picker. Commit checks the method and amount,
 * posts SaveDrpPay, then clears the form and fetches the balances again; reset only clears the
 * form.
 */
package com.tortarel.juhuotong.ui.setting.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.tortarel.JustErp.lib.logic.MainBaseActivity;
import com.tortarel.JustErp.lib.logic.storage.internet.okhttp.NetHelper;
import com.tortarel.JustErp.lib.logic.storage.internet.okhttp.RequestCallBack;
import com.tortarel.JustErp.lib.logic.util.CurrencyUtil;
import com.tortarel.JustErp.lib.style.view.BottomMenuWindow;
import com.tortarel.JustErp.lib.style.view.JhtDialog;
import com.tortarel.JustErp.lib.style.view.MRelativeLayout;
import com.tortarel.JustErp.lib.utils.StringUtil;
import com.tortarel.JustErp.lib.utils.datepicker.TimeSelector;
import com.tortarel.juhuotong.R;

import java.util.ArrayList;
import java.util.List;

public class MoneyManageActivity extends MainBaseActivity implements View.OnClickListener {
    private MRelativeLayout layoutPayDate;
    private MRelativeLayout layoutPayStyle;
    private BottomMenuWindow bottomMenuWindow;
    /**
     * Prompt label above the amount field, looked up only the first time a payment method is
     * picked.
     */
    TextView tipText;
    private EditText edPayNo;
    private EditText edPayAccount;
    private EditText edPayAmount;
    private TextView tvPayDate;
    private TextView tvPayStyle;
    private TextView tvBalance;
    /**
     * Shows nocredit_amount from GetDrpAmount.
     */
    private TextView tvCkje;
    private TextView tvXyje;//信用余额
    /**
     * Shows usedcredit_amount from GetDrpAmount.
     */
    private TextView tvQqjj;
    /**
     * Distributor id from the "id" extra, sent to both GetDrpAmount and SaveDrpPay.
     */
    String drpId;
    private EditText edRemark;
    protected TimeSelector timeSelector;
    private List<String> list = new ArrayList<>();
    /**
     * Role numbers split from the comma list under "u_r"; for example "3,7" gives [3, 7], and the
     * list stays empty when the key is absent or blank.
     */
    public ArrayList<Integer> roles = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_money_manage);
        initTitleLayout("资金管理");
        initView();

        // The balance request starts before the settings JSON is parsed, and its reply updates the
        // labels whenever it arrives.
        drpId = getIntent().getStringExtra("id");
        getDrpAmount(drpId);

        isShowInputBtn = false;

        // The stored "ReturnValue" setting is parsed as a JSON object, so the code below relies on
        // that setting being present.
        JSONObject justSetting = JSONObject.parseObject(mSp.getJustSetting("ReturnValue"));

        if (justSetting.containsKey("u_r")) {
            String uR = justSetting.getString("u_r");
            if (!StringUtil.isEmpty(uR)) {
                String[] s = uR.split(",");
                for (String ur : s) {
                    roles.add(StringUtil.toInt(ur));
                }
            }
        }

    }

    private void initView() {
        tvBalance = findViewById(R.id.tv_balance);
        tvCkje = findViewById(R.id.tv_credit_amount_exclude);
        tvXyje = findViewById(R.id.tv_credit_amount);
        tvQqjj = findViewById(R.id.tv_credit_amount_freeze);
        edPayNo = findViewById(R.id.ed_pay_no);
        edPayAccount = findViewById(R.id.ed_pay_account);
        tvPayDate = findViewById(R.id.tv_pay_date);
        layoutPayDate = findViewById(R.id.layout_pay_date);
        layoutPayDate.setOnClickListener(this);
        tvPayStyle = findViewById(R.id.tv_pay_style);
        layoutPayStyle = findViewById(R.id.layout_pay_style);
        layoutPayStyle.setOnClickListener(this);
        edPayAmount = findViewById(R.id.ed_pay_amount);
        edRemark = findViewById(R.id.ed_remark);
        findViewById(R.id.btn_commit).setOnClickListener(this);
        findViewById(R.id.btn_reset).setOnClickListener(this);
    }

    private void clear() {
        edPayNo.setText("");
        edPayAccount.setText("");
        tvPayDate.setText("");
        tvPayStyle.setText("");
        edPayAmount.setText("");
        edRemark.setText("");
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.layout_pay_date:
                showDatePicker();
                break;
            case R.id.layout_pay_style:
                showPickerWindow();
                break;
            case R.id.btn_commit:
                doPay();
                break;
            case R.id.btn_reset:
                clear();
                break;
        }
    }


    private void showPickerWindow() {
        bottomMenuWindow = new BottomMenuWindow(this, new BottomMenuWindow.OnItemClickListener() {

            @Override
            public void onItemClick(String text) {
                tvPayStyle.setText(text);
                if (tipText == null) {
                    tipText = findViewById(R.id.tv_tip);
                }
                // Only the credit line option changes the prompt to the credit wording; the other
                // seven methods use the top-up wording.
                if (text.equals("授信额度")) {
                    tipText.setText("信用额度");
                } else {
                    tipText.setText("充值金额");
                }
            }

            @Override
            public boolean onItemLongClick(String paperType) {
                return false;
            }
        }, "授信额度", "支付宝", "快钱", "招行直连", "财付通", "现金支付", "银行转帐", "微信支付");
        bottomMenuWindow.show();
    }

    /**
     * 弹出选择实支付时间弹出框
     */
    private void showDatePicker() {
        // The selector is built once and reused, so later opens keep the same result handler and
        // year-month-day mode.
        if (timeSelector == null) {
            timeSelector = new TimeSelector(this, new TimeSelector.ResultHandler() {

                @Override
                public void handle(String time) {
                    tvPayDate.setText(time);
                }
            }, "");
            timeSelector.setMode(TimeSelector.MODE.YMD);
        }
        timeSelector.setTitle("请选择实支付时间");
        // The current date text is passed to show, so reopening the picker starts from the date
        // already picked.
        timeSelector.show(tvPayDate.getText().toString());
    }

    private void getDrpAmount(String drpId) {
        List<Object> list = new ArrayList<>();
        list.add(drpId);
        NetHelper.getInstance().post("/app/storefront/bill/sale_new.aspx", "GetDrpAmount", list, new RequestCallBack<JSONObject>() {
            @Override
            public void onSuccess(JSONObject jsonObject, String s) {

                // Each label is updated only when its field comes back non-empty, so a missing
                // amount leaves the label's earlier text in place.
                if (!StringUtil.isEmpty(jsonObject.getString("drp_amount"))) {
                    tvBalance.setText(CurrencyUtil.getCurrencyFormat(jsonObject.getString("drp_amount")));
                }

                if (!StringUtil.isEmpty(jsonObject.getString("nocredit_amount"))) {
                    tvCkje.setText(CurrencyUtil.getCurrencyFormat(jsonObject.getString("nocredit_amount")));
                }

                if (!StringUtil.isEmpty(jsonObject.getString("credit_amount"))) {
                    tvXyje.setText(CurrencyUtil.getCurrencyFormat(jsonObject.getString("credit_amount")));
                }

                if (!StringUtil.isEmpty(jsonObject.getString("usedcredit_amount"))) {
                    String usedCredit = jsonObject.getString("usedcredit_amount");
                    tvQqjj.setText(CurrencyUtil.getCurrencyFormat(usedCredit));
                }
            }

            @Override
            public void onFailure(int code, String message) {
                JhtDialog.showError(MoneyManageActivity.this, message);
            }
        });

    }

    private void doPay() {
        String payStyle = tvPayStyle.getText().toString();
        String tip = "请输入充值金额";
        // For the credit line option only the prompt changes; the payment value stays the same
        // label.
        if (payStyle.equals("授信额度")) {
            payStyle = "授信额度";
            tip = "请输入信用额度";
        }
        // The method is checked before the amount, so an empty form first reports the missing
        // payment method.
        if (StringUtil.isEmpty(payStyle)) {
            showToast("请选择支付方式");
            return;
        }
        String amount = edPayAmount.getText().toString();
        if (StringUtil.isEmpty(amount)) {
            showToast(tip);
            return;
        }
        // The payment number, account, date and remark are optional and are sent as empty strings
        // when left blank.
        JSONObject obj = new JSONObject();
        obj.put("drp_co_id", drpId);
        obj.put("outer_pay_id", edPayNo.getText().toString());
        obj.put("buyer_account", edPayAccount.getText().toString());
        obj.put("pay_date", tvPayDate.getText().toString());
        obj.put("payment", payStyle);
        obj.put("amount", amount);
        obj.put("remark", edRemark.getText().toString());

        List<Object> list = new ArrayList<>();
        // The payload is serialized to one JSON string and sent as the single argument of
        // SaveDrpPay.
        list.add(obj.toJSONString());
        NetHelper.getInstance().post("/app/storefront/bill/sale_new.aspx", "SaveDrpPay", list, new RequestCallBack() {
            @Override
            public void onSuccess(Object resultSet, String page) {
                showToast("支付成功");
                // After a successful save the form is cleared and the balances are fetched again,
                // so the labels show the new amounts.
                clear();
                getDrpAmount(drpId);
            }

            @Override
            public void onFailure(int code, String message) {
                JhtDialog.showError(MoneyManageActivity.this, message);
            }
        });
    }
}
