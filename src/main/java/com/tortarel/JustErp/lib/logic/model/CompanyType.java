/*
 * Two constants naming a company's role in trade.
 */
package com.tortarel.JustErp.lib.logic.model;

/**
 * 公司类型：供应商（批发）或采购商
 */
public enum CompanyType {
    SUPPLIER,
    PURCHASER
}
