/*
 * Shows one user account, passed in as the "userModel" extra, and lets the operator change it.
 * Three switches control whether the account is enabled and whether it sees cost prices and sale
 * prices. Every switch change posts the whole model to SaveUser and reverts the switch if the call
 * fails. Rows open sub-screens for permissions, profile details, warehouses, suppliers, payment
 * types and bill types, and one row deletes the account through RemoveScUser. Any successful
 * change, here or in a sub-screen that returns RESULT_OK, is reported to the caller as RESULT_OK.
 */
package com.tortarel.juhuotong.ui.setting.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;

import com.alibaba.fastjson.JSONObject;
import com.tortarel.JustErp.lib.logic.MainBaseActivity;
import com.tortarel.JustErp.lib.logic.storage.internet.okhttp.NetHelper;
import com.tortarel.JustErp.lib.logic.storage.internet.okhttp.RequestCallBack;
import com.tortarel.JustErp.lib.logic.storage.sharedpreference.JustSP;
import com.tortarel.JustErp.lib.logic.util.DialogJst;
import com.tortarel.JustErp.lib.style.view.JhtDialog;
import com.tortarel.JustErp.lib.utils.com.SlideSwitch;
import com.tortarel.juhuotong.R;
import com.tortarel.juhuotong.model.Type;
import com.tortarel.juhuotong.model.UserModel;
import com.tortarel.juhuotong.ui.BillingDataManager;
import com.tortarel.juhuotong.ui.VersionManager;
import com.tortarel.juhuotong.util.PermissionUtil;
import com.tortarel.juhuotong.warehouse.activity.BindWareHouseActivity;

import java.util.ArrayList;
import java.util.List;

public class UserSetActivity extends MainBaseActivity {

