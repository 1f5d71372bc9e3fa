/*
 * Shows an area wheel picker in a dimmed popup at the bottom of the screen, and the popup is built
 * once in the constructor. Cancel closes the popup. Commit reads province, city and area from the
 * picker, hands them to the registered listener, then closes the popup. Callers construct it with
 * an Activity, set a listener, then call show, which anchors the popup to that Activity's decor
 * view.
 */
package com.tortarel.JustErp.lib.style.wheelpicker;

import android.app.Activity;
import android.graphics.Color;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.tortarel.JustErp.lib.style.R;
import com.tortarel.JustErp.lib.style.easypopu.EasyPopup;
import com.tortarel.JustErp.lib.style.wheelpicker.widgets.WheelAreaPicker;

public class CityPickerWindow {
    private EasyPopup areaPickerWidnow;
    WheelAreaPicker areaPicker;
    Activity context;
    OnCityChooseListener onCityChooseListener;

    public CityPickerWindow(Activity pContext) {
        context = pContext;
        // On a newly constructed object the field is still null, so this block runs on every
        // construction.
        if (areaPickerWidnow == null) {
            View view = LayoutInflater.from(pContext)
                    .inflate(R.layout.popu_city_picker, null);
            // The content view is as wide as its parent and only as tall as the picker layout
            // needs.
            view.setLayoutParams(new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
            areaPickerWidnow = EasyPopup.create()
                    .setDimColor(Color.BLACK)
                    .setDimValue(.4f)
                    .setBackgroundDimEnable(true)
                    .setContext(pContext)
                    .setAnimationStyle(android.R.style.Animation_InputMethod)
                    .setContentView(view).apply();
            areaPickerWidnow.findViewById(R.id.btn_cancel).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    areaPickerWidnow.dismiss();
                }
            });
            areaPickerWidnow.findViewById(R.id.btn_commit).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // If no listener is set, commit does nothing and the popup stays open.
                    if (onCityChooseListener != null) {
                        onCityChooseListener.onCityChoose(areaPicker.getProvince(), areaPicker.getCity(), areaPicker.getArea());
                        areaPickerWidnow.dismiss();
                    }
                }
            });
            // This is assigned after the click handlers are registered, which works because the
            // handlers read it only when a button is clicked.
            areaPicker = (WheelAreaPicker) areaPickerWidnow.findViewById(R.id.areapicker);
        }
    }

    public void show() {
        // Needs the Activity's window to exist. The zero offsets keep the popup flush with the
        // bottom edge.
        areaPickerWidnow.showAtLocation(context.getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
    }

    public void setOnCityChooseListener(OnCityChooseListener onCityChooseListener) {
        this.onCityChooseListener = onCityChooseListener;
    }

    public interface OnCityChooseListener {
        void onCityChoose(String province, String city, String area);
    }
}
