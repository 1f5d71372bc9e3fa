/*
 * Order list tabs; OrderSearchRequestModel.initTabLabels maps each one to request filters.
 */
package com.tortarel.juhuotong.model;

/**
 * 订单筛选标签
 */
public enum  OrderTabEnum {
    ALL,
    PUSH,
    UNSENT,
    NOPAY,
    SENT,
    SUPER_SENT,
    EXCLUDE_SENT,//排除已发货
    DELIVERYING;  //待发货
}