    /**
     * The account being edited: updateUser changes it in place, and the permission, detail and
     * binding screens receive it or its u_id.
     */
    private UserModel userModel;
    private SlideSwitch switch_enble;
    private SlideSwitch switch_enble_cost_price, mSalePriceSlide;
    private LinearLayout mDeleteLayout;
    /**
     * Set in initData; false when the edited account is the logged-in user, so the delete row then
     * only shows a warning.
     */
    private boolean mCanDelete;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_set);
        isShowInputBtn = false;
        // Must be read before initView and initData, because both dereference userModel.
        userModel = (UserModel) this.getIntent().getSerializableExtra("userModel");
        initView();
        initData();
    }

    private void initView() {
        switch_enble = (SlideSwitch) findViewById(R.id.switch_enble);
        switch_enble_cost_price = (SlideSwitch) findViewById(R.id.switch_enble_cost_price);
        mSalePriceSlide = (SlideSwitch) findViewById(R.id.switch_enable_sale_price);
        //权限设置
        findViewById(R.id.ll_account).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Buyer-type billing opens a different permission screen. The title joins the
                // name, or "新增" when the name is null, with a role label chosen by whether
                // roleArray contains "11": for example, a null name with roles ["11"] gives
                // "新增-管理员".
                Intent intent = new Intent(UserSetActivity.this, BillingDataManager.getInstance().type == Type.BUYER ? BuyerUserPerSetActivity.class : PermissionAllocationActivity.class);
                intent.putExtra("roles", userModel.roles);
                intent.putExtra("u_id", userModel.u_id);
                intent.putExtra("title", (userModel.name == null ? "新增" : userModel.name) + "-" + (userModel.roleArray != null && userModel.roleArray.contains("11") ? "管理员" : "开单员"));
                // Request code 1000; onActivityResult only checks the result code, so an OK here
                // marks this screen's result as OK too.
                startActivityForResult(intent, 1000);

            }
        });

        switch_enble.setSlideSwitchListener(new SlideSwitch.SlideSwitchListener() {
            @Override
            public void open(SlideSwitch view) {
                // The test-login setting blocks the change and puts the switch back to off.
                // close() below does the same in reverse.
                if (mSp.getJustSettingBoolean("isTestLogin", false)) {
                    showToast("体验账号不能操作该功能");
                    view.setState(false);
                    return;
                }
                // updateUser reads enabled from the switch again, so this assignment and the
                // switch state must agree.
                userModel.enabled = true;
                updateUser(switch_enble);
            }

            @Override
            public void close(SlideSwitch view) {
                if (mSp.getJustSettingBoolean("isTestLogin", false)) {
                    showToast("体验账号不能操作该功能");
                    view.setState(true);
                    return;
                }
                userModel.enabled = false;
                updateUser(switch_enble);
            }
        });

        // Both directions make the same call, because updateUser reads every switch's current
        // state rather than the direction of the change.
        switch_enble_cost_price.setSlideSwitchListener(new SlideSwitch.SlideSwitchListener() {
            @Override
            public void open(SlideSwitch view) {
                updateUser(switch_enble_cost_price);
            }

            @Override
            public void close(SlideSwitch view) {
                updateUser(switch_enble_cost_price);
            }
        });

        mSalePriceSlide.setSlideSwitchListener(new SlideSwitch.SlideSwitchListener() {
            @Override
            public void open(SlideSwitch view) {
                updateUser(mSalePriceSlide);
            }

            @Override
            public void close(SlideSwitch view) {
                updateUser(mSalePriceSlide);
            }
        });

        //资料修改
        findViewById(R.id.layout_update).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent1 = new Intent(UserSetActivity.this, UserDetialActivity.class);
                intent1.putExtra("userModel", userModel);
                UserSetActivity.this.startActivityForResult(intent1, 10);
                overridePendingTransition(R.anim.anim_from_right, R.anim.anim_to_left);

            }
        });
        //仓库设置
        if (BillingDataManager.getInstance().isMainWarehouseAccout() && BillingDataManager.getInstance().isWareHouseSwitchOpen() && BillingDataManager.getInstance().isManagerRole()) {
            // The warehouse row shows only when all three checks pass: main warehouse account,
            // warehouse switch open and manager role.
            findViewById(R.id.warehouse_set).setVisibility(View.VISIBLE);
        } else {
            findViewById(R.id.warehouse_set).setVisibility(View.GONE);
        }
        findViewById(R.id.warehouse_set).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(UserSetActivity.this, BindWareHouseActivity.class);
                intent.putExtra("u_id", userModel.u_id);
                startActivityAni(intent);
            }
        });
        //分配供应商
        findViewById(R.id.layout_bind_purchase).setVisibility(BillingDataManager.getInstance().isManagerRole() ? View.VISIBLE : View.GONE);
        findViewById(R.id.layout_bind_purchase).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(UserSetActivity.this, BindPurchaseActivity.class);
                intent.putExtra("userId", userModel.u_id);
                startActivityAni(intent);
            }
        });
        //允许使用的支付方式
        findViewById(R.id.layout_bind_pay).setVisibility(BillingDataManager.getInstance().isManagerRole() ? View.VISIBLE : View.GONE);
        findViewById(R.id.layout_bind_pay).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(UserSetActivity.this, PaymentTypeActivity.class);
                intent.putExtra("userId", userModel.u_id);
                startActivityAni(intent);
            }
        });
        //允许使用的单据类型
        findViewById(R.id.layout_bind_bill_type).setVisibility(VersionManager.isFreeVersion() ? View.GONE : View.VISIBLE);
        // Bill-type binding is hidden in the free version. The supplier and payment rows above are
        // shown only to managers.
        findViewById(R.id.layout_bind_bill_type).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(UserSetActivity.this, BindUserBillTypeActivity.class);
                intent.putExtra("userId", userModel.u_id);
                startActivityAni(intent);
            }
        });

    }

    /**
     * Sets the screen title and the rules for enabling and deleting, which depend on whether the
     * logged-in user is a manager and whether they are viewing their own account.
     */
    private void initData() {
        initTitleLayout(userModel.name);
        findViewById(R.id.layout_price_set).setVisibility(View.VISIBLE);
        mDeleteLayout = (LinearLayout) findViewById(R.id.layout_account_delete);
        if (BillingDataManager.getInstance().isManagerRole()) {
            mDeleteLayout.setVisibility(View.VISIBLE);
            // A manager cannot disable or delete their own account, so the enable row is hidden
            // and deletion is turned off.
            if (!TextUtils.equals(JustSP.getInstance().getUserID(), userModel.u_id)) {  //不能对自己禁用或删除
                findViewById(R.id.ll_enable).setVisibility(View.VISIBLE);
                mCanDelete = true;
                switch_enble.setState(userModel.enabled);
            } else {
                findViewById(R.id.ll_enable).setVisibility(View.GONE);
                // Only the delete icon and title are dimmed. The row stays clickable, and
                // mCanDelete false makes it show "不可删除".
                PermissionUtil.setAlaph(findViewById(R.id.iv_account_del), false);
                PermissionUtil.setAlaph(findViewById(R.id.delete_title), false);

                mCanDelete = false;
            }
        } else {
            // Non-managers see the enable switch but never the delete row.
            findViewById(R.id.ll_enable).setVisibility(View.VISIBLE);
            switch_enble.setState(userModel.enabled);
            mDeleteLayout.setVisibility(View.GONE);
        }

        // Runs after initView has bound the price switches, because it sets their initial state.
        getAllowViewCostPrice();

        mDeleteLayout.setOnClickListener(new View.OnClickListener() {   //删除账号
            @Override
            public void onClick(View v) {
                if (mSp.getJustSettingBoolean("isTestLogin", false)) {
                    showToast("体验账号不能操作该功能");
                    return;
                }
                if (mCanDelete) {
                    // The first listener does nothing; only the second button calls removeUser.
                    JhtDialog.showConfirm(UserSetActivity.this, "删除后不可恢复，确认删除账号？", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                        }
                    }, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            removeUser();
                        }
                    });
                } else {
                    JhtDialog.showWarn(UserSetActivity.this, "不可删除");
                }
            }
        });
    }

    //修改账号权限
    private void updateUser(final SlideSwitch slideSwitch) {
        // All three switches are copied into the model, so any single toggle saves all three
        // values. isAllow is stored as the string "true" or "false".
        userModel.isAllow = switch_enble_cost_price.getState() + "";
        userModel.isShowSalePrice = mSalePriceSlide.getState();
        userModel.enabled = switch_enble.getState();
        // Rebuilds the comma list from roleArray: ["11","3"] becomes "11,3," and is trimmed below
        // to "11,3". If roleArray is null, roles stays "" and srcroles keeps its old value.
        userModel.roles = "";
        if (userModel.roleArray != null) {
            userModel.srcroles = userModel.roleArray.toString();
            for (String role : userModel.roleArray) {
                userModel.roles += role + ",";
            }
        }

        if (userModel.roles.endsWith(",")) {
            userModel.roles = userModel.roles.substring(0, userModel.roles.length() - 1);
        }
        List<Object> params = new ArrayList<>();
        params.add(userModel.u_id);
        // SaveUser takes two arguments in order: the account id and the whole model serialised as
        // JSON.
        params.add(JSONObject.toJSONString(userModel));
        DialogJst.startLoading(UserSetActivity.this);
        NetHelper.post("/jht/webapi/user.aspx", "SaveUser", params, new RequestCallBack() {
            @Override
            public void onSuccess(Object result, String msg) {
                DialogJst.stopLoading();
                showToast("修改成功");
                // Editing one's own account also updates the session-wide price visibility flags
                // so they take effect at once. The comparison ignores case.
                if (userModel.u_id.equalsIgnoreCase(mSp.getUserID())) {
                    BillingDataManager.getInstance().showCostPrice = switch_enble_cost_price.getState();
                    BillingDataManager.getInstance().showSalePrice = mSalePriceSlide.getState();
                }
                setResult(RESULT_OK);
            }

            @Override
            public void onFailure(int code, String msg) {
                DialogJst.stopLoading();
                // Flips only the switch that triggered the save back to its previous state; the
                // other switches keep their values.
                slideSwitch.setState(!slideSwitch.getState(), false);
                JhtDialog.showError(UserSetActivity.this, msg);
            }
        });
    }

    //删除账号
    private void removeUser() {
        // Unlike updateUser, no loading dialog is shown. On success the screen closes with
        // RESULT_OK so the caller can drop the account.
        List<Object> list = new ArrayList<>();
        list.add(userModel.u_id);
        NetHelper.getInstance();
        NetHelper.post("/jht/webapi/user.aspx#isAllowReturnValue=true", "RemoveScUser", list, new RequestCallBack() {
            @Override
            public void onSuccess(Object result, String msg) {
                showToast("删除成功");
                setResult(RESULT_OK);
                finish();
            }

            @Override
            public void onFailure(int code, String msg) {
                JhtDialog.showError(UserSetActivity.this, msg);
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any child screen that returns OK, whatever the request code, makes this screen's result
        // OK, so the caller knows to reload.
        if (resultCode == RESULT_OK) {
            setResult(RESULT_OK);
        }
    }

    private void setAllowViewCostPrice(String isAllow, final boolean isSalePrice) {
    }

    //查询是否允许查看成本价
    private void getAllowViewCostPrice() {
        //从账号信息中读取
        if (null != userModel) {
            // Initial states come from show_cost_price and showSalePrice. Without a model, both
            // switches default to on.
            switch_enble_cost_price.setState(userModel.show_cost_price, false);
            mSalePriceSlide.setState(userModel.showSalePrice, false);
        } else {
            switch_enble_cost_price.setState(true, false);
            mSalePriceSlide.setState(true, false);
        }

        // Copies the initial states into the session flags only when the account shown belongs to
        // the logged-in user.
        if (null != userModel && userModel.u_id.equalsIgnoreCase(mSp.getUserID())) {
            BillingDataManager.getInstance().showCostPrice = switch_enble_cost_price.getState();
            BillingDataManager.getInstance().showSalePrice = mSalePriceSlide.getState();
        }
    }

}
