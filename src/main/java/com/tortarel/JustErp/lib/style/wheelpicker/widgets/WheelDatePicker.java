/*
 * Lays six wheels in one horizontal row and keeps the chosen year, month and day in three int
 * fields, which getDateStr and getCurrentDate read. Hour, minute and second are read back from
 * their wheels instead. One shared listener updates the fields as wheels scroll, re-runs
 * updateDays after a year or month change so the day column fits the month, and then reports to
 * the outer listener. The two mode flags decide which wheels are visible and how much time the
 * string and the Date include.
 */
package com.tortarel.JustErp.lib.style.wheelpicker.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;

import com.tortarel.JustErp.lib.style.wheelpicker.WheelPicker;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Date picker made of wheels side by side: year, month and day by default; setShowHMS adds hour,
 * minute and second, setShowMDH shows only month, day and hour. It starts on today. The day wheel
 * follows the days of the selected month. Every scroll reports the picked date and getDateStr().
 */
public class WheelDatePicker extends LinearLayout implements IWheelYearPicker, IWheelMonthPicker, IWheelDayPicker {
    private final WheelPicker mYearPicker;
    private final WheelPicker mMonthPicker;
    private final WheelPicker mDayPicker;
    private final WheelHourPicker mHourPicker;
    private final WheelMinPicker mMinPicker;
    private final WheelPicker mSecPicker;

    /**
     * Inclusive bounds of the year wheel. Item i stands for year mYearStart + i, so 1900 is at
     * position 0 and 2100 at position 200.
     */
    private int mYearStart = 1900, mYearEnd = 2100;
    /**
     * Month and day are 1-based, unlike Calendar.MONTH, so wheel positions and Calendar calls
     * subtract 1.
     */
    private int mYear, mMonth, mDay;
    /**
     * At most one flag is true at a time, because each mode setter clears the other one.
     */
    private boolean isShowHMS = false;
    private boolean isShowMDH = false;
    private OnDateSelectedListener mListener;

    public WheelDatePicker(Context context) {
        this(context, null);
    }

    public WheelDatePicker(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER);
        mYearPicker = new WheelPicker(context);
        mMonthPicker = new WheelPicker(context);
        mDayPicker = new WheelPicker(context);
        mHourPicker = new WheelHourPicker(context);
        mMinPicker = new WheelMinPicker(context);
        mSecPicker = new WheelPicker(context);
        for (View v : new View[]{mYearPicker, mMonthPicker, mDayPicker, mHourPicker, mMinPicker, mSecPicker}) {
            addView(v, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        }
        // numbers zero-pads values below ten, so the second wheel shows 00 to 59 and the item at
        // position n is second n.
        mSecPicker.setData(numbers(0, 59));
        mMonthPicker.setData(numbers(1, 12));
        mYearPicker.setData(numbers(mYearStart, mYearEnd));

        // The picker starts on the device's current date and time.
        Calendar calendar = Calendar.getInstance();
        mYear = calendar.get(Calendar.YEAR);
        mMonth = calendar.get(Calendar.MONTH) + 1;
        mDay = calendar.get(Calendar.DAY_OF_MONTH);
        // The current year must lie inside the 1900–2100 frame for this position to exist on the
        // year wheel.
        mYearPicker.setSelectedItemPosition(mYear - mYearStart);
        mMonthPicker.setSelectedItemPosition(mMonth - 1);
        // Sizes the day list for the current month and then selects mDay, so it must run before
        // the day wheel is read.
        updateDays();
        // The hour, minute and second values are used directly as wheel positions.
        mHourPicker.setSelectedItemPosition(calendar.get(Calendar.HOUR_OF_DAY));
        mMinPicker.setSelectedItemPosition(calendar.get(Calendar.MINUTE));
        mSecPicker.setSelectedItemPosition(calendar.get(Calendar.SECOND));

        WheelPicker.OnItemSelectedListener listener = new WheelPicker.OnItemSelectedListener() {
            @Override
            public void onItemSelected(WheelPicker picker, Object data, int position) {
                // One listener serves all six wheels, so the picker reference picks the field to
                // update. The time wheels need no field because their values are read from the
                // wheels.
                if (picker == mYearPicker) {
                    mYear = mYearStart + position;
                    // Example: 2024-02-29 with the year scrolled to 2023 trims the day wheel to 28
                    // entries and clamps the day to 28.
                    updateDays();
                } else if (picker == mMonthPicker) {
                    mMonth = position + 1;
                    updateDays();
                } else if (picker == mDayPicker) {
                    mDay = position + 1;
                }
                // Fires for every wheel, the time wheels included, so the listener sees each
                // change.
                notifySelected();
            }
        };
        mYearPicker.setOnItemSelectedListener(listener);
        mMonthPicker.setOnItemSelectedListener(listener);
        mDayPicker.setOnItemSelectedListener(listener);
        mHourPicker.setOnItemSelectedListener(listener);
        mMinPicker.setOnItemSelectedListener(listener);
        mSecPicker.setOnItemSelectedListener(listener);
        updateVisibility();
    }

