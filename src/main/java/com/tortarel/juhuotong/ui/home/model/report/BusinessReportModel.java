/*
 * Business report summary with totals as strings, per-date series for profit, sale and return
 * amounts, and per-item rows in items.
 */
package com.tortarel.juhuotong.ui.home.model.report;

import java.util.ArrayList;

public class BusinessReportModel {
    public String order_count;
    public String sale_amount;
    public String return_amount;

    public String profit_amount;
    public String sale_qty;
    public String return_qty;
    public ArrayList<BusinessReportItemModel> profit_amount_items;
    public ArrayList<BusinessReportItemModel> sale_amount_items;
    public ArrayList<BusinessReportItemModel> return_amount_items;
    public ArrayList<ReportModel> items;
}
