/*
 * One point of a report series: a date label, its amount and a ring_ratio string.
 */
package com.tortarel.juhuotong.ui.home.model.report;

public class BusinessReportItemModel {
    public String date;
    public float amount;
    public String ring_ratio;
}
