/*
 * Bottom sheet showing the number of gift days, padded with one space on each side. Both its use
 * button and its close icon only dismiss it.
 */
package com.tortarel.juhuotong.ui.loginNew.quickuse;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.tortarel.juhuotong.R;

public class QuickUseDialog extends BottomSheetDialog {
    public QuickUseDialog(Context context, int day) {
        super(context);
        setContentView(R.layout.dialog_quick_use);
        TextView dayTv = (TextView) findViewById(R.id.day_tv);
        dayTv.setText(" " + day + " ");
        findViewById(R.id.btn_use).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        findViewById(R.id.iv_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }
}