    /**
     * Inclusive at both ends: numbers(1, 12) gives "01" to "12".
     */
    private static List<String> numbers(int from, int to) {
        List<String> list = new ArrayList<>();
        for (int i = from; i <= to; i++) {
            list.add(i < 10 ? "0" + i : String.valueOf(i));
        }
        return list;
    }

    /**
     * Refills the day wheel with the days of the selected month and keeps the day within it.
     */
    private void updateDays() {
        Calendar calendar = Calendar.getInstance();
        // clear() resets the day to 1. With a day of 31 left in place, lenient Calendar would roll
        // a February setting into March and report the wrong month length.
        calendar.clear();
        calendar.set(Calendar.YEAR, mYear);
        calendar.set(Calendar.MONTH, mMonth - 1);
        // Example: year 2024 with month 2 gives 29; year 2023 gives 28.
        int maxDay = calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
        // The list is rebuilt only when its length changes, so moving between two 31-day months
        // keeps the wheel data.
        if (mDayPicker.getData().size() != maxDay) {
            mDayPicker.setData(numbers(1, maxDay));
        }
        // Clamps into 1..maxDay: setSelectedDay(40) in April ends at 30, and setSelectedDay(0)
        // ends at 1.
        mDay = Math.min(Math.max(mDay, 1), maxDay);
        mDayPicker.setSelectedItemPosition(mDay - 1);
    }

    private void updateVisibility() {
        // Month-day-hour mode hides the year wheel, but mYear keeps its value. The month and day
        // wheels are never hidden.
        mYearPicker.setVisibility(isShowMDH ? GONE : VISIBLE);
        // The hour wheel shows in both modes; minute and second show only with the full time.
        mHourPicker.setVisibility(isShowHMS || isShowMDH ? VISIBLE : GONE);
        mMinPicker.setVisibility(isShowHMS ? VISIBLE : GONE);
        mSecPicker.setVisibility(isShowHMS ? VISIBLE : GONE);
    }

    private void notifySelected() {
        if (mListener != null) {
            // Both values are built from the current fields at the moment of the event.
            mListener.onDateSelected(this, getCurrentDate(), getDateStr());
        }
    }

    public void setOnDateSelectedListener(OnDateSelectedListener listener) {
        mListener = listener;
    }

    /**
     * Shows or hides the hour, minute and second wheels.
     */
    public void setShowHMS(boolean showHMS) {
        isShowHMS = showHMS;
        isShowMDH = false;
        updateVisibility();
    }

    /**
     * Shows month, day and hour only; the year stays as set by setYear.
     */
    public void setShowMDH() {
        isShowMDH = true;
        isShowHMS = false;
        updateVisibility();
    }

    public WheelHourPicker getWheelHourPicker() {
        return mHourPicker;
    }

    public void setSelectedHour(int hour) {
        mHourPicker.setSelectedItemPosition(hour);
    }

    public void setSelectedMin(int min) {
        mMinPicker.setSelectedItemPosition(min);
    }

    public void setSelectedSec(int sec) {
        mSecPicker.setSelectedItemPosition(sec);
    }

