/*
 * Cash flow report: expend, income and net totals, a series for each, and the detail payment rows
 * in items.
 */
package com.tortarel.juhuotong.ui.home.model.report;

import java.util.ArrayList;

public class WaterFlowResultModel {
    public String expend;
    public String income;
    public String net_income;

    public ArrayList<WaterFlowAmountModel> expend_items;
    public ArrayList<WaterFlowAmountModel> income_items;
    public ArrayList<WaterFlowAmountModel> net_income_items;
    public ArrayList<WaterFlowItemModel> items;
}
