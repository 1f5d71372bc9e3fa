package com.tortarel.juhuotong.model;

/**
 * Declared order fixes ordinal(): SUPPLIER is 0 and BUYER is 1.
 */
public enum Type {
    SUPPLIER,// 供应商
    BUYER// 采购员
}
