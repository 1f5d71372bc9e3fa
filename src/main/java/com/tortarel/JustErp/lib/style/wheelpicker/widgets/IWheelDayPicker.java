package com.tortarel.JustErp.lib.style.wheelpicker.widgets;

/**
 * Days start at 1. Months run from 1 to 12, not from 0.
 */
public interface IWheelDayPicker {
    /**
     * 设置当前选中的天
     * @param day  日,从1开始
     */
    void setSelectedDay(int day);

    /**
     * 获取当前选中月;
     * @return  月，从1到12
     */
    int getMonth();

    /**
     * 获取当前选中的年
     * @return  年
     */
    int getYear();

    /**
     * 设置当前选中的月份
     * @param month 月，从1开始
     */
    void setMonth(int month);

    /**
     * 设置年
     * @param year 年
     */
    void setYear(int year);

    /**
     * 获取当前选中的天
     * @return  日,从1开始
     */
    int getSelectedDay();

    /**
     * 同时设置年和月
     *
     * @param year  年
     * @param month 月 ，从1开始
     */
    void setYearAndMonth(int year, int month);

    /**
     * 获取当前真实天
     */
    int getCurrentDay();
}
