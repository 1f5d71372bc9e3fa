/*
 * Wraps an Android PopupWindow behind a fluent builder. Setters store values in fields, and once
 * apply() has created the window most of them also push the value straight to it. The dim
 * settings, the content, the remeasure flag and the dismiss listener are read only by apply() or
 * at show time. Each show method runs apply() first if it never ran, then beforeShow, which may
 * remeasure the content and lay a translucent ColorDrawable on the overlay of each dim target. The
 * popup registers itself as the window's dismiss listener, so dismissal removes those drawables
 * before the caller's listener runs.
 */
package com.tortarel.JustErp.lib.style.easypopu;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroupOverlay;
import android.widget.PopupWindow;

import androidx.annotation.IdRes;
import androidx.annotation.LayoutRes;
import androidx.core.widget.PopupWindowCompat;

import java.util.ArrayList;
import java.util.List;

/**
 * PopupWindow built with chained setters and finished with apply(). While it shows, it can dim the
 * activity window or the given views with a coloured overlay, removed again on dismiss.
 */
public class EasyPopup implements PopupWindow.OnDismissListener {
    /**
     * Null until apply() or the first show; the setters use it to decide whether to forward a
     * change to a live window.
     */
    private PopupWindow mPopupWindow;
    private Context mContext;
    /**
     * Either this or mLayoutId supplies the content; the setContentView overloads keep only one of
     * them set by clearing the other.
     */
    private View mContentView;
    private int mLayoutId;
    private int mWidth = ViewGroup.LayoutParams.WRAP_CONTENT;
    private int mHeight = ViewGroup.LayoutParams.WRAP_CONTENT;
    /**
     * -1 means not set, and apply() then leaves the window's default animation in place.
     */
    private int mAnimationStyle = -1;
    private boolean mFocusable = true;
    private boolean mOutsideTouchable = true;
    private boolean mBackgroundDimEnable;
    /**
     * Stored unclamped; applyDim clamps it to 0..1 and scales it to an alpha, so 0.7 gives (int)
     * 178.5 = 178.
     */
    private float mDimValue = 0.7f;
    private int mDimColor = Color.BLACK;
    /**
     * Views the caller asked to dim; when it is empty, applyDim falls back to the root view of the
     * activity or of the anchor.
     */
    private final List<ViewGroup> mDimViews = new ArrayList<>();
    /**
     * Parallel to mDimDrawables: index i pairs a dimmed view with the drawable added to its
     * overlay, so clearDim can remove exactly that drawable.
     */
    private final List<ViewGroup> mDimmedViews = new ArrayList<>();
    private final List<Drawable> mDimDrawables = new ArrayList<>();
    private int mInputMethodMode = PopupWindow.INPUT_METHOD_FROM_FOCUSABLE;
    /**
     * -1 means not set, as with mAnimationStyle.
     */
    private int mSoftInputMode = -1;
    private boolean mNeedReMeasureWH;
    private PopupWindow.OnDismissListener mOnDismissListener;
    private View mAnchorView;

    public EasyPopup() {
    }

    /**
     * For subclasses that set a layout id: the context inflates it.
     */
    public EasyPopup(Context context) {
        this.mContext = context;
    }

    public static EasyPopup create() {
        return new EasyPopup();
    }

    public static EasyPopup create(Context context) {
        return new EasyPopup().setContext(context);
    }

    public EasyPopup setContext(Context context) {
        this.mContext = context;
        return this;
    }

    public EasyPopup setContentView(View contentView) {
        this.mContentView = contentView;
        // Zeroing the layout id makes this view win, because apply() inflates only when
        // mContentView is null.
        this.mLayoutId = 0;
        return this;
    }

    public EasyPopup setContentView(@LayoutRes int layoutId) {
        // Clearing the view is needed, otherwise apply() would keep the old view and never inflate
        // this layout. Once a window exists, new content reaches it only when apply() is called
        // again, since the show methods run apply() only while there is no window.
        this.mContentView = null;
        this.mLayoutId = layoutId;
        return this;
    }

