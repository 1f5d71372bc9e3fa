/*
 * Wraps a PopupWindow around a given content view and dims the owning activity's window while it
 * is shown. Construction runs initPop, which makes outside touches close the popup and can size it
 * to the view's measured size. It also wires a dismiss listener and an optional close view, and
 * both restore the activity's alpha to 1. Each show method sets the activity window alpha first
 * and then shows the popup either at a gravity position or as a drop-down under an anchor. Some
 * drop-down variants also slide the layout_content view in on layout changes.
 */
package com.tortarel.JustErp.lib.style.view;

import android.app.Activity;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.PopupWindow;
import android.widget.Toast;

import androidx.core.widget.PopupWindowCompat;

import com.tortarel.JustErp.lib.style.R;
import com.tortarel.JustErp.lib.utils.Animator;

public class MPopWindow {
    private PopupWindow popupWindow;
    /**
     * Activity window alpha used while showing, 0.6 by default; showAsDropDown(View) uses 1
     * instead and showAsDropDown(View, float) uses its own argument.
     */
    private float       alpha = 0.6f;
    View contentLayout;

    public void setAlpha(float alpha) {
        this.alpha = alpha;
    }
    /**
     * When true, initPop sizes the popup to the view's measured size instead of full width and
     * content height; it has to be set before initPop runs, so it comes in through the
     * constructor.
     */
    private boolean wrap = false;

    public View  view;
    public Activity activity;

    public MPopWindow(View view, Activity activity) {
        this.view = view;
        this.activity = activity;
        initPop();
    }

    public MPopWindow(View view, Activity activity, boolean wrap) {
        this.view = view;
        this.activity = activity;
        this.wrap = wrap;
        initPop();
    }

    public View findViewById(int id) {
        return view.findViewById(id);
    }

    public PopupWindow getPopupWindow() {
        return popupWindow;
    }

