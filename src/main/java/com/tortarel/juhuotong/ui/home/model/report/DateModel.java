/*
 * Selectable date range: begin and end dates, a display label, and a selection flag the
 * constructor leaves false.
 */
package com.tortarel.juhuotong.ui.home.model.report;

public class DateModel {
    public String beginDate;
    public String endDate;
    public String dateStr;
    public boolean isSelected;

    public DateModel(String beginDate, String endDate, String dateStr) {
        this.beginDate = beginDate;
        this.endDate = endDate;
        this.dateStr = dateStr;
    }
}
