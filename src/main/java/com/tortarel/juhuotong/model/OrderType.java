package com.tortarel.juhuotong.model;

/**
 * Declared order fixes ordinal(), so append new types at the end.
 */
public enum OrderType {
    SALE_ORDER,//销售单
    PURCHASE_ORDER,//采购进仓
    REQUISITION,//退货出库（货主退货出库不存在差异）
    STOCKTAKING,//实际盘点
    CHECKGOODS,//客户点货
    KEHUQIANSHOU,//客户签收
    KUAIDIJIAOJIE,//快递交接
}
