/*
 * Request body for a paged balance query, defaulting to page 1 with 20 rows, with begin_date from
 * DateUtil.getNextDay at offset -6 and end_date at offset 0.
 */
package com.tortarel.juhuotong.ui.home.model;

import com.tortarel.JustErp.lib.logic.util.DateUtil;

import java.util.ArrayList;

public class BalanceRequestModel {
    public String drp_co_id="10184135";
    public String begin_date= DateUtil.getNextDay(DateUtil.YMD,-6);
    public String end_date=DateUtil.getNextDay(DateUtil.YMD,0);
    public String creator;
    public ArrayList<Integer> types;
    public ArrayList<String> payments;
    public String status;
    public int page_index=1;
    public int page_size=20;

}