    public EasyPopup setContentView(Context context, @LayoutRes int layoutId) {
        this.mContext = context;
        return setContentView(layoutId);
    }

    public EasyPopup setWidth(int width) {
        this.mWidth = width;
        // Before apply() the value only waits in the field; after it, the live window is updated
        // as well.
        if (mPopupWindow != null) {
            mPopupWindow.setWidth(width);
        }
        return this;
    }

    public EasyPopup setHeight(int height) {
        this.mHeight = height;
        if (mPopupWindow != null) {
            mPopupWindow.setHeight(height);
        }
        return this;
    }

    public EasyPopup setAnimationStyle(int animationStyle) {
        this.mAnimationStyle = animationStyle;
        if (mPopupWindow != null) {
            mPopupWindow.setAnimationStyle(animationStyle);
        }
        return this;
    }

    public EasyPopup setFocusAndOutsideEnable(boolean enable) {
        this.mFocusable = enable;
        this.mOutsideTouchable = enable;
        if (mPopupWindow != null) {
            mPopupWindow.setFocusable(enable);
            mPopupWindow.setOutsideTouchable(enable);
        }
        return this;
    }

    public EasyPopup setFocusable(boolean focusable) {
        this.mFocusable = focusable;
        if (mPopupWindow != null) {
            mPopupWindow.setFocusable(focusable);
        }
        return this;
    }

    public EasyPopup setOutsideTouchable(boolean touchable) {
        this.mOutsideTouchable = touchable;
        if (mPopupWindow != null) {
            mPopupWindow.setOutsideTouchable(touchable);
        }
        return this;
    }

    /**
     * Read at show time, so it takes effect on the next show without another apply().
     */
    public EasyPopup setBackgroundDimEnable(boolean enable) {
        this.mBackgroundDimEnable = enable;
        return this;
    }

    /**
     * Opacity of the dim overlay, from 0 (none) to 1 (solid colour).
     */
    public EasyPopup setDimValue(float dimValue) {
        this.mDimValue = dimValue;
        return this;
    }

    public EasyPopup setDimColor(int color) {
        this.mDimColor = color;
        return this;
    }

    /**
     * Dims only this view group instead of the activity window.
     */
    public EasyPopup setDimView(ViewGroup dimView) {
        // Replaces every earlier target. A null argument leaves the list empty, which brings back
        // dimming of the whole root view.
        mDimViews.clear();
        if (dimView != null) {
            mDimViews.add(dimView);
        }
        return this;
    }

    /**
     * Adds one more view group to dim while showing.
     */
    public EasyPopup addDimView(ViewGroup dimView) {
        // Duplicates are skipped so the same view never gets two overlay drawables in one show.
        if (dimView != null && !mDimViews.contains(dimView)) {
            mDimViews.add(dimView);
        }
        return this;
    }

    public EasyPopup setInputMethodMode(int mode) {
        this.mInputMethodMode = mode;
        if (mPopupWindow != null) {
            mPopupWindow.setInputMethodMode(mode);
        }
        return this;
    }

    public EasyPopup setSoftInputMode(int mode) {
        this.mSoftInputMode = mode;
        if (mPopupWindow != null) {
            mPopupWindow.setSoftInputMode(mode);
        }
        return this;
    }

    /**
     * When true the content is measured again before every show, for content that changes size.
     */
    public EasyPopup setNeedReMeasureWH(boolean needReMeasureWH) {
        this.mNeedReMeasureWH = needReMeasureWH;
        return this;
    }

    public EasyPopup setOnDismissListener(PopupWindow.OnDismissListener listener) {
        this.mOnDismissListener = listener;
        return this;
    }

