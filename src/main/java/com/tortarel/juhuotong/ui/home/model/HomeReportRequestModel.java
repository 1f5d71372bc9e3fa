/*
 * Request for the home report; both dates default to DateUtil.getNextDay at offset 0 in YMD form,
 * date_type to Day, with shop and warehouse left null.
 */
package com.tortarel.juhuotong.ui.home.model;

import com.tortarel.JustErp.lib.logic.util.DateUtil;

public class HomeReportRequestModel {
    /**
     * begin_date : 2018-08-01
     * end_date : 2018-08-02
     * date_type : Day
     * shop_id : -1
     * wms_co_id :
     */

    public String begin_date= DateUtil.getNextDay(DateUtil.YMD,0);
    public String end_date= DateUtil.getNextDay(DateUtil.YMD,0);
    public String date_type="Day";
    public String shop_id;
    public String wms_co_id;
}
