/*
 * Holds two permission lists, one for customers and one for public customers, and looks up an
 * entry by power code in either. The static methods save or reload the whole model through a
 * CrmConfig created fresh on each call.
 */
package com.tortarel.JustErp.lib.logic.model.crm;

import com.tortarel.JustErp.lib.logic.config.CrmConfig;

import java.util.List;

/**
 * 客户权限
 */
public class CrmPowerModel {

    public List<CrmPowerModelItem> Customer;
    public List<CrmPowerModelItem> PubCustomer;

    /**
     * 客户增加
     */
    public CrmPowerModelItem getCustomerAddPower() {

        return getCustomerPower("CustomerAdd");

    }

    /**
     * 客户流失
     */
    public CrmPowerModelItem getCustomerLosePower() {

        return getCustomerPower("CustomerLose");

    }

    public CrmPowerModelItem getCustomerPower(String powerCode) {

        // Returns the first entry whose PowerCode equals the requested code. A null or empty list,
        // or no match, yields null, so callers must check the result before use.
        if (Customer == null || Customer.size() == 0) {
            return null;
        }

        for (CrmPowerModelItem item : Customer) {
            if (item.PowerCode.equals(powerCode)) {
                return item;
            }
        }
        return null;

    }

    /**
     * 客户获取
     */
    public CrmPowerModelItem getPubCustomerGetPower() {

        return getPubCustomerPower("PubCustomerGet");

    }

    /**
     * 按权限码查找公共客户权限
     *
     * @param powerCode 权限码
     */
    public CrmPowerModelItem getPubCustomerPower(String powerCode) {

        if (PubCustomer == null || PubCustomer.size() == 0) {
            return null;
        }

        // Runs the same first-match search as getCustomerPower, over PubCustomer instead.
        for (CrmPowerModelItem item : PubCustomer) {
            if (item.PowerCode.equals(powerCode)) {
                return item;
            }
        }
        return null;

    }

    public static void save(CrmPowerModel model) {
        new CrmConfig().saveCrmPowerModel(model);
    }

    public static CrmPowerModel getCacheCrmPowerModel() {
        return new CrmConfig().getCrmPowerModel();
    }

}
