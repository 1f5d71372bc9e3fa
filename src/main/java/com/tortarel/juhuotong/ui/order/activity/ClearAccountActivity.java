/*
 * Shows the clear-account screen: onCreate inflates its layout, then initView applies the white
 * bar color and sets the title text to 清账.
 */
package com.tortarel.juhuotong.ui.order.activity;

import android.os.Bundle;

import com.tortarel.JustErp.lib.logic.BaseActivity;
import com.tortarel.juhuotong.R;

public class ClearAccountActivity extends BaseActivity {


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_clear_account);
        initView();
    }

    private void initView() {
        setWhiteBarColor();
        initTitleLayout("清账");
    }
}
