/*
 * Query settings for an in/out report, serialized by fastjson. goodsText is excluded in both
 * directions, while display fields such as dateStr, drp_name and shop_name are still sent. Both
 * dates default to DateUtil.getNextDay(YMD, 0), which matches the 今天 label in dateStr. Results are
 * grouped by i_id, and paging starts at page 1 with 20 rows.
 */
package com.tortarel.juhuotong.model;

import com.alibaba.fastjson.annotation.JSONField;
import com.tortarel.JustErp.lib.logic.util.DateUtil;

import java.io.Serializable;
import java.util.ArrayList;

public class InoutReportRequestModel implements Serializable {
    public String begin_date = DateUtil.getNextDay(DateUtil.YMD, 0);
    public String end_date = DateUtil.getNextDay(DateUtil.YMD, 0);
    public String time_type = "order_date";
    public String i_id = "";
    public String sku_id = "";
    @JSONField(serialize=false,deserialize=false)
    public String goodsText = "";
    public String shop_id;
    public int wms_co_id;
    public ArrayList<String> drp_co_ids = new ArrayList<>();
    public String supplier_id = "";
    public OrderBy orderBy = new OrderBy();
    public String group_fld = "i_id";
    public int page_index = 1;
    public int page_size = 20;

    public String dateStr = "今天";
    public String drp_name = "";
    public String wms_co_name = "";
    public String shop_name = "";

    /**
     * Sort field and direction, which default to lack_qty in descending order.
     */
    public static class OrderBy implements Serializable {
        public String field_name = "lack_qty";
        public String sort_type = "desc";
    }
}
