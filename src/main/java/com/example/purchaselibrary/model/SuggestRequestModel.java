package com.example.purchaselibrary.model;

import java.io.Serializable;

/**
 * 已售采购建议的查询条件，以 JSON 发给服务器。Serializable, because the list screen passes it on to
 * the take-goods screen. Fields left null are not sent, so they do not filter.
 */
public class SuggestRequestModel implements Serializable {
    public String type;//统计类型：空为采购单拿货，"采购建议" 为采购建议拿货
    public String begin_order_date;//付款时间起 yyyy-MM-dd
    public String end_order_date;//付款时间止 yyyy-MM-dd
    public String labels;//包含的订单标签，逗号分隔
    public String nolabels;//不包含的订单标签，逗号分隔
    public String supplier_name_id;//供应商编号
    public String supplier;//供应商名称
}
