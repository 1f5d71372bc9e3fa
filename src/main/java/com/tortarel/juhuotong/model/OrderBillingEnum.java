package com.tortarel.juhuotong.model;

/**
 * Billing modes for an order. JIEDAN_AND_HANGORDER combines the JIEDAN and HANG_ORDER steps.
 */
public enum OrderBillingEnum {
    COPY,// 副本
    UPDATE,// 修改
    JIEDAN,// 解挂
    HANG_ORDER,// 挂单
    JIEDAN_AND_HANGORDER,// 解挂并挂单
}
