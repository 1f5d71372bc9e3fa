/*
 * Android view helpers with no shared state. They size a TextView's compound drawables in dp, test
 * whether a screen point falls on clickable views, and detect the soft keyboard from window layout
 * passes. They also stop an EditText from raising the keyboard, paint solid rounded backgrounds,
 * convert dp to pixels, read the screen width and unwrap a Context to its Activity. The hit tests
 * all go through isTouchPointInView, and both rounded-background helpers size their corners with
 * dp2px.
 */
package com.tortarel.JustErp.lib.logic.util;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.text.InputType;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;

import java.lang.reflect.Method;
import java.util.ArrayList;

public abstract class ViewUtil {

    /**
     * Sizes the left drawable as a square of sizeDp, for example 24 dp at density 2.0 gives
     * 0,0,48,48 px. A left drawable must already be set, because it is used without a check.
     * setCompoundDrawables keeps these explicit bounds, and the other three drawables are passed
     * back unchanged.
     */
    public static void setLeftBtnImg(TextView tv, int sizeDp) {
        int sizePx = (int) (tv.getResources().getDisplayMetrics().density * sizeDp);
        Drawable drawable = tv.getCompoundDrawables()[0];/** left */
        drawable.setBounds(0, 0, sizePx, sizePx);
        tv.setCompoundDrawables(
                drawable,
                tv.getCompoundDrawables()[1],
                tv.getCompoundDrawables()[2],
                tv.getCompoundDrawables()[3]);
    }

    /**
     * 设置drawableLeft和width height
     *
     * @param tv
     * @param drawablewidth
     * @param drawableheight
     * @param intdpwidth
     * @param intdpheight
     */
    public static void setLeftBtnImg(TextView tv, int drawablewidth, int drawableheight,
                                     int intdpwidth, int intdpheight) {
        // All four values are converted from dp with the same density and used directly as the
        // bounds (left, top, right, bottom). drawablewidth/drawableheight are therefore the
        // top-left offset and intdpwidth/intdpheight the bottom-right corner, not a size. For
        // example, (0,0,20,20) at density 1.5 gives 0,0,30,30; the int cast truncates.
        int toWidth = (int) (tv.getResources().getDisplayMetrics().density * intdpwidth);
        int toHeight = (int) (tv.getResources().getDisplayMetrics().density * intdpheight);
        int drawW = (int) (tv.getResources().getDisplayMetrics().density * drawablewidth);
        int drawH = (int) (tv.getResources().getDisplayMetrics().density * drawableheight);
        // The left drawable must exist here, as in the single-size overload.
        Drawable drawable = tv.getCompoundDrawables()[0];/** left */
        drawable.setBounds(drawW, drawH, toWidth, toHeight);
        tv.setCompoundDrawables(
                drawable,
                tv.getCompoundDrawables()[1],
                tv.getCompoundDrawables()[2],
                tv.getCompoundDrawables()[3]);
    }

    /**
     * 设置drawableRight和width height
     *
     * @param tv
     * @param drawablewidth
     * @param drawableheight
     * @param intdpwidth
     * @param intdpheight
     */
    public static void setRightBtnImg(TextView tv, int drawablewidth, int drawableheight,
                                      int intdpwidth, int intdpheight) {
        // Same bounds arithmetic for the right drawable (index 2). A missing right drawable is
        // tolerated, and all four drawables are simply re-applied.
        int toWidth = (int) (tv.getResources().getDisplayMetrics().density * intdpwidth);
        int toHeight = (int) (tv.getResources().getDisplayMetrics().density * intdpheight);
        int drawW = (int) (tv.getResources().getDisplayMetrics().density * drawablewidth);
        int drawH = (int) (tv.getResources().getDisplayMetrics().density * drawableheight);
        /** right */
        Drawable drawable = tv.getCompoundDrawables()[2];
        if (drawable != null) {
            drawable.setBounds(drawW, drawH, toWidth, toHeight);
        }
        tv.setCompoundDrawables(tv.getCompoundDrawables()[0],
                tv.getCompoundDrawables()[1],
                tv.getCompoundDrawables()[2],
                tv.getCompoundDrawables()[3]);
    }

