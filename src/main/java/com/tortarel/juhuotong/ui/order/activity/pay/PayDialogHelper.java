/*
 * Opens the order payment screen's pickers and input popups and passes each confirmed choice to
 * the one OnCommitListener given at construction. Each show method builds its own window, attaches
 * a callback and returns. The callback sends the chosen value together with a fixed tag string,
 * and the receiver uses that tag to tell which dialog produced it. The free-amount flow chains the
 * amount popup into a custom-input window, and both run the same maximum-amount check before
 * committing.
 */
package com.tortarel.juhuotong.ui.order.activity.pay;

import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.tortarel.JustErp.lib.logic.BaseActivity;
import com.tortarel.JustErp.lib.logic.util.CurrencyUtil;
import com.tortarel.JustErp.lib.logic.util.DateUtil;
import com.tortarel.JustErp.lib.style.view.BottomItemWindow;
import com.tortarel.JustErp.lib.style.view.JhtDialog;
import com.tortarel.JustErp.lib.style.view.MoneyPopu;
import com.tortarel.JustErp.lib.style.view.numkeyboard.InputWindow;
import com.tortarel.JustErp.lib.style.wheelpicker.DateSinglePickerWindow;
import com.tortarel.JustErp.lib.utils.StringUtil;
import com.tortarel.juhuotong.address.Lists;
import com.tortarel.juhuotong.address.LogisticCompanySelector;
import com.tortarel.juhuotong.address.model.LogisticsCompanyModel;
import com.tortarel.juhuotong.globalconfig.model.GlobalConfig;
import com.tortarel.juhuotong.model.OnCommitListener;
import com.tortarel.juhuotong.model.sku.SkuCheckModel;
import com.tortarel.juhuotong.ui.ShopGroupManager;
import com.tortarel.juhuotong.ui.VersionManager;
import com.tortarel.juhuotong.ui.mine.bean.ShopModel;
import com.tortarel.juhuotong.ui.order.model.bean.OrderEntity;
import com.tortarel.juhuotong.ui.order.model.bean.OrderPayTypeModel;
import com.tortarel.juhuotong.ui.order.widget.OrderPayTypeSelector;
import com.tortarel.juhuotong.ui.order.widget.PriceRuleSelector;
import com.tortarel.juhuotong.ui.setting.model.bean.CheckOutTypeModel;
import com.tortarel.juhuotong.warehouse.WarehouseUtils;
import com.tortarel.juhuotong.warehouse.model.WareHouseEntity;
import com.tortarel.juhuotong.warehouse.widget.ShopSelector;

import java.util.ArrayList;
import java.util.List;

/**
 * 订单组合类弹框，如：选择退货库，选择物流公司等等
 */
public class PayDialogHelper {
    /**
     * Hosts every window opened here and supplies the toast used for rejected free amounts.
     */
    private BaseActivity                activity;
    /**
     * Single receiver for all results. It may be null, so every callback checks it before calling
     * onCommit.
     */
    private OnCommitListener            onDialogCommitListener;
    private DateSinglePickerWindow datePickerWindow;


    public PayDialogHelper(BaseActivity activity, OnCommitListener listener) {
        this.activity = activity;
        onDialogCommitListener = listener;

    }

    /**
     * 显示店铺框
     */
    public void showShopDialog(String currentShop_id) {
        // Nothing is shown when the shop list has no entries.
        ArrayList<ShopModel> currentList = ShopGroupManager.getInstance().getShopList ();
        if (!Lists.notEmpty(currentList)){
            return;
        }
        ShopSelector dialog = new ShopSelector(activity, currentList, currentShop_id);
        dialog.showDialog();
        dialog.setOnBottomDialogClickListener(new ShopSelector.OnBottomDialogClickListener() {
            @Override public void dialogClick(Object object) {
                // Only ShopModel results are forwarded, with the tag "选择店铺".
                if (object instanceof ShopModel) {
                    if (onDialogCommitListener != null) onDialogCommitListener.onCommit(object, "选择店铺");
                }
            }
        });


    }

    /**
     * 显示仓库框
     */
    public void showWareHouseDialog(WareHouseEntity currentHouse) {
        // A null current warehouse is passed as an empty id. The result is forwarded only when the
        // picked entry has a non-empty name.
        WarehouseUtils.showWareHouseDialog(currentHouse == null ? "" : currentHouse.id,
                WarehouseUtils.getCurrentWarehouselist(), activity,
                new WarehouseUtils.ISelectWareHouseListener() {
                    @Override
                    public void selectWarehouse(WareHouseEntity warehouseEntity) {
                        if (!TextUtils.isEmpty(warehouseEntity.name) && onDialogCommitListener != null)
                            onDialogCommitListener.onCommit(warehouseEntity, "选择仓库");
                    }
                });
    }

