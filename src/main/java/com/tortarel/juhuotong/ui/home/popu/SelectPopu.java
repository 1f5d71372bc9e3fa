package com.tortarel.juhuotong.ui.home.popu;

import android.app.Activity;
import android.graphics.Color;
import android.widget.LinearLayout;

import com.tortarel.JustErp.lib.logic.util.ViewUtil;
import com.tortarel.JustErp.lib.style.easypopu.EasyPopup;
import com.tortarel.juhuotong.R;

/**
 * Small popup with two choices, "按款选" (R.id.btn_kuan) and "按SKU开单" (R.id.btn_sku). The caller
 * sets the listeners on both buttons through getmEasyPopup() and places the popup itself.
 */
public class SelectPopu {
    private Activity mContext;
    private EasyPopup mEasyPopup;

    public SelectPopu(Activity context) {
        mContext = context;
        initView();
    }

    protected void initView() {
        // The width is fixed at 120dp, so getWidth() is known before the popup is first shown and
        // the caller can centre it on its anchor.
        mEasyPopup = EasyPopup.create()
                .setDimColor(Color.BLACK)
                .setDimValue(0.4f)
                .setBackgroundDimEnable(true)
                .setWidth(ViewUtil.dp2px(mContext, 120f));
        mEasyPopup.setDimView(new LinearLayout(mContext));
        mEasyPopup.setContentView(mContext, R.layout.popu_select).apply();
        mEasyPopup.setFocusable(true);
    }

    public EasyPopup getmEasyPopup() {
        return mEasyPopup;
    }
}