    /**
     * 获取事件触发焦点
     *
     * @param parentView
     * @return
     */
    public View getTouchTarget(View parentView, int x, int y) {
        // Returns the first entry in getTouchables() order that is clickable and contains the
        // point, or null if none does. x and y must be screen coordinates, such as raw event
        // coordinates, because the test uses getLocationOnScreen. This is an instance method, so
        // it needs an instance to call it.
        View sourceView = null;
        ArrayList<View> touchables = parentView.getTouchables();
        for (View view : touchables) {
            if (isTouchPointInView(view, x, y)) {
                sourceView = view;
                return sourceView;
            }
        }
        return sourceView;
    }

    /**
     * Every element of the raw list is cast to View, so the list must hold only Views. It returns
     * true on the first hit and false for an empty list.
     */
    public static boolean isConatinTouchPointInView(ArrayList inputList, int x, int y) {
        for (int i = 0; i < inputList.size(); i++) {
            if (isTouchPointInView((View) inputList.get(i), x, y)) {
                return true;
            }
        }
        return false;
    }

    /**
     * 判断触屏是否在目标views上
     *
     * @param view
     * @param x
     * @param y
     * @return
     */
    public static boolean isTouchPointInView(View view, int x, int y) {
        // The edges are inclusive and the measured size is used. For example, a view at screen
        // (100,200) measured 50×40 matches x in 100..150 and y in 200..240. A view that is not
        // clickable never matches, even when the point lies inside it.
        int[] location = new int[2];
        view.getLocationOnScreen(location);
        int left = location[0];
        int top = location[1];
        int right = left + view.getMeasuredWidth();
        int bottom = top + view.getMeasuredHeight();
        if (view.isClickable() && y >= top && y <= bottom && x >= left && x <= right) {
            return true;
        }
        return false;
    }

    public interface OnKeyBoardHideOrShowListener {
        void onHide();

        void onShow();
    }

