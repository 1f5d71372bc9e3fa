/*
 * Entry screen reached through a link: when started with a VIEW intent that carries a URI, it
 * saves the uname and upwd query parameters as the UNAME and UPWD settings, opens the login screen
 * and closes itself.
 */
package com.tortarel.juhuotong.webview;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;

import com.tortarel.common_base.base.MainBaseActivity;
import com.tortarel.juhuotong.R;
import com.tortarel.juhuotong.ui.loginNew.LoginActivity;

public class WebStartActivity extends MainBaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web_start);
        String uname = null, upwd = null;
        // Any other launch, or a VIEW intent without data, saves nothing and stays on this layout.
        if(Intent.ACTION_VIEW.equals(getIntent().getAction())){
            Uri data = getIntent().getData();
            if (null != data) {
                // A missing query parameter comes back as null, and that null is stored as is.
                uname = data.getQueryParameter("uname");
                upwd = data.getQueryParameter("upwd");
                mSp.addJustSetting("UNAME",uname);
                mSp.addJustSetting("UPWD",upwd);
                startActivity(new Intent(WebStartActivity.this, LoginActivity.class));
                finish();
            }
        }
        // the password is not written to the log
        Log.d("WebStartActivity",uname + "," + (upwd == null ? null : "***"));
    }
}
