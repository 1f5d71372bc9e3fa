/*
 * Binds a three-level purchase-order list with BaseMultiItemQuickAdapter: take-record header rows
 * (TakeRecordModel), product group rows (GroupItem holding ProductModel) and SKU child rows
 * (ChildItem holding SkuModel). Each row type is mapped to its own layout in the constructor, and
 * convert dispatches on the view type to the group or child binder. The results depend on
 * adapter-wide state set through the setters (showType, status, multi-select mode and several
 * visibility flags), which is read only while binding. In ADD_GOODS mode, one shared focus
 * listener and one shared text watcher write typed quantities back into the SkuModel and report
 * each change to OnQtyChangedListener.
 */
package com.example.purchaselibrary.adapter;

import android.graphics.Color;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseMultiItemQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.chad.library.adapter.base.entity.MultiItemEntity;
import com.example.purchaselibrary.BaseActivity;
import com.example.purchaselibrary.R;
import com.example.purchaselibrary.model.ProductModel;
import com.example.purchaselibrary.model.SkuModel;
import com.example.purchaselibrary.model.TakeRecordModel;
import com.tortarel.JustErp.lib.logic.util.CurrencyUtil;
import com.tortarel.JustErp.lib.logic.util.DateUtil;
import com.tortarel.JustErp.lib.style.view.ChildItem;
import com.tortarel.JustErp.lib.style.view.GroupItem;
import com.tortarel.JustErp.lib.style.view.MEasySwipeMenuLayout;
import com.tortarel.JustErp.lib.utils.Animator;
import com.tortarel.JustErp.lib.utils.StringUtil;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class PurchaseOrderDetialAdapter extends BaseMultiItemQuickAdapter<MultiItemEntity, BaseViewHolder> {
    OnQtyChangedListener onQtyChangedListener;
    /**
     * View type for take-record header rows; these rows skip the click and swipe setup that group
     * and child rows get.
     */
    public static final int TYPE_LEVEL_t = -1;
    public static final int TYPE_LEVEL_0 = 0;
    public static final int TYPE_LEVEL_1 = 1;

    public enum SHOW_TYPE {
        NORMAL, //一般样式
        EDIT_ORDER_DETIAL, //编辑采购单的点进来的样式
        ADD_GOODS,//新增商品
        PAY_PAGE//先款后货页面
    }

    /**
     * When true, the iv_check selection box is shown on every group and child row, and the group's
     * left spacer is hidden.
     */
    public boolean isMulHandling = false;

    private boolean showMenuImgBtn;//是否显示菜单按钮
    /**
     * Compared against literal status strings on every bind, so it must stay non-null; the empty
     * default matches none of them.
     */
    private String status = "";

    public void setMulHandling(boolean mulHandling) {
        isMulHandling = mulHandling;
    }

    private boolean mIsFirstDateVisible;

    public void setStatus(String status) {
        this.status = status;
    }

    /**
     * The quantity EditText that last gained focus; textWatcher only acts on this view.
     */
    private EditText mFocusEdit;
    //获取焦点监听
    View.OnFocusChangeListener onFocusChangeListener = new View.OnFocusChangeListener() {
        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            // Only gaining focus is recorded, so mFocusEdit keeps pointing at the last focused
            // edit after it loses focus.
            if (hasFocus) {
                mFocusEdit = (EditText) v;
            }
        }
    };
    TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            // The isFocused check makes text set during binding on an edit that does not have
            // focus, such as a recycled row, leave the models alone. Only the user's own typing in
            // the focused edit updates a SkuModel.
            if (mFocusEdit != null && mFocusEdit.isFocused()) {
                // The tag was set to the row's ChildItem in bindChildData, so the watcher can
                // reach the SkuModel without a position.
                ChildItem childItem = (ChildItem) mFocusEdit.getTag();
                SkuModel skuModel = (SkuModel) childItem.getData();
                String qty = mFocusEdit.getText().toString();
                // Clearing the field stores "0" rather than an empty quantity.
                skuModel.qty = qty.equals("") ? "0" : qty;
                if (onQtyChangedListener != null) {
                    onQtyChangedListener.onQtyChanged(childItem);
                }
            }
        }
    };


    SHOW_TYPE showType = SHOW_TYPE.NORMAL;
    private boolean hideTopRoom = false;
    private boolean showTakedQty;//是不是显示剩余拿货数量

    /**
     * Passes null data, so the list starts empty until data is supplied.
     */
    public PurchaseOrderDetialAdapter() {
        super(null);
        addItemType(TYPE_LEVEL_t, R.layout.item_record_top, BaseViewHolder.class);
        addItemType(TYPE_LEVEL_0, R.layout.item_purchase_detial_group, BaseViewHolder.class);
        addItemType(TYPE_LEVEL_1, R.layout.item_purchase_detial_child, BaseViewHolder.class);
    }

    @Override
    protected void convert(BaseViewHolder helper, MultiItemEntity item) {
        switch (helper.getItemViewType()) {
            // Header text combines created, i_id_qty, qty and an optional status in parentheses; a
            // 作废 record is drawn at 0.3 alpha.
            case TYPE_LEVEL_t: {
                TakeRecordModel takeRecordModel = (TakeRecordModel) item.getData();
                helper.setText(R.id.tv_header, takeRecordModel.created + "   " + takeRecordModel.i_id_qty + "款"
                        + takeRecordModel.qty + "件" + (StringUtil.isEmpty(takeRecordModel.status) ? "" : ("(" + takeRecordModel.status + ")")));
                StringUtil.setSignedTxtSpan((TextView) helper.getView(R.id.tv_header), 0, Color.parseColor("#ff0000"), 0, "作废");
                helper.setAlpha(R.id.tv_header, (!StringUtil.isEmpty(takeRecordModel.status) && takeRecordModel.status.equals("作废")) ? 0.3f : 1);
                // Returns early, so header rows never register the delete, price or check clicks
                // or touch a swipe layout.
                return;
            }
            case TYPE_LEVEL_0:
                bindGroupData(helper, (GroupItem) item);
                break;
            case TYPE_LEVEL_1:
                bindChildData(helper, (ChildItem) item);
                break;
            default:
                break;
        }
        // These calls run for both group and child rows, so both layouts are expected to contain
        // these ids, including swipe_group.
        helper.addOnClickListener(R.id.btn_del_twice);
        helper.addOnClickListener(R.id.btn_del);
        helper.addOnClickListener(R.id.btn_change_price);
        helper.setVisible(R.id.iv_check, isMulHandling);
        helper.addOnClickListener(R.id.iv_check);
        MEasySwipeMenuLayout swipeLayout = helper.getView(R.id.swipe_group);
        // Left swipe (the delete menu) is allowed only while the order status is 待审核.
        swipeLayout.setCanLeftSwipe(status.equals("待审核"));
        // Stores the bind-time adapter position so the touch listener can find this row's views
        // later.
        swipeLayout.setObject(helper.getAdapterPosition());
        swipeLayout.setOnBeforeSwipeTouchListener(new MEasySwipeMenuLayout.OnBeforeSwipeTouchListener() {
            @Override
            public void onBeforeSwipeTouch(Object objectFlag) {
                // Views are looked up by position at touch time rather than held from binding. A
                // row that is not currently laid out returns null and the animation is skipped.
                int position = (int) objectFlag;
                View deleteView = getViewByPosition(position, R.id.btn_del);
                View front = getViewByPosition(position, R.id.btn_del_twice);
                if (deleteView == null || front == null) {
                    return;
                }
                Animator.translate(front, deleteView.getRight(), deleteView.getRight(), 0, 0, 0);
            }
        });
    }

    /**
     * 计算最小和最大进价
     */
    private void setMinAndMaxCostPrice(ProductModel productModel) {
        // Both bounds stay "0" when there is no SKU list or it is empty.
        String min = "0";
        String max = "0";
        ArrayList<SkuModel> skuModels = null;
        if (productModel != null) {
            // items wins over skus when both are set.
            if (productModel.items != null) {
                skuModels = productModel.items;
            } else {
                skuModels = productModel.skus;
            }
            if (skuModels != null && skuModels.size() > 0) {
                max = skuModels.get(0).cost_price;
                min = skuModels.get(0).cost_price;
                // Values are compared as floats but stored as the original strings. For example,
                // prices "3.5", "2" and "10" give min "2" and max "10".
                for (SkuModel skuModel : skuModels) {
                    max = StringUtil.toFloat(max) < StringUtil.toFloat(skuModel.cost_price) ? skuModel.cost_price : max;
                    min = StringUtil.toFloat(min) > StringUtil.toFloat(skuModel.cost_price) ? skuModel.cost_price : min;
                }
            }
        }
        productModel.min_cost_price = min;
        productModel.max_cost_price = max;
    }

    /**
     * 绑定头部数据
     */
    private void bindGroupData(BaseViewHolder helper, GroupItem groupItem) {
        helper.setVisible(R.id.view_room_top, !hideTopRoom);
        helper.addOnClickListener(R.id.layout_group);
        ProductModel productModel = (ProductModel) groupItem.getData();
        // A 作废 product is dimmed to 0.3 alpha.
        helper.setAlpha(R.id.layout_group, (!StringUtil.isEmpty(productModel.status) && productModel.status.equals("作废")) ? 0.3f : 1);
        ImageView imageView = helper.getView(R.id.iv_goods);
        ((BaseActivity) mContext).gotoShowRoundImgActUrl(productModel.pic, imageView, 2);
        helper.setText(R.id.tv_i_id, productModel.i_id);
        helper.setText(R.id.tv_name, productModel.name);
        String price = "0";
        // An empty cost_price is replaced with "0" in the model itself, not just on screen.
        if (StringUtil.isEmpty(productModel.cost_price)) {
            productModel.cost_price = price;
        }
        // Equal bounds show one price, otherwise a range. For example, min "2" and max "10" show
        // the two formatted prices joined by "-".
        if (StringUtil.toFloat(productModel.min_cost_price) == StringUtil.toFloat(productModel.max_cost_price)) {
            helper.setText(R.id.tv_price, CurrencyUtil.getPurchasePriceFormat(productModel.min_cost_price));
        } else {
            helper.setText(R.id.tv_price, CurrencyUtil.getPurchasePriceFormat(productModel.min_cost_price) + "-" + CurrencyUtil.getPurchasePriceFormat(productModel.max_cost_price));
        }
        ImageView checkImageView = helper.getView(R.id.iv_check);
        checkImageView.setSelected(groupItem.isSelected);
        helper.setVisible(R.id.view_item_left_room, !isMulHandling);
        // The tv_x label is hidden in edit mode and for completed orders.
        helper.setVisible(R.id.tv_x, showType != SHOW_TYPE.EDIT_ORDER_DETIAL && !status.equals("已完成"));
        if (showType == SHOW_TYPE.EDIT_ORDER_DETIAL) {
            // Remaining quantity plus what is being taken now. For example, qty 10 and take_qty 4,
            // with one selected child whose taking_qty is 2, give 8, shown as "8/10".
            int result = StringUtil.toInt(productModel.qty) - StringUtil.toInt(productModel.take_qty);
            List<ChildItem> subItems = groupItem.getSubItems();
            for (ChildItem childItem : subItems) {
                if (childItem.isSelected) {
                    result += ((SkuModel) childItem.getData()).taking_qty;
                }
            }
            helper.setText(R.id.tv_qty, (showType == SHOW_TYPE.EDIT_ORDER_DETIAL ? (result + "/" + productModel.qty) : productModel.qty));
            // The "/qty" suffix is passed with the grey color so it reads apart from the count.
            StringUtil.setSignedTxtSpan((TextView) helper.getView(R.id.tv_qty), 0, Color.parseColor("#7C8598"), 0, "/" + productModel.qty);
        } else if (showType == SHOW_TYPE.PAY_PAGE) {
            helper.setText(R.id.tv_qty, productModel.qty + "");
        } else if (status.equals("已完成")) {
            // Completed orders show the remainder over the total. For example, qty 10 and take_qty
            // 3 show "7/10".
            int qty = StringUtil.toInt(productModel.qty) - StringUtil.toInt(productModel.take_qty);
            helper.setText(R.id.tv_qty, qty + "/" + productModel.qty);
            StringUtil.setSignedTxtSpan((TextView) helper.getView(R.id.tv_qty), 0, Color.parseColor("#7C8598"), 0, "/" + productModel.qty);
        } else {
            int qty = StringUtil.toInt(productModel.qty) - StringUtil.toInt(productModel.take_qty);
            // showTakedQty switches between the remaining count and the ordered total.
            helper.setText(R.id.tv_qty, showTakedQty ? qty + "" : productModel.qty);
        }
    }

    /**
     * 绑定子项数据
     */
    private void bindChildData(BaseViewHolder helper, ChildItem childItem) {
        SkuModel skuModel = (SkuModel) childItem.getData();
        // A 作废 SKU is dimmed to 0.3 alpha, like a voided product.
        helper.setAlpha(R.id.layout_child, (!StringUtil.isEmpty(skuModel.status) && skuModel.status.equals("作废")) ? 0.3f : 1);
        ImageView checkImageView = helper.getView(R.id.iv_check);
        checkImageView.setSelected(childItem.isSelected);
        helper.setText(R.id.tv_spec, skuModel.properties_value);
        String price = "0";
        // As with products, an empty cost price is written back into the model as "0".
        if (StringUtil.isEmpty(skuModel.cost_price)) {
            skuModel.cost_price = price;
        }
        helper.setText(R.id.tv_sku_id, skuModel.sku_id + " | ¥" + CurrencyUtil.getPurchasePriceFormat(skuModel.cost_price));
        StringUtil.setSignedTxtSpan((TextView) helper.getView(R.id.tv_sku_id), 0, Color.parseColor("#D7DCE9"), 0, "|");
        if (!StringUtil.isEmpty(skuModel.first_order_date)) {
            // Slashes are turned into dashes so both separators parse. parse(String) ignores
            // trailing text, so any seconds are dropped when the value is reformatted. A parse
            // failure shows the label with no date.
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");
            Date date = null;
            try {
                date = simpleDateFormat.parse(skuModel.first_order_date.replace("/", "-"));
                helper.setText(R.id.tv_first_date, "最早下单 " + simpleDateFormat.format(date));
            } catch (ParseException e) {
                e.printStackTrace();
                helper.setText(R.id.tv_first_date, "最早下单 ");
            }
        }
        // Tags let click handlers recover the SkuModel from the clicked button.
        helper.setTag(R.id.btn_change_price, skuModel);
        helper.setTag(R.id.btn_minus, skuModel);
        helper.setTag(R.id.btn_add, skuModel);
        // In ADD_GOODS mode the quantity is an editable field bound to skuModel.qty.
        if (showType == SHOW_TYPE.ADD_GOODS) {
            helper.setTag(R.id.tv_qty_color, childItem);
            helper.setText(R.id.tv_qty_color, skuModel.qty);
            EditText editText = helper.getView(R.id.tv_qty_color);
            // Recycled EditTexts keep their listeners. A missing focus listener marks a fresh
            // view, so the shared watcher is never added twice to one view.
            if (editText.getOnFocusChangeListener() == null) {
                editText.setOnFocusChangeListener(onFocusChangeListener);
                editText.addTextChangedListener(textWatcher);
            }
        } else {
            // In other modes the field is a read-only "taking/qty" display; input goes through the
            // btn_input click instead.
            String qtyStr = skuModel.taking_qty + "/" + skuModel.qty;
            helper.setText(R.id.tv_qty_color, qtyStr);
            EditText editText = helper.getView(R.id.tv_qty_color);
            // Long strings get a smaller font. For example, "12/100" has 6 characters and is drawn
            // at size 12.
            editText.setTextSize(qtyStr.length() > 5 ? 12 : 14);
            StringUtil.setSignedTxtSpan(editText, 0, Color.parseColor("#7C8598"), 0, "/" + skuModel.qty);
            editText.setEnabled(false);
            helper.addOnClickListener(R.id.btn_input);
            if (status.equals("已完成")) {
                // Completed orders show takedQty over qty; otherwise the remaining or total count
                // is shown, as for groups.
                helper.setText(R.id.tv_qty, skuModel.takedQty + "/" + skuModel.qty);
                StringUtil.setSignedTxtSpan((TextView) helper.getView(R.id.tv_qty), 0, Color.parseColor("#7C8598"), 0, "/" + skuModel.qty);

            } else {
                int qty = StringUtil.toInt(skuModel.qty) - StringUtil.toInt(skuModel.take_qty);
                helper.setText(R.id.tv_qty, showTakedQty ? qty + "" : skuModel.qty);
            }
            helper.setVisible(R.id.tv_x, !status.equals("已完成"));
            String noSecondsTime = skuModel.delivery_date;
            if (noSecondsTime != null) {
                //不显示年份
                try {
                    // The date is normalized to "yyyy-MM-dd HH:mm", and substring(5) drops the
                    // "yyyy-" part, leaving "MM-dd HH:mm". Any exception is swallowed, keeping
                    // whatever value was reached.
                    noSecondsTime = DateUtil.transForm(noSecondsTime, "yyyy-MM-dd HH:mm");
                    noSecondsTime = noSecondsTime.substring(5, noSecondsTime.length());
                } catch (Exception e) {

                }
            }
            // An empty delivery date reads 正常供货 in the dark color; otherwise 到货 and the shortened
            // date appear in the highlight color.
            helper.setText(R.id.tv_receive_date, StringUtil.isEmpty(skuModel.delivery_date) ? "正常供货" : "到货 " + noSecondsTime);
            helper.setTextColor(R.id.tv_receive_date, Color.parseColor(StringUtil.isEmpty(skuModel.delivery_date) ? "#333333" : "#F95757"));
        }
        helper.addOnClickListener(R.id.layout_accept_date);
        helper.addOnClickListener(R.id.btn_minus);
        helper.addOnClickListener(R.id.btn_add);
        helper.addOnClickListener(R.id.layout_mark_date);

        // lt_input and layout_qty are chosen by mode. ADD_GOODS, and edit mode with take_qty > 0,
        // show the input row. NORMAL, PAY_PAGE, and edit mode with take_qty == 0, show layout_qty.
        // So for a non-negative take_qty exactly one of the two is visible.
        helper.setVisible(R.id.lt_input, (showType == SHOW_TYPE.EDIT_ORDER_DETIAL && StringUtil.toInt(skuModel.take_qty) > 0) || showType == SHOW_TYPE.ADD_GOODS);
        boolean isRemarkVisible = (showType == SHOW_TYPE.EDIT_ORDER_DETIAL && StringUtil.toInt(skuModel.take_qty) > 0);
        //不为空且要显示时才显示
        boolean isFirstDateVisible = !StringUtil.isEmpty(skuModel.first_order_date) && mIsFirstDateVisible;

        helper.setVisible(R.id.layout_mark_date, isRemarkVisible);
        helper.setVisible(R.id.layout_qty, (showType == SHOW_TYPE.EDIT_ORDER_DETIAL && StringUtil.toInt(skuModel.take_qty) == 0) || showType == SHOW_TYPE.NORMAL || showType == SHOW_TYPE.PAY_PAGE);
        helper.setVisible(R.id.tv_first_date, isFirstDateVisible);
        // The date container is shown whenever either of its rows is visible.
        helper.setVisible(R.id.layout_date, isFirstDateVisible || isRemarkVisible);
        helper.setVisible(R.id.iv_menu, showMenuImgBtn);
        helper.addOnClickListener(R.id.iv_menu);

        if (showType == SHOW_TYPE.EDIT_ORDER_DETIAL) {
            // Only the alpha changes to signal a limit. Minus dims at taking_qty 0, plus dims once
            // taking_qty reaches take_qty, and the click listeners stay attached.
            helper.setAlpha(R.id.btn_minus, skuModel.taking_qty == 0 ? 0.3f : 1);
            helper.setAlpha(R.id.btn_add, skuModel.taking_qty == StringUtil.toInt(skuModel.take_qty) ? 0.3f : 1);
        } else {
            helper.setAlpha(R.id.btn_minus, StringUtil.toInt(skuModel.qty) == 0 ? 0.3f : 1);
            helper.setAlpha(R.id.btn_add, 1f);
        }
    }


    /**
     * Receives a callback after each typed quantity change in ADD_GOODS mode.
     */
    public void setOnQtyChangedListener(OnQtyChangedListener onQtyChangedListener) {
        this.onQtyChangedListener = onQtyChangedListener;
    }

    public interface OnQtyChangedListener {
        void onQtyChanged(ChildItem childItem);
    }

    public void setShowMenuImgBtn(boolean showMenuImgBtn) {
        this.showMenuImgBtn = showMenuImgBtn;
    }


    /**
     * Like the other setters, this only stores the value; rows already bound keep their look until
     * they are bound again.
     */
    public void setShowType(SHOW_TYPE showType) {
        this.showType = showType;
    }

    public void setHideTopRoom(boolean hideTopRoom) {
        this.hideTopRoom = hideTopRoom;
    }

    public void setShowTakedQty(boolean showTakedQty) {
        this.showTakedQty = showTakedQty;
    }

    public void setIsFirstDateVisible(boolean isVisible) {
        this.mIsFirstDateVisible = isVisible;
    }
}
