/*
 * Wraps a full-width share dialog anchored to the bottom of the screen, with two image buttons
 * tagged 1 and 2. One caller listener passed to setClickListener can tell them apart by the
 * clicked view's tag, and the dialog closes after each click.
 */
package com.tortarel.JustErp.lib.style.view;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import com.tortarel.JustErp.lib.style.R;

/*
 *描    述：底部分享弹框
 */
public class ShareBottomDialog {

    private Dialog dialog;
    private View view;

    private ImageView wx, friend;

    public ShareBottomDialog(Context context) {
        BottomDialog(context);
    }

    /**
     * Called from the constructor; calling it again replaces the dialog and its views, dropping
     * any listener set before.
     */
    public void BottomDialog(Context context) {
        //初始化
        dialog = new Dialog(context,R.style.AlertDialog2);
        view = View.inflate(context, R.layout.share_layout_dialog, null);
        //将布局设置给Dialog
        dialog.setContentView(view);

        Window dialogWindow = dialog.getWindow();
        dialogWindow.setGravity(Gravity.BOTTOM);//显示在底部
        //设置窗体宽高
        dialogWindow.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);

        //实现弹框中btn 通过tag区分两按钮的动作
        wx = dialog.findViewById(R.id.wx_btn);
        wx.setTag(1);
        friend = dialog.findViewById(R.id.wxfriend_btn);
        friend.setTag(2);
    }


    public void show() {
        dialog.show();
    }

    /**
     * Until this is called the two buttons have no click listener. The caller's listener runs
     * first, then the dialog is dismissed.
     */
    public ShareBottomDialog setClickListener(View.OnClickListener listener) {
        wx.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onClick(v);
                dialog.dismiss();
            }
        });

        friend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onClick(v);
                dialog.dismiss();
            }
        });
        return this;
    }
}
