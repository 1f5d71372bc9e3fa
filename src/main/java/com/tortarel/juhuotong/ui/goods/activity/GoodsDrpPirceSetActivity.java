/*
 * Shows the purchaser level price screen: it loads its layout, sets barColor to white after
 * super.onCreate, and sets the title.
 */
package com.tortarel.juhuotong.ui.goods.activity;

import android.os.Bundle;

import com.tortarel.JustErp.lib.logic.BaseActivity;
import com.tortarel.juhuotong.R;

public class GoodsDrpPirceSetActivity extends BaseActivity {



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_goods_drp_pirce_set);
        barColor = "#ffffff";
        initTitleLayout("采购商等级价格");
    }
}