    //显示退货仓选择框
    public void showReturnWareHouseDialog (ArrayList<WareHouseEntity> wareHouseList,String selectWareHouseId) {
        // Same flow as showWareHouseDialog, but with a caller-supplied list and title. The commit
        // tag "选择退货库" differs from the title text.
        WarehouseUtils.showWareHouseDialog(selectWareHouseId != null ? selectWareHouseId : "", wareHouseList,
                "选择退货仓",activity,new WarehouseUtils.ISelectWareHouseListener() {
                    @Override
                    public void selectWarehouse(WareHouseEntity warehouseEntity) {
                        if (!TextUtils.isEmpty(warehouseEntity.name) && onDialogCommitListener != null)
                            onDialogCommitListener.onCommit(warehouseEntity, "选择退货库");
                    }
                });
    }
    //显示零头抹零框
    public void showFreeDialog(String maxFreeAmount, String totalAmount) {
        float    maxFreeFloat = StringUtil.toFloat(maxFreeAmount);
        double    amountDouble = StringUtil.toDouble(totalAmount);

        // A configured maximum of exactly 0 blocks the popup only when the total is positive. An
        // empty maximum string skips this check, and so do a zero or negative total.
        if (!StringUtil.isEmpty(maxFreeAmount) && maxFreeFloat == 0 && amountDouble > 0) {
            JhtDialog.showTip(activity, "当前不允许设置抹零金额");
            return;
        }

        final MoneyPopu moneyPopu = new MoneyPopu(activity);
        // The total is put through CurrencyUtil.div by 1 at scale 2 and cut to its last 8
        // characters. If this gives "123456789.50" (length 12), the popup starts at "56789.50". A
        // negative "-123456.78" (length 10) keeps "23456.78" and gets its sign back as
        // "-23456.78".
        String amount = CurrencyUtil.div(totalAmount, "1", 2);
        int len = amount.length();
        if (amountDouble > 0 && len > 8) {
            amount = amount.substring(len - 8, len);
        }else if (amountDouble < 0 && len > 9) {
            amount = "-" + amount.substring(len - 8, len);
        }
        // This is the base the entered amount is subtracted from. It is final so the popup
        // callback can capture it.
        final String originalAmount = amount;

        moneyPopu.show(StringUtil.toDouble(originalAmount), new MoneyPopu.OnMoneyEditCommitListener() {
            @Override
            public void onCommit(double money) {
                String str = money + "";
                // A zero entry becomes the numeric-zero string "00000.00", so subMoney equals the
                // whole original amount.
                if (money == 0) {
                    str = "00000.00";
                }

                // The free amount is the shown amount minus the amount kept. For example, 128.50
                // shown and 128 entered commits "0.50", tagged "抹零".
                String subMoney = CurrencyUtil.subtractBigDecimal(originalAmount, str);
                if (isMolingOverMaxFreeAmount(maxFreeAmount, subMoney)) {
                    activity.showToast("抹零金额不能超过最大抹零金额");
                    return;
                }

                if (onDialogCommitListener != null)
                    onDialogCommitListener.onCommit(subMoney, "抹零");
            }
        });

        // The popup's extra button closes it and opens the custom-input window. It passes the raw
        // maximum and the parsed total, whose sign decides the input's prefix.
        moneyPopu.setOnSkuEditCommitListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                moneyPopu.dismiss();
                showCustomizeMolingDialog(maxFreeAmount, amountDouble);
            }
        });
    }

    /**
     * 判断抹零的零头是否超过最大抹零
     *
     * @param maxfree 最大抹零
     * @param moling  抹零金额
     */
    private boolean isMolingOverMaxFreeAmount(String maxfree, String moling) {
        // Returns true only when both values are non-empty, the free amount is nonzero, the
        // maximum is above zero and the free amount is larger. A zero maximum means no limit, and
        // a negative maximum never blocks. The free amount is compared by its magnitude.
        if (!StringUtil.isEmpty(maxfree) && !StringUtil.isEmpty(moling) && StringUtil.toFloat(moling) != 0 && StringUtil.toFloat(maxfree) >= 0) {
            if (StringUtil.toFloat(maxfree) == 0) {                                          //maxfree == 0 : 不限制抹零金额
                return false;
            }

            // For example, maxfree "5" with moling "-6.2" gives |−6.2| = 6.2 > 5, so the amount is
            // rejected.
            if (Math.abs(StringUtil.toFloat(moling)) > StringUtil.toFloat(maxfree)) {

                return true;
            }
        }
        return false;
    }

    /**
     * Lets the user type the free amount directly instead of deriving it by subtraction. The typed
     * value is checked against the same maximum before it is committed with the "抹零" tag.
     */
    private void showCustomizeMolingDialog(final String maxfree, final double amountDouble) {
        final InputWindow inputWindow = new InputWindow(activity, null);
        inputWindow.apply();
        inputWindow.init("", "请输入自定义抹零金额");
        inputWindow.setPointText("·");

        // For a negative total, "-" is shown as a fixed prefix tip, and the committed value is
        // made negative to match.
        if (amountDouble < 0) {
            inputWindow.setTipViewVisibleAndTipStr(true, "-");
        }else {
            inputWindow.setTipViewVisible(false);
        }
        inputWindow.showAtLocation(activity.getWindow().peekDecorView(), Gravity.BOTTOM, 0, 0);
        inputWindow.setOnCommitListener(new InputWindow.OnCommitListener() {
            @Override
            public void onCommit(String mValue) {
                // An empty entry commits nothing.
                if (!StringUtil.isEmpty(mValue)) {
                    if (amountDouble < 0 && !mValue.contains("-")) {
                        mValue = "-" + mValue;
                    }


                    if (isMolingOverMaxFreeAmount(maxfree, mValue)) {
                        activity.showToast("抹零金额不能超过最大抹零金额");
                        return;
                    }

                    if (onDialogCommitListener != null)
                        onDialogCommitListener.onCommit(mValue, "抹零");
                }
            }
        });
    }


    /**
     * Shows the checkout-mode list. When modes is non-empty, the mode names from modes replace the
     * three built-in labels, in list order.
     */
    public void showOrderStatusTypeDialog(ArrayList<CheckOutTypeModel> modes, boolean canSend) {
        String[] contents = new String[]{"开单并发货", "开单并审核", "仅开单"};
        if (modes != null && modes.size() > 0) {
            contents = new String[modes.size()];
            for (int i = 0; i < modes.size(); i++) {
                contents[i] = modes.get(i).name;
            }
        }

        ArrayList<String> unable = null;
        // In the free version, the two non-shipping modes are passed as unavailable items.
        if (GlobalConfig.getVersion().equals(GlobalConfig.VERSION_FREE)) {
            unable = new ArrayList<>();
            unable.add("开单并审核");
            unable.add("仅开单");
        }

        BottomItemWindow window = new BottomItemWindow(activity, new BottomItemWindow.OnItemClickListener() {
            @Override
            public void onItemClick(String key) {
                if (onDialogCommitListener == null) return;
                // "开单并发货" is always committed. Any other key is committed only when
                // VersionManager.gotoVersionDetailActivity returns false for "配货验货".
                if (key.equals("开单并发货") || !VersionManager.gotoVersionDetailActivity(activity, "配货验货")) {
                    onDialogCommitListener.onCommit(key, "开单模式");
                }
            }

            @Override
            public boolean onItemLongClick(String key) {
                return false;
            }
        }, unable, contents);

        // When shipping is not allowed, "开单并发货" is added to the unavailable list. Its text view,
        // if found, is also made unclickable and dimmed to 40% opacity.
        if (!canSend) {
            TextView textView = window.getItemTextView("开单并发货");
            window.addUnableString("开单并发货");
            if (textView != null) {
                textView.setClickable(false);
                textView.setAlpha(0.4f);
            }
        }

        window.show();

    }

    public void showExpressCompanyDialog (List<LogisticsCompanyModel> modelList,LogisticsCompanyModel selectedCompany) {
        // With no selected company, an empty id is passed to the selector. Any clicked object is
        // forwarded unchecked.
        String company_id = selectedCompany == null ? "" : selectedCompany.value;
        LogisticCompanySelector dialog = new LogisticCompanySelector(activity, modelList, company_id);
        dialog.showDialog();
        dialog.setOnBottomDialogClickListener(new LogisticCompanySelector.OnBottomDialogClickListener() {
            @Override
            public void dialogClick(Object object) {
                if (onDialogCommitListener != null) onDialogCommitListener.onCommit(object, "选择快递公司");
            }
        });
    }

    /**
     * 编辑运费框
     */
    public void showEditFreightDialog() {
        // The raw entered text is committed with the tag "编辑运费", without parsing or range checks
        // here.
        final InputWindow inputWindow = new InputWindow(activity, null);
        inputWindow.apply();
        inputWindow.setPointText("·");
        inputWindow.init("快递费用", "金额");
        inputWindow.showAtLocation(activity.getWindow().peekDecorView(), Gravity.BOTTOM, 0, 0);
        inputWindow.setOnCommitListener(new InputWindow.OnCommitListener() {
            @Override
            public void onCommit(final String mValue) {
                if (onDialogCommitListener == null) return;
                onDialogCommitListener.onCommit(mValue, "编辑运费");

            }
        });
    }

    public void showCancelPayTypeDialog(OrderEntity orderEntity) {
        // Returns silently when the order has no payment records.
        if (orderEntity == null || orderEntity.pays == null || orderEntity.pays.size() == 0) return;
        boolean hasSettled = false;
        ArrayList<String> listedSettleIds = new ArrayList<>();
        String settledTip = "该订单已清账，如需作废已收金额，请先作废清账记录";
        for (OrderPayTypeModel pay : orderEntity.pays) {
            // Each settle_id is appended only once. For example, pays settled as A, A, B produce
            // the tip suffix "【A】 【B】 ".
            if (pay.is_settle && !listedSettleIds.contains(pay.settle_id)) {
                hasSettled = true;
                settledTip += "【" + pay.settle_id + "】 ";
                listedSettleIds.add(pay.settle_id);
            }

        }

        // If any payment is already settled, only the tip is shown and the void selector never
        // opens.
        if (hasSettled) {
            JhtDialog.showTip(activity, settledTip);
            return;

        }

        OrderPayTypeSelector dialog = new OrderPayTypeSelector(activity, orderEntity.pays);
        dialog.showDialog();
        dialog.setOnZuoFeiialogClickListener(new OrderPayTypeSelector.OnZuoFeiialogClickListener() {
            @Override
            public void confirmClick(Object object) {
                // The selector's confirmed object is forwarded with the tag "作废支付单".
                if (onDialogCommitListener != null) onDialogCommitListener.onCommit(object, "作废支付单");
            }
        });
    }

    public void showPriceRuleTypeDialog(List<SkuCheckModel> list) {
        PriceRuleSelector dialog = new PriceRuleSelector(activity, list);
        dialog.showDialog();
        dialog.setOnRuleClickListener(new PriceRuleSelector.OnRuleClickListener() {
            @Override
            public void leftClick() {
                // The left button commits true and the right button commits false, both under the
                // tag "分销价格策略".
                if (onDialogCommitListener != null)
                    onDialogCommitListener.onCommit(true, "分销价格策略");
            }

            @Override
            public void rightClick() {
                if (onDialogCommitListener != null)
                    onDialogCommitListener.onCommit(false, "分销价格策略");
            }
        });

    }

    public void showAddRemarkPopu(String remark) {
        // The existing remark is prefilled, and whatever text is confirmed is committed with the
        // tag "添加备注".
        JhtDialog.showHighInputText(activity, "添加备注", remark, new JhtDialog.OnInputCommitListener() {
            @Override
            public void onInputCommit(String mValue) {
                if (onDialogCommitListener != null)
                    onDialogCommitListener.onCommit(mValue, "添加备注");
            }
        });
    }

    public void showDatePickerWindow(boolean isOrderDatePick, String date) {
        // A new picker is built on every call. The flag picks both the commit tag and the label,
        // order date or payment date.
        DateSinglePickerWindow datePickerWindow = new DateSinglePickerWindow(activity, new DateSinglePickerWindow.OnDateSingleSelectedListener() {
            @Override
            public void onDateSelected(String dateStr) {
                if (onDialogCommitListener != null)
                    onDialogCommitListener.onCommit(dateStr, isOrderDatePick ? "修改开单时间" : "修改结算时间");
            }
        });
        datePickerWindow.show();
        // An empty date falls back to DateUtil.getNextDay with a day offset of 0 in YMDHMS format.
        datePickerWindow.initDate(isOrderDatePick ? "开单时间: " : "付款时间: ", StringUtil.isEmpty(date) ? DateUtil.getNextDay(DateUtil.YMDHMS, 0) : date);
    }

}
