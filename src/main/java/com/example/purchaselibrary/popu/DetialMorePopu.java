/*
 * Builds a popup from popu_more_detail and finds its print and share buttons.
 */
package com.example.purchaselibrary.popu;

import android.app.Activity;
import android.view.View;

import com.example.purchaselibrary.R;

public class DetialMorePopu extends BasePopu {


    private View mPrintBtn;
    private View mShareBtn;

    public DetialMorePopu(Activity activity) {
        super(activity);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.popu_more_detail;
    }

    @Override
    protected void initView() {
        mPrintBtn = findViewById(R.id.btn_print);
        mShareBtn = findViewById(R.id.btn_share);
        mPrintBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
        mShareBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
    }

}
