/*
 * Summary counts of an in/out report, each stored as a string.
 */
package com.tortarel.juhuotong.model;

public class InoutReportQtyModel {
    public String drp_co_id_qty = "";//客户数
    public String out_qty = "";//出库数
    public String lack_qty = "";//缺货数
}
