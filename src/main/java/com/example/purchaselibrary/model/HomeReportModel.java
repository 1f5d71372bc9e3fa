/*
 * Holds the purchaser home page's take-goods counts, all kept as strings.
 */
package com.example.purchaselibrary.model;

/**
 * 采购商首页的拿货统计（SearchTotalTakeInfo）。
 */
public class HomeReportModel {
    public String wait_supplier_count;//待拿货供应商数
    public String wait_take_qty;//待拿货数量
    public String now_wait_take_qty;//今日可拿数量
    public String now_taken_qty;//今日已拿数量
}
