/*
 * Serializable detail of one stock-in order: header fields such as warehouse, linked warehouse,
 * owner, seller, payment and status, plus SKU line items in items.
 */
package com.tortarel.juhuotong.model;

import com.tortarel.juhuotong.model.sku.SkuCheckModel;

import java.io.Serializable;
import java.util.ArrayList;

public class RukuOrderDetailModel implements Serializable {

    public String io_id;
    public String wh_id;
    /**
     * type and status start empty; the other strings and items start null.
     */
    public String type = "";
    public String io_date;
    public String wms_co_id;
    public String wms_co_name;
    public String remark;
    public String link_warehouse;
    public String link_wh_id;
    public String receiver_name_en;
    public String status = "";
    public String warehouse;
    public String paymenttype;
    public String creator_name;//操作员
    public String waitpay;
    public String seller;
    public String seller_id;
    public ArrayList<SkuCheckModel> items;//sku明细
}
