/*
 * Shows a read-only shipping summary: it fills the buyer, order id, box count and shipped quantity
 * from the launching intent's drpName, poId, packQty and sentQty extras, and its send button
 * simply closes the screen.
 */
package com.tortarel.juhuotong.ui.home.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.tortarel.common_base.basemvp.baseabstract.BaseActivity;
import com.tortarel.common_base.basemvp.baseabstract.BasePresenter;
import com.tortarel.juhuotong.R;

public class PackSentSuccessActivity extends BaseActivity {


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setWhiteBarColor();
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        initTitleLayout("发货");
    }

    @Override
    protected void initListener() {
        findViewById(R.id.btn_sent).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        Intent intent = getIntent();
        setText(R.id.tv_buyer, intent.getStringExtra("drpName"));
        setText(R.id.tv_orderid, intent.getStringExtra("poId"));
        // String concatenation turns a missing packQty extra into the text null followed by the
        // box unit.
        setText(R.id.tv_pack_qty, intent.getStringExtra("packQty") + "箱");
        setText(R.id.tv_sent_qty, intent.getStringExtra("sentQty"));
    }

    @Override
    protected BasePresenter createPresenter() {
        // No presenter is used because the screen only displays intent data.
        return null;
    }

    @Override
    protected int provideLayoutResId() {
        return R.layout.activity_pack_sent_success;
    }
}
