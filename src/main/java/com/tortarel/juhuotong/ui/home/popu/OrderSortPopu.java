/*
 * Shows four sort buttons, order date and pay amount each descending or ascending, and writes the
 * chosen one into an OrderSearchRequestModel.OrderBy. initView finds the buttons, preselects
 * date-descending and fills boxes through initBtns. setOrderBy then highlights the button matching
 * the current field_name and sort_type. A click updates that OrderBy in place, highlights the
 * button, stores its label in sortStr and, 100 ms later, hands the object to OnSortCheckedListener
 * and dismisses the popup.
 */
package com.tortarel.juhuotong.ui.home.popu;

import android.app.Activity;
import android.view.View;
import android.widget.Button;

import com.tortarel.JustErp.lib.utils.StringUtil;
import com.tortarel.juhuotong.R;
import com.tortarel.juhuotong.model.OrderSearchRequestModel;

import java.util.ArrayList;

public class OrderSortPopu extends BasePopu {

    private Button dateDownBtn;
    private Button dateUpBtn;
    private Button amountDownBtn;
    private Button amoutUpBtn;
    /**
     * Shared with the caller: clicks mutate this same object, so it has to be set through
     * setOrderBy before any button is tapped.
     */
    private OrderSearchRequestModel.OrderBy orderBy;
    /**
     * check walks exactly four entries, so it needs initBtns to have filled this list.
     */
    private ArrayList<Button> boxes = new ArrayList<Button>();
    OnSortCheckedListener onSortCheckedListener;

    public OrderSortPopu(Activity activity) {
        super(activity);
    }

    /**
     * Rebuilds boxes when the views already exist, then syncs the highlight to the given OrderBy;
     * passing null starts a fresh OrderBy with date-descending selected.
     */
    public void setOrderBy(OrderSearchRequestModel.OrderBy orderBy){
        this.orderBy = orderBy;
        if(dateDownBtn != null){
            initBtns();
        }

        bindData();
    }

    @Override
    protected int getAniId() {
        return 0;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.popu_order_sort;
    }

    @Override
    protected void initView() {
        dateDownBtn = (Button) findViewById(R.id.btn_date_down);
        dateDownBtn.setSelected(true);
        dateUpBtn = (Button) findViewById(R.id.btn_date_up);
        amountDownBtn = (Button) findViewById(R.id.btn_amount_down);
        amoutUpBtn = (Button) findViewById(R.id.btn_amount_up);
        initBtns();
    }

    private void initBtns(){
        dateDownBtn.setOnClickListener(listener);
        dateUpBtn.setOnClickListener(listener);
        amountDownBtn.setOnClickListener(listener);
        amoutUpBtn.setOnClickListener(listener);
        boxes = new ArrayList<>();
        boxes.add(dateDownBtn);
        boxes.add(dateUpBtn);
        boxes.add(amountDownBtn);
        boxes.add(amoutUpBtn);
    }

    private void bindData(){
        if(orderBy == null){
            orderBy = new OrderSearchRequestModel.OrderBy();
            check(dateDownBtn);
        }
        // With no field or direction the current highlight is kept, so a fresh OrderBy stays on
        // date-descending.
        if (StringUtil.isEmpty(orderBy.field_name) || StringUtil.isEmpty(orderBy.sort_type)) {
            return;
        }
        // For example field_name pay_amount with sort_type asc selects amoutUpBtn; unrecognised
        // values leave the highlight unchanged.
        if (orderBy.field_name.equals("order_date")){
            if(orderBy.sort_type.equals("desc")){
                check(dateDownBtn);
            }else if(orderBy.sort_type.equals("asc")){
                check(dateUpBtn);
            }
        }
        if (orderBy.field_name.equals("pay_amount")){
            if(orderBy.sort_type.equals("desc")){
                check(amountDownBtn);
            }else if(orderBy.sort_type.equals("asc")){
                check(amoutUpBtn);
            }
        }
    }

    View.OnClickListener listener = new View.OnClickListener() {
        @Override
        public void onClick(final View v) {
            if(v == dateDownBtn){
                orderBy.field_name = "order_date";
                orderBy.sort_type = "desc";
            }
            else if(v == dateUpBtn){
                orderBy.field_name = "order_date";
                orderBy.sort_type = "asc";
            }
            else if(v == amountDownBtn){
                orderBy.field_name = "pay_amount";
                orderBy.sort_type = "desc";
            }
            else if(v == amoutUpBtn){
                orderBy.field_name = "pay_amount";
                orderBy.sort_type = "asc";
            }
            check((Button) v);

            // The button label becomes sortStr, giving the caller display text alongside the field
            // and direction.
            Button b = (Button) v;
            orderBy.sortStr = b.getText().toString();
            if(onSortCheckedListener != null){
                // The callback and dismiss run 100 ms later through the button's handler; without
                // a listener nothing is posted and the popup stays open.
                dateDownBtn.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        onSortCheckedListener.onSortCheck(orderBy);
                        getmEasyPopup().dismiss();
                    }
                },100);
            }
        }
    };

    public void setOnSortCheckedListener(OnSortCheckedListener onButtonCheckedListener) {
        this.onSortCheckedListener = onButtonCheckedListener;
    }

    /**
     * Selects the given button and clears the other three, so exactly one shows as chosen when box
     * is one of them.
     */
    private void check(Button box){
        for(int i = 0; i < 4;i++){
            if(box == boxes.get(i))
                boxes.get(i).setSelected(true);
            else
                boxes.get(i).setSelected(false);
        }
    }

    public interface OnSortCheckedListener{
        void onSortCheck(OrderSearchRequestModel.OrderBy orderBy);
    }

}
