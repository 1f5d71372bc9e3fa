/*
 * Coordinates a custom number keyboard (KeyBordView) with the system input method for one search
 * field. A global layout listener on parentContent detects the system IME opening or closing from
 * how much of the content the window hides, and slides mKeyboardLayout up or back by the IME
 * height minus the custom keyboard height. Touching the field brings up the custom keyboard, its
 * commit button hides it, and its dismiss switches the field to text and opens the system IME.
 * isKeyboardShowing tracks the system IME, KeyBordView.isShowing the custom one, and isHideIme
 * mutes the listener briefly during hideIme.
 */
package com.tortarel.juhuotong.ui.home.popu;

import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.app.Activity;
import android.graphics.Rect;
import android.text.InputType;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.EditText;
import android.widget.RelativeLayout;

import com.tortarel.JustErp.lib.logic.BaseActivity;
import com.tortarel.JustErp.lib.style.view.KeyboardLayout;
import com.tortarel.JustErp.lib.style.view.numkeyboard.KeyBordView;
import com.tortarel.JustErp.lib.utils.Animator;
import com.nineoldandroids.animation.ValueAnimator;

public class BillingKeyBoardHelper {
    private View parentContent;
    private KeyBordView mKeyBordView;
    private EditText mSearchEdit;
    private String TAG = "BillingKeyBoardHelper";
    private int mKeyBoardHeight;
    private int mKeyBoardLayoutHeight;
    private KeyboardLayout mKeyboardLayout;
    private Activity activity;
/**
 * System IME height taken from the layout listener; it is overwritten before setShowState first
 * reads it.
 */
int mKeyboardHeight = 400;

    public BillingKeyBoardHelper(Activity activity, KeyBordView keyBordView, EditText ioSearchSkuEditView,
                                 KeyboardLayout mkeyboardLayout,
                                 View parentLayout

    ) {
        this.mKeyBordView = keyBordView;
        this.mSearchEdit = ioSearchSkuEditView;
        this.mKeyboardLayout = mkeyboardLayout;
        this.parentContent = parentLayout;
        this.activity = activity;
        mKeyBordView.setDoAni(false);
        mKeyBordView.bindEdit(mSearchEdit);
        init();
    }

