/*
 * Builds a one- or two-button alert dialog from an inflated layout, with an optional title and
 * content, sized to 80% of the screen width. Each constructor only stores its arguments in fields
 * and then calls init. init reads those fields to decide which views are visible and which buttons
 * get click handling, so the fields must be set before init runs. Button taps go through onClick,
 * which reports the tap to the IClickListener and then closes the dialog. show and dismiss wrap
 * the Dialog with isShowing checks.
 */
package com.tortarel.JustErp.lib.style.view;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tortarel.JustErp.lib.style.R;

/**
 * Description: 封装的公共弹框dialog
 */

public class GeneralCommonDialog implements View.OnClickListener {

    /**
     * Defaults to two-button mode; only the constructor taking isTwoButton can switch to the
     * single submit button.
     */
    private boolean mIsTwoBtn = true;

    private Dialog dialog;

    private CharSequence mContent;

    private String mTitle;

    private String mLeftButtonTitle;
    private String mRightTitle;
    private String mSumbitTitle;
    private IClickListener iClickListener;

    private TextView mLeftBtn;

    private TextView mRightBtn;
    private TextView mSingleSumbitBtn;
    private TextView mTitleView;
    private LinearLayout mTwoButtonContainer;
    private TextView mContentView;

    /**
     * Sets no title, content or button texts, so init hides the title and content and attaches no
     * click handling to either button.
     */
    public GeneralCommonDialog(Context context, IClickListener clickListener) {
        iClickListener = clickListener;
        init(context);
    }

    public GeneralCommonDialog(Context context, CharSequence content,
                               String leftTitle, String rightTitle, IClickListener clickListener) {
        iClickListener = clickListener;
        mContent = content;
        mLeftButtonTitle = leftTitle;
        mRightTitle = rightTitle;
        init(context);
    }

    public GeneralCommonDialog(Context context, String title,
                               CharSequence content, String leftTitle, String rightTitle,
                               IClickListener clickListener) {
        iClickListener = clickListener;
        mTitle = title;
        mContent = content;
        mLeftButtonTitle = leftTitle;
        mRightTitle = rightTitle;
        init(context);
    }

    /**
     * 构造方法
     */
    public GeneralCommonDialog(Context context, boolean isTwoButton, String title,
                               CharSequence content, String submitTitle, IClickListener clickListener) {
        iClickListener = clickListener;
        mIsTwoBtn = isTwoButton;
        mTitle = title;
        mContent = content;
        mSumbitTitle = submitTitle;
        init(context);
    }


    private void init(Context context) {//初始化
        LayoutInflater inflater = LayoutInflater.from(context);
        // Inflated with a null parent, so the root's layout params are not applied; the window
        // width is set explicitly at the end of init instead.
        View dialogView = inflater.inflate(R.layout.twobtn_dialog_layout, null);

        dialog = new Dialog(context, R.style.SessionUI_GenealDialog);
        dialog.getWindow().setContentView(dialogView);

        mTitleView = (TextView) dialogView.findViewById(R.id.title);
        mContentView = (TextView) dialogView.findViewById(R.id.content_view);
        mTwoButtonContainer = (LinearLayout) dialogView.findViewById(R.id.two_button_container);
        mLeftBtn = (TextView) dialogView.findViewById(R.id.left_button);
        mRightBtn = (TextView) dialogView.findViewById(R.id.right_button);
        mSingleSumbitBtn = (TextView) dialogView.findViewById(R.id.submit_button);

        if (!TextUtils.isEmpty(mTitle)) {
            mTitleView.setText(mTitle);
            mTitleView.setVisibility(View.VISIBLE);
        } else {
            mTitleView.setVisibility(View.GONE);
        }
        if (!TextUtils.isEmpty(mContent)) {
            mContentView.setVisibility(View.VISIBLE);
            mContentView.setText(mContent);
        } else {
            mContentView.setVisibility(View.GONE);
        }
        if (mIsTwoBtn) {//如果是二按钮
            mTwoButtonContainer.setVisibility(View.VISIBLE);
            mSingleSumbitBtn.setVisibility(View.GONE);
            // A button is wired to onClick only when its title is non-empty; with an empty title
            // it keeps the layout's text, and a tap neither reaches the listener nor dismisses the
            // dialog.
            if (!TextUtils.isEmpty(mLeftButtonTitle)) {
                mLeftBtn.setText(mLeftButtonTitle);
                mLeftBtn.setOnClickListener(this);
            }
            if (!TextUtils.isEmpty(mRightTitle)) {
                mRightBtn.setText(mRightTitle);
                mRightBtn.setOnClickListener(this);
            }
        } else {//如果是单按钮
            mTwoButtonContainer.setVisibility(View.GONE);
            mSingleSumbitBtn.setVisibility(View.VISIBLE);
            if (!TextUtils.isEmpty(mSumbitTitle)) {
                mSingleSumbitBtn.setText(mSumbitTitle);
                mSingleSumbitBtn.setOnClickListener(this);
            }
        }
        Window win = dialog.getWindow();
        WindowManager.LayoutParams params = win.getAttributes();
        // Width is 80% of the screen width in pixels, truncated to an int: a 1080 px wide display
        // gives 864.
        int maxWidth = (int) (context.getResources().getDisplayMetrics().widthPixels * 0.8);
        params.width = maxWidth;
        win.setAttributes(params);
    }

    public void show() {
        // Calling show on a dialog that is already showing does nothing, so repeated calls open
        // only one dialog.
        if (null != dialog && (!dialog.isShowing())) {
            dialog.show();
        }
    }

    public void dismiss() {
        if (null != dialog && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    @Override
    public void onClick(View view) {

        // The listener is called before the dialog is dismissed, so it runs while the dialog is
        // still showing; with a null listener the tap just closes the dialog.
        int viewId = view.getId();
        if (viewId == R.id.left_button) {
            if (null != iClickListener) {
                iClickListener.onLeftClick(view);
            }
            if (dialog.isShowing()) {
                dialog.dismiss();
            }
        } else if (viewId == R.id.right_button) {
            if (null != iClickListener) {
                iClickListener.onRightClick(view);
            }
            if (dialog.isShowing()) {
                dialog.dismiss();
            }
        } else if (viewId == R.id.submit_button) {

            if (null != iClickListener) {
                iClickListener.onSingleClick(view);
            }
            if (dialog.isShowing()) {
                dialog.dismiss();
            }
        }
    }

    public Dialog getDialog() {
        return dialog;
    }

    /**
     * Callback for the three buttons; an implementer must provide all three methods even when the
     * dialog uses only one mode.
     */
    public interface IClickListener {

        void onLeftClick(View v);

        void onRightClick(View v);

        void onSingleClick(View v);
    }
}
