package com.tortarel.juhuotong.model;

/**
 * Decides which scanned bill types loadSkusFromDrp accepts.
 */
public enum BillType {
    SALE,//销售
    RETURN//退货
}
