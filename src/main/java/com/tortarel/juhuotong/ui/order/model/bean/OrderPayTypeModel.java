package com.tortarel.juhuotong.ui.order.model.bean;

import java.io.Serializable;

public class OrderPayTypeModel implements Serializable {
    private static final long serialVersionUID = 1L;
    public int pay_id;
    public String payment;
    public String amount;
    public String pay_date;
    public String settle_id;
    public String outer_pay_id;
    public boolean is_settle;
    public boolean is_del;

    /**
     * 复制对象
     */
    @Override
    public Object clone() throws CloneNotSupportedException {
        // Built with new rather than super.clone, so the class needs no Cloneable and nothing here
        // throws CloneNotSupportedException. settle_id and is_settle are copied along with the rest.
        OrderPayTypeModel ret = new OrderPayTypeModel();
        try {
            ret.pay_id = pay_id;
            ret.outer_pay_id = outer_pay_id;
            ret.pay_date = pay_date;
            ret.amount = amount;
            ret.payment = payment;
            ret.is_del = is_del;
            ret.settle_id = settle_id;
            ret.is_settle = is_settle;
        } catch (Throwable e) {
        }
        return ret;
    }

}
