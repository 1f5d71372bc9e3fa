/*
 * An id and its display name, both null until set.
 */
package com.tortarel.JustErp.lib.logic.model.crm;

/**
 * 流失客户原因（GetCustomerLoseCuase 返回的列表项）
 */
public class LoseClientTypeModel {
    public String id;
    public String name;
}
