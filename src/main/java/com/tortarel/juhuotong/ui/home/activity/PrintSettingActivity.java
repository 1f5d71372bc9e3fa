/*
 * Print settings menu with two entries: one opens the print template list, the other opens the
 * cloud-print web page in JstWebViewActivity. The overridden initView and initData delegate to
 * private no-argument versions, and all click wiring happens in initView, so initListener stays
 * empty.
 */
package com.tortarel.juhuotong.ui.home.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.tortarel.JustErp.app.webinfo.JstWebViewActivity;
import com.tortarel.JustErp.lib.logic.config.MapiConfig;
import com.tortarel.common_base.basemvp.baseabstract.BaseActivity;
import com.tortarel.common_base.basemvp.baseabstract.BasePresenter;
import com.tortarel.juhuotong.R;
import com.tortarel.juhuotong.ui.setting.activity.PrintTemplateListActivity;

/**
 * 打印设置
 */
public class PrintSettingActivity extends BaseActivity {

    @Override
    protected int provideLayoutResId() {
        return R.layout.print_setting_layout;
    }

    @Override
    protected void initListener() {

    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        initView();
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        initData();
    }

    @Override
    protected BasePresenter createPresenter() {
        return null;
    }

    private void initData() {

        getIntent().getExtras();
    }

    private void initView() {
        initTitleLayout("打印设置");
        findViewById(R.id.layout_printtemplate_manager).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(PrintSettingActivity.this, PrintTemplateListActivity.class);
                // Uses the base class's animated start, unlike the cloud-print entry, which sets
                // its transition itself.
                startActivityWithAnim(intent);
            }
        });

        findViewById(R.id.layout_print_set).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(PrintSettingActivity.this, JstWebViewActivity.class);
                // Both the page URL and the root it is built from are passed, under url and
                // URL_ROOT, and the web screen slides in from the right.
                intent.putExtra("url", MapiConfig.URL_ROOT + "/jht/h5/print/cloudPrint.html");
                intent.putExtra("URL_ROOT",MapiConfig.URL_ROOT);
                startActivity(intent);
                overridePendingTransition(R.anim.anim_from_right, R.anim.anim_to_left);
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }
}
