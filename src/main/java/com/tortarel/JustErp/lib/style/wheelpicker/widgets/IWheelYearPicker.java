package com.tortarel.JustErp.lib.style.wheelpicker.widgets;

/**
 * The year bounds set the range the wheel shows.
 */
public interface IWheelYearPicker {
    /**
     * 设置当前选中的年
     * @param year  年
     */
    void setSelectedYear(int year);

    /**
     * 设置时间选择器开头年份
     */
    void setYearStart(int year);
    /**
     * 设置时间选择器结束年份
     */
    void setYearEnd(int year);

    /**
     *设置时间选择器显示年区域
     */
    void setYearFrame(int yearStart,int yearEnd);

    /**
     * 获取时间选择器开头年份
     */
    int getYearStart ();
    /**
     * 获取时间选择器结束年份
     */
    int getYearEnd ();

    /**
     * 获取当前选中年;
     * @return  年
     */
    int getSelectedYear();
    /**
     * 获取当前年 ;
     * @return  年
     */
    int getCurrentYear();
}
