/*
 * Report answer for one item with totals as strings, in_qty and out_qty defaulting to "0", and
 * detail rows in items.
 */
package com.tortarel.juhuotong.ui.home.model.report;

import java.util.ArrayList;

public class ReportResultModel {
    public String i_id;
    public String pic;
    public String name;
    public String sale_qty;
    public String sale_amount;
    public String return_qty;
    public String return_amount;
    public String profit_amount;

    public String in_qty = "0";
    public String out_qty = "0";
    public ArrayList<ReportModel> items;
}
