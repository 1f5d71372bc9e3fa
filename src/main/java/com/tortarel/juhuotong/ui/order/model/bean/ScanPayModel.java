/*
 * Bundles an order id, total, remark, image URL, print type and a whole OrderEntity; it serializes
 * whole, since OrderEntity is Serializable and enums always are.
 */
package com.tortarel.juhuotong.ui.order.model.bean;

import com.tortarel.juhuotong.ui.setting.model.bean.PrintTypeEnum;

import java.io.Serializable;

/**
 * 扫码支付
 */

public class ScanPayModel implements Serializable {


    private static final long serialVersionUID = 1L;
    public String orderId;

    public String totalAmount;

    public String remark;

    public String imageUrl;
    public boolean fromsign;

    public OrderEntity payRequestModel;

    public String kh_io_id;
    public PrintTypeEnum printTypeEnum;
    public String drpId;
}
