package com.tortarel.juhuotong.model;

/**
 * 验货时， 选择的查找类型
 */

public enum YanhuoTypeEnum {
    SKUID,//条码 sku_id
    UNICODE,//唯一码 unique_code
    FUZHUMA,//附属码 other_id
    /**
     * NONE means no lookup type is chosen and maps to no field.
     */
    NONE
}
