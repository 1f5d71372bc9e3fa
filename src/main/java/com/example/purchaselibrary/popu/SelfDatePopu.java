/*
 * Shows a wheel picker for month, day and hour that opens on today's date with 12 on the hour
 * wheel. On commit it dismisses and passes the picked date string to the listener. If comparing
 * the current time with the pick returns true, the year at the start of the string is raised by
 * one before it is sent. Cancel and close only dismiss.
 */
package com.example.purchaselibrary.popu;

import android.app.Activity;
import android.view.View;
import android.widget.PopupWindow;

import com.example.purchaselibrary.R;
import com.tortarel.JustErp.lib.logic.util.DateUtil;
import com.tortarel.JustErp.lib.style.wheelpicker.widgets.WheelDatePicker;
import com.tortarel.JustErp.lib.utils.StringUtil;

import java.util.ArrayList;

/**
 * 自定义时间弹框
 */

public class SelfDatePopu extends BasePopu {
    private WheelDatePicker mDatePicker;

    public SelfDatePopu(Activity activity) {
        super(activity);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.popu_self_date;
    }

    @Override
    protected void initView() {
        mDatePicker = findViewById(R.id.date_picker);
        mDatePicker.setShowMDH();
        mDatePicker.getWheelHourPicker().setHourArray(getHoursArray());
        // Year, month and day come from today's date, formatted with the given pattern and parsed
        // to int, so the picker starts on today.
        mDatePicker.setYear(StringUtil.toInt(DateUtil.getNextDay("yyyy", 0)));
        mDatePicker.setSelectedMonth(StringUtil.toInt(DateUtil.getNextDay("MM", 0)));
        mDatePicker.setSelectedDay(StringUtil.toInt(DateUtil.getNextDay("dd", 0)));
        mDatePicker.setSelectedHour(12);
        findViewById(R.id.btn_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        findViewById(R.id.btn_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        findViewById(R.id.btn_commit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismissing comes before the listener call, so the popup closes even when no
                // listener is set.
                dismiss();
                if (onReceiveDateListener != null) {
                    String transportDate = mDatePicker.getDateStr();
                    String nowTime = DateUtil.getNowTime("yyyy-MM-dd HH:mm");
                    // The current time is passed first and the picked string second, both in the
                    // "yyyy-MM-dd HH:mm" pattern.
                    boolean isNotAfterNow = DateUtil.compareDate(nowTime, transportDate, "yyyy-MM-dd HH:mm");
                    // When the check holds and the string is longer than five characters, its
                    // first four characters are parsed as a year N, and the result is N+1 followed
                    // by the rest of the string unchanged.
                    if (isNotAfterNow && transportDate.length() > 5) {
                        int year = StringUtil.toInt(transportDate.substring(0, 4));
                        StringBuilder sb = new StringBuilder();
                        sb.append(year + 1);
                        sb.append(transportDate.substring(4, transportDate.length()));
                        transportDate = sb.toString();
                    }
                    onReceiveDateListener.onReceiveDate(transportDate);
                }
            }
        });
    }

    MarkLessGoodsPopu.OnReceiveDateListener onReceiveDateListener;

    public void setOnReceiveDateListener(MarkLessGoodsPopu.OnReceiveDateListener onReceiveDateListener) {
        this.onReceiveDateListener = onReceiveDateListener;
    }

    @Override
    public void setOnDismissListener(PopupWindow.OnDismissListener onDismissListener) {
        super.setOnDismissListener(onDismissListener);
    }

    /**
     * Builds the 24 hour labels for the hour wheel. Hours below 10 get a leading zero, so 9 gives
     * "09:00" and 10 gives "10:00".
     */
    private ArrayList<String> getHoursArray() {
        ArrayList<String> result = new ArrayList<>();
        for (int i = 0; i < 24; i++) {
            String hour = i + ":00";
            if (i < 10) {
                hour = "0" + hour;
            }
            result.add(hour);
        }
        return result;
    }
}
