/*
 * Popup that only supplies its layout; initView binds no views or listeners, so the layout is
 * shown as is.
 */
package com.example.purchaselibrary.popu;

import android.app.Activity;

import com.example.purchaselibrary.R;

/**
 * 接受日期选择
 */

public class AcceptDatePopu extends BasePopu {
    public AcceptDatePopu(Activity activity){
        super(activity);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.popu_accept_date;
    }

    @Override
    protected void initView() {

    }
}
