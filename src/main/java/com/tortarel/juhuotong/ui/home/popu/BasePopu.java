/*
 * Base for popups built on EasyPopup: the constructor configures a full-width popup dimmed with
 * 40% black, optionally sets soft input handling, applies an animation, inflates the subclass
 * layout and then calls initView. Because init runs inside the constructor, subclass overrides of
 * getLayoutId, getAniId and initView run before subclass field initializers, so they must not
 * depend on subclass fields. show places the popup on the activity's decor view with a gravity;
 * showAsDropDown places it under an anchor view.
 */
package com.tortarel.juhuotong.ui.home.popu;

import android.app.Activity;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.tortarel.JustErp.lib.style.easypopu.EasyPopup;
import com.tortarel.juhuotong.R;

public abstract class BasePopu {
    protected Activity activity;
    protected EasyPopup mEasyPopup;
    int aniId = R.style.anim_bottom_enter_exit;

    public BasePopu(Activity activity) {
        this.activity = activity;
        // -9999 marks "no soft input mode" and makes init skip the input-method setup.
        init(-9999);
    }

    public BasePopu(Activity activity,int inputMode) {
        this.activity = activity;
        init(inputMode);
    }

    private void init(int inputMode) {
        mEasyPopup =  EasyPopup.create()
                .setDimColor(Color.BLACK)
                .setDimValue(0.4f)
                .setBackgroundDimEnable(true)
                .setWidth(ViewGroup.LayoutParams.MATCH_PARENT);

        // A real mode also switches the popup to INPUT_METHOD_NEEDED so the keyboard can appear
        // over it.
        if(inputMode != -9999){
            mEasyPopup.setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);
            mEasyPopup.setSoftInputMode(inputMode);
        }
        // Only a non-zero id from getAniId is stored and applied; 0 leaves the popup's animation
        // untouched.
        int aniId = getAniId();
        if(aniId != 0){
            this.aniId = aniId;
            mEasyPopup.setAnimationStyle(this.aniId);
        }

        // The content view is set last, after dim and animation settings, and initView runs only
        // after it so findViewById can resolve the layout's ids.
        mEasyPopup.setContentView(activity,getLayoutId())
                .apply();
        initView();
    }
    protected abstract void initView();

    public void setDimView(ViewGroup v){
        mEasyPopup.setDimView(v);
    }
    public void addDimView(ViewGroup v){
        mEasyPopup.addDimView(v);
    }

    public void show(int gravity){
        mEasyPopup.showAtLocation(activity.getWindow().getDecorView(),
                gravity,
                0, 0);
    }

    public void showAsDropDown(View v){
        mEasyPopup.showAsDropDown(v);
    }

    public <T extends View> T findViewById(int id){
       return mEasyPopup.findViewById(id);
    }

    public void setOnDismissListener(PopupWindow.OnDismissListener listener){
        mEasyPopup.setOnDismissListener(listener);
    }

    public EasyPopup getmEasyPopup() {
        return mEasyPopup;
    }

    protected   abstract int getLayoutId();
    protected   int getAniId(){
       return 0;
    }
}
