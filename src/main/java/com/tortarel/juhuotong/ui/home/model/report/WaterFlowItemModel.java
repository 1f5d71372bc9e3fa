/*
 * One payment record in the cash flow list; every field is a string.
 */
package com.tortarel.juhuotong.ui.home.model.report;

public class WaterFlowItemModel {
    public String pay_id;
    public String pay_type_name;
    public String pay_date;
    public String settlement_id;
    public String o_id;
    public String drp_co_name;
    public String amount;
    public String payment;
}
