/*
 * Sort spec for report requests; defaults to sale_amount descending.
 */
package com.tortarel.juhuotong.ui.home.model.report;

public class SortByModel {
    public String field = "sale_amount";
    public String sort = "desc";
}
