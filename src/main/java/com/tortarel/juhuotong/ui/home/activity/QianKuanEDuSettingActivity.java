/*
 * Lets the user view and change five level-based amount limits stored on the server. On creation
 * the activity fetches the current values with GetFundRule and writes them into five text views
 * held in one array indexed 0 to 4. Tapping a level opens a numeric keypad, and a committed value
 * replaces that view's text. The title-bar save button reads all five texts back as max_ar_1 to
 * max_ar_5, sends them with SetFundRule, and closes the screen once the server accepts them. The
 * text views are the only state shared between loading, editing and saving.
 */
package com.tortarel.juhuotong.ui.home.activity;

import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.tortarel.JustErp.lib.logic.BaseActivity;
import com.tortarel.JustErp.lib.logic.storage.internet.okhttp.NetHelper;
import com.tortarel.JustErp.lib.logic.storage.internet.okhttp.RequestCallBack;
import com.tortarel.JustErp.lib.style.view.JhtDialog;
import com.tortarel.JustErp.lib.style.view.numkeyboard.InputWindow;
import com.tortarel.JustErp.lib.utils.StringUtil;
import com.tortarel.juhuotong.R;

import java.util.ArrayList;
import java.util.List;

public class QianKuanEDuSettingActivity extends BaseActivity {
    /**
     * Slot i holds the view for level i+1, so it maps to server key max_ar_(i+1); a tapped view's
     * tag selects the same index in onClick.
     */
    private TextView[] levelAmountTextArray = new TextView[5];//等级额度数组

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_qian_kuan_e_du_setting);

        levelAmountTextArray[0] = findViewById(R.id.tv_yiji);
        levelAmountTextArray[1] = findViewById(R.id.tv_erji);
        levelAmountTextArray[2] = findViewById(R.id.tv_sanji);
        levelAmountTextArray[3] = findViewById(R.id.tv_siji);
        levelAmountTextArray[4] = findViewById(R.id.tv_wuji);

        initTitleLayout("欠款额度设置");
        // The fetch is asynchronous, so a save tapped before it returns sends whatever text the
        // views hold at that moment.
        getAmountOwed();
        TextView saveTextview = (TextView) findViewById(R.id.right_title_text_view);
        saveTextview.setText("保存");
        saveTextview.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Values are sent as the displayed strings without conversion, so an untouched
                // level sends exactly what was loaded or laid out.
                JSONObject json = new JSONObject();
                json.put("max_ar_1", levelAmountTextArray[0].getText().toString());
                json.put("max_ar_2", levelAmountTextArray[1].getText().toString());
                json.put("max_ar_3", levelAmountTextArray[2].getText().toString());
                json.put("max_ar_4", levelAmountTextArray[3].getText().toString());
                json.put("max_ar_5", levelAmountTextArray[4].getText().toString());
                saveAmountOwed(json.toJSONString());
            }
        });
    }

    public void onClick(View v) {
        // The tapped view's tag must be a string naming a level index from 0 to 4; that index
        // picks both the value to edit and the view to update.
        final int index = StringUtil.toInt((String) v.getTag());

        InputWindow inputWindow = new InputWindow(this, null);
        inputWindow.apply();
        inputWindow.setPointText("·");
        // The keypad starts from the level view's tag, not from its displayed text.
        inputWindow.init((String) levelAmountTextArray[index].getTag(), "欠款额度");
        inputWindow.showAtLocation(getWindow().peekDecorView(), Gravity.BOTTOM, 0, 0);
        inputWindow.setOnCommitListener(new InputWindow.OnCommitListener() {
            @Override
            public void onCommit(String value) {
                // An empty commit is ignored, so the level keeps its previous amount instead of
                // being cleared.
                if (!StringUtil.isEmpty(value)) {
                    levelAmountTextArray[index].setText(value);
                }
            }
        });
    }

    /**
     * 获取欠款额度
     */
    private void getAmountOwed() {
        showProgress();
        NetHelper.post("/jht/webapi/Fund.aspx#isAllowReturnValue=true", "GetFundRule", new RequestCallBack<JSONObject>() {
            @Override
            public void onSuccess(JSONObject result, String msg) {
                dismissProgress();
                // Each key is applied only when present, so a level missing from the reply keeps
                // its current text, and a null result leaves all five untouched.
                if (result != null) {
                    if (result.containsKey("max_ar_1")) {
                        levelAmountTextArray[0].setText(result.getString("max_ar_1"));
                    }
                    if (result.containsKey("max_ar_2")) {
                        levelAmountTextArray[1].setText(result.getString("max_ar_2"));
                    }
                    if (result.containsKey("max_ar_3")) {
                        levelAmountTextArray[2].setText(result.getString("max_ar_3"));
                    }
                    if (result.containsKey("max_ar_4")) {
                        levelAmountTextArray[3].setText(result.getString("max_ar_4"));
                    }
                    if (result.containsKey("max_ar_5")) {
                        levelAmountTextArray[4].setText(result.getString("max_ar_5"));
                    }
                }
            }

            @Override
            public void onFailure(int code, String msg) {
                // Progress is hidden on failure too, so the spinner does not stay up after an
                // error.
                dismissProgress();
                JhtDialog.showError(QianKuanEDuSettingActivity.this, msg);
            }
        });
    }

    /**
     * 保存欠款额度
     */
    private void saveAmountOwed(String jsonStr) {
        // The whole JSON string is sent as the single element of the argument list for
        // SetFundRule.
        List<Object> list = new ArrayList<Object>();
        list.add(jsonStr);
        showProgress();
        NetHelper.post("/jht/webapi/Fund.aspx#isAllowReturnValue=true", "SetFundRule", list, new RequestCallBack() {
            @Override
            public void onSuccess(Object result, String msg) {
                dismissProgress();
                showToast("保存成功");
                // The screen closes only on success; on failure it stays open with the edited
                // values so the user can retry.
                finish();
            }

            @Override
            public void onFailure(int code, String msg) {
                dismissProgress();
                JhtDialog.showError(QianKuanEDuSettingActivity.this, msg);
            }
        });
    }

}
