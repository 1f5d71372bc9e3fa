/*
 * Four display modes for goods-report details, carrying no data.
 */
package com.tortarel.juhuotong.ui.home.model;

/**
 * 商品报表明细的显示类型
 */
public enum GoodsReportDetailShowType {
    SPEC, DRP, SHOP, PURCHASE_IN
}
