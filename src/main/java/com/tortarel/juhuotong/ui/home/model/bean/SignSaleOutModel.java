/*
 * Serializable row for one sale-out order that may be signed for, carrying its amounts as strings,
 * labels, a settle flag, and a customer_sign flag with the reason signing is refused.
 */
package com.tortarel.juhuotong.ui.home.model.bean;

import java.io.Serializable;

public class SignSaleOutModel implements Serializable {
    //可签收订单
    public static final long serialVersionUID = 1L;

    public String o_id;
    public String io_id;//信息id
    public String l_id;//物流编号
    public String total_qty;
    public String out_qty;//出库订单
    public String out_amount;//出库金额
    public String paid_amount;//已收金额
    public String wait_pay;//待收
    public String pay_amount;//此次收款
    /**
     * calculate_ar and labels start as empty strings, not null, so they can be read before the
     * server fills them.
     */
    public String calculate_ar = "";
    public String ar;//欠款；
    public String order_date;//下单时间
    public String receiver_name_en;//收货人
    public String drp_co_name;//经销商名字
    public String labels = "";
    public boolean is_inout_settle;
    public String drp_co_id_from;
    public String remark;
    public boolean isChecked; //记录点击勾选状态
    public boolean customer_sign;
    public String customer_sign_msg;//不允许签收原因

}
