/*
 * Wraps an EasyPopup that is set up full-width with a black dim at 0.4 and, by default, a bottom
 * enter/exit animation. Both constructors build the popup and then call the subclass's getLayoutId
 * and initView, so those run before the subclass's own field initializers. The remaining methods
 * pass show, dismiss, dim and view lookups through to the popup.
 */
package com.example.purchaselibrary.popu;

import android.app.Activity;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.example.purchaselibrary.R;
import com.tortarel.JustErp.lib.style.easypopu.EasyPopup;

public abstract class BasePopu {

    protected EasyPopup mEasyPopup;
    protected Activity activity;

    public BasePopu(Activity activity) {
        this.activity = activity;
        // -1 means no soft-input mode is set.
        init(-1);
    }


    /**
     * @param softInputMode 软键盘模式，-1 表示不设置
     */
    public BasePopu(Activity activity, int softInputMode) {
        this.activity = activity;
        init(softInputMode);
    }

    /**
     * Keeps the default bottom animation unless getAniId returns a non-zero style; the local
     * variable in init shadows this field.
     */
    int aniId = R.style.anim_bottom_enter_exit;

    private void init(int softInputMode) {
        mEasyPopup = EasyPopup.create()
                .setDimColor(Color.BLACK)
                .setDimValue(0.4f)
                .setBackgroundDimEnable(true)
                .setWidth(ViewGroup.LayoutParams.MATCH_PARENT);

        int aniId = getAniId();
        if (aniId != 0) {
            this.aniId = aniId;
            mEasyPopup.setAnimationStyle(aniId);
        }
        if (softInputMode != -1) {
            //需要输入法时使用给定的软键盘模式
            mEasyPopup.setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);
            mEasyPopup.setSoftInputMode(softInputMode);
        }
        // The content view must be applied before initView, so that findViewById in subclasses can
        // find the layout's views.
        mEasyPopup.setContentView(activity, getLayoutId()).apply();
        initView();
    }

    protected int getAniId() {
        return 0;
    }

    protected abstract int getLayoutId();

    protected abstract void initView();

    public void setDimView(ViewGroup dimView) {
        mEasyPopup.setDimView(dimView);
    }

    public void addDimView(ViewGroup dimView) {
        mEasyPopup.addDimView(dimView);
    }


    public void show(int gravity) {
        // Shows the popup over the activity's decor view at the given gravity, with no offset.
        mEasyPopup.showAtLocation(activity.getWindow().getDecorView(), gravity, 0, 0);
    }

    public void showAsDropDown(View view) {
        mEasyPopup.showAsDropDown(view);
    }

    public <T extends View> T findViewById(int viewId) {
        return mEasyPopup.findViewById(viewId);
    }

    public void setOnDismissListener(PopupWindow.OnDismissListener onDismissListener) {
        mEasyPopup.setOnDismissListener(onDismissListener);
    }

    public EasyPopup getmEasyPopup() {
        return mEasyPopup;
    }

    public void dismiss() {
        mEasyPopup.dismiss();
    }
}
