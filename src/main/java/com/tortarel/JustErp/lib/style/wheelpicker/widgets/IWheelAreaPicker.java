/*
 * Reports the chosen province, city and area as text, and can hide the area wheel.
 */
package com.tortarel.JustErp.lib.style.wheelpicker.widgets;

public interface IWheelAreaPicker {
    /**
     * 获取当前选中的省份
     */
    String getProvince();

    /**
     * 获取当前选中的地区
     */
    String getCity();

    /**
     * 获取当前的地区
     */
    String getArea();

    /**隐藏地区选择器*/
    void hideArea();
}
