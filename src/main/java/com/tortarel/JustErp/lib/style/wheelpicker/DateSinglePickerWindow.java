/*
 * A bottom-anchored Dialog for picking one date and time on a single wheel page with hour, minute
 * and second wheels. The page sits in a ViewPager whose only tab reads mTitle followed by the
 * picked value. The wheels start at the current time, and initDate can load a "date time" string
 * and a new title prefix. Commit rejects a pick that DateUtil finds later than now with a toast.
 * Otherwise it reports the picker's date string to the listener and dismisses.
 */
package com.tortarel.JustErp.lib.style.wheelpicker;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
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
import com.tortarel.JustErp.lib.utils.ToastUtil;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class DateSinglePickerWindow extends Dialog {
    private ViewPager viewPager;
    private TabLayout tabLayout;
    private WheelDatePicker pickerStart;
    private MAdapter mAdapter;
    OnDateSingleSelectedListener onDateSelectedListener;
    /**
     * Default tab-title prefix, which initDate replaces.
     */
    private String mTitle = "开单时间：";

    public DateSinglePickerWindow(Context context, OnDateSingleSelectedListener listener) {
        super(context);
        onDateSelectedListener = listener;
    }

    /**
     * Holds the one page view served by the adapter.
     */
    private List<View> viewList = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_date_picker);

        // init must find viewPager and tabLayout before initDatePicker uses them.
        init();
        initDatePicker();

        initParas();
        setOnShowListener(new OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                viewList.get(0).requestLayout();
            }
        });
    }

    private void initParas() {
        getWindow().setBackgroundDrawable(new ColorDrawable(0));
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.gravity = Gravity.BOTTOM;
        lp.width = ViewUtil.getScreenWidth(getContext());
        lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        getWindow().setAttributes(lp);
    }

    private void initDatePicker() {
        View view = getLayoutInflater().inflate(R.layout.layout_datepick, null);
        pickerStart = view.findViewById(R.id.date_picker);
        // Runs before the adapter exists. titleArray already holds the current time from its
        // initializer.
        initPicker(pickerStart);
        viewList.clear();
        viewList.add(view);
        mAdapter = new MAdapter();
        viewPager.setAdapter(mAdapter);
        tabLayout.setupWithViewPager(viewPager);
    }

    @Override
    public void show() {
        super.show();
        // super.show runs onCreate on first display, so viewPager is set here.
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
                String start = pickerStart.getDateStr();
                // If compareDate(start, now, YMDHMS) is true, a toast says the time cannot be
                // later than now and the dialog stays open.
                if (DateUtil.compareDate(start, DateUtil.getNextDay(DateUtil.YMDHMS, 0), DateUtil.YMDHMS)) {
                    ToastUtil.show(getContext(), "所选时间不能大于当前时间");
                    return;
                }
                if (onDateSelectedListener != null) {
                    // Here the listener is told before the dialog is dismissed.
                    onDateSelectedListener.onDateSelected(start);
                }
                dismiss();
            }
        });
    }

    private void initPicker(WheelDatePicker picker) {
        // Turns on the hour, minute and second wheels.
        picker.setShowHMS(true);

        //默认填充当前时间
        picker.setSelectedYear(StringUtil.toInt(DateUtil.getNextDay("yyyy", 0)));
        // Each field comes from its own getNextDay call with offset 0, formatted by the given
        // pattern and parsed to int.
        picker.setSelectedMonth(StringUtil.toInt(DateUtil.getNextDay("MM", 0)));
        picker.setSelectedDay(StringUtil.toInt(DateUtil.getNextDay("dd", 0)));
        picker.setSelectedHour(StringUtil.toInt(DateUtil.getNextDay("HH", 0)));
        picker.setSelectedMin(StringUtil.toInt(DateUtil.getNextDay("mm", 0)));
        picker.setSelectedSec(StringUtil.toInt(DateUtil.getNextDay("ss", 0)));
        // 设置选中回调
        picker.setOnDateSelectedListener(new WheelDatePicker.OnDateSelectedListener() {
            @Override
            public void onDateSelected(WheelDatePicker picker, Date date, String dateAfter) {
                if (picker == pickerStart) {
                    titleArray[0] = mTitle + dateAfter;
                }
                mAdapter.notifyDataSetChanged();
            }
        });
    }

    /**
     * Field initializers run in textual order, so mTitle is already set when this title is built.
     */
    private String[] titleArray = new String[]{mTitle + DateUtil.getNextDay(DateUtil.YMDHMS, 0)};

    public class MAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return viewList.size();
        }

        @Override
        public void destroyItem(@NonNull ViewGroup viewgroup, int position, @NonNull Object object) {
            super.destroyItem(viewgroup, position, object);
            viewgroup.removeView(viewList.get(position));
        }

        @NonNull
        @Override
        public Object instantiateItem(@NonNull ViewGroup viewgroup, int position) {
            viewgroup.addView(viewList.get(position));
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

    public interface OnDateSingleSelectedListener {
        void onDateSelected(String pStartDate);
    }

    /**
     * Uses pickerStart and mAdapter, so it can only be called after onCreate has run.
     */
    public void initDate(String title, String pStartDate) {
        if (!StringUtil.isEmpty(pStartDate)) {
            String datePart = "";
            String timePart = "";
            if (pStartDate.contains(" ")) {
                // Part 0 of the space split is the date and part 1 is the time. Any further parts
                // are ignored.
                datePart = pStartDate.split(" ")[0];
                timePart = pStartDate.split(" ")[1];
            } else {
                datePart = pStartDate;
                timePart = "";
            }

            // Three "-" parts set year, month and day. Any other count leaves the date wheels
            // unchanged.
            String[] strings = datePart.split("-");
            if (strings != null && strings.length == 3) {
                pickerStart.setSelectedYear(StringUtil.toInt(strings[0]));
                pickerStart.setSelectedMonth(StringUtil.toInt(strings[1]));
                pickerStart.setSelectedDay(StringUtil.toInt(strings[2]));
            }

            // A date-only input gives timePart "", and "".split(":") has one element, so the time
            // wheels keep their current values.
            String[] timeS = timePart.split(":");
            if (strings != null && timeS.length == 3) {
                pickerStart.setSelectedHour(StringUtil.toInt(timeS[0]));
                pickerStart.setSelectedMin(StringUtil.toInt(timeS[1]));
                pickerStart.setSelectedSec(StringUtil.toInt(timeS[2]));
            }
        }
        // The title prefix changes even when pStartDate is empty.
        mTitle = title;
        // The raw input is appended, so a null pStartDate shows as "null" after the prefix.
        titleArray[0] = mTitle + pStartDate;
        mAdapter.notifyDataSetChanged();
    }
}
