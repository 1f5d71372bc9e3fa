package com.tortarel.JustErp.lib.logic.model.crm;

/**
 * 一项客户（CRM）权限，按 PowerCode 查找
 */
public class CrmPowerModelItem {
    /**
     * 权限码，如 "CustomerAdd"
     */
    public String PowerCode;
}
