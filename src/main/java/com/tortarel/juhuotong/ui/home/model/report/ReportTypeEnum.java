/*
 * Three grouping dimensions a custom report can be split by.
 */
package com.tortarel.juhuotong.ui.home.model.report;

/**
 * 自定义分析-货品-经销商-店铺
 */
public enum ReportTypeEnum {
    DRP,SELLER,GOODS
}