    /**
     * Builds the PopupWindow from the settings so far. Later setters still reach the window.
     */
    public EasyPopup apply() {
        // Reusing an existing window lets apply() run again after new settings without replacing
        // the PopupWindow.
        if (mPopupWindow == null) {
            mPopupWindow = new PopupWindow();
        }
        if (mContentView == null) {
            // Without a view, inflating needs both a nonzero layout id and a context; otherwise
            // there is nothing to show.
            if (mLayoutId == 0 || mContext == null) {
                throw new IllegalArgumentException("The content view is null, the layoutId=" + mLayoutId + ",context=" + mContext);
            }
            // Inflated with a null root, so the layout's root LayoutParams are dropped and the
            // size comes from mWidth and mHeight.
            mContentView = LayoutInflater.from(mContext).inflate(mLayoutId, null);
        }
        if (mContext == null) {
            // A content view that was set directly supplies the context, which applyDim later
            // checks for an Activity.
            mContext = mContentView.getContext();
        }
        mPopupWindow.setContentView(mContentView);
        mPopupWindow.setWidth(mWidth);
        mPopupWindow.setHeight(mHeight);
        if (mAnimationStyle != -1) {
            mPopupWindow.setAnimationStyle(mAnimationStyle);
        }
        mPopupWindow.setFocusable(mFocusable);
        mPopupWindow.setOutsideTouchable(mOutsideTouchable);
        mPopupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        mPopupWindow.setInputMethodMode(mInputMethodMode);
        if (mSoftInputMode != -1) {
            mPopupWindow.setSoftInputMode(mSoftInputMode);
        }
        // The window always reports to this object; the caller's listener is chained from
        // onDismiss.
        mPopupWindow.setOnDismissListener(this);
        // Measuring here lets getWidth and getHeight answer before the popup has ever been shown.
        measureContentView();
        return this;
    }

    private void measureContentView() {
        if (mContentView == null) {
            return;
        }
        // Only a positive pixel size is measured exactly. WRAP_CONTENT (-2) and MATCH_PARENT (-1)
        // are both measured unconstrained, so with MATCH_PARENT the measured width is the
        // content's natural width, not the screen's.
        int wSpec = mWidth > 0 ? View.MeasureSpec.makeMeasureSpec(mWidth, View.MeasureSpec.EXACTLY)
                : View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        int hSpec = mHeight > 0 ? View.MeasureSpec.makeMeasureSpec(mHeight, View.MeasureSpec.EXACTLY)
                : View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        mContentView.measure(wSpec, hSpec);
    }

    /**
     * Lets the show methods be called without an explicit apply().
     */
    private void checkApplied() {
        if (mPopupWindow == null) {
            apply();
        }
    }

    public PopupWindow getPopupWindow() {
        return mPopupWindow;
    }

    public View getContentView() {
        // After apply() the window's content is returned, which is the view apply() installed.
        return mPopupWindow != null ? mPopupWindow.getContentView() : mContentView;
    }

    /**
     * The measured width of the content, usable before the popup is shown.
     */
    public int getWidth() {
        // For example, mWidth 300 returns 300 with no measuring. WRAP_CONTENT returns the width
        // from the last measureContentView, or 0 while no content view exists.
        if (mWidth > 0) {
            return mWidth;
        }
        return mContentView == null ? 0 : mContentView.getMeasuredWidth();
    }

    /**
     * The measured height of the content, usable before the popup is shown.
     */
    public int getHeight() {
        if (mHeight > 0) {
            return mHeight;
        }
        return mContentView == null ? 0 : mContentView.getMeasuredHeight();
    }

    @SuppressWarnings("unchecked")
    public <T extends View> T findViewById(@IdRes int viewId) {
        View contentView = getContentView();
        if (contentView == null) {
            return null;
        }
        // The cast is unchecked: a T that does not match the found view fails with
        // ClassCastException where the result is assigned.
        return (T) contentView.findViewById(viewId);
    }

    public boolean isShowing() {
        return mPopupWindow != null && mPopupWindow.isShowing();
    }

    public void showAtLocation(View parent, int gravity, int x, int y) {
        // The order matters: the window must exist before beforeShow dims the targets and the
        // window is shown.
        checkApplied();
        beforeShow(parent);
        mPopupWindow.showAtLocation(parent, gravity, x, y);
    }

    /**
     * The view that showAtAnchorView() shows the popup over.
     */
    public EasyPopup setAnchorView(View anchorView) {
        this.mAnchorView = anchorView;
        return this;
    }

