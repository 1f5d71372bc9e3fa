/*
 * Wraps an android.app.Dialog pinned to the bottom at full width around a WheelDatePicker. The
 * mode field chooses one pattern, used both to parse the text given to show and to format the
 * wheel's date when sure is pressed, so setMode belongs before show. show loads the wheels and
 * opens the dialog. Sure formats the date, dismisses and then calls the handler; cancel only
 * dismisses.
 */
package com.tortarel.JustErp.lib.utils.datepicker;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.tortarel.JustErp.lib.style.wheelpicker.widgets.WheelDatePicker;
import com.tortarel.JustErp.lib.utils.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Bottom dialog picking a date (MODE.YMD, "yyyy-MM-dd") or a date and time (MODE.YMDHM, the
 * default, "yyyy-MM-dd HH:mm"). show(time) opens on that time, or on now when it does not parse;
 * the sure button hands the picked text to the ResultHandler.
 */
public class TimeSelector {
    public enum MODE {
        YMD, YMDHM
    }

    private final ResultHandler handler;
    private final Dialog dialog;
    private final WheelDatePicker datePicker;
    private final TextView titleText;
    /**
     * Besides the pattern, the mode decides whether show turns on the picker's time wheels.
     */
    private MODE mode = MODE.YMDHM;

    /**
     * @param startDate kept for the callers' signature; the wheels cover 1900-2100
     */
    public TimeSelector(Context context, ResultHandler resultHandler, String startDate) {
        this.handler = resultHandler;
        dialog = new Dialog(context, R.style.AlertDialogStyle);
        // The back key dismisses the dialog without calling the handler.
        dialog.setCancelable(true);
        dialog.setContentView(R.layout.lib_dialog_time_selector);
        Window window = dialog.getWindow();
        if (window != null) {
            window.setGravity(Gravity.BOTTOM);
            // The width is set on the window's attributes after setContentView, so the dialog
            // spans the screen instead of wrapping its layout.
            WindowManager.LayoutParams lp = window.getAttributes();
            lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
            window.setAttributes(lp);
        }
        titleText = dialog.findViewById(R.id.tv_title);
        datePicker = dialog.findViewById(R.id.date_picker);
        dialog.findViewById(R.id.btn_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.findViewById(R.id.btn_sure).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The text is read before dismiss and handed on after it, so the handler runs with
                // the dialog already closed.
                String time = format(datePicker.getCurrentDate());
                dialog.dismiss();
                if (handler != null) {
                    handler.handle(time);
                }
            }
        });
    }

    private String pattern() {
        return mode == MODE.YMD ? "yyyy-MM-dd" : "yyyy-MM-dd HH:mm";
    }

    private String format(Date date) {
        // Locale.US keeps the digits ASCII whatever the device locale is, and a new formatter per
        // call means no SimpleDateFormat instance is shared.
        return new SimpleDateFormat(pattern(), Locale.US).format(date);
    }

    public void setMode(MODE mode) {
        this.mode = mode;
    }

    public void setTitle(String title) {
        titleText.setText(title);
    }

    public void show(String time) {
        Date date = null;
        // In YMDHM mode, a date-only string fails the first pattern and is retried as yyyy-MM-dd,
        // which gives midnight of that day. Text that fails both leaves date null, so the wheels
        // start at the current time.
        if (time != null && time.length() > 0) {
            try {
                date = new SimpleDateFormat(pattern(), Locale.US).parse(time);
            } catch (ParseException e) {
                try {
                    date = new SimpleDateFormat("yyyy-MM-dd", Locale.US).parse(time);
                } catch (ParseException ignored) {
                }
            }
        }
        Calendar calendar = Calendar.getInstance();
        if (date != null) {
            calendar.setTime(date);
        }
        datePicker.setShowHMS(mode == MODE.YMDHM);
        datePicker.setSelectedYear(calendar.get(Calendar.YEAR));
        // Calendar months are 0-based and the picker takes 1 to 12, hence the +1; seconds are
        // always reset to 0.
        datePicker.setSelectedMonth(calendar.get(Calendar.MONTH) + 1);
        datePicker.setSelectedDay(calendar.get(Calendar.DAY_OF_MONTH));
        datePicker.setSelectedHour(calendar.get(Calendar.HOUR_OF_DAY));
        datePicker.setSelectedMin(calendar.get(Calendar.MINUTE));
        datePicker.setSelectedSec(0);
        dialog.show();
    }

    public interface ResultHandler {
        void handle(String time);
    }
}
