/*
 * Shows the account's contract usage (days left, contract end date and days used), fetched from
 * the contract service once when the screen opens, with a progress indicator while the request
 * runs.
 */
package com.tortarel.juhuotong.ui.mine.activity;

import android.os.Bundle;

import com.alibaba.fastjson.JSONObject;
import com.tortarel.JustErp.lib.logic.BaseActivity;
import com.tortarel.JustErp.lib.logic.storage.internet.okhttp.NetHelper;
import com.tortarel.JustErp.lib.logic.storage.internet.okhttp.RequestCallBack;
import com.tortarel.JustErp.lib.style.view.JhtDialog;
import com.tortarel.juhuotong.R;

public class ContractMsgActivity extends BaseActivity {


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_contract_msg);
        initTitleLayout("可用时间");

        getContracts();
    }

    private void getContracts() {
        showProgress();
        // The request sends no parameters; the reply is read as a single JSON object.
        NetHelper.post("/mobile/service/contract/contract.aspx", "GetContracts", new RequestCallBack<JSONObject>() {
            @Override
            public void onSuccess(JSONObject data, String msg) {
                dismissProgress();

                // Each view is filled only if its key is present, so a missing key leaves that
                // view with its layout text. The two day counts get a day suffix appended, while
                // the end date is shown as the server sent it.
                if(data.containsKey("AvailableDays")) {
                    setText(R.id.tv_left_day, data.getString("AvailableDays") + "天");
                }

                if(data.containsKey("ContractEndDate")){
                    setText(R.id.tv_end_date, data.getString("ContractEndDate"));
                }

                if(data.containsKey("UsedDays")){
                    setText(R.id.tv_total_used_day, data.getString("UsedDays") + "天");
                }

            }

            @Override
            public void onFailure(int code, String msg) {
                dismissProgress();
                // On failure the progress indicator is dismissed and the server's message is shown
                // in an error dialog; no view is updated.
                JhtDialog.showError(ContractMsgActivity.this, msg);
            }
        });
    }
}
