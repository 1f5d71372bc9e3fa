/*
 * Three handling types applied to an order in the Peidan flow.
 */
package com.tortarel.juhuotong.model;

/**
 * 配单 处理单子的类型
 */
public enum PeidanHandleTypeEnum {
    FAHUO,
    UPDATE_ORDER,
    FAHUO_ALLOCATE_ORDER;
}
