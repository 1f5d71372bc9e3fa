/*
 * Edits local yanhuo settings for one order and offers reset and cancel actions for it. Every
 * switch and the type radio group write straight to mSp as they change, so there is no separate
 * save step. The yanhuo type is stored under YH_TYPE_SP as a fastjson string of YanhuoTypeEnum.
 * When that key is empty, the older uniqueCodeYanhuo and needYanhuo booleans are read instead.
 * Reset ends the screen with RESULT_OK, while cancelOrder posts CancelOrder for the order id from
 * the intent and ends with result code -2.
 */
package com.tortarel.juhuotong.ui.home.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.RadioGroup;

import com.alibaba.fastjson.JSON;
import com.tortarel.JustErp.lib.logic.BaseActivity;
import com.tortarel.JustErp.lib.logic.storage.internet.okhttp.NetHelper;
import com.tortarel.JustErp.lib.logic.storage.internet.okhttp.RequestCallBack;
import com.tortarel.JustErp.lib.logic.util.DialogJst;
import com.tortarel.JustErp.lib.style.view.JhtDialog;
import com.tortarel.JustErp.lib.utils.StringUtil;
import com.tortarel.JustErp.lib.utils.com.SlideSwitch;
import com.tortarel.juhuotong.R;
import com.tortarel.juhuotong.model.PeidanHandleTypeEnum;
import com.tortarel.juhuotong.model.YanhuoTypeEnum;

import java.util.ArrayList;
import java.util.List;

public class YanhuoSetActivity extends BaseActivity{

    /**
     * Preference key for the chosen YanhuoTypeEnum, stored as a fastjson string.
     */
    public static String YH_TYPE_SP = "yhTypeSp";
    private SlideSwitch showGoodsSwitch;
    private SlideSwitch needYanhuoSwitch;
    private SlideSwitch zhuSwitch;
    private RadioGroup mTypeGroup;

    private View zhuLayout;
    private View bottomLayout;

    private boolean showCompletedGoods;
    private boolean zhuYanhuo;
    /**
     * Preference keys for the boolean settings. uniqueCodeYanhuoSp and needYanhuoSp are only read,
     * as a fallback when YH_TYPE_SP is empty.
     */
    private String showCompletedGoodsSp="showCompletedGoods";
    private String needYanhuoSp="needYanhuo";
    private String zhuYanhuoSp="zhuYanhuo";
    private String uniqueCodeYanhuoSp = "uniqueCodeYanhuo";

    /**
     * NONE means yanhuo is off. The type stays NONE when nothing is stored and neither fallback
     * flag is set.
     */
    private YanhuoTypeEnum mYanhuoTypeEnum = YanhuoTypeEnum.NONE;

