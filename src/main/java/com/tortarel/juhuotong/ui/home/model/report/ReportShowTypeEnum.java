/*
 * Which figure a report shows: sales, returns or profit.
 */
package com.tortarel.juhuotong.ui.home.model.report;

public enum ReportShowTypeEnum {
    SALE,RETURN,PROFIT
}
