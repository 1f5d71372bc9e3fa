/*
 * Success screen shown after a pickup commit; it sets its layout and uses the caller's
 * supplierName extra as the title.
 */
package com.example.purchaselibrary.ui.suggest;

import android.os.Bundle;

import com.example.purchaselibrary.BaseActivity;
import com.example.purchaselibrary.R;

/**
 * 付款成功页面
 */

public class PaySuccessActivity extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_purchase_pay_success);
        String supplierName = getIntent().getStringExtra("supplierName");
        initTitleLayout(supplierName);
    }
}
