/*
 * Wraps an inflated confirmation layout in a CustomBottomDialog that is centered and 250 dp high,
 * and reports taps on its confirm button to an optional listener. The constructor builds the
 * dialog and wires the button straight away, so showDialog works right after construction. A tap
 * notifies the listener first and then closes the dialog.
 */
package com.tortarel.juhuotong.ui.login.widget;

import android.content.Context;
import android.view.Gravity;
import android.view.View;

import com.tortarel.JustErp.lib.utils.DisplayUtil;
import com.tortarel.juhuotong.R;
import com.tortarel.juhuotong.address.widget.CustomBottomDialog;

public class ModifyPwdSelector {

  private View mView;
  private Context mContext;
  private IClickListener mIClickListener;
  public ModifyPwdSelector(Context context) {
    this.mContext = context;
    initView();
    initListener();
  }
  private CustomBottomDialog mCustomBottomDialog;
  public void setIClickListener(IClickListener listener) {
    mIClickListener = listener;
  }

  private View mConfirmBtn;

  public interface IClickListener {

    void confirmClick();

  }

  private void initView() {
    mView = View.inflate(mContext, R.layout.modify_pwd_dialog_layout, null);

    mCustomBottomDialog = new CustomBottomDialog(mContext);
    mCustomBottomDialog.setView(mView).setGravity(Gravity.CENTER)
        .setHeight(DisplayUtil.dip2px(mContext, 250f))
        .build();
    // The button must be looked up here, because initListener attaches to it and the constructor
    // calls that method after this one.
    mConfirmBtn = mView.findViewById(R.id.confirm_btn);
  }

  private void initListener() {
    mConfirmBtn.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // The listener may never be set; confirm still closes the dialog.
        if (mIClickListener != null)
          mIClickListener.confirmClick();
        dismiss();
      }
    });
  }

  public void showDialog() {
    if (mCustomBottomDialog != null) {
      mCustomBottomDialog.show();
    }
  }

  public void dismiss() {
    // The isShowing check turns a second dismiss call into a no-op.
    if (mCustomBottomDialog != null && mCustomBottomDialog.isShowing()) {
      mCustomBottomDialog.dismiss();
    }
  }

}
