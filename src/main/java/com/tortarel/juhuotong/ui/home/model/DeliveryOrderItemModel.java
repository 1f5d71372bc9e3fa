package com.tortarel.juhuotong.ui.home.model;

import java.io.Serializable;

/**
 * 发货单
 */
public class DeliveryOrderItemModel implements Serializable {
    /**
     * Every text field starts empty rather than null.
     */
    public String o_id = "";//单号(订单单号，erp销售单号)
    public String io_id = "";//发货单号
    public String io_date = "";//发货日期
    public String qty = "";//数量
    public String confirm_name = "";//确认人
    public String wms_co_name = "";//发货仓库名称，即为登录用户所属公司名称（分仓则为分仓名称）
    public String drp_co_name = "";//分销客户名称
    public String drp_co_id = "";//分销客户id
    public String amount = "";//销售金额
    public String pay_amount = "";//货款
    public String warehouse = "";//发货仓库，即为本公司，若当前用户有分仓，则此字段为分仓名称
    public String l_id = "";//物流单号
    public String wms_co_id = "";//仓库id
    /**
     * This is text, so compare it with "1" or "0", not as a boolean.
     */
    public String wait_pay = "";//是否货到付款,1表示未到款，0表示到款了
    public String labels = "";//标签，逗号分隔
    /**
     * Serializable, so the selection flag travels with the object when it is passed on.
     */
    public boolean isSelected = false;//是否选中
}
