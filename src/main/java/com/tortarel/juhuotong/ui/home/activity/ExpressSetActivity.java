/*
 * Mirrors one server-side boolean, un_confirm_allow_hand, in a slide switch. On creation the
 * setting is fetched with LoadGoodsHandSetting, and the switch is turned on only when the server
 * reports true. After that, each open or close of the switch posts the switch's current state with
 * SetGoodsHandSetting. A failed save flips the switch back so it keeps matching the stored value.
 */
package com.tortarel.juhuotong.ui.home.activity;

import android.os.Bundle;

import com.alibaba.fastjson.JSONObject;
import com.tortarel.JustErp.lib.logic.BaseActivity;
import com.tortarel.JustErp.lib.logic.storage.internet.okhttp.NetHelper;
import com.tortarel.JustErp.lib.logic.storage.internet.okhttp.RequestCallBack;
import com.tortarel.JustErp.lib.style.view.JhtDialog;
import com.tortarel.JustErp.lib.utils.com.SlideSwitch;
import com.tortarel.juhuotong.R;

import java.util.ArrayList;
import java.util.List;

public class ExpressSetActivity extends BaseActivity {

    private SlideSwitch mSwitch;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        barColor = "#ffffff";
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_express_set);
        initTitleLayout("货运交接档口收货配置项");
        mSwitch = findViewById(R.id.sw);
        loadGoodsHandSetting();
        // Both directions call the same save method because it reads the state from the switch
        // instead of taking it as an argument.
        mSwitch.setSlideListener(new SlideSwitch.SlideListener() {
            @Override
            public void open() {
                setGoodsHandSetting();
            }

            @Override
            public void close() {
                setGoodsHandSetting();
            }
        });
    }

    private void loadGoodsHandSetting(){
        showProgress();
        NetHelper.post("/jht/webapi/goodshand.aspx", "LoadGoodsHandSetting", new RequestCallBack() {
            @Override
            public void onSuccess(Object data, String msg) {
                dismissProgress();
                String s = (String) data;
                // Only a reply that starts with "{" is parsed; any other string leaves the switch
                // at its layout default.
                if (s.startsWith("{")){
                    JSONObject jsonObject = JSONObject.parseObject(s);
                    boolean un_confirm_allow_hand = jsonObject.getBoolean("un_confirm_allow_hand");
                    // Only a true value changes the switch, so a false reply keeps the initial
                    // position.
                    if (un_confirm_allow_hand) {
                        mSwitch.setState(true, false);
                    }
                }
            }

            @Override
            public void onFailure(int error, String msg) {
                dismissProgress();
                JhtDialog.showError(ExpressSetActivity.this,msg);
            }
        });
    }

    private void setGoodsHandSetting(){
        showProgress();
        List<Object> arrayList = new ArrayList<>();
        JSONObject jsonObject = new JSONObject();
        // The request body is a one-element list holding the JSON text, e.g.
        // {"un_confirm_allow_hand":true} after the switch is opened.
        jsonObject.put("un_confirm_allow_hand",mSwitch.getState());
        arrayList.add(jsonObject.toJSONString());
        NetHelper.post("/jht/webapi/goodshand.aspx", "SetGoodsHandSetting",arrayList, new RequestCallBack() {
            @Override
            public void onSuccess(Object data, String msg) {
                dismissProgress();
                showToast("设置成功");
            }

            @Override
            public void onFailure(int error, String msg) {
                dismissProgress();
                JhtDialog.showError(ExpressSetActivity.this,msg);
                // Inverting the current state undoes the toggle that triggered this save.
                mSwitch.setState(!mSwitch.getState(),false);
            }
        });
    }

}
