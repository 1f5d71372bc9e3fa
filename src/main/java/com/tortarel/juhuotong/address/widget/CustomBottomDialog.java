/*
 * Configurable bottom dialog: callers chain setView, setHeight and setGravity, then call build,
 * which runs init to install the view and the window layout. The setters only store values in
 * public fields, so they must come before build; later changes take effect only if init runs
 * again. Subclasses override init to change the layout rules.
 */
package com.tortarel.juhuotong.address.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.tortarel.JustErp.lib.utils.datepicker.ScreenUtil;
import com.tortarel.juhuotong.R;

public class CustomBottomDialog extends Dialog {


    public int mGravity = Gravity.BOTTOM;

    public int mLayoutResourceId;

    public int mHeight = 0;

    public View mView;

    public   Context mContext;

    public CustomBottomDialog(Context context) {
        super(context, R.style.bottom_dialog);
        this.mContext  = context;
    }

    public CustomBottomDialog(Context context, int themeResId) {
        super(context, themeResId);
        this.mContext  = context;
    }

    public CustomBottomDialog(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
        this.mContext  = context;
    }

    public CustomBottomDialog setView(View view) {
        mView = view;
        return this;
    }

    /**
     * 设置高度
     */
    public CustomBottomDialog setHeight(int height) {
        mHeight = height;
        return this;
    }

    public CustomBottomDialog setGravity(int gravity) {
        mGravity = gravity;
        return this;
    }


    public void build() {
        init();
    }

    public void init() {
        Log.d("BottomDialog", "CustomBottomDialog");
        // mView is whatever setView stored, so call setView before build.
        setContentView(mView);
        Window window = getWindow();
        WindowManager.LayoutParams attributes = window.getAttributes();
        attributes.width = WindowManager.LayoutParams.MATCH_PARENT;
        // A height of 0, the default, means half the screen height, e.g. 1600 px gives 800; any
        // other value is used as given, in pixels.
        attributes.height = mHeight == 0 ? (ScreenUtil.getInstance(mContext).getScreenHeight() / 2) : mHeight;
        window.setAttributes(attributes);
        window.setGravity(mGravity);
        setCanceledOnTouchOutside(true);
    }


}