    /**
     * "yyyy-MM-dd"; with the time wheels "yyyy-MM-dd HH:mm:ss"; in month-day-hour mode
     * "yyyy-MM-dd " followed by the hour label.
     */
    public String getDateStr() {
        // Locale.US keeps ASCII digits whatever the device locale; year 2024, month 3, day 5 gives
        // "2024-03-05".
        String date = String.format(Locale.US, "%04d-%02d-%02d", mYear, mMonth, mDay);
        if (isShowHMS) {
            // The second is taken from its wheel label, which is already zero-padded, for example
            // "2024-03-05 " + hour + ":" + minute + ":07".
            return date + " " + mHourPicker.getHour() + ":" + mMinPicker.getMin() + ":"
                    + mSecPicker.getData().get(mSecPicker.getCurrentItemPosition());
        }
        if (isShowMDH) {
            return date + " " + mHourPicker.getHour();
        }
        return date;
    }

    public Date getCurrentDate() {
        Calendar calendar = Calendar.getInstance();
        calendar.clear();
        // The month is 0-based here, so March passes 2. Without a time mode the time stays at
        // midnight because clear() zeroed it.
        calendar.set(mYear, mMonth - 1, mDay);
        if (isShowHMS) {
            // Wheel positions are taken as the hour, minute and second values.
            calendar.set(Calendar.HOUR_OF_DAY, mHourPicker.getCurrentItemPosition());
            calendar.set(Calendar.MINUTE, mMinPicker.getCurrentItemPosition());
            calendar.set(Calendar.SECOND, mSecPicker.getCurrentItemPosition());
        } else if (isShowMDH) {
            calendar.set(Calendar.HOUR_OF_DAY, mHourPicker.getCurrentItemPosition());
        }
        return calendar.getTime();
    }

    @Override
    public void setSelectedYear(int year) {
        // Clamps into the year frame: with 1900–2100, setSelectedYear(1850) selects 1900.
        mYear = Math.max(mYearStart, Math.min(mYearEnd, year));
        mYearPicker.setSelectedItemPosition(mYear - mYearStart);
        updateDays();
    }

    @Override
    public void setYearStart(int year) {
        setYearFrame(year, mYearEnd);
    }

    @Override
    public void setYearEnd(int year) {
        setYearFrame(mYearStart, year);
    }

    @Override
    public void setYearFrame(int yearStart, int yearEnd) {
        // yearStart must not be above yearEnd. After the wheel is refilled, setSelectedYear
        // re-clamps the kept year; with a frame of 2000–2010, year 2024 moves to 2010 at position
        // 10.
        mYearStart = yearStart;
        mYearEnd = yearEnd;
        mYearPicker.setData(numbers(yearStart, yearEnd));
        setSelectedYear(mYear);
    }

    @Override
    public int getYearStart() {
        return mYearStart;
    }

    @Override
    public int getYearEnd() {
        return mYearEnd;
    }

    @Override
    public int getSelectedYear() {
        return mYear;
    }

    /**
     * Returns the same value as getSelectedYear, because this picker keeps a single year field.
     */
    @Override
    public int getCurrentYear() {
        return mYear;
    }

    @Override
    public void setSelectedMonth(int month) {
        mMonth = Math.max(1, Math.min(12, month));
        mMonthPicker.setSelectedItemPosition(mMonth - 1);
        updateDays();
    }

    @Override
    public int getSelectedMonth() {
        return mMonth;
    }

    @Override
    public int getCurrentMonth() {
        return mMonth;
    }

    @Override
    public void setSelectedDay(int day) {
        // Stored without clamping; updateDays then clamps it to the month's length and moves the
        // wheel.
        mDay = day;
        updateDays();
    }

    @Override
    public int getMonth() {
        return mMonth;
    }

    @Override
    public int getYear() {
        return mYear;
    }

    @Override
    public void setMonth(int month) {
        setSelectedMonth(month);
    }

    @Override
    public void setYear(int year) {
        setSelectedYear(year);
    }

    @Override
    public int getSelectedDay() {
        return mDay;
    }

    @Override
    public void setYearAndMonth(int year, int month) {
        // Each setter clamps its value and refreshes the day wheel, so the day ends up clamped to
        // the final year and month.
        setSelectedYear(year);
        setSelectedMonth(month);
    }

    @Override
    public int getCurrentDay() {
        return mDay;
    }

    public interface OnDateSelectedListener {
        /**
         * dateAfter is the getDateStr() text for the same moment as date.
         */
        void onDateSelected(WheelDatePicker picker, Date date, String dateAfter);
    }
}
