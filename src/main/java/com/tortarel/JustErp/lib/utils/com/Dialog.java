package com.tortarel.JustErp.lib.utils.com;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.tortarel.JustErp.lib.utils.R;

/**
 * Message box drawn over the page: it is laid over the given container as soon as it is built.
 * Type 1 shows one OK button (reported as 1); type 2 shows yes (1) and no (2). A button removes
 * the box and then tells the Back callback which one was pressed.
 */
public class Dialog {
    private final ViewGroup parent;
    private final View dialogView;
    private Back back;

    public Dialog(Context context, ViewGroup parent, String info, int type) {
        this.parent = parent;
        dialogView = LayoutInflater.from(context).inflate(R.layout.lib_web_dialog, parent, false);
        ((TextView) dialogView.findViewById(R.id.tv_content)).setText(info);
        View sureBtn = dialogView.findViewById(R.id.btn_sure);
        View cancelBtn = dialogView.findViewById(R.id.btn_cancel);
        cancelBtn.setVisibility(type == 2 ? View.VISIBLE : View.GONE);
        sureBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                close(1);
            }
        });
        cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                close(2);
            }
        });
        // Swallows touches so the page underneath is not reached while the box shows.
        dialogView.setClickable(true);
        if (parent != null) {
            parent.addView(dialogView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
        }
    }

    private void close(int action) {
        if (parent != null) {
            parent.removeView(dialogView);
        }
        if (back != null) {
            back.onClick(action);
        }
    }

    public void setBack(Back back) {
        this.back = back;
    }

    public interface Back {
        /**
         * @param action 1 for OK / yes, 2 for no
         */
        void onClick(int action);
    }
}
