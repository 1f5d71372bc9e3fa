/*
 * Filters suggested purchase orders by status through a RadioGroup. The caller's listener is
 * attached straight to the group, and hidePrint hides the printed and unprinted options.
 */
package com.example.purchaselibrary.popu;

import android.app.Activity;
import android.view.View;
import android.widget.RadioGroup;

import com.example.purchaselibrary.R;

/**
 * 建议采购单状态过滤
 */

public class SuggestStatusFilterPap extends BasePopu {
    public SuggestStatusFilterPap(Activity activity) {
        super(activity);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.popu_suggest_statu_filter;
    }

    private View mPrintedBtn;
    private View mUnPrintedBtn;
    private RadioGroup mGroup;

    @Override
    protected void initView() {
        mPrintedBtn = findViewById(R.id.btn_printed);
        mUnPrintedBtn = findViewById(R.id.btn_un_printed);
        mGroup = findViewById(R.id.group);
    }

    /**
     * Call after initView, where mGroup is found. The listener receives the group and the id of
     * the checked button.
     */
    public void setOnCheckChangeListener(RadioGroup.OnCheckedChangeListener onCheckedChangeListener) {
        mGroup.setOnCheckedChangeListener(onCheckedChangeListener);
    }

    /**
     * Only hides the two buttons; their check state is not touched.
     */
    public void hidePrint() {
        mPrintedBtn.setVisibility(View.GONE);
        mUnPrintedBtn.setVisibility(View.GONE);
    }
}
