/*
 * Shows a full-screen popup after registration with a seconds countdown, then hands itself to the
 * listener. The constructor stores the listener, and init sets the layout and anchor and sends the
 * first handler message, so the countdown starts on construction rather than on show(). Each tick
 * reads and lowers the shared time field and reschedules itself one second later until time
 * reaches zero.
 */
package com.tortarel.juhuotong.ui.loginNew;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.tortarel.JustErp.lib.style.easypopu.EasyPopup;
import com.tortarel.juhuotong.R;
import com.tortarel.juhuotong.model.OnCommitListener;

public class RegisterSuccessPopu extends EasyPopup {

    private OnCommitListener onCommitListener;

    public RegisterSuccessPopu(Context context, OnCommitListener onCommitListener) {
        super(context);
        this.onCommitListener = onCommitListener;
        init(context);
    }

    private void init(Context context) {
        setContentView(R.layout.popu_register_success);
        // The context is cast to Activity, so passing any other Context fails with a
        // ClassCastException.
        setAnchorView(((Activity) context).getWindow().getDecorView());
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        handler.sendEmptyMessage(0);
    }

    public void show() {
        showAtAnchorView();
    }

    /**
     * Created on the constructing thread's looper, so its ticks update the view on that thread.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(@NonNull Message msg) {
            super.handleMessage(msg);
            time--;
            // The text view is looked up lazily on the first tick and reused afterwards.
            if (mSuccessText == null) {
                mSuccessText = (TextView) findViewById(R.id.tv_success);
            }
            mSuccessText.setText("注册成功(" + time + "s)");
            if (time > 0) {
                handler.sendEmptyMessageDelayed(0, 1000);
            } else {
                onCommitListener.onCommit(RegisterSuccessPopu.this, "");
            }
        }
    };

    /**
     * Starting at 4, the immediate first tick shows "3s", later ticks show 2, 1 and 0 a second
     * apart, and the 0 tick calls onCommit, about three seconds after construction.
     */
    int time = 4;
    private TextView mSuccessText;
}
