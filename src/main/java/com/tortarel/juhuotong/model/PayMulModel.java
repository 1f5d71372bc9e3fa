/*
 * A payment date paired with a list of order-detail payment entries.
 */
package com.tortarel.juhuotong.model;

import com.tortarel.juhuotong.ui.order.model.bean.OrderDetailModel;

import java.util.ArrayList;

public class PayMulModel {
    public String pay_date = "";
    public ArrayList<OrderDetailModel.PaysBean> paysBeans;
}
