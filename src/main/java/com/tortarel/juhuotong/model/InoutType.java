/*
 * Report grouping choices, each holding its field name in tag.
 */
package com.tortarel.juhuotong.model;

public enum InoutType {
    I_ID("i_id"),
    SKU_ID("sku_id"),
    DRP_CO_ID("drp_co_id");

    InoutType(String tag){
        this.tag = tag;
    }
    public String tag;
}
