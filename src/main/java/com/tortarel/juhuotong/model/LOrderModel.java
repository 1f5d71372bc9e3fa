/*
 * Outbound order row that combines order totals in order_info, the receiving address, customer,
 * batch, logistics and receipt counts. Most string fields start empty rather than null, while
 * order_info and receiver_data start null.
 */
package com.tortarel.juhuotong.model;

import com.tortarel.juhuotong.address.model.AddressModel;

public class LOrderModel {

    public OrderInfo order_info;//订单信息对象
    public AddressModel receiver_data;// 地址信息
    public String drp_co_id="";// 店铺编码
    public String drp_co_name="";// 店铺名称
    public String batch_no = "";// 批次号

    public String calculate_ar="";//欠款
    public String gh_id="";//货号
    public String lh_id="";//配货编号
    public String io_date="";//出库时间
    public String py="";//拼音

    public String lc_name="";//物流
    public String o_id="";//订单号

    public String l_id="";//运单编号
    public String io_id ="";

    /**
     * Inner, non-static class, so creating one directly needs an enclosing LOrderModel instance.
     * Every field except remark starts null.
     */
    public class OrderInfo {
        public String o_id;
        public String sale_qty;
        public String return_qty;
        public String pay_amount;
        public String wait_pay_amount;
        public String paid_amount;
        public String remark="";
    }
    public boolean is_inout_settle;
    public String io_qty="";
    public String pack_qty="";
    public String stall_status="";
    public String stall_receive_qty="";
    public String customer_receive_qty="";
    public String stall_un_receive_qty="";
    public String customer_un_receive_qty="";
}