    String orderid;
    PeidanHandleTypeEnum mHandleTypeEnum;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_yanhuo_set);
        initView();
        initListener();
    }

    private void initView() {
        initTitleLayout("设置");
        // The order id used by cancelOrder; it is null if the caller omits the extra.
        orderid = getIntent().getStringExtra("orderId");

        mTypeGroup = findViewById(R.id.group);

        mHandleTypeEnum = (PeidanHandleTypeEnum) getIntent().getSerializableExtra("handleType");

        showCompletedGoods = mSp.getJustSettingBoolean(showCompletedGoodsSp,false);
        showGoodsSwitch = findViewById(R.id.switch_show_goods);
        needYanhuoSwitch = findViewById(R.id.switch_yanhuo);
        zhuSwitch = findViewById(R.id.switch_zhu);
        zhuLayout = findViewById(R.id.layout_zhu);
        bottomLayout = findViewById(R.id.layout_bottom);
        showGoodsSwitch.setState(showCompletedGoods);

        // initYhType runs from initView, before initListener installs the group's change listener,
        // so its check() calls only set the UI and write nothing back.
        initYhType();

    }

    /**
     * Restores the type UI from mSp, then derives the main switch and the layout visibility from
     * the resulting mYanhuoTypeEnum.
     */
    private void initYhType() {
        zhuYanhuo = mSp.getJustSettingBoolean(zhuYanhuoSp,false);
        zhuSwitch.setState(zhuYanhuo);

        String yhTypeJson = mSp.getJustSetting(YH_TYPE_SP);
        if (StringUtil.isNotEmpty(yhTypeJson)){
            try {
                // A stored value that fastjson cannot parse falls back to SKUID rather than NONE,
                // so yanhuo stays on.
                mYanhuoTypeEnum = JSON.parseObject(yhTypeJson, YanhuoTypeEnum.class);
            }catch (Exception e){
                mYanhuoTypeEnum = YanhuoTypeEnum.SKUID;
            }

            zhuLayout.setVisibility(mYanhuoTypeEnum == YanhuoTypeEnum.UNICODE ? View.GONE : View.VISIBLE);

            // A stored NONE matches no branch, so no radio button is checked.
            if (mYanhuoTypeEnum == YanhuoTypeEnum.SKUID){//SKUID
                mTypeGroup.check(R.id.rbtn_skuid);
            }else if (mYanhuoTypeEnum == YanhuoTypeEnum.UNICODE){//唯一码
                mTypeGroup.check(R.id.rbtn_unicode);
            }else if (mYanhuoTypeEnum == YanhuoTypeEnum.FUZHUMA){//辅助码
                mTypeGroup.check(R.id.rbtn_fzm);
            }

        }else {
            // no stored type yet: fall back to the older boolean settings
            boolean uniqueCodeYanhuo = mSp.getJustSettingBoolean(uniqueCodeYanhuoSp,false);
            boolean needYanhuo = mSp.getJustSettingBoolean(needYanhuoSp,false);

            // uniqueCodeYanhuo wins when both legacy flags are set; with neither set, the type
            // stays NONE. Nothing is written back here, so the legacy flags are read again on each
            // start until a listener stores a type.
            if (uniqueCodeYanhuo){
                mTypeGroup.check(R.id.rbtn_unicode);
                mYanhuoTypeEnum = YanhuoTypeEnum.UNICODE;
            }else if (needYanhuo){
                mTypeGroup.check(R.id.rbtn_skuid);
                mYanhuoTypeEnum = YanhuoTypeEnum.SKUID;
            }
        }

        // Everything below depends on the final type. For example, UNICODE turns the switch on,
        // shows the group and bottom layout, and hides zhuLayout; NONE hides the group and the
        // bottom layout.
        needYanhuoSwitch.setState(mYanhuoTypeEnum!=YanhuoTypeEnum.NONE);
        bottomLayout.setVisibility(mYanhuoTypeEnum!=YanhuoTypeEnum.NONE?View.VISIBLE:View.GONE);
        zhuLayout.setVisibility(mYanhuoTypeEnum == YanhuoTypeEnum.UNICODE ? View.GONE : View.VISIBLE);
        mTypeGroup.setVisibility(mYanhuoTypeEnum==YanhuoTypeEnum.NONE? View.GONE: View.VISIBLE);

    }

    /**
     * Maps the checked radio id to a type. Any other id, including the -1 that RadioGroup reports
     * when nothing is checked, gives NONE.
     */
    private YanhuoTypeEnum getYanhuoTypeEnum(int checkedId) {
        if (checkedId == R.id.rbtn_skuid){//SKUID
            return YanhuoTypeEnum.SKUID;
        }else if (checkedId == R.id.rbtn_unicode){//唯一码
            return YanhuoTypeEnum.UNICODE;
        }else if (checkedId ==R.id.rbtn_fzm){//辅助码
            return YanhuoTypeEnum.FUZHUMA;
        }else return YanhuoTypeEnum.NONE;
    }

    private void initListener() {
        mTypeGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // zhuLayout is hidden only for the unique code button.
                zhuLayout.setVisibility(checkedId==R.id.rbtn_unicode ? View.GONE : View.VISIBLE);

                mYanhuoTypeEnum = getYanhuoTypeEnum(checkedId);

                // Each change is persisted at once and overwrites the stored type.
                mSp.addJustSetting(YH_TYPE_SP, JSON.toJSONString(mYanhuoTypeEnum));

            }
        });

        // Each of these switches writes its boolean to mSp on every change.
        showGoodsSwitch.setSlideListener(new SlideSwitch.SlideListener() {
            @Override
            public void open() {
                showCompletedGoods = true;
                mSp.addJustSettingBoolean(showCompletedGoodsSp,showCompletedGoods);
            }
            @Override
            public void close() {
                showCompletedGoods = false;
                mSp.addJustSettingBoolean(showCompletedGoodsSp,showCompletedGoods);
            }
        });

        needYanhuoSwitch.setSlideListener(new SlideSwitch.SlideListener() {
            @Override
            public void open() {
                mTypeGroup.setVisibility(View.VISIBLE);
                bottomLayout.setVisibility(View.VISIBLE);

                // Stores the type of whichever button is still checked in the hidden group, so
                // turning the switch back on restores the earlier choice; with no button checked,
                // this stores NONE.
                mSp.addJustSetting(YH_TYPE_SP, JSON.toJSONString(getYanhuoTypeEnum(mTypeGroup.getCheckedRadioButtonId())));

                zhuLayout.setVisibility(mYanhuoTypeEnum == YanhuoTypeEnum.UNICODE ? View.GONE : View.VISIBLE);

            }
            @Override
            public void close() {
                mTypeGroup.setVisibility(View.GONE);
                bottomLayout.setVisibility(View.GONE);
                // Turning the switch off stores NONE but does not clear the radio selection.
                mSp.addJustSetting(YH_TYPE_SP, JSON.toJSONString(YanhuoTypeEnum.NONE));
            }
        });

        zhuSwitch.setSlideListener(new SlideSwitch.SlideListener() {
            @Override
            public void open() {
                zhuYanhuo = true;
                mSp.addJustSettingBoolean(zhuYanhuoSp,zhuYanhuo);
            }
            @Override
            public void close() {
                zhuYanhuo = false;
                mSp.addJustSettingBoolean(zhuYanhuoSp,zhuYanhuo);
            }
        });

        findViewById(R.id.btn_reset).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                JhtDialog.showConfirm(YanhuoSetActivity.this, "确认重置配货？", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                    }
                }, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // No reset work happens in this class; confirming only returns RESULT_OK
                        // and closes the screen.
                        setResult(Activity.RESULT_OK);
                        finish();
                    }
                });
            }
        });
        findViewById(R.id.btn_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Without this permission the user only gets a toast, and no dialog is shown.
                if(!mSp.isShow("@配单-取消订单")){
                    showToast("没有取消配货单权限，请联系管理员开通");
                    return;
                }

                // cancelOrder runs only from the second listener; the first listener does nothing.
                JhtDialog.showConfirm(YanhuoSetActivity.this, "确认取消订单？", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                    }
                }, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        cancelOrder();
                    }
                });
            }
        });
    }

    /**
     * Sends the raw order id, not a JSON string, as the single payload item. On success it shows a
     * toast, sets result code -2 and finishes; on failure the screen stays open with an error
     * dialog. The loading dialog is stopped on both paths.
     */
    public void cancelOrder() {
        List<Object> datas = new ArrayList<>();
        datas.add(orderid);
        DialogJst.startLoading(this);
        NetHelper.post("/jht/webapi/saleorder.aspx#isAllowReturnValue=true", "CancelOrder", datas,
                new RequestCallBack<String>() {
                    @Override
                    public void onSuccess(String data, String msg) {
                        showToast("取消成功");
                        setResult(-2);
                        finish();
                        DialogJst.stopLoading();
                    }

                    @Override
                    public void onFailure(int errCode, String errMsg) {
                        JhtDialog.showError(YanhuoSetActivity.this, errMsg);
                        DialogJst.stopLoading();
                    }
                });
    }

}
