/*
 * Holds one location with its supplier and purchase counts and the suppliers listed under it, with
 * isSelected as UI selection state. supplierModels starts as an empty list so callers can add to
 * it at once, and counts stay 0 unless a constructor sets them.
 */
package com.example.purchaselibrary.model;

import java.util.ArrayList;

/**
 * 拿货页面区位/供应商分组用
 */

public class ZoneSupplierModel {
    public String location;// 区位名称
    public int supplier_qty;// 供应商数量
    public int purchase_qty;// 拿货数量

    public boolean isSelected;

    public ZoneSupplierModel() {
    }

    public ZoneSupplierModel(String location) {
        this.location = location;
    }

    public ZoneSupplierModel(String location, int supplier_qty, int purchase_qty) {
        this.location = location;
        this.supplier_qty = supplier_qty;
        this.purchase_qty = purchase_qty;
    }

    /**
     * 供应商分组下的供应商
     */
    public ArrayList<SupplierModel> supplierModels = new ArrayList<>();
}
