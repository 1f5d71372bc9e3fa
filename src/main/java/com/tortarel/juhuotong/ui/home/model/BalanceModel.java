package com.tortarel.juhuotong.ui.home.model;

/**
 * One fund record; every field is text, and amount may be negative, as in the sample.
 */
public class BalanceModel {
    /**
     * io_id : 100005
     * payment : 现金
     * amount : -637.00
     * status : 已审核
     * pay_id : 101428546
     * o_id : 100010
     * type : 销售退货
     * pay_date : 2018-09-20 09:29:38
     * drp_fund : 不影响体验金
     */

    public String io_id;
    public String payment;
    public String amount;
    public String status;
    public String pay_id;
    public String o_id;
    public String type;
    public String pay_date;
    public String drp_fund;
}
