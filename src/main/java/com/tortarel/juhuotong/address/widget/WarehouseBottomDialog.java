/*
 * Variant of CustomBottomDialog whose init keeps full width and the chosen gravity but never sets
 * the window height, so any value from setHeight is ignored.
 */
package com.tortarel.juhuotong.address.widget;

import android.content.Context;
import android.util.Log;
import android.view.Window;
import android.view.WindowManager;

import com.tortarel.juhuotong.R;

public class WarehouseBottomDialog extends CustomBottomDialog {

    public WarehouseBottomDialog(Context context) {
        super(context, R.style.bottom_dialog);
        // Repeats the assignment the parent constructor already makes.
        this.mContext = context;
    }

    public WarehouseBottomDialog(Context context, int themeResId) {
        super(context, themeResId);
        this.mContext = context;
    }

    @Override
    public void init() {
        Log.d("BottomDialog", "WarehouseBottomDialog");
        setContentView(mView);
        Window window = getWindow();
        WindowManager.LayoutParams attributes = window.getAttributes();
        attributes.width = WindowManager.LayoutParams.MATCH_PARENT;
        // attributes.height stays as getWindow returned it; only the width is overridden.
        window.setAttributes(attributes);
        window.setGravity(mGravity);
        setCanceledOnTouchOutside(true);
    }
}
