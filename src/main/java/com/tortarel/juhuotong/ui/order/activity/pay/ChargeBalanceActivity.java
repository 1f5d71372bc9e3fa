/*
 * Lets the user top up a balance by entering amounts for several payment methods and submitting
 * them together as fund records. The intent supplies the balance text, the drp id and name, and
 * the payment list, which the adapter shows with one shared text watcher. Each amount edit is
 * written into the focused row's PaymentModel, and then calPaidAmount rebuilds mParamsArray from
 * every row with a positive amount and refreshes the total. The charge button submits only when
 * that array holds at least one entry, and doCharge posts the whole array as one JSON string.
 */
package com.tortarel.juhuotong.ui.order.activity.pay;

import android.os.Bundle;
import android.text.Editable;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.tortarel.JustErp.lib.logic.BaseActivity;
import com.tortarel.JustErp.lib.logic.storage.internet.okhttp.NetHelper;
import com.tortarel.JustErp.lib.logic.storage.internet.okhttp.RequestCallBack;
import com.tortarel.JustErp.lib.logic.util.CurrencyUtil;
import com.tortarel.JustErp.lib.logic.util.DateUtil;
import com.tortarel.JustErp.lib.style.view.JhtDialog;
import com.tortarel.JustErp.lib.style.wheelpicker.DateSinglePickerWindow;
import com.tortarel.JustErp.lib.utils.FloatTextWatcher;
import com.tortarel.JustErp.lib.utils.StringUtil;
import com.tortarel.juhuotong.R;
import com.tortarel.juhuotong.ui.home.model.PaymentModel;
import com.tortarel.juhuotong.ui.order.adapter.ChargeAdapter;

import java.util.ArrayList;
import java.util.List;

public class ChargeBalanceActivity extends BaseActivity {
    private ArrayList<PaymentModel> mPayments;
    private ChargeAdapter mAdapter;
    private RecyclerView mRecyclerView;
    private TextView mAmountText, mDateText;
    private EditText mRemarkEdit;

    /**
     * Request entries, one per row with a positive amount; its emptiness decides whether the
     * charge button submits or shows a toast.
     */
    private JSONArray mParamsArray = new JSONArray();
    private String mDrpId, mDrpName;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_charge_balance);
        initView();
    }

    private void initView() {
        setWhiteBarColor();
        initTitleLayout("余额充值");
        setText(R.id.tv_balance, "可用余额：" + getIntent().getStringExtra("balance"));

        mDrpId = getIntent().getStringExtra("drpId");
        mDrpName = getIntent().getStringExtra("drpName");
        // The same list is handed to the adapter, so amounts the watcher writes into these models
        // are what calPaidAmount later reads back through getData.
        mPayments = (ArrayList<PaymentModel>) getIntent().getSerializableExtra("payments");

        mRecyclerView = findViewById(R.id.recyclerView);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        mAdapter = new ChargeAdapter();
        mAdapter.bindToRecyclerView(mRecyclerView);
        mAdapter.setNewData(mPayments);
        mAdapter.setTextWatcher(textWatcher);

        mAmountText = findViewById(R.id.tv_amount);
        mRemarkEdit = findViewById(R.id.ed_remark);
        mDateText = findViewById(R.id.tv_date);
        // An offset of zero gives the current moment in the YMDHMS format; this is the default pay
        // date and the picker's starting value.
        mDateText.setText(DateUtil.getNextDay(DateUtil.YMDHMS, 0));
        findViewById(R.id.layout_date).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showDatePickerWindow();
            }
        });

        findViewById(R.id.btn_charge).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mParamsArray.isEmpty()) {
                    showToast("请输入充值金额");
                } else {
                    doCharge();
                }
            }
        });
    }

    /**
     * One watcher serves every row, so it finds the edited row through the focused view, and each
     * amount EditText must carry its PaymentModel as its tag.
     */
    FloatTextWatcher textWatcher = new FloatTextWatcher(8, 2) {
        @Override
        public void afterTextChanged(Editable s) {
            super.afterTextChanged(s);
            // When no EditText in the list has focus, the edit is not recorded and the total is
            // left unchanged.
            View view = mRecyclerView.findFocus();
            if (view != null && view instanceof EditText) {
                PaymentModel paymentModel = (PaymentModel) view.getTag();
                paymentModel.amount = s.toString();
                calPaidAmount();
            }
        }
    };

    //计算实收款
    private void calPaidAmount() {
        // Clearing first drops rows whose amount went back to blank or zero; for example, rows of
        // "50.5", "" and "20" give two entries and a total of 70.5, summed as BigDecimal before
        // formatting.
        mParamsArray.clear();
        String amount = "0";

        List<PaymentModel> data = mAdapter.getData();
        if (data != null) {
            for (PaymentModel paymentModel : data) {
                if (StringUtil.toFloat(paymentModel.amount) > 0) {
                    amount = CurrencyUtil.addBigDecimal(amount, paymentModel.amount);
                    JSONObject object = new JSONObject();
                    object.put("pay_type", -1);
                    object.put("amount", paymentModel.amount);
                    object.put("payment", paymentModel.getName());
                    object.put("drp_co_id", mDrpId);
                    object.put("drp_co_name", mDrpName);
                    object.put("remark", mRemarkEdit.getText().toString());
                    object.put("pay_date", mDateText.getText().toString());
                    mParamsArray.add(object);
                }
            }
        }
        // When no row is positive, amount stays "0", so the total is shown as a formatted zero.
        mAmountText.setText(CurrencyUtil.getAmountFormat(amount));
    }

    private void doCharge() {
        // remark and date may have been edited after the amounts were entered
        for (Object item : mParamsArray) {
            // Entries are updated in place, so the objects built in calPaidAmount are the ones
            // sent.
            JSONObject object = (JSONObject) item;
            object.put("remark", mRemarkEdit.getText().toString());
            object.put("pay_date", mDateText.getText().toString());
        }
        List<Object> list = new ArrayList<>();
        // The whole array goes as a single string, the only parameter of WritePurchaseFund.
        list.add(mParamsArray.toJSONString());
        showProgress();
        NetHelper.post("/jht/webapi/Fund.aspx", "WritePurchaseFund", list, new RequestCallBack() {
            @Override
            public void onSuccess(Object ret, String message) {
                dismissProgress();
                showToast("充值成功");
                // Reports success to the launching activity before this screen closes.
                setResult(RESULT_OK);
                finish();
            }

            @Override
            public void onFailure(int statusCode, String errorMsg) {
                dismissProgress();
                // The progress dialog is dismissed on both paths; on failure the screen stays open
                // with its entries kept, so the user can submit again.
                JhtDialog.showError(ChargeBalanceActivity.this, errorMsg);
            }
        });
    }

    public void showDatePickerWindow() {
        DateSinglePickerWindow dateWindow = new DateSinglePickerWindow(this, new DateSinglePickerWindow.OnDateSingleSelectedListener() {
            @Override
            public void onDateSelected(String date) {
                mDateText.setText(date);
            }
        });
        dateWindow.show();
        // The picker opens on the date shown in the text, which is the current moment or the last
        // date picked.
        dateWindow.initDate("充值时间: ", mDateText.getText().toString());
    }
}
