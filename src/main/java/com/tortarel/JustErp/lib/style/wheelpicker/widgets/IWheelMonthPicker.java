package com.tortarel.JustErp.lib.style.wheelpicker.widgets;

/**
 * Months run from 1 to 12 on both the selection and the current value.
 */
public interface IWheelMonthPicker {
    /**
     * 设置当前选中的月
     */
    void setSelectedMonth(int month);

    /**
     * 获取当前选中月;
     * @return  月，从1到12
     */
    int getSelectedMonth();
    /**
     * 获取当前月 ;
     * @return  月，从1到12
     */
    int getCurrentMonth();
}
