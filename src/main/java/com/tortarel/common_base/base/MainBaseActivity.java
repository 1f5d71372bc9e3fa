/*
 * Adds shared helpers to a base activity: optional status-bar setup once a layout is set, a
 * loading dialog that can be shown and hidden, a slide-in launch of another screen with one string
 * extra, and back handling for the toolbar home button that also calls finishAfterTransition on
 * newer Android versions.
 */
package com.tortarel.common_base.base;

import android.app.Dialog;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;

import androidx.core.app.ActivityCompat;

import com.tortarel.JustErp.lib.logic.BaseActivity;
import com.tortarel.JustErp.lib.logic.util.DialogJst;
import com.tortarel.JustErp.lib.logic.util.StatusBarUtil;
import com.tortarel.JustErp.lib.utils.HideUtil;
import com.tortarel.JustErp.lib.utils.com.ToastUtil;
import com.tortarel.common_base.R;

public class MainBaseActivity extends BaseActivity {
    /**
     * Checked inside setContentView, so a subclass must change it before that call for
     * HideUtil.init to be skipped.
     */
    public boolean isShowStatuBar = true;
    private Dialog prosDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        if (isShowStatuBar) {
            HideUtil.init(this);
        }
    }

    @Override
    public void showToastNoSound(String msg) {
        ToastUtil.getInstance().showToast(msg);
    }

    public void setImageTranslucent(View view) {
        // On older versions the view is left unchanged.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            StatusBarUtil.setTranslucentForImageView(this, 0, view);
        }
    }

    /**
     * Passes orderId as the PARAMS extra, where null is allowed, and sets the right-to-left slide
     * right after startActivity, which is when overridePendingTransition must be called.
     */
    protected void goActivity(Class<?> clazz, String orderId) {
        Intent intent = new Intent();
        intent.setClass(this, clazz);
        intent.putExtra("PARAMS", orderId);
        startActivity(intent);
        overridePendingTransition(R.anim.anim_from_right,
                R.anim.anim_to_left);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            onBackPressed();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            ActivityCompat.finishAfterTransition(this);
        }
    }


    public void startLoading(){
        try {
            // Any previous dialog is dismissed first, so repeated calls leave one visible dialog.
            // Back cancels it, but a touch outside does not.
            if (null != prosDialog){
                prosDialog.dismiss();
            }
            prosDialog = DialogJst.createLoadingDialog(this);
            prosDialog.setCanceledOnTouchOutside(false);
            prosDialog.setCancelable(true);
            prosDialog.show();
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    public void stopLoading(){
        try {
            // The field keeps the dismissed dialog, so a later startLoading dismisses it again
            // before making a new one.
            if (null != prosDialog && prosDialog.isShowing()){
                prosDialog.dismiss();
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }
}