    /**
     * Reads view, activity and wrap, so it must run after all three are set, as both constructors
     * do.
     */
    private void initPop() {
        popupWindow = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        popupWindow.setFocusable(true);//必须加否则不会消失
        // A background drawable is set so that outside touches can close the popup.
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        popupWindow.setOutsideTouchable(true);
        popupWindow.setTouchable(true);

        if (wrap) {
            // Integer.MAX_VALUE >> 1 is the largest size a MeasureSpec can hold, so AT_MOST with
            // it lets the view take its natural size in both directions.
            int wSpec = View.MeasureSpec.makeMeasureSpec(View.MeasureSpec.getSize(Integer.MAX_VALUE >> 1),
                    View.MeasureSpec.AT_MOST);
            int hSpec = View.MeasureSpec.makeMeasureSpec(View.MeasureSpec.getSize(Integer.MAX_VALUE >> 1),
                    View.MeasureSpec.AT_MOST);
            //预先调用一下measure()就能得到想要的结果
            view.measure(wSpec, hSpec);
            int Measuredh = view.getMeasuredHeight();
            int Measuredw = view.getMeasuredWidth();

            // The size is fixed here at construction and is not measured again if the content
            // later changes.
            popupWindow.setHeight(Measuredh);
            popupWindow.setWidth(Measuredw);
            System.out.println("Egos" + Measuredw + " ===" + Measuredh);
        }


        // Clears any dimming left on the activity window before this popup is used.
        WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
        lp.alpha = 1.0f;
        activity.getWindow().setAttributes(lp);

        // Restores full opacity however the popup closes, including outside touches that never go
        // through dismiss().
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
                lp.alpha = 1.0f;
                activity.getWindow().setAttributes(lp);
            }
        });
        dismiss();

        // Both ids are optional in the content view: without view_dismiss nothing extra closes the
        // popup, and without layout_content the drop-down slide is skipped.
        View dismissView = view.findViewById(R.id.view_dismiss);
        contentLayout = view.findViewById(R.id.layout_content);

        if (dismissView != null) {
            dismissView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                }
            });
        }
    }

    public void setAnimationStyle(int id) {

        popupWindow.setAnimationStyle(id);
    }

    /**
     * Does nothing unless the popup is showing, so repeated calls are harmless.
     */
    public void dismiss() {
        if (popupWindow != null && popupWindow.isShowing()) {
            popupWindow.dismiss();
            WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
            lp.alpha = 1.0f;
            activity.getWindow().setAttributes(lp);
        }
    }

    public void setOutsideTouchable(Boolean b) {
        popupWindow.setOutsideTouchable(b);
    }

    public void setFocusable(Boolean b) {
        popupWindow.setFocusable(b);
    }


    public boolean isShowing() {
        return popupWindow.isShowing();
    }


    /**
     * Shows the popup at the bottom of the activity's decor view, switching to the bottom
     * enter/exit animation if another style is set.
     */
    public void showPop() {
        if (popupWindow.getAnimationStyle() != R.style.anim_bottom_enter_exit) {
            popupWindow.setAnimationStyle(R.style.anim_bottom_enter_exit);
        }
        WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
        lp.alpha = alpha;
        activity.getWindow().setAttributes(lp);
        popupWindow.showAtLocation(activity.getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
    }

    public void showPop(View parent, int gravity, int x, int y) {
        if (popupWindow.getAnimationStyle() != R.style.anim_bottom_enter_exit) {
            popupWindow.setAnimationStyle(R.style.anim_bottom_enter_exit);
        }
        WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
        lp.alpha = alpha;
        activity.getWindow().setAttributes(lp);
        popupWindow.showAtLocation(parent, gravity, x, y);
    }

    /**
     * An animStyle of 0 keeps the animation style already set.
     */
    public void showPop(View parent, int gravity, int x, int y, int animStyle) {
        if (animStyle != 0) {
            popupWindow.setAnimationStyle(animStyle);
        }
        WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
        lp.alpha = alpha;
        activity.getWindow().setAttributes(lp);
        popupWindow.showAtLocation(parent, gravity, x, y);
    }

    public void showAsDropDown(View anchor, int xoff, int yoff, int gravity) {
        WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
        lp.alpha = alpha;
        activity.getWindow().setAttributes(lp);
        // Overlap is turned on so the popup may cover the anchor instead of only appearing below
        // it.
        PopupWindowCompat.setOverlapAnchor(popupWindow, true);
        PopupWindowCompat.showAsDropDown(popupWindow, anchor, xoff, yoff, gravity);
        // Each call adds another layout listener to the content view and none is removed, so after
        // several shows each layout change runs every listener added so far.
        view.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                if (contentLayout != null) {
                    // Hands Animator.translate the content view with a start offset of minus its
                    // own height, an end of 0 and 300 as the last argument.
                    Animator.translate(contentLayout, 0, 0, -contentLayout.getHeight(), 0, 300);
                }
            }
        });
    }

    public void showAsDropDown(View anchor, int xoff, int yoff, int gravity, int animStyle) {
        if (animStyle != 0) {
            popupWindow.setAnimationStyle(animStyle);
        }
        WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
        lp.alpha = alpha;
        activity.getWindow().setAttributes(lp);
        PopupWindowCompat.setOverlapAnchor(popupWindow, true);
        PopupWindowCompat.showAsDropDown(popupWindow, anchor, xoff, yoff, gravity);
    }

    /**
     * Unlike the other show methods, this one keeps the activity window at full opacity and
     * ignores the stored alpha.
     */
    public void showAsDropDown(View parent) {
        WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
        lp.alpha = 1f;
        activity.getWindow().setAttributes(lp);
        popupWindow.showAsDropDown(parent);
        view.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                if (contentLayout != null) {
                    Animator.translate(contentLayout, 0, 0, -contentLayout.getHeight(), 0, 300);
                }
            }
        });
    }

    /**
     * The alpha argument applies to this show only; the stored alpha field is not changed.
     */
    public void showAsDropDown(View parent, float alpha) {
        WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
        lp.alpha = alpha;
        activity.getWindow().setAttributes(lp);
        popupWindow.showAsDropDown(parent);
        view.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                if (contentLayout != null) {
                    Animator.translate(contentLayout, 0, 0, -contentLayout.getHeight(), 0, 300);
                }
            }
        });
    }


    /**
     * Short toast centered on screen, with the activity as its context.
     */
    public void showToast(String string) {
        Toast toast = Toast.makeText(activity, string, Toast.LENGTH_SHORT);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
    }

    MissListener missListener;

    public void setMissListener(MissListener missListener) {
        this.missListener = missListener;
    }

    public interface MissListener {
        public void onMiss();
    }
}
