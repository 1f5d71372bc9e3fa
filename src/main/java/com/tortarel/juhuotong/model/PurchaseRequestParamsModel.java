/*
 * Serializable purchase-order query parameters; the io dates come from DateUtil.getNextDay with
 * offsets -6 and 0, and paging starts at page 1 with 30 rows.
 */
package com.tortarel.juhuotong.model;

import com.tortarel.JustErp.lib.logic.util.DateUtil;

import java.io.Serializable;

/**
 * 采购单的请求参数封装类
 */

public class PurchaseRequestParamsModel implements Serializable {
    public String begin_io_date=DateUtil.getNextDay(DateUtil.YMD, -6);
    public String end_io_date=DateUtil.getNextDay(DateUtil.YMD, 0);
    public String creator;//操作员
    public String creator_name;
    public String i_id;//商家编码
    public String io_id;//单号
    public String receiver_name_en;
    public String seller_id;//供应商id
    public String sku_id;//条码
    public String wms_co_id;//货主id
    public int page_index = 1;
    public int page_size = 30;
    /**
     * Type and status filters are preset, so a new instance queries only Confirmed orders of this
     * type unless a caller changes them.
     */
    public String type = "采购进仓";
    public String status = "Confirmed";//采购单状态

}
