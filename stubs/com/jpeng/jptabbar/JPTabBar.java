/*
 * Stand-in for JPTabBar (com.jpeng.jptabbar); not the real library.
 * Written from the app's callers: only the members they use.
 */
package com.jpeng.jptabbar;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.jpeng.jptabbar.anno.NorIcons;
import com.jpeng.jptabbar.anno.SeleIcons;
import com.jpeng.jptabbar.anno.Titles;

import java.lang.annotation.Annotation;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

/**
 * A bottom tab bar. Its tabs are built when it is created, from the host Activity's fields marked
 * {@link Titles}, {@link NorIcons} and {@link SeleIcons} (child i is tab i). A tap selects a tab
 * (and the page of the ViewPager set with setContainer); each tab can show a badge, which the user
 * can drag away.
 */
public class JPTabBar extends LinearLayout {

    /**
     * Colors and sizes are fixed in this stub, and the attrs passed to the constructor go only to
     * LinearLayout. The library reads its own XML attributes for tab colors and sizes.
     */
    private static final int NORMAL_COLOR = 0xffaeaeae;
    private static final int SELECT_COLOR = 0xff59d9b9;

    private String[] mTitles = new String[0];
    private int[] mNormalIcons = new int[0];
    private int[] mSelectIcons = new int[0];
    private ImageView[] mIcons = new ImageView[0];
    private TextView[] mTexts = new TextView[0];
    private TextView[] mBadges = new TextView[0];
    private int mSelected = -1;

    private ViewPager mPager;
    private OnTabSelectListener mTabSelectListener;
    private BadgeDismissListener mDismissListener;

    public JPTabBar(Context context) {
        this(context, null);
    }