    /**
     * Shows the popup centred over the view given to setAnchorView.
     */
    public void showAtAnchorView() {
        // setAnchorView must have been called first. With Gravity.CENTER, x and y shift the popup
        // from the window centre, so the anchor's centre minus the root's centre is passed. For
        // example, a root 1080 wide and an anchor at x 100 that is 200 wide give 100 + (200 -
        // 1080) / 2 = -340, which moves the popup centre from 540 to 200, the anchor's centre.
        int[] location = new int[2];
        mAnchorView.getLocationInWindow(location);
        View root = mAnchorView.getRootView();
        showAtLocation(mAnchorView, Gravity.CENTER, location[0] + (mAnchorView.getWidth() - root.getWidth()) / 2,
                location[1] + (mAnchorView.getHeight() - root.getHeight()) / 2);
    }

    public void showAsDropDown(View anchor) {
        showAsDropDown(anchor, 0, 0);
    }

    public void showAsDropDown(View anchor, int xOff, int yOff) {
        checkApplied();
        beforeShow(anchor);
        mPopupWindow.showAsDropDown(anchor, xOff, yOff);
    }

    public void showAsDropDown(View anchor, int xOff, int yOff, int gravity) {
        checkApplied();
        beforeShow(anchor);
        // Goes through PopupWindowCompat so the gravity overload also works on platform versions
        // whose PopupWindow lacks it.
        PopupWindowCompat.showAsDropDown(mPopupWindow, anchor, xOff, yOff, gravity);
    }

    private void beforeShow(View anchor) {
        // Remeasures only when asked, since apply() has already measured once.
        if (mNeedReMeasureWH) {
            measureContentView();
        }
        if (mBackgroundDimEnable) {
            applyDim(anchor);
        }
    }

    private void applyDim(View anchor) {
        // Removing earlier drawables first stops repeated shows without a dismiss in between from
        // stacking overlays and darkening further.
        clearDim();
        // For example, 0.4 gives (int) 102.0 = 102; values outside 0..1 are clamped, so 1.5 gives
        // 255.
        int alpha = (int) (255 * Math.max(0f, Math.min(1f, mDimValue)));
        // A copy, so the fallback root added below is never stored in mDimViews and is looked up
        // again on each show.
        List<ViewGroup> targets = new ArrayList<>(mDimViews);
        if (targets.isEmpty()) {
            ViewGroup root = null;
            // An Activity context dims its whole decor view; otherwise the anchor's root is used
            // when it is a ViewGroup, and with neither nothing is dimmed.
            if (mContext instanceof Activity) {
                root = (ViewGroup) ((Activity) mContext).getWindow().getDecorView().getRootView();
            } else if (anchor != null && anchor.getRootView() instanceof ViewGroup) {
                root = (ViewGroup) anchor.getRootView();
            }
            if (root != null) {
                targets.add(root);
            }
        }
        for (ViewGroup target : targets) {
            Drawable dim = new ColorDrawable(mDimColor);
            // Bounds are taken from the target's size at show time, so a target that has not been
            // laid out yet has size 0 and shows no dim.
            dim.setBounds(0, 0, target.getWidth(), target.getHeight());
            dim.setAlpha(alpha);
            ViewGroupOverlay overlay = target.getOverlay();
            // The overlay draws above the target's children without changing its layout.
            overlay.add(dim);
            mDimmedViews.add(target);
            mDimDrawables.add(dim);
        }
    }

    private void clearDim() {
        // Relies on the two lists having the same length and order that applyDim gives them.
        for (int i = 0; i < mDimmedViews.size(); i++) {
            mDimmedViews.get(i).getOverlay().remove(mDimDrawables.get(i));
        }
        mDimmedViews.clear();
        mDimDrawables.clear();
    }

    public void dismiss() {
        if (mPopupWindow != null) {
            // Does nothing before apply(); dismissing a shown window triggers onDismiss below.
            mPopupWindow.dismiss();
        }
    }

    @Override
    public void onDismiss() {
        // Dim removal runs before the caller's listener, so that listener already sees undimmed
        // views.
        clearDim();
        if (mOnDismissListener != null) {
            mOnDismissListener.onDismiss();
        }
    }
}
