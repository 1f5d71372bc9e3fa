/*
 * Wheel that offers the 24 hours as two-digit strings and returns the chosen one by its position.
 * The constructor builds the list once. Replacement lists go only through setHourArray, because
 * the inherited setData is blocked.
 */
package com.tortarel.JustErp.lib.style.wheelpicker.widgets;

import android.content.Context;
import android.util.AttributeSet;

import com.tortarel.JustErp.lib.style.wheelpicker.WheelPicker;

import java.util.ArrayList;
import java.util.List;

public class WheelHourPicker extends WheelPicker {

    ArrayList<String> hourArray = new ArrayList<String>();
    int position = 0;
    public WheelHourPicker(Context context) {
        this(context, null);
    }

    public WheelHourPicker(Context context, AttributeSet attrs) {
        super(context, attrs);
        fillHours();
    }


    private void fillHours() {
        String hour;
        // 两位数的小时: 00 - 23
        for (int i = 0; i < 24; i++) {
            hour = i + "";
            // This pads single digits. For example, i=7 gives "7" with length 1, which becomes
            // "07", while i=12 stays "12".
            if (hour.length() == 1) {
                hour = "0" + i + "";
            }
            hourArray.add(hour);
        }
        super.setData(hourArray);
        // The wheel starts on index 3, which is "03" in the default list.
        super.setSelectedItemPosition(3);
    }

    public void setHourArray(ArrayList<String> hourArray){
        this.hourArray = hourArray;
        super.setData(hourArray);
    }

    @Override
    public void setData(List data) {
        throw new UnsupportedOperationException("You can not invoke setData in WheelDayPicker");
    }

    public String getHour(){
        int cur = getCurrentItemPosition();
        // The wheel position indexes hourArray, which is the same list handed to the wheel, so
        // both stay in step.
        return hourArray.get(cur);
    }
}