    private void init() {
        parentContent.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // 获取当前根视图在屏幕上显示的大小
                Rect r = new Rect();
                parentContent.getWindowVisibleDisplayFrame(r);
                int visibleHeight = r.bottom - r.top;
                // 整个布局的高度
                int contentHeight = parentContent.getHeight();

                // 根据布局高度和显示高度的差来判断是否显示了输入法
                int hiddenHeight = contentHeight - visibleHeight;
                // hiddenHeight is how much of the content the window hides. 0 means the IME
                // closed; more than a third of the content height means it opened. With 1800
                // content, 600 is not enough but 700 is. Nothing happens while isHideIme is set.
                if (hiddenHeight == 0&&!isHideIme) {
                    setHideState();
                } else if (hiddenHeight*3>contentHeight&&!isHideIme) {
                    mKeyboardHeight = hiddenHeight;
                    setShowState();
                }
                System.out.println("getViewTreeObserver "+"  height="+mKeyboardLayout.getHeight()+"   top="+mKeyboardLayout.getTop()+"  bottom"+mKeyboardLayout.getBottom());

            }
        });


        //绑定输入按钮
        mKeyBordView.setOnCommitlClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // isShowing is forced true first because hideSelfKeyboard(false) returns at once
                // when it is already false.
                mKeyBordView.isShowing = true;
                hideSelfKeyboard(false);
            }
        });

        mKeyBordView.setDismiss();
        mKeyBordView.setOnShowListener(new KeyBordView.OnShowListener() {
            @Override
            public void onShow() {
            }

            @Override
            public void onDismiss() {
                // Puts the field back to plain text input and opens the system IME on it; activity
                // must be a BaseActivity or the cast throws ClassCastException.
                mSearchEdit.setInputType(InputType.TYPE_CLASS_TEXT);
                ((BaseActivity)activity).showIme(mSearchEdit);

            }
        });
        mSearchEdit.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Only when neither keyboard is up does a press open the custom one; returning
                // false lets the field still handle the touch itself.
                if (!mKeyBordView.isShowing && !isKeyboardShowing) {
                    if (event.getAction() == MotionEvent.ACTION_DOWN) {
                        mKeyBordView.setVisibility(View.VISIBLE);
                        hideSelfKeyboard(true);
                    }
                }
                return false;
            }
        });

    }

    /**
     * isKeyboardShowing follows the system IME as seen by the layout listener; isHideIme stays
     * true for 500 ms after hideIme so that listener ignores the resizes hideIme itself causes.
     */
    boolean isKeyboardShowing = false, isHideIme =false;

    /**
     * 键盘弹出状态-更改输入框样式
     */
    private void setShowState() {
        // The guard makes repeated layout callbacks while the IME stays open start only one
        // animation.
        if(isKeyboardShowing){
            return;
        }
        isKeyboardShowing = true;
        // offset is the extra height the IME takes over the custom keyboard: with a 900 px IME and
        // a 600 px keyboard the layout moves up 300 px over 300 ms.
        int offset = mKeyboardHeight -mKeyBordView.getHeight();
        //将表格向上搞一下
        AnimatorSet animatorSet= Animator.translate(mKeyboardLayout,0f,0f,
                mKeyboardLayout.getTop(),mKeyboardLayout.getTop()-offset,300);
        animatorSet.start();
        animatorSet.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(android.animation.Animator animation) {
                mSearchEdit.requestFocus();
                mSearchEdit.setSelection(mSearchEdit.getText().toString().length());
            }
        });
    }

    /**
     * 键盘收起状态-更改输入框样式
     */
    private void setHideState() {
        if(!isKeyboardShowing){
            return;
        }
        isKeyboardShowing = false;
        // Uses the same offset formula as setShowState, animating from offset above the top back
        // to the top over 200 ms.
        int offset = mKeyboardHeight -mKeyBordView.getHeight();
        //将表格向回
        AnimatorSet animatorSet= Animator.translate(mKeyboardLayout,0f,0f,
                mKeyboardLayout.getTop()-offset,mKeyboardLayout.getTop(),200);
        animatorSet.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(android.animation.Animator animation) {
                mSearchEdit.requestFocus();
                mSearchEdit.setSelection(mSearchEdit.getText().toString().length());
            }
        });
        mKeyBordView.show();
    }

    private void hideSelfKeyboard(final boolean show) {
        // Returns early when the requested state already holds: showing while isShowing, or hiding
        // while not.
        if ((show && mKeyBordView.isShowing) || !show && !mKeyBordView.isShowing) return;
        // Heights are measured once, on the first call where either is still zero, and kept
        // afterwards.
        if (mKeyBoardHeight == 0 || mKeyBoardLayoutHeight == 0) {
            mKeyBoardHeight = mKeyBordView.getMeasuredHeight();
            mKeyBoardLayoutHeight = mKeyboardLayout.getMeasuredHeight();
        }
        final ValueAnimator valueAnimator =
                ValueAnimator.ofFloat(show ? 1f : 0f, show ? 0f : 1f);
        valueAnimator.setDuration(200);
        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                RelativeLayout.LayoutParams layoutParams =
                        (RelativeLayout.LayoutParams) mKeyboardLayout.getLayoutParams();
                // With L the cached layout height and K the keyboard height, the height runs from
                // L minus K toward L when showing and the reverse when hiding: with L 1000 and K
                // 300, show goes 700 to 1000 and hide 1000 to 700. The layout's parent must use
                // RelativeLayout.LayoutParams.
                layoutParams.height = mKeyBoardLayoutHeight - (int) (mKeyBoardHeight *
                        (float) animation.getAnimatedValue());
                mKeyboardLayout.setLayoutParams(layoutParams);
                System.out.println("hideSelfKeyboard "+"  height="+mKeyboardLayout.getHeight()+"   top="+mKeyboardLayout.getTop()+"  bottom"+mKeyboardLayout.getBottom());
            }
        });
        valueAnimator.start();
        // isShowing flips as the animation starts, not when it ends, so a repeat call during the
        // 200 ms is dropped by the guard above.
        mKeyBordView.isShowing = show;
        if (!mKeyBordView.isShowing) {
            mSearchEdit.clearFocus();
        }

    }

    public void hideIme() {
        // If the custom keyboard is up and bound to an edit, it animates away and both flags
        // clear; clearing isKeyboardShowing means the IME branch below is then skipped.
        if (mKeyBordView.isShowing) {
            if (mKeyBordView.getInputEdit() != null) {
                hideSelfKeyboard(false);
                isKeyboardShowing = false;
                mKeyBordView.isShowing = false;
            }
        }
        if(isKeyboardShowing){
            // Mutes the layout listener for 500 ms so it ignores the resizes while the system IME
            // closes.
            isHideIme = true;

            mKeyBordView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    isHideIme = false;
                }
            },500);
            isKeyboardShowing = false;
            // isShowing is set true only so the hideSelfKeyboard(false) call below is not skipped
            // by its early return.
            mKeyBordView.isShowing = true;
            ((BaseActivity)activity).hideIme2();
            int offset = mKeyboardHeight -mKeyBordView.getHeight();
            Animator.translate(mKeyboardLayout,0f,0f,
                    mKeyboardLayout.getTop()-offset,mKeyboardLayout.getTop(),0);
            hideSelfKeyboard(false);
        }
    }
}
