/*
 * Report query parameters with defaults: page 1 of 40 rows, Day granularity, sort by sale_amount
 * descending and grouping by sku.
 */
package com.tortarel.juhuotong.ui.home.model.report;

import com.tortarel.JustErp.lib.logic.util.DateUtil;
import com.tortarel.juhuotong.model.DrpModel;
import com.tortarel.juhuotong.ui.mine.bean.ShopModel;

import java.util.ArrayList;

public class ReportRequestModel {
    public int page_index = 1;
    public int page_size = 40;
    public String date_type = "Day";
    /**
     * Both dates come from DateUtil.getNextDay with offset 0 and are computed when the object is
     * built, so a request kept for later still holds the date of its creation.
     */
    public String begin_date = DateUtil.getNextDay(DateUtil.YMD,0);
    public String end_date = DateUtil.getNextDay(DateUtil.YMD,0);
    public SortByModel sort_by = new SortByModel();
    public String type = "sku";//归类维度
    public ArrayList<String> shop_ids;
    public String i_id;


    //============经销商报表相关
    public ArrayList<String> payments;
    public ArrayList<String> drp_co_ids;//多经销商
    public String drp_co_id;//单经销商
    public ShopModel shopModel;
    public DrpModel drpModel;

    //============经营流水相关
    public ArrayList<String> pay_types;//收易类型
    public ArrayList<String> creators;//收款人
}
