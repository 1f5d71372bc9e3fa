/*
 * Screen shown after a failed online payment. Its top back button, its next button and the
 * hardware back key all call goHome. goHome opens the new or old main activity according to a
 * stored setting, broadcasts a jump to search and then finishes this screen.
 */
package com.tortarel.juhuotong.ui.order.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;

import com.tortarel.JustErp.lib.logic.BaseActivity;
import com.tortarel.JustErp.lib.style.view.MButton;
import com.tortarel.JustErp.lib.utils.DebugLog;
import com.tortarel.common_base.base.ActionConstant;
import com.tortarel.common_base.base.LocalBroadcasts;
import com.tortarel.juhuotong.R;
import com.tortarel.juhuotong.ui.home.activity.MainActivity;
import com.tortarel.juhuotong.ui.home.activity.MainOldActivity;

public class OnLinePayFailedActivity extends BaseActivity {
    private MButton mBtnNext;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Assigned before super.onCreate, so the base class already sees white if it reads this
        // value during its own onCreate.
        barColor = "#ffffff";
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_on_line_pay_failed);
        initTitleLayout("交易失败");
        findViewById(R.id.top_back_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goHome();
            }
        });
        mBtnNext = (MButton) findViewById(R.id.btn_next);
        mBtnNext.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                goHome();
            }
        });
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        DebugLog.i("onKeyDown keyCode=" + keyCode);
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            goHome();
            // For the back key super.onKeyDown is skipped, so only goHome runs and the default
            // back handling never does.
            return false;
        }

        return super.onKeyDown(keyCode, event);
    }

    private void goHome() {
        // A missing setting counts as true, so the new main activity is the default.
        boolean goNewMain = mSp.getJustSettingBoolean("isNewVersion", true);
        if (goNewMain) {
            startActivity(new Intent(this, MainActivity.class));
        } else {
            startActivity(new Intent(this, MainOldActivity.class));
        }
        LocalBroadcasts.sendLocalBroadcast(ActionConstant.ACTION_MAIN_JUMP_SEARCH);
        finish();
    }

}
