/*
 * Public holder of order ids, an error message, outstock ids and print settings; unlike its
 * neighbours, it is not Serializable.
 */
package com.tortarel.juhuotong.ui.order.model.bean;

import java.util.ArrayList;

public class PayOrderModel {
    public String as_id;
    public String order_id;
    public String err_msg;
    public String io_id;
    public ArrayList<String> outstock;
    public int copies;
    public int printTemplate;
    public int printAfterTemplate;

}