    /**
     * 设置键盘弹出或收起的监听，因键盘是大界面的组成部分，所以需传入根View
     * getWindow().getDecorView().getRootView()
     */
    public static void setOnkeyBoardListener(final View rootView, final OnKeyBoardHideOrShowListener onKeyBoardHideListener) {
        // The callback runs on every global layout pass of the tree, so onShow or onHide can be
        // reported again and again for the same state. Callers must tolerate these repeats.
        rootView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                Rect r = new Rect();
                rootView.getWindowVisibleDisplayFrame(r);
                int screenHeight = rootView.getRootView().getHeight();
                // The keyboard counts as shown when the space below the visible frame exceeds a
                // quarter of the root height. For example, a 1920 px root with visible bottom 1100
                // gives 820 > 480, so onShow is called. A null listener is ignored.
                int heightDifference = screenHeight - r.bottom;
                if (heightDifference > (screenHeight / 4)) {
                    if (onKeyBoardHideListener != null) {
                        onKeyBoardHideListener.onShow();
                    }
                } else {
                    if (onKeyBoardHideListener != null) {
                        onKeyBoardHideListener.onHide();
                    }
                }
            }
        });
    }


    /**
     * 禁止弹出系统键盘
     *
     * @param v
     * @param activity
     */
    @SuppressWarnings("deprecation")
    public static void forbidSoft(EditText v, Activity activity) {
        // On API 10 and below, setting the input type to TYPE_NULL alone keeps the keyboard away.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.GINGERBREAD_MR1) {
            v.setInputType(InputType.TYPE_NULL);

        } else {
            // On newer APIs, the window's soft input is hidden first. Then
            // setShowSoftInputOnFocus(false) is called through reflection, so focusing this field
            // does not raise the keyboard. A reflection failure is only printed.
            activity.getWindow().setSoftInputMode(
                    WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN | WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
            try {
                Class<EditText> cls = EditText.class;
                Method setShowSoftInputOnFocus;
                setShowSoftInputOnFocus = cls.getMethod("setShowSoftInputOnFocus",
                        boolean.class);
                setShowSoftInputOnFocus.setAccessible(true);
                setShowSoftInputOnFocus.invoke(v, false);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 设置具有弧度的View
     *
     * @param context      上下文
     * @param view         要设置弧度的View
     * @param viewBgColor  要设置的View的背景色
     * @param viewRadius   要设置的View弧度
     */
    public static void setRadius(Context context, View view,int viewBgColor,int viewRadius){
        // Builds a new rectangle with one corner radius converted by dp2px and a solid colour,
        // replacing the view's existing background.
        GradientDrawable gradientDrawable = new GradientDrawable();
        gradientDrawable.setShape(GradientDrawable.RECTANGLE);
        gradientDrawable.setGradientType(GradientDrawable.LINEAR_GRADIENT);
        //设置四个角的弧度
        gradientDrawable.setCornerRadius(dp2px(context, viewRadius));
        //设置背景颜色
        gradientDrawable.setColor(viewBgColor);

        view.setBackground(gradientDrawable);
    }

    /**
     * 设置带有弧度的View圆角
     *
     * @param context      上下文
     * @param view         要设置弧度的View
     * @param viewBgColor  要设置的View的背景色
     * @param leftTop      左上角弧度
     * @param leftBottom   左下角弧度
     * @param rightTop     右上角弧度
     * @param rightBottom  右下角弧度
     */
    public static void setRadius(Context context, View view,int viewBgColor,
                                 int leftTop, int leftBottom, int rightTop, int rightBottom) {
        GradientDrawable gradientDrawable = new GradientDrawable();
        gradientDrawable.setShape(GradientDrawable.RECTANGLE);
        gradientDrawable.setGradientType(GradientDrawable.LINEAR_GRADIENT);
        // setCornerRadii takes four x/y pairs in the order top-left, top-right, bottom-right,
        // bottom-left, so each corner's dp value fills both slots of its pair. This array order
        // differs from the parameter order (leftTop, leftBottom, rightTop, rightBottom).
        float[] radius = new float[8];
        //设置左上角的弧度
        radius[0] = dp2px(context, leftTop);
        radius[1] = dp2px(context, leftTop);
        //设置右上角的弧度
        radius[2] = dp2px(context, rightTop);
        radius[3] = dp2px(context, rightTop);
        //设置右下角的弧度
        radius[4] = dp2px(context, rightBottom);
        radius[5] = dp2px(context, rightBottom);
        //设置左下角的弧度
        radius[6] = dp2px(context, leftBottom);
        radius[7] = dp2px(context, leftBottom);
        gradientDrawable.setCornerRadii(radius);
        //设置背景颜色
        gradientDrawable.setColor(viewBgColor);
        view.setBackground(gradientDrawable);
    }

    public static int dp2px(Context context, float dpVal)
    {
        // With no context, the dp value is returned as pixels, as if density were 1. Otherwise the
        // result is rounded to nearest: 7 dp at density 1.5 gives 10.5+0.5 = 11.
        if(context == null) return (int) dpVal;
        return (int) (dpVal  * context.getResources().getDisplayMetrics().density + 0.5F);
    }

    /**
     * 获取屏幕宽度
     * @param context Activity context
     * @return 宽度
     */
    public static int getScreenWidth(Context context){
        // Reads the default display's metrics through WindowManager, so the width follows the
        // current orientation.
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics outMetrics = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(outMetrics);
        return outMetrics.widthPixels;
    }

    /**
     * Follows getBaseContext through ContextWrapper layers until an Activity is found, so a theme
     * wrapper around an Activity still yields that Activity. It returns null for a null context or
     * for a chain ending in a context that is neither.
     */
    public static Activity scanForActivity(Context context) {
        if (context == null) return null;

        if (context instanceof Activity) {
            return (Activity) context;
        } else if (context instanceof ContextWrapper) {
            return scanForActivity(((ContextWrapper) context).getBaseContext());
        }

        return null;
    }
}
