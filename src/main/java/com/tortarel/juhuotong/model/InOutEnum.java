package com.tortarel.juhuotong.model;

/**
 * Direction of a transaction: IN means buying and OUT means selling.
 */
public enum InOutEnum {
    IN,//买入
    OUT//卖出
}