    public JPTabBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        readAnnotations(context);
        buildTabs();
    }

    private int dp(float dp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, getResources().getDisplayMetrics());
    }

    private void readAnnotations(Context context) {
        Object host = context;
        while (!(host instanceof Activity) && host instanceof ContextWrapper) {
            Context base = ((ContextWrapper) host).getBaseContext();
            if (base == host) {
                break;
            }
            host = base;
        }
        Object titles = annotatedValue(host, Titles.class);
        Object normal = annotatedValue(host, NorIcons.class);
        Object select = annotatedValue(host, SeleIcons.class);
        if (titles instanceof String[]) {
            mTitles = (String[]) titles;
        }
        if (normal instanceof int[]) {
            mNormalIcons = (int[]) normal;
        }
        if (select instanceof int[]) {
            mSelectIcons = (int[]) select;
        }
    }

    private static Object annotatedValue(Object host, Class<? extends Annotation> annotation) {
        for (Class<?> c = host.getClass(); c != null && c != Object.class; c = c.getSuperclass()) {
            for (Field field : c.getDeclaredFields()) {
                if (field.isAnnotationPresent(annotation)) {
                    try {
                        field.setAccessible(true);
                        return field.get(Modifier.isStatic(field.getModifiers()) ? null : host);
                    } catch (IllegalAccessException e) {
                        return null;
                    }
                }
            }
        }
        return null;
    }

    private void buildTabs() {
        int count = mTitles.length;
        mIcons = new ImageView[count];
        mTexts = new TextView[count];
        mBadges = new TextView[count];
        for (int i = 0; i < count; i++) {
            final int index = i;
            FrameLayout tab = new FrameLayout(getContext());
            tab.setClipChildren(false);

            LinearLayout column = new LinearLayout(getContext());
            column.setOrientation(VERTICAL);
            column.setGravity(Gravity.CENTER);
            ImageView icon = new ImageView(getContext());
            column.addView(icon, new LinearLayout.LayoutParams(dp(24), dp(24)));
            TextView text = new TextView(getContext());
            text.setText(mTitles[i]);
            text.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
            text.setGravity(Gravity.CENTER);
            column.addView(text, new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
            tab.addView(column, new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, Gravity.CENTER));

            TextView badge = new TextView(getContext());
            badge.setTextColor(0xffffffff);
            badge.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10);
            badge.setGravity(Gravity.CENTER);
            badge.setMinWidth(dp(16));
            badge.setPadding(dp(4), 0, dp(4), 0);
            GradientDrawable round = new GradientDrawable();
            round.setColor(0xffff3b30);
            round.setCornerRadius(dp(8));
            badge.setBackground(round);
            badge.setVisibility(GONE);
            FrameLayout.LayoutParams badgeLp = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, dp(16), Gravity.TOP | Gravity.CENTER_HORIZONTAL);
            badgeLp.leftMargin = dp(20);
            badgeLp.topMargin = dp(2);
            tab.addView(badge, badgeLp);
            badge.setOnTouchListener(new BadgeDragListener(index));

            tab.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mTabSelectListener != null && mTabSelectListener.onInterruptSelect(index)) {
                        return;
                    }
                    setSelectTab(index);
                }
            });
            tab.setOnLongClickListener(new OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    if (mTabSelectListener != null) {
                        mTabSelectListener.onTabLongSelect(index);
                    }
                    return true;
                }
            });
            addView(tab, new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
            mIcons[i] = icon;
            mTexts[i] = text;
            mBadges[i] = badge;
        }
        setClipChildren(false);
        showSelected(count > 0 ? 0 : -1);
    }

    private void showSelected(int index) {
        mSelected = index;
        for (int i = 0; i < mTexts.length; i++) {
            boolean selected = i == index;
            mTexts[i].setTextColor(selected ? SELECT_COLOR : NORMAL_COLOR);
            int[] icons = selected ? mSelectIcons : mNormalIcons;
            if (i < icons.length && icons[i] != 0) {
                mIcons[i].setImageResource(icons[i]);
            }
            mIcons[i].setSelected(selected);
        }
    }

    /** The pager whose page follows the selected tab, and the other way round. */
    public void setContainer(ViewPager pager) {
        mPager = pager;
        if (pager == null) {
            return;
        }
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                if (position != mSelected && position < mTexts.length) {
                    select(position);
                }
            }
        });
        if (mSelected >= 0 && pager.getCurrentItem() != mSelected) {
            pager.setCurrentItem(mSelected, false);
        }
    }

    public void setTabListener(OnTabSelectListener listener) {
        mTabSelectListener = listener;
    }

    public void setDismissListener(BadgeDismissListener listener) {
        mDismissListener = listener;
    }

    /** Selects the tab and shows its page. */
    public void setSelectTab(int index) {
        if (index < 0 || index >= mTexts.length) {
            return;
        }
        select(index);
        if (mPager != null && mPager.getCurrentItem() != index) {
            mPager.setCurrentItem(index, false);
        }
    }

    private void select(int index) {
        showSelected(index);
        if (mTabSelectListener != null) {
            mTabSelectListener.onTabSelect(index);
        }
    }

    /** Shows text in the badge of the tab at position. */
    public void showBadge(int position, String text, boolean animate) {
        if (position < 0 || position >= mBadges.length) {
            return;
        }
        TextView badge = mBadges[position];
        badge.setText(text);
        badge.setTranslationX(0);
        badge.setTranslationY(0);
        badge.setVisibility(VISIBLE);
        if (animate) {
            badge.setScaleX(0f);
            badge.setScaleY(0f);
            badge.animate().scaleX(1f).scaleY(1f).setDuration(200).start();
        }
    }

    public void hideBadge(int position) {
        if (position < 0 || position >= mBadges.length) {
            return;
        }
        mBadges[position].setVisibility(GONE);
    }

    /** Dragging a badge far enough from its place and letting go dismisses it. */
    private class BadgeDragListener implements OnTouchListener {
        private final int position;
        private float downX;
        private float downY;

        BadgeDragListener(int position) {
            this.position = position;
        }

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            switch (event.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    downX = event.getRawX();
                    downY = event.getRawY();
                    getParent().requestDisallowInterceptTouchEvent(true);
                    return true;
                case MotionEvent.ACTION_MOVE:
                    v.setTranslationX(event.getRawX() - downX);
                    v.setTranslationY(event.getRawY() - downY);
                    return true;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    float dx = event.getRawX() - downX;
                    float dy = event.getRawY() - downY;
                    v.setTranslationX(0);
                    v.setTranslationY(0);
                    if (event.getActionMasked() == MotionEvent.ACTION_UP && Math.hypot(dx, dy) > dp(40)) {
                        v.setVisibility(GONE);
                        if (mDismissListener != null) {
                            mDismissListener.onDismiss(position);
                        }
                    }
                    return true;
                default:
                    return false;
            }
        }
    }
}
