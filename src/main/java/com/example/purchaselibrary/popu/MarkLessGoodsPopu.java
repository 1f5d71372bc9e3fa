/*
 * Offers the choices for marking goods as short. The normal option reports an empty date to the
 * listener. The custom-date button opens a SelfDatePopu that reports the picked date through the
 * same listener, so one callback receives both kinds of result. The close button only dismisses.
 */
package com.example.purchaselibrary.popu;

import android.app.Activity;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;

import com.example.purchaselibrary.R;

/**
 * 标注少货弹窗
 */

public class MarkLessGoodsPopu extends BasePopu {
    private View mSelfDateBtn;

    public MarkLessGoodsPopu(Activity activity) {
        super(activity);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.popu_mark_less_goods;
    }

    @Override
    protected void initView() {
        mSelfDateBtn = findViewById(R.id.btn_selt_date);
        mSelfDateBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SelfDatePopu selfDatePopu = new SelfDatePopu(activity);
                // This popup's content view is passed as the view to dim behind the date picker,
                // and the listener is handed on unchanged.
                selfDatePopu.setDimView((ViewGroup) getmEasyPopup().getContentView());
                selfDatePopu.setOnReceiveDateListener(onReceiveDateListener);
                selfDatePopu.show(Gravity.BOTTOM);
            }
        });
        findViewById(R.id.tv_normal).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onReceiveDateListener != null) {
                    // An empty string stands for the normal choice; unlike the close button, this
                    // option leaves the popup open after reporting.
                    onReceiveDateListener.onReceiveDate("");
                }
            }
        });
        findViewById(R.id.btn_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    public interface OnReceiveDateListener {
        void onReceiveDate(String date);
    }

    OnReceiveDateListener onReceiveDateListener;

    public void setOnReceiveDateListener(OnReceiveDateListener onReceiveDateListener) {
        this.onReceiveDateListener = onReceiveDateListener;
    }
}
