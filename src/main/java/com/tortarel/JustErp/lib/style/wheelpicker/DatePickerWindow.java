/*
 * A bottom-anchored Dialog for choosing a date range, with two wheel pickers on ViewPager pages:
 * start on page 0, end on page 1. A TabLayout titles each page with its current pick. onCreate
 * finds the views, builds the pages and seeds the wheels from startDate and endDate, then sizes
 * the window. Commit on page 0 only moves to page 1. On page 1 it validates the range and either
 * reports both strings or shows a toast. The wheel callbacks, initDate and the adapter share
 * titleArray, and the adapter rereads it on each notifyDataSetChanged.
 */
package com.tortarel.JustErp.lib.style.wheelpicker;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.tortarel.JustErp.lib.logic.util.DateUtil;
import com.tortarel.JustErp.lib.logic.util.ViewUtil;
import com.tortarel.JustErp.lib.style.R;
import com.tortarel.JustErp.lib.style.wheelpicker.widgets.WheelDatePicker;
import com.tortarel.JustErp.lib.utils.StringUtil;
import com.tortarel.JustErp.lib.utils.com.ToastUtil;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class DatePickerWindow extends Dialog {
    private ViewPager viewPager;
    private TabLayout tabLayout;
    private WheelDatePicker pickerStart, pickerEnd;
    private MAdapter mAdapter;
    OnDateSelectedListener onDateSelectedListener;
    /**
     * Defaults for the short constructor run from six days before today through today. initDate
     * expects values that split on "-" into year, month and day.
     */
    private String startDate = DateUtil.getNextDay(DateUtil.YMD, -6), endDate = DateUtil.getNextDay(DateUtil.YMD, 0);

    public DatePickerWindow(Context context, OnDateSelectedListener listener) {
        super(context);
        onDateSelectedListener = listener;
    }

    /**
     * These values reach the wheels only when onCreate runs initDatePicker. Empty strings fall
     * back to today there.
     */
    public DatePickerWindow(Context context, String pStartDate, String pEndDate, OnDateSelectedListener listener) {
        super(context);
        startDate = pStartDate;
        endDate = pEndDate;
        onDateSelectedListener = listener;
    }

    /**
     * Holds the start view at index 0 and the end view at index 1. The adapter serves pages
     * straight from this list.
     */
    private List<View> viewList = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_date_picker);

        // init must find viewPager and tabLayout before initDatePicker attaches the adapter to
        // them.
        init();
        initDatePicker();
        initParas();
        setOnShowListener(new OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                // Requests a fresh layout of the start page once the dialog is visible.
                viewList.get(0).requestLayout();
            }
        });
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_UNSPECIFIED);
        // 宽度撑满
        Window window = getWindow();
        // 消除边距
        window.getDecorView().setPadding(0, 0, 0, 0);
        // This runs after initParas, so MATCH_PARENT replaces the screen-width value set there.
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
        window.setAttributes(lp);
        window.getDecorView().setBackgroundColor(Color.TRANSPARENT);
    }

    private void initParas() {
        // Colour 0 is fully transparent ARGB, so only the layout's own background shows.
        getWindow().setBackgroundDrawable(new ColorDrawable(0));
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.gravity = Gravity.BOTTOM;
        lp.width = ViewUtil.getScreenWidth(getContext());
        lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        getWindow().setAttributes(lp);
    }

    private void initDatePicker() {
        View startView = getLayoutInflater().inflate(R.layout.layout_datepick, null);
        View endView = getLayoutInflater().inflate(R.layout.layout_datepick, null);
        pickerStart = startView.findViewById(R.id.date_picker);
        pickerEnd = endView.findViewById(R.id.date_picker);
        // mAdapter is still null here, so initDate skips its notify. The adapter reads the titles
        // when it is attached below.
        initDate(startDate, endDate);
        initPicker(pickerStart);
        initPicker(pickerEnd);
        viewList.clear();
        viewList.add(startView);
        viewList.add(endView);
        mAdapter = new MAdapter();
        viewPager.setAdapter(mAdapter);
        // setupWithViewPager builds the tabs from getPageTitle, that is, from titleArray.
        tabLayout.setupWithViewPager(viewPager);
    }

    @Override
    public void show() {
        super.show();
        // super.show runs onCreate on first display, so viewPager is set by this line. Each show
        // returns to the start page without animation.
        viewPager.setCurrentItem(0, false);
    }

    private void init() {
        tabLayout = findViewById(R.id.tabLayout);
        viewPager = findViewById(R.id.viewPager);
        findViewById(R.id.btn_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });
        findViewById(R.id.btn_commit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Commit works in two steps: on the start page it only advances to the end page.
                if (viewPager.getCurrentItem() == 0) {
                    viewPager.setCurrentItem(1, true);
                } else {
                    String start = pickerStart.getDateStr();
                    String end = pickerEnd.getDateStr();
                    // The range is accepted only when compareDate(end, start) returns true.
                    // Otherwise a toast says the end cannot be earlier than the start, and the
                    // dialog stays open.
                    if (DateUtil.compareDate(end, start)) {
                        // The dialog is dismissed before the listener is told.
                        dismiss();
                        if (onDateSelectedListener != null) {
                            onDateSelectedListener.onDateSelected(start, end);
                        }
                    } else {
                        ToastUtil.getInstance().showToast("结束时间不能小于开始时间");
                    }
                }
            }
        });
    }

    private void initPicker(WheelDatePicker picker) {
        // 设置选中回调
        picker.setOnDateSelectedListener(new WheelDatePicker.OnDateSelectedListener() {
            @Override
            public void onDateSelected(WheelDatePicker picker, Date date, String dateAfter) {
                // Both pickers share this callback code, and the picker identity decides which tab
                // title changes.
                if (picker == pickerStart) {
                    titleArray[0] = dateAfter + " 开始";
                } else {
                    titleArray[1] = dateAfter + " 结束";
                }
                // Makes the tabs re-read their titles through getPageTitle.
                mAdapter.notifyDataSetChanged();
            }
        });
    }

    /**
     * Both titles start at today, and initDate overwrites them during onCreate.
     */
    private String[] titleArray = new String[]{DateUtil.getNextDay(DateUtil.YMD, 0) + " 开始", DateUtil.getNextDay(DateUtil.YMD, 0) + " 结束"};

    public class MAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return viewList.size();
        }

        @Override
        public void destroyItem(@NonNull ViewGroup viewgroup, int position, @NonNull Object object) {
            super.destroyItem(viewgroup, position, object);
            // Removes the same view instantiateItem added. The views live on in viewList and are
            // reused.
            viewgroup.removeView(viewList.get(position));
        }

        @NonNull
        @Override
        public Object instantiateItem(@NonNull ViewGroup viewgroup, int position) {
            viewgroup.addView(viewList.get(position));
            // The view itself is the page key, which matches the identity check in
            // isViewFromObject.
            return viewList.get(position);
        }

        @Nullable
        @Override
        public CharSequence getPageTitle(int position) {
            return titleArray[position];
        }

        @Override
        public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
            return view == object;
        }
    }

    public interface OnDateSelectedListener {
        void onDateSelected(String pStartDate, String pEndDate);
    }

    /**
     * Uses pickerStart and pickerEnd, so it can only be called after onCreate has created them.
     */
    public void initDate(String pStartDate, String pEndDate) {
        // An empty start or end falls back to today's date.
        if (StringUtil.isEmpty(pStartDate)) {
            pStartDate = DateUtil.getNextDay(DateUtil.YMD, 0);
        }
        if (StringUtil.isEmpty(pEndDate)) {
            pEndDate = DateUtil.getNextDay(DateUtil.YMD, 0);
        }
        if (!StringUtil.isEmpty(pStartDate)) {
            String[] strings = pStartDate.split("-");
            // Three "-" parts set year, month and day in that order through StringUtil.toInt. Any
            // other count leaves that wheel unchanged.
            if (strings != null && strings.length == 3) {
                pickerStart.setSelectedYear(StringUtil.toInt(strings[0]));
                pickerStart.setSelectedMonth(StringUtil.toInt(strings[1]));
                pickerStart.setSelectedDay(StringUtil.toInt(strings[2]));
            }
        }
        if (!StringUtil.isEmpty(pEndDate)) {
            String[] strings = pEndDate.split("-");
            if (strings != null && strings.length == 3) {
                pickerEnd.setSelectedYear(StringUtil.toInt(strings[0]));
                pickerEnd.setSelectedMonth(StringUtil.toInt(strings[1]));
                pickerEnd.setSelectedDay(StringUtil.toInt(strings[2]));
            }
        }
        // Titles show the input strings (or the today fallback), not values read back from the
        // wheels.
        titleArray[0] = pStartDate + " 开始";
        titleArray[1] = pEndDate + " 结束";
        if (mAdapter != null) {
            mAdapter.notifyDataSetChanged();
        }
    }
}
