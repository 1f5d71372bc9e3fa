/*
 * Non-serializable stock order list entry with ids, operator, status, warehouse, linked-warehouse
 * and payment fields; every field is a string and starts null.
 */
package com.tortarel.juhuotong.model;

public class StockOrderModel {

    public String o_id;
    public String creator_name;//操作员
    public String status;
    public String wms_co_name;
    public String type;
    public String io_date;
    public String warehouse;
    public String paymenttype;
    public String wh_id;
    public String waitpay;
    public String link_warehouse;
    public String link_wh_id;
    public String link_co_id;
    public String receiver_name_en;
    public String confirm_user;
    public String io_id;
    /** 创建时间 */
    public String created;

}
