/*
 * Wheel that offers the 60 minutes as two-digit strings and returns the chosen one by position.
 * The constructor fills the list, then registers a listener that copies each selected position
 * into a field. Data changes go through setMinArray, since the inherited setData is blocked.
 */
package com.tortarel.JustErp.lib.style.wheelpicker.widgets;

import android.content.Context;
import android.util.AttributeSet;

import com.tortarel.JustErp.lib.style.wheelpicker.WheelPicker;

import java.util.ArrayList;
import java.util.List;

public class WheelMinPicker extends WheelPicker {

    ArrayList<String> minArray = new ArrayList<String>();
    int position = 0;

    public WheelMinPicker(Context context) {
        this(context, null);
    }

    public WheelMinPicker(Context context, AttributeSet attrs) {
        super(context, attrs);
        fillMinutes();
        // Each selection event stores its position, keeping the field in step with the wheel after
        // user scrolls.
        setOnItemSelectedListener(new OnItemSelectedListener() {
            @Override
            public void onItemSelected(WheelPicker picker, Object data, int position) {
               WheelMinPicker.this.position = position;
            }
        });
    }


    private void fillMinutes() {
        String min;
        // 两位数的分钟: 00 - 59
        for (int i = 0; i < 60; i++) {
            min = i + "";
            // This pads single digits. For example, i=5 becomes "05", while i=45 stays "45".
            if (min.length() == 1) {
                min = "0" + i + "";
            }
            minArray.add(min);
        }
        super.setData(minArray);
        // The initial selection is index 3, which is "03" in the default list.
        super.setSelectedItemPosition(3);
    }

    public void setMinArray(ArrayList<String> minArray){
        this.minArray = minArray;
        super.setData(minArray);
    }

    /**
     * The index is a position in the current list. With the default list, index 30 selects "30".
     */
    public void setSelectMin(int index){
        super.setSelectedItemPosition(index);

    }

    @Override
    public void setData(List data) {
        throw new UnsupportedOperationException("You can not invoke setData in WheelDayPicker");
    }

    public String getMin(){
        int cur = getCurrentItemPosition();
        // This looks up minArray at the wheel's current position, so it reflects whichever list
        // was set last.
        return minArray.get(cur);
    }
}
